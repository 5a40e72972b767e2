package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Seismic.Segy.Segy_Dictionary;

import java.util.ArrayList;

/**
 * What the pages of an import wizard have collected so far.
 */
public class WizardState
{
	// the files chosen to import
	public ArrayList<String> fileNames = new ArrayList<String>();

	// the gathers chosen to import
	public ArrayList<String> echoNames = new ArrayList<String>();

	// how the trace header bytes map to the header columns
	public Segy_Dictionary dataSource = new Segy_Dictionary();

	// the options of the echo import page, at the defaults that page reads its fields with
	public String mode = "";

	public ArrayList<SegyWizardSettings.ColumnSpec> columnSpecs = new ArrayList<SegyWizardSettings.ColumnSpec>();

	/**
	 * each enabled flag starts false; the numbers beside it are the starting values of its fields.
	 */
	public boolean pointsEnabled = false;
	public int pointCount = 2;

	public boolean enabled = false;
	public float minDepth = 2000.0f;
	public float maxDepth = 4.0f;

	public boolean autoEnabled = false;
	public float autoMin = 0.0f;
	public float autoMax = 20000.0f;

	public boolean secondaryEnabled = false;
	public float secondaryMaxScaled = 100.0f;
	public float secondaryMin = 5000.0f;
	public boolean tertiaryEnabled = false;
	public float tertiaryMin = 100.0f;
	public float tertiaryMax = 10.0f;
}
