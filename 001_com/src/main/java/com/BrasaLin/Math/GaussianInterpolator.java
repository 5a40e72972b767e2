package com.BrasaLin.Math;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashKey_TwoInt;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;
import java.util.HashMap;

public class GaussianInterpolator
{
  protected double smallScale;
  protected double smallExponent;
  protected double smallRadius;
  protected HashKey_TwoInt smallLastKey = new HashKey_TwoInt(0,0);
  protected HashMap<HashKey_TwoInt,Cell> smallCells = new HashMap<HashKey_TwoInt,Cell>();
  protected double mediumScale;
  protected double mediumExponent;
  protected double mediumRadius;
  protected HashKey_TwoInt mediumLastKey = new HashKey_TwoInt(0,0);
  protected HashMap<HashKey_TwoInt,Cell> mediumCells = new HashMap<HashKey_TwoInt,Cell>();
  protected double largeScale;
  protected double largeExponent;
  protected double largeRadius;
  protected HashKey_TwoInt largeLastKey = new HashKey_TwoInt(0,0);
  protected HashMap<HashKey_TwoInt,Cell> largeCells = new HashMap<HashKey_TwoInt,Cell>();
  protected double interpolatedValue;
  protected double neighborCount;
  public double nearestDistance = 0;
  
  public void setScales(double newSmallScale, double newRadius)
  {
    try{
	    smallScale = Math.max(0.00001 ,newSmallScale);
	    smallExponent = -1 / (smallScale*smallScale);
	    smallRadius = newRadius;
	    smallRadius = Math.max(smallRadius, 3*smallScale);
	    
	    mediumScale = 5*smallScale;
	    mediumExponent = -1 / (mediumScale*mediumScale);
	    mediumRadius = 5*smallRadius;
	    
	    largeScale = 50*smallScale;
	    largeExponent = -1 / (largeScale*largeScale);
	    largeRadius = 50*smallRadius;
    } catch(Exception e) { e.printStackTrace(); }
  }
  
  protected boolean tryInterpolate(HashMap<HashKey_TwoInt,Cell> cells, double spacing, double scale, double x, double y)
  {
	  try{
	    // address of sample
	    int i,j,n;
	    n = 0;
	    int radius = 8;
	    int key_x0 = (int)((x/spacing)+0.5);
	    int key_y0 = (int)((y/spacing)+0.5);
	    
	    nearestDistance = 1e100;
	
	    // numbers to compute final results
	    double weightedSum = 0;
	    double runningSum = 1e-90;
	
	    // squared scale
	    scale = Math.max(scale,1e-10);
	    scale *= scale;
	
	    // sum over a regular grid of average cells
	    for(i=key_x0-radius;i<=key_x0+radius;i++)
	    for(j=key_y0-radius;j<=key_y0+radius;j++)
	    {
	      HashKey_TwoInt currentKey = new HashKey_TwoInt(i,j);
	      // average value of the samples inside this cell
	      if (cells.containsKey(currentKey))
	      {
	        Cell currentCell = cells.get(currentKey);
	        // accumulate from samples in this cell
	        n += currentCell.samples.size();
	        // loop over samples in this cell                                                               
	        for(Sample smp:currentCell.samples)
	        {
	          double value = smp.sampleValue;
	          double wgt = smp.sampleWeight;
	          // location of the sample
	          double xs = smp.sampleX;
	          double ys = smp.sampleY;
	          // move coordinates relative to (x0,y0)
	          double ss = (x - xs)*(x - xs);
	          double dd = (y - ys)*(y - ys);
	          double rr = ss + dd;
	          double d = rr/scale;
	          wgt = 1 / (1 + d*d);
	          nearestDistance = Math.min(nearestDistance, rr);
	          wgt *= smp.sampleWeight;
	          // sum up weighted and running sum for averaging
	          weightedSum += wgt * value;
	          runningSum += wgt;
	        } // end loop over samples
	      } // end if currentKey is found
	    } // end sum over a regular grid of average cells
	    nearestDistance = Math.sqrt(nearestDistance);
	    // final result without outlier/noise rejection
	    if (n< 10) return false;
	    interpolatedValue = weightedSum / runningSum;
	    neighborCount = n;
	    return true;
    } catch(Exception e) { e.printStackTrace(); }

    return false;
  }
  //------------------------------------ interpolate -----------------------------------------------
  // interpolate at a single xy location
  //------------------------------------ interpolate -----------------------------------------------
  public double interpolate(double x,double y)
  {
		  try{
		    // at (x,y) try these in this order trying to locate samples:
		    //  x,y small scale
		    //  x,y medium scale
		    //  x,y large scale
		    //  x,y large scale far (sums all cells but uses distance)
		    if (tryInterpolate(smallCells, smallRadius, smallScale, x, y))
		      return interpolatedValue;
		    if (tryInterpolate(mediumCells, mediumRadius, mediumScale, x, y))
		      return interpolatedValue;
		    if (tryInterpolate(largeCells, largeRadius, largeScale, x, y))
		      return interpolatedValue;
		    
		    //  x,y large radius large scale far
		    double sumVal = 0;
		    double sumWgt = 1e-40;
		    for(Cell cell:smallCells.values())
		    {
		      double dx = x - cell.centerX;
		      double dy = y - cell.centerY;
		      double denom = 1+dx*dx+dy*dy;
		      double wgt = cell.totalWeight / denom;
		      double val = cell.weightedMean; 
		      sumVal += wgt*val;
		      sumWgt += wgt;
		    }
		    return sumVal / sumWgt;
    } catch(Exception e) { e.printStackTrace(); }
		    
    return 0;
  }
  

