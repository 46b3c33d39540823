/*
 * Sends user-profile, secure-question, country and state/province requests to the server in
 * message group 80, then blocks the caller until a response handler marks the reply done or about
 * ten seconds pass. Replies arrive through the synchronized process methods, which fill shared
 * static collections and set volatile done flags that the wait loops poll every 125 ms.
 * User-profile and secure-question replies are flat records of a 4-byte field ID, usually a 4-byte
 * size, then the value; country and state replies are protobuf messages. Each request method
 * clears its flag and collection before sending, so a reply handled before that reset would be
 * lost. The save methods build the same record layout in a little-endian buffer whose size a
 * matching capacity method computes first.
 */
package com.rentazo.fa.data;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.rentazo.connection.PacketInfo;
import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.fa.data.protobuf.GetCountryCodeRequestOuterClass;
import com.rentazo.fa.data.protobuf.GetCountryCodeResponseOuterClass;
import com.rentazo.fa.data.protobuf.GetStateCodeRequestOuterClass;
import com.rentazo.fa.data.protobuf.GetStateCodeResponseOuterClass;
import com.rentazo.util.ByteSwap;
import com.rentazo.util.StringOut;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.stream.Collectors;

public class UserInformation {
	/**
	 * Read cursor into the current user-information packet, shared by processUserInformation and
	 * getUserInformationValue, which advances it past each value it reads.
	 */
	static int fieldIndex = 0;
	/**
	 * Written by the response handler and polled by waitForUserInformation on the requesting
	 * thread; volatile so the poll sees the handler's write.
	 */
	static volatile boolean userInformationDone = false;

	/**
	 * Maps each user-information field ID (1552 to 1571) to its trimmed text; the three
	 * secure-question IDs are stored as decimal strings.
	 */
	static HashMap<Integer, String> fieldValueHashMap = new HashMap<Integer, String>();

	/**
	 * Read cursor for secure-question packets, advanced by processSecureQuestions and
	 * getQuestionValue in the same way as fieldIndex.
	 */
	static int questionIndex = 0;
	static volatile boolean secureQuestionsDone = false;
	/**
	 * Keyed by the trimmed question text, so two questions with the same text keep only the one
	 * parsed last.
	 */
	static Map<String, SecureQuestion> secureQuestionsMap = new HashMap<String, SecureQuestion>();
	static volatile boolean countriesDone = false;
	static List<Country> countryList = new ArrayList<>();
	static volatile boolean statesDone = false;
	static Map<String, List<String>> stateProvincesMap = new HashMap<>();

	/**
	 * The flag and map are reset before sending so a stale done flag cannot end the wait early.
	 * The caller receives the shared static map itself, which the next call empties with clear().
	 */
	public static HashMap<Integer, String> requestUserInformation(UserData userData) {
		fieldIndex = 0;
		userInformationDone = false;
		fieldValueHashMap.clear();

		// User and domain come from the master user, while the connection comes from the passed
		// userData.
		String userID = UserData.getMasterUser().getUserID();
		String domain = UserData.getMasterUser().getDomain();

		requestUserInformation(userData.getCurrentServerConnection(), userID, domain);

		// On timeout this returns whatever fields have been parsed so far, possibly none.
		waitForUserInformation();

		return (fieldValueHashMap);
	}

	/*
	 * Payload: null-terminated user name followed by null-terminated domain name.
	 */
	private static void requestUserInformation(NServerConnection connection, String userID, String domain) {
		// The buffer is sized from String.length() because getNullTerminatedByteArray writes
		// exactly one byte per char plus a trailing zero.
		final int userIDLength = userID.length();
		final int domainLength = domain.length();

		// For user "ab" and domain "xy" the buffer holds 3 + 3 = 6 bytes: 'a','b',0,'x','y',0.
		ByteBuffer byteBuffer = ByteBuffer.allocate(userIDLength + 1 + domainLength + 1);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

		byte[] userIDByteArray = getNullTerminatedByteArray(userID);
		byteBuffer.put(userIDByteArray);

		byte[] domainByteArray = getNullTerminatedByteArray(domain);
		byteBuffer.put(domainByteArray);

		// Copies only the bytes actually written, from the start of the buffer up to its current
		// position.
		int sizeOfArray = byteBuffer.position();
		byteBuffer.position(0);
		byte[] data = new byte[sizeOfArray];
		byteBuffer.get(data);

		final short group = 80;
		final short message = 958;
		final int requestId = NServerConnection.getNewRequestID();
		final boolean flush = true;

		connection.send(group, message, requestId, data, flush, true);
	}

	/*
	 * The new secure question form is requested first. If no questions
	 * are returned, the old form is requested.
	 */
	public static Map<String, SecureQuestion> requestSecureQuestions(UserData userData) {
		// The new-form request is sent first; an empty result, whether from an empty reply or a
		// timeout, falls back to the old form.
		questionIndex = 0;
		secureQuestionsDone = false;
		secureQuestionsMap.clear();
		requestSecureQuestions(userData.getCurrentServerConnection());
		waitForSecureQuestions();
		
		if(secureQuestionsMap.isEmpty()){
			// The first wait left the flag true, so it must be cleared again or the second wait
			// would return at once.
			secureQuestionsDone = false;
			requestSecureQuestionsOldForm(userData.getCurrentServerConnection());
			waitForSecureQuestions();
		}
		
		return(secureQuestionsMap);
	}

