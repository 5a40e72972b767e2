/*
 * Holds a vertical grid along a straight horizontal line between two map points. setEndPointCoords
 * lays out evenly spaced nodes along the line, setNodeCountZ and setNodeSpacing set the depth and
 * horizontal grid, and named float grids come from getDataArray. All grids share one shape,
 * allocatedNodeCapacity by nodeCountZ. A change of node spacing or depth count, or a need for more
 * horizontal capacity, drops every grid through freeMemory, so callers must fetch arrays again
 * afterwards. prepZ turns a depth into two neighbouring depth indices with linear weights, and
 * propagate_RayTracing does that step first.
 */
package com.SoldeBex.Data.Model;

import java.util.HashMap;
import java.util.Set;

/*
 * Z axis is the vertical axis, ie. positive Z is down.
 */
public class Model3D_Profile_VariableZ {
    
    /**
     * The preferred spacings are stored apart from nodeSpacingH and nodeSpacingZ, and only the
     * latter are read by the layout and interpolation code in this class.
     */
    protected double preferredNodeSpacingZ = 10.0;
    protected double preferredNodeSpacingH = 10.0;
    
    protected boolean forceSameNodeSpacing = false;
    
    
    public double preferredNodeSpacingZ() {return preferredNodeSpacingZ;}
    public double preferredNodeSpacingH() {return preferredNodeSpacingH;}
    
    
    public void setPreferredNodeSpacingZ(double value) {preferredNodeSpacingZ = value;}
    public void setPreferredNodeSpacingH(double value) {preferredNodeSpacingH = value;}
    
    
    public void setForceSameNodeSpacing(boolean value) {forceSameNodeSpacing = value;}
    public boolean forceSameNodeSpacing() {return forceSameNodeSpacing;}
    
    /**
     * Depth of the first depth node; prepZ maps depths at or above it to node 0.
     */
    protected double originZ = 0.0;
    protected double nodeSpacingH = 25.0;
    protected double nodeSpacingZ = 25.0;
    
    public double originZ() {return originZ;}
    public double nodeSpacingH() {return nodeSpacingH;}
    public double nodeSpacingZ() {return nodeSpacingZ;}
    
    
    /**
     * Horizontal length of the path and data arrays. It starts at 1 and pathNodeCount is always at
     * least 2, so the first setEndPointCoords call always allocates.
     */
    protected int allocatedNodeCapacity = 1;
    
    public void setNodeSpacing(double newSpacingH, double newSpacingZ) {
        
        // Spacings are clamped to at least 1.0, which keeps offset / nodeSpacingH in
        // setEndPointCoords from dividing by zero.
        newSpacingH = Math.max(newSpacingH, 1.0);
        newSpacingZ = Math.max(newSpacingZ, 1.0);
        
        // Free allocated memory when the node spacing changes
        if ((Math.abs(newSpacingH - nodeSpacingH) > 0.01) || (Math.abs(newSpacingZ - nodeSpacingZ) > 0.01)) {
            // Differences of 0.01 or less count as unchanged: 25.0 to 25.005 keeps the existing
            // data arrays, while 25.0 to 25.02 clears them.
            freeMemory();
        }
        
        // The new spacing is stored even when arrays were kept, but nodeXCoords and nodeYCoords
        // keep their old positions until setEndPointCoords runs again.
        nodeSpacingH = newSpacingH;
        nodeSpacingZ = newSpacingZ;
    }
    
    
    
    /**
     * Number of depth nodes. setNodeCountZ keeps it at 2 or more, but the initial value is 1.
     */
    protected int nodeCountZ = 1;
    
    public int nodeCountZ() {return nodeCountZ;}
    
    public void setNodeCountZ(int newNodeCountZ) {
        
        // Values below 2 are raised to 2, so prepZ always has an upper and a lower node to blend.
        newNodeCountZ = Math.max(2, newNodeCountZ);
        
        // Free allocated memory when the node count changes
        if (nodeCountZ != newNodeCountZ) {freeMemory();}
        
        nodeCountZ = newNodeCountZ;
        
        // The four per-depth scratch arrays are replaced with new ones of exactly nodeCountZ
        // entries, losing their contents. Arrays that already have that length are kept; the
        // initial length is 3, so setNodeCountZ(3) keeps them.
        if (nodeIndexInts.length != nodeCountZ) {
            nodeIndexInts =  new int[nodeCountZ];
            nodeIndexInts2 = new int[nodeCountZ];
            nodeFloats1 =    new float[nodeCountZ];
            nodeFloats2 =    new float[nodeCountZ];
        }
    }
    
