/*
 * A modal dialog for picking project folders from the statics project path, queuing them in an
 * import table and packaging the choice as an ImportAction inside an ActionRegistry. The
 * constructor builds the layout, fills the folder list through loadProjects and then shows the
 * dialog; because the dialog is application-modal, the constructor returns only after the dialog
 * is disposed or hidden. Callers then read getResult, which stays null unless Import was pressed.
 * The source picker and the five option rows all call back into handleGenericObjectListener, which
 * recomputes per-entry offsets in importTableModel and updates whether Import is enabled.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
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
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Acts as the listener for its own buttons, for the source picker and option rows, and for the
 * folder list selection.
 */
public class ImportDialog3 extends JDialog implements ActionListener, GenericObjectListener.Listener, ListSelectionListener 
{
	/**
	 * Each option row pairs a checkbox with an integer field; updateOffsets reads it to spread one
	 * offset kind across the queued entries.
	 */
	protected ImportOptionRow sourceOptionRow;
	protected ImportOptionRow sourceFolderRow;
	protected ImportOptionRow copyOptionRow;
	protected ImportOptionRow moveOptionRow;
	protected ImportOptionRow sizeOptionRow;
	protected JButton importButton;
	protected JButton cancelButton;
	protected JCheckBox optionCheckBox;
	protected PathSelector sourcePicker;
	protected JList<String> subdirectoryList;
	protected JTable previewTable;
	
	/**
	 * Holds display names, index for index with projectNames, so a selected list index also
	 * indexes the real folder name.
	 */
	protected DefaultListModel<String> listModel; // contains the project names in the model
	protected ArrayList<String> projectNames; // list of project folder names, in list order
	protected ArrayList<String> selectedNames;
	/**
	 * Shared by reference with the preview table and, on Import, with the ImportAction, so later
	 * edits to the entries are visible to both.
	 */
	protected ImportAction.ImportTableModel importTableModel; // contains the list of projects that will be imported
	protected JButton addButton;
	protected JButton clearButton;
	/**
	 * Stays null unless Import succeeds, which lets callers tell a cancelled or closed dialog from
	 * a confirmed one.
	 */
	protected ActionRegistry result;
	
    /**
     * Static and shared by every instance; class initialisation resets it to null.
     */
    private static RefractionContext[] contexts;
    private static final String[] strings;
    
    static 
    { 
        // All 21 slots are pre-filled so any index the unpacking loop does not reach is still
        // non-null.
        final String[] rawStrings = new String[21];
        java.util.Arrays.fill(rawStrings, "");
        int kk = 0;

        // The mask repeats every 7 characters and restarts at index 0 for each chunk.
        final int[] mask = { 37, 25, 28, 19, 121, 35, 42 };
        // two packed blocks of chunks; every chunk after the first is prefixed by its length
        final String[] obfuscatedTexts = { "", "" };
        // Only the first chunk of each block has a fixed length; each later length is read from
        // the character just before that chunk.
        final int[] firstLengths = { 26, 18 };
        final int[] keys = { 106, 40 };
        setContexts(null);
        for (int block = 0; block < obfuscatedTexts.length; block++)
        {
            String obfuscatedText = obfuscatedTexts[block];
            int pos = 0;
            int chunkLength = firstLengths[block];
            // Each pass slices one chunk, XORs every character with keys[block] ^ mask[i % 7],
            // interns the result and stores it in the next slot. For example, block 0 takes 26
            // characters, then reads the character at position 26 as the next length and skips
            // past it.
            while (obfuscatedText.length() > 0)
            {
                char[] chars = obfuscatedText.substring(pos, pos + chunkLength).toCharArray();
                for (int i = 0; i < chars.length; i++) chars[i] = (char) (chars[i] ^ (keys[block] ^ mask[i % 7]));
                rawStrings[kk++] = new String(chars).intern();
                pos += chunkLength;
                // Stops once the position reaches the end of the text, so no length character is
                // read past the last chunk.
                if (pos >= obfuscatedText.length()) break;
                chunkLength = obfuscatedText.charAt(pos);
                pos++;
            }
        }

        strings = rawStrings; 
    }
 	
    public static void setContexts(RefractionContext[] newContexts) { contexts = newContexts; }
    public static RefractionContext[] getContexts() { return contexts; }
    
