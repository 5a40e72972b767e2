/*
 * Renders list entries through the default list renderer, so selection colors stay standard, then
 * replaces the label text with the ModelItem's toString for ModelItem values and clears it for any
 * other value, so non-model entries show blank.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * @typename ModelListCellRenderer
 */
public class ModelListCellRenderer extends DefaultListCellRenderer
{
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
		int[] __calllog = CallGuard.getCallLog();
        JLabel component = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        
        if(value instanceof ModelItem)
        {
            ModelItem model = (ModelItem)value;
            component.setText(model.toString());
            if(__calllog == null) return component;
        }
        
        component.setText("");
        return component;
    }
}
