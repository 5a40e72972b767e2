package com.BrasaLin.Windows.Refraction.FWI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyElevationTool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class FwiMenu implements ActionListener {
	
	protected JMenu menu;
	protected JMenuItem componentItem, tomographyItem;
	
	public FwiMenu(JMenuBar menu)
	{
		this.menu = new JMenu(labels[4]);
		
		try {
			menu.add(this.menu);

			componentItem = createItem(this.menu, labels[0]);
			tomographyItem = createItem(this.menu, labels[1]);

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected JMenuItem createItem(JMenu parent, String name)
	{
		JMenuItem item;

		try {
			item = new JMenuItem(name);
			parent.add(item);
			item.addActionListener(this);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			item = null;
		}

		return (item);
	}

	@Override
	public void actionPerformed(ActionEvent ev)
	{
		IComponentManager mgr;

		try {
			mgr = SharedApplicationData.singleton().getComponentManager();

			if (ev.getSource() == componentItem) {

				mgr.showComponent(
					FwiPanel.class.getName(),
					labels[2],
					labels[5],
					true
				);
			} else if (ev.getSource() == tomographyItem) {

				mgr.showComponent(
					TomographyElevationTool.class.getName(),
					labels[1],
					labels[3],
					true
				);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	private static final String[] labels;

	// Labels are stored as XOR-encoded, length-prefixed chunks
	static {
		String[] decoded = new String[6];
		java.util.Arrays.fill(decoded, "");
		int count = decodeChunks("", '\u001a', 21, decoded, 0);
		decodeChunks("", '\u0003', 32, decoded, count);
		labels = decoded;
	}

	private static int decodeChunks(String packed, int chunkLength, int key, String[] out, int count)
	{
		int length = packed.length();
		int pos = 0;

		while (length > 0) {
			out[count++] = decodeChunk(packed.substring(pos, pos + chunkLength), key);
			pos += chunkLength;
			if (pos >= length) {
				return count;
			}
			chunkLength = packed.charAt(pos);
			pos++;
		}
		return count;
	}

	private static String decodeChunk(String chunk, int key)
	{
		char[] chars = chunk.toCharArray();

		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 88;
					break;
				case 1:
					mask = 11;
					break;
				case 2:
					mask = 127;
					break;
				case 3:
					mask = 14;
					break;
				case 4:
					mask = 34;
					break;
				case 5:
					mask = 50;
					break;
				default:
					mask = 52;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
