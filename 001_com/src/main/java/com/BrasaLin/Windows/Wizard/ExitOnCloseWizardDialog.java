/*
 * Wizard dialog that, as a window listener, ends the whole application when the user closes its
 * window before the wizard is finished.
 */
package com.BrasaLin.Windows.Wizard;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;

/**
 * A wizard dialog whose window closing handler exits the application unless the wizard was finished.
 */
public class ExitOnCloseWizardDialog extends WizardDialog implements WindowListener
	{
	public ExitOnCloseWizardDialog(ArrayList<WizardPage> pages, String title, int width, int height)
		{
		super(pages, title, width, height);
		}

	@Override
	public void windowOpened(WindowEvent e) { }

	@Override
	public void windowClosing(WindowEvent e)
		{
		// finished becomes true only through Next on the last page or the listener message; Cancel
		// clears it, so a close after Cancel still exits.
		if (!finished)
			System.exit(0);
		}

	@Override
	public void windowClosed(WindowEvent e) { }

	@Override
	public void windowIconified(WindowEvent e) { }

	@Override
	public void windowDeiconified(WindowEvent e) { }

	@Override
	public void windowActivated(WindowEvent e) { }

	@Override
	public void windowDeactivated(WindowEvent e) { }
	}
