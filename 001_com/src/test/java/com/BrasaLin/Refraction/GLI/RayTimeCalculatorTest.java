package com.BrasaLin.Refraction.GLI;

import static org.junit.Assert.*;

import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// Travel times along the path between a shot and a receiver, over a flat model: the surface (row 0)
// at 0 m with 500 m/s, the refractor (row 1) 10 m below it with 2000 m/s.
public class RayTimeCalculatorTest
{
	RayTimeCalculator ray;

	// the column names are blank, so the stations answer every name with their one coordinate column:
	// the shot at (0, 0), the receiver at (40, 40), 56.6 m away, which makes one segment of two steps
	@Before
	public void shotAndReceiver() throws Exception
	{
		final Table_Memory shots = station(0), receivers = station(40);
		RefractionContext context = new RefractionContext()
		{
			{
				shotTable = shots;
				receiverTable = receivers;
			}
		};
		context.getDelayTimes().getColumnOrder().addLayer("", 500, 0);
		context.getDelayTimes().getColumnOrder().addLayer("", 2000, 0);
		RefractionContext.setInstance(context);
		ray = new RayTimeCalculator(0, 0);
		assertEquals(3, ray.pointCount);
		java.util.Arrays.fill(ray.pointPositions[1], -10);
		java.util.Arrays.fill(ray.pointVelocities[0], 500);
		java.util.Arrays.fill(ray.pointVelocities[1], 2000);
	}

	static Table_Memory station(double coordinate) throws Exception
	{
		Table_Memory table = new Table_Memory()
		{
			@Override
			public synchronized int column_indexOfColumn(String name)
			{
				return 0;
			}
		};
		table.column_append("x", DataType.Double);
		table.putDouble(table.row_increment(), 0, coordinate);
		return table;
	}

	@After
	public void forget()
	{
		RefractionContext.setInstance(null);
	}

	// the times down from the receiver's end mirror those from the shot's end, and the best path goes
	// down at either end and along the refractor
	@Test
	public void backwardTimesStartFromTheLastPoint()
	{
		ray.computeSegmentTimes();
		double step = ray.segmentLength;
		assertEquals(Math.hypot(step, 10) / 500, ray.forwardTimes[1], 1e-12);
		assertEquals(ray.forwardTimes[0], ray.backwardTimes[0], 1e-12);
		assertEquals(ray.forwardTimes[1], ray.backwardTimes[1], 1e-12);

		ray.computeTimes(1);
		assertEquals(2 * (10 / 500.0 + step / 2000), ray.totalTimes[1], 1e-12);
	}

	@Test
	public void forwardTotalSumsTheStepsOfTheSurface()
	{
		ray.computeTimes(0);
		assertEquals(ray.rayLength / 500, ray.totalTimes[0], 1e-12);
	}

	// path types other than 0 and 1 compute nothing, and come back
	@Test(timeout = 5000)
	public void otherPathTypesReturn()
	{
		ray.computeTimes(2);
	}
}
