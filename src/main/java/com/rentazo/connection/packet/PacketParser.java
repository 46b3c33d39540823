/*
 * Actor that decodes raw POE41 packets into OE field lists and routes them onward. processPacket
 * reads the service id, request id and completion flag from tags. processPacketInfo then decrypts
 * the payload and parses its count-prefixed field stream into fieldsCache. A type field of 249
 * marks a compressed blob, which processPacketFields expands and parses again into one or more
 * inner messages. sendPackets sends trade-manager types for some services as ImmutableOrderMessage
 * to provider actors, and wraps everything else in PacketDispatch for the child PacketDispatcher.
 * fieldsCache is one reusable buffer: every parse clears it first, so each message must be sent
 * before the next parse starts.
 */
package com.rentazo.connection.packet;

import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.TypedActor;
import akka.actor.UntypedAbstractActor;

import com.rentazo.connection.POE41Packet;
import com.rentazo.connection.POE41Tag;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.log.NStringOutDelegate;
import com.rentazo.fa.data.oe.ImmutableOrderMessage;
import com.rentazo.fa.data.oe.OEByteArrayFieldStream;
import com.rentazo.fa.data.oe.OECipher;
import com.rentazo.fa.data.oe.OECipherDecryptor;
import com.rentazo.fa.data.oe.OECipherException;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldData;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldStream;
import com.rentazo.fa.data.oe.OEMessageLogon;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.debug.DebugId;
import com.rentazo.fa.data.tm.service.PendingService;
import com.rentazo.fa.data.tm.service.PortfolioService;
import com.rentazo.fa.data.tm.service.PositionService;
import com.rentazo.util.Debug;
import com.rentazo.util.StringOut;

import java.util.ArrayDeque;
import java.util.Collection;

public class PacketParser extends UntypedAbstractActor {


    /**
     * Holds the fields that follow the type field of the message currently being parsed. The
     * capacity of 1024 only presizes the array; the deque grows beyond it.
     */
    final ArrayDeque<OEField> fieldsCache = new ArrayDeque<OEField>(1024);
    final ActorRef portfolioProvider;
    final ActorRef pendingProvider;
    final ActorRef positionProvider;
    final ActorRef traderActionProvider;
    final ActorRef dispatcher;
    final DebugId debug = DebugId.fromClass(this).toDebugId();
    /**
     * Both cache fields are static, so every PacketParser instance shares them, and they are read
     * and written only while holding the PacketParser.class lock. cachedDecryptor is valid only
     * for the exact cipher object stored here.
     */
    private static OECipher cachedDecryptorCipher;
    private static OECipherDecryptor cachedDecryptor;

    public PacketParser() {
        portfolioProvider = TypedActor.get(getContext()).getActorRefFor(TMSystem.portfolioProvider());
        pendingProvider = TypedActor.get(getContext()).getActorRefFor(TMSystem.pendingProvider());
        positionProvider = TypedActor.get(getContext()).getActorRefFor(TMSystem.positionProvider());
        traderActionProvider = TypedActor.get(getContext()).getActorRefFor(TMSystem.traderActionProvider());
        // The dispatcher is a child of this actor, so it stops with it. Akka keeps message order
        // per sender and receiver pair, so dispatches for one request reach it in parse order,
        // which its buffering relies on.
        dispatcher = getContext().actorOf(Props.create(PacketDispatcher.class), PathId.fromClass(PacketDispatcher.class).toAkkaId());
    }

    public void onReceive(final Object message) throws Exception {
        if (message instanceof POE41Packet) {
            processPacket((POE41Packet) message);
        }
        else {
            debug.warnFormat("Unknown Message: class=%s, message=%s", message.getClass().getSimpleName(), message.toString());
        }
    }

