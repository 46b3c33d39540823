/*
 * Holds the current values of an order algo's parameters, where the parameter definitions are
 * extra-info entries resolved from the strategy's destination. The constructor finds the
 * definitions in one of three ways, builds one value object per entry, and then runs
 * initDefaultValues to fill in the starting values. The values are then loaded from and saved to
 * settings, order attributes, order messages, another strategy, batch edits and piped import
 * strings. Before anything is sent, each value passes through prepareValueForOrder, which converts
 * date/time and price types. The start and end time parameters are found by title, with a custom
 * FIX message ID as the last resort, and they decide the defaults, the resets and the validation
 * warnings.
 */
package com.rentazo.fa.data.oe.algo.extrainfo;

import com.google.common.base.Strings;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.algoGenetics.AGModel;
import com.rentazo.fa.data.algoGenetics.FlexData;
import com.rentazo.fa.data.algoGenetics.FlexPropertyData;
import com.rentazo.fa.data.attribute.AbstractAttribute;
import com.rentazo.fa.data.attribute.BooleanAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.AlgoGeneticsExtraInfoEntry;
import com.rentazo.fa.data.oe.CustomDestinationParameter;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.OEDestinationExtraInfo;
import com.rentazo.fa.data.oe.OEDestinationExtraInfoEntry;
import com.rentazo.fa.data.oe.OEDestinationExtraInfoMapping;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.algo.AlgoBatchEditParameter;
import com.rentazo.fa.data.oe.algo.AlgoDateTimeHelper;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.AlgoLog;
import com.rentazo.fa.data.oe.algo.AlgoParameterData;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.fixatdl.FXAlgoUtil;
import com.rentazo.fa.data.oe.algo.fixatdl.rules.TicketBridge;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Parameters for algos using ExtraInfo.
 */
public class AlgoParameterDataExtraInfo implements AlgoParameterData {
	/**
	 * MessageFormat pattern used by validate; for a display name of "Price Limit" the logged error
	 * is "Price Limit is required."
	 */
	private static final String REQUIRED_FIELD_FORMAT = "{0} is required.";
	/**
	 * Comes from the strategy at construction; when it is null no parameters are built and the
	 * custom-destination branch of initDefaultValues is skipped.
	 */
	private AlgoDestination algoDestination = null;
	private AlgoStrategyExtraInfo algoStrategy = null;
	/**
	 * Resolved parameter definitions; saveTo(OrderAttributes) also checks whether its
	 * ExDestination is set before writing the boolean attribute 437.
	 */
	private OEDestinationExtraInfo extraInfo = null;
	/**
	 * Order follows the definition entry list, and that order is the index i in the "p<i>.*"
	 * settings keys and in the display map.
	 */
	private final List<ParameterValueExtraInfo> parameterList = new ArrayList<>();
	/**
	 * Keyed by custom FIX message ID, so a later entry with the same ID replaces the earlier one
	 * here while both stay in parameterList.
	 */
	private final Map<Object,ParameterValueExtraInfo> parameterMap = new HashMap<>();
	
	public AlgoParameterDataExtraInfo(AlgoStrategyExtraInfo algoStrategy) {
		// The strategy argument is dereferenced immediately, so it must be non-null.
		this.algoDestination = algoStrategy.getAlgoDestination();
		this.algoStrategy = algoStrategy;
		
		if (algoDestination != null) {
			String destName = algoDestination.getName();
			String strategyName = algoStrategy.getName();
			// Algo genetics strategies get their definitions from AGModel by strategy name, flex
			// strategies are looked up under the fixed destination "JPMS-FLEX" by their base algo
			// name, and every other destination uses the server mapping keyed by destination and
			// strategy name.
			if (AGModel.ALGO_GENETICS_DEST_NAME.equals(destName)) {
				this.extraInfo = AGModel.getExtraInfo(strategyName);
			} else if (AGModel.FLEX_DEST_NAME.equals(destName)) {
				OEDestinationExtraInfoMapping mapping = OEServerConnection.getOEDestinationExtraInfoMapping();
				HashMap<String,FlexPropertyData> flexData = new HashMap<>();
				// setFlexData fills the map passed in and returns the base algo name that the
				// mapping lookup below uses.
				String baseAlgoName = FlexData.setFlexData(strategyName, flexData);
				if (flexData != null) {
					this.extraInfo = mapping.getInfo("JPMS-FLEX", baseAlgoName);
				}
			} else {
				OEDestinationExtraInfoMapping mapping = OEServerConnection.getOEDestinationExtraInfoMapping();
				this.extraInfo = mapping.getInfo(destName, strategyName);
			}
			// With no definitions found, both collections stay empty and every later loop over
			// parameterList does nothing.
			if (extraInfo != null) {
				List<OEDestinationExtraInfoEntry> entryList = extraInfo.getEntryList();
				if (entryList != null) {
					for (OEDestinationExtraInfoEntry entry : entryList) {
						Object key = AlgoParameterDataExtraInfo.getUniqueKey(entry);
						ParameterValueExtraInfo pvalue = new ParameterValueExtraInfo(entry);
						// This default is cleared again straight away by initDefaultValues, which
						// then applies its own defaulting rules.
						pvalue.setEntryValue(entry.getDefaultValue());

						this.parameterList.add(pvalue);
						this.parameterMap.put(key, pvalue);
					}
				}
			}
			// Runs even when no definitions were found; for a custom destination it still calls
			// loadFrom on the saved custom-destination settings.
			initDefaultValues();
		} //else no algo destination
	} //end constructor
	
	/**
	 * Clears every value first so nothing stale survives, then either loads the saved
	 * custom-destination settings or applies the server admin defaults, with fallback values for
	 * blank start and end times.
	 */
	private void initDefaultValues() {
		clearParameterValues();
		if ((algoDestination != null) && (algoDestination.isCustomDestination()==true)) {
			//Load default settings for custom destination.
			loadCustomDestinationSettings();
		} else {
			// The start and end parameters are looked up once before the loop, and the loop
			// compares by identity to recognise them.
			ParameterValueExtraInfo pvalueStart = getStartTimeParameter();
			ParameterValueExtraInfo pvalueEnd = getEndTimeParameter();
			for (ParameterValueExtraInfo pvalue : parameterList) {
				OEDestinationExtraInfoEntry entry = pvalue.getEntry();
				String serverAdminDefaultValue = entry.getDefaultValue();  //prefer the value setup in the server admin, otherwise use a hardcoded value
				String initValue = serverAdminDefaultValue;
				
				// Only blank server defaults fall through to hardcoded values. For example, a type
				// 5 start time entry with a blank default gets "Now;+;0" and the end time entry
				// gets "Close;+;0", while other date/time entries keep the blank default.
				if ((serverAdminDefaultValue == null) || (serverAdminDefaultValue.length()==0)) {
					//start time defaults to now, end time defaults to close
					switch (entry.getType()) {
						case 2:  //date/time types
						case 5:
						case 11:
							if (pvalue == pvalueStart) {
								// Semicolon-separated tokens, which is the same delimiter that
								// resetDateTimeValuesIfNeeded and validate split on.
								initValue = "Now;+;0";
							} else if (pvalue == pvalueEnd) {
								initValue = "Close;+;0";
							}
							break;
						default:
							pvalue.setEntryValue(serverAdminDefaultValue);
							break;
					}
				}
				// Every parameter ends with initValue, so a non-date entry keeps its server admin
				// default even when that default is null or empty.
				pvalue.setEntryValue(initValue);
			}
		}
	}
	