    public void setOriginZ(double value) {originZ = value;}
    
    
    public int[] nodeIndexInts = new int[3];
    public int[] nodeIndexInts2 = new int[3];
    public float[] nodeFloats1 = new float[3];
    public float[] nodeFloats2 = new float[3];
    
    /**
     * Per-path-node scratch arrays. setEndPointCoords grows them to allocatedNodeCapacity together
     * with nodeXCoords and nodeYCoords.
     */
    public int[] pathIntsA = new int[3];
    public int[] pathIntsB = new int[3];
    public float[] pathFloatsA = new float[3];
    public float[] pathFloatsB = new float[3];
    
    public int[] pathIntsC = new int[3];
    public int[] pathIntsD = new int[3];
    public float[] pathFloatsC = new float[3];
    public float[] pathFloatsD = new float[3];
    
    /**
     * Map coordinates of the path nodes. They are null until the first setEndPointCoords call, and
     * only the first pathNodeCount entries are set.
     */
    public double[] nodeXCoords;
    public double[] nodeYCoords;
    
    public int pathNodeCount;
    /**
     * Highest horizontal index whose distance from the start is more than a tenth of a spacing
     * short of the far end, computed at the end of setEndPointCoords.
     */
    protected int maximumIndexH;
    public int maximumIndexH() {return maximumIndexH;}
    
    protected double x1;
    public double x1() {return x1;}
    
    protected double y1;
    public double y1() {return y1;}
    
    protected double x2;
    public double x2() {return x2;}
    
    protected double y2;
    public double y2() {return y2;}
    
    protected double azimuth;
    protected double offset;
    public double offset() {return offset;}
    public double azimuth() {return azimuth;}
    
    
    public void setEndPointCoords(double x1, double y1, double x2, double y2) {
        
        // A non-null shared array makes the loops below return after their first pass, which
        // leaves maximumIndexH at its earlier value.
        int[] flags = Model3D_CoordinateConversion.getSharedData();
        
        try {
            
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
            
            double dx = x2 - x1;
            double dy = y2 - y1;
            // The 1e-20 term keeps offset above zero even when both end points coincide.
            offset = Math.sqrt(1e-20 + dx*dx + dy*dy);
            azimuth = Math.atan2(dy, dx);
            
            // The count covers the start node plus one node past the last whole spacing. Offset
            // 100 with spacing 25 gives 2 + 4 = 6 nodes, at distances 0, 25, …, 125.
            pathNodeCount = 2 + (int)(offset / nodeSpacingH);
            
            // if the memory needs to be reallocated
            if (pathNodeCount >= allocatedNodeCapacity) {
                
                // free any currently allocated memory
                freeMemory();
                
                // make the allocated node capacity a little bigger than it needs to be
                // this will reduce reallocations in the future
                allocatedNodeCapacity = pathNodeCount + 20;
                
                
                // allocate memory
                nodeXCoords = new double[allocatedNodeCapacity];
                nodeYCoords = new double[allocatedNodeCapacity];
                
                // All eight path arrays are replaced rather than copied, so their old contents are
                // lost along with the data arrays freed above.
                pathIntsA = new int[allocatedNodeCapacity];
                pathIntsB = new int[allocatedNodeCapacity];
                pathIntsC = new int[allocatedNodeCapacity];
                pathIntsD = new int[allocatedNodeCapacity];
                
                pathFloatsA = new float[allocatedNodeCapacity];
                pathFloatsB = new float[allocatedNodeCapacity];
                pathFloatsC = new float[allocatedNodeCapacity];
                pathFloatsD = new float[allocatedNodeCapacity];
            }
            
            
            for (int i = 0; i < pathNodeCount; i++) {
                // Nodes step along the azimuth from the first end point, so the last node can lie
                // past the second end point.
                nodeXCoords[i] = x1 + i * nodeSpacingH * Math.cos(azimuth);
                nodeYCoords[i] = y1 + i * nodeSpacingH * Math.sin(azimuth);
                
                if (flags != null) {return;}
            }
            
            // Steps back from the last node while it lies beyond the far end or within a tenth of
            // a spacing of it. For offset 100 and spacing 25, index 5 (125) and index 4 (100 >
            // 97.5) are dropped, leaving 3. For offset 110 it stops at 4, since 100 ≤ 107.5.
            maximumIndexH = pathNodeCount - 1;
            double di = maximumIndexH * nodeSpacingH;
            
            while (di > offset - 0.1 * nodeSpacingH) {
                maximumIndexH--;
                di = maximumIndexH * nodeSpacingH;
                
                if (flags != null) {return;}
            }
        } catch (Exception e) {e.printStackTrace();}
    }
    
    
    
    
    
