package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

// the kinds of layer of a delay time model
public enum LayerType
{
	/**
	 * separate from DelayTimeModel.LayerType, which shadows it inside that class.
	 */
	Free, Refracting, Base, UpholeSurvey
}
