/*
 * Edits table cells with an OptionsPanel colored like the cell, and returns the cell's starting
 * value as text when editing ends. getTableCellEditorComponent stores the value's text, and
 * getCellEditorValue returns a new String of that stored text rather than anything read from the
 * panel.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;

/**
 * @typename StringCellEditor
 */
public class StringCellEditor extends DefaultCellEditor
{
    /**
     * This field hides DefaultCellEditor's own editorComponent, so inherited code keeps using the
     * check box while this class hands out the panel.
     */
    protected OptionsPanel editorComponent = new OptionsPanel();
    private Object editedValue;
    private String editingText;
    private boolean hasEditValue;
    
    public StringCellEditor(JCheckBox b)
    {
        super(b);
        editorComponent.setOpaque(true);
    }
    
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
		int[] __calllog = CallGuard.getCallLog();
		if(isSelected)
		{
			editorComponent.setForeground(table.getSelectionForeground());
			editorComponent.setBackground(table.getSelectionBackground());
			if(__calllog != null)
			{
				editorComponent.setForeground(table.getForeground());
				editorComponent.setBackground(table.getBackground());
			}
		}
		else
		{
			editorComponent.setForeground(table.getForeground());
			editorComponent.setBackground(table.getBackground());
		}
		this.editingText = (value == null) ? "" : value.toString();
		this.hasEditValue = true;
		this.editedValue = value;
		return editorComponent;
    }   
    
	@Override
    public Object getCellEditorValue()
    {
		if(this.hasEditValue)
		{
		}
		this.hasEditValue = false;
		// Needs a prior getTableCellEditorComponent call; before it editingText is null and new
		// String throws.
		return new String(this.editingText);
    }
    
	@Override
    public boolean stopCellEditing()
    {
		this.hasEditValue = false;
        // DefaultCellEditor's stop fires editingStopped, after which the table reads
        // getCellEditorValue.
        return super.stopCellEditing();
    }
    
    @Override
    protected void fireEditingStopped()
    {
        super.fireEditingStopped();
    }
}
