/*
 * Snapshot of one wave: its id plus a set of order messages copied at construction. Equality, hash
 * code and ordering all depend on the id alone, so two snapshots of the same wave with different
 * messages are equal; the wave list relies on this to find an older snapshot and replace it with a
 * newer one.
 */
package com.rentazo.fa.view.tm.plugin.wave;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableSet;
import com.rentazo.fa.data.oe.OrderMessage;

import java.util.Set;

public class WaveComposite implements Comparable<WaveComposite> {

    final Set<OrderMessage> messages;
    final String waveId;
    final int hashCode;

    public WaveComposite(String waveId) {
        this(waveId, ImmutableSet.<OrderMessage>of());
    }

    public WaveComposite(String waveId, Set<OrderMessage> messages) {
        this.waveId = waveId;
        // Copying matters because callers pass the provider's live multimap view, and later
        // changes to that view must not reach this snapshot.
        this.messages = ImmutableSet.<OrderMessage>copyOf(messages);
        // The hash is computed once from the id only, matching equals.
        this.hashCode = Objects.hashCode(waveId);
    }

    public Set<OrderMessage> getMessages() {
        return messages;
    }

    public String getWaveId() {
        return waveId;
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    @Override
    public boolean equals(Object obj) {

        if (obj == this) {
            return true;
        }
        if (!(obj instanceof WaveComposite)) {
            return false;
        }
        final WaveComposite other = (WaveComposite) obj;
        return Objects.equal(other.waveId, this.waveId);
    }

    @Override
    public String toString() {
        return waveId;
    }

    @Override
    public int compareTo(WaveComposite o) {
        return waveId.compareTo(o.getWaveId());
    }
}
