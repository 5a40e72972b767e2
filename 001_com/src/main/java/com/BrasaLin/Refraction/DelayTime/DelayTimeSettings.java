/*
 * Holds the settings of one delay-time correction as public fields with defaults, grouped into the
 * column choice, the correction choice and the wizard pages. Nothing here checks the values or
 * keeps the fields consistent with each other. describeValue builds the chosen column's text from
 * the model name and layer. getValueText shows the value of the page that modeIndex picks.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Shared.PolygonUsage;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;

// ---------- ---------- ---------- ---------- ---------- ----------
// @class           DelayTimeSettings
// @description     The settings of one delay-time correction: which column feeds it,
//                  what it corrects, and where (polygons) it applies
// ---------- ---------- ---------- ---------- ---------- ----------
public class DelayTimeSettings
{
	/**
	 * The kind of correction applied; a new settings object starts at Nothing.
	 */
	public enum CorrectionType
	{
		Nothing, ModifyElevations, ModifyWeathering
	}

	public boolean valid = true;
	public int status = 0;
	public String name = "";
	public String title = "";
	public String sourceColumn = "";
	public String targetColumn = "";
	/**
	 * The polygon starts null, and polygonUsage starts at NotUsed.
	 */
	public PolygonPaintable polygon;
	public PolygonUsage polygonUsage = PolygonUsage.NotUsed;
	public RefractionContext polygonSource;

	// column choice
	public int layerCount = 0;
	public int layerIndex = 0;
	public int selectedLayer = 0;
	public String selectedModelName = "";
	public String selectionText = "";
	public boolean useElevation = false;
	public boolean useDelayTime = false;
	public boolean useVelocity = true;

	// correction choice
	public CorrectionType correctionType = CorrectionType.Nothing;
	public boolean weathering = false;
	public boolean elevations = false;
	public boolean uphole = false;
	public boolean weatheringCorrectable = false;
	public boolean elevationCorrectable = false;
	public boolean elevationsOnlyCorrectable = false;
	public int elevationCount = 0;

	// wizard pages
	public String firstPageName = "";
	public String secondPageName = "";
	public String thirdPageName = "";
	public String fourthPageName = "";
	public String fifthPageName = "";
	public String sixthPageName = "";
	public String selectedPage = "";
	public boolean extendedMode = false;
	/**
	 * Picks the page whose value getValueText returns: 0 the first, 1 the second, 2 the third, and
	 * any other number the selectionText.
	 */
	public int modeIndex = 0;
	public double firstValue = 0.0;
	public PolygonUsage firstUsage = PolygonUsage.NotUsed;
	public double secondValueA = 0.0;
	public double secondValueB = 0.0;
	public PolygonUsage secondUsage = PolygonUsage.NotUsed;
	public double thirdValue = 1000.0;
	public PolygonUsage thirdUsage = PolygonUsage.NotUsed;
	public boolean thirdAliasSelected = false;
	public String thirdAlias = "";
	public boolean fourthFirstOption = true;
	public String fifthAlias = "";
	public double sixthValueA = 1000.0;
	public double sixthValueB = 1000.0;

	public DelayTimeSettings()
	{
	}

	// the chosen column: the model's name, followed by its layer where one is chosen
	public String describeValue()
	{
		// A layer of 0 or below leaves the name unchanged; a model named "V" with selectedLayer 2
		// gives "V2".
		if (selectedLayer >= 1) return selectedModelName + selectedLayer;
		return selectedModelName;
	}

	// the chosen value of the selected page
	public String getValueText()
	{
		// For modeIndex 1 only secondValueA goes into the text. With modeIndex 2 and the default
		// thirdValue of 1000.0, the result is "1000.0".
		switch (modeIndex)
		{
			case 0: return Double.toString(firstValue);
			case 1: return Double.toString(secondValueA);
			case 2: return Double.toString(thirdValue);
			// Negative indices and those of 3 or more all end up here.
			default: return selectionText;
		}
	}
}
