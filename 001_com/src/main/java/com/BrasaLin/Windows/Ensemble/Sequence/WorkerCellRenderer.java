package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class WorkerCellRenderer implements ListCellRenderer {

	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		try{
			if(!(value instanceof EnsembleWorker_Base)){
				return new JLabel(stringTable[1]);
			}
			
			EnsembleWorker_Base worker=(EnsembleWorker_Base)value;

			return null;
		}
		catch(Exception e){
			e.printStackTrace();
			return new JLabel(stringTable[0]);
		}
	}
	
    private static final String[] stringTable;
    static {
        String[] sTable = new String[2];
        java.util.Arrays.fill(sTable, "");
        int pos = 0;
        String packed = "";
        char segmentLength = '\u0005';
        int key = 85;
        int ct = -1;
        while (packed.length() > 0) {
            ct++;
            char[] chars = packed.substring(ct, ct + segmentLength).toCharArray();
            for (int n = 0; n < chars.length; n++) {
                int mask;
                switch (n % 7) {
                    case 0: mask = 93; break;
                    case 1: mask = 91; break;
                    case 2: mask = 76; break;
                    case 3: mask = 25; break;
                    case 4: mask = 70; break;
                    case 5: mask = 70; break;
                    default: mask = 72; break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
            }
            sTable[pos++] = new String(chars).intern();
            if ((ct += segmentLength) < packed.length()) {
                segmentLength = packed.charAt(ct);
                continue;
            }
            break;
        }
        stringTable = sTable;
    }

}
