/*
 * Lets the user enter one or more trading targets in a Swing dialog with an equities tab and an
 * options tab, either as new targets, as a change to an existing target, or as a clone of one. The
 * constructor builds both tabs, each with a vertical stack of target panels. When it is given a
 * TargetCalculatorProvider, it copies that target's field values into the first panel of the
 * matching tab and disables the other tab. Panels are added and removed at run time, and after
 * each layout change the OK button's state is recomputed from isTargetValid. On OK, every valid
 * panel yields fields, optionally a confirmation prompt, and one TargetMessage, and the messages
 * are sent only if both tab walks and the expiry check succeed. A dialog built with setVisible
 * false is reset and hidden instead of disposed, so it can be reused for the next target.
 */
package com.rentazo.fa.view.oe.consolidator.actions;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPortfolioId;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OatsOrderTimeCapture;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.field.quantity.LeavesQuantityCalculator;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.NumberCalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.PortfolioCalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.StringCalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.SymbolCalculatorValue;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.portfolio.CreateTargetFieldProvider;
import com.rentazo.fa.data.tm.portfolio.ModifyTargetFieldProvider;
import com.rentazo.fa.data.tm.portfolio.ModifyTargetMessage;
import com.rentazo.fa.data.tm.portfolio.TargetMessage;
import com.rentazo.fa.data.tm.portfolio.TargetMessageBuilder;
import com.rentazo.fa.data.tm.service.MockSchonfeldTargetFields;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.PackVertically;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oc.OCFrame;
import com.rentazo.fa.view.oe.OATSOrderTimeCapturePanel;
import com.rentazo.fa.view.tm.TradeManagerView;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import net.infonode.tabbedpanel.TabAdapter;
import net.infonode.tabbedpanel.TabStateChangedEvent;

/**
 * Acts as the ActionListener for its own OK and Cancel buttons, wired through
 * createOkCancelButtonPanel(this, this). It implements PackVertically so that outside callers can
 * trigger a re-pack that also keeps the dialog's bottom on screen.
 */
public class CreateTargetDialog extends NDialog implements ActionListener, PackVertically
{

    /**
     * NEW starts from empty panels. MODIFY and CLONE both load an existing target, but only MODIFY
     * builds a ModifyTargetMessage. CLONE goes through the creation path and, under the brand
     * check, takes its quantity from tgtLvsQtyFieldID.
     */
    public enum TargetDialogMode
    {
        NEW, MODIFY, CLONE;
    }

    // TM field ids
    private final TMField accountFieldID = TMFields.getFieldByIntegerKey(24);
    private final TMField symbolFieldID = TMFields.getFieldByIntegerKey(19);
    private final TMField orderQuantityID = TMFields.getFieldByIntegerKey(22);
    /**
     * Used instead of orderQuantityID as the quantity source when a target is cloned under the
     * CompanyBrand check, in both init methods.
     */
    private final TMField tgtLvsQtyFieldID = TMFields.getFieldByIntegerKey(36872);
    private final TMField priceFieldID = TMFields.getFieldByIntegerKey(61);
    private final TMField hedgeSymbolFieldID = TMFields.getFieldByIntegerKey(709);
    private final TMField tradeTypeFieldID = TMFields.getFieldByIntegerKey(26);
    private final TMField notesID = TMFields.getFieldByIntegerKey(45);
    /**
     * The init methods choose between the two external-notes fields by security type: the futures
     * field for futures and future options, the equity/option field otherwise.
     */
    private final TMField externalNotesFutureID =
            TMFields.getFieldByIntegerKey(1320);
    private final TMField externalNotesEquityOptionID =
            TMFields.getFieldByIntegerKey(1321);
    private final TMField currencyID = TMFields.getFieldByIntegerKey(348);
    private final TMField portfolioID = TMFields.getFieldByIntegerKey(717);
    private final TMField refID = TMFields.getFieldByIntegerKey(104);
    private final TMField clrBkrFieldID = TMFields.getFieldByIntegerKey(826);
    /**
     * The option-position and underlier-position fields are read only by initOptionValues.
     */
    private final TMField targetOptionPosFid = TMFields.getFieldByIntegerKey(36944);
    private final TMField underlierPosFid = TMFields.getFieldByIntegerKey(395);
    private final TMField strategyRefID = TMFields.getFieldByIntegerKey(1006);
    private final TMField userNameRefID = TMFields.getFieldByIntegerKey(891);
    private final TMField enteredByID = TMFields.getFieldByIntegerKey(9);
    private final TMField subAccountFieldID = TMFields.getFieldByIntegerKey(1327);

    private final TMField customTargetField1ID =
            TMFields.getFieldByIntegerKey(280);
    private final TMField customTargetField2ID =
            TMFields.getFieldByIntegerKey(283);
    private final TMField customTargetField3ID =
            TMFields.getFieldByIntegerKey(284);
    private final TMField customTargetField4ID =
            TMFields.getFieldByIntegerKey(285);
    private final TMField customTargetField5ID =
            TMFields.getFieldByIntegerKey(286);

    private final TMField targetUrgencyField = TMFields.getFieldByIntegerKey(277);

    private final TMField tradeRationaleField = TMFields.getFieldByIntegerKey(1666);
    private final TMField userStrategyField = TMFields.getFieldByIntegerKey(1668);
    private final TMField reasonCodeField = TMFields.getFieldByIntegerKey(1669);
    private final TMField portfolioRefIdField = TMFields.getFieldByIntegerKey(1672);
    private final TMField managerField = TMFields.getFieldByIntegerKey(1667);
    private final TMField fundField = TMFields.getFieldByIntegerKey(1670);
    private final TMField settleCcyField = TMFields.getFieldByIntegerKey(1216);
    private final TMField settlementTypeField = TMFields.getFieldByIntegerKey(1302);

    /**
     * targetDestField, targetStrateyField and targetParametersField together feed the
     * TargetBrokerRoute that is built while a target is loaded.
     */
    private final TMField expireID = TMFields.getFieldByIntegerKey(31);
    private final TMField targetDestField = TMFields.getFieldByIntegerKey(36969);
    private final TMField targetStrateyField = TMFields.getFieldByIntegerKey(1640);
    private final TMField targetParametersField =
            TMFields.getFieldByIntegerKey(1641);
    private final TMField tppComplianceParamsField = TMFields
            .getFieldByIntegerKey(1833);
    private final TMField tppComplianceUuidField = TMFields.getFieldByIntegerKey(1834);

    /**
     * SYMBOL_ERROR_TITLE serves both as a message body in validateEquities and as the window title
     * of the box shown by displayTargetCreateErrors.
     */
    private static final ResourceHandler TM_STRINGS = Resource.getResource(TradeManagerLangBundle.class);
    private static final String SYMBOL_ERROR_TITLE = TM_STRINGS.getResourceString("title.symbol.error");

    // dialog strings
    private static final String CANCEL_STRING = theStringBundle.getString("Cancel_Str");
    private static final String TITLE_NEW = theStringBundle.getString("CTD_Title_New");
    private static final String TITLE_MODIFY = theStringBundle.getString("CTD_Title_Modify");
    private static final String TITLE_CLONE = theStringBundle.getString("CTD_Title_Clone");

    private static final String CREATION_TIME_ERROR_STRING = theStringBundle.getString("TMSRM_CreationTimeError");
    private static final String QUANTITY_ERROR_STRING =
            theStringBundle.getString("TMSRM_InvalidTargetQuantityError");

    /**
     * The tab titles double as keys. isTargetValid, isTargetExpireValid, the tab listener and
     * createOEMessageProvider all tell the tabs apart by comparing titles with these strings.
     */
    public static final String TAB_EQUITIES = theStringBundle.getString("CTD_Tab_Equities");
    public static final String TAB_OPTIONS = theStringBundle.getString("CTD_Tab_Options");

    private static final String USER_VERIFICATION_PROMPT = theStringBundle.getString("USER_VERIFICATION_Prompt");
    private static final String USER_VERIFICATION_RESPONSE = theStringBundle.getString("USER_VERIFICATION_Response");
    private static final String YES_STR = theStringBundle.getString("Yes_Str");
    private static final String NO_STR = theStringBundle.getString("No_Str");

    /**
     * Number of minutes added to the current time when expiries are checked. It comes from the
     * minExpirationGap system property, default 5; a non-numeric value makes construction throw
     * NumberFormatException.
     */
    private final long minExpirationGap = Long.parseLong(System.getProperty("minExpirationGap", "5"));

    /**
     * The three feature flags are read once from the master user when the dialog is created. They
     * are then passed to every target panel the dialog builds, so a change made later does not
     * reach this dialog.
     */
    private final boolean allowUserRefStratRefFeature =
            UserData.getMasterUser().isFeatureEnabled(68);

    private final boolean allowCustomTargetFieldsFeature =
            UserData.getMasterUser().isFeatureEnabled(73);

    private final boolean allowExternalNotesFeature =
            UserData.getMasterUser().isFeatureEnabled(102);

    /**
     * Set through setSymbolReady, which also refreshes the OK button.
     */
    private final AtomicBoolean symbolReady = new AtomicBoolean(false);
    /**
     * Decides the dialog title, whether a clone takes the tgtLvsQtyFieldID quantity, and whether
     * OK builds a creation or a modify message.
     */
    private TargetDialogMode targetDialogMode = TargetDialogMode.NEW;

    private boolean modifyTargetInitialLoadComplete = false;
    private TargetTradeType quickOrderType;
    private OATSOrderTimeCapturePanel oatsOrderTimeCapturePanel;
    private boolean doneWithDialog; // button actions are ignored when set
    /**
     * Makes dispose run only once. The deferred focus task also checks it, because that task can
     * run after the dialog is gone.
     */
    private boolean isDisposed = false;

    /**
     * The vertical stacks of target panels, one per tab, with the first panel at index 0. dispose
     * sets them to null, and the validity and focus methods check for that.
     */
    private JPanel targetEquitiesPanels;
    private JPanel targetOptionsPanels;
    private NTabbedPane nTabbedPane;

    /*
     * Outer Tab Panels to display Target Equities and Target Options
     */
    private JPanel equitiesPanel;
    /**
     * The outer tab bodies returned by the build methods. optionsPanel is exposed through
     * getOptionsPanel.
     */
    private JPanel optionsPanel;

    /*
     * Inner main panels to display Target Equities and Target Options Panels
     */
    private JPanel mainEquitiesPanel;
    /**
     * The inner panels that TargetTabbedPanelListener moves the two target containers into and out
     * of.
     */
    private JPanel mainOptionsPanel;

    private LinkButton linkButton;
    /**
     * True for a standalone dialog that is disposed when done. False for a reusable dialog that is
     * reset and hidden through NDialog's dispose instead.
     */
    private final boolean setVisible;

    // OATS received time of the target being modified, -1 if none
    private long originalOatsTime = -1;

    /**
     * Attached to every creation message built in createOEMessageProvider. The modify path does
     * not use it.
     */
    private String newPortfolioName = null;

    // modify mode still uses the AbstractCalculatorProviders, translations must occur at set to Gui
    // Panel onward
    private AbstractCalculatorProvider modifyCalculatorProvider = null;
    /**
     * An immutable snapshot, taken at construction, of the account names selected in a
     * TradeManagerView parent; it is empty for any other parent. Later selection changes in that
     * view do not alter it.
     */
    final Set<String> selectedAccounts;

