/*
 * Keeps weak references to IParameterWidgetListener objects and sends a parameters object to each
 * listener that is still reachable, in registration order. Registering a listener does not keep it
 * alive, and cleared references stay in the list until clear is called.
 */
package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ParameterWidgetListenerList
{
    protected ArrayList<WeakReference<IParameterWidgetListener>> listeners =
            new ArrayList<WeakReference<IParameterWidgetListener>>();

    public void add(IParameterWidgetListener listener)
    {
        try
        {
            // A null listener is ignored. Adding the same listener twice makes it receive each
            // send twice.
            if (listener != null)
            {
                listeners.add(new WeakReference<IParameterWidgetListener>(
                        listener));
            }
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

    public void send(Object parameters)
    {
        try
        {
            // An exception from one listener ends the loop, so listeners after it miss that send;
            // the exception goes to ExceptionMonitor.
            for (WeakReference<IParameterWidgetListener> weakReference : listeners)
            {
                IParameterWidgetListener strongReference =
                        weakReference.get();
                if (strongReference != null)
                {
                    strongReference.handleParameterWidgetChanged(
                            parameters);
                }
            }
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

    public void clear()
    {
        listeners.clear();
    }
}
