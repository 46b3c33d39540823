package com.rentazo.service.response;

import com.fasterxml.jackson.databind.JsonNode;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.service.entitlements.RestEntitlement;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Utility to handle validating and converting entitlement response
 */
public class ResponseUtil {

	private ResponseUtil() {
		throw new IllegalStateException("Utility class");
	}
	
	/**
	 * @param entitlement
	 * @return boolean is entitlement mapping contains all valid responses
	 */
	public static boolean validFieldsMap(RestEntitlement entitlement) {
		// Type names are matched without regard to case, for example "Int" matches INT.
		Map<String, String> fieldNames = entitlement.getReceiveMap();
		for (String key : fieldNames.keySet()) {
			String value = fieldNames.get(key);
			// Match against the lower case type names
			ResponseTypes matchedType = null;
			for (ResponseTypes type : ResponseTypes.values()) {
				if (type.getResponseTypeString().equals(value.toLowerCase())) matchedType = type;
			}
			if (matchedType == null) {
				// Any value containing "list", such as "stringlist", is accepted and the
				// remaining keys are still checked.
				if (value.toLowerCase().contains(ResponseTypes.LIST.getResponseTypeString())) continue;

				postAlert(entitlement.getEntitlementId() + " with key " + key + " has invalid response type.");
				return false;
			}
		}
		return true;
	}

	/**
	 * Check returned JSON is valid
	 * 
	 * @param returnedList
	 * @param entitlementId
	 * @return boolean is JSON message valid and are not any errors in message
	 */
	public static boolean isListValid(JsonNode returnedList, String entitlementId) {
		boolean retval = true;
		String errorMessage = null;
		String stringList;
		if (returnedList == null) {
			errorMessage = entitlementId + " was not loaded as is null.";
			retval = false;
		} else {
			// Checks the serialized JSON text. The word "error" anywhere, including inside a key
			// such as "errorCount", rejects the whole list.
			stringList = returnedList.toString();
			if (stringList.isEmpty()) {
				errorMessage = entitlementId + " was not loaded is empty.";
				retval = false;
			} else if (stringList.contains("error")) {
				errorMessage = entitlementId + " was not loaded as contains word error.";
				StringOut.println(entitlementId + " has error in list: " + stringList);
				retval = false;
			}
		}

		if (!retval) postAlert(errorMessage);

		return retval;
	}

	/**
	 * Post a server message event to alert about the error
	 * 
	 * @param errorMessage
	 */
	public static void postAlert(String errorMessage) {
		StringOut.println(errorMessage);
		// Logs the message and also posts it on the "ServerMessage" event channel with a fixed
		// prefix.
		ServerMessageEvent serverEvent = new ServerMessageEvent(new Object(), 8,
				4312, 20, "TPP entitlement failed to load: " + errorMessage + ".");
		EventRegistry.postEvent("ServerMessage", serverEvent);
	}

	/**
	 * @param type
	 * @param objValue
	 * @return boolean is Response type from response ins valid
	 */
	public static boolean hasValidValue(ResponseTypes type, Object objValue) {
		boolean isValid = false;
		switch (type) {
		case STRING:
			isValid = validString(objValue);
			break;
		case DOUBLE:
			isValid = toDoubleValue(objValue) != null;
			break;
		case LIST:
			isValid = validList(objValue);
			break;
		case INT:
			isValid = toIntegerValue(objValue) != null;
			break;
		case BOOLEAN:
			isValid = toBooleanValue(objValue) != null;
			break;
		default:
			break;
		}
		return isValid;
	}

	/**
	 * @param objValue
	 * @return boolean is this string list is not empty
	 */
	public static boolean validList(Object objValue) {
		List<String> values = toStringList(objValue);
		if (values.isEmpty()) {
			return false;
		}
		return true;
	}

	/**
	 * @param objValue
	 * @return boolean is this string not empty or null
	 */
	public static boolean validString(Object objValue) {
		String value = toStringValue(objValue);
		if (value == null || value.isEmpty()) {
			return false;
		}
		return true;
	}

	/**
	 * Generate a String value from the objValue
	 * 
	 * @param objValue
	 * @return String value from the objValue
	 */
	public static String toStringValue(Object objValue) {
		String value = null;
		if (objValue != null) {
			if (objValue instanceof String) {
				value = (String) objValue;
			} else {
				value = objValue.toString();
			}
		}
		return value;
	}

	/**
	 * Generate an Integer value from the objValue
	 * 
	 * @param objValue
	 * @return Integer value from the objValue
	 */
	public static Integer toIntegerValue(Object objValue) {
		Integer value = null;
		if (objValue != null) {
			if (objValue instanceof Integer) {
				value = (Integer) objValue;
			} else if (objValue instanceof Number) {
				// Other numbers are truncated: 3.9 gives 3. A string must be a plain integer, so
				// "3.0" gives null.
				value = ((Number) objValue).intValue();
			} else if (objValue instanceof String) {
				try {
					value = Integer.parseInt((String) objValue);
				} catch (Exception ignored) {
				}
			}
		}
		return value;
	}

