package com.BrasaLin.Windows.Java2D.TablePlot;

public class TablePlotModel
{
}
