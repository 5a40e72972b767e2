/*
 * Maps file kinds to the integer codes that cross the native boundary, and back; each constant
 * keeps its code in swigValue.
 */
package com.BrasaLin.Echos;

/*!
 *  Native enumeration, passed to and from the native side as its integer value.
 */
public enum FileType {
  FileTypeUnknown(0),
  FileTypeTrace(1),
  FileTypeGather(2),
  FileTypeVelocity(3),
  FileTypeHorizon(4);

  private final int swigValue;

  FileType(int swigValue) {
    this.swigValue = swigValue;
  }

  public final int swigValue() {
    return swigValue;
  }

  public final int value() {
    return swigValue;
  }

  /**
   * Linear search over values(); an integer with no constant, such as 5, throws
   * IllegalArgumentException instead of returning null.
   */
  public static FileType swigToEnum(int swigValue) {
    for (FileType item : FileType.values())
      if (item.swigValue == swigValue)
        return item;
    throw new IllegalArgumentException("" + FileType.class + "" + swigValue);
  }

  public static FileType fromValue(int swigValue) {
    return swigToEnum(swigValue);
  }

  public static FileType fromInt(int swigValue) {
    return swigToEnum(swigValue);
  }
}
