/*
 * Wraps one exception with the time the entry was created and the exception's stack trace. It
 * presents the trace as a Swing table model with one row per stack frame and four columns: class,
 * file, line number and method. Column headers come from a string table decoded at class load.
 */
package com.SoldeBex.Shared;

import java.util.Date;

import javax.swing.table.AbstractTableModel;

public class ExceptionMonitorEntry extends AbstractTableModel {
	public Exception exception;
	public String timestamp;
	protected StackTraceElement[] stackTrace;
	private static final String[] columnNames;

	
	// decodes two packed blocks; each part after the first is preceded by its length character
	static {
		String[] r = new String[6];
		java.util.Arrays.fill(r, "");
		int count = 0;
		String s = "";
		int lenS = s.length();
		char partLength = 11;
		int pos = -1;
		
		// Each part is XORed by position modulo 7, with start 106 for the first block and 60 for
		// the second. Each later part's length is read from the char before it, and the second
		// block starts with a length of 9.
		outer:
		while (lenS > 0) {
			int start = 106;
			pos++;
			String m = s.substring(pos, pos + partLength);
			int stage = -1;
			
			while (true) {
				char[] c = m.toCharArray();
				
				for (int j = 0, lenR = c.length; j < lenR; j++) {
					switch (j % 7) {
					    case 0: { c[j] ^= (start ^ 73); break; }
					    case 1: { c[j] ^= (start ^ 22); break; }
					    case 2: { c[j] ^= (start ^ 88); break; }
					    case 3: { c[j] ^= (start ^ 24); break; }
					    case 4: { c[j] ^= (start ^ 78); break; }
					    case 5: { c[j] ^= (start ^ 37); break; }
					    default: { c[j] ^= (start ^ 30); break; }
					}
				}
				
				r[count++] = (new String(c)).intern();
				pos += partLength;
				
				if (pos < lenS) {
					partLength = s.charAt(pos);
					
					if (stage != 0) continue outer;
				}
				else if (stage == 0) {
					break outer;
				}
				else {
					s = "";
					lenS = s.length();
					partLength = 9;
					pos = -1;
				}
				
				start = 60;
				pos++;
				m = s.substring(pos, pos + partLength);
				stage = 0;
			}
		}
		
		columnNames = r;
	}

	
	public ExceptionMonitorEntry(Exception ex) {
		super();
		
		try {
			this.exception = ex;
			
			// The timestamp records when this entry was built, not when the exception was thrown.
			// A null ex makes getStackTrace throw; that is caught and printed, leaving stackTrace
			// null and the table with no rows or columns.
			Date d = new Date();
			this.timestamp = d.toString();
			this.stackTrace = ex.getStackTrace();
		}
		catch (Exception exx) {
			exx.printStackTrace();
		}
	}

	
	public StackTraceElement[] getStackTraceArray() {
		return(this.stackTrace);
	}
	
	@Override
	public int getRowCount() {
		if (this.stackTrace == null) return 0;
		
		return(this.stackTrace.length);
	}

	@Override
	public int getColumnCount() {
		if (this.stackTrace == null) return 0;
		
		return 4;
	}
	
	@Override
	public Object getValueAt(int ndx0, int ndx1) {
		try {
			// Out-of-range rows or columns return an empty string instead of throwing.
			if (this.stackTrace == null) return("");
			else if ((ndx0 < 0) || (ndx0 >= getRowCount())) return("");
			else if ((ndx1 < 0) || (ndx1 >= 4)) return("");
			
			if (ndx1 == 0) {
				return(stackTrace[ndx0].getClassName());
			}
			else if (ndx1 == 1) {
				return(stackTrace[ndx0].getFileName());
			}
			else if (ndx1 == 2) {
				return(Integer.toString(stackTrace[ndx0].getLineNumber()));
			}
			else if (ndx1 == 3) {
				return(stackTrace[ndx0].getMethodName());
			}
			else {
				return("");
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return("");
		}
	}

	@Override
	public String getColumnName(int colNumber) {
		// Maps column 0 to columnNames[2], 1 to [4], 2 to [0] and 3 to [1]. Any other column gets
		// [5], and [3] is returned if the lookup throws.
		try {
			if (colNumber == 0) {
				return(ExceptionMonitorEntry.columnNames[2]);
			}
			else if (colNumber == 1) {
				return(ExceptionMonitorEntry.columnNames[4]);
			}
			else if (colNumber == 2) {
				return(ExceptionMonitorEntry.columnNames[0]);
			}
			else if (colNumber == 3) {
				return(ExceptionMonitorEntry.columnNames[1]);
			}
			else {
				return(ExceptionMonitorEntry.columnNames[5]);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return(ExceptionMonitorEntry.columnNames[3]);
		}
	}
}
