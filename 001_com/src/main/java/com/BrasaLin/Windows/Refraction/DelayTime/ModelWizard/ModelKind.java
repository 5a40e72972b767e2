package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

// where the values of a layer parameter come from
public enum ModelKind
{
	/**
	 * UpholeSurvey is the kind that UpholeSurveyPanel sets on its settings.
	 */
	AsciiTable, DelayTimeModel, Database, Function, UpholeSurvey
}
