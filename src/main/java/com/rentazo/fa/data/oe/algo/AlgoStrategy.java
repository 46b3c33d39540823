/*
 * Base for order-entry algorithm strategies. It holds an internal name and a display name, several
 * flags (default, instruction, wheel, mutability on change order), an optional parent destination
 * and a map of custom data, while subclasses supply the parameter handling that AlgoParameterData
 * declares. The parameter text sent with an order starts in the subclass's getDisplayNameValueMap,
 * is formatted by getParametersFieldString and is placed on an OrderMessage by addParametersField.
 * Identity for equals and hashCode is the internal name alone. clone copies the containers and the
 * destination, then calls the subclass's loadFrom(AlgoStrategy) to copy parameter values.
 */
package com.rentazo.fa.data.oe.algo;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.util.Util;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.swing.ImageIcon;

public abstract class AlgoStrategy implements Cloneable, AlgoParameterData {

	public static final String OPTION_HEDGE_IS_SHORT_BOOLEAN = "OPTION_HEDGE_IS_SHORT";
	public static final String OPTION_HEDGE_SHORT_LOCATE_STRING = "OPTION_HEDGE_SHORT_LOCATE";
	public static final String OPTION_HEDGE_ORDER_TYPE_INTEGER = "OPTION_HEDGE_ORDER_TYPE";
	public static final String OPTION_HEDGE_SIZE_MULTIPLIER_DOUBLE = "OPTION_HEDGE_SIZE_MULTIPLIER";

	/**
	 * Resolved once, when the class loads. getStrategyImage appends the image file name directly
	 * to IMAGE_DIRECTORY and adds no separator of its own.
	 */
	static String folder = Util.getImageResourceFolder();
	public static String IMAGE_DIRECTORY = "images/" + folder;

	// value used when mutability on change order has not been set explicitly
	public static final boolean DEFAULT_MUTABLE = true;

	/**
	 * The only value used by equals and hashCode, and the fallback for the display name in
	 * getDisplayName.
	 */
	private String strategyName = null;
	private String strategyDisplayName = null;
	private boolean isInstruction = false;
	private boolean isDefaultStrategy = false;
	private boolean isWheelStrategy = false;
	private boolean isWheelStrategyDisabled = false;
	/**
	 * Created lazily the first time a route is disabled; setWheelStrategyEnabled clears it but
	 * does not drop it.
	 */
	private List<String> missingWheelBrokerRoutes = null;
	/**
	 * Null means it was never set, and isMutableOnChangeOrder then reports DEFAULT_MUTABLE;
	 * dispose returns it to that state.
	 */
	private Boolean mutable = null;
	/**
	 * clone gives the copy its own clone of this destination rather than sharing it.
	 */
	private AlgoDestination algoDestination = null;

	private String customStrategyType = null;

	/**
	 * Created lazily by the first addCustomData call, so every reader checks it for null first.
	 */
	private Map<String, Object> customDataMap = null;

	/**
	 * One string serves as both the internal name and the display name.
	 */
	public AlgoStrategy(String strategyNameAndDisplayName) {
		strategyName = strategyNameAndDisplayName;
		strategyDisplayName = strategyNameAndDisplayName;
	}

	public AlgoStrategy(String strategyName, String strategyDisplayName) {
		this.strategyName = strategyName;
		this.strategyDisplayName = strategyDisplayName;
	}

	public abstract AlgoParameterData getAlgoParameterData();

	public abstract boolean isNoneStrategySupported();

	public String getRentazoAlgoVersion() {
		return null;
	}

	/**
	 * The default returns the given list object itself, not a copy.
	 */
	public List<OEFieldOrderType> getOrderTypes(List<OEFieldOrderType> destinationOrderTypes) {
		return destinationOrderTypes;
	}

	public void setAlgoDestination(AlgoDestination parentDestination) {
		this.algoDestination = parentDestination;
	}

	public AlgoDestination getAlgoDestination() {
		return algoDestination;
	}

	/**
	 * Returns null when no destination has been set.
	 */
	public OEFieldDestination getParentDestination() {
		OEFieldDestination destField = null;
		if (algoDestination != null) {
			destField = algoDestination.getDestinationField();
		}
		return destField;
	}

