/*
 * For each trace-table row, computes the earliest of three travel times and writes it as a float
 * into the row's value column: a direct arrival through the first layer, and refractions along the
 * second and third layers. The column index and the two-layer DelayTimeModel are built once, on
 * the first row, and reused. Velocities and delayTimes must therefore be filled in before that
 * row, and later edits to them are not picked up.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;

public class DelayTimeTrace extends TraceTableScanner {

	public double[] velocities = new double[10];
	public double[] delayTimes = new double[10];
	public double[] delayCorrections = new double[10];

	/**
	 * Any negative value makes processRow look the column up, so the lookup happens only on the
	 * first row.
	 */
	protected int valueColumn = -9999;

	public boolean ready = false;


	protected DelayTimeModel delayModel2;

	private final static String valueColumnName = "";

	@Override
	public void processRow() throws Exception {
		
		try{
			
			//
			// Lookup columns the first time.
			//
			try{
	
				if(valueColumn < 0)
					valueColumn = traceTable.column_indexOfColumn(valueColumnName);
	
			}
			catch(Exception ex)
			{
				throw ex;
			}
	
			try{
	
				//
				// Create the delay model the first time.
				//
	
				if(delayModel2 == null) {
					//
					// 2 layer delay
					//
	
					delayModel2 = new DelayTimeModel();
	
					delayModel2.layerCount = 2;
					delayModel2.thicknesses[1] = (delayTimes[1] - delayTimes[2]);
	
					delayModel2.velocities[0] = velocities[0];
					delayModel2.velocities[1] = velocities[1];
					delayModel2.velocities[2] = velocities[2];
	
					delayCorrections[1] = delayModel2.delay(1);
					delayCorrections[2] = delayModel2.delay(2);
				}
				
			}
			catch(Exception ex)
			{
				throw ex;
			}
	
			//
			// Compute the delay time for this trace.
			//
	
			float delayTime = 0;
	
			// This is the shot elevation less its depth. Its gap to delayTimes[1] becomes the
			// top-layer thickness for the shot-side delays.
			double zSrc = shotZ - shotDepth;
	
			delayModel2.thicknesses[0] = (zSrc - delayTimes[1]);
			double delayShot2 = delayModel2.delay(1);
			double delayShot = delayModel2.delay(2);
	
			// The same model is reused for the receiver by overwriting the top thickness, so the
			// shot delays must be read before this line.
			delayModel2.thicknesses[0] = receiverZ - delayTimes[1];
			double delayRecv2 = delayModel2.delay(1);
			double delayRecv = delayModel2.delay(2);
	
			//
			// direct arrival through the first layer
			//
			double outVal0 = 1000.0d * offset / velocities[0];
	
			//
			// refraction along the second layer
			//
			double outVal1 = 1000.0d * offset / velocities[1] + delayShot2 + delayRecv2;
	
			//
			// refraction along the third layer
			//
			double outVal2 = 1000.0d * offset / velocities[2] + delayShot + delayRecv;
	
			//
			// take the earliest arrival
			//
			delayTime = (float)Math.min(outVal0, Math.min(outVal1, outVal2));

			// Each time is 1000 × offset / velocity plus any delays; for example, offset 100 at
			// velocity 2000 gives 50. The minimum is narrowed to float before it is stored.
			traceTable.putFloat(rowIndex, valueColumn, delayTime);

		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}

	}

	@Override
	public void finish() throws Exception {
		
	}
}
