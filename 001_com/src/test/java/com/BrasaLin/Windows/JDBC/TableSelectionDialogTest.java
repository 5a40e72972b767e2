/*
 * Builds a two-row selection model and opens the dialog on the event thread, then polls the open
 * windows until the dialog shows. On the event thread it selects the first table row, then clears
 * the selection, reading the dialog's selected index after each step, and disposes the dialog.
 */
package com.BrasaLin.Windows.JDBC;

import static org.junit.Assert.assertEquals;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

// The dialog that offers rows to choose, newest first: a row chosen and then deselected leaves nothing chosen.
public class TableSelectionDialogTest
{
	@Test
	public void deselectedRowLeavesNothingSelected() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		ArrayList<SelectionTable.Row> rows = new ArrayList<SelectionTable.Row>();
		rows.add(new SelectionTable.Row(new ArrayList<String>(Arrays.asList("a"))));
		rows.add(new SelectionTable.Row(new ArrayList<String>(Arrays.asList("b"))));
		SelectionTable.Model model = new SelectionTable.Model(new ArrayList<String>(Arrays.asList("c")), rows);

		SwingUtilities.invokeLater(() -> new TableSelectionDialog(model, rows));
		TableSelectionDialog dialog = null;
		// Polls up to 100 times, 50 ms apart, so it waits at most about 5 s; the sleep sits in the
		// update clause and runs after each pass.
		for (int i = 0; i < 100 && dialog == null; i++, Thread.sleep(50))
			for (Window w : Window.getWindows())
				if (w instanceof TableSelectionDialog && w.isShowing()) dialog = (TableSelectionDialog) w;
		TableSelectionDialog d = dialog;
		int[] chosen = new int[2];
		SwingUtilities.invokeAndWait(() -> {
			d.table.setRowSelectionInterval(0, 0);
			chosen[0] = d.selectedIndex;
			d.table.clearSelection();
			chosen[1] = d.selectedIndex;
			d.dispose();
		});

		// Table row 0 maps to index 1 of the list, row b, the newer of the two, because the dialog
		// shows the rows newest first.
		assertEquals(1, chosen[0]);
		assertEquals(-1, chosen[1]);
	}
}
