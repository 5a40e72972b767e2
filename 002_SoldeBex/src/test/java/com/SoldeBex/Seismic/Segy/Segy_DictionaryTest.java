package com.SoldeBex.Seismic.Segy;

import static org.junit.Assert.*;

import com.SoldeBex.Data.DataType;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Whether a dictionary, as the importers open it from its file, can serve a pre-stack or a post-stack import:
// it needs entries, each inside the 240-byte trace header, and the position headers of the import among them.
public class Segy_DictionaryTest
{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Validity is judged on the dictionary reopened from its file, as the importers see it.
	 */
	Segy_Dictionary opened(Segy_Dictionary d) throws Exception
	{
		String file = new File(tmp.getRoot(), "d.xml").getPath();
		d.setFileName(file);
		Segy_Dictionary opened = new Segy_Dictionary();
		opened.setOpenFileName(file);
		assertTrue(opened.isFileNameValid());
		return opened;
	}

	@Test
	public void validityOfPreAndPostStackDictionaries() throws Exception
	{
		Segy_Dictionary defaults = new Segy_Dictionary();
		defaults.addDefaultEntries();
		Segy_Dictionary d = opened(defaults);
		assertTrue(d.isValidPreStack());
		assertTrue(d.isValidPostStack(true));
		assertTrue(d.isValidPostStack(false));

		// a 4-byte value at byte 238 runs past the trace header
		defaults.addEntry("t", "c", DataType.Int, DataType.Int, 238, Segy_Dictionary.Modification.None, 1);
		assertFalse(opened(defaults).isValidPostStack(true));
		// As a 2-byte short, the value ends at byte 239 and fits; the change is saved again by
		// opened().
		defaults.entries().get(defaults.entries().size() - 1).type = DataType.Short;
		assertTrue(opened(defaults).isValidPreStack());

		// without the position headers the imports need
		Segy_Dictionary other = new Segy_Dictionary();
		other.addEntry("t", "c", DataType.Int, DataType.Int, 0, Segy_Dictionary.Modification.None, 1);
		assertFalse(opened(other).isValidPreStack());
		assertFalse(opened(other).isValidPostStack(true));
		// An empty dictionary, never saved, fails as well.
		assertFalse(new Segy_Dictionary().isValidPostStack(false));
	}
}
