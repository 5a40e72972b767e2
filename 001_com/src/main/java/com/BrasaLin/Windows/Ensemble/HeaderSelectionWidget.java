/*
 * A grid of two combo boxes, one for a table and one for a column, fed from an
 * EnsembleHeaderDictionary. Two maps keyed by the pick plane's Description remember which table
 * and column were chosen for that plane, so switching planes can restore them. setHeader loads the
 * table list and then the column list for whichever table ends up selected. A change to the table
 * combo reloads the column list before the change is broadcast through this widget's own
 * GenericObjectListener. The suppressEvents flag is set while code rewrites the combos, so those
 * changes are not handled as user edits.
 */
package com.BrasaLin.Windows.Ensemble;

import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JLabel;

/**
 * Generic widget that gathers selection widgets for a trace header dictionary.
 */
public class HeaderSelectionWidget extends GridLayoutWidget implements ActionListener,GenericObjectListener.Listener{

	/**
	 * Selects which entry of tableNames and columnNames is read and written.
	 */
	protected PickPlaneEnum pickPlane;
	protected EnsembleHeaderDictionary header;
	/**
	 * Starts true, so combo events are ignored until setHeader or setPickPlane first clears it.
	 */
	protected boolean suppressEvents;
	protected GenericObjectListener listener;
	
	public GenericObjectListener getListener() {
	 
		return this.listener;
	}

	public HeaderSelectionWidget(int rows,String title)
	{
		super(rows,title);
		
		String[] st;
		st = getSharedStrings();
		
		pickPlane = PickPlaneEnum.Shot;
		
		
	    header = new EnsembleHeaderDictionary();
	    suppressEvents=true;
	    listener = new GenericObjectListener();
	    
	    tableCombo = new ComboStringListWrapper(labels[0]);
	    columnCombo= new ComboStringListWrapper(labels[1]);
	    
	    tableNames = new HashMap<String,String>();
	    columnNames  = new HashMap<String,String>();
	    
		try{
	    
	    addSimple(0,new JLabel(labels[3]),tableCombo);
	    addSimple(1,new JLabel(labels[4]),columnCombo);
	    
	    // Both combos report to handleGenericObjectListener, which tells them apart by the source
	    // argument.
	    tableCombo.listener().addListener(this);
	    columnCombo.listener().addListener(this);
	    
    	// Seeds both maps with default names, keyed by each plane's Description.
    	PickPlaneEnum[] plist = PickPlaneEnum.values();
    	for(PickPlaneEnum pe : plist)
    	{
    		tableNames.put(pe.Description,labels[5]);
    		columnNames.put(pe.Description,labels[2]);
    		if(st==null)
    			continue;
    		return;
    	}
		}catch(Exception e )
		{
			ExceptionMonitor.add(e);
		}
    	 
	}
	

	
	
	/**
	 * A static value shared by every instance and also read by TraceRangeFilterWidget; the static
	 * block below sets it to null.
	 */
	private static String[] sharedStrings;
	public static void setSharedStrings(String[] st){ sharedStrings = st; }
	public static String[] getSharedStrings(){ return sharedStrings ;}
	
	private final static String labels[];
	
