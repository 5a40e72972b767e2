/*
 * Holds the root node of a parameter tree and returns it on request.
 */
package com.SoldeBex.Windows.Parameter;

public class ParameterTreeModel {
	ParameterTreeModelNode rootNode;

	public ParameterTreeModel(ParameterTreeModelNode rootNode) {
		this.rootNode = rootNode;
	}
	
	public ParameterTreeModelNode getRootNode() {
		return rootNode;
	}
}
