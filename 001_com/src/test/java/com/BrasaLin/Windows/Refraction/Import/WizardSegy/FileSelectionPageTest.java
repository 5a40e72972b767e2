package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// The dictionary page of the SEG-Y import wizard: the wizard goes on only with a dictionary file that holds a
// valid pre-stack dictionary.
public class FileSelectionPageTest
{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void anEmptyDictionaryHoldsTheWizard() throws Exception
	{
		SegyWizardSettings settings = new SegyWizardSettings();
		settings.dictionary.setFileName(new File(tmp.getRoot(), "d.xml").getPath());
		FileSelectionPage page = new FileSelectionPage(settings);
		assertFalse(page.canLeave());
	}
}
