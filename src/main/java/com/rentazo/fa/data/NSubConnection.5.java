package com.rentazo.fa.data;

import com.rentazo.connection.NRequestListener;
import com.rentazo.connection.PacketInfo;
import com.rentazo.connection.PendingRequest;
import com.rentazo.connection.ServerConnection;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.RSAAuthenticationEvent;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.future.spreads.FutureLeg;
import com.rentazo.fa.data.future.spreads.FuturesExchangeRequestListener;
import com.rentazo.fa.data.future.spreads.FuturesSymbolRequestListener;
import com.rentazo.util.ByteSwap;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.ExchangeIncrements;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

/**
 * Routes each response packet by its message number, either to a parser in this class or to a
 * reader held by serverConnection.
 */
public class NSubConnection extends ServerConnection {

	private final NServerConnection serverConnection;

	/**
	 * Handles one response packet. The pending request looked up here can be null, so only the
	 * logging lines and the no-rights retries read it.
	 */
	protected void processRequestPacket(PacketInfo packetInfo) throws IOException {

		int code = packetInfo.getErrorCode();
		byte[] responseArray = packetInfo.getTickPacket();
		int requestID = packetInfo.getRequestID();
		int serviceID = packetInfo.getServiceID();
		int numberFields = packetInfo.getNumberFields();

		PendingRequest pendingRequest = getPendingRequest(requestID);
		// Stays 0 when no pending request matches requestID, so the log lines then print 0 rather
		// than the packet's message.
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
			// Same pattern as 1227. The retry message 1556 is parsed directly, so retries do not
			// repeat.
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
			// Logs the pending request's message, not the unknown packet message. It prints 0 when
			// no request is pending.
			StringOut.println("MESSAGE", "Unknown requestMessage: " + requestMessage);
			break;
		}
	}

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
	 * Copies the refused request, gives it a fresh ID and re-sends it as group 14, message 1556.
	 * The original request entry is left as it is.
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

	protected void sendResolveOptionSymbolNoRights(PendingRequest pendingRequest) {
		PendingRequest newPendingRequest = new PendingRequest(pendingRequest);
		int newRequestID = NServerConnection.getNewRequestID();
		newPendingRequest.setRequestID(newRequestID);
		newPendingRequest.setGroup((short) 25);
		newPendingRequest.setMessage((short) 2634);
		byte[] data = newPendingRequest.getRequestData();
		send((short) 25, (short) 2634, newPendingRequest, data, true);
	}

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
	 * Turns an RSA reply code into a user message and posts it. resultCode equals errorCode except
	 * for an empty 8450 payload, which is reported as 8448.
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
				resultCode = 8448;
				errMessage = "RSA Login Error. \nPlease contact your administrator or account manager.\n +1 800 555-0100";
				break;
			}
			int index = packetInfo.getIndex();
			int fidValue = ByteSwap.BA2INT(responseArray, index);
			index += 4;
			int fidSize = ByteSwap.BA2INT(responseArray, index);
			index += 4;
			// The first FID must be the 1750 block start. Its value is skipped. If it is absent,
			// both lengths stay 0 and the prompt reads "between 0 and 0".
			if (fidValue == 1750 && fidFits(responseArray, index, fidSize)) { // Start of RSA Required Data Block
				index += fidSize;
				// Each FID is a 4-byte ID, a 4-byte size, then size value bytes. The loop stops at
				// the 1751 end marker or when fewer than 8 bytes remain for another header.
				while (fidValue != 1751 && index <= responseArray.length - 8) { // REQUIRED_RSA_PIN_ATTRS_END
					fidValue = ByteSwap.BA2INT(responseArray, index);
					index += 4;
					fidSize = ByteSwap.BA2INT(responseArray, index);
					index += 4;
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

	private void processChangePasswordReply(int errorCode, byte[] responseArray, int index, int requestID,
			int numberFields) {
		String serverMessage = "";
		// Failures post at level 30, and only success (code 0) lowers it to 10.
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

	private void processTickRuleTables32(PacketInfo packetInfo) {
		// on failure fall back to the request with one-byte exchange codes
		if (packetInfo.getErrorCode() != 0) {
			sendGetTickRuleTables((short) 1311);
			return;
		}
		processTickRuleTables(packetInfo, true);
	}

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
		// The first FID must be 300. Otherwise nothing is parsed and no rules are added.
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
					// The exchange-code width depends on which request produced the packet: 4
					// bytes for 1317, 1 byte for 1311.
					if (fourbyteExchange) {
						currentExchange = ByteSwap.BA2INT(responseArray, index);
					} else {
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
					// A rule is filed under the most recent exchange and table ID seen, so those
					// FIDs must come before their rules. Before either arrives, the rule goes
					// under exchange -1 and a null table.
					ExchangeIncrements.addRule(currentExchange, currentTableID, ruleString);
					break;
				// -------[ End of specific table ]----------------------------
				case TICKSIZERULE_STOP_ONE_TABLE:
					currentTableID = fidString(responseArray, index, fidSize);
					break;
				case TICKSIZERULE_STOP_EXCHANGE:
					currentExchange = responseArray[index] & 0xFF;
					break;
				case TICKSIZERULE_STOP_ALL_TABLES:
					// Tables are sorted only when the stop-all FID is actually read. A packet cut
					// short before it leaves the added rules unsorted.
					ExchangeIncrements.sortTables();
					break;
				default:
					break;
				}
				index = index + fidSize;
			}
		}
	}

	private void processFutureExchangeList(PacketInfo packetInfo, int requestID) {
		FuturesExchangeRequestListener futuresListener = null;
		PendingRequest pendingRequest = getPendingRequest(requestID);
		// The pending entry is removed before any parsing, whatever the error code. A second
		// packet with this ID would then find no request.
		removePendingRequest(requestID);
		NRequestListener listener = pendingRequest.getListener();
		// Only a listener of this type gets results. Any other listener gets neither data nor
		// errors.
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

			// The list is framed by 1254 and 1255. Each 1253 FID between them carries a 4-byte
			// exchange code, and an empty frame delivers an empty list.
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

			// The 1250 begin marker must come first. Without it the listener still gets an empty
			// root, exchange 0 and empty lists.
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
						// Legs take the exchange read most recently, so 1253 must come before the
						// 1257 FIDs it applies to.
						exchange = ByteSwap.BA2INT(responseArray, index);
						break;
					// A 1257 leg name must be followed directly by a second FID whose value is the
					// leg's 4-byte date. This case consumes that pair itself.
					case 1257:
						String legName = fidString(responseArray, index, fidSize);
						index = index + fidSize;
						// No room for the date header, so the leg is dropped. fidSize 0 keeps the
						// shared advance at the loop end from moving index again.
						if (index > responseArray.length - 8) {
							fidSize = 0;
							break;
						}
						fidValue = ByteSwap.BA2INT(responseArray, index);
						index += 4;
						fidSize = ByteSwap.BA2INT(responseArray, index);
						index += 4;
						if (!fidFits(responseArray, index, fidSize)) {
							// Moving index to the array length ends the loop, because index must
							// be at most length minus 8 to continue.
							index = responseArray.length;
							fidSize = 0;
							break;
						}
						int jDate = ByteSwap.BA2INT(responseArray, index);
						FutureLeg leg = new FutureLeg(legName, jDate, exchange);
						legs.add(leg);
						// fidSize now belongs to the date FID, so the shared advance below skips
						// exactly the date value.
						break;
					case 1258:
						String spread = fidString(responseArray, index, fidSize);
						spreads.add(spread);
						break;
					default:
						StringOut.println("SYMBOL",
								"Future Symbol List Response: Unknown fid " + Integer.toString(fidValue));
					}
					// Every case leaves index at the start of its value, so this step lands on the
					// next header.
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
	 * True only when index lies within [0, length] and fidSize bytes fit from index. The check
	 * subtracts index from the length instead of adding fidSize to index, so a huge fidSize cannot
	 * overflow an int. Example: for a length of 20 at index 16, fidSize 4 fits and 5 does not.
	 * fidSize 0 at index 20 fits.
	 */
	private static boolean fidFits(byte[] data, int index, int fidSize) {
		return index >= 0 && index <= data.length && fidSize >= 0 && fidSize <= data.length - index;
	}

	/**
	 * Drops the field's last byte, its terminator, using the platform default charset. Example:
	 * fidSize 6 gives 5 characters, and fidSize 0 or 1 gives an empty string.
	 */
	private static String fidString(byte[] data, int index, int fidSize) {
		return new String(data, index, Math.max(fidSize - 1, 0));
	}

}
