/*
 * Gives every PortfolioServiceListener call an empty body, so a subclass overrides only the calls
 * it handles and inherits a no-op for the rest. Every method is independent, and no state is kept
 * between calls.
 */
package com.rentazo.fa.data.tm.service.portfolio;

import com.rentazo.fa.data.oe.OrderMessage;

import java.util.Set;

/**
 * A portfolio service listener that ignores every call; subclasses override the calls they
 * handle.
 */
public class PortfolioServiceAdapter implements PortfolioServiceListener {

    /**
     * This call and the next three are declared by ServiceListener, not by the portfolio
     * interface; a subclass gets no availability, exchange-removal or refresh handling unless it
     * overrides them as well.
     */
    @Override
    public void serviceAvailable() {
        // ignored
    }

    @Override
    public void serviceUnavailable() {
        // ignored
    }

    /**
     * The empty body drops nothing, so a subclass that keeps targets per exchange has to override
     * this to clear them.
     */
    @Override
    public void removeByExchange(Set<Integer> exchangeIds) {
        // ignored
    }

    @Override
    public void refreshQuery() {
        // ignored
    }

    /**
     * The start and finish calls bracket the targets a query sends. A subclass that gathers
     * targets between them should override both.
     */
    @Override
    public void portfolioQueryStarted() {
        // ignored
    }

    @Override
    public void portfolioQueryFinished() {
        // ignored
    }

    @Override
    public void summarizedPortfolioInfo(OrderMessage message) {
        // ignored
    }

    @Override
    public void summarizedPortfolioInfoRecalc(OrderMessage message) {
        // ignored
    }

    @Override
    public void summarizedTargetInfo(OrderMessage message) {
        // ignored
    }

    @Override
    public void targetCreate(OrderMessage message) {
        // ignored
    }

    @Override
    public void targetModify(OrderMessage message) {
        // ignored
    }

    @Override
    public void targetRemove(OrderMessage message) {
        // ignored
    }

    @Override
    public void targetDelta(OrderMessage message) {
        // ignored
    }

    @Override
    public void targetTraderAction(OrderMessage message) {
        // ignored
    }

    @Override
    public void targetTraderActionRemove(OrderMessage message) {
        // ignored
    }

    @Override
    public void targetValidate(OrderMessage message) {
        // ignored
    }

    @Override
    public void portfolioNotify(OrderMessage message) {
        // ignored
    }
}
