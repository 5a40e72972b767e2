package com.BrasaLin.Refraction;

public class ControlFlow
{
}
