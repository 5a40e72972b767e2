/*
 * Swing panel that draws a PlotModel image for a numeric range and can overlay a clickable label
 * in its top-left corner. setRange stores the range and asks for a repaint. paintComponent has the
 * model render an image the size of the panel, draws it, and, when labelVisible is set, draws the
 * label and records its size. mouseClicked uses those recorded sizes to decide whether a click hit
 * the label, then broadcasts through the listener returned by getClickListener. Each method
 * reports exceptions to ExceptionMonitor rather than letting them propagate.
 */
package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class InteractivePlotPanel
    extends JPanel
    implements MouseListener
{
    /**
     * Asked for a new image on every paint; setTitle forwards to it.
     */
    protected PlotModel model = new PlotModel();
    /**
     * Range passed to model.render; only setRange changes it, and it starts as 0 to 100.
     */
    protected double rangeStart = 0.0;
    protected double rangeEnd = 100.0;
    /**
     * Receives the broadcast from mouseClicked when the label is clicked.
     */
    protected GenericObjectListener clickListener = new GenericObjectListener();
    private static final String[] strings;

    static
    {
        //decode the string table
        String[] decoded = new String[2];
        // Pre-filling keeps every slot non-null, so the label text read in paintComponent is never
        // null even when fewer strings are filled in.
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0010';
        int pos = -1;
        while (dataLength > 0)
        {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++)
            {
                int key;
                switch (k % 7)
                {
                    case 0:
                        key = 71;
                        break;
                    case 1:
                        key = 69;
                        break;
                    case 2:
                        key = 10;
                        break;
                    case 3:
                        key = 52;
                        break;
                    case 4:
                        key = 51;
                        break;
                    case 5:
                        key = 106;
                        break;
                    default:
                        key = 38;
                        break;
                }
                chars[k] = (char)(chars[k] ^ (15 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < dataLength)
            {
                chunkLength = data.charAt(pos);
                continue;
            }
            break;
        }
        strings = decoded;
    }

    public GenericObjectListener getClickListener() { return clickListener; }

    public InteractivePlotPanel()
    {
        try
        {
            addMouseListener(this);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public void setTitle(String s)
    {
        try
        {
            // Only the model changes here; no repaint is requested, so the new title shows on the
            // next paint, for example one caused by setRange.
            model.setTitle(s);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public void setRange(double start, double end)
    {
        try
        {
            this.rangeStart = start;
            this.rangeEnd = end;
            //ask swing to repaint; this will cause our paintComponent() to get called.
            this.repaint();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void paintComponent(Graphics g)
    {
        try
        {
            Dimension size = getSize();
            //get a 2D graphics handle
            Graphics2D g2 = (Graphics2D)g;
            //create a back-buffer for drawing offscreen:
            BufferedImage buffer = model.render(size.width, size.height, rangeStart, rangeEnd);
            //draw the back-buffer onto the panel:
            g2.drawImage(buffer, 0, 0, null);

            // labelVisible is a public field that callers set directly; it is read again on every
            // paint, so toggling it takes effect at the next repaint.
            if(labelVisible)
            {
                //adjust label size based on new graphics context:
                int h = g2.getFontMetrics().getHeight();
                String labelText = strings[1];
                int w = g2.getFontMetrics().stringWidth(labelText);

                //draw the label's contents
                g2.setColor(Color.CYAN);
                g2.fillRect(0,0,w+2,h+2);
                g2.setColor(Color.black);
                g2.drawString(labelText, 2, h - 2);

                //draw the label's border
                g2.setColor(Color.BLACK);
                g2.drawRect(0,0,w+2,h+2);

                // The hit area is stored 2 pixels larger than the drawn box: with a font height of
                // 15 and a text width of 40, the box is 42 by 17 but labelWidth and labelHeight
                // become 44 and 19.
                labelWidth = w + 4;
                labelHeight = h + 4;
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public boolean labelVisible = false;
    /**
     * Both sizes stay 0 until the label has been painted once, so until then only a click at (0,0)
     * counts as on the label.
     */
    public int labelWidth;
    public int labelHeight;

    @Override
    public void mouseClicked(MouseEvent e)
    {
        try
        {
            if(!labelVisible)
                return;
            //only clicks inside the label are broadcast
            if(e.getX() > labelWidth)
                return;
            if(e.getY() > labelHeight)
                return;
            System.out.println(strings[0]);
            // Passes the panel as the source and no payload.
            clickListener.broadcast(this, null);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
    }

    @Override
    public void mouseEntered(MouseEvent e)
    {
        try
        {
            // Hovering gives the panel keyboard focus without a click.
            requestFocus();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
    }
}
