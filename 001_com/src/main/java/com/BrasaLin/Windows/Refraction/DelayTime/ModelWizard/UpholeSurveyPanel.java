package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

public class UpholeSurveyPanel extends DelayModelPanel3 { public UpholeSurveyPanel(ModelItem m, ParameterKind k) { super(m, k); } }
