/*
 * Shows the SymbolTableModel in a JTable whose Color cells use a color renderer and editor, inside
 * a scroll pane. The pane subscribes to the model's listener and relays its broadcasts through its
 * own listener, so observers only need to watch this pane. setEnsemble passes the ensemble
 * straight to the model.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Windows.Shared.ColorCellEditor;
import com.BrasaLin.Windows.Shared.ColorCellRenderer;

import java.awt.Color;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class PointSymbolScrollPane extends JScrollPane implements GenericObjectListener.Listener
{
	protected SymbolTableModel model;
	protected JTable table;
	protected GenericObjectListener listener;
	protected JComboBox<String> symbolBox;

	public GenericObjectListener getListener()
	{
		return listener;
	}

	public PointSymbolScrollPane()
	{
		// The model comes from SymbolTableModel.getInstance rather than being created here.
		model = SymbolTableModel.getInstance();
		table = new JTable();
		listener = new GenericObjectListener();
		symbolBox = new JComboBox<String>();

		try
		{
			setViewportView(table);
			// Subscribing here is what lets handleGenericObjectListener relay the model's changes.
			model.getListener().addListener(this);

			table.setModel( model );
			table.setGridColor( Color.LIGHT_GRAY );
			table.setShowGrid(true);
			// JTable picks these for any column whose model class is Color.
			table.setDefaultRenderer( Color.class, new ColorCellRenderer(true) );
			table.setDefaultEditor( Color.class, new ColorCellEditor() );

			// One entry per Java2D_PointSymbol constant, in enum order, using its toString text.
			for(Java2D_PointSymbol ps : Java2D_PointSymbol.values())
				symbolBox.addItem( ps.toString() );

			// This assumes at least four columns; otherwise getColumn throws, the error is logged
			// and the remaining sizing is skipped. Column 0 is kept at least 90 pixels wide, and
			// columns 1 to 3 at most 30.
			table.getColumnModel().getColumn(0).setMinWidth( 90 );
			table.getColumnModel().getColumn(1).setMaxWidth( 30 );
			table.getColumnModel().getColumn(2).setMaxWidth( 30 );
			table.getColumnModel().getColumn(3).setMaxWidth( 30 );
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void handleGenericObjectListener(Object broadcaster, Object details)
	{
		try
		{
			// Only the model's broadcasts are relayed, and their details are replaced with null.
			if (broadcaster == model)
				listener.broadcast( this, null );
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void setEnsemble(Ensemble ensemble)
	{
		try
		{
			this.model.setEnsemble( ensemble );
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}


}
