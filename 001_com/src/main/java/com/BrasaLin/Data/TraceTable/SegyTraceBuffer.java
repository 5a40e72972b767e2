/*
 * Copies values from shot, receiver and trace table columns into the trace headers of a SEG-Y
 * file, writing the result to a new file named by the output prefix plus the source file name.
 * Rows must arrive in trace order. qualityValue selects the source file, and openSegy copies that
 * file's 3600-byte header to the output and reads the first block of traces. processRow then
 * patches one trace header per row in the buffer. When the block is full, it is written at its
 * place in the output and the next block of up to 2000 traces is read from the source.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.Picking.TraceTableExportDialog;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class SegyTraceBuffer extends TraceTableScanner {

	public int traceIndexHint = -9999;
	public float valueHint = -9999;
	public boolean flagHint = false;

	protected ArrayList<TraceTableExportDialog.ColumnSpec> entries;
	protected String outputPrefix;

	protected boolean headersLoaded = false;

	/**
	 * -9999 forces openSegy on the first row that has a non-negative file index.
	 */
	protected int loadedIndex = -9999;
	protected RefractionContext.RefractionEntry segyEntry = null;
	protected Segy segy = null;
	protected int traceSize;
	protected ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;

	protected int blockTraces = 2000;
	protected int blockCount = 0;
	protected int traceInBlock;
	/**
	 * These give the position of the next trace within the buffer and within the whole file. They
	 * advance together, and traceInBlock returns to zero after each block write.
	 */
	protected int traceIndex;

	protected ByteBuffer buffer;
	protected int blockOffset;

	protected double yScale = 1.0;
	protected double xScale = 1.0;

	protected String outputFile;

	private final static String[] labels = ("" +
			"" +
			"" +
			"").split(" ");


	/**
	 * Sets each spec's source-table and scale flags from its names. bindColumns sets them again
	 * and also resolves the column indexes once the tables are available.
	 */
	public SegyTraceBuffer(String prefix,
			ArrayList<TraceTableExportDialog.ColumnSpec> entryList) throws Exception {
		try
		{
			this.entries = entryList;
			this.outputPrefix = prefix;

			for(TraceTableExportDialog.ColumnSpec entry : this.entries)
			{
				//
				// Determine which table each entry comes from.
				//
				entry.fromShotTable =
						entry.tableName.equalsIgnoreCase(labels[1]);

				entry.fromReceiverTable =
						entry.tableName.equalsIgnoreCase(labels[7]);

				entry.fromTraceTable =
						entry.tableName.equalsIgnoreCase(labels[3]);

				entry.columnType = DataType.Int;
				entry.useXScale = entry.columnName.equalsIgnoreCase(labels[13]);

				//
				// Flag the columns that take the second header scale factor.
				//
				entry.useYScale =
						entry.columnName.equalsIgnoreCase(labels[8]) ||
								entry.columnName.equalsIgnoreCase(labels[9]);

				if(entry.fromReceiverTable){

				}
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	@Override
	public void finish() throws Exception {
		
	}

	/**
	 * Marks a spec found only when its column exists in the flagged table, taking that column's
	 * index and type; specs that are not found are skipped in processRow. headersLoaded is set
	 * first, so a failure recorded in ExceptionMonitor is not retried.
	 */
	protected void bindColumns() {
		try
		{
			headersLoaded = true;
			
			for(TraceTableExportDialog.ColumnSpec entry : this.entries)
			{
				//
				// Determine which table each entry comes from.
				//
				entry.found = false;

				entry.fromShotTable =
						entry.tableName.equalsIgnoreCase(labels[14]);

				entry.fromReceiverTable =
						entry.tableName.equalsIgnoreCase(labels[12]);

				entry.fromTraceTable =
						entry.tableName.equalsIgnoreCase(labels[6]);

				entry.columnType = DataType.Int;
				entry.useXScale = entry.columnName.equalsIgnoreCase(labels[10]);

				//
				// Flag the columns that take the second header scale factor.
				//
				entry.useYScale =
						entry.columnName.equalsIgnoreCase(labels[15]) ||
								entry.columnName.equalsIgnoreCase(labels[0]);

				if(entry.fromReceiverTable){
					try{

						if(receiverTable.column_exists(entry.columnName))
						{
							entry.found = true;
							entry.columnIndex =  receiverTable.column_indexOfColumn(entry.columnName);
							entry.columnType =  receiverTable.column_type(entry.columnIndex);
						}
					}
					catch(Exception ex)
					{
						throw ex;
					}
				}

				if(entry.fromShotTable){
					try{

						if(shotTable.column_exists(entry.columnName))
						{
							entry.found = true;
							entry.columnIndex =  shotTable.column_indexOfColumn(entry.columnName);
							entry.columnType =  shotTable.column_type(entry.columnIndex);
						}
					}
					catch(Exception ex)
					{
						throw ex;
					}
				}

				if(entry.fromTraceTable){
					try{

						if(traceTable.column_exists(entry.columnName))
						{
							entry.found = true;
							entry.columnIndex =  traceTable.column_indexOfColumn(entry.columnName);
							entry.columnType =  traceTable.column_type(entry.columnIndex);
						}
					}
					catch(Exception ex)
					{
						throw ex;
					}
				}
			}
		} catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	/**
	 * Reads two 16-bit scalars at header offsets 68 and 70. Above 1, the value is the factor;
	 * below -1, it is the reciprocal magnitude, so -100 gives 0.01. A value of 0, 1 or -1 leaves
	 * 1.0. blockOffset must already point at the current trace.
	 */
	protected void readScaleFactors(){
		try
		{
			int i;

			yScale = xScale = 1.0;

			i = blockOffset + 68;
			int v2 = buffer.getShort(i);

			try{

				if(v2 > 1)
					xScale = v2;
			}
			catch(Exception ex)
			{
				throw ex;
			}

			try{

				if(v2 < -1)
					xScale = -1.0 / v2;
			}
			catch(Exception ex)
			{
				throw ex;
			}

			i = blockOffset + 70;
			v2 = buffer.getShort(i);

			try{

				if(v2 > 1)
					yScale = v2;
			}
			catch(Exception ex)
			{
				throw ex;
			}

			try{

				if(v2 < -1)
					yScale = -1.0 / v2;
			}
			catch(Exception ex)
			{
				throw ex;
			}
		} catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	@Override
	public void processRow() throws Exception {
		
		try{

			//
			// Lookup columns the first time.
			//
			try{
				if(! headersLoaded )
					bindColumns();
			}
			catch(Exception ex)
			{
				throw ex;
			}


			//
			// No file index - nothing to buffer
			//
			if(qualityValue < 0) return;

			//
			// Reload the output buffer if needed.
			//
			try{
				// A new file index restarts at its first trace. Traces buffered for the previous
				// file that have not yet been written are not flushed.
				if(loadedIndex != qualityValue)
					openSegy();
			}
			catch(Exception ex)
			{
				throw ex;
			}

			if(segy == null){
				System.out.println(labels[4]);
				return;
			}

			//
			// Double check block position
			//
			try{
				// On a mismatch, segy is cleared. Because loadedIndex is unchanged, the following
				// rows for this file return at the null check.
				if(rowIndex != traceIndex){
					System.out.println(labels[5]);
					segy = null;
				}
			}
			catch(Exception ex)
			{
				throw ex;
			}

			//
			// Index the current trace header.
			//

			blockOffset = traceSize * traceInBlock;

			readScaleFactors();


			for(TraceTableExportDialog.ColumnSpec entry : this.entries)
			{

				try{
					if(! entry.found) continue;
				}
				catch(Exception ex)
				{
					throw ex;
				}

				//
				// Output value in file units
				//
				int outputInt = 0;
				double outputValue = 0;

				//
				// Pull each column value and "un-scale" it to store in the trace buffer.
				//

				try{
					// Int columns pass through unchanged. Other columns get +0.1 before
					// truncation, so 2.95 stores 3 and 2.5 stores 2.
					if(entry.fromShotTable){
						// if shot table value
						if(entry.columnType == DataType.Int){
							outputInt = shotTable.getInt(shotRow, entry.columnIndex);
							outputValue = outputInt;
						}else{
							outputValue = shotTable.getDouble(shotRow, entry.columnIndex);
							outputInt = (int)(outputValue + 0.1);
						}
					}
				}
				catch(Exception ex)
				{
					throw ex;
				}
				
				try{
					if(entry.fromTraceTable){
						// if trace table value
						if(entry.columnType == DataType.Int){
							outputInt = traceTable.getInt(rowIndex, entry.columnIndex);
							outputValue = outputInt;
						}else{
							outputValue = traceTable.getFloat(rowIndex, entry.columnIndex);
							outputInt = (int)(outputValue + 0.1);
						}
					}
				}
				catch(Exception ex)
				{
					throw ex;
				}
				
				try{
					if(entry.fromReceiverTable){
						// if receiver table value
						if(entry.columnType == DataType.Int){
							outputInt = receiverTable.getInt(receiverRow, entry.columnIndex);
							outputValue = outputInt;
						}else{
							outputValue = receiverTable.getDouble(receiverRow, entry.columnIndex);
							outputInt = (int)(outputValue + 0.1);
						}
					}
				}
				catch(Exception ex)
				{
					throw ex;
				}
				
				//
				// Apply the header scale factors.
				//

				if(entry.useXScale){
					// Scaled values round by adding 0.5, so 52.36 with factor 10 gives 523.6 and
					// stores 524. Negative results truncate toward zero instead.
					outputValue *= xScale;
					outputInt = (int)(outputValue + 0.5);
				}

				if(entry.useYScale){
					outputValue *= yScale;
					outputInt = (int)(outputValue + 0.5);
				}

				try{
					
					//
					// Put the value into the buffer.
					//
					int pos = (int)(((long)traceInBlock * traceSize) + entry.bytePosition - 1);
	
					// bytePosition is 1-based, hence the -1. For example, traceInBlock 3,
					// traceSize 1240 and bytePosition 181 give 3720 + 180 = 3900. Any other header
					// type writes nothing.
					if(entry.headerType == DataType.Short)
						buffer.putShort(pos, (short) outputInt);
	
					else if(entry.headerType == DataType.Int)
						buffer.putInt(pos, outputInt);
	
					else if(entry.headerType == DataType.Float)
						buffer.putFloat(pos, (float) outputValue);
					
				}
				catch(Exception ex)
				{
					throw ex;
				}


			}

			// Both counters advance after the patch, so traceIndex - traceInBlock below is the
			// first trace of the full block.
			traceInBlock++;
			traceIndex++;

			//
			// Write the block and load another if the buffer is full.
			//
			if(traceInBlock >= blockCount) {


				// With 2000-trace blocks, both counters are 2000 after trace 1999, so the block
				// lands at offset 3600. Mode "rw" does not truncate, so each write overlays only
				// its own range.
				RandomAccessFile f = new RandomAccessFile(
						outputFile, "rw");
				// place the block after the file header at its first trace
				f.seek(3600 + ((long)(traceIndex - traceInBlock) * traceSize));
				int blockBytes = blockCount * traceSize;
				f.write(buffer.array(), 0, blockBytes);
				f.close();


				traceInBlock = 0;

				// Clearing segy after the last trace makes any further rows for this file return
				// early.
				if(traceIndex >= segy.traceCount()){
					segy = null;
					return;
				}

				long pos = 3600 + ((long)traceIndex * traceSize);

				f = new RandomAccessFile(segyEntry.fullPath, "r");
				f.seek(pos);

				// The last block holds only the traces that remain. With 4500 traces and
				// traceIndex 4000, blockCount = 4499 - 4000 + 1 = 500.
				blockCount = blockTraces;
				if(traceIndex + blockCount - 1 >= (int)segy.traceCount()){
					blockCount = ((int)(segy.traceCount()) - 1) - traceIndex + 1;
				}

				blockBytes = blockCount * traceSize;
				f.read(buffer.array(), 0, blockBytes);

				f.close();
			}

		} catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}

	}

	/**
	 * loadedIndex is set before the lookup, so a missing, non-SEG-Y or failing entry is not
	 * retried on each row. In those cases segy stays null and processRow returns early.
	 */
	protected void openSegy() {
		try
		{
			segy = null;
			loadedIndex = qualityValue;

			//
			// Look up the SEG-Y entry for this index.
			//
			segyEntry = session.getEntry(loadedIndex);

			if(segyEntry == null ) return;

			if(segyEntry.data instanceof Segy)
				segy = (Segy)segyEntry.data;

			if(segy == null) return;

			byteOrder = segy.binaryHeader().byteOrder;
			traceSize = segy.binaryHeader().traceBytes;

			//
			// Allocate buffer.
			//
			int blockBytes = traceSize * blockTraces;
			buffer = ByteBuffer_Shared.buffer(0, blockBytes);
			buffer.order(byteOrder);


			RandomAccessFile f = new RandomAccessFile(segyEntry.fullPath, "r");
			// This copies the SEG-Y textual and binary file headers unchanged to the output. The
			// next read continues at byte 3600 and replaces those header bytes in the buffer with
			// the first block of traces.
			f.read(buffer.array(), 0, 3600);

			outputFile = outputPrefix + "" + segyEntry.fileName;
			RandomAccessFile out = new RandomAccessFile(outputFile, "rw");
			out.write(buffer.array(), 0, 3600);
			out.close();

			traceInBlock = 0;
			traceIndex = 0;
			
			blockCount = blockTraces;
			if(traceIndex + blockCount - 1 >= (int)segy.traceCount()){
				blockCount = ((int)(segy.traceCount()) - 1) - traceIndex + 1;
			}

			blockBytes = blockCount * traceSize;
			f.read(buffer.array(), 0, blockBytes);

			f.close();
		} catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			segy = null;
		}
	}
}
