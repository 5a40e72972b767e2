/*
 * Draws one symbol per table row at screen positions mapped from an x and a y column. An optional
 * value column colors each point through the paint context's color scale and hides points whose
 * value falls outside it. Column names are resolved to indexes whenever the table or a column
 * changes, and each row's numbers are cached in a parallel list of point states. Painting records
 * each point's screen position so that findNearestPoint can later pick the closest visible row. A
 * separate two-column detail table lists every column name and value for one chosen row.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.Java2D.ColorScale;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

public class TablePointPaintable implements Paintable
{
    /**
     * Source rows; every method that reads it catches the exception a null table raises and passes
     * it to the exception monitor.
     */
    protected Table_Abstract table = null;
    protected String xColumn = "";
    protected String yColumn = "";
    protected String valueColumn = "";
    protected String labelColumn = null;
    /**
     * -999999 marks an unbound column: the name was null, unknown, or there was no table when
     * bindings were last updated.
     */
    protected int xColumnIndex = -999999;
	protected int yColumnIndex = -999999;
	protected int valueColumnIndex = -999999;
	protected DataType xType = DataType.Text;
	protected DataType yType = DataType.Text;
	protected DataType valueType = DataType.Text;
	/**
	 * True only when both the x and y columns resolved; paint and both range methods return early
	 * without it.
	 */
	protected boolean hasPoints = false;
    protected boolean hasValues = false;
    /**
     * Cleared at the start of paint and reported by isActive, so the painter runs only after a
     * setter has changed something.
     */
    protected boolean redrawNeeded = true;

    public Java2D_PointSymbol symbol = Java2D_PointSymbol.HollowOval;
    public int symbolSize = 15;
	public double hitRadius = 25.0;
    public boolean fixedSize = true;
    public boolean highlightSelected = true;
    public Color color = Color.black;
    
    protected Table_Abstract detailTable;
    protected int nameColumnIndex;
    protected int valueColumnIndexInDetail;
    protected TableModelAdapter detailView;
    
    /**
     * Indexed by table row. It only grows, so after a table shrinks the extra entries stay but are
     * never read.
     */
    protected ArrayList<PointState> points = new ArrayList<PointState>();
    
    /**
     * Cached numbers for one row plus the screen position found in the last paint; hidden is set
     * only for rows whose value the color scale rejected.
     */
    protected class PointState
    {
        public double dataX, dataY;
		public boolean hasData = false;
        public double dataValue;
        public boolean hasValue = false;
        public int screenX, screenY;
        public boolean hidden = false;
    }
    
    /**
     * The detail table gets two text columns whose headers come from headerNames; the adapter
     * wraps it for display, and a failure leaves these fields null.
     */
    public TablePointPaintable()
    {
        try
        {
            detailTable = new Table_Memory();
            nameColumnIndex = detailTable.column_append(headerNames[0], DataType.Text);
            valueColumnIndexInDetail = detailTable.column_append(headerNames[1], DataType.Text);
            detailView = new TableModelAdapter(detailTable);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }        
    }

    /**
     * The detail table is cleared before the range check, so a row outside 0 to row_count()-1
     * leaves it empty. Otherwise it gets one row per source column, holding the column name and
     * the cell text; with 5 columns, 5 rows are added.
     */
    public void showRowDetails(int dataRow)
    {
        try
        {
            detailTable.row_clear(false);
            
            if (dataRow < 0 || dataRow >= table.row_count()) return;
            
            for (int i = 0; i < table.column_count(); i++)
            {
                int viewRow = detailTable.row_increment();
                
                try
                {
                    detailTable.putString(viewRow, nameColumnIndex, table.column_name(i));
                    detailTable.putString(viewRow, valueColumnIndexInDetail, table.getString(dataRow, i));
                }
                catch (Exception ex)
                {
                    throw ex;
                }
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }        
    }

    public Table_Abstract getDetailTable()
    {
        return detailTable;
    }

    /**
     * The first check also covers a call made before any table is set; the column_exists check
     * keeps column_indexOfColumn from being given an unknown name.
     */
    protected int findColumnIndex(String columnName)
	{
	    try
        {
            if (table == null) return -999999;
            if (columnName == null) return -999999;
            if (!table.column_exists(columnName)) return -999999;
            
            return table.column_indexOfColumn(columnName);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
                   
            return -999999;
        }        
	}
	
	/**
	 * Any failed lookup reports Text, which isNumericValue then treats as text that must be
	 * parsed.
	 */
	protected DataType getColumnType(int index)
    {
        try
        {
            if (table == null) return DataType.Text;
            if (index < 0) return DataType.Text;
            
            return table.column_type(index);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
                   
            return DataType.Text;
        }        
    }
	
	/**
	 * The flags are cleared first, so if a lookup throws, nothing is drawn or measured instead of
	 * drawing with stale indexes. The point cache is rebuilt only when both x and y resolved.
	 */
	protected void updateColumnBindings()
    {
	    try
        {
            hasPoints = false;
            hasValues = false;
            
            xColumnIndex = findColumnIndex(xColumn);
            yColumnIndex = findColumnIndex(yColumn);
            valueColumnIndex = findColumnIndex(valueColumn);

            xType = getColumnType(xColumnIndex);
            yType = getColumnType(yColumnIndex);
            valueType = getColumnType(valueColumnIndex);
            
            // The value column is optional: points still draw in the base color when it is
            // missing.
            hasPoints = xColumnIndex >= 0 && yColumnIndex >= 0;
            hasValues = valueColumnIndex >= 0;
            
            rebuildPoints();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }	    
	}
	
	/**
	 * Non-text columns always count as numeric. Text cells count only when Double.parseDouble
	 * accepts them, so "12.5" passes while "" and "n/a" fail. A negative column, such as the
	 * unbound sentinel, gives false.
	 */
	protected boolean isNumericValue(int row,int column)
	{
	    try
        {
            if (column < 0) return false;
            
            DataType columnType = table.column_type(column);
            
            if (columnType == DataType.Text)
            {
                String value = table.getString(row, column);
                
                if (value.length() < 1) return false;
    	    	
                try
                {
                    Double.parseDouble(value);
                    
                    return true;
                }
                catch (Exception ex) {}
                
                return false;
            }
            else
            {
                return true;
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
                   
            return false;
        }	    
	}
	
	/**
	 * Returns at once when x or y is unbound, leaving the previous cache in place.
	 */
	protected void rebuildPoints()
    {
	    try
        {
            if (!hasPoints) return;
            
            // Pads the list to the current row count so each row index has a state object.
            while (points.size() < table.row_count())
            {
                points.add(new PointState());
            }

            for (int i = 0; i < table.row_count(); i++)
            {
                PointState tableRow = points.get(i);
                
                try
                {
                    // Screen positions are reset to a far-off sentinel until the next paint places
                    // the point.
                    tableRow.screenX = -999999999;
                    tableRow.screenY = -999999999;                    
                    // With the value column unbound, isNumericValue gets -999999 and returns
                    // false, so hasValue is false for every row.
                    tableRow.hasValue = isNumericValue(i,valueColumnIndex);
                    tableRow.hasData = isNumericValue(i,yColumnIndex) &&
            		    isNumericValue(i,xColumnIndex);
                    
                    // Numbers are read only after they passed the check, so getDouble never sees
                    // unparseable text.
                    if (tableRow.hasValue) tableRow.dataValue = table.getDouble(i, valueColumnIndex);
                    if (tableRow.hasData)
            	    {
            		    tableRow.dataX = table.getDouble(i, xColumnIndex);
            		    tableRow.dataY = table.getDouble(i, yColumnIndex);
            	    }
                }
                catch (Exception ex)
                {
                    throw ex;
                }
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }	    
	}

    @Override
	public void setup(PaintContext paintContext)
	{
	}
	
	/**
	 * Each setter stores its input, rebinds the columns and rebuilds the cache, then flags a
	 * redraw.
	 */
	public void setTable(Table_Abstract table)
    {
        try
        {
            this.table = table;
            
            updateColumnBindings();        
        
            redrawNeeded = true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }        
    }
	
	public Table_Abstract getTable()
    {
        return table;
    }
	
	public void setXColumn(String xColumn)
    {
        try
        {
            this.xColumn = xColumn;

            updateColumnBindings();       
            
            redrawNeeded = true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }        
    }

    public void setYColumn(String yColumn)
    {
        try
        {
            this.yColumn = yColumn;
            
            updateColumnBindings();       
            
            redrawNeeded = true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }        
    }

    public void setValueColumn(String valueColumn)
    {
        try
        {
            this.valueColumn = valueColumn;
            
            updateColumnBindings();            
            
            redrawNeeded = true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }        
    }

    /**
     * Another name for setValueColumn; both set the same column.
     */
    public void setZColumn(String valueColumn) { setValueColumn(valueColumn); }

    /** The column whose text is drawn beside each point; null or unknown: no labels. */
    public void setLabelColumn(String labelColumn)
    {
        try
        {
            // Only flags a redraw. The name is looked up again in each paint, so no rebinding is
            // needed here.
            this.labelColumn = labelColumn;
            redrawNeeded = true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Shrinks symbols and turns off fixedSize. hitRadius goes back to 25, or to 75 when the
     * refraction context is valid and units_feet() returns true.
     */
    public void resetDefaults()
    {
        try
        {
            symbolSize = 3;
            fixedSize = false;
    
            hitRadius = 25.0;
            if (!RefractionContext.getInstance().isValid()) return;
    
            if (RefractionContext.getInstance().units_feet())
            {
                hitRadius = 75.0;
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }        
    }
    
    /**
     * Returns the row whose last painted position is closest by city-block distance, or -9999 when
     * the cache is shorter than the table. For example, a click at (100,100) is 5 away from a
     * point at (103,98) and 4 away from one at (100,104), so the second row wins. Only hidden rows
     * are skipped, and rows never placed keep the far-off sentinel, so nearly any real point beats
     * them.
     */
    public int findNearestPoint(int screenX,int screenY)
    {
        try
        {
            if (points.size() < table.row_count()) return -9999;
            
            int minDistance = 10000000;
            int minIndex = -9999;
            
            for (int i = 0; i < table.row_count(); i++)
            {
                PointState tableRow = points.get(i);
    
                if (tableRow.hidden) continue;
                int testDistance = Math.abs(screenX - tableRow.screenX);
                testDistance += Math.abs(screenY - tableRow.screenY);
                        
                if (testDistance < minDistance)
                {
                    minDistance = testDistance;
                    minIndex = i;
                }
            }
            
            return minIndex;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            
            return -9999;
        }        
    }

    /**
     * The pass is ignored; the answer depends only on whether something changed since the last
     * paint.
     */
    @Override
	public boolean isActive(int pass)
	{
		return redrawNeeded;
	}

    @Override
	public int maxLevel(int pass)
	{
		return 0;
	}

	/**
	 * Work is done only on pass 0 of the context. Each row with data is mapped to screen space,
	 * its position is saved for hit testing, and the chosen symbol is drawn centered on it.
	 */
	@Override
	public void paint(PaintContext context,int pass)
	{
	    try
        {
            redrawNeeded = false;
    
            if (!hasPoints) return;
            
            if (context.pass != 0) return;
    
            ColorScale colorScale = context.colorScale;
            ViewTransform transform = context.transform;
    
        	Graphics2D g2 = context.graphics;
    
        	double scaleX = transform.getScaleX();
        	double xOffset = transform.getOffsetX();
        	double scaleY = transform.getScaleY();
        	double yOffset = transform.getOffsetY();
        	
        	g2.setColor(color);
    
        	// The size is held between 3 and 21 pixels, and the offset centers the symbol. For
        	// example, size 15 gives offset 7, so a square spans x-7 to x+7. A size of 40 is drawn
        	// at 21, with offset 10.
        	int localSize = symbolSize;
    
            localSize = Math.max(localSize, 3);
            localSize = Math.min(localSize, 21);
    
    		int pixelOffset = localSize / 2;

            // Resolved on every paint, so a null or unknown label column gives -999999 and no
            // text.
            int labelIndex = findColumnIndex(labelColumn);
        	
        	g2.setStroke(StrokeStyles.THIN_STROKE);
    
        	for (int i = 0; i < table.row_count(); i++)
        	{
        		PointState tableRow = points.get(i);
        		
        		try
        		{		
                    // Every row is reset before the data check, so rows without numbers are never
                    // matched by a stale position from an earlier paint.
                    tableRow.screenX = -999999999;
                    tableRow.screenY = -999999999;
                    tableRow.hidden = false;
            
            		if (!tableRow.hasData) continue;
                    
            		// The cast truncates toward zero, so a data point mapping to 12.8 pixels lands
            		// on 12.
            		int x = (int) (scaleX * tableRow.dataX + xOffset);
            		int y = (int) (scaleY * tableRow.dataY + yOffset);
                    
                    tableRow.screenX = x;
                    tableRow.screenY = y;
            
            		boolean draw = true;
                    
                    // An earlier row may have left a scale color set, so rows without a value go
                    // back to the base color.
                    if (!tableRow.hasValue) g2.setColor(color);
                    
                    // Points with a value are colored by the scale and hidden when outside it
                    if (hasValues && highlightSelected && tableRow.hasValue)
                    {
                        if (colorScale.contains(tableRow.dataValue))
                        {
                            draw = true;
                            g2.setColor(colorScale.getColor(tableRow.dataValue));
                        }
                        else
                        {
                            draw = false;
                            // Marking the row hidden also removes it from findNearestPoint until
                            // the next paint.
                            tableRow.hidden = true;
                            continue;
                        }
                    }
            
            		if (!draw) continue;
                    
        	        if (symbol == Java2D_PointSymbol.FilledSquare)
        	        {
        	        	g2.fillRect(x - pixelOffset, y - pixelOffset, localSize, localSize);
        	        }
        	        
        	        if (symbol == Java2D_PointSymbol.HollowSquare)
        	        {
        	            g2.drawRect(x - pixelOffset, y - pixelOffset, localSize, localSize);
        	        }
        	        
        	        if (symbol == Java2D_PointSymbol.HollowOval)
        	        {
        	            g2.drawOval(x - pixelOffset, y - pixelOffset, localSize, localSize);
        	        }
        	        
        	        if (symbol == Java2D_PointSymbol.FilledOval)
        	        {
        	            g2.fillOval(x - pixelOffset, y - pixelOffset, localSize, localSize);
        	        }
        	        
        	        if (symbol == Java2D_PointSymbol.Plus)
        	        {
        	            g2.drawLine(x - pixelOffset, y, x + pixelOffset, y);
        	            g2.drawLine(x, y - pixelOffset, x, y + pixelOffset);
        	        }
        	        
        	        if (symbol == Java2D_PointSymbol.X)
        	        {
        	            g2.drawLine(x - pixelOffset, y - pixelOffset, x + pixelOffset,
        						y + pixelOffset);
        	            g2.drawLine(x + pixelOffset, y - pixelOffset, x - pixelOffset,
        						y + pixelOffset);
        	        }

        	        if (labelIndex >= 0)
        	        {
        	            // The label starts two pixels to the right of the symbol's edge, on the
        	            // point's own baseline.
        	            g2.drawString(table.getString(i, labelIndex), x + pixelOffset + 2, y);
        	        }
        		}
        		catch (Exception ex)
        		{
        		    throw ex;
        		}
        	}
    
            redrawNeeded = false;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }        
	}

    /**
     * Widens the x and y ranges with every cached row that has numeric coordinates; rows without
     * them add nothing.
     */
    @Override
	public void accumulateRanges(Range_Double xRange,Range_Double yRange,int pass)
	{
        try
        {
            if (!hasPoints) return;
    
            for (int i = 0; i < table.row_count(); i++)
            {
        		PointState tableRow = points.get(i);
                
        		try
        		{
        		    if (!tableRow.hasData) continue;
                    
        		    xRange.expandRange(tableRow.dataX);
        		    yRange.expandRange(tableRow.dataY);
        		}
        		catch (Exception ex)
        		{
        		    throw ex;
        		}
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }        
	}

    /**
     * Widens one range with every numeric value. It does nothing unless both the point columns and
     * the value column are bound.
     */
    @Override
	public void accumulateRange(Range_Double range,int pass)
	{
        try
        {
            if (!hasPoints) return;
            if (!hasValues) return;
    
            for (int i = 0; i < table.row_count(); i++)
            {
        		PointState tableRow = points.get(i);

        		try
        		{
        		    if (!tableRow.hasValue) continue;

        		    range.expandRange(tableRow.dataValue);
        		}
        		catch (Exception ex)
        		{
        		    throw ex;
        		}
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }        
	}

    /**
     * Built once when the class loads; the constructor uses its first and second entries as the
     * detail table's column headers.
     */
    private static final String[] headerNames = InitS("");

    // The first block is four characters long; every later block is preceded by its length.
    protected static String[] InitS(String serializedText)
    {
        char[] chars;
        char ch;
        // Exactly two slots, each starting empty; input with more than two blocks would index past
        // the array and throw.
        String[] result = new String[2];
        java.util.Arrays.fill(result, "");
        int resultCounter = 0;
        int textLength = serializedText.length();
        int offset = -1;
        int blockSize = 4;
        int textBlockSize;
        int key;
        
        while (textLength > 0)
        {
            // Offset starts at -1, so the first increment lands on 0. Later increments step past
            // the length character read at the end of the previous pass.
            offset++;
            
            String serialText = serializedText.substring(offset, offset + blockSize);
            
            chars = serialText.toCharArray();
            
            // The seed is reset to 30 for each block, so every block uses the same key sequence.
            textBlockSize = 30;
            
            for (int i = 0; i < chars.length; i++)
            {
                ch = chars[i];

                // The key depends only on the character's position modulo 7, so positions 0 and 7
                // share a key.
                switch (i % 7)
                {
                    case 0:
                    {
                        key = textBlockSize ^ 105;
                        break;
                    }
                    case 1:
                    {
                        key = textBlockSize ^ 87;
                        break;
                    }
                    case 2:
                    {
                        key = textBlockSize ^ 20;
                        break;
                    }
                    case 3:
                    {
                        key = textBlockSize ^ 12;
                        break;
                    }
                    case 4:
                    {
                        key = textBlockSize ^ 56;
                        break;
                    }
                    case 5:
                    {
                        key = textBlockSize ^ 14;
                        break;
                    }
                    default:
                    {
                        key = textBlockSize ^ 81;
                        break;
                    }
                }
                
                // XOR with the same key undoes itself, so running the same key sequence again
                // gives back the input characters.
                chars[i] = (char) (ch ^ key);
            }
            
            // Interning makes equal results share one String instance.
            result[resultCounter++] = new String(chars).intern();
            
            offset += blockSize;
            
            if (offset >= textLength) break;
            
            // The next block's length is the numeric code of the character at this offset, not a
            // digit.
            blockSize = serializedText.charAt(offset);
        }
        
        return result;
    }
}
