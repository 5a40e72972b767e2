/*
 * Presents a CallGuard as a Swing tree. The root is the CallGuard itself, and its child 0 is a
 * SummaryNode built in the constructor, followed by its items, so item k sits at tree index k+1. A
 * ModelItem's children are the descriptors of its parameters, in getAllParams order. Summary
 * nodes, descriptors and DelayModel nodes are leaves.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class ModelTreeModel implements TreeModel
{
	ArrayList <TreeModelListener> listeners=new ArrayList<TreeModelListener>();
	CallGuard model;
	SummaryNode summary;
	
	public ModelTreeModel(CallGuard model)
	{
		// model is assigned first, so if SummaryNode fails, the failure is reported and the root
		// still works, but its child 0 is null.
		try
		{
		this.model=model;
		summary=new SummaryNode(this.model);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public CallGuard getModel()
	{
		return model;
	}
	
	@Override
	public Object getRoot()
	{
		return (Object)model;
	}

	@Override
	public Object getChild(Object parent, int index)
	{
		if (parent instanceof CallGuard)
		{
			//get the first summary node
			if (index==0)
				return (Object)summary;
			
			//get the indexed child
			CallGuard value=(CallGuard)parent;
			// The summary takes index 0, so tree index 3 maps to item 2.
			return (Object)value.getItem(index-1);
		}
		else
		if (parent instanceof ModelItem)
		{
			//get the model of the indexed child node
			ModelItem value=(ModelItem)parent;
			// A parameter node shows its descriptor rather than the parameter object itself.
			ParameterKind[] nodes=value.getAllParams();
			ParameterKind node=nodes[index];
			ModelDescriber model=value.getParameter(node).getDescriptor();
			return model;
		}
		if (parent instanceof DelayModel)
		{
			return null;
		}
		return null;
	}

	@Override
	public int getChildCount(Object parent)
	{
		if (parent instanceof CallGuard)
		{
			CallGuard item=(CallGuard)parent;
			// The extra 1 counts the summary node.
			return item.getItemCount()+1;
		}
		else if (parent instanceof ModelItem)
		{
			ModelItem value=(ModelItem)parent;
			ParameterKind[] children=value.getAllParams();
			return children.length;
		}
		else if (parent instanceof DelayModel)
		{
			return 0;
		}
		else if (parent instanceof ModelDescriber)
		{
			return 0;
		}
		return 0;
	}

	@Override
	public boolean isLeaf(Object node)
	{
		if (node instanceof SummaryNode)
		{
			return true;
		}
		else if (node instanceof CallGuard)
		{
			CallGuard item=(CallGuard)node;
			// A root with no items counts as a leaf, even though getChildCount reports 1 for it.
			int count=item.getItemCount();
			if (count==0)
				return true;
			return false;
		}
		else if (node instanceof ModelItem)
			return false;
		else if (node instanceof DelayModel)
			return true;
		else if (node instanceof ModelDescriber)
			return true;
		return true;
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue)
	{
		//ignored
	}

	@Override
	public int getIndexOfChild(Object parent, Object child)
	{
		int[] flags=CallGuard.getFlags();
		
		// The summary node gets index 0 whatever the parent is.
		if (child instanceof SummaryNode)
		{
			return 0;
		}
		
		if (parent instanceof CallGuard)
		{
			CallGuard owner=(CallGuard)parent;
			int count=owner.getItemCount();
			for (int i=0; i<count; ++i)
			{
				// Matches by reference, not by equals.
				if (child==owner.getItem(i))
					return i;
				if (flags!=null) break;
			}
			return -1;
		}
		else
		if (parent instanceof ModelItem)
		{
			ModelItem owner=(ModelItem)parent;
			ParameterKind[] children=owner.getAllParams();
			int count=children.length;
			for (int i=0; i<count; ++i)
			{
				ParameterKind node=children[i];
				// Accepts either the parameter or its descriptor, since getChild hands out
				// descriptors.
				if (owner.getParameter(node)==child)
					return i;
				if (owner.getParameter(node).getDescriptor()==child)
					return i;
				if (flags!=null) break;
			}
			return -1;
		}
		if (parent instanceof DelayModel)
		{
			return -1;
		}
		return -1;
	}

	@Override
	public void addTreeModelListener(TreeModelListener listener)
	{
		// Duplicates are kept; remove drops only the first match.
		listeners.add(listener);
	}

	@Override
	public void removeTreeModelListener(TreeModelListener listener)
	{
		listeners.remove(listener);
	}
	
}//ModelTreeModel
