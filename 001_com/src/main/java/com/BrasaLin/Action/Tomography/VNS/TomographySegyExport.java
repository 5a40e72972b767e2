/*
 * Writes a tomography velocity or slowness model to a SEG-Y file as regularly sampled depth
 * traces, one ensemble per line of traces. execute picks one of three layouts: the tomography
 * section's own nodes, the survey grid's inline/crossline nodes (useGrid), or a rectangle defined
 * by three world corners and index ranges (useTrace). Every path follows the same order: configure
 * the exporter, register its header dictionary, call prepareFile, then build, fill and append one
 * ensemble per line. Each vertical profile is resampled with interpolate onto elevations that
 * start at startDepth and step down by depthStep.
 */
package com.BrasaLin.Action.Tomography.VNS;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Math.Grid;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.VNS.TomographySection;

/**
 * Inherits the busy, actionName, paused, limit and percentDone state that the constructor and
 * export loops set; the public fields below are the inputs and must be set before execute runs.
 */
public class TomographySegyExport extends ActionBase
{
    // INPUT SECTION
    public double[] worldX=new double[3];
    /**
     * With worldX, index 0 is the origin corner, index 1 the corner reached along the trace-index
     * direction and index 2 the corner reached along the inline direction; only exportTrace reads
     * these.
     */
    public double[] worldY=new double[3];
    /**
     * Only elements 0 and 2 are read, as the first and last inline of the rectangle walked by
     * exportTrace.
     */
    public int[] inlineRange=new int[3];
    /**
     * Only elements 0 and 1 are read, as the first and last trace index within each exportTrace
     * line.
     */
    public int[] indexRange=new int[3];
    /**
     * Samples run downward from startDepth to endDepth, so startDepth is expected to be the larger
     * value; numz = (int)(1.5+(start-end)/step) counts both ends, e.g. 100, 0 and step 25 give 5
     * samples at 100, 75, 50, 25, 0.
     */
    public double startDepth=0.0,endDepth=0.0;
    /**
     * Serves as the SEG-Y sample interval and is also written into each trace header truncated to
     * an int, so 12.5 is stored as 12.
     */
    public double depthStep=25.0;
    public String fileName="";
    /**
     * When both flags are set, the velocity block runs first and the slowness block then inserts
     * its samples into the same trace's data.
     */
    public boolean writeSlowness=false;
    public boolean writeVelocity=false;
    /**
     * useGrid is tested before useTrace, so it wins when both are set; with neither set, execute
     * exports the tomography section's own nodes.
     */
    public boolean useGrid=false;
    public boolean useTrace=false;

    // Encoded header and action names, decoded once when the class loads
    private static final String[] STRINGS;

    /**
     * The two decode calls fill one shared table: the second starts at the slot count returned by
     * the first. The table is filled first so every slot is non-null even if fewer than 19 entries
     * are decoded.
     */
    static
    {
        String[] table=new String[19];
        java.util.Arrays.fill(table, "");
        int count=decode("",15,106,table,0);
        decode("",4,64,table,count);
        STRINGS=table;
    }

    // Each chunk is prefixed by its length (except the first) and xor-masked with the key
    private static int decode(String packed,int length,int key,String[] table,int count)
    {
        int pos=0;
        while(packed.length() > 0)
        {
            char[] chars=packed.substring(pos,pos+length).toCharArray();
            for(int k=0;k<chars.length;k++)
            {
                int mask;
                switch(k%7)
                {
                    case 0: mask=70; break;
                    case 1: mask=63; break;
                    case 2: mask=72; break;
                    case 3: mask=2; break;
                    case 4: mask=48; break;
                    case 5: mask=24; break;
                    default: mask=64; break;
                }
                // Xor with the same combined value reverses itself, so applying it once recovers
                // the character.
                chars[k]=(char)(chars[k]^(key^mask));
            }
            // Interning lets equal header names share one String instance.
            table[count++]=new String(chars).intern();
            pos+=length;
            if(pos>=packed.length())
                return count;
            // The length prefix is the character's numeric code, not a digit.
            length=packed.charAt(pos);
            pos++;
        }
        return count;
    } // decode

