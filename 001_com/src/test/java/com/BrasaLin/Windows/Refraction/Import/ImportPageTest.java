package com.BrasaLin.Windows.Refraction.Import;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Plugins.PluginManager;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.EchosWizardState;

import java.io.File;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// The file page of the echos import wizard, built as RefractionMenu builds it: it holds the wizard until
// files are chosen and hands them to the wizard's state, where the header scan page reads them.
public class ImportPageTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void chosenFilesReachTheWizardState() throws Exception
	{
		EchosWizardState state = new EchosWizardState();
		ImportPage page = new ImportPage(state, PluginManager.singleton().currentPlugin());
		// With no files chosen yet, the page holds the wizard.
		assertFalse(page.canLeave());

		File file = folder.newFile();
		ArrayList<String> files = new ArrayList<String>();
		files.add(file.getPath());
		// The file is empty; only its name matters to this page.
		page.fileList.setFiles(files, false);
		assertTrue(page.canLeave());
		// onLeave hands the chosen names to the wizard's state.
		page.onLeave();
		assertEquals(files, state.fileNames);
	}
}
