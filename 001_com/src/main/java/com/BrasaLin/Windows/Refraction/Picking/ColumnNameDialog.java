/*
 * Asks the user for a new column name, checks it on every edit and, on confirmation, appends a
 * Float column to the trace table of the current RefractionContext dataset. The constructor builds
 * the form and wires itself as listener for both the buttons and the text field. showDialog clears
 * accepted, runs validateName once so the confirm button matches the field, then shows the modal
 * dialog, which blocks until it is disposed. validateName keeps the confirm button enabled only
 * while the name passes its checks. actionPerformed does the append and sets accepted, which
 * callers read once showDialog returns.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * One instance is both the ActionListener for its two buttons and the DocumentListener for the
 * name field, so every user action lands in a method of this class.
 */
public class ColumnNameDialog extends JDialog implements ActionListener, DocumentListener
{
    /**
     * confirmButton is turned on only by validateName's success path; every failed check leaves it
     * disabled.
     */
    protected JButton confirmButton;
    protected JButton cancelButton;
    protected JTextField nameField;
    protected JLabel statusLabel;
    //------------------------------------------------------------------------------------------------------------------
    public boolean accepted;
    //------------------------------------------------------------------------------------------------------------------
    public ColumnNameDialog()
    {
        // Captions and messages are looked up by index in stringTable. The field starts empty, so
        // the first validateName fails the length check (0 < 3) and confirm begins disabled.
        confirmButton=new JButton(stringTable[0]);
        cancelButton=new JButton(stringTable[2]);
        nameField=new JTextField("");
        statusLabel=new JLabel("");
        // accepted goes true only at the end of the confirm path in actionPerformed.
        accepted=false;
        //--------------------------------------------------------------------------------------------------------------
        try{
            this.getContentPane().setLayout(new  BorderLayout());
            LinearLayoutWidget layout=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
            //----------------------------------------------------------------------------------------------------------
            GridLayoutWidget grid=layout.createGridLayoutWidget(3,0);
            grid.addSimple(0,new JLabel(stringTable[7]),nameField);
            grid.addSimple(1,new JLabel(" "),statusLabel);
            // Edits, pastes and deletions in the field all reach the DocumentListener methods,
            // which re-run validateName on the current text.
            nameField.getDocument().addDocumentListener(this);
            //----------------------------------------------------------------------------------------------------------
            layout.addStretch(10);
            LinearLayoutWidget buttons=new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
            buttons.addComponent(confirmButton,0);
            buttons.addComponent(cancelButton,0);
            // Both buttons call the same actionPerformed, which tells them apart by comparing the
            // event source.
            confirmButton.addActionListener(this);
            cancelButton.addActionListener(this);
            buttons.addStretch(10);
            //----------------------------------------------------------------------------------------------------------
            this.getContentPane().add(layout,BorderLayout.CENTER);
            this.getContentPane().add(buttons,BorderLayout.SOUTH);
            //----------------------------------------------------------------------------------------------------------
            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            // Closing the window only hides it and leaves accepted false, so it acts like cancel.
            this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            this.pack();
            // Adds 100 pixels to the packed width so the empty name field is not sized to its
            // empty text.
            this.setSize(this.getSize().width+100,this.getSize().height);
            this.setTitle(stringTable[4]);
            this.setLocationRelativeTo(null);
        } catch(Exception ex){
            // If building the form fails, the exception goes to ExceptionMonitor and the
            // constructor returns normally.
            ExceptionMonitor.add(ex);
        }
    }
    //------------------------------------------------------------------------------------------------------------------
    protected void validateName()
    {
        try{
            // Disabling first means each early return below leaves confirm off. Only a name that
            // passes all four checks turns it back on.
            confirmButton.setEnabled(false);
            String v=nameField.getText();
            statusLabel.setText("");
            //--------------------------------------------------------------------------------------------------------------
            if(v.length()<3){
                statusLabel.setForeground(Color.red);
                statusLabel.setText(stringTable[13]);
                return;
            }
            if(!Tools_Strings.isAlphaNumeric(v,true,false)){
                statusLabel.setForeground(Color.red);
                statusLabel.setText(stringTable[3]);
                return;
            }
            if(Tools_Strings.startsWithNumber(v)){
                statusLabel.setForeground(Color.red);
                statusLabel.setText(stringTable[6]);
                return;
            }
            //--------------------------------------------------------------------------------------------------------------
            String cn=stringTable[12]+v;
            //--------------------------------------------------------------------------------------------------------------
            ITraceTable tt=RefractionContext.getInstance().getDataset().traceTable();
            if(tt.column_exists(cn)){
                statusLabel.setForeground(Color.red);
                statusLabel.setText(stringTable[9]);
                return;
            }
            //--------------------------------------------------------------------------------------------------------------
            confirmButton.setEnabled(true);
            statusLabel.setForeground(Color.blue);
            statusLabel.setText(stringTable[5]+cn);
        } catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
    }
    //------------------------------------------------------------------------------------------------------------------
    @Override public void insertUpdate(DocumentEvent e)
    {
        try{
            // The insert, remove and change events all call validateName, so the status line and
            // button always reflect the current text.
            validateName();
        } catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
    }
    //------------------------------------------------------------------------------------------------------------------
    @Override public void removeUpdate(DocumentEvent e)
    {
        try{
            validateName();
        } catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
    }
    //------------------------------------------------------------------------------------------------------------------
    @Override public void changedUpdate(DocumentEvent e)
    {
        try{
            validateName();
        } catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
    }
    //------------------------------------------------------------------------------------------------------------------
    public void showDialog()
    {
        try{
            // Clearing accepted keeps a reused dialog from reporting an earlier confirmation.
            accepted=false;
            // Validating before showing makes the button state match the text already in the
            // field.
            validateName();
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
    @Override public void actionPerformed(ActionEvent e)
    {
        try{
            // The name is not checked again here. The confirm path depends on the button being
            // disabled while the text is invalid.
            if(e.getSource()==confirmButton){
                String n=nameField.getText();
                // The stored column name is the typed text after the prefix at stringTable index
                // 11.
                n=stringTable[11]+n;
                //------------------------------------------------------------------------------------------------------
                RefractionContext R=RefractionContext.getInstance();
                //------------------------------------------------------------------------------------------------------
                if(R.getDataset().traceTable().needToExpandTableMemory(DataType.Float)){
                    int v=JOptionPane.showConfirmDialog(null,stringTable[8],"",JOptionPane.YES_NO_OPTION);
                    if(v!=JOptionPane.YES_OPTION){
                        return;
                    }
                    // The wait cursor covers the expansion. Because the inner catch absorbs any
                    // exception from it, the cursor is always restored on the next line.
                    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    try{
                        R.expandTraceTableMemory();
                    } catch(Exception ex){
                        ;
                    }
                    this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
                //------------------------------------------------------------------------------------------------------
                ITraceTable tt=R.getDataset().traceTable();
                // column_append returns the new column's index, which the next call uses to set
                // its value to -9999.0f.
                int cn=tt.column_append(n,DataType.Float);
                tt.setColumnValue(cn,-9999.0f);
                //------------------------------------------------------------------------------------------------------
                accepted=true;
                dispose();
            }
            // Cancel disposes without touching accepted, so it stays false from showDialog.
            if(e.getSource()==cancelButton){
                dispose();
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
        String[] strings=new String[14];
        java.util.Arrays.fill(strings, "");
        int count=0;
        String raw="";
        int rawLength=raw.length();
        int pieceSize=18;
        int piecePtr=-1;
        int key=44;
        boolean secondPart=false;
        while(rawLength > 0){
            piecePtr++;
            char[] charsToDecode=raw.substring(piecePtr,piecePtr+pieceSize).toCharArray();
            for(int i=0;i<charsToDecode.length;i++){
                int mask;
                switch(i%7){
                    case 0: mask=90; break;
                    case 1: mask=2; break;
                    case 2: mask=66; break;
                    case 3: mask=77; break;
                    case 4: mask=9; break;
                    case 5: mask=5; break;
                    default: mask=121; break;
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
            pieceSize=4;
            piecePtr=-1;
            key=67;
            secondPart=true;
        }
        stringTable=strings;
    }
}
