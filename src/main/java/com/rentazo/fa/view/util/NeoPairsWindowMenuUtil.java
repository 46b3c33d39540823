package com.rentazo.fa.view.util;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;

import net.infonode.docking.RootWindow;
import net.infonode.docking.WindowBar;
import net.infonode.docking.WindowPopupMenuFactory;
import net.infonode.docking.util.ViewMap;
import net.infonode.gui.menu.MenuUtil;

/**
 * Builds the right-click menu of the pairs and multi-leg managers' docking windows: the "Show
 * View" list, the window, tab and split window commands, and the frame's tool bar switch.
 */
public final class NeoPairsWindowMenuUtil {

    private static final ResourceHandler STRINGS = ResourceManager.getResourceHandler(IdeaLinkBundle.class,
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    private NeoPairsWindowMenuUtil() {
    }

    /**
     * @param frame the manager's frame, whose tool bar the menu shows or hides
     * @param rootWindow the root window that closed views are brought back into
     * @param viewMap the views listed by "Show View"
     * @param enableFocusViewItem whether the "Show View" list is shown
     */
    public static WindowPopupMenuFactory createWindowMenuFactory(final MainFrame frame, final RootWindow rootWindow,
            final ViewMap viewMap, final boolean enableFocusViewItem) {
        return window -> {
            JPopupMenu menu = new JPopupMenu(window.getTitle());
            if (enableFocusViewItem) {
                NeoWindowMenuUtil.addFocusViewMenuItem(menu, viewMap, rootWindow);
                menu.addSeparator();
            }
            if (!(window instanceof RootWindow)) {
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
            if (frame != null) {
                JCheckBoxMenuItem toolBarItem = new JCheckBoxMenuItem(STRINGS.getString("MENU_Toolbar"),
                        frame.isToolBarVisible());
                toolBarItem.addActionListener(e -> frame.toggleToolBar());
                menu.add(toolBarItem);
            }
            MenuUtil.optimizeSeparators(menu);
            return menu;
        };
    }
}
