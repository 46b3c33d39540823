/*
 * Pairs a requested symbol key with the symbol data it resolved to and the domain it is used in,
 * and acts as a value key whose identity is the requested key, the resolved symbol string and the
 * domain. Instances come only from the Builder. Its defaults are the empty request key, the
 * primary domain and the empty symbol, so a key built with no setters still passes the
 * constructor's null checks. The resolved string is computed once from the symbol data at
 * construction and never recomputed.
 */
package com.rentazo.fa.data.tm.symbol;

import com.google.common.base.MoreObjects;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.symbol.util.OrderMessageSymbols;

import java.io.Serializable;
import java.util.Objects;

public class CompleteSymbolKey implements Serializable
{
    private static final long serialVersionUID = 5398041417404575590L;

    /**
     * Set only through the builder; the only non-null check it gets is in the constructor.
     */
    private final RequestSymbolKey requestedSymbolKey;
    private final String resolvedSymbolKey;
    private final AbstractCalculatorProvider.SymbolDomain symbolDomain;
    private final SymbolData symbolData;
    private final boolean isReset;

    /**
     * The null checks can fail only when a setter was passed null, since every builder default is
     * non-null. The resolved string is derived from the symbol data, and equality compares that
     * string rather than the symbol data itself.
     */
    private CompleteSymbolKey(Builder builder)
    {
        Objects.requireNonNull(builder.symbolData);
        Objects.requireNonNull(builder.requestedSymbolKey);
        Objects.requireNonNull(builder.symbolDomain);

        this.resolvedSymbolKey = OrderMessageSymbols.getResolvedSymbolString(builder.symbolData);
        this.requestedSymbolKey = builder.requestedSymbolKey;
        this.symbolData = builder.symbolData;
        this.symbolDomain = builder.symbolDomain;
        this.isReset = builder.isReset;
    }

    public RequestSymbolKey getRequestedSymbolKey()
    {
        return requestedSymbolKey;
    }

    public String getResolvedSymbolKey()
    {
        return resolvedSymbolKey;
    }

    public AbstractCalculatorProvider.SymbolDomain getSymbolDomain()
    {
        return symbolDomain;
    }

    public SymbolData getSymbolData()
    {
        return symbolData;
    }

    /**
     * Read from the held symbol data on every call rather than stored in a field of this key.
     */
    public String getSubscribedSymbolString()
    {
        return symbolData.getSubscribedSymbolString();
    }


    public boolean isReset()
    {
        return this.isReset;
    }

    /**
     * Hashes the same three fields that equals compares. Symbol data and the reset flag are left
     * out, so two keys that differ only in those hash alike and compare equal.
     */
    @Override
    public int hashCode()
    {
        return Objects.hash(requestedSymbolKey, resolvedSymbolKey, symbolDomain);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        if (!(obj instanceof CompleteSymbolKey))
        {
            return false;
        }
        CompleteSymbolKey symbolKey = (CompleteSymbolKey) obj;

        return Objects.equals(symbolKey.getRequestedSymbolKey(), requestedSymbolKey) && Objects.equals(symbolKey.getResolvedSymbolKey(), resolvedSymbolKey) && Objects.equals(symbolKey.getSymbolDomain(), symbolDomain);
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this).add("requestedSymbolKey", requestedSymbolKey).add("resolvedSymbolKey", resolvedSymbolKey).add("symbolDomain", symbolDomain).toString();
    }

    public static class Builder
    {
        private RequestSymbolKey requestedSymbolKey;
        private AbstractCalculatorProvider.SymbolDomain symbolDomain;
        private SymbolData symbolData;
        private boolean isReset;

        /**
         * Defaults are shared sentinels, so a caller need only set the parts that differ.
         */
        public Builder()
        {
            this.requestedSymbolKey = RequestSymbolKey.EMPTY_SYMBOL_REQUEST_KEY;
            this.symbolDomain = AbstractCalculatorProvider.SymbolDomain.PRIMARY;
            this.symbolData = SymbolGroup.EMPTY_SYMBOL;
            this.isReset = false;
        }

        public Builder requestedSymbolKey(RequestSymbolKey requestedSymbolKey)
        {
            this.requestedSymbolKey = requestedSymbolKey;
            return this;
        }

        public Builder symbolDomain(AbstractCalculatorProvider.SymbolDomain symbolDomain)
        {
            this.symbolDomain = symbolDomain;
            return this;
        }

        public Builder symbolData(SymbolData symbolData)
        {
            this.symbolData = symbolData;
            return this;
        }

        public Builder isReset(boolean isReset)
        {
            this.isReset = isReset;
            return this;
        }

        public CompleteSymbolKey build()
        {
            return new CompleteSymbolKey(this);
        }
    }

    public static Builder builder()
    {
        return new Builder();
    }

}
