/*
 * Holds the editable settings of one depth-of-pricing order: symbol, side, order type, prices,
 * size mode and sizes, account, destination, expiry and target. Several getters derive the value
 * actually used rather than returning a field. getOrderSide maps the plain sides 1 and 2 through
 * configurable trade types, and getOrderTypeToSend lets a nullable override win over the ticket
 * order type. getOrderSize picks ticket, level or sweep size by OrderSizeType, and hasValidTarget
 * combines the derived side and size. Only the symbol and ticket order type accessors are
 * synchronized, and clone gives a shallow copy.
 */
package com.rentazo.fa.view.depthtrade;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;

/**
 * The data associated with an order used by the Depth of Pricing Trade view.
 */
public class DepthOrderData
implements Cloneable
{
    /** Identifies what type of order size is being sent when clicking on a price level */
    public static enum OrderSizeType
    {
        /**
         * Each constant carries the int that lookup matches on to recover it.
         */
        TICKET_SIZE( 0 ),
        LEVEL_SIZE( 1 ),
        LEVEL_SWEEP_SIZE( 2 );

        //////////////////////////////////////////////////////////////////////////////
        final int systemID;


        //////////////////////////////////////////////////////////////////////////////
        OrderSizeType( int systemID )
        {
            this.systemID = systemID;
        }


        //////////////////////////////////////////////////////////////////////////////
        public int getSystemID()
        {
            return this.systemID;
        }

        //////////////////////////////////////////////////////////////////////////////
        public static OrderSizeType lookup( int systemID )
        {
            // lookup scans the constants linearly, so an id with no match, such as 7, falls
            // through to TICKET_SIZE instead of failing.
            for ( OrderSizeType sizeType : OrderSizeType.values() )
            {
                if ( sizeType.systemID == systemID )
                {
                    return sizeType;
                }
            }

            return TICKET_SIZE;
        }
    }

    //////////////////////////////////////////////////////////////////////////////

    private SymbolData    symbolData      = null;
    private OptionData    optionData      = null;
    /**
     * Raw side as set by the caller; 0 until setOrderSide runs, and getOrderSide returns it
     * unmapped unless it is 1 or 2.
     */
    private int           orderSide       = 0;
    /**
     * Defaults equal the plain sides, so with untouched trade types getOrderSide returns 1 for 1
     * and 2 for 2.
     */
    private int           buySideTradeType  = 1;
    private int           sellSideTradeType = 2;
    private int           ticketOrderType = 1;
    /**
     * Null means no override; while non-null it both replaces ticketOrderType in
     * getOrderTypeToSend and disables the side mapping in getOrderSide.
     */
    private Integer       orderTypeOveride = null;
    private double        limitPrice      = 0.0;
    private double        stopPrice       = 0.0;
    private OrderSizeType orderSizeType   = OrderSizeType.TICKET_SIZE;
    private int           ticketOrderSize  = 0;
    private String        ticketOrderSizePreview = "";   // This holds previous preview value
    /**
     * levelSize backs LEVEL_SIZE orders and totalLevelSize backs LEVEL_SWEEP_SIZE orders in
     * getOrderSize.
     */
    private int           levelSize       = 0;
    private int           totalLevelSize   = 0;
    private int           displaySize      = 0;
    private NTarget       target           = null;
    private OEMessageAccount account      = null;
    private AlgoDestination  destination  = null;
    private int              expireTerm       = 0;
    private OEFieldDateTime  expireDateTime   = null;


    //////////////////////////////////////////////////////////////////////////////
    public synchronized SymbolData getSymbolData()
    {
        return (this.symbolData);
    }


    //////////////////////////////////////////////////////////////////////////////
    public synchronized void setSymbolData(SymbolData symbolData)
    {
        this.symbolData = symbolData;
        // Changing the symbol clears the option data, so setOptionData must be called after
        // setSymbolData or its value is lost.
        this.optionData = null;
    }

    public OptionData getOptionData(){ return optionData;}

    public void setOptionData(OptionData optionData){ this.optionData = optionData; }

    public int getOrderSide()
    {
        // With no override, side 1 returns the buy trade type and side 2 the sell trade type; for
        // example, after setSellSideTradeType(3), side 2 reports 3. With an override set, or for
        // any other side, the stored side is returned.
        if(orderTypeOveride == null){
            if(orderSide == 1){
                return getBuySideTradeType();
            }
            if(orderSide == 2){

                return getSellSideTradeType();
            }
        }
        return orderSide;
    }


    //////////////////////////////////////////////////////////////////////////////
    public void setOrderSide( int orderSide )
    {
        this.orderSide = orderSide;
    }

    public int getBuySideTradeType()
    {
        return buySideTradeType;
    }

    public void setBuySideTradeType( int buySideTradeType )
    {
        this.buySideTradeType = buySideTradeType;
    }

    public int getSellSideTradeType()
    {
        return sellSideTradeType;
    }

    public void setSellSideTradeType( int tradeType )
    {
        sellSideTradeType = tradeType;
    }

    //////////////////////////////////////////////////////////////////////////////
    public double getLimitPrice()
    {
        return this.limitPrice;
    }


    //////////////////////////////////////////////////////////////////////////////
    public void setLimitPrice( double limitPrice )
    {
        this.limitPrice = limitPrice;
    }


    //////////////////////////////////////////////////////////////////////////////
    public double getStopPrice()
    {
        return stopPrice;
    }


    //////////////////////////////////////////////////////////////////////////////
    public void setStopPrice( double stopPrice )
    {
        this.stopPrice = stopPrice;
    }


    //////////////////////////////////////////////////////////////////////////////
    public OrderSizeType getOrderSizeType()
    {
        // A null set through setOrderSizeType reads back as TICKET_SIZE, matching how getOrderSize
        // treats null.
        if ( this.orderSizeType == null )
        {
            return OrderSizeType.TICKET_SIZE;
        }

        return this.orderSizeType;
    }


    //////////////////////////////////////////////////////////////////////////////
    public void setOrderSizeType( OrderSizeType orderSizeType )
    {
        this.orderSizeType = orderSizeType;
    }


    //////////////////////////////////////////////////////////////////////////////
    public int getOrderSize()
    {
        int orderSize = 0;

        // The final else is reached only when orderSizeType is null, so null sizes like
        // TICKET_SIZE; for example, LEVEL_SWEEP_SIZE with totalLevelSize 500 yields 500 whatever
        // the ticket size is.
        if ( this.orderSizeType == OrderSizeType.TICKET_SIZE )
        {
            orderSize = getTicketOrderSize();
        }
        else if ( this.orderSizeType == OrderSizeType.LEVEL_SIZE )
        {
            orderSize = getLevelSize();
        }
        else if ( this.orderSizeType == OrderSizeType.LEVEL_SWEEP_SIZE )
        {
            orderSize = getTotalLevelSize();
        }
        else
        {
            orderSize = getTicketOrderSize();
        }

        return orderSize;
    }


    //////////////////////////////////////////////////////////////////////////////
    public int getTicketOrderSize()
    {
        return ticketOrderSize;
    }

    //////////////////////////////////////////////////////////////////////////////
    public void setTicketOrderSize( int size )
    {
        ticketOrderSize = size;
    }

    //////////////////////////////////////////////////////////////////////////////
    public String getTicketOrderSizePreview()
    {
        return ticketOrderSizePreview;
    }

    //////////////////////////////////////////////////////////////////////////////
    public void setTicketOrderSizePreview( String ticketOrderSizePreview )
    {
        this.ticketOrderSizePreview = ticketOrderSizePreview;
    }

    //////////////////////////////////////////////////////////////////////////////
    public int getLevelSize()
    {
        return levelSize;
    }


    //////////////////////////////////////////////////////////////////////////////
    public void setLevelSize( int quantity )
    {
        this.levelSize = quantity;
    }


    //////////////////////////////////////////////////////////////////////////////
    public int getTotalLevelSize()
    {
        return totalLevelSize;
    }


    //////////////////////////////////////////////////////////////////////////////
    public void setTotalLevelSize( int quantity )
    {
        this.totalLevelSize = quantity;
    }

    public int getDisplaySize()
    {
        return this.displaySize;
    }

    public void setDisplaySize( int displaySize )
    {
        this.displaySize = displaySize;
    }

    /**
     * Synchronized like the symbol accessors, unlike the override accessors that
     * getOrderTypeToSend also reads.
     */
    public synchronized int getOrderType()
    {
        return ticketOrderType;
    }

    public synchronized void setOrderType( int orderType )
    {
        ticketOrderType = orderType;
    }

    public Integer getOrderTypeOveride()
    {
        return orderTypeOveride;
    }

    public void setOrderTypeOveride( Integer orderType )
    {
        orderTypeOveride = orderType;
    }

    public int getOrderTypeToSend(){
        // Auto-unboxes the override; the null check above keeps this from failing.
        if(orderTypeOveride != null)
            return orderTypeOveride;
        return ticketOrderType;
    }

    public boolean isLimitType(){
        int orderType = getOrderTypeToSend();
        // Codes 1, 6, 10 and 37 count as limit types. This and the three predicates below all test
        // getOrderTypeToSend, so an override decides them, and a code outside all four lists makes
        // every predicate false.
        return  ( orderType == 1 ) ||
                ( orderType == 6 ) ||
                ( orderType == 10 ) ||
                ( orderType == 37 );
    }

    public boolean isStopLimitType(){
        int orderType = getOrderTypeToSend();
        return  ( orderType == 3 );
    }

    public boolean isStopMarketType(){
        int orderType = getOrderTypeToSend();
        return  ( orderType == 2 );
    }

    public boolean isMarketType(){
        int orderType = getOrderTypeToSend();
        return  ( orderType == 0 );
    }

    public OEMessageAccount getAccount()
    {
        return account;
    }

    public void setAccount( OEMessageAccount account )
    {
        this.account = account;
    }

    public AlgoDestination getDestination()
    {
        return destination;
    }

    public void setDestination( AlgoDestination destination )
    {
        this.destination = destination;
    }

    /**
     * Term and date-time are always replaced together, so passing a null date-time clears any
     * earlier one.
     */
    public void setExpires( int term, OEFieldDateTime dateTime ){
        expireTerm = term;
        expireDateTime = dateTime;
    }

    public int getExpireTerm()
    {
        return expireTerm;
    }

    public OEFieldDateTime getExpireDateTime(){
        return  expireDateTime;
    }


    public NTarget getTarget()
    {
        return target;
    }

    public void setTarget( NTarget target )
    {
        this.target = target;
    }

    /**
     * Determines if the current target can be used for the current settings
     * in the depth ticket view.
     */
    public boolean hasValidTarget()
    {
        boolean hasValidTarget = false;

        // No target means invalid; otherwise validity starts true and the side and size checks
        // below can only turn it false or restore it.
        if ( this.target != null )
        {
            hasValidTarget = true;
            int targetSide = this.target.getSide();
            // Compares against the derived side from getOrderSide, so trade-type mapping and the
            // override affect the match.
            int orderSide = getOrderSide();

            // ensure that the target side is the same as the current order side if
            // the user wants the sides to match
            if ( targetSide != orderSide )
            {
                hasValidTarget = false;
                // The defaults property is read on every call where sides differ, so a settings
                // change takes effect without rebuilding this object.
                OrderEntryDefaults defaults = OESettingsData.getDefaults();
                boolean exactMatchRequired =
                    defaults.getBooleanProperty(
                        null,
                        "tms.orderSideExactMatchTargetSide",
                        false );

                if ( !exactMatchRequired )
                {
                    // Without an exact-match requirement, target side 1 also accepts order side 99
                    // and target side 2 accepts order side 3; for example, target 2 with order
                    // side 3 stays valid here. Any other mismatch leaves it invalid.
                    if ( targetSide == 1 &&
                         orderSide == 99 )
                    {
                        hasValidTarget = true;
                    }
                    else if ( targetSide == 2 &&
                              orderSide   == 3 )
                    {
                        hasValidTarget = true;
                    }
                }
            }

            // ensure that the target has enough outstanding shares for
            // the current order quantity
            if ( this.target.getCurrentSharesWithOverfill() < getOrderSize() ) { hasValidTarget = false; }
        }

        // After the side checks, a target whose shares including overfill are fewer than
        // getOrderSize is rejected even if the sides matched; for example, 300 available against
        // an order of 500 gives false.
        return hasValidTarget;
    }


    //////////////////////////////////////////////////////////////////////////////
    @Override
    public Object clone()
    {
        Object copy = null;

        try
        {
            // Object.clone copies field values only, so the copy shares the same SymbolData,
            // OptionData, target, account, destination and expiry objects with the original.
            copy = super.clone();
        }
        catch ( Exception e )
        {
            // unexpected
            e.printStackTrace();
        }

        return copy;
    }
}
