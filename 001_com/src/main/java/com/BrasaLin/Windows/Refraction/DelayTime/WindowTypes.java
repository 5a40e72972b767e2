package com.BrasaLin.Windows.Refraction.DelayTime;

public class WindowTypes { public enum TableKind { Picks } public enum Type { Picks } }
