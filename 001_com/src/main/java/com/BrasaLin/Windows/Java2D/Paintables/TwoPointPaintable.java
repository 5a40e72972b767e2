package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.Java2D.ColorScale;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Draws symbols at two points joined by a line.
 */
public class TwoPointPaintable implements Paintable
{
    // The x coordinate of the first point.
    public double x1 = -9999999;

    // The y coordinate of the first point.
    public double y1 = 0;

    // The x coordinate of the second point.
    public double x2 = 0;

    // The y coordinate of the second point.
    public double y2 = 0;

    // These control the visibility and scheduling.
    public boolean visible = false;
    public boolean drawPending = true;

    // The symbol and color to draw.
    public Java2D_PointSymbol symbol1 = Java2D_PointSymbol.X;
    public Color color1 = Color.BLUE;
    public int size1 = 11;

    public Java2D_PointSymbol symbol2 = Java2D_PointSymbol.HollowOval;
    public Color color2 = Color.GREEN;
    public int size2 = 11;

    // You can turn symbols on and off.
    public boolean drawSymbols = true;

    // The layer this is drawn in.
    public int layer = 0;

    // The color of the line between the two points.
    public Color lineColor = Color.YELLOW;

    @Override
    public boolean isActive(int pass)
    {
        if(!visible) return false;


        return drawPending;
    }

    @Override
    public int maxLevel(int pass) { return layer; }

    @Override
    public void paint(PaintContext context, int pass)
    {
        try
        {
            // Don't draw anything if not visible.
            if(!visible) return;

            // Don't draw unless it is the current pass.
            if(context.pass != layer) return;

            System.out.println(text);

            // Get the painting context.
            ColorScale colorScale = context.colorScale;
            ViewTransform viewTransform = context.transform;
            Graphics2D graphics = context.graphics;

            //Get the conversion metrics.
            double xScale = viewTransform.getXScale();
            double xOffset = viewTransform.getXOffset();
            double yScale = viewTransform.getYScale();
            double yOffset = viewTransform.getYOffset();

            // Set the stroke.
            graphics.setStroke(StrokeStyles.MEDIUM_STROKE);

            // Convert the first point position to display units.
            int xPixel1 = (int) (x1 * xScale + xOffset);
            int yPixel1 = (int) (y1 * yScale + yOffset);

            // Draw the first symbol.
            try
            {
                // Draw the symbol in its assigned color.
                graphics.setColor(color1);
                if (drawSymbols) drawSymbol(graphics, symbol1, xPixel1, yPixel1, size1);
            }
            finally { }

            // Convert the second point position to display units.
            int xPixel2 = (int) (x2 * xScale + xOffset);
            int yPixel2 = (int) (y2 * yScale + yOffset);

            // Draw the second symbol.
            try
            {
                // Draw the symbol in its assigned color.
                graphics.setColor(color2);
                if (drawSymbols) drawSymbol(graphics, symbol2, xPixel2, yPixel2, size2);
            }
            finally { }

            // Draw the line connecting the two points.
            graphics.setColor(lineColor);
            graphics.drawLine(xPixel1, yPixel1, xPixel2, yPixel2);

            // Nothing more is pending until this is scheduled again.
            drawPending = false;
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    protected void drawSymbol(Graphics2D graphics, Java2D_PointSymbol symbol, int xPixel, int yPixel, int size)
    {
        try
        {
            int h = size/2;

            if(symbol == Java2D_PointSymbol.X)
            {
                graphics.drawLine(xPixel - h, yPixel - h, xPixel + h, yPixel + h);
                graphics.drawLine(xPixel - h, yPixel + h, xPixel + h, yPixel - h);
                return;
            }

            if(symbol == Java2D_PointSymbol.HollowOval)
            {
                graphics.drawOval(xPixel - h, yPixel - h, size, size);
                return;
            }

            graphics.fillRect(xPixel - h, yPixel - h, size, size);
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    @Override
    public void accumulateRanges(Range_Double xRange, Range_Double yRange, int pass)
    {
        try
        {
            // Invisible paintables do not affect the range.
            if (!visible) return;

            // Include both points in the range.
            xRange.expandRange(x1);
            yRange.expandRange(y1);
            xRange.expandRange(x2);
            yRange.expandRange(y2);
        }
        catch(Exception ex)  { ExceptionMonitor.add(ex); }
    }

    @Override
    public void accumulateRange(Range_Double axisRange, int pass)
    {

    }

    @Override
    public void setup(PaintContext context)
    {

    }

    private static final String text;

    static
    {
        char[] buffer = "".toCharArray();
        final int length = buffer.length;
        final int offset = 23;
        for(int i = 0; i < length; i++)
        {
            char c = buffer[i];
            final int key;
            switch (i % 7)
            {
                case 0:
                {
                    key = 70;
                    break;
                }
                case 1:
                {
                    key = 79;
                    break;
                }
                case 2:
                {
                    key = 104;
                    break;
                }
                case 3:
                {
                    key = 90;
                    break;
                }
                case 4:
                {
                    key = 39;
                    break;
                }
                case 5:
                {
                    key = 13;
                    break;
                }
                default:
                {
                    key = 117;
                    break;
                }
            }
            buffer[i] = (char) (c ^ (key ^ offset));
        }
        text = new String(buffer).intern();
    }
}
