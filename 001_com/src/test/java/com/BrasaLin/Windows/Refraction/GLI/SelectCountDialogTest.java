/*
 * Checks that the GLI count dialog opens on the shared RefractionContext's count and that OK
 * writes the chosen entry back. It needs a display, and the context is cleared after each run.
 */
package com.BrasaLin.Windows.Refraction.GLI;

import static org.junit.Assert.assertEquals;

import com.BrasaLin.Refraction.RefractionContext;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

// The GLI menu's count item: the dialog shows and sets how many curves the project's GLI session keeps.
public class SelectCountDialogTest
{
	@After
	public void closeProject()
	{
		RefractionContext.setInstance(null);
	}

	@Test
	public void okSetsTheChosenCount() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		RefractionContext context = RefractionContext.getInstance();
		context.setCount(3);

		SelectCountDialog dialog = new SelectCountDialog();
		// The list is offset by one from the count: count 3 selects index 2, and index 4 below
		// gives 5.
		assertEquals(2, dialog.countComboBox.getSelectedIndex());
		dialog.countComboBox.setSelectedIndex(4);
		dialog.actionPerformed(new ActionEvent(dialog.okButton, 0, ""));
		assertEquals(5, context.getCount());
		assertEquals(true, dialog.confirmed);
	}
}
