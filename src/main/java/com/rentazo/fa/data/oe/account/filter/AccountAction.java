package com.rentazo.fa.data.oe.account.filter;

import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

/**
 * Base of the actions of the account views' buttons (filters on the orders and positions shown);
 * the class also stands for that kind of action button.
 */
public abstract class AccountAction extends NeoAction implements AccountActionTag
{
    static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /** The name of the account kind of action. */
    public static final String COMPONENT_NAME = theStringBundle.getString("Component_AccountAction");

    protected AccountAction(Class<? extends Object> pluginVarietyClass)
    {
        super(pluginVarietyClass);
    }

    @Override
    public String getComponentVarietyDescription()
    {
        return COMPONENT_NAME;
    }

    @Override
    public Class<?> getComponentVarietyClass()
    {
        return AccountAction.class;
    }
}