	/**
	 * Generate a Double value from the objValue
	 * 
	 * @param objValue
	 * @return Double value from the objValue
	 */
	public static Double toDoubleValue(Object objValue) {
		Double value = null;
		if (objValue != null) {
			if (objValue instanceof Double) {
				value = (Double) objValue;
			} else if (objValue instanceof Number) {
				// Strings such as "1e3" parse to 1000.0. Unparseable strings give null.
				value = ((Number) objValue).doubleValue();
			} else if (objValue instanceof String) {
				try {
					value = Double.parseDouble((String) objValue);
				} catch (Exception ignored) {
				}
			}
		}
		return value;
	}

	/**
	 * Generate a Boolean value from the objValue
	 * 
	 * @param objValue
	 * @return Boolean value from the objValue
	 */
	public static Boolean toBooleanValue(Object objValue) {
		Boolean value = null;
		if (objValue != null) {
			if (objValue instanceof Boolean) {
				value = (Boolean) objValue;
			} else if (objValue instanceof Number) {
				// The value is truncated before the zero test, so 0.5 counts as false and 2 counts
				// as true.
				int intValue = ((Number) objValue).intValue();
				if (intValue == 0) {
					value = Boolean.FALSE;
				} else {
					value = Boolean.TRUE;
				}
			} else if (objValue instanceof String) {
				try {
					// Only "true" or "false" in any case is accepted. Any other string gives
					// null, so it fails the BOOLEAN check.
					String strValue = (String) objValue;
					if ("true".equalsIgnoreCase(strValue) || "false".equalsIgnoreCase(strValue)) {
						value = Boolean.parseBoolean(strValue);
					}
				} catch (Exception ignored) {
				}
			}
		}
		return value;
	}

	/**
	 * @param objValue
	 * @return String List value from the objValue, empty if it is not a list
	 */
	public static List<String> toStringList(Object objValue) {
		List<String> value = new ArrayList<>();
		if (objValue instanceof List) {
			// Element types are not checked. Any non-list value gives an empty list, which
			// validList treats as invalid.
			value = (List<String>) objValue;
		}
		return value;
	}

	/**
	 * @param entitlement
	 * @param returnedList
	 * @return Fills list with the Reference IDs by accounts for this entitlement
	 */
	public static List<RefIdByAccount> getRefIdByAccountList(RestEntitlement entitlement, JsonNode returnedList) {
		List<RefIdByAccount> refAccountList = new ArrayList<>();
		String entitlementName = entitlement.getEntitlementName();
		if (returnedList == null || returnedList.isNull()) {
			postAlert(entitlementName + " will not add ref ids by account as no list was returned.");
			return refAccountList;
		}

		if (!entitlement.hasReceiveMap()) {
			postAlert(entitlementName + " will not add ref ids by account as entitlement is missing response map.");
			return refAccountList;
		}
		Map<String, String> fieldNames = entitlement.getReceiveMap();
		String accountField = "";
		String refIdField = "";
		for (String key : fieldNames.keySet()) {
			// The account field is a key starting with A or a, and the ref id field a key starting
			// with r or R. If several keys match, the last one in map iteration order wins.
			if (key.startsWith("A") || key.startsWith("a")) {
				accountField = key;
			} else if (key.startsWith("r") || key.startsWith("R")) {
				refIdField = key;
			}
		}

		if (accountField.isEmpty() || refIdField.isEmpty()) {
			postAlert(entitlementName + " will not add ref ids by account for invalid jason tags");
			return refAccountList;
		}

		// Each element is expected to be an object holding an account name and an array of ref
		// ids.
		Iterator<JsonNode> returnedNodeList = returnedList.iterator();
		try {
			while (returnedNodeList.hasNext()) {
				JsonNode returnedNode = returnedNodeList.next();
				// A missing key makes get() return null. The resulting NullPointerException ends
				// the loop, and entries added before it are kept.
				String accountName = returnedNode.get(accountField).asText(null);
				List<String> refIdList = new ArrayList<>();
				Iterator<JsonNode> refIdNodeList = returnedNode.get(refIdField).elements();
				while (refIdNodeList.hasNext()) {
					// A JSON null element is added as a null entry.
					String refIdStr = refIdNodeList.next().asText(null);
					refIdList.add(refIdStr);
				}
				// Elements without an account name or without any ref ids are skipped.
				if (accountName != null && refIdList != null && !refIdList.isEmpty()) {
					refAccountList.add(new RefIdByAccount(accountName, refIdList));
				}
			}
		} catch (NullPointerException e) {
			postAlert(entitlementName + " entitlement mapping does not match returned JSON keys.");
			StringOut.println(entitlementName + " has retured list: " + returnedList.toPrettyString());
			StringOut.println(entitlementName + " has expected keys: " + fieldNames.toString());
		}

		return refAccountList;
	}
}
