/*
 * Writes one text line per trace row to a BufferedWriter, combining the row's value from one
 * column with shot and receiver identifiers. The constructor flags pick the line layout and decide
 * whether flagged or negative rows are dropped. The format patterns and column names come from the
 * formatStrings table, which is built once in the static initializer. Identifier column indexes
 * are looked up on first use and cached in fields, so later rows reuse them.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedWriter;

public class ScanReportWriter extends TraceTableScanner
{
	protected int columnIndex;
	protected BufferedWriter writer;
	protected boolean includeFlagX;
	protected boolean skipNegative;
	protected boolean includeFlagZ;
	protected boolean includeFlagA;
	protected boolean includeFlagB;
	protected boolean includeFlagC;
	protected boolean includeFlagD;
	protected int cachedIndexA = -9999;
	protected int cachedIndexB = -9999;
	/**
	 * Entries 0, 2, 4 and 9 are used as String.format patterns, and entries 1, 3, 5, 6, 7, 8 and
	 * 10 are used as column names.
	 */
	private static final String[] formatStrings;
	// Builds the string table from the encoded data, one length-prefixed part at a time
	static
	{
		String[] strings = new String[11];
		java.util.Arrays.fill(strings, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '\u0013';
		int pos = -1;
		outer: while (dataLength > 0)
		{
			int key = 23;
			pos++;
			String part = data.substring(pos, pos + partLength);
			int segment = -1;
			while (true)
			{
				char[] chars = part.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true)
				{
					if (charCount <= index)
					{
						String decoded = new String(chars).intern();
						switch (segment)
						{
						case 0:
							strings[count++] = decoded;
							if ((pos += partLength) < dataLength)
							{
								partLength = data.charAt(pos);
								break;
							}
							break outer;
						default:
							strings[count++] = decoded;
							if ((pos += partLength) < dataLength)
							{
								partLength = data.charAt(pos);
								continue outer;
							}
							data = "";
							dataLength = "".length();
							partLength = '\u0016';
							pos = -1;
							break;
						}
						key = 14;
						pos++;
						part = data.substring(pos, pos + partLength);
						segment = 0;
						break;
					}
					int mask;
					switch (index % 7)
					{
					case 0:
						mask = 79;
						break;
					case 1:
						mask = 91;
						break;
					case 2:
						mask = 29;
						break;
					case 3:
						mask = 47;
						break;
					case 4:
						mask = 85;
						break;
					case 5:
						mask = 12;
						break;
					default:
						mask = 7;
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
		formatStrings = strings;
	}
	
	/**
	 * Exceptions here, such as a failed column lookup, are recorded in ExceptionMonitor and not
	 * rethrown, so construction still completes.
	 */
	public ScanReportWriter(ITraceTableScannerMonitor monitor, ITraceTable tt, BufferedWriter writer, String column, boolean flagx, boolean ignoreNegatives, boolean flagb, boolean flagz, boolean flaga, boolean flagc, boolean flagd)
	{
		try
		{
			includeFlagB = flagb;
			includeFlagZ = flagz;
			includeFlagA = flaga;
			includeFlagC = flagc;
			includeFlagD = flagd;
			includeFlagX = flagx;
			skipNegative = ignoreNegatives;
			progressMonitor = monitor;
			this.writer = writer;
			columnIndex = tt.column_indexOfColumn(column);
		}
		catch (Exception a5)
		{
			ExceptionMonitor.add(a5);
		}
	}

	@Override
	public void finish() throws Exception
	{
	}

	@Override
	public void processRow() throws Exception
	{
		try
		{
			float value = traceTable.getFloat(rowIndex, columnIndex);

			try
			{
				// Rows marked by shotBool or receiverBool get the value -9999 when includeFlagX is
				// set, and are dropped outright when skipNegative is set.
				if ((shotBool == true) || (receiverBool == true))
				{
					try
					{
						if (includeFlagX)
						{
							value = -9999.0f;
						}
					}
					catch (Exception e)
					{
						throw e;
					}
					if (skipNegative)
					{
						return;
					}
				}
			}
			catch (Exception e)
			{
				throw e;
			}

			// Other negative values are dropped only when skipNegative is set; with it off, a
			// -9999 value is written like any other.
			if ((value < 0.0f) && (skipNegative))
			{
				return;
			}
			String str = "";
			// The layout branches run in the order B, Z, A, C, D and each one overwrites str, so
			// the last enabled flag decides the line; with none enabled, an empty line is written.
			if (includeFlagB)
			{
				// The int casts truncate the coordinates toward zero, so a shot x of 1234.9 prints
				// as 1234.
				str = String.format(formatStrings[9], (int) shotX, (int) shotY, (int) receiverX, (int) receiverY, value);
			}
			try
			{
				if (includeFlagZ)
				{
					// A negative cached index means the column is not yet resolved, so the first
					// row that reaches this point does the name lookup.
					if (cachedIndexA < 0)
					{
						cachedIndexA = shotTable.column_indexOfColumn(formatStrings[8]);
					}
					if (cachedIndexB < 0)
					{
						cachedIndexB = traceTable.column_indexOfColumn(formatStrings[10]);
					}
					int sv = shotTable.getInt(shotRow, cachedIndexA);
					int rv = traceTable.getInt(rowIndex, cachedIndexB);
					str = String.format(formatStrings[2], sv, rv, value);
				}
			}
			catch (Exception e)
			{
				throw e;
			}

			try
			{
				if (includeFlagA)
				{
					if (cachedIndexA < 0)
					{
						cachedIndexA = shotTable.column_indexOfColumn(formatStrings[7]);
					}
					int sv = shotTable.getInt(shotRow, cachedIndexA);
					str = String.format(formatStrings[0], sv, receiverIntB, value);
				}
			}
			catch (Exception e)
			{
				throw e;
			}

			try
			{
				if (includeFlagC)
				{
					if (shotCountColumn < 0)
					{
						shotCountColumn = shotTable.column_indexOfColumn(formatStrings[3]);
					}
					if (receiverIntColumn2 < 0)
					{
						receiverIntColumn2 = receiverTable.column_indexOfColumn(formatStrings[5]);
					}
					int sc = shotTable.getInt(shotRow, shotCountColumn);
					int rc = receiverTable.getInt(receiverRow, receiverIntColumn2);
					str = String.format(formatStrings[0], sc, rc, value);
				}
			}
			catch (Exception e)
			{
				throw e;
			}

			try
			{
				if (includeFlagD)
				{
					// These indexes are fields also used by the C branch, so whichever branch
					// resolves one first fixes it for both.
					if (shotFlagColumn < 0)
					{
						shotFlagColumn = shotTable.column_indexOfColumn(formatStrings[1]);
					}
					if (shotCountColumn < 0)
					{
						shotCountColumn = shotTable.column_indexOfColumn(formatStrings[5]);
					}
					if (receiverIntColumn < 0)
					{
						receiverIntColumn = receiverTable.column_indexOfColumn(formatStrings[6]);
					}
					if (receiverIntColumn2 < 0)
					{
						receiverIntColumn2 = receiverTable.column_indexOfColumn(formatStrings[5]);
					}
					int sc = shotTable.getInt(shotRow, shotFlagColumn);
					int sd = shotTable.getInt(shotRow, shotCountColumn);
					int rc = receiverTable.getInt(receiverRow, receiverIntColumn);
					int rd = receiverTable.getInt(receiverRow, receiverIntColumn2);
					str = String.format(formatStrings[4], sc, sd, rc, rd, value);
				}
			}
			catch (Exception e)
			{
				throw e;
			}

			// Each row that gets this far writes exactly one line, ended by the platform line
			// separator through newLine.
			writer.write(str);
			writer.newLine();
		}
		catch (Exception a1)
		{
			ExceptionMonitor.add(a1);
			throw a1;
		}
	}

}
