package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsemblePicking;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

//####################################################################################################
//!!
//!! Pick. Computes a pick on an ensemble and adds it to the ensemble's pick plot data.
//!!
//####################################################################################################
public class PickWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener
{
	protected String pickName = "";

	protected String buttonTitle;
	protected String columnTitle;
	protected boolean drawInfo;
	protected boolean needsPending;
	protected boolean picksCreated;

	protected Ensemble		ensemble = null;
	protected float []		values = null;

	// GUI


	protected JTabbedPane			tabs;

	protected SliderWidget		thresholdSlider;

	protected JTextField			nameField;
	protected JButton				sendButton;

	protected JCheckBox				optionCheckBox;

	// Flag GUI

	protected JCheckBox				flagCheckBox;
	protected JTextField			widthField;
	protected JCheckBox				limitCheckBox;
	protected JTextField			limitField;

	// Limit GUI

	protected JCheckBox				enabledCheckBox;
	protected JTextField			minField;
	protected JTextField			maxField;

	public boolean					useFlag = false;
	public double					minValue = 0.0;
	public double					maxValue = 0.0;

	protected String				title;


	public PickWorker()
	{
		title = strings[48];

		try
		{
			drawInfo = true;
			title = strings[8];
			buttonTitle = strings[27];
			columnTitle = strings[35];

			needsPending = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}

	}// constructor


	/**
	 *  Returns a unique identifier for the worker type.
	 */
	@Override
	public String uniqueID()
	{
		return strings[5];
	}// uniqueID

	public void handleParameterWidgetChanged(Object sender)
	{
		try
		{
			updateParameters(true);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}//handleParameterWidgetChanged

	@Override
	public void getParametersFromWidget()
	{
		try
		{
			if (tabs == null) return;

			updateParameters(false);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}//getParametersFromWidget

	@Override
	public boolean hasEditorWidget()
	{
		return true;
	}//hasEditorWidget

	public void reloadEditorWidgetFromParams()
	{

	}

	@Override
	public JComponent editorWidget() throws Exception
	{
		String pendingTitle =  PeakPickerWorker.getPendingTitle();

		try
		{
			// Create GUI
			if (tabs == null)
			{
				boolean	flagAvailable = RefractionContext.getInstance().isFlagAvailable();

				// Main
				tabs = new JTabbedPane();

				LinearLayoutWidget		llw = LinearLayoutWidget.vert(3, null);
				tabs.addTab(strings[44], llw);

				JLabel	label = new JLabel(strings[1]);
				label.setBorder(BorderFactory.createRaisedBevelBorder());
				llw.addComponent(label, 0);

				double		threshold = parameters.double_get(strings[2], 20.0);

				thresholdSlider = new SliderWidget(this, null, strings[11], 0, threshold, 0.1, 100.0);
				thresholdSlider.setRangeLocked(true);
				Tools_FontChanger.changeSizeOfFont(thresholdSlider, -1, null, true);
				llw		.addComponent(thresholdSlider, 0);

				String		ename = strings[16];

				nameField = new JTextField(ename);
				nameField.addActionListener(this);
				nameField.setEnabled(false);
				LinearLayoutWidget		group = llw.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[17], 0);

				if (true)
				{
					LinearLayoutWidget		h = group.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);

					h		.addComponent(new JLabel(strings[52]), 0);
					h		.addComponent(nameField, 10);
				}

				String		buttonName = "";
				if (flagAvailable)
				{
					buttonName = strings[39];
					if (pendingTitle != null) buttonName = strings[32];
				}
				else buttonName = strings[32];

				sendButton = llw.createButton(buttonName, this, 0);


				// Flag
				if (flagAvailable == true)
				{
					llw		= LinearLayoutWidget.vert(3, null);
					tabs.addTab(strings[9], llw);

					flagCheckBox = new JCheckBox(strings[10]);
					boolean			flag = parameters.bool_get(strings[45], false);
					flagCheckBox.setSelected(flag);
					flagCheckBox.addActionListener(this);

					double		width = parameters.double_get(strings[31], 200.0);

					widthField = new JTextField(Double.toString(width));
					widthField.addActionListener(this);
					group = llw.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, strings[29], 0);
					group		.addComponent(new JLabel(strings[38]), 0);
					group		.addComponent(widthField, 10);
					group		.addComponent(flagCheckBox, 0);

					limitCheckBox = new JCheckBox(strings[13]);
					limitCheckBox.addActionListener(this);
					flag = parameters.bool_get(strings[23], false);
					limitCheckBox.setSelected(flag);

					limitField = new JTextField();
					limitField.addActionListener(this);
					limitField.setText(strings[43]);
					if (parameters.double_exists(strings[4]) == true)
					{
						double		maxRange = parameters.double_get(strings[42], 100.0);

						limitField.setText(Double.toString(maxRange));
					}

					group = llw.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, strings[19], 0);
					group		.addComponent(limitCheckBox, 0);
					group		.addComponent(limitField, 10);
					limitField.setEditable(limitCheckBox.isSelected());
					limitField.setEnabled(limitCheckBox.isSelected());

					// Options
					group = llw.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[30], 0);

					optionCheckBox = new JCheckBox(strings[46]);
					flag = parameters.bool_get(strings[7], false);
					optionCheckBox.setSelected(flag);
					optionCheckBox.addActionListener(this);
					group		.addComponent(optionCheckBox, 0);

					label = new JLabel(strings[20]);
					group		.addComponent(label, 0);
				}