    /**
     * Creates a visible NEW-mode dialog with no loaded target and no portfolio name.
     */
    public CreateTargetDialog(final Container parent, final TargetTradeType quickOrderType)
    {
        this(parent, quickOrderType, null, null, TargetDialogMode.NEW);
    }

    /**
     * Variant that always shows the dialog once it is built.
     */
    public CreateTargetDialog(
        final Container parent,
        final TargetTradeType quickOrderType,
        final TargetCalculatorProvider modifyCalculatorProvider,
        final String portfolioName,
        final TargetDialogMode targetDialogMode)
    {
        this(parent, quickOrderType, modifyCalculatorProvider, true, portfolioName, targetDialogMode);
    }

    /**
     * Variant that is not forced modal.
     */
    public CreateTargetDialog(
        final Container parent,
        final TargetTradeType quickOrderType,
        final TargetCalculatorProvider modifyCalculatorProvider,
        final boolean setVisible,
        final String portfolioName,
        final TargetDialogMode targetDialogMode)
    {
        this(parent, quickOrderType, modifyCalculatorProvider, setVisible, portfolioName, targetDialogMode, false);
    }

    /**
     * The full constructor; the order of steps matters. The button panel goes in first, and
     * addComponents must run before initValues, because loading fills panel 0 and switches tabs.
     * The OK state is computed only after loading, so it reflects the loaded values. The dialog is
     * then packed, placed, given deferred focus, re-packed and kept on top before the requested
     * visibility is applied.
     */
    public CreateTargetDialog(
        final Container parent,
        final TargetTradeType quickOrderType,
        final TargetCalculatorProvider modifyCalculatorProvider,
        final boolean setVisible,
        final String portfolioName,
        final TargetDialogMode targetDialogMode,
        final boolean forceModal)
    {
        // The title follows the mode: NEW and MODIFY have their own titles, and any other mode
        // gets the clone title.
        super(
            parent,
            targetDialogMode == TargetDialogMode.NEW ? TITLE_NEW : (targetDialogMode == TargetDialogMode.MODIFY
                    ? TITLE_MODIFY
                    : TITLE_CLONE),
            forceModal);
        this.modifyCalculatorProvider = modifyCalculatorProvider;
        newPortfolioName = portfolioName;
        this.quickOrderType = quickOrderType;
        this.setVisible = setVisible;
        this.targetDialogMode = targetDialogMode;

        MockSchonfeldTargetFields.init();
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(createOkCancelButtonPanel(this, this), BorderLayout.SOUTH);


        if (parent instanceof TradeManagerView)
        {
            selectedAccounts = ImmutableSet.copyOf(((TradeManagerView) parent).getSelectedAccountNames());
        }
        else
        {
            selectedAccounts = ImmutableSet.of();
        }

        // Adding GUI components
        addComponents();
        initValues(modifyCalculatorProvider);

        setResizable(true);
        pack();
        setDefaultLocation(parent);
        requestInitialFocus();
        getOKButton().setEnabled(isTargetValid());
        rePackDialog();
        setAlwaysOnTop(true);
        setVisible(setVisible);
    }


    /**
     * Runs only once because of isDisposed. Each panel in both containers is disposed and removed,
     * the containers are set to null, and only then does NDialog's dispose run. Afterwards
     * getTargetEquitiesPanel and getTargetOptionsPanel throw, while methods that check for null
     * containers fall back to their defaults.
     */
    @Override
    public void dispose()
    {
        if (isDisposed)
        {
            return;
        }
        isDisposed = true;

        if (targetOptionsPanels != null)
        {
            final int numPanels = targetOptionsPanels.getComponentCount();
            for (int i = 0; i < numPanels; i++)
            {
                getTargetOptionsPanel(i).dispose();
            }
            targetOptionsPanels.removeAll();
        }
        if (targetEquitiesPanels != null)
        {

            final int numPanels = targetEquitiesPanels.getComponentCount();
            for (int i = 0; i < numPanels; i++)
            {
                getTargetEquitiesPanel(i).dispose();
            }
            targetEquitiesPanels.removeAll();
        }

        targetOptionsPanels = null;
        targetEquitiesPanels = null;

        super.dispose();
    }

    public Set<String> getSelectedAccounts()
    {
        return selectedAccounts;
    }

    /**
     * Checks only the panels of the selected tab. The tab is identified by comparing its title
     * with TAB_EQUITIES, and any other title counts as the options tab. The loop stops at the
     * first invalid panel; for example, panels that are valid, invalid, valid give false after two
     * checks. With no selected tab, a null container or zero panels the result stays true.
     */
    public boolean isTargetValid()
    {
        boolean isTargetValid = true;

        final int selectedTabIndex = nTabbedPane.getSelectedIndex();
        if (selectedTabIndex != -1)
        {
            final String tabName = nTabbedPane.getTitleAt(selectedTabIndex);
            if (tabName.equals(TAB_EQUITIES))
            {
                if (targetEquitiesPanels != null)
                {
                    final int numPanels = targetEquitiesPanels.getComponentCount();
                    for (int i = 0; i < numPanels && isTargetValid; i++)
                    {
                        isTargetValid = getTargetEquitiesPanel(i).isTargetValid();
                    }
                }
            }
            else
            {
                if (targetOptionsPanels != null)
                {
                    final int numPanels = targetOptionsPanels.getComponentCount();
                    for (int i = 0; i < numPanels && isTargetValid; i++)
                    {
                        isTargetValid = getTargetOptionsPanel(i).isTargetValid();
                    }
                }
            }
        }
        return isTargetValid;
    }

    /**
     * Checks each panel of the selected tab against the current time plus minExpirationGap
     * minutes. On the first failing panel it shows the error, moves focus to that panel's expiry
     * field and returns false at once, so later panels are not checked. Example: with the default
     * gap of 5, a panel that expires 3 minutes from now fails. As in isTargetValid, no selection
     * or no panels yields true.
     */
    public boolean isTargetExpireValid()
    {
        boolean isTargetExpireValid = true;

        final int selectedTabIndex = nTabbedPane.getSelectedIndex();
        if (selectedTabIndex != -1)
        {
            final String tabName = nTabbedPane.getTitleAt(selectedTabIndex);
            if (tabName.equals(TAB_EQUITIES))
            {
                if (targetEquitiesPanels != null)
                {
                    final int numPanels = targetEquitiesPanels.getComponentCount();
                    for (int i = 0; i < numPanels && isTargetExpireValid; i++)
                    {
                        final TargetEquitiesPanel ePanel = getTargetEquitiesPanel(i);
                        isTargetExpireValid = ePanel.isTargetExpireValid(minExpirationGap);

                        if (!isTargetExpireValid)
                        {
                            // The gap in minutes is written into the message so the user sees the
                            // actual configured value rather than a fixed number.
                            final String errorStr = OrderEntryStrings.resourceHandler
                                    .getString("message.error.incorrect.value") +
                                    "\nExpire Time has to be greater than Current Time + " +
                                    minExpirationGap +
                                    " minutes.";

                            JOptionPane.showMessageDialog(this, errorStr);
                            ePanel.setExpiresFocus();

                            return false;
                        }
                    }
                }
            }
            else
            // Options
            {
                if (targetOptionsPanels != null)
                {
                    final int numPanels = targetOptionsPanels.getComponentCount();
                    for (int i = 0; i < numPanels && isTargetExpireValid; i++)
                    {
                        final TargetOptionsPanel ePanel = getTargetOptionsPanel(i);
                        isTargetExpireValid = ePanel.isTargetExpireValid(minExpirationGap);

                        if (!isTargetExpireValid)
                        {
                            final String errorStr = OrderEntryStrings.resourceHandler
                                    .getString("message.error.incorrect.value") +
                                    "\nExpire Time has to be greater than Current Time + " +
                                    minExpirationGap +
                                    " minutes.";

                            JOptionPane.showMessageDialog(this, errorStr);
                            ePanel.setExpiresFocus();

                            return false;
                        }
                    }
                }
            }
        }
        return isTargetExpireValid;
    }


    /**
     * Focus is requested on a later turn of the Swing event queue, so it lands after the
     * constructor has packed and shown the dialog. The isDisposed check covers a dialog disposed
     * before the queued task runs. Index 1 is the options tab because addComponents adds it
     * second, and only the first panel of the tab receives focus.
     */
    private void requestInitialFocus()
    {
        SwingUtilities.invokeLater(() ->
        {
            if (isDisposed)
            {
                return;
            }

            if (((nTabbedPane.getSelectedIndex() == 1)))
            { // option tab
                if (targetOptionsPanels != null)
                {
                    StringOut.println("CreateTargetDialog- set initial focus for options tab");
                    getTargetOptionsPanel(0).requestInitialFocus();
                }
            }
            else
            { // equities/futures tab
                if (targetEquitiesPanels != null)
                {
                    StringOut.println("CreateTargetDialog- set initial focus for equity/futures tab");
                    getTargetEquitiesPanel(0).requestInitialFocus();
                }
            }
        });
    }

    /**
     * Uses the same deferred, tab-dependent routing as requestInitialFocus but targets the
     * quantity field of the first panel. The null checks on the containers cover a dialog that
     * dispose has already cleared.
     */
    public void setQuantityFocus()
    {
        SwingUtilities.invokeLater(() ->
        {
            if (nTabbedPane.getSelectedIndex() == 1)
            { // option tab
                if (targetOptionsPanels != null)
                {
                    StringOut.println("CreateTargetDialog- set quantity field focus for options tab");
                    getTargetOptionsPanel(0).setQuantityFocus();
                }
            }
            else
            {
                // equities/futures tab
                if (targetEquitiesPanels != null)
                {
                    StringOut.println("CreateTargetDialog- set quantity field focus for equity/futures tab");
                    getTargetEquitiesPanel(0).setQuantityFocus();
                }
            }
        });
    }

    /**
     * Loads an existing target into the dialog; a null provider means a fresh target, and the
     * panels keep their defaults. The security type comes from a long field on the provider, and
     * getInt turns a missing field into 0, which falls into the equities branch. The load flag
     * stays false while panels are filled by code and becomes true afterwards, which is what
     * isModifyTargetInitialLoadComplete reports.
     */
    private void initValues(final TargetCalculatorProvider modifyTargetCalculatorProvider)
    {
        // create
        if (modifyTargetCalculatorProvider == null)
        {
            return;
        }

        // modify defaults to current values
        modifyTargetInitialLoadComplete = false;

        final int securityType =
                getInt((OEFieldLong) modifyTargetCalculatorProvider.getOEField(245));
        // security types 2 and 4 are options
        if (securityType == 2 || securityType == 4)
        {
            // An option target loads into the first options panel. The options tab is then
            // selected and the equities tab disabled, so the target cannot be moved to the other
            // tab.
            initOptionValues(modifyTargetCalculatorProvider, getTargetOptionsPanel(0), securityType);
            nTabbedPane.setSelectedIndex(1);
            nTabbedPane.setEnabledAt(nTabbedPane.indexOfTab(TAB_EQUITIES), false);
        }
        else
        {
            // Equities and futures stay on the equities tab, which is selected by default; only
            // the options tab is disabled.
            initEquityValues(modifyTargetCalculatorProvider, getTargetEquitiesPanel(0), securityType);
            nTabbedPane.setEnabledAt(nTabbedPane.indexOfTab(TAB_OPTIONS), false);
        }

        modifyTargetInitialLoadComplete = true;
    }


