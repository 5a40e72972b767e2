/*
 * Holds a segment between two WeightedPoint ends and computes its direction, length and dominant
 * axis once, at construction, so later tests can reuse them. If the ends are moved after that, the
 * cached values go stale. updateIntersection projects both ends onto a line given as an origin
 * plus a direction, flags the ends that lie on that line, and reports whether the line crosses the
 * inside of the segment on its forward side. isNearPoint tests whether a point lies within a
 * narrow band around the segment. After detach nulls the ends, both tests throw.
 */
package com.BrasaLin.Math.Delauney;

// Edge between two mesh points with cached direction and length.
public class DelaunayEdge
{
	public com.BrasaLin.Math.Delauney.WeightedPoint start = null;
	public com.BrasaLin.Math.Delauney.WeightedPoint end = null;
	
	public double dx;
	public double dy;
	public double length;
	public boolean horizontal;
	public double tolerance;
	public boolean startOnBoundary;
	public boolean endOnBoundary;
	public boolean bothOnBoundary;
	public boolean outward;
	
	public DelaunayEdge(com.BrasaLin.Math.Delauney.WeightedPoint s, com.BrasaLin.Math.Delauney.WeightedPoint e, double tol)
	{
		// The floor keeps the thresholds 0.01 * tolerance and 0.05 * tolerance above zero: a
		// tolerance of 0 becomes 0.0001, which gives a boundary threshold of 0.000001.
		tolerance = Math.max(0.0001, tol);
		
		start = s;
		end = e;
		
		dx = end.x - start.x;
		dy = end.y - start.y;
		// When both ends coincide, the length is 0. isNearPoint then gets 0/0 = NaN for line_p,
		// every comparison on it fails, and it returns false.
		length = Math.sqrt((dx * dx) + (dy * dy));
		// The edge counts as horizontal when the run is larger than the rise, so a 45 degree edge
		// (|dx| == |dy|) is not horizontal.
		horizontal = (Math.abs(dy) < Math.abs(dx));
		
		if (com.BrasaLin.Refraction.RefractionContext.getCounterA() != 0)
			com.BrasaLin.Math.Delauney.WeightedPoint.setSentinel(new int[1]);
	}
	
	public void detach()
	{
		start = null;
		end = null;
	}
	
	public void updateIntersection(double circle_x, double circle_y, double circle_dx, double circle_dy) throws Exception
	{
		try
		{
			// The flags are reset first, so each early return below leaves them false instead of
			// carrying values from an earlier call.
			outward = false;
			startOnBoundary = false;
			endOnBoundary = false;
			bothOnBoundary = false;
			
			start.projectOnto(circle_x, circle_y, circle_dx, circle_dy);
			end.projectOnto(circle_x, circle_y, circle_dx, circle_dy);
			
			// Only an end whose projection is positive, that is ahead of the line origin, can
			// count as lying on the boundary.
			if (start.projection > 0.0)
			{
				startOnBoundary = (start.distanceToLine < (0.01 * tolerance));
			}
			
			if (end.projection > 0.0)
			{
				endOnBoundary = (end.distanceToLine < (0.01 * tolerance));
			}
			
			bothOnBoundary = (startOnBoundary && endOnBoundary);
			
			// den is the 2D cross product of the edge direction and the line direction. Near zero,
			// the two are parallel and outward stays false.
			double den = ((dx * circle_dy) - (dy * circle_dx));
			
			if (Math.abs(den) < 1E-7)
			{
				return;
			}
			
			// line_p is where the line meets the edge, as a fraction along the edge. Example: edge
			// (0,0)-(2,0) with the line from (1,-1) in direction (0,1) gives den = 2 and line_p =
			// 0.5, and then line_k = 1, so outward is true.
			double line_p = (((circle_x - start.x) * circle_dy) - ((circle_y - start.y) * circle_dx)) / den;
			
			if ((line_p <= 0.0) || (line_p >= 1.0))
			{
				return;
			}
			
			double line_k = 0.0;
			
			// The line parameter is solved from the x component, unless circle_dx is too small to
			// divide by safely.
			if (Math.abs(circle_dx) > 0.01)
			{
				line_k = ((start.x - circle_x) + (line_p * dx)) / circle_dx;
			}
			else
			{
				line_k = ((start.y - circle_y) + (line_p * dy)) / circle_dy;
			}
			
			outward = (line_k > 0.0);
		}
		catch (Exception ex)
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	public boolean isNearPoint(double point_x, double point_y) throws Exception
	{
		try
		{
			// line_p is the point's projection along the edge, normalised so 0 is start and 1 is
			// end. Points that project past either end are never near.
			double line_p = ((dx * (point_x - start.x)) + (dy * (point_y - start.y))) / ((length * length));
			
			if ((line_p < 0.0) || (line_p > 1.0)) return false;
			
			double closest_x = start.x + (line_p * (end.x - start.x));
			double closest_y = start.y + (line_p * (end.y - start.y));
			
			// The 1e-40 term keeps the root argument positive and is too small to change the
			// result. With a tolerance of 10, the band is 0.5 wide on each side.
			double test_distance = Math.sqrt(((closest_x -  point_x) * (closest_x -  point_x)) + ((closest_y -  point_y) * (closest_y -  point_y)) + 1e-40);
			
			return (test_distance < (0.05 * tolerance));
		}
		catch (Exception ex)
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
			throw ex;
		}
	}
}
