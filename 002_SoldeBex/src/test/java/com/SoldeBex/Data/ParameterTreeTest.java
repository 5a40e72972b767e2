/*
 * Round-trips a ParameterTree through a file in a temporary folder. It checks that each value type
 * and a two-level nested tree come back, and that reading clears entries the file does not hold.
 * It also checks how read handles a missing file and a file that is not XML.
 */
package com.SoldeBex.Data;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Parameter files: every kind of value and nested trees saved and read back; reading replaces.
public class ParameterTreeTest
{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void savedFileReadsBackEveryValueAndReplacesTheOldOnes() throws Exception
	{
		ParameterTree p = new ParameterTree();
		p.bool_put("b", true);
		p.double_put("d", -0.125);
		p.int_put("i", 42);
		p.long_put("l", 1L << 40);
		p.string_put("s", "a <b> & c");
		// The empty middle entry checks that an empty string keeps its place in a list.
		p.stringList_put("list", new ArrayList<String>(Arrays.asList("one", "", "three")));
		p.color_put("c", new Color(10, 20, 30, 40));
		p.ParameterTree_get("sub").ParameterTree_get("deeper").double_put("d", 2.5);
		String file = new File(tmp.getRoot(), "p.xml").getPath();
		p.save(file);

		ParameterTree r = new ParameterTree();
		r.int_put("stale", 1);
		r.read(file);
		assertFalse(r.int_exists("stale"));
		assertTrue(r.bool_get("b"));
		assertEquals(-0.125, r.double_get("d"), 0.0);
		assertEquals(42, r.int_get("i"));
		assertEquals(1L << 40, r.long_get("l"));
		assertEquals("a <b> & c", r.string_get("s"));
		assertEquals(Arrays.asList("one", "", "three"), r.stringList_get("list"));
		assertEquals(new Color(10, 20, 30, 40), r.color_get("c", null));
		assertEquals(2.5, r.ParameterTree_get("sub").ParameterTree_get("deeper").double_get("d"), 0.0);
		// Reading an int entry as a double throws, so each entry keeps the type it was stored
		// with.
		try {r.double_get("i"); fail();} catch (Exception expected) {}
		// A missing file throws nothing and leaves the tree as it was, while a file that is not
		// XML makes read throw.
		r.read(file + ".missing");
		assertEquals(42, r.int_get("i"));
		java.nio.file.Files.write(new File(file).toPath(), "not xml".getBytes());
		try {r.read(file); fail();} catch (Exception expected) {}
	}
}
