package com.BrasaLin.Refraction.DelayTime;

public class DelayTimeWriter
{
}
