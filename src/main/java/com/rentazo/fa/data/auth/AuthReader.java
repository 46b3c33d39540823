package com.rentazo.fa.data.auth;

import com.rentazo.connection.PacketInfo;
import com.rentazo.connection.PacketReader;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.BBGPriceMultiplier;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.ExtendedSymType;
import com.rentazo.fa.data.ExtendedSymTypeCompleteEvent;
import com.rentazo.fa.data.ExtendedSymTypeList;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.identity.provider.IdentityProviderConstants;
import com.rentazo.fa.data.lme.LMEMetal;
import com.rentazo.fa.data.lme.LMEMetalsList;
import com.rentazo.fa.data.noclipexchange.NoClipExchangeList;
import com.rentazo.fa.data.userrightscheck.UserRightsCheck;
import com.rentazo.fa.event.AccessTokenEvent;
import com.rentazo.fa.event.LMECompleteEvent;
import com.rentazo.fa.event.ServerEventBus;
import com.rentazo.util.ByteSwap;
import com.rentazo.util.StringOut;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads what the authentication server (the router) sends: the replies to the
 * {@link AuthSubscriber}'s requests, the user rights replies, the user login and logout ticks
 * (21) and the Bloomberg SAPI disconnection tick (67).
 * <p>
 * Most replies are a run of fields, each a 4-byte id, a 4-byte size and the value (text zero
 * terminated, numbers little endian). The Bloomberg price multipliers are text records, the
 * exchanges whose depth is not clipped a run of 4-byte exchange ids.
 */
public class AuthReader implements PacketReader {

    static final int PP_AUTH = 21;
    static final int PP_SAPI_CLIENT_DISCONNECT_MESSAGE = 67;

    static final int SUB_CHECK_CURRENT_USER_RIGHTS = 965;
    static final int SUB_GET_CURRENT_USER_RIGHTS = 967;
    static final int SUB_ADD_CURRENT_USER_RIGHTS = 968;
    static final int SUB_DEL_CURRENT_USER_RIGHTS = 969;
    static final int RM_SAPI_AUTHORIZE_SECONDARY = 2303;

    // LME metals
    static final int LME_ROOT_START = 1041;
    static final int LME_ROOT_NAME = 1042;
    static final int LME_ROOT_DESCRIPTION = 1043;
    static final int LME_ROOT_END = 1044;
    static final int LME_METALS_STOP = 1045;

    // extended symbol types
    static final int EXT_SYMTYPE_LIST_STOP = 2221;
    static final int EXT_SYMTYPE_ENCODE_START = 2222;
    static final int EXT_SYMTYPE_ENCODE_STOP = 2223;
    static final int EXT_SYMTYPE_NUMBER = 2224;
    static final int EXT_SYMTYPE_SHORT_NAME = 2225;
    static final int EXT_SYMTYPE_LONG_NAME = 2226;

    // token reply
    static final int TOKEN = 2455;
    static final int AUTH_SERVICE_IP = 2456;
    static final int AUTH_SERVICE_DNS_NAME = 2457;

    /** The service type of the Bloomberg SAPI in server messages. */
    static final int ST_BLOOMBERG_SAPI = 0x10D9;
    static final String BBG_SAPI_CONNECTION_SUCCESS = "Successfully connected to Bloomberg SAPI";
    static final String BBG_SAPI_CONNECTION_FAILURE = "Failed to connect to Bloomberg SAPI";
    static final String BBG_SAPI_DISCONNECTED = "Bloomberg SAPI is disconnected";

    private final UserRightsCheck userRightsCheck = new UserRightsCheck();
    private NServerConnection serverConnection;

    @Override
    public void setServerConnection(NServerConnection serverConnection) {
        this.serverConnection = serverConnection;
        if (serverConnection != null) {
            userRightsCheck.setUserData(serverConnection.getUserData());
        }
    }

    @Override
    public void connectionEstablished() {
        if (serverConnection != null) {
            userRightsCheck.setUserData(serverConnection.getUserData());
            userRightsCheck.renewSubscriptions();
        }
    }

    /**
     * The user rights subscriptions this reader answers.
     */
    public UserRightsCheck getUserRightsCheck() {
        return userRightsCheck;
    }

