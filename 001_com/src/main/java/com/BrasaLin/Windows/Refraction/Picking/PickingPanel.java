/*
 * Shows the shot index of a seismic line taken from a selected stack and loads one block of it
 * into an ensemble. A StackData notification sets the gather, then refreshTable re-exports traces
 * when the bin size differs and updateTableModel installs the shot index as the table model. Table
 * selection, selectPrevious and selectNext change selectedRow and broadcast, and applyEnsemble
 * clamps that row and loads its block into the refraction context. A bin size change reported
 * through Messenger triggers the same refresh path.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Windows.Stack.StackData;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class PickingPanel extends LinearLayoutWidget implements ActionListener, ListSelectionListener, GenericObjectListener.Listener, Messenger.Listener
{
	/**
	 * Every broadcast from this panel passes the panel itself as source and null contents, whether
	 * it follows a table model change, a row change or an ensemble load.
	 */
	protected GenericObjectListener broadcaster = new GenericObjectListener();
	public GenericObjectListener getBroadcaster()
	{
		return broadcaster;
	}

	protected JLabel statusLabel;
	protected JTable table;
    protected JProgressBar progressBar;

	protected RefractionPicker controls;
	public RefractionPicker getControls()
	{
		return controls;
	}
	protected SeismicLine gather;
	/**
	 * Index of the shot index block to load; it can drift out of range, or be -1 when the table
	 * selection is cleared, and is only clamped inside applyEnsemble.
	 */
	protected int selectedRow;

	public PickingPanel()
	{
		super(LinearLayoutWidget.Direction.Vertical, 0, null);
		statusLabel = new JLabel(labels[2], JLabel.CENTER);
		table = new JTable();
        progressBar = new JProgressBar();

		selectedRow = 0;

		try
		{
			statusLabel.setBorder(BorderFactory.createRaisedBevelBorder());
			addComponent(statusLabel, 0);

			controls = new RefractionPicker();
			// The progress bar is handed to exportTraces so re-exporting traces for a new bin size
			// can report its progress.
			LinearLayoutWidget progressWidget = this.createVertical(0, labels[1], 0);
            progressWidget.addComponent(progressBar, 0);
			addComponent(new JScrollPane(table), 10);
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table.getSelectionModel().addListSelectionListener(this);
			addComponent(controls, 0);

			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
			// At construction the gather is still null, so this installs an empty table model.
			updateTableModel();

			// Registers for application messages; only OffsetBinSizeChanged is acted on.
			Messenger.singleton().addListener(this);
		}
		catch(Exception error)
		{
			ExceptionMonitor.add(error);
		}
	}

	/* (non-Javadoc)
	 * @see com.SoldeBex.Shared.Messenger$Listener#handleMessenger(Messenger.Message, java.lang.Object, java.lang.Object)
	 */
	@Override
	public void handleMessenger(Messenger.Message message, Object object1, Object object2)
	{
		try
		{
			if(message == Messenger.Message.OffsetBinSizeChanged)
			{
				refreshTable();
			}
		}
		catch(Exception error)
		{
			ExceptionMonitor.add(error);
		}
	}

	protected void updateTableModel()
	{
		try
		{
			// An empty model clears rows left over from a previously shown line.
			if(gather == null)
			{
				table.setModel(new DefaultTableModel());
			}
			else
			{
				table.setModel(gather.getShotIndex());
			}
			// A new model may hold a different number of blocks, so selection restarts at the
			// first one.
			selectedRow = 0;
			broadcaster.broadcast(this, null);
		}
		catch(Exception error)
		{
			ExceptionMonitor.add(error);
		}
	}

	protected void refreshTable()
	{
		try
		{
			if(gather == null)
			{
				table.setModel(new DefaultTableModel());

				return;
			}

			int binSize = RefractionContext.getInstance().getBinSize();
			
			// Traces are re-exported only when the gather reports a bin size different from the
			// context's; for example, a context bin of 25 against a gather built at 50 exports at
			// 25 before the table is rebuilt.
			if(gather.isDifferentFrom((double) binSize))
				gather.exportTraces(binSize, progressBar);
			
			updateTableModel();
		}
		catch(Exception error)
		{
			ExceptionMonitor.add(error);
		}
	}

	/**
	 * Takes the gather of a selected stack and refreshes the table.
	 * 
	 * @param controlObject
	 *            the object that sent the notification
	 * @param contents
	 *            the contents
	 */
	@Override
	public void handleGenericObjectListener(Object controlObject, Object contents)
	{
		try
		{
			if(controlObject == null)
				return;

			if(controlObject instanceof StackData)
			{
				StackData stackData = (StackData) controlObject;
				gather = stackData.getSeismicLine();
				// Lines with a format version below 1001 are rejected: the status shows a red
				// warning and the gather is cleared, so the table becomes empty and applyEnsemble,
				// selectPrevious and selectNext do nothing.
				if (gather.getFormatVersion() < 1001)
				{
				    statusLabel.setText(labels[0]);
				    statusLabel.setForeground(Color.red);
				    gather = null;
				}
				else
				{
				    statusLabel.setText(gather.getName());
				    statusLabel.setForeground(Color.blue);
				}
				// Runs for accepted and rejected lines alike, so the table always matches the
				// current gather.
				refreshTable();
			}
		}
		catch(Exception error)
		{
			ExceptionMonitor.add(error);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
	}

	public void applyEnsemble(Ensemble ensemble, boolean fireEvent)
	{
		try
		{
            // The ensemble is cleared first, so each early return below leaves it empty while
            // still broadcasting when fireEvent is set.
            ensemble.clearTraces(false);
			if(gather == null)
			{
				if(fireEvent)
					broadcaster.broadcast(this, null);
				return;
			}

			if(!gather.getShotIndex().isLoaded())
			{
				if(fireEvent)
					broadcaster.broadcast(this, null);
				return;
			}

			// Clamps into the valid block range; with 5 blocks a row of 7 becomes 4 and a row of
			// -1 becomes 0.
			selectedRow = Math.max(selectedRow, 0);
			selectedRow = Math.min(selectedRow, gather.getShotIndex().getBlockCount() - 1);

			try
			{
				// Cursor failures are only printed, so the block load still proceeds.
				if(SharedApplicationData.singleton().appFrame() != null)
					SharedApplicationData.singleton().appFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}
			catch(Exception error)
			{
				error.printStackTrace();
			}

			// The block is loaded, then filled from the trace index, then shown and finally stored
			// as the context's current ensemble.
			gather.getShotIndex().loadBlock(selectedRow, ensemble, false);
			RefractionContext.getInstance().getDisplays().traceTable().populateEnsembleUsingTraceIndex(ensemble);
			RefractionContext.getInstance().refreshDisplay(ensemble, true, true);
			RefractionContext.getInstance().setEnsemble(ensemble);

			try
			{
				if(SharedApplicationData.singleton().appFrame() != null)
					SharedApplicationData.singleton().appFrame().setCursor(Cursor.getDefaultCursor());
			}
			catch(Exception error)
			{
				error.printStackTrace();
			}

			if(fireEvent)
			{
				broadcaster.broadcast(this, null);
			}
		}
		catch(Exception error)
		{
			ExceptionMonitor.add(error);
		}
	}

	public void selectPrevious()
	{
		try
		{
			if(gather == null)
				return;

			// No bound check here; applyEnsemble clamps the row before it is used.
			selectedRow--;
			broadcaster.broadcast(this, null);
		}
		catch(Exception error)
		{
			ExceptionMonitor.add(error);
		}
	}

	public void selectNext()
	{
		try
		{
			if(gather == null)
				return;

			selectedRow++;
			broadcaster.broadcast(this, null);
		}
		catch(Exception error)
		{
			ExceptionMonitor.add(error);
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent event)
	{
		try
		{
			if(event.getSource() == table.getSelectionModel())
			{
				// JTable returns -1 when no row is selected; this value is passed on and clamped
				// later.
				selectedRow = table.getSelectedRow();
				broadcaster.broadcast(this, null);
			}
		}
		catch(Exception error)
		{
			ExceptionMonitor.add(error);
		}
	}

	private static final String[] labels;
	// Decodes the label texts; each chunk of the packed string is preceded by its length.
	static
	{
		String[] decoded = new String[3];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '8';
		int pos = -1;
		while(packedLength > 0)
		{
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for(int i = 0; i < chars.length; i++)
			{
				int mask;
				switch(i % 7) {
					case 0: {
						mask = 89; break;
					}
					case 1: {
						mask = 103; break;
					}
					case 2: {
						mask = 46; break;
					}
					case 3: {
						mask = 82; break;
					}
					case 4: {
						mask = 79; break;
					}
					case 5: {
						mask = 103; break;
					}
					default: {
						mask = 87; break;
					}
				}
				chars[i] = (char) (chars[i] ^ (42 ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if((pos += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt(pos);
				continue;
			}
			break;
		}
		labels = decoded;
	}
}
