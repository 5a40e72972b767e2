/*
 * Produces a sequence of generated trace ensembles as a source worker that takes no input.
 * prepareSource first pulls any editor values into the parameters, then fills two lists of sample
 * points 50 apart, with the ensemble list shifted 25 from the trace list; each point gets a
 * tapered radius, a travel time and a delay. Each hasMoreEnsembles call refills one shared
 * ensemble from the next ensemble point and advances ensembleIndex, which percentDone also reads,
 * and nextEnsemble returns that same object. Each trace sums damped-cosine pulses at arrival times
 * built from per-row distance and delay parameters and the point data. editorWidget builds the
 * parameter form lazily, and a static block fills the string table used for keys and labels.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/** Implements a worker which generates synthetic ensembles of traces */
public class SyntheticWorker extends EnsembleWorker_Base {
	protected boolean hidden;
	protected boolean needsInput;


    // Define a sample point
    protected class SamplePoint {
	/**
	 * Running number starting at 1000 within each list; hasMoreEnsembles writes it to the headers
	 * as source or receiver id.
	 */
	public int index;
	/**
	 * Position along the line; hasMoreEnsembles uses the absolute difference of two offsets as the
	 * source-receiver distance.
	 */
	public double offset;
	/**
	 * Value from taper at this offset; it is the divisor in travelTime and delay, and its average
	 * over two points gives chordTime.
	 */
	public double radius;
	/**
	 * travelTime is 1000 * spacing / radius and is scaled by 0.001 when added to the pulse arrival
	 * times; delay is the chord-based term added to waterTime.
	 */
	public double travelTime, delay;
    };

    // Member data

    protected Ensemble outputEnsemble = null; // Output ensemble

    /**
     * Receiver-side points at 0, 50, ..., limit, so 401 points for the default limit of 20000.
     */
    protected ArrayList<SamplePoint> traceSpecs = new ArrayList<SamplePoint>();
    /**
     * Source-side points at 25, 75, ..., so 400 points for the default limit; each one yields one
     * ensemble.
     */
    protected ArrayList<SamplePoint> ensembleSpecs = new ArrayList<SamplePoint>();

    /**
     * Index of the next ensemble point to build; reset by prepareSource and used by percentDone
     * for progress.
     */
    protected int ensembleIndex = 0;

    /**
     * One ensemble reused for every call; its traces are cleared each time, so a caller must
     * finish with nextEnsemble's result before asking for the next one.
     */
    protected Ensemble ensemble = new Ensemble();

    // Edit panel

    protected LinearLayoutWidget editorPanel = null;
    protected JTextField sampleRateField;
    protected JTextField pulseWidthField;
    protected JTextField depthField;
    protected JTextField spacingField;
    protected JTextField velocityField;
    protected JTextField frequencyField;
    protected JTextField offsetField;
    protected JTextField sampleCountField;
    /**
     * Five distance/delay row pairs, created by editorWidget; hasMoreEnsembles sizes its reflector
     * loop from distanceFields, so the editor must have been built first.
     */
    protected JTextField distanceFields[];
    protected JTextField delayFields[];

    public String uniqueID() {
	return strings[49];
    }

    /**
     * Piecewise-linear profile: v1 below 5000, a ramp to v2 over 5000..6000, v2 up to 6000 +
     * padAway, a ramp back over the next 1000, then v1. With padAway 8000, dist 5500 gives the
     * midpoint of v1 and v2, and dist 20000 gives v1.
     */
    public double taper(double dist, double v1, double v2, double padAway) {
	try {
	    double steep = 5000.0;
	    double beg = 6000.0;
	    double bnd1 = beg + padAway;
	    double bnd2 = bnd1 + 1000.0;
	    if (dist >= steep && dist <= beg) {
		return v1 + (v2 - v1) * (dist - steep) / (beg - steep);
	    }
	    if (dist >= bnd1 && dist <= bnd2) {
		return v2 + (v1 - v2) * (dist - bnd1) / (bnd2 - bnd1);
	    }
	    if (dist >= beg && dist <= bnd1)
		return v2;
	    return v1;
	} catch (Exception e) {
	    ExceptionMonitor.add(e);
	}
	return 1000.0;
    }

