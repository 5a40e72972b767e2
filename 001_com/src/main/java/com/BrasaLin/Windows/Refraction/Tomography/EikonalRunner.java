package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionRegistry;
import com.BrasaLin.Action.JavaSeisViewer;
import com.BrasaLin.Action.Tomography.RefractionTomography;
import com.BrasaLin.Data.TraceTable.TomographyTrace;
import com.BrasaLin.Data.TraceTable.TraceTableScanner;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.RefractionModel;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.TomographyModel;
import com.BrasaLin.Refraction.Tomography.RefractionReconstructor;
import com.BrasaLin.Refraction.Tomography.RefractionSolver;
import com.BrasaLin.Refraction.Tomography.TomographyInput;
import com.BrasaLin.Refraction.Tomography.VelocityGridBuilder;
import com.BrasaLin.Refraction.Tomography.VelocityModel;
import com.BrasaLin.Windows.Action.ProgressDialog;

/**
 * Runs a tomography of the refraction picks and tells whether it succeeded. The model is a grid over the
 * stations and the picked locations; its starting slowness comes from the interactive picks' layers or from
 * the project's layer grids (PickSource). The picks of the trace table are traced through it by the solver
 * jobs of a RefractionTomography and the model is solved from their residuals, by the RefractionReconstructor
 * for the eikonal kind, by the RefractionSolver on its velocities for the FWI kind. The result is the
 * context's tomography input, and its times of the picks go to the trace table (TomographyTrace). The solver
 * runs as an action in a modal progress dialog, so the window stays live while run() waits for it.
 */
public class EikonalRunner
{
	public enum SolverKind
	{
		Eikonal3D, FWI3D
	}

	public enum PickSource
	{
		InteractivePicks, Linear
	}

	/** Cells across the larger side of the model; cells down. */
	public static final int CELLS = 40;
	public static final int DEPTH_CELLS = 20;

	public final SolverKind kind;
	public final PickSource source;

	/**
	 * Both are reset by run and become true together only after a finished solve. A failure,
	 * exception or unfinished state leaves both false.
	 */
	public boolean succeeded = false;
	public boolean completed = false;

	protected RefractionTomography action;
	protected TomographyInput result;

	public EikonalRunner(SolverKind kind, PickSource source)
	{
		this.kind = kind;
		this.source = source;
	}

