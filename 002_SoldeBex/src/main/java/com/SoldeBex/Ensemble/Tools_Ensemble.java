package com.SoldeBex.Ensemble;

public class Tools_Ensemble
{
}
