package com.BrasaLin.Windows.JDBC;

import static org.junit.Assert.assertEquals;

import com.SoldeBex.Shared.GenericObjectListener;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

// The table chooser of the database chart: choosing another x column tells its listeners, so the chart is rebuilt.
public class JdbcTableSelectorTest
{
	private final int[] heard = new int[1];
	private final GenericObjectListener.Listener chart = (source, value) -> heard[0]++;

	@Test
	public void choosingAnotherColumnIsBroadcast() throws Exception
	{
		JdbcTableSelector selector = new JdbcTableSelector();
		selector.columnCombo.setStringArray(new ArrayList<String>(Arrays.asList("a", "b")));
		selector.getListener().addListener(chart);

		selector.columnCombo.setSelectedItem("b");

		assertEquals(1, heard[0]);
	}
}
