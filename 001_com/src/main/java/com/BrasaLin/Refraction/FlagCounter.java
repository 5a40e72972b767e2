package com.BrasaLin.Refraction;

public class FlagCounter
{
}
