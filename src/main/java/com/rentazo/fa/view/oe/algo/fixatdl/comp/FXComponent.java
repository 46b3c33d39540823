/*
 * Abstract base for Swing controls built from a layout control definition (ControlT), holding that
 * definition, the owning strategy, the parent panel and an optional leg index. Subclasses supply
 * the field component, value access and init; this base derives the shared label, tooltip and
 * name, enabled and visible state, and initial value from the definition and from the bound
 * parameter, which it looks up through the strategy. Many helpers go through the strategy, so
 * setStrategy must come before getParameter for a control with a parameterRef, before the ticket
 * and symbol accessors, and before checkEnableState. State rules and the field label are built
 * lazily on first request and then cached.
 */
package com.rentazo.fa.view.oe.algo.fixatdl.comp;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.algoGenetics.AGInputParameter;
import com.rentazo.fa.data.oe.algo.fixatdl.FXAlgoUtil;
import com.rentazo.fa.data.oe.algo.fixatdl.FXConstants;
import com.rentazo.fa.data.oe.algo.fixatdl.rules.TicketBridge;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.EnumItemT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.flow.StateRuleT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.EnumOrientationT;
import com.rentazo.fa.view.oe.algo.AlgoStrategyView;
import com.rentazo.fa.view.oe.algo.fixatdl.FXStrategy;
import com.rentazo.fa.view.oe.algo.fixatdl.rule.StateRule;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The Abstract parent component for all FXAlgoXML generated UI components
 */
public abstract class FXComponent implements FXConstants {
    /**
     * Zero-based leg position, or -1 for a single-leg control; getStateRules compares rule leg
     * numbers with legIndex + 1, so rule legs are one-based.
     */
    private int legIndex = -1; // -1 means not multi-leg
    /**
     * Stays null until setUniqueId is called, and getUniqueId then falls back to the control id.
     */
    private String uniqueControlId = null;
    private ControlT controlBaseDef = null;
    private FXStrategy strategy = null;
    // parent panel drives orientation of component label and field
    private FXCompPanel parentPanel = null;
    /**
     * Null means the rules have not been built yet, not that there are none; getStateRules fills
     * it on first call.
     */
    private List<StateRule> stateRules = null;
    protected boolean visible = true;
    protected boolean enabled = true;
    /**
     * True until getFieldLabel first runs; the label is then built once and cached in fieldLabel,
     * so later changes to the label text or required flags are not picked up.
     */
    protected boolean initFieldLabel = true;
    protected JLabel fieldLabel = null;
    protected JTextField dummyField = new JTextField("ABCDabcdefg");
    
    public FXComponent(ControlT control) {
        controlBaseDef = control;
    }
    
    // for getting parent orientation
    public void setParentPanel (FXCompPanel parentPanel) {
        this.parentPanel = parentPanel;
    }

    // for getting orientation from this component's parent panel
    public FXCompPanel getParentPanel () {
    	return parentPanel;
    }
    
    /**
     * Falls back to VERTICAL while no parent panel has been set.
     */
    public EnumOrientationT getParentPanelOrientation () {
    	if (parentPanel != null)
    		return parentPanel.getOrientation();
    	else 
    		return EnumOrientationT.VERTICAL;
    }
    
    public ControlT getControl() {
        return controlBaseDef;
    }
    
    /**
     * Each cached rule is disposed before the list is cleared; controlBaseDef is nulled
     * afterwards, so any later getter that reads the definition throws NullPointerException and
     * dispose must be the last call.
     */
    public void dispose () {
        if (stateRules != null) {
            for (StateRule rule : stateRules) {
                rule.dispose();
            }
            
            stateRules.clear();
        }
        
        controlBaseDef = null;
        strategy = null;
        fieldLabel = null;
        dummyField = null;
    }
    
    public String getHelpText() {
        return controlBaseDef.getHelpText();
    }
    
    public String getId() {
        return controlBaseDef.getId();
    }

    // unique id set for multi-leg components, otherwise the control id
    public String getUniqueId () {
    	if (uniqueControlId != null) {
    		return uniqueControlId;
    	}
    	else {
    		return getId();
    	}
    }
    
    /**
     * Must run before the first getStateRules call, because the leg-filtered rule list is cached
     * and not rebuilt when legIndex changes.
     */
    public void setUniqueId (String uniqueId, int legIndex) {
    	this.uniqueControlId = uniqueId;
    	this.legIndex = legIndex;
    }
        
    public String getParameterRef() {
        return controlBaseDef.getParameterRef();
    }
    
    public String getLabel() {
        return controlBaseDef.getLabel();
    }

    public String getInitFixField() {
        return controlBaseDef.getInitFixField();
    }
    
