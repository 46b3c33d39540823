package com.rentazo.fa.data.tm;

import com.rentazo.fa.resources.lang.TradeManagerLangBundle;

import java.util.Arrays;
import java.util.Optional;

/**
 * The kinds of baskets the trade manager shows, each with its summary and details views.
 */
public enum BasketType
{
    POSITION(TradeManagerLangBundle.TM_POSITION, "P", TMView.POSITION_SUMMARY, TMView.POSITION_DETAILS),
    PORTFOLIO(TradeManagerLangBundle.TM_PORTFOLIO, "F", TMView.PORTFOLIO_SUMMARY, TMView.PORTFOLIO_DETAILS),
    TARGETS(TradeManagerLangBundle.TM_TARGETS, "T", TMView.TARGETS_SUMMARY, TMView.TARGETS_DETAILS),
    ORDERS(TradeManagerLangBundle.TM_ORDERS, "O", TMView.ORDERS_SUMMARY, TMView.ORDERS_DETAILS),
    OVERVIEW(TradeManagerLangBundle.TM_OVERVIEW, "V", TMView.OVERVIEW, TMView.OVERVIEW),
    SUPERVISOR(TradeManagerLangBundle.TM_SUPERVISOR, "U", TMView.SUPERVISOR, TMView.SUPERVISOR),
    TASKS(TradeManagerLangBundle.TM_TASKS, "K", TMView.TASKS_TARGETS, TMView.TASKS_ORDERS),
    MLS_CHILD(TradeManagerLangBundle.TM_MLS_CHILD, "M", TMView.MLS_CHILD, TMView.MLS_CHILD),
    TRACK(TradeManagerLangBundle.TM_TRACK_TARGET, "R", TMView.TRACK_TARGET, TMView.TRACK_TARGET),
    TRACK_TRADER_ACTIONS(TradeManagerLangBundle.TM_TRACK_TRADER_ACTIONS, "A", TMView.TRACK_TRADER_ACTIONS,
            TMView.TRACK_TRADER_ACTIONS),
    NIL("", "N", TMView.NONE, TMView.NONE);

    private final String displayName;
    private final String debugCode;
    private final TMView summary;
    private final TMView details;

    BasketType(String displayName, String debugCode, TMView summary, TMView details)
    {
        this.displayName = displayName;
        this.debugCode = debugCode;
        this.summary = summary;
        this.details = details;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    /**
     * @return the short code that names this basket in debug ids
     */
    public String getDebugCode()
    {
        return debugCode;
    }

    /**
     * @return the view of this basket's rollups
     */
    public TMView getSummary()
    {
        return summary;
    }

    /**
     * @return the view of this basket's rows
     */
    public TMView getDetails()
    {
        return details;
    }

    /**
     * @return the lower case name, the basket's part of layout keys
     */
    public String toLowerCase()
    {
        return name().toLowerCase();
    }

    public boolean isPortfolioOrTarget()
    {
        return isPortfolioBasket(this);
    }

    /**
     * @return the basket of the name, in any case, or of the layout key
     */
    public static Optional<BasketType> fromString(String text)
    {
        if (text == null)
        {
            return Optional.empty();
        }
        return Arrays.stream(values()).filter(b -> b.name().equalsIgnoreCase(text.trim())).findFirst();
    }

    /**
     * @return true for the baskets of orders and targets that the user opens and closes as views
     */
    public static boolean isDynamicType(BasketType basketType)
    {
        switch (basketType)
        {
            case PORTFOLIO:
            case TARGETS:
            case ORDERS:
            case TASKS:
            case MLS_CHILD:
                return true;
            default:
                return false;
        }
    }

    /**
     * @return true for the baskets of portfolio targets
     */
    public static boolean isPortfolioBasket(BasketType basketType)
    {
        return basketType == PORTFOLIO || basketType == TARGETS || basketType == TRACK;
    }

    /**
     * @return true for the baskets of pending orders
     */
    public static boolean isPendingBasket(BasketType basketType)
    {
        return basketType == ORDERS || basketType == MLS_CHILD;
    }

    /**
     * @return true for the basket of positions
     */
    public static boolean isPositionBasket(BasketType basketType)
    {
        return basketType == POSITION;
    }
}
