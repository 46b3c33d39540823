package com.rentazo.fa.data.plugin.action.oe;

import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.HandleTriggerAbility;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.trigger.FinishTriggeredEvent;
import com.rentazo.fa.event.trigger.TriggerReceivedEvent;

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

    /**
     * Finish triggers go to this action's handle trigger ability, when it has one; other triggers
     * are handled as by any plugin.
     */
    @Override
    public void handleTrigger(TriggerReceivedEvent event)
    {
        HandleTriggerAbility ability = getAbilityCollection().getHandleTriggerAbility();
        if (event.getTrigger() instanceof FinishTriggeredEvent && ability != null)
        {
            ability.performAbility(this, event);
        }
        else
        {
            super.handleTrigger(event);
        }
    }
}
