package com.BrasaLin.Windows.Refraction.Tomography.VNS;

public class TomographyPanel extends javax.swing.JPanel { }
