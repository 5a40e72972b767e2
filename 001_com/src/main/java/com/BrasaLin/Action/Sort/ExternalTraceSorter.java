/*
 * Sorts every trace of the current data source by one or two integer header values, using an
 * external merge sort so the traces do not have to fit in memory at once. execute() runs the
 * stages in a fixed order. computeMaxSamples() sets the fixed record size, and createRuns() fills
 * a pool of TraceHeader objects and writes each full pool as a sorted run file. mergeAllRuns() or
 * mergeInBatches() then merges the runs into one output file through mergeRuns(), and writeIndex()
 * scans that file into a summary of contiguous key blocks. ReadBuffer, Output and the Readers pool
 * are shared between these stages, so their buffers must be allocated before the stage that uses
 * them.
 */
package com.BrasaLin.Action.Sort;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Data.Sort.IndexEntry;
import com.BrasaLin.Data.Sort.TraceHeader;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;

public class ExternalTraceSorter extends ActionBase
{
/**
 * 1 sorts on the source header only, with the secondary key forced to 0; 2 also reads the KeyName
 * header as the tie-breaking secondary key. The constructor sets it from whether keyName is null.
 */
public int mode = 2;

	public String SourceName;
	public String KeyName;

	protected String WorkDir = "";
	protected String OutputPath = "";
	protected String SummaryPath = "";
	protected String RunDir = "";

	protected int MaxSamples = 0;
	protected int RecordSize = 0;

	protected int BufferSize;

	/**
	 * Reusable pool sized in execute() to as many records as fit in BufferSize; createRuns()
	 * overwrites entries from index 0 for each run rather than allocating new ones.
	 */
	protected ArrayList< TraceHeader > TraceSorters = new ArrayList<TraceHeader>();

	/**
	 * Staging area shared by SortRun, which serializes a sorted run into it before writing, and by
	 * writeIndex(), which reads batches of the output file into it.
	 */
	protected ByteBuffer ReadBuffer;

	protected long TotalRows;
	protected long TotalWork;
	/**
	 * Accumulates across every mergeRuns() call, so in mergeInBatches() it reaches 2 * TotalRows,
	 * matching TotalWork there.
	 */
	protected long ProgressCount = 0;

	protected int WriteBufferBytes;
	protected int WriteBufferRecords;
	protected OutputBuffer Output = new OutputBuffer();

	protected int ReadBufferBytes;
	protected int ReadBufferRecords;

	/**
	 * Lazily grown pool of readers whose buffers are reused; callers reassign path before each
	 * merge.
	 */
	protected ArrayList< RunReader > Readers = new ArrayList<RunReader>();
	protected ArrayList< SortRun > Runs = new ArrayList<SortRun>();

	private static String scratch;

	public static void setScratch(String value)  { scratch = value; }

	public static String getScratch() { return scratch; }