    // Init Equity Target Values here
    private void initEquityValues(
        final TargetCalculatorProvider modifyTargetCalculatorProvider,
        final TargetEquitiesPanel targetPanel,
        final int securityType)
    {
        // Every field follows one pattern: Calculators.calculateComponentValue derives the value
        // from the provider, and a null result leaves the panel's default untouched. The expiry
        // and refID below are the exceptions, because they pass nulls explicitly. The single
        // variable value is reused for each field in turn.
        CalculatorValue value;

        value = Calculators.calculateComponentValue(accountFieldID, modifyTargetCalculatorProvider);
        if (value != null)
        {
            targetPanel.setAccount(value.getDisplayString());
        }

        value = Calculators.calculateComponentValue(symbolFieldID, modifyTargetCalculatorProvider);
        if (value != null)
        {
            targetPanel.setSymbolText(value.getDisplayString());
        }

        // Under the CompanyBrand check, a clone takes its quantity from tgtLvsQtyFieldID. NEW,
        // MODIFY, and clones outside the brand use orderQuantityID.
        if (CompanyBrand.isSAC() && (targetDialogMode == TargetDialogMode.CLONE))
        {
            value = Calculators.calculateComponentValue(tgtLvsQtyFieldID, modifyTargetCalculatorProvider);
        }
        else
        {
            value = Calculators.calculateComponentValue(orderQuantityID, modifyTargetCalculatorProvider);
        }
        // Only numeric values are loaded. The same integer fills the text field and is stored as
        // the original quantity, kept apart from later edits; for example, a value of 500 sets the
        // text "500" and the original 500.
        if (value != null && value.isNumeric())
        {
            final int quantity = value.getInteger();
            targetPanel.setQuantity(Integer.toString(quantity));
            targetPanel.setOriginalQuantity(quantity);
        }

        // The display string fills both the editable price text and the display price text.
        // getDouble keeps the numeric value as the original price.
        value = Calculators.calculateComponentValue(priceFieldID, modifyTargetCalculatorProvider);
        if (value != null)
        {
            final String priceStr = value.getDisplayString();
            final double price = value.getDouble();
            targetPanel.setPriceStr(priceStr);
            targetPanel.setPriceDisplayStr(priceStr);
            targetPanel.setOriginalPrice(price);
        }

        value = Calculators.calculateComponentValue(hedgeSymbolFieldID, modifyTargetCalculatorProvider);
        if (value != null)
        {
            targetPanel.setHedge(value.getDisplayString());
        }

        value = Calculators.calculateComponentValue(strategyRefID, modifyTargetCalculatorProvider);
        if (value != null)
        { // could be null for new targets
            targetPanel.setStrategyRefText(value.getDisplayString());
        }

        value = Calculators.calculateComponentValue(userNameRefID, modifyTargetCalculatorProvider);
        if (value != null)
        { // could be null for new targets
            targetPanel.setUserNameRefText(value.getDisplayString(), true); // doAppend
        }

        value = Calculators.calculateComponentValue(enteredByID, modifyTargetCalculatorProvider);
        if (value != null)
        {
            targetPanel.setEnteredBy(value.getDisplayString());
        }

        // Symbol data comes straight from the provider rather than from a calculated field, and it
        // sets the panel's symbol and both price bases. It may be null, and the later calls to
        // initRefIDBySymbol and setBrokerRouteSymbolData receive it even then.
        final SymbolData sd = modifyTargetCalculatorProvider.getSymbolData();
        if (sd != null)
        {
            targetPanel.setSymbolData(sd);
            targetPanel.initDisplayPriceBase(sd.getDisplayPriceBase());
            targetPanel.initServerPriceBase(sd.getServerPriceBase());
        }

        //
        // Custom Target Fields
        //
        value = Calculators.calculateComponentValue(customTargetField1ID, modifyTargetCalculatorProvider);
        if (value != null)
        {
            targetPanel.setTargetCustomText1(value.getDisplayString());
        }
        value = Calculators.calculateComponentValue(customTargetField2ID, modifyTargetCalculatorProvider);
        if (value != null)
        {
            targetPanel.setTargetCustomText2(value.getDisplayString());
        }
        value = Calculators.calculateComponentValue(customTargetField3ID, modifyTargetCalculatorProvider);
        if (value != null)
        {
            targetPanel.setTargetCustomText3(value.getDisplayString());
        }
        value = Calculators.calculateComponentValue(customTargetField4ID, modifyTargetCalculatorProvider);
        if (value != null)
        {
            targetPanel.setTargetCustomText4(value.getDisplayString());
        }
        value = Calculators.calculateComponentValue(customTargetField5ID, modifyTargetCalculatorProvider);
        if (value != null)
        {
            targetPanel.setTargetCustomText5(value.getDisplayString());
        }
        //
        // End Custom Target Fields
        //

        // expire
        value = Calculators.calculateComponentValue(expireID, modifyTargetCalculatorProvider);
        // The value's format is cast to SimpleDateFormat, so an expiry value with any other format
        // type throws ClassCastException, which propagates out of initValues. A missing expiry
        // passes nulls explicitly instead of leaving the panel as it is.
        if (value != null)
        {
            final String data = value.getDisplayString();
            targetPanel.setExpiresTermOrDate(data, (SimpleDateFormat) value.getFormat());
        }
        else
        {
            targetPanel.setExpiresTermOrDate(null, null);
        }

        value = Calculators.calculateComponentValue(tradeTypeFieldID, modifyTargetCalculatorProvider);
        if (value != null)
        {
            // The side string is parsed into a TargetTradeType. An unparsable string yields null
            // and keeps the type passed to the constructor. The dialog-wide quickOrderType is
            // updated first, and the panel then reads it back through getQuickOrderType.
            final TargetTradeType qOrderType = TargetTradeType.createTradeTypeBaseFromSideString(value.getDisplayString());
            if (qOrderType != null)
            {
                setQuickOrderType(qOrderType);
                targetPanel.setTargetSide(getQuickOrderType());
            }
        }

        value = Calculators.calculateComponentValue(targetUrgencyField, modifyTargetCalculatorProvider);
        if (value != null)
        {
            targetPanel.setTargetUrgency(value.getDisplayString());
        }

        value = Calculators.calculateComponentValue(notesID, modifyTargetCalculatorProvider);
        if (value != null)
        {
            targetPanel.setInternalNotes(value.getDisplayString());
        }

        // security type 1 is a future
        if (securityType == 1)
        {
            // Types 0, 2, 3 and any other value besides 1 read the equity/option notes field
            // instead.
            value = Calculators.calculateComponentValue(externalNotesFutureID, modifyTargetCalculatorProvider);
            if (value != null)
            {
                targetPanel.setExternalNotes(value.getDisplayString());
            }
        }
        else
        {
            // Equity and Option
            value = Calculators.calculateComponentValue(externalNotesEquityOptionID, modifyTargetCalculatorProvider);
            if (value != null)
            {
                targetPanel.setExternalNotes(value.getDisplayString());
            }
        }

        value = Calculators.calculateComponentValue(currencyID, modifyTargetCalculatorProvider);
        if (value != null)
        {
            targetPanel.setTargetCurrency(value.getDisplayString());
        }

        // Runs before refID is loaded, so the target's own refID, or an explicit null when it has
        // none, is applied after any reference that the symbol sets up.
        targetPanel.initRefIDBySymbol(sd);

        value = Calculators.calculateComponentValue(refID, modifyTargetCalculatorProvider);
        if (value != null)
        { // could be null for new targets
            targetPanel.setRefID(value.getDisplayString());
        }
        else
        {
            // The String cast selects the String overload of setRefID for the null argument.
            targetPanel.setRefID((String) null);
        }

        // A portfolio value can arrive in two forms. A PortfolioCalculatorValue is used directly,
        // and a StringCalculatorValue is wrapped into one by building an OEFieldPortfolioId from
        // its text. Any other value type is ignored, and the panel's portfolio stays unchanged.
        value = Calculators.calculateComponentValue(portfolioID, modifyTargetCalculatorProvider);
        if (value != null)
        {
            if (value instanceof PortfolioCalculatorValue)
            {
                final PortfolioCalculatorValue portfolioValue = (PortfolioCalculatorValue) value;
                targetPanel.setPortfolio(portfolioValue.getRawValue());
            }
            else if (value instanceof StringCalculatorValue)
            {
                final PortfolioCalculatorValue portfolioValue =
                        new PortfolioCalculatorValue(portfolioID, new OEFieldPortfolioId(value.toString()));
                targetPanel.setPortfolio(portfolioValue.getRawValue());
            }
        }

        value = Calculators.calculateComponentValue(clrBkrFieldID, modifyTargetCalculatorProvider);
        if (value != null)
        {
            targetPanel.setClearingBroker(value.getDisplayString());
        }

        value = Calculators.calculateComponentValue(subAccountFieldID, modifyTargetCalculatorProvider);
        if (value != null)
        {
            // The display string is matched against the known sub-accounts, with empty strings for
            // the second and third arguments. The match, whatever it is, goes to the panel
            // together with the target's OrderMessage.
            final SubAccount subAccount =
                    OESubAccountsData.getSubAccountBestMatch(value.getDisplayString(), "",
                                                             "");
            targetPanel.setSubAccount(subAccount, modifyTargetCalculatorProvider.getOrderMessage());
        }

        value = Calculators.calculateComponentValue(tradeRationaleField, modifyTargetCalculatorProvider);
        if (value != null)
        { // could be null for new targets
            targetPanel.setTradeRationale(value.getDisplayString());
        }

        value = Calculators.calculateComponentValue(userStrategyField, modifyTargetCalculatorProvider);
        if (value != null)
        { // could be null for new targets
            targetPanel.setUserStrategy(value.getDisplayString());
        }

        value = Calculators.calculateComponentValue(reasonCodeField, modifyTargetCalculatorProvider);
        if (value != null)
        { // could be null for new targets
            targetPanel.setReasonCode(value.getDisplayString());
        }

        value = Calculators.calculateComponentValue(portfolioRefIdField, modifyTargetCalculatorProvider);
        if (value != null)
        { // could be null for new targets
            targetPanel.setPortfolioRefId(value.getDisplayString());
        }

        value = Calculators.calculateComponentValue(settleCcyField, modifyTargetCalculatorProvider);
        if (value != null)
        {
            targetPanel.setSettleCcy(value.getDisplayString());
        }

        value = Calculators.calculateComponentValue(settlementTypeField, modifyTargetCalculatorProvider);
        if (value != null)
        {
            targetPanel.setSettlementType(value.getDisplayString());
        }

        value = Calculators.calculateComponentValue(managerField, modifyTargetCalculatorProvider);
        if (value != null)
        {
            targetPanel.setManager(value.getDisplayString());
        }

        value = Calculators.calculateComponentValue(fundField, modifyTargetCalculatorProvider);
        if (value != null)
        {
            targetPanel.setFund(value.getDisplayString());
        }


        // The broker route is assembled from three fields into a new TargetBrokerRoute and is set
        // on the panel in every case. A target with no destination, strategy or parameters
        // therefore still hands over a route object with nothing filled in.
        targetPanel.setBrokerRouteSymbolData(sd);

        final TargetBrokerRoutePanel.TargetBrokerRoute brokerRoute =
                new TargetBrokerRoutePanel.TargetBrokerRoute();

        value = Calculators.calculateComponentValue(targetDestField, modifyTargetCalculatorProvider);
        if (value != null)
        {
            brokerRoute.setDestinationName(value.getDisplayString());
        }

        value = Calculators.calculateComponentValue(targetStrateyField, modifyTargetCalculatorProvider);
        if (value != null)
        {
            brokerRoute.setStrategyName(value.getDisplayString());
        }

        value = Calculators.calculateComponentValue(targetParametersField, modifyTargetCalculatorProvider);
        if (value != null)
        {
            brokerRoute.setParameterPipedString(value.getDisplayString());
        }

        targetPanel.setTargetBrokerRoute(brokerRoute);

        value = Calculators.calculateComponentValue(tppComplianceParamsField, modifyTargetCalculatorProvider);
        if (value != null)
        {
            targetPanel.setPMSComplianceParams(value.getDisplayString());
        }

        value = Calculators.calculateComponentValue(tppComplianceUuidField, modifyTargetCalculatorProvider);
        if (value != null)
        {
            targetPanel.setPMSComplianceUuid(value.getDisplayString());
        }

        // addEquitiesComponents creates the OATS panel unconditionally, so it exists here even
        // when it is not laid out. Edit-target mode is switched on for every loaded equity target,
        // clones included.
        if (oatsOrderTimeCapturePanel != null)
        {
            oatsOrderTimeCapturePanel.setEditTargetMode(true);
        }
        // An equity target counts as complete when TargetUtil reports it inactive. Only MODIFY
        // passes this to the panel's edit mode; a clone leaves the panel's mode as constructed.
        final boolean isTargetComplete =
                !TargetUtil.isTargetActive(modifyTargetCalculatorProvider);
        if (targetDialogMode == TargetDialogMode.MODIFY)
        {
            targetPanel.setEditTargetMode(isTargetComplete);
        }

        if ((oatsOrderTimeCapturePanel != null) && (isTargetComplete))
        {
            // OATS details of an inactive target are editable only when the feature is enabled
            if (!UserData
                    .getMasterUser()
                    .isFeatureEnabled(82))
            {
                oatsOrderTimeCapturePanel.setEnablePanel(false);
            }
            else
            {
                oatsOrderTimeCapturePanel.setEnablePanel(true);
            }
        }

        // OATS values are read from raw fields on the provider rather than through calculators.
        // This call also records originalOatsTime, which createOEMessageProvider needs later.
        setOatsInformation(modifyTargetCalculatorProvider);
    }

