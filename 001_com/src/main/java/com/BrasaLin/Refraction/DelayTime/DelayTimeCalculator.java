/*
 * Estimates a corrected source or receiver position for one seismic ensemble from refraction
 * delay-time misfits, and records how far and in which direction that position moved.
 * analyzeEnsemble is the entry point and must run first: it loads header column indexes into the
 * shared headerKeys and fills each trace's geometry record from its header. It then calls
 * analyzeShotEnsemble, analyzeReceiverEnsemble, or both. Each of those runs up to six passes of
 * computeWeightedAverages (layer delay averages) followed by computeOffsetErrors (per-trace
 * position errors), and shifts every trace by the mean error. The per-layer sums in the two arrays
 * are scratch state shared between calls, so concurrent use of the one instance would mix results.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Ensemble.EnsembleIndexes;
import com.BrasaLin.Refraction.RefractionContext;

public class DelayTimeCalculator
{
	/**
	 * Lazily created by getInstance and reused for every later call.
	 */
	protected static DelayTimeCalculator instance = null;
	/**
	 * Scratch accumulators indexed by layer (0 to 9): the sum of weighted delay estimates, reset
	 * at the start of each computeWeightedAverages call.
	 */
	protected double[] weightedSums = new double[10];
	/**
	 * Matching sum of weights, seeded with 1.0e-40 so a layer with no qualifying trace divides to
	 * 0 instead of NaN.
	 */
	protected double[] weightSums = new double[10];
	/**
	 * Misfit at which a trace's weight falls to one half in computeWeightedAverages.
	 */
	protected float falloffScale = 50.0f;
	/**
	 * Header column indexes loaded by analyzeEnsemble; every other method reads its indexes from
	 * here, so they depend on that call having run for the same ensemble.
	 */
	protected EnsembleIndexes headerKeys = new EnsembleIndexes();
	/**
	 * Filled once by the static block; callers pick entries by fixed position as dictionary, model
	 * and column names.
	 */
	private static final String[] STRINGS;
	
	static
	{
		// The string table is stored in two packed parts, each entry prefixed by its length.
		String[] decoded = new String[14];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int key = 123;
		int segmentLength = 8;
		int position = -1;
		boolean secondPart = false;
		// Each step decodes segmentLength characters after position with the current key, then
		// reads the next character as the following segment's length. When the first part runs
		// out, it switches to the second part with a different key and length, and stops after
		// that part is exhausted.
		while(packedLength > 0)
		{
			++position;
			decoded[count++] = decode( packed.substring( position, position + segmentLength ), key );
			position += segmentLength;
			if(position < packedLength)
			{
				segmentLength = packed.charAt( position );
				continue;
			}
			if(secondPart)
			{
				break;
			}
			packed = "";
			packedLength = packed.length();
			key = 2;
			segmentLength = 4;
			position = -1;
			secondPart = true;
		}
		STRINGS = decoded;
	}
	
	/**
	 * XORs each character with the key combined with a mask that cycles every 7 positions; the
	 * result is interned so equal names share one instance.
	 */
	private static String decode( String text, int key )
	{
		char[] chars = text.toCharArray();
		for(int index = 0; index < chars.length; ++index)
		{
			int mask;
			switch(index % 7)
			{
				case 0:
					mask = 57;
					break;
				case 1:
					mask = 7;
					break;
				case 2:
					mask = 74;
					break;
				case 3:
					mask = 46;
					break;
				case 4:
					mask = 54;
					break;
				case 5:
					mask = 12;
					break;
				default:
					mask = 16;
					break;
			}
			chars[index] = (char)(chars[index] ^ (key ^ mask));
		}
		return new String( chars ).intern();
	}
	
	protected DelayTimeCalculator()
	{
	}
	
	/**
	 * Returns null only if construction throws, after reporting the exception to ExceptionMonitor.
	 */
	public static DelayTimeCalculator getInstance()
	{
		try
		{
			if(instance == null)
			{
				instance = new DelayTimeCalculator();
			}
			return instance;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add( e );
		}
		return null;
	}
	
	/**
	 * Moves the receiver position of a receiver ensemble by the mean receiver error of usable
	 * traces, repeating until the step is 0.5 or less or six passes are done. It optionally writes
	 * the net shift to the delay-time model and the receiver table. Whenever the abort flags
	 * fetched at entry are non-null, it returns early without writing results.
	 */
	protected void analyzeReceiverEnsemble( boolean writeToTable, Ensemble ens )
	{
		RefractionContext[] contexts = DataSources.getNullAbortFlags();
		try
		{
			double avgX,avgY;
			double weightSum;
			double distance;
			double heading;
			int isRec;
			boolean done;
			RefractionContext context = RefractionContext.getInstance();
			DataSources dts = context.getDataSources();
			int passCount = 6;
			done = true;
			EnsembleTrace trace;
			EnsembleTrace.GeometryError geom;
			Ensemble.PredictedCoordinates pred = ens.predictedCoordinates();
			pred.valid = false;
			pred.ensembleNumber = Tools_Ensemble.isReceiverEnsemble( ens );
			Table_Abstract table;
			int distanceColIndex;
			int headingColIndex;
			int rowIndex;
			// done starts true so the first pass always runs; later passes run only while the
			// previous pass moved the position by more than 0.5.
			for(int pass = 0; done && pass < passCount; ++pass)
			{
				// Delay-time sources are prepared on the first pass, and on later passes only when
				// the context forces recomputation.
				if(pass == 0 || context.forceRecompute)
				{
					dts.getDelayTimeSources().prepare( ens );
				}
				// With isReceivers false, this refreshes every trace's receiverDelays from the
				// weighted layer averages before the errors are computed.
				computeWeightedAverages( ens,false,true );
				// True only on pass 0, so the initial error fields keep the errors measured before
				// any shift.
				done = (pass==0);
				computeOffsetErrors( ens, done );
				avgX = avgY = 0.0;
				// The tiny seed keeps the division finite: with no usable trace the averages
				// become 0 and valid stays false.
				weightSum = 1.0e-20;
				for(int traceIndex = 0; traceIndex < ens.traceCount(); ++traceIndex)
				{
					trace = ens.trace(traceIndex);
					geom = trace.geometryErrorData();
					isRec = ( trace.traceOkay() ) ? 1:0;
					if(contexts != null)
					{
						return;
					}
					// Traces that are not okay, or that have no refracting layer (layer 0), do not
					// contribute to the mean.
					if(isRec<1 || geom.layer < 1)
					{
						continue;
					}
					weightSum += 1.0;
					avgX += geom.receiverErrorX;
					avgY += geom.receiverErrorY;
				}
				// At least one contributing trace adds 1.0, so the tiny seed alone never makes the
				// result valid.
				pred.valid = (weightSum > 0.5) ? true:false;
				avgX /= weightSum;
				avgY /= weightSum;
				distance = Math.sqrt(avgX * avgX + avgY * avgY);
				// Example: a mean error of (0.3, 0.4) gives a step of 0.5, which is not above 0.5,
				// so iteration stops after this pass.
				done = (distance > 0.5) ? true:false;
				// The shift is applied to every trace, including skipped ones, so the whole
				// ensemble keeps one common receiver position.
				for(int traceIndex = 0; traceIndex < ens.traceCount(); ++traceIndex)
				{
					geom = ens.trace( traceIndex ).geometryErrorData();
					geom.receiverX = geom.receiverX + avgX;
					geom.receiverY = geom.receiverY + avgY;
					if(contexts != null)
					{
						return;
					}
				}
				if(contexts != null)
				{
					return;
				}
			}
			// The net shift is the adjusted position of trace 0 minus the original coordinates
			// still held in its header.
			geom = ens.trace( 0 ).geometryErrorData();
			pred.originX = ens.trace(0).header().getDouble( this.headerKeys.sourceYIndex );
			pred.originY = ens.trace(0).header().getDouble( this.headerKeys.receiverIndex );
			pred.shiftX = geom.receiverX - pred.originX;
			pred.shiftY = geom.receiverY - pred.originY;
			if(writeToTable && pred.valid)
			{
				table = context.receiverTable();
				// The 1.0e-2 term keeps the distance above zero; a shift of (3, 4) gives
				// sqrt(25.01), about 5.001.
				distance = Math.sqrt( pred.shiftX * pred.shiftX + pred.shiftY * pred.shiftY + 1.0e-2 );
				// The heading is in radians, measured from the x axis, in the range -pi to pi.
				heading = Math.atan2( pred.shiftY,pred.shiftX );
				// The model entries are first set to 0, then given this ensemble's distance and
				// heading, keyed by the ensemble number.
				context.getDelayTimeModel().set( STRINGS[0], STRINGS[3], 0.0 );
				context.getDelayTimeModel().set( STRINGS[7], STRINGS[6], 0.0 );
				context.getDelayTimeModel().set( STRINGS[7], STRINGS[3], pred.ensembleNumber, distance );
				context.getDelayTimeModel().set( STRINGS[7], STRINGS[6], pred.ensembleNumber, heading );
				// The columns are created on first use, so later ensembles find and reuse them.
				if(!table.column_exists( STRINGS[3] ))
				{
					table.column_append( STRINGS[3],DataType.Double );
				}
				if(!table.column_exists( STRINGS[6] ))
				{
					table.column_append( STRINGS[6],DataType.Double );
				}
				distanceColIndex = table.column_indexOfColumn( STRINGS[3] );
				headingColIndex = table.column_indexOfColumn( STRINGS[6] );
				// The receiver row index maps the ensemble number to the table row that receives
				// heading and distance.
				rowIndex = context.getReceiverRowIndex().get( pred.ensembleNumber );
				table.putDouble( rowIndex,headingColIndex,heading );
				table.putDouble( rowIndex,distanceColIndex,distance );
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add( e );
		}
	}
	
	/**
	 * Mirrors analyzeReceiverEnsemble for shot ensembles. It refreshes shotDelays, averages the
	 * shot errors, and moves the source coordinates, writing results to the shot table and the
	 * shot-side model entries.
	 */
	protected void analyzeShotEnsemble( boolean writeToTable, Ensemble ens )
	{
		RefractionContext[] contexts = DataSources.getNullAbortFlags();
		try
		{
			double avgX, avgY;
			double weightSum;
			double distance;
			double heading;
			int isShot;
			boolean done;
			RefractionContext context = RefractionContext.getInstance();
			DataSources dts = context.getDataSources();
			int passCount = 6;
			done = true;
			EnsembleTrace trace;
			EnsembleTrace.GeometryError geom;
			Ensemble.PredictedCoordinates pred = ens.predictedCoordinates();
			pred.valid = false;
			pred.ensembleNumber = Tools_Ensemble.isShotEnsemble( ens );
			Table_Abstract table;
			int distanceColIndex;
			int headingColIndex;
			int rowIndex;
			for(int pass = 0; done && pass < passCount; ++pass)
			{
				if(pass == 0 || context.forceRecompute)
				{
					dts.getDelayTimeSources().prepare( ens );
				}
				computeWeightedAverages( ens,true,false );
				done = (pass==0);
				computeOffsetErrors( ens, done );
				avgX = avgY = 0.0;
				weightSum = 1.0e-20;
				for(int traceIndex = 0; traceIndex < ens.traceCount(); ++traceIndex)
				{
					trace = ens.trace(traceIndex);
					geom = trace.geometryErrorData();
					isShot = ( trace.traceOkay() ) ? 1:0;
					if(contexts != null)
					{
						return;
					}
					if(isShot<1 || geom.layer < 1)
					{
						continue;
					}
					weightSum += 1.0;
					// Shot errors from computeOffsetErrors point opposite to the receiver errors
					// along the trace's angle.
					avgX += geom.shotErrorX;
					avgY += geom.shotErrorY;
				}
				pred.valid = (weightSum > 0.5) ? true:false;
				avgX /= weightSum;
				avgY /= weightSum;
				distance = Math.sqrt(avgX * avgX + avgY * avgY);
				done = (distance > 0.5) ? true:false;
				for(int traceIndex = 0; traceIndex < ens.traceCount(); ++traceIndex)
				{
					geom = ens.trace( traceIndex ).geometryErrorData();
					geom.sourceX = geom.sourceX + avgX;
					geom.sourceY = geom.sourceY + avgY;
					if(contexts != null)
					{
						return;
					}
				}
				if(contexts != null)
				{
					return;
				}
			}
			geom = ens.trace( 0 ).geometryErrorData();
			// The original source coordinates come from the same header columns that
			// analyzeEnsemble used to fill sourceX and sourceY.
			pred.originX = ens.trace(0).header().getDouble( this.headerKeys.shotIndex );
			pred.originY = ens.trace(0).header().getDouble( this.headerKeys.channelIndex );
			pred.shiftX = geom.sourceX - pred.originX;
			pred.shiftY = geom.sourceY - pred.originY;
			if(writeToTable && pred.valid)
			{
				table = context.shotTable();
				distance = Math.sqrt( pred.shiftX * pred.shiftX + pred.shiftY * pred.shiftY + 1.0e-2 );
				heading = Math.atan2( pred.shiftY,pred.shiftX );
				context.getDelayTimeModel().set( STRINGS[12], STRINGS[10], 0.0 );
				context.getDelayTimeModel().set( STRINGS[13], STRINGS[2], 0.0 );
				context.getDelayTimeModel().set( STRINGS[13], STRINGS[3], pred.ensembleNumber, distance );
				context.getDelayTimeModel().set( STRINGS[13], STRINGS[6], pred.ensembleNumber, heading );
				if(!table.column_exists( STRINGS[3] ))
				{
					table.column_append( STRINGS[3],DataType.Double );
				}
				if(!table.column_exists( STRINGS[6] ))
				{
					table.column_append( STRINGS[6],DataType.Double );
				}
				distanceColIndex = table.column_indexOfColumn( STRINGS[3] );
				headingColIndex = table.column_indexOfColumn( STRINGS[6] );
				rowIndex = context.getShotRowIndex().get( pred.ensembleNumber );
				table.putDouble( rowIndex,headingColIndex,heading );
				table.putDouble( rowIndex,distanceColIndex,distance );
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add( e );
		}
	}
	
	/**
	 * Returns without analysis if the ensemble dictionary has no entry for the given format, since
	 * that entry supplies the pick time. isNormalOrder is passed through as the flag for writing
	 * to the table.
	 */
	public void analyzeEnsemble( boolean isNormalOrder, Ensemble ens, String format )
	{
		RefractionContext[] contexts = DataSources.getNullAbortFlags();
		try
		{
			EnsembleTrace trace;
			Column_Abstract header;
			EnsembleTrace.GeometryError geom;
			long startTime = System.currentTimeMillis();
			int isShot,isReceiver;
			// Must run before any index in headerKeys is read, both here and in the methods called
			// below.
			this.headerKeys.loadIndexes( ens );
			if(!ens.dictionary().containsEntry( STRINGS[5], format ))
			{
				return;
			}
			this.headerKeys.sampleIndex = ens.dictionary().getEntryIndex( STRINGS[5], format );
			for(int traceIndex = 0; traceIndex < ens.traceCount(); ++traceIndex)
			{
				trace = ens.trace( traceIndex );
				header = trace.header();
				geom = trace.geometryErrorData();
				// Reset so nothing from an earlier ensemble survives before the header values are
				// copied in.
				geom.clear();
				geom.sourceX = header.getDouble( this.headerKeys.shotIndex );
				geom.sourceY = header.getDouble( this.headerKeys.channelIndex );
				geom.receiverX = header.getDouble( this.headerKeys.sourceYIndex );
				geom.receiverY = header.getDouble( this.headerKeys.receiverIndex );
				geom.pickTime = header.getFloat( this.headerKeys.sampleIndex );
				if(contexts != null)
				{
					return;
				}
				for(int layer = 0; layer < 10; ++layer)
				{
					if(contexts != null)
					{
						return;
					}
					// A negative column index means that layer has no column, so its delay
					// defaults to 0.
					geom.receiverDelays[layer] = (this.headerKeys.dtIndices[layer] >= 0) ? header.getFloat( this.headerKeys.dtIndices[layer] ):0.0f;
					geom.shotDelays[layer] = (this.headerKeys.velIndices[layer] >= 0) ? header.getFloat( this.headerKeys.velIndices[layer] ):0.0f;
					if(contexts != null)
					{
						return;
					}
				}
				// Called after the coordinates are loaded, ahead of the analysis that reads
				// geometry derived from them.
				geom.prepOffAz();
				if(contexts != null)
				{
					return;
				}
			}
			// An ensemble can be both shot and receiver ensemble; then both analyses run, shot
			// first.
			isShot = Tools_Ensemble.isShotEnsemble( ens );
			if(isShot>=1)
			{
				analyzeShotEnsemble( isNormalOrder,ens );
			}
			isReceiver = Tools_Ensemble.isReceiverEnsemble( ens );
			if(isReceiver>=1)
			{
				analyzeReceiverEnsemble( isNormalOrder,ens );
			}
			long endTime = System.currentTimeMillis();
			long difference = endTime - startTime;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add( e );
		}
	}
	
	/**
	 * Computes each usable trace's misfit: picked time plus two header corrections, minus the
	 * straight-line time at the mean layer velocity and both layer delays. It turns the misfit
	 * into shot and receiver position errors along the angle stored in the header. It returns how
	 * many traces got errors.
	 */
	protected int computeOffsetErrors( Ensemble ens, boolean storeInitials )
	{
		RefractionContext[] contexts = DataSources.getNullAbortFlags();
		try
		{
			int counted = 0;
			RefractionContext context = RefractionContext.getInstance();
			DataSources dts = context.getDataSources();
			Column_Abstract header;
			EnsembleTrace trace;
			EnsembleTrace.GeometryError geom;
			
			int column;
			float total,weightedDt;
			float velA,velB,velAvg,timeThrough;
			int layer;
			float weight;
			float local;
			int dtColIndex1;
			float dtColIndex2;
			float dist;
			double dx,dy;
			double dtOnly,angle;
			double sx,sy;
			double rx,ry;
			
			// A null ensemble, or no delay-time sources, yields 0 without touching any trace.
			if(ens==null)
			{
				return counted;
			}
			if(dts.getDelayTimeSources().count()<1)
			{
				return counted;
			}
			// The header preparations and index setup run in this order before the column lookups
			// and velocity column arrays are used.
			PrimaryHeaderPrep.getInstance().prepare( ens );
			
			column = ens.dictionary().getEntryIndex( STRINGS[13], STRINGS[8] );
			SecondaryHeaderPrep.getInstance().prepare( ens );
			dtColIndex1 = ens.dictionary().getEntryIndex( STRINGS[9], STRINGS[4] );
			ens.prepDelayTimeAnalysisIndices();
			for(int traceIndex = 0; traceIndex < ens.traceCount(); ++traceIndex)
			{
				trace = ens.trace( traceIndex );
				header = trace.header();
				geom = trace.geometryErrorData();
				geom.clear();
				if(contexts != null)
				{
					return storeInitials ? 1:0;
				}
				// Initial errors are zeroed first, so traces that fail the test below still carry
				// zeros from pass 0.
				if(storeInitials)
				{
					geom.initialShotErrorX = 0.0;
					geom.initialShotErrorY = 0.0;
					geom.initialReceiverErrorX = 0.0;
					geom.initialReceiverErrorY = 0.0;
					
				}
				layer = geom.layer;
				weight = geom.pickTime;
				// Only traces with a refracting layer and a pick time above 0.1 get errors.
				if(layer >= 1 && weight > 0.1f)
				{
					sx = geom.sourceX;
					sy = geom.sourceY;
					rx = geom.receiverX;
					ry = geom.receiverY;
					dx = rx - sx;
					dy = ry - sy;
					// The tiny term avoids a zero distance when source and receiver coincide.
					dist = (float)Math.sqrt( dx * dx + dy * dy + 1.0e-40 );
					velA = header.getFloat( ens.receiverVelocityColumns[layer] );
					velB = header.getFloat( ens.shotVelocityColumns[layer] );
					velAvg = 0.5f * (velA + velB);
					// Example: dist 1000, velA 2000 and velB 3000 give velAvg 2500 and
					// 1000*1000/2500 = 400.
					timeThrough = (1000.0f * dist/velAvg);
					dtColIndex2 = ens.trace( traceIndex ).header().getFloat( column );
					local = ens.trace( traceIndex ).header().getFloat( dtColIndex1 );
					total = weight + dtColIndex2 + local;
					// A positive misfit means the observed total exceeds the modelled time.
					weightedDt = total - (timeThrough + geom.shotDelays[layer] + geom.receiverDelays[layer]);
					angle = header.getFloat( this.headerKeys.velocityIndex );
					// The misfit times velocity, divided by 1000, becomes a distance; a misfit of
					// 2 at velB 2000 puts a 4 at angle 0 into shotErrorX as -4.
					dtOnly = 1.0e-3 * weightedDt * velB;
					geom.shotErrorX = 0.0 - dtOnly * Math.cos( angle );
					geom.shotErrorY = 0.0 - dtOnly * Math.sin( angle );
					dtOnly = 1.0e-3 * weightedDt * velA;
					geom.receiverErrorX = dtOnly * Math.cos( angle );
					geom.receiverErrorY = dtOnly * Math.sin( angle );
					if(storeInitials)
					{
						geom.initialShotErrorX = geom.shotErrorX;
						geom.initialShotErrorY = geom.shotErrorY;
						geom.initialReceiverErrorX = geom.receiverErrorX;
						geom.initialReceiverErrorY = geom.receiverErrorY;
						
					}
					++counted;
				}
				if(contexts != null)
				{
					return counted;
				}
			}
			return counted;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add( e );
		}
		return 0;
	}
	
	/**
	 * Builds, for each layer, a robust weighted mean of the delay left after removing the through
	 * time and the other side's delay. It copies those means into every trace's shotDelays
	 * (isReceivers true) or receiverDelays (false). It returns counted, which no path increments.
	 */
	protected int computeWeightedAverages( Ensemble ens, boolean isReceivers, boolean isIterative )
	{
		RefractionContext[] contexts = DataSources.getNullAbortFlags();
		try
		{
			if(isReceivers)
			{
				isIterative = false;
			}
			RefractionContext context = RefractionContext.getInstance();
			DataSources dts = context.getDataSources();
			Column_Abstract header;
			EnsembleTrace.GeometryError geom;
			
			int counted = 0;
			int column, otherColumn, traceIndex;
			float total,avgV,weightedDt;
			float velA,velB,velAvg,timeThrough;
			int layer;
			float weight;
			float local, acquired;
			float dist, wn;
			double dx,dy;
			double wd;
			double sx,sy;
			double rx,ry;
			
			if(ens==null)
			{
				return counted;
			}
			if(dts.getDelayTimeSources().count()<1)
			{
				return counted;
			}
			// Clears the shared per-layer sums so an earlier ensemble's values do not leak into
			// this one.
			for(int index = 0; index < this.weightedSums.length; ++index)
			{
				this.weightedSums[index] = 0.0;
				this.weightSums[index] = 1.0e-40;
				if(contexts != null)
				{
					return counted;
				}
			}
			PrimaryHeaderPrep.getInstance().prepare( ens );
			column = ens.dictionary().getEntryIndex( STRINGS[13], STRINGS[1] );
			SecondaryHeaderPrep.getInstance().prepare( ens );
			otherColumn = ens.dictionary().getEntryIndex( STRINGS[5], STRINGS[11] );
			ens.prepDelayTimeAnalysisIndices();
			for(traceIndex = 0; traceIndex < ens.traceCount(); ++traceIndex)
			{
				geom = ens.trace( traceIndex ).geometryErrorData();
				header = ens.trace( traceIndex ).header();
				layer = geom.layer;
				weight = geom.pickTime;
				if(contexts != null)
				{
					break;
				}
				if(layer >= 1 && weight > 0.1f)
				{
					sx = geom.sourceX;
					sy = geom.sourceY;
					rx = geom.receiverX;
					ry = geom.receiverY;
					dx = rx - sx;
					dy = ry - sy;
					dist = (float)Math.sqrt( dx * dx + dy * dy + 1.0e-40 );
					velA = header.getFloat( ens.receiverVelocityColumns[layer] );
					velB = header.getFloat( ens.shotVelocityColumns[layer] );
					velAvg = 0.5f * (velA + velB);
					timeThrough = (1000.0f * dist/velAvg);
					local = ens.trace( traceIndex ).header().getFloat( column );
					acquired = ens.trace( traceIndex ).header().getFloat( otherColumn );
					total = weight + local + acquired;
					weightedDt = total - (timeThrough + geom.shotDelays[layer] + geom.receiverDelays[layer]);
					// Cauchy-style weight 1/(1+(|misfit|/50)^2): a misfit of 50 gives 0.5 and 100
					// gives 0.2, so outliers count less.
					wn = Math.abs( weightedDt )/this.falloffScale;
					wd = 1.0/(1.0 + wn * wn);
					if(isReceivers)
					{
						avgV = total-timeThrough-geom.receiverDelays[layer];
						if(contexts != null)
						{
							avgV = total-timeThrough-geom.shotDelays[layer];
						}
					}
					else
					{
						avgV = total-timeThrough-geom.shotDelays[layer];
					}
					// Negative delay estimates are clamped to 0 before they are summed.
					avgV = Math.max( avgV, 0.0f );
					this.weightedSums[layer] = this.weightedSums[layer]+avgV*wd;
					this.weightSums[layer] = this.weightSums[layer]+wd;
				}
				if(contexts != null)
				{
					break;
				}
			}
			// Every trace receives the same per-layer means, again floored at 0.
			for(traceIndex = 0; traceIndex < ens.traceCount(); ++traceIndex)
			{
				geom = ens.trace( traceIndex ).geometryErrorData();
				if(contexts != null)
				{
					return isReceivers ? 1:0;
				}
				if(isReceivers)
				{
					for(int index = 0; index < this.weightedSums.length; ++index)
					{
						geom.shotDelays[index] = (float)(this.weightedSums[index]/ this.weightSums[index]);
						geom.shotDelays[index] = Math.max( geom.shotDelays[index], 0.0f );
						if(contexts != null)
						{
							return counted;
						}
					}
				}
				else
				{
					for(int index = 0; index < this.weightedSums.length; ++index)
					{
						geom.receiverDelays[index] = (float)(this.weightedSums[index]/ this.weightSums[index]);
						geom.receiverDelays[index] = Math.max( geom.receiverDelays[index], 0.0f );
						if(contexts != null)
						{
							return counted;
						}
					}
				}
			}
			return counted;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add( e );
		}
		return 0;
	}
}
