/*
 * Renders account tree rows by what each node holds. A wrapped account is labeled by its account
 * name, gets a tooltip from its display name, and is drawn in italics when its type is disabled.
 * An OEFieldString shows its string, and every other value falls through to the default rendering.
 */
package com.rentazo.fa.view.oe;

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
 * Tree counterpart of AccountNameRenderer: an account node shows the account name, with the
 * display name as tooltip; disabled account types are shown in italics.
 */
public class AccountNameTreeCellRenderer extends DefaultTreeCellRenderer
{
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean cellHasFocus)
    {
        // Only a DefaultMutableTreeNode carries a user object; any other value leaves it null, so
        // it reaches the default rendering at the end.
        Object userObject = value instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) value).getUserObject() : null;
        if (userObject instanceof SortableOEMessageAccount)
        {
            OEMessageAccount account = ((SortableOEMessageAccount) userObject).getOEMessageAccount();
            try
            {
                // The account name, not the node, is passed as value, so the default label text is
                // the name.
                Component comp = super.getTreeCellRendererComponent(tree, account.getAccountName(), sel, expanded, leaf, row, cellHasFocus);
                String disabledNote = "";
                if (account.isTypeDisabled())
                {
                    Font f = comp.getFont();
                    comp.setFont(new Font(f.getName(), Font.ITALIC, f.getSize()));
                    // Appended to the tooltip, so display name X gives the tooltip "X is
                    // disabled".
                    disabledNote = " is disabled";
                }
                if (comp instanceof JComponent)
                {
                    ((JComponent) comp).setToolTipText(account.getDisplayName() + disabledNote);
                }
                return comp;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // A null value is converted by the tree to empty text, so an account that fails
                // here draws as a blank row rather than breaking the paint.
                return super.getTreeCellRendererComponent(tree, null, sel, expanded, leaf, row, cellHasFocus);
            }
        }
        else if (userObject instanceof OEFieldString)
        {
            return super.getTreeCellRendererComponent(tree, ((OEFieldString) userObject).getString(), sel, expanded, leaf, row, cellHasFocus);
        }
        return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, cellHasFocus);
    }
}