	/**
	 * After this the destination, strategy and definitions are null and both collections are
	 * empty, so the loops in other methods have nothing to process.
	 */
	@Override
	public void dispose(){
		this.algoDestination = null;
		this.algoStrategy = null;
		this.extraInfo = null;
		
		if (this.parameterList != null) {
			// Each value object is disposed before the list is emptied.
			for(ParameterValueExtraInfo info : parameterList){
				info.dispose();
			}
			this.parameterList.clear();
		}
		
		if (this.parameterMap != null) {
			this.parameterMap.clear();
		}
	}
	
	/**
	 * Only the entry and display values are reset; the definition entries stay attached to each
	 * parameter.
	 */
	@Override
	public void clearParameterValues() {
		if ((parameterList != null) && (parameterList.size() > 0)) {
			for (ParameterValueExtraInfo pvalue : parameterList) {
				pvalue.setEntryValue(null);
				pvalue.setDisplayValue(null);
			}
		}
	}

	public List<ParameterValueExtraInfo> getParameterList() {
		return parameterList;
	}

	/**
	 * Returns the first parameter in list order whose custom FIX message ID equals the given
	 * entry's ID, or null when the entry or its ID is null or nothing matches.
	 */
	public ParameterValueExtraInfo getParameter(OEDestinationExtraInfoEntry entryDef) {
		if (entryDef != null) { //look up the entry by its custom fix message id
			Integer customFixMessageId = entryDef.getCustomFixMessageID();
			if (customFixMessageId != null) {
				for (ParameterValueExtraInfo pvalue : parameterList) {
					OEDestinationExtraInfoEntry entry = pvalue.getEntry();
					if (entry.getCustomFixMessageID() == customFixMessageId.intValue()) {
						return pvalue;
					}
				}
			}
		}
		return null;
	}

	/**
	 * One order attribute ID per parameter in list order, duplicates included; saveTo and transfer
	 * use the list to clear old values before writing.
	 */
	@Override
	public List<Integer> getAllParameterFieldIDs() {
		ArrayList<Integer> list = new ArrayList<>();
		if ((parameterList != null) && (parameterList.size() > 0)) {
			for (ParameterValueExtraInfo pvalue : parameterList) {
				list.add(pvalue.getEntry().getOrderAttributeID());
			}
		}
		return list;
	}

	/**
	 * Writes keys "p0.name", "p0.value" and so on for each parameter plus "num.params"; two
	 * parameters give p0.* and p1.* with num.params 2. A null value is stored as "", and an empty
	 * list writes nothing at all, not even num.params.
	 */
	@Override
	public void saveTo(SettingsData settings) {
		if ((parameterList != null) && (parameterList.size() > 0)) {
			int i = 0;
			for (ParameterValueExtraInfo pvalue : parameterList) {
				OEDestinationExtraInfoEntry entry = pvalue.getEntry();
				String value = pvalue.getEntryValue();
				if (value != null) {
					value = value.trim();
				} else {
					value = "";
				}
				// loadFrom(SettingsData) reads these exact key names back, so both methods must
				// change together.
				settings.put("p" + i + "." +"name", entry.getTitle());
				settings.put("p" + i + "." +"value", value);
				settings.putInt("p" + i + "." +"exDestTagID", entry.getExDestTagID());
				settings.putInt("p" + i + "." +"fixTagID", entry.getFixTagID());
				settings.putInt("p" + i + "." +"customFixMessageID", entry.getCustomFixMessageID());
				settings.putInt("p" + i + "." +"type", entry.getType());
				i++;
			}
			settings.putInt("num.params", i);
		}
	}
	
	/**
	 * Removes every parameter attribute and 437 before writing, so a value cleared since the last
	 * save does not linger in the attributes.
	 */
	@Override
	public void saveTo(OrderAttributes attributes, SymbolData symbolData) {
		List<Integer> fieldIDList = getAllParameterFieldIDs();
		for (Integer fieldID : fieldIDList) {
			attributes.remove(fieldID);
		}
		attributes.remove(437); //just incase there is an old value here
		
		if ((parameterList != null) && (parameterList.size() > 0)) {
			for (ParameterValueExtraInfo pvalue : parameterList) {
				OEDestinationExtraInfoEntry entry = pvalue.getEntry();
				int fieldID = entry.getOrderAttributeID();
				String attrValue = pvalue.getEntryValue();
				//save the values entered only
				if (attrValue != null) {
					// Empty strings are written here; only null values are left out.
					attributes.put(new StringAttribute(fieldID,attrValue));
				}
			}
		}
		
		// Attribute 437 is set to true only when the definitions carry an ex-destination;
		// otherwise it stays removed.
		if (extraInfo != null) {
			if (extraInfo.getExDestination() != null) {
				attributes.put(new BooleanAttribute(437, true));
			}
		}
	}

	/**
	 * Goes through a temporary OrderAttributes and then transfer, so the message gets the same
	 * prepared values that transfer would produce from stored attributes.
	 */
	@Override
	public void saveTo(OEMessage message, SymbolData symbolData, boolean isChangeTicket, boolean adjustDatesToNextDayIfAfterMarket) {
		if ((parameterList != null) && (parameterList.size() > 0)) {
			OrderAttributes attributes = new OrderAttributes();
			saveTo(attributes, symbolData);
			transfer(attributes,message,symbolData,adjustDatesToNextDayIfAfterMarket);
		}
	}
	
	/**
	 * Custom destinations take their starting values from settings saved under the custom
	 * destination's name; when none exist the values stay as cleared.
	 */
	private void loadCustomDestinationSettings() {
		if ((algoDestination != null) && (algoDestination.isCustomDestination()==true)) {
			String customDestinationName = algoDestination.getCustomDestination().getDestName();
			SettingsData customDestSettingsData = CustomDestinationUtils.getCustomDestSettingsData(customDestinationName, false);
			if (customDestSettingsData != null) {
				loadFrom(customDestSettingsData);
			}
		}
	}
	
