package com.rentazo.fa.data;
import com.rentazo.common.DisclaimerInfo;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.connection.POE41Packet;
import com.rentazo.connection.POE41Tag;
import com.rentazo.connection.PacketInfo;
import com.rentazo.connection.PendingRequest;
import com.rentazo.connection.ReadUNEncryptData;
import com.rentazo.connection.ServerConnection;
import com.rentazo.fa.data.user.UserEntitlements;
import com.rentazo.util.ByteSwap;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NSubConnection extends ServerConnection {

    //for secondary login support; the token is handed out by the server in the login response
    private long secondaryLoginToken = 0L; //setting this to 0 indicates it has not been set; so there should not be a secondaryToken with a 0 value

    //talk to the server
    private static final byte[] versionPacket = { 0x04, 0x01, 0x00, 0x29, 0x27, 0x00, 0x01, 0x00 };

    private static HashMap<Integer, Object> userSettingsTable = new HashMap<Integer, Object>();
    
    private static boolean bClientTimeOffsetSet = false; //flag to indicate whether we have set the client time offset yet

    private DataSource userData;
    private final ArrayList<String> companyNames = new ArrayList<String>();
    private final NServerConnection serverConnection;
    private MDSecureSocketData secureSocketData = null;
    private boolean isPrimaryLogin = false; //Are we a primary Login connection

    /**
     *
     * @return error code for login request
     */
    private int readClientLoginResponse() throws IOException {

        StringOut.println("Read login response " + description);
        int error = 0;

        int fid = readNonBlockingBSInt();
        if (fid < 0) {
            throw new IOException("Invalid login response length: " + fid);
        }

        boolean stopRead = false;

        // iterate through entire login response packet and parse to collect data
        byte[] encryptedData = new byte[fid];
        readArray(encryptedData);
        ReadUNEncryptData unEncryptedData = new ReadUNEncryptData();
        unEncryptedData.setSecureSocketData(loginSecureSocketData);
        unEncryptedData.decryptNotFlipped(encryptedData);

        // turn off decryption if this is not a secure connection login
        if (!isSecureConnection()) {
            endEncryption();
        }
        fid = unEncryptedData.readByteSwappedInt();
        if (fid == 1)
        {
            int size = unEncryptedData.readByteSwappedInt();
            fid = unEncryptedData.readByteSwappedInt();

            while (error == 0 && !stopRead) {
                fid = unEncryptedData.readByteSwappedInt();

                switch (fid) {
                    // error handling; sometimes no error code is sent which means the value is 0
                    case 2:
                        size = unEncryptedData.readByteSwappedInt();
                        error = unEncryptedData.readByteSwappedInt();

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
                            super.setSecure();
                        }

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
                        ArrayList<DisclaimerInfo> disclaimers = new ArrayList<DisclaimerInfo>(0);
                        size = unEncryptedData.readByteSwappedInt();
                        value = unEncryptedData.readByteSwappedInt();
                        while (value == 0) {
                            fid = unEncryptedData.readByteSwappedInt();
                            if( fid == 856) {
                                // move to next disclaimer
                                size = unEncryptedData.readByteSwappedInt();
                                value = unEncryptedData.readByteSwappedInt();
                                if( value == -1 && disclaimers.size() > 0) {
                                    userSettingsTable.put(64, (Object)disclaimers);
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
                        secondaryLoginToken = unEncryptedData.readByteSwappedLong();
                        break;
                    
                    default:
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
                StringOut.println("SECURITY", "Error logging in: 0x" + Integer.toHexString(error));
                closeConnection();

                // if no error during login, set entitlements, start reading and send the version string
            } else {
                StringOut.println("SECURITY", "logged in connection:" + toString());

                getUserData().setUserEntitlements(new UserEntitlements(userSettingsTable));
                initCustomerFieldSettings();
                startReading(false);
                sendVersionString();
                requestClientConnectionInfoString();
                startKeepAlive();
            }
        } else {
            error = 262;
            StringOut.println("SECURITY", "Error logging in: 0x" + Integer.toHexString(error));
            closeConnection();
        }
        return error;
    }

    private static void checkFieldLength(int length, int available) throws IOException {
        if (length < 0 || length > available) {
            throw new IOException("Invalid field length in login response: " + length);
        }
    }

    private int finishLoginSecondary(MDCredentials credentials, long secondaryToken) throws IOException {
        StringOut.println("login connection:" + toString());

        synchronized(dataOutputStream){
            String userName = credentials.getUsername();
            String userDomain = credentials.getDomain();
            int packetSize = versionPacket.length + userName.length() + userDomain.length() + 2;
            
            packetSize+=16; //IP address
            packetSize+=8; //secondary token
            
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

    private ByteBuffer generateLoginHeader(short nGroupKey, short nMessageType, int senderIPAddress, int senderIPPort, int nLength) {
        //construct the bytebuffer for the header- args: group key, message type, sender addr, sender port and length
        ByteBuffer buffer = ByteBuffer.allocate(nLength + 19); //length is the size of the payload, 19 is the header size
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        buffer.putShort((short) (nGroupKey));
        buffer.putShort(nMessageType);
        buffer.putInt(NServerConnection.getNewRequestID()); //funcID
        buffer.putInt(senderIPAddress);
        buffer.putShort((short) senderIPPort);
        buffer.put((byte) 0xff);
        buffer.putInt(nLength);

        return buffer;
    }

    boolean isSecureConnection(){
        boolean isSecure = false;
        if ("secure".equals(description)){
            isSecure = true;
        }
        return isSecure;
    }
    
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
                processClockMessage(tickTime, tickType);
        	}
        }

        PacketInfo packetInfo = new PacketInfo(0, tickPacket, 
            index, tickSize, requestID, serviceID, numberFields, 
            tickType, bNewInfo, tickTime, false, 0);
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
		return originalIndex + tickSize + 10;
	}
}
