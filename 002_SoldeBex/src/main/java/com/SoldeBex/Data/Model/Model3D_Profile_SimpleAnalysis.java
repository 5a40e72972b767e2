/*
 * Computes the first-arrival travel time from a source depth to a receiver across a grid of
 * profile rows (one per segment) and depth columns. Velocities depend on direction: one profile
 * array serves steps along a column and another serves steps between rows. Each forward method
 * loads the profile's arrays and spacings into shared fields, resets the back-pointer arrays with
 * prepFromArrays, seeds row 0 around the source through prepZ, fills each later row from the one
 * before it, and stores the receiver time in minimumTime, which minTime returns. forward_method1
 * relaxes every node against a band of previous-row nodes, while forward_method2 seeds each row at
 * local minima and spreads through computeMinima and updateCorner.
 */
package com.SoldeBex.Data.Model;

import com.SoldeBex.Shared.ExceptionMonitor;

public class Model3D_Profile_SimpleAnalysis
{
    /**
     * Sentinel time written to every node before forward_method2 starts; a previous-row node still
     * holding it is never taken as a local minimum.
     */
    final float alphaValue = 1E06F;
    /**
     * Set by prepZ: lowIndex and highIndex are the columns bracketing a depth, and lowWeight and
     * fraction are its linear interpolation weights, which always sum to 1.
     */
    protected int lowIndex, highIndex;
    protected float lowWeight, fraction;
    /**
     * Per column-offset lookup tables for forward_method1, holding the step length, angle and
     * squared cosine and sine for a move of one row and i columns; they grow to columnCount+10
     * when the grid is wider.
     */
    protected double [] distances = new double[10];
    protected double [] angles = new double[10];
    protected double [] cosSquared = new double[10];
    protected double [] sinSquared = new double[10];
    
    /**
     * Back-pointers filled by forward_method1 with the column and row of the previous-row node
     * that gave each node its best time; noIndex marks nodes timed straight from the source, and
     * fillValue marks nodes never set.
     */
    protected int [][] sourceColumn= new int[3][3];
    protected int [][] sourceRow = new int[3][3];
    
    protected Model3D_Profile profile;
    
    /**
     * Grids indexed [row][column] and taken from the profile in each forward method; arrivalTimes
     * is written in place, and the slowness grids are reciprocals built by forward_method2.
     */
    protected float [][] arrivalTimes;
    protected float [][] velocityA;
    protected float [][] velocityB;
    protected float [][] slownessA;
    protected float [][] slownessB;
    protected int rowCount;
    protected int columnCount;
    /**
     * Both spacings are read from the same nodeSpacing value, so cells are square, but the
     * formulas keep the across-row (spacingH) and along-column (spacingZ) roles apart.
     */
    protected double spacingH;
    protected double spacingZ;
    protected double originDepth;
 
