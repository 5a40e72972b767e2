/*
 * Draws a vertical color bar from a ColorScale model and lets the mouse edit it. The left third
 * shows one swatch per color, and the rest shows value ticks and the model's ranges. A left press
 * starts a row selection if it lands left of barWidth, or a range drag if it lands right of it;
 * drags move the selection end, and the release commits it. A right-click popup runs whole-model
 * operations. barWidth and rowHeight are set while painting and reused by the mouse handlers to
 * map pixels to rows, so a paint must come before rows are picked.
 */
package com.BrasaLin.Windows.Java2D.ColorWidgets;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;
import com.BrasaLin.Tools.PaletteColors;
import com.BrasaLin.Tools.TickScale;
import com.BrasaLin.Windows.Java2D.ColorScale;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.JColorChooser;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

@SuppressWarnings("serial")
public class ColorBarPanel2 extends JPanel implements MouseMotionListener, MouseListener, ActionListener {


	//--------------
	//  Interface
	//--------------

	public interface ColorPanelListener {
		/**
		 * Called at the end of a paint, only when neither a row selection nor a range drag is in
		 * progress.
		 */
		void								onPainted(Object source);
		/**
		 * Called after a popup action, a committed range or a finished row edit.
		 */
		void								onChanged(Object source);
	}


	//------------
	//  Members
	//------------

	protected ColorScale					model;
	/**
	 * Width of the swatch column, one third of the panel width as of the last paint; x below it is
	 * the swatch area, x above it the range area.
	 */
	protected int							barWidth;
	/**
	 * Together with valueOffset, maps a model value to pixel y as value * valueScale +
	 * valueOffset, recomputed on each paint.
	 */
	protected double						valueScale;
	protected double						valueOffset;
	/**
	 * Pixel height of one color row; it starts at 1 so row math before the first paint divides by
	 * a nonzero value.
	 */
	protected double						rowHeight;
	protected boolean						selecting;
	/**
	 * Row indexes of the press and of the current drag position; either may be the larger, so
	 * readers take min and max.
	 */
	protected int							selectionStart;
	protected int							selectionEnd;
	protected boolean						rangeSelecting;
	/**
	 * Pixel y of the range drag's start and end; the large negative start values keep them off
	 * screen until a drag sets them.
	 */
	protected int							rangeStartY;
	protected int							rangeEndY;
	
	/**
	 * Built on the first right-click, after which the ten items below are filled; before that they
	 * are null.
	 */
	protected JPopupMenu				popupMenu;
	protected JMenuItem					menuItemOne;
	protected JMenuItem					menuItemTwo;
	protected JMenuItem					menuItemThree;
	protected JMenuItem					menuItemFour;
	protected JMenuItem					menuItemFive;
	protected JMenuItem					menuItemSix;
	protected JMenuItem					menuItemSeven;
	protected JMenuItem					menuItemEight;
	protected JMenuItem					menuItemNine;
	protected JMenuItem					menuItemTen;

	/**
	 * Held weakly so the panel does not keep its listener alive; each notification checks both the
	 * reference and its referent for null.
	 */
	protected WeakReference<ColorPanelListener> listenerRef;


	//---------------
	//  Constructor
	//---------------

