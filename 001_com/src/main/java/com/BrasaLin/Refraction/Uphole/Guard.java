package com.BrasaLin.Refraction.Uphole;

public class Guard
{
}
