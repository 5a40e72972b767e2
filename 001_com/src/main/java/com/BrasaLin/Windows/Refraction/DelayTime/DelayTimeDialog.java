package com.BrasaLin.Windows.Refraction.DelayTime;

public class DelayTimeDialog extends javax.swing.JDialog { public DelayTimeDialog(boolean b) {} }
