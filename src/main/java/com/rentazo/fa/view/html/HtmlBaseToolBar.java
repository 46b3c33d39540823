/*
 * Builds an HTML view's toolbar from the inherited menu list. Each entry that allows hiding
 * becomes an item in the extra options menu. Plugins entries become submenus in order-entry and
 * depth-ticket views, and the popup blocker entry becomes a check-box item in alert views. Every
 * other entry is added to the toolbar itself. Menu items are grouped into blocks by priority, with
 * a separator between blocks. If no menu item is added, the right button panel is hidden.
 */
package com.rentazo.fa.view.html;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.alert.AlertMainView;
import com.rentazo.fa.view.depthtrade.DepthTicketPluginsAction;
import com.rentazo.fa.view.depthtrade.DepthTicketView;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.PluginsShowAction;
import com.rentazo.fa.view.tb.NTBJCheckBoxMenuItem;
import com.rentazo.fa.view.tb.NTBMenuItem;
import com.rentazo.fa.view.tm.TradeManagerView;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

@SuppressWarnings("serial")
public class HtmlBaseToolBar extends ToolBar {

    HtmlBaseView htmlView;

    public HtmlBaseToolBar(HtmlBaseView parentView) {
        super(parentView);
    }


    @Override
    public void buildMenuList() {
        // The menu is emptied first so that calling this again rebuilds it instead of appending a
        // second copy of every item.
        extraOptionsMenu.removeAll();

        // Counts only items placed in the menu; toolbar buttons and skipped entries are not
        // counted.
        int count = 0;
        // A value of -1 means no menu item has been added yet, so no separator can appear before
        // the first item.
        int priorityAt = -1;
        for (MenuInfo menuInfo : menuList) {
            // Priorities are compared by their thousands. For example, 1500 and then 2100 give 1
            // and 2, so a separator goes between them, while 1200 and 1900 stay in one group.
            int newPriorityAt = menuInfo.getPriority();

            // space out groups of items using priority
            //
            if (((newPriorityAt / 1000 != priorityAt / 1000)
                    && (priorityAt >= 0)))
                extraOptionsMenu.addSeparator();

            // The button's component name picks the special cases below and is set back on
            // whatever item is built.
            String name = menuInfo.getButton().getName();
            if (menuInfo.getAllowHide()) {
                // A view stored on the entry itself wins over the toolbar's own parent view.
                View parentView =
                        (menuInfo.getParentView() != null)
                                ? menuInfo.getParentView() : getParentView();

                JMenuItem zmi;
                // The submenu gets the plugin icon when one exists and a menu listener holding
                // both the view and the menu.
                if (parentView instanceof OEView && "Plugins".equals(name)) {
                    JMenu menu = new JMenu(name);
                    if (pluginIcon != null) {
                        menu.setIcon(pluginIcon);
                    }
                    menu.addMenuListener(new PluginsShowAction((OEView) parentView, menu));
                    zmi = menu;
                } else if (parentView instanceof AlertMainView && name.equals("popup_blocker")) {
                    AbstractButton btn = menuInfo.getButton();
                    // Wraps the entry's existing button in a check-box menu item tied to the alert
                    // view.
                    NTBJCheckBoxMenuItem cbmi = new NTBJCheckBoxMenuItem(btn, parentView);
                    zmi = cbmi;
                } else if (parentView instanceof DepthTicketView && "Plugins".equals(name)) {
                    JMenu menu = new JMenu(name);
                    if (pluginIcon != null) {
                        menu.setIcon(pluginIcon);
                    }
                    menu.addMenuListener(new DepthTicketPluginsAction((DepthTicketView) parentView, menu));
                    zmi = menu;
                } else if (!(parentView instanceof TradeManagerView
                        && "reports".equals(name)
                        && UserData.getMasterUser().isFeatureEnabled(137))) {

                    // Reached for every other entry except a trade manager "reports" entry while
                    // the master user has feature 137 enabled. That entry hits the continue below,
                    // so it is neither counted nor used for grouping.
                    if (menuInfo.getButton() instanceof JMenuItem)
                        zmi = (JMenuItem) menuInfo.getButton();
                    else if (menuInfo.getButton() instanceof JMenu)
                        zmi = (JMenu) menuInfo.getButton();
                    else {
                        // A plain button is wrapped in a menu item bound to the view. The "edit"
                        // one is also kept in allocationEditMenuItem.
                        NTBMenuItem nmi =
                                new NTBMenuItem(menuInfo.getButton(), parentView);
                        if ("edit".equals(name)) {
                            allocationEditMenuItem = nmi;
                        }
                        zmi = nmi;
                    }
                } else
                    continue;

                // Under this look and feel, menu items are shown without icons.
                if (LookAndFeelUtil.isMorganMarketsLAF())
                    zmi.setIcon(null);
                zmi.setName(name);
                extraOptionsMenu.add(zmi);
                count++;
                // Each menu item is recorded as a hideable component and counted as showing.
                allComponents.addElement(new HideableComponent(zmi, menuInfo.getAllowHide()));
                numShowingComponents++;
                // Priority is updated only for items added to the menu, so toolbar buttons and
                // skipped entries never start a new group.
                priorityAt = newPriorityAt;

                // Looks up the entry's name plus "Stick", such as "reloadStick". Removing the
                // listener before adding it keeps a single copy attached across rebuilds.
                if (resourceHandler != null) {
                    String stick =
                            resourceHandler.getResourceString(name + "Stick");
                    if (stick != null) {
                        zmi.removeActionListener(stickMenuListener);
                        zmi.addActionListener(stickMenuListener);
                    }
                }
            } else {
                // Entries that cannot hide are added to the toolbar itself. The alreadyAdded flag
                // makes each button be added only once, however often the menu is rebuilt.
                if ((buttonFactory == null)
                        && !menuInfo.alreadyAdded()) {
                    menuInfo.setAlreadyAdded(true);
                    add(menuInfo.getButton());
                } else if (!menuInfo.alreadyAdded()) {
                    menuInfo.setAlreadyAdded(true);
                    add(menuInfo.getButton());
                }
            }
        }
        // With no menu items at all, the right button panel holding the menu is hidden.
        if (count == 0)
            rightButtonPanel.setVisible(false);
    }
}
