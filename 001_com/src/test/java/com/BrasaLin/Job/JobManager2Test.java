/*
 * Saves 200 job records in a temporary home folder and builds a job manager over them. The test
 * thread then lists job names while a second thread clears and refreshes the manager for two
 * seconds, and any throwable raised by listing fails the test.
 */
package com.BrasaLin.Job;

import static org.junit.Assert.*;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;
import java.util.prefs.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JobManager2Test
{
	@Rule public TemporaryFolder home = new TemporaryFolder();

	@Test(timeout = 60000)
	public void jobNamesCanBeListedWhileTheTimerRefreshes() throws Exception
	{
		// the home folder the program would otherwise ask for (its preference key is blank)
		Preferences.userRoot().put("", home.getRoot().getPath());
		JobManager.getInstance().homeDirectory = home.getRoot().getPath();
		for (int i = 0; i < 200; i++)
		{
			JobRecord record = new JobRecord();
			record.jobId = "j" + i;
			File file = home.newFile(record.jobId);
			JobRecord.save(file.getPath(), record);
		}
		JobManager2 manager = new JobManager2(home.getRoot().getPath());
		manager.stop();
		// After stop, a count of 200 shows that building the manager already read every saved
		// record.
		assertEquals(200, manager.getJobNames().size());

		// the timer's refresh, as often as it can run
		long end = System.currentTimeMillis() + 2000;
		AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
		Thread timer = new Thread(() -> { while (System.currentTimeMillis() < end) { manager.clear(); manager.refresh(); } });
		timer.start();
		while (System.currentTimeMillis() < end)
		{
			// Only the latest throwable is kept. The 60-second timeout ends the test if listing or
			// joining hangs.
			try { manager.getJobNames(); }
			catch (Throwable t) { failure.set(t); }
		}
		timer.join();
		assertNull(failure.get());
	}
}
