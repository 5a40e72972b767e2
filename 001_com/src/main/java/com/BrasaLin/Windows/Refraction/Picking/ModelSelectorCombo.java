/*
 * Lists every PhaseType name in a combo box and keeps it in step with the shared PickingModel both
 * ways. A user choice sets the model's phase type. A change broadcast by the model moves the
 * selection and re-broadcasts to this combo's own listeners. The updating flag stops each
 * direction from echoing back into the other.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Refraction.PhaseType;
import com.BrasaLin.Refraction.PickingModel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

/**
 * JComboBox for selecting the PhaseType of the picking model
 */
public class ModelSelectorCombo extends JComboBox<String> implements ItemListener, GenericObjectListener.Listener {

//==============================================================================
  public boolean updating;
//==============================================================================
    protected GenericObjectListener listeners;

    public GenericObjectListener getListeners() { return listeners; }

//-------------------------------------------------
    public ModelSelectorCombo() {
//-------------------------------------------------
        listeners = new GenericObjectListener();
// Raised before items are added and selected, so the item events those calls fire return early in
// itemStateChanged instead of writing back to the model.
updating = true;

        try {
            this.setEditable(false);
            // Items are added in values() order, so item index equals enum ordinal;
            // itemStateChanged depends on this.
            for(PhaseType phaseType: PhaseType.values())
                addItem(phaseType.name());
            this.setSelectedItem(PickingModel.getInstance().getPhaseType().name());
            addItemListener(this);
            // Registers for model changes only after the initial selection is made, so
            // construction itself triggers no model callback.
            PickingModel.getInstance().getListeners().addListener(this);
updating = false;
        }
        catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }


    //-------------------------------------------------------------------------------------
    @Override public void handleGenericObjectListener(Object scr, Object msg) {
//-------------------------------------------------------------------------------------
        try {
            // While the model has broadcasting disabled, its changes are ignored and the combo
            // keeps its current selection.
            if(!PickingModel.getInstance().broadcastEnabled) return;
            // Suppresses the item event that setSelectedItem fires, so mirroring the model does
            // not call setPhaseType again.
            updating = true;
            this.setSelectedItem(PickingModel.getInstance().getPhaseType().name());
            // Passes the model change on to this combo's listeners, with this combo as source and
            // no message.
            listeners.broadcast(this, null);
            updating = false;
        }
        catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override    // ItemListener
    public void itemStateChanged(ItemEvent e) {
        try {
            if (updating) return;
            PhaseType[] pt = PhaseType.values();
            int i = this.getSelectedIndex();
            // Example: if the third item is selected, index 2 picks PhaseType.values()[2], the
            // constant whose name was added third.
            PickingModel.getInstance().setPhaseType(pt[i]);
        }
        catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