    // Init Option Target Values here
    private void initOptionValues(
        final TargetCalculatorProvider modifyTargetCalculatorProvider,
        final TargetOptionsPanel targetPanel,
        final int securityType)
    {
        // Mirrors initEquityValues for the options panel, with these differences. The symbol is
        // loaded in option form, the quantity is a long, and option and underlier positions are
        // loaded. Settlement fields, the panel's symbol data and the symbol-based refID are not
        // set, completeness comes from leaves quantity, and no OATS data is loaded.
        CalculatorValue value;

        value = Calculators.calculateComponentValue(accountFieldID, modifyTargetCalculatorProvider);
        if (value != null)
        {
            targetPanel.setAccount(value.getDisplayString());
        }

        value = Calculators.calculateComponentValue(symbolFieldID, modifyTargetCalculatorProvider);
        if (value != null)
        {
            // The fallback appends ",o" to the display string; for example, "ABC" becomes "ABC,o".
            // When the value is a SymbolCalculatorValue with symbol data, its subscribed string is
            // used instead.
            String symbol = value.getDisplayString() + ",o";
            if (value instanceof SymbolCalculatorValue)
            {
                final SymbolCalculatorValue symcalc = (SymbolCalculatorValue) value;
                final SymbolData sd = symcalc.getSymbolData();
                if (sd != null)
                {
                    symbol = sd.getSubscribedSymbolString(); // includes ",o"
                }
            }
            targetPanel.loadSymbolText(symbol);
        }

        if (CompanyBrand.isSAC() && (targetDialogMode == TargetDialogMode.CLONE))
        {
            value = Calculators.calculateComponentValue(tgtLvsQtyFieldID, modifyTargetCalculatorProvider);
        }
        else
        {
            value = Calculators.calculateComponentValue(orderQuantityID, modifyTargetCalculatorProvider);
        }
        if (value != null)
        {
            // The quantity defaults to 0 when the value is not a NumberCalculatorValue. A present
            // but non-numeric value therefore writes "0" and an original quantity of 0, whereas
            // the equity path skips non-numeric values.
            long quantity = 0;
            if (value instanceof NumberCalculatorValue)
            {
                quantity = ((NumberCalculatorValue) value).getLong();
            }
            targetPanel.setQuantity(Long.toString(quantity));
            targetPanel.setOriginalQuantity(quantity);
        }

        value = Calculators.calculateComponentValue(priceFieldID, modifyTargetCalculatorProvider);
        if (value != null)
        {
            final String priceStr = value.getDisplayString();
            final double price = value.getDouble();
            targetPanel.setPriceStr(priceStr);
            targetPanel.setPriceDisplayStr(priceStr);
            targetPanel.setOriginalPrice(price);
        }

        value = Calculators.calculateComponentValue(hedgeSymbolFieldID, modifyTargetCalculatorProvider);
        if (value != null)
        {
            targetPanel.setHedge(value.getDisplayString());
        }

        value = Calculators.calculateComponentValue(strategyRefID, modifyTargetCalculatorProvider);
        if (value != null)
        { // could be null for new targets
            targetPanel.setStrategyRefText(value.getDisplayString());
        }

        value = Calculators.calculateComponentValue(userNameRefID, modifyTargetCalculatorProvider);
        if (value != null)
        { // could be null for new targets
            targetPanel.setUserNameRefText(value.getDisplayString(), true); // doAppend
        }


        value = Calculators.calculateComponentValue(enteredByID, modifyTargetCalculatorProvider);
        if (value != null)
        {
            targetPanel.setEnteredBy(value.getDisplayString());
        }

        final SymbolData sd = modifyTargetCalculatorProvider.getSymbolData();
        if (sd != null)
        {
            targetPanel.initDisplayPriceBase(sd.getDisplayPriceBase());
            targetPanel.initServerPriceBase(sd.getServerPriceBase());
        }

        //
        // Custom Target Fields
        //
        value = Calculators.calculateComponentValue(customTargetField1ID, modifyTargetCalculatorProvider);
        if (value != null)
        {
            targetPanel.setTargetCustomText1(value.getDisplayString());
        }
        value = Calculators.calculateComponentValue(customTargetField2ID, modifyTargetCalculatorProvider);
        if (value != null)
        {
            targetPanel.setTargetCustomText2(value.getDisplayString());
        }
        value = Calculators.calculateComponentValue(customTargetField3ID, modifyTargetCalculatorProvider);
        if (value != null)
        {
            targetPanel.setTargetCustomText3(value.getDisplayString());
        }
        value = Calculators.calculateComponentValue(customTargetField4ID, modifyTargetCalculatorProvider);
        if (value != null)
        {
            targetPanel.setTargetCustomText4(value.getDisplayString());
        }
        value = Calculators.calculateComponentValue(customTargetField5ID, modifyTargetCalculatorProvider);
        if (value != null)
        {
            targetPanel.setTargetCustomText5(value.getDisplayString());
        }
        //
        // End Custom Target Fields
        //

        // expire
        value = Calculators.calculateComponentValue(expireID, modifyTargetCalculatorProvider);
        if (value != null)
        {
            final String data = value.getDisplayString();
            targetPanel.setExpiresTermOrDate(data, (SimpleDateFormat) value.getFormat());
        }
        else
        {
            targetPanel.setExpiresTermOrDate(null, null);
        }

        value = Calculators.calculateComponentValue(tradeTypeFieldID, modifyTargetCalculatorProvider);
        if (value != null)
        {
            final TargetTradeType qTradeType =
                    TargetTradeType.createTradeTypeBaseFromSideString(value.getDisplayString());
            if (qTradeType != null)
            {
                setQuickOrderType(qTradeType);
                targetPanel.setTargetSide(getQuickOrderType());
            }
        }
        value = Calculators.calculateComponentValue(targetOptionPosFid, modifyTargetCalculatorProvider);
        if (value != null)
        {
            // The option position is passed as the value's toString rather than its display
            // string. The underlier position is passed as the CalculatorValue itself.
            targetPanel.setTargetOptionPos(value.toString());
        }

        value = Calculators.calculateComponentValue(underlierPosFid, modifyTargetCalculatorProvider);
        if (value != null)
        {
            targetPanel.setUnderlierPos(value);
        }

        value = Calculators.calculateComponentValue(targetUrgencyField, modifyTargetCalculatorProvider);
        if (value != null)
        {
            targetPanel.setTargetUrgency(value.getDisplayString());
        }

        value = Calculators.calculateComponentValue(notesID, modifyTargetCalculatorProvider);
        if (value != null)
        {
            targetPanel.setInternalNotes(value.getDisplayString());
        }

        // security type 4 is a future option
        if (securityType == 4)
        {
            // Here type 4 selects the futures notes field; type 2 and any other value read the
            // equity/option field.
            value = Calculators.calculateComponentValue(externalNotesFutureID, modifyTargetCalculatorProvider);
            if (value != null)
            {
                targetPanel.setExternalNotes(value.getDisplayString());
            }
        }
        else
        {
            // equity option
            value = Calculators.calculateComponentValue(externalNotesEquityOptionID, modifyTargetCalculatorProvider);
            if (value != null)
            {
                targetPanel.setExternalNotes(value.getDisplayString());
            }
        }

        value = Calculators.calculateComponentValue(currencyID, modifyTargetCalculatorProvider);
        if (value != null)
        {
            targetPanel.setTargetCurrency(value.getDisplayString());
        }

        value = Calculators.calculateComponentValue(refID, modifyTargetCalculatorProvider);
        if (value != null)
        { // could be null for new targets
            targetPanel.setRefID(value.getDisplayString());
        }
        else
        {
            targetPanel.setRefID((String) null);
        }

        value = Calculators.calculateComponentValue(portfolioID, modifyTargetCalculatorProvider);
        if (value != null)
        {
            if (value instanceof PortfolioCalculatorValue)
            {
                final PortfolioCalculatorValue portfolioValue = (PortfolioCalculatorValue) value;
                targetPanel.setPortfolio(portfolioValue.getRawValue());
            }
            else if (value instanceof StringCalculatorValue)
            {
                final PortfolioCalculatorValue portfolioValue =
                        new PortfolioCalculatorValue(portfolioID, new OEFieldPortfolioId(value.toString()));
                targetPanel.setPortfolio(portfolioValue.getRawValue());
            }
        }

        value = Calculators.calculateComponentValue(clrBkrFieldID, modifyTargetCalculatorProvider);
        if (value != null)
        {
            targetPanel.setClearingBroker(value.getDisplayString());
        }

        value = Calculators.calculateComponentValue(subAccountFieldID, modifyTargetCalculatorProvider);
        if (value != null)
        {
            final SubAccount subAccount =
                    OESubAccountsData.getSubAccountBestMatch(value.getDisplayString(), "",
                                                             "");
            targetPanel.setSubAccount(subAccount, modifyTargetCalculatorProvider.getOrderMessage());
        }

        value = Calculators.calculateComponentValue(tradeRationaleField, modifyTargetCalculatorProvider);
        if (value != null)
        { // could be null for new targets
            targetPanel.setTradeRationale(value.getDisplayString());
        }

        value = Calculators.calculateComponentValue(userStrategyField, modifyTargetCalculatorProvider);
        if (value != null)
        { // could be null for new targets
            targetPanel.setUserStrategy(value.getDisplayString());
        }

        value = Calculators.calculateComponentValue(reasonCodeField, modifyTargetCalculatorProvider);
        if (value != null)
        { // could be null for new targets
            targetPanel.setReasonCode(value.getDisplayString());
        }

        value = Calculators.calculateComponentValue(portfolioRefIdField, modifyTargetCalculatorProvider);
        if (value != null)
        { // could be null for new targets
            targetPanel.setPortfolioRefId(value.getDisplayString());
        }

        value = Calculators.calculateComponentValue(managerField, modifyTargetCalculatorProvider);
        if (value != null)
        {
            targetPanel.setManager(value.getDisplayString());
        }

        value = Calculators.calculateComponentValue(fundField, modifyTargetCalculatorProvider);
        if (value != null)
        {
            targetPanel.setFund(value.getDisplayString());
        }

        // Receives the provider's symbol data, which may be null, before the route built below is
        // set.
        targetPanel.setBrokerRouteSymbolData(sd);

        final TargetBrokerRoutePanel.TargetBrokerRoute brokerRoute =
                new TargetBrokerRoutePanel.TargetBrokerRoute();

        value = Calculators.calculateComponentValue(targetDestField, modifyTargetCalculatorProvider);
        if (value != null)
        {
            brokerRoute.setDestinationName(value.getDisplayString());
        }

        value = Calculators.calculateComponentValue(targetStrateyField, modifyTargetCalculatorProvider);
        if (value != null)
        {
            brokerRoute.setStrategyName(value.getDisplayString());
        }

        value = Calculators.calculateComponentValue(targetParametersField, modifyTargetCalculatorProvider);
        if (value != null)
        {
            brokerRoute.setParameterPipedString(value.getDisplayString());
        }

        targetPanel.setTargetBrokerRoute(brokerRoute);

        value = Calculators.calculateComponentValue(tppComplianceParamsField, modifyTargetCalculatorProvider);
        if (value != null)
        {
            targetPanel.setPMSComplianceParams(value.getDisplayString());
        }

        value = Calculators.calculateComponentValue(tppComplianceUuidField, modifyTargetCalculatorProvider);
        if (value != null)
        {
            targetPanel.setPMSComplianceUuid(value.getDisplayString());
        }

        // The target counts as complete when the leaves quantity on its order message is zero or
        // below. Example: leaves of 0 marks it complete, while 100 leaves it active.
        final boolean isTargetComplete =
                LeavesQuantityCalculator.leaves(modifyTargetCalculatorProvider.getOrderMessage()) <= 0;

        if (targetDialogMode == TargetDialogMode.MODIFY)
        {
            targetPanel.setEditTargetMode(isTargetComplete);

            // OPTION Contingent Terms should be only modifiable AFTER a target is accepted
            final boolean isTargetAccepted =
                    TargetUtil.isTargetAccepted(modifyTargetCalculatorProvider.getOrderMessage());
            // An option target that is being modified and has not yet been accepted switches the
            // panel to read-only, after edit mode has already been set.
            if (!isTargetAccepted)
            {
                targetPanel.setTargetReadOnlyMode();
            }
        }
    }