	public ImportDialog3()
	{
		sourceOptionRow = null;
		sourceFolderRow = null;
		copyOptionRow = null;
		moveOptionRow = null;
		sizeOptionRow = null;
		importButton = new JButton(strings[8]);
		cancelButton = new JButton(strings[16]);
		optionCheckBox = new JCheckBox(strings[19]);
		// The picker's listener is hooked below, so any change of source path re-runs the
		// enablement check.
		sourcePicker = new PathSelector(3, PathSelector.PathSource.Statics);
		subdirectoryList = new JList<String>();
		previewTable = new JTable();
		listModel = new DefaultListModel<String>();
		projectNames = new ArrayList<String>();
		selectedNames = new ArrayList<String>();
		importTableModel = new ImportAction.ImportTableModel();
		addButton = null;
		clearButton = null;
		result = null;
		try
		{			
			getContentPane().setLayout(new BorderLayout());
	
			LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			{
				JLabel instructionPane = new JLabel(strings[17]);
				instructionPane.setBorder(BorderFactory.createRaisedBevelBorder());
				mainLayout.addComponent(instructionPane, 0);
	
				LinearLayoutWidget horizontalLayout = mainLayout.createHorizontal(3, null, 0);
				{
					LinearLayoutWidget columnLayout = horizontalLayout.createVertical(0, null, 10);
					{
						columnLayout.addComponent(sourcePicker, 3);
						sourcePicker.getListener().addListener(this);
						columnLayout.addStretch(10);
					}
					
					GridLayoutWidget grid = horizontalLayout.createGridLayoutWidget(0, strings[6], 10);
					{
						int count = 0;
						// count gives each row its own grid row, 0 through 4, in the order
						// created.
						sourceOptionRow = new ImportOptionRow(grid, count++, strings[7], this);
						sourceFolderRow = new ImportOptionRow(grid, count++, strings[15], this);
						copyOptionRow = new ImportOptionRow(grid, count++, strings[0], this);
						moveOptionRow = new ImportOptionRow(grid, count++, strings[2], this);
						sizeOptionRow = new ImportOptionRow(grid, count++, strings[10], this);
					}
				}

				horizontalLayout = mainLayout.createHorizontal(3, null, 10);
				{
					LinearLayoutWidget columnLayout = horizontalLayout.createVertical(0, null, 2);
					{
						columnLayout.addComponent(new JScrollPane(subdirectoryList), 10);
						subdirectoryList.addListSelectionListener(this);
					}
					
					columnLayout = horizontalLayout.createVertical(0, null, 0);
					{
						addButton = columnLayout.createButton(strings[20], this, 0);
						clearButton = columnLayout.createButton(strings[3], this, 0);
						columnLayout.addStretch(10);
					}

					horizontalLayout.addComponent(new JScrollPane(previewTable), 10);
					previewTable.setModel(importTableModel);
				}
			}
				
			LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			{
				buttonLayout.addComponent(optionCheckBox, 0);
				// Defaults to selected; its state becomes the boolean parameter of the
				// ImportAction.
				optionCheckBox.setSelected(true);

				buttonLayout.addComponent(importButton, 0);
				buttonLayout.addComponent(cancelButton, 0);
				importButton.addActionListener(this);
				cancelButton.addActionListener(this);
				buttonLayout.addStretch(10);
			}
			
			getContentPane().add(mainLayout, BorderLayout.CENTER);
			getContentPane().add(buttonLayout, BorderLayout.SOUTH);
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			
			// Closing by the window frame only hides the dialog, which also ends the modal wait
			// but leaves result unset.
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			setSize(1024, 800);
			setTitle(strings[5]);
			setLocationRelativeTo(null);
			// The folder list is filled before setVisible, because setVisible blocks on a modal
			// dialog.
			loadProjects();
			setVisible(true);
			requestFocus();
		}
    	catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	/**
	 * Rebuilds listModel and projectNames together so their indices stay aligned, then refreshes
	 * the Import button state.
	 */
	protected void loadProjects()
	{
    	try
    	{			
    		listModel.clear();
    		projectNames.clear();
 			String path = SharedApplicationData.staticsProjectPath();
			ArrayList<String> subdirectoryList = Tools_FileSystem.subdirectories(path, false);
			// Sorting gives a stable alphabetical list, so list indices map to the same folders
			// each time the list is loaded.
			Collections.sort(subdirectoryList);    			
			Iterator<String> it = subdirectoryList.iterator();
			while (it.hasNext())
			{
				String name = it.next();
				String projectPath = path + "" + name;
				String displayName = "";
				// A folder whose name ends with this suffix is shown with the suffix cut off,
				// while projectNames keeps the full name.
				if (name.endsWith(strings[9]))
				{
					int length = name.length() - strings[11].length();
					displayName = name.substring(0, length);
				}
				else displayName = name;
				// A folder goes into both lists or into neither; adding it to just one would
				// misalign the indices used by addSelectedProjects.
				if (Tools_FileSystem.exists_path(projectPath))
				{
					listModel.addElement(displayName);
					projectNames.add(name);
				}
			}
			this.subdirectoryList.setModel(listModel);
			updateImportEnabled();
    	}
    	catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	@Override
	public void valueChanged(ListSelectionEvent e)
	{
	}
	
	/**
	 * Reloads the folder list and shows the dialog again for reuse of the same instance.
	 */
	public void refresh()
	{
		try
		{
			loadProjects();
			setVisible(true);
			requestFocus();
			updateImportEnabled();
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }	
	}
	
	/**
	 * Disables first so that any early return or exception leaves Import disabled. Returns true
	 * only when the picker holds a valid path and at least one entry is queued.
	 */
	protected boolean updateImportEnabled()
	{
		try
		{
			importButton.setEnabled(false);
			// must have a valid source path
			if (!sourcePicker.hasValidSelection()) return false;
			// must have something to import
			if (importTableModel.entries.size() < 1) return false;
			importButton.setEnabled(true);
			return true;
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); return false; }
	}

	/**
	 * Shared callback for the source picker and every option row's broadcaster; recomputes offsets
	 * and then re-checks Import.
	 */
	public void handleGenericObjectListener(Object sender, Object ojb)
	{
		try
		{
			updateOffsets(true);
			updateImportEnabled();
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	public ActionRegistry getResult()
	{
		return result;
	}

	/**
	 * Gives each entry a running multiple of a row's value in table order. With Move checked at 5
	 * and three entries, the offsets are 0, 5 and 10. An unchecked row leaves every entry at 0.
	 * The five kinds are computed independently.
	 */
	protected void updateOffsets(boolean fireEvents)
	{
		try
		{
			// update the source offsets
			int lastOffset = 0;
			int increment = 0;
			
			// set the size options
			lastOffset = 0;
			increment = 0;
			if (sizeOptionRow.isChecked()) increment = sizeOptionRow.getValue();
			for (ImportAction.ImportEntry sd : importTableModel.entries)
			{
				sd.sizeOffset = lastOffset;
				lastOffset += increment;
			}

			// set the source move offsets
			lastOffset = 0;
			increment = 0;
			if (moveOptionRow.isChecked()) increment = moveOptionRow.getValue();
			for (ImportAction.ImportEntry sd : importTableModel.entries)
			{
				sd.moveOffset = lastOffset;
				lastOffset += increment;
			}

			// set the source copy offsets
			lastOffset = 0;
			increment = 0;
			if (copyOptionRow.isChecked()) increment = copyOptionRow.getValue();
			for (ImportAction.ImportEntry sd : importTableModel.entries)
			{
				sd.copyOffset = lastOffset;
				lastOffset += increment;
			}

			// set the source folder offsets
			lastOffset = 0;
			increment = 0;
			if (sourceFolderRow.isChecked()) increment = sourceFolderRow.getValue();
			for (ImportAction.ImportEntry sd : importTableModel.entries)
			{
				sd.sourceFolderOffset = lastOffset;
				lastOffset += increment;
			}

			// set the source option offsets
			lastOffset = 0;
			increment = 0;
			if (sourceOptionRow.isChecked()) increment = sourceOptionRow.getValue();
			for (ImportAction.ImportEntry sd : importTableModel.entries)
			{
				sd.sourceOptionOffset = lastOffset;
				lastOffset += increment;
			}
			// Refreshes the preview table only when asked; the add path passes true so new entries
			// show their offsets at once.
			if (fireEvents) importTableModel.fireTableDataChanged();
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	/**
	 * Each selected index is looked up in projectNames, which is aligned with the displayed list.
	 * Names already in the table are skipped, and new entries get the suffix stripped. Offsets are
	 * then recomputed across the whole table, so new rows continue the running sequence.
	 */
	protected void addSelectedProjects()
	{
		try
		{
			int[] selected = subdirectoryList.getSelectedIndices();
			if (selected == null) return;
			if (selected.length < 1) return;
			for (int i = 0; i < selected.length; i++)
			{
				int index = selected[i];
				String name = projectNames.get(index);
				
				// see if the project is already in the import list
				boolean found = false;
				for (ImportAction.ImportEntry sd : importTableModel.entries) found = found || sd.name.equals(name);
				if (!found)
				{
					ImportAction.ImportEntry newSD = new ImportAction.ImportEntry();
					if (name.endsWith(strings[11]))
					{
						int length = name.length() - strings[11].length();
						newSD.name = name.substring(0, length);
					}
					else newSD.name = name;
					importTableModel.entries.add(newSD);
				}
			}
			updateOffsets(true);
			subdirectoryList.clearSelection();
			updateImportEnabled();
		}
    	catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	protected void clearImports()
	{
		try
		{
			// Clearing the table changes no offsets, but Import is re-checked, so it becomes
			// disabled.
			subdirectoryList.clearSelection();
			importTableModel.entries.clear();
			importTableModel.fireTableDataChanged();
			updateImportEnabled();
		}
    	catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	public String getSourcePath()
	{
    	try { return sourcePicker.getPath(); }
    	catch (Exception ex) { ExceptionMonitor.add(ex); } 
    	// Reached only if the picker throws; a fixed string from the table is returned in place of
    	// a path.
    	return strings[18];
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == addButton)
			{    			
				addSelectedProjects();
			}
			else
			if (e.getSource() == clearButton)
			{    			
				clearImports();
			}
			else
			if (e.getSource() == importButton)
			{
				// Re-checks here, so a stale enabled state cannot build an action without a valid
				// source and entries.
				if (!updateImportEnabled()) return;
				result = new ActionRegistry();
				ImportAction action = new ImportAction();
				// The action takes the live table model, including the offsets computed by
				// updateOffsets.
				action.tableModel = importTableModel;
				String path = SharedApplicationData.staticsProjectPath();
				action.parameters.string_put(strings[14], path);
				action.parameters.string_put(strings[12], sourcePicker.getPath());
				action.parameters.bool_put(strings[1], optionCheckBox.isSelected());
				result.addAction(action);
				// Disposing ends the modal wait in the constructor, so the caller can read the
				// registry.
				dispose();
            }
			if (e.getSource() == cancelButton)
			{
				dispose();
            }
		}
    	catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	/**
	 * One labelled row in the options grid. Toggling its checkbox or pressing Enter in its field
	 * broadcasts to the dialog, which then recomputes offsets.
	 */
	protected class ImportOptionRow implements ActionListener
	{
		public JLabel label;
		public JCheckBox checkBox;
		public JTextField valueField;
		public GenericObjectListener broadcaster;
        private static final String[] strings;

        static 
        { 
            final String[] rawStrings = new String[2];
            java.util.Arrays.fill(rawStrings, "");
            int kk = 0;

            final int[] mask = { 100, 80, 83, 120, 37, 120, 112 };
            // packed chunks; every chunk after the first is prefixed by its length
            String obfuscatedText = "";
            int pos = 0;
            int chunkLength = 17;
            while (obfuscatedText.length() > 0)
            {
                char[] chars = obfuscatedText.substring(pos, pos + chunkLength).toCharArray();
                for (int i = 0; i < chars.length; i++) chars[i] = (char) (chars[i] ^ (99 ^ mask[i % 7]));
                rawStrings[kk++] = new String(chars).intern();
                pos += chunkLength;
                if (pos >= obfuscatedText.length()) break;
                chunkLength = obfuscatedText.charAt(pos);
                pos++;
            }

            strings = rawStrings; 
        }
		
		/**
		 * Registers the dialog on its own broadcaster and places label, checkbox and field into
		 * the given grid row.
		 */
		public ImportOptionRow(GridLayoutWidget layout, int row, String labelText, GenericObjectListener.Listener listener)
		{
			super();
			checkBox = new JCheckBox(strings[0]);
			valueField = new JTextField(strings[1]);
			broadcaster = new GenericObjectListener();
			try
			{
				label = new JLabel(labelText);
				broadcaster.addListener(listener);
				checkBox.addActionListener(this);
				valueField.addActionListener(this);	
				layout.addSimple(row, label, checkBox, valueField, 0, 3, 4);
			}
        	catch (Exception ex) { ExceptionMonitor.add(ex); }
		}
		
		public boolean isChecked()
		{
			return checkBox.isSelected();
		}
		
		/**
		 * This integer is the per-entry step in updateOffsets and is used only while the checkbox
		 * is ticked.
		 */
		public int getValue()
		{
			return Tools_Widget.extractInteger(valueField, 0, 0, 100000000);
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Sends no payload; the dialog re-reads every row itself when it handles the callback.
			try { broadcaster.broadcast(this, null); }
        	catch (Exception ex) { ExceptionMonitor.add(ex); }
		}
	}
	
	
}
