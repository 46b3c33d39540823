/*
 * Holds the editable parameter values of one algorithmic strategy and moves them between the
 * strategy definition, saved settings, order attributes and outgoing order messages. The shared
 * state is a list of ParameterValueFixXml with one entry per non-leg parameter of the definition,
 * plus a control-state string. Each loader clears and rebuilds that list, parses "name~tag=value"
 * strings (field 1097) or "name~type~value" strings (field 1099) into a map keyed by definition
 * name, and copies the matching wire values in. The savers run the reverse path, choosing one
 * string format through isUse957Tags and compressing long control states. Validation builds its
 * rule maps lazily on first use, then writes required-value, bounds, length and edit-rule results
 * into an AlgoLog.
 */
package com.rentazo.fa.data.oe.algo.fixatdl;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.attribute.AbstractAttribute;
import com.rentazo.fa.data.attribute.Attribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.RawAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldData;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldLong;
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
import com.rentazo.fa.data.oe.algo.fixatdl.rules.MinMaxLengthCheck;
import com.rentazo.fa.data.oe.algo.fixatdl.rules.MinMaxValueCheck;
import com.rentazo.fa.data.oe.algo.fixatdl.rules.Rule;
import com.rentazo.fa.data.oe.algo.fixatdl.rules.RuleException;
import com.rentazo.fa.data.oe.algo.fixatdl.rules.RuleFactory;
import com.rentazo.fa.data.oe.algo.fixatdl.rules.TicketBridge;
import com.rentazo.fa.data.oe.algo.fixatdl.rules.ValidateRule;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.EnumItemT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterDateTimeT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterDurationT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterStringT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.StrategyT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.TimeDate;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.validation.EditT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.validation.StrategyEditT;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Every loader leaves dataInitialized true. Every saver reads the current wire values, so callers
 * load or edit values before they save or transfer them.
 */
public class AlgoParameterDataFixXml implements AlgoParameterData {

    /**
     * Settings key under which saveTo(SettingsData) stores the definition's algo version string.
     * saveTo(OrderAttributes) stores the same string as attribute 61766.
     */
    public static final String RENTAZO_ALGO_VERSION = "rentazoAlgoVersion";
    /**
     * Name used in the synthetic 1097 string that carries the strategy identifier.
     * isSystemAlgoParameter treats this name as a non-parameter, so parsing skips it and does not
     * log it.
     */
    private static final String STRATEGY_IDENTIFER_STR = "strategyIdentifier";
    /**
     * Name used in the synthetic 1097 string that carries the strategy version. Parsing skips it
     * in the same way as the identifier name.
     */
    private static final String STRATEGY_VERSION_STR = "strategyVersion";
    /**
     * Settings key for controlStateString. It is written only when the string is non-empty.
     */
    private static final String CONTROL_STATES = "controlStates";

    /**
     * Extra names that isSystemAlgoParameter reports as system parameters. Parsing does not look
     * them up as parameters and does not print "Unable to parse" for them.
     */
    private List<String> systemParameterNames = new ArrayList<String>();
    private AlgoDestination algoDestination = null;
    private AlgoStrategyFixXml algoStrategy = null;
    protected StrategyT strategyT = null;
    /**
     * Holds "id:=value" entries joined by "~{", as built by loadFromPipedImport and
     * appendSDKControlStateValue and split again by getExamplePipedImportString. For example,
     * "a:=1~{b:=2" holds two entries.
     */
    private String controlStateString = null;
    /**
     * Sub-rules registered by the ValidateRule objects. Null until the first initRules call, and
     * that null test is what makes initRules build all validate rules exactly once.
     */
    private Map<String, Rule> validateRulesMap = null;
    /**
     * Rules built from the definition's global edit list, keyed by edit id. Null until initRules.
     */
    private Map<String, Rule> globalRulesMap = null;
    /**
     * Rules built from the strategy's own edit list, keyed by edit id. Null until initRules.
     */
    private Map<String, Rule> strategyRulesMap = null;
    /**
     * One ValidateRule per StrategyEditT of the definition, in definition order. It is created
     * together with validateRulesMap.
     */
    private List<ValidateRule> validateRuleList = null;
    /**
     * A copy-on-write list, so every for-each loop here iterates a snapshot and does not throw
     * ConcurrentModificationException if the list is cleared or refilled meanwhile. Entries follow
     * the order of strategyT.getParametersNoLegs().
     */
    private final List<ParameterValueFixXml> parameterValues = new CopyOnWriteArrayList<ParameterValueFixXml>();
    /**
     * Set true by each loader, by loadFromPipedImport and by resetDateTimeValuesIfNeeded when it
     * replaces a value. Only setDataInitialized can set it back to false.
     */
    private boolean dataInitialized = false;

    /**
     * Takes the destination and the definition from the strategy before initDefaultValues runs,
     * because clearParameterValues dereferences strategyT.
     */
    public AlgoParameterDataFixXml(AlgoStrategyFixXml algoStrategy) {
        super();
        this.algoDestination = algoStrategy.getAlgoDestination();
        this.algoStrategy = algoStrategy;
        this.strategyT = algoStrategy.getStrategyDef();
        initDefaultValues();
    }

    /**
     * The system names are copied before initDefaultValues, because a custom-destination load
     * inside it parses settings through isSystemAlgoParameter. A null list leaves the name list
     * empty.
     */
    public AlgoParameterDataFixXml(AlgoStrategyFixXml algoStrategy, List<String> systemParameters) {
        super();
        this.algoDestination = algoStrategy.getAlgoDestination();
        this.algoStrategy = algoStrategy;
        this.strategyT = algoStrategy.getStrategyDef();
        if (systemParameters != null) {
            systemParameterNames.addAll(systemParameters);
        }
        initDefaultValues();
    }

    public AlgoDestination getAlgoDestination() {
        return algoDestination;
    }

    public AlgoStrategyFixXml getAlgoStrategy() {
        return algoStrategy;
    }

    /**
     * Rebuilds the value list. A custom destination is then filled from its saved settings.
     * Otherwise only a start-time or end-time value that is still null gets the offset "Now" or
     * "Close", and every other parameter keeps whatever value a fresh ParameterValueFixXml has.
     */
    protected void initDefaultValues() {
        clearParameterValues();

        // when user is editing custom destination settings, load it!
        if ((algoDestination != null) && algoDestination.isCustomDestination()) {
            loadCustomDestinationSettings();
        }

        // join algo - if params empty, then set defaults
        else {
            // Both lookups run once before the loop. The loop then compares by identity, so a list
            // that has no start or end parameter simply matches nothing.
            ParameterValueFixXml pvalueStart = getStartTimeParameter();
            ParameterValueFixXml pvalueEnd = getEndTimeParameter();
            for (ParameterValueFixXml pvalue : parameterValues) {
                if (pvalue == pvalueStart) {
                    Object value = pvalue.getParameterValue();
                    if (value == null) {
                        TimeDate td = new TimeDate("Now");
                        pvalue.setParameterValue(td);
                    }
                }
                else if (pvalue == pvalueEnd) {
                    Object value = pvalue.getParameterValue();
                    if (value == null) {
                        TimeDate td = new TimeDate("Close");
                        pvalue.setParameterValue(td);
                    }
                }
            }
        }
    }

    public void setDataInitialized(boolean initialized) {
        dataInitialized = initialized;
    }

    public boolean isDataInitialized() {
        return dataInitialized;
    }

    /**
     * Disposes every rule and empties every collection, and nulls strategyT. Most other methods
     * dereference strategyT, so nothing else should be called on this object afterwards.
     */
    public void dispose() {
        algoDestination = null;
        algoStrategy = null;
        strategyT = null;
        controlStateString = null;

        if (globalRulesMap != null) {
            for (Rule rule : globalRulesMap.values()) {
                rule.dispose();
            }
            globalRulesMap.clear();
        }

        if (strategyRulesMap != null) {
            for (Rule rule : strategyRulesMap.values()) {
                rule.dispose();
            }
            strategyRulesMap.clear();
        }

        if (validateRulesMap != null) {
            for (Rule rule : validateRulesMap.values()) {
                rule.dispose();
            }
            validateRulesMap.clear();
        }

        if (validateRuleList != null) {
            for (ValidateRule vrule : validateRuleList) {
                vrule.dispose();
            }
            validateRuleList.clear();
        }

        if (parameterValues != null) {
            parameterValues.clear();
        }
    }

    /**
     * Every loader calls this first, so a parameter missing from the source ends up with a fresh
     * value instead of keeping an old one. Leg parameters are not part of getParametersNoLegs, so
     * they never get an entry here.
     */
    public void clearParameterValues() {
        controlStateString = null;
        parameterValues.clear();

        List<ParameterT> parameterList = strategyT.getParametersNoLegs();
        if (parameterList != null) {
            for (ParameterT parameter : parameterList) {
                ParameterValueFixXml pvalue = new ParameterValueFixXml(parameter);
                parameterValues.add(pvalue);
            }
        }
    }

    public void setControlStateString(String controlState) {
        controlStateString = controlState;
    }

    public String getControlStateString() {
        return controlStateString;
    }

    public List<ParameterValueFixXml> getParameterValues() {
        return parameterValues;
    }

    /**
     * Case-insensitive search of this object's own list.
     */
    public ParameterValueFixXml getParameterValue(String name) {
        return getParameterValue(name, parameterValues);
    }

    /**
     * Linear search that returns the first entry whose name equals the given name ignoring case. A
     * null or empty name, or a null or empty list, returns null without scanning.
     */
    protected static ParameterValueFixXml getParameterValue(String name, List<ParameterValueFixXml> parameterValues) {
        if ((name != null) && (name.length() > 0) && (parameterValues != null) && !parameterValues.isEmpty()) {
            for (ParameterValueFixXml pvalue : parameterValues) {
                if (name.equalsIgnoreCase(pvalue.getName())) {
                    return pvalue;
                }
            }
        }
        return null;
    }

    /**
     * Returns a new list on each call, holding the field numbers that the savers write parameter
     * data and control state into.
     */
    public List<Integer> getAllParameterFieldIDs() {
        List<Integer> list = new ArrayList<Integer>();
        list.add(285);
        list.add(462);
        list.add(1097);
        list.add(1099);
        list.add(1098);
        return list;
    }

    /**
     * Removes the parameter fields before a save so the new fields are not added beside stale
     * ones. The fields that can repeat use deleteAllField. A null message is ignored.
     */
    protected static void deleteAlgoParameterFields(OEMessage message) {
        if (message != null) {
            message.deleteField(285);
            message.deleteField(462);
            message.deleteAllField(1097);
            message.deleteAllField(1099);
            message.deleteField(1098);
            message.deleteField(1529);
        }
    }

