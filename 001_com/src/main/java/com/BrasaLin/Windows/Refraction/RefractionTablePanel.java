package com.BrasaLin.Windows.Refraction;

public class RefractionTablePanel extends javax.swing.JPanel { public enum ViewMode { Velocity, Time } }
