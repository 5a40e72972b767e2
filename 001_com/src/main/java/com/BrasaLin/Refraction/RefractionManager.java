package com.BrasaLin.Refraction;

public class RefractionManager
{
}
