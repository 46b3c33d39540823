package com.rentazo.fa.data;
import com.google.protobuf.ByteString;
import com.rentazo.common.ByteBufferHelper;
import com.rentazo.connection.AppGUID;
import com.rentazo.connection.ReadUNEncryptData;
import com.rentazo.connection.ServerConnection;
import com.rentazo.connection.ServerInfo;
import com.rentazo.event.ConnectionEvent;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.protobuf.PingFederateRouterLoginOuterClass;
import com.rentazo.util.ByteSwap;
import com.rentazo.util.IntHashtable;
import com.rentazo.util.StringOut;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;

import org.bouncycastle.jcajce.provider.asymmetric.dh.BCDHPublicKey;

public class NSubConnection extends ServerConnection {

    private static final byte[] versionPacket = {4, 1, 0, 41, 39, 0, 1, 0};
    private static final boolean doNotUseGUID;

    static {
        doNotUseGUID = Boolean.getBoolean("doNotUseGUID");
    }

    private static final int GUID_PACKET_LENGTH = 64;

    private static final String INVALID_DATE_STRING = "**/**";

    private static boolean logResponseTime = false;

    protected static final int packetHeaderSize = 16;

    private final NServerConnection serverConnection;

    private boolean parentNotifiedDisconnect = false;

    public NSubConnection(NServerConnection inServerConnection, ServerInfo serverInfo, boolean bDoingLogin, boolean tcpNoDelay,
                          String description) {
        super(serverInfo, bDoingLogin, tcpNoDelay);
        serverConnection = inServerConnection;
        this.description = description;
        init(serverInfo, bDoingLogin);
    }

    public NSubConnection(NServerConnection inServerConnection, ServerInfo serverInfo, boolean bDoingLogin, boolean tcpNoDelay,
                          NServerConnection.SubConnectionType type) {
        super(serverInfo, bDoingLogin, tcpNoDelay, type);
        serverConnection = inServerConnection;
        this.description = type.getName();
        init(serverInfo, bDoingLogin);
    }


    public NServerConnection getServerConnection() {
        return serverConnection;
    }


    private PortfolioData serverPortfolioData;

    private static int clientTimeOffset;
    private static boolean bClientTimeOffsetSet = false;

    private DataSource userData;

    private final ArrayList<String> companyNames = new ArrayList<>();

    public void setUserData(DataSource inUserData) {
        if (inUserData != null) {
            setUserLoginInfo(inUserData.getUserIDStore(), inUserData.getDomain(), inUserData.getPasswordStore());
        }
        this.userData = inUserData;
    }

    public DataSource getUserData() {
        return this.userData;
    }

    private boolean isMDReconnectAllowed = true;


    /**
     * Disconnect from the server and cleans up objects.
     */
    @Override
    public void disconnect() {

        synchronized (this.connectObject) {
            StringOut.println("SECURITY", "disconnect from " + this.serverInfo.getIpAddress() + ":"
                    + this.serverInfo.getPort() + " on port:" + this.getLocalPort());
            this.stopReading();

            this.stopKeepAlive();

            try {
                if (this.socket != null) {
                    this.socket.close();
                }
            } catch (Exception e) {
                StringOut.printException(e);
                StringOut.println("SECURITY", "error closing socket");
            }
            this.socket = null;
            this.dataInputStream = null;
            this.dataOutputStream = null;

            if (this.getServerWriteQueue() != null) {
                this.getServerWriteQueue().cancel();
            }
            this.connectionClosing = false;
            this.loginSecureSocketData = null;
            this.isSecure = false;
        }
    }

    protected void setMDReconnectEnabled(boolean isMDReconnectEnabled) {
        this.isMDReconnectAllowed = isMDReconnectEnabled;
    }




    @Override
    public void doConnect() throws IOException {
        ConnectionEvent event = new ConnectionEvent(serverConnection, 1,
                getServerInfo());
        EventRegistry.postEvent("ServerConnection", event);

        super.doConnect();

        if (this.serverInfo.getType() == 16) {
            this.startReading();
        }
        event = new ConnectionEvent(serverConnection, 2, getServerInfo());
        EventRegistry.postEvent("ServerConnection", event);
    }

    private String readPascalString(ReadUNEncryptData unEncryptedData)
            throws IOException {
        int stringSize = unEncryptedData.readByteSwappedInt();
        byte[] readStringBuffer = new byte[stringSize];
        int readByte = -1;
        int i;

        for (i = 0; i < stringSize && readByte != 0; i++) {
            readByte = unEncryptedData.readByte();
            readStringBuffer[i] = (byte) readByte;
        }

        String readString = new String(readStringBuffer, 0, i - 1);
        return readString;
    }

