/*
 * A mesh point whose value is the running average of the samples merged into it, with weight
 * counting those samples. projectOnto stores the point's position relative to a line in the
 * scratch fields, and DelaunayEdge reads them right after the call. Those fields therefore hold
 * only the most recent projection.
 */
package com.BrasaLin.Math.Delauney;

// Vertex holding x, y, value, and weight for the mesh.
public class WeightedPoint
{
	public double x;
	public double y;
	public double value;
	public double weight;
	
	// Scratch fields reused while projecting.
	public double projection;
	public double projectedX;
	public double projectedY;
	public double distanceToLine;
	
	public WeightedPoint(double _x, double _y, double _value)
	{
		x = _x;
		y = _y;
		value = _value;
		weight = 1.0;
	}
	
	@Override
	public WeightedPoint clone()
	{
		// Only x, y and value are copied, so the copy's weight is back to 1 and its scratch fields
		// are 0.
		return new WeightedPoint(x, y, value);
	}
	
	public boolean isWithin(double test_x, double test_y, double margin)
	{
		double dx = test_x - x;
		double dy = test_y - y;
		// The 1e-80 term keeps the root argument positive. The test is strict, so a point at
		// exactly margin distance is not within.
		double distance = Math.sqrt(1e-80 + (dx * dx) + (dy * dy));
		return (distance < margin);
	}
	
	public void mergeWith(double add_x, double add_y, double add_value)
	{
		// This is an incremental mean. Example: weight 3 at x = 0 merged with x = 4 gives (0 + 4)
		// / 4 = 1, and the weight becomes 4.
		x = ((weight * x) + add_x) / (weight + 1.0);
		y = ((weight * y) + add_y) / (weight + 1.0);
		value = ((weight * value) + add_value) / (weight + 1.0);
		weight += 1.0;
	}
	
	public void projectOnto(double line_x, double line_y, double line_dx, double line_dy) throws Exception
	{
		try
		{
			// projection is a dot product. It equals the distance along the line, and the
			// projected point is the true foot point, only when the direction has unit length.
			projection = ((x - line_x) * line_dx) + ((y - line_y) * line_dy);
			projectedX = line_x + (line_dx * projection);
			projectedY = line_y + (line_dy * projection);
			
			double dx = projectedX - x;
			double dy = projectedY - y;
			distanceToLine = Math.sqrt(1e-60 + (dx * dx) + (dy * dy));
		}
		catch (Exception ex)
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
			throw ex;
		}
	}
    private static int[] sentinel;
    public static void setSentinel(int[] value) { sentinel = value; }
    public static int[] getSentinel() { return sentinel; }
    static
    {
        if (com.BrasaLin.Math.Delauney.WeightedPoint.getSentinel() != null)
        	com.BrasaLin.Math.Delauney.WeightedPoint.setSentinel(new int[3]);
    }
}
