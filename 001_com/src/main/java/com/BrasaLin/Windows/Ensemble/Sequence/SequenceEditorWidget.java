/*
 * Builds a vertical editor panel for one sequence: a read-only path field, open, save, save-as and
 * new buttons, and a worker list, and keeps that sequence in step with an XML file. The
 * constructor creates the sequence, builds the controls, picks a default file name from the string
 * table when none is given, loads the file from a home subdirectory, and then starts a two-second
 * timer. The text of the path field is the only record of the current file: save writes to it, and
 * each button handler changes it before saving or loading. Timer ticks save only when the sequence
 * reports itself dirty, and syncEnabled gates every save. A static mode selects the pixel offset
 * that the strip panel checks while painting.
 */
package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.SequenceXmlIO;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Tools.IconType;
import com.BrasaLin.Tools.ToolIcons;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.filechooser.FileNameExtensionFilter;

public class SequenceEditorWidget extends LinearLayoutWidget implements
        ActionListener, GenericObjectListener.Listener {
    /**
     * Created in the constructor with the given type, then shared with the worker pane and passed
     * to every XML load and save.
     */
    protected EnsembleWorker_Sequence sequence = null;

    /**
     * When false, save returns at once, so timer ticks, the save buttons and getSequence write
     * nothing.
     */
    protected boolean syncEnabled = true;
    /**
     * buildUi replaces this instance with the field it creates inside its own layout; this initial
     * value only keeps the field non-null if buildUi fails.
     */
    protected JTextField fileNameField = new JTextField();
    protected JButton openButton, saveButton, saveAsButton, newButton;

    protected SequenceWorkerPane workerList;

    /**
     * Fires actionPerformed every 2000 ms with the timer itself as the source.
     */
    protected Timer pollTimer = new Timer(2000, this);

    public SequenceEditorWidget(String sequenceFileName,
                                 EnsembleWorker_Sequence.SequenceType sequenceType) {
        super(LinearLayoutWidget.Direction.Vertical, 0, null);
        try {
            sequence = new EnsembleWorker_Sequence(sequenceType);
            buildUi();
            // Built after buildUi, so the worker list is added after the layout holding the path
            // field and buttons.
            workerList = new SequenceWorkerPane(sequence);

            addComponent(workerList, 10);

            // A null name falls back to one table entry, and the length check that follows also
            // catches an empty fallback, replacing it with a second entry.
            if (sequenceFileName == null)
                sequenceFileName = strings[8];

            if (sequenceFileName.length() < 1) {
                sequenceFileName = strings[5];
            }

            // The path is the home subdirectory, then the name, then the suffix entry strings[4],
            // the same suffix that save-as and new enforce.
            String pathToOpen = SharedApplicationData.singleton().homeSubDirectory(strings[3]) + "" + sequenceFileName + "" + strings[4];
            loadFile(pathToOpen);

            // Started only after the load, so the first tick checks the loaded sequence; if any
            // earlier step throws, the catch skips this and no autosave runs.
            pollTimer.start();

        } catch (Exception E) {
            ExceptionMonitor.add(E);
        }
    }

    public void refresh() {
        try {
            workerList.toggleSelectedWorker();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public String getFileName() {
        try {
            return fileNameField.getText();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        // Reached only if reading the field throws; a table entry is returned in place of a path.
        return strings[2];
    }

    public void loadFile(String pathToOpen) {
        try {
            // The path is shown before loading, so even when the load throws, the field and every
            // later save point at this path.
            fileNameField.setText(pathToOpen);
            SequenceXmlIO.loadSequenceWithNotify(sequence, pathToOpen);
            // The project is set after loading; save does the same before writing.
            sequence.setRefractionStaticsProject(RefractionContext.getCurrentProject());
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void addToolbar() {
        try {

            createLinearLayoutWidget(Direction.Horizontal, 0, strings[0], 0);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected JComponent buildUi() {
        try {
            LinearLayoutWidget lyt = createLinearLayoutWidget(Direction.Vertical, 0, "", 0);
            fileNameField = lyt.createTextField("", null, 0);
            // Read-only, so the path changes only through loadFile and the button handlers.
            fileNameField.setEditable(false);
            Tools_FontChanger.changeSizeOfFont(fileNameField, -2);
            LinearLayoutWidget buttonLayout = lyt.createLinearLayoutWidget(Direction.Horizontal, 0, null, 0);
            // Every button registers this widget as its listener, and actionPerformed tells them
            // apart by comparing the event source.
            openButton = ToolIcons.addButton(buttonLayout, IconType.FileOpen, strings[6], this);

            saveButton = ToolIcons.addButton(buttonLayout, IconType.FileSave, strings[11], this);
            saveAsButton = ToolIcons.addButton(buttonLayout, IconType.FileSaveAs, strings[9], this);

            newButton = ToolIcons.addButton(buttonLayout, IconType.FileNew, strings[10], this);

            buttonLayout.addStretch(10);

            return lyt;
        } catch (Exception E) {
            ExceptionMonitor.add(E);
            return null;
        }
    }

    public EnsembleWorker_Sequence getSequence() {
        try {
            // save catches its own exceptions, so the sequence is still returned after a failed
            // write; null is returned only if something outside save throws.
            save();
            return sequence;
        } catch (Exception E) {
            ExceptionMonitor.add(E);
        }
        return null;
    }

    @Override
    public void handleGenericObjectListener(Object o, Object o2) {
        try {
            if (o instanceof EnsembleWorker_Base && o2 != null) {
                if (o2 instanceof String) {
                    String event = (String) o2;

                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void save() {
        try {
            if (!syncEnabled)
                return;
            // The project is set and the widget values are pulled into the sequence before
            // writing; writing first would save stale parameters.
            sequence.setRefractionStaticsProject(RefractionContext.getCurrentProject());
            sequence.getParametersFromWidgets();
            SequenceXmlIO.saveSequenceToFile(sequence, fileNameField.getText());
        } catch (Exception E) {
            ExceptionMonitor.add(E);
        }
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        try {
            if (actionEvent.getSource() == pollTimer) {
                if (sequence.isDirty()) {
                    save();
                }
                return;
            }
            if (actionEvent.getSource() == saveButton) {
                save();
                return;
            }
            if (actionEvent.getSource() == saveAsButton) {
                // A null result means the chooser was cancelled, and nothing changes.
                String fileName = Tools_Chooser.getSaveFileName(strings[12]);

                if (fileName == null)
                    return;
                fileName = Tools_Strings.confirmSuffix(fileName, strings[4]);

                // The field is set before save because save writes to the field text, and later
                // timer saves also go to this new file.
                fileNameField.setText(fileName);
                save();
                return;
            }
            if (actionEvent.getSource() == newButton) {
                // The chooser receives the suffix entry here, where save-as passes strings[12].
                String fileName = Tools_Chooser.getSaveFileName(strings[4]);
                if (fileName == null)
                    return;
                fileName = Tools_Strings.confirmSuffix(fileName, strings[4]);

                // The sequence is cleared and then saved at once, so the chosen file is written
                // with the cleared content.
                sequence.clear();
                fileNameField.setText(fileName);
                save();
                return;
            }
            if (actionEvent.getSource() == openButton) {
                // The filter is built on each click from a description entry and the suffix entry.
                FileNameExtensionFilter FILTER_SEQUENCE = new FileNameExtensionFilter(strings[7], strings[4]);
                String pathToOpen = Tools_Chooser.getFileName(strings[1], FILTER_SEQUENCE);
                if (pathToOpen == null)
                    return;
                fileNameField.setText(pathToOpen);
                // Unlike loadFile, this path does not reset the refraction project after loading.
                SequenceXmlIO.loadSequenceWithNotify(sequence, pathToOpen);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Shared by every instance.
     */
    private static int mode = 0;

    public static void setMode(int mode) {
        SequenceEditorWidget.mode = mode;
    }

    public static int getMode() {
        return SequenceEditorWidget.mode;
    }

    /**
     * Mode 0 gives 40 and any other mode gives 0; the strip panel stops painting when it gets 0.
     */
    public static int getOffset() {
        if (getMode() == 0)
            return 40;
        return 0;
    }

    private static final String[] strings;

    // the strings are stored XOR-encoded and decoded once when the class loads
    static {
        // Every slot starts as an empty string, so indices that decode never fills are never null.
        String[] decoded = new String[13];
        java.util.Arrays.fill(decoded, "");
        // The second call continues filling at the index that the first call returns.
        int count = decode(decoded, 0, "", 21, 95);
        decode(decoded, count, "", 13, 43);
        strings = decoded;
    }

    /**
     * Each chunk of length characters is XORed position by position with key ^ mask(index) and
     * interned. The character after the chunk gives the length of the next chunk. The method
     * returns the next free index, and an empty packed string leaves count unchanged.
     */
    private static int decode(String[] target, int count, String packed, int length, int key) {
        int pos = 0;
        while (packed.length() > 0) {
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                chars[index] ^= key ^ mask(index);
            }
            target[count++] = new String(chars).intern();
            pos += length;
            if (pos >= packed.length())
                return count;
            length = packed.charAt(pos);
            pos++;
        }
        return count;
    }

    private static int mask(int index) {
        // The mask repeats every seven positions, so index 7 uses the same value as index 0.
        switch (index % 7) {
            case 0:
                return 103;
            case 1:
                return 72;
            case 2:
                return 54;
            case 3:
                return 25;
            case 4:
                return 34;
            case 5:
                return 67;
            default:
                return 119;
        }
    }
}
