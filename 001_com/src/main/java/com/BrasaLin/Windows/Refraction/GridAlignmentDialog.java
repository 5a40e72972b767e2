/*
 * Shows a modal form where the user edits a grid's inline angle in degrees, its origin X and Y,
 * and a single bin size, then writes those values to both a RotatedGrid and a Grid3D_Conversion.
 * The constructor fills the fields from the caller's angle and origin and from the grid's spacing,
 * then lays them out above the OK and Cancel buttons. On OK, actionPerformed reads each field with
 * a fallback value and bounds, updates the grid, and then calls applyGridSettings to push the same
 * fields into the conversion. Cancel only closes the window, and errors go to ExceptionMonitor
 * instead of being thrown.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.RotatedGrid;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;

/**
* The GridAlignmentDialog allows the user to change the grid alignment.
*/
public class GridAlignmentDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
  {
  /**
  * The main interface to move, rotate and resize grids.
  */
  protected Grid3D_Conversion conversion;

  /**
  * The rotated grid whose angle, spacing and origin are edited.
  */
  protected RotatedGrid geometry;

  /**
  * Widgets inside the application.
  */
  protected JButton okButton = new JButton(labels[4]);
  protected JButton cancelButton = new JButton(labels[5]);
  /**
   * The fields start empty; the constructor fills them with the angle and bin size to two decimals
   * and the origin to one.
   */
  protected JTextField angleField = new JTextField("");
  protected JTextField originXField = new JTextField("");
  protected JTextField originYField = new JTextField("");
  protected JTextField binSizeField = new JTextField("");

  /**
  * Creates an alignment dialog for changing the inline and crossline bin size and orientation.
  */
  public GridAlignmentDialog(Grid3D_Conversion conversion, RotatedGrid geometry, double angle, double x, double y)
    {
    try {
      this.conversion = conversion;
      this.geometry = geometry;

      // Create the form widget
      getContentPane().setLayout(new BorderLayout());
      GridLayoutWidget formWidget = new GridLayoutWidget(3, null);
      // The angle and origin shown come from the constructor arguments, not from geometry, so they
      // match the grid only if the caller passed its values.
      angleField.setText(Tools_Strings.getString(angle, 2));
      originXField.setText(Tools_Strings.getString(x, 1));
      originYField.setText(Tools_Strings.getString(y, 1));
      binSizeField.setText(Tools_Strings.getString(geometry.getSpacing(), 2));

      // row++ moves down after each field, so the rows run angle, origin X, origin Y, bin size,
      // each with its label in column 0 and its field in column 1.
      int row = 0;
      formWidget.createLabel(labels[1], row, 0); formWidget.addComponent(angleField, row++, 1, 1.0, 10.0);
      formWidget.createLabel(labels[3], row, 0); formWidget.addComponent(originXField, row++, 1, 1.0, 10.0);
      formWidget.createLabel(labels[7], row, 0); formWidget.addComponent(originYField, row++, 1, 1.0, 10.0);
      formWidget.createLabel(labels[6], row, 0); formWidget.addComponent(binSizeField, row++, 1, 1.0, 10.0);

      // Create a widget for the OK and Cancel buttons
      LinearLayoutWidget buttonWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
      buttonWidget.addComponent(okButton, 0);
      buttonWidget.addComponent(cancelButton, 0);
      okButton.addActionListener(this);
      cancelButton.addActionListener(this);
      buttonWidget.addStretch(10);

      // Add widgets to main form
      getContentPane().add(formWidget, BorderLayout.CENTER);
      getContentPane().add(buttonWidget, BorderLayout.SOUTH);
      // Application modality makes setVisible below block until the dialog is disposed, so the
      // constructor returns only after the user closes it.
      setModalityType(ModalityType.APPLICATION_MODAL);
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      pack();
      setTitle(labels[0]);
      setLocationRelativeTo(null);
      setVisible(true);
      requestFocus();
      }
    catch (Exception e) { ExceptionMonitor.add(e); }
    }

  // Nothing to do in this generic method
  public void handleGenericObjectListener(Object sendingObject, Object message) { }

  protected void applyGridSettings()
    {
    try {
      // The conversion stores the angle in radians, so it is turned into degrees to serve as the
      // fallback; 0.5236 rad gives about 30 degrees.
      double angle = conversion.inlineAngle() * 180 / Math.PI;
      angle = Tools_Widget.extractDouble(angleField, angle, -360, 360);
      // The angle is converted back to radians, so 45 degrees becomes 45 × π / 180 ≈ 0.7854.
      conversion.setInlineAngle(angle * Math.PI / 180);

      // One value bounded to 10 to 2000 is passed as both the inline and crossline size, so the
      // two sizes always end up equal here.
      double binSize = Tools_Widget.extractDouble(binSizeField, 100, 10, 2000);
      conversion.setBinSize(binSize, binSize);

      // The origin is bounded only by the full double range, and the conversion's current origin
      // is the fallback.
      double x = Tools_Widget.extractDouble(originXField, conversion.originX(), -Double.MAX_VALUE, Double.MAX_VALUE);
      double y = Tools_Widget.extractDouble(originYField, conversion.originY(), -Double.MAX_VALUE, Double.MAX_VALUE);
      conversion.setOrigin(x, y);
      }
    catch (Exception e) { ExceptionMonitor.add(e); }
    }

  /**
  * Responds to user input
  */
  public void actionPerformed(ActionEvent e)
    {
    try {
      // Did the user click the OK button
      if (e.getSource() == okButton) {

        // The grid is updated first, using its own current values as fallbacks. applyGridSettings
        // then reads the same fields again for the conversion.
        double angle = geometry.getAngle() * 180 / Math.PI;
        angle = Tools_Widget.extractDouble(angleField, angle, -360, 360);
        geometry.setAngle(angle * Math.PI / 180);

        // These spacing bounds of 10 to 2000 match the bin size bounds used in applyGridSettings.
        double spacing = Tools_Widget.extractDouble(binSizeField, geometry.getSpacing(), 10, 2000);
        geometry.setSpacing(spacing);

        double x = Tools_Widget.extractDouble(originXField, geometry.getOriginX(), -Double.MAX_VALUE, Double.MAX_VALUE);
        double y = Tools_Widget.extractDouble(originYField, geometry.getOriginY(), -Double.MAX_VALUE, Double.MAX_VALUE);
        geometry.setOrigin(x, y);

        applyGridSettings();

        dispose();
        }

      // Did the user click the Cancel button
      if (e.getSource() == cancelButton) {
        // Cancel disposes the dialog without writing to either the grid or the conversion.
        dispose();
        }
      }
    catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

  /**
  * The labels displayed by this system.
  */
  private static final String[] labels;

  // Decodes the label strings from their encoded form
  static
    {
    // This block runs when the class loads, before any instance field initializer reads labels, so
    // the button captions can index the array. All nine slots are pre-filled, so no entry is null.
    String[] decoded = new String[9];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String data = "";
    int dataLength = data.length();
    char chunkLength = '\u0012';
    int position = -1;
    int key = 69;
    boolean secondPart = false;
    // Each pass takes one chunk, whose length is given by the character before it, and XORs each
    // character with the key combined with a mask that repeats every seven positions. When the
    // first string runs out, a second string is read the same way with its own key and first chunk
    // length.
    while (dataLength > 0) {
      position++;
      char[] chars = data.substring(position, position + chunkLength).toCharArray();
      for (int index = 0; index < chars.length; index++) {
        int mask;
        switch (index % 7) {
          case 0: mask = 22; break;
          case 1: mask = 71; break;
          case 2: mask = 67; break;
          case 3: mask = 35; break;
          case 4: mask = 80; break;
          case 5: mask = 53; break;
          default: mask = 4; break;
          }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
      decoded[count++] = new String(chars).intern();
      position += chunkLength;
      if (position < dataLength) {
        chunkLength = data.charAt(position);
        continue;
        }
      if (secondPart)
        break;
      secondPart = true;
      data = "";
      dataLength = data.length();
      chunkLength = '\b';
      position = -1;
      key = 37;
      }
    labels = decoded;
    }
  }
