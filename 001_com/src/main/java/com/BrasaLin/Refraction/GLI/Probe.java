package com.BrasaLin.Refraction.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Math.Grid;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * A GLI model kept as a folder among the probe folders: its grid files, in name order, are the
 * velocity grid (x) and the thickness grid (y) of each layer in turn. evaluate() gives the vertical
 * time through the layers at a bin; start() watches the folder and reloads the grids while a GLI
 * run writes them, until stop().
 */
public class Probe
{
	protected String name = "";
	protected ArrayList<Grid> xGrids = new ArrayList<Grid>();
	protected ArrayList<Grid> yGrids = new ArrayList<Grid>();
	protected boolean loaded = false;
	protected volatile boolean running = false;
	protected Thread watcher = null;
	protected long lastModified = 0;

	/** Reload interval (ms) while watching. */
	public long interval = 2000;

	public Probe()
	{
	}

	public String getName() { return name; }

	public void setName(String name)
	{
		this.name = (name == null) ? "" : name;
		loaded = false;
	}

	public boolean isLoaded() { return loaded; }
	public boolean isRunning() { return running; }

	public String getFolder()
	{
		// A subfolder of the probes directory, named after the model.
		return RefractionContext.getInstance().getProbesDirectory() + File.separator + name;
	}

	protected long folderStamp(String folder)
	{
		long stamp = 0;
		File[] files = new File(folder).listFiles();
		// The stamp is the newest modification time in the folder, 0 when the folder is missing.
		if (files != null) for (File f : files) stamp = Math.max(stamp, f.lastModified());
		return stamp;
	}

	/** Reads the grids of the folder. */
	public synchronized void load()
	{
		try
		{
			// New lists are filled and then swapped in, so readers never see a half-filled list.
			ArrayList<Grid> xs = new ArrayList<Grid>(), ys = new ArrayList<Grid>();
			String folder = getFolder();
			if (Tools_FileSystem.exists_path(folder))
			{
				ArrayList<String> files = Tools_FileSystem.files(folder, true);
				// The sorted names pair up as velocity and thickness grids; a last odd file is
				// ignored.
				Collections.sort(files);
				for (int i = 0; i + 1 < files.size(); i += 2)
				{
					xs.add(new Grid(files.get(i)));
					ys.add(new Grid(files.get(i + 1)));
				}
				lastModified = folderStamp(folder);
			}
			xGrids = xs;
			yGrids = ys;
			// Set even when the folder is missing, so the watcher waits for a newer stamp.
			loaded = true;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	/** Number of layer grid pairs. */
	public int count() { return xGrids.size(); }

	/** Number of layers above the last (refractor) grid pair. */
	public int getLayerCount() { return Math.max(0, xGrids.size() - 1); }

	public ArrayList<Grid> getXGrids() { return xGrids; }
	public ArrayList<Grid> getYGrids() { return yGrids; }

	/** Rebuilds the grids of layer i (1 based): fills their empty bins. */
	public void update(int layer)
	{
		try
		{
			// Layers are 1 based here.
			int i = layer - 1;
			if (i < 0 || i >= xGrids.size()) return;
			xGrids.get(i).interpolate();
			yGrids.get(i).interpolate();
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	/** Vertical time (s) through the layers above the refractor at bin (inline, crossline): thickness / velocity summed. */
	public double evaluate(int inline, int crossline)
	{
		double time = 0.0;
		for (int i = 0; i < getLayerCount(); i++)
		{
			Grid vGrid = xGrids.get(i), hGrid = yGrids.get(i);
			// Bins are taken relative to each grid's own inline and crossline minimum; bins
			// outside a grid are skipped.
			int a = inline - vGrid.inlineMin(), b = crossline - vGrid.crosslineMin();
			if (a < 0 || b < 0 || a >= vGrid.values.length || b >= vGrid.values[a].length) continue;
			if (a >= hGrid.values.length || b >= hGrid.values[a].length) continue;
			float v = vGrid.values[a][b];
			// Bins without a positive velocity add nothing.
			if (v > 0.0f) time += hGrid.values[a][b] / v;
		}
		return time;
	}

	/** Starts watching the folder: the grids are reloaded whenever its files change. */
	public synchronized void start()
	{
		// Only one watcher runs at a time.
		if (running) return;
		running = true;
		watcher = new Thread(() ->
		{
			while (running)
			{
				try
				{
					// Loads on the first pass and whenever a file is newer than the last load.
					if (!loaded || folderStamp(getFolder()) > lastModified) load();
					Thread.sleep(interval);
				}
				catch (InterruptedException ie) { break; }
				catch (Exception ex) {ExceptionMonitor.add(ex);}
			}
		});
		// A daemon thread does not keep the JVM alive.
		watcher.setDaemon(true);
		watcher.start();
	}

	public synchronized void stop()
	{
		running = false;
		// The interrupt also wakes the thread from its sleep.
		if (watcher != null) watcher.interrupt();
		watcher = null;
	}
}
