/*
 * Builds one shared set of seven Swing icons from classpath resources. A static initializer fills
 * a table of eight resource strings. Slot 1 is a path prefix that loadResource puts before each of
 * the other seven names, and the protected constructor loads one icon from each remaining slot.
 * Every static getter goes through getInstance, which creates the library on its first call, so
 * the icons are loaded the first time any getter runs.
 */
package com.BrasaLin.Windows.Icons;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.net.URL;

import javax.swing.ImageIcon;

public class IconLibrary
{
	protected ImageIcon primaryIcon;
	protected ImageIcon secondaryIcon;
	protected ImageIcon tertiaryIcon;
	protected ImageIcon quaternaryIcon;
	protected ImageIcon quinaryIcon;
	protected ImageIcon senaryIcon;
	protected ImageIcon septenaryIcon;
	protected static IconLibrary instance;
	/**
	 * Eight entries filled by the static initializer. Index 1 is the lookup prefix, and indexes 0
	 * and 2 to 7 each name one icon resource.
	 */
	private static final String[] resourceStrings;
	private static String basePath = "";
	public static void setBasePath(String path)
	{
		basePath = path;
	}
	public static String getBasePath()
	{
		return basePath;
	}
	
	/**
	 * Joins the prefix from resourceStrings[1] with the given name and resolves it through
	 * Class.getResource, so a prefix without a leading slash is taken relative to this class's
	 * package. Any exception is passed to ExceptionMonitor and null is returned.
	 */
	public URL loadResource(String resourceName)
	{
		try
		{
			String resourcePath = resourceStrings[1] + resourceName;
			
			return IconLibrary.class.getResource(resourcePath);
			
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return null;
	}
	public static ImageIcon getQuaternaryIcon()
	{
		return getInstance().quaternaryIcon;
	}
	public static ImageIcon getQuinaryIcon()
	{
		return getInstance().quinaryIcon;
	}
	public static ImageIcon getPrimaryIcon()
	{
		return getInstance().primaryIcon;
	}
	public static ImageIcon getSecondaryIcon()
	{
		return getInstance().secondaryIcon;
	}
	public static ImageIcon getTertiaryIcon()
	{
		return getInstance().tertiaryIcon;
	}
	public static ImageIcon getSenaryIcon()
	{
		return getInstance().senaryIcon;
	}
	public static ImageIcon getSeptenaryIcon()
	{
		return getInstance().septenaryIcon;
	}
	/**
	 * Loads all seven icons inside one try block. If one load throws, that icon and every icon
	 * assigned after it stay null, while the ones assigned before it keep their values.
	 */
	protected IconLibrary()
	{
		try
		{
			
			
			primaryIcon = new ImageIcon(this.loadResource(resourceStrings[5]));
			
			tertiaryIcon = new ImageIcon(this.loadResource(resourceStrings[0]));
			
			secondaryIcon = new ImageIcon(this.loadResource(resourceStrings[7]));

			quaternaryIcon = new ImageIcon(this.loadResource(resourceStrings[3]));

			quinaryIcon = new ImageIcon(this.loadResource(resourceStrings[2]));
			
			senaryIcon = new ImageIcon(this.loadResource(resourceStrings[4]));
			
			septenaryIcon = new ImageIcon(this.loadResource(resourceStrings[6]));
			
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	/**
	 * Creates the instance on the first call and returns the same object on later calls. If
	 * construction throws, the exception is recorded and null is returned, and instance stays null
	 * so the next call tries again.
	 */
	public static IconLibrary getInstance()
	{
		try
		{
			if (instance == null)
			{
				instance = new IconLibrary();
			}
			
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
		return instance;
	}

	// Decodes the resource names from two length-prefixed blocks.
	static 
	{
		String[] strings = new String[8];
		java.util.Arrays.fill(strings, "");
		int stringIndex = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLen = 11;
		int dataIndex = -1;
		int chunkKey = 44;
		boolean secondBlock = false;
		
		// Each pass takes chunkLen characters starting one past dataIndex; with chunkLen 11 and
		// dataIndex -1, the first string is characters 0 to 10 and the character at 11 gives the
		// next length. Each character is XORed with chunkKey XOR a mask that repeats every seven
		// positions.
		while (dataLength > 0)
		{
			++dataIndex;
			char[] chunkData = data.substring(dataIndex, dataIndex + chunkLen).toCharArray();
			
			for (int lp1 = 0; lp1 < chunkData.length; ++lp1)
			{
				int mask;
				switch (lp1 % 7)
				{
				case 0:
					mask = 39;
					break;
				case 1:
					mask = 40;
					break;
				case 2:
					mask = 76;
					break;
				case 3:
					mask = 4;
					break;
				case 4:
					mask = 88;
					break;
				case 5:
					mask = 42;
					break;
				default:
					mask = 19;
					break;
				}
				
				chunkData[lp1] = (char)(chunkData[lp1] ^ (chunkKey ^ mask));
			}
			
			strings[stringIndex] = new String(chunkData).intern();
			
			++stringIndex;
			
			dataIndex += chunkLen;
			
			if (dataIndex < dataLength)
			{
				chunkLen = data.charAt(dataIndex);
				continue;
			}
			
			// When the first block runs out, the second block is loaded with its own starting
			// length and key, and its strings keep filling the same array. When the second block
			// runs out, the loop ends.
			if (secondBlock)
			{
				break;
			}
			
			data = "";
			dataLength = data.length();
			chunkLen = 9;
			dataIndex = -1;
			chunkKey = 42;
			secondBlock = true;
		}
		
		resourceStrings = strings;
		
		// Runs after resourceStrings is assigned, so any getInstance call finds the table already
		// filled.
		instance = null;
	}
}
