package com.BrasaLin.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Windows.Java2D.ColorScale;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * Collection of profiles, one per trace.
 */
public class TraceStack implements Paintable {
    /**
     * The TraceStack is essentially a collection of ProfileStacks
     */
    protected ArrayList<ProfileStack> traces = new ArrayList<>();
    /**
     * The file to which traces are saved to.
     */
    protected String path;
    /**
     * Returns the number of traces
     */
    public int traceCount() { return traces.size();}
    /**
     * Buffer for calculating interpolations.
     */
    protected float[] values = new float[10];
    /**
     * True of the stack is valid, false value otherwise
     */
    protected boolean valid;
    /**
     * The number of samples each profile should ultimately have
     */
    protected int sampleCount;
    /**
     * The spacing between each gage in the profile
     */
    protected float spacing;
    /**
     * The first gage depth that should be considered in the profile.
     */
    protected float offset;
    /**
     * First and last index of the traces that hold samples.
     */protected int firstIndex, lastIndex;

    /**
     * Encoded strings, decoded once when the class is loaded.
     */
    private static final String[] STRINGS;

    static {
        String[] decoded = new String[2];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0002';
        int position = -1;
        while (packedLength > 0) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int n = 0; n < chars.length; n++) {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 17;
                        break;
                    case 1:
                        mask = 121;
                        break;
                    case 2:
                        mask = 84;
                        break;
                    case 3:
                        mask = 6;
                        break;
                    case 4:
                        mask = 41;
                        break;
                    case 5:
                        mask = 22;
                        break;
                    default:
                        mask = 90;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (110 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
            } else {
                break;
            }
        }
        STRINGS = decoded;
    }

    /**
     * Custom Constructor
     * @param path The file to which the pfofiles should be stored to.
     * @param traceCount The number of traces to initalize.  All are assigned a position, with other fields defaulted.
     * @param source The seismic line containing the positional information for the traces.
     */
    public TraceStack(String path, int traceCount, SeismicLine source){
        valid = true;
        sampleCount = 10;
        spacing = 4.0F;
        offset = 0.0F;
        try {
            this.path = path;
            for (int i=0; i<traceCount; i++) {
                ProfileStack trace = new ProfileStack();
                trace.stationX = source.getStationX(i);
                trace.stationY = source.getStationY(i);
                traces.add(trace);
            }

            if (Tools_FileSystem.exists_file(this.path)){
                RandomAccessFile file = new RandomAccessFile(this.path, "r");
                int stored = file.readInt();

                if (stored != traceCount){
                    file.close();
                    return;
                }

                for (int i=0; i<stored; i++)
                    traces.get(i).read(file);
            } else
                save();
        } catch (Exception exc){
            ExceptionMonitor.add(exc);
        }
    }

    /**
     * Obtains the ProfileStack at the given index.
     * @param index The location of the trace.
     * @return The requested ProfileStack.
     */
    public ProfileStack getTrace(int index){
        try {
            return traces.get(index);
        } catch (Exception exc){
            ExceptionMonitor.add(exc);
            return null;
        }
    }

    /**
     * Calculates how many of the stored ProfileStack have a valid profile.
     * @return The number of traces that have defined values.
     */
    public int countNonEmpty(){
        try {
            int count = 0;

            for (ProfileStack trace : traces)
                if (trace.count() > 0)
                    count++;

            return count;
        } catch (Exception exc){
            ExceptionMonitor.add(exc);
            return 0;
        }
    }

    /**
     * Configures the class with the appropriate values.
     * @param offset  The first gage depth that should be considered in the profile.
     * @param spacing The spacing between each gage in the profile
     * @param pointCount The number of samples each profile should ultimately have
     */
    public void configure(float offset, float spacing, int pointCount){
        try {
            this.sampleCount = Math.max(pointCount, 10);
            this.values = new float[sampleCount];
            this.spacing = Math.max(spacing, 2);
            this.offset = offset;

            firstIndex = 1000000;
            lastIndex = 0;

            for (int i=0; i<traces.size(); i++){
                ProfileStack trace = traces.get(i);
                trace.configure(this.offset, this.spacing, sampleCount);

                if (trace.count() > 0) {
                    firstIndex = Math.min(firstIndex, i);
                    lastIndex = Math.max(lastIndex, i);
                }
            }
        } catch (Exception exc){
            ExceptionMonitor.add(exc);
        }
    }

    /**
     * Configures the profiles again with the current offset, spacing and sample count, after their
     * points were edited.
     */
    public void recompute(){
        configure(this.offset, this.spacing, this.sampleCount);
    }

    /**
     * Obtains the sample Field data of the index-th profile.
     * @param index The location of the requested profile in the stack.
     * @return A float array containing the data points within the given trace.
     * @throws Exception Error encountered.
     */
    public float[] valuesAt(int index) throws Exception{
        try {
            if (index <= firstIndex)
                return traces.get(firstIndex).getValues();

            if (index >= lastIndex)
                return traces.get(lastIndex).getValues();

            ProfileStack trace = traces.get(index);
            if (trace.count() > 0)
                return trace.getValues();

            int back = index-1;
            ProfileStack a = traces.get(back);

            while (a.count() < 1) {
                back--;
                a = traces.get(back);
            }

            int forward = index+1;
            ProfileStack b = traces.get(forward);

            while (b.count() < 1) {
                forward++;
                b = traces.get(forward);
            }

            float span = (forward - back);
            float fa = (index-back)/span;
            float fb = (forward-index)/span;

            float[] aa = a.getValues();
            float[] ba = b.getValues();

            for (int i=0; i<sampleCount; i++)
                values[i] = fb * aa[i] + fa * ba[i];

            return values;
        } catch (Exception exc){
            ExceptionMonitor.add(exc);
            throw exc;
        }
    }

    /**
     * Saves all traces the profile file...
     */
    public void save(){
        try {
            RandomAccessFile file = new RandomAccessFile(path, "rw");
            file.writeInt(traces.size());

            for (int i=0; i<traces.size(); i++)
                traces.get(i).write(file);
        } catch (Exception exc){
            ExceptionMonitor.add(exc);
        }
    }

    /**
     * Whether or not the layer should be considered.
     * Specifies if this object was changed and needs to be redrawn.
     *
     * @param layer The active layer being considered.
     * @return <b>True</b> if painting should be performed.
     */
    @Override
    public boolean isActive(int layer) { return false;}

    /**
     * Tells the paint manager the order of the given layer.
     * Lower values correspond to greater placement.
     *
     * @param layer The active layer being considered.
     * @return The draw order of this object.
     */
    @Override
    public int maxLevel(int layer) { return 0;}

    /**
     * Draws this object to the layer manager.
     *
     * @param context The context being modified
     * @param layer   The layer to which this object should be drawn to.
     */
    @Override
    public void paint(PaintContext context, int layer) {
        try {
            ColorScale colors = context.colorScale;
            ViewTransform views = context.transform;
            Graphics2D graphics = context.graphics;

            graphics.setColor(Color.black);
            double xScale = views.getScaleX();
            double xOffset = views.getOffsetX();
            double yScale = views.getScaleY();
            double yOffset = views.getOffsetY();

            ProfileStack.ProfileSample sample;
            int y;

            for (int i=0; i<traces.size(); i++){
                ProfileStack trace = traces.get(i);
                trace.screenX = -999999;

                trace.screenX = (int) (xScale * i + xOffset);

                for (int j=0; j<trace.count(); j++){
                    sample = trace.getSample(j);
                    y = (int) (yScale * sample.value + yOffset);
                    graphics.fillRect(trace.screenX - 2, y - 2, 5, 5);
                }
            }
        } catch (Exception exc){
            ExceptionMonitor.add(exc);
        }
    }

    /**
     * Informs the object that a zoom event has occured.
     *
     * @param zoomX The change in the u, v space that is now visible on the screen
     * @param zoomY The change in the u, v space that is now visible on the screen
     * @param layer The layer that this object should consider.
     */
    @Override
    public void accumulateRanges(Range_Double zoomX, Range_Double zoomY, int layer) {

    }

    /**
     * Informs the object that a scroll event has occured.
     *
     * @param scroll Consolidated X and Y scroll in one object
     * @param layer  The layer that this object should consider.
     */
    @Override
    public void accumulateRange(Range_Double scroll, int layer) {

    }

    /**
     * Informs the object that a resize event has occured.
     *
     * @param context The painting context that can be edited
     */
    @Override
    public void setup(PaintContext context) {

    }
}
