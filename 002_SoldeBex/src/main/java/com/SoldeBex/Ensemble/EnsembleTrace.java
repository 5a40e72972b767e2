package com.SoldeBex.Ensemble;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Column_Double;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class EnsembleTrace implements Serializable {

    public static class GeometryError implements Serializable
    {
        public boolean isValid=false;
        public void clear() {

            isValid=false;

            this.sumX=0.0;
            this.sumY=0.0;
            this.sumXX=0.0;
            this.sumYY=0.0;

        }


        public boolean isOffsetAzimuthPrepared=false;
        public double sourceX=0.0f;
        public double sourceY=0.0f;
        public double receiverX=0.0f;
        public double receiverY=0.0f;
        public double offsetDistance=0.0f;
        public double azimuth=0.0f;


        public int sourceCount=0;
        public float elevation=-9999.0f;

        public float[] xErrors=new float[10];
        public float[] yErrors=new float[10];

        public double sumX;
        public double sumY;
        public double sumXX;
        public double sumYY;
        public double sumXY;

        public double residualX;
        public double residualY;
        public double residualSum;


        public int firstIndex=-9999;
        public int lastIndex=-9999;

        // the pick's refractor and time, the delays per refractor and the position errors they give
        public int layer=0;
        public float pickTime=0.0f;
        public float[] shotDelays=new float[10];
        public float[] receiverDelays=new float[10];
        public double shotErrorX;
        public double shotErrorY;
        public double receiverErrorX;
        public double receiverErrorY;
        public double initialShotErrorX;
        public double initialShotErrorY;
        public double initialReceiverErrorX;
        public double initialReceiverErrorY;

        // where a window last drew this trace's error vector (-9999: not drawn)
        public int screenX=-9999;
        public int screenY=-9999;


        public void prepOffAz() {

            this.isOffsetAzimuthPrepared=true;

            double dx=(receiverX - sourceX);
            double dy=(receiverY - sourceY);
            offsetDistance=Math.sqrt((dx*dx) + (dy*dy) + 1.0E-40);

            azimuth=0.0f;
            if( offsetDistance > 0.01) {
                azimuth=Math.atan2(dy,  dx);
            }

        }

    }

    public static class DelayTimePickError implements Serializable
    {
        public float errorValue=-9999.0f;
        public int errorCount=0;
    }

    public static class AutoPickData implements Serializable
    {
        public boolean isPickedA=false;
        public boolean isPickedB=false;
        public boolean isPickedC=false;
    }

    public static class PaintInfo  implements Serializable
    {
        public float scale=1.0f;
        public double offset=0.0;
        public int colorCode=-999999;
        public boolean isFilled=false;
        public boolean isWiggle=false;
        public boolean isVariableArea=false;
        public boolean isClipped=false;
        public boolean isVisibleFill=true;
        public boolean isVisibleLine=true;
        public double minDisplay;
        public double maxDisplay;
        public double leftBound;
        public double rightBound;
        public boolean isHighlighted=false;
        public boolean isSelected=false;
        public Color fillColor=null;
    }

    // how the picks of this trace are drawn
    public static class PickOptions implements Serializable
    {
        public boolean useColor=false;
    }

    public PaintInfo paintInfo=new PaintInfo();
    public PickOptions pickOptions=new PickOptions();

    public boolean hasPositiveFlag=false;
    public boolean hasNegativeFlag=false;
    public boolean hasZeroFlag=false;
    public boolean traceEnabled=true;
    public double minValue=0.0;
    public double maxValue=0.0;
    public int ensembleIndex;
    public int traceIndex;
    public float sampleScale=0;
    public boolean isDeadTrace=false;
    public boolean isMuted=false;
    public boolean isEdited=false;
    public boolean isRejected=false;
    public boolean isSelected=false;
    public boolean isModified=false;
    public boolean isVisible=true;
    public boolean isReversed=false;
    public ByteBuffer rawBuffer=null;
    public int sourceIndex=-9999;
    public boolean isLocked=false;
    public boolean noiseFlag=false;
    public boolean biasFlag=false;

    public float maxAmplitude=10000.0f;
    public float offsetStart=0.0f;
    public float offsetEnd=0.0f;
    public float gainFactor=0.0f;

    protected FloatArrayWrapper traceData=null;
    protected Column_Abstract headerColumn=null;

    protected HashMap<String,FloatArrayWrapper> supplementalData;

    public boolean hasSupplementalData(String key) {

        try {
            if(this.supplementalData==null) supplementalData=new HashMap<>();

            return supplementalData.containsKey(key);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    public FloatArrayWrapper getSupplementalData(String key) {

        try {
            if(this.supplementalData==null) supplementalData=new HashMap<>();

            if(!this.supplementalData.containsKey(key)) return null;


            return supplementalData.get(key);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    public void putSupplementalData(String key, FloatArrayWrapper float_wrapper) {

        try {
            if(this.supplementalData==null) supplementalData=new HashMap<>();

            if(this.supplementalData.containsKey(key)) {
                this.supplementalData.remove(key);
            }

            if(float_wrapper!=null) {
                this.supplementalData.put(key,float_wrapper);
            }
        } catch (Exception ex) { ExceptionMonitor.add(ex); }

    }


    public void putSupplementalData(String key, float[] float_data, float sampleInterval, float firstSampleCoord) {

        try {

            if(float_data==null) return;
            if(float_data.length<2) return;

            FloatArrayWrapper fData=new FloatArrayWrapper();
            fData.insertArray(float_data, float_data.length);
            fData.setSampleInterval(sampleInterval);
            fData.setFirstSampleCoord(firstSampleCoord);
            if(this.supplementalData==null) supplementalData=new HashMap<>();

            if(this.supplementalData.containsKey(key)) {
                this.supplementalData.remove(key);
            }

            if(float_data!=null) {
                this.supplementalData.put(key,fData);
            }

        } catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    protected AutoPickData pickDataStore;

    public AutoPickData pickData() {

        if(pickDataStore==null) pickDataStore=new AutoPickData();
        return pickDataStore;
    }

    public byte[] segyHeaderBytes;

    public void insertRawSegyHeaderBytes(byte[] segy_bytes) {

        ExceptionMonitor[] monitors=Ensemble.exceptionMonitors();

        try {
            if (segy_bytes == null) return;
            if (segy_bytes.length < 1) return;

            if (this.segyHeaderBytes == null) segyHeaderBytes = new byte[segy_bytes.length];
            for (int i = 0; i < segyHeaderBytes.length; i++) {
                segyHeaderBytes[i] = segy_bytes[i];
                if(monitors==null) return;
            }
        } catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    protected DelayTimePickError delayTimePickError;

    public DelayTimePickError delayTimePickErrorData() {

        if(delayTimePickError==null) delayTimePickError=new DelayTimePickError();
        return delayTimePickError;
    }

    protected GeometryError geometryError;

    public GeometryError geometryErrorData() {

        if(geometryError==null) geometryError=new GeometryError();
        return geometryError;
    }

    public CubicTraceInterpolator getCubicTraceInterpolator() {

        try {
            CubicTraceInterpolator cubicTraceInterpolator = new CubicTraceInterpolator();
            cubicTraceInterpolator.prepareInput(this);
            return cubicTraceInterpolator;
        } catch (Exception ex) { ExceptionMonitor.add(ex); }

        return null;
    }

    public boolean traceOkay() {

        boolean bad_flag=(hasPositiveFlag || hasNegativeFlag || hasZeroFlag);
        return traceEnabled && !bad_flag && !isDeadTrace && !isMuted && !isEdited && !isRejected;
    }

    public EnsembleTrace() throws Exception
    {
        try {
            headerColumn=new Column_Double(strings[2], 30);
            traceData=new FloatArrayWrapper();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex); throw ex;
        }
    }

    public EnsembleTrace(int sample_count) throws Exception
    {
        try {
            sample_count=Math.max(sample_count, 20);
            headerColumn = new Column_Double(strings[3], sample_count);
            traceData=new FloatArrayWrapper();
        } catch( Exception ex) {
            ExceptionMonitor.add(ex); throw ex;
        }
    }



    protected EnsembleTrace(Column_Abstract header_column, FloatArrayWrapper trace_data)  throws Exception
    {
        try {
            headerColumn = header_column.createExactCopy();
            traceData = trace_data.createExactCopy();
        } catch( Exception ex) {
            ExceptionMonitor.add(ex); throw ex;
        }
    }

    public EnsembleTrace createExactCopy() throws Exception {

        ExceptionMonitor[] monitors = Ensemble.exceptionMonitors();

        try {
            EnsembleTrace trace_copy=new EnsembleTrace(headerColumn, traceData);
            trace_copy.traceEnabled=this.traceEnabled;
            trace_copy.isDeadTrace=this.isDeadTrace;
            trace_copy.isRejected=this.isRejected;
            trace_copy.isEdited=this.isEdited;
            trace_copy.isMuted=this.isMuted;
            trace_copy.hasPositiveFlag=this.hasPositiveFlag;
            trace_copy.hasNegativeFlag=this.hasNegativeFlag;
            trace_copy.hasZeroFlag=this.hasZeroFlag;
            trace_copy.isReversed=this.isReversed;

            if (this.segyHeaderBytes != null) {
                trace_copy.segyHeaderBytes = new byte[this.segyHeaderBytes.length];
                for (int i = 0; i < this.segyHeaderBytes.length; i++) {
                    if (monitors == null) break;
                    trace_copy.segyHeaderBytes[i] = this.segyHeaderBytes[i];
                }
            }

            return trace_copy;

        } catch (Exception ex) { ExceptionMonitor.add(ex); throw ex;}
    }

    public boolean hasData()
    {
        if(traceData==null) return false;
        return traceData.length()>=1;
    }

    public FloatArrayWrapper data() { return traceData; }

    public Column_Abstract header() { return headerColumn; }

    public float[] normalize()  throws Exception
    {
        ExceptionMonitor[] monitors = Ensemble.exceptionMonitors();

        try {



        if(hasData()==false) throw new Exception(strings[1]);
        if(traceOkay()==false) throw new Exception(strings[0]);

        double sum = 0.0;
        double sum_squared=0.0d;
        for(int i = 0; i < traceData.length(); i++) {
            sum+=traceData.getSample(i);
            if(monitors==null) break;
        }

        if(monitors!=null) sum=sum/(double)traceData.length();

        double[] dev = new double[traceData.length()];

        sum_squared=1.E-20;
        for(int i = 0; i < traceData.length(); i++)
        {
            dev[i] = (traceData.getSample(i) - sum);
            sum_squared+=(dev[i] * dev[i]);
            if(monitors==null) break;
        }


        double std_dev=(monitors==null) ? sum_squared : Math.sqrt(sum_squared/(double)(traceData.length() - 1));
        if(traceData.length()==1) std_dev=1.0f;

        float[] normal_trace=new float[traceData.length()];
        for(int i = 0; i < traceData.length(); i++)
        {
            if(monitors==null) break;
            normal_trace[i] = (float)(dev[i] / std_dev);
        }

        return normal_trace;

        } catch (Exception ex) {
            ExceptionMonitor.add(ex); throw ex;
        }
    }

    private final static String[] strings;

    // Decodes the string table used for header names and error messages
    static {

        String[] decoded=new String[4];
        java.util.Arrays.fill(decoded, "");
        int count=0;
        String encoded="";
        int encodedLength=encoded.length();
        char chunkLength='\'';
        int pos=-1;

        outer:
        while(encodedLength > 0) {

            int seed=122;
            pos++;
            String chunk=encoded.substring(pos, pos+chunkLength);
            int mode=-1;

            while(true) {
                char[] chars=chunk.toCharArray();

                for(int k=0; k<chars.length; k++) {
                    int key;
                    switch(k % 7) {
                    case 0:
                        key=0x60;
                        break;
                    case 1:
                        key=0x7F;
                        break;
                    case 2:
                        key=0x42;
                        break;
                    case 3:
                        key=0x56;
                        break;
                    case 4:
                        key=0x3A;
                        break;
                    case 5:
                        key=0x66;
                        break;
                    default:
                        key=0x29;
                        break;
                    }
                    chars[k]=(char)(chars[k]^(seed^key));
                }

                String value=new String(chars).intern();
                switch(mode) {
                case 0:
                    decoded[count++]=value;
                    if((pos+=chunkLength)<encodedLength) {
                        chunkLength=encoded.charAt(pos);
                        break;
                    }
                    break outer;
                default:
                    decoded[count++]=value;
                    if((pos+=chunkLength)<encodedLength) {
                        chunkLength=encoded.charAt(pos);
                        continue outer;
                    }
                    encoded="";
                    encodedLength=encoded.length();
                    chunkLength='\u000b';
                    pos=-1;
                    break;
                }
                seed=34;
                pos++;
                chunk=encoded.substring(pos, pos+chunkLength);
                mode=0;
            }
        }
        strings=decoded;
    }
}
