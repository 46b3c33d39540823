/*
 * Builds and drives a Swing order-entry panel for one algorithmic strategy, working from parsed
 * XML definitions: a StrategyT and the StrategiesT that contains it. createAlgoPanel resets any
 * earlier state and builds the root FXCompPanel. It then fills lookup maps from component id and
 * from parameter name to FXComponent, creates state rules from edits at three levels (global,
 * strategy and per control), creates validation rules and the custom tab order, and evaluates
 * every state rule once. After that, component changes and ticket field changes reach
 * StateRule.evaluate through updateStateRules, and three AtomicBoolean flags (shutdown,
 * initialized, ignoreStateUpdate) decide whether that work runs at all. getParameterData and
 * loadParameterData convert between component values and the wire values held in
 * AlgoParameterDataFixXml, including per-leg values for pairs strategies, while clear and dispose
 * tear all of this down.
 */
package com.rentazo.fa.view.oe.algo.fixatdl;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.algo.AlgoLog;
import com.rentazo.fa.data.oe.algo.AlgoParameterSummary;
import com.rentazo.fa.data.oe.algo.fixatdl.AlgoParameterDataFixXml;
import com.rentazo.fa.data.oe.algo.fixatdl.FXAlgoUtil;
import com.rentazo.fa.data.oe.algo.fixatdl.ParameterValueFixXml;
import com.rentazo.fa.data.oe.algo.fixatdl.rules.Rule;
import com.rentazo.fa.data.oe.algo.fixatdl.rules.RuleException;
import com.rentazo.fa.data.oe.algo.fixatdl.rules.RuleFactory;
import com.rentazo.fa.data.oe.algo.fixatdl.rules.TicketBridge;
import com.rentazo.fa.data.oe.algo.fixatdl.rules.ValidateRule;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.EnumItemT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterStringT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.StrategiesT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.StrategyT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.TimeDate;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlClockT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.StrategyLayoutT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.StrategyPanelT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.rentazo.NPairsT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.validation.EditT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.validation.StrategyEditT;
import com.rentazo.fa.data.oe.algo.pairs.AlgoParameterDataPairsXml;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.script.PairsScriptEngine;
import com.rentazo.fa.view.common.ui.CompListFocusTraversalPolicy;
import com.rentazo.fa.view.oe.algo.AlgoStrategyView;
import com.rentazo.fa.view.oe.algo.fixatdl.comp.FXCompAbstractButton;
import com.rentazo.fa.view.oe.algo.fixatdl.comp.FXCompHiddenField;
import com.rentazo.fa.view.oe.algo.fixatdl.comp.FXCompPairs;
import com.rentazo.fa.view.oe.algo.fixatdl.comp.FXCompPanel;
import com.rentazo.fa.view.oe.algo.fixatdl.comp.FXCompSpinnerBase;
import com.rentazo.fa.view.oe.algo.fixatdl.comp.FXComponent;
import com.rentazo.fa.view.oe.algo.fixatdl.rule.StateRule;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * One instance serves one StrategyT. createAlgoPanel may be called more than once; each call
 * clears the previous panel, maps and rules and rebuilds them from the same definitions.
 */
public class FXStrategy
{
    private final StrategiesT strategiesT;
    /**
     * Parent of strategyT, taken once in the constructor. Global edits and the
     * change-strategy-on-cancel/replace setting are read from it.
     */
    private final StrategyT strategyT;

    /**
     * Created in the constructor and set to null only by dispose, so every ticket accessor below
     * checks it for null.
     */
    private TicketBridge ticketBridge = null;
    /**
     * Root panel of the layout. It stays null when the strategy has no StrategyLayout, and it is
     * reset by clear.
     */
    private FXCompPanel mainStrategyPanel = null;
    /**
     * Created lazily by getPairs, and only for pairs strategies that carry an NPairsT definition.
     */
    private FXCompPairs pairs = null;

    /**
     * Keyed by parameter name. It holds leg parameters as well as strategy parameters, and entries
     * with an empty name are skipped.
     */
    private Map<String, ParameterT> parameterMap = null;
    /**
     * Component ids in the order the panel and then the pairs component report them.
     * saveComponentStates walks this list, so the saved state string follows this order.
     */
    private List<String> componentIDList = null;
    /**
     * Keyed by component unique id; the same ids appear in stateControls and in the control rule
     * and edit maps.
     */
    private Map<String, FXComponent> componentMap = null;
    /**
     * Keyed by the parameterRef of each control, plus pairs basket components found by parameter
     * name.
     */
    private Map<String, FXComponent> parameterComponentMap = null;

    /**
     * One ButtonGroup per radio group name, created on demand by getButtonGroup.
     */
    private Map<String, ButtonGroup> buttonGroupMap = null;
    /**
     * Rules built from the Strategies-level edits, keyed by edit id; strategyRulesMap does the
     * same for the edits of this strategy.
     */
    private Map<String, Rule> globalRulesMap = null;
    private Map<String, Rule> strategyRulesMap = null;
    /**
     * Built here rather than lazily and never set to null; clear only empties it. It is keyed by
     * component id, and each value holds the rules of that control's own state rules.
     */
    private Map<String, Map<String, Rule>> controlRulesMap = new HashMap<String, Map<String, Rule>>();
    /**
     * Raw edit definitions behind the rule maps. They are used only to work out which fields a
     * state rule depends on during a partial update.
     */
    private Map<String, EditT> globalEditsMap = null;
    private Map<String, EditT> strategyEditsMap = null;
    private Map<String, Map<String, EditT>> controlEditsMap = new HashMap<String, Map<String, EditT>>();
    private List<ValidateRule> validateRuleList = null;
    /**
     * Ids of every field that some rule reads, filled by RuleFactory and StateRule.initRule. A
     * change to a field outside this set skips rule evaluation entirely.
     */
    private Set<String> stateControls = null;
    
    private AlgoStrategyView.ViewType viewType = null;
    private boolean isWheelTemplate = false;
    /**
     * Starts true, so getters return null or false until the first createAlgoPanel sets it to
     * false. clear flips it back to true, and that flip is what lets teardown run only once.
     */
    private AtomicBoolean shutdown = new AtomicBoolean(true);
    /**
     * Becomes true only after maps, rules and focus order exist; until then updateStateRules does
     * nothing, even for events fired while the panel is being built.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Raised by loadParameterData while it pushes many values into components, so that each
     * setControlValue does not trigger its own rule pass.
     */
    private AtomicBoolean ignoreStateUpdate = new AtomicBoolean(false);
    
    // /////////////////////////////////////////////////////////////////////////
    // XXX Constructors and basic methods
    // /////////////////////////////////////////////////////////////////////////

