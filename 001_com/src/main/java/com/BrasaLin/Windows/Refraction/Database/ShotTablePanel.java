package com.BrasaLin.Windows.Refraction.Database;

public class ShotTablePanel extends javax.swing.JPanel { }
