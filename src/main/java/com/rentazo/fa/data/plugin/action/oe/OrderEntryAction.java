package com.rentazo.fa.data.plugin.action.oe;

import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.OrderAction;

/**
 * An action that sends one order, described by its order attributes. A subclass names its
 * abilities in {@link #initAbilities()}.
 */
public abstract class OrderEntryAction extends OrderAction
{
    public OrderEntryAction()
    {
        super(NeoAction.class);
    }

    /**
     * Installs the abilities and fresh, empty order attributes.
     */
    @Override
    public void initAction()
    {
        initAbilities();
        initAttributes();
    }

    /**
     * Installs this action's ability collection.
     */
    protected abstract void initAbilities();

    protected void initAttributes()
    {
        setAttributes(new OrderAttributes());
    }
}
