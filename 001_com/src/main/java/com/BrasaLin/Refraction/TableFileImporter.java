package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedReader;
import java.io.FileReader;

/** static utility tools to import table files 
 * given the file path */
public class TableFileImporter {

	/** decoded string table */
	private static final String[] STRINGS;

	static {
		String[] table = new String[6];
		java.util.Arrays.fill(table, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '=';
		int pos = -1;
		int key = 106;
		boolean secondBlock = false;
		while (packedLength > 0) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
					case 0:
						mask = 120;
						break;
					case 1:
						mask = 125;
						break;
					case 2:
						mask = 1;
						break;
					case 3:
						mask = 41;
						break;
					case 4:
						mask = 88;
						break;
					case 5:
						mask = 64;
						break;
					default:
						mask = 9;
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
			chunkLength = '\u000e';
			pos = -1;
			key = 56;
			secondBlock = true;
		}
		STRINGS = table;
	}

	public static void importStationFiles(){
		try{
			
			//import receivers
			RefractionContext context = RefractionContext.getInstance();
			String path = STRINGS[0];
			importValuesFromFile(path, context.receiverTable());
			
			//import shots
			path = STRINGS[1];
			importValuesFromFile(path, context.shotTable());
			
		}catch (Exception e){
			ExceptionMonitor.add(e);
		}
	}
	
	/** read station values from the given file into a new
	 * table column, then write the table */
	public static void importValuesFromFile(String path, Table_Abstract table){
		try{
			//create table connection
			RefractionContext context = RefractionContext.getInstance();
			HashMap_Integer map = new HashMap_Integer();		
			int s_column = table.column_indexOfColumn(STRINGS[5]);

			for(int i=0; i < table.row_count(); i++){

				//get station number
				int st_no = table.getInt(i, s_column);
				if(map.containsKey(st_no)) {
					System.out.println(STRINGS[3] + st_no);
				}
				map.put(st_no, i);
			}

			//append value column
			int tt_index = table.column_append(STRINGS[2], DataType.Double);

			//remove existing values
			for(int i=0; i < table.row_count(); i++){
				table.putDouble(i, tt_index, -9999.0);
			}

			//read lines, add to map
			BufferedReader reader = new BufferedReader(new FileReader(path));
			String line = reader.readLine();
			while (line != null) {

				//get header information
				if(line.startsWith("")){
					String num_str = line.substring(12, 20);
					String value_str = line.substring(25, 35);				
					int no = Integer.parseInt(num_str);
					double time = Double.parseDouble(value_str);

					//add to map
					if(map.containsKey(no)){
						int i = map.get(no);
						table.putDouble(i, tt_index, time);
					}
				}

				//advance
				line = reader.readLine();
			}

			//write final table
			context.getTableWriter().write(table, STRINGS[4]);

		} catch (Exception ex){
			ExceptionMonitor.add(ex);
		}
	}
}