    @Override
    public void processPacket(PacketInfo packetInfo) throws IOException {
        switch (packetInfo.getMessage()) {
            case PP_AUTH:
                processUserLogTick(packetInfo);
                break;
            case PP_SAPI_CLIENT_DISCONNECT_MESSAGE:
                setSAPIStatus(false, BBG_SAPI_DISCONNECTED);
                break;
            case SUB_CHECK_CURRENT_USER_RIGHTS:
            case SUB_GET_CURRENT_USER_RIGHTS:
            case SUB_ADD_CURRENT_USER_RIGHTS:
            case SUB_DEL_CURRENT_USER_RIGHTS:
                userRightsCheck.processPacket(packetInfo);
                break;
            case AuthSubscriber.SUB_GET_LME_METALS:
                processLMEMetals(packetInfo);
                break;
            case AuthSubscriber.SUB_GET_EXT_SYMBOL_TYPE:
                processExtendedSymTypes(packetInfo);
                break;
            case AuthSubscriber.SUB_GET_JWT_FROM_PING_FEDERATE:
                processJwtToken(packetInfo);
                break;
            case AuthSubscriber.SUB_GET_NO_CLIP_DEPTH_EXCHANGES:
                processNoClipExchanges(packetInfo);
                break;
            case AuthSubscriber.RM_SAPI_AUTHORIZE:
            case RM_SAPI_AUTHORIZE_SECONDARY:
                processSAPIAuthorize(packetInfo);
                break;
            case AuthSubscriber.SUB_GET_BBG_PRICE_MULTIPLIERS:
                processBBGPriceMultipliers(packetInfo);
                break;
            case AuthSubscriber.SUB_GET_BBG_TICK_INCREMENT_OVERRIDE:
                processBBGTickIncrementOverrides(packetInfo);
                break;
            default:
                StringOut.println("AuthReader: unexpected message " + packetInfo.getMessage());
                break;
        }
        removePendingRequest(packetInfo);
    }

    private void removePendingRequest(PacketInfo packetInfo) {
        final int message = packetInfo.getMessage();
        if (serverConnection != null && message != PP_AUTH && message != PP_SAPI_CLIENT_DISCONNECT_MESSAGE
                && message != SUB_ADD_CURRENT_USER_RIGHTS && message != SUB_GET_CURRENT_USER_RIGHTS
                && message != SUB_CHECK_CURRENT_USER_RIGHTS) {
            serverConnection.removePendingRequest(packetInfo.getRequestID());
        }
    }

    private DataSource getUserData() {
        return serverConnection == null ? null : serverConnection.getUserData();
    }

    /**
     * A user logged in or out: the tick holds the field id, the action (0 for a logout), the
     * level, the user, the domain and the machine's id.
     */
    private void processUserLogTick(PacketInfo packetInfo) {
        final byte[] data = packetInfo.getTickPacket();
        final int actionIndex = packetInfo.getIndex() + 2;
        if (actionIndex >= data.length) {
            return;
        }
        if ((data[actionIndex] & 0xff) == 0) {
            userRightsCheck.processLogout(packetInfo);
        } else {
            userRightsCheck.processLogin(packetInfo);
        }
    }

    private void processLMEMetals(PacketInfo packetInfo) {
        try {
            if (packetInfo.getErrorCode() != 0) {
                StringOut.println("LME metals request error code: " + packetInfo.getErrorCode());
                return;
            }
            final List<LMEMetal> metals = new ArrayList<>();
            String name = null;
            String description = null;
            for (Field field : readFields(packetInfo)) {
                switch (field.id) {
                    case LME_ROOT_START:
                        name = null;
                        description = null;
                        break;
                    case LME_ROOT_NAME:
                        name = field.text();
                        break;
                    case LME_ROOT_DESCRIPTION:
                        description = field.text();
                        break;
                    case LME_ROOT_END:
                        if (name != null && !name.isEmpty()) {
                            metals.add(new LMEMetal(name, description));
                        }
                        name = null;
                        description = null;
                        break;
                    default:
                        break;
                }
                if (field.id == LME_METALS_STOP) {
                    break;
                }
            }
            StringOut.println("LME metals received: " + metals);
            LMEMetalsList.setMetalsList(metals);
        } finally {
            // the start-up waits for this, whatever the reply
            ServerEventBus.getInstance().post(new LMECompleteEvent());
        }
    }

