/*
 * Reads and rewrites per-inline binary horizon files for a survey whose folder is given to load,
 * which must run first. load builds the survey and geometry grids, reads the sizes, and sets the
 * loaded flag that every file method checks. Each file holds one fixed-size float record per
 * trace, and trace i stands for crossline i plus the geometry's minimum crossline. collectSamples
 * and buildGrid turn one attribute column into an interpolated map grid. loadEnsemble turns one
 * inline into an Ensemble of trace data with header columns, and saveEnsemble and fillNoValue
 * write values back into the same record layout.
 */
package com.BrasaLin.Stack;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Math.Grid;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.Color;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

// ***************************************************
// HorizonAttributeStore
// ***************************************************
public class HorizonAttributeStore
{
	/**
	 * Set true only at the end of a successful load; the file methods return early or return empty
	 * results while it is false.
	 */
	protected boolean loaded;
	protected String basePath; 
	protected Grid surveyGrid; 
	protected Grid geometry; 
	/**
	 * Each per-inline file name is this prefix, then the inline number, then a suffix taken from
	 * the string table.
	 */
	protected String filePrefix; 
	protected ParameterTree parameters;
	
    /**
     * These sizes come from the parameter file and fix every buffer size and byte offset: a record
     * file holds traceCount records of attributeCount 4-byte floats, and a trace-data file holds
     * traceCount blocks of sampleCount floats.
     */
    protected int traceCount; 
    protected int sampleCount; 
    protected int attributeCount;
    /**
     * Copied into every trace that loadEnsemble builds, so that all traces share the same sample
     * timing.
     */
    protected float sampleInterval;
    protected float firstSampleCoord;
    
	// ***************************************************
	// HorizonAttributeStore
	// ***************************************************
	public HorizonAttributeStore()
	{
		loaded = false;
		// The tree is created once here and refilled by each load call.
		parameters = new ParameterTree();
	}
	
	// ***************************************************
	// isLoaded
	// ***************************************************
	public boolean isLoaded()
	{
		return loaded;
	}
	
	// ***************************************************
	// load
	// ***************************************************
	public void load(String basePath)
	{
		try
		{
			// Cleared before any step can throw, so a failed reload leaves the store marked
			// unloaded even though some fields may already hold new values.
			loaded = false;
			this.basePath = basePath;
			filePrefix = basePath + "" + stringTable[4];
			
			// ---------------------------
			// First setup grid
			// ---------------------------
			String gridFilepath = basePath + "" + stringTable[21];
			surveyGrid = new Grid(gridFilepath);
			
			// ---------------------------
			// Set up geometry
			// ---------------------------
			String geometryFilepath = basePath + "" + stringTable[11];
			geometry = new Grid(geometryFilepath);
			
			// ---------------------------
			// Read parameters
			// ---------------------------
			String parameterFilepath = basePath + "" + stringTable[0];
			parameters.read(parameterFilepath);
			
			firstSampleCoord = (float)parameters.double_get(stringTable[13]);
			sampleInterval = (float)parameters.double_get(stringTable[14]);
			traceCount = parameters.int_get(stringTable[18]);
			sampleCount = parameters.int_get(stringTable[17]);
			attributeCount = parameters.int_get(stringTable[22]);
			// Reached only if both grids and all five parameters were read without an exception.
			loaded = true;
		}
		catch(Exception e)
		{
			// Failures are only recorded; callers find out through isLoaded.
			ExceptionMonitor.add(e);
		}
	}
	
