package com.BrasaLin.Windows.Java2D.UserEventHandler;

/**
 * Kind of a UserEvent: which Swing mouse, wheel or key callback it came from.
 */
public enum EventKind
{
	/**
	 * The handlers shown act only on MousePressed, MouseMoved, MouseDragged and KeyPressed.
	 */
	NotValid,
	MouseClicked,
	MouseEntered,
	MouseExited,
	MousePressed,
	MouseReleased,
	MouseDragged,
	MouseMoved,
	MouseWheelMoved,
	KeyPressed,
	KeyReleased,
	KeyTyped
}
