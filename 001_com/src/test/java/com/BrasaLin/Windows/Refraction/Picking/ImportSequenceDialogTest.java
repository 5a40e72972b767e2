/*
 * Builds the dialog on the event thread and queues showDialog with invokeLater so the test thread
 * keeps going. It then clicks OK on the event thread and always disposes the dialog in finally.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

// the picking menu's import sequence dialog: opened through showDialog, it is confirmed with its OK button
public class ImportSequenceDialogTest
{
	@Test
	public void okButtonConfirmsTheOpenedDialog() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		ImportSequenceDialog[] d = new ImportSequenceDialog[1];
		SwingUtilities.invokeAndWait(() -> d[0] = new ImportSequenceDialog());
		try
		{
			SwingUtilities.invokeLater(d[0]::showDialog);
			// Waits up to five seconds in 100 ms steps, and does not fail here if the dialog never
			// shows.
			for (int i = 0; i < 50 && !d[0].isShowing(); i++) Thread.sleep(100);
			SwingUtilities.invokeAndWait(d[0].okButton::doClick);
			assertTrue(d[0].confirmed);
		}
		finally {SwingUtilities.invokeAndWait(d[0]::dispose);}
	}
}
