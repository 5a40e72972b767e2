/*
 * A panel that shows a ParameterTreeModelNode hierarchy in a JTree inside a scroll pane, together
 * with a label that shows the help message of the most recently selected node. The constructor
 * builds the tree from the given root, installs PanelRenderer as the cell renderer, and connects
 * the selection listener to the label. It then lays both components out with GridBagLayout inside
 * a raised bevel border. If construction fails, the exception goes to ExceptionMonitor and the
 * panel is left partly built.
 */
package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.util.HashMap;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

public class ParameterTreeWidget extends JPanel 
{
    ParameterTreeModelNode root;
    GridBagLayout layout;
    Random random;
    
    public ParameterTreeWidget(ParameterTreeModelNode root)
    {
        try
        {
            this.root = root;
            
            final JLabel label = new JLabel();
            label.setHorizontalAlignment(SwingConstants.CENTER);
            Dimension labelSize = label.getPreferredSize();
            // Only the height is fixed at 25. The width stays at the preferred width of the still
            // empty label.
            labelSize.height = 25;
            label.setPreferredSize(labelSize);
            
            JTree tree = createTree(this.root);
            tree.setCellRenderer(new PanelRenderer());
            
            TreeSelectionListener listener = new TreeSelectionListener()
            {
                @Override
                public void valueChanged(TreeSelectionEvent e)
                {
                    TreePath path = e.getNewLeadSelectionPath();
                    Object node = path.getLastPathComponent();
                    if (node == null)
                        return;
                    
                    DefaultMutableTreeNode mutableNode = 
                            (DefaultMutableTreeNode)node;
                    
                    // Every node in the tree is assumed to be a ParameterTreeModelNode; any other
                    // node type would throw ClassCastException here.
                    ParameterTreeModelNode dataNode =
                            (ParameterTreeModelNode)mutableNode;
                    
                    label.setText(dataNode.getHelpMessage());
                }
            };
            
            tree.getSelectionModel().addTreeSelectionListener(listener);
            
            layout = new GridBagLayout();
            
            setBorder(BorderFactory.createRaisedBevelBorder());
            setLayout(layout);
            
            JScrollPane scrollPane = new JScrollPane(tree);
            // Added without GridBagConstraints, so the scroll pane and the label both get default
            // constraints in the order they are added.
            add(scrollPane);
            
            add(label);
            setSize(400, 400);
            setLocation(200, 200);
        }
        catch(Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Holds a cache of ParameterPanel objects keyed by node. DefaultMutableTreeNode does not
     * override equals or hashCode, so lookups match by node identity.
     */
    class PanelRenderer implements TreeCellRenderer 
    {
        HashMap<ParameterTreeModelNode, ParameterPanel> panels = 
                  new HashMap<ParameterTreeModelNode, ParameterPanel>();
        JLabel label;
        JTextField textField;

        public PanelRenderer()
        {
        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, 
                        boolean isSelected, boolean expanded, boolean leaf, 
                        int row, boolean hasFocus) 
        {
            ParameterTreeModelNode node = (ParameterTreeModelNode)value;
            
            ParameterPanel panel = null;
            if (this.panels.containsKey(node) == true)
            {
                panel = this.panels.get(node);
            }
            return null;
        }
    }

    /**
     * Walks the first three levels below the root, casting each child to ParameterTreeModelNode. A
     * foreign node type at those depths throws, is logged, and is rethrown to the constructor's
     * handler.
     */
    private JTree createTree(ParameterTreeModelNode root) throws Exception
    {
        try
        {
            for (int i = 0, childCount = root.getChildCount(); i < childCount; i++) 
            {
                ParameterTreeModelNode child = 
                        (ParameterTreeModelNode)root.getChildAt(i);
                for (int j = 0, grandchildCount = child.getChildCount(); j < grandchildCount; j++) 
                {
                    ParameterTreeModelNode grandchild = 
                            (ParameterTreeModelNode)child.getChildAt(j);
                    for (int k = 0, ggChildCount = grandchild.getChildCount(); k < ggChildCount; k++) 
                    {
                        ParameterTreeModelNode ggChild = 
                                (ParameterTreeModelNode)grandchild.getChildAt(k);
                    }
                }
            }

            // The JTree is built straight on the given root, so later changes to the node tree
            // must be reported through this model to be displayed.
            DefaultTreeModel treeModel = new DefaultTreeModel(root);

            return new JTree(treeModel);
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
            throw exception;
        }
    }
    
    
    
}
