/*
 * Shows and edits a color ramp in a Swing panel: the bottom third draws one cell per ramp color,
 * and the top two thirds draw the ramp's stops, tick labels along its value range, and a caption.
 * A left press in the cell strip starts a cell selection; on release, a click edits one cell
 * through a color chooser and a wider selection is blended. A left press in the top strip drags a
 * pixel range that becomes a fractional ramp.selectRange on release, and a right press opens a
 * lazily built menu of whole-ramp operations. paintComponent sets barHeight and cellWidth, which
 * the mouse handlers read, and every change is reported to a weakly held listener.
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

public class ColorBarPanel extends JPanel implements MouseMotionListener, MouseListener, ActionListener{
    /**
     * Callback interface. The panel passes itself as sender. onRampChanged fires from any paint
     * made while no selection or drag is active. onSelectionChanged fires after a menu action, a
     * range drag, or a cell edit.
     */
    public interface ColorBarListener {
        void onRampChanged(Object sender);
        void onSelectionChanged(Object sender);
    }
    /**
     * The ramp being edited. paintComponent rereads its colors, stops and value range on every
     * paint.
     */
    protected ColorScale ramp = new ColorScale(80);
    /**
     * The y that splits the top strip from the color cells below. It stays 0 until the first
     * paint, and mousePressed uses it to decide which kind of press this is.
     */
    protected int barHeight;
    /**
     * Linear map from a ramp value to pixel x, x = pixelsPerUnit*value + pixelOffset, rebuilt on
     * each paint so minValue lands at x 0 and maxValue at width-1.
     */
    protected double pixelsPerUnit, pixelOffset;
    /**
     * Pixel width of one cell, the panel width over the color count. The mouse handlers divide x
     * by it to get a cell index, so before the first paint the index equals x.
     */
    protected double cellWidth = 1.0;
    protected boolean selecting = false;
    /**
     * Cell indexes of the left-button selection. They may be in either order, so every reader
     * takes the min and max.
     */
    protected int selectStart = 0, selectEnd = 0;
    protected boolean dragging = false;
    /**
     * Pixel ends of the top-strip drag. mousePressed sets both before it sets dragging.
     */
    protected int rangeStartX = -999999, rangeEndX = -999999;
    /**
     * Weak, so the panel does not keep the listener alive. Each notification rereads it and skips
     * a cleared reference.
     */
    protected WeakReference<ColorBarListener> listenerRef;
    protected JPopupMenu popupMenu;
    /**
     * Filled on the first right press. actionPerformed identifies the chosen operation by
     * comparing the event source against these fields.
     */
    protected JMenuItem smoothItem, spreadItem, gradientItem, evenItem;
    protected JMenuItem rainbowItem, shuffleItem, sortItem, reverseItem, resetItem, clearItem;
    protected String caption = "";
    /**
     * A null listener leaves listenerRef null, and every notification path checks for that.
     */
    public ColorBarPanel(ColorBarListener listener){
        try {
            ramp.attach(this);
            addMouseMotionListener(this);
            addMouseListener(this);
            if (listener != null)
                listenerRef = new WeakReference<ColorBarListener>(listener);
        } catch (Exception ex){
            ExceptionMonitor.add(ex);
        }
    }
    public ColorScale getRamp(){
        return ramp;
    }
    public void setCaption(String caption){
        try {
            this.caption = caption;
            // Null is stored as an empty string so paintComponent can call caption.length()
            // without a check.
            if (caption == null)
                this.caption = "";
        } catch (Exception ex){
            ExceptionMonitor.add(ex);
        }
    }
    @Override
    public void paintComponent(Graphics g){
        try {
            Graphics2D g2 = (Graphics2D)g;
            int w = getSize().width;
            int h = getSize().height;
            g2.setColor(PaletteColors.PANEL_GRAY);
            g2.fillRect(0, 0, w, h);
            barHeight = 2*h/3;
            cellWidth = (double)w/ramp.getColorCount();
            // Cells are drawn one pixel wider than the truncated width so rounding leaves no gaps.
            // For example, width 200 with 80 colors gives cellWidth 2.5, so cells start at 0, 2,
            // 5, 7 and each is 3 wide.
            int cellWidth2 = 1+(int)cellWidth;
            int cellHeight = h-barHeight + 1;
            for (int i=0; i<ramp.getColorCount(); i++){
                g2.setColor(ramp.getColor(i));
                g2.fillRect((int)(cellWidth*i), barHeight, cellWidth2, cellHeight);
            }
            if (selecting){
                g2.setColor(PaletteColors.SHADOW);
                int x1 = Math.min(selectStart, selectEnd);
                int x2 = Math.max(selectStart, selectEnd);
                int px1 = (int)(cellWidth*x1);
                // The shade runs from the left edge of cell x1 to the right edge of cell x2, so a
                // one-cell selection still shades a full cell.
                int px2 = (int)(cellWidth*(x2+1));
                g2.fillRect(px1, barHeight, px2-px1, cellHeight);
            }
            double minValue = ramp.getMinValue();
            double maxValue = ramp.getMaxValue();
            // For example, min 0 and max 10 on a 201-pixel panel give 20 pixels per unit and
            // offset 0.
            pixelsPerUnit = (w-1)/(maxValue-minValue);
            pixelOffset = 0 - pixelsPerUnit*minValue;
            ArrayList<ColorScale.ColorStop> list = ramp.getStops();
            g2.setColor(PaletteColors.LIGHT_RED);
            for (ColorScale.ColorStop stop : list){
                // Stop start and end are scaled as fractions of the panel width, not through the
                // value map the ticks use.
                int x1 = (int)(stop.start*w);
                int x2 = (int)(stop.end*w);
                g2.fillRect(x1, 0, x2-x1, barHeight);
            }
            double d = Math.abs(maxValue-minValue);
            double dheight = d;
            double max = Math.max(minValue, maxValue);
            double min = Math.min(minValue, maxValue);
            double dlow = min;
            g2.setColor(Color.BLACK);
            double step = TickScale.niceStep(dheight, 10);
            int height2 = g2.getFontMetrics().getHeight()/2;
            int lastStringEnd = -100;
            // Ticks begin two steps below the rounded minimum so the lowest one is not lost to
            // rounding. For min 3 and step 2, round(1.5) is 2, so c starts at 0.
            for (double c = step*(Math.round(dlow/step)-2); c < max; c+=step){
                int x = (int)(pixelsPerUnit*c+pixelOffset);
                String str = Tools_Strings.doubleToString(c, d);
                int width = g2.getFontMetrics().stringWidth(str);
                int x2 = x-width/2;
                // A label is drawn only if it starts more than 20 pixels past the end of the last
                // drawn label, so crowded labels are dropped instead of overlapping. The start
                // value of -100 lets the first label through unless it begins left of -80.
                if (x2-lastStringEnd > 20){
                    lastStringEnd = x2 + width;
                    g2.setColor(Color.BLACK);
                    g2.drawString(str, x2, barHeight-1);
                }
            }
            if (dragging){
                g2.setColor(PaletteColors.SHADOW_ALT);
                int x1 = Math.min(rangeStartX, rangeEndX);
                int x2 = Math.max(rangeStartX, rangeEndX);
                g2.fillRect(x1, 0, x2-x1, barHeight);
            }
            // the caption is only shown while no selection or drag is in progress
            if (!dragging && !selecting && caption.length() > 0){
                int width = g2.getFontMetrics().stringWidth(caption);
                int x = w/2 - width/2;
                int barHeight2 = g2.getFontMetrics().getHeight();
                int y = barHeight2 + 0;
                g2.setColor(Color.blue);
                g2.drawString(caption, x, y);
            }
            // No listener call happens while selecting or dragging, when each mouse move repaints.
            // Any other repaint, including one caused by a resize, fires onRampChanged.
            if (selecting)
                return;
            if (dragging || listenerRef == null)
                return;
            ColorBarListener listener = listenerRef.get();
            if (listener != null)
                listener.onRampChanged(this);
        } catch (Exception ex){
            ExceptionMonitor.add(ex);
        }
    }
    /**
     * Unused MouseListener callbacks.
     */
    @Override public void mouseEntered(MouseEvent e){}
    @Override public void mouseExited(MouseEvent e){}
    @Override public void mouseClicked(MouseEvent e){}
    /**
     * Needs popupMenu to exist already. It adds the item and routes its clicks here. On failure it
     * returns null, and a null item never matches an event source.
     */
    protected JMenuItem createMenuItem(String text){
        try {
            JMenuItem item = new JMenuItem(text);
            popupMenu.add(item);
            item.addActionListener(this);
            return item;
        } catch (Exception ex){
            ExceptionMonitor.add(ex);
            return null;
        }
    }
    @Override
    public void actionPerformed(ActionEvent e){
        try {
            boolean rampChanged = false;
            if (e.getSource() == resetItem){
                rampChanged = true;
                ramp.reset();
            }
            if (e.getSource() == clearItem){
                rampChanged = true;
                ramp.clear();
            }
            if (e.getSource() == sortItem){
                rampChanged = true;
                ramp.sort();
            }
            if (e.getSource() == reverseItem){
                rampChanged = true;
                ramp.reverse();
            }
            if (e.getSource() == shuffleItem){
                rampChanged = true;
                ramp.shuffle();
            }
            if (e.getSource() == smoothItem){
                rampChanged = true;
                ramp.smooth();
            }
            if (e.getSource() == evenItem){
                rampChanged = true;
                ramp.equalize();
            }
            if (e.getSource() == rainbowItem){
                rampChanged = true;
                ramp.rainbow();
            }
            if (e.getSource() == gradientItem){
                rampChanged = true;
                ramp.gradient();
            }
            if (e.getSource() == spreadItem){
                rampChanged = true;
                ramp.spread();
            }
            if (!rampChanged)
                return;
            repaint();
            if (listenerRef == null)
                return;
            ColorBarListener listener = listenerRef.get();
            if (listener != null)
                listener.onSelectionChanged(this);
        } catch (Exception ex){
            ExceptionMonitor.add(ex);
        }
    }
    @Override
    public void mousePressed(MouseEvent e){
        try {
            // Any press first cancels an unfinished selection or drag.
            selecting = false;
            dragging = false;
            if (e.getButton() == MouseEvent.BUTTON3){
                // The menu is built once. Its order does not follow the labels indexes: the first
                // entry uses labels[9].
                if (popupMenu == null){
                    popupMenu = new JPopupMenu();
                    spreadItem = createMenuItem(labels[9]);
                    gradientItem = createMenuItem(labels[6]);
                    evenItem = createMenuItem(labels[0]);
                    rainbowItem = createMenuItem(labels[7]);
                    smoothItem = createMenuItem(labels[3]);
                    shuffleItem = createMenuItem(labels[8]);
                    sortItem = createMenuItem(labels[2]);
                    reverseItem = createMenuItem(labels[4]);
                    resetItem = createMenuItem(labels[1]);
                    clearItem = createMenuItem(labels[10]);
                }
                popupMenu.show(e.getComponent(), e.getX(), e.getY());
                popupMenu.setVisible(true);
            }
            // Right presses end here after the menu is shown; only the left button starts a
            // selection or drag.
            if (e.getButton() != MouseEvent.BUTTON1)
                return;
            // Below barHeight the press picks a cell. For example, x 13 with cellWidth 2.5 gives
            // cell 5.
            if (e.getY() > barHeight){
                selectStart = (int)((double)e.getX()/cellWidth);
                selectEnd = selectStart;
                selecting = true;
                repaint();
                return;
            }
            // A press exactly on barHeight does nothing, while one above it starts a pixel-range
            // drag.
            if (e.getY() >= barHeight)
                return;
            rangeStartX = e.getX();
            rangeEndX = e.getX();
            dragging = true;
        } catch (Exception ex){
            ExceptionMonitor.add(ex);
        }
    }
    /**
     * Menu and dialog texts by index. mousePressed assigns indexes to menu items, and
     * mouseReleased uses index 5 as the color chooser title.
     */
    private static final String[] labels;
    // decodes the menu texts: two encoded blocks of length-prefixed chunks, XORed with a per-block key
    static {
        String[] decoded = new String[11];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '(';
        int pos = -1;
        int key = 13;
        boolean lastBlock = false;
        while (encodedLength > 0){
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++){
                int mask;
                switch (j % 7){
                    case 0:
                        mask = 70;
                        break;
                    case 1:
                        mask = 25;
                        break;
                    case 2:
                        mask = 71;
                        break;
                    case 3:
                        mask = 27;
                        break;
                    case 4:
                        mask = 117;
                        break;
                    case 5:
                        mask = 29;
                        break;
                    default:
                        mask = 59;
                        break;
                }
                chars[j] = (char)(chars[j] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            // The char right after a chunk holds the next chunk's length. pos rests on it, and the
            // next pass's pos++ steps past it.
            if ((pos += chunkLength) < encodedLength){
                chunkLength = encoded.charAt(pos);
                continue;
            }
            // When the first block runs out, the second is loaded with its own key and first
            // length. The loop ends after that second block.
            if (lastBlock)
                break;
            encoded = "";
            encodedLength = "".length();
            chunkLength = '%';
            pos = -1;
            key = 110;
            lastBlock = true;
        }
        labels = decoded;
    }
    @Override
    public void mouseReleased(MouseEvent e){
        try {
            if (dragging){
                dragging = false;
                // A drag under 4 pixels counts as a click and only clears the shade.
                if (Math.abs(rangeEndX-rangeStartX) < 4){
                    repaint();
                    return;
                } else {
                    int w = getSize().width;
                    int x1 = Math.min(rangeEndX, rangeStartX);
                    int x2 = Math.max(rangeEndX, rangeStartX);
                    // Ends within 2 pixels of an edge are pushed past it so the range reaches
                    // fully to 0 or 1. On a 200-wide panel, x2 of 198 becomes 201, which gives
                    // fraction 1.005.
                    if (x1 < 2)
                        x1 = -1;
                    if (x2 >= w-2)
                        x2 = w+1;
                    double far1 = (double)x1/(double)w;
                    double far2 = (double)x2/(double)w;
                    ramp.selectRange(far1, far2);
                    repaint();
                    if (listenerRef != null){
                        ColorBarListener listener = listenerRef.get();
                        if (listener != null)
                            listener.onSelectionChanged(this);
                    }
                }
            }
            // The drag branch above does not return, but mousePressed sets at most one of dragging
            // and selecting, so both branches never run for one release.
            if (!selecting)
                return;
            selecting = false;
            // Equal ends mean one cell was clicked: the chooser opens with its color, and a cancel
            // returns null and leaves the cell as it was. Otherwise the ordered ends go to
            // ramp.blend.
            if (selectEnd == selectStart){
                Color c0 = ramp.getColor(selectStart);
                Color c = JColorChooser.showDialog(this, labels[5], c0);
                if (c != null){
                    ramp.setColor(selectEnd, c);
                }
            } else{
                int s1 = Math.min(selectStart, selectEnd);
                int s2 = Math.max(selectStart, selectEnd);
                ramp.blend(s1, s2);
            }
            repaint();
            if (listenerRef == null)
                return;
            ColorBarListener listener = listenerRef.get();
            if (listener != null)
                listener.onSelectionChanged(this);
        } catch (Exception ex){
            ExceptionMonitor.add(ex);
        }
    }
    @Override
    public void mouseDragged(MouseEvent e){
        try {
            if (dragging){
                rangeEndX = e.getX();
                repaint();
            }
            if (!selecting)
                return;
            // The cell index is computed as in mousePressed, and repaint runs only when the cell
            // changes, so motion inside one cell costs nothing.
            int x = (int)((double)e.getX()/cellWidth);
            if (x != selectEnd){
                selectEnd = x;
                repaint();
            }
        } catch (Exception ex){
            ExceptionMonitor.add(ex);
        }
    }
    @Override public void mouseMoved(MouseEvent e){}
}
