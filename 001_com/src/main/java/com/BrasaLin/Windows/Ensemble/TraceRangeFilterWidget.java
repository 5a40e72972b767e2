/*
 * Adds a value-range filter on a trace header column to the source and column selection of
 * ColumnSelectorWidget. A low field, a high field, an integer-or-double choice and an enable box
 * are saved in the inherited ParameterTree under keys supplied by the caller. The constructor
 * loads the controls from those keys, and actionPerformed writes every control back before
 * broadcasting. applyFilter works only from the stored parameters, not from the text fields. It
 * disables traces whose header value in the chosen column falls outside the range, and it never
 * turns a disabled trace back on.
 */
package com.BrasaLin.Windows.Ensemble;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.BrasaLin.Windows.Shared.ColumnSelectorWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class TraceRangeFilterWidget extends ColumnSelectorWidget implements ActionListener{

	protected JRadioButton intRangeButton;
	protected JRadioButton doubleRangeButton;	
	protected ButtonGroup buttonGroup;
	protected JTextField lowField;
	protected JTextField highField;
	protected JCheckBox  enableCheck;
	
	/**
	 * Names of entries in the parameter tree. The integer and double modes share lowKey and
	 * highKey, so one mode's stored range is read again in the other's type.
	 */
	protected String intModeKey;
	protected String lowKey;
	protected String highKey;
	protected String enabledKey;
	
	private static final String[] labels;
	
	// label texts are stored encoded and decoded once at class load
	static {
		String[] packed = { "", "" };
		int[] firstLengths = { 14, 8 };
		int[] keys = { 103, 94 };
		int[] masks = { 114, 28, 115, 64, 5, 42, 79 };
		String[] decoded = new String[7];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		for (int part = 0; part < packed.length; part++) {
			String source = packed[part];
			int length = firstLengths[part];
			int pos = 0;
			while (source.length() > 0) {
				char[] chars = source.substring(pos, pos + length).toCharArray();
				for (int n = 0; n < chars.length; n++)
					chars[n] = (char) (chars[n] ^ (keys[part] ^ masks[n % 7]));
				decoded[count++] = new String(chars).intern();
				pos += length;
				if (pos >= source.length())
					break;
				length = source.charAt(pos);
				pos++;
			}
		}
		labels = decoded;
	}
	
	public TraceRangeFilterWidget(String sLabel, int mode, 
			ParameterTree selections,
			 GenericObjectListener.Listener listener, 
			 String sourceKey , 
			 String columnKey ,
			 String sourceDefaultSelection ,
			 String columnDefaultSelection,
			 String sIntRangeKey,
			 String sLowKey,
			 String sHighKey,
			 String sEnableKey) {
		super(sLabel, mode, selections, listener, sourceKey, columnKey,
				sourceDefaultSelection, columnDefaultSelection);
		 
		String[] st;
		st = HeaderSelectionWidget.getSharedStrings();
		
		 
	 
		intRangeButton = new JRadioButton(labels[5]);
		doubleRangeButton= new JRadioButton(labels[0]);	
		buttonGroup = new ButtonGroup();
		
		lowField = new JTextField("");;
		highField = new JTextField("");;
	 	enableCheck = new JCheckBox(labels[6]);;
		
	 	try{
	

			intModeKey=sIntRangeKey;
			lowKey=sLowKey;
			highKey=sHighKey;
			enabledKey=sEnableKey;
			
			buttonGroup.add(intRangeButton);
			buttonGroup.add(doubleRangeButton);
			// rowIndex carries on from the rows already added by the superclass, so these four
			// rows sit below its source and column selectors.
			addSimple(rowIndex++,new JLabel(labels[3]),lowField );
			addSimple(rowIndex++,new JLabel(labels[1]),highField );
			addSimple(rowIndex++,intRangeButton,doubleRangeButton);
			addSimple(rowIndex++, enableCheck,new JLabel(" "));
			
			boolean defBool;
			
			defBool=false;
			// The defaults, disabled and integer mode, match the defaults that applyFilter uses
			// when the keys are missing.
			boolean rc = parameters.bool_get(enabledKey, defBool);
			enableCheck.setSelected(rc);
			
			defBool=true;
			 rc = parameters.bool_get(intModeKey, defBool);
			// In integer mode, stored values 5 and 20 are shown as "5" and "20"; in double mode
			// they are shown as "5.0" and "20.0".
			if(rc)
			{
				intRangeButton.setSelected(true);
				int defInt=0;
				int low = parameters.int_get(lowKey, defInt);
				int high = parameters.int_get(highKey, defInt);
				lowField.setText(Integer.toString(low));
				highField.setText(Integer.toString(high));
			}
			 
			if(!rc || st!=null)
			{
	    		doubleRangeButton.setSelected(true);
				double defDouble=0.0;
				double low = parameters.double_get(lowKey, defDouble);
				double high = parameters.double_get(highKey, defDouble);
				lowField.setText(Double.toString(low));
				highField.setText(Double.toString(high));
			}
			
			// A text field fires an action only on Enter, so typed bounds are saved when Enter is
			// pressed or when any button or the check box is clicked, since every handler reads
			// both fields.
			lowField.addActionListener(this);
			highField.addActionListener(this);
		 	enableCheck.addActionListener(this);
			intRangeButton.addActionListener(this);
			doubleRangeButton.addActionListener(this);

	 	}catch(Exception e  )
	 	{
	 		ExceptionMonitor.add(e);
	 	}

	}

	/**
	 * Returns without changes for a null ensemble, when the filter is disabled, or when the
	 * dictionary lacks the chosen table and column. Otherwise it resolves the header index once
	 * and tests each trace's value at that index.
	 */
	public void applyFilter(Ensemble ens)
	{
		String[] st;
		st = HeaderSelectionWidget.getSharedStrings();
		
		try{
		if(ens==null)
			return;

	 	boolean doCheck = parameters.bool_get(enabledKey, false);
	 	if(doCheck==false)
	 		return;
		
	 	String sourceDefault =labels[2];
	 	String columnDefault =labels[4];
	 	
	 	// The table and column are read under the superclass keys, with default labels used when
	 	// the keys are missing.
	 	String name = parameters.string_get(super.sourceKey, sourceDefault);
	 	String columnName = parameters.string_get(super.columnKey, columnDefault);
	 	
	 	boolean rc = ens.dictionary().containsEntry(name, columnName);
	 	if(rc==false)
	 		return;
	 	 
	 	int index = ens.dictionary().getEntryIndex(name, columnName);
	 	
	 	
		boolean intModeDefault=true;
	 	rc = parameters.bool_get(intModeKey, intModeDefault);
	 	if(rc==true)
	 	{
	 		int minInt=0;
	 		int maxInt=0;
			minInt = parameters.int_get(lowKey, minInt);
			maxInt = parameters.int_get(highKey, maxInt);
			
	 		int i=0;
	 		while(i < ens.traceCount())
	 		{
	 			 EnsembleTrace tr = ens.trace(i);
	 			 int val = tr.header().getInt(index);
				if(st!=null)
					return;
	 			 
	 			 // Both bounds are inclusive. With low 10 and high 20, values 10 and 20 keep a
	 			 // trace enabled and 21 disables it. Because the result is combined with AND, a
	 			 // trace that was already disabled stays disabled.
	 			 rc =val>=minInt && val <= maxInt;
	 			 tr.traceEnabled = tr.traceEnabled  && rc;	 			 
	 			 
	 			 i++;

	 		}
	 		if(st==null)
	 			return;
	 	}
	 	
		// Applies the double comparison. With both bounds left at their default of 0, only a
		// header value of exactly 0.0 passes.
		double minDouble=0;
		double maxDouble=0;
		minDouble = parameters.double_get(lowKey, minDouble);
		maxDouble = parameters.double_get(highKey, maxDouble);

 		int i=0;
 		while(i < ens.traceCount())
 		{
 			 EnsembleTrace tr = ens.trace(i);
 			 double val = tr.header().getDouble(index);
			if(st!=null)
				return;
 			 
 			 rc =val>=minDouble && val <= maxDouble;
 			 tr.traceEnabled = tr.traceEnabled  && rc;	 			 
 			 
 			 i++;
 		}

		
		}catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		
	}
	

	/**
	 * Any control event stores the full state: mode, enabled flag and both bounds. Integer mode
	 * passes 0 as the default and ±1,000,000,000 as limits to Tools_Widget.extractInteger; double
	 * mode passes 0.0 and ±1e30 to extractDouble.
	 */
	@Override
	public void actionPerformed(ActionEvent arg0) {
		String[] st;
		st = HeaderSelectionWidget.getSharedStrings();
		
		try{
 
			boolean isIntMode = intRangeButton.isSelected();
			parameters.bool_put(intModeKey, isIntMode);
		 
			boolean rc = enableCheck.isSelected();
			parameters.bool_put(enabledKey,rc);
		 
			
			if(isIntMode)
			{	
				int defInt = 0;
				int min=-1000000000;
				int max= 1000000000;
				int low=Tools_Widget.extractInteger(lowField, defInt, min, max);
				int high=Tools_Widget.extractInteger(highField, defInt, min, max);
				
				parameters.int_put(lowKey, low);
				parameters.int_put(highKey, high);
			}			
			if(!isIntMode || st!=null)
			{
				double defDouble=0.0;
				double min = -1e30;
				double max= 1e30;
				
				double low=Tools_Widget.extractDouble(lowField, defDouble, min, max);
				double high=Tools_Widget.extractDouble(highField, defDouble, min, max);
				
				parameters.double_put(lowKey, low);
				parameters.double_put(highKey, high);
			}

			
			// The broadcast comes after all values are stored, so listeners that read the
			// parameter tree see the new range.
			listeners.broadcast(this, null);
		}catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		
	}

 
}