	/**
	 * After this call getDisplayName returns "" and isMutableOnChangeOrder falls back to
	 * DEFAULT_MUTABLE. The wheel, default and instruction flags keep their values, and the custom
	 * map is emptied but kept.
	 */
	@Override
	public void dispose() {
		strategyName = null;
		strategyDisplayName = null;
		mutable = null;
		algoDestination = null;
		if (customDataMap != null) {
			customDataMap.clear();
		}
	}

	public String getName() {
		return strategyName;
	}

	/**
	 * Tries the display name, then the internal name, then the empty string, so toString never
	 * returns null.
	 */
	public String getDisplayName() {
		String name = strategyDisplayName;
		if (name == null) {
			name = strategyName;
		}
		if (name == null) {
			name = "";
		}
		return name;
	}

	// by default an algo strategy supports all security symbol data types
	public boolean supports(SymbolData sd) {
		return true;
	}

	// by default an algo strategy supports anything
	public boolean supports(AlgoStrategyFilter filter) {
		return true;
	}

	public boolean isDefaultStrategy() {
		return isDefaultStrategy;
	}

	public void setDefaultStrategy(boolean isDefaultStrategy) {
		this.isDefaultStrategy = isDefaultStrategy;
	}

	public boolean isMutableOnChangeOrder() {
		if (mutable == null) {
			return DEFAULT_MUTABLE;
		}
		return mutable;
	}

	public void setMutableOnChangeOrder(boolean mutable) {
		this.mutable = mutable;
	}

	public boolean isInstruction() {
		return isInstruction;
	}

	public void setIsInstruction(boolean isInstruction) {
		this.isInstruction = isInstruction;
	}

	public boolean isNoneStrategy() {
		return false;
	}

	public boolean shouldSort() {
		return true;
	}

	public HashMap<String, Object> getOptionsHedgeSettings() {
		return null;
	}

	public void saveToOptionsHedge(OEMessage message) {
	}

	public boolean supportsReplace() {
		return true;
	}

	/**
	 * Deletes every occurrence of each listed field ID; a null list or a null message does
	 * nothing.
	 */
	public static void removeAlgoParameterFields(List<Integer> origAlgoParameterFieldIDs, OEMessage message) {
		if (origAlgoParameterFieldIDs != null && message != null) {
			for (Integer fieldID : origAlgoParameterFieldIDs) {
				message.deleteAllField(fieldID);
			}
		}
	}

	/**
	 * Null or empty keys are ignored. A repeated key replaces the earlier value, and a stored null
	 * cannot be told apart from a missing key by getCustomData.
	 */
	public void addCustomData(String key, Object customData) {
		if (key == null || key.length() == 0) {
			return;
		}
		if (customDataMap == null) {
			customDataMap = new HashMap<String, Object>();
		}
		customDataMap.put(key, customData);
	}

	public Object getCustomData(String key) {
		Object data = null;
		if (customDataMap != null && key != null) {
			data = customDataMap.get(key);
		}
		return data;
	}

	/**
	 * Returns the removed value, or null when the key is absent or the map was never created.
	 */
	public Object removeCustomData(String key) {
		Object data = null;
		if (customDataMap != null && key != null) {
			data = customDataMap.remove(key);
		}
		return data;
	}

	public void removeAllCustomData() {
		if (customDataMap != null) {
			customDataMap.clear();
		}
	}

	public ImageIcon getStrategyImage() {
		return null;
	}

