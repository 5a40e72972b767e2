/*
 * Computes a summary table once, when the tab is built, from the shot and receiver tables of the
 * shared refraction context and shows it through a DataTableModel. Each source table adds one row
 * for each layer column it has. Shot rows come first, then receiver rows, each in layer order.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Data.DataTableModel;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationTab;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Summary of the delay time picks: for each layer with picks, for the shots and for the
 * receivers, how many stations are picked and the least, greatest and mean value.
 */
public class PickSummaryWindow extends JPanel implements ApplicationTab
{
	@Override public String getDisplayName() { return ""; }
	@Override public String getDescription2() { return ""; }
	@Override public String getTooltip() { return ""; }
	@Override public boolean isClosable() { return true; }

	protected JTable table = new JTable();

	public PickSummaryWindow()
	{
		super(new BorderLayout());
		try
		{
			// The empty table is placed before any work, so a later failure leaves an empty table
			// on screen and the error reported.
			this.add(new JScrollPane(table), BorderLayout.CENTER);
			RefractionContext context = RefractionContext.getInstance();
			Table_Abstract summary = new Table_Memory();
			// the summary's own columns
			int cLayer = summary.column_append("layer", DataType.Int);
			int cCount = summary.column_append("count", DataType.Int);
			int cMin = summary.column_append("min", DataType.Double);
			int cMax = summary.column_append("max", DataType.Double);
			int cMean = summary.column_append("mean", DataType.Double);
			for (Table_Abstract source : new Table_Abstract[] {context.shotTable(), context.receiverTable()})
			{
				// Layers 1 to 10 are tried, and a layer whose column from Pecos.getColNameDT is
				// absent in this table adds no row.
				for (int layer = 1; layer <= 10; layer++)
				{
					String column = Pecos.getColNameDT(layer);
					if (!source.column_exists(column)) continue;
					int c = source.column_indexOfColumn(column);
					int n = 0;
					double min = Double.MAX_VALUE, max = -Double.MAX_VALUE, sum = 0.0;
					for (int r = 0; r < source.row_count(); r++)
					{
						double v = source.getDouble(r, c);
						// Only values above zero count as picks; zero, negatives and NaN fail the
						// test. The values 12, 0 and 18 give count 2, min 12, max 18 and mean 15.
						if (!(v > 0.0)) continue;
						n++;
						sum += v;
						min = Math.min(min, v);
						max = Math.max(max, v);
					}
					int row = summary.row_increment();
					summary.putInt(row, cLayer, layer);
					summary.putInt(row, cCount, n);
					// With no picks the starting extremes are replaced by zeros, so the row reads
					// count 0 and all values 0.
					summary.putDouble(row, cMin, (n > 0) ? min : 0.0);
					summary.putDouble(row, cMax, (n > 0) ? max : 0.0);
					summary.putDouble(row, cMean, (n > 0) ? sum / n : 0.0);
				}
			}
			table.setModel(new DataTableModel(summary));
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
}