    public FXStrategy(StrategyT strategyDef)
    {
        this.strategyT = strategyDef;
        this.strategiesT = strategyT.getParent();

        // Ticket-side field changes enter the same partial update path as component changes, keyed
        // by the ticket's FIX field name. Only names found in stateControls cause any rule to run.
        ticketBridge = new TicketBridge(){
            @Override
            protected void ticketFixFieldChanged(String ticketFixField)
            {
                updateStateRulesPrivate(ticketFixField);
            }
        };
    }

    /**
     * Tries four lookups in order and returns the first non-null result: the exact name in
     * parameterComponentMap, the JEXL-converted name there, then the pairs basket by exact name,
     * then the basket by converted name. It returns null if all four miss.
     */
    public FXComponent getPairsParameterComponent(String pname)
    {
        // Builds the parameter and component maps if this is the first lookup since the last
        // clear.
        initParameterComponentMap();

        FXComponent fxcomp = getParameterComponent(pname);
        if (fxcomp == null)
        {
            fxcomp = getParameterComponent(PairsScriptEngine.convertParameterNameToJexl(pname));
        }
        if (fxcomp == null)
        {
            FXCompPairs pairs = getPairs();
            if (pairs != null)
            {
                fxcomp = pairs.getBasketComponent(pname);
                if (fxcomp == null)
                {
                    fxcomp = pairs.getBasketComponent(PairsScriptEngine.convertParameterNameToJexl(pname));
                }
            }
        }
        return fxcomp;
    }

    /**
     * Returns a new map keyed by the JEXL-converted parameter name. Only entries with a non-null
     * component whose name is also a known parameter are included. If two names convert to the
     * same key, whichever the HashMap iterates last wins.
     */
    public Map<String, FXComponent> getPairsParameterComponentMap()
    {
        initParameterComponentMap();

        Map<String, FXComponent> map = new HashMap<String, FXComponent>(parameterComponentMap.size());
        for (String parameterName : parameterComponentMap.keySet())
        {
            FXComponent fxcomp = parameterComponentMap.get(parameterName);
            ParameterT parameter = parameterMap.get(parameterName);
            if (fxcomp != null && parameter != null)
            {
                String name = PairsScriptEngine.convertParameterNameToJexl(parameterName);
                map.put(name, fxcomp);
            }
        }
        return map;
    }

    /**
     * Memoizes the pairs component. For non-pairs strategies, or when the definition has no
     * NPairsT, it returns null and checks again on each call.
     */
    public FXCompPairs getPairs()
    {
        if (strategyT.isPairsStrategy() && pairs == null)
        {
            NPairsT nPairsT = strategyT.getPairs();
            if (nPairsT != null)
            {
                // parameterMap is filled before the FXCompPairs constructor runs and receives this
                // instance.
                initParameterMap();
                pairs = new FXCompPairs(this, nPairsT);
            }
        }
        return pairs;
    }

    /**
     * After dispose, ticket accessors return null or false and supportsStandardFixField reports no
     * support. The panel can still be rebuilt by createAlgoPanel, but ticket field changes no
     * longer trigger rules.
     */
    public void dispose()
    {
        clear();
        ticketBridge = null;
    }

    private void clear()
    {
        // The compare-and-set makes teardown run once per built panel. A second clear, or a clear
        // before any createAlgoPanel (shutdown starts true), skips every disposal below.
        if(shutdown.compareAndSet(false, true) == true)
        {
            // clean up panels, rules and listeners
            if (mainStrategyPanel != null)
            {
                mainStrategyPanel.dispose();
                mainStrategyPanel = null;
            }
    
            if (pairs != null)
            {
                pairs.dispose();
                pairs = null;
            }
    
            if (parameterMap != null)
            {
                parameterMap.clear();
                parameterMap = null;
            }
    
            if (componentMap != null)
            {
                componentMap.clear();
                componentMap = null;
            }
            if (parameterComponentMap != null)
            {
                parameterComponentMap.clear();
                parameterComponentMap = null;
            }
    
            if (buttonGroupMap != null)
            {
                buttonGroupMap.clear();
                buttonGroupMap = null;
            }
    
            // Each Rule and ValidateRule is disposed before its collection is dropped; the maps
            // that hold plain definitions are only emptied.
            if (globalRulesMap != null)
            {
                for (Rule rule : globalRulesMap.values())
                {
                    rule.dispose();
                }
                globalRulesMap.clear();
                globalRulesMap = null;
            }
            if (strategyRulesMap != null)
            {
                for (Rule rule : strategyRulesMap.values())
                {
                    rule.dispose();
                }
                strategyRulesMap.clear();
                strategyRulesMap = null;
            }

            // The control-level maps are emptied but kept, because initStateRules refills these
            // same instances rather than creating new ones.
            if (controlRulesMap != null)
            {
                controlRulesMap.clear();
            }
    
            if (globalEditsMap != null)
            {
                globalEditsMap.clear();
                globalEditsMap = null;
            }
            if (strategyEditsMap != null)
            {
                strategyEditsMap.clear();
                strategyEditsMap = null;
            }
            if (controlEditsMap != null)
            {
                controlEditsMap.clear();
            }

            if (stateControls != null)
            {
                stateControls.clear();
                stateControls = null;
            }
    
            if (validateRuleList != null)
            {
                for (ValidateRule vrule : validateRuleList)
                {
                    vrule.dispose();
                }
                validateRuleList.clear();
                validateRuleList = null;
            }
        }

        // Runs even when teardown was skipped, so a clear always leaves rule evaluation switched
        // off.
        initialized.set(false);
    }

    // /////////////////////////////////////////////////////////////////////////
    // XXX Main strategy panel
    // /////////////////////////////////////////////////////////////////////////

    public JPanel createAlgoPanel(AlgoStrategyView.ViewType viewType, boolean isWheelTemplate)
    {
        // Drops the previous panel first. shutdown is then lowered so the lazy getters work during
        // the build, while initialized stays false so rule evaluation waits until everything
        // exists.
        clear();

        initialized.set(false);
        shutdown.set(false);
        this.viewType = viewType;
        this.isWheelTemplate = isWheelTemplate;

        // Without a layout, mainStrategyPanel stays null. The maps and rules are still built, from
        // the pairs component only if there is one, and the method returns null.
        StrategyLayoutT strategyLayout = strategyT.getStrategyLayout();
        // StrategyLayout may be missing; check here to prevent NPE in such cases
        if (strategyLayout != null)
        {
            StrategyPanelT strategyPanelT = strategyLayout.getRootStrategyPanel();
    
            mainStrategyPanel = new FXCompPanel(this, strategyPanelT);
            mainStrategyPanel.createMainPanel();
        }
        // initComponentMap builds its map only once per clear, so calling it before the panel
        // exists would leave an empty component map cached until the next createAlgoPanel.
        initParameterComponentMap();    // <<< XXX Once the panel is created, we can init the map
        initStateRules(); // <<< XXX with the panel and map now in place, we can init the rules
        initValidateRules(); // <<< XXX with the panel and map now in place, we can init the rules

        initFocusOrder(); // <<< XXX with the panel now in place, we can init the tab focus
        // traversal order

        initialized.set(true);
        updateStateRules(null); // <<< XXX once the rules are created, we need to set the
        // initial state of all controls for the first time

        if (mainStrategyPanel != null)
        {
            return mainStrategyPanel.getPanel();
        }
        return null;
    }

