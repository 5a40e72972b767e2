/*
 * Stacks a column of plot panels, one per requested colour, each drawing its own
 * UpholeVelocityModel trace in a fixed line colour over a grid layer. The traces, panels and
 * paintables lists run in parallel: entry i of each belongs to panel i. Layout is manual: relayout
 * runs at construction and on every resize, and it shows only the first visibleCount panels at
 * equal heights.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.Java2D.ColorPickerPanel;
import com.BrasaLin.Windows.Java2D.Paintables.GridPaintable;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimePanel3.DelayCurveSurface;

import java.awt.Color;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;

import javax.swing.JPanel;

public class TracePanel extends JPanel implements ComponentListener
{
	public ArrayList<UpholeVelocityModel> traces = new ArrayList<>();
	public ArrayList<ColorPickerPanel> panels = new ArrayList<>();
	public ArrayList<GridPaintable> paintables = new ArrayList<>();
	public int visibleCount = 1;
	
	public TracePanel(int numColors)
	{
		try
		{
			// Null layout, so child bounds come only from relayout.
			setLayout(null);
			for(int i = 0; i < numColors; i++)
			{
				UpholeVelocityModel mi = new UpholeVelocityModel(null);
				mi.invalidIndex = i;

				ColorPickerPanel cp = new ColorPickerPanel(false);
				paintables.add(new GridPaintable());
				cp.getPlot().addPaintable(mi, DelayCurveSurface.LAYER_MAIN);
				cp.getPlot().addPaintable(paintables.get(i), -9999);
				// Indexes 0 to 4 get red, blue, magenta, yellow and cyan, any later trace stays
				// black, and the swatch shows a lightened version of the colour.
				Color c = Color.BLACK;
				if(i == 0) c = Color.RED;
				if(i == 1) c = Color.BLUE;
				if(i == 2) c = Color.MAGENTA;
				if(i == 3) c = Color.YELLOW;
				if(i == 4) c = Color.CYAN;
				mi.lineColor = c;
				
				Color c1 = StrokeStyles.lighten(c);
				cp.setSwatchColor(c1);
				panels.add(cp);
				traces.add(mi);
				add(cp);
			}
			addComponentListener(this);
			relayout();
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}
	
	public void setPaintEnabled(boolean enable)
	{
		try
		{
			// Toggles the horizontal grid lines on each plot and refreshes it so the change shows
			// at once.
			for(int i = 0; i < paintables.size(); i++)
			{
				paintables.get(i).showHorizontal = enable;
				panels.get(i).getPlot().refresh();
			}
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}
	
	@Override
	public void componentHidden(ComponentEvent arg0)
	{
		
	}

	@Override
	public void componentMoved(ComponentEvent arg0)
	{
		
	}

	@Override
	public void componentResized(ComponentEvent arg0)
	{
		try
		{
			relayout();
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}

	@Override
	public void componentShown(ComponentEvent arg0)
	{
		
	}
	
	// Stacks the first visibleCount panels vertically and hides the rest
	public void relayout()
	{
		try
		{
			int w = getSize().width;
			int h = getSize().height;
			int y = 0;
			// Clamped into 1..panel count; with no panels the upper bound gives 0, so the division
			// below throws and the catch logs it.
			visibleCount = Math.max(1, visibleCount);
			visibleCount = Math.min(visibleCount, panels.size());
			// Example: height 601 with 4 visible gives 150 each at y 0, 150, 300 and 450, leaving
			// the last pixel row uncovered.
			int sz = h/visibleCount;
			for(int i = 0; i < panels.size(); i++)
			{
				boolean b = i < visibleCount;
				ColorPickerPanel cp = panels.get(i);
				cp.setVisible(b);
			}
			for(int i = 0; i < visibleCount; i++)
			{
				panels.get(i).setBounds(0, y, w, sz);
				y+= sz;
			}
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}

	public void setVisibleCount(int n)
	{
		try
		{
			visibleCount = n;
			relayout();
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}
}
