package com.BrasaLin.Windows.Refraction.Picking;

public class SymbolTableModel { }
