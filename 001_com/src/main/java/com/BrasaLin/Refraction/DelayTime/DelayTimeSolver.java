package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

// ---------- ---------- ---------- ---------- ---------- ----------
// @class           DelayTimeSolver
// @description     Predicts first-break times of an ensemble's traces from the
//                  project's delay-time layers and writes them as picks
// ---------- ---------- ---------- ---------- ---------- ----------
public class DelayTimeSolver
{
	// table and column of the predicted pick
	private static final String[] KEYS = new String[2];
	static
	{
		java.util.Arrays.fill(KEYS, "");
	}

	public ColumnOrder getModel()
	{
		return RefractionContext.getDataSources().getColumnOrder();
	}

	// ---------- ---------- ---------- ---------- ---------- ----------
	// @method        pick
	// @description   Writes each trace's predicted first-break time; the flags choose which
	//                refractor kinds may give the first arrival
	// ---------- ---------- ---------- ---------- ---------- ----------
	public void pick(Ensemble ensemble, boolean direct, boolean refracted, boolean deepest, boolean rays, boolean smooth)
	{
		try
		{
			ColumnOrder model = getModel();
			// The pick column is added to the ensemble's dictionary as Float once per call, before
			// any trace is written.
			int column = ensemble.dictionary().addEntry(KEYS[0], KEYS[1], DataType.Float);
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				EnsembleTrace.GeometryError geometry = trace.geometryErrorData();
				// offsetDistance is read below, so the offset and azimuth are prepared first where
				// not already done.
				if (!geometry.isOffsetAzimuthPrepared) geometry.prepOffAz();
				// Delays are looked up at the source–receiver midpoint: a source at x 100 and a
				// receiver at x 300 use x 200.
				double midX = 0.5 * (geometry.sourceX + geometry.receiverX);
				double midY = 0.5 * (geometry.sourceY + geometry.receiverY);
				model.updateDelays(midX, midY, geometry.offsetDistance);
				// Skipped traces keep whatever their header already held in the pick column.
				if (model.activeCount < 1) continue;
				if (model.flagF && !direct && !rays) continue;
				if (model.flagG && !(refracted || deepest || smooth || rays)) continue;
				trace.header().putFloat(column, (float) model.referenceValue);
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
}
