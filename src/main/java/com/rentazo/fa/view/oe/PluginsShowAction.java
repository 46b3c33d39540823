/*
 * Fills a menu with one check box per enabled helper plugin of the master view and shows or hides
 * that plugin's panel when the box is toggled. The menu is built lazily the first time it is
 * selected. Each item carries the plugin name as its action command and starts checked if the
 * panel is visible. actionPerformed passes the toggled state through doPluginCommand to the master
 * view.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class PluginsShowAction
    extends ViewAction
    implements MenuListener
{
  private com.rentazo.fa.view.oe.OEView oeView = null;
  // Used to map the plugin name to the plugin
  private HashMap<String, NeoPlugin> actionMap = new HashMap<>();
  private JMenu menu = null;

  public PluginsShowAction(OEView parentView, JMenu menu)
  {
    super();
    this.oeView = parentView;
    this.menu = menu;
    this.menu.setFont(LAFSettings.getMenuFont());
  }

  /**
   * Check marks reflect visibility at the moment the menu is built; items are not refreshed
   * afterwards.
   */
  private void initializeMenu() {
    // Setup the plugins actions
    OEMasterView masterView = this.oeView.getMasterView();
    if(masterView != null) {
      NeoPlugin[] pluginList = masterView.getRegisteredPluginList();
      for(NeoPlugin plugin : pluginList) {
        if(plugin.isEnabled()) {
          JCheckBoxMenuItem mi = new JCheckBoxMenuItem(plugin.getDisplayName());
          mi.addActionListener(this);
          mi.setActionCommand(plugin.getName());
          mi.setFont(LAFSettings.getMenuFont());
          if(masterView != null && masterView.isPluginVisible(plugin.getName())) {
            mi.setSelected(true);
          }
          this.actionMap.put(plugin.getName(), plugin);
          this.menu.add(mi);
        }
      }
    }
  }
  public void actionPerformed(ActionEvent e)
  {
    Object source = e.getSource();
    if(source instanceof JCheckBoxMenuItem) {
      JCheckBoxMenuItem mi = (JCheckBoxMenuItem) source;
      this.doPluginCommand(e.getActionCommand(), mi.getState());
    }
  }

  /**
   * Shows or hides the plugin panel named by the action command
   */
  private void doPluginCommand(String actionCommand, boolean enable)
  {
    // Commands for plugins not added by initializeMenu are ignored. Focus returns to the view even
    // when the master view is missing.
    if(this.actionMap.containsKey(actionCommand) && this.oeView != null) {
      OEMasterView masterView = this.oeView.getMasterView();
      if(masterView != null) {
        masterView.setPluginVisible(actionCommand, enable, false);
      }
      this.oeView.setInitialFocus();
    }
  }

  public void menuSelected(MenuEvent e) {
    // An empty map means the menu has not been built yet, so if no plugin qualifies, the build is
    // attempted again on each opening.
    if(this.actionMap.size() == 0) {
      this.initializeMenu();
    }
  }

  public void menuDeselected(MenuEvent e) {

  }

  public void menuCanceled(MenuEvent e) {

  }
}
