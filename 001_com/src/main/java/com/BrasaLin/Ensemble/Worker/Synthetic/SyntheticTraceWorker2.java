/*
 * Generates synthetic refraction traces in place for every trace of an ensemble. An editor widget
 * collects a duration plus per-layer velocity, thickness, offset, angle and spread values.
 * storeParameters clamps these into the worker's parameter store, and work reads them back to fill
 * each trace with uniform noise plus one decaying cosine wavelet per layer, placed at an onset
 * time from computeVelocity. The five field lists are built together in editorWidget and indexed
 * in parallel by layer, and nothing is stored until that widget exists.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.Calculator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Random;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Creates a synthetic multilayer model for a refraction data set
 */
public class SyntheticTraceWorker2 extends EnsembleWorker_Base implements ActionListener {
	protected boolean needsInput;
	protected boolean needsParameterInput;
	protected boolean valid;
	protected boolean visibleInMenu;

	/**
	 * Set by work before any early return and handed out by output; while null, outputValid
	 * reports false.
	 */
	protected Ensemble ensemble = null;
	/**
	 * Built once by editorWidget; while null, storeParameters returns without touching the
	 * parameters.
	 */
	protected LinearLayoutWidget layoutWidget = null;
	protected ArrayList<JTextField> primaryFields; // velocity
	protected ArrayList<JTextField> secondaryFields; // thickness
	protected ArrayList<JTextField> offsetFields;
	protected ArrayList<JTextField> angleFields;
	protected ArrayList<JTextField> spreadFields;
	protected JTextField durationField;
	/**
	 * Sets the number of rows in every field list and the loop count in storeParameters,
	 * editorWidget and work, so all five lists must hold this many entries.
	 */
	protected final static int LAYER_COUNT = 5;
	protected Calculator mathHelper = new Calculator();
	private static final String[] STRINGS;

