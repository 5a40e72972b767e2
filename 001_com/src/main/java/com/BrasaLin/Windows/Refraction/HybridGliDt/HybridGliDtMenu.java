package com.BrasaLin.Windows.Refraction.HybridGliDt;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.Refraction.HybridGliDt.HybridGliDtAction;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class HybridGliDtMenu implements ActionListener {
	protected JMenu menu;
	protected JMenuItem aboutItem;
	protected JMenuItem createItem;
	protected JMenuItem viewItem;
	
	private static final String[] strings;
	
	private static final int[] MASK={120, 84, 104, 110, 1, 53, 16};
	
	static{
		String[] table=new String[15];
		java.util.Arrays.fill(table, "");
		int count=readStrings(table, 0, "", '\u0007', 67);
		readStrings(table, count, "", '\u0018', 66);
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
	
	public HybridGliDtMenu(JMenuBar menuBar){
		//Create the menu
		menu=new JMenu(HybridGliDtMenu.strings[14]);
		
		try{
			//Add to the menu bar
			menuBar.add(menu);
					
			//Add menu items
			viewItem=addItem(menu, HybridGliDtMenu.strings[3]);
			createItem=addItem(menu, HybridGliDtMenu.strings[1]);
			aboutItem=addItem(menu, HybridGliDtMenu.strings[11]);
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	
	protected JMenuItem addItem(JMenu menu, String text){
		try{
			//Create the menu item with the given title and add to the menu
			JMenuItem menuItem=new JMenuItem(text);
			menu.add(menuItem);
			
			//Add listener
			menuItem.addActionListener(this);
			return menuItem;
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
		return null;		
	}
	
	@Override
	public void actionPerformed(ActionEvent e){
		try{
			IComponentManager componentManager=SharedApplicationData.singleton().getComponentManager();
			
			//Handle the view item
			if(e.getSource() == this.viewItem){
				//Show the browser pane
				componentManager.showComponent(ProjectBrowserPane.class.getName(), HybridGliDtMenu.strings[7], HybridGliDtMenu.strings[10], true);								
				return;
			}
			
			//Handle the create item
			if(e.getSource() == this.createItem){
				promptCreate();
				return;
			}
			
			//Create the about message
			if(e.getSource() != this.aboutItem){
				return;
			}
			
			showAbout();
		}catch(Exception exception){
			ExceptionMonitor.add(exception);
		}
	}
	
	protected void promptCreate(){
		try{
			String name=JOptionPane.showInputDialog(null, HybridGliDtMenu.strings[13], HybridGliDtMenu.strings[1], JOptionPane.PLAIN_MESSAGE);
			if(name == null){
				return;
			}
			
			if(name.length() < 1){
				return;
			}
			
			name=Tools_Strings.removeSpace(name);
			if(name.length() < 1){
				return;
			}
						
			RefractionContext context=RefractionContext.getInstance();
			String fullPath=context.getDirectory() + "" + name;
			
			if(Tools_FileSystem.exists_path(fullPath)){
				String title=HybridGliDtMenu.strings[5];
				String message=HybridGliDtMenu.strings[6];
				JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			HybridGliDtAction action=new HybridGliDtAction();
			action.parameters.bool_put(HybridGliDtMenu.strings[2], false);
			action.parameters.bool_put(HybridGliDtMenu.strings[8], false);
			action.parameters.string_put(HybridGliDtMenu.strings[9], name);
			
			context.execute(action);
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	
	protected void showAbout(){
		try{
			//Create the message
			String message=HybridGliDtMenu.strings[4];
			message+=HybridGliDtMenu.strings[12];
			message+=HybridGliDtMenu.strings[0];

			//Create the option pane and dialog
			JOptionPane optionPane=new JOptionPane();
			optionPane.setMessage(message);
			optionPane.setMessageType(JOptionPane.INFORMATION_MESSAGE);

			JDialog dialog=optionPane.createDialog(null, HybridGliDtMenu.strings[11]);
			dialog.setVisible(true);
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
}