    private MDSRPClient writePhase1(MDUsernamePasswordCredentials credentials)
            throws IOException {
        String userName = credentials.getUsername();
        String userDomain = credentials.getDomain();

        StringOut.println("SRP writePhase1 " + description);
        MDSRPClient mdSRPClient = new MDSRPClient(credentials);

        byte[] encryptedPassword = encryptMDStrong(mdSRPClient);

        int packetSize = versionPacket.length + userName.length() + userDomain.length() + encryptedPassword.length + 2 + 4; //2=2 null termimaors; 4=encryptedPassword.length;
        packetSize = packetSize + packetHeaderSize;
        if (!doNotUseGUID) {
            packetSize = packetSize + GUID_PACKET_LENGTH;
        }
        short message = (short) 6;
        if (!doNotUseGUID) {
            message = (short) 11;
        }
        byte[] localIPAddress = this.getLocalIPAddress();

        packetSize = packetSize + localIPAddress.length;

        ByteBuffer buffer = generateLoginHeader((short) 0, message, clientAddress, clientPort, packetSize);
        buffer.put(versionPacket);                 // 8 bytes
        buffer.putInt(2);                    // 4 bytes
        buffer.putInt(201);                    // 4 bytes
        buffer.putInt(0);                    // 4 bytes

        buffer.put(userName.getBytes());
        buffer.put((byte) 0);
        buffer.put(userDomain.getBytes());
        buffer.put((byte) 0);
        buffer.putInt(encryptedPassword.length);
        buffer.put(encryptedPassword);

        buffer.put(localIPAddress);

        if (!doNotUseGUID) {
            String guid = AppGUID.getInstance().getGUID();
            int guidlength = guid.length();
            buffer.put(guid.getBytes());
            buffer.put(new byte[GUID_PACKET_LENGTH - guidlength]);   //Fill in zeroes to std packet length
        }

        byte[] msg = loginSecureSocketData.encrypt(buffer.array());
        writeBSInt(msg.length);
        write(msg);
        flush();

        return mdSRPClient;
    }

    private void loginPrimaryIntegratedLogin(MDIdPTokenCredentials credentials) {
        ByteString userNameByteStr = ByteString.copyFromUtf8(credentials.getUsername());
        ByteString userDomainByteStr = ByteString.copyFromUtf8(credentials.getDomain());
        ByteString pfTokenByteByteStr = ByteString.copyFromUtf8(credentials.getUserAccessToken());
        ByteString guidByteByteStr = ByteString.copyFromUtf8(AppGUID.getInstance().getGUID());

        StringOut.println("Identity Provider (IdP) Token: login Primary " + description);

        PingFederateRouterLoginOuterClass.PingFederateRouterLogin request = PingFederateRouterLoginOuterClass.PingFederateRouterLogin.newBuilder().setUsername(userNameByteStr).setDomain(userDomainByteStr).setToken(pfTokenByteByteStr).setGuid(guidByteByteStr).setMajorVersion(4)
                .setInterVersion(1).setMinorVersion(0).setBuildVersion(41).setPacketVersion(39).setBuildType(1).build();
        byte[] data = request.toByteArray();
        super.send((short) 0, (short) 17, NServerConnection.getNewRequestID(), data, true);
        flush();
    }

    private byte[] encryptMDStrong(MDSRPClient mdSRPClient) {
        return mdSRPClient.getExponential();
    }

    private void readPhase1(MDSRPClient mdSRPClient) throws IOException {
        byte[] sessionKey = null;
        byte[] salt = null;

        int encryptedSize = readNonBlockingBSInt();
        byte encryptedData[] = new byte[encryptedSize];
        readArray(encryptedData);
        byte decryptedData[] = loginSecureSocketData.decrypt(encryptedData);

        int fieldID = ByteSwap.BA2INT(Arrays.copyOfRange(decryptedData, 0, 4), 0);
        int size = ByteSwap.BA2INT(Arrays.copyOfRange(decryptedData, 4, 8), 0);
        byte field[] = Arrays.copyOfRange(decryptedData, 8, 8 + size);

        while (decryptedData != null) {
            fieldID = ByteSwap.BA2INT(Arrays.copyOfRange(decryptedData, 0, 4), 0);
            size = ByteSwap.BA2INT(Arrays.copyOfRange(decryptedData, 4, 8), 0);
            field = Arrays.copyOfRange(decryptedData, 8, 8 + size);
            decryptedData = Arrays.copyOfRange(decryptedData, 8 + size, decryptedData.length);

            switch (fieldID) {
                case 1102:
                    sessionKey = field;
                    break;

                case 1101:
                    // end of the phase 1 reply
                    decryptedData = null;
                    mdSRPClient.salt(salt);
                    mdSRPClient.sessionKey(sessionKey);
                    break;

                case 1103:
                    salt = field;
                    break;

                default:
                    break;
            }
        }
    }

