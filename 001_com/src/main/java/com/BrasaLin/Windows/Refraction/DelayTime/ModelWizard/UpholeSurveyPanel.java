package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/**
 * Source of a layer parameter taken from an uphole survey table of the project:
 * the table, its station row, depth column and value are chosen as for a table source.
 */
public class UpholeSurveyPanel extends DelayModelPanel3
{
	public UpholeSurveyPanel(ModelItem owner, ParameterKind context)
	{
		super(owner, context);
	}

	@Override
	public LayerSettings getSettings()
	{
		LayerSettings result = super.getSettings();
		// null from the base is passed on; otherwise only the kind changes, and the table choices
		// stay the base panel's.
		if (result != null)
			result.kind = ModelKind.UpholeSurvey;
		return result;
	}
}
