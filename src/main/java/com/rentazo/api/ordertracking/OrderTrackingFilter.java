package com.rentazo.api.ordertracking;

import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Selects the orders an order tracking request follows: by account and by main order ID, none
 * given meaning all; optionally only pending orders, and leg orders grouped under their parent.
 */
public class OrderTrackingFilter
{
    private final List<Integer> accounts = new ArrayList<Integer>();
    private final List<String> mainOrderIDs = new ArrayList<String>();
    private boolean pendingOrdersOnly = false;
    private boolean trackLegOrdersByParentID = false;
    private Integer historicalNumberOfDaysBack = null;

    public void addAccount(int accountNumber)
    {
        accounts.add(Integer.valueOf(accountNumber));
    }

    public List<Integer> getAccounts()
    {
        return new ArrayList<Integer>(accounts);
    }

    /**
     * Main order IDs match ignoring case.
     */
    public void addMainOrderID(String mainOrderID)
    {
        if (mainOrderID != null)
        {
            mainOrderIDs.add(mainOrderID.toUpperCase());
        }
    }

    public boolean isPendingOrdersOnly()
    {
        return pendingOrdersOnly;
    }

    public void setPendingOrdersOnly(boolean pendingOrdersOnly)
    {
        this.pendingOrdersOnly = pendingOrdersOnly;
    }

    /**
     * With this set, the orders of a leg are tracked under their parent order's ID (field 684).
     */
    public boolean isTrackLegOrdersByParentID()
    {
        return trackLegOrdersByParentID;
    }

    public void setTrackLegOrdersByParentID(boolean trackLegOrdersByParentID)
    {
        this.trackLegOrdersByParentID = trackLegOrdersByParentID;
    }

    /**
     * Returns how many days back the query reaches, or null for today's orders only.
     */
    public Integer getHistoricalNumberOfDaysBack()
    {
        return historicalNumberOfDaysBack;
    }

    public void setHistoricalNumberOfDaysBack(Integer historicalNumberOfDaysBack)
    {
        this.historicalNumberOfDaysBack = historicalNumberOfDaysBack;
    }

    /**
     * Returns true when the order message passes the filter: its account (field 60) is one of the
     * accounts, its main order ID (field 253), or with leg tracking its parent's ID (field 684), is
     * one of the IDs, and with pending orders only it still has shares working.
     */
    public boolean isMatch(OEMessage message)
    {
        if (message == null)
        {
            return false;
        }
        if (!accounts.isEmpty())
        {
            OEFieldLong account = message.getLong(60);
            if (account == null || !accounts.contains(Integer.valueOf(account.getInteger())))
            {
                return false;
            }
        }
        if (!mainOrderIDs.isEmpty())
        {
            String orderID = message.getString(253);
            String parentID = message.getString(684);
            if (trackLegOrdersByParentID && parentID != null)
            {
                orderID = parentID;
            }
            if (orderID == null || !mainOrderIDs.contains(orderID.toUpperCase()))
            {
                return false;
            }
        }
        if (pendingOrdersOnly && !message.isPending())
        {
            return false;
        }
        return true;
    }
}
