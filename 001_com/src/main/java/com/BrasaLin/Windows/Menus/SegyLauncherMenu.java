package com.BrasaLin.Windows.Menus;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Windows.Segy.SegyCompressDialog;
import com.BrasaLin.Windows.Segy.SegyDialog;
import com.BrasaLin.Windows.Segy.SegyHeaderFilterDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class SegyLauncherMenu implements ActionListener
{
    protected JMenu        segyMenu;
    protected JMenuItem    launchItem;
    protected JMenuItem    compressItem, headerFilterItem;
    protected JMenu        helpMenu;

    // Encoded menu texts, decoded once when the class is loaded
    private static final String[] STRINGS;

    static
    {
        String[] decoded = new String[3];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0004';
        int pos = -1;

        while (packedLength > 0)
        {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();

            for (int k = 0; k < chars.length; k++)
            {
                int key;
                switch (k % 7)
                {
                    case 0:
                        key = 63;
                        break;
                    case 1:
                        key = 106;
                        break;
                    case 2:
                        key = 121;
                        break;
                    case 3:
                        key = 49;
                        break;
                    case 4:
                        key = 24;
                        break;
                    case 5:
                        key = 126;
                        break;
                    default:
                        key = 115;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (29 ^ key));
            }

            decoded[count++] = new String(chars).intern();

            // Each following chunk starts with its own length
            if ((pos += chunkLength) < packedLength)
            {
                chunkLength = packed.charAt(pos);
                continue;
            }
            break;
        }

        STRINGS = decoded;
    }


    public SegyLauncherMenu(JMenuBar menuBar)
    {
        segyMenu = new JMenu(STRINGS[2]);
        helpMenu = new JMenu(STRINGS[0]);

        try
        {
            menuBar.add(segyMenu);
            launchItem = addMenuItem(segyMenu, STRINGS[1]);
            compressItem = addMenuItem(segyMenu, STRINGS[1]);
            headerFilterItem = addMenuItem(segyMenu, STRINGS[1]);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }


    //----------------------------------------------------------------------------------------------------------------
    // Internal helper functions - these create menu items and hook them up to call back here
    //----------------------------------------------------------------------------------------------------------------

    protected JMenuItem addMenuItem(JMenu menu, String name)
    {
        try
        {
            JMenuItem item = new JMenuItem(name);
            menu.add(item);
            item.addActionListener(this);

            return item;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return null;
        }
    }


    public void actionPerformed(ActionEvent e)
    {
        try
        {
            Object source = e.getSource();

            if (source == launchItem)
            {
                SharedApplicationData.singleton().startAnotherApplication(SegyDialog.class.getName(), 256);
                return;
            }
            if (source == compressItem) new SegyCompressDialog();
            if (source == headerFilterItem) new SegyHeaderFilterDialog();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
}
