/*
 * Static helpers that allocate, free, read and write native float, int and double arrays through
 * EchosInterfaceJNI. Java code only ever holds a typed wrapper around the native pointer. Each
 * newXxxArray call must be paired with the matching deleteXxxArray, because the wrappers have no
 * cleanup of their own. Between those two calls, the item getters and setters pass the wrapped
 * pointer and the index straight to native code.
 */
package com.BrasaLin.Echos;

public class ArrayHelpers {

    public static FloatArray newFloatArray( int size ) {
        // A zero pointer from native allocation becomes null, so callers must check the result
        // before using it.
        long cPointer = EchosInterfaceJNI.new_floatArray(size);

        // The wrapper is built with the ownership flag off and has no finalizer, so only
        // deleteFloatArray frees this memory.
        return ( cPointer == 0 ? null : new FloatArray( cPointer, false ) );
    }

    public static void deleteFloatArray( FloatArray array ) {
        // A null array reaches native code as pointer 0, since getCPtr maps null to 0.
        EchosInterfaceJNI.delete_floatArray( FloatArray.getCPtr( array ) );
    }

    public static float getFloatItem( FloatArray array, int i ) {
        // The index is not range-checked in Java; it is handed to native code as given.
        return EchosInterfaceJNI.floatArray_getitem( FloatArray.getCPtr( array ), i );
    }

    public static void setFloatItem( FloatArray array, int i, float value ) {
        EchosInterfaceJNI.floatArray_setitem( FloatArray.getCPtr( array ), i, value );
    }



    public static IntArray newIntArray( int size ) {
        long cPointer = EchosInterfaceJNI.new_intArray(size);

        return ( cPointer == 0 ? null : new IntArray( cPointer, false ) );
    }

    public static void deleteIntArray( IntArray array ) {
        EchosInterfaceJNI.delete_intArray( IntArray.getCPtr( array ) );
    }

    public static int getIntItem( IntArray array, int i ) {
        return EchosInterfaceJNI.intArray_getitem( IntArray.getCPtr( array ), i );
    }

    public static void setIntItem( IntArray array, int i, int value ) {
        EchosInterfaceJNI.intArray_setitem( IntArray.getCPtr( array ), i, value );
    }


    public static DoubleArray newDoubleArray( int size ) {
        long cPointer = EchosInterfaceJNI.new_doubleArray(size);

        return ( cPointer == 0 ? null : new DoubleArray( cPointer, false ) );
    }

    public static void deleteDoubleArray( DoubleArray array ) {
        EchosInterfaceJNI.delete_doubleArray( DoubleArray.getCPtr( array ) );
    }

    public static double getDoubleItem( DoubleArray array, int i ) {
        return EchosInterfaceJNI.doubleArray_getitem( DoubleArray.getCPtr( array ), i );
    }

    public static void setDoubleItem( DoubleArray array, int i, double value ) {
        EchosInterfaceJNI.doubleArray_setitem( DoubleArray.getCPtr( array ), i, value );
    }


}
