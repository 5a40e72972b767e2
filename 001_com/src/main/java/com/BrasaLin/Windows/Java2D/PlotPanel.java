/*
 * Swing panel that paints a VerticalAxisPainter image for a numeric range, like
 * InteractivePlotPanel but with no label or mouse handling. setColor and setTitle adjust the
 * painter, setRange stores the range and requests a repaint, and paintComponent renders an image
 * the size of the panel and draws it at the origin. Exceptions go to ExceptionMonitor.
 */
package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class PlotPanel
    extends JPanel
{
    protected VerticalAxisPainter model = new VerticalAxisPainter();
    protected double rangeStart = 0.0;
    protected double rangeEnd = 100.0;


    public void setColor(Color c)
    {
        try
        {
            // A null colour is ignored and the current background is kept; no repaint is
            // requested, so the change shows on the next paint.
            if(null != c)
                model.background = c;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public void setTitle(String s)
    {
        try
        {
            model.setTitle(s);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public void setRange(double start, double end)
    {
        try
        {
            this.rangeStart = start;
            this.rangeEnd = end;
            //ask swing to repaint; this will cause our paintComponent() to get called.
            this.repaint();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void paintComponent(Graphics g)
    {
        try
        {
            Dimension size = getSize();
            //get a 2D graphics handle
            Graphics2D g2 = (Graphics2D)g;
            //create a back-buffer for drawing offscreen:
            BufferedImage buffer = model.render(size.width, size.height, rangeStart, rangeEnd);
            //draw the back-buffer onto the panel:
            g2.drawImage(buffer, 0, 0, null);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
}