    /**
     * Looks up the settings saved under the custom destination's name, reading them without the
     * option that the second argument enables. If none are found, the values keep their fresh
     * state and dataInitialized is left unchanged.
     */
    private void loadCustomDestinationSettings() {
        if ((algoDestination != null) && algoDestination.isCustomDestination()) {
            String customDestinationName = algoDestination.getCustomDestination().getDestName();
            SettingsData customDestSettingsData = CustomDestinationUtils.getCustomDestSettingsData(
                    customDestinationName, false);
            if (customDestSettingsData != null) {
                loadFrom(customDestSettingsData);
            }
        }
    }

    /**
     * Always returns true, because matches is never changed. The map holds wire values keyed by
     * definition parameter name, and each value is applied only when its own name is an exact-case
     * key of that map.
     */
    public boolean loadFrom(SettingsData settingsData) {
        boolean matches = true;
        clearParameterValues();

        // The control state is read before parsing, and it is left null when the key is absent.
        controlStateString = settingsData.get(CONTROL_STATES, null);
        HashMap<String, String> valuesMap = parseParameterValues(settingsData);

        for (ParameterValueFixXml pvalue : parameterValues) {
            if (valuesMap.containsKey(pvalue.getName())) {
                String wireValue = valuesMap.get(pvalue.getName());
                pvalue.setWireValue(wireValue);
            }
        }

        setDataInitialized(true);
        return matches;
    }

    /**
     * Copies wire values by name, ignoring case, from another strategy's data. Loading from itself
     * returns at once, and a strategy that is not an AlgoStrategyFixXml is ignored entirely. The
     * list is not cleared first, so parameters the source lacks keep their current values.
     */
    public void loadFrom(AlgoStrategy otherStrategy) {
        if (otherStrategy == algoStrategy) {
            return;
        }

        if (otherStrategy instanceof AlgoStrategyFixXml) {
            AlgoStrategyFixXml fromStrategy = (AlgoStrategyFixXml) otherStrategy;
            // The cast assumes that an AlgoStrategyFixXml always returns data of this class.
            AlgoParameterDataFixXml fromData = (AlgoParameterDataFixXml) fromStrategy.getAlgoParameterData();

            controlStateString = fromData.controlStateString;

            for (ParameterValueFixXml pvalue : parameterValues) {
                String name = pvalue.getName();

                ParameterValueFixXml pvalueFound = fromData.getParameterValue(name);
                if (pvalueFound != null) {
                    pvalue.setWireValue(pvalueFound.getWireValue());
                }
            }

            setDataInitialized(true);
        }
    }

    /**
     * A null attributes object leaves the list cleared and does not mark the data as initialized.
     */
    public void loadFrom(OrderAttributes attributes) {
        clearParameterValues();
        if (attributes == null) {
            return;
        }

        controlStateString = getControlStateString(attributes);
        HashMap<String, String> valuesMap = parseParameterValues(attributes);

        for (ParameterValueFixXml pvalue : parameterValues) {
            if (valuesMap.containsKey(pvalue.getName())) {
                String wireValue = valuesMap.get(pvalue.getName());
                pvalue.setWireValue(wireValue);
            }
        }

        setDataInitialized(true);
    }

    /**
     * A null message leaves the list cleared and does not mark the data as initialized.
     */
    public void loadFrom(OrderMessage message, boolean isChangeOrder) {
        clearParameterValues();

        if (message == null) {
            return;
        }

        controlStateString = getControlStateString(message);
        HashMap<String, String> valuesMap = parseParameterValues(message);

        for (ParameterValueFixXml pvalue : parameterValues) {
            if (valuesMap.containsKey(pvalue.getName())) {
                String wireValue = valuesMap.get(pvalue.getName());
                pvalue.setWireValue(wireValue);
            }
        }

        setDataInitialized(true);
    }

    /**
     * The control state and the algo version are written only when they are non-empty. The
     * parameter strings then go under unprefixed keys, which are the keys
     * parseParameterValues(SettingsData) reads back.
     */
    public void saveTo(SettingsData settingsData) {
        if ((controlStateString != null) && (controlStateString.length() > 0)) {
            settingsData.put(CONTROL_STATES, controlStateString);
        }

        String rentazoAlgoVersion = strategyT.getRentazoAlgoVersion();
        if ((rentazoAlgoVersion != null) && (rentazoAlgoVersion.length() > 0)) {
            settingsData.put(RENTAZO_ALGO_VERSION, rentazoAlgoVersion);
        }
        saveTo(null, settingsData, parameterValues);
    }

    /**
     * The first loop runs getParameterFixTagString for its side effect of storing each value's
     * string, and the local list is not read again. The second loop reads the strings back, so
     * count grows only for values that produced one. For example, with namePrefix "leg1" and two
     * such values, it writes "leg1.p0.*" and "leg1.p1.*", then "leg1.num.params" = 2. Negative-tag
     * values are kept here because removeTransientTags is false.
     */
    protected void saveTo(String namePrefix, SettingsData settingsData, List<ParameterValueFixXml> parameterValues) {
        boolean use957Tag = isUse957Tags();
        List<String> fixTagStringList = new ArrayList<String>();
        for (ParameterValueFixXml pvalue : parameterValues) {
            getParameterFixTagString(pvalue, fixTagStringList, use957Tag, false, false);
        }

        int count = 0;
        String prefix = "p";
        if (namePrefix != null) {
            prefix = namePrefix + '.' + prefix;
        }

        // In this format the strings go under szOE_XMLALGO_PARAM, which the settings parser reads
        // as the 1099 format. The other branch uses szOE_XMLALGO_FIELD, which is read as the 1097
        // format.
        if (use957Tag) {
            for (ParameterValueFixXml pvalue : parameterValues) {
                String fixTagString = pvalue.getFixTagString();
                if ((fixTagString != null) && (fixTagString.length() > 0)) {
                    settingsData.put(prefix + count + ".szOE_XMLALGO_PARAM", fixTagString);

                    settingsData.put(prefix + count + '.' + "name",
                            getDisplayParameterName(pvalue));
                    settingsData.put(prefix + count + '.' + "value",
                            getDisplayParameterValue(pvalue));
                    count++;
                }
            }
        }
        else {
            for (ParameterValueFixXml pvalue : parameterValues) {
                String fixTagString = pvalue.getFixTagString();
                if ((fixTagString != null) && (fixTagString.length() > 0)) {
                    settingsData.put(prefix + count + ".szOE_XMLALGO_FIELD", fixTagString);

                    settingsData.put(prefix + count + '.' + "name",
                            getDisplayParameterName(pvalue));
                    settingsData.put(prefix + count + '.' + "value",
                            getDisplayParameterValue(pvalue));
                    count++;
                }
            }
        }

        // Writes the count even when it is 0. The settings parser loops exactly this many times.
        if (namePrefix != null) {
            settingsData.putInt(namePrefix + "." + "num.params", count);
        }
        else {
            settingsData.putInt("num.params", count);
        }
    }

    /**
     * Removes the old parameter attributes, then writes the control state and the version.
     * Negative-tag parameters are kept, because removeTransientTags is false. transfer later drops
     * those strings when it copies the attributes into a message.
     */
    public void saveTo(OrderAttributes attributes, SymbolData symbolData) {
        attributes.remove(285);
        attributes.remove(462);
        attributes.remove(1097);
        attributes.remove(1099);
        attributes.remove(1098);

        Attribute controlStateAttr = createControlStateAttribute(controlStateString);
        if (controlStateAttr != null) {
            attributes.put(controlStateAttr);
        }

        String rentazoAlgoVersion = strategyT.getRentazoAlgoVersion();
        if ((rentazoAlgoVersion != null) && (rentazoAlgoVersion.length() > 0)) {
            attributes.put(new StringAttribute(61766, rentazoAlgoVersion));
        }

        boolean use957Tag = isUse957Tags();
        List<String> fixTagStringList = new ArrayList<String>();
        for (ParameterValueFixXml pvalue : parameterValues) {
            getParameterFixTagString(pvalue, fixTagStringList, use957Tag, false, false);
        }

        // In this format the 1098 count equals the number of 1099 strings. The strategy identifier
        // and version strings below are always added as 1097 strings, in either format.
        if (use957Tag) {
            for (String fixTagString : fixTagStringList) {
                StringAttribute attr = new StringAttribute(1099, fixTagString);
                attr.setRepeatedField(true);
                attributes.put(attr);
            }

            IntegerAttribute attr = new IntegerAttribute(1098, fixTagStringList.size());
            attributes.put(attr);
        }
        else {
            for (String fixTagString : fixTagStringList) {
                StringAttribute attr = new StringAttribute(1097, fixTagString);
                attr.setRepeatedField(true);
                attributes.put(attr);
            }
        }

        // Produces, for example, "strategyIdentifier~9999=VWAP" for tag 9999 and wire value
        // "VWAP". It is written only when the tag is positive and the value is non-empty.
        Integer strategyTag = strategyT.getStrategyIdentifierTag();
        if ((strategyTag != null) && (strategyTag > 0)) {
            String strategy = strategyT.getWireValue();
            if (Util.isNotEmpty(strategy)) {
                StringAttribute attr = new StringAttribute(1097, STRATEGY_IDENTIFER_STR + '~' + strategyTag + '='
                        + strategy);
                attr.setRepeatedField(true);
                attributes.put(attr);
            }
        }

        Integer strategyVersionTag = strategyT.getStrategyVersionIdentifierTag();
        if ((strategyVersionTag != null) && (strategyVersionTag > 0)) {
            String version = strategyT.getVersion();
            if (Util.isNotEmpty(version)) {
                StringAttribute attr = new StringAttribute(1097, STRATEGY_VERSION_STR + '~' + strategyVersionTag + '='
                        + version);
                attr.setRepeatedField(true);
                attributes.put(attr);
            }
        }
    }

    /**
     * The order of steps is: clear the old fields, add the control state, add the parameter
     * strings (negative tags removed), add the end-time 1529, add the strategy identifier and
     * version, then replace 1307. The message must be non-null, because deleteAlgoParameterFields
     * tolerates null but the addField calls do not.
     */
    public void saveTo(OEMessage message, SymbolData symbolData, boolean isChangeTicket,
            boolean adjustDatesToNextDayIfAfterMarket) {
        deleteAlgoParameterFields(message);

        OEField dataField = createControlStateField(controlStateString);
        if (dataField != null) {
            message.addField(dataField);
        }

        addParameterValueFields(message, parameterValues, isChangeTicket);

        appendEndTimeExpiresTag(message, symbolData);

        appendStrategyAndVersion(message);

        // 1307 is deleted first so addParametersField does not leave two copies.
        message.deleteField(1307);
        algoStrategy.addParametersField(message, 1307);
    }

