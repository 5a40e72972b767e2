/*
 * Builds traveltime tables for a stack of constant-velocity layers and looks up times from them;
 * it also fills ensemble traces with synthetic data. Callers share one instance from getInstance.
 * They set up layers with addLayer, setLayerCount or setLayerParams, then call computeLayerTables
 * before valueAtLayer returns table values; isReady tells whether the last build finished. Most
 * methods print errors and carry on, and inner blocks use rethrow to pass a failure to the outer
 * catch.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

public class Calculator 
{
  protected boolean ready = false;
  protected static Calculator instance = null;
  protected static int arraySize                    = 200; //max # of points on each refractor segment

  /**
   * Creates the shared instance on the first call and returns the same object afterwards; if
   * creation fails, the trace is printed and null is returned.
   */
  public static Calculator  getInstance()
  {
	  try {
		  try {
		    if(instance==null) 
		      instance = new Calculator();
		  } catch(Exception e) { throw rethrow(e); }
		  return instance;
    } catch(Exception e) { e.printStackTrace(); return null; }
  }

  public ArrayList<Layer> layers = new ArrayList<Layer>();
  protected boolean needsRebuild = true;

  public boolean isReady() { return ready; }

  public class Layer
  {
    public double   velocity   = 1000.0;
    public double   thickness  = 1000.0;
    public int      pointCount = 0;
    /**
     * All four arrays are sized from arraySize when the layer is created, one slot per ray traced
     * by computeLayerTables.
     */
    public double[] angles = new double[arraySize];
    public double[] rayDistances = new double[arraySize];
    public double[] depths = new double[arraySize];
    public double[] times  = new double[arraySize];

    /**
     * Finds the first pair of neighbouring entries in depths that brackets the argument and
     * interpolates times linearly between them. For example, depths 0 and 10 with times 100 and
     * 120 give 110 at 5. Values outside the tabulated range, or an error, return -9999.
     */
    public double interpolate(double depth)
    {
      	try{
	        for(int i=0;i<pointCount;i++)
	          if(depth>=depths[i] && depth<depths[i+1])
	          {
	            double wgt = (depth - depths[i])/(depths[i+1]-depths[i]);
	            return wgt*(times[i+1]-times[i]) + times[i];
	          }
	        return -9999;
        } catch(Exception e) { e.printStackTrace(); } 
        return -9999;
    }
  }

  public int layerCount()
  {
    return layers.size();
  }

  public double valueAtLayer(int layerIndex, double offset)
  {
    return layers.get(layerIndex).interpolate(offset);
  }

  public void reset() //reset calculator to create new time function table
  {
    needsRebuild = true;
    ready = false;
    layers.clear();
  }

  public void setLayerCount(int userLayerCount)
  {
    try{
	    // Counts below 1 are ignored. Shrinking drops layers from the end, and growing appends
	    // default layers with thickness 1000 and velocity 1000; ready is not cleared here.
	    if(userLayerCount < 1 ) return;
      try{
	      while(layers.size()>userLayerCount)
	        layers.remove(layers.size()-1);
	    
	      // fill empty layers out to zero
	      while(layers.size()<userLayerCount)
	        layers.add(new Layer());
	    
	      return;
	    } catch(Exception e) { throw rethrow(e); }
  	} catch(Exception e) { e.printStackTrace(); }
  }

  /**
   * Changes take effect only after computeLayerTables runs again.
   */
  public void setLayerParams(int layerIndex, double thickness, double velocity)
  {
  	try {
      layers.get(layerIndex).velocity=velocity;
      layers.get(layerIndex).thickness=thickness;
  	} catch(Exception e) { e.printStackTrace(); }
  }

  public void addLayer(double thickness, double newVelocity)
  {
    try {
        needsRebuild = true;
        ready = false;
        // The new velocity becomes at least 10 above every existing velocity. For example, with
        // layers at 1500 and 2000, a request of 1800 stays 1800 after the first layer and becomes
        // 2010 after the second.
        for(Layer layer:layers)
          try {
              newVelocity = Math.max(newVelocity,layer.velocity+0.01*1000.0);//new velocity is monotonically increasing
          } catch(Exception e) { throw rethrow(e); }
      
        Layer newLayer = new Layer();
        newLayer.thickness = thickness;
        newLayer.velocity = newVelocity;
      
        layers.add(newLayer);
    } catch(Exception e) { e.printStackTrace(); }
  }
  
  //Call this whenever layer thicknesses or velocity change
  public void computeLayerTables()
  {
    try{
	    // Cleared first so that a failed or empty build leaves isReady false.
	    ready = false;
	    if (layers.size() < 1) return;
	    int previousLayerIndex;
      try {
        final double msPerSecond = 1000.0;
        final double sixtyDegrees_in_rad = 1.0471975511965976;
        //calculate angles for this layer with back-projection to partial solution
        for(int layerIndex=0;layerIndex<layers.size();layerIndex++)
        {
          Layer currentLayer = layers.get(layerIndex);
          // The angles run from 0 to 60 degrees in arraySize equal steps, so the step is
          // (pi/3)/199 for 200 rays.
          double delta = sixtyDegrees_in_rad/(arraySize-1);
          // descend this layer
          for(int rayIndex=0;rayIndex<arraySize;rayIndex++)
          {
            currentLayer.times[rayIndex] = -9999;//keeps arrays from loading invalids
            currentLayer.angles[rayIndex] = delta*(double)rayIndex;
            // The slant path across this layer is thickness/cos(angle), and the horizontal
            // distance down and back is 2*thickness*tan(angle). For thickness 1000, velocity 1000
            // and angle 0, the path is 1000, the time is 2000 ms and the distance is 0.
            currentLayer.rayDistances[rayIndex] = currentLayer.thickness/Math.cos(currentLayer.angles[rayIndex]);
            double rayDistance = 2*currentLayer.thickness*Math.tan(currentLayer.angles[rayIndex]);
            // two-way travel time in milliseconds
            double rayTime = 2*msPerSecond*currentLayer.rayDistances[rayIndex]/currentLayer.velocity;
            double rayAngle = currentLayer.angles[rayIndex];
            previousLayerIndex = layerIndex-1;
            boolean valid = true;
            // Walks up through the shallower layers. Snell's law gives each layer's angle from the
            // sine ratio, computed from the current layer's angle and velocities, and that layer's
            // two-way time and horizontal distance are added to the totals. A ratio of 1 or more
            // stops the walk and marks the ray invalid.
            while(valid && previousLayerIndex >= 0)
            {
              Layer previousLayer = layers.get(previousLayerIndex);
              double refractionSinRatio = Math.sin(currentLayer.angles[rayIndex])*previousLayer.velocity/currentLayer.velocity;
              valid = refractionSinRatio<1.0;//TODO: nudge this for when it's equal to one?
              if(valid)
              {
                rayAngle = Math.asin(refractionSinRatio);
                double previousRayDistance = previousLayer.thickness/Math.cos(rayAngle);
                double previousRayTime = 2*msPerSecond*previousRayDistance/previousLayer.velocity;
                double previousLayerCrossingDistance = 2*previousLayer.thickness*Math.tan(rayAngle);
                rayTime += previousRayTime;
                rayDistance += previousLayerCrossingDistance;
              }
              previousLayerIndex--;
            }

            if(valid)
            {
              // pointCount ends as the index of the last valid ray. Invalid rays keep time -9999,
              // and their depths entry is not written.
              currentLayer.pointCount = rayIndex;
              currentLayer.times[rayIndex] = rayTime;
              currentLayer.depths[rayIndex] = rayDistance;
            }
          }
        }
        ready = true;

        return;
	    } catch(Exception e) { throw rethrow(e); }
    } catch(Exception e) { e.printStackTrace(); }
  }

	  /**
	   * Four keys used by injectSyntheticTraces: entries 3 and 2 test for a dictionary entry, and
	   * entries 1 and 0 look up the header index.
	   */
	  private static final String[] headerKeys;

	  static
	  {
	    // header keys are kept encoded and decoded once when the class is loaded
	    String[] decoded = new String[4];
	    java.util.Arrays.fill(decoded, "");
	    int count = 0;
	    String encoded = "";
	    int encodedLength = "".length();
	    int partLength = 6;
	    int position = -1;
	    int key = 109;
	    boolean lastBlock = false;
	    while (encodedLength > 0)
	    {
	      position++;
	      char[] chars = encoded.substring(position, position + partLength).toCharArray();
	      for (int index = 0; index < chars.length; index++)
	      {
	        int mask;
	        switch (index % 7)
	        {
	          case 0:
	            mask = 122;
	            break;
	          case 1:
	            mask = 30;
	            break;
	          case 2:
	            mask = 8;
	            break;
	          case 3:
	            mask = 69;
	            break;
	          case 4:
	            mask = 123;
	            break;
	          case 5:
	            mask = 91;
	            break;
	          default:
	            mask = 121;
	            break;
	        }
	        chars[index] = (char) (chars[index] ^ (key ^ mask));
	      }
	      decoded[count++] = new String(chars).intern();
	      position += partLength;
	      if (position < encodedLength)
	      {
	        partLength = encoded.charAt(position);
	        continue;
	      }
	      if (lastBlock)
	        break;
	      encoded = "";
	      encodedLength = "".length();
	      partLength = 6;
	      position = -1;
	      key = 21;
	      lastBlock = true;
	    }
	    headerKeys = decoded;
	  }

	  public void injectSyntheticTraces(Ensemble tempEnsemble, int ensembleIndex, double scrim, float t0, float deltaSamp, int hsSize)
	  {
		  try{
		    // pi*pi, convert microseconds to seconds
		    double f = 30.0;
		    double gausDenom = 9.869604401089357e-06*f*f;
		    double ricScale = gausDenom;
		    
		    float[] x = new float[hsSize];
		    int offsetIndex;
	        // If the dictionary lacks the entry, the method returns and leaves the ensemble
	        // unchanged.
	        if(tempEnsemble.dictionary().containsEntry(headerKeys[3],headerKeys[2])) offsetIndex = tempEnsemble.dictionary().getEntryIndex(headerKeys[1],headerKeys[0]);
    	    else return;
	    
		    // extract offset trace header value from current ensemble
		    for(int i=0;i<tempEnsemble.traceCount();i++)
		    {
		      EnsembleTrace tempTrace = tempEnsemble.trace(i);
		      tempTrace.header().getDouble(offsetIndex);
		      
		      // background noise
		      for(int j=0;j<x.length;j++)
		      {
		        // Uniform noise in roughly ±0.125. The buffer is shared across traces but is fully
		        // rewritten for each one.
		        x[j]  = 0.25f*(float) (0.5 - Math.random());
		      }
		      
		      double signature = 1000;
		      
		      // Ricker wavelet near the signature time with a jittered start
		      float sampleCoord = t0 + 50*(float) (0.5 - Math.random());
		      for (int j1=0;j1<x.length;j1++)
		      {
		        // r becomes the squared distance from the signature time of 1000. With f = 30,
		        // gausDenom is about 0.00888, so the wavelet peaks at amplitude 1 where r is 0 and
		        // changes sign where 2*ricScale*r exceeds 1.
		        double r = Math.abs(signature - (sampleCoord + deltaSamp*j1));
		        r*=r;
		        x[j1] += (float) ((1 - 2*ricScale*r)*Math.exp(-r*gausDenom));
		      }
		      
		      tempTrace.data().insertArray(x, hsSize);
		      tempTrace.data().setFirstSampleCoord(t0);
		      tempTrace.data().setSampleInterval(deltaSamp);
            }
        } catch(Exception e) { ExceptionMonitor.add(e); }
	  }

	  // passes the exception on to the enclosing handler
	  private static Exception rethrow(Exception e)
	  {
	    // Returning the exception lets a caller write throw rethrow(e), which sends it to the
	    // surrounding catch.
	    return e;
	  }
	
}
