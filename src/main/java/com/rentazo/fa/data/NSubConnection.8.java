package com.rentazo.fa.data;

import com.google.common.base.Strings;
import com.rentazo.api.SDKSymbolSubscribedInfo;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.connection.NDataOutputStream;
import com.rentazo.connection.NRequestListener;
import com.rentazo.connection.PendingRequest;
import com.rentazo.connection.ServerConnection;
import com.rentazo.connection.ServerSharedVariableData;
import com.rentazo.util.ByteSwap;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.IntHashtable;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Subscription-side server connection. It builds request payloads for option, field, news,
 * exchange, future and settings requests, and keeps the tables that tie replies back to their
 * requests by request ID.
 */
public class NSubConnection extends ServerConnection {

	/**
	 * Maps a field request's ID to the SymbolData it was made for. Filled by subscribeFID.
	 */
	private final IntHashtable pendingFieldRequests = new IntHashtable();
	
	/** Settings received with the login response */
	private static HashMap<Integer,Object> userSettingsTable = new HashMap<Integer,Object>();
	
	/**
	 * Static, so all instances share the settings requests awaiting a reply, keyed by request ID.
	 */
	private static Hashtable<Integer, SettingsData> pendingSettings = new Hashtable<Integer, SettingsData>();
	
	private DataSource userData;
	
	/**
	 * Payload is the symbol buffer followed by "oesdk" as a terminated string. Any exception is
	 * printed and null is returned, which callers treat as "send the plain symbol buffer instead".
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
	 * Does nothing for a null symbol or one with a nonzero error code. A null info is not checked;
	 * the exception is caught and printed, and nothing is sent.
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
			// Null names become empty strings, so the username and domain fields are still written
			// in their fixed order.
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

	private void subscribeOption(final SymbolData inSymbolData, boolean doFlush)
	{
		
		final int requestID = NServerConnection.getNewRequestID();
		
		final TSymInfo tsym = inSymbolData.getTSymInfo();
		final TSymInfo tsymSubscribe=tsym.getRentazoTSymInfo();
	
		
		byte[] data=null;
				
		// The flag is cleared by this read, so only the first subscribe after it is set uses the
		// SDK form. Later ones send the plain symbol buffer.
		if(inSymbolData.getAndClearSDKTmpSubscription())
		{
			data =getSDKTmpRequestBytes(tsymSubscribe);
			StringOut.println("SYMBOL", "Sending Internal SDK subscribe option symbol: " + tsymSubscribe.toString()+ " requestID:"+requestID);
		}
		// Also reached when the SDK payload could not be built.
		if (data==null){
			data=tsymSubscribe.getOutputBuffer();
			StringOut.println("SYMBOL", "Sending subscribe option symbol: " + tsymSubscribe.toString()+ " requestID:"+requestID);
		}
		
		send((short)11,(short)1227, requestID, data, null, doFlush);
		
		// The pending request is looked up after sending so the reply can be tied to this
		// SymbolData. No entry is found when none was registered for this ID.
		PendingRequest pendingRequest=getPendingRequest(requestID);
		if (pendingRequest!=null) {
			pendingRequest.setRequestedIdentifier(inSymbolData);
		}
	}
	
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
			// Without user data, null user and domain are passed on.
			data=tsymSubscribe.getOutputBufferWithUserAndDomain(userData!=null?userData.getUserID():null, userData!=null?userData.getDomain():null);
			StringOut.println("SYMBOL", "Sending subscribe orphan option symbol: " + tsymSubscribe.toString()+ " requestID:"+requestID);

		}
		
		send((short)25,(short)2298, requestID, data, null, doFlush);
		
		PendingRequest pendingRequest=getPendingRequest(requestID);
		if (pendingRequest!=null) {
			pendingRequest.setRequestedIdentifier(inSymbolData);
		}
	}
	
	public void sendOptionRefresh(final SymbolData inSymbolData)
	{
		final int requestID = NServerConnection.getNewRequestID();
		
		// The ID is stored on the symbol before sending, so a reply carrying it can be matched.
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
	 * Each exchange and currency request below sends an empty body. It returns its request ID so
	 * the caller can match the reply.
	 */
	public int requestExchangeMap()
	{
		final int requestID = NServerConnection.getNewRequestID();
		final byte[] data = new byte[0];
		send((short)10,(short)904, requestID, data, true);
		return requestID;
	}
	
	public int requestExchangeGroup(String whichGroup)
	{
		final int requestID = NServerConnection.getNewRequestID();
		// A null group throws here, before any send.
		final byte[] data = getNullTerminatedByteArray(whichGroup);
		send((short)10,(short)900, requestID, data, true);
		return requestID;
	}
	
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

	public int requestUnsupportedExchangeInfo()
	{
		final int requestID = NServerConnection.getNewRequestID();
		final byte[] data = new byte[0];
		ExchangeCode.log.debug("[SUB_GET_UNSUPPORTED_EXCHANGES] Call SUB_GET_UNSUPPORTED_EXCHANGES Made");
		send((short)10, (short)951, requestID, data, true);
		return requestID;
	}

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
			// Fields from here on are sent as: the short 1, the short field ID, then the symbol
			// buffer. For a 20-byte symbol buffer the body is 24 bytes, with the symbol starting
			// at offset 4.
			if (inFieldID >= 3840 || inFieldID <= 8191)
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

