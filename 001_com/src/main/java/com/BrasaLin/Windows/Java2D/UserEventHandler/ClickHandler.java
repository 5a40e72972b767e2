package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Java2D.PaintContext;

import java.awt.event.MouseEvent;

/**
 * A handler that captures mouse press events and broadcasts them.
 * 
 * @see #broadcast(Object, Object)
 *
 */
public class ClickHandler extends BaseEventHandler
{

  /** Which button triggers this handler (1=left, 2=middle, 3=right). */
  public int button = MouseEvent.BUTTON1;

  /**
   * Create a ClickHandler that listens to the specified mouse button.
   * 
   * @param buttonId the button to handle (1=left, 2=middle, 3=right).
   */
  public ClickHandler(int buttonId)
  {
    button = buttonId;
  }

  /** X-screen coordinate of the click. */
  public int pressX;

  /** Y-screen coordinate of the click. */
  public int pressY;

  /** Data-value X-coordinate of the click. */
  public double valueX;

  /** Data-value Y-coordinate of the click. */
  public double valueY;

  public boolean shiftDown;
  public boolean ctrlDown;
  public boolean altDown;

  @Override
  public void handleEvent(UserEvent event)
  {
    try
    {
      if (event.type != EventKind.MousePressed) return;
      if (event.mouseEvent.getButton() != button) return;

      pressX = event.x;
      pressY = event.y;
      valueX = event.converter.toValueX(pressX);
      valueY = event.converter.toValueY(pressY);

      shiftDown = event.handled;
      ctrlDown = event.pending;
      altDown = event.valid;

      broadcast(this, null);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public void paint(PaintContext context)
  {
    // ClickHandler does not draw anything.
  }

  @Override
  public void reset()
  {
    // nothing to reset
  }
}
