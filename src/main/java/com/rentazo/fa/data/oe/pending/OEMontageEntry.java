package com.rentazo.fa.data.oe.pending;

import com.rentazo.fa.data.MontageEntry;
import com.rentazo.fa.data.MontageEntryOptions;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.mm.MMCalendarSpreadPrice;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageInfo;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.util.OEUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One of the user's pending orders shown in a market montage (depth of book) beside the market
 * makers' quotes. It is built from the pending order message and follows it: each new message of
 * the order (by its pending key, field 253) is handed to {@link #setMessage(OEMessage)}.
 *
 * The order's price is the one the montage's price keys move: its stop price (63) when the order
 * has one, else its limit price (61); it is kept in the 1/100,000,000 price base, displayed in the
 * order's display price base (350). The size is what is left of the order (37), or the order
 * quantity (22) when the montage options ask for it. Orders sort first among the entries of their
 * price.
 *
 * The id shown for the order follows the montage options: the account name (1), the user name
 * (2, the default) or the destination (3).
 *
 * It is not an MMEntry: the montage takes an MMEntry for a market quote (the best bid or offer of
 * the spinner keys, the rows cleared with the market's, the price base of the book).
 */
public class OEMontageEntry implements MontageEntry
{
    /** The server price base orders are kept in: real numbers with eight decimals. */
    public static final int ORDER_PRICE_BASE = 48;
    /** The display price base when the order names none: four decimals. */
    public static final int DEFAULT_DISPLAY_PRICE_BASE = 44;

    public static final int DISPLAY_ID_ACCOUNT = 1;
    public static final int DISPLAY_ID_USER = 2;
    public static final int DISPLAY_ID_DESTINATION = 3;

    private static final int PENDING_KEY_FIELD = 253;
    private static final int ACCOUNT_NAME_FIELD = 24;
    private static final int LIMIT_PRICE_FIELD = 61;
    private static final int STOP_PRICE_FIELD = 63;
    private static final int ORDER_QUANTITY_FIELD = 22;
    private static final int LEAVES_FIELD = 37;
    private static final int TRADE_TYPE_FIELD = 26;
    private static final int DISPLAY_PRICE_BASE_FIELD = 350;
    private static final int GROUP_ID_FIELD = 838;

    private volatile OEMessage message;
    private volatile String cachedID;
    private volatile boolean needsPut = true;
    private volatile boolean changeable = true;
    private volatile boolean grouped;

    private String id;
    private Object aggrNum;
    private boolean isSell;
    private long price;
    private int serverPriceBase;
    private int displayPriceBase;
    private long size;
    private int time;
    private int creationTime;
    private int numOrders;
    private int position;
    private boolean crossed;
    private boolean selected;
    private final List<MMCalendarSpreadPrice> calendarSpreadPrices = new ArrayList<MMCalendarSpreadPrice>();

    /**
     * @param message the pending order
     */
    public OEMontageEntry(OEMessage message)
    {
        // when the order was placed (its sent time), so an order asked for again is not taken as new
        OEField sent = message.findField(OEMessageInfo.sOE_DATETIME_ORDER_SENT);
        this.creationTime = sent instanceof OEFieldDateTime ? (int) (((OEFieldDateTime) sent).getTime() / 1000L) : nowSeconds();
        this.numOrders = 1;
        setMessage(message);
    }

    private static int nowSeconds()
    {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    /** The order message shown. */
    public OEMessage getMessage()
    {
        return message;
    }

    /**
     * Takes the order's latest message. The entry needs to be put into its montage again (see
     * {@link #getNeedsPut()}) when its side, price or size changed; a new message also makes the
     * order changeable again.
     */
    public synchronized void setMessage(OEMessage newMessage)
    {
        if (newMessage == null || newMessage == message)
            return;
        boolean wasSell = isSell;
        long oldPrice = price;
        long oldSize = size;
        boolean first = message == null;

        message = newMessage;
        String key = newMessage.getString(PENDING_KEY_FIELD);
        aggrNum = key != null ? key : Integer.toHexString(System.identityHashCode(newMessage));
        isSell = isSellTradeType(newMessage.getTradeType());
        serverPriceBase = ORDER_PRICE_BASE;
        OEFieldLong displayBase = newMessage.getLong(DISPLAY_PRICE_BASE_FIELD);
        displayPriceBase = displayBase != null ? displayBase.getInteger() : DEFAULT_DISPLAY_PRICE_BASE;
        price = NumberFormatUtil.getLongValue(getOrderPrice(newMessage), ORDER_PRICE_BASE);
        size = newMessage.findSharesLeaves();
        time = nowSeconds();
        changeable = true;
        if (id == null || id.isEmpty())
            id = getUserName() != null ? getUserName() : "";

        needsPut = first || wasSell != isSell || oldPrice != price || oldSize != size;
    }

    /** True when the last message moved the order (side, price or size), so it must be put again. */
    public boolean getNeedsPut()
    {
        return needsPut;
    }

    private static boolean isSellTradeType(int tradeType)
    {
        switch (tradeType)
        {
            case 2:
            case 3:
            case 5:
            case 6:
            case 10:
                return true;
            default:
                return false;
        }
    }

    private static double getOrderPrice(OEMessage orderMessage)
    {
        return getDouble(orderMessage, getPriceFieldID(orderMessage));
    }

    /** The field of the price the montage's keys move: the stop price when the order has one, else the limit. */
    private static int getPriceFieldID(OEMessage orderMessage)
    {
        return orderMessage.findField(STOP_PRICE_FIELD) != null ? STOP_PRICE_FIELD : LIMIT_PRICE_FIELD;
    }

    private static double getDouble(OEMessage orderMessage, int fieldID)
    {
        OEField field = orderMessage.findField(fieldID);
        if (field instanceof OEFieldDouble)
            return ((OEFieldDouble) field).getDouble();
        if (field instanceof OEFieldLong)
            return ((OEFieldLong) field).getLongInteger();
        return 0d;
    }

    @Override
    public Object getAggrNum()
    {
        return aggrNum;
    }

    @Override
    public boolean getIsSell()
    {
        return isSell;
    }

    /** An order is no ECN's quote. */
    @Override
    public boolean getIsECN()
    {
        return false;
    }

    @Override
    public long getPrice()
    {
        return price;
    }

    @Override
    public long getPrice(int inServerPriceBase)
    {
        return NumberFormatUtil.getLongValue(NumberFormatUtil.getDoubleValue(price, serverPriceBase), inServerPriceBase);
    }

    @Override
    public double getPriceDoubleValue()
    {
        return NumberFormatUtil.getDoubleValue(price, serverPriceBase, displayPriceBase);
    }

    @Override
    public double getDoubleValue()
    {
        return getPriceDoubleValue();
    }

    @Override
    public int getServerPriceBase()
    {
        return serverPriceBase;
    }

    @Override
    public int getDisplayPriceBase()
    {
        return displayPriceBase;
    }

    /** The size left of the order. */
    public long getSize()
    {
        return size;
    }

    @Override
    public long getSizeToAddToTotal()
    {
        return getSize();
    }

    @Override
    public int getNumOrders()
    {
        return numOrders;
    }

    @Override
    public int getTime()
    {
        return time;
    }

    @Override
    public int getCreationTime()
    {
        return creationTime;
    }

    @Override
    public int getSubTypeMask()
    {
        return 0;
    }

    @Override
    public int getStyle()
    {
        return 0;
    }

    @Override
    public int getPosition()
    {
        return position;
    }

    @Override
    public void setPosition(int inPosition)
    {
        position = inPosition;
    }

    /** An order of the user's own, never clipped or crossed out as a market maker's quote is. */
    @Override
    public boolean isClippable()
    {
        return false;
    }

    @Override
    public boolean isCrossed()
    {
        return crossed;
    }

    @Override
    public void setCrossed(boolean inCrossed)
    {
        crossed = inCrossed;
    }

    @Override
    public boolean isIXPEntry()
    {
        return false;
    }

    @Override
    public void setSelected(boolean inSelected)
    {
        selected = inSelected;
    }

    public boolean isSelected()
    {
        return selected;
    }

    @Override
    public void addCalendarSpreadPrice(MMCalendarSpreadPrice calendarSpreadPrice)
    {
        synchronized (calendarSpreadPrices)
        {
            calendarSpreadPrices.add(calendarSpreadPrice);
        }
    }

    @Override
    public List<MMCalendarSpreadPrice> getCalendarSpreadPrice()
    {
        synchronized (calendarSpreadPrices)
        {
            return new ArrayList<MMCalendarSpreadPrice>(calendarSpreadPrices);
        }
    }

    @Override
    public void clearCalendarSpreadPrice()
    {
        synchronized (calendarSpreadPrices)
        {
            calendarSpreadPrices.clear();
        }
    }

    @Override
    public void cleanup()
    {
        clearCalendarSpreadPrice();
    }

    @Override
    public String getID()
    {
        String shown = cachedID;
        return shown != null ? shown : id;
    }

    /** The id the options ask for, remembered as the cached id. */
    @Override
    public String getID(MontageEntryOptions inEntryOptions)
    {
        int type = DISPLAY_ID_USER;
        if (inEntryOptions instanceof OEMontageEntryOptions)
            type = ((OEMontageEntryOptions) inEntryOptions).getDisplayIDType();
        String shown;
        switch (type)
        {
            case DISPLAY_ID_ACCOUNT:
                shown = getAccountName();
                break;
            case DISPLAY_ID_DESTINATION:
                shown = getDestination();
                break;
            default:
                shown = getUserName();
                break;
        }
        if (shown == null)
            shown = "";
        cachedID = shown;
        return shown;
    }

    /** The id last shown for the order (see getID(MontageEntryOptions)); the user name before. */
    public String getCachedID()
    {
        return getID();
    }

    /** The id shown for the order when it is not selected. */
    public String getUnSelectedID()
    {
        return getCachedID();
    }

    /** The size left, or the order quantity when the options do not display leaves. */
    @Override
    public long getSize(MontageEntryOptions inEntryOptions)
    {
        if (inEntryOptions instanceof OEMontageEntryOptions && !((OEMontageEntryOptions) inEntryOptions).isDisplayLeaves())
        {
            OEMessage m = message;
            return m == null ? 0 : m.getNumShares();
        }
        return getSize();
    }

    public String getUserName()
    {
        OEMessage m = message;
        return m == null ? null : m.getUsername();
    }

    public String getAccountName()
    {
        OEMessage m = message;
        return m == null ? null : m.getString(ACCOUNT_NAME_FIELD);
    }

    /** The destination's display name (the destination when it has none). */
    public String getDestination()
    {
        OEMessage m = message;
        return m == null ? null : m.getDestinationDisplayName();
    }

    /** The id of the group of orders sent together with this one (838), or null. */
    public String getGroupID()
    {
        OEMessage m = message;
        return m == null ? null : m.getString(GROUP_ID_FIELD);
    }

    public boolean isGrouped()
    {
        return grouped;
    }

    /** Marks the order as one of the selected order's group. */
    public void setGrouped(boolean grouped)
    {
        this.grouped = grouped;
    }

    public boolean isHeldOrder()
    {
        OEMessage m = message;
        return m != null && OEUtil.isHeldOrder(m);
    }

    public boolean isStopOrder()
    {
        OEMessage m = message;
        return m != null && OEUtil.isStopOrderType(m.getOrderType());
    }

    public boolean isMarketOrder()
    {
        OEMessage m = message;
        return m != null && OEUtil.isMarketOrder(m.getOrderType());
    }

    public boolean canEdit()
    {
        OEMessage m = message;
        return m != null && m.canEdit();
    }

    public boolean canCancel()
    {
        OEMessage m = message;
        return m != null && m.canCancel();
    }

    /** False while a change of the order is on its way; the next message of the order resets it. */
    public boolean isChangeable()
    {
        return changeable;
    }

    public void setChangeable(boolean changeable)
    {
        this.changeable = changeable;
    }

    /** The order's side as the order field shows it (Buy, Sell, Short...). */
    public String getSideString()
    {
        OEMessage m = message;
        if (m == null)
            return "";
        OEField side = m.findField(TRADE_TYPE_FIELD);
        if (side != null)
            return side.getDisplayString();
        return TradeType.fromValue(m.getTradeType(), TradeType.NONE).getName();
    }

    /** The order's price as its price field shows it (the stop price when the order has one, else the limit). */
    public String getPriceString()
    {
        OEMessage m = message;
        if (m == null)
            return "";
        OEField field = m.findField(getPriceFieldID(m));
        return field == null ? "" : field.getDisplayString();
    }

    /** The price the order is shown at in the montage, in its display price base. */
    public String getDisplayPriceString()
    {
        return NumberFormatUtil.roundDoubleToDollarDisplay(getPriceDoubleValue(), getServerPriceBase(), getDisplayPriceBase());
    }

    /** The order quantity (22). */
    public String getOriginalSizeString()
    {
        OEMessage m = message;
        return m == null ? "" : NumberFormatUtil.getIntegerString(m.getNumShares());
    }

    /** The user's orders come first among the entries of their price. */
    @Override
    public boolean sortToTopOfPriceRange()
    {
        return true;
    }

    @Override
    public MontageEntry copy()
    {
        OEMontageEntry copy = new OEMontageEntry(message);
        copy.cachedID = cachedID;
        copy.creationTime = creationTime;
        copy.time = time;
        copy.changeable = changeable;
        copy.grouped = grouped;
        copy.setPosition(getPosition());
        copy.setCrossed(isCrossed());
        return copy;
    }

    /**
     * The same order: an order entry with the same pending key (the aggregate number, as the
     * montage's findIndex and MMViewEntry's containsOrder match it), so a copy made for a sort
     * equals the entry it was made from. An entry with no key yet is equal only to itself.
     */
    @Override
    public boolean equals(Object other)
    {
        if (this == other)
            return true;
        if (!(other instanceof OEMontageEntry))
            return false;
        Object key = aggrNum;
        return key != null && key.equals(((OEMontageEntry) other).aggrNum);
    }

    @Override
    public int hashCode()
    {
        Object key = aggrNum;
        return key != null ? key.hashCode() : System.identityHashCode(this);
    }

    @Override
    public String toString()
    {
        return "order " + aggrNum + " " + getID() + (isSell ? " ask " : " bid ") + "price: " + price + " size: " + size;
    }
}
