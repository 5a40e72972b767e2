package com.BrasaLin.Windows.Refraction.Picking;

public class PickSummaryWindow extends javax.swing.JPanel { }
