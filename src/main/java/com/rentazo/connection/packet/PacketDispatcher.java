/*
 * Actor that turns each PacketDispatch into an OEMessage and passes it to
 * OEServerConnection.processMessage. Request ids 0 and 1 are delivered as soon as they arrive. Any
 * other id is held per request id until a packet flagged complete arrives. That packet then
 * releases every held message in arrival order, followed by itself. The buffer lives only inside
 * this actor and is emptied when the actor stops.
 */
package com.rentazo.connection.packet;

import akka.actor.UntypedAbstractActor;

import com.google.common.collect.ArrayListMultimap;
import com.rentazo.connection.PacketReader;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.data.log.NStringOutDelegate;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.util.StringOut;

import java.util.List;

public class PacketDispatcher extends UntypedAbstractActor {

    /**
     * Partial responses waiting for their completing packet, keyed by request id.
     * ArrayListMultimap keeps insertion order within a key, so the flush order matches the order
     * the parts arrived in.
     */
    private final ArrayListMultimap<Integer, OEMessage> responseCache = ArrayListMultimap.create();

    @Override
    public void onReceive(final Object msg) throws Exception {
        // Other message types are dropped without a log entry. Exceptions are printed rather than
        // rethrown, so one bad packet does not escalate to the supervisor, whose default restart
        // would create a new instance and lose the buffered responses.
        if (msg instanceof PacketDispatch) {
            try {
                packetDispatch((PacketDispatch) msg);
            } catch (Exception e) {
                StringOut.printException(e);
            }
        }
    }

    @Override
    public void postStop() throws Exception {
        super.postStop();
        responseCache.clear();
    }

    private void packetDispatch(final PacketDispatch packetDispatch) {

        final int serviceId = packetDispatch.getServiceId();
        final OEField typeField = packetDispatch.getTypeField();
        final List<OEField> packetFields = packetDispatch.getPacketFields();
        final OEMessage message = createOEMessage(serviceId, typeField, packetFields);

        sendMessage(message, serviceId, packetDispatch.getRequestId(), packetDispatch.isComplete());
    }

    private static OEMessage createOEMessage(
            final int serviceId,
            final OEField typeField,
            final List<OEField> packetFields
    ) {

        final OEMessage message = OEMessageFactory.createOEMessage(typeField, packetFields.size());
        message.addAll(packetFields);
        // Stamps field 65144 with the service id taken from the packet tag, replacing whatever
        // value the parsed fields carried.
        message.replaceField(new OEFieldLong(65144, serviceId));

        // log any OE messages at this stage
        NStringOutDelegate.NStringOut.printReceive(message);

        // Runs after the log call, so the printed message shows the fields as received, before
        // post-processing changes them.
        message.deserializationPostProcess();

        return message;
    }

    private void sendMessage(
            final OEMessage message,
            final int serviceId,
            final int requestId,
            final boolean isComplete
    ) {

        // Request id 0 is the value PacketParser uses when the packet has no request-id tag. These
        // two ids are never buffered, and their completion flag is ignored.
        if ((requestId == 0) || (requestId == 1)) {
            OEServerConnection.processMessage(getSource(), message, "OEMessageReceivedEvent", serviceId);
        }
        else {
            queueResponse(requestId, serviceId, message, isComplete);
        }
    }

    private void queueResponse(
            final int requestId,
            final int serviceId,
            final OEMessage oeMessage,
            final boolean isComplete
    ) {
        // Example: three parts for request 7 arrive with complete flags false, false, true. The
        // first two are stored; the third removes both and delivers them, then delivers itself.
        // removeAll on an unknown key returns an empty list, so a lone complete packet is
        // delivered directly.
        if (isComplete) {
            final List<OEMessage> items = responseCache.removeAll(requestId);
            for (final OEMessage responseMessage : items) {
                completeResponse(requestId, serviceId, responseMessage);
            }
            completeResponse(requestId, serviceId, oeMessage);
        }
        else {
            responseCache.put(requestId, oeMessage);
        }
    }

    private void completeResponse(
            final int requestId,
            final int serviceId,
            OEMessage responseMessage
    ) {

        NStringOutDelegate.NStringOut.printReceive(responseMessage);
        // For message id 20480 the request id is attached as field 61731. The message returned by
        // addOEField is the one that gets delivered.
        if (responseMessage.getID() == 20480) {
            responseMessage = responseMessage.addOEField(new OEFieldLong(61731, requestId));
        }
        OEServerConnection.processMessage(getSource(), responseMessage, "OEMessageReceivedEvent", serviceId);
    }

    /**
     * Uses the current connection's OE reader as the event source, or this actor's own reference
     * when there is no current connection.
     */
    private Object getSource() {

        final NServerConnection connection = OEServerConnection.getCurrentConnection();
        if (connection == null) {
            return getSelf();
        }

        final PacketReader reader = connection.getOEReader();
        return reader;
    }

}
