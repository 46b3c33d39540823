/*
 * Builds a Swing popup menu for tree nodes. Its items are created once, with a shared scaled font,
 * when the menu is constructed. Callers attach behaviour by passing an item's label to
 * addMenuItemListener, which routes the listener to the matching item. Before each display, a show
 * overload sets visibility and enablement from the caller's permission flags and the current
 * server connection, then calls the popup's own show. The tree path given to setContextTreePath is
 * held so it can be read back with getContextTreePath.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.util.ScaleUtil;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.tree.TreePath;

/**
 * OEJTreeNodeMenu is the popup menu for account tree nodes.
 * It offers refresh, rename, clear, copy to clipboard and show description items, plus
 * "Position Reconciliation" and "Position Reconciliation All" when that feature is enabled for the user.
 */
public class OEJTreeNodeMenu extends NPopupMenu
{
    /**
     * These labels double as lookup keys: addMenuItemListener matches these exact strings, so
     * changing a label also changes the key callers must pass.
     */
    public static final String POS_RECON_ALL = "Position Reconciliation All";
    public static final String SHOW_DESCRIPTION = "Show Description";

    private final JMenuItem jmiRefresh = new JMenuItem();
    private final JMenuItem jmiRename = new JMenuItem();
    private final JMenuItem jmiClear = new JMenuItem();
    private final JMenuItem jmiRemoveAccountFromGroup = new JMenuItem();
    private final JMenuItem jmiMoveAccountToRoot = new JMenuItem();
    private final JMenuItem jmiCopyToClipboard = new JMenuItem();
    private final JMenuItem jmiShowDescription = new JMenuItem();
    private final JMenuItem jmiSodRecon = new JMenuItem();
    private final JMenuItem jmiSodReconAll = new JMenuItem();
    /**
     * This stays null until setContextTreePath is called, and nothing in this class clears it
     * between displays.
     */
    private TreePath contextTreePath = null;

    /**
     * Static, so one derived font is shared by every instance; it is computed once when the class
     * loads, from the default font scaled from size 10.
     */
    private static final Font menuFont = FontList.getDefaultFont().deriveFont((float) ScaleUtil.deriveSize(10));

    public OEJTreeNodeMenu()
    {
        initMenuItems();
    }

    public void setContextTreePath(TreePath tp)
    {
        contextTreePath = tp;
    }

    public TreePath getContextTreePath()
    {
        return contextTreePath;
    }

    /**
     * Allow a tree manager to enable/disable the "Show Description" menu item
     */
    public void setShowDescriptionEnabled(boolean enabled)
    {
        // A setting made here persists, because neither show overload touches this item.
        jmiShowDescription.setEnabled(enabled);
    }

    public void show(boolean canCreateGroup, boolean canDeleteGroup, boolean canRename,  boolean canMove, Component invoker, int x, int y)
    {
        // The connection state is read at each display, so items reflect the connection at that
        // moment rather than at construction.
        final boolean connected = OEServerConnection.isConnected();
        // Visibility follows the permission while enablement follows the connection, so a
        // permitted rename still appears but is greyed out when disconnected.
        jmiRename.setVisible(canRename);
        jmiRename.setEnabled(connected);
        jmiRefresh.setEnabled(connected);
        // Both move items need the move permission and a live connection to be enabled.
        jmiRemoveAccountFromGroup.setEnabled(canMove && connected);
        jmiMoveAccountToRoot.setEnabled(canMove && connected);
        jmiSodRecon.setEnabled(connected);
        jmiSodReconAll.setEnabled(connected);

        super.show(invoker, x, y);
    }

    public void show(boolean canCreateGroup, boolean canDeleteGroup, boolean canRename, boolean canClear,  boolean canMove, Component invoker, int x, int y)
    {
        final boolean connected = OEServerConnection.isConnected();
        // Only this overload touches the clear item; calling the shorter overload leaves the clear
        // item's earlier visibility and enablement as they were.
        jmiClear.setVisible(canClear);
        jmiClear.setEnabled(connected);
        show(canCreateGroup,canDeleteGroup,canRename,canMove,invoker, x, y);        
    }