	// ***************************************************
	// collectSamples
	// ***************************************************
	public int collectSamples(int attributeIndex, final Grid widgetGrid, int inlineNumber)
	{
		try
		{
			if(loaded == false)
				return 0;
			
			// Returns 0 when the store is not loaded or this inline has no file, so buildGrid can
			// pass over gaps in the inline range.
			String fileName = filePrefix + "" + Integer.toString(inlineNumber) + stringTable[8];
			if(Tools_FileSystem.exists_file(fileName) == false)
				return 0;
			
			// The whole file is read in a single call; for example, 200 traces with 6 attributes
			// give 200*4*6 = 4800 bytes.
			int byteCount = traceCount * 4 * attributeCount;
			ByteBuffer byteBuffer = ByteBuffer_Shared.buffer(1, byteCount);
			
			RandomAccessFile fileByteStream = new RandomAccessFile(fileName, "r");
			fileByteStream.read(byteBuffer.array(), 0, byteCount);
			fileByteStream.close();
			
			// All data has been read...now back out values needed
			int count = 0;
			for(int i = 0; i < traceCount; i++)
			{
				// Each record begins with two floats that are not attributes, so attribute k sits
				// at float 2+k; for example, trace 3, attributeCount 6 and attributeIndex 1 give
				// 3*24 + 4*3 = 84.
				int pos = i*4*attributeCount;
				pos += 4*(2 + attributeIndex);
				
				double worldX = geometry.getWorldX(inlineNumber, i + getCrosslineMin());
				double worldY = geometry.getWorldY(inlineNumber, i + getCrosslineMin());
				float value = byteBuffer.getFloat(pos);
				// Only values above 1 become grid points, so the -9999 written by fillNoValue and
				// any value of 1 or below are left out of the map.
				if(value > 1)
				{
					widgetGrid.addPoint(worldX, worldY, value, 1);
					count++;
				}
			}
			
			// Returns the number of points added, which buildGrid adds up to decide whether to
			// interpolate.
			return count;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		
		return 0;
	}
	
	// ***************************************************
	// buildGrid
	// ***************************************************
	public Grid buildGrid(int attributeIndex)
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			Grid widgetGrid = context.getGrid();
			// The grid comes from the RefractionContext singleton and is cleared so that points
			// from an earlier build are not mixed in.
			widgetGrid.clear();
			
			int count = 0;
			// The inline range is inclusive at both ends and comes from geometry; if load has not
			// set geometry, the exception is caught below and null is returned.
			for(int i = getInlineMin(); i <= getInlineMax(); i++)
			{
				count += collectSamples(attributeIndex, widgetGrid, i);
			}
			
			// With no points there is nothing to interpolate, so null is returned, the same value
			// as on an exception.
			if(count < 1)
				return null;
			
			// The fill distance of 4 is set before interpolate runs.
			widgetGrid.setFillDistance(4);
			widgetGrid.interpolate();
			return widgetGrid;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		
		return null;
	}
	
