/*
 * Writes seismic ensembles into one binary file: a 300-byte header, a 50-byte record per
 * dictionary entry, an optional table of 20-byte ensemble records, then fixed-size trace records.
 * The constructor deletes any existing file. An optional openEnsemble call, made before the first
 * writeEnsemble, turns on the ensemble table. The first writeEnsemble calls initBuffers, which
 * snapshots that ensemble's dictionary, sizes the buffers and writes the leading blocks; each
 * later writeEnsemble must match the snapshot and appends its traces. writeHeader rewrites the
 * header and ensemble table in place and prints per-entry ranges. A static debug level shared by
 * every instance cuts many loops short when it is 0.
 */
package com.BrasaLin.Seismic.XtGeo;

import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Data.Seismic.ITraceInterpolator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class EnsembleFileWriter
{
	/**
	 * These three stay -9999 (unset) unless initBuffers stores the dictionary position of the
	 * ensemble key in inlineNumber; writeHeader writes them at offsets 28, 32 and 36.
	 */
	protected int inlineNumber=-9999;
	protected int crosslineNumber=-9999;
	protected int offsetMeters=-9999;
	/**
	 * Running count of traces written across all ensembles; stored in each trace record, in each
	 * ensemble record as its first trace, and in the header at offset 16.
	 */
	protected int traceCounter=0;
	protected String ensembleName="";
	protected String ensembleKeyItemName="";
	protected String path="";
	protected String fileName;
	protected String ensembleKeyOtherName="";
	protected String ensembleKeyOtherValue="";
	protected String comment="";
	protected ByteBuffer headerBuf=ByteBuffer.allocate(300);
	protected EnsembleHeaderDictionary dictionary;
	protected ByteBuffer dictionaryBuf;
	protected int[] dictionaryIndices;
	/**
	 * Indexed by dictionary position and reset to 1e20 / -1e20 by initBuffers, so the first value
	 * seen replaces both.
	 */
	protected double[] realtimeMins= new double[300];
	protected double[] realtimeMaxs= new double[300];
	/**
	 * Per-trace record layout: 20 bytes of meta, 8 bytes per dictionary entry (stored as doubles),
	 * and 2 bytes per sample (stored as shorts). For example, 10 entries and 1000 samples give 20
	 * + 80 + 2000 = 2100 bytes.
	 */
	protected int bytesPerTraceDoubleMeta;
	protected int bytesPerTraceInt;
	protected int bytesPerTraceFloat;
	protected int bytesPerTraceShort;
	protected int bytesPerTraceTotal;
	protected int bufferCapacity =0;
	protected ITraceInterpolator interpolator = new CubicTraceInterpolator();
	protected int sizeBytes;
	protected int maxSampleCount;
	protected float[] dataFloats=new float[100];
	protected ByteBuffer traceBuffer;
	protected int sizeBytes_header;
	/**
	 * True only after openEnsemble, and cleared by initBuffers if the dictionary lacks the key
	 * entry.
	 */
	protected boolean writeTraceHeaders=false;
	/**
	 * Number of 20-byte ensemble records filled so far; it also gives the write position for the
	 * next record.
	 */
	protected int ensembleHeaderCount=0;
	protected int ensembleHeaderTraceCount=0;
	protected ByteBuffer ensembleHeaderBuffer;

	/**
	 * Must run before the first writeEnsemble to take effect, because initBuffers decides then
	 * whether the ensemble table is kept and reallocates its buffer. Each expected ensemble
	 * reserves 20 bytes.
	 */
	public void openEnsemble(String ensembleName, String ensembleKeyItemName, int ensembleHeaderTraceCount)
  {
		int debugLevel=EnsembleFileWriter.getDebugLevel();
    this.ensembleName=ensembleName;
    this.ensembleKeyItemName=ensembleKeyItemName;
    writeTraceHeaders=true;
    this.ensembleHeaderTraceCount=ensembleHeaderTraceCount;
    ensembleHeaderCount=0;
    sizeBytes_header=this.ensembleHeaderTraceCount *20;
    ensembleHeaderBuffer=ByteBuffer.allocate(sizeBytes_header);

	  // At debug level 0 each call bumps the shared RefractionContext counter by one.
	  if((debugLevel==0))
	  {
		  int counter=RefractionContext.getCounter();
		  counter++;
		  RefractionContext.setCounter(counter);
	  }
  }

	public EnsembleFileWriter(String fullFileName, int maxSampleCount)
	{
		try
		{
			this.fileName=fullFileName;
			// The count is clamped to at least 100, so a request of 50 yields 100-sample trace
			// records.
			this.maxSampleCount=Math.max(maxSampleCount, 100);
			// Deleting first lets writeEnsemble append from a fresh file; any failure is only
			// printed.
			Tools_FileSystem.deleteFile(this.fileName);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Relies on the dictionary set by the first writeEnsemble; otherwise the exception is caught
	 * and printed. Offsets 0, 4 and 8 get fixed constants, 12 to 24 get the sample count, trace
	 * total, dictionary size and table length, and the doubles go at 100, 108 and 116.
	 */
	public void writeHeader()
  {
		int statusCode= EnsembleFileWriter.getStatusCode();

    try
    {
      this.headerBuf.putInt(0, 5445789);
      this.headerBuf.putInt(4, 1000);
      this.headerBuf.putInt(8, 1001);
      this.headerBuf.putInt(12, this.maxSampleCount);
      this.headerBuf.putInt(16, this.traceCounter);
      this.headerBuf.putInt(20, this.dictionary.size());
      this.headerBuf.putInt(24, this.ensembleHeaderTraceCount);
      this.headerBuf.putInt(28, this.inlineNumber);
      this.headerBuf.putInt(32, this.crosslineNumber);
      this.headerBuf.putInt(36, this.offsetMeters);
      this.headerBuf.putDouble(100, -9999.0);
      this.headerBuf.putDouble(108, 9999.0);
      this.headerBuf.putDouble(116, 10000000000.0);

      RandomAccessFile raf = new RandomAccessFile(this.fileName, "rw");

      try
      {
        // The write starts at offset 0 and so overwrites the header placed by initBuffers without
        // truncating the appended traces.
        raf.seek(0L);
        raf.write(this.headerBuf.array(), 0, 300);

        if(this.ensembleHeaderTraceCount >0)
        {
          // The table sits straight after the dictionary block, at 300 + 50 × entry count,
          // replacing the placeholder records written earlier.
          raf.seek(300 + 50 * this.dictionary.size());
          raf.write(this.ensembleHeaderBuffer.array(), 0, this.sizeBytes_header);
        }
      }
      catch(Exception ex)
      {
        throw wrapException(ex);
      }

      raf.close();

      for(int ii = 0; ii < this.dictionary.size(); ++ii)
      {
        EnsembleHeaderDictionary.Entry di = this.dictionary.getEntry(ii);
        // Prints one line per entry from formats[0] with the table and column names and the
        // observed min and max.
        String lineOut = String.format(EnsembleFileWriter.formats[0], di.tableName, di.columnName, this.realtimeMins[ii], this.realtimeMaxs[ii]);

	      try
	      {
		      System.out.println(lineOut);
	      }
	      catch(Exception ex)
	      {
		      throw wrapException(ex);
	      }

	      // getStatusCode is nonzero only at debug level 0, so only the first entry is printed
	      // then.
	      if(statusCode!=0)
	      {
		      break;
	      }
      }
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }

  }

	protected void initBuffers(Ensemble ensemble)
  {
		int debugLevel=EnsembleFileWriter.getDebugLevel();

    try
    {
      this.headerBuf.order(ByteOrder.nativeOrder());
      // The copy serves as the reference that every later ensemble's dictionary is compared
      // against.
      this.dictionary=ensemble.dictionary().createExactCopy();
      int address;
      int itemByteIndex;
      int nameByteIndex;
      int entryIndex;

      try
      {
        address = this.dictionary.size();
        this.sizeBytes = 50 * address;
        this.dictionaryIndices = new int[address];
        this.dictionaryBuf = ByteBuffer.allocate(this.sizeBytes);
        this.dictionaryBuf.order(ByteOrder.nativeOrder());
        byte[] buffer = this.dictionaryBuf.array();

        for(int ii=0; ii < buffer.length; ++ii)
        {
	        try
	        {
		        buffer[ii] = 0;
	        }
	        catch(Exception ex)
	        {
		        throw wrapException(ex);
	        }

	        if(debugLevel==0)
	        {
		        break;
	        }
        }

	      boolean layoutSkipped=false;

	      try
	      {
		      for (int ii = 0; ii < this.dictionary.size(); ++ii)
		      {
			      // Each entry owns 50 bytes, with the table name at byte 0 and the column name
			      // starting at byte 10.
			      int i2 = 50 * ii;
			      EnsembleHeaderDictionary.Entry di = this.dictionary.getEntry(ii);
			      // Keeps each entry's index so writeEnsemble can read the matching trace header
			      // slot.
			      this.dictionaryIndices[ii] = di.index;
			      byte[] bb = di.tableName.getBytes();

			      // with debug level 0 the trace layout and the ensemble table are left out
			      if (debugLevel == 0)
			      {
				      layoutSkipped = true;
				      break;
			      }

			      for (nameByteIndex = 0; nameByteIndex < di.tableName.length(); ++nameByteIndex)
			      {
				      buffer[i2 + nameByteIndex] = bb[nameByteIndex];

				      if (debugLevel == 0)
				      {
					      break;
				      }
			      }

			      i2 += 10;
			      bb = di.columnName.getBytes();


			      for (itemByteIndex = 0; itemByteIndex < di.columnName.length(); ++itemByteIndex)
			      {
				      buffer[i2 + itemByteIndex] = bb[itemByteIndex];

				      if (debugLevel == 0)
				      {
					      break;
				      }
			      }

			      this.realtimeMins[ii] = 1.0E20;
			      this.realtimeMaxs[ii] = -1.0E20;
		      }
	      }
	      catch(Exception ex)
	      {
		      throw wrapException(ex);
	      }

	      // The trace layout is computed only when the dictionary loop ran to the end.
	      if(!layoutSkipped)
	      {
		      this.bytesPerTraceDoubleMeta = 20;
		      this.bytesPerTraceInt = 8 * address;
		      this.bytesPerTraceFloat = 2 * this.maxSampleCount;
		      this.bytesPerTraceTotal = this.bytesPerTraceInt + this.bytesPerTraceFloat + this.bytesPerTraceDoubleMeta;
		      // The buffer starts with room for 2000 trace records; writeEnsemble grows it when an
		      // ensemble needs more.
		      this.bufferCapacity = 2000 * this.bytesPerTraceTotal;
		      this.traceBuffer = ByteBuffer.allocate(this.bufferCapacity);
		      this.traceBuffer.order(ByteOrder.nativeOrder());
		      boolean skipTraceHeaders = false;

		      try
		      {
			      // The table is kept only if openEnsemble was called and the dictionary contains
			      // the key entry; otherwise its count is zeroed so writeHeader skips it.
			      if(!this.writeTraceHeaders)
			      {
				      skipTraceHeaders=true;
			      }
			      else if(!this.dictionary.containsEntry(this.ensembleName, this.ensembleKeyItemName))
			      {
				      skipTraceHeaders=true;
			      }

			      if(skipTraceHeaders)
			      {
				      this.writeTraceHeaders=false;
				      this.ensembleHeaderTraceCount=0;
			      }
			      else
			      {
				      this.sizeBytes_header=this.ensembleHeaderTraceCount*20;
				      // Header offset 28 therefore receives the key's position in the dictionary.
				      this.inlineNumber=this.dictionary.getIndexInListArray(this.ensembleName, this.ensembleKeyItemName);
				      this.ensembleHeaderBuffer=ByteBuffer.allocate(this.sizeBytes_header);
				      this.ensembleHeaderBuffer.order(ByteOrder.nativeOrder());
				      this.ensembleHeaderCount=0;

				      for(entryIndex=0; entryIndex < this.ensembleHeaderTraceCount; ++entryIndex)
				      {
					      // Placeholder records hold -9999 for the three ids and 0 for the trace
					      // count and first trace, until writeEnsemble fills them.
					      address=entryIndex*20;
						      this.ensembleHeaderBuffer.putInt(address+0, -9999);
						      this.ensembleHeaderBuffer.putInt(address+4, -9999);
						      this.ensembleHeaderBuffer.putInt(address+8, -9999);
						      this.ensembleHeaderBuffer.putInt(address+12, 0);
						      this.ensembleHeaderBuffer.putInt(address+16, 0);

					      if(debugLevel==0)
					      {
						      break;
					      }
				      }

				      if(debugLevel==0 && this.ensembleHeaderTraceCount<=0)
				      {
					      this.writeTraceHeaders=false;
				      }
			      }
		      }
		      catch(Exception ex)
		      {
			      throw wrapException(ex);
		      }
	      }
      }
      catch(Exception ex)
      {
        throw wrapException(ex);
      }

      // The header, dictionary and optional table are written one after another from offset 0, so
      // trace records appended later start right after them.
      RandomAccessFile raf = new RandomAccessFile(this.fileName, "rw");

      try
      {
        raf.write(this.headerBuf.array(), 0, 300);
        raf.write(this.dictionaryBuf.array(), 0, this.sizeBytes);

        if(this.writeTraceHeaders)
        {
          raf.write(this.ensembleHeaderBuffer.array(), 0, this.sizeBytes_header);
        }
      }
      catch(Exception ex)
      {
        throw wrapException(ex);
      }

      raf.close();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }

  }

	/**
	 * The first call initialises the buffers from this ensemble. A dictionary mismatch throws with
	 * the formats[3] message, which is caught and printed so nothing is appended.
	 */
	public void writeEnsemble(Ensemble ensemble, int inline_id, int xline_id, int offset_m)
  {
		int debugLevel=EnsembleFileWriter.getDebugLevel();

    try
    {
      try
      {
        if(this.dictionary==null)
        {
          this.initBuffers(ensemble);
        }
      }
      catch(Exception ex)
      {
        throw wrapException(ex);
      }

	    try
	    {
		    if(!this.dictionary.compare(ensemble.dictionary()))
		    {
			    throw new Exception(EnsembleFileWriter.formats[3]);
		    }
		    else
		    {
			    int traceCount = ensemble.traceCount();
			    int entryOffset;
			    int sampleByteOffset;

			    // The ensemble record is stored even when the ensemble has no traces. Its last
			    // field is the index of the ensemble's first trace: after 150 earlier traces, an
			    // ensemble of 30 stores (…, 30, 150), and traceCounter ends at 180.
			    if(this.writeTraceHeaders)
			    {
				    entryOffset=20*this.ensembleHeaderCount;
					    this.ensembleHeaderBuffer.putInt(entryOffset + 0, inline_id);
					    this.ensembleHeaderBuffer.putInt(entryOffset + 4, xline_id);
					    this.ensembleHeaderBuffer.putInt(entryOffset + 8, offset_m);
					    this.ensembleHeaderBuffer.putInt(entryOffset + 12, traceCount);
					    this.ensembleHeaderBuffer.putInt(entryOffset + 16, this.traceCounter);
					    ++this.ensembleHeaderCount;
			    }

			    if(traceCount<1)
			    {
				    return;
			    }
			    else
			    {

				    int szTotal_est = traceCount * this.bytesPerTraceTotal;

				    try
				    {

					    // When growing, 300 spare trace records are added, so a 2500-trace
					    // ensemble gets room for 2800.
					    if(szTotal_est>this.bufferCapacity)
					    {
						    this.bufferCapacity =szTotal_est+ 300 * this.bytesPerTraceTotal;
						    this.traceBuffer=ByteBuffer.allocate(this.bufferCapacity);
						    this.traceBuffer.order(ByteOrder.nativeOrder());
					    }
				    }
				    catch(Exception ex)
				    {
					    throw wrapException(ex);
				    }

				    int n;
				    float maxAmplitude;
				    float scale;
				    int address;
				    float sample;
				    int padIndex;

				    for(int ii=0; ii < traceCount; ++ii)
				    {
					    EnsembleTrace trace = ensemble.trace(ii);
					    // Header doubles start after the 20 meta bytes of record ii.
					    int headerAndMetaByteOffset = ii * this.bytesPerTraceTotal + 20;

					    if(debugLevel==0)
					    {
						    return;
					    }

					    for(n=0; n < this.dictionary.size(); ++n)
					    {
						    int headerSlot = this.dictionaryIndices[n];
						    double value = trace.header().getDouble(headerSlot);

						    try
						    {
							    this.traceBuffer.putDouble(headerAndMetaByteOffset + 8 * n, value);
						    }
						    catch(Exception ex)
						    {
							    throw wrapException(ex);
						    }

						    // These are the ranges writeHeader later prints.
						    this.realtimeMins[n] = Math.min(this.realtimeMins[n], value);
						    this.realtimeMaxs[n] = Math.max(this.realtimeMaxs[n], value);

						    if(debugLevel==0)
						    {
							    break;
						    }

						    if(debugLevel!=0)
						    {
							    continue;
						    }
					    }

					    try
					    {
						    if(this.dataFloats.length<trace.data().length())
						    {
							    this.dataFloats=new float[trace.data().length()];
						    }

					    }
					    catch(Exception ex)
					    {
						    throw wrapException(ex);
					    }

					    trace.data().copyToArray(this.dataFloats);
					    // Samples beyond maxSampleCount are dropped; n is the count actually
					    // stored.
					    n = Math.min(trace.data().length(), this.maxSampleCount);
					    sampleByteOffset = headerAndMetaByteOffset + this.dictionary.size() * 8;
					    // The 1e-8 floor keeps the scale finite for an all-zero trace.
					    maxAmplitude = 1.0E-8F;

					    for(address=0; address < n; ++address)
					    {
						    sample =this.dataFloats[address];
						    maxAmplitude = Math.max(maxAmplitude, Math.abs(sample));

						    if(debugLevel==0)
						    {
							    break;
						    }

						    if(debugLevel!=0)
						    {
							    continue;
						    }
					    }

					    // Maps the peak to 32000 so every sample fits a short. For example, a peak
					    // of 0.5 gives a scale of 64000, so -0.25 becomes -16000; the cast
					    // truncates toward zero.
					    scale = 32000.0F / maxAmplitude;

					    for(address=0; address < n; ++address)
					    {
						    sample = this.dataFloats[address] * scale;
						    short shortSample = (short)((int)sample);

						    try
						    {
							    this.traceBuffer.putShort(sampleByteOffset + address * 2, shortSample);
						    }
						    catch(Exception ex)
						    {
							    throw wrapException(ex);
						    }

						    if(debugLevel==0)
						    {
							    break;
						    }

						    if(debugLevel!=0)
						    {
							    continue;
						    }
					    }

					    // Zeros pad the samples up to maxSampleCount so every record keeps the
					    // fixed size.
					    padIndex = n;

							try
							{
						    while(padIndex<this.maxSampleCount)
						    {
							    short v2 = (short)0;

							    try
							    {
								    this.traceBuffer.putShort(sampleByteOffset + padIndex * 2, v2);
							    }
							    catch(Exception ex)
							    {
								    throw wrapException(ex);
							    }

							    ++padIndex;

							    if(debugLevel==0)
							    {
								    break;
							    }

							    if(debugLevel!=0)
							    {
								    continue;
							    }
						    }
					    }
							catch(Exception ex)
							{
								throw wrapException(ex);
							}

					    // The meta block at the record start holds the trace number, the stored
					    // sample count, the first sample coordinate, the sample interval and the
					    // peak, so a reader can rescale each short by peak / 32000.
					    headerAndMetaByteOffset = ii * this.bytesPerTraceTotal;
					    this.traceBuffer.putInt(headerAndMetaByteOffset, this.traceCounter);
					    this.traceBuffer.putInt(headerAndMetaByteOffset + 4, n);
					    this.traceBuffer.putFloat(headerAndMetaByteOffset + 8, trace.data().getFirstSampleCoord_WithShifts());
					    this.traceBuffer.putFloat(headerAndMetaByteOffset + 12, trace.data().getSampleInterval());
					    this.traceBuffer.putFloat(headerAndMetaByteOffset + 16, maxAmplitude);
					    int ib = this.traceCounter + 1;
					    this.traceCounter = ib;

					    if(debugLevel==0)
					    {
						    break;
					    }
				    }

				    RandomAccessFile raf = new RandomAccessFile(this.fileName, "rw");
				    // Appends the whole ensemble at end of file in a single write of szTotal_est
				    // bytes.
				    raf.seek(raf.length());
				    raf.write(this.traceBuffer.array(), 0, szTotal_est);
				    raf.close();
			    }
		    }
	    }
	    catch(Exception ex)
	    {
		    throw wrapException(ex);
	    }
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }

  }

	private static String[] decodeStrings()
  {
    String[] as = new String[4];
    java.util.Arrays.fill(as, "");
    int count = decodeSegments("", 14, 11, as, 0);
    decodeSegments("", 2, 22, as, count);
    return as;
  }

	// Each segment is XOR-masked; the char after a segment holds the length of the next one.
	private static int decodeSegments(String encoded, int firstLength, int key, String[] result, int count)
  {
    int segmentLength = firstLength;
    int start = 0;

    while(encoded.length() > 0)
    {
      char[] ac1 = encoded.substring(start, start + segmentLength).toCharArray();

      for(int l = 0; l < ac1.length; ++l)
      {
        int code;

        switch(l % 7)
        {
          case 0: code = 110; break;
          case 1: code = 30; break;
          case 2: code = 19; break;
          case 3: code = 22; break;
          case 4: code = 66; break;
          case 5: code = 111; break;
          default: code = 120; break;
        }

        ac1[l] = (char)(ac1[l] ^(key ^ code));
      }

      result[count++] = (new String(ac1)).intern();
      start += segmentLength;

      if(start >= encoded.length())
      {
        return count;
      }

      segmentLength = encoded.charAt(start);
      ++start;
    }
    return count;
  }

	public static void setDebugLevel(int debugLevel)
  {
    // Static, so it changes behaviour for every writer instance; it defaults to 26.
    m_debugLevel=debugLevel;
  }

	public static int getDebugLevel()
  {
    return m_debugLevel;
  }

	public static int getStatusCode()
  {
		if(EnsembleFileWriter.getDebugLevel()==0)
		{
			return 71;
		}

    return 0;
  }

	private static Exception wrapException(Exception cause)
  {
    // Returns the cause unchanged, so the rethrow keeps the original exception and stack trace.
    return cause;
  }

  private static int m_debugLevel=26;
  /**
   * Built at class load; entry 0 formats the writeHeader lines and entry 3 is the dictionary
   * mismatch message.
   */
  private static final String[] formats=decodeStrings();
}
