package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget.Direction;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.ProjectContext;
import com.BrasaLin.Windows.Java2D.ChartPanel2;
import com.BrasaLin.Windows.Java2D.ColorPickerPanel;
import com.BrasaLin.Windows.Java2D.ViewTransform.BasemapLayer;
import com.BrasaLin.Windows.Java2D.Paintables.PointLayer;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.Shared.LabelledPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

public class JdbcSelectionPane extends JSplitPane implements ActionListener, GenericObjectListener.Listener
{
	//============================================================================ Create Class Variables
	protected boolean
		isSelectionMode = false;
	protected ProjectContext refractionSettings;
	protected DatabaseConnection database;//passed into constructor
	public String sourceType;//passed into constructor
	
	protected ArrayList<String> columnNames = null;
	protected Table_Abstract table = null;//query result shown on the map
	protected PointLayer pointLayer;
	
	protected ColorPickerPanel mapCanvas = new ColorPickerPanel(false);
	protected ClickHandler mapEventHandler = new ClickHandler(1);
	
	protected LabelledPanel leftPanel = new LabelledPanel();
	
	protected ComboStringListWrapper 
		firstCombo = new ComboStringListWrapper(),
		secondCombo = new ComboStringListWrapper(),
		thirdCombo = new ComboStringListWrapper();
	
	protected JButton
		refreshButton,
		applyButton;
	
	protected JCheckBox
		basemapCheckBox,
		rangeCheckBox;
	
	protected ComboStringListWrapper rangeCombo = new ComboStringListWrapper();
	
	protected JTextField 
		minField,
		maxField;
	
