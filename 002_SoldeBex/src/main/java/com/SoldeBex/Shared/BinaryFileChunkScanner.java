/*
 * Reads a binary file of fixed-size records in chunks of up to 50000 records into one reused
 * ByteBuffer. The constructor opens the file and sizes the buffer, each hasMoreData call loads the
 * next chunk and sets rowsInChunk, reset rewinds to the start, and close releases the file. Errors
 * are logged to ExceptionMonitor and rethrown.
 */
package com.SoldeBex.Shared;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class BinaryFileChunkScanner {
	protected String path;
	protected RandomAccessFile file;
	protected long fileLength;
	protected int recordLength, totalChunks, maxRowsPerChunk, chunkBytes;
	protected ByteBuffer byteBuffer;

	public int rowsRead, rowsInChunk;
	
	
	public BinaryFileChunkScanner(String filePath, int recordSize) throws Exception {
		super();
		
		boolean mode = GenericObjectListener.isStrictMode();
		
		this.path = "";
		this.recordLength = 1;
		this.maxRowsPerChunk = 50000;
		this.rowsRead = 0;
		this.rowsInChunk = 0;
		
		try {
			this.path = filePath;
			this.file = new RandomAccessFile(this.path, "r");
			this.fileLength = this.file.length();
			
			this.recordLength = recordSize;
			// Holds the number of whole records in the file, dropping any trailing partial record;
			// for example, 1000 bytes with 64-byte records gives 15.
			this.totalChunks = (int)(this.fileLength / this.recordLength);
			
			this.chunkBytes = this.recordLength * this.maxRowsPerChunk;
			this.byteBuffer = ByteBuffer.allocate(this.chunkBytes);
			
			reset();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
		
		if (mode) return;
		
		ExceptionMonitor.setActive(ExceptionMonitor.isPending());
	}

	
	public ByteBuffer buffer() {
		return(byteBuffer);
	}

	public int numberOfRowsInChunk() {
		return(rowsInChunk);
	}
	
	
	public boolean hasMoreData() throws Exception {
		try {
			if (rowsRead >= totalChunks) return(false);
			
			// For example, with 120000 records successive calls load 50000, 50000 and 20000 rows,
			// and the fourth call returns false.
			int rowsRemaining = totalChunks - rowsRead;
			
			rowsInChunk = maxRowsPerChunk;
			rowsInChunk = Math.min(rowsInChunk, rowsRemaining);
			
			int bytesToRead = rowsInChunk * recordLength;
			
			// Fills the buffer from index 0, so callers should use only the first rowsInChunk *
			// recordLength bytes; bytes past that still hold an earlier chunk.
			this.file.read(this.byteBuffer.array(), 0, bytesToRead);
			rowsRead += rowsInChunk;
			
			return(true);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	
	public void reset() throws Exception {
		try {
			this.file.seek(0);
			rowsRead = 0;
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	
	public void close() throws Exception {
		try {
			this.file.close();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
}
