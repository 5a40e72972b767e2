/*
 * Callback that receives some context object and a new value as text.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

public interface ValueListener
{
	public void onValueChanged(Object context, String value);
}