    public JComponent getMainStrategyPanel()
    {
        if (mainStrategyPanel != null)
        {
            return mainStrategyPanel.getPanel();
        }
        return null;
    }

    /**
     * Both the plain template view and the AG view count as templates; this affects how clock
     * values are written in saveComponentValues.
     */
    public boolean isTemplate()
    {
        return AlgoStrategyView.ViewType.TEMPLATE == viewType || AlgoStrategyView.ViewType.AG_VIEW == viewType;
    }

    /**
     * The wheel flag passed to createAlgoPanel counts only in a template view.
     */
    public boolean isWheelTemplate()
    {
        return isTemplate() && isWheelTemplate;
    }

    public boolean isAGView()
    {
        return AlgoStrategyView.ViewType.AG_VIEW == viewType;
    }

    public boolean isChangeTicket()
    {
        return AlgoStrategyView.ViewType.CHANGE_ORDER == viewType;
    }

    // /////////////////////////////////////////////////////////////////////////
    // XXX Ticket-related
    // /////////////////////////////////////////////////////////////////////////

    public SymbolData getSymbolData()
    {
        // Each ticket accessor in this group delegates to the bridge and returns null, or does
        // nothing, once dispose has dropped it.
        TicketBridge ticket = getTicketBridge();
        if (ticket != null)
        {
            return ticket.getSymbolData();
        }
        return null;
    }

    public void setSymbolData(SymbolData sd)
    {
        TicketBridge ticket = getTicketBridge();
        if (ticket != null)
        {
            ticket.setSymbolData(sd);
        }
    }

    public SymbolData getUnderlierSymbolData()
    {
        TicketBridge ticket = getTicketBridge();
        if (ticket != null)
        {
            return ticket.getUnderlierSymbolData();
        }
        return null;
    }

    public void setUnderlierSymbolData(SymbolData sd)
    {
        TicketBridge ticket = getTicketBridge();
        if (ticket != null)
        {
            ticket.setUnderlierSymbolData(sd);
        }
    }

    public TicketBridge getTicketBridge()
    {
        return ticketBridge;
    }

    // /////////////////////////////////////////////////////////////////////////
    // XXX parameters
    // /////////////////////////////////////////////////////////////////////////

    public ParameterT getParameter(String parameterName)
    {
        // Returns null before the first createAlgoPanel and after clear, because shutdown is true
        // then. Null and empty names also return null without touching the map.
        if (shutdown.get() == true)
        {
            return null;
        }

        if (parameterName == null || parameterName.length() == 0)
        {
            return null;
        }

        // Built on first use; it includes leg parameters, so leg-specific names resolve here too.
        initParameterMap();

        return parameterMap.get(parameterName);
    }

    /**
     * Returns null when shutdown, when either argument is null or empty, or when the parameter is
     * unknown; otherwise ParameterT resolves the enum id.
     */
    public EnumItemT getParameterEnumItem(String parameterName, String enumID)
    {
        if (shutdown.get() == true)
        {
            return null;
        }

        if (parameterName == null || parameterName.length() == 0)
        {
            return null;
        }

        if (enumID == null || enumID.length() == 0)
        {
            return null;
        }

        ParameterT parameter = getParameter(parameterName);

        if (parameter != null)
        {
            return parameter.getEnumItem(enumID);
        }
        return null;
    }

    // /////////////////////////////////////////////////////////////////////////
    // XXX components
    // /////////////////////////////////////////////////////////////////////////

    public boolean hasNonPanelComponents()
    {
        // Only checks the map as it stands and does not build it, so it returns false until
        // something has called initComponentMap.
        if (shutdown.get() == true)
        {
            return false;
        }

        return componentMap != null && !componentMap.isEmpty();
    }

    /**
     * Builds the component map on first use; it returns null for unknown ids and whenever shutdown
     * is set.
     */
    public FXComponent getComponent(String compID)
    {
        if (shutdown.get() == true)
        {
            return null;
        }

        initComponentMap();

        return componentMap.get(compID);
    }

    /**
     * Does not build the map or check shutdown, so it returns null until initParameterComponentMap
     * has run and again after clear.
     */
    public FXComponent getParameterComponent(String parameterName)
    {
        if (parameterComponentMap == null || parameterName == null)
        {
            return null;
        }

        return parameterComponentMap.get(parameterName);
    }

    /**
     * Constant parameters bypass any component and use the processed constant. Otherwise the
     * mapped component's control value is used, or null when no component is mapped. Either value
     * then goes through controlValueToParameterValue, so a missing component still yields whatever
     * that conversion makes of null.
     */
    public Object getParameterValueFromComponent(String parameterName)
    {
        ParameterT parameter = getParameter(parameterName);

        if (parameter == null)
        {
            // this is obtained from layout so this error should never
            // be displayed
            StringOut.println("Unable to find xml Parameter: " + parameterName);
            return null;
        }

        Object value = null;

        if (parameter.hasConstantValue())
        {
            value = processPlaceHolderConstants(parameter);
        }
        else
        {
            FXComponent component = getParameterComponent(parameterName);
            if (component != null)
            {
                if (component instanceof FXCompAbstractButton)
                {
                    FXCompAbstractButton button = (FXCompAbstractButton) component;

                    String groupName = button.getRadioGroup();
                    if (groupName != null)
                    {
                        // The returned group is discarded; the call only makes sure a group is
                        // registered under this name.
                        getButtonGroup(groupName);
                    }
                }
                value = component.getControlValue();
            }
            else
            {
                StringOut.println("Cannot find xml Control associated with Parameter: " + parameterName);
            }
        }
        value = parameter.controlValueToParameterValue(value);
        return value;
    }

    // /////////////////////////////////////////////////////////////////////////
    // XXX button groups
    // /////////////////////////////////////////////////////////////////////////

    // button groups appear to only be used when parsing xml so there's
    // no reason to keep a button group object
    // post-parsing
    public ButtonGroup getButtonGroup(String groupName)
    {
        // Repeated calls with the same name return the same ButtonGroup until clear empties the
        // map; a null name is also a valid HashMap key here. It returns null while shutdown is
        // set.
        if (shutdown.get() == true)
        {
            return null;
        }

        if (buttonGroupMap == null)
        {
            buttonGroupMap = new HashMap<String, ButtonGroup>();
        }
        ButtonGroup group = buttonGroupMap.get(groupName);
        if (group == null)
        {
            group = new ButtonGroup();
            buttonGroupMap.put(groupName, group);
        }
        return group;
    }

