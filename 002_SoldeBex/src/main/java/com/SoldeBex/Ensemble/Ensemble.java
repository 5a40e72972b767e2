package com.SoldeBex.Ensemble;

public class Ensemble
{
}
