/*
 * Builds a modal dialog where the user maps table columns, one grid row per mapping, picking a
 * name, a type and optionally an order column for each from combos that list the dataset's column
 * names. The add and remove buttons grow or shrink the grid one row at a time, and each change
 * moves the spacer and OK/Cancel buttons to sit below the last row. OK checks that every row has
 * its needed choices, then records the results in public fields and disposes the dialog. A caller
 * creates the dialog, calls showDialog, and reads confirmed, enableChecked and rows once it
 * returns. Every exception is passed to ExceptionMonitor.add rather than rethrown.
 */
package com.BrasaLin.Windows.Refraction.Uphole;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

public class ColumnPickerDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
  /**
   * Groups the widgets of one grid row: a number label and three combos that all hold the same
   * column list. The list in rows keeps them in display order, so entry k (counting from 1) sits
   * at grid row k.
   */
  public class ColumnRow
  {
    public JLabel numberLabel;
    public ComboStringListWrapper nameCombo;
    public ComboStringListWrapper typeCombo;
    public ComboStringListWrapper orderCombo;
    public boolean pending = false;

    public ColumnRow()
    {
      numberLabel = new JLabel();
      nameCombo = new ComboStringListWrapper();
      typeCombo = new ComboStringListWrapper();
      orderCombo = new ComboStringListWrapper();
      pending = false;
    }
  }
  
  /**
   * Holds the headers at grid row 0 and column rows from grid row 1 on, then a spacer and
   * OK/Cancel below the last column row. These trailing widgets are removed and re-added each time
   * a row is added or removed.
   */
  protected GridLayoutWidget grid;
  protected ComboStringListWrapper labelCombo;
  protected JCheckBox enableBox;
  protected JButton addButton;
  
  /**
   * Sits only in the last row's fifth grid column, and only when there are two or more rows, so
   * the first row can never be removed.
   */
  protected JButton removeButton;
  protected JLabel spacerLabel;
  protected JButton okButton;
  protected JButton cancelButton;
  protected JLabel headerLabel;
  
  /**
   * Results of the dialog, read after showDialog returns. confirmed stays false when the user
   * cancels or closes the window, since the close operation only hides it.
   */
  public boolean confirmed;
  public boolean enableChecked;
  public ArrayList<ColumnRow> rows;

  public ColumnPickerDialog()
  {
    labelCombo = new ComboStringListWrapper();
    enableBox = new JCheckBox(lookupStrings[21]);
    addButton = new JButton(lookupStrings[5]);
    removeButton = new JButton("");
    spacerLabel = new JLabel(" ");
    okButton = new JButton(lookupStrings[11]);
    cancelButton = new JButton(lookupStrings[23]);
    headerLabel = new JLabel(" ");
    confirmed = false;
    enableChecked = false;
    rows = new ArrayList<>();

    try
    {
      setTitle(lookupStrings[17]);
      getContentPane().setLayout(new BorderLayout());
      LinearLayoutWidget layout = LinearLayoutWidget.vert(3, null);
      getContentPane().add(layout, BorderLayout.CENTER);

      layout.createHorizontal(3, lookupStrings[2], 0);
      GridLayoutWidget formRow = layout.createGridLayoutWidget(3, 0);
      formRow.addSimple(0, new JLabel(lookupStrings[13]), labelCombo);

      GridLayoutWidget buttonRow = layout.createGridLayoutWidget(3, 0);
      enableBox.setSelected(false);
      enableBox.addActionListener(this);
      addButton.addActionListener(this);
      buttonRow.addSimple(0, headerLabel, new JLabel(" "), new JLabel(" "), new JLabel(" "), addButton);

      // A column is left out of the choices when it matches, ignoring case, either the column
      // set's own name plus a fixed suffix or one of three fixed names.
      String ownName = RefractionContext.getDataset().getTable().getColumnSet().name() + lookupStrings[1];
      ArrayList<String> columnNames = new ArrayList<>();

      for (String column : RefractionContext.getDataset().getTable().getColumnSet().column_listOfNames())
        if (!(column.equalsIgnoreCase(ownName) || column.equalsIgnoreCase(lookupStrings[0]) || column.equalsIgnoreCase(lookupStrings[3]) || column.equalsIgnoreCase(lookupStrings[6])))
          columnNames.add(column);

      // Sorting before inserting the blank entry keeps the blank at index 0, which the OK check
      // treats as "nothing chosen".
      Collections.sort(columnNames);
      columnNames.add(0, " ");
      grid = layout.createGridLayoutWidget(0, 10);
      JLabel headerNumber = new JLabel(lookupStrings[14]);
      JLabel headerName = new JLabel(lookupStrings[12]);
      JLabel headerType = new JLabel(lookupStrings[10]);
      JLabel headerOrder = new JLabel(lookupStrings[15]);
      grid.addComponent(headerNumber, 0, 0, 1.0, 10.0);
      grid.addComponent(headerName, 0, 1, 1.0, 6.0);
      grid.addComponent(headerType, 0, 2, 1.0, 6.0);
      grid.addComponent(headerOrder, 0, 3, 1.0, 6.0);
      // The first column row goes at grid row 1 with an empty number label and no remove button.
      ColumnRow row = new ColumnRow();
      row.numberLabel.setText("");
      row.nameCombo.setStringArray(columnNames);
      row.typeCombo.setStringArray(columnNames);
      row.orderCombo.setStringArray(columnNames);
      grid.addComponent(row.numberLabel, 1, 0, 0.0, 10.0);
      grid.addComponent(row.nameCombo, 1, 1, 0.0, 6.0);
      grid.addComponent(row.typeCombo, 1, 2, 0.0, 6.0);
      grid.addComponent(row.orderCombo, 1, 3, 0.0, 6.0);
      rows.add(row);
      row.nameCombo.listener().addListener(this);
      row.typeCombo.listener().addListener(this);
      row.orderCombo.listener().addListener(this);
      // The order combo is usable only while the checkbox is ticked; each new row copies the
      // checkbox's current state.
      row.orderCombo.setEnabled(enableBox.isSelected());
      
      spacerLabel = new JLabel(" ");
      okButton = new JButton(lookupStrings[11]);
      cancelButton = new JButton(lookupStrings[23]);
      okButton.addActionListener(this);
      cancelButton.addActionListener(this);
      // The spacer and buttons sit one and two grid rows below the single column row, the same
      // offsets addRow and removeRow use.
      grid.addComponent(new JLabel(" "), 2, 1, 0.0, 6.0);
      grid.addComponent(okButton, 3, 1, 0.0, 6.0);
      grid.addComponent(cancelButton, 3, 3, 0.0, 6.0);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  /**
   * Being application modal, setVisible(true) blocks until actionPerformed calls dispose, so the
   * result fields are already set when this method returns. pack runs before
   * setLocationRelativeTo(null) so centring uses the final size.
   */
  public void showDialog()
  {
    try
    {
      setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
      pack();
      setLocationRelativeTo(null);
      setVisible(true);
      requestFocus();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  protected void refreshColumns()
  {
    try
    {
      ArrayList<String> columnNames = new ArrayList<>();
      columnNames.add(" ");
      String ownName = RefractionContext.getDataset().getTable().getColumnSet().name() + lookupStrings[1];

      for (String column : RefractionContext.getDataset().getTable().getColumnSet().column_listOfNames())
        if (!(column.equalsIgnoreCase(ownName) || column.equalsIgnoreCase(lookupStrings[0]) || column.equalsIgnoreCase(lookupStrings[3]) || column.equalsIgnoreCase(lookupStrings[6])))
          columnNames.add(column);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  /**
   * rowNumber serves as both the label text and the grid row. actionPerformed passes rows.size() +
   * 1, so with 2 rows the new one goes to grid row 3, the spacer to 4 and the buttons to 5.
   */
  public void addRow(int rowNumber)
  {
    try
    {
      ArrayList<String> columnNames = new ArrayList<>();
      String ownName = RefractionContext.getDataset().getTable().getColumnSet().name() + lookupStrings[9];

      for (String column : RefractionContext.getDataset().getTable().getColumnSet().column_listOfNames())
        if (!(column.equalsIgnoreCase(ownName) || column.equalsIgnoreCase(lookupStrings[22]) || column.equalsIgnoreCase(lookupStrings[8]) || column.equalsIgnoreCase(lookupStrings[18])))
          columnNames.add(column);

      Collections.sort(columnNames);
      columnNames.add(0, " ");

      ColumnRow row = new ColumnRow();
      row.numberLabel.setText(Integer.toString(rowNumber));
      row.nameCombo.setStringArray(columnNames);
      row.typeCombo.setStringArray(columnNames);
      row.orderCombo.setStringArray(columnNames);
      grid.remove(okButton);
      grid.remove(cancelButton);
      grid.remove(spacerLabel);
      grid.remove(removeButton);
      // A fresh remove button is placed only on the new row, so the previous last row loses its
      // button.
      removeButton = new JButton("");
      removeButton.addActionListener(this);
      grid.addComponent(row.numberLabel, rowNumber, 0, 0.0, 10.0);
      grid.addComponent(row.nameCombo, rowNumber, 1, 0.0, 6.0);
      grid.addComponent(row.typeCombo, rowNumber, 2, 0.0, 6.0);
      grid.addComponent(row.orderCombo, rowNumber, 3, 0.0, 6.0);
      grid.addComponent(removeButton, rowNumber, 4, 0.0, 6.0);
      rows.add(row);
      row.nameCombo.listener().addListener(this);
      row.typeCombo.listener().addListener(this);
      row.orderCombo.listener().addListener(this);
      row.orderCombo.setEnabled(enableBox.isSelected());
      spacerLabel = new JLabel(" ");
      okButton = new JButton(lookupStrings[16]);
      cancelButton = new JButton(lookupStrings[20]);
      okButton.addActionListener(this);
      cancelButton.addActionListener(this);
      grid.addComponent(spacerLabel, rowNumber + 1, 1, 0.0, 6.0);
      grid.addComponent(okButton, rowNumber + 2, 1, 0.0, 6.0);
      grid.addComponent(cancelButton, rowNumber + 2, 3, 0.0, 6.0);

      // pack resizes the dialog to fit the changed grid.
      pack();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  /**
   * Drops the last row. With 3 rows, rowNumber is 3: list index 2 at grid row 3 is removed, 2 rows
   * remain, so the remove button goes to grid row 2, the spacer to 3 and the buttons to 4. With no
   * rows, rows.get(-1) throws and is only reported.
   */
  protected void removeRow()
  {
    try
    {
      grid.remove(okButton);
      grid.remove(cancelButton);
      grid.remove(spacerLabel);
      grid.remove(removeButton);
      removeButton = new JButton("");
      removeButton.addActionListener(this);
      int rowNumber = rows.size();

      ColumnRow row = rows.get(rowNumber - 1);
      grid.remove(row.numberLabel);
      grid.remove(row.nameCombo);
      grid.remove(row.typeCombo);
      grid.remove(row.orderCombo);
      rows.remove(rowNumber - 1);

      // Once only the first row is left, no remove button is shown.
      if (rows.size() > 1)
        grid.addComponent(removeButton, rowNumber - 1, 4, 0.0, 6.0);

      spacerLabel = new JLabel(" ");
      okButton = new JButton(lookupStrings[11]);
      cancelButton = new JButton(lookupStrings[23]);
      okButton.addActionListener(this);
      cancelButton.addActionListener(this);
      grid.addComponent(spacerLabel, rowNumber, 1, 0.0, 6.0);
      grid.addComponent(okButton, rowNumber + 1, 1, 0.0, 6.0);
      grid.addComponent(cancelButton, rowNumber + 1, 3, 0.0, 6.0);

      pack();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Dispatches by comparing the event source with the current field values. Because the buttons
   * are replaced on every add or remove, each new instance gets this listener.
   */
  @Override
  public void actionPerformed(ActionEvent e)
  {
    try
    {
      if (e.getSource() == enableBox)
      {
        for (ColumnRow row : rows)
          row.orderCombo.setEnabled(enableBox.isSelected());
      }
      else if (e.getSource() == addButton)
      {
        // Caps the grid at 20 column rows; further clicks are ignored.
        if (rows.size() >= 20)
          return;

        int rowNumber = rows.size() + 1;
        addRow(rowNumber);
      }
      else if (e.getSource() == removeButton)
      {
        removeRow();
      }
      else if (e.getSource() == okButton)
      {
        // The first incomplete row stops the check with one error message, and the dialog stays
        // open for correction.
        for (ColumnRow row : rows)
        {
          if (row.nameCombo.getSelectedIndex() == 0)
          {
            showValidationError();
            return;
          }

          if (row.typeCombo.getSelectedIndex() == 0)
          {
            showValidationError();
            return;
          }

          // The order choice is required only while the checkbox is ticked.
          if (enableBox.isSelected())
            if (row.orderCombo.getSelectedIndex() == 0)
            {
              showValidationError();
              return;
            }
        }

        // Results are stored before dispose, so they are in place when the modal showDialog
        // returns.
        enableChecked = enableBox.isSelected();
        confirmed = true;
        dispose();
      }
      else if (e.getSource() == cancelButton)
      {
        confirmed = false;
        dispose();
      }
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  protected void showValidationError()
  {
    JOptionPane.showMessageDialog(null, lookupStrings[7], lookupStrings[4], JOptionPane.ERROR_MESSAGE);
  }

  @Override
  public void handleGenericObjectListener(Object sender, Object tag)
  {
  }

  /**
   * Table of dialog texts that the rest of the class reads by fixed index.
   */
  private static final String lookupStrings[];

  // Decodes the encrypted string table used for the dialog's texts.
  static
  {
    // All 24 slots start as empty strings, so an index that is never filled reads as "" rather
    // than null.
    String[] decoded = new String[24];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String data = "";
    int length = data.length();
    int chunkLength = 7;
    int position = -1;
    int key = 63;
    boolean secondPart = false;

    // Each pass yields one entry, and the character after the current chunk gives the next chunk's
    // length. When the first data string runs out, the loop switches to a second one with a
    // different key and stops once that one is done.
    while (length > 0)
    {
      position++;
      char[] chars = data.substring(position, position + chunkLength).toCharArray();

      for (int index = 0; index < chars.length; index++)
      {
        int mask;
        switch (index % 7)
        {
          case 0:
            mask = 82;
            break;
          case 1:
            mask = 82;
            break;
          case 2:
            mask = 101;
            break;
          case 3:
            mask = 75;
            break;
          case 4:
            mask = 45;
            break;
          case 5:
            mask = 45;
            break;
          default:
            mask = 44;
            break;
        }
        // Each character is XORed with the key combined with a mask chosen by its position modulo
        // 7.
        chars[index] = (char) (chars[index] ^ (key ^ mask));
      }

      decoded[count++] = new String(chars).intern();
      position += chunkLength;

      if (position < length)
      {
        chunkLength = data.charAt(position);
        continue;
      }

      if (secondPart)
        break;

      data = "";
      length = data.length();
      chunkLength = 7;
      position = -1;
      key = 40;
      secondPart = true;
    }

    lookupStrings = decoded;
  }
}
