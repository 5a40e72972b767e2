/*
 * Plots one ensemble's per-trace shot or receiver geometry errors as black lines from the panel
 * centre, with the ensemble's predicted shift drawn thick in red, and lets the user act on the
 * trace nearest the pointer. setEnsemble and setPickPlane store state and repaint. paintComponent
 * then picks the shot or receiver drawing, which sets viewRange and pixelsPerUnit and stores each
 * trace's end point in screen pixels; drawGrid reads the same scale. A mouse click clears a header
 * value and the matching project trace table value for the nearest stored end point, while Escape
 * broadcasts a selection of that trace; both then notify selectionListener.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Tools.AppFonts;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Tools.TickScale;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

/**
 * Interactive plot of the trace ray paths of a shot or receiver ensemble.
 * Each live trace is drawn as a line from the plot centre, the predicted
 * position is drawn in red.
 */
public class RefractionPickPanel extends JPanel implements MouseListener, MouseMotionListener, KeyListener
{
protected Ensemble				ensemble;
protected PickPlaneEnum			pickPlane;
/**
 * Half-width of the plotted area in data units; recomputed by each trace-drawing method and read
 * afterwards by drawGrid.
 */
protected double				viewRange  = 1;
/**
 * Screen scale set together with viewRange so that plus or minus viewRange fits the smaller panel
 * dimension.
 */
protected double				pixelsPerUnit  = 1;
/**
 * When true, setEnsemble chooses the plane from the ensemble's type instead of keeping the current
 * plane.
 */
public boolean					autoSelectPlane  = false;

/**
 * Notified with a null object after each selection or invalidation so that other views can react.
 */
protected GenericObjectListener	selectionListener  = new GenericObjectListener();

public GenericObjectListener getSelectionListener()
	{
	return selectionListener;
	}

/**
 * Last pointer position from mouseMoved, kept because the Escape key event carries no position of
 * its own.
 */
protected int	mouseX;
protected int	mouseY;

public RefractionPickPanel()
	{
	pickPlane = PickPlaneEnum.Shot;

	// listen for mouse and key events
	try
		{
		// The panel listens to itself, so the mouse and key handlers below are what drive
		// selection and invalidation.
		addMouseListener(this);
		addKeyListener(this);
		addMouseMotionListener(this);
		}
	catch(Exception e)
		{
		ExceptionMonitor.add(e);
		}
	} // end constructor



/**
 * Set the value of pickPlane. The PickPlane parameter can be Shot or Receiver.
 *
 * @param plane PickPlaneEnum Shot or Receiver
 */
public void setPickPlane(PickPlaneEnum plane)
	{
	pickPlane = plane;
	repaint();
	} // end setPickPlane

/**
 * Set the ensemble to display in the plot.
 * @param ensemble Ensemble
 */
public void setEnsemble(Ensemble ensemble)
	{
	try
		{
		this.ensemble = ensemble;
		if(autoSelectPlane)
			{
			// If both tests pass, the receiver test runs second and its choice wins.
			if(Tools_Ensemble.isShotEnsemble(this.ensemble) >= 1)
				pickPlane = PickPlaneEnum.Shot;
			if(Tools_Ensemble.isReceiverEnsemble(this.ensemble) >= 1)
				pickPlane = PickPlaneEnum.Receiver;
			}
		repaint();
		}
	catch(Exception e)
		{
		ExceptionMonitor.add(e);
		}
	} // end setEnsemble



/**
* Draw the panel
*
* @param g Graphics
*/
@Override
public void paintComponent(Graphics g)
	{
	try
		{
		Dimension size = getSize();
		Graphics2D gg = (Graphics2D)g;
		gg.setColor(Color.white);
		gg.fillRect(0, 0, size.width, size.height);

		// With no ensemble or no traces only the white background is painted, and no grid is
		// drawn.
		if(ensemble == null)
			return;
		if(ensemble.traceCount() < 1)
			return;

		// A ray plot appears only when the ensemble type matches the selected plane; otherwise
		// viewRange and pixelsPerUnit keep their previous values and the grid uses them.
		if(Tools_Ensemble.isReceiverEnsemble(ensemble) >= 1)
			{
			if(pickPlane == PickPlaneEnum.Receiver)
				drawReceiverTraces(gg);
			}

		if(Tools_Ensemble.isShotEnsemble(ensemble) >= 1)
			{
			if(pickPlane == PickPlaneEnum.Shot)
				drawShotTraces(gg);
			}


		// Must run after the trace drawing, which sets the scale the grid uses; the grid is
		// therefore painted over the ray lines.
		drawGrid(gg);
		}					
	catch(Exception e)
		{
		ExceptionMonitor.add(e);
		}
	} // end paintComponent
/**
 * Draw a grid on the graphics area.
 *
 * @param g Graphics2D
 */
protected void drawGrid(Graphics2D g)
{
	try
		{
	String			title = "";
	// Grid spacing is twice the nice step returned for the current viewRange.
	double			step = 2*TickScale.niceStep(viewRange, 2);
	FontMetrics		fontMetrics;
	Dimension		size;
	int				i, lastUsedRight;
	double			t;


	g.setFont(AppFonts.SMALL_FONT);

	fontMetrics = g.getFontMetrics();


	fontMetrics.getHeight();

	size = getSize();

	g.setColor(Color.lightGray);

	// draw vertical lines
	g.setStroke(StrokeStyles.NORMAL_STROKE);

	lastUsedRight = -9999;
	// Walks t down from zero in whole steps until it reaches or passes minus viewRange; with
	// viewRange 22 and step 10, t goes 0, -10, -20, -30 and stops at -30, so lines are drawn at
	// -30, -20, -10, 0, 10 and 20.
	for(t=0; Math.abs(t)<viewRange; t -= step)
		{};
	// Data value zero maps to the panel centre, with pixelsPerUnit pixels per unit.
	int x = (int)((t)*pixelsPerUnit + size.width/2);
	while(t<viewRange)
		{
		g.drawLine(x, 0, x, size.height);
		title = Integer.toString((int)Math.round(t));

		i = fontMetrics.stringWidth(title);
		int x2 = x-i/2;
		// A label is drawn only if it starts right of the previous label's end plus 7 pixels, so
		// crowded labels are skipped while every line is still drawn.
		if(x2>lastUsedRight )
			{
			g.drawString(title, x2, size.height-10);
			lastUsedRight = x2+i+7;
			}
		t += step;
		x = (int)((t)*pixelsPerUnit + size.width/2);
		}


	// draw horizontal lines
	for(t=0; Math.abs(t)<viewRange; t -= step)
		{};
	// Y is negated so that positive values are plotted upwards, matching the ray plots.
	int y = (int)((-t)*pixelsPerUnit + size.height/2);
	while(t<viewRange)
		{
		g.drawLine(0, y, size.width, y);
		title = Integer.toString((int)Math.round(t));

		i = fontMetrics.stringWidth(title);
		// Horizontal-line labels are right-aligned 2 pixels from the panel edge and nudged 4
		// pixels down to sit on the line.
		g.drawString(title, size.width-i-2, y+4);

		t += step;
		y = (int)((-t)*pixelsPerUnit + size.height/2);
		}
	}					
	catch(Exception e)
		{
		ExceptionMonitor.add(e);
		}
	} // end drawGrid
/**
 * Draw the ray paths for a Shot ensemble.
 *
 * @param g Graphics2D 
 */
protected void drawShotTraces(Graphics2D g)
	{
	
	try
		{
		int			i,x, y, centerX, centerY;
		double		xDist, yDist;

		EnsembleTrace.GeometryError	etdata;
		Ensemble.PredictedCoordinates predictedCoordinates = ensemble.predictedCoordinates();
		// The range starts from the predicted shift and grows to cover every trace's shot error,
		// whether or not that trace is drawn below.
		viewRange = Math.max(Math.abs(predictedCoordinates.shiftX), Math.abs(predictedCoordinates.shiftY));

		for(i=0; i<ensemble.traceCount(); i++)
			{
			etdata = ensemble.trace(i).geometryErrorData();

			viewRange = Math.max(viewRange, Math.abs(etdata.shotErrorX));
			viewRange = Math.max(viewRange, Math.abs(etdata.shotErrorY));
			}

		// A floor of 20 units keeps small errors from being blown up to fill the panel, and the 10
		// percent margin keeps the longest line inside the border.
		viewRange = Math.max(viewRange, 20);

		viewRange *= 1.1;


		int width = getSize().width;
		int height = getSize().height;

		pixelsPerUnit = 1;
		double viewWidth = width;
		double viewHeight = height;

		centerX = (int)(viewWidth/2);
		centerY = (int)(viewHeight/2);

		// Scale comes from the smaller dimension; for a 400 by 300 panel with viewRange 22,
		// pixelsPerUnit is 300 / 44, about 6.8.
		if(height<width)
			pixelsPerUnit = height/(2*viewRange);
		else
			pixelsPerUnit = width/(2*viewRange);

		g.setColor(Color.black);

		g.setStroke(StrokeStyles.MEDIUM_STROKE);

		for(i=0; i<ensemble.traceCount(); i++)
			{
			etdata = ensemble.trace(i).geometryErrorData();
			// End points are parked at -9999 first, so a skipped trace is never within the 500
			// pixel search limit of a pointer inside the panel.
			etdata.screenX = -9999;
			etdata.screenY = -9999;
			if(etdata.sourceCount < 1)
				continue;

			xDist = (int)(etdata.shotErrorX*pixelsPerUnit+centerX);
			// Shot error Y is negated so that positive errors point up; the integer end point is
			// kept on the trace for the nearest-trace searches.
			yDist = (int)(-etdata.shotErrorY*pixelsPerUnit+centerY);

			etdata.screenX = (int)xDist;
			etdata.screenY = (int)yDist;

			x = (int)xDist;
			y = (int)yDist;

			g.drawLine(width/2, height/2, x, y);
			}


		g.setColor(Color.red);
		g.setStroke(StrokeStyles.THICK_STROKE);

		// The predicted shift uses the same scale and centre, so the red line is directly
		// comparable with the black trace lines.
		xDist = (int)(predictedCoordinates.shiftX*pixelsPerUnit+centerX);
		yDist = (int)(-predictedCoordinates.shiftY*pixelsPerUnit+centerY);

		x = (int)xDist;
		y = (int)yDist;

		g.drawLine(width/2, height/2, x, y);
		}					
	catch(Exception e)
		{
		ExceptionMonitor.add(e);
		}
	} // end drawShotTraces
/**
 * Draw the ray paths for a Receiver ensemble.
 *
 * @param g Graphics2D 
 */
protected void drawReceiverTraces(Graphics2D g)
	{
	
	try
		{
		int			i,x, y, centerX, centerY;
		double		xDist, yDist;

		EnsembleTrace.GeometryError	etdata;
		Ensemble.PredictedCoordinates predictedCoordinates = ensemble.predictedCoordinates();
		// Same scaling and drawing as drawShotTraces, but taken from receiver errors.
		viewRange = Math.max(Math.abs(predictedCoordinates.shiftX), Math.abs(predictedCoordinates.shiftY));

		for(i=0; i<ensemble.traceCount(); i++)
			{
			etdata = ensemble.trace(i).geometryErrorData();

			viewRange = Math.max(viewRange, Math.abs(etdata.receiverErrorX));
			viewRange = Math.max(viewRange, Math.abs(etdata.receiverErrorY));
			}

		viewRange = Math.max(viewRange, 20);

		viewRange *= 1.1;


		int width = getSize().width;
		int height = getSize().height;

		pixelsPerUnit = 1;
		double viewWidth = width;
		double viewHeight = height;

		centerX = (int)(viewWidth/2);
		centerY = (int)(viewHeight/2);

		if(height<width)
			pixelsPerUnit = height/(2*viewRange);
		else
			pixelsPerUnit = width/(2*viewRange);

		g.setColor(Color.black);

		g.setStroke(StrokeStyles.MEDIUM_STROKE);

		for(i=0; i<ensemble.traceCount(); i++)
			{
			etdata = ensemble.trace(i).geometryErrorData();

			// Reset for the same reason as in the shot drawing; the skip test here also reads
			// sourceCount.
			etdata.screenX = -9999;
			etdata.screenY = -9999;
			if(etdata.sourceCount < 1)
				continue;

			xDist = (int)(etdata.receiverErrorX*pixelsPerUnit+centerX);
			yDist = (int)(-etdata.receiverErrorY*pixelsPerUnit+centerY);

			etdata.screenX = (int)xDist;
			etdata.screenY = (int)yDist;

			x = (int)xDist;
			y = (int)yDist;

			g.drawLine(width/2, height/2, x, y);
			}


		g.setColor(Color.red);
		g.setStroke(StrokeStyles.THICK_STROKE);

		xDist = (int)(predictedCoordinates.shiftX*pixelsPerUnit+centerX);
		yDist = (int)(-predictedCoordinates.shiftY*pixelsPerUnit+centerY);

		x = (int)xDist;
		y = (int)yDist;

		g.drawLine(width/2, height/2, x, y);
		}					
	catch(Exception e)
		{
		ExceptionMonitor.add(e);
		}
	} // end drawReceiverTraces



/**
 * Broadcast the selection of the trace whose plotted end point is
 * nearest to the given position.
 */
protected void selectNearestTrace(int x, int y)
	{
	EnsembleTrace.GeometryError	etdata;
	
	try
		{
		if(ensemble == null)
			return;

		// Only a trace whose end point is under 500 pixels away can be picked; with no such trace,
		// nothing is broadcast.
		int i, distance, index = -1, 
				smallestDistance = 500;

		for(i=0; i<ensemble.traceCount(); i++)
			{
			etdata = ensemble.trace(i).geometryErrorData();

			// Manhattan distance in pixels: pointer (100,100) and end point (103,96) give 3 + 4 =
			// 7. The strict comparison keeps the first trace on ties.
			distance = Math.abs(x - etdata.screenX) + 
						Math.abs(y - etdata.screenY);
			if(distance < smallestDistance)
				{
				smallestDistance = distance;
				index = i;
				}
			}

		if(index < 0)
			return;

		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		// Both header entries are looked up in the ensemble's dictionary by name, and their
		// integer values identify the trace in the broadcast.
		int primaryEntry = dictionary.getEntryIndex(keyStrings[6], keyStrings[2]);
		int secondaryEntry = ensemble.dictionary().getEntryIndex(keyStrings[6], keyStrings[4]);

		int primaryValue = ensemble.trace(index).header().getInt(primaryEntry);
		int secondaryValue = ensemble.trace(index).header().getInt(secondaryEntry);

		// The remaining arguments are passed as -9999, and the first as null.
		Messenger.broadcastTraceSelected(null, primaryValue, secondaryValue, -9999, -9999);

		selectionListener.broadcast(this, null);
		}					
	catch(Exception e)
		{
		ExceptionMonitor.add(e);
		}
	} // end selectNearestTrace
/**
 * Seven strings used as header-dictionary and trace-table keys by the two nearest-trace methods;
 * filled once by the static block below.
 */
private static final String keyStrings[];
/**
 * Builds each entry from fixed character chunks with per-position XOR masks; it runs once at class
 * load, before any instance can use keyStrings.
 */
static
	{
	String[] strings = new String[7];
	java.util.Arrays.fill(strings, "");
	int stringsIndex = 0;
	String encoded = "";
	int encodedLength = encoded.length();
	char chunkLength = '\n';
	int position = -1;
	decode: while(encodedLength > 0)
		{
		int key = 12;
		position++;
		String chunk = encoded.substring(position, position + chunkLength);
		int mode = -1;
		while(true)
			{
			char[] chars = chunk.toCharArray();
			for(int j = 0; j < chars.length; j++)
				{
				int mask;
				switch(j % 7)
					{
					case 0:
						mask = 69;
						break;
					case 1:
						mask = 76;
						break;
					case 2:
						mask = 70;
						break;
					case 3:
						mask = 124;
						break;
					case 4:
						mask = 36;
						break;
					case 5:
						mask = 112;
						break;
					default:
						mask = 19;
						break;
					}
				chars[j] = (char)(chars[j] ^ (key ^ mask));
				}
			String decoded = new String(chars).intern();
			strings[stringsIndex++] = decoded;
			position += chunkLength;
			if(mode == 0)
				{
				if(position >= encodedLength)
					break decode;
				chunkLength = encoded.charAt(position);
				}
			else
				{
				if(position < encodedLength)
					{
					chunkLength = encoded.charAt(position);
					continue decode;
					}
				// switch to the second encoded block
				encoded = "";
				encodedLength = encoded.length();
				chunkLength = '\b';
				position = -1;
				}
			key = 41;
			position++;
			chunk = encoded.substring(position, position + chunkLength);
			mode = 0;
			}
		}
	keyStrings = strings;
	}
/**
 * Clear the header value of the trace whose plotted end point is
 * nearest to the given position, and store the cleared value in the
 * project trace table.
 */
protected void invalidateNearestTrace(int x, int y)
	{
	EnsembleTrace.GeometryError	etdata;
	
	try
		{
		if(ensemble == null)
			return;

		int i, distance, index = -1, 
				smallestDistance = 500;

		for(i=0; i<ensemble.traceCount(); i++)
			{
			etdata = ensemble.trace(i).geometryErrorData();

			distance = Math.abs(x - etdata.screenX) + 
						Math.abs(y - etdata.screenY);
			if(distance < smallestDistance)
				{
				smallestDistance = distance;
				index = i;
				}
			}

		if(index < 0)
			return;

		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		// The trace's header value is set to -9999 first, so the ensemble in memory matches the
		// table value written below.
		int clearedEntry = dictionary.getEntryIndex(keyStrings[1], keyStrings[5]);
		ensemble.trace(index).header().putFloat(clearedEntry, (float)-9999);

		int rowKeyEntry = ensemble.dictionary().getEntryIndex(keyStrings[6], keyStrings[0]);
		// The long header value is the row key that ties this trace to its row in the project
		// trace table.
		long rowKey = ensemble.trace(index).header().getLong(rowKeyEntry);

		RefractionContext context = RefractionContext.getContext();
		// The column is found by name, written for that row, and the current section is saved at
		// once, so the cleared value persists.
		int tableColumn = context.getProject().traceTable().column_indexOfColumn(keyStrings[3]);
		context.getProject().traceTable().putFloat(rowKey, tableColumn, -9999.0F);
		context.getProject().traceTable().saveCurrentSection();

		selectionListener.broadcast(this, null);
		}					
	catch(Exception e)
		{
		ExceptionMonitor.add(e);
		}
	} // end invalidateNearestTrace
/**
 * Clear the nearest trace on a mouse click.
 */
@Override
public void mouseClicked(MouseEvent e)
	{
		try
		{
		// A single click clears the nearest trace; there is no confirmation and no undo here.
		invalidateNearestTrace(e.getX(), e.getY());
		}
	catch(Exception ome)
		{
		ExceptionMonitor.add(ome);
		}
	} // end mouseClicked
@Override
public void mouseEntered(MouseEvent e)
	{
	try
		{
		// Taking focus on entry lets key events reach this panel without a click, which would
		// otherwise clear a trace.
		requestFocus();
		}
	catch(Exception oe)
		{
		ExceptionMonitor.add(oe);
		}
	} //end mouseEntered
@Override
public void mouseExited(MouseEvent e)
	{} //end mouseExited
@Override
public void mousePressed(MouseEvent e)
	{} //end mousePressed
@Override
public void mouseReleased(MouseEvent e)
	{} //end mouseReleased
@Override
public void keyPressed(KeyEvent e)
	{
		try
		{
		int code = e.getKeyCode();
		// Escape selects the trace nearest the last position recorded by mouseMoved.
		if(code == 27) // ESCAPE 
			selectNearestTrace(mouseX, mouseY);
		}
	catch(Exception oke)
		{
		ExceptionMonitor.add(oke);
		}
	}

@Override
public void keyReleased(KeyEvent e) {}
@Override
public void keyTyped(KeyEvent e) {}

@Override
public void mouseDragged(MouseEvent e)
	{
	}

/**
 * Save the position of the mouse so that a trace can be selected
 * from the keyboard without clicking.
 */
@Override
public void mouseMoved(MouseEvent e)
	{
		try
		{
		mouseX = e.getX();
		mouseY = e.getY();
		}
	catch(Exception omme)
		{
		ExceptionMonitor.add(omme);
		}
	}


}
