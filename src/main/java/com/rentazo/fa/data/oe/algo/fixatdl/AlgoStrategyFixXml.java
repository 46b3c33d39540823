package com.rentazo.fa.data.oe.algo.fixatdl;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.ExchangeUtil;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.algo.AlgoBatchEditParameter;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.AlgoLog;
import com.rentazo.fa.data.oe.algo.AlgoParameterData;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.AlgoStrategyFilter;
import com.rentazo.fa.data.oe.algo.fixatdl.rules.TicketBridge;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.MarketsT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterBooleanT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterStringT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.RegionsT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.SecurityTypesT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.StrategiesT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.StrategyT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.rentazo.NOptionsHedgeT;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.util.ExchangeCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;

public class AlgoStrategyFixXml extends AlgoStrategy {
    protected StrategyT                  strategy      = null;
    private AlgoParameterDataFixXml      parameterData = null;
    private List<OEFieldOrderType>       orderTypes    = null;
    
    /**
     * Constructor for the strategy.
     * @param strategyT the FixATDL strategy xml node
     */
    public AlgoStrategyFixXml (StrategyT strategyT) {
        // Name and display name come from the XML node. The strategy is never an instruction, and
        // whether it can change on a change order follows the XML's change-on-cancel-replace flag.
        super(strategyT.getName(), strategyT.getDisplayName());
        strategy = strategyT;
        setCustomStrategyType(strategyT.getCustomStrategyType());
        setIsInstruction(false);
        setMutableOnChangeOrder(strategy.isChangeStrategyOnCxlRpl());
    }
    
    @Override
    public void dispose () {
        // Parameter data is disposed and both references are cleared. Afterwards the null-checked
        // getters fall back to defaults, such as true from supportsReplace and no strategy image.
        super.dispose();
        if (parameterData != null) {
            parameterData.dispose();
            parameterData = null;
        }
        strategy = null;
    }
    
    @Override
    public Object clone () {
        // Only super.clone is relied on; no field is copied separately here.
        AlgoStrategyFixXml copy = (AlgoStrategyFixXml) super.clone();
        return copy;
    }
    
    @Override
    public boolean isNoneStrategySupported () {
        // True when the strategy is disposed or has no parent strategies definition.
        boolean supported = true;
        if (strategy != null) {
            if (strategy.getParent() != null) {
                supported = strategy.getParent().isNoneStrategySupported();
            }
        }
        return supported;
    }
    
    @Override
    public void setAlgoDestination (AlgoDestination parentDestination) {
        // super runs first so the destination is in place before new parameter data is built for
        // this strategy. Each call replaces parameterData. Until the first call it is null, and
        // every delegating method below then does nothing or returns null or false.
        super.setAlgoDestination(parentDestination);
        parameterData = initAlgoParameterData();
    }
    
    /**
     * Called when the destination is set to initialize the parameter data
     * for this Algo Strategy.
     * 
     * @return the parameter data
     */
    protected AlgoParameterDataFixXml initAlgoParameterData () {
        // Overridable so a subclass can supply its own AlgoParameterDataFixXml.
        return new AlgoParameterDataFixXml(this);
    }
    
    @Override
    public AlgoParameterData getAlgoParameterData () {
        return parameterData;
    }
    
    @Override
    public String getRentazoAlgoVersion () {
        // Null once the strategy has been disposed.
        if (strategy != null) {
            return strategy.getRentazoAlgoVersion();
        }
        return null;
    }
    
    public StrategyT getStrategyDef () {
        return strategy;
    }
    
    @Override
    public List<OEFieldOrderType> getOrderTypes (List<OEFieldOrderType> destinationOrderTypes) {
        // Built once from the strategy XML and cached. FIX values that do not map are dropped; if
        // none map, the cache is an empty list and is returned in place of destinationOrderTypes.
        // When the strategy lists no types, the field stays null, so the lookup repeats and the
        // destination's list is returned.
        if (orderTypes == null) {
            List<String> fixOrderTypes = strategy.getOrderTypes();
            if (fixOrderTypes != null && fixOrderTypes.size() > 0) {
                orderTypes = new ArrayList<OEFieldOrderType>();
                for (String fixValue : fixOrderTypes) {
                    Integer orderType = FXAlgoUtil.mapOrderTypeFixToOe(fixValue);
                    if (orderType != null) {
                        OEFieldOrderType field = new OEFieldOrderType(orderType);
                        orderTypes.add(field);
                    }
                }
            }
        }
        if (orderTypes == null) {
            return destinationOrderTypes;
        }
        return orderTypes;
    }
    
