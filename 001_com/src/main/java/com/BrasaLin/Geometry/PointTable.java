package com.BrasaLin.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Table of points on a lens surface for Zernike polynomial fit to remove surface errors
 */
public class PointTable {

    int     size=0;                               // number of points in list
    double[] xs=null;                             // x-coordinates of points (mm)
    double[] ys=null;                             // y-coordinates of points (mm)
    double[] zs=null;                             // z-coordinates of points (mm)
    float[] weights=null;                         // weights assigned to the points
    boolean[] flags=null;                         // flag assigned to a point
    int[] ids=null;                               // id assigned to a point
    float[][] coefA=null;                         // coefficient A per point and angular order
    float[][] coefB=null;                         // average net shift of sinusoidal variation per point and angular order
    float[][] coefC=null;                         // phase angle of sinusoidal variation per point and angular order (radians)
    float[][] coefD=null;                         // amplitude of sinusoidal variation per point and angular order
    public float[][] coefE=null;                  // coefficient E per point and angular order
    public float[][] coefF=null;                  // coefficient F per point and angular order
    float[] extraA=null;                          // extra per point information
    float[] extraB=null;                          // extra per point information
    int order=0;                                  // angular order of the coefficient arrays
    transient int[] indexMap=null;                // map used to look up point index from id


    public int getOrder(){ return this.order; }
    public float[][] getCoefA(){ return this.coefA; }
    public float[][] getCoefB(){ return this.coefB; }
    public float[] getWeights(){ return this.weights; }
    public float[] getExtraA(){ return this.extraA; }
    public float[] getExtraB(){ return this.extraB; }
    public double[] getXs(){ return this.xs; }
    public double[] getYs(){ return this.ys; }
    public boolean[] getFlags(){ return this.flags; }
    public int[] getIds(){ return this.ids; }

    // constructor to create an empty table
    public PointTable(){ }

    // constructor to initialize point list
    public PointTable(int size){
        this.allocate(size);
    }

    // allocate table 
    final void allocate(int size){
        this.size   = size;
        this.xs     = new double[size];
        this.ys     = new double[size];
        this.zs     = new double[size];
        this.weights= new float[size];
        this.ids    = new int[size];
        this.flags  = new boolean[size];
        this.indexMap = null;
        this.extraA = new float[size];
        this.extraB = new float[size];
    }

   /**
    *  Constructor to initialize point data from a generic data table
    *  @param pointList   Table containing input point list with columns for id and mm coordinates (required),
    *                     and flag, weight and extra information (optional)
    * @throws Exception
    */
    public PointTable(Table_Abstract pointList)throws Exception{
        try {
        int colId=pointList.column_indexOfColumn(pointList.name()+strings[5]);
        int colY=pointList.column_indexOfColumn(strings[25]);
        int colX=pointList.column_indexOfColumn(strings[30]);
        int colZ=pointList.column_indexOfColumn(strings[0]);
        int colFlag=-1;
        if(pointList.column_exists(strings[1]))colFlag=pointList.column_indexOfColumn(strings[12]);
        int colWt=-1;
        if(pointList.column_exists(strings[13]))colWt=pointList.column_indexOfColumn(strings[23]);
        int colEa=-1;
        if(pointList.column_exists(strings[27]))colEa=pointList.column_indexOfColumn(strings[24]);
        int colEb=-1;
        if(pointList.column_exists(strings[16]))colEb=pointList.column_indexOfColumn(strings[21]);
        
        int nRows = pointList.row_count();
        this.allocate(nRows);
        
        for(int idx=0; idx<nRows; ++idx){
            int nn = pointList.getInt(idx, colId);
            double xx = pointList.getDouble(idx, colX);
            double yy = pointList.getDouble(idx, colY);
            double zz = pointList.getDouble(idx, colZ);
            float wt = 0.0F;
            float eA = 0.0F;
            float eB = 0.0F;
            boolean flag = false;
            if(colWt>=0)wt = pointList.getFloat(idx, colWt);
            if(colFlag>=0)flag = pointList.getBool(idx, colFlag);
            if(colEa>=0)eA = pointList.getFloat(idx, colEa);
            if(colEb>=0)eB = pointList.getFloat(idx, colEb);
            this.xs[idx] = xx;
            this.ys[idx] = yy;
            this.zs[idx] = zz;
            this.weights[idx] = wt;
            this.extraA[idx] = eA;
            this.extraB[idx] = eB;
            this.flags[idx] = flag;
            this.ids[idx] = nn;
                }
        }
        catch (Exception ex){
            ExceptionMonitor.add(ex);
            throw ex;
        }

    }
    
