/*
 * Holds everything needed to carry out one click trade: the frame, symbol, order-entry defaults,
 * the triggering mouse event or extended properties, the clicked column, and an optional price and
 * size. Constructors fill the core fields, and setters add the rest one at a time. Some accessors
 * derive values. setOEDefaults replaces the global defaults with a clone, setView keeps isStock in
 * step with the view, and getSideType lets a clicked target override the stored side. Instances
 * are mutable and not synchronized.
 */
package com.rentazo.fa.view.util;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.properties.ExtendedProperties;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.oe.OEMasterView;
import com.rentazo.util.StringOut;

import java.awt.event.MouseEvent;

/**
 * Contains all relevant information for click trading at single component click or mouse
 */
public class ClickTradingData {
    private ILFrame parentFrame = null;
    private SymbolData symbolData = null;
    private OrderEntryDefaults defaults = null;
    /**
     * The constructors set either mouseEvent or extendedProperties, never both, so the other one
     * stays null.
     */
    private MouseEvent mouseEvent = null;
    private ExtendedProperties extendedProperties = null;

    private boolean adjustSizeAfterLoad = false;
    private boolean alsoLoad = false;
    private boolean autoPin = false;
    private boolean cursorOverBuySell = false;
    private boolean fromTM = false;
    private boolean isStock = false;
    private boolean openAsTabs = false;
    private boolean openMontage = false;
    private boolean openPaused = false;
    private boolean isKeyboardTrade = false;

    private String accountName = null;
    private String action = null;
    private String columnName = null;
    private String customTicketKey = null;
    private String mouseClickSide = null;
    private String view = null;
    private String viewType = null;
    private String refID =  null;

    /**
     * Price and size stay at -1 unless the seven-argument constructor or a setter supplies them.
     */
    private double price = -1;
    private long size = -1;

    /**
     * clickTradingLevel starts at 1, while sideType and tgtLvsQty start at -1 until a setter or
     * constructor changes them.
     */
    private int clickTradingLevel = 1;
    private int sideType = -1;
    private int tgtLvsQty = -1;

    /**
     * When targetClicked is non-null, getSideType reads the side from it instead of sideType.
     */
    private NTarget targetClicked = null;

    /**
     * Leaves every field at its initial value, including null defaults, because setOEDefaults is
     * not called here.
     */
    public ClickTradingData () {
    }

    /**
     * Each constructor passes defaults through setOEDefaults instead of assigning the field, so
     * the global-defaults clone rule applies here too.
     */
    public ClickTradingData (ILFrame parentFrame, MouseEvent mouseEvent, SymbolData symbolData, OrderEntryDefaults defaults, String columnName) {
        this.parentFrame = parentFrame;
        this.mouseEvent = mouseEvent;
        this.symbolData = symbolData;
        setOEDefaults(defaults);
        this.columnName = columnName;
    }

    public ClickTradingData (ILFrame parentFrame, MouseEvent mouseEvent, SymbolData symbolData, OrderEntryDefaults defaults, String columnName, double price, long size) {
        this.parentFrame = parentFrame;
        this.mouseEvent = mouseEvent;
        this.symbolData = symbolData;
        setOEDefaults(defaults);
        this.columnName = columnName;
        this.price = price;
        this.size = size;
    }

    /**
     * Same as the five-argument mouse constructor, plus fromTM, tgtLvsQty and accountName.
     */
    public ClickTradingData (ILFrame parentFrame, MouseEvent mouseEvent, SymbolData symbolData, OrderEntryDefaults defaults, String columnName, boolean fromTM, int tgtLvsQty, String accountName) {
        this.parentFrame = parentFrame;
        this.mouseEvent = mouseEvent;
        this.symbolData = symbolData;
        setOEDefaults(defaults);
        this.columnName = columnName;
        this.fromTM = fromTM;
        this.tgtLvsQty = tgtLvsQty;
        this.accountName = accountName;
    }

    /**
     * There is no setter for extendedProperties, so only this constructor and the next one can set
     * it; mouseEvent stays null for these objects.
     */
    public ClickTradingData (ILFrame parentFrame, ExtendedProperties extendedProperties, SymbolData symbolData, OrderEntryDefaults defaults, String columnName) {
        this.parentFrame = parentFrame;
        this.extendedProperties = extendedProperties;
        this.symbolData = symbolData;
        setOEDefaults(defaults);
        this.columnName = columnName;
    }

    public ClickTradingData (ILFrame parentFrame, ExtendedProperties extendedProperties, SymbolData symbolData, OrderEntryDefaults defaults, String columnName, boolean fromTM, int tgtLvsQty, String accountName) {
        this.parentFrame = parentFrame;
        this.extendedProperties = extendedProperties;
        this.symbolData = symbolData;
        setOEDefaults(defaults);
        this.columnName = columnName;
        this.fromTM = fromTM;
        this.tgtLvsQty = tgtLvsQty;
        this.accountName = accountName;
    }

    public ILFrame getParentFrame () {
        return parentFrame;
    }

    public void setParentFrame (ILFrame parentFrame) {
        this.parentFrame = parentFrame;
    }

    public SymbolData getSymbolData () {
        return symbolData;
    }

    public void setSymbolData (SymbolData symbolData) {
        this.symbolData = symbolData;
    }

    public OrderEntryDefaults getOEDefaults () {
        return defaults;
    }

    /**
     * The identity check (==) compares against the very instance OESettingsData.getDefaults()
     * returns now. For that instance only, it logs a message and stores a clone, so this object
     * never holds the global defaults. Any other instance, including null when the global is
     * non-null, is stored as given.
     */
    public void setOEDefaults (OrderEntryDefaults defaults) {
        if (defaults == OESettingsData.getDefaults()) {
            StringOut.println("ClickTradingData - should not be using global defaults - making clone");
            this.defaults = (OrderEntryDefaults) defaults.clone();
        } else {
            this.defaults = defaults;
        }
    }

