package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.PaintContext;

/**
 * Base class for handlers of mouse events that are converted
 * into UserEvent objects.
 * 
 * @see ClickHandler
 * @see InteractionState
 * @see SlopeLineHandler
 *
 */
public abstract class BaseEventHandler extends GenericObjectListener
{
  /**
   * True while the handler is actively tracking the mouse.
   * @see ClickHandler#handleEvent(UserEvent)
   * @see InteractionState#handleEvent(UserEvent)
   * @see SlopeLineHandler#handleEvent(UserEvent)
   */
  public boolean dirty=false;

  public double posX=0;

  public double posY=0;

  public double prevX=0;

  public double prevY=0;

  /**
   * Gets called when an event occurs that can be converted into
   * a UserEvent.
   * 
   * @param event used to handle the event.
   */
  public abstract void handleEvent(UserEvent event);

  /**
   * Draws data to the given graphics context
   * 
   * @param context to draw the data to which includes the 
   * graphics context and a coordinate converter.
   */
  public abstract void paint(PaintContext context);
  
  public abstract void reset();

  /**
   * The refraction contexts that handlers measure against: the current one when a project
   * is open, otherwise null.
   */
  public static RefractionContext[] getRefractionContexts()
  {
    RefractionContext context = RefractionContext.getInstance();
    if (context == null || !context.isValid()) return null;
    return new RefractionContext[] { context };
  }
}
