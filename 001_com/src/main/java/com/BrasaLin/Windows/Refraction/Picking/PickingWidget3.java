package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.TraceTableScanner;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionUtil;
import com.BrasaLin.Windows.Shared.ScrollableTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class PickingWidget3 extends LinearLayoutWidget
        implements ActionListener, ListSelectionListener, ITraceTableScannerMonitor {

    /**
     * Table model for the trace pick table.
     */
    protected class PickTableModel extends AbstractTableModel {

        public PickTraceTable data = new PickTraceTable();

        private final static String[] columnNames;

        // Decodes the encoded column texts.
        static {
            String[] decoded = new String[11];
            java.util.Arrays.fill(decoded, "");
            int count = 0;
            String encoded = "";
            int encodedLength = "".length();
            char partLength = '\u0005';
            int position = -1;
            int seed = 108;
            boolean lastBlock = false;
            while (encodedLength > 0) {
                position++;
                char[] chars = encoded.substring(position, position + partLength).toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    int mask;
                    switch (i % 7) {
                        case 0:
                            mask = 106;
                            break;
                        case 1:
                            mask = 113;
                            break;
                        case 2:
                            mask = 87;
                            break;
                        case 3:
                            mask = 38;
                            break;
                        case 4:
                            mask = 49;
                            break;
                        case 5:
                            mask = 120;
                            break;
                        default:
                            mask = 62;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ (seed ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                if ((position += partLength) < encodedLength) {
                    partLength = encoded.charAt(position);
                    continue;
                }
                if (lastBlock) {
                    break;
                }
                // Second encoded block.
                encoded = "";
                encodedLength = "".length();
                partLength = '\u0003';
                position = -1;
                seed = 45;
                lastBlock = true;
            }
            columnNames = decoded;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        @Override
        public String getColumnName(int column) {
            try {
                if (column == 0)
                    return columnNames[6];
                if (column == 1)
                    return columnNames[8];
                if (column == 2)
                    return columnNames[5];
                if (column == 3)
                    return columnNames[10];
                return columnNames[1];
            } catch (Exception ex) {
                ExceptionMonitor.add(ex);
                return columnNames[1];
            }
        }

        @Override
        public int getRowCount() {
            return data.bins.size();
        }

        @Override
        public int getColumnCount() {
            return 4;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            try {
                if (rowIndex < 0 || rowIndex >= data.bins.size()) {
                    return columnNames[3];
                }
                if (columnIndex == 0) {
                    return Integer.toString((int) (0.5 + data.bins.get(rowIndex).start));
                }
                if (columnIndex == 1) {
                    return Integer.toString((int) (0.5 + data.bins.get(rowIndex).end));
                }
                if (columnIndex == 2) {
                    return Integer.toString(data.bins.get(rowIndex).count);
                }
                if (columnIndex == 3) {
                    if (!data.bothSides)
                        return columnNames[9];
                    if (data.bins.get(rowIndex).kind < 0)
                        return columnNames[2];
                    return columnNames[7];
                }
                return columnNames[0];
            } catch (Exception ex) {
                ExceptionMonitor.add(ex);
                return columnNames[4];
            }
        }

    }

    /**
     * Trace table scanner that sorts the traces into offset bins. With both
     * sides enabled, every bin is split by the sign of the receiver minus shot
     * projection.
     */
    protected class PickTraceTable extends TraceTableScanner {

        protected double binWidth = 100.0;
        public boolean bothSides = false;
        public ArrayList<TimeBin> bins = new ArrayList<>();
        protected int phase = 0;
        protected double[] shotProjection;
        protected double[] receiverProjection;
        protected double cumulative;

        private final static String[] columnKeys;

        // Decodes the encoded column keys.
        static {
            String[] decoded = new String[2];
            java.util.Arrays.fill(decoded, "");
            int count = 0;
            String encoded = "";
            int encodedLength = "".length();
            char partLength = '\b';
            int position = -1;
            while (encodedLength > 0) {
                position++;
                char[] chars = encoded.substring(position, position + partLength).toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    int mask;
                    switch (i % 7) {
                        case 0:
                            mask = 102;
                            break;
                        case 1:
                            mask = 82;
                            break;
                        case 2:
                            mask = 12;
                            break;
                        case 3:
                            mask = 78;
                            break;
                        case 4:
                            mask = 1;
                            break;
                        case 5:
                            mask = 55;
                            break;
                        default:
                            mask = 98;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ (92 ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                if ((position += partLength) < encodedLength) {
                    partLength = encoded.charAt(position);
                    continue;
                }
                break;
            }
            columnKeys = decoded;
        }

        /**
         * Projects the 2D position of each table row onto a line of a
         * specified angle.
         *
         * @param angle Angle in radians.
         * @return The distance of each projected point along the projection
         * vector.
         */
        protected double[] project(double angle, Table_Abstract table) {
        	int[] state = PickOptionsPanel.getState();
        	try {
	            int n = table.row_count();
	            double[] output = new double[n];
	            int c1 = table.column_indexOfColumn(columnKeys[1]);
	            int c0 = table.column_indexOfColumn(columnKeys[0]);
	            for (int i = 0; i < n; i++) {
	                double x = table.getDouble(i, c1);
	                double y = table.getDouble(i, c0);
	                if (state == null) return output;
	                output[i] = x * Math.cos(angle) + y * Math.sin(angle);
				}
	            
	            return output;
	        } catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
        }

        /**
         * Scans the traces to find the maximum offset, builds the bins and
         * fills them with the indices of the traces that fall inside.
         *
         * @param monitor The monitor for traces scanned.
         * @param width Width of the bins.
         */
        public void scanTraces(ITraceTableScannerMonitor monitor, double width) {
        	int[] state = PickOptionsPanel.getState();
          try {
            bins.clear();
            binWidth = Math.max(10.0, width);
            RefractionContext context = RefractionContext.getInstance();
            ITraceTable traces = context.getDataset().traceTable();
            double phi = RefractionUtil.getProjectionAngle();
            shotProjection = this.project(phi, context.shotTable());
            receiverProjection = this.project(phi, context.receiverTable());
            phase = 0;
            cumulative = 0;
            scan(traces, monitor);

            // Create the bins.
            phase++;
            this.cumulative += this.binWidth;
            int nBins = (int) (this.cumulative / this.binWidth);
            for (int i = 0; i < nBins; i++) {
                TimeBin bin = new TimeBin();
                bin.start = i * this.binWidth;
                bin.end = bin.start + binWidth;
                bins.add(bin);
                if (state == null) return;
                if (bothSides) {
                    bin = new TimeBin();
                    bin.kind = -1;
                    bin.start = i * this.binWidth;
                    bin.end = bin.start + binWidth;
                    bins.add(bin);
                }
			}

            // Count the number of traces in each time bin.
            phase = 1;
            scan(traces, monitor);

            for (TimeBin bin : bins) {
                if (state == null) return;
                if (bin.count > 0) {
                    bin.samples = new long[bin.count];
                }
                bin.count = 0;
			}
            
            // Fill the arrays.
            phase = 2;
            scan(traces, monitor);
        } catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
        }

        @Override
        public void processRow() throws Exception {
        	try {
            if (phase == 0) {
                this.cumulative = Math.max(this.cumulative, this.offset);
                return;
            }
            int index = (int) (this.offset / this.binWidth);
            TimeBin bin = this.bins.get(index);
            if (this.bothSides) {
                index *= 2;
                double difference = receiverProjection[receiverRow] - shotProjection[shotRow];
				if (difference < 0)
				    index++;
                bin = this.bins.get(index);
            }
            if (phase == 1) {
                bin.count++;
                return;
            }
            if (bin.count < bin.samples.length) {
                bin.samples[bin.count] = this.rowIndex;
                bin.count++;
            }
        } catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
        }

        @Override
        public void finish() throws Exception {
        }

    }

    /**
     * Holds the trace indices of traces that fall inside some time bin.
     */
    protected class TimeBin {

        public int kind = 1;
        public int count = 0;
        public long[] samples;
        public double start, end;

    }

    /**
     * The model for the table.
     */
    protected PickTableModel model = new PickTableModel();

    /**
     * Width of the bins.
     */
    protected JTextField offsetField = new JTextField(labels[9]);
    protected JCheckBox bothSidesCheck = new JCheckBox(labels[10]);
    protected JButton runButton = new JButton(labels[4]);
    protected JProgressBar progressBar = new JProgressBar();
    protected JButton nextButton = new JButton(labels[0]), prevButton = new JButton(labels[11]);
    protected boolean updating = true;
    protected boolean broadcastOnSelect = false;
    // Subwidgets
    protected ScrollableTable tableWidget = new ScrollableTable();
    protected Ensemble ensemble = new Ensemble();
    protected GenericObjectListener listener = new GenericObjectListener();

    /**
     * Returns the current ensemble.
     *
     * @return The current ensemble.
     */
    public Ensemble getEnsemble() {
        return ensemble;
    }

    /**
     * Returns the listener associated with the current ensemble.
     *
     * @return The listener associated with the current ensemble.
     */
    public GenericObjectListener getListener() {
        return listener;
    }

    public PickingWidget3(boolean showPrevNext, boolean broadcastOnSelect) {
        super(LinearLayoutWidget.Direction.Vertical, 0, null);
        try {
            this.broadcastOnSelect = broadcastOnSelect;
            GridLayoutWidget grid0 = createGridLayoutWidget(0, labels[3], 0);
            grid0.addSimple(0, new JLabel(labels[6]), offsetField);
            grid0.addSimple(1, bothSidesCheck, new JLabel(labels[2]));
            grid0.addSimple(2, runButton, progressBar);
            progressBar.setMaximum(100);
            if (showPrevNext) {
                grid0 = createGridLayoutWidget(0, labels[8], 0);
                grid0.addSimple(0, prevButton, nextButton);
                nextButton.addActionListener(this);
                prevButton.addActionListener(this);
            }
            runButton.addActionListener(this);

            tableWidget.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            tableWidget.getTable().getSelectionModel().addListSelectionListener(this);
            tableWidget.getTable().setModel(model);
            addComponent(tableWidget, 10);
            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
        } catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
    	int[] state = PickOptionsPanel.getState();
    	try {
	        if (updating) return;
	        if (e.getSource() != tableWidget.getTable().getSelectionModel())
	            return;
		
	        if (updating) return;
		
	        if (broadcastOnSelect) {
	            listener.broadcast(this, null);
		
	            if (state != null) return;
			}
	        
	        updatePicks();
    	} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
    }

    public void updatePicks() {
    	try {
	        if (broadcastOnSelect)
	            return;
	
	        applyPick(ensemble, true);
    	} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
    }

    public void applyPick(Ensemble target, boolean broadcast) {
    	try {
	        int row = tableWidget.getTable().getSelectedRow();
	        int rows = model.data.bins.size();
	        target.clearTraces(false);
	        if (row < 0 || row >= rows) return;
	
	        TimeBin bin = model.data.bins.get(row);
	        RefractionContext context = RefractionContext.getInstance();
	        context.ensemble_Indices(target, bin.samples, bin.count, true);
	        target.sortInt(0, labels[5], labels[12], labels[7], labels[1]);
	        if (broadcast)
	            listener.broadcast(this, null);
    	} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
    }

    @Override
    public void setPercentDone(double donePercent) {
    	try {
	        progressBar.setValue((int) donePercent);
	        progressBar.paintImmediately(0, 0, 600, 30);
    	} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
    }

    public void setMessage(String message) {
    }

    public void computeTraces() {
    	try {
	        this.updating = true;
	        int binWidth = Tools_Widget.extractInteger(offsetField, 50, 1, 5000);
	        model.data.bothSides = bothSidesCheck.isSelected();
	        model.data.scanTraces(this, binWidth);
	        progressBar.setValue(0);
	        model.fireTableStructureChanged();
	        progressBar.setValue(0);
	        model.fireTableStructureChanged();
	        tableWidget.getTable().setRowSelectionInterval(0, 0);
	        this.updating = false;
	        updatePicks();
    	} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
    }

    public void selectNext(boolean updatePicks) {
    	try {
	        int rows = model.data.bins.size();
	        if (rows < 1)
	            return;
	
	        int row = tableWidget.getTable().getSelectedRow();
	        if (row >= rows - 1)
	            return;
	        updating = true;
	        tableWidget.getTable().setRowSelectionInterval(row + 1, row + 1);
	        updating = false;
	        if (updatePicks)
	            updatePicks();
    	} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
    }

    public void selectPrevious(boolean updatePicks) {
        try {
        	int rows = model.data.bins.size();
	        if (rows < 1)
	            return;
	
	        int row = tableWidget.getTable().getSelectedRow();
	        if (row < 1)
	            return;
	        updating = true;
	        tableWidget.getTable().setRowSelectionInterval(row - 1, row - 1);
	        updating = false;
	        if (updatePicks)
	            updatePicks();
    	} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    	try {
	        if (e.getSource() == runButton)
	            computeTraces();
	        if (e.getSource() == prevButton)
	            selectPrevious(true);
	        if (e.getSource() != nextButton)
	            return;
	        selectNext(true);
    	} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
    }
    
    private final static String[] labels;

    // Decodes the encoded widget texts.
    static {
        String[] decoded = new String[13];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char partLength = '\u0004';
        int position = -1;
        int seed = 30;
        boolean lastBlock = false;
        while (encodedLength > 0) {
            position++;
            char[] chars = encoded.substring(position, position + partLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 43;
                        break;
                    case 1:
                        mask = 47;
                        break;
                    case 2:
                        mask = 6;
                        break;
                    case 3:
                        mask = 105;
                        break;
                    case 4:
                        mask = 114;
                        break;
                    case 5:
                        mask = 47;
                        break;
                    default:
                        mask = 38;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (seed ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += partLength) < encodedLength) {
                partLength = encoded.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // Second encoded block.
            encoded = "";
            encodedLength = "".length();
            partLength = '\b';
            position = -1;
            seed = 104;
            lastBlock = true;
        }
        labels = decoded;
    }

}