    /**
     * Casts the component at the given index. In this class only TargetEquitiesPanel instances are
     * added to this container, so the cast holds. The index must be below the container's
     * component count, and after dispose the container is null, so the call then throws
     * NullPointerException.
     */
    public TargetEquitiesPanel getTargetEquitiesPanel(final int index)
    {
        return (TargetEquitiesPanel) targetEquitiesPanels.getComponent(index);
    }

    /**
     * Follows the same cast and index rules for the options container. doAddTargetPanel routes any
     * TargetBasePanel that is not an equities panel here.
     */
    public TargetOptionsPanel getTargetOptionsPanel(final int index)
    {
        return (TargetOptionsPanel) targetOptionsPanels.getComponent(index);
    }

    /**
     * Builds a fresh OatsOrderTimeCapture from raw fields of the loaded target and pushes it into
     * the OATS panel. The date-time field's time is always kept in originalOatsTime, but it is
     * copied into the capture only under the brand check. doOatsReceivedTime is true exactly when
     * that field exists, and the five string fields become the special instructions, each null
     * when absent.
     */
    private void setOatsInformation(final AbstractCalculatorProvider entry)
    {

        final OatsOrderTimeCapture oatsOrderTimeCapture = new OatsOrderTimeCapture();

        final OEFieldDateTime field = (OEFieldDateTime) entry.getOEField(595);
        if (field != null)
        {

            if (CompanyBrand.isSAC())
            {
                oatsOrderTimeCapture.setOrderReceivedTime(field.getTime());
            }
            originalOatsTime = field.getTime();
        }

        final boolean isDoOatsReivedTime = entry.getOEField(595) != null;
        oatsOrderTimeCapture.setDoOatsReceivedTime(isDoOatsReivedTime);

        oatsOrderTimeCapture.setSpecialInstruction1(getOatsString(entry, 596));
        oatsOrderTimeCapture.setSpecialInstruction2(getOatsString(entry, 597));
        oatsOrderTimeCapture.setSpecialInstruction3(getOatsString(entry, 598));
        oatsOrderTimeCapture.setSpecialInstruction4(getOatsString(entry, 599));
        oatsOrderTimeCapture.setSpecialInstruction5(getOatsString(entry, 600));

        // Order origination
        oatsOrderTimeCapture.setOrderOrigination(getOatsOrderOrigination(entry));


        // The OATS panel is not null-checked here because addEquitiesComponents always creates it
        // before initValues can reach this method.
        oatsOrderTimeCapturePanel.setOatsInformation(oatsOrderTimeCapture);
    }

    /**
     * Returns the field's string, or null when the provider lacks the field. The cast assumes the
     * field at that id is an OEFieldString.
     */
    private String getOatsString(final AbstractCalculatorProvider entry, final int fieldID)
    {
        String returnString = null;
        final OEFieldString field = (OEFieldString) entry.getOEField(fieldID);
        if (field != null)
        {
            returnString = field.getString();
        }
        return returnString;
    }

    /**
     * Only the first character of the field's text matters. "W" maps to the broker/dealer label;
     * any other character, empty text, null text or a missing field gives the customer/firm
     * default. Example: "WX" yields "Broker/Dealer (W)", while "F" yields "Customer/Firm (F)".
     */
    private String getOatsOrderOrigination(final AbstractCalculatorProvider entry)
    {
        String returnString = "Customer/Firm (F)";
        final OEFieldString field = (OEFieldString) entry.getOEField(1227);
        if ((field != null) && (field.getDataAsString() != null) && (field.getDataAsString().length() > 0))
        {
            final char orderOrigination = field.getDataAsString().charAt(0);
            if (orderOrigination == 'W')
            {
                returnString = "Broker/Dealer (W)";
            }
        }
        return returnString;

    }

    /**
     * Adds the components.
     */
    private void addComponents()
    {
        linkButton = new LinkButton(this);
        linkButton.setName("link.target.create");

        // The listener is attached before the tabs exist, so selecting a tab from then on always
        // moves the target containers and re-packs.
        nTabbedPane = new NTabbedPane();
        nTabbedPane.addTabListener(new TargetTabbedPanelListener());
        nTabbedPane.setTabPlacement(1);
        nTabbedPane.setSelectedIndex(0);

        equitiesPanel = addEquitiesComponents();
        optionsPanel = addOptionsComponents();

        // The tab order fixes the indices: equities at 0 and options at 1. requestInitialFocus and
        // setQuantityFocus test index 1, and initValues selects it directly. Each tab body sits
        // inside a JScrollPane, and the whole pane gets a scaled 5-pixel empty inset.
        nTabbedPane.addTab(TAB_EQUITIES, new JScrollPane(equitiesPanel));
        nTabbedPane.addTab(TAB_OPTIONS, new JScrollPane(optionsPanel));
        final int inset = ScaleUtil.deriveSize(5);
        final JPanel insetPanel = new JPanel(new BorderLayout());
        insetPanel.setBorder(BorderFactory.createEmptyBorder(inset, inset, inset, inset));
        insetPanel.add(nTabbedPane);

        getContentPane().add(insetPanel, BorderLayout.CENTER);
    }

    /**
     * Builds the equities tab panel.
     */
    private JPanel addEquitiesComponents()
    {
        mainEquitiesPanel = new JPanel(new BorderLayout());

        // The first equities panel passes true as its second argument, while the panels that
        // addNewEquitiesTargetPanel adds later pass false.
        final TargetEquitiesPanel targetEquitiesPanel =
                new TargetEquitiesPanel(this, true, allowUserRefStratRefFeature, allowCustomTargetFieldsFeature,
                                        allowExternalNotesFeature);

        targetEquitiesPanels = new JPanel();
        final BoxLayout targetEquitiesPanelsLayout = new BoxLayout(targetEquitiesPanels, BoxLayout.Y_AXIS);
        targetEquitiesPanels.setLayout(targetEquitiesPanelsLayout);
        targetEquitiesPanels.add(targetEquitiesPanel);

        // OATS Order Time Capture
        oatsOrderTimeCapturePanel = new OATSOrderTimeCapturePanel();

        mainEquitiesPanel.add(targetEquitiesPanels, BorderLayout.NORTH);
        // The OATS panel is always created, because the load and send paths read it, but it
        // appears below the target panels only when the master-user feature check passes.
        if (UserData.getMasterUser().isFeatureEnabled(46))
        {
            oatsOrderTimeCapturePanel.setBorder(BorderFactory.createMatteBorder(2, 0, 0, 0,
                                                                                LAFSettings.getWindowBorderColor()));
            mainEquitiesPanel.add(oatsOrderTimeCapturePanel, BorderLayout.SOUTH);
        }

        View.changeFontStatic(mainEquitiesPanel, LAFSettings.getDialogFont());
        return mainEquitiesPanel;
    }

    /**
     * Builds the options tab panel.
     */
    private JPanel addOptionsComponents()
    {
        // Returns mainOptionsPanel still empty; TargetTabbedPanelListener places
        // targetOptionsPanels into it only when the options tab is selected.
        mainOptionsPanel = new JPanel(new BorderLayout());

        final ILFrame frame = View.getParentILFrame(parent);
        // The first options panel's last argument is false when the parent's frame is an OCFrame
        // and true otherwise. Options panels added later always pass true.
        final boolean fromOC = frame instanceof OCFrame;

        final TargetOptionsPanel targetOptionsPanel =
                new TargetOptionsPanel(this, true, allowUserRefStratRefFeature, allowCustomTargetFieldsFeature,
                                       allowExternalNotesFeature, !fromOC);

        targetOptionsPanels = new JPanel();
        final BoxLayout targetOptionsPanelsLayout = new BoxLayout(targetOptionsPanels, BoxLayout.Y_AXIS);
        targetOptionsPanels.setLayout(targetOptionsPanelsLayout);
        targetOptionsPanels.add(targetOptionsPanel);

        View.changeFontStatic(targetOptionsPanel, LAFSettings.getDialogFont());
        return mainOptionsPanel;
    }


    @Override
    public void actionPerformed(final ActionEvent actionEvent)
    {
        // When doneWithDialog is set, OK and Cancel are both ignored.
        if (doneWithDialog)
        {
            return;
        }

        final String command = actionEvent.getActionCommand();
        // The OK and Cancel buttons are told apart by their action-command strings.
        if (OK_STRING.equals(command))
        {
            createTargetAndSend();
        }
        else if (CANCEL_STRING.equals(command))
        {
            // A standalone dialog closes through this class's dispose, which releases every panel.
            if (setVisible)
            {
                dispose();
            }
            else
            {
                resetPanelsToDefaults();
                // A dialog built with setVisible false is reused. Its panels are reset and
                // NDialog's dispose is called directly, which bypasses this class's dispose. The
                // first panel of each tab therefore stays undisposed and isDisposed stays false.
                super.dispose();
            }
        }
    }