    /**
     * Passing null returns only the strategy's own order types. When the strategy defines none,
     * every order type counts as supported.
     */
    private boolean supportsOrderType (int inOrderType) {
        boolean supported = true;
        List<OEFieldOrderType> supportedOrderTypes = getOrderTypes(null);
        if (supportedOrderTypes != null && supportedOrderTypes.size() > 0) {
            supported = false;
            for (OEFieldOrderType field : supportedOrderTypes) {
                int orderType = field.getInteger();
                if (inOrderType == orderType) {
                    supported = true;
                    break;
                }
            }
        }
        return supported;
    }
    
    /**
     * Returning false means this strategy is never the default strategy.
     * 
     * @return true if is default
     */
    @Override
    public boolean isDefaultStrategy () {
        return false;
    }
    
    /**
     * Returns whether strategies should be sorted, as given by the parent strategies definition.
     * 
     * @return true if the strategies should be sorted
     */
    @Override
    public boolean shouldSort () {
        // Sorting defaults to true when no parent definition is reachable.
        if (strategy != null) {
            StrategiesT parent = strategy.getParent();
            if (parent != null) {
                return parent.shouldSort();
            }
        }
        return true;
    }
    
    /**
     * Returns whether the strategy can be used with cancel-replace.
     * 
     * @return true if strategy can be used with cancel-replace
     */
    @Override
    public boolean supportsReplace () {
        // Replace is allowed by default once the strategy is disposed.
        if (strategy != null) {
            return strategy.supportsReplace();
        }
        return true;
    }
    
    /**
     * Returns true if the AlgoStrategy supports the SymbolData.
     * 
     * @param sd
     * @return true if strategy is supported for the SymbolData
     */
    @Override
    public boolean supports (SymbolData sd) {
        if (sd == null) {
            return true;
        }
        // A null symbol is treated as unrestricted and supports every strategy.
        return supports(new AlgoStrategyFilter(sd));
    }
    
    /**
     * Returns true if the AlgoStrategy supports the AlgoStrategyFilter. When the filter has an exchange list,
     * the strategy is supported if any of the exchanges is supported.
     * 
     * @param filter
     * @return true if strategy is supported for the AlgoStrategyFilter
     */
    @Override
    public boolean supports (AlgoStrategyFilter filter) {
        if (filter == null) {
            return true;
        }
        boolean supported = false;
        // An exchange list turns this into an any-of test. The filter's current exchange is
        // overwritten on each pass and is left at the first match, or at the last exchange when
        // none match. With no list, the exchange the filter already holds is used.
        if (filter.getExchangeListCount() > 0) {
            List<Integer> exchanges = filter.getExchangeList();
            for (Integer exchange : exchanges) {
                filter.setCurrentExchange(exchange);
                if (supportsPrivate(filter)) {
                    supported = true;
                    break;
                }
            }
        }
        else {
            supported = supportsPrivate(filter);
        }
        return supported;
    }
    
