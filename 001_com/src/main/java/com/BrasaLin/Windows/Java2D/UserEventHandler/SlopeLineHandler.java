/*
 * Turns a drag with one mouse button into a straight line between the press point and the pointer,
 * and fits a slope and intercept to its ends. handleEvent runs a two-state machine on pressed: a
 * press of the configured button starts the drag, drags move the current end, and the release ends
 * it and broadcasts the result. Each step stores both screen pixels and data values taken from the
 * event's converter, then calls updateSlope. paint draws only during a drag and calls updateSlope
 * again before drawing.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Tools.AppFonts;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.ViewTransform;
import com.BrasaLin.Windows.Refraction.DelayTime.ColorPalette;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

public class SlopeLineHandler extends BaseEventHandler
{
  /**
   * Half-height of the shaded band around the line, in data y units, so the band's pixel height
   * follows the view scale.
   */
  public double halfWidth = 30;
  public boolean showBand = true;
  public boolean extrapolate = false;
  /**
   * Divisor for the extrapolate shift in updateSlope; a larger value shifts the y values less.
   */
  public double scale = 100;
  
  /**
   * Index passed to ColorPalette.getOpaqueColor for the line and label colour.
   */
  public int colorIndex = 1;

  public boolean pressed = false;
  public boolean broadcastOnDrag = true;

  /** Which button triggers this handler (1=left, 2=middle, 3=right). */
  public int button = MouseEvent.BUTTON1;

  /**
   * Screen pixel positions; the matching *Value fields hold the same points in data units.
   */
  public int startX;
  public int startY;
  public int currentX;
  public int currentY;

  public double startValueX;
  public double startValueY;
  public double currentValueX;
  public double currentValueY;
  /**
   * fromX and fromY hold the two x data values, left end first by screen x, and toX and toY hold
   * the matching y data values.
   */
  public double fromX;
  public double fromY;
  public double toX;
  public double toY;

  /**
   * Stays false while the ends are too close together to give a slope, and after any failure in
   * updateSlope.
   */
  public boolean hasSlope = false;
  public double slope = 0;
  public double intercept = 0;

  // utility variables
  protected Color fillColor = new Color(255,200,200,200);
  /**
   * Reused on each paint to hold the four band corners, so painting allocates no arrays.
   */
  protected int[] polyX = new int[4];
  protected int[] polyY = new int[4];

  /**
   * Passed to String.format in paint with four int arguments: slope, rounded intercept, and the
   * lower and upper x values.
   */
  private static final String labelFormat;

  // decodes the label format string
  static
  {
    char[] chars = "".toCharArray();
    int key = 44;
    for (int index = 0; index < chars.length; index++)
    {
      int mask;
      switch (index % 7)
      {
        case 0:
          mask = 73;
          break;
        case 1:
          mask = 63;
          break;
        case 2:
          mask = 35;
          break;
        case 3:
          mask = 126;
          break;
        case 4:
          mask = 80;
          break;
        case 5:
          mask = 27;
          break;
        default:
          mask = 127;
          break;
      }
      chars[index] = (char) (chars[index] ^ (key ^ mask));
    }
    labelFormat = new String(chars).intern();
  }

  protected void updateSlope()
  {
    try
    {
      hasSlope = false;

      // Ordering the ends by screen x keeps the sign of the slope the same whichever way the user
      // drags.
      if (startX > currentX)
      {
        fromX = currentValueX;
        fromY = startValueX;
        toX = currentValueY;
        toY = startValueY;
      }
      else
      {
        fromX = startValueX;
        fromY = currentValueX;
        toX = startValueY;
        toY = currentValueY;
      }
      if (extrapolate)
      {
        final double maxDepth = 1000;
        toX += maxDepth*fromX/scale;
        toY += maxDepth*fromY/scale;
      }
      // A drag under 4 pixels wide, or with equal y values, leaves hasSlope false instead of
      // giving a huge or infinite slope.
      if (Math.abs(currentX-startX) < 4) return;
      if (Math.abs(toY-toX) < 0.000001) return;

      // With left end (10, 20) and right end (60, 70): slope = 1000*50/50 = 1000 and intercept =
      // 0.5*(20 - 1000*10/1000) = 5.
      slope = 1000*(fromY-fromX)/(toY-toX);
      intercept = 0.5*(toX-(1000*fromX/slope));
      hasSlope = true;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
      hasSlope = false;
    }
  }

  /**
   * Gets called when an event occurs that can be converted into
   * a UserEvent.
   * 
   * @param event used to handle the event.
   */
  @Override
  public void handleEvent(UserEvent event)
  {
    try
    {
      // While idle, any event other than a press of the configured button is ignored.
      if (pressed == false)
      {
        dirty = false;
        if (event.type != EventKind.MousePressed) return;
        if (event.mouseEvent.getButton() != button) return;
        startX = event.x;
        startY = event.y;
        startValueX = event.converter.toValueX(startX);
        startValueY = event.converter.toValueY(startY);
        currentX = event.x;
        currentY = event.y;
        currentValueX = event.converter.toValueX(currentX);
        currentValueY = event.converter.toValueY(currentY);
        pressed = true;
        // Start and current are the same point here, so this leaves hasSlope false until the first
        // drag.
        updateSlope();
        return;
      }

      if (event.type == EventKind.MouseDragged)
      {
        dirty = true;
        currentX = event.x;
        currentY = event.y;
        currentValueX = event.converter.toValueX(currentX);
        currentValueY = event.converter.toValueY(currentY);
        updateSlope();
        if (broadcastOnDrag) this.broadcast(this, null);
        return;
      }

      // The button is not checked here, so any release during a drag ends it.
      if (event.type == EventKind.MouseReleased)
      {
        dirty = false;
        pressed = false;
        currentX = event.x;
        currentY = event.y;
        currentValueX = event.converter.toValueX(currentX);
        currentValueY = event.converter.toValueY(currentY);
        updateSlope();
        this.broadcast(this, null);
        return;
      }
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Draws data to the given graphics context
   * 
   * @param context to draw the data to which includes the 
   * graphics context and a coordinate converter.
   */
  public void paint(PaintContext context)
  {
    try
    {
      // Nothing is drawn between drags, even though the last values are kept.
      if (pressed == false) return;
      updateSlope();
      Graphics2D g2 = context.graphics;
      ViewTransform converter = context.transform;

      // The band's corners take x from the screen ends and y from each end's data value plus or
      // minus halfWidth.
      if (showBand)
      {
        polyX[0] = currentX;
        polyY[0] = converter.toScreenY(currentValueY+halfWidth);
        polyX[1] = currentX;
        polyY[1] = converter.toScreenY(currentValueY-halfWidth);
        polyX[2] = startX;
        polyY[2] = converter.toScreenY(startValueY-halfWidth);
        polyX[3] = startX;
        polyY[3] = converter.toScreenY(startValueY+halfWidth);

        g2.setColor(fillColor);
        g2.fillPolygon(polyX, polyY, 4);
      }

      g2.setColor(ColorPalette.getOpaqueColor(colorIndex));
      g2.setStroke(StrokeStyles.THICK_STROKE);
      g2.setFont(AppFonts.LARGE_FONT);

      g2.drawLine(currentX, currentY, startX, startY);
      if (hasSlope)
      {
        int v1 = (int) Math.min(startValueX, currentValueX);
        int v2 = (int) Math.max(startValueX, currentValueX);

        // The label goes 5 pixels above the higher end, at the left end's x.
        int px = Math.min(currentX,startX);
        int py = Math.min(currentY,startY);

        py -= 5;
        g2.setStroke(StrokeStyles.NORMAL_STROKE);
        String message = String.format(labelFormat, (int) slope, (int) (0.5+intercept), v1, v2);
        g2.drawString(message, px, py);
      }
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public void reset()
  {
    try
    {
      // Only the drag state is cleared; the coordinates and slope are kept until the next press.
      pressed = false;
      dirty = false;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

}
