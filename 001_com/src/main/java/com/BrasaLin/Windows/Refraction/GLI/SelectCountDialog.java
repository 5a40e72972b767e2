package com.BrasaLin.Windows.Refraction.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;

public class SelectCountDialog extends JDialog implements ActionListener, 
														  GenericObjectListener.Listener, 
														  IParameterWidgetListener, 
														  ItemListener {
	protected boolean confirmed;
	protected JButton okButton;
	protected JButton cancelButton;
	protected JComboBox countComboBox;
	
	private static final String[] strings;
	
	private static final int[] MASK={107, 66, 81, 103, 14, 10, 28};
	
	static{
		String[] table=new String[6];
		java.util.Arrays.fill(table, "");
		int count=readStrings(table, 0, "", '\u0005', 13);
		readStrings(table, count, "", '\u001d', 36);
		strings=table;
	}
	
	//Reads a block of length-prefixed pieces (the first length is passed in), each XOR-masked with the key and MASK
	private static int readStrings(String[] table, int count, String data, int firstLength, int key){
		int position=0;
		int length=firstLength;
		while(data.length() > 0){
			char[] chars=data.substring(position, position+length).toCharArray();
			for(int i=0;i<chars.length;i++){
				chars[i]^=key ^ MASK[i % 7];
			}
			table[count++]=new String(chars).intern();
			position+=length;
			if(position >= data.length()){
				return count;
			}
			length=data.charAt(position);
			position++;
		}
		return count;
	}
	
	public SelectCountDialog(){
		super();	
		confirmed=false;
		
		okButton=new JButton(SelectCountDialog.strings[3]);
		cancelButton=new JButton(SelectCountDialog.strings[1]);
		countComboBox=new JComboBox<>();
		
        try{        	
        	getContentPane().setLayout(new BorderLayout());
        	
        	for(int i=1;i<=10; i++){
        		String num=Integer.toString(i);
        		countComboBox.addItem(num);
        	}
        	
        	int i=RefractionContext.getInstance().getCount();
    		countComboBox.setSelectedIndex(i-1); 
			
    		//Create user interface
            LinearLayoutWidget mainPanel=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);                       
            LinearLayoutWidget cpanel1 = mainPanel.createVertical(3, SelectCountDialog.strings[2], 0);
			cpanel1.add(countComboBox);
                        
	        LinearLayoutWidget bpanel1 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
	        bpanel1.addComponent(okButton, 0);
	        bpanel1.addComponent(cancelButton, 0);
          	
          	//Add listeners to the buttons
          	okButton.addActionListener(this);
          	cancelButton.addActionListener(this);          	  
           	
          	//Adjust the layout
          	bpanel1.addStretch(10);

          	this.getContentPane().add(mainPanel, BorderLayout.CENTER);
         	this.getContentPane().add(bpanel1, BorderLayout.SOUTH);

         	//Set the dialog settings
          	setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
          	setDefaultCloseOperation(HIDE_ON_CLOSE);
          	setSize(350, 150);
          	setTitle(SelectCountDialog.strings[4]);
          	setLocationRelativeTo(null);                             	  
     	}catch(Exception e){
   			ExceptionMonitor.add(e);
   		}                  
	}
	
	public void display(){
		try{				
			confirmed=false;
			this.setVisible(true);
			this.requestFocus();		
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
			
	public void handleGenericObjectListener(Object sender, Object object){
		try{
			if(sender == countComboBox){
				
			}															
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
    }
	
	public void handleParameterWidgetChanged(Object sender){}
        
    @Override
    public void itemStateChanged(ItemEvent e){}
        
	@Override
	public void actionPerformed(ActionEvent e){
  		try{  		
  			if(e.getSource() == this.okButton){
  				int j=countComboBox.getSelectedIndex()+1;
  				int i=RefractionContext.getInstance().getCount();
  				if(i != j){
  					RefractionContext.getInstance().getSession().reset();
  				}
  				RefractionContext.getInstance().setCount(j);  				
  				confirmed=true;
  				this.dispose();					
  			}
  			
  			if(e.getSource() == this.cancelButton){
  				this.dispose();
  			}  			
		}catch(Exception exception){
			ExceptionMonitor.add(exception);
		}    	  	
	}
}
