package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;

import javax.swing.JOptionPane;

import com.BrasaLin.Refraction.RefractionContext;

public class DelayTimeAnalysis {
	protected static DelayTimeAnalysis instance;

	protected double[] weightedErrorSum;
	protected double[] weightedOffsetSum;
	protected double[] weightSum;

//-----------------------------------------------------------------------------

	protected DelayTimeAnalysis() {
		this.weightedErrorSum = new double[10];
		this.weightedOffsetSum = new double[10];
		this.weightSum = new double[10];
		} // constructor

//-----------------------------------------------------------------------------

	public static DelayTimeAnalysis getInstance() {
		try {
			if(instance == null) instance = new DelayTimeAnalysis();
		}
		catch(Exception e) { ExceptionMonitor.add(e); return null; }
	
		return instance;
		} // getInstance()

//-----------------------------------------------------------------------------

	public void swapColumns(int CellA,
							int CellB) {
		try {
			RefractionContext context = RefractionContext.getInstance();
			DataSources sources = context.getDataSources();
			JavaSeisViewer JSV = sources.getViewer();
			int count = JSV.getCount();
	
			if(CellA < 1 || CellA > count) return;
			if(CellB < 1 || CellB > count) return;
			if(CellA == CellB) return;
	
			String message = String.format(strings[20], CellB, CellA) + strings[24]; 

			int Response = JOptionPane.showConfirmDialog(null,
														 message,
														 strings[17],
														 JOptionPane.YES_NO_OPTION);
			if(Response != JOptionPane.YES_OPTION) return;

			try {
				boolean b = (CellA == count);
			 	JSV.swapColumns(CellA, CellB);

			 	sources.refresh();

	//		 Copy each column of CellA to the matching column of CellB

				copyColumn(Pecos.getColNameDT(CellA), Pecos.getColNameDT(CellB));
				copyColumn(Pecos.getColNameDtAnisAz(CellA), Pecos.getColNameDtAnisAz(CellB));
				copyColumn(Pecos.getColNameDtAnisMag(CellA), Pecos.getColNameDtAnisMag(CellB));
				copyColumn(Pecos.getColNameElev(CellA), Pecos.getColNameElev(CellB));
				copyColumn(Pecos.getColNameError(CellA), Pecos.getColNameError(CellB));
				copyColumn(Pecos.getColNameVel(CellA), Pecos.getColNameVel(CellB));

	//		 If CellA is the last cell, register its column names with the ControlPoints

				if(b) {
					context.getControlPoints().addColumnName(strings[25], Pecos.getColNameDT(CellA));
					context.getControlPoints().addColumnName(strings[25], Pecos.getColNameDtAnisAz(CellA));
					context.getControlPoints().addColumnName(strings[25], Pecos.getColNameDtAnisMag(CellA));
					context.getControlPoints().addColumnName(strings[25], Pecos.getColNameElev(CellA));
					context.getControlPoints().addColumnName(strings[25], Pecos.getColNameError(CellA));
					context.getControlPoints().addColumnName(strings[25], Pecos.getColNameVel(CellA));

					context.getControlPoints().addColumnName(strings[0], Pecos.getColNameDT(CellA));
					context.getControlPoints().addColumnName(strings[0], Pecos.getColNameDtAnisAz(CellA));
					context.getControlPoints().addColumnName(strings[0], Pecos.getColNameDtAnisMag(CellA));
					context.getControlPoints().addColumnName(strings[0], Pecos.getColNameElev(CellA));
					context.getControlPoints().addColumnName(strings[0], Pecos.getColNameError(CellA));
					context.getControlPoints().addColumnName(strings[0], Pecos.getColNameVel(CellA));
					}
				}
			catch(Exception e) { throw toException(e); }

//		Broadcast

			context.refreshDisplay();
			Messenger.broadcast(Messenger.Message.ColumnsModified, null, null);
		} // try
		catch(Exception e) { ExceptionMonitor.add(e); }
		} // swapColumns

//-----------------------------------------------------------------------------

