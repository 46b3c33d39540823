/*
 * Builds a Swing order-entry panel that a depth ticket view embeds. It lays out its fields from a
 * ticket definition, which is either a built-in style or a user-made custom ticket, and keeps
 * dependent controls in step whenever the symbol, destination, strategy, account or sub-account
 * changes. A symbol change runs through setSymbol, setSymbolNow, the subscription callbacks and
 * then changeSymbol, which resets defaults, applies any cycled target overrides and finishes a
 * pending layout load. Orders are collected and validated field by field into DepthOrderData by
 * getOrderDataAndValidate and its provider, then turned into a new order message by the message
 * provider; the market side buttons send through the injected order handler. Shared flags such as
 * listenToDestinationChanges, isCustomDest and suppressOrderSizeTypeUpdate, together with listener
 * detach and suppress counters, keep list rebuilds from triggering each other.
 */
package com.rentazo.fa.view.depthtrade;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EREventListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.listeners.OEServiceChangedListener;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.HeldCheckBox;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.EnumComboBox;
import com.rentazo.fa.view.common.ui.NCollapsiblePanel;
import com.rentazo.fa.view.laf.LAFFocusCheckBox;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.editor.LAFOrderColors;
import com.rentazo.fa.view.oe.AlgoParameterFieldsPanel;
import com.rentazo.fa.view.oe.ComplianceOverrideCheckBox;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OrderMktValueFields;
import com.rentazo.fa.view.oe.RefIDComboBox;
import com.rentazo.fa.view.oe.SubAccountComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.currencies.ActiveCurrencyComboBox;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketSweepOverWaveLayerUI;
import com.rentazo.fa.view.oe.futures.SizeButtonGrid;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.view.action.IncrementActionListener;
import com.rentazo.fa.view.action.IncrementEvent;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.customTicket.cm.CustomTicketSettingsEvent;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketUtil;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.EventObject;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomClickPadTicketDefs;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketLayoutField;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.Util;
import java.awt.Component;
import java.util.HashSet;
import java.util.Map;
import javax.swing.BoxLayout;
import javax.swing.JLayer;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.oe.ExchangeUtil;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.view.DockingLayout;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringOut;
import java.lang.reflect.InvocationTargetException;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.AlgoStrategyList;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.tm.options.TargetOption;
import java.awt.Insets;
import java.util.Vector;
import javax.swing.JCheckBox;
import com.rentazo.fa.data.FutureSpreadInfoAD;
import com.rentazo.fa.data.FutureSpreadLegsAD;
import com.rentazo.fa.data.FutureSpreadRatioAD;
import com.rentazo.fa.data.FutureSpreadRatioInfo;
import com.rentazo.fa.data.MidAD;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.oc.OCPortfolio;
import com.rentazo.fa.data.oc.OptionDataRefreshListener;
import com.rentazo.fa.data.oe.FuturesSpreadUtil;
import com.rentazo.fa.view.depthtrade.mm.DepthTableClickTrading;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.INCAIncrementEditor;
import com.rentazo.fa.view.oe.OETermComboBox;
import com.rentazo.fa.view.oe.OrderTypeComboBox;
import java.awt.Toolkit;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;
import com.rentazo.fa.data.oe.OEFieldComparator;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.depthtrade.prefs.DepthTicketPrefsAction;
import com.rentazo.fa.view.oe.DestinationRecommendationsPanel;
import java.awt.FontMetrics;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.ListCellRenderer;
import com.google.common.base.Strings;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.oe.DataOEMessageFactory;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldRestrictions;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OrderEntryFieldStrings;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.algo.extrainfo.AlgoStrategyNone;
import com.rentazo.fa.view.oe.ValueIncorrectException;
import com.rentazo.fa.view.oe.ValueUndefinedException;
import com.rentazo.util.OEUtil;
import com.rentazo.fa.plugin.targetManager.TargetDetailPanel;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.util.NCalendar;
import java.text.MessageFormat;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.common.ui.NSVGIcon;
import com.rentazo.fa.view.depthtrade.prefs.DepthTradingColorPrefs;
import com.rentazo.util.ScaleUtil;
import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import javax.swing.Icon;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * One ticket instance belongs to one depth view. parentView, mainFrame and the order handler are
 * set by the constructor and nulled by dispose, and several methods below check parentView for
 * null and return early so that calls arriving after the depth view has closed change nothing.
 * Components are built once in initComponents and then placed by whichever ticket definition
 * setViewStyle selects.
 */
public class ClickPadView extends OEView implements OrderEntryConstants, SymbolTextFieldChangedListener, OKButtonNotifier
{

    // Publishes the selected account and refreshes the ref id and sub-account lists for it
    private class AccountListener implements ActionListener
    {
        /**
         * Reacts to a new selection in the toolbar account combo by informing plugins and then
         * rebuilding the lists that depend on the account.
         */
        @Override
        public void actionPerformed( ActionEvent e )
        {
            // Reading the account through getAccountInfo also stores the combo selection as the
            // current account when the two differ, so every later read in this handler agrees with
            // what the combo shows.
            OEMessageAccount currentAccount = getAccountInfo();
            if( currentAccount != null )
            {
                // Event type 2 carries the account object; notifyPlugins forwards it to the parent
                // view's plugins and takes no local action for this type.
                notifyPlugins( ClickPadView.this, new AutoPluginActionEvent( parentView, 2, currentAccount ) );
            }
            // accountComboBox and refidCB are only assigned once the layout component map has been
            // built from the toolbar, so both are checked before use.
            if( accountComboBox != null && refidCB != null )
            {
                refidCB.updateDefaultRefIDList( accountComboBox.getSelectedAccount(), true );
            }
            if( accountComboBox != null && subAccountCombo != null )
            {
                // The sub-account list depends on the account, so it is rebuilt first;
                // setAcctDefaultSubAccount then picks the account's default only when no real
                // sub-account is selected.
                populateSubAccountCombo();
                setAcctDefaultSubAccount();
            }
        }
    }

