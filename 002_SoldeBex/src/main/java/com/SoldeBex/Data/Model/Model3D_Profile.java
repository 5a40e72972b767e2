/*
 * Lays out a straight 2D path of evenly spaced nodes between two end points and holds named float
 * grids sized by node capacity along the path and nodeCountZ depth levels. setEndPointCoords
 * computes the length, azimuth and node positions, and grows every per-node array together when
 * more nodes are needed. Growing drops the named grids, because their first dimension no longer
 * fits; setNodeCountZ drops them too when the depth count changes. getDataArray creates grids
 * lazily at the current sizes. prepZ turns a depth into two level indices and their weights.
 */
package com.SoldeBex.Data.Model;

import java.util.HashMap;
import java.util.Set;

public class Model3D_Profile {
    protected double originZ=0.0, nodeSpacing=25.0;
    protected int arrayCapacity=1, nodeCountZ=1;
        
    /**
     * Per-node index and weight slots, reallocated together with pathX and pathY to arrayCapacity
     * entries.
     */
    public int[] indexA=new int[3], indexB=new int[3];
    public float[] weightA=new float[3], weightB=new float[3];
    public int[] indexC=new int[3], indexD=new int[3];
    public float[] weightC=new float[3], weightD=new float[3];
    
    public double[] pathX, pathY;
    public int segmentCount;
    protected double startX, startY, endX, endY, azimuthAngle, length;
    protected int maxIndexH;
    protected HashMap<String,float[][]> dataArrays=new HashMap<>();
    
    public double originZ() {return(originZ);}
    public double nodeSpacing() {return(nodeSpacing);}
    public void setNodeSpacing(double newSpacing) {nodeSpacing=Math.max(newSpacing, 1);}
    public int nodeCountZ() {return(nodeCountZ);}
    /**
     * Requires at least two levels. Grids allocated under the old count have the wrong second
     * dimension, so changing the count clears them.
     */
    public void setNodeCountZ(int numberOfNodes) {numberOfNodes=Math.max(numberOfNodes,2);  if(nodeCountZ!=numberOfNodes){freeMemory();} nodeCountZ=numberOfNodes;}
    public void setOriginZ(double newZ) {this.originZ=newZ;}
    public int maximumIndexH() {return(maxIndexH);}
    public double x1() {return this.startX;}
    public double x2() {return this.endX;}
    public double y1() {return this.startY;}
    public double y2() {return this.endY;}
    public double offset() {return(length);}
    public double azimuth() {return(azimuthAngle);}

    public void setEndPointCoords(double startingX, double startingY, double endingX, double endingY)
    {
        int[] sharedData = Model3D_CoordinateConversion.getSharedData();
        try {
            startX = startingX;
            startY = startingY;
            endX = endingX;
            endY = endingY;
            double dx = endX - startX, dy = endY - startY;
            try {
                //
                // compute the node coordinates
                // 
                length = Math.sqrt(1E-20 + dx * dx + dy * dy);
                azimuthAngle = Math.atan2(dy, dx);
                // Counts one node for the start plus one beyond the last whole spacing. For
                // example, length 100 with spacing 25 gives 6 nodes, at 0, 25, and so on up to
                // 125.
                segmentCount = 2 + (int) (length / nodeSpacing);
                // Capacity starts at 1, so the first call always allocates. The 20 spare slots let
                // slightly longer paths reuse the arrays.
                if (segmentCount >= arrayCapacity) {
                    freeMemory();
                    arrayCapacity = segmentCount + 20;
                    pathX = new double[arrayCapacity];
                    pathY = new double[arrayCapacity];
                    indexA = new int[arrayCapacity];
                    indexB = new int[arrayCapacity];
                    indexC = new int[arrayCapacity];
                    indexD = new int[arrayCapacity];
                    weightA = new float[arrayCapacity];
                    weightB = new float[arrayCapacity];
                    weightC = new float[arrayCapacity];
                    weightD = new float[arrayCapacity];
                }
            } catch (Exception e) {
                throw e;
            }
            fill: {
                for (int i = 0; i < segmentCount; i++) {
                    pathX[i] = startX + i * nodeSpacing * Math.cos(azimuthAngle);
                    pathY[i] = startY + i * nodeSpacing * Math.sin(azimuthAngle);
                    if (sharedData != null) {break fill;}
                }
                maxIndexH = segmentCount - 1;
            }
            // Drops trailing nodes beyond length minus a tenth of a spacing. In the 6-node
            // example, 125 and 100 both exceed 97.5, which leaves maxIndexH at 3, the node at 75.
            while (maxIndexH * nodeSpacing > length - 0.1 * nodeSpacing) {
                maxIndexH = maxIndexH - 1;
                if (sharedData != null) {return;}
            }
        }
        catch(Exception e){e.printStackTrace();}
    }

    protected void freeMemory()
    {
        try
        {
           dataArrays.clear();
        }
        catch(Exception e){e.printStackTrace();}
    }

    public float[][] getDataArray(String name) throws Exception
    {
        try
        {
            try
            {
                // A grid is created on first request with the current capacity and depth count,
                // and the same grid is returned afterwards. Callers should fetch it again after
                // any call that may clear the map.
                if(!dataArrays.containsKey(name)){dataArrays.put(name,new float[arrayCapacity][nodeCountZ]);}
            }
            catch(Exception e){throw e;}
            return(dataArrays.get(name));
        }
        catch(Exception e){e.printStackTrace(); throw e;}
    }
    public void removeDataArray(String name)
    {
        try
        {
            if(dataArrays.containsKey(name)){dataArrays.remove(name);}
        }
        catch(Exception e){e.printStackTrace();}
    }
    /**
     * HashMap.keySet is a live view, so removing a name through it also removes that grid.
     */
    public Set<String> getDataNames() {return(dataArrays.keySet());}

    protected int lowerIndexZ, upperIndexZ;
    protected float lowerWeightZ, upperWeightZ;
    protected void prepZ(double z)
    {
        try
        {
            if(z<=originZ) {lowerIndexZ=0; upperIndexZ=0; lowerWeightZ=1F; upperWeightZ=0F;}
            else{lowerIndexZ=(int)((z-originZ)/nodeSpacing);
                if(lowerIndexZ>=nodeCountZ-1) {lowerIndexZ=nodeCountZ-1; upperIndexZ=nodeCountZ-1; lowerWeightZ=1F; upperWeightZ=0F;}
                else{upperIndexZ=lowerIndexZ+1; double h=originZ+lowerIndexZ*nodeSpacing; upperWeightZ=(float)((z-h)/nodeSpacing); lowerWeightZ=1F-upperWeightZ;}
            }
        }
        catch(Exception e){e.printStackTrace();}
    }
    public void propagate_RayTracing(double zOffset, double dipAngle) throws Exception
    {
        try
        {
            // Only the depth interpolation state is prepared, from zOffset.
            prepZ(zOffset);
        }
        catch(Exception e){e.printStackTrace(); throw e;}
    }
}
