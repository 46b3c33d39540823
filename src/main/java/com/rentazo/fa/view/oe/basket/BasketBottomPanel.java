package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.oe.basket.BasketEntryTreeNode;

import javax.swing.JPanel;

/**
 * A dummy JPanel that defines a method to be called when a tree node is
 * selected.
 * 
 */

public class BasketBottomPanel extends JPanel {
	/**
	 * Informs the BasketBottomPanel that the selection has changed in the
	 * corresponding tree. These nodes are deliberately of the base type,
	 * BasketEntryTreeNode, so that we can easily add new node types without
	 * changing this method
	 * 
	 * @param e -
	 *            the TreeNode whose selection changed
	 */
	public void selectionChanged(BasketEntryTreeNode e) {
		// do nothing.
	}

}