	public static List<Country> requestCountries(UserData userData) {
		// countriesDone is cleared before sending; processCountries replaces countryList with a
		// new sorted list, so the value returned is whatever the field holds once the wait ends.
		countriesDone = false;
		countryList.clear();

		String userID = UserData.getMasterUser().getUserID();
		String domain = UserData.getMasterUser().getDomain();

		requestCountries(userData.getCurrentServerConnection(), userID, domain);

		waitForCountries();

		return (countryList);
	}

	/**
	 * Same request, wait and return pattern as requestCountries, but the result maps each country
	 * code to its state or province names.
	 */
	public static Map<String, List<String>> requestStateProvinces(UserData userData) {
		statesDone = false;
		stateProvincesMap.clear();

		String userID = UserData.getMasterUser().getUserID();
		String domain = UserData.getMasterUser().getDomain();

		requestStateProvinces(userData.getCurrentServerConnection(), userID, domain);

		waitForStatesProvinces();

		return (stateProvincesMap);
	}

	private static void requestCountries(NServerConnection connection, String userID, String domain) {
		// Unlike the null-terminated binary requests, protobuf requests carry the user and domain
		// names as UTF-8 bytes.
		GetCountryCodeRequestOuterClass.GetCountryCodeRequest gccr = GetCountryCodeRequestOuterClass.GetCountryCodeRequest.newBuilder()
				.setUserName(ByteString.copyFrom(userID, StandardCharsets.UTF_8))
				.setDomainName(ByteString.copyFrom(domain, StandardCharsets.UTF_8))
				.build();

		final short group = 80;
		final short message = 985;
		final int requestId = NServerConnection.getNewRequestID();
		final boolean flush = true;

		connection.send(group, message, requestId, gccr.toByteArray(), flush, true);
	}

	private static void requestStateProvinces(NServerConnection connection, String userID, String domain) {
		GetStateCodeRequestOuterClass.GetStateCodeRequest gscr = GetStateCodeRequestOuterClass.GetStateCodeRequest.newBuilder()
				.setUserName(ByteString.copyFrom(userID, StandardCharsets.UTF_8))
				.setDomainName(ByteString.copyFrom(domain, StandardCharsets.UTF_8))
				.build();

		final short group = 80;
		final short message = 986;
		final int requestId = NServerConnection.getNewRequestID();
		final boolean flush = true;

		connection.send(group, message, requestId, gscr.toByteArray(), flush, true);
	}

	private static void requestSecureQuestions(NServerConnection connection) {
		final short group = 80;
		final short message = 991;
		final int requestId = NServerConnection.getNewRequestID();
		// The secure-question requests send an empty payload; only the message number separates
		// the new form from the old.
		final byte[] data = new byte[0];
		final boolean flush = true;

		connection.send(group, message, requestId, data, flush, true);

		printDebugLog("Request Secure Questions sent");
	}

	private static void requestSecureQuestionsOldForm(NServerConnection connection) {
		final short group = 80;
		final short message = 960;
		final int requestId = NServerConnection.getNewRequestID();
		final byte[] data = new byte[0];
		final boolean flush = true;

		connection.send(group, message, requestId, data, flush, true);

		printDebugLog("Request Secure Questions sent");
	}

	/**
	 * Boolean.getBoolean is true only when the system property of that name equals "true",
	 * ignoring case; it is read once, when the class loads.
	 */
	static boolean showSecureQuestionDebugLog = Boolean.getBoolean("showSecureQuestionDebugLog");

	public static void printDebugLog(String message) {
		if (showSecureQuestionDebugLog) {
			System.out.println("Secure User Informaton: " + message);
		}
	}

