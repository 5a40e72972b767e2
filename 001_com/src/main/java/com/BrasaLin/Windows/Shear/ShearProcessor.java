package com.BrasaLin.Windows.Shear;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Tools.Tools_ByteArray;
import com.BrasaLin.Ensemble.Worker.Geometry.AzimuthOffsetWorker;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplay;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import javax.swing.JProgressBar;

public class ShearProcessor
{
	public class EnsembleGroup
	{
		public Ensemble  rawEnsemble = new  Ensemble();
		public Ensemble	 spareEnsemble = new Ensemble();
		public Ensemble  processedEnsemble = new  Ensemble();
	}
	
	public  Ensemble outputEnsemble           = new Ensemble();
	public  EnsembleGroup primaryGroup        = null;
	public  EnsembleGroup secondaryGroup      = null;
	public  EnsembleGroup tertiaryGroup       = null;
	public  Segy			   primarySegy        = null;
	public  Segy               secondarySegy      = null;
	public  Segy               tertiarySegy       = null;
	public  Segy_Dictionary	   segyDictionary     = null;
	public  EnsembleWorker_Sequence sequenceWorker   = null;
	public  AzimuthOffsetWorker geometryWorker     = null;
	public  boolean			   enabled			  = false;
	public  double			   azimuthAngle       = 1.57;
	public  double			   tiltAngle          = 0.0;
	protected float[]		   primaryValues      = new float[2];
	protected float[]          secondaryValues    = new float[2];
	protected float[]          resultValues       = new float[2];
	public  String             outputPath         = "";
	
	public ShearProcessor()
	{
		int[] sessionState = ShearProcessor.getSessionState();

		primaryGroup        = new EnsembleGroup();
		secondaryGroup      = new EnsembleGroup();
		tertiaryGroup       = new EnsembleGroup();
		primarySegy         = new Segy();
		secondarySegy       = new Segy();
		tertiarySegy        = new Segy();
		segyDictionary      = new Segy_Dictionary();
		geometryWorker      = new AzimuthOffsetWorker();
		
		if (sessionState == null)
		{
			int v_x = (RefractionContext.getCounter() + 1);
			RefractionContext.setCounter(v_x);
		}
	}
	
	public void saveToFile(JProgressBar p_progressBar)
	{
		int[] 		 sessionState = ShearProcessor.getSessionState();
		try 
		{
			secondarySegy.setSegyDictionary(segyDictionary);
			tertiarySegy.setSegyDictionary(segyDictionary);
			p_progressBar.setValue(0);
			int              traceCount       = (int)secondarySegy.traceCount();
			int              chunkSize        = 20000;
			int              traceStart       = 0;
			RandomAccessFile ras              = new RandomAccessFile(outputPath,"rw");

			ras.write(secondarySegy.ebcdicBytes(), 0, 3200);
			ras.write(secondarySegy.headerBytes(), 0, 400);
			ByteBuffer byteBuffer = ByteBuffer.allocate(chunkSize * secondarySegy.bytesPerTrace() + 100000);
			secondarySegy.setBufferForSequentialRead(byteBuffer);
			int numSamplesPerTrace = secondarySegy.samplesPerTrace();
			float[] floatSamples = new float[numSamplesPerTrace];
			byte[] ibmBytes = new byte[numSamplesPerTrace * 4];

			while (traceStart < traceCount)
			{
				int traceEnd = traceStart + chunkSize - 1;
				if (sessionState == null) return;
				if (traceEnd >= traceCount) traceEnd = traceCount - 1;
				int tracesThisPass = traceEnd - traceStart + 1;
				long msec = System.currentTimeMillis();
		
				//
				// Populate the ensembles
				//
				secondaryGroup.processedEnsemble.clearTraces(false);
				secondarySegy.populateEnsemble(secondaryGroup.processedEnsemble, traceStart, tracesThisPass, true, true);
				tertiaryGroup.processedEnsemble.clearTraces(false);
				tertiarySegy.populateEnsemble(tertiaryGroup.processedEnsemble, traceStart, tracesThisPass, true, true);
				Tools_Ensemble.computeAzimuthAndOffset(secondaryGroup.processedEnsemble);
				Tools_Ensemble.computeAzimuthAndOffset(tertiaryGroup.processedEnsemble);
				long loadMsDiff = System.currentTimeMillis() - msec;
				msec = System.currentTimeMillis();
				
				//
				// Process the shear data
				//
				applyRotation(null,0);
				long rotMsDiff = System.currentTimeMillis() - msec;
				msec = System.currentTimeMillis();
				
				//
				// Write the data samples to the output buffer
				//
				for(int tracesThisPassIndex=0;tracesThisPassIndex < tracesThisPass;tracesThisPassIndex++)
				{
					int segyDataIndex = tracesThisPassIndex * secondarySegy.bytesPerTrace() + 240;
					
					//
					// Copy the trace data to floatSamples
					//
				    outputEnsemble.trace(tracesThisPassIndex).data().copyToArray(floatSamples);
		
				    //
				    // Convert to IBM byte array for writing to the file
				    //
				    Tools_ByteArray.convertFloatToIBM(ibmBytes, floatSamples, numSamplesPerTrace);
				    
				    //
				    // Copy IBM samples to data array
				    //
				    byte[] rawArray = byteBuffer.array();
				    if (sessionState != null) for(int floatSamplesIndex=0;floatSamplesIndex < 4 * numSamplesPerTrace;floatSamplesIndex++)
				    {
				    	rawArray[floatSamplesIndex + segyDataIndex] = ibmBytes[floatSamplesIndex];
					}
				}
				
				long assembleMsDiff = System.currentTimeMillis() - msec;

				msec = System.currentTimeMillis();
				ras.write(byteBuffer.array(), 0, tracesThisPass * secondarySegy.bytesPerTrace());
				traceStart = traceStart + chunkSize;
				String message = String.format(lookupStrings[3],traceStart,(int)loadMsDiff,(int)rotMsDiff,(int)assembleMsDiff);
				System.out.println(message);
			}

			ras.close();
			p_progressBar.setValue(0);
		}
	    catch(Exception p_exception)
	    {
	    	p_exception.printStackTrace();
	    }
	}
	
