/*
 * A JTree of TriStateCheckBoxTreeNode items in which a mouse press toggles a node's check state
 * and cascades it to the whole subtree. It then recomputes the partial state of each ancestor
 * below the hidden root and notifies registered ItemListeners once per changed node.
 */
package com.rentazo.fa.view.algoGenetics.nodes;

import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TriStateCheckBoxTree extends JTree implements ItemSelectable {
   
	public TriStateCheckBoxTree( TreeNode treeRoot) {
		super (treeRoot);
      setRootVisible(false);
      setShowsRootHandles(true);
      setCellRenderer(new TriStateCheckBoxTreeNodeRenderer());
      getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
      putClientProperty("JTree.lineStyle", "Angled");
      addMouseListener( new NodeSelectionListener(this));
      setRowHeight(getRowHeight() + 1);
    }
	
	private Vector<ItemListener> itemListeners = new Vector<ItemListener>();
	
    private static Logger log = LoggerFactory.getLogger(TriStateCheckBoxTree.class);
    
	class NodeSelectionListener extends MouseAdapter {
		
		TriStateCheckBoxTree tree;
		
		NodeSelectionListener(TriStateCheckBoxTree tree) {
			this.tree = tree;
		}
		
		/**
		 * A press outside any row gives a null path and only repaints. After a toggle, the walk
		 * climbs parent by parent, clearing and recomputing each ancestor from its children, and
		 * stops before the root, which is hidden.
		 */
		public void mousePressed(MouseEvent e) {
			if( tree.isEnabled() ) {
				int x = e.getX();
				int y = e.getY();
				int row = tree.getRowForLocation(x, y);
				TreePath  path = tree.getPathForRow(row);
				if ( path != null ) {
					TriStateCheckBoxTreeNode node = (TriStateCheckBoxTreeNode)path.getLastPathComponent();
					setNodeSelected( node, !node.isSelected() );
					
					node.clearPartial();
					while ( node != null ) {
						TreeNode parentNode = node.getParent();
						if( !(parentNode instanceof TriStateCheckBoxTreeNode) || parentNode.getParent() == null )
							node = null;
						else {
							((TriStateCheckBoxTreeNode)parentNode).clearPartial();
							((TriStateCheckBoxTreeNode)parentNode).updateDisplay();
							node = (TriStateCheckBoxTreeNode)parentNode;
						}
					}
				}
			}
			invalidate();
			repaint();
		}
		
		/**
		 * Fires one ItemEvent for the node and then recurses, so toggling a parent with two leaf
		 * children sends three events; a listener that throws is logged and the rest still run.
		 * node.setSelected already sets the children, so the recursion here supplies their events
		 * and model updates.
		 */
		private void setNodeSelected( TriStateCheckBoxTreeNode node, boolean isSelected ) {
			node.setSelected(isSelected);
			DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
			model.nodeChanged(node);
			synchronized( itemListeners ) {
				int stateChange = isSelected ? ItemEvent.SELECTED : ItemEvent.DESELECTED;
				ItemEvent evt = new ItemEvent( tree, 0, node, stateChange  );
				for ( ItemListener l : itemListeners ) {
					try {
						l.itemStateChanged( evt );
					} catch ( RuntimeException e ) {
						log.error("Exception in item listener ", e);
					}
				}
			}
			for (int i = 0; i < node.getChildCount(); i++) {
				TriStateCheckBoxTreeNode child = (TriStateCheckBoxTreeNode)node.getChildAt(i);
				setNodeSelected(child, isSelected);
			}
		}
	}
	
	public void addItemListener(ItemListener l) {
		itemListeners.add(l);
	}
	public void removeItemListener(ItemListener l) {
		itemListeners.remove(l);
	}
	/**
	 * Returns null instead of listing checked nodes; listeners get each node from the ItemEvent.
	 */
	public Object[] getSelectedObjects() {
		return null;
	}
	
}
