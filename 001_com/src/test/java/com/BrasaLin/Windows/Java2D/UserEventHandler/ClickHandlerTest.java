package com.BrasaLin.Windows.Java2D.UserEventHandler;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.Windows.Java2D.ChartPanel2;
import com.BrasaLin.Windows.Java2D.ColorScale;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import org.junit.Test;

// A press on a chart as the chart hands it to its click handler: the keys held during the press are the ones the
// handler reports.
public class ClickHandlerTest
{
	@Test
	public void ctrlClickIsReportedAsCtrl() throws Exception
	{
		ChartPanel2 chart = new ChartPanel2(new ColorScale(16));
		chart.getPixelMapper().setPixelSize(100, 100);
		chart.getPixelMapper().setXRange(0.0, 1.0);
		chart.getPixelMapper().setYRange(0.0, 1.0);
		chart.getPixelMapper().update();
		ClickHandler handler = new ClickHandler(MouseEvent.BUTTON1);
		chart.addEventHandler(handler);

		chart.mousePressed(new MouseEvent(chart, MouseEvent.MOUSE_PRESSED, 0L, InputEvent.CTRL_DOWN_MASK, 10, 10, 1, false, MouseEvent.BUTTON1));

		assertTrue(handler.ctrlDown);
		assertFalse(handler.altDown);
		assertFalse(handler.shiftDown);
	}
}
