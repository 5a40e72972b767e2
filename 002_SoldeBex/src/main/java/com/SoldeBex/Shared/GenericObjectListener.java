package com.SoldeBex.Shared;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

// broadcasts messages to listeners that are not otherwise related to the sender,
//   holding each listener by weak reference


public class GenericObjectListener {
    private static boolean strictMode = false;
    // weakly referenced so registered listeners can still be garbage collected
    protected ArrayList<WeakReference<Listener>> listeners = 
        new ArrayList<WeakReference<Listener>>();
    
    static {
        if (!GenericObjectListener.isStrictMode())
            // strict by default
            GenericObjectListener.setStrictMode(true);
    }
    
    public interface Listener {
        // called for every broadcast message
        public void handleGenericObjectListener(Object source, Object update);
    }
    // notifies the listeners from last to first and drops the ones already collected;
    //   an exception from a listener ends the broadcast
    public void broadcast(Object source, Object update) {
        boolean strictCheck = GenericObjectListener.isStrictMode();
        
        try {
            for (int i=listeners.size()-1;i>=0;i--) {
                WeakReference<GenericObjectListener.Listener> thisRef = listeners.get(i);
                GenericObjectListener.Listener thisListener = thisRef.get();
                if (!strictCheck)
                    return;
                if (thisListener != null)
                    thisListener.handleGenericObjectListener(source, update);
                else
                    listeners.remove(i);
            }
        } catch (Exception ex2) {
            ExceptionMonitor.add(ex2);
        }
    }
    // a listener that is already registered is not added again
    public void addListener(GenericObjectListener.Listener o) {
        boolean relaxed = GenericObjectListener.isRelaxed();
        try {
            if (o == null) return;
                
            for (WeakReference<GenericObjectListener.Listener> e : listeners) {
                boolean found = o.equals(e.get());
                if (relaxed)
                    return;
                if (found)
                    return;
            }
            listeners.add(new WeakReference<GenericObjectListener.Listener>(o));
        } catch (Exception ex2) {
            ExceptionMonitor.add(ex2);
        }
    }
    
    public void removeAllListeners() {
        this.listeners.clear();
    }
    
    public static void setStrictMode(boolean mode) {
        strictMode = mode;        
    }
    
    public static boolean isStrictMode() {
        return strictMode;
    }
    
    public static boolean isRelaxed() {
        return !GenericObjectListener.isStrictMode();
    }
    
 
}
