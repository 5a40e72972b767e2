/*
 * Saves one job record in a temporary home folder and opens a job panel, which lists it as one
 * row. The test selects that row and clicks delete, and both the row and the record's file must be
 * gone.
 */
package com.BrasaLin.Job;

import static org.junit.Assert.*;

import java.io.File;
import java.util.prefs.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JobPanelTest
{
	@Rule public TemporaryFolder home = new TemporaryFolder();

	@Test
	public void deleteButtonRemovesTheSelectedJob() throws Exception
	{
		// the home folder the program would otherwise ask for (its preference key is blank)
		Preferences.userRoot().put("", home.getRoot().getPath());
		JobManager.getInstance().homeDirectory = home.getRoot().getPath();
		JobRecord record = new JobRecord();
		record.jobId = "j";
		File file = home.newFile(record.jobId);
		JobRecord.save(file.getPath(), record);

		JobPanel panel = new JobPanel();
		assertEquals(1, panel.tableModel.getRowCount());
		// Delete acts on the selected row, so the row is selected before the click.
		panel.jobTable.setRowSelectionInterval(0, 0);
		panel.deleteButton.doClick();
		assertEquals(0, panel.tableModel.getRowCount());
		assertFalse(file.exists());
	}
}