    private void writePhase2(MDSRPClient mdSRPClient) throws IOException {
        StringOut.println("SRP writePhase2 " + description);
        byte[] response = mdSRPClient.response();
        ByteBuffer buffer = generateLoginHeader((short) 0, (short) 7, this.clientAddress, this.clientPort,
                response.length);
        buffer.put(response);
        byte[] encryptedMessage = loginSecureSocketData.encrypt(buffer.array());
        writeBSInt(encryptedMessage.length);
        write(encryptedMessage);
        flush();
    }

    /**
     * Connects and logs in on a secondary route.
     */
    public int loginSecondary(MDCredentials credentials, long secondaryToken) throws IOException,
            GeneralSecurityException {
        doConnect();
        loginSecureSocketData = new MDSecureSocketData();
        readUNEncryptData.setSecureSocketData(loginSecureSocketData);
        beginEncryption();


        int response = 262;
        response = finishLoginSecondary(credentials, secondaryToken);

        return response;
    }


    private long secondaryLoginToken = 0;


    private boolean isPrimaryLogin = false;

    public int loginPrimary(MDCredentials credentials) throws IOException,
            GeneralSecurityException {
        this.isPrimaryLogin = true;
        this.loginSecureSocketData = new MDSecureSocketData();
        this.readUNEncryptData.setSecureSocketData(this.loginSecureSocketData);

        int response = 262;

        if (credentials instanceof MDIdPTokenCredentials) {
            response = this.loginPrimary((MDIdPTokenCredentials) credentials);
        } else if (credentials instanceof MDTokenCredentials) {
            response = this.loginPrimary((MDTokenCredentials) credentials);
        } else {
            response = this.loginPrimary((MDUsernamePasswordCredentials) credentials);
        }

        return response;
    }

    private int loginPrimary(MDTokenCredentials credentials) throws IOException {
        this.isPrimaryLogin = true;

        StringOut.println("SECURITY", "login connection:" + this.toString());
        this.doConnect();
        synchronized (this.dataOutputStream) {
            beginEncryption();
            this.writeToken(credentials.getAuthenticationToken());
        }
        int loginResponse = this.readClientLoginResponse();

        if (loginResponse == 0) {
            credentials.setUsername((String) NSubConnection.userSettingsTable.get(Integer.valueOf(4)));
            credentials.setDomain((String) NSubConnection.userSettingsTable.get(Integer.valueOf(8)));
        }

        return loginResponse;
    }


    private void startEncryption() {
        try {
            StringOut.println("Start login encryption " + description);
            if (this.loginSecureSocketData == null) {
                throw new GeneralSecurityException(
                        "The MDSecureSocketData for the login encryption is null.");
            }
            this.loginSecureSocketData.generatePublicKey();
            BCDHPublicKey publicKey = this.loginSecureSocketData.getClientPublicKey();
            BigInteger bigInt = publicKey.getY();
            byte[] encodedPublicKey = bigInt.toByteArray();

            // the public key is sent as exactly 256 bytes
            if (encodedPublicKey.length > 256) {
                byte[] temp = Arrays.copyOfRange(encodedPublicKey, encodedPublicKey.length - 256,
                        encodedPublicKey.length);
                encodedPublicKey = temp;
            } else if (encodedPublicKey.length < 256) {
                byte[] temp = new byte[256];
                System.arraycopy(encodedPublicKey, 0, temp, 256 - encodedPublicKey.length, encodedPublicKey.length);
                encodedPublicKey = temp;
            }

            int packetSize = 300;
            ByteBuffer buffer = generateLoginHeader((short) 0, (short) 13,
                    this.clientAddress, this.clientPort, packetSize);
            buffer.putInt(2350);
            buffer.putInt(4);
            buffer.putInt(300);

            buffer.putInt(2352);
            buffer.putInt(4);
            buffer.putInt(1);

            buffer.putInt(2353);
            buffer.putInt(encodedPublicKey.length);
            buffer.put(encodedPublicKey);

            buffer.putInt(2351);
            buffer.putInt(4);
            buffer.putInt(0);

            this.write(buffer.array());
            this.flush();

            boolean done = false;
            while (!done) {
                int fieldID = this.readNonBlockingBSInt();
                int size = this.readNonBlockingBSInt();
                byte data[] = new byte[size];
                this.readArray(data);
                switch (fieldID) {
                    case 2402:
                        this.loginSecureSocketData.setServerPublicKey(data);
                        break;
                    case 2401:
                        done = true;
                }
            }
        } catch (GeneralSecurityException | NullPointerException | IOException | BufferUnderflowException e) {
            StringOut.printException(e);
            throw new UncheckedIOException(new IOException("Login key exchange failed", e));
        }
    }

