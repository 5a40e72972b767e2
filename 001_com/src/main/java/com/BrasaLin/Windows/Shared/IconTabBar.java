package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Tools.IconType;
import com.BrasaLin.Tools.ToolIcons;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class IconTabBar extends LinearLayoutWidget implements MouseMotionListener, MouseListener
	{
	// Support Classes
		public class TabEntry
			{
			public IconType source;
			public ImageIcon icon;
			public String title;
			public JComponent component;
			public int left, right;
			}
			
	// Attributes
		public ArrayList<TabEntry> tabs = new ArrayList<>();
		protected int tabWidth = 24;
		protected int selectedIndex = -1;
		protected int hoverIndex = -1;
		protected JPanel cardPanel = new JPanel();
		protected CardLayout cardLayout = new CardLayout();
		protected TabStrip strip = new TabStrip();
		
	// Construction / Destruction
		public IconTabBar()
			{
			// Initialize the base class (Vertical Layout)
				super(LinearLayoutWidget.Direction.Vertical, 3, null);
				
			try
				{
				// Configure
					cardPanel.setLayout(cardLayout);
					strip.setMinimumSize(new Dimension(tabWidth, tabWidth + 2));
					strip.setPreferredSize(new Dimension(tabWidth, tabWidth + 2));

				// Build the window widgets
					addComponent(strip, 0);
					addComponent(cardPanel, 10);
					
				// Mouse input
					strip.addMouseListener(this);
					strip.addMouseMotionListener(this);
				} // end try

			catch (Exception e)
				{
				ExceptionMonitor.add(e);
				}
			} // end constructor

	// Manipulation
		public void addTab(IconType source, JComponent component, String title)
			{
			try
				{
				// Build a new entry
					TabEntry entry = new TabEntry();
					entry.component = component;
					entry.icon = ToolIcons.loadIcon(source.Bitmap);
					entry.title = title;
					entry.source = source;

				// Add the component
					tabs.add(entry);
					cardPanel.add(component, title);
					if (tabs.size() <= 1)
						{
						cardLayout.show(cardPanel, title);
						selectedIndex = 0;
						hoverIndex = -1;
						updateTooltip();
						} // end first

				// Re-draw the header strip
					strip.repaint();
				} // end try

			catch (Exception e)
				{
				ExceptionMonitor.add(e);
				}
			} // end add method
		public void selectTab(JComponent who)
			{
			try
				{
				// Search for the tab
					for (int i = tabs.size() - 1; i >= 0; i--)
						{
						TabEntry entry = tabs.get(i);
						if (entry.component == who)
							{
							selectedIndex = i;
							hoverIndex = -1;
							strip.repaint();
							cardLayout.show(cardPanel, entry.title);
							updateTooltip();
							return;
							}
						} // end for i
				} // end try

			catch (Exception e)
				{
				ExceptionMonitor.add(e);
				}
			} // end select method
		public void removeTab(JComponent who)
			{ //<editor-fold defaultstate="collapsed" desc="removeTab() method">
			try
				{
				// Search for the tab
					for (int i = tabs.size() - 1; i >= 0; i--)
						{ //<editor-fold defaultstate="collapsed" desc="for all tabs">
						TabEntry entry = tabs.get(i);
						if (entry.component == who)
							{ //<editor-fold defaultstate="collapsed" desc="when we find it">
						// Remove the entry
							tabs.remove(i);
							cardPanel.remove(who);

						// Clear selection
							selectedIndex = 0;
							cardLayout.first(cardPanel);
							hoverIndex = -1;
							strip.repaint();
							updateTooltip();
							return;
							} //</editor-fold>
						} //</editor-fold>
				} // end try

			catch (Exception e)
				{
				ExceptionMonitor.add(e);
				}
			} //</editor-fold>
			
	// Utility
		protected void updateTooltip()
			{ //<editor-fold defaultstate="collapsed" desc="updateTooltip() method">
			try
				{
				if (tabs.size() < 1) return;
				
			// Do we have a hover index ?
				TabEntry entry = tabs.get(selectedIndex);
				if (hoverIndex >= 0 && hoverIndex != selectedIndex)
					entry = tabs.get(hoverIndex);
				
			// Update the strip tooltip
				strip.setToolTipText(entry.title);
				} // end try

			catch (Exception e)
				{
				ExceptionMonitor.add(e);
				}
			} //</editor-fold>
			
	// MouseListener
		@Override
		public void mouseClicked(MouseEvent event) {}
		@Override
		public void mouseEntered(MouseEvent event)
			{
			try
				{
				requestFocus();
				}
			catch (Exception e)
				{
				ExceptionMonitor.add(e);
				}
			}
		@Override
		public void mouseExited(MouseEvent event)
			{
			try
				{
				hoverIndex = -1;
				updateTooltip();
				}
			catch (Exception e)
				{
				ExceptionMonitor.add(e);
				}
			}
		@Override
		public void mousePressed(MouseEvent event)
			{
			try
				{
				if (hoverIndex < 0) return;
				selectedIndex = hoverIndex;
				updateTooltip();
				strip.repaint();
				cardLayout.show(cardPanel, tabs.get(selectedIndex).title);
				}
			catch (Exception e)
				{
				ExceptionMonitor.add(e);
				}
			}
		@Override
		public void mouseReleased(MouseEvent event) {}
		
	// MouseMotionListener
		@Override
		public void mouseDragged(MouseEvent event) {}
		@Override
		public void mouseMoved(MouseEvent event)
			{ //<editor-fold defaultstate="collapsed" desc="mouseMoved() method">
			try
				{
				int x = event.getX();
				hoverIndex = -1;
				for (int i = 0; i < tabs.size(); i++)
					{
					TabEntry entry = tabs.get(i);
					if (x >= entry.left && x <= entry.right)
						hoverIndex = i;
					} // end for i
					
				updateTooltip();
				} // end try

			catch (Exception e)
				{
				ExceptionMonitor.add(e);
				}
			} //</editor-fold>
	
	// TabStrip
		protected class TabStrip extends JPanel
			{
			// Construction
				public TabStrip()
					{
					}
					
			// Render
				@Override
				public void paintComponent(Graphics g)
					{ //<editor-fold defaultstate="collapsed" desc="paintComponent() method">
					try
						{
					// Configure
						Dimension size = getSize();
						int gap = 5;
						int left = 0;

					// Create a graphics context
						Graphics2D g2 = (Graphics2D) g;
						g2.setColor(getBackground());
						g2.fillRect(0, 0, size.width, size.height);

					// Render all tabs
						for (int i = 0; i < tabs.size(); i++)
							{
						// Access the entry
							TabEntry entry = tabs.get(i);

						// Record the hit region
							entry.left = left - gap / 2;
							entry.right = left + tabWidth + gap / 2 + 1;
								
						// Draw any highlights for the selection
							if (i == selectedIndex)
								{
								g2.setColor(Color.PINK);
								g2.fillRect(left, 0, tabWidth, size.height);
								}

						// Draw the icon
							g2.drawImage(entry.icon.getImage(), left, 0, null);

						// Advance to the next tab
							left += tabWidth + gap;
							} // end for i
						} // end try

					catch (Exception e)
						{
						ExceptionMonitor.add(e);
						}
					} //</editor-fold>
			
			} // end class
			
	} // end class
