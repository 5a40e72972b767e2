package com.BrasaLin.Refraction.DelayTime;

public class DelayTimeSolver
{
}