    private void processPacket(final POE41Packet packet) {

        // service id
        final POE41Tag tag = packet.getTag(2106);
        // Packets without a service-id tag are dropped without a log entry.
        if (tag == null) {
            return;
        }

        final int serviceId = tag.getDataAsShort();

        // request id
        int requestId = 0;
        final POE41Tag requestIDTag = packet.getTag(2003);
        if (requestIDTag != null) {
            requestId = requestIDTag.getDataAsInt();
        }

        // complete
        boolean isComplete = false;
        // Any nonzero byte counts as complete. With no tag the packet is treated as incomplete, so
        // for request ids other than 0 and 1 the dispatcher holds it.
        final POE41Tag isCompleteIDTag = packet.getTag(2102);
        if (isCompleteIDTag != null) {
            final byte isCompleteInt = isCompleteIDTag.getDataAsByte();
            if (isCompleteInt != 0) {
                isComplete = true;
            }
        }

        processPacketInfo(packet.getPayload(), serviceId, requestId, isComplete);
    }


    private void processPacketInfo(final byte[] payload, final int serviceId, final int requestId, final boolean isComplete) {

        // Null means decryption failed and was already reported, so the packet is dropped. Without
        // an enabled decryptor the payload passes through unchanged.
        final byte[] byteMessage = decryptPacketMessage(payload, 0);
        if (byteMessage == null) {
            return;
        }
        final OEFieldStream fieldStream = new OEByteArrayFieldStream(byteMessage, 0, byteMessage.length);
        OEField typeField = parseFieldStream(fieldStream);
        if (typeField == null) {
            return;
        }

        // Type 249 wraps a compressed blob. processPacketFields collects fields 250 to 252 into
        // local variables before its nested parses clear fieldsCache, so the deque can be reused
        // for the inner messages.
        if (typeField.getID() == 249) {

            // first field is result blob type, so add back into collection
            fieldsCache.addFirst(typeField);
            processPacketFields(serviceId, requestId, fieldsCache, isComplete);
        }
        else {
            sendPackets(serviceId, requestId, typeField, fieldsCache, isComplete);
        }
        // Clears the buffer so its fields do not linger until the next parse. PacketDispatch has
        // already taken its own copy.
        fieldsCache.clear();

    }

    /**
     * Reads one message: a count field, then the type field, then the remaining fields into
     * fieldsCache. The count includes the count field itself. Returns null when the count is
     * missing or below 2. A short stream ends the loop early without error, and the fields read so
     * far are kept.
     */
    private OEField parseFieldStream(final OEFieldStream fieldStream) {

        fieldsCache.clear();

        //. number of fields
        final OEField numOEField = fieldStream.readField();
        if (numOEField == null) {
            return null;
        }

        int numFields = numOEField.getDataAsInt();

        // account for the first field
        numFields -= 1;
        if (numFields <= 0) {
            return null;
        }

        // first field is the message type
        final OEField typeField = fieldStream.readField();

        // remaining fields
        OEField readField = null;
        // Example: a count of 5 becomes 4 after the first decrement, the type field is read, and
        // the loop starts at 3, so three fields are read. That is 1 + 1 + 3 = 5 fields in total.
        for (numFields -= 1; (numFields > 0); numFields--) {
            readField = fieldStream.readField();
            if (readField == null) {
                break;
            }

            fieldsCache.add(readField);
        }

        return typeField;
    }

