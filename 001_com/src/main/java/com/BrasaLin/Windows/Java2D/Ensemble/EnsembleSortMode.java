package com.BrasaLin.Windows.Java2D.Ensemble;

/**
 * How the traces of a gather are laid out along the horizontal axis:
 * one trace per unit step in their order, or at the value of a trace header.
 */
public enum EnsembleSortMode
{
	/**
	 * setRowMode picks modes by ordinal (0 and 1), so keep this order.
	 */
	UniformSpacing,
	TraceHeader
}