	protected void copyColumn(String aColumn,
							  String bColumn) {

//	Copy column A to column B in the receiver and shot tables where column A exists

try {
System.out.println(strings[6] + aColumn + strings[11] + bColumn);

		RefractionContext context = RefractionContext.getInstance();

		try {
			if(context.receiverTable().column_exists(aColumn)) {
				context.receiverTable().column_copy_double(aColumn, bColumn);
				context.getControlPoints().addDelayColumn(context.receiverTable(), bColumn);
				} // if
			} // try receiver
		catch(Exception e) { throw toException(e); }

		try {
			if(context.shotTable().column_exists(aColumn)) {
				context.shotTable().column_copy_double(aColumn, bColumn);
				context.getControlPoints().addDelayColumn(context.shotTable(), bColumn);
				} // if
			} // try shot
		catch(Exception e) { throw toException(e); }
} // try
catch(Exception e) { ExceptionMonitor.add(e); }
		} // copyColumn

//-----------------------------------------------------------------------------

	/**
	 * update the pick error data of each trace in the ensemble
	 @param E
	 */
	public void updatePickErrors(Ensemble E) {

		RefractionContext[] contextList = DataSources.getAllContexts();
		EnsembleTrace T;
		Column_Abstract C;
		EnsembleTrace.DelayTimePickError P;

		try {

			RefractionContext RC = RefractionContext.getInstance();
			DataSources DS = RC.getDataSources();

			if(E == null) return;
			if(DS.getViewer().getCount() < 1) return;

		// prepare the delay time columns and all indices used in this method

			DelayTimeSources.getInstance().update(E);

			EnsembleHeaderDictionary dictionary = E.dictionary();
			String[] text = strings;
			int staticColumnIndex = dictionary.getEntryIndex(text[4], text[8]);
			DelayTimeMethods.getInstance().apply(E);
			int dtCopy = E.dictionary().getEntryIndex(text[0], text[18]);
			int azCopy = E.dictionary().getEntryIndex(text[4], text[26]);
			int errCopy = E.dictionary().getEntryIndex(text[4], text[13]);

			int x0 = E.dictionary().getEntryIndex(text[0], text[7]);
			int y0 = E.dictionary().getEntryIndex(text[0], text[22]);
			int x1 = E.dictionary().getEntryIndex(text[25], text[7]);
			int y1 = E.dictionary().getEntryIndex(text[25], text[22]);

			E.prepDelayTimeAnalysisIndices();

		// cycle over the traces in this ensemble

			for(int t = 0; t < E.traceCount(); t++) {
				T = E.trace(t);
				C = T.header();
				P = T.delayTimePickErrorData();
				P.errorCount = C.getInt(azCopy);
				P.errorValue = -9999.0f;
				float err = C.getFloat(errCopy);

				if(contextList != null) return;

				do {
					if(P.errorCount < 1) break; // a cell must be set
						if(!(err > 0.1f)) break; // skip very small values
					if(T.isMuted) break; // don't use muted traces in the calculations

					double x0d = C.getDouble(x0);
					double y0d = C.getDouble(y0);
					double x1d = C.getDouble(x1);
					double y1d = C.getDouble(y1);
					x1d -= x0d;
					y1d -= y0d;
					float d = (float)Math.sqrt(x1d * x1d + y1d * y1d + 1.0e-40);

					float v1 = C.getFloat(E.firstVelocityIndex[P.errorCount]);
					float v2 = C.getFloat(E.secondVelocityIndex[P.errorCount]);
					float v = 0.5f * (v1 + v2);
					float v0 = (1.0e3f * d) / v;

					float w0 = (float)C.getDouble(E.shotDelayIndex[P.errorCount]);
					float w1 = (float)C.getDouble(E.receiverDelayIndex[P.errorCount]);

			// add the copied delay times to the picked time before the pick error calculation

					err = err + C.getFloat(dtCopy) + C.getFloat(staticColumnIndex);

					P.errorValue = err - (v0 + w0 + w1); // the difference between the picked time and the predicted time
					P.errorValue = Math.abs(P.errorValue);

					} while(false);
				} // t
			}
		catch(Exception e) { ExceptionMonitor.add(e); }
		} // updatePickErrors

//-----------------------------------------------------------------------------