	private static final String[] strings;
	static
		{
			String[] decoded = new String[24];
			java.util.Arrays.fill(decoded, "");
			int count = 0;
			String blob = "";
			int blobLength = blob.length();
			setScratch("");
			int segmentLength = '\f';
			int salt = 44;
			boolean lastBlob = false;
			int position = -1;

			// Each blob holds length-prefixed segments, XOR-encoded with a rotating key.
			while (blobLength > 0)
			{
				position++;
				char[] chars = blob.substring(position, position + segmentLength).toCharArray();

				for (int k = 0; k < chars.length; k++)
				{
					int key;
					switch (k % 7)
					{
						case 0:
							key = 40;
							break;
						case 1:
							key = 71;
							break;
						case 2:
							key = 17;
							break;
						case 3:
							key = 102;
							break;
						case 4:
							key = 37;
							break;
						case 5:
							key = 28;
							break;
						default:
							key = 10;
							break;
					}
					chars[k] = (char) (chars[k] ^ (salt ^ key));
				}

				decoded[count++] = new String(chars).intern();

				position += segmentLength;
				if (position < blobLength)
				{
					segmentLength = blob.charAt(position);
					continue;
				}

				if (lastBlob)
					break;

				blob = "";
				blobLength = blob.length();
				segmentLength = '\'';
				salt = 1;
				position = -1;
				lastBlob = true;
			}

			strings = decoded;
	   }

/**
 * A null keyName selects single-key mode. Exceptions are logged rather than thrown, so a
 * half-built instance can still be returned.
 */
public ExternalTraceSorter(String sourceName, String keyName)
	{
		try
		{
			SourceName      = sourceName;

			if (keyName == null)
			{
				mode = 1;
				KeyName       = null;
			}

			else
			{
				mode = 2;
				KeyName       = keyName;

			}

			busy            = true;
			actionName      = (strings[2]);
			paused          = false;

			limit           = 1024;
		}

		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Takes the largest samples-per-trace over all refraction entries so every record can hold any
	 * trace. It leaves 0 when there are no entries, which execute() treats as failure.
	 */
	public void computeMaxSamples(IProgressMonitor progressMonitor) throws Exception
		{
			try
			{
				RefractionContext context = RefractionContext.getInstance();

				ArrayList<RefractionContext.RefractionEntry> entries = context.getEntries();

				MaxSamples = 0;

				for (RefractionContext.RefractionEntry entry : entries)
				{
					int samples = entry.data.samplesPerTrace();

					MaxSamples = Math.max(samples, MaxSamples);
				}
			}

			catch (Exception ex)
			{
				ExceptionMonitor.add(ex);
				throw ex;
			}
		}

	/**
	 * Loads the table 1000 rows at a time. Each trace's key values, its absolute row number (row +
	 * j) and its data go into the next pooled TraceHeader. When the pool is full, a SortRun sorts
	 * and writes it, and the counter restarts at 0. A final partial run is written after the loop,
	 * and run numbers start at 1.
	 */
	public void createRuns(IProgressMonitor progressMonitor) throws Exception
		{
			try
			{
				RefractionContext context = RefractionContext.getInstance();

				ITraceTable traceTable = context.getDataSource().traceTable();

				TotalRows = traceTable.rowCount();

				int rowCount = 1000;
				long row = 0;

				Ensemble ensemble = new Ensemble();

				long port = 0;

				EnsembleTrace ensembleTrace;

				int x, sequence;

				int traceCount = 0;
				int runCount = 1;
				long totalTraces = 0;

				EnsembleHeaderDictionary dict;

				progressMonitor.setMessage_Level1((strings[7]));

				while ( ! cancelRequested && row < traceTable.rowCount() )
				{
					// Percent is based on the row about to be loaded, so it reaches 100 only
					// through the last load.
					progressMonitor.setPercentDone(100.0 * row / traceTable.rowCount());

					ensemble.clearTraces(false);

					System.gc(); System.gc();

					context.loadEnsemble(ensemble, row, rowCount, true);

					dict = ensemble.dictionary();

					int xIndex = dict.getEntryIndex((strings[18]), SourceName);
					// Stays negative in mode 1, so the sequence check below keeps the secondary
					// key at 0.
					int sequenceIndex = -9999;

					if (mode == 2)
						sequenceIndex = ensemble.dictionary().getEntryIndex((strings[19]), KeyName);

					for (int j = 0; j < ensemble.traceCount(); j++)
					{
						ensembleTrace = ensemble.trace(j);

						port = j + row;

						x        = ensembleTrace.header().getInt(xIndex);
						sequence = 0;
						if ( sequenceIndex >= 0 )
							sequence   = ensembleTrace.header().getInt(sequenceIndex);

						TraceHeader traceSorter = TraceSorters.get(traceCount);

						traceSorter.set(x, sequence, port, ensembleTrace.data());

						traceCount++;

						// The pool is full, so the SortRun constructor sorts and writes the first
						// traceCount entries before the pool is reused.
						if (traceCount >= TraceSorters.size())
						{
							totalTraces += traceCount;

							SortRun run = new SortRun((strings[3]), runCount, traceCount);
							Runs.add(run);
							traceCount = 0;
							runCount++;
						}
					}

					row += rowCount;
				}

				if (traceCount > 0)
				{
					totalTraces += traceCount;

					SortRun run = new SortRun((strings[15]), runCount, traceCount);
					Runs.add(run);
					traceCount = 0;
					runCount++;
				}

				System.out.println((strings[20]) + totalTraces);
			}

			catch (Exception ex)
			{
				ExceptionMonitor.add(ex);
				throw ex;
			}
		}

	/**
	 * Performs a k-way merge that assumes each input file is already ascending by its first int,
	 * then its second int. Record counts come from file length / RecordSize. Each step picks the
	 * reader whose current record has the smallest pair, copies that record into Output.buffer,
	 * and flushes whenever WriteBufferRecords records are buffered. Readers are refilled when
	 * exhausted and dropped once empty. Finally, the written count must equal the total input
	 * count or an exception is thrown.
	 */
	public void mergeRuns(ArrayList<RunReader> runReader, IProgressMonitor progressMonitor) throws Exception
		{
			try
			{
				int totalRecords = 0;
				RunReader current;

				for (RunReader reader : runReader)
				{
					// The file is opened only to measure its length; fillBuffer() reopens it for
					// each actual read.
					reader.file = new RandomAccessFile(reader.path, "r");

					reader.fileRecords = (int) (reader.file.length() / RecordSize);
					reader.file.close();

					reader.consumed = 0;
					reader.fillBuffer();

					totalRecords += reader.fileRecords;
				}

				Output.filled = 0;
				Output.file = new RandomAccessFile(Output.path, "rw");

				int written = 0;
				int best;
				int bestA;
				int bestB;
				int i, valueA, valueB, offsetA;

				// Readers with no data are removed before merging, so the selection loop below
				// never has an empty candidate list on the first step.
				for (int index = runReader.size() - 1; index >= 0; index--)
					if (runReader.get(index).available < 1)
					runReader.remove(index);

				while (runReader.size() > 0)
				{
					best = -1;
					bestA = Integer.MAX_VALUE;
					bestB = Integer.MAX_VALUE;

					// Scanning from the last reader down with strict comparisons means that on a
					// full tie the highest-index reader keeps the pick.
					for (i = runReader.size() - 1; i >= 0; i--)
					{
						current = runReader.get(i);

						if (current.available > 0 && current.position < current.available)
						{
							offsetA = current.position * RecordSize;

							valueA = current.buffer.getInt(offsetA + 0);
							valueB = current.buffer.getInt(offsetA + 4);

							if (valueA < bestA)
							{
								bestA = valueA;
								bestB = valueB;
								best = i;
							}

							else if ((valueA == bestA) && (valueB < bestB))
							{
								bestB = valueB;
								best = i;
							}
						}
					}

					if (best < 0) throw new Exception((strings[0])); //a negative value here indicates inconsistent state

					current = runReader.get(best);

					int offset = Output.filled * RecordSize;
					byte[] source = current.buffer.array();
					byte[] sink = Output.buffer.array();

					for (i = 0; i < RecordSize; i++)
						sink[i + offset] = source[i + current.position * RecordSize];

					Output.filled++;

					// Only full buffers are written with WriteBufferBytes; the remainder is
					// flushed after the loop using filled * RecordSize.
					if (Output.filled >= WriteBufferRecords)
					{
						// Cancellation is checked only at flush points, returning before the
						// buffer is written.
						if (cancelRequested) return;

						written += Output.filled;
						Output.file.write(Output.buffer.array(), 0, WriteBufferBytes);

						ProgressCount += (long) Output.filled;
						progressMonitor.setPercentDone(100.0 * ProgressCount / TotalWork);

						Output.filled = 0;
					}

					current.position++;

					// Refilling after every pick keeps the invariant that each remaining reader
					// has a current record (position < available).
					for (i = runReader.size() - 1; i >= 0; i--)
					{
						current = runReader.get(i);

						if (current.position >= current.available)
							current.fillBuffer();

						if (current.available < 1) runReader.remove(i);
					}
				}

				if (Output.filled > 0)
				{
					written += Output.filled;

					Output.file.write(Output.buffer.array(), 0, Output.filled * RecordSize);
					ProgressCount += (long) Output.filled;
					progressMonitor.setPercentDone(100.0 * ProgressCount / TotalWork);
					Output.filled = 0;
				}

				Output.file.close();

				if (written != totalRecords) throw new Exception((strings[16]));
			}

			catch (Exception ex)
		    		{
					ExceptionMonitor.add(ex);
					throw ex;
				}

			if (RefractionContext.getFlag() != 0)
				setScratch("");
		}

	/**
	 * Grows the pool until the index exists, giving each new reader a buffer of ReadBufferBytes.
	 * ReadBufferBytes must therefore be set before the first call.
	 */
	protected RunReader getOrCreateReader(int index) throws Exception
		{
			try
			{
				RunReader reader;

				while (index >= Readers.size())
				{
					reader = new RunReader();
					reader.buffer = ByteBuffer.allocate(ReadBufferBytes);
					Readers.add(reader);
				}

				reader = Readers.get(index);

				return reader;
			}

			catch (Exception ex)
			{
				ExceptionMonitor.add(ex);
				throw ex;
			}


}

	/**
	 * Merges every run in one pass straight into OutputPath, so each record is written once and
	 * TotalWork equals TotalRows.
	 */
	public void mergeAllRuns(IProgressMonitor progressMonitor) throws Exception
		{
			try
			{
				TotalWork = TotalRows;

			    ArrayList<RunReader> runReader = new ArrayList<RunReader>();

				RunReader reader;

				for (int index = 0; index < Runs.size(); index++)
				{
					reader = getOrCreateReader(index);

					reader.path = Runs.get(index).path;

					runReader.add(reader);
				}

				Output.path = OutputPath;

				mergeRuns(runReader, progressMonitor);
			}

			catch (Exception ex)
			{
				ExceptionMonitor.add(ex);
				throw ex;
			}
		}

	/**
	 * Runs a two-level merge. Groups of floor(sqrt(run count)) runs are merged into intermediate
	 * files in RunDir, and those files are then merged into OutputPath. For example, 50 runs gives
	 * a batch size of 7 and 8 intermediate files, the last holding one run. Every record is
	 * written twice, hence 2 * TotalRows.
	 */
	public void mergeInBatches(IProgressMonitor progressMonitor) throws Exception
		{
			try
			{
				TotalWork = 2L * TotalRows;

				int batchSize = (int) Math.sqrt(Runs.size());
			    ArrayList<RunReader> batch = new ArrayList<RunReader>();
				ArrayList<String> outputs = new ArrayList<String>();

				RunReader reader;

				for (int index = 0; index < Runs.size(); index += batchSize)
				{
					batch.clear();

					for (int j = 0; j < batchSize; j++)
					{
						if (index + j >= Runs.size()) break;

						// Reader j is reused for each batch, so the pool holds only batchSize
						// readers during the first phase.
						reader = getOrCreateReader(j);

						reader.path = Runs.get(index + j).path;

						batch.add(reader);
					}

					// Intermediate names use the batch start index, making them distinct for each
					// batch.
					Output.path = RunDir + "" + (strings[4]) + Integer.toString(index);

					outputs.add(Output.path);

					mergeRuns(batch, progressMonitor);
				}

				for (int index = 0; index < outputs.size(); index++)
				{
					reader = getOrCreateReader(index);

					reader.path = outputs.get(index);

					batch.add(reader);
				}

				Output.path = OutputPath;

				mergeRuns(batch, progressMonitor);
			}

			catch (Exception ex)
			{
				ExceptionMonitor.add(ex);
				throw ex;
			}
		}

	/**
	 * Reads the sorted output in batches sized to BufferSize and groups consecutive records
	 * sharing the same first and second int into one IndexEntry. Each entry holds its record count
	 * and the record number of its first record. For example, pairs (5,1),(5,1),(5,2) give (5,1)
	 * with count 2 at offset 0 and (5,2) with count 1 at offset 2. A pair that reappears after a
	 * different pair throws, so each key must form one contiguous block.
	 */
	public void writeIndex(IProgressMonitor progressMonitor) throws Exception
		{
			try
			{
				RefractionContext.getInstance();
				RandomAccessFile file = new RandomAccessFile(OutputPath, ("r"));
				RandomAccessFile summary;

				long fileLength = file.length();

				long records = fileLength / RecordSize;

				// A mismatch is only reported, not treated as an error.
				if (TotalRows != records)
					System.out.println((strings[6]));

				int batchRecords = BufferSize / RecordSize;
				int batchBytes = batchRecords * RecordSize;

				long bytesToRead;
				int read = 0;
				int processed = 0;

				int batchIndex, offset, il, xl;

				HashMap_Integers<IndexEntry> indexEntries = new HashMap_Integers<IndexEntry>();

				boolean first = true;
				IndexEntry entry = null;

				while ((!cancelRequested) && (processed < records))
				{
					// Despite the name, this is a record count capped at one batch, not a byte
					// count.
					bytesToRead = Math.min(records - processed, batchRecords);

					if (bytesToRead >= Integer.MAX_VALUE)
						throw new Exception((strings[22]));

					read = (int) bytesToRead;

					file.read(ReadBuffer.array(), 0, read * RecordSize);

					for (batchIndex = 0; batchIndex < read; batchIndex++)
					{
						offset = batchIndex * RecordSize;

						il = ReadBuffer.getInt(offset + 0);
						xl = ReadBuffer.getInt(offset + 4);

						if (first)
						{
							first = false;
							entry = new IndexEntry(il, xl);
							entry.sampleCount = 1;
							entry.dataOffset = batchIndex + processed;
							indexEntries.put(entry, il, xl);
							continue;
						}

						if ((il != entry.inline) || (xl != entry.crossline))
						{
							if (indexEntries.containsKey(il, xl)) throw new Exception((strings[23]));
							entry = new IndexEntry(il, xl);
							entry.sampleCount = 1;
							entry.dataOffset = batchIndex + processed;
							indexEntries.put(entry, il, xl);
						}

						else entry.sampleCount++;
					}

					processed += read;
					progressMonitor.setPercentDone(100.0 * processed / records);
				}

				file.close();

				ArrayList<IndexEntry> values = indexEntries.getValues();

				// The summary holds the int 1000, MaxSamples, RecordSize and the entry count,
				// followed by each entry's own serialized form.
				summary = new RandomAccessFile(SummaryPath, "rw");
				summary.writeInt(1000);
				if (1000 == 1000)
				{
					summary.writeInt(MaxSamples);
					summary.writeInt(RecordSize);
					summary.writeInt(values.size());

					for (IndexEntry indexEntry : values)
						indexEntry.write(summary);
				}

				summary.close();
			}

			catch(Exception ex)
			{
				ExceptionMonitor.add(ex);
				throw ex;
			}
		}

	/**
	 * Builds a work directory from the mode, SourceName and KeyName, with a run subdirectory
	 * inside it, then runs the stages in order. It returns false on any exception or when no
	 * samples are found. The run directory is deleted at the end, and the whole work directory is
	 * deleted if the action was cancelled.
	 */
	@Override
	public boolean execute(IProgressMonitor progressMonitor)
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();

			String prefix = "";
			if (mode == 1) prefix = (strings[14]) + SourceName;
			else prefix = (strings[10]) + SourceName + "" + KeyName;

			WorkDir = Tools_FileSystem.confirmSubDirectoryExists(context.projectPath(),prefix);
			RunDir = Tools_FileSystem.confirmSubDirectoryExists(WorkDir,(strings[1]));

			OutputPath = WorkDir + "" + (strings[5]);
			SummaryPath = WorkDir + "" + (strings[11]);

			computeMaxSamples(progressMonitor);

			if (MaxSamples < 1)
			{
				failureReason = (strings[17]);
				failed = true;
				return false;
			}

			progressMonitor.setMessage_Level1((strings[12]));

			// Each record is 40 bytes plus 2 bytes per sample; with 1000 samples that is 2040
			// bytes.
			RecordSize = 40 + 2 * MaxSamples;

			int numTraces;

			BufferSize  = 60 * 1000 * 1000; // 60MB
			// Sizes are rounded down to whole records. With 2040-byte records this gives 29411
			// traces and 59,998,440 bytes.
			numTraces   = BufferSize / RecordSize;
			BufferSize  = numTraces * RecordSize;

			ReadBuffer = ByteBuffer.allocate(BufferSize);

			for (int i = 0; i < numTraces; i++)
				TraceSorters.add(new TraceHeader(MaxSamples));

			if (!cancelRequested)
				createRuns(progressMonitor);

			// With 2040-byte records, this is 4901 records per read buffer and, below, 19607
			// records per write buffer.
			ReadBufferBytes = 10 * 1000 * 1000; // 10MB
			ReadBufferRecords = ReadBufferBytes / RecordSize;
			ReadBufferBytes = ReadBufferRecords * RecordSize;

			WriteBufferBytes = 40 * 1000 * 1000; // 40MB
			WriteBufferRecords = WriteBufferBytes / RecordSize;
			WriteBufferBytes = WriteBufferRecords * RecordSize;

			Output.buffer = ByteBuffer.allocate(WriteBufferBytes);

			progressMonitor.setMessage_Level1((strings[9]));

			// Up to 12 runs are merged in one pass; more are merged in batches. A single run is
			// already sorted, so it is simply copied.
			if (Runs.size() > 1)
			{
				if (Runs.size() <= 12)
				{
					if (!cancelRequested)
						mergeAllRuns(progressMonitor);
				}

				else
				{
					if (!cancelRequested)
						mergeInBatches(progressMonitor);
				}
			}

			else
			{
				String source = Runs.get(0).path;
				Tools_FileSystem.copyFile(source, OutputPath);
			}

			progressMonitor.setMessage_Level1((strings[13]));

			if (!cancelRequested)
				writeIndex(progressMonitor);

			if (cancelRequested)
				Tools_FileSystem.deletePathIfExists(WorkDir);

			Tools_FileSystem.deletePathIfExists(RunDir);
		}

		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return false;
		}

		return true;
	}

	/**
	 * Holds the merge destination. filled counts whole records in buffer, and the file is open
	 * only during a mergeRuns() call.
	 */
	protected class OutputBuffer
	{
		public String path;
		public RandomAccessFile file;
		public ByteBuffer buffer;
		public int size;

		public int filled;
	}

	protected class SortRun
	{
		public String path;
		public int recordCount;
		private static final String fileMode;

		static
		{
			char[] chars = "".toCharArray();

			for (int k = 0; k < chars.length; k++)
			{
				int key;
				switch (k % 7)
				{
					case 0:
						key = 85;
						break;
					case 1:
						key = 126;
						break;
					case 2:
						key = 95;
						break;
					case 3:
						key = 37;
						break;
					case 4:
						key = 110;
						break;
					case 5:
						key = 44;
						break;
					default:
						key = 119;
						break;
				}
				chars[k] = (char) (chars[k] ^ (26 ^ key));
			}

			fileMode = new String(chars).intern();
		}

		/**
		 * Sorts the first recordCount pooled headers with TraceHeader.TraceComparator and
		 * serializes them back to back into ReadBuffer. It then writes them to RunDir + prefix +
		 * index. Errors are logged and not rethrown, so the caller still records the run.
		 */
		public SortRun(String prefix, int index, int recordCount)
		{
			try
			{
				this.recordCount = recordCount;

				ArrayList<TraceHeader> sorters = new ArrayList<TraceHeader>();

				for (int i = 0; i < this.recordCount; i++)
					sorters.add(TraceSorters.get(i));

				Collections.sort(sorters, new TraceHeader.TraceComparator());

				for (int j = 0; j < this.recordCount; j++)
					sorters.get(j).write(ReadBuffer, j * RecordSize);

				this.path = RunDir + "" + prefix + Integer.toString(index);

				RandomAccessFile file = new RandomAccessFile(this.path, "rw");
				file.write(ReadBuffer.array(), 0, RecordSize * this.recordCount);
				file.close();
			}

			catch (Exception ex) {ExceptionMonitor.add(ex);}

		}
	}

	/**
	 * Streams one sorted file in chunks. consumed counts records already read from the file,
	 * available counts records in the buffer, and position is the next unread record in the
	 * buffer.
	 */
	protected class RunReader
	{
		public String path;
		public RandomAccessFile file;
		public int fileRecords;
		public ByteBuffer buffer;
		private static final String readMode;
		public int available;
		public int position;
		public int consumed;

		static
		{
			char[] chars = "".toCharArray();

			for (int k = 0; k < chars.length; k++)
			{
				int key;
				switch (k % 7)
				{
					case 0:
						key = 63;
						break;
					case 1:
						key = 89;
						break;
					case 2:
						key = 13;
						break;
					case 3:
						key = 3;
						break;
					case 4:
						key = 74;
						break;
					case 5:
						key = 60;
						break;
					default:
						key = 34;
						break;
				}
				chars[k] = (char) (chars[k] ^ (116 ^ key));
			}

			readMode = new String(chars).intern();
		}

		/**
		 * Loads up to ReadBufferRecords records starting at consumed, opening and closing the file
		 * on each call. With 10000 records and 4901 per buffer, successive calls load 4901, 4901,
		 * 198 and then 0. An available count of 0 makes mergeRuns() drop the reader, and a read
		 * failure also sets it to 0.
		 */
		public void fillBuffer()
		{
			try
			{
				this.position = 0;

				this.available = this.fileRecords - this.consumed;
				this.available = Math.min(this.available, ReadBufferRecords);

				if (this.available < 1) return;

				this.file = new RandomAccessFile(this.path, "r");

				this.file.seek((long) this.consumed * RecordSize);
				this.file.read(this.buffer.array(), 0, this.available * RecordSize);

				this.file.close();

				this.consumed += this.available;
			}

			catch (Exception ex)
			{
				ExceptionMonitor.add(ex);
				this.available = 0;
			}
		}
	}
}
