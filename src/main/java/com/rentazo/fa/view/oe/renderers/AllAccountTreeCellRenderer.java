/*
 * Renders a tree cell whose node wraps an account as that account's display name, with a tooltip
 * of the account name. Disabled account types are shown in italics and get " is disabled" added to
 * the tooltip. Nodes holding a field string show its string. Every other value is passed unchanged
 * to the default renderer.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.view.oe.reporting.SortableOEMessageAccount;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Append additional text for inactive accounts.
 */
public class AllAccountTreeCellRenderer extends DefaultTreeCellRenderer
{
	public AllAccountTreeCellRenderer()
	{
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean cellHasFocus)
	{
		if (value instanceof DefaultMutableTreeNode)
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
			Object userObject = node.getUserObject();
			if (userObject instanceof SortableOEMessageAccount)
			{
				SortableOEMessageAccount wrapper = (SortableOEMessageAccount) userObject;
				OEMessageAccount account = wrapper.getOEMessageAccount();
				try
				{
					// The cell is rendered with the display name rather than the node, so the
					// label shows that text instead of the node's toString.
					Component comp = super.getTreeCellRendererComponent(tree, account.getDisplayName(), sel, expanded, leaf, row, cellHasFocus);
					String isDisabled = "";
					if (account.isTypeDisabled())
					{
						// Keeps the current font's name and size and only switches the style to
						// italic.
						Font f = comp.getFont();
						comp.setFont(new Font(f.getName(), Font.ITALIC, f.getSize()));
						isDisabled = isDisabled.concat(" is disabled");
					}
					if (comp instanceof JComponent)
					{
						((JComponent) comp).setToolTipText(account.getAccountName() + isDisabled);
					}
					return comp;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// Any failure while reading the account is printed, and the cell is drawn with
					// a null value, which leaves it blank instead of breaking the tree paint.
					return super.getTreeCellRendererComponent(tree, null, sel, expanded, leaf, row, cellHasFocus);
				}
			}
			else if (userObject instanceof OEFieldString)
			{
				return super.getTreeCellRendererComponent(tree, ((OEFieldString) userObject).getString(), sel, expanded, leaf, row, cellHasFocus);
			}
			else
			{
				return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, cellHasFocus);
			}
		}
		else
		{
			return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, cellHasFocus);
		}
	}
}
