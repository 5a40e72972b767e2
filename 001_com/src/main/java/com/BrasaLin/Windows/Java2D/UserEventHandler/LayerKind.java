/*
 * Holds the nested enum Role, whose only constant is Uphole.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

public class LayerKind
{
	public enum Role
	{
		Uphole
	}
}
