/*
 * A wizard step that shows a label and a combo box of table names taken from an EchoTableSource,
 * laid out in a grid inside a vertical linear layout. The table names are loaded when the widget
 * is built. When the list is rebuilt, the previous selection is kept if its text is still present;
 * otherwise the first item is selected. Each selection change copies the chosen name into the
 * shared EchoSession's notes field. canLeave lets the wizard move on only once notes holds a
 * non-empty string. Exceptions are passed to ExceptionMonitor and are not rethrown.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public class ComboSelectWidget extends LinearLayoutWidget implements WizardStep, ActionListener,GenericObjectListener.Listener,ItemListener{


	
	/**
	 * Shared with other wizard steps; itemStateChanged writes its notes field and canLeave reads
	 * it.
	 */
	EchoSession               selectionModel;
	JComboBox                 comboBox = new JComboBox();
	JLabel label = new JLabel(labelText);
	EchoTableSource itemSource;
	
	private static final String labelText;
	
	// the label text is stored encoded and decoded once at class load
	static {
		char[] chars = "".toCharArray();
		int[] masks = { 41, 34, 55, 93, 45, 3, 36 };
		int key = 85;
		for (int n = 0; n < chars.length; n++)
			chars[n] = (char) (chars[n] ^ (key ^ masks[n % 7]));
		labelText = new String(chars).intern();
	}
	
	
	public ComboSelectWidget(EchoSession sel,EchoTableSource sumGenerator)
	{
		super(Direction.Vertical,3,null);
		
		try{
		
		itemSource =  sumGenerator;
		selectionModel = sel;
		
		GridLayoutWidget grid = this.createGridLayoutWidget(0, "", 10);
		
		// One Dimension is used as both the minimum and maximum size, so the label and the combo
		// are each held at 200 by 40 pixels.
		Dimension d = new Dimension();
		d.height=40;
		d.width =200;
		
		label.setMaximumSize(d);
		comboBox.setMaximumSize(d);
		label.setMinimumSize(d);
		comboBox.setMinimumSize(d);
		
		grid.addComponent(label, 0,0);
		grid.addComponent(comboBox, 0,1);
		
		// The listener is registered before populateComboBox runs, so selections made while the
		// list is filled reach itemStateChanged and set notes to the first item.
		comboBox.addItemListener(this);
		
		
		this.populateComboBox(comboBox);
		
		}catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		
	}

	/**
	 * Rebuilds the list from itemSource and tries to keep the current choice by matching its text.
	 * For example, if "B" was selected and the new names are "A", "B", "C", index 1 is selected
	 * again; if "B" is gone, index 0 is selected.
	 */
	void populateComboBox(JComboBox comboBox)
	{
 
		String[] st = EchoSession.getStringTable();
		try{

		
			int rowCount = itemSource.getCount();
			// An empty source returns before clearing, so any items already in the combo stay as
			// they are.
			if(rowCount==0)
			{
				return;
			}
	
			
			// The selection is read before removeAllItems, because clearing the model drops it.
			Object current = comboBox.getSelectedItem();
			
			comboBox.removeAllItems();
	     
	     int idx=0;
	     
	     while(idx<rowCount)
	     {
	    	 	String rowName = itemSource.getTableName(idx);
		     	comboBox.addItem(rowName);
		     	idx++;
	     }
	     
	     // Only a String selection can be matched again; a null value, as on the first fill, skips
	     // straight to the fallback below.
	     if(  current instanceof String)
	     {
	    	 String strValue = (String) current;
	    	 
	    	 int bestIndex =-1;
	    	 
	    	 int index=0;
	    	 int count = comboBox.getItemCount();
	    	 while(index<count)
	    	 {
	    		 	Object o = comboBox.getItemAt(index);
	    		 	String sVal = o.toString();
	    		 	boolean rc=sVal.equals(strValue);
	    		 	if(rc)
	    		 		bestIndex=index;
	    		 	
	    		 	index++;
					if(st!=null)
						break;
	    	 }
	    	 if(bestIndex>=0)
	    		 comboBox.setSelectedIndex(bestIndex);
	     }
	     
	     // If a previous choice was restored, it is kept and the first-item fallback is skipped.
	     if(comboBox.getSelectedIndex()>=0)
	     return;
	     
	     int items = comboBox.getItemCount();
		 if(items>0)
			 comboBox.setSelectedIndex(0);
		}catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	      
	}
	@Override
	public void onLeave() {
		
		
	}

	@Override
	public void onEnter() {

	}

	/**
	 * If notes is null, length() throws; the exception is logged and the step reports that it
	 * cannot be left.
	 */
	@Override
	public boolean canLeave() {
		try{
		return selectionModel.notes.length()>0;
		}catch(Exception e  )
		{
			ExceptionMonitor.add(e);
		}
    	return false;
	}

	@Override
	public void reset() {
 
		
	}

	@Override
	public GenericObjectListener getListener() {
		 return null;
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
		
 
	}

	@Override
	public void handleGenericObjectListener(Object source, Object data) {
		 
	}

	/**
	 * Reads the combo's current selection rather than the event's item, so both deselect and
	 * select events write the same value. A null selection, as when the list is cleared, leaves
	 * notes unchanged.
	 */
	@Override
	public void itemStateChanged(ItemEvent arg0) {
		
		try{
		 
		 Object value = comboBox.getSelectedItem();
		
	    	if(value instanceof String)
	    	{
	    		String strValue = value.toString();
	    		selectionModel.notes =strValue;
	    	}
	    	
		}catch(Exception e    )
		{
			ExceptionMonitor.add(e);
		}
		
	}

}
