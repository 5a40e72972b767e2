package com.BrasaLin.Windows.Refraction.Picking;

public class PickListWindow extends javax.swing.JPanel { }
