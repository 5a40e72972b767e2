/*
 * Shows a modal dialog that copies numeric values from a column of one database table into a
 * column of another, matching rows by an id column. Each side has a table combo and a column
 * combo, and picking a table refills that side's columns through handleGenericObjectListener. The
 * two checkboxes decide which column set RefractionContext returns and which merge passes Run
 * performs, each pass being one applyMerge call with its own column-name prefix. Callers open the
 * dialog with display(), which refreshes both column lists before showing it. Handlers catch every
 * exception and report it to ExceptionMonitor instead of throwing.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

public class JdbcMergeDialog extends JDialog implements ActionListener,GenericObjectListener.Listener
{
  protected JButton           runButton        = new JButton(labels[6]);
  protected JButton           cancelButton     = new JButton(labels[26]);
  protected ComboStringListWrapper  jdbcColumnsLeftMerge        = new ComboStringListWrapper();
  protected ComboStringListWrapper  jdbcTablesLeftMerge         = new ComboStringListWrapper();
  protected JButton           extraButton       = null;
  protected ComboStringListWrapper  jdbcColumnsRightMerge       = new ComboStringListWrapper();
  protected ComboStringListWrapper  jdbcTablesRightMerge        = new ComboStringListWrapper();
  protected JButton           auxButton         = null;
  /**
   * The two checkboxes select the column set: both checked lists getColumnNames(table, true), only
   * the first lists primary columns, only the second lists secondary columns. On Run, each checked
   * box triggers one merge pass.
   */
  protected JCheckBox         jdbcCheckSampleColumnName   = new JCheckBox(labels[17]);
  protected JCheckBox         jdbcCheckSampleColumnName_2 = new JCheckBox(labels[25]);


  /**
   * sTableName becomes the preferred selection of both table combos, and both combos receive the
   * same list of table names from RefractionContext.
   */
  public JdbcMergeDialog(String sTableName)
  {
    try
    {
      this.getContentPane().setLayout(new BorderLayout());

      LinearLayoutWidget m_layout=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

      {
        GridLayoutWidget grid_layout=m_layout.createGridLayoutWidget(3, labels[23], 0);
        {
          grid_layout.addSimple(0, new JLabel(labels[4]),  jdbcTablesLeftMerge);
          grid_layout.addSimple(1, new JLabel( labels[10]), jdbcColumnsLeftMerge);
        };
      };
      {
        GridLayoutWidget grid_layout=m_layout.createGridLayoutWidget(3, labels[0], 0);
        {
          grid_layout.addSimple(0, new JLabel(labels[20]), jdbcTablesRightMerge);
          grid_layout.addSimple(1, new JLabel(labels[3]), jdbcColumnsRightMerge);
        };
      };

      // Both table combos notify this dialog, so changing either table reloads that side's column
      // combo.
      jdbcTablesLeftMerge.listener().addListener(this);
      jdbcTablesRightMerge.listener().addListener(this);


      jdbcTablesLeftMerge.setPreferredSelected (sTableName);
      jdbcTablesRightMerge.setPreferredSelected(sTableName);

      {
        ArrayList<String> sTmp = RefractionContext.getInstance().getTableNames();

        jdbcTablesLeftMerge.setStringArray(sTmp);
        jdbcTablesRightMerge.setStringArray(sTmp);
      };

      {
        LinearLayoutWidget horizontal_layout=m_layout.createHorizontal(3, labels[12], 0);
        {
          horizontal_layout.addComponent(jdbcCheckSampleColumnName, 0);
          horizontal_layout.addComponent(jdbcCheckSampleColumnName_2, 0);
        };
      }

      // Both boxes start checked, so the full column list appears first and Run starts enabled.
      jdbcCheckSampleColumnName.setSelected(true);
      jdbcCheckSampleColumnName_2.setSelected(true);

      jdbcCheckSampleColumnName.addActionListener(this);
      jdbcCheckSampleColumnName_2.addActionListener(this);

      LinearLayoutWidget bottom_layout=new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
      {
        bottom_layout.addComponent(runButton, 0);
        bottom_layout.addComponent(cancelButton, 0);
      };

      runButton.addActionListener(this);
      cancelButton.addActionListener(this);


      {
        bottom_layout.addStretch(10);
      };


      getContentPane().add(  m_layout, BorderLayout.CENTER);
      getContentPane().add(bottom_layout, BorderLayout.SOUTH);

      // The window close box only hides the dialog, while Cancel disposes it.
      this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
      this.pack();
      // Widens the packed size by 100 pixels and keeps the packed height.
      this.setSize(this.getSize().width+100,this.getSize().height);
      this.setTitle(labels[8]);
      this.setLocationRelativeTo(null);
    }
    catch(Exception E)
    {
      ExceptionMonitor.add(E);
    }
  }

  /**
   * Empty hook that display() calls before refreshing the column lists; subclasses can override it
   * to set up state first.
   */
  protected void prepare()
  {
  }

  /**
   * A is the combo that fired; any other source is ignored.
   */
  public void handleGenericObjectListener(Object A,Object N)
  {
    try
    {
      if(A==jdbcTablesRightMerge)
      {
        updateRightColumns();
        return;
      };

      if(A==jdbcTablesLeftMerge)
      {
        updateLeftColumns();
        return;
      };
    }
    catch(Exception E)
    {
      ExceptionMonitor.add(E);
    }
  }



  /**
   * Reloads both table combos from one fresh call to getTableNames, so both sides offer the same
   * tables.
   */
  protected void reloadTables()
  {
    try
    {
      ArrayList<String> sTmp=RefractionContext.getInstance().getTableNames();

      jdbcTablesLeftMerge.setStringArray(sTmp);
      jdbcTablesRightMerge.setStringArray(sTmp);
    }
    catch(Exception E)
    {
      ExceptionMonitor.add(E);
    }
  }

  protected void updateLeftColumns()
  {
    try
    {
      jdbcColumnsLeftMerge.removeAllItems();
      ArrayList<String>  sColumns_left=null;

      String sJdbcTable=jdbcTablesLeftMerge.getSelectedString();

      // Only one of the three checked combinations can match, so at most one lookup runs.
      if((jdbcCheckSampleColumnName.isSelected()==true) && (jdbcCheckSampleColumnName_2.isSelected()==true))
      {
        sColumns_left=RefractionContext.getInstance().getColumnNames(sJdbcTable, true);
      };
      if((jdbcCheckSampleColumnName.isSelected()==true) && (jdbcCheckSampleColumnName_2.isSelected()==false))
      {
        sColumns_left=RefractionContext.getInstance().getPrimaryColumnNames(sJdbcTable);
      };
      if((jdbcCheckSampleColumnName.isSelected()==false) && (jdbcCheckSampleColumnName_2.isSelected()==true))
      {
        sColumns_left=RefractionContext.getInstance().getSecondaryColumnNames(sJdbcTable);
      };

      // With neither box checked no branch runs, sColumns_left stays null and the combo stays
      // empty after removeAllItems.
      if(sColumns_left!=null)
      {
        jdbcColumnsLeftMerge.setStringArray(sColumns_left);
      };

      // the merge can only run when at least one of the two kinds is selected
      this.runButton.setEnabled(jdbcCheckSampleColumnName.isSelected()||jdbcCheckSampleColumnName_2.isSelected());
    }
    catch(Exception E)
    {
      ExceptionMonitor.add(E);
    }
  }
  /**
   * Follows the same choice of column set as updateLeftColumns but leaves the Run button alone,
   * because the left refresh already sets it.
   */
  protected void updateRightColumns()
  {
    try
    {
      jdbcColumnsRightMerge.removeAllItems();
      ArrayList<String>  sColumns_right=null;
      String sJdbcTable_2=jdbcTablesRightMerge.getSelectedString();

      if((jdbcCheckSampleColumnName.isSelected()==true) && (jdbcCheckSampleColumnName_2.isSelected()==true))
      {
        sColumns_right=RefractionContext.getInstance().getColumnNames(sJdbcTable_2, true);
      };
      if((jdbcCheckSampleColumnName.isSelected()==true) && (jdbcCheckSampleColumnName_2.isSelected()==false))
      {
        sColumns_right=RefractionContext.getInstance().getPrimaryColumnNames(sJdbcTable_2);
      };

      if((jdbcCheckSampleColumnName.isSelected()==false) && (jdbcCheckSampleColumnName_2.isSelected()==true))
      {
        sColumns_right=RefractionContext.getInstance().getSecondaryColumnNames(sJdbcTable_2);
      };

      if(sColumns_right!=null)
      {
        jdbcColumnsRightMerge.setStringArray(sColumns_right);
      };
    }
    catch(Exception E)
    {
      ExceptionMonitor.add(E);
    }
  }

  public void display()
  {
    try
    {
      prepare();
      updateLeftColumns();
      updateRightColumns();
    // On a modal dialog setVisible(true) blocks until the dialog is hidden, so the column lists
    // must be filled before this call and requestFocus runs only after it closes.
    this.setVisible(true);
    this.requestFocus();
    }
    catch(Exception E)
    {
      ExceptionMonitor.add(E);
    }
  }

  /**
   * Reads the id and chosen column from both tables, then overwrites the right table's chosen
   * column with the left values for matching ids and writes that column back through JDBC_RIGHT.
   * sColNamePre is used as the query name, inside both query strings and as the start of each id
   * column name.
   */
  protected void applyMerge(String sColNamePre)
  {
    boolean  bExecute=DatabaseTabPane.isGeometryDisabled();

    try
    {
      String sColumnSelected_MergeRight_1=jdbcColumnsRightMerge.getSelectedString();
      String sColumnSelected_MergeLeft_1=jdbcColumnsLeftMerge.getSelectedString();
      String sTableSelected_MergeRight_1=jdbcTablesRightMerge.getSelectedString();
      String sTableSelected_MergeLeft_1=jdbcTablesLeftMerge.getSelectedString();

      DatabaseConnection JDBC_RIGHT=RefractionContext.getInstance().getConnection(sTableSelected_MergeRight_1);
      DatabaseConnection JDBC_LEFT =RefractionContext.getInstance().getConnection( sTableSelected_MergeLeft_1);

      String sQRY=String.format(labels[18], sColNamePre, sColumnSelected_MergeRight_1, sColNamePre);

      Table_Abstract JT=JDBC_RIGHT.query(sColNamePre, sQRY, 0X0989680);

      // The id column is found by the prefix joined with a label, so the two passes look up
      // different id columns.
      int    id_index   =JT.column_indexOfColumn(sColNamePre+labels[13]);
      int    value_index=JT.column_indexOfColumn(sColumnSelected_MergeRight_1);

      // maps each id to its row in the right table
      HashMap_Integer mLV=new HashMap_Integer();

      // Maps each id to its row number in the right table; when an id appears twice, put keeps the
      // later row.
      for(int nR=0; nR<JT.row_count(); nR++)
      {
        int nID    =JT.getInt(nR, id_index);
        mLV.put(nID, nR);

        if(bExecute==true)
        {
          return;
        };
      };

      String sQRY_1=String.format(labels[2], sColNamePre, sColumnSelected_MergeLeft_1, sColNamePre);

      Table_Abstract JT_01=JDBC_LEFT.query(sColNamePre, sQRY_1, 0X0989680);

      id_index   =JT_01.column_indexOfColumn(sColNamePre+labels[15]);
      int value_index_01=JT_01.column_indexOfColumn(sColumnSelected_MergeLeft_1);

      // For example, if right rows 0 and 1 hold ids 7 and 9, a left row with id 9 and value 2.5
      // sets the chosen column of right row 1 to 2.5. Values pass through getDouble and putDouble,
      // so they are carried as doubles.
      for(int nR=0; nR<JT_01.row_count(); nR++)
      {
        int nID_01 =JT_01.getInt(nR, id_index);
        int nRW_OUT=mLV.get(nID_01);

        double  nValue_01 = JT_01.getDouble(nR, value_index_01);

        // Changes only the in-memory right table; nothing reaches the database until updateColumn
        // below.
        JT.putDouble(nRW_OUT, value_index, nValue_01);

        if(bExecute==true)
        {
          return;
        };
      };

      // Writes back only the chosen right column of the modified table.
      JDBC_RIGHT.updateColumn(JT, sColumnSelected_MergeRight_1);
    }
    catch(Exception E)
    {
      ExceptionMonitor.add(E);
    }
  }
  @Override
  public void actionPerformed(ActionEvent E)
  {
    try
    {
      // Toggling a box changes which column set is valid, so both sides are reloaded together.
      if((E.getSource()==jdbcCheckSampleColumnName) ||
         (E.getSource()==jdbcCheckSampleColumnName_2))
      {
        updateLeftColumns();
        updateRightColumns();

        return;
      };
      if(E.getSource()==runButton)
      {
        String str=jdbcColumnsRightMerge.getSelectedString();

        // Refuses to run when the chosen right column matches either of two labels, and shows an
        // error instead.
        if(str.equalsIgnoreCase(labels[1])||str.equalsIgnoreCase(labels[22]))
        {
          JOptionPane.showMessageDialog(null, labels[11], labels[14], JOptionPane.ERROR_MESSAGE);

          return;
        };
        int nX=JOptionPane.showConfirmDialog(null, labels[21]+str, "",  JOptionPane.YES_NO_OPTION);
        // YES_OPTION is 0, so No or closing the confirmation box cancels the merge.
        if(nX!=0)
        {
          return;
        };

        // When both boxes are checked, two passes run in order, each with its own prefix.
        if(jdbcCheckSampleColumnName.isSelected())
        {
          applyMerge(labels[24]);
        };
        if(jdbcCheckSampleColumnName_2.isSelected())
        {
          applyMerge(labels[7]);
        };

        // applyMerge catches its own exceptions, so this message appears after the passes even
        // when one failed.
        JOptionPane.showMessageDialog(null, labels[5], labels[9], JOptionPane.INFORMATION_MESSAGE);
        return;
      };

      if(E.getSource()==cancelButton)
      {
        this.dispose();
        return;
      };
    }
    catch(Exception Er)
    {
      ExceptionMonitor.add(Er);
    }
  }

  /**
   * Being static, the array is built when the class initializes, before any instance field
   * initializer above reads it.
   */
  private static final String[] labels = init_labels();

  // Decodes the labels from two encoded strings; every entry is preceded by its length.
  private static String[] init_labels() {
    String[] strings = new String[27];
    java.util.Arrays.fill(strings, "");
    int  index   = 0;
    String s =                                          "";
    int  length  = "".length();
    char chara   = '\u0019';
    int  index2  = -1;
    int  key     = 55;
    boolean second = false;
    while (length > 0) {
      index2++;
      char[] chars = s.substring(index2, index2+chara).toCharArray();
      for (int i = 0; i < chars.length; i++) {
        int mask;
        switch (i % 7) {
          case 0:
            mask = 5;
            break;
          case 1:
            mask = 68;
            break;
          case 2:
            mask = 77;
            break;
          case 3:
            mask = 28;
            break;
          case 4:
            mask = 92;
            break;
          case 5:
            mask = 48;
            break;
          default:
            mask = 80;
            break;
        };
        chars[i] = (char) (chars[i] ^ (key ^ mask));
      };
      strings[index++] = new String(chars).intern();
      index2 += chara;
      if (index2 < length) {
        chara = s.charAt(index2);
        continue;
      };
      if (second) {
        break;
      };
      s = "";
      length = "".length();
      chara = '\u0017';
      index2 = -1;
      key = 126;
      second = true;
    };
    return (strings);
  }
}
