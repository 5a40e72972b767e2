/*
 * Wraps JSpinner with an integer SpinnerNumberModel and reads or writes its value as an int,
 * logging errors instead of throwing them.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class IntSpinner extends JSpinner
{
    public IntSpinner(int start, int min, int max, int step)
    {
        try
        {
            // SpinnerNumberModel rejects a start outside min..max; the error is logged and the
            // spinner keeps the number model JSpinner created by default, so the casts below still
            // work.
            setModel(new SpinnerNumberModel(start, min, max, step));
        }
        catch (Exception error)
        {
            ExceptionMonitor.add(error);
        }
    }

    public void setIntValue(int value)
    {
        try
        {
            SpinnerNumberModel model = (SpinnerNumberModel) getModel();
            model.setValue(value);
        }
        catch (Exception error)
        {
            ExceptionMonitor.add(error);
        }
    }

    public int getIntValue()
    {
        int value = 0;

        try
        {
            SpinnerNumberModel model = (SpinnerNumberModel) getModel();
            // Returns 0 if reading fails; a number that is not a whole number is truncated by
            // intValue.
            value = model.getNumber().intValue();
        }
        catch (Exception error)
        {
            ExceptionMonitor.add(error);
        }

        return value;
    }
}
