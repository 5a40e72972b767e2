/*
 * Maps a floating-point range onto a Swing scrollbar whose model always spans 0 to 10000, so the
 * thumb's size and position stand for the visible window inside the full range. setRange turns the
 * doubles into a thumb, enables the bar and lets events through, while adjustmentValueChanged
 * turns the scrollbar value back into a min/max pair for the listener. Because suppressEvents
 * starts true, the listener hears nothing until setRange has succeeded once.
 */
package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.lang.ref.WeakReference;

import javax.swing.JScrollBar;

public class RangeScrollBar extends JScrollBar implements AdjustmentListener
	{
	// region variable decs
	protected int position;
	public boolean suppressEvents = true;
	protected double minValue = 0.0;
	protected double maxValue = 110.0;
	protected double visibleMin = 0.0;
	protected double visibleMax = 110.0;
	/**
	 * Held weakly so the scrollbar does not keep its listener alive; once it is collected, moves
	 * are silently dropped.
	 */
	protected WeakReference<RangeListener> listenerRef;
	// endregion
	public interface RangeListener
		{
		public void onRangeChanged(RangeScrollBar source, int orientation, double min, double max);
		}

	public RangeScrollBar(int orientation, RangeListener listener)
		{
		super(orientation);
		try
			{
			if (listener != null)
				listenerRef = new WeakReference<>(listener);
			addAdjustmentListener(this);
			this.setEnabled(false);
			}
		catch(Exception ex)
			{ ExceptionMonitor.add( ex); }
		}


	// region events
	@Override
	public void adjustmentValueChanged(AdjustmentEvent e)
		{
		try
			{
			if (suppressEvents)
				return;
			double thumbAmount = this.getVisibleAmount();
			if (thumbAmount > 99998)
				{
				reset();
				return;
				}
			// For range 0..100 with window 20..40, a thumb of 2000 gives visibleValue 20 and
			// conversion (100-20)/8000 = 0.01, so value 2000 maps back to 20..40.
			double visibleValue = thumbAmount * (maxValue - minValue) / 10000;
			// Okay, we need to calculate our current value from the scrollbar position.
			// scrollbar position/amount will range from 0 to 10,000-max amount.

			double conversion = (maxValue - minValue - (visibleMax - visibleMin)) / (10000 - thumbAmount);
			double minimum = getValue() * conversion + minValue;
			double maximum = minimum + visibleValue;
			if (listenerRef != null)
				{
				RangeListener listener = listenerRef.get();
				if (listener != null)
					listener.onRangeChanged(this, this.getOrientation(), minimum, maximum);
				}
			}
		catch(Exception ex)
			{ ExceptionMonitor.add( ex); }
		}  
	// endregion
	
	public void reset()
		{
		try
			{
			suppressEvents = true;
			this.setValues(0, 10000, 0, 10000);
			this.setEnabled(false);
			}
		catch(Exception ex)
			{ ExceptionMonitor.add( ex); }
		}

	public void setRange(double min, double max, double visibleMin, double visibleMax)
		{
		try
			{
			suppressEvents = true;
			// Clamp the window inside the full range before storing it.
			visibleMin = Math.max(visibleMin, min);
			visibleMax = Math.min(visibleMax, max);

			this.minValue = min;
			this.maxValue = max;
			this.visibleMin = visibleMin;
			this.visibleMax = visibleMax;
			// A window as wide as the whole range leaves nothing to scroll, so the bar is disabled
			// instead.
			if (visibleMax - visibleMin >= max - min)
				{
				reset();
				return;
				}
			// We set the range model's extent so that the thumb is the 
			// right size.
			double visibleWidth = (double) 10000 * (visibleMax - visibleMin) / (max - min);
			double measureLength = 10000 - visibleWidth;
			double valueRange = max - min - (visibleMax - visibleMin);
			double ratio = measureLength / valueRange;
			double offset = 0 - ratio * min;
			double currentWinHigh = ratio * visibleMin + offset;

			try
				{
				this.setValues((int) currentWinHigh, (int) visibleWidth, 0, 10000);
				if (!isEnabled())
					this.setEnabled(true);
				}
			catch(Exception ex)
				{ throw ex; }
			// Cleared only after setValues, so the adjustment fired by setValues itself is not
			// reported back.
			suppressEvents = false;
			}
		catch(Exception ex)
			{
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
			this.setEnabled(false);
			}
		}
	}
