package com.SoldeBex.FFT;

public class FFT_1D_Wrapper
{
}
