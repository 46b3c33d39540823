/*
 * Runs one sub-connection of an NServerConnection: it logs in, decodes server ticks and responses,
 * and builds outgoing requests. Each login connects, exchanges Diffie-Hellman keys in
 * startEncryption and sends credentials. readClientLoginResponse then fills the static
 * userSettingsTable and, on success, starts reading and the keep-alive. send registers a
 * PendingRequest with the parent for nonzero groups and holds packets until login. processResponse
 * reassembles replies and dispatches them by the pending request's message to the parent's readers
 * or to local parsers. Login settings, pending settings bodies and the clock offset are static and
 * shared by all instances.
 */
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
import com.rentazo.common.DisclaimerInfo;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.connection.POE41Packet;
import com.rentazo.connection.POE41Tag;
import com.rentazo.connection.PacketInfo;
import com.rentazo.connection.PendingRequest;
import com.rentazo.fa.data.user.UserEntitlements;
import com.rentazo.util.Util;
import java.util.List;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.common.ExchangeSelectionUtil;
import com.rentazo.fa.event.CurrenciesCompleteEvent;
import com.rentazo.fa.event.ExchangesCompleteEvent;
import com.rentazo.fa.event.ServerEventBus;
import com.rentazo.util.ExchangeCode;
import javax.swing.SwingUtilities;
import com.rentazo.connection.NRequestListener;
import com.rentazo.fa.resources.oe.CurrencyBundle;
import com.rentazo.event.RSAAuthenticationEvent;
import com.rentazo.fa.data.future.spreads.FutureLeg;
import com.rentazo.fa.data.future.spreads.FuturesExchangeRequestListener;
import com.rentazo.fa.data.future.spreads.FuturesSymbolRequestListener;
import com.rentazo.util.ExchangeIncrements;
import java.util.EventObject;
import com.rentazo.fa.data.oe.securitiesAndExchanges.SecuritiesAndExchanges;
import com.rentazo.fa.data.oe.securitiesAndExchanges.SecurityAndExchange;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.settingsdata.api.SettingsServerRequestListener;
import com.rentazo.util.MarketHours;
import com.rentazo.util.NCalendar;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Map;
import com.rentazo.allocationBunching.SettlementDateUtil;
import com.rentazo.connection.ServerConstants;
import com.rentazo.connection.ServerWritePacket;
import com.rentazo.event.EREventListener;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.identity.provider.IdentityProviderConstants;
import com.rentazo.fa.event.AccessTokenEvent;
import com.rentazo.fa.event.ReadTSymEvent;
import com.rentazo.util.Debug;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import com.google.common.base.Strings;
import com.rentazo.api.SDKSymbolSubscribedInfo;
import com.rentazo.connection.NDataOutputStream;
import com.rentazo.connection.ServerSharedVariableData;
import java.io.ByteArrayOutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.MessageDigest;
import java.util.Base64;

/**
 * The description (a free string or a SubConnectionType name) affects behaviour: a connection
 * described as "secure" keeps login encryption on and is marked secure, and secondary login sends
 * the description to the server inside the login packet.
 */
public class NSubConnection extends ServerConnection {

    /**
     * Eight bytes copied unchanged at the start of the SRP phase-1 and secondary-login payloads;
     * both size formulas add versionPacket.length for them.
     */
    private static final byte[] versionPacket = {4, 1, 0, 41, 39, 0, 1, 0};
    /**
     * Read once when the class loads, from the system property of the same name. When true, phase
     * 1 uses message 6 without the 64-byte GUID block; otherwise it uses message 11 with it.
     */
    private static final boolean doNotUseGUID;

    static {
        doNotUseGUID = Boolean.getBoolean("doNotUseGUID");
    }

    /**
     * Fixed width of the GUID slot in login packets; shorter GUIDs are zero-padded to this width
     * by writePhase1 and getGUIDBytes.
     */
    private static final int GUID_PACKET_LENGTH = 64;

    private static final String INVALID_DATE_STRING = "**/**";

    /**
     * When true, the final fragment of every response logs the pending request together with its
     * timing.
     */
    private static boolean logResponseTime = false;

    /**
     * Added to the SRP phase-1 payload size in writePhase1 on top of the field lengths.
     */
    protected static final int packetHeaderSize = 16;

    /**
     * Parent connection that owns the pending-request table and every packet reader; it is also
     * the source of the ConnectionEvents posted in doConnect.
     */
    private final NServerConnection serverConnection;

    /**
     * Only read and written through the accessors at the end of the class; nothing in this class
     * acts on it.
     */
    private boolean parentNotifiedDisconnect = false;

    /**
     * The description stored here decides isSecureConnection and is also sent in the secondary
     * login packet, so it must match what the server expects for this kind of connection.
     */
    public NSubConnection(NServerConnection inServerConnection, ServerInfo serverInfo, boolean bDoingLogin, boolean tcpNoDelay,
                          String description) {
        super(serverInfo, bDoingLogin, tcpNoDelay);
        serverConnection = inServerConnection;
        this.description = description;
        init(serverInfo, bDoingLogin);
    }

    /**
     * The description is the type's name, so isSecureConnection and the "secure" check in the
     * login reply compare against that name.
     */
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


    /**
     * Filled lazily from userData's portfolio on the first getServerPortfolioData call, unless
     * setServerPortfolioData sets it first.
     */
    private PortfolioData serverPortfolioData;

    /**
     * Static offset in seconds between the server's tick time and the client clock.
     * processClockMessage sets it once, and calcCurrentServerSeconds adds it to the client time.
     */
    private static int clientTimeOffset;
    /**
     * Becomes true when the offset is first set and never goes back, so only the first qualifying
     * tick in the whole process adjusts the offset, whichever instance receives it.
     */
    private static boolean bClientTimeOffsetSet = false;

    /**
     * Must be set before a login reply arrives. The reply parser writes user ID, domain, IdP
     * settings and entitlements into it, and doSend queues packets through it while not connected.
     */
    private DataSource userData;

    /**
     * Filled by field 47 of the login reply, one entry per occurrence, and handed out as the live
     * list by getCompanyNames.
     */
    private final ArrayList<String> companyNames = new ArrayList<>();

    /**
     * A non-null source first hands its user ID store, domain and password store to the superclass
     * login info, then is stored; null only clears the field.
     */
    public void setUserData(DataSource inUserData) {
        if (inUserData != null) {
            setUserLoginInfo(inUserData.getUserIDStore(), inUserData.getDomain(), inUserData.getPasswordStore());
        }
        this.userData = inUserData;
    }

    public DataSource getUserData() {
        return this.userData;
    }

    /**
     * Starts true and changes only through setMDReconnectEnabled.
     */
    private boolean isMDReconnectAllowed = true;


    /**
     * Disconnect from the server and cleans up objects.
     */
    @Override
    public void disconnect() {

        // The whole teardown holds connectObject, so it cannot interleave with other code that
        // locks the same object. Reading and the keep-alive stop before the socket closes, so
        // background work no longer uses it.
        synchronized (this.connectObject) {
            StringOut.println("SECURITY", "disconnect from " + this.serverInfo.getIpAddress() + ":"
                    + this.serverInfo.getPort() + " on port:" + this.getLocalPort());
            this.stopReading();

            this.stopKeepAlive();

            // A failure to close is logged and ignored; the fields below are cleared either way,
            // so the object always ends up disconnected.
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

            // The write queue, if one exists, is cancelled after the streams have been cleared.
            if (this.getServerWriteQueue() != null) {
                this.getServerWriteQueue().cancel();
            }
            this.connectionClosing = false;
            // The login key and secure flag are cleared, so a later login must install a new
            // MDSecureSocketData and repeat the key exchange.
            this.loginSecureSocketData = null;
            this.isSecure = false;
        }
    }

    protected void setMDReconnectEnabled(boolean isMDReconnectEnabled) {
        this.isMDReconnectAllowed = isMDReconnectEnabled;
    }




    /**
     * Posts ConnectionEvent code 1 before connecting and code 2 after, both with the parent as
     * source; if super.doConnect throws, only code 1 is posted. Servers of type 16 start reading
     * straight away; others start reading only after a successful login reply.
     */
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

    /**
     * Reads a length-prefixed, zero-terminated string from the decrypted login reply. It reads a
     * byte-swapped int length, then bytes until that many are read or a zero byte is read. The
     * returned text drops the last byte read, which is the terminator in the normal case. Example:
     * length 6 with the bytes "ABCDE" and 0 reads six bytes and returns "ABCDE".
     */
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

