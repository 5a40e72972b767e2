/*
 * Builds a picking menu, with nested coordinate-picking and import submenus, inside a Swing menu
 * bar and handles all of its items in one actionPerformed that compares the event source with the
 * stored item fields. The constructor reads the refraction context and its parameter tree to
 * decide whether extra viewer items and advanced export items are added. Each handler does one of
 * four things: shows a window through the shared component manager, runs a PickLauncher in a
 * chosen mode, gathers input in a dialog and passes an action object to context.runAction, or
 * broadcasts a Messenger message after a dialog finishes. Menu labels, column names and parameter
 * keys are read from a static string table that is filled once when the class loads. Exceptions
 * are logged to ExceptionMonitor and are not rethrown.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.Refraction.MoveoutTrend;
import com.BrasaLin.Action.Export.DirectoryExporter;
import com.BrasaLin.Action.Export.ShotExporter;
import com.BrasaLin.Action.Export.ShotExporter2;
import com.BrasaLin.Action.Export.SubdirectoryExporter;
import com.BrasaLin.Action.Export.SyntheticExporter;
import com.BrasaLin.Action.Export.TraceExport;
import com.BrasaLin.Action.Export.TraceExportAction;
import com.BrasaLin.Action.Import.FloatTraceImport;
import com.BrasaLin.Action.QC.ZeroColumnAction;
import com.BrasaLin.Action.TraceTable.TraceTableBuilder;
import com.BrasaLin.Action.TraceTable.TraceTableCounter;
import com.BrasaLin.Data.TraceTable.DelayTimeTrace;
import com.BrasaLin.Data.TraceTable.LogCurveTrace;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.ScreenCaptureDialog;
import com.BrasaLin.Windows.Refraction.ScreenCaptureOptionDialog;
import com.BrasaLin.Windows.Refraction.Uphole.UpholePanel;
import com.BrasaLin.Windows.Refraction.Uphole.UpholeRefractionPanel;
import com.BrasaLin.Windows.Segy.SegyPathDialog;
import com.BrasaLin.Windows.Shared.FormDialog;
import com.BrasaLin.Windows.Synthetic.ParameterDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Each item's listener is this object, so adding an item needs both a field and a matching branch
 * in actionPerformed; an item with no branch does nothing when clicked.
 */
public class PickingMenu implements ActionListener {

    /**
     * Items of the top-level menu, matched by identity against the event source; viewerThreeItem,
     * viewerFourItem, exportSaveItem and shotCheckItem stay null unless the constructor's
     * conditions add them, and a null field never matches a source.
     */
    protected JMenu pickMenu;
    protected JMenuItem reloadItem;
    protected JMenuItem viewerItem;
    protected JMenuItem viewerTwoItem;
    protected JMenuItem viewerThreeItem;
    protected JMenuItem viewerFourItem;
    protected JMenuItem pickDisplayWindowItem;
    protected JMenuItem pickListWindowItem;
    protected JMenuItem pickSummaryWindowItem;
    protected JMenuItem staticCorrectionWindowItem;
    protected JMenuItem upholeWindowItem;
    protected JMenuItem upholeRefractionWindowItem;
    protected JMenuItem pickWindowItem;
    protected JMenuItem refractionWindowItem;
    protected JMenuItem synthesisItem;
    protected JMenuItem pickParamsItem;
    protected JMenuItem pickSettingsItem;
    protected JMenuItem qcItem;
    protected JMenuItem pickBatchItem;
    protected JMenuItem traceTableItem;
    protected JMenuItem moveoutTrendItem;
    protected JMenuItem shotExportItem;
    protected JMenuItem traceExportItem;
    protected JMenuItem directoryExportItem;
    protected JMenuItem subdirectoryExportItem;
    protected JMenuItem synthesisExportItem;
    protected JMenuItem segyExportItem;
    protected JMenuItem exportSaveItem;
    protected JMenuItem shotCheckItem;

    /**
     * Items come in pairs of a plain entry and a check entry; the check entries launch
     * PickLauncher with its first argument set to true, and some of them first verify that the
     * needed columns exist.
     */
    protected JMenu pickSubMenu;
    protected JMenuItem coordsItem;
    protected JMenuItem coordsFalseItem;
    protected JMenuItem coordsReverseItem;
    protected JMenuItem ffidItem;
    protected JMenuItem ffidCheckItem;
    protected JMenuItem ffidPointItem;
    protected JMenuItem ffidPointCheckItem;
    protected JMenuItem combinedItem;
    protected JMenuItem combinedCheckItem;
    protected JMenuItem linePointItem;
    protected JMenuItem linePointCheckItem;