    private void processPacketFields(
            final int serviceId,
            final int requestId,
            final Iterable<OEField> packetFields,
            final boolean isComplete
    ) {

        OEFieldLong originalSizeField = null;
        OEFieldLong blobTypeField = null;
        OEFieldData blobDataField = null;

        // If an id repeats, the last occurrence wins. A field with the right id but the wrong
        // class is skipped, which leads to the missing-field error below.
        for (final OEField field : packetFields) {
            switch (field.getID()) {
                case 251:
                    if (field instanceof OEFieldData) {
                        blobDataField = (OEFieldData) field;
                    }
                    break;
                case 252:
                    if (field instanceof OEFieldLong) {
                        blobTypeField = (OEFieldLong) field;
                    }
                    break;
                case 250:
                    if (field instanceof OEFieldLong) {
                        originalSizeField = (OEFieldLong) field;
                    }
                    break;
                default:
                    break;
            }

        }

        if ((originalSizeField == null) || (blobTypeField == null) || (blobDataField == null)) {
            debug.error("Missing required BLOB fields.  originalSizeField=" + originalSizeField + " blobTypeField=" + blobTypeField + " blobDataField= " + blobDataField);
            return;
        }

        // validate blob type
        final int blobType = blobTypeField.getInteger();
        // Only blob type 1 is decoded. Any other value drops the whole packet.
        if (blobType != 1) {
            debug.warnFormat("Unknown blob type value: %d", blobType);
            return;
        }

        // handle blob
        byte[] messageBlob = PacketParsers.expandData(blobDataField, originalSizeField);
        final OEFieldStream fieldStream = new OEByteArrayFieldStream(messageBlob, 0, messageBlob.length);
        // Parses inner messages until the read position reaches the end of the expanded blob. Each
        // inner message is sent with the outer packet's service id, request id and completion
        // flag, so in the dispatcher the first complete one flushes the buffered parts and the
        // later ones are delivered directly.
        while (fieldStream.getReadPosition() < messageBlob.length) {
            final OEField typeField = parseFieldStream(fieldStream);
            if (typeField != null) {
                sendPackets(serviceId, requestId, typeField, fieldsCache, isComplete);
            }
        }
    }

    private void sendPackets(
            final int serviceId,
            final int requestId,
            final OEField typeField,
            final Collection<OEField> packetFields,
            final boolean isComplete
    ) {

        // send packet to appropriate handler
        switch (serviceId) {

            case 1003: {
                if (PositionService.isTradeManagerPositionType(typeField)) {
                    //. this is a position result for the trade manager
                    final OrderMessage orderMessage = ImmutableOrderMessage.create(typeField, packetFields);
                    NStringOutDelegate.NStringOut.printReceive(orderMessage);
                    positionProvider.tell(orderMessage, getSelf());

                }
                else if (PositionService.isTradeManagerOrderLogType(typeField)) {
                    final OrderMessage orderMessage = ImmutableOrderMessage.create(typeField, packetFields);
                    NStringOutDelegate.NStringOut.printReceive(orderMessage);
                    positionProvider.tell(orderMessage, getSelf());
                }
                else {
                    dispatchPacketDispatch(serviceId, requestId, typeField, packetFields, isComplete);
                }
                break;
            }

            case 1021: {
                if (PendingService.isTradeManagerPendingType(typeField)) {
                    //. this is a pending result for the trade manager
                    final OrderMessage orderMessage = ImmutableOrderMessage.create(typeField, packetFields);
                    NStringOutDelegate.NStringOut.printReceive(orderMessage);
                    pendingProvider.tell(orderMessage, getSelf());
                }
                else {
                    dispatchPacketDispatch(serviceId, requestId, typeField, packetFields, isComplete);
                }
                break;
            }

            case 1017: {
                if (PositionService.isTradeManagerOrderLogType(typeField)) {
                    //. this is a position event for the trade manager
                    //. send it within an ImmutableOrderMessage to the Position Provider so it can handle it
                    final OrderMessage orderMessage = ImmutableOrderMessage.create(typeField, packetFields);
                    NStringOutDelegate.NStringOut.printReceive(orderMessage);
                    positionProvider.tell(orderMessage, getSelf());
                }
                else {
                    dispatchPacketDispatch(serviceId, requestId, typeField, packetFields, isComplete);
                }
                break;
            }

            case 1022: {
                if (PortfolioService.isTradeManagerPortfolioType(typeField)) {
                    //. this is a portfolio log for the trade manager
                    final OrderMessage orderMessage = ImmutableOrderMessage.create(typeField, packetFields);
                    NStringOutDelegate.NStringOut.printReceive(orderMessage);
                    portfolioProvider.tell(orderMessage, getSelf());
                }
                else {
                    dispatchPacketDispatch(serviceId, requestId, typeField, packetFields, isComplete);
                }
                break;
            }

            case 1042: {
                // Uses the same pending-type test as service 1021, but the message goes to the
                // trader-action provider.
                if (PendingService.isTradeManagerPendingType(typeField)) {
                    //. this is a trader action order for the trade manager
                    final OrderMessage orderMessage = ImmutableOrderMessage.create(typeField, packetFields);
                    NStringOutDelegate.NStringOut.printReceive(orderMessage);
                    traderActionProvider.tell(orderMessage, getSelf());
                }
                else {
                    dispatchPacketDispatch(serviceId, requestId, typeField, packetFields, isComplete);
                }
                break;
            }

            default: {
                dispatchPacketDispatch(serviceId, requestId, typeField, packetFields, isComplete);
                break;
            }
        }
    }

