package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

public class WizardState { }