    /**
     * Walks every equities panel, skips invalid ones without a message, and appends one
     * TargetMessage for each accepted panel to the shared list. An FX side rule, missing symbol
     * data, an odd-lot refusal or a failed message build returns false and stops the walk. A No
     * answer to the confirmation only leaves that panel out; the walk continues and can return
     * true with fewer messages than panels.
     */
    private boolean validateEquities(final List<TargetMessage> messageProviderList)
    {
        final int numPanels = targetEquitiesPanels.getComponentCount();
        for (int i = 0; i < numPanels; i++)
        {
            final TargetEquitiesPanel targetEquitiesPanel = getTargetEquitiesPanel(i);
            if (targetEquitiesPanel.isTargetValid())
            {
                final CreateTargetFieldProvider fieldProvider = targetEquitiesPanel.provideCreateFields();
                
                final SymbolData targetSD = fieldProvider.getSymbolData();

                // Cash items may use only the BUY and SELL sides. Per the switch below, 99 and 3
                // are the cover and short sides, and they abort the whole creation with a message.
                if (targetSD != null && targetSD.isCashItem()
                        && (fieldProvider.getSide() == 99 || fieldProvider.getSide() == 3))
                {
                    JOptionPane.showMessageDialog(this, "FX Targets must be BUY or SELL. Target not created.");
                    return false;
                }

                // The general verification setting, default false, is the fallback default for
                // both the create setting and the modify setting read below.
                final OrderEntryDefaults defaults = OESettingsData.getDefaults();
                final boolean oldVerifyTargetSetting =
                        defaults.getBooleanProperty(null,
                                                    "tms.requireVerificationOfTarget",
                                                    false);

                // skip the verification prompt unless the settings require it for this mode
                if ((modifyCalculatorProvider != null && targetDialogMode != TargetDialogMode.CLONE
                        || !defaults.getBooleanProperty(null,
                                                        "tms.requireVerificationOfCreateTarget",
                                                        oldVerifyTargetSetting))
                        && (modifyCalculatorProvider == null || !defaults
                                .getBooleanProperty(null,
                                                    "tms.requireVerificationOfModifyTarget",
                                                    oldVerifyTargetSetting)))
                {
                    // Reached when no prompt is required. A NEW target skips the prompt when the
                    // create setting is off, and a MODIFY skips it when the modify setting is off.
                    // A CLONE built from a provider skips it only when both are off, so either
                    // setting forces a prompt. This path also skips the odd-lot check.
                    final TargetMessage messageProvider = createOEMessageProvider(i, TAB_EQUITIES);
                    if (messageProvider == null)
                    {
                        return false;
                    }
                    messageProviderList.add(messageProvider);
                }
                else
                {
                    // Maps the numeric side to its label. An unknown side leaves the label empty,
                    // so the prompt reads "Create  target on ...".
                    String side = "";
                    switch (fieldProvider.getSide())
                    {
                        case 1:
                            side = OrderEntryStrings.BUY_STRING;
                            break;
                        case 2:
                            side = OrderEntryStrings.SELL_STRING;
                            break;
                        case 3:
                            side = OrderEntryStrings.SSHORT_STRING;
                            break;
                        case 99:
                            side = OrderEntryStrings.BCOVER_STRING;
                            break;
                        default:
                            break;
                    }

                    final SymbolData symbolData = fieldProvider.getSymbolData();
                    if (symbolData == null)
                    {
                        JOptionPane.showMessageDialog(this, SYMBOL_ERROR_TITLE);
                        return false;
                    }
                    
                    final int quantity = fieldProvider.getShares();
                    final double price = fieldProvider.getPrice().orElse(0.0);
                    
                    // Example: modifying side 1 on a symbol shown as "ABC" to 200 at 12.5 asks
                    // "Change " + BUY_STRING + " target on ABC to be 200 at 12.5?". Creation and
                    // cloning use "Create ... for 200 at 12.5?", and a price that is absent prints
                    // as 0.0.
                    final StringBuilder sb = new StringBuilder();
                    
                    if ((modifyCalculatorProvider != null) && (targetDialogMode != TargetDialogMode.CLONE))
                    {
                    	sb.append("Change ");

                        sb.append(side).append(" target on ").append(symbolData.getDisplaySymbolString());
                        sb.append(" to be ").append(quantity).append(" at ");
                        sb.append(price).append('?');
                    }
                    else
                    {
                    	sb.append("Create ");

                        sb.append(side).append(" target on ").append(symbolData.getDisplaySymbolString());
                        sb.append(" for ").append(quantity).append(" at ");
                        sb.append(price).append('?');
                    }
                    final String verificationText = sb.toString();

                    // JOptionPane's YES_OPTION is 0, so any other answer, including closing the
                    // prompt, counts as No. The prompt and the answer are both logged through
                    // StringOut.
                    final int answer = JOptionPane.showConfirmDialog(this, verificationText,
                                                                     "Verification Required", JOptionPane.YES_NO_OPTION);

                    StringOut.println(USER_VERIFICATION_PROMPT + verificationText);
                    StringOut.println(USER_VERIFICATION_RESPONSE + ((answer == 0) ? YES_STR : NO_STR));

                    if (answer == 0)
                    {
                        // The odd-lot check runs only after a Yes. A confirmed target can still be
                        // refused at its own prompt, and that refusal ends the walk with false.
                        if (!verifyOddLotTarget(symbolData, quantity))
                        {
                            return false;
                        }

                        final TargetMessage messageProvider = createOEMessageProvider(i, TAB_EQUITIES);
                        if (messageProvider == null)
                        {
                            return false;
                        }
                        messageProviderList.add(messageProvider);
                    }
                }
            }
        }

        return true;
    }

    /**
     * Follows the same flow and prompt rules as validateEquities, with three differences. There is
     * no cash-item side check, there is no null check on symbol data before the prompt, and the
     * prompt's symbol text is built from the option data.
     */
    private boolean validateOptions(final List<TargetMessage> messageProviderList)
    {
        final int numPanels = targetOptionsPanels.getComponentCount();
        for (int i = 0; i < numPanels; i++)
        {
            final TargetOptionsPanel targetOptionsPanel = getTargetOptionsPanel(i);
            if (targetOptionsPanel.isTargetValid())
            {
                final OrderEntryDefaults defaults = OESettingsData.getDefaults();
                final boolean oldVerifyTargetSetting =
                        defaults.getBooleanProperty(null,
                                                    "tms.requireVerificationOfTarget",
                                                    false);
                // skip the verification prompt unless the settings require it for this mode
                if ((modifyCalculatorProvider != null && targetDialogMode != TargetDialogMode.CLONE
                        || !defaults.getBooleanProperty(null,
                                                        "tms.requireVerificationOfCreateTarget",
                                                        oldVerifyTargetSetting))
                        && (modifyCalculatorProvider == null || !defaults
                                .getBooleanProperty(null,
                                                    "tms.requireVerificationOfModifyTarget",
                                                    oldVerifyTargetSetting)))
                {
                    final TargetMessage messageProvider = createOEMessageProvider(i, TAB_OPTIONS);
                    if (messageProvider == null)
                    {
                        return false;
                    }
                    messageProviderList.add(messageProvider);
                }
                else
                {
                    // Field values are fetched only on the prompt path, while the equities walk
                    // fetches them for every valid panel.
                    final CreateTargetFieldProvider fieldProvider = targetOptionsPanel.provideCreateFields();
                    
                    String side = "";
                    switch (fieldProvider.getSide())
                    {
                        case 1:
                            side = OrderEntryStrings.BUY_STRING;
                            break;
                        case 2:
                            side = OrderEntryStrings.SELL_STRING;
                            break;
                        case 3:
                            side = OrderEntryStrings.SSHORT_STRING;
                            break;
                        case 99:
                            side = OrderEntryStrings.BCOVER_STRING;
                            break;
                        default:
                            break;
                    }

                    final OptionData optData = fieldProvider.getOptionData();
                    // Joins the underlier, expiry string, strike and call/put with single spaces.
                    // Example: "ABC", an expiry string, "50" and "C" give "ABC <expiry> 50 C".
                    final String symbol =
                            optData.getUnderlierDisplayString() + " " +
                                    optData.getExpireDateString() + " " +
                                    optData.getStrikePriceString() + " " + fieldProvider.getCallPut();

                    final int quantity = fieldProvider.getShares();
                    final double price = fieldProvider.getPrice().orElse(0.0);

                    final StringBuilder sb = new StringBuilder();
                    
                    if ((modifyCalculatorProvider != null) && (targetDialogMode != TargetDialogMode.CLONE))
                    {
                    	sb.append("Change ");

                        sb.append(side).append(" target on ").append(symbol);
                        sb.append(" to be ").append(quantity).append(" at ");
                        sb.append(price).append('?');
                    }
                    else
                    {
                    	sb.append("Create ");
                        
                        sb.append(side).append(" target on ").append(symbol);
                        sb.append(" for ").append(quantity).append(" at ");
                        sb.append(price).append('?');
                    }
                    final String verificationText = sb.toString();
                    
                    final int answer = JOptionPane.showConfirmDialog(this, verificationText, "Verification Required",
                                                                     JOptionPane.YES_NO_OPTION);
                    
                    StringOut.println(USER_VERIFICATION_PROMPT + verificationText);
                    StringOut.println(USER_VERIFICATION_RESPONSE + ((answer == 0) ? YES_STR : NO_STR));

                    if (answer == 0)
                    {
                        // The odd-lot check for an option uses the option's own symbol data, so
                        // the round lot size comes from the option's attribute.
                        final SymbolData optionSymbolData = fieldProvider.getSymbolData();
                        if (!verifyOddLotTarget(optionSymbolData, quantity))
                        {
                            return false;
                        }

                        final TargetMessage messageProvider = createOEMessageProvider(i, TAB_OPTIONS);
                        if (messageProvider == null)
                        {
                            return false;
                        }
                        messageProviderList.add(messageProvider);
                    }
                }
            }
        }

        return true;
    }

