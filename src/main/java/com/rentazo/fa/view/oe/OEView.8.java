package com.rentazo.fa.view.oe;

import com.google.common.base.Strings;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.oe.LastOrderSent;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderCompliance;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.data.plugin.aggregationGroupPosition.AGPositionPendingQuantityHelper;
import com.rentazo.fa.event.RequestCompleteListener;
import com.rentazo.fa.plugin.targetManager.TargetDetailPanel;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.PackVertically;
import com.rentazo.fa.view.oc.OCFrame;
import com.rentazo.fa.view.oc.OCView;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTargetTicketDefs;
import com.rentazo.fa.view.oe.futures.FuturesSpreadVerifier;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.plugin.ChangeTicketPluginParent;
import com.rentazo.service.customerrules.CustomerRulesService;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class OEView extends View implements OEViewBaseline, OEViewListener, OEToolBarHandler, NSymbolChangedListener, OrderTypeFilter, PackVertically
{
    public static String TOOLBAR_VISIBLE = ".toolbar.visible";
    public static String HIDE_TOOLS_LID = "toolbar.hide.tools";

    /**
     * Holds a layout loaded while disconnected until loadLayout() applies it.
     */
    private AutoLoadLayoutData autoLoadLayout = null;
    protected SymbolData subscribedSymbolData;
    /**
     * Last subscribed symbol string seen by isSymbolChanging. Null until the first call.
     */
    protected String lastSymbol;

    private OrderEntryDefaults defaults = null;
    //saves account info for e.g. the account info controls being hidden
    private OEMessageAccount currentAccount = null;

    protected OEMasterView masterView = null;

    public static Logger log = LoggerFactory.getLogger("oe.ticket.create");
    protected boolean isLaunchedByClickTrading = false;

    /**
     * When set, checkDestination verifies customDestParent instead of the selected destination.
     */
    protected boolean isCustomDest = false;
    protected OEFieldDestination customDestParent = null;

    /**
     * Creates a friendly display string of the price.
     *
     */
    protected String getDisplayPrice(OEFieldOrderType orderTypeField, PriceIncrementEditor limitPriceField,
                                     PriceIncrementEditor stopPriceField)
    {
        String orderType = orderTypeField.getDisplayString();
        String priceStr = "0";
        if (orderType != null)
        {
            // Comparisons are case-sensitive. With stop 10.5 and limit 10.25, STOP gives "Stop
            // 10.5, 10.25" and SLMT gives "Stop 10.5, Limit $10.25". A null display string gives
            // "0".
            if (orderType.equals("MKT") || orderType.equals("MOC"))
                priceStr = orderType;
            else if (orderType.equals("STOP"))
                priceStr = "Stop " + stopPriceField.getText() + ", " + limitPriceField.getText();
            else if (orderType.equals("SLMT"))
                priceStr = "Stop " + stopPriceField.getText() + ", Limit $" + limitPriceField.getText();
            else
                priceStr = limitPriceField.getText();
        }
        return priceStr;
    }

    protected String getDisplayPrice(OEFieldOrderType orderTypeField, PriceIncrementEditor limitPriceField,
                                     PriceIncrementEditor stopPriceField, String currency)
    {
        String orderType = orderTypeField.getDisplayString();
        String priceStr = "0";
        if (orderType != null)
        {
            // Same layout as the method above, with the currency after each price. MKT with "USD"
            // gives "MKT (USD)".
            if (orderType.equals("MKT") || orderType.equals("MOC"))
                priceStr = orderType + " (" + currency + ")";
            else if (orderType.equals("STOP"))
                priceStr = "Stop " + stopPriceField.getText() + " (" + currency + "), " + limitPriceField.getText() + " (" + currency + ")";
            else if (orderType.equals("SLMT"))
                priceStr = "Stop " + stopPriceField.getText() + " (" + currency + "), Limit " + limitPriceField.getText() + " (" + currency + ")";
            else
                priceStr = limitPriceField.getText() + " (" + currency + ")";
        }
        return priceStr;
    }

    /**
     * Checks the order type and TIF against the selected destination to ensure that
     * the destination is capable of handling that order.
     *
     */
    protected boolean checkDestination(OEFieldOrderType oTypeF, Object destObject, OETermComboBox jcbExpire) throws ValueUndefinedException
    {
        boolean retBool = true;

        // The term field is built before the destination type check, so ValueUndefinedException
        // can be thrown even when destObject is not a destination.
        OEFieldTerm termF = (OEFieldTerm) createField(31,
                OrderEntryStrings.TIF_STRING, jcbExpire);
        // Anything other than an OEFieldDestination passes unchecked and returns true.
        if (destObject instanceof OEFieldDestination)
        {
            OEFieldDestination destF;
            // For a custom destination, destObject is only type-checked and customDestParent is
            // what gets verified.
            if (isCustomDest)
                destF = customDestParent;
            else
                destF = (OEFieldDestination) destObject;

            // A non-zero result from verifyOrderType or verifyTerm is an error code and is passed
            // to showDestinationError.
            int orderType = destF.verifyOrderType(oTypeF.getInteger());
            if (orderType != 0)
            {
                showDestinationError(orderType);
                retBool = false;
            }

            int term = destF.verifyTerm(termF.getInteger());
            if (term != 0)
            {
                showDestinationError(term);
                retBool = false;
            }

            // checkAfterHours is placed before retBool, so it always runs and can report its own
            // error even after an earlier check failed.
            retBool = checkAfterHours(destF) && retBool;
        }
        return retBool;
    }

    protected class TermComboActionListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            Object obj = e.getSource();
            if (obj instanceof TermComboBox)
            {
                TermComboBox cb = (TermComboBox) obj;
                // Only GTD selections on a TermComboBox are handled. Other sources and terms are
                // ignored.
                if (cb.isGTD())
                {
                    boolean showTime = true;

                    OEFieldDestination dest = getSelectedDestination();
                    if (!dest.allows(512)
                            && dest.allows3(8192))
                        showTime = false;

                    cb.setGTD(getSymbolData(), showTime);
                }
            }
        }
    }

    protected boolean sendOrder(OEMessage orderMessage)
    {
        return sendOrder(orderMessage, subscribedSymbolData);
    }

    protected boolean sendOrder(OEMessage orderMessage, SymbolData orderSymbolData)
    {
        // add the wheel fields before anything else is done with the order message
        if (OEUtil.isWheelDestination(orderMessage, orderSymbolData))
        {
            OEUtil.addWheelFields(orderMessage, orderSymbolData);
        }

        boolean orderSent = false;
        // When target verification fails nothing is sent, but the panel-lock step below still
        // runs.
        if (isVerifiedAgainstTarget(orderMessage))
        {
            //try to send the order to the OEMasterView first, otherwise send directly to server
            if (getMasterView() != null)
            {
                // The master view's own sendOrder decides the rest, so LastOrderSent is not
                // updated on this path.
                orderSent = getMasterView().sendOrder(orderMessage, orderSymbolData);
            }
            else if (SymbolDataUtil.isSpreadOrMultiLegType(orderSymbolData))
            {
                //normal order handling, but apply futures spread handling
                FuturesSpreadVerifier verifier = new FuturesSpreadVerifier(this, orderSymbolData, orderMessage);
                orderSent = OEServerConnection.sendMessage(orderMessage, verifier);
                if (orderSent)
                    LastOrderSent.setLastOrder(orderMessage);
            }
            else
            {
                // The order may be split into several messages. All of them share one compliance
                // basket, opened before the first send and closed after the last one whatever the
                // results.
                OEMessage[] orders = AGPositionPendingQuantityHelper.handleSplitOrder(orderMessage, orderSymbolData);

                int accountCompanyId = OrderCompliance.getAccountCompanyID(orderMessage);
                String basketId = OrderCompliance.beginOrderCompliance(orders, accountCompanyId);

                for(OEMessage message : orders)
                {
                    //normal order handling
                    NewOrderVerifier verifier = new NewOrderVerifier(orderMessage, orderSymbolData, OESettingsData.getDefaults(), "", "");
                    String flipSideOverride = message.getString(299);
                    // Only the exact lowercase string "false" in field 299 turns on the
                    // flipping-side override.
                    if (flipSideOverride != null && flipSideOverride.equals("false"))
                    {
                        NewOrderVerifierOverrides overrides = new NewOrderVerifierOverrides();
                        overrides.setOverrideFlippingSide(true);
                        verifier.addOverrides(overrides);
                    }

                    // orderSent is overwritten on each pass, so the method reports the result of
                    // the last split message only.
                    orderSent = OEServerConnection.sendMessage(message, verifier);
                    if (orderSent)
                        LastOrderSent.setLastOrder(message);
                }

                OrderCompliance.endOrderCompliance(basketId, accountCompanyId);
            }
        }

        //lock the order panel after sending if configured to do so
        if (OESettingsData.isLockedOrderPanel() && OESettingsData.getLockedOrderPanelMode() == 1)
        {
            //if the parent frame is a OC Frame, then try to lock the panel from within there.
            if (getMainFrame() instanceof OCFrame)
            {
                View view = ((OCFrame) getMainFrame()).getViewContainer().getView();
                if (view instanceof OCView)
                {
                    ((OCView) view).lockPanel(true);
                }
            }
            else //request from the OE panel
            {
                lockPanel(true);
            }
        }

        return orderSent;
    }

    /**
     * Notifies all plugin event handlers of this event. Plugins can take specific action based on this event.
     * @param actionEventID - identifier for the event to notify
     */
    public void fireAutoPluginActionEvent(int actionEventID)
    {
        // Only IDs 1, 2, 11 and 19 raise events. Any other ID is ignored.
        switch (actionEventID)
        {
            case 1:
                notifyPlugins(this, new AutoPluginActionEvent(this, 1, getOrderSymbolData()));
                break;
            case 2:
                try
                {
                    // A failure reading the selected account is logged at debug level and no event
                    // is sent.
                    notifyPlugins(this, new AutoPluginActionEvent(this, 2, getToolBar().getAccountComboBox().getSelectedItem()));
                }
                catch (Exception ex)
                {
                    log.debug("unable to send acount, ex=" + ex.getMessage());
                }
                break;
            case 11:
                notifyPlugins(this, new AutoPluginActionEvent(this, 11, getOrderSymbolData()));
                break;
            case 19:
                try
                {
                    if (getToolBar() != null)
                        notifyPlugins(this, new AutoPluginActionEvent(this, 19, getToolBar().getRefID()));
                }
                catch (Exception ex)
                {
                    log.debug("unable to send Ref ID, ex=" + ex.getMessage());
                }
                break;
        }
    }

    /**
     * Notifies action event listeners of the given event. The first parameter is the view that
     * generated the event, the second the event itself.
     * @param source
     * @param event
     */
    protected void notifyPlugins(OEView source, AutoPluginActionEvent event)
    {
        // The master view is preferred. Without one, the outermost ChangeTicketPluginParent
        // receives the event. That fallback forwards a null event, while the master-view path
        // drops it.
        OEMasterView masterView = getMasterView();
        if (masterView == null)
        {
            //fall back to a change ticket plugin parent
            ChangeTicketPluginParent pluginParent = getChangeTicketPluginParent();
            if (pluginParent != null)
            {
                pluginParent.notifyPlugins(event);
            }
            else
            {
                log.debug("master view is null, unable to broadcast plugin event");
            }
        }
        else if (event != null)
        {
            masterView.notifyPlugins(source, event);
        }
    }

    /**
     * Search the parents of this to find the ChangeTicketPluginParent interface type, stopping at a dialog.
     * The outermost match is returned.
     * @return ChangeTicketPluginParent - Order Entry is Parent (proxy view) for all change ticket plugins
     * @see ChangeTicketPluginParent
     */
    protected ChangeTicketPluginParent getChangeTicketPluginParent()
    {
        ChangeTicketPluginParent parent = null;

        Component comp = getParent();
        while (comp != null)
        {

            // Later matches overwrite earlier ones, so the outermost ancestor wins.
            if (comp instanceof ChangeTicketPluginParent)
            {
                parent = (ChangeTicketPluginParent) comp;
            }
            // The dialog is tested after the match check, so a JDialog that is itself a
            // ChangeTicketPluginParent is still returned. Other window types do not stop the walk.
            if (comp instanceof JDialog) //we never need to go up beyond a window
            {
                break;
            }
            comp = comp.getParent();
        }
        return parent;
    }

    public void loadLayout()
    {
        new InvokeLater()
        {
            @Override
            public void run()
            {
                // This runs deferred through InvokeLater. Clearing the field after the call means
                // a stored layout is applied only once. With nothing stored, the call does
                // nothing.
                loadLayout(autoLoadLayout);
                autoLoadLayout = null;
            }
        }.invoke();
    }

    public void loadLayout(AutoLoadLayoutData alld)
    {
        if (alld != null)
            loadLayout(alld.getName(), alld.getLayout());
    }

    @Override
    public void loadLayout(String name, SettingsData layout)
    {
        super.loadLayout(name, layout);

        // Keys are the layout name plus the suffix. TOOLBAR_VISIBLE starts with a dot and
        // HIDE_TOOLS_LID does not, so a layout named "OE1" uses "OE1.toolbar.visible" and
        // "OE1toolbar.hide.tools". saveLayout builds the same keys, and the two must stay in step.
        String layoutItem = layout.get(name + TOOLBAR_VISIBLE);
        log.debug(name + ", toolbar visible? " + layoutItem);
        boolean isVisible = true;
        if (layoutItem != null && layoutItem.equalsIgnoreCase("false"))
            isVisible = false;
        setToolBarVisible(isVisible);

        String hideToolsStr = layout.get(name + HIDE_TOOLS_LID);
        if (hideToolsStr != null)
        {
            // Only a value that reads "true" after trimming, in any case, hides the tools. Any
            // other non-null value shows them, and a missing key leaves the toolbar as it is.
            boolean hideTools = hideToolsStr.trim().compareToIgnoreCase("true") == 0;
            getToolBar().setToolsHidden(hideTools);
        }

        // Layouts loaded while disconnected are kept so that the no-argument loadLayout() can
        // apply them again later.
        if (!isConnected())
        {
            autoLoadLayout = new AutoLoadLayoutData(name, layout);
        }
    }

    @Override
    public void saveLayout(String name, SettingsData layout)
    {
        super.saveLayout(name, layout);
        log.debug(name + ", toolbar visible? " + isToolBarVisible());
        layout.put(name + TOOLBAR_VISIBLE, String.valueOf(isToolBarVisible()));
        log.debug(name + ", linked= " + getLinked());
        layout.put(name + "Linked", Integer.toString(getLinked()));

        boolean hideTools = getToolBar().isToolsHidden();
        layout.put(name + HIDE_TOOLS_LID, hideTools ? "true" : "false");
    }

    public void setLinked(int linked, boolean notify)
    {
        // Pass notify false when reacting to another view, so changes do not echo between linked
        // views.
        if (notify)
        {
            OEMasterView masterView = getMasterView();
            if (masterView != null)
            {
                masterView.notifyLinkedChanged(linked, this);
            }
        }

        OEToolBar oetb = getToolBar();
        if (oetb != null)
        {
            oetb.getLinkButton().setLinked(linked);
        }
    }

    @Override
    public void setLinked(int linked)
    {
        setLinked(linked, true);
    }

    @Override
    public int getLinked()
    {
        // Without a toolbar the view reports link group 0.
        if (getToolBar() == null)
            return 0;
        else
            return getToolBar().getLinked();
    }

    @Override
    public void oeViewLinkedChanged(int linked, Object source)
    {
        if (source == null)
            return;
        // A view ignores its own notifications. It passes notify false so the change is not
        // broadcast again to other views.
        if (this != source)
        {
            setLinked(linked, false);
            LinkButton linkButton = getToolBar().getLinkButton();
            if (linkButton != null)
            {
                linkButton.setLinked(linked);
            }
        }
    }

    //*************************************************************************
    //                          Account Handling
    //*************************************************************************

    protected void reselectAccount()
    {
        OEToolBar oetb = getToolBar();
        if (oetb != null)
        {
            AccountComboBox comboBox = oetb.getAccountComboBox();
            if (comboBox != null && comboBox.getModel().getSize() > 0)
            {
                // Setting the index again re-fires selection. When nothing is selected, -1 becomes
                // 0 and the first entry is picked. An empty combo is left alone.
                int selectedIndex = comboBox.getSelectedIndex();
                if (selectedIndex < 0)
                    selectedIndex = 0;

                comboBox.setSelectedIndex(selectedIndex);
            }
        }
    }

    public OEMessageAccount getAccountInfo()
    {
        OEToolBar oetb = getToolBar();
        // The cached account is refreshed from the toolbar only when the toolbar and its combo are
        // both visible. Otherwise the last stored account is returned, which may be null.
        if (oetb != null && oetb.isVisible())
        {
            AccountComboBox acb = oetb.getAccountComboBox();
            if (acb != null && acb.isVisible())
            {
                OEMessageAccount selectedAccount = oetb.getSelectedAccountMessage();
                if (selectedAccount != null)
                    setCurrentAccount(selectedAccount);
            }
        }

        return currentAccount;
    }

    protected void setAccountInfo(OEMessageAccount account)
    {
        if (account != null)
        {
            OEToolBar oetb = getToolBar();
            if (oetb != null)
            {
                try
                {
                    // While the toolbar blanks out the account, the given account is not stored
                    // either.
                    if (!oetb.isBlankOutAccount())
                    {
                        setCurrentAccount(account);
                        oetb.setAccountNumber(account.getAccountNumber());
                    }
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    /**
    * Should be called only if this view is for change order mode.
    *
    * Sets the current account and passes it to the toolbar as the change order account.
    *
    */
    protected void setChangeOrderAccount(OEMessageAccount account)
    {
        if (account != null)
        {
            // Unlike setAccountInfo, this stores the account before touching the toolbar,
            // regardless of blank-out.
            setCurrentAccount(account);
            OEToolBar oetb = getToolBar();
            if (oetb != null)
            {
                try
                {
                    oetb.setChangeOrderAccount(account);
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    protected void setAccountIfPresent(String accountName)
    {
        // Null or empty names are ignored, and lookup tries the display name before the account
        // name.
        if ((accountName != null) && (accountName.length() > 0))
        {
            OEMessageAccount account = OEServerConnection.getAccountCollection().getAccountByDisplayName(accountName);
            if (account == null)
            {
                account = OEServerConnection.getAccountCollection().getAccountByName(accountName);
            }

            if (account != null)
                setAccountInfo(account);
            else
                StringOut.println("Account not found: " + accountName);
        }
    }

    /**
     * Returns the account of the cycled target if cycled target overrides apply and
     * "tms.overrideDefaultAccount" is set in the defaults, otherwise the given default account.
     *
     * @param cycledTarget
     * @param defaultAccount
     * @return
     */
    protected String getCycledTargetOrDefaultAccount(NTarget cycledTarget, String defaultAccount)
    {
        String account = null;
        NTarget target = cycledTarget;
        if (shouldDoCycledTargetOverrides(target, isChangeTicket()))
        {
            OrderEntryDefaults defaults = getDefaults();
            boolean overrideAccount = defaults.getBooleanProperty(null,
                    "tms.overrideDefaultAccount", false);
            if (overrideAccount)
                account = target.getAccount();
        }
        // An empty target account also falls back to the default. For example, a target account of
        // "" with default "ACC1" returns "ACC1".
        if (Util.isEmpty(account))
            account = defaultAccount;
        return account;
    }

    public void updateDefaultsAccountFromRules()
    {
        // This applies only to non-change tickets whose target panel is creating a new target.
        if (isUseCustomerRulesForDefaultAccount() && !isChangeTicket())
        {
            TargetDetailPanel detailPanel = getTargetDetailPanel();
            if (detailPanel != null && detailPanel.isCreateNewTarget())
            {
                // checkTarget is false here, so no cycled-target override applies.
                setOEDefaultsAccount(getOrderDefaultSet(), false, null);
            }
        }
    }

    private void setOEDefaultsAccount(OrderDefaultSet defaultSet, boolean checkTarget, NTarget cycledTarget)
    {
        getDefaultAccountName(getOrderSymbolData(), new RequestCompleteListener<String>()
        {
            @Override
            public void handleRequestComplete(final String accountName, int ccode)
            {
                //apply the account on the event dispatch thread
                SwingUtilities.invokeLater(() ->
                {
                    String account = accountName;
                    if (checkTarget && cycledTarget != null)
                    {
                        account = getCycledTargetOrDefaultAccount(cycledTarget, account);
                    }

                    setAccount(account);
                });
            }
        });
    }

    private boolean isUseCustomerRulesForDefaultAccount()
    {
        TargetDetailPanel targetDetails = getTargetDetailPanel();
        boolean callRulesService = ((targetDetails != null) &&
                CustomerRulesService.isEnableService() &&
                OECustomTargetTicketDefs.isAllowSchonfeldFund());
        return callRulesService;
    }

    /**
     * Passes the name of a default account to the listener: from the customer rules service if enabled,
     * from the oe defaults settings otherwise, or null if none is set
     * @param symbolData
     * @param accountNameListener
     */
    public void getDefaultAccountName(SymbolData symbolData, final RequestCompleteListener<String> accountNameListener)
    {
        String accountName = null;
        boolean notifyListenerNow = true;
        OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
        // With no symbol data or no defaults, the listener gets null immediately.
        if (symbolData != null && oeDefaults != null)
        {
            OrderDefaultSet defaultSet = oeDefaults.getOrderDefaultSet(symbolData);
            if (defaultSet != null)
            {
                boolean callRulesService = isUseCustomerRulesForDefaultAccount();
                if (callRulesService)
                {
                    TargetDetailPanel targetDetails = getTargetDetailPanel();
                    Map<String, Object> customMap = null;
                    String fund = targetDetails.getFund();
                    // The fund is passed to the rules service only when it is non-empty. Otherwise
                    // customMap stays null.
                    if (!Strings.isNullOrEmpty(fund))
                    {
                        customMap = new HashMap<>();
                        customMap.put("targetFund", fund);
                    }

                    // we will notify the listener after a callback
                    notifyListenerNow = false;
                    // The account arrives through this callback, possibly later, and the listener
                    // is called from there instead of below. Either way the listener is called
                    // exactly once.
                    CustomDefaultsUtil.getStringProperty(symbolData, oeDefaults, defaultSet, "oe.account.name", OrderEntryStrings.NONE_STRING, customMap, new RequestCompleteListener<String>()
                    {
                        @Override
                        public void handleRequestComplete(String accountName, int ccode)
                        {
                            //null string check, just in case
                            if (accountName != null && (accountName.isEmpty() || accountName.equalsIgnoreCase(OrderEntryStrings.NONE_STRING)))
                            {
                                accountName = null;
                            }

                            accountNameListener.handleRequestComplete(accountName, 0);
                        }

                    });
                }
                else
                {
                    accountName = CustomDefaultsUtil.getStringProperty(symbolData, oeDefaults, defaultSet, "oe.account.name", OrderEntryStrings.NONE_STRING);
                }
            }
        }

        // notify the listener immediately
        if (notifyListenerNow)
        {
            //null string check
            if (accountName != null && (accountName.isEmpty() || accountName.equalsIgnoreCase(OrderEntryStrings.NONE_STRING)))
            {
                accountName = null;
            }

            accountNameListener.handleRequestComplete(accountName, 0);
        }

    }

    public void setAccount(String accountName)
    {
        if ((accountName != null) && (accountName.length() > 0))
        {
            //first try to match on the display name
            OEMessageAccount account = OEServerConnection.getAccountCollection().getAccountByDisplayName(accountName);
            if (account == null)
            {
                //fall back to matching on the account name
                account = OEServerConnection.getAccountCollection().getAccountByName(accountName);
            }

            OEToolBar oetb = getToolBar();
            // when launched by click trading and the account is not found, take the first account in the list
            if ((account == null) && (oetb != null) && (isLaunchedByClickTrading))
            {
                OEMessageAccount tempAccount;
                Object obj = oetb.getAccountComboBox().getItemAt(1);
                if (obj instanceof OEMessageAccount)
                {
                    tempAccount = (OEMessageAccount) obj;
                    setAccount(tempAccount);
                }
            }
            else if (account != null && oetb != null)
            {
                try
                {
                    if (!oetb.isBlankOutAccount())
                    {
                        setCurrentAccount(account);
                        oetb.setAccountNumber(account.getAccountNumber());
                    }
                }
                catch (Exception e)
                {
                }
            }
            else
            {
                reselectAccount();
            }
        }
        else
        {
            reselectAccount();
        }
    }

    /**
     * Clear the currently selected account.
     */
    public void clearAccount()
    {
        setCurrentAccount(null);
        OEToolBar oetb = getToolBar();
        if (oetb != null)
        {
            // -1 clears both the combo selection and the toolbar account number.
            oetb.getAccountComboBox().setSelectedAccount(-1);
            oetb.setAccountNumber(-1);
        }

    }

    /**
     * Clear the currently selected ref ID.
     */
    public void clearRefId()
    {
        OEToolBar oetb = getToolBar();
        if (oetb != null)
        {
            //make sure defaults list is updated..
            oetb.getRefIDComboBox().updateDefaultRefIDList((SymbolData) null);

        }
    }

    protected void setCurrentAccount(final OEMessageAccount currentAccount)
    {
        this.currentAccount = currentAccount;

        //deferred update of the default ref ids for the account
        new InvokeLater(currentAccount)
        {
            @Override
            public void run()
            {
                OEToolBar oetb = getToolBar();
                if (oetb != null)
                {
                    oetb.getRefIDComboBox().updateDefaultRefIDList(currentAccount, true);
                }
            }
        }.invoke();

        if (getSymbolTextField() != null)
            getSymbolTextField().setCompanyId(OEUtil.getCompanyName(currentAccount));

        //update symbol text field if view is in multi-ticket mode..
        OEMMView oemmView = null; //first check the main frame, then the parents
        // The multi-ticket view comes from the main frame if that frame provides one. Otherwise
        // the nearest OEMMView ancestor is used.
        MainFrame mainFrame = getMainFrame();
        if (mainFrame instanceof OEMMParentFrame)
            oemmView = ((OEMMParentFrame) mainFrame).getOEMMView();

        if (oemmView == null)
        {
            Container parent = getParent();
            while (parent != null)
            {
                if (parent instanceof OEMMView)
                {
                    oemmView = (OEMMView) parent;
                    break;
                }
                parent = parent.getParent();
            }
        }

        if (oemmView != null)
            oemmView.setSymbolTextFieldCompanyId(currentAccount);
    }

    protected boolean isSymbolChanging(SymbolData symbolData)
    {
        // test for a real change in the subscribed symbol
        if (lastSymbol != null && lastSymbol.equals(symbolData.getSubscribedSymbolString()))
        {
            return false;
        }
        else
        {
            lastSymbol = symbolData.getSubscribedSymbolString();
            return true;
        }
    }
}
