/*
 * A combo box of price-type labels that converts between the selected label and an integer
 * price-type code. initializeComboBox adds None and Fixed when their INCLUDE_ bits are set and
 * always adds the four base labels. It then adds, each according to its flag, the OPEN/PCLOSE
 * pair, the MM pair and the target label; addOrderLegPrices can then append "Order Value n"
 * entries at the end. getPriceType maps the selected label to its code, with leg entries yielding
 * their leg number, while indexOfPriceType and setPriceType map a code back to a combo index.
 * Lookups by label ignore case, except in getPriceType.
 */
package com.rentazo.fa.view.action;

import com.rentazo.fa.data.oe.OrderEntryStrings;

import java.util.Arrays;

import javax.swing.JComboBox;

public class PriceTypes extends JComboBox 
{

    // Popular pricetype constants
    public static final String  MMBidString                   = "MMBid";
    public static final String  MMAskString                   = "MMAsk";
    public static final String  NoneString                    = "None";
    public static final String  FixedString                   = "Fixed";
    public static final String  TrgtPrice                     = "TrgtPx";

    /**
     * Leg labels are this prefix plus a 1-based number, for example "Order Value 3".
     */
    public static final String  OrderLegPrefix                = "Order Value ";

    private static final String [] priceTypeStrings = { OrderEntryStrings.BID_STRING, OrderEntryStrings.ASK_STRING, OrderEntryStrings.LAST_STRING, OrderEntryStrings.MID_STRING };
    private static final String [] MMpriceTypeStrings    = { MMBidString, MMAskString };

    private static final String [] openPCloseTypeStrings = { OrderEntryStrings.OPEN_STRING, OrderEntryStrings.PCLOSE_STRING };

    /**
     * getPriceType and indexOfPriceType convert between these codes and labels; leg entries use
     * codes from FIRST_LEG upward.
     */
    public static final int     FIXED                         = -2;
    public static final int     NONE                          = 0;

    public static final int     FIRST_LEG                     = 1;
    public static final int     BID                           = 65286;
    public static final int     ASK                           = 65287;
    public static final int     LAST                          = 65285;
    public static final int     MMBID                         = 65329;
    public static final int     MMASK                         = 65330;
    public static final int     MID                           = 65327;
    public static final int     OPEN                          = 45167;
    public static final int     PCLOSE                        = 45177;
    public static final int     TRGT_PRICE                    = 65531;


    /**
     * Bit flags for includeOther, combined with OR. For example, INCLUDE_NONE | INCLUDE_MM = 3
     * adds None before the base labels and the MM pair after them; EXCLUDE_MM sets no bit at all.
     */
    public static final int     INCLUDE_TRGT_PRICE            = 16;

    public static final int     INCLUDE_FIXED_PRICE           = 8;
    public static final int     INCLUDE_OPEN_PCLOSE           = 4;
    public static final int     INCLUDE_NONE                  = 2;
    public static final int     INCLUDE_MM                    = 1;

    public static final int     EXCLUDE_MM                    = 0;


    // Add some order legs to the combobox
    private static int          MAX_ORDERS                    = 10;
    private static int          ORDER_LEG_BASE                = PriceTypes.MMASK;

    /**
     * Set by addOrderLegPrices; getPriceType and indexOfPriceType use it to turn leg entries into
     * leg numbers.
     */
    private int                 orderIndex                    = 0;

    /**
     * Filled once by the static block with "Order Value 1" to "Order Value 10"; addOrderLegPrices
     * takes its entries from here.
     */
    public static String []     LEG_PRICE_TYPE_STRINGS        = new String [MAX_ORDERS];

    static
    {
        for (int x = 0; x < LEG_PRICE_TYPE_STRINGS.length; x++)
        {
            LEG_PRICE_TYPE_STRINGS[x] = OrderLegPrefix + (x + 1);
        }
    }

    public PriceTypes(int includeOther)
    {
        super();

        initializeComboBox(includeOther);

        // The BID label is always added, so it serves as the fallback when None is not included.
        if (hasPriceType(NONE))
        {
            setPriceType(NONE);
        }
        else
        {
            setPriceType(BID);
        }
    }

