package com.BrasaLin.Refraction;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EntryStoreTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// an entry's group is saved with it and comes back when the store is loaded
	@Test
	public void groupComesBackWhenTheStoreIsLoaded() throws Exception
	{
		String path = new File(folder.getRoot(), "store").getPath();
		EntryStore saved = new EntryStore();
		saved.addEntry("", 3, 2, true);
		saved.save(path);

		EntryStore loaded = new EntryStore();
		loaded.load(path);
		assertEquals(1, loaded.entries.size());
		assertEquals(3, loaded.entries.get(0).group);
	}
}
