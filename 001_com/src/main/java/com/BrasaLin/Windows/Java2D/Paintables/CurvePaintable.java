/*
 * Draws a green, thick curve of 99 joined line segments, only on paint pass 1, from the public
 * amplitude, wavelength and damping fields. The sweep length comes from all three fields. Each
 * point's height grows from amplitude at the start to amplitude times the damping factor at the
 * end. The range and setup methods do nothing, so the curve never widens the plot ranges and must
 * fit inside ranges set by other paintables.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.Java2D.ColorScale;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Color;
import java.awt.Graphics2D;

public class CurvePaintable implements Paintable
{
    /**
     * The default amplitude of 0 fails the amplitude check in paint, so nothing is drawn until it
     * is set to 10 or more.
     */
    public double amplitude = 0;
    public double wavelength;
    public double damping = 25;

    @Override
    public boolean isActive(int pass) { return false; }

    @Override
    public int maxLevel(int pass) { return 1; }

    @Override
    public void paint(PaintContext context, int pass)
    {
        try
        {
            if(context.pass != 1) return;

            if(wavelength < 10) return;
            if(amplitude < 10) return;
            if(damping < 1) return;

            // Calculate the sweep.
            double damp = 1.0 + (0.01)*damping;
            // With amplitude 100, wavelength 1000 and damping 25, damp is 1.25 and sqrt(1.5625 -
            // 1) is 0.75, so length is 0.001*100*1000*0.75 = 75.
            double length = 0.001*amplitude*wavelength*Math.sqrt(damp*damp - 1.0);

            // 100 points give 99 segments, so stepSize is length divided by 99.
            int number = 100;
            double count = number - 1;
            double stepSize = length/count;

            // Get the painting context.
            ColorScale colorScale = context.colorScale;
            ViewTransform viewTransform = context.transform;
            Graphics2D graphics = context.graphics;

            //Get the conversion metrics.
            double xScale = viewTransform.getXScale();
            double xOffset = viewTransform.getXOffset();
            double yScale = viewTransform.getYScale();
            double yOffset = viewTransform.getYOffset();

            //Set the color and stroke.
            graphics.setColor(Color.green);
            graphics.setStroke(StrokeStyles.THICK_STROKE);

            // Sweep the distances.
            for(int i = 1; i < number; i++)
            {
                // Calculate the values.
                double value1 = (i-1)*stepSize;
                double value2 = i*stepSize;

                // Calculate the angles.
                double angle1 = (1000.0*value1)/wavelength;
                double angle2 = (1000.0*value2)/wavelength;

                // Calculate the heights.
                double height1 = Math.sqrt(amplitude*amplitude + angle1*angle1);
                // Height is never below amplitude. At the sweep's end angle equals
                // amplitude*sqrt(damp*damp - 1), so height reaches amplitude*damp, which is 125 in
                // the example above.
                double height2 = Math.sqrt(amplitude*amplitude + angle2*angle2);

                int xPixel1 = (int)(xScale*value1 + xOffset);
                int yPixel1 = (int)(yScale*height1 + yOffset);

                int xPixel2 = (int)(xScale*value2 + xOffset);
                int yPixel2 = (int)(yScale*height2 + yOffset);

                graphics.drawLine(xPixel1, yPixel1, xPixel2, yPixel2);
            }
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    @Override
    public void accumulateRanges(Range_Double rangeX, Range_Double rangeY, int pass) { }

    @Override
    public void accumulateRange(Range_Double rangeAxis, int pass) { }

    @Override
    public void setup(PaintContext context)
    {

    }
}
