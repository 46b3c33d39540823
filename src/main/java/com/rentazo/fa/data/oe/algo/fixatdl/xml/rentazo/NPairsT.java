/*
 * Holds one set of pairs-trading settings read from and written to XML: named rule strings,
 * FIXatdl layout controls and a few optional reference and flag attributes, plus parameter lists
 * that are never serialized. Parameters arrive through setParameters, which splits them into all
 * and leg-specific lists and indexes them by name. Controls are indexed by their parameterRef.
 * Both indexes are built lazily and reset to null whenever their backing list is replaced.
 * Leg/basket control splits, display names and enum display values are all answered from these two
 * indexes. postLoadInit writes display names onto leg parameter enum items, so it has an effect
 * only after setParameters has filled the leg list.
 */
package com.rentazo.fa.data.oe.algo.fixatdl.xml.rentazo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.EnumItemT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlAbstractButtonT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.HasListItems;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ListItemT;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for RentazoPairs_t complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RentazoPairs_t", namespace = "Rentazo")
public class NPairsT  implements Cloneable{

    // INTERNAL PAIRS RULE NAMES - DON'T CHANGE THESE!!!!!!!!!
    public static final String LAST_RULE_NAME = "LastRule";
    public static final String UNWIND_RULE_NAME = "UnwindRule";
    public static final String SETUP_RULE_NAME = "SetupRule";

    // DISPLAY NAME is for display to the user only
    public static final String UNWIND_RULE_DISPLAY_NAME = "UnwindRuleDisplay";
    public static final String SETUP_RULE_DISPLAY_NAME = "SetupRuleDisplay";
    // storage for backwards compatibility
    public static final String UNWIND_RULE_NAME_OLD = "BidRule";
    public static final String SETUP_RULE_NAME_OLD = "AskRule";
    public static final String UNWIND_RULE_DISPLAY_NAME_OLD = "BidRuleDisplay";
    public static final String SETUP_RULE_DISPLAY_NAME_OLD = "AskRuleDisplay";

    
    /**
     * Size rule keys, read through getPairsBSizeRule, getPairsASizeRule and getPairsLSizeRule,
     * which all delegate to getPairsRule.
     */
    public static final String BSIZE_RULE_NAME = "BSizeRule";
    public static final String ASIZE_RULE_NAME = "ASizeRule";
    public static final String LSIZE_RULE_NAME = "LSizeRule";
    
    public static final String BUY_RULE_1L = "BuyRule1";
    public static final String BUY_RULE_2L = "BuyRule2";
    public static final String BUY_RULE_3L = "BuyRule3";
    public static final String BUY_RULE_OPER = "BuyRuleOper";
    public static final String BUY_RULE_1R = "BuyRule1R";
    public static final String BUY_RULE_2R = "BuyRule2R";
    public static final String BUY_RULE_3R = "BuyRule3R";
    public static final String BUY_IN_THE_MONEY = "BuyInTheMoney";

    public static final String SELL_RULE_1L = "SellRule1";
    public static final String SELL_RULE_2L = "SellRule2";
    public static final String SELL_RULE_3L = "SellRule3";
    public static final String SELL_RULE_OPER = "SellRuleOper";
    public static final String SELL_RULE_1R = "SellRule1R";
    public static final String SELL_RULE_2R = "SellRule2R";
    public static final String SELL_RULE_3R = "SellRule3R";
    public static final String SELL_IN_THE_MONEY = "SellInTheMoney";


    /**
     * Rule entries are matched by name without regard to case, and the first match wins.
     * setPairsRule updates or removes only that first matching entry.
     */
    @XmlElement(name = "PairsRule", type = NPairsRuleT.class, namespace = "Rentazo")
    protected List<NPairsRuleT> pairsRules = new ArrayList<NPairsRuleT>();