	public void run()
	{
		succeeded = false;
		completed = false;
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			double[] extent = extent(context, context.getTomographyModel());
			// Cell size is the larger side over CELLS, at least 1. For 2000 by 800: cell 50, nx =
			// 3 + 40 = 43, ny = 3 + 16 = 19. The origin sits one cell before the minimum, so the
			// grid reaches two cells past the maximum. An empty extent gives cell 1 and a 3 by 3
			// grid.
			double cell = Math.max(1.0, Math.max(extent[2] - extent[0], extent[3] - extent[1]) / CELLS);
			TomographyInput input = new TomographyInput(3 + (int) ((extent[2] - extent[0]) / cell), 3 + (int) ((extent[3] - extent[1]) / cell),
				DEPTH_CELLS, cell, extent[0] - cell, extent[1] - cell, extent[4], 1.0f);
			if (source == PickSource.Linear)
				VelocityGridBuilder.fillVelocityGrid(input);
			else
				fillFromPicks(input, context.getTomographyModel());
			Solver solver = new Solver();
			this.action = solver;
			solver.model = input;
			solver.kind = kind;
			ActionRegistry actions = new ActionRegistry();
			actions.addAction(solver);
			// The dialog is modal, so the solver's state is final when it is checked next.
			new ProgressDialog(actions);
			if (solver.state != JavaSeisViewer.Finished)
				return;
			// The result is the same grid the solver updated in place and handed to the context.
			this.result = input;
			succeeded = true;
			completed = true;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	public Object getResult()
	{
		return this.result;
	}

	/** x0, y0, x1, y1 of the stations and the picked locations, and the highest station elevation. */
	public static double[] extent(RefractionContext context, TomographyModel picks)
	{
		// Starts inverted so the first point sets every bound.
		double[] e = new double[] {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
		try
		{
			com.BrasaLin.Refraction.Tomography.VNS.TomographyModel stations = context.tomographyModel();
			for (Object o : stations.shotStations.getValues()) add(e, (com.BrasaLin.Refraction.Tomography.VNS.TomographyModel.Station) o);
			for (Object o : stations.receiverStations.getValues()) add(e, (com.BrasaLin.Refraction.Tomography.VNS.TomographyModel.Station) o);
			if (picks != null)
				for (RefractionModel m : picks.getEntries())
				{
					// A pick uses surfaceOffset as x and depthScale as y. Picks never affect the
					// elevation.
					e[0] = Math.min(e[0], m.surfaceOffset); e[1] = Math.min(e[1], m.depthScale);
					e[2] = Math.max(e[2], m.surfaceOffset); e[3] = Math.max(e[3], m.depthScale);
				}
			// With no stations and no picks, the area collapses to the origin.
			if (e[0] > e[2]) { e[0] = 0.0; e[1] = 0.0; e[2] = 0.0; e[3] = 0.0; }
			// Elevation comes from stations only, and is 0 when there are none.
			if (e[4] == -Double.MAX_VALUE) e[4] = 0.0;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
		return e;
	}

	protected static void add(double[] e, com.BrasaLin.Refraction.Tomography.VNS.TomographyModel.Station s)
	{
		e[0] = Math.min(e[0], s.x); e[1] = Math.min(e[1], s.y);
		e[2] = Math.max(e[2], s.x); e[3] = Math.max(e[3], s.y);
		e[4] = Math.max(e[4], s.elevation);
	}

	/** The picked model nearest to a position among those whose layers compute, or null. */
	public static RefractionModel nearest(TomographyModel picks, double x, double y)
	{
		RefractionModel best = null;
		double distance = Double.MAX_VALUE;
		for (RefractionModel m : picks.getEntries())
		{
			double d = Math.hypot(x - m.surfaceOffset, y - m.depthScale);
			// Invalid models are skipped even when closer; null is returned when none is valid.
			if (m.isValid() && d < distance) { best = m; distance = d; }
		}
		return best;
	}

	/** Slowness (ms per unit) of each cell from the layers of the nearest picked model, at the cell's depth. */
	protected void fillFromPicks(TomographyInput input, TomographyModel picks) throws Exception
	{
		picks.refresh();
		for (int x = 0; x < input.getNx(); x++)
			for (int y = 0; y < input.getNy(); y++)
			{
				// Only the cell's x and y are needed, so depth index 0 is used for the position.
				input.makePositionFromIndex(x, y, 0);
				RefractionModel m = nearest(picks, input.x, input.y);
				// Cells with no valid model keep the slowness already in the grid.
				if (m == null)
					continue;
				for (int z = 0; z < input.getNz(); z++)
					input.getSlownessGrid()[x][y][z] = (float) (1000.0 / m.getVelocityAt((z + 0.5) * input.getCellSize()));
			}
	}

	/** The tomography action whose solver jobs trace the picks through the model. */
	protected static class Solver extends RefractionTomography
	{
		protected SolverKind kind;

		/** Solves the model from the picks of the project's trace table, hands it to the context and writes the model times of the picks. */
		@Override
		public boolean execute(IProgressMonitor monitor)
		{
			try
			{
				RefractionContext context = RefractionContext.getInstance();
				// On false the context keeps its previous tomography input.
				if (!solve(context.traceTable(), kind))
					return false;
				context.setTomographyInput(model);
				// A failure writing the pick times is reported but still counts as success.
				try {new TomographyTrace().scan(context.traceTable(), null);}
				catch (Exception ex) {ExceptionMonitor.add(ex);}
				return true;
			}
			catch (Exception ex) {ExceptionMonitor.add(ex);}
			return false;
		}

		/**
		 * Traces the picks of the trace table (time, shot and receiver rows) through the model in one job a
		 * processor, iterationCount times; after each pass but the last the jobs' residuals are back-projected
		 * into the model and it is solved by the chosen solver. False when there are no picks or on cancel.
		 */
		public boolean solve(ITraceTable traceTable, SolverKind kind) throws Exception
		{
			// One job per processor, and at least one.
			final SolverJob[] jobs = new SolverJob[Math.max(1, Runtime.getRuntime().availableProcessors())];
			for (int i = 0; i < jobs.length; i++)
				jobs[i] = new SolverJob(i, model, (int) (traceTable.rowCount() / jobs.length));
			TraceTableScanner picks = new TraceTableScanner()
			{
				int next = 0;
				// Picks with no positive time are skipped. The rest are dealt round-robin across
				// the jobs.
				@Override public void processRow() { if (timeValue > 0) jobs[next++ % jobs.length].addSample(timeValue, shotRow, receiverRow, timeValue); }
				@Override public void finish() {}
			};
			picks.scan(traceTable, null);
			int samples = 0;
			for (SolverJob job : jobs) samples += job.count;
			// Without any picks, no pass runs.
			if (samples < 1)
				return false;
			for (int iteration = 1; iteration <= iterationCount; iteration++)
			{
				Worker[] workers = new Worker[jobs.length];
				for (int i = 0; i < jobs.length; i++)
				{
					jobs[i].iteration = iteration;
					jobs[i].maxIterations = iterationCount;
					workers[i] = new Worker(jobs[i]);
					workers[i].start();
				}
				// Every worker finishes before update reads the jobs' buffers.
				for (Worker worker : workers) worker.join();
				// Cancel is honoured only between passes.
				if (cancelRequested)
					return false;
				// No update follows the last pass, so its residuals describe the returned model.
				if (iteration < iterationCount)
					update(jobs, kind);
			}
			// the last pass's residuals by shot and receiver row, at the stations' positions
			for (SolverJob job : jobs)
			{
				job.mergeBins(model.shotEntries, job.shotBins);
				job.mergeBins(model.receiverEntries, job.receiverBins);
			}
			locate(model.shotEntries, RefractionContext.getInstance().tomographyModel().shotStations);
			locate(model.receiverEntries, RefractionContext.getInstance().tomographyModel().receiverStations);
			return true;
		}

		protected void locate(HashMap_Integers<TomographyInput.TraceEntry> entries, HashMap_Integers<com.BrasaLin.Refraction.Tomography.VNS.TomographyModel.Station> stations) throws Exception
		{
			for (Object o : stations.getValues())
			{
				com.BrasaLin.Refraction.Tomography.VNS.TomographyModel.Station s = (com.BrasaLin.Refraction.Tomography.VNS.TomographyModel.Station) o;
				TomographyInput.TraceEntry e = entries.get(s.row);
				if (e == null)
					continue;
				// Mean residual per hit. With no hits it divides by 1, leaving the sum.
				e.residual = e.sumResidual / Math.max(1, e.hits);
				// Entries match stations by row; stations without an entry are skipped.
				e.x = s.x; e.y = s.y; e.z = s.elevation;
			}
		}

		/** Sums the jobs' back-projections into the model (cells no ray crossed keep their slowness) and solves it. */
		protected void update(SolverJob[] jobs, SolverKind kind)
		{
			float[][][] value = model.getRefraction(), weight = model.getWeights(), density = model.getDensity(), speed = model.getSpeed();
			for (int x = 0; x < model.getNx(); x++)
				for (int y = 0; y < model.getNy(); y++)
					for (int z = 0; z < model.getNz(); z++)
					{
						value[x][y][z] = 0; weight[x][y][z] = 0; density[x][y][z] = 0;
						for (SolverJob job : jobs)
						{
							value[x][y][z] += job.pathModel.getRefraction()[x][y][z];
							weight[x][y][z] += job.pathModel.getWeights()[x][y][z];
							density[x][y][z] += job.pathModel.getDensity()[x][y][z];
							// Each job's buffers are zeroed once summed, so the next pass starts
							// empty.
							job.pathModel.getRefraction()[x][y][z] = 0; job.pathModel.getWeights()[x][y][z] = 0; job.pathModel.getDensity()[x][y][z] = 0;
						}
						// Weighted mean of the back-projections: a sum of 6 over a weight of 3
						// gives 2. Cells with zero weight take the current speed.
						value[x][y][z] = (weight[x][y][z] > 0) ? value[x][y][z] / weight[x][y][z] : speed[x][y][z];
					}
			if (kind == SolverKind.Eikonal3D)
			{
				RefractionReconstructor reconstructor = new RefractionReconstructor();
				reconstructor.initialize(model, binSizeX, iterationCount);
				reconstructor.reconstruct(binSizeX, 1, 0.5f, mode);
				for (int x = 0; x < model.getNx(); x++)
					for (int y = 0; y < model.getNy(); y++)
						System.arraycopy(value[x][y], 0, speed[x][y], 0, model.getNz());
				return;
			}
			VelocityModel velocities = new VelocityModel(model.getNx(), model.getNy(), model.getNz());
			for (int x = 0; x < model.getNx(); x++)
				for (int y = 0; y < model.getNy(); y++)
					for (int z = 0; z < model.getNz(); z++)
						velocities.addObservation(x, y, z, 1000.0f / value[x][y][z], Math.max(1.0e-6f, density[x][y][z]));
			RefractionSolver solver = new RefractionSolver();
			solver.initialize(velocities, binSizeX, iterationCount);
			solver.reconstruct(binSizeX, 1, 0.5f, mode);
			for (int x = 0; x < model.getNx(); x++)
				for (int y = 0; y < model.getNy(); y++)
					for (int z = 0; z < model.getNz(); z++)
						speed[x][y][z] = 1000.0f / velocities.getVelocity()[x][y][z];
		}
	}
}
