package com.BrasaLin.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Image;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

/********************************************************************************
 * 
 * This class has methods for initializing and loading application images and icon and 
 * putting them on buttons and toolbars.  It has fetch methods for icons that 
 * work like a lookup table containing objects.  When initializing the singleton 
 * class it iterates through a list of resource strings and converts them into 
 * images with the fetch calls.
 * 
 *
 */		
public class ToolIcons
{
	protected ImageIcon thirdIcon;
	protected ImageIcon fourthIcon;
	protected ImageIcon fifthIcon;
	protected ImageIcon sixthIcon;
	protected ImageIcon firstIcon;
	protected ImageIcon secondIcon;
		
	protected static ToolIcons instance = null;
	
	protected ToolIcons()
	{
		try
		{
			firstIcon = loadIcon(strings[5]);
			secondIcon = loadIcon(strings[0]);
			thirdIcon = loadIcon(strings[3]);
			fourthIcon = loadIcon(strings[1]);
			fifthIcon = loadIcon(strings[6]);
			sixthIcon = loadIcon(strings[2]);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static ImageIcon sharedFirstIcon()
	{
		return getInstance().getFirstIcon();
	}

	public static ImageIcon sharedSecondIcon()
	{
		return getInstance().getSecondIcon();
	}
	
	public ImageIcon getFirstIcon()
	{
		return firstIcon;
	}

	public ImageIcon getSecondIcon()
	{
		return secondIcon;
	}
	
	public static ImageIcon sharedSixthIcon()
	{
		return getInstance().getSixthIcon();
	}

	public static ImageIcon sharedFifthIcon()
	{
		return getInstance().getFifthIcon();
	}

	public static ImageIcon sharedFourthIcon()
	{
		return getInstance().getFourthIcon();
	}

	public static ImageIcon sharedThirdIcon()
	{
		return getInstance().getThirdIcon();
	}
	
	public ImageIcon getSixthIcon()
	{
		return sixthIcon;
	}

	public ImageIcon getFourthIcon()
	{
		return fourthIcon;
	}

	public ImageIcon getFifthIcon()
	{
		return fifthIcon;
	}

	public ImageIcon getThirdIcon()
	{
		return thirdIcon;
	}

	public static ToolIcons getInstance()
	{
		try
		{
			if(instance == null)
				instance = new ToolIcons();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			instance = null;
		}
		return instance;
	}
	public static URL findResource(String name)
	{
		try
		{
			return ToolIcons.class.getResource(strings[4] + name);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}
	
	public static JButton addButton(LinearLayoutWidget parentWidget, IconType spec, String tip, ActionListener action)
	{
		try
		{
			JButton btn = createButton(spec, tip, action);
			parentWidget.addComponent(btn, 0);
			return btn;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}
	public static JButton addButton(LinearLayoutWidget parentWidget, IconType spec, ActionListener action)
	{
		try
		{
			JButton btn = createButton(spec, action);
			parentWidget.addComponent(btn, 0);
			return btn;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}
	public static JButton addToolbarButton(JToolBar bar, IconType spec, String tip, ActionListener action)
	{
		try
		{
			JButton btn = createButton(spec, tip, action);
			bar.add(btn);
			return btn;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}
	public static JButton addToolbarButton(JToolBar bar, IconType spec, ActionListener action)
	{
		try
		{
			JButton btn = createButton(spec, action);
			bar.add(btn);
			return btn;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}
	public static ImageIcon createIcon(IconType spec)
	{
		try
		{
			URL iconURL = findResource(spec.Bitmap);
			return new ImageIcon(iconURL);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}
	public static Image createImage(IconType spec)
	{
		try
		{
			URL iconURL = findResource(spec.Bitmap);
			ImageIcon im = new ImageIcon(iconURL);
			return im.getImage();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}
	public static ImageIcon loadIcon(String str)
	{
		try
		{
			URL iconURL = findResource(str);
			return new ImageIcon(iconURL);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}
	public static JButton createButton(IconType spec, ActionListener action)
	{
		try
		{
			return createButton(spec.Bitmap, spec.DefaultText, spec.ToolTip, action);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}
	public static JButton createButton(IconType spec, String tip, ActionListener action)
	{
		try
		{
			return createButton(spec.Bitmap, spec.DefaultText, tip, action);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}
	public static JButton createButton(String bitmapName, String defaultText, String toolTip, ActionListener action)
	{
		try
		{
			String text = defaultText;
			if(text == null)
				text = "";
			URL iconURL = findResource(bitmapName);

			JButton btn = new JButton();
			if(iconURL != null)
				btn.setIcon(new ImageIcon(iconURL, text));
			else
				btn.setText(text);

			if(action != null)
				btn.addActionListener(action);
		
			if(toolTip != null)
				btn.setToolTipText(toolTip);
			return btn;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}
	private static final String strings[];
	static 
	{
		String[] decoded = new String[7];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		// the table is packed into two strings, each unmasked with its own seed
		for (int part = 0; part < 2; part++)
		{
			String packed = part == 0 ? "" : "";
			int seed = part == 0 ? 79 : 105;
			int packedLength = packed.length();
			char segmentLength = '\u0006';
			int pos = -1;
			while (packedLength > 0)
			{
				pos++;
				char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
				for (int k = 0; k < chars.length; k++)
				{
					int mask;
					switch (k % 7)
					{
						case 0:
							mask = 106;
							break;
						case 1:
							mask = 87;
							break;
						case 2:
							mask = 16;
							break;
						case 3:
							mask = 69;
							break;
						case 4:
							mask = 54;
							break;
						case 5:
							mask = 29;
							break;
						default:
							mask = 13;
							break;
					}
					chars[k] = (char)(chars[k] ^ (seed ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				if ((pos += segmentLength) >= packedLength)
					break;
				segmentLength = packed.charAt(pos);
			}
		}
		strings = decoded;
	}
}
