/*
 * Wraps a ModelItem; its toString returns an empty string instead of describing the model.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

public class ModelWrapper
{
	ModelItem model;
	public ModelWrapper(ModelItem model)
	{
		this.model = model;
	}
	public ModelItem getModel()
	{
		return model;
	}
	@Override
	public String toString()
	{
		return "";
	}
}
