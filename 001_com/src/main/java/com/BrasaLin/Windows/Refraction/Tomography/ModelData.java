package com.BrasaLin.Windows.Refraction.Tomography;

public class ModelData extends javax.swing.JPanel { }
