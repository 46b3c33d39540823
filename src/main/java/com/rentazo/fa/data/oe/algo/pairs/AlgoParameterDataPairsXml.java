/*
 * Holds the algo parameter values for a two-leg pairs strategy. Parent-order values are kept by
 * the superclass, and this class adds one list of values per leg, built from the strategy's
 * leg-only parameters. Outgoing messages also get extra field 1097 strings of the form
 * name~tag=value for the pair ID, leg count and leg number, each written only when the strategy
 * supplies a positive tag. validate, getParameterValuesHashMap and prepareLegValuesForOrder read
 * legs directly, so clearLegParameterValues (run by clearParameterValues) must have built the legs
 * before they are called.
 */
package com.rentazo.fa.data.oe.algo.pairs;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.algo.AlgoBatchEditParameter;
import com.rentazo.fa.data.oe.algo.AlgoLog;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.fixatdl.AlgoParameterDataFixXml;
import com.rentazo.fa.data.oe.algo.fixatdl.FXAlgoUtil;
import com.rentazo.fa.data.oe.algo.fixatdl.ParameterValueFixXml;
import com.rentazo.fa.data.oe.algo.fixatdl.rules.TicketBridge;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterBooleanT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterT;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AlgoParameterDataPairsXml extends AlgoParameterDataFixXml
{
    // map to field 1097
    public static final String LEG_COUNT_STR = "LegCount";

    // map to field 1097
    public static final String PAIR_ID_STR = "PairID";

    // map to field 1097
    public static final String LEG_NUMBER_STR = "LegNum";

    /**
     * One static list shared by every instance and passed to the superclass constructor. The
     * static block fills it when the class loads, before any constructor can run.
     */
    private static List<String> systemParameters = new ArrayList<String>();
    /**
     * Stays null until clearLegParameterValues runs. Index 0 is the first leg and index 1 is the
     * second.
     */
    private List<LegData> legs = null;


    static
    {
        systemParameters.add(LEG_COUNT_STR);
        systemParameters.add(LEG_NUMBER_STR);
        systemParameters.add(PAIR_ID_STR);
    }

    /**
     * Inner class holding one leg's values. The list is a CopyOnWriteArrayList, so a loop over it
     * works on a snapshot and does not fail if the list changes during the loop.
     */
    class LegData
    {
        public final List<ParameterValueFixXml> legParameterValues = new CopyOnWriteArrayList<ParameterValueFixXml>();

    }


    public AlgoParameterDataPairsXml(AlgoStrategyPairsXml algoStrategy)
    {
        super(algoStrategy, systemParameters);
    }

    // pairs always have two legs
    public int getLegCount()
    {
        return 2;
    }


    public List<ParameterValueFixXml> getLegParameterValues(int legIndex)
    {
        // Returns the live leg list, so callers that change it change the leg itself. If legs is
        // not built yet, or the index is out of range (for example 2), the result is null. Callers
        // below that loop over the result directly, so they need a valid index.
        if (legs != null && legIndex >= 0 && legIndex < legs.size())
        {
            return legs.get(legIndex).legParameterValues;
        }

        return null;
    }


    @Override
    public void dispose()
    {
        // The leg list object is emptied but kept, so a later clearLegParameterValues reuses it
        // instead of making a new one.
        super.dispose();

        if (legs != null)
        {
            for (LegData leg : legs)
            {
                leg.legParameterValues.clear();
            }

            legs.clear();
        }

    }

    public void deleteAlgoFields(OEMessage message)
    {
        // Calls a static helper on the message. The outcome does not depend on this instance's
        // stored values.
        AlgoParameterDataFixXml.deleteAlgoParameterFields(message);
    }


    // most logic done in clearParameterValues. subclass should call the super if needed
    @Override
    protected void initDefaultValues()
    {
        super.initDefaultValues();
    }


    @Override
    public boolean hasAlgoParameters()
    {
        return super.hasAlgoParameters() || hasLegAlgoParameters();
    }

    public boolean hasLegAlgoParameters()
    {
        // Only leg 0 is checked. clearLegParameterValues gives both legs one value per parameter
        // from the same list, so the two legs always have the same size.
        if (legs != null && !legs.isEmpty())
        {
            LegData leg = legs.get(0);

            return leg.legParameterValues != null && !leg.legParameterValues.isEmpty();
        }

        return false;
    }


    @Override
    public List<Integer> getAllParameterFieldIDs()
    {
        return super.getAllParameterFieldIDs();
    }

    @Override
    public void clearParameterValues()
    {
        // Parent values are reset first, then both legs are rebuilt from the strategy.
        super.clearParameterValues();

        clearLegParameterValues();

    }

    public void clearLegParameterValues()
    {
        // An existing list is reused and emptied, and the old LegData objects are dropped.
        if (legs != null)
        {
            legs.clear();
        }
        else
        {
            legs = new ArrayList<LegData>();
        }

        // Always builds exactly two legs, which matches getLegCount.
        for (int legIndex = 0; legIndex < 2; legIndex++)
        {
            LegData leg = new LegData();

            legs.add(leg);
        }

        // Each leg gets its own ParameterValueFixXml for every leg parameter, so a value set on
        // one leg never shows up on the other. For example, 3 leg parameters give 6 value objects,
        // in the same parameter order in each leg.
        List<ParameterT> parameterList = strategyT.getParametersLegsOnly();

        if (parameterList != null)
        {
            for (ParameterT parameter : parameterList)
            {
                for (LegData leg : legs)
                {
                    ParameterValueFixXml pvalue = new ParameterValueFixXml(parameter);

                    leg.legParameterValues.add(pvalue);
                }
            }
        }


    }


    @Override
    public boolean loadFrom(SettingsData settingsData)
    {
        return super.loadFrom(settingsData);
    }


    @Override
    public void loadFrom(OrderAttributes attributes)
    {
        super.loadFrom(attributes);
        // we don't support leg parms in OrderAttributes
    }

    @Override
    public void loadFrom(OrderMessage message, boolean isChangeOrder)
    {
        super.loadFrom(message, isChangeOrder);
    }


    public void loadFrom(OrderMessage message, boolean isChangeOrder, int legIndex)
    {
        // A null message leaves the leg values unchanged.
        if (message == null)
        {
            return;
        }

        // The message's parameters are parsed into a name to wire value map. Leg parameters whose
        // exact name is missing from the map keep their current values.
        HashMap<String, String> valuesMap = parseParameterValues(message);

        for (ParameterValueFixXml pvalue : getLegParameterValues(legIndex))
        {
            if (valuesMap.containsKey(pvalue.getName()))
            {
                String wireValue = valuesMap.get(pvalue.getName());

                pvalue.setWireValue(wireValue);
            }
        }
    }

    @Override
    public void loadFrom(AlgoStrategy fromStrategy)
    {
        super.loadFrom(fromStrategy);
    }


    @Override
    public void saveTo(SettingsData settingsData)
    {
        super.saveTo(settingsData);
    }


    @Override
    public void saveTo(OrderAttributes attributes, SymbolData symbolData)
    {
        super.saveTo(attributes, symbolData);
    }


    @Override
    public void saveTo(OEMessage message, SymbolData symbolData, boolean isChangeOrder,
            boolean adjustDatesToNextDayIfAfterMarket)
    {
        super.saveTo(message, symbolData, isChangeOrder, adjustDatesToNextDayIfAfterMarket);
    }


    // parent order
    public void addPairParentOrderValues(OEMessage message, String pairID, boolean isSetup)
    {
        // The pair ID field is written first, then the leg count, which is always 2 here.
        addPairID(message, pairID);
        addTotalLegs(message, getLegCount());
    }

    public void setSetupUnwindParameterValue(boolean isSetup)
    {
        // A null strategy leaves the values unchanged.
        AlgoStrategyPairsXml strategy = (AlgoStrategyPairsXml) getAlgoStrategy();

        if (strategy == null)
        {
            return;
        }

        // Names the boolean parameter among the parent-level values that marks a setup or an
        // unwind. A null or empty name means the strategy has no such parameter.
        String parm = strategy.getSetupUnwindParameterName();

        if (parm == null || parm.isEmpty())
        {
            // strategy does not have a special boolean parameter for this
            return;
        }


        ParameterValueFixXml pvalue = getParameterValue(parm);
        if (pvalue == null)
        {
            return;
        }

        // Any other parameter type is logged and left unchanged.
        if (!(pvalue.getParameter() instanceof ParameterBooleanT))
        {
            StringOut.println("Setup/Unwind parameter must be a Boolean parameter type");
            return;
        }

        ParameterBooleanT parameter = (ParameterBooleanT) pvalue.getParameter();

        Object value;
        String displayValue;
        String wireValue;
        String label;

        // Both branches use the same label. Only the typed value, the display text and the wire
        // value change, and the wire value is the true or false wire value declared on the boolean
        // parameter.
        if (isSetup)
        {
            label = "IsSetup";
            value = Boolean.TRUE;

            displayValue = Boolean.TRUE.toString();
            wireValue = parameter.getTrueWireValue();
        }
        else
        {
            label = "IsSetup";
            value = Boolean.FALSE;

            displayValue = Boolean.FALSE.toString();
            wireValue = parameter.getFalseWireValue();
        }

        wireValue = FXAlgoUtil.checkNullValueString(wireValue);

        // The wire and typed values, the display value and the display name are all set together,
        // so the parameter shows the setup/unwind choice in the same way the order sends it.
        pvalue.setValues(wireValue, value);
        pvalue.setDisplayValue(displayValue);
        pvalue.setDisplayName(label);


    }


    // leg message
    public void addLegOrderValues(int legIndex, boolean isChangeOrder, OEMessage legMessage)
    {
        // Uses the values stored for this leg. An invalid index passes a null list on to the
        // superclass.
        List<ParameterValueFixXml> legParameterValues = getLegParameterValues(legIndex);

        addLegOrderValues(legParameterValues, legIndex, isChangeOrder, legMessage);
    }


    public void addSDKLegOrderValues(int legIndex, HashMap<String, Object> legMap, OEMessage legMessage)
    {
        // Each map entry is matched to a leg value by parameter name, then FIX tag, then display
        // name, and the result is given to loadExternalParameterValue, which may receive null when
        // nothing matched. After that the leg fields are added as a new order, not a change order.
        List<ParameterValueFixXml> legparams = getLegParameterValues(legIndex);

        for (String parmName : legMap.keySet())
        {
            Object value = legMap.get(parmName);

            ParameterValueFixXml parm = findParameterValueObject(legparams, parmName);

            loadExternalParameterValue(parm, parmName, value, false);
        }

        addLegOrderValues(legparams, legIndex, false, legMessage);
    }

    public void addLegOrderValues(List<ParameterValueFixXml> legParameterValues, int legIndex,
            boolean isChangeOrder, OEMessage legMessage)
    {
        // Leg numbers on the message start at 1: leg index 0 is sent as LegNum 1, and index 1 as
        // LegNum 2.
        addLegSeqNum(legMessage, legIndex + 1);

        super.addParameterValueFields(legMessage, legParameterValues, isChangeOrder);
    }

    public void addPairID(OEMessage message, String pairID)
    {
        // tag comes from the strategy xml settings
        Integer commonIDTag = strategyT.getCommonIDTag();

        // Nothing is written when the strategy has no tag, or a tag of 0 or less. For example,
        // with tag 9000 and pairID P1, the field text is PairID~9000=P1.
        if (commonIDTag != null && commonIDTag > 0)
        {
            OEFieldString field = new OEFieldString(1097, PAIR_ID_STR
                    + "~" + commonIDTag + "=" + pairID);

            message.addField(field);
        }
    }

    public String getPairCommonID(OrderMessage message)
    {
        String pairID = null;

        Integer commonIDTag = strategyT.getCommonIDTag();

        // Reverses addPairID. Without a positive tag the result is always null.
        if (commonIDTag != null && commonIDTag > 0)
        {
            String prefix = PAIR_ID_STR + "~" + commonIDTag + "=";

            // there may be multiple custom fields, so we iterate
            Iterable<OEField> xmlFields = message.getOEFields(1097);
            if (xmlFields != null)
            {
                // The loop does not stop at the first hit, so if several fields carry the prefix,
                // the last one wins. For example, the field PairID~9000=P1 with tag 9000 gives P1,
                // and PairID~9000= gives null.
                for (OEField field : xmlFields)
                {
                    String fieldString = field.getDataAsString();

                    if (fieldString != null && fieldString.startsWith(prefix))
                    {
                        pairID = fieldString.substring(prefix.length());

                        if (pairID.length() == 0)
                        {
                            pairID = null;
                        }
                    }
                }
            }
        }

        return pairID;
    }

    public void addTotalLegs(OEMessage message, int legCount)
    {
        // tag comes from the strategy xml settings
        Integer totalOrdersTag = strategyT.getTotalOrdersTag();

        // Same pattern as addPairID. For example, with tag 9001 and a leg count of 2, the field
        // text is LegCount~9001=2.
        if (totalOrdersTag != null && totalOrdersTag > 0)
        {
            OEFieldString field = new OEFieldString(1097, LEG_COUNT_STR
                    + "~" + totalOrdersTag + "=" + Integer.toString(legCount));

            message.addField(field);
        }
    }


    public void addLegSeqNum(OEMessage message, int legNum)
    {
        // tag comes from the strategy xml settings
        Integer tag = strategyT.getOrderSequenceTag();

        // Skipped when the tag is null or 0 or less. Otherwise, with tag 9002 and legNum 1, the
        // field text is LegNum~9002=1.
        if (tag != null && tag > 0)
        {
            OEFieldString field = new OEFieldString(1097,
                    LEG_NUMBER_STR + "~" + tag + "=" + Integer.toString(legNum));

            message.addField(field);
        }
    }


    // transfer between orders
    @Override
    public void transfer(OrderAttributes fromAttributes, OEMessage toMessage, SymbolData symbolData,
            boolean adjustDatesToNextDayIfAfterMarket)
    {
        super.transfer(fromAttributes, toMessage, symbolData, adjustDatesToNextDayIfAfterMarket);

        // no pair id
        // no leg seq number
    }


    @Override
    public boolean resetDateTimeValuesIfNeeded(SymbolData symbolData, boolean isChangeOrder)
    {
        return super.resetDateTimeValuesIfNeeded(symbolData, isChangeOrder);
    }


    @Override
    public void prepareValuesForOrder(SymbolData symbolData, boolean adjustDatesToNextDayIfAfterMarket)
    {
        super.prepareValuesForOrder(symbolData, adjustDatesToNextDayIfAfterMarket);
    }

    public void prepareLegValuesForOrder(int legIndex, SymbolData legSymbolData,
            boolean adjustDatesToNextDayIfAfterMarket)
    {
        // Unlike getLegParameterValues, this indexes legs directly. The index must be 0 or 1, with
        // legs already built, or List.get throws.
        super.prepareValuesForOrder(legs.get(legIndex).legParameterValues, legSymbolData,
                adjustDatesToNextDayIfAfterMarket);
    }

    // algo validation can create warnings and rejects in the log object
    @Override
    public boolean validate(AlgoLog log, boolean isTemplate, TicketBridge ticketBridge)
    {
        // Parent values are validated first, then each leg list is validated in turn, all writing
        // into the same log.
        super.validateParameterValues(log, isTemplate, ticketBridge);

        for (LegData leg : legs)
        {
            final List<ParameterValueFixXml> list = leg.legParameterValues;

            validateBasic(log, isTemplate, ticketBridge, list);
        }


        // The result depends only on errors, so a run that gives only warnings still returns true.
        // The success message is written only when there are neither errors nor warnings.
        boolean hasErrors = log.hasErrors();

        if (!log.hasErrors() && !log.hasWarnings())
        {
            log.info("Algo parameter validation was successful");
        }

        return !hasErrors;
    }


    @Override
    protected HashMap<String, ParameterValueFixXml> getParameterValuesHashMap()
    {
        // Adds every leg value to the superclass map, keyed by FXAlgoUtil.getLegUniqueId with the
        // leg index. A parameter with the same name on both legs therefore gets a separate entry
        // for index 0 and for index 1.
        HashMap<String, ParameterValueFixXml> valuesMap = super.getParameterValuesHashMap();

        int legIndex = 0;
        for (LegData leg : legs)
        {
            final List<ParameterValueFixXml> list = leg.legParameterValues;
            for (ParameterValueFixXml pvalue : list)
            {
                valuesMap.put(FXAlgoUtil.getLegUniqueId(pvalue.getName(), legIndex), pvalue);
            }

            legIndex++;
        }


        return valuesMap;
    }

    // the setup/unwind parameter is skipped during validation
    @Override
    protected void validateParameter(AlgoLog log, boolean isTemplate, TicketBridge ticketBridge,
            ParameterValueFixXml pvalue)
    {
        // A null value is ignored without any log entry.
        if (pvalue == null)
        {
            return;
        }

        AlgoStrategyPairsXml strategy = (AlgoStrategyPairsXml) getAlgoStrategy();

        String setupUnwindParameterName = strategy.getSetupUnwindParameterName();

        if (setupUnwindParameterName != null && !setupUnwindParameterName.isEmpty())
        {
            String parameterName = pvalue.getName();

            // The name match ignores case, so a parameter named isSetup is skipped when the
            // strategy names it IsSetup.
            if (setupUnwindParameterName.equalsIgnoreCase(parameterName))
            {
                return;
            }
        }

        super.validateParameter(log, isTemplate, ticketBridge, pvalue);
    }


    @Override
    public void printParameterValues(AlgoLog log)
    {
        super.printParameterValues(log);
    }


    @Override
    public Map<String, String> getDisplayNameValueMap(boolean adjustForSendIfNeeded, boolean includeEmptyAndNull,
            boolean markRequiredNamesWithAsterisk)
    {
        return super.getDisplayNameValueMap(adjustForSendIfNeeded, includeEmptyAndNull, markRequiredNamesWithAsterisk);
    }

    @Override
    public List<AlgoBatchEditParameter> getBatchEditableParameters(boolean isChangeOrder,
            boolean markRequiredNamesWithAsterisk)
    {
        return super.getBatchEditableParameters(isChangeOrder, markRequiredNamesWithAsterisk);
    }


    @Override
    public void applyBatchEditUpdates(List<AlgoBatchEditParameter> batchEditedParameters)
    {
        super.applyBatchEditUpdates(batchEditedParameters);

    }


    // will not set leg parameter values
    @Override
    public boolean setSDKParameterValue(String parmName, Object value)
    {
        return super.setSDKParameterValue(parmName, value);

    }


    // will not set leg parameter values
    @Override
    public boolean loadFromPipedImport(String parameterValues)
    {
        return super.loadFromPipedImport(parameterValues);
    }


    @Override
    public String getExamplePipedImportString()
    {
        return super.getExamplePipedImportString();
    }


    public String getLegExamplePipedImportString(int legIndex, int legSide)
    {
        // The side code is classed as buy or sell once, so the loop below can use it for buy and
        // sell leg usage.
        boolean isLegBuySide = OEFieldTradeType.isBuyType(legSide);
        boolean isLegSellSide = OEFieldTradeType.isSellType(legSide);

        List<ParameterValueFixXml> parameterValues = getLegParameterValues(legIndex);

        HashMap<String, String> nameValueMap = new HashMap<String, String>();

        // create the baseline example
        for (ParameterValueFixXml pvalue : parameterValues)
        {
            ParameterT parameter = pvalue.getParameter();

            // A leg-specific parameter is added only when its usage matches this leg: leg one at
            // index 0, leg two at index 1, buy on a buy side, or sell on a sell side, checked in
            // that order. A parameter that is not leg-specific is always added.
            if (parameter != null && parameter.isSpecificLegUsage())
            {
                if (parameter.isLegUsageOne() && legIndex == 0)
                {
                    getExampleImportString(pvalue, nameValueMap);
                }
                else if (parameter.isLegUsageTwo() && legIndex == 1)
                {
                    getExampleImportString(pvalue, nameValueMap);
                }
                else if (parameter.isLegUsageBuy() && isLegBuySide)
                {
                    getExampleImportString(pvalue, nameValueMap);
                }
                else if (parameter.isLegUsageSell() && isLegSellSide)
                {
                    getExampleImportString(pvalue, nameValueMap);
                }
            }
            else
            {
                getExampleImportString(pvalue, nameValueMap);
            }
        }

        StringBuilder builder = new StringBuilder();

        // HashMap iteration order is not defined, so the order of the pairs in the result can
        // vary. Values that FXAlgoUtil counts as null markers are left out, and the rest are
        // joined with a pipe, for example A=1|B=2.
        for (String parameterName : nameValueMap.keySet())
        {
            String wireValue = nameValueMap.get(parameterName);

            if (!FXAlgoUtil.isNullValueString(wireValue))
            {
                if (builder.length() > 0)
                {
                    builder.append("|");
                }

                builder.append(parameterName).append("=").append(wireValue);
            }
        }

        return builder.toString();
    }


    /**
     * Runs three case-insensitive passes, each used only if the earlier ones found nothing:
     * parameter name, then the FIX tag as a decimal string, then display name. For example, 5010
     * matches the parameter whose tag is 5010 when no parameter has that name. A null or empty
     * name or list gives null, and an exception is printed and the result found so far is
     * returned.
     */
    private ParameterValueFixXml findParameterValueObject(List<ParameterValueFixXml> legparams, String pname)
    {
        ParameterValueFixXml foundParameterValue = null;

        if (pname == null || pname.length() <= 0 || legparams == null || legparams.size() <= 0)
        {
            return foundParameterValue;
        }

        try
        {
            // ASSERT: Let parameter names match first
            for (ParameterValueFixXml pvalue : legparams)
            {
                ParameterT parameter = pvalue.getParameter();
                if (parameter == null)
                {
                    continue;
                }

                if (pname.equalsIgnoreCase(parameter.getName()))
                {
                    foundParameterValue = pvalue;
                    break;
                }
            }

            if (foundParameterValue == null)
            {
                // ASSERT: Then check if they match fix tag
                for (ParameterValueFixXml pvalue : legparams)
                {
                    ParameterT parameter = pvalue.getParameter();
                    if (parameter == null)
                    {
                        continue;
                    }
                    Integer fixTag = parameter.getFixTag();
                    if (fixTag == null)
                    {
                        continue;
                    }

                    String fixTagStr = fixTag.toString();

                    if (pname.equalsIgnoreCase(fixTagStr))
                    {
                        foundParameterValue = pvalue;
                        break;
                    }
                }
            }

            if (foundParameterValue == null)
            {
                // ASSERT: Now check if they match by display name
                Map<String, String> displayNameParameterNameMap = getDisplayNameParameterNameMap(legparams);
                // The break inside stops only the inner search. If two display names differ only
                // in case, both match here and the later one wins.
                for (String displayName : displayNameParameterNameMap.keySet())
                {
                    if (pname.equalsIgnoreCase(displayName))
                    {
                        String mappedParameterName = displayNameParameterNameMap.get(displayName);

                        // ASSERT: Find the parameter's value
                        for (ParameterValueFixXml pvalue : legparams)
                        {
                            ParameterT parameter = pvalue.getParameter();
                            if (parameter == null)
                            {
                                continue;
                            }

                            if (mappedParameterName.equalsIgnoreCase(parameter.getName()))
                            {
                                foundParameterValue = pvalue;
                                break;
                            }
                        }

                    }
                }
            }
        }
        catch (Exception e)
        {
            StringOut.printException(e);
        }

        return foundParameterValue;
    }

    /**
     * Maps display name to parameter name, in list order. Constants and FIX-defined parameters are
     * left out, and a repeated display name keeps the later parameter.
     */
    private Map<String, String> getDisplayNameParameterNameMap(List<ParameterValueFixXml> legparams)
    {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

        if (legparams != null && legparams.size() > 0)
        {
            for (ParameterValueFixXml pvalue : legparams)
            {
                // EXCLUDE: required fix parameters
                if (!pvalue.isConstant() && !pvalue.getParameter().isDefinedByFIX())
                {
                    Integer fixTag = pvalue.getFixTag();
                    // A null tag is included only when the strategy supports tag 957, a tag of 0
                    // or less is always excluded, and a positive tag is always included.
                    if ((fixTag == null || fixTag > 0) && (strategyT.isTag957Supported() || fixTag != null))
                    {
                        String displayName = getDisplayParameterName(pvalue);
                        if (displayName != null)
                        {
                            map.put(displayName, pvalue.getParameter().getName());
                        }
                    }
                }
            }
        }

        return map;
    }

}