	// decodes the packed string table
	static {
		// The 19 slots are prefilled so any slot the loop does not reach is never null when the
		// constructor and labels index into it.
		String[] decoded = new String[19];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\r';
		int position = -1;
		// Each pass reads a part whose length is the character just before it in the packed text,
		// transforms it, appends it to the table and then moves to the next length character.
		outer: while (packedLength > 0) {
			int key = 85;
			position++;
			String part = packed.substring(position, position + partLength);
			int stage = -1;
			while (true) {
				char[] chars = part.toCharArray();
				int index = 0;
				while (true) {
					if (chars.length <= index) {
						String value = new String(chars).intern();
						switch (stage) {
						case 0:
							decoded[count++] = value;
							if ((position += partLength) < packedLength) {
								partLength = packed.charAt(position);
								break;
							}
							break outer;
						default:
							decoded[count++] = value;
							if ((position += partLength) < packedLength) {
								partLength = packed.charAt(position);
								continue outer;
							}
							packed = "";
							packedLength = "".length();
							partLength = '\f';
							position = -1;
							break;
						}
						key = 31;
						position++;
						part = packed.substring(position, position + partLength);
						stage = 0;
						break;
					}
					int mask;
					switch (index % 7) {
					case 0:
						mask = 80;
						break;
					case 1:
						mask = 46;
						break;
					case 2:
						mask = 88;
						break;
					case 3:
						mask = 72;
						break;
					case 4:
						mask = 66;
						break;
					case 5:
						mask = 86;
						break;
					default:
						mask = 84;
						break;
					}
					// Each character is XORed with the current key combined with a mask that
					// repeats every seven positions.
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
		STRINGS = decoded;
	}

	/**
	 * Exceptions are recorded rather than thrown, so a failed lookup still leaves a constructed
	 * worker.
	 */
	public SyntheticTraceWorker2() {
		try {
			title = STRINGS[13];
			category = STRINGS[0];
			description = STRINGS[18];
			visibleInMenu = true;
			needsInput = false;
			needsParameterInput = false;
		} catch (Exception E) {
			com.SoldeBex.Shared.ExceptionMonitor.add(E);
		}
	}

	@Override
	public String uniqueID() {
		return STRINGS[1];
	}

	// ------------------------------------------------------------------------
	@Override
	public void actionPerformed(ActionEvent ae) {
		try {
			storeParameters(true);
		} catch (Exception E) {
			com.SoldeBex.Shared.ExceptionMonitor.add(E);
		}
	}

	// ------------------------------------------------------------------------
	@Override
	public void getParametersFromWidget() {
		try {
			storeParameters(false);
		} catch (Exception E) {
			com.SoldeBex.Shared.ExceptionMonitor.add(E);
		}
	}

	/**
	 * Velocities are chained: VX1 starts at 500, and each layer is read with a fallback of the
	 * previous value + 100 and limits of previous + 10 to previous + 5000. For example, layer 0
	 * entered as 5000 forces layer 1 into 5010 to 10000, so the velocities always rise by at least
	 * 10 per layer.
	 */
	public void storeParameters(boolean broadcastIt) {
		try {
			if (layoutWidget == null)
				return;

			double VX0 = 500.0;
			double VX1 = VX0;

			// Duration falls back to 3000 and is held between 1000 and 6000.
			parameters.double_put(STRINGS[7], Tools_Widget.extractDouble(durationField, 3000.0, 1000.0, 6000.0));

			for (int i = 0; i < LAYER_COUNT; i++) {
				VX0 = Tools_Widget.extractDouble(primaryFields.get(i), VX1 + 100.0, VX1 + 10.0, VX1 + 5000.0);
				VX1 = VX0;
				double T = Tools_Widget.extractDouble(secondaryFields.get(i), 400.0, 10.0, 5000.0);
				// Offset is held to ±2, angle to ±360 and spread to 0 through 20.
				double Q = Tools_Widget.extractDouble(offsetFields.get(i), 0.0, -2.0, 2.0);
				double A = Tools_Widget.extractDouble(angleFields.get(i), 0.0, -360.0, 360.0);
				double AS = Tools_Widget.extractDouble(spreadFields.get(i), 0.0, 0.0, 20.0);

				parameters.double_put("" + Integer.toString(i), VX0);
				parameters.double_put("" + Integer.toString(i), T);
				parameters.double_put("" + Integer.toString(i), Q);
				parameters.double_put("" + Integer.toString(i), A);
				parameters.double_put("" + Integer.toString(i), AS);

			}
			// Only user edits broadcast; calls from getParametersFromWidget and work store
			// silently.
			if (broadcastIt)
				broadcast(this, STRINGS[4]);

		} catch (Exception E) {
			com.SoldeBex.Shared.ExceptionMonitor.add(E);
		}

	}

	// ------------------------------------------------------------------------
	@Override
	public void reloadEditorWidgetFromParams() {

	}

	@Override
	public boolean hasEditorWidget() {
		return true;
	}

	/**
	 * The widget is built on the first call only and reused afterwards. Layer i defaults to
	 * velocity 5000 + 500i and thickness 500 + 300i, so layer 2 shows 6000 and 1100.
	 */
	@Override
	public javax.swing.JComponent editorWidget() throws Exception {
		try {
			if (layoutWidget == null) {
				layoutWidget = LinearLayoutWidget.vert(3, null);

				double duration = parameters.double_get(STRINGS[7], 3000.0);
				durationField = new JTextField(Double.toString(duration));
				durationField.addActionListener(this);
				layoutWidget.addHorzPair(new JLabel(STRINGS[12]), 0, this.durationField, 10);

				primaryFields = new ArrayList<JTextField>();
				secondaryFields = new ArrayList<JTextField>();
				offsetFields = new ArrayList<JTextField>();
				angleFields = new ArrayList<JTextField>();
				spreadFields = new ArrayList<JTextField>();

				for (int i = 0; i < LAYER_COUNT; i++) {

					double d1 = parameters.double_get("" + Integer.toString(i), 5000 + 500 * i);
					double d2 = parameters.double_get("" + Integer.toString(i), 500 + 300 * i);

					primaryFields.add(new JTextField(Double.toString(d1)));
					secondaryFields.add(new JTextField(Double.toString(d2)));
					// JTextField(int) sets the column count, so these three fields start empty.
					offsetFields.add(new JTextField(0)); // Q
					angleFields.add(new JTextField(0)); // A
					spreadFields.add(new JTextField(0)); // A Spread
				}

				GridLayoutWidget g = layoutWidget.createGridLayoutWidget(0, null, 0);
				int row = 0;
				g.addSimple(row++, new JLabel(STRINGS[17]), new JLabel(STRINGS[2]), new JLabel(STRINGS[5]), new JLabel(STRINGS[11]), new JLabel(STRINGS[14]));

				for (int i = 0; i < LAYER_COUNT; i++) {
					primaryFields.get(i).addActionListener(this);
					secondaryFields.get(i).addActionListener(this);
					offsetFields.get(i).addActionListener(this);
					angleFields.get(i).addActionListener(this);
					spreadFields.get(i).addActionListener(this);
					g.addSimple(row++, primaryFields.get(i), secondaryFields.get(i), offsetFields.get(i), angleFields.get(i), spreadFields.get(i));
				}

				layoutWidget.addStretch(10);
				Tools_FontChanger.changeSizeOfFont(layoutWidget, -2, null, true);
				// Runs after layoutWidget is assigned, so the initial field values are clamped and
				// stored at once.
				getParametersFromWidget();
			}
			return layoutWidget;
		} catch (Exception E) {
			com.SoldeBex.Shared.ExceptionMonitor.add(E);
			// Unlike the other methods, this rethrows after recording, so the caller sees the
			// failure.
			throw E;
		}
	}

	/**
	 * Returns 1000 times the square root of velStar, or 0 when velStar is not positive. For
	 * example, offset 1000 and hh 0 give t0star 1 and h0star 0, so velStar is 1 and the result is
	 * 1000. The 1e-20 term keeps the denominator nonzero when every other term is zero.
	 */
	protected double computeVelocity(double offset, double hh, double Vlayer, double Vprev) {
		double t0star = offset * offset * 1.0E-6;
		double h0star = hh * hh;
		double VlayerStar = Vlayer * Vlayer;
		double numerator = 2 * Vprev * h0star * h0star;
		double c = t0star * Vlayer * Vlayer;

		double denominator = 1.0E-20 + c + (1 + 2 * Vprev) * h0star;
		double velStar = t0star + (h0star - (numerator / denominator)) / VlayerStar;
		if (velStar > 0) {
			return 1e3 * Math.sqrt(velStar);
		} else {
			return 0;
		}
	}

	//----------------------------------------------------------------------------------------------
	protected void work(Ensemble E0) throws Exception {
		try {
			ensemble = E0;
			// An empty ensemble still counts as output, since ensemble was assigned first.
			if (E0.traceCount() < 1)
				return;

			// Refreshes the parameters from the widget when it has been built.
			storeParameters(false);

			double DUR = parameters.double_get(STRINGS[8], 3000.0);// duration
			double dt = 4.0;
			// Rounds to the nearest sample; 3000 ms at 4 ms gives 750 samples.
			int maxSamp = (int) (0.5 + DUR / dt);
			// One buffer is reused for every trace; the noise loop below overwrites every sample
			// before each trace is built.
			float samps[] = new float[maxSamp];
			Random r = new Random();
			// Header indices are looked up once and reused for every trace.
			int offIx = E0.dictionary().getEntryIndex(STRINGS[6], STRINGS[9]);
			int angleIx = E0.dictionary().getEntryIndex(STRINGS[16], STRINGS[3]);

			for (int ii = 0; ii < E0.traceCount(); ii++) {
				// create traces.
				// start with noise
				for (int s = 0; s < maxSamp; s++)
					samps[s] = 0.4f * (0.5f - ((float) r.nextDouble())); // offset
																			// by
																			// 0.5
																			// so
																			// that
																			// it
																			// averages
																			// out
																			// to
																			// zero.

				EnsembleTrace E = E0.trace(ii);
				double offsetInFeet = E.header().getDouble(offIx);
				double azimuthInDeg = E.header().getDouble(angleIx);

				// apply the model
				// compute the first arrival

				for (int layerIx = 0; layerIx < LAYER_COUNT; layerIx++) {
					double Vprev = parameters.double_get("" + Integer.toString(layerIx), 0f);
					double Vlayer = parameters.double_get("" + Integer.toString(layerIx), 5000 + 500 * layerIx); // Vlayer
					double thickness = 0.001 * parameters.double_get("" + Integer.toString(layerIx), 1000.0f);
					double Angle = parameters.double_get("" + Integer.toString(layerIx), 0.0f); // [degrees]
					double ASpread = parameters.double_get("" + Integer.toString(layerIx), 0.0f); // [percent]

					// convert angle to radians
					Angle = Angle * Math.PI / 180.0;

					// apply anisotropy
					double h0 = thickness;

					// Spread is a percent. Velocity 5000 with spread 10 gives 5500 along the long
					// axis and 4500 along the short one.
					double longVpt = Vlayer * (1.0 + 0.01 * ASpread);
					double shortVpt = Vlayer * (1.0 - 0.01 * ASpread);
					double ca = Math.cos(Angle - azimuthInDeg);
					double sa = Math.sin(Angle - azimuthInDeg);

					// v1*v1 = longVpt**2; v2*v2 = shortVpt**2; a = ca**2, b =
					// sa**2;
					// phi_0 = 1/sqrt(a/v1**2 + b/v2**2)
					double phi_0 = (ca * ca) / (longVpt * longVpt) + (sa * sa) / (shortVpt * shortVpt);
					// The result is the direction-dependent velocity. When ca is 1 and sa is 0, it
					// equals longVpt exactly.
					phi_0 = 1.0 / Math.sqrt(phi_0);

					// Layer conversion
					Vlayer = phi_0;// new layer velocity

					// find initial arrival time
					// Vlayer is layer velocity
					double tOnset = 0.001 * computeVelocity(h0 * 1000, offsetInFeet, Vlayer, Vprev);

					// create the energy
					for (int s = 0; s < maxSamp; s++) {
						// Sample s sits at s·dt·0.001, so sample 100 is at 0.4, and dd is its
						// absolute distance from the onset.
						float dd = (float) Math.abs(tOnset - s * 0.001 * dt);
						// add wavelet to data
						float toBeAdded = (float) (Math.cos(dd / 0.007f) * Math.exp(-dd / 0.012f));
						samps[s] = samps[s] + 5.0f * toBeAdded;
					}

				}

				// Writes the samples into the trace with a 4 ms interval starting at 0, replacing
				// its previous data.
				E.data().insertArray(samps, maxSamp);
				E.data().setSampleInterval((float) dt);
				E.data().setFirstSampleCoord(0.0f);
			}
		} catch (Exception E) {
			com.SoldeBex.Shared.ExceptionMonitor.add(E);
			// A failure marks the worker invalid and keeps the message, but ensemble stays set, so
			// outputValid can still report true.
			valid = false;
			errorMessage = E.getMessage();
		}
	}

	// ------------------------------------------------------------------------------------------------
	// interface declaration
	public int outputCount() {
		return 1;
	}

	/**
	 * True only for output 0, and only once work has stored an ensemble.
	 */
	public boolean outputValid(int output) throws Exception {
		if (output != 0)
			return false;

		if (ensemble != null)
			return true;
		else
			return false;
	}

	public String outputName(int output) throws Exception {
		if (output == 0)
			return STRINGS[10];
		return STRINGS[15];
	}

	// ------------------------------------------------------------------------------------------------
	@Override
	public Ensemble output(int output) throws Exception {
		// Returns the same ensemble object passed to work, whose traces were rewritten in place.
		if (output == 0)
			return ensemble;
		else
			return null;
	}

}
