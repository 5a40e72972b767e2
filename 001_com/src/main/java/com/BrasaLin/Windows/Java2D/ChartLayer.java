package com.BrasaLin.Windows.Java2D;

/**
 * One layer of a chart: what paints it and the layer index it is painted with.
 */
public class ChartLayer
{
	public Paintable paintable = null;
	/**
	 * Passed to the renderer as the layer index; ChartPlot skips a layer whose paintable is null.
	 */
	public int order = -9999;
}