    // /////////////////////////////////////////////////////////////////////////
    // XXX event-related
    // /////////////////////////////////////////////////////////////////////////

    public void updateStateRules(FXComponent changingComponent)
    {
        // A null component requests a full pass over every state rule, as createAlgoPanel and
        // loadParameterData do. Otherwise the component's unique id selects the partial path.
        if (shutdown.get() == true || initialized.get() == false || ignoreStateUpdate.get() == true)
        {
            return;
        }
        
        if (changingComponent != null)
        {
            updateStateRulesPrivate(changingComponent.getUniqueId());
        }
        else
        {
            updateStateRulesPrivate(null);
        }
    }

    /**
     * Does a full pass when changingField is null. Otherwise it first drops changes to fields that
     * no rule reads. In a partial pass, a state rule runs only if the fields it depends on include
     * the changed one. For example, if Qty changes, a rule on control B whose edits read Qty is
     * evaluated, while a rule on control C that reads only Price is skipped.
     */
    private void updateStateRulesPrivate(String changingField)
    {
        if (shutdown.get() == true || initialized.get() == false || ignoreStateUpdate.get() == true)
        {
            return;
        }

        boolean fullUpdate = false;
        if (changingField != null)
        {
            fullUpdate = false;

            // stateControls is never null here, because initialized can only be true after
            // initStateRules has created it.
            if (stateControls.contains(changingField) == false)
            {
                return;
            }
        }
        else
        {
            fullUpdate = true;
        }
        
        try{
            Map<String, Rule> globalRules = getGlobalRulesMap();
            Map<String, Rule> strategyRules = getStrategyRulesMap();
            
            for (String compKey : componentMap.keySet())
            {
                //ignore the changing field for the cases where we don't need to do a full update
                if(changingField != null && changingField.equals(compKey))
                {
                    continue;
                }
                
                FXComponent component = componentMap.get(compKey);
    
                List<StateRule> componentStateRules = component.getStateRules();
                if (componentStateRules != null && !componentStateRules.isEmpty())
                {
                    Map<String, Rule> controlRules = controlRulesMap.get(compKey);
                    Map<String, EditT> controlEdits = controlEditsMap.get(compKey);
    
                    // The merge order sets precedence: a control rule replaces a strategy rule
                    // with the same id, which in turn replaces a global one. reportDuplicateIDs
                    // warns about such overlaps at build time.
                    Map<String, Rule> rules = new HashMap<String, Rule>();
                    rules.putAll(globalRules);
                    rules.putAll(strategyRules);
                    rules.putAll(controlRules);
                    
                    // Edits are merged in the same order. They are used only to compute each
                    // rule's field dependencies in a partial pass.
                    Map<String, EditT> edits = new HashMap<String, EditT>();
                    edits.putAll(globalEditsMap);
                    edits.putAll(strategyEditsMap);
                    edits.putAll(controlEdits);
                    
                    for (StateRule stateRule : componentStateRules)
                    {
                        if (fullUpdate)
                        {
                            stateRule.evaluate(rules, this);
                        }
                        else
                        {
                            // The dependency set is rebuilt for each rule on every partial pass;
                            // nothing is cached between calls.
                            HashSet<String> dependsOn = new HashSet<String>();
                            stateRule.getFieldDependencies(edits, dependsOn);
                            
                            if (dependsOn.contains(changingField))
                            {
                                stateRule.evaluate(rules, this);
                            }
                        }
                    }
                }
            }
        }
        catch(RuleException re)
        {
            StringOut.println(re.getLocalizedMessage());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }            

    }
    
    /**
     * Joins one "id:=state" entry per component with the separator "~{", skipping components whose
     * state is null, and returns null when nothing was recorded. For example, A with state 1, B
     * with null and C with state x give "A:=1~{C:=x".
     */
    private String saveComponentStates()
    {
        StringBuffer buffer = new StringBuffer();

        for (String compID : componentIDList)
        {
            FXComponent component = componentMap.get(compID);
            if (component == null || compID == null)
            {
                continue;
            }
            
            String compStateValue = component.getComponentState();
            if (compStateValue != null)
            {
                if (buffer.length() > 0)
                {
                    buffer.append("~{");
                }
                buffer.append(compID).append(":=").append(compStateValue);
            }
        }
        if (buffer.length() == 0)
        {
            return null;
        }
        return buffer.toString();
    }
    