	public void applyRotation(EnsembleDisplay p_display, int p_ensembleDisplayIndex)
	{
		int[] sessionState = ShearProcessor.getSessionState();
		try 
		{
			//
			// Allocate space for the outputEnsemble
			//
			Ensemble primaryEnsemble      = secondaryGroup.processedEnsemble;
			Ensemble secondaryEnsemble    = tertiaryGroup.processedEnsemble;
			outputEnsemble                = primaryEnsemble.clone();
			int      primaryAzimuthEntry  = primaryEnsemble.dictionary().getEntryIndex(lookupStrings[7],lookupStrings[4]);
			int      secondaryAzimuthEntry = secondaryEnsemble.dictionary().getEntryIndex(lookupStrings[6],lookupStrings[1]);
			int      outputAzimuthEntry   = outputEnsemble.dictionary().getEntryIndex(lookupStrings[6],lookupStrings[1]);
			float    primaryCos          = (float)Math.cos(azimuthAngle);
			float    primarySin          = (float)Math.sin(azimuthAngle);
			float    secondaryCos        = (float)Math.cos(tiltAngle);
			float    secondarySin        = (float)Math.sin(tiltAngle);
			
			//
			// Displayed traces
			//
			for(int primaryEnsembleIndex = 0; primaryEnsembleIndex < primaryEnsemble.traceCount(); primaryEnsembleIndex++)
			{
				EnsembleTrace primaryTrace      = primaryEnsemble.trace(primaryEnsembleIndex);
				EnsembleTrace secondaryTrace    = secondaryEnsemble.trace(primaryEnsembleIndex);
				EnsembleTrace outputTrace       = outputEnsemble.trace(primaryEnsembleIndex);
				double primaryAzimuth           = primaryTrace.header().getDouble(primaryAzimuthEntry) + Math.PI;
				double secondaryAzimuth         = secondaryTrace.header().getDouble(secondaryAzimuthEntry);
				double outputAzimuth            = outputTrace.header().getDouble(outputAzimuthEntry);
				float  primaryAzimuthCos       = (float)Math.cos(primaryAzimuth);
				float  primaryAzimuthSin       = (float)Math.sin(primaryAzimuth);
				
				try
				{
					if (sessionState == null) return;

					//
					// Allocate temporary samples arrays 
					//
					if (primaryValues.length != primaryTrace.data().length())
					{
						primaryValues    = new float[primaryTrace.data().length()];
						secondaryValues  = new float[primaryTrace.data().length()];
						resultValues     = new float[primaryTrace.data().length()];
					}
				}
				catch (Exception x)
				{
					throw x;
				}

				//
				// Copy the trace data to the arrays
				//
				primaryTrace.data().copyToArray(primaryValues);
				secondaryTrace.data().copyToArray(secondaryValues);
				
				//
				// Apply the rotation amount
				//
				for(int sampleIndex = 0; sampleIndex < primaryValues.length; sampleIndex++)
				{
					if (sessionState != null)
					{
						float convertedPrimary    = primaryValues[sampleIndex] * 1000.0f;
						float convertedSecondary  = secondaryValues[sampleIndex] * 1000.0f;
						float rotatedX            = convertedPrimary * primaryCos + convertedSecondary * secondaryCos;
						float rotatedY            = convertedPrimary * primarySin + convertedSecondary * secondarySin;
						
						if (sessionState == null) break;
				
						resultValues[sampleIndex] = rotatedX * primaryAzimuthCos + rotatedY * primaryAzimuthSin;
					}
				}
				
				//
				// Copy the samples to the output trace
				//
				outputTrace.data().insertArray(resultValues, resultValues.length);
			}
			
			//
			// Show the rotated ensemble
			//
			if (p_display != null) p_display.setEnsemble(p_ensembleDisplayIndex, outputEnsemble);
		}
		catch (Exception p_exception)
		{
			p_exception.printStackTrace();
		}
	}
	
