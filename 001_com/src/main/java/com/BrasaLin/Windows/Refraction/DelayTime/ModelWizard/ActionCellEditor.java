/*
 * Shows a button in a table cell and turns a click into an action on the cell's value.
 * getTableCellEditorComponent records the value, its text and an editing flag. A click calls
 * fireEditingStopped, after which JTable reads getCellEditorValue. If the flag is still set, that
 * method works by the value's type: a ModelItem gets ArrayUtils.apply plus a change event, and a
 * ModelWrapper refreshes its item's layer set.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;

public class ActionCellEditor extends DefaultCellEditor
{
	/**
	 * Reused for every edited cell; only its text and colors change per edit.
	 */
	protected JButton button;
	private String text;
	/**
	 * True from getTableCellEditorComponent until the value is read or stopCellEditing runs; the
	 * action in getCellEditorValue only runs while it is true.
	 */
	private boolean editing;
	private Object value;
	
	/**
	 * Two strings filled by the static block; index 0 is passed to fireChange and index 1 is
	 * appended to the dialog text.
	 */
	private static final String[] messages;
	static
	{
		String[] strings=new String[2];
		java.util.Arrays.fill(strings, "");
		int counter=0;
		String s="";
		int length="".length();
		char delta='\t';
		int pos=-1;
		
		while (length > 0)
		{
			++pos;
			char[] chars=s.substring(pos, pos+delta).toCharArray();
			int key=18;
			for (int i=0; i<chars.length; ++i)
			{
				int mask;
				switch (i%7)
				{
				case 0: mask=17; break;
				case 1: mask=69; break;
				case 2: mask=104; break;
				case 3: mask=112; break;
				case 4: mask=12; break;
				case 5: mask=59; break;
				default: mask=108; break;
				}
				chars[i]^=(key^mask);
			}
			
			strings[counter++]=new String(chars).intern();
			
			if ((pos+=delta)>=length) break;
			delta=s.charAt(pos);
		}
		messages=strings;
	}//static
	
	public ActionCellEditor(JCheckBox box)
	{
		super(box);
		button=new JButton();
		button.setOpaque(true);
		button.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// This bypasses stopCellEditing, so editing stays true when JTable then calls
				// getCellEditorValue, and the action runs.
				fireEditingStopped();
			}
		});
	}//ctor
	
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
    	int[] flags=CallGuard.getFlags();
    	
        if (isSelected)
        {
            button.setForeground(table.getSelectionForeground());
            button.setBackground(table.getSelectionBackground());
        	if (flags!=null)
        	{
                button.setForeground(table.getForeground());
                button.setBackground(table.getBackground());
        	}
        }
        else
        {
            button.setForeground(table.getForeground());
            button.setBackground(table.getBackground());
        }
        
        // A null value shows as a blank button; text is kept for the dialog and for the returned
        // value.
        text=(value==null) ? "" : value.toString();
        button.setText(text);
        editing=true;
        // Kept so getCellEditorValue can choose its action from the value's type.
        this.value=value;
        
		return button;
    }//getTableCellEditorComponent

    @Override
    public Object getCellEditorValue()
    {
    	int[] flags=CallGuard.getFlags();
    	
    	// The labeled block lets a type branch skip the remaining checks and the dialog, but only
    	// when getFlags returned null.
    	done:
    	if (editing)
    	{
    		//an item wrapper?
    		if (this.value instanceof ModelItem)
    		{
    			ModelItem item=(ModelItem)this.value;
    			ArrayUtils utils=new ArrayUtils(item);
    			utils.apply();
    			item.fireChange(messages[0]);
    			if (flags==null) break done;
    		}
    		//a model wrapper?
        	if (this.value instanceof ModelWrapper)
        	{
    			ModelWrapper wrapper=(ModelWrapper)this.value;
    			ModelItem item=wrapper.getModel();
    			CallGuard owner=item.getLayerSet();
    			owner.refresh();
        		if (flags==null) break done;
        	}
        	
    		JOptionPane.showMessageDialog(button, text+messages[1]);
    	}
        // Cleared so a second read without a new edit does not repeat the action.
        editing=false;
        // Returns the text rather than the object; LayerTableModel.setValueAt ignores column 6, so
        // nothing is written back there.
        return new String(text);
    }//getCellEditorValue

    @Override
    public boolean stopCellEditing()
    {
        // Cleared before the superclass stop, so the value read on this path skips the action.
        editing=false;
        return super.stopCellEditing();
    }
    
    @Override
    protected void fireEditingStopped()
    {
        super.fireEditingStopped();
    }
    
}//ActionCellEditor
