/*
 * Holds the settings of the futures spread view in a concurrent map from string key to value,
 * seeded in the constructor with booleans, sizes, the theme font and the colors read from
 * FutureSpreadsView. Typed getters read the map and return null when the key is absent or the
 * stored value has another type, so callers must handle null. Every write through put fires a
 * PropertyChangeEvent named after the key to registered listeners. clone builds a fresh instance
 * and copies each entry into it through put.
 */
package com.rentazo.fa.view.future.spreads;

import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.Color;
import java.awt.Font;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FutureSpreadDefaults implements Cloneable {
    /**
     * Keys for cell colors; each seeded key maps to a Color, read back with getColor.
     */
    public static final String EXCHANGE_BID_FG_COLOR = "color.bid.exchange.spread.fg";
    public static final String EXCHANGE_BID_BG_COLOR = "color.bid.exchange.spread.bg";
    public static final String EXCHANGE_ASK_FG_COLOR = "color.ask.exchange.spread.fg";
    public static final String EXCHANGE_ASK_BG_COLOR = "color.ask.exchange.spread.bg";
    public static final String EXCHANGE_LAST_FG_COLOR = "color.last.exchange.spread.fg";
    public static final String EXCHANGE_LAST_BG_COLOR = "color.last.exchange.spread.bg";

    public static final String BESTPRICE_BID_FG_COLOR = "color.bid.best.spread.fg";
    public static final String BESTPRICE_BID_BG_COLOR = "color.bid.best.spread.bg";
    public static final String BESTPRICE_ASK_FG_COLOR = "color.ask.best.spread.fg";
    public static final String BESTPRICE_ASK_BG_COLOR = "color.ask.best.spread.bg";

    public static final String IMPLIED_BID_FG_COLOR = "color.bid.implied.spread.fg";
    public static final String IMPLIED_BID_BG_COLOR = "color.bid.implied.spread.bg";
    public static final String IMPLIED_ASK_FG_COLOR = "color.ask.implied.spread.fg";
    public static final String IMPLIED_ASK_BG_COLOR = "color.ask.implied.spread.bg";

    public static final String CONTRACT_BID_FG_COLOR = "color.contract.bid.fg";
    public static final String CONTRACT_BID_BG_COLOR = "color.contract.bid.bg";
    public static final String CONTRACT_ASK_FG_COLOR = "color.contract.ask.fg";
    public static final String CONTRACT_ASK_BG_COLOR = "color.contract.ask.bg";
    public static final String CONTRACT_LAST_FG_COLOR = "color.contract.last.fg";
    public static final String CONTRACT_LAST_BG_COLOR = "color.contract.last.bg";

    /**
     * Keys for other settings; SHOW_CSIZE, PRICING_MODE, MINI_MONTAGE_X, MINI_MONTAGE_Y,
     * NUMBER_TABS, ISSUER and EXCHANGE are not seeded by the constructor, so their getters return
     * null until put stores a value.
     */
    public static final String SHOW_LAST_PRICE = "show.last.price";
    public static final String SHOW_ROW_HEADERS = "show.row.headers";
    public static final String SHOW_UPPER_ROW_CONTRACT = "show.upper.row.contract";
    public static final String SHOW_CSIZE = "show.csize";
    public static final String FONT = "font";
    public static final String PRICING_MODE = "pricing.mode";
    public static final String COLUMN_WIDTH = "column.width";
    public static final String FIXED_COLUMN_WIDTH = "fixed.column.width";
    public static final String ENABLE_CYCLING = "enable.symbol.cycling";
    public static final String MAX_CONTRACTS = "max.contracts.number";
    public static final String MINI_MONTAGE_X = "mini.montage.x";
    public static final String MINI_MONTAGE_Y = "mini.montage.y";
    public static final String NUMBER_TABS = "tab.quantity";
    public static final String ISSUER = "tab.issuer";
    public static final String EXCHANGE = "tab.exchange";

    public static final Boolean DEFAULT_SHOW_CIZE = Boolean.FALSE;
    /**
     * Read once when the class loads; the constructor asks LAFSettings again, so an instance holds
     * the theme font current at its construction.
     */
    public static final Font DEFAULT_FONT = LAFSettings.getThemeFont();
    public static final int DEFAULT_PRICING_MODE = 0;
    public static final int DEFAULT_DEPTH_LEVEL = 3;
    public static final int DEFAULT_NUM_CONTRACTS = 20;
    public static final Color DEFAULT_EMPTY_CELL_COLOR = Color.WHITE;
    public static final int DEFAULT_COLUMN_WIDTH = 50;
    public static final int DEFAULT_FIXED_COLUMN_WIDTH = 50;

    /**
     * Package-visible, so same-package code can write to it directly without firing change events;
     * as a ConcurrentHashMap it rejects null keys and null values with NullPointerException.
     */
    ConcurrentHashMap<String, Object> settings = new ConcurrentHashMap<>();

    /**
     * Uses this object as the event source for every notification.
     */
    private PropertyChangeSupport changeSupport;

    public FutureSpreadDefaults() {
        super();
        changeSupport = new PropertyChangeSupport(this);

        // set some default values
        settings.put(SHOW_LAST_PRICE, Boolean.FALSE);
        settings.put(SHOW_ROW_HEADERS, Boolean.FALSE);
        settings.put(SHOW_UPPER_ROW_CONTRACT, Boolean.FALSE);
        settings.put(ENABLE_CYCLING, Boolean.FALSE);

        // Int constants are autoboxed to Integer, which is the type getInteger accepts.
        settings.put(MAX_CONTRACTS, DEFAULT_NUM_CONTRACTS);
        settings.put(FONT, LAFSettings.getThemeFont());
        settings.put(COLUMN_WIDTH, DEFAULT_COLUMN_WIDTH);
        settings.put(FIXED_COLUMN_WIDTH, DEFAULT_FIXED_COLUMN_WIDTH);

        // The map stores the Color references these static fields hold at construction time; later
        // reassigning a field does not change an existing instance.
        settings.put(EXCHANGE_BID_FG_COLOR, FutureSpreadsView.exchangeSpreadBidForegroundColor);
        settings.put(EXCHANGE_BID_BG_COLOR, FutureSpreadsView.exchangeSpreadBidBackgroundColor);
        settings.put(EXCHANGE_ASK_FG_COLOR, FutureSpreadsView.exchangeSpreadAskForgroundColor);
        settings.put(EXCHANGE_ASK_BG_COLOR, FutureSpreadsView.exchangeSpreadAskBackgroundColor);
        settings.put(EXCHANGE_LAST_FG_COLOR, FutureSpreadsView.exchangeSpreadLastForgroundColor);
        settings.put(EXCHANGE_LAST_BG_COLOR, FutureSpreadsView.exchangeSpreadLastBackgroundColor);

        settings.put(IMPLIED_BID_FG_COLOR, FutureSpreadsView.impliedSpreadBidForegroundColor);
        settings.put(IMPLIED_BID_BG_COLOR, FutureSpreadsView.impliedSpreadBidBackgroundColor);
        settings.put(IMPLIED_ASK_FG_COLOR, FutureSpreadsView.impliedSpreadAskForegroundColor);
        settings.put(IMPLIED_ASK_BG_COLOR, FutureSpreadsView.impliedSpreadAskBackgroundColor);

        settings.put(BESTPRICE_BID_FG_COLOR, FutureSpreadsView.bestSpreadBidForegroundColor);
        settings.put(BESTPRICE_BID_BG_COLOR, FutureSpreadsView.bestSpreadBidBackgroundColor);
        settings.put(BESTPRICE_ASK_FG_COLOR, FutureSpreadsView.bestSpreadAskForegroundColor);
        settings.put(BESTPRICE_ASK_BG_COLOR, FutureSpreadsView.bestSpreadAskBackgroundColor);

        settings.put(CONTRACT_BID_FG_COLOR, FutureSpreadsView.contractBidForegroundColor);
        settings.put(CONTRACT_BID_BG_COLOR, FutureSpreadsView.contractBidBackgroundColor);
        settings.put(CONTRACT_ASK_FG_COLOR, FutureSpreadsView.contractAskForegroundColor);
        settings.put(CONTRACT_ASK_BG_COLOR, FutureSpreadsView.contractAskBackgroundColor);
        settings.put(CONTRACT_LAST_FG_COLOR, FutureSpreadsView.contractLastForegroundColor);
        settings.put(CONTRACT_LAST_BG_COLOR, FutureSpreadsView.contractLastBackgroundColor);
    }

    /**
     * The old value is read before the overwrite so listeners get it, null for a new key.
     * PropertyChangeSupport skips the event when old and new are equal and non-null, e.g. putting
     * Boolean.FALSE over the seeded SHOW_LAST_PRICE notifies no one. A null value throws from the
     * map before any event fires.
     */
    public void put(String key, Object value) {
        Object old = settings.get(key);
        settings.put(key, value);

        changeSupport.firePropertyChange(key, old, value);
    }

    /**
     * Returns null both for a missing key and for a value of another type, e.g. getColor(FONT) is
     * null because FONT holds a Font.
     */
    public Color getColor(String key) {
        Color color = null;
        Object value = settings.get(key);
        if (value instanceof Color)
            color = (Color) value;

        return color;
    }

    public Font getFont(String key) {
        Font font = null;
        Object value = settings.get(key);
        if (value instanceof Font)
            font = (Font) value;

        return font;
    }

    public Integer getInteger(String key) {
        Integer integer = null;
        Object value = settings.get(key);
        if (value instanceof Integer)
            integer = (Integer) value;

        return integer;
    }

    /**
     * Falls back only when getBoolean(key) yields null: getBoolean(SHOW_CSIZE, true) gives TRUE as
     * that key is unseeded, while getBoolean(SHOW_LAST_PRICE, true) gives the seeded FALSE.
     */
    public Boolean getBoolean(String key, boolean defaultValue) {
        Boolean returnValue = getBoolean(key);
        if (returnValue == null)
            returnValue = defaultValue;

        return returnValue;
    }

    public Boolean getBoolean(String key) {
        Boolean aBoolean = null;
        Object value = settings.get(key);
        if (value instanceof Boolean)
            aBoolean = (Boolean) value;

        return aBoolean;
    }

    /**
     * No seeded value is a Color array, so this returns null until put stores one under the key.
     */
    public Color[] getColorArray(String key) {
        Color[] colors = null;
        Object value = settings.get(key);
        if (value instanceof Color[])
            colors = (Color[]) value;

        return colors;
    }

    /**
     * Listeners registered here receive changes to every key; the key is the event's property
     * name.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

	/**
	 * The new instance already carries the constructor defaults; each entry of this map then
	 * overwrites or adds to them via put. Events fire on the clone's own change support, which has
	 * no listeners yet, and listeners of this object are not carried over. The values themselves
	 * are shared, not copied.
	 */
	public Object clone() {
		FutureSpreadDefaults clone = new FutureSpreadDefaults();
		Set<String> keys = settings.keySet();
		for (String key : keys)
			clone.put(key, settings.get(key));
		return clone;
	}
}
