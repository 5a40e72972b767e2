package com.BrasaLin.Windows.Refraction.DelayTime;

public class ColorPalette { public static java.awt.Color getOpaqueColor(int i) { return null; } }