	// label texts are stored encoded and decoded once at class load
	static {
		setSharedStrings(null);
		String[] packed = { "", "" };
		int[] firstLengths = { 8, 6 };
		int[] keys = { 110, 8 };
		int[] masks = { 58, 79, 46, 69, 84, 43, 110 };
		String[] decoded = new String[10];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		// Each packed string holds segments. The first segment's length comes from firstLengths,
		// and the char that follows each segment gives the next segment's length. Each char is
		// XORed with keys[part] ^ masks[n % 7], and results are stored into decoded in order
		// across both parts.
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
 
	/**
	 * Passes the names to the combos only; tableNames and columnNames are not updated here.
	 */
	public void setPreferredSelection(String tableName,String columnName )
	{
	 
		try{
		tableCombo.setPreferredSelected(tableName);
		columnCombo.setPreferredSelected(columnName);
		}catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	protected  HashMap<String,String> tableNames;
	protected  HashMap<String,String> columnNames;
	protected ComboStringListWrapper tableCombo;
	protected ComboStringListWrapper columnCombo;
	
	
	/**
	 * Reading the selection also records it for the current pick plane, so a later setPickPlane
	 * back to this plane restores it. An empty selection is not recorded, and labels[6] is
	 * returned only when an exception is caught.
	 */
	public String getSelectedColumn()
	{
		try{
	   	 String s = columnCombo.getSelectedString();
		 if(s.isEmpty()==false)
		 {
			 columnNames.put(pickPlane.Description, s);
		 }
    	 return s;
		}catch(Exception e)
		{
			ExceptionMonitor.add(e);
			 
		}
		return this.labels[6];
	}
	/**
	 * Works like getSelectedColumn, but for the table combo and the tableNames map; labels[7] is
	 * the value returned after an exception.
	 */
	public String getSelectedTable()
	{
		try{
		 String s = tableCombo.getSelectedString();
		 if(s.isEmpty()==false)
		 {
			 tableNames.put(pickPlane.Description, s);
		 }
		 return s;
		}catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return this.labels[7];
	}
	
	/**
	 * A null dictionary is ignored. The stored header is replaced only when compare reports a
	 * difference. The table list is loaded first, because the column list depends on the table
	 * that is selected after that load.
	 */
	public void setHeader(EnsembleHeaderDictionary nh)
	{
		try{
		if(nh==null)
			return;
		
		boolean isSame = nh.compare(header);
		if(isSame==false)
			header = nh.createExactCopy();
 		
		suppressEvents=true;
		
		tableCombo.setStringArray(header.getListOfTableNames());
		String tname = tableCombo.getSelectedString();
		
 		columnCombo.setStringArray(header.getListOfColumnNames(tname));
		
 		suppressEvents=false;
 		
		}catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Null or empty names are replaced by default labels before being stored. The combos are not
	 * touched; the names take effect on the next setPickPlane for that plane.
	 */
	public void setPickPlaneNames(PickPlaneEnum pe,String tableName,String columnName)
	{
	try{
		if(tableName==null)
			tableName = labels[9];
		if(tableName.isEmpty())
			tableName = labels[9];
		if(columnName==null)
			columnName = labels[8];
		if(columnName.isEmpty())
			columnName= labels[8];
		tableNames.put(pe.Description, tableName);
		columnNames.put(pe.Description,columnName);
	}catch(Exception e)
	{
		ExceptionMonitor.add(e);
	}
	}
	
	/**
	 * Empties both combos and sets the names remembered for the new plane as the preferred
	 * selections. Nothing here refills the lists; setHeader does that.
	 */
	public void setPickPlane(PickPlaneEnum pe)
	{
	 try{
		pickPlane = pe;
		
		suppressEvents=true;
		
	    columnCombo.setStringArray(new ArrayList<String>());
	    tableCombo.setStringArray(new ArrayList<String>());
	    
	    
	    String columnName = columnNames.get(pickPlane.Description);
	    columnCombo.setPreferredSelected(columnName);
	    
	    String tableName = tableNames.get(pickPlane.Description);
	    tableCombo.setPreferredSelected(tableName);
		
	    suppressEvents=false;
	 }catch(Exception e)
	 {
		ExceptionMonitor.add(e);
	 }

	}
	
	@Override
	public void actionPerformed(ActionEvent arg0) {
 
		
	}

	/**
	 * A table change reloads the column list for the new table and reapplies the column remembered
	 * for the current plane. suppressEvents is set around this so the column combo's own event is
	 * ignored. A change to either combo is then broadcast.
	 */
	@Override
	public void handleGenericObjectListener(Object source, Object data) {
	try{
		if(suppressEvents==true)
		{
			return;
		}
		
		if(source==tableCombo)
		{
		   	suppressEvents=true;

	    	String tname = tableCombo.getSelectedString();
	    	
	 		columnCombo.setStringArray(header.getListOfColumnNames(tname));
	    	 
			String columnName = columnNames.get(pickPlane.Description);
		    columnCombo.setPreferredSelected(columnName);
	    	suppressEvents=false;
		}
		
		listener.broadcast(this, null);
	 }catch(Exception e)
	 {
		ExceptionMonitor.add(e);
	 }

		
	}
	
 

}