    /*
     * Checks the strategy to see if the supported security type and exchange
     * matches the filter's security type and exchange.
     */
    private boolean supportsPrivate (AlgoStrategyFilter filter) {
        if (filter == null) {
            return true;
        }
        SecurityTypesT strategySecurityTypes = strategy.getSecurityTypes();
        RegionsT regions = strategy.getRegions();
        MarketsT markets = strategy.getMarkets();
        
        /*
         * If strategySecurityTypes is null, security type is not restricted (supported very broadly)
         */
        boolean supported = true;
        // Runs only when both the filter and the strategy restrict security types. The first
        // matching kind in this order decides, so option-on-future is tested before plain option.
        // A filter matching none of these kinds stays supported.
        if (filter.isSecurityTypeRestricted() && strategySecurityTypes != null && strategySecurityTypes.isSecurityTypeRestricted()) {
            if (filter.isOptionOnFuture()) {
                supported = strategySecurityTypes.supportsOptionsOnFuture();
            }
            else if (filter.isOption()) {
                supported = strategySecurityTypes.supportsOptions();
            }
            else if (filter.isFuture()) {
                supported = strategySecurityTypes.supportsFutures();
            }
            else if (filter.isFutureSpread()) {
                supported = strategySecurityTypes.supportsFutureSpreads();
            }
            else if (filter.isStock()) {
                supported = strategySecurityTypes.supportsStock();
            }
        }
        if (supported == false) {
            return false;
        }
        
        if (filter.isExchangeRestricted()) {
            int exchangeId = filter.getCurrentExchange();
            // Only the filter's current exchange is checked here. When the filter lists several
            // exchanges, supports(AlgoStrategyFilter) sets it before each call.
            ExchangeCode exchangeCode = ExchangeUtil.getExchangeCode(exchangeId);
            if (exchangeCode == null) {
                // Unknown exchange: treat it as supported rather than filtering it out.
                return true;
            }
            
            // Reset to true because the security type has already passed. If neither regions nor
            // markets are restricted, the exchange is supported.
            supported = true;
            boolean anyRegion = true;
            boolean regionSupported = true;
            // Check Regions first
            if (regions != null && regions.isRegionsRestricted()) {
                // The region verdict feeds the market check. A false anyRegion selects the
                // region-aware branch below, and if markets are unrestricted, supported already
                // holds the region result.
                anyRegion = false;
                regionSupported = regions.supportsRegion(exchangeCode.getExchangeRegion(), exchangeCode.getCountryCodeAlpha2());
                supported = regionSupported;
            }
            
            if (markets != null && markets.isMarketsRestricted()) {
                // Markets are matched on either the MIC or the exchange name.
                String findMIC = exchangeCode.getMicCode();
                String findEXCH = exchangeCode.getExchangeName();
                boolean hasMIC = findMIC != null && findMIC.length() > 0;
                boolean hasEXCH = findEXCH != null && findEXCH.length() > 0;
                if (hasMIC || hasEXCH) {
                    // A missing MIC or exchange name is replaced by a brace-wrapped placeholder,
                    // so a null is never passed to contains. The lookup keys are upper-cased, so
                    // entries in the included and excluded sets match only when they are stored in
                    // upper case.
                    String micCode = hasMIC ? findMIC.toUpperCase() : "{micCode}";
                    String exchCode = hasEXCH ? findEXCH.toUpperCase() : "{exchCode}";
                    
                    Set<String> included = markets.getMarketsIncluded();
                    Set<String> excluded = markets.getMarketsExcluded();
                    // With no region restriction, a non-empty included list decides on its own and
                    // the excluded list is ignored. For example, included {A} and exchange code B
                    // gives unsupported. With both lists empty, the result stays true.
                    if (anyRegion) {
                        if (included.size() > 0) {
                            supported = false;
                            if (included.contains(micCode) || included.contains(exchCode)) {
                                supported = true;
                            }
                        }
                        else if (excluded.size() > 0) {
                            // There will not be incoming restricted regions.
                            supported = true;
                            if (excluded.contains(micCode) || excluded.contains(exchCode)) {
                                supported = false;
                            }
                        }
                    }
                    else {
                        // Restricted regions. See if the region is currently supported.
                        if (regionSupported) {
                            // With the region allowed, an excluded market removes the exchange
                            // first. Only after that does a non-empty included list narrow the
                            // result to the listed markets.
                            if (excluded.contains(micCode) || excluded.contains(exchCode)) {
                                // exclude this market so set it as not supported
                                supported = false;
                            }
                            else {
                                // it's not excluded then it's supported,
                                // see if it's included
                                if (included.size() > 0) {
                                    supported = false;
                                    if (included.contains(micCode) || included.contains(exchCode)) {
                                        supported = true;
                                    }
                                }
                            }
                        }
                        else {
                            // region not supported, must see if the market is included
                            if (included.contains(micCode) || included.contains(exchCode)) {
                                supported = true;
                            }
                        }
                    }
                }
            }
        }
        return supported;
    }
    
