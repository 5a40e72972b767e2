/*
 * Contract for mapping planar points to integer cell indices and back, with spacing, index bounds
 * and file persistence; binAt and binIndex just delegate to toIndex.
 */
package com.BrasaLin.Math;

public interface GridGeometry
	{
	GridGeometry clone();
	public int toIndex(double x, double y);
	default int binAt(double x, double y) { return toIndex(x, y); }
	default int binIndex(double x, double y) { return toIndex(x, y); }
	public double indexToX(int index);
	public double indexToY(int index);
	public double getSpacing();
	public void recompute(boolean clearBounds);
	public void resetBounds();
	public void expandBounds(double x, double y, double radius);

	public void save(String filename);
	public void load(String filename);
	}
