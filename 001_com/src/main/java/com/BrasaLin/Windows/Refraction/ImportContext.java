package com.BrasaLin.Windows.Refraction;

public class ImportContext { public static ImportContext current; }
