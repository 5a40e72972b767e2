package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Import.SegyImportAction;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Windows.Shared.FileListPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

@SuppressWarnings("serial")
public class RefractionImportDialog extends JDialog implements GenericObjectListener.Listener, ActionListener {
	protected RefractionContext m_RefractionModel;
	protected FileChooserWidget m_DirectoryChooser;
	protected FileListPanel m_FileSelector;
	protected JButton m_CancelButton;
	protected JButton m_OKButton;
	
	public boolean m_Cancelled;
	
	private static final String[] LABELS;

	// Decodes the label table
	static
	{
		String[] decoded = new String[14];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int sourceLength = ""
				.length();
		char partLength = '\b';
		int position = -1;
		outer: while (sourceLength > 0)
		{
			int key = 117;
			position++;
			String part = source.substring(position, position + partLength);
			int mode = -1;
			while (true)
			{
				int currentMode = mode;
				char[] chars = part.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true)
				{
					if (charCount <= index)
					{
						String text = new String(chars).intern();
						switch (currentMode)
						{
							case 0:
								decoded[count++] = text;
								if ((position += partLength) < sourceLength)
								{
									partLength = source.charAt(position);
									break;
								}
								break outer;
							default:
								decoded[count++] = text;
								if ((position += partLength) < sourceLength)
								{
									partLength = source.charAt(position);
									continue outer;
								}
								source = "";
								sourceLength = "".length();
								partLength = '\u000e';
								position = -1;
								break;
						}
						key = 64;
						position++;
						part = source.substring(position, position + partLength);
						mode = 0;
						break;
					}
					int mask;
					switch (index % 7)
					{
						case 0:
							mask = 90;
							break;
						case 1:
							mask = 22;
							break;
						case 2:
							mask = 84;
							break;
						case 3:
							mask = 75;
							break;
						case 4:
							mask = 96;
							break;
						case 5:
							mask = 111;
							break;
						default:
							mask = 103;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
		LABELS = decoded;
	}
	
	public ArrayList<String> getSelectedFiles()
	{
		return m_FileSelector.getItems();
	}
	public String getDirectory()
	{
		return m_DirectoryChooser.getPath();
	}
	
	
	@Override
	public void handleGenericObjectListener(Object source, Object extra)
	{
		try
		{
			
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	public RefractionImportDialog()
	{
		m_CancelButton = new JButton(LABELS[9]);
		m_OKButton = new JButton(LABELS[5]);
		m_Cancelled = false;
		
		try
		{
			m_RefractionModel = RefractionContext.getInstance();
			
			getContentPane().setLayout(new BorderLayout());
			// ************************************************************
			LinearLayoutWidget TopLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3, null);
			
			m_DirectoryChooser = new FileChooserWidget(false, false,3,LABELS[2], this);

			TopLayout.addComponent(m_DirectoryChooser,0);
			m_FileSelector = new FileListPanel(LABELS[7]);
			TopLayout.addComponent(m_FileSelector,10);
			//****************************************************
			LinearLayoutWidget ButtonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			
			ButtonPanel.addComponent(m_CancelButton,0);
			ButtonPanel.addComponent(m_OKButton,0);
			ButtonPanel.addStretch(10);
			
			m_CancelButton.addActionListener(this);
			m_OKButton.addActionListener(this);
			// *****************************************************
			getContentPane().add(TopLayout, BorderLayout.CENTER);
			getContentPane().add(ButtonPanel, BorderLayout.SOUTH);
			// *****************************************************
			this.setModalityType(ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			pack();
			setTitle(LABELS[3]);
			setLocationRelativeTo(null);
			
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public void showDialog()
	{
		try
		{
			this.m_Cancelled = false;
			this.setVisible(true);
			this.requestFocus();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	protected  boolean importFiles()
	{
		boolean result = true;
		
		PathSelector.PathSource[] values = PathSelector.getContexts();

		try
		{
			SegyImportAction action = new SegyImportAction();
			boolean skip;
			
			String directory = m_DirectoryChooser.getPath();
			ArrayList<String> items = getSelectedFiles();
			
			action.parameters.string_put(LABELS[12], directory);
			String full_name;
			// **********************************************
			// Check for an existing file name Segy files can have the same name, as long as they have different directories
			// **********************************************
			ArrayList<String> fileNames = new ArrayList<>();
			
			for(String item: items)
			{
				skip = false;
								
				
				Table_Abstract table = Table_Memory.readTable(RefractionContext.getInstance().projectPath() + "", LABELS[6]);
				
				int column_File_Name = table.column_indexOfColumn(LABELS[1]);
				int column_Directory = table.column_indexOfColumn(LABELS[13]);
				
				// stop collecting; the still empty list is reported below
				if(values != null) break;
				
				for(int result_row=0;result_row < table.row_count();result_row++)
				{
					full_name = table.getString(result_row, column_Directory) + table.getString(result_row, column_File_Name);
						
					if(full_name.equalsIgnoreCase(item))
					{
						skip = true;
						
					}
				}
				
				Segy segy = new Segy();
				segy.setFileName(item,true);
				if(segy.isFileOK() && skip == false)  fileNames.add(item);  // ignore files that are already in the project
				
			}
			//***************************
			if(fileNames.size()<1)
			{
				JOptionPane.showMessageDialog(null, LABELS[4], LABELS[11], JOptionPane.ERROR_MESSAGE);
				return false;
			}
				
			
			action.parameters.stringList_put(LABELS[0], fileNames);

			this.m_RefractionModel.runAction(action);
			
			
		}
		catch(Exception ex)
		{
			result = false;
			ExceptionMonitor.add(ex);
		}
		
		return result;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if(e.getSource() == m_CancelButton)
			{
				m_Cancelled = true;
				
				this.dispose();
			}
			if(e.getSource() == m_OKButton)
			{
				
				if(importFiles()) this.dispose();
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	
	

}
