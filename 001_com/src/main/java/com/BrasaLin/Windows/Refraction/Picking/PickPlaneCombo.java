/*
 * Offers a fixed prefix of PickPlaneEnum values as their Description texts, either the first three
 * or the first four. Listeners registered through the constructor or getListeners are told
 * whenever the selection changes. A user selection broadcasts through itemStateChanged.
 * selectPlane changes the selection from code and broadcasts only when asked. Item position
 * matches enum ordinal, which lets getSelectedPlane and selectPlane convert directly between index
 * and constant.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

/**
 * JComboBox for selecting PickPlaneEnum
 */
//=======================================================================
public class PickPlaneCombo extends JComboBox<String> implements ItemListener {
//=======================================================================

//--------------------------------------------------------------------
    public PickPlaneCombo(GenericObjectListener.Listener gol) {
//--------------------------------------------------------------------
        listeners = new GenericObjectListener();
        updating = false;
        try { populate(gol,3); }
        catch(Exception ex) {ExceptionMonitor.add(ex);}
    }
//-------------------------------------------------------------------------------------
    public PickPlaneCombo(GenericObjectListener.Listener gol, boolean include2D) {
//-------------------------------------------------------------------------------------
        listeners = new GenericObjectListener();
        updating = false;
        // With include2D true the fourth enum constant is also listed; otherwise only the first
        // three appear.
        try { populate(gol, include2D?4:3); }
        catch(Exception ex) {ExceptionMonitor.add(ex);}
    }

//-------------------------------------------------------------------
   protected void populate(GenericObjectListener.Listener gol, int planeCount) {
//-------------------------------------------------------------------
        try {
            // A null listener is allowed and simply not registered.
            if(gol != null) listeners.addListener(gol);
            PickPlaneEnum[] planes = PickPlaneEnum.values();
            // planeCount must not exceed the number of PickPlaneEnum constants; adding stops at
            // that count, so later constants never appear.
            for (int i = 0; i < planeCount; i++)
                addItem(planes[i].Description);
            // The first plane is selected before the item listener is attached, so this initial
            // choice is not broadcast.
            setSelectedIndex(0);
            setEditable(false);
            addItemListener(this);
        }
        catch(Exception ex) {ExceptionMonitor.add(ex);}
    }

//==============================================================================
   protected GenericObjectListener listeners;
//==============================================================================

//------------------------------------------------------------------------
   public void selectPlane(PickPlaneEnum pp, boolean broadcastEvent){
//------------------------------------------------------------------------
    updating = true;
    try {
        // The ordinal is used as the item index, so a constant past the listed count (for example
        // the fourth when only three are shown) throws; the exception is recorded and no broadcast
        // happens.
        setSelectedIndex(pp.ordinal());
        updating = false;
        if(broadcastEvent) listeners.broadcast(this, null);
    }catch(Exception ex){ExceptionMonitor.add(ex);}
    // Cleared again here as well, so the flag is reset even when setSelectedIndex throws.
    updating = false;
   }

//============================ DATA
    protected boolean updating;
//============================ ACCESSORS
    public GenericObjectListener getListeners() { return listeners; }
    /**
     * Maps the selected index back to its enum constant by ordinal, relying on items being added
     * in enum order.
     */
    public PickPlaneEnum getSelectedPlane() { return PickPlaneEnum.values()[getSelectedIndex()]; }

    @Override // java.awt.event.ItemListener
//---------------------------------------
    public void itemStateChanged(ItemEvent e) {
//---------------------------------------
        try {
            // Skips events raised while selectPlane is changing the selection; every other change
            // is forwarded to listeners.
            if (updating) return;
            listeners.broadcast(this, null);
        }
        catch(Exception ex) {ExceptionMonitor.add(ex);}
    }

}
