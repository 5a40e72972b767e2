/*
 * Builds a menu on the given menu bar and reacts to its items, with this one object as the
 * listener for every item. The click handler finds the chosen item by comparing the event source
 * with each stored item field. It then opens a dialog or a component-manager pane, using the
 * current table and database from RefractionContext. The acknowledge and run items both set a
 * boolean entry in the parameter tree, save the tree and enable PickActions, and run then also
 * pauses it. Captions come from the static string table, which is filled when the class is
 * initialized.
 */
package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import com.BrasaLin.Refraction.PickActions;
import com.BrasaLin.Refraction.ProjectContext;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.JDBC.*;

public class DatabaseMenu implements ActionListener
{

    /**
     * Built before the try block, so the menu object exists even if adding it to the bar or
     * creating items fails.
     */
    protected JMenu menu;
    protected JMenuItem acknowledgeItem;
    protected JMenuItem runItem;
    /**
     * Each field is matched by identity against the event source in actionPerformed, so every
     * field must hold the exact item object that createItem returned.
     */
    protected JMenuItem tablesItem, queryItem, mergeItem, interpolationItem, interpolation2Item, nearestItem, addColumnItem, linkItem, pickerItem, chartItem, queryChartItem, histogramItem, hitCountItem, selectorItem;
    protected JMenuItem switchItem;
    protected JMenuItem shotItem;

