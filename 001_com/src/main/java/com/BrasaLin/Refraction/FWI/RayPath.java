package com.BrasaLin.Refraction.FWI;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * The nodes of a straight source-receiver path through the layers of a velocity grid. setEndpoints()
 * places the nodes (one about every layer height along the path); the grid then stores, for every
 * node, its cell, interpolation weights, surface, reference index and the slowness (ms per unit) and
 * weight of each layer. computeTravelTime() finds the fastest path: down at the source to a layer,
 * along the layer, and up at the receiver.
 */
public class RayPath
{
	protected static final int MAX_NODES = 4000;

	protected double layerHeight;
	protected double depthOffset;
	protected int layerCount;
	protected double nodeSpacing;

	public double sourceX;
	public double sourceY;
	public double receiverX;
	public double receiverY;
	public double length;
	public boolean elevationEnabled = false;

	/** Index of the last node (the receiver); below 1 when the path has no length. */
	public int lastNode = -1;
	public double[] nodeX;
	public double[] nodeY;
	public float[] nodeElevation;
	public float[] nodeSampleIndex;
	public float[] nodeReference;
	public float[][] nodeTimes;
	public float[][] nodeWeights;
	public boolean[] inBoundsX;
	public boolean[] inBoundsY;
	public boolean[] hasNextX;
	public boolean[] hasNextY;
	public float[] weightX0;
	public float[] weightY0;
	public float[] fracX;
	public float[] fracY;
	public int[] cellX0;
	public int[] cellY0;
	public int[] cellX1;
	public int[] cellY1;

	/** Result of computeTravelTime(): the time in ms and the layer the path runs along. */
	public double travelTime;
	public int bestLayer = -1;

	public RayPath(double layerHeight, double depthOffset, int layerCount)
	{
		// A non-positive height becomes 1, so the node spacing used as a divisor in setEndpoints()
		// is never zero.
		this.layerHeight = (layerHeight > 0.0) ? layerHeight : 1.0;
		this.depthOffset = depthOffset;
		this.layerCount = Math.max(1, layerCount);
		this.nodeSpacing = this.layerHeight;
		// Starts with room for 16 nodes. allocate() only grows the arrays, and it drops all
		// per-node data.
		allocate(16);
	}

	protected void allocate(int nodes)
	{
		nodeX = new double[nodes];
		nodeY = new double[nodes];
		nodeElevation = new float[nodes];
		nodeSampleIndex = new float[nodes];
		nodeReference = new float[nodes];
		nodeTimes = new float[nodes][layerCount];
		nodeWeights = new float[nodes][layerCount];
		inBoundsX = new boolean[nodes];
		inBoundsY = new boolean[nodes];
		hasNextX = new boolean[nodes];
		hasNextY = new boolean[nodes];
		weightX0 = new float[nodes];
		weightY0 = new float[nodes];
		fracX = new float[nodes];
		fracY = new float[nodes];
		cellX0 = new int[nodes];
		cellY0 = new int[nodes];
		cellX1 = new int[nodes];
		cellY1 = new int[nodes];
	}

	public double getDepthOffset() { return depthOffset; }
	public double getLayerHeight() { return layerHeight; }
	public int getLayerCount() { return layerCount; }

	/** Places the nodes evenly from the source (node 0) to the receiver (node lastNode). */
	public void setEndpoints(double sourceX, double sourceY, double receiverX, double receiverY)
	{
		try
		{
			this.sourceX = sourceX;
			this.sourceY = sourceY;
			this.receiverX = receiverX;
			this.receiverY = receiverY;
			double dx = receiverX - sourceX, dy = receiverY - sourceY;
			length = Math.sqrt(dx * dx + dy * dy);
			travelTime = 0.0;
			bestLayer = -1;
			// A zero length leaves the single node 0; computeTravelTime() then returns 0.
			if (length <= 0.0)
			{
				lastNode = 0;
				return;
			}
			// One segment per layer height, 1 to MAX_NODES - 1 of them: a length of 105 with
			// spacing 10 gives 11 segments and 12 nodes. Longer paths get a wider spacing.
			int segments = Math.max(1, Math.min(MAX_NODES - 1, (int) Math.ceil(length / nodeSpacing)));
			if (segments + 1 > nodeX.length) allocate(segments + 1);
			for (int p = 0; p <= segments; p++)
			{
				// f runs from exactly 0 to exactly 1, so the first and last nodes sit on the
				// source and the receiver.
				double f = (double) p / segments;
				nodeX[p] = sourceX + f * dx;
				nodeY[p] = sourceY + f * dy;
			}
			lastNode = segments;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	/** Vertical time (ms) at node p from its reference index down to layer z. */
	protected double verticalTime(int p, int z)
	{
		// The reference index is truncated and clamped to the layers.
		int top = Math.min(layerCount - 1, Math.max(0, (int) nodeSampleIndex[p]));
		double t = 0.0;
		// Sums slowness times layer height over the layers z to top inclusive: 3 layers of 0.5 ms
		// per unit, 10 high, give 15 ms.
		for (int k = z; k <= top; k++) t += nodeTimes[p][k] * layerHeight;
		return t;
	}

	/**
	 * The fastest of the paths down to a layer at the source, along it and up at the receiver
	 * (the top layer is the direct path). Returns the time in ms, also left in travelTime.
	 */
	public double computeTravelTime()
	{
		try
		{
			// The MAX_VALUE start makes the first layer tried always taken.
			travelTime = Double.MAX_VALUE;
			bestLayer = -1;
			if (lastNode < 1) { travelTime = 0.0; return 0.0; }
			double segment = length / lastNode;
			// The search starts at the lower of the two endpoint reference indexes.
			int top = Math.min(layerCount - 1, Math.max(0, (int) Math.min(nodeSampleIndex[0], nodeSampleIndex[lastNode])));
			for (int z = top; z >= 0; z--)
			{
				double t = verticalTime(0, z) + verticalTime(lastNode, z);
				for (int p = 0; p < lastNode; p++)
					t += 0.5 * (nodeTimes[p][z] + nodeTimes[p + 1][z]) * segment;
				// With a strict comparison, ties keep the layer tried first (the higher index).
				if (t < travelTime)
				{
					travelTime = t;
					bestLayer = z;
				}
			}
			return travelTime;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
		// After an exception, 0 is returned while travelTime may still hold MAX_VALUE.
		return 0.0;
	}
}
