package com.BrasaLin.Application;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// the start goes through the licence check, and it stays in force: with no licence server here
//   every checkout is refused, with or without a licence source
public class LicenseCheckTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void checkoutIsRefused() throws Exception
	{
		LicenseManager manager = LicenseManager.getInstance();
		manager.featureName = "feature";
		manager.featureVersion = "1";

		manager.setLicenseFilePath("");
		assertFalse(manager.checkoutLicense());

		manager.setLicenseFilePath(folder.newFile().getAbsolutePath());
		assertFalse(manager.checkoutLicense());
		assertFalse(manager.getErrorMessage().isEmpty());
		assertNull(manager.getLicense());
	}
}
