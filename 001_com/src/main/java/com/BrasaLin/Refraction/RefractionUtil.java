package com.BrasaLin.Refraction;

public class RefractionUtil
{
}
