/*
 * Builds two FloatGrids over the X and Y ranges, widened by overlap on each side. For every cell
 * it weighs every table row by how close its sample lies to the cell point, storing the total
 * weight in weights and the weighted mean of the value column in values. The work is cols times
 * rows times table rows, with no distance cutoff. If Grid.createMessages returns a non-null array,
 * the loops are skipped and both grids stay zero. Exceptions are recorded with ExceptionMonitor
 * and rethrown.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;

public class
WeightedGridBuilder
	{
	public FloatGrid weights;
	public FloatGrid values;

	public WeightedGridBuilder(Table_Abstract table, String columnX, String columnY, String columnValue, Range_Double rangeX, Range_Double rangeY, double spacing, double overlap) throws Exception {
		String[] errors = Grid.createMessages();

		try {
			//create a power weighting grid...
			int cols = (int) ((2.0 * overlap + rangeX.range()) / spacing);
			int rows = (int) ((2.0 * overlap + rangeY.range()) / spacing);

			double minX = rangeX.rangeMin() - overlap; //deal with possible overlap
			double minY = rangeY.rangeMin() - overlap;

			this.weights = new FloatGrid(minX, minY,
				spacing, spacing, //cell size
				cols, rows);

			this.values = new FloatGrid(minX, minY,
				spacing, spacing, //cell size
				cols, rows);

			values.fill(0f);
			weights.fill(0f);

			float[][] grid = this.weights.getValues();
			float[][] grid_values = this.values.getValues();

			int columnIndex = table.column_indexOfColumn(columnX);
			int rowIndex = table.column_indexOfColumn(columnY);
			int dataIndex = table.column_indexOfColumn(columnValue);

			for (int col = 0; col < cols && errors == null; ++col) {
				for (int row = 0; row < rows && errors == null; ++row) {
					double x = minX + spacing * col; //location of center of cell
					double y = minY + spacing * row;

					// Starting above zero keeps the division below defined when the table has no
					// rows; the mean is then 0.
					double sum_weight = 1e-20;
					double sum_value = 0;

					for (int index = 0; index < table.row_count() && errors == null; ++index) {
						double sample_x = table.getDouble(index, columnIndex);
						double sample_y = table.getDouble(index, rowIndex);
						double sample_value = table.getDouble(index, dataIndex);

						//add it to the grid.
						double dx = x - sample_x;
						double dy = y - sample_y;

						double distance_2 = dx * dx + dy * dy; //smoothed

						double scale = 1000;
						// The weight is 1000 at the sample and 500 at one spacing away (spacing
						// 100: 1000·10000/20000), and it falls off like 1/distance² further out.
						double weight = scale * (spacing * spacing) / (spacing * spacing + distance_2);

						// Each term is rounded to float before it is added to the double sums.
						sum_weight += (float) weight;
						sum_value += (float) (sample_value * weight);
						}

					grid[col][row] = (float) sum_weight;
					grid_values[col][row] = (float) (sum_value / sum_weight);
					}
				}
			}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			// Rethrown so the caller sees the failure rather than partly filled grids.
			throw ex; //pass through
			}
		}
	}
