/*
 * Adds a menu to a Swing menu bar with three items: two open dialogs (GliDialog and
 * SelectCountDialog), and one shows the GliSplitPanel component through the shared component
 * manager. Each item is created by addMenuItem with this object as its listener, and
 * actionPerformed tells the items apart by reference. Menu and item text comes from a static
 * labels table. The static block that fills it also installs a three-slot static RefractionContext
 * array, reachable through getComponents.
 */
package com.BrasaLin.Windows.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.GLI.GliDialog;
import com.BrasaLin.Windows.Refraction.GLI.GliSplitPanel;
import com.BrasaLin.Windows.Refraction.GLI.SelectCountDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class GliMenu
    implements ActionListener
{

    public GliMenu(JMenuBar menuBar)
    {
        try
        {
            // The menu already exists here, because field initializers run before the constructor
            // body.
            menuBar.add(menu);

            if(!enabled)
                menu.setEnabled(false);

            // Kept for the reference comparisons in actionPerformed; null if creating the item
            // failed.
            menuItem = addMenuItem(menu, labels[1]);
            dialogItem = addMenuItem(menu, labels[2]);
            countItem = addMenuItem(menu, labels[0]);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }


    private static final String labels[];

    // Decodes the packed string table: each chunk is preceded by its length.
    static
    {
        // Three slots, pre-filled so that any slot left undecoded holds a string rather than null.
        String results[] = new String[3];
        java.util.Arrays.fill(results, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = 3;
        // The array's slots start as null.
        RefractionContext initial[] = new RefractionContext[3];
        int pos = -1;
        setComponents(initial);

        while(dataLength > 0)
        {
            pos++;
            char chars[] = data.substring(pos, pos + chunkLength).toCharArray();
            for(int k = 0; k < chars.length; k++)
            {
                int mask;
                switch(k % 7)
                {
                    case 0: mask = 126; break;
                    case 1: mask = 29; break;
                    case 2: mask = 21; break;
                    case 3: mask = 41; break;
                    case 4: mask = 101; break;
                    case 5: mask = 51; break;
                    default: mask = 59; break;
                }
                // A fixed key of 57 is combined with a mask that cycles through seven values by
                // position in the chunk.
                chars[k] = (char)(chars[k] ^ (57 ^ mask));
            }

            results[count++] = new String(chars).intern();

            pos += chunkLength;
            // Decoding stops when no length character remains after the chunk.
            if(pos >= dataLength)
                break;
            chunkLength = data.charAt(pos);
        }

        labels = results;
    }



    /**
     * labels[0] is ready here because the static initializer completes before any instance
     * initializer runs.
     */
    protected JMenu menu = new JMenu(labels[0]);
    protected JMenuItem menuItem;
    protected JMenuItem dialogItem;
    protected JMenuItem countItem;

    protected boolean enabled = true;

    public static void setComponents(RefractionContext value[])
    {
        components = value;
    }

    public static RefractionContext[] getComponents()
    {
        return components;
    }

    /**
     * The field has no initializer, so the array stored by setComponents during the static block
     * is not overwritten afterwards.
     */
    private static RefractionContext components[];


    public void actionPerformed(ActionEvent evt)
    {
        try
        {
            SharedApplicationData sharedData = SharedApplicationData.singleton();
            // Fetched before the source is checked, so the manager is looked up on every event.
            IComponentManager componentManager = sharedData.getComponentManager();

            Object source = evt.getSource();
            if(source == dialogItem)
                new GliDialog().showDialog();
            if(source == countItem)
                new SelectCountDialog().display();
            // Sources handled above and any unknown source return here, so only menuItem shows the
            // split panel.
            if(source != menuItem)
                return;

            componentManager.showComponent(GliSplitPanel.class.getName(),
                    labels[2], labels[0], true);

        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected JMenuItem addMenuItem(JMenu menu, String text)
    {
        try
        {
            JMenuItem item = new JMenuItem(text);
            menu.add(item);
            item.addActionListener(this);
            return item;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

        return null;
    }
}
