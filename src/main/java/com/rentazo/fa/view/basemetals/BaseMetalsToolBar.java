/*
 * Rebuilds a toolbar's overflow menu from the inherited menu list. Entries that allow hiding
 * become items in extraOptionsMenu, with separators between priority blocks, while the rest are
 * added directly to the toolbar once each. The Plugins entry becomes a submenu holding a single
 * Target Management checkbox item. Hideable items are recorded in allComponents, and the right
 * button panel is hidden when none were added.
 */
package com.rentazo.fa.view.basemetals;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.tb.NTBJCheckBoxMenuItem;
import com.rentazo.fa.view.tb.NTBMenuItem;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class BaseMetalsToolBar extends ToolBar {

    private static final long serialVersionUID = 1L;

    public BaseMetalsToolBar() {
        super();
    }

    public BaseMetalsToolBar(View parentView) {
        super(parentView);
    }

    @Override
    public void buildMenuList() {
        
        // Cleared first so repeated calls rebuild the menu instead of appending duplicates.
        extraOptionsMenu.removeAll();

        JMenu pluginsMenu = new JMenu("Plugins");
        
        int count = 0;
        // Starting at -1 means no separator precedes the first item. After that, priorities 1005
        // then 2001 give blocks 1 and 2 and a separator, while 1005 then 1010 share block 1.
        int priorityAt = -1;
        for (MenuInfo menuInfo : menuList) {
            int newPriorityAt = menuInfo.getPriority();
            if ((newPriorityAt / 1000) != (priorityAt / 1000) && (priorityAt >= 0)) {
                extraOptionsMenu.addSeparator();
            }
            String name = menuInfo.getButton().getName();
            if (menuInfo.getAllowHide()) {
                View parentView = menuInfo.getParentView() != null ? menuInfo.getParentView() : getParentView();
                JMenuItem menuItem;
                if ("Plugins".equals(name)) {
                    AbstractButton btn = menuInfo.getButton();

                    // A fresh submenu stands in for the Plugins button, which is wrapped in a
                    // checkbox item inside it, with its tooltip and icon cleared.
                    menuItem = pluginsMenu;
                    menuItem.setName(name);
                    if (pluginIcon != null) {
                        pluginsMenu.setIcon(pluginIcon);
                    }
                    NTBJCheckBoxMenuItem cbmi = new NTBJCheckBoxMenuItem(btn, parentView);
                    cbmi.setText("Target Management");
                    cbmi.setName("Target Management");
                    cbmi.setToolTipText(null);
                    cbmi.setIcon(null);
                    pluginsMenu.add(cbmi);
                    // The inner checkbox item is registered as hideable in addition to the submenu
                    // registered below.
                    allComponents.addElement(new HideableComponent(cbmi, menuInfo.getAllowHide()));
                } else {
                    if (menuInfo.getButton() instanceof JMenuItem) {
                        menuItem = (JMenuItem) menuInfo.getButton();
                    } else if (menuInfo.getButton() instanceof JMenu) {
                        menuItem = (JMenu) menuInfo.getButton();
                    } else {
                        // The item named edit is also kept in allocationEditMenuItem.
                        NTBMenuItem nmi = new NTBMenuItem(menuInfo.getButton(), parentView);
                        if ("edit".equals(name)) {
                            allocationEditMenuItem = nmi;
                        }
                        menuItem = nmi;
                    }
                }
                menuItem.setName(name);
                extraOptionsMenu.add(menuItem);
                count++;
                allComponents.addElement(new HideableComponent(menuItem, menuInfo.getAllowHide()));
                numShowingComponents++;
                // Only hideable entries move priorityAt, so buttons placed on the toolbar do not
                // affect where separators fall.
                priorityAt = newPriorityAt;
                if (resourceHandler != null) {
                    // Any resource string under the name plus Stick attaches stickMenuListener;
                    // removing it first keeps a rebuilt item from holding it twice.
                    String stick = resourceHandler.getResourceString(name + "Stick");
                    if (stick != null) {
                        menuItem.removeActionListener(stickMenuListener);
                        menuItem.addActionListener(stickMenuListener);
                    }
                }
            } else {
                // The alreadyAdded flag keeps later rebuilds from adding the same toolbar button
                // again.
                if (this.buttonFactory == null && !menuInfo.alreadyAdded()) {
                    menuInfo.setAlreadyAdded(true);
                    add(menuInfo.getButton());
                } else {
                    if (!menuInfo.alreadyAdded()) {
                        menuInfo.setAlreadyAdded(true);
                        add(menuInfo.getButton());
                    }
                }
            }
        }

        if (count == 0) {
            rightButtonPanel.setVisible(false);
        }
    }

}
