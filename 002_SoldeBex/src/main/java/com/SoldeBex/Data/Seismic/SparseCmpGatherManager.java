/*
 * Sorts traces from input ensembles into common-midpoint bins on a square grid, buffers them in
 * memory as compressed traces, and appends them to one binary file per bin in a directory; it
 * later reads those files back so one bin at a time can be shown as an ensemble. Writing runs
 * prepare, then repeated append calls, which write to disk once buffers reach 20000 traces, then
 * finishAppending, which rewrites each file header and rescans the directory. Reading starts with
 * the constructor's scan, which loads headers only; selectNearestCMP, next and prior then reload
 * one full file into the caller's ensemble. A static mode shared by every instance makes the loops
 * return early once it is non-zero. Each file starts with a marker int, a version int, a trace
 * count, the bin centre as two doubles and the inline and crossline ints.
 */
package com.SoldeBex.Data.Seismic;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds the bin list, built either by scanning the directory or by appending, plus a cursor
 * (currentIndex, currentGather, currentX, currentY) that the browsing methods move.
 */
public class SparseCmpGatherManager
{
	protected String directory;
	/**
	 * Bin width set by prepare; addCMP divides coordinates by it to get grid indices.
	 */
	protected double cmpSpacing;
	/**
	 * Traces farther than this distance from their bin centre are dropped in append.
	 */
	protected double searchRadius;
	/**
	 * Together with maxOffset this is an inclusive range; append keeps only traces whose offset
	 * header lies inside it.
	 */
	public double minOffset = 0;
	public double maxOffset = 20000;
	/**
	 * Recomputed from the first accepted trace: with 1000 samples and blockCount 10 it becomes 1 +
	 * 100 = 101.
	 */
	protected int blockLength = 10;
	protected int blockCount = 10;
	protected int sampleCount = 200;
	/**
	 * Reset by prepare, so the block layout is taken from the first non-empty trace accepted after
	 * each prepare.
	 */
	protected boolean firstTrace = true;
	
	/**
	 * One entry per bin; after scan the entries carry header fields only, while during appending
	 * they carry buffered traces.
	 */
	protected ArrayList<CmpGather> gathers = new ArrayList<CmpGather>();
	public CmpGather currentGather = null;
	public double currentX;
	public double currentY;
	/**
	 * Position in gathers of the bin loaded last; next and prior step from it and wrap around.
	 */
	public int currentIndex = 0;
	
