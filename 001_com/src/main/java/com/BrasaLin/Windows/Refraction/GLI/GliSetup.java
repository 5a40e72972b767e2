package com.BrasaLin.Windows.Refraction.GLI;

public class GliSetup { }
