/*
 * Bundles what painters need during a redraw: the transform, color scale, graphics, label placer
 * and current pass number.
 */
package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Graphics2D;

public class PaintContext
{
  public ColorScale colorScale = null;
  public ViewTransform transform = null;
  public Graphics2D graphics = null;  
  public LabelPlacer labels = new LabelPlacer();
  public int pass = 1;
  
  /**
   * Maps data coordinates to pixels as value times scale plus offset, then casts to int, which
   * truncates toward zero; for example, x 2 with scale 50 and offset 10 gives pixel 110. If
   * graphics is null, the failure is reported to ExceptionMonitor.
   */
  public void drawLine(double x0, double y0, double x1, double y1)
  {
     try
     {
        int ix0, ix1, iy0, iy1;
        ix0 = (int)(x0*transform.getXScale() + transform.getXOffset());
        iy0 = (int)(y0*transform.getYScale() + transform.getYOffset());
        ix1 = (int)(x1*transform.getXScale() + transform.getXOffset());
        iy1 = (int)(y1*transform.getYScale() + transform.getYOffset());
        graphics.drawLine(ix0, iy0, ix1, iy1);
     }
     catch(Exception e)
     {
        ExceptionMonitor.add(e);
     }
  }

}
