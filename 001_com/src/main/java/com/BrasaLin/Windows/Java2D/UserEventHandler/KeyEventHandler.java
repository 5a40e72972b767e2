package com.BrasaLin.Windows.Java2D.UserEventHandler;

public class KeyEventHandler
{
}
