/*
 * Rebuilds the toolbar's overflow menu from its menu list. Hideable entries become items in the
 * extra options menu, with special handling for plugin submenus, a popup blocker checkbox and a
 * skipped reports entry. Entries that cannot be hidden are added to the bar itself, once.
 * Separators split items whose priorities fall in different thousands, and the right button panel
 * is hidden when the menu ends up empty.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.data.UserData;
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

public class ThirdPartyToolBar
        extends ToolBar
{
    private static final long serialVersionUID = 1L;

    public ThirdPartyToolBar()
    {
        super();
    }

    public ThirdPartyToolBar(final View parentView)
    {
        super( parentView);
    }
    /**
	 * Add components back into the tool bar
	 */
    public void buildMenuList()
    {
        // Clears earlier items so repeated calls do not duplicate menu entries; bar buttons rely
        // on alreadyAdded instead, since they stay on the bar.
        extraOptionsMenu.removeAll();
        int count = 0;
        // Starts at -1 so no separator comes before the first item. Example: priorities 1010 then
        // 1500 share group 1, while 1500 then 2005 get a separator between them.
        int priorityAt = -1;

        for ( MenuInfo menuInfo : menuList )
        {
            int newPriorityAt = menuInfo.getPriority();

            if ( (newPriorityAt / 1000) != (priorityAt / 1000) && priorityAt >= 0 ) extraOptionsMenu.addSeparator();

            JMenuItem zmi;
            String name = menuInfo.getButton().getName();

            if ( menuInfo.getAllowHide() )
            {
                // The entry's own view takes precedence over the toolbar's, so the special cases
                // below test the view that owns the button.
                View parentView = menuInfo.getParentView() != null ? menuInfo.getParentView() : getParentView();
                if( (parentView instanceof OEView) && "Plugins".equals(name)  )
                {
                    JMenu menu = new JMenu(name);
                    if ( pluginIcon != null ) menu.setIcon(pluginIcon);
                    menu.addMenuListener(new PluginsShowAction((OEView) parentView, menu));
                    zmi = menu;
                }
                else if( (parentView instanceof AlertMainView) && name.equals("popup_blocker"))
                {
                    AbstractButton btn = menuInfo.getButton();

                    NTBJCheckBoxMenuItem cbmi = new NTBJCheckBoxMenuItem(btn, parentView);

                    zmi = cbmi;

                }
                else if( (parentView instanceof DepthTicketView) && "Plugins".equals(name) )
                {
                    JMenu menu = new JMenu(name);
                    if ( pluginIcon != null ) menu.setIcon(pluginIcon);
                    menu.addMenuListener( new DepthTicketPluginsAction( (DepthTicketView)parentView, menu ) );
                    zmi = menu;
                }
                else {
                    // Reports entry is skipped when feature 137 is enabled for the master user
                    if( (parentView instanceof TradeManagerView ) && "reports".equals( name )
                            && UserData.getMasterUser().isFeatureEnabled( 137 ) )
                        continue;
                    if (menuInfo.getButton() instanceof JMenuItem) {
                        zmi = (JMenuItem) menuInfo.getButton();
                    } else if (menuInfo.getButton() instanceof JMenu) {
                        zmi = (JMenu) menuInfo.getButton();
                    } else {
                        NTBMenuItem nmi = new NTBMenuItem(menuInfo.getButton(), parentView);
                        // The wrapper for the edit entry is also kept in the inherited
                        // allocationEditMenuItem field.
                        if ("edit".equals(name)) allocationEditMenuItem = nmi;
                        zmi = nmi;
                    }
                }
                if (LookAndFeelUtil.isMorganMarketsLAF())
                    zmi.setIcon(null);

                zmi.setName(name);
                extraOptionsMenu.add( zmi );
                count++;

                // Each menu item is recorded as hideable and counted as showing.
                allComponents.addElement( new HideableComponent( zmi, menuInfo.getAllowHide() ) );
                numShowingComponents++;
                // Updated only for menu items, so bar buttons between them do not affect separator
                // placement.
                priorityAt = newPriorityAt;
                if (resourceHandler != null)
                {
                    String stick = resourceHandler.getResourceString(name + "Stick");
                    if (stick != null)
                    {
                        // Removing before adding keeps the listener attached only once when the
                        // same button object is reused across rebuilds.
                        zmi.removeActionListener(stickMenuListener);
                        zmi.addActionListener(stickMenuListener);
                    }
                }
            }
            else if ( buttonFactory == null )
            {
                // The flag stops a later rebuild from adding the same button to the bar again.
                if ( !menuInfo.alreadyAdded() )
                {
                    menuInfo.setAlreadyAdded( true );
                    add( menuInfo.getButton());
                }
            }
            else if ( !menuInfo.alreadyAdded() )
            {
                menuInfo.setAlreadyAdded(true);
                add(menuInfo.getButton());
            }
        }//end for

        // No menu item was added in this pass, so the right button panel is hidden.
        if ( count == 0 )
        {
            rightButtonPanel.setVisible(false);
        }
    }
}
