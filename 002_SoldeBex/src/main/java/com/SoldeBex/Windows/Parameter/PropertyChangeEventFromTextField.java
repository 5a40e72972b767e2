/*
 * Extends a standard property-change event with three flags telling listeners whether a text
 * field's change came from a carriage return, a commit or an activation.
 */
package com.SoldeBex.Windows.Parameter;

import java.beans.PropertyChangeEvent;

public class PropertyChangeEventFromTextField extends PropertyChangeEvent {

  public PropertyChangeEventFromTextField(Object source, String propertyName, Object oldValue, Object newValue, boolean isCarriageReturn, boolean isCommitted, boolean isActivated) {
    super(source, propertyName, oldValue, newValue);
    this.isCarriageReturn = isCarriageReturn;
    this.isCommitted = isCommitted;
    this.isActivated = isActivated;
  }
  public boolean getIsCarriageReturn() { return isCarriageReturn; }
  public boolean getIsActivated() { return isActivated; }

  /**
   * The field initializers are always overwritten by the constructor, and isCommitted can only be
   * read through this package-private field.
   */
  boolean isActivated = false;
  boolean isCarriageReturn;
  boolean isCommitted = false;


}
