/*
 * Holds one delay-time set's wizard choices as public fields with defaults, plus tables that the
 * constructor builds from the open project. The constructor reads the consecutive elevation
 * columns of the shot table, then of the receiver table. It copies them into elevationTableData
 * and writes each refractor's depth below the surface into depthTableData, which is the same
 * object as depthData. The nested enums are the choices the fields take, each with its display
 * text.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Refraction.RefractionContext;

// ---------- ---------- ---------- ---------- ---------- ----------
// @class           DelayTimeKind
// @description     The choices that the delay-time wizard makes for one delay-time set
// ---------- ---------- ---------- ---------- ---------- ----------
public class DelayTimeKind
{
	public String name = "";
	public DistributionType distributionType = DistributionType.Normal;
	public DelayMode mode = DelayMode.None;
	// the delay-time set that a tied set follows
	public String tieTarget = "";
	public ReferenceType referenceType = ReferenceType.Surface;
	public String columnName = "";
	public double velocity = 100.0;
	public double delay = 0.0;
	public double fixedDepth = 200.0;
	public double fixedElevation = 0.0;
	public int refractorMax = 1;
	public int refractorCount = 1;
	public boolean manualOverride = false;
	public double surfaceScale = 100.0;
	public double surfaceOffset = 0.0;
	public Table_Abstract depthData;
	public Table_Abstract depthTableData;
	public Table_Abstract elevationTableData;
	/**
	 * Starts as an empty array rather than null.
	 */
	public double[] delayValues = new double[0];
	public DatumMode datumMode = DatumMode.FixedElevation;
	public String datumColumn = "";
	public double datumDepth = 200.0;
	public double minimumValue = 0.0;
	public RefractorChoice refractorChoice = RefractorChoice.JustUseIntermediateDatum;

	// The wizard's tables, from the open project's shots then receivers: the elevations of the surface and of each
	// refractor (elevation table), and each refractor's depth below the surface (depth tables)
	public DelayTimeKind()
	{
		try
		{
			// Either of the shared context's shot and receiver tables may be null, and a null one
			// is then skipped.
			RefractionContext context = RefractionContext.getInstance();
			elevationTableData = new Table_Memory();
			// depthData and depthTableData name one table, so a value written through either field
			// shows through the other.
			depthTableData = depthData = new Table_Memory();
			for (Table_Abstract table : new Table_Abstract[] {context.shotTable(), context.receiverTable()})
			{
				// A table without the layer 0 (surface) elevation column adds nothing, because
				// every depth is measured from that column.
				if (table == null || !table.column_exists(Pecos.getColNameElev(0))) continue;
				// The columns array maps a layer number to its index in the source table. At most
				// Ensemble.LAYER_COUNT layers are read, and counting stops at the first missing
				// name, so only layers 0, 1, 2… in unbroken order are taken.
				int[] columns = new int[Ensemble.LAYER_COUNT];
				int layers = 0;
				while (layers < columns.length && table.column_exists(Pecos.getColNameElev(layers)))
				{
					columns[layers] = table.column_indexOfColumn(Pecos.getColNameElev(layers));
					// Each column is added only once, so a receiver table with the same layers
					// reuses the shot table's columns, and one with more layers adds just the
					// extra ones. The depth table gets no layer 0 column, since the surface has no
					// depth below itself.
					if (!elevationTableData.column_exists(Pecos.getColNameElev(layers)))
					{
						elevationTableData.column_append(Pecos.getColNameElev(layers), DataType.Double);
						if (layers >= 1) depthTableData.column_append(Pecos.getColNameElev(layers), DataType.Double);
					}
					layers++;
				}
				for (int row = 0; row < table.row_count(); row++)
				{
					// Each source row adds one row to both tables, shots first and then receivers,
					// so row n of the elevation table matches row n of the depth table.
					int elevationRow = elevationTableData.row_increment();
					int depthRow = depthTableData.row_increment();
					for (int layer = 0; layer < layers; layer++)
					{
						String name = Pecos.getColNameElev(layer);
						// The column is found by name in the wizard's table because its index
						// there can differ from the one in the source table.
						elevationTableData.putDouble(elevationRow, elevationTableData.column_indexOfColumn(name), table.getDouble(row, columns[layer]));
						// Depth is the surface elevation minus the refractor elevation; a surface
						// at 150 and refractor 1 at 120 give 30 in refractor 1's depth column.
						if (layer >= 1)
							depthTableData.putDouble(depthRow, depthTableData.column_indexOfColumn(name), table.getDouble(row, columns[0]) - table.getDouble(row, columns[layer]));
					}
				}
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	public enum DelayMode
	{
		None(""),
		ZeroMean(""),
		TieToAnother("");

		// text shown for the choice
		public final String Description;

		DelayMode(String description)
		{
			this.Description = description;
		}
	}

	public enum DatumMode
	{
		FixedElevation(""),
		FixedDepth(""),
		DatabaseColumn("");

		// text shown for the choice
		public final String Description;

		DatumMode(String description)
		{
			this.Description = description;
		}
	}

	public enum RefractorChoice
	{
		JustUseIntermediateDatum(""),
		AlwaysUseDeepestRefractor("");

		// text shown for the choice
		public final String Description;

		RefractorChoice(String description)
		{
			this.Description = description;
		}
	}

	public enum DistributionType
	{
		Normal(""),
		Uniform("");

		// text shown for the choice
		public final String Description;

		DistributionType(String description)
		{
			this.Description = description;
		}
	}

	public enum ReferenceType
	{
		Surface(""),
		RefractorSurface(""),
		FixedElevation(""),
		FixedDepth(""),
		DatabaseColumn("");

		// text shown for the choice
		public final String Description;

		ReferenceType(String description)
		{
			this.Description = description;
		}
	}
}
