package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import com.BrasaLin.Windows.Shared.RadioGroupWidget;

public class SelectionDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
    protected JButton okButton = new JButton(STRINGS[4]);
    protected JButton cancelButton = new JButton(STRINGS[2]);
    protected Checkbox rememberCheckBox = new Checkbox(STRINGS[13], false);
    protected RefractionProjectList choicePanel;
    protected boolean warningMode = false;

    public RadioGroupWidget extraWidget;
    public boolean accepted = false;
	public boolean rememberChoice = false;
    public String result = "";
    public ArrayList<String> selectedItems = new ArrayList<String>();

    private static final String[] STRINGS;

    // Decodes the dialog's text resources.
    static {
        String[] decoded = new String[15];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '&';
        int position = -1;
        chunks: while (encodedLength > 0) {
            int seed = 83;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 60;
                            break;
                        case 1:
                            mask = 59;
                            break;
                        case 2:
                            mask = 16;
                            break;
                        case 3:
                            mask = 116;
                            break;
                        case 4:
                            mask = 61;
                            break;
                        case 5:
                            mask = 68;
                            break;
                        default:
                            mask = 44;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (seed ^ mask));
                }
                String value = new String(chars).intern();
                switch (pass) {
                    case 0:
                        decoded[count++] = value;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            break;
                        }
                        break chunks;
                    default:
                        decoded[count++] = value;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            continue chunks;
                        }
                        encoded = "";
                        encodedLength = "".length();
                        chunkLength = '\u000f';
                        position = -1;
                        break;
                }
                seed = 58;
                position++;
                chunk = encoded.substring(position, position + chunkLength);
                pass = 0;
            }
        }
        STRINGS = decoded;
    }

    public SelectionDialog(boolean includeExtraWidget, boolean warningMode)
    {
        try {
			getContentPane().setLayout(new BorderLayout());

			choicePanel = new RefractionProjectList();
			
			this.warningMode = warningMode;

			LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

			buttonLayout.addComponent(okButton, 0);
			buttonLayout.addComponent(cancelButton, 0);
			
			if (!this.warningMode)
				buttonLayout.addComponent(rememberCheckBox, 0);

			okButton.addActionListener(this);
			cancelButton.addActionListener(this);

			buttonLayout.addStretch(10);

			extraWidget = new RadioGroupWidget(LinearLayoutWidget.Direction.Horizontal, null,
					STRINGS[0], STRINGS[8]);

			if (includeExtraWidget)
				buttonLayout.addComponent(extraWidget, 0);

            extraWidget.selectIndex(0);
			
			if (this.warningMode)
			{
				JLabel label = new JLabel(STRINGS[6]);
				label.setForeground(Color.red);

                Font font = label.getFont();

                label.setFont(new Font(STRINGS[3], Font.BOLD, font.getSize() + 3));

                getContentPane().add(label, BorderLayout.NORTH);

                okButton.setText(STRINGS[7]);
            }

			getContentPane().add(choicePanel, BorderLayout.CENTER);
			getContentPane().add(buttonLayout, BorderLayout.SOUTH);
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
			pack();
			setSize(1200, 500);

			if (this.warningMode) {
                setTitle(STRINGS[10]);
            } else {
				setTitle(STRINGS[11]); 
			}

			setLocationRelativeTo(null);
			setVisible(true);
			requestFocus();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
    }

    @Override
    public void handleGenericObjectListener(Object sender, Object eventObject)
    {
    }

    @Override
    public void actionPerformed(ActionEvent ae)
    {
        try
        {
            if (ae.getSource() == okButton)
            {
                if (choicePanel.hasSelection() == false)
                {
                    JOptionPane.showMessageDialog(null, STRINGS[14], "", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                if (warningMode)
                    selectedItems = choicePanel.getSelectedNames();
                else
                {
                    HashMap<String, String> cache = SharedApplicationData.singleton().rememberedChoices;
                    String selectedName = choicePanel.getSelectedName();
                    cache.put(STRINGS[12], selectedName);

                    result = selectedName;
                }

                accepted = true;
				rememberChoice = rememberCheckBox.getState();
				
                dispose();
            }
            else if (ae.getSource() == cancelButton)
            {
                dispose();
            }

        } catch (Exception e) {
			ExceptionMonitor.add(e);
		}
    }
}