	/**
	 * Parses a secure-question reply. questionID and questionIsActive carry over to the next
	 * question-text field, so the ID and active fields must come before the text they describe.
	 * The active flag starts true for each packet, and the ID starts at 0 if no ID field precedes
	 * the text.
	 */
	public static synchronized void processSecureQuestions(PacketInfo packetInfo) {
		byte[] tickPacket = packetInfo.getTickPacket();
		int questionID = 0;
		boolean questionIsActive = true;
		String question = null;
		printDebugLog("Start - Process Secure Questions");

		printDebugLog("Packet length: " + (tickPacket == null ? 0 : tickPacket.length));
		// An empty or missing reply marks the request done at once, leaving the map empty so
		// requestSecureQuestions falls back to the old form.
		if(tickPacket == null || tickPacket.length == 0) {
			secureQuestionsDone = true;
			return;
		}

		// Parsing starts at the offset PacketInfo reports, not at byte 0.
		questionIndex = packetInfo.getIndex();

		// Parsing stops at the end of the packet or at the stop field; in both cases the waiting
		// thread is released only through secureQuestionsDone.
		while ((questionIndex < tickPacket.length) && (!secureQuestionsDone)) {
			int fieldID = ByteSwap.BA2INT(tickPacket, questionIndex);
			questionIndex = questionIndex + 4;

			switch (fieldID) {
			// The start record carries a size and a value that are read only to step the cursor 8
			// bytes past them.
			case 1525: // secure questions start
				printDebugLog("SECURE _QUESTIONS_START");
				// Field size
				ByteSwap.BA2INT(tickPacket, questionIndex);
				questionIndex = questionIndex + 4;
				// Value (unused)
				ByteSwap.BA2INT(tickPacket, questionIndex);
				questionIndex = questionIndex + 4;
				break;

			// The stop record has no size or value, so the cursor is not advanced further.
			case 1526: // secure questions stop
				printDebugLog("SECURE SECURE_QUESTIONS_STOP");
				secureQuestionsDone = true;
				break;

			// The size word is skipped, and the next 4 bytes give the ID used for following
			// question texts.
			case 1527: // question id
				printDebugLog("SECURE_QUESTION_ID");
				ByteSwap.BA2INT(tickPacket, questionIndex);
				questionIndex = questionIndex + 4;
				questionID = ByteSwap.BA2INT(tickPacket, questionIndex);
				questionIndex = questionIndex + 4;
				break;

			// getQuestionValue reads a size and that many bytes; trim also strips a trailing zero
			// byte, since String.trim removes every leading and trailing char at or below U+0020.
			case 1528: // question text
				printDebugLog("SECURE_QUESTION_ID_TEXT");
				question = getQuestionValue(tickPacket).trim();
				SecureQuestion secureQuestion = new SecureQuestion(questionID, question, questionIsActive);
				StringOut.println(secureQuestion);
				secureQuestionsMap.put(question, secureQuestion);
				break;
			// Any nonzero value means active; the flag applies to every question text that follows
			// until another active field changes it.
			case 1529: // question is active
				printDebugLog("SECURE_QUESTION_IS_ACTIVE ");
				ByteSwap.BA2INT(tickPacket, questionIndex);
				questionIndex = questionIndex + 4;
				questionIsActive = ByteSwap.BA2INT(tickPacket, questionIndex) != 0;
				questionIndex = questionIndex + 4;
				break;

			default:
				printDebugLog("Note: Unknown Secure Question ID: " + fieldID);
				StringOut.println("Note: Unknown Secure Question ID: " + fieldID);
				break;
			}
		}
		printDebugLog("Finished - Process Secure Questions");
	}

	/**
	 * Parses a user-information reply using the same record layout as processSecureQuestions. Each
	 * text field goes into fieldValueHashMap under its own field ID; a field repeated in the
	 * packet replaces the earlier value.
	 */
	final static synchronized void processUserInformation(PacketInfo packetInfo) {
		byte[] tickPacket = packetInfo.getTickPacket();
		if(tickPacket == null || tickPacket.length == 0) {
			userInformationDone = true;
			return;
		}
		
		fieldIndex = packetInfo.getIndex();

		while ((fieldIndex < tickPacket.length) && (!userInformationDone)) {
			int fieldID = ByteSwap.BA2INT(tickPacket, fieldIndex);
			fieldIndex = fieldIndex + 4;
			switch (fieldID) {
			// The header's size and total-length words are read only to advance the cursor 8
			// bytes.
			case 1550: // user information start
				// Field size
				ByteSwap.BA2INT(tickPacket, fieldIndex);
				fieldIndex = fieldIndex + 4;
				// Total Length
				ByteSwap.BA2INT(tickPacket, fieldIndex);
				fieldIndex = fieldIndex + 4;
				break;

			case 1551: // user information stop
				// Ends the loop and releases waitForUserInformation; nothing after this field is
				// parsed.
				userInformationDone = true;
				break;

			case 1552: // user name
				// For a size of 4 with bytes 'B','o','b',0, the value read is "Bob\0", which trim
				// turns into "Bob".
				String userName = getUserInformationValue(tickPacket);
				fieldValueHashMap.put(1552, userName.trim());
				break;

			case 1553: // domain name
				String domainName = getUserInformationValue(tickPacket);
				fieldValueHashMap.put(1553, domainName.trim());
				break;

			case 1554: // first name
				String firstName = getUserInformationValue(tickPacket);
				fieldValueHashMap.put(1554, firstName.trim());
				break;

			case 1555: // last name
				String lastName = getUserInformationValue(tickPacket);
				fieldValueHashMap.put(1555, lastName.trim());
				break;

			case 1556: // e-mail address
				String emailAddress = getUserInformationValue(tickPacket);
				fieldValueHashMap.put(1556, emailAddress.trim());
				break;

			case 1557: // phone number
				String phoneNumber = getUserInformationValue(tickPacket);
				fieldValueHashMap.put(1557, phoneNumber.trim());
				break;

			case 1558: // mobile number
				String mobileNumber = getUserInformationValue(tickPacket);
				fieldValueHashMap.put(1558, mobileNumber.trim());
				break;

			case 1559: // company name
				String companyName = getUserInformationValue(tickPacket);
				fieldValueHashMap.put(1559, companyName.trim());
				break;

			case 1560: // address line 1
				String addressOne = getUserInformationValue(tickPacket);
				fieldValueHashMap.put(1560, addressOne.trim());
				break;

			case 1561: // address line 2
				String addressTwo = getUserInformationValue(tickPacket);
				fieldValueHashMap.put(1561, addressTwo.trim());
				break;

			case 1562: // state / province
				String stateProvince = getUserInformationValue(tickPacket);
				fieldValueHashMap.put(1562, stateProvince.trim());
				break;

			case 1563: // postal code
				String postalCode = getUserInformationValue(tickPacket);
				fieldValueHashMap.put(1563, postalCode.trim());
				break;

			case 1564: // country
				String country = getUserInformationValue(tickPacket);
				fieldValueHashMap.put(1564, country.trim());
				break;

			// Question fields hold a 4-byte integer ID instead of text; it is stored as a string
			// so the map holds a single value type, and saveUserInformation parses it back.
			case 1565: // secure question one
				// Field length
				ByteSwap.BA2INT(tickPacket, fieldIndex);
				fieldIndex = fieldIndex + 4;
				int questionOneID = ByteSwap.BA2INT(tickPacket, fieldIndex);
				fieldIndex = fieldIndex + 4;
				fieldValueHashMap.put(1565, Integer.toString(questionOneID));
				break;

			case 1566: // answer one
				String answerOne = getUserInformationValue(tickPacket);
				fieldValueHashMap.put(1566, answerOne.trim());
				break;

			case 1567: // city name
				String cityName = getUserInformationValue(tickPacket);
				fieldValueHashMap.put(1567, cityName.trim());
				break;

			case 1568: // secure question two
				// Field length
				ByteSwap.BA2INT(tickPacket, fieldIndex);
				fieldIndex = fieldIndex + 4;
				int questionTwoID = ByteSwap.BA2INT(tickPacket, fieldIndex);
				fieldIndex = fieldIndex + 4;
				fieldValueHashMap.put(1568, Integer.toString(questionTwoID));
				break;

			case 1569: // answer two
				String answerTwo = getUserInformationValue(tickPacket);
				fieldValueHashMap.put(1569, answerTwo.trim());
				break;

			case 1570: // secure question three
				// Field length
				ByteSwap.BA2INT(tickPacket, fieldIndex);
				fieldIndex = fieldIndex + 4;
				int questionThreeID = ByteSwap.BA2INT(tickPacket, fieldIndex);
				fieldIndex = fieldIndex + 4;
				fieldValueHashMap.put(1570, Integer.toString(questionThreeID));
				break;

			case 1571: // answer three
				String answerThree = getUserInformationValue(tickPacket);
				fieldValueHashMap.put(1571, answerThree.trim());
				break;

			default:
				StringOut.println("Note: Unknown User Information ID: " + fieldID);
				break;
			}
		}
	}

