/*
 * Provides an ensemble worker whose editor panel sets a threshold and a phase type (Peak, Trough
 * or NoEvent) and whose work step hands both to EnsemblePicking.pick. Widget changes flow through
 * storeWidgetValues into the parameters store and are broadcast to listeners, and work later reads
 * the stored values back. The editor is built lazily on first request and reused, so
 * storeWidgetValues needs editorWidget to have run first. Work keeps its input as the single
 * output, which output(0) then returns.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsemblePicking;
import com.BrasaLin.Refraction.PhaseType;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class EventPicker
	extends EnsembleWorker_Base
	implements IParameterWidgetListener, ActionListener, ItemListener {
	protected String groupKey;
	protected boolean resizable;
	protected boolean sortable;

	private static final String[] strings;

	protected String label = strings[2];
	/**
	 * Set by work to the input ensemble itself, so outputValid and output only see an ensemble
	 * after work has run.
	 */
	protected Ensemble outputEnsemble = null;
	protected float[] samples = null;

	/**
	 * Exceptions here are only recorded, so a failed assignment leaves that field at its default.
	 */
	public EventPicker() {
		super();
		try {
			sortable = true;
			groupKey = strings[19];
			category = strings[17];
			workerType = strings[7];
			resizable = true;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public String uniqueID() {
		return strings[9];

	}

	/**
	 * Slider changes arrive here and are stored with notification.
	 */
	public void handleParameterWidgetChanged(Object sender) {
		try {
			storeWidgetValues(true);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

	}

	@Override
	public void getParametersFromWidget() {
		try {
			if (editorLayout == null) {
				return;

			}

			// get param from widgets needed
			storeWidgetValues(false);

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

	}

	@Override
	public boolean hasEditorWidget() {
		return true;

	}

	protected LinearLayoutWidget editorLayout;
	protected SliderWidget thresholdSlider;
	protected JComboBox<String> eventCombo;
	protected JButton actionButton;

	/**
	 * The panel is built once and cached in editorLayout, and later calls return it unchanged. The
	 * pending title read first decides the button text below.
	 */
	@Override
	public JComponent editorWidget()
		throws Exception {
		String pi = PeakPickerWorker.getPendingTitle();
		try {
			if (editorLayout == null) {

				RefractionContext refractionContext = RefractionContext.getInstance();
				boolean omp_isEnabled = refractionContext.isEnabled();
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

				String lbl = strings[21];
				JLabel titleLbl = new JLabel(lbl);
				titleLbl.setBorder(BorderFactory.createRaisedBevelBorder());
				editorLayout.addComponent(titleLbl, 0);

				// Defaults to Peak when no event type has been stored.
				String ev = parameters.string_get(strings[15], PhaseType.Peak.name());

				double threshold = parameters.double_get(strings[1], 0.0);
				// The slider starts at the stored threshold, or 0.0, inside a range of -200 to
				// 200.
				thresholdSlider = new SliderWidget(this, null, strings[20], 0, threshold, -200.0, 200.0);
				thresholdSlider.setRangeLocked(false);

				Tools_FontChanger.changeSizeOfFont(thresholdSlider, -1, null, true);
				editorLayout.addComponent(thresholdSlider, 0);

				eventCombo = new JComboBox<>();
				eventCombo.addItem(PhaseType.Peak.name());
				eventCombo.addItem(PhaseType.Trough.name());
				eventCombo.addItem(PhaseType.NoEvent.name());
				// Matching ignores case, and any unknown value selects NoEvent at index 2. For
				// example, "trough" selects index 1.
				if (ev.equalsIgnoreCase(PhaseType.Peak.name()))
					eventCombo.setSelectedIndex(0);
				else if (ev.equalsIgnoreCase(PhaseType.Trough.name()))
					eventCombo.setSelectedIndex(1);
				else
					eventCombo.setSelectedIndex(2);

				// The listener is attached after the initial selection so that setting the index
				// does not store or broadcast anything.
				eventCombo.addItemListener(this);

				GridLayoutWidget gridL2 = editorLayout.createGridLayoutWidget(3, 0);
				gridL2.addSimple(0, new JLabel(strings[15]), eventCombo);

				editorLayout.createGapLabel(20);

				// With the context enabled and no pending title, strings[5] is used. In every
				// other case strings[8] is used.
				String btnText = "";
				if (omp_isEnabled) {
					btnText = strings[5];
					if (pi != null)
						btnText = strings[8];
				} else
					btnText = strings[8];
				actionButton = editorLayout.createButton(btnText, this, 0);

				editorLayout.addStretch(10);

				// This runs after all children are added, so the smaller font reaches the whole
				// panel.
				Tools_FontChanger.changeSizeOfFont(editorLayout, -2, null, true);

			}
			return editorLayout;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}

	}

	public void reset() {

	}

	/**
	 * Callers pass notify=true for live widget edits so listeners hear of the change.
	 * getParametersFromWidget passes false and only saves.
	 */
	protected void storeWidgetValues(boolean notify) {
		try {
			parameters.double_put(strings[1], thresholdSlider.getDoubleValue());

			parameters.string_put(strings[15], (String) eventCombo.getSelectedItem());
			if (notify) {
				broadcast(this, strings[4]);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

	}

	@Override
	public String getColumnName() {
		try {
	        return strings[18] + parameters.string_get(strings[3], "");

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return "";
		}

	}

	/**
	 * Fires for both deselection and selection, so one combo change stores and broadcasts twice.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		try {
			storeWidgetValues(true);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * The action button only broadcasts its message and stores nothing. Actions from any other
	 * source store the values and notify.
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		try {
			if (actionButton == ae.getSource()) {
				broadcast(this, strings[10]);
			} else
				storeWidgetValues(true);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

	}


	/**
	 * The context and pending-title calls discard their results. On any failure, success is
	 * cleared and the message is kept instead of throwing.
	 */
	protected void work(Ensemble inputEnsemble)
		throws Exception {
		PeakPickerWorker.getPendingTitle();

		try {
			RefractionContext refractionContext = RefractionContext.getInstance();
			refractionContext.isEnabled();

			// This is assigned before validation, so outputValid reports true even when the
			// dictionary check below fails.
			this.outputEnsemble = inputEnsemble;

			double thresholdValue = parameters.double_get(strings[12], 0.0);
			String ev = parameters.string_get(strings[0], PhaseType.Peak.name());

			// Without the required dictionary entry, picking is skipped and the worker reports
			// failure with a fixed message.
			if (!outputEnsemble.dictionary().containsEntry(strings[11], strings[13])) {
				this.success = false;
				this.errorMessage = strings[6];
				return;

			}

			// Unlike the editor, an unrecognised type here falls back to Peak.
			PhaseType pt = PhaseType.Peak;
			if (ev.equalsIgnoreCase(PhaseType.Trough.name()))
				pt = PhaseType.Trough;
			else if (ev.equalsIgnoreCase(PhaseType.NoEvent.name()))
				pt = PhaseType.NoEvent;

			// The threshold is narrowed from double to float for the picking call.
			EnsemblePicking.pick(inputEnsemble, pt, (float) thresholdValue);

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			this.success = false;
			this.errorMessage = ex.getMessage();
		}
	}

	public int outputCount() {
		return 1;

	}

	/**
	 * Only index 0 can be valid, and only once work has set an output.
	 */
	public boolean outputValid(int index)
		throws Exception {
		try {
			if (index != 0)
				return false;
			else {
				return outputEnsemble != null;

			}
		} catch (Exception ex) {
			throw (ex);
		}
	}

	/**
	 * Any index other than 0 gets the fallback name.
	 */
	public String outputName(int index)
		throws Exception {
		try {
			if (index == 0) {
				return strings[16];

			} else {
				return strings[14];

			}
		} catch (Exception ex) {
			throw (ex);
		}
	}

	@Override
	public Ensemble output(int index)
		throws Exception {
		try {
			if (index == 0) {
				return this.outputEnsemble;

			} else {
				return null;

			}
		} catch (Exception ex) {
			throw (ex);
		}
	}

	/* parameter editor widget */
	public void reloadEditorWidgetFromParams() {

	}

	// decodes the string table in two passes, each chunk prefixed by its length
	static {
		String key = "";
		int cipher_len = ""
			.length();
		String local_working;
		char workChar;
		int buffer_pos = -1;
		int i, keyIdx, mask;
		int count = 0;
		int stage;
		char[] charArray;
		int arraySize;
		workChar = 5;
		// Prefilling the slots means any entry never decoded reads as an empty string rather than
		// null.
		String[] res = new String[22];
		java.util.Arrays.fill(res, "");
		cases:
		while (cipher_len > 0) {
			keyIdx = 114;
			buffer_pos++;
			local_working = key.substring(buffer_pos, buffer_pos + workChar);
			stage = -1;
			while (true) {
				for (i = 0, charArray = local_working.toCharArray(), arraySize = charArray.length;
					i < arraySize; i++) {
					// The mask repeats every seven characters and depends only on the character's
					// position within the chunk.
					switch (i % 7) {
						case 0:
							mask = 113;
							break;
						case 1:
							mask = 106;
							break;
						case 2:
							mask = 119;
							break;
						case 3:
							mask = 109;
							break;
						case 4:
							mask = 68;
							break;
						case 5:
							mask = 115;
							break;
						default:
							mask = 117;
							break;
					}
					// Each character is XORed with the stage key combined with its positional
					// mask.
					charArray[i] = (char) (charArray[i] ^ (keyIdx ^ mask));
				}
				res[count++] = new String(charArray).intern();
				buffer_pos += workChar;
				// The first stage jumps back to the outer loop for each further chunk. Once its
				// data runs out, it loads the second key, and that stage stops the whole loop when
				// its data is exhausted.
				if (stage == 0) {
					if (buffer_pos >= cipher_len) {
						break cases;
					}
					workChar = key.charAt(buffer_pos);
				} else {
					if (buffer_pos < cipher_len) {
						workChar = key.charAt(buffer_pos);
						continue cases;
					}
					key = "";
					cipher_len = ""
						.length();
					workChar = 24;
					buffer_pos = -1;
				}
				keyIdx = 59;
				buffer_pos++;
				local_working = key.substring(buffer_pos, buffer_pos + workChar);
				stage = 0;
			}
		}
		strings = res;
	}
}
