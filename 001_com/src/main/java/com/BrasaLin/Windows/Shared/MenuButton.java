/*
 * A button that opens a popup menu of text items when pressed and reports the chosen item's text
 * to a listener. Callers fill it with addItem for top-level entries and addSubItem for entries
 * under a named submenu; showPopup builds the menu from both collections, and actionPerformed
 * forwards the clicked item's text.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Tools.ToolIcons;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class MenuButton extends JButton implements ActionListener, MouseListener
{
  /**
   * The item's text is the only identifier passed back, so two items with the same text are
   * indistinguishable to the listener.
   */
  public interface MenuItemListener { void onItemSelected(MenuButton sender, String item); }

  protected ArrayList<String> items;
  /**
   * Maps group name to its sub-items; because it is a HashMap, submenus appear in hash iteration
   * order, not the order groups were added.
   */
  protected HashMap<String,ArrayList<String>> groupedItems;

  /**
   * Held weakly so the button does not keep the listener alive; once it is collected, selections
   * are silently dropped.
   */
  protected WeakReference<MenuItemListener> listenerRef;

  public MenuButton(String iconPath,String name,MenuButton.MenuItemListener listener)
  {
    super();

    int[] itemWidths = ScrollableTable.getColumnWidths();
    items = new ArrayList<String>();
    groupedItems = new HashMap<String,ArrayList<String>>();

    try
    {
      if (iconPath != null)
      {
        // If the icon cannot be loaded, the button falls back to showing the name as text.
        ImageIcon icon = ToolIcons.loadIcon(iconPath);
        if (icon == null) setText(name);
        else
        {
          setIcon(icon);
          if (name != null)
          {
            setToolTipText(name);
            if(itemWidths == null) setText(name);
          }
        }
        if(itemWidths == null) setText(name);
      }
      else setText(name);

      addMouseListener(this);

      listenerRef = new WeakReference<MenuItemListener>(listener);
    }
    catch(Exception ex) { ExceptionMonitor.add(ex); }
  }

  public void addSubItem(String group,String item)
  {
    try
    {
      if (item == null) return;
      if (group == null) return;
      if (item.length() < 1) return;
      if (group.length() < 1) return;

      // Groups are created on first use; duplicate items within a group are kept, not merged.
      if (!groupedItems.containsKey(group))
        groupedItems.put(group,new ArrayList<String>());

      groupedItems.get(group).add(item);
    }
    catch(Exception ex) { ExceptionMonitor.add(ex); }
  }

  public void addItem(String item)
  {
    try
    {
      if (item == null) return;
      if (item.length() < 1) return;
      items.add(item);
    }
    catch(Exception ex) { ExceptionMonitor.add(ex); }
  }

  public void actionPerformed(ActionEvent e)
  {
    try
    {
      // Only events from the popup's menu items are handled; other action sources are ignored.
      if (e.getSource() instanceof JMenuItem)
      {
        JMenuItem menuItem = (JMenuItem)e.getSource();
        // May return null if the listener has been garbage collected.
        MenuItemListener listener = listenerRef.get();

        if (listener != null)
          listener.onItemSelected(this, menuItem.getText());
      }
    }
    catch(Exception ex) { ExceptionMonitor.add(ex); }
  }

  public void mouseClicked(MouseEvent e) {}
  public void mouseEntered(MouseEvent e) {}
  public void mouseExited(MouseEvent e) {}

  protected void showPopup(MouseEvent e)
  {
    int[] itemWidths = ScrollableTable.getColumnWidths();
    try
    {
      // With no items or groups added, no popup is shown at all.
      if (items.size() < 1 && groupedItems.size() < 1)
        return;

      JPopupMenu popup = new JPopupMenu();

      Iterator<String> itr = items.iterator();
      while(true)
      {
        if (itr.hasNext())
        {
          String item = itr.next();
          JMenuItem menuItem = new JMenuItem(item);
          menuItem.addActionListener(this);
          popup.add(menuItem);

          if(itemWidths == null) break;
          continue;
        }

        // Once the top-level items are exhausted, the same iterator is reused to walk the group
        // names.
        itr = groupedItems.keySet().iterator();
        break;
      }

      while(itr.hasNext())
      {
        String group = itr.next();
        JMenu groupMenu = new JMenu(group);
        popup.add(groupMenu);

        ArrayList<String> groupSubItems = groupedItems.get(group);
        if(itemWidths == null) return;

        Iterator<String> subItr = groupSubItems.iterator();
        while (subItr.hasNext())
        {
          String subItem = subItr.next();
          JMenuItem menuItem = new JMenuItem(subItem);
          menuItem.addActionListener(this);
          groupMenu.add(menuItem);

          if(itemWidths == null) break;
        }

        if(itemWidths == null) break;
      }

      popup.show(e.getComponent(), e.getX(), e.getY());
      popup.setVisible(true);
    }
    catch(Exception ex) { ExceptionMonitor.add(ex); }
  }

  /**
   * The popup opens on mouse press rather than click, so it appears before the button is released.
   */
  public void mousePressed(MouseEvent e) { try { showPopup(e); } catch(Exception ex) { ExceptionMonitor.add(ex); } }
  public void mouseReleased(MouseEvent e) {}
}
