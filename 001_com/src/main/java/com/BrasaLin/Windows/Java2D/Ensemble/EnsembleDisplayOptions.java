package com.BrasaLin.Windows.Java2D.Ensemble;

/**
 * The display options of a gather display (colours, labels, amplitude range, trace layout):
 * the options widget under the name that its dialog users call.
 */
public class EnsembleDisplayOptions extends EnsembleOptionsWidget
{
	/**
	 * name goes to EnsembleOptionsWidget unchanged; this class adds nothing else.
	 */
	public EnsembleDisplayOptions(String name)
	{
		super(name);
	}
}
