/*
 * Builds a vertical panel with a time field, a run button and a color map. Each button press
 * parses the field, fills every node of the grid held by the RefractionContext singleton with a
 * time from the context's moveout trend at that node's x and y, then rebuilds the map from the
 * grid plus two loaded series and fits the view to them. The grid values are written into the
 * array returned by grid.getValues(), and the panel reads the grid from the same context each time
 * rather than keeping its own. Errors during setup or a run go to ExceptionMonitor instead of
 * propagating.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.Grid;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionUtil;
import com.BrasaLin.Windows.Java2D.ColorPickerPanel;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Panel that fills the grid with times from the velocity model and displays it as a map.
 */

public class RefractionPanel extends LinearLayoutWidget implements ActionListener {
	
	//##########################
	//# Protected Data Members #
	//##########################
	
	protected ColorPickerPanel mapPanel;
	protected JTextField inputField;
	protected JButton runButton;
	
	//#####################
	//# Protected Methods #
	//#####################
	
	//############
	//# Database #
	//############
	
	protected DatabaseConnection getDataSource() {
		// Stays null when the context lookup or getConnection throws, so callers must handle a
		// null result.
		DatabaseConnection dataSource = null;
		try {
			RefractionContext context = RefractionContext.getInstance();
			dataSource = context.getConnection();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return dataSource;
	}
	
	//######################
	//# Interface Adapters #
	//######################
	
	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			// The field and three constants go to Tools_Widget.extractDouble; the parsed value is
			// later narrowed to float for getTime.
			double time = Tools_Widget.extractDouble(inputField,1000.0,1.0,30000.0);
			RefractionContext context = RefractionContext.getInstance();
			
			// The grid is fetched from the shared context on every press, so the map always
			// reflects the context's current grid.
			Grid grid = context.getGrid();
			float[][] gridValues = grid.getValues();
			// Visits numInline × numCrossline nodes, so a 3 × 4 grid makes 12 getTime calls. The
			// same i and j index both the coordinate lookups and gridValues, so the values array
			// must be at least that size in each dimension.
			for (int i = 0; i < grid.numInline(); i++) {
				for (int j = 0; j < grid.numCrossline(); j++) {
					double x = grid.getX(i, j);
					double y = grid.getY(i, j);
					gridValues[i][j] = context.getMoveoutTrend().getTime(x, y, (float) time, true);
				}
			}
			
			// Clearing first keeps repeated presses from stacking old series under the new ones.
			mapPanel.getPlot().clearData();
			// The same -9999 argument is passed with the grid and with both loaded series.
			mapPanel.getPlot().addSeries(grid, -9999);
			mapPanel.getPlot().addSeries(RefractionUtil.loadSeries(strings[2]),-9999);
			mapPanel.getPlot().addSeries(RefractionUtil.loadSeries(strings[3]),-9999);
			mapPanel.getPlot().getPixelMapper().setLayer(ViewTransform.BasemapLayer.Basemap);
			// Runs after all three series are added, so the fitted bounds cover the grid and both
			// overlays.
			mapPanel.getPlot().fitToData();
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	//###############
	//# Constructor #
	//###############
	
	public RefractionPanel() {
		// The map panel and text field are created before the try, so they exist even if later
		// layout calls throw.
		super(LinearLayoutWidget.Direction.Vertical, 0, null);
		mapPanel = new ColorPickerPanel(false);
		inputField = new JTextField(strings[1]);
		try {
			//inputs
			LinearLayoutWidget lw1 = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3 , null, 0);
			lw1.addComponent(new JLabel(strings[4]),0);
			// Minimum and preferred sizes are both set so the layout keeps the field at 200 by 20
			// pixels.
			inputField.setMinimumSize(new Dimension(200,20));
			inputField.setPreferredSize(new Dimension(200,20));
			lw1.addComponent(inputField,0);
			// Registering this panel as the listener routes button clicks to actionPerformed.
			runButton = lw1.createButton(strings[0], this, 0);
			lw1.addStretch(10);
			
			//output panel
			addComponent(mapPanel,10);
			mapPanel.getPlot().autoScaleX();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

/**
 * Holds five texts used for the button caption, the field's starting text, the two series sources
 * and the row label; filled once by the static block below.
 */
private static final String[] strings;
static {
	// Every slot is prefilled with an empty string so any slot the loop does not reach is still
	// non-null.
	String[] decoded = new String[5];
	java.util.Arrays.fill(decoded, "");
	int index = 0;
	String encoded = "";
	int length = encoded.length();
	char decodeKey = 9;
	int j = -1;
	notdone:
	while (length > 0) {
		int state = 56;
		j ++;
		// Each pass takes the next decodeKey characters starting just after the current length
		// character.
		String workingSet = encoded.substring (j , j + decodeKey);
		int decodeMode = -1;
		while (true) {
			char [] ascii = workingSet.toCharArray ();
			int i = 0;
			while (i < ascii.length) {
				// XORs each character with the current state and one of seven constants chosen by
				// the character's position modulo 7.
				ascii [i] = (char)((int)ascii[i] ^ state ^ (i % 7 == 0 ?26 : i % 7 == 1 ?21 : i % 7 == 2 ?67 : i % 7 == 3 ?19 : i % 7 == 4 ?77 : i % 7 == 5 ?(29-3): 24));
				i++;
			}
			String result = new String (ascii);
			result = result.intern ();
			switch (decodeMode) {
				case 0:
					decoded [index++] = result;
					j += decodeKey;
					// The character right after a chunk gives the length of the next chunk;
					// running past the end stops the loop.
					if (j < length) {
						decodeKey = encoded.charAt (j);
						break;
					}
					break notdone;
				default:
					decoded [index++] = result;
					j += decodeKey;
					if (j < length) {
						decodeKey = encoded.charAt (j);
						continue notdone;
					}
					encoded = "";
					length = encoded.length ();
					decodeKey = 8;
					j = -1;
					break;
			}
			// second block of strings is decoded with a different state
			state = 21;
			j ++;
			workingSet = encoded.substring (j , j + decodeKey);
			decodeMode = 0;
		}
	}
	strings = decoded;
}
}
