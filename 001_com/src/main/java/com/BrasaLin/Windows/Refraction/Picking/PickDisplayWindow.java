package com.BrasaLin.Windows.Refraction.Picking;

public class PickDisplayWindow extends javax.swing.JPanel { }
