/*
 * Holds a public list of header descriptions. Each Entry describes one header field by byte offset
 * and length, scale, precision, decimal places, data type and an enabled flag.
 */
package com.SoldeBex.Seismic.JavaSeis;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

public class JavaSeisHeaderDictionary {
	public class Entry {
		public boolean enabled;
		public int byteOffset, byteLength;
		public int scale, precision, decimalPlaces;
		public String name, description, headerName, headerUnits;
		public DataType dataType;
		public int headerIndex;
		
		private static final String defaultName; 
		
		
		// decodes the default name
		static {
			// Builds the default name one char at a time. Each char is XORed with a key chosen by
			// its position modulo 7 and combined with start, and the result is interned so all
			// entries share one instance.
			char[] c = "".toCharArray();
			
			for (int i = 0, start = 54, len = c.length; i < len; i++) {
				switch (i % 7) {
					case 0: { c[i] ^= (start ^ 115); break; }
					case 1: { c[i] ^= (start ^ 9); break; }
					case 2: { c[i] ^= (start ^ 73); break; }
					case 3: { c[i] ^= (start ^ 5); break; }
					case 4: { c[i] ^= (start ^ 48); break; }
					case 5: { c[i] ^= (start ^ 52); break; }
					default: { c[i] ^= (start ^ 48); break; }
				}
			}
			
			defaultName = new String(c).intern();
		}
		
		
		/**
		 * New entries start disabled, typed Int, with an empty description and the shared default
		 * name. Offsets, lengths, scale and header index keep Java's default of zero.
		 */
		public Entry() {
			super();
			
			int[] cached = JavaSeisWrapper.getCachedValues();
			
			this.enabled = false;
			
			this.name = defaultName;
			
			this.description = "";
			
			this.dataType = DataType.Int;
			
			if (cached != null) {
				ExceptionMonitor.setActive(ExceptionMonitor.isActive());
			}
		}
	}

	
	public ArrayList<Entry> entries;
	
	
	public JavaSeisHeaderDictionary() {
		super();
		
		entries = new ArrayList<Entry>();
	}
	
	
	public void confirmDictionary() {
	}
}
