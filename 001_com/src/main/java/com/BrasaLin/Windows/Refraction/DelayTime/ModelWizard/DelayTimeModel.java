package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.BrasaLin.Refraction.DelayTime.DelayTimeKind.DelayMode;
import com.BrasaLin.Refraction.DelayTime.DelayTimeKind.DistributionType;

/**
 * The settings that the delay time wizard pages collect.
 */
public class DelayTimeModel
{
	// how the weathering model is given
	public enum ModelType
	{
		FixedElevation, FixedDepth;

		// the name shown in the type combo and used as card name
		public final String Description = name();
	}

	// how the layer base is given
	public enum LayerType
	{
		/**
		 * this nested LayerType shadows the package's LayerType enum inside this class; outside,
		 * it is DelayTimeModel.LayerType.
		 */
		FixedElevation, FixedDepth, LayerSurface, Surface;

		public final String Description = name();
	}

	// the model's name, as the name page checked it
	public String modelCode = "";
	/**
	 * distributionType and delayMode stay null until a page sets them.
	 */
	public DistributionType distributionType;

	// delay mode and the model that the delays are tied to
	public DelayMode delayMode;
	public String selectedName = "";

	// weathering model
	public ModelType modelType = ModelType.FixedElevation;
	public double fixedVelocity = 200.0;
	public double fixedElevation = 200.0;
	public double fixedDepth = 0.0;
	public double fixedOffset = 0.0;

	// layer model
	public LayerType layerType = LayerType.FixedElevation;
	public double layerElevation = 200.0;
	public double layerDepth = 0.0;
	public int layerCount = 1;
	public boolean overrideEnabled = false;
	public double altSpeed = 100.0;
	public double altValue = 0.0;
	public double layerVelocity = 100.0;
	public double layerOffset = 0.0;

	// control points above and below, and the model values
	public Table_Abstract upperRows = new Table_Memory();
	public Table_Abstract lowerRows = new Table_Memory();
	public Table_Abstract values = new Table_Memory();

	// the layers of the model
	protected CallGuard items = new CallGuard();

	public CallGuard getItems()
	{
		return items;
	}
}
