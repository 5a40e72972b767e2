package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class HeaderTimeShift extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener, IParameterWidgetListener {

    protected Ensemble ensemble;
    protected LinearLayoutWidget widget;
    private static final String[] TEXTS;

    // Decodes the text table used by this worker.
    static {
        String[] decoded = new String[14];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char partLength = '\u0005';
        int pos = -1;
        decode:
        while (length > 0) {
            int key = 97;
            String part = encoded.substring(++pos, pos + partLength);
            int stage = -1;
            while (true) {
                char[] chars = part.toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    int mask;
                    switch (j % 7) {
                        case 0:
                            mask = 9;
                            break;
                        case 1:
                            mask = 88;
                            break;
                        case 2:
                            mask = 37;
                            break;
                        case 3:
                            mask = 73;
                            break;
                        case 4:
                            mask = 82;
                            break;
                        case 5:
                            mask = 83;
                            break;
                        default:
                            mask = 55;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (key ^ mask));
                }
                String text = new String(chars).intern();
                switch (stage) {
                    case 0:
                        decoded[count++] = text;
                        if ((pos += partLength) < length) {
                            partLength = encoded.charAt(pos);
                            break;
                        }
                        break decode;
                    default:
                        decoded[count++] = text;
                        if ((pos += partLength) < length) {
                            partLength = encoded.charAt(pos);
                            continue decode;
                        }
                        encoded = "";
                        length = encoded.length();
                        partLength = '\b';
                        pos = -1;
                        break;
                }
                key = 6;
                part = encoded.substring(++pos, pos + partLength);
                stage = 0;
            }
        }
        TEXTS = decoded;
    }

	public HeaderTimeShift() {
		super();
        ensemble = null;
		try {
			title = TEXTS[5];
			category = TEXTS[10];
			description = TEXTS[13];
			enabled = true;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public String uniqueID() {
		return TEXTS[1];
	}

	public void handleParameterWidgetChanged(Object b) {
		try {
			getParametersFromWidget();
			broadcast(this, TEXTS[3]);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void handleMessenger(Messenger.Message message, Object o, Object b) {
	}

    public void handleGenericObjectListener(Object o, Object b) {
        try {
        	getParametersFromWidget();
            broadcast(this, TEXTS[3]);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			broadcast(this, TEXTS[11]);

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void getParametersFromWidget() {
		try {
			if (null == widget)
				return;

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception {
        try {
            if (null == widget) {
                widget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				widget.addStretch(10);
			}
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
        return widget;
    }

    public boolean requiresTraceTableColumns() {
        return false;
    }

    protected void work(Ensemble protectedData) throws Exception {
		try {
			ensemble = protectedData;

            EnsembleHeaderDictionary dictionary = ensemble.dictionary();
            if (!dictionary.containsEntry(TEXTS[8], TEXTS[6])) {
                return;
            }
            dictionary = ensemble.dictionary();
            if (!dictionary.containsEntry(TEXTS[9], TEXTS[7])) {
                return;
            }
            int Xcolindex = ensemble.dictionary().getEntryIndex(TEXTS[2], TEXTS[7]);
            int Ycolindex = ensemble.dictionary().getEntryIndex(TEXTS[12], TEXTS[7]);

            for (int i = 0; i < ensemble.traceCount(); i++) {
                EnsembleTrace trace = ensemble.trace(i);
                float Xshft = trace.header().getFloat(Xcolindex);
                float Yshft = trace.header().getFloat(Ycolindex);

                float mstshft = 0;
                if (Math.abs(Yshft) < 2000.0F)
                    mstshft = mstshft -Yshft;
                if (Math.abs(Xshft) < 2000.0F)
                    mstshft = mstshft -Xshft;

                if (trace.hasData()) {
                    FloatArrayWrapper data = trace.data();
                    data.addShiftToFirstSampleCoord(mstshft);
                }
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            success = false;
            errorMessage = ex.getMessage();
        }
    }

    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int portIndex) throws Exception {
        try {
            if (portIndex == 0)
                return null != ensemble;
        } catch (Exception ex) {
            throw ex;
        }
        return false;
    }

    public String outputName(int portIndex) throws Exception {
        try {
            switch (portIndex) {
                case 0:
                    return TEXTS[4];
            }
        } catch (Exception ex) {
            throw ex;
        }
        return TEXTS[0];
    }

    @Override
    public Ensemble output(int portIndex) throws Exception {
        try {
            switch (portIndex) {
                case 0:
                    return ensemble;
            }
        } catch (Exception ex) {
            throw ex;
        }
        return null;
    }

    public void reloadEditorWidgetFromParams() {
    }
}
