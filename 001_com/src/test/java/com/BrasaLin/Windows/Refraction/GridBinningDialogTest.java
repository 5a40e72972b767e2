package com.BrasaLin.Windows.Refraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.SoldeBex.Math.Grid3D_Conversion;

import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

// The bin grid dialog that the refraction panel opens when a line is drawn on its map: OK sets the grid's angle,
// origin (anywhere, negative coordinates too) and bin sizes (kept between 10 and 2000) from the fields.
public class GridBinningDialogTest
{
	@Test
	public void okSetsAngleOriginAndBinSizesOfTheGrid() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		Grid3D_Conversion grid = new Grid3D_Conversion();
		// The constructor runs on its own thread, joined after OK, so this thread can find the
		// dialog and press its buttons.
		Thread drawn = new Thread(() -> new GridBinningDialog(grid, 30.0, -500.0, -700.25));
		drawn.start();
		GridBinningDialog dialog = null;
		for (int i = 0; i < 100 && dialog == null; i++)
		{
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w instanceof GridBinningDialog && w.isShowing()) dialog = (GridBinningDialog) w;
		}
		assertNotNull(dialog);
		GridBinningDialog shown = dialog;
		SwingUtilities.invokeAndWait(() -> {
			shown.inlineBinField.setText("5");
			shown.crosslineBinField.setText("50");
			shown.okButton.doClick();
		});
		drawn.join(5000);

		// The angle is stored in radians and is converted back to degrees here.
		assertEquals(30.0, grid.inlineAngle() * 180 / Math.PI, 1e-9);
		assertEquals(-500.0, grid.originX(), 1e-9);
		// The origin goes through its field, which gives -700.25 back as -700.3.
		assertEquals(-700.3, grid.originY(), 1e-9);
		// A bin size of 5 is raised to the lower bound of 10. The crossline value of 50 is within
		// bounds and stays.
		assertEquals(10.0, grid.inlineBinSize(), 1e-9);
		assertEquals(50.0, grid.crosslineBinSize(), 1e-9);
	}
}
