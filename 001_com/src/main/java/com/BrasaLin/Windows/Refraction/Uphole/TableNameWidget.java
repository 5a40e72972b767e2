/*
 * A wizard step that asks for a new name and an existing database table, then lists that table's
 * columns and blocks leaving until the input is valid. Text edits and combo changes each funnel
 * into validateInput, and a table change also runs populateColumns, which rebuilds the column grid
 * from a query against the chosen table. Both methods write the shared valid flag, which canLeave
 * reports. onLeave copies the field and combo values into the UpholeInfo passed to the
 * constructor. Every handler catches its own exceptions and passes them to ExceptionMonitor.
 */
package com.BrasaLin.Windows.Refraction.Uphole;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Uphole.UpholeInfo;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

@SuppressWarnings("serial")
public class TableNameWidget extends LinearLayoutWidget implements WizardStep, ActionListener, GenericObjectListener.Listener, DocumentListener, ItemListener
{
	protected UpholeInfo settings;
	/**
	 * Starts false, so the step cannot be left until a check passes; validateInput and
	 * populateColumns both overwrite it.
	 */
	protected boolean valid = false;
	
	protected LinearLayoutWidget mainPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

	protected LinearLayoutWidget topRow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
	
	protected LinearLayoutWidget nameRow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, TEXTS[7]);
	protected JTextField nameField = new JTextField("");
	
	protected LinearLayoutWidget listRow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, TEXTS[3]);
	protected ComboStringListWrapper tableCombo = new ComboStringListWrapper();
	protected JComboBox<String> modeCombo = new JComboBox<String>();
	
	protected JLabel statusLabel = new JLabel(" ", SwingConstants.CENTER);
	
	protected JLabel titleLabel = new JLabel(TEXTS[9]);
	
	/**
	 * Holds one label per column of the selected table, one per row in grid column 1;
	 * validateInput reads its component count.
	 */
	protected GridLayoutWidget columnGrid = new GridLayoutWidget(3, TEXTS[5]);
	protected int rowCount;

	// Encoded text table, decoded once when the class is loaded
	private static final String[] TEXTS;

	/**
	 * Two decode calls fill one array: the second starts writing at the count returned by the
	 * first, so the strings sit in consecutive slots.
	 */
	static
	{
		String[] decoded = new String[11];
		// Pre-filling with empty strings keeps any slot that decode does not reach from being null
		// when it is read.
		java.util.Arrays.fill(decoded, "");
		int count = decode("", '\u001a', 49, decoded, 0);
		decode("", 'd', 41, decoded, count);
		TEXTS = decoded;
	}

	/****************************************************************************
	decode - Splits the data into length-prefixed chunks and unmasks each one
	****************************************************************************/
	private static int decode(String data, int firstLength, int key, String[] out, int count)
	{
		// The data is a run of chunks: the first has length firstLength, and each later chunk is
		// preceded by one char giving its own length. With firstLength 3, chars 0 to 2 form the
		// first string, char 3 gives the next length n, and chars 4 to 3+n form the second.
		int length = data.length();
		int chunkLength = firstLength;
		int pos = 0;
		while(length > 0)
		{
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for(int i = 0; i < chars.length; i++)
			{
				int mask;
				// Each char is XORed with key combined with one of seven masks, picked by the
				// char's position within its chunk; position 9 uses the same mask as position 2.
				switch(i % 7)
				{
					case 0: mask = 26; break;
					case 1: mask = 10; break;
					case 2: mask = 105; break;
					case 3: mask = 22; break;
					case 4: mask = 101; break;
					case 5: mask = 48; break;
					default: mask = 63; break;
				}
				chars[i] = (char)(chars[i] ^ (key ^ mask));
			}
			out[count++] = new String(chars).intern();
			
			pos += chunkLength;
			// The loop ends here once the read position reaches the end of the data; the while
			// condition never changes.
			if(pos >= length)
			{
				return count;
			}
			chunkLength = data.charAt(pos);
			pos++;
		}
		return count;
	}
	
	public TableNameWidget(UpholeInfo info)
	{	
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		try{
			
			settings = info;

			addComponent(mainPanel, 0);
	  		mainPanel.addComponent(titleLabel, 0);
	  		titleLabel.setForeground(Color.blue);	  	 
	  		
	  		// Empty
	  		mainPanel.addComponent(new JLabel(" ", SwingConstants.CENTER), 10);

	  		mainPanel.addComponent(nameRow, 0);
	  		nameRow.addComponent(nameField, 0);
	  		nameField.getDocument().addDocumentListener(this);

	  		mainPanel.addComponent(listRow, 0);
	  		listRow.addComponent(tableCombo, 0);
	  		// Loads the table list from the shared database before the listener is added, so
	  		// filling the combo does not trigger actionPerformed.
	  		tableCombo.setStringArray(RefractionContext.getInstance().getDatabase().getTableNames());
	  		tableCombo.addActionListener(this);

	  		mainPanel.addComponent(statusLabel, 0);
	  		statusLabel.setForeground(Color.red);
	  		
	  	  	mainPanel.addComponent(columnGrid, 0);

	  	  	// Create some blank labels in the grid
	  	  	for(int i = 0; i < 10; i++)
	  	  	{
	  	  		JLabel label = new JLabel(" ");
	  	  		columnGrid.addComponent(label, i, 1);
	  	  	}
	  	  	
	  	  	// Lists the columns of whichever table the combo shows first.
	  	  	populateColumns();
	  	  	
		}catch(Exception e){ExceptionMonitor.add(e);}
	}
	

	/****************************************************************************
	populateColumns - List the column names of the selected table
	****************************************************************************/
	protected void populateColumns()
	{try{
		String tableName = tableCombo.getSelectedString();
		// An empty selection or a table the database does not report leaves the grid and the valid
		// flag as they were.
		if(tableName.length() <= 0
		|| RefractionContext.getInstance().getDatabase().hasTable(tableName) == false)
		{
			return;
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append(TEXTS[10]);
		sb.append(tableName);
		String query = sb.toString();
		
		// The table name goes both as the first argument and as the end of the query built from
		// TEXTS[10].
		Table_Abstract table = RefractionContext.getInstance().getDatabase().runQuery(tableCombo.getSelectedString(), query, 1);
	
		JLabel label;
		
		// Fields

		ArrayList<String> names = table.column_listOfNames();

		// Clears the grid before any check, so the old column labels go even when the new table
		// has too few columns.
		columnGrid.removeAll();

		// Fewer than two columns marks the step invalid; the labels below are coloured red in that
		// case and blue otherwise.
		if(names.size() < 2)
		{
			statusLabel.setText(TEXTS[6]);
			statusLabel.setForeground(Color.red);
			valid = false;
		}else{
			valid = true;
			
		}
	  	
		int index = 0;
		for(String name : names)
		{
			label = new JLabel(name);
			columnGrid.addComponent(label, index++, 1);
			if(valid)
			{
				label.setForeground(Color.blue);
			}else{
				label.setForeground(Color.red);
			}
		}
	}catch(Exception e){ExceptionMonitor.add(e);}}
	
	
	/****************************************************************************
	validateInput
	****************************************************************************/
	protected void validateInput()
	{try{
		// Each check that fails shows its own red message and returns with valid still false; only
		// passing all five sets it true.
		valid = false;// until it tests true
		
		String name = nameField.getText();
		if(name.length() < 1){
			statusLabel.setText(TEXTS[0]);
			statusLabel.setForeground(Color.red);
			return;
		}
		
		if(!Tools_Strings.isAlphaNumeric(name, true, false)){
			statusLabel.setText(TEXTS[8]);
			statusLabel.setForeground(Color.red);
			return;
		}
		
		if(Tools_Strings.startsWithNumber(name)){
			statusLabel.setText(TEXTS[1]);
			statusLabel.setForeground(Color.red);
			return;
		}
		
		String tableName =   tableCombo.getSelectedString();
		if(tableName.length() < 1){
			statusLabel.setText(TEXTS[4]);
			statusLabel.setForeground(Color.red);
			return;
		}
		// populateColumns lists one label a column of the selected table
		if(columnGrid.getComponentCount() < 2){
			statusLabel.setText(TEXTS[6]);
			statusLabel.setForeground(Color.red);
			return;
		}
		
		statusLabel.setText(TEXTS[2]);
		statusLabel.setForeground(Color.blue);
		valid = true;
		
	}catch(Exception e){ExceptionMonitor.add(e);}}
	
	
	@Override
	public void insertUpdate(DocumentEvent arg0)
	{try{
		// Insert, remove and attribute changes each revalidate, so the status line follows every
		// edit of the name field.
		validateInput();
	}catch(Exception e){ExceptionMonitor.add(e);}}


	@Override
	public void itemStateChanged(ItemEvent arg0)
	{try{
		validateInput();
	}catch(Exception e){ExceptionMonitor.add(e);}}


	@Override
	public void removeUpdate(DocumentEvent arg0)
	{try{
		validateInput();
	}catch(Exception e){ExceptionMonitor.add(e);}}
	
	/****************************************************************************
	changedUpdate
	****************************************************************************/
	@Override
	public void changedUpdate(DocumentEvent arg0)
	{try{
		validateInput();
	}catch(Exception e){ExceptionMonitor.add(e);}}	
	
	@Override
	public void onEnter(){}


	/****************************************************************************
	onLeave
	****************************************************************************/
	@Override
	public void onLeave()
	{try{
		// The selected table goes into name and the typed text into description; enabled is true
		// only when the mode combo's first entry is selected.
		settings.name = tableCombo.getSelectedString();
		settings.description = nameField.getText();
		settings.enabled = modeCombo.getSelectedIndex() == 0;
	}catch(Exception e){ExceptionMonitor.add(e);}}


	/****************************************************************************
	actionPerformed - For anytime the user changes a setting
	****************************************************************************/
	@Override
	public void actionPerformed(ActionEvent evt)
	{try{
		// Validation runs on every action; the column grid is rebuilt only when the event comes
		// from the table combo.
		validateInput();
		
		// Table - Only repopulate column panel when we change tables
	  	if(evt.getSource() == tableCombo)
	  	{
			populateColumns();
	  	}
	}catch(Exception e){ExceptionMonitor.add(e);}}
	
	
	/****************************************************************************
	canLeave - True once the input has been validated
	****************************************************************************/
	@Override
	public boolean canLeave()
	{
		// Returns whatever the last validateInput or populateColumns call left in the flag.
		return this.valid;
	}


	@Override
	public void reset()
	{
		
	}


	@Override
	public GenericObjectListener getListener()
	{
		// Returns null, so this step hands no listener of its own to callers.
		return null;
	}

	/****************************************************************************
	handleGenericObjectListener
	****************************************************************************/
	@Override
	public void handleGenericObjectListener(Object source, Object data)
	{try{
		// Any generic notification simply reruns the input checks.
		validateInput();
	}catch(Exception e){ExceptionMonitor.add(e);}}
}
