package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Shared.FormDialog;

/**
 * The parameters of a delay time run: replacement velocity and datum elevation.
 * After an accepted showDialog() the values are in velocity and datum. A dialog made with
 * resetValues starts from the defaults each time it is shown; else it keeps the last values.
 */
public class DelayTimeDialog extends FormDialog
{
	protected static final double DEFAULT_VELOCITY = 2000.0;
	protected static final double DEFAULT_DATUM = 0.0;

	public double velocity = DEFAULT_VELOCITY;
	public double datum = DEFAULT_DATUM;
	protected boolean resetValues;

	public DelayTimeDialog(boolean resetValues)
	{
		super(null, "", "", "");
		this.resetValues = resetValues;
	}

	@Override
	public void showDialog()
	{
		try
		{
			// defaults are restored before the fields are filled, so a reset dialog never shows
			// the last accepted values.
			if (resetValues)
			{
				velocity = DEFAULT_VELOCITY;
				datum = DEFAULT_DATUM;
			}
			this.setValue(0, Double.toString(velocity));
			this.setValue(1, Double.toString(datum));
			super.showDialog();
			// values change only on accept; a cancel keeps the previous ones.
			if (this.accepted)
			{
				// the current value is passed along with the range: 1 to 100000 for velocity,
				// ±100000 for datum.
				velocity = getDouble(0, velocity, 1.0, 100000.0);
				datum = getDouble(1, datum, -100000.0, 100000.0);
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
}
