/*
 * Rebuilds the toolbar's overflow menu from menuList. Entries that allow hiding become menu items,
 * grouped by priority with separators, while the rest are added to the toolbar itself once. A
 * Plugins entry is wrapped as a Target Management check box inside its own submenu, and items with
 * a Stick resource get the stick listener. If no entry lands in the menu, the right button panel
 * is hidden.
 */
package com.rentazo.fa.view.fx;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.tb.NTBJCheckBoxMenuItem;
import com.rentazo.fa.view.tb.NTBMenuItem;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class FXToolBar extends ToolBar {
	private static final long serialVersionUID = 1L;

	public FXToolBar() {
		super();
	}

	public FXToolBar( View parentView ) {
		super( parentView );
	}

	@Override
	public void buildMenuList() {
		// Cleared first because the method can run more than once; the alreadyAdded flag keeps
		// toolbar buttons from being added again on those reruns.
		extraOptionsMenu.removeAll();
		
		JMenu pluginsMenu = new JMenu( "Plugins" );
		
		int count = 0;
		int priorityAt = -1;
		for (MenuInfo menuInfo : this.menuList){
			// separator is controlled by priority, breaks occur at "thousands" mark
			int newPriorityAt = menuInfo.getPriority();
			// Priorities are compared in blocks of 1000. For example, 999 then 1500 gives 0 vs 1
			// and a separator, but 1500 then 1200 does not. The >= 0 check is needed because the
			// starting -1 also divides to 0. priorityAt only advances for menu entries.
			if (newPriorityAt/1000 != priorityAt/1000 && priorityAt >= 0) {
				extraOptionsMenu.addSeparator();
			}
			
			String name = menuInfo.getButton().getName();
			if (menuInfo.getAllowHide()){

				View parentView;
				if (menuInfo.getParentView() != null) {
					parentView = menuInfo.getParentView();
				} else {
					parentView = getParentView();
				}
				JMenuItem zmi;
				// The plugins button is not added directly. A fresh Plugins submenu holds a check
				// box that wraps it, and that submenu goes into the overflow menu.
				if ("Plugins".equals(name)) {
					AbstractButton btn = menuInfo.getButton();
					zmi = pluginsMenu;
					zmi.setName(name);
					if (pluginIcon != null)
						pluginsMenu.setIcon(pluginIcon);
					
					NTBJCheckBoxMenuItem cbmi = new NTBJCheckBoxMenuItem( btn, parentView );
					cbmi.setText("Target Management");
					cbmi.setName("Target Management");
					cbmi.setToolTipText(null);
					cbmi.setIcon(null);
					pluginsMenu.add(cbmi);
					allComponents.addElement( new HideableComponent( cbmi, menuInfo.getAllowHide()) );					

					
				} else if (menuInfo.getButton() instanceof JMenuItem) {
					zmi = (JMenuItem)menuInfo.getButton();
				} else if (menuInfo.getButton() instanceof JMenu) {
					zmi = (JMenu)menuInfo.getButton();
				} else {
					NTBMenuItem nmi = new NTBMenuItem(menuInfo.getButton(), parentView);
					if ("edit".equals(name)) {
						allocationEditMenuItem = nmi;
					}	
					zmi = nmi; 
				}
				if (LookAndFeelUtil.isMorganMarketsLAF()) {
				      zmi.setIcon(null);
				}
				
				zmi.setName(name);
				extraOptionsMenu.add(zmi);
				count++;
				allComponents.addElement( new HideableComponent( zmi, menuInfo.getAllowHide()) );					
				numShowingComponents++;
				priorityAt = newPriorityAt;

				if (resourceHandler != null) {
					String stick = resourceHandler.getResourceString(name+"Stick");
					if (stick != null) {
						// Removing before adding keeps a single registration when the same item is
						// reused in a later rebuild; Swing ignores removal of a listener that is
						// not attached.
						zmi.removeActionListener(stickMenuListener);
						zmi.addActionListener(stickMenuListener);
				    }
				}
			} else {
				// Both branches add a non-hideable button to the toolbar at most once. With a
				// button factory the code falls through to the check below; without one it adds
				// the button and moves to the next entry.
				if (buttonFactory != null) {
					// this button will be added to the main list, as it is not an option
					
				} else {
					if (!menuInfo.alreadyAdded()) {
						menuInfo.setAlreadyAdded(true);
						add(menuInfo.getButton());
					}
					continue;
				}
				if (!menuInfo.alreadyAdded()) {
					menuInfo.setAlreadyAdded(true);															   
					add(menuInfo.getButton());
				} 
			}
		}
		
	    // count covers only entries placed in the overflow menu, so a list holding only toolbar
	    // buttons hides the right panel.
	    if (count == 0) {
	    	rightButtonPanel.setVisible(false);
	    }
	}
}
