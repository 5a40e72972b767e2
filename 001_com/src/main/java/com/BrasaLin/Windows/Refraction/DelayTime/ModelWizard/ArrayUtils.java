package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

public class ArrayUtils { public ArrayUtils(ModelItem item) {} public void apply() {} public static String[] getFlags() { return new String[0]; } }
