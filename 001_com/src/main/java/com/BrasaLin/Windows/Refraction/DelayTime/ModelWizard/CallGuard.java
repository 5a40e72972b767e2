package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.ArrayList;

/**
 * The layer set of the model wizard: the ordered layers (ModelItem) of a delay time
 * model over the shot (primary) and receiver (secondary) tables of the project.
 * Layer values live in the layer columns of those tables.
 */
public class CallGuard implements ValueListener
{
	// guards that stay unset while the wizard runs normally
	static int[] callLog = null;
	static int[] flags = null;

	/**
	 * the position in this list is the layer index that columnNameFor, getCalculationNames and
	 * save use.
	 */
	protected ArrayList<ModelItem> items = new ArrayList<ModelItem>();
	protected ArrayList<ValueListener> listeners = new ArrayList<ValueListener>();
	protected Table_Abstract shotTable;
	protected Table_Abstract receiverTable;
	/**
	 * index -1 means no row is selected, as reset sets it.
	 */
	protected RowSelection selection = new RowSelection();
	protected double value = 0.0;

	public CallGuard()
	{
		// a failure here is logged and leaves the tables null; the counts then give 0 and
		// writeColumn skips them.
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			this.shotTable = context.shotTable();
			this.receiverTable = context.receiverTable();
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	public static CallGuard create()
	{
		return new CallGuard();
	}

	public static int[] getFlags()
	{
		return flags;
	}

	public static int[] getCallLog()
	{
		return callLog;
	}

	protected static DatabaseConnection database() throws Exception
	{
		return RefractionContext.getInstance().getDatabase();
	}

	// names of the saved models of the project
	public static ArrayList<String> getModelNames()
	{
		try
		{
			return database().getModelNames();
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
		// an error gives an empty list rather than an exception.
		return new ArrayList<String>();
	}

	public static boolean nameExists(String name)
	{
		try
		{
			// a name counts as taken when the database has a table of that name; an error answers
			// false.
			return database().hasTable(name);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
		return false;
	}

	// ---- the layers

	public void addItem(ModelItem item)
	{
		// duplicates are kept; every add notifies the listeners.
		items.add(item);
		fireChange();
	}

	/**
	 * getItemCount, getSize, count and getLayerCount all give the same number.
	 */
	public int getItemCount()
	{
		return items.size();
	}

	public int getSize()
	{
		return items.size();
	}

	public int count()
	{
		return items.size();
	}

	public int getLayerCount()
	{
		return items.size();
	}

	/**
	 * these four lookups are the same; an index outside 0 to count-1 throws.
	 */
	public ModelItem getItem(int index)
	{
		return items.get(index);
	}

	public ModelItem getElementAt(int index)
	{
		return items.get(index);
	}

	public ModelItem get(int index)
	{
		return items.get(index);
	}

	public ModelItem getLayer(int index)
	{
		return items.get(index);
	}

	public int indexOf(ModelItem item)
	{
		return items.indexOf(item);
	}

	public void addListener(ValueListener listener)
	{
		// each listener is registered once, so a second add does not make it hear a change twice.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	// clears the selected row
	public void reset()
	{
		selection.index = -1;
	}

	public void refresh()
	{
		fireChange();
	}

	protected void fireChange()
	{
		// each call has its own try, so a listener that throws does not stop the others.
		for (int i = 0; i < listeners.size(); i++)
		{
			try {listeners.get(i).onValueChanged(this, null);}
			catch (Exception ex) {ExceptionMonitor.add(ex);}
		}
	}

	// a layer changed: tell the listeners of the set
	@Override
	public void onValueChanged(Object context, String value)
	{
		// listeners get this set as the context and null as the value, not the layer that changed.
		fireChange();
	}

	// ---- the tables

	public Table_Abstract getShotTable()
	{
		return shotTable;
	}

	public Table_Abstract getReceiverTable()
	{
		return receiverTable;
	}

	/**
	 * primary is the shot table, secondary the receiver table.
	 */
	public Table_Abstract getPrimaryTable()
	{
		return shotTable;
	}

	public Table_Abstract getSecondaryTable()
	{
		return receiverTable;
	}

	public int getShotCount()
	{
		return (shotTable == null) ? 0 : shotTable.row_count();
	}

	public int getReceiverCount()
	{
		return (receiverTable == null) ? 0 : receiverTable.row_count();
	}

	public int getPrimaryCount()
	{
		return getShotCount();
	}

	public int getSecondaryCount()
	{
		return getReceiverCount();
	}

	public RowSelection getSelection()
	{
		return selection;
	}

	public RowSelection getRowSelection()
	{
		return selection;
	}

	// name of the table column that holds a parameter of a layer
	public String columnNameFor(int layer, ParameterKind kind)
	{
		// Thickness, the only kind left after the first three, gets the horizon column.
		if (kind == ParameterKind.Elevation) return Pecos.getColNameElev(layer);
		if (kind == ParameterKind.Velocity) return Pecos.getColNameVel(layer);
		if (kind == ParameterKind.DelayTime) return Pecos.getColNameDT(layer);
		return Pecos.getColNameHorizon(layer);
	}

	public String getLayerColumn(int layer, ParameterKind kind)
	{
		return columnNameFor(layer, kind);
	}

	// the column a layer parameter is read from, as a calculation refers to it
	public String getReference(int layer, ParameterKind kind)
	{
		return columnNameFor(layer, kind);
	}

	protected double tableValue(int index, boolean isShot, String column) throws Exception
	{
		Table_Abstract table = isShot ? shotTable : receiverTable;
		// a column the table lacks reads as 0.0 rather than failing.
		if (!table.column_exists(column))
			return 0.0;
		return table.getDouble(index, table.column_indexOfColumn(column));
	}

	// elevation of the surface at a shot or receiver
	public double getSurfaceElevation(int index, boolean isShot) throws Exception
	{
		// surface values sit in the layer 0 columns: elevation of layer 0 here, delay time of
		// layer 0 as top time, of layer 1 as base time.
		return tableValue(index, isShot, Pecos.getColNameElev(0));
	}

	// uphole times at the top and at the base of the weathering at a shot or receiver
	public double getTopTime(int index, boolean isShot) throws Exception
	{
		return tableValue(index, isShot, Pecos.getColNameDT(0));
	}

	public double getBaseTime(int index, boolean isShot) throws Exception
	{
		return tableValue(index, isShot, Pecos.getColNameDT(1));
	}

	// names of the columns that the model computes rather than takes from the user
	public ArrayList<String> getCalculationNames()
	{
		// for each layer, every parameter not in its editable list. All {Elevation, Velocity,
		// DelayTime} with editable {Velocity} gives the Elevation and DelayTime columns of that
		// layer.
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < items.size(); i++)
		{
			ParameterKind[] all = items.get(i).getAllParams();
			ParameterKind[] editable = items.get(i).getEditableParams();
			for (ParameterKind kind : all)
			{
				boolean edited = false;
				for (ParameterKind e : editable)
					if (e == kind) edited = true;
				if (!edited)
					names.add(columnNameFor(i, kind));
			}
		}
		return names;
	}

	public void setValue(double value) throws Exception
	{
		this.value = value;
	}

	public double getValue()
	{
		return value;
	}

	// writes the layer values into the layer columns of the shot and receiver tables
	// and records the model under its name
	public void save(String name, boolean overwrite)
	{
		try
		{
			DatabaseConnection db = database();
			// without overwrite an existing name returns quietly: nothing is written and the
			// caller is not told.
			if (!overwrite && db.hasTable(name))
				return;

			// one entry per layer, keyed by the layer index as text ("0", "1", ...) with the
			// layer's mode name as value.
			ParameterTree settings = new ParameterTree();

			for (int layer = 0; layer < items.size(); layer++)
			{
				ModelItem item = items.get(layer);
				settings.string_put(Integer.toString(layer), item.getMode().name());
				for (ParameterKind kind : item.getAllParams())
				{
					DelayModel model = item.getParameter(kind);
					// a parameter without a model keeps its values in the tables.
					if (model == null) continue;
					String column = columnNameFor(layer, kind);
					writeColumn(db, shotTable, column, model.getShotValues());
					writeColumn(db, receiverTable, column, model.getReceiverValues());
				}
			}
			// written after all columns, so a failing column write leaves the earlier columns
			// written and the parameters unwritten.
			db.writeParameters(name, settings);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	protected void writeColumn(DatabaseConnection db, Table_Abstract table, String column, double[] values) throws Exception
	{
		if ((table == null) || (values == null)) return;
		// a column the table lacks is appended as Double before the values go in.
		int col = table.column_exists(column) ? table.column_indexOfColumn(column) : table.column_append(column, DataType.Double);
		// writes only as many rows as both have: 5 values into a 3-row table write rows 0 to 2;
		// rows past the values keep their content.
		int n = Math.min(values.length, table.row_count());
		for (int row = 0; row < n; row++)
			table.putDouble(row, col, values[row]);
		// the database column is ensured before the update, so a newly appended column exists
		// there too.
		db.ensureColumn(table.name(), column, DataType.Double);
		db.updateColumn(table, column);
	}
}
