package com.BrasaLin.Windows.Java2D;

import java.util.ArrayList;

/**
 * The last views (data windows xMin, xMax, yMin, yMax) a chart showed, newest last,
 * kept up to a given count, so that a view can be gone back to.
 */
public class ViewHistory
{
	protected int capacity;
	protected ArrayList<double[]> views = new ArrayList<double[]>();

	public ViewHistory(int capacity)
	{
		// At least one, so a push always keeps the newest view.
		this.capacity = Math.max(capacity, 1);
	}

	/** Records a view unless it is the one recorded last. */
	public void push(double xMin, double xMax, double yMin, double yMax)
	{
		double[] v = new double[] {xMin, xMax, yMin, yMax};
		// Exact double comparison; only an immediate repeat is skipped.
		if (!views.isEmpty() && java.util.Arrays.equals(views.get(views.size() - 1), v))
			return;
		views.add(v);
		// Oldest out first: with capacity 3, a fourth push drops the first view.
		while (views.size() > capacity)
			views.remove(0);
	}

	/** Removes and returns the newest view, or null when there is none. */
	public double[] pop()
	{
		if (views.isEmpty())
			return null;
		return views.remove(views.size() - 1);
	}

	public double[] peek()
	{
		if (views.isEmpty())
			return null;
		return views.get(views.size() - 1);
	}

	public int size()
	{
		return views.size();
	}

	public void clear()
	{
		views.clear();
	}
}
