package com.rentazo.fa.plugin.longQuantity;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEMessageAccount;

/**
 * A bean used to record long quantity data.<br>
 * <br>
 *
 */
public class AGLongQuantityData {
    /**
     * Account, symbol, group and order quantity are inputs. The starting, traded, pending and
     * remaining quantities are filled in by AGLongQuantityHelper.isOverThreshold.
     */
    private SymbolData symbolData = null;
    private OEMessageAccount account = null;
    /**
     * Stays 0 unless set; agLongQuantityDataOf sets it from the account, giving -1 when no group
     * is found.
     */
    private int aggregationGroupId = 0;
    private long startingLongQuantity = 0;
    private long tradedNetQuantity = 0;
    private long pendingLongQuantity = 0;
    /**
     * starting - traded - pending, so it can be negative, e.g. 100 - 80 - 50 = -30.
     */
    private long remainingLongQuantity = 0;
    private long orderLongQuantity = 0;


    /**
     * Constructor.<br>
     * <br>
     *
     * @param account
     * @param symbolData
     *
     */
    public AGLongQuantityData( OEMessageAccount account,
            SymbolData symbolData ) {
        this.account = account;
        this.symbolData = symbolData;
    }


    /**
     * @return the symbolData
     */
    public SymbolData getSymbolData() {
        return symbolData;
    }


    /**
     * @param symbolData the symbolData to set
     */
    public void setSymbolData( SymbolData symbolData ) {
        this.symbolData = symbolData;
    }


    /**
     * @return the account
     */
    public OEMessageAccount getAccount() {
        return account;
    }


    /**
     * @param account the account to set
     */
    public void setAccount( OEMessageAccount account ) {
        this.account = account;
    }


    /**
     * @return the startingLongQuantity
     */
    public long getStartingLongQuantity() {
        return startingLongQuantity;
    }


    /**
     * @param startingLongQuantity the startingLongQuantity to set
     */
    public void setStartingLongQuantity( long startingLongQuantity ) {
        this.startingLongQuantity = startingLongQuantity;
    }


    /**
     * @return the tradedNetQuantity
     */
    public long getTradedNetQuantity() {
        return tradedNetQuantity;
    }


    /**
     * @param tradedNetQuantity the tradedNetQuantity to set
     */
    public void setTradedNetQuantity( long tradedNetQuantity ) {
        this.tradedNetQuantity = tradedNetQuantity;
    }


    /**
     * @return the pendingLongQuantity
     */
    public long getPendingLongQuantity() {
        return pendingLongQuantity;
    }


    /**
     * @param pendingLongQuantity the pendingLongQuantity to set
     */
    public void setPendingLongQuantity( long pendingLongQuantity ) {
        this.pendingLongQuantity = pendingLongQuantity;
    }


    /**
     * @return the remainingLongQuantity
     */
    public long getRemainingLongQuantity() {
        return remainingLongQuantity;
    }


    /**
     * @param remainingLongQuantity the remainingLongQuantity to set
     */
    public void setRemainingLongQuantity( long remainingLongQuantity ) {
        this.remainingLongQuantity = remainingLongQuantity;
    }


    /**
     * @return the orderLongQuantity
     */
    public long getOrderLongQuantity() {
        return orderLongQuantity;
    }


    /**
     * @param orderLongQuantity the orderLongQuantity to set
     */
    public void setOrderLongQuantity( long orderLongQuantity ) {
        this.orderLongQuantity = orderLongQuantity;
    }

    /**
     * Strict comparison: remaining 100 with order 100 is not over, but order 101 is. Unlike the
     * helper's check, this does not exempt a starting quantity of 0, so with everything at 0 any
     * positive order counts as over here.
     */
    public boolean isOverThreshold() {
        return ( this.orderLongQuantity > this.remainingLongQuantity ) ? true : false;
    }


    /**
     * @return the aggregationGroupId
     */
    public int getAggregationGroupId() {
        return aggregationGroupId;
    }


    /**
     * @param aggregationGroupId the aggregationGroupId to set
     */
    public void setAggregationGroupId( int aggregationGroupId ) {
        this.aggregationGroupId = aggregationGroupId;
    }

    /**
     * Builds "symbol|exchange|group", e.g. "ABC|5|3". With no symbol data, symbol and exchange are
     * both empty, giving "||3".
     */
    public String getThresholdHashKey() {
        String symbol = null;
        String exchange = null;
        String groupID = Integer.toString( this.aggregationGroupId );

        if ( this.symbolData != null ) {
            TSymInfo syminfo = this.symbolData.getTSymInfo();

            // Prefers the TSymInfo symbol and exchange, falling back to the SymbolData values only
            // when there is no TSymInfo.
            if ( syminfo != null ) {
                symbol = syminfo.getSymbol();
                exchange = Integer.toString( syminfo.getExchangeInt() );
            } else {
                symbol = this.symbolData.getRentazoSymbol();
                exchange = Integer.toString( this.symbolData.getExchangeInt() );
            }
        }

        if ( symbol == null ) {
            symbol = "";
        }

        if ( exchange == null ) {
            exchange = "";
        }

        if ( groupID == null ) {
            groupID = "";
        }

        StringBuilder builder = new StringBuilder();
        builder.append( symbol ).append( "|" ).append( exchange ).append( "|" ).append( groupID );

        return builder.toString();
    }
}
