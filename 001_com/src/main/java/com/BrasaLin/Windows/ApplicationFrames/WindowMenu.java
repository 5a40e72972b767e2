/*
 * Builds a window menu on a given menu bar, with items that depend on the window layout stored in
 * SharedApplicationData, and handles every item's clicks as their single ActionListener. A click
 * either flips a boolean user preference, stores a layout or startup-mode integer in the user-root
 * Preferences, or passes a close or show request to the IComponentManager. Clicks are matched by
 * identity against the item fields, so an item not built for the current layout stays null and
 * never matches. All item texts come from the static labels table, which is filled once when the
 * class loads.
 */
package com.BrasaLin.Windows.ApplicationFrames;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Job.JobPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class WindowMenu
	implements ActionListener
 {

	protected JMenu menu;

	protected JMenuItem firstLayoutItem;
	protected JMenuItem secondLayoutItem;
	protected JMenuItem closeAllItem, closeSelectedItem;
	protected JMenuItem openComponentItem, jobsItem;
	protected JMenuItem closeLeftItem, closeAllLeftItem, closeRightItem, closeAllRightItem;

	protected JMenuItem defaultLayoutItem, alternateLayoutItem, otherLayoutItem;

	protected JCheckBoxMenuItem checkBoxItem;

	/**
	 * Items are built in menu order, so moving a createMenuItem call also moves its entry. If an
	 * exception is thrown, it is handed to ExceptionMonitor and any item after that point stays
	 * null.
	 */
	public WindowMenu( JMenuBar menuBar )
	{
		menu = new JMenu( labels[17]);
		checkBoxItem = new JCheckBoxMenuItem( labels[1]);

		try
		{
			int layout = SharedApplicationData.singleton().windowLayout();

			menuBar.add( menu );

			// Tabbed and split layouts each get their own close items. The default layout gets
			// neither set.
			if ( layout == SharedApplicationData.layoutTabbed )
			{

				closeSelectedItem = createMenuItem( menu, labels[2]);

				closeAllItem = createMenuItem( menu, labels[4]);

				menu.addSeparator();
			}

			if ( layout == SharedApplicationData.layoutSplit )
			{
				closeLeftItem = createMenuItem( menu, labels[25]);

				closeRightItem = createMenuItem( menu, labels[5]);

				closeAllLeftItem = createMenuItem( menu, labels[3]);

				closeAllRightItem = createMenuItem( menu, labels[8]);
			}

			openComponentItem = createMenuItem( menu, labels[9]);
			jobsItem = createMenuItem( menu, labels[9]);


			menu.addSeparator();

			// Each layout offers only the switch items that lead away from it: tabbed gets
			// secondLayoutItem, split gets firstLayoutItem, and default gets both.
			if ( layout == SharedApplicationData.layoutTabbed )
			{
				secondLayoutItem = createMenuItem( menu, labels[12]);
			}

			if ( layout == SharedApplicationData.layoutDefault )
			{
				firstLayoutItem = createMenuItem( menu, labels[22]);

				secondLayoutItem = createMenuItem( menu, labels[10]);
			}

			if ( layout == SharedApplicationData.layoutSplit )
			{
				firstLayoutItem = createMenuItem( menu, labels[14]);

			}

			// A failure in the preferences lookup is only printed, so the rest of the menu is
			// still built.
			try
			{
				Preferences prefs = Preferences.userRoot();
				boolean checked = prefs.getBoolean( labels[7], true);

				menu.addSeparator();

				checkBoxItem.addActionListener( this );
				menu.add( checkBoxItem );
				checkBoxItem.setState( checked );
			}
			catch( Exception e)
			{
				e.printStackTrace();
			}
			menu.addSeparator();

			defaultLayoutItem = createMenuItem( menu, labels[0]);

			alternateLayoutItem = createMenuItem( menu, labels[6]);

			otherLayoutItem = createMenuItem( menu, labels[21]);

			// Startup modes 0, -1 and -2 each retitle and select one of the three items. Any other
			// mode leaves all three unchanged.
			if ( SharedApplicationData.singleton().startupMode == 0 )
				defaultLayoutItem.setText( labels[23]);

			if ( SharedApplicationData.singleton().startupMode == -1 )
				alternateLayoutItem.setText( labels[26]);

			if ( SharedApplicationData.singleton().startupMode == -2 )
				otherLayoutItem.setText( labels[16]);


			defaultLayoutItem.setSelected( SharedApplicationData.singleton().startupMode == 0 );
			alternateLayoutItem.setSelected( SharedApplicationData.singleton().startupMode == -1 );
			otherLayoutItem.setSelected( SharedApplicationData.singleton().startupMode == -2 );

		}
		catch( Exception e)
		{
			ExceptionMonitor.add( e);
		}
	}

	/**
	 * Returns null instead of throwing if creation fails, which leaves the caller's field null.
	 */
	protected JMenuItem createMenuItem( JMenu menu, String label)
	{
		try
		{
			JMenuItem item = new JMenuItem( label);
			menu.add( item );
			item.addActionListener( this );

			return item;
		}
		catch( Exception e)
		{
			ExceptionMonitor.add( e);
		}
		return null;
	}

	@Override
	public void actionPerformed( ActionEvent actionEvent)
	{
		try
		{
			// The checkbox returns early, so the layout preference writes and the component
			// dispatch below never run for it.
			if ( actionEvent.getSource() == checkBoxItem )
			{
				/* 1 - Open the preferences */
				Preferences prefs = Preferences.userRoot();

				/* 2 - Read the current value */
				boolean checked = prefs.getBoolean( labels[19], true);

				/* 3 - Flip the value and write it back to the preferences */
				prefs.putBoolean( labels[7], !checked);
				// The preference is synced before the checkbox state changes.
				prefs.sync();

				/* 4 - and flip it in the menu item */
				checkBoxItem.setState( !checked);
				return;
			}

			IComponentManager manager = SharedApplicationData.singleton().getComponentManager();

			// Preference writes run before the close and show dispatch. The sync and flush run on
			// every non-checkbox click, even when no key was written.
			Preferences prefs = Preferences.userRoot();
			if ( actionEvent.getSource() == firstLayoutItem )
				prefs.putInt( labels[24], SharedApplicationData.layoutTabbed );

			if ( actionEvent.getSource() == secondLayoutItem )
				prefs.putInt( labels[18], SharedApplicationData.layoutSplit );

			if ( actionEvent.getSource() == defaultLayoutItem )
				prefs.putInt( labels[20], 0);

			if ( actionEvent.getSource() == alternateLayoutItem )
				prefs.putInt( labels[15], -1);

			if ( actionEvent.getSource() == otherLayoutItem )
				prefs.putInt( labels[15], -2);

			prefs.sync();
			prefs.flush();

			if ( actionEvent.getSource() == closeSelectedItem )
			{
				manager.closeSelectedComponent();
			}
			else if ( actionEvent.getSource() == closeAllItem )
			{
				manager.closeAllComponents();
			}
			else if ( actionEvent.getSource() == closeLeftItem )
			{
				manager.closeLeftSelectedComponent();
			}
			else if ( actionEvent.getSource() == closeRightItem )
			{
				manager.closeRightSelectedComponent();
			}
			else if ( actionEvent.getSource() == closeAllLeftItem )
			{
				manager.closeAllLeftComponents();
			}
			else if ( actionEvent.getSource() == closeAllRightItem )
			{
				manager.closeAllRightComponents();
			}
			else if ( actionEvent.getSource() == openComponentItem )
			{
				// Both open items pass the same two label arguments and differ only in the class
				// name and the final flag.
				manager.showComponent( ChangeLogPane.class.getName(), labels[13], labels[11], false);
			}
			else if ( actionEvent.getSource() == jobsItem )
			{
				manager.showComponent( JobPanel.class.getName(), labels[13], labels[11], true);
			}
		}
		catch( Exception e)
		{
			ExceptionMonitor.add( e);
		}
	}
	/**
	 * The static initializer below fills this table once, and every lookup uses fixed indexes, so
	 * the table needs at least 27 entries.
	 */
	private static final String[] labels;

	static
	{
		String[] decoded = new String[27];
		java.util.Arrays.fill(decoded, "");
		// Fills the table in two runs. The count returned by the first run sets where the second
		// run starts writing.
		int count = decodeLabels( "", '\u001e', 34, decoded, 0);
		decodeLabels( "", '\u0011', 15, decoded, count);
		labels = decoded;
	}

	/*
	 * Each piece of the encoded text is preceded by its length; the length of the first piece is passed in.
	 */
	private static int decodeLabels( String encoded, int pieceLength, int key, String[] target, int count)
	{
		int position = 0;
		// An empty input leaves the target untouched and returns count unchanged.
		while (encoded.length() > 0)
		{
			char[] chars = encoded.substring( position, position + pieceLength).toCharArray();
			for ( int index = 0; index < chars.length; index++ )
			{
				int mask;
				// The mask repeats every seven characters and is combined with the key by XOR.
				switch ( index % 7 )
				{
					case 0:
						mask = 56;
						break;
					case 1:
						mask = 95;
						break;
					case 2:
						mask = 107;
						break;
					case 3:
						mask = 91;
						break;
					case 4:
						mask = 75;
						break;
					case 5:
						mask = 54;
						break;
					default:
						mask = 82;
						break;
				}
				chars[index] = (char) ( chars[index] ^ ( key ^ mask ) );
			}
			// The decoded piece is interned, and count moves on to the next slot.
			target[count++] = new String( chars).intern();
			position += pieceLength;
			if ( position >= encoded.length() )
				return count;
			// The char right after each piece gives the length of the next piece. For example, a
			// char value of 5 takes the next five chars as one piece.
			pieceLength = encoded.charAt( position );
			position++;
		}
		return count;
	}

}
