package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Ensemble.Ensemble;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleSortMode;

import java.awt.Color;

/**
 * The main painter of a gather row: the traces of an ensemble (TracePaintable), with the row's
 * labels, how its traces are laid out (by order or by a trace header), and the display options
 * that the ensemble options widget sets.
 */
public class PrimaryMarker extends TracePaintable
{
	public boolean showLabels = true;
	public boolean visible = true;
	public double minValue = -1.0;
	public double maxValue = 1.0;
	public boolean firstColorEnabled = true;
	public Color firstColor = Color.BLACK;
	public boolean secondColorEnabled = false;
	public Color secondColor = Color.RED;
	public boolean reversed = false;
	public boolean linear = true;
	public int customCount = 0;

	protected EnsembleSortMode sortMode = EnsembleSortMode.UniformSpacing;
	protected String sortField = "";
	protected String sortEntry = "";
	protected String firstLabel = "";
	protected String secondLabel = "";

	/**
	 * Replaces the ensemble and flags the row for repaint; the labels and the sort settings stay
	 * as they were.
	 */
	public void plotEnsemble(Ensemble e)
	{
		setEnsemble(e);
		needsPaint = true;
	}

	public Ensemble getData()
	{
		return getEnsemble();
	}

	public void setLabels(String first, String second)
	{
		// Null labels are stored as empty strings, so the getters never return null.
		firstLabel = (first == null) ? "" : first;
		secondLabel = (second == null) ? "" : second;
	}

	public String getFirstLabel() { return firstLabel; }
	public String getSecondLabel() { return secondLabel; }

	public void setSortMode(EnsembleSortMode mode)
	{
		// A null mode keeps the current layout, but a repaint is still flagged.
		if (mode != null)
			sortMode = mode;
		needsPaint = true;
	}

	public EnsembleSortMode getSortMode()
	{
		return sortMode;
	}

	/** The trace header (field and entry of the ensemble dictionary) that TraceHeader layout uses. */
	public void setCustomSort(String field, String entry)
	{
		sortField = (field == null) ? "" : field;
		sortEntry = (entry == null) ? "" : entry;
		needsPaint = true;
	}

	public void setHeaderKeys(String field, String entry)
	{
		setCustomSort(field, entry);
	}

	@Override
	public void paint(com.BrasaLin.Windows.Java2D.PaintContext context, int viewIndex)
	{
		// A hidden row skips the whole trace paint, not just its labels.
		if (!visible)
			return;
		super.paint(context, viewIndex);
	}
}