	/**
	 * Estimate and save receiver delay times
	 @param E The ensemble
	 @param B Write flag - write the solution to the receiver table?
	 @return [TRUE | FALSE] a solution was found for at least one cell
	 */
	public boolean solveReceiverDelayTimes(Ensemble E,
										   boolean B) {

		RefractionContext[] contextList = DataSources.getAllContexts();
		int count;
		double a, b, c, d;
		double dx, dy, ww, gg;
		float e, f, g, h;
		float mute = 0.1f; // traces with values at or below this are not used

		count = 0;

		try {

			RefractionContext RC = RefractionContext.getInstance();
			DataSources DS = RC.getDataSources();

			if(E == null) return false;
			if(DS.getViewer().getCount() < 1) return false;

			int kilroy = Tools_Ensemble.isReceiverEnsemble(E);
			if(kilroy < 1) return false;

			for(int n = 0; n < weightedOffsetSum.length; n++) {
				weightedErrorSum[n] = 0.0;
				weightedOffsetSum[n] = 0.0;
				weightSum[n] = 1.0e-40;

				 if(contextList != null) break;
				}

		// prepare the delay time columns and all indices used in this method

			int staticColumnIndex = 0;
			if(contextList == null) {
				DelayTimeSources.getInstance().update(E);
				staticColumnIndex = E.dictionary().getEntryIndex(strings[14], strings[10]);
				DelayTimeMethods.getInstance().apply(E);
				}

			EnsembleHeaderDictionary dictionary = E.dictionary();
			String[] text = strings;
			int dtCopy = dictionary.getEntryIndex(text[19], text[5]);
			int distCopy = E.dictionary().getEntryIndex(text[4], text[9]);

			int errCopy = E.dictionary().getEntryIndex(text[4], text[3]);
			int x0 = E.dictionary().getEntryIndex(text[0], text[16]);
			int y0 = E.dictionary().getEntryIndex(text[0], text[2]);
			int x1 = E.dictionary().getEntryIndex(text[23], text[7]);
			int y1 = E.dictionary().getEntryIndex(text[25], text[22]);

			E.prepDelayTimeAnalysisIndices();

		// cycle over the traces in this ensemble and sum the residuals

			int first = 0;
			for(int t = 0; t < E.traceCount(); t++) {
				Column_Abstract CA = E.trace(t).header();
				int d0 = CA.getInt(distCopy);
				float err = CA.getFloat(errCopy);

				if(contextList != null) { first = d0; break; }

				do {
					if(d0 < 1) break; // a cell must be set
					if(!(err > mute)) break; // don't use values at or below the threshold
					if(E.trace(t).isMuted) break; // don't use muted traces

					a = CA.getDouble(x0);
					b = CA.getDouble(y0);
					c = CA.getDouble(x1);
					d = CA.getDouble(y1);
					dx = c - a;
					dy = d - b;
					float dOffset = (float)Math.sqrt(dx * dx + dy * dy + 1.0e-40);

					e = CA.getFloat(E.firstVelocityIndex[d0]);
					f = CA.getFloat(E.secondVelocityIndex[d0]);
					h = 0.5f * (e + f);

					g = (1.0e3f * dOffset) / h; // traveltime
					e = (float)CA.getDouble(E.shotDelayIndex[d0]); // shot term
					f = (float)CA.getDouble(E.receiverDelayIndex[d0]); // receiver term

					err = err + CA.getFloat(dtCopy) + CA.getFloat(staticColumnIndex);
					float residual = err - (g + e + f);

					h = Math.abs(residual) / 20.0f;
					ww = 1.0e0 / (1.0e0 + h * h);

		// h will become the receiver term: what remains after the traveltime and the shot term

					h = err - g - e;
					h = Math.max(h, 0.0f); // do not let an intercept be negative
					gg = Math.abs(residual) * ww;

		// sum parameters for the weighted avg

					weightedErrorSum[d0] += gg;
					weightedOffsetSum[d0] += h * ww;
					weightSum[d0] += ww;
					} while(false);
				} // t

		// write the individual values to the traces and the receiver table

			for(int r = first; r < weightedOffsetSum.length; r++) {
				if(contextList != null) return weightSum[r] != 0.5;

				do {

					if(!(weightSum[r] > 0.5)) break;
					count = 1;
					a = weightedOffsetSum[r] / weightSum[r];
					b = weightedErrorSum[r] / weightSum[r];

			// write [w], [errors] to each trace for review before writing

					String s = Pecos.getColNameError(r);
					int errorColumn = E.dictionary().getEntryIndex(strings[25], s);

					for(int t = 0; t < E.traceCount(); t++) {
						Column_Abstract CA = E.trace(t).header();
						CA.putDouble(E.receiverDelayIndex[r], a);
						CA.putDouble(errorColumn, b);

						if(contextList != null) return count != 0;
						} // t

		// write them to the receiver table row of this ensemble

					if(B) {
						String cName = Pecos.getColNameDT(r);
						int rowIndex = RC.getReceiverIndexMap().get(kilroy);

						int columnIndex = RC.receiverTable().column_indexOfColumn(cName);

						try {
							RC.receiverTable().putDouble(rowIndex, columnIndex, a);
							String fmt = strings[12];
							String s2 = String.format(fmt, cName, a, kilroy);
							RC.getControlPoints().addMessage(s2);
							}
						catch(Exception e2) { throw toException(e2); }

						cName = Pecos.getColNameError(r);

						columnIndex = RC.receiverTable().column_indexOfColumn(cName);
						try {
							RC.receiverTable().putDouble(rowIndex, columnIndex, b);
							String fmt = strings[15];
							String s2 = String.format(fmt, cName, b, kilroy);
							RC.getControlPoints().addMessage(s2);
							}
						catch(Exception e2) { throw toException(e2); }
						} // if b
					} while(false);

				if(contextList != null) return count != 0;
				} // r
			}
		catch(Exception ex) { ExceptionMonitor.add(ex); return false; }

		return count != 0;
		} // solveReceiverDelayTimes

//-----------------------------------------------------------------------------

