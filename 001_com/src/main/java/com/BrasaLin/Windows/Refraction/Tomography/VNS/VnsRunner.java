package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Action.Tomography.RefractionTomography;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * Runs the VNS tomography of the picks through the project's action runner and tells
 * whether it succeeded; the result is the project's tomography model.
 */
public class VnsRunner
{
	public enum VnsMode
	{
		InteractivePicks
	}

	public final VnsMode mode;
	public boolean succeeded = false;

	protected RefractionTomography action;

	public VnsRunner(VnsMode mode)
	{
		this.mode = mode;
	}

	public void run()
	{
		succeeded = false;
		try
		{
			this.action = new RefractionTomography();
			RefractionContext.getInstance().runAction(this.action);
			succeeded = !this.action.failed;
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