	protected ImageIcon getStrategyImage(String imageFileName) { // just the image file name w/no path
		ImageIcon imageIcon = null;
		// Returns null for a null or empty name, when neither location holds the file, or when
		// loading throws; the exception is printed.
		if (imageFileName != null && imageFileName.length() > 0) {
			try {
				URL imageURL = null;
				String filePath = IMAGE_DIRECTORY + imageFileName;
				File file = new File(filePath);
				// A file relative to the working directory wins; otherwise the image is looked up
				// as a classpath resource in the strategies subfolder.
				if (file.exists()) {
					imageIcon = new ImageIcon(filePath);
				} else {
					URL loadedURL = getClass().getResource("/com/rentazo/fa/resources/" + IMAGE_DIRECTORY + "strategies/" + imageFileName);
					if (loadedURL != null) {
						imageURL = loadedURL;
						imageIcon = new ImageIcon(imageURL);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return imageIcon;
	}

	/**
	 * A new order always resets its date and time values; a change order resets them only when it
	 * is good till cancelled. Example: isChangeOrder true with field 31 equal to 1 gives true, and
	 * with any other value or a missing field it gives false.
	 */
	public boolean isResetDateTimeValues(OEMessage message, boolean isChangeOrder) {
		boolean resetDateTimeValues = false;
		if (isChangeOrder == false) {
			resetDateTimeValues = true;
		} else {
			if (isGTC(message) == true) {
				resetDateTimeValues = true;
			}
		}
		return resetDateTimeValues;
	}

	// field 31 holds the expiration; value 1 means good till cancelled
	private static boolean isGTC(OEMessage message) {
		boolean isGTC = false;
		Long value = message.getLongValue(31);
		if (value != null) {
			int expires = value.intValue();
			if (expires == 1) {
				isGTC = true;
			}
		}
		return isGTC;
	}

	/*
	 * allows you to add SDK parms on a field other than STRATEGY PARAMETERS 351; falls back to the
	 * ALGO PARAMETERS 1307 value when 351 is missing
	 *
	 * this method will grab display values
	 *
	 */
	public OrderMessage addParametersField(OrderMessage message, int parameterFieldID, boolean useAlgoParameterFieldIfNotFound) {
		// The strategy's parameter text goes into parameterFieldID first. Field 1307 is copied
		// into 351 only if 351 is still absent afterwards, so passing 351 with non-empty
		// parameters skips the copy. Each step's returned message is carried forward.
		message = addParametersField(message, parameterFieldID);
		OEField strategyParameters = message.findField(351);
		if (strategyParameters == null && useAlgoParameterFieldIfNotFound == true) {
			OEField algoParameters = message.findField(1307);
			if (algoParameters != null) {
				message = message.setString(351, algoParameters.getDataAsString());
			}
		}
		return message;
	}

	// this method will grab display values
	public OrderMessage addParametersField(OrderMessage message, int parameterFieldID) {
		// When the parameter string is null or empty, the message is returned as is and any value
		// already in that field stays.
		Optional<OEFieldString> parametersFieldOptional = getParametersField(message, parameterFieldID);
		if (parametersFieldOptional.isPresent()) {
			return message.replaceOEField(parametersFieldOptional.get());
		}
		return message;
	}

	/**
	 * orderMessage is not read here; the field holds only the display string.
	 */
	public Optional<OEFieldString> getParametersField(OrderMessage orderMessage, int parameterFieldID) {
		String parms = getParametersFieldString();
		if (parms != null && parms.length() > 0) {
			return Optional.of(new OEFieldString(parameterFieldID, parms));
		}
		return Optional.empty();
	}

	// this method will grab display values
	public String getParametersFieldString() {
		// Passes false for all three flags. With a subclass that returns a null map, the result is
		// null.
		Map<String, String> displayNameValueMap = getDisplayNameValueMap(false, false, false);
		return getParametersFieldString(displayNameValueMap);
	}

	// builds a "name: value, name: value" string from the given map
	public String getParametersFieldString(Map<String, String> displayNameValueMap) {
		// Returns null for a null or empty map, or when no entry has both a name and a value.
		// Entries appear in the map's iteration order.
		String parms = null;
		if (displayNameValueMap != null && displayNameValueMap.size() > 0) {
			StringBuffer fieldValue = new StringBuffer();
			for (Map.Entry<String, String> nameValue : displayNameValueMap.entrySet()) {
				if (nameValue != null) {
					String name = nameValue.getKey();
					String value = nameValue.getValue();
					if (name != null && value != null) {
						// Cuts the name at its first '(' and then drops a trailing colon. Example:
						// "Start Time (HH:MM):" becomes "Start Time".
						int index = name.indexOf('(');
						if (index != -1) {
							name = name.substring(0, index);
						}
						name = name.trim();
						if (name.endsWith(":") == true) {
							name = name.substring(0, name.length() - 1);
							name = name.trim();
						}
						if (fieldValue.length() > 0) {
							fieldValue.append(", ");
						}
						fieldValue.append(name);
						fieldValue.append(": ");
						// A value starting with "Now;" or "Close;" and ending with ";00:00:00" is
						// shortened to "Now" or "Close"; all other values are written unchanged.
						if (value != null && value.startsWith("Now;") == true && value.endsWith(";00:00:00") == true) {
							value = "Now";
						}
						if (value != null && value.startsWith("Close;") == true && value.endsWith(";00:00:00") == true) {
							value = "Close";
						}
						fieldValue.append(value);
					}
				}
			}
			if (fieldValue.length() > 0) {
				parms = fieldValue.toString();
			}
		}
		return parms;
	}

	@Override
	public String toString() {
		return getDisplayName();
	}

	@Override
	public Object clone() {
		// If super.clone throws, the stack trace is printed and null is returned.
		AlgoStrategy copy = null;
		try {
			// super.clone shares every field, so the map, routes and destination are copied next. The
			// map values themselves are still shared.
			copy = (AlgoStrategy) super.clone();

			if (customDataMap != null) {
				copy.customDataMap = new HashMap<String, Object>();
				copy.customDataMap.putAll(customDataMap);
			}

			if (missingWheelBrokerRoutes != null) {
				copy.missingWheelBrokerRoutes = new ArrayList<String>(missingWheelBrokerRoutes);
			}

			if (algoDestination != null) {
				copy.setAlgoDestination((AlgoDestination) algoDestination.clone());
			}

			// Runs after the containers are copied, so the subclass copies its parameter values
			// onto an already separated object.
			copy.loadFrom(this);
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return copy;
	}

	/**
	 * Uses only the name, matching equals. A null name hashes to 31*1+0 = 31; any other name gives
	 * 31 + name.hashCode().
	 */
	@Override
	public int hashCode() {
		String strategyName = getName();
		final int prime = 31;
		int result = 1;
		result = prime * result + ((strategyName == null) ? 0 : strategyName.hashCode());
		return result;
	}

	/**
	 * Two AlgoStrategy instances are equal when their names match, even if they are different
	 * subclasses; two null names are also equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) // same instance
		{
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (obj instanceof AlgoStrategy == false) {
			return false;
		}
		AlgoStrategy other = (AlgoStrategy) obj;
		String thisStrategyName = getName();
		String otherStrategyName = other.getName();
		if (thisStrategyName == null) {
			return otherStrategyName == null;
		} else if (otherStrategyName == null) // here we already know thisStrategyName is NOT null
		{
			return false;
		}
		return thisStrategyName.equals(otherStrategyName);
	}

	public void setCustomStrategyType(String customStrategyType) {
		this.customStrategyType = customStrategyType;
	}

	/**
	 * The comparison ignores case and returns false when either value is null.
	 */
	public boolean isCustomStrategyType(String customStrategyType) {
		if (customStrategyType == null || this.customStrategyType == null) {
			return false;
		}
		return customStrategyType.equalsIgnoreCase(this.customStrategyType);
	}

	public boolean isWheelStrategy() {
		return isWheelStrategy;
	}

	public void setWheelStrategy(boolean isWheelStrategy) {
		this.isWheelStrategy = isWheelStrategy;
	}

	public boolean isWheelStrategyDisabled() {
		return isWheelStrategyDisabled;
	}

	/**
	 * Clears the disabled flag and the recorded routes together.
	 */
	public void setWheelStrategyEnabled() {
		isWheelStrategyDisabled = false;
		if (missingWheelBrokerRoutes != null) {
			missingWheelBrokerRoutes.clear();
		}
	}

	/**
	 * Records each route once, null included. Example: disabling twice with the same route leaves
	 * one entry.
	 */
	public void setWheelStrategyDisabled(String brokerRouteMissing) {
		isWheelStrategyDisabled = true;
		if (missingWheelBrokerRoutes == null) {
			missingWheelBrokerRoutes = new ArrayList<String>();
		}
		if (missingWheelBrokerRoutes.contains(brokerRouteMissing) == false) {
			missingWheelBrokerRoutes.add(brokerRouteMissing);
		}
	}

	/**
	 * Always returns a new list, empty when nothing has been recorded, so callers cannot change
	 * the internal list through it.
	 */
	public List<String> getMissingWheelBrokerRoutes() {
		if (missingWheelBrokerRoutes == null) {
			return new ArrayList<String>();
		} else {
			return new ArrayList<String>(missingWheelBrokerRoutes);
		}
	}

}