    /**
     * Scales distance over velocity by 1000; for example, a spacing of 50 at radius 1000 gives 50,
     * which the trace loop turns back into 0.05 with its 0.001 factor.
     */
    public double rateOf(double velocity, double distance) {
	return 1000.0 * distance / velocity;

    }

    public boolean prepareSource() {
	try {
	    // The widget values are read first so the chord-radius write below overwrites the key that
	    // the frequency field also sets.
	    getParametersFromWidget();
	    traceSpecs.clear();
	    ensembleSpecs.clear();
	    ensembleIndex = 0;
	    double limit = parameters.double_get(strings[52], 20000.0);
	    double spacing = parameters.double_get(strings[46], 50.0);
	    double v1 = parameters.double_get(strings[11], 1300.0);
	    double v2 = parameters.double_get(strings[38], 1000.0);
	    double depth = parameters.double_get(strings[0], 8000.0);

	    double chordRadius = 2000.0;
	    chordRadius = parameters.double_get(strings[32], chordRadius);
	    // Keeping the radius at least 200 above v1 holds chordRadius above every tapered radius up
	    // to v1, which keeps the square root in the delay term real for those points.
	    chordRadius = Math.max(chordRadius, v1 + 200.0);
	    // Stored under the key that hasMoreEnsembles reads as airSpeed, so the direct-arrival
	    // speed equals this radius.
	    parameters.double_put(strings[1], chordRadius);
	    int num = 1000;
	    for (double pos = 0.0; pos <= limit; pos += 50.0) {
		SamplePoint p = new SamplePoint();
		p.index = num++;
		p.offset = pos;
		// The two velocities are passed swapped, so the profile starts at v2 and ramps to v1 in
		// the middle section.
		p.radius = taper(pos, v2, v1, depth);
		p.travelTime = rateOf(p.radius, spacing);
		// delay = spacing * sqrt(R^2 - r^2) / (R * r); with spacing 50, R 2000 and r 1000 this is
		// 50 * 1732.05 / 2,000,000, about 0.0433.
		p.delay = spacing * Math.sqrt(chordRadius * chordRadius - p.radius * p.radius)
			/ (chordRadius * p.radius);
		traceSpecs.add(p);
	    }

	    num = 1000;
	    // Starting at 25 places each ensemble point halfway between two trace points, so no source
	    // point shares a trace point's offset.
	    for (double pos = 25.0; pos <= limit; pos += 50.0) {
		SamplePoint p = new SamplePoint();
		p.index = num++;
		p.offset = pos;
		p.radius = taper(pos, v2, v1, depth);
		p.travelTime = rateOf(p.radius, spacing);
		p.delay = spacing * Math.sqrt(chordRadius * chordRadius - p.radius * p.radius)
			/ (chordRadius * p.radius);
		ensembleSpecs.add(p);
	    }
	    return true;
	} catch (Exception e) {
	    ExceptionMonitor.add(e);
	}
	return true; // OK
    }

