package com.BrasaLin.Windows.Refraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.SoldeBex.Math.Grid3D_Conversion;
import com.BrasaLin.Math.RotatedGrid;

import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

// The alignment dialog that the refraction panel opens for a rotated velocity grid: OK gives the rotated grid and
// the bin grid the same spacing (kept between 10 and 2000) from the field.
public class GridAlignmentDialogTest
{
	@Test
	public void okGivesBothGridsTheEnteredSpacing() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		Grid3D_Conversion grid = new Grid3D_Conversion();
		RotatedGrid rotated = new RotatedGrid();
		Thread drawn = new Thread(() -> new GridAlignmentDialog(grid, rotated, 30.0, 0.0, 0.0));
		drawn.start();
		GridAlignmentDialog dialog = null;
		for (int i = 0; i < 100 && dialog == null; i++)
		{
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w instanceof GridAlignmentDialog && w.isShowing()) dialog = (GridAlignmentDialog) w;
		}
		assertNotNull(dialog);
		GridAlignmentDialog shown = dialog;
		SwingUtilities.invokeAndWait(() -> {
			shown.binSizeField.setText("1500");
			shown.okButton.doClick();
		});
		drawn.join(5000);

		assertEquals(1500.0, rotated.getSpacing(), 1e-9);
		assertEquals(1500.0, grid.inlineBinSize(), 1e-9);
		assertEquals(1500.0, grid.crosslineBinSize(), 1e-9);
	}
}