    private void dispatchPacketDispatch(
            final int serviceId,
            final int requestId,
            final OEField typeField,
            final Collection<OEField> packetFields,
            final boolean isComplete
    ) {

        // PacketDispatch copies packetFields, so clearing fieldsCache afterwards does not change
        // what the dispatcher receives.
        final PacketDispatch packetDispatch = PacketDispatch.dispatch(serviceId, requestId, typeField, packetFields, isComplete);
        dispatcher.tell(packetDispatch, getSelf());
    }

    /**
     * Decrypts from the given offset over the full array length. On a cipher failure the error is
     * reported as a logon failure; on a NullPointerException the raw bytes are logged. Both
     * failures return null.
     */
    private byte[] decryptPacketMessage(final byte[] tickPacket, final int offset) {

        byte[] message = tickPacket;
        int length = message.length;

        final OECipherDecryptor decryptor = getUserDataDecryptor();
        if ((decryptor != null) && decryptor.isEnabled()) {
            try {
                message = decryptor.decryptBytes(message, offset, length);
            } catch (final OECipherException oece) {
                PacketParsers.cipherException(oece);
                return null;
            } catch (final NullPointerException npe) {
                final String byteString = Debug.calcByteString(message, 0, message.length, 10);
                debug.errorFormat("--- Lost message data ---\nraw: %s", byteString);
                debug.exception(npe);
                return null;
            }
        }
        return message;
    }

    /**
     * Checks, in order, the master user, its logon, whether encryption is wanted, and the cipher.
     * If any step is missing, the cache is cleared and null is returned, which means no
     * decryption. Only a missing master user prints a message.
     */
    public static OECipherDecryptor getUserDataDecryptor() {
        final DataSource userData = UserData.getMasterUser();
        if (userData == null) {
            clearDecryptorCache();
            StringOut.println("[getUserDataDecryptor] Error: UserData.getMasterUser() is null.");
            return null;
        }

        final OEMessageLogon oemLogon = (OEMessageLogon) userData.getOELogon();
        if (oemLogon == null) {
            clearDecryptorCache();
            return null;
        }

        if (!oemLogon.wantEncrypt()) {
            clearDecryptorCache();
            return null;
        }

        final OECipher cipher = oemLogon.getCipher();
        if (cipher == null) {
            clearDecryptorCache();
            return null;
        }

        // Reuses the cached decryptor only while the logon returns the same cipher instance
        // (reference comparison). A different cipher object causes a new decryptor to be created.
        synchronized (PacketParser.class) {
            if ((cachedDecryptor != null) && (cachedDecryptorCipher == cipher)) {
                return cachedDecryptor;
            }

            try {
                cachedDecryptor = cipher.createDecryptor();
                // The cipher's enabled state is copied once, at creation. A later change to
                // cipher.isEnabled() is not picked up while the same cipher stays cached.
                cachedDecryptor.setEnabled(cipher.isEnabled());
                cachedDecryptorCipher = cipher;
                return cachedDecryptor;
            } catch (final OECipherException e) {
                // The cache is cleared first so that the next call tries to create the decryptor
                // again.
                clearDecryptorCache();
                PacketParsers.cipherException(e);
                return null;
            }
        }
    }

    static void clearDecryptorCache() {
        synchronized (PacketParser.class) {
            cachedDecryptor = null;
            cachedDecryptorCipher = null;
        }
    }


}
