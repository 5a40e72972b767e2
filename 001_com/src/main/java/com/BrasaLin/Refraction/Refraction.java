package com.BrasaLin.Refraction;

public class Refraction
{
}
