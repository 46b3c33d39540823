package com.rentazo.fa.data;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.connection.NDataOutputStream;
import com.rentazo.connection.NRequestListener;
import com.rentazo.connection.PacketInfo;
import com.rentazo.connection.PendingRequest;
import com.rentazo.connection.ServerConnection;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.IntHashtable;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

public class NSubConnection extends ServerConnection {
	private long secondaryLoginToken = 0;

	private final IntHashtable pendingFieldRequests = new IntHashtable();

	/**
	 * Static, so every sub-connection shares one settings table.
	 */
	private static HashMap<Integer, Object> userSettingsTable = new HashMap<>();

	private DataSource userData;

	private final NServerConnection serverConnection;

	private int newsGroupRequestID;

	private boolean parentNotifiedDisconnect = false;

	private boolean isPrimaryLogin = false;

	/**
	 * Sent with no pending request, so no reply is tracked for it.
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
	 * The payload is the old password followed by the new one, each Base64 (MIME) encoded and
	 * null-terminated. The MIME encoder breaks lines every 76 characters, so long values contain
	 * CRLF.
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

		// Shared logins send the change on group 11; all others use group 80.
		if ((this.userData != null) && this.userData.isSharedLogin()) {
			send((short)11, (short)2213, requestID, data, true);
		} else {
			send((short)80, (short)2213, requestID, data, true);
		}
	}

	private static final byte fourteen0s[] = new byte[14];

	/**
	 * The payload is 14 zero bytes, the symbol buffer, then three byte-swapped ints: seconds since
	 * 1940, a tick index of 0 and the message id. inMessage is both the message code and the last
	 * field. A null symbol sends nothing.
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
	 * Keyed by request ID; a second put for the same ID replaces the earlier object.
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
		renewSubscriptions(serviceType);

	}

	public void sendResolveString(SymbologyInfo symbologyInfo, NSymbolResolveListener listener) {
		sendResolveString(symbologyInfo, listener, true);
	}

	public void sendResolveOptionString(SymbologyInfo symbologyInfo, NSymbolResolveListener listener) {
		sendResolveOptionString(symbologyInfo, listener, true);
	}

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
	 * A Bloomberg-style symbol keeps group 37 even if it also looks like an option. Only other
	 * option-like symbols move to group 25 / 2225, which overrides the extended-match choice.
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
	 * The payload is 12 little-endian bytes: a 4-byte exchange id, then the trade time as 8-byte
	 * whole seconds. For example, 1700000000123 ms is sent as 1700000000.
	 */
	public void sendGetSettlementDate(int exchangeId, long tradeTimestampMillis, Object callerData) {
		int requestID = NServerConnection.getNewRequestID();

		ByteBuffer byteBuffer = ByteBuffer.allocate(12);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		byteBuffer.clear();
		byteBuffer.putInt(exchangeId);
		byteBuffer.putLong(tradeTimestampMillis / 1000);
		byte[] data = new byte[12];

		// After the puts the position is 12. It must go back to 0, or get(data) would find no
		// bytes left.
		byteBuffer.position(0);
		byteBuffer.get(data);
		PendingRequest pendingRequest = new PendingRequest(requestID, (short)10, (short)531, data);
		pendingRequest.setCallerData(callerData);
		send((short)10, (short)531, pendingRequest, data, true);
	}

	public void sendGetTickRuleTables(short tickTableMessage) {
		int requestID = NServerConnection.getNewRequestID();

		byte[] data = new byte[0];

		PendingRequest pendingRequest = new PendingRequest(requestID, (short)12, tickTableMessage, data);

		send((short)12, tickTableMessage, pendingRequest, data, true);

	}

	public void sendGetCenterMappings() {
		int requestID = NServerConnection.getNewRequestID();

		byte[] data = new byte[0];

		PendingRequest pendingRequest = new PendingRequest(requestID, (short)10,
			(short)955, data);

		send((short)10, (short)955, pendingRequest, data, true);

	}

	public void sendSymbolLookup(short lookupType, byte[] parameterData, NRequestListener listener) {
		int requestID = NServerConnection.getNewRequestID();

		short group = 117;
		short message = lookupType;
		PendingRequest pendingRequest = new PendingRequest(requestID, group, message, parameterData, true, listener);

		send(group, message, pendingRequest, parameterData, true);
	}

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

