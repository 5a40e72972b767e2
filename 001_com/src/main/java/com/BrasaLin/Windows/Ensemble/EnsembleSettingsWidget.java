package com.BrasaLin.Windows.Ensemble;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/** Convenient class for presenting the 4 basic ensemble variables and the run button
 * 
 *
 */
@SuppressWarnings("serial")
public class EnsembleSettingsWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener {
	protected GenericObjectListener changeListener=new GenericObjectListener();
	protected JTextField startField=new JTextField("");
	protected JTextField endField=new JTextField("");
	protected ComboStringListWrapper categoryCombo=new ComboStringListWrapper(stringTable[2]);
	protected ComboStringListWrapper itemCombo=new ComboStringListWrapper(stringTable[13]);
	protected JButton runButton=new JButton(stringTable[22]);
	protected JCheckBox enabledCheckBox;
	protected ParameterTree parameters;
	
	
	public GenericObjectListener getChangeListener() {
		return changeListener;
	}


	public EnsembleSettingsWidget(int numberOfColumns,String title, ParameterTree parameters) {
		super(LinearLayoutWidget.Direction.Vertical,numberOfColumns,title);
		
		String[] shared=HeaderSelectionWidget.getSharedStrings();
		
		
		try{
			RefractionContext context=RefractionContext.getInstance();
			this.parameters=parameters;
	
			enabledCheckBox=new JCheckBox(stringTable[5]);
			addComponent(enabledCheckBox,0);
			
			
			GridLayoutWidget glw=createGridLayoutWidget(numberOfColumns, 0);
			int cursor=0;
			glw.addSimple(cursor++, new JLabel(stringTable[6]), categoryCombo);
			glw.addSimple(cursor++, new JLabel(stringTable[21]), itemCombo);
			glw.addSimple(cursor++, new JLabel(stringTable[24]), startField);
			glw.addSimple(cursor++, new JLabel(stringTable[0]), endField);
			glw.addSimple(cursor++, new JLabel(" "), runButton);
				
			Tools_FontChanger.changeSizeOfFont(this, -2,null,true);
			
			categoryCombo.listener().addListener(this);
			itemCombo.listener().addListener(this);
			startField.addActionListener(this);
			endField.addActionListener(this);
			enabledCheckBox.addActionListener(this);

			ArrayList<String> items=new ArrayList<String>();
			items.add(stringTable[3]);
			items.add(stringTable[12]);
			items.add(stringTable[8]);
			categoryCombo.setStringArray(items);
			
			categoryCombo.setPreferredSelected(this.parameters.string_get(stringTable[19], stringTable[14]));
			
			String selection=categoryCombo.getSelectedString();
			if(selection.equalsIgnoreCase(stringTable[8])){
				items=context.getTableSet().traceTable().columns();
				if(null != shared){
					items=context.getColumnNames(selection);
				}
			}
			else{
				items=context.getColumnNames(selection);
			}
			itemCombo.setStringArray(items);
			
			itemCombo.setPreferredSelected(this.parameters.string_get(stringTable[4], stringTable[18]));
			
			startField.setText(this.parameters.string_get(stringTable[10], ""));
			endField.setText(this.parameters.string_get(stringTable[20], stringTable[9]));
			
			enabledCheckBox.setSelected(this.parameters.bool_get(stringTable[23], false));

		}
		catch(Exception e){
			ExceptionMonitor.add(e);
		}		

	}
	
	
	public void setEnabledFlag(boolean flag){
		try{
			enabledCheckBox.setSelected(flag);
			parameters.bool_put(stringTable[15], enabledCheckBox.isSelected());
		}
		catch(Exception e){
			ExceptionMonitor.add(e);	
		}					
	}
	
	public void saveSettings(){
		try{
			parameters.string_put(stringTable[7], categoryCombo.getSelectedString());
			parameters.string_put(stringTable[1], itemCombo.getSelectedString());
			
			// start field
			double inputStart=Tools_Widget.extractDouble(startField, 0.0, -1.0e20, 1.0e20);
			parameters.double_put(stringTable[11], inputStart);
			
			// end field
			double inputEnd=Tools_Widget.extractDouble(endField, 0.0, -1.0e20, 1.0e20);
			parameters.double_put(stringTable[16], inputEnd);
			
			parameters.bool_put(stringTable[15], enabledCheckBox.isSelected());
		}
		catch(Exception e){
			ExceptionMonitor.add(e);	
		}		
	}
	
	
	protected void saveAndBroadcast(){
		try{
			saveSettings();
			changeListener.broadcast(this, null);
		}
		catch(Exception e){
			ExceptionMonitor.add(e);			
		}				
	}
	
	@Override
	public void actionPerformed(ActionEvent arg0) {
		try{
			saveAndBroadcast();
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
		}				
	}


	@Override
	public void handleGenericObjectListener(Object source, Object info) {
		String[] shared=HeaderSelectionWidget.getSharedStrings();
		
		try{
			RefractionContext context=RefractionContext.getInstance();
			if(source==categoryCombo){
				ArrayList<String> names;
				String name=categoryCombo.getSelectedString();
				if(name.equalsIgnoreCase(stringTable[17])){
					names=context.getTableSet().traceTable().columns();
					if(null != shared){
						names=context.getColumnNames(name);
					}
				}
				else{
					names=context.getColumnNames(name);
				}
				itemCombo.setStringArray(names);
			}
			
			// User just changed one of the sources or selected items so broadcast
			saveAndBroadcast();
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
    private static final String[] stringTable;
    static {
        String[] sTable = new String[25];
        java.util.Arrays.fill(sTable, "");
        int pos = 0;
        String packed = "";
        char segmentLength = '\b';
        int key = 113;
        int ct = -1;
        boolean lastPart = false;
        while (packed.length() > 0) {
            ct++;
            char[] chars = packed.substring(ct, ct + segmentLength).toCharArray();
            for (int n = 0; n < chars.length; n++) {
                int mask;
                switch (n % 7) {
                    case 0: mask = 94; break;
                    case 1: mask = 111; break;
                    case 2: mask = 87; break;
                    case 3: mask = 75; break;
                    case 4: mask = 53; break;
                    case 5: mask = 74; break;
                    default: mask = 102; break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
            }
            sTable[pos++] = new String(chars).intern();
            if ((ct += segmentLength) < packed.length()) {
                segmentLength = packed.charAt(ct);
                continue;
            }
            if (lastPart) {
                break;
            }
            // the remaining entries are packed in a second string with its own key
            lastPart = true;
            packed = "";
            segmentLength = '\u0002';
            key = 102;
            ct = -1;
        }
        stringTable = sTable;
    }

}