				// Limits
				llw = LinearLayoutWidget.vert(3, null);
				tabs.addTab(strings[41], llw);

				int				row = 0;

				GridLayoutWidget	gw = llw.createGridLayoutWidget(0, strings[28], 0);

				enabledCheckBox = new JCheckBox(strings[24]);
				String		filter = strings[36];
				boolean			flag = parameters.bool_get(filter, false);
				enabledCheckBox.setSelected(flag);
				gw.addComponent(enabledCheckBox, row++, 1, 1.0, 10.0);

				filter = strings[18];
				filter = parameters.string_get(filter, "");
				minField = new JTextField(filter);
				filter = strings[15];
				filter = parameters.string_get(filter, strings[40]);
				maxField = new JTextField(filter);

				gw.addSimple(row++, new JLabel(strings[12]), minField);
				gw.addSimple(row++, new JLabel(strings[26]), maxField);

				llw.addStretch(10);

				// Do at the end
				Tools_FontChanger.changeSizeOfFont(tabs, -2, null, true);
			}

			return	(tabs);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}

	}//editorWidget

	public void requestRefresh()
	{
		try
		{
			parameters.bool_put(strings[54], true);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}//requestRefresh

	protected void updateParameters(boolean notify)
	{
		try
		{
			if (tabs == null) return;


			try
			{
				parameters.double_put(strings[53], thresholdSlider.getDoubleValue());

				if (optionCheckBox != null) parameters.bool_put(strings[50], optionCheckBox.isSelected());
			}
			catch (Exception e) { throw wrapException(e); }

			try
			{
				if (flagCheckBox != null) parameters.bool_put(strings[51], flagCheckBox.isSelected());
			}
			catch (Exception e) { throw wrapException(e); }

			try
			{
				if (widthField != null)
				{
					double		width = Tools_Widget.extractDouble(widthField, 200.0, 1.0, 1000.0);

					parameters.double_put(strings[37], width);
				}
			}
			catch (Exception e) { throw wrapException(e); }

			try
			{
				// Limit
				if (limitCheckBox != null)
				{
					parameters.bool_put(strings[22], limitCheckBox.isSelected());

					double		maxRange = Tools_Widget.extractDouble(limitField, 100.0, 0.0, 200000.0);

					parameters.double_put(strings[42], maxRange);

					limitField.setEditable(limitCheckBox.isSelected());
					limitField.setEnabled(limitCheckBox.isSelected());
				}
			}
			catch (Exception e) { throw wrapException(e); }

			try
			{
				parameters.bool_put(strings[33], enabledCheckBox.isSelected());
				parameters.double_put(strings[34], Tools_Widget.extractDouble(minField, 0.0, 0.0, 1e6));
				parameters.double_put(strings[0], Tools_Widget.extractDouble(maxField, 0.0, 0.0, 1e6));

				useFlag = parameters.bool_get(strings[33], false);
				minValue = parameters.double_get(strings[34], 0.0);
				maxValue = parameters.double_get(strings[0], 1e6);

				if (notify == true) broadcast(this, strings[21]);
			}
			catch (Exception e) { throw wrapException(e); }
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}//updateParameters


	@Override
	public String getColumnName()
	{
		try { return (strings[3]); }
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return ("");
		}
	}//getColumnName

	// === ItemListener
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		try { updateParameters(true); }
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}//itemStateChanged

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (sendButton == e.getSource())
			{
				broadcast(this, strings[6]);
				return;
			}

			updateParameters(true);
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}//actionPerformed


	protected void work(Ensemble pendingEnsemble) throws Exception
	{
		try
		{
			{
				boolean	flagAvailable = RefractionContext.getInstance().isFlagAvailable();

				this.ensemble = pendingEnsemble;

				if (true)
				{
					String		ename;

					boolean			polarity = parameters.bool_get(strings[50], false);
					double			threshold = parameters.double_get(strings[53], 20.0);

					threshold = Math.max(threshold, 0.1);
					threshold = Math.min(threshold, 100.0);

					ename = strings[3];

					boolean			pickMax = parameters.bool_get(strings[25], false);
					boolean			flag = parameters.bool_get(strings[51], false);
					double			width = parameters.double_get(strings[37], 200.0);

					// percent to fraction, with a float factor
					threshold = 0.01f * threshold;

					try
					{
						EnsemblePicking.autoPick(ensemble, ename, (float) threshold, flag, 0.0f, (float) width);

						if (flag == true) EnsemblePicking.flagPicks(ensemble, ename, (float) width);
					}
					catch (Exception e) { throw wrapException(e); }



					boolean			limit = parameters.bool_get(strings[22], false);

					if (limit == true)
					{
						double			maxRange = parameters.double_get(strings[42], 100.0);

						EnsemblePicking.limitPicks(ensemble, ename, 0.0f, (float) maxRange);
					}

					try
					{
						ensemble.pickPlotData().addRequiredPick(ename);

						if (flagAvailable == false)
						{
							ensemble.pickPlotData().add(ename, Color.red, 9, Java2D_PointSymbol.FilledOval);
						}
					}
					catch (Exception e) { throw wrapException(e); }

					picksCreated = true;
					pickName = ename;
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			success = false;
			errorMessage = e.getMessage();
		}

	}//work


	// === Output
	public int outputCount()
	{
		return (1);
	}

	public boolean outputValid(int port) throws Exception
	{
		switch (port)
		{
			case	0:
				return (ensemble != null);

			default:
				return false;
		}
	}

	public String outputName(int port) throws Exception
	{
		try
		{
			switch (port)
			{
				case	0:
					return (strings[49]);

			}
		}
		catch (Exception e) { throw wrapException(e); }

		return (strings[47]);
	}

	@Override
	public Ensemble output(int port) throws Exception
	{
		try
		{
			switch (port)
			{
				case	0:
					return (ensemble);

			}

			return (null);
		}
		catch (Exception e) { throw wrapException(e); }
	}

	private static Exception wrapException(Exception e) { return e; }

	private static final String[] strings;

	// Decodes the string table
	static
	{
		String[] decoded = new String[55];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int length = "".length();
		char chunkLength = '\u000e';
		int pos = -1;
		outer:
		while (length > 0)
		{
			int key = 71;
			pos++;
			String chunk = encoded.substring(pos, pos + chunkLength);
			int phase = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				for (int idx = 0; idx < chars.length; idx++)
				{
					int mask;
					switch (idx % 7)
					{
						case 0: mask = 22; break;
						case 1: mask = 72; break;
						case 2: mask = 33; break;
						case 3: mask = 71; break;
						case 4: mask = 114; break;
						case 5: mask = 60; break;
						default: mask = 126; break;
					}
					chars[idx] = (char) (chars[idx] ^ (key ^ mask));
				}

				String value = new String(chars).intern();
				if (phase == 0)
				{
					decoded[count++] = value;
					if ((pos += chunkLength) < length)
					{
						chunkLength = encoded.charAt(pos);
					}
					else
					{
						break outer;
					}
				}
				else
				{
					decoded[count++] = value;
					if ((pos += chunkLength) < length)
					{
						chunkLength = encoded.charAt(pos);
						continue outer;
					}
					encoded = "";
					length = "".length();
					chunkLength = '\t';
					pos = -1;
				}

				key = 1;
				pos++;
				chunk = encoded.substring(pos, pos + chunkLength);
				phase = 0;
			}
		}
		strings = decoded;
	}

}//class PickWorker
