/*
 * A Swing panel that collects registration details: company, name, email, phone, a key split
 * across three fields, and a consent checkbox. Pressing OK runs checkFieldStatus, which marks each
 * field's background white or pink. It then reads those colours back to decide whether
 * saveToCookie may copy the values into the shared InfoCookie and hide the enclosing window.
 * Cancel ends the whole process, and the EULA button copies a resource to a temporary file and
 * opens it with the desktop's default application. All visible strings and validation patterns
 * come from the static texts array, which is filled once when the class loads.
 */
package com.SoldeBex.Application;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Window;
import java.io.File;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 *  This class defines the dialog form for entering registration information.
 */
public class RegistrationDlg extends javax.swing.JPanel
{
    /**
     * Destination for the entered values, handed in by the constructor and written only by
     * saveToCookie; it is never null-checked, so a null cookie makes saveToCookie throw, and the
     * OK handler catches that.
     */
    private InfoCookie cookie = null;
    /**
     * checkFieldStatus compares backgrounds against this with ==, which works only because
     * setFieldStatus paints errors with the same Color.pink constant object; painting with a newly
     * built pink Color would make every field look valid.
     */
    private final Color errorColor = Color.pink;
    
    public RegistrationDlg(InfoCookie cookie) 
    {
        // Widgets are built before the cookie is stored; no handler can fire until the panel is
        // shown, so the order is not significant.
        initComponents();
        this.cookie = cookie;
    }
                      
