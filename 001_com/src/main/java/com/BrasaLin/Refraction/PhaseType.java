/*
 * Phase kinds that picking follows; the picking model starts at Peak.
 */
package com.BrasaLin.Refraction;

public enum PhaseType
{
	Peak, Trough, NoEvent
}