	/**
	 * Returns true only when the saved count equals the parameter count and every parameter found
	 * a matching saved entry; mismatches are reported, but whatever can be applied is still
	 * applied.
	 */
	@Override
	public boolean loadFrom(SettingsData settings) {
		boolean parameterMismatch = false;
		boolean foundIDs = false;
		
		// A missing "num.params" reads as 0, which counts as a mismatch unless there are no
		// parameters.
		int numSavedParams = settings.getInt("num.params", 0);
		if (parameterList.size() != numSavedParams) { //incorrect number of parameters
			parameterMismatch = true;
		}
		
		// Saved entries keyed the same way as the definitions, by custom FIX message ID, so the
		// two sides can be matched directly.
		HashMap<Object,CustomDestinationParameter> paramMap = new HashMap<>();
		for (int i=0;i<numSavedParams;i++) {
			String name = settings.get("p" + i + "." +"name", "");
			String value = settings.get("p" + i + "." +"value", "");
			String exDestTag = settings.get("p" + i + "." +"exDestTagID", "");
			String fixTag = settings.get("p" + i + "." +"fixTagID", "");
			String messageTag = settings.get("p" + i + "." +"customFixMessageID", "");
			String type = settings.get("p" + i + "." +"type", "");
			// Only saved entries carrying an exDestTagID take part in ID matching; when none do,
			// the title-based branch below is used instead.
			if ((exDestTag != null) && (exDestTag.length() > 0)) {
				foundIDs = true;
				CustomDestinationParameter param = new CustomDestinationParameter(name, value, exDestTag, fixTag, messageTag, type);
				Object key = getUniqueKey(param);
				// A later saved entry with the same custom FIX message ID replaces an earlier one.
				paramMap.put(key, param);
			}
		}
		
		if (foundIDs == true) {
			for (ParameterValueExtraInfo pvalue : parameterList) {
				boolean mismatch = false;
				OEDestinationExtraInfoEntry entry = pvalue.getEntry();
				Object key = getUniqueKey(entry);
				String value = pvalue.getEntryValue(); //start from the current value
				// A key match is still rejected when the saved ex-destination tag, message ID or
				// type differs from the definition; a null from the saved entry skips that one
				// check.
				if (paramMap.containsKey(key)) {
					CustomDestinationParameter param = paramMap.get(key);
					Integer exDestTag = param.getExDestID();
					if ((exDestTag != null) && (exDestTag.intValue() != entry.getExDestTagID())) {
						mismatch = true;
					}
					Integer messageTag = param.getCustomFixMessageID();
					if ((messageTag != null) && (messageTag.intValue() != entry.getCustomFixMessageID())) {
						mismatch = true;
					}
					Integer ptype = param.getType();
					if ((ptype != null) && (ptype.intValue() != entry.getType())) {
						mismatch = true;
					}
					if (mismatch==false) {
						value = param.getValue(); //keep the current value unless all the settings match
					} else {
						parameterMismatch = true;
					}
				} else {
					parameterMismatch = true;
				}
				
				// "NOW" in any case becomes "Now;+;0", the same form initDefaultValues uses for a
				// blank start time.
				if ("NOW".equalsIgnoreCase(value)) {
					value = "Now;+;0";
				}
				
				// A null never overwrites the current value.
				if (value != null) {
					pvalue.setEntryValue(value);
				}
						
			}
		} else {
			// The title path reads p0 up to the parameter count, and it falls back to the
			// parameter's own title and current value when a key is missing.
			HashMap<String,String> nameValueMap = new HashMap<>();
			for (int i=0;i<parameterList.size();i++) {
				ParameterValueExtraInfo pvalue = parameterList.get(i);
				OEDestinationExtraInfoEntry entryInfo = pvalue.getEntry();
				String title = settings.get("p" + i + "." +"name", entryInfo.getTitle());
				String value = settings.get("p" + i + "." +"value", pvalue.getEntryValue());
				// Titles are stored lower-cased; for example, a saved "Start Time" with value
				// "Now" lets a parameter titled "START TIME" receive "Now;+;0".
				nameValueMap.put(title.toLowerCase(), value);
			}
			
			//apply saved values matched by title, keep the current value for the rest
			for (ParameterValueExtraInfo pvalue : parameterList) {
				OEDestinationExtraInfoEntry entry = pvalue.getEntry();
				// Any parameters whose lower-cased titles are equal all receive the same saved
				// value.
				String title = entry.getTitle().toLowerCase();
				String value = null;
				if (nameValueMap.containsKey(title)) {
					value = nameValueMap.get(title); 
				} else {
					value = pvalue.getEntryValue();
					parameterMismatch = true;
				}
				
				if ("NOW".equalsIgnoreCase(value)) {
					value = "Now;+;0";
				}
				
				if (value != null) {
					pvalue.setEntryValue(value);
				}
			}
		}
		
		// Inverted because the flag records failures while the caller expects true for a full
		// match.
		return (parameterMismatch==false);
	}

	/**
	 * Copies each parameter's attribute value as text; a parameter whose attribute is absent or
	 * not an AbstractAttribute keeps its current value.
	 */
	@Override
	public void loadFrom(OrderAttributes attributes) {
		for (ParameterValueExtraInfo pvalue : parameterList) {
			String value = null;
			OEDestinationExtraInfoEntry entry = pvalue.getEntry();
			Integer fieldID = entry.getOrderAttributeID();
			if (fieldID != null) {
				Object obj = attributes.get(fieldID);
				if (obj instanceof AbstractAttribute) {
					AbstractAttribute orderAttr = (AbstractAttribute)obj;
					Object attrValue = orderAttr.getValue();
					if (attrValue != null) {
						value = attrValue.toString();
					}
				}
			}
			
			if (value!=null) {
				pvalue.setEntryValue(value);
			}
		}
	}

	/**
	 * Unlike the attribute version, a parameter whose field is missing from the message is set to
	 * null, so its old value is cleared.
	 */
	@Override
	public void loadFrom(OrderMessage message, boolean isChangeOrder) {
		if (message == null) {
			return;
		}
		for (ParameterValueExtraInfo pvalue : parameterList) {
			OEDestinationExtraInfoEntry entry = pvalue.getEntry();
			Integer fieldID = entry.getOrderAttributeID();
			if (fieldID != null) {
				String value = null;
				OEField field = message.findField(fieldID);
				if (field != null) {
					value = field.getDataAsString();
				}
				pvalue.setEntryValue(value);
			}
		}
	}
	
