package com.BrasaLin.Windows.Refraction.Database;

public class DialogState { public static DialogState current; }
