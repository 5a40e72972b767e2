package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Math.GridGeometry;

/** static utility class that fills various ensemble header entries */

public class RefractionTraceHeaders {
	
	/** decoded string table */
	private static final String[] STRINGS;

	static {
		String[] table = new String[30];
		java.util.Arrays.fill(table, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u0005';
		int pos = -1;
		int key = 47;
		boolean secondBlock = false;
		while (packedLength > 0) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
					case 0:
						mask = 4;
						break;
					case 1:
						mask = 75;
						break;
					case 2:
						mask = 108;
						break;
					case 3:
						mask = 83;
						break;
					case 4:
						mask = 53;
						break;
					case 5:
						mask = 61;
						break;
					default:
						mask = 31;
						break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			table[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (secondBlock) break;

			//switch to the second packed block
			packed = "";
			packedLength = packed.length();
			chunkLength = '\n';
			pos = -1;
			key = 120;
			secondBlock = true;
		}
		STRINGS = table;
	}
	
	/** fill x/y coordinate header entries */
	static public boolean fillCoordinates(Ensemble ensemble){
		try{
			RefractionContext context = RefractionContext.getInstance();
			if (context.usesIndexCoordinates()){
				return fillCoordinatesFromIndex(ensemble);
			} else {
				return fillCoordinatesFromInlineCrossline(ensemble);
			}
		} catch (Exception e){
			ExceptionMonitor.add(e);
		}
		return false;
	}
	
	/** fill x/y coordinate header entries as converted from data index
	 * coordinates */
	static public boolean fillCoordinatesFromIndex(Ensemble ensemble){
		try{
			RefractionContext context = RefractionContext.getInstance();

			//validate exists
			if(ensemble == null) return false;
			if(ensemble.dictionary().containsEntry(STRINGS[27], STRINGS[18]) == false)  return false;

			//get index
			int x_index = ensemble.dictionary().addEntry(STRINGS[27], STRINGS[29], DataType.Double);
			int y_index = ensemble.dictionary().addEntry(STRINGS[27], STRINGS[8], DataType.Double);
			int dimx_index = ensemble.dictionary().getEntryIndex(STRINGS[27], STRINGS[7]);
			GridGeometry geometry = context.getGridGeometry();

			//handle trace
			for(int t=0; t < ensemble.traceCount(); t++){
				EnsembleTrace trace = ensemble.trace(t);
				int dimx = trace.header().getInt(dimx_index);
				double dx = geometry.indexToX(dimx);
				double dy = geometry.indexToY(dimx);

				//save trace
				trace.header().putDouble(x_index, dx);
				trace.header().putDouble(y_index, dy);
			}
			return true;

		} catch (Exception e){
			ExceptionMonitor.add(e);
		}
		return false;
	}
	
	/** fill x/y coordinate header entries as converted from inline/crossline
	 *  coordinates */
	static public boolean fillCoordinatesFromInlineCrossline(Ensemble ensemble){
		try{
			RefractionContext context = RefractionContext.getInstance();

			//validate exists
			if(ensemble == null) return false;
			if(ensemble.dictionary().containsEntry(STRINGS[0], STRINGS[19]) == false)  return false;
			if(ensemble.dictionary().containsEntry(STRINGS[27], STRINGS[26]) == false)  return false;

			//create entry
			ensemble.dictionary().addEntry(STRINGS[27], STRINGS[9], DataType.Double);
			ensemble.dictionary().addEntry(STRINGS[27], STRINGS[25], DataType.Double);
			int x_index = ensemble.dictionary().addEntry(STRINGS[27], STRINGS[2], DataType.Double);
			int y_index = ensemble.dictionary().addEntry(STRINGS[27], STRINGS[22], DataType.Double);
			int il_index = ensemble.dictionary().getEntryIndex(STRINGS[27], STRINGS[20]);
			int xl_index = ensemble.dictionary().getEntryIndex(STRINGS[27], STRINGS[16]);
			Grid3D_Conversion grid = context.getGrid3DConversion();

			//handle trace
			for(int t=0; t < ensemble.traceCount(); t++){
				EnsembleTrace trace = ensemble.trace(t);
				int il = trace.header().getInt(il_index);
				int xl = trace.header().getInt(xl_index);
				grid.setInlineCrossline(il, xl);
				double il2 = grid.worldX;
				double xl2 = grid.worldY;

				//save trace
				trace.header().putDouble(x_index, il2);
				trace.header().putDouble(y_index, xl2);
			}
			return true;

		} catch (Exception e){
			ExceptionMonitor.add(e);
		}
		return false;
	}
		
	/** interpolate midpoints */
	static public boolean fillMidpoints(Ensemble e){
		try{
			RefractionContext context = RefractionContext.getInstance();

			//validate
			if(e == null) return false;
			if(e.dictionary().containsEntry(STRINGS[13], STRINGS[24]) == false)  return false;
			if(e.dictionary().containsEntry(STRINGS[17], STRINGS[1]) == false)  return false;
			if(e.dictionary().containsEntry(STRINGS[14], STRINGS[21]) == false)  return false;
			if(e.dictionary().containsEntry(STRINGS[6], STRINGS[10]) == false)  return false;

			//get index
			int mx_index = e.dictionary().addEntry(STRINGS[27], STRINGS[15], DataType.Double);
			int my_index = e.dictionary().addEntry(STRINGS[27], STRINGS[3], DataType.Double);
			int sx_index = e.dictionary().getEntryIndex(STRINGS[17], STRINGS[21]);
			int sy_index = e.dictionary().getEntryIndex(STRINGS[17], STRINGS[10]);
			int rx_index = e.dictionary().getEntryIndex(STRINGS[6], STRINGS[21]);
			int ry_index = e.dictionary().getEntryIndex(STRINGS[6], STRINGS[10]);
			context.getGrid3DConversion();

			//write header information
			double mx, my, sx, sy, rx, ry;
			for(int t=0; t < e.traceCount(); t++){
				EnsembleTrace trace = e.trace(t);

				sx = trace.header().getDouble(sx_index);
				sy = trace.header().getDouble(sy_index);
				rx = trace.header().getDouble(rx_index);
				ry = trace.header().getDouble(ry_index);
				mx = (sx + rx) * 0.5;
				my = (sy + ry) * 0.5;

				//add entries
				trace.header().putDouble(mx_index, mx);
				trace.header().putDouble(my_index, my);
				
			}
			return true;
		} catch (Exception ex){
			ExceptionMonitor.add(ex);
		}
		return false;
		
	}
	
	/** if available, fill static header values and trace polarity
	 * based on static values
	 * uses tables if indicated */
	static public void fillDelayTimes(Ensemble e, boolean useTables) throws Exception{
		try{
			RefractionContext context = RefractionContext.getInstance();
			if(context.isReady() == false) return;
			if(e == null) return;
			if(e.dictionary().containsEntry(STRINGS[17], STRINGS[23]) == false) return;
			if(e.dictionary().containsEntry(STRINGS[6], STRINGS[11]) == false) return;

			//get index
			int sr_index = e.dictionary().getEntryIndex(STRINGS[17], STRINGS[11]);			
			int rt_index = e.dictionary().getEntryIndex(STRINGS[6], STRINGS[11]);
			int status_index = -9999;
			if(e.dictionary().containsEntry(STRINGS[27], STRINGS[4])) status_index = e.dictionary().getEntryIndex(STRINGS[27], STRINGS[5]);
			int mt_index = e.dictionary().addEntry(STRINGS[27], STRINGS[11], DataType.Float);

			//update header values with table lookups
			if(useTables){

				//get source table
				Table_Abstract sourceTable = context.shotTable();
				HashMap_Integer sourceMap = context.getShotIndexMap();
				int s_pos_index = e.dictionary().getEntryIndex(STRINGS[17], STRINGS[12]);
				int s_st_index = sourceTable.column_indexOfColumn(STRINGS[11]);

				//get receiver table
				Table_Abstract receiverTable = context.receiverTable();
				HashMap_Integer receiverMap = context.getReceiverIndexMap();
				int r_pos_index = e.dictionary().getEntryIndex(STRINGS[6], STRINGS[28]);
				int r_st_index = receiverTable.column_indexOfColumn(STRINGS[11]);

				for(int t=0; t < e.traceCount(); t++){

					//get trace information
					EnsembleTrace trace = e.trace(t);

					//get shot information
					int s_pos = trace.header().getInt(s_pos_index);
					int r_pos = trace.header().getInt(r_pos_index);

					//compare to map
					if(sourceMap.containsKey(s_pos) == false) continue;
					if(receiverMap.containsKey(r_pos) == false) continue;

					//get row index
					int s_row = sourceMap.get(s_pos);
					int r_row = receiverMap.get(r_pos);

					//update trace
					double s_st_val = sourceTable.getDouble(s_row, s_st_index);
					trace.header().putDouble(sr_index, s_st_val);
					double r_st_val = receiverTable.getDouble(r_row, r_st_index);
					trace.header().putDouble(rt_index, r_st_val);

				}

			}

			//iterate trace headers
			for(int t=0; t < e.traceCount(); t++){

				//get trace information
				EnsembleTrace trace = e.trace(t);

				//update status byte, accounting for header status information
				int status = 1;
				if(status_index >= 0){
					boolean header_status = Tools_Ensemble.getFlag(trace, status_index, 1);
					if(header_status) status = -1;
				}
				
				//get header values
				int s_val = trace.header().getInt(sr_index);
				int r_val = trace.header().getInt(rt_index);
				int mt_double = s_val * r_val * status;
				if(mt_double > 0) trace.data().setPolarity(1);
				else trace.data().setPolarity(-1);
				trace.header().putDouble(mt_index, mt_double);
			}
			
		} catch (Exception ex){
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
}
