package com.BrasaLin.Math;

import static org.junit.Assert.*;

import org.junit.Test;

import com.SoldeBex.Data.DataType;

public class PlaneFitterTest
{
	// a point 3 below the plane, while the viewer's arguments are set (the fitter's own columns
	// have blank names, which a table refuses, so the test names them)
	@Test
	public void errorsAreTheErrorsWhileArgumentsAreSet() throws Exception
	{
		PlaneFitter fitter = new PlaneFitter();
		fitter.colX = fitter.table.column_append("x", DataType.Double);
		fitter.colY = fitter.table.column_append("y", DataType.Double);
		fitter.colZ = fitter.table.column_append("z", DataType.Double);
		fitter.offset = 3;
		fitter.addPoint(0, 0, 0);
		JavaSeisViewer.report(new String[0]);
		try
		{
			assertEquals(3, fitter.meanAbsoluteError(), 1e-9);
			assertEquals(3, fitter.rootMeanSquareError(), 1e-9);
		}
		finally {JavaSeisViewer.report(null);}
	}
}
