package com.rentazo.fa.data.plugin.action;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceManager;

/**
 * Marks the actions that send orders.
 */
public interface OrderActionTag
{
	/** The component variety of order actions. */
	String COMPONENT_NAME = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
			IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier()).getString("Component_OrderEntry");
}
