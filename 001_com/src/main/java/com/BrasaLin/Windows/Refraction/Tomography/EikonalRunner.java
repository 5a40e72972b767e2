package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Action.Tomography.RefractionTomography;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * Runs a tomography of the refraction picks through the project's action runner and
 * tells whether it succeeded; the result is the project's tomography model.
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

	public final SolverKind kind;
	public final PickSource source;

	public boolean succeeded = false;
	public boolean completed = false;

	protected RefractionTomography action;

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
			this.action = new RefractionTomography();
			RefractionContext.getInstance().runAction(this.action);
			succeeded = !this.action.failed;
			completed = succeeded;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	public Object getResult()
	{
		try
		{
			return RefractionContext.getInstance().getTomographyModel();
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
		return null;
	}
}
