package com.BrasaLin.Refraction.Tomography;

public class VelocityModel
{
}
