/*
 * Immutable message that carries one parsed packet from PacketParser to PacketDispatcher: service
 * id, request id, the leading type field, the fields after it, and whether the packet completes
 * its request. Because the constructor copies the fields into a Guava ImmutableList, the parser
 * can clear and reuse its own field deque as soon as this object exists.
 */
package com.rentazo.connection.packet;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.oe.OEField;

import java.util.List;

public class PacketDispatch {

    private final int serviceId;
    private final int requestId;
    private final OEField typeField;
    private final List<OEField> packetFields;
    private final boolean isComplete;

    public PacketDispatch(
            final int serviceId,
            final int requestId,
            final OEField typeField,
            final Iterable<OEField> packetFields,
            final boolean isComplete
    ) {
        this.serviceId = serviceId;
        this.requestId = requestId;
        this.typeField = typeField;
        // Snapshot copy: later changes to the caller's collection, such as PacketParser clearing
        // fieldsCache, do not reach this list. Guava's copyOf rejects null elements.
        this.packetFields = ImmutableList.copyOf(packetFields);
        this.isComplete = isComplete;
    }

    public int getServiceId() {
        return serviceId;
    }

    public int getRequestId() {
        return requestId;
    }

    public OEField getTypeField() {
        return typeField;
    }

    public List<OEField> getPacketFields() {
        return packetFields;
    }

    public boolean isComplete() {
        return isComplete;
    }

    /**
     * Static factory that only forwards to the constructor, so it has the same copying behaviour.
     */
    public static PacketDispatch dispatch(
            final int serviceId,
            final int requestId,
            final OEField typeField,
            final Iterable<OEField> packetFields,
            final boolean isComplete
    ) {
        return new PacketDispatch(serviceId, requestId, typeField, packetFields, isComplete);
    }
}
