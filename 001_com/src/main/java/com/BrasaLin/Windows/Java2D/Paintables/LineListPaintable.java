/*
 * Holds line segments in data coordinates and draws them as one group on paint pass 0. Callers add
 * segments with addSegment and drop them all with clearSegments. paint maps each endpoint through
 * the view transform's scale and offset, and accumulateRanges feeds both endpoints of every
 * segment into the x and y ranges so the view can be sized to include them. All segments share the
 * public lineColor and lineStroke, which are read at paint time.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.ColorScale;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

public class LineListPaintable implements Paintable
{
    public void addSegment(double x1, double y1, double x2, double y2)
    {
        try
        {
            // Segments are kept in insertion order, which is also drawing order, and duplicates
            // are stored and drawn again.
            segments.add(new Segment(x1, y1, x2, y2));
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    public void clearSegments()
    {
        segments.clear();
    }

    @Override
    public boolean isActive(int pass) { return false; }

    @Override
    public int maxLevel(int pass) { return 0; }

    @Override
    public void paint(PaintContext context, int pass)
    {
        try
        {
            if(context.pass != 0) return;

            // Get the painting context.
            ColorScale colorScale = context.colorScale;
            ViewTransform viewTransform = context.transform;
            Graphics2D graphics = context.graphics;

            // Stroke and color are set once before the loop, so changing them affects every
            // segment on the next paint.
            graphics.setStroke(lineStroke);
            graphics.setColor(lineColor);

            //Get the conversion metrics.
            double xScale = viewTransform.getXScale();
            double xOffset = viewTransform.getXOffset();
            double yScale = viewTransform.getYScale();
            double yOffset = viewTransform.getYOffset();

            for(Segment segment: segments)
            {
                // The int cast truncates toward zero, so a mapped value of 12.9 lands on pixel 12
                // and -0.5 lands on pixel 0.
                int xa = (int)(xScale*segment.x1 + xOffset);
                int ya = (int)(yScale*segment.y1 + yOffset);
                int xb = (int)(xScale*segment.x2 + xOffset);
                int yb = (int)(yScale*segment.y2 + yOffset);

                graphics.drawLine(xa, ya, xb, yb);
            }
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    @Override
    public void accumulateRanges(Range_Double rangeX, Range_Double rangeY, int pass)
    {
        try
        {
            // An empty list leaves both ranges unchanged.
            for(Segment segment: segments)
            {
                rangeX.expandRange(segment.x1);
                rangeX.expandRange(segment.x2);

                rangeY.expandRange(segment.y1);
                rangeY.expandRange(segment.y2);
            }
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    @Override
    public void accumulateRange(Range_Double rangeAxis, int pass)
    {

    }

    @Override
    public void setup(PaintContext context)
    {

    }

    protected ArrayList<Segment> segments = new ArrayList<Segment>();
    /**
     * Alpha 128 of 255 makes the default red line about half transparent, so plot content under
     * the 6-pixel stroke stays visible.
     */
    public Color lineColor = new Color(255,0,0, 128);
    public BasicStroke lineStroke = new BasicStroke(6.0f);

    protected class Segment
    {
        public Segment(double x1, double y1, double x2, double y2)
        {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
        }

        public double x1;
        public double y1;
        public double x2;
        public double y2;
    }
}
