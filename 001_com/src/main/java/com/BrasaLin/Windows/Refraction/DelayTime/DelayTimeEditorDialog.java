package com.BrasaLin.Windows.Refraction.DelayTime;

public class DelayTimeEditorDialog extends javax.swing.JDialog { public DelayTimeEditorDialog(WindowTypes.TableKind k, boolean b) {} public DelayTimeEditorDialog(WindowTypes.Type k, boolean b) {} }