	//============================================================================ Class Constructor
	public JdbcSelectionPane(DatabaseConnection database, String sourceType, ProjectContext refractionSettings)
	{
		super(JSplitPane.HORIZONTAL_SPLIT);
		
		refreshButton = new JButton(strings[3]);
		applyButton = new JButton(strings[12]);
		basemapCheckBox = new JCheckBox(strings[1]);
		rangeCheckBox = new JCheckBox(strings[19]);
		minField = new JTextField(strings[16]);
		maxField = new JTextField(strings[18]);
		
		try
		{
			this.database = database;
			this.refractionSettings = refractionSettings;
			this.sourceType = sourceType;
			
			isSelectionMode = (sourceType.equalsIgnoreCase(strings[0]) || sourceType.equalsIgnoreCase(strings[13]));
			
			this.setRightComponent(mapCanvas);
			this.setLeftComponent(leftPanel);
			
			leftPanel.addPanel(strings[2], createControlPanel());
			
			refreshData();
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	//============================================================================ Create Widget Interface 
	
	protected JComponent createRangePanel()
	{
		try
		{
			LinearLayoutWidget parent = new LinearLayoutWidget(Direction.Vertical, 0, strings[21]);
			parent.addComponent(rangeCheckBox, 0);
			rangeCheckBox.setSelected(false);
			
			LinearLayoutWidget line;
			line = parent.createLinearLayoutWidget(Direction.Horizontal, 0, null, 0);
			line.createLabel(strings[9], 2, 0);
			line.addComponent(rangeCombo, 10);
			parent.createLabel(strings[17], 2, 0);
			
			line = parent.createLinearLayoutWidget(Direction.Horizontal, 0, null, 0);
			line.addComponent(minField, 10);
			line.createLabel(strings[15], 2, 0);
			line.addComponent(maxField, 10);
			
			Tools_FontChanger.changeSizeOfFont(parent, -2, null, true);
			
			return parent;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}
	
	
	protected JComponent createControlPanel()
	{
		try
		{
			firstCombo.listener().addListener(this);
			secondCombo.listener().addListener(this);
			thirdCombo.listener().addListener(this);
			
			LinearLayoutWidget parent = new LinearLayoutWidget(Direction.Vertical, 3, null);
			parent.addComponent(refreshButton, 0);
			refreshButton.addActionListener(this);
			
			GridLayoutWidget grid = parent.createGridLayoutWidget(0, strings[7], 0);
			int row = 0;
			grid.addComponent(new JLabel(strings[14]), row, 0, 1.0, 0.0);
			grid.addComponent(firstCombo, row, 1, 1.0, 10.0);
			row++;
			grid.addComponent(new JLabel(strings[11]), row, 0, 1.0, 0.0);
			grid.addComponent(secondCombo, row, 1, 1.0, 10.0);
			row++;
			grid.addComponent(new JLabel(strings[20]), row, 0, 1.0, 0.0);
			grid.addComponent(thirdCombo, row, 1, 1.0, 10.0);
			Tools_FontChanger.changeSizeOfFont(grid, -2, null, true);
			
			parent.addComponent(createRangePanel(), 0);
			
			parent.addComponent(basemapCheckBox, 0);
			parent.addComponent(applyButton, 0);
			applyButton.addActionListener(this);
			
			parent.addStretch(10);
			
			return parent;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}
	
	//============================================================================ Create Action Event Listener 
	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if(event.getSource() == refreshButton)
			{
				refreshData();
			}
			else if(event.getSource() == applyButton)
			{
				applyQuery();
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	public void handleGenericObjectListener(Object source, Object message)
	{
		try
		{
			if(source == mapEventHandler)
			{
				if(pointLayer == null) return;
				
				final int selectedIndex = pointLayer.findNearestIndex(mapEventHandler.valueX, mapEventHandler.valueY);
				
				if(sourceType.equalsIgnoreCase(strings[8]))
				{
					Messenger.broadcastShotSelected(this, selectedIndex);
				}
				else
				{
					Messenger.broadcastReceiverSelected(this, selectedIndex);
				}
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	//============================================================================ Helper Methods
	protected void applyQuery()
	{
		try
		{
			pointLayer = null;
			table = null;
			ChartPanel2 graph = mapCanvas.getPlot();
			graph.removeAllLayers();
			graph.clearHandlers();
			
			if(firstCombo.getItemCount() < 1) return;
			
			//Retrieve user settings
			final String X = firstCombo.getSelectedString();
			final String Y = secondCombo.getSelectedString();
			final String Z = thirdCombo.getSelectedString();
			mapCanvas.setXName(X);
			mapCanvas.setYName(Y);
			mapCanvas.setZName(Z);

			if(rangeCheckBox.isSelected())
			{
				final String R = rangeCombo.getSelectedString();
				final double min = Tools_Widget.extractDouble(minField, -9998.0, -1E50, 1E50);
				final double max = Tools_Widget.extractDouble(maxField, 100000.0, min, 1E50);
				
				final String query = String.format(strings[4], X, Y, Z, sourceType + strings[10], sourceType, R, min, R, max);
				
				table = getDatabase().executeQuery(sourceType, query, Pecos.NO_ROW_LIMIT);
			}
			else
			{
				final String query = String.format(strings[6], X, Y, Z, sourceType + strings[5], sourceType);
				table = getDatabase().executeQuery(sourceType, query, Pecos.NO_ROW_LIMIT);
			}
			
			if(basemapCheckBox.isSelected()) graph.getLayerStyle().setMode(BasemapLayer.Basemap);
			else graph.getLayerStyle().setMode(BasemapLayer.Normal);
			
			pointLayer = new PointLayer();
			pointLayer.enabled = true;
			pointLayer.setTable(table);
			pointLayer.setXColumn(X);
			pointLayer.setYColumn(Y);
			pointLayer.setZColumn(Z);
			pointLayer.symbolSize = 5;
			pointLayer.symbol = Java2D_PointSymbol.FilledOval;
			graph.addLayer(pointLayer, -9999);
			graph.fitToLayers();
			graph.refreshChart();

			graph.addEventHandler(mapEventHandler);
			mapEventHandler.addListener(this);
			
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			table = null;
		}
	}
	
	protected void refreshData()
	{
		try
		{
			columnNames = getDatabase().getColumnNames(sourceType);
			
			firstCombo.setStringArray(columnNames);
			secondCombo.setStringArray(columnNames);
			thirdCombo.setStringArray(columnNames);
			rangeCombo.setStringArray(columnNames);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	//============================================================================ Getters for Class Properties 
	protected DatabaseConnection getDatabase()
	{
		try
		{
			return database;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	private static final String[] strings;

	// Decodes the encoded text table: the first block with key 32, the second with key 115
	static
	{
		String[] decoded = new String[22];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '\u0004';
		int position = -1;
		decode: while (dataLength > 0)
		{
			int key = 32;
			position++;
			String part = data.substring(position, position + partLength);
			int stage = -1;
			while (true)
			{
				char[] chars = part.toCharArray();
				for (int index = 0; index < chars.length; index++)
				{
					int mask;
					switch (index % 7)
					{
						case 0:
							mask = 32;
							break;
						case 1:
							mask = 127;
							break;
						case 2:
							mask = 11;
							break;
						case 3:
							mask = 79;
							break;
						case 4:
							mask = 108;
							break;
						case 5:
							mask = 51;
							break;
						default:
							mask = 4;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				decoded[count++] = value;
				position += partLength;
				if (stage == 0)
				{
					if (position < dataLength)
					{
						partLength = data.charAt(position);
					}
					else
					{
						break decode;
					}
				}
				else
				{
					if (position < dataLength)
					{
						partLength = data.charAt(position);
						continue decode;
					}
					data = "";
					dataLength = "".length();
					partLength = '\u0006';
					position = -1;
				}
				key = 115;
				position++;
				part = data.substring(position, position + partLength);
				stage = 0;
			}
		}
		strings = decoded;
	}
}
