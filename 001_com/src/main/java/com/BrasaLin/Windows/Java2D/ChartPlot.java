package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * An off-screen chart: paints its layers through a ChartRenderer into an image, with the
 * given transform, and records each view it paints in a ViewHistory.
 */
public class ChartPlot
{
	protected ViewTransform transform;
	protected ViewHistory history;
	protected ChartRenderer renderer;
	protected ArrayList<ChartLayer> layers = new ArrayList<ChartLayer>();
	protected BufferedImage image = null;
	/** Set to have the next computeBounds / redraw start afresh. */
	public boolean recalculate = true;

	public ChartPlot(ViewTransform transform, ViewHistory history)
	{
		this.transform = transform;
		this.history = history;
		// This renderer has its own 64-colour scale, not one shared with other plots.
		renderer = new ChartRenderer(transform, new ColorScale(64));
	}

	public ArrayList<ChartLayer> getLayers()
	{
		return layers;
	}

	protected void syncLayers()
	{
		// Rebuilt from layers on every sync, so changes made through getLayers take effect at the
		// next computeBounds or redraw; null layers and layers without a paintable are left out.
		ArrayList<LayerEntry> entries = renderer.getLayers();
		entries.clear();
		for (ChartLayer layer : layers)
		{
			if (layer == null || layer.paintable == null)
				continue;
			LayerEntry e = new LayerEntry();
			e.painter = layer.paintable;
			e.layerIndex = layer.order;
			entries.add(e);
		}
		// recalculate is used once: it invalidates the renderer and is then cleared.
		if (recalculate)
			renderer.invalidate();
		recalculate = false;
	}

	/** Gathers the x and y ranges of all layers. */
	public void computeBounds()
	{
		try
		{
			syncLayers();
			renderer.updateRanges();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public Range_Double getXRange()
	{
		return renderer.getXRange();
	}

	public Range_Double getYRange()
	{
		return renderer.getYRange();
	}

	/** Paints the layers into the image. */
	public void redraw()
	{
		try
		{
			syncLayers();
			// A redraw always invalidates, whatever recalculate holds.
			renderer.invalidate();
			image = renderer.render();
			// Only a valid view is pushed from here.
			if (history != null && transform.isValid())
				history.push(transform.getMinX(), transform.getMaxX(), transform.getMinY(), transform.getMaxY());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public BufferedImage getImage()
	{
		// Renders on first use; if rendering fails the image stays null and the next call tries
		// again.
		if (image == null)
			redraw();
		return image;
	}
}
