/*
 * Builds a modal dialog for importing a SEGY volume: it gathers a volume name, a volume type
 * option, a SEGY path picked with the browse button, and a second file from a file chooser widget.
 * Every change to these inputs ends in updateOkState, which reruns all checks, writes the result
 * to the shared status label and enables OK only when every check passes. Pressing OK checks
 * again, packs the inputs into a SegyImporter as string parameters, queues it on the ProjectVolume
 * singleton and disposes the dialog.
 */
package com.BrasaLin.Windows.Volume.Import;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Import.SegyImporter;
import com.BrasaLin.Tools.IconType;
import com.BrasaLin.Tools.ToolIcons;
import com.BrasaLin.Volume.ProjectVolume;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Windows.Shared.OptionPairWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

public class ImportDialog extends JDialog
	implements ActionListener, GenericObjectListener.Listener
{
	/**
	 * The static text table is filled when the class is initialised, before these instance field
	 * initialisers read it.
	 */
	protected JButton okButton = new JButton(strings[8]);
	protected JButton cancelButton = new JButton(strings[6]);

	protected VolumeNameWidget nameWidget = new VolumeNameWidget(3);
	protected FileChooserWidget fileWidget;
	protected OptionPairWidget optionWidget = new OptionPairWidget(3, strings[4]);

	protected JTextField pathField;
	protected JButton browseButton;
	protected JLabel statusLabel = new JLabel(" ");
	
	public ImportDialog()
	{
		String title;

		try
		{
			getContentPane().setLayout(new BorderLayout());

			//--widgets
			LinearLayoutWidget midLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

			//--volume name
			midLayout.addComponent(nameWidget, 0);

			//--volume type
			midLayout.addComponent(optionWidget, 0);
			// The post-stack check in validateInput depends on the selected option, so changing
			// the option must trigger a recheck.
			optionWidget.getListeners().addListener(this);


			//--SEGY input file
			JComponent pathPanel = buildPathPanel();
			midLayout.addComponent(pathPanel, 0);
			
			// Passing this as listener lets a file choice in this widget trigger updateOkState,
			// like the other inputs.
			fileWidget = new FileChooserWidget(false, 3, strings[17], this);
			midLayout.addComponent(fileWidget, 10);

			nameWidget.getListeners().addListener(this);
			
			//--button panel
			LinearLayoutWidget bottomPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			bottomPanel.addComponent(okButton, 0);
			bottomPanel.addComponent(cancelButton, 0);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			bottomPanel.addStretch(10);

			//--dialog
			getContentPane().add(midLayout, BorderLayout.CENTER);
			getContentPane().add(bottomPanel, BorderLayout.SOUTH);

			// This must run after pathField, statusLabel and fileWidget exist, because
			// updateOkState reads all three; if it ran earlier, the exception would be logged and
			// OK would stay disabled.
			updateOkState();

			// While the dialog is open, input to the other application windows is blocked.
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			pack();

			int width = 650;

			setSize(width, getSize().height);
			
			title = strings[15];
			setTitle(title);
			
			setLocationRelativeTo(null);
			updateOkState();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	protected JComponent buildPathPanel()
	{
		try
		{
			LinearLayoutWidget pathPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[9]);

			//--selected SEGY file
			LinearLayoutWidget row = pathPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
			pathField = row.createTextField("", null, 10);
			// The path can change only through the browse button, which calls updateOkState
			// itself, so no document listener is needed here.
			pathField.setEditable(false);
			browseButton = ToolIcons.addButton(row, IconType.FileOpen, "", this);

			//--tell if import can be done
			row = pathPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
			row.addComponent(statusLabel, 10);			
			
			return pathPanel;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		
		return null;
	}
	
	protected boolean validateInput()
	{
		try
		{
			//--retrieve
			String segyPath = pathField.getText();
			
			//--validate
			statusLabel.setText(" ");
			// The checks run from cheapest to costliest, and the first failure writes a red
			// message and stops; for example, a path that does not exist never reaches the
			// Segy_Dictionary checks.
			if(segyPath.isEmpty())
			{
				statusLabel.setForeground(Color.red);
				statusLabel.setText(strings[1]);
				return false;
			}
			
			if(!Tools_FileSystem.exists_file(segyPath))
			{
				statusLabel.setForeground(Color.red);
				statusLabel.setText(strings[11]);
				return false;
			}
			
			Segy_Dictionary dictionary = new Segy_Dictionary();
			dictionary.setOpenFileName(segyPath);
			if(!dictionary.isFileNameValid())
			{
				statusLabel.setForeground(Color.red);
				statusLabel.setText(strings[18]);
				return false;
			}
			// The volume counts as post-stack when the selected option text equals that table
			// entry, ignoring case.
			boolean isPostStack = optionWidget.getSelectedText().equalsIgnoreCase(strings[16]);
			if(!dictionary.isValidPostStack(isPostStack))
			{
				statusLabel.setForeground(Color.red);
				// The dictionary's own message is shown, so the user sees why the file fails for
				// the chosen stack type.
				statusLabel.setText(dictionary.validationMessage);
				return false;
			}

			//--ok to import
			statusLabel.setForeground(Color.blue);
			statusLabel.setText(strings[5]);

			return true;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		
		// On an exception the input counts as invalid, so OK cannot be enabled on a failed check.
		return false;
	}
	
	public void showDialog()
	{
		try
		{
			// On a modal dialog setVisible blocks until the dialog is hidden or disposed, so the
			// two calls after it run only once it closes.
			setVisible(true);
			requestFocus();
			updateOkState();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected boolean updateOkState()
	{
		try
		{
			//--local
			statusLabel.setText(" ");
			// OK is disabled first so that an exception partway through leaves it disabled.
			okButton.setEnabled(false);
			boolean ok = true;
			
			//--validate volume name
			if(!nameWidget.validateName())
				ok = false;
			
			//--validate SEGY
			if(!validateInput())
				ok = false;
			
			//-- validate selected file
			Segy segyFile = new Segy();
			// This checks the fileWidget path, which is separate from the browsed SEGY path in
			// pathField.
			String segyPath = fileWidget.getPath();
			segyFile.setFileName(segyPath);
			if(!segyFile.isFileOK())
				ok = false;

			//return
			okButton.setEnabled(ok);
			return ok;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		
		return false;
	}
	
	@Override
	public void handleGenericObjectListener(Object sender, Object payload)
	{
		try
		{
			updateOkState();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent)
	{
		try
		{
			if(actionEvent.getSource() == browseButton)
			{
				//--let user select file
				FileNameExtensionFilter filter = new FileNameExtensionFilter(strings[12], Segy_Dictionary.fileExtensions);
				String fileName = Tools_Chooser.getFileName(strings[19], filter);
				// A null result means the chooser was cancelled, and the earlier path is kept.
				if(fileName == null)
					return;
				pathField.setText(fileName);
				
				updateOkState();
			}
			
			// The checks are rerun at click time because the files and the volume directory may
			// have changed since OK was enabled.
			if(actionEvent.getSource() == okButton)
			{
				//--validate input
				if(!updateOkState())
					return;
				
				//--start import
				SegyImporter action = new SegyImporter();
			
				//--set parameters
				String projectPath = ProjectVolume.getInstance().getMetadataDirectory();

				action.parameters.string_put(strings[2], optionWidget.getSelectedText());

				action.parameters.string_put(strings[10], projectPath);
				action.parameters.string_put(strings[7], nameWidget.getVolumeName());
				action.parameters.string_put(strings[13], pathField.getText());
				// pathField holds the browsed SEGY file and fileWidget the second chosen file;
				// each goes under its own key.
				action.parameters.string_put(strings[0], fileWidget.getPath());
					
				//--go
				ProjectVolume.getInstance().addAction(action);

				//--done
				dispose();
			}
			// The three sources are distinct, so at most one of these branches acts on any event.
			if(actionEvent.getSource() == cancelButton)
				dispose();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Holds the labels, messages and parameter keys, looked up by fixed index; any slot the
	 * initialiser does not reach keeps the value from Arrays.fill.
	 */
	private static final String[] strings;

	static
	{
		String[] string_data = new String[20];
		java.util.Arrays.fill(string_data, "");
		int string_index = 0;

		//--strings are stored as length-prefixed segments in two blocks, each with its own key
		String encrypted_data = "";
		int key = 50;
		int segment_length = 4;
		int position = 0;
		boolean last_block = false;

		while(encrypted_data.length() > 0)
		{
			String encrypted_string = encrypted_data.substring(position, position + segment_length);
			StringBuilder string_builder = new StringBuilder();

			for(int char_index = 0; char_index < encrypted_string.length(); ++char_index)
			{
				int char_key;

				switch(char_index % 7)
				{
					case 0: char_key = 102; break;
					case 1: char_key = 37; break;
					case 2: char_key = 2; break;
					case 3: char_key = 48; break;
					case 4: char_key = 104; break;
					case 5: char_key = 25; break;
					default: char_key = 47; break;
				}

				string_builder.append((char)(encrypted_string.charAt(char_index) ^ (key ^ char_key)));
			}

			string_data[string_index++] = string_builder.toString().intern();

			position += segment_length;
			if(position < encrypted_data.length())
			{
				segment_length = encrypted_data.charAt(position);
				position++;
				continue;
			}

			if(last_block)
				break;

			encrypted_data = "";
			key = 43;
			segment_length = 27;
			position = 0;
			last_block = true;
		}

		strings = string_data;
	}
}
