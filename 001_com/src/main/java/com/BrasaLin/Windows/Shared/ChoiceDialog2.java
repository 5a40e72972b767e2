/*
 * Builds a modal dialog that shows one titled vertical panel per option, each with an optional
 * label and a button, plus a check box at the bottom. The constructor lays out the rows and then
 * shows the dialog. Because the dialog is modal, setVisible blocks until dispose is called. A
 * button press copies that button's text into selection. If the check box is ticked, it also
 * stores false in the shared parameter tree, saves the tree and turns PickActions off before
 * closing. Callers read selection after the constructor returns.
 */
package com.BrasaLin.Windows.Shared;

import com.BrasaLin.Windows.JDBC.RenderFlags;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.PickActions;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class ChoiceDialog2 extends JDialog implements ActionListener {

  public static class Option {
    public Option() {}

    public String title = "";
    public String buttonText = "";
    public String labelText = "";
  }

  public static class OptionList {
    public OptionList() {}

    /**
     * Nulls are stored as given, and duplicate options are kept as separate rows.
     */
    public void addOption(String title, String labelText, String buttonText) {
      try {
        Option option = new Option();
        option.title = title;
        option.buttonText = buttonText;
        option.labelText = labelText;
        options.add(option);
      } catch (Exception ex) {
        ExceptionMonitor.add(ex);
      }
    }

    public ArrayList<Option> options = new ArrayList<Option>();
  }

  protected class OptionRow {
    public OptionRow() {}

    public Option option;
    public LinearLayoutWidget panel;
    public JLabel label;
    public JButton button;
  }

  /**
   * One row per option, in list order; actionPerformed matches the event source against each row's
   * button.
   */
  protected ArrayList<OptionRow> rows = new ArrayList<OptionRow>();
  /**
   * Its state is read only when a button is pressed, not when the dialog is closed.
   */
  protected JCheckBox dontShowAgain = new JCheckBox(
      strings[0]
  );
  /**
   * Stays empty if the window is closed without pressing a button. It holds button text, so two
   * options with the same buttonText cannot be told apart.
   */
  public String selection = "";

  public ChoiceDialog2(
      String labelText, java.awt.Frame frame, String title, OptionList optionList) {
    super(frame, title, true);
    final int[] flags = RenderFlags.getFlags();
    try {
      getContentPane().setLayout(new BorderLayout());

      LinearLayoutWidget swl = LinearLayoutWidget.vert(5, null);
      // A null labelText means the dialog gets no header label.
      if (labelText != null) {
        JLabel label = swl.createLabel(labelText, 0, 0);
        label.setBorder(BorderFactory.createRaisedBevelBorder());
      }

      int optionIndex = 0;
      Color textColor = new Color(0xFFFFFF);
      Color backgroundColor = new Color(0xFFFFFF);
      {
        for (Option option : optionList.options) {
          OptionRow optionRow = new OptionRow();
          optionRow.option = option;
          optionRow.panel =
              swl.createVertical(3, option.title, 0);
          if (flags == null) return;
          // The Option default is an empty string, so only an explicit null leaves out the row
          // label.
          if (option.labelText != null) {
            optionRow.label = optionRow.panel.createLabel(
                option.labelText, 0, 0);
          }
          optionRow.button =
              optionRow.panel.createButton(option.buttonText, this, 0);
          rows.add(optionRow);
          ++optionIndex;
          if (flags == null) break;
        }
      }
      swl.addComponent(dontShowAgain, 0);
      getContentPane().add(swl, BorderLayout.CENTER);

      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      pack();
      // Widens the packed size by 50 pixels, for example 300x200 becomes 350x200.
      setSize(getSize().width + 50, getSize().height);
      // A null argument centres the dialog on the screen rather than on the owner frame.
      setLocationRelativeTo(null);
      setVisible(true);
      requestFocus();
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    final int[] flags = RenderFlags.getFlags();
    try {
      // With the box ticked, a press on any option button persists the setting, whichever option
      // is chosen.
      if (dontShowAgain.isSelected()) {
        // Remember the choice and switch the pick actions off.
        SharedApplicationData.singleton()
            .getParameterTree()
            .bool_put(
                strings[1],
                false);
        // Saving right after the put writes the change to storage, not just to memory.
        SharedApplicationData.singleton().saveParameterTree();
        PickActions.getInstance();
        PickActions.enabled = false;
      }
      for (OptionRow row : rows) {
        if (flags == null) return;
        // Compares by identity, so only the exact button instance that fired matches.
        if (e.getSource() == row.button) {
          selection = row.button.getText();
        }
        if (flags == null) break;
      }
      // Closing the dialog here also releases the blocked setVisible call in the constructor.
      dispose();
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  private static final String[] strings;

  // Decodes the packed string table.
  static {
    String[] decoded = new String[3];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u0018';
    int offset = -1;
    while (packedLength > 0) {
      offset++;
      char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
      for (int pos = 0; pos < chars.length; pos++) {
        int key;
        switch (pos % 7) {
          case 0:
            key = 23;
            break;
          case 1:
            key = 33;
            break;
          case 2:
            key = 45;
            break;
          case 3:
            key = 120;
            break;
          case 4:
            key = 38;
            break;
          case 5:
            key = 1;
            break;
          default:
            key = 1;
            break;
        }
        chars[pos] = (char) (chars[pos] ^ (58 ^ key));
      }
      decoded[count++] = new String(chars).intern();
      // The character after each chunk gives the next chunk's length. The loop stops once the
      // offset reaches the end of packed.
      if ((offset += chunkLength) < packedLength) {
        chunkLength = packed.charAt(offset);
        continue;
      }
      break;
    }
    strings = decoded;
  }

  private static Exception passThrough(Exception ex) {
    return ex;
  }
}
