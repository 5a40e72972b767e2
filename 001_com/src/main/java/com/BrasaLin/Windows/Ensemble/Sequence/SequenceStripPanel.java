/*
 * Draws one row per sequence worker, with a selection highlight, a status icon, a title and a
 * status line, and a click selects a row. Row height and label position come from the shared icon
 * sizes. The public scrollOffset, contentHeight and viewHeight are read and written by the scroll
 * widget. A sequence listener repaints when the sequence state asks for it, and each paint ends by
 * notifying strip listeners, which are held weakly so the panel does not keep them alive. Painting
 * and notification stop early when the editor offset is 0.
 */
package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Tools.ToolIcons;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.JPanel;

public class SequenceStripPanel extends JPanel implements ComponentListener,
        KeyListener, MouseWheelListener, MouseMotionListener, MouseListener,
        GenericObjectListener.Listener {
    /**
     * Each listener is held only weakly; a reference that has been cleared returns null and is
     * skipped when notifying.
     */
    protected ArrayList<WeakReference<StripListener>> listeners = new ArrayList<WeakReference<StripListener>>();

    public interface StripListener {
        void onRepaint(SequenceStripPanel strip);
    }

    public void addStripListener(StripListener stripListener) {
        try {
            listeners.add(new WeakReference<SequenceStripPanel.StripListener>(stripListener));
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected EnsembleWorker_Sequence sequence;

    protected Image doneIcon, runningIcon, idleIcon;

    /**
     * Fill colour of the selected row.
     */
    protected Color selectionColor = new Color(0xC0, 0xFF, 0xFF);

    /**
     * Set to the icon height, so each status icon fills exactly one row.
     */
    protected int rowHeight;

    /**
     * scrollOffset counts pixels scrolled from the top; contentHeight and viewHeight are
     * recomputed on each paint.
     */
    public int scrollOffset = 0, contentHeight, viewHeight;

    protected int labelX = 24;

    protected Font titleFont, smallFont;

    public SequenceStripPanel(EnsembleWorker_Sequence sequence) {
        try {
            this.sequence = sequence;

            // Registers this panel so that handleGenericObjectListener receives the sequence's
            // events.
            sequence.addListener(this);

            addComponentListener(this);
            addMouseMotionListener(this);
            addMouseWheelListener(this);
            addMouseListener(this);
            addKeyListener(this);

            this.rowHeight = ToolIcons.sharedFirstIcon().getIconHeight();

            // Labels start 5 px to the right of the icon column.
            this.labelX = 5 + ToolIcons.sharedFirstIcon().getIconWidth();

            doneIcon = ToolIcons.sharedFirstIcon().getImage();

            runningIcon = ToolIcons.sharedSecondIcon().getImage();

            idleIcon = ToolIcons.sharedThirdIcon().getImage();

            titleFont = new Font(strings[3], Font.PLAIN, 12);

            smallFont = new Font(strings[1], Font.PLAIN, 10);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void paintComponent(Graphics g1) {
        // painting stops early unless the editor mode is 0
        int offset = SequenceEditorWidget.getOffset();
        try {

            // Refreshed on every paint so listeners pass the current size on to the scrollbar.
            viewHeight = getSize().height;

            int WIDTH = getSize().width;

            Graphics2D g = (Graphics2D) g1;

            g.setColor(Color.WHITE);
            g.setStroke(StrokeStyles.NORMAL_STROKE);
            g.fillRect(0, 0, WIDTH, viewHeight);

            // clamp the scroll offset to the scrollable range
            contentHeight = rowHeight * sequence.size();
            if (contentHeight <= viewHeight) {
                scrollOffset = 0;
            }
            if (contentHeight > viewHeight || offset == 0) {
                int DIFF = contentHeight - viewHeight;
                scrollOffset = Math.min(scrollOffset, DIFF);
            }

            // Row r begins at r * rowHeight - scrollOffset, so rows above the view are drawn at
            // negative y.
            int y = -scrollOffset;

            for (int row = 0; row < sequence.size(); ++row) {
                EnsembleWorker_Base worker = sequence.worker(row);
                if (offset == 0)
                    return;
                if (row == sequence.getSelectedIndex()) {
                    g.setColor(selectionColor);
                    g.fillRect(0, y, WIDTH, rowHeight);
                }

                g.setColor(Color.LIGHT_GRAY);
                g.drawLine(0, y + rowHeight, WIDTH, y + rowHeight);

                g.setColor(Color.BLACK);
                g.setFont(titleFont);
                int H = g.getFontMetrics().getHeight();
                // The title baseline sits one font height below the top of the row.
                g.drawString(worker.shortLabel, labelX, y + H);
                g.setFont(smallFont);

                // y moves to the next row before the icon and the status line are drawn, so those
                // use y - rowHeight as the row top and y - 2 as a baseline near the row bottom.
                y += rowHeight;
                int subY = y - 2;
                g.setColor(Color.red);
                H = g.getFontMetrics().getHeight();
                // The states are checked in order: a worker that has never run gets the idle icon
                // and fixed red text, a running worker gets the running icon and its runtime in
                // blue, and any other worker gets the done icon and its status text.
                if (!worker.hasEverRun) {
                    g.drawImage(idleIcon, 0, y - rowHeight, null);
                    g.setColor(Color.red);
                    g.drawString(strings[2], labelX, subY);
                    continue;
                }
                if (worker.working) {
                    g.drawImage(runningIcon, 0, y - rowHeight, null);
                    g.setColor(Color.BLUE);
                    g.drawString(String.format(strings[0], (float) worker.runtimeSeconds), labelX, subY);
                    continue;
                }
                g.drawImage(doneIcon, 0, y - rowHeight, null);
                g.setColor(Color.red);
                g.drawString(worker.statusText, labelX, subY);
            }

            // Listeners are notified after the rows are drawn, so the scroll widget syncs with the
            // heights and offset just computed.
            for (WeakReference<StripListener> WR : listeners) {
                StripListener l = WR.get();
                if (offset == 0)
                    return;
                if (l != null)
                    l.onRepaint(this);
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void componentHidden(ComponentEvent arg0) {
    }

    @Override
    public void componentMoved(ComponentEvent arg0) {
    }

    @Override
    public void componentResized(ComponentEvent arg0) {
    }

    @Override
    public void componentShown(ComponentEvent arg0) {
    }

    @Override
    public void mouseClicked(MouseEvent arg0) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        try {
            // Takes focus when the mouse enters, so the panel can receive key events.
            requestFocus();
        } catch (Exception E) {
            ExceptionMonitor.add(E);
        }
    }

    @Override
    public void mouseExited(MouseEvent arg0) {
    }

    @Override
    public void mousePressed(MouseEvent event) {
        try {
            // The click is mapped to a row in content space; for example, y 35 with offset 40 and
            // rowHeight 20 gives 75 / 20 = row 3.
            int y = event.getY() + scrollOffset;
            int row = y / rowHeight;

            sequence.setSelectedIndex(row);
            repaint();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void mouseReleased(MouseEvent arg0) {
    }

    @Override
    public void keyPressed(KeyEvent arg0) {
    }

    @Override
    public void keyReleased(KeyEvent arg0) {
    }

    @Override
    public void keyTyped(KeyEvent arg0) {
    }

    @Override
    public void mouseDragged(MouseEvent arg0) {
    }

    @Override
    public void mouseMoved(MouseEvent arg0) {
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent arg0) {
    }

    @Override
    public void handleGenericObjectListener(Object obj, Object event) {
        try {
            // Events from other objects are ignored, and a repaint happens only when the sequence
            // state sets needsRepaint.
            if (obj != this.sequence)
                return;
            if (sequence.state.needsRepaint)
                repaint();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    private static final String[] strings;

    // the strings are stored XOR-encoded and decoded once when the class loads
    static {
        // Every slot starts as an empty string, and the second decode call continues at the index
        // that the first call returns.
        String[] decoded = new String[4];
        java.util.Arrays.fill(decoded, "");
        int count = decode(decoded, 0, "", 18, 70);
        decode(decoded, count, "", 10, 22);
        strings = decoded;
    }

    private static int decode(String[] target, int count, String packed, int length, int key) {
        // Works the same way as the editor's decoder: chunks are XORed with key ^ mask(index), and
        // the character after each chunk gives the next chunk's length.
        int pos = 0;
        while (packed.length() > 0) {
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                chars[index] ^= key ^ mask(index);
            }
            target[count++] = new String(chars).intern();
            pos += length;
            if (pos >= packed.length())
                return count;
            length = packed.charAt(pos);
            pos++;
        }
        return count;
    }

    private static int mask(int index) {
        // This mask table is separate from the editor's and repeats every seven positions.
        switch (index % 7) {
            case 0:
                return 18;
            case 1:
                return 86;
            case 2:
                return 98;
            case 3:
                return 32;
            case 4:
                return 93;
            case 5:
                return 30;
            default:
                return 82;
        }
    }

}
