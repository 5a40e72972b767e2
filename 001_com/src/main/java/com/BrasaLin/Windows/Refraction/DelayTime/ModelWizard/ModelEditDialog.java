package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public class ModelEditDialog extends JDialog
implements ActionListener, GenericObjectListener.Listener {
	
	DelayModelPanel 				editor;
	LinearLayoutWidget 				modelPanel;
	LinearLayoutWidget  			buttonPanel;
	JButton 						okButton;
	JButton	 						cancelButton;
	Boolean							confirmed = false;
	com.BrasaLin.Refraction.DelayTime.DelayTimeSettings		model;
	
	
	public ModelEditDialog(DelayModel m, CallGuard models)
	{
		try
		{
			getContentPane().setLayout(new BorderLayout());
			
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL   );	
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			setSize(800, 300);
			setLocationRelativeTo(null);
			
			ModelItem item = m.getParent();
			
			String title = strings[1] + item.getLabel() + strings[2] + m.toString();
			
			setTitle(title);
			
			model  = new com.BrasaLin.Refraction.DelayTime.DelayTimeSettings();
			editor = new DelayModelPanel(model, models);
			
			getContentPane().add(editor, BorderLayout.CENTER);
			
			modelPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			okButton = modelPanel.createButton(strings[0], ModelEditDialog.this, 3);
			cancelButton = modelPanel.createButton(strings[4], ModelEditDialog.this, 3);
			
			getContentPane().add(modelPanel, BorderLayout.SOUTH);
			
			buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			getContentPane().add(buttonPanel, BorderLayout.NORTH);

		}catch (Exception e) {ExceptionMonitor.add(e);}

		}
	
	public double getValue() {
		
		try {

			return 0;
		}catch (Exception e) {ExceptionMonitor.add(e);}
		
		return 0;
	}
	

	
	public com.BrasaLin.Refraction.DelayTime.DelayTimeSettings getModel() {
		
		return model;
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
	
	
	@Override
	public void actionPerformed(ActionEvent e) {
		
		try {
			
			// 
			// Ok button
			//
			if (e.getSource() == okButton) {
				
				editor.applyChanges();

				confirmed = true;
				
				dispose();
			}
			
			//
			// Cancel button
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
		String[] decoded = new String[7];
		java.util.Arrays.fill(decoded, "");
		int index = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0002';
		int pos = -1;
		outer: while (dataLength > 0) {
			int seed = 68;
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
						seed = 95;
						pos++;
						chunk = data.substring(pos, pos + chunkLength);
						pass = 0;
						break;
					}
					int mask;
					switch (charIndex % 7) {
					case 0:
						mask = 61;
						break;
					case 1:
						mask = 7;
						break;
					case 2:
						mask = 110;
						break;
					case 3:
						mask = 103;
						break;
					case 4:
						mask = 120;
						break;
					case 5:
						mask = 18;
						break;
					default:
						mask = 69;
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
