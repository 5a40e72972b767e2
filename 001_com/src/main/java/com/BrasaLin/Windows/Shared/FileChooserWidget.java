package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Tools.IconType;
import com.BrasaLin.Tools.ToolIcons;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JTextField;

/**
 * 
 * Widget for choosing files or directories.
 *
 */
public class FileChooserWidget extends LinearLayoutWidget implements ActionListener
{
	/**
	 * Listeners - EventID=file selection
	 */
	protected GenericObjectListener listeners=new GenericObjectListener();
	
	public GenericObjectListener getListeners()
	{
		return listeners;
	}
	
	/**
	 * Text field that holds the path
	 */
	protected JTextField pathField;
	
	/**
	 * Button that opens a dialog to choose files 
	 */
	protected JButton openButton;
	
	/**
	 * EventID sent out to listeners when "snapshot" button is pressed.
	 */
	public static String snapshotEvent;
	
	/**
	 * Button to send the default snapshot event
	 */
	protected JButton snapshotButton;
	
	/**
	 * EventID sent out to listeners when "alt snapshot" button is pressed.
	 */
	public static String altSnapshotEvent;
	
	/**
	 * Button to send the alternative snapshot event
	 */
	protected JButton altSnapshotButton;
	
	/**
	 * Whether this widget is used for directories or files
	 */
	protected boolean directoryMode=false;
		
	/**
	 * Whether to choose a file to open.  If false, a file name to save to is chosen.
	 */
	public boolean openFiles=true;
	
	/**
	 * Suffix confirmed on the file name chosen in save mode
	 */
	public String defaultSuffix="";

	/**
	 * Constructor - 3 buttons - Open, snapshot, and alt snapshot.
	 * @param spacing  Horizontal spacing
	 * @param title    Border title
	 * @param listener Called back with the chosen path or when a snapshot button is clicked
	 */
	public FileChooserWidget(boolean directoryMode, boolean enableSnapshot, int spacing, String title, GenericObjectListener.Listener listener)
	{
		super(Direction.Horizontal, spacing, title);
		try
		{
			if (listener!=null) listeners.addListener(listener);
			
			this.directoryMode=directoryMode;

			pathField=createTextField("",     null,10);
			pathField.setEditable(false);
			openButton=ToolIcons.addButton(this,IconType.FileOpen,"",this);
			openButton.setToolTipText(texts[0]);
			
			if (enableSnapshot)
			{
				snapshotButton=ToolIcons.addButton(this,IconType.Snapshot,"",this);
				snapshotButton.setToolTipText(texts[3]);
				altSnapshotButton=ToolIcons.addButton(this,IconType.Snapshot,"",this);
				altSnapshotButton.setToolTipText(texts[2]);
				openButton.setToolTipText(texts[5]);
			}
		}
		catch(Exception e) {ExceptionMonitor.add(e);}
	}
	
	/**
	 * Constructor - 1 button - Open
	 * @param spacing  Horizontal spacing
	 * @param title    Border title
	 * @param listener Called back with the chosen path
	 */
	public FileChooserWidget(boolean directoryMode, int spacing, String title, GenericObjectListener.Listener listener)
	{
		super(Direction.Horizontal, spacing, title);
		try
		{
			if (listener!=null) listeners.addListener(listener);
			
			this.directoryMode=directoryMode;

			pathField=createTextField("",     null,10);
			pathField.setEditable(false);
			openButton=ToolIcons.addButton(this,IconType.FileOpen,"",this);
		}
		catch(Exception e) {ExceptionMonitor.add(e);}
	}
	
	/**
	 * Allow the user to edit the filename directly
	 */
	public void enableEditing()
	{
		pathField.setEditable(true);
	}
	
	/**
	 * Set current file or directory name
	 */
	public void setPath(String path)
	{
		try
		{
			if(path!=null)
			{
				path=Tools_FileSystem.convertToUnixFileName(path);
				pathField.setText(path);
			}
			else
				pathField.setText("");
		}
		catch(Exception e) {ExceptionMonitor.add(e);}
	}
	
	/**
	 * Get current file or directory name
	 */
	public String getPath()
	{
		return pathField.getText();
	}
	
	/**
	 * Handle 1) the open button 2) the snapshot buttons
	 */
	//****************************************************************
	public void actionPerformed(ActionEvent ae)
	//****************************************************************
	{
		try
		{
			if (ae.getSource()==snapshotButton) 
			{
				listeners.broadcast(this, snapshotEvent);
			}
			else if (ae.getSource()==altSnapshotButton) 
			{
				listeners.broadcast(this, altSnapshotEvent);
			}
			else if (ae.getSource()==openButton) 
			{
				if (directoryMode)
				{
					String directoryName=Tools_Chooser.getDirectory("");
					if(directoryName!=null)
					{
						setPath(directoryName);
						listeners.broadcast(this, directoryName);
					}
				}
				else if (openFiles)
				{
				    String fileName=Tools_Chooser.getFileName();
				    if(fileName!=null)
				    {
					    setPath(fileName);
						listeners.broadcast(this, fileName);
				    }
				}
				else 
				{
				    String fileName=Tools_Chooser.getSaveFileName(defaultSuffix);
				    if(fileName!=null)
				    {
				    	fileName=Tools_Strings.confirmSuffix(fileName, defaultSuffix);
					    setPath(fileName);
						listeners.broadcast(this, fileName);
				    }
				}
			}
		}
		catch(Exception e) {ExceptionMonitor.add(e);}
	}


	private static final String [] texts;

	// Decodes the widget texts and event ids at class load, from two packed parts
	static
	{
		String[] decoded=new String[6];
		java.util.Arrays.fill(decoded, "");
		int count=0;
		String packed="";
		int key=57;
		char chunkLength='\u000b';
		int position=-1;
		boolean secondPart=false;
		while (packed.length() > 0)
		{
			position++;
			char[] chars=packed.substring(position, position+chunkLength).toCharArray();
			for (int index=0; index<chars.length; index++)
			{
				int mask;
				switch (index % 7)
				{
					case 0:  mask=29;  break;
					case 1:  mask=8;   break;
					case 2:  mask=119; break;
					case 3:  mask=14;  break;
					case 4:  mask=102; break;
					case 5:  mask=29;  break;
					default: mask=37;  break;
				}
				chars[index]=(char)(chars[index] ^ (key ^ mask));
			}
			decoded[count++]=new String(chars).intern();
			if ((position+=chunkLength) < packed.length())
			{
				chunkLength=packed.charAt(position);
				continue;
			}
			if (secondPart) break;
			secondPart=true;
			packed="";
			key=76;
			chunkLength='\n';
			position=-1;
		}
		texts=decoded;
		snapshotEvent=texts[4];
		altSnapshotEvent=texts[1];
	}

}
