/*
 * Defines an order entry action variety that pops up a custom ticket. It holds one
 * OrderTicketAction per security kind (stock, futures, options), and a kind counts as configured
 * when its ticket action is not empty. clone copies each ticket action. createProperties and
 * initialize handle the base action first and then each kind, under the action's key name plus the
 * kind's suffix.
 */
package com.rentazo.fa.data.plugin.action.defaultactions;

import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAbilityCollection;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.OrderTicketAction;
import com.rentazo.fa.data.plugin.action.oe.OrderEntryAction;

import java.lang.reflect.InvocationTargetException;
import java.util.Properties;

/**
 * An action that pops up a custom ticket. For each kind of security (stock, futures, options) it
 * keeps an order ticket action with the ticket to show and the defaults to put in it; a kind whose
 * ticket action holds nothing is not configured.
 */
public class PopupTicketAction extends OrderEntryAction
{
    /**
     * Looked up once at class load from SingleOrderAction's string bundle.
     */
    public static final String PLUGIN_VARIETY_DESCRIPTION = SingleOrderAction.theStringBundle.getString("PluginVariety_PopupTicket");

    /**
     * These suffixes are appended to the action's key name. For example, "Popup1" becomes
     * "Popup1Stock", "Popup1Futures" and "Popup1Options". Changing a suffix leaves settings saved
     * under the old one unread.
     */
    private static final String STOCK_KEY = "Stock";
    private static final String FUTURES_KEY = "Futures";
    private static final String OPTIONS_KEY = "Options";

    /**
     * Each kind gets its own ticket action, named by its suffix, from construction onward.
     */
    private OrderTicketAction ticketDefaultsOverrideStock = new OrderTicketAction(STOCK_KEY);
    private OrderTicketAction ticketDefaultsOverrideFutures = new OrderTicketAction(FUTURES_KEY);
    private OrderTicketAction ticketDefaultsOverrideOptions = new OrderTicketAction(OPTIONS_KEY);

    public PopupTicketAction()
    {
        super();
        initAction();
    }

    public PopupTicketAction(String name)
    {
        this();
        setName(name);
    }

    @Override
    protected void initAbilities()
    {
        // If a setter throws, the trace is printed, the later abilities stay unset, and the
        // collection is still installed.
        PluginAbilityCollection abilities = new PluginAbilityCollection(NeoAction.class);
        try
        {
            abilities.setInitializeAbility("com.rentazo.fa.view.action.defaultactions.PopupTicketInitializeAbility");
            abilities.setEditAbility("com.rentazo.fa.view.action.defaultactions.PopupTicketEditAbility");
            abilities.setConfirmAbility("com.rentazo.fa.view.action.defaultactions.PopupTicketConfirmAbility");
            abilities.setHandleTriggerAbility("com.rentazo.fa.view.action.defaultactions.DefaultOrderHandleTriggerAbility");
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        setAbilityCollection(abilities);
    }

    public OrderTicketAction getTicketDefaultsOverrideStock()
    {
        return ticketDefaultsOverrideStock;
    }

    public OrderTicketAction getTicketDefaultsOverrideFutures()
    {
        return ticketDefaultsOverrideFutures;
    }

    public OrderTicketAction getTicketDefaultsOverrideOptions()
    {
        return ticketDefaultsOverrideOptions;
    }

    public boolean isActionConfiguredStock()
    {
        // A kind is configured exactly when its ticket action is not empty.
        return !ticketDefaultsOverrideStock.isEmpty();
    }

    public boolean isActionConfiguredFutures()
    {
        return !ticketDefaultsOverrideFutures.isEmpty();
    }

    public boolean isActionConfiguredOptions()
    {
        return !ticketDefaultsOverrideOptions.isEmpty();
    }

    @Override
    public NeoPlugin clone()
    {
        // super.clone may return null, which is passed through. Each ticket action is cloned
        // rather than shared, so editing the copy's defaults leaves this action's defaults
        // unchanged.
        PopupTicketAction copy = (PopupTicketAction) super.clone();
        if (copy != null)
        {
            copy.ticketDefaultsOverrideStock = (OrderTicketAction) ticketDefaultsOverrideStock.clone();
            copy.ticketDefaultsOverrideFutures = (OrderTicketAction) ticketDefaultsOverrideFutures.clone();
            copy.ticketDefaultsOverrideOptions = (OrderTicketAction) ticketDefaultsOverrideOptions.clone();
        }
        return copy;
    }

    @Override
    public void createProperties(String namekey, Properties inProperties)
    {
        // The base properties are written first, then each kind under its suffixed key.
        super.createProperties(namekey, inProperties);
        ticketDefaultsOverrideStock.createProperties(namekey + STOCK_KEY, inProperties);
        ticketDefaultsOverrideFutures.createProperties(namekey + FUTURES_KEY, inProperties);
        ticketDefaultsOverrideOptions.createProperties(namekey + OPTIONS_KEY, inProperties);
    }

    @Override
    public void initialize(String nameKey, Properties definedProps) throws ClassNotFoundException, NoSuchMethodException, InstantiationException,
            IllegalAccessException, InvocationTargetException
    {
        // The base action is restored first. With a null key or null properties the ticket actions
        // keep their current settings. An exception from one kind propagates and skips the kinds
        // after it.
        super.initialize(nameKey, definedProps);
        if (nameKey != null && definedProps != null)
        {
            ticketDefaultsOverrideStock.initialize(nameKey + STOCK_KEY, definedProps);
            ticketDefaultsOverrideFutures.initialize(nameKey + FUTURES_KEY, definedProps);
            ticketDefaultsOverrideOptions.initialize(nameKey + OPTIONS_KEY, definedProps);
        }
    }

    @Override
    public void cleanup()
    {
        // Only the UI component list is emptied; the ticket actions are left as they are.
        getUiComponents().clear();
    }

    @Override
    public String getPluginVarietyDescription()
    {
        return PLUGIN_VARIETY_DESCRIPTION;
    }

    @Override
    public Class<?> getPluginVarietyClass()
    {
        return PopupTicketAction.class;
    }
}