    /**
     * Reverses saveComponentStates. The separator is escaped because split takes a regular
     * expression, and each piece is cut at its first ":=", so a state may itself contain ":=" but
     * an id may not. Pieces without ":=" and ids that are not found are ignored, so "A:=1~{C:=x"
     * gives A the state 1 and C the state x.
     */
    private void loadComponentStates(String controlState)
    {
        if (controlState == null || controlState.length() == 0)
        {
            return;
        }
        
        String[] list = controlState.split("\\~\\{");
        for (String stateString : list)
        {
            int index = stateString.indexOf(":=");         
            if (index != -1)
            {
                String compID = stateString.substring(0, index);
                String compState = stateString.substring(index + 2);

                FXComponent fxComp = getComponent(compID);
                if (fxComp != null)
                {
                    fxComp.loadComponentState(compState);
                }
        
            }
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // XXX algo data
    // /////////////////////////////////////////////////////////////////////////

    public boolean hasParameters()
    {
        List<ParameterT> parameters = strategyT.getParameters();
        return parameters != null && parameters.size() > 0;
    }

    /**
     * Covers only strategy-level parameters, not leg parameters, and leaves out any parameter with
     * no component or with a hidden field component. The label is the trimmed component label, or
     * failing that the parameter name split at camel humps, then tidied by fixLabelForSummary.
     * Entries are added to the caller's summary, and the same object is returned.
     */
    public AlgoParameterSummary getParameterSummary(AlgoParameterSummary summary)
    {
        List<ParameterT> parameters = strategyT.getParameters();
        for (ParameterT parameter : parameters)
        {
            String name = parameter.getName(); // required
            String label = null;
            boolean required = parameter.isRequired();
            String displayValue = null;

            FXComponent component = getParameterComponent(parameter.getName());
            if (component != null && !(component instanceof FXCompHiddenField))
            {
                String fieldLabel = component.getLabel();
                if (fieldLabel != null)
                {
                    fieldLabel = fieldLabel.trim();
                    if (fieldLabel.length() > 0)
                    {
                        label = fieldLabel;
                    }
                }
                // there is no label in DTS for the display name.
                // so use the parameter's name and try to format it to be
                // nicer looking
                if (label == null)
                {
                    label = FXAlgoUtil.breakCamelHumpsIntoWords(name);
                }
                label = fixLabelForSummary(label, required);
                displayValue = component.toSummaryDisplayValue();

                summary.addParameter(name, label, displayValue, required, component.getFieldComponent());
            }
        }
        return summary;
    }
    
    /**
     * Trims the label, removes one trailing colon, then removes one leading asterisk and trims
     * again. For example, "  * Start Time: " becomes "* Start Time:", then "* Start Time", then
     * "Start Time". A label with a space before its colon and no asterisk, such as "Qty :", keeps
     * the trailing space.
     */
    private static String fixLabelForSummary(String label, boolean isRequired)
    {
        if (label == null)
        {
            return null;
        }
        label = label.trim();
        if (label.length() == 0)
        {
            return label;
        }
        if (label.endsWith(":"))
        {
            label = label.substring(0, label.length() - 1);
        }
        {
            if (label.startsWith("*"))
            {
                label = label.substring(1, label.length());
                label = label.trim();
            }
        }
        return label;
    }

    /**
     * Records component states first, then strategy-level values, then per-leg values for pairs.
     * The returned log collects an error or warning for each parameter that has neither a constant
     * value nor a control.
     */
    public AlgoLog getParameterData(AlgoParameterDataFixXml data)
    {
        AlgoLog log = new AlgoLog();
        
        String controlState = saveComponentStates();
        data.setControlStateString(controlState);
        
        saveComponentValues(data, log);

        // Leg values are written only when this strategy built a pairs component and the caller
        // passed the pairs data subtype; each leg's values are read from that leg's own component.
        if(pairs != null && data instanceof AlgoParameterDataPairsXml)
        {
            AlgoParameterDataPairsXml algoPairsData = (AlgoParameterDataPairsXml)data;
            for(int legIndex = 0; legIndex < algoPairsData.getLegCount(); legIndex++)
            {
                List<ParameterValueFixXml> pvalues = algoPairsData.getLegParameterValues(legIndex);
                if (pvalues == null)
                {
                    continue;
                }
                
                for (ParameterValueFixXml pvalue : pvalues)
                {
                    ParameterT parameter = pvalue.getParameter();
                    String parameterName = parameter.getName(); 
                    
                    FXComponent component = pairs.getParameterComponent(legIndex, parameterName);
                    saveComponentValues(component, pvalue, log);
                }
            }
        }
        return log;
    }

    /**
     * Restores saved component states before values, so parameter values are applied on top of the
     * restored component state. Each wire value is converted to a parameter value and then to a
     * control value. Rule evaluation is held back during the load and then run once as a full
     * pass.
     */
    public AlgoLog loadParameterData(AlgoParameterDataFixXml data)
    {
        AlgoLog log = new AlgoLog();

        // Keeps the previous flag so a nested load does not lower suppression that an outer caller
        // still needs; the finally block restores it even if a component throws.
        boolean prev = ignoreStateUpdate.getAndSet(true); 
        try
        {
            String controlStates = data.getControlStateString();
            if(controlStates != null)
            {
                loadComponentStates(controlStates);
            }
            
            for (ParameterValueFixXml pvalue : data.getParameterValues())
            {
                String wireValue = pvalue.getWireValue();
                String parameterName = pvalue.getName();
    
                ParameterT parameter = pvalue.getParameter();
                if (parameter != null)
                {
                    Integer fixTag = parameter.getFixTag();
                    // Only parameters with a non-negative FIX tag are loaded; values for other
                    // parameters in the data are ignored.
                    if (fixTag != null && fixTag >= 0)
                    {
                        Object parameterValue = parameter.wireValueToParameterValue(wireValue);
    
                        Object controlValue = parameter.parameterValueToControlValue(parameterValue);
                        FXComponent component = getParameterComponent(parameterName);
                        if (component != null)
                        {
                            component.setControlValue(controlValue);
                        }
                    }
                }
                else
                {
                    StringOut.println("Unable to find parameter [" + parameterName + "] when loading algo fields");
                }
            }
            if(pairs != null && data instanceof AlgoParameterDataPairsXml)
            {
                AlgoParameterDataPairsXml algoPairsData = (AlgoParameterDataPairsXml)data;
                for(int legIndex = 0; legIndex < algoPairsData.getLegCount(); legIndex++)
                {
                    List<ParameterValueFixXml> pvalues = algoPairsData.getLegParameterValues(legIndex);
                    if (pvalues == null)
                    {
                        continue;
                    }
                    
                    for (ParameterValueFixXml pvalue : pvalues)
                    {
                        String wireValue = pvalue.getWireValue();
                        String parameterName = pvalue.getName();
                        
                        ParameterT parameter = pvalue.getParameter();
                        if (parameter != null)
                        {
                            Integer fixTag = parameter.getFixTag();
                            if (fixTag != null && fixTag >= 0)
                            {
                                Object parameterValue = parameter.wireValueToParameterValue(wireValue);
                                
                                Object controlValue = parameter.parameterValueToControlValue(parameterValue);
                                // Leg values go to the component for that leg index, not to the
                                // strategy-level parameter component of the same name.
                                FXComponent component = pairs.getParameterComponent(legIndex, parameterName);
                                if (component != null)
                                {
                                    component.setControlValue(controlValue);
                                }
                            }
                        }
                        else
                        {
                            StringOut.println("Unable to find parameter [" + parameterName + "] when loading algo fields for pairs leg");
                        }
                    }
                }
            }
        }
        finally{
            ignoreStateUpdate.set(prev);
        }
        // XXX finally, tell the FXComponent* objects to update their internal state
        updateStateRules(null);
        
        return log;
    }

    // /////////////////////////////////////////////////////////////////////////
    // XXX standard fix
    // /////////////////////////////////////////////////////////////////////////

    public boolean supportsStandardFixField(String fixFieldName)
    {
        // Reports no support once dispose has dropped the bridge; getStandardFixFieldValue
        // likewise returns null then.
        TicketBridge ticketBridge = getTicketBridge();
        if (ticketBridge != null)
        {
            return ticketBridge.supportsFixField(fixFieldName);
        }
        return false;
    }

    public Object getStandardFixFieldValue(String fixFieldName)
    {
        TicketBridge ticketBridge = getTicketBridge();
        if (ticketBridge != null)
        {
            return ticketBridge.getFixFieldValue(fixFieldName);
        }
        return null;
    }

    // /////////////////////////////////////////////////////////////////////////
    // XXX misc settings
    // /////////////////////////////////////////////////////////////////////////

    public boolean canChangeStrategyOnCxlReplace()
    {
        return strategiesT.isChangeStrategyOnCxlRpl();
    }

    // /////////////////////////////////////////////////////////////////////////
    // XXX misc private
    // /////////////////////////////////////////////////////////////////////////

    public void initFocusOrder()
    {
        // Resolves each id in the layout's custom tab order to its focus component, skipping
        // unknown ids and components without one. If at least one is found, it installs a
        // CompListFocusTraversalPolicy on the root panel. Without a custom list, the panel keeps
        // Swing's default focus order.
        StrategyLayoutT layout = strategyT.getStrategyLayout();

        if (layout == null)
        {
            return;
        }

        List<StrategyLayoutT.TabField> tabFieldList = layout.getCustomTabOrderList();

        ArrayList<Component> compList = new ArrayList<Component>();

        if (tabFieldList != null && tabFieldList.size() > 0)
        {
            for (StrategyLayoutT.TabField field : tabFieldList)
            {
                String compID = field.getField();
                FXComponent fxcomp = getComponent(compID);

                if (fxcomp != null)
                {
                    JComponent fieldComp = fxcomp.getFocusComponent();

                    if (fieldComp != null)
                    {
                        compList.add(fieldComp);
                    }
                }
            }
        }

        if (compList.size() > 0)
        {
            // Uses the root panel built from this same layout; setFocusTraversalPolicyProvider
            // makes the panel's policy govern focus among its descendants.
            JPanel policyPanel = mainStrategyPanel.getPanel();
            CompListFocusTraversalPolicy policy = new CompListFocusTraversalPolicy(compList);
            policyPanel.setFocusTraversalPolicy(policy);
            policyPanel.setFocusTraversalPolicyProvider(true);
        }
    }

    @Override
    public String toString()
    {
        return strategyT.getDisplayName();
    }

    // /////////////////////////////////////////////////////////////////////////
    // XXX private methods
    // /////////////////////////////////////////////////////////////////////////

    private void initParameterMap()
    {
        // Built once per clear from all parameters, leg parameters included. A later parameter
        // with the same name replaces an earlier one, and parameters without a name are reported
        // and left out.
        if (parameterMap == null)
        {
            parameterMap = new HashMap<String, ParameterT>();
            List<ParameterT> parameters = strategyT.getParametersIncludeLegs();
            for (ParameterT parameter : parameters)
            {
                String name = parameter.getName();
                if (name == null || name.length() == 0)
                {
                    StringOut.println("Error! An xml Parameter element is missing the required [name] attribute");
                }
                else
                {
                    parameterMap.put(parameter.getName(), parameter);
                }
            }
        }
    }

    private void initComponentMap()
    {
        // Built once per clear. Panel components are collected first and pairs components are then
        // added to the same map and id list, so a pairs component with an id already used by the
        // panel replaces the panel's entry in the map.
        if (componentMap == null)
        {
            componentIDList = new ArrayList<String>();
            componentMap = new HashMap<String, FXComponent>();
            if (mainStrategyPanel != null)
            {
                mainStrategyPanel.getComponentMap(componentMap, componentIDList);
            }

            FXCompPairs pairs = getPairs();
            if (pairs != null)
            {
                pairs.getPairsComponentMap(componentMap, componentIDList);
            }
        }
    }

    /**
     * Works in two passes. The first maps every component that has a parameterRef under that name,
     * even when no such parameter exists, which produces only a warning. The second finds
     * parameters still without a component, tries the pairs basket for them, and reports the rest
     * as an error when required or a warning otherwise.
     */
    private void initParameterComponentMap()
    {
        if (parameterComponentMap == null)
        {
            parameterComponentMap = new HashMap<String, FXComponent>();

            initParameterMap();

            initComponentMap();

            // any pairs hidden, basket, and arbitrage parameters will not have
            // a
            // parameter associated with them.
            // therefore set up the components mapped by these controls
            for (FXComponent component : componentMap.values())
            {
                ControlT control = component.getControl();
                // Every component in the map is expected to carry a ControlT. If two controls
                // reference the same parameter, the one iterated last keeps the mapping.
                String parameterName = control.getParameterRef();
                if (parameterName != null && parameterName.length() > 0)
                {
                    ParameterT parameter = getParameter(parameterName);
                    if (parameter == null)
                    {
                        StringOut
                            .println("Warning! cannot find xml Parameter referenced by Control parameterRef attribute: "
                                     + parameterName);
                    }
                    else
                    {
                        // The result of this support check is not used, so the mapping below is
                        // made either way.
                        FXAlgoUtil.parameterControlSupported(parameter, control);
                    }
                    parameterComponentMap.put(parameterName, component);
                }
            }

            // the parameter and component should always come in pairs.
            // a control will always be accompanied by a parameter.
            // these exceptions are the pair hidden, basket, and arbitrage
            // controls (identified above).
            // and we add this pairs-specific exception to cover a strategy with
            // pairs adding this extra
            // parameter which is not used as an actual algo parameter (probably
            // already identified)
            String pairsSetupUnwindParameterName = null;
            // For pairs strategies, the setup/unwind parameter named by the pairs definition is
            // excluded from the missing-control check in the second pass.
            if (strategyT.isPairsStrategy())
            {
                FXCompPairs pairs = getPairs();
                if (pairs != null && pairs.getPairsT() != null)
                {
                    pairsSetupUnwindParameterName = pairs.getPairsT().getSetupUnwindParameterRef();
                }
            }

            // cycle through all the parameters and if one doesn't have a
            // corresponding component already registered
            // find it, create the mapping, and log a warning if that fails
            for (String parameterName : parameterMap.keySet())
            {
                ParameterT parameter = parameterMap.get(parameterName);
                if (parameter != null)
                {
                    // Constants need no control, and leg-specific parameters are handled per leg
                    // by the pairs component. equalsIgnoreCase returns false for a null argument,
                    // so in non-pairs strategies this third test never skips anything.
                    if (parameter.hasConstantValue() || parameter.isLegSpecific()
                        || parameterName.equalsIgnoreCase(pairsSetupUnwindParameterName))
                    {
                        continue;
                    }

                    // make sure this parameter doesn't already have a component
                    // registered
                    FXComponent component = parameterComponentMap.get(parameterName);
                    if (component == null)
                    {
                        // at this point, the component corresponding to this
                        // parameter should be a pair basket
                        if (strategyT.isPairsStrategy())
                        {
                            FXCompPairs pairs = getPairs();
                            component = pairs != null ? pairs.getBasketComponent(parameterName) : null;
                        }
                        if (component != null)
                        {
                            parameterComponentMap.put(parameterName, component);
                        }
                    }

                    if (component == null)
                    {
                        // if the parameter is required then this is an error
                        // since there is no way to set
                        // the parameter's value
                        if (parameter.isRequired())
                        {
                            StringOut.println("Error! cannot find xml Control for Parameter name: " + parameterName);
                        }
                        else
                        {
                            StringOut.println("Warning! cannot find xml Control for Parameter name: " + parameterName);
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates one ValidateRule per strategy-level StrategyEdit, in document order. It runs once
     * per clear, since clear disposes the list and sets it back to null.
     */
    private void initValidateRules()
    {
        if (validateRuleList == null)
        {
            validateRuleList = new ArrayList<ValidateRule>();

            List<StrategyEditT> list = strategyT.getStrategyEditList();
            for (StrategyEditT sedit : list)
            {
                ValidateRule validateRule = new ValidateRule(sedit);
                validateRuleList.add(validateRule);
            }
        }
    }

    /**
     * Global edits are turned into rules first, then strategy edits, both through RuleFactory,
     * which also records the fields they read in stateControls; edits without an id are reported
     * and skipped. Each component with state rules then gets its own rule and edit maps, which are
     * built only once per component id until clear.
     */
    private void initStateRules()
    {
        if(stateControls == null)
        {
            stateControls = new HashSet<String>();
        }
        if (globalRulesMap == null)
        {
            globalRulesMap = new HashMap<String, Rule>();
            globalEditsMap = new HashMap<String, EditT>();
            // XXX first the global (Strategies) ones
            List<EditT> editList = strategiesT.getEditList();
            for (EditT edit : editList)
            {
                String id = edit.getId();
                if (id == null || id.length() <= 0)
                {
                    StringOut
                        .println("Warning! An xml Edit element is missing the [id] attribute which is required when the Edit element is under Strategies");
                }
                else
                {
                    RuleFactory.createRule(edit, globalRulesMap, globalEditsMap, stateControls, false);
                }
            }
        }

        if (strategyRulesMap == null)
        {
            strategyRulesMap = new HashMap<String, Rule>();
            strategyEditsMap = new HashMap<String, EditT>();
            // XXX then the strategy-level ones
            List<EditT> editList = strategyT.getEditList();
            for (EditT edit : editList)
            {
                String id = edit.getId();
                if (id == null || id.length() <= 0)
                {
                    StringOut
                        .println("Warning! An xml Edit element is missing the [id] attribute which is required when the Edit element is under a Strategy");
                }
                else
                {
                    RuleFactory.createRule(edit, strategyRulesMap, strategyEditsMap, stateControls, false);
                }
            }
        }

        initComponentMap();
        for (Map.Entry<String, FXComponent> entry : componentMap.entrySet())
        {
            FXComponent component = entry.getValue();
            String compKey = entry.getKey();
            List<StateRule> componentStateRules = component.getStateRules();
            if (componentStateRules != null && !componentStateRules.isEmpty())
            {
                Map<String, Rule> controlRules = controlRulesMap.get(compKey);
                if (controlRules == null)
                {
                    controlRules = new HashMap<String, Rule>();
                    Map<String, EditT> controlEdits = new HashMap<String, EditT>();

                    // The empty maps are registered before initRule fills them, so both maps for a
                    // component are always present together in controlRulesMap and
                    // controlEditsMap.
                    controlRulesMap.put(compKey, controlRules);
                    controlEditsMap.put(compKey, controlEdits);

                    for (StateRule stateRule : componentStateRules)
                    {
                        stateRule.initRule(controlRules, controlEdits, stateControls);
                    }
                }

                // Runs for every component with state rules, so an overlap between the global and
                // strategy ids is reported once per such component.
                reportDuplicateIDs(globalRulesMap, strategyRulesMap, controlRules);
            }
        }
    }

    /**
     * Warns on each id that appears in more than one of the three levels by checking the pairs
     * global and strategy, global and control, and strategy and control. For example, global
     * {A,B}, strategy {B} and control {A,C} produce warnings for B and then A, and nothing for
     * strategy against control.
     */
    private void reportDuplicateIDs(Map<String, Rule> globalRules, Map<String, Rule> strategyRules,
                                    Map<String, Rule> childRules)
    {
        // work on copies so the rule maps themselves are not modified
        Set<String> childEditIDs = new HashSet<String>(childRules.keySet());
        Set<String> strategyEditIDs = new HashSet<String>(strategyRules.keySet());
        Set<String> globalEditIDs = new HashSet<String>(globalRules.keySet());

        // reduce the set of global IDs to (only) the duplicates
        globalEditIDs.retainAll(strategyEditIDs);
        if (globalEditIDs.size() > 0)
        {
            for (String duplicateID : globalEditIDs)
            {
                StringOut.println("Warning! Multiple xml Edit elements have the same [id] attribute: " + duplicateID);
            }
        }

        // restore the set of global IDs
        globalEditIDs = new HashSet<String>(globalRules.keySet());

        // now check for duplicates with children
        globalEditIDs.retainAll(childEditIDs);
        if (globalEditIDs.size() > 0)
        {
            for (String duplicateID : globalEditIDs)
            {
                StringOut.println("Warning! Multiple xml Edit elements have the same [id] attribute: " + duplicateID);
            }
        }

        // now check the strategy ids for duplicates with the childIDs
        strategyEditIDs.retainAll(childEditIDs);
        if (strategyEditIDs.size() > 0)
        {
            for (String duplicateID : strategyEditIDs)
            {
                StringOut.println("Warning! Multiple xml Edit elements have the same [id] attribute: " + duplicateID);
            }
        }
    }

    /**
     * Returns null once shutdown is set; updateStateRulesPrivate has already returned by then, so
     * during evaluation these getters return the built maps.
     */
    private Map<String, Rule> getStrategyRulesMap()
    {
        if (shutdown.get() == true)
        {
            return null;
        }

        return strategyRulesMap;
    }

    private Map<String, Rule> getGlobalRulesMap()
    {
        if (shutdown.get() == true)
        {
            return null;
        }

        return globalRulesMap;
    }
    
    /**
     * Walks strategy-level parameters only; a parameter with no value entry in data is skipped by
     * the overload. The data is then marked initialized even if no values were written.
     */
    private void saveComponentValues(AlgoParameterDataFixXml data, AlgoLog log)
    {
        List<ParameterT> parameters = strategyT.getParameters();
        for (ParameterT parameter : parameters)
        {
            String name = parameter.getName();

            FXComponent component = getParameterComponent(name);

            ParameterValueFixXml pvalue = data.getParameterValue(name);
            saveComponentValues(component, pvalue, log);
        }
        
        if(data != null)
        {
            data.setDataInitialized(true);
        }
    }
    
    /**
     * Works out the control value (the processed constant, or the component's value, or null with
     * a logged error or warning), a label built as in getParameterSummary, the component's display
     * value and the wire value, and writes all of them into pvalue. A missing component still
     * produces an entry, whose wire value comes from converting a null parameter value.
     */
    private void saveComponentValues(FXComponent component, ParameterValueFixXml pvalue, AlgoLog log)
    {
        if (pvalue == null)
        {
            return; // nothing to do
        }

        ParameterT parameter = pvalue.getParameter();

        String label = null;
        String name = parameter.getName();
        boolean required = parameter.isRequired();
        Object controlValue = null;
        Object parameterValue = null;
        String displayValue = null;
        String wireValue = null;

        if (parameter.hasConstantValue())
        {
            controlValue = processPlaceHolderConstants(parameter);
        }
        else
        {
            if (component != null)
            {
                if (component instanceof FXCompAbstractButton)
                {
                    FXCompAbstractButton button = (FXCompAbstractButton) component;
                    String groupName = button.getRadioGroup();
                    if (groupName != null)
                    {
                        getButtonGroup(groupName);
                    }
                }
                controlValue = component.getControlValue();
            }
            else
            {
                String msg = "Cannot find xml Control associated with Parameter: " + name
                             + "\nThe parameter does not have a constant value specified and does \n"
                             + "not have a control to edit the value.";
                if (required)
                {
                    log.error(msg);
                }
                else
                {
                    log.warning(msg);
                }
            }
        }

        // The label is taken from the component even for constant parameters, as long as a
        // component is mapped.
        if (component != null)
        {
            String fieldLabel = component.getLabel();
            if (fieldLabel != null)
            {
                fieldLabel = fieldLabel.trim();
                if (fieldLabel.length() > 0)
                {
                    label = fieldLabel;
                }
            }
        }
        // there is no label in DTS for the display name.
        // so use the parameter's name and try to format it to be nicer looking
        if (label == null)
        {
            label = FXAlgoUtil.breakCamelHumpsIntoWords(name);
        }
        label = fixLabelForSummary(label, required);

        if (component != null)
        {
            displayValue = component.toDisplayValue();
        }

        ControlT control = null;
        if (component != null)
        {
            control = component.getControl();
        }

        parameterValue = parameter.controlValueToParameterValue(controlValue);

        // Template views with a clock control keep relative times. A String value is used as is, a
        // fixed TimeDate goes through the normal conversion, and an offset TimeDate is written as
        // its offset string. A TimeDate that is neither fixed nor an offset leaves the wire value
        // null before the null check below.
        if(isTemplate() && control instanceof ControlClockT)
        {
            if (parameterValue instanceof String)
            {
                wireValue = (String) parameterValue;
            }
            else if (parameterValue instanceof TimeDate)
            {
                TimeDate timedate = (TimeDate)parameterValue;
                if(timedate.isFixedTime())
                {
                    wireValue = parameter.parameterValueToWireValue(parameterValue, control);
                }
                else if(timedate.isOffsetTime())
                {
                    wireValue = timedate.getTimeOffsetString();
                }
            }
            else
            {
                wireValue = parameter.parameterValueToWireValue(parameterValue, control);
            }
        }
        else
        {
            wireValue = parameter.parameterValueToWireValue(parameterValue, control);
        }
        wireValue = FXAlgoUtil.checkNullValueString(wireValue);

        pvalue.setValues(wireValue, parameterValue);
        pvalue.setDisplayValue(displayValue);
        pvalue.setDisplayName(label);
    }

    /**
     * Applies the colour only to spinner-based components and builds the component map first if
     * needed.
     */
    public void setBigButtonSpinnerColor(Color bgColor)
    {
        initComponentMap();

        Collection<FXComponent> components = componentMap.values();
        for (FXComponent component : components)
        {
            if (component instanceof FXCompSpinnerBase)
            {
                ((FXCompSpinnerBase) component).setBigButtonSpinnerColor(bgColor);
            }
        }
    }

    /**
     * Only string parameters whose constant contains both '[' and ']' go through placeholder
     * handling; every other constant is returned as the parameter holds it.
     */
    public Object processPlaceHolderConstants(ParameterT parameter)
    {
        //check to see if we have a string constant and see if it has a place holder
        if (parameter instanceof ParameterStringT) {
            String constant = ((ParameterStringT)parameter).getConstValue();
            
            if (constant.contains("[") && constant.contains("]")) {
                return getReturnStringConstant(constant, parameter);
            }
        }
        
        return parameter.getConstantValue();
    }
    
    /**
     * Uses the first '[' and the first ']' in the constant. Only the version token, matched
     * case-insensitively anywhere in the string, is substituted; any other bracketed constant is
     * returned unchanged.
     */
    private Object getReturnStringConstant(String constant, ParameterT parameter) {
        int startConstant = constant.indexOf('[');
        int endConstant = constant.indexOf(']');
        
        if (constant.toUpperCase().contains("NEOVESTVERSION")) {
            return getNevoestVersion(constant, startConstant, endConstant);
        }
        
        return parameter.getConstantValue();
    }
    
    /**
     * Chooses a case from where the brackets sit. When the whole constant is the placeholder, the
     * full version string is returned unstripped. Otherwise the bracketed part is replaced by the
     * stripped version, keeping any text before and after it. For example, "ABC[X]" has '[' at 3
     * and ']' at 5 with length 6, so it takes the suffix case and returns "ABC" plus getVersion().
     */
    private static String getNevoestVersion(String constant, int startConstant, int endConstant) {
        //the entire string is the placeHolder
        if (startConstant == 0 && endConstant == (constant.length() -1)) {
            return Util.getVersionString();
        }
        
        //Rentazo Version is the suffix of the constant
        if (startConstant > 0 && endConstant == (constant.length() -1)) {
            String prefix = constant.substring(0, (startConstant));
            
            return prefix + getVersion();
        }
        
        //Rentazo Version is the prefix of the constant
        if (startConstant == 0 && endConstant < (constant.length() -1)) {
            String prepost = constant.substring(endConstant+1, constant.length());
            
            return getVersion() + prepost;
        }

        //Rentazo Version is in the middle of the constant
        String prefix = constant.substring(0, (startConstant));
        String prepost = constant.substring(endConstant+1, constant.length());
        
        return prefix + getVersion() + prepost;
    }
    
    /**
     * Removes the SDK name string from the version when Util reports an SDK build, and the regular
     * product name string otherwise.
     */
    private static String getVersion() {
        String rentazoVersion = Util.getVersionString();
        
        return Util.isVersionSDK() ? rentazoVersion.replace(Util.getRentazoSDKString(), "") : rentazoVersion.replace(Util.getRentazoString(), "");
    }

    /**
     * Does nothing until the component map has been built and is non-empty. Otherwise each
     * component is told about the new symbol data, and then a full rule pass runs, which is still
     * subject to the shutdown, initialized and ignoreStateUpdate flags.
     */
    public void notifySymbolDataChanged()
    {
        if(componentMap != null && !componentMap.isEmpty())
        {
            for(FXComponent fxComp : componentMap.values() )
            {
                if(fxComp != null)
                {
                    fxComp.symbolDataChanged();
                }
            }
            updateStateRulesPrivate(null);
        }
    }
    
}
