/*
 * Inspects a JavaSeis dataset picked through a file chooser and shows its layout in Swing tables.
 * When the chooser reports a pick, handleGenericObjectListener runs loadJavaSeis, which opens the
 * dataset with Seisio, fills the summary, axis and trace-property tables and refills three axis
 * combo boxes. It then runs loadRawHeaders, which asks JavaSeisWrapper for the headers at the
 * combo selections. Later combo changes reach loadRawHeaders through itemStateChanged, except
 * while suppressEvents is set during refilling. The building and loading methods log exceptions to
 * ExceptionMonitor instead of throwing, and every caption is read by position from the static
 * strings table.
 */
package com.BrasaLin.Windows.JavaSeis;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Seismic.JavaSeis.JavaSeisWrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationTab;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

import org.javaseis.grid.GridDefinition;
import org.javaseis.io.Seisio;
import org.javaseis.properties.AxisDefinition;
import org.javaseis.properties.DataDefinition;
import org.javaseis.properties.PropertyDescription;
import org.javaseis.properties.TraceProperties;

/**
 * A tabbed pane with one tab that holds the whole viewer; it serves as an ApplicationTab for its
 * host, an ItemListener for the three axis combos and a GenericObjectListener for the file
 * chooser.
 */
public class JavaSeisViewer extends JTabbedPane implements ItemListener, GenericObjectListener.Listener,
		ApplicationTab {

    @Override
    public String getDisplayName() {
        return strings[21];
    }

	@Override
	public String getDescription2() {
		return strings[4];
	}

	@Override
	public String getTooltip() {
		return strings[30];
	}

	@Override
	public boolean isClosable() {
		// The host may close this tab.
		return true;
	}

	/**
	 * Assigned only inside createSplitPane and registered with this viewer as its listener; both
	 * load methods read the dataset path from it.
	 */
	protected FileChooserWidget fileChooser;

    protected JTable tracePropertiesTable = new JTable();
	protected JTable summaryTable = new JTable();
	protected JTable axisTable = new JTable();
	protected JTable rawHeaderTable = new JTable();
	/**
	 * These captions come from strings, which the static initializer fills before any instance
	 * exists. The fourth and third labels start with the same caption, and loadJavaSeis overwrites
	 * all three.
	 */
	protected JLabel fifthAxisLabel = new JLabel(strings[14], SwingConstants.RIGHT);
	protected JLabel fourthAxisLabel = new JLabel(strings[2], SwingConstants.RIGHT);
	protected JLabel thirdAxisLabel = new JLabel(strings[2], SwingConstants.RIGHT);
	/**
	 * The fifth, fourth and third combos list positions along grid axes 4, 3 and 2 (zero-based).
	 * Entries are added in key order, so a selected index equals the axis key passed to the
	 * wrapper.
	 */
	protected JComboBox<String> fifthAxisCombo = new JComboBox<String>();
	protected JComboBox<String> fourthAxisCombo = new JComboBox<String>();
	protected JComboBox<String> thirdAxisCombo = new JComboBox<String>();

	/**
	 * Used only for raw headers; loadRawHeaders points it at the current path on every call.
	 */
	protected JavaSeisWrapper wrapper = new JavaSeisWrapper();

	/**
	 * Starts true so item events fired before the first successful load are ignored; loadJavaSeis
	 * clears it once all three combos are refilled.
	 */
	protected boolean suppressEvents = true;

	public JavaSeisViewer() {
		try {
			// The entire UI sits in this single tab; a failure is logged, so construction still
			// completes.
			addTab(strings[9], createSplitPane());
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Places the file chooser above a tab pair (summary and trace properties) on the left, with
	 * the axis selectors and raw header table on the right; returns null after logging if building
	 * fails.
	 */
	protected JComponent createSplitPane() {
		try {
			JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

			LinearLayoutWidget dataChooserAndExtentsLayout =
					LinearLayoutWidget.vert(0, null);
			splitPane.setLeftComponent(dataChooserAndExtentsLayout);

			// Passing this makes path selections arrive at handleGenericObjectListener.
			this.fileChooser = new FileChooserWidget(true, false, 0,
					strings[24], this);
			dataChooserAndExtentsLayout.addComponent(this.fileChooser, 0);

			JTabbedPane summaryModelTabs = new JTabbedPane();
			dataChooserAndExtentsLayout.addComponent(summaryModelTabs, 10);

			summaryModelTabs.addTab(strings[16], createSummaryPanel());
            summaryModelTabs.addTab(strings[38], new JScrollPane(this.tracePropertiesTable));

			splitPane.setRightComponent(createHeaderPanel());

			return splitPane;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}


	/**
	 * Builds three labelled groups, each a label beside its combo, above a scrollable raw header
	 * table.
	 */
	protected JComponent createHeaderPanel() {
		try {
			LinearLayoutWidget layout = LinearLayoutWidget.vert(5, null);

			LinearLayoutWidget innerLayout = layout.createHorizontal(3, null, 0);
			LinearLayoutWidget volumeLayout = innerLayout.createHorizontal(3, strings[7], 10);
			volumeLayout.addComponent(this.fifthAxisLabel, 0);
			volumeLayout.addComponent(this.fifthAxisCombo, 4);

			LinearLayoutWidget timeLayout = innerLayout.createHorizontal(3, strings[28], 10);
			timeLayout.addComponent(this.fourthAxisLabel, 0);
			timeLayout.addComponent(this.fourthAxisCombo, 4);

			LinearLayoutWidget frameLayout = innerLayout.createHorizontal(3, strings[0], 10);
			frameLayout.addComponent(this.thirdAxisLabel, 0);
			frameLayout.addComponent(this.thirdAxisCombo, 4);

			// Registered once here; loadJavaSeis refills these same combos rather than replacing
			// them, so the registration holds for later datasets.
			this.fifthAxisCombo.addItemListener(this);
			this.fourthAxisCombo.addItemListener(this);
			this.thirdAxisCombo.addItemListener(this);

			JScrollPane scrollPane = new JScrollPane(this.rawHeaderTable);
			layout.addComponent(scrollPane, 10);

			return layout;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}


	/**
	 * Stacks the general summary table above the per-axis table.
	 */
	protected JComponent createSummaryPanel() {
		try {
			LinearLayoutWidget layout = LinearLayoutWidget.vert(5, null);

			JScrollPane scrollPane = new JScrollPane(this.summaryTable);
			layout.addComponent(scrollPane, 10);

			scrollPane = new JScrollPane(this.axisTable);
			layout.addComponent(scrollPane, 10);

			return layout;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}


	/**
	 * Only the summary table is cleared first, so a path that is not JavaSeis leaves it empty. The
	 * axis and trace-property tables keep their models until a later successful load replaces
	 * them.
	 */
	protected void loadJavaSeis() {
		try {
			clearSummary();
			if (!Seisio.isJavaSeis(this.fileChooser.getPath())) {
				return;
			}
			Seisio javaSeis = new Seisio(this.fileChooser.getPath());
			javaSeis.open("");
			GridDefinition gridDefinition = javaSeis.getGridDefinition();
			DataDefinition dataDefinition = javaSeis.getDataDefinition();

			// The dimension count decides which summary rows, axis columns and combos appear.
			long numberOfDimensions = gridDefinition.getNumDimensions();

			Table_Abstract summaryTable = new Table_Memory();
			int summaryDescriptionColumn = summaryTable.column_append(strings[12], DataType.Text);
			int summaryValueColumn = summaryTable.column_append(strings[11], DataType.Text);
			// The volumes-per-hypercube row appears only for four or more dimensions, so the
			// summary has 8 rows then and 7 otherwise.
			if (numberOfDimensions >= 4) {
				int row = summaryTable.row_increment();
				summaryTable.putString(row, summaryDescriptionColumn, strings[37]);
				summaryTable.putString(row, summaryValueColumn,
						Long.toString(gridDefinition.getNumVolumesPerHypercube()));
			}
			int row = summaryTable.row_increment();
			summaryTable.putString(row, summaryDescriptionColumn, strings[32]);
			summaryTable.putString(row, summaryValueColumn, Long.toString(gridDefinition.getNumFramesPerVolume()));
			row = summaryTable.row_increment();
			summaryTable.putString(row, summaryDescriptionColumn, strings[34]);
			summaryTable.putString(row, summaryValueColumn, Long.toString(gridDefinition.getNumTracesPerFrame()));
			row = summaryTable.row_increment();
			summaryTable.putString(row, summaryDescriptionColumn, strings[6]);
			summaryTable.putString(row, summaryValueColumn, Long.toString(gridDefinition.getNumSamplesPerTrace()));
			row = summaryTable.row_increment();
			summaryTable.putString(row, summaryDescriptionColumn, strings[33]);
			summaryTable.putString(row, summaryValueColumn, Long.toString(gridDefinition.getNumDimensions()));
			row = summaryTable.row_increment();
			summaryTable.putString(row, summaryDescriptionColumn, strings[17]);
			summaryTable.putString(row, summaryValueColumn, dataDefinition.getByteOrderString());
			row = summaryTable.row_increment();
			summaryTable.putString(row, summaryDescriptionColumn, strings[23]);
			summaryTable.putString(row, summaryValueColumn, dataDefinition.getDataTypeString());
			row = summaryTable.row_increment();
			summaryTable.putString(row, summaryDescriptionColumn, strings[3]);
			summaryTable.putString(row, summaryValueColumn, dataDefinition.getTraceFormatString());

			// The local table shadows the field of the same name, so this. selects the JTable that
			// receives the model.
			this.summaryTable.setModel(new TableModelAdapter(summaryTable));

			// The local is reused for the axis table: one caption column plus one per dimension,
			// each headed strings[35] followed by its index, so three dimensions give columns
			// suffixed 0, 1 and 2.
			summaryTable = new Table_Memory();
			summaryDescriptionColumn = summaryTable.column_append(strings[18], DataType.Text);
			int[] dimensionColumnIds = new int[(int) numberOfDimensions];
			for (int i = 0; i < (int) numberOfDimensions; i++) {
				dimensionColumnIds[i] = summaryTable.column_append(strings[35] + Integer.toString(i), DataType.Text);
			}

			// Each of the eight rows that follow holds one attribute, with one value for each
			// axis.
			row = summaryTable.row_increment();
			summaryTable.putString(row, summaryDescriptionColumn, strings[5]);
			for (int i = 0; i < (int) numberOfDimensions; i++) {
				summaryTable.putString(row, dimensionColumnIds[i], gridDefinition.getAxisDomainString(i));
			}

			row = summaryTable.row_increment();
			summaryTable.putString(row, summaryDescriptionColumn, strings[8]);
			for (int i = 0; i < (int) numberOfDimensions; i++) {
				summaryTable.putString(row, dimensionColumnIds[i], gridDefinition.getAxisLabelString(i));
			}

			row = summaryTable.row_increment();
			summaryTable.putString(row, summaryDescriptionColumn, strings[27]);
			for (int i = 0; i < (int) numberOfDimensions; i++) {
				summaryTable.putString(row, dimensionColumnIds[i], gridDefinition.getAxisUnitsString(i));
			}

			row = summaryTable.row_increment();
			summaryTable.putString(row, summaryDescriptionColumn, strings[15]);
			for (int i = 0; i < (int) numberOfDimensions; i++) {
				summaryTable.putString(row, dimensionColumnIds[i], Long.toString(gridDefinition.getAxisLength(i)));
			}

			row = summaryTable.row_increment();
			summaryTable.putString(row, summaryDescriptionColumn, strings[29]);
			for (int i = 0; i < (int) numberOfDimensions; i++) {
				summaryTable.putString(row, dimensionColumnIds[i],
						Long.toString(gridDefinition.getAxisLogicalDelta(i)));
			}

			row = summaryTable.row_increment();
			summaryTable.putString(row, summaryDescriptionColumn, strings[39]);
			for (int i = 0; i < (int) numberOfDimensions; i++) {
				summaryTable.putString(row, dimensionColumnIds[i],
						Long.toString(gridDefinition.getAxisLogicalOrigin(i)));
			}

			row = summaryTable.row_increment();
			summaryTable.putString(row, summaryDescriptionColumn, strings[25]);
			for (int i = 0; i < (int) numberOfDimensions; i++) {
				summaryTable.putString(row, dimensionColumnIds[i],
						Double.toString(gridDefinition.getAxisPhysicalDelta(i)));
			}

			row = summaryTable.row_increment();
			summaryTable.putString(row, summaryDescriptionColumn, strings[10]);
			for (int i = 0; i < (int) numberOfDimensions; i++) {
				summaryTable.putString(row, dimensionColumnIds[i],
						Double.toString(gridDefinition.getAxisPhysicalOrigin(i)));
			}

			this.axisTable.setModel(new TableModelAdapter(summaryTable));

			// Removing and adding items and setting the selection all fire item events; without
			// this flag each would call loadRawHeaders on half-filled combos.
			this.suppressEvents = true;
			this.fifthAxisCombo.removeAllItems();
			this.fourthAxisCombo.removeAllItems();
			this.thirdAxisCombo.removeAllItems();
			// For key k the entry shows logicalOrigin + k*logicalDelta and physicalOrigin +
			// k*physicalDelta; with logical origin 1, delta 2 and length 3 the logical values are
			// 1, 3 and 5.
			if (numberOfDimensions >= 5) {
				AxisDefinition axisDefinition = gridDefinition.getAxis(4);
				for (long key = 0; key < axisDefinition.getLength(); key++) {
					long logical = axisDefinition.getLogicalOrigin() + key * axisDefinition.getLogicalDelta();
					double physical = axisDefinition.getPhysicalOrigin() + key * axisDefinition.getPhysicalDelta();
					String name = String.format(strings[20], (int) logical, (float) physical);
					fifthAxisCombo.addItem(name);
				}
				this.fifthAxisCombo.setSelectedIndex(0);
				this.fifthAxisLabel.setText(gridDefinition.getAxisLabelString(4));
				this.fifthAxisCombo.setEnabled(true);
			} else {
				this.fifthAxisLabel.setText(strings[19]);
				this.fifthAxisCombo.setEnabled(false);
			}
			if (numberOfDimensions >= 4) {
				AxisDefinition axisDefinition = gridDefinition.getAxis(3);
				for (long key = 0; key < axisDefinition.getLength(); key++) {
					long logical = axisDefinition.getLogicalOrigin() + key * axisDefinition.getLogicalDelta();
					double physical = axisDefinition.getPhysicalOrigin() + key * axisDefinition.getPhysicalDelta();
					String name = String.format(strings[22], (int) logical, (float) physical);
					fourthAxisCombo.addItem(name);
				}
				this.fourthAxisCombo.setSelectedIndex(0);
				this.fourthAxisLabel.setText(gridDefinition.getAxisLabelString(3));
				this.fourthAxisCombo.setEnabled(true);
			} else {
				this.fourthAxisLabel.setText(strings[1]);
				this.fourthAxisCombo.setEnabled(false);
			}
			if (numberOfDimensions >= 3) {
				AxisDefinition axisDefinition = gridDefinition.getAxis(2);
				for (long key = 0; key < axisDefinition.getLength(); key++) {
					long logical = axisDefinition.getLogicalOrigin() + key * axisDefinition.getLogicalDelta();
					double physical = axisDefinition.getPhysicalOrigin() + key * axisDefinition.getPhysicalDelta();
					String name = String.format(strings[22], (int) logical, (float) physical);
					thirdAxisCombo.addItem(name);
				}
				this.thirdAxisCombo.setSelectedIndex(0);
				this.thirdAxisLabel.setText(gridDefinition.getAxisLabelString(2));
				this.thirdAxisCombo.setEnabled(true);
			} else {
				this.thirdAxisLabel.setText(strings[1]);
				this.thirdAxisCombo.setEnabled(false);
			}
			// Events are re-enabled only after all three combos are rebuilt; the caller then loads
			// headers explicitly for the initial selections.
			this.suppressEvents = false;

			// One row per trace property, in the order the library returns them, with count and
			// offset stored as ints.
			TraceProperties traceProps = javaSeis.getTraceProperties();
			PropertyDescription[] tp = traceProps.getTraceProperties();
			Table_Abstract descriptionTable = new Table_Memory();
			int countColumn = descriptionTable.column_append(strings[13], DataType.Text);
			int descriptionColumn = descriptionTable.column_append(strings[40], DataType.Text);
			int formatColumn = descriptionTable.column_append(strings[26], DataType.Text);
			int labelColumn = descriptionTable.column_append(strings[36], DataType.Text);
			int offsetColumn = descriptionTable.column_append(strings[31], DataType.Text);
			for (int p = 0; p < tp.length; p++) {
				row = descriptionTable.row_increment();
				descriptionTable.putInt(row, countColumn, tp[p].getCount());
				descriptionTable.putString(row, descriptionColumn, tp[p].getDescription());
				descriptionTable.putString(row, formatColumn, tp[p].getFormatString());
				descriptionTable.putString(row, labelColumn, tp[p].getLabel());
				descriptionTable.putInt(row, offsetColumn, tp[p].getOffset());
			}
			this.tracePropertiesTable.setModel(new TableModelAdapter(descriptionTable));

			// Reached only when every step above succeeds.
			javaSeis.close();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * The header table is cleared first, so an invalid path or a dataset without exactly five
	 * dimensions leaves it empty. For five dimensions every combo is filled, and the indices go to
	 * the wrapper in fifth, fourth, third order.
	 */
	protected void loadRawHeaders() {
		try {
			this.rawHeaderTable.setModel(new DefaultTableModel());
			this.wrapper.setJavaSeisPath(this.fileChooser.getPath());
			if (!this.wrapper.valid()) {
				return;
			}
			if (this.wrapper.numDimensions() == 5) {
				int dim5 = this.fifthAxisCombo.getSelectedIndex();
				int dim4 = this.fourthAxisCombo.getSelectedIndex();
				int dim3 = this.thirdAxisCombo.getSelectedIndex();
				this.wrapper.load_Cube_Volume_Frame(dim5, dim4, dim3);
				this.rawHeaderTable.setModel(new TableModelAdapter(this.wrapper.rawHeaderTable()));
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		try {
			// Ignores events fired while loadJavaSeis rebuilds the combos.
			if (this.suppressEvents) {
				return;
			}
			loadRawHeaders();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Puts an empty model on the summary table.
	 */
	protected void clearSummary() {
		try {
			this.summaryTable.setModel(new DefaultTableModel());
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object data) {
		try {
			// Events from any sender except the chooser are ignored. loadJavaSeis must run first
			// so the combos hold the new dataset's selections before loadRawHeaders reads their
			// indices.
			if (sender != this.fileChooser) {
				return;
			}
			loadJavaSeis();
			loadRawHeaders();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

    /**
     * Static, so it is shared by every viewer; the static initializer sets it to 123.
     */
    private static int state;

    public static void setState(int key) {
        state = key;
    }

    public static int getState() {
        return state;
    }

    /**
     * Returns 104 only when state is 0, otherwise 0; after class initialization it returns 0
     * unless setState(0) has been called.
     */
    public static int checkState() {
        return getState() == 0 ? 104 : 0;
    }

    private static Exception unwrap(Exception ex){
        return ex;
    }

    /**
     * The 41 captions, indexed by position, that the field initializers and methods above read.
     */
    private static final String[] strings;

    // Decodes the string table: two encoded blocks of length-prefixed segments,
    // the first XORed with key 19, the second with key 86.
    static {
        int n = 0;
        String[] s = new String[41];
        // Each of the 41 slots holds a non-null value even when fewer segments are decoded.
        java.util.Arrays.fill(s, "");
        String t = "";
        int l = t.length();
        char c = (char) 5;
        setState(123);
        int key = 19;
        boolean secondBlock = false;
        int i = -1;
        while (l > 0) {
            i++;
            // c is the length of the current segment: 5 for the first one in the first block and
            // 13 for the first in the second, then read from the character just after each
            // segment.
            char[] cc = t.substring(i, i + c).toCharArray();
            for (int j = 0; j < cc.length; j++) {
                int mask;
                // The mask cycles through seven values by position inside the segment and is
                // combined with the block key.
                switch (j % 7) {
                    case 0: mask = 60; break;
                    case 1: mask = 38; break;
                    case 2: mask = 112; break;
                    case 3: mask = 19; break;
                    case 4: mask = 37; break;
                    case 5: mask = 115; break;
                    default: mask = 76; break;
                }
                cc[j] = (char) (cc[j] ^ (key ^ mask));
            }
            s[n++] = new String(cc).intern();
            i += c;
            // While more characters remain, the character after the segment gives the next
            // segment's length; otherwise the loop moves on to the second block or stops after it.
            if (i < l) {
                c = t.charAt(i);
                continue;
            }
            if (secondBlock) {
                break;
            }
            t = "";
            l = t.length();
            c = (char) 13;
            i = -1;
            key = 86;
            secondBlock = true;
        }
        // Published only after both blocks are processed, so readers never see a partly filled
        // table.
        strings = s;
    }
}
