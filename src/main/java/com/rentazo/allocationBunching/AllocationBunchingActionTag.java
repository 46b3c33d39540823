package com.rentazo.allocationBunching;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceManager;

/**
 * Marks the actions that allocate trades.
 */
public interface AllocationBunchingActionTag {
	/** The component variety of allocation actions. */
	String COMPONENT_NAME = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
			IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier()).getString("Component_AllocationBunchingAction");
}