    /**
     * Routes every insert, remove or attribute change of the size spinner's document to
     * publishSizeChange, so typed edits reach plugins and the display size limit without waiting
     * for a commit.
     */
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
            handleEvent();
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
     * Runs only while the view is visible and the spinner is not in the middle of committing its
     * own value. isSizeBeingEdited is raised around the work so that target size overrides, which
     * test it, leave the field alone during this update; it is lowered again before the queued
     * plugin notice runs.
     */
    private void publishSizeChange()
    {
        if (isCurrentView() && !sizeField.isCommitting())
        {
            isSizeBeingEdited = true;
            // Keeps display size within the order size: a display value larger than the new size
            // is cleared to 0, otherwise the display spinner's maximum becomes the size. For
            // example size 500 with display 200 sets the maximum to 500, while size 100 with
            // display 200 resets display to 0.
            if (sizeField.getInteger() < displaySizeField.getInteger())
            {
                displaySizeField.setValue(0D);
            }
            else
            {
                displaySizeField.setMaximum(sizeField.getInteger());
            }
            // The plugin notice is deferred with invokeLater, so it reads sizeField when it runs
            // rather than at the moment the document fired, and sends the value as a double string
            // such as "100.0".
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

    /**
     * Only event 4 is handled locally, and it sends the spinner's current edit text rather than
     * its committed value, so a value still being typed is reported; every other id goes to the
     * base class.
     */
    @Override
    public void fireAutoPluginActionEvent(int actionEventId)
    {
        switch (actionEventId)
        {
        case 4:
            String size = sizeField.getCurrentEditValue();
            notifyPlugins(this, new AutoPluginActionEvent(sizeField, 4, size));
            break;
        default:
            super.fireAutoPluginActionEvent(actionEventId);
            break;
        }
    }

    /**
     * Every event goes first to the parent view's plugins, then this view reacts by type: 1 points
     * the market value fields at the new symbol and its trading currency, 4 and 5 refresh the
     * value summary, and 4 also passes the size to the algo strategy. A null event is still
     * forwarded to the parent but skipped here.
     */
    @Override
    protected void notifyPlugins(OEView oeview, AutoPluginActionEvent evt)
    {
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
                        // The size is cast to int, dropping any fraction, so 150.7 reaches the
                        // strategy as 150; any exception is printed and the rest of the event
                        // handling continues.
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

    /**
     * Restores what saveLayout wrote. Keys are the layout name with a suffix appended, the toolbar
     * uses its own prefix layoutStr + ".toolbar", and everything that needs a connection or a
     * subscribed symbol is left to LoadLayoutCallback.
     */
    @Override
    public void loadLayout(String layoutStr, SettingsData sd)
    {
        log.debug("Loading layout = " + layoutStr);

        super.loadLayout(layoutStr, sd);
        if (!launchedByClickTrading())
        { // Non CT has style
            updateViewStyle(getDepthTicketPrefs());
        }

        if (depthToolBar != null)
        {
            depthToolBar.loadLayout(layoutStr + ".toolbar", sd);
        }

        // The mouse increments flag is copied from the layout into the local defaults, where
        // isMouseIncrement reads it; a missing key gives false.
        boolean flag = sd.getBoolean(layoutStr + "oe.view.clickpad.mouseIncrements", false);
        getDefaults().setBooleanProperty(null, "oe.view.clickpad.mouseIncrements", flag);

        if (sizeButtonGrid != null)
        {
            // The quantity pad restores its values from the layout using the same qtyPadValue key
            // prefix that updateQtyButtons reads from the defaults.
            sizeButtonGrid.loadLayout(layoutStr, sd, getDefaults(), "oe.view.clickpad.qtyPadValue");
        }

        boolean zSetBrokExpanded = sd.getBoolean(layoutStr + BROKER_FIELDS_EXPANDED_ID, true);
        setBrokerFieldsExpanded(zSetBrokExpanded); // Always set this, in case the
        // layouts don't match (i.e., don't rely on
        // wizard versus defaults to do it);

        String account = sd.get(layoutStr + ACCOUNT_NAME);
        // A non-empty saved account is kept in initialAccount so that setVisible can apply it when
        // a hidden view is shown; a visible view sets it right away if the combo offers it.
        if (account != null && account.length() > 0)
        {
            initialAccount = account; // In case we're not current
            // view
            if (isCurrentView())
            {
                setAccountIfPresent(account);
            }
        }

        loadLayoutCallback = new LoadLayoutCallback(layoutStr, sd); // We set the symbol in a callback once we re
        // connected
        if (isConnected())
        {
            // When connected and the layout names a symbol, setting the symbol text starts a
            // subscription whose changeSymbol runs the stored callback, so the method returns here
            // instead of running the callback a second time.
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
        // Without a connection or saved symbol, or for click trading views, the rest of the layout
        // is applied at once.
        loadLayoutCallback.run();
    }

    /**
     * Strategy combo whose enableStrategyDisplayName accepts every name, so no strategy in the
     * list is greyed out on this ticket.
     */
    private class StrategyComboBox extends AlgoStrategyComboBox
    {
        @Override
        public boolean enableStrategyDisplayName( String strategyDispName )
        {
            return true;
        }
    }

    /**
     * Panel placed below the ticket that shows the parameters of the selected algo strategy; it
     * also holds the broker fields expanded state that saveLayout stores and loadLayout restores.
     */
    private final AlgoParameterFieldsPanel algoStrategyParametersPanel = new AlgoParameterFieldsPanel( this );

    /**
     * Redraws the parameter panel's summary line after a strategy parameter changes.
     */
    protected void refreshSummaryView()
    {
        if (algoStrategyParametersPanel != null)
        {
            algoStrategyParametersPanel.refreshSummary();
        }
    }

    /**
     * After the base class loads algo fields from an order message, the panel's summary is redrawn
     * so it matches the loaded values.
     */
    protected void loadAlgoFieldsFromMessage(OEMessage message)
    {
        super.loadAlgoFieldsFromMessage(message);
        if (algoStrategyParametersPanel != null)
        {
            algoStrategyParametersPanel.refreshSummary();
        }
    }

    /**
     * Reads the expanded state from the parameters panel; saveLayout writes this value under
     * BROKER_FIELDS_EXPANDED_ID.
     */
    public boolean isBrokerFieldsExpanded()
    {
        boolean expanded = true;
        if (algoStrategyParametersPanel != null)
        {
            return algoStrategyParametersPanel.isExpandedMode();
        }
        return expanded;
    }

    /**
     * Keeps the base class and the parameters panel in the same expanded mode, which loadLayout
     * sets on every load so the two never disagree.
     */
    public void setBrokerFieldsExpanded(boolean expanded)
    {
        super.setBrokerFieldsExpanded(expanded);
        if (algoStrategyParametersPanel != null)
        {
            algoStrategyParametersPanel.setExpandedMode(expanded);
        }
    }

    /**
     * Rebuilds the algo strategy view for the selected destination and strategy, then narrows the
     * order types to that strategy. A custom destination uses its stored strategy instead of the
     * combo, and a strategy named None is passed on as null, meaning no strategy.
     */
    protected void updateBrokerStrategySettingsPanel()
    {
        OEFieldDestination destination = null;
        String strategyName = null;

        AlgoDestination algoDestination = getSelectedDestination(false);
        if (algoDestination != null)
        {
            destination = algoDestination.getDestinationField();
        }
        if (isCustomDest)
        {
            strategyName = customDestStrategy;
        }
        else
        {
            strategyName = strategyCombo.getSelectedStrategyName();
        }

        if (strategyName != null && strategyName.equalsIgnoreCase(OrderEntryStrings.NONE_STRING))
        {
            strategyName = null;
        }

        // Send buttons are enabled first; notifyOKButton at the end sets them again from
        // allowAlgoEnableSendButton, so their final state comes from that check.
        enableSendButtons(true);
        HashMap<String, Object> customData = new HashMap<String, Object>();

        // The base class builds the strategy view from the symbol, destination and strategy;
        // currentAlgoStrategyView is read afterwards to decide whether the panel shows it.
        updateAlgoStrategyFieldsView(this, getSymbolData(), destination, strategyName, false, customData);

        if (algoStrategyParametersPanel != null)
        {
            boolean show = true;

            if (currentAlgoStrategyView == null)
            {
                show = false;
            }

            // A custom destination hides its parameters unless isViewableParams allows them to be
            // shown.
            if (isCustomDest && !isViewableParams)
            {
                show = false;
            }

            if (show)
            {
                algoStrategyParametersPanel.updateAlgoStrategyView(currentAlgoStrategyView);

                // With a button bar the panel gets 5 pixels of space above and below; without one
                // only the 5 pixels below are kept.
                if (hasButtonBar())
                {
                    // allow a little space row above buttons.
                    algoStrategyParametersPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
                }
                else
                {
                    algoStrategyParametersPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
                }
            }
            else
            {
                // With nothing to show, the view is cleared and the border removed so the panel
                // takes no height.
                algoStrategyParametersPanel.updateAlgoStrategyView(null);
                algoStrategyParametersPanel.setBorder(BorderFactory.createEmptyBorder());
            }
        }

        // Order types are refreshed without resetting the default type, because the newly chosen
        // strategy may allow a different set.
        updateOrderTypesCheckStrategy(destination);
        packVertically();

        notifyOKButton();
    }

    /**
     * This ticket has no limit or stop price spinners; null and the empty list tell shared
     * order-entry code that these fields are absent.
     */
    public SpinnerSkin.StyledPriceSpinner getLimitPriceField()
    {
        return null;
    }

    public List<PriceIncrementEditor> getLimitPriceFields()
    {
        ArrayList<PriceIncrementEditor> list = new ArrayList<PriceIncrementEditor>();
        return list;
    }

    public NeoDestinationComboBox getDestinationCB()
    {
        return destinationCombo;
    }

    public AlgoStrategyComboBox getExDestCB()
    {
        return strategyCombo;
    }

    public OrderTypeComboBox getOrderTypeCB()
    {
        return orderTypeField.orderTypeCombo;
    }

    public OETermComboBox getExpireCB()
    {
        return expiresField.expireCombo;
    }

    public SizeIncrementEditor getSizeField()
    {
        return sizeField;
    }

    /**
     * Stop price, pegging, peg offset, minimum fill and discretionary fields do not exist on this
     * ticket, so their getters return null.
     */
    public PriceIncrementEditor getStopPriceField()
    {
        return null;
    }

    public JComboBox getPeggingCB()
    {
        return null;
    }

    public PriceIncrementEditor getPegOffsetField()
    {
        return null;
    }

    /**
     * The display size spinner plays the role of the reserve field for shared order-entry code.
     */
    public INCAIncrementEditor getReserveField()
    {
        return displaySizeField;
    }

    public INCAIncrementEditor getMinFillField()
    {
        return null;
    }

    public PriceIncrementEditor getDiscrOffsetField()
    {
        return null;
    }

    public void viewMore()
    {
    }

    public SizeIncrementEditor getDiscrQtyField()
    {
        return null;
    }

    private class SubAccountListener implements ActionListener
    {
        @Override
        public void actionPerformed( ActionEvent e )
        {
            updateSubAccountDependentFields();
        }
    }

    /**
     * Copies memo and the three custom texts from the selected sub-account into their fields. The
     * fields are cleared first, so a None or empty selection leaves them blank.
     */
    private void updateSubAccountDependentFields() {
        // If the feature is not enabled or if the field's not used, do not do anything
        if (!OESubAccountsData.isFeatureEnabled() || !isLayoutFieldUsed("field.subAccount")) {
            return;
        }
        // While an order ticket action is setting the destination, the texts are only rewritten
        // when that destination has sub-accounts by destination configured; otherwise the fields
        // are left as they are.
        if (this.inOrderTicketUpdateDestAction) {
            OEFieldDestination destField = getSelectedDestination();
            // if there is no destination selected, then don't do anything
            if (destField == null) {
                return;
            }

            // if no sub accounts by destination are configured, then don't do anything
            if (!OESubAccountsData.hasSubAccountsByDestConfigured(destField)) {
                return;
            }
        }

        memoTextField.setText(null);
        customText1.setText(null);
        customText2.setText(null);
        customText3.setText(null);
        SubAccount subAccount = (SubAccount) subAccountCombo.getSelectedItem();
        if ((subAccount != null) && !subAccount.isNoneSubAccount()) {
            memoTextField.setText(subAccount.getMemo());
            customText1.setText(subAccount.getCustomText1());
            customText2.setText(subAccount.getCustomText2());
            customText3.setText(subAccount.getCustomText3());
            // Carets are moved to 0 so that the start of a long text is what shows in the narrow
            // fields.
            memoTextField.setCaretPosition(0);
            customText1.setCaretPosition(0);
            customText2.setCaretPosition(0);
            customText3.setCaretPosition(0);
        }
    }

    /**
     * Refills the sub-account combo from the order symbol, defaults, destination and account,
     * handing over subAccountListener, then refreshes the texts that depend on the selection.
     */
    private void populateSubAccountCombo() {
        if (OESubAccountsData.isFeatureEnabled()) {
            this.subAccountCombo.populateSubAccountCombo(
                    getOrderSymbolData(), getDefaults(), getSelectedDestination(), getAccountInfo(), false,
                    this.subAccountListener);
            updateSubAccountDependentFields();
        }
    }

    /**
     * Clears the selection first, even when the feature is off, so the default lookup for the new
     * symbol starts from nothing.
     */
    private void setDefaultSubAccount() {
        this.subAccountCombo.setSelectedIndex(-1);
        if (OESubAccountsData.isFeatureEnabled()) {
            this.subAccountCombo.setDefaultSubAccount(subscribedSymbolData, getDefaults(), getSelectedDestination(),
                    getAccountInfo());
            updateSubAccountDependentFields();
        }
    }

    /**
     * Applies the destination's default sub-account only when the selection is empty or None, so a
     * sub-account the user picked survives a destination change.
     */
    private void setDestDefaultSubAccount() {
        if (OESubAccountsData.isFeatureEnabled()) {
            SubAccount current = (SubAccount) this.subAccountCombo.getSelectedItem();
            if ((current == null) || current.isNoneSubAccount()) {
                boolean found = this.subAccountCombo.setDestDefaultSubAccount(getSelectedDestination());
                if (found) {
                    updateSubAccountDependentFields();
                }
            }
        }

    }

    /**
     * Same rule as setDestDefaultSubAccount but keyed by the account: an existing real selection
     * is kept.
     */
    private void setAcctDefaultSubAccount() {
        if (OESubAccountsData.isFeatureEnabled()) {
            SubAccount current = (SubAccount) this.subAccountCombo.getSelectedItem();
            if ((current == null) || current.isNoneSubAccount()) {
                boolean found = this.subAccountCombo.setAcctDefaultSubAccount(getAccountInfo());
                if (found) {
                    updateSubAccountDependentFields();
                }
            }
        }

    }

    /**
     * Looks up oe.default.memo in the default set for the symbol's exchange; with no symbol or no
     * configured value the memo is cleared to an empty string.
     */
    private void setDefaultMemoField() {
        String memo = null;
        if (subscribedSymbolData != null) {
            String exchangeId = OrderEntryDefaults.getSecurityAndExchangeSetID(subscribedSymbolData.getExchangeInt());
            OrderDefaultSet defaultSet = getDefaults().getOrderDefaultSet(exchangeId);
            memo = CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(),
                    defaultSet, "oe.default.memo");
        }
        if (memo != null) {
            memoTextField.setText(memo);
        } else {
            memoTextField.setText("");
        }

    }

    /**
     * Each getter copies one part of the ticket into the DepthOrderData, appends readable errors,
     * and returns false on a problem. The value is stored even when invalid so later steps can
     * still read it.
     */
    private class DepthOrderDataProvider {

        /**
         * Collects the order symbol and option data. Errors are raised for a missing symbol, a
         * non-synthetic symbol without TSymInfo, a symbol field showing another symbol, a
         * synthetic symbol, and an option without option data.
         */
        private boolean getSymbolData(DepthOrderData orderData, List<String> errorMessages) {
            boolean isValid = true;
            SymbolData symbolData = getOrderSymbolData();
            OptionData optionData = ClickPadView.this.optionData;

            if (symbolData == null) {
                errorMessages.add("Order Symbol data is missing");
                isValid = false;
            } else {
                // A synthetic symbol passes this TSymInfo check but is rejected just below, so any
                // synthetic symbol fails validation.
                if (symbolData.getTSymInfo() == null &&
                        !symbolData.isSyntheticSymbol()) {
                    errorMessages.add("Order Symbol Data is missing TSymInfo");
                    isValid = false;
                } else {
                    OESymbolTextField symbolTextField = getSymbolTextField();
                    if ((symbolTextField != null) && !symbolTextField.isThisTheCurrentSymbol(symbolData)) {
                        errorMessages.add("Mismatch on Symbol field symbol data and Order symbol data.");
                        isValid = false;
                    }
                }

                if (symbolData.isSyntheticSymbol()) {
                    errorMessages.add("Cannot submit order for this symbol using the depth ticket");
                    isValid = false;
                }
                if (symbolData.isAnyOption() && (optionData == null)) {
                    errorMessages.add("Missing Option Data information required for Options order.");
                    isValid = false;
                }
            }

            orderData.setSymbolData(symbolData);
            orderData.setOptionData(optionData);
            return isValid;


        }


        // OrderType

        public boolean getOrderType(DepthOrderData orderData, List<String> errorMessages) {
            // Without a selected order type the order is only invalid when no override type is
            // set; in that case the type falls back to 1 so later code has a value.
            boolean isValid = true;
            OEFieldOrderType orderType = orderTypeField.getSelectedItem();

            if (orderType != null) {
                orderData.setOrderType(orderType.getInteger());
            } else {
                if (orderData.getOrderTypeOveride() == null) {
                    isValid = false;
                    errorMessages.add("Order is missing [" + orderTypeLabel.getText() + "]");
                    orderData.setOrderType(1);
                }
            }

            return isValid;
        }

        // OrderSize

        public boolean getOrderQuantity(DepthOrderData orderData, List<String> errorMessages) {
            boolean isValid = true;

            // The size source is copied before the quantity because getOrderSize depends on it:
            // the error texts below show it may come from the level size, the level sweep size or
            // the ticket field.
            orderData.setOrderSizeType(orderSizeTypeField.getOrderSizeType());

            int qty = sizeField.getInteger();
            // Set what we get from the ticket
            orderData.setTicketOrderSize(qty);

            // Check the refreshed size after we set the ticket field quantity
            int orderSize = orderData.getOrderSize();
            // Any resulting size below 1 fails, and the message names the source in use; for
            // example ticket size 0 with no level checkbox ticked reports the ticket field.
            if (orderSize < 1) {
                isValid = false;
                DepthOrderData.OrderSizeType orderSizeType = orderData.getOrderSizeType();
                if (orderSizeType == DepthOrderData.OrderSizeType.LEVEL_SIZE) {
                    errorMessages.add("Order quantity cannot be 0 (using quantity from Level ASize/BSize)");
                } else if (orderSizeType == DepthOrderData.OrderSizeType.LEVEL_SWEEP_SIZE) {
                    errorMessages.add("Order quantity cannot be 0 (using quantity from Level Sweep ASize/BSize)");
                } else {
                    errorMessages.add("Order quantity cannot be 0 (using quantity from Ticket field)");
                }
            }
            return isValid;
        }

        // DisplaySize

        public boolean getDisplaySize(DepthOrderData orderData, List<String> errorMessages) {

            // Display size starts at 0 and is only taken when a display field is on the layout,
            // its checkbox is ticked and the spinner is enabled; values of 0 or less stay 0. This
            // check never fails.
            boolean valid = true;

            orderData.setDisplaySize(0);

            if ((isLayoutFieldUsed("field.display") || isLayoutFieldUsed("field.display.bigButton")) &&
                    displaySizeCheckBox.isSelected() && displaySizeField.isEnabled()) {
                int displaySize = displaySizeField.getInteger();
                if (displaySize > 0) {
                    orderData.setDisplaySize(displaySize);
                }
            }

            return valid;
        }

        // RefID

        public boolean getRefID(DepthOrderData orderData, List<String> errorMessages) {

            // Only checks that a mandatory reference id is filled in; nothing is copied into the
            // order data.
            boolean valid = true;

            if (!checkMandatoryRefIDValid()) {
                String errormsg = getRefIDMandatoryErrorMessage();
                errorMessages.add(errormsg);
                valid = false;
            }
            return valid;
        }

        // Account

        public boolean getAccount(DepthOrderData orderData, List<String> errorMessages) {
            // The account is stored even when null so that later steps see the same value this
            // check saw.
            boolean isValid = true;
            OEMessageAccount account = getAccountInfo();
            if (account == null) {
                errorMessages.add("Order is missing [Account]");
                isValid = false;
            }
            orderData.setAccount(account);
            return isValid;
        }

        // Destination

        public boolean getDestination(DepthOrderData orderData, List<String> errorMessages) {
            // A missing destination, or one whose display name is "None", fails; so does a
            // destination that is no longer in the active destination list.
            boolean isValid = true;

            // Set the pointer to the algo destination data wrapper in the order message
            AlgoDestination algoDest = getSelectedDestination(false);
            if ((algoDest == null) || "None".equalsIgnoreCase(algoDest.getDisplayName())) {
                errorMessages.add("Order is missing [Destination]");
                isValid = false;
            } else {
                // Check that the destination is specified in the active Destination list
                if (!OEServerConnectionImpl.isActiveDestination(algoDest.getDestinationField())) {
                    errorMessages.add("Destination is inactive: " + algoDest.getDisplayName());
                    isValid = false;
                }

            }

            orderData.setDestination(algoDest);
            return isValid;
        }

        // Expires

        private boolean getOrderExpires(DepthOrderData orderData, List<String> errorMessages) {
            // Turns the expire text into a term code. A GTD term also needs an end time later than
            // now plus minExpirationGap minutes; with a gap of 5, an end 4 minutes ahead fails and
            // one 6 minutes ahead passes.
            boolean isValid = true;
            int expireTerm = 0;
            OEFieldDateTime expireDateTime = null;
            String term = expiresField.getSelectedItem();

            if (term == null) {
                errorMessages.add("Order is missing [" + expireLabel.getText() + "]");
                isValid = false;
            } else {
                expireTerm = OEFieldTerm.getTerm(term);

                if (OETermComboBox.isGTD(term)) {
                    TimeZone timeZone = TimeZone.getTimeZone("America/New_York");
                    GregorianCalendar cal = new NCalendar(timeZone);
                    //get the current time in Eastern time zone + the minimum gap
                    long currentTime = cal.getTimeInMillis() + minExpirationGap * 60 * 1000;
                    OEFieldDateTime endTime = expiresField.expireCombo.getGTDEndDate();

                    if (endTime == null) {
                        isValid = false;
                        errorMessages.add(OrderEntryStrings.resourceHandler.getString("message.error.incorrect.value") +
                                "\nThe expiration date/time is required for " +
                                term + " orders. \n" +
                                "Please reselect the order expiration to enter the date/time.");
                    } else if (endTime.getTime() <= currentTime) {
                        isValid = false;
                        errorMessages.add(OrderEntryStrings.resourceHandler.getString("message.error.incorrect.value") +
                                "\nExpire Time has to be greater than Current Time + " +
                                minExpirationGap + " minutes.");
                    } else {
                        expireDateTime = endTime;
                    }
                }
            }
            // Term and end time are stored even on failure; the end time stays null for non-GTD
            // terms and for a rejected GTD.
            orderData.setExpires(expireTerm, expireDateTime);
            return isValid;
        }
    }

    // Cancel Controller

    @Override
    protected void cancelLastAction() {
        // Cancels the parent's most recent order after the user confirms it. Each failure, a
        // missing symbol or no recent order, shows an error through the parent and sends nothing.
        String errMsg;

        if (parentView == null) {
            return;
        } else {
            SymbolData symbolData = getOrderSymbolData();
            if (symbolData == null) {
                errMsg = "Cannot cancel orders - symbol data is missing";
                parentView.showErrorMessage(errMsg);
            } else {
                OEMessage orderMessage = parentView.getMostRecentOrder();
                if (orderMessage == null) {
                    parentView.showErrorMessage(
                            "Cancel Most Recent Order\n  - could not determine the most recent order for the current " +
                                    "symbol");
                } else {

                    boolean answer = verifyCancelAction("Cancel Most Recent Order in Depth Trader?", orderMessage);
                    if (answer) {
                        parentView.cancelOrder(orderMessage);
                    }
                }
            }
        }
    }

    /**
     * The confirmation text is a resource pattern filled with the display symbol by MessageFormat;
     * only after the user agrees does the parent cancel its buy orders.
     */
    @Override
    protected void cancelSymbolBuysAction() {
        String errMsg;

        if (parentView == null) {
            return;
        } else {
            SymbolData symbolData = getOrderSymbolData();
            if (symbolData == null) {
                errMsg = "Cannot cancel orders - symbol data is missing";
                parentView.showErrorMessage(errMsg);
            } else {
                String prompt = OrderEntryStrings.resourceHandler.getString("message.confirm.cancel.buy.symbol");
                String confirm = MessageFormat.format(prompt, symbolData.getDisplaySymbolString());
                boolean answer = verifyCancelAction(confirm);
                if (answer) {
                    parentView.cancelMyBuyOrders();
                }
            }
        }
    }

    /**
     * Same flow as cancelSymbolBuysAction, using the sell prompt and cancelMySellOrders.
     */
    @Override
    protected void cancelSymbolSellsAction() {
        String errMsg;

        if (parentView == null) {
            return;
        } else {
            SymbolData symbolData = getOrderSymbolData();
            if (symbolData == null) {
                errMsg = "Cannot cancel orders - symbol data is missing";
                parentView.showErrorMessage(errMsg);
            } else {
                String prompt = OrderEntryStrings.resourceHandler.getString("message.confirm.cancel.sell.symbol");
                String confirm = MessageFormat.format(prompt, symbolData.getDisplaySymbolString());
                boolean answer = verifyCancelAction(confirm);
                if (answer) {
                    parentView.cancelMySellOrders();
                }
            }
        }
    }

    /**
     * Confirms with the cancel-all-mine prompt and then asks the parent to cancel all of this
     * user's orders.
     */
    @Override
    protected void cancelSymbolAction() {
        String errMsg;
        String confirmPrompt;

        if (parentView == null) {
            return;
        } else {
            SymbolData symbolData = getOrderSymbolData();
            if (symbolData == null) {
                errMsg = "Cannot cancel orders - symbol data is missing";
                parentView.showErrorMessage(errMsg);
            } else {
                confirmPrompt = OrderEntryStrings.resourceHandler.getString("message.confirm.cancel.all.mine");
                boolean answer = verifyCancelAction(confirmPrompt);
                if (answer) {
                    parentView.cancelAllMyOrders();
                }
            }
        }
    }

    /**
     * Same flow as cancelSymbolAction: a missing symbol shows an error, otherwise the user
     * confirms and the parent cancels all of this user's orders.
     */
    @Override
    protected void cancelAllAction() {
        String errMsg;
        String confirmPrompt;

        SymbolData symbolData = getOrderSymbolData();
        if (symbolData == null) {
            errMsg = "Cannot cancel orders - symbol data is missing";
            parentView.showErrorMessage(errMsg);
        } else {
            confirmPrompt = OrderEntryStrings.resourceHandler.getString("message.confirm.cancel.all.mine");
            boolean answer = verifyCancelAction(confirmPrompt);
            if (answer) {
                parentView.cancelAllMyOrders();
            }
        }
    }

    /**
     * A null order in the parent's confirmation means the prompt is for a group cancel rather than
     * one order.
     */
    @Override
    protected boolean verifyCancelAction(String confirmCancelPrompt) {
        return parentView.confirmCancel(confirmCancelPrompt, null);
    }

    protected boolean verifyCancelAction(String confirmCancelPrompt, OEMessage singleOrderCancel) {
        return parentView.confirmCancel(confirmCancelPrompt, singleOrderCancel);
    }

    /**
     * Re-applies each toggle's current side so its colours and icon are recomputed from the
     * current preferences.
     */
    private void updateToggleButtons() {
        buyTradeTypeToggle.setCurrentSide(buyTradeTypeToggle.getSide());
        sellTradeTypeToggle.setCurrentSide(sellTradeTypeToggle.getSide());
    }


    /**
     * Sets up child components once. It runs from initPrivate before the first setViewStyle, which
     * relies on sizeButtonGrid and the spinners being prepared here.
     */
    private void initComponents() {

        // Only the two market buttons are registered, so updateSidePlusPriceButtons refreshes just
        // these two.
        sidePlusPriceButtons.add(buyMktButton);
        sidePlusPriceButtons.add(sellMktButton);

        initCancelButtons(true);
        // Unfocusable cancel buttons do not take keyboard focus when clicked, so focus stays in
        // the entry field that had it.
        jbCancelLast.setFocusable(false);
        jbCancelSymbol.setFocusable(false);
        jbCancelAll.setFocusable(false);
        jbCancelSymbolBuys.setFocusable(false);
        jbCancelSymbolSells.setFocusable(false);

        symbolField.setColumns(10);
        symbolField.setMinimumSize(new Dimension(20, 20));
        // The symbol field fires its change when it loses focus and selects all text on focus, so
        // a new symbol can be typed over the old one.
        symbolField.setFireOnLostFocus(true);
        symbolField.setSelectAllOnFocusGained(true);

        symbolDescLabel.setText(symbolLabel.getText());

        // A pad click sets the spinner from the clicked quantity, returns focus to it and clears
        // the level size checkboxes, so the clicked quantity is the size that gets used.
        sizeButtonGrid = new SizeButtonGrid(SizeButtonGrid.SizeType.FUTURES) {
            @Override
            public void buttonClicked(boolean isClearButton, boolean isReplaceSizeClickMode, IntegerOrStringWrapper quantity, boolean isRightClick) {
                super.updateSizeSpinnerValue(sizeField, isClearButton, isReplaceSizeClickMode, quantity, isRightClick, getSymbolData());
                sizeField.requestFocusInWindow();
                orderSizeTypeField.clearUseLevels();
            }
        };
        // The quantity pad is 2 rows by 3 columns, filled with the built-in futures quantities
        // until updateQtyButtons loads the configured ones.
        sizeButtonGrid.setGridSize(2, 3);
        sizeButtonGrid.setQuantityValues(SizeButtonGrid.defaultQuantitiesFutures);

        // The size spinner starts at 0 with lot-size stepping, 7 columns and the increment for the
        // current symbol.
        initSpinner(sizeField);
        sizeField.setLotSizeSpinning(true);
        sizeField.setValue(0);
        sizeField.setColumns(7);
        sizeField.setIncrement(getSymbolData());
        sizeField.initIncDecClickListener();

        orderTypeField.init();
        destinationCombo.setEnabled(false);
        strategyCombo.setPrototypeDisplayValue("XXXXXXXXXXXX");
        strategyCombo.setMaximumRowCount(15);

        expiresField.init();

        // Text lengths are capped through LimitLenDocument: memo at 120 characters, custom texts 1
        // and 2 at 31, custom text 3 at 127.
        memoTextField.setDocument(new LimitLenDocument(120, memoTextField));
        memoTextField.setColumns(10);

        customText1.setDocument(new LimitLenDocument(31, customText1));
        customText1.setColumns(10);
        customText2.setDocument(new LimitLenDocument(31, customText2));
        customText2.setColumns(10);
        customText3.setDocument(new LimitLenDocument(127, customText3));
        customText3.setColumns(10);
        subAccountCombo.setPrototypeDisplayValue("XXXXXXXXXXX");

        settleCcyCombo.setPrototypeDisplayValue("XXXXXXXXXXX");
        settleTypeCombo.setPrototypeDisplayValue("XXXXXX");

        // The display checkbox starts unticked and disabled; updateDisplaySize enables it once a
        // destination allows display size.
        initCheckBox(displaySizeCheckBox);
        displaySizeCheckBox.setSelected(false);
        displaySizeCheckBox.setEnabled(false);

        initSpinner(displaySizeField);
        displaySizeField.setLotSizeSpinning(true);
        displaySizeField.setColumns(7);
        displaySizeField.setValue(0);
        // The display spinner steps by 1 here; updateSpinnerDefaults later switches it to the
        // symbol's increment.
        displaySizeField.setIncrement(1.0);
        displaySizeField.initIncDecClickListener();

        // Price button listeners are attached only when market data is enabled for the user.
        if (!noMarketData) {
            PriceButtonActionListener listener = new PriceButtonActionListener();
            lastPriceButton.addActionListener(listener);
            bidPriceButton.addActionListener(listener);
            askPriceButton.addActionListener(listener);
            midPriceButton.addActionListener(listener);
        }

        // initialize position combo boxes
        underlierPosCombo.addItem(OptionsStrings.COVER_FULL_LABEL);
        // The underlier combo offers covered and uncovered; the option combo offers blank, open
        // and close.
        underlierPosCombo.addItem(OptionsStrings.UNCOVER_FULL_LABEL);
        optionPosCombo.addItem(OptionsStrings.POS_BLANK_LABEL);
        optionPosCombo.addItem(OptionsStrings.OPEN_LABEL);
        optionPosCombo.addItem(OptionsStrings.CLOSE_LABEL);

        // Minimum sizes keep the layout from squeezing fields to nothing: spinners and labels 40
        // pixels wide, combos 60, all 18 high, as set by initCompMinimumSize.
        initSpinnerMinimumSize(sizeField);
        initSpinnerMinimumSize(displaySizeField);
        initLabelMinimumSize(sizeLabel);
        initLabelMinimumSize(orderTypeLabel);
        initLabelMinimumSize(destinationLabel);
        initLabelMinimumSize(exDestLabel);
        initLabelMinimumSize(expireLabel);
        initLabelMinimumSize(displaySizeLabel);
        initLabelMinimumSize(memoLabel);
        initLabelMinimumSize(customText1Label);
        initLabelMinimumSize(customText2Label);
        initLabelMinimumSize(customText3Label);
        initLabelMinimumSize(subAccountLabel);
        initLabelMinimumSize(underlierPosLabel);
        initLabelMinimumSize(optionPosLabel);
        initLabelMinimumSize(settleCcyLabel);
        initComboMinimumSize(destinationCombo);
        initComboMinimumSize(strategyCombo);
        initComboMinimumSize(subAccountCombo);
        initComboMinimumSize(underlierPosCombo);
        initComboMinimumSize(optionPosCombo);
        initComboMinimumSize(settleCcyCombo);
        initComboMinimumSize(settleTypeCombo);

        // Label-for links let each label's mnemonic move focus to its field.
        symbolLabel.setLabelFor(symbolField);
        sizeLabel.setLabelFor(sizeField);
        destinationLabel.setLabelFor(destinationCombo);
        exDestLabel.setLabelFor(strategyCombo);
        memoLabel.setLabelFor(memoTextField);
        displaySizeLabel.setLabelFor(displaySizeField);
        customText1Label.setLabelFor(customText1);
        customText2Label.setLabelFor(customText2);
        customText3Label.setLabelFor(customText3);
        subAccountLabel.setLabelFor(subAccountCombo);
        displaySizeCheckBox.setLabelFor(displaySizeField);
        optionPosLabel.setLabelFor(optionPosCombo);
        underlierPosLabel.setLabelFor(underlierPosCombo);
        settleCcyLabel.setLabelFor(settleCcyCombo);
        settleTypeLabel.setLabelFor(settleTypeCombo);

        jcbHeld.setHeld(false);

        // Option combos start cleared and disabled; updateOptionState(true) enables them for
        // option symbols.
        updateOptionState(false);
    }

    /**
     * Registers every listener the view needs after the base class has added its own;
     * removeListeners and dispose detach them again.
     */
    @Override
    public void addListeners() {
        super.addListeners();

        accountListener = new AccountListener();
        accountComboBox.addActionListener(accountListener);

        // The message and service listeners receive server events through the global
        // EventRegistry, keyed by event name.
        messageListener = OEMessageReceivedListener.newListener(this, this);
        EventRegistry.addListener("OEMessageReceivedEvent", messageListener);

        serviceChangedListener = new OEServiceChangedListener(this, this);
        EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, serviceChangedListener);

        // Rebuilds the ticket when custom ticket settings change, only for the custom style and
        // only when the wizard is not editing it.
        customTicketSettingsListener = new EREventListener(this) {

            @Override
            public void doEvent(EventObject event) {

                if (!(event instanceof CustomTicketSettingsEvent)) {
                    return;
                }

                if (ViewStyle.CUSTOM.equals(viewStyle) && customTicket != null && !wizardCustomTicket) {

                    // The same test is repeated on the event thread because the style or ticket
                    // may have changed before it runs, and the rebuild happens only when a newer
                    // version of this ticket exists.
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {

                            if (ViewStyle.CUSTOM.equals(viewStyle) && customTicket != null && !wizardCustomTicket && OECustomTicketUtil.isNewerCustomTicketAvailable(customTicket)) {
                                updateDefaults(getDefaults(), false);
                                updateViewPreferences();
                            }
                        }
                    });
                }
            }
        };
        EventRegistry.addListener("CUSTOM_TICKET_SETTINGS_EVENT", customTicketSettingsListener);

        addToolBarListeners();
        // Typed symbols reach symbolChanged(String), which starts the switch to the new symbol.
        symbolField.addSymbolTextFieldChangedListener(this);

        sizeField.addDocumentListener(new SizeDocListener());
        // A spinner step publishes the size as event 4 and clears the level size checkboxes,
        // unless getDepthOrderData is committing the spinner, which raises
        // suppressOrderSizeTypeUpdate to keep the level mode.
        sizeField.addIncrementActionListener(new IncrementActionListener() {

            @Override
            public void incrementActionPerformed(IncrementEvent e) {

                fireAutoPluginActionEvent(4);
                if (!suppressOrderSizeTypeUpdate) {
                    orderSizeTypeField.clearUseLevels();
                }
            }
        });
        // Focusing the spinner or its text field leaves level size mode, with the same suppression
        // during commits.
        FocusListener sizeFocus = new FocusListener() {

            @Override
            public void focusLost(FocusEvent e) {

            }

            @Override
            public void focusGained(FocusEvent e) {

                if (!suppressOrderSizeTypeUpdate) {
                    orderSizeTypeField.clearUseLevels();
                }
            }
        };
        // The listener goes on both the spinner and its text field because focus may land on
        // either.
        sizeField.addFocusListener(sizeFocus);
        sizeField.getTextField().addFocusListener(sizeFocus);

        // Both listeners are kept in fields so updateDestinations and updateExDestList can detach
        // them while rebuilding lists.
        destinationListener = new DestinationActionListener();
        destinationCombo.addActionListener(destinationListener);
        exDestListener = new StrategyListener();
        strategyCombo.addActionListener(exDestListener);
        orderTypeField.addOrderTypeListeners();
        expiresField.addListeners();

        // Ticking Display reapplies the destination's display size rules; unticking disables the
        // spinner through adjustDisplaySizeState(true).
        displaySizeCheckBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                if (displaySizeCheckBox.isSelected()) {
                    updateDisplaySize(getSelectedDestination(), false);
                } else {
                    adjustDisplaySizeState(true);
                }
            }
        });
        displaySizeField.getTextField().addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent ev) {

            }

            @Override
            public void focusLost(FocusEvent ev) {

                // On leaving the display field, a value above the order size is clamped to it, so
                // display 800 with size 500 becomes 500.
                if (displaySizeField.getEditorValue() > sizeField.getInteger()) {
                    displaySizeField.setText(String.valueOf(sizeField.getInteger()));
                }
            }
        });
        displaySizeField.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {

                // The checkbox follows the spinner's committed value: anything above 0 ticks it, 0
                // clears it.
                int size = displaySizeField.getInteger();
                displaySizeCheckBox.setSelected(size > 0);
            }
        });
        // The same rule is applied to the typed text before it is committed, so the checkbox
        // tracks each keystroke.
        displaySizeField.getTextField().getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void removeUpdate(DocumentEvent e) {

                double size = displaySizeField.getEditorValue();
                displaySizeCheckBox.setSelected(size > 0);
            }

            @Override
            public void insertUpdate(DocumentEvent e) {

                double size = displaySizeField.getEditorValue();
                displaySizeCheckBox.setSelected(size > 0);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {

            }
        });

        // The sub-account listener is only added when sub-accounts are enabled, matching the
        // layout entry for that field.
        if (OESubAccountsData.isFeatureEnabled()) {
            subAccountListener = new SubAccountListener();
            subAccountCombo.addActionListener(subAccountListener);
        }
    }

    @Override
    public void removeListeners() {
        // Detaches the account listener and toolbar listeners and drops the references to the
        // event listeners.
        super.removeListeners();
        accountComboBox.removeActionListener(accountListener);
        EventRegistry.removeListener("OEMessageReceivedEvent", this);
        messageListener = null;
        EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING, this);
        serviceChangedListener = null;
        EventRegistry.removeListener("CUSTOM_TICKET_SETTINGS_EVENT", this);
        customTicketSettingsListener = null;
        removeToolBarListeners();
    }

    /**
     * Returns the depth toolbar, which is null once the view has been disposed.
     */
    @Override
    public OEToolBar getToolBar() {

        return depthToolBar;
    }

    @Override
    protected void addToolBarListeners() {
        super.addToolBarListeners();
    }

    @Override
    protected void removeToolBarListeners() {
        super.removeToolBarListeners();
    }

    @Override
    public void cleanup() {
        // A plain cleanup keeps the view intact; only cleanup(true) tears it down through dispose.
        cleanup(false);
    }

    public void cleanup(boolean cleanUpModel) {
        if (cleanUpModel) {
            dispose();
        }
    }

    @Override
    public void dispose() {
        // Listeners are removed first so no callbacks arrive mid-teardown, then symbol and leg
        // subscriptions end, child components release their own listeners, and finally the
        // references are nulled; the view cannot be used afterwards.
        removeListeners();
        unsubscribeSymbol(subscribedSymbolData, true);
        unsubscribeAllFuturesSpreadSymbols();
        buyTradeTypeToggle.dispose();
        sellTradeTypeToggle.dispose();
        expiresField.dispose();
        if (depthToolBar != null) {
            // The toolbar is detached from the base class and the symbol field taken out of it
            // before the toolbar is disposed.
            super.setToolBar(null);
            removeSymbolFieldFromToolbar();
            depthToolBar.disposePlus();
        }
        //disposing the child components.
        if (algoStrategyParametersPanel != null) {
            algoStrategyParametersPanel.dispose();
        }
        if (jcbHeld != null) {
            jcbHeld.dispose();
        }

        if (orderMktValueFields != null) {
            orderMktValueFields.dispose();
        }

        if (complianceOverrideCheckBox != null) {
            complianceOverrideCheckBox.dispose();
        }

        if (orderSizeTypeField != null) {
            orderSizeTypeField.dispose();
        }

        symbolField.setToolBar(null);
        symbolField.setLinkButton(null);
        symbolField.dispose();
        // Clearing the map and its flag means the component map would be rebuilt from scratch on
        // its next access.
        layoutComponentMap.clear();
        layoutComponentMapInitialized = false;

        log.debug("disposed");

        subscribedSymbolData = null;
        depthToolBar = null;
        symbolField = null;
        accountComboBox = null;
        parentView = null;
        mainFrame = null;
    }

    protected void unsubscribeSpreadSymbol(SymbolData symbolData, boolean doFlush) {
        // Stops updates for one spread leg by removing spreadSymbolChangeListener for that symbol
        // from the master user's portfolio.
        if (symbolData != null) {

            symLog.debug(getClass().getName() + " un-subscribing to: " + symbolData.getSubscribedSymbolString());
            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, spreadSymbolChangeListener);
        }
    }

    /**
     * Reads the pad values from the keys oe.view.clickpad.qtyPadValue0, 1 and so on, with the
     * built-in futures quantities as fallbacks. The loop stops one short of the defaults array, so
     * n defaults give n-1 buttons.
     */
    private void updateQtyButtons(OrderEntryDefaults localDefaults) {

        // futures qty buttons in 2 rows, values taken from the defaults
        sizeButtonGrid.setGridSize(2, 3);
        List<SizeButtonGrid.IntegerOrStringWrapper> values = new ArrayList<>();
        for (int i = 0; i < SizeButtonGrid.defaultQuantitiesFutures.length - 1; i++) {
            values.add(sizeButtonGrid.new IntegerOrStringWrapper(localDefaults.getProperty(null, "oe.view.clickpad.qtyPadValue" + Integer.toString(i),
                    String.valueOf(SizeButtonGrid.defaultQuantitiesFutures[i]))));
        }
        sizeButtonGrid.setQuantityValues(values);
    }


    /**
     * Gives the spinner's text field a thin empty border of 2 pixels top and bottom and 1 pixel
     * left and right.
     */
    private void initSpinner(JSpinner spinner) {

        JComponent comp = spinner.getEditor();
        if (comp instanceof JSpinner.DefaultEditor) {
            comp = ((JSpinner.DefaultEditor) comp).getTextField();
        }
        if (comp instanceof JTextField) {
            ((JTextField) comp).setBorder(BorderFactory.createEmptyBorder(2, 1, 2, 1));
        }
    }

    @Override
    public void initFont(Font newFont) {
        super.initFont(newFont);

        pack();
    }

    @Override
    public void changeFont(Font newFont) {
        super.changeFont(newFont);
        pack();
    }

    @Override
    public OECustomTicket getCustomTicket() {

        return customTicket;
    }
    // RGB = (200, 0, 220)
    private Color LEVEL_SIZE_COLOR = new Color( 200, 0, 220 );
    private static final String CANCEL_NO_SYMBOL_ERROR = "Cannot cancel orders - symbol data is missing";
    private static final String CLICKPAD_TITLE = "Depth Trader";
    private static final String MKT_VALUE_LABEL = "Value";
    private static final String MKT_ADV_LABEL = "%ADV";
    private static final String MKT_VOLUME_LABEL = "Volume";
    private static final String MKT_CHANGE_LABEL = "Chg%";
    private static final String MKT_SHARES1M_LABEL = "Size/$1M";
	/**
	 * Built-in ticket styles and the custom style, each with the key under which depth trading
	 * preferences store it.
	 */
	public enum ViewStyle
    {
        STYLEA( "styleA" ),
        STYLEAOPTIONS( "styleAOptions" ),
        STYLEB( "styleB" ),
        CUSTOM( "styleCustom" );

        private final String preferenceKey;

        ViewStyle( String preferenceKey )
        {
            this.preferenceKey = preferenceKey;
        }

        public String getPreferenceKey()
        {
            return preferenceKey;
        }

        /**
         * Matches the key without regard to case, so "STYLEB" finds STYLEB; null or an unknown key
         * gives null, which mapStyleStringToViewStyle turns into DEFAULT_VIEW_STYLE.
         */
        public static ViewStyle lookupPreferenceKey( String prefKey )
        {
            if( prefKey != null )
            {
                ViewStyle[] all = values();
                for( ViewStyle item : all )
                {
                    if( prefKey.equalsIgnoreCase( item.getPreferenceKey() ) )
                    {
                        return item;
                    }
                }
            }
            return null;
        }
    }

	/* --------------- Constants ---------------- */

	private static final String SYMBOL_LABEL = OrderEntryStrings.SYMBOL_STRING;
    private static final String ORDER_TYPE_LABEL = OrderEntryStrings.ORDER_STRING;
    private static final String ORDER_TYPE_KEYPAD = "Order Type Keypad";
    private static final String SIZE_KEYPAD = "Size Keypad";
    private static final String SYMBOL_DESC_LABEL = "Symbol Description";
    private static final String SYMBOL_DESC = "(symbol description)";
    private static final String SIZE_LABEL = "Size";
    private static final String DEST_LABEL = "Destination";
    private static final String STRATEGY_LABEL = OrderEntryStrings.BROKER_STRATEGY_STRING;
    private static final String INSTRUCTION_LABEL = OrderEntryStrings.INSTRUCTION_STRING;
    private static final String EXPIRE_LABEL = "Expire";
    private static final String EXPIRE_KEYPAD = "Expire Keypad";
    private static final String MEMO_LABEL = "Memo";
    private static final String DISPLAY_LABEL = "Display";
    private static final String DISPLAY_QTY_LABEL = "Display Qty";
    private static final String DISPLAY_SIZE_TOOLTIP = "Enable/Disable Display Size";
    private static final String CUSTOM_TEXT_1 = "Custom Text 1";
    private static final String CUSTOM_TEXT_2 = "Custom Text 2";
    private static final String CUSTOM_TEXT_3 = "Custom Text 3";
    private static final String SUB_ACCOUNT = OrderEntryStrings.LABEL_SUB_ACCOUNT;
    private static final String LAST_LABEL = OrderEntryStrings.LAST_STRING;
    private static final String BID_LABEL = OrderEntryStrings.BID_STRING;
    private static final String ASK_LABEL = OrderEntryStrings.ASK_STRING;
    private static final String POSITION_FIELD_NAME = "Option Pos (Open/Close)";
    private static final String EQUITY_POSITION_FIELD = "Underlier Pos (Covered/Uncovered)";
    private static final String CLRBKR_FIELD = "ClrBkr";
    private static final String SETTLEMENT_CURRENCY_LABEL = OrderEntryStrings.SETTLEMENT_CURRENCY;
    private static final String SETTLEMENT_TYPE_LABEL = OrderEntryStrings.SETTLEMENT_TYPE;

    /**
     * Style used when preferences give nothing usable or a selected custom ticket can no longer be
     * found.
     */
    public static final ViewStyle DEFAULT_VIEW_STYLE = ViewStyle.STYLEB;
    public static final boolean DEFAULT_MOUSE_INCREMENTS = false;
    private static final int DEFAULT_SIZE = 0;
    private static final int DEFAULT_DISPLAY_SIZE = 0;
    private static final int DEFAULT_SIZE_INCREMENT = 1;
    private static final int SPINNER_WIDTH_COLUMNS = 7;
    private static final String SPACE = " ";
    private static final String EMPTY = "";

    /**
     * Read once at construction; price buttons, their listeners and their layout entries all
     * depend on it.
     */
    private final boolean noMarketData = UserData.getMasterUser().isMarketDataDisabled();
    /**
     * The shared tooltip delay at construction time; the market buttons shorten it to 200 ms on
     * hover and put this value back on exit.
     */
    private final int defaultTooltipInitialDelay = ToolTipManager.sharedInstance().getInitialDelay();
    /**
     * One constraints object is reused for every FormLayout placement in this view.
     */
    private final CellConstraints cell = new CellConstraints();

	//Symbol and All Config Fields
    private final JLabel symbolLabel = new LAFFocusLabel( SYMBOL_LABEL );
    private final JLabel sizeLabel = new LAFFocusLabel( SIZE_LABEL );
    // Order type components
    private final JLabel orderTypeLabel = new LAFFocusLabel( ORDER_TYPE_LABEL );
    /**
     * Separate keypad labels let the combo and keypad variants of a field both appear on one
     * ticket.
     */
    private final JLabel orderTypeKeypadLabel = new LAFFocusLabel( ORDER_TYPE_LABEL );
    private final JLabel destinationLabel = new LAFFocusLabel( DEST_LABEL );
    private final JLabel exDestLabel = new LAFFocusLabel( STRATEGY_LABEL );

    // Expires components
    private final JLabel expireLabel = new LAFFocusLabel( EXPIRE_LABEL );
    private final JLabel expireKeypadLabel = new LAFFocusLabel(EXPIRE_LABEL );
    private final JLabel memoLabel = new LAFFocusLabel( MEMO_LABEL );
    private final JLabel displaySizeLabel = new LAFFocusLabel( DISPLAY_QTY_LABEL );
    private final JLabel lastPriceLabel = new LAFFocusLabel( SPACE + LAST_LABEL );
    private final JLabel bidPriceLabel = new LAFFocusLabel( SPACE + BID_LABEL );
    private final JLabel askPriceLabel = new LAFFocusLabel( SPACE + ASK_LABEL );

	// /////////////////////////////////////////////
	// ////////// Options Controls //////////////
	// /////////////////////////////////////////////

	// labels
	private final JLabel underlierPosLabel = new LAFFocusLabel( OptionsStrings.EQUITY_POS_LABEL );
    private final JLabel optionPosLabel = new LAFFocusLabel( OptionsStrings.OPTION_POS_LABEL );

    private final JLabel settleCcyLabel = new LAFFocusLabel( SETTLEMENT_CURRENCY_LABEL );
    private final JLabel settleTypeLabel = new LAFFocusLabel( SETTLEMENT_TYPE_LABEL );

	//Fields
    private OESymbolTextField symbolField = new OESymbolTextField();
    private final SymbolDescField symbolDescLabel = new SymbolDescField();
    /**
     * Built in initComponents, because its click handler needs the size spinner and level size
     * field that exist by then.
     */
    private SizeButtonGrid sizeButtonGrid = null;
    private final OrderTypeComponent orderTypeField = new OrderTypeComponent();
    private final NeoDestinationComboBox destinationCombo = new NeoDestinationComboBox( this );
    private final AlgoStrategyComboBox strategyCombo = new StrategyComboBox();
    private final ExpiresComponent expiresField = new ExpiresComponent();

    // Memo components
    private final JTextField memoTextField = new JTextField();
    private final LAFFocusCheckBox displaySizeCheckBox = new LAFFocusCheckBox( DISPLAY_LABEL );
    /**
     * These three combos come from the toolbar and are assigned when the layout component map is
     * built.
     */
    private AccountComboBox accountComboBox = null;
    private RefIDComboBox refidCB = null;
    private JComboBox clrBkrCB = null;

    // Settlement currency and settlement type fields
    private ActiveCurrencyComboBox settleCcyCombo = new ActiveCurrencyComboBox( true );
    private EnumComboBox settleTypeCombo = new EnumComboBox<>( SettlementType.class, true);
    /**
     * Rebuilds the destination list for the selected settlement type; setStyleCustomTicket
     * attaches it only when the ticket has the settlement type field.
     */
    private final ActionListener settleTypeListener = e -> updateDestinationsBySettlementType(settleTypeCombo, destinationCombo);

	//Number fields
    private final MySizeSpinner sizeField = new MySizeSpinner( SpinnerSkin.Style.NORMAL, SPINNER_WIDTH_COLUMNS );

    // INCA SIZE
    private final SpinnerSkin.StyledINCASpinner displaySizeField = SpinnerSkin.createStyledINCASpinner( SpinnerSkin.Style.NORMAL, SPINNER_WIDTH_COLUMNS );

    private final boolean enableLotSizeSpinning = true;
    /**
     * Level size checkboxes that decide whether the order size comes from the ticket or from a
     * depth level.
     */
    private final OrderSizeTypeField orderSizeTypeField = new OrderSizeTypeField();
    /**
     * Raised while getDepthOrderData commits the spinner so that the resulting focus and increment
     * events do not clear level size mode.
     */
    private boolean suppressOrderSizeTypeUpdate = false;

    /**
     * The first entry of each array is the default side; toggling cycles through them in this
     * order.
     */
    LAFOrderColors.SideEnum[] buySides = new LAFOrderColors.SideEnum[]{LAFOrderColors.SideEnum.BUY, LAFOrderColors.SideEnum.BUYCOVER};
    LAFOrderColors.SideEnum[] sellSides = new LAFOrderColors.SideEnum[]{LAFOrderColors.SideEnum.SELL, LAFOrderColors.SideEnum.SELLSHORT};
    private TradeTypeToggleButton buyTradeTypeToggle = new TradeTypeToggleButton( buySides );
    private TradeTypeToggleButton sellTradeTypeToggle = new TradeTypeToggleButton( sellSides );

    // The user selects held or not held
    private final HeldCheckBox jcbHeld = new HeldCheckBox();
    
    /**
     * Market value, volume and change fields; notifyPlugins keeps them in step with symbol and
     * size events.
     */
    private final OrderMktValueFields orderMktValueFields = new OrderMktValueFields( this, true );

    /**
     * Price holders whose values come from updatePricesFromSymbolData; last, bid and ask are also
     * layout components, the mid button has no layout entry.
     */
    private final PriceButton lastPriceButton = new PriceButton( SPACE, true );
    private final PriceButton bidPriceButton = new PriceButton( SPACE, true );
    private final PriceButton askPriceButton = new PriceButton( SPACE, true );
    private final PriceButton midPriceButton = new PriceButton( SPACE, true );

    private final JLabel customText1Label = new LAFFocusLabel( CUSTOM_TEXT_1 );
    private final JLabel customText2Label = new LAFFocusLabel( CUSTOM_TEXT_2 );
    private final JLabel customText3Label = new LAFFocusLabel( CUSTOM_TEXT_3 );
    private final JLabel subAccountLabel = new LAFFocusLabel( SUB_ACCOUNT );
	// custom text fields
	private final JTextField customText1 = new JTextField();
    private final JTextField customText2 = new JTextField();
    private final JTextField customText3 = new JTextField();

    // SubAccount and Compliance section
    private final SubAccountComboBox subAccountCombo = new SubAccountComboBox();
    /**
     * Cleared after each send and on each symbol change, so an override never carries over to the
     * next order.
     */
    private final ComplianceOverrideCheckBox complianceOverrideCheckBox = new ComplianceOverrideCheckBox();

    // side 1 is buy, side 2 is sell
    private final List<SidePlusPriceButton> sidePlusPriceButtons = new ArrayList<SidePlusPriceButton>();

    /**
     * Custom trade type toggle button.
     */
    private class TradeTypeToggleButton extends NColoredButton
            implements ActionListener {
        /**
         * Sides in cycling order; the first entry is the default side used after a reset.
         */
        private List<LAFOrderColors.SideEnum> sideTypes = new ArrayList<LAFOrderColors.SideEnum>();
        /**
         * Icons are cached per side and rebuilt when the text colour they were tinted with
         * changes.
         */
        private Map<LAFOrderColors.SideEnum, Icon> sideIcons = new HashMap<LAFOrderColors.SideEnum, Icon>();
        /**
         * Built once when first needed and reused for every locked state.
         */
        private Icon disabledIcon = null;
        private LAFOrderColors.SideEnum currentSide = null;
        /**
         * True only while a stock symbol is loaded; otherwise the button stays on its default
         * side.
         */
        private boolean enableToggle = true;

        /**
         * Ends with setSymbolData(null), which leaves the button locked on its default side until
         * a stock symbol arrives.
         */
        public TradeTypeToggleButton(LAFOrderColors.SideEnum[] sideTypes) {
            super();
            setFocusable(false);
            setIconTextGap(ScaleUtil.deriveSize(3));
            setHorizontalAlignment(SwingConstants.LEFT);
            setVerticalAlignment(SwingConstants.CENTER);
            for (LAFOrderColors.SideEnum side : sideTypes) {
                this.sideTypes.add(side);
            }
            addActionListener(this);
            setSymbolData(null);
        }

        public void dispose() {
            removeActionListener(this);
        }

        public void actionPerformed(ActionEvent e) {
            toggleSide();
        }

        /**
         * Returns the first side when none has been set yet.
         */
        public LAFOrderColors.SideEnum getSide() {
            if (currentSide == null) {
                return sideTypes.get(0);
            }
            return currentSide;
        }

        /**
         * Widens the button so the longest side name fits, which keeps its width steady as it
         * toggles; text 40 pixels wide with the widest name at 65 adds 25 pixels.
         */
        public Dimension getPreferredSize() {
            Dimension pref = super.getPreferredSize();
            FontMetrics fm = getFontMetrics(this.getFont());
            String buttonText = getText();
            int buttonTextWidth = fm.stringWidth(buttonText);
            int maxWidth = 0;
            for (LAFOrderColors.SideEnum side : LAFOrderColors.SideEnum.values()) {
                int width = fm.stringWidth(side.getName());
                if (width > maxWidth) {
                    maxWidth = width;
                }
            }
            int diff = maxWidth - buttonTextWidth;
            if (diff > 0) {
                pref.width += diff;
            }
            return pref;
        }

        /**
         * A null or non-stock symbol locks the toggle; a stock unlocks it. In both cases the side
         * resets to the first entry, and the lock state decides which icon setCurrentSide shows.
         */
        public void setSymbolData(SymbolData sd) {
            enableToggle = true;
            if (sd == null || !sd.isStock()) {
                // not a stock so set default side
                setCurrentSide(null);
                enableToggle = false;
            }
            setCurrentSide(null);
        }

        public void resetSide() {
            setCurrentSide(null);
        }

        /*
         * pass in null side to set to default side
         */
        private void setCurrentSide(LAFOrderColors.SideEnum side) {
            // Passing null selects the default side. The label always shows the side name.
            currentSide = (side == null) ? sideTypes.get(0) : side;
            setText(currentSide.getName());
            Color bg = null;
            Color fg = null;
            // When depth preferences override order colours, each side takes its own pair; any
            // side without a case uses the look-and-feel colours.
            DepthTradingPrefs depthPrefs = ClickPadView.this.getDepthTicketPrefs();
            if (depthPrefs != null) {
                DepthTradingColorPrefs colorPrefs = depthPrefs.getColorPrefs();
                if (colorPrefs != null && colorPrefs.isOverrideOrderColors()) {
                    // get new values for the override
                    switch (currentSide) {
                        case SELL:
                            bg = colorPrefs.getSellOrderBgColor();
                            fg = colorPrefs.getSellOrderFgColor();
                            break;
                        case SELLSHORT:
                            bg = colorPrefs.getSellShortOrderBgColor();
                            fg = colorPrefs.getSellShortOrderFgColor();
                            break;
                        case BUY:
                            bg = colorPrefs.getBuyOrderBgColor();
                            fg = colorPrefs.getBuyOrderFgColor();
                            break;
                        case BUYCOVER:
                            bg = colorPrefs.getBuyCoverOrderBgColor();
                            fg = colorPrefs.getBuyCoverOrderFgColor();
                            break;
                        default:
                            // use the color that the "getTradeButtonBgColor()" call returns below to keep consistency
                            bg = LAFSettings.getOrderColors().getTradeButtonBgColor(currentSide.getID());
                            fg = LAFSettings.getOrderColors().getTradeButtonFgColor(currentSide.getID());
                            break;
                    }
                }
            }

            // Both colours fall back to the look-and-feel together whenever either one is missing.
            if (bg == null || fg == null) {
                bg = LAFSettings.getOrderColors().getTradeButtonBgColor(currentSide.getID());
                fg = LAFSettings.getOrderColors().getTradeButtonFgColor(currentSide.getID());
            }
            setBackground(bg);
            setForeground(fg);
            Icon icon = null;
            if (enableToggle) {
                icon = sideIcons.get(currentSide);
                boolean colorChanged = false;
                // A cached icon is rebuilt when none exists for the side or it was tinted with a
                // different text colour.
                if (icon != null && icon instanceof NSVGIcon && fg != null) {
                    colorChanged = !fg.equals(((NSVGIcon) icon).getOverrideColor());
                }
                if ((icon == null && !sideIcons.containsKey(currentSide)) || colorChanged) {
                    icon = ImageUtil.loadNSVGIcon(
                            "/com/rentazo/fa/resources/images/SVG/collapsed.svg", 9, fg, true);
                    sideIcons.put(currentSide, icon);
                }
            } else {
                if (disabledIcon == null) {
                    // A dark text colour, luminosity under 128, gives a gray arrow; a light one
                    // gives light gray.
                    int lum = ImageUtil.getLuminosity(fg);
                    Color color = (lum < 128 ? Color.GRAY : Color.LIGHT_GRAY);
                    disabledIcon = ImageUtil.loadNSVGIcon(
                            "/com/rentazo/fa/resources/images/SVG/collapsed.svg", 9, color, true);
                }
                icon = disabledIcon;
            }
            setIcon(icon);
        }

        /**
         * Steps to the next side, wrapping to the first, for example BUY then BUYCOVER then BUY
         * again; an unknown current side resets to the default.
         */
        private void toggleSide() {
            if (!enableToggle) {
                return;
            }
            int index = sideTypes.indexOf(currentSide);
            if (index != -1) {
                index++;
                if (index >= sideTypes.size()) {
                    index = 0;
                }
                setCurrentSide(sideTypes.get(index));
            } else {
                setCurrentSide(null);
            }

            // notify the side plus price buttons since they may
            // have values bound to the trade type button
            ClickPadView.this.updateSidePlusPriceButtons();
        }

    }

    /**
     * Trade type toggle button with the side name shown in a separate label.
     */
    private class TradeTypeToggleButtonStyle2
            extends JPanel
            implements ActionListener {
        private NColoredButton button;
        private NLabel sideLabel;
        private List<LAFOrderColors.SideEnum> sideTypes = new ArrayList<LAFOrderColors.SideEnum>();
        private Map<LAFOrderColors.SideEnum, Icon> sideIcons = new HashMap<LAFOrderColors.SideEnum, Icon>();
        private LAFOrderColors.SideEnum currentSide = null;
        private boolean enableToggle = true;

        /**
         * The inner button holds only the arrow icon; the side name sits in sideLabel to its
         * right, laid out as button, a 1dlu gap and a growing label.
         */
        public TradeTypeToggleButtonStyle2(LAFOrderColors.SideEnum[] sideTypes) {
            super();
            setOpaque(false);
            sideLabel = new NLabel();
            // The inner button is kept at least square by using its height as its width when it is
            // taller.
            button = new NColoredButton(" ") {
                public Dimension getPreferredSize() {
                    Dimension pref = super.getPreferredSize();
                    // here we add a check to make the preferred width the same as the height if the height is larger.
                    if (TradeTypeToggleButtonStyle2.this.sideLabel != null && pref.height > pref.width) {
                        pref.width = pref.height;
                    }
                    return pref;
                }
            };
            // Insets are scaled: 8 units left and right, one less on the right, and 3 top and
            // bottom.
            int zLR = ScaleUtil.deriveSize(8);
            int zTB = ScaleUtil.deriveSize(3);
            button.setBorderInsets(new Insets(zTB, zLR, zTB, zLR - 1));
            button.setFocusable(false);
            button.setHorizontalAlignment(SwingConstants.CENTER);
            button.setVerticalAlignment(SwingConstants.CENTER);
            button.setHorizontalTextPosition(SwingConstants.CENTER);
            button.setVerticalTextPosition(SwingConstants.CENTER);
            for (LAFOrderColors.SideEnum side : sideTypes) {
                this.sideTypes.add(side);
            }
            button.addActionListener(this);
            super.setLayout(new FormLayout("fill:default, 1dlu, fill:default:grow", "fill:default"));
            add(button, "1,1");
            add(sideLabel, "3,1");

            setSymbolData(null);
        }

        public void dispose() {
            button.removeActionListener(this);
        }


        public void actionPerformed(ActionEvent e) {
            toggleSide();
        }

        public LAFOrderColors.SideEnum getSide() {
            if (currentSide == null) {
                return sideTypes.get(0);
            }
            return currentSide;
        }

        public Dimension getPreferredSize() {
            Dimension pref = super.getPreferredSize();
            FontMetrics fm = getFontMetrics(this.getFont());
            String buttonText = sideLabel.getText();
            int buttonTextWidth = fm.stringWidth(buttonText);
            int maxWidth = 0;
            for (LAFOrderColors.SideEnum side : LAFOrderColors.SideEnum.values()) {
                int width = fm.stringWidth(side.getName());
                if (width > maxWidth) {
                    maxWidth = width;
                }
            }
            int diff = maxWidth - buttonTextWidth;
            if (diff > 0) {
                pref.width += diff;
            }
            return pref;
        }

        /**
         * Same lock rule as the first style: non-stock or null symbols keep the default side and
         * disable toggling.
         */
        public void setSymbolData(SymbolData sd) {
            enableToggle = true;
            if (sd == null || !sd.isStock()) {
                // not a stock so set default side
                setCurrentSide(null);
                enableToggle = false;
            }
            setCurrentSide(null);
        }

        public void resetSide() {
            ClickPadView.this.setChangeOrderAccount(null);
        }


        /*
         * pass in null side to set to default side
         */
        private void setCurrentSide(LAFOrderColors.SideEnum side) {
            // Unlike the first style, colours come only from the look-and-feel, and for locked
            // symbols the button is hidden as well as disabled, leaving just the side name.
            currentSide = (side == null) ? sideTypes.get(0) : side;
            sideLabel.setText(currentSide.getName());
            Color bg = LAFSettings.getOrderColors().getTradeButtonBgColor(currentSide.getID());
            Color fg = LAFSettings.getOrderColors().getTradeButtonFgColor(currentSide.getID());
            button.setBackground(bg);
            button.setForeground(fg);
            Icon icon = sideIcons.get(currentSide);
            boolean colorChanged = false;
            if (icon != null && icon instanceof NSVGIcon && fg != null) {
                colorChanged = !fg.equals(((NSVGIcon) icon).getOverrideColor());
            }
            if ((icon == null && !sideIcons.containsKey(currentSide)) || colorChanged) {
                icon = ImageUtil.loadNSVGIcon(
                        "/com/rentazo/fa/resources/images/SVG/collapsed.svg", 9, fg, true);
                sideIcons.put(currentSide, icon);
            }
            button.setIcon(icon);
            button.setEnabled(enableToggle);
            button.setVisible(enableToggle);
        }


        /**
         * Cycles sides the same way as the first style and then refreshes the market buttons bound
         * to the side.
         */
        private void toggleSide() {
            if (!enableToggle) {
                return;
            }
            int index = sideTypes.indexOf(currentSide);
            if (index != -1) {
                index++;
                if (index >= sideTypes.size()) {
                    index = 0;
                }
                setCurrentSide(sideTypes.get(index));
            } else {
                setCurrentSide(null);
            }

            // notify the side plus price buttons since they may
            // have values bound to the trade type button
            ClickPadView.this.updateSidePlusPriceButtons();
        }


    }


    /**
     * Two checkboxes choosing where the order size comes from: the level size, the level sweep
     * (total) size, or neither, which means the ticket field. At most one is ticked at a time.
     */
    private class OrderSizeTypeField
            extends JPanel
            implements ActionListener {
        private HighlightCheckBox levelSizeCheckbox = new HighlightCheckBox("Use Level Size");
        private HighlightCheckBox levelSweepSizeCheckBox = new HighlightCheckBox("Use Total Size");

        public OrderSizeTypeField() {
            super();
            initCheckBox(levelSizeCheckbox);
            initCheckBox(levelSweepSizeCheckBox);

            levelSizeCheckbox.setToolTipText("Use Level ASize/BSize for Order Size");
            levelSweepSizeCheckBox.setToolTipText("Use Level Sweep ASize/BSize for Order Size");

            // One column with the two checkboxes stacked and no gap between them.
            FormLayout fl = new FormLayout("left:default:grow", "default, 0dlu, default");
            setLayout(fl);
            add(levelSizeCheckbox, cell.xy(1, 1));
            add(levelSweepSizeCheckBox, cell.xy(1, 3));

            levelSizeCheckbox.addActionListener(this);
            levelSweepSizeCheckBox.addActionListener(this);
        }

        // need to explicitely dispose these to remove listeners and prevent memory leaks
        void dispose() {
            levelSizeCheckbox.removeActionListener(this);
            levelSweepSizeCheckBox.removeActionListener(this);
            levelSizeCheckbox.dispose();
            levelSweepSizeCheckBox.dispose();
        }

        public void actionPerformed(ActionEvent e) {
            // only one of these toggles can be selected at a time
            Object src = e.getSource();
            if (src == levelSizeCheckbox) {
                if (levelSizeCheckbox.isSelected()) {
                    levelSweepSizeCheckBox.setSelected(false);
                }
            } else if (src == levelSweepSizeCheckBox) {
                if (levelSweepSizeCheckBox.isSelected()) {
                    levelSizeCheckbox.setSelected(false);
                }
            }
            // now repaint the spinner field (necessary since the spinner does not listen to the level size checkbox changes)
            ClickPadView.this.sizeField.repaint();
            // Market buttons are only enabled for ticket size, so they are refreshed after every
            // change of the choice.
            ClickPadView.this.updateSidePlusPriceButtons();
        }

        /**
         * Returns to ticket size by unticking both boxes; the spinner is repainted so its strike
         * line disappears.
         */
        public void clearUseLevels() {
            levelSizeCheckbox.setSelected(false); // make sure is deselected
            levelSweepSizeCheckBox.setSelected(false);
            // now repaint the spinner field (necessary since the spinner does not listen to the level size checkbox changes)
            ClickPadView.this.sizeField.repaint();
        }

        /**
         * Used when a layout is loaded; any value other than the two level types, including null,
         * leaves both unticked, which is ticket size.
         */
        public void setOrderSizeType(DepthOrderData.OrderSizeType sizeType) {
            levelSizeCheckbox.setSelected(false); // make sure is deselected
            levelSweepSizeCheckBox.setSelected(false);
            if (DepthOrderData.OrderSizeType.LEVEL_SIZE == sizeType) {
                levelSizeCheckbox.setSelected(true);
            } else if (DepthOrderData.OrderSizeType.LEVEL_SWEEP_SIZE == sizeType) {
                levelSweepSizeCheckBox.setSelected(true);
            }

            // now repaint the spinner field (necessary since the spinner does not listen to the level size checkbox changes)
            ClickPadView.this.sizeField.repaint();
        }

        /**
         * If both boxes were somehow ticked, level size wins.
         */
        public DepthOrderData.OrderSizeType getOrderSizeType() {
            if (levelSizeCheckbox.isSelected()) {
                return DepthOrderData.OrderSizeType.LEVEL_SIZE;
            } else if (levelSweepSizeCheckBox.isSelected()) {
                return DepthOrderData.OrderSizeType.LEVEL_SWEEP_SIZE;
            } else {
                return DepthOrderData.OrderSizeType.TICKET_SIZE;
            }
        }
    }


    /**
     * Size spinner that draws a horizontal line through its text while a level size mode is on,
     * showing that the typed value is not the size in use.
     */
    private class MySizeSpinner extends SpinnerSkin.StyledSizeSpinner {
        private SpinnerSkin.Style localStyle = null;
        private Color levelSizeColor = null;

        public MySizeSpinner(SpinnerSkin.Style style, int columns) {
            super(style, columns);
            localStyle = style;

            levelSizeColor = getUseLevelSizeColor();

            super.setStyle(style);
        }

        public void setStyle(SpinnerSkin.Style style) {
            localStyle = style;
            super.setStyle(style);
        }


        /**
         * The line runs at mid-height from x=5 to width-3, or width-6 for the big button style;
         * the system look and feel widens it by one pixel on each side. A text field 80 wide gives
         * a line from 5 to 77.
         */
        public void paint(Graphics g) {
            super.paint(g);
            if (ClickPadView.this.orderSizeTypeField != null &&
                    ClickPadView.this.orderSizeTypeField.getOrderSizeType() != DepthOrderData.OrderSizeType.TICKET_SIZE) {
                Graphics2D g2d = ((Graphics2D) g);
                Composite origComposite = g2d.getComposite();
                g.setColor(levelSizeColor);
                JTextField field = super.getTextField();
                int w = field.getWidth();
                int x1 = 5;
                int x2 = w - 3;
                if (localStyle == SpinnerSkin.Style.VERTICAL_BIG_BUTTONS) {
                    x2 = w - 6;
                }
                if (LAFSettings.isSystemLookAndFeel()) {
                    x1--;
                    x2++;
                }
                int h = getHeight();
                int y = (h + 1) / 2;
                // Skipped when the field is too narrow: width 7 gives x2 = 4, which is not past x1
                // = 5.
                if (x2 > x1) {
                    // draw the level size line so it looks "lighter"
                    g2d.setComposite(AlphaComposite.SrcOver.derive(0.6f));
                    g.drawLine(x1, y, x2, y);
                    g2d.setComposite(AlphaComposite.SrcOver.derive(0.3f));
                    g.drawLine(x1, y - 1, x2, y - 1); // draw surrounding lines up and down
                    g.drawLine(x1, y + 1, x2, y + 1);
                }
                // restore composite
                g2d.setComposite(origComposite);
            }
        }

    }

    /**
     * Checkbox that gets a purple tinted background and a double border while ticked, so an active
     * level size mode stands out.
     */
    private class HighlightCheckBox
            extends JCheckBox
            implements ActionListener {

        private Color selectedBgColor = null;
        private Color borderColor1 = null;
        private Color borderColor2 = null;

        /**
         * Makes dispose safe to call more than once; only the first call removes the listener.
         */
        private final AtomicBoolean disposed = new AtomicBoolean(false);


        /**
         * A trailing space is added to the text as padding before the border.
         */
        HighlightCheckBox(String text) {
            super(text + " ");
            NSwingUtils.setOpaque(this, true);
            NSwingUtils.setMargin(this, new Insets(2, 2, 2, 3));
            setIconTextGap(3);
            Color levelSizeColor = getUseLevelSizeColor();

            // derive the border color from the level size color
            borderColor1 = LAFTheme.blendColor(LAFSettings.getPanelBgColor(), levelSizeColor, 0.2, 0.8);
            // The outer border blends panel background and level colour with weights 0.2 and 0.8,
            // the inner one half and half.
            borderColor2 = LAFTheme.blendColor(LAFSettings.getPanelBgColor(), levelSizeColor, 0.5, 0.5);

            // calculate the bg color from a purple tint that darkens as the panel gets lighter
            Color panelBg = LAFSettings.getPanelBgColor();
            // The tint's blue is 180 minus a third of the panel luminosity, with green at 20% and
            // red at 80% of that; luminosity 240 gives blue 100, green 20, red 80. The ticked
            // background then blends panel and tint at 0.8 and 0.2.
            int lum = ImageUtil.getLuminosity(panelBg);
            int B = 180 - (lum / 3);
            int G = (int) (B * 0.2);
            int R = (int) (B * 0.8);
            Color tint = new Color(R, G, B);
            selectedBgColor = LAFTheme.blendColor(panelBg, tint, 0.8, 0.2);

            setVisible(true);
            setEnabled(true);
            setSelected(false);
            addActionListener(this);
            updateBgColor();
        }

        public void dispose() {
            if (disposed.compareAndSet(false, true)) {
                removeActionListener(this);
            }
        }

        /**
         * Recolours on programmatic changes too, so setOrderSizeType and clearUseLevels update the
         * look.
         */
        @Override
        public void setSelected(boolean flag) {
            super.setSelected(flag);
            updateBgColor();
        }

        public void actionPerformed(ActionEvent e) {
            updateBgColor();
        }

        private void updateBgColor() {
            setBackground(getBgColor(isSelected()));
        }

        private Color getBgColor(boolean isSelected) {
            Color bgColor = null;
            if (isSelected) {
                bgColor = selectedBgColor;
            } else {
                bgColor = LAFSettings.getPanelBgColor();
            }
            return bgColor;
        }

        /**
         * A box with no size yet is not painted at all; a ticked box gets an outer rectangle at
         * the edge and an inner one inset by 1 pixel.
         */
        public void paint(Graphics g) {
            int w = getWidth();
            int h = getHeight();
            if (w <= 0 || h <= 0) {
                return; // wait until it has width and height
            }

            super.paint(g);

            if (isSelected()) {
                Graphics2D g2d = (Graphics2D) g;
                g2d.setColor(borderColor1);
                g2d.drawRect(0, 0, w - 1, h - 1);
                g2d.setColor(borderColor2);
                g2d.drawRect(1, 1, w - 3, h - 3);
            }
        }

    }


    private Color getUseLevelSizeColor() {
        return LEVEL_SIZE_COLOR;
    }

    /**
     * After the base copy, the depth trading override flag and each verification key with the
     * ".depthTradingOverride" suffix are copied too, so the local defaults carry them as well.
     */
    protected void copyGlobalDefaultsToLocal(OrderEntryDefaults globalDefaults) {
        super.copyGlobalDefaultsToLocal(globalDefaults);
        OrderEntryDefaults localDefaults = getDefaults();

        // now copy the depth trading override values into the local defaults
        String suffix = ".depthTradingOverride";
        copyProp(globalDefaults, localDefaults, "oe.key.depthTradingOverride.enabled", null);
        copyProp(globalDefaults, localDefaults, "oe.key.requireVerification" + suffix, null);
        copyProp(globalDefaults, localDefaults, "oe.key.requireVerification.allOrders" + suffix, null);
        copyProp(globalDefaults, localDefaults, "oe.key.requireVerification.futureSpreads" + suffix, null);
        copyProp(globalDefaults, localDefaults, "oe.key.requireVerification.cancels" + suffix, null);
        copyProp(globalDefaults, localDefaults, "oe.key.requireVerification.onOrderModify" + suffix, null);
        copyProp(globalDefaults, localDefaults, "oe.key.requirePriceVerification" + suffix, null);
        copyProp(globalDefaults, localDefaults, "oe.key.priceVerificationPercent" + suffix, null);
        copyProp(globalDefaults, localDefaults, "oe.key.doNotAlertOutOfMoney" + suffix, null);
        copyProp(globalDefaults, localDefaults, "oe.key.requireTickVerification" + suffix, null);
        copyProp(globalDefaults, localDefaults, "oe.key.priceVerificationTick" + suffix, null);
        copyProp(globalDefaults, localDefaults, "oe.key.doNotAlertOutOfMoneyTick" + suffix, null);
        copyProp(globalDefaults, localDefaults, "oe.key.requireSizeVerification" + suffix, null);
        copyProp(globalDefaults, localDefaults, "oe.key.requireSizeVerification.options" + suffix, null);
        copyProp(globalDefaults, localDefaults, "oe.key.requireSizeVerification.futures" + suffix, null);
        copyProp(globalDefaults, localDefaults, "oe.key.sizeVerificationAmount" + suffix, null);
        copyProp(globalDefaults, localDefaults, "oe.key.sizeVerificationAmount.options" + suffix, null);
        copyProp(globalDefaults, localDefaults, "oe.key.sizeVerificationAmount.futures" + suffix, null);
    }


    /**
     * Refreshes text, colour and enabled state of every registered side button.
     */
    protected void updateSidePlusPriceButtons() {
        if (sidePlusPriceButtons != null) {
            for (SidePlusPriceButton button : sidePlusPriceButtons) {
                button.updateState();
            }
        }
    }
    /**
     * Market buttons for side 1 and side 2 with order type 0 and no price button, which makes them
     * market buttons.
     */
    protected final SidePlusPriceButton buyMktButton = new SidePlusPriceButton( 1, 0 );
    protected final SidePlusPriceButton sellMktButton = new SidePlusPriceButton( 2, 0 );

    // Option support.  Must know which way to execute options
    private final JComboBox underlierPosCombo = new JComboBox<>();
    /**
     * Open/close and covered/uncovered choices sent with option orders.
     */
    private final JComboBox optionPosCombo = new JComboBox<>();
	// used for disabling open/close combo's based upon previous order and user
	// interaction
	private boolean openPosEnabled = true;
    /**
     * Cleared by doTargetOptionPositionOverride when a target fixes the option position to the
     * other value.
     */
    private boolean closePosEnabled = true;

    /**
     * Null after dispose; several methods check it before use.
     */
    private DepthTradeToolBar depthToolBar = null;
    /**
     * Holder whose content setStyleCustomTicket replaces on every style change.
     */
    private final JPanel mainStylePanel = new JPanel();
    /**
     * Layer UI for the send wave; set only when the ticket enables the visual effect.
     */
    private OECustomTicketSweepOverWaveLayerUI sweepOverLayerUI = null;
	/**
	 * Target handed over by the symbol field in changeSymbol; the cycled-target helpers read it
	 * while defaults are applied, and it is cleared again before changeSymbol ends.
	 */
	private NTarget cycledTarget = null;
	// need to store fields from symbol that set defaults when we selected a
	// target
	private SymbolData targetHasSetDefaultsSymbolData = null;

	/**
	 * Loads the strategy list used for pegged orders at the selected destination, with a custom
	 * destination supplying its parent field and name; for destination kind 2 a fixed strategy is
	 * preselected by name.
	 */
	private void updateSubDestinationsForIncaPegging() {
		OEFieldDestination destField = null;
		String destName = null;
		final Object obj = destinationCombo.getSelectedItem();
		if (obj instanceof OEFieldDestination) {
			destField = (OEFieldDestination) obj;
			destName = destField.getDestination();
		}
		if (isCustomDest) {
			destField = customDestParent;
			destName = customDestName;
		}
		if (destField != null) {
			// get list of strategies for Inca Pegging
			final AlgoStrategyList list = AlgoStrategyUtil
					.getStrategyListForIncaPegging(destName,
							getSubscribedSymbolData());
			strategyCombo.setAlgoStrategyList(list);
			if (destinationIs(2)) {
				strategyCombo.setSelectedItem("Brut-Out");
			}
		} else {
			// else just get a list of strategies that use this parent
			// destination (i.e. no pegging)
			final AlgoStrategyList list = new AlgoStrategyList(destName,
					getSubscribedSymbolData());
			strategyCombo.setAlgoStrategyList(list);
		}
	}

	/**
	 * Here we simply notify plugins about target change.<br>
	 * {@link #updateSelectedTarget(NTarget,boolean, boolean) This} one
	 * performs the necessary UI updates.
	 */
	@Override
	public void targetChanged(final NTarget target) {
		// Event 12 carrying the target goes to plugins only when shouldProcessCycledTarget accepts
		// it.
		if (shouldProcessCycledTarget(target, false)) {
			notifyPlugins(this, new AutoPluginActionEvent(this, 12, target));
		}
	}

	/**
	 * Applies the selected target to the ticket. The account switches to the target's when
	 * tms.overrideDefaultAccount is on; the field overrides run only when processOverridePrefs is
	 * true and the account matches or was overridden. Each override has its own tms flag, with the
	 * order note on by default and custom text off. Event 13 is sent in every case, even for null.
	 */
	@Override
	public void updateSelectedTarget(final NTarget selectedTarget,
			final boolean processOverridePrefs,
			final boolean isTargetSelectionChanged) {
		if (selectedTarget == null) {
			StringOut.println("updateSelectedTarget: null");
		} else {
			final boolean doAccountOverride = getDefaults()
					.getBooleanProperty(null, "tms.overrideDefaultAccount",
							false);
			final String targetAccount = selectedTarget.getAccount();
			final boolean accountsMatch = doesTargetAccountMatchCurrent(targetAccount);

			// keep track of symbol data so we can give accurate comment on if
			// dest. update needed
			targetHasSetDefaultsSymbolData = selectedTarget.getSymbolData();

			StringOut.println("updateSelectedTarget: "
					+ selectedTarget.getSide() + ", "
					+ selectedTarget.getOrderLeaves() + ", "
					+ selectedTarget.getPreferredSymbol() + ", "
					+ selectedTarget.getAccount());
			updateSideButtonsWithTarget(selectedTarget); // always
			// here
			if (doAccountOverride || accountsMatch) {
				// A failed account switch is only logged, and the overrides that follow still run.
				if (doAccountOverride && !accountsMatch) {
					try {
						StringOut.println("Setting target account: "
								+ targetAccount);
						accountComboBox.setSelectedAccount(targetAccount,
								targetAccount);
					} catch (final Exception e) {
						StringOut.println("Unable to set target account", e);
					}
				}
				if (processOverridePrefs) {
					final boolean doQuantityOverride = getDefaults()
							.getBooleanProperty(
									null,
									"tms.overrideQuantity",
									false);
					final boolean doQuantityMinimum = getDefaults()
							.getBooleanProperty(
									null,
									"tms.overrideQuantity.minimum",
									false);
					final boolean doDestOverride = getDefaults()
							.getBooleanProperty(
									null,
									"tms.overrideDestWithTarget",
									false);
					final boolean doExpireOverride = getDefaults()
							.getBooleanProperty(
									null,
									"tms.overrideExpireWithTarget",
									false);
					// order note override is "on" by default
					final boolean doOrderNoteOveride = getDefaults()
							.getBooleanProperty(
									null,
									"tms.overrideOrderNoteWithTarget",
									true);
					final boolean doCustomTextOveride = getDefaults()
					// override of custom text is "off" by default
							.getBooleanProperty(
									null,
									"tms.overrideCustomTextWithTarget",
									false);
					// don't mess with the size field if we are editing it!
					if (doQuantityOverride && !isSizeBeingEdited) {
						doTargetSizeOverride(selectedTarget, doQuantityMinimum);
					}
					if (doDestOverride) {
						doTargetDestinationOverride(selectedTarget);
					}
					if (doExpireOverride) {
						doTargetExpiresOverride(selectedTarget);
					}
					// sub account override is a default setting not available
					// via a user
					// preference
					// so we process this whether the account is being
					// overridden or not
					doTargetSubAccountOverride(selectedTarget);
					if (doCustomTextOveride) {
						doTargetCustomTextOverride(selectedTarget);
					}
					if (doOrderNoteOveride) {
						doTargetMemoOverride(selectedTarget);
					}
					// The clearing broker is set later on the event thread, after the other
					// overrides.
					if (FeatureData.useClearingBroker()) {
						SwingUtilities
								.invokeLater(new Runnable() {
									@Override
									public void run() {
										doDepthTradeClearingBrokerOverride(selectedTarget);
									}
								});
					}
					doTargetOptionPositionOverride(selectedTarget);
					doTargetUnderlierPositionOverride(selectedTarget);
					// Settlement overrides only run when the ticket shows the matching field.
					if (isLayoutFieldUsed("field.settlement.currency")) {
						doSettleCcyOverride(selectedTarget);
					}
					if (isLayoutFieldUsed("field.settlementtype.combo")) {
						doSettlementTypeOverride(selectedTarget);
					}
				}
			}
		}
		notifyPlugins(this, new AutoPluginActionEvent(this, 13,
				selectedTarget));
		notifyOKButton();
	}

	/**
	 * Reapplies the configured target overrides to the order entry fields.
	 * 
	 * @param target
	 */
	private void recheckTargetOverrides(NTarget target) {
		if (target == null) {
			return;
		}
		// Unlike updateSelectedTarget, this also applies the price override and changes the
		// account only when the target's account is non-empty and different; changeSymbol calls it
		// for the cycled target.
		if (!shouldDoCycledTargetOverrides(target, false)) {
			return;
		}

		final boolean doAccountOverride = getDefaults().getBooleanProperty(
				null, "tms.overrideDefaultAccount", false);
		final boolean doPriceOverride = getDefaults().getBooleanProperty(null,
				"tms.overridePriceWithTarget", false);
		final boolean doQuantityOverride = getDefaults().getBooleanProperty(
				null, "tms.overrideQuantity", false);
		final boolean doQuantityMinimum = getDefaults().getBooleanProperty(
				null, "tms.overrideQuantity.minimum", false);
		final boolean doDestOverride = getDefaults().getBooleanProperty(null,
				"tms.overrideDestWithTarget", false);
		final boolean doExpireOverride = getDefaults().getBooleanProperty(null,
				"tms.overrideExpireWithTarget", false);
		// order note override is "on" by default
		final boolean doOrderNoteOveride = getDefaults().getBooleanProperty(
				null, "tms.overrideOrderNoteWithTarget",
				true);
		final boolean doCustomTextOveride = getDefaults()
				// override of custom text is "off" by default
				.getBooleanProperty(null,
						"tms.overrideCustomTextWithTarget",
						false);
		// //////////////////////////////////////////////////////
		// / process the account
		// ----------------------------------------------------------------------------------------
		if (doAccountOverride) {
			try {
				final String targetAccount = target.getAccount();
				final boolean sameAccounts = doesTargetAccountMatchCurrent(targetAccount);
				if (Util.isNotEmpty(targetAccount) && !sameAccounts) {
					StringOut.println("Setting target account: "
							+ targetAccount);
					accountComboBox.setSelectedAccount(targetAccount,
							targetAccount);
				}
			} catch (final Exception e) {
				StringOut.println("Unable to set target account", e);
			}
		}
		// don't mess with the size field if we are editing it!
		if (doQuantityOverride && !isSizeBeingEdited) {
			doTargetSizeOverride(target, doQuantityMinimum);
		}
		if (doDestOverride) {
			doTargetDestinationOverride(target);
		}
		if (doPriceOverride) {
			doTargetPriceOverride(target);
		}
		if (doExpireOverride) {
			doTargetExpiresOverride(target);
		}
		// sub account override is a default setting not available via a user
		// preference
		// so we process this whether the account is being overridden or not
		doTargetSubAccountOverride(target);
		if (doCustomTextOveride) {
			doTargetCustomTextOverride(target);
		}
		if (doOrderNoteOveride) {
			doTargetMemoOverride(target);
		}
		doTargetOptionPositionOverride(target);
		doTargetUnderlierPositionOverride(target);
		if (FeatureData.useClearingBroker()) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					doDepthTradeClearingBrokerOverride(target);
				}
			});
		}
	}

	/**
	 * Uses the target's leaves quantity; with the minimum option it takes the smaller of that and
	 * oe.default.initialSize, so leaves 1000 and a default of 200 give 200. Negative results
	 * become 0.
	 */
	private void doTargetSizeOverride(final NTarget target,
			final boolean useMinimumValue) {
		if (target == null) {
			return;
		}
		int newSize = target.getLeavesQuantity();
		final int minSize = newSize;
		// process overrides for minimum value
		if (useMinimumValue) {
			final OrderDefaultSet defaultSet = getDefaults().getOrderDefaultSet(
					getSetID());
			if (defaultSet != null) {
				final String sizeString = CustomDefaultsUtil.getStringProperty(
						getSymbolData(), getDefaults(), defaultSet,
						"oe.default.initialSize");
				if (sizeString != null) {
					// The default is parsed as a double and truncated, so "150.9" gives 150; a
					// non-numeric value throws NumberFormatException.
					final int defaultSize = Double.valueOf(sizeString)
							.intValue();
					newSize = Math.min(minSize, defaultSize);
				}
			}
		}
		if (newSize < 0) {
			newSize = 0;
		}
		sizeField.setValue(Integer.valueOf(newSize));
	}

	/**
	 * A non-zero target price marks a limit target and switches the order type to LMT; without a
	 * destination the type list is first replaced by LMT alone so the selection has an item to
	 * match.
	 */
	private void doTargetPriceOverride(final NTarget target) {
		if (target == null) {
			return;
		}
		final double targetPrice = target.getPrice();
		final boolean targetIsLMT = targetPrice != 0.0d;
		final int overridePriceMode = getDefaults().getIntProperty(null,
				"tms.overridePriceMode", 0);
		if (overridePriceMode == 1
				&& !targetIsLMT) {
			return;
		}
		if (targetIsLMT) {
			if (!isDestinationSelected()) {
				// set the valid list if we don't have a destination
				final OEFieldOrderType tmpField = new OEFieldOrderType("LMT");
				final Vector<OEFieldOrderType> tmpList = new Vector<OEFieldOrderType>();
				tmpList.add(tmpField);
				orderTypeField.setOrderTypeList(tmpList);
			}
			// set the actual order type
			orderTypeField.setSelectedItem("LMT");
		}
	}

	/**
	 * Delegates to the base class with this ticket's destination and strategy combos.
	 */
	private void doTargetDestinationOverride(final NTarget target) {
		super.doTargetDestinationOverride(target, false, destinationCombo,
				strategyCombo);
	}

	private void doTargetExpiresOverride(final NTarget target) {
		if (target == null || target.getOEMessage() == null) {
			return;
		}
		expiresField.doTargetExpiresOverride(target);
	}

	/**
	 * Uses the note from field 1320, one of the two memo fields the message provider writes, when
	 * the memo is on the layout and the target has it; otherwise the default memo is restored.
	 */
	private void doTargetMemoOverride(final NTarget target) {
		if (target == null || target.getOEMessage() == null) {
			return;
		}
		boolean doSelectDefault = true;
		if (isLayoutFieldUsed("field.memo")) {
			final OEField field = target.getOEMessage().findField(1320);
			if (field != null) {
				doSelectDefault = false;
				final String externalNote = field.getDisplayString();
				memoTextField.setText(externalNote);
				memoTextField.setCaretPosition(0); // so I can see the START of
				// a note
			}
		}
		if (doSelectDefault) {
			setDefaultMemoField();
		}
	}

	/**
	 * Delegates matching to the combo and then refreshes memo and custom texts from the chosen
	 * sub-account.
	 */
	private void doTargetSubAccountOverride(final NTarget target) {
		if (target == null || target.getOEMessage() == null) {
			return;
		}
		if (isLayoutFieldUsed("field.subAccount")) {
			// sub account will check to see if this target has a sub account,
			// and then
			// select the matching item or set to none.
			subAccountCombo.doTargetSubAccountOverride(target);
			updateSubAccountDependentFields();
		}
	}

	/**
	 * @param target
	 * @return The targetOption we parsed, null if none.
	 */
	private TargetOption doTargetOptionPositionOverride(final NTarget target) {
		// A null target unlocks both open and close. For an option target with a position string,
		// CLOSE in any case selects Close and any other text selects Open, and the other position
		// is marked disabled.
		if (target == null) {
			openPosEnabled = true;
			closePosEnabled = true;
			return null;
		}
		if (!shouldProcessCycledTarget(target, false)) {
			return null;
		}
		// note that I must reset these for NON OPTIONS SYMBOLS!
		openPosEnabled = true;
		closePosEnabled = true;
		TargetOption targetOption = null;
		final SymbolData sd = target.getSymbolData();
		if (sd != null && sd.isOption()) {
			final String targetOptionPos = target.getOEMessage().getString(
					36944);
			if (targetOptionPos != null) {
				targetOption = TargetOption.OPEN;
				if (TargetOption.CLOSE.getText().equalsIgnoreCase(targetOptionPos)) {
					targetOption = TargetOption.CLOSE;
				}
			}
		}
		if (targetOption != null) {
			switch (targetOption) {
			case OPEN: {
				optionPosCombo.setSelectedItem(OptionsStrings.OPEN_LABEL);
				openPosEnabled = true;
				closePosEnabled = false;
				break;
			}
			case CLOSE: {
				optionPosCombo.setSelectedItem(OptionsStrings.CLOSE_LABEL);
				openPosEnabled = false;
				closePosEnabled = true;
				break;
			}
			default:
				break;
			}
		}
		return targetOption;
	}

	/**
	 * Field 395 holds the covered flag that setUnderlierPosition writes: 1 selects Uncovered, any
	 * other value Covered. Non-option targets are ignored.
	 */
	private void doTargetUnderlierPositionOverride(final NTarget target) {
		if (target == null) {
			return;
		}
		if (!shouldProcessCycledTarget(target, false)) {
			return;
		}
		final SymbolData sd = target.getSymbolData();
		if (sd == null || !sd.isOption()) {
			return;
		}
		final OEField field = target.getOEMessage().findField(395);
		if (field instanceof OEFieldLong) {
			final int fieldValue = ((OEFieldLong) field).getInteger();
			String fieldStr = OptionsStrings.COVER_FULL_LABEL;
			if (fieldValue == 1) {
				fieldStr = OptionsStrings.UNCOVER_FULL_LABEL;
			}
			underlierPosCombo.setSelectedItem(fieldStr);
		}
	}

	/**
	 * set all custom text fields for modify orders
	 * 
	 * @param target
	 */
	private void doTargetCustomTextOverride(final NTarget target) {
		// Fields 280, 283 and 284 of the target message fill custom texts 1, 2 and 3.
		if (target == null || target.getOEMessage() == null) {
			return;
		}
		setCustomTextFromOEField(customText1, target.getOEMessage()
				.findField(280));
		setCustomTextFromOEField(customText2, target.getOEMessage()
				.findField(283));
		setCustomTextFromOEField(customText3, target.getOEMessage()
				.findField(284));
	}

	/**
	 * Same rule as doTargetSizeOverride for the cycled target, except the preference is read as an
	 * int with -1 meaning unset. Without a target, without the override or while the size is being
	 * edited, defaultSize comes back unchanged; leaves 800, preference 300 and the minimum option
	 * give 300.
	 */
	private int getCycledTargetOrDefaultSize(final int defaultSize) {
		Integer size = null;
		final NTarget target = cycledTarget;
		if (shouldDoCycledTargetOverrides(target, false)) {
			final OrderEntryDefaults defaults = getDefaults();
			final boolean doQuantityOverride = defaults.getBooleanProperty(null,
					"tms.overrideQuantity", false);
			final boolean doQuantityMinimum = defaults.getBooleanProperty(null,
					"tms.overrideQuantity.minimum", false);
			// don't mess with the size field if we are editing it!
			if (doQuantityOverride && !isSizeBeingEdited) {
				final int targetLeavesSize = target.getLeavesQuantity();
				size = Integer.valueOf(targetLeavesSize);
				if (doQuantityMinimum) {
					final OrderDefaultSet defaultSet = defaults
							.getOrderDefaultSet(getSetID());
					if (defaultSet != null) {
						final int prefSize = CustomDefaultsUtil
								.getIntProperty(getSymbolData(), defaults,
										defaultSet,
										"oe.default.initialSize",
										-1);
						if (prefSize >= 0) {
							final int newSize = Math.min(targetLeavesSize,
									prefSize);
							size = Integer.valueOf(newSize);
						}
					}
				}
			}
		}
		if (size == null) {
			// use incoming default if no preference or target
			size = Integer.valueOf(defaultSize);
		} else {
			if (size.intValue() < 0) {
				size = Integer.valueOf(0);
			}
		}
		return size.intValue();
	}

	/**
	 * The target's account replaces the default only when the override is on and the account is
	 * not empty.
	 */
	private String getCycledTargetOrDefaultAccount(final String defaultAccount) {
		String account = null;
		final NTarget target = cycledTarget;
		if (shouldDoCycledTargetOverrides(target, false)) {
			final OrderEntryDefaults defaults = getDefaults();
			final boolean overrideAccount = defaults.getBooleanProperty(null,
					"tms.overrideDefaultAccount", false);
			if (overrideAccount) {
				account = target.getAccount();
			}
		}
		if (Util.isEmpty(account)) {
			// use incoming default if no preference or target
			account = defaultAccount;
		}
		return account;
	}

	@Override
	public void updateSideButtonsWithTarget(final NTarget selectedSubTarget) {
		// no-op
	}

	// ////////////////////////////////////////////////////////
	// //////////// service methods /////////////////
	// ////////////////////////////////////////////////////////

	private boolean isDestinationSelected() {
		// The None entry counts as no destination.
		final Object obj = destinationCombo.getSelectedItem();
		if (obj != null && !OrderEntryStrings.NONE_STRING.equals(obj)) {
			return true;
		}
		return false;
	}

	// ////////////////////////////////////////////
	// ////// Service Methods to titles //////////
	// ////////////////////////////////////////////
	@Override
	protected void setTitle(final String title) {
		super.setTitle(title);
	}

	@Override
	protected String getTitle() {
		return super.getTitle();
	}

	// /////////////////////////////////////////////////////////////////
	// //////////// PUBLIC SERVICE METHODS ///////////////
	// /////////////////////////////////////////////////////////////////

	@Override
	public void setAccount(final OEMessage message) {
		super.setAccount(message);
	}

	@Override
	public void setAccount(final OEMessageAccount account) {
		// Null accounts are ignored; otherwise the sub-account list is rebuilt and the account's
		// default sub-account applied.
		if (account != null) {
			super.setAccountInfo(account);
			populateSubAccountCombo();
			setAcctDefaultSubAccount();
		}
	}

	@Override
	public void setAccount(final String accountName) {
		super.setAccount(accountName);
	}

	@Override
	public void oeViewLockedChanged(final boolean locked, final Object source) {
		// Broadcasts that came from this view are ignored.
		if (source == this) {
			return;
		}
		// only do the toolbar if for some reason the toolbar is available
		final OEToolBar toolBar = getToolBar();
		if (toolBar != null) {
			toolBar.setWindowLayoutLocked(locked);
		}
	}

	@Override
	public void oeViewToolBarVisible(final boolean visible, final Object source) {
		if (source == this) {
			return;
		}
		// Toggles only when the current visibility differs, so a repeated notice does not flip the
		// toolbar back.
		if (super.isToolBarVisible() != visible)
		{
			super.toggleToolBar();
		}
	}

	// ////////////////////////////////////////////
	// /////// Service Methods to field //////////
	// ////////////////////////////////////////////
	private void initCheckBox(final JCheckBox checkbox) {
		// Removes the checkbox's border and margin so it lines up with labels.
		checkbox.setBorder(BorderFactory.createEmptyBorder());
		checkbox.setMargin(new Insets(0, 0, 0, 0));
	}

	/**
	 * Resets the ticket to empty values; the symbol text is only cleared when clearSymbol is true.
	 * changeSymbol passes false for symbols that only support click trading.
	 */
	private void clearAllFields(final boolean clearSymbol) {
		if (clearSymbol) {
			symbolField.setText("");
			updateSymbolDescription(null);
		}
		sizeField.setValue(Double.valueOf(0.d));
		displaySizeField.setValue(0.);
		destinationCombo.setSelectedItem(OrderEntryStrings.NONE_STRING);
		bidPriceButton.setPrice(0.0, " ");
		askPriceButton.setPrice(0.0, " ");
		lastPriceButton.setPrice(0.0, " ");
		customText1.setText("");
		customText2.setText("");
		customText3.setText("");
		memoTextField.setText("");
		subAccountCombo.setSelectedIndex(-1);
		complianceOverrideCheckBox.setSelected(false);
		jcbHeld.setHeld(false);
		buyTradeTypeToggle.resetSide();
		sellTradeTypeToggle.resetSide();
		updateSidePlusPriceButtons();
		updateOptionState(false); // this is where option fields are cleared!!
	}

	/**
	 * Enable or disable the options combos
	 * 
	 * @param isOption
	 */
	private void updateOptionState(final boolean isOption) {
		// Leaving option mode also clears both selections.
		if (!isOption) {
			optionPosCombo.setSelectedIndex(-1);
			underlierPosCombo.setSelectedIndex(-1);
		}
		optionPosLabel.setEnabled(isOption);
		optionPosCombo.setEnabled(isOption);
		underlierPosLabel.setEnabled(isOption);
		underlierPosCombo.setEnabled(isOption);
	}

	private void enableDisplaySize(final OEFieldDestination dest) {
		// update the display size for the destination without resetting its
		// defaults
		updateDisplaySize(dest, false);
	}

	/**
	 * Enables or disables the five cancel buttons together.
	 */
	protected void enableSendButtons(final boolean enable) {
		jbCancelLast.setEnabled(enable);
		jbCancelSymbol.setEnabled(enable);
		jbCancelAll.setEnabled(enable);
		jbCancelSymbolBuys.setEnabled(enable);
		jbCancelSymbolSells.setEnabled(enable);
	}
    /**
     * Constant false: this ticket never edits an existing order.
     */
    private final boolean isChangeTicket = false;
    private boolean initializing = true;
    /**
     * Set by updateExDestList when the destination offers instructions rather than strategies; it
     * picks the label text.
     */
    private boolean exDestIsInstruction = false;
    /**
     * Raised by doOrderTicketUpdateDestAction while it sets the destination;
     * updateSubAccountDependentFields reads it.
     */
    private boolean inOrderTicketUpdateDestAction = false;

    //View Style and Custom Ticket Fields
    private ViewStyle viewStyle = DEFAULT_VIEW_STYLE;
    /**
     * The ticket definition used for layout; never null once setViewStyle has run.
     */
    private OECustomTicket customTicket = null;
    private boolean wizardCustomTicket = false; // True while the config wizard is editing the custom ticket

	/**
	 * Chooses the ticket definition for the style and rebuilds the panel from it. A custom style
	 * looks up its ticket by key, except during init, and falls back to the default style when the
	 * key no longer resolves; built-in styles load fixed definitions. In wizard mode the wizard's
	 * ticket is kept and the style forced to CUSTOM.
	 */
	private void setViewStyle(ViewStyle style, String customTicketKey, boolean init)
	{
		if (!wizardCustomTicket)
		{
			if(style == ViewStyle.CUSTOM 
					&& !init)
			{	
				//if settings say custom,but user removed the defined ticket, we revert to DEFAULT_VIEW_STYLE
				customTicket = OECustomTicketUtil.getCustomTicketFromKey (customTicketKey);
				if (customTicket == null)
					style = DEFAULT_VIEW_STYLE;			
			}

			if (style == ViewStyle.STYLEA)
			{
				customTicket = OECustomClickPadTicketDefs.getStyleATicket();
			}

			if (style == ViewStyle.STYLEAOPTIONS)
			{
				customTicket = OECustomClickPadTicketDefs.getStyleAOptionsTicket();
			}
			else if (style == ViewStyle.STYLEB)
			{
				customTicket = OECustomClickPadTicketDefs.getStyleBTicket();
			}
		}
		else
		{
			style = ViewStyle.CUSTOM;
		}

		viewStyle = style;
		// Custom quantity settings are cleared before the pad is reloaded from the defaults.
		sizeButtonGrid.clearCustomSettings();
		updateQtyButtons(getDefaults());	
		resetStyleDefaults(true);

		// Spinners go back to normal style and 7 columns; setStyleCustomTicket may switch them to
		// big buttons.
		sizeField.setColumns(7);
		displaySizeField.setColumns(7);
		sizeField.setStyle(SpinnerSkin.Style.NORMAL);
		displaySizeField.setStyle(SpinnerSkin.Style.NORMAL);

		setStyleCustomTicket();

		// resetStyleDefaults has just taken the symbol field out of the toolbar, so a ticket
		// without a symbol field gets it placed back there.
		if (!customTicket.containsFieldKey("field.symbol"))
		{
			addSymbolFieldToToolbar();
		}

		// Only the market value fields this ticket uses are initialised.
		if (orderMktValueFields != null)
		{
			HashSet<String> usedFieldKeys = new HashSet<String>();

			if (isLayoutFieldUsed("market.field.value.preferred.currency"))
			{
				usedFieldKeys.add("market.field.value.preferred.currency");
			}

			if (isLayoutFieldUsed("market.field.value.symbol.currency"))
			{
				usedFieldKeys.add("market.field.value.symbol.currency");
			}

			if (isLayoutFieldUsed("market.field.%adv"))
			{
				usedFieldKeys.add("market.field.%adv");
			}

			if (isLayoutFieldUsed("market.field.volume"))
			{
				usedFieldKeys.add("market.field.volume");
			}

			if (isLayoutFieldUsed("market.field.$1m-shares"))
			{
				usedFieldKeys.add("market.field.$1m-shares");
			}

			if (isLayoutFieldUsed("market.field.change%"))
			{
				usedFieldKeys.add("market.field.change%");
			}

			orderMktValueFields.initUsedFields(usedFieldKeys);
		}

		adjustDisplaySizeState();
		updateBrokerStrategySettingsPanel();
		initFont(getCurrentFont());

		// During construction the vertical pack is skipped.
		if (!init)
		{
			packVertically();
		}
	}

	public void adjustDisplaySizeState()
	{
		adjustDisplaySizeState(false);
	}

	/**
	 * Non-user calls tick the checkbox when the spinner is above 0; user calls instead enable the
	 * spinner to match the checkbox.
	 */
	public void adjustDisplaySizeState(boolean isUserAction)
	{
		if (!isUserAction)
		{
			int size = displaySizeField.getInteger();
			displaySizeCheckBox.setSelected(size > 0);
		}
		else
		{
			displaySizeField.setEnabled(displaySizeCheckBox.isSelected());
		}
	}

	/**
	 * Puts default texts back on all labels and takes the symbol field out of the toolbar; with
	 * lastWasCustomTicket it also resets label colours a custom ticket may have changed.
	 */
	private void resetStyleDefaults(boolean lastWasCustomTicket)
	{
		symbolLabel.setText(SYMBOL_LABEL);
		symbolDescLabel.setText("(symbol description)");
		removeSymbolFieldFromToolbar();
		sizeLabel.setText("Size");
		destinationLabel.setText("Destination");
		exDestLabel.setText(STRATEGY_LABEL);
		orderTypeLabel.setText(ORDER_TYPE_LABEL);
		orderTypeKeypadLabel.setText(ORDER_TYPE_LABEL);
		expireLabel.setText("Expire");
		expireKeypadLabel.setText("Expire");
		customText1Label.setText("Custom Text 1");
		customText2Label.setText("Custom Text 2");
		customText3Label.setText("Custom Text 3");
		subAccountLabel.setText(SUB_ACCOUNT);
		memoLabel.setText("Memo");
		lastPriceLabel.setText(" " + LAST_LABEL);
		bidPriceLabel.setText(" " + BID_LABEL);
		askPriceLabel.setText(" " + ASK_LABEL);
		displaySizeLabel.setText("Display Qty");
		displaySizeCheckBox.setText("Display");
		displaySizeCheckBox.setToolTipText("Enable/Disable Display Size");

		resetCancelButtonLabels();

		if (orderMktValueFields != null)
		{
			orderMktValueFields.resetLabels();
		}

		if (lastWasCustomTicket)
		{
			Color labelFg = LAFSettings.getLabelFgColor();
			symbolLabel.setForeground(labelFg);
			sizeLabel.setForeground(labelFg);
			orderTypeLabel.setForeground(labelFg);
			destinationLabel.setForeground(labelFg);
			exDestLabel.setForeground(labelFg);
			expireLabel.setForeground(labelFg);
			memoLabel.setForeground(labelFg);
			customText1Label.setForeground(labelFg);
			customText2Label.setForeground(labelFg);
			customText3Label.setForeground(labelFg);
			subAccountLabel.setForeground(labelFg);
			displaySizeLabel.setForeground(labelFg);

			symbolDescLabel.initColors();

			displaySizeCheckBox.setForeground(labelFg);
			jcbHeld.getCheckbox().setForeground(labelFg);
		}

		// The description is refreshed last, because its text was just reset.
		updateSymbolDescription(getOrderSymbolData());
	}

	/**
	 * Enables the option combos for option symbols and selects oe.default.option.position from the
	 * options defaults key, blank when unset.
	 */
	private void setDefaultOptionPosition()
	{
		SymbolData symbolData = getOrderSymbolData();
		boolean isOption = symbolData != null && symbolData.isAnyOption();

		updateOptionState(isOption);

		if (isOption)
		{
			String key = getOptionsOEDefaultsKey(symbolData);
			String defaultValue = CustomDefaultsUtil.getStringProperty(symbolData, getDefaults(),key, "oe.default.option.position", OptionsStrings.POS_BLANK_LABEL);
			optionPosCombo.setSelectedItem(defaultValue);
		}
	}

	/**
	 * Any configured value other than the two uncovered labels, including null, selects Covered.
	 */
	protected void setDefaultUnderlierPosition()
	{
		SymbolData symbolData = getOrderSymbolData();
		boolean isOption = symbolData != null && symbolData.isAnyOption();
		updateOptionState(isOption);

		if (isOption)
		{
			String key = getOptionsOEDefaultsKey(symbolData);
			String defaultValue = CustomDefaultsUtil.getStringProperty(symbolData, getDefaults(),key, "oe.default.option.position.equity");

			if (!(OptionsStrings.UNCOVER_FULL_LABEL.equalsIgnoreCase(defaultValue) || OptionsStrings.UNCOVER_LABEL.equalsIgnoreCase(defaultValue)))
			{
				//group other values as FULLY_COVER_
				underlierPosCombo.setSelectedItem(OptionsStrings.COVER_FULL_LABEL);
			}
			else
			{
				underlierPosCombo.setSelectedItem(OptionsStrings.UNCOVER_FULL_LABEL);
			}
		}
	}

	/**
	 * Shows the symbol description when one exists, otherwise leaves the reset text.
	 */
	private void setStyleSpecificLabels()
	{
		String symbolDesc = getSymbolDescription();

		if (Util.isNotEmpty(symbolDesc))
		{
			symbolDescLabel.setText(symbolDesc);
		}
	}

	/**
	 * Builds the panel from customTicket: big button variants switch the spinner style, account
	 * and ref id labels get fixed text, then the ticket lays out fields and button bar from the
	 * component map and applies focus order, hot keys and field properties. The result replaces
	 * the content of mainStylePanel.
	 */
	private void setStyleCustomTicket()
	{
		mainStylePanel.removeAll();

		setStyleSpecificLabels();

		if (customTicket.containsFieldKey("field.size.bigButton"))
		{
			customTicket.setCustomLabelAlignment("field.size.bigButton", OECustomTicket.Align.CENTER);
			sizeField.setStyle(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
		}

		if (customTicket.containsFieldKey("field.display.bigButton"))
		{
			customTicket.setCustomLabelAlignment("field.display.bigButton", OECustomTicket.Align.CENTER);
			displaySizeField.setStyle(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
		}

		Map<String, OECustomTicketLayoutField> comps = getLayoutComponentMap();

		if (customTicket.containsFieldKey("field.account"))
		{
			OECustomTicketLayoutField layoutField = comps.get("field.account");

			if ((layoutField != null) && (layoutField.getLabelComponent() != null))
			{
				Component comp = layoutField.getLabelComponent();

				if (comp instanceof JLabel)
				{
					((JLabel) comp).setText(OrderEntryStrings.ACCOUNT_STRING);
					((JLabel) comp).setForeground(LAFSettings.getLabelFgColor());
				}
			}
		}

		if (customTicket.containsFieldKey("field.refid"))
		{
			OECustomTicketLayoutField layoutField = comps.get("field.refid");

			if ((layoutField != null) && (layoutField.getLabelComponent() != null))
			{
				Component comp = layoutField.getLabelComponent();

				if (comp instanceof JLabel)
				{
					((JLabel) comp).setText("Ref. ID");
					((JLabel) comp).setForeground(LAFSettings.getLabelFgColor());
				}
			}
		}

		// refresh the destination list whenever the settlement type changes
		settleTypeCombo.removeActionListener(settleTypeListener);
		// The listener was removed just before, so rebuilding the ticket never attaches it twice.
		if(customTicket.containsFieldKey("field.settlementtype.combo"))
		{
			settleTypeCombo.addActionListener(settleTypeListener);
		}

		customTicket.applyCustomLabels(comps);

		// layout ticket and its button bar
		JPanel fieldsPanel = customTicket.layoutTicket(comps);

		// Tracks whether the ticket supplied its own button bar.
		boolean hasButtonBar = true;
		JPanel buttonsBar = customTicket.layoutButtonBar(comps);

		// Without a ticket button bar an empty horizontal bar keeps the layout rows the same;
		// hasButtonBar stays false, so no minimum size is set on it.
		if (buttonsBar == null)
		{
			hasButtonBar = false;
			buttonsBar = new LAFButtonbarPanel();
			buttonsBar.setLayout(new BoxLayout(buttonsBar, BoxLayout.X_AXIS));
			buttonsBar.setBorder(null);
		}
		
		// assign minimum size
		fieldsPanel.setMinimumSize(new Dimension(100, 20));

		if ( null != buttonsBar && hasButtonBar)
		{
			buttonsBar.setMinimumSize(new Dimension(100, 20));
		}

		// surround the fields with a 5px gap on the left and right (so fields won't touch the border)
		// and a 2px gap on top
		JPanel fieldsPanelWithInsets = new JPanel(new FormLayout("5px, fill:default:grow, 5px", "2px, pref, 5px"));
		fieldsPanelWithInsets.add(fieldsPanel, cell.xy(2, 2));

		// Layer with sweep-over functionality 
		JLayer<JPanel> sweepOverLayer = null;

		// The sweep-over layer is only used when the ticket asks for a visual effect on send;
		// applyAfterSendActions triggers it.
		if(customTicket.getOnSendOptions().isShowVisualEffectOnSend())
		{
			sweepOverLayer = new JLayer<JPanel>(fieldsPanelWithInsets);
			sweepOverLayerUI = new OECustomTicketSweepOverWaveLayerUI();
			sweepOverLayer.setUI(sweepOverLayerUI);
		}

		// ticket panel and button bar panel
		JPanel ticketPanel = new JPanel(new FormLayout("fill:default:grow", "pref, 3dlu, pref"));

		// add field layers
		if (null != sweepOverLayer)
		{
			ticketPanel.add(sweepOverLayer, cell.xy(1, 1));
		}
		else
		{
			ticketPanel.add(fieldsPanelWithInsets, cell.xy(1, 1));
		}

		// add button bar
		ticketPanel.add(new NCollapsiblePanel(buttonsBar), cell.xy(1, 3));

		// set focus policy
		customTicket.setFocusPolicy(ticketPanel, comps);

		// apply custom hot keys
		customTicket.applyCustomHotKeys(this.mainFrame, ticketPanel, comps);

		//assign properties based on attributes of layout of each field
		customTicket.applyFieldPropertySettings(comps);

		// initialize memory for keypad button bars
		if (customTicket.containsFieldKey("field.ordertype.keypad"))
		{
			// The keypads load their button sets from the ticket only when it contains them.
			orderTypeField.loadFromCustomTicket(customTicket);
		}

		if (customTicket.containsFieldKey("field.expires.keypad"))
		{
			expiresField.loadFromCustomTicket(customTicket);
		}

		// mainStylePanel gets one growing column holding the whole ticket.
		mainStylePanel.setLayout(new FormLayout("fill:default:grow", "pref"));
		mainStylePanel.add(ticketPanel, cell.xy(1, 1));
	}

	@Override
	public void commitSpinnerFields()
	{
		// Commits typed spinner text into values, keeping a non-empty value, so later reads see
		// what was typed.
		sizeField.commitEditNotEmpty();
		displaySizeField.commitEditNotEmpty();
	}

	@Override
	public void setBestFocus()
	{
		requestInitialFocus(false);
	}

	@Override
	public void requestInitialFocus()
	{
		requestInitialFocus(false);
	}

	@Override
	public void requestInitialFocus(boolean inWindow)
	{
		// Focus goes to the ticket's initial focus field when it names a known component,
		// otherwise to the symbol field.
		Component focusComp = null;

		if (customTicket != null)
		{
			String field = customTicket.getInitialFocusField();

			if (Util.isNotEmpty(field))
			{
				Map<String, OECustomTicketLayoutField> comps = getLayoutComponentMap();
				OECustomTicketLayoutField focusField = comps.get(field);

				if (focusField != null)
				{
					focusComp = focusField.getFieldComponent();
				}
			}
		}

		if (focusComp == null)
		{
			focusComp = symbolField;
		}

		if (focusComp != null)
		{
			if (inWindow)
			{
				focusComp.requestFocusInWindow();
			}
			else
			{
				// Outside the window-only path a second request is queued for later, so focus
				// still lands after pending layout work.
				focusComp.requestFocusInWindow();
				NSwingUtils.setFocusInvokeLater(focusComp);
			}
		}
	}

	/**
	 * Applies order values stored in deferredDefaults once; the field is cleared first so a second
	 * call does nothing. A message for another symbol is skipped. The account comes from the first
	 * of fields 64793 (display name), 60 (number) or 24 (display name) present, then destination,
	 * order type, position ref id and size follow.
	 */
	@Override
	public void setDefaultsDeferred()
	{
		OEMessage message = this.deferredDefaults;
		this.deferredDefaults = null;

		if (message != null)
		{
			SymbolData sd = getSymbolData();

			String deferredSymbol = message.getSymbol();

			if ((sd != null) && (deferredSymbol != null) && !deferredSymbol.equals(sd.getRentazoSymbol()))
			{
				return;
			}

			Object currentDest = destinationCombo.getSelectedItem();
			Object currentStrategy = strategyCombo.getSelectedStrategyName();
			OEField field = message.findField(64793);

			if (field instanceof OEFieldString)
			{
				setAccount(OEServerConnection.getAccountCollection().getAccountByDisplayName(((OEFieldString) field).getString()));
			}
			else
			{
				field = message.findField(60);

				if (field instanceof OEFieldLong)
				{
					int accountNumber = ((OEFieldLong) field).getInteger();
					setAccount(OEServerConnection.getAccountCollection().getAccount(accountNumber));
				}
				else
				{
					field = message.findField(24);

					if (field instanceof OEFieldString)
					{
						setAccount(OEServerConnection.getAccountCollection().getAccountByDisplayName(((OEFieldString) field).getString()));
					}
				}
			}

			field = message.findField(42);

			if (field instanceof OEFieldString)
			{
				destinationCombo.setSelectedItem(currentDest);
				strategyCombo.setSelectedItem(currentStrategy);
				String dest = ((OEFieldString) field).getString();

				// Adjust destination code from ARCX to ARCA
				if (dest.equals("ARCX"))
				{
					dest = "ARCA";
				}

				// The destination is only changed when the combo offers it for this symbol.
				if (destinationAvailable(dest, destinationCombo, sd))
				{
					OEFieldDestination d = AlgoStrategyUtil.getDestination(dest, sd, true);
					destinationCombo.setSelectedItem(d);
				}
			}

			field = message.findField(27);

			if (field instanceof OEFieldOrderType)
			{
				orderTypeField.setSelectedItem(field);
			}
			
			field = message.findField(64789);

			if (field instanceof OEFieldString)
			{
				deferredDefaultsPositionRefId = field.getDataAsString();
				OEToolBar oeToolBar = getToolBar();
				oeToolBar.setRefID(deferredDefaultsPositionRefId);
			}

			double size = getOrderSize(message);

			// A size of 0 or less leaves the spinner alone; a positive size is set and published
			// as event 4.
			if (size > 0)
			{
				sizeField.setValue(Double.valueOf(size));
				notifyPlugins(this, new AutoPluginActionEvent(sizeField,
						4,
						String.valueOf(sizeField.getDouble())));
			}
		}
	}

	@Override
	public String getSymbolForTitle()
	{
		return super.getSymbolForTitle();
	}

    /**
     * Account from a layout or the defaults; setVisible applies it when the view is shown without
     * an account, then clears it.
     */
    private String initialAccount = null;
    /**
     * Symbol requested while hidden; setVisible applies it on show, and saveLayout stores it
     * instead of the subscribed symbol while hidden.
     */
    private String symbolSetWhenNotVisible = null;
    
    //Number format fields
    private final String formatPattern = "###,###,###,###";

    /**
     * Number parser with the grouping pattern applied in the constructor; toIntegerValue uses it
     * as its last fallback.
     */
    private final DecimalFormat dformatter = (DecimalFormat) NumberFormat.getNumberInstance();

	//Listeners
    private OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;

    /**
     * Listener references kept so removeListeners can drop them.
     */
    private OEServiceChangedListener serviceChangedListener;

    private EREventListener customTicketSettingsListener;

    private DestinationActionListener destinationListener;

    private StrategyListener exDestListener;

    private AccountListener accountListener;

    private SubAccountListener subAccountListener;

    /**
     * Builds new order and change messages from DepthOrderData.
     */
    private MessageProvider messageProvider = new MessageProvider();

    /**
     * Commits spinners, requires a server connection, then runs every provider getter. The &=
     * chain keeps going after a failure so the user sees every problem at once. When all pass,
     * checkDestination checks order type and expiry against the destination; an exception there is
     * logged and the order treated as valid.
     */
    public boolean getOrderDataAndValidate(DepthOrderData orderData, List<String> errorMessages)
    {
        if (!checkSpinnersValid())
        {
            return false;
        }

        commitSpinnerFields();

        if (!checkSpinnersValid())
        {
            return false;
        }

        boolean valid = true;

        if (!OEServerConnection.isConnected())
        {
            errorMessages.add(getOrderEntryStringResource("message.error.not.connected"));
            return false;
        }

        if (orderData == null)
        {
            orderData = new DepthOrderData();
        }

        DepthOrderDataProvider provider = new DepthOrderDataProvider();

        // The buy and sell trade types come from the side toggles, or plain buy and sell when the
        // toggles are not on the ticket.
        orderData.setBuySideTradeType(getBuySideTradeType());
        orderData.setSellSideTradeType(getSellSideTradeType());

        valid &= provider.getSymbolData(orderData, errorMessages);
        valid &= provider.getOrderType(orderData, errorMessages);
        valid &= provider.getOrderQuantity(orderData, errorMessages);
        valid &= provider.getAccount(orderData, errorMessages);
        valid &= provider.getDestination(orderData, errorMessages);
        valid &= provider.getOrderExpires(orderData, errorMessages);
        valid &= provider.getDisplaySize(orderData, errorMessages);
        valid &= provider.getRefID(orderData, errorMessages);

        if (valid)
        {
            // validate order type and Dest
            int orderType = orderData.getOrderTypeToSend();
            OEFieldOrderType orderTypeField = new OEFieldOrderType(orderType);
            AlgoDestination algoDest = orderData.getDestination();

            OEFieldDestination destField = null;
            if (algoDest != null)
            {
                destField = algoDest.getDestinationField();

                try
                {
                    if (checkDestination(orderTypeField, destField, expiresField.expireCombo))
                    {
                        return valid; //STILL GOOD
                    }
                    else
                    {
                        return false;
                    }
                }
                catch (Exception e)
                {
                    StringOut.printException(e);
                    return valid;
                }
            }
        }
        return valid;
    }

    /**
     * Commits spinners, then delegates to the message provider; null comes back on failure with
     * the reasons in errorMessages.
     */
    public OEMessage getNewOrderMessage(DepthOrderData orderData, List<String> errorMessages)
    {
        if (!checkSpinnersValid())
        {
            return null;
        }

        commitSpinnerFields();

        if (!checkSpinnersValid())
        {
            return null;
        }

        return messageProvider.createNewOrderMessage(orderData, errorMessages);
    }

    /**
     * Only rebuilds futures spread legs in the change message, using current ticket data.
     */
    public void updateReplaceOrderMessage(OEMessage changeOrderMessage)
    {
        // Get data
        DepthOrderData orderData = getDepthOrderData(null);

        // update change message
        messageProvider.updateChangeOrderMessage(orderData, changeOrderMessage);
    }

    public void orderSent(int tradeType)
    {
        applyAfterSendActions(tradeType);
    }

    private boolean checkSpinnersValid()
    {
        return true;
    }

    /**
     * The defaults set key is the symbol root; with no root, futures related symbols use the
     * default futures set and all others the default set.
     */
    private String getSetID()
    {
        String setKey = getSubscribedSymbolRootString();
        if (setKey == null || setKey.trim().length() <= 0)
        {
            SymbolData sd = getOrderSymbolData();
            if (SymbolDataUtil.isFuturesRelated(sd))
            {
                setKey = OrderEntryDefaults.getDefaultFuturesSetID();
            }
            else
            {
                setKey = OrderEntryDefaults.getDefaultSetID();
            }
        }
        return setKey;
    }

    /**
     * With cycling off and no force, only spinner increments and the destination list are
     * refreshed, keeping the selection; otherwise size, account, settlement currency and type are
     * reset and the destination list reloaded with its defaults.
     */
    private void updateCycleDefaults(boolean forceUpdate)
    {
        OrderEntryDefaults localDefaults = getDefaults();
        boolean cycleDefaults = localDefaults.getBooleanProperty(null, "preference.defaults.cycle", true);
        if (!cycleDefaults && !forceUpdate)
        {
            // still update spinners
            updateSpinnerDefaults(localDefaults);

            // still update the destinations
            updateDestinations(false);

            return;
        }

        updateSpinnerDefaults(localDefaults);
        updateSizeDefaults(localDefaults);
        updateDefaultAccount(localDefaults);
        updateSettleCcyDefaults(localDefaults);
        updateSettleTypeDefaults(localDefaults);
        updateDestinations(true);
    }

    /**
     * Called after a send when the ticket cycles defaults: resets the ref id list and destination
     * default, then runs a forced cycle and reloads prices.
     */
    private void resetDefaults()
    {
        OrderEntryDefaults localDefaults = getDefaults();
        OEToolBar oeToolBar = getToolBar();
        oeToolBar.getRefIDComboBox().updateDefaultRefIDList(subscribedSymbolData);

        defaultDestinationCombo(localDefaults, subscribedSymbolData, destinationCombo, true);
        updateCycleDefaults(true);
        updatePricesFromSymbolData(subscribedSymbolData);
    }

    public void getViewPreferences(OrderEntryDefaults prefs, final boolean propagate)
    {
        // The mouse increments flag is written before the base class adds the rest of the view
        // preferences.
        prefs.setProperty(null, "oe.view.clickpad.mouseIncrements", Boolean.toString(isMouseIncrement()));
        super.getViewPreferences(prefs, propagate);
    }

    public void updateViewPreferences()
    {
        updateViewPreferences(false);
    }

    /**
     * With onlyIfViewStyleChanged, returns early when the preferred style and ticket key match
     * what is shown, skipping the rest; errors are logged rather than thrown.
     */
    private void updateViewPreferences(final boolean onlyIfViewStyleChanged)
    {
        //if the depth ticket is within a wizard - do not change the view based on prefs
        if (wizardCustomTicket && customTicket != null)
        {
            return;
        }

        OrderEntryDefaults localDefaults = getDefaults();

        // update view style
        DepthTradingPrefs prefs = getDepthTicketPrefs();

        try
        {
            if (prefs != null)
            {
                String styleStr = prefs.getTicketStyle();
                String ticketKey = prefs.getCustomTicketKey();

                // A missing style string keeps the current style for the comparison.
                ViewStyle style = viewStyle;
                if (styleStr != null)
                {
                    style = mapStyleStringToViewStyle(styleStr);
                }

                if (onlyIfViewStyleChanged && !isViewStyleChanged(style, ticketKey))
                {
                    return;
                }

                StringOut.println("Clickpad ticket updating View preferences");
                updateViewStyle(prefs);
            }

            updateRefID(localDefaults);
            updateQtyButtons(localDefaults);

            setClickTradingDefaultsInit();
            updateSideButtonsWithTarget(getSelectedTarget());

            initFont(getCurrentFont());
        }
        catch (Exception e)
        {
            StringOut.printException(e);
        }
    }

    public void updateDefaults(OrderEntryDefaults localDefaults)
    {
        // The passed defaults are not used; the view reloads preferences only when the style
        // changed.
        updateViewPreferences(true);
    }

    /**
     * Reads oe.account.name for the symbol's set; a non-empty value is kept in initialAccount for
     * setVisible. The cycled target's account may replace it, and it is applied only while the
     * view is visible.
     */
    private void updateDefaultAccount(OrderEntryDefaults localDefaults)
    {
        String defaultValue = CustomDefaultsUtil.getStringProperty(getSymbolData(), localDefaults, getSetID(), "oe.account.name");
        if (defaultValue != null && defaultValue.length() > 0)
        {
            initialAccount = defaultValue;
        }

        defaultValue = getCycledTargetOrDefaultAccount(defaultValue);

        if (isCurrentView())
        {
            setAccount(defaultValue);
        }
    }

    private void resetDefaultSize()
    {
        updateSizeDefaults(getDefaults());
    }

    /**
     * Updates the default size
     */
    private void updateSizeDefaults(OrderEntryDefaults defaults)
    {
        // Skipped when size comes before symbol in the ticket's focus order, as explained below.
        // It is also skipped while clickTradingSymbolCycled is set. The size is
        // oe.default.initialSize for the symbol, or 0 with no symbol, possibly replaced by the
        // cycled target size, and it is applied only when the user is not typing.
        if (viewStyle == ViewStyle.CUSTOM && customTicket != null
                && isLayoutFieldUsed("field.symbol")
                && (customTicket.isFieldAFocusBeforeFieldB("field.size", "field.symbol")
                    || customTicket.isFieldAFocusBeforeFieldB("field.size.bigButton", "field.symbol")))
        {
            //If size is before symbol on the focus order and the user tabs through the field then the default
            // size would take precedence over the symbol size. We want the symbol size to prevail.
            return;
        }

        if (!clickTradingSymbolCycled)
        {
            int defaultSize = 0;
            int size = 0;
            if (getSubscribedSymbolData() != null)
            {
                defaultSize = CustomDefaultsUtil.getIntProperty(getSubscribedSymbolData(), defaults, getSetID(),
                        "oe.default.initialSize", 0);
                size = getCycledTargetOrDefaultSize(defaultSize);
            }

            if (!sizeField.isUserRecentlyTyping())
            {
                // Pending text is committed first so setValue does not leave stale text behind.
                sizeField.commitEditNotEmpty();
                sizeField.setValue(Integer.valueOf(size));
                notifyPlugins(this, new AutoPluginActionEvent(sizeField, 4, Integer.toString(size)));
            }
        }
    }

    protected void updateSpinnerDefaults(OrderEntryDefaults defaults)
    {
        // Both spinners step by the symbol's increment.
        sizeField.setIncrement(getSymbolData());
        displaySizeField.setIncrement(getSymbolData());
    }

    protected void updateSettleCcyDefaults(OrderEntryDefaults defaults)
    {
        // Uses oe.default.settle.ccy for the subscribed symbol string when the field is on the
        // layout.
        if (isLayoutFieldUsed("field.settlement.currency") && (getSymbolData() != null))
        {
            String defaultSettleCcy = CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(),
                    getSymbolData().getSubscribedSymbolString(),
                    "oe.default.settle.ccy");
            settleCcyCombo.setSelectedCurrency(defaultSettleCcy);
        }
    }

    protected void updateSettleTypeDefaults(OrderEntryDefaults defaults)
    {
        if (isLayoutFieldUsed("field.settlementtype.combo") && (getSymbolData() != null))
        {
            String defaultSettleType = CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(),
                    getSymbolData().getSubscribedSymbolString(),
                    "oe.default.settle.type");
            // Only values that name a SettlementType are applied; anything else keeps the current
            // selection.
            if (SettlementType.isValid(defaultSettleType))
            {
                settleTypeCombo.setSelectedItem(SettlementType.valueOf(defaultSettleType));
            }
        }
    }

    public void setClickTradingDefaultsDeferred(OEMessage message)
    {

    }

    protected void setClickTradingDefaultsDeferred()
    {
    }

    public void revalidateLayoutForClickTrading()
    {
    }

    public void clickTradingInitDone()
    {
    }

    private void setClickTradingDefaultsInit()
    {

    }

    /**
     * With onCycleDefaultsOrIfEmptyOnly, the account is set only when none is selected or defaults
     * cycling is on, which defaults to true; without it the preference is always applied. An empty
     * preference leaves the account alone.
     */
    private void updatePrefAccount(final boolean onCycleDefaultsOrIfEmptyOnly)
    {
        boolean doUpdateAccount = true;

        OrderEntryDefaults localDefaults = getDefaults();

        if (onCycleDefaultsOrIfEmptyOnly)
        {
            doUpdateAccount = false;

            OEMessageAccount selectedAccount = getAccountInfo();
            if (selectedAccount == null)
            {
                doUpdateAccount = true;
            }
            else
            {
                if (localDefaults != null)
                {
                    boolean cycleDefaults = localDefaults.getBooleanProperty(null, "preference.defaults.cycle", true);
                    if (cycleDefaults)
                    {
                        doUpdateAccount = true;
                    }
                }
            }
        }

        if (doUpdateAccount)
        {
            String value = CustomDefaultsUtil.getStringProperty(getSymbolData(), localDefaults, getSetID(), "oe.account.name");
            if (Util.isNotEmpty(value))
            {
                setAccount(value);
            }
        }

    }

    /**
     * Plain document that caps its text at maxSize characters; -1 means no cap. Text is inserted
     * first and any overflow is then cut from the end of the inserted part. With max 5, "abcde"
     * plus "x" at 0 stays "abcde" and the caret goes to 0. With max 5, "abc" plus "defg" at 3
     * gives "abcde" and the caret goes to 5.
     */
    private class LimitLenDocument extends PlainDocument
    {
        /**
         * -1 means no cap.
         */
        private int maxSize = -1;
        private JTextField field = null;

        public LimitLenDocument(final int maxChars, final JTextField field)
        {
            maxSize = maxChars;
            this.field = field;
        }

        public void insertString(final int insertOffset, final String str, final AttributeSet attr)
                throws BadLocationException
        {
            // Empty or null inserts are dropped without touching the document.
            if (Util.isEmpty(str))
            {
                return;
            }
            int insertLen = str.length();
            // insert normally, then see if we need to truncate back
            super.insertString(insertOffset, str, attr);

            if (maxSize != -1)
            {
                int fieldLen = getLength();
                if (fieldLen > maxSize)
                {
                    // Overflow beeps and is then removed from the end of the inserted part only,
                    // so existing text is never cut.
                    Toolkit.getDefaultToolkit().beep();
                    super.remove(insertOffset + insertLen - (fieldLen - maxSize), fieldLen - maxSize);

                    // The caret goes to the end of the kept inserted text, but never past
                    // maxSize.
                    int cursorOffs = insertOffset + insertLen - (fieldLen - maxSize);

                    if (cursorOffs < maxSize)
                    {
                        if (field != null)
                        {
                            field.setCaretPosition(cursorOffs);
                        }
                    }
                    else
                    {
                        if (field != null)
                        {
                            field.setCaretPosition(maxSize);
                        }
                    }
                }
            }
        }

        public void remove(final int offs, final int len)
                throws BadLocationException
        {
            super.remove(offs, len);
        }
    }

    /**
     * Reads the flag loadLayout copies into the local defaults.
     */
    public boolean isMouseIncrement()
    {
        return getDefaults().getBooleanProperty(null, "oe.view.clickpad.mouseIncrements", false);
    }

    @Override
    public void resendOrderMessage(OEMessage message)
    {
    }

    protected void setDisplaySize(OEMessage sourceMessage)
    {
        // 105 is the display quantity field
        OEField field = sourceMessage.findField(105);
        // A message without field 105 unticks display but leaves the spinner value as it was.
        if (field instanceof OEFieldLong)
        {
            displaySizeField.setValue((double) ((OEFieldLong) field).getInteger());
            displaySizeCheckBox.setSelected(true);
        }
        else
        {
            displaySizeCheckBox.setSelected(false);
        }
    }

    @Override
    public void tradingCurrencyChanged(Currency tradingCurrency)
    {
        if (orderMktValueFields != null)
        {
            orderMktValueFields.setTradingCurrency(tradingCurrency);
        }
    }

    /**
     * Re-enables the strategy combo, reloads the strategy list for destination kinds 2 and 3,
     * applies display size rules for the destination, and passes the type to the algo strategy. A
     * null selection disables display size.
     */
    protected void orderTypeChanged()
    {
        Object itemObj = orderTypeField.getSelectedItem();
        if (itemObj instanceof OEFieldOrderType)
        {
            int orderType = ((OEFieldOrderType) itemObj).getInteger();

            strategyCombo.setEnabled(true);

            OEFieldDestination dest = getSelectedDestination();
            if (dest != null)
            {
                boolean isBrut = destinationIs(dest, 2);
                boolean isInca = destinationIs(dest, 3);

                if (isBrut)
                {
                    updateExDestList(dest, true);
                }

                if (isInca)
                {
                    updateExDestList(dest, true);
                }

                switch (orderType)
                {
                    case 1:
                        enableDisplaySize(dest);
                        break;

                    case 2:
                        enableDisplaySize(dest);
                        break;

                    case 3:
                        enableDisplaySize(dest);
                        break;

                    // Type 24 at a kind 3 destination that is not kind 2 also loads the pegging
                    // strategies.
                    case 24:
                        // pegged orders on INCA need their sub-destinations refreshed
                        if (!isBrut && isInca)
                        {
                            updateSubDestinationsForIncaPegging();
                        }
                        enableDisplaySize(dest);
                        break;

                    default:
                        enableDisplaySize(dest);
                        break;
                }
            }
            setAlgoStrategyOrderType(orderType);
        }
        else if (itemObj == null)
        {
            enableDisplaySize(null);
        }
    }

    /**
     * Read-only label sized like a 15-column text field so it lines up with input rows; its text
     * gets a leading space and the plain text becomes its tooltip.
     */
    private class SymbolDescField extends NLabel
    {
        JTextField dummyField = new JTextField(" ");

        SymbolDescField()
        {
            dummyField.setColumns(15);
            setHorizontalAlignment(SwingConstants.LEADING);
            setVerticalAlignment(SwingConstants.CENTER);
            setFontSizeAdjustPct(0.86);
        }

        public void updateUI()
        {
            super.updateUI();
            initColors();
        }

        public void initColors()
        {
            // Used when no theme is set; a theme supplies its read-only label colour instead.
            Color fg = new Color(0, 64, 128);
            LAFTheme theme = LookAndFeelUtil.getCurrentTheme();
            if (theme != null)
            {
                fg = theme.getReadOnlyLabelColor();
            }
            setForeground(fg);
        }

        public void setText(final String text)
        {
            super.setText(" " + text);
            super.setToolTipText(text);
        }

        public void setFont(final Font font)
        {
            super.setFont(font);
            if (dummyField != null)
            {
                dummyField.setFont(font);
            }
        }

        /**
         * Height comes from the label, width from the dummy text field.
         */
        public Dimension getPreferredSize()
        {
            // set height same as Field, but then set width to minimal.
            Dimension pref = super.getPreferredSize();

            Dimension textFieldPref = null;

            if (dummyField != null)
            {
                textFieldPref = dummyField.getPreferredSize();
            }
            else
            {
                textFieldPref = pref;
            }

            pref.width = textFieldPref.width;
            return pref;
        }

        /**
         * The minimum keeps the preferred height but lets the width shrink to 40.
         */
        public Dimension getMinimumSize()
        {
            Dimension pref = getPreferredSize();
            pref.width = 40;
            return pref;
        }
    }

    /**
     * Pending second half of loadLayout; run either by loadLayout directly or by changeSymbol
     * after the layout symbol has subscribed.
     */
    private ClickPadView.LoadLayoutCallback loadLayoutCallback = null;

    // Finishes loading a layout: restores the connection dependent selections and the view defaults.
    private class LoadLayoutCallback implements Runnable {
        private String layoutName;
        private SettingsData layout;

        public LoadLayoutCallback(String layoutName, SettingsData layout) {
            this.layoutName = layoutName;
            this.layout = layout;
        }

        @Override
        public void run() {
            // Cleared first so later changeSymbol calls do not run it again.
            loadLayoutCallback = null;
            StringOut.println("Continue loading layout = " + layoutName);
            if (isConnected()) {
                String layoutItem = layout.get(layoutName + OEView.DESTINATION);
                if (layoutItem != null) {
                    Object dest = getLoadLayoutDestination(layoutItem);
                    if (dest != null) {
                        destinationCombo.setSelectedItem(dest);
                    }
                }
                layoutItem = layout.get(layoutName + OEView.ORDERTYPE_ID);
                if (layoutItem != null) {
                    orderTypeField.setSelectedItem(layoutItem);
                }
                layoutItem = layout.get(layoutName + OEView.TIME_IN_FORCE);
                if (layoutItem != null) {
                    expiresField.setSelectedItem(layoutItem);
                }
                if (getToolBar() != null) {
                    getToolBar().getLinkButton().loadLayout(layoutName, layout);
                }
            } else {
                // Offline, the link state is set to 0 and the symbol field cleared.
                setLinked(0);
                getSymbolTextField().setText("", false);
            }
            boolean displayRefID = layout.getBoolean(layoutName + "oe.key.refrence.id.display", false);
            OEToolBar oeToolBar = getToolBar();
            if (oeToolBar != null) {
                getDefaults().setProperty(null, "oe.key.refrence.id.display", Boolean.toString(displayRefID));
                oeToolBar.setVisibleRefID(displayRefID);
            }
            // An empty saved price link keeps the current value; a missing load-price key counts
            // as "true".
            String linkPrice = layout.get(layoutName + "oe.key.priceLink", "");
            if (!linkPrice.isEmpty()) {
                getDefaults().setProperty(null, "oe.key.priceLink", linkPrice);
            }
            String doLoadPrice = layout.get(layoutName + "oe.view.load.price.market.close", "true");
            if (!doLoadPrice.isEmpty()) {
                getDefaults().setProperty(null, "oe.view.load.price.market.close", doLoadPrice);
            }
            // A missing size type reads as -1; setOrderSizeType leaves both boxes unticked unless
            // the lookup yields a level type.
            int sizeType = layout.getInt(layoutName + ".orderSizeType", -1);
            DepthOrderData.OrderSizeType orderSizeType = DepthOrderData.OrderSizeType.lookup(sizeType);
            orderSizeTypeField.setOrderSizeType(orderSizeType);
        }
    }

    /**
     * Writes the keys loadLayout reads; symbol, order type, expiry and destination only while
     * connected. While hidden, a pending symbol replaces the subscribed one.
     */
    @Override
    public void saveLayout(String name, SettingsData layout) {
        String layoutName = name;
        log.debug("Saving layout= " + layoutName);
        super.saveLayout(name, layout);
        if (depthToolBar != null) {
            depthToolBar.saveLayout(name + ".toolbar", layout);
        }
        if (isConnected()) {
            String symbolString = getSubscribedSymbolString();
            if (symbolSetWhenNotVisible != null && symbolSetWhenNotVisible.length() > 0 && !isVisible()) {
                symbolString = symbolSetWhenNotVisible;
            }
            if (symbolString != null) {
                layout.put(layoutName + SYMBOL_ID, symbolString);
            }
            Object obj = orderTypeField.getSelectedItem();
            if (obj instanceof OEFieldOrderType) {
                OEFieldOrderType orderType = (OEFieldOrderType) obj;
                layout.put(layoutName + ORDERTYPE_ID, orderType.getDisplayString());
            }
            String expires = expiresField.getSelectedItem();
            if (expires != null) {
                layout.put(layoutName + TIME_IN_FORCE, expires);
            }
            String dest = getSaveLayoutDestination();
            if (dest != null) {
                layout.put(layoutName + DESTINATION, dest);
            }
        }
        layout.putFont(name, getCurrentFont());
        layout.put(layoutName + "oe.view.clickpad.mouseIncrements", Boolean.toString(isMouseIncrement()));
        if (sizeButtonGrid != null) {
            sizeButtonGrid.saveLayout(layoutName, layout);
        }
        OEToolBar oeToolBar = getToolBar();
        if (oeToolBar != null) {
            boolean displayRefID = oeToolBar.isVisibleRefID();
            layout.putBoolean(name + "oe.key.refrence.id.display", displayRefID);
            Object selectedItem = accountComboBox.getSelectedItem();
            if (selectedItem instanceof OEMessageAccount) {
                OEMessageAccount account = (OEMessageAccount) selectedItem;
                String accountName = account.getDisplayName();
                if (accountName != null && accountName.length() > 0) {
                    layout.put(layoutName + ACCOUNT_NAME, accountName);
                }
            }
            oeToolBar.getLinkButton().saveLayout(name, layout);
        }
        String linkPrice = getDefaults().getProperty(null, "oe.key.priceLink");
        layout.put(name + "oe.key.priceLink", linkPrice);
        String doLoad = getDefaults().getProperty(null, "oe.view.load.price.market.close", "true");
        layout.put(name + "oe.view.load.price.market.close", doLoad);
        layout.putBoolean(layoutName + BROKER_FIELDS_EXPANDED_ID, isBrokerFieldsExpanded());
        DepthOrderData.OrderSizeType orderSizeType = orderSizeTypeField.getOrderSizeType();
        // The size type is stored by its system id, which loadLayout maps back with lookup.
        layout.putInt(layoutName + ".orderSizeType", orderSizeType.getSystemID());
    }

    /**
     * Resolves a saved name: a custom destination comes back as its name string, another algo
     * destination as its field, anything else by a plain destination lookup. Returns null when
     * destinations are not loaded.
     */
    private Object getLoadLayoutDestination(String layoutDest) {
        Object retDest = null;
        if (layoutDest != null && !layoutDest.isEmpty() && OEServerConnection.getDestinations() != null) {
            AlgoDestination algoDest = AlgoStrategyUtil.getAlgoDestination(layoutDest, null, false);
            if (algoDest != null) {
                if (algoDest.isCustomDestination()) {
                    retDest = algoDest.getCustomDestinationName();
                } else {
                    retDest = algoDest.getDestinationField();
                }
            } else {
                retDest = OEServerConnection.getDestinations().findDestination(layoutDest);
            }
        }
        return retDest;
    }

    /**
     * Reverse of getLoadLayoutDestination: custom destinations save their name, others their
     * destination code.
     */
    private String getSaveLayoutDestination() {
        String layoutDest = null;
        AlgoDestination algoDest = getSelectedDestination(true);
        if (algoDest != null) {
            if (algoDest.isCustomDestination()) {
                layoutDest = algoDest.getCustomDestinationName();
            } else {
                OEFieldDestination destField = algoDest.getDestinationField();
                if (destField != null) {
                    layoutDest = destField.getDestination();
                }
            }
        }
        return layoutDest;
    }

    // Prefers the account selected in the combo box and stores it when it differs from the current one.
    @Override
    public OEMessageAccount getAccountInfo() {
        OEMessageAccount currentAccount = super.getAccountInfo();
        OEMessageAccount selectedAccount = null;
        OEMessageAccount account = currentAccount;
        Object selectedItem = accountComboBox.getSelectedItem();
        if (selectedItem instanceof OEMessageAccount) {
            selectedAccount = (OEMessageAccount) selectedItem;
        }
        // When the combo shows account B while A is stored, B is stored and returned, so later
        // reads agree with the combo.
        if (selectedAccount != null && (currentAccount == null || !selectedAccount.equals(currentAccount))) {
            account = selectedAccount;
            setAccountInfo(account);
        }
        return account;
    }

    @Override
    public void notifyOKButton() {
        // Send buttons follow allowAlgoEnableSendButton.
        enableSendButtons(allowAlgoEnableSendButton());
    }

    @Override
    public JComponent getOrderSizeComponent() {
        return sizeField;
    }

    public AccountComboBox getAccountComboBox() {
        return accountComboBox;
    }

    @Override
    public JComponent getOrderPriceComponent() {
        return null;
    }

    /**
     * Visibility is what decides whether this view counts as current.
     */
    private boolean isCurrentView() {
        return isVisible();
    }

    @Override
    public void packVertically() {
    }

    @Override
    protected void pack() {
    }

    private void initSpinnerMinimumSize(JSpinner spinner) {
        initCompMinimumSize(spinner, 40);
    }

    private void initComboMinimumSize(JComboBox combo) {
        initCompMinimumSize(combo, 60);
    }

    private void initLabelMinimumSize(JLabel label) {
        initCompMinimumSize(label, 40);
    }

    /**
     * Every minimum is 18 pixels high with the given width.
     */
    private void initCompMinimumSize(JComponent comp, int minWidth) {
        comp.setMinimumSize(new Dimension(minWidth, 18));
    }

    private SymbologyInfo createSymbologyInfo(String symbol) {
        // The symbol is first normalised to the portfolio's subscribe string.
        symbol = UserData.getMasterUser().getPortfolio().getSubscribeString(symbol);
        return new SymbologyInfo(symbol);
    }

    @Override
    protected OEFieldDestination getSelectedDestination() {
        // Field form of the selected destination, null when nothing resolves.
        AlgoDestination algoDest = getSelectedDestination(true);
        if (algoDest != null) {
            return algoDest.getDestinationField();
        }
        return null;
    }

    /**
     * Resolves the selection into an AlgoDestination: a custom destination by its stored name, a
     * destination field by its code, or a string entry by name, passing includeStrings to the
     * lookup. Any other selection gives null.
     */
    protected AlgoDestination getSelectedDestination(boolean includeStrings) {
        AlgoDestination algoDest = null;
        OEFieldDestination dest = null;

        SymbolData sd = getOrderSymbolData();
        if (isCustomDest) {
            algoDest = AlgoStrategyUtil.getAlgoDestination(customDestName, sd, false);
            if (algoDest != null) {
                dest = algoDest.getDestinationField();
            }
        } else {
            Object obj = destinationCombo.getSelectedItem();
            if (obj instanceof OEFieldDestination) {
                dest = (OEFieldDestination) obj;
                algoDest = AlgoStrategyUtil.getAlgoDestination(dest.getDestination(), sd, false);
            } else if (obj instanceof String) {
                String name = (String) obj;
                algoDest = AlgoStrategyUtil.getAlgoDestination(name, sd, includeStrings);
                if (algoDest != null) {
                    dest = algoDest.getDestinationField();
                }
            }
        }
        return algoDest;
    }

    private class DestinationActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Ignored while listenToDestinationChanges is false, which doUpdateService sets during
            // reloads.
            if (!listenToDestinationChanges) {
                return;
            }
            OEFieldDestination dest = null;
            // isCustomDest is cleared first; a field is used directly, None or null clears the
            // dependent fields, and any other string becomes a custom destination whose parent
            // field drives the update. Event 6 carries the destination.
            isCustomDest = false;
            Object selectedItem = destinationCombo.getSelectedItem();
            if (selectedItem instanceof OEFieldDestination) {
                dest = (OEFieldDestination) selectedItem;
            } else if (selectedItem instanceof String) {
                if (OrderEntryStrings.NONE_STRING.equals(selectedItem)) {
                    clearDestinationDependentFields();
                } else {
                    initCustomDest((String) selectedItem);
                    dest = customDestParent;
                }
            } else if (selectedItem == null) {
                clearDestinationDependentFields();
            }
            if (dest != null) {
                updateDestinationDependentFields(dest, false);
                notifyPlugins(ClickPadView.this, new AutoPluginActionEvent(this, 6, dest));
                setDestDefaultSubAccount();
            }
        }
    }

    /**
     * Reloads the list with the listener detached so the reload does not fire it. With
     * resetDefaults the new selection is used; otherwise the old one is reselected, and a previous
     * string or empty selection leaves the destination null. The listener is reattached even on an
     * exception.
     */
    private void updateDestinations(boolean resetDefaults) {
        Object defaultItem = destinationCombo.getSelectedItem();
        DestinationActionListener listener = destinationListener;
        if (listener != null) {
            destinationCombo.removeActionListener(destinationListener);
        }
        try {
            updateDests(resetDefaults);
            OEFieldDestination destination = null;
            if (resetDefaults) {
                Object selection = destinationCombo.getSelectedItem();
                if (selection instanceof OEFieldDestination) {
                    destination = (OEFieldDestination) selection;
                } else if (isCustomDest) {
                    destination = customDestParent;
                }
            } else if (defaultItem instanceof OEFieldDestination) {
                destination = (OEFieldDestination) defaultItem;
                destinationCombo.setSelectedItem(destination);
            } else {
                destinationCombo.setSelectedItem(defaultItem);
            }
            updateDestinationDependentFields(destination, resetDefaults);
        } finally {
            if (listener != null) {
                destinationCombo.addActionListener(listener);
            }
        }

    }

    private void clearDestinationDependentFields() {
        updateDestinationDependentFields(null, false);
    }

    /**
     * Order matters: strategies load first because display size reads the selected strategy, and
     * order types read the current algo strategy. Clearing brokers only update when there is a
     * destination.
     */
    private void updateDestinationDependentFields(OEFieldDestination destination, boolean resetDefaults) {
        if (destination != null && FeatureData.useClearingBroker()) {
            getToolBar().updateClearingBrokers(getAccountInfo(), defaultBrokerRequiredByDestination(destination.getDisplayString()), true);
        }
        updateExDestList(destination, resetDefaults);
        updateExpireList(destination, resetDefaults);
        updateOrderTypes(destination, resetDefaults);
        updateDisplaySize(destination, resetDefaults);
        populateSubAccountCombo();
        updateSidePlusPriceButtons();
    }

    /**
     * resetDefaults prefers the default and falls back to the last selection; otherwise the last
     * selection comes first. If neither matches, the first item is chosen, and an empty combo is
     * left alone. With items DAY and GTC, default GTC, last DAY and no reset, DAY is kept.
     */
    private void updateComboSelection(JComboBox combo, Object defaultSelection, Object lastSelection, boolean resetDefaults) {
        if ((combo != null) && (combo.getItemCount() > 0)) {
            if (resetDefaults) {
                if (defaultSelection != null) {
                    combo.setSelectedItem(defaultSelection);
                }
                if ((combo.getSelectedIndex() == -1) && (lastSelection != null)) {
                    combo.setSelectedItem(lastSelection);
                }
            } else {
                if (lastSelection != null) {
                    combo.setSelectedItem(lastSelection);
                }
                if ((combo.getSelectedIndex() == -1) && (defaultSelection != null)) {
                    combo.setSelectedItem(defaultSelection);
                }
            }
            if (combo.getSelectedIndex() == -1) {
                combo.setSelectedIndex(0);
            }
        }
    }

    /**
     * Display size is allowed when the destination permits flag 1024, except for destinations
     * starting with one fixed prefix while the "Stealth" strategy is chosen. With resetDefaults
     * the checkbox is ticked when oe.default.displaySize is above 0, and kind 3 destinations get
     * increment type 2, others 1. The spinner maximum always becomes the order size.
     */
    private void updateDisplaySize(OEFieldDestination destination, boolean resetDefaults) {
        boolean enable = false;
        if (destination != null) {
            enable = destination.allows(1024);
            String exDest = strategyCombo.getSelectedStrategyDisplayName();
            if (exDest != null) {
                String destString = destination.getDestination();
                if ((destString.toUpperCase().startsWith("JPMS-SOR")) && "Stealth".equalsIgnoreCase(exDest)) {
                    enable = false;
                }
            }
        } else {
            enable = false;
        }

        displaySizeCheckBox.setEnabled(enable);
        displaySizeField.setEnabled(enable);

        if (resetDefaults) {
            OrderEntryDefaults localDefaults = getDefaults();
            int defaultDisplaySize = CustomDefaultsUtil.getIntProperty(getSymbolData(), localDefaults, getSetID(), "oe.default.displaySize", 0);
            displaySizeCheckBox.setSelected(enable && (defaultDisplaySize > 0));
            if (destinationIs(destination, 3)) {
                displaySizeField.setIncrementType(2, defaultDisplaySize);
            } else {
                displaySizeField.setIncrementType(1, defaultDisplaySize);
            }
        }
        if (!displaySizeCheckBox.isEnabled()) {
            displaySizeCheckBox.setSelected(false);
        }
        displaySizeField.setMaximum(sizeField.getInteger());
        adjustDisplaySizeState();
    }

    /**
     * The listener is detached while rebuilding. A custom destination gets its own list with its
     * strategy added; otherwise the list comes from the destination, and an instruction list sets
     * exDestIsInstruction, which changes the label. A null destination leaves the combo empty.
     * Every path reattaches the listener and rebuilds the strategy panel.
     */
    private void updateExDestList(OEFieldDestination destination, boolean resetDefaults) {
        strategyCombo.removeActionListener(exDestListener);
        strategyCombo.removeAllItems();
        SymbolData symbolData = getSubscribedSymbolData();
        if (isCustomDest) {
            AlgoStrategyList strategyList = new AlgoStrategyList(customDestName, symbolData);
            strategyList.addAlgoStrategyIfMissing(customDestStrategy);
            strategyCombo.setAlgoStrategyList(strategyList);
            isStrategyList = true;
        } else {
            if (destination != null) {
                strategyCombo.setEnabled(true);
                String lastSelection = strategyCombo.getSelectedStrategyName();
                if (resetDefaults) {
                    lastSelection = null;
                }
                String symbolString = getSubscribedSymbolRootString();
                AlgoStrategyList strategyList = AlgoStrategyUtil.getStrategyList(destination.getDestination(), symbolData, true, true);
                if (strategyList.isStrategyList()) {
                    exDestIsInstruction = false;
                    isStrategyList = true;
                } else {
                    exDestIsInstruction = true;
                    isStrategyList = false;
                }
                strategyCombo.setAlgoStrategyList(strategyList);
                String exdest = getDefaultExDestSelection(destination, symbolString, strategyList, isStrategyList, lastSelection);
                if (Util.isNotEmpty(exdest)) {
                    strategyCombo.setSelectedItem(exdest);
                } else {
                    if (strategyCombo.getItemCount() > 0) {
                        strategyCombo.setSelectedInitialIndex(0);
                    } else {
                        strategyCombo.setSelectedIndex(-1); // default to empty selection
                    }
                }
                String label = exDestIsInstruction ? INSTRUCTION_LABEL : STRATEGY_LABEL;
                if (customTicket != null && customTicket.isUseCustomLabels()) {
                    String customLabel = customTicket.getCustomLabel("field.broker.strategy", null);
                    if (customLabel != null) {
                        label = customLabel;
                    }
                }
                exDestLabel.setText(label);
            }
        }
        strategyCombo.addActionListener(exDestListener);
        updateBrokerStrategySettingsPanel();
    }

    /**
     * Order of choice: the last selection if still listed; the preferred strategy or instruction
     * when the preferred destination is this one; the destination's default; the None entry;
     * otherwise null. A last choice that is no longer listed, with no preference, gives the
     * destination default.
     */
    private String getDefaultExDestSelection(OEFieldDestination destination, String symbolString, AlgoStrategyList exDestList, boolean isStrategy, String lastSelection) {
        String selection = null;
        if (Util.isNotEmpty(lastSelection) && exDestList.contains(lastSelection)) {
            selection = lastSelection;
        }
        if (Util.isEmpty(selection)) {
            String prefDest = CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), symbolString, "oe.default.destination");
            if (Util.equals(destination.getDestination(), prefDest) || Util.equals(destination.getDisplayString(), prefDest)) {
                String prefExDest;
                if (isStrategy) {
                    prefExDest = CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), symbolString, "oe.default.exdest");
                } else {
                    prefExDest = CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), symbolString, "oe.default.instruction");
                }
                if (Util.isNotEmpty(prefExDest) && exDestList.contains(prefExDest)) {
                    selection = prefExDest;
                }
            }
        }
        if (Util.isEmpty(selection)) {
            String defaultExDest = OEDestinations.getDefaultExDestination(destination.getDestination(), exDestList.getNameList());
            if (Util.isNotEmpty(defaultExDest) && exDestList.contains(defaultExDest)) {
                selection = defaultExDest;
            }
        }
        if (Util.isEmpty(selection) && exDestList.contains(OrderEntryStrings.NONE_STRING)) {
            selection = OrderEntryStrings.NONE_STRING;
        }
        return selection;
    }

    /**
     * Applies strategy side effects: at kind 3 destinations one named strategy forces GTC; at kind
     * 2, one named strategy for listed symbols and another otherwise disable display size. The
     * strategy panel is always rebuilt.
     */
    private class StrategyListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            String exDestName = strategyCombo.getSelectedStrategyDisplayName();
            OEFieldDestination dest = ClickPadView.this.getSelectedDestination();
            if (dest != null) {
                if (OEView.destinationIs(dest, 3)) {
                    if (exDestName.equals("Cross")) {
                        expiresField.setSelectedItem("GTC");
                    }
                } else if (OEView.destinationIs(dest, 2)) {
                    if (isListed()) {
                        if (exDestName.equals("DOT")) {
                            displaySizeCheckBox.setEnabled(false);
                            displaySizeField.setEnabled(false);
                        }
                    } else {
                        if (exDestName.equals("Hunter")) {
                            displaySizeCheckBox.setEnabled(false);
                            displaySizeField.setEnabled(false);
                        }
                    }
                }
            }
            updateBrokerStrategySettingsPanel();
        }
    }

	// Futures spreads
	private boolean bFuturesSpread = false;
    /**
     * Leg symbols as given, in subscription order.
     */
    private final List<String> spreadLegSymbols = new ArrayList<String>();
    /**
     * Leg symbol to the subscribe string actually used, which may differ by suffix or exchange.
     */
    private final HashMap<String, String> legSymbolToSubscribeSymbolMap = new HashMap<String, String>();
    /**
     * Subscribe string to latest leg data; null until the first update arrives.
     */
    private final HashMap<String, SymbolData> spreadSymbolDataMap = new HashMap<String, SymbolData>();
    private final SpreadSymbolChangeListener spreadSymbolChangeListener = new SpreadSymbolChangeListener();

    /**
     * Only the listener stored here is honoured, so a reply to an earlier option request is
     * ignored.
     */
    private ClickPadView.OptionDataListener optionDataRefreshListener;
    private OptionData optionData;


    // A message provider
    private class MessageProvider {

        /**
         * Create a new order message object for the specified order data.
         *
         * @param orderData the order data from which to create the message
         * @param errorMessages the list to which error messages are added
         */
        public
        OEMessage createNewOrderMessage(DepthOrderData orderData, List<String> errorMessages) {

            // Reset for each message; addLegMessages sets it again for spread symbols.
            bFuturesSpread = false;

            try {

                SymbolData symbolData = orderData.getSymbolData();
                OEMessageAccount account = orderData.getAccount();

                // Fields are added in a fixed order; several later steps use replaceField, so a
                // value set twice keeps the last one.
                OEMessage orderMessage = initNewMessage(account);

                setSharesField(orderMessage, orderData);
                setSideField(orderMessage, orderData);

                setSymbolFields(orderMessage, symbolData);
                setAccountFields(orderMessage, symbolData, account);
                setDestAndStrategyFields(orderMessage, symbolData, orderData, errorMessages);
                setFillRestrictions(orderMessage, symbolData);
                setRefID(orderMessage, symbolData);
                setDisplaySizeField(orderMessage, orderData);

                setOrderType(orderMessage, orderData);
                setPriceInfo(orderMessage, orderData);

                setExpiresTerm(orderMessage, orderData);
                setHeldField(orderMessage);

                // setSubAccountFields sets possible subaccounts, memo, custom text fields
                setSubAccountFields(orderMessage, errorMessages);

                int orderSide = orderData.getOrderSide();

                // Side 99 switches the account type to 4, replacing what setAccountFields set.
                if( orderSide == 99 ) {
                    orderMessage.replaceField( new OEFieldAccountType( 4 ) );
                }

                if( symbolData.isAnyOption() ) {

                    OptionData optionData = orderData.getOptionData();

                    // When the option attribute 3868 is missing, it is added from the option data
                    // first.
                    OptionDataAD optionDataAD = (OptionDataAD) symbolData.getAttribute( 3868 );

                    if( optionDataAD == null ) {
                        optionData.addOptionDataAttribute( symbolData );
                    }

                    // Set the standard option fields
                    OEUtil.addOptionFields( orderMessage, symbolData );
                    OEUtil.addOptionUnderlierInfo( orderMessage, optionData );

                    setOptionPosition( orderMessage, symbolData, errorMessages );
                    setUnderlierPosition( orderMessage, symbolData, errorMessages );

                    // Add the current underlier price
                    SymbolData underlierSymbolData = optionData.getUnderlierSymbolData();

                    if( underlierSymbolData != null ) {
                        // The underlier's attribute 116, which updatePricesFromSymbolData reads as
                        // the last price, goes into field 687.
                        PriceAD underlierPriceAD = (PriceAD) underlierSymbolData.getAttribute( 116 );

                        if( underlierPriceAD != null ) {
                            orderMessage.addField( new OEFieldDouble( 687,
                                                                      underlierPriceAD.getDoubleValue() )
                            );
                        }
                    }
                }

                setAlgoParameterFields( orderMessage, symbolData, orderData, errorMessages );

                if( FeatureData.useClearingBroker() ) {
                    OEToolBar toolbar = getToolBar();

                    orderMessage.addField( new OEFieldString( 826,
                                                              toolbar.getSelectedClearingBroker() )
                    );
                }

                if( isLayoutFieldUsed( "checkbox.compliance.override" ) ) {

                    complianceOverrideCheckBox.saveToOrder( orderMessage, symbolData );
                }

                // Settlement fields, if on the layout
                if( isLayoutFieldUsed( "field.settlement.currency" ) ) {
                    orderMessage.addField(
                      new OEFieldString( 1216, settleCcyCombo.getSelectedCurrency().getName() )
                    );
                }

                if( isLayoutFieldUsed( "field.settlementtype.combo" ) &&
                  settleTypeCombo.getSelectedItem() instanceof SettlementType ) {
                    orderMessage.addField(
                      new OEFieldLong( 1302,
                                       ( (SettlementType) settleTypeCombo.getSelectedItem() ).getValue() )
                    );
                }

                // Tags the order's source before returning it.
                OEUtil.appendOrderSource( orderMessage, "depth-trader" );

                return orderMessage;
            }
            catch( ValueIncorrectException e ) {

                // Validation exceptions become readable messages; any other failure adds a generic
                // message. Every failure path returns null.
                String errorMessage = getIncorrectValueErrorMessage( e );

                if( errorMessage != null && errorMessage.length() > 0 ) {
                    errorMessages.add( errorMessage );
                }
            }
            catch( ValueUndefinedException e ) {

                String errorMessage = getMissingValueErrorMessage( e );
                if( errorMessage != null && errorMessage.length() > 0 ) {
                    errorMessages.add( errorMessage );
                }
            }
            catch( Exception e ) {
                e.printStackTrace();
                String errorMessage = getOrderErrorMessage();
                if( errorMessage != null && errorMessage.length() > 0 ) {
                    errorMessages.add( errorMessage );
                }
            }
            return null;
        }

        private
        OEMessage initNewMessage(OEMessageAccount currentAccount) {

            // Message 23 with action 1, the connection id, the id number and a new order id built
            // from connection and sequence; the id string is also copied into field 839.
            OEMessage message = DataOEMessageFactory.createOEMessage( 23, currentAccount );

            message.addField( new OEFieldAction( 1 ) );
            message.addField( new OEFieldLong( 51, getConnectID() ) );

            // set the ID number
            message.addField( OESettingsData.getIDNum() );

            // set the order ID
            OEFieldOrderID orderIdField = new OEFieldOrderID( 17, getConnectID(), getSeqNum() );
            message.addField( orderIdField );
            message.setString( 839, orderIdField.getString() );

            return message;
        }

        private
        void setSharesField(OEMessage message, DepthOrderData orderData) {

            // The size comes from getOrderSize, so a level size mode sends the level quantity.
            int qty = orderData.getOrderSize();
            message.addField( new OEFieldLong( 22, qty ) );
        }

        private
        void setSideField(OEMessage message, DepthOrderData orderData) {

            int orderSide = orderData.getOrderSide();
            message.addField( new OEFieldTradeType( orderSide ) );
        }

        private
        void setDisplaySizeField(OEMessage message, DepthOrderData orderData) {

            // Equal sizes send no display quantity, for example display 500 with order 500.
            int displaySize = orderData.getDisplaySize();
            if( displaySize > 0 && orderData.getOrderSize() > displaySize ) {
                // as the order size is greater than display quantity add display quantity
                message.addField( new OEFieldLong( 105, displaySize ) );
            }
        }

        public
        void setSymbolFields(OEMessage message, SymbolData symbolData) throws ValueUndefinedException {

            // add the symbology first
            OEUtil.appendSymbology( symbolData, message );
            // Symbology is appended before the symbol fields that follow.
            message.addField( new OEFieldString( 19, symbolData.getRentazoSymbol() ) );
            message.addField(
              new OEFieldLong( 350, getSymbolDisplayPriceBase( symbolData ) ) );

            // average volume over 20 days
            message.addField( new OEFieldLong( 1201, symbolData.getVolAve20() ) );

            // tick increment
            message.addField(
              new OEFieldDouble( 1202, symbolData.getTickIncrement( getLastTradePrice(
                symbolData ) ) ) );

            OEUtil.addCurrentPrice( message, symbolData );

            OEUtil.addCurrency( message, symbolData );

            OEUtil.addInstrumentType( message, symbolData );

            OEUtil.addSecurityType( message, symbolData );

            // maturity day field for futures
            OEUtil.addFuturesMaturityDay( message, symbolData );

            // multiplier
            OEUtil.addCMEMultiplier( message, symbolData );

            // add futures spread legs if exists
            addLegMessages( message, symbolData );

            // adds the contract size and tick value for sending on new orders
            if( SymbolDataUtil.supportsContractSizeAndTickValue( symbolData ) ) {
                OEUtil.addContractSize( message, symbolData );
                OEUtil.addTickValue( message, symbolData );

            }

        }

        /**
         * Add the futures spread leg messages if the symbol is a spread or multileg symbol
         *
         * @param message the message to which the legs are added
         * @param symbolData the symbol data for which to determine the need to
         * include the leg messages
         */
        public
        void addLegMessages(OEMessage message, SymbolData symbolData) {

            // Only spread or multi-leg symbols get legs, and only they set bFuturesSpread.
            if( SymbolDataUtil.isSpreadOrMultiLegType( symbolData ) ) {

                bFuturesSpread = true;
                addLegMessagesPrivate( message );
            }
        }

        /**
         * Existing leg groups are deleted first so a rebuilt change message does not hold them
         * twice; legs whose data has not arrived are left out of the map.
         */
        private
        void addLegMessagesPrivate(OEMessage orderMessage) {

            // prepare for adding the group
            orderMessage.deleteNestedMessageFields( 673 );
            orderMessage.deleteAllField( 672 );

            List<String> legSymbols = new ArrayList<String>( spreadLegSymbols );

            HashMap<String, SymbolData> legSymbolDataMap = new HashMap<String, SymbolData>();
            SymbolData sd;
            String subscribeSymbol;
            for( String legSymbol : legSymbols ) {

                subscribeSymbol = legSymbolToSubscribeSymbolMap.get( legSymbol );

                if( subscribeSymbol != null ) {
                    sd = spreadSymbolDataMap.get( subscribeSymbol );
                    if( sd != null ) {
                        legSymbolDataMap.put( legSymbol, sd );
                    }
                }
            }

            FuturesSpreadUtil.addLegMessages( orderMessage, subscribedSymbolData, legSymbolDataMap );
        }

        /**
         * Type 2 for margin-only accounts and 1 for cash-only; accounts allowing both use the
         * oe.default.accountType label. Anything else, errors included or no account, gives 1.
         */
        private
        void setAccountFields(OEMessage message, SymbolData symbolData, OEMessageAccount account) {

            if( account != null ) {
                try {
                    OEUtil.addAccountRelatedField( message, account );
                }
                catch( Exception e ) {
                    e.printStackTrace();
                }
            }

            int accountType = 1;

            if( account != null ) {
                try {
                    boolean marginAccount = account.isTypeMargin();
                    boolean cashAccount = account.isTypeCash();

                    // set the correct account type based on the account type and the order
                    if( marginAccount && !cashAccount ) {
                        accountType = 2;
                    }
                    else if( !marginAccount && cashAccount ) {
                        accountType = 1;
                    }
                    else if( marginAccount && cashAccount ) {
                        // both types allowed: use the configured default account type
                        String atype = CustomDefaultsUtil.getStringProperty( symbolData,
                                                                             getDefaults(),
                                                                             getSetID(),
                                                                             "oe.default.accountType"
                        );

                        if( Util.equals( atype, OrderEntryFieldStrings.LABEL_ATYPE_MARGIN ) ) {
                            accountType = 2;
                        }
                        else if( Util.equals( atype, OrderEntryFieldStrings.LABEL_ATYPE_CASH ) ) {
                            accountType = 1;
                        }
                    }
                }
                catch( Exception e ) {
                    e.printStackTrace();
                }
            }

            message.addField( new OEFieldAccountType( accountType ) );
        }

        ///////////////////////////////////////////////////////////////////////////////////////
        // ADDRESS FIELDS (42 / 885)
        ///////////////////////////////////////////////////////////////////////////////////////
        //

        private
        void setDestAndStrategyFields(OEMessage message,
                                      SymbolData symbolData,
                                      DepthOrderData orderData,
                                      List<String> errorMessages) throws ValueUndefinedException {
            // Fields 42, 885 and 888 get the destination code, its display string and, for custom
            // destinations, the custom name (else the display string again); empty values are
            // skipped. An enabled strategy combo sends a strategy (106 with display 1244) or an
            // instruction (173) per isStrategyList.
            String name;
            String displayName;

            int orderType = orderData.getOrderTypeToSend();
            OEFieldOrderType orderTypeField = new OEFieldOrderType( orderType );
            AlgoDestination algoDest = orderData.getDestination();
            OEFieldDestination destField = algoDest.getDestinationField();

            if( algoDest.isCustomDestination() ) {

                addFieldString( 42, destField.getDestination(), message );
                addFieldString( 885, destField.getDisplayString(), message );
                addFieldString( 888, algoDest.getCustomDestinationName(), message );
            }
            else {

                addFieldString( 42, destField.getDestination(), message );
                addFieldString( 885, destField.getDisplayString(), message );
                addFieldString( 888, destField.getDisplayString(), message );
            }

            if( strategyCombo.isEnabled() ) {

                name = strategyCombo.getSelectedStrategyName();
                displayName = strategyCombo.getSelectedStrategyDisplayName();

                if( isCustomDest ) {
                    name = customDestStrategy;
                }

                if( name != null && !name.equals( AlgoStrategyNone.NONE_NAME ) ) {
                    // see if this is a strategy or list
                    if( isStrategyList ) {
                        message.addField( new OEFieldString( 106, name ) );
                        message.addField( new OEFieldString( 1244, displayName ) );
                    }
                    else {
                        message.addField( new OEFieldString( 173, name ) );
                    }
                }

            }
            else if( destinationIs( destField, 2 ) &&
                     orderTypeField.getInteger() == 0 ) {

                // strategy is not enabled: send the selected name as the instruction
                String instruction = strategyCombo.getSelectedStrategyName();
                if( Util.isNotEmpty( instruction ) ) {
                    message.addField( new OEFieldString( 173, instruction ) );
                }
            }

            // If the chosen algo strategy doesn't support replace, add field 1241
            if( currentAlgoStrategy != null && !currentAlgoStrategy.supportsReplace() ) {
                message.addField( new OEFieldBoolean( 1241, true ) );
            }
        }

        /**
         * Validate the values of each algo fields.  If any are not valid, then add the error message to the list of error messages.
         */
        private
        void setAlgoParameterFields(OEMessage message, SymbolData symbolData, DepthOrderData orderData, List<String> errorMessages) {

            // Validation failures add one generic error and skip the parameters entirely.
            if( !validateAlgoStrategyFields( message, symbolData ) ) {

                // Some error in the values of the algo parameter fields.  The error is added to the
                //  list, and the algo parameters are not appended
                errorMessages.add( "Error validating Algo Strategy" );
                return;
            }

            appendAlgoParameters( message );
        }

        /**
         * Open sends 0 and Close 1 in field 376; a blank choice sends nothing, which is an error
         * for options where isOptionOPRA is true.
         */
        private
        void setOptionPosition(OEMessage orderMessage, SymbolData sd, List<String> errorMessages) {

            if( !sd.isAnyOption() ) {
                return;
            }

            // The option position value may be: Open or Close
            String positionStr = optionPosCombo.getSelectedItem().toString();
            if( OptionsStrings.OPEN_LABEL.compareTo( positionStr ) == 0 ) {
                orderMessage.addField( new OEFieldLong( 376, 0 ) );
            }
            else if( OptionsStrings.CLOSE_LABEL.compareTo( positionStr ) == 0 ) {
                orderMessage.addField( new OEFieldLong( 376, 1 ) );
            }
            else if( sd.isOptionOPRA() ) {

                // The option position is not set for an OPRA option
                errorMessages.add( "Option Position of OPEN or CLOSE is required for OPRA options." );
                if( !isLayoutFieldUsed( "field.open.close.position" ) ) {
                    errorMessages.add(
                      "The Option Position field is not on your ticket and there is /nno order default value configured for the OPRA exchange." );
                }
            }
        }

        /**
         * Field 395 gets 1 for Uncovered and 0 for anything else, including no selection.
         */
        private
        void setUnderlierPosition(OEMessage orderMessage, SymbolData sd, List<String> errorMessages) {

            if( !sd.isAnyOption() ) {
                return;
            }

            int covered = 0;

            String currentEquity = (String) underlierPosCombo.getSelectedItem();
            if( OptionsStrings.UNCOVER_FULL_LABEL.equalsIgnoreCase( currentEquity ) ) {
                covered = 1;
            }

            orderMessage.addField( new OEFieldLong( 395, covered ) );
        }

        /**
         * If Sub accounts are in use , add the subaccount field to the message.
         */
        private
        void setSubAccountFields(OEMessage orderMessage, List<String> errorMessages) {

            SubAccount subAccount = null;
            // A None or nameless selection counts as no sub-account for the custom text rules
            // below.
            boolean subAccountFieldUsed = isLayoutFieldUsed( "field.subAccount" );
            if( subAccountFieldUsed ) {

                subAccount = (SubAccount) subAccountCombo.getSelectedItem();
                if( subAccount != null && subAccount.getName() != null && !subAccount.isNoneSubAccount() ) {
                    orderMessage.addField( new OEFieldString( 1327, subAccount.getName() ) );
                }
                else {
                    subAccount = null;
                }
            }


            // The presence of the text in the memo text field adds the memo attribute
            //  to the message.  If it's blank, then don't send it.  Also don't send it if
            //  the field is not in the layout
            boolean fieldUsed = isLayoutFieldUsed( "field.memo" );
            if( fieldUsed ) {
                String memo = memoTextField.getText();
                if( Util.isNotEmpty( memo, true ) ) {
                    memo = memo.trim();

                    // add the memo as fields 883 and 1320
                    orderMessage.addField( new OEFieldString( 883, memo ) );
                    orderMessage.addField( new OEFieldString( 1320, memo ) );
                }
            }

            // The custom text field, if on the layout, gets sent.  Otherwise, when it is always sent,
            //  the value comes from the sub account or the text field.
            String customText = null;

            fieldUsed = isLayoutFieldUsed( "field.custom.text1" );
            if( fieldUsed ) {
                customText = customText1.getText();
            }
            else if( OESubAccountsData.isAlwaysSendCustomText1() ) {
                customText = (subAccount == null) ? customText1.getText() : subAccount.getCustomText1();
            }

            addCustomTextToMessage( customText, orderMessage, 1318 );

            // Feature 115 requires custom text 1 when the field is on the layout
            if( UserData.getMasterUser().isFeatureEnabled( 115 ) && ( customText == null || customText.isEmpty() ) && fieldUsed ) {
                errorMessages.add( CUSTOM_TEXT_1_REQUIRED );
            }

            customText = null;
            fieldUsed = isLayoutFieldUsed( "field.custom.text2" );
            if( fieldUsed ) {
                customText = customText2.getText();
            }
            else if( OESubAccountsData.isAlwaysSendCustomText2() ) {
                customText = (subAccount == null) ? customText2.getText() : subAccount.getCustomText2();
            }

            addCustomTextToMessage( customText, orderMessage, 1319 );

            customText = null;
            fieldUsed = isLayoutFieldUsed( "field.custom.text3" );
            if( fieldUsed ) {
                customText = customText3.getText();
            }
            else if( OESubAccountsData.isAlwaysSendCustomText3() ) {
                customText = (subAccount == null) ? customText3.getText() : subAccount.getCustomText3();
            }

            addCustomTextToMessage( customText, orderMessage, 1563 );
        }

        /**
         * If the held checkbox is not on the layout or not enabled, a 0 is sent for held.
         */
        private
        void setHeldField(OEMessage message) {

            // If the held checkbox is on the ticket layout AND enabled, then send the state of it.  Otherwise,
            //  always send a 0
            int heldState = 0;

            // Held is sent as 1 only when the checkbox is on the layout, enabled and ticked, and
            // feature 74 is on.
            boolean fieldUsed = isLayoutFieldUsed( "checkbox.held" );
            if( fieldUsed && jcbHeld.isEnabled() && jcbHeld.isHeld() ) {

                if( UserData.getMasterUser().isFeatureEnabled( 74 ) ) {
                    heldState = 1;
                }
            }

            message.addField( new OEFieldLong( 892, heldState ) );
        }

        private
        void setFillRestrictions(OEMessage message, SymbolData symbolData) {

            // The fill restriction comes from oe.default.part, with "Part" when unset.
            String fill = CustomDefaultsUtil.getStringProperty( symbolData,
                                                                getDefaults(),
                                                                getSetID(),
                                                                "oe.default.part"
            );

            if( Util.isEmpty( fill ) ) {
                fill = "Part";
            }

            // The field may already be present, so replace it
            message.replaceField( new OEFieldRestrictions( fill ) );
        }

        private
        void setRefID(OEMessage message, SymbolData symbolData) {

            addUserData( message, symbolData );
        }

        private
        void setOrderType(OEMessage message, DepthOrderData orderData) {

            // The type to send may be an override from a side button rather than the combo.
            int orderType = orderData.getOrderTypeToSend();

            // using replace if already present
            message.replaceField( new OEFieldOrderType( orderType ) );
        }

        private
        void setExpiresTerm(OEMessage message, DepthOrderData orderData) {

            // The term always goes in; the GTD label (65256) and end time only when an end time
            // exists.
            int expireTerm = orderData.getExpireTerm();
            OEFieldDateTime expireDateTimeField = orderData.getExpireDateTime();

            message.replaceField( new OEFieldTerm( expireTerm ) );

            // add the expire date/time and its display label when specified
            if( expireDateTimeField != null ) {

                String expireDisplayStr = getExpireGTDLabel( expiresField.expireCombo );

                if( !Strings.isNullOrEmpty( expireDisplayStr ) ) {
                    message.addField( new OEFieldString( 65256, expireDisplayStr ) );
                }

                message.replaceField( expireDateTimeField );
            }
        }

        private
        void addFieldString(int fieldID, String str, OEMessage message) {
            // Empty strings are skipped so a missing value never overwrites an earlier field.
            if( str != null && str.length() > 0 ) {
                message.replaceField( new OEFieldString( fieldID, str ) );
            }
        }

        private
        void setPriceInfo(OEMessage message, DepthOrderData depthOrderData) {

            // Limit uses 61; stop limit sets 61 and 63; stop market puts the stop price in both;
            // market and other types put the last price in 61, only logging when it is undefined.
            if( depthOrderData.isLimitType() ) {
                double limitPrice = depthOrderData.getLimitPrice();

                message.replaceField( new OEFieldDouble( 61, limitPrice ) );
            }
            else if( depthOrderData.isStopLimitType() ) {
                double limitPrice = depthOrderData.getLimitPrice();
                double stopPrice = depthOrderData.getStopPrice();

                message.replaceField( new OEFieldDouble( 61, limitPrice ) );
                message.replaceField( new OEFieldDouble( 63, stopPrice ) );
            }
            else if( depthOrderData.isStopMarketType() ) {
                double stopPrice = depthOrderData.getStopPrice();

                message.replaceField( new OEFieldDouble( 61, stopPrice ) );
                message.replaceField( new OEFieldDouble( 63, stopPrice ) );
            }
            else if( depthOrderData.isMarketType() ) {
                try {
                    double last = getLastTradePrice( depthOrderData.getSymbolData() );
                    message.replaceField( new OEFieldDouble( 61, last ) );
                }
                catch( ValueUndefinedException e ) {
                    StringOut.printException( e );
                }
            }
            else {
                try {
                    double last = getLastTradePrice( depthOrderData.getSymbolData() );
                    message.replaceField( new OEFieldDouble( 61, last ) );
                }
                catch( ValueUndefinedException e ) {
                    StringOut.printException( e );
                }
            }
        }
		public void updateChangeOrderMessage (DepthOrderData orderData, OEMessage changeOrderMessage) {
			// Only leg groups are rebuilt; errors are logged and the message is left as it was.
			bFuturesSpread = false;
			
			try {
				addLegMessages(changeOrderMessage, orderData.getSymbolData());
			}
			catch (Exception e) {
				StringOut.printException(e);
			}
		}
    }

	@Override
	public NTarget getTargetForUpdateSizeAction() {
		// The size action uses the target selected in the parent's target plugin.
		return getTargetPluginSelectedTarget();
	}

	@Override
	public com.rentazo.fa.data.oe.ntarget.NTarget getTargetPluginSelectedTarget() {
		if (parentView == null) return null;
		return parentView.getTargetPluginSelectedTarget();
	}

	@Override
	public TargetDetailPanel getTargetDetailPanel() {
		if (parentView == null) return null;
		return parentView.getTargetDetailPanel();
	}
	
	public void checkTargetInformation(OEMessage message, DepthOrderData orderData,
	        List<String> errorMessages) {
	    // Checks symbol, account, side and size against the selected target. On success the target
	    // id goes into 36903 and compliance fields are appended; on any failure a warning is added
	    // and 36903 removed, so the order goes out without a target.
	    boolean targetIsValid = validateTargetSymbol(errorMessages);
	    if (targetIsValid) {
	        targetIsValid = validateTicketAndTargetAccount(orderData
	                .getAccount(), errorMessages);
	    }
	    if (targetIsValid) {
	        NTarget target = getTargetPluginSelectedTarget();
	        if (target != null) {
	            if (!isValidTargetSideOrderSide(target.getSide(), orderData
	                    .getOrderSide())) {
	                errorMessages
	                        .add("Selected Target side cannot be used with the Order side");
	                targetIsValid = false;
	            }
                // Size counts overfill: a target with 500 available and an order of 600 fails.
                if (target.getCurrentSharesWithOverfill() < orderData.getOrderSize()) {
                    errorMessages
                            .add("Selected Target available size is less than the Order size");
                    targetIsValid = false;
                }
                if (targetIsValid) {
                    Long id = target.getTargetID();
                    if (id != null) {
                        message.replaceField(new OEFieldLong(
                                36903, target
                                        .getTargetID()));
                    }
                    super.appendPMSComplianceFields(message, target);
                }
	        }
	    }
	    if (!targetIsValid) {
	        errorMessages.add("Order being sent without target");
	        message.deleteField(36903);
	    }
	}
	
	/**
	 * Equal sides always match; with exact matching on, that is the only rule. Otherwise target 2
	 * accepts 2, 3 or 6, target 3 accepts 3, target 1 accepts 1 or 99, and target 99 accepts 99.
	 */
	private boolean isValidTargetSideOrderSide(int targetSide, int orderSide) {
	    boolean valid = false;
	    if (targetSide == orderSide) {
	        valid = true;
	    }
        else if (isTargetSideMatchExact()) {
	        valid = false;
	    }
	    else if (targetSide == 2) {
	        valid = ((orderSide == 2) || (orderSide == 3) || (orderSide == 6));
	    }
	    else if (targetSide == 3) {
	        valid = (orderSide == 3);
        }
	    else if (targetSide == 1) {
	        valid = ((orderSide == 1) || (orderSide == 99));
        }
	    else if (targetSide == 99) {
	        valid = (orderSide == 99);
        }
	    return valid;
	}

	String getOrderEntryStringResource(String key) {
		// Falls back to the key itself when the resource lookup fails.
		String errorStr = key;
		try {
			errorStr = OrderEntryStrings.resourceHandler.getString(key);
		}
		catch (Exception e) {
			// just use key
		}
		return errorStr;
	}

	/**
	 * Instance map of live components per layout key, built lazily on first access.
	 */
	private boolean layoutComponentMapInitialized = false;
	private Map<String, OECustomTicketLayoutField> layoutComponentMap
		= new HashMap<String, OECustomTicketLayoutField>();
	/**
	 * Static definitions shared by all views, built once on first use.
	 */
	private static boolean layoutFieldDefMapInitialized = false;
	private static Map<String, OECustomTicketLayoutField>
		layoutFieldDefMap = new HashMap<String, OECustomTicketLayoutField>();
	
	public Map<String, OECustomTicketLayoutField> getLayoutComponentMap() {
		initLayoutComponentMap();
		return layoutComponentMap;
	}
	
	/**
	 * Returns a copy so callers cannot change the shared definitions.
	 */
	public static Map<String, OECustomTicketLayoutField> getLayoutFieldDefMap() {
		initLayoutFieldDefMap();
		HashMap<String, OECustomTicketLayoutField> map =
			new HashMap<String, OECustomTicketLayoutField>();
		map.putAll(layoutFieldDefMap);
		return map;
	}

	/**
	 * Wraps a live component with its definition's display name, hot-key flag and default label;
	 * keys without a definition use the key as display name.
	 */
	private OECustomTicketLayoutField addLayoutComponent(String key,
			Component fieldComponent, Component labelComponent) {
		String displayName = null;
		OECustomTicketLayoutField fieldDef = layoutFieldDefMap.get(key);
		if (fieldDef != null) {
			displayName = fieldDef.getDisplayName();
		}
		if (displayName == null) {
			displayName = key;
		}
		OECustomTicketLayoutField ticketField = new OECustomTicketLayoutField(
				key, displayName, fieldComponent, labelComponent);
		if (fieldDef != null) {
			ticketField.setAllowHotKey(fieldDef.isAllowHotKey());
			ticketField.setDefaultLabelText(fieldDef.getDefaultLabelText());
		}
		layoutComponentMap.put(key, ticketField);
		return ticketField;
	}

	private static OECustomTicketLayoutField
	addLayoutFieldDef(String key, String displayName, boolean allowHotKey,
			String defaultLabelText) {
		OECustomTicketLayoutField fieldDef = new OECustomTicketLayoutField(key,
				displayName, null, null);
		fieldDef.setAllowHotKey(allowHotKey);
		fieldDef.setDefaultLabelText(defaultLabelText);
		layoutFieldDefMap.put(key, fieldDef);
		return fieldDef;
	}

	/**
	 * Built once per view. The toolbar parts are also where accountComboBox, refidCB and clrBkrCB
	 * get assigned. Size and display keys appear twice, normal and big button, mapping to the same
	 * spinners.
	 */
	private void initLayoutComponentMap() {
		if (layoutComponentMapInitialized)
			return;
		initLayoutFieldDefMap();
		addLayoutComponent("field.symbol", symbolField, symbolLabel);
		OECustomTicketLayoutField layoutField = addLayoutComponent(
				"field.symbol.desc", symbolDescLabel, null);
		layoutField.setCustomProperty("ColumnSpec", "fill:default:grow");
		addLayoutComponent("field.size.keypad", sizeButtonGrid, null);
		addLayoutComponent("field.size", sizeField, sizeLabel);
		addLayoutComponent("field.display", displaySizeField,
				displaySizeCheckBox);
		addLayoutComponent("field.size.bigButton", sizeField, sizeLabel);
		addLayoutComponent("field.display.bigButton", displaySizeField,
				displaySizeCheckBox);
		addLayoutComponent("field.size.type", orderSizeTypeField, null);
		addLayoutComponent("field.destination", destinationCombo,
				destinationLabel);
		addLayoutComponent("field.broker.strategy", strategyCombo,
				exDestLabel);
		addLayoutComponent("field.order.type", orderTypeField.orderTypeCombo,
				orderTypeLabel);
		addLayoutComponent("field.ordertype.keypad",
				orderTypeField.orderTypeKeyPad, orderTypeKeypadLabel);
		addLayoutComponent("field.expire", expiresField.expireCombo, expireLabel);
		addLayoutComponent("field.expires.keypad",
				expiresField.expiresKeyPad, expireKeypadLabel);
		addLayoutComponent("field.memo", memoTextField, memoLabel);
		// Price buttons are only placeable when market data is enabled.
		if (!noMarketData) {
    		addLayoutComponent("price.button.last", lastPriceButton, lastPriceLabel);
    		addLayoutComponent("price.button.bid", bidPriceButton, bidPriceLabel);
    		addLayoutComponent("price.button.ask", askPriceButton, askPriceLabel);
		}
		addLayoutComponent("button.cancel.last", jbCancelLast, null);
		addLayoutComponent("button.cancel.symbol", jbCancelSymbol, null);
		addLayoutComponent("button.cancel.all", jbCancelAll, null);
		addLayoutComponent("button.cancel.buys", jbCancelSymbolBuys, null);
		addLayoutComponent("button.cancel.sells", jbCancelSymbolSells, null);
		addLayoutComponent(
				"market.field.value.preferred.currency",
				orderMktValueFields
						.getField("market.field.value.preferred.currency"),
				orderMktValueFields
						.getFieldLabel("market.field.value.preferred.currency"));
		addLayoutComponent(
				"market.field.value.symbol.currency",
				orderMktValueFields
						.getField("market.field.value.symbol.currency"),
				orderMktValueFields
						.getFieldLabel("market.field.value.symbol.currency"));
		addLayoutComponent("market.field.%adv",
				orderMktValueFields.getField("market.field.%adv"),
				orderMktValueFields.getFieldLabel("market.field.%adv"));
		addLayoutComponent("market.field.change%",
				orderMktValueFields.getField("market.field.change%"),
				orderMktValueFields.getFieldLabel("market.field.change%"));
		addLayoutComponent("market.field.$1m-shares",
				orderMktValueFields.getField("market.field.$1m-shares"),
				orderMktValueFields.getFieldLabel("market.field.$1m-shares"));
		addLayoutComponent("market.field.volume",
				orderMktValueFields.getField("market.field.volume"),
				orderMktValueFields.getFieldLabel("market.field.volume"));
		addLayoutComponent("button.buy.mkt", buyMktButton, null);
		addLayoutComponent("button.sell.mkt", sellMktButton, null);
		addLayoutComponent("checkbox.held", jcbHeld, null);
		addLayoutComponent("field.custom.text1", customText1, customText1Label);
		addLayoutComponent("field.custom.text2", customText2, customText2Label);
		addLayoutComponent("field.custom.text3", customText3, customText3Label);
		addLayoutComponent("toggle.button.sellSides", sellTradeTypeToggle, null);
		addLayoutComponent("toggle.button.buySides", buyTradeTypeToggle, null);
		if (OESubAccountsData.isFeatureEnabled()) {
			addLayoutComponent("field.subAccount", subAccountCombo,
					subAccountLabel);
		}
		if (ComplianceOverrideCheckBox.isAllowComplianceOverride()) {
		    addLayoutComponent("checkbox.compliance.override", complianceOverrideCheckBox, null);
		}
		addLayoutComponent("field.open.close.position", optionPosCombo, optionPosLabel);
		addLayoutComponent("field.equity.position", underlierPosCombo, underlierPosLabel);
		addLayoutComponent("field.settlement.currency", settleCcyCombo, settleCcyLabel);
		addLayoutComponent("field.settlementtype.combo", settleTypeCombo, settleTypeLabel);
		if (getToolBar() != null) {
			accountComboBox = getToolBar().getAccountComboBox();
			Component label = getToolBar().getAccountLabel();
			if (accountComboBox != null) {
				addLayoutComponent("field.account", accountComboBox, label);
			}
			refidCB = getToolBar().getRefIDComboBox();
			label = getToolBar().getRefIDLabel();
			if (refidCB != null) {
				addLayoutComponent("field.refid", refidCB, label);
			}
			if (FeatureData.useClearingBroker()) {
				clrBkrCB = getToolBar().getClearingBrokersPanel()
						.getClearingBrokerComboBox();
				label = getToolBar().getClearingBrokersPanel()
						.getClearingBrokerLabel();
				addLayoutComponent("field.clrbkr", clrBkrCB, label);
			}
		}
		layoutComponentMapInitialized = true;
	}

	/**
	 * Static and built once, so feature-gated entries follow the feature flags at the first call.
	 */
	private static void initLayoutFieldDefMap() {
		if (layoutFieldDefMapInitialized)
			return;
		addLayoutFieldDef("field.symbol", SYMBOL_LABEL, false, SYMBOL_LABEL);
		addLayoutFieldDef("field.symbol.desc", "Symbol Description", false,
				null);
		addLayoutFieldDef("field.size.keypad", "Size Keypad", false, null);
		addLayoutFieldDef("field.destination", "Destination", false,
				"Destination");
		addLayoutFieldDef("field.broker.strategy", STRATEGY_LABEL, false,
				STRATEGY_LABEL);
		addLayoutFieldDef("field.order.type", ORDER_TYPE_LABEL, false,
				ORDER_TYPE_LABEL);
		addLayoutFieldDef("field.ordertype.keypad", "Order Type Keypad", false,
				ORDER_TYPE_LABEL);
		addLayoutFieldDef("field.expire", "Expire", false, "Expire");
		addLayoutFieldDef("field.expires.keypad", "Expire Keypad", false,
				"Expire");

		// The regular size/display fields and their big-button variants
		// exclude each other.
		OECustomTicketLayoutField field1 = addLayoutFieldDef("field.size", "Size", false, "Size");
		field1.setExcludeFieldKey("field.size.bigButton");
		field1 = addLayoutFieldDef("field.display", "Display", false, "Display");
		field1.setExcludeFieldKey("field.display.bigButton");
		field1 = addLayoutFieldDef("field.size.bigButton", "Size (big buttons)", false, "Size");
		field1.setExcludeFieldKey("field.size");
		field1 = addLayoutFieldDef("field.display.bigButton", "Display (big buttons)", false, "Display");
		field1.setExcludeFieldKey("field.display");
		addLayoutFieldDef("field.size.type",
				"Level/Total Size Checkboxes", false, null);



		
		addLayoutFieldDef("button.cancel.last", "Cxl Last Button", true,
				OrderEntryStrings.CANCEL_LAST_BUTTON_STRING);
		addLayoutFieldDef("button.cancel.symbol", "Cxl Symbol Button", true,
				OrderEntryStrings.CANCEL_SYMBOL_BUTTON_STRING);
		addLayoutFieldDef("button.cancel.all", "Cxl All Button", true,
				OrderEntryStrings.CANCEL_ALL_BUTTON_STRING);
		addLayoutFieldDef("button.cancel.buys", "Cxl Buys Button", true,
				OrderEntryStrings.CANCEL_BUYS_BUTTON_STRING);
		addLayoutFieldDef("button.cancel.sells", "Cxl Sells Button", true,
				OrderEntryStrings.CANCEL_SELLS_BUTTON_STRING);
		addLayoutFieldDef("toggle.button.buySides", "Buy / BuyCover Toggle Button", true, null);
		addLayoutFieldDef("toggle.button.sellSides", "Sell / SellShort Toggle Button", true, null);
		addLayoutFieldDef("market.field.value.preferred.currency",
				"Mkt Value (preferred currency)", false, "Value");
		addLayoutFieldDef("market.field.value.symbol.currency",
				"Mkt Value (symbol trading currency)", false, "Value");
		addLayoutFieldDef("market.field.%adv", "Mkt %ADV", false, "%ADV");
		addLayoutFieldDef("market.field.change%", "Mkt Change%", false, "Chg%");
		addLayoutFieldDef("market.field.$1m-shares", "Mkt $1M Shares", false,
				"Size/$1M");
		addLayoutFieldDef("market.field.volume", "Mkt Volume", false, "Volume");
		addLayoutFieldDef("price.button.last", LAST_LABEL, true, LAST_LABEL);
		addLayoutFieldDef("price.button.bid", BID_LABEL, true, BID_LABEL);
		addLayoutFieldDef("price.button.ask", ASK_LABEL, true, ASK_LABEL);
		addLayoutFieldDef("button.buy.mkt", "Buy @ Mkt", true, "Buy MKT");
		addLayoutFieldDef("button.sell.mkt", "Sell @ Mkt", true, "Sell MKT");
		addLayoutFieldDef("checkbox.held", "Pause Checkbox", false, null);
		addLayoutFieldDef("field.account", OrderEntryStrings.ACCOUNT_STRING, false,
				OrderEntryStrings.ACCOUNT_STRING);
		addLayoutFieldDef("field.refid", "Ref. ID", false, "Ref. ID");
		addLayoutFieldDef("field.memo", "Memo", false, "Memo");
		addLayoutFieldDef("field.custom.text1", "Custom Text 1", false,
				"Custom Text 1");
		addLayoutFieldDef("field.custom.text2", "Custom Text 2", false,
				"Custom Text 2");
		addLayoutFieldDef("field.custom.text3", "Custom Text 3", false,
				"Custom Text 3");
		addLayoutFieldDef("field.settlement.currency",
				SETTLEMENT_CURRENCY_LABEL, false, SETTLEMENT_CURRENCY_LABEL);
		addLayoutFieldDef("field.settlementtype.combo",
				SETTLEMENT_TYPE_LABEL, false, SETTLEMENT_TYPE_LABEL);
		if (OESubAccountsData.isFeatureEnabled()) {
			addLayoutFieldDef("field.subAccount", SUB_ACCOUNT, false,
					SUB_ACCOUNT);
		}
        if (ComplianceOverrideCheckBox.isAllowComplianceOverride()) {
            addLayoutFieldDef("checkbox.compliance.override",
                    "Compliance Override Checkbox", false,
                    OrderEntryStrings.COMPLIANCE_OVERRIDE);
        }
		if (FeatureData.useClearingBroker()) {
			addLayoutFieldDef("field.clrbkr", "ClrBkr", false,
					OptionsStrings.CLRBKR_LABEL);
		}
		addLayoutFieldDef("field.open.close.position", "Option Pos (Open/Close)", false, OptionsStrings.OPTION_POS_LABEL);
		addLayoutFieldDef("field.equity.position", "Underlier Pos (Covered/Uncovered)", false, OptionsStrings.EQUITY_POS_LABEL);
		layoutFieldDefMapInitialized = true;
	}

    // Our parent
    private DepthTicketView parentView = null;

    private boolean hasButtonBar() {
        boolean hasButtonBar = false;
        if (customTicket != null) {
            hasButtonBar = customTicket.hasButtonBar();
        }
        return hasButtonBar;
    }

    /**
     * With no ticket, every field counts as used.
     */
    public boolean isLayoutFieldUsed(String layoutFieldKey) {
        boolean used = true;
        if (customTicket != null) {
            used = customTicket.containsFieldKey(layoutFieldKey);
        }
        return used;
    }

    protected boolean isLimitPriceFieldUsed() {
        return isLayoutFieldUsed("field.limit.price") ||
                isLayoutFieldUsed("field.limit.price.bigButton");
    }

    protected boolean isStopPriceFieldUsed() {
        return isLayoutFieldUsed("field.stop.price") ||
                isLayoutFieldUsed("field.stop.price.bigButton");
    }

    /**
     * applyAfterSendActions
     * <p/>
     * Trigger anything that should be done after order is sent (like clear
     * fields and trigger the visual effect).
     */
    private void applyAfterSendActions(int tradeType) {
        // clear the compliance override check box after sending
        this.complianceOverrideCheckBox.setSelected(false);

        // Runs each on-send option of the ticket: the wave, a defaults cycle, a default or fixed
        // size, and clearing held.
        if (customTicket != null) {
            OECustomTicket.OnSendOptions onSend = customTicket.getOnSendOptions();
            if (onSend.isShowVisualEffectOnSend() && (this.sweepOverLayerUI != null)) {
                this.sweepOverLayerUI.triggerWave(getTradeTypeColor(tradeType));
            }

            if (onSend.isCycleDefaultsOnSend()) {
                resetDefaults();
            }

            if (onSend.isDefaultSizeOnSend()) {
                resetDefaultSize();
            } else if (onSend.isSetSizeOnSend()) {
                int size = onSend.getSizeOnSendValue();
                this.sizeField.setValue(Double.valueOf(size));
                notifyPlugins(this, new AutoPluginActionEvent(this.sizeField, 4,
                        String.valueOf(this.sizeField.getDouble())));
            }
            if (isLayoutFieldUsed("checkbox.held")) {
                if (onSend.isClearHeldOnSend()) {
                    this.jcbHeld.setHeld(false);
                }
            }
        }
    }

    // Buy trade types get the buy button colour, sell trade types the sell button colour
    private Color getTradeTypeColor(int tradeType) {
        // Buy types get the buy button background and sell types the sell one; other types give
        // light gray.
        Color color = Color.LIGHT_GRAY;
        if (tradeType == 1 || tradeType == 99) {
            color = OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.BUY,
                    OEColorDefaults.COLOR_TYPE.BACKGROUND));
        } else if (tradeType == 2 || tradeType == 3 || tradeType == 6) {
            color = OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.SELL,
                    OEColorDefaults.COLOR_TYPE.BACKGROUND));
        }
        return color;
    }

    private void handleOptionDataReady(OptionData data) {
        // Stores the option data and refreshes the parent's actions and the description, unless
        // the parent has closed.
        if (parentView == null) {
            return;
        }
        optionData = data;
        parentView.updateActionsForSymbol(getOrderSymbolData());
        updateSymbolDescription(getOrderSymbolData());
    }

    private void updateSymbolDescription(SymbolData sd) {
        // Options prefer the alternate "BLT" id, then the symbol description, then a second
        // description source.
        String symbolDesc = null;
        if (sd != null) {
            if (sd.isAnyOption()) {
                symbolDesc = getBloombergOptionStr(sd);
                if (symbolDesc == null || symbolDesc.isEmpty()) {
                    symbolDesc = getSymbolDescription(sd);
                }
            } else {
                symbolDesc = getSymbolDescription(sd);
            }
            if (Util.isEmpty(symbolDesc)) {
                symbolDesc = SymbolDataUtil.getSymbolDescription2(sd);
            }
        }
        if (Util.isEmpty(symbolDesc)) {
            // with the symbol label hidden, its text stands in for the description
            if (!symbolLabel.isVisible()) {
                symbolDescLabel.setText(symbolLabel.getText());
            } else {
                symbolDescLabel.setText(" ");
            }
        } else {
            symbolDescLabel.setText(symbolDesc);
        }
    }

    @Override
    public void setOEActionShortLocate(String shortLocate) {
    }

    @Override
    public String getOEActionShortLocate() {
        return null;
    }

    @Override
    public void setOEActionApprovalCode(String shortLocate) {
    }

    @Override
    public String getOEActionApprovalCode() {
        return null;
    }

    @Override
    public JCheckBox getReserveCheckBox() {
        // The display checkbox serves as the reserve checkbox for shared code.
        return this.displaySizeCheckBox;
    }

    @Override
    public JCheckBox getDiscrOffsetCheckBox() {
        return null;
    }

    @Override
    public JCheckBox getDiscrQtyCheckBox() {
        return null;
    }

    @Override
    public ActiveCurrencyComboBox getSettlementCcyCB() {
        return this.settleCcyCombo;
    }

    @Override
    public EnumComboBox getSettlementTypeCB() {
        return this.settleTypeCombo;
    }

    @Override
    public DestinationRecommendationsPanel getDRPanel() {
        return null;
    }

    /**
     * Button that stores a price and its display string; price text buttons are focusable and show
     * the string.
     */
    protected class PriceButton extends NColoredButton implements FocusListener {
        private Component focusGainedOppositeComponent = null;
        String priceString = null;
        boolean isPriceText = false;
        double price = 0.0;

        public PriceButton(String text, boolean isPriceText) {
            super(text);
            this.isPriceText = isPriceText;

            // only the priceText field ever gets focus
            this.setFocusable(isPriceText);

            // leave the insets as is for the price text field
            if (!isPriceText) {
                this.setBorderInsets(new Insets(2, 2, 2, 2));
            }

            this.addFocusListener(this);
        }

        public void setPrice(double price, String priceString) {
            this.price = price;
            this.priceString = priceString;

            if (isPriceText) {
                // An empty string is shown as a single space so the button keeps its height.
                if (Util.isEmpty(priceString)) {
                    priceString = " "; // don't show blank
                }

                super.setText(priceString);
            }
        }

        public double getPrice() {
            return this.price;
        }

        public String getPriceString() {
            return this.priceString;
        }

        @Override
        public Dimension getPreferredSize() {
            Dimension pref = super.getPreferredSize();
            // Price text buttons are at least as wide as "999,999.99" plus 6 pixels.
            if (this.isPriceText) {
                FontMetrics fm = this.getFontMetrics(this.getFont());

                // price text field is wide
                int w = fm.stringWidth("999,999.99");
                if (pref.width < w + 6) {
                    pref.width = w + 6;
                }
            } else {
                // accommodate the memo textfield's bottom border
                Dimension dim = ClickPadView.this.memoTextField.getPreferredSize();
                if (pref.height < dim.height + 1) {
                    pref.height = dim.height + 1;
                }

                // make the button square
                if (pref.height > pref.width) {
                    // Non-text buttons are made square from their larger side.
                    pref.width = pref.height;
                } else {
                    pref.height = pref.width;
                }
            }

            return pref;
        }

        @Override
        public Dimension getMinimumSize() {
            return this.getPreferredSize();
        }

        @Override
        public void focusGained(FocusEvent e) {

        }

        @Override
        public void focusLost(FocusEvent e) {

        }

        public Component getFocusGainedOppositeComponent() {
            return this.focusGainedOppositeComponent;
        }
    }

	// ===========================================================================
	// Spread symbol change listener
	// ===========================================================================
	private class SpreadSymbolChangeListener implements NSymbolChangedListener
	{
		@Override
		public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event)
		{
			// Stores each leg update; an update for a futures option spread also subscribes that
			// spread's own legs.
			String subscribeSymbol = symbologyInfo.getSubscribedString();
			SymbolData symbolData = event.getSymbolData();
			if (spreadSymbolDataMap.containsKey(subscribeSymbol))
			{
				spreadSymbolDataMap.put(subscribeSymbol, symbolData);
				if (symbolData.isFutureOptionSpread())
				{
					FutureSpreadLegsAD spreadLegsAD = (FutureSpreadLegsAD) symbolData
							.getAttribute(4140);
					if (spreadLegsAD != null)
					{
						for (int legNum = 0; legNum < spreadLegsAD.getLegCount(); legNum++)
						{
							FutureSpreadLegsAD.SpreadLeg leg = spreadLegsAD.getLeg(legNum);
							if (leg != null)
							{
								String symbol = leg.getSubscribeSymbol();
								subscribeFuturesSpreadSymbol(symbol, legNum);
							}
						}
					}
				}
			}
			else
			{
				// Updates for unknown subscribe strings are only logged.
				StringOut.println("Subscribe leg symbol not found in map: " + subscribeSymbol);
			}
		}

		@Override
		public int getChangeTypeMask()
		{
			// Mask 1 limits callbacks to one change type.
			return 1;
		}
	}

	@Override
	public boolean isViewMore()
	{
		return false;
	}

	@Override
	public void viewMore(boolean showit)
	{
	}

	// ===========================================================================
	// Symbol related methods
	// ===========================================================================

	@Override
	protected void unsubscribeSymbol(SymbolData symbolData, boolean doFlush)
	{
		// The side toggles follow the remaining order symbol after unsubscribing.
		super.unsubscribeSymbol(symbolData, doFlush);
		buyTradeTypeToggle.setSymbolData(getOrderSymbolData());
		sellTradeTypeToggle.setSymbolData(getOrderSymbolData());
	}

	@Override
	protected void changeSymbol()
	{
		// The main reset after a new symbol subscribes: the parent is told, toggles reset, the
		// cycled target taken from the symbol field, destination filters cleared, defaults
		// applied, descriptions and toolbars refreshed, targets and deferred defaults handled, the
		// pending layout finished, and click-trade-only symbols warned about.
		SymbolData orderSymbolData = getOrderSymbolData();
		if (parentView == null)
			return; // Don't change symbol when Depth view is closed

		parentView.symbolDataChanged(orderSymbolData);
		super.changeSymbol();
		symLog.debug("changeSymbol complete: " + orderSymbolData);
		buyTradeTypeToggle.setSymbolData(orderSymbolData);
		sellTradeTypeToggle.setSymbolData(orderSymbolData);
		cycledTarget = null;
		// Take over the cycled target from the symbol field
		if (getSymbolTextField() != null)
		{
			cycledTarget = getSymbolTextField().getCycledTarget();
			getSymbolTextField().clearCycledTarget();
		}
		// The destination filters are reset for every symbol
		destinationCombo.setDestinationFilter(null);
		destinationCombo.setExcludedDestinationFilter(null);
		if (isLayoutFieldUsed("field.settlementtype.combo") && !isChangeTicket())
		{
			settleTypeCombo.setSelectedItem(null);
		}
		OrderEntryDefaults localDefaults = getDefaults();
		boolean cycleDefaults = localDefaults.getBooleanProperty(null, "preference.defaults.cycle", true);
		if (symbolField != null)
		{
			notifyPlugins(this, new AutoPluginActionEvent(symbolField, 1,
					orderSymbolData));
		}
		// Defaults are not cycled when a target just set them for this same symbol.
		if ((this.targetHasSetDefaultsSymbolData != null)
				&& (this.targetHasSetDefaultsSymbolData.equalsIgnoreCenter(orderSymbolData)))
		{
			cycleDefaults = false;
		}
		defaultDestinationCombo(localDefaults, orderSymbolData, destinationCombo, cycleDefaults);
		updateCycleDefaults(cycleDefaults);
		updatePricesFromSymbolData(orderSymbolData);
		customText1.setText("");
		customText2.setText("");
		customText3.setText("");
		setDefaultMemoField();
		setDefaultSubAccount();
		setDefaultUnderlierPosition();
		setDefaultOptionPosition();
		complianceOverrideCheckBox.setSelected(false);

		updateSymbolDescription(orderSymbolData);
		OEToolBar oeToolBar = getToolBar();
		oeToolBar.updateClearingBrokers();
		oeToolBar.getRefIDComboBox().updateDefaultRefIDList(orderSymbolData);

		NTarget target = cycledTarget;
		cycledTarget = null;
		// Plugins and target changes are only handled once the master view exists
		if (masterView != null)
		{
			notifyPlugins(this, new AutoPluginActionEvent(this, 11,
					orderSymbolData));
			if (target != null)
			{
				targetChanged(target);
			}
		}
		targetHasSetDefaultsSymbolData = null;

		boolean targetOverridesAlreadyHandled = false;
		if (deferredDefaults != null)
		{
			setDefaultsDeferred();
		}
		// The cycled target's overrides run after defaults, so the target's values win.
		if (target != null && !targetOverridesAlreadyHandled)
			recheckTargetOverrides(target);

		if (loadLayoutCallback != null)
			loadLayoutCallback.run();
		// Symbols that only support click trading get an empty ticket and a message.
		if (DepthTableClickTrading.isClickTradeOnlySymbol(orderSymbolData, isOptionsTradingEnabled(orderSymbolData)))
		{
			clearAllFields(false);
			if (orderSymbolData != null)
			{
				String symbol = symbolField.getText();
				if (orderSymbolData.isAnyOption())
				{
					// For Option symbols controlled by Depth Trade flag,
					// suggest how the user can enable these
					parentView
							.showErrorMessage("To enable full Depth Trading for Options, please configure your Depth Ticket to \n"
									+ "include the Option Position and Underlier Position fields. Otherwise, you will only \n"
									+ "be able to Click Trade options if you have enabled Level II Click Trading.");
				}
				else
				{
					// Warn that all ticket functions are disabled for symbol;
					// will only support Level II Click Trading
					parentView
							.showErrorMessage("The Depth view does not support full trading on the symbol " + symbol);
					if (orderSymbolData.isSymbolValid() && orderSymbolData.isSyntheticSymbol())
					{
						parentView.showErrorMessage("You will only be able to Click Trade this instrument type \n"
								+ "if you have enabled Level II Click Trading.");
					}
				}
			}
		}
		symbolField.selectAll();

		checkFirstPack();
	}

	@Override
	public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event)
	{
		// Event type 1 tears down option data and leg subscriptions, then subscribes option data
		// or the spread legs of the new symbol; legs come from one of three attribute kinds.
		symbolChangedNow(symbologyInfo, event);

		if (event.isEventType(1))
		{
			unsubscribeAllFuturesSpreadSymbols();
			this.optionDataRefreshListener = null;
			this.optionData = null;

			SymbolData sd = getOrderSymbolData();
			if (sd == null)
				return;
			if (sd.isAnyOption())
			{
				subscribeOptionData(sd);
			}
			else if (SymbolDataUtil.isSpreadOrMultiLegType(sd))
			{
				SymbolAttributeData legInfoSAD = FuturesSpreadUtil.getFutureSpreadLegsAttribute(sd);
				if (legInfoSAD instanceof FutureSpreadLegsAD)
				{
					FutureSpreadLegsAD spreadLegsAD = (FutureSpreadLegsAD) legInfoSAD;
					if (spreadLegsAD != null)
					{
						for (int legNum = 0; legNum < spreadLegsAD.getLegCount(); legNum++)
						{
							FutureSpreadLegsAD.SpreadLeg leg = spreadLegsAD.getLeg(legNum);
							if (leg != null)
							{
								String symbol = leg.getSubscribeSymbol();
								subscribeFuturesSpreadSymbol(symbol, legNum);
							}
						}
					}
				}
				else if (legInfoSAD instanceof FutureSpreadInfoAD)
				{
					FutureSpreadInfoAD futureSpreadInfoAD = (FutureSpreadInfoAD) legInfoSAD;
					for (int legNum = 0; legNum < futureSpreadInfoAD.getLegCount(); legNum++)
					{
						String symbol = futureSpreadInfoAD.getLeg(legNum);
						subscribeFuturesSpreadSymbol(symbol, legNum);
					}
				}
				else if (legInfoSAD instanceof FutureSpreadRatioAD)
				{
					FutureSpreadRatioAD futureSpreadRatioAD = (FutureSpreadRatioAD) legInfoSAD;
					for (int legNum = 0; legNum < futureSpreadRatioAD.getLegCount(); legNum++)
					{
						FutureSpreadRatioInfo futureSpreadRatioInfo = futureSpreadRatioAD.getValue(legNum);
						if (futureSpreadRatioInfo != null)
						{
							String symbol = futureSpreadRatioInfo.getSymbol();
							subscribeFuturesSpreadSymbol(symbol, legNum);
						}
					}
				}
			}
		}
	}

	// ===========================================================================
	// Option Data Refresh Listener
	// ===========================================================================
	private void subscribeOptionData(SymbolData optionSD)
	{
		// Resets first so a reply to an earlier request is ignored.
		this.optionData = null;
		this.optionDataRefreshListener = null;

		String optionSymbol = optionSD.getSubscribedSymbolString();
		String rentazoOptionSymbol = optionSD.getRentazoSymbol();
		if (optionSymbol != null && optionSymbol.length() > 0)
		{
			OCPortfolio ocPortfolio = (OCPortfolio) UserData.getMasterUser().getSubscriber("OCPortfolio");
			if (ocPortfolio != null)
			{
				StringOut.println("ClickPadView - subscribing to OptionData for: " + optionSymbol
						+ "; Internal Option Symbol: " + rentazoOptionSymbol);
				this.optionDataRefreshListener = new OptionDataListener();
				ocPortfolio.requestOrphanOptionData(optionSD, true, optionDataRefreshListener);
			}
		}
	}

	private class OptionDataListener implements OptionDataRefreshListener
	{
		@Override
		public void dataRefreshed(OptionData data)
		{
			// Handles only the latest request and unsubscribes after any reply, erroneous or not.
			if (data != null)
			{
				if (optionDataRefreshListener == this)
				{
					optionDataRefreshListener = null;

					StringOut.println("ClickPadView - received OptionData: " + data.getSubscribedSymbolString());

					if (data.getError() != 0)
					{
						StringOut.println("ClickPadView - received OptionData: ERROR " + data.getError());
					}
					else
					{
						// Option data is applied on the event thread.
						SwingUtilities.invokeLater(() -> handleOptionDataReady(data));
					}
				}

				OCPortfolio ocPortfolio = (OCPortfolio) UserData.getMasterUser().getSubscriber(
						"OCPortfolio");
				if (ocPortfolio != null)
				{
					StringOut.println("ClickPadView - unsubscribing from OptionData: "
							+ data.getSubscribedSymbolString());
					ocPortfolio.unsubscribeOrphanOptionData(data, this);
				}
			}
		}
	}

	// ===========================================================================
	// Futures spread legs
	// ===========================================================================

	private void subscribeFuturesSpreadSymbol(String legSymbol, int legNum)
	{
		// For example leg 1 "XYZ.R" subscribes "XYZ". A missing leg exchange is taken from the
		// spread. Repeated legs are skipped, and a subscribe string shared by legs is listened to
		// once.
		String subscribeSymbol = legSymbol;
		// The second leg may carry a ".R" suffix that is not part of the subscribed symbol
		if (legNum == 1 && legSymbol != null && legSymbol.endsWith(".R"))
		{
			subscribeSymbol = legSymbol.substring(0, legSymbol.length() - 2);
		}
		SymbologyInfo symbologyInfo = new SymbologyInfo(subscribeSymbol);
		symbologyInfo.setIdType("T");
		String exchangeCode = symbologyInfo.getExchangeCode();
		if ((exchangeCode == null || exchangeCode.length() == 0) && subscribedSymbolData != null)
		{
			int legExchange = FuturesSpreadUtil.getLegExchange(subscribedSymbolData, legNum);
			symbologyInfo.setExchangeCode(legExchange);
		}
		symbologyInfo.updateSubscribedString();
		subscribeSymbol = symbologyInfo.getSubscribedString();
		if (!spreadLegSymbols.contains(legSymbol))
		{
			spreadLegSymbols.add(legSymbol);
			legSymbolToSubscribeSymbolMap.put(legSymbol, subscribeSymbol);
			if (!spreadSymbolDataMap.containsKey(subscribeSymbol))
			{
				spreadSymbolDataMap.put(subscribeSymbol, null);
				UserData.getMasterUser().getPortfolio()
						.addSymbolChangedListener(symbologyInfo, spreadSymbolChangeListener);
			}
		}
	}

	private void unsubscribeAllFuturesSpreadSymbols()
	{
		// Only legs whose data has arrived have a listener to remove; all maps are cleared either
		// way.
		for (SymbolData symbolData : spreadSymbolDataMap.values())
		{
			if (symbolData != null)
			{
				unsubscribeSpreadSymbol(symbolData, true);
			}
		}
		spreadLegSymbols.clear();
		legSymbolToSubscribeSymbolMap.clear();
		spreadSymbolDataMap.clear();
		bFuturesSpread = false;
	}

	// ===========================================================================
	// Symbol setting
	// ===========================================================================

	@Override
	public void symbolChanged(String symbol)
	{
		// Typed symbols go through setSymbol.
		symLog.debug("symbol: " + symbol);
		setSymbol(symbol);
	}

	@Override
	public void setSymbol(String symbol)
	{
		// Hidden views store the symbol for setVisible; visible ones apply it on a later event
		// pass and tell other order views.
		symLog.debug("symbol: " + symbol);
		if (isCurrentView())
		{
			symbolSetWhenNotVisible = null;
			new InvokeLater(symbol)
			{
				@Override
				public void run()
				{
					String newSymbol = (String) getObject();
					setSymbolNow(newSymbol);
				}
			}.invoke();
			oeViewSymbolChanged(symbol, this);
		}
		else
		{
			symbolSetWhenNotVisible = symbol;
		}
	}

	protected void setSymbolNow(String symbol)
	{
		// Skips a symbol already shown; an empty symbol clears the parent and unsubscribes.
		if (parentView == null)
			return; // Don't change symbol when Depth view is closed

		if (SymbolDataUtil.isMatchForExchangeAndAnySymbology(getOrderSymbolData(), symbol))
		{
			return;
		}
		orderMktValueFields.clear();
		if (Util.isNotEmpty(symbol, true))
		{
			SymbologyInfo newSymbologyInfo = createSymbologyInfo(symbol);
			switchSymbol(subscribedSymbolData, newSymbologyInfo.getSubscribedString());
		}
		else
		{
			parentView.clearSymbol();
			switchSymbol(subscribedSymbolData, null);
		}
		symbolField.selectAll();
		setTitle();
	}

	@Override
	protected void updateSymbol(com.rentazo.fa.data.SymbolData symbolData)
	{
		// Market updates refresh the price buttons.
		updatePricesFromSymbolData(symbolData);
	}

	private void updatePricesFromSymbolData(com.rentazo.fa.data.SymbolData symbolData)
	{

		// Attributes 35, 34, 116 and 3851 fill bid, ask, last and mid; a missing mid attribute is
		// created and stored on the symbol. Everything shows blank without data.
		bidPriceButton.setPrice(0.0, " ");
		askPriceButton.setPrice(0.0, " ");
		lastPriceButton.setPrice(0.0, " ");
		midPriceButton.setPrice(0.0, " ");

		if (symbolData != null && !noMarketData)
		{
			double bid = 0;
			double ask = 0;
			double last = 0;
			double mid = 0;
			String bidStr = " ";
			String askStr = " ";
			String lastStr = " ";
			String midStr = " ";
			PriceAD bidAttr = (PriceAD) symbolData.getAttribute(35);
			PriceAD askAttr = (PriceAD) symbolData.getAttribute(34);
			PriceAD lastAttr = (PriceAD) symbolData.getAttribute(116);
			MidAD midAttr = (MidAD) symbolData.getAttribute(3851);
			if (midAttr == null)
			{
				midAttr = new com.rentazo.fa.data.MidAD(3851);
				symbolData.putAttribute(midAttr);
			}
			if (bidAttr != null)
			{
				bid = bidAttr.getDoubleValue();
				bidStr = bidAttr.toString();
			}
			if (askAttr != null)
			{
				ask = askAttr.getDoubleValue();
				askStr = askAttr.toString();
			}
			if (lastAttr != null)
			{
				last = lastAttr.getDoubleValue();
				lastStr = lastAttr.toString();
			}
			if (midAttr != null)
			{
				mid = midAttr.getDoubleValue();
				midStr = midAttr.toString();
			}
			bidPriceButton.setPrice(bid, bidStr);
			askPriceButton.setPrice(ask, askStr);
			lastPriceButton.setPrice(last, lastStr);
			midPriceButton.setPrice(mid, midStr);
		}
		updateSidePlusPriceButtons();
	}

	// ===========================================================================
	// Order related methods
	// ===========================================================================

	public int getBuySideTradeType()
	{
		// Plain buy (1) when the buy toggle is not on the ticket.
		if (isLayoutFieldUsed("toggle.button.buySides"))
		{
			return buyTradeTypeToggle.getSide().getID();
		}
		else
		{
			return 1;
		}
	}

	public int getSellSideTradeType()
	{
		// Plain sell (2) when the sell toggle is not on the ticket.
		if (isLayoutFieldUsed("toggle.button.sellSides"))
		{
			return sellTradeTypeToggle.getSide().getID();
		}
		else
		{
			return 2;
		}
	}

	public void updateMarketValue(double price, int size)
	{
		orderMktValueFields.setPriceAndSize(price, size);
	}

	public SymbolData getActionButtonSymbolData()
	{
		// Option symbols use their underlier when option data has arrived.
		SymbolData sd = getOrderSymbolData();
		if (sd != null && sd.isAnyOption() && optionData != null)
		{
			SymbolData underlierSD = optionData.getUnderlierSymbolData();
			if (underlierSD != null)
			{
				sd = underlierSD;
			}
		}
		return sd;
	}

	public DepthOrderData getDepthOrderData(DepthOrderData orderData)
	{
		return getDepthOrderData(orderData, false);
	}

	/**
	 * Preview reads the typed text without committing; a normal read commits with suppression so
	 * level size mode survives.
	 */
	public DepthOrderData getDepthOrderData(DepthOrderData orderData, boolean isForPreview)
	{
		if (orderData == null)
			orderData = new DepthOrderData();

		int orderSize = 0;
		String orderSizeStr = "";

		if (isForPreview)
		{
			try
			{
				String sizeStr = sizeField.getCurrentEditValue();
				sizeStr = sizeStr.trim();
				// Unparsable text keeps size 0 and an empty preview string.
				int size = toIntegerValue(sizeStr, Integer.MAX_VALUE);
				if (size != Integer.MAX_VALUE)
				{
					orderSize = size;
					NumberFormat formatter = NumberFormat.getIntegerInstance();
					orderSizeStr = formatter.format(orderSize);
				}

			}
			catch (Exception ex)
			{
				// doNothing
			}
		}
		else
		{
			suppressOrderSizeTypeUpdate = true;
			commitSpinnerFields();
			suppressOrderSizeTypeUpdate = false;
			orderSize = sizeField.getInteger();
			String sizeStr = sizeField.getCurrentEditValue();
			sizeStr = sizeStr.trim();
			orderSizeStr = sizeStr;
		}
		SymbolData symbolData = getOrderSymbolData();

		OEFieldOrderType orderType = orderTypeField.getSelectedItem();

		orderData.setSymbolData(symbolData);
		orderData.setOptionData(optionData);
		if (orderType != null)
			orderData.setOrderType(orderType.getInteger());
		else
			orderData.setOrderType(1);

		orderData.setBuySideTradeType(getBuySideTradeType());
		orderData.setSellSideTradeType(getSellSideTradeType());

		orderData.setTicketOrderSize(orderSize);
		orderData.setTicketOrderSizePreview(orderSizeStr); // Size entered in
															// order size box
		orderData.setOrderSizeType(orderSizeTypeField.getOrderSizeType());
		orderData.setTarget(getTargetPluginSelectedTarget());

		return orderData;
	}

	/**
	 * Tries a rounded double parse, then Integer.parseInt, then the grouped pattern; defValue when
	 * all fail or the input is empty.
	 */
	private int toIntegerValue(String s, int defValue)
	{
		int i = defValue;
		if (s != null && !s.isEmpty())
		{
			try
			{
				Double d = Util.round(Util.parseDouble(s), 0);
				i = d.intValue();
			}
			catch (Exception ex)
			{
				try
				{
					i = Integer.parseInt(s);
				}
				catch (Exception ex1)
				{
					try
					{
						i = dformatter.parse(s).intValue();
					}
					catch (Exception ex2)
					{
						i = defValue;
					}
				}
			}
		}
		return i;
	}

    @Override
    public String computeTitle()
    {
        // Title parts: view name (with the SSX test tag when in effect), exchange, symbol,
        // description and connection state; empty parts are skipped, giving "name - exchange
        // symbol: description".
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
            if (mainFrame != null && isVisible())
            {
                mainFrame.setTitle(computeTitle());
            }
        }
    }

    @Override
    public void setTitle()
    {
        // Title updates are deferred to a later event pass.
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

        // Only linked views, or updates from a search, react.
        boolean cameFromSearch = cameFromSearch(evt.getSource());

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
        // Messages 7 and 65 refresh title and toolbar; 65 also reloads the layout and falls
        // through to the service refresh, which is skipped during a fast load.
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
            if (!WindowManager.isFastLoadInProgress())
            {
                // Recompute all the service related lists.
                updateService(false);
            }
            break;

        // Connection progress: level 0 or below resets the title, each higher one adds a dot.
        case 61700:
            OEFieldLong serverMsgLevel = (OEFieldLong) mesg.findField(65310);
            if (serverMsgLevel.getInteger() <= 0)
            {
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
        // Only a global defaults change is handled: the service reloads and event 3 goes to
        // plugins.
        String service = (String) senc.getService();

        if (service.equalsIgnoreCase("global.defaults.changed"))
        {
            updateService(true);
            notifyPlugins(this, new AutoPluginActionEvent(this, 3, service));
        }
    }

    /**
     * Null prefs mean style B. Otherwise the string maps to a style, unknown to B and missing to
     * A, and the view rebuilds only when the style differs, or for custom when the ticket key or
     * timestamp changed.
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
     * Same test as updateViewStyle, without rebuilding.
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
     * Unknown or null strings give DEFAULT_VIEW_STYLE.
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
        // The update runs on a later event pass.
        new InvokeLater()
        {
            @Override
            public void run()
            {
                doUpdateService(isSettingsChange);
            }
        }.invoke();
    }

    protected void updateServiceNow(final boolean isSettingsChange)
    {
        // Blocks until the update and account refresh are done; failures are logged.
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
     * Cleared while destinations reload so the listener does not react.
     */
    boolean listenToDestinationChanges = true;

    /**
     * Copies the service setting and reloads destinations with the listener muted. If the old
     * destination still exists it is reselected, and for a non-settings change that ends the
     * update; otherwise global defaults are recopied and all defaults reapplied.
     */
    private void doUpdateService(boolean isSettingsChange)
    {
        OrderEntryDefaults globalDefaults = OESettingsData.getDefaults();
        String serviceProp = globalDefaults.getProperty(null, "oe.key.services");
        getDefaults().setProperty(null, "oe.key.services", serviceProp);
        OEServerConnection.getActiveService(serviceProp);
        Object oldSelectedDest = destinationCombo.getSelectedItem();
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
        // The toolbar's account number follows; errors are printed.
        setAccount(mesg);
        OEToolBar oetb = getToolBar();
        if (oetb != null)
        {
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

    @Override
    public void setVisible(boolean b)
    {
        // On show without an account, initialAccount is tried, then the preference. initialAccount
        // is cleared whichever way. When the view actually becomes visible, the size, events 3, 6
        // and 7, the title and any pending symbol are published.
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


    private class PriceButtonActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent event) {

        }
    }

    /**
     * Keeps the order type combo and keypad in step; only LOB, LOC, LMT, MLM, SLMT and STOP are
     * offered, while the full destination list is kept for isDestSupportedOrderType.
     */
    private class OrderTypeComponent {
        private final List<String> keypadAllowedOrderTypes = new ArrayList<>(
                Arrays.asList(new String[]{"LOB", "LOC", "LMT", "MLM", "SLMT", "STOP"}));
        private final List<OEFieldOrderType> destSupportedOrderTypes = new ArrayList<>();

        /**
         * A counter, so nested suppressions need matching releases.
         */
        private int suppressListenersCount = 0;

        private OrderTypeActionListener orderTypeActionListener = new OrderTypeActionListener();
        private OrderTypeComboBox orderTypeCombo = null;
        private ClickPadButtonsPanel orderTypeKeyPad = null;
        private ClickPadData orderTypeKeyPadData = null;

        public OrderTypeComponent() {
        }

        public void init() {
            this.orderTypeCombo = new OrderTypeComboBox(ClickPadView.this);
            this.orderTypeCombo.setPrototypeDisplayValue("XXXXXXXX");
            this.orderTypeCombo.setMaximumRowCount(15);
            ListCellRenderer origRenderer = this.orderTypeCombo.getRenderer();
            this.orderTypeCombo.setRenderer(new OrderTypeComboRenderer(origRenderer));

            ClickPadView.this.initComboMinimumSize(this.orderTypeCombo);

            ClickPadView.this.orderTypeLabel.setLabelFor(this.orderTypeCombo);
            this.orderTypeCombo.setName("field.combobox.order.type");

            this.orderTypeKeyPadData = ClickPadData.getOrderTypeInstance();
            this.orderTypeKeyPad = new ClickPadButtonsPanel(this.orderTypeKeyPadData);
        }

        public void loadFromCustomTicket(OECustomTicket customTicket) {
            this.orderTypeKeyPadData.loadFromCustomTicket(customTicket, "field.order.types");
            this.orderTypeKeyPad.setClickPadData(this.orderTypeKeyPadData);
        }

        /**
         * The keypad and combo get the filtered list; the full list stays for support checks.
         */
        public void setOrderTypeList(Vector<OEFieldOrderType> destOrderTypes) {
            this.destSupportedOrderTypes.clear();
            this.destSupportedOrderTypes.addAll(destOrderTypes);

            Vector<OEFieldOrderType> keypadList = new Vector<>();
            for (OEFieldOrderType orderType : destOrderTypes) {
                if (this.keypadAllowedOrderTypes.contains(orderType.getDisplayString())) {
                    keypadList.add(orderType);
                }
            }

            this.orderTypeCombo.setModel(new DefaultComboBoxModel<OEFieldOrderType>(keypadList));
            this.orderTypeKeyPadData.initSupportedValues(keypadList);
            this.orderTypeKeyPad.updateSupported();
        }

        public boolean isDestSupportedOrderType(int orderType) {
            for (OEFieldOrderType otypeField : this.destSupportedOrderTypes) {
                if (otypeField != null && otypeField.getInteger() == orderType) {
                    return true;
                }
            }
            return false;
        }

        public OEFieldOrderType getSelectedItem() {
            return (OEFieldOrderType) this.orderTypeCombo.getSelectedItem();
        }

        public void setSelectedItem(Object orderType) {
            if (orderType == null || orderType instanceof OEFieldOrderType) {
                this.setSelectedItemPrivate((OEFieldOrderType) orderType);
            } else if (orderType instanceof String) {
                this.setSelectedItemPrivate((String) orderType);
            }
        }

        /**
         * Clears first, so a value not in the list leaves nothing selected.
         */
        private void setSelectedItemPrivate(OEFieldOrderType field) {
            this.orderTypeCombo.setSelectedItem(null);
            if (field != null) {
                this.orderTypeCombo.setSelectedItem(field.getDisplayString());
            }
            this.orderTypeKeyPad.select(this.getSelectedItem());
        }

        private void setSelectedItemPrivate(String orderTypeStr) {
            this.orderTypeCombo.setSelectedItem(null);
            if (orderTypeStr != null) {
                this.orderTypeCombo.setSelectedItem(orderTypeStr);
            }
            this.orderTypeKeyPad.select(this.getSelectedItem());
        }

        /**
         * Listener for order type combo box (and keypad)
         */
        private class OrderTypeActionListener implements ActionListener {
            /**
             * inAction stops the combo and keypad from echoing each other's selection;
             * orderTypeChanged still runs on every unsuppressed event.
             */
            AtomicBoolean inAction = new AtomicBoolean(false);

            public OrderTypeActionListener() {
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                if (OrderTypeComponent.this.suppressListenersCount > 0) {
                    return;
                }
                if (this.inAction.compareAndSet(false, true)) {
                    Object source = e.getSource();
                    if (source == OrderTypeComponent.this.orderTypeKeyPad) { // key pad
                        Object selection = OrderTypeComponent.this.orderTypeKeyPadData.getCurrentSelection();
                        OrderTypeComponent.this.orderTypeCombo.setSelectedItem(selection);
                    } else { // combo
                        Object selection = OrderTypeComponent.this.getSelectedItem();
                        OrderTypeComponent.this.orderTypeKeyPad.select(selection);
                    }
                    this.inAction.set(false);
                }
                ClickPadView.this.orderTypeChanged();
            }
        }

        /**
         * Shows STOP as "STOP MKT" and SLMT as "STOP LMT" in the list only.
         */
        private class OrderTypeComboRenderer implements ListCellRenderer {
            ListCellRenderer origRenderer = null;

            OrderTypeComboRenderer(ListCellRenderer origRendere) {
                this.origRenderer = origRendere;
            }

            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                          boolean cellHasFocus) {
                String str = null;
                if (value != null) {
                    str = value.toString();
                }
                if ("STOP".equalsIgnoreCase(str)) {
                    str = "STOP MKT";
                } else if ("SLMT".equalsIgnoreCase(str)) {
                    str = "STOP LMT";
                }
                return this.origRenderer.getListCellRendererComponent(list, str, index, isSelected, cellHasFocus);
            }
        }

        public void addOrderTypeListeners() {
            this.orderTypeCombo.addActionListener(this.orderTypeActionListener);
            this.orderTypeKeyPad.addActionListener(this.orderTypeActionListener);
        }

        public void removeOrderTypeListeners() {
            this.orderTypeCombo.removeActionListener(this.orderTypeActionListener);
            this.orderTypeKeyPad.removeActionListener(this.orderTypeActionListener);
        }

        public void suppressOrderTypeListeners() {
            this.suppressListenersCount++;
        }

        public void releaseOrderTypeListeners() {
            this.suppressListenersCount--;
        }

        public void removeAllItems() {
            this.orderTypeCombo.removeAllItems();
        }
    }

    private void updateOrderTypesCheckStrategy(OEFieldDestination destination) {
        this.updateOrderTypes(destination, false);// don't reset the default order type
    }

    /**
     * Listeners are suppressed while rebuilding and released in finally, so rebuilds do not call
     * orderTypeChanged.
     */
    private void updateOrderTypes(OEFieldDestination destination, boolean resetDefaults) {
        Vector<OEFieldOrderType> list = this.getOrderTypeListPrivate(destination);
        Object currentSelection = this.orderTypeField.getSelectedItem();
        String defaultSelection = CustomDefaultsUtil.getStringProperty(this.getSymbolData(), this.getDefaults(),
                this.getSetID(), "oe.default.orderType");

        // update combo
        this.orderTypeField.suppressOrderTypeListeners();
        try {
            this.orderTypeField.removeAllItems();
            this.orderTypeField.setOrderTypeList(list);

            this.updateComboSelection(this.orderTypeField.orderTypeCombo, defaultSelection, currentSelection,
                    resetDefaults);
            // Refresh the keypad selection
            this.orderTypeField.setSelectedItem(this.orderTypeField.orderTypeCombo.getSelectedItem());
        } finally {
            this.orderTypeField.releaseOrderTypeListeners();
        }
    }

    /**
     * Narrowed to the strategy's types and then sorted; a null destination returns the list
     * unsorted.
     */
    private Vector<OEFieldOrderType> getOrderTypeListPrivate(OEFieldDestination destination) {

        Vector<OEFieldOrderType> list = this.getOrderTypeList(destination);

        if (destination != null) {
            // filter for strategies
            if (this.currentAlgoStrategy != null && !this.currentAlgoStrategy.isNoneStrategy()
                    && !this.currentAlgoStrategy.isInstruction()) {

                List<OEFieldOrderType> strategyList = this.currentAlgoStrategy.getOrderTypes(list);
                if (strategyList != null && strategyList != list) {
                    list.clear();
                    list.addAll(strategyList);
                }
            }

            // and sort them
            Collections.sort(list, new OEFieldComparator());
        }

        return list;
    }

    /**
     * Expire combo and keypad, each with its own allowed list; GTD choices set an end time shown
     * in expireGTDLabel.
     */
    private class ExpiresComponent {
        // Expire combo box data
        private List<String> keypadAllowedExpireTypes = null;
        private List<String> comboAllowedExpireTypes = null;
        private String currentExpires = null;
        private OETermComboBox expireCombo = new OETermComboBox(this);
        private JLabel expireGTDLabel = null;
        private ClickPadButtonsPanel expiresKeyPad = null;
        private ClickPadData expiresKeyPadData = null;
        private int suppressListeners = 0;

        private TermComboActionListener listener = new TermComboActionListener();

        public ExpiresComponent() {

        }

        public void init() {

            this.keypadAllowedExpireTypes = ClickPadData.getKeypadExpiresAvailList();
            this.comboAllowedExpireTypes = ClickPadData.getComboExpiresAvailList();

            // expire combobox
            this.expireCombo.setPrototypeDisplayValue("XXXXXXX");

            this.expireGTDLabel = new JLabel() {

                @Override
                public void setFont(Font font) {
                    // Font shrinks to 90%, rounded, kept between 9 and the original: 12 gives 11,
                    // 8 stays 8.
                    int size = (int) (font.getSize() * 0.9 + .5);
                    if (size < 9) {
                        size = 9;
                    }
                    if (size > font.getSize()) {
                        size = font.getSize();
                    }
                    font = font.deriveFont((float) size);
                    super.setFont(font);
                }
            };

            this.expireGTDLabel.setText("");
            this.expireGTDLabel.setForeground(new Color(32, 64, 180));
            this.expireGTDLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 0, 0, 0));

            ClickPadView.this.initComboMinimumSize(this.expireCombo);
            ClickPadView.this.expireLabel.setLabelFor(this.expireCombo);
            this.expireCombo.setName("field.combobox.expire");

            this.expiresKeyPadData = ClickPadData.getOrderExpiresInstance();
            this.expiresKeyPad = new ClickPadButtonsPanel(this.expiresKeyPadData);
            this.expiresKeyPad.setAllowDuplicateClicks(true);
        }

        public void dispose() {
            this.removeListeners();
        }

        public void loadFromCustomTicket(OECustomTicket customTicket) {
            this.suppressListeners();
            try {
                this.expiresKeyPadData.loadFromCustomTicket(customTicket, "field.expire.types");
                this.expiresKeyPad.setClickPadData(this.expiresKeyPadData);
            } finally {
                this.releaseListeners();
            }
        }

        /**
         * Each term goes to the keypad and combo only if allowed there.
         */
        public void setExpiresList(Vector<String> fullList) {
            List<String> keypadList = new ArrayList<>();
            Vector<String> comboList = new Vector<>();

            for (String item : fullList) {
                if (this.keypadAllowedExpireTypes.contains(item)) {
                    keypadList.add(item);
                }
                if (this.comboAllowedExpireTypes.contains(item)) {
                    comboList.add(item);
                }
            }

            this.expireCombo.setModel(new DefaultComboBoxModel<String>(comboList));
            this.expiresKeyPadData.initSupportedValues(keypadList);
            this.expiresKeyPad.updateSupported();
        }

        public String getSelectedItem() {
            return (String) this.expireCombo.getSelectedItem();
        }

        public void setSelectedItem(Object item) {
            if (item == null || item instanceof OEFieldTerm) {
                this.setSelectedItemPrivate((OEFieldTerm) item);
            } else if (item instanceof String) {
                this.setSelectedItemPrivate((String) item);
            }
        }

        private void setSelectedItemPrivate(OEFieldTerm field) {
            this.expireCombo.setSelectedItem(null);
            if (field != null) {
                this.expireCombo.setSelectedItem(field.getDisplayString());
            }
            this.expiresKeyPad.select(this.getSelectedItem());
        }

        private void setSelectedItemPrivate(String expireStr) {
            this.expireCombo.setSelectedItem(null);
            if (expireStr != null) {
                this.expireCombo.setSelectedItem(expireStr);
            }
            this.expiresKeyPad.select(this.getSelectedItem());
        }

        public void suppressListeners() {
            ++this.suppressListeners;
        }

        public void releaseListeners() {
            --this.suppressListeners;
        }

        public void addListeners() {
            this.expireCombo.addActionListener(this.listener);
            this.expiresKeyPad.addActionListener(this.listener);
        }

        public void removeListeners() {
            this.expireCombo.removeActionListener(this.listener);
            this.expiresKeyPad.removeActionListener(this.listener);
        }

        public void removeAllItems() {
            this.expireCombo.removeAllItems();
        }

        /**
         * Time is shown unless the destination lacks flag 512 but has 8192, which means date only.
         * forceGTD is set when the keypad is the source.
         */
        private void setCurrentExpires(String newExpires, Component source) {
            boolean isGTD = OETermComboBox.isGTD(newExpires);
            this.currentExpires = newExpires;

            String displayText = ""; // used to show GTD end time
            if (isGTD) {
                boolean showTime = true; // time by default
                OEFieldDestination dest = ClickPadView.this.getSelectedDestination();
                if (!dest.allows(512)) {
                    if (dest.allows3(8192)) {
                        showTime = false; // date only
                    }
                }

                // set value
                boolean forceGTD = (source != this.expireCombo);
                this.expireCombo.setGTD(ClickPadView.this.getSymbolData(), showTime, false, forceGTD, source);

                // get value and format it
                OEFieldDateTime gtd = this.expireCombo.getGTDEndDate();
                if (gtd != null) {
                    if (showTime) {
                        displayText = gtd.getDisplayString();
                    } else {
                        displayText = gtd.getDateDisplayString();
                    }
                }
            }

            this.expireGTDLabel.setText(displayText);
        }

        /**
         * Listener for expire combo box (and keypad)
         */
        private class TermComboActionListener implements ActionListener {
            /**
             * inAction stops the echo between combo and keypad while suppressListeners is 0.
             */
            AtomicBoolean inAction = new AtomicBoolean(false);

            @Override
            public void actionPerformed(ActionEvent e) {
                if (ExpiresComponent.this.suppressListeners < 1 && this.inAction.compareAndSet(false, true)) {
                    Object source = e.getSource();
                    if (source == ExpiresComponent.this.expiresKeyPad) {
                        // keypad
                        Object selection = ExpiresComponent.this.expiresKeyPadData.getCurrentSelection();
                        StringOut.println("Expires clickpad selected: " + selection);
                        ExpiresComponent.this.expireCombo.setSelectedItem(selection);
                        ExpiresComponent.this.setCurrentExpires((String) selection, ExpiresComponent.this.expiresKeyPad);
                    } else {
                        // combo
                        Object selection = ExpiresComponent.this.getSelectedItem();
                        StringOut.println("Expires combobox selected: " + selection);
                        ExpiresComponent.this.expiresKeyPad.select(selection);
                        ExpiresComponent.this.setCurrentExpires((String) selection, ExpiresComponent.this.expireCombo);
                    }
                    this.inAction.set(false);
                }
            }
        }

        /**
         * Selects the target message's expire value (and GTD end time) when the combo offers it,
         * otherwise reselects the default expire.
         */
        private void doTargetExpiresOverride(NTarget target) {
            // Needs a destination; the target's term (field 31) and end time (111) are applied
            // when the combo offers that term, otherwise oe.default.tif.
            if (target != null && target.getOEMessage() != null) {
                if (!ClickPadView.this.isDestinationSelected()) {
                    return;
                }
                boolean doSelectDefault = true;

                OEMessage targetMessage = target.getOEMessage();
                String targetExpire = null;
                OEField expireField = targetMessage.findField(31);
                if (expireField != null) {
                    targetExpire = expireField.getDisplayString();
                }

                if (targetExpire != null) {
                    for (int i = 0; i < this.expireCombo.getItemCount(); i++) {
                        if (targetExpire.equals(this.expireCombo.getItemAt(i).toString())) {
                            doSelectDefault = false;
                            // The GTD prompt is off while the target's term is selected so the
                            // target's end time is applied instead.
                            this.expireCombo.setEnablePromptIfGTD(false);
                            this.expireCombo.setSelectedItem(targetExpire);

                            OEFieldDateTime expireTime = null;
                            OEField endField = targetMessage.findField(111);
                            if (endField != null) {
                                expireTime = new OEFieldDateTime(endField);
                            }

                            if (expireTime != null && this.expireCombo.isGTD()) {
                                this.expireCombo.setGTDEndDate(expireTime);
                            }
                            this.expireCombo.setEnablePromptIfGTD(true);
                            break;
                        }
                    }
                }

                // If we didn't find a replacement, then reselect default
                if (doSelectDefault) {
                    this.expireCombo.setSelectedItem(CustomDefaultsUtil.getStringProperty(ClickPadView.this.getSymbolData(),
                            ClickPadView.this.getDefaults(), ClickPadView.this.getSetID(), "oe.default.tif"));
                }
            }
        }
    }

    /**
     * A current GTD selection is dropped so updateComboSelection uses the default instead.
     */
    private void updateExpireList(OEFieldDestination destination, boolean resetDefaults) {
        Vector<String> expireList = this.getExpireList(destination);
        Collections.sort(expireList); // sort it

        String defaultSelection = CustomDefaultsUtil.getStringProperty(this.getSymbolData(), this.getDefaults(),
                this.getSetID(), "oe.default.tif");
        Object currentSelection = this.expiresField.getSelectedItem();

        // don't keep the current selection when expire is currently set to a GTD
        if (currentSelection != null && this.expiresField.expireCombo.isGTD()) {
            currentSelection = null;
        }

        this.expiresField.suppressListeners();
        this.expiresField.removeAllItems();
        this.expiresField.setExpiresList(expireList);

        this.updateComboSelection(this.expiresField.expireCombo, defaultSelection, currentSelection, resetDefaults);

        Object item = this.expiresField.expireCombo.getSelectedItem();
        this.expiresField.setSelectedItem(item);
        this.expiresField.releaseListeners();
    }

    private DepthTradingPrefs getDepthTicketPrefs() {
        // Preferences come from the parent; null once it is gone.
        DepthTradingPrefs prefs = null;
        if (this.parentView != null) {
            prefs = this.parentView.getPreferences();
        }
        return prefs;
    }

    public void depthTicketPrefsChanged(DepthTradingPrefs prefs) {
        // Null prefs are ignored.
        if (prefs != null) {
            this.updateViewStyle(prefs);
            this.changeFont(prefs.getViewFont());
            this.depthToolBar.updateViewMenuWithPrefs(prefs);
            this.updateToggleButtons();
        }
    }

    @Override
    protected JPopupMenu getOEPopupMenu() {
        return super.getOEPopupMenu();
    }

    @Override
    protected JPopupMenu getPopupMenu(JPopupMenu defaultOEPopupMenu) {
        JPopupMenu popup = super.getPopupMenu(defaultOEPopupMenu);
        // Callers always get a menu.
        if (popup == null) {
            popup = new JPopupMenu();
        }
        return popup;
    }

    @Override
    protected void handlePreferencesAction(ActionEvent event) {
        DepthTicketPrefsAction action = new DepthTicketPrefsAction(this.parentView);
        action.actionPerformed(event);
    }
    private DepthOrderHandler depthOrderHandler = null;

    /**
     * Trade button for one side: market when no price button is given, else bid or ask. Label and
     * colours follow the side toggle; it is enabled only when the destination supports its order
     * type and size comes from the ticket.
     */
    private class SidePlusPriceButton extends NColoredButton {

        private int side = -1;
        private int orderType = -1;

        private PriceButton priceButton = null;
        private final boolean isMkt;
        private final boolean isBid;
        private final boolean isAsk;

        private double price = 0.0d; //current bid or ask

        private String baseText = null; //the normal text displayed (ex, Join Bid)
        /**
         * Prototype label used only to measure width.
         */
        private JLabel dummyLabel = new JLabel(" Join Ask 12345.6789 ");

        public SidePlusPriceButton(int side, int orderType) {
            this(side, orderType, null, false);
        }

        public SidePlusPriceButton(int side, int orderType, PriceButton inPriceButton, boolean isBidPrice) {

            this.side = side;
            this.orderType = orderType;
            this.priceButton = inPriceButton;

            if (priceButton == null) {
                isMkt = true;
                isBid = false;
                isAsk = false;
            } else {
                isMkt = false;
                if (isBidPrice) {
                    isBid = true;
                    isAsk = false;
                } else {
                    isBid = false;
                    isAsk = true;
                }
            }
            setFocusable(false);
            setPaintDisabledGray(true);

            updateState();

            addActionListener(new ActionListener() {

                /**
                 * Invoked when an action occurs.
                 */
                public void actionPerformed(ActionEvent e) {
                    doTrade();
                }
            });

            // Any tooltip text registers the button with the tooltip manager; the real text comes
            // from getToolTipText(MouseEvent).
            setToolTipText("?");

            addMouseListener(new MouseAdapter() {

                /**
                 * Invoked when the mouse enters a component.
                 */
                public void mouseEntered(MouseEvent event) {
                    // A shorter 200 ms tooltip delay while hovering; mouseExited restores the
                    // shared value.
                    ToolTipManager.sharedInstance().setInitialDelay(200);
                }

                /**
                 * Invoked when the mouse exits a component.
                 */
                public void mouseExited(MouseEvent event) {
                    ToolTipManager.sharedInstance().setInitialDelay(defaultTooltipInitialDelay);
                }
            });
        }

        /**
         * Describes the market order this button sends; limit buttons have no tooltip.
         */
        public String getToolTipText(MouseEvent event) {
            // For ticket size the text reads "Send order for <side> 100 at MKT"; level size omits
            // the number.
            if (isMkt) {
                StringBuilder builder = new StringBuilder();
                builder.append("Send order for ");
                int adjSide = side;
                if (isBuy())
                    adjSide = getBuySideTradeType();
                else
                    adjSide = getSellSideTradeType();
                builder.append(OEFieldTradeType.getDisplayString(false, false, adjSide));

                DepthOrderData orderData = parentView.getDepthOrderData(null);
                if (orderData.getOrderSizeType() == DepthOrderData.OrderSizeType.TICKET_SIZE) {
                    int size = orderData.getTicketOrderSize();
                    builder.append(" ").append(size);
                }
                builder.append(" at MKT");
                return builder.toString();
            } else
                return null;
        }

        private void doTrade() {
            // Only market buttons send: current ticket data with this side and the type override.
            int adjSide = side;
            if (isBuy())
                adjSide = getBuySideTradeType();
            else
                adjSide = getSellSideTradeType();

            if (isMkt && depthOrderHandler != null) {
                //send market order for the appropriate side
                DepthOrderData orderData = parentView.getDepthOrderData(null);
                orderData.setOrderSide(adjSide);
                orderData.setOrderTypeOveride(orderType);
                depthOrderHandler.sendOrder(orderData);
            }
        }

        public void updateState() {

            // The label adds the price only for enabled bid or ask buttons with market data.
            String priceString = null;
            if (priceButton != null) {
                price = priceButton.getPrice();
                priceString = priceButton.getPriceString();
                if (priceString != null)
                    priceString = priceString.trim();
            }

            boolean enabled = updateEnabledState();

            int adjSide = side;
            if (isBuy())
                adjSide = getBuySideTradeType();
            else
                adjSide = getSellSideTradeType();

            String text = getBaseText(adjSide);
            if (enabled && (isBid || isAsk) && !noMarketData && Util.isNotEmpty(priceString))
                text += "  " + priceString;

            super.setText(text);

            Color bg = LAFSettings.getOrderColors().getTradeButtonBgColor(adjSide);
            Color fg = LAFSettings.getOrderColors().getTradeButtonFgColor(adjSide);

            setBackground(bg);
            setForeground(fg);
        }

        public void setText(String defaultText) {
            if (Util.isNotEmpty(defaultText, true)) {
                baseText = defaultText.trim();
            }
            updateDummyLabel();
            updateState();
        }

        /**
         * Width uses the side 99 text plus a sample price, or just the text without market data.
         */
        private void updateDummyLabel() {
            if (dummyLabel != null) {
                String text = getBaseText(99);
                if (noMarketData) {
                    dummyLabel.setText(text + "  ");
                } else {
                    dummyLabel.setText(text + "  12345.6789  ");
                }
            }
        }

        private Dimension getPrototypePreferredWidth() {
            Dimension dim = null;
            if (dummyLabel != null) {
                dim = dummyLabel.getPreferredSize();
            }
            return dim;
        }

        public void resetBaseText() {
            baseText = null;
            updateDummyLabel();
        }

        /**
         * Market buttons read Buy, Buy Cover, Sell or Sell Short MKT; limit buttons read Join Bid
         * or Take for buy sides and Hit or Join Ask for sell sides; other sides are empty.
         */
        private String getBaseText(int side) {

            String text = null;
            if (isMkt) {
                switch (side) {
                    default:
                        break;
                    case 1:
                        text = "Buy MKT";
                        break;
                    case 99:
                        text = "Buy Cover MKT";
                        break;
                    case 2:
                        text = "Sell MKT";
                        break;
                    case 3:
                        text = "Sell Short MKT";
                        break;

                }
            } else {
                switch (side) {
                    default:
                        break;
                    case 1:
                    case 99:
                        text = isBid ? "Join Bid" : "Take";
                        break;
                    case 2:
                    case 3:
                        text = isBid ? "Hit" : "Join Ask";
                        break;

                }
            }
            baseText = text;
            if (baseText == null)
                baseText = "";
            return baseText;
        }

        private boolean updateEnabledState() {
            // Requires the order type supported by the destination and ticket size.
            boolean enabled = false;
            if (orderTypeField != null)
                enabled = orderTypeField.isDestSupportedOrderType(orderType);
            if (enabled) {
                DepthOrderData.OrderSizeType sizeType = orderSizeTypeField.getOrderSizeType();
                enabled = (sizeType == DepthOrderData.OrderSizeType.TICKET_SIZE);
            }
            setEnabled(enabled);
            return enabled;
        }

        public boolean isBuy() {
            return (side == 1);
        }

        public boolean isSell() {
            return (side == 2);
        }

        public void setFont(Font font) {
            if (dummyLabel != null)
                dummyLabel.setFont(font);
            super.setFont(font);
        }

        public Dimension getPreferredSize() {
            Dimension pref;
            if (isMkt)
                pref = getPreferredSizeMarket();
            else
                pref = getPreferredSizeLimit();

            // At least 60 scaled units wide.
            if (pref.width < ScaleUtil.deriveSize(60))
                pref.width = ScaleUtil.deriveSize(60);

            return pref;
        }

        /**
         * Widens to the widest shown side name plus " MKT"; hidden toggles drop their sides from
         * the measure.
         */
        public Dimension getPreferredSizeMarket() {
            Dimension pref;
            pref = getSuperPreferredSize();

            //add a little bit to the width to ensure it is sufficient
            FontMetrics fm = getFontMetrics(getFont());

            String buttonText = getText();
            int buttonTextWidth = fm.stringWidth(buttonText);
            int mktTextWidth = fm.stringWidth(" MKT");

            //test the width of each of the button captions to see which is the widest
            int maxWidth = 0;

            boolean supportsBCoverToggle = isLayoutFieldUsed("toggle.button.buySides");
            boolean supportsShortToggle = isLayoutFieldUsed("toggle.button.sellSides");
            LAFOrderColors.SideEnum side;

            for (LAFOrderColors.SideEnum element : LAFOrderColors.SideEnum.values()) {

                side = element;
                if (side != LAFOrderColors.SideEnum.BUYCOVER || supportsBCoverToggle) {
                    //don't involve Buy Cover if not displayed
                    if (side != LAFOrderColors.SideEnum.SELLSHORT || supportsShortToggle) {
                        //don't involve SellShort if not displayed
                        int width = fm.stringWidth(side.getName()) + mktTextWidth;
                        if (width > maxWidth)
                            maxWidth = width;
                    }
                }
            }
            int diff = maxWidth - buttonTextWidth;
            if (diff > 0)
                pref.width += diff;

            return pref;
        }

        /**
         * Limit buttons take the widest width among the other buttons and prototypes.
         */
        public Dimension getPreferredSizeLimit() {
            Dimension pref;

            pref = getSuperPreferredSize();

            for (SidePlusPriceButton button : sidePlusPriceButtons) {
                if (button != this) {
                    //ask the button to calc its own size and set this width if larger
                    Dimension dim = button.getSuperPreferredSize();
                    if (dim.width > pref.width) {
                        pref.width = dim.width;
                    }
                    dim = button.getPrototypePreferredWidth();
                    if (dim != null) {
                        if (dim.width > pref.width) {
                            pref.width = dim.width;
                        }
                    }
                }
            }
            if (dummyLabel != null) {
                Dimension pref2 = dummyLabel.getPreferredSize();
                if (pref.width < pref2.width)
                    pref.width = pref2.width;
            }
            return pref;
        }

        public Dimension getSuperPreferredSize() {
            return super.getPreferredSize();
        }

    }

    public boolean isDisplaySizeFieldUsed() {
        return isLayoutFieldUsed("field.display") || isLayoutFieldUsed("field.display.bigButton");
    }

    public String setOEActionSubAccountRelatedFields(OrderAttributes attributes) {
        // A sub-account attribute (1327) clears texts and loads the sub-account, giving an error
        // if it is unavailable. Custom texts 1318, 1319 and 1563 and memo 883 then load for fields
        // on the layout; an empty memo keeps the current one.
        String error = null;
        StringAttribute attr = null;
        if (OESubAccountsData.isFeatureEnabled()) {
            if (isLayoutFieldUsed("field.subAccount")) {
                //special case - don't blank the field if no value has been set in the action attributes
                attr = (StringAttribute) (attributes.get(1327));
                if (attr != null) {
                    customText1.setText("");
                    customText2.setText("");
                    customText3.setText("");
                    memoTextField.setText("");

                    boolean success = subAccountCombo.loadFromAttributes(attributes);
                    if (subAccountCombo.getSelectedIndex() != -1) {
                        updateSubAccountDependentFields();
                    } else if (!success) {
                        error =
                                "The SubAccount configured in the action is not available.";
                    }
                }
            }
        }
        if (isLayoutFieldUsed("field.custom.text1"))
            setCustomTextFromAttr(customText1, attributes.get(1318));
        if (isLayoutFieldUsed("field.custom.text2"))
            setCustomTextFromAttr(customText2, attributes.get(1319));
        if (isLayoutFieldUsed("field.custom.text3"))
            setCustomTextFromAttr(customText3, attributes.get(1563));

        if (isLayoutFieldUsed("field.memo")) {
            attr = (StringAttribute) attributes.get(883);
            if (attr != null) {
                String memo = attr.toString();
                if (Util.isNotEmpty(memo)) {
                    memoTextField.setText(memo);
                    memoTextField.setCaretPosition(0);
                }
            }
        }

        return error;
    }

    /**
     * Selects the given destination in the destination combo when the order ticket changes it.
     * Does nothing on a change ticket.
     */
    public String doOrderTicketUpdateDestAction(Object destObject) {
        String error = null;
        if (isChangeTicket())
            return null;
        // The flag is read by updateSubAccountDependentFields during the selection and reset in
        // finally.
        inOrderTicketUpdateDestAction = true;
        try {
            destinationCombo.setSelectedItem(destObject);
        } finally {
            inOrderTicketUpdateDestAction = false;
        }
        return error;
    }

    /**
     * Sides 1 and 2 are always allowed, 99 and 3 only for stocks. With a target only its side is
     * accepted and nothing changes; otherwise the toggle is set. Returns null on success.
     */
    public String doOrderTicketUpdateSideAction(int side) {
        boolean hasSideSelectorControls = isLayoutFieldUsed("toggle.button.buySides") || isLayoutFieldUsed("toggle.button.sellSides");
        if (!hasSideSelectorControls)
            return "Unable to Update Side - the ticket is not setup with controls to select the Side";
        String error = null;

        SymbolData sd = getSymbolData();
        boolean supported = false;

        TradeType ttype = null;
        if (side == 1) {
            ttype = TradeType.BUY;
            supported = true;
        } else if (side == 2) {
            ttype = TradeType.SELL;
            supported = true;
        } else if (side == 99) {
            ttype = TradeType.BUY_COVER;
            supported = sd != null && sd.isStock();
            if (!supported)
                error = "Unable to Update Side - the symbol type does not support " + ttype.getName();
        } else if (side == 3) {
            ttype = TradeType.SELL_SHORT;
            supported = sd != null && sd.isStock();
            if (!supported)
                error = "Unable to Update Side - the symbol type does not support " + ttype.getName();
        }
        if (!supported) {
            if (error != null)
                return error;
            else if (ttype != null)
                return "Unable to Update Side - ticket does not support " + ttype.getName();
            else
                return "Unable to Update Side - unsupported trade type (side) " + side;
        }
        NTarget target = getTargetPluginSelectedTarget();
        if (target != null) {
            int targetSide = target.getSide();
            if (side == targetSide) {
                //alright
            } else {
                return "Unable to Update Side to " + ttype.getName() + " - the order Target controls the side";
            }
            return null;
        }
        if (side == 1) {
            if (isLayoutFieldUsed("toggle.button.buySides")) {
                buyTradeTypeToggle.setCurrentSide(LAFOrderColors.SideEnum.BUY);
            } else {
                error = "Unable to Update Side to BUY";
            }
        } else if (side == 2) {
            if (isLayoutFieldUsed("toggle.button.sellSides")) {
                sellTradeTypeToggle.setCurrentSide(LAFOrderColors.SideEnum.SELL);
            } else {
                error = "Unable to Update Side to SELL";
            }
        } else if (side == 99) {
            if (isLayoutFieldUsed("toggle.button.buySides")) {
                buyTradeTypeToggle.setCurrentSide(LAFOrderColors.SideEnum.BUYCOVER);
            } else {
                error = "Unable to Update Side to BUY COVER";
            }
        } else if (side == 3) {
            if (isLayoutFieldUsed("toggle.button.sellSides")) {
                sellTradeTypeToggle.setCurrentSide(LAFOrderColors.SideEnum.SELLSHORT);
            } else {
                error = "Unable to Update Side to SELL SHORT";
            }
        }
        if (error == null)
            updateSidePlusPriceButtons();
        return error;
    }

    private String getOptionsOEDefaultsKey(SymbolData sd) {
        // Options where isOptionOPRA is false use their type's key.
        String key = OrderEntryDefaults.getDefaultOptionsSetID();
        if (sd != null) {
            if (!sd.isOptionOPRA()) {
                key = OrderEntryDefaults.getKeyBySymbolDataType(sd);
            }
        }
        return key;
    }

    public boolean isOptionsTradingEnabled() {
        return isOptionsTradingEnabled(getOrderSymbolData());
    }

    /**
     * Options where isOptionOPRA is true need both position fields on the layout; others always
     * pass.
     */
    public boolean isOptionsTradingEnabled(SymbolData sd) {
        if (sd != null) {
            if (sd.isOptionOPRA()) {
                return isLayoutFieldUsed("field.open.close.position") && isLayoutFieldUsed("field.equity.position");
            }
        }
        return true;
    }

    public static String getBloombergOptionStr(SymbolData sd) {
        // Options return their alternate "BLT" id; others null.
        if (sd != null && sd.isAnyOption()) {
            return sd.getAlternateID("BLT");
        }
        return null;
    }

    protected void doDepthTradeClearingBrokerOverride(NTarget target) {
        // Runs only for a visible combo; selects the target's field 826, the field new orders
        // write the broker to.
        if (isChangeTicket() || target == null || target.getOEMessage() == null)
            return;
        if (clrBkrCB != null)
            if (clrBkrCB.isVisible()) { //don't need to process this if invisible
                OEField field = target.getOEMessage().findField(826);
                if (field != null) {
                    String clrBkr = field.getDisplayString(); //lookup in CB
                    clrBkrCB.setSelectedItem(clrBkr);
                }
            }
    }

    public ClickPadView( final MainFrame _mainFrame, DepthTicketView _parentView, final ViewStyle _viewStyle, final OECustomTicket _customTicket, DepthOrderHandler orderHandler )
    {
        // A non-null custom ticket turns on wizard mode, which keeps that ticket and forces CUSTOM
        // whatever the preferences say. The formatter gets its thousands pattern before init uses
        // it.
        parentView = _parentView;
        viewStyle = _viewStyle;
        mainFrame = _mainFrame;
        depthOrderHandler = orderHandler;

        customTicket = _customTicket;
        if( customTicket != null )
        {
            wizardCustomTicket = true;
        }

        dformatter.applyPattern( formatPattern );

        constructorInit();
        initLockPanelCallback();
    }
    
    public void constructorInit()
    {
        doInit();
    }

    public void doInit()
    {
        // Components and layout come first, then listeners, so building the ticket does not fire
        // them; initializing is cleared last.
        initPrivate();
        initSubclass();
        initFont( getCurrentFont() );
        addListeners();
        setInitialFocus();
        initializing = false;
    }

    private void addSymbolFieldToToolbar()
    {
        // In the toolbar the label uses the toolbar text colour.
        symbolLabel.setForeground( LAFSettings.getToolBarFgColor() );
        if (depthToolBar != null)
        {
            depthToolBar.addToolbarSymbolField( symbolLabel, symbolField );
        }
    }

    private void removeSymbolFieldFromToolbar()
    {
        symbolLabel.setForeground( LAFSettings.getLabelFgColor() );
        if( depthToolBar != null )
        {
            depthToolBar.removeToolbarSymbolField( symbolLabel, symbolField );
        }
    }

    @Override
    public boolean isChangeTicket()
    {
        return isChangeTicket;
    }

    protected void initSubclass()
    {
    }

    private void initPrivate()
    {
        // A clone of the global defaults becomes the local defaults, so edits stay in this view.
        final OrderEntryDefaults globalDefaults = OESettingsData.getClonedDefaults();
        globalDefaults.setFont( getCurrentFont() );
        setDefaults( globalDefaults );

        // The toolbar is built for the parent when there is one.
        depthToolBar = DepthTradeToolBar.buildFor( parentView != null ? parentView : this );
        setToolBar( depthToolBar );

        initComponents();

        if( wizardCustomTicket == true )
        {
            setViewStyle( DEFAULT_VIEW_STYLE, null, true );
        }
        else
        {
            setViewStyle( DEFAULT_VIEW_STYLE, null, true );
        }

        final JPanel mainPanelX = new JPanel( new FormLayout( "fill:default:grow", "pref, pref, pref" ) );
        mainPanelX.add( new NCollapsiblePanel( mainStylePanel ), cell.xy( 1, 1 ) );

        mainPanelX.add( algoStrategyParametersPanel, cell.xy( 1, 2 ) );

        setLayout( new BorderLayout() );
        add( new JScrollPane( mainPanelX ) );

        updateDefaults( getDefaults(), false );
        updateViewPreferences();

        updateCycleDefaults( true );
        symbolField.setToolBar( depthToolBar );
        symbolField.setLinkButton( depthToolBar.getLinkButton() );

        addComponentNames();
        initFont( getCurrentFont() );
    }

    private void addComponentNames()
    {
        // Fixed component names, separate from the layout keys.
        symbolField.setName( "ticket.futures.field.symbol" );
        destinationCombo.setName( "field.combobox.destination" );
        strategyCombo.setName( "field.exdest" );
        memoTextField.setName( "field.memo.text" );
        displaySizeCheckBox.setName( "field.checkbox.display.size" );
        sizeField.setName( "field.size" );
        displaySizeField.setName( "field.display.size" );
        jcbHeld.setName( "checkbox.held" );
        lastPriceButton.setName( "button.last.price" );
        bidPriceButton.setName( "button.bid.price" );
        askPriceButton.setName( "button.ask.price" );
        midPriceButton.setName( "button.mid.price" );
        customText1.setName( "field.custom.text1" );
        customText2.setName( "field.custom.text2" );
        customText3.setName( "field.custom.text3" );
        subAccountCombo.setName( "field.combobox.subAccount" );
        buyTradeTypeToggle.setName( "button.toggleBuySide" );
        sellTradeTypeToggle.setName( "button.toggleSellSide" );
        buyMktButton.setName( "button.buyAtMKT" );
        sellMktButton.setName( "button.sellAtMKT" );
        underlierPosCombo.setName( "field.underlier.position" );
        optionPosCombo.setName( "field.option.position" );
    }
}
