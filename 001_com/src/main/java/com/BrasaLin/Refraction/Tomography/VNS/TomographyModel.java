package com.BrasaLin.Refraction.Tomography.VNS;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * The stations of the VNS tomography: the shots and the receivers of the project by their ids, each
 * with its row, position (columns 1 and 2) and surface elevation in the shot or receiver table.
 */
public class TomographyModel
{
	public static class Station
	{
		public int id;
		public int row;
		public double x;
		public double y;
		public double elevation;
	}

	public HashMap_Integers<Station> shotStations = new HashMap_Integers<Station>();
	public HashMap_Integers<Station> receiverStations = new HashMap_Integers<Station>();

	public TomographyModel()
	{
		// Both tables are read at once, so a table that is null then leaves its map empty.
		shotsUpdated();
		receiversUpdated();
	}

	/** Reads the shot stations again from the shot table. */
	public void shotsUpdated()
	{
		load(shotStations, RefractionContext.getInstance().shotTable());
	}

	/** Reads the receiver stations again from the receiver table. */
	public void receiversUpdated()
	{
		load(receiverStations, RefractionContext.getInstance().receiverTable());
	}

	protected void load(HashMap_Integers<Station> stations, Table_Abstract table)
	{
		try
		{
			// Cleared first: a missing table or one with fewer than 3 columns leaves no stations.
			stations.clear();
			if (table == null || table.column_count() < 3)
				return;
			// Without an elevation column every station gets elevation 0.
			int elevation = table.column_exists(Pecos.getColNameElev(0)) ? table.column_indexOfColumn(Pecos.getColNameElev(0)) : -1;
			for (int row = 0; row < table.row_count(); row++)
			{
				Station station = new Station();
				station.id = table.getInt(row, 0);
				station.row = row;
				station.x = table.getDouble(row, 1);
				station.y = table.getDouble(row, 2);
				station.elevation = elevation >= 0 ? table.getDouble(row, elevation) : 0.0;
				stations.put(station, station.id);
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
}
