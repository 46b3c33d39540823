package com.rentazo.fa.data.plugin;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.strategy.slicing.OrderSlicingStrategy;
import com.rentazo.fa.data.plugin.strategy.slicing.defaultslicings.LiquidityOrderSlicingStrategy;
import com.rentazo.fa.data.plugin.strategy.slicing.defaultslicings.ScheduledOrderSlicingStrategy;

import java.util.HashMap;
import java.util.Map;

/**
 * The named plugin lists of each user: the actions and order slicings the user defined (kept in
 * the user's settings), and the order slicing templates new slicings are made from. Each list is
 * made once per user, so callers can tell a list by its identity.
 */
public final class NeoPluginNamedListCollection
{
    /** Settings type of the stored actions. */
    public static final int ACTIONS_SETTINGS_TYPE = 7;
    /** Settings type of the stored order slicings. */
    public static final int ORDER_SLICINGS_SETTINGS_TYPE = 8;

    private static final Map<DataSource, NeoPluginNamedList> completeActions = new HashMap<DataSource, NeoPluginNamedList>();
    private static final Map<DataSource, NeoPluginNamedList> completeOrderSlicings = new HashMap<DataSource, NeoPluginNamedList>();
    private static final Map<DataSource, NeoPluginNamedList> defaultOrderSlicings = new HashMap<DataSource, NeoPluginNamedList>();
    private static final Map<DataSource, NeoPluginNamedList> customOrderSlicings = new HashMap<DataSource, NeoPluginNamedList>();

    private NeoPluginNamedListCollection()
    {
    }

    /**
     * @return the actions the user defined
     */
    public static synchronized NeoPluginNamedList getCompleteActionsList(DataSource userData)
    {
        NeoPluginNamedList list = completeActions.get(userData);
        if (list == null)
        {
            list = new NeoPluginNamedList("Actions", userData, NeoAction.class, ACTIONS_SETTINGS_TYPE, true);
            completeActions.put(userData, list);
            list.loadFromSettings();
        }
        return list;
    }

    /**
     * @return the order slicings the user defined
     */
    public static synchronized NeoPluginNamedList getCompleteOrderSlicingsList(DataSource userData)
    {
        NeoPluginNamedList list = completeOrderSlicings.get(userData);
        if (list == null)
        {
            list = new NeoPluginNamedList("OrderSlicings", userData, OrderSlicingStrategy.class, ORDER_SLICINGS_SETTINGS_TYPE, true);
            completeOrderSlicings.put(userData, list);
            list.loadFromSettings();
        }
        return list;
    }

    /**
     * @return the standard order slicing templates: liquidity and scheduled
     */
    public static synchronized NeoPluginNamedList getDefaultIncompleteOrderSlicingsList(DataSource userData)
    {
        NeoPluginNamedList list = defaultOrderSlicings.get(userData);
        if (list == null)
        {
            list = new NeoPluginNamedList("DefaultOrderSlicings", null, OrderSlicingStrategy.class, ORDER_SLICINGS_SETTINGS_TYPE, false);
            defaultOrderSlicings.put(userData, list);

            LiquidityOrderSlicingStrategy liquidity = new LiquidityOrderSlicingStrategy(
                    LiquidityOrderSlicingStrategy.PLUGIN_VARIETY_DESCRIPTION);
            liquidity.generateUniqueID();
            list.add(liquidity);

            ScheduledOrderSlicingStrategy scheduled = new ScheduledOrderSlicingStrategy(
                    ScheduledOrderSlicingStrategy.PLUGIN_VARIETY_DESCRIPTION);
            scheduled.generateUniqueID();
            list.add(scheduled);
        }
        return list;
    }

    /**
     * @return order slicing templates of other classes a plugin writer put on the class path
     */
    public static synchronized NeoPluginNamedList getCustomIncompleteOrderSlicingsList(DataSource userData)
    {
        NeoPluginNamedList list = customOrderSlicings.get(userData);
        if (list == null)
        {
            list = new NeoPluginNamedList("CustomOrderSlicings", null, OrderSlicingStrategy.class, ORDER_SLICINGS_SETTINGS_TYPE, false);
            customOrderSlicings.put(userData, list);
            IncompletePluginList.addCustomPlugins(list, getDefaultIncompleteOrderSlicingsList(userData));
        }
        return list;
    }

    /**
     * Forgets the lists of every user, so they are read again from the settings on next use.
     */
    public static synchronized void clearUserLists()
    {
        completeActions.clear();
        completeOrderSlicings.clear();
        defaultOrderSlicings.clear();
        customOrderSlicings.clear();
    }
}
