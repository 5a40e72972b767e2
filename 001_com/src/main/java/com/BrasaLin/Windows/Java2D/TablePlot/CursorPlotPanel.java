package com.BrasaLin.Windows.Java2D.TablePlot;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Tools.StrokeStyles;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * A panel that displays a model and shows a cursor line that follows the mouse movement.
 * This panel listens to mouse and component events and repaints itself whenever the cursor moves,
 * the panel is resized or the model accepts a mouse press.
 */
public class CursorPlotPanel extends JPanel implements ComponentListener, KeyListener, MouseWheelListener, MouseMotionListener, MouseListener
{
  /**
   * The model rendered by this panel.
   */
  protected TablePlotModel model;

  /**
   * The x-screen coordinate of the cursor line drawn across the panel.
   */
  public int cursorX = -9;

  /**
   * Creates a new CursorPlotPanel with a new model and registers its event listeners.
   */
  public CursorPlotPanel()
  {
    model = new TablePlotModel();
    try 
    {
      addComponentListener(this);
      addMouseMotionListener(this);
      addMouseWheelListener(this);
      addMouseListener(this);
      addKeyListener(this);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Returns the model that represents the data displayed on this panel.
   * @return the model drawn by this panel
   */
  public TablePlotModel getModel()
  {
    return model;
  }

  /**
   * Paints the model and a cursor line on this panel.
   * The model is rendered into an image of the panel size, and
   * the cursor line is drawn using the current cursorX position.
   *
   * @param g the Graphics context used for painting this panel
   */
  @Override
  public void paintComponent(Graphics g)
  {
    try
    {
      Dimension size = getSize();

      Graphics2D g2 = (Graphics2D) g;
      BufferedImage image = model.renderImage(size.width, size.height);
      g2.drawImage(image, 0, 0, null);
      g2.setColor(Color.lightGray);
      g2.setStroke(StrokeStyles.NORMAL_STROKE);
      g2.drawLine(cursorX, 0, cursorX, size.height);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Sets the cursor line location and triggers a repaint.
   * @param x the x-screen coordinate of the cursor line
   */
  protected void setCursorX(int x)
  {
    try
    {
      cursorX = x;
      repaint();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Handles component hidden events of this panel.
   * This implementation does nothing and is required by ComponentListener.
   *
   * @param e the ComponentEvent describing the hidden event
   */
  @Override
  public void componentHidden(ComponentEvent e)
  {
  }

  /**
   * Handles component moved events of this panel.
   * This implementation does nothing and is required by ComponentListener.
   *
   * @param e the ComponentEvent describing the moved event
   */
  @Override
  public void componentMoved(ComponentEvent e)
  {
  }

  /**
   * Handles component resized events.
   * Repaints this panel so that the model is rendered for the new size.
   *
   * @param e the ComponentEvent describing the resize event
   */
  @Override
  public void componentResized(ComponentEvent e)
  {
    try
    {
      repaint();
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Handles component shown events of this panel.
   * This implementation does nothing and is required by ComponentListener.
   *
   * @param e the ComponentEvent describing the shown event
   */
  @Override
  public void componentShown(ComponentEvent e)
  {
  }

  /**
   * Handles mouse click events on this panel.
   * This implementation does nothing and is required by MouseListener.
   *
   * @param e the MouseEvent describing the click
   */
  @Override
  public void mouseClicked(MouseEvent e)
  {
  }

  /**
   * Handles mouse entered events when the pointer moves over this panel.
   * Ensures the panel requests focus so key events can be received.
   *
   * @param e the MouseEvent describing the enter event
   */
  @Override
  public void mouseEntered(MouseEvent e)
  {
    try
    {
      this.requestFocus();
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Handles mouse exited events when the pointer leaves this panel.
   * This implementation does nothing and is required by MouseListener.
   *
   * @param e the MouseEvent describing the exit event
   */
  @Override
  public void mouseExited(MouseEvent e)
  {
  }

  /**
   * Handles mouse pressed events on this panel.
   * If the model accepts a point at the clicked location, the panel is repainted.
   *
   * @param e the MouseEvent describing the press
   */
  @Override
  public void mousePressed(MouseEvent e)
  {
    try
    {
      if (!model.addPoint(e.getX(), e.getY())) return;
      repaint();
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Handles mouse released events on this panel.
   * This implementation does nothing and is required by MouseListener.
   *
   * @param e the MouseEvent describing the release
   */
  @Override
  public void mouseReleased(MouseEvent e)
  {
  }

  /**
   * Handles key pressed events on this panel.
   * This implementation does nothing and is required by KeyListener.
   *
   * @param e the KeyEvent describing the key press
   */
  @Override
  public void keyPressed(KeyEvent e)
  {
  }

  /**
   * Handles key released events for keys pressed on this panel.
   * This implementation does nothing and is required by KeyListener.
   *
   * @param e the KeyEvent describing the key release
   */
  @Override
  public void keyReleased(KeyEvent e)
  {
  }

  /**
   * Handles key typed events for keys pressed on this panel.
   * This implementation does nothing and is required by KeyListener.
   *
   * @param e the KeyEvent describing the key type
   */
  @Override
  public void keyTyped(KeyEvent e)
  {
  }

  /**
   * Handles mouse dragged events on this panel.
   * This implementation does nothing and is required by MouseMotionListener.
   *
   * @param e the MouseEvent describing the drag
   */
  @Override
  public void mouseDragged(MouseEvent e)
  {
  }

  /**
   * Handles mouse moved events on this panel.
   * Moves the cursor line to the pointer position.
   *
   * @param e the MouseEvent describing the move
   */
  @Override
  public void mouseMoved(MouseEvent e)
  {
    try
    {
      setCursorX(e.getX());
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Handles mouse wheel events on this panel.
   * This implementation does nothing and is required by MouseWheelListener.
   *
   * @param e the MouseWheelEvent describing the wheel movement
   */
  @Override
  public void mouseWheelMoved(MouseWheelEvent e)
  {
  }
}
