package com.BrasaLin.Refraction;

public class PickingModel
{
	public enum ControlPointMode
	{
		ControlPointAdd, ControlPointSelect, ControlPointKill
	}

	public enum PickColumn
	{
		FirstBreak, Peak, Trough
	}
}
