package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.ColumnSelectorWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class MultiTimeShift extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener {

    protected Ensemble ensemble;
    protected JTabbedPane tabs;
    protected ArrayList<ColumnSelectorWidget> parameterWidgets;
    protected ArrayList<JCheckBox> checkBoxes;
    protected ArrayList<JTextField> textFields;
    protected ArrayList<String> titleKeys = new ArrayList<>();
    protected ArrayList<String> stringKeys = new ArrayList<>();
    protected ArrayList<String> valueKeys = new ArrayList<>();
    protected ArrayList<String> enabledKeys = new ArrayList<>();
    private static final String[] TEXTS;

    // Decodes the text table used by this worker.
    static {
        String[] decoded = new String[21];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char partLength = '\u0006';
        int pos = -1;
        decode:
        while (length > 0) {
            int key = 48;
            String part = encoded.substring(++pos, pos + partLength);
            int stage = -1;
            while (true) {
                char[] chars = part.toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    int mask;
                    switch (j % 7) {
                        case 0:
                            mask = 24;
                            break;
                        case 1:
                            mask = 102;
                            break;
                        case 2:
                            mask = 67;
                            break;
                        case 3:
                            mask = 12;
                            break;
                        case 4:
                            mask = 3;
                            break;
                        case 5:
                            mask = 39;
                            break;
                        default:
                            mask = 11;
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
                        partLength = '\u0006';
                        pos = -1;
                        break;
                }
                key = 121;
                part = encoded.substring(++pos, pos + partLength);
                stage = 0;
            }
        }
        TEXTS = decoded;
    }

	public MultiTimeShift() {
		super();
        ensemble = null;
        try {
            title = TEXTS[11];
            category = TEXTS[18];
            description = TEXTS[16];
            enabled = true;
            for (int i = 0; i < 4; i++) {
                titleKeys.add(TEXTS[20] + Integer.toString(i));
                stringKeys.add(TEXTS[0] + Integer.toString(i));
                valueKeys.add(TEXTS[19] + Integer.toString(i));
                enabledKeys.add(TEXTS[13] + Integer.toString(i));
            }
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

    @Override
    public String uniqueID() {
        return TEXTS[3];
    }

	public void handleMessenger(Messenger.Message message, Object o, Object b) {
        try {
            if (message == Messenger.Message.ColumnsModified || message == Messenger.Message.ProjectVersionChanged) {
                refresh();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
	}

    public void handleGenericObjectListener(Object o, Object b) {
        try {
        	RefractionContext.refreshState();
            broadcast(this, TEXTS[5]);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
		    for (int i = 0; i < parameterWidgets.size(); i++) {
		        if (e.getSource() == checkBoxes.get(i)) {
                    parameters.bool_put(enabledKeys.get(i), checkBoxes.get(i).isSelected());
                }
                if (e.getSource() == textFields.get(i)) {
                    parameters.double_put(valueKeys.get(i), Double.parseDouble(textFields.get(i).getText()));
                }
            }
			broadcast(this, TEXTS[8]);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void getParametersFromWidget() {
		try {
			if (null == tabs)
				return;
			RefractionContext.refreshState();
            for (int i = 0; i < parameterWidgets.size(); i++) {
                parameters.bool_put(enabledKeys.get(i), checkBoxes.get(i).isSelected());
                parameters.double_put(valueKeys.get(i), Double.parseDouble(textFields.get(i).getText()));
            }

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
			if (null == tabs) {
				tabs = new JTabbedPane();
                checkBoxes = new ArrayList<JCheckBox>();
                textFields = new ArrayList<JTextField>();
                parameterWidgets = new ArrayList<ColumnSelectorWidget>();

                for (int i = 0; i < titleKeys.size(); i++) {
				    LinearLayoutWidget widget = LinearLayoutWidget.vert(0, null);
                    String label = String.format(TEXTS[2], i+1);
                    tabs.addTab(label, widget);

                    ColumnSelectorWidget columnSelectorWidget = new ColumnSelectorWidget(null, 0, parameters, this, titleKeys.get(i), stringKeys.get(i), TEXTS[7], TEXTS[6]);
                    JCheckBox caheckBox = new JCheckBox(TEXTS[1]);
                    caheckBox.addActionListener(this);
                    checkBoxes.add(caheckBox);
                    JTextField textField = new JTextField(TEXTS[12]);
                    textField.addActionListener(this);
                    textFields.add(textField);
                    parameterWidgets.add(columnSelectorWidget);
                    columnSelectorWidget.addSimple(2, new JLabel(TEXTS[10]), textField);
                    columnSelectorWidget.addSimple(3, new JLabel(" "), caheckBox);

                    widget.addComponent(columnSelectorWidget, 0);

                    double value = parameters.double_get(valueKeys.get(i), 1.);
                    textField.setText(Double.toString(value));
                    boolean enabled = parameters.bool_get(enabledKeys.get(i), false);
                    caheckBox.setSelected(enabled);
				    widget.addStretch(10);
                }
				refresh();
                Tools_FontChanger.changeSizeOfFont(tabs, -2, null, true);
                Messenger.singleton().addListener(this);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
		return tabs;
	}

	protected void refresh() {
	}
	
    public boolean requiresTraceTableColumns() {
        try {
            for (int i = 0; i < titleKeys.size(); i++) {
                String inputTitle = parameters.string_get(titleKeys.get(i), TEXTS[4]);
                boolean enable = parameters.bool_get(enabledKeys.get(i), false);
                if (enable && inputTitle.equalsIgnoreCase(TEXTS[15])) {
                    return true;
                }
            }
            return false;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

	protected void work(Ensemble protectedData) throws Exception {
		try {
			ensemble = protectedData;
            if (null != tabs) {
                for (int i = 0; i < valueKeys.size(); i++) {
                    parameters.double_put(valueKeys.get(i), Double.parseDouble(textFields.get(i).getText()));
                }
            }
            for (int i = 0; i < titleKeys.size(); i++) {
                String title = parameters.string_get(titleKeys.get(i), TEXTS[9]);
                String inputTitle = parameters.string_get(stringKeys.get(i), TEXTS[4]);
                double multiplicationFactor = parameters.double_get(valueKeys.get(i), 1.);
                boolean enable = parameters.bool_get(enabledKeys.get(i), false);

                if (enable && ensemble.dictionary().containsEntry(title, inputTitle)) {
                    int titleIndex = ensemble.dictionary().getEntryIndex(title, inputTitle);
                    for (int traceIndex = 0; traceIndex < ensemble.traceCount(); traceIndex++) {
                        EnsembleTrace trace = ensemble.trace(traceIndex);

                        double info_Shift = multiplicationFactor * trace.header().getDouble(titleIndex);
                        trace.data().addShiftToFirstSampleCoord((float) info_Shift);
                    }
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
                    return TEXTS[17];
            }
        } catch (Exception ex) {
            throw ex;
        }
        return TEXTS[14];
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
