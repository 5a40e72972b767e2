/*
 * Diagnostic overlay for a RotatedGrid orientation that paints only on pass 0 and only when
 * orientation is set. paint reads the view transform and the grid's spacing, origin and angle,
 * then hands off by angle: paintHorizontal when the cosine is near zero, paintVertical when the
 * sine is near zero, and nothing for any other angle. drawSymbol holds the shape drawing for a
 * single marker. The range and setup methods are empty, so this overlay never changes plot ranges.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Math.RotatedGrid;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.Java2D.ColorScale;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Color;
import java.awt.Graphics2D;

public class SymbolMarkerPaintable implements Paintable
{
    /**
     * Null by default, which makes paint return at once; assigning a grid turns the overlay on.
     */
    public RotatedGrid orientation = null;

    @Override
    public boolean isActive(int pass) { return false; }

    @Override
    public int maxLevel(int pass) { return 0; }

    @Override
    public void paint(PaintContext context, int pass)
    {
        try
        {
            //Don't draw this diagnostic aid unless you have it defined.
            if(orientation == null) return;

            // The null check comes first, so a missing grid exits before any context field is
            // read.
            if(context.pass != 0) return;

            // Get the painting context.
            ColorScale colorScale = context.colorScale;
            ViewTransform viewTransform = context.transform;
            Graphics2D graphics = context.graphics;

            //Get the conversion metrics.
            double xScale = viewTransform.getXScale();
            double xOffset = viewTransform.getXOffset();
            double yScale = viewTransform.getYScale();
            double yOffset = viewTransform.getYOffset();

            //Reset the stroke and color.
            graphics.setStroke(StrokeStyles.NORMAL_STROKE);
            graphics.setColor(Color.BLACK);

            //Convenience numbers.
            int left = viewTransform.getPlotLeft();
            int top = viewTransform.getPlotTop();
            int minSpan = Math.min(viewTransform.getWidth(), viewTransform.getHeight());
            int maxSpan = Math.max(viewTransform.getWidth(), viewTransform.getHeight());

            double spacing = orientation.getSpacing();
            double originX = orientation.getOriginX();
            double originY = orientation.getOriginY();
            double angle = orientation.getAngle();
            // The angle goes straight into Math.cos and Math.sin, so it is taken in radians.
            double cosAngle = Math.cos(angle);
            double sinAngle = Math.sin(angle);

            // The 0.00001 tolerance catches floating-point results near zero. cos(PI/2) is about
            // 6e-17, not exactly 0, so a grid at 90 degrees still takes the horizontal path.
            if(Math.abs(cosAngle) < 0.00001) { paintHorizontal(context); return; }

            // Sine is near zero at 0 or PI radians. Both tests cannot pass for the same angle, so
            // at most one helper runs.
            if(Math.abs(sinAngle) < 0.00001) { paintVertical(context); return; }
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    /**
     * Gets the same transform and grid values as paint and sets a normal black stroke; it relies
     * on paint having checked orientation for null.
     */
    protected void paintHorizontal(PaintContext context)
    {
        try
        {
            // Get the painting context.
            ColorScale colorScale = context.colorScale;
            ViewTransform viewTransform = context.transform;
            Graphics2D graphics = context.graphics;

            //Get the conversion metrics.
            double xScale = viewTransform.getXScale();
            double xOffset = viewTransform.getXOffset();
            double yScale = viewTransform.getYScale();
            double yOffset = viewTransform.getYOffset();

            //Reset the stroke and color.
            graphics.setStroke(StrokeStyles.NORMAL_STROKE);
            graphics.setColor(Color.BLACK);

            //Convenience numbers.
            int left = viewTransform.getPlotLeft();
            int top = viewTransform.getPlotTop();
            int minSpan = Math.min(viewTransform.getWidth(), viewTransform.getHeight());
            int maxSpan = Math.max(viewTransform.getWidth(), viewTransform.getHeight());

            double spacing = orientation.getSpacing();
            double originX = orientation.getOriginX();
            double originY = orientation.getOriginY();
            double angle = orientation.getAngle();
            double cosAngle = Math.cos(angle);
            double sinAngle = Math.sin(angle);

        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    /**
     * Mirrors paintHorizontal for grids whose angle has a sine near zero, with the same null
     * precondition on orientation.
     */
    protected void paintVertical(PaintContext context)
    {
        try
        {
            // Get the painting context.
            ColorScale colorScale = context.colorScale;
            ViewTransform viewTransform = context.transform;
            Graphics2D graphics = context.graphics;

            //Get the conversion metrics.
            double xScale = viewTransform.getXScale();
            double xOffset = viewTransform.getXOffset();
            double yScale = viewTransform.getYScale();
            double yOffset = viewTransform.getYOffset();

            //Reset the stroke and color.
            graphics.setStroke(StrokeStyles.NORMAL_STROKE);
            graphics.setColor(Color.BLACK);

            //Convenience numbers.
            int left = viewTransform.getPlotLeft();
            int top = viewTransform.getPlotTop();
            int minSpan = Math.min(viewTransform.getWidth(), viewTransform.getHeight());
            int maxSpan = Math.max(viewTransform.getWidth(), viewTransform.getHeight());

            double spacing = orientation.getSpacing();
            double originX = orientation.getOriginX();
            double originY = orientation.getOriginY();
            double angle = orientation.getAngle();
            double cosAngle = Math.cos(angle);
            double sinAngle = Math.sin(angle);

        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }


    /**
     * Draws one marker centred on pixel (x, y) in the graphics' current color and stroke: X draws
     * two diagonals, HollowOval draws an outline circle, and any other symbol draws a filled
     * square.
     */
    protected void drawSymbol(Graphics2D graphics, Java2D_PointSymbol symbol, int x, int y, int size)
    {
        try
        {
            // Integer halving means size 11 gives h = 5, so the X spans 10 pixels while the oval
            // and square boxes span 11. An even size such as 10 centres exactly.
            int h = size/2;

            if(symbol == Java2D_PointSymbol.X)
            {
                graphics.drawLine(x - h, y - h, x + h, y + h);
                graphics.drawLine(x - h, y + h, x + h, y - h);
                return;
            }

            if(symbol == Java2D_PointSymbol.HollowOval)
            {
                graphics.drawOval(x - h, y - h, size, size);
                return;
            }

            // Null, or any symbol not matched above, falls through to the filled square.
            graphics.fillRect(x - h, y - h, size, size);
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }


    @Override
    public void accumulateRanges(Range_Double rangeX, Range_Double rangeY, int pass)
    {

    }

    @Override
    public void accumulateRange(Range_Double rangeAxis, int pass)
    {

    }

    @Override
    public void setup(PaintContext context)
    {

    }
}