    public boolean hasMoreEnsembles() {
	try {
	    // Returns false once every ensemble point has been used; otherwise the shared ensemble is
	    // rebuilt and the index advances.
	    if (ensembleIndex >= ensembleSpecs.size())
		return false;
	    // Prints a message once, when the halfway ensemble is reached.
	    if (ensembleIndex == ensembleSpecs.size() / 2)
		System.out.println(strings[48]);
	    double sep = parameters.double_get(strings[55], 3000.0);
	    double traceLen = parameters.double_get(strings[45], 3000.0);
	    SamplePoint target = ensembleSpecs.get(ensembleIndex);
	    // Reuses the shared ensemble; the dictionary entries are requested again on every call to
	    // get the column indices used for the headers.
	    ensemble.clearTraces(false);
	    int labCol_Local = ensemble.dictionary().addEntry(strings[35], strings[26], DataType.Int);
	    int labCol_Shot = ensemble.dictionary().addEntry(strings[18], strings[9], DataType.Int);
	    int labCol_ShotX = ensemble.dictionary().addEntry(strings[28], strings[8], DataType.Double);
	    int labCol_ShotY = ensemble.dictionary().addEntry(strings[28], strings[34], DataType.Double);
	    int labCol_ShotZ = ensemble.dictionary().addEntry(strings[28], strings[39], DataType.Double);
	    int labCol_RecID = ensemble.dictionary().addEntry(strings[47], strings[33], DataType.Int);
	    int labCol_RecX = ensemble.dictionary().addEntry(strings[12], strings[27], DataType.Double);
	    int labCol_RecY = ensemble.dictionary().addEntry(strings[12], strings[40], DataType.Double);
	    int labCol_RecZ = ensemble.dictionary().addEntry(strings[12], strings[21], DataType.Double);
	    double distances[] = new double[distanceFields.length];
	    double delays[] = new double[distanceFields.length];
	    for (int i = 0; i < distanceFields.length; ++i) {
		distances[i] = parameters.double_get(strings[45] + Integer.toString(i), 500 + i * 200);
		delays[i] = parameters.double_get(strings[17] + Integer.toString(i), 2000 + i * 200);
	    }
	    double sampleRate = 4.0;
	    // With the default length 3000 and interval 4 this gives 750 samples.
	    int sampleCount = (int) (traceLen / sampleRate);
	    // One buffer is reset and reused for every trace in the ensemble.
	    float traceData[] = new float[sampleCount];
	    double airSpeed = parameters.double_get(strings[1], 2000.0);
	    for (SamplePoint s : traceSpecs) {
		double offset = Math.abs(s.offset - target.offset);
		// Only trace points within sep of the ensemble point, 3000 by default, get a trace, so
		// ensembles near the line ends hold fewer traces.
		if (offset > sep)
		    continue;
		EnsembleTrace trace = ensemble.addTrace();
		trace.header().putInt(labCol_Local, 1);
		trace.header().putInt(labCol_Shot, target.index);
		trace.header().putDouble(labCol_ShotX, target.offset);
		trace.header().putDouble(labCol_ShotY, 0.0);
		trace.header().putDouble(labCol_ShotZ, 1000.0);
		trace.header().putInt(labCol_RecID, s.index);
		trace.header().putDouble(labCol_RecX, s.offset);
		trace.header().putDouble(labCol_RecY, 0.0);
		trace.header().putDouble(labCol_RecZ, 1000.0);
		for (int k = 0; k < sampleCount; ++k)
		    traceData[k] = 0.0f;
		// One pulse per distance/delay row: the arrival is sqrt(a^2 + b^2) plus both scaled travel
		// times. For example, distance 500 and delay 2000 at offset 1000 give a = 0.5, b = 0.5 and
		// c of about 0.707 before the travel-time term.
		for (int th = 0; th < distanceFields.length; ++th) {
		    double a = 0.001f * distances[th];
		    double b = offset / delays[th];
		    double c = Math.sqrt(a * a + b * b);
		    c += 0.001 * (target.travelTime + s.travelTime);
		    for (int k = 0; k < sampleCount; ++k) {
			// The pulse is centred on sample time k * 0.004; the wavelet is cos(t/0.007) *
			// exp(-t/0.012) on the absolute time difference.
			float tk = (float) Math.abs(c - k * 0.001 * sampleRate);
			float ev = (float) (Math.cos(tk / 0.007f) * Math.exp(0.0 - tk / 0.012f));
			// Uniform noise in [-0.25, 0.25] is added per row, so each sample gets one noise term
			// for every reflector row.
			float rFuzz = 0.5f * (0.5f - (float) Math.random());
			float ds = 3.0f * ev + rFuzz;
			traceData[k] += ds;
		    }
		}
		// The earlier of two arrival times is used for the extra noise-free pulse: the delay path
		// at airSpeed or the offset over the mean radius of the two points.
		double waterTime = target.delay + s.delay + offset / airSpeed;
		double radiusAverage = 0.5 * (s.radius + target.radius);
		double chordTime = offset / radiusAverage;
		double c = Math.min(chordTime, waterTime);
		for (int k = 0; k < sampleCount; ++k) {
		    float tk = (float) Math.abs(c - k * 0.001 * sampleRate);
		    float ev = (float) (Math.cos(tk / 0.007f) * Math.exp(0.0 - tk / 0.012f));
		    float ds = 3.0f * ev;
		    traceData[k] += ds;
		}
		trace.data().insertArray(traceData, sampleCount);
		trace.data().setSampleInterval((float) sampleRate);
		trace.data().setFirstSampleCoord(0.0f);
	    }
	    ++ensembleIndex;
	    return true;
	} catch (Exception e) {
	    ExceptionMonitor.add(e);
	}
	return false;
    }

