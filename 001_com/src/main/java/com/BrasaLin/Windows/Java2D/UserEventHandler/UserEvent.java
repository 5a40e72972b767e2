package com.BrasaLin.Windows.Java2D.UserEventHandler;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JComponent;

import com.BrasaLin.Windows.Java2D.ViewTransform;

//------------------------------------------------------------
/**
 *<p>Container for a user input event.</p>
 */
//------------------------------------------------------------
public class UserEvent
{
	/** Event type for this wrapper. */
	public EventKind type = EventKind.NotValid;
	/** Screen X coordinate for mouse events. */
	public int x;
	/** Screen Y coordinate for mouse events. */
	public int y;
	/** X coordinate for move events. */
	public double moveX;
	/** Y coordinate for move events. */
	public double moveY;
	/** True when the event has been handled. */
	public boolean handled = false;
	/** True when the event is pending processing. */
	public boolean pending = false;
	/** True when the event is valid. */
	public boolean valid = false;
	/** Associated mouse event, when applicable. */
	public MouseEvent mouseEvent = null;
	/** Associated mouse wheel event, when applicable. */
	public MouseWheelEvent wheelEvent = null;
	/** Associated key event, when applicable. */
	public KeyEvent keyEvent = null;
	/** Coordinate converter at the time of the event. */
	public ViewTransform converter = null;
	/** Source component for this event. */
	public JComponent component;
}
