/*
 * Defines a node in a tree of order groups, with parent, children and cleanup.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.group;

import java.util.List;

public interface OrderActionGroup {

	public OrderActionGroup getParent();

	public List<OrderActionGroup> getChildren();

	public void cleanup();

}
