/*
 * Maps header value types to native integer codes 0 to 5 and back; value() and swigValue() return
 * the same code.
 */
package com.BrasaLin.Echos;

/*!
 *  Native enumeration, passed to and from the native side as its integer value.
 */
public enum XtHeaderType {
  XtTypeUndefined(0),
  XtTypeShort(1),
  XtTypeInt(2),
  XtTypeFloat(3),
  XtTypeDouble(4),
  XtTypeString(5);

  private final int swigValue;

  XtHeaderType(int swigValue) {
    this.swigValue = swigValue;
  }

  public final int swigValue() {
    return swigValue;
  }

  public final int value() {
    return swigValue;
  }

  /**
   * Walks values() looking for the code; 6 or any other unlisted code throws
   * IllegalArgumentException, while 0 decodes to XtTypeUndefined.
   */
  public static XtHeaderType swigToEnum(int swigValue) {
    for (XtHeaderType item : XtHeaderType.values())
      if (item.swigValue == swigValue)
        return item;
    throw new IllegalArgumentException("" + XtHeaderType.class + "" + swigValue);
  }

  public static XtHeaderType fromValue(int swigValue) {
    return swigToEnum(swigValue);
  }

  public static XtHeaderType fromInt(int swigValue) {
    return swigToEnum(swigValue);
  }
}
