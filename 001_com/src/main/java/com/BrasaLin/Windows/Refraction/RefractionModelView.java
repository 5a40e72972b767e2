package com.BrasaLin.Windows.Refraction;

public class RefractionModelView extends javax.swing.JPanel { public enum Display { Velocity, Time } }