            // Registered before sending, so the entry is present when a reply with this ID is
            // looked up.
            pendingFieldRequests.put(requestID, inSymbolData);
			
			StringOut.println("SYMBOL", "Requesting FID for symbol: " + symInfo.toString() + " field: " + inFieldID + " requestID: " + requestID);

			send(ServerSharedVariableData.serviceType,(short)2100, requestID, data, doFlush);
        }
    }
	
    /**
     * A request ID is consumed even when there is no symbol info. In that case nothing is sent and
     * the subscribed flag is left unchanged.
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
	 * Uses the subscribed symbol string as a terminated string, not the TSymInfo buffer. The flag
	 * is set before the request goes out.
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

	public void sendFutureSymbolExchangeListRequest(String root, NRequestListener listener) {
		final int requestID = NServerConnection.getNewRequestID();
		byte[] data = getNullTerminatedByteArray(root);
		PendingRequest pendingRequest = new PendingRequest(requestID, (short)14, (short)1555, data, false, listener);
		send((short)14,(short)1555, pendingRequest, data, true);

	}

	/**
	 * Body is the 4-byte exchange followed by the terminated root. Root "ES" gives 4 + 3 = 7
	 * bytes.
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
	 * The message code comes from the caller. The body is empty.
	 */
	public void sendCustomerFieldsRequest(final short fieldListRequestID)
	{
		int requestID = NServerConnection.getNewRequestID();
		byte[] data = new byte[0];
		send((short)11,fieldListRequestID, requestID, data, true); 
	}

	/**
	 * Sends nothing without user data, but still uses up a request ID. Body is type, domain, user.
	 * Domain "D1" and user "bob" give 4 + 3 + 4 = 11 bytes.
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
	 * Same layout as sendSettingsListRequest plus a trailing "2017_1" field of 7 bytes.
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
			// The order here is user, domain, time, with no leading type. The settings requests
			// put the type and domain first.
			final byte[] data = new byte[timeByteArray.length + domainNameByteArray.length + userNameByteArray.length];
			
			System.arraycopy(userNameByteArray, 0, data, 0, userNameByteArray.length);
			System.arraycopy(domainNameByteArray, 0, data, userNameByteArray.length, domainNameByteArray.length);
			System.arraycopy(timeByteArray, 0, data, domainNameByteArray.length + userNameByteArray.length, timeByteArray.length);
			
			send((short)10,(short)943, requestID, data, true); 
		}
	}
	
	/**
	 * Each char keeps only its low 8 bits. The extra last byte stays 0 from array creation and
	 * acts as the terminator. A null string throws.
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
	 * A null or empty domain or user is taken from getUserData(), which must then be non-null.
	 * Body is type, domain, setting name, user. Type, "D1", "L", "bob" give 4 + 3 + 2 + 4 = 13
	 * bytes.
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
	 * Same as the layout above with "2017_1" appended after the user.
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

	public void sendReadSettingsBody(final SettingsData settingsData)
	{
		final int requestID = NServerConnection.getNewRequestID();
						
		if (userData != null)
		{
			// Domain and user are overwritten from the collection for this type before the body is
			// built, so any values already on settingsData are replaced.
			settingsData.incrementRequestCount();
			
			final SettingsCollection settingsList = getUserData().getSettingsCollection(settingsData.getType());
			settingsData.setDomain(settingsList.getDomainID(getUserData()));
			settingsData.setUserID(settingsList.getUserID(getUserData()));
			
			final byte[] data = getSettingsDataByteArray(settingsData);
			
				// Keyed by the same ID that is sent, so the reply can find this SettingsData.
				pendingSettings.put(requestID, settingsData);
			
			StringOut.println("SETTINGS_DATA", "Requesting settings type " + settingsData.getType() + ": " + settingsData.getName() + " " + settingsData.getUserID());
			send((short)10, (short)806, requestID, data, true); 
		}
	}
	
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
	 * settingsData keeps the caller's domain and user as given, even blank ones, while the body
	 * uses the filled-in values. Unlike sendReadSettingsBody, there is no user-data check here.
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
	 * Returns the shared static map itself, so changes made by the caller are visible to all
	 * instances.
	 */
	public HashMap<Integer,Object> getLoginResponseSettings()
	{
		return userSettingsTable;
	}
	
	/**
	 * An IOException is passed to doRequestError instead of being thrown to the caller.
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
	 * Uses the layout without the version field. No pending entry is stored, so no reply is
	 * tracked here.
	 */
	public void deleteSetting(final SettingsData settingsData, final boolean doFlush) {
		StringOut.println("SETTINGS_DATA", "Deleting setting " + settingsData.getName());
		final int requestID = NServerConnection.getNewRequestID();
		final byte[] data = getSettingsDataByteArray(settingsData);
		send((short)10, (short) 802, requestID, data, doFlush);
	}

}
