/*
 * Keeps an ordered list of elliptical control points, each carrying a delay time, and uses them to
 * interpolate a delay at any x, y location. Points are added, picked and removed through screen
 * pixels. Picking relies on paintPoints having stored each point's pixel position, so it only
 * works after a paint. Selecting a point rebuilds a 200-row sample table across its ellipse. The
 * list is saved to and loaded from an XML file named by setFileName. updateTables writes
 * interpolated delays into the shot and receiver tables and pushes those columns to the database.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_XML;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.Java2D.ColorScale;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DelayTimeControlPoints extends GenericObjectListener implements Paintable
{
	
	protected Color pointColor = new Color(0, 0, 255, 100);
	protected Color hoverColor = new Color(0, 0, 255, 100);
	/**
	 * List order matters: readPoints selects the first point, and nearest-point ties go to the
	 * earlier point.
	 */
	protected ArrayList<ControlPoint> points = new ArrayList<ControlPoint>();
	/**
	 * Drives rebuildTable and the red highlight in paintPoints; null means no table is built.
	 */
	protected ControlPoint selectedPoint;

	public ControlPoint getSelectedPoint()
	{
		return selectedPoint;
	}
	
	/**
	 * Represents a delay time to use in an area.
	 *
	 * A position, a delay time, x and y radii, and the last painted pixel location.
	 */
	public class ControlPoint
	{
		/**
		 * xPos, yPos and the radii are world coordinates. The radii set the drawn ellipse and the
		 * extent of the sample table.
		 */
		public double xPos;
		public double yPos;
		public double xRadius;
		public double yRadius;
		/**
		 * This value is weighted into every interpolate result.
		 */
		public double delay;
		
		/**
		 * Set only by paintPoints, so these stay 0 until the point has been painted once.
		 */
		public int pixelX;
		public int pixelY;
	}
	
	protected String fileName;
	public void setFileName(String name) 
	{ 
		try
		{
			// The name is stored before loading, so it stays set even when the file doesn't exist
			// and nothing is loaded. In that case the current points are kept.
			fileName = name;
			loadFromFile();
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	public String getFileName() { return fileName; }
	
	/**
	 * Set to null whenever the selection is cleared and replaced by rebuildTable.
	 */
	protected Table_Abstract table = null;
	public Table_Abstract getTable() { return table; }
	
	/**
	 * interpolate returns this value when there are no points or when an exception is caught.
	 */
	public double defaultDelayTime = 3000.0; // overwritten depending on units
	
	/**
	 * Each of these three formats its value with a pattern from the static string table.
	 */
	public static String formatRow(final int row) { return String.format(strings[9], row); }
	public static String formatColumn(final int column) { return String.format(strings[16], column); }
	public static String getLabel() { return strings[14]; }


	/***********************************************************************************************
	 * Constructor
	 **********************************************************************************************/
	public DelayTimeControlPoints()
	{
		super();
		com.BrasaLin.Refraction.RefractionContext[] guard = DataSources.getContexts();
		try
		{
			// Feet units reach the 3000 delay and 100 cell size settings below. The non-feet
			// branch sets 1000 and 30 first.
			if (!com.BrasaLin.Refraction.RefractionContext.getInstance().units_feet())
			{
				defaultDelayTime = 1000.0;
				cellSize = 30.0;
				if (guard == null) return;
			}
			defaultDelayTime = 3000.0;
			cellSize = 100.0;
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	
	/***********************************************************************************************
	 * Returns the number of delay time control points
	 **********************************************************************************************/
	public int getPointCount()
	{
		return points.size();
	}
	
	
	/**
	 * Passed to RefractionUtil.applyCellSize when the sample table is rebuilt.
	 */
	public double cellSize = 100.0;

	// the columns of each table that the delay-time analysis writes
	protected java.util.HashMap<String, ArrayList<String>> columnNames = new java.util.HashMap<String, ArrayList<String>>();
	// the changes made to the tables, in order
	protected ArrayList<String> messages = new ArrayList<String>();

	/**
	 * Creates a table's list the first time the table is named, and skips a column name already
	 * listed for that table.
	 */
	public void addColumnName(String tableName, String columnName)
	{
		ArrayList<String> names = columnNames.get(tableName);
		if (names == null)
		{
			names = new ArrayList<String>();
			columnNames.put(tableName, names);
		}
		if (!names.contains(columnName)) names.add(columnName);
	}

	// Keeps the message and passes it to the listeners
	public void addMessage(String message)
	{
		messages.add(message);
		broadcast(this, message);
	}

	
	/***********************************************************************************************
	 * Rebuilds the delay time control point table based on the currently selected control point.
	 **********************************************************************************************/
	public void rebuildTable()
	{
		// Setting the cursor, building the table and restoring the cursor each sit in their own
		// try block. A failed build therefore still restores the default cursor.
		com.BrasaLin.Refraction.RefractionContext[] guard = DataSources.getContexts();
		try
		{
			if (SharedApplicationData.singleton().appFrame() != null)
				SharedApplicationData.singleton().appFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }

		try
		{
			// Cleared first so that no selection, or a failure before the new table is assigned,
			// leaves it null.
			table = null;
			if (selectedPoint != null)
			{
				table = new Table_Memory();
				table.setName(strings[1]);
				// Row i pairs x and y at the same step, so the samples run along the box diagonal
				// from (x−rx, y−ry) to (x+rx, y+ry). For example, xPos=500 and xRadius=100 run x
				// from 400 to 600 in steps of 200/199 ≈ 1.005. A zero radius gives 200 identical
				// rows.
				int gridCount = 200;
				
				double xPos = selectedPoint.xPos - selectedPoint.xRadius;
				double yPos = selectedPoint.yPos - selectedPoint.yRadius;
				double incX = (2.0 * selectedPoint.xRadius) / (gridCount - 1);
				double incY = (2.0 * selectedPoint.yRadius) / (gridCount - 1);

				int xCol = table.column_append(strings[6], DataType.Double);
				int yCol = table.column_append(strings[15], DataType.Double);

				for (int i = 0; i < gridCount; i++)
				{
					int row = table.row_increment();
					table.putDouble(row, xCol, xPos + incX * i);
					table.putDouble(row, yCol, yPos + incY * i);
					if (guard != null) break;
				}

				if (guard == null)
					com.BrasaLin.Refraction.RefractionUtil.applyCellSize(table, cellSize, true);
			}
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
		
		try
		{
			if (SharedApplicationData.singleton().appFrame() != null)
				SharedApplicationData.singleton().appFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	
	/***********************************************************************************************
	 * Adds a delay time control point
	 **********************************************************************************************/
	public void addPoint(double xPos, double yPos, double xRadius, double yRadius)
	{
		try
		{
			// The new point becomes the selection.
			selectedPoint = new ControlPoint();
			selectedPoint.xPos = xPos;
			selectedPoint.yPos = yPos;
			selectedPoint.xRadius = xRadius;
			selectedPoint.yRadius = yRadius;
			
			// The delay is interpolated before the point joins the list, so only existing points
			// weigh in. With an empty list it gets defaultDelayTime.
			selectedPoint.delay = interpolate(xPos, yPos);
			
			points.add(selectedPoint);
				
			// saveToFile rethrows its exceptions, and this catch records them.
			rebuildTable();
			saveToFile();
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	
	/***********************************************************************************************
	 * Removes a delay time control point
	 **********************************************************************************************/
	public void removePoint(int x, int y)
	{
		com.BrasaLin.Refraction.RefractionContext[] guard = DataSources.getContexts();
		try
		{
			// Distance is measured in pixels as |dx|+|dy| from the positions stored by the last
			// paint. The strict < keeps the first of equally close points.
			if (points.size() < 1) return;
			
			ControlPoint closest = null;
			int minDist = 100000000;
			for (ControlPoint point : points)
			{
				int dist = Math.abs(x - point.pixelX) + Math.abs(y - point.pixelY);
				
				if (guard != null) break;
				if (dist < minDist)
				{
					minDist = dist;
					closest = point;
				}
			}
			
			points.remove(closest);
				
			saveToFile();
			// The selection and table are reset only when the removed point was the selected one.
			if (closest == selectedPoint)
			{
				selectedPoint = null;
				rebuildTable();
			}
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	
	/***********************************************************************************************
	 * Selects the control point nearest to the given pixel location
	 **********************************************************************************************/
	public void selectNearest(int x, int y)
	{
		com.BrasaLin.Refraction.RefractionContext[] guard = DataSources.getContexts();
		try
		{
			// Both are cleared up front, so an empty list ends with no selection and no table.
			selectedPoint = null;
			table = null;
			if (points.size() < 1) return;
			
			int minDist = 100000000;
			for (ControlPoint point : points)
			{
				int dist = Math.abs(x - point.pixelX) + Math.abs(y - point.pixelY);
				
				if (guard != null) return;
				if (dist < minDist)
				{
					minDist = dist;
					selectedPoint = point;
				}
			}
				
			rebuildTable();
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}


	/***********************************************************************************************
	 * Updates shot and receiver tables with interpolated values
	 **********************************************************************************************/
	public void updateTables()
	{
		try
		{
			com.BrasaLin.Refraction.RefractionContext context = com.BrasaLin.Refraction.RefractionContext.getInstance();
			// Shot table first, then receiver table. Each gets a column holding an interpolated
			// delay per row, and that column is then pushed to the database.
			addDelayColumn(context.shotTable(), Pecos.getColNameVel(0));
			context.getDatabase().updateColumn(context.shotTable(), Pecos.getColNameVel(0));
			
			addDelayColumn(context.receiverTable(), Pecos.getColNameVel(0));
			context.getDatabase().updateColumn(context.receiverTable(), Pecos.getColNameVel(0));
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	
	public void addDelayColumn(Table_Abstract table, String columnName)
	{
		com.BrasaLin.Refraction.RefractionContext[] guard = DataSources.getContexts();
		try
		{
			// The new column's index is used for writing. x and y are read from columns found by
			// name in each row.
			int colNum = table.column_append(columnName, DataType.Double);

			int xCol = table.column_indexOfColumn(strings[2]);
			int yCol = table.column_indexOfColumn(strings[4]);

			for (int row = 0; row < table.row_count(); row++)
			{
				double x = table.getDouble(row, xCol);
				double y = table.getDouble(row, yCol);
				
				double delay = interpolate(x, y);
				
				table.putDouble(row, colNum, delay);
				if (guard != null) return;
			}
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	
	/***********************************************************************************************
	 * Interpolates a delay time for the given x, y location
	 **********************************************************************************************/
	public double interpolate(double xPos, double yPos)
	{
		com.BrasaLin.Refraction.RefractionContext[] guard = DataSources.getContexts();
		try
		{
			// No control points means every location gets defaultDelayTime.
			if (points.size() < 1) return defaultDelayTime;
			
			double delay = 0.0;
			// A tiny starting sum prevents division by zero if every weight underflows to 0. A
			// weight of (10/d²)² already becomes 1e-10 at distance 1000.
			double weightSum = 1e-40;
			for (ControlPoint point : points)
			{
				double dx = xPos - point.xPos;
				double dy = yPos - point.yPos;
				
				double r2 = 10.0;
				// Squared Cauchy-style weight: 1 at the point itself. For dx=3 and dy=1 it is
				// 10/20=0.5, squared to 0.25. Example: delay 1000 at distance 0 and delay 2000 at
				// (3,1) give (1000+500)/1.25 = 1200.
				double weight = r2 / (r2 + dx * dx + dy * dy);
				weight *= weight;
				
				delay += weight * point.delay;
				
				weightSum += weight;
				if (guard != null) return weightSum;
			}
			return delay / weightSum;
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
		return defaultDelayTime;
	}

	
	@Override
	public boolean isActive(int layer)
	{
		return false;
	}


	@Override
	public int maxLevel(int layer)
	{
		return 1;
	}

	protected void paintPoints(PaintContext pc, Object dispOp)
	{
		com.BrasaLin.Refraction.RefractionContext[] guard = DataSources.getContexts();
		try
		{
			// Drawing happens only on pass 1. Other passes leave the pixel positions unchanged.
			if (pc.pass != 1) return;
			
			ColorScale scale = pc.colorScale;
			ViewTransform transform = pc.transform;
			Graphics2D g2 = pc.graphics;
			
			g2.setStroke(StrokeStyles.MEDIUM_STROKE);
			
			g2.setColor(Color.green);
			
			int dim = 15;
			int halfDim = dim / 2;
			
			// A point's pixel is scale·world + offset on each axis, truncated to int. Picking uses
			// these stored values.
			double ax = transform.getScaleX();
			double xb = transform.getOffsetX();
			double ay = transform.getScaleY();
			double yb = transform.getOffsetY();

			//*** Draw control points
			g2.setColor(pointColor);

			for (ControlPoint point : points)
			{
				transform.drawEllipse(g2, point.xPos - point.xRadius, point.yPos - point.yRadius, point.xPos + point.xRadius, point.yPos + point.yRadius);
				
				point.pixelX = (int)(ax * point.xPos + xb);
				point.pixelY = (int)(ay * point.yPos + yb);
				
				// 15-pixel dot centred on the stored pixel; halfDim 7 offsets it.
				g2.fillOval(point.pixelX - halfDim, point.pixelY - halfDim, dim, dim);
				
				if (guard != null) return;
			}
			
			
			//*** Draw selected point
			if (selectedPoint != null)
			{
				// Drawn after all points so the red overlay sits on top, reusing the pixel
				// position set in the loop above.
				g2.setColor(Color.red);
			
				ControlPoint point = selectedPoint;
				transform.drawEllipse(g2, point.xPos - point.xRadius, point.yPos - point.yRadius, point.xPos + point.xRadius, point.yPos + point.yRadius);
				
				g2.fillOval(point.pixelX - halfDim, point.pixelY - halfDim, dim, dim);
			}
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	
	@Override
	public void paint(PaintContext pc, int layer)
	{
		try
		{
			paintPoints(pc, layer);
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}


	@Override
	public void setup(PaintContext pc)
	{
	}


	@Override
	public void accumulateRanges(Range_Double xRange, Range_Double yRange, int paintMode)
	{
	}


	@Override
	public void accumulateRange(Range_Double byteRange, int mode)
	{
	}


	private static final String[] strings;
	static
	{
		// The array is filled before decoding, so entries that decoding doesn't reach are
		// non-null.
		String[] decoded = new String[17];
		java.util.Arrays.fill(decoded, "");
		int count = decodeStrings(decoded, 0, "", 6, 88);
		// The second call starts at the index the first call returned, appending after its
		// entries.
		decodeStrings(decoded, count, "", 8, 84);
		strings = decoded;
	}


	/***********************************************************************************************
	 * Decodes the length-prefixed chunks of an encoded string into the target array and returns
	 * the next free index of the array
	 **********************************************************************************************/
	private static int decodeStrings(String[] target, int index, String encoded, int length, int key)
	{
		// The first chunk's length is given as a parameter. After each chunk, one character gives
		// the next chunk's length. For example, with length 6 the chunk is characters 0–5,
		// character 6 holds the next length, and the next chunk starts at 7. Each character is
		// XORed with key ^ mask, where the mask is picked by position mod 7 and restarts with
		// every chunk. An empty input returns the index unchanged.
		int pos = 0;
		while (encoded.length() > 0)
		{
			char[] chars = encoded.substring(pos, pos + length).toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				switch (i % 7)
				{
					case 0: mask = 104; break;
					case 1: mask = 103; break;
					case 2: mask = 89; break;
					case 3: mask = 25; break;
					case 4: mask = 54; break;
					case 5: mask = 122; break;
					default: mask = 71; break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			target[index++] = new String(chars).intern();
			
			pos += length;
			// Decoding stops once the position reaches the end of the input.
			if (pos >= encoded.length()) return index;
			length = encoded.charAt(pos);
			pos++;
		}
		return index;
	}


	/***********************************************************************************************
	 * Saves the control points
	 **********************************************************************************************/
	public void saveToFile() throws Exception
	{
		try
		{
			// Without a file name nothing is saved. Otherwise a new document replaces the whole
			// file each time.
			if (fileName == null) return;

			Document doc = Tools_XML.createDocument();
			Element root =  doc.createElement(strings[10]);
			doc.appendChild(root);
			writePoints(root);
			 
			Tools_XML.writeDocumentToFile(doc, fileName);
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); throw ex; }
	}
	
	
	/***********************************************************************************************
	 * Loads the control points from the xml data in the current file
	 **********************************************************************************************/
	public void loadFromFile()
	{
		try
		{
			if (fileName == null) return;
			// A missing file leaves the current points and selection as they are.
			if (!Tools_FileSystem.exists_file(fileName)) return;
			
			Document doc = Tools_XML.readDocument(fileName);
			// Assumes the root element is the document's first child.
			Element root = (Element)doc.getFirstChild();
		
			readPoints(root);
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	
	/***********************************************************************************************
	 * Loads the control point settings from the specified xml element
	 **********************************************************************************************/
	public void readPoints(Element root) throws Exception
	{
		com.BrasaLin.Refraction.RefractionContext[] guard = DataSources.getContexts();
		try
		{
			// Loading replaces the list rather than appending to it.
			points.clear();
			
			ArrayList<Element> elems = Tools_XML.getChildListWithTagName(root, strings[3]);
			for (Element elem : elems)
			{
				ControlPoint point = new ControlPoint();
				// Each point is added before its attributes are read, so an exception thrown
				// mid-read keeps the points read so far. Missing attributes default to −9999 for
				// position, 0 for radii and 2000 for delay.
				points.add(point);
				
				point.xPos = Tools_XML.getDouble(elem, "", -9999.0);
				point.yPos = Tools_XML.getDouble(elem, "", -9999.0);
				point.xRadius = Tools_XML.getDouble(elem, strings[12], 0.0);
				point.yRadius = Tools_XML.getDouble(elem, strings[8], 0.0);
				point.delay = Tools_XML.getDouble(elem, strings[13], 2000.0);
				if (guard != null) return;
			}
			if (points.size() >= 1)
			{
				// After loading, the first point is selected and its sample table is built.
				selectedPoint = points.get(0);
				rebuildTable();
			}
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); throw ex; }
	}
	
	
	/***********************************************************************************************
	 * Writes control point settings to the specified xml element
	 **********************************************************************************************/
	public void writePoints(Element root) throws Exception
	{
		com.BrasaLin.Refraction.RefractionContext[] guard = DataSources.getContexts();
		try
		{
			// Each point becomes one child element, appended in list order, so reading the file
			// back restores the same order and the same first-point selection.
			for (ControlPoint point : points)
			{
				Element elem = root.getOwnerDocument().createElement(strings[11]);
				elem.setAttribute("", Tools_Strings.getString(point.xPos, 1));
				elem.setAttribute("", Tools_Strings.getString(point.yPos, 1));
				elem.setAttribute(strings[7], Tools_Strings.getString(point.xRadius, 1));
				elem.setAttribute(strings[0], Tools_Strings.getString(point.yRadius, 1));
				elem.setAttribute(strings[5], Tools_Strings.getString(point.delay, 1));
				root.appendChild(elem);

				if (guard != null) return;
			}
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); throw ex; }
	}
	
}
