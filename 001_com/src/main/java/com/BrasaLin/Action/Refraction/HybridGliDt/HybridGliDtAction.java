package com.BrasaLin.Action.Refraction.HybridGliDt;

import com.SoldeBex.Data.History;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.HybridGLI.HybridModel;
import com.BrasaLin.Refraction.RefractionContext;

// ---------- ---------- ---------- ---------- ---------- ----------
// @class           HybridGliDtAction
// @description     Fills the hybrid GLI / delay-time model of the project from the delay-time
//                  results: for each shot and receiver the delay times of its first refractors
//                  (the model's time shift components), and the receivers' first refractor delays
// ---------- ---------- ---------- ---------- ---------- ----------
public class HybridGliDtAction extends ActionBase
{
	// action name, parameter key of the project name, history entry
	private static final String[] STRINGS = new String[3];
	/**
	 * Every entry starts empty so a lookup never yields null; until filled, the action name,
	 * parameter key and history prefix are empty.
	 */
	static
	{
		java.util.Arrays.fill(STRINGS, "");
	}

	public HybridGliDtAction()
	{
		super();
		actionName = STRINGS[0];
		paused = true;
		limit = 512;
		visible = true;
		modal = false;
		busy = true;
	}

	@Override
	public boolean execute(IProgressMonitor progress)
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			HybridModel model = context.getHybridModel();

			// the project named by the parameters, else the model's
			String name = parameters.string_get(STRINGS[1], model.getProjectName());
			// An empty or unchanged name keeps the open project; setProject is called only to
			// switch, and keeps the current cell size.
			if (name != null && name.length() > 0 && !name.equals(model.getProjectName()))
				model.setProject(name, model.getCellSize());

			Table_Abstract shots = context.shotTable();
			Table_Abstract receivers = context.receiverTable();
			if (shots == null || receivers == null)
			{
				failed = true;
				return false;
			}

			// Cleared first so that a receiver table without a first refractor column leaves no
			// delays from an earlier run.
			model.getDelayTimes().clear();
			progress.setPercentDone(0.0);
			// Shots are filled before receivers, and progress reports halfway between them.
			fill(model, shots, true);
			progress.setPercentDone(50.0);
			fill(model, receivers, false);
			progress.setPercentDone(100.0);

			History history = context.getHistory();
			if (history != null)
			{
				history.addWithTime(STRINGS[2] + model.getProjectName());
				history.save();
			}
			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			failureReason = ex.getMessage();
			failed = true;
			return false;
		}
	}

	// The components of each row of the shot or receiver table: the delay times of refractors 1 to 4
	protected void fill(HybridModel model, Table_Abstract table, boolean shots) throws Exception
	{
		// Column index of each component, or -1 where the table lacks that delay column; missing
		// components stay 0.0.
		int[] columns = new int[HybridModel.COMPONENTS];
		for (int c = 0; c < columns.length; c++)
		{
			String column = Pecos.getColNameDT(c);
			columns[c] = table.column_exists(column) ? table.column_indexOfColumn(column) : -1;
		}
		for (int row = 0; row < table.row_count(); row++)
		{
			// The id is always read from column 0 of the row.
			int id = table.getInt(row, 0);
			double[] components = new double[HybridModel.COMPONENTS];
			for (int c = 0; c < columns.length; c++)
				if (columns[c] >= 0)
					components[c] = table.getDouble(row, columns[c]);
			if (shots)
			{
				model.setShotComponents(id, components);
			}
			else
			{
				model.setReceiverComponents(id, components);
				// Only receivers feed the delay map, and only when the first component column
				// exists; the value is narrowed to float.
				if (columns[0] >= 0)
					model.getDelayTimes().put(id, (float) components[0]);
			}
		}
	}
}
