package com.rentazo.fa.data.oe.basket;

/**
 * Told when a saved basket brings back an execution wave whose orders are still working.
 */
public interface ExecutionWaveLoadedListener {
    void executionWaveLoaded(ExecutionBasketEntryTreeNode executionNode);
}
