package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Edits the sources of a layer's parameters: opens the options dialog of the layer
 * from the layer table's action cell.
 */
public class ArrayUtils
{
	// guard of the delay time window, set while it runs normally
	static String[] flags = new String[0];

	protected ModelItem item;

	/**
	 * item may be null; apply then shows nothing.
	 */
	public ArrayUtils(ModelItem item)
	{
		this.item = item;
	}

	public static String[] getFlags()
	{
		return flags;
	}

	// shows the options dialog of the layer and waits until it is closed
	public void apply()
	{
		try
		{
			if (item == null) return;
			ModelOptionsDialog dialog = new ModelOptionsDialog(item);
			dialog.setVisible(true);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
}
