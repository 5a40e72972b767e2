package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class TomographyMenu implements ActionListener
    {
    protected JMenu menu;  
    protected JMenuItem settingsItem;
    protected JMenuItem shotItem;
    protected JMenuItem receiverItem;
    protected JMenuItem tomographyItem;
    protected JMenuItem optionsItem;

  public TomographyMenu(JMenuBar menuBar)
     { menu = new JMenu(strings[2]);
     try
        {
        menuBar.add(menu);
        receiverItem = addMenuItem(menu, strings[3]);
        tomographyItem = addMenuItem(menu, strings[9]);
        menu.addSeparator();
        shotItem = addMenuItem(menu, strings[1]);
        }
     catch(Exception e) { ExceptionMonitor.add(e); }
     }
     
  protected JMenuItem addMenuItem(JMenu menu, String text)
     { try
        {
        JMenuItem item = new JMenuItem(text);
        menu.add(item);
        item.addActionListener(this);
        return item;
        }
     catch(Exception e) { ExceptionMonitor.add(e); }
     return null;
     }
     
  @Override public void actionPerformed(ActionEvent e)
     { try
        {
        IComponentManager manager = SharedApplicationData.singleton().getComponentManager();
        if (e.getSource() == shotItem)
           manager.showComponent(TomographyInteractivePanel.class.getName(), strings[5], strings[4], true);
        else if (e.getSource() == receiverItem)
           manager.showComponent(ModelData.class.getName(), strings[6], strings[0], true);
        else if (e.getSource() == tomographyItem)
           manager.showComponent(TomographyElevationTool.class.getName(), strings[7], strings[8], true);
        }
     catch(Exception ex) { ExceptionMonitor.add(ex); }
     }
  private static final String[] strings;
  // Decodes the encoded string table in two segments.
  static { String[] decoded = new String[10];
          java.util.Arrays.fill(decoded, "");
          int count = decodeStrings("", '\u0006', 61, decoded, 0);
          decodeStrings("", '\u0015', 5, decoded, count);
          strings = decoded;
        }
  // Each chunk is preceded by its length character; the first chunk's length is given.
  private static int decodeStrings(String data, int firstLength, int key, String[] target, int count)
     { int position = 0;
     int length = firstLength;
     while (data.length() > 0)
        { char[] chars = data.substring(position, position + length).toCharArray();
        for(int i = 0; i < chars.length; i++)
           chars[i] = (char)(chars[i] ^ (key ^ mask(i)));
        target[count++] = new String(chars).intern();
        position += length;
        if (position >= data.length())
           return count;
        length = data.charAt(position);
        position++;
        }
     return count;
     }
  private static int mask(int i)
     { switch(i % 7)
        { case 0: return 111;
        case 1: return 10;
        case 2: return 45;
        case 3: return 18;
        case 4: return 32;
        case 5: return 23;
        default: return 13;
        }
     }
    }