    /**
     * Passes removeTransientTags as true, so parameters with a negative FIX tag are never written
     * into a message. In 957 mode the 1098 field is added even when no strings were produced, with
     * the value 0.
     */
    protected void addParameterValueFields(OEMessage message, List<ParameterValueFixXml> parameterValues,
            boolean isChangeOrder) {
        boolean use957Tag = isUse957Tags();
        List<String> fixTagStringList = new ArrayList<String>();
        for (ParameterValueFixXml pvalue : parameterValues) {
            getParameterFixTagString(pvalue, fixTagStringList, use957Tag, isChangeOrder, true);
        }

        if (use957Tag) {
            for (String fixTagString : fixTagStringList) {
                OEFieldString field = new OEFieldString(1099, fixTagString);
                message.addField(field);
            }

            OEFieldLong field = new OEFieldLong(1098, fixTagStringList.size());
            message.addField(field);
        }
        else {
            for (String fixTagString : fixTagStringList) {
                OEFieldString field = new OEFieldString(1097, fixTagString);
                message.addField(field);
            }
        }
    }

    /**
     * Adds 1529 only when the end-time parameter is a ParameterDateTimeT flagged
     * isEndTimeOverrideExpires and its value is a TimeDate. The offset is resolved before the
     * timestamp is read, so an offset such as "Close" becomes concrete milliseconds. Any existing
     * 1529 is not removed here, which is why both callers delete it first.
     */
    public void appendEndTimeExpiresTag(OEMessage message, SymbolData symbolData) {
        // this code deals with UTC time (and 1529)
        ParameterValueFixXml endParamValue = getEndTimeParameter(); // this looks for (xml param:isEndTime()) OR (isOtherTime()
                                                                    // for End Time label)
        if (endParamValue != null) {
            ParameterT param = endParamValue.getParameter();
            if (param instanceof ParameterDateTimeT) {
                ParameterDateTimeT paramDateTime = (ParameterDateTimeT) param;
                if (paramDateTime.isEndTimeOverrideExpires()) {
                    Object value = endParamValue.getParameterValue();
                    if (value instanceof TimeDate) {
                        TimeDate timedate = (TimeDate) value;
                        // Resolving mutates the TimeDate held by the parameter value, so the value
                        // keeps its resolved timestamp afterwards.
                        timedate.resolveTimeOffsetTimestamp(true, symbolData); // true forces offset resolution for
                                                                               // End-Time
                        Long timestamp = timedate.getTimestamp();
                        if ((timestamp != null) && (message != null)) {
                            message.addField(new OEFieldDateTime(1529, timestamp
                                    .longValue()));
                        }
                    }
                }
            }
        }
    }

    /**
     * Each string is added only when its tag is positive and its value is non-empty. It uses the
     * same "name~tag=value" shape as the parameters, and parsing recognises it by name.
     */
    public void appendStrategyAndVersion(OEMessage message) {
        Integer strategyTag = strategyT.getStrategyIdentifierTag();
        if ((strategyTag != null) && (strategyTag > 0)) {
            String strategy = strategyT.getWireValue();
            if (Util.isNotEmpty(strategy)) {
                OEFieldString field = new OEFieldString(1097, STRATEGY_IDENTIFER_STR + '~' + strategyTag + '='
                        + strategy);
                message.addField(field);
            }
        }

        Integer strategyVersionTag = strategyT.getStrategyVersionIdentifierTag();
        if ((strategyVersionTag != null) && (strategyVersionTag > 0)) {
            String version = strategyT.getVersion();
            if (Util.isNotEmpty(version)) {
                OEFieldString field = new OEFieldString(1097, STRATEGY_VERSION_STR + '~' + strategyVersionTag + '='
                        + version);
                message.addField(field);
            }
        }
    }

    /**
     * Copies stored attributes into a message without parsing them into this object's values. The
     * control state is decoded, decompressing it if it is raw, then re-encoded under the
     * 128-character rule. Only the 1529 end time comes from this object's own current values, not
     * from the attributes.
     */
    public void transfer(OrderAttributes fromAttributes, OEMessage toMessage, SymbolData symbolData,
            boolean adjustDatesToNextDayIfAfterMarket) {
        String controlStates = getControlStateString(fromAttributes);

        toMessage.deleteField(285);
        toMessage.deleteField(462);
        OEField dataField = createControlStateField(controlStates);
        if (dataField != null) {
            toMessage.addField(dataField);
        }

        toMessage.deleteAllField(1097);
        toMessage.deleteAllField(1099);
        toMessage.deleteField(1098);

        toMessage.deleteField(1529);

        // transfer 1097 for parameters NOT to be sent in 957 mode
        Object obj = fromAttributes.get(1097);
        if (obj instanceof AbstractAttribute) {
            AbstractAttribute aa = (AbstractAttribute) obj;
            Collection<String> valueSet = aa.getValueSetAsStrings(true);
            if (valueSet != null) {
                for (String fixTagString : valueSet) {
                    boolean isNegativeTag = false;
                    int index = fixTagString.indexOf('~');
                    if (index != -1) {
                        // should be the next index...
                        int tagIndex = index + 1;
                        if (tagIndex < fixTagString.length()) {
                            char ch = fixTagString.charAt(tagIndex);
                            if (ch == '-') {
                                isNegativeTag = true;
                            }
                        }
                    }

                    if (!isNegativeTag) {
                        OEFieldString field = new OEFieldString(1097, fixTagString);
                        toMessage.addField(field);
                    }
                }
            }
        }

        // transfer 1099 for parameters to be sent in 957 mode
        obj = fromAttributes.get(1099);
        if (obj instanceof AbstractAttribute) {
            AbstractAttribute aa = (AbstractAttribute) obj;
            Collection<String> valueSet = aa.getValueSetAsStrings();
            for (String fixTagString : valueSet) {
                OEFieldString field = new OEFieldString(1099, fixTagString);
                toMessage.addField(field);
            }
        }

        // transfer count for parameters to be sent in 957 mode
        IntegerAttribute countAttr = (IntegerAttribute) fromAttributes.getAttribute(1098);
        if (countAttr != null) {
            long count = countAttr.getInteger();
            OEFieldLong field = new OEFieldLong(1098, count);
            toMessage.addField(field);
        }

        // Computed from this object's end-time parameter. The attributes being transferred play no
        // part in it.
        appendEndTimeExpiresTag(toMessage, symbolData);

        toMessage.deleteField(1307);
        algoStrategy.addParametersField(toMessage, 1307);
    }

    /**
     * Converts the live values in place before sending. Date and time values are done first, then
     * price strings, and nothing happens when the list is empty.
     */
    public void prepareValuesForOrder(SymbolData symbolData, boolean adjustDatesToNextDayIfAfterMarket) {
        prepareValuesForOrder(parameterValues, symbolData, adjustDatesToNextDayIfAfterMarket);
    }

    protected void prepareValuesForOrder(List<ParameterValueFixXml> parameterValues, SymbolData symbolData,
            boolean adjustDatesToNextDayIfAfterMarket) {
        if ((parameterValues != null) && (parameterValues.size() > 0)) {
            // prepareDateTimeValuesForSend walks this object's own list, whatever list was passed
            // in.
            prepareDateTimeValuesForSend(symbolData);

            for (ParameterValueFixXml pvalue : parameterValues) {
                if (pvalue.isPriceParameter()) {
                    Object origValue = pvalue.getParameterValue();
                    // preparePriceForOrder returns the same object when it changed nothing, so the
                    // identity test avoids a needless set.
                    Object value = preparePriceForOrder(origValue, symbolData);
                    if (value != origValue) {
                        pvalue.setParameterValue(value);
                    }
                }
            }
        }
    }