	public ColorBarPanel2(ColorPanelListener listener) {
		model = new ColorScale(80);
		try {
			rowHeight = 1;
			selecting = false;
			selectionStart = 0;
			selectionEnd = 0;
			rangeSelecting = false;
			rangeStartY = -999999;
			rangeEndY = -999999;

			// The model is attached before the mouse listeners go live.
			model.attach(this);
			addMouseMotionListener(this);
			addMouseListener(this);
			if (listener != null)
				listenerRef = new WeakReference<ColorPanelListener>(listener);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	
	//---------------
	//  Data Access
	//---------------
	
	public ColorScale 				getModel() { return model; }


	//------------
	//  painting
	//------------

	public void paintComponent(Graphics graphics) {
		int[] sharedValues = RangeGradientWidget.getSharedValues();
		try {
			Graphics2D g2 = (Graphics2D)graphics;
			int panelWidth = getSize().width;
			int panelHeight = getSize().height;

			g2.setColor(PaletteColors.PANEL_GRAY);
			g2.fillRect(0, 0, panelWidth, panelHeight);

			// Example: a 90x200 panel with 80 colors gives barWidth 30 and rowHeight 2.5; each
			// swatch is drawn one pixel taller than the truncated row height (3), so rounding
			// leaves no gaps.
			barWidth = panelWidth / 3;
			rowHeight = (double)panelHeight / model.getColorCount();
			int swatchHeight = (int)rowHeight + 1;

			//--------------------------
			//  paint the color swatch
			//--------------------------

			paintSwatches: {
				for (int i = 0; i < model.getColorCount(); i++) {
					g2.setColor(model.getColor(i));
					int y = (int)(rowHeight * i);
					try { g2.fillRect(0, y, barWidth, swatchHeight);
					if (sharedValues != null) break paintSwatches; } catch (Exception e) { throw e; }
				}

				if (selecting) {
					//--- draw row selection shadow ---

					g2.setColor(PaletteColors.SHADOW);
					// The shadow runs from the top of the lower-index row to the bottom of the
					// higher one, so dragging from row 5 up to row 2 shades rows 2 through 5.
					int firstRow = Math.min(selectionStart, selectionEnd);
					int lastRow = Math.max(selectionStart, selectionEnd);
					int y1 = (int)(rowHeight * firstRow);
					int y2 = (int)(rowHeight * (lastRow + 1));
					g2.fillRect(0, y1, barWidth, (y2 - y1));
				}
			}

			//-------------------------
			//  paint the value range
			//-------------------------

			double val1 = model.getStartValue();
			double val2 = model.getEndValue();
			// Puts startValue at y 0 and endValue at panelHeight-1; values 0..10 on a 201-pixel
			// panel give scale 20 and offset 0.
			valueScale = (double)(panelHeight - 1) / (val2 - val1);
			valueOffset = 0.0 - (valueScale * val1);

			ArrayList<ColorScale.ColorStop> list = model.getRanges();
			g2.setColor(PaletteColors.LIGHT_RED);

			for (ColorScale.ColorStop stop : list) {
				// Range stops are fractions of the panel height, so 0.25..0.5 on a 200-pixel panel
				// fills y 50 to 100.
				int y1 = (int)(stop.start * panelHeight);
				int y2 = (int)(stop.end * panelHeight);
				try { g2.fillRect(barWidth, y1, (panelWidth - barWidth), (y2 - y1));
				if (sharedValues != null) return; } catch (Exception e) { throw e; }
			}

			//---------------
			//  paint ticks
			//---------------

			double range = Math.abs(val2 - val1);
			double max = Math.max(val1, val2);
			double min = Math.min(val1, val2);

			g2.setColor(Color.BLACK);
			double step = TickScale.niceStep(range, 10);
			int fontHeight2 = g2.getFontMetrics().getHeight() / 2;
			// Ticks start two steps below the rounded minimum so none are missing near the top;
			// min 3.7 with step 1 starts at d = 2.
			double d = (Math.round(min / step) - 2) * step;
			// Starts well above the panel so the first visible ticks pass the spacing test.
			int lastY = -100;

			paintTicks: {
				while (d < max) {
					int y = (int)(d * valueScale + valueOffset);
					String s = Tools_Strings.doubleToString(d, range);
					try { g2.setColor(Color.LIGHT_GRAY);
					g2.drawLine(barWidth, y, panelWidth, y); } catch (Exception e) { throw e; }
					int gap = Math.abs(lastY - y);
					if (sharedValues != null) {
						//--- shared values present: fill from this tick and stop painting ticks
						g2.fillRect(barWidth, y, (panelWidth - barWidth), (Math.max(gap, 20) - y));
						break paintTicks;
					}
					// A label is drawn only when it is more than 20 pixels from the previous
					// label; unlabeled ticks still get their line.
					if (gap > 20) {
						//--- only label ticks that are far enough from the last label
						lastY = y;
						g2.setColor(Color.BLACK);
						g2.drawString(s, barWidth + 3, y + fontHeight2);
					}
					d += step;
				}

				if (rangeSelecting) {
					g2.setColor(PaletteColors.SHADOW_ALT);
					int y1 = Math.min(rangeStartY, rangeEndY);
					int y2 = Math.max(rangeStartY, rangeEndY);
					g2.fillRect(barWidth, y1, (panelWidth - barWidth), (y2 - y1));
				}
			}

			//-----------------------------
			//  notify the parent listener
			//-----------------------------

			try {
				// No onPainted during a drag, so listeners only hear about settled frames.
				if (selecting) return;
				if (!rangeSelecting && listenerRef != null) {} else return; }
			catch (Exception e) { throw e; }

			ColorPanelListener listener = listenerRef.get();

			try {
				if (listener != null) listener.onPainted(this);
			}
			catch (Exception e) { throw e; }
		}
		catch (Exception e) { ExceptionMonitor.add(e); }

		return;
	}


	//--------------------
	//  ActionListener
	//--------------------

	public void actionPerformed(ActionEvent event) {
		try {
			boolean changed = false;
			// Each popup item maps to one model operation; any other source leaves changed false
			// and skips both repaint and notification.
			if (event.getSource() == menuItemNine) { changed = true; model.reset(); }
			if (event.getSource() == menuItemSeven) { changed = true; model.sort(); }
			if (event.getSource() == menuItemEight) { changed = true; model.reverse(); }
			if (event.getSource() == menuItemSix) { changed = true; model.shuffle(); }
			if (event.getSource() == menuItemOne) { changed = true; model.smooth(); }
			if (event.getSource() == menuItemFour) { changed = true; model.equalize(); }
			if (event.getSource() == menuItemFive) { changed = true; model.rainbow(); }
			if (event.getSource() == menuItemTen) { changed = true; model.clear(); }
			if (event.getSource() == menuItemThree) { changed = true; model.gradient(); }
			if (event.getSource() == menuItemTwo) { changed = true; model.spread(); }

			try {
				if (!changed) return;
				repaint();
				if (listenerRef != null) {} else return; }
			catch (Exception e) { throw e; }

			ColorPanelListener listener = listenerRef.get();

			try {
				if (listener != null) listener.onChanged(this); }
			catch (Exception e) { throw e; }
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override public void mouseClicked(MouseEvent event) { }
	@Override public void mouseEntered(MouseEvent event) { }
	@Override public void mouseExited(MouseEvent event) { }

	/**
	 * Menu and dialog texts, read by index; filled by the static block below.
	 */
	private static final String[] labels;

	// decodes the UI text table
	static {
		// Reads length-prefixed chunks from two encoded strings into a pool of 11 slots. The first
		// chunk length of each string is fixed, and each later length is the char right after the
		// previous chunk. Each chunk goes through decrypt with that string's key. When the first
		// string ends, the loop switches once to the second string, with its own first length and
		// key, and stops after that. Prefilling keeps every slot non-null even if fewer chunks are
		// read.
		String[] pool = new String[11];
		java.util.Arrays.fill(pool, "");
		int pos = 0;
		String data = "";
		int dataLength = "".length();
		int len = 28;
		int index = -1;
		int key = 98;
		boolean secondPart = false;
		while (dataLength > 0) {
			index++;
			pool[pos++] = new String(decrypt(data.substring(index, index + len), key)).intern();
			index += len;
			if (index < dataLength) { len = data.charAt(index); continue; }
			if (secondPart) break;
			secondPart = true;
			data = "";
			dataLength = "".length();
			len = 40;
			index = -1;
			key = 89;
		}
		labels = pool;
	}

	/**
	 * Adds an item to popupMenu, which must already exist, and routes its clicks to
	 * actionPerformed; on failure the exception is logged and null is returned.
	 */
	protected JMenuItem addMenuItem(String label) {
		try {
			JMenuItem menuItem = new JMenuItem(label);
			popupMenu.add(menuItem);
			menuItem.addActionListener(this);
			return menuItem;
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
		return null;
	}


	//-------------------
	//  MouseListener
	//-------------------

	@Override
	public void mousePressed(MouseEvent event) {
		try {
			// Any press first cancels an unfinished selection of either kind.
			selecting = false;
			rangeSelecting = false;
			try {
				if (event.getButton() == MouseEvent.BUTTON3) { //--- editing popup menu ----------------------------------------

					if (popupMenu == null) {
						popupMenu = new JPopupMenu();
						menuItemTwo = addMenuItem(labels[5]);
						menuItemThree = addMenuItem(labels[0]);
						menuItemFour = addMenuItem(labels[9]);
						menuItemFive = addMenuItem(labels[7]);
						menuItemOne = addMenuItem(labels[6]);
						menuItemSix = addMenuItem(labels[2]);
						menuItemSeven = addMenuItem(labels[8]);
						menuItemEight = addMenuItem(labels[1]);
						menuItemNine = addMenuItem(labels[3]);
						menuItemTen = addMenuItem(labels[10]);
					}
					popupMenu.show(event.getComponent(), event.getX(), event.getY());
					popupMenu.setVisible(true);
				}
				// A right-click, or any button other than the left, ends processing here.
				if (event.getButton() != MouseEvent.BUTTON1) return; }
			catch (Exception e) { throw e; }

			try {
				if (event.getX() < barWidth) { //--- start editing colors ----------------------------------------------

					// Row from pixel y; y 37 with rowHeight 2.5 gives row 14.
					selectionStart = (int)(event.getY() / rowHeight);
					selectionEnd = selectionStart;
					selecting = true;
					repaint();
					return;
				}
				// A press exactly at barWidth starts neither kind of edit.
				if (event.getX() > barWidth) {} else return; }
			catch (Exception e) { throw e; }

			//--- start editing ranges ----------------------------------------------

			rangeStartY = event.getY();
			rangeEndY = event.getY();
			rangeSelecting = true;
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}


	@Override
	public void mouseReleased(MouseEvent event) {
		int[] sharedValues = RangeGradientWidget.getSharedValues();
		try {
			if (rangeSelecting) { //--- editing ranges ----------------------------------------------

				try {
					rangeSelecting = false;
					// Drags shorter than 4 pixels are dropped and only clear the shadow.
					if (Math.abs(rangeEndY - rangeStartY) >= 4) {} else { repaint(); return; } }
				catch (Exception e) { throw e; }
	
				int panelHeight = getSize().height;
	
				int y1 = Math.min(rangeEndY, rangeStartY);
				int y2 = Math.max(rangeEndY, rangeStartY);
				// Ends within 2 pixels of the top or 3 of the bottom snap just past the edge, so a
				// range drawn to the border covers it. On a 200-pixel panel, y 1..198 becomes
				// -1..201, which gives fractions -0.005..1.005.
				if (y1 < 2) y1 = -1;
				if (y2 < panelHeight - 3) {} else y2 = panelHeight + 1;
	
				double stop1 = (double)y1 / panelHeight;
				double stop2 = (double)y2 / panelHeight;
	
				// addRange receives the smaller fraction first.
				model.addRange(Math.min(stop2, stop1), Math.max(stop2, stop1));
				repaint();
	
				if (listenerRef != null) {
					ColorPanelListener listener = listenerRef.get();
	
					try {
						if (listener != null) listener.onChanged(this); }
					catch (Exception e) { throw e; }
				}
			}
	
			try {
				// A range commit also reaches this point; selecting was cleared by the press that
				// began the range, so it returns here.
				if (!selecting) return;
				//--- editing colors ----------------------------------------------
				selecting = false;
			}
			catch (Exception e) { throw e; }

			// A press and release on the same row opens the chooser with that row's color; a
			// cancelled dialog returns null and leaves the model unchanged.
			if (selectionEnd == selectionStart) { //--- show color chooser when user clicks the same swatch

				Color color = model.getColor(selectionStart);
				color = JColorChooser.showDialog(this, labels[4], color);
				try {
					if (color != null)
						model.setColor(selectionEnd, color); }
				catch (Exception e) { throw e; }
			}

			// A drag over several rows hands the row span to the model instead.
			if (selectionEnd != selectionStart || sharedValues != null) {
				int firstRow = Math.min(selectionStart, selectionEnd);
				int lastRow = Math.max(selectionStart, selectionEnd);
				model.applyRowRange(firstRow, lastRow);
			}
			repaint();
	
			// onChanged fires here even when the chooser was cancelled.
			if (listenerRef != null) {} else return;
			ColorPanelListener listener = listenerRef.get();
	
			try {
				if (listener != null) listener.onChanged(this); }
			catch (Exception e) { throw e; }
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
		
		return;
	}


	//----------------------
	//  MouseMotionListener
	//----------------------

	@Override
	public void mouseDragged(MouseEvent event) {
		try {
			try {
				if (rangeSelecting) { //--- editing ranges ----------------------------------------------
	
					// The range drag keeps raw pixel y and repaints on every move.
					rangeEndY = event.getY();
					repaint();
				}
			}
			catch (Exception e) { throw e; }

			try {
				if (selecting) {} else return; }
			catch (Exception e) { throw e; }
	
			// Repaints only when the pointer enters a different row.
			int row = (int)(event.getY() / rowHeight);
			if (row != selectionEnd) { //--- editing colors ----------------------------------------------
	
				selectionEnd = row;
				repaint();
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override public void mouseMoved(MouseEvent event) { }


	/**
	 * XORs each char with the key combined with one of seven fixed values picked by position
	 * modulo 7; running it twice with the same key gives back the input.
	 */
	private static char[] decrypt(String s, int key) {
		char[] chr = s.toCharArray();
		int len = chr.length;
		for (int j = 0; j < len; j++) {
			chr[j] ^= (key ^ (j % 7 == 0? 114 :
															j % 7 == 1? 100 :
															j % 7 == 2? 49 :
															j % 7 == 3? 127 :
															j % 7 == 4? 55 :
															j % 7 == 5? 78 :
																				39));
		}
		return chr;
	}

}
