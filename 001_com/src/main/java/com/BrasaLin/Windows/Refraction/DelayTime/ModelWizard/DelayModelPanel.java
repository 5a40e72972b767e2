package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

public class DelayModelPanel extends javax.swing.JPanel { public DelayModelPanel(DelayModel m, CallGuard g) {} }