    /**
     * Clears out the parameter values.
     */
    @Override
    public void clearParameterValues () {
        if (parameterData != null) {
            parameterData.clearParameterValues();
        }
    }
    
    /**
     * Load the parameter values from the SettingsData.
     * 
     * @param settingsData
     * @return true if loaded from SettingsData
     */
    @Override
    public boolean loadFrom (SettingsData settingsData) {
        if (parameterData != null) {
            return parameterData.loadFrom(settingsData);
        }
        return false;
    }
    
    /**
     * Loads the parameter values from the order attributes.
     * 
     * @param attributes
     */
    @Override
    public void loadFrom (OrderAttributes attributes) {
        if (parameterData != null) {
            parameterData.loadFrom(attributes);
        }
    }
    
    /**
     * Loads from an existing OrderMessage.
     * 
     * @param message an existing OrderMessage
     * @param isChangeOrder set to true if the ticket is a change order
     */
    @Override
    public void loadFrom (OrderMessage message, boolean isChangeOrder) {
        if (parameterData != null) {
            parameterData.loadFrom(message, isChangeOrder);
        }
    }
    
    /**
     * Loads from an existing strategy.
     * 
     * @param strategy an existing strategy
     */
    @Override
    public void loadFrom (AlgoStrategy strategy) {
        if (parameterData != null) {
            parameterData.loadFrom(strategy);
        }
    }
    
    /**
     * Saves the parameter values to the SettingsData.
     * 
     * @param settingsData
     */
    @Override
    public void saveTo (SettingsData settingsData) {
        if (parameterData != null) {
            parameterData.saveTo(settingsData);
        }
    }
    
    /**
     * Saves the parameter values to the order attributes.
     * 
     * @param attributes
     */
    @Override
    public void saveTo (OrderAttributes attributes, SymbolData symbolData) {
        if (parameterData != null) {
            parameterData.saveTo(attributes, symbolData);
        }
    }
    
    /**
     * Saves the parameter values to the OE Message.
     * 
     * @param message
     */
    @Override
    public void saveTo (OEMessage message, SymbolData symbolData, boolean isChangeTicket, boolean adjustDatesToNextDayIfAfterMarket) {
        if (parameterData != null) {
            parameterData.saveTo(message, symbolData, isChangeTicket, adjustDatesToNextDayIfAfterMarket);
        }
    }
    
    /**
     * Transfers the parameter values from the order attributes to the OE Message.
     * 
     * @param toMessage
     */
    @Override
    public void transfer (OrderAttributes fromAttributes, OEMessage toMessage, SymbolData symbolData, boolean adjustDatesToNextDayIfAfterMarket) {
        if (parameterData != null) {
            parameterData.transfer(fromAttributes, toMessage, symbolData, adjustDatesToNextDayIfAfterMarket);
        }
    }
    
    /**
     * Resets the date or date-time parameter values if needed.
     * 
     * @param symbolData
     * @param isChangeOrder
     * @return true if the values got reset
     */
    @Override
    public boolean resetDateTimeValuesIfNeeded (SymbolData symbolData, boolean isChangeOrder) {
        boolean changed = false;
        if (parameterData != null) {
            changed = parameterData.resetDateTimeValuesIfNeeded(symbolData, isChangeOrder);
        }
        return changed;
    }
    
    /**
     * Prepares the parameter values for the order.
     *  
     * @param symbolData
     * @param adjustDatesToNextDayIfAfterMarket
     */
    @Override
    public void prepareValuesForOrder (SymbolData symbolData, boolean adjustDatesToNextDayIfAfterMarket) {
        if (parameterData != null) {
            parameterData.prepareValuesForOrder(symbolData, adjustDatesToNextDayIfAfterMarket);
        }
    }
    