  //------------------------------------ interpolate -----------------------------------------------
  // interpolate a table of values, place result in given column
  //------------------------------------ interpolate -----------------------------------------------
  private static final String[] columnNames;

  static
  {
    // column names are kept encoded and decoded once when the class is loaded
    String[] decoded = new String[4];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String encoded = "";
    int encodedLength = "".length();
    int partLength = 8;
    int position = -1;
    int key = 91;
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
            mask = 107;
            break;
          case 1:
            mask = 7;
            break;
          case 2:
            mask = 95;
            break;
          case 3:
            mask = 50;
            break;
          case 4:
            mask = 67;
            break;
          case 5:
            mask = 91;
            break;
          default:
            mask = 118;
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
      partLength = 7;
      position = -1;
      key = 123;
      lastBlock = true;
    }
    columnNames = decoded;
  }

  public void interpolateColumn(Table_Abstract tab, String columnName)
  {
    try{
	    // get column indices
	    int  xIndex = tab.column_indexOfColumn(columnNames[2]);
	    int  yIndex = tab.column_indexOfColumn(columnNames[0]);
	    int resultIndex = tab.column_indexOfColumn(columnName);
	    for(int i=0;i<tab.row_count();i++)
	    {
	      // read x,y pair
	      double x = tab.getDouble(i,xIndex);
	      double y = tab.getDouble(i,yIndex);
	      // interpolate value to (x,y)
	      double val = interpolate(x,y);
	      // save to table
	      tab.putDouble(i,resultIndex,val);
	    } // end loop over table rows
    } catch(Exception e) { ExceptionMonitor.add(e); }
  }
  //------------------------------------ insertSample -----------------------------------------------
  // insert a particular averaging cell scale
  //------------------------------------ insertSample -----------------------------------------------
  protected void insertSample(HashMap<HashKey_TwoInt,Cell> cells, double spacing,
                                    double x, double y, double val, double wgt)
  {
	  try{
	    // find the key for this sample
	    int xKey = (int)((x / spacing)+0.5);
	    int yKey = (int)((y / spacing)+0.5);
	    // generate a hashed key
	    HashKey_TwoInt currentKey = new HashKey_TwoInt(xKey, yKey);
	    try {
		    // if there is not already a cell with this key in the map, insert one
		    if (!cells.containsKey(currentKey)) 
		      cells.put(currentKey,new Cell(x,y));
	    } catch(Exception e) { throw rethrow(e); }
	    
	    // insert a sample into the cell with this address
	    cells.get(currentKey).addSample(x,y,val,wgt);
    } catch(Exception e) { e.printStackTrace(); }
  }
  //------------------------------------ loadSamples -----------------------------------------------
  // add samples to hashed xy cells from an input table
  //------------------------------------ loadSamples -----------------------------------------------
  public void loadSamples(Table_Abstract surveyTable, String valueColumnName)
  {
	  try {
	    // get column indices
	    int  xIndex = surveyTable.column_indexOfColumn(columnNames[1]);
	    int  yIndex = surveyTable.column_indexOfColumn(columnNames[3]);
	    int valIndex = surveyTable.column_indexOfColumn(valueColumnName);
	    for(int i=0;i<surveyTable.row_count();i++)
	    {
	      // read x,y pair
	      double x = surveyTable.getDouble(i,xIndex);
	      double y = surveyTable.getDouble(i,yIndex);
	      double val = surveyTable.getDouble(i,valIndex);
	      // insert value at x,y into the table
	      addSample(x,y,val,1.);
	    } // end loop over table rows
      } catch(Exception e) { e.printStackTrace(); }
  }
  //------------------------------------ addSample -----------------------------------------------
  // accumulate an value inside x,y-hashed averaging cells
  //------------------------------------ addSample -----------------------------------------------
  public void addSample(double x, double y, double val,double wgt)
  {
    try{
	    insertSample(smallCells,smallRadius,x,y,val,wgt);
	    insertSample(mediumCells,mediumRadius,x,y,val,wgt);
	    insertSample(largeCells,largeRadius,x,y,val,wgt);
    } catch(Exception e) { e.printStackTrace(); }
  }

  // passes the exception on to the enclosing handler
  private static Exception rethrow(Exception e)
  {
    return e;
  }
    //-------------------------------- cell nested class -------------------------------------------
    // average samples are accumulated inside polygonal cells
    //-------------------------------- cell nested class -------------------------------------------
    protected class Cell
    {
      public ArrayList<Sample> samples = new ArrayList();
      public double centerX;
      public double centerY;
      public double weightedMean = 0;
      public double weightedSum = 0;
      public double totalWeight = 1e-50; 
      public Cell(double newX, double newY)
      { centerX = newX; centerY = newY;}
      void addSample(double x, double y, double val, double wgt)
      {
        samples.add(new Sample(x,y,val,wgt));
        weightedSum += val*wgt;
        totalWeight += wgt;
        weightedMean = weightedSum / totalWeight;
      }
    }
    protected class Sample
    {
      public Sample(double x, double y, double val, double wgt)
      {
        sampleX=x; sampleY=y; sampleValue=val; sampleWeight=wgt;}
      public double sampleX, sampleY, sampleValue, sampleWeight;
    }
    
}
