package com.BrasaLin.Windows.Refraction.Picking;

public class PickLauncher { public enum PickMode { FFIDPointNumber, FFID, Coords, CombinedLinePoint, LinePoint } }
