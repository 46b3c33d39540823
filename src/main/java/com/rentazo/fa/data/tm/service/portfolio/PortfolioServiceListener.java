package com.rentazo.fa.data.tm.service.portfolio;

import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.service.ServiceListener;

/**
 * Listens to the results of a query of the portfolio (target) service.
 */
public interface PortfolioServiceListener extends ServiceListener {

    /** The query has started; the targets it finds follow. */
    void portfolioQueryStarted();

    /** Every target the query found has been sent. */
    void portfolioQueryFinished();

    /** The totals of a portfolio. */
    void summarizedPortfolioInfo(OrderMessage message);

    /** The totals of a portfolio, computed again. */
    void summarizedPortfolioInfoRecalc(OrderMessage message);

    /** The totals of the targets of a portfolio. */
    void summarizedTargetInfo(OrderMessage message);

    /** A target was created, or found by the query. */
    void targetCreate(OrderMessage message);

    /** A target was replaced by the message. */
    void targetModify(OrderMessage message);

    /** A target was removed. */
    void targetRemove(OrderMessage message);

    /** The fields of a target that changed. */
    void targetDelta(OrderMessage message);

    /** A trader action on a target. */
    void targetTraderAction(OrderMessage message);

    /** A trader action on a target has ended. */
    void targetTraderActionRemove(OrderMessage message);

    /** The server's check of a target before it is sent. */
    void targetValidate(OrderMessage message);

    /** A notification about a target of a portfolio. */
    void portfolioNotify(OrderMessage message);
}