    /**
     * Only sets inherited state; the action name is taken from the decoded table.
     */
    public TomographySegyExport()
    {
        busy=true;
        actionName=STRINGS[16];
        paused=false;
        limit=512;
    } // TomographySegyExport

    /**
     * Nothing is derived from the loaded inputs here; each export path reads the public fields
     * directly when it runs.
     */
    @Override
    protected void onParametersLoaded() { }

    /**
     * Returns true once every line has been appended. Any exception is passed to ExceptionMonitor
     * rather than thrown, and the method then returns false; the monitor argument is only
     * forwarded to the other export paths.
     */
    @Override
    public boolean execute(IProgressMonitor monitor)
    {
        try
        {
            if(useGrid)
                return exportGrid(monitor);
            else
                if(useTrace)
                    return exportTrace(monitor);
            // Default path: one trace per tomography node, with tomography x index i as the line
            // and y index j as the trace.
            RefractionContext rc=RefractionContext.getInstance();
            TomographySection t=rc.getTomography();
            int numz=(int)(1.5+(startDepth-endDepth)/depthStep);
            // The exporter's units, file name, sample interval, sample count and scale must be set
            // before prepareFile is called.
            Segy_Exporter e=new Segy_Exporter();
            e.setUnits(rc.units_feet());
            e.fileName=fileName;
            e.sampleInterval=(float)depthStep;
            e.numSamples=numz;
            e.scaleFactor=1.0f;
            float[] depth=new float[numz];
            // Each entry ties a header name to a byte offset in the SEG-Y trace header: ints at
            // 200, 204, 208, 212 and 228, shorts at 114 and 116. Each ensemble below adds entries
            // under the same names.
            e.dictionary=new Segy_Dictionary();
            {
	            e.dictionary.addEntry(STRINGS[10],STRINGS[11],DataType.Int,DataType.Int,208,Segy_Dictionary.Modification.None,1);
	            e.dictionary.addEntry(STRINGS[10],STRINGS[7],DataType.Int,DataType.Int,212,Segy_Dictionary.Modification.None,1);
	            e.dictionary.addEntry(STRINGS[10],STRINGS[13],DataType.Int,DataType.Int,200,Segy_Dictionary.Modification.None,1);
	            e.dictionary.addEntry(STRINGS[10],STRINGS[14],DataType.Int,DataType.Int,204,Segy_Dictionary.Modification.None,1);
	            e.dictionary.addEntry(STRINGS[10],STRINGS[15],DataType.Int,DataType.Int,228,Segy_Dictionary.Modification.None,1);
	            e.dictionary.addEntry(STRINGS[10],STRINGS[4],DataType.Short,DataType.Short,116,Segy_Dictionary.Modification.None,1);
	            e.dictionary.addEntry(STRINGS[10],STRINGS[0],DataType.Short,DataType.Short,114,Segy_Dictionary.Modification.None,1);
            }
            // Must come after the dictionary is complete and before the first appendEnsemble.
            e.prepareFile();
            float[][][] slow=t.getSlowness();
            float[][][] vel=t.getVelocity();
            // Indexed [x][y] like the slowness and velocity cubes; each entry is the node's
            // surface value used as the profile's top.
            float[][] tt=t.getElevations();
            float[] td=t.getDepths();
            // Reused for every node and overwritten in full each time, so its length follows the
            // tomography depth axis rather than numz.
            float[] tv=new float[td.length];
            for(int i=0;i<t.getNumX();i++)
            {
                // Runs from 0 to just under 100, since i never reaches getNumX.
                percentDone=((100.0*(double)i))/(double)t.getNumX();
                // A new ensemble per line carries its own dictionary, and the indices returned by
                // addEntry are the keys for the header writes below.
                Ensemble ens=new Ensemble();
                int idxT=ens.dictionary().addEntry(STRINGS[10],STRINGS[11],DataType.Int);
                int idxM=ens.dictionary().addEntry(STRINGS[10],STRINGS[7],DataType.Int);
                int idxX=ens.dictionary().addEntry(STRINGS[10],STRINGS[13],DataType.Int);
                int idxY=ens.dictionary().addEntry(STRINGS[10],STRINGS[14],DataType.Int);
                int idxZ=ens.dictionary().addEntry(STRINGS[10],STRINGS[15],DataType.Float);
                int idxD=ens.dictionary().addEntry(STRINGS[10],STRINGS[4],DataType.Short);
                int idxN=ens.dictionary().addEntry(STRINGS[10],STRINGS[0],DataType.Short);
                for(int j=0;j<t.getNumY();j++)
                {
                    EnsembleTrace et=ens.addTrace();
                    // Selecting the node sets pointX and pointY, which the grid lookups and header
                    // writes read.
                    t.selectNode(i,j);
                    float time=tt[i][j];
                    // Converts depths below the surface into elevations: a surface of 500 and
                    // depths 0, 10, 20 give 500, 490, 480, the descending axis interpolate
                    // expects.
                    for(int k=0;k<tv.length;k++)
                        tv[k]=time-td[k];
                    // Converts the node's world position into the survey grid's inline and
                    // crossline numbers for the header.
                    Grid g=rc.getGrid();
                    int xCoord=g.inlineAt(t.pointX,t.pointY);
                    int yCoord=g.crosslineAt(t.pointX,t.pointY);
                    et.header().putInt(idxT,xCoord);
                    et.header().putInt(idxM,yCoord);
                    et.header().putDouble(idxX,t.pointX);
                    et.header().putDouble(idxY,t.pointY);
                    // The surface value goes into the header slot registered as Float here and as
                    // Int in the file dictionary.
                    et.header().putDouble(idxZ,time);
                    et.header().putInt(idxD,(int)depthStep);
                    et.header().putInt(idxN,numz);
                    if(writeVelocity)
                    {
                        float[] info=vel[i][j];
                        for(int k=0;k<depth.length;k++)
                        {
                            // Target elevation of sample k: with startDepth 500 and step 25, k = 2
                            // gives 450.
                            float curdepth=(float)(startDepth-k*depthStep);
                            depth[k]=interpolate(tv,info,curdepth);
                        }
                        FloatArrayWrapper trace=et.data();
                        trace.setSampleInterval((float)depthStep);
                        trace.insertArray(depth,numz);
                    }
                    if(writeSlowness)
                    {
                        float[] info=slow[i][j];
                        for(int k=0;k<depth.length;k++)
                        {
                            float curdepth=(float)(startDepth-k*depthStep);
                            // The interpolated slowness is inverted and scaled by 1000, so 0.5
                            // gives 2000; an interpolated zero gives infinity under float
                            // division.
                            depth[k]=1000.0f/interpolate(tv,info,curdepth);
                        }
                        FloatArrayWrapper trace=et.data();
                        trace.setSampleInterval((float)depthStep);
                        trace.insertArray(depth,numz);
                    } // if writeSlowness
                } // for j
                // The line is written only after all of its traces are filled.
                e.appendEnsemble(ens,false);
            } // for i
            return true;
        } catch(Exception e)
        { ExceptionMonitor.add(e); }
        return false;
    } // execute

