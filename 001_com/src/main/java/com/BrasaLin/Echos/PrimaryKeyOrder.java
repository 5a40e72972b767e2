/*
 * Translates primary key sort orders to and from native integer codes; PrimaryKeyUnknown takes 0,
 * so a zero code decodes to it.
 */
package com.BrasaLin.Echos;

/*!
 *  Native enumeration, passed to and from the native side as its integer value.
 */
public enum PrimaryKeyOrder {
  PrimaryKeyUnknown(0),
  PrimaryKeyAscending(1),
  PrimaryKeyDescending(2);

  private final int swigValue;

  PrimaryKeyOrder(int swigValue) {
    this.swigValue = swigValue;
  }

  public final int swigValue() {
    return swigValue;
  }

  public final int value() {
    return swigValue;
  }

  /**
   * Compares each constant's code in turn; codes outside 0 to 2, such as -1, throw
   * IllegalArgumentException rather than mapping to unknown.
   */
  public static PrimaryKeyOrder swigToEnum(int swigValue) {
    for (PrimaryKeyOrder item : PrimaryKeyOrder.values())
      if (item.swigValue == swigValue)
        return item;
    throw new IllegalArgumentException("" + PrimaryKeyOrder.class + "" + swigValue);
  }

  public static PrimaryKeyOrder fromValue(int swigValue) {
    return swigToEnum(swigValue);
  }

  public static PrimaryKeyOrder fromInt(int swigValue) {
    return swigToEnum(swigValue);
  }
}
