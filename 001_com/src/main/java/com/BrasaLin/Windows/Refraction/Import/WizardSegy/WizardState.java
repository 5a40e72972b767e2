package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import java.util.ArrayList;

/**
 * What the pages of an import wizard have collected so far.
 */
public class WizardState
{
	// the files chosen to import
	public ArrayList<String> fileNames = new ArrayList<String>();
}
