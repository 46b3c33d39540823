package com.rentazo.fa.data.alert;

import com.rentazo.fa.data.SettingsData;

import java.util.Objects;

/**
 * The action an alert runs when it fires: the action (plugin) to trigger, and optionally the size
 * and price it is to use (a price, or a price type and offset).
 */
public class AlertActionSettings
{
    private static final String PLUGIN_ID_LID = "PluginID";
    private static final String SIZE_LID = "Size";
    private static final String PRICE_LID = "Price";
    private static final String PRICE_TYPE_LID = "PriceType";
    private static final String OFFSET_LID = "Offset";
    private static final String DO_PRICE_LID = "DoPrice";
    private static final String DO_SIZE_LID = "DoSize";

    private String pluginID;
    private int size;
    private double price;
    private int priceType;
    private double offset;
    private boolean doPrice;
    private boolean doSize;

    public String getPluginID()
    {
        return pluginID;
    }

    public void setPluginID(String pluginID)
    {
        this.pluginID = pluginID;
    }

    public int getSize()
    {
        return size;
    }

    public void setSize(int size)
    {
        this.size = size;
    }

    public double getPrice()
    {
        return price;
    }

    public void setPrice(double price)
    {
        this.price = price;
    }

    public int getPriceType()
    {
        return priceType;
    }

    public void setPriceType(int priceType)
    {
        this.priceType = priceType;
    }

    public double getOffset()
    {
        return offset;
    }

    public void setOffset(double offset)
    {
        this.offset = offset;
    }

    /**
     * @return true if the action is to use the price settings
     */
    public boolean isDoPrice()
    {
        return doPrice;
    }

    public void setDoPrice(boolean doPrice)
    {
        this.doPrice = doPrice;
    }

    /**
     * @return true if the action is to use the size
     */
    public boolean isDoSize()
    {
        return doSize;
    }

    public void setDoSize(boolean doSize)
    {
        this.doSize = doSize;
    }

    /**
     * Clears the settings: no action, size or price.
     */
    public void reset()
    {
        pluginID = null;
        size = 0;
        price = 0.0;
        priceType = 0;
        offset = 0.0;
        doPrice = false;
        doSize = false;
    }

    /**
     * @return true if the other settings run the same action the same way
     */
    public boolean isEqual(AlertActionSettings other)
    {
        return other != null && Objects.equals(pluginID, other.pluginID) && size == other.size && Double.compare(price, other.price) == 0
                && priceType == other.priceType && Double.compare(offset, other.offset) == 0 && doPrice == other.doPrice
                && doSize == other.doSize;
    }

    /**
     * Stores the settings under keys that start with the prefix.
     */
    public void saveSettings(String prefix, SettingsData settingsData)
    {
        if (pluginID != null)
        {
            settingsData.put(prefix + PLUGIN_ID_LID, pluginID);
        }
        settingsData.putInt(prefix + SIZE_LID, size);
        settingsData.putDouble(prefix + PRICE_LID, price);
        settingsData.putInt(prefix + PRICE_TYPE_LID, priceType);
        settingsData.putDouble(prefix + OFFSET_LID, offset);
        settingsData.putBoolean(prefix + DO_PRICE_LID, doPrice);
        settingsData.putBoolean(prefix + DO_SIZE_LID, doSize);
    }

    /**
     * Reads the settings stored by {@link #saveSettings(String, SettingsData)}.
     */
    public void loadSettings(String prefix, SettingsData settingsData)
    {
        pluginID = settingsData.get(prefix + PLUGIN_ID_LID);
        size = settingsData.getInt(prefix + SIZE_LID, 0);
        price = settingsData.getDouble(prefix + PRICE_LID, 0.0);
        priceType = settingsData.getInt(prefix + PRICE_TYPE_LID, 0);
        offset = settingsData.getDouble(prefix + OFFSET_LID, 0.0);
        doPrice = settingsData.getBoolean(prefix + DO_PRICE_LID, false);
        doSize = settingsData.getBoolean(prefix + DO_SIZE_LID, false);
    }
}
