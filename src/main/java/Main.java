/*
 * Shows an editable four-column phone table in a Swing window and keeps it in a UTF-8
 * comma-separated text file. The constructor builds the window, loads one row per file line, and
 * records how many rows were loaded. A single listener handles the three buttons, sharing the
 * table, model, buttons and that loaded-row count with the constructor. Save checks every number
 * cell before it rewrites the whole file.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class Main {
	private final String FILE_NAME = "전화번호부.txt";
	
	private JFrame jf;
	private JButton addJb, saveJb, deleteJb;
	private JTable table;
	private DefaultTableModel model;
	private String[] column = {"이름","전화번호1","전화번호2","전화번호3"};
	private String[] row = {"","","","",""};
	/**
	 * Row count right after loading, or 1 when no file existed; delete is disabled once the table
	 * shrinks back to it.
	 */
	private int fileRowCount;
	
	public Main() {
		this.jf = new JFrame("안드로이드 전화번호 입력 ver1.0");
		JPanel jp = new JPanel();
		JPanel buttonJp = new JPanel();
		
		String[][] data = new String[0][column.length];
		
		this.model = new DefaultTableModel(data,column) {
			public boolean isCellEditable(int row, int col) {
				return true;
			}
		};
		this.table = new JTable(this.model);
		JScrollPane pane = new JScrollPane(table);
		
		this.addJb = new JButton("추가");
		this.deleteJb = new JButton("삭제");
		this.saveJb = new JButton("저장");
		
		buttonJp.add(addJb);
		buttonJp.add(deleteJb);
		buttonJp.add(saveJb);
		
		jp.add(pane);
		jp.add("South", buttonJp);
		
		jf.add(jp);
		jf.setBounds(300,300,500,510);
		jf.setVisible(true);
		jf.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		OnClickEvent onClickEvent = new OnClickEvent();
		addJb.addActionListener(onClickEvent);
		deleteJb.addActionListener(onClickEvent);
		saveJb.addActionListener(onClickEvent);
		
		deleteJb.setEnabled(false);
		
		File file = new File(FILE_NAME);
		if(file.exists()) {
			try {
				BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(FILE_NAME),"UTF8"));
				String s;
				while((s=br.readLine())!=null) {
					String[] values = s.split(",");
					// String.split drops trailing empty fields, so "Kim,0101,," yields two values;
					// they are copied into a five-slot array and the remaining cells stay null.
					if(values.length!=column.length) {
						String[] valuesTemp = new String[5];
						for(int i=0;i<values.length;i++) {
							try {
								valuesTemp[i] = values[i];
							}catch(Exception e) {
								break;
							}
						}
						values = valuesTemp;
					}
					this.model.addRow(values);
				}
				br.close();
			} catch (IOException e) {
				// A file that could not be read is not saved over.
				saveJb.setEnabled(false);
				JOptionPane.showMessageDialog(jf, e.toString(), "읽기 실패", JOptionPane.INFORMATION_MESSAGE);
			}
		}else{
			this.model.addRow(row);
		}
		// Read only after the load loop, so it counts both file rows and the single blank starting
		// row.
		this.fileRowCount = this.table.getRowCount();
	}
	
	private class OnClickEvent implements ActionListener{
		public void actionPerformed(ActionEvent e) {
			Object obj = e.getSource();
			
			if(obj == addJb) {
				model.addRow(row);
				deleteJb.setEnabled(true);
				
			}else if(obj == deleteJb){
				// Only the last row is removed; after removal the row count equals maxRow. For
				// example, with 3 loaded rows plus 2 added, two deletes leave 3 rows, which
				// matches fileRowCount and disables the button.
				int maxRow = table.getRowCount()-1;
				model.removeRow(maxRow);
				if(maxRow == 1) {
					deleteJb.setEnabled(false);
				}
				else if(maxRow == fileRowCount) {
					deleteJb.setEnabled(false);
				}
			}
			else if(obj == saveJb) {
				int maxColumn = table.getColumnCount();
				int maxRow = table.getRowCount();
				// finish any cell edit in progress so its value reaches the model
				try {
					table.editCellAt(table.getEditingRow(), table.getEditingColumn());
				}catch(ArrayIndexOutOfBoundsException e1) {
				}
				// Column 0 is skipped here. Columns 1 to 3 must be digits once hyphens are
				// removed, and column 1 may not be empty. For example, "010-1234-5678" becomes
				// "01012345678" and passes.
				for(int r=0;r<maxRow;r++) {
					for(int c=1;c<maxColumn;c++) {
						String value = (String)table.getValueAt(r, c);
						if(value == null) {
							value = "";
						}
						value = value.replaceAll("-","").trim();
						if(value.length()!=0) {
							try {
								// Used as a digit check. Values too long for a long also throw and
								// are rejected.
								Long.parseLong(value);
							}catch(NumberFormatException nfe){
								JOptionPane.showMessageDialog(jf, "전화번호에 숫자만 입력하세요.", "입력 오류", JOptionPane.INFORMATION_MESSAGE);
								// Opens the offending cell for editing and returns before the file
								// is opened, so a failed check leaves the file untouched.
								table.editCellAt(r, c);
								return;
							}
						}else {
							if(c==1) {
								JOptionPane.showMessageDialog(jf, column[1]+"은 반드시 입력되어야 합니다.", "입력 오류", JOptionPane.INFORMATION_MESSAGE);
								table.editCellAt(r, c);
								return;
							}
						}
						
					}
				}
				try {
					BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(FILE_NAME),"UTF8"));
					
					for(int r=0;r<maxRow;r++) {
						for(int c=0;c<maxColumn;c++) {
							String value = (String)table.getValueAt(r, c);
							if(value == null) {
								value = "";
							}
							// The first column is only trimmed. Number columns lose their hyphens,
							// so the file holds bare digits.
							bw.write((c==0 ? value : value.replaceAll("-","")).trim());
							if(c<maxColumn-1) {
								bw.write(",");
							}
						}
						bw.newLine();
					}
					
					bw.close();
					
					JOptionPane.showMessageDialog(jf, "저장 되었습니다.", "메세지", JOptionPane.INFORMATION_MESSAGE);
				} catch (IOException ioe) {
					JOptionPane.showMessageDialog(jf, ioe.toString(), "저장 실패", JOptionPane.INFORMATION_MESSAGE);
				} 
				
			}
		}
	}
	
	public static void main(String[] args) {
		new Main();
	}

}
