package com.rentazo.fa.view.action;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.ExchangeUtil;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.securitiesAndExchanges.SecuritiesAndExchanges;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.resources.lang.CBActionButtonBundle;
import com.rentazo.fa.view.action.defaultactions.PriceEnabled;
import com.rentazo.fa.view.action.defaultactions.RouteEnabled;
import com.rentazo.fa.view.action.defaultactions.SizeEnabled;
import com.rentazo.fa.view.tm.container.AbstractTMPanel;
import com.rentazo.fa.view.tm.container.SplitTMPanel;
import com.rentazo.fa.view.tm.container.TableTMPanel;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;
import com.rentazo.util.ExchangeCode;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Button Class used for the CashBasket Panel Button List Panel's.
 */
public class CBActionButton
    extends NActionButton
{
    /**
     * Static Resources Bundle
     */
    private static ResourceBundle resource = 
        ResourceBundle.getBundle(CBActionButtonBundle.class.getName());

    /**
     * No Row Selected Text
     */
    protected final static String NO_SELECTION_ERROR = 
        resource.getString("TMCA_NoSelection");
    /**
     * Size Enabled property
     */
    protected SizeEnabled sizeEnabled = SizeEnabled.SizeNotEnabled;
    /** 
     * Price Enabled property
     */
    protected PriceEnabled priceEnabled = PriceEnabled.PriceNotEnabled;
    /**
     * Route Enabled property
     */
    protected RouteEnabled routeEnabled = RouteEnabled.RouteNotEnabled;
    /**
     * Execute Enabled property
     */
    protected boolean executeEnabled;

    /**
     * Percentages are stored as strings and all start at "100".
     */
    protected String originalPct = "100";
    protected String trueUpPct = "100";
    protected String leavesPct = "100";
    
    /**
     * Default CBActionButton constructor
     * @param buttonName  the button's name
     */
    public CBActionButton(String buttonName)
    {
        this(buttonName, null);
    }
    
    /**
     * Specialized CBActionButton constructor
     * @param buttonName  the button's name
     * @param actionID   the action id
     */
    public CBActionButton(String buttonName, String actionID)
    {
        // setFocusable(false) keeps a click on this button from taking keyboard focus away from
        // the component that holds it.
        super(buttonName, actionID);
        setFocusable(false);
    }
    
    /**
     * Returns the TM View TMPanel that owns this button
     * @return the TM View TMPanel that owns this button
     */
    public TableTMPanel getTMViewPanel() 
    {
        // Resolution order: this button's own ancestors first, then the ancestors of the enclosing
        // action button panel's parent. A SplitTMPanel is replaced by its details panel. Anything
        // that does not end up as a TableTMPanel yields null.
        AbstractTMPanel panel= null;
        // look for an owning AbstractTMPanel among the parents
        Container parentCont= getParent();
        while (parentCont != null && !(parentCont instanceof AbstractTMPanel)) {
            parentCont= parentCont.getParent();
        }
        if (parentCont instanceof AbstractTMPanel) {
            panel= (AbstractTMPanel) parentCont;
        }
        // if no AbstractTMPanel was found yet, we may belong to an ActionButtonList panel with identical behavior
        if (panel == null) {
            parentCont= getActionButtonPanel(this)
                        .getParentPanel();
            while (parentCont != null && !(parentCont instanceof AbstractTMPanel)) {
                parentCont= parentCont.getParent();
            }
            if (parentCont instanceof AbstractTMPanel) {
                panel= (AbstractTMPanel) parentCont;
            }
        }
        if (panel instanceof SplitTMPanel) {
            // An empty details Optional leaves panel null, so the method returns null.
            panel = ((SplitTMPanel)panel).getDetails().orElse(null);
        }

        if (panel instanceof TableTMPanel) {
            return (TableTMPanel) panel;
        }
        
        return null;
    }
    
    @Override
    protected SymbolData getSymbolData()
    {
        AbstractTMPanel panel = getTMViewPanel();
        if (!(panel instanceof TableTMPanel)) {
            return null;
        }
        
        TreeTMTable table = ((TableTMPanel) panel).getTreeTMTable();
        if (table == null) {
            return null;
        }
        
        // Only the first selected node counts. No selection, or a node without symbol data, gives
        // null.
        return table.getSelectedNodes().first().flatMap(n -> n.firstSymbolData()).orElse(null);
    }

    /**
     * Returns the SymbolData Object of the selected row when called 
     * @return the SymbolData Object of the selected row when called 
     */
    public SymbolData getSelectedSymbolData()
    {
        return getSymbolData();
    }
    
    /**
     * Returns the TargetCalculatorProvider Object of the selected row when called
     * @return the TargetCalculatorProvider Object of the selected row when called
     */
    public TargetCalculatorProvider getSelectedTargetEntry()
    {
        AbstractTMPanel panel = getTMViewPanel();
        if (!(panel instanceof TableTMPanel)) {
            return null;
        }
        
        TreeTMTable table = ((TableTMPanel) panel).getTreeTMTable();
        if (table == null) {
            return null;
        }
        
        return table.getSelectedNodes().targetCalculatorProviderStream().findFirst().orElse(null);
    }
    
    /**
     * Returns the AbstractCalculatorProvider Object of the selected row when called
     * @return the AbstractCalculatorProvider Object of the selected row when called
     */
    public AbstractCalculatorProvider getSelectedEntry()
    {
        AbstractTMPanel panel = getTMViewPanel();
        if (!(panel instanceof TableTMPanel)) {
            return null;
        }
        
        TreeTMTable table = ((TableTMPanel) panel).getTreeTMTable();
        if (table == null) {
            return null;
        }
        
        return table.getSelectedNodes().allCalculatorProviderStream().findFirst().orElse(null);
    }
    
    /**
     * Returns the selected row's side/action
     * @return the selected row's side/action
     */
    public int getSelectedSide()
    {
        // -1 means no selected entry, or the entry has no field 26. Callers treat any value above
        // -1 as a usable side.
        int side = -1;
        AbstractCalculatorProvider provider = getSelectedEntry();
        if (provider != null) {
            OEFieldLong sideField = 
                provider.getOEFieldLong(26);
            if (sideField != null) {
                side = sideField.getInteger();
            }
        }
        return side;
    }

    /**
     * Handles button clicks
     * @param event the ActionEvent Object defining the button click
     */
    @Override
    public void actionPerformed(ActionEvent event)
    {
        super.actionPerformed(event);
    }

    /**
     * Checks if the specified symbol data is the correct exchange 
     * for this action button. Returns true if it is, and false
     * if it is not
     * @param symbolData the SymbolData Object to examine
     * @param actionID  the action id
     * @param actionButton the CBActionButton Object to examine
     * @return true if it is, and false if it is not
     */
    public static boolean isCorrectExchange(
        final SymbolData symbolData, 
        final String actionID, final CBActionButton actionButton)
    {
        if (symbolData == null) {
            return false;
        }
        
        if (actionID == null) {
            return false;
        }
        
        if (actionButton == null) {
            return false;
        }
        
        List<String> actionIDs = actionButton.getActionIDs();
        if (actionIDs == null) {
            return false;
        }
        
        // The position of a key in this list selects a pair of slots in actionIDs: buys at index *
        // 2, sells at index * 2 + 1.
        List<String> securitiesAndExchangesKeys = 
            Lists.newArrayList(
                Arrays.asList(
                    SecuritiesAndExchanges.getSecuritiesAndExchangesKeys("securitiesAndExchanges")));

        int index = -1;

        int exchangeID = ExchangeUtil.getExchangeCode(symbolData);

        ExchangeCode exchangeCode = ExchangeCode.findExchangeCode(exchangeID);

        String securitiesAndExchangeKey = null;
        if (exchangeCode != null) {
            securitiesAndExchangeKey = exchangeCode.getSecuritiesAndExchangeKey();
        }

        if (securitiesAndExchangeKey != null) {
            index = securitiesAndExchangesKeys.indexOf(securitiesAndExchangeKey);
        }

        // Lookup order: the exchange's own key, then "listed", then "bulletin" (OTC with exchange
        // code 98) or "otc", and finally "other". If the chosen key is absent, index stays
        // negative and the result is false.
        if (index < 0) {
            if (ExchangeUtil.isListed(symbolData)) {
                index = securitiesAndExchangesKeys.indexOf("listed");
            }
            else if (ExchangeUtil.isOTC(symbolData)) {
                if (ExchangeUtil.getExchangeCode(symbolData) == 98) {
                    index = securitiesAndExchangesKeys.indexOf("bulletin");
                }
                else {
                    index = securitiesAndExchangesKeys.indexOf("otc");
                }
            }
            else {
                index = securitiesAndExchangesKeys.indexOf("other");
            }
        }

        boolean result = false;
        // Worked example: a key at index 2 maps to buy slot 4 and sell slot 5. A slot past the end
        // of actionIDs is never read.
        int buyIndex = index * 2;
        int sellIndex = buyIndex + 1;
        if (index >= 0) {
            String buyActionID = "";
            String sellActionID = "";
            if (buyIndex < actionIDs.size()) {
                buyActionID = actionIDs.get(buyIndex);
            }
            if (sellIndex < actionIDs.size()) {
                sellActionID = actionIDs.get(sellIndex);
            }
            if (actionID.equals(buyActionID) ||
                actionID.equals(sellActionID)) 
            {
                result = true;
            }
        }
        
        return result;
    }
    
    /**
     * Getter for the list of actionIDs
     * @return the list of actionIDs
     */
    public List<String> getActionIDs()
    {
        return actionIDs;
    }
    
    /**
     * Returns the action id list for the selected row
     * @return the action id list for the selected row
     */
    @Override
    protected List<String> getActionIDList() 
    {
        // Null entries mark unassigned slots. They are dropped here, so this list is no longer
        // aligned to the buy/sell slot layout.
        List<String> actionIDList = Lists.newArrayList();
        // skip missing keys
        for (String aID : actionIDs) {
            if (aID != null) {
                actionIDList.add(aID);
            }
        }
        
        // row actions narrow the list to the action for the selected row
        List<Class<?>> actionTypesAccepted = getAcceptedTypes();
        if ((actionTypesAccepted != null &&
            ActionButtonDefinitionDialog.isRowTypeAccepted(actionTypesAccepted))) 
        {
            SymbolData symbolData = getSymbolData();
            int side = getSelectedSide();
            if (symbolData != null && side > -1) {
                
                // now we know what row is selected (side + symbol)
                // time to see what buttons to hand out
                String sideExchangeActionId = 
                    getActionIdForSideAndExchange(symbolData, side);
                // A null slot, or one past the end, keeps the full list rather than an empty one.
                if (sideExchangeActionId != null) {
                    actionIDList.clear();
                    actionIDList.add(sideExchangeActionId);
                }
            }
        }
        
        return actionIDList;
    }

    /**
     * Returns the trigger key list for the execute button of the panel
     * @return the trigger key list for the execute button of the panel
     */
    @Override
    public List<String> getTriggerKeyList() 
    {
        // The two failures return different values: an empty list when no table panel is found,
        // and null (after a dialog) when the table has no selected rows. Callers must handle both.
        AbstractTMPanel panel = getTMViewPanel();
        if (!(panel instanceof TableTMPanel)) {
            return ImmutableList.of();
        }
        
        TreeTMTable table= ((TableTMPanel) panel).getTreeTMTable();
        int[] rowIndexes = table.getSelectedRows();
        if (rowIndexes.length == 0) {
            JOptionPane.showMessageDialog(
                SwingUtilities.getWindowAncestor(panel),
                NO_SELECTION_ERROR);
            return null;
        }
        
        List<String> actionIDList = getActionIDList();
        
        // keep only actions that still exist and are not deleted
        List<String> availableActionIDList = new ArrayList<String>(actionIDList.size());
        // Each missing or deleted action shows its own dialog. A list with no IDs at all shows a
        // single dialog.
        if (actionIDList != null && actionIDList.size() > 0) {
            for (String actionID : actionIDList) {
                NeoPluginNamedList actionNamedList = 
                    NeoPluginNamedListCollection.getCompleteActionsList(
                    UserData.getMasterUser());
                NeoAction action = 
                    (NeoAction) actionNamedList.getPlugin(actionID);
                if (action != null && !action.isDeleted()) {
                    availableActionIDList.add(actionID);
                }
                else {
                    JOptionPane.showMessageDialog(
                        this, DELETED_ACTION_MESSAGE);
                }
            }
        }
        else {
            JOptionPane.showMessageDialog( 
                this, DELETED_ACTION_MESSAGE);
        }
        // Holds only IDs whose action exists and is not deleted. Input order is kept.
        return availableActionIDList;
    }
    
    /**
     * Getter of the SizeEnabled property
     * @return the SizeEnabled property
     */
    public SizeEnabled getSizeEnabled()
    {
        return sizeEnabled;
    }
    
    /**
     * Setter of the SizeEnabled property
     * @param sizeEnabled the SizeEnabled property
     */
    public void setSizeEnabled(SizeEnabled sizeEnabled)
    {
        this.sizeEnabled = sizeEnabled;
    }
    
    /**
     * Getter of the PriceEnabled property
     * @return the PriceEnabled property
     */
    public PriceEnabled getPriceEnabled()
    {
        return priceEnabled;
    }
    
    /**
     * Setter of the PriceEnabled property
     * @param priceEnabled the PriceEnabled property
     */
    public void setPriceEnabled(PriceEnabled priceEnabled)
    {
        this.priceEnabled = priceEnabled;
    }
    
    /**
     * Getter of the RouteEnabled property
     * @return the RouteEnabled property
     */
    public RouteEnabled getRouteEnabled()
    {
        return routeEnabled;
    }
    
    /**
     * Setter of the RouteEnabled property
     * @param routeEnabled the RouteEnabled property
     */
    public void setRouteEnabled(RouteEnabled routeEnabled)
    {
        this.routeEnabled = routeEnabled;
    }
    
    /**
     * Setter of the ExecuteEnabled property
     * @param executeEnabled the ExecuteEnabled property
     */
    public void setExecuteEnabled(boolean executeEnabled)
    {
        this.executeEnabled = executeEnabled;
    }
    
    /**
     * Getter for the ExecuteEnabled property
     * @return the ExecuteEnabled property
     */
    public boolean isExecuteEnabled()
    {
        return executeEnabled;
    }

    /**
     * Getter for a list of actions
     * @return a List object containing actions
     */
    public List<NeoAction> getActionList()
    {
        return getActionList(true);
    }

    /**
     * Evaluate id list to see if actions are valid then return list of valid
     * NeoActions.  Display error message optionally
     * @param displayErrorDialog whether to show a message for deleted actions
     * @return List of Actions
     */
    public List<NeoAction> getActionList(boolean displayErrorDialog) 
    {
        // Filters the IDs the same way as getTriggerKeyList but returns the NeoAction objects.
        // Dialogs appear only when displayErrorDialog is true.
        List<String> actionIDList = getActionIDList();

        // keep only actions that still exist and are not deleted
        List<NeoAction> availableActionIDList = Lists.newArrayListWithExpectedSize(actionIDList.size());
        if (actionIDList != null && actionIDList.size() > 0) {
            for (String actionID : actionIDList) {
                NeoPluginNamedList actionNamedList = 
                    NeoPluginNamedListCollection.getCompleteActionsList(
                    UserData.getMasterUser());
                NeoAction action = 
                    (NeoAction) actionNamedList.getPlugin(actionID);
                if (action != null && !action.isDeleted()) {
                    availableActionIDList.add(action);
                }
                else {
                    if (displayErrorDialog) {
                        JOptionPane.showMessageDialog(
                            this, DELETED_ACTION_MESSAGE);
                    }
                }
            }
        }
        else {
            if (displayErrorDialog) {
                JOptionPane.showMessageDialog( 
                    this, DELETED_ACTION_MESSAGE);
            }
        }
        return availableActionIDList;
    }

    /**
     * Getter for the action types accepted for the button
     * @return a List Object of the action types accepted for the button
     */
    public List<Class<?>> getAcceptedTypes()
    {
        // Null slots and missing or deleted actions are skipped. Duplicate classes are kept, one
        // per live action.
        List<Class<?>> acceptedTypes = Lists.newArrayList();
        for (String actionID : actionIDs) {
        
            if (actionID == null) {
                continue;
            }
            
            NeoPluginNamedList actionNamedList = 
                NeoPluginNamedListCollection.getCompleteActionsList(
                    UserData.getMasterUser());
            NeoAction action = (NeoAction) actionNamedList.getPlugin(actionID);
            if (action != null && !action.isDeleted()) {
                acceptedTypes.add(action.getClass());
            }
        }
        return acceptedTypes;
    }
    
    /**
     * Returns the action id key for the symbol's market center and the 
     * corresponding side
     * @param symbolData the symbol's SymbolData object
     * @param side the order side
     * @return the action id key for the symbol's market center and the 
     * corresponding side
     */
    private String getActionIdForSideAndExchange(
        SymbolData symbolData, int side)
    {
        int exchangeID = ExchangeUtil.getExchangeCode(symbolData);

        ExchangeCode exchangeCode = ExchangeCode.findExchangeCode(exchangeID);

        String securitiesAndExchangeKey = null;
        if (exchangeCode != null) {
            securitiesAndExchangeKey = exchangeCode.getSecuritiesAndExchangeKey();
        }

        int index = -1;

        if (securitiesAndExchangeKey != null) {
            index = securitiesAndExchangesKeys.indexOf(securitiesAndExchangeKey);
        }

        if (index < 0) {
            if (ExchangeUtil.isListed(symbolData)) {
                index = securitiesAndExchangesKeys.indexOf("listed");
            }
            else if (ExchangeUtil.isOTC(symbolData)) {
                if (ExchangeUtil.getExchangeCode(symbolData) == 98) {
                    index = securitiesAndExchangesKeys.indexOf("bulletin");
                }
                else {
                    index = securitiesAndExchangesKeys.indexOf("otc");
                }
            }
            else {
                index = securitiesAndExchangesKeys.indexOf("other");
            }
        }
        
        // Same slot layout as isCorrectExchange. Worked example: key index 3 maps to buy slot 6
        // and sell slot 7.
        index *= 2; // buys then sells
        // Sides 1 and 99 take the buy slot. Every other side takes the sell slot.
        boolean isBuy = (side == 1 || side == 99);
        int exchangeSideIndex = isBuy ? index : index + 1;
        // Past the end of actionIDs gives null. A null entry inside the list is also returned as
        // null.
        if (exchangeSideIndex >= 0 && exchangeSideIndex < actionIDs.size()) {
            return actionIDs.get(exchangeSideIndex);
        }
        else {
            return null;
        }
    }


    public String getOriginalPct() {
        return originalPct;
    }

    public void setOriginalPct(String originalPct) {
        this.originalPct = originalPct;
    }

    public String getTrueUpPct() {
        return trueUpPct;
    }

    public void setTrueUpPct(String trueUpPct) {
        this.trueUpPct = trueUpPct;
    }


    public String getLeavesPct() {
        return leavesPct;
    }

    public void setLeavesPct(String leavesPct) {
        this.leavesPct = leavesPct;
    }
}
