/*
 * Fills nineteen public string constants once, at class load, by decoding packed character blocks.
 * The decoded parts are then assigned to the constants in a fixed order that does not follow their
 * sequence.
 */
package com.SoldeBex.Shared;

public class Aram {

	public static final String constant0, constant1, constant2, constant3, constant4,
								constant5, constant6, constant7, constant8, constant9,
								constant10, constant11, constant12, constant13,
								constant14, constant15, constant16, constant17,
								constant18;
	
	// decodes two packed blocks; each part after the first is preceded by its length character
	static {
		String[] r = new String[19];
		java.util.Arrays.fill(r, "");
		int count = 0;
		String s = "";
		int lenS = s.length();
		char partLength = 3;
		int pos = -1;
		
		// Each part is XORed char by char with a key chosen by index modulo 7, with start 66 for
		// the first block and 86 for the second. After each part, the next char gives the next
		// part's length. When the first block runs out, the second block loads with a first part
		// length of 9, and the loop ends when that block is exhausted.
		outer:
		while (lenS > 0) {
			int start = 66;
			pos++;
			String m = s.substring(pos, pos + partLength);
			int stage = -1;
			
			while (true) {
				char[] c = m.toCharArray();
				
				for (int j = 0, lenR = c.length; j < lenR; j++) {
					switch (j % 7) {
					    case 0: { c[j] ^= (start ^ 31); break; }
					    case 1: { c[j] ^= (start ^ 6); break; }
					    case 2: { c[j] ^= (start ^ 5); break; }
					    case 3: { c[j] ^= (start ^ 60); break; }
					    case 4: { c[j] ^= (start ^ 31); break; }
					    case 5: { c[j] ^= (start ^ 87); break; }
					    default: { c[j] ^= (start ^ 119); break; }
					}
				}
				
				r[count++] = (new String(c)).intern();
				pos += partLength;
				
				if (pos < lenS) {
					partLength = s.charAt(pos);
					
					if (stage != 0) continue outer;
				}
				else if (stage == 0) {
					break outer;
				}
				else {
					s = "";
					lenS = s.length();
					partLength = 9;
					pos = -1;
				}
				
				start = 86;
				pos++;
				m = s.substring(pos, pos + partLength);
				stage = 0;
			}
		}
		
		constant0 = r[0];
		constant1 = r[5];
		constant2 = r[15];
		constant3 = r[1];
		constant4 = r[4];
		constant5 = r[9];
		constant6 = r[2];
		constant7 = r[6];
		constant8 = r[7];
		constant9 = r[18];
		constant10 = r[8];
		constant11 = r[16];
		constant12 = r[11];
		constant13 = r[3];
		constant14 = r[13];
		constant15 = r[17];
		constant16 = r[14];
		constant17 = r[12];
		constant18 = r[10];
	}
}