    public ExtendedProperties getExtendedProperties () {
        return extendedProperties;
    }

    public MouseEvent getMouseEvent () {
        return mouseEvent;
    }

    public void setMouseEvent (MouseEvent mouseEvent) {
        this.mouseEvent = mouseEvent;
    }

    public String getView () {
        return view;
    }

    /**
     * isStock is recomputed on every call. For example, a view that matches STOCK_VIEW ignoring
     * case sets isStock to true. A different view, or null, sets it to false, because
     * equalsIgnoreCase(null) returns false.
     */
    public void setView (String view) {
        this.view = view;

        if (OEMasterView.STOCK_VIEW.equalsIgnoreCase(view)) {
            setIsStock(true);
        } else {
            setIsStock(false);
        }
    }

    public String getViewType () {
        return viewType;
    }

    public void setViewType (String viewType) {
        this.viewType = viewType;
    }

    public String getColumnName () {
        return columnName;
    }

    public void setColumnName (String columnName) {
        this.columnName = columnName;
    }

    public String getAccountName () {
        return accountName;
    }

    public void setAccountName (String accountName) {
        this.accountName = accountName;
    }

    public String getCustomTicketKey () {
        return customTicketKey;
    }

    public void setCustomTicketKey (String customTicketKey) {
        this.customTicketKey = customTicketKey;
    }

    /**
     * The clicked target's side takes precedence. For example, after setSideType(2) with a target
     * whose getSide() returns 1, this returns 1. With no target it falls back to sideType, which
     * is -1 when unset.
     */
    public int getSideType () {
        if (targetClicked != null) {
            return targetClicked.getSide();
        }

        return sideType;
    }

    /**
     * The value stored here is only returned while targetClicked is null.
     */
    public void setSideType (int sideType) {
        this.sideType = sideType;
    }

    public int getTgtLvsQty () {
        return tgtLvsQty;
    }

    public void setTgtLvsQty (int tgtLvsQty) {
        this.tgtLvsQty = tgtLvsQty;
    }

    public double getPrice () {
        return price;
    }

    public void setPrice (double price) {
        this.price = price;
    }

    public long getSize () {
        return size;
    }

    public void setSize (long size) {
        this.size = size;
    }

    public boolean isAdjustSizeAfterLoad () {
        return adjustSizeAfterLoad;
    }

    public void setAdjustSizeAfterLoad (boolean adjustSizeAfterLoad) {
        this.adjustSizeAfterLoad = adjustSizeAfterLoad;
    }

    public boolean isAlsoLoad () {
        return alsoLoad;
    }

    public void setAlsoLoad (boolean alsoLoad) {
        this.alsoLoad = alsoLoad;
    }

    public boolean isStock () {
        return isStock;
    }

    public void setIsStock (boolean isStock) {
        this.isStock = isStock;
    }

    public boolean isFromTM () {
        return fromTM;
    }

    public void setFromTM (boolean fromTM) {
        this.fromTM = fromTM;
    }

    public boolean isAutoPin () {
        return autoPin;
    }

    public void setAutoPin (boolean autoPin) {
        this.autoPin = autoPin;
    }

    public boolean isOpenAsTabs () {
        return openAsTabs;
    }

    public void setOpenAsTabs (boolean openAsTabs) {
        this.openAsTabs = openAsTabs;
    }

    public boolean isOpenPaused () {
        return openPaused;
    }

    public void setOpenPaused (boolean openPaused) {
        this.openPaused = openPaused;
    }

    public boolean isCursorOverBuySell () {
        return cursorOverBuySell;
    }

    public void setCursorOverBuySell (boolean cursorOverBuySell) {
        this.cursorOverBuySell = cursorOverBuySell;
    }

    public boolean isOpenMontage () {
        return openMontage;
    }

    public void setOpenMontage (boolean openMontage) {
        this.openMontage = openMontage;
    }

    public void setIsKeyboardTrade (boolean isKeyboardTrade) {
        this.isKeyboardTrade = isKeyboardTrade;
    }

    /**
     * This flag is stored only. Nothing else in this object reads it.
     */
    public boolean isKeyboardTrade () {
        return isKeyboardTrade;
    }

    public String getAction () {
        return action;
    }

    public void setAction (String action) {
        this.action = action;
    }

    public String getMouseClickSide () {
        return mouseClickSide;
    }

    public void setMouseClickSide (String mouseClickSide) {
        this.mouseClickSide = mouseClickSide;
    }

    /**
     * Starts at 1. Nothing here checks the range when it is set.
     */
    public int getClickTradingLevel () {
        return clickTradingLevel;
    }

    public void setClickTradingLevel (int clickTradingLevel) {
        this.clickTradingLevel = clickTradingLevel;
    }

    public NTarget getTargetClicked () {
        return targetClicked;
    }

    /**
     * Accepts null, which clears the target and makes getSideType fall back to sideType.
     */
    public void setTargetClicked (NTarget targetClicked) {
        this.targetClicked = targetClicked;
    }


    /**
     * Stores an NTarget built by NTarget.copyOf from the provider. Unlike the NTarget overload, a
     * null argument leaves any existing targetClicked in place instead of clearing it.
     */
    public void setTargetClicked (TargetCalculatorProvider target) {
        if (target != null) {
            this.targetClicked = NTarget.copyOf(target);
        }
    }

    public String getRefID () {
        return refID;
    }

    public void setRefID (String refID) {
        this.refID = refID;
    }
}
