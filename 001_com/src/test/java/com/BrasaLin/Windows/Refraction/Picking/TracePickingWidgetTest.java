package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

// the trace picking widget's bin table: each scanned offset is counted in the overlapping bins that hold it
public class TracePickingWidgetTest
{
	@Test
	public void offsetIsCountedInTheBinsThatHoldIt()
	{
		TracePickingWidget.PickTableModel model = new TracePickingWidget().traceModel;
		model.addSample(50, 0);
		model.addSample(160, 1);
		// bins 100 wide with 25 % overlap: 0-100, 75-175, 150-250
		assertEquals(3, model.bins.size());
		assertEquals(1, model.bins.get(0).count);
		assertEquals(1, model.bins.get(1).count);
		assertEquals(1, model.bins.get(2).count);
	}
}
