package com.BrasaLin.Windows.Refraction.Tomography;

public class EikonalRunner { public enum SolverKind { Eikonal3D, FWI3D } public enum PickSource { InteractivePicks, Linear } }