	/**
	 * A parse failure is printed and leaves countryList as the requester cleared it; the finally
	 * block still sets the flag so the waiter returns without timing out.
	 */
	public static synchronized void processCountries(PacketInfo packetInfo) {
		byte[] tickPacket = packetInfo.getTickPacket();
		printDebugLog("Process Countries");

		if (tickPacket == null || tickPacket.length == 0) {
			countriesDone = true;
		} else {
			try {
				GetCountryCodeResponseOuterClass.GetCountryCodeResponse response = GetCountryCodeResponseOuterClass.GetCountryCodeResponse.parseFrom(tickPacket);
				// Replaces the list rather than filling it; sorted() uses Country's natural
				// ordering.
				countryList = response.getCountryListList().stream()
						.map(co -> new Country(co.getCountryCodeAsString(), co.getCountryNameAsString()))
						.sorted()
						.collect(Collectors.toList());
			} catch (InvalidProtocolBufferException e) {
				StringOut.printException(e);
			} finally {
				countriesDone = true;
			}
		}
	}

	/**
	 * Same pattern as processCountries: an empty packet or a parse failure still marks the request
	 * done.
	 */
	public static synchronized void processStateProvinces(PacketInfo packetInfo) {
		byte[] tickPacket = packetInfo.getTickPacket();
		printDebugLog("Process States/Provinces");

		if (tickPacket == null || tickPacket.length == 0) {
			statesDone = true;
		} else {
			try {
				GetStateCodeResponseOuterClass.GetStateCodeResponse response = GetStateCodeResponseOuterClass.GetStateCodeResponse.parseFrom(tickPacket);
				// Groups state names by country code, keeping each country's names in reply order.
				stateProvincesMap = response.getStateListList().stream().collect(Collectors.groupingBy(
						GetStateCodeResponseOuterClass.GetStateCodeResponse.State::getCountryCodeAsString,
						Collectors.mapping(GetStateCodeResponseOuterClass.GetStateCodeResponse.State::getStateNameAsString, Collectors.toList())));
			} catch (InvalidProtocolBufferException e) {
				StringOut.printException(e);
			} finally {
				statesDone = true;
			}
		}
	}

	/**
	 * Milliseconds that each wait loop allows before giving up.
	 */
	private static long TIME_OUT = 10000;

	private static void waitForUserInformation() {
		long startTime = System.currentTimeMillis();

		// The loop continues while the elapsed time is under TIME_OUT; with 125 ms sleeps that is
		// about 80 polls at most.
		while ((!userInformationDone) && (System.currentTimeMillis() - TIME_OUT < startTime)) {
			try {
				// An interrupt is swallowed and polling continues until the flag is set or the
				// timeout passes.
				Thread.sleep(125);
			} catch (InterruptedException e) {
			}
		}
	}

