/*
 * Callback through which an editor widget reports that its value changed, passing itself as the
 * sender.
 */
package com.SoldeBex.Windows.Parameter;

public interface IParameterWidgetListener {
	public void handleParameterWidgetChanged(Object inSender);
}