    /**
     * Validates the algo portion of the order.
     * 
     * @param log
     * @return true if valid
     */
    @Override
    public boolean validate (AlgoLog log, boolean isTemplate, TicketBridge ticketBridge) {
        // Check the order type against the order types the strategy supports
        validateOrderTypeSupported(log, isTemplate, ticketBridge);
        if (parameterData != null) {
            parameterData.validate(log, isTemplate, ticketBridge);
        }
        // Errors already in the log before this call also make the result false.
        return !log.hasErrors();
    }

    public void validateOrderTypeSupported (AlgoLog log, boolean isTemplate, TicketBridge ticketBridge) {
        // Templates, calls without a ticket bridge and tickets with no order type skip this check.
        // An unsupported type logs two errors: "The order type X is not supported by the
        // strategy." and then "The S strategy allows order types:  A, B".
        if (ticketBridge == null || isTemplate) {
            return;
        }
        List<OEFieldOrderType> supported = getOrderTypes(null);
        if (supported != null && supported.size() > 0) {
            Integer orderType = ticketBridge.getOrderType();
            if (orderType != null) {
                if (!supportsOrderType(orderType)) {
                    OEFieldOrderType otypeField = new OEFieldOrderType(orderType);
                    log.error("The order type " + otypeField.getDisplayString() + " is not supported by the strategy.");
                    StringBuilder builder = new StringBuilder();
                    builder.append("The ").append(getDisplayName()).append(" strategy allows order types:  ");
                    boolean isFirst = true;
                    for (OEFieldOrderType otype : supported) {
                        if (!isFirst) {
                            builder.append(", ");
                        }
                        else {
                            isFirst = false;
                        }
                        builder.append(otype.getDisplayString());
                    }
                    log.error(builder.toString());
                }
            }
        }
    }
    
    /**
     * Prints the parameter values to the algo log.
     * 
     * @param log
     */
    @Override
    public void printParameterValues (AlgoLog log) {
        if (parameterData != null) {
            parameterData.printParameterValues(log);
        }
    }
    
    /**
     * Returns a list with all the parameter field ids for the given algo
     * 
     * @return all the field ids
     */
    @Override
    public List<Integer> getAllParameterFieldIDs () {
        if (parameterData != null) {
            return parameterData.getAllParameterFieldIDs();
        }
        return null;
    }
    
    /**
     * Returns a map of parameter names to a corresponding ParameterT xml object in this strategy,
     * without the leg parameters.
     * 
     * @return a map of parameter names to ParameterT objects, or null if there is no parameter data.
     */
    public HashMap<String, ParameterT> getParameterMapNoLegs (boolean includeNegNullFixTag) {
        if (parameterData != null) {
            return parameterData.getParameterMapNoLegs(includeNegNullFixTag);
        }
        return null;
    }
    
    /**
     * Returns a map of parameter names to a corresponding ParameterT xml object in this strategy,
     * including the leg parameters.
     * 
     * @return a map of parameter names to ParameterT objects, or null if there is no parameter data.
     */
    public HashMap<String, ParameterT> getParameterMapIncludeLegs (boolean includeNegNullFixTag) {
        if (parameterData != null) {
            return parameterData.getParameterMapIncludeLegs(includeNegNullFixTag);
        }
        return null;
    }
    
    /**
     * Legs-only counterpart of the maps above; null without parameter data.
     */
    public HashMap<String, ParameterT> getParameterMapLegsOnly (boolean includeNegNullFixTag) {
        if (parameterData != null) {
            return parameterData.getParameterMapLegsOnly(includeNegNullFixTag);
        }
        return null;
    }
    
    @Override
    public Map<String, String> getDisplayNameValueMap (boolean adjustForSendIfNeeded, boolean includeEmptyAndNull, boolean markRequiredNamesWithAsterisk) {
        if (parameterData != null) {
            return parameterData.getDisplayNameValueMap(adjustForSendIfNeeded, includeEmptyAndNull, markRequiredNamesWithAsterisk);
        }
        return null;
    }
    