    /**
     * Adding 0.01 to the count avoids dividing by zero on an empty list; with 200 of 400 done this
     * gives about 49.999.
     */
    public double percentDone() {
	return 100.0 * ensembleIndex / (0.01 + ensembleSpecs.size());
    }

    /**
     * Returns the ensemble that the last hasMoreEnsembles call filled, not a fresh one.
     */
    public Ensemble nextEnsemble() {
	return ensemble;
    }

    public void reloadEditorWidgetFromParams() {
    }

    public void getParametersFromWidget() {
	try {
	    // Does nothing before the editor exists, so the parameters then keep their earlier or
	    // default values.
	    if (editorPanel == null)
		return;
	    // Row values go under string-table keys suffixed with the row index; each field is parsed
	    // with Tools_Widget.extractDouble using the three numbers given.
	    for (int i = 0; i < distanceFields.length; ++i) {
		parameters.double_put(strings[23] + Integer.toString(i),
			Tools_Widget.extractDouble(distanceFields[i], 500.0, 100.0, 3000.0));
		parameters.double_put(strings[16] + Integer.toString(i),
			Tools_Widget.extractDouble(delayFields[i], 2000.0, 500.0, 100000.0));
	    }
	    parameters.double_put(strings[56],
		    Tools_Widget.extractDouble(pulseWidthField, 50.0, 10.0, 200.0));
	    parameters.double_put(strings[53],
		    Tools_Widget.extractDouble(depthField, 1000.0, 800.0, 3000.0));
	    parameters.double_put(strings[43],
		    Tools_Widget.extractDouble(spacingField, 1500.0, 1000.0, 4000.0));
	    parameters.double_put(strings[37],
		    Tools_Widget.extractDouble(velocityField, 8000.0, 2000.0, 20000.0));
	    parameters.double_put(strings[1], Tools_Widget.extractDouble(frequencyField,
		    2000.0, 4000.0, 5000.0));
	    parameters.double_put(strings[24], Tools_Widget.extractDouble(sampleRateField,
		    40000.0, 10000.0, 100000.0));
	    parameters.double_put(strings[54],
		    Tools_Widget.extractDouble(offsetField, 3000.0, 500.0, 6000.0));
	    parameters.double_put(strings[45],
		    Tools_Widget.extractDouble(sampleCountField, 3000.0, 1000.0, 10000.0));
	} catch (Exception e) {
	    ExceptionMonitor.add(e);
	}
    }

    public boolean hasEditorWidget() { return true; }

    /**
     * Builds the form only on the first call and returns the same panel afterwards; build errors
     * are recorded and rethrown.
     */
    public JComponent editorWidget() throws Exception {
	try {
	    if (editorPanel == null) {
		editorPanel = LinearLayoutWidget.vert(3, null);
		pulseWidthField = new JTextField(strings[7]);
		depthField = new JTextField(strings[20]);
		spacingField = new JTextField(strings[5]);
		velocityField = new JTextField(strings[41]);
		frequencyField = new JTextField(strings[50]);
		sampleRateField = new JTextField(strings[51]);
		offsetField = new JTextField(strings[13]);
		sampleCountField = new JTextField(strings[42]);
		distanceFields = new JTextField[5];
		delayFields = new JTextField[5];
		GridLayoutWidget initGrid = editorPanel.createGridLayoutWidget(3, strings[3], 0);
		int m1 = 0;
		initGrid.addSimple(m1++, new JLabel(strings[44]), sampleRateField);
		initGrid.addSimple(m1++, new JLabel(strings[30]), pulseWidthField);
		initGrid.addSimple(m1++, new JLabel(strings[6]), depthField);
		initGrid.addSimple(m1++, new JLabel(strings[57]), spacingField);
		initGrid.addSimple(m1++, new JLabel(strings[2]), velocityField);
		initGrid.addSimple(m1++, new JLabel(strings[4]), frequencyField);
		initGrid.addSimple(m1++, new JLabel(strings[10]), offsetField);
		initGrid.addSimple(m1++, new JLabel(strings[25]), sampleCountField);
		initGrid = editorPanel.createGridLayoutWidget(3, strings[31], 0);
		for (int i = 0; i < distanceFields.length; ++i) {
		    // Row defaults are 500 + 500i for distance and 2000 + 200i for delay, so row 2 starts
		    // as 1500 and 2400.
		    distanceFields[i] = new JTextField(Integer.toString(500 + i * 500));
		    delayFields[i] = new JTextField(Integer.toString(2000 + i * 200));
		    initGrid.addSimple(i, new JLabel(strings[19]), distanceFields[i], delayFields[i]);
		}
		editorPanel.addStretch(10);
		// Copies the initial field texts into the parameters so they exist before any source
		// preparation.
		getParametersFromWidget();
	    }
	    return editorPanel;
	} catch (Exception e) {
	    ExceptionMonitor.add(e);
	    throw e;
	}
    }

