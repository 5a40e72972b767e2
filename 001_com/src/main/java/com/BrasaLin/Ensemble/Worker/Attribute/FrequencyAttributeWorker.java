package com.BrasaLin.Ensemble.Worker.Attribute;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.FFT.FFT_ShortWindowAnalysis;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.LinearRegression;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class FrequencyAttributeWorker extends EnsembleWorker_Base
									   implements IParameterWidgetListener, ActionListener
	{
 protected FFT_ShortWindowAnalysis fftAnalysis = new FFT_ShortWindowAnalysis();
	  protected Ensemble ensemble = null;

	  protected float[] sampleBuffer = null;

	  protected LinearLayoutWidget layoutWidget;
	  protected JTextField windowLengthField;
	  protected JTextField overlapField;
	  protected JTextField lowStartField;
	  protected JTextField lowEndField;
	  protected JTextField highStartField;
	  protected JTextField highEndField;

	  protected LinearRegression spectrumAccumulator = new LinearRegression();

	  private static final String[] strings;

	  // Decodes the packed string table: two packed parts, each a sequence of
	  // length-prefixed pieces XOR-masked with a part key and a 7-entry cycle.
	  static
	    { String[] decoded = new String[31];
	      java.util.Arrays.fill(decoded, "");
	      int count = 0;
	      String packed = "";
	      int packedLength = "".length();
	      int key = 7;
	      char partLength = '\u000b';
	      int pos = -1;
	      boolean secondPart = false;
	      while(packedLength > 0)
	        { pos++;
	          char[] chars = packed.substring(pos, pos + partLength).toCharArray();
	          for(int k=0; k<chars.length; k++)
	            { int mask;
	              switch(k % 7)
	                { case 0: mask = 1; break;
	                  case 1: mask = 20; break;
	                  case 2: mask = 11; break;
	                  case 3: mask = 46; break;
	                  case 4: mask = 88; break;
	                  case 5: mask = 127; break;
	                  default: mask = 29; break;
	                }
	              chars[k] = (char)(chars[k] ^ (key ^ mask));
	            }
	          decoded[count++] = new String(chars).intern();
	          if((pos += partLength) < packedLength)
	            { partLength = packed.charAt(pos);
	              continue;
	            }
	          if(secondPart) break;
	          secondPart = true;
	          packed = "";
	          packedLength = "".length();
	          partLength = '\f';
	          pos = -1;
	          key = 10;
	        }
	      strings = decoded;
	    }

	  public FrequencyAttributeWorker()
	    {
	      try
	      {
	        name = strings[2];
	        title = strings[27];
	        description = strings[24];
	        enabled = true;
	      } catch(Exception e) { ExceptionMonitor.add(e); }
	    }

	  @Override
	  public String uniqueID()
	    {
	      return strings[7];
	    }

	  public void handleParameterWidgetChanged(Object o)
	  { try { applyWidgetValues(); }
	    catch(Exception e) { ExceptionMonitor.add(e); }
	  }

	  @Override
	  public void actionPerformed(ActionEvent e)
	  { try { applyWidgetValues(); }
	    catch(Exception exp) { ExceptionMonitor.add(exp); }
	  }
	  
	  protected void applyWidgetValues()
	  { try
	    { float lowStart = (float)Tools_Widget.extractDouble(lowStartField, 35.0f, 0.0f, 120.0f);
	      float lowEnd = (float)Tools_Widget.extractDouble(lowEndField, 80.0f, lowStart+1, 240.0f);
	      float highStart = (float)Tools_Widget.extractDouble(highStartField, 0.0f, 0.0f, 120.0f);
	      float highEnd = (float)Tools_Widget.extractDouble(highEndField, 25.0f, highStart+1, 240.0f);

	      float windowLength = (float)Tools_Widget.extractDouble(windowLengthField, 64.0f, 10.0f, 1020.0f);
	      float overlap = (float)Tools_Widget.extractDouble(overlapField, 12.0f, 4.0f, 100.0f);

	      ParameterTree parameters = this.parameters;
	      parameters.double_put(strings[3], windowLength);
	      parameters.double_put(strings[25], overlap);
	      parameters.double_put(strings[21], lowStart);
	      parameters.double_put(strings[11], lowEnd);
	      parameters.double_put(strings[0], highStart);
	      parameters.double_put(strings[17], highEnd);

	      broadcast(this, strings[9]);
	    } catch(Exception e) { ExceptionMonitor.add(e); }
	  }

	  @Override
	  public void getParametersFromWidget()
	  { try
	    { if(layoutWidget==null) return;
	      applyWidgetValues();
	    } catch(Exception e) { ExceptionMonitor.add(e); }
	  }

	  @Override
	  public boolean hasEditorWidget() { return true; }

	  @Override
	  public JComponent editorWidget() throws Exception
	    { try
	         { if(layoutWidget==null)
	           { layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

	             float windowLength = (float)parameters.double_get(strings[10], 64.0f);
	             float overlap = (float)parameters.double_get(strings[28], 12.0f);
	             float lowStart = (float)parameters.double_get(strings[29], 35.0f);
	             float lowEnd = (float)parameters.double_get(strings[18], 80.0f);
	             float highStart = (float)parameters.double_get(strings[4], 5.0f);
	             float highEnd = (float)parameters.double_get(strings[19], 25.0f);

	             windowLengthField = new JTextField(Float.toString(windowLength));
	             overlapField = new JTextField(Float.toString(overlap));
	             lowStartField = new JTextField(Float.toString(lowStart));
	             lowEndField = new JTextField(Float.toString(lowEnd));
	             highStartField = new JTextField(Float.toString(highStart));
	             highEndField = new JTextField(Float.toString(highEnd));

	             windowLengthField.addActionListener(this);
	             overlapField.addActionListener(this);
	             lowStartField.addActionListener(this);
	             lowEndField.addActionListener(this);
	             highStartField.addActionListener(this);
	             highEndField.addActionListener(this);

	             GridLayoutWidget windowGrid = layoutWidget.createGridLayoutWidget(3, strings[16], 0);
	             windowGrid.addSimple(1, new JLabel(strings[13]), windowLengthField);
	             windowGrid.addSimple(2, new JLabel(strings[26]), overlapField);

	             GridLayoutWidget hiFilterGrid = layoutWidget.createGridLayoutWidget(3, strings[15], 0);
	             hiFilterGrid.addSimple(1, new JLabel(strings[23]), lowStartField);
	             hiFilterGrid.addSimple(2, new JLabel(strings[5]), lowEndField);

	             GridLayoutWidget loFilterGrid = layoutWidget.createGridLayoutWidget(3, strings[6], 0);
	             loFilterGrid.addSimple(3, new JLabel(strings[12]), highStartField);
	             loFilterGrid.addSimple(4, new JLabel(strings[8]), highEndField);

	             layoutWidget.addStretch(10);
	           }

	           return layoutWidget;
	         } catch(Exception e)
	           { ExceptionMonitor.add(e);
	             throw e;
	           }
	    }

	  /** Fits a best-fit line to the spectrum over the selected frequency band;
		* the result is left in {@link #spectrumAccumulator}.
		* @param amplitudes Float array of frequency spectrum amplitudes
		* @param freqIncrement Frequency step between amplitude samples
		* @param startFrequency Start frequency, in linear Hertz
		* @param endFrequency End frequency, in linear Hertz
		* @param useLog Whether to compute a best-fit line to the LogOfAmplitudes, or just amplitudes
		*/
	  protected void accumulateLogSpectrum(float[] amplitudes, float freqIncrement, float startFrequency,
		         					 float endFrequency, boolean useLog)
	    { try
	      { int i, iStart, iEnd;
	        float value;

	        iStart = (int)(0.5 + startFrequency/freqIncrement);
	        iEnd = (int) (0.5 + endFrequency/freqIncrement);
	        iStart = Math.max(0, iStart);
	        iEnd = Math.min(iEnd, amplitudes.length/2);

	        spectrumAccumulator.reset();
	        for(i=iStart; i<=iEnd; i++)
	          { value = amplitudes[i];
	            if(useLog) value = (float)Math.log10(value);
      		    spectrumAccumulator.addPoint(freqIncrement*i, value);
	          }
	        spectrumAccumulator.fit();
	      } catch(Exception e) { ExceptionMonitor.add(e); }
	    }

	  protected float[] resizeArray(int size, float[] array)
	    { try
	      { size = Math.max(10, size);
	        if(array==null) return new float[size];
	        if(array.length==size) return array;
	        return new float[size];
	      } catch(Exception e)
	        { ExceptionMonitor.add(e);
	          return new float[size];
	        }
	    }

	  protected void work(Ensemble ensemble) throws Exception
	  { try
	    { this.ensemble = ensemble;

	      parameters.int_get(strings[1], 21);
	      float lowStart = (float)parameters.double_get(strings[29], 35.0);
	      float lowEnd = (float)parameters.double_get(strings[18], 80.0);
	      float highStart = (float)parameters.double_get(strings[4], 5.0);
	      float highEnd = (float)parameters.double_get(strings[19], 25.0);
	      float windowLength = (float)parameters.double_get(strings[10], 64.0);
	      float overlap = (float)parameters.double_get(strings[28], 12.0);

	      int i;
	      float[] slopes = new float[10];
	      float[] intercepts = new float[10];

            for(i=0; i<ensemble.traceCount(); i++)
              { EnsembleTrace trace = ensemble.trace(i);
	            if(!trace.hasData()) continue;
      	        FloatArrayWrapper data = trace.data();
      	        slopes = resizeArray(data.length(), slopes);
      	        intercepts = resizeArray(data.length(), intercepts);
      	        sampleBuffer = resizeArray(data.length(), sampleBuffer);
      	        data.copyToArray(sampleBuffer);
      	        fftAnalysis.insertTraceData(sampleBuffer, data.getFirstSampleCoord_WithShifts(),
      		                                data.getSampleInterval());
      	        fftAnalysis.computeResampledTrace();
      	        fftAnalysis.computeAllData(windowLength, overlap, true);
      	        float[][] fftAmp = fftAnalysis.fftAmp();
      	        int j;
      	        for(j=0; j<data.length(); j++)
      	          { accumulateLogSpectrum(fftAmp[j], fftAnalysis.frequencyIncrement(),
      	        			              lowStart, lowEnd, false);
      	            intercepts[j] = (float)spectrumAccumulator.intercept;
      	            slopes[j] = (float)spectrumAccumulator.slope;
      	          }
      	        trace.putSupplementalData(strings[20], slopes, data.getSampleInterval(),
      		                              data.getFirstSampleCoord_WithShifts());
      	        trace.putSupplementalData(strings[22], intercepts, data.getSampleInterval(),
      	        	                      data.getFirstSampleCoord_WithShifts());
              }
	    } catch(Exception e)
	    { ExceptionMonitor.add(e);
	      success = false;
	      errorMessage = e.getMessage();
	    }
	  }

	  public int outputCount() { return 1; }
	  public boolean outputValid(int i) throws Exception
	    { try
	      { if(i!=0) return false;
	        return (ensemble!=null);
	      } catch(Exception e) { throw e; }
	    }
	  public String outputName(int i) throws Exception
	    { try
	      { if(i==0) return strings[14];
	      } catch(Exception e) { throw e; }
	      return strings[30];
	    }
	  @Override
	  public Ensemble output(int i) throws Exception
	    { try
	      { if(i==0) return ensemble;
	        return null;
	      } catch(Exception e) { throw e; }
	    }

	  public void reloadEditorWidgetFromParams()
	    {
	    }
}
