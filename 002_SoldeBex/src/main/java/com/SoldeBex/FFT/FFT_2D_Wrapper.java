package com.SoldeBex.FFT;

public class FFT_2D_Wrapper
{
}
