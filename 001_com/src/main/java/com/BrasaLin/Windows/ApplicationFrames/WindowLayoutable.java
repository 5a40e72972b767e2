/*
 * Contract for reading and setting an integer window layout value.
 */
package com.BrasaLin.Windows.ApplicationFrames;

public interface WindowLayoutable
{
	public int getWindowLayout();
	public void setWindowLayout( int windowLayout );
}