    /**
     * Creates every widget, labels them from texts by index, wires the three button handlers and
     * lays everything out with a GroupLayout bound to this panel.
     */
    private void initComponents()
    {
        m_btnCancel = new javax.swing.JButton();
        m_btnOK = new javax.swing.JButton();
        m_lblFirstInformation = new javax.swing.JLabel();
        m_txtCompany = new javax.swing.JTextField();
        m_lblThirdInformation = new javax.swing.JLabel();
        m_txtEmail = new javax.swing.JTextField();
        m_lblFourthInformation = new javax.swing.JLabel();
        m_txtPhone = new javax.swing.JTextField();
        m_lblSecondInformation = new javax.swing.JLabel();
        m_txtName = new javax.swing.JTextField();
        m_txtKeyPart1 = new javax.swing.JTextField();
        m_lblKeyText = new javax.swing.JLabel();
        m_txtKeyPart2 = new javax.swing.JTextField();
        m_txtKeyPart3 = new javax.swing.JTextField();
        m_lblAgreement = new javax.swing.JLabel();
        m_btnAgree = new javax.swing.JCheckBox();
        m_txtcrlEULA = new javax.swing.JScrollPane();
        m_eulatxtEULA = new javax.swing.JTextPane();
        m_lblErrorMessage = new javax.swing.JLabel();
        m_btnEULA = new javax.swing.JButton();

        m_btnCancel.setText(texts[17]); // NOI18N
        // The handlers listen for mouseClicked rather than action events, so they run when a
        // button is clicked with the mouse.
        m_btnCancel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                m_btnCancelMouseClicked(evt);
            }
        });

        m_btnOK.setText(texts[9]); // NOI18N
        m_btnOK.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                m_btnOKMouseClicked(evt);
            }
        });

        m_lblFirstInformation.setText(texts[6]); // NOI18N

        m_lblThirdInformation.setText(texts[5]); // NOI18N

        m_lblFourthInformation.setText(texts[11]); // NOI18N

        m_lblSecondInformation.setText(texts[10]); // NOI18N

        m_lblKeyText.setText(texts[0]); // NOI18N

        m_lblAgreement.setText(texts[3]); // NOI18N

        m_btnAgree.setText(texts[8]);

        m_eulatxtEULA.setText(texts[16]);
        m_txtcrlEULA.setViewportView(m_eulatxtEULA);

        // The error label is drawn in a fixed red (250, 25, 14) independent of the look and feel.
        m_lblErrorMessage.setForeground(new java.awt.Color(250, 25, 14));
        m_lblErrorMessage.setText(texts[14]); // NOI18N

        m_btnEULA.setText(texts[13]); // NOI18N
        m_btnEULA.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                m_btnEULAMouseClicked(evt);
            }
        });

        // GroupLayout needs each component placed in both the horizontal and the vertical group; a
        // component added to only one axis makes layout fail with an IllegalStateException.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // Horizontally, the EULA pane, error label and key fields span the full width. Company and
        // email form a left column, with email held at 243 pixels, and name and phone form a right
        // column. A stretchable gap pushes OK and Cancel to the right, away from the EULA button.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(m_txtcrlEULA, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(m_lblKeyText)
                            .addComponent(m_lblAgreement)
                            .addComponent(m_btnAgree))
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(m_lblErrorMessage, javax.swing.GroupLayout.DEFAULT_SIZE, 533, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING,layout.createSequentialGroup()
                        .addComponent(m_btnEULA)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(m_btnOK)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(m_btnCancel))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                                .addComponent(m_txtCompany, javax.swing.GroupLayout.Alignment.LEADING)
                                .addComponent(m_lblThirdInformation, javax.swing.GroupLayout.Alignment.LEADING)
                                .addComponent(m_txtEmail, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.PREFERRED_SIZE, 243, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addComponent(m_lblFirstInformation))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(m_lblFourthInformation)
                                    .addComponent(m_lblSecondInformation))
                                .addGap(134, 134, 134))
                            .addComponent(m_txtName)
                            .addComponent(m_txtPhone, javax.swing.GroupLayout.Alignment.TRAILING)))
                    .addComponent(m_txtKeyPart1)
                    .addComponent(m_txtKeyPart2)
                    .addComponent(m_txtKeyPart3, javax.swing.GroupLayout.Alignment.TRAILING))
                .addContainerGap())
        );
        // Vertically, the rows stack in this order: EULA pane (fixed 72 pixels), the company/name
        // pair, the email/phone pair, key label, three key rows, agreement label and checkbox,
        // then the error label. The error label prefers 24 pixels but may grow to absorb extra
        // height, and the bottom buttons share a baseline.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(m_txtcrlEULA, javax.swing.GroupLayout.PREFERRED_SIZE, 72, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(m_lblFirstInformation)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(m_txtCompany, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(m_lblSecondInformation)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(m_txtName, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(m_lblThirdInformation)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(m_txtEmail, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(m_lblFourthInformation)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(m_txtPhone, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(m_lblKeyText)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(m_txtKeyPart1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(m_txtKeyPart2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(m_txtKeyPart3, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(m_lblAgreement)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(m_btnAgree)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(m_lblErrorMessage, javax.swing.GroupLayout.DEFAULT_SIZE, 24, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(m_btnCancel)
                    .addComponent(m_btnOK)
                    .addComponent(m_btnEULA))
                .addContainerGap())
        );
    }//GEN-END:initComponents

    private void m_btnCancelMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_m_btnCancelMouseClicked
        // Exits the JVM with status 2 at once; nothing is written to the cookie and the window is
        // not closed first.
        System.exit(2);
    }//GEN-LAST:event_m_btnCancelMouseClicked

    private void m_btnOKMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_m_btnOKMouseClicked
        try
        {            
            // Validation must come first because it both paints the fields and produces the flag;
            // the Boolean is unboxed by the if below.
            Boolean noErrors = checkFieldStatus();
            
            // Only save the cookie values when there is no error field
            if (noErrors)
            {
                saveToCookie();
                
                // If the panel is not inside a window, getWindowAncestor returns null, and the
                // resulting NullPointerException is caught below and passed to ExceptionMonitor.
                Window window = SwingUtilities.getWindowAncestor(RegistrationDlg.this);
        
                // The window is only hidden, not disposed, so code that showed it can still read
                // the cookie afterwards.
                window.setVisible(false);
            }
        } 
        catch (Exception ex) 
        {
            // Any failure, including one from saveToCookie, is recorded in ExceptionMonitor
            // instead of reaching the event thread; the window then stays visible.
            ExceptionMonitor.add(ex);
        }
        
    }//GEN-LAST:event_m_btnOKMouseClicked

    private void m_btnEULAMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_m_btnEULAMouseClicked
        // Show EULA information
        if (Desktop.isDesktopSupported())
        {
            // On platforms where Desktop is unsupported the button does nothing and reports
            // nothing.
            try 
            {
                String fileName = texts[7];
                // texts[7] names the resource to copy; a null result is skipped silently by the
                // check below.
                File neweulaFile = Tools_FileSystem.createTempFileFromResource( fileName );
                
                try 
                {
                    if (neweulaFile != null)
                    {
                        // Show the contents of the EULA file in an external operating system affiliated editor
                        Desktop.getDesktop().open(neweulaFile);
                    }
                }
                catch(Exception ex)
                {
                    // Rethrows so that the outer handler records the failure in ExceptionMonitor.
                    throw ex;
                }
            } 
            catch (Exception ex) 
            {
                ExceptionMonitor.add(ex);
            }
        }
        
    }//GEN-LAST:event_m_btnEULAMouseClicked

    ////////////////////////////////////////////////////////////////////////////////
    // Saves the registration information to the cookie
    ////////////////////////////////////////////////////////////////////////////////
    private void saveToCookie() throws Exception 
    {
        // The stored key joins the three parts with texts[12] and texts[2] as separators, whereas
        // checkFieldStatus validates the parts joined with no separators.
        cookie.edition = m_txtKeyPart1.getText() + texts[12] +  
                            m_txtKeyPart2.getText() + texts[2] + 
                            m_txtKeyPart3.getText();
        
        cookie.name = m_txtName.getText();
        // Field mapping is not by name: product takes the company text, vendor the email and label
        // the phone.
        cookie.product = m_txtCompany.getText();
        cookie.vendor = m_txtEmail.getText();
        cookie.label = m_txtPhone.getText();
        // The checkbox is not validated, so an unticked box is still saved, as false.
        cookie.registered = m_btnAgree.isSelected();
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Checks the registration fields and marks the invalid ones
    ////////////////////////////////////////////////////////////////////////////////
    private Boolean checkFieldStatus()
    {
        
        // The result is not built up as the checks run; it is decided at the end by reading back
        // the painted background colours.
        Boolean noErrorsFound = true;
        // texts[4] is the regular expression that the cleaned phone number must match in full.
        String pattern = texts[4];
        
        // When arguments are present, invalid fields are not marked as errors
        String[] arguments = Environment.getArguments();

        // Validate the Name field parameter
        String valueString = m_txtName.getText();
    
        // Text shorter than two characters is flagged, for example "A", while "Al" passes; the
        // isEmpty test is already covered by the length test.
        if (valueString.isEmpty() || valueString.length() < 2)
        {
            setFieldStatus(m_txtName,false);
            // Marking and then clearing leaves the field white, so whenever getArguments returns
            // non-null every field ends valid and the method returns true whatever was typed.
            if (arguments != null)
            {
                setFieldStatus(m_txtName,true);
            }
        }
        else
        {
            setFieldStatus(m_txtName,true);
        }

        // Validate the Company field parameter
        valueString = m_txtCompany.getText();
    
        if (valueString.isEmpty() || valueString.length() < 2)
        {
            setFieldStatus(m_txtCompany,false);
            if (arguments != null)
            {
                setFieldStatus(m_txtCompany,true);
            }
        }
        else
        {
            setFieldStatus(m_txtCompany,true);
        }

        // Validate the Email field parameter
        valueString = m_txtEmail.getText();
        
        if (valueString.isEmpty() || valueString.length() < 5 || !valueString.contains("") || !valueString.contains(""))
        {
            setFieldStatus(m_txtEmail,false);
            if (arguments != null)
            {
                setFieldStatus(m_txtEmail,true);
            }
        }
        else
        {
            setFieldStatus(m_txtEmail,true);
        }

        // Validate the Phone field parameter
        // Replace unwanted characters before comparing
        valueString = m_txtPhone.getText().replaceAll(texts[1], "");
    
        // Characters matching the regex texts[1] are removed first, so the minimum of six counts
        // only what remains; "12-345" with the dash removed leaves 5 characters and is flagged.
        if (valueString.isEmpty() || valueString.length() < 6 || !valueString.matches(pattern))
        {
            setFieldStatus(m_txtPhone,false);
            if (arguments != null)
            {
                setFieldStatus(m_txtPhone,true);
            }
        }
        else
        {
            setFieldStatus(m_txtPhone,true);
        }

        // Validate the Key field parameter
        valueString = m_txtKeyPart1.getText() + m_txtKeyPart2.getText() + m_txtKeyPart3.getText();
    
        // The three parts are judged together: parts of 5, 5 and 5 characters give 15 and mark all
        // three fields, and the joined text must also fully match texts[15].
        if (valueString.isEmpty() || valueString.length() < 16 || !valueString.matches(texts[15]))
        {
            setFieldStatus(m_txtKeyPart1,false);
            setFieldStatus(m_txtKeyPart2,false);
            setFieldStatus(m_txtKeyPart3,false);
            if (arguments != null)
            {
                setFieldStatus(m_txtKeyPart1,true);
                setFieldStatus(m_txtKeyPart2,true);
                setFieldStatus(m_txtKeyPart3,true);
            }
        }
        else
        {
            setFieldStatus(m_txtKeyPart1,true);
            setFieldStatus(m_txtKeyPart2,true);
            setFieldStatus(m_txtKeyPart3,true);
        }

        // Only the first key field is tested because all three are always painted together.
        if (m_txtName.getBackground() == errorColor || m_txtCompany.getBackground() == errorColor  || m_txtEmail.getBackground() == errorColor || m_txtPhone.getBackground() == errorColor  || m_txtKeyPart1.getBackground() == errorColor) 
        {
            noErrorsFound = false;
        }

        return noErrorsFound;
    }
    
    /**
     * Paints the field white when clearStatus is true and pink otherwise; a null field is ignored,
     * but a null clearStatus would throw on unboxing.
     */
    private void setFieldStatus(JTextField textField, Boolean clearStatus)
    {
        if (textField == null)
        {
            return;
        }
        
        Color targetColor = Color.pink;
        
        // Either set field to an error state or clear the error status
        if (clearStatus)
        {
            targetColor = Color.white;
        }
        
        textField.setBackground(targetColor);
    }
    
    private javax.swing.JCheckBox m_btnAgree;
    private javax.swing.JButton m_btnCancel;
    private javax.swing.JButton m_btnEULA;
    private javax.swing.JButton m_btnOK;
    private javax.swing.JTextPane m_eulatxtEULA;
    private javax.swing.JLabel m_lblAgreement;
    private javax.swing.JLabel m_lblErrorMessage;
    private javax.swing.JLabel m_lblFirstInformation;
    private javax.swing.JLabel m_lblFourthInformation;
    private javax.swing.JLabel m_lblKeyText;
    private javax.swing.JLabel m_lblSecondInformation;
    private javax.swing.JLabel m_lblThirdInformation;
    private javax.swing.JTextField m_txtCompany;
    private javax.swing.JTextField m_txtEmail;
    private javax.swing.JTextField m_txtKeyPart1;
    private javax.swing.JTextField m_txtKeyPart2;
    private javax.swing.JTextField m_txtKeyPart3;
    private javax.swing.JTextField m_txtName;
    private javax.swing.JTextField m_txtPhone;
    private javax.swing.JScrollPane m_txtcrlEULA;
   
    /**
     * Shared by every instance and filled before any constructor runs; indexes 0 to 17 supply the
     * labels, button texts, EULA text, resource name, separators and validation patterns used
     * above.
     */
    private static final String [] texts; 

    // Decodes the dialog texts at class load
    static {
      // Eighteen slots are pre-filled with empty strings, so any slot not written reads as ""
      // rather than null; writing a nineteenth part would throw and fail class initialisation.
      String [] decoded = new String [18]; 
      java.util.Arrays.fill(decoded, "");
      int count = 0; 
      String encoded = ""; 
      int encodedLength = "".length(); 
      // The first part's length, 16, comes from this constant; each later length is read from the
      // character just after the previous part.
      char partLength = '\u0010'; 
      int position = -1; 

      outer: 
      while (encodedLength > 0) 
      { 
        // The first stream is processed with seed 81; the seed is reset here on every pass through
        // the outer loop.
        int seed = 81; 
        // Advances past the length character; starting from -1, the first part begins at index 0.
        position++; 
        String part = encoded.substring(position, position + partLength); 
        int stage = -1; 

        while (true) 
        { 
          char [] chars = part.toCharArray(); 

          for (int index = 0; index < chars.length; index++) 
          { 
            int mask; 
            // Each character's key is seed XOR a mask chosen by index mod 7; for example, index 9
            // gives 9 % 7 = 2, mask 91, and with seed 81 a key of 81 ^ 91 = 10.
            switch (index % 7) { 
                case 0: mask = 76; break; 
                case 1: mask = 113; break; 
                case 2: mask = 91; break; 
                case 3: mask = 112; break; 
                case 4: mask = 126; break; 
                case 5: mask = 37; break; 
                default: mask = 7; break; 
            } 
            chars[index] = (char) (chars[index] ^ (seed ^ mask)); 
          } 

          // Each finished part goes into the next slot in order, and intern makes equal strings
          // share one instance.
          decoded[count++] = new String(chars).intern(); 
          position += partLength; 

          // Stage -1 is the first stream and stage 0 the second; they differ only in what happens
          // once a stream runs out.
          if (stage == 0) 
          { 
            if (position < encodedLength) 
            { 
              partLength = encoded.charAt(position); 
            } 
            else 
            { 
              // When the second stream is used up, decoding ends.
              break outer; 
            } 
          } 
          else 
          { 
            if (position < encodedLength) 
            { 
              partLength = encoded.charAt(position); 
              // More data in the first stream means another part is read with seed 81 again.
              continue outer; 
            } 
            // When the first stream runs out, the stream, its length and the starting part length
            // (191) are replaced and position is reset, so the code below begins the second stream
            // at index 0.
            encoded = ""; 
            encodedLength = "".length(); 
            partLength = '\u00bf'; 
            position = -1; 
          } 

          // Parts of the second stream use seed 95; the inner loop repeats for each of them,
          // skipping the length character each time.
          seed = 95; 
          position++; 
          part = encoded.substring(position, position + partLength); 
          stage = 0; 
        } 
      } 
      // The array is published only after decoding finishes, so texts is never seen partly filled.
      texts = decoded;
    } 
}
