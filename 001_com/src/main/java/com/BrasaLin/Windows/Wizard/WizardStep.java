package com.BrasaLin.Windows.Wizard;

import com.SoldeBex.Shared.GenericObjectListener;

/**
 * An interface for a WizardPage to know more about events in the dialog.
 */
public interface WizardStep
	{
	/**
	 * Called whenever a page is left by the wizard.
	 */
	void onLeave();
	
	/**
	 * Called whenever a page is entered by the wizard.
	 */
	void onEnter();
	
	/**
	 * Called to determine if the user can leave the page. 
	 * 
	 * @return true if the wizard may move on to the next page.
	 */
	boolean canLeave();
	
	/**
	 * Called when the dialog is just about to open.
	 */
	void reset();

	/**
	 * @return a listener object that can be used to notify the dialog of some events, or null.
	 */
	GenericObjectListener getListener();
	}
