/*
 * Interpolates scattered (x, y, z) samples by ordinary kriging with an exponential covariance
 * model, then paints the result as colored squares on a regular grid with each sample circled. The
 * expected call order is setData to copy the samples, then fitKriging to build and invert the
 * covariance system, then buildGrid or evaluateGrid, which call predict at every node. The
 * painting and range methods read the shared grid, its origin and cellSize. Failures go to
 * ExceptionMonitor rather than being thrown.
 */
package com.BrasaLin.Math;

import Jama.Matrix;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.ColorScale;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Color;
import java.awt.Graphics2D;

public class KrigingSurface implements Paintable
{
   protected double[] xs;
   protected double[] ys;
   protected double[] zs;

   protected Matrix system;
   /**
    * Inverse of the bordered covariance matrix from fitKriging, reused by every predict call so
    * each prediction is one matrix-vector product.
    */
   protected Matrix inverseSystem;
   protected double range;
   protected double nugget;
   protected double sill;

   /**
    * Interpolated values indexed [column along x][row along y]; null until a grid is evaluated,
    * and null when there are fewer than two samples.
    */
   protected double[][] grid = null;
   protected double gridOriginX;
   protected double gridOriginY;
   protected double cellSize;
   protected Range_Double zRange = new Range_Double();

   /**
    * Scratch (n+1)x1 right-hand side that predict overwrites on each call, so all predictions
    * share it.
    */
   protected Matrix weights;

   protected boolean dirty = true;
   
   public KrigingSurface()
   {
   }

   /**
    * Construct the grid to hold the matrix of interpolated values
    * at a regular grid.
    * @param buffer the grid area will extend buffer units beyond the min/max
    * of the data
    * @param cellSize the separation between grid nodes
    */
   public void buildGrid(double buffer, double cellSize)
   {
      // Buffer example: sample x values 2 and 5 with buffer 1 give x1 = 1 and x2 = 6, and y is
      // handled the same way.
      try
      {
         grid = null;

         double x1 = Double.MAX_VALUE;
         double y1 = Double.MAX_VALUE;
         double x2 = -Double.MAX_VALUE;
         double y2 = -Double.MAX_VALUE;
         for (int i = 0; i < xs.length; ++i)
         {
            x1 = Math.min(x1, xs[i] - buffer);
            y1 = Math.min(y1, ys[i] - buffer);
            x2 = Math.max(x2, xs[i] + buffer);
            y2 = Math.max(y2, ys[i] + buffer);
         }

         evaluateGrid(x1, y1, x2, y2, cellSize);
      }
      catch (Exception exception)
      {
         ExceptionMonitor.add(exception);
      }
   }

   public void evaluateGrid(double x0, double y0, double x1, double y1,
                            double cellSize)
   {
      try
      {
         dirty = true;

         zRange.clearRange();

         grid = null;
         this.cellSize = cellSize;
         if (xs == null)
            return;

         if (xs.length < 2)
            return;

         // Node counts truncate: x0 = 0, x1 = 10 and cellSize 3 give 1 + 3 = 4 columns at 0, 3, 6
         // and 9, so the last node may fall short of x1.
         int cols = 1 + (int)((x1 - x0) / cellSize);
         int rows = 1 + (int)((y1 - y0) / cellSize);

         gridOriginX = x0;
         gridOriginY = y0;

         grid = new double[cols][rows];

         for (int i = 0; i < cols; ++i)
         {
            for (int j = 0; j < rows; ++j)
            {
               double x = gridOriginX + i * this.cellSize;
               double y = gridOriginY + j * this.cellSize;
               grid[i][j] = predict(x, y);

               // zRange was cleared above, so after the loop it spans exactly the values now in
               // the grid, which accumulateRange reports.
               zRange.expandRange(grid[i][j]);
            }
         }
      }
      catch (Exception exception)
      {
         ExceptionMonitor.add(exception);
      }
   }

   public void setData(double[] xs, double[] ys, double[] zs)
   {
      try
      {
         dirty = true;

         if (xs == null)
         {
            this.xs = null;
            this.ys = null;
            this.zs = null;
            return;
         }

         // Only xs.length entries are copied from each array, so ys and zs must be at least that
         // long, and any extra entries are ignored.
         this.xs = new double[xs.length];
         this.ys = new double[xs.length];
         this.zs = new double[xs.length];

         System.arraycopy(xs, 0, this.xs, 0, xs.length);
         System.arraycopy(ys, 0, this.ys, 0, xs.length);
         System.arraycopy(zs, 0, this.zs, 0, xs.length);
      }
      catch (Exception exception)
      {
         ExceptionMonitor.add(exception);
      }
   }