   /**
    *  Find index of point in table based on id
    *  @param id Id of selected point 
    *  @return   point index in list, or -1 if the id is not in the table
    */
    public int indexOfId(int id){
        if (this.indexMap==null){
            int maxId = 0;
            for(int i=0; i<this.size; ++i)if(this.ids[i]>maxId) maxId = this.ids[i];          // get max id
            ++maxId;
            int[] map = this.indexMap = new int[maxId];
            for(int j=0; j<maxId; ++j)map[j]=-1;                                              // ids not in list map to -1
            for(int i=0; i<this.size; ++i){                                                   // generate indexMap, assigning index based on id
                int j=this.ids[i];                                                            // id of point
                map[j] = i;                                                                   // index of point with that id
            }
        }
        if(id<0||id>=this.indexMap.length){ return(-1); }                                     // invalid id
        return( this.indexMap[id] );
    }

    /**
     * @return the x-coordinate of the selected point
     * @param n selected point
     */
    public double getX(int n){ return(this.xs[n]);  }


    /**
     * set x-coordinate of point
     * @param n    selected point
     * @param x    new x-coordinate of point
     */ 
    public void setX(int n, double x) { this.xs[n] = x;  }

    /**
     * @return the y-coordinate of the selected point
     * @param n selected point
     */
    public double getY(int n){ return(this.ys[n]);  }


    /**
     * set y-coordinate of point
     * @param n    selected point
     * @param y    new y-coordinate of point
     */ 
    public void setY(int n, double y) { this.ys[n] = y;  }

    /**
     * @return the z-coordinate of the selected point
     * @param n selected point
     */
    public double getZ(int n){ return(this.zs[n]);  }


    /**
     * set z-coordinate of point
     * @param n    selected point
     * @param z    new z-coordinate of point
     */ 
    public void setZ(int n, double z) { this.zs[n] = z;  }

    /**
     * @return the weight of the selected point
     * @param n selected point
     */
    public float getWeight(int n){ return(this.weights[n]);  }


    /**
     * set weight of point
     * @param n    selected point
     * @param wt   new weight of point
     */ 
    public void setWeight(int n, float wt) { this.weights[n] = wt;  }

    /**
     * @return the extra B information for the selected point
     * @param n selected point
     */
    public float getExtraB(int n){ return(this.extraB[n]);  }


    /**
     * set extra B information for point
     * @param n    selected point
     * @param eB   new extra B information
     */ 
    public void setExtraB(int n, float eB) { this.extraB[n] = eB;  }

    /**
     * @return the extra A information for the selected point
     * @param n selected point
     */
    public float getExtraA(int n){ return(this.extraA[n]);  }


    /**
     * set extra A information for point
     * @param n    selected point
     * @param eA   new extra A information
     */ 
    public void setExtraA(int n, float eA) { this.extraA[n] = eA;  }


    /**
     * @return the id of the selected point
     * @param n selected point
     */
    public int getId(int n){ return(this.ids[n]);  }


    /**
     * set id of point
     * @param n    selected point
     * @param id   new id of point
     */ 
    public void setId(int n, int id) { this.ids[n] = id;  }

    /**
     * @return the flag of the selected point
     * @param n selected point
     */
    public boolean getFlag(int n){ return(this.flags[n]);  }


    /**
     * set flag of point
     * @param n    selected point
     * @param flag new flag value of point
     */ 
    public void setFlag(int n, boolean flag){ this.flags[n] = flag;  }

    /**
     * @return the size of the list
     */
    public int getSize(){ return(this.size);  }

    /**
     * @return the selected component of coefficient A
     * @param order order of component
     * @param n     selected point
     */
    public float getCoefA(int order, int n){ return(this.coefA[n][order]);  }


