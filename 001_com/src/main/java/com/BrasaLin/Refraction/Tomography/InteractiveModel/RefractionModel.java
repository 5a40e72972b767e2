/*
 * Builds a layered refraction velocity model from up to 100 picked distance/time points and draws
 * it. addPoint collects points. computeLayers turns the slopes between consecutive points into
 * layer velocities and the slope breaks into layer thicknesses and depth ranges. buildTravelTable
 * then samples that layered velocity against depth into a smoothed 500-entry table, and
 * computeSamples loads the table into a TomographyGrid and records 60 results at increasing
 * levels. The flags valid, tableReady and computed record how far this chain has run, and paint
 * draws the layers, the table or the samples only when the flags allow.
 */
package com.BrasaLin.Refraction.Tomography.InteractiveModel;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.Tomography.TomographyGrid;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.RandomAccessFile;

public class RefractionModel implements Paintable
   {
    /**
     * When true, addPoint, computeSamples, buildTravelTable, computeLayers and drawSamples each
     * print an entry of the messages table to standard output.
     */
    public boolean debug = true;
    public int mode;
    public int seed;
    /**
     * surfaceOffset, depthScale and velocityScale are only saved and restored here, in that order,
     * right after the version number.
     */
    public double surfaceOffset;
    public double depthScale;
    // pixel location where the model was last painted
    public int screenX;
    public int screenY;
    public double velocityScale;
    /**
     * When normalized is true, drawSamples subtracts 1000 * offset / scale from each sample value
     * before plotting; with the default scale of 5000, an offset of 100 lowers the point by 20.
     */
    public boolean normalized = false;
    public double scale = 5000;

    /**
     * distances and travelTimes hold the picked points as pairs sharing an index, with travelTimes
     * in seconds; pointCount says how many of the 100 slots are in use.
     */
    protected double distances[] =  new double[100];
    protected double travelTimes[] = new double[100];
    protected int pointCount = 0;
    /**
     * Set only at the end of computeSamples, once the sample arrays match the current table.
     */
    protected boolean computed = false;

    /**
     * sampleOffsets holds each of the 60 levels and sampleValues the grid result found at that
     * level.
     */
    protected double sampleOffsets[] = new double[60];
    protected double sampleValues[] = new double[60];
    protected TomographyGrid grid;

    /**
     * travelTable holds the layered velocity sampled at equal depth steps of tableStep from 0 to
     * maxDistance, then smoothed; smoothBuffer is its scratch copy during smoothing.
     */
    protected boolean tableReady = false;
    protected double travelTable[] = new double [500];
    protected double smoothBuffer[] = new double [500];
    protected double maxDistance;
    protected double tableStep;

    /**
     * errorMessage holds the reason when computeLayers leaves valid false.
     */
    protected boolean valid = false;
    protected String errorMessage = "";
    /**
     * lastIndex is the deepest layer, one less than the point count. The per-layer arrays follow
     * it: intercepts holds half of each layer's intercept time in seconds, and rangeMin and
     * rangeMax hold each layer's top and bottom depth.
     */
    protected int lastIndex;
    protected double velocities[] = new double[100];
    protected double intercepts[] = new double[100];
    protected double thicknesses[] = new double[100];
    protected double rangeMin[] = new double[100];
    protected double rangeMax[] = new double[100];

    public Color lineColor = Color.BLUE;

    /**
     * paintContextType values that paint and accumulateRanges route on.
     */
    public static int SAMPLE_CURVE_MODE = 1000;
    public static int LAYER_MODE = 2000;
    public static int TABLE_CURVE_MODE = 2001;

    /**
     * Text for the debug prints and for errorMessage and exception messages, looked up by index.
     */
    private static final String [] messages = loadMessages();

// decodes the message table from two encoded blocks, each with its own key
private static String [] loadMessages()
{
String [] decoded = new String[12];
java.util.Arrays.fill(decoded, "");
int decodedCount = 0;
String debugText = "";
int debugLen = "".length();
char debugDelim = (char)11;
int debugIndex = -1;
int keyVal = (int)97;
boolean lastPart = false;

while (debugLen > 0)
{
debugIndex += 1;
char [] debugValues = debugText.substring(debugIndex, debugIndex + debugDelim).toCharArray();
for (int i = 0; debugValues.length > i; i++)
{
char tmpChar = debugValues[i];
tmpChar = (char) (tmpChar ^ (keyVal ^ (i % 7 == 0 ? 3 : (i % 7 == 1) ? 70 : ((i % 7 == 2) ? 90 : ((i % 7 == 3) ? 87 : (i % 7 == 4) ? 105 : ((i % 7 == 5) ? 51 : 80)))))) ;
debugValues[i] = tmpChar;
}

decoded[decodedCount++] = new String(debugValues).intern();
if ((debugIndex += debugDelim) < debugLen)
{
debugDelim = debugText.charAt(debugIndex);
continue;
}
if (lastPart) return decoded;
debugText = "";
debugLen = "".length();
debugDelim = (char)22;
debugIndex = -1;
keyVal = 36;
lastPart = true;
}
return decoded;
}

    /**
     * Leaves every array empty, the counts at zero and all flags except debug false; add points
     * with addPoint, then call computeLayers.
     */
    public RefractionModel()
       {
       }
            
           public int getPointCount()
           {
               return this.pointCount;
           }
       
           /**
            * Only the count is reset; flags and derived layers keep their old values until
            * computeLayers runs again.
            */
           public void clearPoints()
           {
               this.pointCount = 0;
           }
           
          /**
           * x is a distance and y a time in milliseconds, stored in seconds, so y = 150 becomes
           * 0.15.
           */
          public void addPoint(double x, double y)
          {
              try
              {
                if (debug) System.out.println(messages[3]);
                // A new point invalidates the layers and samples, but tableReady is left as it
                // was.
                this.computed = false;
                this.valid = false;
                this.errorMessage = messages[10];
           
                // Points beyond the 100 slots are dropped silently.
                if (this.pointCount >= this.distances.length) return;
                this.distances[ this.pointCount ]  = x;
                
                this.travelTimes[ this.pointCount ]  = y * .001;
                this.pointCount++;
              }
              catch(Exception error)
              {
                  ExceptionMonitor.add(error);
              }
          }

    /**
     * Reads the layout that write produces: a tag int, version 1000, the three scale doubles, the
     * point count and then the distance/time pairs. Times are already stored in seconds, so they
     * are not converted again. Layers are not computed here, so computeLayers must follow. Any
     * failure, including a count over 100 overflowing the arrays, is reported and rethrown.
     */
    public RefractionModel(RandomAccessFile ioIn) throws Exception
       {
       try
           {

           int tag ;
           if (((tag = (ioIn.readInt())) != 10293839))
            {
              throw new Exception (messages[9]);
            }
           int majorVersion = ioIn.readInt();
           if (majorVersion != 1000) throw new Exception(messages[0]);

           surfaceOffset = ioIn.readDouble();
           depthScale = ioIn.readDouble();
           velocityScale = ioIn.readDouble();
           
           pointCount = ioIn.readInt();
           for (int i=0; i<pointCount; i++)
           {
               distances[i] =  ioIn.readDouble();
               travelTimes[i] = ioIn.readDouble();
           }
         
           }
           catch (Exception error)
           {
               ExceptionMonitor.add(error);
               throw error;
           }
       }

    /**
     * Writes the layout the stream constructor reads; errors are reported to ExceptionMonitor and
     * not rethrown to the caller.
     */
    public void write(RandomAccessFile ioOut)
       {
       try
           {
           int tag = 10293839;
           int majorVersion = 1000;
           ioOut.writeInt(tag);
           ioOut.writeInt(majorVersion);
           if (majorVersion == 1000)
           {

           ioOut.writeDouble(surfaceOffset);
           ioOut.writeDouble(depthScale);
           ioOut.writeDouble(velocityScale);
           ioOut.writeInt(pointCount);

           for (int i=0; i<pointCount; i++)
               {
               ioOut.writeDouble(distances[i]);
               ioOut.writeDouble(travelTimes[i]);
               }
           } // if version
           }
           catch (Exception error)
           {
               ExceptionMonitor.add(error);
           }

       }

    /**
     * Needs a built table and returns without computing otherwise. Errors are reported and leave
     * computed false.
     */
    public void computeSamples()
       {
       try{
       computed = false;
       if (debug) System.out.println(messages[5]);
       if (!tableReady) return;

       // The deepest level is 1.5 times the last point's distance, so a last point at 200 gives
       // 300.
       double depth =  1.5 * distances[pointCount - 1];

       // The step is 1/200 of the table range but at least 2. With maxDistance 231.75 the step is
       // 2, giving sizeX = 1 + 115 = 116 columns and, for depth 300, sizeY = 10 + 150 = 160 rows.
       double x_step = maxDistance / 200;
           x_step = Math.max( x_step , 2);

       int sizeX = 1 + (int) (maxDistance / x_step);
       int sizeY =10 + (int)  (depth / x_step);

       if (sizeY < 10) return;
       if (sizeX < 2) return;

       double x0 = 0;
       double xMax = x0 + (sizeX - 1) * x_step;

       // Columns run from -xMax up to 0, so column i looks up the table at xMax - i * x_step and
       // column 0 reads the deepest entry used.
       x0 = -xMax;


       grid = new TomographyGrid(x_step,  x0,  sizeX, sizeY);
       double times[] = new double[sizeX];
       double times2[] = new double[sizeX];
       for (int i=0; i < sizeX; i++)
           {
           double x = x0 + i * x_step;
           double dist =  -x;
           
           double traveltime = getTravelTime(dist);
         times[i] = traveltime;
         }

        // A single pass of a three-point mean over the interior columns. The first and last
        // columns keep their raw values, and times2 keeps each mean reading unsmoothed neighbours.
        for (int pass =1; pass <=1; pass++)
        {
        for (int i=0; i < times.length; i++)
            {
            times2[i] = times[i];
            }

        for (int i=1; i < times.length -1; i++)
            {
            times[i] = (times2[i-1] + times2[i] + times2[i+1] ) / 3.0;
            }
        }

       for (int i=0; i < times.length; i++)
           {
           // Each column gets 1000 divided by its smoothed value in every row, so the grid varies
           // only along x; a value of 2000 becomes 0.5.
           float slowness = (float) (1000.0/times[i]);
           for  (int j=0; j < sizeY; j++)
               {
               grid.times[j][i] = slowness;
               }
           }
       // lastRow and initialize are set once, and all 60 levels below reuse the same grid.
       grid.lastRow = sizeY-1;
       grid.initialize(-0.01f);

       for  (int i=0; i < sampleOffsets.length; i++)
           {
           // Levels are equal fractions of depth from depth/60 up to depth itself; for depth 300
           // they are 5, 10, up to 300.
           double sampleY = depth * (1 + i) / sampleOffsets.length;
           grid.setLevel((float) sampleY);
           grid.solve (-0.1f, 100);
           sampleValues[i] = grid.result;
           sampleOffsets[i] = sampleY;
           }

     computed = true;
        }
        catch(Exception error)
        {
            ExceptionMonitor.add(error);
        }
    }


  /**
   * Returns the smoothed table value for a depth, throwing if the table is not built. Zero and
   * below use entry 0, and anything past the end uses the last entry. The index is one past the
   * floor: with tableStep 0.4644, dist 10 gives 1 + 21 = 22.
   */
  public double getTravelTime (double dist) throws Exception
     {
              try
        {
     if (!tableReady) throw new Exception(messages[1]);

     if (dist <=  0) return travelTable[0];
     
     int i = 1 + (int)(dist / tableStep);
     i = Math.max(i,0);
     i = Math.min(i,travelTable.length - 1);
     return travelTable[i];
     }
              catch(Exception error)
        {
            ExceptionMonitor.add(error);
             throw error;
        }

     }

   /**
    * Samples getVelocityAt at 500 equal steps from 0 to 200 below the deepest layer's bottom. A
    * bottom at 31.75 gives maxDistance 231.75 and a step of 231.75 / 499, about 0.4644.
    */
   protected void buildTravelTable()
     {
     try {

       if (this.debug) System.out.println(messages[6]);
       tableReady = false;

       if (!valid) return;

       maxDistance = rangeMax[lastIndex] + 200.0;
       tableStep = maxDistance / (travelTable.length -1);

       for (int i=0; i< travelTable.length; i++)
           {
           double x = i * tableStep;
           travelTable[i] = getVelocityAt(x);
           // getVelocityAt clears valid when a depth falls in no layer, which stops the build with
           // tableReady still false.
           if (!valid) return;
           }


       // Twenty passes of a five-point mean blur the jumps between layers; entries 0, 1, 498 and
       // 499 never change, and the copy keeps each pass reading only the previous pass's values.
       for (int pass =1; pass <=20; pass++)
           {

           double[] temp = smoothBuffer;

           for (int i=0; i<travelTable.length; i++)
               {
               temp[i] = travelTable[i];
               }

           for (int i=2; i<travelTable.length-2; i++)
               {
               travelTable[i] = (temp[i-2] + temp[i-1] + temp[i] + temp[i+1] + temp[i+2]) * 0.20;
               }

           }

       tableReady = true;

     }
     catch(Exception error)
     {
         ExceptionMonitor.add(error);
     }

     }

           public boolean isValid()
           {
               return this.valid;
           }
       
           
           public String getErrorMessage()
           {
               return this.errorMessage;
       }

        /**
         * Returns, in milliseconds, the earliest arrival at distance x over every layer's line x/v
         * + 2 * intercept; intercepts[0] is never assigned, so layer 0 gives the direct line.
         * Layers of 1000 and 2000 with intercept 0.025 both give 0.1 s at x = 100, so 100. Returns
         * 0 after an error.
         */
        public double getDelay(double x)  
           {
           try 
               {

        double minDelay = x / velocities[0];

        for (int i=0; i <= lastIndex; i++)
           {
           double localDelay = x/ velocities[i] + (2.0 * intercepts[i]);
           minDelay  = Math.min(localDelay, minDelay);
           }

           return 1000 * minDelay ;
           } 
           catch(Exception error)
           {
               ExceptionMonitor.add(error);
           }

       return 0.0;
       }

    /**
     * x is a depth. Layer 0 covers everything at or above 0 and the deepest layer everything at or
     * below its rangeMax; otherwise the first layer whose range contains x wins, so a depth
     * exactly on a shared boundary gets the shallower layer.
     */
    public double getVelocityAt(double x) throws Exception
       {
           try 
               {

        if (!valid) throw new Exception(messages[2]);
        if (lastIndex == 0) return velocities[0];
        if (x <= 0) return velocities[0];
        if (x >= rangeMax[lastIndex]) return velocities[lastIndex ];

        for (int i=0; i <= lastIndex; i++)
           {
           if (x >= rangeMin[i])
               {
               if (x <= rangeMax[i]) return velocities[i];
               }
           }

        // A depth that no layer covers marks the model invalid and returns 100.
        valid = false;
        return 100;
           } 
           catch(Exception error)
           {
               ExceptionMonitor.add(error);
               throw error;
           }
           

         
       }





    /**
     * Rebuilds every layer from the points and clears all three flags first. With no points it
     * only sets errorMessage, and it sets valid and builds the table only after every layer
     * succeeds.
     */
    public void computeLayers()
       {
           try 
               {
               
        if (debug) System.out.println(messages[8]);
        computed = false;
        tableReady = false;
        valid = false;
       if (this.pointCount < 1)
          {
          errorMessage = messages[4];
          return;
          }
       lastIndex =   this.pointCount - 1;
       // The first point fixes the top velocity as distance over time from the origin: 100 at 0.1
       // s gives 1000.
       double vel = distances[0] / travelTimes[0];
       velocities[0] = vel;

       // A single point gives one layer with a nominal thickness of 200.
       if (lastIndex <= 0)
          {
          valid = true;
          this.thicknesses[0] = 200;
          this.rangeMin[0] = 0;
          this.rangeMax[0] = this.rangeMin[0] + (this.thicknesses[0]);

          buildTravelTable();
          return;
          }


       // Each later velocity is the slope between consecutive points: (200 - 100) / (0.15 - 0.1) =
       // 2000. A velocity not at least 0.05% above the one before stops here with valid false.
       for (int i=1; i<=lastIndex; i++)  // check velocities
           {
           double distanceChange = distances[i] - distances[i-1];
           double timeChange = travelTimes[i] - travelTimes[i-1];
           velocities[i] =     distanceChange / timeChange;
           if (velocities[i] < 1.0005 * velocities[i-1])
               {
               errorMessage = messages[7];
               return;
               }
           }

//     setup Layer One
       double velocities[] = this.velocities;
       double distances[] = this.distances;
       double thicknesses[] = this.thicknesses;
       double intercepts[] = this.intercepts;

       // Top-layer thickness from the break at distances[0] is x/2 * (v1 - v0) / sqrt(v1² - v0²);
       // for x = 100, v0 = 1000 and v1 = 2000 that is 28.87. Its intercept entry h * sqrt(v1² -
       // v0²) / (v0 * v1) is 0.025 s, half the intercept time.
       thicknesses[0] = 0.5 * distances[0] * (velocities[1] - velocities[0]) /
               Math.sqrt(velocities[1] * velocities[1] - velocities[0] * velocities[0]);
       intercepts[1] = thicknesses[0] * Math.sqrt(velocities[1] * velocities[1] - velocities[0] * velocities[0]) /
                   (velocities[1] * velocities[0]);

       rangeMin[0] = 0;
       rangeMax[0] = rangeMin[0] + (thicknesses[0]);
       rangeMin[1] = rangeMax[0];
       // The deepest layer's bottom is only a bound 10% below its top (20% in the loop), and each
       // later iteration replaces it once a deeper layer follows.
       rangeMax[1] = 1.1 * rangeMin[1];
       thicknesses[1] = rangeMax[1] - rangeMin[1];

// setup other layers
       for (int layer = 2; layer <= lastIndex; layer++)
           {
           // slope1 is the time the previous line predicts at the break point distances[layer-1];
           // subtracting slope2, the time at the new velocity over that distance, gives slope3,
           // the new line's full intercept time.
           double slope1 = intercepts[layer - 1] * 2 +
                   distances[layer - 1] / velocities[layer - 1];

           double slope2 =     distances[layer - 1] / velocities[layer];

           double slope3 = slope1 - slope2;

           double slope4 = 0;

           // slope4 sums the delay from each layer above layer-1, and slope6 is the delay per unit
           // thickness in layer-1, so solving half of slope3 = slope4 + h * slope6 gives h.
           for (int i1 = 0; i1 <= layer - 2; i1++)
                   {
                   double slope5 = (thicknesses[i1] * Math.sqrt(velocities[layer] * velocities[layer] -
                           velocities[i1] * velocities[i1])) / (velocities[i1] * velocities[layer]);

                   slope4 += slope5;
                   }

               double slope6 = Math.sqrt(velocities[layer] * velocities[layer] -
                           velocities[layer - 1] * velocities[layer - 1]) /
                           (velocities[layer - 1] * velocities[layer]);
               thicknesses[layer - 1]  = (0.5 * slope3 - slope4) / slope6;
               // Thicknesses are at least 1, and a NaN or infinite result leaves valid false and
               // no table.
               if (thicknesses[layer - 1] < 1) thicknesses[layer - 1] = 1;

               if (Double.isNaN(thicknesses[layer - 1]) || Double.isInfinite(thicknesses[layer - 1])) return;

               // Stored as half the intercept time like intercepts[1], matching getDelay doubling
               // it.
               intercepts[layer]  = slope4 + thicknesses[layer - 1] * slope6;
               this.rangeMax[layer - 1] = rangeMin[layer - 1] + (thicknesses[layer - 1]);
               this.rangeMin[layer] = this.rangeMax[layer - 1];
               this.rangeMax[layer] = 1.2 * this.rangeMin[layer];
           }

        // valid must be set first because buildTravelTable returns at once without it.
        valid = true;
     buildTravelTable();
           } 
           catch(Exception error)
           {
               ExceptionMonitor.add(error);
           }

       }


    @Override
    public boolean isActive(int mode)
       {
       return false;
       }

          
           @Override
           public int maxLevel(int mode)
           {
            return 0;
           }
             
        /**
         * Draws nothing unless the layers are valid, then routes by paintContextType to one of the
         * three drawing methods; other types draw nothing.
         */
        @Override
        public void paint(PaintContext paintContext, int paintContextType)
        {
            try {
            if (!valid) return;
            
            if (paintContextType == SAMPLE_CURVE_MODE)
                {
                drawSamples(paintContext, paintContextType);
               return;
                }


            if (paintContextType == LAYER_MODE)
                {
                drawLayers(paintContext, paintContextType);
               return;
                }

            if (paintContextType == TABLE_CURVE_MODE)
              {
              drawTable(paintContext, paintContextType);
              return;
              }
            
                        }
                        catch(Exception error)
                        {
                            ExceptionMonitor.add(error);
                        }

        }
        
        /**
         * Runs only on pass 0 after computeSamples and joins the 60 offset/value pairs with 59 red
         * segments, with the offset on the view's x axis.
         */
        public void drawSamples(PaintContext paintContext, int paintContextType)
        {
                    try {
        if (paintContext.pass != 0) return;
        if (!computed)
            {
            if (debug) System.out.println(messages[11]);
            return;
            }

          ViewTransform viewTransform = paintContext.transform;
          Graphics2D g = paintContext.graphics;
          g.setStroke (StrokeStyles.THICK_STROKE);
          g.setColor(Color.RED);

          double xscale = viewTransform.getXScale();
          double x0 = viewTransform.getXOffset();

          double yscale = viewTransform.getYScale();
          double y0     =  viewTransform.getYOffset();

           for  (int i=1; i< sampleOffsets.length; i++)
                {
                int x = (int) (xscale * sampleOffsets[i-1]  + x0);
                int x2 = (int) (xscale * sampleOffsets[i]  + x0);
                double sampleValue1 = sampleValues[i-1];
                double sampleValue2 = sampleValues[i];
                if (normalized)
                    {
                    sampleValue1 -= 1000 * sampleOffsets[i-1]/scale;
                    sampleValue2 -= 1000 * sampleOffsets[i]/scale;
                    }
                int y = (int) (yscale *  sampleValue1 + y0);
                int y2 = (int) (yscale * sampleValue2  + y0);
                g.drawLine(x,y,x2,y2);
                }
                    } catch(Exception error)
                    {
                        ExceptionMonitor.add(error);
                    }

        }
        
       /**
        * Plots the table with value on x and depth (tableStep * index) on y as 499 segments in
        * lineColor, on pass 0 once the table is ready.
        */
       public void drawTable(PaintContext paintContext, int paintContextType)
        {
                    try {
        if (paintContext.pass != 0) return;
        if (!tableReady) return;
          ViewTransform viewTransform = paintContext.transform;
          Graphics2D g = paintContext.graphics;
          g.setStroke (StrokeStyles.MEDIUM_STROKE);
          g.setColor(lineColor);

          double xscale = viewTransform.getXScale();
          double x0 = viewTransform.getXOffset();

          double yscale = viewTransform.getYScale();
          double y0     =  viewTransform.getYOffset();
          int size = 7;
          int half = size / 2;
           for  (int i=1; i< travelTable.length; i++)
                {
                int x1 = (int) (xscale * travelTable[i-1]  + x0);
                int x2 = (int) (xscale * travelTable[i]  + x0);
                double yValue1 = tableStep * (i-1);
                double yValue2 = tableStep * i;
                int y1 = (int) (yscale *  yValue1 + y0);
                int y2 = (int) (yscale * yValue2  + y0);
                g.drawLine(x1,y1,x2,y2);
                }
                    } catch(Exception error)
                    {
                        ExceptionMonitor.add(error);
                    }

        }


        /**
         * Draws the model as a velocity-depth step line: one vertical segment per layer at its
         * velocity from top to bottom, and one horizontal segment at each interface from one
         * velocity to the next.
         */
        public void drawLayers(PaintContext paintContext, int paintContextType)
        {
                    try {
        if (paintContext.pass != 0) return;
          ViewTransform viewTransform = paintContext.transform;
          Graphics2D g = paintContext.graphics;
          g.setStroke (StrokeStyles.THICKER_STROKE);
          g.setColor(lineColor);

          double xscale = viewTransform.getXScale();
          double x0 = viewTransform.getXOffset();

          double yscale = viewTransform.getYScale();
          double y0     =  viewTransform.getYOffset();

           for  (int i=0; i< lastIndex; i++)
                {
                int x = (int) (xscale * velocities[i]  + x0);
                int x2 = (int) (xscale * velocities[i+1]  + x0);
                int y = (int) (yscale * rangeMax[i] + y0);
                    g.drawLine(x,y,x2,y);

                }

           for  (int i=0; i <=lastIndex; i++)
                {
                int x = (int) (xscale * velocities[i]  + x0);
                int y = (int) (yscale * rangeMin[i] + y0);
                int y2 = (int) (yscale * rangeMax[i] + y0);
                if (i == lastIndex)
                {
                  // The deepest layer's line ends at pixel row 2000 instead of a transformed
                  // depth, so it runs on down the view.
                  y2 = 2000;
                }
                g.drawLine(x,y,x,y2);
                }


                    } catch(Exception error)
                    {
                        ExceptionMonitor.add(error);
                    }

        }


    /**
     * Widens the view ranges to fit what paint draws. For the table it adds 10% margins on the
     * first and last values and depth from -20 to 50 past maxDistance; for layers it adds 10%
     * margins on the top and deepest velocities and depth from -20 to 10% past the deepest bottom.
     */
    @Override
    public void accumulateRanges(Range_Double rangeX, Range_Double rangeY, int paintContextType)
       {
       try {
       if (paintContextType == TABLE_CURVE_MODE)
           {
       if (!tableReady) return;

           rangeX.expandRange ( travelTable[0] * 0.90 );
       rangeX.expandRange ( travelTable[travelTable.length - 1] * 1.10 );
       rangeY.expandRange(-20);
       rangeY.expandRange (maxDistance + 50);

           }

       // The table branch falls through to here and returns, since only LAYER_MODE continues.
       if (paintContextType != LAYER_MODE) return;
       if (!valid) return;

            rangeX.expandRange ( velocities[0] * 0.90 );
       rangeX.expandRange ( velocities[lastIndex] * 1.10 );
       rangeY.expandRange(-20);
       rangeY.expandRange ( rangeMax[lastIndex] * 1.10 );
                    } catch(Exception error)
                    {
                        ExceptionMonitor.add(error);
                    }

       }

    @Override
    public void accumulateRange(Range_Double rangeX, int paintContextType)
        {

        }

    @Override
    public void setup(PaintContext paintContext)
        {

        }
   }