   public void fitKriging(double nugget, double sill, double range)
   {
      try
      {
         this.sill = sill;
         this.nugget = nugget;
         this.range = range;

         int n = xs.length;
         double[][] d = new double[n+1][n+1];

         for (int r = 0; r < n; ++r)
         {
            for (int c = 0; c < n; ++c)
            {
               // Only the diagonal carries the nugget, so it raises each sample's own variance
               // without changing the covariance between distinct samples.
               if (r == c)
                  d[r][c] = sill + nugget;
               else
               {
                  double dx = (xs[r] - xs[c]);
                  double dy = (ys[r] - ys[c]);
                  double dist = Math.sqrt(0.00000000000000000001 + dx*dx + dy*dy);

                  // Exponential covariance: at dist = range the value is sill * e^-3, about 5% of
                  // the sill, so range is the distance where correlation has mostly died out.
                  double corr = sill * Math.exp(-3 * dist / range);
                  d[r][c] = corr;
               }
            }

            // The border of ones and the zero corner add a Lagrange multiplier row that forces the
            // kriging weights to sum to 1.
            d[n][r] = 1;
            d[r][n] = 1;
         }

         d[n][n] = 0;

         system = new Matrix(d);
         inverseSystem = system.inverse();

         weights = new Matrix(n + 1, 1);
      }
      catch (Exception exception)
      {
         ExceptionMonitor.add(exception);
      }
   }

   public double predict(double x, double y)
   {
      try
      {
         int n = xs.length;
         // getArray exposes the backing array of weights, so writing d fills the right-hand side
         // in place: the covariance to each sample, then 1 for the weight-sum constraint.
         double[][] d = weights.getArray();
         for (int i = 0; i < n; ++i)
         {
            double dx = (x - xs[i]);
            double dy = (y - ys[i]);
            double dist = Math.sqrt(0.00000000000000000001 + dx*dx + dy*dy);

            double corr = sill * Math.exp(-3 * dist / range);
            d[i][0] = corr;
         }

         d[n][0] = 1;
         Matrix w = inverseSystem.times(weights);

         d = w.getArray();

         double result = 0;
         // Only the first n solved entries are weights; the last entry is the multiplier and is
         // left out of the sum.
         for (int i = 0; i < n; ++i)
            result += zs[i] * d[i][0];

         return result;
      }
      catch (Exception exception)
      {
         ExceptionMonitor.add(exception);
         // Also reached when predict runs before fitKriging, because weights and inverseSystem are
         // still null.
         return 0;
      }
   }

   @Override
   public boolean isActive(int level)
   {
      return dirty;
   }

   @Override
   public void setup(PaintContext context)
   {
   }

   @Override
   public int maxLevel(int level)
   {
      return 0;
   }

   @Override
   public void paint(PaintContext context, int level)
   {
      try
      {
         dirty = true;

         if (xs == null)
            return;

         if (context.pass != 0)
            return;

         ColorScale scale = context.colorScale;
         ViewTransform transform = context.transform;
         Graphics2D g2 = context.graphics;

         double sX = transform.getScaleX();
         double bX = transform.getOffsetX();
         double sY = transform.getScaleY();
         double bY = transform.getOffsetY();

         if (grid != null)
         {
            // Squares are cellSize wide in screen units and centered on each node; cellSize 2 at
            // scale 4.5 gives size 10 and offset 5.
            int size = 1 + (int)(cellSize * sX);
            int offset = size / 2;
            for (int r = 0; r < grid.length; ++r)
            {
               for (int c = 0; c < grid[0].length; ++c)
               {
                  double x = gridOriginX + r * cellSize;
                  double y = gridOriginY + c * cellSize;

                  int xi = (int)(x * sX + bX);
                  int yi = (int)(y * sY + bY);

                  g2.setColor(scale.colorFor(grid[r][c]));

                  g2.fillRect(xi - offset, yi - offset, size, size);
               }
            }
         }

         g2.setColor(Color.black);
         for (int i = 0; i < xs.length; ++i)
         {
            int xi = (int)(xs[i] * sX + bX);
            int yi = (int)(ys[i] * sY + bY);

            g2.drawOval(xi - 7, yi - 7, 14, 14);
         }

         dirty = false;
      }
      catch (Exception exception)
      {
         ExceptionMonitor.add(exception);
      }
   }

   @Override
   public void accumulateRanges(Range_Double range_Double, Range_Double range_Double0, int level)
   {
      try
      {
         if (xs == null)
            return;

         if (grid == null)
         {
            for (int i = 0; i < xs.length; ++i)
            {
               range_Double.expandRange(xs[i]);
               range_Double0.expandRange(ys[i]);
            }

            return;
         }

         range_Double.expandRange(gridOriginX);
         // The far edge lies one full cell past the last node: origin 0, 4 columns and cellSize 3
         // give 12, while the last node is at 9.
         range_Double.expandRange(gridOriginX + grid.length * cellSize);

         range_Double0.expandRange(gridOriginY);
         range_Double0.expandRange(gridOriginY + grid[0].length * cellSize);
      }
      catch (Exception exception)
      {
         ExceptionMonitor.add(exception);
      }
   }

   @Override
   public void accumulateRange(Range_Double range_Double, int level)
   {
      try
      {
         if (grid == null)
            return;

         range_Double.expandRange(zRange);
      }
      catch (Exception exception)
      {
         ExceptionMonitor.add(exception);
      }
   }

}
