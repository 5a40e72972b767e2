package com.SoldeBex.Shared;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

// the program's change log: its releases, newest first, each a version, a date and the notes on
//   what changed; the first release is the version that runs (texts: kept blank)
public class ChangeLog_Flatirons implements IChangeLog
{
	// each row: version, date, then the notes of that release
	private static final String[][] RELEASES = {{"", ""}};

	private static final ChangeLog_Flatirons changeLog = new ChangeLog_Flatirons();

	public static ChangeLog_Flatirons singleton() {return changeLog;}

	/**
	 * RELEASES[0] is the newest release; it must hold at least a version and a date, or these
	 * methods throw.
	 */
	@Override
	public String currentVersion() {return RELEASES[0][0];}

	@Override
	public String currentDate() {return RELEASES[0][1];}

	// the log as lines for a list: per release its version and date, then its notes
	public ListModel<String> getListModel()
	{
		DefaultListModel<String> model = new DefaultListModel<String>();
		try
		{
			for(String[] release : RELEASES)
			{
				// The heading line of a release: its version and date.
				model.addElement(release[0] + " " + release[1]);
				// Notes start at index 2; a row with only a version and a date adds no note lines.
				for(int i=2;i<release.length;i++) model.addElement(release[i]);
			}
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
		return model;
	}
}
