/*
 * Lists the trade-manager screens, each paired with a language-bundle display string and a
 * ComputeDomain (SUMMARY, DETAILS or NONE). Static helpers map each view to a BasketType, and the
 * target, order and position tests are built on that mapping plus a few per-view exceptions. The
 * instance methods mostly delegate to those helpers or derive strings from the constant name,
 * which makes the names part of layout ids, component ids and getViewType lookups.
 */
package com.rentazo.fa.data.tm;

import com.google.common.base.Joiner;
import com.rentazo.fa.data.tm.calculator.compute.ComputeDomain;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;

public enum TMView
{
    POSITION_SUMMARY(TradeManagerLangBundle.TM_POSITION_SUMMARY, ComputeDomain.SUMMARY),
    POSITION_DETAILS(TradeManagerLangBundle.TM_POSITION, ComputeDomain.DETAILS),
    PORTFOLIO_SUMMARY(TradeManagerLangBundle.TM_PORTFOLIO_SUMMARY, ComputeDomain.SUMMARY),
    PORTFOLIO_DETAILS(TradeManagerLangBundle.TM_PORTFOLIO, ComputeDomain.DETAILS),
    TARGETS_SUMMARY(TradeManagerLangBundle.TM_TARGETS_SUMMARY, ComputeDomain.SUMMARY),
    TARGETS_DETAILS(TradeManagerLangBundle.TM_TARGETS, ComputeDomain.DETAILS),
    ORDERS_SUMMARY(TradeManagerLangBundle.TM_ORDERS_SUMMARY, ComputeDomain.SUMMARY),
    ORDERS_DETAILS(TradeManagerLangBundle.TM_ORDERS, ComputeDomain.DETAILS),
    OVERVIEW(TradeManagerLangBundle.TM_OVERVIEW, ComputeDomain.DETAILS),
    SUPERVISOR(TradeManagerLangBundle.TM_SUPERVISOR, ComputeDomain.DETAILS),
    TASKS_TARGETS(TradeManagerLangBundle.TM_TASKS_TARGETS, ComputeDomain.DETAILS),
    TASKS_ORDERS(TradeManagerLangBundle.TM_TASKS, ComputeDomain.DETAILS),
    MLS_CHILD(TradeManagerLangBundle.TM_MLS_CHILD, ComputeDomain.DETAILS),
    
    TRACK_TARGET(TradeManagerLangBundle.TM_TRACK_TARGET, ComputeDomain.DETAILS),
    TRACK_TRADER_ACTIONS(TradeManagerLangBundle.TM_TRACK_TRADER_ACTIONS, ComputeDomain.DETAILS),
    TM_ACCOUNT_ACTION_CONTAINER(TradeManagerLangBundle.TM_ACCOUNT_ACTIONS, ComputeDomain.NONE),
    
    NONE("", ComputeDomain.NONE);

    /**
     * Holds a TradeManagerLangBundle constant; only NONE has an empty string.
     */
    private final String             displayName;
    private final ComputeDomain computeDomain;

    TMView(String displayName, ComputeDomain computeDomain)
    {
        this.displayName = displayName;
        this.computeDomain = computeDomain;
    }

    public ComputeDomain getComputeDomain()
    {
        return computeDomain;
    }

    public BasketType getBasketType()
    {
        return getBasketType(this);
    }

    /**
     * Uses the default enum name, e.g. POSITION_SUMMARY gives "position_summary", so renaming a
     * constant changes its layout id.
     */
    public String getLayoutId()
    {
        return toString().toLowerCase();
    }

    public String getDisplayName()
    {
        return displayName;
    }
    
    /**
     * TASKS_TARGETS, TASKS_ORDERS and MLS_CHILD return their own bundle entries first. Everything
     * else goes by domain, and NONE falls to the default, so TM_ACCOUNT_ACTION_CONTAINER yields
     * DETAILS.
     */
    public String getSecondaryDisplayName()
    {
        //handle special cases first
        switch(this)
        {
            case TASKS_TARGETS:
                return TradeManagerLangBundle.TM_TASKS_TARGETS;
                
            case TASKS_ORDERS:
                return TradeManagerLangBundle.TM_TASKS_ORDERS;
                
            case MLS_CHILD:
                return TradeManagerLangBundle.TM_MLS_CHILD;
        }

        //now simple lookup
        switch (computeDomain)
        {
            case SUMMARY:
                return TradeManagerLangBundle.SUMMARY;

            case DETAILS:
            default:
                return TradeManagerLangBundle.DETAILS; 
        }
    }

