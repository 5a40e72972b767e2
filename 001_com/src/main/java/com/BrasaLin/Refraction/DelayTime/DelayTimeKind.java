package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;

// ---------- ---------- ---------- ---------- ---------- ----------
// @class           DelayTimeKind
// @description     The choices that the delay-time wizard makes for one delay-time set
// ---------- ---------- ---------- ---------- ---------- ----------
public class DelayTimeKind
{
	public String name = "";
	public DistributionType distributionType = DistributionType.Normal;
	public DelayMode mode = DelayMode.None;
	// the delay-time set that a tied set follows
	public String tieTarget = "";
	public ReferenceType referenceType = ReferenceType.Surface;
	public String columnName = "";
	public double velocity = 100.0;
	public double delay = 0.0;
	public double fixedDepth = 200.0;
	public double fixedElevation = 0.0;
	public int refractorMax = 1;
	public int refractorCount = 1;
	public boolean manualOverride = false;
	public double surfaceScale = 100.0;
	public double surfaceOffset = 0.0;
	// the tables that the wizard pages preview, empty until filled
	public Table_Abstract depthData = new Table_Memory();
	public Table_Abstract depthTableData = new Table_Memory();
	public Table_Abstract elevationTableData = new Table_Memory();
	public double[] delayValues = new double[0];
	public DatumMode datumMode = DatumMode.FixedElevation;
	public String datumColumn = "";
	public double datumDepth = 200.0;
	public double minimumValue = 0.0;
	public RefractorChoice refractorChoice = RefractorChoice.JustUseIntermediateDatum;

	public enum DelayMode
	{
		None(""),
		ZeroMean(""),
		TieToAnother("");

		// text shown for the choice
		public final String Description;

		DelayMode(String description)
		{
			this.Description = description;
		}
	}

	public enum DatumMode
	{
		FixedElevation(""),
		FixedDepth(""),
		DatabaseColumn("");

		// text shown for the choice
		public final String Description;

		DatumMode(String description)
		{
			this.Description = description;
		}
	}

	public enum RefractorChoice
	{
		JustUseIntermediateDatum(""),
		AlwaysUseDeepestRefractor("");

		// text shown for the choice
		public final String Description;

		RefractorChoice(String description)
		{
			this.Description = description;
		}
	}

	public enum DistributionType
	{
		Normal(""),
		Uniform("");

		// text shown for the choice
		public final String Description;

		DistributionType(String description)
		{
			this.Description = description;
		}
	}

	public enum ReferenceType
	{
		Surface(""),
		RefractorSurface(""),
		FixedElevation(""),
		FixedDepth(""),
		DatabaseColumn("");

		// text shown for the choice
		public final String Description;

		ReferenceType(String description)
		{
			this.Description = description;
		}
	}
}
