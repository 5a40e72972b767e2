package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.Range_Double;

/**
 * The value range a chart shows along one axis.
 */
public class RangeModel extends Range_Double
{
}
