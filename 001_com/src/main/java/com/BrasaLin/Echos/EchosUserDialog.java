/*
 * Shows a modal OK/Cancel dialog that lets the user view and change the Echos user name held in
 * SharedApplicationData. The label and title strings are built once, by the static block, when the
 * class loads. They are then read by index from dialogTexts. Any exception raised while building
 * or showing the dialog, or while reading or storing the user, goes to ExceptionMonitor and is not
 * thrown to the caller.
 */
package com.BrasaLin.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class EchosUserDialog {

    /**
     * Index 0 is used as the field label and index 1 as the dialog title.
     */
    private static final String[] dialogTexts;

    static {
        //
        //  Decode the dialog texts from their obfuscated form:
        //
        String[] decoded = new String[ 2 ];
        // Slots the loop does not fill hold empty strings instead of null, so the label and title
        // get empty text.
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // The first chunk length is 13 (the value of '\r'). Each later length is read from the
        // character that follows the previous chunk.
        char chunkLength = '\r';
        int position = -1;
        while (encodedLength > 0) {
            // Steps past the length character. On the first pass this moves the position from -1
            // to 0.
            position++;
            char[] chars = encoded.substring( position, position + chunkLength ).toCharArray();
            for ( int index = 0; index < chars.length; index++ ) {
                int key;
                // Each character is XORed with 12 combined with a key chosen by its index within
                // the chunk modulo 7. The key cycle therefore restarts with every chunk.
                switch ( index % 7 ) {
                    case 0:
                        key = 116;
                        break;
                    case 1:
                        key = 85;
                        break;
                    case 2:
                        key = 76;
                        break;
                    case 3:
                        key = 40;
                        break;
                    case 4:
                        key = 40;
                        break;
                    case 5:
                        key = 80;
                        break;
                    default:
                        key = 87;
                        break;
                }
                chars[ index ] = (char) ( chars[ index ] ^ ( 12 ^ key ) );
            }
            // Each chunk fills the next slot in order, and interning shares equal strings with the
            // JVM string pool.
            decoded[ count++ ] = new String( chars ).intern();
            // Advances to the next length character. The loop ends once that position reaches the
            // end of the encoded text.
            if ( ( position += chunkLength ) < encodedLength ) {
                chunkLength = encoded.charAt( position );
                continue;
            }
            break;
        }
        dialogTexts = decoded;
    }

    public static void showEchosUserDialog() {
        try {
            JLabel echosLabel = new JLabel( dialogTexts[ 0 ] );

            //
            //  Populate the field with the current Echos user:
            //
            String currentUser = SharedApplicationData.singleton().getEchosUser();

            // One row of two cells with 10-pixel gaps places the label to the left of the text
            // field.
            JPanel echosPanel = new JPanel(new GridLayout( 1, 2, 10, 10 ) );
            echosPanel.setPreferredSize( new Dimension( 400, 50 ) );
                                                                    
            JTextField echosUserField = new JTextField( currentUser );

            echosPanel.add( echosLabel );
            echosPanel.add( echosUserField );

            int result = JOptionPane.showConfirmDialog(null, echosPanel,
                    dialogTexts[ 1 ], JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE );

            // Only OK stores the edited text. Cancel or closing the window leaves the stored user
            // unchanged.
            if ( result == JOptionPane.OK_OPTION ) {
                String echosUserText = echosUserField.getText();

                // The text is stored exactly as typed, including an empty value.
                SharedApplicationData.singleton().setEchosUser( echosUserText );
            }
        }
        catch ( Exception e ) {
            ExceptionMonitor.add( e );
        }
    }
}
