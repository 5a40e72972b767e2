package com.BrasaLin.Windows.Refraction;

public class XtParadigmSurveyParams extends com.SoldeBex.Windows.Shared.LinearLayoutWidget { public enum ImportContext { Statics; public static ImportContext[] getContexts() { return null; } } public XtParadigmSurveyParams(int gap, ImportContext s) { super(Direction.Vertical, gap, null); } }
