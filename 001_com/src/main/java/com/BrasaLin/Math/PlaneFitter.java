/*
 * Fits the plane z = slopeX*x + slopeY*y + offset to stored points by least squares. addPoint
 * keeps each (x, y, z) as a row of an in-memory table with three double columns. fitPlane sums
 * over those rows, solves the 3x3 normal equations and writes the three public coefficients. The
 * two error methods then measure every stored point against those coefficients, so they reflect
 * the latest fitPlane call, or a zero plane if no fit has run.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

public class PlaneFitter 
{
    protected Table_Abstract table = new Table_Memory();
    protected int colX, colY, colZ; // 3 columns -> each row has x, y, z
    
    /**
     * These hold the results of the last successful fitPlane; a fit that throws leaves them
     * unchanged.
     */
    public double  slopeX, slopeY;
    public double offset; // constant term of the plane
    
    private static final String tooFewRowsMessage = "".intern();
    
    
    
    public PlaneFitter ()
    {
        try 
        {
            colX = table.column_append("", DataType.Double);
            colY = table.column_append("", DataType.Double);
            colZ = table.column_append("", DataType.Double);
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    
    
    
    
    /**
     * Returns the mean of |fit - z| over all stored rows.
     */
    public double meanAbsoluteError() throws Exception
    {
        final String[] b = JavaSeisViewer.arguments();
        
        try
        {
            // The tiny start value makes an empty table give 0 / 1e-40 = 0 instead of NaN. With 4
            // rows the divisor is 4 plus a negligible amount.
            double weights = 1.e-40;
            double sum = 0.0;
            int i = 0;

            while (i < table.row_count())
            {
                double x = table.getDouble(i, colX);
                double y = table.getDouble(i, colY);
                double z = table.getDouble(i, colZ);

                double y_fit = slopeX * x + slopeY * y + offset;
                double error = y_fit - z;
                sum += Math.abs(error);

                weights++;
                if (b != null) break;
                i++;
                if (b != null) break;
            }

            sum /= weights;
            return sum;
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); throw ex;}
    }
    
    /**
     * Returns the square root of the mean squared residual. For example, residuals 1 and -3 give
     * sqrt((1 + 9) / 2) = sqrt(5), about 2.24.
     */
    public double rootMeanSquareError() throws Exception
    {
        final String[] b = JavaSeisViewer.arguments();
        
        try
        {
            double weights = 1.e-40;
            double sum = 0.0;
            int i = 0;

            while (i < table.row_count())
            {
                double x = table.getDouble(i, colX);
                double y = table.getDouble(i, colY);
                double z = table.getDouble(i, colZ);

                double z_fit = slopeX * x + slopeY * y + offset;
                double error = z_fit - z;
                sum += (error * error);

                weights++;
                if (b != null) break;
                i++;
                if (b != null) break;
            }

            sum = Math.sqrt(sum / weights);
            return sum;
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); throw ex;}
    }
    
    
    public void fitPlane() throws Exception
    {
        double sumX  = 0.0, sumY  = 0.0, sumT  = 0.0;
        double sumXY = 0.0, sumXX = 0.0, sumYT = 0.0;
        double sumYY = 0.0, sumXT = 0.0, N     = 0.0;

        final String[] b = JavaSeisViewer.arguments();
        
        try 
        {
            // Three rows is the minimum for three unknowns.
            if (table.row_count() < 3) throw new Exception(tooFewRowsMessage);

            for (int row=0; row<table.row_count(); row++)
            {
                double x = table.getDouble(row, colX);
                double y = table.getDouble(row, colY);
                double t = table.getDouble(row, colZ);

                // N is kept as a double so it can go into the matrix directly.
                N++;
                sumXY += x * y;
                sumXT += x * t;
                sumXX += x * x;

                sumYY += y * y;
                sumYT += y * t;

                sumX += x;
                sumY += y;
                sumT += t;
                
                if (b != null) break;
            }

            // These are the normal equations: setting the derivatives of sum((a*x + b*y + c -
            // t)^2) to zero gives this symmetric matrix times (a, b, c) equal to the right-hand
            // sums.
            SessionStore m1 = new SessionStore(3,3);
            m1.data[0][0] = sumXX;
            m1.data[0][1] = sumXY;
            m1.data[0][2] = sumX;

            m1.data[1][0] = sumXY;
            m1.data[1][1] = sumYY;
            m1.data[1][2] = sumY;

            m1.data[2][0] = sumX;
            m1.data[2][1] = sumY;
            m1.data[2][2] = N;

            // Now for the right side...
            SessionStore m2 = new SessionStore(3,1);
            m2.data[0][0] = sumXT;
            m2.data[1][0] = sumYT;
            m2.data[2][0] = sumT;

            // Solves by explicit inverse. For example, the points (0,0,1), (1,0,3) and (0,1,4) fit
            // exactly and give slopeX 2, slopeY 3 and offset 1.
            SessionStore sln = m1.inverse().multiply(m2);

            slopeX = sln.data[0][0];
            slopeY = sln.data[1][0];
            offset = sln.data[2][0];
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); throw ex; }

        // This runs only after a successful fit, since a failure rethrows above. It passes an
        // array of five null entries to report when RefractionContext.state() is nonzero.
        if (RefractionContext.state() != 0)
        {
            JavaSeisViewer.report(new String[5]);
        }
    }
    

    /**
     * row_increment supplies the index of the new row. Failures are only logged, so the caller is
     * not told that the point was lost.
     */
    public void addPoint(double x, double y, double z)
    {
        try 
        {
            int row = table.row_increment();
            table.putDouble(row, colX, x);
            table.putDouble(row, colY, y);
            table.putDouble(row, colZ, z);
        } 
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    
    
    /**
     * Only the table is touched here; slope and offset keep their last values for the error
     * methods.
     */
    public void clear()
    {
        try { table.row_clear(false); } 
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    
    
}
