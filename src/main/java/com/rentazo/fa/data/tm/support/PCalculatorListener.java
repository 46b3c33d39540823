package com.rentazo.fa.data.tm.support;

/**
 * Told by a {@link PCalculatorSpeaker} of the rows of the query it is subscribed to, each an order
 * message with its symbol's data. The calls come from the speaker's actor thread.
 */
public interface PCalculatorListener {

    void addCalculatorProvider(PCalculatorProvider calculatorProvider);

    /**
     * The row's message or its symbol's data changed; the provider equals the one added before.
     */
    void updateCalculatorProvider(PCalculatorProvider calculatorProvider);

    void removeCalculatorProvider(PCalculatorProvider calculatorProvider);

    void queryStart();

    void queryComplete();
}
