package com.SoldeBex.Shared;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

// collects the exceptions that the program catches, as a table of entries (time, exception),
//   tells its listeners when one is added and hands each one on to a redirect where one is set
public class ExceptionMonitor extends AbstractTableModel
{
	public enum Message {ExceptionAdded}

	private static final ExceptionMonitor monitor = new ExceptionMonitor();
	private static boolean flag = false;

	protected final ArrayList<ExceptionMonitorEntry> entries = new ArrayList<ExceptionMonitorEntry>();
	protected final GenericObjectListener listenerController = new GenericObjectListener();
	protected IExceptionMonitorRedirect redirect = null;

	public static ExceptionMonitor instance() {return monitor;}

	public static void add(Throwable t)
	{
		// Errors and other non-Exception throwables are wrapped, so every entry holds an
		// Exception.
		Exception ex = (t instanceof Exception) ? (Exception) t : new Exception(t);
		// Only the list change is locked; the redirect and the listeners are called outside the
		// lock, on the thread that called add.
		synchronized (monitor)
		{
			monitor.entries.add(new ExceptionMonitorEntry(ex));
		}
		if (monitor.redirect != null) monitor.redirect.addException(ex);
		monitor.fireTableDataChanged();
		monitor.listenerController.broadcast(monitor, Message.ExceptionAdded);
	}

	public GenericObjectListener getListenerController() {return listenerController;}
	public void setRedirect(IExceptionMonitorRedirect redirect) {this.redirect = redirect;}

	public synchronized ExceptionMonitorEntry getEntry(int row)
	{
		// An out-of-range row gives null, which getValueAt shows as an empty string.
		return (row >= 0 && row < entries.size()) ? entries.get(row) : null;
	}

	// writes every entry with its stack trace to a file in the user's home directory and returns its path
	public synchronized String saveCurrentState() throws Exception
	{
		// Each call makes a new, uniquely named file, so earlier saves are never overwritten.
		File file = File.createTempFile("exceptions", "", new File(System.getProperty("user.home")));
		try (PrintWriter out = new PrintWriter(new FileWriter(file)))
		{
			for (ExceptionMonitorEntry entry : entries)
			{
				out.println(entry.timestamp);
				entry.exception.printStackTrace(out);
			}
		}
		return file.getAbsolutePath();
	}

	@Override
	public synchronized int getRowCount() {return entries.size();}

	@Override
	public int getColumnCount() {return 2;}

	@Override
	public synchronized Object getValueAt(int row, int column)
	{
		ExceptionMonitorEntry entry = getEntry(row);
		if (entry == null) return "";
		return (column == 0) ? entry.timestamp : String.valueOf(entry.exception);
	}

	// the one state flag that the library's classes set and read under several names
	public static boolean checkFlag() {return flag;}
	public static void setCheckFlag(boolean value) {flag = value;}
	public static boolean getFlag() {return flag;}
	public static void setFlag(boolean value) {flag = value;}
	public static boolean isActive() {return flag;}
	public static boolean isPending() {return flag;}
	public static void setActive(boolean value) {flag = value;}
	public static boolean isEnabled() {return flag;}
	public static boolean isFlagSet() {return flag;}
	public static boolean isFlagged() {return flag;}
	public static void setFlagged(boolean value) {flag = value;}
	public static boolean getGuardState() {return flag;}
	public static boolean guardState() {return flag;}
	public static void setGuardState(boolean value) {flag = value;}
}
