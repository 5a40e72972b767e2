/*
 * Contract for showing Swing components by name with tooltip text, closing the selected component,
 * all of them, or those to the left or right of the selection, and locking or unlocking them.
 */
package com.SoldeBex.Windows.Shared;

import javax.swing.JComponent;

public interface IComponentManager
{
	public void showComponent(String name, String tip, String identifier, boolean useTip);
	public void showComponent(JComponent jc, String name, String tip);
	
	public void closeSelectedComponent();
	public void closeAllComponents();
	public void closeLeftSelectedComponent();
	public void closeRightSelectedComponent();
	public void closeAllLeftComponents();
	public void closeAllRightComponents();
	
	public void unlockAllComponents();
	
	public JComponent showAndLockComponent(String name, String tip, String identifier);
}