	private static void waitForSecureQuestions() {
		long startTime = System.currentTimeMillis();
		printDebugLog("Start - Wait For Secure Questions");
		while ((!secureQuestionsDone) && (System.currentTimeMillis() - TIME_OUT < startTime)) {
			try {
				Thread.sleep(125);
				printDebugLog("Waiting - Wait For Secure Questions");
			} catch (InterruptedException e) {
			}
		}
		printDebugLog("Finished - Wait For Secure Questions");
	}

	private static void waitForCountries() {
		long startTime = System.currentTimeMillis();

		while ((!countriesDone) && (System.currentTimeMillis() - TIME_OUT < startTime)) {
			try {
				Thread.sleep(125);
			} catch (InterruptedException e) {
			}
		}
	}

	private static void waitForStatesProvinces() {
		long startTime = System.currentTimeMillis();

		while ((!statesDone) && (System.currentTimeMillis() - TIME_OUT < startTime)) {
			try {
				Thread.sleep(125);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Reads a 4-byte size at fieldIndex, then that many bytes as text, and leaves fieldIndex just
	 * past the value.
	 */
	private static String getUserInformationValue(byte[] tickPacket) {
		int fieldSize = ByteSwap.BA2INT(tickPacket, fieldIndex);
		fieldIndex = fieldIndex + 4;
		// Decodes with the platform default charset, and any trailing zero byte becomes part of
		// the string.
		String value = new String(tickPacket, fieldIndex, fieldSize);
		fieldIndex = fieldIndex + fieldSize;

		return (value);
	}

	/**
	 * Same as getUserInformationValue, but advances questionIndex.
	 */
	private static String getQuestionValue(byte[] tickPacket) {
		int fieldSize = ByteSwap.BA2INT(tickPacket, questionIndex);
		questionIndex = questionIndex + 4;
		String value = new String(tickPacket, questionIndex, fieldSize);
		questionIndex = questionIndex + fieldSize;

		return (value);
	}

	/**
	 * Writes one byte per char (the char's low 8 bits) plus a zero byte, so the result is always
	 * length() + 1 bytes, which every capacity calculation relies on.
	 */
	private static byte[] getNullTerminatedByteArray(String inString) {
		int capacity = inString.length() + 1;
		byte[] byteArray = new byte[capacity];

		for (int i = 0; i < inString.length(); i++) {
			byteArray[i] = (byte) inString.charAt(i);
		}
		// The last byte stays zero from the array initialization
		return (byteArray);
	}

	/*
	 * Capacity computed from the field lengths
	 */
	private static int getCapacity(HashMap<Integer, String> fieldValueHashMap, String userID, String domain) {

		// Must count exactly the bytes saveUserInformation writes, because that total is sent in
		// the header and the buffer cannot grow. For user "ab", domain "d", {1554="Jo", 1565="3"}:
		// 12 + 11 + 10 + 11 + 12 + 4 = 60.
		int capacity = 0;

		// FIELD_USER_INFORMATION_START
		capacity = capacity + 12;

		// FIELD_USER_NAME_INPUT
		capacity = capacity + 8;
		capacity = capacity + userID.length() + 1;

		// FIELD_DOMAIN_NAME_INPUT
		capacity = capacity + 8;
		capacity = capacity + domain.length() + 1;

		// The rest of the user input fields
		Collection<Map.Entry<Integer, String>> fieldCollection = fieldValueHashMap.entrySet();

		for (Map.Entry<Integer, String> entry : fieldCollection) {
			// Question-ID entries take an 8-byte ID and size plus a fixed 4-byte integer, whatever
			// their string value is.
			if ((entry.getKey() == 1565)
					|| (entry.getKey() == 1568)
					|| (entry.getKey() == 1570)) {
				// FIELD_SECURE_QUESTION_X
				capacity = capacity + 8;
				// There are 4 bytes for each question ID
				capacity = capacity + 4;
			} else {
				// Text entries take an 8-byte ID and size plus the characters and a zero byte.
				capacity = capacity + 8;
				capacity = capacity + entry.getValue().length() + 1;
			}
		}

		// FIELD_USER_INFORMATION_STOP
		capacity = capacity + 4;

		return (capacity);
	}

	/**
	 * Writes the header, the user and domain names, every map entry in the map's iteration order,
	 * and the stop ID, then sends the result. If the capacity were too small, ByteBuffer would
	 * throw BufferOverflowException.
	 */
	public static void saveUserInformation(HashMap<Integer, String> fieldValueHashMap) {
		String userID = UserData.getMasterUser().getUserID();
		String domain = UserData.getMasterUser().getDomain();

		// The same capacity goes both into the allocation and into the header's total-length word.
		int capacity = getCapacity(fieldValueHashMap, userID, domain);
		ByteBuffer byteBuffer = ByteBuffer.allocate(capacity);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

		// -------- Start of group --------

		// ---- Start FIELD_USER_INFORMATION_START ----
		// FIELD_USER_INFORMATION_START
		byteBuffer.putInt(1550);
		// Field Size
		byteBuffer.putInt(4);
		// Total Length
		byteBuffer.putInt(capacity);
		// ------ End FIELD_USER_INFORMATION_START ------

		// ---- Start userID ----
		// FIELD_USER_NAME_INPUT
		byteBuffer.putInt(1552);
		// The size written is the array length, which includes the trailing zero.
		byte[] byteArray = getNullTerminatedByteArray(userID);
		// Length of the string
		byteBuffer.putInt(byteArray.length);
		byteBuffer.put(byteArray);
		// ------ End userID ------

		// ---- Start FIELD_DOMAIN_NAME_INPUT ----
		byteBuffer.putInt(1553);
		byteArray = getNullTerminatedByteArray(domain);
		// Length of the string
		byteBuffer.putInt(byteArray.length);
		byteBuffer.put(byteArray);
		// ---- End FIELD_DOMAIN_NAME_INPUT ----

		// ------ Now do the rest of user input fields ------
		Collection<Map.Entry<Integer, String>> fieldCollection = fieldValueHashMap.entrySet();

		// Every entry is sent, including any 1552 or 1553 entries the map already holds.
		for (Map.Entry<Integer, String> entry : fieldCollection) {
			int key = entry.getKey();
			String value = entry.getValue();
			byteBuffer.putInt(key);
			// Field length
			// Check for a question ID (4 bytes)
			if ((key == 1565) || (key == 1568)
					|| (key == 1570)) {
				byteBuffer.putInt(4);
				// Integer.parseInt throws NumberFormatException if a question-ID value is not a
				// decimal integer.
				byteBuffer.putInt(Integer.parseInt(value));
			} else {
				byteArray = getNullTerminatedByteArray(value);
				byteBuffer.putInt(byteArray.length);
				byteBuffer.put(byteArray);
			}
		}
		// ---- Start FIELD_USER_INFORMATION_STOP ----
		// FIELD_USER_INFORMATION_STOP
		byteBuffer.putInt(1551);
		// -------- End of group --------

		int sizeOfArray = byteBuffer.position();
		byteBuffer.position(0);
		byte[] data = new byte[sizeOfArray];
		byteBuffer.get(data);

		// The connection comes from the master user, not from any userData argument.
		NServerConnection connection = UserData.getMasterUser().getCurrentServerConnection();

		final short group = 80;
		final short message = 959;
		final int requestId = NServerConnection.getNewRequestID();
		final boolean flush = true;

		connection.send(group, message, requestId, data, flush, true);
	}

	/**
	 * Raises OEDebug.debug to the user's admin level but never lowers it: with a current level of
	 * 2 and a user level of 1, it stays 2.
	 */
	public static void setDebugLevelSetting(UserData userData) {
		int debugLevel = userData.getUserAuthAdminDebugLevel();
		OEDebug.debug = Math.max(OEDebug.debug, debugLevel);
		StringOut.format("Info <%s>: OEDebug.debug level set to '%d'", UserInformation.class.getSimpleName(), OEDebug.debug);
	}

	/**
	 * Sends the configured market-data and order-execution host/port pairs. Each pair becomes an
	 * address block that carries the total count, a type (1 or 2), an index within its type, the
	 * host, the port and a running overall index; order-execution blocks also carry the trade
	 * type.
	 */
	public static void saveUserHostAndPortInformation() {
		String userID = UserData.getMasterUser().getUserID();
		String domain = UserData.getMasterUser().getDomain();

		Vector<String> mdHostPortList = getMDHostPortInfo();
		Vector<String> oeHostPortList = getOEHostPortInfo();

		int tradeType = getTradingType();

		// Both lists are built before sizing the buffer, since the capacity depends on every host
		// string length.
		int capacity = getHostPortCapacity(mdHostPortList, oeHostPortList, tradeType, userID, domain);
		int totalCount = 0;
		int loopCount = 0;

		ByteBuffer byteBuffer = ByteBuffer.allocate(capacity);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

		// -------- Start of group --------
		byteBuffer.putInt(1900);
		// Field Size
		byteBuffer.putInt(4);
		// Total Length
		byteBuffer.putInt(capacity);

		// -------- Start of the User Name string --------
		byteBuffer.putInt(1902);
		byte[] byteArray = getNullTerminatedByteArray(userID);
		// Length of the string
		byteBuffer.putInt(byteArray.length);
		byteBuffer.put(byteArray);

		// -------- Start of the Domain Name string --------
		byteBuffer.putInt(1903);
		byteArray = getNullTerminatedByteArray(domain);
		// Length of the string
		byteBuffer.putInt(byteArray.length);
		byteBuffer.put(byteArray);

		// -------- Start of the User Host Port Address --------
		int addressCount = mdHostPortList.size() / 2 + oeHostPortList.size() / 2;

		// The 2 elements of the array have the host and then the port.
		for (int index = 0; index < mdHostPortList.size(); index++) {
			// totalCount numbers blocks across both lists, while loopCount restarts for each type.
			// With two market-data and two order-execution pairs, the indexes run 1,2 then 1,2,
			// the totals 1 to 4, and the address count is 4.
			totalCount++;
			loopCount++;
			// The inner index++ plus the loop's own increment step two elements per pass; the
			// lists are built in host/port pairs, so their sizes are even.
			String hostStr = mdHostPortList.get(index++);
			String portStr = mdHostPortList.get(index);
			// Address count
			byteBuffer.putInt(1904);
			// Field Size
			byteBuffer.putInt(4);
			// Every block repeats the same address count: half of each list's size added together.
			byteBuffer.putInt(addressCount);

			// Address type
			byteBuffer.putInt(1905);
			byteBuffer.putInt(4);
			// Market Data is 1, Order Execution is 2
			byteBuffer.putInt(1);

			// Address index
			byteBuffer.putInt(1906);
			// Field Size
			byteBuffer.putInt(4);
			byteBuffer.putInt(loopCount);

			// Host name
			byteBuffer.putInt(1907);
			byteArray = getNullTerminatedByteArray(hostStr);
			// Length of the string
			byteBuffer.putInt(byteArray.length);
			byteBuffer.put(byteArray);
			// Port
			byteBuffer.putInt(1908);
			byteBuffer.putInt(4);
			int port = 0;

			// A missing port property arrives as an empty string and is sent as 0; any other
			// non-numeric text makes parseInt throw.
			if (!portStr.isEmpty()) {
				port = Integer.parseInt(portStr);
			}

			byteBuffer.putInt(port);

			// Address stop index
			byteBuffer.putInt(1909);
			byteBuffer.putInt(4);
			byteBuffer.putInt(totalCount);
		}

		// Restarts the per-type index for the order-execution blocks; totalCount keeps counting.
		loopCount = 0;
		for (int index = 0; index < oeHostPortList.size(); index++) {
			totalCount++;
			loopCount++;
			String hostStr = oeHostPortList.get(index++);
			String portStr = oeHostPortList.get(index);
			// Address count
			byteBuffer.putInt(1904);
			byteBuffer.putInt(4);
			byteBuffer.putInt(addressCount);

			// Address type
			byteBuffer.putInt(1905);
			byteBuffer.putInt(4);
			// Market Data is 1, Order Execution is 2
			byteBuffer.putInt(2);

			// Address index
			byteBuffer.putInt(1906);
			byteBuffer.putInt(4);
			byteBuffer.putInt(loopCount);

			// Host name
			byteBuffer.putInt(1907);
			byteArray = getNullTerminatedByteArray(hostStr);
			// Length of the string
			byteBuffer.putInt(byteArray.length);
			byteBuffer.put(byteArray);
			// Port
			byteBuffer.putInt(1908);
			byteBuffer.putInt(4);
			int port = 0;

			if (!portStr.isEmpty()) {
				port = Integer.parseInt(portStr);
			}

			byteBuffer.putInt(port);

			// Trade Type
			byteBuffer.putInt(1910);
			byteBuffer.putInt(4);
			// Only order-execution blocks carry this field, which is why getHostPortCapacity adds
			// 12 more bytes per order-execution pair.
			byteBuffer.putInt(tradeType);

			// Address stop index
			byteBuffer.putInt(1909);
			byteBuffer.putInt(4);
			byteBuffer.putInt(totalCount);
		}

		// -------- End of the User Host Port Address --------

		byteBuffer.putInt(1901);
		// -------- End of group --------

		int sizeOfArray = byteBuffer.position();
		byteBuffer.position(0);
		byte[] data = new byte[sizeOfArray];
		byteBuffer.get(data);

		NServerConnection connection = UserData.getMasterUser().getCurrentServerConnection();

		final short group = 80;
		final short message = 966;
		final int requestId = NServerConnection.getNewRequestID();
		final boolean flush = true;

		// With no current connection the message is built but not sent.
		if (connection != null) {
			connection.send(group, message, requestId, data, flush, true);
		}
	}

	/**
	 * Returns a flat list of host, port, host, port, and so on, from MainServerIP0/MainServerPort0
	 * upward; missing entries become empty strings, and absent properties give an empty list.
	 */
	private static Vector<String> getMDHostPortInfo() {
		// The 2 elements of the array have the host and then the port.
		Vector<String> serverPortList = new Vector<String>();
		Properties startupProperties = UserDataImpl.getStartupProperties();

		if (startupProperties != null) {
			String value = startupProperties.getProperty("NumOfServers", "0");
			// A non-numeric NumOfServers value makes parseInt throw NumberFormatException.
			int numberOfServers = Integer.parseInt(value);

			for (int index = 0; index < numberOfServers; index++) {
				// Add the host to the list
				value = startupProperties.getProperty("MainServerIP" + index, "");
				serverPortList.add(value);
				// Add the port to the list
				value = startupProperties.getProperty("MainServerPort" + index, "");
				serverPortList.add(value);
			}
		}
		return (serverPortList);
	}

	/**
	 * Builds host/port pairs in a fixed order: the live primary, its backups, the test primary,
	 * then its backups. When properties exist the list always holds at least the two primary
	 * pairs, even if their values are empty.
	 */
	private static Vector<String> getOEHostPortInfo() {
		// The 2 elements of the array have the host and then the port.
		Vector<String> serverPortList = new Vector<String>();
		Properties startupProperties = UserDataImpl.getStartupProperties();

		if (startupProperties != null) {

			// Get the Live Trader host and port
			String value = startupProperties.getProperty("OEServerIP", "");
			// Add the host to the list
			serverPortList.add(value);
			value = startupProperties.getProperty("OEServerPort", "");
			// Add the port to the list
			serverPortList.add(value);

			value = startupProperties.getProperty("numOEBackupServers", "0");
			int numberBackupServers = Integer.parseInt(value);

			// Get the Backup Live Trader host and port
			for (int index = 0; index < numberBackupServers; index++) {
				// The first backup uses the unsuffixed key names; later backups append their
				// index, so backupOEServerIP1 is the second backup.
				if (index == 0) {
					// Add the host to the list
					value = startupProperties.getProperty("backupOEServerIP", "");
					serverPortList.add(value);
					// Add the port to the list
					value = startupProperties.getProperty("backupOEServerPort", "");
					serverPortList.add(value);
				} else {
					// Add the host to the list
					value = startupProperties.getProperty("backupOEServerIP" + index, "");
					serverPortList.add(value);
					// Add the port to the list
					value = startupProperties.getProperty("backupOEServerPort" + index, "");
					serverPortList.add(value);
				}
			}

			// Get the Trial Trader host and port
			value = startupProperties.getProperty("env.testOEServerIP", "");
			// Add the host to the list
			serverPortList.add(value);
			value = startupProperties.getProperty("env.testOEServerPort", "");
			// Add the port to the list
			serverPortList.add(value);

			// The test backup count is read separately from the live one and reuses the same loop
			// pattern.
			value = startupProperties.getProperty("env.testnumOEBackupServers", "0");
			numberBackupServers = Integer.parseInt(value);

			// Get the Backup Trial Trader host and port
			for (int index = 0; index < numberBackupServers; index++) {
				if (index == 0) {
					// Add the host to the list
					value = startupProperties.getProperty("env.testbackupOEServerIP", "");
					serverPortList.add(value);
					// Add the port to the list
					value = startupProperties.getProperty("env.testbackupOEServerPort", "");
					serverPortList.add(value);
				} else {
					// Add the host to the list
					value = startupProperties.getProperty("env.testbackupOEServerIP" + index, "");

					serverPortList.add(value);
					// Add the port to the list
					value = startupProperties.getProperty("env.testbackupOEServerPort" + index, "");
					serverPortList.add(value);
				}
			}
		}
		return (serverPortList);
	}

	/**
	 * Returns 1 unless OEServerEnvironment equals "Live Trading", ignoring case, in which case it
	 * returns 0.
	 */
	private static int getTradingType() {
		// Defaults to trial
		int tradingType = 1;

		Properties startupProperties = UserDataImpl.getStartupProperties();

		if (startupProperties != null) {
			String value = startupProperties.getProperty("OEServerEnvironment", "");

			if (value.equalsIgnoreCase("Live Trading")) {
				// Trial trading is 1, Live trading is 0
				tradingType = 0;
			}

		}
		return (tradingType);
	}

	/**
	 * Must count exactly the bytes saveUserHostAndPortInformation writes. Each market-data pair
	 * takes 69 bytes plus the host length, and each order-execution pair takes 81 plus the host
	 * length; a market-data host "h1" adds 71.
	 */
	private static int getHostPortCapacity(Vector<String> mdHostPortList, Vector<String> oeHostPortList, int tradingType, String userID,
			String domain) {

		int capacity = 0;

		// FIELD_USER_HOST_PORT_START
		capacity = capacity + 12;
		// FIELD_USER_HOST_PORT_USER_NAME
		capacity = capacity + 8;
		capacity = capacity + userID.length() + 1;
		// FIELD_USER_HOST_PORT_DOMAIN_NAME
		capacity = capacity + 8;
		capacity = capacity + domain.length() + 1;

		// Steps by two because hosts sit at even positions, followed by their ports.
		for (int index = 0; index < mdHostPortList.size(); index = index + 2) {
			// FIELD_USER_HOST_PORT_ADDRESS_COUNT
			capacity = capacity + 12;
			// FIELD_USER_HOST_PORT_ADDRESS_TYPE
			capacity = capacity + 12;
			// FIELD_USER_HOST_PORT_ADDRESS_INDEX
			capacity = capacity + 12;
			// FIELD_USER_HOST_PORT_ADDRESS_HOST
			capacity = capacity + 8;
			capacity = capacity + mdHostPortList.get(index).length() + 1;
			// FIELD_USER_HOST_PORT_ADDRESS_PORT
			capacity = capacity + 12;
			// FIELD_USER_HOST_PORT_ADDRESS_STOP_INDEX
			capacity = capacity + 12;
		}

		// Matches the order-execution writer, which adds the 12-byte trade-type field to each
		// block.
		for (int index = 0; index < oeHostPortList.size(); index = index + 2) {
			// FIELD_USER_HOST_PORT_ADDRESS_COUNT
			capacity = capacity + 12;
			// FIELD_USER_HOST_PORT_ADDRESS_TYPE
			capacity = capacity + 12;
			// FIELD_USER_HOST_PORT_ADDRESS_INDEX
			capacity = capacity + 12;
			// FIELD_USER_HOST_PORT_ADDRESS_HOST
			capacity = capacity + 8;
			capacity = capacity + oeHostPortList.get(index).length() + 1;
			// FIELD_USER_HOST_PORT_ADDRESS_PORT
			capacity = capacity + 12;
			// FIELD_USER_HOST_PORT_ADDRESS_TRADE_TYPE
			capacity = capacity + 12;
			// FIELD_USER_HOST_PORT_ADDRESS_STOP_INDEX
			capacity = capacity + 12;
		}

		// FIELD_USER_HOST_PORT_STOP
		capacity = capacity + 4;

		// Includes the 4-byte stop ID written after the last address block.
		return (capacity);
	}
}
