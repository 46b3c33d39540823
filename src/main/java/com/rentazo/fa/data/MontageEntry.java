package com.rentazo.fa.data;

import com.rentazo.fa.data.mm.MMCalendarSpreadPrice;

import java.util.List;

/**
 * One entry of a market-maker montage (depth of book): a bid or ask of a market participant or
 * an order of the user, with its price in the server price base, its size and its time.
 */
public interface MontageEntry
{
    /**
     * The key of the entry in its collection.
     */
    Object getAggrNum();

    String getID();

    String getID(MontageEntryOptions inEntryOptions);

    boolean getIsSell();

    boolean getIsECN();

    /**
     * The price, scaled by the multiplier of the server price base.
     */
    long getPrice();

    /**
     * The price converted to the given server price base.
     */
    long getPrice(int inServerPriceBase);

    double getPriceDoubleValue();

    double getDoubleValue();

    int getServerPriceBase();

    int getDisplayPriceBase();

    long getSize(MontageEntryOptions inEntryOptions);

    /**
     * The size the entry adds to the running total of its price level.
     */
    long getSizeToAddToTotal();

    int getNumOrders();

    /**
     * Seconds of the last update.
     */
    int getTime();

    /**
     * Seconds of the creation of the entry.
     */
    int getCreationTime();

    int getSubTypeMask();

    int getStyle();

    int getPosition();

    void setPosition(int inPosition);

    boolean isClippable();

    boolean isCrossed();

    void setCrossed(boolean inCrossed);

    boolean isIXPEntry();

    void setSelected(boolean inSelected);

    /**
     * Whether the entry sorts before the others of its price.
     */
    boolean sortToTopOfPriceRange();

    /**
     * Adds an implied calendar spread price that falls on the entry's price.
     */
    void addCalendarSpreadPrice(MMCalendarSpreadPrice calendarSpreadPrice);

    List<MMCalendarSpreadPrice> getCalendarSpreadPrice();

    void clearCalendarSpreadPrice();

    MontageEntry copy();

    void cleanup();
}
