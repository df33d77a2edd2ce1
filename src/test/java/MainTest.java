/*
 * Tests a Swing phone-book window end to end by building Main on the event thread, reading its
 * private table and buttons through reflection, and clicking or editing them there. Modal messages
 * are caught by polling the open dialogs from the test thread, then read and closed, so a test can
 * check the text the window shows. Each test starts with no phone-book file in the working
 * directory, and the last window is disposed afterward.
 */
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Each test drives a real Main window; surefire runs them in target/, where the file is written.
class MainTest {
	private final File file = new File("전화번호부.txt");
	private Main main;
	private JTable table;
	private JButton addJb, deleteJb, saveJb;
	
	@BeforeEach
	void deleteFile() {
		// Any file or empty directory left by an earlier test is removed; a failed delete is
		// ignored.
		file.delete();
	}
	
	@AfterEach
	void dispose() throws Exception {
		JFrame jf = get("jf");
		SwingUtilities.invokeAndWait(jf::dispose);
	}
	
	private void start() throws Exception {
		// Building inside invokeAndWait means the constructor has finished before reflection reads
		// the fields.
		SwingUtilities.invokeAndWait(() -> main = new Main());
		table = get("table");
		addJb = get("addJb");
		deleteJb = get("deleteJb");
		saveJb = get("saveJb");
	}
	
	@SuppressWarnings("unchecked")
	private <T> T get(String name) throws Exception {
		Field field = Main.class.getDeclaredField(name);
		field.setAccessible(true);
		return (T)field.get(main);
	}
	
	private void click(JButton button) throws Exception {
		SwingUtilities.invokeAndWait(button::doClick);
	}
	
	// Runs a step that opens a modal message, returns the message (null if none shows in 5 s) and closes it.
	private String messageAfter(Runnable step) throws Exception {
		// invokeLater is needed because the modal dialog keeps the step from returning until it
		// closes, so invokeAndWait here would block the test thread forever.
		SwingUtilities.invokeLater(step);
		String[] message = new String[1];
		// Up to 100 polls of 50 ms give the 5 second limit, stopping at the first message found.
		for(int i=0;message[0] == null && i<100;i++) {
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(() -> {
				for(Window w : Window.getWindows()) {
					if(w instanceof JDialog && w.isShowing()) {
						// The option pane is read as the dialog's first content component, and its
						// message as a String.
						message[0] = (String)((JOptionPane)((JDialog)w).getContentPane().getComponent(0)).getMessage();
						w.dispose();
					}
				}
			});
		}
		// Waiting for an empty task lets the step return after its dialog closes, so effects such
		// as a written file are visible.
		SwingUtilities.invokeAndWait(() -> {});
		return message[0];
	}
	
	private void edit(String text) throws Exception {
		// Works only while a cell is being edited; otherwise there is no editor component.
		SwingUtilities.invokeAndWait(() -> ((JTextField)table.getEditorComponent()).setText(text));
	}
	
	@Test
	void startsWithOneBlankRowOrTheFileRows() throws Exception {
		start();
		assertEquals(1, table.getRowCount());
		assertEquals("", table.getValueAt(0, 1));
		assertFalse(deleteJb.isEnabled());
		// The first window is closed here before reopening, since the after-each step disposes
		// only the last one.
		dispose();
		
		Files.write(file.toPath(), List.of("홍길동,0101234,0212,0313", "김철수,010,,"), UTF_8);
		start();
		assertEquals(2, table.getRowCount());
		assertEquals("0313", table.getValueAt(0, 3));
		assertEquals("010", table.getValueAt(1, 1));
		// Empty trailing fields are compared through Objects.toString, so a null cell counts as
		// empty.
		assertEquals("", Objects.toString(table.getValueAt(1, 2), ""));
		assertEquals("", Objects.toString(table.getValueAt(1, 3), ""));
		assertFalse(deleteJb.isEnabled());
		dispose();
		
		file.delete();
		// A directory with the file's name makes reading fail, so an error naming the file is
		// expected.
		file.mkdir();
		assertTrue(messageAfter(() -> main = new Main()).contains(file.getName()));
		assertFalse(this.<JButton>get("saveJb").isEnabled());
	}
	
	@Test
	void addAppendsARowAndTurnsDeleteOn() throws Exception {
		start();
		click(addJb);
		assertEquals(2, table.getRowCount());
		assertTrue(deleteJb.isEnabled());
	}
	
	@Test
	void deleteRemovesTheLastRowUntilTheStartupCount() throws Exception {
		// Two file rows plus two added rows give 4; deleting twice returns to 2, where delete
		// turns off.
		Files.write(file.toPath(), List.of("가,1,,", "나,2,,"), UTF_8);
		start();
		click(addJb);
		click(addJb);
		click(deleteJb);
		assertEquals(3, table.getRowCount());
		assertTrue(deleteJb.isEnabled());
		click(deleteJb);
		assertEquals(2, table.getRowCount());
		assertEquals("가", table.getValueAt(0, 0));
		assertEquals("나", table.getValueAt(1, 0));
		assertFalse(deleteJb.isEnabled());
	}
	
	@Test
	void saveWritesDigitsOnlyWithTheCellBeingEdited() throws Exception {
		start();
		click(addJb);
		SwingUtilities.invokeAndWait(() -> {
			table.setValueAt("홍길동", 0, 0);
			table.setValueAt("010-1234-5678", 0, 1);
			table.setValueAt("김철수", 1, 0);
			table.setValueAt("02-123-4567", 1, 1);
			// Row 1, column 2 stays in edit mode, so saving must pick up the editor's text,
			// "031-111", stored as "031111".
			table.editCellAt(1, 2);
		});
		edit("031-111");
		assertEquals("저장 되었습니다.", messageAfter(saveJb::doClick));
		assertEquals(List.of("홍길동,01012345678,,", "김철수,021234567,031111,"), Files.readAllLines(file.toPath(), UTF_8));
	}
	
	@Test
	void saveRejectsLettersAndAnEmptyFirstPhoneWithoutWriting() throws Exception {
		start();
		SwingUtilities.invokeAndWait(() -> table.setValueAt("010-abc", 0, 1));
		assertEquals("전화번호에 숫자만 입력하세요.", messageAfter(saveJb::doClick));
		edit("");
		assertEquals("전화번호1은 반드시 입력되어야 합니다.", messageAfter(saveJb::doClick));
		// Neither rejected save creates the file.
		assertFalse(file.exists());
	}
}