    /**
     * Returns true, allowing creation, unless four things all hold: the odd-lot setting is on, the
     * symbol has a round-lot attribute with a nonzero value, the quantity is not a multiple of
     * that value, and the user declines. The zero test prevents a division by zero in the modulo,
     * and the attribute's value is cast to Long. Example: a round lot of 100 and a quantity of 150
     * leave 50, so the prompt appears; a quantity of 200 leaves 0 and passes without asking.
     */
    private boolean verifyOddLotTarget(final SymbolData symbolData, final int quantity)
    {
        final String oddLotVerificationText;

        final OrderEntryDefaults defaults = OESettingsData.getDefaults();
        // FIXME should have a mode for creating and modifying
        if (defaults.getBooleanProperty(null,
                                        "tms.requireVerificationOfOddLotQtyTarget",
                                        false))
        {
            if (symbolData != null)
            {
                final SymbolAttributeData roundLotSize = symbolData.getAttribute(2352);

                if (roundLotSize != null)
                {
                    if ((Long) roundLotSize.getValue() != 0)
                    {
                        if ((quantity % (Long) roundLotSize.getValue() != 0))
                        {
                            oddLotVerificationText =
                                    "Target Qty is an odd lot size: " + quantity +
                                            "\nRound Lot Size for " +
                                            symbolData.getDisplaySymbolString() +
                                            ": " +
                                            roundLotSize.getValue() +
                                            "\nDo you want to create this target?";

                            final int oddLotVerify =
                                    JOptionPane.showConfirmDialog(this, oddLotVerificationText,
                                                                  "Verification Required", JOptionPane.YES_NO_OPTION);

                            if (oddLotVerify != 0)
                            {
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Runs both tab walks into one list whichever tab is selected, so valid panels in either
     * container contribute. Both walks always run, because the second call does not depend on the
     * first result. Messages are sent only when both walks return true and the selected tab's
     * expiry check passes; otherwise nothing is sent and the dialog stays open.
     */
    private void createTarget()
    {
        final ArrayList<TargetMessage> messageProviderList = Lists.newArrayList();

        final boolean equitiesOkToSend = validateEquities(messageProviderList);

        final boolean optionsOkToSend = validateOptions(messageProviderList);

        if (equitiesOkToSend && optionsOkToSend && isTargetExpireValid())
        {
            // The price base is stamped before any message is sent, so every outgoing message
            // carries it.
            setPriceBase(messageProviderList);
            for (final TargetMessage messageProvider : messageProviderList)
            {
                messageProvider.sendToService();
            }

            // A standalone dialog releases everything through dispose. A reusable one calls only
            // NDialog's dispose and keeps its panels, which createTargetAndSend then resets.
            if (setVisible)
            {
                dispose(); // done with dialog
            }
            else
            {
                super.dispose();
            }
        }
    }

    // carries the modified target's price base onto the outgoing messages
    private void setPriceBase(final Iterable<TargetMessage> messageProviders)
    {
        // Applies only when a target was loaded, clones included. The price base comes from the
        // target's own long field when present, or else from the symbol's display price base. If
        // it stays at -1, the messages are left untouched. Example: no field and a symbol display
        // base of 100 puts 100 on each message; no field and no symbol data changes nothing.
        if (modifyCalculatorProvider == null)
        {
            return;
        }

        int priceBase = -1;
        final OEFieldLong priceBaseField =
                (OEFieldLong) modifyCalculatorProvider.getOEField(350);
        if (priceBaseField == null)
        {
            final SymbolData symbolData = modifyCalculatorProvider.getSymbolData();
            if (symbolData != null)
            {
                priceBase = symbolData.getDisplayPriceBase();
            }
        }
        else
        {
            priceBase = priceBaseField.getInteger();
        }

        if (priceBase != -1)
        {
            for (final TargetMessage messageProvider : messageProviders)
            {
                final OrderMessage msg = messageProvider.getOrderMessage();
                // Replaces the price-base field on each message's OrderMessage with the value
                // found above.
                msg.replaceOEField(new OEFieldLong(350, priceBase));
            }
        }
    }

    /**
     * The message boxes and panel reads in this flow belong on the Swing event thread, so a call
     * from any other thread throws IllegalStateException before anything runs.
     */
    private void createTargetAndSend()
    {
        if (!SwingUtilities.isEventDispatchThread())
        {
            throw new IllegalStateException("Must be called from the EventDispatchThread");
        }

        createTarget();

        // a dialog that is not shown on its own is reused, so clear it for the next target
        if (!setVisible)
        {
            // Runs whether or not createTarget sent anything, so a failed attempt also clears the
            // panels of a reusable dialog.
            resetPanelsToDefaults();
        }
    }

    /**
     * Builds the message for one panel. It returns null when it cannot, after showing an error in
     * most cases but silently when symbol data or the provider is missing. The tab name picks the
     * panel container and decides whether the OATS time is checked. Any exception is printed,
     * reported in a message box and turned into null, which both callers treat as failure.
     */
    private TargetMessage createOEMessageProvider(final int index, final String selectedTabName)
    {
        try
        {
            if (selectedTabName.equals(TAB_EQUITIES))
            {
                final boolean isTimeValid = oatsOrderTimeCapturePanel.isTimeValid();
                if (!isTimeValid)
                {
                    JOptionPane.showMessageDialog(this, CREATION_TIME_ERROR_STRING);
                    oatsOrderTimeCapturePanel.setFocus();
                    // Clearing doneWithDialog keeps the buttons active, so the user can correct
                    // the time and press OK again.
                    doneWithDialog = false;
                    return null;
                }
            }

            final boolean isOption = selectedTabName.equals(TAB_OPTIONS);

            OatsOrderTimeCapture oatsOrderTimeCapture = null;

            // Only a true modify of an equities target decides whether to keep the loaded OATS
            // received time. Options, new targets and clones take the panel's capture as it is.
            if ((modifyCalculatorProvider != null) && (targetDialogMode != TargetDialogMode.CLONE) && !isOption)
            {
                boolean setOatsTime = false;
                // If the quantity or price changed, the OATS time from the panel is used,
                // otherwise the original received time is kept
                CalculatorValue value;
                value = Calculators.calculateComponentValue(orderQuantityID, modifyCalculatorProvider);
                if (value != null && value.isNumeric())
                {
                    final int oldQuantity = value.getInteger();
                    // The new quantity is read from the first equities panel. Example: an old
                    // quantity of 100 and a new one of 150 set setOatsTime.
                    final int newQuantity = getTargetEquitiesPanel(0).getQuantity(0);
                    if (oldQuantity != newQuantity)
                    {
                        setOatsTime = true;
                    }
                }
                value = Calculators.calculateComponentValue(priceFieldID, modifyCalculatorProvider);
                if (value != null)
                {
                    final String priceStr = value.getDisplayString();
                    double oldPrice = 0;
                    try
                    {
                        // The old and new prices are both parsed with the target's server and
                        // display price bases, so the numbers are comparable. A parse failure
                        // leaves that side at 0, so two unparsable prices compare equal. Example:
                        // a loaded "25.50" and a typed "25.5" parse to the same double and do not
                        // set setOatsTime.
                        oldPrice =
                                getUniversalNumberFormatDouble(priceStr, modifyCalculatorProvider
                                        .getSymbolData()
                                        .getServerPriceBase(), modifyCalculatorProvider.getSymbolData()
                                        .getDisplayPriceBase());
                    }
                    catch (final ParseException e)
                    {
                        /* Ignore the format error */
                    }

                    double newPrice = 0;
                    try
                    {
                        newPrice =
                                getUniversalNumberFormatDouble(getTargetEquitiesPanel(0).getPrice(),
                                                               modifyCalculatorProvider.getSymbolData()
                                                                       .getServerPriceBase(),
                                                               modifyCalculatorProvider.getSymbolData()
                                                                       .getDisplayPriceBase());
                    }
                    catch (final ParseException e)
                    {
                        /* Ignore the format error */
                    }

                    if (oldPrice != newPrice)
                    {
                        setOatsTime = true;
                    }

                }

                // A time that the user has moved away from "now" also forces the panel's time to
                // be used.
                if (!oatsOrderTimeCapturePanel.isTimeNow())
                {
                    setOatsTime = true;
                }

                if (setOatsTime)
                {
                    if (oatsOrderTimeCapturePanel.getOatsInformation() != null)
                    {
                        oatsOrderTimeCapture = oatsOrderTimeCapturePanel.getOatsInformation();
                    }
                }
                else
                {
                    // Nothing relevant changed, so the panel's capture is kept but its received
                    // time is set back to the loaded value when one was recorded. This branch
                    // calls setOrderReceivedTime on the capture directly, so it expects
                    // getOatsInformation to return a capture.
                    oatsOrderTimeCapture = oatsOrderTimeCapturePanel.getOatsInformation();
                    if (originalOatsTime != -1)
                    {
                        oatsOrderTimeCapture.setOrderReceivedTime(originalOatsTime);
                    }
                }
            }
            else
            // If this is option or not in modify mode, we just pick up what ever in the
            // OatsOrderTimeCapture Panel
            {
                if (oatsOrderTimeCapturePanel.getOatsInformation() != null)
                {
                    oatsOrderTimeCapture = oatsOrderTimeCapturePanel.getOatsInformation();
                }
            }

            TargetMessage targetMessage = null;

            // NEW and CLONE both build a creation message; the TargetMessageBuilder itself is the
            // returned TargetMessage and carries the constructor's portfolio name. A panel without
            // symbol data yields null, with no message box.
            if ((targetDialogMode == TargetDialogMode.NEW) || (targetDialogMode == TargetDialogMode.CLONE))
            {
                final CreateTargetFieldProvider fieldProvider =
                        ((isOption) ? getTargetOptionsPanel(index).provideCreateFields() : getTargetEquitiesPanel(index)
                                .provideCreateFields());

                if (fieldProvider.getSymbolData() == null)
                {
                    return null;
                }
                
                final TargetMessageBuilder targetCreate =
                        new TargetMessageBuilder(fieldProvider)
                                .setIsOption(isOption).targetOption(fieldProvider.getTargetOption())
                                .oats(oatsOrderTimeCapture).portfolioName(newPortfolioName);

                targetMessage = targetCreate;
            }
            else
            {
                // MODIFY needs the loaded provider; without one, null is returned.
                if (modifyCalculatorProvider == null)
                {
                    return targetMessage;
                }
                
                final ModifyTargetFieldProvider fieldProvider =
                        ((isOption) ? getTargetOptionsPanel(index).provideModifyFields(modifyCalculatorProvider)
                                : getTargetEquitiesPanel(index).provideModifyFields(modifyCalculatorProvider));

                final boolean isModifyShares =
                        ((isOption) ? getTargetOptionsPanel(index).isSharesModified()
                                : getTargetEquitiesPanel(index).isSharesModified());
                final boolean isModifyPrice =
                        ((isOption) ? getTargetOptionsPanel(index).isPriceModified()
                                : getTargetEquitiesPanel(index).isPriceModified());

                // Validation of quantity and price depends on a master-user feature check. The
                // OATS capture passed here may be null.
                final ModifyTargetMessage.Builder builder =
                        new ModifyTargetMessage.Builder(fieldProvider).isModifyShares(isModifyShares)
                                .isModifyPrice(isModifyPrice)
                                .shouldValidateQtyPrice(
                                                        UserData.getMasterUser().isFeatureEnabled(82),
                                                        fieldProvider).oats(oatsOrderTimeCapture);


                // Lowering the shares below the builder's calculated exposed amount is refused.
                // Example: with 300 exposed, new shares of 200 show the quantity error and return
                // null, while 300 is allowed.
                if (isModifyShares && (builder.getShares() < builder.getCalculatedExposed()))
                {
                    JOptionPane.showMessageDialog(this, QUANTITY_ERROR_STRING);
                    return null;
                }

                targetMessage = builder.build();
            }

            return targetMessage;

        }
        catch (final Exception e)
        {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, OrderEntryStrings.resourceHandler
                    .getString("message.error.incorrect.value") + "\n" + e);
            return null;
        }
    }

    /**
     * Finds the component that should receive focus after comp. It climbs focus-cycle roots until
     * it reaches one that is showing, focusable and enabled. Each step replaces comp with the
     * rejected root, so the search resumes after that root in the outer cycle. The chosen root's
     * traversal policy then names the next component; null results when no usable root or policy
     * exists, or when the policy returns null.
     */
    public Component nextFocusHelper(Component comp)
    {
        Component toFocus = null;

        Container rootAncestor = comp.getFocusCycleRootAncestor();
        while (rootAncestor != null)
        {
            if (rootAncestor.isShowing() && rootAncestor.isFocusable() && rootAncestor.isEnabled())
            {
                break;
            }
            comp = rootAncestor;
            rootAncestor = comp.getFocusCycleRootAncestor();
        }

        if (rootAncestor != null)
        {
            final FocusTraversalPolicy policy = rootAncestor.getFocusTraversalPolicy();
            if (policy != null)
            {
                toFocus = policy.getComponentAfter(rootAncestor, comp);
            }
        }

        return toFocus;
    }

    /**
     * Appends the panel to the container that matches its class; any TargetBasePanel that is not
     * an equities panel goes to the options container. From the second panel on, a 2-pixel matte
     * line at the top separates the new panel from the one above. The dialog then re-packs, the
     * new panel takes focus, and the OK state is recomputed, because the new panel now joins the
     * validity check.
     */
    private void doAddTargetPanel(final TargetBasePanel targetPanel)
    {
        int count = 0;

        if (targetPanel instanceof TargetEquitiesPanel)
        {
            targetEquitiesPanels.add(targetPanel);
            count = targetEquitiesPanels.getComponentCount();
        }
        else
        {
            targetOptionsPanels.add(targetPanel);
            count = targetOptionsPanels.getComponentCount();
        }

        if (count >= 2)
        {
            targetPanel.setBorder(BorderFactory.createMatteBorder(2, 0, 0, 0, LAFSettings.getWindowBorderColor()));
        }

        rePackDialog();
        targetPanel.requestInitialFocus();
        getOKButton().setEnabled(isTargetValid());
    }


    /**
     * After removal, the new first panel's border is cleared so the top panel carries no separator
     * line; with zero panels left, no border is touched. Focus returns to the first panel of the
     * selected tab, and the OK state is recomputed without the removed panel.
     */
    public void doRemoveTargetPanel(final TargetBasePanel targetPanel)
    {
        int count = 0;

        if (targetPanel instanceof TargetEquitiesPanel)
        {
            targetEquitiesPanels.remove(targetPanel);
            count = targetEquitiesPanels.getComponentCount();
        }
        else
        {
            targetOptionsPanels.remove(targetPanel);
            count = targetOptionsPanels.getComponentCount();
        }

        if (count > 0)
        {
            final TargetBasePanel topTargetPanel = targetPanel instanceof TargetEquitiesPanel
                    ? getTargetEquitiesPanel(0)
                    : getTargetOptionsPanel(0);
            topTargetPanel.setBorder(BorderFactory.createEmptyBorder());
        }

        rePackDialog();
        requestInitialFocus();
        getOKButton().setEnabled(isTargetValid());
    }

    /**
     * Uses the default cap of four panels per tab.
     */
    public void addNewEquitiesTargetPanel()
    {
        addNewEquitiesTargetPanel(4);
    }

    /**
     * Adds nothing once the container holds maxPanels. Example: with maxPanels 4 and 4 panels
     * present, the call does nothing and shows no message.
     */
    public void addNewEquitiesTargetPanel(final int maxPanels)
    {
        if (targetEquitiesPanels.getComponentCount() < maxPanels)
        {
            final TargetEquitiesPanel targetEquitiesPanel =
                    new TargetEquitiesPanel(this, false, allowUserRefStratRefFeature,
                                            allowCustomTargetFieldsFeature, allowExternalNotesFeature);
            doAddTargetPanel(targetEquitiesPanel);
        }
    }

    public void removeEquitiesTargetPanel(final TargetEquitiesPanel targetEquitiesPanel)
    {
        doRemoveTargetPanel(targetEquitiesPanel);
    }

    public void addNewOptionsTargetPanel()
    {
        addNewOptionsTargetPanel(4);
    }

    /**
     * Follows the same cap rule as the equities version. New option panels always pass true as the
     * last constructor argument, whatever the parent frame.
     */
    public void addNewOptionsTargetPanel(final int maxLegs)
    {
        if (targetOptionsPanels.getComponentCount() < maxLegs)
        {
            final TargetOptionsPanel targetOptionsPanel =
                    new TargetOptionsPanel(this, false, allowUserRefStratRefFeature,
                                           allowCustomTargetFieldsFeature, allowExternalNotesFeature, true);
            doAddTargetPanel(targetOptionsPanel);
        }
    }

    public void removeOptionsTargetPanel(final TargetOptionsPanel targetOptionsPanel)
    {
        doRemoveTargetPanel(targetOptionsPanel);
    }

    public void setQuickOrderType(final TargetTradeType quickOrderType)
    {
        this.quickOrderType = quickOrderType;
    }

    public TargetTradeType getQuickOrderType()
    {
        return quickOrderType;
    }

    /**
     * Stores the flag and refreshes the OK button; the refresh itself is decided by isTargetValid.
     */
    public void setSymbolReady(final boolean isSymbolReady)
    {
        symbolReady.set(isSymbolReady);
        updateOKButtonState();
    }

    /**
     * True only in MODIFY mode. isTargetModify, by contrast, is also true for a clone built from a
     * provider.
     */
    public boolean isModifyingExistingTarget()
    {
        return targetDialogMode == TargetDialogMode.MODIFY;
    }

    /**
     * False while initValues fills a loaded target and true once it finishes. For a new target it
     * stays false.
     */
    public boolean isModifyTargetInitialLoadComplete()
    {
        return modifyTargetInitialLoadComplete;
    }

    @Override
    public void packVertically()
    {
        rePackDialog();
    }

    // packs the dialog and keeps its bottom on screen
    private void rePackDialog()
    {
        pack();
        adjustBoundsForBottomOnScreen(100);
    }

    @Override
    public Dimension getPreferredSize()
    {
        // Adds 30 pixels to the width the superclass computes, so pack leaves room for the
        // wrapping noted beside it.
        final Dimension pref = super.getPreferredSize();
        pref.width += 30; // add targetdest/combo wrap
        return pref;
    }

    /**
     * Moves the target panels into the selected tab, repacks the dialog and updates the OK button.
     */
    class TargetTabbedPanelListener extends TabAdapter
    {
        /**
         * Only one tab's target container is attached at a time. The selected tab re-adds its
         * container and the other tab's container is detached, so pack sizes the dialog to the
         * visible tab alone. Swing's add first removes a component from any previous parent.
         */
        @Override
        public void tabSelected(final TabStateChangedEvent event)
        {
            if (event.getSource() instanceof NTabbedPane)
            {
                final NTabbedPane tabbedPane = (NTabbedPane) event.getSource();
                // The event's tab is selected explicitly before the selected title is read, so the
                // title matches the tab just chosen.
                tabbedPane.setSelectedTab(event.getTab());

                final String tabName = tabbedPane.getTitleAt(tabbedPane.getSelectedIndex());

                if (tabName.equals(TAB_EQUITIES))
                {
                    mainEquitiesPanel.add(targetEquitiesPanels); // restore removed panels
                    mainOptionsPanel.remove(targetOptionsPanels); // avoids pack sizing btw tabs
                }
                else
                {
                    mainOptionsPanel.add(targetOptionsPanels); // avoids pack sizing of options
                    mainEquitiesPanel.remove(targetEquitiesPanels); // avoids pack sizing of equity
                }

                rePackDialog();

                // The validity check follows the newly selected tab, so switching tabs can enable
                // or disable OK.
                getOKButton().setEnabled(isTargetValid());
            }
        }
    }

    /**
     * Turns a missing field into 0, which initValues treats as a type that is not an option.
     */
    private int getInt(final OEFieldLong field)
    {
        int ret = 0;
        if (field != null)
        {
            ret = field.getInteger();
        }

        return ret;
    }


    public JPanel getOptionsPanel()
    {
        return optionsPanel;
    }

    /**
     * Selects a tab by its title. A null title, or one that matches no tab, is ignored.
     */
    public void setSelectedTab(final String initialSelectedTab)
    {
        if (initialSelectedTab != null)
        {
            final int tabIndex = nTabbedPane.indexOfTab(initialSelectedTab);
            if (tabIndex != -1)
            {
                nTabbedPane.setSelectedIndex(tabIndex);
            }
        }
    }

    LinkButton getLinkButton()
    {
        return linkButton;
    }

    public NTabbedPane getnTabbedPane()
    {
        return nTabbedPane;
    }

    public String getNewPortfolioName()
    {
        return newPortfolioName;
    }

    /**
     * Keeps the first panel of each tab and resets it to defaults, then disposes and removes every
     * other panel. The walk goes from the last index down to 1, so removals do not shift the
     * indices still to be visited; with three panels, index 2 goes first, then index 1. Null
     * containers, as left by dispose, are skipped, and the dialog re-packs at the end.
     */
    private void resetPanelsToDefaults()
    {
        if (targetEquitiesPanels != null)
        {
            int numPanels = targetEquitiesPanels.getComponentCount();
            if (numPanels > 0)
            {
                // first panel in continuous panel tab to remain in tab, but restore to defaults
                TargetEquitiesPanel targetEquitiesPanel = getTargetEquitiesPanel(0);
                targetEquitiesPanel.resetPanelToDefaults();
            }
            for (int i = numPanels - 1; i > 0; i--)
            {
                getTargetEquitiesPanel(i).dispose();
                targetEquitiesPanels.remove(getTargetEquitiesPanel(i));
            }
        }

        if (targetOptionsPanels != null)
        {
            int numPanels = targetOptionsPanels.getComponentCount();
            if (numPanels > 0)
            {
                // first panel in continuous panel tab to remain in tab, but restore to defaults
                TargetOptionsPanel targetOptionsPanel = getTargetOptionsPanel(0);
                targetOptionsPanel.resetPanelToDefaults();
            }
            for (int i = numPanels - 1; i > 0; i--)
            {
                getTargetOptionsPanel(i).dispose();
                targetOptionsPanels.remove(getTargetOptionsPanel(i));
            }
        }

        rePackDialog();
    }

    /**
     * Hands the list to InvokeSwing, whose run joins each error with a trailing newline and shows
     * a single error box with no parent window. An empty list still shows an empty box.
     */
    public static void displayTargetCreateErrors(final List<String> errors)
    {
        new InvokeSwing<List<String>>(errors)
        {
            @Override
            public void run()
            {
                final List<String> errorMessages = getData();

                final StringBuilder builder = new StringBuilder();
                for (final String error : errorMessages)
                {
                    builder.append(error);
                    builder.append("\n");
                }
                JOptionPane.showMessageDialog(null, builder.toString(), SYMBOL_ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
            }
        }.invoke();
    }

    public boolean isTargetModify()
    {
        return modifyCalculatorProvider != null;
    }

    /**
     * Parses priceStr with a UniversalNumberFormat set to the given server and display price bases
     * and returns the result as a double. Text that cannot be parsed throws ParseException, which
     * createOEMessageProvider catches and treats as a price of 0.
     */
    public double getUniversalNumberFormatDouble(final String priceStr, final int serverPriceBase, final int displayPriceBase)
            throws ParseException
    {
        final UniversalNumberFormat format = new UniversalNumberFormat();
        format.setPriceBases(serverPriceBase, displayPriceBase);
        final Number priceObj = (Number) format.parseObject(priceStr);
        return priceObj.doubleValue();
    }

    public void updateOKButtonState()
    {
        getOKButton().setEnabled(isTargetValid());
    }

    /**
     * Empty for a new target. For a loaded target it is also empty when the provider has no symbol
     * data.
     */
    public Optional<SymbolData> getSymbolData()
    {
        if (modifyCalculatorProvider != null)
            return Optional.ofNullable(modifyCalculatorProvider.getSymbolData());
        else
            return Optional.empty();
    }

}
