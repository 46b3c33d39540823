/*
 * Holds one order-destination node: the destination and exDest names, a routing ratio, limit-price
 * specs used when market orders are converted, and two string lists. The attribute list keeps
 * 'id=value' entries and converts to and from OrderAttributes. The field list keeps
 * 'id:type[:value]' settings. Instruction, order term and order type live in the field list under
 * ids 173, 31 and 27, and their setters replace any earlier entry for that id.
 * initializeActionMask scans both lists to decide whether the node must re-evaluate on market data
 * or order updates.
 */
package com.rentazo.fa.data.algoGenetics;

import com.rentazo.fa.data.algoGenetics.expression.AGExpression;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.OEDestinationExtraInfo;
import com.rentazo.fa.data.oe.OEDestinationExtraInfoEntry;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.symbol.SymbolDataFactory;
import com.rentazo.strategy.data.DoubleArithmeticOperation;
import com.rentazo.strategy.data.IManageableDestination;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.slf4j.LoggerFactory;

public class DestNodeData extends AGDataNode implements IManageableDestination {
	/**
	 * The setting labels are read from stringBundle, so the type token stored in field-list
	 * entries is this localized text. initializeActionMask compares types against these same
	 * strings.
	 */
	public static final String SETTING_UNCHANGED = stringBundle.getString("DND_Unchanged"); //$NON-NLS-1$
	public static final String SETTING_FIXED_VALUE = stringBundle.getString("DND_Fixed"); //$NON-NLS-1$
	public static final String SETTING_MARKET_BASED = stringBundle.getString("DND_Market"); //$NON-NLS-1$
	public static final String SETTING_ORDER_BASED = stringBundle.getString("DND_Order"); //$NON-NLS-1$

	/**
	 * MAJOR_DELIM separates id, type and value in a field-list entry, and MINOR_DELIM separates
	 * the parts of a market- or order-based value; initializeActionMask splits on the literal
	 * characters instead of these constants.
	 */
	public static final String MAJOR_DELIM = ":"; //$NON-NLS-1$
	public static final String MINOR_DELIM = ";"; //$NON-NLS-1$

	private String dest;
	private String exDest;
	private String ratio;
	private boolean convertMarketOrdersToLimitOrders = false;
	private String convertedBuyLimitPriceSpec;
	private String convertedSellLimitPriceSpec;
	/**
	 * Entries look like "27:<fixed label>:LMT". The list may be null until a setter runs
	 * initFieldList through removeAllEntriesOfType.
	 */
	private ArrayList<String> fieldList;
	private ArrayList<String> attributeList;

	public DestNodeData() {
	}

