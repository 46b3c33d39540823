package com.rentazo.api;

/**
 * Marks a symbol listener that the SDK itself registers for a one-time snapshot, such as the
 * symbol wait of an order task. The portfolio flags the symbol data of such a subscription as
 * temporary.
 */
public interface InternalSDKSnapshotSubscription {
}