    public PriceTypes(int includeOther, int defaultPriceType)
    {
        super();

        initializeComboBox(includeOther);

        // A named code whose label was not added gives -1 and clears the selection. Any other code
        // outside the named ones selects index 0 instead.
        setPriceType(defaultPriceType);

    }

    protected void initializeComboBox(int includeOther)
    {
        // The order of these adds fixes the item indexes; order legs must stay last for the
        // arithmetic in getPriceType.
        if ((includeOther & INCLUDE_NONE) == INCLUDE_NONE)
        {
            addItem(NoneString);
        }

        if ((includeOther & INCLUDE_FIXED_PRICE) == INCLUDE_FIXED_PRICE) 
        {
            addItem(FixedString);
        }

        for (int i = 0; i < priceTypeStrings.length; i++)
        {
            addItem(priceTypeStrings[i]);
        }

        if ((includeOther & INCLUDE_OPEN_PCLOSE) == INCLUDE_OPEN_PCLOSE)
        {
            for (int i = 0; i < openPCloseTypeStrings.length; i++)
            {
                addItem(openPCloseTypeStrings[i]);
            }
        }

        if ((includeOther & INCLUDE_MM) == INCLUDE_MM)
        {
            for (int i = 0; i < MMpriceTypeStrings.length; i++)
            {
                addItem(MMpriceTypeStrings[i]);
            }
        }

        if ((includeOther & INCLUDE_TRGT_PRICE) == INCLUDE_TRGT_PRICE)
        {
            addItem(TrgtPrice);
        }
    }

    public boolean hasPriceType(int priceType)
    {
        int index = indexOfPriceType(priceType);
        return (index != -1);
    }

    public int getPriceType()
    {
        int priceType = 0;
        String selectedString = (String) getSelectedItem();

        // These comparisons are exact, so the selected label must match its constant's case.
        if (OrderEntryStrings.BID_STRING.equals(selectedString))
            priceType = BID;
        else if (OrderEntryStrings.ASK_STRING.equals(selectedString))
            priceType = ASK;
        else if (OrderEntryStrings.LAST_STRING.equals(selectedString))
            priceType = LAST;
        else if (OrderEntryStrings.MID_STRING.equals(selectedString))
            priceType = MID;
        else if (MMBidString.equals(selectedString))
            priceType = MMBID;
        else if (MMAskString.equals(selectedString))
            priceType = MMASK;
        else if (OrderEntryStrings.OPEN_STRING.equals(selectedString))
            priceType = OPEN;
        else if (OrderEntryStrings.PCLOSE_STRING.equals(selectedString))
            priceType = PCLOSE;
        else if (NoneString.equals(selectedString))
            priceType = NONE;
        else if (FixedString.equals(selectedString))
            priceType = FIXED;
        else if (TrgtPrice.equals(selectedString))
            priceType = TRGT_PRICE;
        else
        {
            int selectedIndex = getSelectedIndex();
            int itemCount = getItemCount();

            // Order legs are the last items, so the leg number follows from the distance to the end
            if (selectedIndex > -1)
            {
                // With orderIndex 3 and two legs at the end of 8 items, index 6 gives 3 - (8 - 6)
                // = 1 and index 7 gives 3 - 1 = 2, which match "Order Value 1" and "Order Value
                // 2".
                priceType = orderIndex - (itemCount - selectedIndex);
            }
            else
                priceType = NONE;
        }

        return priceType;
    }

    public void setPriceType(int priceType)
    {
        // An index of -1 clears the selection.
        int index = indexOfPriceType(priceType);
        setSelectedIndex(index);
    }

