package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.ProfileStack;
import com.BrasaLin.Stack.Settings;
import com.BrasaLin.Stack.StackManager;
import com.BrasaLin.Stack.StackParams;
import com.BrasaLin.Stack.StackViewModel;
import com.BrasaLin.Windows.Java2D.ChartPanel2;
import com.BrasaLin.Windows.Java2D.ColorScale;
import com.BrasaLin.Windows.Java2D.InteractivePlotPanel;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.ViewTransform;
import com.BrasaLin.Windows.Java2D.ColorWidgets.RangeColorWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleSortMode;
import com.BrasaLin.Windows.Java2D.Paintables.CurvePaintable;
import com.BrasaLin.Windows.Java2D.Paintables.GridPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PrimaryMarker;
import com.BrasaLin.Windows.Java2D.Paintables.TracePaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointerPositionTracker;

import java.awt.Color;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JPanel;

public class StackPanel extends JPanel implements ComponentListener,ChartPanel2.RepaintListener,RangeColorWidget.Listener,GenericObjectListener.Listener,StackManager.Listener
  {
  private static final String[] TEXTS;
  // decodes the packed, XOR-encoded text table
  static
    {
    String[] texts=new String[5];
    java.util.Arrays.fill(texts, "");
    int count=0;
    String packed="";
    char segmentLength='\u0006';
    int pos=-1;
    int base=73;
    boolean lastBlock=false;
    while(packed.length() > 0)
      {
      pos++;
      char[] chars=packed.substring(pos,pos+segmentLength).toCharArray();
      for(int i=0;i<chars.length;i++)
        {
        int key;
        switch(i%7)
          {
          case 0:
            key=52;
            break;
          case 1:
            key=75;
            break;
          case 2:
            key=70;
            break;
          case 3:
            key=11;
            break;
          case 4:
            key=4;
            break;
          case 5:
            key=45;
            break;
          default:
            key=47;
            break;
          }
        chars[i]=(char)(chars[i]^(base^key));
        }
      texts[count++]=new String(chars).intern();
      pos+=segmentLength;
      if(pos<packed.length())
        {
        segmentLength=packed.charAt(pos);
        continue;
        }
      if(lastBlock)break;
      packed="";
      segmentLength='\u0006';
      pos=-1;
      base=120;
      lastBlock=true;
      }
    TEXTS=texts;
    }
  protected PlotPanel verticalAxis;
  protected ChartPanel2 semblanceChart;
  protected InteractivePlotPanel semblanceHeader;
  protected ChartPanel2 velocityChart;
  protected InteractivePlotPanel velocityHeader;
  protected boolean velocityVisible=true;
  protected boolean tracesVisible=false;
  protected ChartPanel2 traceChart;
  protected InteractivePlotPanel traceHeader;
  protected RangeColorWidget colorWidget=null;
  protected GenericObjectListener eventSource=new GenericObjectListener();
  protected EnsembleOptionsWidget ensembleSelector=null;
  protected Ensemble ensemble;
  protected PrimaryMarker primaryMarker=new PrimaryMarker();
  protected CurvePaintable curvePaintable=new CurvePaintable();
  protected Ensemble stackedEnsemble;
  protected TracePaintable tracePaintable=new TracePaintable();
  protected GridPaintable gridPaintable=new GridPaintable();
  protected Range_Double velocityDataRange=new Range_Double();
  protected Range_Double timeRange=new Range_Double();
  protected Range_Double semblanceRange=new Range_Double();
  protected PointerPositionTracker pointerTracker=new PointerPositionTracker();
  protected ClickHandler clickHandler=new ClickHandler(1);
  protected String stackKey;
  protected StackManager stackManager;
  protected StackParams stackParams;
  protected StackViewModel stackData=new StackViewModel();
  protected double minVelocity=0.0;
  protected double maxVelocity=10000.0;
  public StackPanel(GenericObjectListener.Listener en)
    {
    try
      {
      stackManager=RefractionContext.getInstance().getStackManager();
      stackManager.addListener(this);
      eventSource.addListener(en);
      stackParams=new StackParams(stackData);
      setLayout(null);
      colorWidget=new RangeColorWidget(this);
      ColorScale cs=colorWidget.getModel();
      int cnt=cs.getColorCount();
      int step=cnt/3;
      cs.setColor(0,Color.black);
      cs.setColor(step,Color.blue);
      cs.setColor(2*step,Color.red);
      cs.setColor(cnt-1,Color.yellow);
      cs.interpolate(0,step);
      cs.interpolate(step,2*step);
      cs.interpolate(2*step,cnt-1);
      add(colorWidget);
      verticalAxis=new PlotPanel();
      semblanceHeader=new InteractivePlotPanel();
      semblanceHeader.setTitle(TEXTS[4]);
      velocityHeader=new InteractivePlotPanel();
      velocityHeader.setTitle(TEXTS[0]);
      traceHeader=new InteractivePlotPanel();
      semblanceChart=new ChartPanel2(cs);
      velocityChart=new ChartPanel2(cs);
      traceChart=new ChartPanel2(cs);
      semblanceChart.addPaintListener(this);
      velocityChart.addPaintListener(this);
      traceChart.addPaintListener(this);
      addComponentListener(this);
      add(colorWidget);
      add(verticalAxis);
      add(semblanceHeader);
      add(velocityHeader);
      add(traceHeader);
      add(semblanceChart);
      add(velocityChart);
      add(traceChart);
      pointerTracker.addListener(this);
      clickHandler.addListener(this);
      installEventHandlers();
      layoutComponents();
      }
    catch (Exception ex)
      {
      ExceptionMonitor.add(ex);
      }
    }
  protected void installEventHandlers()
    {
    try
      {
      semblanceChart.clearEventHandlers();
      semblanceChart.addEventHandler(pointerTracker);
      semblanceChart.addEventHandler(clickHandler);
      }
    catch (Exception ex)
      {
      ExceptionMonitor.add(ex);
      }
    }
  public void setStackKey(String str)
    {
    stackKey=str;
    }
  public void updatePlotData()
    {
    try
      {
      semblanceChart.clearData();
      velocityChart.clearData();
      traceChart.clearData();
      if(primaryMarker.getEnsemble()!=null)
        {
        velocityChart.addSeries(primaryMarker,-9999);
        velocityChart.addSeries(curvePaintable,-9999);
        }
      if(tracePaintable.getEnsemble() != null)
        {
        traceChart.addSeries(tracePaintable,-9999);
        gridPaintable.lowerBound=25.0;
        gridPaintable.gridColor=Color.GRAY;
        traceChart.addSeries(gridPaintable,-9999);
        }
      semblanceChart.addSeries(stackParams,-9999);
      Settings s=stackManager.getSettings(stackKey);
      if(s.profile != null) semblanceChart.addSeries(s.profile,ProfileStack.ProfileType.Semblance.ordinal());
      }
    catch (Exception ex)
      {
      ExceptionMonitor.add(ex);
      }
    }
  public void setVelocityRange(double min,double max)
    {
    try
      {
      minVelocity=Math.max(0.0,min);
      maxVelocity=Math.max(minVelocity+10.0,max);
      }
    catch (Exception e)
      {
      ExceptionMonitor.add(e);
      }
    }
  public void refreshAxes()
    {
    try
      {
      semblanceRange.clearRange();
      timeRange.clearRange();
      velocityDataRange.clearRange();
      velocityChart.resetView();
      velocityDataRange.expandRange(velocityChart.getXRange());
      velocityDataRange.expandRange(0.0);
      timeRange.expandRange(stackParams.getMinY());
      timeRange.expandRange(stackParams.getMaxY());
      semblanceRange.expandRange(stackParams.getMinX());
      semblanceRange.expandRange(stackParams.getMaxX());
      if(timeRange.rangeValid()){timeRange.addPercentBuffer(1.0);}
      if(semblanceRange.rangeValid()){semblanceRange.addPercentBuffer(1.0);}
      if(velocityDataRange.rangeValid()){velocityDataRange.addPercentBuffer(1.0);}
      if(semblanceRange.rangeValid())
        {
        if(timeRange.rangeValid())
          {
          semblanceChart.getPixelMapper().setMode(ViewTransform.BasemapLayer.Inverted);
          semblanceChart.getPixelMapper().setXRange(semblanceRange.rangeMin(),semblanceRange.rangeMax());
          semblanceChart.getPixelMapper().setYRange(timeRange.rangeMin(),timeRange.rangeMax());
          semblanceChart.getPixelMapper().update();
          semblanceChart.repaint();
          }
        }
      if(velocityDataRange.rangeValid())
        {
        if(timeRange.rangeValid())
          {
          velocityChart.getPixelMapper().setMode(ViewTransform.BasemapLayer.Inverted);
          velocityChart.getPixelMapper().setXRange(minVelocity,maxVelocity);
          velocityChart.getPixelMapper().setYRange(timeRange.rangeMin(),timeRange.rangeMax());
          velocityChart.getPixelMapper().update();
          velocityChart.repaint();
          }
        }
      if(timeRange.rangeValid())
        {
        if(stackedEnsemble != null)
          {
          traceChart.getPixelMapper().setMode(ViewTransform.BasemapLayer.Inverted);
          traceChart.getPixelMapper().setXRange(0.0,stackedEnsemble.traceCount()+1);
          traceChart.getPixelMapper().setYRange(timeRange.rangeMin(),timeRange.rangeMax());
          traceChart.getPixelMapper().update();
          traceChart.repaint();
          }
        }
      }
    catch (Exception e)
      {
      ExceptionMonitor.add(e);
      }
    }
  public void recalculateStack()
    {
    try
      {
      stackParams.compute(100,10);
      refreshTraces();
      curvePaintable.damping=stackParams.getDamping();
      }
    catch (Exception ex)
      {
      ExceptionMonitor.add(ex);
      }
    }
  protected void updateHeader()
    {
    try
      {
      if(ensembleSelector==null)return;
      primaryMarker.setEnsemble(ensemble);
      primaryMarker.setHeaderKeys(TEXTS[1],TEXTS[3]);
      primaryMarker.setSortMode(EnsembleSortMode.TraceHeader);
      ensembleSelector.applySettings(primaryMarker);
      }
    catch (Exception ex)
      {
      ExceptionMonitor.add(ex);
      }
    }
  public void setEnsembleSelector(EnsembleOptionsWidget wdgt)
    {
    try
      {
      ensembleSelector=wdgt;
      ensembleSelector.getChangeListener().addListener(this);
      updateHeader();
      }
    catch (Exception ex)
      {
      ExceptionMonitor.add(ex);
      }
    }
  public void setEnsemble(Ensemble en)
    {
    try
      {
      ensemble=en;
      if(ensemble==null)
        {
        semblanceChart.clearData();
        velocityChart.clearData();
        traceChart.clearData();
        semblanceChart.updateLayout();
        velocityChart.updateLayout();
        traceChart.updateLayout();
        semblanceChart.repaint();
        velocityChart.repaint();
        traceChart.repaint();
        }
      else
        {
        if(ensemble!=null) stackData.setEnsemble(ensemble,false);
        updateHeader();
        }
      }
    catch (Exception ex)
      {
      ExceptionMonitor.add(ex);
      }
    }
  public void refreshTraces()
    {
    try
      {
      if(!tracesVisible)
        {
        return;
        }
      traceChart.clearData();
      if(ensemble==null)
        {
        traceChart.updateLayout();
        traceChart.repaint();
        }
      else
        {
        stackedEnsemble=new Ensemble();
        ensemble.copyToOtherEnsemble(stackedEnsemble);
        
        Settings r=stackManager.getSettings(stackKey);
        if(r==null)return;
        if(r.profile==null)return;
        float min=(float)stackParams.getMinY();
        float max=stackParams.getProfileMaxY();
        int count=stackParams.getProfileSampleCount();
        r.profile.resample(min,max,count);
          
        float[] profile=r.profile.getSamples();
        if(profile==null)return;
        stackData.buildStack(stackedEnsemble,profile,min,max,80.0);
        stackedEnsemble.sortDouble(0,TEXTS[2],TEXTS[3]);
        tracePaintable.setEnsemble(stackedEnsemble);
          
        traceChart.addSeries(tracePaintable,-999);
        traceChart.addSeries(gridPaintable,-9999);
        traceChart.updateLayout();
        traceChart.repaint();
        }
      }
    catch (Exception ex)
      {
      ExceptionMonitor.add(ex);
      }
    }
  @Override
  public void handleGenericObjectListener(Object sender,Object arg)
    {
    int[] exceptionFlags=StackData.getFlags();
    try
      {
      if(sender==clickHandler)
        {
        Settings r=stackManager.getSettings(stackKey);
        if(r.profile==null)return;
        try
          {
          if(clickHandler.shiftDown)
            {
            r.profile.removePointNear(clickHandler.valueY);
            if(exceptionFlags!=null) r.profile.addPoint(clickHandler.valueX, clickHandler.valueY);
            }
          else r.profile.addPoint(clickHandler.valueX, clickHandler.valueY);
          }
        catch (Exception ex)
          {
          throw ex;
          }
        semblanceChart.repaint();
        stackManager.fireUpdated(stackKey);
        refreshTraces();
        }
      if(sender==pointerTracker)
        {
        curvePaintable.amplitude=pointerTracker.worldY;
        curvePaintable.wavelength=pointerTracker.worldX;
        velocityChart.repaint();
        }
      if(sender!=ensembleSelector)return;
      updateHeader();
      velocityChart.repaint();
      }
    catch (Exception ex)
      {
      ExceptionMonitor.add(ex);
      }
    }
  @Override
  public void onChanged(Object sender)
    {
    try
      {
      semblanceChart.updateLayout();
      semblanceChart.repaint();
      }
    catch (Exception ex)
      {
      ExceptionMonitor.add(ex);
      }
    }
  @Override
  public void onStackUpdated(String key,StackManager.StackEvent e)
    {
    }
  @Override
  public void onRepaint(ChartPanel2 chart,boolean b)
    {
    try
      {
      if(chart==semblanceChart)
        {
        semblanceHeader.setRange(semblanceChart.getPixelMapper().getVisibleXMin(),semblanceChart.getPixelMapper().getVisibleXMax());
        verticalAxis.setRange(semblanceChart.getPixelMapper().getVisibleYMin(),semblanceChart.getPixelMapper().getVisibleYMax());
        return;
        }
      if(chart==traceChart)
        {
        traceHeader.setRange(traceChart.getPixelMapper().getVisibleXMin(),traceChart.getPixelMapper().getVisibleXMax());
        return;
        }
      if(chart==velocityChart)
        {
        velocityHeader.setRange(velocityChart.getPixelMapper().getVisibleXMin(),velocityChart.getPixelMapper().getVisibleXMax());
        return;
        }
      }
    catch (Exception ex)
      {
      ExceptionMonitor.add(ex);
      }
    }
  public void layoutComponents()
    {
    try
      {
      int w=getSize().width;
      int h=getSize().height;
      int d_height=34;
      int d_width=54;
      int v_width=18;
      int t_width=18;
      int c_height=80;
      int space=8;
      int d_weight=2;
      int v_weight=3;
      int t_weight=3;
      try
        {
        if(!velocityVisible && tracesVisible){d_weight=2;v_weight=0;t_weight=5;}
        }
      catch(Exception ex)
        {
        throw ex;
        }
      try
        {
        if(velocityVisible && !tracesVisible){d_weight=2;v_weight=4;t_weight=0;}
        }
      catch(Exception ex)
        {
        throw ex;
        }
      int totalweight=d_weight+v_weight+t_weight;
      space=8;
      w-=d_width;
      w-=2*space;
      if(w<100)return;
      h-=d_height;
      h-=c_height;
      if(h<10)return;
      int pos=0;
      verticalAxis.setBounds(pos,d_height,d_width,h);
      pos+=d_width;
      int spWidth=0;
      spWidth=(int)((double)w*(double)d_weight/(double)totalweight);
      semblanceHeader.setBounds(pos,0,spWidth,d_height);
      semblanceChart.setBounds(pos,d_height,spWidth,h);
      colorWidget.setBounds(pos,getSize().height-c_height,spWidth,c_height);
      pos+=spWidth+space;
      spWidth=(int)((double)w*(double)v_weight/(double)totalweight);
      velocityHeader.setVisible(velocityVisible);
      velocityChart.setVisible(velocityVisible);
      if(velocityVisible)
        {
        velocityHeader.setBounds(pos,0,spWidth,d_height);
        velocityChart.setBounds(pos,d_height,spWidth,h);
        pos+=spWidth+space;
        }
      spWidth=(int)((double)w*(double)t_weight/(double)totalweight);
      try
        {
        traceHeader.setVisible(tracesVisible);
        traceChart.setVisible(tracesVisible);
        if(tracesVisible)
          {
          traceHeader.setBounds(pos,0,spWidth,d_height);
          traceChart.setBounds(pos,d_height,spWidth,h);
          }
        }
      catch(Exception ex)
        {
        throw ex;
        }
      }
    catch (Exception ex)
      {
      ExceptionMonitor.add(ex);
      }
    }
  public void setRightVisible(boolean b)
    {
    tracesVisible=b;
    layoutComponents();
    }
  public void setLeftVisible(boolean b)
    {
    velocityVisible=b;
    layoutComponents();
    }
  @Override
  public void componentResized(ComponentEvent e)
    {
    try
      {
      layoutComponents();
      }
    catch (Exception ex)
      {
      ExceptionMonitor.add(ex);
      }
    }
  @Override
  public void componentMoved(ComponentEvent e){}
  @Override
  public void componentShown(ComponentEvent e){}
  @Override
  public void componentHidden(ComponentEvent e){}
  
  public GenericObjectListener getEventSource(){return eventSource;}
  public StackParams getStackParams(){return stackParams;}
  public StackViewModel getStackData(){return stackData;}
  }