    // Data arrays have two dimensions
    // 1st = horizontal node index (ie. which position along the profile)
    // 2nd = depth node index
    protected HashMap<String, float[][]> dataArrays = new HashMap<>();
    
    
    
    // Free allocated memory
    protected void freeMemory() {
        try {
            
            // Every grid is dropped at once. getDataArray then creates fresh zero-filled arrays at
            // the current sizes on the next request.
            dataArrays.clear();
            
        } catch (Exception e) {e.printStackTrace();}
    }
    
    
    // Get a float array for storing model data
    public float[][] getDataArray(String name) throws Exception {
        
        try {
            
            // Arrays take the sizes current at their first request. References a caller still
            // holds after a free keep the old dimensions.
            if (!dataArrays.containsKey(name)) {
                // The horizontal size is the allocated capacity, not pathNodeCount, so rows beyond
                // the path nodes exist but match no node position.
                dataArrays.put(name, new float[allocatedNodeCapacity][nodeCountZ]);
            }
            
            return dataArrays.get(name);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
     
    }
    
    
    public void removeDataArray(String name) {
        try {
            if (dataArrays.containsKey(name)) {dataArrays.remove(name);}
        } catch (Exception e) {e.printStackTrace();}
    }
    
    
    /**
     * Returns the map's live key view, so names disappear from it after freeMemory or
     * removeDataArray.
     */
    public Set<String> getDataNames() {return dataArrays.keySet();}
    
    
    
    
    
    
    
    /**
     * Interpolation state written by prepZ: the two neighbouring depth indices and their weights,
     * which always sum to 1.
     */
    protected int lowIndexZ;
    protected int highIndexZ;
    protected float lowWeightZ;
    protected float highWeightZ;
    
    
    protected void prepZ(double depth) {
        
        try {
            
            if (depth <= originZ) {
                lowIndexZ = 0;
                highIndexZ = 0;
                lowWeightZ = 1.0f;
                highWeightZ = 0.0f;
                return;
            }
            
            // Truncation gives the node just above the depth: originZ 0, spacing 25 and depth 60
            // give index 2.
            lowIndexZ = (int)((depth - originZ) / nodeSpacingZ);
            
            // At or past the last node, the deepest row is used alone. With 4 depth nodes and
            // spacing 25, any depth of 75 or more lands here.
            if (lowIndexZ >= nodeCountZ - 1) {
                lowIndexZ = nodeCountZ - 1;
                highIndexZ = nodeCountZ - 1;
                lowWeightZ = 1.0f;
                highWeightZ = 0.0f;
                
                return;
            }
            
            highIndexZ = lowIndexZ + 1;
            double upperDepth = originZ + lowIndexZ*nodeSpacingZ;
            // The fraction of the way to the next node. Depth 60 gives upperDepth 50, highWeightZ
            // 0.4 and lowWeightZ 0.6.
            highWeightZ = (float)((depth - upperDepth)/nodeSpacingZ);
            lowWeightZ = 1.0f - highWeightZ;
            
            return;
        } catch (Exception e) {e.printStackTrace();}
    }
    
    
    
    public void propagate_RayTracing(double z, double x) throws Exception {
        
        try {
            
            prepZ(z);
            
        } catch (Exception e) {e.printStackTrace(); throw e;}
    }    
    
}
