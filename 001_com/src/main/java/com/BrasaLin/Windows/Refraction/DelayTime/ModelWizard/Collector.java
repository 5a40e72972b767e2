package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

public class Collector {}
