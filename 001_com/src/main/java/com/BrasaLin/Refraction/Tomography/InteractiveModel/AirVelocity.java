package com.BrasaLin.Refraction.Tomography.InteractiveModel;

public class AirVelocity
{
}
