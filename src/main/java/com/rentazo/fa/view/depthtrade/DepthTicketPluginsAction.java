/*
 * Fills a plugin menu with one checkbox item per enabled plugin the first time the menu is opened,
 * then turns item clicks into show or hide requests on the ticket view. The name-to-plugin map
 * serves both as the record of what was added and as the sign that the menu has been built. Each
 * item's action command is the plugin name, which is the key checked before the view is changed.
 */
package com.rentazo.fa.view.depthtrade;

import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.view.ViewAction;

import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * The Class DepthTicketPluginsAction. Dynamically loads plugins into menu
 * 
 */
public class DepthTicketPluginsAction extends ViewAction implements MenuListener
{
    private DepthTicketView parentView = null;
    
    /**
     * Keyed by plugin name; empty means the menu has not been built yet.
     */
    private HashMap<String, NeoPlugin> actionMap = new HashMap<String, NeoPlugin>();    
    private JMenu menu = null;
    
    /**
     * Creates an instance of DepthTicketPluginsAction.
     * 
     * @param ticketView the ticket view
     * @param menu the menu
     */
    public DepthTicketPluginsAction(final DepthTicketView ticketView, final JMenu menu)
    {
     
        parentView = ticketView;                               
       
        this.menu = menu;
    }
    
    /**
     * Builds the items once; each item starts checked only if the view shows that plugin at build
     * time, and later state changes come from the items themselves.
     */
    private void initializeMenu()
    {
               
        // now add the enabled plugins as menu items
        if(parentView != null)
        {
            final NeoPlugin []pluginList = parentView.getRegisteredPluginList();
            
            for (final NeoPlugin plugin : pluginList)
            {                                    
                // Disabled plugins get no item; if none is enabled the map stays empty and
                // menuSelected tries to build again on each open.
                if(plugin.isEnabled())
                {            
                    final JCheckBoxMenuItem mi = new JCheckBoxMenuItem(plugin.getDisplayName());        
                    mi.addActionListener(this);         
                    // The label shows the display name while the action command carries the plugin
                    // name, which doPluginCommand looks up in actionMap.
                    mi.setActionCommand(plugin.getName());
                    
                    if(parentView != null  && parentView.isPluginVisible(plugin.getName()))
                    {
                        mi.setSelected(true);
                    }
                    
                    actionMap.put(plugin.getName(), plugin);                                                                
                    menu.add(mi);
                }
            }                            
        }
    }
    
    /*-
     * (non-Javadoc)
     * 
     * @see com.rentazo.fa.view.ViewAction#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(final ActionEvent e)
    {
        final Object source = e.getSource();

        if (source instanceof JCheckBoxMenuItem)
        {
            final JCheckBoxMenuItem mi = (JCheckBoxMenuItem)source;
            // By the time the listener runs the checkbox has already toggled, so getState is the
            // requested visibility.
            doPluginCommand(e.getActionCommand(), mi.getState());                                                                
        }                    
    }
    
    private void doPluginCommand(final String actionCommand, final boolean enable)
    {   
        // Commands for names not added to the menu are ignored; after a change, focus is moved
        // back into the view.
        if(actionMap.containsKey(actionCommand) && parentView != null)
        {
            parentView.setPluginVisible(actionCommand, enable, false);
            parentView.setInitialFocus();
        }        
    }

    /*-
     * (non-Javadoc)
     * 
     * @see javax.swing.event.MenuListener#menuSelected(javax.swing.event.MenuEvent)
     */
    @Override
    public void menuSelected(final MenuEvent e)
    {         
        // Builds the menu lazily on first open, when the view's plugin list is read.
        if(actionMap.size() == 0)
        {
            initializeMenu();
        }                
    }

    /*-
     * (non-Javadoc)
     * 
     * @see javax.swing.event.MenuListener#menuDeselected(javax.swing.event.MenuEvent)
     */
    @Override
    public void menuDeselected(final MenuEvent e)
    {
    }

    /*-
     * (non-Javadoc)
     * 
     * @see javax.swing.event.MenuListener#menuCanceled(javax.swing.event.MenuEvent)
     */
    @Override
    public void menuCanceled(final MenuEvent e)
    {

    }
}
