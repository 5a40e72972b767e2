package com.BrasaLin.Refraction.DelayTime;

// ---------- ---------- ---------- ---------- ---------- ----------
// @class           DelayTimeModel
// @description     A flat layered model under a shot or receiver: layer speeds and
//                  thicknesses, and the delay time (ms) of each refractor beneath it
// ---------- ---------- ---------- ---------- ---------- ----------
public class DelayTimeModel
{
	public static final int MAX_LAYERS = 10;

	// number of layers above the deepest refractor
	public int layerCount = 0;
	/**
	 * layers() reports the larger of this and layerCount.
	 */
	public int count = 0;
	// speed of each layer, the refractors' speeds below the top layer
	public double[] velocities = new double[MAX_LAYERS + 1];
	// thickness of each layer
	public double[] thicknesses = new double[MAX_LAYERS + 1];
	// the same model as knots (speeds) and inputs (thicknesses)
	public double[] knots = velocities;
	/**
	 * knots and inputs share the arrays of velocities and thicknesses. Assigning a new array to
	 * either name unlinks the pair.
	 */
	public double[] inputs = thicknesses;

	public DelayTimeModel()
	{
	}

	// ---------- ---------- ---------- ---------- ---------- ----------
	// @method        delay
	// @param         int refractor
	// @return        the one-way delay time (ms) of the refractor under the layers above it
	// ---------- ---------- ---------- ---------- ---------- ----------
	public double delay(int refractor)
	{
		// Refractor indices run from 0 to MAX_LAYERS, since the arrays hold MAX_LAYERS + 1
		// entries.
		double refractorSpeed = velocities[refractor];
		if (refractorSpeed <= 0.0) return 0.0;
		double slownessR = 1.0 / refractorSpeed;
		double sum = 0.0;
		for (int i = 0; i < refractor; i++)
		{
			double speed = velocities[i];
			// A layer with no speed, or one as fast as the refractor or faster, has no critical
			// angle and adds nothing.
			if (speed <= 0.0 || speed >= refractorSpeed) continue;
			double slowness = 1.0 / speed;
			// Sum of h·sqrt(1/v² − 1/vR²) in seconds. For example, 10 at 500 over a 2000 refractor
			// gives 0.0194 s, returned as 19.4 ms.
			sum += thicknesses[i] * Math.sqrt(slowness * slowness - slownessR * slownessR);
		}
		return 1000.0 * sum;
	}

	public double delayTime(int refractor)
	{
		return delay(refractor);
	}

	public double evaluate(int refractor)
	{
		return delay(refractor);
	}

	// the refractor count that the model holds, whichever of the two counts was set
	public int layers()
	{
		return Math.max(layerCount, count);
	}
}