	/**
	 * Estimate and save shot delay times
	 @param E The ensemble
	 @param B Write flag - write the solution to the shot table?
	 @return [TRUE | FALSE] a solution was found for at least one cell
	 */
	public boolean solveShotDelayTimes(Ensemble E,
									   boolean B) {


		RefractionContext[] contextList = DataSources.getAllContexts();
		int count;
		double a, b, c, d;
		double dx, dy, ww, gg;
		float e, f, g, h;
		float mute = 0.1f; // traces with values at or below this are not used

		count = 0;

		try {

			RefractionContext RC = RefractionContext.getInstance();
			DataSources DS = RC.getDataSources();

			if(E == null) return false;
			if(DS.getViewer().getCount() < 1) return false;

			int kilroy = Tools_Ensemble.isShotEnsemble(E);
			if(kilroy < 1) return false;

			for(int n = 0; n < weightedOffsetSum.length; n++) {
				weightedErrorSum[n] = 0.0;
				weightedOffsetSum[n] = 0.0;
				weightSum[n] = 1.0e-40;

				 if(contextList != null) break;
				}

		// prepare the delay time columns and all indices used in this method

			int staticColumnIndex = 0;
			if(contextList == null) {
				DelayTimeSources.getInstance().update(E);
				staticColumnIndex = E.dictionary().getEntryIndex(strings[4], strings[8]);
				DelayTimeMethods.getInstance().apply(E);
				}

			EnsembleHeaderDictionary dictionary = E.dictionary();
			String[] text = strings;
			int dtCopy = dictionary.getEntryIndex(text[0], text[18]);
			int distCopy = E.dictionary().getEntryIndex(text[4], text[26]);

			int errCopy = E.dictionary().getEntryIndex(text[4], text[13]);
			int x0 = E.dictionary().getEntryIndex(text[0], text[7]);
			int y0 = E.dictionary().getEntryIndex(text[0], text[22]);
			int x1 = E.dictionary().getEntryIndex(text[25], text[7]);
			int y1 = E.dictionary().getEntryIndex(text[25], text[22]);

			E.prepDelayTimeAnalysisIndices();

		// cycle over the traces in this ensemble and sum the residuals

			int first = 0;
			for(int t = 0; t < E.traceCount(); t++) {
				Column_Abstract CA = E.trace(t).header();
				int d0 = CA.getInt(distCopy);
				float err = CA.getFloat(errCopy);

				if(contextList != null) { first = d0; break; }

				do {
					if(d0 < 1) break; // a cell must be set
					if(!(err > mute)) break; // don't use values at or below the threshold
					if(E.trace(t).isMuted) break; // don't use muted traces

					a = CA.getDouble(x0);
					b = CA.getDouble(y0);
					c = CA.getDouble(x1);
					d = CA.getDouble(y1);
					dx = c - a;
					dy = d - b;
					float dOffset = (float)Math.sqrt(dx * dx + dy * dy + 1.0e-40);

					e = CA.getFloat(E.firstVelocityIndex[d0]);
					f = CA.getFloat(E.secondVelocityIndex[d0]);
					h = 0.5f * (e + f);

					g = (1.0e3f * dOffset) / h; // traveltime
					e = (float)CA.getDouble(E.shotDelayIndex[d0]); // shot term
					f = (float)CA.getDouble(E.receiverDelayIndex[d0]); // receiver term

					err = err + CA.getFloat(dtCopy) + CA.getFloat(staticColumnIndex);
					float residual = err - (g + e + f);

					h = Math.abs(residual) / 60.0f;
					ww = 1.0e0 / (1.0e0 + h * h);

		// h will become the shot term: what remains after the traveltime and the receiver term

					h = err - g - f;
					h = Math.max(h, 0.0f); // do not let an intercept be negative
					gg = Math.abs(residual) * ww;

		// sum parameters for the weighted avg

					weightedErrorSum[d0] += gg;
					weightedOffsetSum[d0] += h * ww;
					weightSum[d0] += ww;
					} while(false);
				} // t

		// write the individual values to the traces and the shot table

			for(int r = first; r < weightedOffsetSum.length; r++) {
				if(contextList != null) return weightSum[r] != 0.5;

				do {

					if(!(weightSum[r] > 0.5)) break;
					count = 1;
					a = weightedOffsetSum[r] / weightSum[r];
					b = weightedErrorSum[r] / weightSum[r];

			// write [w], [errors] to each trace for review before writing

					String s = Pecos.getColNameError(r);
					int errorColumn = E.dictionary().getEntryIndex(strings[0], s);

					for(int t = 0; t < E.traceCount(); t++) {
						Column_Abstract CA = E.trace(t).header();
						CA.putDouble(E.shotDelayIndex[r], a);
						CA.putDouble(errorColumn, b);

						if(contextList != null) return count != 0;
						} // t

		// write them to the shot table row of this ensemble

					if(B) {
						String cName = Pecos.getColNameDT(r);
						int rowIndex = RC.getShotIndexMap().get(kilroy);

						int columnIndex = RC.shotTable().column_indexOfColumn(cName);
						try {
							RC.shotTable().putDouble(rowIndex, columnIndex, a);
							String fmt = strings[21];
							String s2 = String.format(fmt, cName, a, kilroy);
							RC.getControlPoints().addMessage(s2);
							}
						catch(Exception e2) { throw toException(e2); }

						cName = Pecos.getColNameError(r);

						columnIndex = RC.shotTable().column_indexOfColumn(cName);
						try {
							RC.shotTable().putDouble(rowIndex, columnIndex, b);
							String fmt = strings[1];
							String s2 = String.format(fmt, cName, b, kilroy);
							RC.getControlPoints().addMessage(s2);
							}
						catch(Exception e2) { throw toException(e2); }
						} // if b
					} while(false);

				if(contextList != null) return count != 0;
				} // r
			}
		catch(Exception ex) { ExceptionMonitor.add(ex); return false; }

		return count != 0;
		} // solveShotDelayTimes

	static {
		String[] decoded = new String[27];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char segmentLength = '\u0004';
		int position = -1;
		int key = 92;
		boolean lastBlock = false;

		// each segment is prefixed by its length; characters are XOR-masked
		while (packedLength > 0) {
			position++;
			char[] chars = packed.substring(position, position + segmentLength).toCharArray();

			for (int n = 0; n < chars.length; n++) {
				int mask;
				switch (n % 7) {
					case 0:
						mask = 111;
						break;
					case 1:
						mask = 15;
						break;
					case 2:
						mask = 69;
						break;
					case 3:
						mask = 63;
						break;
					case 4:
						mask = 8;
						break;
					case 5:
						mask = 92;
						break;
					default:
						mask = 76;
						break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
			}

			decoded[count++] = new String(chars).intern();

			if ((position += segmentLength) < packedLength) {
				segmentLength = packed.charAt(position);
				continue;
			}
			if (lastBlock) break;

			// continue with the second block
			packed = "";
			packedLength = "".length();
			segmentLength = '\b';
			position = -1;
			key = 44;
			lastBlock = true;
		}
		strings = decoded;
		instance = null;
	}

	private static final String[] strings;

	private static Exception toException(Exception e) {
		return e;
	}

} // class DelayTimeAnalysis