    /**
     * Only a case-insensitive match of UseFixField yields UseFixField; null, blank or any other
     * text yields UseValue, e.g. "usefixfield" gives "UseFixField" and null gives "UseValue".
     */
    public String getInitPolicy() {
        String initPolicy = controlBaseDef.getInitPolicy();
        
        if ("UseFixField".equalsIgnoreCase(initPolicy)) {
            initPolicy = "UseFixField";
        }
        else {
            initPolicy = "UseValue";
        }
        
        return initPolicy;
    }
    
    public boolean isInitPolicyUseValue() {
        return !isInitPolicyUseFixField();
    }

    public boolean isInitPolicyUseFixField() {
        return "UseFixField".equalsIgnoreCase(getInitPolicy());
    }
    
    public String getTooltip() {
        return controlBaseDef.getTooltip();
    }
    
    public boolean isDisableForTemplate() {
        return controlBaseDef.isDisableForTemplate();
    }
    
    /**
     * Wraps each StateRuleT in a StateRule bound to this component; with legIndex 1 only rules
     * whose leg number is 2 are kept, while a single-leg control keeps every rule, and later calls
     * return the same list.
     */
    public List <StateRule> getStateRules() {
        if (stateRules == null) {
            stateRules = new ArrayList <StateRule>();
            List <StateRuleT> list = controlBaseDef.getStateRules();
            for (StateRuleT ruleT : list) {
            	if (legIndex != -1) {
            		// filter out State Rules according to relevant leg
            		if (ruleT.getLegNumber() == (legIndex + 1) ) {
            			StateRule rule = new StateRule(ruleT, this);
            			stateRules.add(rule);
            		}
            	}
            	else {
                    StateRule rule = new StateRule(ruleT, this);
                    stateRules.add(rule);            		            		
            	}
            }            
        }
        
        return stateRules;
    }
    
    /**
     * Returns null under the UseValue policy or when no FIX field name is configured; otherwise
     * the strategy supplies the standard FIX field value.
     */
    public Object getInitFixFieldValue() {
        Object value = null;
        
        if (isInitPolicyUseFixField()) {
            String fixFieldName = getInitFixField();
            if (fixFieldName == null || fixFieldName.length() == 0) {
                return null;
            }
            
            value = getStrategy().getStandardFixFieldValue(fixFieldName);
        }
        
        return value;
    }
    
    /**
     * The tooltip is set only when non-empty, and the name "xml.algo.comp." + id only when the
     * component has no name yet, so a name set by a subclass is kept; a null component is returned
     * unchanged.
     */
    public JComponent applyBaseSettings (JComponent component) {
        if (component != null) {
            String tooltip = getTooltip();
            if (tooltip != null && tooltip.length() > 0) {
                component.setToolTipText(tooltip);
            }
            String name = component.getName();
            if (name == null || name.length() == 0) {
                String id = getId();
                if (id != null && id.length() > 0) {
                    component.setName("xml.algo.comp." + id);
                }
            }
        }
        
        return component;
    }
    
    public void setStrategy(FXStrategy strategy) {
        this.strategy = strategy;
    }
    
    public FXStrategy getStrategy() {
        return strategy;
    }
    
    /**
     * Empty hook that subclasses can override to react to symbol changes.
     */
    public void symbolDataChanged() {
    }
    
    /**
     * Does nothing until a strategy has been set.
     */
    public void updateStateRules() {
        if (strategy != null) {
            strategy.updateStateRules(this);
        }
    }
    
    public TicketBridge getTicketBridge() {
        return strategy.getTicketBridge();
    }
    
    public boolean isChangeTicket() {
        return strategy.isChangeTicket();
    }
    
    public boolean isTemplate() {
        return strategy.isTemplate();
    }
    
    public boolean isWheelTemplate() {
        return strategy.isWheelTemplate();
    }
    
    public SymbolData getSymbolData() {
        return strategy.getSymbolData();
    }
    
    public SymbolData getUnderlierSymbolData() {
        return strategy.getUnderlierSymbolData();
    }
    
    /**
     * Uses the symbol's display price base, or 22 when the strategy returns no symbol data.
     */
    public int getSymbolDisplayPriceBase() {
        int priceBase = 22; // default display price base when no symbol data
        SymbolData symbolData = getSymbolData();
        
        if (symbolData != null) {
            priceBase = symbolData.getDisplayPriceBase();
        }
        
        return priceBase;
    }

    /**
     * Same fallback of 22 as getSymbolDisplayPriceBase, but for the underlier's symbol data.
     */
    public int getUnderlierSymbolDisplayPriceBase() {
        int priceBase = 22; // default display price base when no symbol data
        SymbolData symbolData = getUnderlierSymbolData();
        
        if (symbolData != null) {
            priceBase = symbolData.getDisplayPriceBase();
        }
        
        return priceBase;
    }

