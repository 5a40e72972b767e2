/*
 * Supplies the application's fonts in two ways: fixed static fonts built once at class load from
 * names unpacked in the static initializer, and fonts sized relative to the main frame's font.
 * getFont creates the lazy singleton through getInstance, whose constructor caches the frame font
 * under key 0. deriveFont then returns a cached font, or builds one with the same name and style
 * and a size offset by delta.
 */
package com.BrasaLin.Tools;

import com.SoldeBex.Map.HashKey_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Font;
import java.util.HashMap;

import javax.swing.JFrame;

/********************************************************************************
 *
 * The Font singleton class is used to consolidate all the font definitions for the
 * applications global look and feel.
 * 
 *
 */		
public class AppFonts
{
	public static final Font SMALL_FONT;
	public static final Font TINY_FONT;
	public static final Font BODY_FONT;	
	public static final Font MEDIUM_FONT;	
	public static final Font LARGE_FONT;	
	public static final Font TITLE_FONT;	
	public static final Font CAPTION_FONT;

	protected HashMap<HashKey_Integer, Font> fontCache = new HashMap<HashKey_Integer, Font>();
	/**
	 * Mutable probe key reused by deriveFont for every lookup, so it is never itself put into the
	 * cache.
	 */
	protected HashKey_Integer lookupKey = new HashKey_Integer(0);
	
	protected Font defaultFont;

	protected static AppFonts instance = null;

	protected AppFonts()
	{
		try
		{
			JFrame frame = SharedApplicationData.singleton().appFrame();
			defaultFont = frame.getFont();
			fontCache.put(new HashKey_Integer(0), defaultFont);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	public static Font getFont(int delta)
	{
		try
		{
			// Returns null if anything here throws, for example when getInstance yields null.
			return getInstance().deriveFont(delta);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}
	protected Font deriveFont(int delta)
	{
		try
		{
			lookupKey.value = delta;
			if(fontCache.containsKey(lookupKey))
				return fontCache.get(lookupKey);

			// Example: with a 12-point frame font, delta 4 gives a 16-point font and delta -2
			// gives a 10-point font.
			Font font = new Font(defaultFont.getName(), defaultFont.getStyle(), defaultFont.getSize() + delta);
			HashKey_Integer key = new HashKey_Integer(delta);
			fontCache.put(key, font);
			return font;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return defaultFont;
		}
	}
	public static AppFonts getInstance()
	{
		try
		{
			if(instance == null)
				instance = new AppFonts();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			instance = null;
		}
		return instance;
	}
	static 
	{
		String[] strings = new String[3];
		java.util.Arrays.fill(strings, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// Segments are length-prefixed: the first length is fixed here, and each later length is
		// read from the char just after the previous segment.
		char segmentLength = '\n';
		int pos = -1;
		while (packedLength > 0)
		{
			pos++;
			char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
			for (int ii = 0, n = chars.length; ii < n; ii++)
			{
				int mask;
				switch (ii % 7)
				{
					case 0:
						mask = 58;
						break;
					case 1:
						mask = 15;
						break;
					case 2:
						mask = 13;
						break;
					case 3:
						mask = 117;
						break;
					case 4:
						mask = 35;
						break;
					case 5:
						mask = 123;
						break;
					default:
						mask = 68;
						break;
				}
				// Each char is XORed with 97 combined with a mask that cycles every 7 positions;
				// XOR is its own inverse, so the same step both packs and unpacks.
				chars[ii] = (char)(chars[ii] ^ (97 ^ mask));
			}
			strings[count++] = new String(chars).intern();
			if ((pos += segmentLength) >= packedLength)
				break;
			segmentLength = packed.charAt(pos);
		}
		// Entry 1 of the unpacked names is shared by five sizes, while entries 2 and 0 give the
		// small and caption fonts.
		SMALL_FONT = new Font(strings[2], Font.PLAIN, 10);
		TINY_FONT = new Font(strings[1], Font.PLAIN, 10);
		BODY_FONT = new Font(strings[1], Font.PLAIN, 12);	
		MEDIUM_FONT = new Font(strings[1], Font.PLAIN, 14);	
		LARGE_FONT = new Font(strings[1], Font.PLAIN, 16);	
		TITLE_FONT = new Font(strings[1], Font.PLAIN, 20);	
		CAPTION_FONT = new Font(strings[0], Font.PLAIN, 10);
	}
}
