/*
 * Shows the workers of an EnsembleWorker_Sequence in a vertical split pane: the top holds the
 * worker list and a column of buttons, the bottom holds the editor of the selected worker. Button
 * clicks and menu picks are passed on to the sequence. The pane registers as the sequence's
 * listener, so list and selection changes come back through handleGenericObjectListener, which
 * sets which buttons are enabled and swaps the bottom component. resetControls uses the buttons
 * that createToolbar builds, so createToolbar must run first. The constructor and every method
 * catch exceptions and hand them to ExceptionMonitor instead of throwing.
 */
package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Tools.IconType;
import com.BrasaLin.Tools.ToolIcons;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Serves as list-selection listener, button action listener, worker-menu callback and sequence
 * change listener all at once, so each handler checks its event source or flags.
 */
public class SequenceWorkerPane extends JSplitPane implements ListSelectionListener,
                                                             ActionListener,
                                                             WorkerMenuButton.WorkerSelectionListener,
                                                             GenericObjectListener.Listener {
    protected EnsembleWorker_Sequence sequence;
    protected JButton moveEarlierButton;
    protected JButton moveLaterButton;
    protected JButton toggleButton;
    protected JButton deleteButton;
    protected JButton deleteAllButton;
    protected SequenceScrollWidget workerList;
    protected WorkerMenuButton controlPanel;
    protected JPanel emptyPanel = new JPanel();
    /**
     * Tooltip texts for the buttons plus one console message, looked up by fixed index; the table
     * has eight slots.
     */
    private static final String[] STRINGS;

    static {
        // Strings are stored XOR-encoded in two packed blocks, the first decoded with key 126 and
        // the second with key 3; every chunk after the first is preceded by a length character.
        final int[] mask = {60, 58, 121, 72, 25, 55, 3};
        String[] decoded = new String[8];
        // Pre-filling keeps every slot non-null even if fewer than eight chunks are decoded.
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = '\t';
        // Starts at -1 because each pass increments position first; after a chunk it points at the
        // next length character, which that increment then skips.
        int position = -1;
        int key = 126;
        boolean secondBlock = false;
        while (packedLength > 0) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++)
                chars[k] = (char) (chars[k] ^ (key ^ mask[k % 7]));
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            // While data remains, the character at position gives the next chunk's length.
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            // After the first block ends, the state is reset for the second block with its own
            // first chunk length and key; when the second block ends, the loop stops.
            if (secondBlock)
                break;
            secondBlock = true;
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0014';
            position = -1;
            key = 3;
        }
        STRINGS = decoded;
    }

    public SequenceWorkerPane(EnsembleWorker_Sequence sequence) {
        super(JSplitPane.VERTICAL_SPLIT);
        try {
            this.sequence = sequence;
            // Registering here is what routes later list and selection changes into
            // handleGenericObjectListener.
            this.sequence.addListener(this);
            setTopComponent(createToolbar());
            emptyPanel.setMinimumSize(new Dimension(300, 300));
            setBottomComponent(emptyPanel);
            // Disables all four selection-dependent buttons and swaps emptyPanel for a blank
            // JLabel until a worker is selected.
            resetControls();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Does the same as the toggle button; when getSelectedWorker returns null, the icon stays as
     * it is.
     */
    public void toggleSelectedWorker() {
        try {
            sequence.toggleSelected();
            EnsembleWorker_Base worker = sequence.getSelectedWorker();
            if (worker != null)
                updateToggleButton(worker);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected JComponent createToolbar() {
        try {
            LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);
            workerList = new SequenceScrollWidget(sequence);
            // Weight 10 lets the list take the spare width, while the button column gets weight 0.
            layout.addComponent(workerList, 10);
            LinearLayoutWidget buttonLayout = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null, 0);
            // True only for Interactive sequences; WorkerMenuButton receives it as is, with this
            // pane as its selection callback.
            boolean middle = sequence.getType() == EnsembleWorker_Sequence.SequenceType.Interactive;
            controlPanel = new WorkerMenuButton(sequence, middle, this);
            buttonLayout.addComponent(controlPanel, 0);
            // The two stretches separate the menu button, the move and toggle group, and the
            // delete group.
            buttonLayout.addStretch(10);
            moveEarlierButton = ToolIcons.addButton(buttonLayout, IconType.Up, STRINGS[2], this);
            moveLaterButton = ToolIcons.addButton(buttonLayout, IconType.Down, STRINGS[0], this);
            toggleButton = ToolIcons.addButton(buttonLayout, IconType.Toggle_OnState, STRINGS[3], this);
            buttonLayout.addStretch(10);
            deleteButton = ToolIcons.addButton(buttonLayout, IconType.Delete, STRINGS[6], this);
            deleteAllButton = ToolIcons.addButton(buttonLayout, IconType.DeleteAll, STRINGS[7], this);
            return layout;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    @Override
    public void handleGenericObjectListener(Object source, Object object) {
        try {
            if (source == sequence) {
                // Resets first, then re-enables controls for the current selection; the bounds
                // check returns early when nothing is selected, that is, a negative index.
                if (sequence.changeState.listChanged) {
                    resetControls();
                    if (sequence.size() < 1)
                        return;
                    int index = sequence.getSelectedIndex();
                    if (index < 0 || index >= sequence.size())
                        return;
                    // With three workers, index 0 disables only Earlier, index 2 disables only
                    // Later, and index 1 enables both.
                    moveEarlierButton.setEnabled(index >= 1);
                    moveLaterButton.setEnabled(index < sequence.size() - 1);
                    deleteButton.setEnabled(true);
                    toggleButton.setEnabled(true);
                    EnsembleWorker_Base worker = sequence.worker(index);
                    if (worker.hasEditorWidget()) {
                        // The worker gets the shared RefractionContext before its editor widget is
                        // fetched.
                        RefractionContext context = RefractionContext.getInstance();
                        worker.setRefractionStaticsProject(context);
                        JComponent editor = worker.editorWidget();
                        // Returns when that editor is already shown, which also skips the rest of
                        // this handler.
                        if (getBottomComponent() == editor)
                            return;
                        editor.setMinimumSize(new Dimension(300, 300));
                        setBottomComponent(editor);
                    } else
                        setBottomComponent(emptyPanel);
                    updateToggleButton(worker);
                }
                // Runs the same update as the list branch, but without resetting first.
                if (sequence.changeState.selectionChanged) {
                    int index = sequence.getSelectedIndex();
                    if (index >= 0 && index < sequence.size()) {
                        moveEarlierButton.setEnabled(index >= 1);
                        moveLaterButton.setEnabled(index < sequence.size() - 1);
                        deleteButton.setEnabled(true);
                        toggleButton.setEnabled(true);
                        EnsembleWorker_Base worker = sequence.worker(index);
                        if (worker.hasEditorWidget()) {
                            RefractionContext context = RefractionContext.getInstance();
                            worker.setRefractionStaticsProject(context);
                            JComponent editor = worker.editorWidget();
                            if (getBottomComponent() == editor)
                                return;
                            editor.setMinimumSize(new Dimension(300, 300));
                            setBottomComponent(editor);
                        } else
                            setBottomComponent(emptyPanel);
                        updateToggleButton(worker);
                    }
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void onWorkerSelected(EnsembleWorker_Base worker) {
        try {
            // A worker picked from the menu is appended to the sequence.
            sequence.add(worker);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            // Buttons are told apart by object identity with the stored fields.
            if (event.getSource() == toggleButton) {
                sequence.toggleSelected();
                EnsembleWorker_Base worker = sequence.getSelectedWorker();
                if (worker != null)
                    updateToggleButton(worker);
            } else if (event.getSource() == moveLaterButton)
                sequence.moveLater();
            else if (event.getSource() == moveEarlierButton)
                sequence.moveEarlier();
            else if (event.getSource() == deleteButton)
                sequence.remove();
            else if (event.getSource() == deleteAllButton) {
                // Delete All resets the controls right here after clearing.
                sequence.clear();
                resetControls();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void resetControls() {
        try {
            moveEarlierButton.setEnabled(false);
            moveLaterButton.setEnabled(false);
            deleteButton.setEnabled(false);
            toggleButton.setEnabled(false);
            // Puts a new blank label in the bottom pane, not emptyPanel.
            setBottomComponent(new JLabel());
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void updateToggleButton(EnsembleWorker_Base worker) {
        try {
            // The icon and tooltip follow the worker's toggledOn flag.
            if (worker.toggledOn) {
                toggleButton.setIcon(ToolIcons.sharedFifthIcon());
                toggleButton.setToolTipText(STRINGS[5]);
            } else {
                toggleButton.setIcon(ToolIcons.sharedSixthIcon());
                toggleButton.setToolTipText(STRINGS[4]);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent event) {
        try {
            // Intermediate events from a drag that is still in progress are ignored.
            if (event.getValueIsAdjusting())
                return;
            System.out.println(STRINGS[1]);
            resetControls();
            if (sequence.size() < 1)
                return;
            // The index is fixed at 0, so this always uses the first worker, whatever the list
            // event held.
            int index = 0;
            if (index < 0 || index >= sequence.size())
                return;
            moveEarlierButton.setEnabled(index >= 1);
            moveLaterButton.setEnabled(index < sequence.size() - 1);
            deleteButton.setEnabled(true);
            toggleButton.setEnabled(true);
            EnsembleWorker_Base worker = sequence.worker(index);
            // Unlike the sequence handler, this sets no RefractionContext and no minimum size;
            // with no editor, the bottom keeps the blank label from resetControls.
            if (worker.hasEditorWidget())
                setBottomComponent(worker.editorWidget());
            updateToggleButton(worker);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
}
