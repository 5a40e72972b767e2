package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Math.AzimuthSelector;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.geom.Arc2D;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RefractionPicker extends LinearLayoutWidget implements ComponentListener, ActionListener, ChangeListener, GenericObjectListener.Listener
	{
	protected GenericObjectListener listeners = new GenericObjectListener();
	
	public GenericObjectListener getListener()
		{
		return listeners;
		}
	
	protected JCheckBox enabledBox;
	protected JCheckBox bothSidesBox;
	protected JSlider azimuthSlider;
	protected JSlider angleSlider;
	protected JTextField azimuthField;
	protected JTextField angleField;
	protected AzimuthDial dial;
	protected LinearLayoutWidget azimuthRow;
	protected LinearLayoutWidget angleRow;

	private static final String[] STRINGS;

	// Decodes the class's string table from its encoded form
	static
		{
		String[] decoded = new String[10];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\n';
		int pos = -1;
		outer: while (sourceLength > 0)
			{
			int key = 44;
			pos++;
			String chunk = source.substring(pos, pos + chunkLength);
			int pass = -1;
			while (true)
				{
				int currentPass = pass;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int seed = key;
				int index = 0;
				while (true)
					{
					if (charCount <= index)
						{
						String value = new String(chars).intern();
						switch (currentPass)
							{
							case 0:
								decoded[count++] = value;
								if ((pos += chunkLength) < sourceLength)
									{
									chunkLength = source.charAt(pos);
									break;
									}
								break outer;
							default:
								decoded[count++] = value;
								if ((pos += chunkLength) < sourceLength)
									{
									chunkLength = source.charAt(pos);
									continue outer;
									}
								source = "";
								sourceLength = "".length();
								chunkLength = '\u0005';
								pos = -1;
								break;
							}
						key = 58;
						pos++;
						chunk = source.substring(pos, pos + chunkLength);
						pass = 0;
						break;
						}
					int mask;
					switch (index % 7)
						{
						case 0: mask = 25; break;
						case 1: mask = 90; break;
						case 2: mask = 74; break;
						case 3: mask = 8; break;
						case 4: mask = 85; break;
						case 5: mask = 102; break;
						default: mask = 117; break;
						}
					chars[index] = (char) (chars[index] ^ (seed ^ mask));
					index++;
					}
				}
			}
		STRINGS = decoded;
		}

	public RefractionPicker()
		{
		super(Direction.Vertical, 3, STRINGS[2]);
		enabledBox = new JCheckBox(STRINGS[1]);
		bothSidesBox = new JCheckBox(STRINGS[3]);
		azimuthSlider = new JSlider();
		angleSlider = new JSlider();
		azimuthField = new JTextField("");
		angleField = new JTextField(STRINGS[5]);
		dial = new AzimuthDial();
		selector = new AzimuthSelector();
		updating = false;
		
		try
			{
			LinearLayoutWidget row = this.createHorizontal(3, null, 0);
			row.addComponent(enabledBox, 1);
			row.addComponent(bothSidesBox, 1);
			
			row = this.createHorizontal(3, null, 10);
			azimuthRow = row.createVertical(0, "", 5);
			azimuthRow.addComponent(new JLabel(STRINGS[7]), 0);
			azimuthRow.addComponent(azimuthField, 0);
			azimuthRow.addComponent(azimuthSlider, 0);
			azimuthRow.addStretch(10);

			angleRow  = row.createVertical(0, "", 5);
			angleRow.addComponent(new JLabel(STRINGS[0]), 0);
			angleRow.addComponent(angleField, 0);
			angleRow.addComponent(angleSlider, 0);
			angleRow.addStretch(10);
			
			
			JLabel temp = new JLabel("");
			dial.backgroundColor = temp.getBackground();
			row.addComponent(dial, 5);
			
			int size = 70;
			dial.setMinimumSize(new Dimension(size, size));
			dial.setPreferredSize(new Dimension(size, size));

			azimuthSlider.setMinimum(0);
			azimuthSlider.setMaximum(359);
			azimuthSlider.setValue(0);

			angleSlider.setMinimum(0);
			angleSlider.setMaximum(180);
			angleSlider.setValue(45);

			azimuthSlider.addChangeListener(this);
			angleSlider.addChangeListener(this);

			enabledBox.addActionListener(this);
			bothSidesBox.addActionListener(this);
			
			azimuthField.addActionListener(this);
			angleField.addActionListener(this);

			enabledBox.setSelected(false);
			azimuthField.setEnabled(enabledBox.isSelected());
			azimuthSlider.setEnabled(enabledBox.isSelected());
			angleField.setEnabled(enabledBox.isSelected());
			angleSlider.setEnabled(enabledBox.isSelected());

			this.addComponentListener(this);
			}
			catch (Exception ex)
				{
				ExceptionMonitor.add(ex);
				}
		}
	

	
	protected class AzimuthDial extends JPanel
		{
		@Override
		public void paintComponent(Graphics graphics)
			{
			try
				{
				Dimension size = this.getSize();
				Graphics2D g2 = (Graphics2D) graphics;
				g2.setColor(backgroundColor);
				g2.fillRect(0, 0, size.width, size.height);
				
				int cx = size.width / 2;
				int cy = size.height / 2;
				int r = Math.min(cx, cy) - 5;
				
				g2.setColor(diskColor);
				
				g2.fillOval(cx - r, cy - r, 2*r, 2*r);
				
				g2.setColor(arcColor);
				Arc2D arc = new Arc2D.Double(cx - r, cy - r, 2*r, 2*r, angle - sweep / 2, sweep, Arc2D.PIE);
				g2.fill(arc);
				
				if (mirrored)
					{
					arc = new Arc2D.Double(cx - r, cy - r, 2*r, 2*r, angle + 180 - sweep / 2, sweep, Arc2D.PIE);
					g2.fill(arc);
					}
				}
				catch (Exception ex)
					{
					ExceptionMonitor.add(ex);
					}
			}
		
		public double angle = 0;
		public double sweep = 45;
		public Color backgroundColor = Color.LIGHT_GRAY;
		public Color diskColor = Color.RED;
		public Color arcColor = Color.GREEN;
		public boolean mirrored = false;
		}
	
	protected AzimuthSelector selector;
	protected boolean updating;

	public void applyEnsemble(Ensemble ensemble, boolean selected)
		{
		int[] info = PickOptionsPanel.getState();
		try	{
			if (ensemble == null)
				return;

			markAll:
				{
				for (int iTrace = 0; iTrace < ensemble.traceCount(); iTrace++)
					{
					EnsembleTrace t = ensemble.trace(iTrace);
					t.isVisible = true;
					if (info == null) break markAll;
					}

				if (! enabledBox.isSelected())
					return;
				}

			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
				
			if (! dictionary.containsEntry(STRINGS[8], STRINGS[4]))
				return;

				double azimuth = Math.PI * Tools_Widget.extractDouble(azimuthField, 0, -720, 720) / 180.0;
				double angle = Math.PI * Tools_Widget.extractDouble(angleField, 45, 0, 180) / 180.0;

				selector.setLimits(azimuth, angle, bothSidesBox.isSelected());

				dial.sweep = 180 * angle / Math.PI;
				dial.angle = 180 * azimuth / Math.PI;
				dial.mirrored = bothSidesBox.isSelected();
				dial.repaint();

				int index = ensemble.dictionary().getEntryIndex(STRINGS[9], STRINGS[6]);
				
				for (int iEntry = 0; iEntry < ensemble.traceCount(); iEntry++)
					{
					EnsembleTrace trace = ensemble.trace(iEntry);
					double azimuthValue = trace.header().getDouble(index);					
					trace.isVisible = selector.accept(azimuthValue);
					if (info == null) return; 
				
					if (selected)
						trace.paintInfo.isSelected = trace.paintInfo.isSelected && trace.isVisible;
					}
				
				}	
	
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			}
		
		}
	
	

	public void stateChanged(ChangeEvent e)
		{
		try
			{
			if (updating)
				return;
			
			if (e.getSource() == azimuthSlider)
				azimuthField.setText(Integer.toString(azimuthSlider.getValue()));
			
			if (e.getSource() == angleSlider)
				angleField.setText(Integer.toString(angleSlider.getValue()));
			
			listeners.broadcast(this, null);
			}
			catch (Exception ex)
				{
				ExceptionMonitor.add(ex);
				}
		
		}

	public void setPickingEnabled(boolean enable)
		{
		enabledBox.setSelected(enable);
		actionPerformed(new ActionEvent(enabledBox, ActionEvent.ACTION_PERFORMED, ""));
		}
	
	public boolean isPickingEnabled()
		{
		return enabledBox.isSelected();
		}

	public double getAzimuth()
		{
		return Math.PI * Tools_Widget.extractInteger(azimuthField, 0, -360, 360) / 180.0;
		}
	
	public void setAzimuth(double d)
		{
		try
			{
			int j = (int)(d * 180 / Math.PI);
			azimuthField.setText(Integer.toString(j));
			updating = true;
			azimuthSlider.setValue(j);
			updating = false;
			}
			catch (Exception x)
				{
				ExceptionMonitor.add(x);
				}
		}
	
	public double getAngle()
		{
		return Math.PI * Tools_Widget.extractInteger(angleField, 45, 0, 90) / 180.0;
		}
	
	public void setAngle(double d)
		{
		try
			{
			int j = (int)(d * 180 / Math.PI);
			angleField.setText(Integer.toString(j));
			updating = true;
			angleSlider.setValue(j);
			updating = false;
			}
			catch (Exception x)
				{
				ExceptionMonitor.add(x);
				}
		}

	public void actionPerformed(ActionEvent e)
		
		{
		int[] info = PickOptionsPanel.getState();
		try
			{
			if (angleField == e.getSource())
				{
				int j = (int)Tools_Widget.extractDouble(angleField, 45, 0, 180);
				j = Math.max(j, 0);
				j = Math.min(j, 180);
				updating = true;
				angleSlider.setValue(j);
				updating = false;
				}
			
			if (azimuthField == e.getSource())
				{
				int j = (int)Tools_Widget.extractDouble(azimuthField, 0, -720, 720);
				
				normalize:
					{
					while (j < 0)
						{
						j += 360; if (info == null) break normalize;
						}
					
					while (j >= 360)
						{
						j -= 360; if (info == null) break normalize;
						}
					
					azimuthField.setText(Integer.toString(j));
					updating = true;
					azimuthSlider.setValue(j);
					}
				updating = false;				
				}
			
			azimuthField.setEnabled(enabledBox.isSelected());
			azimuthSlider.setEnabled(enabledBox.isSelected());
			angleField.setEnabled(enabledBox.isSelected());
			angleSlider.setEnabled(enabledBox.isSelected());

			
			listeners.broadcast(this, null);
			}
			catch (Exception ex)
				{
				ExceptionMonitor.add(ex);
				}
		}

	
	
	public void handleGenericObjectListener(Object target, Object source)
		{
		try
			{
			listeners.broadcast(this, null);
			}
			catch (Exception ex)
				{
				ExceptionMonitor.add(ex);
				}
		}

	public void componentResized(ComponentEvent e)
		{

		}

	public void componentMoved(ComponentEvent e)
		{

		}

	public void componentShown(ComponentEvent e)
		{

		}

	public void componentHidden(ComponentEvent e)
		{

		}

	}
