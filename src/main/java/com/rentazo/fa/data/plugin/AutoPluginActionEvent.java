package com.rentazo.fa.data.plugin;

import java.awt.event.ActionEvent;

/**
 * AutoPluginActionEvent is the action event passed between automatic plugins.
 * 
 * 
 */
public class AutoPluginActionEvent extends ActionEvent
{
    /**
     * Each constant is an index into eventTypeText. Adding a type requires its text at the same
     * position, after "Undefined" at index 0.
     */
    public static final int SYMBOL_DATA_CHANGED = 1;
    public static final int ACCOUNT_CHANGED = 2;
    public static final int SETTINGS_CHANGED = 3;
    public static final int SIZE_CHANGED = 4;
    public static final int PRICE_CHANGED = 5;
    public static final int DEST_CHANGED = 6;
    public static final int ORDERTYPE_CHANGED = 7;
    public static final int ORDER_GENERATED = 8;
    public static final int TARGET_SELECTED = 9;
    public static final int BUNDLED_PLUGIN = 10;
    public static final int SYMBOL_CYCLE_COMPLETE = 11;
    public static final int TARGET_CYCLED = 12;
    public static final int TARGET_UPDATE_COMPLETE = 13;
    public static final int TARGET_SELECT_OLDEST = 14;
    public static final int UPDATE_SIDE_BUTTONS = 15;
    public static final int CURRENCY_CHANGED = 16;
    public static final int SIDE_CHANGED = 17;
    public static final int SELECT_SIDE = 18;
    public static final int USER_REFID_CHANGED = 19;
    public static final int VIEW_LOCK_CHANGED = 20;
    public static final int TARGET_FUND_CHANGED = 21;

    /**
     * Index n describes constant n, so this array must grow together with the constants above.
     */
    private static final String[] eventTypeText =
    { "Undefined", "Symbol changed", "Account changed", "Settings Changed", "Size Changed", "Price Changed",
            "Destination Changed", "Order Type Changed", "Order Generated", "Target Selected", "Bundled Plugin Event",
            "Symbol Cycle Complete", "Target Cycled", "Target UpdateComplete", "Target Select Oldest",
            "Update Side Buttons", "Currency Changed", "Side Changed", "Select Side", "User Ref ID", "View Lock/Unlock",
            "Target Fund changed" };

    private int eventType;
    private Object eventObject;

    // eventSource is the pluginName that generated this event if one was
    // generated
    // within an automatic plugin. It helps to identify the source
    private String eventSource;

    // forceCycle forces autoPlugin to cycle if an event it throws
    // is intercepted by the FundPlugin
    private boolean forceCycle;

    /**
     * Defaults to false unless a receiver is told otherwise through setSuppressDefaults.
     */
    private boolean suppressDefaults = false;

    private Object customData = null;

    /**
     * AutomaticPluginEvent constructor. Calls second constructor
     */
    public AutoPluginActionEvent(Object source, int eventType, Object eventObject)
    {
        // Chains to the full constructor with a null eventSource and forceCycle false.
        this(source, eventType, eventObject, null);
    }

    /**
     * AutomaticPluginEvent constructor. Default calls third constructor with forceCycle false
     */
    public AutoPluginActionEvent(Object source, int eventType, Object eventObject, String eventSource)
    {
        this(source, eventType, eventObject, eventSource, false);
    }

    /**
     * AutomaticPluginEvent constructor. Sets eventSource and eventObject.
     * 
     * @param eventSource
     *            the plugin to which the event and possible data belongs
     * @param eventObject
     *            possible data that may be used by the subsequent plugin
     * @param forceCycle
     *            forces the autoPlugin to cycle if the event is thrown.
     */
    public AutoPluginActionEvent(Object source, int eventType, Object eventObject, String eventSource,
            boolean forceCycle)
    {
        // Every instance shares ActionEvent ID 2000 and the command "AutoPluginEvent". Only
        // eventType tells the kinds apart.
        super(source, 2000, "AutoPluginEvent");
        this.eventType = eventType;
        this.eventObject = eventObject;
        this.eventSource = eventSource;
        setForceCycle(forceCycle);
    }

    /**
     * Returns the event object
     * 
     */
    public Object getEventObject()
    {
        return eventObject;
    }

    /**
     * Sets the event object
     */
    public void setEventObject(Object eventObject)
    {
        this.eventObject = eventObject;
    }

    /**
     * Returns and takes a valid Automatic Plugin eventType
     */
    public int getEventType()
    {
        return eventType;
    }

    /**
     * Returns and takes a valid Automatic Plugin eventType
     */
    public void setEventType(int eventType)
    {
        // Not range-checked. A value outside 0 to 21 is stored and later makes getEventTypeText
        // throw.
        this.eventType = eventType;
    }

    public String getEventTypeText()
    {
        // No bounds check. An out-of-range type throws ArrayIndexOutOfBoundsException, unlike
        // toString.
        return eventTypeText[eventType];
    }

    /**
     * Returns the Automatic Plugin eventSource
     */
    public String getEventSource()
    {
        return eventSource;
    }

    /**
     * Sets the Automatic Plugin eventSource
     */
    public void setEventSource(String eventSource)
    {
        this.eventSource = eventSource;
    }

    /**
     * Returns the forceCycle flag
     * 
     * @return boolean indicating whether to force cycle on event
     */
    public boolean isForceCycle()
    {
        return forceCycle;
    }

    /**
     * sets the forceCycle flag
     * 
     * @param forceCycle
     *            The forceCycle boolean to set.
     */
    public void setForceCycle(boolean forceCycle)
    {
        this.forceCycle = forceCycle;
    }

    /*
     * sets whether the event should suppress default actions performed by other receivers of this event.
     */
    public void setSuppressDefaults(boolean suppressDefaults)
    {
        this.suppressDefaults = suppressDefaults;
    }

    public boolean isSuppressDefaults()
    {
        return suppressDefaults;
    }

    /*
     * custom data for comm between plugins and autosys
     */
    public Object getCustomData()
    {
        return customData;
    }

    public void setCustomData(Object customData)
    {
        this.customData = customData;
    }

    @Override
    public String toString()
    {
        String eventTypeStr = null;
        // Unknown types fall back to the number, so type 25 prints "action plugin event type: 25".
        if(eventType >= 0 && eventType < eventTypeText.length)
        {
            eventTypeStr = eventTypeText[eventType];
        }
        else
        {
            eventTypeStr = Integer.toString(eventType);
        }

        return "action plugin event type: " + eventTypeStr;
    }

}
