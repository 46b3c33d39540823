/*
 * Builds the Order Entry preferences menu, menu bar and popup menu from a fixed set of menu items
 * held as fields, all sharing one font scaled from the default font. Callers get a container
 * through OEMenuBar, OEMenu or OEPopupMenu, which also set each item's text, font and visibility.
 * Listeners are then attached either directly to an item or by its display text through
 * getMenuItem. Lookup by text compares against each item's current text, so text-based
 * registration only finds an item after the builder that initialises it has run.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.NMenuBar;
import com.rentazo.util.ScaleUtil;

import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

public class OrderEntryMenu implements OEMenuConstants{

	protected Container parent;
	protected JMenuBar prefMenuBar = new NMenuBar();
	protected JMenu prefsMenu = new JMenu();
	protected JPopupMenu prefsPopupMenu = new JPopupMenu();
	protected JCheckBoxMenuItem prefsMenuLinkwindow = new JCheckBoxMenuItem();
	protected JMenuItem prefsMenuDefaults = new JMenuItem();
	protected JMenuItem fontMenuItem = new JMenuItem();
	protected JMenuItem helpMenuItem = new JMenuItem();
	protected JCheckBoxMenuItem toolbarMenuItem = new JCheckBoxMenuItem();
	protected JMenuItem accountMenuItem = new JMenuItem();
	protected JMenuItem setDefaultMenuItem = new JMenuItem();

	/**
	 * Derived once per instance and applied by the init methods; changing it after a builder has
	 * run does not restyle items already set up.
	 */
	Font menuFont = FontList.getDefaultFont().deriveFont((float)ScaleUtil.deriveSize(10));
	
	
	protected void intDefaultsMenuItem(){
		prefsMenuDefaults.setVisible(true);
		prefsMenuDefaults.setText(MENU_ITEM_PREFS);
		prefsMenuDefaults.setFont(menuFont);
	}
	
	protected void initOthers() {
		fontMenuItem.setVisible(true);
		fontMenuItem.setText(MENU_ITEM_FONT);
		fontMenuItem.setFont(menuFont);
		
		helpMenuItem.setVisible(true);
		helpMenuItem.setText(MENU_ITEM_HELP);
		helpMenuItem.setFont(menuFont);
		
		accountMenuItem.setVisible(true);
		accountMenuItem.setText(MENU_ITEM_SET_ACCOUNT);
		accountMenuItem.setFont(menuFont);
		
		setDefaultMenuItem.setVisible(true);
		setDefaultMenuItem.setText(MENU_ITEM_SET_DEFAULT);
		setDefaultMenuItem.setFont(menuFont);
		
		toolbarMenuItem.setVisible(true);
		toolbarMenuItem.setText(MENU_ITEM_TOOLBAR);
		toolbarMenuItem.setFont(menuFont);
		// Gives the toolbar item T as its mnemonic and Alt+T as its keyboard accelerator.
		toolbarMenuItem.setMnemonic(KeyEvent.VK_T);
		toolbarMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.ALT_MASK));
	}
	
	public void dispose(){}
	
	/**
	 * Calls setSelected only when the checkbox's state differs from the requested one, so a
	 * matching state leaves the item untouched.
	 */
	public void setSelectedLinkItem(boolean state){
		if(prefsMenuLinkwindow.getState() != state)
			prefsMenuLinkwindow.setSelected(state);
	}
	
	protected void initLinkMenuItem(boolean linkon) {
		prefsMenuLinkwindow.setVisible(true);
		prefsMenuLinkwindow.setSelected(linkon);
		prefsMenuLinkwindow.setText(MENU_ITEM_LINK);
		prefsMenuLinkwindow.setFont(menuFont);
	}
	
	public OrderEntryMenu(Container parent) {
		this.parent = parent;
	}
	
	public void addLinkItemListener(ItemListener l){
		addItemListener(prefsMenuLinkwindow, l);
	}
	
	public void removeLinkItemListener(ItemListener l){
		removeItemListener(prefsMenuLinkwindow, l);
	}
	
	public void addActionListener(String menuText, ActionListener al){		
		addActionListener(getMenuItem(menuText), al);
	}
	

	/**
	 * Null-tolerant, so the result of getMenuItem can be passed straight in; an unknown text then
	 * registers nothing.
	 */
	public void addActionListener(JMenuItem menu, ActionListener al) {
		if (menu != null)
		menu.addActionListener(al);
	}
	
	public void removeActionListener(JMenuItem menu, ActionListener al){
		if(menu != null )
			menu.removeActionListener(al);
	}
	
	public void addItemListener(String menuText, ItemListener l){
		addItemListener(getMenuItem(menuText), l);
	}
	
	public void addItemListener(JMenuItem menu, ItemListener l){
		if(menu != null)
			menu.addItemListener(l);
	}
	
	public void removeItemListener(JMenuItem menu, ItemListener l){
		if(menu != null)
		menu.removeItemListener(l);
	}
	
	/**
	 * Compares menuText against each item's current text in a fixed order and returns the first
	 * match, or null when none match. A null menuText throws NullPointerException from equals. If
	 * two items had equal text, the earlier one in this chain would always win.
	 */
	public JMenuItem getMenuItem(String menuText){
		if( menuText.equals(prefsMenuLinkwindow.getText()))
			return prefsMenuLinkwindow;
		else if(menuText.equals(prefsMenuDefaults.getText()))
			return prefsMenuDefaults;
		else if(menuText.equals(fontMenuItem.getText()))
			return fontMenuItem;
		else if(menuText.equals(helpMenuItem.getText()))
			return helpMenuItem;
		else if(menuText.equals(accountMenuItem.getText()))
			return accountMenuItem;
		else if(menuText.equals(toolbarMenuItem.getText()))
			return toolbarMenuItem;
		else if(menuText.equals(setDefaultMenuItem.getText()))
			return setDefaultMenuItem;
				
		return null;
	}
	
	/** Builds the Order Entry menu bar, returns JMenuBar */
	public JMenuBar OEMenuBar(boolean linkon) {

		prefMenuBar.setVisible(true);
		// The menu is added before OEMenu fills it, and the bar holds the same prefsMenu instance
		// that OEMenu returns.
		prefMenuBar.add(prefsMenu);
		OEMenu(linkon);

		return prefMenuBar;
	}
	
	

	/** getJMenu for OE, returns JMenu */
	public JMenu OEMenu(boolean linkon) {

		prefsMenu.setVisible(true);
		prefsMenu.setText(OrderEntryStrings.MENU_PREFS_STRING);
		prefsMenu.setFont(menuFont);
		prefsMenu.add(prefsMenuLinkwindow);
		prefsMenu.add(new JSeparator());
		prefsMenu.add(prefsMenuDefaults);
		
		// Items are initialised after being added; their text must be set here before getMenuItem
		// can find them.
		initLinkMenuItem(linkon);
		intDefaultsMenuItem();

		return prefsMenu;
	}
	
	
	/** getPopupMenu for OE, returns JPopupMenu */
	public JPopupMenu OEPopupMenu(boolean linkon) {

		prefsPopupMenu.setFont(menuFont);
		prefsPopupMenu.setVisible(false);
		// A Swing component has only one parent, so adding prefsMenuDefaults here takes it out of
		// prefsMenu if OEMenu already ran on this instance.
		prefsPopupMenu.add(prefsMenuDefaults);
		prefsPopupMenu.add(accountMenuItem);
		prefsPopupMenu.add(setDefaultMenuItem);
		prefsPopupMenu.add(toolbarMenuItem);
		
		// feature 58 enables the help item
		if( UserData.getMasterUser().isFeatureEnabled(58)){
			prefsPopupMenu.add(new JSeparator());
			prefsPopupMenu.add(helpMenuItem);
		}

		// The link checkbox is not added to the popup, but its state and text are still set so
		// setSelectedLinkItem and lookup by text work.
		initLinkMenuItem(linkon);
		intDefaultsMenuItem();
		initOthers();

		return prefsPopupMenu;
	}
}
