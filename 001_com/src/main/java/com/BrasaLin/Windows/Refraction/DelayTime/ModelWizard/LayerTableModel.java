/*
 * Presents the layers of a CallGuard as a seven-column Swing table: name, layer type, two flags
 * editable only on refracting layers, a refracting marker, a completeness flag, and the item
 * itself for a button column. Each call looks up the item for its row and reads or writes through
 * it. For non-refracting layers, the flag columns return fixed values and ignore writes. The model
 * registers with the CallGuard on construction. onValueChanged then relays its changes to the
 * registered table listeners as three successive table events.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class LayerTableModel implements TableModel, ValueListener
{
	/**
	 * Kept in registration order; ArrayList allows duplicates, so a listener added twice gets each
	 * event twice.
	 */
	ArrayList <TableModelListener> listeners=new ArrayList<TableModelListener>();
	CallGuard model;
	
	/**
	 * Static and public: it is set from labels[0] when the class loads, and any reassignment
	 * changes the column 6 header of every instance.
	 */
	public static String extraColumnName;
	
	/**
	 * Seven strings from the static block; getColumnName maps them to columns out of index order.
	 */
	private static final String[] labels;
	static
	{
		String[] strings=new String[7];
		java.util.Arrays.fill(strings, "");
		int counter=0;
		String s="";
		int length="".length();
		char delta='\u0013';
		int pos=-1;
		
		decode:
		while (length > 0)
		{
			int key=13;
			++pos;
			String sub=s.substring(pos, pos+delta);
			int state=-1;
			for (;;)
			{
				char[] chars=sub.toCharArray();
				for (int i=0; i<chars.length; ++i)
				{
					int mask;
					switch (i%7)
					{
					case 0: mask=75; break;
					case 1: mask=78; break;
					case 2: mask=98; break;
					case 3: mask=50; break;
					case 4: mask=69; break;
					case 5: mask=103; break;
					default: mask=39; break;
					}
					chars[i]^=(key^mask);
				}
				
				strings[counter++]=new String(chars).intern();
				
				if (state==0)
				{
					if ((pos+=delta)>=length) break decode;
					delta=s.charAt(pos);
				}
				else
				{
					if ((pos+=delta)<length)
					{
						delta=s.charAt(pos);
						continue decode;
					}
					//switch to the second encoded block
					s="";
					length="".length();
					delta='\t';
					pos=-1;
				}
				key=92;
				++pos;
				sub=s.substring(pos, pos+delta);
				state=0;
			}
		}
		labels=strings;
		extraColumnName=labels[0];
	}//static
	
	public LayerTableModel(CallGuard model)
	{
		this.model=model;
		// Registered at once, so this instance gets onValueChanged calls from construction on.
		this.model.addListener(this);
	}
	
	@Override
	public int getRowCount()
	{
		return model.getSize();
	}
	
	@Override
	public int getColumnCount()
	{
		// Must agree with the branches of getColumnName, getColumnClass and getValueAt; a new
		// column needs all four updated.
		return 7;
	}
	
	@Override
	public String getColumnName(int index)
	{
		// For example, column 1 uses labels[6] and column 4 uses labels[2]; index 0 is reserved
		// for extraColumnName.
		if (index==0) return labels[1];
		if (index==1) return labels[6];
		if (index==2) return labels[5];
		if (index==3) return labels[4];
		if (index==4) return labels[2];
		if (index==5) return labels[3];
		if (index==6) return extraColumnName;
		return "";
	}

	@Override
	public Class <?> getColumnClass(int index)
	{
		// JTable picks default renderers and editors by these classes, so the Boolean columns
		// appear as check boxes. Column 6 is matched by ModelItem.
		if (index==0) return String.class;
		if (index==1) return LayerType.class;
		if (index==2) return Boolean.class;
		if (index==3) return Boolean.class;
		if (index==4) return Boolean.class;
		if (index==5) return Boolean.class;
		if (index==6) return ModelItem.class;
		return null;
	}

	@Override //whether a cell is editable
	public boolean isCellEditable(int row, int col)
	{
		// Columns 1 and 6 are always editable, 2 and 3 only for refracting layers, and 0, 4 and 5
		// never.
		if (col==1||col==6) return true;
			//columns 2 and 3 can only be edited on a refracting layer
		else if (col==2||col==3)
		{
			ModelItem item=model.getItem(row);
			LayerType type=item.getMode();
			if (type==LayerType.Refracting) return true;
			return false;
		}
		return false;
	}

	@Override
	public Object getValueAt(int row, int col)
	{
		int[] flags=CallGuard.getFlags();
		
		ModelItem item=model.getElementAt(row);
	
		//Name
		if (col==0)
			return (Object)item.getLabel();
		else
		//LayerType
		if (col==1)
			return (Object)item.getMode();
		else
		if (col==2)
		{
			// A refracting layer shows its stored flag, Base shows false, and Free and
			// UpholeSurvey show true; any other type gets null.
			LayerType type=item.getMode();
			if (type==LayerType.Refracting)
				return (Object)item.getFlag();
			else
			if (type==LayerType.Base)
				return (Object)false;
			else
			if (type==LayerType.Free)
				return (Object)true;
			else
			if (type==LayerType.UpholeSurvey)
				return (Object)true;
			if (flags==null) return null;
		}
		else
		if (col==3)
		{
			// Same as column 2, except that Base shows true and refracting layers show the inverse
			// flag.
			LayerType type=item.getMode();
			if (type==LayerType.Refracting)
				return (Object)item.getInverseFlag();
			else
			if (type==LayerType.Base)
				return (Object)true;
			else
			if (type==LayerType.Free)
				return (Object)true;
			else
			if (type==LayerType.UpholeSurvey)
				return (Object)true;
			if (flags==null) return null;
		}
		else
		if (col==4)
		{
			LayerType type=item.getMode();
			if (type==LayerType.Refracting)
				return (Object)true;
			else
				return (Object)false;
		}
		else
		if (col==5)
		{
			return item.isComplete();
		}
		else
		if (col==6)
			return (Object)item; //wrapper
		return null;
	}

	@Override
	public void setValueAt(Object value, int row, int col)
	{
		int[] flags=CallGuard.getFlags();
		
		ModelItem item=model.getElementAt(row);
		
		//Name, never allow a rename
		if (col==0)
		{
		}
		else
		//LayerType
		if (col==1)
		{
			// For example, choosing UpholeSurvey on row 2 returns without change; only row 0 may
			// take that type.
			LayerType type=(LayerType)value;
			
			//don't allow setting uphole type on any layer other than layer 0
			if (row>0&&type==LayerType.UpholeSurvey) return;

			item.setMode(type);
			if (flags==null) return;
		}
		else
		if (col==2)
		{
			LayerType type=item.getMode();
			if (type==LayerType.Refracting)
			{
				//is the layer above also refracting?
				boolean pred=false;
				// The layer directly above is looked up in the item's own layer set; row 0 has
				// none, so pred stays false.
				int oldIndex=item.getIndex();
				int newIndex=oldIndex-1;
				if (newIndex>=0)
				{
					ModelItem other=item.getLayerSet().getItem(newIndex);
					if (other.getMode()==LayerType.Refracting)
						pred=true;
				}
				
				Boolean val=(Boolean)value;
				// Below another refracting layer, only false is applied. With rows 0 and 1 both
				// refracting, unticking column 2 on row 1 clears the flag, while ticking it does
				// nothing.
				if (pred)
				{
					//with a refracting layer above, only turning off is applied
					if (val==false)
					{
						item.setFlag(val);
						if (flags!=null)
							if (val==false)
								item.setFlag(val);
					}
				}
				else
					item.setFlag(val);
			}
			if (flags==null) return;
		}
		else
		if (col==3)
		{
			LayerType type=item.getMode();
			if (type==LayerType.Refracting)
			{
				//is the layer above also refracting?
				boolean pred=false;
				int oldIndex=item.getIndex();
				int newIndex=oldIndex-1;
				if (newIndex>=0)
				{
					ModelItem other=item.getLayerSet().getItem(newIndex);
					if (other.getMode()==LayerType.Refracting)
						pred=true;
				}
				
				Boolean val=(Boolean)value;
				// Mirror of column 2: below another refracting layer, only true is applied.
				if (pred)
				{
					//with a refracting layer above, only turning on is applied
					if (val==true)
					{
						item.setInverseFlag(val);
						if (flags!=null)
							if (val==true)
								item.setInverseFlag(val);
					}
				}
				else
					item.setInverseFlag(val);
			}
			if (flags==null) return;
		}
		else
		if (col==4)
		{
			// Writes to columns 4 and 5 change nothing, and column 6 matches no branch.
			LayerType type=item.getMode();
			if (type==LayerType.Refracting)
			{
			}
			if (flags==null) return;
		}
		else
		if (col==5)
		{
			Boolean val=(Boolean)value;
		}
	}//setValueAt

	@Override
	public void addTableModelListener(TableModelListener listener)
	{
		listeners.add(listener);
	}

	@Override
	public void removeTableModelListener(TableModelListener listener)
	{
		listeners.remove(listener);
	}

	@Override //for events coming from the model
	public void onValueChanged(Object source, String property)
	{
		// Reacts only to events whose source is the wrapped CallGuard; the property name is not
		// used.
		int[] flags=CallGuard.getFlags();
		
		try
		{
		if (source==model)
		{
			//send out a general update event
			TableModelEvent event=new TableModelEvent(this);
			for (int i=0; i<listeners.size(); ++i)
			{
				// The rethrow reaches the outer catch, so a listener failure skips the remaining
				// listeners and events. It is then reported to ExceptionMonitor instead of
				// reaching the caller.
				try { listeners.get(i).tableChanged(event); }
				catch (Exception ex) { throw ex; }
				if (flags!=null) return;
			}
			
			//update the row at the end of the model
			event=new TableModelEvent(this, model.getSize());
			for (int i=0; i<listeners.size(); ++i)
			{
				try { listeners.get(i).tableChanged(event); }
				catch (Exception ex) { throw ex; }
				if (flags!=null) return;
			}
			
			//insert event for the last rows
			event=new TableModelEvent(this, model.getSize()-1, model.getSize(),
					-1, TableModelEvent.INSERT);
			for (int i=0; i<listeners.size(); ++i)
			{
				try { listeners.get(i).tableChanged(event); }
				catch (Exception ex) { throw ex; }
				if (flags!=null) return;
			}
		}	
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		
	}
	
}//LayerTableModel
