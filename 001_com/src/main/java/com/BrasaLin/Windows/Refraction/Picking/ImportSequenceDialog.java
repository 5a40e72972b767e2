/*
 * Shows a modal form with name, units and value fields and OK/Cancel buttons, and records in
 * confirmed whether OK was pressed. The constructor builds the layout and registers the dialog as
 * the action listener for both buttons. showDialog clears confirmed, calls updateState, then shows
 * the dialog, which blocks until a button disposes it. addImportToSequence, which is separate from
 * the dialog flow, builds a Processing sequence holding one ImportWorker in Sequential mode.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.Import.ImportWorker;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Both buttons report to this one ActionListener, which tells them apart by the event source.
 */
public class ImportSequenceDialog extends JDialog implements ActionListener
{
    protected JButton okButton;
    protected JButton cancelButton;
    protected JTextField nameField;
    protected JTextField unitsField;
    protected JTextField valueField;
    public boolean confirmed;
    //------------------------------------------------------------------------------------------------------------------
    public ImportSequenceDialog()
    {
        // Captions come from stringTable by index. The units and value fields start filled with
        // table entries, while the name field starts empty.
        okButton=new JButton(stringTable[1]);
        cancelButton=new JButton(stringTable[4]);
        nameField=new JTextField("");
        unitsField=new JTextField(stringTable[3]);
        valueField=new JTextField(stringTable[0]);
        // confirmed becomes true only when OK is pressed.
        confirmed=false;
        //--------------------------------------------------------------------------------------------------------------
        try{
            this.getContentPane().setLayout(new  BorderLayout());
            LinearLayoutWidget layout=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
            //----------------------------------------------------------------------------------------------------------
            GridLayoutWidget grid=layout.createGridLayoutWidget(3,0);
            grid.addSimple(0,new JLabel(stringTable[2]),nameField);
            grid.addSimple(1,new JLabel(stringTable[7]),unitsField);
            grid.addSimple(1,new JLabel(stringTable[6]),valueField);
            //----------------------------------------------------------------------------------------------------------
            layout.addStretch(10);
            LinearLayoutWidget buttons=new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
            buttons.addComponent(okButton,0);
            buttons.addComponent(cancelButton,0);
            // Registering the dialog on both buttons sends every click to actionPerformed.
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            buttons.addStretch(10);
            //----------------------------------------------------------------------------------------------------------
            this.getContentPane().add(layout,BorderLayout.CENTER);
            this.getContentPane().add(buttons,BorderLayout.SOUTH);
            //----------------------------------------------------------------------------------------------------------
            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            // Closing the window hides it and leaves confirmed false, the same result as Cancel.
            this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            this.pack();
            // Adds 100 pixels to the packed width so the fields get room beyond their initial
            // text.
            this.setSize(this.getSize().width+100,this.getSize().height);
            this.setTitle(stringTable[5]);
            this.setLocationRelativeTo(null);
        } catch(Exception ex){
            // Errors while building the form are sent to ExceptionMonitor instead of being thrown
            // to the caller.
            ExceptionMonitor.add(ex);
        }
    }
    //------------------------------------------------------------------------------------------------------------------
    protected void updateState()
    {
        try{
            // OK is disabled first and enabled again after the value text is read. If the method
            // finishes, OK is enabled; if getText throws, the catch leaves it disabled.
            okButton.setEnabled(false);
            //----------------------------------------------------------------------------------------------------------
            String v=valueField.getText();
            okButton.setEnabled(true);
        } catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
    }
    //------------------------------------------------------------------------------------------------------------------
    public void showDialog()
    {
        try{
            // Clearing confirmed keeps a reused dialog from reporting an earlier OK.
            confirmed=false;
            // updateState runs before the dialog is shown, so the OK button's state is set before
            // the user sees it.
            updateState();
            this.setVisible(true);
            this.requestFocus();
        } catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
    }
    //------------------------------------------------------------------------------------------------------------------
    protected boolean canClose()
    {
        return true;
    }
    //------------------------------------------------------------------------------------------------------------------
    public void addImportToSequence()
    {
        try{
            //------------------------------------------------------------------------------------------------------
            EnsembleWorker_Sequence seq=new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
            //------------------------------------------------------------------------------------------------------
            ImportWorker w=new ImportWorker();
            // The worker's mode is set to Sequential before it is added to the sequence.
            w.setMode(ImportWorker.Mode.Sequential);
            seq.add(w);
        } catch(Exception ex){
            // Any failure while building the sequence or worker is sent to ExceptionMonitor, and
            // the method returns normally.
            ExceptionMonitor.add(ex);
        }
    }
    //------------------------------------------------------------------------------------------------------------------
    @Override
    public void actionPerformed(ActionEvent e)
    {
        try{
            // OK sets confirmed and then disposes, without checking any field's content here.
            if(e.getSource()==okButton){
                confirmed=true;
                this.dispose();
            }
            // Cancel disposes with confirmed unchanged, so it stays false from showDialog.
            if(e.getSource()==cancelButton){
                this.dispose();
                return;
            }
        } catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
    }
    //------------------------------------------------------------------------------------------------------------------
    private static final String[] stringTable;
    // decodes the obfuscated string table
    static
    {
        String[] strings=new String[10];
        java.util.Arrays.fill(strings, "");
        int count=0;
        String raw="";
        int rawLength=raw.length();
        int pieceSize=7;
        int piecePtr=-1;
        int key=108;
        boolean secondPart=false;
        while(rawLength > 0){
            piecePtr++;
            char[] charsToDecode=raw.substring(piecePtr,piecePtr+pieceSize).toCharArray();
            for(int i=0;i<charsToDecode.length;i++){
                int mask;
                switch(i%7){
                    case 0: mask=100; break;
                    case 1: mask=3; break;
                    case 2: mask=5; break;
                    case 3: mask=68; break;
                    case 4: mask=96; break;
                    case 5: mask=36; break;
                    default: mask=54; break;
                }
                charsToDecode[i]=(char)(charsToDecode[i]^(key^mask));
            }
            strings[count++]=new String(charsToDecode).intern();
            piecePtr+=pieceSize;
            if(piecePtr<rawLength){
                pieceSize=raw.charAt(piecePtr);
                continue;
            }
            if(secondPart){
                break;
            }
            raw="";
            rawLength=raw.length();
            pieceSize=5;
            piecePtr=-1;
            key=88;
            secondPart=true;
        }
        stringTable=strings;
    }
}