    /**
     * Controls are read from the FIXatdl layout namespace, while the rules above use the Rentazo
     * namespace.
     */
    @XmlElement(name = "Control", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Layout", type = ControlT.class)
    protected List<ControlT> controls = new ArrayList<ControlT>();
    /**
     * Stored trimmed, or null when blank, whenever it is set through setSpreadLimitParameterName.
     */
    @XmlAttribute
    protected String spreadLimitParameterRef = null;
    @XmlAttribute
    protected String setupUnwindParameterRef = null;
    @XmlAttribute
    protected Boolean enabledLegLimitOrders = null;
    @XmlAttribute
    protected Boolean cancelBothLegOrders = null;
    @XmlAttribute
    protected Boolean allowCrossCurrencyOrders = null;
    @XmlAttribute
    protected Boolean recalculateSpreadAtClickTrade = null;

    /**
     * Filled only by setParameters. Its contents rebuild parameterMap.
     */
    @JsonIgnore
    @XmlTransient
    protected List<ParameterT> allParameters = new ArrayList<ParameterT>(); // All parameters (basket and leg)
    @JsonIgnore
    @XmlTransient
    protected List<ParameterT> legParameters = new ArrayList<ParameterT>(); // Leg-specific parameters

    /**
     * Lazy name-to-parameter index over allParameters. Null means it is rebuilt on next use, so
     * any code that replaces allParameters must reset it.
     */
    @JsonIgnore
    @XmlTransient
    private Map<String, ParameterT> parameterMap = null;
    /**
     * Built from controls by getParameterControlMap. It is not refreshed by changes made directly
     * to the list returned from getAllControls.
     */
    @JsonIgnore
    @XmlTransient
    private  Map<String, ControlT> parameterControlMap = null; // for quickly looking-up controls by Parameter name

    /**
     * Do some initial init of the NPairsT
     */
    public void postLoadInit() {
        // Only this step runs now. It relies on legParameters and controls already being
        // populated.
        initParameterEnumDisplayNames();
    }
    
    public String getPairsLastRule() {
    	return getPairsRule(LAST_RULE_NAME);
    }

    public String getPairsUnwindRule() {
        return getPairsRule(UNWIND_RULE_NAME);
    }
    
    public String getPairsSetupRule() {
        return getPairsRule(SETUP_RULE_NAME);
    }
    
    public String getPairsBSizeRule() {
        return getPairsRule(BSIZE_RULE_NAME);
    }
    
    public String getPairsASizeRule() {
        return getPairsRule(ASIZE_RULE_NAME);
    }
    
    public String getPairsLSizeRule() {
        return getPairsRule(LSIZE_RULE_NAME);
    }

    /**
     * name must be non-null, because equalsIgnoreCase is called on it. For example, "setuprule"
     * finds an entry stored as "SetupRule".
     */
    public String getPairsRule(String name) {
        for (NPairsRuleT ruleT : pairsRules) {
            if (name.equalsIgnoreCase(ruleT.getName())) {
                return ruleT.getRule();
            }
        }
        return null;
    }

    /**
     * A rule that is null or blank after trimming deletes the entry. For example,
     * setPairsRule("UnwindRule", "  ") removes any existing UnwindRule entry and adds nothing.
     */
    public void setPairsRule(String name, String rule) {
        rule = cleanString(rule, null);
        boolean addNew = true;
        for (int index = 0; index < pairsRules.size(); ++index) {
            NPairsRuleT ruleT = pairsRules.get(index);
            if (ruleT == null)
                continue;
            if (name.equalsIgnoreCase(ruleT.getName())) {
                addNew = false;
                if (rule != null) {
                    ruleT.setRule(rule);
                } else {
                    // Removing by index shifts later entries, so the loop must stop right after
                    // this step. The break below does that.
                    pairsRules.remove(index);
                }
                break;
            }
        }
        // addNew is still true only when no entry with this name exists. A new entry is added only
        // for a non-blank rule.
        if (addNew && rule != null) {
            pairsRules.add(new NPairsRuleT(name, rule));
        }
    }
    
    public String getSpreadLimitParameterName() {
    	return this.spreadLimitParameterRef;
    }
    
    public void setSpreadLimitParameterName(String spreadLimitParameter) {
    	this.spreadLimitParameterRef = cleanString(spreadLimitParameter, null);
    }

    public String getSetupUnwindParameterRef() {
        return setupUnwindParameterRef;
    }

    public void setSetupUnwindParameterRef(String setupUnwindParameterRef) {
        this.setupUnwindParameterRef = cleanString(setupUnwindParameterRef, null);
    }

    /**
     * Return the list of "leg" Controls whose parameterRef attribute is bound to a leg-specific parameter.
     * 
     * @return the list of Controls
     */
    public List<ControlT> getLegControls() {
    	// A control whose parameterRef has no matching parameter is left out of both this list and
    	// getBasketControls.
    	initParameterMap();
    	initParameterControlMap();
    	List<ControlT> list = new ArrayList<ControlT>();
    	for (ControlT control : this.controls) {
    		String pname = control.getParameterRef();
    		ParameterT parameter = parameterMap.get(pname);
    		if (parameter != null && parameter.isLegSpecific())
    			list.add(control);
    	}
		return list;
	}

    /**
     * Return the list of "basket" Controls whose parameterRef attribute is bound to a non-leg-specific parameter.
     * 
     * @return the list of Controls
     */
    public List<ControlT> getBasketControls() {
    	initParameterMap();
    	initParameterControlMap();
    	List<ControlT> list = new ArrayList<ControlT>();
    	for (ControlT control : this.controls) {
    		String pname = control.getParameterRef();
    		ParameterT parameter = parameterMap.get(pname);
    		// This keeps only the controls bound to non-leg parameters. Unknown or null refs are
    		// dropped, as in getLegControls.
    		if (parameter != null && parameter.isLegSpecific() == false)
    			list.add(control);
    	}
		return list;
	}

    public List<ControlT> getAllControls() {
        return controls;
    }
    
    public void setAllControls(List<ControlT> list) {
    	// The list is cleared in place rather than replaced. A reference obtained earlier from
    	// getAllControls therefore sees the new contents.
    	if (this.controls == null)
    		this.controls = new ArrayList<ControlT>();
    	else
    		this.controls.clear();
    	if (list != null)
    		this.controls.addAll(list);
    	// initParameterControlMap rebuilds only when the map is null, so this reset makes it index
    	// the new controls.
    	this.parameterControlMap = null;
    	initParameterControlMap();
    }
    
    /**
     * Example: "  abc " gives "abc", while "   " or null gives defaultIfEmpty.
     */
    private String cleanString(String text, String defaultIfEmpty) {
        if (text != null) {
            text = text.trim();
            if (text.length() == 0)
                text = null;
        }
        if (text == null)
            text = defaultIfEmpty;
        return text;
    }

    public String toString() {
        return "Pairs Settings";
    }

    /**
     * Fills the caller's map with parameterRef to control. Controls with a null or empty ref are
     * skipped. When two controls share a ref, the later one overwrites the earlier.
     */
    public void getParameterControlMap(Map<String, ControlT> map) {
        for (ControlT control : this.controls) {
            String parameter = control.getParameterRef();
            if (parameter != null && parameter.length() > 0)
                map.put(parameter, control);
        }
    }

    public ParameterT getBasketParameter(String parameterName) {
        return getParameterPrivate(parameterName, false);
    }

    public ParameterT getLegParameter(String parameterName) {
        return getParameterPrivate(parameterName, true);
    }

    /**
     * The name must exist and its leg-specific flag must match the requested kind. For example,
     * asking getBasketParameter for a leg parameter returns null.
     */
    private ParameterT getParameterPrivate(String parameterName, boolean isLegParameter) {
        if (parameterName == null)
            return null;
        if (parameterName.length() == 0)
            return null;
        initParameterMap();
        ParameterT parameter = parameterMap.get(parameterName);
        if (parameter != null && parameter.isLegSpecific() == isLegParameter)
            return parameter;
        return null;
    }

    /**
     * Returns the live list. Its contents are replaced by the next setParameters call.
     */
    public List<ParameterT> getLegParameters() {
        return legParameters;
    }

    /**
     * Both lists are cleared in place, or created when null. They are then refilled, so every
     * parameter is in allParameters and the leg-specific ones are also in legParameters.
     */
    public void setParameters(List<ParameterT> list) {
        if (legParameters == null)
            legParameters = new ArrayList<ParameterT>();
        else
            legParameters.clear();
        if (allParameters == null)
            allParameters = new ArrayList<ParameterT>();
        else
            allParameters.clear();

        if (list != null) {
            for (ParameterT parameter : list) {
                allParameters.add(parameter);
                if (parameter.isLegSpecific())
                    legParameters.add(parameter);
            }
        }

        // The name index is rebuilt at once from the new parameters.
        parameterMap = null;
        initParameterMap();
    }


    /**
     * Only leg parameters are given display names. Passing false means an enum item with no
     * matching list item or button gets a null display name instead of its enumID.
     */
    private void initParameterEnumDisplayNames() {
        initParameterControlMap(); // Needed for issuing display names
        for (ParameterT parameter : legParameters) {
            if (parameter.hasEnumItems()) {
                List<EnumItemT> enumList = parameter.getEnumItems();
                for (EnumItemT item : enumList) {
                    String itemDisplayName = getParameterEnumDisplayValue(parameter.getName(), item.getEnumID(), false);
                    item.setDisplayName(itemDisplayName);
                }
            }
        }
    }

    // For the FIXatdl Control(s) have a parameterRef= attr binding them to
    // parameterName, find and return the display name for the parameter if
    // found on the Control. If no name is found, simply return the passed
    // parameterName
    public String getParameterDisplayName(String parameterName) {
        String name = parameterName;

        // A null or empty name is returned unchanged. Otherwise the bound control's label replaces
        // it, but only when that label is non-empty.
        if (parameterName != null && parameterName.length() > 0) {
            initParameterControlMap(); // quick way to get Control element that matches
            ControlT control = parameterControlMap.get(parameterName);
            if (control != null) {
                String label = control.getLabel();
                if (label != null && label.length() > 0)
                    name = label;
            }
        }
        return name;
    }

    // For the FIXatdl Control(s) have a parameterRef= attr binding them to
    // parameterName, find and return the UI rep display
    // value for the passed enumID. If no UIrep/display Value is found, simply
    // return the passed enumID.
    public String getParameterEnumDisplayValue(String parameterName, String enumID) {
        // Falls back to enumID itself when no display value is found.
        return getParameterEnumDisplayValue(parameterName, enumID, true);
    }

    /**
     * List controls are checked first, and the enum's UI rep is used. For a button control, an
     * enumID equal to checkedEnumRef gives "Yes" and one equal to uncheckedEnumRef gives "No". Any
     * other control type, or no control, leaves the name null.
     */
    private String getParameterEnumDisplayValue(String parameterName, String enumID, boolean returnEnumIdIfNotFound) {
        String name = null;
        if (parameterName != null && parameterName.length() > 0 && enumID != null && enumID.length() > 0) {
            initParameterControlMap(); // quick way to get Control element that matches
            ControlT control = parameterControlMap.get(parameterName);
            if (control instanceof HasListItems) {
                HasListItems hasItemsControl = (HasListItems) control;
                ListItemT item = hasItemsControl.getListItem(enumID);
                if (item != null) {
                    name = item.getUiRep();
                }
            } else if (control instanceof ControlAbstractButtonT) {
                ControlAbstractButtonT controlButton = (ControlAbstractButtonT) control;
                String checkedEnum = controlButton.getCheckedEnumRef(); // will be true when user checks it
                String uncheckedEnum = controlButton.getUncheckedEnumRef(); // will be true when user unchecks it
                if (enumID.equals(checkedEnum)) {
                    name = "Yes";
                } else if (enumID.equals(uncheckedEnum)) {
                    name = "No";
                }
            }
        }
        // With the fallback off, null is returned so callers can tell that no display value
        // exists.
        if (name == null) {
            if (returnEnumIdIfNotFound)
                name = enumID;
        }
        return name;
    }

    /**
     * Parameters with no name are reported on standard output and left out of the index. Duplicate
     * names keep the last one seen.
     */
    private void initParameterMap() {
        if (parameterMap == null) {
            parameterMap = new HashMap<String, ParameterT>();
            for (ParameterT parameter : allParameters) {
                String name = parameter.getName();
                if (name == null || name.length() == 0)
                    System.out.println("Error! An xml Parameter element is missing the required [name] attribute");
                else
                    parameterMap.put(name, parameter);
            }
        }
    }

    private void initParameterControlMap() {
        if (parameterControlMap == null) {
            parameterControlMap = new HashMap<String, ControlT>();
            getParameterControlMap(parameterControlMap);
        }
    }

    /**
     * super.clone copies every field by reference, including the lists and maps. Each helper below
     * then gives the copy its own lists. If cloning fails, the stack trace is printed and null is
     * returned.
     */
    public Object clone() {
        NPairsT copy = null;
        try {
            copy = (NPairsT) super.clone();
            copy.setPairsRuleListClone(this.pairsRules);
            copy.setControlsClone(this.controls);
            // Parameters are handled last, and that step also nulls both lazy maps, so the copy's
            // indexes are rebuilt from its own cloned controls and parameters.
            copy.setParametersClone(this.allParameters);

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return copy;
    }

    private void setPairsRuleListClone(List<NPairsRuleT> origList) {
        // A fresh list is assigned, so removing rules from the copy never changes the source.
        pairsRules = new ArrayList<NPairsRuleT>();
        if (origList != null && origList.size() > 0) {
            for (NPairsRuleT p : origList) {
                NPairsRuleT copy = (NPairsRuleT) p.clone();
                pairsRules.add(copy);
            }
        }
    }

    private void setControlsClone(List<ControlT> items) {
        controls = new ArrayList<ControlT>();
        if (items != null && items.size() > 0) {
            for (ControlT item : items) {
                // Each control is cloned, so edits to the copy's controls do not reach the source.
                ControlT copy = (ControlT) item.clone();
                controls.add(copy);
            }
        }
    }
    
    private void setParametersClone(List<ParameterT> origList) {
        ArrayList<ParameterT> parameters = new ArrayList<ParameterT>();
        if (origList != null && origList.size() > 0) {
            for (ParameterT p : origList) {
                ParameterT copy = (ParameterT) p.clone();
                parameters.add(copy);
            }
        }
        // The copied maps still point at the source's objects, so they are dropped and rebuilt on
        // demand.
        parameterMap = null; // will reset if needed
        parameterControlMap = null; // will reset if needed
        // The parameter lists also came over from super.clone and are shared with the source
        // object, so the copy gets its own lists before they are filled.
        allParameters = null;
        legParameters = null;
        // setParameters creates the new lists, because they are null, and rebuilds parameterMap
        // from the cloned parameters.
        setParameters(parameters);
    }

    /// customization methods
    
    public boolean isEnabledLegLimitOrders() {
        // An absent attribute reads as false.
        if (enabledLegLimitOrders == null)
            return false;
        return enabledLegLimitOrders.booleanValue();
    }

    public void setEnabledLegLimitOrders(boolean enabledLegLimitOrders) {
        // A false value is stored as null, so false and absent both read back as false after a
        // round trip.
        this.enabledLegLimitOrders = null;
        if (enabledLegLimitOrders) // optimize by only writing out when true
            this.enabledLegLimitOrders = enabledLegLimitOrders;
    }

    public boolean isCancelBothLegOrders() {
        if (cancelBothLegOrders == null)
            return false;
        return cancelBothLegOrders.booleanValue();
    }

    public void setCancelBothLegOrders(boolean cancelBothLegOrders) {
        // Same null-for-false storage as setEnabledLegLimitOrders.
        this.cancelBothLegOrders = null;
        if (cancelBothLegOrders) // optimize by only writing out when true
            this.cancelBothLegOrders = cancelBothLegOrders;
    }

    public boolean isAllowCrossCurrencyOrders() {
        if (allowCrossCurrencyOrders == null)
            return false;
        return allowCrossCurrencyOrders.booleanValue();
    }

    public void setAllowCrossCurrencyOrders(boolean allowCrossCurrencyOrders) {
        // Same null-for-false storage as setEnabledLegLimitOrders.
        this.allowCrossCurrencyOrders = null;
        if (allowCrossCurrencyOrders) // optimize by only writing out when true
            this.allowCrossCurrencyOrders = allowCrossCurrencyOrders;
    }
    
    public boolean isRecalculateSpreadAtClickTrade() {
        if (recalculateSpreadAtClickTrade == null)
            return false;
        return recalculateSpreadAtClickTrade.booleanValue();
    }
    
    public void setRecalculateSpreadAtClickTrade(boolean recaluculateSpreadAtClickTrade) {
    	// Same null-for-false storage. The parameter spelling differs from the field's, so the
    	// assignments below refer to the field without this.
    	recalculateSpreadAtClickTrade = null;
        if (recaluculateSpreadAtClickTrade) // optimize by only writing out when true
        	recalculateSpreadAtClickTrade = recaluculateSpreadAtClickTrade;
    }
}
