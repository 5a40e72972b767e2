package com.BrasaLin.Geometry;

import static org.junit.Assert.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.SharedApplicationData;

import java.util.prefs.Preferences;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GeometryProjectTest
{
	@ClassRule public static TemporaryFolder home = new TemporaryFolder();

	@Test
	public void nodesKeepFractionalCoordinates() throws Exception
	{
		// the home folder the program would otherwise ask for (its preference key is blank)
		Preferences.userRoot().put("", home.getRoot().getAbsolutePath());
		SharedApplicationData.singleton().setHomePath(home.getRoot().getAbsolutePath());
		GeometryProject project = new GeometryProject("");
		// the node columns' names are all blank here: each lookup lands on the one column
		Table_Memory table = new Table_Memory()
		{
			@Override
			public synchronized int column_indexOfColumn(String name) throws Exception { return super.column_indexOfColumn("v"); }
		};
		int column = table.column_append("v", DataType.Double);
		table.putDouble(table.row_increment(), column, 1.5);

		assertTrue(project.loadNodes(table));
		assertEquals(1.5, project.nodes.get(0).x, 0.0);
	}
}
