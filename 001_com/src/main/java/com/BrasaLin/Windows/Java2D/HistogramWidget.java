/*
 * Shows a histogram of a ColorScale's bin counts, with a two-option selector above the chart that
 * switches the count axis between linear and logarithmic. The widget stacks the selector row over
 * the canvas. Whenever data arrives or the selector reports a change, it copies the selected index
 * into the canvas's linear flag (index 1 means linear) before setting data or repainting. The
 * canvas paints white, draws one colored bar per bin across the plot width, then a count axis on
 * the left and a value axis from min to max below, with grid lines. Painting errors go to
 * ExceptionMonitor, while the widget's own errors are printed.
 */
package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Tools.AppFonts;
import com.BrasaLin.Tools.TickScale;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class HistogramWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener
    {
    /**
     * Does all the drawing; while data is null only the white background is painted.
     */
    protected class HistogramCanvas extends JPanel
        {
        protected ColorScale data;
        /**
         * When true, paintComponent draws counts on a linear axis; when false it hands the whole
         * paint to drawLogScale. The outer widget sets it before every data change or repaint.
         */
        public boolean linear = true;

        public HistogramCanvas()
            {
            }

        public void refresh()
            {
            try
                {
                repaint();
                }
            catch(Exception ex)
                { ExceptionMonitor.add(ex); }
            }

        /**
         * Stores the reference and schedules a repaint, so the next paint reads counts, colors,
         * min and max from this scale.
         */
        public void setData(ColorScale data)
            {
            this.data = data;
            repaint();
            }

        /**
         * Places each bar top at offset_y + dPixels * log10(count), with dPixels negative so
         * larger counts rise; bins with a count below 1 are skipped because log10 of zero is
         * undefined.
         */
        protected void drawLogScale(Graphics g)
            {
            try
                {
                Dimension d = getSize();
                Graphics2D g2 = (Graphics2D)g;

                // background
                g2.setColor(Color.WHITE);
                g2.fillRect(0, 0, d.width, d.height);

                if (data == null)
                    return;

                // do we have valid data
                int n = data.getCount();
                int b = data.getBinCount();
                if (n <= 0)
                    return;

                // horizontal margins
                final int LEFT = 80;
                // The 80-pixel left margin leaves room for the right-aligned count labels; a plot
                // narrower than 20 pixels gets only the background.
                final int RIGHT = d.width - 15;
                final int WIDTH = RIGHT - LEFT;
                if (WIDTH < 20)
                    return;

                // vertical margins
                final int TOP = 10;
                final int OFFSET_BELOW_BOTTOM = 10;
                final int OFFSET_ABOVE_TOP = 10;
                // With a 250-pixel-high canvas, BELOW_BOTTOM is 220, ABOVE_BOTTOM 210 and HEIGHT
                // 200. Bars run down to BELOW_BOTTOM, so a count of exactly 1 still shows as a
                // 10-pixel bar.
                final int BELOW_BOTTOM = d.height - (TOP + OFFSET_BELOW_BOTTOM + OFFSET_ABOVE_TOP);
                final int ABOVE_BOTTOM = BELOW_BOTTOM - OFFSET_ABOVE_TOP;
                final int HEIGHT = ABOVE_BOTTOM - TOP;
                if (HEIGHT < 20)
                    return;

                // draw data
                final double dBin = (double)WIDTH / b;
                final double MIN_VALUE = 1.0;
                int max_value = 10;
                // Rounds the count axis up to a power of ten that is at least n and at least 10,
                // so n = 350 gives 1000.
                while (max_value < n)
                    max_value *= 10;
                // Since log10(1) is 0, dPixels is -HEIGHT / log10(max_value) and offset_y equals
                // ABOVE_BOTTOM. With HEIGHT 200 and max 1000, a count of 10 gets Y = 210 - 66.7,
                // about 143.
                double dPixels = (double)HEIGHT / (Math.log10(MIN_VALUE) - Math.log10(max_value));
                double offset_y = ABOVE_BOTTOM - (dPixels * Math.log10(MIN_VALUE));
                g2.setColor(Color.BLUE);
                for (int i=0; i<b; ++i)
                    {
                    int line_height = data.getValue(i);
                    if (line_height < MIN_VALUE)
                        continue;

                    g2.setColor(data.getColor(i));

                    // draw rectangle
                    final int X = LEFT + (int)(i * dBin);
                    final int Y = (int)(offset_y + dPixels * Math.log10(line_height));
                    // Adding 1 to the truncated bin width makes each bar overlap its neighbour by
                    // up to a pixel, so truncation leaves no gaps.
                    g2.fillRect(X, Y, 1 + (int)dBin, BELOW_BOTTOM - Y);
                    }

                // draw value scale
                double min = data.getMin();
                double max = data.getMax();

                double value_range = max - min;
                // When min and max nearly coincide, no axes are drawn, which keeps SCALE_X from
                // dividing by a near-zero range.
                if (value_range < 0.0001)
                    return;

                // y axis labels
                g2.setFont(AppFonts.SMALL_FONT);
                int font_height = g2.getFontMetrics().getHeight();
                g2.setColor(Color.BLACK);
                // One grid line and label per decade (1, 10, 100 … max_value). Each label is
                // right-aligned 3 pixels left of the plot, and its baseline is lowered by half the
                // font height to sit centred on the line.
                for (double step=1; step <= max_value; step *= 10)
                    {
                    int y = (int)(offset_y + dPixels * Math.log10(step));
                    g2.drawLine(LEFT, y, RIGHT, y);
                    final String LABEL = Tools_Strings.doubleToString(step, value_range, true);
                    int string_width = g2.getFontMetrics().stringWidth(LABEL);
                    int leftEnd = LEFT - string_width - 3;
                    g2.drawString(LABEL, leftEnd, y + font_height/2);
                    }

                // Maps value min to LEFT and value max to LEFT + WIDTH - 1.
                final double SCALE_X = (double)(WIDTH - 1) / (max - min);
                final double SHIFT_X = 0 - (SCALE_X * min);
                final double STEP = TickScale.niceStep(value_range, 10);

                // The cast truncates toward zero, so for a positive min the first tick lies at or
                // below min and may fall left of the plot.
                int firstIndex = (int)(min / STEP);
                final double minFirst = firstIndex * STEP;
                final int BOTTOM = BELOW_BOTTOM;
                // Tick marks run from the axis down to 4 pixels above the canvas bottom, and
                // labels sit one font height below that.
                final int FAR_BOTTOM = BELOW_BOTTOM + OFFSET_BELOW_BOTTOM - 4;

                // go down the X axis
                g2.drawLine(LEFT, BELOW_BOTTOM, RIGHT, BELOW_BOTTOM);
                int lastX = -99999;
                for (double value=minFirst; value<max; value += STEP)
                    {
                    g2.setColor(Color.BLACK);

                    // get string to display
                    final String LABEL = Tools_Strings.doubleToString(value, value_range, true);

                    // draw vertical line on bottom axis
                    int pixel = LEFT + (int)(SCALE_X * value + SHIFT_X);
                    g2.drawLine(pixel, BOTTOM, pixel, FAR_BOTTOM);

                    // compute where centered label (below) will be drawn
                    int string_width = g2.getFontMetrics().stringWidth(LABEL); 
                    int drawX = pixel - string_width / 2;

                    // A label is drawn only if its left edge clears the last drawn label's right
                    // edge by more than 12 pixels; the tick and grid line are drawn either way.
                    // The -99999 start lets the first label always draw.
                    if (drawX > lastX + 12)
                        {
                        // draw string below
                        lastX = pixel + string_width / 2;
                        g2.drawString(LABEL, drawX, FAR_BOTTOM + font_height);
                        }

                    // draw application's grid color vertical line
                    g2.setColor(gridColor);
                    // Grid lines run from the axis to the top of the canvas in the translucent
                    // gridColor, over the bars.
                    g2.drawLine(pixel, BELOW_BOTTOM, pixel, 0);
                    }
                }
            catch(Exception ex)
                { ExceptionMonitor.add(ex); }
            }

        /**
         * Linear mode scales bar height by count / n, so a bin holding all n samples spans the
         * full plot height.
         */
        @Override
        public void paintComponent(Graphics g)
            {
            try
                {
                Dimension d = getSize();
                Graphics2D g2 = (Graphics2D)g;

                if (!linear)
                    {
                    drawLogScale(g);
                    return;
                    }

                // background
                g2.setColor(Color.WHITE);
                g2.fillRect(0, 0, d.width, d.height);

                if (data == null)
                    return;

                // do we have valid data
                int n = data.getCount();
                int b = data.getBinCount();
                if (n <= 0)
                    return;

                // horizontal margins
                final int LEFT = 80;
                final int RIGHT = d.width - 15;
                final int WIDTH = RIGHT - LEFT;
                if (WIDTH < 20)
                    return;

                // vertical margins
                final int TOP = 10;
                // The bottom 30 pixels are kept for tick marks and value labels.
                final int BOTTOM = d.height - 30;
                final int HEIGHT = BOTTOM - TOP;
                if (HEIGHT < 20)
                    return;

                // draw data
                final double dBin = (double)WIDTH / b;
                // With HEIGHT 200 and n = 400 this is 0.5 pixel per sample, so a bin with 120
                // samples gets a 60-pixel bar rising from BOTTOM.
                final double dPixelsPerDatum = (double)HEIGHT / n;
                g2.setColor(Color.BLUE);
                for (int i=0; i<b; ++i)
                    {
                    int line_height = data.getValue(i);
                    // Empty bins draw nothing.
                    if (line_height <= 0)
                        continue;

                    g2.setColor(data.getColor(i));

                    // draw rectangle
                    final int X = LEFT + (int)(i * dBin);
                    final int HEIGHT2 = (int)(line_height * dPixelsPerDatum);
                    g2.fillRect(X, BOTTOM - HEIGHT2, 1 + (int)dBin, HEIGHT2);
                    }

                // draw value scale
                double min = data.getMin();
                double max = data.getMax();

                double value_range = max - min;
                if (value_range < 0.0001)
                    return;

                // y axis labels
                double step = TickScale.niceStep(n, 10);
                double value = step;
                g2.setFont(AppFonts.SMALL_FONT);
                int font_height = g2.getFontMetrics().getHeight();
                g2.setColor(Color.BLACK);
                for (double i=step; i<n; i += step)
                    {
                    int y = (int)(BOTTOM - (value * dPixelsPerDatum));
                    g2.drawLine(LEFT, y, RIGHT, y);
                    final String LABEL = Tools_Strings.doubleToString(value, value_range, true);
                    int string_width = g2.getFontMetrics().stringWidth(LABEL);
                    int leftEnd = LEFT - string_width - 3;
                    g2.drawString(LABEL, leftEnd, y + font_height/2);
                    value += step;
                    }

                final double SCALE_X = (double)(WIDTH - 1) / (max - min);
                final double SHIFT_X = 0 - (SCALE_X * min);
                step = TickScale.niceStep(value_range, 10);

                int firstIndex = (int)(min / step);
                final double minFirst = firstIndex * step;
                // Tick marks hang 6 pixels below the axis.
                final int FAR_BOTTOM = BOTTOM + 6;

                // go down the X axis
                g2.drawLine(LEFT, BOTTOM, RIGHT, BOTTOM);
                int lastX = -99999;
                for (value=minFirst; value<max; value += step)
                    {
                    g2.setColor(Color.BLACK);

                    // get string to display
                    final String LABEL = Tools_Strings.doubleToString(value, value_range, true);

                    // draw vertical line on bottom axis
                    int pixel = LEFT + (int)(SCALE_X * value + SHIFT_X);
                    g2.drawLine(pixel, BOTTOM, pixel, FAR_BOTTOM);

                    // compute where centered label (below) will be drawn
                    int string_width = g2.getFontMetrics().stringWidth(LABEL); 
                    int drawX = pixel - string_width / 2;

                    if (drawX > lastX + 12)
                        {
                        // draw string below
                        lastX = pixel + string_width / 2;
                        g2.drawString(LABEL, drawX, FAR_BOTTOM + font_height);
                        }

                    // draw application's grid color vertical line
                    g2.setColor(gridColor);
                    g2.drawLine(pixel, BOTTOM, pixel, 0);

                    // advance two steps per tick
                    value += step;
                    }
                }
            catch(Exception ex)
                { ExceptionMonitor.add(ex); }
            }
        }

    /**
     * Light grey at alpha 128, so grid lines drawn over the bars stay half transparent.
     */
    Color gridColor = new Color(200, 200, 200, 128);
    /**
     * Holds the parent passed to the constructor when it is not null.
     */
    protected GenericObjectListener listeners = new GenericObjectListener();
    protected RadioGroupWidget selector;
    protected HistogramCanvas chart;
    // strings needed for GUI
    private static final String [] labels;

    // decode the packed label strings
    static
        {
        // Holds one text per selector option, both read by the constructor; each chunk the loop
        // unpacks fills the next slot in order.
        String[] decoded = new String[2];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first chunk's length is fixed here; each later chunk's length is read from the
        // character that follows the previous chunk.
        char chunkLength = '\t';
        int start = -1;
        while (packedLength > 0)
            {
            ++start;
            char[] chars = packed.substring(start, start + chunkLength).toCharArray();
            for (int pos=0; pos<chars.length; ++pos)
                {
                int key;
                switch (pos % 7)
                    {
                    case 0:
                        key = 23;
                        break;
                    case 1:
                        key = 28;
                        break;
                    case 2:
                        key = 30;
                        break;
                    case 3:
                        key = 10;
                        break;
                    case 4:
                        key = 118;
                        break;
                    case 5:
                        key = 51;
                        break;
                    default:
                        key = 38;
                        break;
                    }
                // Each character is XORed with a key chosen by its position modulo 7, combined
                // with 7.
                chars[pos] = (char)(chars[pos] ^ (7 ^ key));
                }
            decoded[count++] = new String(chars).intern();
            if ((start += chunkLength) < packedLength)
                {
                chunkLength = packed.charAt(start);
                continue;
                }
            break;
            }
        labels = decoded;
        }

    public HistogramWidget(GenericObjectListener.Listener parent)
        {
        super(Direction.Vertical, 0, null);

        try
            {
            if (parent != null)
                listeners.addListener(parent);

            // The top row holds the selector at its natural size, followed by a stretch that
            // pushes it to the left.
            LinearLayoutWidget selection = createHorizontal(0, null, 0);
            selector = new RadioGroupWidget(Direction.Horizontal, null, new String [] { labels[0], labels[1] });
            // Registers this widget, so selector changes arrive in handleGenericObjectListener.
            selector.getListeners().addListener(this);
            selection.addComponent(selector, 0);
            selection.addStretch(4);

            // The canvas goes below the selector row.
            chart = new HistogramCanvas();
            addComponent(chart, 10);
            }
        catch(Exception ex)
            { ex.printStackTrace(); }
        }

    /**
     * Reads the selector first, so new data is drawn in whichever mode is currently chosen.
     */
    public void setData(ColorScale data)
        {
        try
            {
            chart.linear = (selector.getSelectedIndex() == 1);
            chart.setData(data);
            }
        catch(Exception ex)
            { ex.printStackTrace(); }
        }

    /**
     * Called by the selector when its choice changes; it keeps the current data and only switches
     * the mode and repaints.
     */
    public void handleGenericObjectListener(Object sender, Object msg)
        {
        try
            {
            chart.linear = (selector.getSelectedIndex() == 1);
            chart.refresh();
            }
        catch(Exception ex)
            { ex.printStackTrace(); }
        }

    @Override
    public void actionPerformed(ActionEvent ae)
        {
        try
            {
            chart.linear = (selector.getSelectedIndex() == 1);
            chart.refresh();
            }
        catch(Exception ex)
            { ex.printStackTrace(); }
        }
    }
