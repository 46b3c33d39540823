/*
 * Keeps a case-insensitive map from each user, domain and guid triple to the listeners subscribed
 * to that user's rights, sends the matching subscribe and unsubscribe requests over the current
 * server connection, and routes incoming rights packets back to those listeners. Add and remove
 * calls update subscriptionsMap under the monitor lock before any request goes out. Replies are
 * matched to their requests through the pending request id. A logout update notifies every
 * listener of the triple and then drops the whole entry. setUserData must be called before
 * anything that reaches getServerConnection.
 */
package com.rentazo.fa.data.userrightscheck;

import com.rentazo.connection.NCheckUserRightsListener;
import com.rentazo.connection.NUserRightsListener;
import com.rentazo.connection.PacketInfo;
import com.rentazo.connection.PendingRequest;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.util.ByteSwap;
import com.rentazo.util.Util;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class UserRightsCheck {
    /**
     * Fixed byte widths of the user and domain slots in a login update, used to step past each
     * slot.
     */
    private static final int MAX_NAME_SIZE = 64;
    /**
     * Fixed byte width of the guid slot in a login update.
     */
    private static final int MAX_MAC_ADDR_SIZE = 20;
    /**
     * Each list holds the listeners for one triple, and the key set is what renewSubscriptions
     * re-sends; reads and writes go through monitor.
     */
    HashMap<SubscriptionKey, List<NUserRightsListener>> subscriptionsMap;
    public final ReadWriteLock monitor = new ReentrantReadWriteLock();
    private DataSource userData;

    public UserRightsCheck() {
        subscriptionsMap = new HashMap<SubscriptionKey, List<NUserRightsListener>>();
    }

    public void setUserData(DataSource userData) {
        this.userData = userData;
    }

    public NServerConnection getServerConnection() {
        // Throws NullPointerException if setUserData has not been called yet.
        return userData.getCurrentServerConnection();
    }

    public void processPacket(PacketInfo packetInfo) throws IOException {
        // Other message numbers are ignored. 965, 968 and 2260 are also the numbers that
        // sendCheckUsersRights, sendAddUsersRights and sendRemoveUserRights send with.
        switch (packetInfo.getMessage()) {
            case 965:
                processCheckUserRights(packetInfo);
                break;
            case 967:
                processGetUserRights(packetInfo);
                break;
            case 968:
                processGetUserRights(packetInfo);
                break;
            case 969:
            case 2260: {
                processDelUserRights(packetInfo);
                break;
            }
        }
    }

    private void processDelUserRights(PacketInfo packetInfo) {
    }

    public void processLogin(PacketInfo packetInfo) {
        processAddUserRightsUpdate(packetInfo, false);
    }

    public void processLogout(PacketInfo packetInfo) {
        processAddUserRightsUpdate(packetInfo, true);
    }


    private void processGetUserRights(PacketInfo packetInfo) {
        int requestID = packetInfo.getRequestID();
        String userId = null;
        String domain = null;
        ArrayList<Integer> exchanges = new ArrayList<>();
        // A reply whose request id no longer maps to a pending request is dropped without parsing.
        PendingRequest pendingRequest = getServerConnection().getPendingRequest(requestID);
        if (pendingRequest != null) {
            byte[] tickPacket = packetInfo.getTickPacket();
            int index = packetInfo.getIndex();
            boolean done = false;

            // The body is a run of fields, each a 4-byte id, a 4-byte size, then size bytes of
            // payload. For example, a field at index 0 with size 8 has its payload at 8..15, and
            // the next field starts at 16.
            while (index < tickPacket.length && !done) {
                int fieldID = ByteSwap.BA2INT(tickPacket, index);
                index += 4;
                int fieldSize = ByteSwap.BA2INT(tickPacket, index);
                index += 4;

                switch (fieldID) {
                    case 4: //userId
                        // The string is read from the start of the payload; fieldSize, not the
                        // string length, decides where the next field starts.
                        userId = Util.createStringFromBytes(tickPacket, index);
                        break;

                    case 8://domain
                        domain = Util.createStringFromBytes(tickPacket, index);
                        break;

                    case 1951: //exchange
                        int exchange = ByteSwap.BA2INT(tickPacket, index);
                        // The exchange field may repeat, and each occurrence appends one value in
                        // packet order.
                        exchanges.add(exchange);
                        break;
                    // The loop stops here, after the index has still been moved past this field.
                    case 1952: //end of packet
                        done = true;
                        break;
                }
                // Done for every id, so fields with unknown ids are skipped rather than misread.
                index += fieldSize;
            }
            // Null when the request came from renewSubscriptions, which sends no listener, so such
            // replies trigger no callback.
            NUserRightsListener listener = (NUserRightsListener) pendingRequest.getListener();
            if (listener != null) {
                // On a nonzero error the listener is unsubscribed before it is told. If it was the
                // last one for its triple, this also sends a remove request.
                if (packetInfo.getErrorCode() != 0) {
                    SubscribeInformation info = (SubscribeInformation) pendingRequest.getCallerData();
                    if (info != null) {
                        removeUsersRightsListener(info.getSubscriptionKey().userId,
                                                  info.getSubscriptionKey().domain,
                                                  info.getSubscriptionKey().guid,
                                                  listener);
                    }
                }
                // Called on both success and failure; userId and domain stay null if their fields
                // were absent, and exchanges may be empty.
                listener.userRightsResponse(packetInfo.getErrorCode(), userId, domain, exchanges);
            }
        }


    }

    /**
     * The update has a fixed layout after index: 2 + 1 + 1 + 64 + 64 + 20 = 152 bytes, with each
     * string read from the start of its slot.
     */
    private void processAddUserRightsUpdate(PacketInfo packetInfo, boolean logout) {
        byte[] tickPacket = packetInfo.getTickPacket();
        int index = packetInfo.getIndex();

        int fieldID = ByteSwap.BA2SHORT(tickPacket, index);
        index += 2;
        int logAction = tickPacket[index++] & 0xFF;
        int level = tickPacket[index++] & 0xFF;
        String userId = Util.createStringFromBytes(tickPacket, index);
        index += MAX_NAME_SIZE;
        String domain = Util.createStringFromBytes(tickPacket, index);
        index += MAX_NAME_SIZE;
        String guid = Util.createStringFromBytes(tickPacket, index);
        index += MAX_MAC_ADDR_SIZE;

        // The remove request goes out first, then listeners are told, then the map entry is
        // dropped inside notifyListenersLogout.
        if (logout) {
            sendRemoveUserRights(userId, domain, guid);
            notifyListenersLogout(userId, domain, guid);
        }

    }


    //--------------------------------------------------------------------------------------------------
    //---------------------------------------- SUBSCRIPTIONS MANAGEMENT --------------------------------
    //--------------------------------------------------------------------------------------------------
    public void addUsersRightsListener(String userId, String domain, String guid, NUserRightsListener listener) {
        // The map is updated before sending, so a failing reply can find and remove this listener;
        // a request is sent on every call, even for a triple that is already subscribed.
        addSubscription(userId, domain, guid, listener);
        sendAddUsersRights(userId, domain, guid, listener);
    }

    public void removeUsersRightsListener(String userId, String domain, String guid, NUserRightsListener listener) {
        // True only when this removal emptied the triple's list, so the server is asked to drop
        // rights only once no listener is left.
        boolean sendUnsubscribe = removeSubscription(userId, domain, guid, listener);
        if (sendUnsubscribe) {
            sendRemoveUserRights(userId, domain, guid);
        }
    }

    public void renewSubscriptions() {
        List<SubscriptionKey> keys;
        monitor.readLock().lock();
        try {
            // The keys are copied under the read lock so the sends below run without holding it.
            keys = new ArrayList<SubscriptionKey>(subscriptionsMap.keySet());
        } finally {
            monitor.readLock().unlock();
        }
        for (SubscriptionKey key : keys) {
            sendAddUsersRights(key.userId, key.domain, key.guid, null);
        }
    }

    @Deprecated
    public void sendCheckUsersRights(String userId, String domain, String guid, int exchange, NCheckUserRightsListener listener) {
        int requestId = NServerConnection.getNewRequestID();
        // Three nul terminators plus a 4-byte exchange. For "bob", "d1", "g": 3 + 2 + 1 + 3 + 4 =
        // 13 bytes. getBytes uses the default charset both here and in put, so the sizes agree.
        int totalSize = userId.getBytes().length + domain.getBytes().length + guid.getBytes().length + 3 + 4;
        ByteBuffer buffer = ByteBuffer.allocate(totalSize);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(userId.getBytes());
        buffer.put((byte) 0);
        buffer.put(domain.getBytes());
        buffer.put((byte) 0);
        buffer.put(guid.getBytes());
        buffer.put((byte) 0);
        buffer.putInt(exchange);
        // Rewinds to position 0 so get copies the whole buffer into data.
        buffer.rewind();
        byte[] data = new byte[totalSize];
        buffer.get(data);
        // The listener is stored on the pending request so processCheckUserRights can reach it
        // when the reply arrives.
        PendingRequest pendingRequest = new PendingRequest(requestId, (short) 10, (short) 965, data, false, listener);
        getServerConnection().send((short) 10, (short) 965, pendingRequest, data, true);
    }

    private void sendAddUsersRights(String userId, String domain, String guid, NUserRightsListener listener) {
        int requestId = NServerConnection.getNewRequestID();
        // Same nul-terminated layout without the exchange; "bob", "d1", "g" gives 9 bytes.
        int totalSize = userId.getBytes().length + domain.getBytes().length + guid.getBytes().length + 3;
        ByteBuffer buffer = ByteBuffer.allocate(totalSize);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(userId.getBytes());
        buffer.put((byte) 0);
        buffer.put(domain.getBytes());
        buffer.put((byte) 0);
        buffer.put(guid.getBytes());
        buffer.put((byte) 0);
        buffer.rewind();
        byte[] data = new byte[totalSize];
        buffer.get(data);
        PendingRequest pendingRequest = new PendingRequest(requestId, (short) 10, (short) 968, data, false, listener);
        // The triple is carried as caller data so a failing reply can remove exactly this
        // subscription.
        pendingRequest.setCallerData(new SubscribeInformation(new SubscriptionKey(userId, domain, guid), listener));
        getServerConnection().send((short) 10, (short) 968, pendingRequest, data, true);
    }


    private void sendRemoveUserRights(String userId, String domain, String guid) {
        int requestId = NServerConnection.getNewRequestID();
        int totalSize = userId.getBytes().length + domain.getBytes().length + guid.getBytes().length + 3;
        ByteBuffer buffer = ByteBuffer.allocate(totalSize);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(userId.getBytes());
        buffer.put((byte) 0);
        buffer.put(domain.getBytes());
        buffer.put((byte) 0);
        buffer.put(guid.getBytes());
        buffer.put((byte) 0);
        buffer.rewind();
        byte[] data = new byte[totalSize];
        buffer.get(data);
        // Sent with a bare request id and no pending request, so no reply to it reaches any
        // listener.
        getServerConnection().send((short) 10, (short) 2260, requestId, data, true);
    }

    private boolean removeSubscription(String userId, String domain, String guid, NUserRightsListener listener) {
        boolean sendUnsubscribe = false;
        monitor.writeLock().lock();
        try {
            SubscriptionKey key = new SubscriptionKey(userId, domain, guid);
            List<NUserRightsListener> listenerList = subscriptionsMap.get(key);
            if (listenerList != null) {
                // Removes one occurrence; a listener added twice stays registered once, and an
                // absent listener changes nothing.
                listenerList.remove(listener);
                // An emptied entry is removed so renewSubscriptions stops re-sending its triple.
                if (listenerList.size() == 0) {
                    sendUnsubscribe = true;
                    subscriptionsMap.remove(key);
                }
            }
        } finally {
            monitor.writeLock().unlock();
        }

        return sendUnsubscribe;
    }

    private void addSubscription(String userId, String domain, String guid, NUserRightsListener listener) {
        monitor.writeLock().lock();
        try {
            SubscriptionKey key = new SubscriptionKey(userId, domain, guid);
            List<NUserRightsListener> listenerList = subscriptionsMap.get(key);
            if (listenerList == null) {
                // A copy-on-write list lets notifyListenersLogout iterate a snapshot after
                // releasing the lock while other threads add or remove listeners.
                listenerList = new CopyOnWriteArrayList<NUserRightsListener>();
                subscriptionsMap.put(key, listenerList);
            }
            listenerList.add(listener);
        } finally {
            monitor.writeLock().unlock();
        }
    }

    private void removeAllSubscriptions(String userId, String domain, String guid) {
        monitor.writeLock().lock();
        try {
            SubscriptionKey key = new SubscriptionKey(userId, domain, guid);
            // Drops every listener for the triple without sending any request.
            subscriptionsMap.remove(key);
        } finally {
            monitor.writeLock().unlock();
        }
    }

    private void notifyListenersLogout(String userId, String domain, String guid) {
        List<NUserRightsListener> listenerList = null;
        monitor.readLock().lock();
        try {
            SubscriptionKey key = new SubscriptionKey(userId, domain, guid);
            listenerList = subscriptionsMap.get(key);
        } finally {
            monitor.readLock().unlock();
        }
        // Callbacks run outside the lock. A listener that calls add or remove needs the write
        // lock, which ReentrantReadWriteLock will not grant to a thread still holding the read
        // lock.
        if (listenerList != null) {
            for (NUserRightsListener listener : listenerList) {
                listener.userLoggedOut(userId, domain, guid);
            }
        }
        // Runs after the callbacks, so listeners added for this triple during a callback are
        // dropped as well.
        removeAllSubscriptions(userId, domain, guid);
    }


    /**
     * Two keys are equal when all three parts match ignoring case.
     */
    class SubscriptionKey {
        private final String userId;
        private final String domain;
        private final String guid;


        public SubscriptionKey(String userId, String domain, String guid) {
            this.userId = userId;
            this.domain = domain;
            this.guid = guid;
        }

        @Override
        public boolean equals(Object inObject) {
            boolean equals = false;
            SubscriptionKey inKey = (SubscriptionKey) inObject;
            if (userId.equalsIgnoreCase(inKey.userId) && domain.equalsIgnoreCase(inKey.domain) && guid.equalsIgnoreCase(inKey.guid)) {
                equals = true;
            }

            return equals;
        }

        @Override
        public int hashCode() {
            int hash = 0;
            for (int i = 0; i < userId.length(); ) {
                int cp = userId.codePointAt(i);
                // Only userId is hashed, with case folded per code point, so "Bob" and "BOB" hash
                // alike, as equality requires. Triples that differ only in domain or guid share a
                // hash.
                hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(cp));
                i += Character.charCount(cp);
            }
            return hash;
        }

    }

    /**
     * Stored as caller data on a subscribe request so its reply can find the subscription to undo.
     */
    class SubscribeInformation {
        private final SubscriptionKey subscriptionKey;
        private final NUserRightsListener listener;

        public SubscribeInformation(SubscriptionKey subscriptionKey, NUserRightsListener listener) {
            this.subscriptionKey = subscriptionKey;
            this.listener = listener;
        }

        public SubscriptionKey getSubscriptionKey() {
            return subscriptionKey;
        }

        public NUserRightsListener getListener() {
            return listener;
        }
    }


    ///DEPRECATED
    @Deprecated
    private void processCheckUserRights(PacketInfo packetInfo) {
        int requestID = packetInfo.getRequestID();
        PendingRequest pendingRequest = getServerConnection().getPendingRequest(requestID);
        if (pendingRequest != null) {
            NCheckUserRightsListener listener = (NCheckUserRightsListener) pendingRequest.getListener();
            // Cast to the check-rights listener type, the type sendCheckUsersRights stores on its
            // pending request.
            listener.checkUserRightsResponse(packetInfo.getErrorCode());
        }
    }


}
