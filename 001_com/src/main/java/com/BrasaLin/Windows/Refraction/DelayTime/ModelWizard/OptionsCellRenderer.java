/*
 * Draws table cells with a single shared options panel, recolouring it for selected or unselected
 * state on every call.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class OptionsCellRenderer  extends OptionsPanel implements TableCellRenderer 
	{
	public OptionsCellRenderer() 
		{
		super();
		// Opaque so that the background set for each cell is actually painted.
		setOpaque(true);
		}

	public Component getTableCellRendererComponent
		(JTable table, Object content, boolean isSelected, boolean hasFocus, int row, int column) 
		{
		// The same instance is returned for every cell, so both colours are reset on each call;
		// otherwise the previous cell's colours would carry over.
		if (isSelected) 
			{
			setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
			} 
		else 
			{
			setForeground(table.getForeground());
			// Unselected cells take their background from the look-and-feel colour named by
			// backgroundKey rather than from the table's own background.
			setBackground(UIManager.getColor(backgroundKey));
			}
		return this;
		}
	
	private static final String backgroundKey;
	// decodes the UIManager key used for the background colour
	static
	{
		char[] temp="".toCharArray();
		int len=temp.length;
		int digestStart=41;
		for(int i=0; len>i; ++i)
		{
			int index=i;
			int currentChar=temp[index];
			int len0=index%7;
			switch (len0) {
			case 0:
				len0=23;
				break;
			case 1:
				len0=37;
				break;
			case 2:
				len0=23;
				break;
			case 3:
				len0=106;
				break;
			case 4:
				len0=41;
				break;
			case 5:
				len0=127;
				break;
			default:
				len0=50;
			}
			temp[index]=(char) (currentChar ^ (digestStart ^ len0));
		}
		backgroundKey=new String(temp).intern();
	}

	}
