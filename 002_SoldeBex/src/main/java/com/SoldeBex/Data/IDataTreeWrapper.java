/*
 * Contract for objects that expose a Swing tree through its top node and can rebuild it.
 */
package com.SoldeBex.Data;

import javax.swing.tree.DefaultMutableTreeNode;

public interface IDataTreeWrapper {
	
	abstract public void reloadTree();
	abstract public DefaultMutableTreeNode getTopNode();
	
}
