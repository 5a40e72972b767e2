/*
 * Holds one row per pick layer, ten in all, giving the layer number, colour, point symbol and
 * visibility from parallel arrays indexed by row. The single shared model comes from getInstance.
 * Table edits go through setValueAt, which updates the arrays, refreshes the row and broadcasts
 * the row index. Readers call getColor, getSymbol and isVisible with the zero-based layer index.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Windows.Refraction.DelayTime.ColorPalette;

import java.awt.Color;

import javax.swing.table.AbstractTableModel;

/**
 * How the picks of each pick layer are drawn: name, colour, symbol and whether shown.
 * One model for the application; listeners hear of each edit.
 */
public class SymbolTableModel extends AbstractTableModel
{
	public static final int LAYER_COUNT = 10;

	protected static SymbolTableModel instance;

	protected Color[] colors = new Color[LAYER_COUNT];
	protected Java2D_PointSymbol[] symbols = new Java2D_PointSymbol[LAYER_COUNT];
	protected Boolean[] visible = new Boolean[LAYER_COUNT];
	protected Ensemble ensemble;
	protected GenericObjectListener listener = new GenericObjectListener();

	/**
	 * Protected so that instances come only through getInstance.
	 */
	protected SymbolTableModel()
	{
		Java2D_PointSymbol[] all = Java2D_PointSymbol.values();
		for (int i = 0; i < LAYER_COUNT; i++)
		{
			colors[i] = ColorPalette.getOpaqueColor(i);
			// The modulo cycles symbols through the enum constants, so with four constants layer
			// index 5 takes constant 1.
			symbols[i] = all[i % all.length];
			visible[i] = true;
		}
	}

	/**
	 * Synchronized so that two threads making the first call together still create one model.
	 */
	public static synchronized SymbolTableModel getInstance()
	{
		if (instance == null)
			instance = new SymbolTableModel();
		return instance;
	}

	public GenericObjectListener getListener()
	{
		return listener;
	}

	public void setEnsemble(Ensemble ensemble)
	{
		this.ensemble = ensemble;
		// Fires only the whole-table refresh, with no listener broadcast.
		fireTableDataChanged();
	}

	public Color getColor(int layer) {return colors[layer];}
	public Java2D_PointSymbol getSymbol(int layer) {return symbols[layer];}
	public boolean isVisible(int layer) {return visible[layer];}

	@Override
	public int getRowCount() {return LAYER_COUNT;}

	@Override
	public int getColumnCount() {return 4;}

	@Override
	public String getColumnName(int column) {return "";}

	@Override
	public Class<?> getColumnClass(int column)
	{
		switch (column)
		{
			case 0: return Integer.class;
			case 1: return Color.class;
			case 2: return Java2D_PointSymbol.class;
			default: return Boolean.class;
		}
	}

	@Override
	public boolean isCellEditable(int row, int column) {return column > 0;}

	@Override
	public Object getValueAt(int row, int column)
	{
		switch (column)
		{
			// Layer numbers are shown one-based, so row 0 reads 1, and column 0 stays read-only.
			case 0: return row + 1;
			case 1: return colors[row];
			case 2: return symbols[row];
			default: return visible[row];
		}
	}

	@Override
	public void setValueAt(Object value, int row, int column)
	{
		// A symbol may also arrive as text, matched to a constant by name, and valueOf throws when
		// no constant has that name. Any other column or value type returns before the events.
		if ((column == 1) && (value instanceof Color)) colors[row] = (Color) value;
		else if ((column == 2) && (value instanceof Java2D_PointSymbol)) symbols[row] = (Java2D_PointSymbol) value;
		else if ((column == 2) && (value != null)) symbols[row] = Java2D_PointSymbol.valueOf(value.toString());
		else if ((column == 3) && (value instanceof Boolean)) visible[row] = (Boolean) value;
		else return;
		fireTableRowsUpdated(row, row);
		listener.broadcast(this, row);
	}
}