    /**
     * Checks to see if there are any algo parameters
     * 
     * @return true if there are algo parameters
     */
    @Override
    public boolean hasAlgoParameters () {
        if (parameterData != null) {
            return parameterData.hasAlgoParameters();
        }
        return false;
    }
    
    /**
     * Applies the batch edit updates to the AlgoParameterData
     */
    @Override
    public void applyBatchEditUpdates (List<AlgoBatchEditParameter> batchEditedParameters) {
        if (parameterData != null) {
            parameterData.applyBatchEditUpdates(batchEditedParameters);
        }
    }
    
    /**
     * Returns the parameters that can be batch edited, or null if there is no parameter data.
     * 
     * @param isChangeTicket
     * @param markRequiredNamesWithAsterisk
     * @return the batch editable parameters
     */
    @Override
    public List<AlgoBatchEditParameter> getBatchEditableParameters (boolean isChangeTicket, boolean markRequiredNamesWithAsterisk) {
        if (parameterData != null) {
            return parameterData.getBatchEditableParameters(isChangeTicket, markRequiredNamesWithAsterisk);
        }
        return null;
    }
    
    // Falls back to the parent's image when the strategy has none
    @Override
    public ImageIcon getStrategyImage () {
        // Null when the strategy is disposed or neither file name yields an image.
        ImageIcon imageIcon = null;
        if (strategy != null) {
            imageIcon = getStrategyImage(strategy.getImageFilename());
            if (imageIcon == null) {
                if (strategy.getParent() != null) {
                    imageIcon = getStrategyImage(strategy.getParent().getImageFilename());
                }
            }
        }
        return imageIcon;
    }
    
    @Override
    public void saveToOptionsHedge (OEMessage message) {
        if (parameterData != null) {
            // Strategy and version are appended only when parameter data exists and the hedge flag
            // is on.
            if (isOptionsHedge()) {
                parameterData.appendStrategyAndVersion(message);
            }
        }
    }
    
