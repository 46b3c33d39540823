package com.rentazo.fa.view.depthtrade;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.ExchangeUtil;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.DockingLayout;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OrderMktValueFields;
import com.rentazo.fa.view.oe.RefIDComboBox;
import com.rentazo.fa.view.oe.SubAccountComboBox;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketUtil;
import com.rentazo.fa.view.oe.futures.SizeButtonGrid;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ClickPadView extends OEView implements OrderEntryConstants, SymbolTextFieldChangedListener, OKButtonNotifier
{
    public enum ViewStyle
    {
        STYLEA("styleA"), STYLEAOPTIONS("styleAOptions"), STYLEB("styleB"), CUSTOM("styleCustom");// Custom Ticket style

        private final String preferenceKey;

        ViewStyle(String preferenceKey)
        {
            this.preferenceKey = preferenceKey;
        }

        public String getPreferenceKey()
        {
            return preferenceKey;
        }

        /**
         * Returns null for a null key or a key with no match. Matching ignores case, unlike the
         * exact names checked in updateViewStyle.
         */
        public static ViewStyle lookupPreferenceKey(String prefKey)
        {
            if (prefKey != null)
            {
                ViewStyle[] oeviews = ViewStyle.values();
                for (ViewStyle item : oeviews)
                {
                    if (prefKey.equalsIgnoreCase(item.getPreferenceKey()))
                    {
                        // We've found it
                        return item;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Used only by mapStyleStringToViewStyle. updateViewStyle names its fallback styles directly,
     * so changing this constant does not change that method.
     */
    public static final ViewStyle DEFAULT_VIEW_STYLE = ViewStyle.STYLEB;

    private OESymbolTextField symbolField = new OESymbolTextField();

    private SizeButtonGrid sizeButtonGrid = null;

    private final NeoDestinationComboBox destinationCombo = new NeoDestinationComboBox(this);
    private AccountComboBox accountComboBox = null;

    private RefIDComboBox refidCB = null;

    private final MySizeSpinner sizeField = new MySizeSpinner(SpinnerSkin.Style.NORMAL, 7);

    // INCA SIZE
    private final SpinnerSkin.StyledINCASpinner displaySizeField = SpinnerSkin.createStyledINCASpinner(
            SpinnerSkin.Style.NORMAL, 7);

    private final OrderMktValueFields orderMktValueFields = new OrderMktValueFields(this, true);

    private final SubAccountComboBox subAccountCombo = new SubAccountComboBox();

    private DepthTradeToolBar depthToolBar = null;

    private ViewStyle viewStyle = DEFAULT_VIEW_STYLE;
    private OECustomTicket customTicket = null;
    private boolean wizardCustomTicket = false; // True while the config wizard is editing the custom ticket

    private String initialAccount = null;
    /**
     * setVisible(true) applies this symbol when the view becomes visible.
     */
    private String symbolSetWhenNotVisible = null;

    private LoadLayoutCallback loadLayoutCallback = null;

    private DepthTicketView parentView = null;

    /**
     * Each part is skipped when empty. For example, viewName "Depth Trader", exchange "EX", symbol
     * "ABC" and description "Abc Corp" give "Depth Trader - EX ABC: Abc Corp" followed by the
     * connection string. With no subscribed symbol the title is "Depth Trader - " plus the
     * connection string.
     */
    @Override
    public String computeTitle()
    {
        String newViewName = DockingLayout.getNewDockingWindowTitle(getMainFrame());
        StringBuilder sb = new StringBuilder();

        String viewName = newViewName != null ? newViewName : "Depth Trader";
        String exchangeName = null;
        String symbol = null;
        String symbolName = null;
        String connection = null;
        boolean ssxTest = false;

        if (subscribedSymbolData != null)
        { // Connected and has a symbol
            symbol = subscribedSymbolData.getDisplaySymbolString();
            symbolName = getSymbolDescription();
            int exchangeInt = subscribedSymbolData.getExchangeInt();
            ExchangeCode exchangeCode = ExchangeUtil.getExchangeCode(exchangeInt);
            if (exchangeCode != null)
            {
                exchangeName = exchangeCode.getExchangeName();
            }
            ssxTest = SymbolDataUtil.isSSXRestrictionTestInEffect(subscribedSymbolData);

        }

        // The tab name is set even when symbol is null, which happens when there is no subscribed
        // symbol.
        setTabName(mainFrame, symbol);

        connection = getConnectionTitleString(isConnected());

        if (Util.isNotEmpty(viewName))
        {
            sb.append(viewName);
            if (ssxTest)
            {
                sb.append(" ").append(OrderEntryStrings.SSX_TEST_TITLEBAR_STRING);
            }
            sb.append(" - ");
        }

        if (Util.isNotEmpty(exchangeName))
        {
            sb.append(exchangeName).append(" ");
        }
        if (Util.isNotEmpty(symbol))
        {
            sb.append(symbol).append(": ");
        }
        if (Util.isNotEmpty(symbolName))
        {
            sb.append(symbolName);
        }
        if (Util.isNotEmpty(connection))
        {
            sb.append(connection);
        }

        return sb.toString();
    }

    @Override
    public void updateTitle()
    {

        // Only update the main frame title if we are the current view
        if (isCurrentView())
        {
            MainFrame mainFrame = getMainFrame();
            // Prevents a background view from overwriting the frame title of the view in front.
            if (mainFrame != null && isVisible())
            {
                mainFrame.setTitle(computeTitle());
            }
        }
    }

    @Override
    public void setTitle()
    {
        // The title is built later through InvokeLater, not on the caller's thread.
        new InvokeLater()
        {
            @Override
            public void run()
            {
                updateTitle();
            }
        }.invoke();
    }

    @Override
    public OEView getOEView()
    {
        return this;
    }

    @Override
    public void handleUpdate(UpdateReceivedEvent evt)
    {

        boolean cameFromSearch = cameFromSearch(evt.getSource());

        // Updates are acted on only by linked views or when they come from search.
        if (getIsLinked() || cameFromSearch)
        {
            Object obj = evt.getUpdate();
            if (obj instanceof OEMessage)
            {
                OEMessage mesg = (OEMessage) obj;
                switch (mesg.getID())
                {
                    // Instrument declaration: take over its level as this view's default
                    case 61704:
                        setLevel2Defaults(mesg);
                        break;

                    // Account message
                    case 61716:
                        if (!UserData.getMasterUser().isFeatureEnabled(109))
                        {
                            int link = 1;
                            OEFieldLong field = (OEFieldLong) mesg.findField(65377);
                            if (field != null)
                            {
                                link = field.getInteger();
                            }
                            int linkVal = getLinked();
                            // Unlinked views ignore account messages unless they come from search.
                            if (linkVal == 0 && !cameFromSearch)
                            {
                                break;
                            }
                            // update this widget's account information based on the account number selected by the user
                            setAccount(mesg);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * ORDER ENTRY MESSAGES may include acknowledgements and error status messages dealing with orders and positions.
     */
    @Override
    public void handleMessage(OEMessageReceivedEvent evtit)
    {
        OEMessage mesg = evtit.getMessage();

        switch (mesg.getID())
        {
        case 7:
            setTitle();

            if (getToolBar() != null)
            {
                getToolBar().handleMessage(evtit);
            }

            break;

        case 65:
            setTitle();
            loadLayout();
            if (getToolBar() != null)
            {
                getToolBar().handleMessage(evtit);
            }

            if ((evtit.getSource() instanceof AccountListener))
            {
                // Account changes raised by this view's own account listener stop here
                return;
            }
            // falls through to the service update
        case 52:
            // Service lists are not rebuilt while a fast load is in progress.
            if (!WindowManager.isFastLoadInProgress())
            {
                // Recompute all the service related lists.
                updateService(false);
            }
            break;

        case 61700:
            OEFieldLong serverMsgLevel = (OEFieldLong) mesg.findField(65310);
            if (serverMsgLevel.getInteger() <= 0)
            {
                // A level of 0 or below resets the title, and each later progress message adds one
                // dot: "Order Entry : Connecting.", then "Order Entry : Connecting..", and so on.
                setTitle("Order Entry : Connecting.");
            }
            else
            {
                setTitle(getTitle() + ".");
            }
            break;
        case 61701:
            setTitle();
            break;
        default:
            break;
        }
    }

    @Override
    public void handleServiceMessage(OEServiceChangedEvent senc)
    {
        String service = (String) senc.getService();

        // Only this service name is handled, compared without regard to case. Passing true
        // reapplies the global defaults even when the current destination survives the rebuild.
        if (service.equalsIgnoreCase("global.defaults.changed"))
        {
            updateService(true);
            notifyPlugins(this, new AutoPluginActionEvent(this, 3, service));
        }
    }

    /**
     * A null prefs object means Style B. A null ticket style means Style A. An unknown name is
     * logged and treated as Style B. Names must match exactly, including case. The components are
     * rebuilt and packed only when the resulting style differs from the current one.
     */
    public void updateViewStyle(DepthTradingPrefs prefs)
    {
        if (prefs == null)
        {
            if (viewStyle != ViewStyle.STYLEB)
            {
                setViewStyle(ViewStyle.STYLEB, null, false);
                didComponentsChange = true;
                pack();
            }
        }
        else
        {
            ViewStyle newStyle = null;
            String style = prefs.getTicketStyle();
            String customTicketKey = prefs.getCustomTicketKey();
            if (style != null)
            {
                if ("styleA".equals(style))
                {
                    newStyle = ViewStyle.STYLEA;
                }
                else if ("styleAOptions".equals(style))
                {
                    newStyle = ViewStyle.STYLEAOPTIONS;
                }
                else if ("styleB".equals(style))
                {
                    newStyle = ViewStyle.STYLEB;
                }
                else if ("styleCustom".equals(style))
                {
                    newStyle = ViewStyle.CUSTOM;
                }
                else
                {
                    StringOut.println("Unsupported ticket layout style in preferences: " + style + ", using Style B");
                    newStyle = ViewStyle.STYLEB;
                }
            }
            else
            {
                newStyle = ViewStyle.STYLEA; // default in case prefs comes up empty
            }

            if (newStyle == ViewStyle.STYLEA && viewStyle != ViewStyle.STYLEA)
            {
                setViewStyle(ViewStyle.STYLEA, customTicketKey, false);
                didComponentsChange = true;
                pack();
            }
            else if (newStyle == ViewStyle.STYLEAOPTIONS && viewStyle != ViewStyle.STYLEAOPTIONS)
            {
                setViewStyle(ViewStyle.STYLEAOPTIONS, customTicketKey, false);
                didComponentsChange = true;
                pack();
            }
            else if (newStyle == ViewStyle.STYLEB && viewStyle != ViewStyle.STYLEB)
            {
                setViewStyle(ViewStyle.STYLEB, customTicketKey, false);
                didComponentsChange = true;
                pack();
            }
            else if (newStyle == ViewStyle.CUSTOM)
            {
                // Need to figure out whether we've changed tickets
                // (in which case, setViewStyle() to the new one)
                boolean changed = false;
                // A custom style with no ticket loaded always counts as a change.
                if (viewStyle != ViewStyle.CUSTOM || customTicket == null)
                {
                    changed = true;
                }
                else
                {
                    if (!wizardCustomTicket)
                    { // While the wizard edits the ticket, no further checking is done
                        String thisCustomTicketKey = customTicket.getTicketKey();
                        if (Util.notEqual(customTicketKey, thisCustomTicketKey))
                        { // We've selected a different custom ticket
                            changed = true;
                        }
                        else
                        { // Check to see if this ticket's timestamp has changed, meaning the user has recustomized it
                            OECustomTicket prefCustomTicket = OECustomTicketUtil
                                    .getCustomTicketFromKey(customTicketKey);
                            OECustomTicket thisCustomTicket = customTicket;
                            // If either ticket is missing, the timestamps are not compared and the
                            // ticket counts as unchanged.
                            if (thisCustomTicket != null && prefCustomTicket != null)
                            {
                                if (thisCustomTicket.getTimestamp() != prefCustomTicket.getTimestamp())
                                {
                                    changed = true;
                                }
                            }
                        }
                    }
                }
                if (changed)
                {
                    setViewStyle(ViewStyle.CUSTOM, customTicketKey, false);
                    didComponentsChange = true;
                    pack();
                }
            }
        }
    }

    /**
     * Uses the same change rules as updateViewStyle but only reports the result and applies
     * nothing.
     */
    private boolean isViewStyleChanged(ViewStyle newViewStyle, String newCustomTicketKey)
    {
        boolean changed = false;
        if (newViewStyle == ViewStyle.STYLEA && viewStyle != ViewStyle.STYLEA)
        {
            changed = true;
        }
        else if (newViewStyle == ViewStyle.STYLEAOPTIONS && viewStyle != ViewStyle.STYLEAOPTIONS)
        {
            changed = true;
        }
        else if (newViewStyle == ViewStyle.STYLEB && viewStyle != ViewStyle.STYLEB)
        {
            changed = true;
        }
        else if (newViewStyle == ViewStyle.CUSTOM)
        {
            // Need to figure out whether we've changed tickets
            if (viewStyle != ViewStyle.CUSTOM || customTicket == null)
            {
                changed = true;
            }
            else
            {
                if (!wizardCustomTicket)
                { // While the wizard edits the ticket, no further checking is done
                    String thisCustomTicketKey = customTicket.getTicketKey();
                    if (Util.notEqual(newCustomTicketKey, thisCustomTicketKey))
                    { // We've selected a different custom ticket
                        changed = true;
                    }
                    else
                    { // Check to see if this ticket's timestamp has changed, meaning the user has recustomized it
                        OECustomTicket prefCustomTicket = OECustomTicketUtil.getCustomTicketFromKey(newCustomTicketKey);
                        OECustomTicket thisCustomTicket = customTicket;
                        if (thisCustomTicket != null && prefCustomTicket != null)
                        {
                            if (thisCustomTicket.getTimestamp() != prefCustomTicket.getTimestamp())
                            {
                                changed = true;
                            }
                        }
                    }
                }
            }
        }
        return changed;
    }

    /**
     * A null or unknown key maps to DEFAULT_VIEW_STYLE, which is Style B.
     */
    protected ViewStyle mapStyleStringToViewStyle(String oeStyleStr)
    {
        ViewStyle style = ViewStyle.lookupPreferenceKey(oeStyleStr);
        if (style == null)
        {
            style = DEFAULT_VIEW_STYLE;
        }
        return style;
    }

    @Override
    protected void updateService(final boolean isSettingsChange)
    {
        new InvokeLater()
        {
            @Override
            public void run()
            {
                doUpdateService(isSettingsChange);
            }
        }.invoke();
    }

    /**
     * Blocks until the update and the toolbar account refresh finish. An interrupt or failure is
     * printed and not thrown to the caller.
     */
    protected void updateServiceNow(final boolean isSettingsChange)
    {
        try
        {
            new InvokeLater()
            {
                @Override
                public void run()
                {
                    doUpdateService(isSettingsChange);
                    getToolBar().updateAccounts();
                }
            }.invokeAndWait();
        }
        catch (InterruptedException e)
        {
            StringOut.println("Unable to get default service");
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            StringOut.println("Unable to get default service");
            e.printStackTrace();
        }

    }

    /**
     * Set to false only inside doUpdateService, and true again before that method returns.
     */
    boolean listenToDestinationChanges = true;

    /**
     * Copies the global services property into the local defaults and rebuilds the destination
     * list. If the old destination survives the rebuild and this is not a settings change, the
     * local defaults are kept. Otherwise the global defaults are copied over and the defaults and
     * cycle defaults are reapplied.
     */
    private void doUpdateService(boolean isSettingsChange)
    {
        OrderEntryDefaults globalDefaults = OESettingsData.getDefaults();
        String serviceProp = globalDefaults.getProperty(null, "oe.key.services");
        getDefaults().setProperty(null, "oe.key.services", serviceProp);
        OEServerConnection.getActiveService(serviceProp);
        Object oldSelectedDest = destinationCombo.getSelectedItem();
        // Stays false while the list is rebuilt and the old selection is restored, so code that
        // checks this flag can skip these programmatic changes.
        listenToDestinationChanges = false;
        updateDests();
        if (oldSelectedDest != null)
        {
            int index = destinationCombo.getItemIndex(oldSelectedDest);
            if (index > -1)
            {
                destinationCombo.setSelectedIndex(index);
                listenToDestinationChanges = true;
                if (!isSettingsChange)
                {
                    return;
                }
            }

        }
        listenToDestinationChanges = true;
        copyGlobalDefaultsToLocal(globalDefaults);
        updateDefaults(getDefaults(), false);
        updateCycleDefaults(true);
    }

    /**
     * Another OEView broadcast that a new default account was selected.
     */
    @Override
    public void oeViewAccountChanged(OEMessageAccount mesg, Object src)
    {
        // Don't update the account combo boxes when an account change comes from this view.
        if (src == this)
        {
            return;
        }
        setAccount(mesg);
        OEToolBar oetb = getToolBar();
        if (oetb != null)
        {
            // A toolbar failure is printed and ignored, and the account set above remains in
            // place.
            try
            {
                oetb.setAccountNumber(mesg.getAccountNumber());
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * A view shown without an account first tries the layout account, then the preferred account.
     * initialAccount is cleared on every call, showing or hiding, so the layout account is used at
     * most once.
     */
    @Override
    public void setVisible(boolean b)
    {
        boolean wasVisible = isVisible();
        OEMessageAccount account = getAccountInfo();

        // If this view has no account info at all, take on the account passed in during the loadLayout() method, if
        // valid.
        if (b && account == null)
        {
            if (Util.isNotEmpty(initialAccount))
            {
                setAccount(initialAccount);
            }
            account = getAccountInfo();
            if (account == null)
            { // Didn't work
                updatePrefAccount(true);
            }
        }
        initialAccount = null;
        // Plugin events and the title refresh happen only on a change from hidden to visible.
        // Repeated setVisible(true) calls do not send them again.
        if (b != wasVisible)
        {
            super.setVisible(b);
            if (b)
            {
                // Send all information about the current state to the AutoPlugin system
                publishSizeChange();
                fireAutoPluginActionEvent(3);
                fireAutoPluginActionEvent(6);
                fireAutoPluginActionEvent(7);
                setTitle();
                // A symbol stored while the view was hidden is applied once the view is shown.
                if (symbolSetWhenNotVisible != null)
                {
                    setSymbol(symbolSetWhenNotVisible);
                }
            }
        }
    }

    @Override
    public OESymbolTextField getSymbolTextField()
    {
        return symbolField;
    }

    // Publishes the selected account and refreshes the ref id and sub-account lists for it
    private class AccountListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            OEMessageAccount currentAccount = getAccountInfo();
            if (currentAccount != null)
            {
                notifyPlugins(ClickPadView.this, new AutoPluginActionEvent(parentView, 2, currentAccount));
            }
            // The ref ID and sub-account lists are refreshed only when their combo boxes exist.
            if (accountComboBox != null && refidCB != null)
            {
                refidCB.updateDefaultRefIDList(accountComboBox.getSelectedAccount(), true);
            }

            if (accountComboBox != null && subAccountCombo != null)
            {
                populateSubAccountCombo();
                setAcctDefaultSubAccount();
            }
        }
    }

    private class SizeDocListener implements DocumentListener
    {
        @Override
        public void insertUpdate(DocumentEvent e)
        {
            handleEvent();
        }

        @Override
        public void removeUpdate(DocumentEvent e)
        {
        }

        @Override
        public void changedUpdate(DocumentEvent e)
        {
            handleEvent();
        }

        private void handleEvent()
        {
            publishSizeChange();
        }
    }

    /**
     * Runs only for the current view and not while the size spinner is committing. The display
     * size is kept within the order size: with size 500 and display 800 the display drops to 0,
     * and with size 500 and display 200 the display maximum becomes 500.
     */
    private void publishSizeChange()
    {
        if (isCurrentView() && !sizeField.isCommitting())
        {
            isSizeBeingEdited = true;
            if (sizeField.getInteger() < displaySizeField.getInteger())
            {
                displaySizeField.setValue(0D);
            }
            else
            {
                displaySizeField.setMaximum(sizeField.getInteger());
            }
            // The plugin notice runs later and reads sizeField when it runs, so it reports the
            // value at that moment. It also runs after isSizeBeingEdited has been reset to false.
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    notifyPlugins(ClickPadView.this, new AutoPluginActionEvent(sizeField,
                            4, String.valueOf(sizeField.getDouble())));
                }
            });
            isSizeBeingEdited = false;
        }
    }

    @Override
    public void fireAutoPluginActionEvent(int actionEventId)
    {
        switch (actionEventId)
        {
        // Sends the raw edit text, such as "100". publishSizeChange sends
        // String.valueOf(getDouble()) for the same size, such as "100.0".
        case 4:
            String size = sizeField.getCurrentEditValue();
            notifyPlugins(this, new AutoPluginActionEvent(sizeField, 4, size));
            break;
        default:
            super.fireAutoPluginActionEvent(actionEventId);
            break;
        }
    }

    @Override
    protected void notifyPlugins(OEView oeview, AutoPluginActionEvent evt)
    {
        // The event reaches the parent view before this view updates its own market value fields.
        if (parentView != null)
        {
            parentView.notifyPlugins(evt);
        }

        if (evt != null)
        {
            switch (evt.getEventType())
            {
            case 1:
                orderMktValueFields.setSymbolData(getSubscribedSymbolString());
                orderMktValueFields.setTradingCurrency(getSymbolData());
                break;

            case 2:
                break;

            case 5:
            case 4:
                orderMktValueFields.updateSummary();
                try
                {
                    if (evt.getEventType() == 4)
                    {
                        // The cast drops the fraction, so 150.7 becomes 150. Any exception is
                        // printed and the summary update above still stands.
                        setAlgoStrategyOrderQuantity((int) sizeField.getDouble());
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                break;

            default:
                break;

            }
        }
    }

    @Override
    public void loadLayout(String layoutStr, SettingsData sd)
    {
        log.debug("Loading layout = " + layoutStr);

        super.loadLayout(layoutStr, sd);
        if (!launchedByClickTrading())
        { // Non CT has style
            // Views launched by Click Trading keep their current style.
            updateViewStyle(getDepthTicketPrefs());
        }

        if (depthToolBar != null)
        {
            depthToolBar.loadLayout(layoutStr + ".toolbar", sd);
        }

        // Keys are built by plain concatenation with no separator. For layoutStr "x" the keys are
        // "x.toolbar" and "xoe.view.clickpad.mouseIncrements". A missing key is read as false and
        // copied into the local defaults.
        boolean flag = sd.getBoolean(layoutStr + "oe.view.clickpad.mouseIncrements", false);
        getDefaults().setBooleanProperty(null, "oe.view.clickpad.mouseIncrements", flag);

        if (sizeButtonGrid != null)
        {
            sizeButtonGrid.loadLayout(layoutStr, sd, getDefaults(), "oe.view.clickpad.qtyPadValue");
        }

        // A missing key means the broker fields are shown expanded.
        boolean zSetBrokExpanded = sd.getBoolean(layoutStr + BROKER_FIELDS_EXPANDED_ID, true);
        setBrokerFieldsExpanded(zSetBrokExpanded); // Always set this, in case the
        // layouts don't match (i.e., don't rely on
        // wizard versus defaults to do it);

        String account = sd.get(layoutStr + ACCOUNT_NAME);
        if (account != null && account.length() > 0)
        {
            // Kept so setVisible(true) can apply it if the view has no account by then. It is
            // applied right away only when this is the current view.
            initialAccount = account; // In case we're not current
            // view
            if (isCurrentView())
            {
                setAccountIfPresent(account);
            }
        }

        // If the symbol is set from the layout, the method returns and the callback runs once the
        // symbol is set. In every other case the callback runs at the end of this method.
        loadLayoutCallback = new LoadLayoutCallback(layoutStr, sd); // We set the symbol in a callback once we re
        // connected
        if (isConnected())
        {
            String symbol = sd.get(layoutStr + SYMBOL_ID);
            if (symbol != null && symbol.length() > 0)
            {
                // Click Trading views don't take the symbol from the layout
                if (!launchedByClickTrading())
                {
                    getSymbolTextField().setText(symbol, SymbolTextField.SetTextParams.getSetTextOnlyInstance());
                    return; // The rest of the layout is loaded once the symbol
                    // callback fires
                }
            }
        }
        loadLayoutCallback.run();
    }
}