    /**
     * Items are added in the order of the statements below, which is also the order they appear in
     * the menu. Any exception stops the remaining items from being added and is reported to
     * ExceptionMonitor instead of being thrown.
     */
    public DatabaseMenu(JMenuBar menuBar)
    {
        menu = new JMenu(lookupStrings[3]);

        try
        {
            menuBar.add(menu);

            acknowledgeItem = createItem(menu, lookupStrings[2]);
            runItem = createItem(menu, lookupStrings[0]);
            tablesItem = createItem(menu, lookupStrings[3]);
            queryItem = createItem(menu, lookupStrings[3]);
            mergeItem = createItem(menu, lookupStrings[3]);
            interpolationItem = createItem(menu, lookupStrings[3]);
            interpolation2Item = createItem(menu, lookupStrings[3]);
            nearestItem = createItem(menu, lookupStrings[3]);
            addColumnItem = createItem(menu, lookupStrings[3]);
            linkItem = createItem(menu, lookupStrings[3]);
            pickerItem = createItem(menu, lookupStrings[3]);
            chartItem = createItem(menu, lookupStrings[3]);
            queryChartItem = createItem(menu, lookupStrings[3]);
            histogramItem = createItem(menu, lookupStrings[3]);
            hitCountItem = createItem(menu, lookupStrings[3]);
            selectorItem = createItem(menu, lookupStrings[3]);
            switchItem = createItem(menu, lookupStrings[1]);
            shotItem = createItem(menu, lookupStrings[2]);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Returns null if adding the item or registering the listener fails, which leaves that field
     * null and the entry unusable.
     */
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

    /**
     * The source tests are separate ifs, not else-ifs. A click on runItem therefore runs both the
     * shared acknowledge block and the onPause call, in that order.
     */
    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            // The manager, context and current table are fetched on every click, even for items
            // that use none of them. If any of these fails, nothing else is handled for that
            // click.
            com.SoldeBex.Windows.Shared.IComponentManager manager = SharedApplicationData.singleton().getComponentManager();
            RefractionContext context = RefractionContext.getInstance();
            String table = context.getCurrentTable();

            if( (event.getSource() == acknowledgeItem) || (event.getSource() == runItem) )
            {
                // The flag is written and then saved right away, so it is stored before
                // PickActions is enabled.
                SharedApplicationData.singleton().getParameterTree().bool_put(lookupStrings[1], true);
                SharedApplicationData.singleton().saveParameterTree();
                PickActions.getInstance().enabled = true;
            }

            if( event.getSource() == runItem )
                PickActions.getInstance().onPause();

            // The table is whichever one is current at the moment of the click, not when the menu
            // was built.
            if( event.getSource() == tablesItem )
                manager.showComponent(new DatabaseTabPane(context.getDatabase(), table, ProjectContext.Geometry), lookupStrings[3], lookupStrings[3]);
            if( event.getSource() == queryItem )
                new QueryDialog(table, SharedApplicationData.singleton().appFrame(), lookupStrings[3], context.getDatabase());
            if( event.getSource() == mergeItem )
                new JdbcMergeDialog(table).display();
            if( event.getSource() == interpolationItem )
                new InterpolationDialog(table).refresh();
            if( event.getSource() == interpolation2Item )
                new InterpolationDialog2(table).showDialog();
            if( event.getSource() == nearestItem )
                new NearestValueDialog(table).showDialog();
            if( event.getSource() == addColumnItem )
                new AddColumnDialog(table, SharedApplicationData.singleton().appFrame(), lookupStrings[3], context.getDatabase(), context.shotTable(), context.receiverTable());
            if( event.getSource() == linkItem )
                new ColumnLinkDialog(ProjectContext.Geometry, table);
            if( event.getSource() == pickerItem )
                new ListPickerDialog(SharedApplicationData.singleton().appFrame(), lookupStrings[3], context.getDatabase());
            // Chart panes are shown by class name with a true flag, while the widgets below are
            // passed as new instances.
            if( event.getSource() == chartItem )
                manager.showComponent(JdbcChartPane.class.getName(), lookupStrings[3], lookupStrings[3], true);
            if( event.getSource() == queryChartItem )
                manager.showComponent(QueryChartPane.class.getName(), lookupStrings[3], lookupStrings[3], true);
            if( event.getSource() == histogramItem )
                manager.showComponent(new HistogramWidget(null), lookupStrings[3], lookupStrings[3]);
            if( event.getSource() == hitCountItem )
                manager.showComponent(new HitCountWidget(), lookupStrings[3], lookupStrings[3]);
            if( event.getSource() == selectorItem )
                manager.showComponent(new JdbcTableSelector(), lookupStrings[3], lookupStrings[3]);
            if( event.getSource() == switchItem )
                new DatabaseSwitchDialog();

            if( event.getSource() == shotItem )
            {
                // the shot whose details are shown is found by a value of any shot table column
                ColumnValueSearchWidget search = new ColumnValueSearchWidget();
                // The search is bound to the shot table, so the entered value is looked up among
                // shots.
                search.setTable(RefractionContext.getInstance().shotTable());
                // ShotDetailDialog is opened only when the user confirms with OK; cancelling or
                // closing the prompt does nothing.
                if( JOptionPane.showConfirmDialog(null, search, lookupStrings[3], JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION )
                    new ShotDetailDialog().showShot(search.getValue());
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Assigned exactly once in the static block, so captions stay fixed for the life of the class.
     */
    private static final String[] lookupStrings;

    // Decodes the class's string table.
    static
    {
        String[] strings = new String[4];
        java.util.Arrays.fill(strings, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // A char used as a count. After each chunk, the next chunk's length is read from the char
        // at the current position, so each chunk is preceded by its length.
        char chunkLength = '\u001b';
        int position = -1;
        outer:
        while(dataLength > 0)
        {
            // The first data segment is read with this seed. When it runs out, the inner loop
            // moves on to a second segment with its own seed and starting length.
            int seed = 119;
            position++;
            String chunk = data.substring(position, position + chunkLength);
            int stage = -1;
            while( true )
            {
                char[] chars = chunk.toCharArray();
                for( int index = 0; index < chars.length; index++ )
                {
                    int mask;
                    // The mask repeats every seven characters. Each character is XORed with seed ^
                    // mask, and applying the same XOR again gives back the original character.
                    switch( index % 7 )
                    {
                        case 0: mask = 51; break;
                        case 1: mask = 88; break;
                        case 2: mask = 42; break;
                        case 3: mask = 38; break;
                        case 4: mask = 102; break;
                        case 5: mask = 52; break;
                        default: mask = 110; break;
                    }
                    chars[index] = (char) (chars[index] ^ (seed ^ mask));
                }
                // Interning lets equal decoded strings share one instance.
                String decoded = new String(chars).intern();
                switch( stage )
                {
                    case 0:
                        // Each chunk fills the next slot. More than four chunks in total would
                        // overflow the array and make class initialization fail.
                        strings[count++] = decoded;
                        if( (position += chunkLength) < dataLength )
                        {
                            chunkLength = data.charAt(position);
                            break;
                        }
                        // Leaves both loops once the second segment is used up.
                        break outer;
                    default:
                        strings[count++] = decoded;
                        if( (position += chunkLength) < dataLength )
                        {
                            chunkLength = data.charAt(position);
                            continue outer;
                        }
                        // Switches to the second segment: its data, its length, a new starting
                        // chunk length and a position reset to -1, which the position++ below
                        // moves to 0.
                        data = "";
                        dataLength = "".length();
                        chunkLength = '\u0010';
                        position = -1;
                        break;
                }
                seed = 106;
                position++;
                chunk = data.substring(position, position + chunkLength);
                stage = 0;
            }
        }
        // Published only after decoding has finished.
        lookupStrings = strings;
    }


}
