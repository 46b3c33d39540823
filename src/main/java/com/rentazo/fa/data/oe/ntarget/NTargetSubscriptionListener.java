package com.rentazo.fa.data.oe.ntarget;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Told of the targets the target collection holds as they come, change and go.
 */
public interface NTargetSubscriptionListener {

    void addTarget(NTarget target);

    void removeTarget(NTarget target);

    /**
     * @param changedFieldIds the changes of the fields this listener tracks, by field id; null
     *        when the target was replaced as a whole
     */
    void changedTarget(NTarget target, Map<Integer, NTargetCollection.TargetTransaction> changedFieldIds);

    void clearAllTargets();

    /** @return the names of the accounts whose targets are wanted, or null for all */
    List<String> getAccounts();

    /** @return the ids of the fields whose changes the listener tracks */
    Collection<Integer> getTransactionFields();
}