    public boolean isSummary()
    {
        return isSummaryView(this);
    }

    public String getDebugCode()
    {
        // Basket debug code followed by domain debug code; views with the NIL basket still get a
        // code from that pair.
        return getBasketType().getDebugCode() + computeDomain.getDebugCode();
    }

    /**
     * Decided by constant, not by computeDomain; these four are exactly the SUMMARY-domain views,
     * so a new summary view must be added here too.
     */
    public static boolean isSummaryView(TMView tmView)
    {
        switch (tmView)
        {
            case ORDERS_SUMMARY:
            case PORTFOLIO_SUMMARY:
            case POSITION_SUMMARY:
            case TARGETS_SUMMARY:
                return true;
        }

        // all else isn't a summary
        return false;
    }

    /**
     * SUPERVISOR, TRACK_TRADER_ACTIONS, TM_ACCOUNT_ACTION_CONTAINER and NONE fall to the default
     * and map to NIL.
     */
    public static BasketType getBasketType(TMView tmView)
    {
        switch (tmView)
        {
            case TASKS_TARGETS: 
                return BasketType.TARGETS;
                
            case TASKS_ORDERS: 
                return BasketType.ORDERS;

            case MLS_CHILD: 
                return BasketType.MLS_CHILD;
                
                
            case ORDERS_SUMMARY:
            case ORDERS_DETAILS:
                return BasketType.ORDERS;

            case PORTFOLIO_SUMMARY:
            case PORTFOLIO_DETAILS:
                return BasketType.PORTFOLIO;

            case POSITION_SUMMARY:
            case POSITION_DETAILS:
                return BasketType.POSITION;

            case TARGETS_SUMMARY:
            case TARGETS_DETAILS:
                return BasketType.TARGETS;

            case OVERVIEW:
                return BasketType.OVERVIEW;

                
            case TRACK_TARGET:
                return BasketType.TRACK;

            default:
                return BasketType.NIL;
        }
    }

    /**
     * True for both TARGETS views, TASKS_TARGETS and both PORTFOLIO views; TRACK_TARGET maps to
     * TRACK and so gives false.
     */
    public static boolean isTargetView(TMView tmView)
    {
        
        switch (tmView)
        {
            case TASKS_TARGETS: //special case
                return true;
        }
        
        switch (tmView.getBasketType())
        {
            case TARGETS:
            case PORTFOLIO:
                return true;

            default:
                return false;
        }
    }

    public static boolean isOrderView(TMView tmView)
    {
        
        switch (tmView)
        {
            case TASKS_ORDERS: //special case
            // MLS_CHILD has its own basket type, so only this explicit case makes it count as an
            // order view.
            case MLS_CHILD: //special case - child basket counts as orders
                return true;
        }
        
        switch (tmView.getBasketType())
        {
            case ORDERS:
                return true;

            default:
                return false;
        }
    }

    /**
     * True only for POSITION_SUMMARY and POSITION_DETAILS, the two views mapped to the POSITION
     * basket.
     */
    public static boolean isPositionView(TMView tmView)
    {
        switch (tmView.getBasketType())
        {
            default:
                return tmView.getBasketType() == BasketType.POSITION;
        }
    }

    public static String createComponentId(String componentName, TMView tmView)
    {
        // Underscores become dots before lowercasing, e.g. "Grid" with TASKS_TARGETS gives
        // "grid.tasks.targets". Guava's Joiner throws on a null componentName.
        final String componentID = Joiner.on('.').join(componentName, tmView.name().replace('_', '.'));
        return componentID.toLowerCase();
    }

    public static boolean isEditableByUserView(TMView tmView)
    {
        // Editable views are exactly target views, which include the portfolio views.
        return isTargetView(tmView);
    }

    public static TMView getViewType(String typeString)
    {
        // Exact, case-sensitive match on the constant name, so "position_summary" does not match;
        // a null or unknown string yields NONE.
        for (TMView viewType : values())
            if (viewType.toString().equals(typeString))
                return viewType;

        return NONE;
    }

}
