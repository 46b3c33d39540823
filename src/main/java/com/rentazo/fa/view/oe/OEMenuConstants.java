/*
 * Menu labels for the order entry window, looked up once when the interface is first initialized.
 * The help label comes from the bundle loaded here with the location identifier. The others come
 * from OrderEntryStrings.resourceHandler, and the link label reuses
 * OrderEntryStrings.MENU_LINK_STRING as it is.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

public interface OEMenuConstants {
    /**
     * Loaded during interface initialization, so MENU_ITEM_HELP below can read it.
     */
    public static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	
	public static final String MENU_ITEM_HELP = theStringBundle.getString("HelpMenu");
    public static final String MENU_ITEM_FONT = OrderEntryStrings.resourceHandler.getString("menu.label.font");
	public static final String MENU_ITEM_EXPERT = OrderEntryStrings.resourceHandler.getString("menu.label.expert.view");
	public static final String MENU_ITEM_SET_ACCOUNT = OrderEntryStrings.resourceHandler.getString("menu.label.select.account");
    public static final String MENU_ITEM_TOOLBAR = OrderEntryStrings.resourceHandler.getString("menu.label.toolbar");
    public static final String MENU_ITEM_PREFS = OrderEntryStrings.resourceHandler.getString("menu.label.oe.prefs");
	public static final String MENU_ITEM_LINK = OrderEntryStrings.MENU_LINK_STRING;
	public static final String MENU_ITEM_SET_DEFAULT = OrderEntryStrings.resourceHandler.getString("menu.label.set.defaults");
}