    /**
     * A string that OrderAction recognises as a price type is replaced by a Double computed from
     * the symbol data. Anything else, including a failed lookup, comes back as the original object
     * after the stack trace is printed.
     */
    private Object preparePriceForOrder(Object origValue, SymbolData symbolData) {
        Object value = origValue;
        if (origValue instanceof String) {
            try {
                if (OrderAction.isPriceType((String) origValue)) {
                    double price = OrderAction.getBrokerStrategyPrice(symbolData, (String) origValue);
                    value = Double.valueOf(price);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    /**
     * Handles date and time values that are not durations. An offset of "now" with no adjustment
     * becomes TimeDate("NOW"). Any other offset becomes absolute milliseconds when the conversion
     * succeeds, and stays an offset when it fails. A fixed positive timestamp goes through
     * fixOldDatesToToday, and also adjustFixedEndTimeDate when it is the end time.
     */
    private void prepareDateTimeValuesForSend(SymbolData sd) {
        ParameterValueFixXml endTimeField = getEndTimeParameter();
        for (ParameterValueFixXml pvalue : parameterValues) {
            ParameterT parameter = pvalue.getParameter();
            if ((parameter instanceof ParameterDateTimeT) && !(parameter instanceof ParameterDurationT)) {
                Object value = pvalue.getParameterValue();
                if (value instanceof TimeDate) {
                    TimeDate td = (TimeDate) value;
                    if (td.isOffsetTime()) {
                        String[] tokens = td.getTimeOffsetTokens();
                        boolean isNowTime = AlgoDateTimeHelper.isNowTimeWithNoOffset(tokens);

                        // Filled by convertTimeOffsetToCalendar. Only its millisecond value is
                        // kept.
                        GregorianCalendar calendar = new GregorianCalendar();
                        if (isNowTime) {
                            pvalue.setParameterValue(new TimeDate("NOW"));
                        }
                        else if (AlgoDateTimeHelper.convertTimeOffsetToCalendar(tokens, sd, calendar, true)) {
                            pvalue.setParameterValue(new TimeDate(Long.valueOf(calendar.getTimeInMillis())));
                        }
                    }
                    else {
                        Long valueMillis = td.getTimestamp();
                        // for now, only convert non-null, non-zero dates!!!!!!!
                        if ((valueMillis != null) && (valueMillis > 0)) {
                            valueMillis = AlgoDateTimeHelper.fixOldDatesToToday(valueMillis.longValue(), sd);

                            if (pvalue == endTimeField) {
                                valueMillis = AlgoDateTimeHelper.adjustFixedEndTimeDate(valueMillis.longValue(), sd);
                            }

                            // The same TimeDate instance is updated and then set again on the
                            // parameter value.
                            td.setTimestamp(valueMillis);
                            pvalue.setParameterValue(td);
                        }
                        // for now, we do not convert null, or zero dates to timestamp!!!!!
                    }
                }
            }
        }
    }

    /**
     * Chooses the string format for every save. It returns false when the definition does not
     * support it, and otherwise returns true only when no value has a positive FIX tag. For
     * example, tags {null, -1} give true, while tags {null, 6001} give false. It is recomputed
     * from the current list on each call.
     */
    protected boolean isUse957Tags() {
        if (!strategyT.isTag957Supported()) {
            return false;
        }

        // use 957 tags only if no ParameterValue has a positive FIX tag
        boolean hasSomeFixTagsSpecified = false;
        for (ParameterValueFixXml pvalue : parameterValues) {
            if ((pvalue.getFixTag() != null) && (pvalue.getFixTagInt() > 0)) {
                hasSomeFixTagsSpecified = true;
                break;
            }
        }

        boolean use957Tag = false;
        if (!hasSomeFixTagsSpecified) {
            use957Tag = true;
        }

        return use957Tag;
    }

    /**
     * Reads only unprefixed keys. Each index is checked in both formats, and a missing key yields
     * "", which parseParameterValue ignores. The 1099 loop runs second, so a parameter present in
     * both formats ends with the 1099 value.
     */
    private HashMap<String, String> parseParameterValues(SettingsData settingsData) {
        HashMap<String, String> valuesMap = new HashMap<String, String>();

        int numSavedParams = settingsData.getInt("num.params", 0);

        // parse XML-Parameter tilde-delimited strings
        for (int i = 0; i < numSavedParams; i++) {
            String fixTagString = settingsData.get("p" + i + ".szOE_XMLALGO_FIELD", "");
            parseParameterValue(1097, fixTagString, valuesMap);
        }

        // parse FIX-Parameter tilde-delimited strings
        for (int i = 0; i < numSavedParams; i++) {
            String fixTagString = settingsData.get("p" + i + ".szOE_XMLALGO_PARAM", "");
            parseParameterValue(1099, fixTagString, valuesMap);
        }

        return valuesMap;
    }

    /**
     * The 1099 strings are parsed after the 1097 strings, so they overwrite any value parsed for
     * the same parameter name.
     */
    private HashMap<String, String> parseParameterValues(OrderAttributes attributes) {
        HashMap<String, String> valuesMap = new HashMap<String, String>();

        // parse XML-Parameter tilde-delimited strings
        Object obj = attributes.get(1097);
        if (obj instanceof AbstractAttribute) {
            AbstractAttribute aa = (AbstractAttribute) obj;
            Collection<String> valueSet = aa.getValueSetAsStrings(true);
            if (valueSet != null) {
                for (String fixTagString : valueSet) {
                    parseParameterValue(1097, fixTagString, valuesMap);
                }
            }
        }

        // parse FIX-Parameter tilde-delimited strings
        obj = attributes.get(1099);
        if (obj instanceof AbstractAttribute) {
            AbstractAttribute aa = (AbstractAttribute) obj;
            Collection<String> valueSet = aa.getValueSetAsStrings();
            for (String fixTagString : valueSet) {
                parseParameterValue(1099, fixTagString, valuesMap);
            }
        }

        return valuesMap;
    }

    /**
     * Same order as the other parsers: 1097 first, then 1099, so the 1099 value wins for a shared
     * parameter name.
     */
    protected HashMap<String, String> parseParameterValues(OrderMessage message) {
        HashMap<String, String> map = new HashMap<String, String>();

        // parse XML-Parameter tilde-delimited strings
        Iterable<OEField> vector = message.findFieldsIterable(1097);
        for (OEField field : vector) {
            String fixTagString = field.getDataAsString();
            parseParameterValue(1097, fixTagString, map);
        }

        // parse FIX-Parameter tilde-delimited strings
        vector = message.findFieldsIterable(1099);
        for (OEField field : vector) {
            String fixTagString = field.getDataAsString();
            parseParameterValue(1099, fixTagString, map);
        }

        return map;
    }

    /**
     * Parses one string and stores its value in the map under the definition's parameter name,
     * returning the parameter it found or null. For 1097, "Urgency~7001=HIGH" gives the value
     * HIGH, looked up by the name Urgency first and by tag 7001 second. A bare "7001=HIGH" is
     * looked up by tag alone. For 1099, "Urgency~T~HIGH" gives the name Urgency and the value
     * HIGH.
     */
    @SuppressWarnings("null")
    private ParameterT parseParameterValue(int fieldTypeID, String fixTagString, HashMap<String, String> map) {
        if ((fixTagString == null) || (fixTagString.length() == 0)) {
            return null;
        }

        ParameterT parameter = null;
        String value = null;
        String pname = null;

        if (fieldTypeID == 1097) {
            int equalsIndex = fixTagString.indexOf("=");
            if (equalsIndex != -1) {
                // The value is all text after the first '=', so a value may itself contain '='.
                value = fixTagString.substring(equalsIndex + 1);

                int tildeIndex = fixTagString.indexOf("~");
                if ((tildeIndex != -1) && (tildeIndex < equalsIndex)) {
                    Integer fixTag = null;
                    pname = fixTagString.substring(0, tildeIndex);

                    String tag = fixTagString.substring(tildeIndex + 1, equalsIndex);
                    if ((tag != null) && (tag.length() > 0)) {
                        try {
                            fixTag = Integer.parseInt(tag);
                        }
                        catch (Exception e) {
                            fixTag = null;
                            // With a null name, only the tag lookup below can still succeed, and
                            // the failure message is printed if nothing matches.
                            pname = null; // if we can't parse the FIX tag, then the string doesn't match the "name~tag=value"
                            // format!!!!!!!!!!!
                        }

                        // System strings such as "strategyIdentifier~9999=VWAP" skip the lookup.
                        // The bare-tag attempt below then fails to parse "strategyIdentifier~9999"
                        // as a number, so nothing is stored and nothing is logged.
                        if (!isSystemAlgoParameter(pname)) {

                            // if param name was incorrectly set, we should look by fixtag!!!
                            if (pname != null) {
                                parameter = getParameterForName(pname);
                            }
                            if ((parameter == null) && (fixTag != null)) {
                                parameter = getParameterForFixTag(fixTag);
                            }
                        }
                    }
                }

                // Runs both when no tilde came before the '=' and when the name-and-tag lookup
                // failed. It reuses all text before the '=' as a numeric tag.
                if (parameter == null) {
                    Integer fixTag = null;
                    String tag = fixTagString.substring(0, equalsIndex);
                    if ((tag != null) && (tag.length() > 0)) {
                        try {
                            fixTag = Integer.parseInt(tag);
                        }
                        catch (Exception e) {
                            fixTag = null;
                        }
                        if (fixTag != null) {
                            parameter = getParameterForFixTag(fixTag);
                        }
                    }
                }
            }
        }
        else if (fieldTypeID == 1099) {
            // With fewer than three tokens, the value stays null. A matched parameter then gets a
            // null wire value in the map.
            String[] tokens = fixTagString.split("~");
            if ((tokens != null) && (tokens.length >= 1)) {
                pname = tokens[0];
                if (tokens.length >= 3) {
                    value = tokens[2];
                }
            }

            if (!isSystemAlgoParameter(pname)) {
                parameter = getParameterForName(pname);
            }
        }

        if (parameter != null) {
            // use name of parameter instead of loaded name, in case we have a parameter where duplicate names with different
            // fix tags
            map.put(parameter.getName(), value);
        }
        else {
            if (!isSystemAlgoParameter(pname)) {
                StringOut.println("Unable to parse/find parameter for: " + fixTagString);
            }
        }

        return parameter;
    }

    /**
     * Returns true if pname is a systemAlgoParameter.
     * 
     * @param pname - Algo param name
     * 
     * @return boolean indicating if pname is systemAlgoParameter or not
     */
    protected boolean isSystemAlgoParameter(String pname) {
        // A null name is never a system name, so a string whose name could not be parsed still
        // triggers the failure message.
        return ((pname != null) && (pname.equals(STRATEGY_IDENTIFER_STR)
                || pname.equals(STRATEGY_VERSION_STR) || systemParameterNames.contains(pname)));
    }

    /**
     * The identifier and version tags return null without logging, so those strings are never
     * taken for parameters. The search covers leg parameters and returns the first parameter whose
     * tag is equal. A miss prints a message and returns null.
     */
    private ParameterT getParameterForFixTag(Integer findFixTag) {
        if (findFixTag == null) {
            return null;
        }

        Integer strategyTag = strategyT.getStrategyIdentifierTag();
        Integer strategyVersionTag = strategyT.getStrategyVersionIdentifierTag();
        if (findFixTag.equals(strategyTag)) {
            return null;
        }
        else if (findFixTag.equals(strategyVersionTag)) {
            return null;
        }

        List<ParameterT> parameters = strategyT.getParametersIncludeLegs();
        if (parameters != null) {
            for (ParameterT parameter : parameters) {
                Integer fixTag = parameter.getFixTag();
                if ((fixTag != null) && fixTag.equals(findFixTag)) {
                    return parameter;
                }
            }
        }

        StringOut.println("Could not find Parameter element matching fix tag [" + findFixTag + "]");
        return null;
    }

    /**
     * The lookup is delegated to the definition, including legs. An empty name returns null
     * without logging, while a miss logs and returns null.
     */
    private ParameterT getParameterForName(String pname) {
        if ((pname == null) || (pname.length() == 0)) {
            return null;
        }

        ParameterT parameter = strategyT.getParameterIncludeLegs(pname);
        if (parameter != null) {
            return parameter;
        }

        StringOut.println("Could not find Parameter element matching name [" + pname + "]");
        return null;
    }

    /**
     * Warnings do not make the result false, and only errors do. The success message is logged
     * only when neither errors nor warnings were recorded.
     */
    public boolean validate(AlgoLog log, boolean isTemplate, TicketBridge ticketBridge) {
        validateParameterValues(log, isTemplate, ticketBridge);

        boolean hasErrors = log.hasErrors();

        if (!log.hasErrors() && !log.hasWarnings()) {
            log.info("Algo parameter validation was successful");
        }
        return !hasErrors;
    }

    /**
     * The rules are initialised before any check. Basic checks come first, then the 24-hour
     * end-time warning, then the edit rules. A RuleException becomes a logged error. Any other
     * exception is only printed and not logged, so it does not count as an error for validate.
     */
    protected void validateParameterValues(AlgoLog log, boolean isTemplate, TicketBridge ticketBridge) {
        try {
            List<ParameterValueFixXml> list = parameterValues;

            initRules();
            validateBasic(log, isTemplate, ticketBridge, list);

            ParameterValueFixXml endParamValue = getEndTimeParameter();
            if (endParamValue != null) {
                Object value = endParamValue.getParameterValue();
                if (value instanceof TimeDate) {
                    TimeDate timedate = (TimeDate) value;
                    Long timestamp = timedate.getTimestamp();
                    if (timestamp != null) {
                        // For example, if now is 1,000,000 ms, any end timestamp above 87,400,000
                        // ms triggers the warning, since 86,400,000 ms is 24 hours.
                        long now = OEServerConnection.getOEServerDateTimeBestGuess();
                        long nowPlus24 = now + 86400000L;
                        if (timestamp > nowPlus24) {
                            log.warning("The algo End Time is greater than 24 hours from now.");
                        }
                    }
                }
            }

            // validateAdvanced rules
            if ((validateRuleList != null) && (validateRuleList.size() > 0)) {
                // The maps are merged in this order, so for a shared id a validate sub-rule
                // replaces a strategy rule, and a strategy rule replaces a global rule.
                Map<String, Rule> availableRules = new HashMap<String, Rule>();
                availableRules.putAll(globalRulesMap);
                availableRules.putAll(strategyRulesMap);
                availableRules.putAll(validateRulesMap);

                HashMap<String, ParameterValueFixXml> valuesMap = getParameterValuesHashMap();
                for (ValidateRule validateRule : validateRuleList) {
                    if (!validateRule.evaluate(availableRules, valuesMap, ticketBridge)) {
                        log.error(validateRule.getErrorMessage());
                    }
                }
            }
        }
        catch (RuleException re) {
            String errorMsg = re.getLocalizedMessage();
            log.error(errorMsg);
            StringOut.println(errorMsg);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keyed by exact value name. If two values share a name, the later one in the list wins.
     */
    protected HashMap<String, ParameterValueFixXml> getParameterValuesHashMap() {
        HashMap<String, ParameterValueFixXml> valuesMap = new HashMap<String, ParameterValueFixXml>();
        for (ParameterValueFixXml pvalue : getParameterValues()) {
            valuesMap.put(pvalue.getName(), pvalue);
        }
        return valuesMap;
    }

    /**
     * The try surrounds the whole loop, so an exception escaping validateParameter would skip the
     * remaining values. validateParameter catches its own exceptions.
     */
    protected void validateBasic(AlgoLog log, boolean isTemplate, TicketBridge ticketBridge,
            List<ParameterValueFixXml> list) {
        try {
            for (ParameterValueFixXml pvalue : list) {
                validateParameter(log, isTemplate, ticketBridge, pvalue);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing required value is an error only outside templates. The min/max check uses the
     * parsed value and is skipped for enum parameters. The length check applies only to string
     * parameters and measures the wire value.
     */
    protected void validateParameter(AlgoLog log, boolean isTemplate, TicketBridge ticketBridge,
            ParameterValueFixXml pvalue) {
        try {
            ParameterT parameter = pvalue.getParameter();

            // validate that required parameter has value
            String wireValue = pvalue.getWireValue();
            if (((wireValue == null) || (wireValue.length() == 0)) && pvalue.isRequired() && !isTemplate) {
                log.error("Missing value for required strategy field: " + pvalue.getDisplayName(), null);
            }

            // validate that value is within min-max bounds
            if ((parameter != null) && !parameter.hasEnumItems()) {
                Object minValue = parameter.getMinValue();
                Object maxValue = parameter.getMaxValue();
                Object value = pvalue.getParameterValue();
                MinMaxValueCheck.evaluate(pvalue.getDisplayName(), value, minValue, maxValue, log);
            }

            // validate string length
            if (parameter instanceof ParameterStringT) {
                ParameterStringT stringParameter = (ParameterStringT) parameter;
                Integer minLength = stringParameter.getMinLength();
                Integer maxLength = stringParameter.getMaxLength();
                Object value = pvalue.getWireValue();
                MinMaxLengthCheck.evaluate(pvalue.getDisplayName(), value, minLength, maxLength, log);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each map is built at most once per instance. ValidateRule objects are created first, and
     * then each registers its sub-rules into validateRulesMap. Global and strategy edits need a
     * non-empty id to be turned into rules, and the others are skipped with a warning.
     */
    private void initRules() {
        if (validateRulesMap == null) {
            validateRulesMap = new HashMap<String, Rule>();
            validateRuleList = new ArrayList<ValidateRule>();

            List<StrategyEditT> list = strategyT.getStrategyEditList();
            for (StrategyEditT sedit : list) {
                ValidateRule validateRule = new ValidateRule(sedit);
                validateRuleList.add(validateRule);
            }

            if (validateRuleList.size() > 0) {
                for (ValidateRule validateRule : validateRuleList) {
                    validateRule.initRule(validateRulesMap);
                }
            }
        }

        if (globalRulesMap == null) {
            globalRulesMap = new HashMap<String, Rule>();

            List<EditT> editList = strategyT.getGlobalEditList();
            for (EditT edit : editList) {
                String id = edit.getId();
                if ((id != null) && (id.length() > 0)) {
                    RuleFactory.createRule(edit, globalRulesMap, null, null, false);
                }
                else {
                    StringOut
                    .println("Warning! An xml Edit element is missing the [id] attribute which is required when the Edit element is under Strategies");
                }
            }
        }

        if (strategyRulesMap == null) {
            strategyRulesMap = new HashMap<String, Rule>();

            List<EditT> editList = strategyT.getEditList();
            for (EditT edit : editList) {
                String id = edit.getId();
                if ((id != null) && (id.length() > 0)) {
                    RuleFactory.createRule(edit, strategyRulesMap, null, null, false);
                }
                else {
                    StringOut
                    .println("Warning! An xml Edit element is missing the [id] attribute which is required when the Edit element is under a Strategy");
                }
            }
        }
    }

    /**
     * Prefers the plain-string field 285. The compressed field 462 is read only when 285 is
     * absent, and either field is decoded by type.
     */
    private String getControlStateString(OrderAttributes attributes) {
        String controlState = null;
        if (attributes != null) {
            Attribute attr = attributes.getAttribute(285);
            if (attr == null) {
                attr = attributes.getAttribute(462);
            }
            if (attr != null) {
                controlState = getControlStateString(attr);
            }
        }

        return controlState;
    }

    /**
     * Same preference as for attributes: 285 first, then the compressed 462.
     */
    private String getControlStateString(OrderMessage message) {
        String controlState = null;
        if (message != null) {
            OEField field = message.findField(285);
            if (field == null) {
                field = message.findField(462);
            }
            if (field != null) {
                controlState = getControlStateString(field);
            }
        }

        return controlState;
    }

    /**
     * Byte-carrying types are inflated through decompressControlState, and string types are used
     * as they are. Any other type, or null, yields null.
     */
    private static String getControlStateString(Object dataField) {
        String controlState = null;

        if (dataField != null) {
            byte[] dataBytes = null;

            if (dataField instanceof OEFieldData) {
                dataBytes = ((OEFieldData) dataField).getData();
            }
            else if (dataField instanceof RawAttribute) {
                dataBytes = ((RawAttribute) dataField).getBytes();
            }
            else if (dataField instanceof OEFieldString) {
                controlState = ((OEFieldString) dataField).getString();
            }
            else if (dataField instanceof StringAttribute) {
                controlState = ((StringAttribute) dataField).getString();
            }

            if (dataBytes != null) {
                controlState = decompressControlState(dataBytes);
            }
        }

        return controlState;
    }

    /**
     * Strings shorter than 128 characters travel as plain text in 285. For example, a 40-character
     * state goes as text, while a 300-character state is deflated into 462. An empty input, or a
     * compression that yields no bytes, returns null, so no control-state field is written.
     */
    private static OEField createControlStateField(String dataString) {
        if ((dataString == null) || (dataString.length() == 0)) {
            return null;
        }

        if (dataString.length() < 128) {
            return new OEFieldString(285, dataString);
        }

        byte[] dataBytes = compressControlState(dataString);
        if ((dataBytes != null) && (dataBytes.length > 0)) {
            return new OEFieldData(462, dataBytes);
        }

        return null;
    }

    /**
     * Uses the same 128-character split as createControlStateField, but builds attributes instead
     * of message fields.
     */
    private static Attribute createControlStateAttribute(String dataString) {
        if ((dataString == null) || (dataString.length() == 0)) {
            return null;
        }

        if (dataString.length() < 128) {
            return new StringAttribute(285, dataString);
        }

        byte[] dataBytes = compressControlState(dataString);
        if ((dataBytes != null) && (dataBytes.length > 0)) {
            return new RawAttribute(462, dataBytes);
        }

        return null;
    }

    /**
     * Inflates the bytes, decoding them with the platform default charset as compressControlState
     * encoded them. The lines are joined without separators, so any line breaks in the original
     * state are lost. On failure the exception is printed and null is returned, and the reader is
     * closed outside the try.
     */
    private static String decompressControlState(byte[] dataBytes) {
        String controlString = null;
        if (dataBytes != null) {
            BufferedReader reader = null;
            StringBuffer buffer = new StringBuffer();
            try {
                reader = new BufferedReader(new InputStreamReader(new InflaterInputStream(new ByteArrayInputStream(
                        dataBytes))));

                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                reader.close();
                reader = null;

                controlString = buffer.toString();
            }
            catch (Exception ex) {
                StringOut.printException(ex);
            }

            if (reader != null) {
                try {
                    reader.close();
                }
                catch (IOException e) {
                    // ignore
                }
            }
        }
        return controlString;
    }

    /**
     * Deflates the state's default-charset bytes. On failure the exception is printed and null is
     * returned, which makes the create methods write no field.
     */
    private static byte[] compressControlState(String dataString) {
        byte[] dataBytes = null;

        if ((dataString != null) && (dataString.length() > 0)) {
            DeflaterOutputStream zipStream = null;
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();

                zipStream = new DeflaterOutputStream(out);
                byte[] stringBytes = dataString.getBytes();
                zipStream.write(stringBytes, 0, stringBytes.length);
                // finish() must run before toByteArray(). Without it the deflater's buffered
                // output would be missing, and the bytes could not be inflated.
                zipStream.finish();

                dataBytes = out.toByteArray();
                zipStream.close();
                zipStream = null;
            }
            catch (Exception ex) {
                StringOut.printException(ex);
            }

            if (zipStream != null) {
                try {
                    zipStream.close();
                }
                catch (IOException e) {
                    // ignore
                }
            }
        }
        return dataBytes;
    }

    /**
     * Appends String containing unique parameter identifier and the parameter value to fixTagStringList.
     */
    protected static void getParameterFixTagString(ParameterValueFixXml pvalue, List<String> fixTagStringList,
            boolean useTag957, boolean isChangeTicket, boolean removeTransientTags) {
        // The stored string is cleared first, so a value skipped below keeps no stale string,
        // which saveTo(SettingsData) relies on when it reads strings back. Values are skipped when
        // they are FIX-defined, have an empty name or no type, have a negative tag while transient
        // tags are being removed, or have an empty wire value.
        if (pvalue == null) {
            return;
        }

        pvalue.setFixTagString(null);

        ParameterT parameter = pvalue.getParameter();
        if (parameter == null) {
            return;
        }

        // skip parameters defined by FIX
        if (parameter.isDefinedByFIX()) {
            return;
        }

        String name = pvalue.getName();
        String wireValue = pvalue.getWireValue();
        Integer tag = pvalue.getFixTag();
        Integer type = FXAlgoUtil.getTag959ParameterType(parameter);
        if (Util.isEmpty(name) || (type == null)) {
            return;
        }

        if ((tag != null) && (tag < 0) && removeTransientTags) {
            return;
        }

        // if we are a change ticket
        if (isChangeTicket) {
            if (Util.isNotEmpty(wireValue)) {
                appendParameterFixTagString(pvalue, tag, name, wireValue, type, fixTagStringList, useTag957);
            }
        }
        else {
            if (Util.isNotEmpty(wireValue)) {
                appendParameterFixTagString(pvalue, tag, name, wireValue, type, fixTagStringList, useTag957);
            }
        }
    }

    /**
     * Without 957, the string is "name~tag=value" and is produced only when the value has a tag.
     * For example, Urgency with tag 7001 and value HIGH gives "Urgency~7001=HIGH". With 957,
     * "name~type~value" is produced whatever the tag. The string is both appended to the list and
     * stored on the value.
     */
    private static void appendParameterFixTagString(ParameterValueFixXml pvalue, Integer tag, String name,
            String wireValue, Integer type, List<String> fixTagStringList, boolean useTag957) {
        if (!useTag957) {
            if (tag != null) {
                String fixTagString = name + '~' + tag + '=' + wireValue;
                fixTagStringList.add(fixTagString);
                if (pvalue != null) {
                    pvalue.setFixTagString(fixTagString);
                }
            }
        }
        else {
            String fixTagString = name + '~' + type + '~' + wireValue;
            fixTagStringList.add(fixTagString);
            if (pvalue != null) {
                pvalue.setFixTagString(fixTagString);
            }
        }
    }

    /**
     * Replaces fixed date and time values that have gone stale. On a change order, only parameters
     * that are mutable on cancel/replace are checked. There the start time resets when it is
     * before the market open, any other time resets when it is in the past, and zero always
     * resets. On a new order, any past time resets. Only change-order resets make the result true.
     */
    public boolean resetDateTimeValuesIfNeeded(SymbolData sd, boolean isChangeOrder) {
        boolean dateTimeWasReset = false;

        ParameterValueFixXml startTimeField = getStartTimeParameter();
        ParameterValueFixXml endTimeField = getEndTimeParameter();
        for (ParameterValueFixXml pvalue : parameterValues) {
            ParameterT parameter = pvalue.getParameter();
            if ((parameter instanceof ParameterDateTimeT) && !(parameter instanceof ParameterDurationT)) {
                Object value = pvalue.getParameterValue();
                if (value instanceof TimeDate) {
                    // Offset values such as "Now" are skipped, because they resolve relative to
                    // send time.
                    if (!((TimeDate) value).isFixedTime()) {
                        continue;
                    }

                    // Auto-unboxing assumes that every fixed TimeDate has a timestamp.
                    long valueMillis = ((TimeDate) value).getTimestamp();
                    boolean needsReset = false;
                    boolean isProbablyResend = false;

                    if (isChangeOrder) {
                        if (parameter.isMutableOnCxlRpl()) {
                            if (valueMillis > 0) {
                                if (pvalue == startTimeField) {
                                    if (AlgoDateTimeHelper.isTimeBeforeMarketOpen(sd, valueMillis)) {
                                        needsReset = true;
                                    }
                                }
                                else if (pvalue == endTimeField) {
                                    if (AlgoDateTimeHelper.isTimeInPast(valueMillis)) {
                                        needsReset = true;
                                    }
                                }
                                else {
                                    if (AlgoDateTimeHelper.isTimeInPast(valueMillis)) {
                                        needsReset = true;
                                    }
                                }
                            }
                            else {
                                // time value is null or zero
                                needsReset = true;
                            }
                        }

                        if (needsReset) {
                            dateTimeWasReset = true;
                        }
                    }
                    else {
                        if (AlgoDateTimeHelper.isTimeInPast(valueMillis)) {
                            // this logic assumes that if we are loading an order ticket, then dates in past have
                            // probably been ignored and reset to probable date today
                            needsReset = true;
                            isProbablyResend = true;
                        }
                    }

                    // Start and other times become the offset "Now", and the end time becomes
                    // "Close". For a new order the end time is resolved to a timestamp at once,
                    // without forcing the next day.
                    if (needsReset) {
                        if (pvalue == startTimeField) {
                            TimeDate td = new TimeDate();
                            td.setTimeOffset("Now");
                            value = td;
                        }
                        else if (pvalue == endTimeField) {
                            TimeDate td = new TimeDate();
                            td.setTimeOffset("Close");

                            if (isProbablyResend) {
                                boolean forcePlusDay = false;
                                td.resolveTimeOffsetTimestamp(forcePlusDay, sd);
                            }

                            value = td;
                        }
                        else {
                            TimeDate td = new TimeDate();
                            td.setTimeOffset("Now");
                            value = td;
                        }

                        pvalue.setParameterValue(value);
                        setDataInitialized(true);
                    }
                }
            }
        }

        return dateTimeWasReset;
    }

    /**
     * Three passes over the list. The first takes the parameter explicitly flagged as start time,
     * and the last flagged one wins because there is no break. The second takes the first
     * other-time parameter whose label is exactly "start time" or begins "effective time". The
     * third takes the first other-time parameter whose label merely begins with "start" or
     * "effective".
     */
    public ParameterValueFixXml getStartTimeParameter() {
        ParameterValueFixXml pvalueFound = null;

        if (parameterValues != null) {
            for (ParameterValueFixXml pvalue : parameterValues) {
                ParameterT parameter = pvalue.getParameter();
                if (parameter instanceof ParameterDateTimeT) {
                    if (((ParameterDateTimeT) parameter).isStartTime()) {
                        pvalueFound = pvalue;
                    }
                }
            }

            // no StartTime param found in xml - test for OTHER-TIME with Start label
            if (pvalueFound == null) {
                for (ParameterValueFixXml pvalue : parameterValues) {
                    ParameterT parameter = pvalue.getParameter();
                    if (parameter instanceof ParameterDateTimeT) {
                        if (((ParameterDateTimeT) parameter).isOtherTime()) {
                            String displayName = getDisplayParameterName(pvalue);
                            if (isStartTimeLabel(displayName, false)) {
                                pvalueFound = pvalue;
                                break;
                            }
                        }
                    }
                }
            }

            // no OTHER-TIME with specific Start Time label found in xml - test for OTHER-TIME with prefix label
            if (pvalueFound == null) {
                for (ParameterValueFixXml pvalue : parameterValues) {
                    ParameterT parameter = pvalue.getParameter();
                    if (parameter instanceof ParameterDateTimeT) {
                        if (((ParameterDateTimeT) parameter).isOtherTime()) {
                            String displayName = getDisplayParameterName(pvalue);
                            if (isStartTimeLabel(displayName, true)) {
                                pvalueFound = pvalue;
                                break;
                            }
                        }
                    }
                }
            }
        }

        return pvalueFound;
    }

    /**
     * Same three passes as the start lookup. The first takes the flagged end time, the last
     * flagged one winning. The second takes an other-time labelled exactly "end time". The third
     * takes an other-time whose label begins with "end".
     */
    public ParameterValueFixXml getEndTimeParameter() {
        ParameterValueFixXml pvalueFound = null;

        if (parameterValues != null) {
            for (ParameterValueFixXml pvalue : parameterValues) {
                ParameterT parameter = pvalue.getParameter();
                if (parameter instanceof ParameterDateTimeT) {
                    if (((ParameterDateTimeT) parameter).isEndTime()) {
                        pvalueFound = pvalue;
                    }
                }
            }

            // no EndTime param found in xml - test for OTHER-TIME with End Time label
            if (pvalueFound == null) {
                for (ParameterValueFixXml pvalue : parameterValues) {
                    ParameterT parameter = pvalue.getParameter();
                    if (parameter instanceof ParameterDateTimeT) {
                        if (((ParameterDateTimeT) parameter).isOtherTime()) {
                            String displayName = getDisplayParameterName(pvalue);
                            if (isEndTimeLabel(displayName, false)) {
                                pvalueFound = pvalue;
                                break;
                            }
                        }
                    }
                }
            }

            // no OTHER-TIME with specific End Time label found in xml - test for OTHER-TIME with prefix label
            if (pvalueFound == null) {
                for (ParameterValueFixXml pvalue : parameterValues) {
                    ParameterT parameter = pvalue.getParameter();
                    if (parameter instanceof ParameterDateTimeT) {
                        if (((ParameterDateTimeT) parameter).isOtherTime()) {
                            String displayName = getDisplayParameterName(pvalue);
                            if (isEndTimeLabel(displayName, true)) {
                                pvalueFound = pvalue;
                                break;
                            }
                        }
                    }
                }
            }
        }

        return pvalueFound;
    }

    /**
     * The label is compared after trimming, lower-casing and removing spaces, '*' and ':'. For
     * example, "*Start Time:" becomes "starttime" and matches exactly. "Effective Time (ET)"
     * becomes "effectivetime(et)", which the exact test still accepts because it checks a prefix.
     * A null label becomes "" and never matches.
     */
    private boolean isStartTimeLabel(String label, boolean prefixTest) {
        String label2 = "";
        if (label != null) {
            label2 = label.trim().toLowerCase();
            label2 = label2.replace(" ", "");
            label2 = label2.replace("*", "");
            label2 = label2.replace(":", "");
        }

        boolean found = false;
        if (prefixTest) {
            found = label2.startsWith("start");
            if (!found) {
                found = label2.startsWith("effective");
            }
        }
        else {
            found = "starttime".equals(label2);
            if (!found) {
                found = label2.startsWith("effectivetime");
            }
        }
        return found;
    }

    /**
     * Uses the same normalisation as the start test. "End Time:" becomes "endtime" for the exact
     * test. The prefix test accepts any label beginning with "end".
     */
    private boolean isEndTimeLabel(String label, boolean prefixTest) {
        String label2 = "";
        if (label != null) {
            label2 = label.trim().toLowerCase();
            label2 = label2.replace(" ", "");
            label2 = label2.replace("*", "");
            label2 = label2.replace(":", "");
        }

        boolean found = false;
        if (prefixTest) {
            found = label2.startsWith("end");
        }
        else {
            found = "endtime".equals(label2);
        }
        return found;
    }

    /**
     * Built from getParameters(). The two methods below differ only in the parameter list they
     * pass in.
     */
    public HashMap<String, ParameterT> getParameterMapNoLegs(final boolean includeNegNullFixTag) {
        return initParameterMap(strategyT.getParameters(), includeNegNullFixTag);
    }

    public HashMap<String, ParameterT> getParameterMapIncludeLegs(final boolean includeNegNullFixTag) {
        return initParameterMap(strategyT.getParametersIncludeLegs(), includeNegNullFixTag);
    }

    public HashMap<String, ParameterT> getParameterMapLegsOnly(final boolean includeNegNullFixTag) {
        return initParameterMap(strategyT.getParametersLegsOnly(), includeNegNullFixTag);
    }

    /**
     * Constants and FIX-defined parameters are always left out. Only positive tags are kept,
     * unless includeNegNullFixTag admits null or non-positive tags too. The identifier and version
     * tags are always left out. A null tag passes those last two tests, because equals(null) is
     * false. Parameters with duplicate names keep the last one.
     */
    private HashMap<String, ParameterT> initParameterMap(List<ParameterT> parameterList,
            final boolean includeNegNullFixTag) {
        HashMap<String, ParameterT> map = new HashMap<String, ParameterT>();
        if (parameterList != null) {
            for (ParameterT parameter : parameterList) {
                if (parameter.hasConstantValue()) {
                    continue;
                }

                // parameters defined by FIX are not part of the parameter map
                if (parameter.isDefinedByFIX()) {
                    continue;
                }

                Integer fixTag = parameter.getFixTag();
                if (((fixTag != null) && (fixTag > 0)) || includeNegNullFixTag) {
                    Integer strategyTag = strategyT.getStrategyIdentifierTag();
                    if (strategyTag != null) {
                        if (strategyTag.equals(fixTag)) {
                            continue;
                        }
                    }

                    Integer strategyVersionTag = strategyT.getStrategyVersionIdentifierTag();
                    if (strategyVersionTag != null) {
                        if (strategyVersionTag.equals(fixTag)) {
                            continue;
                        }
                    }

                    String parameterName = parameter.getName();
                    map.put(parameterName, parameter);
                }
            }
        }
        return map;
    }

    public Map<String, String> getDisplayNameValueMap(boolean adjustForSendIfNeeded, boolean includeEmptyAndNull,
            boolean markRequiredNamesWithAsterisk) {
        return getDisplayNameValueMap(adjustForSendIfNeeded, includeEmptyAndNull, markRequiredNamesWithAsterisk, null,
                false);
    }

    /**
     * Entries keep list order because the map is a LinkedHashMap. Values are skipped when they are
     * constant, FIX-defined or non-positive. Null tags are skipped when the definition lacks 957
     * support. The field set filters only non-null tags. For example, include set {7001} keeps
     * 7001, drops 7002 and keeps null tags. Duplicate display names get suffixes: "Price", "Price
     * [2]", "Price [3]".
     */
    public Map<String, String> getDisplayNameValueMap(boolean adjustForSendIfNeeded, boolean includeEmptyAndNull,
            boolean markRequiredNamesWithAsterisk, Set<Integer> includeExcludeFields, boolean isExcludeFields) {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        if ((parameterValues != null) && (parameterValues.size() > 0)) {
            for (ParameterValueFixXml pvalue : parameterValues) {
                if (pvalue.isConstant() || pvalue.getParameter().isDefinedByFIX()) {
                    continue;
                }

                Integer fixTag = pvalue.getFixTag();
                // && binds tighter than ||, so the set filter is one clause. It needs a non-null
                // tag and a non-empty set, and then tests membership according to isExcludeFields.
                if (((fixTag != null) && (fixTag <= 0)) || ((!strategyT.isTag957Supported() && (fixTag == null)))
                        || ((fixTag != null) && (includeExcludeFields != null) && !includeExcludeFields.isEmpty())
                        && (isExcludeFields ? includeExcludeFields.contains(fixTag) : !includeExcludeFields
                                .contains(fixTag))) {
                    continue;
                }

                String displayName = getDisplayParameterName(pvalue);
                if (displayName != null) {
                    // The asterisk is added before the duplicate check, so "*Price" and "Price"
                    // count as different names.
                    if (markRequiredNamesWithAsterisk && pvalue.isRequired()) {
                        displayName = '*' + displayName;
                    }
                    // duplicate name check...
                    String tmpName = displayName;
                    int num = 2;
                    while (map.containsKey(tmpName)) {
                        tmpName = displayName + " [" + num + "]";
                        num++;
                    }

                    displayName = tmpName;

                    String displayValue = getDisplayParameterValue(pvalue);

                    if (((displayValue != null) && (displayValue.length() > 0)) || includeEmptyAndNull) {
                        if (displayValue == null) {
                            displayValue = "";
                        }

                        map.put(displayName, displayValue);
                    }
                }
            }
        }

        return map;
    }

    /**
     * Prefers the definition's display name and falls back to the value's own. The name is cut at
     * the first '(', trimmed, and has one trailing ':' removed. For example, "Start Time (ET):"
     * gives "Start Time", and "Limit:" gives "Limit".
     */
    protected String getDisplayParameterName(ParameterValueFixXml pvalue) {
        String displayName = null;

        if (strategyT != null) {
            displayName = strategyT.getParameterDisplayName(pvalue.getName());
        }

        if ((displayName == null) || (displayName.length() == 0)) {
            displayName = pvalue.getDisplayName();
        }

        if (displayName != null) {
            int index = displayName.indexOf('(');
            if (index != -1) {
                displayName = displayName.substring(0, index);
            }

            displayName = displayName.trim();

            if (displayName.endsWith(":")) {
                index = displayName.length() - 1;
                displayName = displayName.substring(0, index);
            }
        }

        return displayName;
    }

    /**
     * For an enum parameter, a string value is mapped to its item's display text. When that
     * mapping yields nothing, or the parameter has no enum items, the value's own display value is
     * used. The value's parameter must be non-null.
     */
    private String getDisplayParameterValue(ParameterValueFixXml pvalue) {
        String displayValue = null;

        if (pvalue != null) {
            ParameterT parameter = pvalue.getParameter();
            if (parameter.hasEnumItems()) {
                if (strategyT != null) {
                    Object obj = pvalue.getParameterValue();
                    if (obj instanceof String) {
                        displayValue = strategyT.getParameterEnumDisplayValue(pvalue.getName(), (String) obj);
                    }
                }
            }

            if (displayValue == null) {
                displayValue = pvalue.getDisplayValue();
            }
        }

        return displayValue;
    }

    /**
     * Writes a table into the log and then prints every entry in the log. That includes entries
     * added before this call, such as validation messages. A null log is replaced by a new empty
     * one.
     */
    public void printParameterValues(AlgoLog log) {
        if (log == null) {
            log = new AlgoLog();
        }

        log.info("");
        log.info("[" + strategyT.getDisplayName() + "] Strategy - Parameter Values");
        log.info("----------------------------------------------------------------");
        if ((parameterValues == null) || (parameterValues.size() == 0)) {
            log.info("(no parameters)");
        }
        else {
            for (ParameterValueFixXml pvalue : parameterValues) {
                Integer fixTag = pvalue.getFixTag();
                // The tag column shows "----" for no tag and is wrapped in parentheses for
                // FIX-defined parameters. Non-negative and missing tags get a leading space, so a
                // "-5" lines up with " 5".
                String tag = fixTag == null ? "----" : fixTag.toString();
                if ((fixTag != null) && pvalue.getParameter().isDefinedByFIX()) {
                    tag = '(' + tag + ')';
                }

                if ((fixTag == null) || (fixTag >= 0)) {
                    tag = ' ' + tag;
                }

                log.info(pad(tag, 6) + " :  " + pad(pvalue.getDisplayName(), 40) + " :  " + pvalue.getWireValue());
            }
        }

        log.info("");
        if ((controlStateString != null) && (controlStateString.length() > 0)) {
            log.info("State controls: " + controlStateString);
            log.info("");
        }

        // print out any warnings/error messages from above...
        List<AlgoLog.Entry> entries = log.getLogEntryList();
        for (AlgoLog.Entry entry : entries) {
            // ignore printing out exception stack traces...
            StringOut.println(entry.getMessage());
        }
    }

    /**
     * Pads with spaces to exactly lengthNeeded. A longer string is cut to lengthNeeded - 3
     * characters plus "...". For example, pad("12345", 6) gives "12345 ", and pad("1234567", 6)
     * gives "123...". A null string is shown as "null".
     */
    private static String pad(String string, int lengthNeeded) {
        if (string == null) {
            string = "null";
        }

        StringBuilder builder = new StringBuilder(lengthNeeded);
        builder.append(string);
        while (builder.length() < lengthNeeded) {
            builder.append(" ");
        }

        if (builder.length() > lengthNeeded) {
            builder.setLength(lengthNeeded - 3);
            builder.append("...");
        }

        return builder.toString();
    }

    /**
     * True when the list has at least one value, including constant or FIX-defined ones.
     */
    public boolean hasAlgoParameters() {
        if ((parameterValues != null) && (parameterValues.size() > 0)) {
            return true;
        }

        return false;
    }

    /**
     * Always returns a new empty list, so a batch edit finds nothing to edit here.
     */
    public List<AlgoBatchEditParameter> getBatchEditableParameters(final boolean isChangeTicket,
            final boolean markRequiredNamesWithAsterisk) {
        return new ArrayList<AlgoBatchEditParameter>();
    }

    public void applyBatchEditUpdates(List<AlgoBatchEditParameter> batchEditedParameters) {
        // NOOP
    }

    /**
     * Passes false, so date and time values are parsed in each parameter's wire time zone.
     */
    public boolean loadFromPipedImport(final String parameterValues) {
        return loadFromPipedImport(parameterValues, false);
    }

    /**
     * Reads "name=value | name2=value2 | ~ctl=state". Each token splits at its first '=' and both
     * sides are trimmed. Tokens without '=' or with an empty name are ignored. Names starting with
     * '~' are control states, and the rest are parameters. Any parameter that fails to load makes
     * the result false, but the others are still applied. An empty input just clears the values
     * and returns true.
     */
    public boolean loadFromPipedImport(final String parameterValues, final boolean dateTimeValuesUseLocalTimeZone) {
        clearParameterValues();

        boolean allValuesSet = true;
        if ((parameterValues != null) && (parameterValues.length() > 0)) {
            StringOut.println("Loading Algo Parameters for import: " + parameterValues);

            HashMap<String, String> map = new HashMap<String, String>();
            HashMap<String, String> controls = new HashMap<String, String>();

            // The pipe is escaped because split takes a regular expression.
            String[] tokens = parameterValues.split("\\|");
            for (String token : tokens) {
                int equals = token.indexOf("=");
                if (equals != -1) {
                    String name = token.substring(0, equals);
                    String value = token.substring(equals + 1);

                    name = name.trim();
                    value = value.trim();

                    if (name.length() > 0) {
                        if (name.charAt(0) == '~') // controls {id:=value} pair
                        {
                            // The '~' is dropped, so "~ctl1=true" is stored as ctl1 → "true". A
                            // repeated name keeps its last value.
                            controls.put(name.substring(1), value);
                        }
                        else {
                            map.put(name, value);
                        }
                    }
                }
            }

            controlStateString = null;

            // loading import format "controlStates"
            if (controls.size() > 0) {
                StringBuilder buffer = new StringBuilder();

                // HashMap iteration order is unspecified, so the order of entries in the joined
                // control-state string is unspecified. "ctl1" with "true" becomes "ctl1:=true",
                // and later entries are joined after "~{".
                for (String name : controls.keySet()) {
                    String value = controls.get(name);

                    if (buffer.length() > 0) {
                        buffer.append("~{");
                    }

                    buffer.append(name).append(":=").append(value);
                }

                controlStateString = buffer.toString();
            }

            // loading import format "parameters"
            if (map.size() > 0) {
                // Each name is resolved by parameter name, then by FIX tag text, then by display
                // name, all ignoring case.
                for (String parmName : map.keySet()) {
                    String value = map.get(parmName);
                    if (!loadExternalParameterValue(parmName, value, dateTimeValuesUseLocalTimeZone)) {
                        StringOut.println("Error loading Algo Parameter: " + parmName + '=' + value);
                        allValuesSet = false;
                    }
                }
            }
        }

        setDataInitialized(true);

        return allValuesSet;
    }

    /**
     * A name starting with '~' is appended to the control states and never fails for a non-null
     * value. Any other name is loaded as a parameter in its wire time zone, and a failure is
     * printed.
     */
    public boolean setSDKParameterValue(String pname, Object value) {
        if ((pname != null) && pname.startsWith("~")) // control states
        {
            return appendSDKControlStateValue(pname, value);
        }

        boolean valueSet = loadExternalParameterValue(pname, value, false);
        if (!valueSet) {
            StringOut.println("Error setting Algo Parameter: " + pname + '=' + value);
        }

        return valueSet;
    }

    /**
     * Appends and never replaces: an existing entry with the same id stays. For example, with
     * state "a:=1", the name "~ctl1" and the value true give "a:=1~{ctl1:=true". A null name or
     * value, or a name without the leading '~', returns false.
     */
    private boolean appendSDKControlStateValue(String name, Object value) {
        if ((name == null) || (value == null)) {
            return false;
        }

        if (name.charAt(0) != '~') {
            return false;
        }

        name = name.substring(1);
        String valueStr = value.toString();

        StringBuilder buffer = new StringBuilder();
        if (controlStateString != null) {
            buffer.append(controlStateString);
        }

        if (buffer.length() > 0) {
            buffer.append("~{");
        }

        buffer.append(name).append(":=").append(valueStr);
        controlStateString = buffer.toString();
        return true;
    }

    private boolean loadExternalParameterValue(String pname, Object value, boolean dateTimeValuesUseLocalTimeZone) {
        ParameterValueFixXml pvalue = findParameterValueObject(pname);
        return loadExternalParameterValue(pvalue, pname, value, dateTimeValuesUseLocalTimeZone);
    }

    /**
     * A null value clears the wire value and counts as set. Enum values match item wire values
     * first and display names second, ignoring case, and store the item's wire value. If nothing
     * matches, a string value is still stored as given, but false is returned. Date and time
     * values keep offsets as offset strings and turn fixed times into wire format. Other types go
     * through parameterValueToWireValue.
     */
    protected boolean loadExternalParameterValue(ParameterValueFixXml pvalue, String pname, Object value,
            boolean dateTimeValuesUseLocalTimeZone) {
        boolean valueSet = false;

        try {
            if (pvalue != null) {
                ParameterT parameter = pvalue.getParameter();
                if (value == null) {
                    pvalue.setWireValue(null);
                    valueSet = true;
                }
                else if (parameter != null) {
                    String wireValue = null;

                    if (value instanceof String) {
                        // This raw string stays as the wire value whenever the branches below
                        // produce nothing better, for example an unmatched enum or an unparsable
                        // date.
                        wireValue = (String) value;
                    }

                    // be sure that we are setting values of type "value" field of the ENUM-ITEM - NOT the "display" field of the
                    // ENUM-ITEM!
                    if (parameter.hasEnumItems()) {
                        String svalue = value.toString();

                        // check wire-values first...
                        List<EnumItemT> pEnumList = parameter.getEnumItems();
                        for (EnumItemT item : pEnumList) {
                            String wvalue = item.getWireValue();
                            if ((wvalue != null) && wvalue.equalsIgnoreCase(svalue)) {
                                wireValue = wvalue;
                                valueSet = true;
                                break;
                            }
                        }

                        // then check display values second...
                        if (!valueSet) {
                            for (EnumItemT item : pEnumList) {
                                String itemDisplayName = item.getDisplayName();
                                if ((itemDisplayName != null) && itemDisplayName.equalsIgnoreCase(svalue)) {
                                    wireValue = item.getWireValue();
                                    valueSet = true;
                                    break;
                                }
                            }
                        }

                        // no match found after checking all enum items of the parameter
                        if (!valueSet) {
                            StringOut.println("Could not find item value matching \"" + svalue + "\" for parameter "
                                    + pname);
                        }
                    }
                    else {
                        // for dateTime parameter types, we need to properly parse string containing date/time
                        if (parameter instanceof ParameterDateTimeT) {
                            TimeZone tz = ((ParameterDateTimeT) parameter).getWireTimeZone();
                            // A null time zone makes toTimeStampValue parse the value in local
                            // time instead of the parameter's wire zone.
                            if (dateTimeValuesUseLocalTimeZone) {
                                tz = null;
                            }
                            TimeDate timedate = FXAlgoUtil.toTimeStampValue(value,
                                    ((ParameterDateTimeT) parameter).getFormatString(), tz);
                            if (timedate != null) {
                                if (timedate.isOffsetTime()) {
                                    wireValue = timedate.getTimeOffsetString();
                                }
                                else {
                                    wireValue = ((ParameterDateTimeT) parameter).toWireValue(timedate);
                                }
                            }
                        }
                        else {
                            wireValue = parameter.parameterValueToWireValue(value, null);
                        }

                        // Marked as set even when date parsing returned null. In that case the raw
                        // string, or null for a non-string value, is written.
                        valueSet = true;
                    }

                    if (wireValue != null) {
                        pvalue.setWireValue(wireValue);
                    }
                    else {
                        pvalue.setWireValue(null);
                    }
                }
            }
            else {
                StringOut.println("Could not find parameter information for parameter " + pname);
            }
        }
        catch (Exception e) {
            StringOut.printException(e);
        }

        return valueSet;
    }

    /**
     * Tries three lookups in order, each ignoring case: parameter name, FIX tag as text (for
     * example "7001"), then display name through the cached map. The first hit wins. A null or
     * empty name, or an empty list, returns null.
     */
    private ParameterValueFixXml findParameterValueObject(String pname) {
        ParameterValueFixXml foundParameterValue = null;

        if (pname != null && pname.length() > 0 && parameterValues != null && parameterValues.size() > 0) {
            try {
                // (1) find by NAME
                for (ParameterValueFixXml pvalue : parameterValues) {
                    ParameterT parameter = pvalue.getParameter();

                    if (parameter != null && pname.equalsIgnoreCase(parameter.getName())) {
                        foundParameterValue = pvalue;
                        break;
                    }
                }

                // (2) find by FIX TAG
                if (foundParameterValue == null) {
                    for (ParameterValueFixXml pvalue : parameterValues) {
                        ParameterT parameter = pvalue.getParameter();

                        if (parameter != null) {
                            Integer fixTag = parameter.getFixTag();
                            if (fixTag != null) {
                                String fixTagStr = fixTag.toString();
                                if (pname.equalsIgnoreCase(fixTagStr)) {
                                    foundParameterValue = pvalue;
                                    break;
                                }
                            }
                        }
                    }
                }

                // (3) find by DISPLAY NAME
                if (foundParameterValue == null) {
                    // The map gives parameter names, not value objects, so the matching value is
                    // looked up again in the current list.
                    Map<String, String> displayNameParameterNameMap = getDisplayNameParameterNameMap();
                    for (String displayName : displayNameParameterNameMap.keySet()) {
                        if (pname.equalsIgnoreCase(displayName)) {
                            String paramName = displayNameParameterNameMap.get(displayName);

                            for (ParameterValueFixXml pvalue : parameterValues) {
                                ParameterT parameter = pvalue.getParameter();
                                if (parameter != null && paramName.equalsIgnoreCase(parameter.getName())) {
                                    foundParameterValue = pvalue;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
                StringOut.printException(e);
            }
        }

        return foundParameterValue;
    }

    /**
     * Built on first use and never rebuilt. It maps to parameter names from the definition, so it
     * still works after clearParameterValues replaces the value objects.
     */
    private Map<String, String> displayNameParameterNameMap = null;

    /**
     * Uses the same filters as getDisplayNameValueMap without the field set, so names found here
     * are the ones a user sees there. Duplicate display names keep the last parameter.
     */
    private Map<String, String> getDisplayNameParameterNameMap() {
        if (displayNameParameterNameMap == null) {
            LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
            if ((parameterValues != null) && (parameterValues.size() > 0)) {
                for (ParameterValueFixXml pvalue : parameterValues) {
                    if (pvalue.isConstant() || pvalue.getParameter().isDefinedByFIX()) {
                        continue;
                    }

                    Integer fixTag = pvalue.getFixTag();
                    if (((fixTag != null) && (fixTag <= 0)) || ((!strategyT.isTag957Supported() && (fixTag == null)))) {
                        continue;
                    }

                    String displayName = getDisplayParameterName(pvalue);
                    if (displayName != null) {
                        map.put(displayName, pvalue.getParameter().getName());
                    }
                }
            }

            displayNameParameterNameMap = map;
        }

        return displayNameParameterNameMap;
    }

    /**
     * Builds a string in the format loadFromPipedImport reads. Parameter order is unspecified
     * because the map is a HashMap. Control states are split on "~{" and each "id:=state" becomes
     * "~id=state". For example, "a:=1~{b:=2" adds "~a=1 | ~b=2".
     */
    public String getExamplePipedImportString() {
        HashMap<String, String> nameValueMap = new HashMap<String, String>();
        for (ParameterValueFixXml pvalue : parameterValues) {
            getExampleImportString(pvalue, nameValueMap);
        }

        StringBuilder builder = new StringBuilder();
        for (String parameterName : nameValueMap.keySet()) {
            String wireValue = nameValueMap.get(parameterName);
            if (wireValue != null) {
                if (builder.length() > 0) {
                    builder.append(" | ");
                }
                builder.append(parameterName).append('=').append(wireValue);
            }
        }

        String controlStates = controlStateString;
        if ((controlStates != null) && (controlStates.length() > 0)) {
            // Both characters are escaped because split takes a regular expression and '{' is
            // special there.
            String[] list = controlStates.split("\\~\\{");
            for (String stateString : list) {
                int index = stateString.indexOf(":=");
                if (index != -1) {
                    String compID = stateString.substring(0, index);
                    String compState = stateString.substring(index + 2);
                    if (builder.length() > 0) {
                        builder.append(" | ");
                    }
                    builder.append('~').append(compID).append('=').append(compState);
                }
            }
        }

        return builder.toString();
    }

    /**
     * Adds a name-to-wire-value pair only for parameters that are not FIX-defined, not constant
     * and not negative-tagged, and whose name and wire value are both non-empty. A later value
     * with the same name overwrites an earlier one.
     */
    protected static void getExampleImportString(ParameterValueFixXml pvalue, HashMap<String, String> nameValueMap) {
        if (pvalue == null) {
            return;
        }

        ParameterT parameter = pvalue.getParameter();
        if (parameter == null) {
            return;
        }

        // skip parameters defined by FIX
        if (parameter.isDefinedByFIX()) {
            return;
        }

        if (parameter.hasConstantValue()) {
            return;
        }

        String name = pvalue.getName();
        String wireValue = pvalue.getWireValue();
        Integer tag = pvalue.getFixTag();
        if (Util.isEmpty(name) || Util.isEmpty(wireValue)) {
            return;
        }

        if ((tag != null) && (tag < 0)) {
            return;
        }

        nameValueMap.put(name, wireValue);
    }
}
