/*
 * Renders each JTable cell as a button whose text is the cell value, reusing this one button for
 * every cell. Selected cells take the table's selection colors; other cells take the table
 * foreground and a UIManager color looked up with colorKey, which the static block computes once
 * when the class loads.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * @typename ButtonCellRenderer
 */
public class ButtonCellRenderer extends JButton implements javax.swing.table.TableCellRenderer
{    
    private static final String colorKey;
    static {
        // Each character is XORed with the seed and then with one of seven values picked by its
        // index modulo 7, so characters 0 and 7 get the same second value; interning lets every
        // lookup share one String.
        char[] obfuscated = "".toCharArray();
        int seed = 34;
        for(int i=0;i<obfuscated.length;i++)
        {
            obfuscated[i] ^= seed;
            switch(i%7)
            {
                case 0: obfuscated[i] ^= 121; break;
                case 1: obfuscated[i] ^= 16; break;
                case 2: obfuscated[i] ^= 16; break;
                case 3: obfuscated[i] ^= 29; break;
                case 4: obfuscated[i] ^= 93; break;
                case 5: obfuscated[i] ^= 44; break;
                default: obfuscated[i] ^= 88; break;
            }
        }

        colorKey = new String(obfuscated).intern();
    }
    
    public ButtonCellRenderer()
    {
        // Opaque so the background color set for each cell is actually painted.
        setOpaque(true);
    }
    
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected, boolean hasFocus, int row, int column)
    {
		int[] __calllog = CallGuard.getCallLog();
        if(isSelected)
        {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
            if(__calllog != null)
            {
                setForeground(table.getForeground());
                setBackground(UIManager.getColor(colorKey));
            }
        }
        else
        {
            setForeground(table.getForeground());
            setBackground(UIManager.getColor(colorKey));
        }
        setText((value ==null) ? "" : value.toString());
        return this;
    }
}
