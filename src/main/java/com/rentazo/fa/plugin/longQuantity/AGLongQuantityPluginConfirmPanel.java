/*
 * Shows a four-cell quantity readout (starting, traded, pending and remaining quantity) inside an
 * order confirmation panel, fed by live portfolio symbol subscriptions. updatePanelFromAutoPlugin
 * resolves an aggregation group ID from the confirming action's account name or the parent's
 * account combo box, calls setSymbolData to subscribe to the starting, pending and traded fields,
 * then addListeners hooks the parent's account combo. Later account changes (combo selection or
 * auto plugin event type 2) and symbol changes (event type 11) re-run setSymbolData, which keeps
 * currentSymbolData and currentAggregationGroupID as shared state. Portfolio callbacks hop to the
 * Swing event thread, where refreshValues fills the labels and derives remaining as starting minus
 * traded minus pending. When the feature flag is off, every value cell shows "n/a" and the
 * handlers return at once; cleanup unsubscribes and stops the spinners.
 */
package com.rentazo.fa.plugin.longQuantity;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.CustomerFieldAD;
import com.rentazo.fa.data.CustomerFieldCompanyID;
import com.rentazo.fa.data.CustomerFieldID;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.IntegerAD;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.action.ConfirmOrderPanel;
import com.rentazo.fa.view.action.PluginParentPanelInterface;
import com.rentazo.fa.view.common.ui.NBusyLabel;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NeboToggleButton;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.plugin.PluginDisplayTag;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class AGLongQuantityPluginConfirmPanel extends JPanel implements ActionListener,  PluginDisplayTag
{
    /**
     * Every user-visible caption, placeholder and tooltip below is resolved once, at class load,
     * from this bundle.
     */
    private final static ResourceHandler resources = ResourceManager.getResourceHandler(AGLongQuantityBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    private final static String PENDING_TEXT = resources.getResourceString("PENDING");
    private final static String PENDING_TTIP = resources.getResourceString("PENDING_TTIP");
    private final static String FEED_DOWN_TEXT = resources.getResourceString("FEED_DOWN");
    private final static String FEED_DOWN_TTIP = resources.getResourceString("FEED_DOWN_TTIP");
    private final static String QTY_UNKNOWN = resources.getResourceString("QTY_UNKNOWN");
    private final static String QTY_UNKNOWN_TTIP = resources.getResourceString("QTY_UNKNOWN_TTIP");

    /**
     * Shown in all four value cells when the feature is disabled; unlike the other texts it is not
     * taken from the bundle.
     */
    private static final String NOT_APPLICABLE = "n/a";

    private final static String BORDER_TITLE = resources.getResourceString("BORDER_TITLE");
    private final static String STARTING_QTY = resources.getResourceString("STARTING_QTY");
    private final static String TRADED_QTY = resources.getResourceString("TRADED_QTY");
    private final static String PENDING_QTY = resources.getResourceString("PENDING_QTY");
    private final static String REMAINING_QTY = resources.getResourceString("REMAINING_QTY");

    /**
     * Kept only so removeListeners can detach from the same combo that addListeners attached to;
     * stays null until addListeners finds a combo.
     */
    private AccountComboBox pppAccountComboBox = null;

    private JPanel mainPanel = null;
    /**
     * Caption labels use MinLabel so their minimum width is fixed at 50 pixels whatever the
     * caption length.
     */
    private final JLabel startingQtyLabel = new MinLabel(STARTING_QTY);
    private final JLabel tradedQtyLabel = new MinLabel(TRADED_QTY);
    private final JLabel pendingQtyLabel = new MinLabel(PENDING_QTY);
    private final JLabel remainingQtyLabel = new MinLabel(REMAINING_QTY);
    /**
     * Each value label shares its grid cell with the matching busy label below; visibility decides
     * which of the two is drawn.
     */
    private final NLabel startingQtyValueLabel = new NLabel(PENDING_TEXT);
    private final NLabel tradedQtyValueLabel = new NLabel(PENDING_TEXT);
    private final NLabel pendingQtyValueLabel = new NLabel(PENDING_TEXT);
    private final NLabel remainingQtyValueLabel = new NLabel(PENDING_TEXT);
    private final NBusyLabel startingQtyBusyLabel = new NBusyLabel(new Dimension(ScaleUtil.deriveSize(18), ScaleUtil.deriveSize(18)));
    private final NBusyLabel tradedQtyBusyLabel = new NBusyLabel(new Dimension(ScaleUtil.deriveSize(18), ScaleUtil.deriveSize(18)));
    private final NBusyLabel pendingQtyBusyLabel = new NBusyLabel(new Dimension(ScaleUtil.deriveSize(18), ScaleUtil.deriveSize(18)));
    private final NBusyLabel remainingQtyBusyLabel = new NBusyLabel(new Dimension(ScaleUtil.deriveSize(18), ScaleUtil.deriveSize(18)));

    /**
     * Symbol whose portfolio fields are currently subscribed; refreshValues ignores change events
     * for any other symbol, and null means nothing is subscribed.
     */
    private SymbolData currentSymbolData;
    /**
     * Aggregation group ID used to choose the traded and pending fields; -1 when no account or
     * group could be resolved.
     */
    private int currentAggregationGroupID;
    /**
     * Rebuilt by every getAggregationInfo call, so the last account looked up decides how setValue
     * reads customer field values.
     */
    private CustomerFieldCompanyID customerFieldCompanyID;
    /**
     * A single listener instance is reused so each removeSymbolChangedListener call passes the
     * same object that was added.
     */
    private final SymbolChangedListener symbolChangedListener = new SymbolChangedListener();

    private final PluginParentPanelInterface pluginParentPanel;

    /**
     * Creates a new <code>AGLongQuantityPluginConfirmPanel</code> instance.
     *
     * @param ppp     a <code>PluginParentPanelInterface</code> value
     * @param owner   a <code>NeoPlugin</code> value
     */
    public AGLongQuantityPluginConfirmPanel(PluginParentPanelInterface ppp, NeoPlugin owner)
    {
        this.pluginParentPanel = ppp;
        // The panel is built hidden; nothing in this class makes itself visible again.
        this.setVisible(false);
        initComponents();
        // Runs after initComponents because event handling touches mainPanel and the labels built
        // there.
        setupListeners();
    }

    /**
     * initializes the UI components.
     */
    private void initComponents()
    {
        startingQtyValueLabel.setName("label.qty.starting.value");
        tradedQtyValueLabel.setName("label.qty.traded.value");
        pendingQtyValueLabel.setName("label.qty.pending.value");
        remainingQtyValueLabel.setName("label.qty.remaining.value");

        startingQtyValueLabel.setFontBold();
        tradedQtyValueLabel.setFontBold();
        pendingQtyValueLabel.setFontBold();
        remainingQtyValueLabel.setFontBold();

        // Value labels start hidden so the busy spinner in the same cell shows until setValue
        // swaps them.
        startingQtyValueLabel.setVisible(false);
        tradedQtyValueLabel.setVisible(false);
        pendingQtyValueLabel.setVisible(false);
        remainingQtyValueLabel.setVisible(false);

        startingQtyBusyLabel.setToolTipText(PENDING_TTIP);
        tradedQtyBusyLabel.setToolTipText(PENDING_TTIP);
        pendingQtyBusyLabel.setToolTipText(PENDING_TTIP);
        remainingQtyBusyLabel.setToolTipText(PENDING_TTIP);

        // create main panel
        CellConstraints cell = new CellConstraints();
        // Four repeating groups of caption, 2dlu gap and a value column at least 20px wide,
        // separated by 4dlu; the trailing 5px:grow(60) column takes most extra width so values
        // stay near their captions.
        FormLayout layout = new FormLayout(
                "5px,default,2dlu,fill:[20px,default]:grow(10),4dlu,default,2dlu,fill:[20px,default]:grow(10),4dlu,default,2dlu,fill:[20px,default]:grow(10),4dlu,default,2dlu,fill:[20px,default]:grow(10),5px:grow(60)", //columns
                "3px,default,4px");                                           // rows

        // Grouping columns 4, 8, 12 and 16 gives all four value columns the same width so the
        // readout looks even.
        layout.addGroupedColumn(4);
        layout.addGroupedColumn(8);
        layout.addGroupedColumn(12);
        layout.addGroupedColumn(16);
        mainPanel = new JPanel(layout);
        mainPanel.add(startingQtyLabel, cell.xy(2, 2));
        mainPanel.add(startingQtyBusyLabel, cell.xy(4, 2));
        mainPanel.add(startingQtyValueLabel, cell.xy(4, 2));
        mainPanel.add(tradedQtyLabel, cell.xy(6, 2));
        mainPanel.add(tradedQtyBusyLabel, cell.xy(8, 2));
        mainPanel.add(tradedQtyValueLabel, cell.xy(8, 2));
        mainPanel.add(pendingQtyLabel, cell.xy(10, 2));
        mainPanel.add(pendingQtyBusyLabel, cell.xy(12, 2));
        mainPanel.add(pendingQtyValueLabel, cell.xy(12, 2));
        mainPanel.add(remainingQtyLabel, cell.xy(14, 2));
        mainPanel.add(remainingQtyBusyLabel, cell.xy(16, 2));
        mainPanel.add(remainingQtyValueLabel, cell.xy(16, 2));
        mainPanel.setBorder(ViewDefaults.getTitleBorder(BORDER_TITLE, 0, 3));
        setLayout(new BorderLayout());
        add(mainPanel);

        // With the feature on, spinners run until the first subscription data arrives; with it
        // off, spinners are stopped and hidden and the value labels show the fixed placeholder
        // permanently.
        if (AGLongQuantityHelper.isFeatureEnabled())
        {
            startingQtyBusyLabel.setBusy(true);
            tradedQtyBusyLabel.setBusy(true);
            pendingQtyBusyLabel.setBusy(true);
            remainingQtyBusyLabel.setBusy(true);
        }
        else
        {
            startingQtyBusyLabel.setBusy(false);
            tradedQtyBusyLabel.setBusy(false);
            pendingQtyBusyLabel.setBusy(false);
            remainingQtyBusyLabel.setBusy(false);

            startingQtyBusyLabel.setVisible(false);
            tradedQtyBusyLabel.setVisible(false);
            pendingQtyBusyLabel.setVisible(false);
            remainingQtyBusyLabel.setVisible(false);

            startingQtyValueLabel.setVisible(true);
            tradedQtyValueLabel.setVisible(true);
            pendingQtyValueLabel.setVisible(true);
            remainingQtyValueLabel.setVisible(true);

            startingQtyValueLabel.setText(NOT_APPLICABLE);
            tradedQtyValueLabel.setText(NOT_APPLICABLE);
            pendingQtyValueLabel.setText(NOT_APPLICABLE);
            remainingQtyValueLabel.setText(NOT_APPLICABLE);
        }

    }

    //  AutoPlugin implementation methods

    /**
     * handle the Toggle button, the account combo box or an auto plugin event.
     *
     * @param event an <code>ActionEvent</code> value
     */
    public void actionPerformed(ActionEvent event)
    {
        // When the feature is off no listeners were registered, but this guard also covers direct
        // calls.
        if (!AGLongQuantityHelper.isFeatureEnabled())
        {return;}

        Object obj = event.getSource();
        // The toggle collapses or expands only the inner panel; a ConfirmOrderPanel parent is
        // asked to resize so the freed or needed space is laid out again.
        if (obj instanceof NeboToggleButton)
        {
            NeboToggleButton button = (NeboToggleButton) obj;
            mainPanel.setVisible(button.isSelected());
            if (pluginParentPanel instanceof ConfirmOrderPanel)
            {
                ((ConfirmOrderPanel) pluginParentPanel).resizePanel();
            }
        }
        else if (obj instanceof AccountComboBox)
        {
            // A new combo selection recomputes the group ID and resubscribes for the symbol
            // already shown; an empty selection changes nothing.
            OEMessageAccount account = ((AccountComboBox) obj).getSelectedAccount();
            if (account != null)
            {
                int aggregationGroupID = getAggregationInfo(account);
                setSymbolData(currentSymbolData, aggregationGroupID);
            }
        }
        else if (event instanceof AutoPluginActionEvent)
        {
            AutoPluginActionEvent pluginEvent = (AutoPluginActionEvent) event;
            // Only event types 2 and 11 are acted on; every other type falls to the default branch
            // and is ignored.
            switch (pluginEvent.getEventType())
            {
                case 2: // account changed
                    doAccountChanged((AutoPluginActionEvent) event);
                    break;
                case 11: // symbol data changed
                    doSymbolDataChanged((AutoPluginActionEvent) event);
                    break;
                default:
                    break;
            }
        }

    }

    private void doSymbolDataChanged(AutoPluginActionEvent pluginEvent)
    {
        // The event object is cast to SymbolData; the existing group ID is kept, so only the
        // symbol changes.
        SymbolData newSymbolData = (SymbolData) pluginEvent.getEventObject();
        setSymbolData(newSymbolData, currentAggregationGroupID);
    }

    private void doAccountChanged(AutoPluginActionEvent pluginEvent)
    {
        if (pluginEvent.getEventObject() != null)
        {
            // The event object is cast to OEMessageAccount and, as with a combo change, the
            // current symbol is resubscribed under the new group ID.
            OEMessageAccount accountMessage = (OEMessageAccount) pluginEvent.getEventObject();
            if (accountMessage != null)
            {
                int aggregationGroupID = getAggregationInfo(accountMessage);
                setSymbolData(currentSymbolData, aggregationGroupID);
            }
        }
    }

    /**
     * register with the parent panel for auto plugin events.
     */
    private void setupListeners()
    {
        if (!AGLongQuantityHelper.isFeatureEnabled())
        {return;}

        // Registration happens only when the feature is enabled, so removeListeners only
        // unregisters under the same flag.
        this.pluginParentPanel.addAutoPluginActionEventListener(this);
    }

    /**
     * nothing to shut down here.
     */
    private void shutdownListeners()
    {
        if (!AGLongQuantityHelper.isFeatureEnabled())
        {return;}
    }

    /**
     * add the action listeners to the parent panel's combos.
     */
    private void addListeners()
    {
        if (!AGLongQuantityHelper.isFeatureEnabled())
        {return;}

        // The combo is fetched from the parent here rather than in the constructor and remembered
        // for later removal.
        pppAccountComboBox = pluginParentPanel.getAccountComboBox();
        if (pppAccountComboBox != null)
        {
            pppAccountComboBox.addActionListener(this);
        }
    }

    /**
     * remove all the listeners.
     */
    private void removeListeners()
    {
        if (!AGLongQuantityHelper.isFeatureEnabled())
        {return;}

        // Clearing currentSymbolData also makes any already queued refreshValues call a no-op,
        // since it requires a non-null current symbol.
        if (currentSymbolData != null)
        {
            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(currentSymbolData, symbolChangedListener);
            currentSymbolData = null;
        }
        if (pppAccountComboBox != null)
        {
            pppAccountComboBox.removeActionListener(this);
        }

        this.pluginParentPanel.removeAutoPluginActionEventListener(this);
    }

    /**
     * update the panel with data sent from the auto plugin
     *
     * @param autoPlugin        a <code>NeoPlugin</code> value
     * @param confirmingAction  a <code>NeoAction</code> value
     * @param symbolData        a <code>SymbolData</code> value
     */
    public void updatePanelFromAutoPlugin(final NeoPlugin autoPlugin, final NeoAction confirmingAction, SymbolData symbolData)
    {
        if (!AGLongQuantityHelper.isFeatureEnabled())
        {return;}

        if (autoPlugin != null)
        {
            // Stays -1 when no confirming action is given or no account can be resolved.
            int aggregationGroupID = -1;
            OrderAttributes attributes = (OrderAttributes) autoPlugin.getAttributes();
            OrderAttributes actionAttributes = null;
            if (confirmingAction != null)
            {
                actionAttributes = (OrderAttributes) confirmingAction.getAttributes();
                // account attribute
                StringAttribute accountAttr = (StringAttribute) actionAttributes.get(24);
                if (accountAttr != null)
                {
                    String accountName = accountAttr.getString();
                    OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
                    OEMessageAccount account = accountCollection.getAccountByName(accountName);

                    if (account != null)
                    {
                        aggregationGroupID = getAggregationInfo(account);
                    }
                }
                else
                {
                    // Without an account attribute the parent's combo selection is used; a missing
                    // combo gives a null account, for which getAggregationInfo returns -1.
                    AccountComboBox accountComboBox = pluginParentPanel.getAccountComboBox();
                    OEMessageAccount account = (accountComboBox == null) ? null : accountComboBox.getSelectedAccount();

                    aggregationGroupID = getAggregationInfo(account);
                }
                {
                    // The subscription is made only when a confirming action exists; without one
                    // the panel keeps its spinners.
                    setSymbolData(symbolData, aggregationGroupID);
                }
            }
            if (attributes != null)
            {
                // plugin feedback color attribute
                IntegerAttribute feedbackColorAttr = (IntegerAttribute) attributes.get(65343);
                // The integer is passed to Color(int) as packed RGB with full opacity, so 0xFF0000
                // paints the background pure red.
                if (feedbackColorAttr != null)
                {
                    Color feedbackColor = new Color(feedbackColorAttr.getInteger());
                    setBackground(feedbackColor);
                }
            }
        }
        // Runs even when autoPlugin is null, so the account combo is always hooked once the
        // feature is enabled.
        addListeners();
    }

    private int getAggregationInfo(OEMessageAccount account)
    {
        // Updated even for a null account, replacing the company ID used by later setValue calls.
        customerFieldCompanyID = new CustomerFieldCompanyID(account);
        int aggregationGroupID = -1;
        if (account != null)
        {
            // The group ID comes from the account's long field 610; when the account or field is
            // missing the result is -1.
            OEFieldLong field = account.getLong(610);
            if (field != null)
            {
                aggregationGroupID = field.getInteger();
            }
        }
        return aggregationGroupID;
    }

    /**
     * no order fields are updated from this panel.
     *
     * @param autoPlugin        a <code>NeoPlugin</code> value
     * @param confirmingAction  a <code>NeoAction</code> value
     * @param orderAction       a <code>NeoAction</code> value
     */
    public void updateOrderFromPanel(final NeoPlugin autoPlugin, final NeoAction confirmingAction, final NeoAction orderAction)
    {
        if (!AGLongQuantityHelper.isFeatureEnabled())
        {return;}

        // Only reacts when an auto plugin is given; no order attributes are written here.
        if (autoPlugin != null)
        {
            shutdownListeners();
        }
    }

    /**
     * The display order for the plugin.
     *
     * @return the display order for the plugin
     */
    public int getPreferredDisplayOrder()
    {
        // Zero is returned for every instance of this panel.
        return 0;
    }

    /**
     * Synchronized because it replaces shared subscription state; the old symbol's listener is
     * removed before the new one is added, so at most one subscription per panel is active.
     */
    private synchronized void setSymbolData(SymbolData inSymbolData, int inAggregationGroupID)
    {
        boolean wasSubscribed;

        // --- remove from the currently subscribed item
        final OELogViewItem pendingQuantityField = getPendingQtyField(inAggregationGroupID);
        // Both fields depend on the incoming group ID, so a group change selects different traded
        // and pending fields for the same symbol.
        final OELogViewItem tradedQuantityField = getTradedNetQtyField(inAggregationGroupID);

        wasSubscribed = false;
        if (currentSymbolData != null)
        {
            SymbolAttributeData attr = currentSymbolData.getAttribute(pendingQuantityField.getID());
            if (attr != null)
            {
                wasSubscribed = attr.isSubscribed() || wasSubscribed;
            }
            attr = currentSymbolData.getAttribute(tradedQuantityField.getID());
            if (attr != null)
            {
                wasSubscribed = attr.isSubscribed() || wasSubscribed;
            }
            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(currentSymbolData, symbolChangedListener);
        }

        //Now subscribe to the starting positions (id=30092 for customer) position field and the changes
        final ArrayList<FieldID> fields = new ArrayList<>();
        // The starting field is optional: if the lookup yields null only the pending and traded
        // fields are requested.
        final CustomerFieldID startingQtyField = getStartingQtyFieldID();
        if (startingQtyField != null)
        {
            fields.add(startingQtyField);
        }
        fields.add(pendingQuantityField);
        fields.add(tradedQuantityField);

        // State is replaced before subscribing so callbacks triggered by the new subscription
        // already pass the identity check in refreshValues.
        currentAggregationGroupID = inAggregationGroupID;
        currentSymbolData = inSymbolData;
        // A null symbol leaves the panel with no active subscription.
        if (inSymbolData != null)
        {
            UserData.getMasterUser().getPortfolio().addSymbolChangedListener(inSymbolData.getSymbologyInfo(), fields, symbolChangedListener);
        }
    }

    private CustomerFieldID getStartingQtyFieldID()
    {
        // Field 30092 is looked up with the second argument 4 and cast to CustomerFieldID; a null
        // result is tolerated by setSymbolData.
        return (CustomerFieldID) FieldIDList.get(30092, 4);
    }

    private OELogViewItem getTradedNetQtyField(final int aggregationGroupID)
    {
        return AGLongQuantityHelper.getTradedQtyField(aggregationGroupID);
    }

    private OELogViewItem getPendingQtyField(final int aggregationGroupID)
    {
        return AGLongQuantityHelper.getPendingQtyField(aggregationGroupID);
    }

    private void refreshValues(final SymbolData changedSymbolData)
    {
        // Reference comparison, not equality: events carrying any other SymbolData object, such as
        // one from a previous subscription, are dropped.
        if ((currentSymbolData != null) && (changedSymbolData == currentSymbolData))
        {
            final boolean isAuthenticated = OEServerConnection.isAuthenticated();
            long startingQty;
            long tradedQty;
            long pendingQty;
            long remainingQty;
            if (isAuthenticated)
            {
                // Uses the same ID 30092 that getStartingQtyFieldID subscribed to.
                startingQty = setValue(startingQtyBusyLabel, startingQtyValueLabel, 30092);

                tradedQty = setValue(tradedQtyBusyLabel, tradedQtyValueLabel, getTradedNetQtyField(currentAggregationGroupID).getID());

                pendingQty = setValue(pendingQtyBusyLabel, pendingQtyValueLabel, getPendingQtyField(currentAggregationGroupID).getID());

                // Worked example: starting 1000, traded 300 and pending 200 give 500; a value that
                // is absent or not yet returned counts as 0, so a missing starting value with the
                // same others gives -500.
                remainingQty = startingQty - tradedQty - pendingQty;
                // A temporary IntegerAD formats the computed remaining value through its toString,
                // the same path used for the other integer attribute labels.
                IntegerAD tempRemainingAttr = new IntegerAD(-1);
                tempRemainingAttr.setValue(remainingQty);
                // Remaining has no subscription of its own, so its spinner is swapped out as soon
                // as any refresh happens while authenticated.
                remainingQtyBusyLabel.setVisible(false);
                remainingQtyValueLabel.setVisible(true);
                remainingQtyValueLabel.setText(tempRemainingAttr.toString());
            }
            else
            {
                // Without authentication only the traded and pending cells change; starting and
                // remaining keep whatever they last showed.
                tradedQtyValueLabel.setText(FEED_DOWN_TEXT);
                tradedQtyValueLabel.setToolTipText(FEED_DOWN_TTIP);
                pendingQtyValueLabel.setText(FEED_DOWN_TEXT);
                pendingQtyValueLabel.setToolTipText(FEED_DOWN_TTIP);
            }
        }
    }

    /**
     * Returns 0 when the attribute is absent or has not returned a value; when absent, the busy
     * spinner stays visible and the value label stays hidden.
     */
    private Long setValue(NBusyLabel busyLabel, JLabel valueLabel, int attributeID)
    {
        Long attributeValue = 0l;
        final SymbolAttributeData attribute = currentSymbolData.getAttribute(attributeID);
        if (attribute != null)
        {
            busyLabel.setVisible(false);
            valueLabel.setVisible(true);
            if (attribute.getHasValueReturned())
            {
                // The attribute's own text is shown first; for a CustomerFieldAD it is then
                // replaced by the extracted long value.
                valueLabel.setText(attribute.toString());
                if (attribute instanceof IntegerAD)
                {
                    // Attribute types other than IntegerAD and CustomerFieldAD keep their text in
                    // the label but contribute 0 to the remaining calculation.
                    attributeValue = ((IntegerAD) attribute).getLongValue();
                }
                else if (attribute instanceof CustomerFieldAD)
                {
                    CustomerFieldAD customerFieldAD = (CustomerFieldAD) attribute;
                    // The customer field is read for the company derived from the last resolved
                    // account.
                    Object returnObj = customerFieldAD.getValue(customerFieldCompanyID);
                    if (returnObj instanceof Long)
                    {
                        attributeValue = (Long) returnObj;
                    }
                    else
                    {
                        // A non-Long value falls back to the double value, truncated toward zero,
                        // so 12.9 becomes 12 and -12.9 becomes -12.
                        Double customerFieldDouble = ((CustomerFieldAD) attribute).getDoubleValue();
                        attributeValue = customerFieldDouble.longValue();
                    }
                    valueLabel.setText(attributeValue.toString());
                }
            }
            else
            {
                // A known attribute without a returned value shows the unknown text and tooltip
                // and counts as 0.
                valueLabel.setText(QTY_UNKNOWN);
                valueLabel.setToolTipText(QTY_UNKNOWN_TTIP);
            }
        }

        return attributeValue;
    }

    /**
     * This class passes the change event to the view.
     */
    private class SymbolChangedListener implements NSymbolChangedListener
    {
        /**
         * Holds no state; it only forwards change events to refreshValues on the outer panel.
         */
        public SymbolChangedListener()
        {
        }

        /**
         * The callback may arrive on any thread, so the refresh is queued onto the Swing event
         * thread, where label updates must happen; the event is final so the runnable can capture
         * it.
         */
        public void symbolChanged(SymbologyInfo symbologyInfo, final NSymbolChangedEvent event)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    refreshValues(event.getSymbolData());
                }
            });
        }

        public int getChangeTypeMask()
        {
            return 2;
        }
    }

    /**
     * Unsubscribes first so no further refreshes arrive, then stops all four spinners, which also
     * applies when the feature is disabled.
     */
    public void cleanup()
    {
        removeListeners();
        startingQtyBusyLabel.setBusy(false);
        tradedQtyBusyLabel.setBusy(false);
        pendingQtyBusyLabel.setBusy(false);
        remainingQtyBusyLabel.setBusy(false);
    }

    /**
     * Caption label whose minimum width is fixed, so FormLayout can shrink captions down to 50
     * pixels when space is tight.
     */
    private class MinLabel extends JLabel
    {
        MinLabel(String text)
        {
            super(text);
        }

        public Dimension getMinimumSize()
        {
            Dimension dim = super.getMinimumSize();
            // Only the width is overridden; the minimum height still comes from the label's text
            // and font.
            dim.width = 50;
            return dim;
        }
    }
}
