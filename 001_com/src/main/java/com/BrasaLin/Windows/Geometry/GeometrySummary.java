/*
 * Shows a summary of a geometry project. Pressing the refresh button reloads the project's nodes
 * and polygons from its two named tables. It then fills three labels with the node count, the node
 * id range and the polygon count. The status label turns blue when both loads succeed and red
 * otherwise.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryProject;
import com.BrasaLin.Geometry.GeometryStore;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * The summary tab of GeometryTabs: reads the nodes (first table) and the polygons (second table) that the
 * tabs extracted into the project, and shows how many there are and the range of the node ids.
 */
public class GeometrySummary extends LinearLayoutWidget implements ActionListener
{
	protected GeometryProject data;
	protected JButton refreshButton;
	protected JLabel statusLabel = new JLabel("", JLabel.CENTER);
	protected JLabel nodeCountLabel = new JLabel("");
	protected JLabel nodeRangeLabel = new JLabel("");
	protected JLabel polygonCountLabel = new JLabel("");

	public GeometrySummary(GeometryProject data)
	{
		super(Direction.Vertical, 3, null);
		try
		{
			this.data = data;
			LinearLayoutWidget row = createHorizontal(3, null, 0);
			refreshButton = row.createButton("", this, 0);
			row.addComponent(statusLabel, 10);
			GridLayoutWidget grid = createGridLayoutWidget(3, 0);
			grid.addSimple(0, new JLabel(""), nodeCountLabel);
			grid.addSimple(1, new JLabel(""), nodeRangeLabel);
			grid.addSimple(2, new JLabel(""), polygonCountLabel);
			addStretch(10);
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}

	public void refresh()
	{
		try
		{
			data.clearAll();
			Table_Abstract nodeTable = data.tables.get(GeometryStore.tableName);
			Table_Abstract polygonTable = data.tables.get(GeometryStore.columnName);
			boolean ok = nodeTable != null && data.loadNodes(nodeTable);
			// The polygon load comes before the && ok, so it still runs when the node step failed.
			// For example, a missing node table makes ok false, yet the polygons are still loaded
			// and counted, and the status turns red.
			ok = polygonTable != null && data.loadPolygons(polygonTable) && ok;
			statusLabel.setForeground(ok ? Color.blue : Color.red);
			nodeCountLabel.setText(Integer.toString(data.nodes.size()));
			// With no nodes the range label is left blank instead of showing the min and max ids.
			nodeRangeLabel.setText(data.nodes.isEmpty() ? "" : data.minNodeId + " - " + data.maxNodeId);
			polygonCountLabel.setText(Integer.toString(data.polygons.size()));
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == refreshButton)
				refresh();
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
}
