package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

// the parameters of a layer
public enum ParameterKind
{
	/**
	 * Thickness maps to a layer's horizon column in CallGuard.columnNameFor.
	 */
	Elevation, Velocity, DelayTime, Thickness
}