	public DestNodeData(final String destName) {
		super(destName, AGNodeType.DEST);
		this.dest = destName;
	}
	@Override
	public String getDest() {
		return this.dest;
	}
	@Override
	public void setDest(final String dest) {
		// Stored trimmed and upper-cased, so " abc " becomes "ABC"; null stays null.
		this.dest = (dest == null) ? dest : dest.trim().toUpperCase();
	}
	@Override
	public String getExDest() {
		return this.exDest;
	}
	@Override
	public void setExDest(final String exDest) {
		// Only trimmed, keeping its case; getKey upper-cases it when building the key.
		this.exDest = (exDest == null) ? exDest : exDest.trim();
	}
	/**
	 * @return the attributeList
	 */
	public ArrayList<String> getAttributeList() {
		return this.attributeList;
	}
	/**
	 * @param attributeList the attributeList to set
	 */
	public void setAttributeList(final ArrayList<String> attributeList) {
		this.attributeList = attributeList;
	}
	public void setOrderAttributes(final OrderAttributes orderAttributes) {
		// Replaces the current list with a new one built from the attributes, so earlier entries
		// are dropped.
		this.attributeList = getAttributeList(orderAttributes);
	}
	/**
	 * Rebuilds attributes from the 'id=value' entries, skipping any entry whose id does not parse
	 * to a positive number; for example "abc=1" yields id 0 and is left out.
	 */
	public OrderAttributes getOrderAttributesFromList() {
		final OrderAttributes orderAttributes = new OrderAttributes();
		if ((this.attributeList != null) && (this.attributeList.size() > 0)) {
			for (final String att : this.attributeList) {
				final int attId = getAttributeID(att);
				final String attValue = getAttributeValue(att);
				if ((attId > 0) && (attValue != null)) {
					final StringAttribute attr = new StringAttribute(attId, attValue);
					orderAttributes.put(attr);
				}
			}
		}
		return orderAttributes;
	}
	public static ArrayList<String> getAttributeList(final OrderAttributes orderAttributes) {
		final ArrayList<String> list = new ArrayList<String>();
		if (orderAttributes != null) {
			// Only StringAttribute elements are carried over. A repeated field gives one entry per
			// non-null value, so id 9000 with values A and B gives "9000=A" and "9000=B".
			for (final Object element : orderAttributes.elementSet()) {
				if (element instanceof StringAttribute) {
					final StringAttribute att = (StringAttribute) element;
					if (att.isRepeatedField()) {
						final Collection<String> valueSet = att.getValueSetAsStrings(true);
						if ((valueSet != null) && (valueSet.size() > 0)) {
							for (final String value : valueSet) {
								if (value != null) {
									list.add(att.getID() + "=" + value);
								}
							}
						}
					} else {
						list.add(att.getID() + "=" + att.getValue());
					}
				}
			}
		}
		return list;
	}
	/**
	 * Extract the attribute ID field from an entry from the Custom Fix Field List
	 * @param attributeListEntry
	 * @return the custom fix field ID
	 */
	public static int getAttributeID(final String attributeListEntry) {
		int id = 0;
		try {
			// Takes the text before the first '='. When there is no '=', indexOf returns -1 and
			// substring throws IndexOutOfBoundsException; this is logged and 0 is returned.
			id = Integer.parseInt(attributeListEntry.substring(0, attributeListEntry.indexOf("="))); //$NON-NLS-1$
		} catch (final NumberFormatException e) {
			LoggerFactory.getLogger(DestNodeData.class).error("Unable to parse id from: " + attributeListEntry + ", expecting 'id=value' format", //$NON-NLS-1$ //$NON-NLS-2$
					e);
		} catch (final IndexOutOfBoundsException e) {
			LoggerFactory.getLogger(DestNodeData.class).error("Unable to parse id from: " + attributeListEntry + ", expecting 'id=value' format", //$NON-NLS-1$ //$NON-NLS-2$
					e);
		}
		return id;
	}
	/**
	 * Extract the attribute value from an entry of the attribute list
	 * 
	 * @param attributeListEntry
	 * @return the text after the first '='
	 */
	public static String getAttributeValue(final String attributeListEntry) {
		// When there is no '=', the index becomes 0 and the whole entry is returned; "40=2=3"
		// returns "2=3".
		return attributeListEntry.substring(attributeListEntry.indexOf("=") + 1);
	}
	/**
	 * @return the fieldList
	 */
	public ArrayList<String> getFieldList() {
		return this.fieldList;
	}
	/**
	 * @param fieldList the fieldList to set
	 */
	public void setFieldList(final ArrayList<String> fieldList) {
		this.fieldList = fieldList;
	}
	/**
	 * @param fieldSetting a setting in 'id:type[:value]' format
	 * @return id, type and value (value may be null), or null if the setting cannot be parsed
	 */
	public static String[] parseFieldSetting(final String fieldSetting) {
		// "27:T:LMT" gives {"27","T","LMT"} and "27:T" leaves index 2 null. For "27", the second
		// nextToken throws NoSuchElementException, which is caught, so the method returns null.
		// StringTokenizer skips empty tokens, so "27::X" gives {"27","X",null}.
		final String[] returnValue = new String[3];
		try {
			// parse id:type out of id:type[:value]
			final StringTokenizer st = new StringTokenizer(fieldSetting, MAJOR_DELIM);
			returnValue[0] = st.nextToken();
			returnValue[1] = st.nextToken();
			if (st.hasMoreTokens()) {
				returnValue[2] = st.nextToken();
			}
		} catch (final RuntimeException e) {
			LoggerFactory.getLogger(DestNodeData.class).error("Unable to parse: " + fieldSetting + ", expecting 'id:type[:value]' format");
			return null;
		}
		return returnValue;
	}
	@Override
	public String getRatio() {
		return this.ratio;
	}
	@Override
	public int getRatioInt() {
		// Returns 0 when the ratio is null or not a plain integer, such as "2.5" or " 3".
		int rValue = 0;
		if (this.ratio != null) {
			try {
				rValue = Integer.valueOf(this.ratio);
			} catch (final NumberFormatException e) {
			}
		}
		return rValue;
	}
	@Override
	public void setRatio(final String ratio) {
		this.ratio = ratio;
	}
	@Override
	public void setRatio(final int ratio) {
		// Stored as decimal text, so getRatio and getRatioInt agree.
		this.ratio = Integer.toString(ratio);
	}
	@Override
	void initializeActionMask(final EnumSet<AGNodeAction> actionMask) {
		// If we have set a destination field of type 7, we must request market
		// data
		if (this.attributeList != null) {
			// An entry needs a non-empty value after '=' ("5=" splits to one token) and a numeric
			// id. getFieldType then finds the field's type in the destination extra info. Type 7
			// adds both market-data actions and registers fresh symbol data under "$SYM" in the
			// root container.
			for (final String entry : this.attributeList) {
				final String[] tokens = entry.split("=");
				if ((tokens != null) && (tokens.length >= 2)) {
					final int fieldId;
					try {
						fieldId = Integer.valueOf(tokens[0]);
					} catch (final NumberFormatException e) {
						continue;
					}
					final int fieldType = getFieldType(fieldId);
					if (fieldType == 7) {
						actionMask.add(AGNodeAction.SUBSCRIBE_TO_MARKET_DATA);
						actionMask.add(AGNodeAction.EVALUATE_ON_MARKET_DATA_UPDATE);
						getRootContainer().putSymbolData("$SYM", SymbolDataFactory.newInstance());
					}
				}
			}
		}
		if (this.fieldList != null) {
			for (final String entry : this.fieldList) {
				// An entry needs all three parts, so "id:type" entries are skipped, such as the
				// unchanged ones written by setInstruction. Only the third ':' part is read as the
				// value.
				final String[] majorTokens = entry.split(":");
				if ((majorTokens != null) && (majorTokens.length > 2)) {
					final String type = majorTokens[1];
					if (SETTING_MARKET_BASED.equals(type)) {
						actionMask.add(AGNodeAction.SUBSCRIBE_TO_MARKET_DATA);
						actionMask.add(AGNodeAction.EVALUATE_ON_MARKET_DATA_UPDATE);
						getRootContainer().putSymbolData("$SYM", SymbolDataFactory.newInstance());
						// The offset is the third ';'-separated part of a market-based value. An
						// offset starting with '$' is resolved so that the node also reacts to
						// what it refers to.
						final String[] minorTokens = majorTokens[2].split(";");
						if ((minorTokens != null) && (minorTokens.length >= 3)) {
							final String offset = minorTokens[2];
							if (offset.startsWith("$")) {
								setMaskFromMacroOrVariable(actionMask, offset);
							}
						}
					} else if (SETTING_ORDER_BASED.equals(type)) {
						actionMask.add(AGNodeAction.EVALUATE_ON_ORDER_UPDATE);
						// For order-based values, the offset is the second ';' part instead of the
						// third.
						final String[] minorTokens = majorTokens[2].split(";");
						if ((minorTokens != null) && (minorTokens.length >= 2)) {
							final String offset = minorTokens[1];
							if (offset.startsWith("$")) {
								setMaskFromMacroOrVariable(actionMask, offset);
							}
						}
					} else if (SETTING_FIXED_VALUE.equals(type)) {
						// A fixed value that starts with '$' goes through the same
						// macro-or-variable resolution.
						final String value = majorTokens[2];
						if (value.startsWith("$")) {
							setMaskFromMacroOrVariable(actionMask, value);
						}
					}
				}
			}
		}
	}
	void setMaskFromMacroOrVariable(final EnumSet<AGNodeAction> actionMask, final String macro) {
		// Only when translateMacro returns null is the text treated as a variable name. If
		// variableEvaluator holds an AGExpression under that name, setMaskFromExpression extends
		// the mask; any other value leaves the mask unchanged.
		final String result = translateMacro(macro);
		if (result == null) {
			if (this.variableEvaluator != null) {
				final Object variableRef = this.variableEvaluator.getVariable(macro);
				if (variableRef instanceof AGExpression) {
					setMaskFromExpression((AGExpression) variableRef, actionMask);
				}
			}
		}
	}
	/**
	 * Get the field type for the given Fix Message ID from the destination's
	 * extra info.
	 * 
	 * @param fieldId
	 * @return the field type, or -1 if it is not known
	 */
	@SuppressWarnings("unchecked")
	private int getFieldType(final int fieldId) {
		int rValue = -1;
		// The lookup uses both dest and exDest. The first entry whose custom FIX message ID
		// matches wins, and -1 is returned when nothing matches or no extra info exists.
		final OEDestinationExtraInfo extraInfo = OEServerConnection.getOEDestinationExtraInfoMapping().getInfo(this.dest, this.exDest);
		if (extraInfo != null) {
			final Iterator iterator = extraInfo.getEntryList().iterator();
			while (iterator.hasNext()) {
				final OEDestinationExtraInfoEntry entry = (OEDestinationExtraInfoEntry) iterator.next();
				if (entry.getCustomFixMessageID() == fieldId) {
					rValue = entry.getType();
					break;
				}
			}
		}
		return rValue;
	}
	/**
	 * @return the convertMarketOrdersToLimitOrders
	 */
	@Override
	public boolean convertMarketOrdersToLimitOrders() {
		return this.convertMarketOrdersToLimitOrders;
	}
	/**
	 * @param value
	 *            the convertMarketOrdersToLimitOrders to set
	 */
	@Override
	public void setConvertMarketOrdersToLimitOrders(final boolean value) {
		this.convertMarketOrdersToLimitOrders = value;
	}
	/**
	 * @return the convertedBuyLimitPriceSpec
	 */
	@Override
	public String getConvertedBuyLimitPriceSpec() {
		return this.convertedBuyLimitPriceSpec;
	}
	/**
	 * @param value
	 *            the convertedBuyLimitPriceSpec to set
	 */
	@Override
	public void setConvertedBuyLimitPriceSpec(final String value) {
		// Validation runs before storing, so an invalid spec throws IllegalArgumentException and
		// the previous value is kept. A valid "last;X;1.5" is stored as "LAST;X;1.5".
		validatePriceSpec(value);
		this.convertedBuyLimitPriceSpec = (value == null) ? value : value.trim().toUpperCase();
	}
	/**
	 * @return the convertedSellLimitPriceSpec
	 */
	@Override
	public String getConvertedSellLimitPriceSpec() {
		return this.convertedSellLimitPriceSpec;
	}
	/**
	 * @param value
	 *            the convertedSellLimitPriceSpec to set
	 */
	@Override
	public void setConvertedSellLimitPriceSpec(final String value) {
		validatePriceSpec(value);
		this.convertedSellLimitPriceSpec = (value == null) ? value : value.trim().toUpperCase();
	}
	@Override
	public String getListedInstruction() {
		// Listed and OTC instructions share field 173, so setting either one overwrites the other.
		return getInstruction();
	}
	@Override
	public void setListedInstruction(final String listedInstruction) {
		setInstruction(listedInstruction);
	}
	// the instruction is kept in the field list under field id 173
	public String getInstruction() {
		String instruction = null;
		if (this.fieldList != null) {
			for (final String tmpField : this.fieldList) {
				final String[] tokens = tmpField.split(":");
				// A non-numeric first token makes Integer.valueOf throw NumberFormatException. A
				// two-part unchanged entry does not match, so null means either unchanged or
				// absent.
				if ((173 == Integer.valueOf(tokens[0])) && (tokens.length == 3)) {
					instruction = tokens[2];
					break;
				}
			}
		}
		return instruction;
	}
	public void setInstruction(final String instruction) {
		// Removing old 173 entries first keeps at most one. It also creates the list if it is
		// null, which the add below needs. Empty or null input stores the unchanged setting, which
		// getInstruction reads back as null. The instruction is stored as given, while term and
		// type are normalized.
		removeAllEntriesOfType(173);
		if ((instruction == null) || (instruction.length() == 0)) {
			this.fieldList.add(Integer.toString(173) + ":" + SETTING_UNCHANGED);
		} else {
			this.fieldList.add(Integer.toString(173) + ":" + SETTING_FIXED_VALUE + ":" + instruction);
		}
	}
	// the order term is kept in the field list under field id 31
	@Override
	public String getOrderTermString() {
		String rValue = null;
		if (this.fieldList != null) {
			for (final String tmpField : this.fieldList) {
				final String[] tokens = tmpField.split(":");
				if ((31 == Integer.valueOf(tokens[0])) && (tokens.length == 3)) {
					rValue = tokens[2];
					break;
				}
			}
		}
		return rValue;
	}
	@Override
	public void setOrderTermString(final String orderTermString) {
		removeAllEntriesOfType(31);
		if ((orderTermString == null) || (orderTermString.length() == 0)) {
			this.fieldList.add(Integer.toString(31) + ":" + SETTING_UNCHANGED);
		} else {
			// For example, " day " is stored as "31:<fixed label>:DAY".
			this.fieldList.add(Integer.toString(31) + ":" + SETTING_FIXED_VALUE + ":" + orderTermString.trim().toUpperCase());
		}
	}
	// the order type is kept in the field list under field id 27
	@Override
	public String getOrderTypeString() {
		String rValue = null;
		if (this.fieldList != null) {
			for (final String tmpField : this.fieldList) {
				final String[] tokens = tmpField.split(":");
				if ((27 == Integer.valueOf(tokens[0])) && (tokens.length == 3)) {
					rValue = tokens[2];
					break;
				}
			}
		}
		return rValue;
	}
	@Override
	public void setOrderTypeString(final String orderTypeString) {
		removeAllEntriesOfType(27);
		if ((orderTypeString == null) || (orderTypeString.length() == 0)) {
			this.fieldList.add(Integer.toString(27) + ":" + SETTING_UNCHANGED);
		} else {
			this.fieldList.add(Integer.toString(27) + ":" + SETTING_FIXED_VALUE + ":" + orderTypeString.trim().toUpperCase());
		}
	}
	private void initFieldList() {
		if (this.fieldList == null) {
			this.fieldList = new ArrayList<String>();
		}
	}
	private void removeAllEntriesOfType(final int fieldType) {
		initFieldList();
		final Iterator<String> iterator = this.fieldList.iterator();
		while (iterator.hasNext()) {
			final String[] tokens = iterator.next().split(":");
			// The Integer is unboxed for the comparison. Any entry with a non-numeric id throws
			// NumberFormatException partway through removal.
			if (Integer.valueOf(tokens[0]) == fieldType) {
				iterator.remove();
			}
		}
	}
	@Override
	public String getOtcInstruction() {
		return getInstruction();
	}
	@Override
	public void setOtcInstruction(final String otcInstruction) {
		setInstruction(otcInstruction);
	}
	@Override
	public String getKey() {
		// Dest "abc" with exDest " x1 " gives "ABC X1". A blank exDest adds nothing, so it
		// produces the same key as having no exDest.
		final StringBuilder keyBuilder = new StringBuilder(getDest().trim().toUpperCase());
		final String exDest = getExDest();
		if (exDest != null) {
			final String exDestTrimmed = exDest.trim();
			if (exDestTrimmed.length() > 0) {
				keyBuilder.append(" " + exDestTrimmed.toUpperCase());
			}
		}
		return keyBuilder.toString();
	}
	private void validatePriceSpec(final String priceSpec) {
		// A null or blank spec is accepted as meaning no spec.
		if ((priceSpec == null) || (priceSpec.trim().length() == 0)) {
			return;
		}
		// Requires exactly three ';' parts: price attribute, operator and numeric offset. Trailing
		// empty parts are dropped by split, so "Bid;+;" has two tokens and is rejected.
		final String[] tokens = priceSpec.split(";");
		if ((tokens == null) || (tokens.length != 3)) {
			throw new IllegalArgumentException("invalid price specification");
		}
		final String priceAttribute = tokens[0];
		final String operator = tokens[1];
		final String offset = tokens[2];
		if (!(priceAttribute.equalsIgnoreCase("Bid") || priceAttribute.equalsIgnoreCase("Ask") || priceAttribute.equalsIgnoreCase("Last") || priceAttribute.equalsIgnoreCase("Mid Price"))) {
			throw new IllegalArgumentException("invalid price attribute: " + priceAttribute);
		}
		final DoubleArithmeticOperation operation = DoubleArithmeticOperation.fromString(operator);
		if (operation == null) {
			throw new IllegalArgumentException("invalid operator: " + operator);
		}
		try {
			Double.valueOf(offset);
		} catch (final NumberFormatException e) {
			throw new IllegalArgumentException("invalid offset: " + offset);
		}
	}
	/**
	 * A DestNodeData argument is returned as the same instance, not copied. Any other type is
	 * copied field by field into a new node.
	 */
	public static DestNodeData fromIManageableDestination(final IManageableDestination imDest) {
		DestNodeData rValue = null;
		if (imDest instanceof DestNodeData) {
			rValue = (DestNodeData) imDest;
		} else {
			rValue = new DestNodeData(imDest.getDest());
			// Empty lists must exist before the instruction, term and type setters add their
			// entries. The listed-instruction setter runs before the OTC setter, and both write
			// field 173, so the OTC value is the one kept.
			rValue.setAttributeList(new ArrayList<String>());
			rValue.setFieldList(new ArrayList<String>());
			rValue.setConvertMarketOrdersToLimitOrders(imDest.convertMarketOrdersToLimitOrders());
			rValue.setConvertedBuyLimitPriceSpec(imDest.getConvertedBuyLimitPriceSpec());
			rValue.setConvertedSellLimitPriceSpec(imDest.getConvertedSellLimitPriceSpec());
			rValue.setExDest(imDest.getExDest());
			rValue.setListedInstruction(imDest.getListedInstruction());
			rValue.setOrderTermString(imDest.getOrderTermString());
			rValue.setOrderTypeString(imDest.getOrderTypeString());
			rValue.setOtcInstruction(imDest.getOtcInstruction());
			// The ratio is copied through getRatioInt, so a non-numeric source ratio becomes 0.
			// The price-spec setters above throw if the source specs are invalid.
			rValue.setRatio(imDest.getRatioInt());
		}
		return rValue;
	}
	public String getDisplayName() {
		// Unlike getKey, nothing is normalized here, and a whitespace-only exDest is still
		// appended.
		String text = this.dest;
		if ((this.exDest != null) && (this.exDest.length() > 0)) {
			text = text + " " + this.exDest;
		}
		return text;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		// Combines the superclass hash with dest and exDest, matching equals, which requires
		// super.equals plus equal dest and exDest.
		int result = super.hashCode();
		result = (prime * result) + ((this.dest == null) ? 0 : this.dest.hashCode());
		result = (prime * result) + ((this.exDest == null) ? 0 : this.exDest.hashCode());
		return result;
	}
	@Override
	public boolean equals(final Object otherObject) {
		if (this == otherObject) {
			return true;
		}
		boolean result = super.equals(otherObject);
		if (result) {
			if (!(otherObject instanceof DestNodeData)) {
				result = false;
			} else {
				final DestNodeData otherNode = (DestNodeData) otherObject;
				result = (this.dest == null) ? (otherNode.dest == null) : this.dest.equals(otherNode.dest);
				if (result) {
					result = (this.exDest == null) ? (otherNode.exDest == null) : this.exDest.equals(otherNode.exDest);
				}
			}
		}
		return result;
	}
}
