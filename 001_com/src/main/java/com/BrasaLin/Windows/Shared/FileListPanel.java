/*
 * Keeps an ordered list of path strings that can be filled in code or through the add and remove
 * buttons. Every change made through the buttons, and a setItems call with notify set, broadcasts
 * on the listener with this panel as sender and a null value. Several getter and setter names lead
 * to the same two methods.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Tools.IconType;
import com.BrasaLin.Tools.ToolIcons;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A titled list of file paths, with buttons to add files (through a file chooser) and to remove
 * the selected ones. Each change is broadcast to the listeners of getListener().
 */
public class FileListPanel extends JPanel implements ActionListener
{
	/** Let the file chooser pick several files at once. */
	public boolean multiSelect = true;
	/** Show the add and remove buttons (read when the panel is first shown). */
	public boolean showButtons = true;

	protected DefaultListModel<String> model = new DefaultListModel<String>();
	protected JList<String> list = new JList<String>(model);
	protected JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
	protected JButton addButton;
	protected JButton removeButton;
	/**
	 * Listeners receive no payload, so they read the new list through getItems.
	 */
	protected GenericObjectListener listener = new GenericObjectListener();
	/**
	 * The chooser reopens in the folder of the last file picked. While this is null, JFileChooser
	 * uses its default directory.
	 */
	protected File lastFolder = null;

	public FileListPanel(String title)
	{
		super(new BorderLayout());
		try
		{
			setBorder(BorderFactory.createTitledBorder(title == null ? "" : title));
			add(new JScrollPane(list), BorderLayout.CENTER);
			addButton = ToolIcons.createButton(IconType.Add, this);
			removeButton = ToolIcons.createButton(IconType.Delete, this);
			buttonPanel.add(addButton);
			buttonPanel.add(removeButton);
			add(buttonPanel, BorderLayout.SOUTH);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void addNotify()
	{
		super.addNotify();
		// showButtons is applied only when the panel joins a displayable hierarchy, so later
		// changes wait until it is added again.
		buttonPanel.setVisible(showButtons);
	}

	public GenericObjectListener getListener()
	{
		return listener;
	}

	public ArrayList<String> getItems()
	{
		ArrayList<String> result = new ArrayList<String>();
		// Returns a new list, so changing it does not change the panel.
		for (int i = 0; i < model.size(); i++)
			result.add(model.get(i));
		return result;
	}

	public ArrayList<String> getFiles() { return getItems(); }
	public ArrayList<String> getFileList() { return getItems(); }
	public ArrayList<String> getFileNames() { return getItems(); }

	/** Replaces the list; with notify the listeners are told. */
	public void setItems(ArrayList<String> items, boolean notify)
	{
		try
		{
			// A null list leaves the panel empty, and null entries are skipped. Duplicates are
			// kept here, unlike with the add button.
			model.clear();
			if (items != null)
			{
				for (String s : items)
				{
					if (s != null)
						model.addElement(s);
				}
			}
			if (notify)
				listener.broadcast(this, null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void setFiles(ArrayList<String> items, boolean notify) { setItems(items, notify); }
	public void setFileNames(ArrayList<String> items, boolean notify) { setItems(items, notify); }

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == addButton)
			{
				JFileChooser chooser = new JFileChooser(lastFolder);
				chooser.setMultiSelectionEnabled(multiSelect);
				if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
					return;
				// With single selection, the one file is wrapped in an array so both modes share
				// the loop below.
				File[] chosen = multiSelect ? chooser.getSelectedFiles() : new File[] {chooser.getSelectedFile()};
				for (File f : chosen)
				{
					if (f == null)
						continue;
					lastFolder = f.getParentFile();
					// A path already in the list is not added twice.
					if (!model.contains(f.getAbsolutePath()))
						model.addElement(f.getAbsolutePath());
				}
				// Broadcasts even when every chosen file was already listed.
				listener.broadcast(this, null);
			}
			if (e.getSource() == removeButton)
			{
				int[] selected = list.getSelectedIndices();
				// Removes from the highest index down so earlier removals do not shift later ones:
				// with {1, 3} selected, index 3 goes first, then 1.
				for (int i = selected.length - 1; i >= 0; i--)
					model.remove(selected[i]);
				if (selected.length > 0)
					listener.broadcast(this, null);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
