package com.rentazo.fa.data.oe.basket;

/**
 * Told when a slice sends an execution wave.
 */
public interface ExecutionAddedListener {
    void executionAdded(ExecutionBasketEntryTreeNode executionNode);
}
