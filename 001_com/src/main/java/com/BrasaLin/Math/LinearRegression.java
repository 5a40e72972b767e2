/*
 * Fits a least-squares line y = slope * x + intercept from running sums, so points stream through
 * addPoint without being stored. fit turns the sums into slope and intercept, which predict and
 * projectOntoLine then use.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Simple linear regression supporting streaming data.
 */
public class LinearRegression
{
   public double sumX = 0;
   public double sumY = 0;
   public double sumXX = 0;
   public double sumXY = 0;
   public int count = 0;
   public boolean fitted = false;
   public double slope = 0;
   public double intercept = 0;

   public double projectedY, projectedX, projectedDistance;

   protected boolean valid = false;

   public boolean isValid()
   {
      return valid;
   }

   public void reset()
   {
      valid = false;

      sumX = sumY = sumXX = sumXY = 0;
      count = 0;
   }

   public double predict(double x)
   {
      return slope * x + intercept;
   }

   public void projectOntoLine(double x, double y)
   {
      try
      {
         double tmp = (y - predict(x));
         // foot of the perpendicular from (x, y) onto the fitted line
         double projectedX0 = x + slope*y - slope*intercept;
         // Example: with slope 1 and intercept 0, point (0, 2) projects to (1, 1), and
         // projectedDistance is about 1.414 measured from the line's point at x = 0.
         projectedX = projectedX0 / (1 + slope * slope);
         projectedY = slope * projectedX + intercept;
         // position of the projected point measured along the line
         projectedDistance = projectedX * Math.sqrt(1 + slope * slope);
      }
      catch (Exception exception)
      {
         ExceptionMonitor.add(exception);
      }
   }

   public void addPoint(double x, double y)
   {
      valid = false;

      fitted = false;

      sumX += x;
      sumY += y;
      sumXX += x * x;
      sumXY += x * y;

      ++count;
   }

   public boolean fit()
   {
      try
      {
         valid = false;

         fitted = false;
         if (count < 2)
            return false;

         // Example: points (0,1), (1,3) and (2,5) give d1 = 39 - 27 = 12 and d2 = 15 - 9 = 6, so
         // the slope is 2 and the intercept is (9 - 6) / 3 = 1.
         double d1 = (count * sumXY - sumX * sumY);
         double d2 = (count * sumXX - sumX * sumX);
         // d2 is zero when every x is equal, as with (1,0) and (1,5), because a vertical line has
         // no finite slope.
         if (Math.abs(d2) < 0.00000000000000000001)
            return false;

         slope = d1 / d2;
         intercept = (sumY - slope * sumX) / count;

         valid = true;
         return fitted = true;
      }
      catch (Exception exception)
      {
         ExceptionMonitor.add(exception);

         return false;
      }
   }

}