	/**
	 * Copies values from another extra-info strategy by matching order attribute IDs; parameters
	 * with no counterpart keep their values, and strategies of any other type are ignored.
	 */
	@Override
	public void loadFrom(AlgoStrategy otherStrategy) {
		if (otherStrategy == algoStrategy) {
			return; //prevent loading from itself
		}
		if (otherStrategy instanceof AlgoStrategyExtraInfo){
			AlgoStrategyExtraInfo fromStrategy = (AlgoStrategyExtraInfo)otherStrategy;
			AlgoParameterDataExtraInfo fromData = (AlgoParameterDataExtraInfo)fromStrategy.getAlgoParameterData();
			for (ParameterValueExtraInfo pvalue : parameterList) {
				OEDestinationExtraInfoEntry entry = pvalue.getEntry();
				Integer fieldID = entry.getOrderAttributeID();
				if (fieldID != null) {
					// Uses the other strategy's parameter data, so the copy comes from its list,
					// not this one.
					ParameterValueExtraInfo pvalueFound = fromData.findParameterValue(fieldID);
					if (pvalueFound != null) {
						pvalue.setEntryValue(pvalueFound.getEntryValue()); //copy from other strategy
					}
				}
			}
		}
	}

	/**
	 * Only date/time parameters whose tokens form a fixed time are checked. Returns true only when
	 * a change order resets a mutable field, so the user sees the reset; new orders are reset
	 * without reporting it.
	 */
	@Override
	public boolean resetDateTimeValuesIfNeeded(SymbolData sd, boolean isChangeOrder) {
		boolean dateTimeWasReset = false;
		ParameterValueExtraInfo startTimeField = getStartTimeParameter();
		ParameterValueExtraInfo endTimeField = getEndTimeParameter();
		for (ParameterValueExtraInfo pvalue : parameterList) {
			OEDestinationExtraInfoEntry entry = pvalue.getEntry();
			int entryType = entry.getType();
			boolean isDateOrTimeField = (((entryType == 2)
										  || (entryType == 5) 
										  || (entryType == 11)));
			String value = pvalue.getEntryValue();
			if (isDateOrTimeField && (value != null)) {
				// Splits on ';', the same delimiter used by the "Now;+;0" form.
				Pattern delimiter = Pattern.compile(";");
				String[] tokens = delimiter.split(value);
				boolean isFixedTime = AlgoDateTimeHelper.isFixedTime(tokens);
				if (isFixedTime) {
					// Stays 0 for an empty value, and for a mutable field on a change order that
					// zero counts as an invalid time and forces a reset.
					long valueMillis = 0;
					if (value.length() > 0) {
						valueMillis = AlgoDateTimeHelper.getDateGMTMilliseconds(value,true);
					}
					boolean needsReset = false;
					// On change orders immutable fields are never reset; a mutable start time is
					// reset only when it falls before market open, and any other mutable field
					// when it is in the past.
					if (isChangeOrder) {
						if (entry.isMutable()) { //special checks when the entry field is mutable
							//reset a start time before market open, or any other time in the past
							if (valueMillis > 0) {
								if (pvalue == startTimeField) {
									if (AlgoDateTimeHelper.isTimeBeforeMarketOpen(sd,valueMillis)) {
										//Note: this does not allow a start time that is before NOW, only if it is before market open.
										needsReset = true;
									}
								} else if (pvalue == endTimeField) {
									if (AlgoDateTimeHelper.isTimeInPast(valueMillis)) {
										needsReset = true;
									}
								} else {
									if (AlgoDateTimeHelper.isTimeInPast(valueMillis)) {
										needsReset = true;
									}
								}
							} else { //invalid time
								needsReset = true;
							}
						}
						if (needsReset) {
							dateTimeWasReset = true; //force user to see reset and review
						}
					} else { //new orders only check for times in the past
						// New orders reset any fixed date/time value that lies in the past,
						// whether or not the field is mutable.
						if (AlgoDateTimeHelper.isTimeInPast(valueMillis)) {
							needsReset = true;
						}
					}

					// Start and generic fields become "Now" and the end field becomes "Close";
					// these are single tokens, not the three-token defaults.
					if (needsReset) {
						if (pvalue == startTimeField) {
							value = "Now";
						} else if (pvalue == endTimeField) {
							value = "Close";
						} else {
							//generic date/time values get set to now
							value = "Now";
						}
						pvalue.setEntryValue(value);
					}
				}
			}
		}
		
		return dateTimeWasReset;
	}
	
	/**
	 * Find the ParameterValue using the OrderAttribute ID
	 */
	private ParameterValueExtraInfo findParameterValue(Integer findFieldID) {
		// Compares with equals, so a null search ID matches nothing and the method returns null.
		ParameterValueExtraInfo pvalueFound = null;
		for (ParameterValueExtraInfo pvalue : parameterList) {
			OEDestinationExtraInfoEntry entry = pvalue.getEntry();
			Integer fieldID = entry.getOrderAttributeID();
			if ((fieldID != null) && fieldID.equals(findFieldID)) {
				pvalueFound = pvalue;
				break;
			}
		}
		return pvalueFound;
	}
	
	/**
	 * Clears every parameter field and 1307 from the message, writes each stored attribute after
	 * preparing it for the order, and finally lets the strategy add field 1307.
	 */
	@Override
	public void transfer(OrderAttributes fromAttributes, OEMessage toMessage, SymbolData symbolData, boolean adjustDatesToNextDayIfAfterMarket) {
		//First, delete all the algo parameter fields.
		List<Integer> fieldIDList = getAllParameterFieldIDs();
		// deleteAllField is used here so that repeated occurrences of a parameter field are
		// removed too.
		for (Integer fieldID : fieldIDList) {
			toMessage.deleteAllField(fieldID);
		}
		toMessage.deleteField(1307); //just incase there is an old value here
		
		if ((parameterList != null) && (parameterList.size() > 0)) {
			for (ParameterValueExtraInfo pvalue : parameterList) {
				OEDestinationExtraInfoEntry entry = pvalue.getEntry();
				int fieldID = entry.getOrderAttributeID();
				// Uses the attribute's own toString; parameters with no stored attribute, such as
				// values saved as null, produce no field.
				AbstractAttribute attribute = (AbstractAttribute)fromAttributes.getAttribute(fieldID);
				if (attribute != null) {
					String attrValue = attribute.toString();
					//transfer the values entered only
					if (attrValue != null) {
						// The last argument is false, so an end time field gets the default end
						// time offset.
						attrValue = prepareValueForOrder(attrValue, entry, symbolData, adjustDatesToNextDayIfAfterMarket, false);
						// A value that prepares to null, whether blank after trimming or an
						// unparsable price, is left out of the message.
						if (attrValue != null) {
							toMessage.replaceField(new OEFieldString(fieldID,attrValue));
						}
					}
				}
			}
			// Runs after all parameter fields are written, and only when there are parameters.
			algoStrategy.addParametersField(toMessage,1307);
		}
	}

