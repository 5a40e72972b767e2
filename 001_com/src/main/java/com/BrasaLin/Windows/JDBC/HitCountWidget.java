/*
 * Counts how many trace rows fall into each cell of a two-dimensional grid and hands that grid to
 * listeners. Pressing the run button fetches the grid from RefractionContext, ticks the enable
 * box, reads the depth window and filter option, and scans the context's trace table with
 * GridHitCounter. The scan reports progress back through setPercentDone. When it finishes, the
 * progress bar is reset and listeners are notified. getGrid exposes the grid only while the enable
 * box is ticked, so unticking it hides the result without discarding it.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.TraceTableScanner;
import com.BrasaLin.Math.Grid;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class HitCountWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener, ITraceTableScannerMonitor
{
   protected Grid grid;
   protected JCheckBox enableBox;
   protected JTextField minDepthField;
   protected JTextField maxDepthField;
   protected JCheckBox filterBox;
   protected JProgressBar progressBar;
   protected JButton runButton;
   protected GenericObjectListener listeners;

   /**
    * Filled once by the static initializer when the class loads, before the constructor reads
    * entries 0..5.
    */
   private static final String[] labels;

   // Decodes the widget's text table from its encoded form
   static
   {
      String[] decoded = new String[6];
      java.util.Arrays.fill(decoded, "");
      int count = 0;
      String encoded = "";
      int length = encoded.length();
      int segmentLength = 5;
      int pos = -1;
      int key = 105;
      boolean lastPart = false;
      int[] mask = {79, 3, 23, 71, 12, 126, 38};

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
         segmentLength = 10;
         pos = -1;
         key = 125;
         lastPart = true;
      }

      labels = decoded;
   }

   public GenericObjectListener getListeners()
   {
      return (listeners);
   }

   public HitCountWidget()
   {
      super(LinearLayoutWidget.Direction.Vertical, 0, null);

      listeners = new GenericObjectListener();
      enableBox = new JCheckBox(labels[3]);
      minDepthField = new JTextField("");
      maxDepthField = new JTextField(labels[0]);
      filterBox = new JCheckBox(labels[5]);
      progressBar = new JProgressBar();

      try
      {
         addComponent(enableBox, 0);
         enableBox.addActionListener(this);

         GridLayoutWidget layout = createGridLayoutWidget(0, 0);
         layout.addSimple(0, new JLabel(labels[4]), minDepthField);
         layout.addSimple(1, new JLabel(labels[1]), maxDepthField);
         layout.addSimple(2, new JLabel(" "), filterBox);

         runButton = createButton(labels[2], this, 0);

         addComponent(progressBar, 0);
         // Progress is shown in tenths of a percent over 0..1000, matching the scaling in
         // setPercentDone.
         progressBar.setMaximum(1000);
         progressBar.setMinimum(0);

         addStretch(10);
      }

      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   @Override
   public void setPercentDone(double pct)
   {
      try
      {
         if (progressBar != null)
         {
            // pct is a percentage, e.g. 42.5 becomes 425 of 1000.
            progressBar.setValue((int) (pct * 10));
            // The scan runs inside actionPerformed on the event thread, so a queued repaint would
            // not show until it ends; painting now keeps the bar moving.
            progressBar.paintImmediately(0, 0, 777, 33);
         }
      }

      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   public void setMessage(String message)
   {
   }

   public Grid getGrid()
   {
      try
      {
         // Listeners receive null while the box is unticked, even after a scan has filled grid.
         if (!enableBox.isSelected())
            return (null);

         return (grid);
      }

      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }

      return (null);
   }

   protected void runScan()
   {
      try
      {
         grid = RefractionContext.getInstance().hitGrid();
         enableBox.setSelected(true);

         //instantiate a grid hit counter
         double minz = Tools_Widget.extractDouble(minDepthField, 0, 0, 100000);
         // maxz is read after minz because its bounds are given relative to minz.
         double maxz = Tools_Widget.extractDouble(maxDepthField, 30000, minz + 1, minz + 100000);
         GridHitCounter analyzer = new GridHitCounter(minz, maxz, filterBox.isSelected(), grid);

         //scan the trace table
         ITraceTable traceTable = RefractionContext.getInstance().getTraceSource().traceTable();
         // Blocks until every row has been processed, with this widget receiving progress updates.
         analyzer.scan(traceTable, this);

         progressBar.setValue(0);

         // Notifies listeners with a null model; they are expected to call getGrid for the result.
         listeners.broadcast(this, null);
      }

      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      try
      {
         if (e.getSource() == runButton)
         {
            runScan();
            return;
         }

         if (e.getSource() == enableBox)
         {
            // Toggling the box changes what getGrid returns, so listeners are told to re-read it.
            listeners.broadcast(this, null);
            return;
         }

      }

      catch (Exception x)
      {
         ExceptionMonitor.add(x);
      }
   }

   public void handleGenericObjectListener(Object notUsed1, Object notUsed2)
   {
   }

   protected class GridHitCounter extends TraceTableScanner
   {
      protected double minDepth;
      protected double maxDepth;
      /**
       * The same grid object the widget holds, so the counts written here are what getGrid
       * returns.
       */
      protected Grid grid;
      protected boolean filterFull;

      public GridHitCounter(double minDepth, double maxDepth, boolean filterFull, Grid grid)
      {
         try
         {
            this.minDepth = minDepth;
            this.maxDepth = maxDepth;
            this.grid = grid;
            this.filterFull = filterFull;
         }

         catch (Exception e)
         {
            ExceptionMonitor.add(e);
         }
      }

      @Override
      public void processRow()
      throws Exception
      {
         try
         {
            // The depth window is half-open, e.g. with 0 and 30000 a row at offset 30000 is
            // skipped.
            if (offset < minDepth)
               return;

            if (offset >= maxDepth)
               return;

            // With the filter on, rows with amplitude below 1.0 are ignored.
            if (filterFull && (amplitudeValue < 1.0f))
               return;

            // Positioning the grid at the row's midpoint updates inlineIndex and crosslineIndex,
            // which are read right after.
            grid.setWorldLocation(midX, midY);
            float[][] data = grid.getData();
            int x = grid.inlineIndex;
            int y = grid.crosslineIndex;

            // Each index is bounds-checked so rows whose midpoint lies outside the grid are
            // dropped instead of failing.
            if (x < 0)
               return;

            if (x >= grid.numInline())
               return;

            if (y < 0)
               return;

            if (y >= grid.numCrossline())
               return;

            data[x][y] += 1.0f;
         }

         catch (Exception e)
         {
            ExceptionMonitor.add(e);
         }
      }

      @Override
      public void finish()
      throws Exception
      {
      }
   }
}
