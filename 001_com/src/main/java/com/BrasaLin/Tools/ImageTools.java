package com.BrasaLin.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Loads images that the program carries as resources, in the icon folder that ToolIcons uses.
 */
public class ImageTools
{
	/** The image resource of that name as an icon, or null when there is none. */
	public static ImageIcon loadIcon(String name)
	{
		try
		{
			URL url = ToolIcons.findResource(name);
			if (url == null)
				return null;
			ImageIcon icon = new ImageIcon(url);
			// ImageIcon reports a width of -1 or less when the image fails to load, and that is
			// treated as having no icon.
			if (icon.getIconWidth() <= 0)
				return null;
			return icon;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}
}
