package com.BrasaLin.Windows.Echos;

import javax.swing.DefaultListSelectionModel;

/** A single selection model whose selection cannot be cleared or removed. */
public class NonClearingSelectionModel extends DefaultListSelectionModel
{
	public NonClearingSelectionModel()
	{
		this.setSelectionMode(SINGLE_SELECTION);
	}
	
	@Override
	public void clearSelection()
	{
	}
	
	@Override
	public void removeSelectionInterval(int start, int end)
	{
	}
}