    public int indexOfPriceType(int priceType)
    {
        int index = -1;

        switch (priceType)
        {
            case MMASK:
                index = findItemIndex(MMAskString);
                break;
            case MMBID:
                index = findItemIndex(MMBidString);
                break;
            case BID:
                index = findItemIndex(OrderEntryStrings.BID_STRING);
                break;
            case ASK:
                index = findItemIndex(OrderEntryStrings.ASK_STRING);
                break;
            case LAST:
                index = findItemIndex(OrderEntryStrings.LAST_STRING);
                break;
            case MID:
                index = findItemIndex(OrderEntryStrings.MID_STRING);
                break;
            case OPEN:
                index = findItemIndex(OrderEntryStrings.OPEN_STRING);
                break;
            case PCLOSE:
                index = findItemIndex(OrderEntryStrings.PCLOSE_STRING);
                break;
            case NONE:
                index = findItemIndex(NoneString);
                break;
            case FIXED:
                index = findItemIndex(FixedString);
                break;
            case TRGT_PRICE:
                index = findItemIndex(TrgtPrice);
                break;
            default:
                // Leg codes from 1 to orderIndex + 1 look up their label. If that label was not
                // added, or the code falls outside this range, index 0 is chosen rather than -1.
                if ((priceType >= FIRST_LEG) && (priceType <= 1 + orderIndex))
                {
                    index = findItemIndex(OrderLegPrefix + String.valueOf(priceType));

                    if (index < 0)
                    {
                        index = 0;
                    }
                }
                else
                {
                    index = 0;
                }
                break;
        }
        return index;
    }

    public void addOrderLegPrices(int currentIndex)
    {
        // Adds currentIndex - 1 legs, so currentIndex 3 adds "Order Value 1" and "Order Value 2";
        // since the array holds 10 labels, currentIndex may be at most 11. Legs go after all
        // existing items, and a second call appends them again.
        orderIndex = currentIndex;

        for (int x = 0; x < orderIndex - 1; x++)
        {
            addItem(LEG_PRICE_TYPE_STRINGS[x]);
        }
    }

    public int getSelectedOrderLeg()
    {
        String value = (String) getSelectedItem();
        // Gives the 0-based leg position, which is one less than the code getPriceType returns, or
        // -1 when the selection is not a leg.
        return Arrays.asList(LEG_PRICE_TYPE_STRINGS).indexOf(value);
    }

    public int findItemIndex(String itemStr)
    {
        int numItems = getItemCount();

        for (int i = 0; i < numItems; i++)
        {
            Object obj = getItemAt(i);
            if (obj instanceof String)
            {
                // Only String items are compared, ignoring case; itemStr must not be null.
                if (itemStr.equalsIgnoreCase((String) obj))
                {
                    return i;
                }
            }
        }

        return -1;
    }
    
    public String getPriceTypeString(int priceType) 
    {
        String stringValue = null;
        
        // NONE, FIXED and leg codes have no case here, so they return null.
        switch (priceType)
        {
            case MMASK:
                stringValue = MMAskString;
                break;
            case MMBID:
                stringValue = MMBidString;
                break;
            case BID:
                stringValue =  OrderEntryStrings.BID_STRING;
                break;
            case ASK:
                stringValue = OrderEntryStrings.ASK_STRING;
                break;
            case LAST:
                stringValue = OrderEntryStrings.LAST_STRING;
                break;
            case MID:
                stringValue = OrderEntryStrings.MID_STRING;
                break;
            case OPEN:
                stringValue = OrderEntryStrings.OPEN_STRING;
                break;
            case PCLOSE:
                stringValue = OrderEntryStrings.PCLOSE_STRING;
                break;
            case TRGT_PRICE:
                stringValue = TrgtPrice;
                break;
        }

        return stringValue;
    }

    public void setSelectedItemIgnoreCase(String inString)
    {
        String foundString = null;

        // Searches only the base, MM and OPEN/PCLOSE labels, so None, Fixed, the target label and
        // legs are never matched. The stored casing is passed to setSelectedItem, which leaves the
        // selection unchanged for a label not added to this combo.
        for (int i = 0; (i < priceTypeStrings.length) && (foundString == null); i++)
        {
            if (priceTypeStrings[i].equalsIgnoreCase(inString))
            {
                foundString = priceTypeStrings[i];
            }
        }

        for (int i = 0; (i < MMpriceTypeStrings.length) && (foundString == null); i++)
        {
            if (MMpriceTypeStrings[i].equalsIgnoreCase(inString))
            {
                foundString = MMpriceTypeStrings[i];
            }
        }

        for (int i = 0; (i < openPCloseTypeStrings.length) && (foundString == null); i++)
        {
            if (openPCloseTypeStrings[i].equalsIgnoreCase(inString))
            {
                foundString = openPCloseTypeStrings[i];
            }
        }

        if (foundString != null)
        {
            setSelectedItem(foundString);
        }
    }
}