	public void processRange(EnsembleDisplay p_display, int p_traceStart, int p_tracesPerTile)
	{
		try 
		{
			processGroup(p_display, p_traceStart, p_tracesPerTile, 0, primaryGroup, primarySegy);
			processGroup(p_display, p_traceStart, p_tracesPerTile, 1, secondaryGroup, secondarySegy);			
			processGroup(p_display, p_traceStart, p_tracesPerTile, 2, tertiaryGroup, tertiarySegy);
			applyRotation(p_display, 3);
		}
		catch (Exception p_exception)
		{
			p_exception.printStackTrace();
		}
	}
	
	public void processGroup(EnsembleDisplay p_display, int p_traceStart, int p_tracesPerTile, int p_ensembleDisplayIndex, EnsembleGroup p_ensembleGroup, Segy p_filterSegy)
	{
		try 
		{
			p_filterSegy.setSegyDictionary(segyDictionary);
			
			//
			// Populate the source ensemble
			//
			p_ensembleGroup.rawEnsemble.clearTraces(false);
			p_filterSegy.populateEnsemble(p_ensembleGroup.rawEnsemble, p_traceStart, p_tracesPerTile, true, true);
			
			//
			// Populate the processed ensemble
			//
			p_ensembleGroup.processedEnsemble.clearTraces(true);
			Tools_Ensemble.computeAverageAmplitude(p_ensembleGroup.rawEnsemble , lookupStrings[2]);
			Tools_Ensemble.computeMaximumAmplitude(p_ensembleGroup.rawEnsemble , lookupStrings[0]);
			p_ensembleGroup.rawEnsemble.copyToOtherEnsemble(p_ensembleGroup.processedEnsemble);
			
			geometryWorker.performWork(p_ensembleGroup.processedEnsemble);
			p_ensembleGroup.processedEnsemble = sequenceWorker.work(p_ensembleGroup.processedEnsemble);
			
			//
			// Set the ensembles for display
			//
			p_display.setEnsemble(p_ensembleDisplayIndex,p_ensembleGroup.processedEnsemble);
		}
		catch (Exception p_exception)
		{
			p_exception.printStackTrace();
		}
	}
	public static void setSessionState(int[] p_sessionState)
	{
		sessionState = p_sessionState;
	}
	
	public static int[] getSessionState()
	{
		return  sessionState;
	}
	
	private final static String[] lookupStrings;
	private static int[] sessionState;

	//
	// String constant initializer: decodes the string pools into lookupStrings
	//
	static
	{
		String[] strings = new String[8];
		java.util.Arrays.fill(strings, "");
		int[] initialState = new int[4];
		int ndx = 0;
		String poolString = "";
		int poolLength = "".length();
		char setLength = '\u0006';
		int cycle = -1;

		setSessionState(initialState);

		decode:
		while (poolLength > 0)
		{
			int mode = 53;
			cycle++;
			String subString = poolString.substring(cycle, cycle + setLength);
			int pass = -1;
	
			while (true)
			{
				char ascii[] = subString.toCharArray();

				for (int charIndex = 0; charIndex < ascii.length; charIndex++)
				{
					int decoded;

					switch(charIndex % 7)
					{
					    case 0: decoded = 77; break;
					    case 1: decoded = 22; break;
					    case 2: decoded = 86; break;
					    case 3: decoded = 30; break;
					    case 4: decoded = 59; break;
					    case 5: decoded = 107; break;
					    default:decoded = 57; break;
					}
					
					ascii[charIndex] = (char)(ascii[charIndex] ^ (mode ^ decoded));
				}
	
				String hashString = new String(ascii).intern();

				if (pass == 0)
				{
					strings[ndx++] = hashString;
					cycle += setLength;

					if (cycle >= poolLength)
					{
						break decode;
					}

					setLength = poolString.charAt(cycle);
				}
				else
				{
					strings[ndx++] = hashString;
					cycle += setLength;

					if (cycle < poolLength)
					{
						setLength = poolString.charAt(cycle);
						continue decode;
					}

					//
					// Switch to the second string pool
					//
					poolString = "";
					poolLength = "".length();
					setLength = '\u0005';
					cycle = -1;
				}

				mode = 35;
				cycle++;
				subString = poolString.substring(cycle, cycle + setLength);
				pass = 0;
			}
		}
		lookupStrings = strings;
	}
	
}
