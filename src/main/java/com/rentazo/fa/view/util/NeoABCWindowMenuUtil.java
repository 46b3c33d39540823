package com.rentazo.fa.view.util;

import com.rentazo.allocationBunching.ABCMainFrame;
import com.rentazo.allocationBunching.view.ABCView;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.oe.acct.AccountsLayerUI;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;

import net.infonode.docking.RootWindow;
import net.infonode.docking.WindowBar;
import net.infonode.docking.WindowPopupMenuFactory;
import net.infonode.gui.menu.MenuUtil;

/**
 * Builds the right-click menu of the allocation window's docking windows: the window, tab and
 * split window commands, whether the accounts panel is pinned into the window, and the allocation
 * view's tool bar switch.
 */
public final class NeoABCWindowMenuUtil {

    private static final ResourceHandler STRINGS = ResourceManager.getResourceHandler(IdeaLinkBundle.class,
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    private NeoABCWindowMenuUtil() {
    }

    /**
     * @param frame the allocation frame, which pins and unpins the accounts view and toggles the tool bar
     * @param rootWindow the allocation window's root window
     * @param abcView the allocation view, whose tool bar the menu shows or hides
     * @param accountsLayerUI the accounts panel, pinned into the window or popping up over it
     * @param enableWindowItems whether the window, tab and split window commands are shown
     */
    public static WindowPopupMenuFactory createWindowMenuFactory(final ABCMainFrame frame, final RootWindow rootWindow,
            final ABCView abcView, final AccountsLayerUI accountsLayerUI, final boolean enableWindowItems) {
        return window -> {
            JPopupMenu menu = new JPopupMenu(window.getTitle());
            if (enableWindowItems && !(window instanceof RootWindow)) {
                if (!(window instanceof WindowBar)) {
                    NeoWindowMenuUtil.addWindowMenuItems(menu, window);
                    menu.addSeparator();
                }
                NeoWindowMenuUtil.addTabOrientationMenuItems(menu, window);
                NeoWindowMenuUtil.addTabDirectionMenuItems(menu, window);
                menu.addSeparator();
                NeoWindowMenuUtil.addSplitWindowMenuItems(menu, window);
                menu.addSeparator();
            }
            JCheckBoxMenuItem pinItem = new JCheckBoxMenuItem(STRINGS.getString("accounts.manage.pin.tooltip"),
                    accountsLayerUI.isPinned());
            pinItem.addActionListener(e -> {
                if (accountsLayerUI.isPinned()) {
                    frame.unPinAccountsView();
                } else {
                    // Pinning asks the frame, as the layer's pinnable parent, to dock the panel.
                    accountsLayerUI.setPinned(true);
                }
            });
            menu.add(pinItem);
            JCheckBoxMenuItem toolBarItem = new JCheckBoxMenuItem(STRINGS.getString("MENU_Toolbar"),
                    abcView.getToolBar().isVisible());
            toolBarItem.addActionListener(e -> frame.toggleToolBar());
            menu.add(toolBarItem);
            MenuUtil.optimizeSeparators(menu);
            return menu;
        };
    }
}
