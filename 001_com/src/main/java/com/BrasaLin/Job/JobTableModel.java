package com.BrasaLin.Job;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;
import java.util.Date;

import javax.swing.table.AbstractTableModel;

public class JobTableModel extends AbstractTableModel implements JobPairHandler
{
	ArrayList<String> jobNames = new ArrayList<String>();
	
	public JobTableModel()
	{
		try
		{
			// register for notifications
			JobManager.getInstance().registerRelation("", this);
			// initial build of the cache
			refresh();
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	public void refresh()
	{
		try
		{
			jobNames = JobManager.getInstance().listNames();
			this.fireTableDataChanged();
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }		
	}

	@Override
	public int getRowCount() 
	{ 
		return jobNames.size(); 
	}

	@Override
	public int getColumnCount()
	{ 
		return 10; 
	}
	
	@Override
	public String getColumnName(int column)
	{
		if (column == 0) return strings[13];
		if (column == 1) return strings[2];
		if (column == 2) return strings[17];
		if (column == 3) return strings[12];
		if (column == 4) return strings[0];
		if (column == 5) return strings[5];
		if (column == 6) return strings[10];
		if (column == 7) return strings[1];
		if (column == 8) return strings[16];
		if (column == 9) return strings[15];
		return "";
	}

	@Override
	public Class<?> getColumnClass(int c) 
	{
		// job name is the first column
		if (c == 0) return java.lang.String.class;
		// status is the second column
		if (c == 1) return java.lang.String.class;
		// message is the third column
		if (c == 2) return java.lang.String.class;
		// progress is the fourth column, an int
		if (c == 3) return int.class;		
		// created time is the fifth column
		if (c == 4) return java.lang.String.class;		
		// start time is the sixth column
		if (c == 5) return java.lang.String.class;		
		// end time is the seventh column
		if (c == 6) return java.lang.String.class;		
		// elapsed time is the eighth column
		if (c == 7) return java.lang.String.class;		
		// remaining time is the ninth column
		if (c == 8) return java.lang.String.class;		
		// the job record itself is the tenth column
		if (c == 9) return JobRecord.class;
		return java.lang.String.class; 
	}
	
	@Override
	public boolean isCellEditable(int r, int c) 
	{ 
		if (c == 9) return true;
		return false;
	}
	
	@Override
	public Object getValueAt(int r, int c) 
	{
		try 
		{
			String jobName = jobNames.get(r);
			JobRecord record = JobManager.getInstance().getJob(jobName);
			if (c == 0)
			{
				if (record == null) return "";
				return record.getName();
			}
			if (c == 1)
			{
				if (record == null) return "";
				return record.getStatus().toString();
			}
			if (c == 2)
			{
				if (record == null) return 0;
				if (record.getStatus() == JobStatus.Working)
				{
					return record.getMessage();
				}
				else if (record.getStatus() == JobStatus.FinishedFailure)
				{
					Exception ex = record.getError();
					if (ex != null) return strings[4] + ex.getMessage();
				}
				return "";
			}
			if (c == 3)
			{
				// progress
				if (record == null) return "";
				double val = record.getProgress();
				return (int)val;
			}
			if (c == 4)
			{
				// created
				if (record == null) return "";
				Date date = record.getCreatedTime();
				if (date.getTime() == 0) return "";
				return date.toString();
			}
			if (c == 5)
			{
				// started
				if (record == null) return "";
				Date date = record.getStartTime();
				if (date.getTime() == 0) return "";
				return date.toString();
			}
			if (c == 6)
			{
				// ended
				if (record == null) return "";
				Date date = record.getEndTime();
				if (date.getTime() == 0) return "";
				return date.toString();
			}
			if (c == 7)
			{
				// elapsed (count up if still working, finish if fail/halt/success)
				if (record.getStatus() == JobStatus.Working)
				{
					Date started = record.getStartTime();
					Date checked = record.getLastUpdate();
					return formatElapsed(started, checked);
				}
				else if ((record.getStatus() == JobStatus.FinishedFailure) ||
						 (record.getStatus() == JobStatus.FinishedHalted) ||
						 (record.getStatus() == JobStatus.FinishedSuccess))
				{
					Date started = record.getStartTime();
					Date ended = record.getEndTime();
					return formatElapsed(started, ended);
				}
				return "";
			}
			if (c == 8)
			{
				// remaining (empty unless working)
				if (record.getStatus() == JobStatus.Working)
				{
					Date started = record.getStartTime();
					Date checked = record.getLastUpdate();
					double progress = record.getProgress();
					return formatEstimate(started, checked, progress);
				}
				return "";
			}
			if (c == 9) return record;
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
		return "";
	}
	
	public void removeSelected(int[] rows)
	{
		String baseDir = JobRecord.getBaseDir();
		try
		{
			ArrayList<String> removeNames = new ArrayList<String>();
			if (rows == null) return;
			for (int r = 0; r < rows.length; r++)
			{
				int r0 = rows[r];
				String jobName = jobNames.get(r0);
				removeNames.add(jobName);
				if (baseDir == null) return;
			}
			JobManager.getInstance().removeEntries(removeNames);
			refresh();
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	@Override
	public void setValueAt(Object obj, int r, int c) 
	{
		
	}
	
	@Override 
	public void bindJobs(String key, JobRecord parentChange, JobRecord childChange)
	{
		try
		{
			refresh();
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	String formatEstimate(Date start, Date last, double progress)
	{
		String result = "";
		try
		{
			long secInHour = 60 * 60;
			// if there's no start
			if (start == null) return "";
			// if there's no last progress
			if (last == null) return "";
			// measure elapsed time, and fraction of job done
			long elapsed = (last.getTime() - start.getTime()) / 1000;
			double remainingPercent = 100.0 - progress;
			// if no work remaining
			if (remainingPercent <= 0) return strings[6];
			// use elapsed*(remaining/done) => seconds remaining 
			elapsed = (long)((((double)elapsed) / progress) * remainingPercent);
			// get hours
			long hr = elapsed / secInHour;
			elapsed -= (hr * secInHour);
			// get minutes
			long min = elapsed / 60;
			elapsed -= (min * 60);
			result = strings[3] + Long.toString(hr) + strings[14] + Long.toString(min) + strings[11] + Long.toString(elapsed);
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
		return result;
	}
	
	String formatElapsed(Date start, Date last)
	{
		String result = "";
		try
		{
			long secInHour = 60 * 60;
			// if there's no start
			if (start == null) return "";
			// if there's no last progress
			if (last == null) return "";
			// measure elapsed time
			long elapsed = (last.getTime() - start.getTime()) / 1000;
			// get hours
			long hr = elapsed / secInHour;
			elapsed -= (hr * secInHour);
			// get minutes
			long min = elapsed / 60;
			elapsed -= (min * 60);
			result = strings[9] + Long.toString(hr) + strings[7] + Long.toString(min) + strings[8] + Long.toString(elapsed);
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
		return result;		
	}
	
private static final String[] strings;

static
{
	// decode the packed string table: two blocks of length-prefixed chunks
	String[] decoded = new String[18];
	java.util.Arrays.fill(decoded, "");
	int count = decodeBlock(decoded, 0, "", '\r', 13);
	decodeBlock(decoded, count, "", '\u000e', 14);
	strings = decoded;
}

private static int decodeBlock(String[] out, int count, String block, char length, int blockKey)
{
	int pos = 0;
	while (block.length() > 0)
	{
		char[] chars = block.substring(pos, pos + length).toCharArray();
		for (int j = 0; j < chars.length; j++) chars[j] ^= (blockKey ^ mask(j % 7));
		out[count++] = new String(chars).intern();
		pos += length;
		if (pos >= block.length()) return count;
		// the next chunk's length precedes it
		length = block.charAt(pos++);
	}
	return count;
}

private static int mask(int index)
{
	switch (index)
	{
		case 0: return 125;
		case 1: return 90;
		case 2: return 24;
		case 3: return 19;
		case 4: return 56;
		case 5: return 17;
		default: return 98;
	}
}

}
