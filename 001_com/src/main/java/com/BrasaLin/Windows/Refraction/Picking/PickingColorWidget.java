/*
 * Builds a horizontal panel with two check boxes and a color button that decide how picks are
 * colored, both on each trace of an ensemble and on the ensemble as a whole. A ControlBinder ties
 * the check box states to a parameter subtree, and the chosen color is stored beside them. Each
 * user change is broadcast through the widget's GenericObjectListener, so its owner can call
 * applyToEnsemble again. Call loadSettings before saveSettings, because saveSettings skips the
 * color when no subtree is attached.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.ControlBinder;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;

public class PickingColorWidget extends LinearLayoutWidget implements ActionListener
{
	protected JCheckBox applyToTracesBox;
	protected JCheckBox applyToEnsembleBox;
	protected JButton colorButton;
	/**
	 * The current pick color. It starts as a fixed pale color and is replaced by loadSettings or
	 * by the chooser dialog; it is shared by the button background and applyToEnsemble.
	 */
	protected Color color;

	protected ControlBinder settings;
	/**
	 * Broadcasts with this widget as the broadcaster and null details.
	 */
	protected GenericObjectListener listener;

	private static final String[] labels = {
"",
"",
"",
"",
"",
"",
"",
"",
"",
"",
""
	};

	public PickingColorWidget(String title)
	{
		super(Direction.Horizontal, 0, title);

		String labels[] = PickingColorWidget.labels;

		applyToTracesBox = new JCheckBox(labels[9]);
		applyToEnsembleBox = new JCheckBox(labels[3]);
		color = new Color(255, 255, 210);
		settings = new ControlBinder();
		listener = new GenericObjectListener();

		try
		{
			addComponent( applyToTracesBox, 1 );
			applyToTracesBox.addActionListener(this);

			addComponent( applyToEnsembleBox, 1 );
			applyToEnsembleBox.addActionListener(this);

			colorButton = createButton(labels[2], this, 10);
			// The button's background serves as a swatch of the current color.
			colorButton.setBackground(color);
			colorButton.setBorderPainted(false);

			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

			// Both boxes are bound with a default of false; storeAll later writes their states
			// into the tree given to setParameters.
			settings.addCheckBox(labels[1], applyToEnsembleBox, false);
			settings.addCheckBox(labels[6], applyToTracesBox, false);
		}
		catch(Exception e)
		{
			// Any failure is logged and not rethrown, so the steps after the failing one are left
			// undone.
			ExceptionMonitor.add(e);
		}
	}

	public void loadSettings(ParameterTree parameters)
	{
		try
		{
			String labels[] = PickingColorWidget.labels;

			// Points the binder at this widget's subtree, then reads the color from that same
			// subtree, using the fallback when it is absent.
			settings.setParameters( parameters.ParameterTree_get(labels[10]) );
			color = settings.getParameters().color_get(labels[7], new Color(255, 255, 200));
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void saveSettings()
	{
		try
		{
			settings.storeAll();
			// With no tree attached, the check box states are still handled by storeAll, but the
			// color is not stored.
			if (settings.getParameters() == null) return;

			settings.getParameters().color_put(labels[8], color);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void applyToEnsemble(Ensemble ensemble)
	{
		try
		{
			if (ensemble == null) return;
			// Every trace takes the traces box state, so clearing the box turns per-trace color
			// off on all traces.
			for(int i = 0; i < ensemble.traceCount(); i++)
			{
				EnsembleTrace trace = ensemble.trace(i);
				trace.pickOptions.useColor = applyToTracesBox.isSelected();
			}

			// The helper returns an int, and any value of 0 or more counts as a match.
			boolean isShot = Tools_Ensemble.isShotEnsemble( ensemble ) >= 0;
			boolean isReceiver = Tools_Ensemble.isReceiverEnsemble( ensemble ) >= 0;

			ensemble.pickColor = color;
			// The pick color is always assigned, but it is used only for shot or receiver
			// ensembles; for any other ensemble it is forced off whatever the box state.
			ensemble.usePickColor = isShot || isReceiver ? applyToEnsembleBox.isSelected() : false;

			if (isReceiver) ensemble.ensembleLabel = labels[4];
			// If both tests match, the shot label wins because it is assigned last.
			if (isShot) ensemble.ensembleLabel = labels[0];
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public GenericObjectListener getListener()
	{
		return listener;
	}

	@Override public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == colorButton)
			{
				String labels[] = PickingColorWidget.labels;

				Color newColor = JColorChooser.showDialog(
					this,
					labels[5],
					color
					);

				// showDialog returns null on cancel, and then the color, the swatch and listeners
				// are left untouched.
				if (newColor != null)
				{
					color = newColor;
					colorButton.setBackground(color);
					listener.broadcast( this, null );
				}
			}

			// Toggling a box only notifies listeners; its state is read later by applyToEnsemble.
			if (event.getSource() == applyToEnsembleBox)
				listener.broadcast(this, null);

			if (event.getSource() == applyToTracesBox)
				listener.broadcast(this, null);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

}
