package com.BrasaLin.Refraction.DelayTime;

import java.util.ArrayList;

// ---------- ---------- ---------- ---------- ---------- ----------
// @class           ColumnOrder
// @description     The delay-time columns in layer order, each with the speed and
//                  intercept time of its refractor; predicts first-break times from them
// ---------- ---------- ---------- ---------- ---------- ----------
public class ColumnOrder
{
	// one refractor: its column, speed and intercept time (ms)
	public static class Layer
	{
		public String column = "";
		public double velocity = 0.0;
		public double intercept = 0.0;
		public boolean active = true;
	}

	protected ArrayList<Layer> layers = new ArrayList<Layer>();
	// tolerance (ms) around the predicted time
	protected double threshold = 20.0;

	// results of the last updateDelays
	public int activeCount = 0;
	public double referenceValue = 0.0;
	// the predicted arrival is the direct wave (F) or a refracted one (G)
	public boolean flagF = false;
	public boolean flagG = false;

	public ColumnOrder()
	{
	}

	public Layer addLayer(String column, double velocity, double intercept)
	{
		Layer layer = new Layer();
		layer.column = column;
		layer.velocity = velocity;
		layer.intercept = intercept;
		layers.add(layer);
		return layer;
	}

	public Layer getLayer(int index)
	{
		return layers.get(index);
	}

	public int count()
	{
		return layers.size();
	}

	// the refractors: the layers after the surface layer (0)
	public int layerCount()
	{
		// Never negative: an empty list has 0 refractors.
		return Math.max(0, layers.size() - 1);
	}

	public int getColumnCount()
	{
		return layers.size();
	}

	public int getCount()
	{
		return layers.size();
	}

	// index of the deepest refractor: the layers are numbered from 0 (the surface layer) to the count
	public int getLastLayerIndex()
	{
		return layerCount();
	}

	// the layer has a column assigned
	public boolean isAssigned(int index)
	{
		if (index < 0 || index >= layers.size()) return false;
		String column = layers.get(index).column;
		return column != null && column.length() > 0;
	}

	// 0 where no layer is active, else 1
	public int getMode()
	{
		for (Layer layer : layers)
			if (layer.active && layer.velocity > 0.0) return 1;
		return 0;
	}

	public double getThreshold()
	{
		return threshold;
	}

	public void setThreshold(double value)
	{
		threshold = value;
	}

	// ---------- ---------- ---------- ---------- ---------- ----------
	// @method        updateDelays
	// @param         double midX, double midY, double offset
	// @description   Predicts the first-break time at the offset: the earliest of the
	//                layers' intercept plus offset over speed
	// ---------- ---------- ---------- ---------- ---------- ----------
	public void updateDelays(double midX, double midY, double offset)
	{
		activeCount = 0;
		referenceValue = 0.0;
		flagF = false;
		flagG = false;
		double best = Double.MAX_VALUE;
		int bestIndex = -1;
		for (int i = 0; i < layers.size(); i++)
		{
			Layer layer = layers.get(i);
			// Inactive layers and zero or negative speeds take no part and are not counted.
			if (!layer.active || layer.velocity <= 0.0) continue;
			activeCount++;
			// The time is the intercept in ms plus offset over speed, scaled by 1000 to ms. For
			// example, intercept 20, offset 1000 and velocity 2000 give 520 ms.
			double time = layer.intercept + 1000.0 * Math.abs(offset) / layer.velocity;
			if (time < best)
			{
				best = time;
				bestIndex = i;
			}
		}
		// With no active layer the results keep their reset values: 0 and both flags false.
		if (bestIndex < 0) return;
		referenceValue = best;
		// Layer 0 is the surface layer, or direct wave; any later index is a refractor.
		flagF = bestIndex == 0;
		flagG = bestIndex >= 1;
	}

	public int getDelay(double midX, double midY, double offset)
	{
		updateDelays(midX, midY, offset);
		// Rounded to whole ms; the result is 0 when no layer is active.
		return (int) Math.round(referenceValue);
	}
}
