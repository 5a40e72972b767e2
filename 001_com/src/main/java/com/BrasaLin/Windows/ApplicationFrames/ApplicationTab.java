/*
 * Contract for a tab that reports its closability, display texts and tooltip.
 */
package com.BrasaLin.Windows.ApplicationFrames;

public interface ApplicationTab
{
	public boolean isClosable();
	public String getDisplayName();
	public String getDescription2();
	public String getTooltip();
}