    private void processExtendedSymTypes(PacketInfo packetInfo) {
        try {
            final List<ExtendedSymType> types = new ArrayList<>();
            if (packetInfo.getErrorCode() == 0) {
                int number = -1;
                String shortName = null;
                String longName = null;
                for (Field field : readFields(packetInfo)) {
                    switch (field.id) {
                        case EXT_SYMTYPE_ENCODE_START:
                            number = -1;
                            shortName = null;
                            longName = null;
                            break;
                        case EXT_SYMTYPE_NUMBER:
                            number = field.intValue();
                            break;
                        case EXT_SYMTYPE_SHORT_NAME:
                            shortName = field.text();
                            break;
                        case EXT_SYMTYPE_LONG_NAME:
                            longName = field.text();
                            break;
                        case EXT_SYMTYPE_ENCODE_STOP:
                            if (number >= 0) {
                                types.add(new ExtendedSymType(number, shortName == null ? "" : shortName,
                                        longName == null ? (shortName == null ? "" : shortName) : longName));
                            }
                            number = -1;
                            break;
                        default:
                            break;
                    }
                    if (field.id == EXT_SYMTYPE_LIST_STOP) {
                        break;
                    }
                }
            }
            ExtendedSymTypeList.initExtendedSymTypeList(types, packetInfo.getErrorCode());
        } finally {
            ServerEventBus.getInstance().post(new ExtendedSymTypeCompleteEvent());
        }
    }

    private void processJwtToken(PacketInfo packetInfo) {
        final DataSource userData = getUserData();
        if (packetInfo.getErrorCode() != 0 || userData == null) {
            StringOut.println("JWT-Auth token from identity provider token: error " + packetInfo.getErrorCode());
            return;
        }
        for (Field field : readFields(packetInfo)) {
            switch (field.id) {
                case TOKEN:
                    userData.setUserAccessToken(new CryptStore(field.text()));
                    StringOut.println("Received JWT-Auth token");
                    ServerEventBus.getInstance().post(new AccessTokenEvent(new CryptStore(field.text()),
                            IdentityProviderConstants.TokenType.JWT_AUTH));
                    break;
                case AUTH_SERVICE_IP:
                    userData.setAuthServiceIP(field.text());
                    break;
                case AUTH_SERVICE_DNS_NAME:
                    userData.setAuthServiceDNSName(field.text());
                    break;
                default:
                    break;
            }
        }
    }

    private void processNoClipExchanges(PacketInfo packetInfo) {
        final List<Integer> exchanges = new ArrayList<>();
        if (packetInfo.getErrorCode() == 0) {
            final byte[] data = packetInfo.getTickPacket();
            for (int index = packetInfo.getIndex(); index <= data.length - 4; index += 4) {
                exchanges.add(ByteSwap.BA2INT(data, index));
            }
        }
        NoClipExchangeList.initNoClipExchangesList(exchanges, packetInfo.getErrorCode());
    }

    private void processSAPIAuthorize(PacketInfo packetInfo) {
        final boolean connected = packetInfo.getErrorCode() == 0;
        setSAPIStatus(connected, connected ? BBG_SAPI_CONNECTION_SUCCESS : BBG_SAPI_CONNECTION_FAILURE);
    }

    private void setSAPIStatus(boolean connected, String message) {
        final DataSource userData = getUserData();
        if (userData != null) {
            userData.setSAPIConnected(connected);
        }
        StringOut.println(message);
        // the status bar shows the SAPI light from this
        EventRegistry.postEvent("ServerMessage",
                new ServerMessageEvent(this, 8, ST_BLOOMBERG_SAPI, connected ? 10 : 40, message));
    }