	public void sendSymbolExchangeListRequest(String symbolStr, NRequestListener listener, boolean suppressFilterByRegion) {
		// Null or empty input returns before a request ID is taken. The symbol is upper-cased
		// before sending.
		if ((symbolStr == null) || (symbolStr.length() == 0)) {
			return;
		}

		int requestID = NServerConnection.getNewRequestID();

		short group = 37;
		short message = 2235;

		byte[] symbolBA = getNullTerminatedByteArray(symbolStr.toUpperCase());
		PendingRequest pendingRequest = new PendingRequest(requestID, group, message, symbolBA, true, listener);
		if (suppressFilterByRegion) {
			// This marker string in the caller data is the only sign that region filtering is
			// suppressed for this request.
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

	private void sendVersionString(String version) {
		int requestID = NServerConnection.getNewRequestID();

		byte[] data = Util.createNullTerminatedByteArray(version);

		send((short)11, (short)1290, requestID, data, true);

		StringOut.println("SYSTEM_INFORMATION", "Sent Version:" + version);
	}

	void sendOAuthTokenRequest() {
		int requestID = NServerConnection.getNewRequestID();

		byte[] data = new byte[0];

		send((short)11, (short)2285, requestID, data, true);

		StringOut.println("JWT-Auth token requested");
	}


	private void requestClientConnectionInfoString() {
		int requestID = NServerConnection.getNewRequestID();

		// A single zero byte is an empty null-terminated value.
		byte[] data = new byte[1];
		data[0] = 0; // null-terminated empty value

		send((short)21, (short)2269, requestID, data, true);
	}


	@Override
	protected void reResolveEverything() {
		// Only the sub-connection registered for service 12 passes this to the portfolio, so the
		// portfolio acts once however many sub-connections exist.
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
	 * Without symbol info, one is made from the security ID so the error code has a place to be
	 * stored. The request is marked complete in either case.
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

	@Override
	public void setupReaders() {}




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
	 * Splits inData into packets of at most 15360 bytes. Each packet carries the chunk's starting
	 * offset, the total size, the chunk length, the MD5 of the whole of inData, the file name and
	 * the chunk. With a 6-byte terminated name and 40000 bytes of data, the chunks are 15326,
	 * 15326 and 9348. Empty data sends nothing.
	 */
	public void sendDebugFiles(String fileName, byte[] inData, boolean doFlush)
		throws IOException, NoSuchAlgorithmException {

		StringOut.println("LOG", "Sending debug files: " + fileName);

		byte[] fileNameByteArray = getNullTerminatedByteArray(fileName);

		int MD5_SIZE = 16;
		// 28 is the three 4-byte ints (offset, total, chunk length) plus the 16-byte MD5 that
		// start each packet.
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

			// Each chunk gets its own request ID and pending request, so the server answers every
			// packet separately.
			int requestID = NServerConnection.getNewRequestID();

			PendingRequest pendingRequest = new PendingRequest(requestID, (short)68,
				(short)6909, null, false, null);

			addPendingRequest(pendingRequest);

			// The chunk size shrinks only for the last, shorter piece; every earlier chunk is full
			// size.
			if (bytesLeftToWrite < maxChunkSize) {
				maxChunkSize = bytesLeftToWrite;
			}

			// The offset is written before it is advanced, so the first chunk goes out with offset
			// 0.
			byteBuffer.putInt(bytesWritten);
			byteBuffer.putInt(totalBytesToWrite);
			byteBuffer.putInt(maxChunkSize);

			// The digest covers all of inData and is computed only once; every chunk repeats the
			// same 16 bytes from md5Buffer.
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



	private byte[] getMD5Hash(byte[] bytesOfMessage) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");

		byte[] md5Hash = md.digest(bytesOfMessage);

		return md5Hash;
	}

	/**
	 * Writes three tagged fields, each as an id, a byte length and a value: 1700 (total size),
	 * 1702 (the terminated passcode) and 1701 (zero).
	 */
	public void sendRSAPasscode(String passcode, short requestType) {
		byte[] passcodeByteArray = getNullTerminatedByteArray(passcode);

		int requestID = NServerConnection.getNewRequestID();

		ByteBuffer byteBuffer = ByteBuffer.allocate(15360);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

		byteBuffer.putInt(1700);
		byteBuffer.putInt(4);
		// 33 is the 12 bytes of this field, the 8-byte header and terminator of field 1702, and
		// the 12 bytes of field 1701. For the passcode "123456" this gives 39, the packet size,
		// when each character takes one byte.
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
	 * Reads TSymInfo records until the packet is used up, so the packet must hold whole records
	 * only. An unknown request ID is logged and the response is dropped.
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
		this.newsGroupRequestID = newsGroupRequestId;
	}

	private void setServerConnectionInfo(String value) {
		try {
			// A NullPointerException, including one thrown inside the setter, is swallowed here.
			UserDataImpl.getMasterUser().setSeverConnectionInfo(value);
		} catch (NullPointerException npe) {
			// ignored when there is no master user
		}
	}

	/**
	 * Runs only for the primary login. reset comes first so rules from an earlier login do not
	 * carry over, and keys missing from the table leave the reset defaults.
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