    protected int noIndex= -99;
    protected int fillValue = -999999;
    protected double minimumTime;
    protected boolean [] minimaFlags;
    
    
    /**
     * Locates depth z, already relative to the origin, on row 0 by setting the bracket indices and
     * weights. When add is true it also writes the times from z to the two bracketing nodes and
     * marks them with noIndex. Exceptions are printed and swallowed, which can leave the fields
     * partly set.
     */
    protected void prepZ(double z, boolean add)
    {
        try
        {
            //At or above the origin the travel time is exactly 0
            if (z<=0.0)
            {
                // Both bracket indices collapse onto column 0, and the full weight goes to it.
                lowIndex=0;
                highIndex=0;
                this.lowWeight=1f;
                this.fraction=0f;
                if (add)
                {
                    arrivalTimes[0][lowIndex]=0f;
                    arrivalTimes[0][highIndex]=0f;

                    sourceColumn[0][lowIndex]=this.noIndex;
                    sourceColumn[0][highIndex]=this.noIndex;

                    sourceRow[0][lowIndex]=this.noIndex;
                    sourceRow[0][highIndex]=this.noIndex;
                }
                return;
            }
            
            //find the nearest values of z in the real profile grid
            lowIndex = (int)(z/spacingZ);
            
            //If z is past the end of the profile
            if (lowIndex    >= columnCount-1)
            {
                // Reached when z is at or past the last node; for example, 11 columns with
                // spacingZ 2 and z = 20 give lowIndex 10, so both indices become 10 with zero time
                // there.
                lowIndex    = columnCount-1;
                highIndex   = columnCount-1;
                this.lowWeight=1f;
                this.fraction=0f;
                if (add)
                {
                    arrivalTimes[0][lowIndex]=0f;
                    arrivalTimes[0][highIndex]=0f;

                    sourceColumn[0][lowIndex]=this.noIndex;
                    sourceColumn[0][highIndex]=this.noIndex;

                    sourceRow[0][lowIndex]=this.noIndex;
                    sourceRow[0][highIndex]=this.noIndex;
                }
                return;
            }
            
            this.highIndex = this.lowIndex+1;
            
            //find fractional position between adjacent grid node positions
            double lowerZ = ((double)lowIndex)*spacingZ;
            double upperZ = lowerZ+spacingZ;
            
            // Worked example: spacingZ 2 and z 5 give lowIndex 2, highIndex 3, lowerZ 4, upperZ 6,
            // fraction 0.5 and lowWeight 0.5.
            this.fraction = (float) ((z-lowerZ)/spacingZ);
            this.lowWeight = 1f - this.fraction;
            
            //average velocity of the cell bounding the analysis point
            double velocity = 0.5*(velocityA[0][lowIndex]+velocityA[0][highIndex]);
            // The bracketing times are the distances up to lowerZ and down to upperZ divided by
            // the mean velocityA of the two nodes; in the example above, velocities 2 and 4 give a
            // mean of 3 and two times of 1/3.
            if (add)
            {
                arrivalTimes[0][lowIndex]=(float) ((z-lowerZ)/velocity);
                arrivalTimes[0][highIndex]=(float) ((upperZ-z)/velocity);

                sourceColumn[0][lowIndex]=this.noIndex;
                sourceColumn[0][highIndex]=this.noIndex;

                sourceRow[0][lowIndex]=this.noIndex;
                sourceRow[0][highIndex]=this.noIndex;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    

    
    /**
     * Returns the time stored by the most recent forward method run; before any run it is 0, and
     * after a failed run it holds whatever was last written.
     */
    public double minTime()
    {
        return minimumTime;
    }
    
    /**
     * Names used to fetch the profile's data arrays: indices 0, 1 and 5 serve forward_method1, and
     * indices 2, 3 and 4 serve forward_method2.
     */
    private static final String[] dataArrayNames;

    static {
        String[] decoded = new String[6];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int segmentLength = '\t';
        int position = -1;
        int salt = 64;
        boolean secondPart = false;
        // Each segment's characters are XORed with the salt combined with a mask that cycles
        // through seven values by position. After the first segment, each segment's length is read
        // from the character in front of it.
        while (packedLength > 0) {
            position++;
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 90;
                        break;
                    case 1:
                        mask = 92;
                        break;
                    case 2:
                        mask = 39;
                        break;
                    case 3:
                        mask = 113;
                        break;
                    case 4:
                        mask = 8;
                        break;
                    case 5:
                        mask = 30;
                        break;
                    default:
                        mask = 17;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (salt ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < packedLength) {
                // the next segment's length is stored in front of it
                segmentLength = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            // Once the first packed text is used up, the same steps run once more over a second
            // packed text, with a different salt and a first segment length of 4.
            packed = "";
            packedLength = packed.length();
            segmentLength = 4;
            position = -1;
            salt = 68;
            secondPart = true;
        }
        dataArrayNames = decoded;
    }
    
    /**
     * Makes sourceColumn and sourceRow at least rowCount by columnCount, adding 20 spare rows when
     * it must reallocate, and resets every entry to fillValue; it must run after rowCount and
     * columnCount are set. Only sourceColumn's shape is checked, because both arrays are always
     * allocated together.
     */
    protected void prepFromArrays()
    {
        try
        {
            if (sourceColumn.length<rowCount
                    ||sourceColumn[0].length!=columnCount)
            {
                
                sourceColumn= new int[rowCount+20][columnCount];
                sourceRow = new int[rowCount+20][columnCount];
            }
            
            // The reset covers the spare rows too, because the bounds come from the arrays rather
            // than from rowCount.
            for (int row=0;row<sourceColumn.length;row++)
            for (int col=0;col<sourceColumn[0].length;col++)
            {
                sourceColumn[row][col]=this.fillValue;
                sourceRow[row][col]=this.fillValue;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Computes the receiver time with a finite-difference sweep: direct times for the first rows,
     * then each later row seeded at local minima of the row before and spread sideways, and
     * finally a bilinear interpolation at the receiver. The back-pointer arrays stay at fillValue
     * except for the two row 0 nodes beside the source.
     */
    public void forward_method2(Model3D_Profile profile,double startDepth, double endDepth)
    {
        try
        {
            //Depths are taken relative to the profile's z origin
            startDepth = startDepth-profile.originZ();
            double finalDepth = endDepth - profile.originZ();
            
            this.profile=profile;
            rowCount=this.profile.segmentCount;
            columnCount=this.profile.nodeCountZ();
            
            arrivalTimes = this.profile.getDataArray(this.dataArrayNames[4]);
            velocityA = this.profile.getDataArray(this.dataArrayNames[3]);
            velocityB = this.profile.getDataArray(this.dataArrayNames[2]);
        
            spacingH=this.profile.nodeSpacing();
            spacingZ=this.profile.nodeSpacing();

            originDepth=this.profile.originZ();
            
            // This is the truncated column of the source depth; the band of columns examined in
            // each later row widens by one per row around it.
            int startingColumn =(int)(startDepth/spacingZ);
            int finalColumn=(int)(finalDepth/spacingZ);
            
            prepFromArrays();
            
            double offset = profile.offset();
            
            double dzBetween = startDepth - finalDepth;
            
            // Row index of the receiver
            int jr = profile.maximumIndexH();
            
            // cri and crj are the receiver's fractional row and column. The interpolation weights
            // stay within 0..1 only while cri lies between jr and jr+1 and crj between finalColumn
            // and finalColumn+1, and row jr+1 and column finalColumn+1 must exist.
            double cri = offset/spacingH;
            double crj = finalDepth/spacingZ;

            //Reset Matrix
            for (int i = 0; i < rowCount; i++)
            {
                for (int j = 0; j < columnCount; j++)
                {
                    arrivalTimes[i][j] = this.alphaValue;
                }
            }
            
            // Slownesses are new arrays on each run; a zero velocity gives an infinite slowness
            // through float division rather than an exception.
            slownessA = new float[this.rowCount][this.columnCount];
            slownessB = new float[this.rowCount][this.columnCount];
            
            // Get slowness
            for (int i = 0; i < rowCount; i++)
            {
                for (int j = 0; j < columnCount; j++)
                {
                    slownessB[i][j] = 1 / velocityB[i][j];
                    slownessA[i][j] = 1 / velocityA[i][j];
                }
            }
            // Seeds row 0 at the two nodes around the source; the loops then extend it outward
            // along the column, adding spacingZ divided by the entered node's velocityA to its
            // neighbour's time.
            this.prepZ(startDepth, true);
            for (int i=lowIndex-1;i>=0;i--)
            {
                arrivalTimes[0][i]=arrivalTimes[0][i+1]+(float)spacingZ/velocityA[0][i];
            }
            for (int i=highIndex+1;i<this.columnCount;i++)
            {
                arrivalTimes[0][i]=arrivalTimes[0][i-1]+(float)spacingZ/velocityA[0][i];
            }

            int jc = 5; // rows filled directly from the source position
            // Rows 1 to 4 take a straight-line time from the source, sqrt(dx²/vB² + dz²/vA²),
            // using only the target node's velocities; for example, dx 1, dz 0 and vB 2 give 0.5.
            for (int j =1; j<jc;j++)
            {
                double nT = (lowWeight*velocityA[0][lowIndex] + fraction*velocityA[0][highIndex]);
                double oT = (lowWeight*velocityB[0][lowIndex] + fraction*velocityB[0][highIndex]);

                for (int i=0;i<columnCount;i++)
                {
                    double nPt,oPt,dz,dx,r;
                    nPt = velocityA[j][i];
                    oPt = velocityB[j][i];

                    dz = i*spacingZ - startDepth;
                    dx = j*spacingH;

                    r = Math.sqrt(dx*dx/(oPt*oPt)
                                    +dz*dz/(nPt*nPt));
                    arrivalTimes[j][i]=(float) r;
                }
            }
            
       
            this.minimaFlags = new boolean[this.columnCount];
            for (int i=jc;i<this.rowCount;i++)
            {
                // The bounds stay within 1..columnCount-2, so the c-1 and c+1 neighbour reads
                // below never leave the row; for example, startingColumn 10 at row 6 gives columns
                // 4 to 16.
                int leftBound  = Math.max(1,                  startingColumn - i);
                int rightBound = Math.min(this.columnCount-2, startingColumn + i);
                int c=0;


                float [] trailingArrivalRow = this.arrivalTimes[i-1];

                for (c=0;c<=columnCount-1;c++)
                {
                    this.minimaFlags[c]=false;
                }

                // Local minima of the previous row seed the current row
                for (c=leftBound;c<=rightBound;c++)
                {
                    // gradSign is -1, 0 or 1 as the node is below, equal to or above its right
                    // neighbour; a node no higher than either neighbour counts as a minimum, so a
                    // flat stretch marks several.
                    int gradSign = trailingArrivalRow[c]<trailingArrivalRow[c+1] ? -1
                                 : (trailingArrivalRow[c]==trailingArrivalRow[c+1] ? 0 : 1);
                    if (gradSign<=0&&trailingArrivalRow[c]<=trailingArrivalRow[c-1])
                    {
                        if (trailingArrivalRow[c]!=this.alphaValue)
                        {
                            this.minimaFlags[c]=true;
                            // Minima are timed before spreading, because each spreading pass reads
                            // the current-row value next to it as its known neighbour.
                            computeMinima(i, c);
                        }
                    }

                }

                c=0;

                //Spread from each minimum towards higher columns
                while (c<columnCount)
                {
                    if (minimaFlags[c])
                    {
                        int b;
                        // Moves right while the previous row keeps rising, updating each node from
                        // its left neighbour on this row (sign -1), and stops at column
                        // columnCount-2.
                        for (b=1;
                             trailingArrivalRow[c+b]>trailingArrivalRow[c+b-1];
                             b++)
                        {
                            if (c+b     <   columnCount-1)
                            {
                                updateCorner(i,c+b,-1);
                            }
                            else
                            {
                                break;
                            }
                        }

                    }
                    c++;
                }
                //Spread from each minimum towards lower columns
                for (c=columnCount-1;c>=0;c--)
                {
                    // Moves left until the next marked minimum or column 0, updating each node
                    // from its right neighbour (sign 1); column 0 is not updated here, and a node
                    // reached from both sides keeps the smaller time.
                    if (minimaFlags[c])
                    {
                        int b=1;
                        while(!this.minimaFlags[c-b])
                        {
                            if (c-b     >   0)
                            {

                                updateCorner(i,c-b,1);
                            }
                            else
                            {
                                break;
                            }

                            b++;
                        }

                    }
                }
            }
            
            // Getting the time value at the Rx location using bilinear interpolation
            double low  = arrivalTimes[jr][finalColumn]*(jr+1-cri)*(finalColumn+1 -crj)+
                          arrivalTimes[jr+1][finalColumn]*(cri-jr)*(finalColumn+1-crj)+
                          arrivalTimes[jr][finalColumn+1]*(jr+1-cri)*(crj-finalColumn)+
                          arrivalTimes[jr+1][finalColumn+1]*(cri-jr)*(crj-finalColumn);
            // Weights come from the receiver's fractional offsets; for example, jr 3, cri 3.25,
            // finalColumn 4 and crj 4.5 weight row 3 by 0.75, row 4 by 0.25 and each column by
            // 0.5.
            low=low/1.0;

            this.minimumTime=low;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        
    }
    
    /**
     * Updates node (row, col) from the cell reaching back to row-1 and sideways to col+sign, where
     * sign -1 means the left neighbour and 1 the right; the new time replaces the stored one only
     * when it is smaller. Both col+sign nodes must already be timed. Failures are recorded with
     * ExceptionMonitor and rethrown.
     */
    protected void updateCorner(int row, int col,int sign) throws Exception
    {
        int [] data = Model3D_CoordinateConversion.getSharedData();
        
        try
        {
            // Cell-average slownesses: nH comes from slownessB for the step across rows, and oV
            // from slownessA for the step along the column.
            double nH = .25*(slownessB[row-1][col]+slownessB[row][col]+slownessB[row][col+sign]+slownessB[row-1][col+sign]);
            double oV = .25*(slownessA[row-1][col]+slownessA[row][col]+slownessA[row][col+sign]+slownessA[row-1][col+sign]);

            double nV2 = nH*nH;
            double oV2 = oV*oV;
            double aPlusOV2 = nV2+oV2;
            double aMinusOV2=nV2-oV2;
            double twoNV = 2*nH*oV;
            // These hold times, not squares: A is the diagonal node on the previous row, B the
            // neighbour on this row, and BC this column on the previous row.
            double cornerAsquared = this.arrivalTimes[row-1][col+sign];
            double cornerBsquared = this.arrivalTimes[row][col+sign];
            double cornerBCsquared = this.arrivalTimes[row-1][col];
            double h2oV2 = spacingH*spacingH*(aPlusOV2);
            // u6 is positive when the two known times differ by less than the cell allows. With nH
            // = oV = 1, spacingH 1, tA 0 and tB = tBC = 1, u6 is 2 and the new time is sqrt 2,
            // about 1.414.
            double u6 = h2oV2 - Math.pow(cornerBCsquared-cornerBsquared, 2);
            if (u6>0)
            {
                float u8 = (float) (cornerAsquared+aMinusOV2/(aPlusOV2)*(cornerBsquared-cornerBCsquared)
                                        +     twoNV/(aPlusOV2)*Math.sqrt(u6));
                this.arrivalTimes[row][col] = Math.min(u8,arrivalTimes[row][col]);
                return;
            }
            else
            {
                // Otherwise the update takes the smallest of three one-sided steps: along the
                // column from B, across rows from BC, and diagonally from A, with each slowness
                // weighted by its spacing.
                double cand1 = cornerBsquared+spacingZ*.5*(slownessA[row][col]+slownessA[row][col+sign]);
                double cand2 = cornerBCsquared+spacingH*.5*(slownessB[row][col]+slownessB[row-1][col]);
                double candidate3 = cornerAsquared+Math.sqrt(nV2*spacingH*spacingH+oV2*spacingZ*spacingZ);
                
                double module = Math.min(candidate3, cand1);
                module = Math.min(module, cand2);
                
                arrivalTimes[row][col] = (float) Math.min(module,arrivalTimes[row][col]);
            }
         }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
        if (data!=null)
        {
            boolean b=ExceptionMonitor.getFlag();
            ExceptionMonitor.setFlag(b);
        }
    }
    /**
     * Times node (row, col) of a new row from the previous row, with separate formulas for the
     * first column, the last column and interior columns. The edge branches take the smaller of a
     * straight step across rows and a diagonal step from the inward previous-row neighbour. Errors
     * are recorded with ExceptionMonitor and rethrown.
     */
    protected void computeMinima(int row,int col) throws Exception
    {
        Model3D_CoordinateConversion.getSharedData();
        
        try
        {
            if (col==0)
            {
                double eigenvalue;
                
                eigenvalue   =              (slownessB[row-1][col]+slownessB[row][col])*.5;
                double eigenvalueAdj  =              (slownessB[row][col]+slownessB[row][col+1])*.5;

                // distZ is the time of one spacingH step across rows at the mean slownessB of the
                // two nodes in this column.
                double distZ = eigenvalue*spacingH;
                double distX = eigenvalueAdj*spacingZ;

                this.arrivalTimes[row][col] =(float)((double)arrivalTimes[row-1][col]+distZ);
                
                double sqrDistZ = Math.pow(eigenvalue*distZ,2);
                double sqrDistX = Math.pow(eigenvalueAdj*distX,2);
                
                // With both mean slownesses equal to 1 and unit spacings, every term is 1, so
                // pathLength is sqrt 2, about 1.414.
                double pathLength = Math.sqrt(Math.pow(sqrDistZ,2)+Math.pow(sqrDistX,2));
                // Diagonal path from the neighbouring node of the previous row
                double module = (double)arrivalTimes[row-1][col+1]+pathLength;

                arrivalTimes[row][col] = (float) Math.min(arrivalTimes[row][col],module);
                return;
            }
            else
            {
            if (col==columnCount-1)
            {
                double eigenvalue;

                eigenvalue   =              (slownessB[row-1][col]+slownessB[row][col])*.5;
                double eigenvalueAdj  =              (slownessB[row][col]+slownessB[row][col-1])*.5;

                double distZ = eigenvalue*spacingH;
                double distX = eigenvalueAdj*spacingZ;

                this.arrivalTimes[row][col] =(float)((double)arrivalTimes[row-1][col]+distZ);

                double sqrDistZ = Math.pow(eigenvalue*distZ,2);
                double sqrDistX = Math.pow(eigenvalueAdj*distX,2);

                double pathLength = Math.sqrt(Math.pow(sqrDistZ,2)+Math.pow(sqrDistX,2));
                // Diagonal path from the neighbouring node of the previous row
                double module = (double)arrivalTimes[row-1][col-1]+pathLength;

                arrivalTimes[row][col] = (float) Math.min(module,arrivalTimes[row][col]);
                return;
            }
            else
            {
                // The interior update corrects the across-row step for the slope of the previous
                // row between col-1 and col+1; for example, nH = oV = 1, spacingH 1 and tC = tD
                // give stepSquared 1 and a step of one.
                double nH = .25*(slownessB[row-1][col]+slownessB[row][col]+slownessB[row-1][col-1]+slownessB[row][col-1]);
                double oV = .25*(slownessA[row-1][col]+slownessA[row][col]+slownessA[row-1][col-1]+slownessA[row][col-1]);

                double cornerC = this.arrivalTimes[row-1][col+1];
                double cornerD = this.arrivalTimes[row-1][col-1];

                // stepSquared turns negative once the time difference between the two previous-row
                // neighbours exceeds 2*spacingH*oV, for example 3 with unit values.
                double stepSquared = Math.pow(spacingH*nH,2)-0.25*Math.pow(cornerC-cornerD,2)*Math.pow(nH/oV,2);
                if (stepSquared<0)
                {
                    // Fall back to the straight vertical step
                    double z1 = (.5)*spacingH*(slownessB[row-1][col]+slownessB[row][col]);
                    this.arrivalTimes[row][col] = (float) (arrivalTimes[row-1][col]+z1);
                    return;
                }

                this.arrivalTimes[row][col] = (float) (arrivalTimes[row-1][col]+Math.sqrt(stepSquared));
            }
            }

        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
        if (ExceptionMonitor.checkFlag())
        {
            Model3D_CoordinateConversion.setSharedData(new int[3]);
        }
    }

    /**
     * Computes the receiver time as a row-by-row shortest path. Each node takes the smallest time
     * over previous-row nodes within halfWidth columns, each joined by a straight segment whose
     * velocity is the mean of the elliptical velocities at its two ends, and the chosen node is
     * recorded in sourceColumn and sourceRow. The receiver time adds a final segment from row jr.
     */
    public void forward_method1(Model3D_Profile profile,double startDepth, double endDepth)
    {
        try
        {
            //Depths are taken relative to the profile's z origin
            startDepth = startDepth-profile.originZ();
            double finalDepth = endDepth - profile.originZ();
            
            this.profile=profile;
            rowCount=this.profile.segmentCount;
            columnCount=this.profile.nodeCountZ();
            
            arrivalTimes = this.profile.getDataArray(this.dataArrayNames[5]);
            velocityA = this.profile.getDataArray(this.dataArrayNames[1]);
            velocityB = this.profile.getDataArray(this.dataArrayNames[0]);
        
            spacingH=this.profile.nodeSpacing();
            spacingZ=this.profile.nodeSpacing();

            originDepth=this.profile.originZ();
            
            // Half width (in columns) of the band searched in the previous row
            double alphaX = Math.abs(startDepth-finalDepth);
            // Example with unit spacings: a depth gap of 40 and an offset of 19 give alpha4 2 and
            // r1 12, and 30 columns cap halfWidth at 10.
            double alpha4 = this.spacingH*alphaX/(profile.offset()+this.spacingZ);
            int r0 = 10;
            int alpha5 = (int)(alpha4/this.spacingZ);
            int r1 = r0+alpha5;
            int halfWidth = Math.min(r1,columnCount/3);
            
            prepFromArrays();
            
            //Reset Matrix
            for (int i = 0; i < rowCount; i++)
            {
                for (int j = 0; j < columnCount; j++)
                {
                    arrivalTimes[i][j] = 1E07F;
                }
            }
            if (this.distances.length<this.columnCount)
            {
                this.distances = new double[columnCount+10];
                this.angles = new double[columnCount+10];
                this.cosSquared = new double[columnCount+10];
                this.sinSquared = new double[columnCount+10];
            }
            
            
            //Initial value for all nodes
            for (int i = 0; i < columnCount; i++)
            {
                for (int j = 0; j < rowCount; j++)
                {
                    // This fill replaces the 1E07 reset above, so every node starts at 100000 and
                    // its first relaxation lowers it.
                    arrivalTimes[j][i] = (float) 100000;

                }
            }
            // Step length and angle for each column offset between adjacent rows
            for (int i=0;i<this.distances.length;i++)
            {
                // Example with unit spacings: i = 1 gives a distance of sqrt 2, an angle of 45
                // degrees and cos² = sin² = 0.5.
                double dz = ((double)i)*this.spacingZ;
                this.distances[i]=Math.sqrt(dz*dz+this.spacingH*this.spacingH);
                this.angles[i] =Math.atan2(dz, this.spacingH);
                this.cosSquared[i]=Math.cos(this.angles[i])*Math.cos(this.angles[i]);
                this.sinSquared[i]=Math.sin(this.angles[i])*Math.sin(this.angles[i]);
            }

            this.prepZ(startDepth, true);
            
            for (int i=lowIndex-1;i>=0;i--)
            {
                arrivalTimes[0][i]=arrivalTimes[0][i+1]+(float)spacingZ/velocityA[0][i];
            }
            for (int i=highIndex+1;i<this.columnCount;i++)
            {
                arrivalTimes[0][i]=arrivalTimes[0][i-1]+(float)spacingZ/velocityA[0][i];
            }
            // Velocities interpolated at the source depth from the two bracketing row 0 nodes.
            double nT = (lowWeight*velocityA[0][lowIndex] + fraction*velocityA[0][highIndex]);
            double oT = (lowWeight*velocityB[0][lowIndex] + fraction*velocityB[0][highIndex]);
            // Row 1 gets a direct time from the source: the segment length over the mean
            // elliptical velocity at the source and at the node. A node level with the source uses
            // only velocityB, so values 2 and 4 give 3 and a time of spacingH/3.
            for (int i=1;i<2;i++)
            {
                for (int j=0;j<columnCount;j++)
                {
                    double nPt,oPt,dz,r,angle,cosA,sinA,velocityAvg;
                    nPt = velocityA[i][j];
                    oPt = velocityB[i][j];

                    dz = j*spacingZ - startDepth;

                    r = Math.sqrt(dz*dz+spacingH*spacingH);
                    angle = Math.atan2(dz, spacingH);
                    cosA = Math.cos(angle);
                    sinA = Math.sin(angle);

                    velocityAvg = 0.5*(Math.sqrt(cosA*cosA*oT*oT+sinA*sinA*nT*nT)
                             +Math.sqrt(cosA*cosA*oPt*oPt+sinA*sinA*nPt*nPt));

                    arrivalTimes[i][j]=(float) (r/velocityAvg);
                    this.sourceColumn[i][j]=this.noIndex;
                    this.sourceRow[i][j]=this.noIndex;


                }
            }

            
 
            // The loop starts at row 1 again, so a path through row 0 replaces a direct row-1 time
            // only when it is strictly faster; each row needs the finished previous row.
            for (int i=1;i<rowCount;i++)
            {
                for (int j=0;j<columnCount;j++)
                {
                    int leftMost = Math.max(0,j-halfWidth);
                    int rightMost = Math.min(columnCount-1, j+halfWidth);
                    
                    //Get the current row's N,O values
                    double nHereB = velocityA[i][j];
                    double oHereB = velocityB[i][j];
                    
                    for (int k=leftMost;k<=rightMost;k++)
                    {
                        //Get the previous row's N,O values
                        double nPt = velocityA[i-1][k];
                        double dPt = velocityB[i-1][k];

                        int deltaJ = Math.abs(j-k);
                        double rD = this.distances[deltaJ];
                        double cosSqA = this.cosSquared[deltaJ];
                        double sinSqA = this.sinSquared[deltaJ];
                        
                        // Elliptical velocity: velocityB dominates near-horizontal steps, where
                        // cos² is near 1, and velocityA dominates steep ones.
                        double velocityHere = Math.sqrt(cosSqA*oHereB*oHereB+sinSqA*nHereB*nHereB);
                        double velocityPrev = Math.sqrt(cosSqA*dPt*dPt+sinSqA*nPt*nPt);
                        double velocityAvg = 0.5*(velocityPrev+velocityHere);

                        // The strict comparison keeps the first of equally fast predecessors,
                        // which is the one with the lowest column.
                        float test = arrivalTimes[i-1][k]+(float) (rD/velocityAvg);
                        if (test<arrivalTimes[i][j])
                        {
                            arrivalTimes[i][j]=test;
                            this.sourceColumn[i][j]=k;
                            this.sourceRow[i][j]=i-1;
                        }
                    } 
                    
                }
            }
            int jr = profile.maximumIndexH();
            
            // Called with add false, so only the bracket indices and weights at the receiver depth
            // are set and row 0 is left unchanged.
            this.prepZ(finalDepth, false);
            
            nT = (lowWeight*velocityA[jr][lowIndex] + fraction*velocityA[jr][highIndex]);
            oT = (lowWeight*velocityB[jr][lowIndex] + fraction*velocityB[jr][highIndex]);
            
            // The receiver time is the minimum over the nodes of row jr plus one segment to the
            // receiver depth, using the same averaged elliptical velocity as row 1.
            this.minimumTime = 1E07;
            int lowestHereIndex = 0;
            for (int k=0;k<columnCount;k++)
            {
                double nPt = velocityA[jr][k];
                double dPt = velocityB[jr][k];

                double dz = k*spacingZ - finalDepth;
                
                double r = Math.sqrt(dz*dz+spacingH*spacingH);
                double angle = Math.atan2(dz, spacingH);
                double cosA = Math.cos(angle);
                double sinA = Math.sin(angle);
                double velocityAvg = 0.5*(Math.sqrt(cosA*cosA*oT*oT+sinA*sinA*nT*nT)
                         + Math.sqrt(cosA*cosA*dPt*dPt+sinA*sinA*nPt*nPt));
                
                double test = arrivalTimes[jr][k]+r/velocityAvg;
                if (test<this.minimumTime)
                {
                    this.minimumTime=test;
                    lowestHereIndex=k;
                }
                
            }

        }
        catch(Exception ex)
        {
            // Exceptions are printed and dropped, leaving minimumTime at whatever value was last
            // written.
            ex.printStackTrace();
        }
        
    }
}
