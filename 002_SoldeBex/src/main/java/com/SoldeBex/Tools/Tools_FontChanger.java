package com.SoldeBex.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.util.ArrayList;

// makes the font of a widget (and, when asked, of every widget inside it) larger or smaller by some points
public class Tools_FontChanger
{
	public static void changeSizeOfFont(Component component, int sizeChange)
	{
		changeSizeOfFont(component, sizeChange, null, false, false);
	}

	public static void changeSizeOfFont(Component component, int sizeChange, boolean bold)
	{
		changeSizeOfFont(component, sizeChange, null, false, bold);
	}

	public static void changeSizeOfFont(Component component, int sizeChange, Font baseFont, boolean recursive)
	{
		changeSizeOfFont(component, sizeChange, baseFont, recursive, false);
	}

	// baseFont: the font to start from (null: each widget's own font)
	public static void changeSizeOfFont(Component component, int sizeChange, Font baseFont, boolean recursive, boolean bold)
	{
		try
		{
			if(component == null) return;

			// the fonts are all read before any is set, as a child that has no font of its own shows its parent's
			ArrayList<Component> components = new ArrayList<Component>();
			collect(component, recursive, components);
			ArrayList<Font> fonts = new ArrayList<Font>();
			for(Component c : components)
			{
				// With a base font every widget gets that font resized, whatever font it had.
				fonts.add(baseFont != null ? baseFont : c.getFont());
			}

			for(int i=0;i<components.size();i++)
			{
				Font font = fonts.get(i);
				// A widget with no font, own or inherited, is skipped.
				if(font == null) continue;
				// The size never drops below one point: 12 with -4 gives 8, with -20 gives 1.
				float size = Math.max(1.0f, font.getSize2D() + sizeChange);
				// Bold is only ever added; false keeps the font's own style instead of taking bold
				// away.
				int style = bold ? (font.getStyle() | Font.BOLD) : font.getStyle();
				components.get(i).setFont(font.deriveFont(style, size));
			}
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}

	protected static void collect(Component component, boolean recursive, ArrayList<Component> components)
	{
		// The parent comes before its children, depth first.
		components.add(component);
		if(recursive && component instanceof Container)
		{
			for(Component child : ((Container) component).getComponents())
			{
				collect(child, true, components);
			}
		}
	}
}
