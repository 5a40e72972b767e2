package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class SyntheticMenu
implements ActionListener
{
    protected JMenu mainMenu;
    protected JMenuItem menuItem;
    protected JMenu auxMenu;

    public SyntheticMenu(JMenuBar menuBar)
    {
        mainMenu = new JMenu(strings[2]);
        auxMenu = new JMenu(strings[0]);

        try
        {
            menuBar.add(mainMenu);
            menuItem = this.addMenuItem(mainMenu, strings[1]);
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

    protected JMenuItem addMenuItem(JMenu parentMenu, String text)
    {
        JMenuItem result;


        try
        {
            result = new JMenuItem(text);
            parentMenu.add(result);
            result.addActionListener(this);
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
            return null;
        }
        return result;
    }

    protected void raiseError()
    throws Exception
    {
        Exception exception;


        try
        {
            throw new Exception(strings[3]);
        }
        catch (Exception exceptionCaught)
        {
            exception = exceptionCaught;
            ExceptionMonitor.add(exception);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            if (event.getSource() == menuItem)
            {
                SyntheticExportDialog syntheticExportDialog = new SyntheticExportDialog();
            }
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }
    private static final String[] strings;
    // Decodes the class's string table.
    static
    {
        String[] decoded = new String[4];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0004';
        int position = -1;
        outer:
        while (encodedLength > 0)
        {
            int seed = 13;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int part = -1;
            while (true)
            {
                char[] chars = chunk.toCharArray();
                for (int j = 0; j < chars.length; j++)
                {
                    int key;
                    switch (j % 7)
                    {
                        case 0:
                            key = 92;
                            break;
                        case 1:
                            key = 39;
                            break;
                        case 2:
                            key = 81;
                            break;
                        case 3:
                            key = 78;
                            break;
                        case 4:
                            key = 120;
                            break;
                        case 5:
                            key = 23;
                            break;
                        default:
                            key = 82;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (seed ^ key));
                }
                String value = new String(chars).intern();
                switch (part)
                {
                    case 0:
                        decoded[count++] = value;
                        if ((position += chunkLength) < encodedLength)
                        {
                            chunkLength = encoded.charAt(position);
                            break;
                        }
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((position += chunkLength) < encodedLength)
                        {
                            chunkLength = encoded.charAt(position);
                            continue outer;
                        }
                        encoded = "";
                        encodedLength = "".length();
                        chunkLength = '\t';
                        position = -1;
                        break;
                }
                seed = 14;
                position++;
                chunk = encoded.substring(position, position + chunkLength);
                part = 0;
            }
        }
        strings = decoded;
    }
}
