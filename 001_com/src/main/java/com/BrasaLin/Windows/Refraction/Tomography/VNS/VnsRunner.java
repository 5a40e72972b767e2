package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.RefractionModel;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.TomographyModel;
import com.BrasaLin.Refraction.Tomography.VNS.ReconstructionSolver;
import com.BrasaLin.Refraction.Tomography.VNS.TomographyModel.Station;
import com.BrasaLin.Refraction.Tomography.VNS.TomographySection;
import com.BrasaLin.Refraction.Tomography.VNS.VolumeData;
import com.BrasaLin.Windows.Refraction.Tomography.EikonalRunner;

/**
 * Runs the VNS tomography of the picks and tells whether it succeeded: the layer velocities of each picked
 * location are sampled at the depths of a volume over the stations and the picked locations, the
 * ReconstructionSolver spreads them over each depth slice, and the section of velocity profiles below the
 * stations' surface is the context's tomography.
 */
public class VnsRunner
{
	public enum VnsMode
	{
		InteractivePicks
	}

	public final VnsMode mode;
	public boolean succeeded = false;

	protected TomographySection result;

	public VnsRunner(VnsMode mode)
	{
		this.mode = mode;
	}

	public void run()
	{
		// Reset first, so a failed run or a run with no valid picks reports false.
		succeeded = false;
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			TomographyModel picks = context.getTomographyModel();
			picks.refresh();
			double[] extent = EikonalRunner.extent(context, picks);
			// The longest side divided by CELLS, never below 1. If CELLS were 100, a 500 by 200
			// extent gives cell 5, and a 50 by 20 extent gives 0.5, raised to 1.
			double cell = Math.max(1.0, Math.max(extent[2] - extent[0], extent[3] - extent[1]) / EikonalRunner.CELLS);
			// Adds one margin cell on each side plus one for the truncation. With cell 5, a 500
			// wide extent gives 3 + 100 = 103 columns.
			VolumeData volume = new VolumeData(3 + (int) ((extent[2] - extent[0]) / cell), 3 + (int) ((extent[3] - extent[1]) / cell), EikonalRunner.DEPTH_CELLS);
			float[] depths = new float[volume.getSizeZ()];
			for (int z = 0; z < depths.length; z++)
				depths[z] = (float) ((z + 0.5) * cell);
			int located = 0;
			for (RefractionModel m : picks.getEntries())
			{
				if (!m.isValid())
					continue;
				// The + 1 puts extent[0] at index 1, so index 0 is margin.
				int x = (int) Math.round((m.surfaceOffset - extent[0]) / cell) + 1, y = (int) Math.round((m.depthScale - extent[1]) / cell) + 1;
				for (int z = 0; z < depths.length; z++)
					volume.addSample(x, y, z, (float) m.getVelocityAt(depths[z]), 1.0f);
				located++;
			}
			// With no valid pick the context keeps its old tomography.
			if (located < 1)
				return;
			ReconstructionSolver solver = new ReconstructionSolver();
			solver.initFromVolume(volume, 3, 1);
			solver.filterSlices(null, 2, 0.5, 1, 0.5f, 1, false, true);
			TomographySection section = new TomographySection(volume.getSizeX(), volume.getSizeY(), depths, extent[0] - cell, extent[1] - cell, cell, 0.0);
			com.BrasaLin.Refraction.Tomography.VNS.TomographyModel stations = context.tomographyModel();
			for (int i = 0; i < volume.getSizeX(); i++)
				for (int j = 0; j < volume.getSizeY(); j++)
					section.setProfile(i, j, (float) surface(stations, extent[0] + (i - 1) * cell, extent[1] + (j - 1) * cell, extent[4]), volume.getReconstruction()[i][j]);
			context.setTomography(section);
			this.result = section;
			succeeded = true;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	public Object getResult()
	{
		return this.result;
	}

	/** Elevation of the station nearest to a position; the given elevation where there are no stations. */
	protected static double surface(com.BrasaLin.Refraction.Tomography.VNS.TomographyModel stations, double x, double y, double none)
	{
		// Without stations, extent[4] is the elevation.
		double best = Double.MAX_VALUE, elevation = none;
		for (HashMap_Integers<Station> map : java.util.Arrays.asList(stations.shotStations, stations.receiverStations))
			for (Station s : map.getValues())
			{
				double distance = Math.hypot(x - s.x, y - s.y);
				// Strict < means that at equal distance the first station wins, with shots read
				// before receivers.
				if (distance < best) { best = distance; elevation = s.elevation; }
			}
		return elevation;
	}
}
