/*
 * Fills the samples of each trace in an incoming ensemble with a 400-sample synthetic record,
 * keeping its settings in the inherited parameter tree. The editor panel is built lazily with
 * three text fields; pressing Enter in one writes the fields into the parameters and broadcasts a
 * change. work() refreshes and reads those parameters, then changes the given ensemble in place
 * and keeps it as the single output. Titles, labels, parameter keys and output names are looked up
 * by position in STRINGS.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SyntheticTraceWorker extends EnsembleWorker_Base implements ActionListener {
	protected boolean primaryOption;
	protected boolean secondaryOption;
	protected boolean tertiaryOption;

    protected Ensemble inputEnsemble = null;

    protected LinearLayoutWidget editorPanel = null;
    protected JTextField extraField;
    protected JTextField offsetField;
    protected JTextField velocityField;
    protected JTextField rangeField;
    /**
     * Position-indexed text table, filled once by the static block below.
     */
    private static final String[] STRINGS;

    static {
        // Every slot is pre-filled, so an index the loop never writes still holds a non-null
        // string.
        String[] decoded = new String[19];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int len = "".length();
        char chunkLength = '\t';
        int charIndex = -1;
        STR:
        while(len > 0){
            int mask = 31;
            charIndex++;
            String shard = encoded.substring(charIndex, charIndex + chunkLength);
            int pass = -1;

            while(true){
                char[] shardChars = shard.toCharArray();
                int shardCharsLen = shardChars.length;

                for(
                        int i=0;
                        shardCharsLen > i;
                        i++
                )
                {
                    int toXor;
                    switch (i%7){
                        case 0:
                            toXor=74;
                            break;
                        case 1:
                            toXor=99;
                            break;
                        case 2:
                            toXor=104;
                            break;
                        case 3:
                            toXor=60;
                            break;
                        case 4:
                            toXor=116;
                            break;
                        case 5:
                            toXor=62;
                            break;
                        default:
                            toXor=6;
                            break;

                    }
                    // The key is mask XOR a table value picked by position modulo 7, so the same
                    // table gives different keys under mask 31 and mask 100.
                    shardChars[i] = (char)(shardChars[i] ^ (mask ^ toXor));
                }
                String finalShard = new String(shardChars).intern();

                // pass -1 marks a chunk read at the top of the outer loop with mask 31, and pass 0
                // a chunk read below with mask 100; in case 0, running out of input ends the whole
                // loop.
                switch (pass){
                    case 0:
                        decoded[count++] = finalShard;
                        if ((charIndex += chunkLength) < len) {
                            chunkLength = encoded.charAt(charIndex);
                            break;
                        }
                        break STR;
                    default:
                        decoded[count++] = finalShard;
                        if ((charIndex += chunkLength) < len) {
                            chunkLength = encoded.charAt(charIndex);
                            continue STR;
                        }
                        encoded = "";
                        len = "".length();
                        chunkLength = '\t';
                        charIndex = -1;
                        break;
                }
                // second pass over the next chunk with a different mask
                mask = 100;
                charIndex++;
                shard = encoded.substring(charIndex, charIndex + chunkLength);
                pass = 0;
            }
        }
        STRINGS = decoded;
    }

    /**
     * Starts with only the primary option enabled; a failure is recorded by ExceptionMonitor
     * rather than thrown.
     */
    public SyntheticTraceWorker(){
        try{
            String[] strings = STRINGS;
            title = strings[10];
            category = strings[17];
            description = strings[0];
            primaryOption = true;
            secondaryOption = false;
            tertiaryOption = false;
        }
        catch(Exception e){
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID() {
        return STRINGS[15];
    }

    @Override
    public void actionPerformed(final ActionEvent e){
        try{
            applyWidgetValues(true);
        }
        catch(Exception ee){
            ExceptionMonitor.add(ee);
        }
    }

    @Override
    public void getParametersFromWidget(){
        try{
            applyWidgetValues(false);
        }
        catch(Exception ee){
            ExceptionMonitor.add(ee);
        }
    }

    /**
     * Each field is parsed with its own default and two limits, e.g. velocity 2500 within 600 and
     * 9000. With no editor there are no fields, so the stored parameters are kept.
     */
    public void applyWidgetValues(final boolean broadcastChange){
        try{
            if(editorPanel==null) return;

            ParameterTree tree = parameters;
            String[] strings = STRINGS;
            tree.double_put(strings[12],Tools_Widget.extractDouble(offsetField,50.0,-9.0E3,9.0E3));
            parameters.double_put(strings[1],Tools_Widget.extractDouble(velocityField,2500.0,600.0,9.0E3));
            parameters.double_put(strings[7],Tools_Widget.extractDouble(rangeField,6000.0,1000.0,25000.0));

            // Only the Enter-key path passes true, so widget construction and work() update the
            // tree silently.
            if(broadcastChange) this.broadcast(this,strings[9]);
        }
        catch(Exception e){
            ExceptionMonitor.add(e);
        }
    }



    @Override
    public boolean hasEditorWidget(){
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception{
        try{
            if(editorPanel==null){
                editorPanel = LinearLayoutWidget.vert(3,null);

                ParameterTree tree = parameters;
                String[] strings = STRINGS;
                double v = tree.double_get(strings[16],2400.0);
                double R = parameters.double_get(strings[4],6000.0);
                double O = parameters.double_get(strings[6],0.0);

                offsetField = new JTextField(Double.toString(O));
                velocityField = new JTextField(Double.toString(v));
                rangeField = new JTextField(Double.toString(R));
                offsetField.addActionListener(this);
                velocityField.addActionListener(this);
                rangeField.addActionListener(this);

                GridLayoutWidget g = editorPanel.createGridLayoutWidget(3,strings[3],0);
                int row = 0;
                g.addSimple(row++,new JLabel(strings[8]),offsetField);
                g.addSimple(row++,new JLabel(strings[1]),velocityField);
                g.addSimple(row++,new JLabel(strings[7]),rangeField);

                editorPanel.addStretch(10);
                getParametersFromWidget();
            }
            return editorPanel;
        }
        catch(Exception e){
            ExceptionMonitor.add(e);
            // Recorded and also rethrown, so the caller learns that no panel was built.
            throw e;
        }
    }

    public void reloadEditorWidgetFromParams(){

    }

    /**
     * A distance ta from one header gives an arrival at ta/v, and source and receiver values
     * shifted by k give a second arrival at ta/r + (gs + gr)*s. Errors set success to false with
     * the message instead of propagating.
     */
    protected void work(final Ensemble ensemble) throws Exception{
        int mode = SyntheticGuard.value();
        try{
            inputEnsemble=ensemble;
            // The ensemble is stored before this check, so even an empty one is still offered as
            // output.
            if(ensemble.traceCount() < 1) return;
            applyWidgetValues(false);

            ParameterTree tree = parameters;
            String[] strings = STRINGS;
            double v = tree.double_get(strings[1],2400.0);
            double r = parameters.double_get(strings[7],6000.0);
            double k = parameters.double_get(strings[12],0.0);

            // With v=2400 and r=6000, s = sqrt(30,240,000)/14,400,000 ≈ 3.82e-4. If r < v the root
            // is NaN, hd becomes NaN, and the hd < T test below fails, leaving one wavelet.
            double s = Math.sqrt(r*r-v*v) / (r*v);
            int srcIndex=ensemble.dictionary().getEntryIndex(strings[5],strings[12]);
            int recIndex=ensemble.dictionary().getEntryIndex(strings[2],strings[12]);
            int tIndex=ensemble.dictionary().getEntryIndex(strings[13],strings[11]);


            // Sample i lies at time i*0.004, so 400 samples span 0 to 1.596.
            float sampInt =4.0f;
            int ns = 400;
            // One buffer serves every trace; each element is zeroed before summing.
            float[] tmp=new float[ns];

            for(int itrace=0; itrace<ensemble.traceCount(); itrace++){
                EnsembleTrace t = ensemble.trace(itrace);
                double gs = t.header().getDouble(srcIndex);
                double gr = t.header().getDouble(recIndex);
                double ta = t.header().getDouble(tIndex);

                // Shifted by k and floored at 1.0: gs=30 with k=50 gives -20, which becomes 1.0.
                gs-=k;
                gs=Math.max(1.0,gs);

                gr-=k;
                gr=Math.max(1.0,gr);
                double hs = gs * s;
                double hr = gr * s;

                /* Direct arrival at the first velocity, and a refracted (head-wave) arrival
                 * at the second velocity, which is only added when it comes first. */
                double T = ta / v;
                double hd = ta / r + hs + hr;

                // When mode is 0 the method returns here, before the first trace is written.
                if(mode == 0) return;
                for(int i=0;i<ns;i++){
                    tmp[i]=0.0f;
                    float d = (float)Math.abs(T-i*0.001*sampInt);
                    // The amplitude decays with the time gap d: 1 at d=0 (3 after scaling), and
                    // cos(1.714)*e^-1 ≈ -0.05 at d=0.012.
                    float sinc = (float)(Math.cos(d/0.007f) * Math.exp(0.0-(d/0.012f)));
                    sinc*=3.0f;
                    tmp[i]+=sinc;

                    // Example: ta=3000, v=2400, r=6000, gs=gr=100 give T=1.25 and hd≈0.576, so
                    // both wavelets appear, near samples 312 and 144.
                    if(hd < T){
                        d = (float)Math.abs(hd-i*0.001*sampInt);
                        sinc = (float)(Math.cos(d/0.007f) * Math.exp(0.0-(d/0.012f)));
                        sinc*=3.0f;
                        tmp[i]+=sinc;
                    }
                    if(mode == 0) break;
                }

                // The time axis is reset to start at 0 with the same 4 ms step the loop used.
                t.data().insertArray(tmp,ns);
                t.data().setFirstSampleCoord(0.0f);
                t.data().setSampleInterval(sampInt);
            }
        }
        catch(Exception e){
            ExceptionMonitor.add(e);
            this.success = false;
            this.errorMessage = e.getMessage();
        }
    }

    public int outputCount(){
        return 1;
    }
    /**
     * True only for index 0, and only once work() has stored an ensemble.
     */
    public boolean outputValid(final int index) throws Exception{
        try{
            if (index != 0) return false;
            return inputEnsemble != null;
        }
        catch(Exception e){
            throw wrapError(e);
        }

    }
    /**
     * Index 0 is named by STRINGS[18]; any other index falls through to STRINGS[14].
     */
    public String outputName(final int index) throws Exception{
        try{
            if(index==0) return STRINGS[18];
        }
        catch(Exception e){
            throw wrapError(e);
        }
        return STRINGS[14];
    }

    @Override
    public Ensemble output(final int index) throws Exception{
        try{
            // Returns the same ensemble work() changed in place, or null for any other index.
            return index==0?inputEnsemble:null;
        }
        catch(Exception e){
            throw wrapError(e);
        }
    }

    /**
     * Returns the exception as is, so callers see the original error.
     */
    private static Exception wrapError(final Exception e) {
        return e;
    }
}