    /**
     * Records of text, zero or line terminated: "issuer|exchange|multiplier", or
     * "issuer exchange|multiplier" with the exchange after the issuer's last space.
     */
    private void processBBGPriceMultipliers(PacketInfo packetInfo) {
        final DataSource userData = getUserData();
        if (packetInfo.getErrorCode() != 0 || userData == null) {
            StringOut.println("Bloomberg price multipliers: error " + packetInfo.getErrorCode());
            return;
        }
        final byte[] data = packetInfo.getTickPacket();
        final int start = Math.min(packetInfo.getIndex(), data.length);
        final String text = new String(data, start, data.length - start, StandardCharsets.UTF_8);
        final List<BBGPriceMultiplier> multipliers = new ArrayList<>();
        for (String record : text.split("[\\u0000\\r\\n]+")) {
            final BBGPriceMultiplier multiplier = parseMultiplier(record.trim());
            if (multiplier != null) {
                multipliers.add(multiplier);
            }
        }
        StringOut.println("Bloomberg price multipliers received: " + multipliers.size());
        userData.setBBGPriceMultipliers(multipliers);
    }

    static BBGPriceMultiplier parseMultiplier(String record) {
        final int bar = record.lastIndexOf('|');
        if (bar <= 0) {
            return null;
        }
        final String symbol = record.substring(0, bar).trim();
        try {
            final double multiplier = Double.parseDouble(record.substring(bar + 1).trim().replace("$", ""));
            final int split = Math.max(symbol.lastIndexOf('|'), symbol.lastIndexOf(' '));
            if (split <= 0) {
                StringOut.println("Bloomberg price multiplier without an exchange: " + record);
                return null;
            }
            final String issuer = symbol.substring(0, split).trim();
            final int exchange = Integer.parseInt(symbol.substring(split + 1).trim());
            return new BBGPriceMultiplier(issuer, exchange, multiplier);
        } catch (NumberFormatException e) {
            StringOut.println("Bad Bloomberg price multiplier: " + record);
            return null;
        }
    }

    /**
     * Messages of a 4-byte size and fields; the first number field of each message is an
     * exchange whose tick increments Bloomberg overrides.
     */
    private void processBBGTickIncrementOverrides(PacketInfo packetInfo) {
        final DataSource userData = getUserData();
        if (packetInfo.getErrorCode() != 0 || userData == null) {
            StringOut.println("Bloomberg tick increment overrides: error " + packetInfo.getErrorCode());
            return;
        }
        final byte[] data = packetInfo.getTickPacket();
        final List<Integer> exchanges = new ArrayList<>();
        int index = packetInfo.getIndex();
        while (index >= 0 && index <= data.length - 4) {
            final int size = ByteSwap.BA2INT(data, index);
            index += 4;
            if (size <= 0 || size > data.length - index) {
                break;
            }
            for (Field field : readFields(data, index, index + size)) {
                if (field.size == 4) {
                    final int exchange = field.intValue();
                    if (!exchanges.contains(exchange)) {
                        exchanges.add(exchange);
                    }
                    break;
                }
            }
            index += size;
        }
        StringOut.println("Bloomberg tick increment override exchanges: " + exchanges);
        userData.setBBGTickIncrementOverrideExchanges(exchanges);
    }

    private static List<Field> readFields(PacketInfo packetInfo) {
        final byte[] data = packetInfo.getTickPacket();
        return readFields(data, packetInfo.getIndex(), data.length);
    }

    static List<Field> readFields(byte[] data, int start, int end) {
        final List<Field> fields = new ArrayList<>();
        int index = start;
        while (index >= 0 && index <= end - 8) {
            final int id = ByteSwap.BA2INT(data, index);
            final int size = ByteSwap.BA2INT(data, index + 4);
            index += 8;
            if (size < 0 || size > end - index) {
                StringOut.println("AuthReader: bad field size " + size + " for field " + id);
                break;
            }
            fields.add(new Field(id, data, index, size));
            index += size;
        }
        return fields;
    }

    static final class Field {
        final int id;
        final byte[] data;
        final int offset;
        final int size;

        Field(int id, byte[] data, int offset, int size) {
            this.id = id;
            this.data = data;
            this.offset = offset;
            this.size = size;
        }

        String text() {
            int end = offset;
            while (end < offset + size && data[end] != 0) {
                end++;
            }
            return new String(data, offset, end - offset, StandardCharsets.UTF_8);
        }

        int intValue() {
            return size >= 4 ? ByteSwap.BA2INT(data, offset) : 0;
        }
    }
}