	/**
	 * Converts the stored values in place, so any later read, including a second call, sees the
	 * converted form.
	 */
	@Override
	public void prepareValuesForOrder(SymbolData symbolData, boolean adjustDatesToNextDayIfAfterMarket) {
		if ((parameterList != null) && (parameterList.size() > 0)) {
			for (ParameterValueExtraInfo pvalue : parameterList) {
				String value = pvalue.getEntryValue();
				// Blank values and values that prepare to null keep their original text.
				if ((value != null) && (value.length() > 0)) { //only prepare non-blank strings
					value = prepareValueForOrder(value, pvalue.getEntry(), symbolData, adjustDatesToNextDayIfAfterMarket, false);
					if (value != null) {
						pvalue.setEntryValue(value);
					}
				}
			}
		}
	}
	
	/**
	 * Prepare the value for transmission to the server using the parameter entry's data type and symbol data.
	 * @param transfer if true, the default end time offset is not applied to date/time values
	 * @return the value to be sent, this may be the entered value, or in some cases, a modified value
	 */
	private String prepareValueForOrder(String attrValue, OEDestinationExtraInfoEntry entry, SymbolData symbolData, boolean adjustDatesToNextDayIfAfterMarket, boolean transfer) {
		// Null or empty input gives null. Date/time types and price are converted, and every other
		// type passes through unchanged before trimming. For example, a type 4 value of "   "
		// becomes "" after trimming and then null, so nothing is sent.
		String sendValue = null;
		if ((attrValue != null) && (attrValue.length()>0)) {
			switch (entry.getType()) {
				case 2: //date/time types
				case 5:
				case 11: {
					sendValue = prepareDateTimeForOrder(attrValue, entry, symbolData, adjustDatesToNextDayIfAfterMarket, transfer);
					break;
				}
				case 7: { //price
					sendValue = preparePriceForOrder(attrValue, entry, symbolData);
					break;
				}
				default: {
					sendValue = attrValue;
					break;
				}
			}
		}
		if (sendValue != null) { //these have to come out before is blank logic below (e.g. number data containing nothing but spaces)
			sendValue = sendValue.trim();
			if (sendValue.length() == 0) { //this prevents sending/saving out blank spaces
				sendValue = null;
			}
		}
		if (sendValue != null) {
			// Algo genetics entries apply their own conversion last, and only to non-blank
			// results.
			if (entry instanceof AlgoGeneticsExtraInfoEntry) {
				AlgoGeneticsExtraInfoEntry aEntry = (AlgoGeneticsExtraInfoEntry)entry;
				sendValue = aEntry.prepareValueForOrder(sendValue, true);
			}
		}
		return sendValue;
	}

