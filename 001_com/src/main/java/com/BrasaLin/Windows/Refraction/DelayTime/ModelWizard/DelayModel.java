/*
 * Holds one parameter's values for every shot and every receiver, backed either by private arrays
 * or by a column of the shot and receiver tables. Each getter and setter goes to the table when a
 * column index was found and to the array otherwise. Setters also update the array and mark the
 * model modified. computeValueRange scans all values through the getters, and a ModelDescriber
 * built at the end of each constructor labels the current selection.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.RefractionContext;

public class DelayModel
{
	ModelItem parent;
	ParameterKind data;
	/**
	 * Sized to the table row counts; null if either table was missing, and all zeros unless the
	 * indexed constructor copied a column in.
	 */
	double[] shotValues;
	double[] receiverValues;
	Boolean flagged = false;
	LayerSettings refractionState = new LayerSettings();
	int index = -1;
	Table_Abstract receiverTable;
	Table_Abstract shotTable;
	String columnName;
	/**
	 * Index of the parameter's column in the shot table, or -1 when absent, which makes shot reads
	 * and writes use the array.
	 */
	int shotColumn = -1;
	int shotAuxColumn = -1;
	int receiverColumn = -1;
	int receiverAuxColumn = -1;
	Boolean dirty = false;
	CallGuard settings;
	ModelDescriber descriptor;

	/**
	 * Sizes the arrays from the RefractionContext tables but keeps no table or column, so all
	 * reads and writes use the zero-filled arrays. An exception is passed to ExceptionMonitor and
	 * leaves the later fields, the descriptor included, unset.
	 */
	public DelayModel(ParameterKind data, CallGuard settings, ModelItem parent)
	{
		try
		{
			this.data = data;
			this.parent = parent;
			this.settings = settings;
			RefractionContext rfc = RefractionContext.getInstance();
			Table_Abstract rt = rfc.receiverTable();
			Table_Abstract st = rfc.shotTable();
			if(st != null && rt != null)
			{
				int sn = st.row_count();
				shotValues = new double[sn];
				int rn = rt.row_count();
				receiverValues = new double[rn];
			}
			descriptor = new ModelDescriber(this, this.settings);
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}
	
	/**
	 * Binds the model to the column that settings names for this index and parameter; both tables
	 * from settings must be non-null.
	 */
	public DelayModel(ParameterKind data, CallGuard settings, ModelItem parent, int index)
	{
		try
		{
			this.index = index;
			this.data = data;
			this.parent = parent;
			this.settings = settings;
			receiverTable = settings.getReceiverTable();
			shotTable = settings.getShotTable();
			columnName = settings.columnNameFor(this.index, this.data);
			if(shotTable.column_exists(columnName))
			{
				shotColumn = shotTable.column_indexOfColumn(columnName);
			}
			if(receiverTable.column_exists(columnName))
			{
				receiverColumn = receiverTable.column_indexOfColumn(columnName);
			}
			if(shotTable.column_exists(columnNames[2]))
			{
				shotAuxColumn = shotTable.column_indexOfColumn(columnNames[3]);
			}
			if(receiverTable.column_exists(columnNames[1]))
			{
				receiverAuxColumn = receiverTable.column_indexOfColumn(columnNames[0]);
			}
			if(shotTable != null && receiverTable != null)
			{
				int sn = shotTable.row_count();
				shotValues = new double[sn];
				int rn = receiverTable.row_count();
				receiverValues = new double[rn];
				String column = settings.columnNameFor(this.index, this.data);
				// The arrays get a copy only if the column is in both tables; if it is in just
				// one, that side still reads the table live while the other side's array stays
				// zero.
				if(shotTable.column_exists(column) && receiverTable.column_exists(column))
				{
					int scol = shotTable.column_indexOfColumn(column);
					int rcol = receiverTable.column_indexOfColumn(column);
					for(int i = 0; i < sn; i++)
					{
						shotValues[i] = shotTable.getDouble(i, scol);
					}
					for(int i = 0; i < rn; i++)
					{
						receiverValues[i] = receiverTable.getDouble(i, rcol);
					}
				}
			}
			descriptor = new ModelDescriber(this, this.settings);
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}

	public ModelDescriber getDescriptor()
	{
		return descriptor;
	}
	
	public String getColumnName()
	{
		return columnName;
	}
	
	/**
	 * The counts come from settings, not the array lengths, so for array-backed values they must
	 * not exceed the table row counts or indexing throws.
	 */
	public Range_Double computeValueRange() throws Exception
	{
		Range_Double range = new Range_Double();
		int sn = settings.getShotCount();
		int rn = settings.getReceiverCount();
		for(int i = 0; i < sn; i++)
		{
			double v = getShotValue(i);
			range.expandRange(v);
		}
		for(int i = 0; i < rn; i++)
		{
			double v = getReceiverValue(i);
			range.expandRange(v);
		}
		return range;
	}
	
	public int getShotAux(int shotIndex) throws Exception
	{
		int v = 0;
		if(shotColumn < 0) return shotIndex;
		v = shotTable.getInt(shotIndex, shotAuxColumn);
		return v;
	}

	/**
	 * A found column is read live and the array copy is ignored; otherwise the array entry is
	 * returned, which throws if the array was never allocated.
	 */
	public double getShotValue(int shotIndex) throws Exception
	{
		double v = 0;
		if(shotColumn < 0) return shotValues[shotIndex];
		v = shotTable.getDouble(shotIndex, shotColumn);
		return v;
	}
	
	public int getReceiverAux(int shotIndex) throws Exception
	{
		int v = 0;
		if(shotColumn < 0) return shotIndex;
		v = receiverTable.getInt(shotIndex, receiverAuxColumn);
		return v;
	}

	public double getReceiverValue(int recvIndex) throws Exception
	{
		double v = 0;
		if(receiverColumn < 0) return receiverValues[recvIndex];
		v = receiverTable.getDouble(recvIndex, receiverColumn);
		return v;
	}

	/**
	 * Example: with no column and a 10-entry array, setShotValue(3, 12.5) changes only
	 * shotValues[3]; the model is marked modified even when neither store exists.
	 */
	public void setShotValue(int shotIndex, double value) throws Exception
	{
		if(shotColumn >= 0)
		{
			shotTable.putDouble(shotIndex, shotColumn, value);
		}
		if(shotValues != null)
		{
			shotValues[shotIndex] = value;
		}
		dirty = true;
	}
	
	public void setReceiverValue(int recvIndex, double value) throws Exception
	{
		if(receiverColumn >= 0)
		{
			receiverTable.putDouble(recvIndex, receiverColumn, value);
		}
		if(receiverValues != null)
		{
			receiverValues[recvIndex] = value;
		}
		dirty = true;
	}
	
	public Boolean getModified()
	{
		return dirty;
	}
	
	public void setModified(Boolean modified)
	{
		dirty = modified;
	}
	
	public ModelItem getParent()
	{
		return parent;
	}
	@Override
	public String toString()
	{
		return data.toString();
	}
	public Boolean getFlagged()
	{
		return flagged;
	}
	public void setFlagged(Boolean flag)
	{
		flagged = flag;
	}
	
	/**
	 * Returns the array itself, not a copy, so writes through it skip both the modified flag and
	 * the table.
	 */
	public double[] getShotValues()
	{
		return shotValues;
	}
	
	public double[] getReceiverValues()
	{
		return receiverValues;
	}

	public LayerSettings getRefractionState()
	{
		return refractionState;
	}

	public void setRefractionState(LayerSettings refractionState1)
	{
		refractionState = refractionState1;
	}
	
	public ParameterKind getData()
	{
		return data;
	}
	
	private static final String[] columnNames;
	static{
		String[] ipush = new String[4];
		java.util.Arrays.fill(ipush, "");
		int nv = decodeStrings(ipush, 0, "", 10, 115);
		decodeStrings(ipush, nv, "", 6, 120);
		columnNames = ipush;
	}

	// Each encoded blob holds a first entry of the given length, then entries prefixed by their length
	private static int decodeStrings(String[] target, int nv, String cs, int tlen, int skey)
	{
		// Each character is XORed with skey combined with maskAt of its position, and the result
		// is interned; the character after an entry gives the next entry's length.
		int csn = cs.length();
		int p = -1;
		while(csn > 0 && p < csn)
		{
			p++;
			char[] tbuf = cs.substring(p, p + tlen).toCharArray();
			for(int i = 0; i < tbuf.length; i++)
			{
				tbuf[i] = (char)(tbuf[i] ^ (skey ^ maskAt(i)));
			}
			target[nv++] = new String(tbuf).intern();
			p += tlen;
			if(p < csn) tlen = cs.charAt(p);
		}
		return nv;
	}

	/**
	 * The mask repeats every seven positions, so positions i and i+7 share a value.
	 */
	private static int maskAt(int i)
	{
		switch(i % 7)
		{
			case 0: return 85;
			case 1: return 35;
			case 2: return 85;
			case 3: return 39;
			case 4: return 37;
			case 5: return 50;
			default: return 45;
		}
	}
}
