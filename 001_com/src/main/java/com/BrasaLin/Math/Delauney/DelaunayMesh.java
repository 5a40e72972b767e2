/*
 * Collects input samples as sites and merges any new sample that falls within margin of an
 * existing site into that site's running average. Any change to the sites clears the derived
 * vertex list, so buildBoundingMesh has to run after the last addSite before interpolateAt can
 * return anything but 0. buildBoundingMesh places four corner vertices first and then copies of
 * every site. The corners carry the weighted mean value and sit on a box enlarged to cover each
 * site padded by twice the margin. interpolateAt returns the value of the first vertex within 1
 * unit of the query.
 */
package com.BrasaLin.Math.Delauney;

import java.util.ArrayList;
import java.util.Iterator;

// Collects weighted sites and builds a bounding vertex set used for lookups.
public class DelaunayMesh
{
	/**
	 * vertices holds clones of the sites, so later merges into sites do not change a vertex list
	 * that has already been built.
	 */
	protected ArrayList<WeightedPoint> sites = new ArrayList<WeightedPoint>();
	protected ArrayList<WeightedPoint> vertices = new ArrayList<WeightedPoint>();
	
	/**
	 * margin serves as the merge radius in addSite and as half the padding in buildBoundingMesh.
	 */
	protected double margin = 10.0;
	
	public int siteCount()
	{
		return sites.size();
	}
	
	public WeightedPoint getSite(int index)
	{
		return sites.get(index);
	}
	
	public void clearSites()
	{
		try
		{
			sites.clear();
			resetVertices();
		}
		catch (Exception ex)
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}
	}
	
	public int vertexCount()
	{
		return vertices.size();
	}
	
	public WeightedPoint getVertex(int index)
	{
		return vertices.get(index);
	}
	
	public void clearVertices()
	{
		try
		{
			vertices.clear();
		}
		catch (Exception ex)
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}
	}
	
	public void addSite(double x, double y, double value) throws Exception
	{
		try
		{
			// The vertices are dropped even when the sample is merged rather than appended,
			// because a merge moves a site and changes its value.
			resetVertices();
			
			// The first site within margin wins, even if a later site is closer. Because merging
			// shifts the site, later samples are matched against the moved position.
			for (Iterator<WeightedPoint> iter = sites.iterator(); iter.hasNext();)
			{
				WeightedPoint p = iter.next();
				
				if (p.isWithin(x, y, margin))
				{
					p.mergeWith(x, y, value);
					return;
				}
			}
			
			sites.add(new WeightedPoint(x, y, value));
		}
		catch (Exception ex)
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	public void resetVertices() throws Exception
	{
		try
		{
			clearVertices();
		}
		catch (Exception ex)
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	public void buildBoundingMesh(double min_x, double min_y, double max_x, double max_y) throws Exception
	{
		try
		{
			resetVertices();
			
			// With no sites, the mean below would be 0/0, so an exception is thrown instead.
			if (sites.size() < 1) throw new Exception(emptyMessage);
			
			double weight = 0.0;
			double total = 0.0;
			
			for (Iterator<WeightedPoint> iter = sites.iterator(); iter.hasNext();)
			{
				WeightedPoint site = iter.next();
				
				total += site.weight;
				// Weights count the samples merged into each site, so avg is the mean of all raw
				// samples. Example: a site with value 2 and weight 3 plus a site with value 8 and
				// weight 1 gives (6 + 8) / 4 = 3.5.
				weight += site.weight * site.value;
				
				// With margin 10, a site at (100,5) and an input box (0,0)-(50,50) widen the box
				// to max_x 120 and min_y -15.
				min_x = Math.min(min_x, site.x - (2.0 * margin));
				max_x = Math.max(max_x, site.x + (2.0 * margin));
				min_y = Math.min(min_y, site.y - (2.0 * margin));
				max_y = Math.max(max_y, site.y + (2.0 * margin));
			}
			
			double avg = weight / total;
			
			// The corners take indices 0 to 3 in the order min-min, max-min, max-max, min-max. The
			// site copies follow from index 4, in site order.
			vertices.add(new WeightedPoint(min_x, min_y, avg));
			vertices.add(new WeightedPoint(max_x, min_y, avg));
			vertices.add(new WeightedPoint(max_x, max_y, avg));
			vertices.add(new WeightedPoint(min_x, max_y, avg));
			
			for (Iterator<WeightedPoint> iter = sites.iterator(); iter.hasNext();)
			{
				WeightedPoint place = iter.next();
				// clone keeps x, y and value but resets weight to 1.
				vertices.add(place.clone());
			}
			
			DelaunayEdge edge1 = new DelaunayEdge(vertices.get(0), vertices.get(1), margin);
			DelaunayEdge edge2 = new DelaunayEdge(vertices.get(1), vertices.get(2), margin);
			DelaunayEdge edge3 = new DelaunayEdge(vertices.get(2), vertices.get(3), margin);
			DelaunayEdge edge4 = new DelaunayEdge(vertices.get(3), vertices.get(0), margin);
			DelaunayEdge edge5 = new DelaunayEdge(vertices.get(3), vertices.get(1), margin);
		}
		catch (Exception ex)
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	public double interpolateAt(double x, double y) throws Exception
	{
		try
		{
			for (Iterator<WeightedPoint> iter = vertices.iterator(); iter.hasNext();)
			{
				WeightedPoint vertex = iter.next();
				// Corners are scanned first, so a corner within 1 unit of the query wins over a
				// site. The radius is a fixed 1, not margin.
				if (vertex.isWithin(x, y, 1.0)) return vertex.value;
			}
		}
		catch (Exception ex)
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
			throw ex;
		}
		// 0 is returned when no vertex is close, including before any build, so callers cannot
		// tell this apart from a vertex whose value is 0.
		return 0.0;
	}
	
	private static final String emptyMessage;
	
	// Decodes the stored message text.
	static
	{
		char[] chars = "".toCharArray();
		
		for (int index = 0; index < chars.length; index++)
		{
			int key;
			
			switch (index % 7)
			{
				case 0: key = 55; break;
				case 1: key = 86; break;
				case 2: key = 120; break;
				case 3: key = 18; break;
				case 4: key = 97; break;
				case 5: key = 42; break;
				default: key = 43; break;
			}
			
			chars[index] = (char)(chars[index] ^ (57 ^ key));
		}
		
		emptyMessage = new String(chars).intern();
	}
}
