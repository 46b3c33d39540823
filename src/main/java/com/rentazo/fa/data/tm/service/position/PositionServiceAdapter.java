package com.rentazo.fa.data.tm.service.position;

import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.query.QueryId;

import java.util.Set;

/**
 * A position service listener that ignores every call; subclasses override the calls they
 * handle.
 */
public class PositionServiceAdapter implements PositionServiceListener {

    @Override
    public void serviceAvailable() {
        // ignored
    }

    @Override
    public void serviceUnavailable() {
        // ignored
    }

    @Override
    public void removeByExchange(Set<Integer> exchangeIds) {
        // ignored
    }

    @Override
    public void refreshQuery() {
        // ignored
    }

    @Override
    public void positionQueryStarted() {
        // ignored
    }

    @Override
    public void positionQueryFinished() {
        // ignored
    }

    @Override
    public void positionQueryId(QueryId queryId) {
        // ignored
    }

    @Override
    public void positionBroadcast(OrderMessage message) {
        // ignored
    }

    @Override
    public void positionHistory(OrderMessage message) {
        // ignored
    }

    @Override
    public void positionPL(OrderMessage message) {
        // ignored
    }

    @Override
    public void positionRemove(OrderMessage message) {
        // ignored
    }

    @Override
    public void positionBust(OrderMessage message) {
        // ignored
    }
}
