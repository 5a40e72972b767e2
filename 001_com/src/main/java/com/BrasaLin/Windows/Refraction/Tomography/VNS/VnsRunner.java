package com.BrasaLin.Windows.Refraction.Tomography.VNS;

public class VnsRunner { public enum VnsMode { InteractivePicks } }