    @Override
    public HashMap<String, Object> getOptionsHedgeSettings () {
        // Returns null unless the hedge flag parameter is true. The map always has all four keys.
        // The short locate is null for a long hedge, and the order type may be null.
        if (isOptionsHedge() == false) {
            return null;
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        
        Integer orderType = getOptionsHedgeOrderType();
        double sizeMultiplier = getHedgeSizeMultiplier();
        
        // The short locate is only looked up for a short hedge.
        boolean isShort = isOptionsHedgeShort();
        String shortLocate = null;
        if (isShort) {
            shortLocate = getOptionsHedgeShortLocate();
        }
        map.put("OPTION_HEDGE_IS_SHORT", isShort);
        map.put("OPTION_HEDGE_SHORT_LOCATE", shortLocate);
        
        map.put("OPTION_HEDGE_ORDER_TYPE", orderType);
        map.put("OPTION_HEDGE_SIZE_MULTIPLIER", sizeMultiplier);
        return map;
    }
    
    /**
     * True only when the hedge reference names a boolean parameter whose value converts to true.
     * For a boolean with enum items, the wire value is converted instead of the stored value. A
     * missing reference, a missing or non-boolean parameter, or an unconvertible value gives
     * false.
     */
    private boolean isOptionsHedge () {
        if (strategy == null) {
            return false;
        }
        boolean hasOptionsHedge = false;
        NOptionsHedgeT optionsHedge = strategy.getOptionsHedge();
        if (optionsHedge != null) {
            String pname = optionsHedge.getIsHedgeParameterRef();
            if (pname != null && pname.length() > 0) {
                ParameterValueFixXml pvalue = parameterData.getParameterValue(pname);
                if (pvalue != null) {
                    if (pvalue.getParameter() instanceof ParameterBooleanT) {
                        Object val = pvalue.getParameterValue();
                        if (pvalue.getParameter().hasEnumItems()) {
                            val = pvalue.getWireValue();
                        }
                        Boolean valBoolean = FXAlgoUtil.toBooleanValue(val);
                        if (valBoolean != null) {
                            hasOptionsHedge = valBoolean.booleanValue();
                        }
                    }
                }
            }
        }
        return hasOptionsHedge;
    }
    
    /**
     * Same rules as isOptionsHedge, applied to the is-short parameter reference.
     */
    private boolean isOptionsHedgeShort () {
        if (strategy == null) {
            return false;
        }
        boolean isShort = false;
        NOptionsHedgeT optionsHedge = strategy.getOptionsHedge();
        if (optionsHedge != null) {
            String pname = optionsHedge.getIsShortParameterRef();
            if (pname != null && pname.length() > 0) {
                ParameterValueFixXml pvalue = parameterData.getParameterValue(pname);
                if (pvalue != null) {
                    if (pvalue.getParameter() instanceof ParameterBooleanT) {
                        Object val = pvalue.getParameterValue();
                        if (pvalue.getParameter().hasEnumItems()) {
                            val = pvalue.getWireValue();
                        }
                        Boolean valBoolean = FXAlgoUtil.toBooleanValue(val);
                        if (valBoolean != null) {
                            isShort = valBoolean.booleanValue();
                        }
                    }
                }
            }
        }
        return isShort;
    }
    
    /**
     * Only a string parameter is read. Any other type, a missing reference or a value that does
     * not convert gives null.
     */
    private String getOptionsHedgeShortLocate () {
        if (strategy == null) {
            return null;
        }
        String shortLocate = null;
        NOptionsHedgeT optionsHedge = strategy.getOptionsHedge();
        if (optionsHedge != null) {
            String pname = optionsHedge.getShortLocateParameterRef();
            if (pname != null && pname.length() > 0) {
                ParameterValueFixXml pvalue = parameterData.getParameterValue(pname);
                if (pvalue != null) {
                    if (pvalue.getParameter() instanceof ParameterStringT) {
                        Object val = pvalue.getParameterValue();
                        String valString = FXAlgoUtil.toStringValue(val);
                        if (valString != null) {
                            shortLocate = valString;
                        }
                    }
                }
            }
        }
        return shortLocate;
    }
    
    private Integer getOptionsHedgeOrderType () {
        if (strategy == null) {
            return null;
        }
        Integer orderType = null;
        NOptionsHedgeT optionsHedge = strategy.getOptionsHedge();
        if (optionsHedge != null) {
            orderType = optionsHedge.getOrderTypeOEValue();
        }
        return orderType;
    }
    
    /**
     * The parameter value is treated as a fraction and scaled by 100, so 0.5 gives 50.0. With no
     * strategy, no reference or no convertible value, the default 1.00 gives 100.0.
     */
    private double getHedgeSizeMultiplier () {
        double multiplier = 1.00;
        if (strategy != null) {
            Double percent = null;
            NOptionsHedgeT optionsHedge = strategy.getOptionsHedge();
            if (optionsHedge != null) {
                String pname = optionsHedge.getHedgeSizePercentParameterRef();
                if (pname != null && pname.length() > 0) {
                    ParameterValueFixXml pvalue = parameterData.getParameterValue(pname);
                    if (pvalue != null) {
                        Object val = pvalue.getParameterValue();
                        percent = FXAlgoUtil.toDoubleValue(val);
                    }
                }
            }
            if (percent != null) {
                multiplier = percent;
            }
        }
        return multiplier * 100.00;// Scaled by 100
    }
    
    @Override
    public boolean setSDKParameterValue (String parmName, Object value) {
        if (parameterData != null) {
            return parameterData.setSDKParameterValue(parmName, value);
        }
        return false;
    }
    
    @Override
    public boolean loadFromPipedImport (String algoValues) {
        if (parameterData != null) {
            return parameterData.loadFromPipedImport(algoValues);
        }
        return false;
    }
    
    @Override
    public boolean loadFromPipedImport (String algoValues, boolean dateTimeValuesUseLocalTimeZone) {
        if (parameterData != null) {
            return parameterData.loadFromPipedImport(algoValues, dateTimeValuesUseLocalTimeZone);
        }
        return false;
    }
    
    @Override
    public String getExamplePipedImportString () {
        if (parameterData != null) {
            return parameterData.getExamplePipedImportString();
        }
        return null;
    }
}
