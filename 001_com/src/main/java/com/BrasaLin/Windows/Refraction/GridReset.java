package com.BrasaLin.Windows.Refraction;

public class GridReset { }