        // i counts every byte read including the zero, hence i - 1.
        return new String(readStringBuffer, 0, i - 1);
    }

    /**
     * Builds, encrypts and writes the SRP phase-1 packet. It returns the SRP client so readPhase1
     * and writePhase2 continue with the same state. The payload is versionPacket, the ints 2, 201
     * and 0, the zero-terminated user name and domain, the length-prefixed client value and the
     * local address bytes. Unless doNotUseGUID is set, the GUID padded to 64 bytes follows.
     */
    private MDSRPClient writePhase1(MDUsernamePasswordCredentials credentials)
            throws IOException {
        String userName = credentials.getUsername();
        String userDomain = credentials.getDomain();

        StringOut.println("SRP writePhase1 " + description);
        MDSRPClient mdSRPClient = new MDSRPClient(credentials);

        byte[] encryptedPassword = encryptMDStrong(mdSRPClient);

        // Example: user "bob", domain "dom" and a 256-byte client value give 8 + 3 + 3 + 256 + 2 +
        // 4 = 276. The header constant makes that 292, the GUID 356, and a 16-byte local address
        // 372, so generateLoginHeader allocates 391 bytes. Lengths use String.getBytes with the
        // platform charset, matching the bytes written below.
        int packetSize = versionPacket.length + userName.getBytes().length + userDomain.getBytes().length + encryptedPassword.length + 2 + 4; //2=2 null termimaors; 4=encryptedPassword.length;
        packetSize = packetSize + packetHeaderSize;
        if (!doNotUseGUID) {
            packetSize = packetSize + GUID_PACKET_LENGTH;
        }
        // Message 6 is used without the GUID and 11 with it, so the message ID tells the server
        // whether the 64-byte block follows.
        short message = (short) 6;
        if (!doNotUseGUID) {
            message = (short) 11;
        }
        byte[] localIPAddress = this.getLocalIPAddress();

        packetSize = packetSize + localIPAddress.length;

        // The header's request ID comes from NServerConnection.getNewRequestID; clientAddress and
        // clientPort are fields of the superclass.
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

        // The zero padding is sized from the GUID's length in chars, so the written block is 64
        // bytes when each char encodes to one byte.
        if (!doNotUseGUID) {
            String guid = AppGUID.getInstance().getGUID();
            int guidlength = guid.length();
            buffer.put(guid.getBytes());
            buffer.put(new byte[GUID_PACKET_LENGTH - guidlength]);   //Fill in zeroes to std packet length
        }

        // The whole backing array is encrypted, including any allocated bytes not written above;
        // those stay zero.
        byte[] msg = loginSecureSocketData.encrypt(buffer.array());
        // The ciphertext is framed by a byte-swapped length so the server can read exactly one
        // encrypted block. writePhase2, endEncryption and finishLoginSecondary frame theirs the
        // same way.
        writeBSInt(msg.length);
        write(msg);
        flush();

        return mdSRPClient;
    }

    /**
     * Sends the protobuf login used with IdP tokens: user, domain, access token and GUID as UTF-8
     * ByteStrings plus fixed version fields. It goes out through super.send as group 0, message
     * 17, so this class neither registers a pending request nor queues it. The reply is read by
     * readClientLoginResponse.
     */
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

    /**
     * Returns the SRP client's public value from getExponential unchanged; writePhase1 sends it
     * length-prefixed.
     */
    private byte[] encryptMDStrong(MDSRPClient mdSRPClient) {
        return mdSRPClient.getExponential();
    }

    /**
     * Reads one framed, encrypted block, decrypts it with the login key and walks it as triples of
     * 4-byte field ID, 4-byte size and data. 1102 carries the session key, 1103 the salt, and 1101
     * ends the reply and hands both to the SRP client; other IDs are skipped by their size.
     * Example: [1103, 16, salt][1102, 32, key][1101, 0] consumes 24, 40 and 8 bytes in turn.
     */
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
            // Each pass cuts the consumed triple off the front, so the next pass always reads at
            // offset 0.
            decryptedData = Arrays.copyOfRange(decryptedData, 8 + size, decryptedData.length);

            switch (fieldID) {
                case 1102:
                    sessionKey = field;
                    break;

                // Setting decryptedData to null ends the loop; a salt or key that never arrived is
                // passed on as null.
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

    /**
     * Sends the SRP client's response as message 7. The header length equals the response length,
     * so the buffer holds exactly header plus response before encryption.
     */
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
        // Connects, creates a fresh login key and gives it to readUNEncryptData before the key
        // exchange, since startEncryption throws if that object is missing. finishLoginSecondary
        // then sends the secondary token, and its reply code is returned, 0 on success.
        doConnect();
        loginSecureSocketData = new MDSecureSocketData();
        readUNEncryptData.setSecureSocketData(loginSecureSocketData);
        beginEncryption();


        int response = 262;
        response = finishLoginSecondary(credentials, secondaryToken);

        return response;
    }


    /**
     * Value of field 1029 in the last login reply this instance parsed; 0 until a reply carries
     * it.
     */
    private long secondaryLoginToken = 0;


    /**
     * Set by every loginPrimary path. When true, tick type 67 goes to the auth reader, and the
     * login reply applies customer-field settings in initCustomerFieldSettings.
     */
    private boolean isPrimaryLogin = false;

    /**
     * Picks the login path by credential type. The IdP check runs first, so credentials matching
     * both IdP and plain token types take the IdP path. Anything matching neither is cast to
     * username/password credentials, and that cast throws for other types. Unlike loginSecondary,
     * each path connects itself, after the login key has been installed here.
     */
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

    /**
     * Token login. After connecting, it holds the output stream's lock while it runs the key
     * exchange and writes the token, so no other writer can interleave; the reply is read after
     * the lock is released.
     */
    private int loginPrimary(MDTokenCredentials credentials) throws IOException {
        this.isPrimaryLogin = true;

        StringOut.println("SECURITY", "login connection:" + this.toString());
        this.doConnect();
        synchronized (this.dataOutputStream) {
            beginEncryption();
            this.writeToken(credentials.getAuthenticationToken());
        }
        int loginResponse = this.readClientLoginResponse();

        // On success, fields 4 and 8 of the reply, which readClientLoginResponse stores as user
        // name and domain, are copied back into the credentials.
        if (loginResponse == 0) {
            credentials.setUsername((String) NSubConnection.userSettingsTable.get(Integer.valueOf(4)));
            credentials.setDomain((String) NSubConnection.userSettingsTable.get(Integer.valueOf(8)));
        }

        return loginResponse;
    }


    /**
     * Diffie-Hellman key exchange for login. It generates the client key pair and sends the public
     * value unencrypted with message 13. It then reads field ID, size and data triples until 2401,
     * taking 2402 as the server's public key. Any security, I/O, null or underflow failure is
     * logged and rethrown as an UncheckedIOException wrapping an IOException.
     */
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
            // BigInteger.toByteArray is two's-complement big-endian and adds a leading zero byte
            // when the top bit is set, so the array length varies from key to key.
            byte[] encodedPublicKey = bigInt.toByteArray();

            // the public key is sent as exactly 256 bytes
            if (encodedPublicKey.length > 256) {
                // Example: a 257-byte array whose first byte is the sign byte keeps its last 256
                // bytes.
                byte[] temp = Arrays.copyOfRange(encodedPublicKey, encodedPublicKey.length - 256,
                        encodedPublicKey.length);
                encodedPublicKey = temp;
            } else if (encodedPublicKey.length < 256) {
                // Example: a 255-byte array gets one zero byte in front, which keeps the same
                // numeric value.
                byte[] temp = new byte[256];
                System.arraycopy(encodedPublicKey, 0, temp, 256 - encodedPublicKey.length, encodedPublicKey.length);
                encodedPublicKey = temp;
            }

            // The payload is four fields of 4-byte ID, 4-byte size and data: three 4-byte values
            // of 12 bytes each and the 264-byte key field, 300 bytes in total, so the buffer ends
            // exactly full.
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

            // Written without encryption, since no shared key exists yet.
            this.write(buffer.array());
            this.flush();

            boolean done = false;
            // Fields other than 2401 and 2402 are read and ignored. The loop ends only when 2401
            // arrives, so reading blocks until then.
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

    /**
     * Turns the unchecked wrapper thrown by startEncryption back into its checked IOException, so
     * login callers can declare and catch IOException.
     */
    private void beginEncryption() throws IOException {
        try {
            startEncryption();
        } catch (UncheckedIOException e) {
            throw e.getCause();
        }
    }

    /**
     * Tells the server to stop login encryption with an empty message 14, which is itself
     * encrypted with the login key, and then drops the key. It must therefore run after the last
     * use of that key; readClientLoginResponse calls it only after decrypting the reply.
     */
    void endEncryption() throws IOException {
        StringOut.println("endEncryption on connection: " + description);
        ByteBuffer buffer = generateLoginHeader((short) 0, (short) 14, this.clientAddress, this.clientPort, 0);
        byte[] encryptedMessage = loginSecureSocketData.encrypt(buffer.array());
        writeBSInt(encryptedMessage.length);
        write(encryptedMessage);
        flush();
        loginSecureSocketData = null;
    }


    /**
     * SRP login. After connecting, the key exchange, phase-1 write, phase-1 read and phase-2 write
     * all run under the output stream's lock, in that order, because each step needs the state the
     * previous one left. The final reply is read outside the lock.
     */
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
        // IdP token login: the same sequence as the other primary paths, with the protobuf login
        // packet as the credential step.
        this.isPrimaryLogin = true;

        StringOut.println("SECURITY", "login connection:" + this.toString());
        this.doConnect();
        synchronized (this.dataOutputStream) {
            beginEncryption();
            loginPrimaryIntegratedLogin(credentials);
        }
        return readClientLoginResponse();
    }

    /**
     * Builds the token login as little-endian field records through ByteBufferHelper.addFid and
     * sends it as group 0, message 12. doSend lets message 12 through before the connection counts
     * as connected, and group 0 gets no pending request. Field 1160 carries the total buffer size,
     * and field 1161, with a null value, is written last.
     */
    private void writeToken(String authenticationToken) throws IOException {
        byte[] tokenBytes = authenticationToken.getBytes();
        byte[] guid = getGUIDBytes();

        int numberOfFields = 13;
        // The 89 bytes match the values written: four ints (16), three bytes (3), three shorts (6)
        // and the 64-byte GUID. The 13 × 8 bytes are per-field overhead. Example: a 100-byte token
        // gives 104 + 89 + 100 = 293 bytes.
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

        // rewind sets the position to 0 without changing the limit, so the whole allocated buffer
        // is copied out.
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
        // Example: a 36-byte GUID is copied and followed by 28 zero bytes; a GUID longer than 64
        // bytes keeps only its first 64.
        String guid = AppGUID.getInstance().getGUID();
        byte[] returnGUID = new byte[GUID_PACKET_LENGTH];
        byte[] fullGUID = guid.getBytes();
        int minLength = Math.min(GUID_PACKET_LENGTH, fullGUID.length);
        System.arraycopy(fullGUID, 0, returnGUID, 0, minLength);
        return returnGUID;
    }


    private static final int MAX_ALTID_NAME = 5;


    /**
     * Maps request ID to the requested object; subscribeFID and putFieldRequest fill it.
     * processUserField type 27 reads the SymbolData here. The entry is removed then, or when
     * messages 1276 and 1277 arrive.
     */
    private final IntHashtable pendingFieldRequests = new IntHashtable();

    /**
     * Static, so every instance's login reply writes into the same map, and
     * getLoginResponseSettings, the token login and processSymbolExchangeList all see the latest
     * values. Keys are reply field IDs, except that disclaimers go under 64. Values are Integers,
     * Shorts, Strings, Booleans or lists.
     */
    private static HashMap<Integer, Object> userSettingsTable = new HashMap<>(); // used to store current user settings
    /**
     * Static map from request ID to SettingsData for outstanding settings-body requests (806 and
     * 815). An entry is removed when its body or error reply is handled.
     */
    private static Hashtable<Integer, SettingsData> pendingSettings = new Hashtable<>();


    /**
     * Starts true. It is set false once the server answers message 2242 with 0x105; after that
     * sendResolveString uses message 2209 on this instance.
     */
    private boolean RM_RES_EXT_MATCH_SYMBOLSupported = true;


    /**
     * When set, receives the server public key carried in login reply field 547.
     */
    private MDSecureSocketData secureSocketData = null;


    /**
     * 15 × 1024 = 15360, the same packet limit that sendLayout and sendDebugFiles use as a
     * literal.
     */
    private static final int MAX_BODY_SIZE = 15 * 1024;             // 15K


    /**
     *
     * @return error code for login request
     */
    private int readClientLoginResponse() throws IOException {

        // Reads and parses the server's login reply and returns its error code. That is 0 on
        // success, the code from field 2 on failure, or 262 when the block does not start with
        // field 1. The reply is one framed, encrypted block decrypted with the login key, and its
        // fields are read in order. On success, entitlements and customer-field settings are built
        // from userSettingsTable, and reading, version reporting and the keep-alive start. On any
        // error the connection is closed.
        StringOut.println("Read login response " + description);
        int error = 0;

        // Here the first int is the byte length of the encrypted block, not a field ID; a negative
        // length is rejected before anything is allocated.
        int fid = readNonBlockingBSInt();
        if (fid < 0) {
            throw new IOException("Invalid login response length: " + fid);
        }

        boolean stopRead = false;

        // iterate through entire login response packet and parse to collect data
        byte[] encryptedData = new byte[fid];
        readArray(encryptedData);
        // A separate reader over the decrypted bytes, so field parsing below does not touch the
        // socket stream.
        ReadUNEncryptData unEncryptedData = new ReadUNEncryptData();
        unEncryptedData.setSecureSocketData(loginSecureSocketData);
        unEncryptedData.decryptNotFlipped(encryptedData);

        // turn off decryption if this is not a secure connection login
        if (!isSecureConnection()) {
            // Non-secure connections stop login encryption now, after the block has been decrypted
            // with the key that endEncryption clears; "secure" connections keep it.
            endEncryption();
        }
        // The first field must be 1; its size and value are read and discarded before the loop.
        fid = unEncryptedData.readByteSwappedInt();
        if (fid == 1)
        {
            int size = unEncryptedData.readByteSwappedInt();
            fid = unEncryptedData.readByteSwappedInt();

            // The loop stops as soon as field 2 brings a nonzero code or field 15 arrives, so
            // fields after either are not parsed.
            while (error == 0 && !stopRead) {
                fid = unEncryptedData.readByteSwappedInt();

                switch (fid) {
                    // error handling; sometimes no error code is sent which means the value is 0
                    case 2:
                        size = unEncryptedData.readByteSwappedInt();
                        error = unEncryptedData.readByteSwappedInt();

                        // The code is stored under key 2 whatever its value, so a later reader
                        // sees the last login's result.
                        userSettingsTable.put(2, error);

                        // print error code
                        StringOut.println("SECURITY", "Login error code: 0x" + Integer.toHexString(error));
                        break;

                    case 3:
                        size = unEncryptedData.readByteSwappedInt();
                        int id = unEncryptedData.readByteSwappedInt();

                        userSettingsTable.put(3, id);
                        break;

                    case 4:
                        // The user name here and the domain in field 8 are stored in the table and
                        // also written into userData, which therefore must be set before login.
                        String uName = readPascalString(unEncryptedData);

                        userSettingsTable.put(4, uName);
                        userData.setUserID(uName);
                        break;

                    case 5:
                        size = unEncryptedData.readByteSwappedInt();
                        int type = unEncryptedData.readByteSwappedInt();

                        userSettingsTable.put(5, type);
                        break;

                    case 6:
                        size = unEncryptedData.readByteSwappedInt();
                        int subType = unEncryptedData.readByteSwappedInt();

                        userSettingsTable.put(6, subType);
                        break;

                    case 7:
                        size = unEncryptedData.readByteSwappedInt();
                        int domainID = unEncryptedData.readByteSwappedInt();

                        userSettingsTable.put(7, domainID);
                        break;

                    case 8:
                        String domainName = readPascalString(unEncryptedData);

                        userSettingsTable.put(8, domainName);
                        userData.setDomain(domainName);
                        break;

                    case 9:
                        size = unEncryptedData.readByteSwappedInt();
                        int flags = unEncryptedData.readByteSwappedInt();

                        userSettingsTable.put(9, flags);
                        break;

                    case 10:
                        size = unEncryptedData.readByteSwappedInt();
                        // Expiry year, month (11) and day (12) arrive as separate fields, each a
                        // 4-byte size followed by a 2-byte value stored as a Short.
                        short expireDateYear = unEncryptedData.readByteSwappedShort();

                        userSettingsTable.put(10, expireDateYear);
                        break;

                    case 11:
                        size = unEncryptedData.readByteSwappedInt();
                        short expireDateMonth = unEncryptedData.readByteSwappedShort();

                        userSettingsTable.put(11, expireDateMonth);
                        break;

                    case 12:
                        size = unEncryptedData.readByteSwappedInt();
                        short expireDateDay = unEncryptedData.readByteSwappedShort();

                        userSettingsTable.put(12, expireDateDay);
                        break;

                    case 13:
                        size = unEncryptedData.readByteSwappedInt();
                        int heartBeatInterval = unEncryptedData.readByteSwappedInt();

                        userSettingsTable.put(13, heartBeatInterval);
                        break;

                    case 14: {
                        List<Integer> exchangeList = new ArrayList<Integer>();

                        size = unEncryptedData.readByteSwappedInt();
                        StringBuilder sb = new StringBuilder("Exchange: ");
                        // The size is in bytes and each exchange ID takes 4, so a size of 12
                        // yields three IDs; processSymbolExchangeList later reads this list under
                        // key 14.
                        int items = size / 4;

                        for (int i = 0; i < items; i++) {
                            int exchange = unEncryptedData.readByteSwappedInt();

                            exchangeList.add(exchange);
                            sb.append(exchange).append(" ");
                        }

                        StringOut.println("EXCHANGES", sb.toString());
                        userSettingsTable.put(14, exchangeList);
                        break;
                    }
                    case 15: {

                        // if a user is trying to log in on secure and the server replies with
                        // normal just pass data on to the client and the client will close the connection
                        if (description.equals("secure")) {
                            // Only a connection described as "secure" is marked secure at this
                            // point.
                            super.setSecure();
                        }

                        // Trailing data is detected from the socket stream's available bytes. Its
                        // length is checked against the encrypted block size, then that many bytes
                        // are read from the socket and again from the decrypted data into the same
                        // array.
                        if (dataInputStream.available() > 0) {
                            size = unEncryptedData.readByteSwappedInt();
                            checkFieldLength(size, encryptedData.length);

                            byte[] dummyArray = new byte[size];

                            readArray(dummyArray);

                            unEncryptedData.readFully(dummyArray, 0, dummyArray.length);
                        }

                        // stopRead flag needs to be set to true to end the while loop
                        stopRead = true;
                        break;
                    }
                    case 45: {
                        ArrayList<Integer> featureList = new ArrayList<Integer>();
                        size = unEncryptedData.readByteSwappedInt();
                        StringBuilder builder = new StringBuilder("Feature: ");
                        // Same layout as field 14: size / 4 feature IDs, stored as a list under
                        // key 45.
                        int comps = size / 4;

                        for (int i = 0; i < comps; i++) {
                            int feature = unEncryptedData.readByteSwappedInt();
                            featureList.add(feature);
                            builder.append(feature + " ");
                        }

                        StringOut.println("FEATURE", builder.toString());
                        userSettingsTable.put(45, featureList);
                        break;
                    }
                    case 47:
                        String companyName = readPascalString(unEncryptedData);
                        this.addCompanyName(companyName);
                        break;

                    case 48:
                        String acceptedTime = readPascalString(unEncryptedData);
                        userSettingsTable.put(48, acceptedTime);
                        break;

                    case 545:
                        size = unEncryptedData.readByteSwappedInt();
                        int value = unEncryptedData.readByteSwappedInt();
                        // Each occurrence adds one restricted port to userData.
                        getUserData().addRestrictedOEPort(value);
                        break;

                    case 546:
                        size = unEncryptedData.readByteSwappedInt();
                        int dataComplete = unEncryptedData.readByteSwappedInt();
                        userSettingsTable.put(546, dataComplete);
                        break;

                    case 547:
                        //This is the server's public key sent in the login response. Save it for security operations
                        int publicKeySize = unEncryptedData.readByteSwappedInt();
                        // The key length is checked against the encrypted block size, so a bad
                        // length cannot force a huge allocation or a read past the data.
                        checkFieldLength(publicKeySize, encryptedData.length);
                        byte[] publicKey = new byte[publicKeySize];
                        unEncryptedData.readFully(publicKey, 0, publicKeySize);
                        if (secureSocketData != null) {
                            try {
                                secureSocketData.setServerPublicKey(publicKey);
                            }
                            catch (Exception e) {
                                StringOut.printException(e);
                            }
                        }
                        break;

                    case 548:
                        size = unEncryptedData.readByteSwappedInt();
                        // The size is read but only one byte is consumed, so this field must carry
                        // exactly one byte; a nonzero byte maps to TRUE. Fields 559, 1026 and 1027
                        // follow the same rule.
                        int require2FactorValue = unEncryptedData.readByte();
                        if (require2FactorValue == 0){
                            userSettingsTable.put(548, Boolean.FALSE);
                        }
                        else{
                            userSettingsTable.put(548, Boolean.TRUE);
                        }
                        break;

                    case 549:
                        size = unEncryptedData.readByteSwappedInt();
                        int debugLevel = unEncryptedData.readByteSwappedInt();
                        userSettingsTable.put(549, debugLevel);
                        break;

                    case 559:
                        size = unEncryptedData.readByteSwappedInt();
                        int companyMustMatch = unEncryptedData.readByte();
                        if (companyMustMatch == 0){
                            userSettingsTable.put(559, Boolean.FALSE);
                        }
                        else{
                            userSettingsTable.put(559, Boolean.TRUE);
                        }
                        break;

                    case 560: {
                        size = unEncryptedData.readByteSwappedInt();
                        int reqFieldID = unEncryptedData.readByteSwappedInt();
                        // Each field 560 carries one field ID, and repeated fields append to one
                        // list created on first use; initCustomerFieldSettings reads it after
                        // login. Field 561 builds its list the same way.
                        List<Integer> reqFieldList = (List<Integer>)userSettingsTable.get(560);
                        if (reqFieldList == null) {
                            reqFieldList = new ArrayList<Integer>();
                            userSettingsTable.put(560, reqFieldList);
                        }
                        reqFieldList.add(reqFieldID);
                        break;
                    }
                        
                    case 561: {
                        size = unEncryptedData.readByteSwappedInt();
                        Integer nonEmptyFieldID = unEncryptedData.readByteSwappedInt();
                        List<Integer> nonEmptyFieldList = (List<Integer>)userSettingsTable.get(561);
                        if (nonEmptyFieldList == null) {
                            nonEmptyFieldList = new ArrayList<Integer>();
                            userSettingsTable.put(561, nonEmptyFieldList);
                        }
                        nonEmptyFieldList.add(nonEmptyFieldID);
                        break;
                    }

                    case 562:
                        String sysName = readPascalString(unEncryptedData);
                        // Fields 562 to 568 and 572 are zero-terminated strings copied straight
                        // into the matching userData setters.
                        this.getUserData().setOESystemName(sysName);
                        break;
                        
                    case 563:
                        String pfClientID = readPascalString(unEncryptedData);
                        this.getUserData().setIdPClientID(pfClientID);
                        break;
                        
                    case 564:
                        String pfClientSecret = readPascalString(unEncryptedData);
                        this.getUserData().setIdPClientSecret(pfClientSecret);
                        break;
                        
                    case 565:
                        String pfURL = readPascalString(unEncryptedData);
                        this.getUserData().setIdPURL(pfURL);
                        break;

                    case 566:
                        String pfValidatorId = readPascalString(unEncryptedData);
                        this.getUserData().setPFValidatorId(pfValidatorId);
                        break;

                    case 567:
                        String pfAtmId = readPascalString(unEncryptedData);
                        this.getUserData().setPFAtmId(pfAtmId);
                        break;

                    case 568:
                        String pfEnvironment = readPascalString(unEncryptedData);
                        this.getUserData().setPFEnvironment(pfEnvironment);
                        break;

                    case 569:
                        size = unEncryptedData.readByteSwappedInt();
                        int sapiCompany = unEncryptedData.readByteSwappedInt();
                        this.getUserData().setSAPIUserCompany(sapiCompany);
                        break;

                    case 572:
                        String scope = readPascalString(unEncryptedData);
                        this.getUserData().setIdpScope(scope);
                        break;
                                                
                    case 852:
                        // Disclaimer block. 852 with value 0 opens it, and each disclaimer is
                        // expected as 853 (setDocName), 854 (setMacAddr) and 855
                        // (setDateAccepted). After that, 856 with value 0 continues to the next
                        // disclaimer and 856 with -1 ends the block. The list is stored under key
                        // 64 only when the block ends with -1 and holds at least one entry.
                        ArrayList<DisclaimerInfo> disclaimers = new ArrayList<DisclaimerInfo>(0);
                        size = unEncryptedData.readByteSwappedInt();
                        value = unEncryptedData.readByteSwappedInt();
                        while (value == 0) {
                            fid = unEncryptedData.readByteSwappedInt();
                            // Any other value after 856 also ends the loop, without storing the
                            // list.
                            if( fid == 856) {
                                // move to next disclaimer
                                size = unEncryptedData.readByteSwappedInt();
                                value = unEncryptedData.readByteSwappedInt();
                                if( value == -1 && disclaimers.size() > 0) {
                                    userSettingsTable.put(64, disclaimers);
                                }
                                continue;
                            }
                            DisclaimerInfo info = new DisclaimerInfo();
                            if( fid == 853) {
                                String doc_name = readPascalString(unEncryptedData);
                                info.setDocName(doc_name);
                            }
                         
                            fid = unEncryptedData.readByteSwappedInt();
                            if( fid == 854) {
                                String mac_addr = readPascalString(unEncryptedData);
                                info.setMacAddr(mac_addr);
                            }
                         
                            fid = unEncryptedData.readByteSwappedInt();
                            if( fid == 855) {
                                String date_accepted = readPascalString(unEncryptedData);
                                info.setDateAccepted(date_accepted);
                            }
                         
                            // add to disclaimers array
                            disclaimers.add(info);
                        }
                        break;
                        
                    case 1026:
                        size = unEncryptedData.readByteSwappedInt();
                        int sharedLogin = unEncryptedData.readByte();
                        if (sharedLogin == 0){
                            userSettingsTable.put(1026, Boolean.FALSE);
                        }
                        else{
                            userSettingsTable.put(1026, Boolean.TRUE);
                        }
                        break;
                    case 1027:
                        size = unEncryptedData.readByteSwappedInt();
                        int citrixValue = unEncryptedData.readByte();
                        if (citrixValue == 0){
                            userSettingsTable.put(1027, Boolean.FALSE);
                        }
                        else{
                            userSettingsTable.put(1027, Boolean.TRUE);
                        }
                        break;

                    case 1029:
                        size = unEncryptedData.readByteSwappedInt();
                        // The token is 8 bytes, read as a byte-swapped long.
                        secondaryLoginToken = unEncryptedData.readByteSwappedLong();
                        break;
                    
                    default:
                        // Unknown fields are skipped by their declared size, which keeps the
                        // reader aligned on the next field ID.
                        StringOut.println("*** WARNING: Unhandled server constant (" + fid + ")");

                        // read $length to put stream in right position to read next field ID
                        size = unEncryptedData.readByteSwappedInt();

                        // skip remaining bytes for data in FID
                        for (int i = 0; i < size; i++) {
                            unEncryptedData.readByte();
                        }
                } // end switch
            } // end while

            // if an error occurs during login, close connection
            if (error != 0) {
                // closeConnection ends this sub-connection; the code is still returned to the
                // caller.
                StringOut.println("SECURITY", "Error logging in: 0x" + Integer.toHexString(error));
                closeConnection();

                // if no error during login, set entitlements, start reading and send the version string
            } else {
                StringOut.println("SECURITY", "logged in connection:" + toString());

                // Entitlements are built from the whole static table. Reading then starts before
                // the version string and the info request go out, so their replies are handled.
                getUserData().setUserEntitlements(new UserEntitlements(userSettingsTable));
                initCustomerFieldSettings();
                startReading(false);
                sendVersionString();
                requestClientConnectionInfoString();
                startKeepAlive();
            }
        } else {
            // Any first field other than 1 is treated as login failure code 262.
            error = 262;
            StringOut.println("SECURITY", "Error logging in: 0x" + Integer.toHexString(error));
            closeConnection();
        }
        return error;
    }

    /**
     * Rejects a negative length or one larger than the whole encrypted block. Example: a 600-byte
     * field inside a 512-byte block throws IOException and aborts the login.
     */
    private static void checkFieldLength(int length, int available) throws IOException {
        if (length < 0 || length > available) {
            throw new IOException("Invalid field length in login response: " + length);
        }
    }

    /**
     * Sends the secondary login packet as message 8 under the output stream's lock. The payload is
     * versionPacket, the ints 2, 201 and 0, the zero-terminated user and domain, the local
     * address, the 8-byte secondary token and the zero-terminated description, all encrypted with
     * the login key. readClientLoginResponse parses the reply, and its code is returned.
     */
    private int finishLoginSecondary(MDCredentials credentials, long secondaryToken) throws IOException {
        StringOut.println("login connection:" + toString());

        synchronized(dataOutputStream){
            String userName = credentials.getUsername();
            String userDomain = credentials.getDomain();
            int packetSize = versionPacket.length + userName.getBytes().length + userDomain.getBytes().length + 2;
            
            packetSize+=16; //IP address
            packetSize+=8; //secondary token
            
            // description.length() counts chars while getBytes writes bytes; they match for
            // single-byte text.
            packetSize += description.length() + 1;

            //send header
            ByteBuffer buffer = generateLoginHeader((short) 0, (short) 8, clientAddress, clientPort, packetSize);
            
            buffer.put(versionPacket);
            buffer.putInt(2);
            buffer.putInt(201);
            buffer.putInt(0);

            buffer.put(userName.getBytes()); // userName
            buffer.put((byte) 0); // userName must be null terminated
            buffer.put(userDomain.getBytes());
            buffer.put((byte) 0); // neoUserDomain must be null terminated
            buffer.put(getLocalIPAddress());

            //Append the secondary token
            buffer.putLong(secondaryToken);
            
            //Description identifies the connection type that is being instantiated
            buffer.put(description.getBytes());
            buffer.put((byte) 0); // null terminate description

            //Now encrypt
            byte[] msg = loginSecureSocketData.encrypt(buffer.array());

            //Write the size of the encrypted block
            writeBSInt(msg.length);

            write(msg);
            flush();
        }

        // read return from server
        return readClientLoginResponse();
    }

    /**
     * Builds the 19-byte little-endian login header and leaves the buffer positioned after it for
     * the payload. The fields are group (2), message (2), a new request ID (4), sender address
     * (4), sender port as a short (2), the byte 0xff (1) and the payload length (4). Example:
     * nLength 300 gives a 319-byte buffer with 300 bytes left to fill.
     */
    private ByteBuffer generateLoginHeader(short nGroupKey, short nMessageType, int senderIPAddress, int senderIPPort, int nLength) {
        //construct the bytebuffer for the header- args: group key, message type, sender addr, sender port and length
        ByteBuffer buffer = ByteBuffer.allocate(nLength + 19); //length is the size of the payload, 19 is the header size
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        buffer.putShort(nGroupKey);
        buffer.putShort(nMessageType);
        buffer.putInt(NServerConnection.getNewRequestID()); //funcID
        buffer.putInt(senderIPAddress);
        // Only the low 16 bits of the port are kept; ports above 32767 become negative shorts with
        // the same bits.
        buffer.putShort((short) senderIPPort);
        buffer.put((byte) 0xff);
        buffer.putInt(nLength);

        return buffer;
    }

    /**
     * An exact, case-sensitive comparison; a null description returns false.
     */
    boolean isSecureConnection(){
        boolean isSecure = false;
        if ("secure".equals(description)){
            isSecure = true;
        }
        return isSecure;
    }
    
    /**
     * Returns the live list, so callers see later additions and can also modify it.
     */
    public ArrayList<String> getCompanyNames(){
        return companyNames;
        
    }
    private void addCompanyName(String companyName){
        companyNames.add(companyName);
    }


    /**
     * Processes a POE 4.1 encoded packet
     */
    @Override
	public void processPOE41Packet(POE41Packet packet) throws IOException {
        // Forwards a POE 4.1 packet to the OE reader only when it carries tag 2106 (the service
        // ID) and the parent has an OE reader; otherwise it is dropped. Request ID (2003),
        // completion flag (2102, nonzero means complete) and type (2101) are optional and default
        // to 0, false and 0. The whole payload goes on as a PacketInfo with message 11, the same
        // value tick type 11 uses.
        POE41Tag tag = packet.getTag(2106);
        if (tag != null &&
        	serverConnection.getOEReader() != null)
        {
            int serviceID = tag.getDataAsShort();
            int requestID = 0;
            boolean isComplete = false;
            int type = 0;
            POE41Tag requestIDTag = packet.getTag(2003);
            POE41Tag isCompleteIDTag = packet.getTag(2102);
            POE41Tag typeTag = packet.getTag(2101);
            if (requestIDTag != null)
            {
                requestID = requestIDTag.getDataAsInt();
            }
            if (isCompleteIDTag != null)
            {
                byte isCompleteInt = isCompleteIDTag.getDataAsByte();
                if (isCompleteInt != 0)
                {
                    isComplete = true;
                }
            }
            if (typeTag != null)
            {
                type = typeTag.getDataAsShort();
            }

            PacketInfo packetInfo = new PacketInfo(0, packet.getPayload(), 0, 
                packet.getPayloadSize(), requestID, serviceID, 0, 
                11, true, 0, isComplete, type);
            serverConnection.getOEReader().processPacket(packetInfo);
        }
    }

    /**
     *
     * @param index     this is where the next read will come from
     * @param bNewInfo  whether the packet contains any new info
     * @return the index after the last processed tick
     */
    public int processAllTicks(int errorCode, byte[] tickPacket, int index, boolean bNewInfo, int requestID, int serviceID) throws IOException {
        // Feeds consecutive ticks to processTick and returns the index after the last one. The
        // loop stops when a tick does not move the index forward, which always happens when
        // errorCode is nonzero. Example: a 70-byte packet with tick sizes 20 and 30 advances 0 →
        // 30 → 70 and returns 70.
        int packetLength = tickPacket.length;
        while (index < packetLength) {
            int lastIndex = index;
            index = processTick(errorCode, tickPacket, index, bNewInfo, requestID, serviceID); //get the index handled

            // stop if the tick did not advance the index
            if (index <= lastIndex) {
                break;
            }
        }
        return index;
    }

    /**
     * Handles one tick at index and returns the index of the next one: originalIndex + tickSize +
     * 10. Every tick has a 10-byte header (type, size, 2-byte length, 4-byte time, data feed,
     * field count), and tickSize counts only the bytes after it. A nonzero errorCode consumes
     * nothing. For 4352, a symbol named by the pending request's data gets an error TSymInfo if it
     * has none. The tick type chooses a reader on the parent or a local handler; unknown types are
     * logged.
     */
    @Override
    public int processTick(int errorCode, byte[] tickPacket, int index, boolean bNewInfo, int requestID, int serviceID) throws IOException {

        if (errorCode != 0) {
            //need to provide TSymInfo
            if (errorCode == 4352)
            {
                PendingRequest pendingRequest = getPendingRequest(requestID);

                if (pendingRequest != null)
                {
                    byte[] data = pendingRequest.getRequestData();
                    if( data != null ) {
                        String symbol = Util.createStringFromBytes(data, 0);

                        SymbolData symbolData = getServerPortfolioData().getSymbol(symbol);
                        if( symbolData != null ) {
                            TSymInfo tsi = symbolData.getTSymInfo();
                            // An existing TSymInfo is left untouched; only a symbol without one
                            // gets the placeholder, with the error code set and passed to
                            // setTSymInfo with true.
                            if (tsi == null) {
                                tsi = new TSymInfo();
                                tsi.setSymbol(symbol);
                                tsi.setErrorCode(errorCode);
                                symbolData.setTSymInfo(tsi, true);
                            }
                        }
                    }
                }
            }

            return index;
        }

        int originalIndex = index;

        int tickType = 0;
        try{
        	tickType = tickPacket[index++] & 0xff;
        }
        catch (ArrayIndexOutOfBoundsException ex){
        	StringOut.println("Index: " + index);
        }
        
        //The next byte is the size of the tick
        int tickSize = tickPacket[index++] & 0xff;

        //read the 2 byte NET length (highByte-lowByte)
        ByteSwap.BA2SHORT(tickPacket, index); // high byte then low byte don't need to do anything with this
        index += 2;

        // next 4 bytes are the time the server sent the packet
        int tickTime = ByteSwap.BA2INT(tickPacket, index); // high byte then low byte
        index += 4;

        // Also don't need this: data source is a byte
        int dataFeed = tickPacket[index++] & 0xff;

        // number of fields in data
        int numberFields = tickPacket[index++];

        // initialize client offset on first tick of packet (sometimes server is sending
        // tick time value of zero... so just ignore those for now)
        if (bClientTimeOffsetSet == false && tickTime != 0) {
        	//Send in tick type
        	if (tickType != 23){
                // The offset is set only once per process, from the first nonzero tick time on a
                // tick whose type is not 23.
                processClockMessage(tickTime, tickType);
        	}
        }

        // numberFields came from a signed byte, so counts above 127 reach the readers as negative
        // values. The PacketInfo points at the field data, 10 bytes past the tick start.
        PacketInfo packetInfo = new PacketInfo(0, tickPacket, 
            index, tickSize, requestID, serviceID, numberFields, 
            tickType, bNewInfo, tickTime, false, 0);
        // Types 1, 12, 27, 32 and 39 go to the quote reader, and 3 and 5 are consumed without
        // action. Type 67 reaches the auth reader only on the primary login connection.
        switch (tickType) {
            // quotes
            case 1:
            case 12:
            case 27:
            case 32:
            case 39:
                serverConnection.getQuoteReader().processPacket(packetInfo);
                break;
            case 2:
                serverConnection.getNewsReader().processPacket(packetInfo);
                break;
            case 3:
            case 5:
                break;
            case 8:
                processHistory(tickPacket, index, numberFields); //Process the history tick
                break;
            case 9:
                processMessage(tickPacket, index, numberFields);
                break;
            case 10:
                processStats(tickPacket, index, numberFields);
                break;
            case 11:
                serverConnection.getOEReader().processPacket(packetInfo);
                break;
            case 20: // the success or failure of a previous request
                processResponse(tickPacket, index, numberFields, tickTime,
                        bNewInfo);
                break;
            case 21:
                serverConnection.getAuthReader().processPacket(packetInfo);
                break;
            case 22:
                processField(tickPacket, index, numberFields);
                break;
            case 23:
                serverConnection.getFilterReader().processPacket(packetInfo);
                break;
            case 24:
                processUserField(tickPacket, index, numberFields, requestID);
                break;
            case 25:
                serverConnection.getMMReader().processPacket(packetInfo);
                break;
            case 28:
                serverConnection.getReverseFilterReader().processPacket(packetInfo);
                break;
            case 30:
            case 46:
                serverConnection.getCustomerFieldReader().processPacket(packetInfo);
                break;
            case 31:
                serverConnection.getEconomicIndicatorReader().processPacket(packetInfo);
                break;
            case 38:
                serverConnection.getNewsReader().processPacket(packetInfo);
                break;
            case 41:
                serverConnection.getMMReader().processPacket(packetInfo);
                break;
            case 48:
            case 49:
                serverConnection.getBlockPrintReader().processPacket(packetInfo);
                break;
            case 51:
                serverConnection.getLMEActiveReader().processPacket(packetInfo);
                break;
            case 52:
            case 53:
                serverConnection.getMMReader().processPacket(packetInfo);
                break;
            case 63:
                serverConnection.getMLSYieldSymbolReader().processPacket(packetInfo);
                break;
            case 67:
                // only the primary login connection passes these to the auth reader
                if (isPrimaryLogin) {
                    serverConnection.getAuthReader().processPacket(packetInfo);
                }
                break;
            default:
            	StringOut.println("default:" + tickType);
            	break;
		}
		// Returned for unknown types too, so one unrecognised tick does not stop processAllTicks
		// from moving on.
		return originalIndex + tickSize + 10;
	}
	/**
	 * Request ID of the exchange-group request whose reply becomes the news group; set through
	 * setNewsGroupRequestID.
	 */
	private int newsGroupRequestID;
	
	/**
	 * Parses an exchange-group reply of field ID and size ints: 19 starts it, 20 holds 4-byte
	 * exchange IDs and 21 ends it. The collected IDs are used only if requestID matches
	 * newsGroupRequestID, in which case they become the news group; any other reply is parsed and
	 * then discarded. Example: a field 20 of size 12 adds three IDs.
	 */
	private void processExchangeGroup(int errorCode, byte[] tickPacket, int index, int requestID, int numberFields) 
	{
		ArrayList<Integer> exchangeGroupList = new ArrayList<Integer>();
		
		boolean done = false;
		if(errorCode == 0){
			
			while(index < tickPacket.length && !done){
				int fieldID = ByteSwap.BA2INT(tickPacket, index);
				index += 4;
				
				int fieldSize = ByteSwap.BA2INT(tickPacket, index);
				index += 4;
				int fieldIndex = 0;				
				switch(fieldID){
					case 19: // exchange group begin
						ExchangeCode.log.debug("EXCHANGES", "[SUB_GET_EXCHANGE_GROUP] ---- SUB_GET_EXCHANGE_GROUP Begin ----");
						fieldIndex += 4;
						break;
					case 20: // exchange group ids
						//add to the exchange group
						while(fieldIndex + 4 <= fieldSize && index + fieldIndex + 4 <= tickPacket.length){
							int exchangeID = ByteSwap.BA2INT(tickPacket,index + fieldIndex);
							exchangeGroupList.add(exchangeID);
							StringOut.println("EXCHANGES", "[SUB_GET_EXCHANGE_GROUP] Adding Exchange ( " + exchangeID + " ) to the group list.");
							fieldIndex += 4;
						}
						break;
					case 21: // exchange group end
						//Done
						done = true;
						ExchangeCode.log.debug("EXCHANGES", "[SUB_GET_EXCHANGE_GROUP] ---- SUB_GET_EXCHANGE_GROUP End ----");
						break;
				}
				// A negative size, or one running past the packet, stops parsing. Otherwise the
				// next field starts fieldSize bytes on, whatever the case above read.
				if(fieldSize < 0 || fieldSize > tickPacket.length - index){
					break;
				}
				index += fieldSize;
			}
			
			if(requestID == newsGroupRequestID) {
				ExchangeCode.setNewsGroup(exchangeGroupList);
			}
		}
		else{
			ExchangeCode.log.debug("EXCHANGES", "[SUB_GET_EXCHANGE_GROUP] ---- SUB_GET_EXCHANGE_GROUP ERROR ---- Error Code was ( " + errorCode + " )");
		}
	}
	
	
	
	/**
	 * Updates names, descriptions and average-pricing flags of exchanges ExchangeCode already
	 * knows, from a 901 reply. On field 18 it calls setLegacyInfo and posts
	 * ExchangesCompleteEvent. Each field is skipped by its declared size after handling, so
	 * per-case offsets only matter within a field. done is never set here, so parsing runs to the
	 * end of the data.
	 */
	private void processExchangeInfo(int errorCode, byte[] tickPacket, int index, int requestID, int numberFields)
	{
		boolean done = false;
		if(errorCode == 0){
			while(index < tickPacket.length && !done){
				int fieldID = ByteSwap.BA2INT(tickPacket, index);
				index += 4;
				
				int fieldSize = ByteSwap.BA2INT(tickPacket, index);
				index += 4;
				int fieldIndex = 0;
				
				ExchangeCode exchangeCode;
				ExchangeCode newExchangeCode = null;
				
				switch(fieldID){
					case 16: // begin exchange info
						ExchangeCode.log.debug("EXCHANGES", "[SUB_GET_CLIENT_EXCHANGES] ---- SUB_GET_ALL_EXCHANGE_INFO Begin ----");
						break;
					case 17: // exchange data
						//get the exchange id
						int exchangeID = ByteSwap.BA2INT(tickPacket,index+fieldIndex);
						fieldIndex += 4;
						
						//get the long name
						int exchangeName = 0;
						// The scan also stops at the end of the packet, so an unterminated string
						// is cut there.
						while(index + fieldIndex + exchangeName < tickPacket.length && tickPacket[exchangeName + index + fieldIndex] != 0){
							exchangeName++;
						}
						String exchangeNameString = new String(tickPacket, index + fieldIndex, exchangeName);
						exchangeName++; //include null char
						fieldIndex += exchangeName;
						
						//get the exchange desc.
						int exchangeDescriptionName = 0;
						while(index + fieldIndex + exchangeDescriptionName < tickPacket.length && tickPacket[exchangeDescriptionName + index + fieldIndex] != 0){
							exchangeDescriptionName++;
						}
						String exchangeDescription = new String(tickPacket, index + fieldIndex, exchangeDescriptionName);
						exchangeDescriptionName++; //include null char
						fieldIndex += exchangeDescriptionName;
						
						// Only exchanges already present are updated; unknown IDs are ignored.
						exchangeCode = ExchangeCode.findExchangeCode(exchangeID);
						if(exchangeCode != null){
							exchangeCode.setExchangeName(exchangeNameString);
							exchangeCode.setExchangeDescription(exchangeDescription);
						}
						break;
						
					// Fields 200 and 201 each hold two ints that are read and discarded.
					case 200: // exchange threshold
						//threshold size, secondary threshold size.
						ByteSwap.BA2INT(tickPacket, index + fieldIndex);
						fieldIndex += 4;
						ByteSwap.BA2INT(tickPacket, index + fieldIndex);
						fieldIndex += 4;
						break;
					case 201: // bid clearing
						//bid clearing (auto bid).
						ByteSwap.BA2INT(tickPacket, index + fieldIndex);
						fieldIndex += 4;
						ByteSwap.BA2INT(tickPacket, index + fieldIndex);
						fieldIndex += 4;
						break;
					case 841: // average pricing supported
						//exchange id, get average pricing.
						int avePriceExchangeID = ByteSwap.BA2INT(tickPacket, index+fieldIndex);
						fieldIndex += 4;
						byte avePriceFlag = tickPacket[index+fieldIndex];
						fieldIndex++;
						newExchangeCode = ExchangeCode.getExchangeCodeFromList(avePriceExchangeID);
						
						if(newExchangeCode != null){
							newExchangeCode.setAveragePricingSupported(avePriceFlag != 0);
						}
						
						break;
					case 18: // end exchange data
						//Done
						ExchangeCode.setLegacyInfo();
						ExchangeCode.log.debug("EXCHANGES", "[SUB_GET_CLIENT_EXCHANGES] ---- SUB_GET_ALL_EXCHANGE_INFO End ----");
						sendExchangesCompleteEvent();
						break;
				}
				if(fieldSize < 0 || fieldSize > tickPacket.length - index){
					break;
				}
				index += fieldSize;
			}
		}
	}
	
	/**
	 * Handles the extended exchange request's result. Success parses the list. Code 261 falls back
	 * to the older 944 request, whose reply arrives in processGetClientExchangeOld. Any other code
	 * shows an error message through the Swing thread.
	 */
	private void processGetClientExchangeExtended(int errorCode, byte[] tickPacket, int index, int requestID, int numberFields){
		if(errorCode == 0){
			//new build arrays and build default list after start of new.
			processClientExchangeInfo(tickPacket, index, requestID, numberFields);
		}else if(errorCode == 261){
			// fall back and ask for the old way
			requestExchangeInfoOld();
		}else{
			SwingUtilities.invokeLater(new Runnable(){
				@Override
				public void run(){
					ExchangeCode.log.debug("EXCHANGES", "[SUB_GET_CLIENT_EXCHANGES_EXTENDED] Call Failed: Something is very wrong, showing message to user");
					
					ServerMessageEvent errorMessage = new ServerMessageEvent(new Object(), 8,
																			10,
																			40,
																			"Exchange Call Failed, No Exchange Information Present");
					EventRegistry.postEvent("ServerMessage", errorMessage);
				}
			});
		}
	}
	
	/**
	 * Parses the list on success, exactly as the extended path does; any error shows the message,
	 * with no further fallback.
	 */
	private void processGetClientExchangeOld(int errorCode, byte[] tickPacket, int index, int requestID, int numberFields){
		if(errorCode == 0){
			//new build arrays and build default list after start of new.
			processClientExchangeInfo(tickPacket, index, requestID, numberFields);
		}else{
			//something is very wrong.
			SwingUtilities.invokeLater(new Runnable(){
				@Override
				public void run(){
					ExchangeCode.log.debug("[SUB_GET_CLIENT_EXCHANGES] Call Failed: Something is very wrong, showing message to user");
					
					ServerMessageEvent errorMessage = new ServerMessageEvent(new Object(), 8,
																			10,
																			40,
																			"Exchange Call Failed, No Exchange Information Present");
					EventRegistry.postEvent("ServerMessage", errorMessage);
				}
			});
		}
	}
	
	
	
	/**
	 * Builds the exchange list from a 944 or 956 reply. Field 17 updates a known ExchangeCode and
	 * adds the exchange to the new list if it is missing. The 8xx fields set attributes on entries
	 * found with getExchangeCodeFromList, so they apply only to exchanges already in that list;
	 * unknown IDs are ignored. Field 18 rebuilds the arrays and default selection and posts
	 * ExchangesCompleteEvent. Each field is then skipped by its declared size.
	 */
	private void processClientExchangeInfo(byte[] tickPacket, int index, int requestID, int numberFields){
		boolean done = false;
		
		
	
		while(index < tickPacket.length && !done){
			int fieldID = ByteSwap.BA2INT(tickPacket, index);
			index += 4;
			
			int fieldSize = ByteSwap.BA2INT(tickPacket, index);
			index += 4;
			int fieldIndex = 0;
			
			ExchangeCode exchangeCode;
			ExchangeCode newExchangeCode = null;
			switch(fieldID){
				case 16:
					//begin exchanges
					ExchangeCode.log.debug("[SUB_GET_CLIENT_EXCHANGES] ---- SUB_GET_CLIENT_EXCHANGES Start ----");
					break;
				case 17: // exchange data
					//get the exchange id
					int exchangeID = ByteSwap.BA2INT(tickPacket,index+fieldIndex);
					fieldIndex += 4;
					
					//get the long name
					int exchangeName = 0;
					while(index + fieldIndex + exchangeName < tickPacket.length && tickPacket[exchangeName + index + fieldIndex] != 0){
						exchangeName++;
					}
					
					String exchangeNameString = new String(tickPacket, index + fieldIndex, exchangeName);
					exchangeName++; //include null char
					fieldIndex += exchangeName;
					
					//get the exchange desc.
					int exchangeDescriptionName = 0;
					while(index + fieldIndex + exchangeDescriptionName < tickPacket.length && tickPacket[exchangeDescriptionName + index + fieldIndex] != 0){
						exchangeDescriptionName++;
					}
					String exchangeDescription = new String(tickPacket, index + fieldIndex, exchangeDescriptionName);
					exchangeDescriptionName++; //include null char
					fieldIndex += exchangeDescriptionName;
					
					exchangeCode = ExchangeCode.findExchangeCode(exchangeID);
					if(exchangeCode != null){
						exchangeCode.setExchangeName(exchangeNameString);
						exchangeCode.setExchangeDescription(exchangeDescription);
					}
					
					//add to the list of exchanges.
					newExchangeCode = ExchangeCode.getExchangeCodeFromList(exchangeID);
					// The list entry is created only once; a repeated field 17 for the same ID
					// adds nothing here.
					if(newExchangeCode == null){
						ExchangeCode.newAddExchange(exchangeID, exchangeNameString, exchangeDescription);
					}
					break;
				case 200: // exchange threshold
					//threshold size, secondary threshold size.
					ByteSwap.BA2INT(tickPacket, index + fieldIndex);
					fieldIndex += 4;
					ByteSwap.BA2INT(tickPacket, index + fieldIndex);
					fieldIndex += 4;
					break;
				case 201: // bid clearing
					//bid clearing (auto bid).
					ByteSwap.BA2INT(tickPacket, index + fieldIndex);
					fieldIndex += 4;
					ByteSwap.BA2INT(tickPacket, index + fieldIndex);
					fieldIndex += 4;
					break;
				// Field 801, like 200 and 201, holds two ints that are skipped.
				case 801:
					ByteSwap.BA2INT(tickPacket, index + fieldIndex);
					fieldIndex += 4;
					ByteSwap.BA2INT(tickPacket, index + fieldIndex);
					fieldIndex += 4;
					break;
				// The arrays and the default list are rebuilt only when field 18 arrives.
				case 18:
					//end exchanges
					ExchangeCode.newBuildArrays();
					ExchangeSelectionUtil.buildDefaultList();
					ExchangeCode.log.debug("[SUB_GET_CLIENT_EXCHANGES] ---- SUB_GET_CLIENT_EXCHANGES End ----");
					sendExchangesCompleteEvent();
					break;
				case 841: // average pricing supported
					//exchange id, get average pricing.
					int avePriceExchangeID = ByteSwap.BA2INT(tickPacket, index+fieldIndex);
					fieldIndex += 4;
					byte avePriceFlag = tickPacket[index+fieldIndex];
					fieldIndex++;
					newExchangeCode = ExchangeCode.getExchangeCodeFromList(avePriceExchangeID);
					
					if(newExchangeCode != null){
						newExchangeCode.setAveragePricingSupported(avePriceFlag != 0);
					}
					
					break;
				case 837: // supported symbol type
					int symbolTypeID = ByteSwap.BA2INT(tickPacket, index+fieldIndex);
					fieldIndex += 4;
					
					int symbolType = 0;
					while(index + fieldIndex + symbolType < tickPacket.length && tickPacket[symbolType + index + fieldIndex] != 0){
						symbolType++;
					}
					String symbolTypeString = new String(tickPacket, index + fieldIndex, symbolType);
					symbolType++; //include null char
					fieldIndex += symbolType;
					
					newExchangeCode = ExchangeCode.getExchangeCodeFromList(symbolTypeID);
					if(newExchangeCode != null) {
						try {
							// The symbol type arrives as decimal text; text that does not parse is
							// ignored.
							int symbolTypeInt = Integer.parseInt(symbolTypeString);
							newExchangeCode.addSupportedSymbolType(symbolTypeInt);
						}
						catch(NumberFormatException nfe) {
							// Do nothing
						}
					}
					break;
				case 839: // MIC code
					int micCodeID = ByteSwap.BA2INT(tickPacket, index+fieldIndex);
					fieldIndex += 4;
					
					newExchangeCode = ExchangeCode.getExchangeCodeFromList(micCodeID);
					
					int micCode = 0;
					while(index + fieldIndex + micCode < tickPacket.length && tickPacket[micCode + index + fieldIndex] != 0){
						micCode++;
					}
					String micCodeString = new String(tickPacket, index + fieldIndex, micCode);
					micCode++; //include null character
					fieldIndex += micCode;
					
					if(newExchangeCode != null){
						newExchangeCode.setMicCode(micCodeString);
					}
					
					break;
					
				case 823: // lookup exchange
					int lookupExchangeID = ByteSwap.BA2INT(tickPacket, index+fieldIndex);
					fieldIndex += 4;
					byte lookupFlag = tickPacket[index+fieldIndex];
					fieldIndex++;
					newExchangeCode = ExchangeCode.getExchangeCodeFromList(lookupExchangeID);
					if(newExchangeCode != null){
						newExchangeCode.setLookupExchange(lookupFlag != 0);
					}
					break;
					
				case 840: // country code alpha-2
					int countryCode2ID = ByteSwap.BA2INT(tickPacket, index+fieldIndex);
					fieldIndex += 4;
					newExchangeCode = ExchangeCode.getExchangeCodeFromList(countryCode2ID);
					int countryCode2 = 0;
					while(index + fieldIndex + countryCode2 < tickPacket.length && tickPacket[countryCode2 + index + fieldIndex] != 0){
						countryCode2++;
					}
					String countryCodeString2 = new String(tickPacket, index + fieldIndex, countryCode2);
					countryCode2++; //include null character
					fieldIndex += countryCode2;
					
					if(newExchangeCode != null){
						newExchangeCode.setCountryCodeAlpha2(countryCodeString2);
					}
					break;
				case 825: // default exchange
					int defaultExchangeID = ByteSwap.BA2INT(tickPacket, index+fieldIndex);
					fieldIndex += 4;
					byte defaultFlag = tickPacket[index+fieldIndex];
					fieldIndex++;
					newExchangeCode = ExchangeCode.getExchangeCodeFromList(defaultExchangeID);
					if(newExchangeCode != null){
						newExchangeCode.setDefaultExchange(defaultFlag != 0);
					}
					break;
					
				case 824: // supported exchange
					int supportedExchangeID = ByteSwap.BA2INT(tickPacket, index+fieldIndex);
					fieldIndex += 4;
					byte supportFlag = tickPacket[index+fieldIndex];
					fieldIndex++;
					newExchangeCode = ExchangeCode.getExchangeCodeFromList(supportedExchangeID);
					if(newExchangeCode != null){
						newExchangeCode.setSupportedExchange(supportFlag != 0);
					}
					break;
				
				case 822: // ECN
					int ecnExchangeID = ByteSwap.BA2INT(tickPacket, index+fieldIndex);
					fieldIndex += 4;
					byte ecnFlag = tickPacket[index+fieldIndex];
					fieldIndex++;
					newExchangeCode = ExchangeCode.getExchangeCodeFromList(ecnExchangeID);
					if(newExchangeCode != null){
						newExchangeCode.setECN(ecnFlag != 0);
					}
					break;
				
				case 821: // international exchange
					int internationalExchangeID = ByteSwap.BA2INT(tickPacket, index+fieldIndex);
					fieldIndex += 4;
					byte international = tickPacket[index+fieldIndex];
					fieldIndex++;
					newExchangeCode = ExchangeCode.getExchangeCodeFromList(internationalExchangeID);
					if(newExchangeCode != null){
						newExchangeCode.setInternational(international != 0);
					}
					break;
			
				case 820: // securities and exchange key
					int securitiesAndExchangeKeyID = ByteSwap.BA2INT(tickPacket,index+fieldIndex);
					fieldIndex += 4;
					int securitiesAndExchangeKeyExchange = 0;
					while(index + fieldIndex + securitiesAndExchangeKeyExchange < tickPacket.length && tickPacket[securitiesAndExchangeKeyExchange + index + fieldIndex] != 0){
						securitiesAndExchangeKeyExchange++;
					}
					String securitiesAndExchangeKeyExchangeString = new String(tickPacket, index + fieldIndex, securitiesAndExchangeKeyExchange);
					securitiesAndExchangeKeyExchange++; //include null character
					fieldIndex += securitiesAndExchangeKeyExchange;
					newExchangeCode = ExchangeCode.getExchangeCodeFromList(securitiesAndExchangeKeyID);
					if(newExchangeCode != null){
						newExchangeCode.setSecuritiesAndExchangeKey(securitiesAndExchangeKeyExchangeString);
					}
					break;
					
				case 830: // time zone
					int timeZoneExchangeID = ByteSwap.BA2INT(tickPacket,index+fieldIndex);
					fieldIndex += 4;
					newExchangeCode = ExchangeCode.getExchangeCodeFromList(timeZoneExchangeID);
					int timeZoneExchange = 0;
					while(index + fieldIndex + timeZoneExchange < tickPacket.length && tickPacket[timeZoneExchange + index + fieldIndex] != 0){
						timeZoneExchange++;
					}
					String timeZoneExchangeString = new String(tickPacket, index + fieldIndex, timeZoneExchange);
					timeZoneExchange++; //include null character
					fieldIndex += timeZoneExchange;
					if(newExchangeCode != null){
						newExchangeCode.setTimeZoneString(timeZoneExchangeString);
					}
					break;
					
				case 827: // country code
					int countryCodeID = ByteSwap.BA2INT(tickPacket,index+fieldIndex);
					fieldIndex += 4;
					newExchangeCode = ExchangeCode.getExchangeCodeFromList(countryCodeID);
					int countryCode = 0;
					while(index + fieldIndex + countryCode < tickPacket.length && tickPacket[countryCode + index + fieldIndex] != 0){
						countryCode++;
					}
					String countryCodeString = new String(tickPacket, index + fieldIndex, countryCode);
					countryCode++; //include null character
					fieldIndex += countryCode;
					if(newExchangeCode != null){
						newExchangeCode.setCountryCode(countryCodeString);
					}
					break;
					
				case 826: // region
					int regionExchangeID = ByteSwap.BA2INT(tickPacket,index+fieldIndex);
					fieldIndex += 4;
					newExchangeCode = ExchangeCode.getExchangeCodeFromList(regionExchangeID);
					int regionType = 0;
					while(index + fieldIndex + regionType < tickPacket.length && tickPacket[regionType + index + fieldIndex] != 0){
						regionType++;
					}
					String regionString = new String(tickPacket, index + fieldIndex, regionType);
					regionType++;//include null character
					fieldIndex += regionType;
					
					if(newExchangeCode != null){
						newExchangeCode.setExchangeRegion(regionString);
					}
					break;
					
				// Fields 844, 845 and 846 set their flag to true by their presence alone; they
				// carry only the exchange ID.
				case 844: // supports user defined spreads
					int userSpreadExchangeID = ByteSwap.BA2INT(tickPacket, index+fieldIndex);
					fieldIndex += 4;
					newExchangeCode = ExchangeCode.getExchangeCodeFromList(userSpreadExchangeID);
					if(newExchangeCode != null){
						newExchangeCode.setUserDefinedSpreadsSupported(true);
					}
					break;
					
				case 845: // no market data exchange
					int noMDExchangeID = ByteSwap.BA2INT(tickPacket, index+fieldIndex);
					fieldIndex += 4;
					newExchangeCode = ExchangeCode.getExchangeCodeFromList(noMDExchangeID);
					if(newExchangeCode != null){
						newExchangeCode.setNoMDExchange(true);
					}
					break;
					
				case 846: // translation enabled
					int translationEnabledExchangeID = ByteSwap.BA2INT(tickPacket, index+fieldIndex);
					fieldIndex += 4;
					newExchangeCode = ExchangeCode.getExchangeCodeFromList(translationEnabledExchangeID);
					if(newExchangeCode != null){
						newExchangeCode.setTranslationEnabledExchange(true);
					}
					break;
			}
			if(fieldSize < 0 || fieldSize > tickPacket.length - index){
				break;
			}
			index += fieldSize;
		}
	}
	
	/**
	 * this is just kinda a convenience function
	 * 
	 * send an event notifying folks that we are all done with exchanges
	 */
	private void sendExchangesCompleteEvent(){
		
		// Posted on the ServerEventBus by both exchange parsers when field 18 ends their list.
		ServerEventBus.getInstance().post(new ExchangesCompleteEvent());

		
	}
	
	/**
	 * Reads center mappings from a 955 reply. Each 1452 field holds an exchange ID, a center
	 * number and a display string that fills the rest of the field except its last byte. Unlike
	 * the exchange parsers, the size check runs before the field is read. Example: a 14-byte field
	 * gives a string of 14 − 8 − 1 = 5 characters.
	 */
	private void processCenterMappings(int errorCode, byte[] tickPacket, int index, int requestID, int numberFields){
		boolean done = false;
		
		if(errorCode == 0){
			while(index < tickPacket.length && !done){
				int fieldID = ByteSwap.BA2INT(tickPacket, index);
				index += 4;
				
				int fieldSize = ByteSwap.BA2INT(tickPacket, index);
				index += 4;
				
				if(fieldSize < 0 || fieldSize > tickPacket.length - index){
					break;
				}
				
				switch(fieldID){
					case 1452:
						//center mapping
						int centerStringIndex = index;
						int exchangeID = ByteSwap.BA2INT(tickPacket, centerStringIndex);
						centerStringIndex += 4;
						int center = ByteSwap.BA2INT(tickPacket, centerStringIndex);
						centerStringIndex += 4;
						int stringLength = (index + fieldSize) - centerStringIndex - 1; 
						// Math.max keeps a field shorter than 9 bytes from producing a negative
						// length.
						String displayString = new String(tickPacket, centerStringIndex, Math.max(stringLength, 0));
						centerStringIndex += stringLength;
						CenterCode.addCenterMapping(exchangeID, center, displayString);
						break;
				}
				index += fieldSize;
			}
		}
		
	}
	
	/**
	 * Reads the level-1 to level-2 exchange map from a 904 reply. The first field header and a
	 * 4-byte value are consumed before the loop, so the opening field is expected to hold exactly
	 * 4 bytes. Fields 206 carry two ints and are advanced manually, and 205 consumes nothing. 207
	 * skips 4 bytes and ends. Other IDs are skipped by size, and a negative size ends parsing.
	 */
	private void processExchangeCodeMap(int errorCode, byte[] tickPacket, int index, int requestID, int numberFields){
		boolean done = false;
		if(errorCode == 0){
			
			//grab the field begin packet.
			int fieldID = ByteSwap.BA2INT(tickPacket, index);
			index += 4;
			
			int fieldSize = ByteSwap.BA2INT(tickPacket, index);
			index += 4;
			
			ByteSwap.BA2INT(tickPacket, index);
			index += 4;
			
			while(index < tickPacket.length && !done){
				fieldID = ByteSwap.BA2INT(tickPacket, index);
				index += 4;
				
				fieldSize = ByteSwap.BA2INT(tickPacket, index);
				index += 4;
				
				switch(fieldID){
					case 205:
						//Nothing for here, yet.
						break;
					case 206:
						//level 1 exchange id, corresponding level 2 id
						int level1Exchange = ByteSwap.BA2INT(tickPacket, index);
						index += 4;
						
						int level2Exchange = ByteSwap.BA2INT(tickPacket, index);
						index += 4;
						
						// The second int read is passed first, so addLevel2Mapping receives
						// (level2, level1).
						ExchangeCode.addLevel2Mapping(level2Exchange, level1Exchange);
						break;
						
					case 207:
						done = true;
						index += 4;
						break;
					
					default:
						if(fieldSize < 0){
							done = true;
						}
						else{
							index += fieldSize;
						}
							
						
				}
				
			}
			
		}
	}


    /**
     * Reads exchange mappings from a 951 reply, with the same opening as processExchangeCodeMap.
     * Fields 1201, 1203, 1204, 1205 and 1206 each hold a zero-terminated code followed by a 4-byte
     * exchange number, and index moves by what is read, not by their size. Example: "ABCD", 0 and
     * an int move 9 bytes. 1200 consumes nothing, and 1202 skips 4 bytes and ends. Other IDs are
     * skipped by size.
     */
    private void processUnsupportedExchangeMap(
      int errorCode,  byte[] tickPacket,
      int index, int requestID, int numberFields)
  {
    boolean done = false;


    if (errorCode == 0) // 0 is good, anything else is error!  errorCode is P1 of response packet header
    {

      int fieldID = ByteSwap.BA2INT(tickPacket, index);
      index += 4;
      int fieldSize = ByteSwap.BA2INT(tickPacket, index);
      index += 4;
      ByteSwap.BA2INT(tickPacket, index);
      index += 4;

      // read mapping fields until the end field
      while ((index < tickPacket.length) && (!done))
      {
        fieldID = ByteSwap.BA2INT(tickPacket, index);
        index += 4;
        fieldSize = ByteSwap.BA2INT(tickPacket, index);
        index += 4;

        switch (fieldID)
        {
          case 1201: // MIC exchange mapping
          {
            // Get null terminated string
            int anfoCodeExchangeLength = 0;
            while (tickPacket[anfoCodeExchangeLength + index] != 0)
            {
              anfoCodeExchangeLength++;
            }
            String micCodeExchangeString = new String(tickPacket, index, anfoCodeExchangeLength );

            anfoCodeExchangeLength++;
            index += anfoCodeExchangeLength;

            // Get international exchange code
            int internationalExchange = ByteSwap.BA2INT(tickPacket, index);
            index += 4;

            ExchangeCode.addMICCodeMapping(micCodeExchangeString, internationalExchange);

            break;
          }

          case 1200:
          {
            // nothing is consumed for this field
            break;
          }

          case 1203: // country code exchange mapping
          {
            // Get null terminated string
            int countryCodeLength = 0;
            while (tickPacket[countryCodeLength + index] != 0)
            {
              countryCodeLength++;
            }
            String countryCodeString = new String(tickPacket, index, countryCodeLength );

            countryCodeLength++;
            index += countryCodeLength;

            // Get international exchange code
            int intlExchange = ByteSwap.BA2INT(tickPacket, index);
            index += 4;

            ExchangeCode.addCountryCodeMapping(countryCodeString, intlExchange);

            break;
            
          }

          case 1204: // MIC option exchange mapping
          {
            // Get null terminated string
            int optionExchangeName = 0;
            while (tickPacket[optionExchangeName + index] != 0)
            {
              optionExchangeName++;
            }
            String micCodeOptionExchangeString = new String(tickPacket, index, optionExchangeName );

            optionExchangeName++;
            index += optionExchangeName;

            // Get international exchange code
            int internationalOptionExchange = ByteSwap.BA2INT(tickPacket, index);
            index += 4;

            ExchangeCode.addMICCodeOptionMapping(micCodeOptionExchangeString, internationalOptionExchange);


          break;
          }

          case 1205: // country code option exchange mapping
          {
            // Get null terminated string
            int optionCountryCodeLength = 0;
            while (tickPacket[optionCountryCodeLength + index] != 0)
            {
              optionCountryCodeLength++;
            }
            String countryCodeOptionString = new String(tickPacket, index, optionCountryCodeLength );

            optionCountryCodeLength++;
            index += optionCountryCodeLength;

            // Get international exchange code
            int intlOptionExchange = ByteSwap.BA2INT(tickPacket, index);
            index += 4;

            ExchangeCode.addCountryCodeOptionMapping(countryCodeOptionString, intlOptionExchange);


          break;
          }

          case 1206: // BBG code option exchange mapping
          {
            // Get null terminated string
            int BBGCodeLength = 0;
            while (tickPacket[BBGCodeLength + index] != 0)
            {
              BBGCodeLength++;
            }
            String BBGCodeOptionString = new String(tickPacket, index, BBGCodeLength );

            BBGCodeLength++;
            index += BBGCodeLength;

            // Get international exchange code
            int intlBBGOptionExchange = ByteSwap.BA2INT(tickPacket, index);
            index += 4;

            ExchangeCode.addBBGCodeOptionMapping(BBGCodeOptionString, intlBBGOptionExchange);



          break;
          }

          case 1202: // end of map
          {
            done = true;
            index += 4;
            break;
          }


          default:
          {
            index += fieldSize;
            break;
          }
        }

      }

    }

  }


  /**
   * Bundles are in the format of:
   *    950 - start of the bundle
   *    952 - currency key of the currency described by the following fields
   *    953 - the full name
   *    954 - name of the symbol mapping that the following symbol belongs to
   *    955 - the symbol for the current mapping
   *    956 - active status of the currency
   *    957 - the currency this currency depends on
   *    958 - the fixed ratio to the dependent currency
   *    959 - the currency key this rate is pegged to
   *    960 - whether or not this currency is fractional
   *    961 - whether or not the rate for the current mapping is inverted
   *    951 - end of bundle
   *
   *  This is what we expect from the server
   */
  private void processCurrencyMappingInfo(
      int errorCode, byte[] tickPacket,
      int index, int requestID, int numberFields)
  {
    // Keys are built from the active currency key. 952 sets it (trimmed, upper case) and clears
    // the mapping name, 954 sets the mapping name, and 955 and 961 need both. Example: key "usd"
    // and mapping "x" with symbol "$" add "usd_key"="USD" and "USD.Symbol.X"="$". Flags add
    // entries for one value only: 956 and 961 when the text starts with 'T', 960 when it starts
    // with 'F'.
    boolean done = false;
    if (errorCode == 0)
    {
      String activeCurrencyKey = null;
      int fieldID;
      int fieldSize;
      String activeMapCurrency = null;
      while ((index < tickPacket.length) && (!done))
      {
        fieldID = ByteSwap.BA2INT(tickPacket, index);
        index += 4;
        fieldSize = ByteSwap.BA2INT(tickPacket, index);
        index += 4;
        int fieldIndex = 0;

        switch (fieldID)
        {
          case 950: // start of bundle
          {
        	  // The "none" currency and its full name are added at every bundle start, before any
        	  // server entries.
        	  CurrencyBundle.CurrencyResourceBundle.add("none_key", "NONE");  //add the first one manually
              CurrencyBundle.CurrencyResourceBundle.add("NONE" + ".Full", "None");  //add the first one manually
        	  break;
          }
          case 951: // end of bundle
          {
        	  // Marks the bundle as loaded from the server before posting CurrenciesCompleteEvent,
        	  // then ends parsing.
        	  StringOut.println("CURRENCY", "CURRENCY BUNDLE MAPPING LOADED FROM SERVER");
        	  CurrencyBundle.setCurriencesToServerCall();
        	  ServerEventBus.getInstance().post(new CurrenciesCompleteEvent());
        	  done = true;
        	  break;
          }
          case 952: // currency key
          {
        	  // Each string case finds the zero byte, then moves one byte here and fieldSize bytes
        	  // at the loop end, so a string field advances fieldSize + 1 bytes in total.
        	  while (tickPacket[index + fieldIndex] != 0)
              {
                fieldIndex++;
              }
              String currencyKey = new String(tickPacket, index, fieldIndex).trim().toUpperCase();
              index += 1;
              
              // A repeated key equal to the active one adds nothing, but the mapping name is still
              // cleared below.
              if (currencyKey != null && currencyKey.length() > 0
                      && !currencyKey.equals(activeCurrencyKey)) {
                  CurrencyBundle.CurrencyResourceBundle.add(currencyKey.toLowerCase() + "_key", currencyKey.toUpperCase());
                  activeCurrencyKey = currencyKey;
              }
              activeMapCurrency = null;
              break;
          }
          case 953: // full name
          {
        	  while (tickPacket[index + fieldIndex] != 0)
              {
                fieldIndex++;
              }
              String exchangeDesc = new String(tickPacket, index, fieldIndex).trim();
              index += 1;
              if (activeCurrencyKey != null && exchangeDesc != null && exchangeDesc.length() > 0) {
                  CurrencyBundle.CurrencyResourceBundle.add(activeCurrencyKey + ".Full", exchangeDesc);
              }
          	  break;
          }
          
          case 954: // symbol mapping name
          {
        	  while (tickPacket[index + fieldIndex] != 0)
              {
                fieldIndex++;
              }
              String symbolName = new String(tickPacket, index, fieldIndex );
              index += 1;
              
              activeMapCurrency = symbolName.toUpperCase();
              break;
          }
          
          case 955: // symbol for the current mapping
          {
        	  while (tickPacket[index + fieldIndex] != 0)
              {
                fieldIndex++;
              }
              String symbolValue = new String(tickPacket, index, fieldIndex).trim();
              index += 1;
              if (activeCurrencyKey != null && activeMapCurrency != null && symbolValue != null && symbolValue.length() > 0) {
                  CurrencyBundle.CurrencyResourceBundle.add(activeCurrencyKey + ".Symbol" + '.' + activeMapCurrency, symbolValue.toUpperCase());
              }
              break;
          }
          
          case 956: // active flag
          {
        	  while (tickPacket[index + fieldIndex] != 0)
              {
                fieldIndex++;
              }
              String activeFlag = new String(tickPacket, index, fieldIndex).trim();
              index += 1;
              if (activeCurrencyKey != null && activeFlag != null && activeFlag.length() > 0) {
                  // Only text starting with an upper-case 'T' counts; "true" in lower case adds
                  // nothing.
                  if (activeFlag.indexOf('T') == 0) {
                      CurrencyBundle.CurrencyResourceBundle.add(activeCurrencyKey + ".Active", "true");
                  }
              }          
          	  break;
          }
          
          case 957: // dependent currency
          {
        	  while (tickPacket[index + fieldIndex] != 0)
              {
                fieldIndex++;
              }
              String dependentCurrency = new String(tickPacket, index, fieldIndex).trim();
              index += 1;
              if (activeCurrencyKey != null && dependentCurrency != null && dependentCurrency.length() > 0) {
                  CurrencyBundle.CurrencyResourceBundle.add(activeCurrencyKey + ".DependentCurrency", dependentCurrency.toUpperCase());
              }
          	  break;
          }
          
          case 958: // dependent fixed ratio
          {
        	  while (tickPacket[index + fieldIndex] != 0)
              {
                fieldIndex++;
              }
              String fixedRatio = new String(tickPacket, index, fieldIndex).trim();
              index += 1;
              if (activeCurrencyKey != null && fixedRatio != null && fixedRatio.length() > 0) {
                  CurrencyBundle.CurrencyResourceBundle.add(activeCurrencyKey + ".DependentFixedRatio", fixedRatio);
              }
          	  break;
          }
          
          case 959: // pegged to currency key
          {
        	  while (tickPacket[index + fieldIndex] != 0)
              {
                fieldIndex++;
              }
              String pegged = new String(tickPacket, index, fieldIndex).trim();
              index += 1;
              if (activeCurrencyKey != null && pegged != null && pegged.length() > 0) {
                  CurrencyBundle.CurrencyResourceBundle.add(activeCurrencyKey + ".Pegged", pegged.toUpperCase());
              }
          	  break;
          }
          
          case 960: // fractional flag
          {
        	  while (tickPacket[index + fieldIndex] != 0)
              {
                fieldIndex++;
              }
              String fractional = new String(tickPacket, index, fieldIndex).trim();
              index += 1;
              if (activeCurrencyKey != null && fractional != null && fractional.length() > 0) {
                  if (fractional.indexOf('F') == 0) {
                      CurrencyBundle.CurrencyResourceBundle.add(activeCurrencyKey + ".Fractional", "false");
                  }
              }
          	  break;
          }
          
          case 961: // invert flag
          {
        	  while (tickPacket[index + fieldIndex] != 0)
              {
                fieldIndex++;
              }
              String invert = new String(tickPacket, index, fieldIndex).trim();
              index += 1;
              if (activeCurrencyKey != null && activeMapCurrency != null && invert != null && invert.length() > 0) {
                  if (invert.indexOf('T') == 0) {
                      CurrencyBundle.CurrencyResourceBundle.add(activeCurrencyKey + ".Invert" + '.' + activeMapCurrency, "true");
                  }
              }
          	  break;
          }
          
          default:
          {
        	  StringOut.println("CURRENCY", "[CURRENCY_BUNDLE_Unknown: " + fieldID +  "]");
            break;
          }
        }
        // Unknown IDs are also skipped by their size, after being logged.
        index += fieldSize;
      }
    }
    else
    {
    	StringOut.println("CURRENCY", "CURRENCY BUNDLE CALL FAILED, Using default currency bundle file");
    }
  }
  
  /**
   * Handles a settings-body reply found in pendingSettings by request ID; replies without an entry
   * are ignored. Success stores the bytes and, on the first load, saves them back in the 2017_1
   * layout through saveSetting. An error resends the request until the SettingsData's retry limit,
   * then posts a ServerMessage. Either way the error code is recorded, the old entry is removed
   * and listeners are notified, so they also see errors that were retried.
   */
  private void processGetLayoutBody(
		  int errorCode, byte[] tickPacket,
		  int index, int requestID) {
	Integer requestIDInteger = requestID;
    SettingsData settingsData = pendingSettings.get(requestID); 
    if( settingsData != null )
    {
      String settingsName = settingsData.getName();
      int settingsType = settingsData.getType();
      String msg = "in processGetLayoutBody() " + settingsType + ":" + settingsName;
      StringOut.println("SETTINGS_DATA", msg);

      if( errorCode == 0 ) // positive response
      {
        settingsData.setUnZippedData( tickPacket );

        if (settingsName.equals("windowtype")) {
        	String text = "windowtype setting received from auth server: " + settingsData;
        	StringOut.printWindow(text);
        }

        if( userData.getIs2017LoadFirstTime() )
        {
          StringOut.println( "SETTINGS_DATA", "First time load, saving layout body to 2017 " +settingsType + ":" + settingsName );
          saveSetting(settingsType, settingsName, tickPacket, userData.getUserID(), userData.getDomain() );
        }
        else
        {
          StringOut.println( "SETTINGS_DATA", "Pulled layout body from 2017 " + settingsType + ":" + settingsName);
        }
      }
      else // negative response
      {
        StringOut.println("SETTINGS_DATA", "SUB_GET_LAYOUT_BODY error : 0x" + Integer.toHexString(errorCode) );
        if( ! settingsData.isExceedsRequestCount() )
        {
          StringOut.println( "SETTINGS_DATA", "re-requesting layout body.");
          // On first load the 806 request is resent; otherwise the 815 request. Both register the
          // same SettingsData under a new request ID.
          if( userData.getIs2017LoadFirstTime() )
          {
            StringOut.println( "SETTINGS_DATA", "re-requesting layout body.");
            sendReadSettingsBody( settingsData );
          }
          else
          {
            StringOut.println( "SETTINGS_DATA", "re-requesting layout body (2017).");
            send2017ReadSettingsBody( settingsData );
          }
        }
        else // error and settingsData has maxed out its retries
        {
          StringOut.println( "SETTINGS_DATA", "exceeds request count.");
          String message = "The setting or layout named : " + settingsData.getName() + " was unable to be downloaded.  Error : 0x" + Integer.toHexString(errorCode);
          ServerMessageEvent event = new ServerMessageEvent(this, 8, 10, 20, message);
          EventRegistry.postEvent("ServerMessage", event);
        }
      }
      settingsData.setErrorCode( errorCode );
      // Removal uses the old request ID, so the new entry from a resend stays pending.
      pendingSettings.remove( requestIDInteger ); 
      settingsData.notifyListeners();
    }

  }
  

  

  /**
   * Parses a settings-name list (reply to 805 or 814): a type int, a count int and that many
   * zero-terminated names, read only when data is present and there is no error. If the listener
   * is an NSettingsListResultsListener, it gets the error code, the type (-1 if not read) and the
   * names. Example: type 3, count 2, "A", 0, "BC", 0 gives ["A", "BC"].
   */
  private void processGetLayouts(
    int errorCode, byte[] tickPacket,      
    int index, int numberFields, PendingRequest pendingRequest)
  {
    int type = -1;
    List<String> settingsNames = new ArrayList<String>();

    if (tickPacket.length - index > 0)
    {
      // Check for error
      if (errorCode == 0)
      {
        // Positive response, no error
        type = ByteSwap.BA2INT(tickPacket, index);
        index += 4;

        int numberOfLayouts = ByteSwap.BA2INT(tickPacket, index);
        index += 4;

        for (int i = 0; i < numberOfLayouts; i++)
        {
          // Get null terminated layout name
          int layoutNameLength = 0;
          while (tickPacket[layoutNameLength + index] != 0)
          {
            layoutNameLength++;
          }
          String layoutNameString = new String(tickPacket, index, layoutNameLength );
          layoutNameLength++;
          index += layoutNameLength;
          settingsNames.add( layoutNameString );
        }

      }

    }

    NRequestListener listener = pendingRequest.getListener();
    if (listener instanceof NSettingsListResultsListener)
    {
      ((NSettingsListResultsListener) listener).settingsListResult( errorCode, type, settingsNames );
    }

  }


  private void processHistory(
    byte[] tickPacket,      
    int index, int numberFields)
  {

  }


  /**
   * Sets the static offset to the tick time minus the client clock in whole seconds, then logs the
   * resulting server time. Example: tick time 5,000,100 against client seconds 5,000,000 gives an
   * offset of 100.
   */
  private void processClockMessage(
                                   int secondaryMessage, int tickType)
  {
    long currentLongClientTime = System.currentTimeMillis();
    int currentClientTime = (int)(currentLongClientTime / 1000);
    int messageClientTimeOffset = secondaryMessage - currentClientTime;

    setClientTimeOffset(messageClientTimeOffset);
    int foo= calcCurrentServerSeconds();

    
    StringOut.println( "current Server time = " + foo);


    StringOut.println("messageClientTimeOffset = " + messageClientTimeOffset + " tickType:" + tickType);
  }

  /**
   * Also sets the flag that stops processTick from calling processClockMessage again.
   */
  private static void setClientTimeOffset(int inClientTimeOffset) {
    clientTimeOffset = inClientTimeOffset;
    bClientTimeOffsetSet = true;
  }


  /**
   * Zero until the first qualifying tick sets it.
   */
  public static int getClientTimeOffset() {
    return clientTimeOffset;
  }


  /**
   * Client clock seconds plus the offset; before any offset is set this is just the client clock.
   * The millisecond count is divided and cut to int seconds.
   */
  public static int calcCurrentServerSeconds( ) {
    long currentLongClientTime = System.currentTimeMillis();
    int currentClientTime = (int)(currentLongClientTime / 1000);

    return currentClientTime + clientTimeOffset;
  }

  private void processStats(
    byte[] tickPacket,      
    int index, int numberFields)
  {

  }
  
  
  /*
   * Subscription response packet(s)
   */
  private void processResponse(
      byte[] tickPacket,      
      int index, int numberFields, int tickTime,
                               boolean bNewInfo) throws IOException {
    // Parses one response fragment: a 28-byte header, then the body, which is added to the pending
    // request. The header holds reserved bytes, structure size, MIME type, service ID, request ID,
    // error code, fragment byte and a one-byte body length. A nonzero fragment byte dispatches the
    // collected body through processRequestPacket under the pending request's message. An error
    // code triggers reporting. A fragment byte of exactly 1 also completes the requested symbol
    // and removes the pending request.
    int outBodyMIMEType;
    int fragment;

    ByteSwap.BA2SHORT(tickPacket, index); // reserved
    index += 2;
    ++index;  //structure size
    outBodyMIMEType = 0xff & tickPacket[index++];
  
    int serviceID = ByteSwap.BA2SHORT(tickPacket, index);
    index += 2;
    ByteSwap.BA2SHORT(tickPacket, index); // reserved
    index += 2;
    int requestID = ByteSwap.BA2INT(tickPacket, index);
    index += 4;
    ByteSwap.BA2INT(tickPacket, index); // reserved
    index += 4;
    
    ByteSwap.BA2SHORT(tickPacket, index); // reserved
    index += 2;
    
    int errorCode = ByteSwap.BA2INT(tickPacket, index);
    index += 4;
    ByteSwap.BA2INT(tickPacket, index); // reserved
    index += 4;
    
    fragment = 0xff & tickPacket[index++];
    
    // The body length is one byte, so a fragment carries at most 255 body bytes.
    int outBodyLength = 0xff & tickPacket[index++];

    
    // Find request
    PendingRequest pendingRequest = getPendingRequest(requestID);
    if (pendingRequest == null) {
    	StringOut.println("MESSAGE", "Pending request missing for requestID:" + requestID);
    }

    if (pendingRequest != null) {
      // add all response message to the returnedInfo buffer

      if (outBodyMIMEType == 31) { // compressed body
        // MIME type 31 marks the collected body as compressed.
        pendingRequest.setIsCompressed( true );
      }
      pendingRequest.addResponseInfo(tickPacket, index, outBodyLength);

      if (fragment != 0) {
        pendingRequest.setStopTime();
        if (true == logResponseTime) {

          
          String pendingString = pendingRequest.toString(true);
          
          StringOut.println("MESSAGE", pendingString);
        }

        byte[] responseArray = pendingRequest.getReturnedInfo();
        short requestMessage = pendingRequest.getMessage();

        if (responseArray != null) {
          // A compression error recorded by the pending request replaces the server's code.
          if (pendingRequest.getCompressionError() != 0) {
            errorCode = pendingRequest.getCompressionError();
          }

          // A NullPointerException inside any handler is caught and logged here, so one bad reply
          // does not stop the reader.
          try {
            PacketInfo packetInfo = new PacketInfo(
                errorCode,
                responseArray, 0, responseArray.length,
                requestID,
                serviceID,
                numberFields,
                requestMessage,
                bNewInfo,
                tickTime,
                false,
                0);

            processRequestPacket(packetInfo);
          }
          catch (java.lang.NullPointerException e) {
            StringOut.println("processResponse is null in processRequestPacket: bad response. " + "requestMessage: "
                + requestMessage);
          }
        }
        else {
          StringOut.println("MESSAGE", "bad response. requestMessage: " + requestMessage);
        }
      }
    }

    // handle errors
    if (errorCode != 0) {

      // get error code as hex string
      String codeString = "0x" + Integer.toHexString(errorCode);

      // if this is a response to a pending request, report the error
      if (pendingRequest != null) {

        String pendingString = "code=" + codeString + " " + pendingRequest.toString(true);
        
        StringOut.println("MESSAGE", pendingString);

        short requestMessage = pendingRequest.getMessage();
        switch (requestMessage) {
          case 806:
          case 815:
          {
            // For failed settings-body requests, any thread waiting on the SettingsData is woken
            // and its entry is dropped.
            Integer requestIDInteger = requestID;
            SettingsData settingsData = pendingSettings.get(requestID);

            if( settingsData != null ) {
              // wake any thread waiting on this setting
              synchronized( settingsData ) {
                settingsData.notifyAll();
              }
              pendingSettings.remove( requestIDInteger );
            }
            break;
          }
        }

        String symbolStr = pendingRequest.findSymbolString();

        String errorMessage = pendingRequest.getErrorMessage(errorCode, symbolStr);
        if (errorMessage != null) {

          SymbolData symbolInQuestion = pendingRequest.getRequestedIdentifier();
          if (symbolInQuestion != null) {
            // A failed symbol shows "n/a" in attribute 4151.
            symbolInQuestion.putAttribute(new StringAD(4151, "n/a"));
          }

          // These four codes are only logged, never posted as messages.
          if (errorCode == 8207 || errorCode == 8206 ||
              errorCode == 259 || errorCode == 4352) {
            StringOut.println("MESSAGE", errorMessage);

          }
          else {
            // 4352 is already taken by the branch above, so with the ignoreSymbolNotFound property
            // set only 4110 is silenced here.
            if (Boolean.getBoolean("ignoreSymbolNotFound") && (errorCode == 4352 || errorCode == 4110)) {
              // these errors are ignored completely when the property is set
            }
            else {
              // 8213 is posted with severity 40; other codes with 10.
              int severity = errorCode == 8213 ? 40 : 10;
              ServerMessageEvent event = new ServerMessageEvent(this, 8, 0, severity, errorMessage);

              EventRegistry.postEvent("ServerMessage", event);
            }
          }

          // notify subscription failure listeners unless the failure is one of the excluded cases
          if (!((pendingRequest.getMessage() == 2209) && (errorCode == 8207))
              && (pendingRequest.getRequestedIdentifier() == null ||
                  !pendingRequest.getRequestedIdentifier().isRequestedThroughBloomberg())
              && !(errorCode == 4110 && requestMessage == 1284)) {
            // Failure listeners are skipped for 8207 on message 2209, for symbols requested
            // through the alternate connection, and for 4110 on 1284, which processRequestPacket
            // retries with the no-rights request.
            getServerPortfolioData().notifySubscriptionFailedListeners(pendingRequest.findOriginalSymbolString());
          }
        }
      }
    }

    // if this is a blast packet, remove pending request
    if (fragment == 1) {
      if (pendingRequest != null) {
        // While isBloombergConnected reports true, a 4110 on 1284, 1227, 2298 or 2601 leaves the
        // symbol incomplete. Any-option symbols are also not completed by the retry messages 2634
        // and 2299.
        if( UserDataImpl.isBloombergConnected()) {
          if( errorCode != 4110 ||
              (pendingRequest.getMessage() != 1284 &&
               pendingRequest.getMessage() != 1227 &&
               pendingRequest.getMessage() != 2298 &&
               pendingRequest.getMessage() != 2601)) {
            SymbolData requestIdentifier = pendingRequest.getRequestedIdentifier();
            if( requestIdentifier != null && !requestIdentifier.isRequestedThroughBloomberg()) {
              // any-option symbols are not completed by these two request messages
              if( requestIdentifier.isAnyOption() ) {
                if( pendingRequest.getMessage() != 2634 && pendingRequest.getMessage() != 2299 ) {
                  requestIdentifier.setRequestComplete( true);
                }
              }
              else {
                requestIdentifier.setRequestComplete( true);
              }
            }
          }
        }
        else {
          // Otherwise only a 4110 on 1284 leaves the symbol incomplete, since that request is
          // retried.
          if( !(errorCode == 4110 && pendingRequest.getMessage() == 1284)) {
            SymbolData requestIdentifier = pendingRequest.getRequestedIdentifier();
            if( requestIdentifier != null && !requestIdentifier.isRequestedThroughBloomberg()) {
              requestIdentifier.setRequestComplete( true, pendingRequest.getMessage());
            }
          }
        }
      }

        // Runs for every fragment byte of 1, even when no pending request was found.
        removePendingRequest(requestID);
    }
  }

	/**
	 * Dispatches a complete reply by the request message stored in its PacketInfo, which
	 * processResponse takes from the pending request. Most messages go to a reader on the parent;
	 * others go to local parsers, listener callbacks or static helpers. On 4110, messages 1227,
	 * 1284, 1552 and 2298 send a no-rights variant through the parent. On 261, message 2298
	 * resubscribes the requested symbol. Unknown messages are logged with the pending request's
	 * message.
	 */
	protected void processRequestPacket(PacketInfo packetInfo) throws IOException {

		int code = packetInfo.getErrorCode();
		byte[] responseArray = packetInfo.getTickPacket();
		int requestID = packetInfo.getRequestID();
		int serviceID = packetInfo.getServiceID();
		int numberFields = packetInfo.getNumberFields();

		PendingRequest pendingRequest = getPendingRequest(requestID);
		short requestMessage = 0;
		if (pendingRequest != null) {
			requestMessage = pendingRequest.getMessage();
		}

		switch (packetInfo.getMessage()) {

		case 480:
			IPAddressesTest.processRetrieveIPAddresses(serverConnection, packetInfo);
			break;

		case 525:
			Disclaimers.processRetrieveDisclaimer(packetInfo);
			break;

		case 526:
			Disclaimers.processAvailableDisclaimers(serverConnection, packetInfo);
			break;

		case 527:
			processCurrencyMappingInfo(code, responseArray, 0, requestID, numberFields);
			break;

		case 531:
			processGetSettlementDateResponse(code, responseArray, requestID);
			break;

		// responses that need no handling
		case 550:
		case 802:
		case 807:
		case 816:
		case 1201:
		case 1205:
		case 1229:
		case 1230:
		case 1232:
		case 1250:
		case 1252:
		case 1253:
		case 1258:
		case 1290:
		case 1606:
		case 1607:
		case 2001:
		case 2295:
		case 3000:
		case 3303:
		case 3304:
			break;

		case 551:
			processPushUserString(packetInfo, requestID);
			break;

		case 805:
		case 814:
			// The pending request is looked up again so processGetLayouts can reach its listener.
			processGetLayouts(code, responseArray, 0, numberFields, getPendingRequest(requestID));
			break;

		case 806:
		case 815:
			processGetLayoutBody(code, responseArray, 0, requestID);
			break;

		case 900:
			processExchangeGroup(code, responseArray, 0, requestID, numberFields);
			break;

		case 901:
			processExchangeInfo(code, responseArray, 0, requestID, numberFields);
			break;

		case 904:
			processExchangeCodeMap(code, responseArray, 0, requestID, numberFields);
			break;

		case 944:
			processGetClientExchangeOld(code, responseArray, 0, requestID, numberFields);
			break;

		case 951:
			processUnsupportedExchangeMap(code, responseArray, 0, requestID, numberFields);
			break;

		case 955:
			processCenterMappings(code, responseArray, 0, requestID, numberFields);
			break;

		case 956:
			processGetClientExchangeExtended(code, responseArray, 0, requestID, numberFields);
			break;

		case 958:
			UserInformation.processUserInformation(packetInfo);
			break;

		case 960:
		case 991:
			UserInformation.processSecureQuestions(packetInfo);
			break;

		case 965:
		case 967:
		case 968:
		case 969:
			serverConnection.getAuthReader().processPacket(packetInfo);
			break;

		case 974:
			serverConnection.getAuthReader().processPacket(packetInfo);
			break;

		case 979:
			serverConnection.getAuthReader().processPacket(packetInfo);
			break;

		case 985:
			UserInformation.processCountries(packetInfo);
			break;

		case 986:
			UserInformation.processStateProvinces(packetInfo);
			break;

		case 989:
		case 997:
		case 2302:
		case 2303:
		case 21206:
		case 21210:
			serverConnection.getAuthReader().processPacket(packetInfo);
			break;

		// ---------[ FILTERS ]------------------------------------------------
		case 1208:
		case 2003:
			serverConnection.getFilterReader().processPacket(packetInfo);
			break;

		// ----------[ TIMESALES ]---------------------------------------------------
		case 1214:
			processTicks(code, responseArray, 0, false, requestID, serviceID);
			break;

		case 1216:
		case 1218:
		case 2227:
		case 2228:
		case 2229:
		case 2233:
		case 2234:
		case 2277:
		case 2278:
		case 2501:
			serverConnection.getMMReader().processPacket(packetInfo);
			break;

		// ---------[ OPTION CHAIN ]--------------------------------------------
		case 1223:
		case 2223:
		case 2603:
		case 2605:
		case 2624:
		case 2625:
		case 2633:
			serverConnection.getOptionChainReader().processPacket(packetInfo);
			break;

		case 1226:
			processTicks(code, responseArray, 0, false, requestID, serviceID);
			break;

		case 1227:
			// 4110: no rights for this request, retry with the alternate request
			if (code == 4110) {
				serverConnection.sendResolveOptionSymbolNoRights(pendingRequest);
			} else {
				processAllTicks(code, responseArray, 0, false, requestID, serviceID);
			}
			break;

		case 1228:
			processAllTicks(code, responseArray, 0, false, requestID, serviceID);
			break;

		case 1261:
		case 1293:
		case 1295:
		case 1296:
		case 1297:
		case 1298:
		case 2110:
		case 2111:
		case 2112:
		case 2113:
		case 2115:
		case 2116:
		case 2206:
		case 2207:
			serverConnection.getFieldServerReader().processPacket(packetInfo);
			break;

		case 1263:
			serverConnection.getReverseFilterReader().processPacket(packetInfo);
			break;

		case 1265:
		case 1267:
		case 1268:
		case 1269:
		case 1273:
		case 1281:
			serverConnection.getCustomerFieldReader().processPacket(packetInfo);
			break;

		case 1276:
			removeFieldRequest(requestID);
			break;

		case 1277:
			removeFieldRequest(requestID);
			break;

		// ----------[ QUOTES ]---------------------------------------------------
		case 1284:
		case 1552:
			if (code == 4110) {
				serverConnection.sendResoveSymbolNoRights(pendingRequest);
			} else {
				processTicks64(code, responseArray, 0, false, requestID, serviceID, getPendingRequest(requestID));
			}
			break;

		case 1287:
			processResolveString(code, responseArray, 0, false, requestID, serviceID);
			break;

		case 1299:
			processResolveWildString(code, responseArray, 0, false, requestID, serviceID);
			break;

		case 1311:
			processTickRuleTables(packetInfo, false);
			break;

		case 1317:
			processTickRuleTables32(packetInfo);
			break;

		// ----------[ NEWS ]---------------------------------------------------
		case 1402:
		case 1415:
		case 1416:
		case 1417:
			serverConnection.getNewsReader().processPacket(packetInfo);
			break;

		// Exchange Symbol Response
		case 1500:
			processResolveString(code, responseArray, 0, requestID);
			break;

		case 1501:
		case 2601:
			processAllTicks(code, responseArray, 0, false, requestID, serviceID);
			break;

		case 1505:
			serverConnection.getQuoteReader().processPacket(packetInfo);
			break;

		case 1515: {
			// The reply body is read as text and parsed as an integer, which becomes the source of
			// the DB_Dump_Done event.
			String byteValue = new String(responseArray);
			Integer iValue = Util.parseInt(byteValue);
			EventObject event = new EventObject(iValue);
			EventRegistry.postEvent("DB_Dump_Done", event);
		}
			break;

		case 1516:
			processExchangeSymbols(packetInfo, requestID);
			break;

		case 1521:
		case 1527:
			processTicks64(code, responseArray, 0, false, requestID, serviceID, getPendingRequest(requestID));
			break;

		case 1553:
			processFuturesSymbolList(packetInfo, requestID);
			break;

		case 1555:
			processFutureExchangeList(packetInfo, requestID);
			break;

		case 1556:
		case 2299:
		case 2634:
			processTicks64(code, responseArray, 0, false, requestID, serviceID, getPendingRequest(requestID));
			break;

		// ----------[ HISTORY ]---------------------------------------------------
		case 1600:
		case 1601:
		case 1602:
		case 1611:
		case 1612:
		case 1613:
		case 1614:
		case 1616:
		case 1700:
		case 1702:
		case 1703:
			serverConnection.getHistoryReader().processPacket(packetInfo);
			break;

		case 2100:
			processAllTicks(code, responseArray, 0, false, requestID, serviceID);
			break;

		case 2209:
			processExtendedSymbol(code, responseArray, 0, false, requestID, serviceID);
			break;

		case 2213:
			processChangePasswordReply(code, responseArray, 0, requestID, numberFields);
			break;

		case 2214:
		case 2240:
		case 2241:
		case 2266:
			serverConnection.getCustomerFieldReader().processPacket(packetInfo);
			break;

		case 2225:
		case 2226:
			processExtendedOptionSymbol(code, responseArray, 0, false, requestID, serviceID);
			break;

		case 2235:
			processSymbolExchangeList(packetInfo, requestID);
			break;

		case 2242:
		case 2243:
		case 3822:
		case 3828:
			processExtendedSymbolWithName(code, responseArray, 0, false, requestID, serviceID);
			break;

		case 2245:
		case 2253:
		case 2254:
			processRSAAuthentication(code, packetInfo);
			break;

		case 2261:
		case 8400:
		case 8401:
		case 8402:
		case 8403:
		case 8405:
		case 8406:
		case 8407:
		case 8408:
			serverConnection.getCustomerFieldReader().processPacket(packetInfo);
			break;

		case 2269:
			printServerConnectionInfoString(packetInfo);
			break;

		case 2276:
			serverConnection.getRouterReader().processPacket(packetInfo);
			break;

		case 2279:
			processResponseFrom_RM_FORWARD_HTTP_REQUEST(packetInfo, requestID);
			break;

		case 2285:
			processOAuthTokenResponse(packetInfo);
			break;

		case 2298:
			if (code == 4110) {
				serverConnection.sendResolveOptionOrphanSymbolNoRights(pendingRequest);
			} else if (code == 261) {
				// resubscribe the originally requested symbol
				if (pendingRequest != null) {
					SymbolData requestedSymbol = pendingRequest.getRequestedIdentifier();
					if (requestedSymbol != null) {
						serverConnection.subscribeSymbol(requestedSymbol, true);
					}
				}
			} else {
				processAllTicks(code, responseArray, 0, false, requestID, serviceID);
			}
			break;

		// symbol lookup response
		case 3812:
		case 3813:
		case 3814:
		case 3815:
		case 3817:
		case 3818:
		case 3835:
		case 3836:
		case 3838:
		case 3839:
		case 3846:
			processSymbolLookup(packetInfo, requestID);
			break;

		case 6909:
			StringOut.println("MESSAGE", "Request Message: " + requestMessage + " SUB_USER_DEBUG_FILES_DUMP");
			break;

		case 8000:
		case 8001:
			serverConnection.getBlockPrintReader().processPacket(packetInfo);
			break;

		case 10600:
			serverConnection.getLMEActiveReader().processPacket(packetInfo);
			break;

		case 14701:
			processUserDefinedSpreadSymbol(packetInfo, requestID);
			break;

		case 22800:
			InAppCampaignCommunications.processRetrieveCampaigns(packetInfo);
			break;

		case 23000:
		case 23001:
		case 23004:
		case 23010:
		case 23011:
		case 23012:
		case 23013:
			serverConnection.getMLSYieldSymbolReader().processPacket(packetInfo);
			break;

		default:
			StringOut.println("MESSAGE", "Unknown requestMessage: " + requestMessage);
			break;
		}
	}

	/**
	 * Stores a successful 2269 reply in the master user as text, after dropping one trailing zero
	 * byte; error replies are ignored.
	 */
	private void printServerConnectionInfoString(PacketInfo packetInfo) {
		if (packetInfo.getErrorCode() == 0) {
			byte[] responseArray = packetInfo.getTickPacket();
			int arrayLength = responseArray.length;
			// Last array member is null terminator
			if (arrayLength > 0 && responseArray[arrayLength - 1] == 0) {
				arrayLength--;
			}
			String result = new String(responseArray, 0, arrayLength);
			StringOut.println("logServerConnectionInfoString: " + result);
			setServerConnectionInfo(result);
		}
	}

	private void processPushUserString(PacketInfo packetInfo, int requestID) {
		// push strings are read but not handled
		packetInfo.getTickPacket();
	}

	/**
	 * Retries a symbol subscription after a 4110 reply as group 14, message 1556. The copy gets a
	 * new request ID and the original request data and is registered as a new pending request, so
	 * its reply arrives as 1556.
	 */
	protected void sendResoveSymbolNoRights(PendingRequest pendingRequest) {
		PendingRequest newPendingRequest = new PendingRequest(pendingRequest);
		int newRequestID = NServerConnection.getNewRequestID();
		newPendingRequest.setRequestID(newRequestID);
		newPendingRequest.setGroup((short) 14);
		newPendingRequest.setMessage((short) 1556);
		byte[] data = newPendingRequest.getRequestData();
		send((short) 14, (short) 1556, newPendingRequest, data, true);
	}

	/**
	 * Same retry for option subscriptions: group 25, message 2634.
	 */
	protected void sendResolveOptionSymbolNoRights(PendingRequest pendingRequest) {
		PendingRequest newPendingRequest = new PendingRequest(pendingRequest);
		int newRequestID = NServerConnection.getNewRequestID();
		newPendingRequest.setRequestID(newRequestID);
		newPendingRequest.setGroup((short) 25);
		newPendingRequest.setMessage((short) 2634);
		byte[] data = newPendingRequest.getRequestData();
		send((short) 25, (short) 2634, newPendingRequest, data, true);
	}

	/**
	 * Same retry for orphan option subscriptions: group 25, message 2299.
	 */
	protected void sendResolveOptionOrphanSymbolNoRights(PendingRequest pendingRequest) {
		PendingRequest newPendingRequest = new PendingRequest(pendingRequest);
		int newRequestID = NServerConnection.getNewRequestID();
		newPendingRequest.setRequestID(newRequestID);
		newPendingRequest.setGroup((short) 25);
		newPendingRequest.setMessage((short) 2299);
		byte[] data = newPendingRequest.getRequestData();
		send((short) 25, (short) 2299, newPendingRequest, data, true);
	}

	/**
	 * Turns an RSA authentication result into a message and always posts an RSAAuthenticationEvent
	 * with the code, which 8450 may replace. For 8450 the reply's PIN rules are parsed. The block
	 * must start with a 1750 field whose data fits. Fields are then read until 1751 or until fewer
	 * than 8 bytes remain, taking 1752 as the minimum and 1753 as the maximum PIN length. Example:
	 * 1752 = 6 and 1753 = 8 produce "between 6 and 8". Codes not listed, including 0, post an
	 * empty message.
	 */
	private void processRSAAuthentication(final int errorCode, final PacketInfo packetInfo) {
		String errMessage = "";
		int resultCode = errorCode;
		switch (errorCode) {
		case 261:
		case 8210:
			errMessage = "Your connection does not allow RSA Authentication. "
					+ "\nPlease contact your administrator or account manager.\n +1 800 555-0100";
			break;
		case 8192:
			errMessage = "Your RSA Passcode is invalid.";
			break;
		case 8448:
			errMessage = "RSA Login Error. \nPlease contact your administrator or account manager.\n +1 800 555-0100";
			break;
		case 8449:
			errMessage = "<html>Due to prior failed authentications.<br>"
					+ "Pease enter next passcode to confirm your authentication:</html>";
			break;
		case 8450:
			int minLength = 0;
			int maxLength = 0;
			byte[] responseArray = packetInfo.getTickPacket();
			if (responseArray.length == 0) {
				// An empty 8450 reply is reported as 8448 with the generic error text.
				resultCode = 8448;
				errMessage = "RSA Login Error. \nPlease contact your administrator or account manager.\n +1 800 555-0100";
				break;
			}
			int index = packetInfo.getIndex();
			int fidValue = ByteSwap.BA2INT(responseArray, index);
			index += 4;
			int fidSize = ByteSwap.BA2INT(responseArray, index);
			index += 4;
			if (fidValue == 1750 && fidFits(responseArray, index, fidSize)) { // Start of RSA Required Data Block
				index += fidSize;
				while (fidValue != 1751 && index <= responseArray.length - 8) { // REQUIRED_RSA_PIN_ATTRS_END
					fidValue = ByteSwap.BA2INT(responseArray, index);
					index += 4;
					fidSize = ByteSwap.BA2INT(responseArray, index);
					index += 4;
					// A field whose size runs past the data stops parsing; lengths read so far are
					// kept.
					if (!fidFits(responseArray, index, fidSize)) {
						break;
					}
					switch (fidValue) {
					case 1752: // MINIMUM_RSA_PIN_LENGTH
						minLength = ByteSwap.BA2INT(responseArray, index);
						break;
					case 1753: // MAXIMUM_RSA_PIN_LENGTH
						maxLength = ByteSwap.BA2INT(responseArray, index);
						break;
					default:
						break;
					}
					index = index + fidSize;
				}
			}
			errMessage = "<html>You need to create a new PIN.<br>Your PIN must be between " + minLength + " and "
					+ maxLength + " characters long.<br>"
					+ "You can not re-use any of your last 3 PINs.<br><br>Please enter your new PIN:</html>";
			break;
		case 8451:
			errMessage = "Please enter your RSA Passcode:";
			break;
		default:
			break;
		}
		final RSAAuthenticationEvent event = new RSAAuthenticationEvent(this, resultCode, errMessage);
		EventRegistry.postEvent("RSAAuthenticationEvent", event);
	}

	/**
	 * Maps the change-password result to a message and posts it as a ServerMessage, at level 10 on
	 * success and 30 otherwise.
	 */
	private void processChangePasswordReply(int errorCode, byte[] responseArray, int index, int requestID,
			int numberFields) {
		String serverMessage = "";
		int level = 30;
		switch (errorCode) {
		case 0:
			serverMessage = "Password change was successfull";
			level = 10;
			break;
		case 259:
			serverMessage = "Password change failed. Reason: Old password does not match";
			break;
		case 261:
			serverMessage = "Change Password service not available";
			break;
		case 4114:
			serverMessage = "Password change failed. Database error";
			break;
		case 8207:
			serverMessage = "Change Password service not available";
			break;
		default:
			serverMessage = "Password change failed. Reason: " + errorCode;
			break;
		}
		ServerMessageEvent event = new ServerMessageEvent(this, 8, 0, level, serverMessage);
		EventRegistry.postEvent("ServerMessage", event);
	}

	/**
	 * A failed 1317 request falls back to 1311, whose reply is parsed with one-byte exchange
	 * codes.
	 */
	private void processTickRuleTables32(PacketInfo packetInfo) {
		// on failure fall back to the request with one-byte exchange codes
		if (packetInfo.getErrorCode() != 0) {
			sendGetTickRuleTables((short) 1311);
			return;
		}
		processTickRuleTables(packetInfo, true);
	}

	/**
	 * Loads tick-size rules into ExchangeIncrements. The reply must start with field 300, whose
	 * data is not skipped, so that field is expected to carry none. Fields are then read until 306
	 * or until fewer than 8 bytes remain. 301 sets the current exchange and 302 the current table
	 * ID, and each 303 rule is added under both; 306 sorts the tables.
	 */
	private void processTickRuleTables(PacketInfo packetInfo, boolean fourbyteExchange) {
		final int TICKSIZERULE_START_ALL_TABLES = 300;
		final int TICKSIZERULE_EXCHANGE_ID = 301;
		final int TICKSIZERULE_TABLE_ID = 302;
		final int TICKSIZERULE_RULE = 303;
		final int TICKSIZERULE_STOP_ONE_TABLE = 304;
		final int TICKSIZERULE_STOP_EXCHANGE = 305;
		final int TICKSIZERULE_STOP_ALL_TABLES = 306;
		byte[] responseArray = packetInfo.getTickPacket();
		if (responseArray.length == 0) {
			return;
		}
		int index = packetInfo.getIndex();
		int fidValue = ByteSwap.BA2INT(responseArray, index);
		index += 4;
		int fidSize = ByteSwap.BA2INT(responseArray, index);
		index += 4;
		if (fidValue == TICKSIZERULE_START_ALL_TABLES) {
			String currentTableID = null;
			int currentExchange = -1;
			while (fidValue != TICKSIZERULE_STOP_ALL_TABLES && index <= responseArray.length - 8) {
				fidValue = ByteSwap.BA2INT(responseArray, index);
				index += 4;
				fidSize = ByteSwap.BA2INT(responseArray, index);
				index += 4;
				if (!fidFits(responseArray, index, fidSize)) {
					break;
				}
				switch (fidValue) {
				// -------[ FID values for a specific table ]------------------
				// Exchange code
				case TICKSIZERULE_EXCHANGE_ID:
					if (fourbyteExchange) {
						currentExchange = ByteSwap.BA2INT(responseArray, index);
					} else {
						// One-byte exchanges are read unsigned, so 0xC8 becomes 200.
						currentExchange = responseArray[index] & 0xFF;
					}
					break;
				// ID of this table
				case TICKSIZERULE_TABLE_ID:
					currentTableID = fidString(responseArray, index, fidSize);
					break;
				// Rule for this id
				case TICKSIZERULE_RULE:
					String ruleString = fidString(responseArray, index, fidSize);
					ExchangeIncrements.addRule(currentExchange, currentTableID, ruleString);
					break;
				// -------[ End of specific table ]----------------------------
				case TICKSIZERULE_STOP_ONE_TABLE:
					currentTableID = fidString(responseArray, index, fidSize);
					break;
				case TICKSIZERULE_STOP_EXCHANGE:
					// 305 always reads a single byte, even when fourbyteExchange is true.
					currentExchange = responseArray[index] & 0xFF;
					break;
				case TICKSIZERULE_STOP_ALL_TABLES:
					ExchangeIncrements.sortTables();
					break;
				default:
					break;
				}
				// Every field, known or not, is skipped by its declared size.
				index = index + fidSize;
			}
		}
	}

	/**
	 * Answers a 1555 request. The pending request is fetched and removed first, and its listener
	 * is used only if it is a FuturesExchangeRequestListener. The reply starts with 1254; each
	 * following 1253 field's exchange number is mapped through ExchangeCode.getExchangeCode and
	 * appended until 1255. The list, or the error code, goes to the listener.
	 */
	private void processFutureExchangeList(PacketInfo packetInfo, int requestID) {
		FuturesExchangeRequestListener futuresListener = null;
		PendingRequest pendingRequest = getPendingRequest(requestID);
		removePendingRequest(requestID);
		NRequestListener listener = pendingRequest.getListener();
		if (listener instanceof FuturesExchangeRequestListener) {
			// if here, we can send the result to the listener, which is waiting
			futuresListener = (FuturesExchangeRequestListener) listener;
		}
		if (packetInfo.getErrorCode() == 0) {
			byte[] responseArray = packetInfo.getTickPacket();
			if (responseArray.length == 0) {
				futuresListener.errorReceived(0);
				return;
			}
			List<ExchangeCode> exchangeList = new ArrayList<ExchangeCode>();
			int index = packetInfo.getIndex();
			int fidValue = ByteSwap.BA2INT(responseArray, index);
			index += 4;
			int fidSize = ByteSwap.BA2INT(responseArray, index);
			index += 4;

			// The data of the 1254 start field is skipped before the list fields are read.
			if (fidValue == 1254 && fidFits(responseArray, index, fidSize)) {
				index = index + fidSize;
				while (fidValue != 1255 && index <= responseArray.length - 8) {
					fidValue = ByteSwap.BA2INT(responseArray, index);
					index += 4;
					fidSize = ByteSwap.BA2INT(responseArray, index);
					index += 4;
					if (!fidFits(responseArray, index, fidSize)) {
						break;
					}
					switch (fidValue) {
					case 1255:
						break;
					case 1253:
						int exchange = ByteSwap.BA2INT(responseArray, index);
						ExchangeCode exCode = ExchangeCode.getExchangeCode(exchange);
						exchangeList.add(exCode);
						break;
					default:
						break;
					}
					index = index + fidSize;
				}
			}
			if (futuresListener != null) {
				futuresListener.exchangesReceived(exchangeList);
			}
		} else {
			if (futuresListener != null) {
				futuresListener.errorReceived(packetInfo.getErrorCode());
			}
		}
	}

	/**
	 * Answers a 1553 request with a future root, its legs and its spreads. After the 1250 start:
	 * 1252 sets the root, 1253 sets the exchange used by the legs that follow, 1257 gives a leg
	 * name whose next field's first int is the leg date, and 1258 a spread name, until 1251.
	 * Example: 1253 = 7, then 1257 "ABC" with a date field gives FutureLeg("ABC", date, 7).
	 */
	private void processFuturesSymbolList(PacketInfo packetInfo, int requestID) {
		FuturesSymbolRequestListener futuresListener = null;
		PendingRequest pendingRequest = getPendingRequest(requestID);
		removePendingRequest(requestID);
		NRequestListener listener = pendingRequest.getListener();
		if (listener instanceof FuturesSymbolRequestListener) {
			// if here, we can send the result to the listener, which is waiting
			futuresListener = (FuturesSymbolRequestListener) listener;
		}
		if (packetInfo.getErrorCode() == 0) {
			byte[] responseArray = packetInfo.getTickPacket();

			if (responseArray.length == 0) {
				futuresListener.errorReceived(0);
				return;
			}
			String root = "";
			int exchange = 0;
			List<FutureLeg> legs = new ArrayList<FutureLeg>();
			List<String> spreads = new ArrayList<String>();
			int index = packetInfo.getIndex();
			int fidValue = ByteSwap.BA2INT(responseArray, index);
			index += 4;
			int fidSize = ByteSwap.BA2INT(responseArray, index);
			index += 4;

			if (fidValue == 1250 && fidFits(responseArray, index, fidSize)) {
				// REQ_FID_FRQ_FUT_ROOT_BEGIN
				index = index + fidSize;
				while (fidValue != 1251 && index <= responseArray.length - 8) { // REQ_FID_FRQ_FUT_ROOT_END
					fidValue = ByteSwap.BA2INT(responseArray, index);
					index += 4;
					fidSize = ByteSwap.BA2INT(responseArray, index);
					index += 4;
					if (!fidFits(responseArray, index, fidSize)) {
						break;
					}
					switch (fidValue) {
					case 1251: // REQ_FID_FRQ_FUT_ROOT_END
						break;
					case 1252: // REQ_FID_FRQ_FUT_ROOT_TOKEN
						root = fidString(responseArray, index, fidSize);
						break;

					case 1253:
						exchange = ByteSwap.BA2INT(responseArray, index);
						break;
					case 1257:
						String legName = fidString(responseArray, index, fidSize);
						// The date field is consumed here: its header is read without checking its
						// ID, and the loop's final skip then moves past its data.
						index = index + fidSize;
						if (index > responseArray.length - 8) {
							fidSize = 0;
							break;
						}
						fidValue = ByteSwap.BA2INT(responseArray, index);
						index += 4;
						fidSize = ByteSwap.BA2INT(responseArray, index);
						index += 4;
						if (!fidFits(responseArray, index, fidSize)) {
							// A date field that does not fit ends parsing by moving index to the
							// end.
							index = responseArray.length;
							fidSize = 0;
							break;
						}
						int jDate = ByteSwap.BA2INT(responseArray, index);
						FutureLeg leg = new FutureLeg(legName, jDate, exchange);
						legs.add(leg);
						break;
					case 1258:
						String spread = fidString(responseArray, index, fidSize);
						spreads.add(spread);
						break;
					default:
						StringOut.println("SYMBOL",
								"Future Symbol List Response: Unknown fid " + Integer.toString(fidValue));
					}
					index = index + fidSize;
				}
			}
			if (futuresListener != null) {
				futuresListener.dataReceived(root, exchange, legs, spreads);
			}
		} else {
			if (futuresListener != null) {
				futuresListener.errorReceived(packetInfo.getErrorCode());
			}
		}
	}

	/**
	 * True when index lies within the array and fidSize bytes remain from it; comparing against
	 * data.length - index keeps index + fidSize from overflowing. Example: length 20, index 12:
	 * size 8 fits, size 9 does not.
	 */
	private static boolean fidFits(byte[] data, int index, int fidSize) {
		return index >= 0 && index <= data.length && fidSize >= 0 && fidSize <= data.length - index;
	}

	/**
	 * Drops the field's last byte, its zero terminator; a size of 0 gives an empty string instead
	 * of a negative length.
	 */
	private static String fidString(byte[] data, int index, int fidSize) {
		return new String(data, index, Math.max(fidSize - 1, 0));
	}

    /**
     * Resolve response for symbol conflicts, providing a list of available exchanges as record fields.
     */
    private void processSymbolExchangeList(PacketInfo packet, int requestID)
    {
        // Collects the entitled exchanges on which a symbol is listed (reply to 2235), then
        // narrows them by the region priority in settings. After the 947 start, each 948 field
        // holds a sub-field with a 2-byte ID, a 1-byte size and a 1-byte type. Symbol sub-fields
        // 19 and 2336 give a TSymInfo. Its exchange is kept when login field 14 lists it and
        // ExchangeCode knows it, without duplicates. Other fields are skipped by size until 949.
        FuturesExchangeRequestListener exchangesListener = null;
        PendingRequest pendingRequest = getPendingRequest(requestID);
        removePendingRequest(requestID);
        StringOut.println("SYMBOL", "Received resolve symbol conflict (RM_RES_MULTI_SYMBOL) requestId = " + requestID);
        NRequestListener listener = pendingRequest.getListener();
        if (listener instanceof FuturesExchangeRequestListener)
        {
            exchangesListener = (FuturesExchangeRequestListener) listener;
        }

        if (packet.getErrorCode() == 0)
        {
            byte[] tickPacket = packet.getTickPacket();
            if (tickPacket.length == 0)
            {
                exchangesListener.errorReceived(0);
                return;
            }
            List<ExchangeCode> exchangeList = new ArrayList<>();
            TSymInfo tsym = null;

            int index = packet.getIndex();
            int fid = ByteSwap.BA2INT(tickPacket, index);
            index += 4;
            int size = ByteSwap.BA2INT(tickPacket, index);
            index += 4;
            //check fasserver field ID for full fields
            if (fid == 947)
            {
                index += size;//skip records list
                while (fid != 949)
                {
                    fid = ByteSwap.BA2INT(tickPacket, index);
                    index += 4;
                    size = ByteSwap.BA2INT(tickPacket, index);
                    index += 4;

                    switch (fid)
                    {
                        case 948:
                        {
                            int fid2 = ByteSwap.BA2SHORT(tickPacket, index);
                            index += 2;
                            int size2 = tickPacket[index++] & 0xff;
                            int type = tickPacket[index++] & 0xff;
                            switch (fid2)
                            {
                                case 19://org SYMBOL FID
                                case 2336://extended SYMBOL FID
                                    if (fid2 == 2336)
                                    {
                                        //if exists, sets tSymInfo from the extended symbol field
                                        tsym = FieldServerReader.processSymbolFieldExtended(tickPacket, index);
                                    } else
                                    {
                                        //if exists, sets tSymInfo from the symbol field
                                        tsym = FieldServerReader.processSymbolField(tickPacket, index);
                                    }
                                    //now get the exchange
                                    String exchange = "";
                                    if (tsym != null)
                                    {
                                        int exchangeInt = tsym.getExchangeInt();

                                        String entitled = "";
                                        HashMap<Integer, Object> loginResponseSettings = UserData.getMasterUser().getCurrentServerConnection()
                                                                                                 .getLoginResponseSettings();
                                        List<?> entitledExchangeList = (List<?>) loginResponseSettings.get(14);
                                        // Uses the exchange list that the master user's current
                                        // connection stored from login field 14.
                                        if (entitledExchangeList.contains((Integer) exchangeInt))
                                        {
                                            ExchangeCode exCode = ExchangeCode.findExchangeCode(exchangeInt);
                                            if (exCode != null)
                                            {
                                                if (!exchangeList.contains(exCode))
                                                {
                                                    exchangeList.add(exCode);
                                                }
                                            }
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // The 948 path advances 4 sub-header bytes plus size2, not the outer
                            // size, so the outer size is expected to equal size2 + 4.
                            index += size2;//skip data
                            continue;
                        }
                        default:
                        {
                            index += size;
                            continue;
                        }
                    }//switch
                }//while
            }
            // filter by exchanges based on priority of regions defined in settings
            Object callerData = pendingRequest.getCallerData();
            // Region filtering is skipped when the caller data is the string
            // "suppressFilterByRegion", which sendSymbolExchangeListRequest sets on request.
            boolean doFilter = true;
            if (callerData instanceof String)
            {
                doFilter = !("suppressFilterByRegion".equalsIgnoreCase((String) callerData));//if conflicts not to be filtered by region
            }
            if (doFilter)
            {
                List<ExchangeCode> tempList = new ArrayList<>();
                // Region priorities come from the SYMBOL_CONFLICTS_SETTINGS entry of the master
                // user's type-0 settings collection.
                SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
                SettingsData settingsData = settingsCollection.get("SYMBOL_CONFLICTS_SETTINGS");
                if (settingsData != null)
                {
                    int regionsCount = settingsData.getInt("RegionsCount", 0);
                    // Regions are tried in settings order; the first that matches at least one
                    // exchange replaces the list, and if none matches the list is kept. Listed
                    // exchanges use the key "listed", and any region text containing "Futures" is
                    // compared as "Futures". Example: regions "Futures" then "Europe", with a
                    // futures exchange X and a non-futures Y, give [X].
                    for (int i = 0; i < regionsCount; i++)
                    {
                        String region = settingsData.get("Region_" + i, "");
                        for (ExchangeCode exCode : exchangeList)
                        {
                            String sandeKey = "";
                            if (exCode.isListedExchange())
                            {
                                sandeKey = "listed";
                            } else
                            {
                                sandeKey = exCode.getSecuritiesAndExchangeKey();
                            }
                            SecurityAndExchange sande =
                                SecuritiesAndExchanges.getSecurityAndExchange(sandeKey, "securitiesAndExchanges");
                            if (sande != null)
                            {
                                String regionAndClass = sande.getRegionNameAndAssetClass();
                                if (regionAndClass.indexOf("Futures") >= 0)
                                    regionAndClass = "Futures";
                                if (region.equalsIgnoreCase(regionAndClass))
                                {
                                    tempList.add(exCode);
                                }
                            } else
                            {
                                StringOut.println("SYMBOL", "Security key for : " + sandeKey + " not found.");
                            }
                        }
                        if (tempList.size() >= 1)
                        {
                            exchangeList = tempList;
                            break;
                        }
                        //else leave as is
                    }
                }
            }
            if (exchangesListener != null)
            {
                exchangesListener.exchangesReceived(exchangeList);
            }
        } else
        {
            if (exchangesListener != null)
                exchangesListener.errorReceived(packet.getErrorCode());
        }
    }
    

    /**
     * Removes the pending request, then hands error code, request ID and raw body to a
     * SettingsServerRequestListener on a new thread, so the callback does not run on the reading
     * thread.
     */
    private void processResponseFrom_RM_FORWARD_HTTP_REQUEST(final PacketInfo packet, final int requestID)
    {
        byte[] tickPacket = packet.getTickPacket();
        PendingRequest pendingRequest = getPendingRequest(requestID);
        removePendingRequest(requestID);
        if (pendingRequest != null)
        {
            NRequestListener listener = pendingRequest.getListener();
            if (listener instanceof SettingsServerRequestListener)
            {
                // deliver the response on a separate thread
                final SettingsServerRequestListener finalListener = (SettingsServerRequestListener) listener;
                new Thread(() -> finalListener.processResponseFrom_RM_FORWARD_HTTP_REQUEST(packet.getErrorCode(), requestID, tickPacket)).start();
            }
        }

    }

    /**
     * Delivers lookup results on the Swing event thread after removing the pending request; other
     * listener types get nothing.
     */
    private void processSymbolLookup(PacketInfo packet, int requestID)
    {
        final byte[] tickPacket = packet.getTickPacket();
        PendingRequest pendingRequest = getPendingRequest(requestID);
        removePendingRequest(requestID);
        if (pendingRequest != null)
        {
            NRequestListener listener = pendingRequest.getListener();
            if (listener instanceof SymbolLookupListener)
            {
                // deliver the lookup results on the Swing thread
                final SymbolLookupListener finalListener = (SymbolLookupListener) listener;
                SwingUtilities.invokeLater(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        finalListener.lookupResultsReceived(packet.getErrorCode(), tickPacket);
                    }
                });
            }
        }

    }

    /**
     * Calls the spread listener directly on the reading thread, after removing the pending
     * request.
     */
    private void processUserDefinedSpreadSymbol(PacketInfo packet, int requestID)
    {
        byte[] tickPacket = packet.getTickPacket();
        PendingRequest pendingRequest = getPendingRequest(requestID);
        removePendingRequest(requestID);
        if (pendingRequest != null)
        {
            NRequestListener listener = pendingRequest.getListener();
            if (listener instanceof UserSpreadSymbolListener)
            {
                ((UserSpreadSymbolListener) listener).userSpreadResponse(packet.getErrorCode(), tickPacket);
            }
        }
    }

    /**
     * Field processing is not implemented.
     */
    private void processField(byte[] tickPacket, int index, int numberFields)
    {
    }

    private static String fieldDateToString( int date )
    {
        String returnString = "**/**";

        if(date!=0){
            int year = 1940 + (date / 1000);
            int dayOfYear = date % 1000;

            GregorianCalendar cal = new NCalendar();

            cal.set(Calendar.YEAR,year);
            cal.set(Calendar.DAY_OF_YEAR,dayOfYear);
            int month = cal.get(Calendar.MONTH) + 1;    // Calendar months starts with zero!
            int day = cal.get(Calendar.DAY_OF_MONTH);

            returnString = Integer.toString(month) + "/" + Integer.toString(day);

        }

        return returnString;
    }

    /**
     * Applies user-field values from a tick. Each of numberFields fields has a 2-byte ID, a 1-byte
     * size, a 1-byte type and size bytes of data. Types 5 and 96 create a FieldServerValue that
     * holds a symbol. The other typed cases write ID, type and value into that object, so a symbol
     * field is expected earlier in the tick. At the end, the last ID and value written are applied
     * to every portfolio symbol matching that symbol, with change events.
     */
    private void processUserField( byte[] tickPacket, int index, int numberFields, int requestID )
    {

        int fieldID;
        int fieldSize;
        int fieldType;
        SymbolAttributeData attribute;
        SymbolData symbolData;
        Long longValue;
        Boolean boolValue;
        byte[] byteArrayValue = null;
        Integer intValue;
        int charValue;
        Double dValue;

        FieldServerValue fvalue = null;

        for( int fieldPosition = 0; fieldPosition < numberFields; fieldPosition++)
        {
            fieldID = ByteSwap.BA2SHORT( tickPacket, index );
            index += 2;
            fieldSize = tickPacket[ index++ ] & 0x000000ff;
            fieldType = tickPacket[ index++ ] & 0x000000ff;


            switch( fieldType )
            {
                case 1: // char
                {
                    fvalue.setID(fieldID);
                    fvalue.setType(fieldType);
                    charValue = tickPacket[ index ];
                    fvalue.setValue(charValue);

                    break;
                }
                case 3: // int
                {
                    fvalue.setID(fieldID);
                    fvalue.setType(fieldType);
                    intValue = ByteSwap.BA2INT( tickPacket, index );
                    fvalue.setValue(intValue);
                    
                    break;
                }
                case 4: // double
                {

                    fvalue.setID(fieldID);
                    fvalue.setType(fieldType);
                    dValue = ByteSwap.BA2DOUBLE( tickPacket, index );
                    fvalue.setValue(dValue);
                    break;
                }

                case 5: // symbol
                {
                    fvalue = new FieldServerValue();
                    TSymInfo tsym = FieldServerReader.processSymbolField(tickPacket, index );
                    fvalue.setTSymInfo(tsym);
                   
                    break;
                }

                // Type 27 answers subscribeFID: the symbol comes from pendingFieldRequests,
                // followed by a 2-byte symbol-field ID and a double. 18004 is a coded date shown
                // as text; 18013, 18021 and 18037 are divided by 1000; the rest are stored as
                // doubles. The field request is then removed. The 2 bytes read here come on top of
                // fieldSize.
                case 27: // symbol attribute for a pending field request
                {
                    symbolData = (SymbolData) getFieldRequest(requestID);
                    int symbolFieldID = ByteSwap.BA2SHORT( tickPacket, index );
                    index += 2;
                    attribute = null;
                    double value = ByteSwap.BA2DOUBLE( tickPacket, index );
                    switch (symbolFieldID)
                    {
                        case 18004:
                        {
                            String date = fieldDateToString((int) value);
                            attribute = new StringAD(symbolFieldID);
                            attribute.setValue(date);
                            break;
                        }
                        case 18013:
                        case 18021:
                        case 18037:
                            value /= 1000.0;
                            attribute = new DoubleAD(symbolFieldID);
                            ((DoubleAD) attribute).setValue(value);
                            break;
                        default:
                            attribute = new DoubleAD(symbolFieldID);
                            ((DoubleAD) attribute).setValue(value);
                            break;
                    }
                    if (symbolData != null)
                    {
                        try
                        {
                            symbolData.putAttribute(attribute);
                            symbolData.notifySymbolChangedListeners( new NSymbolChangedEvent( 0, 2, symbolData ));
                        } catch (Exception e)
                        {
                            StringOut.printException(e);
                        }
                    }
                    removeFieldRequest(requestID);
                    break;
                }

                case 28: // string
                {
                    StringWriter writer = new StringWriter();
                    fvalue.setID(fieldID);
                    fvalue.setType(fieldType);
                    // Each byte becomes one char, and the last byte of the field, its terminator,
                    // is left out.
                    for (int idx = 0; idx < fieldSize - 1; idx ++) {
                        charValue = tickPacket[index + idx];
                        writer.append((char)charValue);
                    }

                    fvalue.setValue(writer.toString());
                 
                    break;
                }

                case 30: // int64
                {
                    fvalue.setID(fieldID);
                    fvalue.setType(fieldType);
                    longValue = ByteSwap.BA2Long( tickPacket, index );
                    fvalue.setValue(longValue);
                    
                    break;
                }

                case 82: // boolean
                {
                    fvalue.setID(fieldID);
                    fvalue.setType(fieldType);
                    boolValue = tickPacket[ index ] != 0;
                    fvalue.setValue(boolValue);
                    
                    break;
                }

                case 83: // date
                {

                    fvalue.setID(fieldID);
                    fvalue.setType(fieldType);
                    longValue = ByteSwap.BA2Long( tickPacket, index );
                    fvalue.setValue(longValue);
                   
                    break;
                }

                case 84: // binary
                {
                    fvalue.setID(fieldID);
                    fvalue.setType(fieldType);
                    ByteBuffer buffer = ByteBuffer.wrap(tickPacket);
                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                    buffer.position(index);

                    byteArrayValue = new byte[fieldSize];
                    buffer.get(byteArrayValue);
                    // Field 14201 arrives deflated and is inflated before it is stored.
                    if (fieldID == 14201) {// this field arrives compressed
                        byte[] deflate = Util.inflate(byteArrayValue);
                        byteArrayValue = deflate;
                    }
                    fvalue.setData(byteArrayValue);
                    break;

                }

                case 96: // extended symbol
                {
                    fvalue = new FieldServerValue();
                    TSymInfo tsymExt = FieldServerReader.processSymbolFieldExtended(tickPacket, index );
                    fvalue.setTSymInfo(tsymExt);


                    break;
                }

                default:
                    break;

            }

            // Each field moves index on by its size after the type-specific read.
            index += fieldSize;

        }

        if (fvalue != null) {
            Iterator<SymbolData> symbolDatas = UserData.getMasterUser().getPortfolio().getSymbolDatas(fvalue.getTSymInfo());
            if (symbolDatas != null) {
                while(symbolDatas.hasNext()){
                    SymbolData symbolData1 = symbolDatas.next();
                    if(symbolData1 != null){
                        SymbolAttributeData attributeData = symbolData1.getAttribute(fvalue.getID());
                        if (attributeData != null) {
                            attributeData.setValue(fvalue.getValue());
                        }
                        symbolData1.notifySymbolChangedListeners( new NSymbolChangedEvent( 0, 2, symbolData1 ));

                    }
                }
            }
        }

    }

    /**
     * Lazily takes userData's portfolio on first use, so userData must be set unless a portfolio
     * was set explicitly.
     */
    public PortfolioData getServerPortfolioData()
    {
        if (serverPortfolioData == null)
        {
            serverPortfolioData = userData.getPortfolio();
        }
        return serverPortfolioData;
    }

    public void setServerPortfolioData(PortfolioData serverPortfolioData)
    {
        this.serverPortfolioData = serverPortfolioData;
    }

    /**
     * Answers a 1287 resolve. A TSymInfo is built only on success with data. The
     * NSymbolResolveListener gets the code, the caller data as a SymbologyInfo and that TSymInfo,
     * which is null on failure. The pending request is left for processResponse to remove.
     */
    private void processResolveString(int errorCode, byte[] tickPacket, int index, boolean bNewInfo, int requestID, int serviceID)
    {
        /*
      Function that processes the server's response to a symbol resolve request.
         */
        TSymInfo tSymInfo = null;
        if (errorCode == 0 && tickPacket.length > 0)
        {
            tSymInfo = new TSymInfo(tickPacket, index);
        }

        PendingRequest pendingRequest = getPendingRequest(requestID);
        if (pendingRequest != null)
        {
            NRequestListener listener = pendingRequest.getListener();

            if (listener instanceof NSymbolResolveListener)
            {
                ((NSymbolResolveListener) listener).symbolResolved(errorCode, (SymbologyInfo) pendingRequest.getCallerData(), tSymInfo);
            }
        }
    }

    /**
     * For 8210 or 8207 on an extended option resolve, retries through sendResolveOptionString
     * (2605) when the caller data is a SymbologyInfo. Other codes are handled like a 2209 reply.
     */
    private void processExtendedOptionSymbol(int errorCode, byte[] tickPacket, int index, boolean bNewInfo, int requestID, int serviceID)
        throws IOException
    {
        if (errorCode == 8210 || errorCode == 8207)
        {
            PendingRequest pendingRequest = getPendingRequest(requestID);
            if (pendingRequest != null)
            {
                Object callerData = pendingRequest.getCallerData();
                if (callerData instanceof SymbologyInfo)
                {
                    this.sendResolveOptionString(
                        (SymbologyInfo) callerData, (NSymbolResolveListener) pendingRequest.getListener());
                }
            }
        } else
        {
            processExtendedSymbol(errorCode, tickPacket, index, bNewInfo, requestID, serviceID);
        }
    }

    /**
     * Answers 2242 and the other messages routed here. A 0x105 reply turns off 2242 for this
     * instance and resends the same request as group 37, message 2209, with the same data,
     * listener and caller data. Otherwise the records between 947 and 949 give the symbol (19 or
     * 2336), company (136), currency (258), matched text (273), alternate IDs (158), open and
     * close times (209, 210) and a tick count (966). The result goes to finishResolveSymbol
     * without tick processing.
     */
    private void processExtendedSymbolWithName(int errorCode, byte[] tickPacket, int index, boolean bNewInfo, int requestID, int serviceID)
        throws IOException
    {
        PendingRequest pendingRequest = getPendingRequest(requestID);
        if (errorCode == 0x105)
        {//request not supported, resend with RM_RES_EXTENDED_SYMBOL
            StringOut.println("SYMBOL", "NSubConnection.processExtendedSymbolWithName() error " + errorCode + " on symbol "
                                      + findRequestSymbolString(requestID) + " requestID: " + requestID);
            setRM_RES_EXT_MATCH_SYMBOLSupported(false);
            PendingRequest newPendingRequest =
                new PendingRequest(NServerConnection.getNewRequestID(), (short) 37,
                                      (short) 2209, pendingRequest.getRequestData(), pendingRequest.isTrackResponseTime(),
                                      pendingRequest.getListener());
            newPendingRequest.setCallerData(pendingRequest.getCallerData());
            StringOut.println("SYMBOL", "NSubConnection.processExtendedSymbolWithName() resending resolve with RM_RES_EXTENDED_SYMBOL on symbol "
                                      + findRequestSymbolString(requestID) + " requestID: " + newPendingRequest.getRequestID());
            send((short) 37, (short) 2209, newPendingRequest, newPendingRequest.getRequestData(), true);
            return;
        }
        String currency, companyName;
        currency = null;
        String matchedString = null;
        companyName = null;
        int openTimeSeconds = 0;
        int closeTimeSeconds = 0;
        Map<String, String> alternateIDs = new HashMap<>();
        int numberTicks = 0;

        TSymInfo tsym = null;
        if (errorCode == 0 && tickPacket.length > 0)
        {
            int fid = ByteSwap.BA2INT(tickPacket, index);
            index += 4;
            int size = ByteSwap.BA2INT(tickPacket, index);
            index += 4;
            //check fasserver field ID for full fields
            if (fid == 947)
            {
                index += size;//skip records list
                while (fid != 949)
                {
                    fid = ByteSwap.BA2INT(tickPacket, index);
                    index += 4;
                    size = ByteSwap.BA2INT(tickPacket, index);
                    index += 4;

                    switch (fid)
                    {
                        // Sub-fields are read through symbolIndex, so the outer index still
                        // advances by the outer size.
                        case 948:
                            int symbolIndex = index;
                            int fid2 = ByteSwap.BA2SHORT(tickPacket, symbolIndex);
                            symbolIndex += 2;
                            int size2 = tickPacket[symbolIndex++] & 0xff;
                            int type = tickPacket[symbolIndex++] & 0xff;

                            switch (fid2)
                            {
                                case 19:
                                    //if exists, sets tSymInfo from the symbol field
                                    tsym = FieldServerReader.processSymbolField(tickPacket, symbolIndex);
                                    break;
                                case 136://company name
                                    companyName = Util.createStringFromBytes(tickPacket, symbolIndex);
                                    break;
                                case 2336:
                                    tsym = FieldServerReader.processSymbolFieldExtended(tickPacket, symbolIndex);
                                    break;
                                case 258://currency
                                    currency = Util.createStringFromBytes(tickPacket, symbolIndex);
                                    break;
                                case 273:
                                    matchedString = Util.createStringFromBytes(tickPacket, symbolIndex);
                                    break;
                                case 158:
                                    String name = Util.createStringFromBytes(tickPacket, symbolIndex);
                                    // The alternate ID's data is read 5 bytes after the start of
                                    // its name, so names are expected to take 5 bytes including
                                    // their terminator.
                                    symbolIndex += 5;
                                    String data = Util.createStringFromBytes(tickPacket, symbolIndex);
                                    alternateIDs.put(name, data);

                                    break;
                                case 209:
                                    int openSecondsSinceMidnight = ByteSwap.BA2INT(tickPacket, symbolIndex);
                                    openTimeSeconds = MarketHours.calcGMTSecondsFromGMTSecondsFromMidnight(openSecondsSinceMidnight);
                                    break;
                                case 210:
                                    int closeSecondsSinceMidnight = ByteSwap.BA2INT(tickPacket, symbolIndex);
                                    closeTimeSeconds = MarketHours.calcGMTSecondsFromGMTSecondsFromMidnight(closeSecondsSinceMidnight);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 966:
                            numberTicks = ByteSwap.BA2INT(tickPacket, index);
                            break;
                        default:
                            break;
                    }//switch

                    index += size;
                }
            }


            // Text after the 949 end replaces any matched text from field 273.
            if (index < tickPacket.length)
            {//matched name may follow at the end
                matchedString = Util.createStringFromBytes(tickPacket, index);
                index += matchedString.length() + 1;
            }

            if (tsym != null)
            {
                // Without matched text, the original requested string is used.
                if (matchedString == null || matchedString.length() == 0)
                {
                    matchedString = pendingRequest.findOriginalSymbolString();//default to request string
                }

                if (matchedString != null)
                {
                    tsym.setMatchingString(matchedString);
                }

                if (companyName != null)
                {
                    tsym.setCompanyName(companyName);
                }

                if (currency != null)
                {
                    tsym.setCurrency(currency);
                }

                if (alternateIDs.size() > 0)
                {
                    tsym.setAlternateIDs(alternateIDs);
                }

                // Times of 0 or less leave the TSymInfo's own values in place.
                if (openTimeSeconds > 0)
                {
                    tsym.setOpenTime(openTimeSeconds);
                }

                if (closeTimeSeconds > 0)
                {
                    tsym.setCloseTime(closeTimeSeconds);
                }
            }
        }

        // With no symbol, a placeholder TSymInfo carries the requested symbol. When the
        // SymbologyInfo has an exchange code, that exchange is set in the extended structure. A 0
        // code becomes 0x3502, which is 13570, the same code processExtendedSymbol uses.
        if (tsym == null)
        {
            StringOut.println("SYMBOL", "NSubConnection.processExtendedSymbolWithName(). no tSymInfo " + errorCode + " on symbol "
                                      + findRequestSymbolString(requestID) + " requestID: " + requestID);
            tsym = new TSymInfo();
            if (pendingRequest != null)
            {
                SymbologyInfo symbologyInfo = (pendingRequest.getCallerData() instanceof SymbologyInfo) ?
                    (SymbologyInfo) pendingRequest.getCallerData() : new SymbologyInfo(findRequestSymbolString(requestID));
                tsym.setSymbol(symbologyInfo.getSymbologySymbolString());
                if (!Util.isEmpty(symbologyInfo.getExchangeCode()))
                {
                    tsym.setUseExtendedStructure(true);
                    tsym.setExchange(Integer.valueOf(symbologyInfo.getExchangeCode()));
                }
            }

            if (errorCode == 0)
            {
                //no symbol returned without an error code
                errorCode = 0x3502;
            }

            tsym.setErrorCode(errorCode);
        }

        finishResolveSymbol(errorCode, tickPacket, index, bNewInfo, requestID, serviceID, tsym, false);

    }

    private void setRM_RES_EXT_MATCH_SYMBOLSupported(boolean RM_RES_EXT_MATCH_SYMBOLSupported)
    {
        this.RM_RES_EXT_MATCH_SYMBOLSupported = RM_RES_EXT_MATCH_SYMBOLSupported;
    }

    private boolean isRM_RES_EXT_MATCH_SYMBOLSupported()
    {
        return RM_RES_EXT_MATCH_SYMBOLSupported;
    }

   /**
    * Answers 2209. It skips the 10-byte tick header, reads the field count, finds any matching
    * text after the fields and asks the QuoteReader for the TSymInfo. Without one, a placeholder
    * is built as in processExtendedSymbolWithName. finishResolveSymbol gets containsTicks true, so
    * a successful reply is also processed as ticks from offset 0.
    */
   private void processExtendedSymbol(int errorCode, byte[] tickPacket, int index, boolean bNewInfo, int requestID, int serviceID) throws IOException {
      TSymInfo tSymInfo = null;
      int numberFields = 0;
      if (errorCode == 0 && tickPacket.length > 0) {
         int originalIndex = index;
         // Skip the old header stuff
         int tickType = tickPacket[index++] & 0xFF;
         int tickSize = tickPacket[index++] & 0xFF;
         ByteSwap.BA2SHORT(tickPacket, index);
         index += 2;
         ByteSwap.BA2INT(tickPacket, index);
         index += 4;

         int dataFeed = tickPacket[index++] & 0xFF;

         numberFields = tickPacket[index++];
         String completeMatchingString = findCompleteMatchingString(tickPacket, index, numberFields);
         if (serverConnection.getQuoteReader() != null) {
            tSymInfo = ((QuoteReader) serverConnection.getQuoteReader()).findSymbols(tickPacket, index, numberFields, requestID);
            if (tSymInfo != null && completeMatchingString != null) {
               tSymInfo.setMatchingString(completeMatchingString);
            }
         }
      }
      if (tSymInfo == null) { // create a fake TSymInfo since one wasn't created
         StringOut.println("SYMBOL", "NSubConnection.processExtendedSymbol(). no tSymInfo " + errorCode + " on symbol " + findRequestSymbolString(requestID) + " requestID: " + requestID);
         tSymInfo = new TSymInfo();
         PendingRequest pendingRequest = getPendingRequest(requestID);
         if (pendingRequest != null) {
            SymbologyInfo symbologyInfo = (pendingRequest.getCallerData() instanceof SymbologyInfo) ? (SymbologyInfo) pendingRequest.getCallerData() :
                  new SymbologyInfo(findRequestSymbolString(requestID));
            tSymInfo.setSymbol(symbologyInfo.getSymbologySymbolString());
            if (!Util.isEmpty(symbologyInfo.getExchangeCode())) {
               tSymInfo.setUseExtendedStructure(true);
               tSymInfo.setExchange(Integer.valueOf(symbologyInfo.getExchangeCode()));
            }
         }
         if (errorCode == 0) {
            errorCode = 13570;
         }
         tSymInfo.setErrorCode(errorCode);
      }

      finishResolveSymbol(errorCode, tickPacket, index, bNewInfo, requestID, serviceID, tSymInfo, true);
   }

   /**
    * Returns "" when the request is no longer pending.
    */
   private String findRequestSymbolString(int requestID) {
      String symbolString = "";
      PendingRequest pendingRequest = getPendingRequest(requestID);
      if (pendingRequest != null) {
         symbolString = pendingRequest.findOriginalSymbolString();
      }
      return symbolString;
   }

   /**
    * Routes a resolve result. The system property alwaysFailoverToBloomberg forces code 4352. With
    * 4352 or 4110 and the alternate connection up, the pending request goes to its
    * resolveAndSubscribe and no listener is called here. Any code other than 8207 goes to the
    * listener, and successful replies containing ticks are processed. 8207 resends the request as
    * group 11, message 1299, whose reply reaches processResolveWildString.
    */
   private void finishResolveSymbol(int errorCode, byte[] tickPacket, int index, boolean bNewInfo, int requestID, int serviceID, TSymInfo tSymInfo, boolean containsTicks) throws IOException {
      if (errorCode != 0) {
         StringOut.println("SYMBOL", "NSubConnection.finishResolveSymbol() error " + errorCode + " on symbol " + findRequestSymbolString(requestID) + " requestID: " + requestID);
      }
      // check if we always want to failover to bloomberg regardless of errorcode
      Boolean alwaysFailoverToBloomberg = Boolean.getBoolean("alwaysFailoverToBloomberg");
      // With the property set and no alternate connection, listeners receive 4352 even for a
      // successful resolve.
      if (null != alwaysFailoverToBloomberg && alwaysFailoverToBloomberg) {
         errorCode = 4352;
      }
      // if our servers are unable to map the symbol then failover to bloomberg if configured for bloomberg
      boolean isConnected = com.rentazo.fa.data.UserDataImpl.isBloombergConnected();
      if ((errorCode == 4352  ||
            errorCode == 4110) && isConnected) {
         PendingRequest pendingRequest = getPendingRequest(requestID);
         if ( pendingRequest != null ) {

            // The caller data is cast to SymbologyInfo here only for the log line.
            SymbologyInfo si = (SymbologyInfo)pendingRequest.getCallerData();
            if ( si != null ) {

               StringOut.println("SYMBOL", "Failed to resolve symbol " + si.getSubscribedString() +
                     " to our servers with an error code of " + errorCode +
                     " Request ID=" + pendingRequest.getRequestID() +
                     " - now attempting to get data via BLOOMBERG API");
            }

            ((com.rentazo.fa.data.UserDataImpl)UserData.getMasterUser())
                  .getCurrentBloombergConnection().resolveAndSubscribe(pendingRequest);
         }

      } else if (errorCode != 8207) {
         PendingRequest pendingRequest = getPendingRequest(requestID);
         if (pendingRequest != null) {
            NRequestListener listener = pendingRequest.getListener();
            if (listener instanceof NSymbolResolveListener) {
               // By precedence this reads as message 2225, or 2242 with an option result; only
               // those go to an orphan-option listener.
               if ((pendingRequest.getMessage() == 2225 ||
                     pendingRequest.getMessage() == 2242 && tSymInfo.isOption())
                     && listener instanceof NOrphanOptionSymbolResolveListener) {
                  ((NOrphanOptionSymbolResolveListener) listener).orphanOptionSymbolResolved(errorCode, (SymbologyInfo) pendingRequest.getCallerData(), tSymInfo);
               } else {
                  ((NSymbolResolveListener) listener).symbolResolved(errorCode, (SymbologyInfo) pendingRequest.getCallerData(), tSymInfo);
               }
            }
         }
         // A success whose TSymInfo has no symbol text logs a stack trace and a hex dump of the
         // reply.
         if (errorCode == 0 && tickPacket.length > 0 && (tSymInfo == null || tSymInfo.getSymbol() == null || tSymInfo.getSymbol().trim().length() == 0)) {
            Util.printStack("NSubConnection.finishResolveSymbol(). TSymInfo is incorrect: " + tSymInfo);
            String tickPacketString = Debug.calcByteString(tickPacket, 0, tickPacket.length, 16);
            StringOut.println("SYMBOL", "NSubConnection.finishResolveSymbol()\n" + tickPacketString);
         }
         // If there is some data in the packet, treat it as a regular tick
         if (errorCode == 0 && tickPacket.length > 0 && containsTicks) {
            processAllTicks(errorCode, tickPacket, 0, bNewInfo, requestID, serviceID);
         }
      } else {
         // this is coming from the server... resend the request with RM_RES_WILD_STRING
         PendingRequest pendingRequest = getPendingRequest(requestID);
         if (pendingRequest != null) {
            byte[] originalRequest = pendingRequest.getRequestData();
            int newRequestID = NServerConnection.getNewRequestID();
            // The retry keeps the original data, listener and caller data under a new request ID.
            PendingRequest newPendingRequest = new PendingRequest(newRequestID, (short) 11,
                  (short) 1299, originalRequest, true, pendingRequest.getListener());
            newPendingRequest.setCallerData(pendingRequest.getCallerData());
            StringOut.println("SYMBOL", "NSubConnection.finishResolveSymbol() resending resolve with RM_RES_WILD_STRING " + findRequestSymbolString(requestID) + " requestID: " + newPendingRequest.getRequestID());
            send((short) 11,
                  (short) 1299, newPendingRequest,
                  originalRequest, true);
         }
      }
   }

   /**
    * Skips numberFields field records (a 4-byte header plus size bytes each). It returns the
    * zero-terminated text after them when at least two bytes remain, else null. Example: starting
    * at index 10, fields of sizes 4 and 8 end at 30.
    */
   private String findCompleteMatchingString(byte[] tickPacket, int index, int numberFields) {
      String completeMatchingString = null;
      for (int i = 0; i < numberFields; i++) {
         ByteSwap.BA2SHORT(tickPacket, index);
         index += 2;
         int fieldSize = tickPacket[index++] & 0xFF;
         int fieldType = tickPacket[index++] & 0xFF;
         index += fieldSize;
      }
      if (index < tickPacket.length - 1) {
         completeMatchingString = Util.createStringFromBytes(tickPacket, index);
      }
      return completeMatchingString;
   }

   /**
    * Answers 1299 by parsing with the TSymInfo constructor that takes true, then notifies the
    * resolve listener; the TSymInfo is null on failure.
    */
   private void processResolveWildString(int errorCode, byte[] tickPacket, int index, boolean bNewInfo, int requestID, int serviceID) {
      TSymInfo tSymInfo = null;
      if (errorCode == 0 && tickPacket.length > 0) {
         tSymInfo = new TSymInfo(tickPacket, index, true);
      }
      PendingRequest pendingRequest = getPendingRequest(requestID);
      if (pendingRequest != null) {
         NRequestListener listener = pendingRequest.getListener();
         if (listener instanceof NSymbolResolveListener) {
            ((NSymbolResolveListener) listener).symbolResolved(errorCode, (SymbologyInfo) pendingRequest.getCallerData(), tSymInfo);
         }
      }
   }

   /**
    * Answers 1500. On success it also hands the TSymInfo to the portfolio symbol with the same
    * symbol string before notifying the listener.
    */
   private void processResolveString(int errorCode, byte[] tickPacket, int index, int requestID) {
      TSymInfo tSymInfo = null;
      if (errorCode == 0 && tickPacket.length > 0) {
         tSymInfo = new TSymInfo(tickPacket, index);
         // move the TSymInfo to the subscribed symbol if found
         SymbolData symbolData = getServerPortfolioData().getSymbol(tSymInfo.getSymbol());
         if (symbolData != null) {
            symbolData.setTSymInfo(tSymInfo, true);
         }
      }
      PendingRequest pendingRequest = getPendingRequest(requestID);
      if (pendingRequest != null) {
         NRequestListener listener = pendingRequest.getListener();
         if (listener instanceof NSymbolResolveListener) {
            ((NSymbolResolveListener) listener).symbolResolved(errorCode, (SymbologyInfo) pendingRequest.getCallerData(), tSymInfo);
         }
      }
   }

   /**
    * Reads a little-endian 8-byte seconds value from the start of a 531 reply and reports it in
    * milliseconds to SettlementDateUtil with the caller data. A parse failure reports 8209. A body
    * under 8 bytes keeps date 0 and the server's code. Example: 1,000 seconds become 1,000,000 ms.
    */
   private void processGetSettlementDateResponse(int errorCode, byte[] tickPacket, int requestID) {
      long settlementDate = 0L;
      if (errorCode == 0 && tickPacket.length >= 8) {
         try {
            ByteBuffer byteBuffer = ByteBuffer.wrap(tickPacket);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            settlementDate = byteBuffer.getLong();
         } catch (Exception e) {
            StringOut.printException(e);
            errorCode = 8209;
         }
      }
      PendingRequest pendingRequest = getPendingRequest(requestID);
      if (pendingRequest != null) {
         settlementDate *= 1000L; // seconds to milliseconds
         Object callerData = pendingRequest.getCallerData();
         SettlementDateUtil.handleSettlementDateResponse(errorCode, settlementDate, callerData);
      }
   }

   /**
    * Reads field records from a 2285 reply. 2455 is the access token, stored in userData and
    * posted as a JWT AccessTokenEvent; 2456 and 2457 are the auth service address and DNS name.
    * Strings drop their last byte, the terminator, and unknown fields are skipped by size. Bodies
    * under 8 bytes, or with an error, are only logged.
    */
   private void processOAuthTokenResponse(PacketInfo packetInfo) {
      byte[] tickPacket = packetInfo.getTickPacket();
      if (packetInfo.getErrorCode() == 0 && tickPacket.length >= 8) {
         int index = 0;
         do {
            int fid = ByteSwap.BA2INT(tickPacket, index);
            index += 4;
            int size = ByteSwap.BA2INT(tickPacket, index);
            index += 4;
            switch (fid) {
               case 2455:
                  String token = new String(tickPacket, index, size - 1);
                  userData.setUserAccessToken(new CryptStore(token));
                  StringOut.println("Received OAuth token");
                  ServerEventBus.getInstance().post(new AccessTokenEvent(new CryptStore(token), IdentityProviderConstants.TokenType.JWT_AUTH));
                  break;
               case 2456:
                  String ip = new String(tickPacket, index, size - 1);
                  userData.setAuthServiceIP(ip);
                  StringOut.println("Auth service ip: " + ip);
                  break;
               case 2457:
                  String name = new String(tickPacket, index, size - 1);
                  userData.setAuthServiceDNSName(name);
                  StringOut.println("Auth service DNS name:" + name);
                  break;
            }
            index += size;
         } while (index < tickPacket.length);
      } else {
         StringOut.println("Error getting OAuth token. Error: " + ServerConstants.getNameOfError(packetInfo.getErrorCode()));
      }
   }

   /**
    * Default send: no listener, response time tracked.
    */
   @Override
   public void send(short inGroup, short inMessage, int inRequestID, byte[] inData, boolean doFlush) {
      send(inGroup, inMessage, inRequestID, inData, null, doFlush, true);
   }

   public void send(short inGroup, short inMessage, int inRequestID, byte[] inData, NRequestListener listener, boolean doFlush) {
      send(inGroup, inMessage, inRequestID, inData, listener, doFlush, true);
   }

   /**
    * Nonzero groups get a PendingRequest registered with the parent before sending, so the reply
    * can be matched. Group 0 packets, such as the token login, get none.
    */
   public void send(short inGroup, short inMessage, int inRequestID, byte[] inData, NRequestListener listener, boolean doFlush, boolean trackResponseTime) {
      if (inGroup != 0) {
         PendingRequest pendingRequest = new PendingRequest(inRequestID, inGroup,
               inMessage, inData, trackResponseTime, listener);
         addPendingRequest(pendingRequest);
      }
      doSend(inGroup, inMessage, inRequestID, inData, doFlush);
   }

   /**
    * Registers the prepared request whatever its group, then sends under its request ID. Callers
    * use this form when they must set caller data or a listener first.
    */
   public void send(short inGroup, short inMessage, PendingRequest pendingRequest, byte[] inData, boolean doFlush) {
      addPendingRequest(pendingRequest);
      doSend(inGroup, inMessage, pendingRequest.getRequestID(), inData, doFlush);
   }

   /**
    * Sends at once when connected, or for message 1290 (version) and 12 (token login). Anything
    * else is wrapped with its pending request into a ServerWritePacket and handed to
    * userData.sendAfterLogin.
    */
   protected void doSend(short inGroup, short inMessage, int inRequestID, byte[] inData, boolean doFlush) {
      // if we are already logged in then send the packet immediately
      if (isConnected() || inMessage == 1290 ||
            inMessage == 12) {
         super.send(inGroup, inMessage, inRequestID, inData, doFlush);
      } else {
         PendingRequest pendingRequest = serverConnection.getPendingRequest(inRequestID);
         userData.sendAfterLogin(new ServerWritePacket(inGroup, inMessage, inRequestID,
               inData, pendingRequest, doFlush));
      }
   }

   /**
    * Uploads a layout under the current user's ID and domain.
    */
   public void sendLayout(int settingsType, String settingsName, byte[] inData, boolean doFlush) throws IOException {
      // Send the layout up to the server.
      String domainName = userData.getDomain();
      String userID = userData.getUserID();
      sendLayout(settingsType, settingsName, inData, doFlush, userID, domainName);
   }

   /**
    * Uploads a layout in chunks of at most 15360 bytes, each sent as group 10, message 816 with a
    * new ID. Each chunk holds start offset, total length, chunk length and type as ints, then the
    * zero-terminated domain, name, user and "2017_1", then the data slice. Example: 40,000 data
    * bytes and 40 bytes of strings give a 15,304-byte limit and chunks of 15,304, 15,304 and 9,392
    * at offsets 0, 15,304 and 30,608. Null name or data is logged and ignored; empty data sends
    * nothing.
    */
   public void sendLayout(int settingsType, String settingsName, byte[] inData, boolean doFlush, String userName, String domainName) throws IOException {

      if (settingsName == null || inData == null) {
         StringOut.println("SETTINGS_DATA",
               "NULL PASSED to sendLayout(). settingsName=" + settingsName + ", inData=" + inData);
         return;
      }
      StringOut.println("SETTINGS_DATA", "Sending layout (2017) " + settingsType + ":" + settingsName);
      byte[] domainNameByteArray = getNullTerminatedByteArray(domainName);
      byte[] settingsNameByteArray = getNullTerminatedByteArray(settingsName);
      byte[] userIDByteArray = getNullTerminatedByteArray(userName);
      byte[] layoutVersionByteArray = getNullTerminatedByteArray("2017_1");

      int bytesWritten = 0;
      int totalBytesToWrite = inData.length;
      int maxChunkSize = 15360 -
            settingsNameByteArray.length - domainNameByteArray.length - userIDByteArray.length - layoutVersionByteArray.length -
            (4 * 4);
      // A name long enough to leave no room for data abandons the upload.
      if (maxChunkSize < 0) {
         StringOut.println("SETTINGS_DATA", "Settings name too big");
         return;
      }
      ByteBuffer byteBuffer = ByteBuffer.allocate(15360);
      byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
      int bytesLeftToWrite = totalBytesToWrite;
      while (bytesWritten < inData.length) {
         byteBuffer.clear();
         int requestID = NServerConnection.getNewRequestID();
         PendingRequest pendingRequest = new PendingRequest(requestID,
               (short) 10,
               (short) 816, null, false, null);

         // Each chunk registers its own pending request before it is sent.
         addPendingRequest(pendingRequest);

         // Only the last chunk is shortened, to the bytes left.
         if (bytesLeftToWrite < maxChunkSize) {
            maxChunkSize = bytesLeftToWrite;
         }
         // write to packet the data...
         byteBuffer.putInt(bytesWritten); // start index
         byteBuffer.putInt(totalBytesToWrite); // length
         byteBuffer.putInt(maxChunkSize); // current size
         byteBuffer.putInt(settingsType); // settings type
         byteBuffer.put(domainNameByteArray); // domain
         byteBuffer.put(settingsNameByteArray); // settings name
         byteBuffer.put(userIDByteArray); //user id
         byteBuffer.put(layoutVersionByteArray); // layout version
         byteBuffer.put(inData, bytesWritten, maxChunkSize);
         bytesWritten += maxChunkSize;
         bytesLeftToWrite -= maxChunkSize;
         int sizeOfArray = byteBuffer.position();
         byteBuffer.position(0);
         byte[] data = new byte[sizeOfArray];
         byteBuffer.get(data);

         send((short) 10,
               (short) 816, requestID, data, doFlush);
      }
   }

   /**
    * Maps request ID to sent packet for nonzero groups; addSentAndPendingRequest fills it and
    * removePendingRequest clears it. It is a concurrent map, so adds, removes and the logging
    * iteration need no extra lock.
    */
   private final Map<Integer, ServerWritePacket> sentAndPendingRequests = new ConcurrentHashMap<Integer, ServerWritePacket>();

   /**
    * Removes the request from both the parent's table and the local map.
    */
   public void removePendingRequest(int requestID) {
      serverConnection.removePendingRequest(requestID);
      sentAndPendingRequests.remove(requestID);
   }

   /**
    * Only nonzero groups are tracked, matching which requests get a PendingRequest in send.
    */
   public void addSentAndPendingRequest(int requestID, ServerWritePacket request) {
      if (request.getGroup() != 0) {
         sentAndPendingRequests.put(requestID, request);
      }
   }

   public void addPendingRequest(PendingRequest request) {
      serverConnection.addPendingRequest(request);
   }

   public int getLocalPendingRequestSize() {
      return sentAndPendingRequests.size();
   }

   /**
    * Logs group, message and request ID of each locally tracked request.
    */
   public void printLocalPendingRequests() {
      Collection<ServerWritePacket> values = sentAndPendingRequests.values();
      for (ServerWritePacket packet : values) {
         StringOut.println("Pending request group: " + packet.getGroup() +
               " message: " + packet.getMessage() +
               " requestID: " + packet.getRequestID());
      }
   }

   public void printPendingRequests() {
      serverConnection.printPendingRequests();
   }

   public int getPendingRequestSize() {
      return serverConnection.getPendingRequestSize();
   }

   public PendingRequest getPendingRequest(int requestID) {
      return serverConnection.getPendingRequest(requestID);
   }

   /**
    * Renews subscriptions only when the parent routes serviceType to this sub-connection, or
    * serviceType is 0. With 0, each subscriber renews every service it supports that the parent
    * routes here. Otherwise, subscribers that support the type renew it.
    */
   public void renewSubscriptions(int serviceType) {
      // Make sure the subConnection that this call is being routed to is the one corresponding to the given service
      if (serverConnection.getSubConnection(serviceType, false) == this || serviceType == 0) {
         Iterator<Subscriber> subscribersIterator = serverConnection.getSubscriberIterator();
         while (subscribersIterator.hasNext()) {
            Subscriber subscriber = subscribersIterator.next();
            if (subscriber.serviceTypeSupported(serviceType) || serviceType == 0) {
               if (serviceType == 0) {
                  int[] supportedServices = subscriber.getServiceTypesSupported();
                  for (int i = 0; i < supportedServices.length; i++) {
                     int supportedService = supportedServices[i];
                     if (serverConnection.getSubConnection(supportedService, false) == this) {
                        subscriber.renewSubscriptions(supportedService);
                     }
                  }
               } else {
                  subscriber.renewSubscriptions(serviceType);
               }
            }
         }
      }
   }

   public void unSubscribeSymbol(SymbolData inSymbolData) {
      unSubscribeSymbol(inSymbolData, true);
   }

   public void unSubscribeSymbol(SymbolData inSymbolData, boolean doFlush) {
      TSymInfo symInfo = inSymbolData.getTSymInfo();
      unSubscribeSymbol(symInfo, doFlush);
   }

   /**
    * Sends group 11, message 1201 with the symbol buffer, and does nothing without a TSymInfo. The
    * 1201 reply needs no handling.
    */
   private void unSubscribeSymbol(TSymInfo symInfo, boolean doFlush) {
      if (symInfo != null) {
         byte[] data = symInfo.getOutputBuffer();

         int requestID = NServerConnection.getNewRequestID();

         StringOut.println("SYMBOL", "Sending unsubscribe symbol:" + symInfo.toString());

         send((short) 11,
               (short) 1201, requestID, data, doFlush);
      }
   }

   /**
    * One-shot listener: on a ReadTSymEvent it unregisters its target from "ReadTSym" plus the
    * symbol string, then sends a refresh with the symbol's current TSymInfo.
    */
   class RefreshTSymListener extends EREventListener {
      public RefreshTSymListener(Object target) {
         super(target);
      }

      @Override
      public void doEvent(EventObject event) {
         if (event instanceof ReadTSymEvent) {
            doEvent((ReadTSymEvent) event);
         }
      }

      public void doEvent(ReadTSymEvent event) {
         String symbol = event.getSymbolData().getSubscribedSymbolString();
         EventRegistry.removeListener("ReadTSym" + symbol, this.getTarget());
         sendRefresh(event.getSymbolData().getTSymInfo(), event.getSymbolData());
      }
   }

   /**
    * Sends group 14, message 1521 and attaches the symbol to the new pending request, so the reply
    * can complete it. A request ID is taken even when tsymInfo is null, in which case nothing is
    * sent.
    */
   public void sendRefresh(TSymInfo tsymInfo, SymbolData inSymbolData) {
      int requestID = NServerConnection.getNewRequestID();

      if (tsymInfo != null) {
         byte[] data = tsymInfo.getOutputBuffer();

         short refreshID = 1521;
         inSymbolData.setRequestID(requestID);
         send((short) 14, refreshID, requestID, data, true);

         PendingRequest pendingRequest = getPendingRequest(requestID);
         if (pendingRequest != null) {
            pendingRequest.setRequestedIdentifier(inSymbolData);
         }
      }
   }

   public void subscribeSymbol(SymbolData inSymbolData) {
      subscribeSymbol(inSymbolData, true);
   }

   /**
    * Non-options subscribe with group 11, message 1284; options go to subscribeOption. A pending
    * SDK-temporary flag is read and cleared, so it affects only this subscription and appends the
    * "oesdk" name. If building that payload fails, the plain buffer is sent. Symbols without a
    * TSymInfo are skipped.
    */
   public void subscribeSymbol(SymbolData inSymbolData, boolean doFlush) {
      if (inSymbolData.getTSymInfo() == null) {
         return;
      }

      boolean isOption = inSymbolData.isOption();

      if (isOption) {
         subscribeOption(inSymbolData, doFlush);
         return;
      }

      short singleMessage = 1284;
      int requestID = NServerConnection.getNewRequestID();
      inSymbolData.setRequestID(requestID);

      // Get the outgoing array of data containing the TSymInfo
      TSymInfo tsym = inSymbolData.getTSymInfo();
      TSymInfo tsymSubscribe = tsym.getRentazoTSymInfo();

      byte[] data = null;

      boolean isSDKTmpSubscription = inSymbolData.getAndClearSDKTmpSubscription();

      if (isSDKTmpSubscription) {
         data = getSDKTmpRequestBytes(tsymSubscribe);

         StringOut.println("SYMBOL", "Sending Internal SDK subscribe symbol: " + tsymSubscribe.toString() + " requestID:" + requestID);
      }

      // Otherwise the request will be a normal request so get the default buffer
      if (data == null) {
         data = tsymSubscribe.getOutputBuffer();

         StringOut.println("SYMBOL", "Sending subscribe symbol: " + tsymSubscribe.toString() + " requestID:" + requestID);
      }

      // The symbol is attached before sending, so a reply that comes back at once still marks it complete.
      PendingRequest pendingRequest = new PendingRequest(requestID, (short) 11, singleMessage, data);
      pendingRequest.setRequestedIdentifier(inSymbolData);
      send((short) 11, singleMessage, pendingRequest, data, doFlush);
   }
	
	/**
	 * Returns the symbol buffer followed by the zero-terminated "oesdk", or null if writing fails,
	 * letting callers fall back to the plain buffer.
	 */
	@SuppressWarnings("resource")
	private byte[] getSDKTmpRequestBytes(final TSymInfo tsym)
	{
		final String REQNAME		="oesdk";
		NDataOutputStream writeStream = null;  
		byte[] data			=null;
		
		ByteArrayOutputStream byteStream	=null;
		
		try {
			byteStream			= new ByteArrayOutputStream();	
			writeStream	 		= new NDataOutputStream(byteStream);
			
			byte[] symbolBytes 	=tsym.getOutputBuffer();
			byte[] reNameBytes	=Util.createNullTerminatedByteArray(REQNAME);
		
			writeStream.write(symbolBytes);
			writeStream.write(reNameBytes);
	
			byteStream.flush();
			writeStream.flush();
			byteStream.flush();
							
			data	= byteStream.toByteArray();

		}

		catch (Exception ex)
		{
			StringOut.printException(ex);
		}
		finally {
			if (writeStream != null) {
				try {
					writeStream.close();
				} catch (IOException e1) {
					//ignore
				}
			}			
		}
		return data;
	}

	/**
	 * Reports an SDK subscription made on someone's behalf. The payload is the symbol buffer plus
	 * the zero-terminated on-behalf user and domain, with null becoming empty. It is sent as group
	 * 11, message 2295 with no listener. Missing or failed TSymInfos are not reported, and
	 * exceptions are logged.
	 */
	@SuppressWarnings("resource")
	public void reportSDKSymbolSubscribe(final TSymInfo inTSymInfo, final SDKSymbolSubscribedInfo info)
	{
		if((inTSymInfo==null) || inTSymInfo.getErrorCode()!=0){
			return;
		}
		NDataOutputStream writeStream = null;  
		
		ByteArrayOutputStream byteStream = null;
		
		try {
			byteStream			= new ByteArrayOutputStream();	
			writeStream	 		= new NDataOutputStream(byteStream);
			final TSymInfo tsym = inTSymInfo;
			final TSymInfo tsymSubscribe=tsym.getRentazoTSymInfo();

			final int requestID = NServerConnection.getNewRequestID();
			final byte[] symbolBytes=tsymSubscribe.getOutputBuffer();
			final byte[] usernameBytes = Util.createNullTerminatedByteArray(Strings.nullToEmpty(info.onBehalfOfUsername));
			final byte[] domainBytes = Util.createNullTerminatedByteArray(Strings.nullToEmpty(info.onBehalfOfDomain));
			
			writeStream.write(symbolBytes);
			writeStream.write(usernameBytes);
			writeStream.write(domainBytes);

			byteStream.flush();
			writeStream.flush();
			byteStream.flush();
			
			final byte[] data = byteStream.toByteArray();
	
			StringOut.println("SYMBOL", "Report SDK symbol subscription: " + tsymSubscribe.toString()+", on-behalf-of username:"+info.onBehalfOfUsername+" domain:"+info.onBehalfOfDomain+", requestID:"+requestID);

			send((short)11,(short)2295, requestID, data, null, true);
		}catch (Exception ex)
		{
			StringOut.printException(ex);
		}
		finally {
			if (writeStream != null) {
				try {
					writeStream.close();
				} catch (IOException e1) {
					//ignore
				}
			}			
		}
	}

	/**
	 * Subscribes an option with group 11, message 1227, then attaches the symbol to the pending
	 * request; a 4110 reply is retried with message 2634.
	 */
	private void subscribeOption(final SymbolData inSymbolData, boolean doFlush)
	{
		
		final int requestID = NServerConnection.getNewRequestID();
		
		final TSymInfo tsym = inSymbolData.getTSymInfo();
		final TSymInfo tsymSubscribe=tsym.getRentazoTSymInfo();
	
		
		byte[] data=null;
				
		if(inSymbolData.getAndClearSDKTmpSubscription())
		{
			data =getSDKTmpRequestBytes(tsymSubscribe);
			StringOut.println("SYMBOL", "Sending Internal SDK subscribe option symbol: " + tsymSubscribe.toString()+ " requestID:"+requestID);
		}
		if (data==null){
			data=tsymSubscribe.getOutputBuffer();
			StringOut.println("SYMBOL", "Sending subscribe option symbol: " + tsymSubscribe.toString()+ " requestID:"+requestID);
		}
		
		send((short)11,(short)1227, requestID, data, null, doFlush);
		
		PendingRequest pendingRequest=getPendingRequest(requestID);
		if (pendingRequest!=null) {
			pendingRequest.setRequestedIdentifier(inSymbolData);
		}
	}
	
	/**
	 * Subscribes an orphan option with group 25, message 2298; the plain payload also carries the
	 * user ID and domain when userData is set.
	 */
	public void subscribeOrphanOptionSymbol(final SymbolData inSymbolData, boolean doFlush)
	{
		final int requestID = NServerConnection.getNewRequestID();
		
		final TSymInfo tsym = inSymbolData.getTSymInfo();
		final TSymInfo tsymSubscribe=tsym.getRentazoTSymInfo();
	
		
		byte[] data=null;
				
		
		if(inSymbolData.getAndClearSDKTmpSubscription())
		{
			data =getSDKTmpRequestBytes(tsymSubscribe);
			StringOut.println("SYMBOL", "Sending Internal SDK subscribe orphan option symbol: " + tsymSubscribe.toString()+ " requestID:"+requestID);

		}
		if (data==null){
			data=tsymSubscribe.getOutputBufferWithUserAndDomain(userData!=null?userData.getUserID():null, userData!=null?userData.getDomain():null);
			StringOut.println("SYMBOL", "Sending subscribe orphan option symbol: " + tsymSubscribe.toString()+ " requestID:"+requestID);

		}
		
		send((short)25,(short)2298, requestID, data, null, doFlush);
		
		PendingRequest pendingRequest=getPendingRequest(requestID);
		if (pendingRequest!=null) {
			pendingRequest.setRequestedIdentifier(inSymbolData);
		}
	}
	
	/**
	 * Resolves an option again with group 25, message 2601 and links the reply to the symbol.
	 */
	public void sendOptionRefresh(final SymbolData inSymbolData)
	{
		final int requestID = NServerConnection.getNewRequestID();
		
		inSymbolData.setRequestID(requestID);
		
		final byte[] data = inSymbolData.getTSymInfo().getRentazoTSymInfo().getOutputBuffer();
		StringOut.println("SYMBOL", "Sending resolve option: " + inSymbolData.getTSymInfo().getRentazoTSymInfo().toString()+ " requestID:"+requestID);

		send((short)25,(short)2601, requestID, data, null, true);
		PendingRequest pendingRequest=getPendingRequest(requestID);
		if (pendingRequest!=null) {
			pendingRequest.setRequestedIdentifier(inSymbolData);
		}
	}

	/**
	 * Requests the level-1/level-2 exchange map (904) and returns the request ID.
	 */
	public int requestExchangeMap()
	{
		final int requestID = NServerConnection.getNewRequestID();
		final byte[] data = new byte[0];
		send((short)10,(short)904, requestID, data, true);
		return requestID;
	}
	
	/**
	 * Requests the named exchange group (900). The returned ID can be given to
	 * setNewsGroupRequestID, which makes processExchangeGroup apply the reply as the news group.
	 */
	public int requestExchangeGroup(String whichGroup)
	{
		final int requestID = NServerConnection.getNewRequestID();
		final byte[] data = getNullTerminatedByteArray(whichGroup);
		send((short)10,(short)900, requestID, data, true);
		return requestID;
	}
	
	/**
	 * Requests the extended exchange list (956); a 261 reply falls back to requestExchangeInfoOld.
	 */
	public int requestExchangeInfoExtended()
	{
		final int requestID = NServerConnection.getNewRequestID();
		final byte[] data = new byte[0];
		ExchangeCode.log.debug("[SUB_GET_CLIENT_EXCHANGES_EXTENDED] Call SUB_GET_CLIENT_EXCHANGES_EXTENDED Made");
		send((short)10, (short)956, requestID, data, true);
		return requestID;
	}
	
	public int requestExchangeInfoOld()
	{
		final int requestID = NServerConnection.getNewRequestID();
		final byte[] data = new byte[0];
		ExchangeCode.log.debug("[SUB_GET_CLIENT_EXCHANGES] Call SUB_GET_CLIENT_EXCHANGES Made");
		send((short)10, (short)944, requestID, data, true);
		return requestID;
	}

	/**
	 * The 951 reply is parsed by processUnsupportedExchangeMap.
	 */
	public int requestUnsupportedExchangeInfo()
	{
		final int requestID = NServerConnection.getNewRequestID();
		final byte[] data = new byte[0];
		ExchangeCode.log.debug("[SUB_GET_UNSUPPORTED_EXCHANGES] Call SUB_GET_UNSUPPORTED_EXCHANGES Made");
		send((short)10, (short)951, requestID, data, true);
		return requestID;
	}

	/**
	 * The 527 reply is parsed by processCurrencyMappingInfo.
	 */
	public int requestCurrencyInfo()
	{
		final int requestID = NServerConnection.getNewRequestID();
		final byte[] data = new byte[0];
		send((short)10, (short)527, requestID, data, true);
		return requestID;
	}

	public void subscribeFID(SymbolData inSymbolData, int inFieldID)
	{
		subscribeFID(inSymbolData, inFieldID, /*doFlush=*/true);
	}
	
	/**
	 * Subscribes one field of a symbol with message 2100. News fields 3862 and 3863 are sent to
	 * subscribeNewsField first. Other IDs from 3840 to 8191, symbols without an exchange and
	 * options are ignored. The payload is the short 1, the field ID as a short and the symbol
	 * buffer. The symbol is kept in pendingFieldRequests so the type 27 reply can find it.
	 */
	public void subscribeFID(SymbolData inSymbolData, int inFieldID, boolean doFlush)
	{
        if (inFieldID==3863 || inFieldID==3862)  // news fields
        {
            subscribeNewsField(inSymbolData, doFlush);
            return;
        }

        final TSymInfo symInfo = inSymbolData.getTSymInfo() ;
		if (symInfo != null)
        {
			if (inFieldID >= 3840 && inFieldID <= 8191)
				return;

            if (symInfo.getExchangeInt()==0 || inSymbolData.isAnyOption()) // no FIDs without an exchange or on options
                return;

            int index = 0;
			final byte[] symData = symInfo.getOutputBuffer();
			final byte[] data = new byte[symData.length + 4]; // plus 2 short values
			
			ByteSwap.SHORT2BA((short)1, data, index);
			index += 2;
			ByteSwap.SHORT2BA((short)inFieldID, data, index);
			index += 2;
			System.arraycopy(symData, 0, data, index, symData.length);

            int requestID = NServerConnection.getNewRequestID();

            pendingFieldRequests.put(requestID, inSymbolData);
			
			StringOut.println("SYMBOL", "Requesting FID for symbol: " + symInfo.toString() + " field: " + inFieldID + " requestID: " + requestID);

			send(ServerSharedVariableData.serviceType,(short)2100, requestID, data, doFlush);
        }
    }
	
    /**
     * Sends group 13, message 1232 and clears the symbol's news flag; nothing is sent without a
     * TSymInfo.
     */
    public void unSubscribeNewsField(final SymbolData inSymbolData, boolean doFlush)
	{
		final int requestID = NServerConnection.getNewRequestID();
		final TSymInfo symInfo = inSymbolData.getTSymInfo();
		if (symInfo != null)
        {
			final byte[] data = symInfo.getOutputBuffer();
			inSymbolData.setNewsFieldSubscribed(false);
            send((short)13,(short)1232, requestID, data, doFlush);
        }
    }
	
	/**
	 * Subscribes news for the symbol's subscribed string as group 13, message 1229 and sets its
	 * news flag.
	 */
	public void subscribeNewsField(SymbolData inSymbolData, boolean doFlush)
	{
		final String symbolString = inSymbolData.getSubscribedSymbolString();
		
		NServerConnection.getNewRequestID(); // One is thrown away.

		final int requestID = NServerConnection.getNewRequestID();
		final byte[] data = Util.createNullTerminatedByteArray(symbolString);

		inSymbolData.setNewsFieldSubscribed(true);
        send((short)13, (short)1229, requestID, data, doFlush);
	}

	/**
	 * Requests the exchanges that trade a future root (1555); the reply goes to
	 * processFutureExchangeList and then the listener.
	 */
	public void sendFutureSymbolExchangeListRequest(String root, NRequestListener listener) {
		final int requestID = NServerConnection.getNewRequestID();
		byte[] data = getNullTerminatedByteArray(root);
		PendingRequest pendingRequest = new PendingRequest(requestID, (short)14, (short)1555, data, false, listener);
		send((short)14,(short)1555, pendingRequest, data, true);

	}

	/**
	 * The body is the exchange as a 4-byte int followed by the zero-terminated root; the reply is
	 * read in processFuturesSymbolList.
	 */
	public void sendFutureSymbolsRequest(String root, int exchange, NRequestListener listener) {
		final int requestID = NServerConnection.getNewRequestID();
		byte[] rootArray = getNullTerminatedByteArray(root);
		byte[] data = new byte[4 + rootArray.length];
		
		ByteSwap.INT2BA(exchange, data, 0);
		System.arraycopy(rootArray, 0, data, 4, rootArray.length);
		PendingRequest pendingRequest = new PendingRequest(requestID, (short)14, (short)1553, data, false, listener);
		send((short)14,(short)1553, pendingRequest, data, true);

	}

	/**
	 * An empty-bodied group 11 request with the caller's message ID.
	 */
	public void sendCustomerFieldsRequest(final short fieldListRequestID)
	{
		int requestID = NServerConnection.getNewRequestID();
		byte[] data = new byte[0];
		send((short)11,fieldListRequestID, requestID, data, true); 
	}

	/**
	 * Requests the settings names of a type (805): a type int, then the zero-terminated domain and
	 * user. Nothing is sent while userData is unset, though a request ID is still taken.
	 */
	public void sendSettingsListRequest(final String domainName, final String userName, final int type, final NRequestListener listener)
	{
		final int requestID = NServerConnection.getNewRequestID();
		

		if (userData != null)
		{
			final byte[] domainNameByteArray	= getNullTerminatedByteArray(domainName);
			final byte[] userNameByteArray		= getNullTerminatedByteArray(userName);
						
			final byte[] data = new byte[4 + domainNameByteArray.length + userNameByteArray.length];
			
			ByteSwap.INT2BA(type, data, 0);
			System.arraycopy(domainNameByteArray, 0, data, 4, domainNameByteArray.length);
			System.arraycopy(userNameByteArray, 0, data, 4 + domainNameByteArray.length, userNameByteArray.length);
			
			final PendingRequest pr = new PendingRequest(requestID, (short)10, (short)805, data, true, listener);
			send((short)10,(short)805, pr, data, true); 
		}
	}	
	
	/**
	 * Same as sendSettingsListRequest with "2017_1" appended and message 814.
	 */
	public void send2017SettingsListRequest(final String domainName, final String userName, final int type, final NRequestListener listener) {
		final int requestID = NServerConnection.getNewRequestID();
		
		if (userData != null) {
			final byte[] domainNameByteArray	= getNullTerminatedByteArray(domainName);
			final byte[] userNameByteArray		= getNullTerminatedByteArray(userName);
			final byte[] layoutVersionByteArray = getNullTerminatedByteArray("2017_1");
						
			final byte[] data = new byte[4 + domainNameByteArray.length + userNameByteArray.length + layoutVersionByteArray.length];
			
			ByteSwap.INT2BA(type, data, 0);
			System.arraycopy(domainNameByteArray, 0, data, 4, domainNameByteArray.length);
			System.arraycopy(userNameByteArray, 0, data, 4 + domainNameByteArray.length, userNameByteArray.length);
			System.arraycopy(layoutVersionByteArray, 0, data, 4 + domainNameByteArray.length + userNameByteArray.length, layoutVersionByteArray.length);
			
			final PendingRequest pr = new PendingRequest(requestID, (short)10, (short)814, data, true, listener);
			send((short)10,(short)814, pr, data, true); 
		}
	}
	
	/**
	 * The body order is user, domain, then time, each zero-terminated; sent as group 10, message
	 * 943.
	 */
	public void sendTermAndConditionsAcceptanceTime(final String time)
	{
		final int requestID = NServerConnection.getNewRequestID();
		
		if (userData != null)
		{
			final String domainName = userData.getDomain();
			final byte[] domainNameByteArray	= getNullTerminatedByteArray(domainName);
			final String userName = userData.getUserID();
			final byte[] userNameByteArray		= getNullTerminatedByteArray(userName);
			final byte[] timeByteArray = getNullTerminatedByteArray(time);
			final byte[] data = new byte[timeByteArray.length + domainNameByteArray.length + userNameByteArray.length];
			
			System.arraycopy(userNameByteArray, 0, data, 0, userNameByteArray.length);
			System.arraycopy(domainNameByteArray, 0, data, userNameByteArray.length, domainNameByteArray.length);
			System.arraycopy(timeByteArray, 0, data, domainNameByteArray.length + userNameByteArray.length, timeByteArray.length);
			
			send((short)10,(short)943, requestID, data, true); 
		}
	}
	
	/**
	 * One byte per char (its low 8 bits), plus a final zero left by the array's default value;
	 * chars above 255 lose their high bits. Example: "AB" gives {65, 66, 0}.
	 */
	private byte[] getNullTerminatedByteArray(final String inString) {
		final byte[] byteArray = new byte[inString.length()+1];
		
		for (int i=0; i<inString.length(); i++) {
			byteArray[i] = (byte)inString.charAt(i);
		}
		
		return byteArray;
	}
	
	private byte[] getSettingsDataByteArray(final SettingsData settingsData) {
		return getSettingsDataByteArray(settingsData.getDomain(), settingsData.getUserID(), settingsData.getType(), settingsData.getName());
	}
	
	private byte[] get2017SettingsDataByteArray(final SettingsData settingsData) {
		return get2017SettingsDataByteArray(settingsData.getDomain(), settingsData.getUserID(), settingsData.getType(), settingsData.getName());
	}
	
	/**
	 * An empty or null domain or user falls back to the current user's. Layout: a type int, then
	 * the zero-terminated domain, setting name and user.
	 */
	private byte[] getSettingsDataByteArray(String userDomain, String userName, int type, final String settingName) {
		if (userDomain==null || userDomain.length() == 0) {
			userDomain=getUserData().getDomain();
		}
		
		if (userName==null || userName.length() == 0) {
			userName=getUserData().getUserID();
		}
		
		final byte[] domainNameByteArray	= getNullTerminatedByteArray(userDomain);
		final byte[] layoutNameByteArray	= getNullTerminatedByteArray(settingName);
		final byte[] userNameByteArray		= getNullTerminatedByteArray(userName);
					
		final byte[] data = new byte[4 + domainNameByteArray.length + layoutNameByteArray.length + userNameByteArray.length];
		
		ByteSwap.INT2BA(type, data, 0);
		int index = 4;
		System.arraycopy(domainNameByteArray, 0, data, index, domainNameByteArray.length);
			index += domainNameByteArray.length;
		System.arraycopy(layoutNameByteArray, 0, data, index, layoutNameByteArray.length);
			index += layoutNameByteArray.length;
		System.arraycopy(userNameByteArray, 0, data, index, userNameByteArray.length);
		
		return data;
	}
	
	/**
	 * Same layout with "2017_1" appended.
	 */
	private byte[] get2017SettingsDataByteArray(String userDomain, String userName, int type, final String settingName) {
		if (Strings.isNullOrEmpty(userDomain)) {
			userDomain=getUserData().getDomain();
		}
		
		if (Strings.isNullOrEmpty(userName)) {
			userName=getUserData().getUserID();
		}
		
		final byte[] domainNameByteArray	= getNullTerminatedByteArray(userDomain);
		final byte[] layoutNameByteArray	= getNullTerminatedByteArray(settingName);
		final byte[] userNameByteArray		= getNullTerminatedByteArray(userName);
		final byte[] versionByteArray = getNullTerminatedByteArray("2017_1");
					
		final byte[] data = new byte[4 + domainNameByteArray.length + layoutNameByteArray.length + userNameByteArray.length + versionByteArray.length];
		
		ByteSwap.INT2BA(type, data, 0);
		int index = 4;
		System.arraycopy(domainNameByteArray, 0, data, index, domainNameByteArray.length);
			index += domainNameByteArray.length;
		System.arraycopy(layoutNameByteArray, 0, data, index, layoutNameByteArray.length);
			index += layoutNameByteArray.length;
		System.arraycopy(userNameByteArray, 0, data, index, userNameByteArray.length);
			index += userNameByteArray.length;
		System.arraycopy(versionByteArray, 0, data, index, versionByteArray.length);
		
		return data;
	}

	/**
	 * Requests a settings body (806). It increments the retry count, refreshes domain and user
	 * from the type's SettingsCollection, and records the SettingsData under the new request ID
	 * for processGetLayoutBody.
	 */
	public void sendReadSettingsBody(final SettingsData settingsData)
	{
		final int requestID = NServerConnection.getNewRequestID();
						
		if (userData != null)
		{
			settingsData.incrementRequestCount();
			
			final SettingsCollection settingsList = getUserData().getSettingsCollection(settingsData.getType());
			settingsData.setDomain(settingsList.getDomainID(getUserData()));
			settingsData.setUserID(settingsList.getUserID(getUserData()));
			
			final byte[] data = getSettingsDataByteArray(settingsData);
			
				pendingSettings.put(requestID, settingsData);
			
			StringOut.println("SETTINGS_DATA", "Requesting settings type " + settingsData.getType() + ": " + settingsData.getName() + " " + settingsData.getUserID());
			send((short)10, (short)806, requestID, data, true); 
		}
	}
	
	/**
	 * Same with the 2017_1 layout and message 815.
	 */
	public void send2017ReadSettingsBody(final SettingsData settingsData) {
		final int requestID = NServerConnection.getNewRequestID();
						
		if (userData != null) {
			settingsData.incrementRequestCount();
			
			final SettingsCollection settingsList = getUserData().getSettingsCollection(settingsData.getType());
			settingsData.setDomain(settingsList.getDomainID(getUserData()));
			settingsData.setUserID(settingsList.getUserID(getUserData()));
			
			final byte[] sd = get2017SettingsDataByteArray(settingsData);
			
			pendingSettings.put(requestID, settingsData);
			
			StringOut.println("SETTINGS_DATA", "Requesting settings type (2017) " + settingsData.getType() + ": " + settingsData.getName());
			send((short)10, (short)815, requestID, sd, true); 
		}
	}

	/**
	 * Requests one setting for a given user with a new SettingsData carrying the listener;
	 * processGetLayoutBody fills it from the reply.
	 */
	public void requestSetting(final String userDomain, final String userID, final int type, final String settingName, final NSettingsPopulatedListener listener) {
		final int requestID = NServerConnection.getNewRequestID();
		final SettingsData settingsData = SettingsData.createSettings(type, settingName, false);
		
		settingsData.setDomain(userDomain);
		settingsData.setUserID(userID);
		settingsData.addNSettingsPopulatedListener(listener);
									
		final byte[] data = getSettingsDataByteArray(userDomain, userID, type, settingName);
		
		pendingSettings.put(requestID, settingsData);
		
		StringOut.println("SETTINGS_DATA", "Requesting setting:" + settingsData.getName());
		send((short)10, (short)806, requestID, data, true); 
	}
	
	public void request2017Setting(final String userDomain, final String userID, final int type, final String settingName, final NSettingsPopulatedListener listener) {
		final int requestID = NServerConnection.getNewRequestID();
		final SettingsData settingsData = SettingsData.createSettings(type, settingName, false);
		
		settingsData.setDomain(userDomain);
		settingsData.setUserID(userID);
		settingsData.addNSettingsPopulatedListener(listener);
		
		final byte[] data = get2017SettingsDataByteArray(userDomain, userID, type, settingName);
		
		pendingSettings.put(requestID, settingsData);
		
		StringOut.println("SETTINGS_DATA", "Requesting setting (2017):" + settingsData.getName());
		send((short)10, (short)815, requestID, data, true);
	}
	
	/**
	 * Returns the static table itself, not a copy.
	 */
	public HashMap<Integer,Object> getLoginResponseSettings()
	{
		return userSettingsTable;
	}
	
	/**
	 * I/O failures go to doRequestError instead of reaching the caller.
	 */
	public void saveSetting(int settingsType, String settingName, byte[] settingBody) {
		try {
			sendLayout(settingsType, settingName, settingBody, true);
		} catch (IOException e) {
			doRequestError(e);
		}
	}
	
	public void saveSetting(int settingsType, String settingName, byte[] settingBody, String userName, String domainName) {
		try {
			sendLayout(settingsType, settingName, settingBody, true, userName, domainName);
		} catch (IOException e) {
			doRequestError(e);
		}
	}
	
	public void sendDebugFiles(String fileName, byte[] fileBytes) {
		try {
			sendDebugFiles(fileName, fileBytes, true);
		} catch (IOException | NoSuchAlgorithmException e) {
			doRequestError(e);
		}
	}
	
	/**
	 * Deletes with message 802 and the older layout.
	 */
	public void deleteSetting(final SettingsData settingsData, final boolean doFlush) {
		StringOut.println("SETTINGS_DATA", "Deleting setting " + settingsData.getName());
		final int requestID = NServerConnection.getNewRequestID();
		final byte[] data = getSettingsDataByteArray(settingsData);
		send((short)10, (short) 802, requestID, data, doFlush);
	}

	/**
	 * Deletes with message 817 and the 2017_1 layout.
	 */
	public void delete2017Setting(SettingsData settingsData, boolean doFlush) {
		StringOut.println("SETTINGS_DATA", "Deleting setting (2017) " + settingsData.getType() + ": "
			+ settingsData.getName());

		// build a packet to send
		int requestID = NServerConnection.getNewRequestID();

		byte[] data = get2017SettingsDataByteArray(settingsData);

		send((short)10, (short)817, requestID, data, doFlush);
	}



	/**
	 * Each password is the MIME Base64 of its platform-charset bytes, zero-terminated, and the two
	 * are concatenated. Shared logins send through group 11, others through group 80. The 2213
	 * reply is shown by processChangePasswordReply.
	 */
	public void changePassword(CryptStore oldPassword, CryptStore newPassword) {
		int requestID = NServerConnection.getNewRequestID();

		int index = 0;
		byte[] oldPasswordBase64 = getNullTerminatedByteArray(Base64.getMimeEncoder().encodeToString(oldPassword.getString().getBytes()));
		byte[] newPasswordBase64 = getNullTerminatedByteArray(Base64.getMimeEncoder().encodeToString(newPassword.getString().getBytes()));

		byte[] data = new byte[oldPasswordBase64.length + newPasswordBase64.length];

		System.arraycopy(oldPasswordBase64, 0, data, index, oldPasswordBase64.length);
		index += oldPasswordBase64.length;
		System.arraycopy(newPasswordBase64, 0, data, index, newPasswordBase64.length);
		index += newPasswordBase64.length;

		if ((this.userData != null) && this.userData.isSharedLogin()) {
			send((short)11, (short)2213, requestID, data, true);
		} else {
			send((short)80, (short)2213, requestID, data, true);
		}
	}

	/**
	 * Fourteen zero bytes that open each delete-tick packet.
	 */
	private static final byte fourteen0s[] = new byte[14];

	/**
	 * Asks the server to delete a tick, sent as group 15 with the given message. The body is 14
	 * zero bytes, the symbol buffer, the time as byte-swapped seconds since 1940, a zero tick
	 * index and the message ID. I/O failures are reported through doRequestError.
	 */
	public void sendDeleteTick(short inMessage, TSymInfo tSymData, RsiDate date) {
		if (tSymData != null) {
			int requestID = NServerConnection.getNewRequestID();

			try {
				int index = 14; // length of 'fourteen0s'

				ByteArrayOutputStream baOS = new ByteArrayOutputStream();
				NDataOutputStream outputStream = new NDataOutputStream(baOS);
				outputStream.write(fourteen0s); // length 14

				// write symbol info
				byte[] tsBuffer = tSymData.getOutputBuffer();
				outputStream.write(tsBuffer);

				// write time in seconds since 1940
				int secondsSince1940 = date.getSecondsSince1940();
				outputStream.writeByteSwappedInt(secondsSince1940);

				// write internal tick index
				outputStream.writeByteSwappedInt(0);

				// write message id
				outputStream.writeByteSwappedInt(inMessage);

				baOS.flush();
				outputStream.flush();
				byte[] data = baOS.toByteArray();

				send((short)15, inMessage, requestID, data, true);

				outputStream.close();

			} catch (IOException e) {
				removeFieldRequest(requestID);
				doRequestError(e);
			}
		}
	}

	/**
	 * Entries put here are read back by processUserField for type 27 replies.
	 */
	public void putFieldRequest(int requestID, Object inObject) {
		pendingFieldRequests.put(requestID, inObject);
	}

	public void removeFieldRequest(int requestID) {
		pendingFieldRequests.remove(requestID);
	}

	public Object getFieldRequest(int requestID) {
		return pendingFieldRequests.get(requestID);
	}

	/**
	 * Resubscribe symbols that are supposed to be listening to information on this connection.
	 */
	@Override
	public void reconnectService(int serviceType) {
		// Reconnecting a service renews its subscriptions through this sub-connection.
		renewSubscriptions(serviceType);

	}

	public void sendResolveString(SymbologyInfo symbologyInfo, NSymbolResolveListener listener) {
		sendResolveString(symbologyInfo, listener, true);
	}

	public void sendResolveOptionString(SymbologyInfo symbologyInfo, NSymbolResolveListener listener) {
		sendResolveOptionString(symbologyInfo, listener, true);
	}

	/**
	 * Resolves an option string with group 25, message 2605, keeping the SymbologyInfo as caller
	 * data.
	 */
	public void sendResolveOptionString(SymbologyInfo symbologyInfo, NSymbolResolveListener listener, boolean doFlush) {
		int requestID = NServerConnection.getNewRequestID();
		short group = 25;
		short message = 2605;

		byte[] data = Util.createNullTerminatedByteArray(symbologyInfo.getSubscribedStringToSend());

		PendingRequest pendingRequest = new PendingRequest(requestID, group, message, data, true, listener);
		pendingRequest.setCallerData(symbologyInfo);
		send(group, message, pendingRequest, data, doFlush);
	}


	/**
	 * Resolves a symbol string with group 37 and message 2242, or 2209 if the server rejected 2242
	 * earlier. Options and possible options use group 25, message 2225, unless the symbol is in
	 * the alternate style, which keeps group 37. Replies carry the SymbologyInfo back to the
	 * listener as caller data.
	 */
	public void sendResolveString(SymbologyInfo inSymbologyInfo, NSymbolResolveListener listener, boolean doFlush) {
		int requestID = NServerConnection.getNewRequestID();

		short group = 37;
		short message;

		if (this.isRM_RES_EXT_MATCH_SYMBOLSupported()) {
			message = 2242;
		} else {
			message = 2209;
		}

		if (inSymbologyInfo.isBloombergStyleSymbol()) {
			group = 37;
		}

		// options are resolved through the option group
		else if (inSymbologyInfo.isOption() || SymbolDataUtil.isPossiblyAnOption(inSymbologyInfo)) {
			group = 25;
			message = 2225;
		}

		byte[] data = Util.createNullTerminatedByteArray(inSymbologyInfo.getSubscribedStringToSend());

		PendingRequest pendingRequest = new PendingRequest(requestID, group, message, data, true, listener);

		pendingRequest.setCallerData(inSymbologyInfo);
		StringOut.println("SYMBOL",
			"Sending resolve string: " + inSymbologyInfo.getSubscribedString() + " requestID:" + requestID);

		send(group, message, pendingRequest, data, doFlush);
	}

	/**
	 * A 12-byte little-endian body: exchange int, then trade time in whole seconds. Example:
	 * 1,234,567 ms sends 1,234.
	 */
	public void sendGetSettlementDate(int exchangeId, long tradeTimestampMillis, Object callerData) {
		int requestID = NServerConnection.getNewRequestID();

		ByteBuffer byteBuffer = ByteBuffer.allocate(12);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		byteBuffer.clear();
		byteBuffer.putInt(exchangeId);
		byteBuffer.putLong(tradeTimestampMillis / 1000);
		byte[] data = new byte[12];

		byteBuffer.position(0);
		byteBuffer.get(data);
		PendingRequest pendingRequest = new PendingRequest(requestID, (short)10, (short)531, data);
		pendingRequest.setCallerData(callerData);
		send((short)10, (short)531, pendingRequest, data, true);
	}

	/**
	 * Group 12 with message 1311 or 1317; replies go to processTickRuleTables or
	 * processTickRuleTables32.
	 */
	public void sendGetTickRuleTables(short tickTableMessage) {
		int requestID = NServerConnection.getNewRequestID();

		byte[] data = new byte[0];

		PendingRequest pendingRequest = new PendingRequest(requestID, (short)12, tickTableMessage, data);

		send((short)12, tickTableMessage, pendingRequest, data, true);

	}

	/**
	 * The 955 reply goes to processCenterMappings.
	 */
	public void sendGetCenterMappings() {
		int requestID = NServerConnection.getNewRequestID();

		byte[] data = new byte[0];

		PendingRequest pendingRequest = new PendingRequest(requestID, (short)10,
			(short)955, data);

		send((short)10, (short)955, pendingRequest, data, true);

	}

	/**
	 * The lookup type is the message ID; replies among 3812 to 3846 go to processSymbolLookup.
	 */
	public void sendSymbolLookup(short lookupType, byte[] parameterData, NRequestListener listener) {
		int requestID = NServerConnection.getNewRequestID();

		short group = 117;
		short message = lookupType;
		PendingRequest pendingRequest = new PendingRequest(requestID, group, message, parameterData, true, listener);

		send(group, message, pendingRequest, parameterData, true);
	}

	/**
	 * Group 146, message 14701; the reply goes to processUserDefinedSpreadSymbol.
	 */
	public void sendUserSpreadSymbolRequest(byte[] parameterData, NRequestListener listener) {
		short requestType = 14701;
		int requestID = NServerConnection.getNewRequestID();

		short group = 146;
		short message = requestType;
		PendingRequest pendingRequest = new PendingRequest(requestID, group, message, parameterData, true, listener);

		send(group, message, pendingRequest, parameterData, true);
	}

	public void sendSymbolExchangeListRequest(String symbolStr, NRequestListener listener) {
		sendSymbolExchangeListRequest(symbolStr, listener, false);
	}

	/**
	 * Null or empty symbols are ignored; the symbol is upper-cased and zero-terminated for message
	 * 2235.
	 */
	public void sendSymbolExchangeListRequest(String symbolStr, NRequestListener listener, boolean suppressFilterByRegion) {
		if ((symbolStr == null) || (symbolStr.length() == 0)) {
			return;
		}

		int requestID = NServerConnection.getNewRequestID();

		short group = 37;
		short message = 2235;

		byte[] symbolBA = getNullTerminatedByteArray(symbolStr.toUpperCase());
		PendingRequest pendingRequest = new PendingRequest(requestID, group, message, symbolBA, true, listener);
		if (suppressFilterByRegion) {
			pendingRequest.setCallerData("suppressFilterByRegion");
		}

		StringOut.println("SYMBOL",
			"Sending resolve symbol conflict (RM_RES_MULTI_SYMBOL) for symbol " + symbolStr + " requestId = " + requestID);

		send(group, message, pendingRequest, symbolBA, true);
	}

	private void sendVersionString() {
		String versionString = Util.getVersionString();
		sendVersionString(versionString);
	}

	/**
	 * Message 1290, which doSend lets through before the connection counts as connected.
	 */
	private void sendVersionString(String version) {
		int requestID = NServerConnection.getNewRequestID();

		byte[] data = Util.createNullTerminatedByteArray(version);

		send((short)11, (short)1290, requestID, data, true);

		StringOut.println("SYSTEM_INFORMATION", "Sent Version:" + version);
	}

	/**
	 * An empty 2285 request; the reply is read by processOAuthTokenResponse.
	 */
	void sendOAuthTokenRequest() {
		int requestID = NServerConnection.getNewRequestID();

		byte[] data = new byte[0];

		send((short)11, (short)2285, requestID, data, true);

		StringOut.println("JWT-Auth token requested");
	}


	/**
	 * Group 21, message 2269 with a single zero byte; printServerConnectionInfoString logs and
	 * stores the reply.
	 */
	private void requestClientConnectionInfoString() {
		int requestID = NServerConnection.getNewRequestID();

		byte[] data = new byte[1];
		data[0] = 0; // null-terminated empty value

		send((short)21, (short)2269, requestID, data, true);
	}


	/**
	 * These overrides act only on the sub-connection that the parent routes service 12 to, so
	 * portfolio-wide work runs once across all sub-connections.
	 */
	@Override
	protected void reResolveEverything() {
		if (this.serverConnection.getSubConnection(12, false) == this) {
			getUserData().getPortfolio().reResolveEverything();
		}
	}

	@Override
	protected void clearOptionChains() {
		if (this.serverConnection.getSubConnection(12, false) == this) {
			getUserData().getPortfolio().clearOptionChains();
		}
	}

	@Override
	protected void refreshSingleSymbol(String symbolString) {
		if (this.serverConnection.getSubConnection(12, false) == this) {
			getUserData().getPortfolio().refreshSingleSymbol(symbolString);
		}
	}

	/**
	 * Sets the error on the requested symbol's TSymInfo, creating one named by its security ID if
	 * needed, and marks the request complete with its message.
	 */
	@Override
	protected void notifySymbolOfError(int errorCode, byte[] tickPacket, int index, boolean bNewInfo, int requestID,
		int serviceID) {
		PendingRequest pendingRequest = this.getPendingRequest(requestID);
		if (pendingRequest != null) {
			SymbolData symbolData = pendingRequest.getRequestedIdentifier();
			if (symbolData != null) {
				TSymInfo tsi = symbolData.getTSymInfo();
				if (tsi == null) {
					tsi = new TSymInfo();
					tsi.setSymbol(symbolData.getSecurityID());
					tsi.setErrorCode(errorCode);
					symbolData.setTSymInfo(tsi, true);
				} else {
					tsi.setErrorCode(errorCode);
				}
				symbolData.setRequestComplete(true, pendingRequest.getMessage());
			}
		}
	}


	public long getSecondaryLoginToken() {
		return this.secondaryLoginToken;
	}

	/**
	 * Readers live on the parent, so none are created here.
	 */
	@Override
	public void setupReaders() {}




	/**
	 * Leaves handling of the lost sub-connection to the parent, passing this sub-connection along.
	 */
	@Override
	public void setConnectionLost(boolean connectionLossExpected) {

		serverConnection.setConnectionLost(this, connectionLossExpected);
	}

	public boolean isParentNotifiedDisconnect() {
		return this.parentNotifiedDisconnect;
	}

	public void setParentNotifiedDisconnect(boolean parentNotifiedDisconnect) {
		this.parentNotifiedDisconnect = parentNotifiedDisconnect;
	}

	public String getDescription() {
		return this.description;
	}

	/**
	 * Uploads a file in chunks of at most 15360 bytes as group 68, message 6909. Each chunk has
	 * offset, total and chunk-length ints, the 16-byte MD5 of the whole file, the zero-terminated
	 * name and the data slice. Example: a 30,000-byte file named "log.txt" (8 bytes with
	 * terminator) allows 15,324 bytes per chunk, so it goes as chunks of 15,324 and 14,676.
	 */
	public void sendDebugFiles(String fileName, byte[] inData, boolean doFlush)
		throws IOException, NoSuchAlgorithmException {

		StringOut.println("LOG", "Sending debug files: " + fileName);

		byte[] fileNameByteArray = getNullTerminatedByteArray(fileName);

		int MD5_SIZE = 16;
		int headerSize = 28;
		int bytesWritten = 0;
		int totalBytesToWrite = inData.length;
		// chunk size left in a 15360-byte packet after the 28-byte header and the file name
		int maxChunkSize = 15360 - 28 - fileNameByteArray.length;

		if (maxChunkSize < 0) {
			StringOut.println("LOG", "Settings name too big");
			return;
		} // end if

		ByteBuffer byteBuffer = ByteBuffer.allocate(15360);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

		ByteBuffer md5Buffer = ByteBuffer.allocate(16);
		md5Buffer.order(ByteOrder.LITTLE_ENDIAN);

		int bytesLeftToWrite = totalBytesToWrite;
		byte[] md5Hash = null;
		int count = 1;

		while (bytesWritten < inData.length) {

			byteBuffer.clear();

			int requestID = NServerConnection.getNewRequestID();

			PendingRequest pendingRequest = new PendingRequest(requestID, (short)68,
				(short)6909, null, false, null);

			addPendingRequest(pendingRequest);

			if (bytesLeftToWrite < maxChunkSize) {
				maxChunkSize = bytesLeftToWrite;
			}

			byteBuffer.putInt(bytesWritten);
			byteBuffer.putInt(totalBytesToWrite);
			byteBuffer.putInt(maxChunkSize);

			// The hash covers the whole file and is computed on the first chunk only; every chunk
			// repeats the same 16 bytes.
			if (md5Hash == null) {
				md5Hash = getMD5Hash(inData);
				md5Buffer.put(md5Hash);
			}

			byteBuffer.put(md5Buffer.array());
			byteBuffer.put(fileNameByteArray);
			byteBuffer.put(inData, bytesWritten, maxChunkSize);

			bytesWritten += maxChunkSize;
			bytesLeftToWrite -= maxChunkSize;

			int sizeOfArray = byteBuffer.position();

			byteBuffer.position(0);
			byte[] data = new byte[sizeOfArray];
			byteBuffer.get(data);

			StringOut.println("MESSAGE", "***RDF***" + "NSubConn***"
				+ " Sending to server... " + maxChunkSize + " " + count++ + " " + bytesWritten + " of " + inData.length);

			// send this packet
			send((short)68, (short)6909, requestID, data, doFlush);
		} // end while
	}



	/**
	 * MD5 through the standard MessageDigest; NoSuchAlgorithmException reaches the caller.
	 */
	private byte[] getMD5Hash(byte[] bytesOfMessage) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");

		return md.digest(bytesOfMessage);
	}

	/**
	 * Three field records: 1700 with the total body length, 1702 with the zero-terminated
	 * passcode, and 1701 with 0. The body is 12 + 8 + (length + 1) + 12 = 33 + length bytes, which
	 * is the value 1700 carries. Example: a 6-char passcode gives 39. Sent as group 80 with the
	 * caller's request type.
	 */
	public void sendRSAPasscode(String passcode, short requestType) {
		byte[] passcodeByteArray = getNullTerminatedByteArray(passcode);

		int requestID = NServerConnection.getNewRequestID();

		ByteBuffer byteBuffer = ByteBuffer.allocate(15360);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

		byteBuffer.putInt(1700);
		byteBuffer.putInt(4);
		byteBuffer.putInt(33 + passcode.length());

		byteBuffer.putInt(1702);
		byteBuffer.putInt(passcode.length() + 1);
		byteBuffer.put(passcodeByteArray);

		byteBuffer.putInt(1701);
		byteBuffer.putInt(4);
		byteBuffer.putInt(0);

		int sizeOfArray = byteBuffer.position();
		byteBuffer.position(0);
		byte[] data = new byte[sizeOfArray];
		byteBuffer.get(data);

		send((short)80, requestType, requestID, data, true);
	}

	/**
	 * Group 83, message 2261, with the company name kept as caller data.
	 */
	public void sendCustomerFieldsByCompanyRequest(String companyName) {
		int requestID = NServerConnection.getNewRequestID();

		byte[] data = getNullTerminatedByteArray(companyName);
		PendingRequest pendingReq = new PendingRequest(requestID, (short)83,
			(short)2261, data, false, null);
		pendingReq.setCallerData(companyName);
		send((short)83, (short)2261, pendingReq, data, true);
	}

	public void sendCustomFieldsDataRequest(int requestType, byte[] data) {
		int requestID = NServerConnection.getNewRequestID();
		send((short)83, (short)requestType, requestID, data, true);
	}

	///////////////////////////// Exchange Status Messages

	public void sendExchangeSymbolsRequest(int exchange, NExchangeSymbolsListener listener) {
		// Only the low byte of the exchange is sent, followed by a zero byte; the 1516 reply goes
		// to processExchangeSymbols.
		int requestId = NServerConnection.getNewRequestID();

		byte[] data = new byte[2];
		data[0] = (byte)exchange;

		PendingRequest pendingRequest = new PendingRequest(requestId, (short)14,
			(short)1516, data, false, listener);

		send((short)14, (short)1516, pendingRequest, data,
			true);
		StringOut.println("EXCHANGES",
			"sendExchangeSymbolsRequest: " + exchange + " requestID: " + pendingRequest.getRequestID());
	}

	/**
	 * Deserializes TSymInfo records from a little-endian copy of the reply until no bytes remain,
	 * then passes them to the request's listener. Unknown request IDs are logged and ignored.
	 */
	private void processExchangeSymbols(PacketInfo packetInfo, int requestID) {
		ArrayList<TSymInfo> tSymInfoArray = new ArrayList<>();
		PendingRequest pendingRequest = getPendingRequest(requestID);
		if (pendingRequest != null) {
			byte[] tickPacket = packetInfo.getTickPacket();
			ByteBuffer byteBuffer = ByteBuffer.allocate(tickPacket.length);
			byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

			byteBuffer.put(tickPacket);
			byteBuffer.rewind();

			while (byteBuffer.hasRemaining()) {
				TSymInfo tSymInfo = TSymInfo.deserialize(byteBuffer);
				tSymInfoArray.add(tSymInfo);
			}



		} else {
			StringOut.println("EXCHANGES", "processExchangeSymbols Pendingrequest not found: " + requestID);
			return;
		}

		NExchangeSymbolsListener listener = (NExchangeSymbolsListener)pendingRequest.getListener();

		if (listener != null) {
			listener.exchangeSymbolsResponse(tSymInfoArray);
		}
	}

	///////////////////////////////////////////////
	public void setNewsGroupRequestID(int newsGroupRequestId) {
		// Makes processExchangeGroup treat the reply with this ID as the news group.
		this.newsGroupRequestID = newsGroupRequestId;
	}

	/**
	 * Ignored when there is no master user to store the value in.
	 */
	private void setServerConnectionInfo(String value) {
		try {
			UserDataImpl.getMasterUser().setSeverConnectionInfo(value);
		} catch (NullPointerException npe) {
			// ignored when there is no master user
		}
	}

	/**
	 * Runs only for primary logins. It resets customer-field rules, then applies the login reply's
	 * company-match flag (559), required fields (560) and required non-empty fields (561).
	 */
	private void initCustomerFieldSettings() {
		if (this.isPrimaryLogin) {
			StringOut.println("Initialize Customer Field configuration check settings");
			CustomerFieldUtil.reset();

			Boolean companyMatch = (Boolean)NSubConnection.userSettingsTable.get(559);
			if (companyMatch != null) {
				CustomerFieldUtil.setCompanyRequired(companyMatch.booleanValue());
			}

			List<Integer> list = (List)NSubConnection.userSettingsTable.get(560);
			if (list != null) {
				for (Integer fieldID : list) {
					CustomerFieldUtil.addRequiredField(fieldID.intValue());
				}
			}

			list = (List)NSubConnection.userSettingsTable.get(561);
			if (list != null) {
				for (Integer fieldID : list) {
					CustomerFieldUtil.addRequiredNonEmptyField(fieldID.intValue());
				}
			}
		}
	}
}
