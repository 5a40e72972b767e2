/*
 * Writes a text export to filePath: fixed header lines once, then, for each row of a database
 * query, a line built from the receiver and shot numbers followed by one line per integer offset
 * from min to max inclusive. For each row, the trace table fills one reused Ensemble with the
 * traces of that row's ensemble index. Those traces are keyed by their offset header, so each
 * offset gets either the chosen column's value or the missing-value line. execute first checks
 * that the needed columns exist and that min is below max, then calls writeHeader, which creates
 * the writer that execute keeps using and closes at the end.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Date;

public class TraceExportAction extends ActionBase {
	
	/**
	 * Set by the caller before execute: columnName must name an existing trace-table column and
	 * also picks the header entry holding each exported value, and filePath is the file
	 * writeHeader opens.
	 */
	public String columnName = "";
	public String filePath = "";
	
	protected String rowFormat = strings[32];
	protected String valueFormat = strings[14];      
	protected String titleFormat = strings[11];
	/**
	 * Passed to String.format with no arguments, so it must hold no specifier that needs one.
	 */
	protected String missingFormat = "";
	
	/**
	 * Opens filePath with a FileWriter, which replaces any existing content, then writes the
	 * header lines with the current date and the formatted column name. It returns the still-open
	 * writer; on any exception it records it with ExceptionMonitor and returns null.
	 */
	protected BufferedWriter writeHeader() {
		try {
			Date date = new Date();
			String header = date.toString();
			String columnLine = String.format(strings[0], columnName);
			BufferedWriter writer = new BufferedWriter(new FileWriter(filePath));
			writer.write(strings[13]);
			writer.newLine();
			writer.write(strings[22]);
			writer.newLine();
			writer.write(strings[5] + header);
			writer.newLine();
			writer.write("");
			writer.newLine();
			writer.write(strings[10]);
			writer.newLine();
			writer.write(strings[29]);
			writer.newLine();
			writer.write("");
			writer.newLine();
			writer.write("");
			writer.newLine();
			writer.write(strings[7]);
			writer.newLine();
			writer.write(strings[30]);
			writer.newLine();
			writer.write(strings[16]);
			writer.newLine();
			writer.write("");
			writer.newLine();
			writer.write(strings[8]);
			writer.newLine();
			writer.write(columnLine);
			writer.newLine();
			writer.write("");
			writer.newLine();
			writer.write(strings[31]);
			writer.newLine();
			return writer;
		} catch(Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}
	
	public TraceExportAction() {
		busy = true;
		actionName = strings[12];
		paused = false;
		limit = 512;
	}
	
	@Override
	public boolean execute(IProgressMonitor progress) {
		String outputFilePath = ShotExporter.getProjectPath();
		try {
			String query = strings[21];
			RefractionContext context = RefractionContext.getInstance();
			if (!context.getTraceTableWrapper().traceTable().column_exists(strings[20])) {
				failed = true;
				failureReason = strings[28];
				return false;
			}
			if (!context.getTraceTableWrapper().traceTable().column_exists(columnName)) {
				failed = true;
				failureReason = strings[4];
				return false;
			}
			int columnIndex = context.getTraceTableWrapper().traceTable()
					.column_indexOfColumn(columnName);
			DataType columnType = context.getTraceTableWrapper().traceTable()
					.column_type(columnIndex);
			boolean isIntegerColumn = (columnType == DataType.Int || columnType == DataType.Short)
					? true : false;
			ParameterTree parameters = context.getParameters();
			// Both bounds default to -99999, so if neither parameter is set min equals max and the
			// check below fails; with min 10 and max 12, each row gets three offset lines.
			int min = parameters.int_get(strings[27], -99999);
			int max = context.getParameters().int_get(strings[6], -99999);
			if (min >= max) {
				failed = true;
				failureReason = strings[24];
				return false;
			}
			DatabaseConnection connection = context.getDatabaseConnection();
			Table_Abstract table = connection.query(strings[23], query, 2000000);
			int shotKey  = table.column_indexOfColumn(strings[2]);
			int recvKey  = table.column_indexOfColumn(strings[3]);
			int pointKey = table.column_indexOfColumn(strings[15]);
			int epKey    = table.column_indexOfColumn(strings[26]);
			Ensemble ensemble = new Ensemble();
			BufferedWriter writer = writeHeader();
			int row = 0;
			while(row < table.row_count()) {
				int shot_number = table.getInt(row, shotKey);
				int recv_number = table.getInt(row, recvKey);
				int point_number = table.getInt(row, pointKey);
				int ensemble_index = table.getInt(row, epKey);
				// The ensemble is reused across rows, so it is emptied first to keep the previous
				// row's traces out of this row's offset map.
				ensemble.clearTraces(false);
				ITraceTable_Wrapper wrapper = context.getTraceTableWrapper();
				wrapper.populateEnsemble(ensemble, strings[9],
						ensemble_index, ensemble_index);
				HashMap_Integer traceMap = new HashMap_Integer();
				int offsetIndex = ensemble.dictionary().getEntryIndex(strings[17], strings[25]);
				int valueIndex = ensemble.dictionary().getEntryIndex(strings[1], columnName);
				// Stays negative when the dictionary has no selection entry, so the selectIndex >=
				// 0 test below skips the flag and every matched trace counts.
				int selectIndex = -9999;
				boolean hasSelection = ensemble.dictionary().containsEntry(strings[1], strings[19]);
				// When no project path is available, execute returns hasSelection during the first
				// row, before that row's lines are written.
				if (outputFilePath == null) {
					return hasSelection;
				}
				if (hasSelection) {
					selectIndex = ensemble.dictionary().getEntryIndex(strings[1], strings[18]);
				}
				writer.write(String.format(rowFormat, recv_number, shot_number));
				writer.newLine();
				// map each trace's offset to its index in the ensemble
				for (int trace=0; trace<ensemble.traceCount(); trace++) {
					int offset = ensemble.trace(trace).header().getInt(offsetIndex);
					traceMap.put(offset, trace);
				}
				// Each offset in the range yields exactly one line: with traces at offsets 10 and
				// 12 and a range of 10 to 12, the lines are value, missing, value.
				for (int offset=min; offset<=max; offset++) {
					boolean entryFound = false;
					if (traceMap.containsKey(offset)) {
						boolean isDeselected = false;
						int traceIndex = traceMap.get(offset);
						EnsembleTrace trace = ensemble.trace(traceIndex);
						if (selectIndex >= 0) {
							// A true flag marks the trace as deselected, so its value is skipped
							// and the offset falls through to the missing line.
							isDeselected = trace.header().getBool(selectIndex);
						}
						if (isDeselected == false) {
							int value = ensemble.trace(traceIndex).header().getInt(valueIndex);
							// Values of -9998 or below count as absent, so a stored -9999 writes
							// the missing line.
							if (value > -9998) {
								writer.write(String.format(valueFormat, Integer.toString(value)));
								writer.newLine();
								entryFound = true;
							}
						}
					}
					if (entryFound == false) {
						writer.write(String.format(missingFormat));
						writer.newLine();
					}
				}
				// Uses row before the increment, so with four rows the reported percentages are 0,
				// 25, 50 and 75.
				progress.setPercentDone(100.0 * (double)row / (double)table.row_count());
				row++;
			}
			// Closing flushes the buffered lines to the file.
			writer.close();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			failureReason = e.getMessage();
			failed = true;
			return false;
		}
		return true;
	}
	
	
	@Override
	protected void onParametersLoaded() {
		
	}
	
	private static final String[] strings;
	// decodes the packed string table: two blocks, each split into length-prefixed parts
	static {
		String[] strs = new String[33];
		java.util.Arrays.fill(strs, "");
		int i = 0;
		String str = "";
		int n = str.length();
		int partLength = 11;
		int pos = -1;
		int key = 78;
		boolean secondBlock = false;
		// Each part's length is read from the character that follows it; when the first block
		// ends, the loop switches to the second block with its own starting length and key and
		// stops after that block.
		while (n > 0) {
			pos++;
			String part = str.substring(pos, pos + partLength);
			strs[i++] = decode(part, key);
			pos += partLength;
			if (pos < n) {
				partLength = str.charAt(pos);
				continue;
			}
			if (secondBlock) {
				break;
			}
			str = "";
			n = str.length();
			partLength = '(';
			pos = -1;
			key = 88;
			secondBlock = true;
		}
		strings = strs;
	}
	
	/**
	 * Applies XOR to each character with key XOR a mask that cycles through seven values by
	 * position, so applying it twice with the same key returns the input; the result is interned.
	 */
	private static String decode(String part, int key) {
		char[] chars = part.toCharArray();
		for (int k = 0; k < chars.length; k++) {
			int mask;
			switch (k % 7) {
				case 0:
					mask = 42;
					break;
				case 1:
					mask = 75;
					break;
				case 2:
					mask = 113;
					break;
				case 3:
					mask = 80;
					break;
				case 4:
					mask = 23;
					break;
				case 5:
					mask = 47;
					break;
				default:
					mask = 56;
					break;
			}
			chars[k] = (char) (chars[k] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
	
}
