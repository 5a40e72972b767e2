package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.lang.ref.WeakReference;

import javax.swing.JScrollBar;

/**
 * The RangeScrollBar maps a view range inside a larger range onto its thumb
 * and notifies a listener when the user moves the view.
 **/
public class RangeScrollBar
    extends JScrollBar
    implements AdjustmentListener
{
    /**
     * Notify clients of changes in range on this scrollbar.
     */
    public interface RangeListener
    {
        public void onRangeChanged(RangeScrollBar parent, int orientation, double newViewStart, double newViewEnd);
    }

    protected int blockSize;
    public boolean suppressEvents = true;
    protected double rangeStart = 0.0;
    protected double rangeEnd = 110.0;
    protected double viewStart = 0.0;
    protected double viewEnd = 110.0;
    //Scale and offset are the coefficients of the linear function that maps range coordinates to scrollbar values.
    protected double scale = 1.0;
    protected double offset = 1.0;
    public ViewTransform.BasemapLayer mode = ViewTransform.BasemapLayer.Normal;
    protected WeakReference<RangeListener> listener;

    public RangeScrollBar(int orientation, RangeListener listener)
    {
        super(orientation);
        try
        {
            if(null!=listener)
                this.listener = new WeakReference<RangeListener>(listener);
            addAdjustmentListener(this);
            setEnabled(false);

        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void adjustmentValueChanged(AdjustmentEvent e)
    {
        try
        {
            if(suppressEvents)
                return;
            if(getVisibleAmount() > 9998.0) //skip "out of bounds" state
            {
                reset();
                return;
            }

            if(this.getOrientation()==JScrollBar.HORIZONTAL || mode == ViewTransform.BasemapLayer.Inverted)
            {
                //we will fire a Changed event to let the client know that it needs to recompute the view.
                double viewRangeSize = this.viewEnd - this.viewStart;
                double thumbOffset = (this.getValue() - this.offset) / this.scale;
                double start = thumbOffset;
                double end = start + viewRangeSize;
                if(null != listener)
                {
                    RangeListener l = listener.get();
                    if (null != l)
                        l.onRangeChanged(this, this.getOrientation(), start, end);
                }
                return;
            }

            //we will fire a Changed event to let the client know that it needs to recompute the view.
            double viewRangeSize = this.viewEnd - this.viewStart;
            double thumbOffset = (this.getValue() - this.offset) / this.scale;
            double start = thumbOffset;
            double end = start - viewRangeSize;
            if(null != listener)
            {
                RangeListener l = listener.get();
                if (null != l)
                    l.onRangeChanged(this, this.getOrientation(), end, start);
            }
            return;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Restores the scrollbar to the "no scroll" state
     */
    public void reset()
    {
        try
        {
            this.suppressEvents = true;
            this.setValues(0, 10000, 0, 10000);
            this.setEnabled(false);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void setViewRange(double newRangeStart, double newRangeEnd, double newViewStart, double newViewEnd)
    {
        try
        {
            this.suppressEvents = true;
            //widen the range so that it contains the view.
            newRangeStart = Math.min(newViewStart, newRangeStart);
            newRangeEnd = Math.max(newViewEnd, newRangeEnd);

            this.rangeStart = newRangeStart;
            this.rangeEnd = newRangeEnd;
            this.viewStart = newViewStart;
            this.viewEnd = newViewEnd;
            //when the view covers (almost) the whole range there is nothing to scroll
            if(Math.abs(viewEnd-viewStart) >= 0.999 * Math.abs(rangeEnd - rangeStart))
            {
                reset();
                return;
            }

            switch (this.getOrientation())
            {
                case JScrollBar.HORIZONTAL:
                {
                    this.alignNormal();
                    break;
                }
                case JScrollBar.VERTICAL:
                {
                    if(mode == ViewTransform.BasemapLayer.Inverted)
                        this.alignInverted();
                    else
                        this.alignAbsolute();
                    break;
                }
            }
            this.suppressEvents = false;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            setEnabled(false);
        }
    }

    protected void alignInverted()
    {
        try
        {
            //coordinate scaling:
            // thumbWidth = range * newViewRangeW / (oldRangeEnd - oldRangeStart); // tobe 0..10000
            this.suppressEvents = true;
            double thumbWidth = 10000.0 * (this.viewEnd - this.viewStart) / (this.rangeEnd - this.rangeStart); // tobe 0..10000
            if(thumbWidth > 9999.5)
            {
                this.reset(); //current range size > .99995 of parent element
                return;
            }
            //find the coefficients for a linear function that relates original locations to scrollbar locations:
            this.scale = (10000.0 - thumbWidth) / ((this.rangeEnd - this.rangeStart) - (this.viewEnd - this.viewStart));
            this.offset = 0.0 - (this.scale * rangeStart);
            double thumbLocation = (this.scale * this.viewStart) + this.offset;

            this.setValues((int)thumbLocation, (int)thumbWidth, 0, 10000);
            if (!this.isEnabled())
                this.setEnabled(true);
            this.suppressEvents = false;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            setEnabled(false);
        }
    }

    protected void alignAbsolute()
    {
        try
        {
            this.suppressEvents = true;
            double thumbWidth = 10000.0 * Math.abs(this.viewEnd - this.viewStart) / (Math.abs(this.rangeEnd - this.rangeStart)); // tobe 0..10000
            if(thumbWidth > 9999.5)
            {
                this.reset(); //current range size > .99995 of parent element
                return;
            }
            //find the coefficients for a linear function that relates original locations to scrollbar locations:
            this.scale = - (10000.0 - thumbWidth) / ((this.rangeEnd - this.rangeStart) - (this.viewEnd - this.viewStart));
            this.offset = 0.0 - (this.scale * rangeEnd);
            double thumbLocation = (this.scale * this.viewEnd) + this.offset;

            this.setValues((int)thumbLocation, (int)thumbWidth, 0, 10000);
            if (!this.isEnabled())
                this.setEnabled(true);
            this.suppressEvents = false;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            setEnabled(false);
        }
    }

    protected void alignNormal()
    {
        try
        {
            //coordinate scaling:
            // thumbWidth = range * newViewRangeW / (oldRangeEnd - oldRangeStart); // tobe 0..10000
            this.suppressEvents = true;
            double thumbWidth = 10000.0 * (this.viewEnd - this.viewStart) / (this.rangeEnd - this.rangeStart); // tobe 0..10000
            if(thumbWidth > 9999.5)
            {
                this.reset(); //current range size > .99995 of parent element
                return;
            }
            //find the coefficients for a linear function that relates original locations to scrollbar locations:
            this.scale = (10000.0 - thumbWidth) / ((this.rangeEnd - this.rangeStart) - (this.viewEnd - this.viewStart));
            this.offset = 0.0 - (this.scale * rangeStart);
            double thumbLocation = (this.scale * this.viewStart) + this.offset;

            this.setValues((int)thumbLocation, (int)thumbWidth, 0, 10000);
            if (!this.isEnabled())
                this.setEnabled(true);
            this.suppressEvents = false;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            setEnabled(false);
        }
    }
}
