package com.rentazo.fa.view.oe;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OCDataReceivedListener;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataRefreshListener;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldExchange;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.portfolio.collection.PortfolioQueryCallback;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.action.PluginParentPanelInterface;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringOut;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Vector;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class OEAccountOptionsDoneAway extends NDialog implements OCDataReceivedListener, OptionDataRefreshListener, OEAccountDoneAwayInterface, PluginParentPanelInterface
{

    private final NJComboBox<String> sideComboBox = new NJComboBox<>();

    private final SizeIncrementEditor incOrderSize = new SizeIncrementEditor();
    private final SizeIncrementEditor incFillSize = new SizeIncrementEditor();
    private final NJComboBox<String> destinationComboBox = new NJComboBox<>();
    private final AccountComboBox accountComboBox = new AccountComboBox(false);
    private final JTextField underlierTextField = new JTextField();
    private final NJComboBox<StrikePriceItem> strikePriceCB = new NJComboBox<>(strikePriceModel);
    private final NJComboBox exchangeComboBox = new NJComboBox<>();
    private final JTextField symbolField = new JTextField();
    private NJComboBox subAccountComboBox = null;
    private JTextField memoTextField = null;
    private JTextField customText1TextField = null;
    private JTextField customText2TextField = null;
    private JTextField customText3TextField = null;

    private final List<NeoPlugin> registeredHelperPlugins = new Vector<>();

    private OEAccountDoneAway.MODE currentMode;
    private boolean ignoreFillSizeChange = false;
    private boolean ignoreOrderSizeChange = false;
    private boolean allowPartialFills = false;
    private NTarget initialNTarget = null;
    private NTarget associatedNTarget = null;
    private OEMessage originalMessage = null;
    private OEFieldOrderID sourceOrderID = null;
    private boolean isTargetRelated = false;
    private long selectedPortfolioTargetID = 0;
    private String selectedTargetID = null;
    private String selectedTargetIDStr = null;
    private String selectedTargetRefID = "";
    private String pluginEventSource = null;
    private boolean allowPluginNotify = true;
    private NeoAction orderAction;
    private NeoAction confirmingAction;
    private List<ActionListener> pluginActionEventListeners = new Vector<>();

    private boolean validateStrikePrice()
    {
        boolean isValid = true;
        JTextField textField = (JTextField)strikePriceCB.getEditor().getEditorComponent();
        // Outside this mode the strike price is not checked and is always reported valid.
        if (nonSupportedInstrumentMode())
        {
            String strike = textField.getText().toUpperCase();
            // Empty text is rejected separately because the pattern also matches an empty string.
            // Accepted examples are "4", "10.22" and ".25".
            if (strike.isEmpty() == false && strike.matches("[\\d]*+[.]{0,1}[\\d]*+"))
            {
                textField.setText(strike);
            }
            else
            {
                isValid = false;
                // The flag keeps a second error dialog from opening while the modal one is still
                // showing.
                if (false == isErrorDialogShowing())
                {
                    setErrorDialogShowing(true);
                    JOptionPane.showMessageDialog(strikePriceCB,
                            "Strike Price must be in 'dollars.cents' format.\n For example:\n4\n10.22\n1.1234\n.25",
                            "Strike Price Format Error", JOptionPane.ERROR_MESSAGE, null);
                    setErrorDialogShowing(false);
                }

            }
        }
        return isValid;

    }
    private class UnderlyerFocusListener extends FocusAdapter
    {
        @Override
        public void focusLost(FocusEvent e)
        {
            // Subscribes on every focus loss, even if the text did not change.
            if (e.getSource() == underlierTextField)
            {
                String newUnderlyer = underlierTextField.getText();
                subscribeUnderlierSymbol(newUnderlyer);
            }
        }
    }


    private class OptionsDoneAwayWindowAdapter extends WindowAdapter
    {
        @Override
        public void windowClosing(WindowEvent e)
        {
            close();
        }
    }

    private class StrikePriceItem
    {
        private final OptionData optionData;

        public StrikePriceItem(OptionData optionData)
        {
            this.optionData = optionData;
        }

        public OptionData getOptionData()
        {
            return optionData;
        }

        @Override
        public String toString()
        {
            // Shown in the strike list as the strike price followed by the display symbol.
            return optionData.getStrikePriceString() + " " + optionData.getDisplaySymbolString();
        }
    }

    // Looks up the portfolio target off the EDT and attaches it to the dialog on the EDT.
    private class GetOrderTargetThread extends Thread
    {
        public void run()
        {
            NTarget target = null;
            // ID 0 means no portfolio target, and no lookup is made. A null result leaves the
            // dialog's target unchanged.
            if (selectedPortfolioTargetID != 0)
                target = PortfolioQueryCallback.getNTarget(selectedPortfolioTargetID, originalMessage, "OEAccountOptionsDoneAway");
            final NTarget finalTarget = target;
            if (finalTarget != null)
            {
                SwingUtilities.invokeLater(() -> {
                    if (finalTarget != null)
                    {
                        associatedNTarget = finalTarget;
                        orderSizeChangedCheckValid();
                    }
                });
            }
        }
    }

    public void loadFromPositionMessage(OEMessage message)
    {
        originalMessage = message;
        associatedNTarget = null;
        sourceOrderID = (OEFieldOrderID) message.findField(17);
        // All target selections are reset first, so values from an earlier load do not carry over
        // when the new message lacks those fields.
        selectedPortfolioTargetID = 0;
        selectedTargetID = null;
        selectedTargetIDStr = null;
        selectedTargetRefID = "";
        OEFieldLong portfolioTargetIDField = message.getLong(36903);
        if (portfolioTargetIDField != null)
            selectedPortfolioTargetID = ((OEFieldLong)portfolioTargetIDField).getLongInteger();
        OEField field = message.findField(270);
        if (field != null)
            selectedTargetID = field.getDataAsString();
        field = message.findField(194);
        if (field != null)
            selectedTargetIDStr = field.getDataAsString();
        field = message.findField(271);
        if (field != null)
            selectedTargetRefID = field.getDataAsString();
        isTargetRelated = false;
        // Field 270 alone does not make the order target related. Only 36903, 194 or 271 do, and
        // only then is the target looked up.
        if (message.getLong(36903) != null || message.findField(194) != null || message.findField(271) != null)
        {
            isTargetRelated = true;
            // The lookup result is applied through invokeLater, so when called on the event thread
            // the target is attached after this method has returned. The size check then runs
            // again against it.
            new GetOrderTargetThread().start();
        }
        // Plugin notifications and size-change handling stay off while the fields are filled, so
        // plugins see one event per value after loading. The finally block turns them back on even
        // if loading throws.
        allowPluginNotify = false;
        ignoreFillSizeChange = true;
        ignoreOrderSizeChange = true;
        try
        {
            initFieldsFromMessage(message);
        }
        finally
        {
            ignoreFillSizeChange = false;
            ignoreOrderSizeChange = false;
            allowPluginNotify = true;
        }
        notifyPluginsSymbolChanged();
        notifyPlugins(new AutoPluginActionEvent(sideComboBox, 17, getSide()));
        notifyPlugins(new AutoPluginActionEvent(incOrderSize, 4, incOrderSize.getText()));
        notifyPlugins(new AutoPluginActionEvent(accountComboBox, 2, accountComboBox.getSelectedItem()));
        adjustEditableFields();
        updateOKButtonState();
        pack();
    }

    public void loadFromNTarget(NTarget target)
    {
        // A null target leaves the dialog unchanged.
        if (target == null)
            return;
        OEMessage message = target.getOEMessage();
        originalMessage = message;
        associatedNTarget = target;
        sourceOrderID = (OEFieldOrderID) message.findField(17);
        isTargetRelated = true;
        selectedTargetID = target.getID();
        selectedTargetRefID = target.getRefID();
        selectedPortfolioTargetID = target.getTargetID();
        // A target loaded directly has no string target ID, so any earlier one is cleared.
        selectedTargetIDStr = null;
        allowPluginNotify = false;
        ignoreFillSizeChange = true;
        ignoreOrderSizeChange = true;
        try
        {
            initFieldsFromMessage(message);
            if (currentMode == OEAccountDoneAway.MODE.CREATE_WITH_TARGET)
            {
                int tgtLvsQty = target.getLeavesQuantity();
                // Negative leaves quantities become an order size of 0. With partial fills the
                // fill starts at 0; otherwise it equals the whole leaves quantity.
                setOrderSize(tgtLvsQty);
                if (allowPartialFills)
                    setFillSize(0);
                else
                    setFillSize(tgtLvsQty);
            }
        }
        finally
        {
            ignoreFillSizeChange = false;
            ignoreOrderSizeChange = false;
            allowPluginNotify = true;
        }
        notifyPluginsSymbolChanged();
        notifyPlugins(new AutoPluginActionEvent(symbolField, 12, associatedNTarget));
        notifyPlugins(new AutoPluginActionEvent(symbolField, 13, null));
        notifyPlugins(new AutoPluginActionEvent(sideComboBox, 17, getSide()));
        notifyPlugins(new AutoPluginActionEvent(incOrderSize, 4, incOrderSize.getText()));
        notifyPlugins(new AutoPluginActionEvent(accountComboBox, 2, accountComboBox.getSelectedItem()));
        adjustEditableFields();
        updateOKButtonState();
        pack();
    }

    public void loadFromCBEntry(CalculatorProvider calculatorProvider)
    {
        if (calculatorProvider == null)
            return;
        OEMessage message = calculatorProvider.getOrderMessage().toOEMessage();
        originalMessage = message;
        associatedNTarget = null;
        sourceOrderID = (OEFieldOrderID) message.findField(17);
        if (calculatorProvider instanceof TargetCalculatorProvider)
        {
            associatedNTarget = new NTarget(message);
            isTargetRelated = true;
            allowPluginNotify = false;
            ignoreFillSizeChange = true;
            ignoreOrderSizeChange = true;
            try
            {
                // The leaves quantity is read from the message-built target before the fields are
                // reloaded.
                int tgtLvsQty = associatedNTarget.getLeavesQuantity();
                initFieldsFromMessage(message);
                if (currentMode == OEAccountDoneAway.MODE.CREATE_WITH_TARGET)
                {
                    setOrderSize(tgtLvsQty);
                    if (allowPartialFills)
                        setFillSize(0);
                    else
                        setFillSize(tgtLvsQty);
                }
            }
            finally
            {
                ignoreFillSizeChange = false;
                ignoreOrderSizeChange = false;
                allowPluginNotify = true;
            }
            notifyPluginsSymbolChanged();
            notifyPlugins(new AutoPluginActionEvent(symbolField, 12, associatedNTarget));
            notifyPlugins(new AutoPluginActionEvent(symbolField, 13, null));
            notifyPlugins(new AutoPluginActionEvent(sideComboBox, 17, getSide()));
            notifyPlugins(new AutoPluginActionEvent(incOrderSize, 4, incOrderSize.getText()));
            notifyPlugins(new AutoPluginActionEvent(accountComboBox, 2, accountComboBox.getSelectedItem()));
        }
        else if (calculatorProvider instanceof OrderCalculatorProvider)
        {
            isTargetRelated = false;
            if (message.getLong(36903) != null || message.findField(194) != null || message.findField(271) != null)
            {
                isTargetRelated = true;
                new GetOrderTargetThread().start();
            }
            allowPluginNotify = false;
            ignoreFillSizeChange = true;
            ignoreOrderSizeChange = true;
            try
            {
                initFieldsFromMessage(message);
            }
            finally
            {
                ignoreFillSizeChange = false;
                ignoreOrderSizeChange = false;
                allowPluginNotify = true;
            }
            notifyPluginsSymbolChanged();
            notifyPlugins(new AutoPluginActionEvent(sideComboBox, 17, getSide()));
            notifyPlugins(new AutoPluginActionEvent(incOrderSize, 4, incOrderSize.getText()));
            notifyPlugins(new AutoPluginActionEvent(accountComboBox, 2, accountComboBox.getSelectedItem()));
        }
        // Any other provider type only records the message and source order ID. The fields and
        // target state are not reloaded.
        adjustEditableFields();
        updateOKButtonState();
        pack();
    }

    private void initFieldsFromMessage(OEMessage message)
    {
        setupOptionSymbol(message.getSymbol());
        setupAccount(message.getLong(60));
        setupAccountType(message);
        setupTradeType(message);
        setupOrderSize(message);
        setupFillSize(message);
        setupPrice(message);
        setupOpenClose(message);
        // Target messages keep the dialog's current date.
        if (!OrderMessages.isTargetMessage(message))
        {
            setupDate(message);
        }
        destinationComboBox.setSelectedItem(message.getString(42));
        setupRefID(message);
        setupClrBkr(message);
        setupCurrency(message);
        setupCommission(message);
        setupDoClearing(message);
        setupBlotterCode((OEFieldString) message.findField(45));
        setupExchangeCode((OEFieldExchange) message.findField(29));
        setupSubAccount(message);
        // Queued on the event thread, so the listeners are added only after the selections made
        // above are in place. They cannot fire for this programmatic load.
        SwingUtilities.invokeLater(this::addItemListeners);
    }

    private void setupSubAccount(OEMessage message)
    {
        // Runs only with feature 103 enabled. It relies on the sub-account and custom text fields
        // having been created then, since they start out null.
        if(UserData.getMasterUser().isFeatureEnabled(103))
        {
            OEField subAcctField = message.findField(1327);
            // Fields that are absent or not string fields leave the control as it was. An unknown
            // sub-account name keeps the current selection.
            if(subAcctField instanceof OEFieldString)
            {
                String subAccountName = ((OEFieldString) subAcctField).getString();
                SubAccount subAccount = OESubAccountsData.getSubAccountByName(subAccountName);
                if(subAccount != null)
                    subAccountComboBox.setSelectedItem(subAccount);
            }
            OEField memoField = message.findField(883);
            if(memoField instanceof OEFieldString)
            {
                String memo = ((OEFieldString) memoField).getString();
                memoTextField.setText(memo);
            }

            OEField custText1Field = message.findField(1318);
            if (custText1Field instanceof OEFieldString)
            {
                String custText1 = ((OEFieldString)custText1Field).getString();
                customText1TextField.setText(custText1);
            }

            OEField custText2Field = message.findField(1319);
            if (custText2Field instanceof OEFieldString)
            {
                String custText2 = ((OEFieldString)custText2Field).getString();
                customText2TextField.setText(custText2);
            }

            OEField custText3Field = message.findField(1563);
            if (custText3Field instanceof OEFieldString)
            {
                String custText3 = ((OEFieldString)custText3Field).getString();
                customText3TextField.setText(custText3);
            }
        }
    }

    private void setupExchangeCode(OEFieldExchange exchangeCodeField)
    {
        if (exchangeCodeField != null)
        {
            ExchangeCode exCode = ExchangeCode.findExchangeCode(exchangeCodeField.getInteger());
            exchangeComboBox.setSelectedItem(exCode);
            // Locked once the message supplies an exchange. A message without one leaves the
            // combo's state unchanged.
            exchangeComboBox.setEnabled(false);
        }
    }

    public void setOrderSize(int orderSize)
    {
        // Negative sizes are stored as 0.
        this.incOrderSize.setValue(orderSize>0?orderSize:0);
    }

    public void setFillSize(int fillSize)
    {
        this.incFillSize.setValue(fillSize);
    }

    @Override
    public AccountComboBox getAccountComboBox()
    {
        return null;
    }

    @Override
    public JComponent getApplyComponent()
    {
        return null;
    }

    @Override
    public NeoAction getConfirmingAction()
    {
        return confirmingAction;
    }

    @Override
    public void setConfirmingAction(NeoAction confirmingAction)
    {
        this.confirmingAction = confirmingAction;
    }
    
    @Override
    public NeoAction getOrderAction()
    {
        // Created and initialised on first use only.
        if(orderAction == null)
        {
            orderAction = new SingleOrderAction();
            orderAction.initAction();                        
        }
        
        return orderAction;
    }
    
    public void setOrderAction(NeoAction orderAction)
    {
        this.orderAction = orderAction;
    }

    @Override
    public JComponent getOrderSizeApplyComponent()
    {
        return null;
    }

    @Override
    public JComponent getOrderSizeComponent()
    {
        return incOrderSize;
    }

    @Override
    public Object getOverrideValueChangedEventBroadcaster()
    {
        return null;
    }

    @Override
    public void removeAllAutoPluginActionEventListeners()
    {
        // Replaces the list instead of clearing it, so a notification already looping over the old
        // list finishes unchanged.
        pluginActionEventListeners = new Vector<>();
    }

    @Override
    public void removeAutoPluginActionEventListener(ActionListener actionListener)
    {
        pluginActionEventListeners.remove(actionListener);
    }

    @Override
    public void addAutoPluginActionEventListener(ActionListener actionListener)
    {
        pluginActionEventListeners.add(actionListener);
    }

    public void notifyPlugins(AutoPluginActionEvent pluginEvent)
    {
        // Only create modes notify. Each listener's exception is logged and does not stop the
        // remaining listeners.
        if (currentMode.isCreate() && allowPluginNotify)
        {
            if (pluginEventSource != null)
                pluginEvent.setEventSource(pluginEventSource);
            for (ActionListener actionListener : pluginActionEventListeners)
            {
                try
                {
                    actionListener.actionPerformed(pluginEvent);
                }
                catch (Exception ex)
                {
                    StringOut.stackTrace(ex.getMessage());
                }
            }
        }
    }

    @Override
    public void handleAutoPluginActionEvent(AutoPluginActionEvent pluginEvent)
    {
        // The source is kept while this event is handled, so events raised in response are tagged
        // with the plugin that caused them. It is cleared afterwards.
        pluginEventSource = pluginEvent.getEventSource();
        if (pluginEvent.getEventType() == 9)
        {
            NTarget target = (NTarget) pluginEvent.getEventObject();
            // A null target drops every target selection and returns to plain create mode without
            // telling plugins.
            if (target == null)
            {
                allowPluginNotify = false;
                currentMode = OEAccountDoneAway.MODE.CREATE;
                associatedNTarget = null;
                isTargetRelated = false;
                selectedTargetID = null;
                selectedTargetRefID = "";
                selectedPortfolioTargetID = 0;
                selectedTargetIDStr = null;
                adjustEditableFields();
                updateOKButtonState();
                allowPluginNotify = true;
            }
            else if (selectedTargetRefID != null && !selectedTargetRefID.equals(target.getRefID()) || selectedPortfolioTargetID != target.getTargetID())
            {
                currentMode = OEAccountDoneAway.MODE.CREATE_WITH_TARGET;
                loadFromNTarget(target);
            }
        }
        pluginEventSource = null;
    }

    @Override
    public boolean isDeselectControlEnabled()
    {
        return true;
    }

    @Override
    public void updateSendButtonState()
    {
    }

    @Override
    public void registerHelperPlugin(NeoPlugin helperPlugin)
    {
        registeredHelperPlugins.add(helperPlugin);
    }

    /**
     * Hands out the initial target once and clears it, so a second call returns null.
     */
    public NTarget getNTarget()
    {
        NTarget target = initialNTarget;
        initialNTarget = null;
        return target;
    }

    @Override
    public boolean isTargetRelated()
    {
        return isTargetRelated;
    }
}
