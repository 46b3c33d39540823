/*
 * Keeps a tree of column preference managers for display. The root node holds a baseline manager,
 * and each group manager hangs directly under it. Group managers are created on first request,
 * registered with this model as listener, and added as children. resort orders the children by
 * label, getPreferences lists the baseline and then every group in tree order, and getTreePath
 * finds a group node by its title.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.columns;

import com.rentazo.fa.view.oe.consolidator.confirm.listeners.ColumnPreferenceListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.WeakHashMap;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Model for use in displaying a tree of order preferences.
 */
@SuppressWarnings("serial")
public class OrderFieldsPreferenceModel extends DefaultTreeModel implements
		ColumnPreferenceListener
{
	private DefaultMutableTreeNode baseline;
	/**
	 * Index from group key to manager, used to avoid creating a second manager for a key; keys are
	 * held weakly by WeakHashMap.
	 */
	private WeakHashMap<String, ColumnPreferenceManager> groups;
	private Class groupType;

	public OrderFieldsPreferenceModel(Class groupType)
	{
		// The root node is created empty here and then given the baseline manager as its user
		// object.
		super(new DefaultMutableTreeNode());
		this.groupType = groupType;
		groups = new WeakHashMap<String, ColumnPreferenceManager>();

		baseline = (DefaultMutableTreeNode) getRoot();
		baseline.setUserObject(createBaselineFields());
	}

	private ColumnPreferenceManager createBaselineFields()
	{
		ColumnPreferenceManager base = new ColumnPreferenceManager(
				"ColumnPreferenceManager.BASELINE_KEY", groupType);
		base.setLabel("Order Entry Fields");
		base.setTitle("Baseline Order Entry Fields");
		return base;
	}

	public ColumnPreferenceManager getBaseFields()
	{
		return (ColumnPreferenceManager) baseline.getUserObject();
	}

	public ColumnPreferenceManager getGroupManager(String key)
	{
		return groups.get(key);
	}

	public ColumnPreferenceManager getGroupManager(String key,
			List<ColumnPreference> defaults)
	{
		// Returns the existing manager when one is indexed under the key; otherwise builds one
		// from the defaults and the baseline, indexes it and adds its node under the root.
		ColumnPreferenceManager mgr = getGroupManager(key);
		if (mgr == null) {
			mgr = new ColumnPreferenceManager(key, defaults, getBaseFields(),
					groupType);
			mgr.addListener(this);
			groups.put(key, mgr);

			DefaultMutableTreeNode node = new DefaultMutableTreeNode(mgr);
			baseline.add(node);
		}
		return mgr;
	}

	/**
	 * Children are copied out, detached, sorted by manager label and re-added, so only the order
	 * of the root's children changes.
	 */
	public void resort()
	{
		int count = baseline.getChildCount();
		final ArrayList<DefaultMutableTreeNode> children = new ArrayList<DefaultMutableTreeNode>();
		for (int i = 0; i < count; ++i) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) baseline
					.getChildAt(i);
			children.add(child);
		}

		baseline.removeAllChildren();

		// Assumes each child's user object is a ColumnPreferenceManager; any other object fails
		// the cast.
		Comparator comparator = new Comparator()
		{
			public int compare(Object o1, Object o2)
			{
				ColumnPreferenceManager c1 = (ColumnPreferenceManager) ((DefaultMutableTreeNode) o1)
						.getUserObject();
				ColumnPreferenceManager c2 = (ColumnPreferenceManager) ((DefaultMutableTreeNode) o2)
						.getUserObject();
				return c1.getLabel().compareTo(c2.getLabel());
			}

		};

		Collections.sort(children, comparator);

		for (DefaultMutableTreeNode child : children) {
			baseline.add(child);
		}
	}

	/**
	 * The baseline always comes first, so a model with no groups yields a one-element list.
	 */
	public List<ColumnPreferenceManager> getPreferences()
	{
		ArrayList<ColumnPreferenceManager> list = new ArrayList<ColumnPreferenceManager>();
		list.add((ColumnPreferenceManager) baseline.getUserObject());

		int count = baseline.getChildCount();
		for (int i = 0; i < count; ++i) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) baseline
					.getChildAt(i);
			ColumnPreferenceManager mgr = (ColumnPreferenceManager) child
					.getUserObject();
			list.add(mgr);
		}
		return list;
	}

	public void preferenceChanged(ColumnPreferenceManager preference)
	{
	}

	/**
	 * Matches the key against each child manager's title rather than its group key.
	 */
	public TreePath getTreePath(String key)
	{
		DefaultMutableTreeNode node = null;
		int count = baseline.getChildCount();
		for (int i = 0; key != null && i < count; ++i) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) baseline
					.getChildAt(i);
			ColumnPreferenceManager mgr = (ColumnPreferenceManager) child
					.getUserObject();
			String mKey = mgr.getTitle();
			if (key.equals(mKey)) {
				node = child;
				break;
			}
		}
		// A null key or no match falls back to the root, selecting the baseline manager.
		if (node == null) {
			node = baseline;
		}
		return new TreePath(node.getPath());
	}
}
