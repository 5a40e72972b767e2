/*
 * Carries a native address as a long; getCPtr gives 0 for a null wrapper, as does the empty
 * constructor.
 */
package com.BrasaLin.Echos;

/*!
 *  Opaque wrapper around a native pointer.
 */
public class NativeSurveyData {
  private long cPtr;

  protected NativeSurveyData(long cPtr, boolean cMemoryOn) {
    this.cPtr = cPtr;
  }

  protected NativeSurveyData() {
    this(0, false);
  }

  protected static long getCPtr(NativeSurveyData obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }

}
