package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ParameterPanel implements ActionListener, DocumentListener {
	JToggleButton toggleButton;
	JLabel label;
	JTextField textField;
	JComboBox comboBox;
	JRadioButton radioButton;
	ParameterTreeModelNode node;
	String savedText = "";
	int spacing = 20;
	
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
	List<ParameterPanel> childPanels = new ArrayList<ParameterPanel>();
	
	public ParameterPanel(ParameterTreeModelNode node, JComponent panel, int row) {
		try {
		GridBagConstraints constraints = new GridBagConstraints();
		
		this.node = node;
		savedText = this.node.getStringValue();
		toggleButton = new JToggleButton("");
		label = new JLabel(this.node.title);
		textField = new JTextField(this.node.getStringValue());
		comboBox = new JComboBox();
		comboBox.setEditable(true);
		
		boolean selected = this.node.getActivated();
		toggleButton.setSelected(selected);		
		
		////////////////////Layout label and editor Begin////////////////////////////
			if(node.type == ParameterTreeModelNodeType.Parameter){
				if(node.options != null){
					String maxVal = null;
					for(String s : node.options){
						comboBox.addItem(s);
						if(s.equals(node)) maxVal = s;
					}
					if(maxVal != null){
						comboBox.setSelectedItem(maxVal);
					}else if(comboBox.getItemCount() > 0){
						comboBox.setSelectedIndex(0);
					}
				}
				constraints.fill = GridBagConstraints.HORIZONTAL;
				constraints.gridx = 0;
				constraints.gridy = row;
				constraints.anchor = GridBagConstraints.LINE_START;
				constraints.ipadx = 10;
				constraints.ipady = 3;
				panel.add(label, constraints);
				constraints.weightx = 10.0;
				constraints.gridx++;
				
				if(this.node.options != null){
					panel.add(comboBox, constraints);
				}else{
					if(this.node.dataType == DataType.Bool){
						radioButton = new JRadioButton();
						boolean parsedValue = Boolean.parseBoolean(node.getStringValue());
						radioButton.setSelected(parsedValue);
						
						panel.add(radioButton, constraints);
						radioButton.addActionListener(this);
					}else{
						panel.add(textField, constraints);
					}
					
				}
				constraints.weightx = 1.0;
				constraints.gridx++;
				if(!node.required){
					if(this.node.dataType != DataType.Bool) panel.add(toggleButton, constraints);
				}
				
				if (!node.getActivated()) {
					textField.setEnabled(false);
					label.setEnabled(false);
	
					textField.setText(this.node.getDeactivatedText());
				}
			}else if(node.type == ParameterTreeModelNodeType.Group){
				
				constraints.fill = GridBagConstraints.HORIZONTAL;
				constraints.gridx = 0;
				constraints.gridy = row;
				constraints.anchor = GridBagConstraints.LINE_START;
				constraints.ipadx = 10;
				constraints.ipady = 3;
				String labelFontName = label.getFont().getFontName();
				int labelFontSize = label.getFont().getSize()+1;
				label.setFont( new Font(labelFontName,Font.BOLD,labelFontSize));
				panel.add(label, constraints);
				constraints.weightx = 1.0;
				constraints.gridx = 2;
				if(!node.required){
					radioButton = new JRadioButton();
					boolean parsedValue = Boolean.parseBoolean(node.getStringValue());
					radioButton.setSelected(parsedValue);
					
					panel.add(radioButton, constraints);
					radioButton.addActionListener(this);
				}
				
			}

			setStringValue(this.node.getStringValue());
			toggleButton.addActionListener(this);
			textField.getDocument().addDocumentListener(this);
			
			textField.addActionListener(this);
			comboBox.addActionListener(this);
			////////////////////Layout label and editor End////////////////////////////
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}		
	}

	public void setVisible(boolean visible) {
		try {
			if (toggleButton != null) toggleButton.setVisible(visible);
			if (label != null) label.setVisible(visible);
			if (textField != null) textField.setVisible(visible);
			if (comboBox != null) comboBox.setVisible(visible);
			if (radioButton != null) radioButton.setVisible(visible);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public ParameterTreeModelNode getNode(){
		return node;
	}
	
	public void setDescription(String description){
		label.setText(description);
	}
	public String getDescription(){
		return label.getText();
	}
	
	public void setStringValue(String value) {
		if(node.options != null){
			String maxVal = null;
			for(int i=0,n=comboBox.getItemCount();i<n;++i){
				String s = (String) comboBox.getItemAt(i);
				if(s.equals(value)) maxVal = s;
			}
			if(maxVal != null){
				comboBox.setSelectedItem(maxVal);
			}
		}else {
			if(node.getActivated()){
				textField.setText(value);
			}else{
				textField.setText(this.node.getDeactivatedText());
			}
		}
	}

	public String getStringValue() {		
		if(node.options != null){
			return (String) comboBox.getSelectedItem();
		}else{
			return textField.getText();
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			if (event.getSource() == toggleButton) {
				if (toggleButton.isSelected()) {
					textField.setEnabled(true);
					label.setEnabled(true);
					String text = textField.getText();
					
					textField.setText(savedText);
					node.setActivated(true);
					
					PropertyChangeEventFromTextField evtFromTextField = new PropertyChangeEventFromTextField(node, node.key, propertyNames[1], this.node.getStringValue(), true, !node.required, toggleButton.isSelected());
					changeSupport.firePropertyChange(evtFromTextField);
				} else {
					textField.setEnabled(false);
					label.setEnabled(false);
					
					savedText = textField.getText();
					textField.setText(this.node.getDeactivatedText());
					node.setActivated(false);
					
					PropertyChangeEventFromTextField evtFromTextField = new PropertyChangeEventFromTextField(node, node.key, propertyNames[0], this.node.getStringValue(), true, !node.required, toggleButton.isSelected());
					changeSupport.firePropertyChange(evtFromTextField);
				}
			}
			
			if(event.getSource() == comboBox){
				String selectedItem = (String) comboBox.getSelectedItem();
				node.setStringValue(selectedItem);
				PropertyChangeEvent propertyChangeEvent = new PropertyChangeEvent(node, node.key, "", node.getStringValue());
				changeSupport.firePropertyChange(propertyChangeEvent);
			}
			
			if(event.getSource() == radioButton){
				boolean selected = radioButton.isSelected();
				node.setStringValue(Boolean.toString(selected));
				PropertyChangeEvent propertyChangeEvent = new PropertyChangeEvent(node, node.key, "", node.getStringValue());
				changeSupport.firePropertyChange(propertyChangeEvent);
			}
			
	
			if (event.getSource() == textField) {
				PropertyChangeEventFromTextField evtFromTextField = new PropertyChangeEventFromTextField(node, node.key, "", this.node.getStringValue(), true, !node.required, toggleButton.isSelected());
				changeSupport.firePropertyChange(evtFromTextField);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void insertUpdate(DocumentEvent e) {
		try {
			if (e.getDocument() == textField.getDocument()) {
				updateTextValue();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void removeUpdate(DocumentEvent e) {
		try {
			if (e.getDocument() == textField.getDocument()) {
				updateTextValue();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		try {
			if (e.getDocument() == textField.getDocument()) {
				updateTextValue();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	void updateTextValue(){
		try {
			String text = textField.getText();
			if (!text.equals(node.getDeactivatedText()))
				node.setStringValue(text);
			
			PropertyChangeEventFromTextField evtFromTextField = new PropertyChangeEventFromTextField(node, node.key, "", this.node.getStringValue(), false, !node.required, toggleButton.isSelected());
			changeSupport.firePropertyChange(evtFromTextField);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public void addChildPanel(ParameterPanel childPanel){
		try {
			childPanels.add(childPanel);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public List<ParameterPanel> getChildPanels(){
		return childPanels;
	}
	
	public AbstractButton getRadioButton(){
		return radioButton;
	}
	
	private static final String[] propertyNames;

	// Decodes the encrypted property names in chunks; each further chunk's length is stored in front of it
	static {
		String[] names = new String[2];
		java.util.Arrays.fill(names, "");
		int index = 0;
		String encoded = "";
		int length = encoded.length();
		char chunkLength = '\u0002';
		int offset = -1;
		while (length > 0) {
			offset++;
			char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int key;
				switch (i % 7) {
					case 0:
						key = 38;
						break;
					case 1:
						key = 95;
						break;
					case 2:
						key = 5;
						break;
					case 3:
						key = 22;
						break;
					case 4:
						key = 8;
						break;
					case 5:
						key = 111;
						break;
					default:
						key = 105;
						break;
				}
				chars[i] = (char) (chars[i] ^ (84 ^ key));
			}
			names[index++] = new String(chars).intern();
			if ((offset += chunkLength) < length) {
				chunkLength = encoded.charAt(offset);
				continue;
			}
			break;
		}
		propertyNames = names;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}
}
