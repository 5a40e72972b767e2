/*
 * Converts parameter keys to and from the integer codes exchanged with native code; codes run 0 to
 * 3 in declaration order.
 */
package com.BrasaLin.Echos;

/*!
 *  Native enumeration, passed to and from the native side as its integer value.
 */
public enum ParameterKey {
  DsIgAxisType(0),
  DsIprimaryKey(1),
  DsIsecondaryKey(2),
  DsItertiaryKey(3);

  private final int swigValue;

  ParameterKey(int swigValue) {
    this.swigValue = swigValue;
  }

  public final int swigValue() {
    return swigValue;
  }

  public final int value() {
    return swigValue;
  }

  /**
   * Scans every constant for a matching code; an unmatched code, say 7, raises
   * IllegalArgumentException, and fromValue and fromInt both delegate here.
   */
  public static ParameterKey swigToEnum(int swigValue) {
    for (ParameterKey item : ParameterKey.values())
      if (item.swigValue == swigValue)
        return item;
    throw new IllegalArgumentException("" + ParameterKey.class + "" + swigValue);
  }

  public static ParameterKey fromValue(int swigValue) {
    return swigToEnum(swigValue);
  }

  public static ParameterKey fromInt(int swigValue) {
    return swigToEnum(swigValue);
  }
}
