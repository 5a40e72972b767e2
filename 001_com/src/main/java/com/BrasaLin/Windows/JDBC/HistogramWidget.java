/*
 * Shows a bar histogram of values that other code adds, with text fields for the value range and
 * bin count and a two-way radio choice that switches the plot on or off. The widget, its panel and
 * the caller share one HistogramData instance. Edits in the fields or radio group only broadcast a
 * notification to the registered listener, which is then expected to call reconfigure to re-read
 * the fields and clear the bins, feed values through addValue, and call refresh to update the
 * tallest bar and repaint. Painting draws nothing but the background until refresh has run on
 * non-empty bins.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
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

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class HistogramWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener
{
   /**
    * Shared with the panel, which receives this same instance in the constructor, so values added
    * here are what gets painted.
    */
   protected HistogramData data = new HistogramData();
   protected HistogramPanel panel;
   protected JTextField minField;
   protected JTextField maxField;
   protected JTextField binsField;
   protected RadioGroupWidget rangeWidget;

   protected GenericObjectListener listeners = new GenericObjectListener();


   public HistogramWidget(GenericObjectListener.Listener listener)
   {
      super(LinearLayoutWidget.Direction.Vertical, 0, null);
      // The text fields must exist before the try block because the rest of the constructor wires
      // them into the layout and listeners.
      minField = new JTextField(labels[5]);
      maxField = new JTextField(labels[6]);
      binsField = new JTextField(labels[1]);
      try
      {
         if (listener != null)
            listeners.addListener(listener);

         /*
          * Hbox will be a widget histogram min max
          */
         LinearLayoutWidget hBox = createHorizontal(0, null, 0);
         hBox.addComponent(new JLabel(labels[0]), 0);
         hBox.addComponent(minField, 1);
         hBox.addComponent(new JLabel(labels[7]), 0);
         hBox.addComponent(maxField, 1);
         hBox.addComponent(new JLabel(labels[4]), 0);
         hBox.addComponent(binsField, 1);

         /*
          * Listen for action on any of the fields
          */
         minField.addActionListener(this);
         maxField.addActionListener(this);
         binsField.addActionListener(this);

         // Index 1 of this group is the choice that turns the plot on, as read in refresh.
         rangeWidget = new RadioGroupWidget(LinearLayoutWidget.Direction.Horizontal, null, labels[3], labels[2]);
         rangeWidget.getListeners().addListener(this);

         hBox.addComponent(rangeWidget, 1);
         hBox.addStretch(4);

         panel = new HistogramPanel(data);

         //Add histogram component
         addComponent(panel, 10);

      }

      catch (Exception e)
      {
         e.printStackTrace();
      }

   }

   public void handleGenericObjectListener(Object notUsed, Object model)
   {
      try
      {
         // Any change in the radio group is forwarded to this widget's own listeners with a null
         // model, leaving them to decide whether to reconfigure.
         listeners.broadcast(this, null);
      }

      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   @Override
   public void actionPerformed(ActionEvent x)
   {
      try
      {
         listeners.broadcast(this, null);
      }

      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   public void refresh()
   {
      try
      {
         // maxCount must be recomputed before repainting, since the panel scales bar heights by it
         // and paints no bars while it is zero.
         data.computeMaxCount();
         panel.enabled = rangeWidget.getSelectedIndex() == 1;
         panel.repaint();
      }

      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   public void reconfigure()
   {
      try
      {
         // The values passed here, -100, 100 and 201, match HistogramData's initial min, max and
         // bin count.
         double minf = Tools_Widget.extractDouble(minField, -100, -1e20, 1e20);
         double maxf = Tools_Widget.extractDouble(maxField, 100, -1e20, 1e20);
         int bins = Tools_Widget.extractInteger(binsField, 201, 21, 401);
         // Clears all bins, so values already added are lost and must be fed again.
         data.reset(minf, maxf, bins);
      }

      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   /**
    * Histogram data.
    */
   protected class HistogramData
   {
      public double min = -100;
      public double max = 100;
      public int[] counts = new int[201];
      public int maxCount = 0;

      /**
       * A new array is made only when the bin count changes, and the requested size is then
       * clamped to 30..500, so a request for 21 bins yields 30. Because 21 never equals 30, the
       * same request reallocates again on every call.
       */
      public void reset(double min, double max, int nbins)
      {
         boolean stop = RenderFlags.stopLoops();

         try
         {
            if (nbins != counts.length)
            {
               nbins = Math.max(nbins, 30);
               nbins = Math.min(nbins, 500);
               counts = new int[nbins];
            }

            this.min = min;
            // Forces max above min so the divisor in addValue is never zero or negative, e.g. min
            // 5 and max 3 give max 5.001.
            this.max = Math.max(max, this.min + 0.001);

            for (int i = 0; i < counts.length; i++)
            {
               counts[i] = 0;

               if (stop)
                  return;
            }

         }

         catch (Exception e)
         {
            e.printStackTrace();
         }

      }

      /**
       * Add a value to the histogram.
       */
      public void addValue(double value)
      {
         try
         {
            // Values outside [min, max] are dropped silently rather than piled into the end bins.
            if (value < min)
               return;

            if (value > max)
               return;

            // Maps the value linearly onto 0..length-1, e.g. min -100, max 100 and 201 bins put 0
            // at 201*100/200 = 100.5, which truncates to bin 100.
            int bin = (int) (counts.length * (value - min) / (max - min));
            bin = Math.max(0, bin);
            // Only value == max can reach length here (100 gives 201), so it is folded into the
            // last bin.
            bin = Math.min(bin, counts.length - 1);

            counts[bin]++;
         }

         catch (Exception e)
         {
            e.printStackTrace();
         }
      }

      /**
       * Compute the maximum bin count.
       */
      public void computeMaxCount()
      {
         // The flag is read once at entry; when it is false the loop stops after the first bin,
         // leaving maxCount as that bin's count.
         boolean active = RenderFlags.continueLoops();

         try
         {
            maxCount = 0;

            for (int i = 0; i < counts.length; i++)
            {
               maxCount = Math.max(maxCount, counts[i]);

               if (!active)
                  break;
            }

         }

         catch (Exception e)
         {
            e.printStackTrace();
         }

      }

   }

   protected class HistogramPanel extends JPanel
   {
      protected HistogramData data = new HistogramData();
      public boolean enabled = true;

      public HistogramPanel(HistogramData data)
      {
         // Replaces the instance made by the field initializer with the widget's shared data.
         this.data = data;
      }

      protected void paintBlank(Graphics g)
      {
         try
         {
            Dimension size = getSize();

            Graphics2D g2 = (Graphics2D) g;

            g2.setColor(Color.white);
            g2.fillRect(0, 0, size.width, size.height);
         }

         catch (Exception e)
         {
            ExceptionMonitor.add(e);
         }
      }

      @Override
      public void paintComponent(Graphics gg)
      {
         boolean active = RenderFlags.continueLoops();

         try
         {
            Dimension size = getSize();
            Graphics2D g2 = (Graphics2D) gg;

            if (!enabled)
            {
               paintBlank(gg);
               return;
            }

            g2.setColor(Color.LIGHT_GRAY);
            g2.fillRect(0, 0, size.width, size.height);

            if (data.maxCount <= 0)
               return;

            // ********************************
            // ** HISTOGRAM COORDINATE SYSTEM
            // ********************************

            int x1 = 100;
            // The plot box leaves 100 px on the left, 30 px on the right, 20 px at the top and 50
            // px below the baseline y1 for tick labels.
            int y1 = size.height - 50;
            int x2 = size.width - 30;
            int y2 = 20;

            // The panel is too small for a meaningful plot, so only the gray background stays.
            if (x2 - x1 < 20)
               return;

            if (y1 - y2 < 20)
               return;

            // Pixels per bin horizontally and pixels per count vertically, e.g. a 631 px wide
            // panel gives 501 px over 201 bins, about 2.49 px per bin.
            double dyCol = (double) (x2 - x1) / (double) data.counts.length;
            double dxCount = (double) (y1 - y2) / (double) data.maxCount;

            // ********************************
            // ** HISTOGRAM ITSELF
            // ********************************

            g2.setColor(Color.blue);

            for (int i = 0; i < data.counts.length; i++)
            {
               if (!active)
                  break;

               if (data.counts[i] <= 0)
                  continue;

               int xx0 = x1 + (int) (i * dyCol);
               int azCount = (int) (data.counts[i] * dxCount);

               // Bars are one pixel wider than a bin's share, so truncated positions leave no gaps
               // between neighbours.
               g2.fillRect(xx0, y1 - azCount, (int) (1.0 + dyCol), azCount);
            }

            // ********************************
            // ** Scale
            // ********************************

            double range = data.max - data.min;

            if (range < 1e-4)
               return;

            // sx is pixels per data unit and dx shifts the origin so that v maps to x1 + (v - min)
            // * sx.
            double sx = (x2 - x1 - 1) / range;
            double dx = 0 - sx * data.min;
            double dir = TickScale.niceStep(range, 10);
            // Integer truncation goes toward zero, e.g. min -95 with a step of 20 gives -4 and a
            // first tick at -80.
            int mom = (int) (data.min / dir);

            double v = mom * dir;
            // Tick mark length in pixels below the baseline.
            int y = 6;
            g2.setFont(AppFonts.SMALL_FONT);
            int dyString = g2.getFontMetrics().getHeight();

            // ****************************
            // ** Draw the axis itself
            // ****************************

            g2.setColor(Color.black);
            g2.drawLine(x1, y1, x2, y1);

            // Starts far to the left so the first label is always drawn.
            int previousX2 = -99999;

            while (v < data.max)
            {
               String text = Tools_Strings.doubleToString(v, range, true);
               int xx = x1 + (int) (v * sx + dx);
               g2.drawLine(xx, y1, xx, y1 + y);
               int textWidth = g2.getFontMetrics().stringWidth(text);
               int xxText = xx - textWidth / 2;

               if (!active)
                  break;

               // A label is drawn only if it starts more than 12 px past the previous label's
               // right edge; its tick is drawn either way, so dense scales keep every tick but
               // thin out the text.
               if (xxText > (previousX2 + 12))
               {
                  previousX2 = xx + textWidth / 2;
                  g2.drawString(text, xxText, y1 + y + dyString);
               }

               v += dir;

               if (!active)
                  break;
            }

         }

         catch (Exception e)
         {
            ExceptionMonitor.add(e);
         }

      }

   }


   public void addValue(double value)
   {
      data.addValue(value);
   }

   /**
    * Filled once by the static initializer below when the class loads, before any constructor
    * reads it; entries are looked up by index 0..7.
    */
   private static final String[] labels;


   // Decodes the widget's text table from its encoded form
   static
   {
      String[] decoded = new String[8];
      java.util.Arrays.fill(decoded, "");
      int count = 0;
      String encoded = "";
      int length = encoded.length();
      int segmentLength = 13;
      int pos = -1;
      int key = 126;
      boolean lastPart = false;
      int[] mask = {124, 24, 32, 78, 55, 59, 100};

      while (length > 0)
      {
         pos++;
         char[] chars = encoded.substring(pos, pos + segmentLength).toCharArray();

         for (int i = 0; i < chars.length; i++)
            chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));

         decoded[count++] = new String(chars).intern();

         if ((pos += segmentLength) < length)
         {
            segmentLength = encoded.charAt(pos);
            continue;
         }

         if (lastPart)
            break;

         encoded = "";
         length = encoded.length();
         segmentLength = 3;
         pos = -1;
         key = 51;
         lastPart = true;
      }

      labels = decoded;

   }

}