	/**
	 * Scans the directory at once; a failure is recorded rather than thrown, leaving an empty list
	 * so valid() returns false.
	 */
	public SparseCmpGatherManager(String directory)
	{
		try
		{
			this.directory = directory;
			scan();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public int size()
	{
		try
		{
			return this.gathers.size();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return 0;
		}
	}
	
	/**
	 * An out-of-range index is recorded with ExceptionMonitor and yields 0, so a 0 result cannot
	 * tell an error from a bin whose centre lies on that axis.
	 */
	public double getCmpX(int index)
	{
		try
		{
			return this.gathers.get(index).cmpX;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return 0;
		}
	}
	
	public double getCmpY(int index)
	{
		try
		{
			return this.gathers.get(index).cmpY;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return 0;
		}
	}
	
	public boolean valid()
	{
		return (this.gathers.size() >= 1);
	}
	
	/**
	 * Finds the closest bin by a linear scan of squared distances, which rank the same as true
	 * distances without a square root, then reopens that bin's file with its traces, because
	 * entries from scan hold headers only. Example: bins at (0,0) and (25,0) with a query at
	 * (10,0) give 100 and 225, so the first wins; on a tie the earlier bin stays because the test
	 * is strict.
	 */
	public boolean selectNearestCMP(double x, double y, Ensemble ensemble)
	{
		int guard = getGuard();
		
		boolean result = false;
		
		try
		{
			// Clearing first means a failed lookup leaves the ensemble empty instead of holding
			// the previous bin.
			ensemble.clearTraces(false);
			
			this.currentGather = null;
			
			if (this.gathers.size() < 1) return false;
			
			// Starts above any realistic squared distance so the first bin always replaces it.
			double nearest = 1.0E40;
			CmpGather nearestGather = null;
			
			int index = 0;
			
			this.currentIndex = 0;
			
			for(CmpGather gather : this.gathers)
			{
				if (guard == 0) break;
				
				double dx = gather.cmpX - x;
				double dy = gather.cmpY - y;
				double dist = (dx * dx) + (dy * dy);
				
				if (dist < nearest)
				{
					nearest = dist;
					nearestGather = gather;
					this.currentIndex = index;
				}
				
				index++;
			}
			
			String filename = getFileName(nearestGather.inline, nearestGather.crossline);
			
			this.currentGather = new CmpGather(filename, true);
			
			this.currentGather.extractEnsemble(ensemble);
			
			// The cursor position comes from the file header just read, not from the list entry.
			this.currentX = this.currentGather.cmpX;
			this.currentY = this.currentGather.cmpY;
			
			result = true;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			this.currentGather = null;
			return false;
		}
		
		return result;
	}
	
	/**
	 * Moves to the following bin and wraps; with 3 bins, index 2 goes to 3 and then back to 0.
	 */
	public void next(Ensemble ensemble)
	{
		try
		{
			ensemble.clearTraces(false);
			
			this.currentGather = null;
			
			if (this.gathers.size() < 1) return;
			
			
			this.currentIndex++;
			
			if (this.currentIndex >= this.gathers.size()) this.currentIndex = 0;
			
			CmpGather nearestGather = this.gathers.get(this.currentIndex);
				
			String filename = getFileName(nearestGather.inline, nearestGather.crossline);
			
			this.currentGather = new CmpGather(filename, true);
			
			this.currentGather.extractEnsemble(ensemble);
			
			this.currentX = this.currentGather.cmpX;
			this.currentY = this.currentGather.cmpY;
			
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			this.currentGather = null;
		}
	}
	
	/**
	 * Moves to the preceding bin and wraps; index 0 goes to the last bin.
	 */
	public void prior(Ensemble ensemble)
	{
		try
		{
			ensemble.clearTraces(false);
			
			this.currentGather = null;
			
			if (this.gathers.size() < 1) return;
			
			
			this.currentIndex--;
			
			if (this.currentIndex < 0) this.currentIndex = this.gathers.size() - 1;
			
			CmpGather nearestGather = this.gathers.get(this.currentIndex);
				
			String filename = getFileName(nearestGather.inline, nearestGather.crossline);
			
			this.currentGather = new CmpGather(filename, true);
			
			this.currentGather.extractEnsemble(ensemble);
			
			this.currentX = this.currentGather.cmpX;
			this.currentY = this.currentGather.cmpY;
			
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			this.currentGather = null;
		}
	}
	
	/**
	 * Rebuilds the list from files whose names end with the expected suffix, reading headers only.
	 * A file that fails to load, because its marker or version does not match or a read fails, is
	 * deleted from disk. Once the mode is non-zero it returns without error, leaving the list
	 * partly filled.
	 */
	public void scan()
	{
		int state = getMode();
		
		try
		{
			this.gathers.clear();
			
			File dir = new File(this.directory);
			
			for(File file : dir.listFiles())
			{
				String filename = file.getAbsolutePath();
				
				if (state != 0) return;
				
				if (file.isFile() && filename.endsWith(strings[2]))
				{
					CmpGather gather = new CmpGather(filename, false); 
				
					if (gather.loaded)
					{
						this.gathers.add(gather);
					}
					else 
					{
						file.delete();
					}
				}
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Builds a bin's path from the directory and its inline and crossline through one format
	 * pattern, so writing and reading name files the same way; returns null if formatting fails.
	 */
	protected String getFileName(int inline, int crossline)
	{
		try
		{
			return String.format(strings[7], this.directory, inline, crossline);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	
	/**
	 * Deletes every regular file in the directory, not only gather files, and resets the buffers;
	 * it must run before append because addCMP divides by the spacing stored here.
	 */
	public void prepare(double cmpBinSize, double binSearchRadius)
	{
		int guard = getGuard();
		
		try
		{
			this.gathers.clear();
			this.currentGather = null;
			
			this.firstTrace = true;
			
			File dir = new File(this.directory);
			
			for(File file : dir.listFiles())
			{
				if (guard == 0) return;
				
				if (file.isFile()) file.delete();
			}
			this.cmpSpacing = cmpBinSize;
			this.searchRadius = binSearchRadius;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Rounds each coordinate to the nearest grid index with floor(0.5 + v/spacing): with spacing
	 * 25, 37.4 gives floor(1.996) = 1 and 37.6 gives floor(2.004) = 2. It reuses a bin with the
	 * same indices if one exists; otherwise it adds a new one whose centre is index times spacing.
	 */
	protected CmpGather addCMP(double ilCoord, double xlCoord) throws Exception
	{
		int guard = getGuard();
		
		try
		{
			int inline = (int)Math.floor(0.5 + ilCoord/this.cmpSpacing);
			int crossline = (int)Math.floor(0.5 + xlCoord/this.cmpSpacing);
			
			CmpGather target = null;
			
			for(CmpGather gather : this.gathers)
			{
				if (guard == 0)
				{
					target = gather;
					break;
				}
				
				if (gather.inline == inline && gather.crossline == crossline) 
				{
					return gather;
				}
			}
			
			CmpGather gather = (target != null) ? target : new CmpGather();
			
			gather.inline = inline;
			gather.crossline = crossline;
			gather.cmpX = gather.inline * this.cmpSpacing;
			gather.cmpY = gather.crossline * this.cmpSpacing;
			
			this.gathers.add(gather);
			
			return gather;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	/**
	 * Forces every buffer to disk, rewrites each header with its final count, then rescans so
	 * gathers mirrors the files with headers only.
	 */
	public void finishAppending() throws Exception
	{
		int guard = getGuard();
		
		try
		{
			this.currentGather = null;
			
			flush(true);
			
			for(CmpGather gather : this.gathers)
			{
				gather.finishAppending();
				
				if (guard == 0) return;
			}
			
			scan();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	/**
	 * Computes offset and azimuth headers first so the offset entry used below is filled, and
	 * looks up the header indices once per ensemble. Each trace is binned by its x and y and kept
	 * only if it lies within searchRadius of the bin centre, its offset is in range and it has
	 * samples. addCMP runs before the distance test, so a bin can be created that never receives a
	 * trace; finishAppending deletes the file of any such bin.
	 */
	public void append(Ensemble ensemble) throws Exception
	{
		int state = getMode();
		
		try
		{
			Tools_Ensemble.computeAzimuthAndOffset(ensemble);
			
			EnsembleHeaderDictionary dict = ensemble.dictionary();
			
			int inlineIndex = dict.getEntryIndex(strings[10], strings[4]);
			int crosslineIndex = ensemble.dictionary().getEntryIndex(strings[5], strings[0]);
			
			int offsetIndex = ensemble.dictionary().getEntryIndex(strings[1], strings[8]);
			
			int xIndex = ensemble.dictionary().getEntryIndex(strings[3], strings[11]);
			int yIndex = ensemble.dictionary().getEntryIndex(strings[3], strings[9]);
			
			int timeIndex = ensemble.dictionary().getEntryIndex(strings[3], strings[6]);
			
			// Reused across traces and reallocated only when a trace's length differs.
			float samples[] = new float[10];
			
			boolean stopped = false;
			
			for(int i = 0; i < ensemble.traceCount(); i++)
			{
				EnsembleTrace trace = ensemble.trace(i);
				
				double offset = trace.header().getDouble(offsetIndex);
				
				double x = trace.header().getDouble(xIndex);
				double y = trace.header().getDouble(yIndex);
				
				CmpGather addr = addCMP(x, y);
				
				double dx = addr.cmpX - x;
				double dy = addr.cmpY - y;
				
				if (state != 0)
				{
					stopped = true;
					break;
				}
				
				if (Math.sqrt((dx*dx) + (dy*dy)) < this.searchRadius)
				{
					if (offset >= this.minOffset && offset <= this.maxOffset)
					{
						FloatArrayWrapper data = trace.data();					
					
						if (data.length() > 0)
						{
							// The first accepted trace fixes sampleCount and blockLength for the
							// rest of the run; later traces of another length are still compressed
							// with that block length.
							if (this.firstTrace)
							{
								this.firstTrace = false;
								
								this.sampleCount = data.length();
								
								this.blockLength = 1 + (this.sampleCount / this.blockCount);
							}
							
							if (samples.length != data.length())
							{
								samples = new float[data.length()];
							}
						
							data.copyToArray(samples);
							
							// These inline and crossline values come from the trace headers, not
							// from the computed bin indices; they are stored per trace, while the
							// file is named after the bin.
							int inline = trace.header().getInt(inlineIndex);
							int crossline = trace.header().getInt(crosslineIndex);
							
							long start = trace.header().getLong(timeIndex);
							
							CompressedTrace ct = new CompressedTrace(inline, crossline, start, data.getFirstSampleCoord_Initial(), data.getSampleInterval(), this.blockLength, this.blockCount, samples);
							
							addr.traces.add(ct);
						}
					}
				}			
			}
			
			// The buffer-size check and any write are skipped when the mode changed during the
			// loop.
			if (!stopped) flush(false);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
		
		// Advances the shared mode when the monitor reports its flag
		if (ExceptionMonitor.isFlagSet())
		{
			state++;
			setMode(state);
		}
	}
	
	/**
	 * When flushAll is false it writes only if the buffered traces across all bins total at least
	 * 20000: with 19999 it returns without writing. If the count stops early because the mode
	 * changed, it goes on to write. Each bin then appends its traces and rewrites its header.
	 */
	public void flush(boolean flushAll) throws Exception
	{
		int state = getMode();
		
		try
		{
			if (flushAll == false)
			{
				int bufferTraceCount = 0;
				
				boolean countedAll = true;
				
				for(CmpGather gather : this.gathers)
				{
					bufferTraceCount = bufferTraceCount + gather.traces.size();
					
					if (state != 0)
					{
						countedAll = false;
						break;
					}
				}
				
				if (countedAll && bufferTraceCount < 20000) return;
			}
			
			for(CmpGather gather : this.gathers)
			{
				gather.flush();
				
				// Rewriting the header right after each write keeps the count on disk equal to the
				// traces appended, even if finishAppending is never reached.
				gather.finishAppending();
				
				if (state != 0) return;
			}
			
			System.gc();
			System.gc();
			System.gc();
			System.gc();
			System.gc();
			System.gc();
			System.gc();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	/**
	 * One bin: traceCount counts traces already written to its file, and traces holds either
	 * buffered traces not yet written (while appending) or traces loaded from the file (when
	 * reading).
	 */
	public class CmpGather
	{
		public double cmpX;
		public double cmpY;
		public int inline;
		public int crossline;
		public int traceCount = 0;
		public ArrayList<CompressedTrace> traces = new ArrayList<CompressedTrace>();
		public boolean loaded = true;
		
		/**
		 * Creates a new Cmp gather.
		 */
		public CmpGather()
		{
			this.traces = new ArrayList<CompressedTrace>();
		}
		
		/**
		 * Loads an existing Cmp gather from its file.
		 */
		public CmpGather(String filename, boolean readTraces)
		{
			int guard = getGuard();
			
			this.traces = new ArrayList<CompressedTrace>();
			
			this.loaded = true;
			
			try
			{
				this.loaded = false;
				
				RandomAccessFile file = new RandomAccessFile(filename, "r");
				
				int cookie = file.readInt();
				
				if (cookie == 838383)
				{
					int version = file.readInt();
					
					if (version == 1000)
					{
						this.traceCount = file.readInt();
						
						this.cmpX = file.readDouble();
						this.cmpY = file.readDouble();
						
						this.inline = file.readInt();
						this.crossline = file.readInt();
						
						if (guard != 0)
						{
							if (readTraces)
							{
								System.out.println(String.format(gatherStrings[7], this.inline, this.crossline, this.traceCount));
								
								// Reads at most traceCount traces and stops reading at end of
								// file; the remaining iterations only print a message, so a
								// truncated file yields fewer traces.
								for(int i = 0; i < this.traceCount; i++)
								{
									if (file.getFilePointer() < file.length())
									{
										CompressedTrace ct = new CompressedTrace(file);
									
										this.traces.add(ct);
									}
									else
									{
										System.out.println(String.format(gatherStrings[8], i, this.traceCount));
									}
								}
							}
							
							file.close();
							
							this.loaded = true;
							
							return;
						}
					}
				}
				
				file.close();
			}
			catch(Exception ex)
			{
				ExceptionMonitor.add(ex);
				
				this.loaded = false;
			}
		}
				
		/**
		 * Adds three header entries and fills one trace per held compressed trace, decompressing
		 * into a buffer resized to each trace's packedSamples length before getData fills it.
		 */
		public void extractEnsemble(Ensemble ensemble)
		{
			int guard = getGuard();
			
			try
			{
				ensemble.clearTraces(false);
				
				EnsembleHeaderDictionary dict = ensemble.dictionary();
				
				int inlineIndexHdr = dict.addEntry(gatherStrings[3], gatherStrings[0], DataType.Int);
				int crosslineIndexHdr = ensemble.dictionary().addEntry(gatherStrings[1], gatherStrings[5], DataType.Int);
				
				int offsetIndexHdr = ensemble.dictionary().addEntry(gatherStrings[1], gatherStrings[4], DataType.Long);
				
				float samples[] = new float[10];
				
				for(CompressedTrace ct : this.traces)
				{
					EnsembleTrace trace = ensemble.addTrace();
					
					trace.header().putInt(inlineIndexHdr, ct.inline);
					trace.header().putInt(crosslineIndexHdr, ct.crossline);
					
					trace.header().putLong(offsetIndexHdr, ct.traceOffset);
					
					if (guard == 0) return;
					
					if (ct.packedSamples.length != samples.length)
					{
						samples = new float[ct.packedSamples.length];
					}
					
					ct.getData(samples);
					
					trace.data().insertArray(samples, samples.length);
					
					trace.data().setFirstSampleCoord(ct.startTime);
					trace.data().setSampleInterval(ct.sampleInterval);
				}
			}
			catch(Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
		}
		
		/**
		 * Finish writing to the file buffer and close the file.
		 */
		public void finishAppending()
		{
			try
			{
				int cookie = 838383;
				int version = 1000;
				
				String filename = getFileName(this.inline, this.crossline);
				
				if (this.traceCount < 1)
				{
					if (Tools_FileSystem.exists_file(filename))
					{
						Tools_FileSystem.deleteFile(filename);
					}
					
					return;
				}
				
				RandomAccessFile file = new RandomAccessFile(filename, "rw");
				
				file.writeInt(cookie);
				file.writeInt(version);
				
				file.writeInt(this.traceCount);
				
				file.writeDouble(this.cmpX);
				file.writeDouble(this.cmpY);
				
				file.writeInt(this.inline);
				file.writeInt(this.crossline);
				
				file.close();
				
				System.out.println(String.format(gatherStrings[6], this.inline, this.crossline, this.traceCount, this.traces.size()));
			}
			catch(Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
		}
		
		/**
		 * Creates the file with a header if it is missing, then seeks to the current end and
		 * appends each buffered trace. Example: with 5 on disk and 3 buffered, traceCount becomes
		 * 8, while the header on disk still reads 5 until finishAppending rewrites it.
		 */
		public void flush()
		{
			int guard = getGuard();
			
			try
			{
				if (this.traces.size() < 1) return;
				
				int cookie = 838383;
				int version = 1000;
				
				String filename = getFileName(this.inline, this.crossline);
				
				if (!Tools_FileSystem.exists_file(filename))
				{
					RandomAccessFile file = new RandomAccessFile(filename, "rw");
					
					file.writeInt(cookie);
					file.writeInt(version);
					
					file.writeInt(this.traceCount);
					
					file.writeDouble(this.cmpX);
					file.writeDouble(this.cmpY);
					
					file.writeInt(this.inline);
					file.writeInt(this.crossline);
					
					file.close();
				}
				
				File file2 = new File(filename);
				
				long filesize = file2.length();
				
				RandomAccessFile file = new RandomAccessFile(filename, "rw");
				
				file.seek(filesize);
				
				for(CompressedTrace ct : this.traces)
				{
					ct.write(file);
					
					if (guard == 0) break;
				}
				
				if (guard != 0)
				{
					file.close();
					
					// The count grows only when the write loop ran under a non-zero guard.
					this.traceCount = this.traceCount + this.traces.size();
				}
				
				System.out.println(String.format(gatherStrings[10], this.inline, this.crossline, this.traceCount, this.traces.size()));
				
				// Clearing releases the written traces so the next append starts a fresh buffer
				// for this bin.
				this.traces.clear();
			}
			catch(Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
		}
		
		private static final String[] gatherStrings;
		// Decodes the string table used by the gather.
		static {
			String[] decoded = new String[11];
			// Pre-filling guarantees that a slot the loop does not reach holds an empty string
			// rather than null.
			java.util.Arrays.fill(decoded, "");
			int count = 0;
			String source = "";
			int sourceLength = source.length();
			int partLength = 6;
			int position = -1;
			decode:
			while (sourceLength > 0) {
				int key = 43;
				position++;
				String part = source.substring(position, position + partLength);
				int stage = -1;
				while (true) {
					char[] data = part.toCharArray();
					for (int j = 0; j < data.length; j++) {
						int mask;
						switch (j % 7) {
						case 0:
							mask = 78;
							break;
						case 1:
							mask = 101;
							break;
						case 2:
							mask = 56;
							break;
						case 3:
							mask = 14;
							break;
						case 4:
							mask = 60;
							break;
						case 5:
							mask = 102;
							break;
						default:
							mask = 84;
							break;
						}
						data[j] = (char) (data[j] ^ (key ^ mask));
					}
					decoded[count++] = new String(data).intern();
					position += partLength;
					if (stage == 0) {
						if (position >= sourceLength) {
							break decode;
						}
						partLength = source.charAt(position);
					} else {
						if (position < sourceLength) {
							partLength = source.charAt(position);
							continue decode;
						}
						source = "";
						sourceLength = source.length();
						partLength = 2;
						position = -1;
					}
					key = 122;
					position++;
					part = source.substring(position, position + partLength);
					stage = 0;
				}
			}
			gatherStrings = decoded;
		}
		
	}
	/**
	 * Static, so it is shared by all managers and gathers; zero is normal operation, and any other
	 * value makes the loops in scan, append and flush return early. append raises it when the
	 * monitor reports its flag.
	 */
	private static int mode = 0;
	public static void setMode(int inMode) { mode = inMode; }
	public static int getMode() { return mode; }
	// Returns a non-zero guard value while the mode is zero.
	public static int getGuard() { if (getMode() == 0) { return 81; } return 0; }
	private static final String[] strings;
	// Decodes the string table used by the manager.
	static {
		String[] decoded = new String[12];
		// Pre-filling guarantees that a slot the loop does not reach holds an empty string rather
		// than null.
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		// Resets the shared mode to zero when the class is initialised.
		setMode(0);
		int partLength = 10;
		int position = -1;
		decode:
		while (sourceLength > 0) {
			int key = 49;
			position++;
			String part = source.substring(position, position + partLength);
			int stage = -1;
			while (true) {
				char[] data = part.toCharArray();
				for (int j = 0; j < data.length; j++) {
					int mask;
					switch (j % 7) {
					case 0:
						mask = 110;
						break;
					case 1:
						mask = 64;
						break;
					case 2:
						mask = 67;
						break;
					case 3:
						mask = 46;
						break;
					case 4:
						mask = 26;
						break;
					case 5:
						mask = 1;
						break;
					default:
						mask = 85;
						break;
					}
					data[j] = (char) (data[j] ^ (key ^ mask));
				}
				decoded[count++] = new String(data).intern();
				position += partLength;
				if (stage == 0) {
					if (position >= sourceLength) {
						break decode;
					}
					partLength = source.charAt(position);
				} else {
					if (position < sourceLength) {
						partLength = source.charAt(position);
						continue decode;
					}
					source = "";
					sourceLength = source.length();
					partLength = 4;
					position = -1;
				}
				key = 19;
				position++;
				part = source.substring(position, position + partLength);
				stage = 0;
			}
		}
		strings = decoded;
	}

}