    /**
     * Items of the import submenu, whose handlers mostly open editing dialogs and broadcast a
     * Messenger message when the dialog reports a change.
     */
    protected JMenu importMenu;
    protected JMenuItem expandMemoryItem;
    protected JMenuItem pickStoreClearItem;
    protected JMenuItem saveItem;
    protected JMenuItem pickEditorItem;
    protected JMenuItem pickEditorClearItem;
    protected JMenuItem scaleColumnItem;

    protected JMenuItem importItem;
    protected JMenuItem importTraceItem;
    /**
     * Created once in the constructor and reused on every click, so any state these dialogs hold
     * carries over from one opening to the next.
     */
    protected ColumnNameDialog columnPicker;
    protected ColumnPickerDialog pickTool;

    /**
     * The two editors differ only in the flag passed to their constructor; pickEditorB serves
     * pickEditorClearItem and pickEditor serves pickEditorItem.
     */
    protected TraceTableExportDialog pickEditor;
    protected TraceTableExportDialog pickEditorB;

    /**
     * Created lazily on first use in actionPerformed and then kept, so later clicks reopen the
     * same instance.
     */
    protected ParameterDialog syntheticExporter;
    protected SegyPathDialog segyExporter;
    protected ImportSequenceDialog pickTracker;
    /**
     * Created lazily by runAutoPickDialog and runLayeredDialog respectively, then reused.
     */
    FormDialog firstDialog;
    FormDialog shiftDialog;
    protected PickParamsDialog pickStats;

    /**
     * The dialogs are built before the try block, so an exception there reaches the caller;
     * anything thrown while building the menu is logged, and the items not yet created stay null.
     */
    public PickingMenu(JMenuBar menubar) {
        pickMenu = new JMenu(strings[75]);
        pickSubMenu = new JMenu(strings[56]);
        importMenu = new JMenu(strings[121]);
        columnPicker = new ColumnNameDialog();
        pickTool = new ColumnPickerDialog();
        pickEditor = new TraceTableExportDialog(false);
        pickEditorB = new TraceTableExportDialog(true);
        String nm;
        try {
            RefractionContext context = RefractionContext.getContext();
            ParameterTree parameter = context.getParameterTree();
            // The advanced flag comes from a parameter-tree lookup that is compared
            // case-insensitively, so the result decides whether the final two export items exist.
            nm = parameter.string_get(strings[33], strings[96]);
            boolean isAdvanced = nm.equalsIgnoreCase(strings[52]);
            boolean isExtended = context.isExtended();
            // The menu is attached to the bar before any items are added, so a failure later in
            // this block still leaves a partly filled menu in place.
            menubar.add(pickMenu);
            reloadItem = createItem(pickMenu, strings[94]);
            pickMenu.addSeparator();
            viewerItem = createItem(pickMenu, strings[4]);
            viewerTwoItem = createItem(pickMenu, strings[127]);
            // Extended contexts get two more viewer items; without them the matching
            // actionPerformed branches can never be reached.
            if (isExtended) {
                viewerThreeItem = createItem(pickMenu, strings[15]);
                viewerFourItem = createItem(pickMenu, strings[48]);
            }
            pickMenu.addSeparator();
            pickDisplayWindowItem = createItem(pickMenu, strings[17]);
            pickListWindowItem = createItem(pickMenu, strings[23]);
            pickSummaryWindowItem = createItem(pickMenu, strings[46]);
            pickMenu.addSeparator();
            pickBatchItem = createItem(pickMenu, strings[45]);
            pickMenu.addSeparator();
            pickWindowItem = createItem(pickMenu, strings[24]);
            refractionWindowItem = createItem(pickMenu, strings[86]);
            pickMenu.addSeparator();

            staticCorrectionWindowItem = createItem(pickMenu, strings[95]);
            upholeWindowItem = createItem(pickMenu, strings[84]);
            // Shares its label with the two items above it; the three differ only in the component
            // class each one shows.
            upholeRefractionWindowItem = createItem(pickMenu, strings[84]);
            pickMenu.addSeparator();

            // The submenu is placed inside pickMenu before its items are added, so it appears
            // after the separator above.
            pickMenu.add(pickSubMenu);
            coordsItem = createItem(pickSubMenu, strings[83]);
            coordsFalseItem = createItem(pickSubMenu, strings[65]);
            coordsReverseItem = createItem(pickSubMenu, strings[60]);
            pickSubMenu.addSeparator();
            ffidItem = createItem(pickSubMenu, strings[54]);
            ffidCheckItem = createItem(pickSubMenu, strings[123]);
            pickSubMenu.addSeparator();
            ffidPointItem = createItem(pickSubMenu, strings[68]);
            ffidPointCheckItem = createItem(pickSubMenu, strings[64]);
            pickSubMenu.addSeparator();
            combinedItem = createItem(pickSubMenu, strings[38]);
            combinedCheckItem = createItem(pickSubMenu, strings[56]);
            pickSubMenu.addSeparator();
            linePointItem = createItem(pickSubMenu, strings[87]);
            linePointCheckItem = createItem(pickSubMenu, strings[93]);

            // The import submenu follows the coordinate submenu; the separator added after its
            // items goes into pickMenu, not into the submenu.
            pickMenu.add(importMenu);
            expandMemoryItem = createItem(importMenu, strings[116]);
            pickStoreClearItem = createItem(importMenu, strings[108]);
            saveItem = createItem(importMenu, strings[63]);
            pickEditorItem = createItem(importMenu, strings[27]);
            pickEditorClearItem = createItem(importMenu, strings[3]);
            scaleColumnItem = createItem(importMenu, strings[121]);
            importMenu.addSeparator();
            importItem = createItem(importMenu, strings[1]);
            importTraceItem = createItem(importMenu, strings[37]);
            synthesisItem = createItem(importMenu, strings[121]);
            pickMenu.addSeparator();

            traceTableItem = createItem(pickMenu, strings[36]);
            pickParamsItem = createItem(pickMenu, strings[70]);
            // Uses the same label as pickParamsItem, but opens a different dialog in
            // actionPerformed.
            pickSettingsItem = createItem(pickMenu, strings[70]);
            qcItem = createItem(pickMenu, strings[89]);
            moveoutTrendItem = createItem(pickMenu, strings[36]);
            shotExportItem = createItem(pickMenu, strings[34]);
            traceExportItem = createItem(pickMenu, strings[112]);
            directoryExportItem = createItem(pickMenu, strings[98]);
            subdirectoryExportItem = createItem(pickMenu, strings[101]);
            synthesisExportItem = createItem(pickMenu, strings[74]);
            pickMenu.addSeparator();
            segyExportItem = createItem(pickMenu, strings[71]);
            // Without the advanced setting exportSaveItem and shotCheckItem are never created, and
            // their branches in actionPerformed stay unreachable.
            if (isAdvanced) {
                pickMenu.addSeparator();
                exportSaveItem = createItem(pickMenu, strings[41]);
                shotCheckItem = createItem(pickMenu, strings[122]);
            }
        } catch (Exception err) {
            ExceptionMonitor.add(err);
        }
    }