	/**
	 * Prepare the PRICE data type for sending.
	 */
	private String preparePriceForOrder(String origValue, OEDestinationExtraInfoEntry entry, SymbolData symbolData) {
		// Trims and parses the price, rounds it to at least 12 fraction digits, or more when the
		// symbol's display price base needs them, and returns it as Double.toString text.
		String sendValue = null;
		
		if (origValue != null) {
			origValue = origValue.trim();
			if (origValue.length()>0) {
				try {
					// Any parsing failure is caught below and leaves sendValue null, so the
					// parameter is skipped.
					double price = OrderAction.getBrokerStrategyPrice(symbolData, origValue);
					int precision = 0;
					if (symbolData != null) {
						precision = NumberFormatUtil.getMaxNumFractionDigits(symbolData.getDisplayPriceBase());
					}
					// Sets a floor, not a cap: a symbol needing 4 digits still rounds at 12.
					if (precision < 12) {
						precision = 12;
					}
					price = Util.strictRound(price, precision);
					sendValue = Double.toString(price);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return sendValue;
	}

	/**
	 * Based on the entry type, this will correctly transform an entered date/time value into
	 * the format expected by the server. Unless transferring, this function will append the default 
	 * end time value offset if the field is the end time field.
	 * @return the date value appropriately transformed for sending
	 */
	private String prepareDateTimeForOrder(String origValue, OEDestinationExtraInfoEntry entry, SymbolData symbolData, boolean adjustDatesToNextDayIfAfterMarket, boolean transfer) {
		// Only end time entries prepared outside a transfer get the default end time offset, and a
		// zero offset is passed as null.
		Double endTimeOffset = null;
		boolean isEndTime = entry.isEndTime();
		if (isEndTime) {
			if (!transfer) {
				double endOffset = OEUtil.getEndTimeOffset(symbolData, OESettingsData.getDefaults());
				if (endOffset != 0d) {
					endTimeOffset = endOffset;
				}
			}
		}
		// The entry type and the end-time flag let the helper choose the server format.
		return AlgoDateTimeHelper.prepareDateTimeForOrder(origValue, entry.getType(), symbolData, adjustDatesToNextDayIfAfterMarket, isEndTime, endTimeOffset);
	}
	
	/**
	 * Returns false only when a required value is missing on a non-template; the end time check
	 * below only logs a warning and never fails validation.
	 */
	@Override
	public boolean validate(AlgoLog log, boolean isTemplate, TicketBridge ticketBridge) {
		boolean hasErrors = false;
		if ((parameterList != null) && (parameterList.size() > 0)) {
			ParameterValueExtraInfo endTimeField = getEndTimeParameter();
			// Templates skip the end time check, and only fixed times are compared against the
			// server clock.
			if ((endTimeField != null) && (isTemplate == false)) {
				String endTime = endTimeField.getEntryValue();
				if ((endTime != null) && (endTime.length() > 0)) {
					Pattern delimiter = Pattern.compile(";");
					String[] tokens = delimiter.split(endTime);
					boolean isFixedTime = AlgoDateTimeHelper.isFixedTime(tokens);
					if (isFixedTime) {
						long valueMillis = AlgoDateTimeHelper.getDateGMTMilliseconds(endTime,true);
						long now = OEServerConnection.getOEServerDateTimeBestGuess();
						// For example, with now at 1,000 ms the warning fires for any end time
						// after 86,401,000 ms.
						long nowPlus24 = now + 86400000L; //one day in millis
						if (valueMillis > nowPlus24) {
							log.warning("The algo End Time is greater than 24 hours from now.");
						}
					}
				}
			}
			// Values are trimmed first, so a value of only spaces counts as missing for a required
			// field.
			for (ParameterValueExtraInfo pvalue : parameterList) {
				String value = pvalue.getEntryValue();
				if (value != null) {
					value = value.trim();
				}
				if (pvalue.isRequired() == true) {
					if (((value == null) || (value.length() == 0)) && (isTemplate == false)) {
						hasErrors = true;
						String errorMsg = MessageFormat.format(REQUIRED_FIELD_FORMAT, pvalue.getDisplayName());
						log.error(errorMsg);
					}
				}
			}
		}
		return !hasErrors;
	}

	@Override
	public void printParameterValues(AlgoLog log) {
	}

	/**
	 * Builds the displayed name-to-value pairs in list order and leaves out type 6 entries. An
	 * equal display name later in the list replaces the earlier value but keeps the earlier
	 * position, because that is how LinkedHashMap.put behaves for an existing key.
	 */
	@Override
	public Map<String,String> getDisplayNameValueMap(boolean adjustForSendIfNeeded, boolean includeEmptyAndNull, boolean markRequiredNamesWithAsterisk) {
		final LinkedHashMap<String,String> map = new LinkedHashMap<>();
		if ((parameterList != null) && (parameterList.size() > 0)) {
			for (ParameterValueExtraInfo pvalue : parameterList) {
				if (pvalue.getEntry().getType() == 6) {
					continue; //type 6 entries are left out of the display map
				}
				String displayName = pvalue.getDisplayName();
				if (displayName != null) {
					// Cuts from the first '(' and then a trailing ':', so "Start Time (HH:MM):"
					// becomes "Start Time" and "Max Vol:" becomes "Max Vol".
					int index = displayName.indexOf('(');
					if (index != -1) {
						displayName = displayName.substring(0,index);
					}
					displayName = displayName.trim();
					if (displayName.endsWith(":")) {
						index = displayName.length()-1;
						displayName = displayName.substring(0,index);
					}
					
					String value = pvalue.getEntryValue();
					if (value != null) {
						if (adjustForSendIfNeeded) {
							//the params passed out in the map are used to show what we send, this makes sure conversions
							//are displayed, i.e. what you see is what you get
							value = prepareValueForOrder(value, pvalue.getEntry(), null, false, false);
						}
					}
					value = Strings.nullToEmpty(value);
					// Empty and null values are left out unless includeEmptyAndNull is set.
					if (value.isEmpty() && !includeEmptyAndNull) {
						//do not add null or empty values to the map of parameters
					} else {
						// Every included value goes through the local-time conversion, not just
						// the date/time ones.
						value = AlgoDateTimeHelper.convertToLocalTime(value);
						if (markRequiredNamesWithAsterisk && pvalue.isRequired()) {
							displayName = "*" + displayName;
						}
						map.put(displayName, value);
					}
				}
			}
		}
		return map;
	}
	
	/**
	 * Searches date/time entries of type 2, 5 or 11 in three passes. The first wants an exact
	 * "starttime" title after lower-casing and removing spaces and '*', so "Start Time*" matches.
	 * The second accepts a "start" or "effective" prefix. The last accepts custom FIX message ID
	 * 352 with an empty or date-like definition value. Returns null when all three passes fail.
	 */
	public ParameterValueExtraInfo getStartTimeParameter() {
		ParameterValueExtraInfo pvalueFound = null;
		if (parameterList != null) {
			for (ParameterValueExtraInfo pvalue : parameterList) { //look for a match first
				OEDestinationExtraInfoEntry entry = pvalue.getEntry();
				if (((entry.getType() == 5) 
				  || (entry.getType() == 11)
				  || (entry.getType() == 2)) 
				   && isStartTimeLabel(entry.getTitle(), false)) { //only look through date/time fields
					pvalueFound = pvalue;
					break;
				}
			}
			if (pvalueFound == null) {
				for (ParameterValueExtraInfo pvalue : parameterList) { //look for a partial match
					OEDestinationExtraInfoEntry entry = pvalue.getEntry();
					if (((entry.getType() == 5) 
					  || (entry.getType() == 11)
					  || (entry.getType() == 2)) 
					   && isStartTimeLabel(entry.getTitle(), true)) { //only look through date/time fields
						pvalueFound = pvalue;
						break;
					}
				}
			}
			if (pvalueFound == null) {
				for (ParameterValueExtraInfo pvalue : parameterList) {  //fall back to a date/time field with custom fix message id 352
					OEDestinationExtraInfoEntry entry = pvalue.getEntry();
					if ((entry.getCustomFixMessageID() == 352) && ((entry.getType() == 5) 
					  || (entry.getType() == 11)
					  || (entry.getType() == 2))) { //only look through date/time fields
						// Checks the definition entry's value, not the parameter's current entry
						// value.
						String value = entry.getValue(); //allow no value or a date/time value here
						if ((value == null) || (value.length() <= 0)) {
							pvalueFound = pvalue;
							break;
						} else if (AlgoDateTimeHelper.isProbablyDateTimeValue(value)) {
							pvalueFound = pvalue;
							break;
						}
					}
				}
			}
		}
		return pvalueFound;
	}
	
	/**
	 * Works like getStartTimeParameter but with "endtime", the prefix "end" and ID 353.
	 * isEndTimeLabel does not strip '*', so "End Time*" fails the exact pass and is found by the
	 * prefix pass.
	 */
	public ParameterValueExtraInfo getEndTimeParameter() {
		ParameterValueExtraInfo pvalueFound = null;
		if (parameterList != null) {
			for (ParameterValueExtraInfo pvalue : parameterList) { //look for a match first
				OEDestinationExtraInfoEntry entry = pvalue.getEntry();
				if (((entry.getType() == 5) 
				  || (entry.getType() == 11)
				  || (entry.getType() == 2)) 
				   && isEndTimeLabel(entry.getTitle(), false)) { //only look through date/time fields
					pvalueFound = pvalue;
					break;
				}
			}
			if (pvalueFound == null) {
				for (ParameterValueExtraInfo pvalue : parameterList) { //look for a partial match
					OEDestinationExtraInfoEntry entry = pvalue.getEntry();
					if (((entry.getType() == 5) 
					  || (entry.getType() == 11)
					  || (entry.getType() == 2)) 
					   && isEndTimeLabel(entry.getTitle(), true)) { //only look through date/time fields
						pvalueFound = pvalue;
						break;
					}
				}
			}
			// Rejecting start-like titles keeps a start field that shares ID 353 from being picked
			// as the end time.
			if (pvalueFound == null) { //as a final attempt, look for a date/time field with custom fix message id 353 but reject anything that looks like a start time
				for (ParameterValueExtraInfo pvalue : parameterList) {
					OEDestinationExtraInfoEntry entry = pvalue.getEntry();
					if ((entry.getCustomFixMessageID() == 353) && (!isStartTimeLabel(entry.getTitle(), true)) 
							&& ((entry.getType() == 5) 
								 || (entry.getType() == 11)
							     || (entry.getType() == 2))) { //only look through date/time fields
						String value = entry.getValue(); //allow no value or a date/time value here
						if ((value == null) || (value.length() <= 0)) {
							pvalueFound = pvalue;
							break;
						} else if (AlgoDateTimeHelper.isProbablyDateTimeValue(value)) {
							pvalueFound = pvalue;
							break;
						}
					}
				}
			}
		}
		return pvalueFound;
	}
	
	/**
	 * A null label becomes "", which matches neither the exact test nor either prefix.
	 */
	private boolean isStartTimeLabel(String label, boolean prefixTest) {
		String label2 = "";
		if (label != null) {
			label2 = label.trim().toLowerCase(); //make lower case and trim text
			// Removing every space lets "Start  Time" and "starttime" compare equal.
			label2 = label2.replace(" ", "");
			label2 = label2.replace("*", "");
		}
		boolean found = false;
		if (prefixTest) {
			found = label2.startsWith("start");
			if (found == false) {
				found = label2.startsWith("effective");
			}
		} else {
			found = "starttime".equals(label2);
		}
		return found;
	}

	private boolean isEndTimeLabel(String label, boolean prefixTest) {
		String label2 = "";
		if (label != null) {
			label2 = label.trim().toLowerCase(); //make lower case and trim text
			label2 = label2.replace(" ", "");
		}
		boolean found = false;
		// Any title beginning with "end" after lower-casing and removing spaces passes the prefix
		// test.
		if (prefixTest) {
			found = label2.startsWith("end");
		} else {
			found = "endtime".equals(label2);
		}
		return found;
	}

	/**
	 * Used find the matching parameter.
	 * @param entry
	 * @return a key that can be used to lookup the entry in the parameterMap.
	 */
	private static Object getUniqueKey(OEDestinationExtraInfoEntry entry) {
			// The key is the boxed custom FIX message ID, which matches the key built from saved
			// settings entries below; null input gives a null key.
			if (entry == null) {
				return null;
			}
			return Integer.valueOf(entry.getCustomFixMessageID());
	}

	/**
	 * Built the same way as the definition key so that loadFrom can match saved entries to
	 * definitions with containsKey.
	 */
	private static Object getUniqueKey(CustomDestinationParameter param) {
			if (param == null) {
				return null;
			}
			return Integer.valueOf(param.getCustomFixMessageID());
	}
	
	/**
	 * Based on the definitions rather than parameterList; after dispose the definitions are null,
	 * so this returns false.
	 */
	@Override
	public boolean hasAlgoParameters() {
		boolean hasExtraInfo = false;
		if ((extraInfo != null) && (extraInfo.isEmpty()==false)) {
			List<OEDestinationExtraInfoEntry> list = extraInfo.getEntryList();
			if ((list != null) && (list.size() > 0)) {
				hasExtraInfo = true;
			}
		}
		return hasExtraInfo;
	}
	
	/**
	 * Applies each edited value to every parameter whose custom FIX message ID matches, so
	 * duplicates by ID all change together; objects that are not ParameterValueExtraInfo are
	 * ignored.
	 */
	@Override
	public void applyBatchEditUpdates(List<AlgoBatchEditParameter> batchEditedParameters) {
		if ((batchEditedParameters == null) || (batchEditedParameters.size() < 1)) {
			return;
		}
		for (AlgoBatchEditParameter batchParameter : batchEditedParameters) {
			Object objParameter = batchParameter.getParameter();
			if (objParameter instanceof ParameterValueExtraInfo) {
				ParameterValueExtraInfo pvalueEdited = (ParameterValueExtraInfo)objParameter;
				OEDestinationExtraInfoEntry entryEdited = pvalueEdited.getEntry();
				for (ParameterValueExtraInfo pvalue : parameterList) {
					OEDestinationExtraInfoEntry entry = pvalue.getEntry();
					if ((entry != null) && (entryEdited != null)) {
						// Matching is by custom FIX message ID rather than identity because the
						// edited objects are the clones handed out by getBatchEditableParameters.
						if (entry.getCustomFixMessageID() == entryEdited.getCustomFixMessageID()) { //update the parameter fields that match
							pvalue.setEntryValue(pvalueEdited.getEntryValue());
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns clones, not the list's own objects, so batch edits reach the live values only
	 * through applyBatchEditUpdates.
	 */
	@Override
	public List<AlgoBatchEditParameter> getBatchEditableParameters(boolean isChangeTicket, boolean markRequiredNamesWithAsterisk) {
		final List<AlgoBatchEditParameter> list = new ArrayList<>();
		if ((parameterList != null) && (parameterList.size() > 0)) {
			for (ParameterValueExtraInfo pvalue : parameterList) {
				boolean isBatchEdit = true;
				// On change tickets immutable fields are left out; new orders list every
				// parameter.
				if (isChangeTicket) { //when changing orders, do not show fields that are not editable
					OEDestinationExtraInfoEntry entry = pvalue.getEntry();
					if (!entry.isMutable()) {
						isBatchEdit = false;
					}
				}
				
				if (isBatchEdit) { //add the parameter only if it is editable (or we are creating new orders)
					String displayName = pvalue.getDisplayName();
					// Parameters with a null display name are never offered for batch edit.
					if (displayName != null) {
						int index = displayName.indexOf('(');
						if (index != -1) {
							displayName = displayName.substring(0,index);
						}
						displayName = displayName.trim();
						if (displayName.endsWith(":")) {
							index = displayName.length()-1;
							displayName = displayName.substring(0,index);
						}
						if (markRequiredNamesWithAsterisk && pvalue.isRequired()) {
							displayName = "*" + displayName;
						}
						// The name is cleaned the same way as in getDisplayNameValueMap before the
						// clone is paired with it.
						ParameterValueExtraInfo copy = (ParameterValueExtraInfo)pvalue.clone();
						AlgoBatchEditParameter batchParm = new AlgoBatchEditParameter(displayName, copy);
						list.add(batchParm);
					}
				} 
			}
		}
		return list;
	}
	
	/**
	 * Delegates with dateTimeValuesUseLocalTimeZone set to false.
	 */
	@Override
	public boolean loadFromPipedImport(String parameterValues) {
		return loadFromPipedImport(parameterValues,false);
	}
	
	/**
	 * Parses "Name=Value|Name=Value" and sets each value by matching title. Returns false if any
	 * name fails to load, and returns true for null or empty input.
	 */
	@Override
	public boolean loadFromPipedImport(String parameterValues, boolean dateTimeValuesUseLocalTimeZone) {
		boolean allValuesSet = true;
		if ((parameterValues != null) && (parameterValues.length() > 0)) {
			StringOut.println("Loading Algo Parameters for import: "+parameterValues);
			//parse piped values using splitter
			final HashMap<String,Object> map = new HashMap<>();
			// Splits on a literal '|', escaped because split takes a regex; spaces around it are
			// trimmed later.
			String[] tokens = parameterValues.split("\\|");
			for (String token : tokens) {
				// Splits at the first '=' only, so "A=b=c" gives name "A" and value "b=c"; tokens
				// with no '=' or with an empty name are dropped.
				int equals = token.indexOf("=");
				if (equals != -1) {
					String parameterName = token.substring(0, equals);
					String parameterValue = token.substring(equals + 1);
					parameterName = parameterName.trim();
					parameterValue = parameterValue.trim();
					if (parameterName.length() > 0) {
						map.put(parameterName, parameterValue);
					}
				}
			}
			// A repeated name keeps only its last value, and names are applied in HashMap order,
			// not input order.
			if (map.size() > 0) {
				for (String parmName : map.keySet()) {
					Object value = map.get(parmName);
					if (loadExternalParameterValue(parmName, value, dateTimeValuesUseLocalTimeZone) == false) {
						StringOut.println("Error loading Algo Parameter: "+parmName+"="+value);
						allValuesSet = false;
					}
				}
			}
		}
		return allValuesSet;
	}
	
	@Override
	public boolean setSDKParameterValue(String parmName, Object value) {
		boolean valid = loadExternalParameterValue(parmName,value, false);
		if (valid == false) {
			StringOut.println("Error setting Algo Parameter: "+parmName+"="+value);
		}
		return valid;
	}
	
	/**
	 * Uses the first parameter whose title equals the name ignoring case; no match returns false.
	 */
	private boolean loadExternalParameterValue(String parmName, Object value, boolean dateTimeValuesUseLocalTimeZone) {
		boolean valueSet = false;
		if ((parameterList != null) && (parameterList.size() > 0)) {
			for (ParameterValueExtraInfo parmValue : parameterList) {
				OEDestinationExtraInfoEntry entry = parmValue.getEntry();
				// The value is written to the definition entry through setEntryValueIfValid, not
				// to the parameter's entry value.
				if (parmName.equalsIgnoreCase(entry.getTitle())) { //first match by title
					valueSet = setEntryValueIfValid(entry, value, dateTimeValuesUseLocalTimeZone);
					break;
				}
			}
		}
		return valueSet;
	}

	/**
	 * Null is accepted and sets the entry value to null. Otherwise the value is checked against
	 * the entry's options when it has any, except for type 8, or converted by type, and
	 * entry.setValue is called only for an accepted value.
	 */
	private static boolean setEntryValueIfValid(OEDestinationExtraInfoEntry entry, Object value, boolean dateTimeValuesUseLocalTimeZone) {
		boolean validValue = false;
		String stringValue = null;
		if (value == null) {
			validValue = true;  //allow null values to be set (clear fields)
		} else {
			int type = entry.getType();
			String[] options = entry.getOptions();
			// Option matching ignores case and stores the option's own spelling, so "high" against
			// options "Low" and "High" stores "High".
			if ((options != null) && (options.length != 0) && (type != 8)) { //validate against the option values
				stringValue = FXAlgoUtil.toStringValue(value);
				for (int x=0;x<options.length;x++) {
					if (stringValue.equalsIgnoreCase(options[x])) { //validated across enum values
						stringValue = options[x];
						validValue = true;
						break;
					}
				}

			} else { //other data types just need to match the datatype
				// Types 1 and 9 need an integer and types 3, 7 and 10 a double, so 5 becomes
				// "5.0"; type 8 stores an upper-cased boolean such as "TRUE"; every other type is
				// accepted as text.
				switch (type) {
					case 1:
					case 9: {
						Integer intValue = FXAlgoUtil.toIntegerValue(value);
						if (intValue != null) {
							stringValue = intValue.toString();
							validValue = true;
						}
						break;
					}
					case 2: //date/time types
					case 5:
					case 11: {
						stringValue = FXAlgoUtil.toStringValue(value);
						validValue = true;
						break;
					}
					case 3:
					case 7:
					case 10: {
						Double doubleValue = FXAlgoUtil.toDoubleValue(value);
						if (doubleValue != null) {
							stringValue = doubleValue.toString();
							validValue = true;
						}
						break;
					}
					case 4: {
						stringValue = FXAlgoUtil.toStringValue(value);
						validValue = true;
						break;
					}
					case 8: {
						Boolean booleanValue = FXAlgoUtil.toBooleanValue(value);
						if (booleanValue != null) {
							// Upper-cased so that a Boolean true is stored as "TRUE".
							stringValue = booleanValue.toString().toUpperCase();
							validValue = true;
						}
						break;
					}
					default: {
						stringValue = FXAlgoUtil.toStringValue(value);
						validValue = true; //accept other unknown values as strings
						break;
					}
				}
			}
		}
		// A rejected value leaves the entry unchanged.
		if (validValue) {
			entry.setValue(stringValue);
		}
		
		return validValue;
	}
	
	/**
	 * Builds "Title=value" pairs in list order from the non-blank titles and trimmed values,
	 * joined with " | ".
	 */
	@Override
	public String getExamplePipedImportString() {
		SettingsData settingsData = new SettingsData(26,"ExampleImport");
		saveTo(settingsData);
		
		//create import example based on parms in parameterList
		StringBuilder builder = new StringBuilder();
		if ((parameterList != null) && (parameterList.size() > 0)) {
			for (ParameterValueExtraInfo pvalue : parameterList) {
				OEDestinationExtraInfoEntry entry = pvalue.getEntry();
				String name = entry.getTitle();
				String value = pvalue.getEntryValue();
				if (value != null) {
					value = value.trim();
				}
				// Blank names or values are left out, so only parameters that currently have a
				// value appear in the example.
				if ((name != null) && (name.length() > 0) && (value != null) && (value.length() > 0)) {
					if (builder.length() > 0) {
						// loadFromPipedImport trims around each '|' and '=', so this spacing
						// parses back to the same pairs.
						builder.append(" | ");
					}
					builder.append(name).append("=").append(value);
				}
			}
		}
		
		return builder.toString();
	}
	
} //end class
