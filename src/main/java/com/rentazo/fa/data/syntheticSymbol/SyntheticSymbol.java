package com.rentazo.fa.data.syntheticSymbol;

import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.syntheticSymbol.multileg.MLSStrategyCache;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MLSDestProviders;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsStrategyCache;
import com.rentazo.util.StringOut;

/**
 * A symbol made by the client from other symbols, such as a multi-leg spread or a pair. Its
 * prices are calculated by a {@link SyntheticSymbolHandler} chosen by its destination (dest) and
 * strategy (exDest): the strategy pricer of a multi-leg spread destination, or the pairs handler of
 * a pairs destination. A symbol also carries an error text, set while it cannot be priced, and the
 * parent order it was rebuilt from, if any.
 */
public abstract class SyntheticSymbol
{
    /** The handler pricing this symbol, null until one is associated. */
    protected SyntheticSymbolHandler handler;

    private volatile String errorText;
    private OrderMessage parentOrder;

    /** @return the ID identifying the symbol across saves */
    public abstract String getUuid();

    public abstract String getName();

    /** @return the destination whose strategy prices the symbol */
    public abstract String getDest();

    /** @return the strategy (ex-destination) pricing the symbol */
    public abstract String getExDest();

    public SyntheticSymbolHandler getHandler()
    {
        return handler;
    }

    /**
     * Sets the handler; null drops the current one (without cleaning it up) so that the next
     * {@link #associateHandler(boolean)} looks one up again.
     */
    public void setHandler(SyntheticSymbolHandler handler)
    {
        this.handler = handler;
        if (handler != null)
        {
            handler.setSyntheticSymbol(this);
        }
    }

    /**
     * Associates the symbol with the handler of its destination and strategy, when it has none.
     *
     * @param initData true for a new symbol, which then gets the handler's default attributes;
     *            false for a symbol that was loaded, which the handler corrects if needed
     */
    public void associateHandler(boolean initData)
    {
        if (handler != null)
        {
            return;
        }
        SyntheticSymbolHandler found = createHandler();
        if (found == null)
        {
            StringOut.println("No synthetic symbol handler for " + getName() + ", dest " + getDest() + ", strategy " + getExDest());
            return;
        }
        setHandler(found);
        if (initData)
        {
            found.initializeSyntheticSymbol(this);
        }
        else
        {
            found.fixupSyntheticSymbol(this);
        }
    }

    /**
     * Makes the handler of the symbol's destination and strategy.
     *
     * @return the new handler, or null when the destination or strategy has none
     */
    protected SyntheticSymbolHandler createHandler()
    {
        String dest = getDest();
        String exDest = getExDest();
        if (dest == null || dest.isEmpty() || exDest == null || exDest.isEmpty())
        {
            return null;
        }
        if (MLSDestProviders.getMLSDestProvider(dest) != null)
        {
            return MLSStrategyCache.createPricer(dest, exDest);
        }
        return PairsStrategyCache.createHandler(dest, exDest);
    }

    /** @return true while the symbol cannot be priced */
    public boolean isError()
    {
        return errorText != null;
    }

    /** @return the reason the symbol cannot be priced, or null */
    public String getErrorText()
    {
        return errorText;
    }

    public void setError(String errorText)
    {
        this.errorText = errorText == null ? "" : errorText;
    }

    public void clearError()
    {
        errorText = null;
    }

    /** @return the order the symbol was rebuilt from, or null */
    public OrderMessage getParentOrder()
    {
        return parentOrder;
    }

    public void setParentOrder(OrderMessage parentOrder)
    {
        this.parentOrder = parentOrder;
    }
}