    private void initMenuItems()
    {
        jmiRefresh.setVisible(true);
        jmiRefresh.setText(OrderEntryStrings.MENU_ITEM_REFRESH);
        jmiRefresh.setFont(menuFont);

        jmiRename.setVisible(true);
        jmiRename.setText(OrderEntryStrings.MENU_ITEM_RENAME);
        jmiRename.setFont(menuFont);

        jmiClear.setVisible(true);
        jmiClear.setText(OrderEntryStrings.MENU_ITEM_CLEAR);
        jmiClear.setFont(menuFont);

        jmiRemoveAccountFromGroup.setVisible(true);
        jmiRemoveAccountFromGroup.setText(OrderEntryStrings.MENU_ITEM_REMOVE_ACCOUNT_FROM_GROUP);
        jmiRemoveAccountFromGroup.setFont(menuFont);

        jmiMoveAccountToRoot.setVisible(true);
        jmiMoveAccountToRoot.setText(OrderEntryStrings.MENU_ITEM_MOVE_ACCOUNT_TO_ROOT);
        jmiMoveAccountToRoot.setFont(menuFont);

        jmiCopyToClipboard.setVisible(true);
        jmiCopyToClipboard.setText(OrderEntryStrings.MENU_COPY_TO_CLIPBOARD);
        jmiCopyToClipboard.setFont(menuFont);

        jmiShowDescription.setVisible(true);
        jmiShowDescription.setText(SHOW_DESCRIPTION);
        jmiShowDescription.setFont(menuFont);

        jmiSodRecon.setVisible(true);
        // This literal label is also the key matched in addMenuItemListener, so the two strings
        // must stay identical.
        jmiSodRecon.setText("Position Reconciliation");
        jmiSodRecon.setFont(menuFont);

        jmiSodReconAll.setVisible(true);
        jmiSodReconAll.setText(POS_RECON_ALL);
        jmiSodReconAll.setFont(menuFont);
        
        // The order of these add calls fixes the display order: refresh, rename, clear, copy,
        // description, then the reconciliation pair.
        add(jmiRefresh);
        add(jmiRename);
        add(jmiClear);
        add(jmiCopyToClipboard);
        add(jmiShowDescription);

        // position reconciliation feature
        if (UserData.getMasterUser().isFeatureEnabled(128))
        {
            // The feature check runs only once, at construction, so a later change to the user's
            // features needs a new menu instance before these items appear.
            add(jmiSodRecon);
            add(jmiSodReconAll);
        }
    }

    public void addMenuItemListener(String menuItem, ActionListener l)
    {
        // Labels are compared with equals called on menuItem, so menuItem must be non-null, and an
        // unmatched label registers nothing. For example, passing SHOW_DESCRIPTION attaches l to
        // jmiShowDescription only.
        if (menuItem.equals(OrderEntryStrings.MENU_ITEM_REFRESH))
            jmiRefresh.addActionListener(l);
        else if (menuItem.equals(OrderEntryStrings.MENU_ITEM_RENAME))
            jmiRename.addActionListener(l);
        else if (menuItem.equals(OrderEntryStrings.MENU_ITEM_CLEAR))
            jmiClear.addActionListener(l);
        else if (menuItem.equals(OrderEntryStrings.MENU_ITEM_REMOVE_ACCOUNT_FROM_GROUP))
            jmiRemoveAccountFromGroup.addActionListener(l);
        else if (menuItem.equals(OrderEntryStrings.MENU_ITEM_MOVE_ACCOUNT_TO_ROOT))
            jmiMoveAccountToRoot.addActionListener(l);
        else if (menuItem.equals(OrderEntryStrings.MENU_COPY_TO_CLIPBOARD))
            jmiCopyToClipboard.addActionListener(l);
        else if (menuItem.equals(SHOW_DESCRIPTION))
            jmiShowDescription.addActionListener(l);
        else if (menuItem.equals("Position Reconciliation"))
            jmiSodRecon.addActionListener(l);
        else if (menuItem.equals(POS_RECON_ALL))
            jmiSodReconAll.addActionListener(l);
    }
    

}
