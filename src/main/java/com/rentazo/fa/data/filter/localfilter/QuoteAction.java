package com.rentazo.fa.data.filter.localfilter;

import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

/**
 * Base of the actions of the quote views' buttons (such as a local filter on the symbols shown);
 * the class also stands for that kind of action button.
 */
public abstract class QuoteAction extends NeoAction
{

    static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /** The name of the quote kind of action. */
    public static final String COMPONENT_NAME = theStringBundle.getString("Component_Quote");

    protected QuoteAction()
    {
        super(NeoAction.class);
    }

    @Override
    public String getComponentVarietyDescription()
    {
        return COMPONENT_NAME;
    }

    @Override
    public Class<?> getComponentVarietyClass()
    {
        return QuoteAction.class;
    }
}