    /**
     * Walks every survey-grid node from inlineMin to inlineMax and crosslineMin to crosslineMax,
     * samples the tomography at that node's world position, and writes one ensemble per inline.
     * Exceptions are reported and false is returned.
     */
    public boolean exportGrid(IProgressMonitor monitor)
    {
        try
        {
            RefractionContext rc=RefractionContext.getInstance();
            Grid g=rc.getGrid();
            // With both spacings fixed at 1, the running index is
            // (i-minInline)*numCrossline+(j-minCrossline)+1; for min inline 10, min crossline 5,
            // 100 crosslines, i=12 and j=7 give 203.
            int xSpacing=1;
            int ySpacing=1;
            int minXline=g.inlineMin();
            int minYline=g.crosslineMin();
            int numYline=g.numCrossline();
            TomographySection t=rc.getTomography();
            int numz=(int)(1.5+(startDepth-endDepth)/depthStep);
            Segy_Exporter e=new Segy_Exporter();
            e.setUnits(rc.units_feet());
            e.fileName=fileName;
            e.sampleInterval=(float)depthStep;
            e.numSamples=numz;
            e.scaleFactor=1.0f;
            float[] depth=new float[numz];
            e.dictionary=new Segy_Dictionary();
            {
	            // This dictionary adds a ninth entry at offset 20 beyond execute's set, and
	            // several of its names differ from those registered in each ensemble below.
	            e.dictionary.addEntry(STRINGS[2],STRINGS[3],DataType.Int,DataType.Int,208,Segy_Dictionary.Modification.None, 1);
	            e.dictionary.addEntry(STRINGS[10],STRINGS[1],DataType.Int,DataType.Int,212,Segy_Dictionary.Modification.None, 1);
	            e.dictionary.addEntry(STRINGS[10],STRINGS[18],DataType.Int,DataType.Int,20,Segy_Dictionary.Modification.None, 1);
	            e.dictionary.addEntry(STRINGS[10],STRINGS[17],DataType.Int,DataType.Int,200,Segy_Dictionary.Modification.None, 1);
	            e.dictionary.addEntry(STRINGS[10],STRINGS[5],DataType.Int,DataType.Int,204,Segy_Dictionary.Modification.None, 1);
	            e.dictionary.addEntry(STRINGS[10],STRINGS[6],DataType.Int,DataType.Int,228,Segy_Dictionary.Modification.None, 1);
	            e.dictionary.addEntry(STRINGS[10],STRINGS[12],DataType.Short,DataType.Short,116,Segy_Dictionary.Modification.None, 1);
	            e.dictionary.addEntry(STRINGS[10],STRINGS[8],DataType.Short,DataType.Short,114,Segy_Dictionary.Modification.None, 1);
            }
            e.prepareFile();
            float[] td=t.getDepths();
            // tv is replaced for each node by the section's sampled elevation profile, so this
            // allocation only sets a starting value.
            float[] tv=new float[td.length];
            for(int i=(g.inlineMin());i<=(g.inlineMax());i++)
            {
                // Progress is measured from inlineMin, so the first inline reports 0.
                percentDone=100.0*(double)(i-g.inlineMin())/(double)g.numInline();
                Ensemble ens=new Ensemble();
                int idxT=ens.dictionary().addEntry(STRINGS[10],STRINGS[11],DataType.Int);
                int idxM=ens.dictionary().addEntry(STRINGS[10],STRINGS[7],DataType.Int);
                int idxI=ens.dictionary().addEntry(STRINGS[10],STRINGS[9],DataType.Int);
                int idxX=ens.dictionary().addEntry(STRINGS[10],STRINGS[13],DataType.Int);
                int idxY=ens.dictionary().addEntry(STRINGS[10],STRINGS[14],DataType.Int);
                int idxZ=ens.dictionary().addEntry(STRINGS[10],STRINGS[15],DataType.Float);
                int idxD=ens.dictionary().addEntry(STRINGS[10],STRINGS[4],DataType.Short);
                int idxN=ens.dictionary().addEntry(STRINGS[10],STRINGS[0],DataType.Short);
                for(int j=(g.crosslineMin());j<=(g.crosslineMax());j++)
                {
                    EnsembleTrace et=ens.addTrace();
                    int index=((i-minXline)/xSpacing)*numYline+((j-minYline)/ySpacing)+1;
                    double xCoord=g.getWorldX(i,j);
                    double yCoord=g.getWorldY(i,j);
                    // Sampling at the node's world position refreshes pointX, pointY and the
                    // profile arrays read immediately after, so the header and data writes must
                    // follow this call.
                    t.sampleAt(xCoord,yCoord,true,true,true,true);
                    // tv now refers to the section's elevation profile for this point, and its
                    // first element is taken as the surface.
                    tv=t.profileElevation;
                    float time=tv[0];
                    et.header().putDouble(idxX,t.pointX);
                    et.header().putDouble(idxY,t.pointY);
                    // Here the header holds the grid's own inline and crossline numbers rather
                    // than values looked up from coordinates.
                    et.header().putInt(idxT,i);
                    et.header().putInt(idxM,j);
                    et.header().putInt(idxI,index);
                    et.header().putDouble(idxZ,time);
                    et.header().putInt(idxD,(int)depthStep);
                    et.header().putInt(idxN,numz);
                    if(writeVelocity)
                    {
                        float[] info=t.profileVelocity;
                        for(int k=0;k<depth.length;k++)
                        {
                            float curdepth=(float)(startDepth-k*depthStep);
                            depth[k]=interpolate(tv,info,curdepth);
                        }
                        FloatArrayWrapper trace=et.data();
                        trace.setSampleInterval((float)depthStep);
                        trace.insertArray(depth,numz);
                    }
                    if(writeSlowness)
                    {
                        float[] info=t.profileSlowness;
                        for(int k=0;k<depth.length;k++)
                        {
                            float curdepth=(float)(startDepth-k*depthStep);
                            depth[k]=1000.0f/interpolate(tv,info,curdepth);
                        }
                        FloatArrayWrapper trace=et.data();
                        trace.setSampleInterval((float)depthStep);
                        trace.insertArray(depth,numz);
                    } // if writeSlowness
                } // for j
                e.appendEnsemble(ens,false);
            } // for i
            return true;
        } catch(Exception e)
        { ExceptionMonitor.add(e); }
        return false;
        
    } // exportGrid

