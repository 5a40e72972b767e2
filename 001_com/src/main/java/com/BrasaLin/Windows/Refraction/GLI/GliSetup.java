package com.BrasaLin.Windows.Refraction.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.GLI.Probe;

/**
 * Sets up the GLI model of the selected probe: its folder among the probe folders,
 * which the GLI panel lists as the models. ready tells whether the folder is there.
 */
public class GliSetup
{
	public boolean ready = false;

	public void update()
	{
		// reset first, so having no probe or an error leaves ready false.
		ready = false;
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			Probe probe = context.getSelectedProbe();
			if (probe == null) return;
			String folder = Tools_FileSystem.confirmSubDirectoryExists(context.getProbesDirectory(), probe.getName());
			// ready needs both a returned path and that path existing.
			ready = (folder != null) && Tools_FileSystem.exists_path(folder);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
}
