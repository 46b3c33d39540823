package com.rentazo.allocationBunching;

import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

/**
 * Base of the actions that allocate trades to accounts; the class also stands for that kind of
 * action button.
 */
public abstract class AllocationBunchingAction extends NeoAction implements AllocationBunchingActionTag {
	protected static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
			IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	public AllocationBunchingAction(Class<? extends Object> pluginVarietyClass) {
		super(pluginVarietyClass);
	}

	@Override
	public String getComponentVarietyDescription() {
		return COMPONENT_NAME;
	}

	@Override
	public Class<?> getComponentVarietyClass() {
		return AllocationBunchingAction.class;
	}
}
