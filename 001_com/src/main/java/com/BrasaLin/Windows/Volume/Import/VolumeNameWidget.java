/*
 * Shows a three-row grid with the volume name field, a status line and the path the volume would
 * occupy, and rechecks the name on every edit. Each document event runs validateName and then
 * broadcasts to the registered listeners; ImportDialog subscribes so it can recompute its OK
 * state. A name passes when it has at least three characters, passes the Tools_Strings
 * alphanumeric check, does not start with a number, and the metadata directory plus the name is
 * not an existing path.
 */
package com.BrasaLin.Windows.Volume.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Volume.ProjectVolume;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class VolumeNameWidget extends GridLayoutWidget
	implements DocumentListener
{
	protected GenericObjectListener listeners;

	protected JTextField nameField = new JTextField("");
	protected JLabel statusLabel = new JLabel("", SwingConstants.LEFT);
	protected JLabel pathLabel = new JLabel("", SwingConstants.LEFT);
	
	public VolumeNameWidget(int border)
	{
		// The text table is static, so it is already filled when the superclass constructor
		// receives its title.
		super(border, strings[6]);
		
		listeners = new GenericObjectListener();
		
		int row = 0;
		
		try
		{
			// The field starts empty, so no events fire until the user edits the text.
			nameField.getDocument().addDocumentListener(this);

			addComponent(new JLabel(strings[0]), row, 0, 0.0, 0.0);
			addComponent(nameField,              row, 1, 0.0, 10.0);

			row++;
			addComponent(new JLabel(strings[7]), row, 0);
			addComponent(statusLabel,            row, 1, 1.0, 10.0);

			row++;
			addComponent(new JLabel(strings[1]), row, 0, 0.0, 0.0);
			addComponent(pathLabel,              row, 1, 1.0, 10.0);
			Tools_FontChanger.changeSizeOfFont(pathLabel, -2);

			row++;
			// This sets the first status: an empty name is shorter than three characters, so the
			// label starts red.
			validateName();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public GenericObjectListener getListeners()
	{
		return listeners;
	}
	public String getVolumeName()
	{
		return nameField.getText();
	}
	public boolean validateName()
	{
		String saveNull = getPathPrefix();
		try
		{
			//--retrieve
			String volumeName = nameField.getText();
			
			//--validate
			statusLabel.setText("");
			// For example "ab" fails here, while "abc" goes on to the character checks.
			if(volumeName.length() < 3)
			{
				statusLabel.setForeground(Color.red);
				statusLabel.setText(strings[2]);
				return false;
			}
			
			if(!Tools_Strings.isAlphaNumeric(volumeName, true, false))
			{
				statusLabel.setForeground(Color.red);
				statusLabel.setText(strings[3]);
				return false;
			}
			
			// A name such as "3dvol" passes the alphanumeric check but is rejected here.
			if(Tools_Strings.startsWithNumber(volumeName))
			{
				statusLabel.setForeground(Color.red);
				statusLabel.setText(strings[9]);
				return false;
			}

			String volumeDirectory = ProjectVolume.getInstance().getMetadataDirectory();
			// The name is appended with no separator, so a directory value of "/proj/meta/" and
			// the name "Vol1" give "/proj/meta/Vol1".
			String ss = volumeDirectory + "" + volumeName;
			// The path is shown before the existence check, so the user also sees it when the name
			// is rejected as taken.
			pathLabel.setText(ss);

			// An existing path means a volume with this name is already there, so the name is
			// refused.
			if(Tools_FileSystem.exists_path(ss))
			{
				statusLabel.setForeground(Color.red);
				statusLabel.setText(strings[5]);
				return false;
			}

			//--ok for import
			statusLabel.setForeground(Color.blue);
			statusLabel.setText(strings[8]);

			return true;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			statusLabel.setText(strings[4]);

			if(saveNull == null)
			{
				int count = RefractionContext.getErrorCount();
				count++;
				RefractionContext.setErrorCount(count);	
			}
		}
		
		return false;
	}

	@Override
	public void insertUpdate(DocumentEvent documentEvent)
	{
		try
		{
			validateName();
			// The broadcast comes after validateName, so listeners see the refreshed status label;
			// the payload is always null.
			listeners.broadcast(this, null);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void removeUpdate(DocumentEvent documentEvent)
	{
		try
		{
			validateName();
			listeners.broadcast(this, null);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void changedUpdate(DocumentEvent documentEvent)
	{
		try
		{
			validateName();
			listeners.broadcast(this, null);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * The prefix is static, so one value is shared by every instance of this widget; validateName
	 * reads it on each call.
	 */
	public static void setPathPrefix(String pathPrefix)
	{
		VolumeNameWidget.pathPrefix = pathPrefix;
	}
	public static String getPathPrefix()
	{
		return pathPrefix;
	}

	private static String pathPrefix = "";
	private static final String[] strings;
	static
	{
		String[] string_data = new String[10];
		java.util.Arrays.fill(string_data, "");
		int string_index = 0;

		//--strings are stored as length-prefixed segments in two blocks, each with its own key
		String encrypted_data = "";
		int key = 97;
		int segment_length = 5;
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
					case 0: char_key = 110; break;
					case 1: char_key = 32; break;
					case 2: char_key = 47; break;
					case 3: char_key = 81; break;
					case 4: char_key = 52; break;
					case 5: char_key = 127; break;
					default: char_key = 97; break;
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
			key = 70;
			segment_length = 15;
			position = 0;
			last_block = true;
		}

		strings = string_data;
	}
}
