/*
 * On each action event, builds a HierarchyTree for the component given at construction,
 * initializes it and shows it.
 */
package com.rentazo.fa.view.util;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Show a window with widget hierarchy
 */
class MenuActionListener implements ActionListener {

	private Component comp;

	public MenuActionListener(Component comp) {

		this.comp = comp;

	}

	public void actionPerformed(ActionEvent e) {

		HierarchyTree tree = new HierarchyTree(comp);

		tree.init();

		tree.setVisible(true);
	}
}
