package com.BrasaLin.Windows.Refraction;

public class PathSelector extends com.SoldeBex.Windows.Shared.LinearLayoutWidget { public enum PathSource { Statics, Geometry } public PathSource pathSource; public PathSelector(int gap, PathSource s) { super(Direction.Vertical, gap, null); } }
