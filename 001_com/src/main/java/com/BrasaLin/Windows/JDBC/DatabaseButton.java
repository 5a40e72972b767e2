/*
 * Provides a button that, on a mouse press, pops up a menu of item names fetched for its database
 * and passes the chosen name to a selection listener. The constructor registers the button as its
 * own mouse listener, and each menu item gets the button as its action listener, so control runs
 * mousePressed, then showMenu, then actionPerformed when an item is picked. The listener is held
 * through a weak reference, so callbacks stop once nothing else holds it strongly. When
 * DatabaseTabPane reports geometry disabled, the menu holds only the first name.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Tools.AppFonts;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

public class DatabaseButton
extends JButton
implements 
ActionListener,
MouseListener
{
	protected WeakReference<DatabaseButton.SelectionListener> listenerRef;
	/**
	 * Key passed to SharedApplicationData.getListSQL; the visible caption comes separately from
	 * dbName.
	 */
	protected String databaseName;
	public interface SelectionListener
	{
		void onSelect(DatabaseButton button, String tableName);
	}
	
	private static final String emptyMessage;
	
	/**
	 * Menu entry that keeps its item name in tableName, which actionPerformed passes on to the
	 * listener.
	 */
	protected class TableMenuItem
	extends JMenuItem
	{
		public String tableName = "";
		public TableMenuItem(String name)
		{
			super();
			try
			{	
				tableName = name;
				setText(name);
				setFont(AppFonts.CAPTION_FONT);
			} 
			catch (Exception ex) 
			{
				ExceptionMonitor.add(ex);
			}
		}
	}
	public DatabaseButton(String database, String dbName, SelectionListener handler)
	{
		super();
		try
		{
				
			databaseName = database;
			setText(dbName);
			addMouseListener(this);
			
			listenerRef = new WeakReference<SelectionListener>(handler);
			
		} 
		catch (Exception ex) 
		{	
			ExceptionMonitor.add(ex);
		}		
	}
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try {
			// Only events from this button's menu items are handled; events from other sources are
			// ignored.
			if (e.getSource() instanceof TableMenuItem)
			{
				TableMenuItem eventSource = (TableMenuItem)e.getSource();
				
				// Once the weak reference has been cleared, get returns null and the selection is
				// dropped without any callback.
				SelectionListener handler = listenerRef.get();
				
				if (handler != null)
				{
					handler.onSelect(this, eventSource.tableName);
				}
				
			}
			
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	@Override
	public void mouseClicked(MouseEvent e)
	{
		// Does nothing.
		
	}
	@Override
	public void mouseEntered(MouseEvent e)
	{
		// Does nothing.
		
	}
	@Override
	public void mouseExited(MouseEvent e)
	{
		// Does nothing.
		
	}
	
	protected void showMenu(MouseEvent e)
	{
		// Read once before the menu is built, so a change made while the menu is being built does
		// not affect it.
		boolean dbDisabled = DatabaseTabPane.isGeometryDisabled();
		
		try {		
			
			JPopupMenu jpm = new JPopupMenu();
			
			ArrayList<String> allItems = 
				SharedApplicationData.singleton().getListSQL(databaseName);
			
			// An empty list shows an error dialog with emptyMessage and no menu.
			if (allItems.size() < 1)
			{
				
					JOptionPane.showMessageDialog(null, emptyMessage, "", JOptionPane.ERROR_MESSAGE);
					return;
			}
			int count = allItems.size();
			String curItem = null;
			TableMenuItem child = null;
			int i = 0;
			
			while (true)
			{
				if (i >= count)
				{
					// Places the popup at the press point, in the coordinates of the component
					// that received the event.
					jpm.show(e.getComponent(), e.getX(), e.getY());
					
					jpm.setVisible(true);
					
					return;
				}
				
				curItem = allItems.get(i);
				
				child = new TableMenuItem(curItem);
				
				child.addActionListener(this);
				
				jpm.add(child);
				
				// Shrinking count to one past the current index makes the next check end the loop.
				// For example, five names with geometry disabled give a one-entry menu.
				if (dbDisabled)
				{
					count = i + 1;
				}
				
				++i;
			}	
			
		} catch (Exception ex) 	{
			ExceptionMonitor.add(ex);
		}
	}
	@Override
	public void mousePressed(MouseEvent e)
	{
		try {
			
			showMenu(e);
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		
	}
	@Override
	public void mouseReleased(MouseEvent e) 
	{
		// Does nothing.
		
	}
	
	// Decodes the message shown when no items are available.
	static {
		// Each character is XORed with chunkKey XOR a mask chosen by its position modulo 7. The
		// interned result is the error text shown when getListSQL returns no names.
		char[] chunkData = "".toCharArray();
		int chunkKey = 106;

		for (int lp1 = 0; lp1 < chunkData.length; ++lp1)
		{
			int mask;
			switch (lp1 % 7)
			{
			case 0:
				mask = 56;
				break;
			case 1:
				mask = 84;
				break;
			case 2:
				mask = 96;
				break;
			case 3:
				mask = 54;
				break;
			case 4:
				mask = 18;
				break;
			case 5:
				mask = 103;
				break;
			default:
				mask = 26;
				break;
			}

			chunkData[lp1] = (char)(chunkData[lp1] ^ (chunkKey ^ mask));
		}

		emptyMessage = new String(chunkData).intern();
	}
}
