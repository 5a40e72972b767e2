package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;

public class ModelWizardDialog extends JDialog
implements ActionListener, GenericObjectListener.Listener {
	JButton 				okButton;
	JButton 				cancelButton;
	JTextField				nameField;
	LinearLayoutWidget 		namePanel;
	LinearLayoutWidget 		buttonPanel;
	JTable					table;
	LayerTableModel			tableModel;
	CallGuard				models;
	Boolean					confirmed = false;
	
	
	public ModelWizardDialog()
	{
		try
		{
			getContentPane().setLayout(new BorderLayout());
			
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL   );	
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			setSize(850, 600);
			setLocationRelativeTo(null);
			setTitle(strings[4]);
			
			
			models = CallGuard.create();
			models.addItem(new ModelItem(LayerType.Free, models));
			models.addItem(new ModelItem(LayerType.Refracting, models));
			models.addItem(new ModelItem(LayerType.Base, models));
			tableModel = new LayerTableModel(models);
			table = new JTable(tableModel);
			
			//
			// Set column editors
			//
			TableColumn 	typeColumn;
			JComboBox 	comboBox;
			
			typeColumn = table.getColumnModel().getColumn(1);
			
			comboBox = new JComboBox();
			for (int i=0; i<LayerType.values().length; i++)
			{
				comboBox.addItem(LayerType.values()[i]);
				
			}
			
			typeColumn.setCellEditor(new DefaultCellEditor(comboBox));
			
			//
			// Button column
			//
			table.getColumn(LayerTableModel.extraColumnName).setCellRenderer(new ButtonCellRenderer());
			table.getColumn(LayerTableModel.extraColumnName).setCellEditor(new ActionCellEditor(new JCheckBox()));

			//
			// Set column widths
			//
			table.getColumnModel().getColumn(0).setPreferredWidth(30);
			table.getColumnModel().getColumn(1).setPreferredWidth(20);
			table.getColumnModel().getColumn(2).setPreferredWidth(20);
			table.getColumnModel().getColumn(3).setPreferredWidth(20);
			table.getColumnModel().getColumn(4).setPreferredWidth(20);
			table.getColumnModel().getColumn(5).setPreferredWidth(20);
			table.getColumnModel().getColumn(6).setPreferredWidth(200);
			
			JScrollPane scrollPane = new JScrollPane(table);

			getContentPane().add(scrollPane,BorderLayout.CENTER);
				
			//
			// Buttons
			//
			buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			okButton = buttonPanel.createButton(strings[3], ModelWizardDialog.this, 3);
			cancelButton = buttonPanel.createButton(strings[13], ModelWizardDialog.this, 3);
			
			//
			// Name field
			//
			namePanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3, null);
			namePanel.createLabel(strings[12], 0, 3);
			nameField = namePanel.createTextField(strings[14], ModelWizardDialog.this, 3);

			
			getContentPane().add(buttonPanel, BorderLayout.SOUTH);
			getContentPane().add(namePanel, BorderLayout.NORTH);

			
		}catch (Exception e) {ExceptionMonitor.add(e);}

		}
	
	public double getValue() {
		
		try {
			// the value is chosen among the layers' parameters and calculations of the models
			ModelSelectionDialog dialog = new ModelSelectionDialog(models);
			dialog.showDialog();
			if (dialog.getConfirmed()) return Double.parseDouble(dialog.getValue());
			return 0;
		}catch (Exception e) {ExceptionMonitor.add(e);}
		
		return 0;
	}
	
	public void showDialog() {
		
		try {

	        setVisible(true);
	        
	        requestFocus();
	        
		}catch (Exception e) {ExceptionMonitor.add(e);}

	}

	
	public Boolean isConfirmed() {
		return confirmed;
	}
	
	
	/**
	 * Check the name for errors
	 * @return Returns true unless an error is found;
	 */
	Boolean validateName() {
		
		try {
			
			String name = nameField.getText();
			
			if (name == null) {
				
				JOptionPane.showMessageDialog(null, strings[7], new String(""), JOptionPane.ERROR_MESSAGE);
				
				return false;
			}
			
			
			if (name.length() < 3) {
				
				JOptionPane.showMessageDialog(null, strings[0], new String(""), JOptionPane.ERROR_MESSAGE);
				
				return false;
			}
			
			if (!Tools_Strings.isAlphaNumeric(name, true, false)) {
				
				JOptionPane.showMessageDialog(null, strings[8], new String(""), JOptionPane.ERROR_MESSAGE);
				
				return false;
			}

			
			if (Tools_Strings.startsWithNumber(name)) {
				
				JOptionPane.showMessageDialog(null, strings[11], new String(""), JOptionPane.ERROR_MESSAGE);
				
				return false;
			}
			
			if (CallGuard.nameExists(name)) {
				
				JOptionPane.showMessageDialog(null, strings[6], new String(""), JOptionPane.ERROR_MESSAGE);
				
				return false;
			}
	
			return true;
			
		}catch (Exception e) {ExceptionMonitor.add(e);}
		
		return false;
	}
	
	
	public String getEnteredName() {

		return nameField.getText();
	}
	
	
	/**
	 * Ensure that property values make sense
	 * @return true unless an error is found
	 */
	Boolean validateEntries() {
		
		try {
			
			Boolean result = true;
			int 	i;
			int 	errorItem = -1;
			int		count = models.getItemCount();
			
			for (i=0; i<count; i++) {
			
				if (models.getItem(i).isComplete() == false) {
				
					result = false;
					errorItem = i;
				}
			}
			
			if (result == false) {
				
				JOptionPane.showMessageDialog(null, strings[10]+Integer.toString(errorItem+1), new String(""), JOptionPane.ERROR_MESSAGE);

				return false;
			}
			
			return true;
			
		}catch (Exception e) {ExceptionMonitor.add(e);}

		
		return false;
	}
	

	/**
	 * Action handler
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		
		try {
			
			// 
			// Ok buttons
			//
			if (e.getSource() == okButton) {

				String name = nameField.getText();
				
				//
				// Validate first
				//
				if (!validateName())
					return;
				
				if (!validateEntries())
					return;
				
				try {
					
					double delayValue = getValue();
					
					models.setValue(delayValue);
					
				}catch (Exception e1) { 	
					
					JOptionPane.showMessageDialog(null, strings[1] + e1.getMessage(), new String(""), JOptionPane.ERROR_MESSAGE);
					
					return;
				}
				
				models.save(name, false);
				
				confirmed = true;
				
				dispose();
			}
			
			//
			// Cancel buttons
			//
			if (e.getSource() == cancelButton) {

				confirmed = false;
				
				dispose();
			}
						
			
		}catch (Exception ex) {ExceptionMonitor.add(ex);}
	}


	@Override
	public void handleGenericObjectListener(Object sender, Object data) {
		
	}
	

	private static final String[] strings;

	// Decodes the dialog texts
	static {
		String[] decoded = new String[15];
		java.util.Arrays.fill(decoded, "");
		int index = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '.';
		int pos = -1;
		outer: while (dataLength > 0) {
			int seed = 42;
			pos++;
			String chunk = data.substring(pos, pos + chunkLength);
			int pass = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int charIndex = 0;
				while (true) {
					if (charCount <= charIndex) {
						String value = new String(chars).intern();
						switch (pass) {
						case 0:
							decoded[index++] = value;
							if ((pos += chunkLength) < dataLength) {
								chunkLength = data.charAt(pos);
								break;
							}
							break outer;
						default:
							decoded[index++] = value;
							if ((pos += chunkLength) < dataLength) {
								chunkLength = data.charAt(pos);
								continue outer;
							}
							data = "";
							dataLength = "".length();
							chunkLength = '\u0006';
							pos = -1;
							break;
						}
						seed = 8;
						pos++;
						chunk = data.substring(pos, pos + chunkLength);
						pass = 0;
						break;
					}
					int mask;
					switch (charIndex % 7) {
					case 0:
						mask = 28;
						break;
					case 1:
						mask = 69;
						break;
					case 2:
						mask = 52;
						break;
					case 3:
						mask = 1;
						break;
					case 4:
						mask = 122;
						break;
					case 5:
						mask = 57;
						break;
					default:
						mask = 49;
						break;
					}
					chars[charIndex] = (char) (chars[charIndex] ^ (seed ^ mask));
					charIndex++;
				}
			}
		}
		strings = decoded;
	}
}