    // true only if the parameter binds to a valid FIX tag
    public boolean hasOrderParameter() {
        // A parameter whose fix tag is null or negative counts as absent, so a parameter with tag
        // -1 makes this return false.
        ParameterT parameter = getParameter();
        if (parameter != null) {
            Integer fixTag = parameter.getFixTag();
            if (fixTag == null || fixTag.intValue() < 0) {
                parameter = null;
            }
        }
        
        return parameter != null;
    }
    
    /**
     * A null or empty id returns null without consulting the strategy.
     */
    public FXComponent getComponent(String compID) {
        if (compID == null || compID.length() == 0) {
            return null;
        }
        
        return strategy.getComponent(compID);
    }
    
    /**
     * Resolves parameterRef by name through the strategy; null when the control has no
     * parameterRef.
     */
    public ParameterT getParameter() {
        String parameterName = getParameterRef();
        if (parameterName == null || parameterName.length() == 0) {
            return null;
        }
        
        return strategy.getParameter(parameterName);
    }
    
    /**
     * Null when the id is empty or the control has no bound parameter.
     */
    public EnumItemT getParameterEnumItem(String enumID) {
        EnumItemT enumItem = null;
        
        if (enumID != null && enumID.length() > 0) {
            ParameterT parameter = getParameter();
            if (parameter != null) {
                enumItem = parameter.getEnumItem(enumID);
            }
        }
        
        return enumItem;
    }
    
    // returning null means no component label
    public JComponent getFieldLabel () {
        // labels, hidden fields and buttons have no separate field label
        if (!(this instanceof FXCompLabel) &&
        	 (!(this instanceof FXCompHiddenField))&&        	
         	(!(this instanceof FXCompAbstractButton))) {
            
            // Required display follows parameter.isRequired unless the control sets an override,
            // in which case the control's show-as-required flag wins in either direction.
            if (initFieldLabel) {
                initFieldLabel = false;
                boolean isShowRequired = false;
                ParameterT parameter = getParameter();
                
                if (parameter != null) {
                    if (parameter.isRequired()) {
                        isShowRequired = true;
                    }
                }
                
                // override: either show required or not
                if (controlBaseDef.isOverrideShowAsRequired()) {
                    isShowRequired = controlBaseDef.isShowLabelAsRequired();
                }
                
                String label = getLabel();
                
                if (label != null) {
                    label = label.trim();
                }
                
                if (label != null && label.length() > 0) {
                    // A leading asterisk is dropped only when the required marker will be added,
                    // so "*Price" on a required control becomes "Price" plus the icon, or "*Price"
                    // again when there is no icon.
                    if (label.startsWith("*") && isShowRequired) {
                        label = label.substring(1, label.length());
                    }
                    // The anonymous JLabel caps its minimum width at 40 pixels so layouts can
                    // shrink long labels, while the height stays at the preferred height.
                    fieldLabel = new JLabel(label) {
                        @Override
                        public Dimension getMinimumSize() {
                            Dimension dim = getPreferredSize();
                            
                            if (dim.width > 40) {
                                dim.width = 40;
                            }
                            
                            return dim;
                        }
                    };
                }
                
                // adding image icon for an asterisk
                if (fieldLabel != null && isShowRequired) {
                    // Without the shared required icon, a text asterisk is prefixed instead.
                    if (AlgoStrategyView.REQUIRED_IMAGE_ICON != null) {
                        Icon labelIcon = AlgoStrategyView.REQUIRED_IMAGE_ICON;
                        fieldLabel.setIcon(labelIcon);
                        fieldLabel.setIconTextGap(2);
                    }
                    else {
                        fieldLabel.setText("*" + label);
                    }
                }
            }
            
            return fieldLabel;
        }
        
        return null;
    }
    
