/*
 * Hosts a chart panel with optional zoom scroll bars, a range label along its top, a swatch down
 * its left side and a colour widget, and lays them out by hand in absolute pixels. The
 * constructor's flag chooses which of two colour widgets is built, and that widget's colour model
 * drives the chart. Slider moves narrow the chart's pixel-mapper window and repaint it. Each chart
 * repaint calls back onRepaint, which pushes the new window into the label, swatch and sliders.
 * Every visibility setter stores a flag and then calls layoutComponents, which also runs on each
 * resize.
 */
package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Tools.ImageTools;
import com.BrasaLin.Windows.Java2D.ColorWidgets.RangeColorWidget;
import com.BrasaLin.Windows.Java2D.ColorWidgets.RangeGradientWidget;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Listens to its own resizes, the toggle button, chart repaints, both colour widget kinds and both
 * scroll bars, so all child events come back to this one object.
 */
public class ColorPickerPanel extends JPanel implements ComponentListener, ActionListener, ChartPanel2.RepaintListener, RangeGradientWidget.Listener, RangeColorWidget.Listener, RangeScrollBar.RangeListener
	{
	/**
	 * Created in the constructor with the chosen colour model; most methods dereference it without
	 * a null check.
	 */
	protected ChartPanel2 plot;
	
	protected JButton						toggleButton=new JButton();
	/**
	 * True while the toggle button shows the active icon; cleared whenever the button is disabled
	 * or hidden by layout.
	 */
	protected boolean						toggled=false;
	protected ImageIcon						activeIcon=ImageTools.loadIcon("7-(+.)-3]0");
	protected ImageIcon						inactiveIcon=ImageTools.loadIcon("7-(+.)-3+/! ");
	/**
	 * The toggle button is shown only when this is true and both the label and the swatch are
	 * visible, because it fills the corner cell between them.
	 */
	protected boolean						enabled=false;
	
	/**
	 * Laid out as a horizontal bar under the chart; its range changes set the chart's x window.
	 */
	protected RangeScrollBar firstSlider;
	protected boolean firstSliderVisible=false;
	
	/**
	 * Laid out as a vertical bar right of the chart; its range changes set the chart's y window.
	 */
	protected RangeScrollBar secondSlider;
	protected boolean secondSliderVisible=false;
	
	protected InteractivePlotPanel labelWidget;
	protected boolean labelVisible=true;
	
	protected com.BrasaLin.Windows.Java2D.PlotPanel swatchWidget;
	protected boolean swatchVisible=true;
	
	/**
	 * The constructor creates exactly one of these two widgets, so code tests each for null before
	 * use.
	 */
	protected RangeGradientWidget rgbWidget=null;
	protected RangeColorWidget hsvWidget=null;
	protected boolean widgetsVisible=true;
	
	//-----------------------------------------------------------------------------------------------
	public void setToggleEnabled(boolean b)
		{
		try
			{
			enabled=b;
			// Disabling also drops any active toggle state, so the icon cannot stay active while
			// the button is hidden.
			if (enabled==false)
				{
				toggled=false;
				toggleButton.setIcon(inactiveIcon);
				}
			toggleButton.setVisible(enabled && labelVisible && swatchVisible);
			layoutComponents();
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	//-----------------------------------------------------------------------------------------------
	public ColorPickerPanel(boolean useRange)
		{
		try
			{
			// A null layout manager means children are sized only by the setBounds calls in
			// layoutComponents.
			setLayout(null);
			
			firstSlider=new RangeScrollBar(0, this);
			secondSlider=new RangeScrollBar(1, this);
			add(firstSlider);
			add(secondSlider);
			
			labelWidget=new InteractivePlotPanel();
			swatchWidget=new PlotPanel();
			add(labelWidget);
			add(swatchWidget);
			
			ColorScale colorModel=null;
			// True builds the widget laid out as a full-width band under the sliders; false builds
			// the one laid out as a column right of the vertical slider.
			if (useRange==true)
				{
				hsvWidget=new com.BrasaLin.Windows.Java2D.ColorWidgets.RangeColorWidget(this);
				add(hsvWidget);
				colorModel=hsvWidget.getModel();
				}
			else
				{
				rgbWidget=new com.BrasaLin.Windows.Java2D.ColorWidgets.RangeGradientWidget(this);
				add(rgbWidget);
				colorModel=rgbWidget.getModel();
				}
			
			// If the widget exposes no model, the chart still gets a default scale so it can be
			// constructed.
			if (colorModel==null){
			    colorModel=new ColorScale(40);	
			}
			
			plot=new ChartPanel2(colorModel);
			// Registers onRepaint, which keeps the label, swatch and sliders in step with the
			// chart's view.
			plot.addPaintListener(this);
			add(plot);
			
			// Resizes re-run layoutComponents through componentResized.
			addComponentListener(this);
			
			toggleButton.setIcon(inactiveIcon);
			// The toggle starts hidden because enabled starts false.
			toggleButton.setVisible(enabled && labelVisible && swatchVisible);
			
			add(toggleButton);
			toggleButton.addActionListener(this);
			
			// The size is usually still zero here, so layoutComponents exits early and placement
			// waits for the first resize.
			layoutComponents();
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	//-----------------------------------------------------------------------------------------------
	@Override
	public void actionPerformed(ActionEvent e)
		{
		try
			{
			// Only the toggle button registers this listener, so other sources are ignored.
			if (e.getSource()!=toggleButton) return;
			// Turning the toggle off clears the chart's event handlers and resets its view;
			// turning it on auto-scales x.
			if (toggled==true)
				{
				toggled=false;
				toggleButton.setIcon(inactiveIcon);
				plot.clearEventHandlers();
				plot.resetView();
				}
			else
				{
				toggled=true;
				toggleButton.setIcon(activeIcon);
				plot.autoScaleX();
				}
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			}
		}
	//-----------------------------------------------------------------------------------------------
	// -99999 signals a failed conversion
	public int convertX(double x)
		{
		try
			{
			// Maps a data x through the chart's current pixel mapper, so the result changes after
			// any zoom or pan.
			return plot.getPixelMapper().toScreenX(x);
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			return -99999;
			}
		}
	//-----------------------------------------------------------------------------------------------
	public int convertY(double y)
		{
		try
			{
			return plot.getPixelMapper().toScreenY(y);
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			return -99999;
			}
		}
	//-----------------------------------------------------------------------------------------------
	public void activate()
		{
		// Unlike the other methods, failures here and in deactivate are discarded without being
		// reported to the monitor.
		try
			{
			plot.autoScaleX();
			}
		catch (Exception e) {}
		}
	//-----------------------------------------------------------------------------------------------
	public void deactivate()
		{
		try
			{
			plot.clearEventHandlers();
			}
		catch (Exception e) {}
		}
	//-----------------------------------------------------------------------------------------------
	public ColorScale getColorScale()
		{
		try
			{
			// The first widget found supplies the model; with neither present the result is null.
			if (hsvWidget!=null) return hsvWidget.getModel();
			if (rgbWidget==null) return null;
			return rgbWidget.getModel();
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			return null;
			}
		}
	//-----------------------------------------------------------------------------------------------
	public void setColors(Color colorMin, Color colorMax, Color colorOver)
		{
		try
			{
			// Only the widget that exists receives the colours, because the other field is null.
			if (hsvWidget!=null) hsvWidget.getModel().setColors(colorMin, colorMax, colorOver);
			if (rgbWidget!=null) rgbWidget.getModel().setColors(colorMin,colorMax,colorOver);
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	//-----------------------------------------------------------------------------------------------
	public void setTitle(String newTitle)
		{
		try
			{
			// The two widget kinds take the title through different setters.
			if (hsvWidget!=null) hsvWidget.setSliderText(newTitle);
			if (rgbWidget!=null) rgbWidget.setLabelText(newTitle);
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	//-----------------------------------------------------------------------------------------------
	public void setSwatchLabel(String s)
		{
		try
			{
			swatchWidget.setTitle(s);
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	//-----------------------------------------------------------------------------------------------
	public void setSwatchColor(Color c)
		{
		try
			{
			swatchWidget.setColor(c);
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	//-----------------------------------------------------------------------------------------------
	public void setLabelText(String s)
		{
		try
			{
			labelWidget.setTitle(s);
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	//-----------------------------------------------------------------------------------------------
	public ChartPanel2 getPlot()
		{
		return plot;
		}
	//-----------------------------------------------------------------------------------------------
	// the same operations under the names that the panels using the picker call
	public ChartPanel2 getChart() { return getPlot(); }
	public ChartPanel2 chart() { return getPlot(); }
	public void setActive(boolean b) { if (b) activate(); else deactivate(); }
	/** Names of the x (range label), y (swatch) and value (colour widget) columns. */
	public void setXHeader(String s) { setLabelText(s); }
	public void setYHeader(String s) { setSwatchLabel(s); }
	public void setValueHeader(String s) { setTitle(s); }
	public void setXName(String s) { setLabelText(s); }
	public void setYName(String s) { setSwatchLabel(s); }
	public void setZName(String s) { setTitle(s); }
	/** The range label (x) and the swatch (y) beside the chart. */
	public void setAxesVisible(boolean a, boolean b) { setLabelAndSwatchVisible(a, b); }
	public void setDisplayOptions(boolean a, boolean b) { setLabelAndSwatchVisible(a, b); }
	/** The scroll bars that zoom and pan the x and y windows. */
	public void setZoomEnabled(boolean a, boolean b) { setSlidersVisible(a, b); }
	/** The colour widget beside the chart. */
	public void setLegendVisible(boolean b) { setWidgetsVisible(b); }
	public void setControlsVisible(boolean b) { setWidgetsVisible(b); }
	//-----------------------------------------------------------------------------------------------
	public void setWidgetsVisible(boolean b)
		{
		try
			{
			// Hiding the widgets also zeroes their width or height in layout, giving the space
			// back to the chart.
			widgetsVisible=b;
			layoutComponents();
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	//-----------------------------------------------------------------------------------------------
	public void setSlidersVisible(boolean a, boolean b)
		{
		try
			{
			firstSliderVisible=a;
			secondSliderVisible=b;
			layoutComponents();
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	//-----------------------------------------------------------------------------------------------
	public void setLabelAndSwatchVisible(boolean a, boolean b)
		{
		try
			{
			labelVisible=a;
			swatchVisible=b;
			// Hiding the label or the swatch removes the corner cell, so the toggle button is
			// hidden with it.
			toggleButton.setVisible(enabled && labelVisible && swatchVisible);
			layoutComponents();
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	//-----------------------------------------------------------------------------------------------
	public void layoutComponents()
		{
		try
			{
			// Reserved sizes are fixed pixels; each hidden part's size is set to zero so the chart
			// grows into the space.
			Dimension d=this.getSize();
			int barWidth1=18;
			int barWidth2=18;
			
			int labelHeight=34;
			int swatchWidth=54;
			
			int widgetWidth=0;
			int widgetHeight=0;
			if (hsvWidget!=null) hsvWidget.setVisible(widgetsVisible);
			if (rgbWidget!=null) rgbWidget.setVisible(widgetsVisible);
			// The gradient widget takes width beside the chart, the range widget takes height
			// below it.
			if (widgetsVisible && rgbWidget!=null) widgetWidth=100;
			if (widgetsVisible && hsvWidget!=null) widgetHeight=80;
			
			firstSlider.setVisible(firstSliderVisible);
			secondSlider.setVisible(secondSliderVisible);
			if (!firstSliderVisible) barWidth1=0;
			if (!secondSliderVisible) barWidth2=0;
			
			labelWidget.setVisible(labelVisible);
			swatchWidget.setVisible(swatchVisible);
			if (!labelVisible) labelHeight=0;
			if (!swatchVisible) swatchWidth=0;			
			
			// Example, 400 by 300 with everything visible and the gradient widget: width
			// 400-54-18-100=228 and height 300-34-18-0=248, so the chart sits at (54,34).
			int totalWidth=d.width-swatchWidth-barWidth2-widgetWidth;
			int totalHeight=d.height-labelHeight-barWidth1-widgetHeight;
			// Below 10 pixels in either direction nothing is moved and the toggle reset further
			// down is skipped.
			if (totalWidth<10 || totalHeight<10) return;
			
			int labelX=swatchWidth;
			int labelY=labelHeight;
			
			// Slider and widget positions are offsets from the chart's far edges; in the example
			// barX1=282 and barX2=300, so the gradient widget gets bounds (300,34,100,248).
			int barX1=labelX+totalWidth;
			int barX2=barX1+barWidth2;
			
			int barY1=labelY+totalHeight;
			int barY2=barY1+barWidth1;
			
			// The range widget spans the full panel width beneath the horizontal slider, at
			// y=barY2.
			if (hsvWidget!=null && widgetsVisible) hsvWidget.setBounds(0,barY2,d.width,widgetHeight);
			if (rgbWidget!=null && widgetsVisible) rgbWidget.setBounds(barX2,labelY,widgetWidth,totalHeight);
			
			if (firstSliderVisible) firstSlider.setBounds(labelX,barY1,totalWidth,barWidth1);
			if (secondSliderVisible) secondSlider.setBounds(barX1,labelY,barWidth2,totalHeight);
			
			if (labelVisible) labelWidget.setBounds(labelX,0,totalWidth,labelHeight);
			if (swatchVisible) swatchWidget.setBounds(0,labelY,swatchWidth,totalHeight);
			
			// The button fills the top-left corner between the label above the chart and the
			// swatch to its left.
			if (toggleButton.isVisible()==true)
				{
				toggleButton.setBounds(0,0,swatchWidth,labelHeight);
				}
			else
				{
				// Whenever layout finds the button hidden, it forces the toggle off and clears the
				// chart's handlers, undoing any active state.
				toggled=false;
				toggleButton.setIcon(inactiveIcon);
				plot.clearEventHandlers();
				}
			plot.setBounds(labelX,labelY,totalWidth,totalHeight);
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}	
	//------------------------------------------------------------------------------------------------
	@Override
	public void onRangeChanged(RangeScrollBar source, int sliderIndex, double min, double max)
		{
		try
			{
			// Checked by identity, so only these two scroll bars can change the window; the slider
			// index is not used.
			if (source==firstSlider)
				{
				plot.getPixelMapper().setXRange(min,max);
				// The chart is invalidated before repaint so it redraws with the new window rather
				// than reusing its previous drawing.
				plot.invalidatePlot();
				plot.repaint();
				}
			if (source==secondSlider)
				{
				plot.getPixelMapper().setYRange(min,max);
				plot.invalidatePlot();
				plot.repaint();
				}
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	//------------------------------------------------------------------------------------------------
	@Override
	public void onChanged(Object eventSource)
		{
		try
			{
			// Any change in either colour widget redraws the chart with the updated model.
			plot.invalidatePlot();
			plot.repaint();
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	//------------------------------------------------------------------------------------------------
	@Override
	public void onChanged2(Object eventSource)
		{
		try
			{
			// Handled the same way as onChanged: invalidate, then repaint.
			plot.invalidatePlot();
			plot.repaint();
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	//------------------------------------------------------------------------------------------------
	@Override
	public void onRepaint(ChartPanel2 sourcePlot, boolean fullRepaintRequired)
		{
		try
			{
			// The label shows the x window and the swatch the y window, read from the pixel mapper
			// after the repaint.
			labelWidget.setRange(plot.getPixelMapper().getXMin(), plot.getPixelMapper().getXMax());
			swatchWidget.setRange(plot.getPixelMapper().getYMin(), plot.getPixelMapper().getYMax());
			if (hsvWidget!=null) hsvWidget.refreshSlider();
			if (rgbWidget!=null) rgbWidget.refreshSlider();
			// Both sliders copy the mapper's mode before getting new view ranges.
			secondSlider.mode=plot.getPixelMapper().getMode();
			firstSlider.mode=plot.getPixelMapper().getMode();
			// Each slider gets the full data range and the visible window, so its thumb reflects
			// the current zoom and pan.
			secondSlider.setViewRange(plot.getYRange().rangeMin(),plot.getYRange().rangeMax(),plot.getPixelMapper().getYMin(),plot.getPixelMapper().getYMax());
			firstSlider.setViewRange(plot.getXRange().rangeMin(),plot.getXRange().rangeMax(),plot.getPixelMapper().getXMin(),plot.getPixelMapper().getXMax());
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	//------------------------------------------------------------------------------------------------
	@Override
	public void componentHidden(ComponentEvent arg0)
		{
		
		}
	//------------------------------------------------------------------------------------------------
	@Override
	public void componentMoved(ComponentEvent arg0)
		{
		
		}
	//------------------------------------------------------------------------------------------------
	@Override
	public void componentResized(ComponentEvent arg0)
		{
		try
			{
			// Recomputes all child bounds from the new panel size.
			layoutComponents();
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	//------------------------------------------------------------------------------------------------
	@Override
	public void componentShown(ComponentEvent arg0)
		{
		
		}

	}
