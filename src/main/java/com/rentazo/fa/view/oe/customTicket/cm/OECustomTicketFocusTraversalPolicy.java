/*
 * Limits keyboard focus traversal to a fixed list of components and their descendants, and orders
 * them by their position in that list. Both accept and the comparator use one lookup, so a nested
 * child takes its listed container's place in the order.
 */
package com.rentazo.fa.view.oe.customTicket.cm;

import java.awt.Component;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.LayoutFocusTraversalPolicy;

/**
 * Focus traversal policy that only accepts the given components (or their descendants)
 * and orders them by their position in the given list.
 */
public class OECustomTicketFocusTraversalPolicy extends LayoutFocusTraversalPolicy {
	final ArrayList<Component> components;

	public OECustomTicketFocusTraversalPolicy(ArrayList<Component> focusComponents) {
		// The list is copied, so later changes to the caller's list leave the focus order
		// unchanged.
		components = new ArrayList<Component>(focusComponents);
		setComparator(new MyLayoutComparator());
	}

	/**
	 * Walks up the parent chain until it finds a listed component, and returns -1 once it reaches
	 * the top without a match. For example, a text field inside the panel at index 2 gets 2.
	 */
	private int getIndexOf(Component aComponent) {
		int index = components.indexOf(aComponent);
		if (index < 0) {
			final Component parent = aComponent.getParent();
			if (parent != null) {
				index = getIndexOf(parent);
			}
		}
		return index;
	}

	@Override
	protected boolean accept(Component aComponent) {
		if (getIndexOf(aComponent) == -1) {
			return false;
		}
		return super.accept(aComponent);
	}
	private class MyLayoutComparator implements Comparator, Serializable {
		public int compare(Object o1, Object o2) {
			final Component a = (Component) o1;
			final Component b = (Component) o2;
			if (a == b) {
				return 0;
			}
			final int aIndex = getIndexOf(a);
			final int bIndex = getIndexOf(b);
			return Integer.compare(aIndex, bIndex);
		}
	}


}
