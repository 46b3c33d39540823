package com.rentazo.fa.data.tm.user.darkpools;

import com.google.common.collect.ForwardingSet;
import com.google.common.collect.ImmutableSet;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OEField;

import java.util.Set;

/**
 * The dark pools that observe the targets of the user, as the order entry server lists them
 * (790) when the user connects.
 */
public final class DarkPools extends ForwardingSet<String> {

    /** The field of a dark pool observer. */
    public static final int DARK_POOL_OBSERVER = 790;

    private static final DarkPools EMPTY = new DarkPools(ImmutableSet.of());

    private final ImmutableSet<String> darkPools;

    private DarkPools(ImmutableSet<String> darkPools) {
        this.darkPools = darkPools;
    }

    public static DarkPools empty() {
        return EMPTY;
    }

    /**
     * @return the dark pools the connected message lists
     */
    public static DarkPools of(OEConnected connectedMessage) {
        ImmutableSet.Builder<String> builder = ImmutableSet.builder();
        for (OEField field : connectedMessage.findFieldsIterable(DARK_POOL_OBSERVER)) {
            String name = field.getDataAsString();
            if (name != null && !name.trim().isEmpty()) {
                builder.add(name.trim());
            }
        }
        ImmutableSet<String> darkPools = builder.build();
        return darkPools.isEmpty() ? EMPTY : new DarkPools(darkPools);
    }

    @Override
    protected Set<String> delegate() {
        return darkPools;
    }
}
