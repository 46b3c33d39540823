/*
 * Abstract base for the XML-bound FIXatdl parameter types. It holds the shared attributes and the
 * enum pairs, and converts values between parameter, wire, control and display forms. Nullable
 * attribute fields are read through getters that supply a default, and several setters store null
 * for that default. Enum lookups by enumID use a map built lazily from the list; setEnumItems and
 * clone reset the map to null so it is rebuilt.
 */
package com.rentazo.fa.data.oe.algo.fixatdl.xml.core;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.rentazo.fa.data.oe.algo.fixatdl.FXAlgoUtil;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlComboBoxEditableT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlT;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * Java class for Parameter_t complex type.
 * 
 */
@XmlSeeAlso({ParameterBooleanT.class, ParameterDataT.class, ParameterTenorT.class, ParameterStringT.class,
		ParameterCharT.class, ParameterCountryT.class, ParameterCurrencyT.class, ParameterExchangeT.class,
		ParameterLanguageT.class, ParameterMultipleCharT.class, ParameterMultipleStringT.class,
		ParameterIntegerT.class, ParameterLengthT.class, ParameterNumInGroupT.class, ParameterSeqNumT.class,
		ParameterTagNumT.class, ParameterDecimalT.class, ParameterAmountT.class, ParameterFloatT.class,
		ParameterPercentageT.class, ParameterPriceT.class, ParameterPriceOffsetT.class, ParameterQuantityT.class,
		LocalMktDateT.class, MonthYearT.class, TZTimeOnlyT.class, TZTimestampT.class, ParameterUTCDateOnlyT.class,
		ParameterUTCTimeOnlyT.class, ParameterUTCTimestampT.class, ParameterDurationT.class})
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Parameter_t", propOrder = {"description", "enumItems"}, namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
public abstract class ParameterT implements Cloneable {
	// Scope codes; getParameterScope returns 0 when parameterScope is null, and setParameterScope
	// stores only 1 or 2.
	@XmlTransient
	@JsonIgnore
	public static final int SCOPE_NORMAL = 0;
	@XmlTransient
	@JsonIgnore
	public static final int SCOPE_LEG_COMMON = 1;
	@XmlTransient
	@JsonIgnore
	public static final int SCOPE_LEG_SPECIFIC = 2;
	// Leg usage codes; getLegUsage returns LEG_USAGE_BOTH when legUsage is null, and setLegUsage
	// stores only 1 through 4.
	@XmlTransient
	@JsonIgnore
	public static final int LEG_USAGE_BOTH = 0;
	@XmlTransient
	@JsonIgnore
	public static final int LEG_USAGE_ONE = 1;
	@XmlTransient
	@JsonIgnore
	public static final int LEG_USAGE_TWO = 2;
	@XmlTransient
	@JsonIgnore
	public static final int LEG_USAGE_BUY = 3;
	@XmlTransient
	@JsonIgnore
	public static final int LEG_USAGE_SELL = 4;
	@XmlElement(name = "Description", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
	protected String description;
	@XmlElement(name = "EnumPair", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
	protected List<EnumItemT> enumItems;
	// Built by getEnumItem on its first call and reset by setEnumItems and setEnumItemsClone.
	// Items added to the list returned by getEnumItems after it is built are not seen until it is
	// reset.
	@XmlTransient
	@JsonIgnore
	private HashMap<String, EnumItemT> enumItemMap = null;
	@XmlAttribute(required = true)
	protected String name;
	@XmlAttribute
	protected Integer fixTag = null;
	@XmlAttribute
	protected EnumUseT use = EnumUseT.OPTIONAL;
	// Starts as TRUE, but setMutableOnCxlRpl(true) stores null; isMutableOnCxlRpl reads both as
	// true.
	@XmlAttribute
	protected Boolean mutableOnCxlRpl = Boolean.TRUE;
	// For revertOnCxlRpl and definedByFIX, null reads as false and their setters store only null
	// or TRUE.
	@XmlAttribute
	protected Boolean revertOnCxlRpl = null;
	@XmlAttribute
	protected Boolean definedByFIX = null;
	@XmlAttribute
	protected Integer parameterScope = null;
	@XmlAttribute
	protected Integer legUsage = null;

	public String getDescription() {
		return description;
	}

	public List<EnumItemT> getEnumItems() {
		return this.enumItems;
	}

	// A present but empty list counts as no list, so enum translation is skipped.
	public boolean hasEnumItems() {
		if (enumItems == null || enumItems.size() <= 0) {
			return false;
		}
		return true;
	}

	// With duplicate enumIDs the later item in the list wins; with no list every lookup returns
	// null.
	public EnumItemT getEnumItem(String enumID) {
		if (this.enumItemMap == null) {
			this.enumItemMap = new HashMap<String, EnumItemT>();
			if (this.enumItems != null) {
				for (EnumItemT item : this.enumItems) {
					this.enumItemMap.put(item.getEnumID(), item);
				}
			}
		}
		return this.enumItemMap.get(enumID);
	}

	// A linear scan with no cache, where the first matching wire value wins, unlike getEnumItem
	// where the last duplicate wins.
	public EnumItemT getEnumItemByWireValue(String wireValue) {
		if (wireValue == null) {
			return null;
		}
		if (this.enumItems != null) {
			for (EnumItemT item : this.enumItems) {
				if (wireValue.equals(item.getWireValue())) {
					return item;
				}
			}
		}
		return null;
	}

	public String getName() {
		return name;
	}

	public Integer getFixTag() {
		return fixTag;
	}

	public EnumUseT getUse() {
		if (use == null) {
			return EnumUseT.OPTIONAL;
		}
		return use;
	}

	public boolean isRequired() {
		return EnumUseT.REQUIRED.equals(this.getUse());
	}

	public boolean isOptional() {
		return this.isRequired() == false;
	}

	public boolean isMutableOnCxlRpl() {
		if (mutableOnCxlRpl == null) {
			return true;
		}
		return mutableOnCxlRpl;
	}

	public boolean isRevertOnCxlRpl() {
		if (revertOnCxlRpl == null) {
			return false;
		}
		return revertOnCxlRpl;
	}

	public boolean isDefinedByFIX() {
		if (definedByFIX == null) {
			return false;
		}
		return definedByFIX;
	}

	// True for scope 1 or 2; a normal or unset scope gives false.
	public boolean isPairsParameter() {
		return this.isPairsRuleCommon() || this.isLegSpecific();
	}

	public boolean isLegSpecific() {
		return getParameterScope() == SCOPE_LEG_SPECIFIC;
	}

	public boolean isPairsRuleCommon() {
		return getParameterScope() == SCOPE_LEG_COMMON;
	}

	public boolean isParameterNormalScope() {
		return getParameterScope() == SCOPE_NORMAL;
	}

	public int getParameterScope() {
		if (parameterScope == null) {
			return SCOPE_NORMAL;
		}

		return parameterScope;
	}

	// A leg-specific parameter with unset usage applies to both legs and gives false. Each
	// isLegUsage test below also requires leg-specific scope, so a usage set on another scope is
	// ignored.
	public boolean isSpecificLegUsage() {
		return this.isLegSpecific() && this.getLegUsage() != LEG_USAGE_BOTH;
	}

	public int getLegUsage() {
		if (legUsage == null) {
			return LEG_USAGE_BOTH;
		}

		return legUsage;
	}

	public boolean isLegUsageOne() {
		return this.isLegSpecific() && this.getLegUsage() == LEG_USAGE_ONE;
	}

	public boolean isLegUsageTwo() {
		return this.isLegSpecific() && this.getLegUsage() == LEG_USAGE_TWO;
	}

	public boolean isLegUsageBuy() {
		return this.isLegSpecific() && this.getLegUsage() == LEG_USAGE_BUY;
	}

	public boolean isLegUsageSell() {
		return this.isLegSpecific() && this.getLegUsage() == LEG_USAGE_SELL;
	}

	// An empty string constant counts as no constant.
	public boolean hasConstantValue() {
		Object value = getConstantValue();
		if (value == null) {
			return false;
		}

		if (value instanceof String) {
			return (((String) value).length() > 0);
		}

		return true;
	}

	public abstract Object getConstantValue();

	public abstract Object getMaxValue();

	public abstract Object getMinValue();

	public abstract void setConstantValue(Object c);

	// Enum parameters map the wire value back to an enumID, giving null when no pair matches.
	// Other parameters pass the text through, with an empty string becoming null.
	public Object wireValueToParameterValue(String wireValue) {
		String parameterValue = null;
		if (this.hasEnumItems()) {
			parameterValue = this.fromEnumWireValue(wireValue);
		} else {
			if (wireValue != null && wireValue.length() > 0) {
				parameterValue = wireValue;
			}
		}
		return parameterValue;
	}


	// Enum parameters translate enumIDs, and the control decides what happens to unknown IDs.
	// Other parameters use the value's string form, with empty text becoming null.
	public String parameterValueToWireValue(Object value, ControlT control) {
		String wireValue = null;
		if (this.hasEnumItems()) {
			wireValue = this.toEnumWireValue(value, control);
		} else {
			String stringValue = FXAlgoUtil.toStringValue(value);
			if (stringValue != null && stringValue.length() > 0) {
				wireValue = stringValue;
			}
		}
		return FXAlgoUtil.checkNullValueString(wireValue);
	}

	public Object parameterValueToControlValue(Object value) {
		return value;
	}

	public Object controlValueToParameterValue(Object value) {
		return value;
	}

	public String parameterValueToDisplayValue(Object value) {
		String stringValue = FXAlgoUtil.toStringValue(value);
		if (stringValue != null && stringValue.length() != 0) {
			return stringValue;
		}
		return null;
	}

	// Translation of values assumes parameter name/id describes value
	public String toEnumWireValue(Object value, ControlT control) {
		if (this.hasEnumItems() == false) {
			return null;
		}
		String stringValue = FXAlgoUtil.toStringValue(value);
		if (stringValue == null || stringValue.length() == 0) {
			return null;
		}
		if (FXAlgoUtil.isNullValueString(stringValue)) {
			return null;
		}

		String wireValue = null;

		// Multi-value types treat the value as whitespace-separated enumIDs. For example, IDs A
		// and B with wire values 1 and 2 turn "A B" into "1 2".
		if ((this instanceof ParameterMultipleCharT) || (this instanceof ParameterMultipleStringT)) {
			wireValue = this.toMultiEnumWireValuePrivate(stringValue, control);
		} else {
			wireValue = this.toEnumWireValuePrivate(stringValue, control);
		}

		return FXAlgoUtil.checkNullValueString(wireValue);
	}

	// When no pair matches, an editable combo box passes the typed text through as the wire value.
	// Any other control logs to standard output and gives null, and a null control gives null
	// silently.
	private String toEnumWireValuePrivate(String stringValue, ControlT control) {
		String wireValue = null;

		if (stringValue != null && stringValue.length() != 0) {
			if (FXAlgoUtil.isNullValueString(stringValue)) {
				return null;
			}

			EnumItemT item = this.getEnumItem(stringValue);
			if (item == null) {
				if (control != null) {
					if (control instanceof ControlComboBoxEditableT)
					{
						wireValue = stringValue;
					} else {
						System.out.println("Could not find xml EnumItem associated with: " + stringValue);
					}
				}
			} else {
				wireValue = item.getWireValue();
			}

			return FXAlgoUtil.checkNullValueString(wireValue);
		}

		return null;
	}

	// The split is on single whitespace characters, so runs of spaces yield empty tokens; these,
	// and IDs that resolve to nothing, are dropped. A space is written only before the second and
	// later kept values. For example, " A  X B" with X unknown under a non-editable control gives
	// "1 2", and nothing resolved gives null.
	private String toMultiEnumWireValuePrivate(String values, ControlT control) {
		StringBuffer buffer = new StringBuffer();

		List<String> valueList = new ArrayList<String>();
		valueList.addAll(Arrays.asList(values.split("\\s")));

		int count = 0;
		for (String value : valueList) {
			// Find the wire value for this enumID
			String wireValue = this.toEnumWireValuePrivate(value, control);
			if (wireValue != null && wireValue.length() > 0) {
				if (++count > 1) {
					buffer.append(" ");
				}

				buffer.append(wireValue);
			}
		}

		if (buffer.length() > 0) {
			return buffer.toString();
		}

		return null;
	}

	public String fromEnumWireValue(String wireValue) {
		if (this.hasEnumItems() == false) {
			return null;
		}

		// Such a value is replaced by the literal {NULL}, so it can still match an enum pair whose
		// wire value is that literal.
		if (FXAlgoUtil.isNullValueString(wireValue)) {
			wireValue = "{NULL}";
		}

		String value = null;

		if ((this instanceof ParameterMultipleCharT) || (this instanceof ParameterMultipleStringT)) {
			value = this.fromMultiEnumWireValuePrivate(wireValue);
		} else {
			value = this.fromEnumWireValuePrivate(wireValue);
		}

		return value;
	}

	// An unmatched wire value gives null; there is no pass-through like the editable combo box
	// case on the outgoing side.
	private String fromEnumWireValuePrivate(String wireValue) {
		String value = null;

		if (wireValue != null && wireValue.length() != 0) {
			// Find the applicable enumID
			EnumItemT item = this.getEnumItemByWireValue(wireValue);
			if (item != null) {
				value = item.getEnumID();
			}

			return value;
		}

		return null;
	}

	// Mirrors toMultiEnumWireValuePrivate: unmatched tokens are dropped and the kept enumIDs are
	// joined by single spaces.
	private String fromMultiEnumWireValuePrivate(String wireValues) {
		StringBuffer buffer = new StringBuffer();

		List<String> wireValueList = new ArrayList<String>();
		wireValueList.addAll(Arrays.asList(wireValues.split("\\s")));

		int count = 0;
		for (String wireValue : wireValueList) {
			// Find the applicable enumID
			String value = this.fromEnumWireValuePrivate(wireValue);
			if (value != null && value.length() > 0) {
				if (++count > 1) {
					buffer.append(" ");
				}

				buffer.append(value);
			}
		}

		if (buffer.length() > 0) {
			return buffer.toString();
		}

		return null;
	}

	// set methods

	public void setName(String name) {
		// The name is trimmed, and a null or blank name is stored as "?"; setDescription stores a
		// blank one as null.
		this.name = this.cleanString(name, "?");
	}

	public void setFixTag(Integer tag) {
		this.fixTag = tag;
	}

	public void setDescription(String desc) {
		this.description = this.cleanString(desc, null);
	}

	public void setMutableOnCxlRpl(boolean mutable) {
		if (mutable) {
			this.mutableOnCxlRpl = null;
		} else {
			this.mutableOnCxlRpl = Boolean.FALSE;
		}
	}

	public void setRevertOnCxlRpl(boolean revert) {
		if (revert == false) {
			this.revertOnCxlRpl = null;
		} else {
			this.revertOnCxlRpl = Boolean.TRUE;
		}
	}

	public void setDefinedByFIX(boolean definebyfix) {
		if (definebyfix == false) {
			this.definedByFIX = null;
		} else {
			this.definedByFIX = Boolean.TRUE;
		}
	}

	// Anything other than 1 or 2, including 0 and null, clears the field. For example,
	// setParameterScope(5) leaves getParameterScope() returning 0.
	public void setParameterScope(Integer scope) {

		this.parameterScope = null;
		if (scope != null && (scope == 2 || scope == 1)) {
			parameterScope = scope;
		}
	}

	// Any value outside 1 to 4 clears the field, which then reads back as LEG_USAGE_BOTH.
	public void setLegUsage(Integer leg_usage) {

		this.legUsage = null;
		if (leg_usage != null && (leg_usage == 1 || leg_usage == 2 || leg_usage == 3 || leg_usage == 4)) {
			legUsage = leg_usage;
		}
	}

	public void setUse(EnumUseT u) {
		this.use = u;
	}

	public void setRequired(boolean required) {
		if (required) {
			this.setUse(EnumUseT.REQUIRED);
		} else {
			this.setUse(EnumUseT.OPTIONAL);
		}
	}

	// The items are copied into this object's own list, reusing it if present, so later changes to
	// the caller's list are not seen; the items themselves are shared.
	public void setEnumItems(List<EnumItemT> items) {
		if (this.enumItems == null) {
			this.enumItems = new ArrayList<EnumItemT>();
		} else {
			this.enumItems.clear();
		}

		if (items != null) {
			this.enumItems.addAll(items);
		}

		this.enumItemMap = null;
	}

	protected String cleanString(String text, String defaultIfEmpty) {
		if (text != null) {
			text = text.trim();
			if (text.length() == 0) {
				text = null;
			}
		}
		if (text == null) {
			text = defaultIfEmpty;
		}

		return text;
	}

	// super.clone copies field references, so the enum list is replaced with clones of each item
	// and the cached map is dropped. Otherwise the copy would share the list and map with the
	// original.
	public Object clone() {
		ParameterT copy = null;

		try {
			copy = (ParameterT) super.clone();

			copy.setEnumItemsClone(this.enumItems);
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		return copy;
	}

	// An empty source list leaves the copy with a null list, which hasEnumItems treats the same as
	// empty.
	private void setEnumItemsClone(List<EnumItemT> items) {
		this.enumItems = null;

		if (items != null && items.size() > 0) {
			this.enumItems = new ArrayList<EnumItemT>();
			for (EnumItemT item : items) {
				EnumItemT copy = (EnumItemT) item.clone();

				this.enumItems.add(copy);
			}
		}

		this.enumItemMap = null;
	}

	public String toString() {
		return this.getName();
	}
}
