/*
 * Builds a table with x, y and value columns and two rows, paints it through a 100 by 100 pixel
 * view whose colour scale has only part of its range selected, then asks the paintable for the
 * point nearest the pixel of the second row.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import static org.junit.Assert.assertEquals;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.BrasaLin.Windows.Java2D.ColorScale;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.image.BufferedImage;

import org.junit.Test;

// The points of a table drawn on a chart: a point whose value the colour scale hides is not drawn, and a click
// beside it picks the nearest point that is drawn.
public class TablePointPaintableTest
{
	@Test
	public void clickPicksNoHiddenPoint() throws Exception
	{
		Table_Memory table = new Table_Memory();
		int x = table.column_append("x", DataType.Double);
		int y = table.column_append("y", DataType.Double);
		int v = table.column_append("v", DataType.Double);
		double[][] rows = { { 10.0, 10.0, 1.0 }, { 90.0, 90.0, 9.0 } };
		for (double[] r : rows)
		{
			int row = table.row_increment();
			table.putDouble(row, x, r[0]);
			table.putDouble(row, y, r[1]);
			table.putDouble(row, v, r[2]);
		}
		TablePointPaintable points = new TablePointPaintable();
		points.setTable(table);
		points.setXColumn("x");
		points.setYColumn("y");
		points.setValueColumn("v");

		ColorScale scale = new ColorScale(16);
		scale.setRange(0.0, 10.0);
		// The test relies on this selection of the 0 to 10 range leaving the value 1 point drawn
		// and the value 9 point hidden.
		scale.selectRange(0.0, 0.5);
		ViewTransform transform = new ViewTransform();
		transform.setPixelSize(100, 100);
		transform.setXRange(0.0, 100.0);
		transform.setYRange(0.0, 100.0);
		transform.update();
		PaintContext context = new PaintContext();
		context.pass = 0;
		context.colorScale = scale;
		context.transform = transform;
		context.graphics = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB).createGraphics();
		// Painting comes before the lookup, which the expected result ties to the points actually
		// drawn.
		points.paint(context, 0);

		// Converts world (90, 90) to pixels with the transform's scale and offset, truncated to
		// int, so the click lands on the hidden point itself.
		int hiddenX = (int) (transform.getScaleX() * 90.0 + transform.getOffsetX());
		int hiddenY = (int) (transform.getScaleY() * 90.0 + transform.getOffsetY());
		// Index 0 is the row at (10, 10), the only point drawn, even though it lies far from the
		// click.
		assertEquals(0, points.findNearestPoint(hiddenX, hiddenY));
	}
}
