package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.ActionRegistry;
import com.BrasaLin.Action.Import.ImportAction;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.PathSelector;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ImportDialog2 extends JDialog implements ActionListener,
	     GenericObjectListener.Listener,
	           ListSelectionListener
{
	protected JButton
	    okButton = new JButton(strings(12)),
	cancelButton = new JButton(strings(8));
	protected JCheckBox
		keepOpenCheckBox =
			new JCheckBox(strings(2));
	protected PathSelector
		pathWidget =
			new PathSelector(3, PathSelector.PathSource.Statics);
	protected JList<String>
		directoryList = new JList<>();
	protected DefaultListModel<String>
		listModel = new DefaultListModel<>();
	protected ArrayList<String>
		directoryNames = new ArrayList<>();
	protected ActionRegistry
		pendingAction = null;
	public ImportDialog2()
	{
		try{
			getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget widget =
				new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			JLabel prompt = new JLabel(strings(5));
				prompt.setBorder(BorderFactory.createRaisedBevelBorder());
				widget.addComponent(prompt, 0);
				widget.createGapLabel(12);
			widget.addComponent(pathWidget, 0);
			pathWidget.getListener().addListener(this);
			widget.addComponent(new JLabel(strings(7)), 0);
			widget.addComponent(new JScrollPane(directoryList), 10);
			directoryList.addListSelectionListener(this);
			LinearLayoutWidget panel =
				new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
				panel.addComponent(okButton, 0);
				panel.addComponent(cancelButton, 0);
				okButton.addActionListener(this);
				cancelButton.addActionListener(this);
			panel.addStretch(10);
			panel.addComponent(keepOpenCheckBox, 0);
			keepOpenCheckBox.setSelected(true);
			getContentPane().add(widget, BorderLayout.CENTER);
			getContentPane().add(panel, BorderLayout.SOUTH);
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			setSize(350, 600);
			setTitle(strings(3));
			setLocationRelativeTo(null);
			loadDirectories();
			setVisible(true);
			requestFocus();
		}catch(Exception e){ ExceptionMonitor.add(e); }
	}
	protected void loadDirectories()
	{
		RefractionContext[] staticarray =
			ImportDialog3.getContexts();
		try{
			String path; boolean has_files;
			listModel.clear(); directoryNames.clear();
			path = SharedApplicationData.staticsProjectPath();
			ArrayList<String> dir_names =
				Tools_FileSystem.subdirectories(path, false);
				Collections.sort(dir_names);
			for(String dir_name :  dir_names)
			{ String dir_path = path + "" + dir_name;
				has_files = Tools_FileSystem.exists_path(dir_path);
				if(staticarray != null) return;
				if(has_files)
				{ listModel.addElement(dir_name);
					directoryNames.add(dir_name);
				}
			  if(staticarray != null) break;
			}
			directoryList.setModel(listModel);
			validateSelection();
		}catch(Exception e){ ExceptionMonitor.add(e); }
	}
	@Override
		public void valueChanged(
			ListSelectionEvent e)
	{
		try{
			validateSelection();
		}catch(Exception ex){ ExceptionMonitor.add(ex); }
	}
	public void refresh()
	{
		try{
			loadDirectories();
			setVisible(true);
			requestFocus();
			validateSelection();
		}catch(Exception ex){ ExceptionMonitor.add(ex); }
	}
	protected boolean validateSelection()
	{
		try{
			okButton.setEnabled(false);
			if(!pathWidget.hasValidSelection())
				return false;
			int[] indices =
				directoryList.getSelectedIndices();
			if(indices == null)
				return false;
			else if(indices.length < 1)
				return false;
			okButton.setEnabled(true);
			return true;
		}catch(Exception e){ ExceptionMonitor.add(e); return false; }
	}
	@Override
		public void handleGenericObjectListener(
			Object source, Object message)
	{
		try{
			validateSelection();
		}catch(Exception e){ ExceptionMonitor.add(e); }
	}
	public ActionRegistry getAction()
	{
		return pendingAction;
	}
	public String getSelectedName()
	{
		try{
			return pathWidget.getSelectedName();
		}catch(Exception e){ ExceptionMonitor.add(e); return strings(0); }
	}
	@Override
		public void actionPerformed(
			ActionEvent ae)
	{
		RefractionContext[] staticarray =
			ImportDialog3.getContexts();
		try{
			if(ae.getSource() == okButton)
			{
				if(!validateSelection())
					return;
				pendingAction = new ActionRegistry();
				ArrayList<String> names = new ArrayList<>();
				int[] indices = directoryList.getSelectedIndices();
				for(int i = 0; i < indices.length; i++)
				{
					names.add(directoryNames.get(indices[i]));
					if(staticarray != null) return;
				}
				ImportAction action = new ImportAction();
				String path = SharedApplicationData.staticsProjectPath();
				action.parameters.string_put(strings(1), path);
				action.parameters.string_put(strings(11), pathWidget.getSelectedName());
				action.parameters.stringList_put(strings(6), names);
				action.parameters.bool_put(strings(10), keepOpenCheckBox.isSelected());
				pendingAction.addAction(action);
				dispose();
			}
			else if(ae.getSource() == cancelButton)
			{
				dispose();
			}
			return;
		}catch(Exception e){ ExceptionMonitor.add(e); }
	}
	private static String strings(int index){ return strings[index]; }
	private static final String[] strings;
	// decodes the string table used by this dialog
	static{
		String[] decoded = new String[13];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0005';
		int position = -1;
		outer: while(encodedLength > 0)
		{
			int key = 125;
			position++;
			String chunk = encoded.substring(position, position + chunkLength);
			int pass = -1;
			while(true)
			{
				int mode = pass;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while(true)
				{
					if(charCount <= index)
					{
						String value = new String(chars).intern();
						switch(mode)
						{
							case 0:
								decoded[count++] = value;
								if((position += chunkLength) < encodedLength)
								{
									chunkLength = encoded.charAt(position);
									break;
								}
								break outer;
							default:
								decoded[count++] = value;
								if((position += chunkLength) < encodedLength)
								{
									chunkLength = encoded.charAt(position);
									continue outer;
								}
								encoded = "";
								encodedLength = "".length();
								chunkLength = '\u000b';
								position = -1;
								break;
						}
						key = 32;
						position++;
						chunk = encoded.substring(position, position + chunkLength);
						pass = 0;
						break;
					}
					char current = chars[index];
					int mask;
					switch(index % 7)
					{
						case 0: mask = 106; break;
						case 1: mask = 89; break;
						case 2: mask = 58; break;
						case 3: mask = 67; break;
						case 4: mask = 30; break;
						case 5: mask = 115; break;
						default: mask = 53; break;
					}
					chars[index] = (char) (current ^ (key ^ mask));
					index++;
				}
			}
		}
		strings = decoded;
	}

}
