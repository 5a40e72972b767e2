package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

/**
 * Opens the picking window with the key that ties picks to traces: field record, field record
 * and point number, coordinates, line and point. The launch last run is kept in active,
 * where the picking window reads its mode.
 */
public class PickLauncher
{
	public enum PickMode
	{
		FFIDPointNumber, FFID, Coords, CombinedLinePoint, LinePoint
	}

	public static PickLauncher active = null;

	public final boolean check;
	public final PickMode mode;
	public final boolean forward;

	public PickLauncher(boolean check, PickMode mode, boolean forward)
	{
		this.check = check;
		this.mode = mode;
		this.forward = forward;
	}

	public void run()
	{
		try
		{
			// Set before the panel is created so that it reads this launch's mode. It stays set
			// after run, even if showing the panel fails.
			active = this;
			SharedApplicationData.singleton().getComponentManager().showComponent(
					PickingPanel.class.getName(), "", "", false);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
}
