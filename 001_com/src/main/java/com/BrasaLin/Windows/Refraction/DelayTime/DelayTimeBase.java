package com.BrasaLin.Windows.Refraction.DelayTime;

public abstract class DelayTimeBase extends javax.swing.JSplitPane { public DelayTimeBase(int id) {} public static String[] getStringArray() { return new String[0]; } }
