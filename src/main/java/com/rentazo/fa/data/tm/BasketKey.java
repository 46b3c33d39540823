package com.rentazo.fa.data.tm;

import com.google.common.base.Strings;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Ordering;

import java.util.Objects;
import java.util.Optional;

/**
 * Identifies a basket panel of the trade manager: its basket type and, for the panel of one
 * portfolio, the portfolio's id. The layout id (the basket type's name, or PORTFOLIO:id for a
 * portfolio) names the panel in layouts and is its text form.
 */
public final class BasketKey implements Comparable<BasketKey>
{

    private static final String PORTFOLIO_ID_DELIMITER = ":";

    private final BasketType basketType;
    private final Optional<String> portfolioId;

    private BasketKey(BasketType basketType, Optional<String> portfolioId)
    {
        this.basketType = Objects.requireNonNull(basketType);
        this.portfolioId = portfolioId;
    }

    public static BasketKey of(BasketType basketType)
    {
        return new BasketKey(basketType, Optional.empty());
    }

    /**
     * @return the key of the panel of the portfolio
     */
    public static BasketKey fromPortfolioId(String portfolioId)
    {
        return new BasketKey(BasketType.PORTFOLIO, Optional.of(Strings.nullToEmpty(portfolioId)));
    }

    /**
     * @return the key of the portfolio's panel when the basket is a portfolio and the id is given,
     * else the key of the basket type
     */
    public static BasketKey ofEither(BasketType basketType, String portfolioId)
    {
        if (basketType == BasketType.PORTFOLIO && !Strings.isNullOrEmpty(portfolioId))
        {
            return fromPortfolioId(portfolioId);
        }
        return of(basketType);
    }

    /**
     * @param layoutId the layout id of a key
     * @return the key of the layout id, the NIL basket for any other text
     */
    public static BasketKey fromString(String layoutId)
    {
        String text = Strings.nullToEmpty(layoutId).trim();
        String portfolioPrefix = BasketType.PORTFOLIO.name() + PORTFOLIO_ID_DELIMITER;
        if (text.regionMatches(true, 0, portfolioPrefix, 0, portfolioPrefix.length()))
        {
            return fromPortfolioId(text.substring(portfolioPrefix.length()));
        }
        return of(BasketType.fromString(text).orElse(BasketType.NIL));
    }

    public BasketType getBasketType()
    {
        return basketType;
    }

    public Optional<String> getPortfolioId()
    {
        return portfolioId;
    }

    /**
     * @return the view of the basket's rows
     */
    public TMView getDetails()
    {
        return basketType.getDetails();
    }

    /**
     * @return the view of the basket's rollups
     */
    public TMView getSummary()
    {
        return basketType.getSummary();
    }

    public String toLayoutId()
    {
        return portfolioId.map(id -> basketType.name() + PORTFOLIO_ID_DELIMITER + id).orElse(basketType.name());
    }

    @Override
    public int compareTo(BasketKey other)
    {
        return ComparisonChain.start()
                .compare(basketType, other.basketType)
                .compare(portfolioId.orElse(null), other.portfolioId.orElse(null), Ordering.natural().nullsFirst())
                .result();
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof BasketKey))
        {
            return false;
        }
        BasketKey other = (BasketKey) o;
        return basketType == other.basketType && portfolioId.equals(other.portfolioId);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(basketType, portfolioId);
    }

    @Override
    public String toString()
    {
        return toLayoutId();
    }
}