    /**
     * set the selected component of coefficient A
     * @param order    order of component
     * @param n        selected point
     * @param constant new coefficient A value
     */ 
    public void setCoefA(int order, int n, float constant){ this.coefA[n][order] = constant; }

    /**
     * @return the selected component of coefficient B
     * @param order order of component
     * @param n     selected point
     */
    public float getCoefB(int order, int n){ return(this.coefB[n][order]);  }



    /**
     * set the selected component of coefficient B
     * @param order    order of component
     * @param n        selected point
     * @param constant new coefficient B value
     */ 
    public void setCoefB(int order, int n, float constant){ this.coefB[n][order] = constant; }

    public float evaluate(int order, int n, double angle, boolean useSpline, boolean useDifference) {
        float zz = 0.0F;

        if( useSpline ){                                                                    //   add sinusoidal variation with angle
            zz = this.coefB[n][order];
            float cc = this.coefC[n][order];
            float dd = this.coefD[n][order];
            zz += (float)(dd*Math.cos(2.0*(angle-cc))); 
        }else{                                                                              //   otherwise constant term only
            zz = this.coefB[n][order];
        }

        return(zz);
    }


    /**
     * store coefficients for the points with the given ids
     * @param order  angular order of the coefficients
     * @param ids    ids of the points, one per row of the coefficient arrays
     * @throws Exception
     */
    public void load(int order, int[] ids, float[][] coefA, float[][] coefB, float[][] coefC, float[][] coefD, float[][]coefE, float[][] coefF)throws Exception{
        try {
        if(ids==null)                                throw(new Exception(strings[3]));
        if(coefA==null)                              throw(new Exception(strings[10]));
        if(coefB==null)                              throw(new Exception(strings[9]));
        if(coefC==null)                              throw(new Exception(strings[11]));
        if(coefD==null)                              throw(new Exception(strings[18]));
        if(coefE==null)                              throw(new Exception(strings[15]));
        if(coefF==null)                              throw(new Exception(strings[26]));
        int nc = ids.length;
        if ( nc!=this.size )                         throw(new Exception(strings[7]+Integer.toString(this.size)+strings[20]+Integer.toString(nc)));
        if( this.order != order || this.coefA==null){
            this.order = order;
            this.coefA = new float[this.size][order+1];
            this.coefB = new float[this.size][order+1];
            this.coefC = new float[this.size][order+1];
            this.coefD = new float[this.size][order+1];
            this.coefE = new float[this.size][order+1];
            this.coefF = new float[this.size][order+1];
        }

        for(int i=0; i<nc; ++i){
            int id = ids[i];
            int idx = this.indexOfId(id);
            if( idx<0 )                              throw(new Exception(strings[28]+Integer.toString(id)));
            for (int j=0; j<=order; ++j){
                float constantA = coefA[i][j];
                float constantB = coefB[i][j];
                float phaseC = coefC[i][j];
                float amplitudeD = coefD[i][j];
                float constantE = coefE[i][j];
                float constantF = coefF[i][j];

                this.coefA[idx][j] = constantA;
                this.coefB[idx][j] = constantB;
                this.coefC[idx][j] = phaseC;
                this.coefD[idx][j] = amplitudeD;
                this.coefE[idx][j] = constantE;
                this.coefF[idx][j] = constantF;
            }
        }
        } catch (Exception e){
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * copy coefficient B of the points with the given ids, checking their coordinates
     * @param order  angular order of the coefficients
     * @param ids    ids of the points
     * @param coefB  receives the coefficients, one row per id
     * @param xs     expected x-coordinates of the points
     * @param ys     expected y-coordinates of the points
     * @throws Exception
     */
    public void readCoefB(int order, int[] ids, float[][] coefB, double[] xs, double[] ys)throws Exception{
        int nc = ids.length;
        if ( nc!=this.size )                         throw(new Exception(strings[6]+Integer.toString(nc)+strings[8]+Integer.toString(this.size)));
        if(this.order != order)                      throw(new Exception(strings[17]));
        for(int i=0; i<nc; ++i){
            int id = ids[i];
            int idx = this.indexOfId(id);
            if( idx<0 )                                 throw(new Exception(strings[28]+Integer.toString(id)));           //  invalid id
            double x = xs[i];
            double y = ys[i];
            double cx= this.xs[idx];
            double cy= this.ys[idx];
            if( x!=cx || y!=cy )                        throw( new Exception(strings[29])); //  x/y do not match for this id
            for (int j=0; j<=order; ++j){
                float c = this.coefB[idx][j];
                coefB[i][j] = c;
            }
        }
    }

    /**
     * copy coefficient A of the points with the given ids, checking their coordinates
     * @param order  angular order of the coefficients
     * @param ids    ids of the points
     * @param coefA  receives the coefficients, one row per id
     * @param xs     expected x-coordinates of the points
     * @param ys     expected y-coordinates of the points
     * @throws Exception
     */
    public void readCoefA(int order, int[] ids, float[][] coefA, double[] xs, double[] ys)throws Exception{
        int nc = ids.length;
        if ( nc!=this.size )                         throw(new Exception(strings[22]+Integer.toString(nc)+strings[19]+Integer.toString(this.size)));
        if(this.order != order)                      throw(new Exception(strings[14]));
        for(int i=0; i<nc; ++i){
            int id = ids[i];
            int idx = this.indexOfId(id);
            if( idx<0 )                                 throw(new Exception(strings[4]+Integer.toString(id)));           //  invalid id
            double x = xs[i];
            double y = ys[i];
            double cx= this.xs[idx];
            double cy= this.ys[idx];
            if( x!=cx || y!=cy )                        throw( new Exception(strings[2])); //  x/y do not match for this id
            for (int j=0; j<=order; ++j){
                float c = this.coefA[idx][j];
                coefA[i][j] = c;
            }
        }
    }

    /**
     * Function to increase coefficient B of selected order for all points
     * @param order
     * @param amount
     */
    public void addToCoefB(int order, double amount) throws Exception{
        try {
        for(int i=0;i<this.size;++i){
            this.coefB[i][order] += (float)amount;
        }
        } catch (Exception ex){
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }
    
    /**
     * Function to keep each coefficient B from order 2 up at least 1.0 above the previous order
     * @return true if any coefficient was changed
     */
    public boolean ensureSpacing() throws Exception{
        try {
        boolean changed = false;
        for(int i=0;i<this.size; ++i){
            for(int j=2;j<=this.order; ++j){
                if(this.coefB[i][j] < this.coefB[i][j-1]+1.0){
                    this.coefB[i][j]=this.coefB[i][j-1]+1.0F;
                    changed = true;
                }
            }      
        }
        return changed;
        } catch (Exception ex){
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }
    
    /**
     * Function to clear coefficient F 
     */
    public void clearCoefF() throws Exception{
        try {
        for(int j=0;j<=this.order;++j){
            for(int i=0;i<this.size; ++i){
                this.coefF[i][j]=0.0F;
            }
        }
        } catch (Exception ex){
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }
    /**
     * Function to clear coefficient E 
     */
    public void clearCoefE() throws Exception{
        try {
        for(int j=0;j<=this.order;++j){
            for(int i=0;i<this.size; ++i){
                this.coefE[i][j]=0.0F;
            }
        }
        } catch (Exception ex){
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    
    private static final String[] strings;

    // decode the packed table of messages and column names
    static {
        String[] decoded = new String[31];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int segmentLength = '\t';
        int pos = -1;
        int key = 22;
        while (packedLength > 0) {
            ++pos;
            char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
            for (int k = 0; k < chars.length; ++k) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 34;
                        break;
                    case 1:
                        mask = 68;
                        break;
                    case 2:
                        mask = 79;
                        break;
                    case 3:
                        mask = 39;
                        break;
                    case 4:
                        mask = 95;
                        break;
                    case 5:
                        mask = 122;
                        break;
                    default:
                        mask = 61;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            pos += segmentLength;
            if (pos < packedLength) {
                segmentLength = packed.charAt(pos);
                continue;
            }
            if (key == 46) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            segmentLength = '\u0013';
            pos = -1;
            key = 46;
        }
        strings = decoded;
    }


}
