package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import com.BrasaLin.Action.Sort.ExternalTraceSorter;
import com.BrasaLin.Action.Sort.SparseGatherSortAction;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.FormDialog;

public class SortMenu implements ActionListener
{

    protected JMenu menu;

    protected JMenuItem parametersItem;
    protected JMenuItem primarySortItem;
    protected JMenuItem refreshItem;
    protected JMenuItem secondarySortItem;
    protected JMenuItem exportItem;

    public SortMenu(JMenuBar menuBar)
    {
        menu = new JMenu(lookupStrings[12]);

        try
        {
            menuBar.add(menu);

            if (RefractionContext.getInstance().isSortEnabled())
            {

                primarySortItem = createItem(menu, lookupStrings[5]);
                refreshItem = createItem(menu, lookupStrings[10]);

                menu.addSeparator();

                parametersItem = createItem(menu, lookupStrings[14]);

                menu.addSeparator();
            }

            secondarySortItem = createItem(menu, lookupStrings[2]);
            exportItem = createItem(menu, lookupStrings[1]);

            menu.addSeparator();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected JMenuItem createItem(JMenu menu, String caption)
    {
        try
        {
            JMenuItem item = new JMenuItem(caption);
            menu.add(item);
            item.addActionListener(this);
            return(item);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

        return(null);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            SharedApplicationData.singleton().getComponentManager();

            if( e.getSource() == parametersItem )
            {
                FormDialog dialog = new FormDialog(null, lookupStrings[8], lookupStrings[4], lookupStrings[6], lookupStrings[7], lookupStrings[0]);
                dialog.showWithOkLabel(lookupStrings[3]);

                if( !dialog.accepted )
                    return;

                SparseGatherSortAction action = new SparseGatherSortAction();
                action.sortInterval = dialog.getDouble(0, 2000.0, 200.0, 12000.0);
                action.sortStride = dialog.getDouble(1, 100.0, 25.0, 2000.0);
                action.minOffset = dialog.getDouble(2, 0.0, 0.0, 50000.0);
                action.maxOffset = dialog.getDouble(3, 20000.0, 0.0, 50000.0);
                RefractionContext.getInstance().applySortAction(action);
            }

            if( e.getSource() == refreshItem )
                RefractionContext.getInstance().refresh();

            if( e.getSource() == exportItem )
                RefractionContext.getInstance().exportTraces();
            
            if( e.getSource() == secondarySortItem )
            {
                ExternalTraceSorter sort = new ExternalTraceSorter(lookupStrings[9], null) ;
                RefractionContext.getInstance().setExternalSorter(sort);

                RefractionContext.getInstance().runSort();
            }

            if( e.getSource() == primarySortItem )
            {
                ExternalTraceSorter sort = new ExternalTraceSorter(lookupStrings[13], lookupStrings[11]);
                RefractionContext.getInstance().setExternalSorter(sort);

                RefractionContext.getInstance().runSort();
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    private static final String[] lookupStrings;

    // Decodes the class's string table.
    static
    {
        String[] strings = new String[15];
        java.util.Arrays.fill(strings, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u000e';
        int position = -1;
        outer:
        while(dataLength > 0)
        {
            int seed = 36;
            position++;
            String chunk = data.substring(position, position + chunkLength);
            int stage = -1;
            while( true )
            {
                char[] chars = chunk.toCharArray();
                for( int index = 0; index < chars.length; index++ )
                {
                    int mask;
                    switch( index % 7 )
                    {
                        case 0: mask = 36; break;
                        case 1: mask = 89; break;
                        case 2: mask = 117; break;
                        case 3: mask = 105; break;
                        case 4: mask = 62; break;
                        case 5: mask = 46; break;
                        default: mask = 115; break;
                    }
                    chars[index] = (char) (chars[index] ^ (seed ^ mask));
                }
                String decoded = new String(chars).intern();
                switch( stage )
                {
                    case 0:
                        strings[count++] = decoded;
                        if( (position += chunkLength) < dataLength )
                        {
                            chunkLength = data.charAt(position);
                            break;
                        }
                        break outer;
                    default:
                        strings[count++] = decoded;
                        if( (position += chunkLength) < dataLength )
                        {
                            chunkLength = data.charAt(position);
                            continue outer;
                        }
                        data = "";
                        dataLength = "".length();
                        chunkLength = '\u0006';
                        position = -1;
                        break;
                }
                seed = 97;
                position++;
                chunk = data.substring(position, position + chunkLength);
                stage = 0;
            }
        }
        lookupStrings = strings;
    }


}
