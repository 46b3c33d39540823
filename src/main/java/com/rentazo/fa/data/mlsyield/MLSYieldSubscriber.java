/*
 * Sends service-type 229 yield requests over the current server connection on behalf of
 * MLSYieldCollection. The static entry points check the collection's feature flag, fetch the
 * instance registered with the master user under userDataKey, and call a private send method.
 * Symbol-list, subscribe and unsubscribe sends choose a v1 or v2 form from the collection's
 * version flag. v1 sends an empty body or the symbol's own buffer, while v2 builds tag-size-value
 * records. Every send gets a fresh request ID and a matching PendingRequest, and setUserData must
 * run before any send because sends reach the connection through userData.
 */
package com.rentazo.fa.data.mlsyield;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.connection.PendingRequest;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.data.Subscriber;
import com.rentazo.fa.data.UserData;
import com.rentazo.util.ByteSwap;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Subscriber implementation for MLSYield service requests.
 *
 * @see MLSYieldCollection
 */
public class MLSYieldSubscriber
        implements Subscriber {
    /**
     * The static helpers find the live instance under this key, and getUserDataKey returns it, so
     * both sides of the lookup stay in step.
     */
    public static final String userDataKey = "MLSYieldSubscriber";

    /**
     * Lists service type 229 only; serviceTypeSupported tests the same literal on its own, so a
     * change here must be mirrored there.
     */
    private int[] servicesSupported = {229};
    /**
     * Set through setUserData; each send dereferences it inside its try block, so a send before it
     * is set fails with a NullPointerException that is only logged.
     */
    private DataSource userData;

    /**
     * Starts true, and compareAndSet flips it once atomically, so exactly one renewSubscriptions
     * call is swallowed even under concurrent calls; nothing here sets it back to true.
     */
    private AtomicBoolean isInitialConnection = new AtomicBoolean(true);


    /**
     * Renew the subscriptions in the collections managed by MLSYieldCollection
     */
    @Override
    public void renewSubscriptions(int serviceType) {

        // The first call to renewSubscriptions after the subscriber has been added is skipped
        if (isInitialConnection.compareAndSet(true, false)) {
            return;
        }

        // The flag flip above happens before this check, so the first call is consumed even when
        // the feature is unsupported.
        if (!MLSYieldCollection.isMLSYieldFeatureSupported()) {
            return; // feature not supported
        }

        // Renewal of the tracked subscriptions is handed entirely to the collection singleton.
        MLSYieldCollection.getSingleton().renewSubscriptions();
    }


    /**
     * Holds no resources of its own, so there is nothing to release.
     */
    @Override
    public void cleanup() {
    }

    @Override
    public Object getUserDataKey() {
        return userDataKey;
    }

    @Override
    public void setUserData(DataSource userData) {
        this.userData = userData;
    }

    @Override
    public boolean serviceTypeSupported(int serviceType) {
        // Tests the literal 229 directly rather than reading servicesSupported.
        return (serviceType == 229);
    }

    @Override
    public int[] getServiceTypesSupported() {
        // Returns the field array itself, so a caller that writes into it changes what this
        // subscriber reports.
        return servicesSupported;
    }


    /*
     * Public static methods
     */

    public static void requestSupportedYieldProviders() {
        // Returns silently when the feature is off, with no log line.
        if (!MLSYieldCollection.isMLSYieldFeatureSupported()) {
            return; // feature not supported
        }

        // Initializes the collection on every call, before the provider request goes out.
        MLSYieldCollection.getSingleton().initializeCollection();

        // The cast assumes whatever is registered under userDataKey is this class; a missing
        // subscriber is logged rather than thrown.
        MLSYieldSubscriber subscriber =
                (MLSYieldSubscriber) UserData.getMasterUser().getSubscriber(userDataKey);
        if (subscriber != null) {
            subscriber.sendRequestSupportedYieldProviders();
        } else {
            StringOut.println("Unable to find MLSYieldSubscriber to request SupportedYieldProviders");
        }
    }

    /**
     * Sends one symbol-list request per provider the collection holds right now; an empty provider
     * list sends nothing.
     */
    public static void requestYieldSymbolLists() {
        if (!MLSYieldCollection.isMLSYieldFeatureSupported()) {
            return; // feature not supported
        }

        MLSYieldCollection.getSingleton().initializeCollection();

        // Iterates the list returned at this moment, so providers added after this call get no
        // request from it.
        List<MLSYieldProvider> providerList = MLSYieldCollection.getSingleton().getYieldProviders();

        for (MLSYieldProvider provider : providerList) {
            requestYieldSymbolList(provider);
        }
    }

    /**
     * Unlike the other entry points this does not check the feature flag itself; a null provider
     * is ignored.
     */
    public static void requestYieldSymbolList(MLSYieldProvider provider) {
        if (provider != null) {
            MLSYieldSubscriber subscriber =
                    (MLSYieldSubscriber) UserData.getMasterUser().getSubscriber(userDataKey);
            if (subscriber != null) {
                // Only the provider id crosses over; the v1/v2 choice is made in
                // sendRequestYieldSymbolList.
                subscriber.sendRequestYieldSymbolList(provider.getProviderId());
            } else {
                StringOut.println("Unable to find MLSYieldSubscriber to request YieldSymbolList");
            }
        }
    }

    /**
     * A null tsym is ignored after the feature check; subscribe and unsubscribe share the same
     * lookup path and differ only in the send they call.
     */
    static void subscribeYieldSymbol(int providerId, TSymInfo tsym) {
        if (!MLSYieldCollection.isMLSYieldFeatureSupported()) {
            return; // feature not supported
        }

        if (tsym != null) {
            MLSYieldSubscriber subscriber =
                    (MLSYieldSubscriber) UserData.getMasterUser().getSubscriber(userDataKey);
            if (subscriber != null) {
                subscriber.sendSubscribeYieldSymbol(providerId, tsym);
            } else {
                StringOut.println("Unable to find MLSYieldSubscriber");
            }
        }
    }

    /**
     * Mirrors subscribeYieldSymbol; under v2 the body is built identically and only the message
     * type, 23013 instead of 23012, differs.
     */
    static void unsubscribeYieldSymbol(int providerId, TSymInfo tsym) {
        if (!MLSYieldCollection.isMLSYieldFeatureSupported()) {
            return; // feature not supported
        }

        if (tsym != null) {
            MLSYieldSubscriber subscriber =
                    (MLSYieldSubscriber) UserData.getMasterUser().getSubscriber(userDataKey);
            if (subscriber != null) {
                subscriber.sendUnsubscribeYieldSymbol(providerId, tsym);
            } else {
                StringOut.println("Unable to find MLSYieldSubscriber");
            }
        }
    }


    /*
     * Private methods
     */

    private void sendRequestSupportedYieldProviders() {
        // Each request draws its own ID from NServerConnection, and the log line records it with
        // the request kind.
        int requestID = NServerConnection.getNewRequestID();
        StringOut.println("Sending MLSYield GetSupportedYieldProviders requestID:" + requestID);

        try {
            // The provider request has an empty body, and unlike the list and symbol requests it
            // sets no caller data.
            byte[] data = new byte[0];

            // The PendingRequest and the send call carry the same service 229 and message 23010
            // pair.
            PendingRequest pendingRequest = new PendingRequest(requestID, (short) 229,
                    (short) 23010, data, false, null);

            // Any failure here, including a missing connection, is caught below and logged, so the
            // caller never learns the send failed.
            userData.getCurrentServerConnection().send((short) 229,
                    (short) 23010, pendingRequest, data, true);

        } catch (Exception e) {
            StringOut.printException("MLSYield GetSupportedYieldProviders request exception", e);
        }
    }

    private void sendRequestYieldSymbolList(int providerId) {
        // The version flag is read at send time, so a flag change between a subscribe and its
        // unsubscribe routes them through different versions.
        if (MLSYieldCollection.getSingleton().isUseYieldServiceVersion2()) {
            sendRequestYieldSymbolList_v2(providerId);
        } else {
            sendRequestYieldSymbolList_v1(providerId);
        }
    }

    private void sendRequestYieldSymbolList_v1(int providerId) {
        int requestID = NServerConnection.getNewRequestID();
        StringOut.println("Sending MLSYieldSymbol List v1 request for provider:" + providerId + ", requestID:" + requestID);

        try {
            byte[] data = new byte[0];

            PendingRequest pendingRequest = new PendingRequest(requestID, (short) 229,
                    (short) 23000, data, false, null);
            // Attaches providerId as caller data on the pending request, since the empty body does
            // not carry it.
            pendingRequest.setCallerData(providerId);

            userData.getCurrentServerConnection().send((short) 229,
                    (short) 23000, pendingRequest, data, true);

        } catch (Exception e) {
            StringOut.printException("MLSYieldSymbol List v1 request exception", e);
        }
    }

    private void sendRequestYieldSymbolList_v2(int providerId) {
        int requestID = NServerConnection.getNewRequestID();
        StringOut.println("Sending MLSYieldSymbol List v2 request for provider:" + providerId + ", requestID:" + requestID);

        try {
            // Encode data for outgoing request message
            byte[] fidBytes = new byte[4]; // fids are ints (4 bytes)
            byte[] sizeBytes = new byte[4]; // sizes are ints (4 bytes)
            byte[] intValueBytes = new byte[4]; // ints are represented by 4 bytes
            byte[] data; // data buffer

            try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {

                // encode the opening fid of the request
                ByteSwap.INT2BA(2590, fidBytes, 0);
                // Each record is a 4-byte tag, a 4-byte size of 4, then a 4-byte value, 12 bytes
                // in all; the opening record's value slot starts at 0 and is patched below.
                ByteSwap.INT2BA(4, sizeBytes, 0);
                ByteSwap.INT2BA(0, intValueBytes, 0);
                out.write(fidBytes);
                out.write(sizeBytes);
                out.write(intValueBytes);

                // Second fixed record, carrying the value 1 where the opening and closing records
                // carry 0.
                ByteSwap.INT2BA(2592, fidBytes, 0);
                ByteSwap.INT2BA(4, sizeBytes, 0);
                ByteSwap.INT2BA(1, intValueBytes, 0);
                out.write(fidBytes);
                out.write(sizeBytes);
                out.write(intValueBytes);

                // encode the provider id
                ByteSwap.INT2BA(2593, fidBytes, 0);
                ByteSwap.INT2BA(4, sizeBytes, 0);
                // The provider id is the only caller-supplied value in the v2 list request.
                ByteSwap.INT2BA(providerId, intValueBytes, 0);
                out.write(fidBytes);
                out.write(sizeBytes);
                out.write(intValueBytes);

                // encode the closing fid of the request
                ByteSwap.INT2BA(2591, fidBytes, 0);
                ByteSwap.INT2BA(4, sizeBytes, 0);
                ByteSwap.INT2BA(0, intValueBytes, 0);
                out.write(fidBytes);
                out.write(sizeBytes);
                out.write(intValueBytes);

                // Four 12-byte records give a 48-byte buffer.
                data = out.toByteArray();
                int totalLen = data.length;
                // Overwrites bytes 8 to 11, the value slot of the opening record after its tag and
                // size, with the total length; here 4 × 12 = 48 replaces the 0 written earlier.
                ByteSwap.INT2BA(totalLen, data, 8); // set the total message length

                // Built inside the try-with-resources, but the request only uses the finished byte
                // array, not the stream.
                PendingRequest pendingRequest = new PendingRequest(requestID, (short) 229,
                        (short) 23011, data, false, null);
                // Caller data again carries providerId, as in the v1 list request.
                pendingRequest.setCallerData(providerId);

                userData.getCurrentServerConnection().send((short) 229,
                        (short) 23011, pendingRequest, data, true);
            }

        } catch (Exception e) {
            StringOut.printException("MLSYieldSymbol List v2 request exception", e);
        }
    }

    private void sendSubscribeYieldSymbol(int providerId, TSymInfo tsym) {
        if (MLSYieldCollection.getSingleton().isUseYieldServiceVersion2()) {
            sendSubscribeYieldSymbol_v2(providerId, tsym);
        } else {
            sendSubscribeYieldSymbol_v1(providerId, tsym);
        }
    }

    private void sendUnsubscribeYieldSymbol(int providerId, TSymInfo tsym) {
        if (MLSYieldCollection.getSingleton().isUseYieldServiceVersion2()) {
            sendUnsubscribeYieldSymbol_v2(providerId, tsym);
        } else {
            sendUnsubscribeYieldSymbol_v1(providerId, tsym);
        }
    }

    private void sendSubscribeYieldSymbol_v1(int providerId, TSymInfo tsym) {
        int requestID = NServerConnection.getNewRequestID();
        StringOut.println("Sending MLSYieldSymbol subscribe v1 for provider:" + providerId + ", " + tsym + ", requestID:" + requestID);

        try {
            // The v1 body is the symbol's own output buffer from TSymInfo, not the tag-size-value
            // format; unsubscribe v1 sends the same body under message 23004.
            byte[] data = tsym.getOutputBuffer();

            PendingRequest pendingRequest = new PendingRequest(requestID, (short) 229,
                    (short) 23001, data, false, null);
            // Subscribe and unsubscribe both attach providerId as caller data, as the list
            // requests do.
            pendingRequest.setCallerData(providerId);

            userData.getCurrentServerConnection().send((short) 229,
                    (short) 23001, pendingRequest, data, true);

        } catch (Exception e) {
            StringOut.printException("MLSYieldSymbol subscribe v1 exception", e);
        }
    }

    private void sendUnsubscribeYieldSymbol_v1(int providerId, TSymInfo tsym) {
        int requestID = NServerConnection.getNewRequestID();
        StringOut.println("Sending MLSYieldSymbol unsubscribe v1 for provider:" + providerId + ", " + tsym + ", requestID:" + requestID);

        try {
            byte[] data = tsym.getOutputBuffer();

            PendingRequest pendingRequest = new PendingRequest(requestID, (short) 229,
                    (short) 23004, data, false, null);
            pendingRequest.setCallerData(providerId);

            userData.getCurrentServerConnection().send((short) 229,
                    (short) 23004, pendingRequest, data, true);

        } catch (Exception e) {
            StringOut.printException("MLSYieldSymbol unsubscribe v1 exception", e);
        }
    }

    private void sendSubscribeYieldSymbol_v2(int providerId, TSymInfo tsym) {
        int requestID = NServerConnection.getNewRequestID();
        StringOut.println("Sending MLSYieldSymbol subscribe v2 for provider:" + providerId + ", " + tsym + ", requestID:" + requestID);

        try {
            // Start and end tags 2600 and 2601 are the same for subscribe and unsubscribe, so the
            // two v2 bodies for one symbol are byte-identical.
            byte[] data = getYieldSymbolRequestBytes_v2(providerId, tsym, 2600, 2601);

            PendingRequest pendingRequest = new PendingRequest(requestID, (short) 229,
                    (short) 23012, data, false, null);
            pendingRequest.setCallerData(providerId);

            userData.getCurrentServerConnection().send((short) 229,
                    (short) 23012, pendingRequest, data, true);

        } catch (Exception e) {
            StringOut.printException("MLSYieldSymbol subscribe v2 exception", e);
        }
    }

    private void sendUnsubscribeYieldSymbol_v2(int providerId, TSymInfo tsym) {
        int requestID = NServerConnection.getNewRequestID();
        StringOut.println("Sending MLSYieldSymbol unsubscribe v2 for provider:" + providerId + ", " + tsym + ", requestID:" + requestID);

        try {
            // Same body as the v2 subscribe; the server can tell them apart only by message type
            // 23013.
            byte[] data = getYieldSymbolRequestBytes_v2(providerId, tsym, 2600, 2601);

            PendingRequest pendingRequest = new PendingRequest(requestID, (short) 229,
                    (short) 23013, data, false, null);
            pendingRequest.setCallerData(providerId);

            userData.getCurrentServerConnection().send((short) 229,
                    (short) 23013, pendingRequest, data, true);

        } catch (Exception e) {
            StringOut.printException("MLSYieldSymbol unsubscribe v2 exception", e);
        }
    }

    /**
     * Writes seven records in fixed order: start tag, provider id, symbol name, exchange, type,
     * base, end tag. The symbol record alone has a variable size, and the length is patched into
     * the start record's value slot afterward.
     */
    private byte[] getYieldSymbolRequestBytes_v2(int providerId, TSymInfo tsym, int startFid, int endFid)
            throws Exception {
        byte[] fidBytes; //tags(fids) are ints (4 bytes)
        byte[] sizeBytes; // sizes are ints (4 bytes)
        byte[] intValueBytes; // 'ints' are represented by 4 bytes

        byte[] data = null; // data buffer

        try {
            try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {

                // tags(fids) are ints (4 bytes)
                fidBytes = new byte[4];
                // sizes are ints (4 bytes)
                sizeBytes = new byte[4];
                // int values are 4 bytes
                intValueBytes = new byte[4];

                // encode the start request fid
                ByteSwap.INT2BA(startFid, fidBytes, 0);
                ByteSwap.INT2BA(4, sizeBytes, 0);
                ByteSwap.INT2BA(0, intValueBytes, 0);
                out.write(fidBytes);
                out.write(sizeBytes);
                out.write(intValueBytes);

                // encode the provider id
                ByteSwap.INT2BA(2593, fidBytes, 0);
                ByteSwap.INT2BA(4, sizeBytes, 0);
                ByteSwap.INT2BA(providerId, intValueBytes, 0);
                out.write(fidBytes);
                out.write(sizeBytes);
                out.write(intValueBytes);

                // encode the symbol name as a null terminated string
                ByteSwap.INT2BA(2555, fidBytes, 0);  //tag
                // The size field is taken from the returned array's length, so a name of any
                // length keeps later records aligned.
                byte[] symbolNameBytes = Util.createNullTerminatedByteArray(tsym.getSymbol());
                ByteSwap.INT2BA(symbolNameBytes.length, sizeBytes, 0);  //size
                out.write(fidBytes); // tag
                out.write(sizeBytes); // size
                out.write(symbolNameBytes); // data

                // encode the exchange
                ByteSwap.INT2BA(2556, fidBytes, 0);  //tag
                ByteSwap.INT2BA(4, sizeBytes, 0);  //size
                // Exchange, type and base are each written as a 4-byte int with size 4, the same
                // record shape as the fixed records.
                ByteSwap.INT2BA(tsym.getExchangeInt(), intValueBytes, 0);
                out.write(fidBytes); // tag
                out.write(sizeBytes); // size
                out.write(intValueBytes); // data

                // encode the symbol type
                ByteSwap.INT2BA(2557, fidBytes, 0);  //tag
                ByteSwap.INT2BA(4, sizeBytes, 0);  //size
                ByteSwap.INT2BA(tsym.getType(), intValueBytes, 0);
                out.write(fidBytes); // tag
                out.write(sizeBytes); // size
                out.write(intValueBytes); // data

                // encode the symbol base
                ByteSwap.INT2BA(2559, fidBytes, 0);  //tag
                ByteSwap.INT2BA(4, sizeBytes, 0);  //size
                ByteSwap.INT2BA(tsym.getBase(), intValueBytes, 0);
                out.write(fidBytes); // tag
                out.write(sizeBytes); // size
                out.write(intValueBytes); // data

                // encode the end request fid
                ByteSwap.INT2BA(endFid, fidBytes, 0);  //tag
                ByteSwap.INT2BA(4, sizeBytes, 0);  //size
                ByteSwap.INT2BA(0, intValueBytes, 0);
                out.write(fidBytes); // tag
                out.write(sizeBytes); // size
                out.write(intValueBytes); // data

                // Six 12-byte records plus 8 bytes of tag and size for the name, so a 5-byte name
                // array gives 72 + 8 + 5 = 85 bytes.
                data = out.toByteArray();
                int totalLen = data.length;
                // Same patch as the list request: offset 8 is the start record's value slot, which
                // becomes the total length, 85 in the example above.
                ByteSwap.INT2BA(totalLen, data, 8);
            }
        } catch (Exception e) {
            // Rethrows unchanged, so the v2 send methods' own catch blocks are where the failure
            // gets logged.
            throw e;
        }

        // Reaching this return means the stream block finished, so data has been assigned by this
        // point.
        return data;
    }

}