    /**
     * Samples a rectangle spanned by three world corners: the trace position moves linearly along
     * the index direction within a line and along the inline direction between lines. Either span
     * must be at least 2, or the method returns false before any file is prepared.
     */
    public boolean exportTrace(IProgressMonitor monitor)
    {
        try
        {
            RefractionContext rc=RefractionContext.getInstance();
            int xSpacing=indexRange[1]-indexRange[0];
            if(xSpacing<=1)
                return false;
            // Step per trace: corners at x 1000 and 1200 with indexRange 0..4 give a span of 4 and
            // incX 50.
            double incX=(worldX[1]-worldX[0])/(double)xSpacing;
            double incY=(worldY[1]-worldY[0])/(double)xSpacing;
            // Inline span used both for the line step and as the progress denominator.
            int ySpacing=inlineRange[2]-inlineRange[0];
            if(ySpacing<=1)
                return false;
            double lineIncX=(worldX[2]-worldX[0])/(double)ySpacing;
            double lineIncY=(worldY[2]-worldY[0])/(double)ySpacing;
            TomographySection t=rc.getTomography();
            int numz=(int)(1.5+(startDepth-endDepth)/depthStep);
            Segy_Exporter e=new Segy_Exporter();
            e.setUnits(rc.units_feet());
            e.fileName=fileName;
            e.sampleInterval=(float)depthStep;
            e.numSamples=numz;
            e.scaleFactor=1.0f;
            float[] depth=new float[numz];
            e.dictionary=new Segy_Dictionary();
            {
	            e.dictionary.addEntry(STRINGS[10],STRINGS[11],DataType.Int,DataType.Int,208,Segy_Dictionary.Modification.None, 1);
	            e.dictionary.addEntry(STRINGS[10],STRINGS[7],DataType.Int,DataType.Int,212,Segy_Dictionary.Modification.None, 1);
	            e.dictionary.addEntry(STRINGS[10],STRINGS[9],DataType.Int,DataType.Int,20,Segy_Dictionary.Modification.None, 1);
	            e.dictionary.addEntry(STRINGS[10],STRINGS[13],DataType.Int,DataType.Int,200,Segy_Dictionary.Modification.None, 1);
	            e.dictionary.addEntry(STRINGS[10],STRINGS[14],DataType.Int,DataType.Int,204,Segy_Dictionary.Modification.None, 1);
	            e.dictionary.addEntry(STRINGS[10],STRINGS[15],DataType.Int,DataType.Int,228,Segy_Dictionary.Modification.None, 1);
	            e.dictionary.addEntry(STRINGS[10],STRINGS[4],DataType.Short,DataType.Short,116,Segy_Dictionary.Modification.None, 1);
	            e.dictionary.addEntry(STRINGS[10],STRINGS[0],DataType.Short,DataType.Short,114,Segy_Dictionary.Modification.None, 1);
           }
            e.prepareFile();
            float[] td=t.getDepths();
            float[] tv=new float[td.length];
            for(int i=(inlineRange[0]);i<=(inlineRange[2]);i++)
            {
                // Each line starts at corner 0 shifted by whole inline steps toward corner 2.
                double xStart=worldX[0]+(i-inlineRange[0])*lineIncX;
                double yStart=worldY[0]+(i-inlineRange[0])*lineIncY;
                // Reaches exactly 100 on the last line, since the inline offset then equals the
                // span.
                percentDone=100.0*(double)(i-inlineRange[0])/(double)ySpacing;
                Ensemble ens=new Ensemble();
                int idxT=ens.dictionary().addEntry(STRINGS[10],STRINGS[11],DataType.Int);
                int idxM=ens.dictionary().addEntry(STRINGS[10],STRINGS[7],DataType.Int);
                int idxI=ens.dictionary().addEntry(STRINGS[10],STRINGS[9],DataType.Int);
                int idxX=ens.dictionary().addEntry(STRINGS[10],STRINGS[13],DataType.Int);
                int idxY=ens.dictionary().addEntry(STRINGS[10],STRINGS[14],DataType.Int);
                int idxZ=ens.dictionary().addEntry(STRINGS[10],STRINGS[15],DataType.Float);
                int idxD=ens.dictionary().addEntry(STRINGS[10],STRINGS[4],DataType.Short);
                int idxN=ens.dictionary().addEntry(STRINGS[10],STRINGS[0],DataType.Short);
                for(int j=(indexRange[0]);j<=(indexRange[1]);j++)
                {
                    EnsembleTrace et=ens.addTrace();
                    // Each line holds span+1 traces: indexRange 0..4 gives 5 per line, so inline
                    // offset 2 with j=3 gives 2*5+3+1=14.
                    int index=((i-inlineRange[0])*(xSpacing+1))+(j-indexRange[0])+1;
                    // Position along the line from the line's start point; j at indexRange[1]
                    // lands on the line's far corner.
                    double xCoord=xStart+((j-indexRange[0])*incX);
                    double yCoord=yStart+((j-indexRange[0])*incY);
                    t.sampleAt(xCoord,yCoord,true,true,true,true);
                    tv=t.profileElevation;
                    float time=tv[0];
                    et.header().putDouble(idxX,t.pointX);
                    et.header().putDouble(idxY,t.pointY);
                    et.header().putInt(idxT,i);
                    et.header().putInt(idxM,j);
                    et.header().putInt(idxI,index);
                    et.header().putDouble(idxZ,time);
                    et.header().putInt(idxD,(int)depthStep);
                    et.header().putInt(idxN,numz);
                    if(writeVelocity)
                    {
                        float[] info=t.profileVelocity;
                        for(int k=0;k<depth.length;k++)
                        {
                            float curdepth=(float)(startDepth-k*depthStep);
                            depth[k]=interpolate(tv,info,curdepth);
                        }
                        FloatArrayWrapper trace=et.data();
                        trace.setSampleInterval((float)depthStep);
                        trace.insertArray(depth,numz);
                    }
                    if(writeSlowness)
                    {
                        float[] info=t.profileSlowness;
                        for(int k=0;k<depth.length;k++)
                        {
                            float curdepth=(float)(startDepth-k*depthStep);
                            depth[k]=1000.0f/interpolate(tv,info,curdepth);
                        }
                        FloatArrayWrapper trace=et.data();
                        trace.setSampleInterval((float)depthStep);
                        trace.insertArray(depth,numz);
                    } // if writeSlowness
                } // for j
                e.appendEnsemble(ens,false);
            } // for i
            return true;
        } catch(Exception e)
        { ExceptionMonitor.add(e); }
        return false;
        
    } // exportTrace

