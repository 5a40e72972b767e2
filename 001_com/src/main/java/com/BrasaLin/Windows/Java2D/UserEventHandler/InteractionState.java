package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.RefractionModel;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;

/**
 * Lets the user pick a sequence of points with the mouse.
 * <p>
 * Mouse moves update and validate the current point and are broadcast,
 * a single click records the current point when it is valid, and a
 * double click on a valid point completes the interaction, broadcasts it
 * and clears the recorded points.
 */
public class InteractionState extends BaseEventHandler
{
  public boolean closed;
  
  public Color validColor = Color.BLUE;
  public Color invalidColor = Color.RED;
  public Stroke stroke = new BasicStroke(4.0f);

  protected int segmentIndex = 0;
  protected int pointCount = 0;
  
  protected float[] pointX = new float[200];
  protected float[] pointY = new float[200];
  protected float[] rates = new float[200];
  protected float[] buffer = new float[200];

  protected float currentX = 0;
  protected float currentY = 0;
  protected float rate = 0;
  protected boolean valid = false;
  protected String status = "";

  private static final String[] statusMessages;

  // decodes the status messages
  static
  {
    String[] decoded = new String[3];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char partLength = ')';
    int offset = -1;
    while (packedLength > 0)
    {
      offset++;
      char[] chars = packed.substring(offset, offset + partLength).toCharArray();
      int key = 68;
      for (int index = 0; index < chars.length; index++)
      {
        int mask;
        switch (index % 7)
        {
          case 0:
            mask = 105;
            break;
          case 1:
            mask = 100;
            break;
          case 2:
            mask = 113;
            break;
          case 3:
            mask = 9;
            break;
          case 4:
            mask = 80;
            break;
          case 5:
            mask = 127;
            break;
          default:
            mask = 37;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      if ((offset += partLength) < packedLength)
      {
        partLength = packed.charAt(offset);
        continue;
      }
      break;
    }
    statusMessages = decoded;
  }

  public boolean hovering = false;
  public boolean completed = false;
  public boolean extrapolate = false;
  public double timeScale = 5000;

  /**
   * Returns the segment index.
   *
   * @return the current segment index.
   */
  public int getSegmentIndex()
  {
    return segmentIndex;
  }

  /**
   * Returns the number of points recorded by the interaction.
   *
   * @return the number of entries in the point lists (pointX/pointY/rates).
   */
  public int getPointCount()
  {
    return pointCount;
  }

  /**
   * Returns the most recently computed rate for the current interaction.
   *
   * @return the current rate value (0 when nothing has been computed yet).
   */
  public float getRate()
  {
    return rate;
  }

  /**
   * Returns whether the current point is valid.
   *
   * @return true if the current point passed the validation checks.
   */
  public boolean isValid()
  {
    return valid;
  }

  /**
   * Returns the status message from the last failed validation step.
   *
   * @return the current status message (empty string when no message is set).
   */
  public String getStatus()
  {
    return status;
  }

  /**
   * Copies the recorded points into a model.
   *
   * @param model the model that receives the points; its previous points are cleared.
   * @param includeCurrent when true, the current pointer position is added as the final point.
   */
  public void paintTo(RefractionModel model, boolean includeCurrent) 
  {
    try 
    {
      model.clearPoints();
      for (int i = 0; i < pointCount; i++) 
      {
        model.addPoint(pointX[i], pointY[i]);
      }
      if (includeCurrent) 
      {
        model.addPoint(currentX, currentY);
      }
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Validates the current pointer position against the last recorded point
   * and updates {@link #rate}/{@link #valid}/{@link #status}.
   */
  protected void updateStatus()
  {
    try
    {
      valid = false;
      if (pointCount == 0)
      {
        if ((currentX < 1) || (currentY < 1))
        {
          status = statusMessages[0];
          return;
        }
        rate = 1000*currentX/currentY;
        segmentIndex = 0;
        valid = true;
        return;
      }

      float dx = currentX - pointX[pointCount-1];
      float dy = currentY - pointY[pointCount-1];
      if ((dx < 1) || (dy < 1))
      {
        status = statusMessages[1];
        return;
      }
      rate = 1000*dx/dy;
      if (rate <= 1.001f*rates[pointCount-1])
      {
        status = statusMessages[2];
        return;
      }
      valid = true;
      pointX[pointCount] = currentX;
      pointY[pointCount] = currentY;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
 
  @Override
  public void handleEvent(UserEvent event)
  {
    try {
      completed = false;
      hovering = false;
      float eventX = (float) event.moveX;
      float eventY = (float) event.moveY;
      if (extrapolate)
      {
        eventY += 1000f*eventX/(float) timeScale;
      }
      dirty = false;
      if (event.type == EventKind.MouseMoved)
      {
        currentX = eventX;
        currentY = eventY;
        updateStatus();
        dirty = true;
        hovering = true;
        this.broadcast(this, null);
        return;
      }

      if (event.type != EventKind.MousePressed) return;
      if (event.mouseEvent.getClickCount() == 1)
      {
        if (!valid) return;
        currentX = eventX;
        currentY = eventY;
        pointX[pointCount] = eventX;
        pointY[pointCount] = eventY;
        pointCount += 1;
        float dx = pointX[pointCount-1];
        float dy = pointY[pointCount-1];
        if (pointCount >= 2)
        {
          dx = pointX[pointCount-1] - pointX[pointCount-2];
          dy = pointY[pointCount-1] - pointY[pointCount-2];
        }
        rates[pointCount-1] = 1000*dx/dy;
        dirty = true;
        return;
      }
      else
      {
        if (event.mouseEvent.getClickCount() < 2) return;
        if (valid == true)
        {
          completed = true;
          this.broadcast(this, null);
          pointCount = 0;
          dirty = true;
          return;
        }
      }
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }

  }

  protected void drawSegment(PaintContext context, double fromX, double fromY, double toX, double toY, boolean doExtend)
  {
    try
    {
      Graphics2D g2 = context.graphics;
      ViewTransform converter = context.transform;
      double scaleX = converter.getScaleX();
      double offsetX = converter.getOffsetX();
      double scaleY = converter.getScaleY();
      double offsetY = converter.getOffsetY();

      if (this.extrapolate)
      {
        fromY -= 1000*fromX/this.timeScale;
        toY -= 1000*toX/this.timeScale;
      }

      int x1 = (int) (scaleX*fromX + offsetX);
      int y1 = (int) (scaleY*fromY + offsetY);
      int x2 = (int) (scaleX*toX + offsetX);
      int y2 = (int) (scaleY*toY + offsetY);
      if (doExtend == false)
      {
        g2.drawLine(x1, y1, x2, y2);
        return;
      }
      double dx = x2-x1;
      double dy = y2-y1;
      if ((Math.abs(dx) < 4) && (Math.abs(dy) < 4))
      {
        return;
      }
      final double farAway = 300;
      x2 = x1 + (int) (farAway*dx);
      y2 = y1 + (int) (farAway*dy);
      g2.drawLine(x1, y1, x2, y2);
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex); 
    }
  }

  @Override
  public void paint(PaintContext context)
  {
    try
    {
      Graphics2D g2 = context.graphics;
      if (valid) g2.setColor(validColor);
      else g2.setColor(invalidColor);
      g2.setStroke(stroke);

      if (pointCount <= 0)
      {
        drawSegment(context, 0, 0, currentX, currentY, true);
        return;
      }

      drawSegment(context, 0, 0, pointX[0], pointY[0], false);
      for (int i=1; i < pointCount; i++)
      {
        drawSegment(context, pointX[i-1], pointY[i-1], pointX[i], pointY[i], false);
      }
      drawSegment(context, pointX[pointCount-1], pointY[pointCount-1], currentX, currentY, true);
    } 
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex); 
    }
  }
  
  

  @Override
  public void reset()
  {
    try
    {
      this.dirty = false;
      pointCount = 0;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
}
