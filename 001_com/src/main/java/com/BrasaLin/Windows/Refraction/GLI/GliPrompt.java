package com.BrasaLin.Windows.Refraction.GLI;

public class GliPrompt { }
