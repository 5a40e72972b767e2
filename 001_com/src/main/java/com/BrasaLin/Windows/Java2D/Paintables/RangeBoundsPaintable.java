/*
 * Widens the plot's x and y ranges and the separate value-axis range by fixed bounds set from
 * outside. Each pair is gated by its own flag, and both the min and the max of an enabled pair are
 * fed to expandRange.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

/**
 * This paintable does not actually paint anything. Instead it only widens the x, y and axis ranges.
 */
public class RangeBoundsPaintable implements Paintable
{
    /**
     * Unless hasX is set, minX and maxX are ignored, so the default 0 bounds never pull the x
     * range toward zero.
     */
    public boolean hasX = false;
    public double minX = 0;
    public double maxX = 0;

    public boolean hasY = false;
    public double minY = 0;
    public double maxY = 0;

    public boolean hasValue = false;
    public double minValue = 0;
    public double maxValue = 0;

    @Override
    public boolean isActive(int pass) { return false; }

    @Override
    public int maxLevel(int pass) { return 0; }

    /**
     * This does not paint anything.
     */
    @Override
    public void paint(PaintContext context, int pass)
    {

    }

    @Override
    public void accumulateRanges(Range_Double rangeX, Range_Double rangeY, int pass)
    {
        try
        {
            // The empty finally blocks catch nothing. An exception from the y expansion goes to
            // the outer catch, and the x expansion is then skipped.
            try
            {
                if (hasY)
                {
                    rangeY.expandRange(minY);
                    rangeY.expandRange(maxY);
                }
            }
            finally {}

            try
            {
                if (hasX)
                {
                    rangeX.expandRange(minX);
                    rangeX.expandRange(maxX);
                }
            }
            finally {}
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    @Override
    public void accumulateRange(Range_Double rangeAxis, int pass)
    {
        try
        {
            // The value pair feeds only accumulateRange, not accumulateRanges.
            if (hasValue)
            {
                rangeAxis.expandRange(minValue);
                rangeAxis.expandRange(maxValue);
            }
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    @Override
    public void setup(PaintContext context)
    {

    }
}
