/*
 * Pairs an ADD or REMOVE instruction with the OrderMessage it applies to. Both fields are final
 * and set only by the constructor, so an event never changes after it is created.
 */
package com.rentazo.fa.data.tm.portfolio.collection;

import com.rentazo.fa.data.oe.OrderMessage;

public class PortfolioEvent {
    public enum PortfolioEventInstruction {
        ADD, REMOVE
    }

    final PortfolioEventInstruction instruction;
    final OrderMessage message;

    public PortfolioEvent(PortfolioEventInstruction instruction, OrderMessage message) {
        this.instruction = instruction;
        this.message = message;
    }

    public PortfolioEventInstruction getInstruction() {
        return instruction;
    }

    public OrderMessage getOEMessage() {
        return message;
    }
}