    private void beginEncryption() throws IOException {
        try {
            startEncryption();
        } catch (UncheckedIOException e) {
            throw e.getCause();
        }
    }

    void endEncryption() throws IOException {
        StringOut.println("endEncryption on connection: " + description);
        ByteBuffer buffer = generateLoginHeader((short) 0, (short) 14, this.clientAddress, this.clientPort, 0);
        byte[] encryptedMessage = loginSecureSocketData.encrypt(buffer.array());
        writeBSInt(encryptedMessage.length);
        write(encryptedMessage);
        flush();
        loginSecureSocketData = null;
    }


    private int loginPrimary(MDUsernamePasswordCredentials credentials) throws IOException,
            GeneralSecurityException {
        this.isPrimaryLogin = true;

        StringOut.println("SECURITY", "login connection:" + this.toString());
        this.doConnect();
        synchronized (this.dataOutputStream) {
            beginEncryption();
            MDSRPClient mdSRPClient = writePhase1(credentials);
            readPhase1(mdSRPClient);
            writePhase2(mdSRPClient);
        }
        return readClientLoginResponse();
    }

    /**
     * Used by IdP Token Authentication
     */
    private int loginPrimary(MDIdPTokenCredentials credentials) throws IOException  {
        this.isPrimaryLogin = true;

        StringOut.println("SECURITY", "login connection:" + this.toString());
        this.doConnect();
        synchronized (this.dataOutputStream) {
            beginEncryption();
            loginPrimaryIntegratedLogin(credentials);
        }
        return readClientLoginResponse();
    }

    private void writeToken(String authenticationToken) throws IOException {
        byte[] tokenBytes = authenticationToken.getBytes();
        byte[] guid = getGUIDBytes();

        int numberOfFields = 13;
        int fixedDataSize = 89;
        int bufferSize = (numberOfFields * 8) + fixedDataSize + tokenBytes.length;

        ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        ByteBufferHelper.addFid(buffer, 1160, bufferSize);
        ByteBufferHelper.addFid(buffer, 1162, tokenBytes);
        ByteBufferHelper.addFid(buffer, 1165, 2);
        ByteBufferHelper.addFid(buffer, 1166, 201);
        ByteBufferHelper.addFid(buffer, 1167, this.clientAddress);
        ByteBufferHelper.addFid(buffer, 1169, (byte) 4);
        ByteBufferHelper.addFid(buffer, 1170, (byte) 1);
        ByteBufferHelper.addFid(buffer, 1171, (byte) 0);
        ByteBufferHelper.addFid(buffer, 1172, (short) 39);
        ByteBufferHelper.addFid(buffer, 1173, (short) 41);
        ByteBufferHelper.addFid(buffer, 1174, (short) 1);
        ByteBufferHelper.addFid(buffer, 1175, guid);
        ByteBufferHelper.addFid(buffer, 1161, null);

        buffer.rewind();
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);
        this.send((short) 0, (short) 12, NServerConnection.getNewRequestID(), data, true);
        StringOut.println("sent token size : " + data.length);
    }

    /**
     * Converts the guid to a byte array of 64 bytes, truncated or zero-padded.
     *
     * @return The guid in string format as an array of bytes
     */
    private byte[] getGUIDBytes() {
        String guid = AppGUID.getInstance().getGUID();
        byte[] returnGUID = new byte[64];
        byte[] fullGUID = guid.getBytes();
        int minLength = Math.min(64, fullGUID.length);
        System.arraycopy(fullGUID, 0, returnGUID, 0, minLength);
        return returnGUID;
    }


    private static final int MAX_ALTID_NAME = 5;


    private final IntHashtable pendingFieldRequests = new IntHashtable();

    private static HashMap<Integer, Object> userSettingsTable = new HashMap<>(); // used to store current user settings
    private static Hashtable<Integer, SettingsData> pendingSettings = new Hashtable<>();


    private boolean RM_RES_EXT_MATCH_SYMBOLSupported = true;


    private MDSecureSocketData secureSocketData = null;


    private static final int MAX_BODY_SIZE = 15 * 1024;             // 15K
}
