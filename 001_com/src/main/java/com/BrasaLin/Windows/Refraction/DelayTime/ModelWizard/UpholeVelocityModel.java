/*
 * Builds and draws a vertical section of a layered velocity model along a straight line between
 * two map points. buildModel samples the line at pointCount evenly spaced points and, at each one,
 * takes a distance-weighted average of layer velocities and elevations over the unflagged rows of
 * the model's two tables. It stores the results in the public grids, min/max arrays and plot
 * limits. The Paintable methods then read that state, so buildModel must succeed (setting ready)
 * before any of them draw or report ranges. When the model's first layer is an uphole survey, that
 * layer is instead coloured from per-depth values that its Guard computes at each grid point.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.Uphole.Guard;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.Java2D.ColorScale;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.ViewTransform;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimePanel3.DelayCurveSurface;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Holds the section state that buildModel writes and paint, accumulateRanges and accumulateRange
 * read; every reader returns early while ready is false.
 */
public class UpholeVelocityModel
   implements Paintable
{
   /**
    * Colour of the map-view line drawn in the LAYER_OVERLAY paint type.
    */
   public Color lineColor = Color.BLACK;

   /**
    * Set true only at the very end of a buildModel call that did not throw; cleared again at the
    * start of each rebuild.
    */
   public boolean ready = false;
   public int invalidIndex = (-999);

   /**
    * Line end points exactly as passed to buildModel, in map coordinates.
    */
   public double startX;
   public double startY;
   public double endX;
   public double endY;
   /**
    * After buildModel these hold the step between neighbouring grid points, not the whole span:
    * the span is divided by pointCount - 1.
    */
   public double deltaX;
   public double deltaY;
   /**
    * Full line length in map units; paint and accumulateRanges use it as the horizontal distance
    * axis of the section.
    */
   public double length;

   /**
    * The grids are allocated with this value in the constructor, so changing it afterwards no
    * longer matches the velocityGrid and elevationGrid row lengths.
    */
   public int pointCount = 500;
   /**
    * Number of uphole depth samples, not the model's layer count; buildModel and paint use a local
    * of the same name for the model's layer count.
    */
   public int layerCount = 500;
   
   /**
    * Indexed [layer][gridIndex]; the 10 rows allocated by the constructor limit how many layers
    * fit.
    */
   public float[][] velocityGrid;
   /**
    * Row i is the interpolated top of layer i; row layerCount (one past the last layer) is filled
    * with plotBottom, so each layer's band runs from its row to the next row.
    */
   public float[][] elevationGrid;
   /**
    * Evenly spaced depths below the surface, starting at 0, used only when the first layer is an
    * uphole survey.
    */
   public float[] depths;
   /**
    * Indexed [gridIndex][depthIndex]; each row is handed to the Guard's computeLayer and later
    * read as colour values.
    */
   public float[][] upholeValues;
   /**
    * Per-layer extremes, reset at every buildModel call; accumulateRange reports the velocity pair
    * and buildModel derives the plot limits from the elevation pair.
    */
   public float[] maxVelocities = new float[10];
   public float[] maxElevations = new float[10];
   public float[] minVelocities = new float[10];
   public float[] minElevations = new float[10];
   /**
    * Vertical limits of the section: 10% of the elevation span beyond the highest top and the
    * lowest bottom layer.
    */
   public float plotTop;
   public float plotBottom;
   
   /**
    * Set by buildModel; paint and accumulateRange query it again for the layer count and the
    * uphole layer.
    */
   CallGuard model;

    /**
    *  Define the model entity.
    *
    *  @param model       the set of layer items.
    */
   public UpholeVelocityModel(CallGuard model)
   {
      // Only ten layer rows are made, while buildModel also writes row layerCount; a model with
      // ten or more layers therefore raises an index exception inside buildModel, which is
      // recorded and leaves ready false. The model argument is not stored here; buildModel sets
      // the field.
      try {
         velocityGrid = new float[10][pointCount];
         elevationGrid = new float[10][pointCount];
      } catch (Exception exc) {ExceptionMonitor.add(exc);}
   }

   /**
    *  Find the value column of a table.
    *  @param sourceTable      source table.
    *  @return index of column.  -9999 if the column is missing or its
    *          largest unflagged value is not above 1.
    */
   protected int findMaxColumn(Table_Abstract sourceTable)
   {
      // Every failure path returns the same -9999 marker, so callers need only one test.
      int columnIndex = (-9999);

      try {
         // The existence test uses one column name and the value read below uses another; both
         // come from the static _s table.
         if (!sourceTable.column_exists(_s[8]))
         {
            return (-9999);
         }

         // Rows whose flag column is true are ignored when looking for the maximum.
         columnIndex = sourceTable.column_indexOfColumn(_s[6]);
         int draggingColumn = sourceTable.column_indexOfColumn(_s[10]);

         // Starting at 0 means a table that is empty or has only non-positive values keeps 0 and
         // fails the test below.
         double maximumValue = 0.0;

         int rowIndex;
         for (rowIndex = 0; rowIndex < sourceTable.row_count(); rowIndex = (rowIndex + 1)) {
            boolean dragging = sourceTable.getBool(rowIndex, draggingColumn);

            if (dragging == false)
            {
               double value = sourceTable.getDouble(rowIndex, columnIndex);

               maximumValue = Math.max(value, maximumValue);
            }
         }

         // For example, unflagged values 0.4 and 0.9 give a maximum of 0.9, so -9999 is returned;
         // a value of 1.5 would return the column index.
         if (maximumValue <= 1.0)
         {
            return (-9999);
         }
      } catch (Exception exc) {ExceptionMonitor.add(exc); return (-9999);}

      return columnIndex;
   }

   /**
    *  Build surfaces along line between two points.
    *
    *  Layer elevations and velocities are interpolated at each grid point
    *  from the unflagged rows of both tables, weighted by distance.
    *  The grid after the last layer is filled with the bottom of the plot.
    *
    * @param model         the layer model.
    * @param x0            starting coordinate for line.
    * @param y0            starting coordinate for line.
    * @param x1            ending coordinate for line.
    * @param y1            ending coordinate for line.
    * @param power2        square the weights.
    * @param dragSize      dragging distance.
    */
   public void buildModel(CallGuard model,
                          double x0,
                          double y0,
                          double x1,
                          double y1,
                          boolean power2,
                          double dragSize)
   {
      try {
         this.model = model;
         // Clearing ready first means a rebuild that returns early or throws leaves painting
         // switched off rather than showing stale grids.
         ready = false;

         if (model == null)
         {
            return;
         }

         // This local shadows the layerCount field: here it is the model's layer count, while
         // this.layerCount below is the number of uphole depth samples.
         int layerCount = model.getLayerCount();
         if (layerCount <= 0)
         {
            return;
         }

         Table_Abstract primaryTable = model.getPrimaryTable();
         Table_Abstract secondaryTable = model.getSecondaryTable();

         ModelItem firstLayer = model.getLayer(0);
         
         boolean firstIsUphole;
         try
         {
            // Each helper try block rethrows through PASS into the outer catch, which records the
            // exception and leaves ready false.
            firstIsUphole =  (firstLayer.getMode() == LayerType.UpholeSurvey);
         }
         catch(Exception err) {throw(PASS(err));}
         
         boolean hasUphole = firstIsUphole;
         
         Guard upholeTrack = null;
         double delta = 0.0;
         double dpthRtn = 0.0;
         if (hasUphole              )
         {
            // Missing uphole data for an uphole first layer is an error: an exception is thrown so
            // the whole build is abandoned.
            upholeTrack = firstLayer.getUpholeModel();

            try
            {
               if (upholeTrack == null)
               {
                  throw new Exception(_s[0]);
               }
            }
            catch(Exception err) {throw(PASS(err));}

            try
            {
               // A non-positive spacing is replaced by calling setRange with 0.5 and the track's
               // own depth before the depth is read.
               if (upholeTrack.getSpacing() <= 0.0)
               {
                  upholeTrack.setRange(0.5, upholeTrack.getDepth());
               }
            }
            catch(Exception err) {throw(PASS(err));}
            
            dpthRtn = upholeTrack.getDepth();
            // For example, a depth of 50 with 500 samples gives a step of 0.1 and depths 0, 0.1,
            // ..., 49.9, the last sample lying one step above the full depth.
            delta = dpthRtn / this.layerCount;
            depths = new float[this.layerCount];
            upholeValues = new float[pointCount][this.layerCount];
            
            float value = 0.0f;
            for (int layerIndex = 0; layerIndex < this.layerCount; layerIndex++)
            {
               try
               {
                  depths[layerIndex] = value;
                  value += delta;
               }
               catch(Exception err) {throw(PASS(err));}
            }
         }
         

         // Find columns of input tables.
         int layerXCol[] = new int[20];
         int layerYCol[] = new int[20];
         int layerFlagCol[] = new int[20];
         int layerTopCol[] = new int[20];
         int layerVelCol[] = new int[20];
         
         int column;
         
         // Layer 0 takes its position, flag and top elevation from fixed columns and its velocity
         // from the model's velocity column for layer 0.
         column = secondaryTable.column_indexOfColumn(_s[3]);
         layerXCol[0] = column;
         
         column = secondaryTable.column_indexOfColumn(_s[5]);
         layerYCol[0] = column;

         column = secondaryTable.column_indexOfColumn(_s[2]);
         layerFlagCol[0] = column;

         column = secondaryTable.column_indexOfColumn(_s[9]);
         layerTopCol[0] = column;
         
         column = secondaryTable.column_indexOfColumn(model.getLayerColumn(0, ParameterKind.Velocity));
         layerVelCol[0] = column;
         
         try
         {
            // The top of layer i comes from the elevation column of layer i - 1, so each layer
            // starts where the one above it ends.
            for (int layerIndex = 1; layerIndex < layerCount; layerIndex++)
            {
               column = secondaryTable.column_indexOfColumn(model.getLayerColumn(layerIndex, ParameterKind.Velocity));
               layerVelCol[layerIndex] = column;
   
               column = secondaryTable.column_indexOfColumn(model.getLayerColumn(layerIndex - 1, ParameterKind.Elevation));
               layerTopCol[layerIndex] = column;
   
            }
         }
         catch(Exception err) {throw(PASS(err));}

         int sourceXCol[] = new int[20];
         int sourceYCol[] = new int[20];
         int sourceFlagCol[] = new int[20];
         int sourceTopCol[] = new int[20];
         int sourceVelCol[] = new int[20];
         // The primary table is indexed the same way as the secondary table, but with its own
         // fixed column names.
         column = primaryTable.column_indexOfColumn(_s[7]);
         sourceXCol[0] = column;
         
         column = primaryTable.column_indexOfColumn(_s[1]);
         sourceYCol[0] = column;
         
         column = primaryTable.column_indexOfColumn(_s[2]);
         sourceFlagCol[0] = column;
         
         column = primaryTable.column_indexOfColumn(_s[4]);
         sourceTopCol[0] = column;

         column = primaryTable.column_indexOfColumn(model.getLayerColumn(0, ParameterKind.Velocity));
         sourceVelCol[0] = column;

         try
         {
            for (int layerIndex = 1; layerIndex < layerCount; layerIndex++)
            {
               column = primaryTable.column_indexOfColumn(model.getLayerColumn(layerIndex, ParameterKind.Velocity));
               sourceVelCol[layerIndex] = column;

               column = primaryTable.column_indexOfColumn(model.getLayerColumn(layerIndex - 1, ParameterKind.Elevation));
               sourceTopCol[layerIndex] = column;
            }
         }
         catch(Exception err) {throw(PASS(err));}

         // Extremes start at opposite infinities so the first interpolated value replaces both.
         try
         {
            for (int layerIndex = 0; layerIndex < layerCount; layerIndex++)
            {
               maxVelocities[layerIndex] = -Float.MAX_VALUE;
               minVelocities[layerIndex] = Float.MAX_VALUE;
               maxElevations[layerIndex] = -Float.MAX_VALUE;
               minElevations[layerIndex] = Float.MAX_VALUE;
            }
         } catch (Exception err) {throw(PASS(err));}

         // The drag size is squared once, because the weight compares it with squared distances.
         double rsqd = dragSize * dragSize;

         double sumSource[] = new double[20];
         double weightSource[] = new double[20];
         double sumLayer[] = new double[20];
         double weightLayer[] = new double[20];

         startX = x0;
         endX = x1;
         startY = y0;
         endY = y1;

         deltaX = endX - startX;
         deltaY = endY - startY;

         // The length is taken before the deltas are divided by pointCount - 1, so it is the full
         // span; grid index 0 lands on the start point and index pointCount - 1 on the end point.
         length = Math.sqrt((deltaX * deltaX) + (deltaY * deltaY));

         deltaX = deltaX / (pointCount - 1);
         deltaY = deltaY / (pointCount - 1);

         for (int gridIndex = 0; gridIndex < pointCount; gridIndex++)
         {
            double xCoordinate = startX + (deltaX * gridIndex);
            double yCoordinate = startY + (deltaY * gridIndex);

            // Clear weighted sums.
            try
            {
               for (int layerIndex = 0; layerIndex < layerCount; layerIndex++)
               {
                  sumLayer[layerIndex] = 0.0;
                  // The tiny starting weight keeps the division below finite: if no row is
                  // unflagged, each sum stays 0 and the result is 0 instead of NaN.
                  weightLayer[layerIndex] = 1.0e-24;
                  sumSource[layerIndex] = 0.0;
                  weightSource[layerIndex] = 1.0e-24;
               }
            }
            catch(Exception err) {throw(PASS(err));}

            // Compute weight and sum from each source elevation.
            boolean skip;
            
            for (int sourceRow = 0; sourceRow < primaryTable.row_count(); sourceRow++)
            {
               try
               {
                  // Rows flagged true in the flag column contribute nothing to this grid point.
                  skip = primaryTable.getBool(sourceRow, sourceFlagCol[0]);
               }
               catch(Exception err) {throw(PASS(err));}

               if (skip == false)
               {

                  double ex = primaryTable.getDouble(sourceRow, sourceXCol[0]);
                  double ey = primaryTable.getDouble(sourceRow, sourceYCol[0]);
                  double dx = xCoordinate - ex;
                  double dy = yCoordinate - ey;

                  double rd = (dx * dx) + (dy * dy);
                  // With dragSize 10 (rsqd 100), a row at the grid point weighs 10 and one 10
                  // units away weighs 1000/200 = 5; the weight halves at the drag distance and
                  // falls off with the square of distance beyond it.
                  double wts = ((10 * rsqd) / (rsqd + rd)); // weighting function.

                  // Squaring the weights (100 and 25 in the same example) favours nearby rows more
                  // strongly.
                  if (power2 == true)
                  {
                     wts *= wts;
                  }

                  // One weight per row serves every layer, so velocities and elevations of all
                  // layers share the same neighbourhood.
                  for (int layerIndex = 0; layerIndex < layerCount; layerIndex++)
                  {
                     double elev = primaryTable.getDouble(sourceRow, sourceTopCol[layerIndex]);
                     double vel = primaryTable.getDouble(sourceRow, sourceVelCol[layerIndex]);
                     try
                     {
                        sumLayer[layerIndex] += (wts * vel);
                        weightLayer[layerIndex] += wts;

                        sumSource[layerIndex] += (wts * elev);
                        weightSource[layerIndex] += wts;
                     }
                     catch(Exception err) {throw(PASS(err));}
                  }
               }
            }

            // Compute weight and sum from each layber elevation.
            for (int sourceRow = 0; sourceRow < secondaryTable.row_count(); sourceRow++)
            {
               try
               {
                  // Secondary rows add into the same sums as primary rows, so both tables together
                  // form a single weighted average at each grid point.
                  skip = secondaryTable.getBool(sourceRow, layerFlagCol[0]);
               }
               catch(Exception err) {throw(PASS(err));}

               if (skip == false)
               {
                  double ex = secondaryTable.getDouble(sourceRow, layerXCol[0]);
                  double ey = secondaryTable.getDouble(sourceRow, layerYCol[0]);
                  double dx = xCoordinate - ex;
                  double dy = yCoordinate - ey;
                  double rd = (dx * dx) + (dy * dy);
                  double wts = ((10 * rsqd) / (rsqd + rd)); // weighting function.

                  if (power2 == true)
                  {
                     wts *= wts;
                  }

                  for (int layerIndex = 0; layerIndex < layerCount; layerIndex++)
                  {
                     double elev = secondaryTable.getDouble(sourceRow, layerTopCol[layerIndex]);
                     double vel = secondaryTable.getDouble(sourceRow, layerVelCol[layerIndex]);
                     try
                     {
                        sumLayer[layerIndex] += (wts * vel);
                        weightLayer[layerIndex] += wts;

                        sumSource[layerIndex] += (wts * elev);
                        weightSource[layerIndex] += wts;
                     }
                     catch(Exception err) {throw(PASS(err));}
                  }
               }
            }

            // Interpolate elevations and velocities; keep min.and max. for color scale.
            for (int layerIndex = 0; layerIndex < layerCount; layerIndex++)
            {
               // Each value is the weighted mean of the contributing rows.
               velocityGrid[layerIndex][gridIndex] = (float)(sumLayer[layerIndex] / weightLayer[layerIndex]);
               elevationGrid[layerIndex][gridIndex] = (float)(sumSource[layerIndex] / weightSource[layerIndex]);

               // These extremes feed both the plot limits and the value range used for the colour
               // scale.
               minElevations[layerIndex] = Math.min(minElevations[layerIndex], elevationGrid[layerIndex][gridIndex]);
               maxElevations[layerIndex] = Math.max(maxElevations[layerIndex], elevationGrid[layerIndex][gridIndex]);

               minVelocities[layerIndex] = Math.min(minVelocities[layerIndex], velocityGrid[layerIndex][gridIndex]);
               maxVelocities[layerIndex] = Math.max(maxVelocities[layerIndex], velocityGrid[layerIndex][gridIndex]);
            }
            
            if (hasUphole                    )
            {
               double elev = elevationGrid[0][gridIndex];
               
               // The Guard receives the grid point, the interpolated surface elevation of layer 0,
               // the depth list and this point's row of upholeValues.
               upholeTrack.computeLayer(xCoordinate, yCoordinate, elev, depths, upholeValues[gridIndex]);

               // Only the first uphole value at each point joins the layer-0 velocity range.
               minVelocities[0] = Math.min(minVelocities[0], upholeValues[gridIndex][0]);
               maxVelocities[0] = Math.max(maxVelocities[0], upholeValues[gridIndex][0]);
               
            }
         }
         
         // The span runs from the highest top of the first layer to the lowest top of the last
         // layer; for example, 100 and 40 give a span of 60, plotTop 106 and plotBottom 34.
         float range = maxElevations[0] - minElevations[layerCount - 1];

         plotTop = maxElevations[0] + (0.1f * range);
         plotBottom = minElevations[layerCount - 1] - (0.1f * range);

         for (int gridIndex = 0; gridIndex < pointCount; gridIndex++)
         {
            try
            {
               // Row layerCount gives the last layer a bottom edge at plotBottom, which paint
               // reads as elevationGrid[layerIndex + 1].
               elevationGrid[layerCount][gridIndex] = plotBottom;
            }
            catch(Exception err) {throw(PASS(err));}
         }

         // Reached only when nothing above threw, so readers see a complete set of grids and
         // limits.
         ready = true;
      } catch (Exception exc) {ExceptionMonitor.add(exc); ready = false;}
   }

   /*
      ===========================================================================================
            Paintable
      ===========================================================================================
   */
   /**
    * Tell whether this object is skipped.
    * @param paintType      the kind of painting.
    * @return always false.
    */
   @Override
   public boolean isActive(int paintType)
   {
      // Returns false for every paint type.
      return false;
   }

   /**
    * Return the default colorscale index.
    * @param paintType      the kind of painting.
    * @return always 0.
    */
   @Override
   public int maxLevel(int paintType)
   {
      // Returns 0 for every paint type.
      return 0;
   }

   /**
    * Paint this object.
    *
    * @param paintContext      the paint context.
    * @param paintType         the kind of painting.
    */
   @Override
   public void paint(PaintContext paintContext, int paintType)
   {

      try
      {
         // Nothing is drawn until a buildModel call has completed.
         if (ready == false)
         {
            return;
         }

         // Drawing happens only in pass 0; other passes return at once.
         if (paintContext.pass != 0)
         {
            return;
         }

         // The uphole test is repeated here from the model, so the uphole layer is drawn only if
         // the first layer is still an uphole survey with a Guard at paint time.
         int layerCount = model.getLayerCount();

         Guard upholeTrack = null;
         if (layerCount > 0)
         {
            ModelItem firstLayer = model.getLayer(0);
            
            boolean firstIsUphole;
            
            try
            {
               firstIsUphole =  (firstLayer.getMode() == LayerType.UpholeSurvey);
            }
            catch(Exception err) {throw(PASS(err));}
            
            boolean hasUphole = firstIsUphole;
            if (hasUphole   )
            {
               upholeTrack = firstLayer.getUpholeModel();
            }            
         }

         ColorScale colorScale = paintContext.colorScale;
         ViewTransform viewTransform = paintContext.transform;
         Graphics2D graphics2D = paintContext.graphics;

         // Scales and offsets are read from the transform and applied by hand to every coordinate
         // below.
         double xScale = viewTransform.getScaleX();
         double xOffset = viewTransform.getOffsetX();
         double yScale = viewTransform.getScaleY();
         double yOffset = viewTransform.getOffsetY();

         viewTransform.prepare();
         viewTransform.finish();

         // The overlay type draws only the section line on the map, using the stored end points,
         // and skips the section itself.
         if (paintType == DelayCurveSurface.LAYER_OVERLAY)
         {
            graphics2D.setColor(lineColor);
            graphics2D.setStroke(StrokeStyles.THICK_STROKE);

            int x1 = (int)((startX * xScale) + xOffset);
            int y1 = (int)((startY * yScale) + yOffset);
            int x2 = (int)((endX * xScale) + xOffset);
            int y2 = (int)((endY * yScale) + yOffset);

            graphics2D.drawLine(x1, y1, x2, y2);
            return;
         }

         // Column width in pixels is one grid step scaled, plus 1, so neighbouring columns touch
         // or overlap rather than leaving gaps.
         double d = length / (pointCount - 1);
         d *= xScale; // convert grid spacing to pixels.
         int side = 1 + (int)d;

         for (int layerIndex = 0; layerIndex < layerCount; layerIndex++)
         {

            for (int gridIndex = 0; gridIndex < pointCount; gridIndex++)
            {
               // Horizontal position is distance along the line, not a map coordinate.
               double x = (gridIndex * length) / (pointCount - 1);
               x = (x * xScale) + xOffset; // x-coordinate represents distance along the line.

               int x1 = (int)x;
               int y1 = (int)((elevationGrid[layerIndex][gridIndex] * yScale) + yOffset);
               // A layer's band spans from its own top to the next row, which is plotBottom for
               // the last layer.
               int y2 = (int)((elevationGrid[layerIndex + 1][gridIndex] * yScale) + yOffset);

               boolean displayUpholePoint = true;
               try
               {
                  // Only layer 0 with an uphole Guard is drawn from the uphole values; every other
                  // cell uses the interpolated velocity.
                  if (layerIndex != 0 || upholeTrack == null)
                     displayUpholePoint = false;
               }
               catch(Exception err) {throw(PASS(err));}
               
               if  (displayUpholePoint         )
               {
                  float topElevation = elevationGrid[layerIndex][gridIndex];
                  float bottomElevation = elevationGrid[layerIndex + 1][gridIndex];
               
                  // Each cell spans two consecutive depths measured down from the layer-0 top
                  // elevation.
                  int depthCount = depths.length;
                  for (int depthIndex = 1; depthIndex < depthCount; depthIndex++)
                  {
                     float elev0 = depths[depthIndex - 1];
                     float elev1 = depths[depthIndex];
                     
                     // For example, with top 100, bottom 80 and a step of 0.1, cells are drawn
                     // down to the depth where the cell bottom would pass 80, and the rest are
                     // skipped.
                     elev0 = topElevation - elev0;
                     elev1 = topElevation - elev1;

                     // Only cells above the bottom of the layer are filled.
                     if (!(elev1 >= bottomElevation))
                        continue;
                     
                     // The cell is coloured by the value at its upper depth.
                     float value = upholeValues[gridIndex][depthIndex - 1];

                     y1 = (int)((elev0 * yScale) + yOffset);
                     y2 = (int)((elev1 * yScale) + yOffset);
                     
                     Color couleur = colorScale.colorFor(value);
                     graphics2D.setColor(couleur);
                     
                     // The rectangle is centred on the grid point and runs from the cell top to
                     // the cell bottom in screen units.
                     graphics2D.fillRect(x1 - (side / 2), y1, side + 1, y2 - y1);
                  }
               }
               else if (colorScale.isValid(velocityGrid[layerIndex][gridIndex]))
               {
                  // Velocity cells are filled only when colorScale.isValid accepts the value;
                  // otherwise the column is left unpainted.
                  Color color = colorScale.colorFor(velocityGrid[layerIndex][gridIndex]);

                  graphics2D.setColor(color);
                  
                  graphics2D.fillRect(x1 - (side / 2), y1, side + 1, y2 - y1);
               }
            }
         }

         // After all fills, each layer's top is traced as a black polyline so boundaries stay
         // visible over the colours.
         graphics2D.setStroke(StrokeStyles.MEDIUM_STROKE);
         graphics2D.setColor(Color.BLACK);

         for (int layerIndex = 0; layerIndex < layerCount; layerIndex++)
         {
            for (int gridIndex = 1; gridIndex < pointCount; gridIndex++)
            {
               // Each segment joins grid points gridIndex - 1 and gridIndex at their distances
               // along the line.
               double x = ((gridIndex - 1) * length) / (pointCount - 1);
               x = (x * xScale) + xOffset; // x-coordinate represents distance along the line.

               int x1 = (int)x;
               x = (gridIndex * length) / (pointCount - 1);
               x = (x * xScale) + xOffset; // x-coordinate represents distance along the line.
               int x2 = (int)x;

               // Only layer tops are traced; the plotBottom row is not drawn as a line.
               int y1 = (int)((elevationGrid[layerIndex][gridIndex - 1] * yScale) + yOffset);
               int y2 = (int)((elevationGrid[layerIndex][gridIndex] * yScale) + yOffset);

               try
               {
                  graphics2D.drawLine(x1, y1, x2, y2);
               }
               catch(Exception err) {throw(PASS(err));}
            }
         }
      } catch (Exception exc) {ExceptionMonitor.add(exc);}
   }

   /**
    * Expand range with this object's coordinates.
    *
    * @param xRange         range in X direction.
    * @param yRange         range in Y direction.
    * @param paintType      kind of painting.
    */
   @Override
   public void accumulateRanges(Range_Double xRange, Range_Double yRange, int paintType)
   {
      try
      {
         // Nothing is reported before a successful build.
         if (ready == false)
         {
            return;
         }

         // The overlay type contributes no range here.
         if (paintType == DelayCurveSurface.LAYER_OVERLAY)
         {
            return;
         }

         // The distance axis gets a 5% margin on each side; for example, a length of 1000 gives
         // -50 to 1050.
         double minimum = 0.0;
         double maximum = length;
         double amount = length * 0.05;

         minimum -= amount;
         maximum *= 1.05;

         xRange.expandRange(minimum);
         xRange.expandRange(maximum);
         yRange.expandRange(plotTop);
         yRange.expandRange(plotBottom);
      } catch (Exception exc) {ExceptionMonitor.add(exc);}

   }

   /**
    * Expand range with value coordinates.
    *
    * @param valueRange      range of values.
    * @param paintType      kind of painting.
    */
   @Override
   public void accumulateRange(Range_Double valueRange, int paintType)
   {

      try
      {
         if (ready == false)
         {
            return;
         }
         
         // The layer count is read from the model again, so it may differ from the count used when
         // the grids were built.
         int layerCount = model.getLayerCount();

         if (paintType == DelayCurveSurface.LAYER_OVERLAY)
         {
            return;
         }

         // Each layer's velocity extremes are passed to expandRange, so the colour scale can cover
         // every layer.
         for (int layerIndex = 0; layerIndex < layerCount; layerIndex++)
         {
            try
            {
               valueRange.expandRange(minVelocities[layerIndex]);
               valueRange.expandRange(maxVelocities[layerIndex]);
            }
            catch(Exception err) {throw(PASS(err));}
         }
      } catch (Exception exc) {ExceptionMonitor.add(exc);}
   }

   /**
    * Called before this entity is painted; nothing is prepared here.
    *
    * @param paintContext      object to get information from.
    */
   @Override
   public void setup(PaintContext paintContext)
   {
   }

/**
 * Returns its argument unchanged; throw(PASS(err)) rethrows the caught exception to the outer
 * handler.
 */
private static Exception PASS(Exception exc) {return exc;}

   public static int BASE_CODE = 1000;
   public static int NEXT_CODE = 1001;

   /**
    * Column names indexed by the methods above; filled once by the static block below.
    */
   private static final String _s[];
   static
   {
      // Eleven slots, each starting as an empty string, so any slot the loop does not fill still
      // holds an empty string.
      String _toParse[] = new String[11];
      java.util.Arrays.fill(_toParse, "");
      
      int _index = 0;
      String _nextString = "";
      int _decodeEnd = "".length();
      int _position, _amount, _operation, _key;
      _operation = 0; // 0 = first encoded string, 1 = second encoded string.
      _position = -1;
      _amount = 26;
      _key = 52;
      
      // Segments are read from the current source string until its end is reached or the source
      // becomes null.
      while (_decodeEnd > 0 && _nextString != null)
      {
         _position++; // start of encoded string.
         String _encodedValue = _nextString.substring(_position, _position + _amount);
         
         char[] _toDecode = _encodedValue.toCharArray();
         int _numberDecoded = _toDecode.length;
         
         for (int _counter = 0; _counter < _numberDecoded; _counter++)
         {
            // The code combined with the key cycles through seven values by character position
            // within the segment.
            int _state = _counter % 7;
            int _code = 0;
            switch (_state)
            {
               case 0:
                  _code = 29;
                  break;
                  
               case 1:
                  _code = 118;
                  break;
                  
               case 2:
                  _code = 42;
                  break;
                  
               case 3:
                  _code = 48;
                  break;
                  
               case 4:
                  _code = 64;
                  break;
                  
               case 5:
                  _code = 75;
                  break;
                  
               default:
                  _code = 52;
                  break;
            }
            // Each character is XORed with the key combined with its position code.
            _toDecode[_counter] = (char)(_toDecode[_counter] ^ (_key ^ _code));
         }
         
         // Decoded strings are interned before they are stored.
         String _decoded = (new String(_toDecode)).intern();
         
         switch (_operation)
         {
            case 0:
            {
               _toParse[_index] = _decoded;
               _index++;
               _position += _amount;
               if (_position < _decodeEnd)
               {
                  // The character just after a segment gives the length of the next segment.
                  _amount = _nextString.charAt(_position);
               }
               else
               {
                  // When the first source runs out, decoding switches to the second source with a
                  // length of 9, a new key and operation 1.
                  _nextString = "";
               
                  _decodeEnd = "".length();
                  
                  _amount = 9;
                  _key = 104;
                  _operation = 1;
                  _position = -1;
               }
            }
            break;
            
            default:
            {
               _toParse[_index] = _decoded;
               _index++;
               _position += _amount;
               if (_position < _decodeEnd)
               {
                  _amount = _nextString.charAt(_position);
               }
               else
               {
                  // Setting the source to null ends the loop once the second source is used up.
                  _nextString = null;
               }
            }
            break;
         }
      }
      
      // Slots that are never decoded keep their starting empty strings.
      _s = _toParse;
   }
}