	// ***************************************************
	// saveEnsemble
	// ***************************************************
	public void saveEnsemble(Ensemble ensemble, int lineNumber)
	{
		try
		{
			if(loaded == false)
				return;
		
			// This file name uses a different suffix entry from the record file used by
			// collectSamples and fillNoValue, and the method does nothing if that file is absent.
			String hrzFileName = filePrefix + "" + Integer.toString(lineNumber) + stringTable[1];
			if(Tools_FileSystem.exists_file(hrzFileName) == false)
				return;
			
			int byteCount = traceCount * 4 * attributeCount;
			ByteBuffer byteBuffer = ByteBuffer_Shared.buffer(0, byteCount);
			
			RandomAccessFile fileByteStream = new RandomAccessFile(hrzFileName, "r");
			fileByteStream.read(byteBuffer.array(), 0, byteCount);
			fileByteStream.close();
			
			int lastHeaderAttribute = 4;
			
			// Six dictionary entries are added so that the slots line up with the first six floats
			// of a record, but only slots 2 to 5 are written back below.
			int[] colIndex = new int[2 + lastHeaderAttribute];
			colIndex[0] = ensemble.dictionary().addEntry(stringTable[19], stringTable[15], DataType.Double);
			colIndex[1] = ensemble.dictionary().addEntry(stringTable[2], stringTable[10], DataType.Double);
			
			for(int i = 0; i < lastHeaderAttribute; i++)
			{
				String colName = Pecos.getColNameHorizon(i + 1);
				colIndex[i + 2] = ensemble.dictionary().addEntry(stringTable[2], colName, DataType.Double);
			}
			
			for(int i = 0; i < traceCount; i++)
			{
				EnsembleTrace trace = ensemble.trace(i);
				Column_Abstract column = trace.header();
				int offset = i*4*attributeCount;
				
				// Slot j goes to byte j*4 of the trace's record, so the four horizon columns
				// replace floats 2 to 5 and all other floats keep what was read from the file;
				// ensemble trace i must match record i.
				for(int j = 2; j < colIndex.length; j++)
				{
					float value = column.getFloat(colIndex[j]);
					byteBuffer.putFloat(offset + j*4, value);			
				}
			}
			
			// The full buffer is written back from the start of the file, so the file must hold at
			// least byteCount bytes for the read above to give a complete copy.
			fileByteStream = new RandomAccessFile(hrzFileName, "rw");
			fileByteStream.write(byteBuffer.array(), 0, byteCount);
			fileByteStream.close();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	// ***************************************************
	// meanAbsolute
	// ***************************************************
	public float meanAbsolute(float[] values)
	{
		try
		{
			float sum = 0f;
			for(int i = 0; i < values.length; i++)
			{
				sum += Math.abs(values[i]);
			}
			
			// An empty array gives 0f/0, which is NaN in float arithmetic rather than an
			// exception.
			float result = sum / values.length;
			return result;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		
		return 0f;
	}
	
	// ***************************************************
	// fillNoValueAll
	// ***************************************************
	public void fillNoValueAll(int attributeIndex)
	{
		try
		{
			// Goes over every inline from geometry's minimum to its maximum; fillNoValue passes
			// over inlines whose file is missing.
			for(int i = getInlineMin(); i <= getInlineMax(); i++)
			{
				fillNoValue(attributeIndex, i);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	// ***************************************************
	// fillNoValue
	// ***************************************************
	public void fillNoValue(int attributeIndex, int inlineNumber)
	{
		try
		{
			if(loaded == false)
				return;
			
			String fileName = filePrefix + "" + Integer.toString(inlineNumber) + stringTable[8];
			if(Tools_FileSystem.exists_file(fileName) == false)
				return;
			
			int byteCount = traceCount * 4 * attributeCount;
			ByteBuffer byteBuffer = ByteBuffer_Shared.buffer(1, byteCount);
			
			RandomAccessFile fileByteStream = new RandomAccessFile(fileName, "r");
			fileByteStream.read(byteBuffer.array(), 0, byteCount);
			fileByteStream.close();
			
			for(int i = 0; i < traceCount; i++)
			{
				int pos = i*4*attributeCount;
				pos += 4*(2 + attributeIndex);
				// Only the chosen attribute's slot in each record is overwritten; the other floats
				// of the record are written back as they were read.
				byteBuffer.putFloat(pos, -9999f);
			}
			
			fileByteStream = new RandomAccessFile(fileName, "rw");
			fileByteStream.write(byteBuffer.array(), 0, byteCount);
			fileByteStream.close();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	// ***************************************************
	// loadEnsemble
	// ***************************************************
	public Ensemble loadEnsemble(int inlineNumber)
	{
		try
		{
			// Missing files or an unloaded store give an empty Ensemble, while an exception gives
			// null, so callers must handle both.
			Ensemble ensemble = new Ensemble();
			
			if(loaded == false)
				return ensemble;
			
			String hrzFileName = filePrefix + "" + Integer.toString(inlineNumber) + stringTable[23];
			String mapFileName = filePrefix + "" + Integer.toString(inlineNumber) + stringTable[8];
			
			if(Tools_FileSystem.exists_file(hrzFileName) == false)
				return ensemble;
			
			if(Tools_FileSystem.exists_file(mapFileName) == false)
				return ensemble;
			
			// The trace-data file holds sampleCount floats per trace, while the record file holds
			// attributeCount floats per trace; for example, 200 traces with 500 samples need
			// 400000 bytes.
			int hrzByteCount = traceCount * 4 * sampleCount;
			int mapByteCount = traceCount * 4 * attributeCount;
		
			// The two buffers are requested with different first arguments, 0 and 1, because both
			// are in use at the same time.
			ByteBuffer hrzBuffer = ByteBuffer_Shared.buffer(0, hrzByteCount);
			ByteBuffer mapBuffer = ByteBuffer_Shared.buffer(1, mapByteCount);
			
			// ----------------------------
			// read hrz file
			// ----------------------------
			RandomAccessFile fileByteStream = new RandomAccessFile(hrzFileName, "r");
			fileByteStream.read(hrzBuffer.array(), 0, hrzByteCount);
			fileByteStream.close();
			
			// ----------------------------
			// read map file
			// ----------------------------
			fileByteStream = new RandomAccessFile(mapFileName, "r");
			fileByteStream.read(mapBuffer.array(), 0, mapByteCount);
			fileByteStream.close();
			
			// ------------------------------------------------------
			// Collect and store the data trace by trace into ensemble
			// ------------------------------------------------------
			float[] traceData = new float[sampleCount];
			
			// ------------------------------------------------------
			// Add header columns and trace paramaters
			// ------------------------------------------------------
			int inlineColIndex = ensemble.dictionary().addEntry(stringTable[2], stringTable[9], DataType.Int);
			// Dictionary indices are taken once here and reused for every trace header below.
			int crosslineColIndex = ensemble.dictionary().addEntry(stringTable[2], stringTable[16], DataType.Int);
			int worldxColIndex = ensemble.dictionary().addEntry(stringTable[2], stringTable[12], DataType.Double);
			int worldyColIndex = ensemble.dictionary().addEntry(stringTable[2], stringTable[6], DataType.Double);
			
			int lastHeaderAttribute = 4;
			
			// The six slots match the first six floats of each record: two leading values and then
			// the four horizon columns.
			int[] colIndex = new int[2 + lastHeaderAttribute];
			colIndex[0] = ensemble.dictionary().addEntry(stringTable[2], stringTable[5], DataType.Double);
			colIndex[1] = ensemble.dictionary().addEntry(stringTable[2], stringTable[20], DataType.Double);
			
			for(int i = 0; i < lastHeaderAttribute; i++)
			{
				String colName = Pecos.getColNameHorizon(i + 1);
				colIndex[i + 2] = ensemble.dictionary().addEntry(stringTable[2], colName, DataType.Double);
			}
		
			float dataMin = Float.MAX_VALUE;
			float dataMax = Float.MIN_VALUE;
			
			for(int ci = 0; ci < traceCount; ci++)
			{
				EnsembleTrace trace = ensemble.addTrace();	
				Column_Abstract header = trace.header();
				
				header.putInt(inlineColIndex, inlineNumber);
				// The crossline follows from the trace's position in the file, counted from
				// geometry's minimum crossline.
				header.putInt(crosslineColIndex, ci + getCrosslineMin());
				
				double worldX = geometry.getWorldX(inlineNumber, ci + getCrosslineMin());
				double worldY = geometry.getWorldY(inlineNumber, ci + getCrosslineMin());
				header.putDouble(worldxColIndex, worldX);
				header.putDouble(worldyColIndex, worldY);
				
				// Sample si of trace ci is read from byte ci*4*sampleCount + si*4 of the
				// trace-data file.
				int hrzOffset = ci*4*sampleCount;
				for(int si = 0; si < sampleCount; si++)
				{
					float value = hrzBuffer.getFloat(hrzOffset + si*4);
					traceData[si] = value;
				}
				
				int mapOffset = ci*4*attributeCount;			
				// Reads the first six floats of each record, so attributeCount should be at least
				// 6 for the values to stay inside this trace's record.
				for(int ai = 0; ai < colIndex.length; ai++)
				{
					float value = mapBuffer.getFloat(mapOffset + ai * 4);
					header.putDouble(colIndex[ai], value);
				}
				
				// Tracks the range of each trace's mean absolute amplitude across the inline.
				float meanValue = meanAbsolute(traceData);
				dataMin = Math.min(dataMin, meanValue);
				dataMax = Math.max(dataMax, meanValue);
				
				// The same traceData array is refilled for every trace before it is inserted.
				trace.data().insertArray(traceData, sampleCount);
				
				// -------------------------------------------------------------
				// Set timing for trace.
				// -------------------------------------------------------------
				trace.data().setFirstSampleCoord(firstSampleCoord);
				trace.data().setSampleInterval(sampleInterval);
			}
			
			// ---------------------------
			// Add associated pick plots
			// ---------------------------
			ensemble.pickPlotData().add(Pecos.getColNameHorizon(1), Color.black, 5, Java2D_PointSymbol.FilledSquare);
			// Adds one pick plot for each of the four horizon header columns, each drawn as a
			// filled square of size 5.
			ensemble.pickPlotData().add(Pecos.getColNameHorizon(2), Color.magenta, 5, Java2D_PointSymbol.FilledSquare);
			ensemble.pickPlotData().add(Pecos.getColNameHorizon(3), Color.cyan, 5, Java2D_PointSymbol.FilledSquare);
			ensemble.pickPlotData().add(Pecos.getColNameHorizon(4), Color.black, 5, Java2D_PointSymbol.FilledSquare);
			
			return ensemble;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		
		return null;
	}

	// ***************************************************
	// getCrosslineMin
	// ***************************************************
	public int getCrosslineMin()
	{
		// Each getter reads from the geometry grid set by load, so calling one before load throws
		// a NullPointerException.
		return geometry.crosslineMin();
	}
	
	// ***************************************************
	// getInlineMin
	// ***************************************************
	public int getInlineMin()
	{
		return geometry.inlineMin();
	}
	
	// ***************************************************
	// getInlineMax
	// ***************************************************
	public int getInlineMax()
	{
		return geometry.inlineMax();
	}
	
	// ***************************************************
	// getGeometry
	// ***************************************************
	public Grid getGeometry()
	{
		return geometry;
	}

    // ***************************************************
    // String table, decoded once when the class loads
    // ***************************************************
    private static final String[] stringTable;
    static
    {
        // The table is pre-filled with empty strings so that every index the class reads holds a
        // non-null value even if fewer entries are decoded.
        String[] table = new String[24];
        java.util.Arrays.fill(table, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 10;
        int pos = -1;
        // Entries are stored as length-prefixed chunks: the first chunk's length is fixed, and
        // each later length is the char right after the previous chunk.
        int key = 53;
        boolean secondPart = false;
        while (packedLength > 0)
        {
            pos++;
            String chunk = packed.substring(pos, pos + chunkLength);
            char[] chars = chunk.toCharArray();
            for (int j = 0; j < chars.length; j++)
            {
                int mask;
                // Each char is XORed with the key combined with one of seven masks, chosen by the
                // char's position in the chunk modulo 7.
                switch (j % 7)
                {
                    case 0:
                        mask = 31;
                        break;
                    case 1:
                        mask = 85;
                        break;
                    case 2:
                        mask = 48;
                        break;
                    case 3:
                        mask = 12;
                        break;
                    case 4:
                        mask = 125;
                        break;
                    case 5:
                        mask = 22;
                        break;
                    default:
                        mask = 104;
                        break;
                }
                chars[j] = (char)(chars[j] ^ (key ^ mask));
            }
            table[count++] = new String(chars).intern();
            pos += chunkLength;
            // If more packed text follows, the next char gives the next chunk's length and
            // decoding continues from there.
            if (pos < packedLength)
            {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (secondPart)
                break;
            // After the first packed string is used up, a second one is decoded with a fixed first
            // length of 11 and key 83, and the loop ends when that one is used up too.
            packed = "";
            packedLength = packed.length();
            chunkLength = 11;
            pos = -1;
            key = 83;
            secondPart = true;
        }
        stringTable = table;
    }
}
