package com.rentazo.fa.data.plugin;

import com.rentazo.allocationBunching.AllocationBunchingAction;
import com.rentazo.fa.data.filter.localfilter.QuoteAction;
import com.rentazo.fa.data.oe.account.filter.AccountAction;
import com.rentazo.fa.data.plugin.action.IncompleteAccountActionList;
import com.rentazo.fa.data.plugin.action.IncompleteAllocationActionList;
import com.rentazo.fa.data.plugin.action.IncompleteOrderActionList;
import com.rentazo.fa.data.plugin.action.IncompleteOrderChangeTicketActionList;
import com.rentazo.fa.data.plugin.action.IncompleteQuoteActionList;
import com.rentazo.fa.data.plugin.action.IncompleteTradeManagerActionList;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.plugin.action.OrderChangeTicketAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleLeggedOrderActionTM;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The action templates of each kind of action button, keyed by the class that stands for the
 * kind: order actions, quote actions, account actions, allocation actions, order/change ticket
 * actions and trade manager actions.
 */
public final class IncompleteActionButtonTypeList
{
    private static IncompleteActionButtonTypeList buttonTypeList;

    private final Map<Class<?>, IncompletePluginList> lists = new LinkedHashMap<Class<?>, IncompletePluginList>();

    private IncompleteActionButtonTypeList()
    {
        int settingsType = NeoPluginNamedListCollection.ACTIONS_SETTINGS_TYPE;
        lists.put(OrderAction.class, new IncompleteOrderActionList(NeoAction.class, settingsType));
        lists.put(QuoteAction.class, new IncompleteQuoteActionList(NeoAction.class, settingsType));
        lists.put(AccountAction.class, new IncompleteAccountActionList(NeoAction.class, settingsType));
        lists.put(AllocationBunchingAction.class, new IncompleteAllocationActionList(NeoAction.class, settingsType));
        lists.put(OrderChangeTicketAction.class, new IncompleteOrderChangeTicketActionList(NeoAction.class, settingsType));
        lists.put(SingleLeggedOrderActionTM.class, new IncompleteTradeManagerActionList(NeoAction.class, settingsType));
    }

    public static synchronized IncompleteActionButtonTypeList getButtonTypeList()
    {
        if (buttonTypeList == null)
        {
            buttonTypeList = new IncompleteActionButtonTypeList();
        }
        return buttonTypeList;
    }

    /**
     * @param buttonTypeClass the class that stands for the kind of button
     * @return the templates of that kind, or null for a kind with none
     */
    public IncompletePluginList getList(Class<?> buttonTypeClass)
    {
        return lists.get(buttonTypeClass);
    }
}
