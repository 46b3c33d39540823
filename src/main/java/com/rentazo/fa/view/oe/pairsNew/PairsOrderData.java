/*
 * Holds the settings of one pairs order ticket: pair-level values such as the limit, size
 * multiplier and algo strategy, plus a list of per-leg PairsLegOrderData. A new instance starts
 * with two legs, indexed 0 and 1, and setPairsLegOrderData swaps a leg in place. getOrderMessages
 * and getTargets walk the legs in list order and collect each leg's message or target, each read
 * under that leg's lock. Both classes clone shallowly, so a copy shares its legs, messages and
 * targets with the source.
 */
package com.rentazo.fa.view.oe.pairsNew;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.pairs.AlgoStrategyPairsXml;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.List;

public class PairsOrderData implements Cloneable
{
    /**
     * Null until set, so isChangeOrder is false for a fresh instance.
     */
    private PairsViewType pairViewType;
    private String pairID = null;
    private String syntheticSymbolName = null;
    private AlgoDestination algoDestination = null;
    private AlgoStrategyPairsXml algoStrategy = null;
    private String refID = null;
    private String parentID = null;
    /**
     * Raw codes with their own defaults: order type 1, multiplier 1 and expire term 0; this class
     * does not check their ranges.
     */
    private int ticketOrderType = 1;
    private int sizeMultiplier = 1;
    private int expireTerm = 0;
    private double pairLimitValue = 0.0;
    private boolean hasTargets = false;
    /**
     * True on construction; only setIsSetup changes it.
     */
    private boolean isSetup = true;
    /**
     * The live list is returned by getPairsLegsOrderData, so callers that change it change this
     * order; the constructor fills it with legs 0 and 1.
     */
    private List<PairsLegOrderData> legs = new ArrayList<PairsLegOrderData>();

    public PairsOrderData()
    {
        legs.add(new PairsLegOrderData(0));
        legs.add(new PairsLegOrderData(1));
    }

    public void setPairsLegOrderData(int index, PairsLegOrderData legData)
    {
        // The index must be 0 to size-1, or remove throws IndexOutOfBoundsException before
        // anything changes; the new leg keeps the legIndex it was created with, whatever slot it
        // lands in.
        legs.remove(index);
        legs.add(index, legData);
    }

    public PairsViewType getPairViewType()
    {
        return pairViewType;
    }

    public void setPairViewType(PairsViewType pairViewType)
    {
        this.pairViewType = pairViewType;
    }

    public String getPairID()
    {
        return pairID;
    }

    public void setPairID(String pairID)
    {
        this.pairID = pairID;
    }

    public PairsLegOrderData getPairsLegOrderData(int index)
    {
        return legs.get(index);
    }

    public List<PairsLegOrderData> getPairsLegsOrderData()
    {
        return legs;
    }

    public double getPairLimitValue()
    {
        return pairLimitValue;
    }

    public void setPairLimitValue(double pairLimitValue)
    {
        this.pairLimitValue = pairLimitValue;
    }

    public String getSyntheticSymbolName()
    {
        return syntheticSymbolName;
    }

    public void setSyntheticSymbolName(String syntheticSymbolName)
    {
        this.syntheticSymbolName = syntheticSymbolName;
    }

    public int getTicketOrderType()
    {
        return ticketOrderType;
    }

    public void setTicketOrderType(int ticketOrderType)
    {
        this.ticketOrderType = ticketOrderType;
    }

    public int getSizeMultiplier()
    {
        return sizeMultiplier;
    }

    public void setSizeMultiplier(int sizeMultiplier)
    {
        this.sizeMultiplier = sizeMultiplier;
    }

    public int getExpireTerm()
    {
        return expireTerm;
    }

    public void setExpireTerm(int expireTerm)
    {
        this.expireTerm = expireTerm;
    }

    public AlgoDestination getAlgoDestination()
    {
        return algoDestination;
    }

    public void setAlgoDestination(AlgoDestination algoDestination)
    {
        this.algoDestination = algoDestination;
    }

    public AlgoStrategyPairsXml getAlgoStrategy()
    {
        return algoStrategy;
    }

    public void setAlgoStrategy(AlgoStrategyPairsXml algoStrategy)
    {
        this.algoStrategy = algoStrategy;
    }

    public String getRefID()
    {
        return refID;
    }

    public void setRefID(String refID)
    {
        this.refID = refID;
    }

    public void setParentID(String parentID)
    {
        this.parentID = parentID;
    }

    public String getParentID()
    {
        return parentID;
    }

    public boolean isChangeOrder()
    {
        // Any other view type, including null before setPairViewType, counts as not a change
        // order.
        return (pairViewType == PairsViewType.CHANGE_TICKET);
    }

    public boolean isSetup()
    {
        return isSetup;
    }

    public void setIsSetup(boolean isSetup)
    {
        this.isSetup = isSetup;
    }

    public List<OEMessage> getOrderMessages()
    {
        // One entry per leg in leg order; a leg whose message was never set contributes null, so
        // the list size always equals the leg count.
        List<OEMessage> pairsOEMsgs = new ArrayList<OEMessage>();
        for (PairsLegOrderData leg : legs)
        {
            pairsOEMsgs.add(leg.getLegOEMessage());
        }
        return pairsOEMsgs;
    }

    /**
     * A stored flag set only by setHasTargets, independent of whether any leg actually holds a
     * target.
     */
    public boolean hasTargets()
    {
        return this.hasTargets;
    }

    public void setHasTargets(boolean hasIt)
    {
        this.hasTargets=hasIt;
    }

