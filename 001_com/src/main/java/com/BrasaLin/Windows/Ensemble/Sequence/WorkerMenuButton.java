package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Ensemble.Worker.WorkerRegistry;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Tools.ToolIcons;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/** A button that opens a menu of possible workers
 *
 * The popup menu is derived from WorkerRegistry.
 * It uses two levels. The first level is the worker name.  
 * The second level contains all the variations of that worker.
 *
 */
@SuppressWarnings("serial")
public class WorkerMenuButton extends JButton implements ActionListener, MouseListener {
	
	/** An listener object that will be notified when an item selection is chosen */
	public interface WorkerSelectionListener{
		public void onWorkerSelected(EnsembleWorker_Base worker);
	}
	
	/** A simple wrapper for the EnsembleWorker_Base
	 * 
	 * This is used to create menu items for display in the popup menus.
	 *
	 */
	protected static class WorkerMenuItem extends JMenuItem {		
		public EnsembleWorker_Base worker;		
		public WorkerMenuItem(EnsembleWorker_Base workerIn){
			int counterMode=SequenceEditorWidget.getMode();
			setText(workerIn.concat());
			worker=workerIn;
			if(counterMode==0){
				RefractionContext.setItemCounter(RefractionContext.getItemCounter()+1);
			}
		}
	}	
	
	
	// Reference to the sequence that owns this object	
	protected EnsembleWorker_Sequence sequence;
	
	// Cached popup menu
	protected JPopupMenu popupMenu=null;

	// A description of what to show
	protected boolean showAll;
	
	protected WeakReference<WorkerSelectionListener> ownerRef;
	
	
	/** Constructor
	 * 
	 * @param sequenceIn The sequence that owns the new button
	 * @param showAllIn Flag indicating the display workers for all or only the sequence
	 * @param listener The owner that will be notified when an item has been selected
	 */
	public WorkerMenuButton(EnsembleWorker_Sequence sequenceIn, boolean showAllIn, WorkerSelectionListener listener){
		int mode=SequenceEditorWidget.getMode();
		
		// Start by showing all
		showAll=true;
		
		try{
			sequence=sequenceIn;
			showAll=showAllIn;
			
			ownerRef=new WeakReference<WorkerSelectionListener>(listener);
			
			// Find a URL for the icon
			URL url = ToolIcons.findResource(stringTable[0]);
			
			// Add buttons
			setToolTipText(stringTable[2]);
			if (url != null) {
				setIcon(new ImageIcon(url, stringTable[1]));
				if (mode != 0) {
					setText(stringTable[1]);
				}
			}
			else{
				setText(stringTable[1]);
			}
			addMouseListener(this);
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
		}
		
	}
	
	
	@Override 
	public void actionPerformed(ActionEvent event) {
		
		try{
			if( !(event.getSource() instanceof WorkerMenuItem) ){
				return;
			}
			
			// A worker changed so tell owner
			WorkerMenuItem item=(WorkerMenuItem)event.getSource();
			Class worker_class=item.worker.getClass();
			
			ClassLoader classloader=getClass().getClassLoader();
		
			WorkerSelectionListener listener=ownerRef.get();
			if(listener==null){
				return;
			}

			// Get the target worker
			EnsembleWorker_Base worker=null;
		
			try {
				worker =(EnsembleWorker_Base)worker_class.newInstance();
				
			} catch (Exception e) {
				throw(e);			   
			}		
		
			listener.onWorkerSelected(worker);	
		}
		catch(Exception e){
			ExceptionMonitor.add(e);			
		}
	}


	@Override
	public void mouseClicked(MouseEvent e) {
	}


	@Override
	public void mouseEntered(MouseEvent e) {
	}


	@Override
	public void mouseExited(MouseEvent e) {
	}


	/** Shows the popup menu.
	 * 
	 */
	protected void showPopupMenu(MouseEvent e){
		int mode=SequenceEditorWidget.getMode();
		try{			
			// Create the menu
			if(popupMenu==null){
				WorkerRegistry registry=WorkerRegistry.getInstance();
				ArrayList<String> workerNames=registry.getWorkerNames(showAll, sequence.getType());

				
				popupMenu=new JPopupMenu();
				
				// Walk through the workers
				for(String workerName:workerNames){
					JMenu newmenu=new JMenu(workerName);
					popupMenu.add(newmenu);
					
					ArrayList<EnsembleWorker_Base> workerList=registry.getWorkersByName(workerName);
					
					if(mode!=0){
						return;
					}
					
					// Walk through the workers of each group
					for(EnsembleWorker_Base worker:workerList){
						WorkerMenuItem item=new WorkerMenuItem(worker);
						item.addActionListener(this);
						newmenu.add(item);
					}
				}
			}

			popupMenu.show(e.getComponent(), e.getX(), e.getY());
			popupMenu.setVisible(true);
		}
		catch(Exception ex){
			ExceptionMonitor.add(ex);			
		}
	}
	
	
	@Override
	public void mousePressed(MouseEvent e) {
		try{
			showPopupMenu(e);
		}
		catch(Exception ex){
			ExceptionMonitor.add(ex);			
		}		
	}


	@Override
	public void mouseReleased(MouseEvent e) {
	}

    private static final String[] stringTable;
    static {
        String[] sTable = new String[3];
        java.util.Arrays.fill(sTable, "");
        int pos = 0;
        String packed = "";
        char segmentLength = '\u0007';
        int key = 2;
        int ct = -1;
        while (packed.length() > 0) {
            ct++;
            char[] chars = packed.substring(ct, ct + segmentLength).toCharArray();
            for (int n = 0; n < chars.length; n++) {
                int mask;
                switch (n % 7) {
                    case 0: mask = 122; break;
                    case 1: mask = 34; break;
                    case 2: mask = 15; break;
                    case 3: mask = 20; break;
                    case 4: mask = 75; break;
                    case 5: mask = 52; break;
                    default: mask = 27; break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
            }
            sTable[pos++] = new String(chars).intern();
            if ((ct += segmentLength) < packed.length()) {
                segmentLength = packed.charAt(ct);
                continue;
            }
            break;
        }
        stringTable = sTable;
    }

}
