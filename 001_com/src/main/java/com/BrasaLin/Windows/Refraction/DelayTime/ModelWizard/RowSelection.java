package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

//the current selection, read by the summary node
public class RowSelection
{
	//index of the selected row
	public int index=-1;
	
	//whether the selection is enabled
	public Boolean enabled=true;
}