    /**
     * Label and field are shown or hidden together; the strategy's main panel is then validated
     * and repainted so the layout reflows, which only happens when a field component exists.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        
        JComponent fieldLabel = getFieldLabel();
        JComponent fieldComp = getFieldComponent();
        
        if (fieldLabel != null) {
            fieldLabel.setVisible(visible);
        }
        
        if (fieldComp != null) {
            fieldComp.setVisible(visible);
            
            fieldComp.invalidate();
            
            FXStrategy strategy = getStrategy();
            if (strategy != null) {
                JComponent mainPanel = strategy.getMainStrategyPanel();
                if (mainPanel != null) {
                    mainPanel.validate();
                    mainPanel.repaint();
                }
            }
        }
    }
    
    public void setEnabled(boolean enable) {
        // The stored state is the result of checkEnableState, not the request, so setEnabled(true)
        // can still leave the control disabled.
        enabled = checkEnableState(enable);
        
        JComponent fieldLabel = getFieldLabel();
        
        if (fieldLabel != null) {
            fieldLabel.setEnabled(enabled);
        }
        
        setFieldComponentEnabled(enabled);        
    }
    
    /**
     * Subclasses can override this to enable parts of a composite field.
     */
    protected void setFieldComponentEnabled(boolean enable) {
        JComponent fieldComp = getFieldComponent();
        if (fieldComp != null) {
            fieldComp.setEnabled(enable);
        }        
    }

    /**
     * Can only turn enabling off: a constant-valued parameter, a change ticket whose parameter is
     * not mutable on cancel/replace, or a template with disable-for-template set. For example,
     * setEnabled(true) on a change ticket for a non-mutable parameter yields false.
     */
    protected boolean checkEnableState(boolean enabled) {
        ParameterT parameter = getParameter();
        if (parameter != null) {
            if (parameter.hasConstantValue()) {
                enabled = false;
            }
       
            // Cancel/Replace doesn't allow certain Fields to be mutable
            if (isChangeTicket() && !parameter.isMutableOnCxlRpl()) {
                enabled = false;
            }
        }
        
        if (isDisableForTemplate() && isTemplate()) {
            enabled = false;
        }        
        
        return enabled;
    }
    
    public boolean isVisible() {
        return visible;
    }
    
    public boolean isEnabled() {
        return enabled;
    }
    
    public JComponent getFocusComponent() {
        return getFieldComponent();
    }
    
    public abstract JComponent getFieldComponent();
    public abstract void initComponent();
    public abstract void initActions();
    
    public abstract void setControlValue(Object controlValue);
    public abstract Object getControlValue();
    public Object getControlValueNoCommit() {
        return getControlValue(); // not all controls can no-commit verify
                                  // data
    }
    
    /**
     * Controls bound to a valid FIX tag return null; others serialize their current value through
     * FXAlgoUtil.toStringValue.
     */
    public String getComponentState() {
        // no need to save control value if hasOrderParameter because this means
        // it just binds to an order x tag.
        if (!hasOrderParameter()) {
            return FXAlgoUtil.toStringValue(getControlValue());
        }
        return null;
    }
    
    /**
     * A null state leaves the current value as is; otherwise the raw string goes to
     * setControlValue, so subclasses must accept string input.
     */
    public void loadComponentState(String stateString) {
        if (stateString != null) {
            setControlValue(stateString);
        }
    }
    
    public String toSummaryDisplayValue() {
        return toDisplayValue();
    }
    
    /**
     * Never returns null: a null conversion result becomes the empty string.
     */
    public String toDisplayValue() {
        Object value = getControlValue();
        
        String displayValue = FXAlgoUtil.toStringValue(value);
        if (displayValue == null) {
            displayValue = ""; 
        }
            
        return displayValue; 
    }
    
    /**
     * Under UseFixField the FIX field value is used, falling back to controlInitValue when it is
     * null; under UseValue controlInitValue is used directly. A constant parameter value then
     * overrides both, e.g. UseFixField with no FIX value and init "5" gives "5" unless the
     * parameter has a constant.
     */
    protected Object getInitComponentValue(Object controlInitValue) {
        Object value = null;
        if (isInitPolicyUseFixField()) {
            Object fixValue = getInitFixFieldValue();
            value = fixValue;
        }
            
        if (value == null || isInitPolicyUseValue()) {
            value = controlInitValue;
        }
        
        ParameterT parameter = getParameter();
        if (parameter != null) {
            if (parameter.hasConstantValue()) {
            	// always set the init value to the constant value
            	value = parameter.getConstantValue();
            }
        }
        
        return value;
    }
    
    /**
     * Only String values pass through FXAlgoUtil.checkNullValueString; values of other types are
     * returned unchanged.
     */
    protected Object checkNullValueString (Object value) {
        if (value instanceof String) {
            value = FXAlgoUtil.checkNullValueString((String)value);
        }
        return value;
    }
    
    public abstract Object getLastNotNullControlValue (); 
    
    /**
     * Returns null by default; subclasses can override it to report a data type.
     */
    public AGInputParameter.DataType getAGInputParameterDataType() {
        return null;
    }
    
    
    /**
     * Return a string containing the control's id and the value.
     */
    @Override
    public String toString() {
        // Gives "id=displayValue", with an empty display value when the control value converts to
        // null.
        return getControl().getId() + "=" + toDisplayValue();
    }
}
