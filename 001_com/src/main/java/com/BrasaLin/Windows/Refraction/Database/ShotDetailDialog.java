package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;

public class ShotDetailDialog extends JDialog implements GenericObjectListener.Listener, ActionListener
{

    protected ShotTablePanel shotTablePanel;
    protected JButton cancelButton = new JButton(lookupStrings[1]);
    protected JButton okButton = new JButton(lookupStrings[5]);
    protected JLabel messageLabel = new JLabel(lookupStrings[2]);

    public ShotDetailDialog()
    {
        try
        {
            this.getContentPane().setLayout(new BorderLayout());

            this.shotTablePanel = new ShotTablePanel();

            LinearLayoutWidget buttonWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

            buttonWidget.addStretch(10);
            buttonWidget.addComponent(okButton, 0);
            buttonWidget.addComponent(cancelButton, 0);
            buttonWidget.addStretch(10);

            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            this.getContentPane().add(this.shotTablePanel, BorderLayout.CENTER);
            this.getContentPane().add(buttonWidget, BorderLayout.SOUTH);

            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
            this.setSize(1050, 850);
            this.setTitle(lookupStrings[7]);
            this.setLocationRelativeTo(null);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void showShot(int shot)
    {
        try
        {
            RefractionContext.getInstance().shotTable();

            HashMap_Integer table = RefractionContext.getInstance().getShotMap();
            if( !table.containsKey(shot) )
            {
                JOptionPane.showMessageDialog(null, lookupStrings[4], lookupStrings[0], JOptionPane.ERROR_MESSAGE);
                return;
            }

            shotTablePanel.loadShot(shot);
            this.setVisible(true);
            this.requestFocus();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected DatabaseConnection getConnection()
    {
        try
        {
            return RefractionContext.getInstance().getDatabaseConnection();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
        return null;
    }

    public void handleGenericObjectListener(Object sender, Object data)
    {
        
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            if( e.getSource() == this.okButton )
            {
                shotTablePanel.commitSelection();
                this.setVisible(false);
                return;
            }
            if( e.getSource() != this.cancelButton ) return;
            this.setVisible(false);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

    }

    private static final String[] lookupStrings;

    // Decodes the class's string table.
    static
    {
        String[] strings = new String[8];
        java.util.Arrays.fill(strings, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0017';
        int position = -1;
        outer:
        while(dataLength > 0)
        {
            int seed = 35;
            position++;
            String chunk = data.substring(position, position + chunkLength);
            int stage = -1;
            while( true )
            {
                char[] chars = chunk.toCharArray();
                for( int index = 0; index < chars.length; index++ )
                {
                    int mask;
                    switch( index % 7 )
                    {
                        case 0: mask = 27; break;
                        case 1: mask = 27; break;
                        case 2: mask = 56; break;
                        case 3: mask = 51; break;
                        case 4: mask = 38; break;
                        case 5: mask = 4; break;
                        default: mask = 111; break;
                    }
                    chars[index] = (char) (chars[index] ^ (seed ^ mask));
                }
                String decoded = new String(chars).intern();
                switch( stage )
                {
                    case 0:
                        strings[count++] = decoded;
                        if( (position += chunkLength) < dataLength )
                        {
                            chunkLength = data.charAt(position);
                            break;
                        }
                        break outer;
                    default:
                        strings[count++] = decoded;
                        if( (position += chunkLength) < dataLength )
                        {
                            chunkLength = data.charAt(position);
                            continue outer;
                        }
                        data = "";
                        dataLength = "".length();
                        chunkLength = '\u0005';
                        position = -1;
                        break;
                }
                seed = 11;
                position++;
                chunk = data.substring(position, position + chunkLength);
                stage = 0;
            }
        }
        lookupStrings = strings;
    }

}