    /**
     * Registers this object as the item's listener so every click goes through actionPerformed; on
     * failure the error is logged and null is returned, which leaves the caller's field null.
     */
    protected JMenuItem createItem(JMenu m, String s) {
        try {
            JMenuItem mi = new JMenuItem(s);
            m.add(mi);
            mi.addActionListener(this);
            return mi;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    /**
     * Doubles every non-negative float in one trace-table column and then saves the table section;
     * the selection state from PickOptionsPanel is read first and checked on each row.
     */
    protected void scaleTraceColumn() {
        int[] selectedIndices = PickOptionsPanel.getState();
        try {
            ITraceTable table = RefractionContext.getContext().getTraceData().traceTable();
            // Returns with the table unchanged when the checked column is absent.
            if (!table.column_exists(strings[43]))
                return;
            int col = table.column_indexOfColumn(strings[88]);
            // The row index is a long to match the table's long-based row access, so large tables
            // are walked without int overflow.
            for (long i = 0; i < table.rowCount(); i++) {
                float value = table.getFloat(i, col);
            	// A null selection stops the method during the first row, before any value is
            	// written or the section is saved.
            	if (selectedIndices == null)
            		return;
                // Only values at or above zero change, for example 1.5 becomes 3.0 and 0.0 stays
                // 0.0, while -1.0 is left as it is.
                if (value >= 0.0)
                    table.putFloat(i, col, 2 * value);
                // Prints a progress line on row 0 and then on every 200000th row, such as 200000
                // and 400000.
                if (i % 200000 == 0)
                    System.out.println(strings[120] + i);
            }
            // Writes the changes only after the whole loop has finished, so an exception part way
            // through reaches the catch without this call.
            table.saveCurrentSection();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Asks for confirmation, gathers three values, turns them into the parameters of a
     * LogCurveTrace and hands that trace to a ScanProgressDialog together with a title.
     */
    protected void runAutoPickDialog() {
        try {
            int response = JOptionPane.showConfirmDialog(null,
                    strings[82],
                    strings[29],
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    null);
            // Only OK, which JOptionPane reports as 0, continues; Cancel or closing the box
            // returns.
            if (response != 0)
                return;
            // Built on first use and kept, so values typed earlier are still shown the next time
            // it opens.
            if (firstDialog == null)
                firstDialog = new FormDialog(null,
                        strings[115],
                        strings[26],
                        strings[31],
                        strings[72]
                );
            firstDialog.showDialog();
            if (!firstDialog.accepted)
                return;
            // Each value is read by field index followed by three numbers; for the second velocity
            // those numbers are offset by the water value, so they follow whatever was entered in
            // field 0.
            double water = firstDialog.getDouble(0, 3000.0, 500.0, 10000.0);
            double layerdiff = firstDialog.getDouble(1, 500.0, 100.0, 2000.0);
            double secondvelocity = firstDialog.getDouble(2, water + 100.0, water + 50.0, 30000.0);
            // The exponent is the velocity gain per unit of layer difference, for example (3500 -
            // 3000) / 500 = 1.0 for water 3000, second velocity 3500 and difference 500.
            double grad = (secondvelocity - water) / layerdiff;
            LogCurveTrace trace = new LogCurveTrace();
            trace.exponent = grad;
            trace.scale = water;
            ITraceTable table = RefractionContext.getContext().getTraceData().traceTable();
            // The progress dialog is created with the trace and title and its reference is not
            // kept; the information message follows once the constructor returns.
            new ScanProgressDialog(trace, strings[115]);
            JOptionPane.showMessageDialog(null, strings[124], strings[124], JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception err) {
            ExceptionMonitor.add(err);
        }
    }

    /**
     * Asks for confirmation, gathers a five-field layered model and loads it into a DelayTimeTrace
     * with three velocities and two delay times before handing it to a ScanProgressDialog.
     */
    protected void runLayeredDialog() {
        try {
            int response = JOptionPane.showConfirmDialog(null,
                    strings[73],
                    strings[66],
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    null);
            // Any answer other than OK returns without opening the form.
            if (response != 0)
                return;
            if (shiftDialog == null)
                shiftDialog = new FormDialog(null,
                        strings[47],
                        strings[2],
                        strings[91],
                        strings[97],
                        strings[92],
                        strings[99]
                );
            // Every field is reset before showing, so unlike firstDialog this form never carries
            // over values from the previous run.
            shiftDialog.setValue(0, strings[126]);
            shiftDialog.setValue(1, strings[118]);
            shiftDialog.setValue(2, strings[61]);
            shiftDialog.setValue(3, "");
            shiftDialog.setValue(4, strings[51]);
            shiftDialog.showDialog();
            if (!shiftDialog.accepted)
                return;
            double water = shiftDialog.getDouble(0, 3000.0, 500.0, 10000.0);
            double initialdelay = shiftDialog.getDouble(1, 100.0, -100.0, 100000.0);
            double secondaverage = shiftDialog.getDouble(2, water + 100.0, water + 50.0, 30000.0);
            // The numbers for the second delay are all relative to the initial delay; with an
            // initial delay of 100 they become -300, -4900 and 50.
            double seconddelay = shiftDialog.getDouble(3, initialdelay - 400.0, initialdelay - 5000.0, initialdelay - 50.0);
            // The numbers for the third velocity follow the second average, for example 3200, 3150
            // and 30000 when the second average is 3100.
            double thirdvelocity = shiftDialog.getDouble(4, secondaverage + 100.0, secondaverage + 50.0, 30000.0);
            // Delay index 0 is not assigned here, only the delays of layers 1 and 2, while all
            // three velocity slots are filled.
            DelayTimeTrace trace = new DelayTimeTrace();
            trace.velocities[0] = water;
            trace.velocities[1] = secondaverage;
            trace.velocities[2] = thirdvelocity;
            trace.delayTimes[1] = initialdelay;
            trace.delayTimes[2] = seconddelay;
            ITraceTable table = RefractionContext.getContext().getTraceData().traceTable();
            new ScanProgressDialog(trace, strings[47]);
            JOptionPane.showMessageDialog(null, strings[42], strings[124], JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception err) {
            ExceptionMonitor.add(err);
        }
    }

    /**
     * The parameter read at the top runs on every click, although its result is only used by the
     * saveItem branch; the branches are checked in order and most return as soon as they handle
     * their item.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            RefractionContext context = RefractionContext.getContext();
            ParameterTree parameters = context.getParameterTree();
            String args = parameters.string_get(strings[16], strings[77]);
            boolean enabled = args.equalsIgnoreCase(strings[109]);
            IComponentManager manager = SharedApplicationData.singleton().getComponentManager();
            if (e.getSource() == pickBatchItem) {
                // Collects three numbers, a low value, a step and a maximum, in that order on the
                // form.
                FormDialog dlg = new FormDialog(null, strings[105], strings[125],
                        strings[50], strings[32]);
                dlg.setValue(0, strings[102]);
                dlg.setValue(1, strings[55]);
                dlg.setValue(2, strings[76]);
                dlg.showWithOkLabel(strings[119]);
                if (!dlg.accepted)
                    return;
                double low = dlg.getDouble(0, 5000.0, 500.0, 20000.0);
                double step = dlg.getDouble(1, 1000.0, 100.0, 10000.0);
                double max = dlg.getDouble(2, 30000.0, 2000.0, 100000.0);
                // The argument order is low, max, step, unlike the form's order; with the defaults
                // this becomes setRange(5000, 30000, 1000), which must be set before
                // TraceTableBuilder runs.
                context.setRange(low, max, step);
                context.runAction(new TraceTableBuilder());
                return;
            } else if (e.getSource() == importTraceItem) {
                // importTraceItem leads to the layered model and importItem to the gradient model.
                runLayeredDialog();
                return;
            } else if (e.getSource() == importItem) {
                runAutoPickDialog();
                return;
            } else if (e.getSource() == reloadItem) {
                context.reload();
                return;
            } else if (e.getSource() == ffidPointItem) {
                // Plain picking items pass false as the first argument and true as the third, and
                // only the mode differs between them.
                PickLauncher launcher = new PickLauncher(false, PickLauncher.PickMode.FFIDPointNumber, true);
                launcher.run();
                return;
            } else if (e.getSource() == ffidItem) {
                PickLauncher launcher = new PickLauncher(false, PickLauncher.PickMode.FFID, true);
                launcher.run();
                return;
            } else if (e.getSource() == coordsItem) {
                PickLauncher launcher = new PickLauncher(false, PickLauncher.PickMode.Coords, true);
                launcher.run();
                return;
            } else if (e.getSource() == combinedItem) {
                PickLauncher launcher = new PickLauncher(false, PickLauncher.PickMode.CombinedLinePoint, true);
                launcher.run();
                return;
            } else if (e.getSource() == linePointItem) {
                PickLauncher launcher = new PickLauncher(false, PickLauncher.PickMode.LinePoint, true);
                launcher.run();
                return;
            } else if (e.getSource() == shotCheckItem) {
                // Two prerequisites are checked in order, one column in the shot table and one in
                // the trace table, and each missing column shows its own error and stops.
                if (!context.shotTable().column_exists(strings[111])) {
                    JOptionPane.showMessageDialog(null, strings[12], strings[28], JOptionPane.ERROR_MESSAGE);
                    return;
                }
                ITraceTable table = context.getTraceData().traceTable();
                if (!table.column_exists(strings[9])) {
                    JOptionPane.showMessageDialog(null, strings[103], strings[25], JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // Returns when the chooser gives back no file name, before any offset form is
                // shown.
                String filename = Tools_Chooser.getFileName();
                if (filename == null)
                    return;
                FormDialog exportdialog = new FormDialog(null, strings[90], strings[21]);
                exportdialog.setValue(0, "");
                exportdialog.showWithOkLabel(strings[22]);
                if (!exportdialog.accepted)
                    return;
                FloatTraceImport action = new FloatTraceImport();
                action.filePath = filename;
                // The offset comes from the form's single field and is copied onto the import
                // action before it runs.
                action.offset = exportdialog.getDouble(0, 0.0, -10000.0, 10000.0);
                context.runAction(action);
                return;
            } else if (e.getSource() == exportSaveItem) {
                // Stops with an error when the required shot-table column is missing, before any
                // file is chosen.
                if (!context.shotTable().column_exists(strings[78])) {
                    JOptionPane.showMessageDialog(null, strings[13], strings[35], JOptionPane.ERROR_MESSAGE);
                    return;
                }
                String filename = Tools_Chooser.getSaveFileName(strings[57]);
                if (filename == null)
                    return;
                TraceExportAction exportTraceInterceptAction = new TraceExportAction();
                exportTraceInterceptAction.filePath = filename;
                // Exports the same column name that scaleTraceColumn doubles.
                exportTraceInterceptAction.columnName = strings[88];
                context.runAction(exportTraceInterceptAction);
                return;
            } else if (e.getSource() == coordsReverseItem) {
                // Differs from coordsFalseItem only in its third PickLauncher argument, which is
                // false here.
                PickLauncher launcher = new PickLauncher(true, PickLauncher.PickMode.Coords, false);
                launcher.run();
                return;
            } else if (e.getSource() == coordsFalseItem) {
                PickLauncher launcher = new PickLauncher(true, PickLauncher.PickMode.Coords, true);
                launcher.run();
                return;
            } else if (e.getSource() == ffidPointCheckItem) {
                // Checks a single shot-table column, whereas ffidCheckItem below also needs a
                // trace-table column.
                if (!context.shotTable().column_exists(strings[14])) {
                    JOptionPane.showMessageDialog(null, strings[11], strings[6], JOptionPane.ERROR_MESSAGE);
                    return;
                }
                PickLauncher launcher = new PickLauncher(true, PickLauncher.PickMode.FFIDPointNumber, true);
                launcher.run();
                return;
            } else if (e.getSource() == ffidCheckItem) {
                if (!context.shotTable().column_exists(strings[20])) {
                    JOptionPane.showMessageDialog(null, strings[30], strings[6], JOptionPane.ERROR_MESSAGE);
                    return;
                }
                ITraceTable table = context.getTraceData().traceTable();
                if (!table.column_exists(strings[39])) {
                    JOptionPane.showMessageDialog(null, strings[19], strings[6], JOptionPane.ERROR_MESSAGE);
                    return;
                }
                PickLauncher launcher = new PickLauncher(true, PickLauncher.PickMode.FFID, true);
                launcher.run();
                return;
            } else if (e.getSource() == combinedCheckItem) {
                PickLauncher launcher = new PickLauncher(true, PickLauncher.PickMode.CombinedLinePoint, true);
                launcher.run();
                return;
            } else if (e.getSource() == linePointCheckItem) {
                PickLauncher launcher = new PickLauncher(true, PickLauncher.PickMode.LinePoint, true);
                launcher.run();
                return;
            } else if (e.getSource() == scaleColumnItem) {
                scaleTraceColumn();
                return;
            } else if (e.getSource() == synthesisItem) {
                // The dialog is kept after first use, and addImportToSequence runs only when the
                // user confirmed.
                if (pickTracker == null)
                    pickTracker = new ImportSequenceDialog();
                pickTracker.showDialog();
                if (pickTracker.confirmed)
                    pickTracker.addImportToSequence();
                return;
            } else if (e.getSource() == refractionWindowItem) {
                // Construction alone opens the capture dialog; no reference to it is kept.
                new ScreenCaptureDialog();
                return;
            } else if (e.getSource() == pickWindowItem) {
                new ScreenCaptureOptionDialog(false);
                return;
            } else if (e.getSource() == staticCorrectionWindowItem) {
                String className = StaticCorrectionApplier.class.getName();
                // Static-correction and uphole windows pass true as the last argument, while the
                // viewer, summary, display and list windows pass false.
                manager.showComponent(className, strings[84], strings[84], true);
                return;
            } else if (e.getSource() == upholeWindowItem) {
                manager.showComponent(UpholePanel.class.getName(), strings[84], strings[84], true);
                return;
            } else if (e.getSource() == upholeRefractionWindowItem) {
                manager.showComponent(UpholeRefractionPanel.class.getName(), strings[84], strings[84], true);
                return;
            } else if (e.getSource() == pickSummaryWindowItem) {
                manager.showComponent(PickSummaryWindow.class.getName(), strings[46], strings[69], false);
                return;
            } else if (e.getSource() == viewerFourItem) {
                // All four viewer items open the same ViewerWindow class; each one first sets
                // viewerType on the shared data, so that value is already in place when
                // showComponent runs.
                SharedApplicationData.singleton().viewerType = strings[104];
                manager.showComponent(ViewerWindow.class.getName(), strings[53], strings[110], false);
                return;
            } else if (e.getSource() == viewerThreeItem) {
                SharedApplicationData.singleton().viewerType = strings[10];
                manager.showComponent(ViewerWindow.class.getName(), strings[40], strings[106], false);
                return;
            } else if (e.getSource() == viewerTwoItem) {
                SharedApplicationData.singleton().viewerType = strings[59];
                manager.showComponent(ViewerWindow.class.getName(), strings[49], strings[100], false);
                return;
            } else if (e.getSource() == viewerItem) {
                SharedApplicationData.singleton().viewerType = strings[7];
                manager.showComponent(ViewerWindow.class.getName(), strings[67], strings[44], false);
                return;
            } else if (e.getSource() == pickDisplayWindowItem) {
                manager.showComponent(PickDisplayWindow.class.getName(), strings[18], strings[85], false);
                return;
            } else if (e.getSource() == pickListWindowItem) {
                manager.showComponent(PickListWindow.class.getName(), strings[81], strings[0], false);
                return;
            } else if (e.getSource() == expandMemoryItem) {
                ITraceTable table = context.getTraceData().traceTable();
                // When the table reports that float memory must be expanded, an error is shown and
                // the column dialog never opens.
                if (table.needToExpandTableMemory(DataType.Float)) {
                    JOptionPane.showMessageDialog(null, strings[58],
                            strings[113], JOptionPane.ERROR_MESSAGE);
                    return;
                }
                columnPicker.showDialog();
                // PickColumnAdded goes out only when the dialog was accepted; this branch has no
                // return and goes on to the second if chain below, where nothing matches it.
                if (columnPicker.accepted)
                    Messenger.broadcast(Messenger.Message.PickColumnAdded, null, null);
            } else if (e.getSource() == pickEditorClearItem) {
                pickEditorB.open();
                // PicksChanged is broadcast only when the editor reports an export, so other
                // listeners refresh only after a change.
                if (pickEditorB.exported)
                    Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
                return;
            } else if (e.getSource() == pickEditorItem) {
                pickEditor.open();
                if (pickEditor.exported)
                    Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
                return;
            } else if (e.getSource() == pickStoreClearItem) {
                // Uses the shared ColumnPickDialog instance and broadcasts only when that instance
                // reports completion.
                ColumnPickDialog.getInstance().open(null);
                if (ColumnPickDialog.getInstance().completed)
                    Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
                return;
            } else if (e.getSource() == saveItem) {
                // Opens the column picker only when the parameter read at the top of this method
                // matched its expected value, ignoring case; otherwise a warning is shown.
                if (enabled) {
                    pickTool.showDialog();
                    return;
                } else {
                    JOptionPane.showMessageDialog(null,
                            strings[8], strings[117], JOptionPane.WARNING_MESSAGE);
                    return;
                }
            } else if (e.getSource() == traceTableItem) {
                context.runAction(new TraceTableCounter());
                return;
            } else if (e.getSource() == qcItem) {
                context.runAction(new ZeroColumnAction());
                return;
            } else if (e.getSource() == pickSettingsItem) {
                // Fully qualified because the imported ParameterDialog is a different class, the
                // one used for synthetic export.
                new com.BrasaLin.Windows.Shared.ParameterDialog();
            } else if (e.getSource() == moveoutTrendItem) {
                context.runAction(new MoveoutTrend());
                return;
            } else if (e.getSource() == pickParamsItem) {
                // Created lazily and kept; submit runs only when the dialog was confirmed.
                if (pickStats == null)
                    pickStats = new PickParamsDialog();
                pickStats.open();
                if (pickStats.confirmed)
                    pickStats.submit();
            } else if (e.getSource() == subdirectoryExportItem) {
                // Returns when no directory is chosen, and otherwise passes it to the exporter
                // before running it.
                String outputDirectory = Tools_Chooser.getDirectory(strings[80]);
                if (outputDirectory == null)
                    return;
                SubdirectoryExporter action = new SubdirectoryExporter();
                action.outputDirectory = outputDirectory;
                context.runAction(action);
            } if (e.getSource() == directoryExportItem) {
            String outputDirectory = Tools_Chooser.getDirectory(strings[79]);
            if (outputDirectory == null)
                return;
            DirectoryExporter action = new DirectoryExporter();
            // When a selection exists the user is asked whether to apply it; the selection is
            // stored as the filter whatever the answer, and filterEnabled holds the answer, for
            // example false after No.
            if (context.getSelection() != null) {
                int response = JOptionPane.showConfirmDialog(null, strings[5], "",
                        JOptionPane.YES_NO_OPTION);
                action.filterEnabled = response == JOptionPane.YES_OPTION;
                action.filter = context.getSelection();
            }
            action.outputDirectory = outputDirectory;
            context.runAction(action);
        }  else if (e.getSource() == synthesisExportItem) {
                // Created lazily and reused; the output path and parameter tree are read only
                // after the dialog is confirmed.
                if (syntheticExporter == null){
                	syntheticExporter = new ParameterDialog();
                	}
                syntheticExporter.showDialog();
                if (!syntheticExporter.confirmed){
                    return;
                	}
                SyntheticExporter action = new SyntheticExporter();
                action.outputPath = syntheticExporter.getDirectory();
                action.tree = syntheticExporter.getParameters();
                context.runAction(action);
                return;
            } else if (e.getSource() == segyExportItem) {
                // The SEG-Y path dialog is kept after first use, and ShotExporter2 receives the
                // path it selected.
                if (segyExporter == null)
                    segyExporter = new SegyPathDialog();
                segyExporter.showDialog();
                if (!segyExporter.confirmed)
                    return;
                ShotExporter2 action = new ShotExporter2();
                action.outputPath = segyExporter.selectedPath;
                context.runAction(action);
                return;
            } else if (e.getSource() == traceExportItem) {
            String filename = Tools_Chooser.getSaveFileName(strings[107]);
            if (filename == null)
                return;
            TraceExport action = new TraceExport();
            // Same selection prompt as directory export: the filter is always copied when a
            // selection exists, and the answer only sets filterEnabled.
            if (context.getSelection() != null) {
                int response = JOptionPane.showConfirmDialog(null, strings[62], "",
                        JOptionPane.YES_NO_OPTION);
                action.filterEnabled = response == JOptionPane.YES_OPTION;
                action.filter = context.getSelection();
            }
            action.fileName = filename;
            context.runAction(action);
        }
        	else if (e.getSource() == shotExportItem) {
            String filename = Tools_Chooser.getSaveFileName(strings[114]);
            if (filename == null)
                return;
            ShotExporter action = new ShotExporter();
            // Reuses the trace-export prompt, but the answer and selection go into the
            // depth-filter fields of ShotExporter.
            if (context.getSelection() != null) {
                int response = JOptionPane.showConfirmDialog(null, strings[62], "",
                        JOptionPane.YES_NO_OPTION);
                action.useDepthFilter = response == JOptionPane.YES_OPTION;
                action.depthFilter = context.getSelection();
            }
            action.outputPath = filename;
            context.runAction(action);
        }
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }
/**
 * Filled once by the static initializer below, before any constructor runs; every lookup in this
 * class indexes into it.
 */
private static final String[] strings;

// Decodes the menu's string table from two packed sources of length-prefixed chunks
static {
  // All 128 slots are pre-filled so that a slot the loop never reaches holds a non-null value.
  String[] decoded = new String[128];
  java.util.Arrays.fill(decoded, "");
  int index = 0;
  String input = "";
  int inputLen = input.length();
  // Only the first chunk length of each source is fixed in code; each later length is read from
  // the character that follows the chunk before it.
  char chunkLength = 18;
  // Starts one before the first character because the loop increments the position before reading
  // each chunk.
  int position = -1;
  boolean lastPart = false;
  while (inputLen > 0) {
    position++;
    char[] domain = input.substring(position, position + chunkLength).toCharArray();
    for (int process = 0; process < domain.length; process++) {
      int key;
      // The value combined with each character cycles with a period of seven over the character's
      // position within the chunk, so position 7 uses the same value as position 0.
      switch(process % 7) {
      case 0:
        key = 118;
        break;
      case 1:
        key = 73;
        break;
      case 2:
        key = 34;
        break;
      case 3:
        key = 45;
        break;
      case 4:
        key = 60;
        break;
      case 5:
        key = 27;
        break;
      default:
        key = 66;
        break;
      }
      // XOR with a fixed value is its own inverse, so applying the same value again restores the
      // original character.
      domain[process] = (char) (domain[process] ^ (21 ^ key));
    }
    // Interning lets equal entries share one String instance.
    decoded[index++] = (new String(domain)).intern();
    position += chunkLength;
    // When input remains, the character at the new position gives the next chunk's length, and the
    // loop's increment then skips past it.
    if (position < inputLen) {
      chunkLength = input.charAt(position);
      continue;
    }
    // After the second source has been read, the loop ends.
    if (lastPart) {
      break;
    }
    // Switches to the second source with its own fixed first chunk length, and marks it as the
    // last so the loop stops when it runs out.
    input = "";
    inputLen = input.length();
    chunkLength = 4;
    position = -1;
    lastPart = true;
  }
  strings = decoded;
}
}
