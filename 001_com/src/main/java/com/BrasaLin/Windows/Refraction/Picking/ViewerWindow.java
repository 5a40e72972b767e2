package com.BrasaLin.Windows.Refraction.Picking;

public class ViewerWindow extends javax.swing.JPanel { }