    /**
     * Only passes the input through to the single output; a failure marks the worker unsuccessful
     * and keeps the message.
     */
    protected void work(Ensemble inputEnsemble) throws Exception {
	try {
	    outputEnsemble = inputEnsemble;
	} catch (Exception e) {
	    ExceptionMonitor.add(e);
	    success = false;
	    errorMessage = e.getMessage();
	}
    }

    public int outputCount() {
	return 1;
    }

    /**
     * Index 0 is valid only after work has stored a non-null ensemble; any other index is invalid.
     */
    public boolean outputValid(int i) throws Exception {
	try {
	    switch (i) {
	    case 0:
		return outputEnsemble != null;
	    default:
		break;
	    }
	    return false;
	} catch (Exception x) {
	    throw unwrapError(x);
	}
    }

    public String outputName(int i) throws Exception {
	try {
	    switch (i) {
	    case 0:
		return strings[29];
	    default:
		break;
	    }
	    return strings[36];
	} catch (Exception x) {
	    throw unwrapError(x);
	}
    }

    public Ensemble output(int i) throws Exception {
	try {
	    switch (i) {
	    case 0:
		return outputEnsemble;
	    default:
		break;
	    }
	    return null;
	} catch (Exception x) {
	    throw unwrapError(x);
	}
    }

    /**
     * Marks the worker as a visible source that needs no input ensemble.
     */
    public SyntheticWorker() {
	try {
	    title = strings[15];
	    category = strings[14];
	    description = strings[22];
	    needsInput = false;
	    hidden = false;
	    isSource = true;
	} catch (Exception e) {
	    ExceptionMonitor.add(e);
	}
    }

    /**
     * Returns its argument unchanged, so the output methods rethrow the original exception.
     */
    private static Exception unwrapError(Exception e) {
	return e;
    }

    private static final String strings[];

    // Decodes the string table
    static {
	// Holds 58 entries, each starting empty and filled in order as chunks are decoded.
	String[] decoded = new String[58];
	java.util.Arrays.fill(decoded, "");
	int count = 0;
	String packed = "";
	int packedLength = "".length();
	char chunkLength = '\n';
	int pos = -1;
	// Each chunk is preceded by one character giving its length; the first pass uses key 57, and
	// the inner switch moves to a second pass with key 98.
	outer: while (packedLength > 0) {
	    int key = 57;
	    pos++;
	    String chunk = packed.substring(pos, pos + chunkLength);
	    int phase = -1;
	    while (true) {
		char[] chars = chunk.toCharArray();
		int charCount = chars.length;
		int k = 0;
		while (true) {
		    if (charCount <= k) {
			String value = new String(chars).intern();
			switch (phase) {
			case 0:
			    decoded[count++] = value;
			    if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				break;
			    }
			    break outer;
			default:
			    decoded[count++] = value;
			    if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue outer;
			    }
			    packed = "";
			    packedLength = "".length();
			    chunkLength = '\t';
			    pos = -1;
			    break;
			}
			key = 98;
			pos++;
			chunk = packed.substring(pos, pos + chunkLength);
			phase = 0;
			break;
		    }
		    int mask;
		    // The mask cycles through seven values by position in the chunk, and each character is
		    // XORed with key ^ mask.
		    switch (k % 7) {
		    case 0:
			mask = 88;
			break;
		    case 1:
			mask = 97;
			break;
		    case 2:
			mask = 117;
			break;
		    case 3:
			mask = 74;
			break;
		    case 4:
			mask = 3;
			break;
		    case 5:
			mask = 107;
			break;
		    default:
			mask = 67;
			break;
		    }
		    chars[k] = (char) (chars[k] ^ (key ^ mask));
		    k++;
		}
	    }
	}
	strings = decoded;
    }

}
