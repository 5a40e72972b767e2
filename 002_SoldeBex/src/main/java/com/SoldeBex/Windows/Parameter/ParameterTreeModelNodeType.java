/*
 * The two kinds of tree node, with no fields or methods.
 */
package com.SoldeBex.Windows.Parameter;

public enum ParameterTreeModelNodeType
{
	Group, Parameter
}