    /**
     * Linear interpolation over an axis that descends with index. Values at or above xData[0]
     * return yData[0], values at or below the last return the last y. Otherwise the first
     * bracketing pair is blended: xData {500,490}, yData {2000,2500} and xVal 496 give factor 0.4
     * and 0.6*2000+0.4*2500=2200.
     */
    protected float interpolate(float[] xData,float[] yData,float xVal)
    {
        try
        {
            int length=xData.length;
            if(xVal>=xData[0])
                return yData[0];
            else if(xVal<=xData[length-1])
                return yData[length-1];
            for(int i=0;i<length-1;i++)
            {
                if((xVal<=xData[i])&&(xVal>=xData[i+1]))
                {
                    float factor=(xData[i]-xVal)/(xData[i]-xData[i+1]);
                    float value=(1.0f-factor)*yData[i]+(factor)*yData[i+1];
                    return value;
                }
            }
            // Reached when no pair brackets xVal, as with a NaN xVal, where every comparison is
            // false, or with a non-monotonic axis.
            return yData[length-1];
        } catch(Exception e)
        { ExceptionMonitor.add(e); }
        // Fallback after a reported exception, such as an index past the end of a yData shorter
        // than xData.
        return yData[0];
    } // interpolate

    //! Interpolate a double array with float x-vals.
    protected double interpolateDouble(double[] xData,double[] yData,float xVal)
    {
        try
        {
            // Follows the same clamping and bracketing rules as interpolate, with double axis and
            // values.
            int length=xData.length;
            if(xVal>=xData[0])
                return yData[0];
            else if(xVal<=xData[length-1])
                return yData[length-1];
            for(int i=0;i<length-1;i++)
            {
                if((xVal<=xData[i])&&(xVal>=xData[i+1]))
                {
                    double factor=(xData[i]-xVal)/(xData[i]-xData[i+1]);
                    // The blend is rounded through float before it is returned, so the double
                    // result carries only float precision.
                    float value=(float)((1.0-factor)*yData[i]+(factor)*yData[i+1]);
                    return value;
                }
            }
            return yData[length-1];
        } catch(Exception e)
        { ExceptionMonitor.add(e); }
        return yData[0];
    } // interpolateDouble

    //! Interpolate a double array over float x-vals.
    protected double interpolateMixed(float[] xData,double[] yData,float xVal)
    {
        try
        {
            int length=xData.length;
            if(xVal>=xData[0])
                return yData[0];
            else if(xVal<=xData[length-1])
                return yData[length-1];
            for(int i=0;i<length-1;i++)
            {
                if((xVal<=xData[i])&&(xVal>=xData[i+1]))
                {
                    // The blend factor is computed in float from the float axis, while the
                    // weighted sum uses the double values before rounding to float.
                    float factor=(xData[i]-xVal)/(xData[i]-xData[i+1]);
                    float value=(float)((1.0f-factor)*yData[i]+(factor)*yData[i+1]);
                    return value;
                }
            }
            return yData[length-1];
        } catch(Exception e)
        { ExceptionMonitor.add(e); }
        return yData[0];
    } // interpolateMixed
    
}