    public List<NTarget> getTargets()
    {
        // Like getOrderMessages: one entry per leg, with null where a leg has no target.
        List<NTarget> pairsOEMsgs = new ArrayList<NTarget>();
        for (PairsLegOrderData leg : legs)
        {
            pairsOEMsgs.add(leg.getTarget());
        }
        return pairsOEMsgs;
    }

    @Override
    public Object clone()
    {
        // super.clone copies fields shallowly, so the clone's legs field points at the same list
        // and a change to a leg through either object shows in both. On any exception it is logged
        // and null is returned.
        Object o = null;
        try
        {
            o = super.clone();
        }
        catch (Exception e)
        {
            StringOut.printException(e);
        }
        return o;
    }

    /**
     * A non-static inner class, so each leg is created through, and stays tied to, an enclosing
     * PairsOrderData; legIndex is fixed at construction.
     */
    public final class PairsLegOrderData implements Cloneable
    {
        private final int legIndex;

        private SymbolData legSymbolData = null;
        private String legSymbolString = null;
        /**
         * Leg defaults: size 1, side 0 (which counts as buy), order type 0 and limit 0.0.
         */
        private int legSize = 1;
        private int legSide = 0;
        private int legOrderType = 0;
        private double legLimitPrice = 0.0;
        private String legShortLocate = null;
        private String legOrderID = null;
        private String legSubscribeStr = null;
        private OEMessage legOEMessage = null;
        private NTarget legTarget = null;
        private String legRefID = null;
        /**
         * Guards only legOEMessage and legTarget; every other field is read and written without
         * synchronization.
         */
        private Object messageLock = new Object();
        private OEMessageAccount account = null;
        private String clearingBroker = null;
        private SettlementType settlementType = null;
        /**
         * Derived from legSide by setLegSide; starts true to match the default side 0.
         */
        private boolean isBuy = true;

        public PairsLegOrderData(int legIndex)
        {
            this.legIndex = legIndex;
        }

        public int getLegIndex()
        {
            return legIndex;
        }

        public String getLegSymbolString()
        {
            return legSymbolString;
        }

        public void setLegSymbolString(String symbolStr)
        {
            legSymbolString = symbolStr;
        }

        public void setLegSubscribeStr(String legSubscribeStr)
        {
            this.legSubscribeStr = legSubscribeStr;
        }

        public String getLegSubscribeStr()
        {
            return legSubscribeStr;
        }

        public SymbolData getLegSymbolData()
        {
            return legSymbolData;
        }

        public void setLegSymbolData(SymbolData legSymbolData)
        {
            this.legSymbolData = legSymbolData;
        }

        public int getLegSize()
        {
            return legSize;
        }

        public void setLegSize(int legSize)
        {
            this.legSize = legSize;
        }

        public String getLegOrderId()
        {
            return legOrderID;
        }

        public void setLegOrderId(String legOrderID)
        {
            this.legOrderID = legOrderID;
        }

        public OEMessage getLegOEMessage()
        {
            // Synchronizing on messageLock makes a reader see the message most recently set by any
            // thread.
            synchronized (messageLock)
            {
                return legOEMessage;
            }
        }

        public void setLegOEMessage(OEMessage oeMessage)
        {
            synchronized (messageLock)
            {
                legOEMessage = oeMessage;
            }
        }

        public int getLegSide()
        {
            return legSide;
        }

        public void setLegSide(int legSide)
        {
            this.legSide = legSide;
            // isBuy is recomputed on every side change, so isLegBuy always agrees with the last
            // side set.
            this.setLegIsBuy();
        }

        // determines if LegSide is Buy or Sell and sets isBuy accordingly
        private void setLegIsBuy()
        {

            // Side codes 2 and 3 count as sell, and any other value, including the default 0,
            // counts as buy; for example, setLegSide(2) makes isLegBuy false and setLegSide(1)
            // makes it true.
            if (legSide == 3 || legSide == 2)
            {
                this.isBuy = false;
            }
            else
            {
                this.isBuy = true;
            }
        }

        public boolean isLegBuy()
        {
            return isBuy;
        }

        public int getLegOrderType()
        {
            return legOrderType;
        }

        public void setLegOrderType(int legOrderType)
        {
            this.legOrderType = legOrderType;
        }

        public double getLegLimitPrice()
        {
            return legLimitPrice;
        }

        public void setLegLimitPrice(double legLimitPrice)
        {
            this.legLimitPrice = legLimitPrice;
        }

        public String getLegShortLocate()
        {
            return legShortLocate;
        }

        public void setLegShortLocate(String legShortLocate)
        {
            this.legShortLocate = legShortLocate;
        }

        public NTarget getTarget()
        {
            synchronized (messageLock)
            {
                return legTarget;
            }
        }

        public void setTarget(NTarget target)
        {
            synchronized (messageLock)
            {
                legTarget = target;
            }
        }

        public String getLegRefID()
        {
            return legRefID;
        }

        public void setLegRefID(String refID)
        {
            legRefID = refID;
        }

        public OEMessageAccount getAccount()
        {
            return account;
        }

        public void setAccount(OEMessageAccount account)
        {
            this.account = account;
        }
        
        public void setClearingBroker(String clrBkr)
        {
            clearingBroker = clrBkr;
        }

        public String getClearingBroker()
        {
            return clearingBroker;
        }
        
        public void setSettlementType(SettlementType settlementType)
        {
            this.settlementType = settlementType;
        }

        public SettlementType getSettlementType()
        {
            return settlementType;
        }
        
        @Override
        public Object clone()
        {
            // Shallow like the outer clone: the copy shares messageLock, symbol data, message and
            // target with the source, and stays tied to the same enclosing PairsOrderData.
            Object o = null;
            try
            {
                o = super.clone();
            }
            catch (Exception e)
            {
                StringOut.printException(e);
            }
            return o;
        }
    }

}
