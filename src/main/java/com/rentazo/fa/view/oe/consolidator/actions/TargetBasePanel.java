/*
 * Builds the shared form behind the create/modify target dialog for stock/futures and options
 * tickets: it holds the field widgets, creates and wires them in initCommonComponents, and exposes
 * setters and getters the dialog uses to load and read a target. Subclasses supply the symbol
 * data, the available sides and the add/remove handling, while most defaults come from
 * OESettingsData and OECustomTargetTicketDefs. Fields react to each other: account and destination
 * changes refresh clearing brokers and sub-accounts, urgency changes rebuild both notes lists, and
 * portfolio ref id changes refill fund and manager, which can in turn re-default the account.
 * Edits that affect validity reach the dialog's OK-button check through OKEnabler, and an
 * order-entry message listener reloads the accounts when certain messages arrive.
 */
package com.rentazo.fa.view.oe.consolidator.actions;

import com.google.common.base.Strings;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldCoverOrUnCover;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldPortfolioId;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OETargetUrgencyData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.SchonfeldPortfolioRefIdData;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.pms.complianceorderplugin.PMSComplianceEntitlements;
import com.rentazo.fa.data.tm.misc.TargetNotes;
import com.rentazo.fa.event.RequestCompleteListener;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.PortfolioComboBox;
import com.rentazo.fa.view.action.ClearingBrokerPanel;
import com.rentazo.fa.view.common.ui.CompListFocusTraversalPolicy;
import com.rentazo.fa.view.common.ui.EnumComboBox;
import com.rentazo.fa.view.common.ui.LimitedLengthDocument;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.OETermComboBox;
import com.rentazo.fa.view.oe.RefIDComboBox;
import com.rentazo.fa.view.oe.SchonfeldPortfolioRefIdComboBox;
import com.rentazo.fa.view.oe.StrategyRefComboBox;
import com.rentazo.fa.view.oe.SubAccountComboBox;
import com.rentazo.fa.view.oe.TermComboBox;
import com.rentazo.fa.view.oe.TradeRationaleComboBox;
import com.rentazo.fa.view.oe.UrgencyComboBox;
import com.rentazo.fa.view.oe.currencies.ActiveCurrencyComboBox;
import com.rentazo.fa.view.oe.currencies.CurrencyComboBox;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTargetTicketDefs;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketLayoutField;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.renderers.AccountRenderer;
import com.rentazo.fa.view.pms.complianceorderplugin.PMSComplianceOrderPlugin;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.OEUtil;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringComparator;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * The constructors only record flags. Callers must set the custom ticket and then run
 * initCommonComponents before using most setters, getters or mode methods, because the notes,
 * urgency, trade rationale, portfolio ref id and user name ref combos stay null until their init
 * methods run. With no custom ticket set, isLayoutFieldUsed reports every layout key as used,
 * which changes which listeners get wired.
 */
public abstract class TargetBasePanel extends JPanel implements
							       OEMessageReceivedHandler<OEMessageReceivedEvent>
{
    protected static final boolean USE_CUSTOM_TICKETS = true;

    /**
     * Per-instance copy of the constant; initCommonComponents tests the static USE_CUSTOM_TICKETS
     * rather than this field when deciding whether to register the message listener.
     */
    protected boolean useCustomTickets = USE_CUSTOM_TICKETS;

    /**
     * The label strings below are looked up from this bundle once, when the class is initialized,
     * and are shared by every panel instance.
     */
    protected static final ResourceHandler STRINGS = Resource.getResource(IdeaLinkBundle.class);

    protected static final String SYMBOL_STRING            = STRINGS.getString("CTD_Symbol");
    protected static final String UNDERLIER_STRING         = STRINGS.getString("CTD_UnderLier");
    protected static final String EXPIRATION_STRING        = STRINGS.getString("CTD_Expiration");
    protected static final String STRIKE_STRING            = STRINGS.getString("CTD_Strike");
    protected static final String CALL_PUT_STRING          = STRINGS.getString("CTD_CallPut");
    protected static final String OPTION_POS_LABEL         = STRINGS.getString("CTD_OptionPosition");
    protected static final String UNDERLIER_POS_LABEL      = STRINGS.getString("CTD_UnderlierPosition");
    protected static final String COVERED_STR              = OEFieldCoverOrUnCover.COVERED_STR;
    protected static final String UNCOVERED_STR            = OEFieldCoverOrUnCover.UNCOVERED_STR;
    protected static final String QUANTITY_STRING          = STRINGS.getString("CTD_Quantity");
    protected static final String QUANTITY_CALCULATOR_STRING = STRINGS.getString("CTD_QuantityCalculator");
    protected static final String PRICE_STRING             = STRINGS.getString("CTD_Price");
    protected static final String ACCOUNT_STRING           = STRINGS.getString("CTD_Account");
    protected static final String ENTERED_BY_STRING        = STRINGS.getString("CTD_EnteredBy");
    protected static final String REF_ID_STRING            = STRINGS.getString("CTD_RefID");
    protected static final String CLRBKR_STRING            = STRINGS.getString("CTD_ClrBkr");
    protected static final String NOTES_STRING             = STRINGS.getString("CTD_Notes");
    protected static final String EXTERNAL_NOTES_STRING    = STRINGS.getString("CTD_ExternalNotes");
    protected static final String HEDGE_STRING             = STRINGS.getString("CTD_Hedge");
    protected static final String CURRENCY_STRING          = STRINGS.getString("CTD_Currency");
    protected static final String EXPIRE_STRING            = STRINGS.getString("CTD_Expire");

    protected static final String SETTLECCY_STRING         = STRINGS.getString("CTD_SettleCcy");
    protected static final String SETTLETYPE_STRING        = STRINGS.getString("CTD_SettleType");
    protected static final String PORTFOLIO_STRING         = STRINGS.getString("TMSRM_Portfolio");

    protected static final String STRATEGY_REF_STRING      = STRINGS.getString("TMSRN_Strategy_Ref");
    protected static final String USER_NAME_REF_STRING     = STRINGS.getString("TMSRN_User_Name_Ref");
    protected static final String SUB_ACCOUNT_STRING       = STRINGS.getString("TMSRN_SubAccount");
    protected static final String CUSTOM_TARGET_FIELD1_STRING    = STRINGS.getString("TMSRN_Custom_Target_Field1");
    protected static final String CUSTOM_TARGET_FIELD2_STRING    = STRINGS.getString("TMSRN_Custom_Target_Field2");
    protected static final String CUSTOM_TARGET_FIELD3_STRING    = STRINGS.getString("TMSRN_Custom_Target_Field3");
    protected static final String CUSTOM_TARGET_FIELD4_STRING    = STRINGS.getString("TMSRN_Custom_Target_Field4");
    protected static final String CUSTOM_TARGET_FIELD5_STRING    = STRINGS.getString("TMSRN_Custom_Target_Field5");
    protected static final String TARGET_URGENCY_STRING          = STRINGS.getString("TMSRN_Target_Urgency");
    protected static final String TARGET_TRADE_RATIONALE_STRING  = STRINGS.getString("TMSRN_Trade_Rationale");
    protected static final String TARGET_REASON_CODE_STRING      = STRINGS.getString("TMSRN_Reason_Code");
    protected static final String TARGET_USER_STRATEGY_STRING    = STRINGS.getString("TMSRN_User_Strategy");
    protected static final String TARGET_SCHONFELD_PORTFOLIO_STRING = STRINGS.getString("TMSRN_Portfolio_RefId");
    protected static final String TARGET_SCHONFELD_MANAGER_STRING   = STRINGS.getString("TMSRN_Manager");
    protected static final String TARGET_SCHONFELD_FUND_STRING   = STRINGS.getString("TMSRN_Fund");

    protected static final String ADD_TARGET_STRING          = STRINGS.getString("CTD_AddTarget");
    protected static final String REMOVE_TARGET_STRING       = STRINGS.getString("CTD_RemoveTarget");

    protected static final String DEST_ROUTE_STRING        = STRINGS.getString("TMSRN_Target_DestRouteFields");

    /**
     * Joins a preset note and free text into one notes string; setInternalNotes and
     * setExternalNotes split on its first occurrence, so preset "Urgent" with text "call desk"
     * round-trips as "Urgent: call desk".
     */
    protected static final String NOTES_SEPERATOR          = ": ";
    /**
     * Eight-character prototype that fixes the width of several combo boxes; its length also sets
     * the editor column count of the user name ref and strategy ref combos.
     */
    protected static final String DEFAULT_PROTOTYPE        = "mmmmmmmm";
    
    /**
     * Built in initClearingBroker, which takes its combo into clrBkrCB; initialClrBkr keeps the
     * value passed to setClearingBroker so updateClearingBrokers can fall back to it when a
     * rebuilt list yields no selection.
     */
    protected ClearingBrokerPanel clearingBrokerPanel      = null;
    protected String              initialClrBkr            = null;
    
    protected JComboBox    clrBkrCB              = null;
    
    protected final JLabel       quantityLabel       = new JLabel(QUANTITY_STRING);
    protected final JLabel       priceLabel          = new JLabel(PRICE_STRING);
    protected final JLabel       accountLabel        = new JLabel(ACCOUNT_STRING);
    protected final JLabel       enteredByLabel      = new JLabel(ENTERED_BY_STRING);
    protected final JLabel       hedgeLabel          = new JLabel(HEDGE_STRING);
    protected final JLabel       portfolioLabel      = new JLabel(PORTFOLIO_STRING);
    protected final JLabel       currencyLabel       = new JLabel(CURRENCY_STRING);
    protected final JLabel       expireLabel         = new JLabel(EXPIRE_STRING);
    protected final JLabel       refIDLabel          = new JLabel(REF_ID_STRING);
    
    protected final JLabel       settleCcyLabel      = new JLabel(SETTLECCY_STRING);
    protected final JLabel       settleTypeLabel     = new JLabel(SETTLETYPE_STRING);
    
    protected final JLabel       internalNotesLabel  = new JLabel(NOTES_STRING);
    protected final JLabel       externalNotesLabel  = new JLabel(EXTERNAL_NOTES_STRING);

    protected final JLabel       userNameRefLabel    = new JLabel(USER_NAME_REF_STRING);
    protected final JLabel       strategyRefLabel    = new JLabel(STRATEGY_REF_STRING);
    protected final JLabel       subAccountLabel     = new JLabel(SUB_ACCOUNT_STRING);
    protected final JLabel       targetCustom1Label    = new JLabel(CUSTOM_TARGET_FIELD1_STRING);
    protected final JLabel       targetCustom2Label    = new JLabel(CUSTOM_TARGET_FIELD2_STRING);
    protected final JLabel       targetCustom3Label    = new JLabel(CUSTOM_TARGET_FIELD3_STRING);
    protected final JLabel       targetCustom4Label    = new JLabel(CUSTOM_TARGET_FIELD4_STRING);
    protected final JLabel       targetCustom5Label    = new JLabel(CUSTOM_TARGET_FIELD5_STRING);
    protected final JLabel       targetUrgencyLabel    = new JLabel(TARGET_URGENCY_STRING);
    protected final JLabel       tradeRationaleLabel   = new JLabel(TARGET_TRADE_RATIONALE_STRING);
    protected final JLabel       reasonCodeLabel   	   = new JLabel(TARGET_REASON_CODE_STRING);
    protected final JLabel       userStrategyLabel     = new JLabel(TARGET_USER_STRATEGY_STRING);

    protected final JLabel       portfolioRefIdLabel   = new JLabel(TARGET_SCHONFELD_PORTFOLIO_STRING);
    protected final JLabel       managerLabel   	   = new JLabel(TARGET_SCHONFELD_MANAGER_STRING);
    protected final JLabel       fundLabel   	       = new JLabel(TARGET_SCHONFELD_FUND_STRING);
    
    //---------------------------------------------------------------------
    protected final TargetSizeField quantityTF          = new TargetSizeField();//shared by stock/futures and options panels
    /**
     * Both text fields override setText, so programmatic updates fire action events that the
     * compliance manager listens for, and both re-apply their own text when focus leaves.
     */
    protected final TargetPriceField priceTF            = new TargetPriceField();//shared by stock/futures and options panels
    protected final AccountComboBox accountCombo        = new AccountComboBox(false);
    /**
     * Case-insensitive ordering used by initAccountComboWithDefault to pick the alphabetically
     * first of the dialog's selected accounts.
     */
    protected final AccountNameComparator accountComparator = new AccountNameComparator();
    
    protected final JTextField   enteredByTF            = new JTextField();
    protected final JTextField   hedgeTF                = new JTextField();
    protected final PortfolioComboBox portfolioCB       = new PortfolioComboBox();
    protected final CurrencyComboBox currencyEditor     = new CurrencyComboBox();
    protected final OETermComboBox       expireCB       = new OETermComboBox(null);
    protected final RefIDComboBox refIDCB               = new RefIDComboBox();


    protected final ActiveCurrencyComboBox settleCcyCB  = new ActiveCurrencyComboBox(true);
    protected final EnumComboBox<SettlementType> settleTypeCB = new EnumComboBox<>(SettlementType.class, true);
    
    /**
     * The notes panels are created in initInternalNotes and initExternalNotes; each pairs a
     * preset-note combo on the left (grow weight 20) with a free-text field on the right (grow
     * weight 80).
     */
    protected JPanel             internalNotesPanel;
    protected NotesComboBox      internalNotesCB;
    protected final JTextField   internalNotesTF        = new JTextField();

    protected JPanel             externalNotesPanel;
    protected NotesComboBox      externalNotesCB;
    protected final JTextField   externalNotesTF        = new JTextField();

    protected JComboBox<String>  userNameRefCB;
    /**
     * Base list of user name refs loaded from OERefIDsData; setUserNameRefText rebuilds the combo
     * model from a copy of it, so an extra item added for one target does not stay in later lists.
     */
    protected final Vector<String> userNameRefOrigList = new Vector<>();
    protected final StrategyRefComboBox strategyRefCB     = new StrategyRefComboBox();
    protected final SubAccountComboBox subAccountCB     = new SubAccountComboBox();
    protected final JTextField customTargetField1TF     = new JTextField(10);
    protected final JTextField customTargetField2TF     = new JTextField(10);
    protected final JTextField customTargetField3TF     = new JTextField(10);
    protected final JTextField customTargetField4TF     = new JTextField(10);
    protected final JTextField customTargetField5TF     = new JTextField(10);

    
    protected final TargetBrokerRoutePanel brokerRoutePanel = new TargetBrokerRoutePanel();
    
    /**
     * These three combos are created by their init methods and stay null until
     * initCommonComponents has run.
     */
    protected UrgencyComboBox targetUrgencyCB           = null;
    protected TradeRationaleComboBox tradeRationaleCB   = null;
    protected SchonfeldPortfolioRefIdComboBox portfolioRefIdCB = null;
    
    protected JTextField reasonCodeTF                       = new JTextField(10);
    protected JTextField userStrategyTF                     = new JTextField(10);
    protected JTextField managerTF                          = new JTextField(10);
    
    protected JTextField fundTF                             = new JTextField(10);
    /**
     * Fund value for which the account default was last recomputed; checkFundChanged compares it
     * case-insensitively with the current fund text and re-defaults the account only when they
     * differ.
     */
    protected String prevFundValue                          = "";

    protected final SideComboBox        sideComboBox        = new SideComboBox();
    
    protected final NColoredButton      addRemoveTargetButton = new NColoredButton(ADD_TARGET_STRING);
    
    /**
     * Owns the pre-trade compliance plugin and its listeners; the panel's PMS methods delegate to
     * it.
     */
    protected PMSComplianceManager pmsComplianceManager     = new PMSComplianceManager();

    protected CreateTargetDialog createTargetDialog         = null;
    protected OECustomTicket.SecurityType securityType      = null;
    protected OECustomTicket customTicket                   = null;
    /**
     * When true, addListeners and removeListeners skip the order-entry message listener; it is set
     * through setCustomTicket, which therefore has to run before initCommonComponents to take
     * effect.
     */
    protected boolean wizardCustomTicket                    = false;
    
    /**
     * The sentinel -1 means no original quantity was recorded; isSharesModified reads an empty
     * field as 0, so while the sentinel is in place even an empty field counts as modified (0
     * differs from -1).
     */
    protected long originalQuantity                         = -1;
    /**
     * Compared exactly with the parsed price; an empty price field parses to 0, so it matches this
     * default of 0.0.
     */
    protected double originalPrice                          = 0.0;
    /**
     * Last price text that passed the dialog's number parser on focus loss; put back into the
     * field when a later entry fails to parse.
     */
    protected String priceDisplayStr                        = "";

    /**
     * Fallback price bases, consulted only when getTargetSymbolData returns null; see
     * getDisplayPriceBase and getServerPriceBase.
     */
    protected Integer displayPriceBase                      = null;
    protected Integer serverPriceBase                       = null;
    
    /**
     * Read from the tms.quickEntry default by the three-argument constructor and forced off by the
     * other; QuantityDocument uses it to decide whether k and m act as multipliers and whether
     * rejected keystrokes are handed to the next field.
     */
    protected final boolean isQuickEntryEnabled;
    protected final boolean isAddTarget;
    
    protected final boolean allowUserRefStratRefFeature;
    protected final boolean allowCustomTargetFieldsFeature;
    protected final boolean allowExternalNotesFeature;
    
    /**
     * Message captured by setSubAccount from a loaded target; populateSubAccountCombo replays it
     * after rebuilding the list in modify mode so the target's sub-account is selected again.
     */
    protected OEMessage targetMessage;
    
    protected final OKEnabler okEnabler = new OKEnabler();
    
    /**
     * Kept so the registered listener stays reachable while the panel is alive; cleared in
     * removeListeners.
     */
    private OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;

    /**
     * Invoked from the add/remove button with the isAddTarget flag fixed at construction.
     */
    public abstract void handleAddRemoveTarget(boolean isAddTarget);
    /**
     * Called from the SideComboBox constructor, which runs as a field initializer of this class,
     * before any subclass field initializer or constructor body; implementations cannot rely on
     * subclass state.
     */
    public abstract TargetTradeType[] getAvailableSides();
    
    /**
     * May return null; the price-base getters then use their stored fallbacks and
     * setDefaultAccountName returns without doing anything.
     */
    public abstract SymbolData getTargetSymbolData();
    protected abstract SymbolData getUnderlierSymbolData();
    
    public abstract void requestInitialFocus();
    
    /**
     * Creates the panel with explicitly given feature flags; quick entry is disabled.
     */
    public TargetBasePanel(CreateTargetDialog createTargetDialog, 
                             OECustomTicket.SecurityType securityType, 
                             boolean isAddTarget,
                             boolean allowUserRefStratRefFeature,
                             boolean allowCustomTargetFieldsFeature,
                             boolean allowExternalNotesFeature)
    {
	    // Feature flags come straight from the caller here instead of OECustomTargetTicketDefs,
	    // and quick entry is disabled regardless of settings.
	    super();
		this.createTargetDialog = createTargetDialog;
		this.securityType = securityType;
		this.isAddTarget = isAddTarget;
		this.allowUserRefStratRefFeature = allowUserRefStratRefFeature;
		this.allowExternalNotesFeature = allowExternalNotesFeature;
		this.allowCustomTargetFieldsFeature = allowCustomTargetFieldsFeature;
		isQuickEntryEnabled = false;
    }

    /**
     * Reads the three feature flags from OECustomTargetTicketDefs and the quick-entry flag from
     * the tms.quickEntry default, which is false when unset.
     */
    public TargetBasePanel(CreateTargetDialog createTargetDialog, 
                             OECustomTicket.SecurityType securityType, 
                             boolean isAddTarget)
    {
	    super();
		this.createTargetDialog = createTargetDialog;
		this.securityType = securityType;
		this.isAddTarget = isAddTarget;
		allowUserRefStratRefFeature = OECustomTargetTicketDefs.isAllowUserRefStratRefFeature();
		allowExternalNotesFeature = OECustomTargetTicketDefs.isAllowExternalNotesFeature();
		allowCustomTargetFieldsFeature = OECustomTargetTicketDefs.isAllowCustomTargetFieldsFeature();
		OrderEntryDefaults defaults = OESettingsData.getDefaults();
		isQuickEntryEnabled = defaults.getBooleanProperty(null, "tms.quickEntry", false);
    }
    
    /**
     * Runs the portfolio combo's own cleanup, disposes the compliance plugin and detaches its
     * field listeners, then unregisters the order-entry message listener so the event registry
     * stops calling handleMessage on this panel.
     */
    public void dispose()
    {
    	portfolioCB.cleanup();
    	pmsComplianceManager.dispose();
    	removeListeners();
    }
    
    /**
     * Without a dialog the panel treats itself as creating a new target.
     */
    protected boolean isModifyTarget()
    {
    	if (createTargetDialog != null) {
    		return createTargetDialog.isModifyingExistingTarget();
    	}
    	return false;
    }

    /**
     * Returns true for new targets, so callers that wait for "initial load complete" proceed at
     * once; in modify mode the dialog decides, reporting false until the existing target has been
     * loaded.
     */
    protected boolean isModifyTargetInitialLoadComplete()
    {
    	if (isModifyTarget() && createTargetDialog != null) {
    		return createTargetDialog.isModifyTargetInitialLoadComplete();
    	}
    	return true;
    }
    
    /**
     * Locks side, button, account and sub-account outright, lets the ticket definitions decide
     * each optional target field, and for a complete target also locks entered-by, currency, ref
     * id and expiry. Quantity and price stay editable on a complete target only when the master
     * user has feature 82. Needs initCommonComponents first, since the urgency, rationale and
     * portfolio ref id combos are created there.
     */
    public void setEditTargetMode(boolean isTargetComplete)
    {
    	sideComboBox.setEnabled(false);
        addRemoveTargetButton.setEnabled(false);
        accountCombo.setEnabled(false);
        subAccountCB.setEnabled(false);
        targetUrgencyCB.setEnabled(OECustomTargetTicketDefs.isAllowModifyTargetUrgency());
        tradeRationaleCB.setEnabled(OECustomTargetTicketDefs.isAllowModifyTradeRationale());
        reasonCodeTF.setEnabled(OECustomTargetTicketDefs.isAllowModifyReasonCode());
        userStrategyTF.setEnabled(OECustomTargetTicketDefs.isAllowModifyUserStrategy());
        portfolioRefIdCB.setEnabled(OECustomTargetTicketDefs.isAllowModifyPortfolioRefId());
        managerTF.setEnabled(OECustomTargetTicketDefs.isAllowModifyManager());
        fundTF.setEnabled(OECustomTargetTicketDefs.isAllowModifyFund());
        
        if (isTargetComplete) {
            if (!UserData.getMasterUser().isFeatureEnabled(82)) {
                quantityTF.setEnabled(false);
                priceTF.setEnabled(false);
            }
            enteredByTF.setEnabled(false);
            currencyEditor.setEnabled(false);
            refIDCB.setEnabled(false);
            expireCB.setEnabled(false);
        }        
    }

    /**
     * Disables every input the panel builds, including both notes pairs and the clearing broker
     * combo; like setEditTargetMode it needs the components created by initCommonComponents.
     */
    public void setTargetReadOnlyMode()
    {
        sideComboBox.setEnabled(false);
        addRemoveTargetButton.setEnabled(false);
        quantityTF.setEnabled(false);
        priceTF.setEnabled(false);
        accountCombo.setEnabled(false);
        enteredByTF.setEnabled(false);
        hedgeTF.setEnabled(false);
        currencyEditor.setEnabled(false);
        refIDCB.setEnabled(false);
        expireCB.setEnabled(false);
        
        settleCcyCB.setEnabled(false);
        settleTypeCB.setEnabled(false);
        
        brokerRoutePanel.setEnabled(false);
        subAccountCB.setEnabled(false);
        customTargetField1TF.setEnabled(false);
        customTargetField2TF.setEnabled(false);
        customTargetField3TF.setEnabled(false);
        customTargetField4TF.setEnabled(false);
        customTargetField5TF.setEnabled(false);
        
        internalNotesCB.setEnabled(false);
        internalNotesTF.setEnabled(false);
        externalNotesCB.setEnabled(false);
        externalNotesTF.setEnabled(false);
        
        targetUrgencyCB.setEnabled(false);
        tradeRationaleCB.setEnabled(false);
        reasonCodeTF.setEnabled(false);
        userStrategyTF.setEnabled(false);
        portfolioRefIdCB.setEnabled(false);
        managerTF.setEnabled(false);
        fundTF.setEnabled(false);
        
        clrBkrCB.setEnabled(false);
        
        pmsComplianceManager.setEnabled(false);
    }

    /**
     * Initializes components common to the Target Stock/Futures and Target Options tickets.
     */
    protected void initCommonComponents()
    {
        // Order matters and createTargetDialog must be non-null. The notes combos must exist
        // before initTargetUrgency fills them, fund and manager before initPortfolioRefId writes
        // to them, the account combo before the clearing broker and sub-account listeners attach
        // to it, and the compliance plugin comes last because it hooks the quantity, price and
        // side fields.
        initQuantity();
        initPrice();        
        initAccount();
        initEnteredBy();
        initHedgeField();
        initPortfolio();
        
        initClearingBroker();
        initCurrencyField();
        initExpire();
        initRefID();
        
        initSettleCcy();
        initSettlementType();
        
        initInternalNotes();
        initExternalNotes();
        initUserNameRefStrategyRef();
        
        initCustomTargetFields();
        
        initSubAccountField();
        
        initBrokerRoutePanel();
        initTargetUrgency();
        initTradeRationale();
        initUserStrategy();
        initReasonCode();
        initManager();
        initFund();
        initPortfolioRefId();
        initSideComboBox();
        initAddRemoveTargetButton();
        initPMSCompliancePlugin();
        
        // USE_CUSTOM_TICKETS is a true constant, so this registration runs on every call;
        // addListeners still skips wizard tickets.
        if (USE_CUSTOM_TICKETS) {
            addListeners();//after all components
        }
    }
    
    /**
     * Wraps this panel as the handler so handleMessage receives the OEMessageReceivedEvent
     * deliveries the registry sends under that event name.
     */
    private void addListeners() {
    	if (!wizardCustomTicket) {
    		messageListener = OEMessageReceivedListener.newListener(this, this);
    		EventRegistry.addListener("OEMessageReceivedEvent", messageListener);
    	}
	}

	/**
	 * Guarded by the same flag as addListeners, so a panel built for a wizard ticket neither
	 * registers nor unregisters.
	 */
	private void removeListeners() {
    	if (!wizardCustomTicket) {
    		EventRegistry.removeListener("OEMessageReceivedEvent", this);
    		// eliminate reference to messageListener as dialog might not garbage collect immediately
    		messageListener = null;
    	}
	}

	/**
	 * Also tells the compliance manager whether the ticket layout holds the compliance plugin
	 * field; call it before initCommonComponents so the layout checks and plugin initialization
	 * see the ticket.
	 */
	public void setCustomTicket(OECustomTicket ticket, boolean isWizard) {
		customTicket = ticket;
		wizardCustomTicket = isWizard;
		if (pmsComplianceManager != null) {
			pmsComplianceManager.setCustomTicket(ticket);
		}
	}
	
	/**
	 * Fallback for getDisplayPriceBase, used only when no target symbol is available;
	 * initServerPriceBase plays the same role for the server base.
	 */
	public void initDisplayPriceBase(int displayPriceBase)
    {
        this.displayPriceBase = displayPriceBase;
    }

    public void initServerPriceBase(int serverPriceBase)
    {
        this.serverPriceBase = new Integer(serverPriceBase);
    }

    /**
     * Rebuilds the ref-id choices for the given symbol; initRefID handles the initial default.
     */
    public void initRefIDBySymbol(SymbolData sd)
    {
        refIDCB.updateDefaultRefIDList(sd);
    }

    /**
     * Returns the form to a new-target state: quantity, price, hedge, notes text, refs, custom
     * fields, manager and fund blank; entered-by back to the logon user; expiry and notes combos
     * on their first entries (DAY and the empty note). Fund and manager are cleared before
     * resetDefaultPortfolioRefId so the portfolio default can refill them, and prevFundValue is
     * emptied so a refilled fund re-defaults the account.
     */
    public void resetPanelToDefaults() {
        quantityTF.setValue("");
        priceTF.setText("");
        enteredByTF.setText(TargetUtil.getLogonUserName());
        hedgeTF.setText("");

        portfolioCB.selectEmptyPortfolio();

        expireCB.setSelectedIndex(0);

        internalNotesCB.setSelectedIndex(0);
        internalNotesTF.setText("");
        
        externalNotesCB.setSelectedIndex(0);
        externalNotesTF.setText("");
        
        strategyRefCB.setSelectedStrategyRef("");
        
        setUserNameRefText("", false); // don't add system property user name as that would persist until restart
        
        brokerRoutePanel.resetPanelToDefaults();

        customTargetField1TF.setText("");
        customTargetField2TF.setText("");
        customTargetField3TF.setText("");
        customTargetField4TF.setText("");
        customTargetField5TF.setText("");

        targetUrgencyCB.resetDefaultSelection();
        tradeRationaleCB.resetDefaultSelection();
        managerTF.setText("");
        fundTF.setText("");
        prevFundValue = "";
        
        resetDefaultPortfolioRefId();
        
        reasonCodeTF.setText("");
        userStrategyTF.setText("");

        pmsComplianceManager.resetPMSCompliancePlugin();

    }

    /**
     * Only the target-options security type counts; any other type, including null, is treated as
     * stock/futures.
     */
    protected boolean isOptions() {
    	return securityType == OECustomTicket.SecurityType.TARGET_OPTIONS;
    }
    
    /**
     * Names the widgets for lookup by name; options panels get an "options." prefix, so the
     * quantity field is "field.quantity" on a stock/futures panel and "options.field.quantity" on
     * an options panel. Needs initCommonComponents first, because several named combos are null
     * before it.
     */
    protected void initCommonComponentQANames()
    {
        String prefix = isOptions() ? "options." : "";
        quantityTF.setName(prefix + "field.quantity");
        priceTF.setName(prefix + "field.price");
        accountCombo.setName(prefix + "field.accounts");
        enteredByTF.setName(prefix + "field.entered.by");
        hedgeTF.setName(prefix + "field.hedge");
    	portfolioCB.setName(prefix + "field.combobox.portfolio");
    	currencyEditor.setName(prefix + "field.combobox.currency");
        expireCB.setName(prefix + "field.combobox.expire");
        refIDCB.setName(prefix + "field.combobox.refid");

	settleCcyCB.setName(prefix + "field.combobox.settleccy");
	settleTypeCB.setName(prefix + "field.combobox.settleType");
        
        internalNotesCB.setName(prefix + "field.combobox.notes");
        internalNotesTF.setName(prefix + "field.notes");
        
        externalNotesCB.setName(prefix + "field.combobox.external.notes");
        externalNotesTF.setName(prefix + "field.external.notes");
        
        strategyRefCB.setName(prefix + "field.combobox.strategy.ref");
        userNameRefCB.setName(prefix + "field.user.name.ref");
        
        targetUrgencyCB.setName(prefix + "field.combobox.urgency");
        tradeRationaleCB.setName(prefix + "field.trade.rationale");
        reasonCodeTF.setName(prefix + "field.reason.code");
        userStrategyTF.setName(prefix + "field.user.strategy");

        portfolioRefIdCB.setName(prefix + "field.combobox.portfolioRefId");
        managerTF.setName(prefix + "field.manager");
        fundTF.setName(prefix + "field.fund");

        brokerRoutePanel.setName(prefix + "field.target.brokerRoutePanel");
        subAccountCB.setName(prefix + "field.subaccount");
        customTargetField1TF.setName(prefix + "field.custom.target.field1");
        customTargetField2TF.setName(prefix + "field.custom.target.field2");
        customTargetField3TF.setName(prefix + "field.custom.target.field3");
        customTargetField4TF.setName(prefix + "field.custom.target.field4");
        customTargetField5TF.setName(prefix + "field.custom.target.field5");

        sideComboBox.setName(prefix + "field.combobox.side");
        addRemoveTargetButton.setName(prefix + "button.add.target");
        clrBkrCB.setName(prefix + "field.combobox.clrbkr");
    }    

    /**
     * Message IDs 65 and 72 cause a full account reload and every other message is ignored; the
     * reload is queued with invokeLater because updateAccounts rebuilds Swing combo models.
     */
    @Override
    public void handleMessage(OEMessageReceivedEvent event)
    {
        OEMessage message = event.getMessage();
        switch (message.getID())
        {
            case 65:
            case 72:
                SwingUtilities.invokeLater( () -> updateAccounts() );
                break;

            default:
                break;
        }
    }

    public void setOriginalQuantity(long originalQty)
    {
        this.originalQuantity = originalQty;
    }

    public void setOriginalPrice(double originalPrice)
    {
        this.originalPrice = originalPrice;
    }

    public long getOriginalQuantity()
    {
        return originalQuantity;
    }

    public double getOriginalPrice()
    {
        return originalPrice;
    }

    /**
     * An empty or unparseable quantity is read as 0 before the comparison with the recorded
     * original.
     */
    public boolean isSharesModified() {
        int newSharesValue = getQuantity(0);
        if (newSharesValue != originalQuantity) {
            return true;
        }
        return false;
    }

    /**
     * Exact double comparison against originalPrice, after the parsing rules of getPriceDouble.
     */
    public boolean isPriceModified() {
        double newPrice = getPriceDouble();
        if (newPrice != originalPrice) {
            return true;
        }
        return false;
    }    
    
    /**
     * Options prices are parsed as plain decimals; stock/futures prices go through Util.parsePrice
     * with the server and display price bases. A null or empty price yields 0.
     */
    private double getPriceDouble() {
        double priceDouble = 0;
        String price = getPrice();
        if (price != null && !price.isEmpty()) {
            if (isOptions()) {
                priceDouble = Util.parseDouble(price);
            }
            else {
                priceDouble = Util.parsePrice(price, getServerPriceBase(), getDisplayPriceBase());
            }
        }
        return priceDouble;
    }

    /**
     * Twenty-character prototype sets the currency combo's width.
     */
    private void initCurrencyField()
    {
        currencyEditor.setPrototypeDisplayValue("mmmmmmmmmmmmmmmmmmmm");
    }
   
    public void setTargetCurrency(String currency) {
        currencyEditor.setSelectedCurrency(currency);
    }

    public Currency getCurrency() {
        return currencyEditor.getSelectedCurrency();
    }    
    
    /**
     * Requires createTargetDialog; when it carries a new-portfolio name, that name is preselected
     * as a portfolio id built by OEUtil.
     */
    private void initPortfolio()
    {
        portfolioCB.setPrototypeDisplayValue("mmmmmmmmmmmmmm");
        portfolioCB.setColumns(14);
        // set the new portfolio name
		String newPortfolioName = createTargetDialog.getNewPortfolioName();
		if (newPortfolioName != null)
		{
			OEFieldPortfolioId pfid = OEUtil.createOEFieldPortfolioId(newPortfolioName);
			portfolioCB.setSelectedItem(pfid);
		}
   }

    public void setPortfolio(Object portfolio) {
        portfolioCB.setSelectedItem(portfolio);
    }

    /**
     * Reads the combo editor's item rather than the list selection and casts it to
     * OEFieldPortfolioId.
     */
    public OEFieldPortfolioId getPortfolioID() {
        return ((OEFieldPortfolioId) portfolioCB.getEditor().getItem());
    }

	/**
	 * An empty currency name leaves no settlement currency selected until setSettleCcyDefault or
	 * setSettleCcy runs.
	 */
	private void initSettleCcy()
	{
	    //hardcode initial value
	    settleCcyCB.setSelectedCurrency("");
	}

	/**
	 * Acts only when the ticket layout includes the settlement currency field. The default is
	 * looked up now for the symbol's subscribed string and applied later on the Swing thread; a
	 * null or empty default clears the selection. symbolData must be non-null.
	 */
	public void setSettleCcyDefault(SymbolData symbolData)
	{
        OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
        if (isLayoutFieldUsed("field.settlement.currency")) {
    		String defaultValue = CustomDefaultsUtil.getStringProperty(symbolData, oeDefaults,
                    symbolData.getSubscribedSymbolString(), "oe.default.settle.ccy");
    		SwingUtilities.invokeLater(() -> {
				if (defaultValue != null && !defaultValue.isEmpty())
					settleCcyCB.setSelectedCurrency(defaultValue);
				else
					settleCcyCB.setSelectedCurrency("");
			});
		}
	}

    public void setSettleCcy(String settleCcy) {
        settleCcyCB.setSelectedCurrency(settleCcy);
    }

    /**
     * Returns an empty string rather than null when no currency is selected.
     */
    public String getSettleCcy() {
        Currency selectedItem = (Currency)settleCcyCB.getSelectedItem();
        if (selectedItem != null) {
            return selectedItem.getName();
        }
        return "";
    }

	/**
	 * A null selection means no settlement type.
	 */
	private void initSettlementType()
	{
	    settleTypeCB.setSelectedItem(null);
	}

	/**
	 * Layout-gated like setSettleCcyDefault; a default that SettlementType.isValid rejects,
	 * including a missing one, clears the selection instead of keeping the previous value.
	 */
	public void setSettlementTypeDefault(SymbolData symbolData)
	{
        if (isLayoutFieldUsed("field.settlementtype.combo")) {
        	OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
    		String defaultValue = CustomDefaultsUtil.getStringProperty(symbolData, oeDefaults, 
                    symbolData.getSubscribedSymbolString(), "oe.default.settle.type");
			SwingUtilities.invokeLater(() -> {
				if (SettlementType.isValid(defaultValue))
					settleTypeCB.setSelectedItem(SettlementType.valueOf(defaultValue));
				else
					settleTypeCB.setSelectedItem(null);
			});
		}
	}

	/**
	 * Unlike the default setter, an invalid string leaves the current selection untouched.
	 */
	public void setSettlementType(String settleTypeString)
	{
	    if (SettlementType.isValid(settleTypeString)) {
    	    SettlementType settleType = SettlementType.valueOf(settleTypeString);
    	    if (settleType != null) {
        	    settleTypeCB.setSelectedItem(settleType);
    	    }
	    }
	}

	/**
	 * Null when the combo's selection is not a SettlementType, such as the blank entry.
	 */
	public SettlementType getSettlementType()
	{
	    if (settleTypeCB.getSelectedItem() instanceof SettlementType) {
	        return (SettlementType) settleTypeCB.getSelectedItem();
	    }
	    return null;
	}    
	
	/**
	 * The panel and combo are created even when clearing brokers are off, so clrBkrCB is non-null
	 * afterwards. With the feature on, the combo is disabled, filled once, and refilled whenever
	 * the destination or account combo fires an action, each listener attached only when that
	 * field is in the ticket layout.
	 */
	private void initClearingBroker() {
		clearingBrokerPanel = new ClearingBrokerPanel();
		clrBkrCB = clearingBrokerPanel.getClearingBrokerComboBox();
		if (FeatureData.useClearingBroker()) {
            clrBkrCB.setEnabled(false);
            updateClearingBrokers();
            if (isLayoutFieldUsed("field.target.destination")
                    && brokerRoutePanel != null
                    && brokerRoutePanel.getDestinationComboBox() != null) {
                brokerRoutePanel.getDestinationComboBox().addActionListener((e) -> updateClearingBrokers());
            }
            if (isLayoutFieldUsed("field.account")
                    && accountCombo != null) {
                accountCombo.addActionListener((e) -> updateClearingBrokers());
            }
		}
	}

    private void updateClearingBrokersLater()
    {
        // Account change should not immediately @link updateClearingBrokers as that causes
        // changes in quantity combobox which results in another accountCombo event
        SwingUtilities.invokeLater( () -> updateClearingBrokers() );
    }
    
	/**
	 * Updates Clearing Broker based on current selected Account 
	 */
	protected void updateClearingBrokers()
	{		
		// Rebuilds the clearing-broker list for the selected account, the symbol's exchange code
		// and the destination, then settles on a selection in priority order: the previous
		// selection (unless the always-use-default preference is set), the value from
		// setClearingBroker, a destination default, and finally a positional pick. Does nothing
		// before initClearingBroker has run.
		if (clrBkrCB == null) {
			return;
		}
		OEMessageAccount account = accountCombo.getSelectedAccount();
		int exchangeCode = 0;

		Object dest = null;
		String destString = null;
		boolean defaultRequired = false;
        SymbolData sd = getTargetSymbolData();
        // Options take the exchange code from the underlier symbol instead of the target symbol;
        // with no symbol the code stays 0.
        if (isOptions()) {
            sd = getUnderlierSymbolData();
        }
        if (sd != null) {
			exchangeCode = sd.getExchangeInt();
		}
	
		// store selected clearing broker value
		String selectedItem = (String)clrBkrCB.getSelectedItem();
		if (isLayoutFieldUsed("field.target.destination")) {
            dest = brokerRoutePanel.getDestinationComboBox().getSelectedItem();

			if (dest instanceof OEFieldDestination) {
				destString = ((OEFieldDestination)dest).getDestination();
			}

			// based on destination, update Clearing Broker combo box
			defaultRequired = ClearingBrokerPanel.defaultBrokerRequiredByDestination(destString); 
			clearingBrokerPanel.updateClearingBrokers(account, defaultRequired, exchangeCode, true);
		} else {
			// no destination field, update Clearing Broker combo box without destination default
			clearingBrokerPanel.updateClearingBrokers(account, false, exchangeCode, true);
		}

        // Cleared so each rule below starts from no selection and can tell whether an earlier rule
        // produced one.
        clrBkrCB.setSelectedItem(null);
		
		// restore previous saved Clearing Broker selection if not null or empty
        // unless preference set to always use default clr broker value
        boolean alwaysUseDefault = OESettingsData.getDefaults().getBooleanProperty(null, "preference.defaults.clr.broker.use.default", false);
        if (!alwaysUseDefault) {
            if (selectedItem != null && !selectedItem.isEmpty()) {
                clrBkrCB.setSelectedItem(selectedItem);
            }
        }
        selectedItem = (String) clrBkrCB.getSelectedItem();
        // restore initial value if set and no default exists
        if (selectedItem == null && initialClrBkr != null) {
            clrBkrCB.setSelectedItem(initialClrBkr);
        }

		// if destination received a Clearing Broker default
		if (dest instanceof OEFieldDestination) {
			String destination = ((OEFieldDestination)dest).getDestination();
			// pick only one default Clearing Broker based on destination (and if none, use server specified default)
			boolean hasDefaultClrBkr = ClearingBrokerPanel.hasDefaultClearingBroker(destination);
			if (defaultRequired || hasDefaultClrBkr) {
				clearingBrokerPanel.setDefaultClearBroker(destination);
			}
		}

        // Positional fallback, e.g. items ["", "A", "B"]: a new target gets index 1 ("A"),
        // skipping the empty entry, while a modified target or a one-item list gets index 0.
        selectedItem = (String) clrBkrCB.getSelectedItem();
        // set initial selection to first valid clearing broker
        if (selectedItem == null && clrBkrCB.getItemCount() > 0) {
            // for a new target select the first clearing broker after the empty entry
            if (clrBkrCB.getItemCount() >= 2 && !isModifyTarget()) {
                // skip empty string
                clrBkrCB.setSelectedIndex(1);
            }
            else {
                clrBkrCB.setSelectedIndex(0);
            }
        }
	}

	/**
	 * Ignored when clearing brokers are off; the argument is cast to String and kept as
	 * initialClrBkr for later rebuilds.
	 */
	public void setClearingBroker(Object clrBkrString)
	{
		if (FeatureData.useClearingBroker()) {
		    initialClrBkr = (String)clrBkrString;
			clrBkrCB.setSelectedItem(clrBkrString);
		}
	}
	
	/** @return the selected clearing broker, or null if clearing brokers are not used.
	 */
	public String getClearingBroker()
	{
	    // Null both when clearing brokers are off and when nothing is selected.
	    String selectedItem = null;
	    if (FeatureData.useClearingBroker()) {
	        selectedItem = (String)clrBkrCB.getSelectedItem();
	    }
        return selectedItem;
	}

    private void initHedgeField()
    {
        hedgeTF.setColumns(12);
    }
    /**
     * @param text - hedge
     */
    public void setHedge(String text)
    {
        hedgeTF.setText(text);
    }

    /**
     * @return - The hedge string
     */
    public String getHedgeSymbol()
	{
        return hedgeTF.getText();
    }
    
	/**
	 * The anonymous subclass widens the preferred width by 20 pixels scaled for the display. Both
	 * notes lists are filled once for the initial urgency, and later selections rebuild them only
	 * when the urgency field is in the ticket layout. Relies on initInternalNotes and
	 * initExternalNotes having created the notes combos.
	 */
	private void initTargetUrgency()
	{
		targetUrgencyCB =  new UrgencyComboBox()
		{
			private int adjustW = ScaleUtil.deriveSize(20);
			
			@Override
	        public Dimension getPreferredSize() {
			    Dimension pref = super.getPreferredSize();
			    pref.width += adjustW;
			    return pref;
			}
		};
		
		populateInternalNotesList(getTargetUrgencyDisplayValue()); // initial default should be empty
		populateExternalNotesList(getTargetUrgencyDisplayValue()); // initial default should be empty
		
        targetUrgencyCB.addActionListener((e) -> { 
			if (isLayoutFieldUsed("field.target.urgency")) {
				populateInternalNotesList(getTargetUrgencyDisplayValue());
				populateExternalNotesList(getTargetUrgencyDisplayValue());
			}
		});
	}
	
	/**
	 * Resets to the first entry first, so a null urgency ends on that entry. The notes lists are
	 * then rebuilt explicitly, without the layout check the urgency listener applies.
	 */
	public void setTargetUrgency(String urgencyString)
	{
	    targetUrgencyCB.setSelectedIndex(0);
	    if (urgencyString != null) {
            targetUrgencyCB.setSelectedItem(urgencyString);
            populateInternalNotesList(getTargetUrgencyDisplayValue());
            populateExternalNotesList(getTargetUrgencyDisplayValue());
	    }
	}

	public String getTargetUrgencyWireValue() // return wire value of the selected urgency
	{
        return targetUrgencyCB.getSelectedWireValue();
	}

	public String getTargetUrgencyDisplayValue() // return display value used for notes
	{
        return targetUrgencyCB.getUrgency();
	}
	
	private void initTradeRationale()
	{
		tradeRationaleCB = new TradeRationaleComboBox();
	}
	
	/**
	 * Does nothing when trade rationale is not allowed or the combo is empty; otherwise starts
	 * from the first entry and selects the value, adding it to the list if it is not there.
	 */
	public void setTradeRationale(String value)
	{
		if (OECustomTargetTicketDefs.isAllowTradeRationale() && tradeRationaleCB.getItemCount() > 0) {
			tradeRationaleCB.setSelectedIndex(0);
	        if (!Strings.isNullOrEmpty(value)) {
	            tradeRationaleCB.setSelectedItemAddIfMissing(value);
	        }
		}
	}
	
	/**
	 * Null, not empty, when the feature is off, so null separates a disallowed field from a blank
	 * one.
	 */
	public String getTradeRationale()
	{
		if (!OECustomTargetTicketDefs.isAllowTradeRationale()) return null;
		return tradeRationaleCB.getValue();
	}
	
	private void initUserStrategy()
	{
		// Installs a LimitedLengthDocument of 127 before clearing the text; the reason code,
		// manager, fund and notes fields use the same size.
		userStrategyTF.setDocument(new LimitedLengthDocument(127));
		userStrategyTF.setText("");
	}

	public void setUserStrategy(String value)
	{
		if (OECustomTargetTicketDefs.isAllowUserStrategy()) {
			userStrategyTF.setText(value);
		}
	}

	/**
	 * Null when the feature is off; otherwise the text trimmed of surrounding whitespace, so "
	 * abc " comes back as "abc".
	 */
	public String getUserStrategy()
	{
		if (!OECustomTargetTicketDefs.isAllowUserStrategy()) return null;
		String value = userStrategyTF.getText();
		if (value != null) {
			value = value.trim();
		}
		return value;
	}

	private void initReasonCode()
	{
		reasonCodeTF.setDocument(new LimitedLengthDocument(127));
		reasonCodeTF.setText("");
	}

	public void setReasonCode(String value)
	{
		if (OECustomTargetTicketDefs.isAllowReasonCode()) {
			reasonCodeTF.setText(value);
		}
	}

	/**
	 * Same rules as getUserStrategy, gated by the reason-code permission.
	 */
	public String getReasonCode()
	{
		if (!OECustomTargetTicketDefs.isAllowReasonCode()) return null;
		String value = reasonCodeTF.getText();
		if (value != null) {
			value = value.trim();
		}
		return value;
	}

	/**
	 * Every action on the combo refills fund and manager from the chosen portfolio, and the direct
	 * call applies the initial selection's defaults; initFund and initManager must already have
	 * run.
	 */
	private void initPortfolioRefId()
	{
		portfolioRefIdCB = new SchonfeldPortfolioRefIdComboBox();
		portfolioRefIdCB.addActionListener((e) -> { 
			setDefaultFundAndManager();
		});
    	setDefaultFundAndManager();
	}

    /**
     * The explicit call refills fund and manager even if resetting the selection fires no action
     * event.
     */
    public void resetDefaultPortfolioRefId() {
    	portfolioRefIdCB.resetDefaultSelection();
    	setDefaultFundAndManager(); // trigger
    }
    
    public void setPortfolioRefId(String value)
	{
		// Does nothing when the feature is off or the list is empty; otherwise selects the first
		// entry, then the value (added if missing), and refills fund and manager.
		if (OECustomTargetTicketDefs.isAllowSchonfeldPortfolioRef() && portfolioRefIdCB.getItemCount() > 0) {
			portfolioRefIdCB.setSelectedIndex(0);
	        if (!Strings.isNullOrEmpty(value)) {
				portfolioRefIdCB.setSelectedItemAddIfMissing(value);
			}
			setDefaultFundAndManager(); // trigger
		}
	}

	public String getPortfolioRefId()
	{
		if (!OECustomTargetTicketDefs.isAllowSchonfeldPortfolioRef()) return null;
		return portfolioRefIdCB.getValue();
	}
 
	// called by portfolioRefIdCB action listener
	public void setDefaultFundAndManager()
	{
		// In modify mode, defaults are held back until the dialog reports the existing target
		// loaded, so loaded fund and manager values are not overwritten while the form is being
		// filled.
		boolean doDefaults = !isModifyTarget() || isModifyTargetInitialLoadComplete();
		if (!doDefaults) return;

		if (OECustomTargetTicketDefs.isAllowSchonfeldPortfolioRef()) {
			String portfolio = portfolioRefIdCB.getValue();
            StringOut.println("PortfolioRefID selected: " + portfolio);
			if (fundTF != null && OECustomTargetTicketDefs.isAllowSchonfeldFund()) {
				prevFundValue = getFund(); // in case user navigated back to this panel and manually changed fund
				// Fund is blanked before the lookup, so a portfolio with no default fund leaves
				// the field empty. Because prevFundValue now holds the fund shown before,
				// checkFundChanged re-defaults the account only if the new fund differs from it
				// ignoring case: "ALPHA" replaced by "alpha" changes nothing.
				setFund("");
				String defaultFund = SchonfeldPortfolioRefIdData.getPortfolioFund(portfolio);
				if (!Strings.isNullOrEmpty(defaultFund)) {
					StringOut.println("Setting default fund: " + defaultFund);
					setFund(defaultFund);
				}
				checkFundChanged(); // trigger account change if necessary
			}
			if (managerTF != null && OECustomTargetTicketDefs.isAllowSchonfeldManager()) {
 				// Manager is cleared and refilled the same way, but it has no effect on the
 				// account.
 				managerTF.setText("");
				String defaultManager = SchonfeldPortfolioRefIdData.getPortfolioManager(portfolio);
				if (!Strings.isNullOrEmpty(defaultManager)) {
					StringOut.println("Setting default manager: " + defaultManager);
					managerTF.setText(defaultManager);
				}
			}
		}
	}

	private void initManager()
	{
		managerTF.setDocument(new LimitedLengthDocument(127));
		managerTF.setText("");
	}

	public void setManager(String value)
	{
		if (OECustomTargetTicketDefs.isAllowSchonfeldManager()) {
			managerTF.setText(value);
		}
	}

	public String getManager()
	{
		if (!OECustomTargetTicketDefs.isAllowSchonfeldManager()) return null;
		String value = managerTF.getText();
		if (value != null) {
			value = value.trim();
		}
		return value;
	}
 	
 	/**
 	 * With the fund feature on, both pressing Enter in the field and leaving it check whether the
 	 * fund changed, which may re-default the account.
 	 */
 	private void initFund()
	{
		fundTF.setDocument(new LimitedLengthDocument(127));
		setFund("");
		prevFundValue = "";
		if (OECustomTargetTicketDefs.isAllowSchonfeldFund()) {
			fundTF.addActionListener( (ev) -> checkFundChanged() );
			fundTF.addFocusListener(new FocusListener() {
                @Override
                public void focusLost(FocusEvent e)
                {
                    checkFundChanged();
                }
                @Override
                public void focusGained(FocusEvent e)
                {}
            });
		}
	}
	
	/**
	 * New targets only. Null values count as empty, and the new value is recorded before the
	 * account lookup starts, so a second event for the same text does nothing;
	 * setDefaultAccountName returns at once when there is no target symbol.
	 */
	private void checkFundChanged()
	{
		if (OECustomTargetTicketDefs.isAllowSchonfeldFund() && !isModifyTarget()) {
            String prev = Strings.nullToEmpty(prevFundValue);
			String fund = Strings.nullToEmpty(getFund());
           if (!prev.equalsIgnoreCase(fund)) {
				prevFundValue = fund;
				setDefaultAccountName(getTargetSymbolData());
			}
		}
	}
	
	/**
	 * Trims before storing; ignored when the fund feature is off.
	 */
	public void setFund(String value)
	{
		if (OECustomTargetTicketDefs.isAllowSchonfeldFund()) {
			if (value != null) {
				value = value.trim();
			}
			fundTF.setText(value);
		}
	}

	public String getFund()
	{
		if (!OECustomTargetTicketDefs.isAllowSchonfeldFund()) return null;
		String value = fundTF.getText();
		if (value != null) {
			value = value.trim();
		}
		return value;
	}
	
	/**
	 * With sub-accounts enabled, destination and account actions rebuild the sub-account list,
	 * each listener attached only when that field is in the ticket layout.
	 */
	private void initSubAccountField()
	{
		subAccountCB.setPrototypeDisplayValue("XXXXXXXXXXX");
		if (OESubAccountsData.isFeatureEnabled()) {
            if (isLayoutFieldUsed("field.target.destination")
                    && brokerRoutePanel != null
                    && brokerRoutePanel.getDestinationComboBox() != null) {
                brokerRoutePanel.getDestinationComboBox().addActionListener((e) -> populateSubAccountCombo(getTargetSymbolData()));
            }
            if (isLayoutFieldUsed("field.account")
                    && accountCombo != null) {
                accountCombo.addActionListener((e) -> populateSubAccountCombo(getTargetSymbolData()));
            }
		}
	}
	
	/**
	 * The destination combo can hold an OEFieldDestination or a plain name. A name is mapped to
	 * its real destination for the symbol's exchange (0 without a symbol) and looked up among the
	 * server's destinations; if that fails, a new OEFieldDestination is built from 0 and the name.
	 * Null when the field is not in the layout or the item is neither type.
	 */
	protected OEFieldDestination getSelectedDestination(SymbolData symbolData) {
        OEFieldDestination dest = null;
        Object obj = null;
        if (isLayoutFieldUsed("field.target.destination")
                && brokerRoutePanel != null
                && brokerRoutePanel.getDestinationComboBox() != null) {
            obj = brokerRoutePanel.getDestinationComboBox().getSelectedItem();
        }
		if (obj instanceof OEFieldDestination) {
			dest = (OEFieldDestination)obj;
		}
		else if (obj instanceof String) {
            int exchange = 0;
			if (symbolData != null) {
				exchange = symbolData.getExchangeInt();
			}
			String realDestName = OEServerConnection.getRealDestinationName((String) obj, exchange);
			OEDestinations oeDestinations = OEServerConnection.getDestinations();
			if (oeDestinations != null) {
				dest = oeDestinations.findDestination(realDestName);
			}
			if (dest == null) {
				dest = new OEFieldDestination(0, (String)obj);
			}
		}
		return dest;
	}
	
	protected void populateSubAccountComboLater() {
	    // Deferred with invokeLater, so it runs after the current event has been handled and sees
	    // the account selection the caller just made.
	    SwingUtilities.invokeLater(() -> populateSubAccountCombo(getTargetSymbolData()) );
	}

	protected void populateSubAccountCombo(SymbolData symbolData) {
	    // Filters by the selected account when the account field is in the layout and an account
	    // is chosen; otherwise symbol and destination alone decide. In modify mode the stored
	    // target message selects the target's sub-account again after the rebuild.
	    if (isLayoutFieldUsed("field.account") && accountCombo.getSelectedAccount() != null) {
    	    subAccountCB.populateSubAccountCombo(symbolData, OESettingsData.getDefaults(), 
        			getSelectedDestination(symbolData),
        			accountCombo.getSelectedAccount(),
                    false, 
                    null);
	    }
	    else {
	        // with no "Account" field, symbol is sufficient for populating sub-account list
	        subAccountCB.populateSubAccountCombo(symbolData, OESettingsData.getDefaults(), 
	                getSelectedDestination(symbolData),
		            null, 
		            false, 
		            null);
	    }
	    if (isModifyTarget() && targetMessage != null) {
	        subAccountCB.loadFromTargetMessage(targetMessage.toOEMessage());
	    }
	}
	
	public void setSubAccount(SubAccount subAccount, OrderMessage message) 
	{
		// A message wins: it is stored for later rebuilds and drives the selection; without one
		// the given sub-account is selected directly.
		if (message != null) {
	        targetMessage = message.toOEMessage();
	        subAccountCB.loadFromTargetMessage(message.toOEMessage());
		}
		else {
		    subAccountCB.setSelectedItem(subAccount);
        }
	}
	
	public SubAccount getSubAccount() {
	    return (SubAccount) subAccountCB.getSelectedItem();
	}
	
	public String getDisplaySubAccount() {
	    SubAccount subAccount = (SubAccount) subAccountCB.getSelectedItem();
	    // Null when nothing is selected; otherwise the sub-account's display name requested with
	    // the true flag.
	    return subAccount == null ? null : subAccount.getDisplayName(true);
	}

    //---------------------------------------------------2
	protected class TargetPriceField extends JTextField implements FocusListener
    {
 		/**
 		 * Registers itself as focus listener, so its focusLost runs alongside the one initPrice
 		 * adds.
 		 */
 		public TargetPriceField()
        {
            addFocusListener(this);
        }

        /**
         * Routed through setValuePrivate so every programmatic set also fires an action event to
         * listeners such as the compliance manager.
         */
        public void setText(String text)
        {
            setValuePrivate(text);
        }
      //-----------------------------------------------------------
		// FocusListener implementation
		//-----------------------------------------------------------

		public void focusGained(FocusEvent e)
		{
			// Selecting everything on focus lets the user overtype the price.
			selectAll();
		}
		
		public void focusLost(FocusEvent e)
		{
            // Re-setting the same text on focus loss fires an action event carrying the final
            // typed value.
            setValuePrivate(getText());
		}

		private void setValuePrivate(String text)
		{
			// Exceptions from setting text or from the action listeners are logged, not passed to
			// the caller.
			try
			{
				super.setText(text);
				fireActionPerformed();
			}
			catch (Exception e)
			{
				StringOut.println("Unable to set target price value to: " + text, e);
			}
		}
    }

    private void initAddRemoveTargetButton() {
        
        // setup the add/remove button inside target creation dialog
		addRemoveTargetButton.setFocusable(false);
		addRemoveTargetButton.setOpaque(false);

		// add/remove insets to make the button look bigger and more clickable
		final Insets insets = new Insets(0, 0, 0, 0);
		addRemoveTargetButton.getBorderInsets(insets);
		insets.left += 10;
		insets.right += 10;
		addRemoveTargetButton.setBorderInsets(insets);
    		
        if (isAddTarget) {
	        addRemoveTargetButton.setText(ADD_TARGET_STRING);
        } 
        else {
	        addRemoveTargetButton.setText(REMOVE_TARGET_STRING);
	    }
        final Color SELECTED_COLOR = new Color(138, 172, 254);
        addRemoveTargetButton.setBackground(SELECTED_COLOR);
    	addRemoveTargetButton.setForeground(Color.BLACK);

        addRemoveTargetButton.addActionListener(e -> handleAddRemoveTarget(isAddTarget));
    }
    
    public void setPriceStr(String priceStr)
	{
		priceTF.setText(priceStr);
	}
    
    public String getPrice()
	{
		// Trims the text and turns accounting-style parentheses into a minus sign: "(1.25)"
		// becomes "-1.25". Whitespace-only input comes back as "", and text with only one
		// parenthesis is returned as typed.
		String retval = priceTF.getText();

        if (retval != null && retval.length() > 0) {
            retval = retval.trim();
            
            // if price contains parentheses around, format it as negative number.
            if (retval.startsWith("(") && retval.endsWith(")")) {
                retval = "-" + retval.substring(1, retval.length() - 1);
            }
        }
		return retval;
	}

	private void initPrice()
    {
		priceTF.setColumns(8);
        // On focus loss the price is checked with the dialog's universal number parser using the
        // current price bases. Text that parses is remembered as priceDisplayStr; text that throws
        // ParseException is replaced by the last remembered text, so a good "12.5" followed by an
        // entry that fails to parse puts "12.5" back. Requires createTargetDialog.
        priceTF.addKeyListener(okEnabler);
        
		priceTF.addFocusListener(new FocusListener()
		{
			public void focusGained(FocusEvent e) {

			}

			public void focusLost(FocusEvent e) {
	            try
	            {
	                String priceStr = getPrice();
	                createTargetDialog.getUniversalNumberFormatDouble(
	                                               priceStr, getServerPriceBase(), getDisplayPriceBase());
	                setPriceDisplayStr(priceStr);
	            }
	            catch (ParseException parseEx)
	            {
	                priceTF.setText(getPriceDisplayStr());
	            }
			}});
    }
    
    protected int getDisplayPriceBase() {
        // The symbol's value wins, then the value from initDisplayPriceBase, then 22 when neither
        // exists.
        SymbolData sd = getTargetSymbolData();
        int displayBase = 22; // default display price base
        if (sd != null) {
            displayBase = sd.getDisplayPriceBase();
        } 
        else if (displayPriceBase != null) {
            displayBase = displayPriceBase.intValue();
        }
        return displayBase;
    }
    
    protected int getServerPriceBase() {
        // Same precedence as getDisplayPriceBase, with -1 when neither a symbol nor an initialized
        // server base exists.
        SymbolData sd = getTargetSymbolData();
        int serverBase = -1; 
        if (sd != null) {
            serverBase = sd.getServerPriceBase();
        } 
        else if (serverPriceBase != null) {
            serverBase = serverPriceBase.intValue();
        }
        return serverBase;
    }
    
    public String getPriceDisplayStr()
    {
        return priceDisplayStr;
    }

    public void setPriceDisplayStr(String priceDisplayStr)
    {
        this.priceDisplayStr = priceDisplayStr;
    }

    private void initEnteredBy() {
        // Read-only and defaulting to the logon user; updateAccounts calls this again, so each
        // account reload puts the logon user name back over any value from setEnteredBy.
        enteredByTF.setColumns(12);
        enteredByTF.setText(TargetUtil.getLogonUserName());
        enteredByTF.setEditable(false);
    }

    public void setEnteredBy(String enteredBy) {
        enteredByTF.setText(enteredBy);
    }

    private void initQuantity()
    {
        quantityTF.setColumns(8);
        quantityTF.addKeyListener(okEnabler);
    }
    public void setQuantity(String qty)
    {
        // Goes through the field's formatting, so "1500" is shown grouped when grouping is on.
        quantityTF.setValue(qty);
    }

    public int getQuantity(int defaultValue) {
        // Returns defaultValue when the text is empty or cannot be parsed.
        return quantityTF.getQuantity(defaultValue);
    }
    
    private void initExpire()
    {
        // The list holds DAY, plus GTC and GTD when allowed. With master-user feature 97 the GTD
        // listener is attached; without it the combo is disabled, even though a modified target
        // may still show GTC or GTD.
        expireCB.setModel(new DefaultComboBoxModel<>(getExpireList()));
        boolean targetExpireGtcGtdEnabled = isTargetExpireGtcGtdEnabled();
        if (targetExpireGtcGtdEnabled) {
            expireCB.addActionListener(new TermComboActionListener());
        }
        else {
            expireCB.setEnabled(targetExpireGtcGtdEnabled);
        }
        expireCB.setPrototypeDisplayValue(DEFAULT_PROTOTYPE);
    }

    public void setExpiresFocus()
    {
        expireCB.requestFocus();
    }
    
    public void setExpiresTermOrDate(String data, SimpleDateFormat format)
    {
        // Text the format can parse selects GTD with that date as end date; text it cannot parse
        // is selected as a term and clears any end date; null or empty selects the first entry,
        // DAY.
        Date date = null;
        if (data != null && !data.isEmpty()) {
            try {
                date = format.parse(data);
                expireCB.setSelectedItem("GTD");
                expireCB.setGTDEndDate(new OEFieldDateTime(date));
            }
            catch (ParseException e) {
                // not a date, so treat the data as a term
                expireCB.setSelectedItem(data);
                expireCB.setGTDEndDate(null);
            }
        }
        else {
            expireCB.setSelectedIndex(0);
            expireCB.setGTDEndDate(null);
        }
    }

    public void setExpiresDefault(SymbolData symbolData)
    {
        // invokeLater to ensure expire end date set
    	OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
        if (oeDefaults != null) {
            OrderDefaultSet defaultSet = oeDefaults.getOrderDefaultSet(symbolData);
            if (defaultSet != null) {
                String expiresDefault = defaultSet.getProperty("oe.default.target.tif");
                if (expiresDefault != null) {
                    SwingUtilities.invokeLater(() -> {
                        expireCB.setSelectedItem(expiresDefault);

                        // setting new default, prevent open popup dialog
                        if (expireCB.isGTD()) {
                            expireCB.hidePopup();
                            if (!isOptions()) {
                                expireCB.setGTD(getTargetSymbolData(), true, false, true);
                            }
                            else {
                                // for options, valid END DATE must be explicitly entered by user now, always allow canceling default dialog
                                expireCB.setGTD(null, true, (expireCB.getGTDEndDate() != null), true);
                            }
                        }
                        else {
                            expireCB.setGTDEndDate(null);
                        }
                    });
                }
            }
        }
    }

    //just return the term, and not the fieldDateTime
    public String getExpiresTerm()
    {
        return (String)expireCB.getSelectedItem();
    }

    public Date getExpireDate()
    {
        // Null unless a GTD end date is set.
        Date date = null;
        if (expireCB.getGTDEndDate() != null) {
            date = expireCB.getGTDEndDate().getDate();
        }
        return date;
    }
    
    private static boolean isTargetExpireGtcGtdEnabled() {
        return UserData.getMasterUser().isFeatureEnabled(97);
    }

    private Vector<String> getExpireList()
    {
        // DAY is added first and so always sits at index 0, which resetPanelToDefaults and
        // setExpiresTermOrDate rely on when selecting index 0.
        Vector<String> expireCollection = new Vector<>();
        expireCollection.add("DAY");

        boolean enabled = isTargetExpireGtcGtdEnabled();
        // a modified target may already carry GTC/GTD
        if (enabled || createTargetDialog.isTargetModify()) {
            expireCollection.add("GTC");
            expireCollection.add("GTD");
        }

        return expireCollection;
    }

    //----------------------------------------
    // Action Listener to the term combo-box
    //----------------------------------------
    private class TermComboActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // Choosing GTD closes the popup and hands over to the combo's GTD handling, with the
            // target symbol for stock/futures and only the has-end-date flag for options; choosing
            // anything else clears the end date so getExpireDate does not return a stale date.
            Object obj = e.getSource();
            if (obj instanceof TermComboBox) {
                TermComboBox termComboBox = (TermComboBox)obj;

                if (termComboBox.isGTD()) {
                    termComboBox.hidePopup();
                    if (!isOptions()) {
                        termComboBox.setGTD(getTargetSymbolData(), true, (termComboBox.getGTDEndDate() != null));
                    }
                    else {
                        // for options, valid END DATE must be explicitly entered by user now, always allow canceling default dialog
                        termComboBox.setGTD((termComboBox.getGTDEndDate() != null));
                    }
                }
                else {
                    termComboBox.setGTDEndDate(null);
                }
            }
        }
    }
    
    private void initInternalNotes()
    {
        // The combo starts with general notes only (null urgency). The focus policy makes Tab move
        // from the combo to the text field inside the panel.
        internalNotesCB = new NotesComboBox();
        populateInternalNotesList(null);
        internalNotesCB.setPrototypeDisplayValue(DEFAULT_PROTOTYPE);
        
        internalNotesTF.setDocument(new LimitedLengthDocument(127));
        internalNotesTF.setColumns(20);
        
        internalNotesPanel = new JPanel(new FormLayout("fill:default:grow(20), fill:default:grow(80)", "fill:default"));
        internalNotesPanel.add(internalNotesCB, "1,1");
        internalNotesPanel.add(internalNotesTF, "2,1");
        
        ArrayList<Component> list = new ArrayList<>();
        list.add(internalNotesCB);
        list.add(internalNotesTF);
        CompListFocusTraversalPolicy policy = new CompListFocusTraversalPolicy(list);
        internalNotesPanel.setFocusTraversalPolicy(policy);
        internalNotesPanel.setFocusTraversalPolicyProvider(true);
    }
    
    private void initExternalNotes()
    {
        // External twin of initInternalNotes with the same layout, size limit and focus order.
        externalNotesCB = new NotesComboBox();
        populateExternalNotesList(null);
        externalNotesCB.setPrototypeDisplayValue(DEFAULT_PROTOTYPE);
        
        externalNotesTF.setDocument(new LimitedLengthDocument(127));
        externalNotesTF.setColumns(20);
        
        externalNotesPanel = new JPanel(new FormLayout("fill:default:grow(20), fill:default:grow(80)", "fill:default"));
        externalNotesPanel.add(externalNotesCB, "1,1");
        externalNotesPanel.add(externalNotesTF, "2,1");
        
        ArrayList<Component> list = new ArrayList<>();
        list.add(externalNotesCB);
        list.add(externalNotesTF);
        CompListFocusTraversalPolicy policy = new CompListFocusTraversalPolicy(list);
        externalNotesPanel.setFocusTraversalPolicy(policy);
        externalNotesPanel.setFocusTraversalPolicyProvider(true);
    }
    
    private void populateInternalNotesList(String urgencyDisplayName)
    {
        // keep the current prefix and text while the list is replaced
        String[] current = getInternalNoteParts();
    	// getNotesList also sets the combo's divider index to match the new model installed on the
    	// next line.
    	String[] notes = getNotesList(urgencyDisplayName, internalNotesCB);
        internalNotesCB.setModel(new DefaultComboBoxModel<String>(notes));
        setInternalNoteParts(current);
    }

    private void populateExternalNotesList(String urgencyDisplayName)
    {
        // keep the current prefix and text while the list is replaced
        String[] current = getExternalNoteParts();
    	String[] notes = getNotesList(urgencyDisplayName, externalNotesCB);
        externalNotesCB.setModel(new DefaultComboBoxModel<String>(notes));
        setExternalNoteParts(current);
    }
    
    private String[] getNotesList(String urgencyDisplayName, NotesComboBox notesCB)
    {
        // Builds the empty entry, then the urgency notes, then the general notes, and marks the
        // first general note for the divider line. For urgency notes A and B the list starts "",
        // A, B and the divider index is 3; with no general notes it falls back to -1, and a null
        // or empty urgency gives no urgency group.
        List<String> notesList = new ArrayList<>();
        notesList.add("");
        int dividerIndex = -1;
        if (!Strings.isNullOrEmpty(urgencyDisplayName)) {
            List<String> urgencyNotesList = OETargetUrgencyData.getSpecialInstructions(urgencyDisplayName);
            if (urgencyNotesList != null && !urgencyNotesList.isEmpty()) {
                notesList.addAll(urgencyNotesList);
                dividerIndex = notesList.size(); // index of first general note
            }
        }
        
        notesList.addAll(TargetNotes.getTargetNotesList(false));
        
        if (notesList.size() == dividerIndex) dividerIndex = -1; // empty second group
        notesCB.setDividerIndex(dividerIndex);
        
        String[] items = new String[notesList.size()];
        notesList.toArray(items);
        return items;
    }
    
    public void setInternalNotes(String notesString)
    {
        // Splits on the first ": ", so "Urgent: call desk" selects preset "Urgent" and puts "call
        // desk" in the text field; text without the separator goes entirely into the text field
        // and leaves the preset alone. Clearing the combo first makes it register a change even
        // when the same preset was already selected. Null input changes nothing.
        if (notesString != null) {
            String plainNotes = notesString;
            int seperatorIndex = notesString.indexOf(NOTES_SEPERATOR);
            if (seperatorIndex != -1) {
                String preSetNotes = notesString.substring(0, seperatorIndex);
                plainNotes = notesString.substring(seperatorIndex + NOTES_SEPERATOR.length());
                internalNotesCB.setSelectedItem(null);
                internalNotesCB.setSelectedItem(preSetNotes);
            }
            internalNotesTF.setText(plainNotes);
        }
    }
    
    public void setExternalNotes(String notesString)
    {
        if (notesString != null) {
            String plainNotes = notesString;
            int seperatorIndex = notesString.indexOf(NOTES_SEPERATOR);
            if (seperatorIndex != -1) {
                String preSetNotes = notesString.substring(0, seperatorIndex);
                plainNotes = notesString.substring(seperatorIndex + NOTES_SEPERATOR.length());
                externalNotesCB.setSelectedItem(null);
                externalNotesCB.setSelectedItem(preSetNotes);
            }
            externalNotesTF.setText(plainNotes);
        }
    }
    
    public String getInternalNotes()
    {
        // Reverses setInternalNotes: preset "Urgent" with text "x" gives "Urgent: x", the preset
        // alone gives "Urgent: ", the text alone gives "x", and both empty give null.
        StringBuilder builder = new StringBuilder();
        String notes = (String)internalNotesCB.getSelectedItem();
        if (notes != null && notes.length() > 0) {
            builder.append(notes).append(NOTES_SEPERATOR);
        }
        if (internalNotesTF.getText() != null && internalNotesTF.getText().length() > 0) {
            builder.append(internalNotesTF.getText());
        }
        if (builder.length() > 0) {
            return builder.toString();
        }
        return null;
    }
    
    public String getExternalNotes()
    {
        // Same joining as getInternalNotes, but null whenever external notes are disabled.
        if (allowExternalNotesFeature) {
            StringBuilder builder = new StringBuilder();
            String notes = (String)externalNotesCB.getSelectedItem();
            if (notes != null && notes.length() > 0) {
                builder.append(notes).append(NOTES_SEPERATOR);
            }
            if (externalNotesTF.getText() != null && externalNotesTF.getText().length() > 0) {
                builder.append(externalNotesTF.getText());
            }
            if (builder.length() > 0) {
                return builder.toString();
            }
        }
        return null;
    }
    
    private void setInternalNoteParts(String[] noteParts)
    {
        // restore internal notes from prefix/suffix parts
        if (noteParts != null) {
            String preSetNotes = noteParts[0];
            String plainNotes = noteParts[1];
            internalNotesCB.setSelectedItem(null);
            internalNotesCB.setSelectedItem(preSetNotes);
            internalNotesTF.setText(plainNotes);
        }
    }
    
    private void setExternalNoteParts(String[] noteParts)
    {
        // restore external notes from prefix/suffix parts
        if (noteParts != null) {
            String preSetNotes = noteParts[0];
            String plainNotes = noteParts[1];
            externalNotesCB.setSelectedItem(null);
            externalNotesCB.setSelectedItem(preSetNotes);
            externalNotesTF.setText(plainNotes);
        }
    }
    
    private String[] getInternalNoteParts()
    {
        // split internal notes into prefix/suffix, empty parts are null
        String[] parts = new String[2];
        String notes = (String)internalNotesCB.getSelectedItem();
        if (notes != null && notes.length() > 0) {
            parts[0] = notes;
        }
        else {
            parts[0] = null;
        }
        if (internalNotesTF.getText() != null && internalNotesTF.getText().length() > 0) {
            parts[1] = internalNotesTF.getText().trim(); // remove trailing/leading white space
        }
        else {
            parts[1] = null;
        }
        return parts;
    }
    
    private String[] getExternalNoteParts()
    {
        // split external notes into prefix/suffix, empty parts are null
        String[] parts = new String[2];
        String notes = (String)externalNotesCB.getSelectedItem();
        if (notes != null && notes.length() > 0) {
            parts[0] = notes;
        }
        else {
            parts[0] = null;
        }
        if (externalNotesTF.getText() != null && externalNotesTF.getText().length() > 0) {
            parts[1] = externalNotesTF.getText().trim(); // remove trailing/leading white space
        }
        else {
            parts[1] = null;
        }
        return parts;
    }

    public void setAccount(String accountName) {
        // Selection is by name with NONE_STRING as the fallback; clearing brokers and sub-accounts
        // are refreshed afterwards through invokeLater.
        accountCombo.setSelectedAccount(accountName, OrderEntryStrings.NONE_STRING);
        updateClearingBrokersLater();
        populateSubAccountComboLater();
    }

    //-------------------------------------------------------------------------
    public int getSelectedAccount()
    {
        // -1 when the selection is not an OEMessageAccount, such as the NONE entry, or when
        // reading its number throws.
        int accountNumber = -1;
        final Object obj = accountCombo.getSelectedItem();
        if (obj instanceof OEMessageAccount) {
            try {
                accountNumber = ((OEMessageAccount) obj).getAccountNumber();
            } catch (Exception e) {
            }
        }
        return accountNumber;
    }
    
    //-------------------------------------------------------------------------
    public class AccountNameComparator implements Comparator<Object>
    {
        public int compare(Object o1, Object o2)
        {
            // Both objects are cast to String and compared ignoring case, so "abc" sorts before
            // "ABD".
            String first = ((String) o1);
            String second = ((String) o2);

            return first.compareToIgnoreCase(second);
        }
    }

    private void initAccount()
    {
        // okEnabler and the ref-id refresher are item listeners; Swing notifies them for the
        // deselected and for the newly selected item, and only okEnabler filters for SELECTED, so
        // the ref-id list can be refreshed twice per account change.
        accountCombo.setRenderer(new AccountRenderer());
        accountCombo.setPrototypeDisplayValue("mmmmmmmmmm");        
        accountCombo.addItemListener(okEnabler);
        
        updateAccounts();
        
        accountCombo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                refIDCB.updateDefaultRefIDList(accountCombo.getSelectedAccount(),true);
            }
        });
    }

    /** Reloads the account list from the @link OEServerConnection object.
     */
    protected void updateAccounts()
    {
        // Read-only accounts are left out, a NONE entry is put first and the combo is made
        // editable; the default account is then chosen and entered-by reset to the logon user.
        List<OEMessageAccount> accountList = OEServerConnection.getAccountCollection().getAccountListMinusReadOnly();
        accountCombo.setData(accountList);
        accountCombo.insertItemAt(OrderEntryStrings.NONE_STRING, 0);
        initAccountComboWithDefault();
        accountCombo.setEditable(true);
        initEnteredBy();
    }
    
    /** Chose initial, non-empty value from accounts already selected by @link CreateTargetDialog. */
    protected void initAccountComboWithDefault()
    {
        // get default account name
        String defaultName = OrderEntryStrings.NONE_STRING;
        // The default name comes from the "otc" order default set's oe.account.name, NONE when
        // unset. If the dialog's selected accounts include it, that account is chosen; otherwise
        // the alphabetically first selected account ignoring case, so {"Zeta", "alpha"} picks
        // "alpha"; with none selected the combo is left alone. Clearing brokers and sub-accounts
        // refresh later in every case.
        OrderEntryDefaults defaults = OESettingsData.getDefaults();
        if (defaults != null) {
            defaultName = defaults.getOrderDefaultSet("otc").getProperty("oe.account.name", OrderEntryStrings.NONE_STRING);
        }
        Set<String>  accounts = createTargetDialog.getSelectedAccounts();
        if (accounts.contains(defaultName)) {
            accountCombo.setSelectedAccount(defaultName, OrderEntryStrings.NONE_STRING);
        }
        else if (!accounts.isEmpty()) {
            String[] names = accounts.toArray(new String[accounts.size()]);
            Arrays.sort(names, accountComparator);
            accountCombo.setSelectedAccount(names[0], OrderEntryStrings.NONE_STRING);
        }
        updateClearingBrokersLater();
        populateSubAccountComboLater();
    }

    public void setDefaultAccountName(final SymbolData symbolData){
        // Waits 200 ms, or 600 ms for options, on a java.util.Timer thread before resolving the
        // default account; the chosen name is applied on the Swing thread. With the fund feature
        // on, the current fund is passed as "targetFund" and the result arrives through a
        // callback. Null, empty or NONE results leave the current account selected.
        if(symbolData == null){
        	return;
        }
        
        int delay = 200;
        if (symbolData.isAnyOption()) {
            delay = 600;
        }

        // set the account with a delay so that the oe status is updated first
		final OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
        if (oeDefaults != null) {
    		new Timer().schedule(
    	        new TimerTask() {
    	            @Override
    	            public void run() {
    	        		OrderDefaultSet defaultSet = oeDefaults.getOrderDefaultSet(symbolData);
    	            	if (defaultSet != null) {
    	    				if (OECustomTargetTicketDefs.isAllowSchonfeldFund()) {
    	    					Map<String,Object> customMap = null;
    	    					String fund = getFund();
    	    					if (!Strings.isNullOrEmpty(fund)) {
    	    						customMap = new HashMap<>();
    	    						customMap.put("targetFund", fund);
    	    					}
    	    					CustomDefaultsUtil.getStringProperty(symbolData, oeDefaults, defaultSet, "oe.account.name", OrderEntryStrings.NONE_STRING, customMap, new RequestCompleteListener<String>() {
    								@Override
    								public void handleRequestComplete(String accountName, int ccode) 
    								{
                                        if (accountName != null && !accountName.isEmpty() && !accountName.equalsIgnoreCase(OrderEntryStrings.NONE_STRING)) {
    	            		    			    SwingUtilities.invokeLater(() -> accountCombo.setSelectedAccount(accountName, OrderEntryStrings.NONE_STRING));
    		            	    			}
    								}
    	    					});
    	    				}
    	    				else {
    	            			String accountName = CustomDefaultsUtil.getStringProperty(symbolData, oeDefaults, defaultSet, "oe.account.name", OrderEntryStrings.NONE_STRING);
    	            			if (accountName != null && !accountName.isEmpty() && !accountName.equalsIgnoreCase(OrderEntryStrings.NONE_STRING)) {
    	    					    SwingUtilities.invokeLater(() -> accountCombo.setSelectedAccount(accountName, OrderEntryStrings.NONE_STRING));
    	            			}
    	    				} 	    					
    	            	}
    	            }
    	    	}, delay);
			}
        }

    private void initRefID()
	{
        // The default for the current target symbol is selected when one exists; whether users may
        // type their own ref id comes from OERefIDsData.
        String defaultRefID = OERefIDsData.getDefaultID(this.getTargetSymbolData()); // initial startup uses symbol if it exists
        if (defaultRefID != null) {
            refIDCB.setSelectedItem(defaultRefID);
        }
        
        refIDCB.setEditable(OERefIDsData.isEditableCB());
	        
	    refIDCB.setPrototypeDisplayValue("mmmmmmmm");
	}

	public String getRefIDText()
	{
		return (String) refIDCB.getSelectedItem();
	}
	
	public void setRefID(String refIDText) 
	{
        // Blank input selects the first entry. Otherwise the combo is made editable for the moment
        // so any value can be selected, the value is added unless present ignoring case (so "r1"
        // is not added beside "R1"), and the previous editability is restored.
        if (refIDText == null || refIDText.isEmpty()) {
			refIDCB.setSelectedIndex(0);
		}
		else {
            // for NJComboBox the "isEditable" behaves differently from JComboBox
            boolean isEditable = refIDCB.isEditable();
            if(refIDCB instanceof NJComboBox) {
            	isEditable = refIDCB.isEditableComboBox();
            }
            refIDCB.setEditable(true);
            
            boolean add = true;
			for (int count = 0; count < refIDCB.getItemCount(); count++) {
			    if (refIDText.equalsIgnoreCase(refIDCB.getItemAt(count))) {
    				add = false;
			        break;
			    }
			}
			if (add) refIDCB.addItem(refIDText);
			
			refIDCB.setSelectedItem(refIDText);

			refIDCB.setEditable(isEditable);
		}
	}
	
	public void setRefID(SymbolData symbolData)
	{
	    setRefID(symbolData, null);
	}
	
    /**
     * Sets the default ref id for this symbol after a short delay.
     * 
     * @param symbolData
     * @param underlier - null by default
     */
	public void setRefID(SymbolData symbolData, SymbolData underlier)
	{
        // symbolData must be non-null. After 200 ms, or 600 ms for options, a timer thread looks
        // up the ref id for the symbol and optional underlier and passes it to the InvokeLater
        // helper for selection; a null ref id leaves the selection alone.
        int delay = 200;
        if (symbolData.isAnyOption()) {
            delay = 600;
        }

        // set the ref id with a delay so that the oe status is updated first
        final OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
        if (oeDefaults != null) {
    		new Timer().schedule(
    	        new TimerTask() {
    	            @Override
    	            public void run() {
    	        		OrderDefaultSet defaultSet = oeDefaults.getOrderDefaultSet(symbolData);
    	            	if (defaultSet != null) {
    	                    String refID = OESettingsData.getRefID(symbolData, underlier);
                    		if (refID != null) {
                    		    new InvokeLater(refID) {
                                    public void run() {
            	    					refIDCB.setSelectedItem(refID);
                    		    	}
                    		    }.invoke();
                    		}
    	            	}
    	            }
    	        }, delay);
        }
	}
	
    private void initUserNameRefStrategyRef()
    {
    	// The combo gets its own copy of the base list, so later model swaps do not touch
    	// userNameRefOrigList; both ref combos are sized to eight editor columns.
    	List<String> list = OERefIDsData.getUserNameRefs();
    	userNameRefOrigList.clear();
    	if (list != null) {
    		userNameRefOrigList.addAll(list);
    	}
        userNameRefCB = new JComboBox<>(new Vector<>(userNameRefOrigList));
        userNameRefCB.addItemListener(okEnabler);
        userNameRefCB.setPrototypeDisplayValue("mmmmmmmm");
        strategyRefCB.setPrototypeDisplayValue("mmmmmmmm");
        NSwingUtils.setComboBoxEditorColumns(userNameRefCB, DEFAULT_PROTOTYPE.length());
        NSwingUtils.setComboBoxEditorColumns(strategyRefCB, DEFAULT_PROTOTYPE.length());
    }
    
    public String getUserNameRefText()
    {
        return (String) userNameRefCB.getSelectedItem();
    }
    
    protected void setUserNameRefText(String item, boolean addIfNotPresent)
    {
    	// With base list ["B", "A"], item "C" and addIfNotPresent true, the model holds A, B and C
    	// ordered by StringComparator and "C" is selected; with false, "C" is not in the model,
    	// nothing matches and the selection stays empty. If nothing matches and the list holds one
    	// entry, that entry is selected.
    	List<String> list = new Vector<>(userNameRefOrigList);
    	if (!userNameRefOrigList.contains(item) && addIfNotPresent) list.add(item);
		Collections.sort(list, new StringComparator());
		userNameRefCB.setModel(new DefaultComboBoxModel<>(list.toArray(new String[0])));
		userNameRefCB.setSelectedIndex(-1);//force setSelectedItem to validate
		userNameRefCB.setSelectedItem(item);
		if (userNameRefCB.getSelectedIndex() == -1 && list.size() == 1) {
			userNameRefCB.setSelectedIndex(0);
		}
    }
    
    public void setStrategyRefText(String value)
    {
    	strategyRefCB.setSelectedItem(value);
    }

    public String getStrategyRefText()
    {
        return strategyRefCB.getSelectedStrategyRef();
    }

	private void initCustomTargetFields()
    {
        // Each custom field gets a LimitedLengthDocument of 31.
        customTargetField1TF.setDocument(new LimitedLengthDocument(31));
        customTargetField2TF.setDocument(new LimitedLengthDocument(31));
        customTargetField3TF.setDocument(new LimitedLengthDocument(31));
        customTargetField4TF.setDocument(new LimitedLengthDocument(31));
        customTargetField5TF.setDocument(new LimitedLengthDocument(31));
    }
    
    public void setTargetCustomText1(String value)
    {
        customTargetField1TF.setText(value);
    }
    
    public void setTargetCustomText2(String value)
    {
        customTargetField2TF.setText(value);
    }
    
    public void setTargetCustomText3(String value)
    {
        customTargetField3TF.setText(value);
    }
    
    public void setTargetCustomText4(String value)
    {
        customTargetField4TF.setText(value);
    }
    
    public void setTargetCustomText5(String value)
    {
        customTargetField5TF.setText(value);
    }
    
    public String getCustomTargetField1Text()
    {
        return customTargetField1TF.getText();
    }
    
    public String getCustomTargetField2Text()
    {
        return customTargetField2TF.getText();
    }
    
    public String getCustomTargetField3Text()
    {
        return customTargetField3TF.getText();
    }
    
    public String getCustomTargetField4Text()
    {
        return customTargetField4TF.getText();
    }
    
    public String getCustomTargetField5Text()
    {
        return customTargetField5TF.getText();
    }
    
    private void initBrokerRoutePanel() {
        // The route panel is told whether the destination field is in the layout, then loaded with
        // an empty route.
        brokerRoutePanel.setDestinationLayoutFieldUsed(isLayoutFieldUsed("field.target.destination"));
        brokerRoutePanel.loadFrom(new TargetBrokerRoutePanel.TargetBrokerRoute());
    }
    
   public void setBrokerRouteSymbolData(SymbolData sd) {
       brokerRoutePanel.setSymbolData(sd);
   }

    public TargetBrokerRoutePanel.TargetBrokerRoute getTargetBrokerRoute() {
        // Builds a fresh route object from the panel each call; the destination, strategy and
        // parameter getters below each take their own snapshot.
        TargetBrokerRoutePanel.TargetBrokerRoute route = new TargetBrokerRoutePanel.TargetBrokerRoute();
        brokerRoutePanel.saveTo(route);
        return route;
    }
    
    public void setTargetBrokerRoute(TargetBrokerRoutePanel.TargetBrokerRoute route) {
        brokerRoutePanel.loadFrom(route);
    }
    
    public String getTargetDestination() {
        TargetBrokerRoutePanel.TargetBrokerRoute route = getTargetBrokerRoute(); 
        return route != null ? route.getDestinationName() : null;
    }
    
    public String getTargetStrategy() {
        TargetBrokerRoutePanel.TargetBrokerRoute route = getTargetBrokerRoute(); 
        return route != null ? route.getStrategyName() : null;
    }

    public String getTargetParameters() {
        TargetBrokerRoutePanel.TargetBrokerRoute route = getTargetBrokerRoute(); 
        return route != null ? route.getParameterPipedString() : null;
    }
    
    /**
     * Shows whole-number quantities through a DecimalFormat, parses typed text loosely, and
     * filters keystrokes through QuantityDocument.
     */
    protected class TargetSizeField extends JTextField implements FocusListener
    {
        private final DecimalFormat formatter = new DecimalFormat();
        
 		public TargetSizeField()
        {
        	setDocument(new QuantityDocument());//input filtration
            addFocusListener(this);
            // The oe.view.numeric.format.group.separator preference picks grouping: 1234567 shows
            // as "1,234,567" when it is on (the default) and "1234567" when off. If reading the
            // preference throws, the formatter keeps its default pattern.
            try {
            	// format quantity w/o "," group separator if configured
            	boolean useGroupSep = OESettingsData.getDefaults().getBooleanProperty(null, "oe.view.numeric.format.group.separator", true);
            	if (useGroupSep) {
            		formatter.applyPattern("###,###;-###,###");
            	}
            	else {
            		formatter.applyPattern("######;-######");
            	}
            }
            catch (Exception noFilter) {
            }
        }

        public void setText(String text)
        {
            setValuePrivate(text);
        }

        public void setValue(Object value)
        {
            setValuePrivate(value);
        }
        
        private void setValuePrivate(Object value)
        {
            // Null clears the field without an action event. Any other value is parsed and
            // reformatted, e.g. "1500" shows as "1,500", while a value that does not parse clears
            // the field; both of those cases then fire an action event, and exceptions are logged.
            if (value == null) {
                super.setText(null);
                return;
            }
            try {
                Integer number = toIntegerValue(value);
                if (number != null) {
                    String formatted = formatter.format(number);
                    super.setText(formatted);
                }
                else {
                    super.setText(null);
                }
                fireActionPerformed();
            }
            catch (Exception e) {
                StringOut.println("Unable to set target size value to: " + value.toString(), e);
            }
        }

        public Integer getValue() {
           // Null when the field is empty or cannot be parsed.
           return toIntegerValue(getText());
        }

        public int getQuantity(int defaultValue) {
            int qty = defaultValue;
            Integer value = toIntegerValue(getText());
            if (value != null) {
                qty = value.intValue();
            }
            return qty;
        }

		//-----------------------------------------------------------
		// FocusListener implementation
		//-----------------------------------------------------------

		public void focusGained(FocusEvent e)
		{
		    selectAll();
		}
		
		public void focusLost(FocusEvent e)
		{
            setValuePrivate(getText());
		}
		
		private Integer toIntegerValue(Object value)
		{
			// Integers pass through and other Numbers are narrowed with intValue. Text is tried
			// with the default-locale NumberFormat, then this field's formatter, then
			// Integer.parseInt. NumberFormat parses a leading number, so "12abc" gives 12, and
			// decimals are truncated ("2.7" becomes 2 where '.' is the decimal separator). Results
			// are narrowed to int, so only values inside the int range come back unchanged.
			Integer number = null;
			if (value != null) {
			    if (value instanceof Integer) {
			        number = (Integer) value;
			    }
			    else if (value instanceof Number) {
			        int i = ((Number) value).intValue();
			        number = Integer.valueOf(i);
			    }
			    else {
				    String text = value.toString();
				    if (text != null && text.length() > 0) {
	                    try {
                            number = NumberFormat.getInstance().parse(text).intValue();
	                    }
	                    catch (Exception numberEx) {
	                        // might be another format
	                        try {
	                            number = formatter.parse(text).intValue();
	                        }
	                        catch (Exception formatEx) {
	                            try {
                                    int num = Integer.parseInt(text);
                                    number = num;
	                            }
	                            catch (Exception intEx) {
	                                StringOut.println("Unable to parse value as an Integer, " + text);
	                            }
	                        }
	                    }
				    }
			    }
			}
			return number;
		}
    }

    /**
     * Accepts digits, commas and dots, and turns a typed comma, or k and m when quick entry is
     * off, into a times-1000 multiplier that also moves focus to the next field.
     */
    private class QuantityDocument extends PlainPatternDocument {

		private static final long serialVersionUID = 423706466949297716L;
		private static final String QUANTITY_PATTERN = "^[\\d,.]*$";

		public QuantityDocument() {
            super();
            setPattern(QUANTITY_PATTERN);
        }
        
        public void insertString(int nOffset, String szInserted, AttributeSet attribSet) throws BadLocationException
        {
            // Empty inserts are ignored.
            if (szInserted == null || szInserted.length() == 0) return ;
            
            boolean isAllowed = isPatternMatch(szInserted);
            
            // autotab after a "," or "k"/"m" quantity multiplier entry
            boolean doAutotab = false;

                // Only a single typed character matches here; pasted text such as "5k" falls
                // through to the pattern check. With "5" in the field, typing "k" or "," makes it
                // "5000" and tabs on; "m" multiplies by 1000 as well unless the brand check in
                // CompanyBrand returns true, in which case it only tabs on.
                if (szInserted.equalsIgnoreCase(",") || (!isQuickEntryEnabled && (szInserted.equalsIgnoreCase("m") || szInserted.equalsIgnoreCase("k")))) {
                try {
                    // An empty or unparseable field swallows the key without changing anything.
                    if (quantityTF.getValue() == null) return;

                    long quantity = quantityTF.getQuantity(0);
                    if (szInserted.equalsIgnoreCase(",") || szInserted.equalsIgnoreCase("k")) {
                        quantity *= 1000;
                    }
                    else if (szInserted.equalsIgnoreCase("m") && !CompanyBrand.isSAC()) {
                        quantity *= 1000;
                    }
                    doAutotab = true;
                    
                    szInserted = null;
                    String quantityStr = Long.toString(quantity);                   
                    // replace goes back through this insertString with the plain digit string,
                    // which the pattern accepts; grouping comes back when focus leaves and
                    // setValuePrivate reformats the text.
                    super.replace(0, super.getLength(), quantityStr, attribSet);
                }
                catch (NumberFormatException e2) {
                    // nothing
                }
            }
                
            // Focus moves through the dialog's nextFocusHelper, starting from its current focus
            // owner.
            if (doAutotab) {
                final Component component = createTargetDialog.getFocusOwner();
                if (component != null) {
                    Component nextComp = createTargetDialog.nextFocusHelper(component);
                    if (nextComp != null) {
                        nextComp.requestFocus();
                    }
                }
            }
            else if (isAllowed)
            {
                super.insertString(nOffset, szInserted, attribSet);            
            }
            else if (isQuickEntryEnabled) {
                // give keystroke to field w/ next focus
                final Component component = createTargetDialog.getFocusOwner();
                if (component != null) {
                    Component nextComp = createTargetDialog.nextFocusHelper(component);
                    if (nextComp != null) {
                        if (nextComp instanceof JTextField) {
                            final JTextField textField = (JTextField) nextComp;
                            Document doc = textField.getDocument();
                            if (doc instanceof PlainPatternDocument) {
                                if (((PlainPatternDocument) doc).isPatternMatch(szInserted)) {
                                    nextComp.requestFocus();
                                    textField.setText(szInserted);
                                    
                                    // adjust cursor position
                                    textField.addFocusListener(new FocusListener() {
                                        public void focusGained(FocusEvent fe) {
                                            textField.setCaretPosition(textField.getDocument().getLength());
                                            textField.removeFocusListener(this);
                                        }
                                        public void focusLost(FocusEvent fe) {}
                                    });
                                }
                                else {
                                    // ignore
                                    Toolkit.getDefaultToolkit().beep();
                                }
                            }
                            else {
                                nextComp.requestFocus();
                                textField.setText(szInserted);
                                                                
                                // adjust cursor position
                                textField.addFocusListener(new FocusListener() {
                                    public void focusGained(FocusEvent fe) {
                                        textField.setCaretPosition(textField.getDocument().getLength());
                                        textField.removeFocusListener(this);
                                    }
                                    public void focusLost(FocusEvent fe) {}
                                });
                            }
                        }
                        else {
                            nextComp.requestFocus();
                        }
                    }
                }
            }
        }
    }
    
    /**
     * The pattern must match the whole inserted string, not the resulting document; with no
     * pattern set, or for null or empty text, every insert is accepted.
     */
    protected class PlainPatternDocument extends PlainDocument
    {
		private static final long serialVersionUID = 4526269824397191076L;
		private Pattern pattern;
        
        public void setPattern(String patternRegex)
        {
        	pattern = Pattern.compile(patternRegex);
        }
        
        public Pattern getPattern()
        {
            return pattern;
        }
        
        public boolean isPatternMatch(String text)
        {
            if (pattern == null) return true;
            if (text == null || text.length() == 0) {
                return true;
            }    
            return pattern.matcher(text).matches();
        }
    }

    private void initSideComboBox()
    {
        // Starts on the dialog's quick order type, so createTargetDialog must be non-null.
        sideComboBox.setSelectedItem(createTargetDialog.getQuickOrderType());//set default value
        sideComboBox.addItemListener(okEnabler);
    }
    
    public TargetTradeType getTargetSide()
    {
        return (TargetTradeType)sideComboBox.getSelectedItem();
    }

    public void setTargetSide(TargetTradeType quickOrderType) {
        sideComboBox.setSelectedItem(quickOrderType);
    }

    private Color getSideBgColor(TargetTradeType selectedSide)
    {
        // Gray background when no side is given; otherwise the look-and-feel order colors for the
        // side's order-entry message id. getSideFgColor follows the same rule with black.
        Color color = Color.gray;
        if (selectedSide != null) {
            color = LAFSettings.getOrderColors().getTradeButtonBgColor(selectedSide.getOEMessageId());
        }
        return color;
    }
    
    private Color getSideFgColor(TargetTradeType selectedSide)
    {
        Color color = Color.black;
        if (selectedSide != null) {
            color = LAFSettings.getOrderColors().getTradeButtonFgColor(selectedSide.getOEMessageId());
        }
        return color;
    }
    
    //----------------------------------------------------------------------------
    protected final class SideComboBox extends JComboBox<TargetTradeType>
    {
        /**
         * Hidden combo holding every TargetTradeType, used only to measure a width that fits all
         * of them even when fewer sides are available.
         */
        @SuppressWarnings("unchecked")
		private JComboBox<TargetTradeType> allSideComboBox = new JComboBox<>(TargetTradeType.values());
		/**
		 * Stays -1 until setFont has measured; getPreferredSize ignores non-positive values.
		 */
		private int allSidesWidth = -1;
        
        public SideComboBox()
        {
            // Items come from getAvailableSides, called while the outer panel is still being
            // constructed.
            super(getAvailableSides());

            setRenderer(new SideComboBoxRenderer());
            setKeySelectionManager(new SideKeySelectionManager());
        }
        
        boolean hasTradeTypeSelected()
        {
            // NONE counts as no side chosen.
            TargetTradeType ttype = (TargetTradeType) getSelectedItem();
            return ttype != null && ttype != TargetTradeType.NONE;
        }

        // ensure width is wide enough for every trade type
        
        @Override
        public void setFont(Font font) {
            // setFont can be called by the JComboBox constructor before allSideComboBox is
            // assigned, hence the null check; each font change remeasures the widest side and adds
            // 10 scaled pixels.
            super.setFont(font);
            if (allSideComboBox != null && allSideComboBox != this) {
                // add 10 to allow selected items to be more visibly distinct from unselected items
                allSideComboBox.setFont(font);
                Dimension prefAll = allSideComboBox.getPreferredSize();
                allSidesWidth = prefAll.width + ScaleUtil.deriveSize(10);
            }
        }
        
        @Override
        public Dimension getPreferredSize() {
            Dimension pref = super.getPreferredSize();
            if (allSidesWidth > 0 && allSidesWidth > pref.width) {
                pref.width = allSidesWidth;
            }
            return pref;
        }
        
        @Override
        public Dimension getMinimumSize() {
            // Minimum equals preferred, so layouts cannot squeeze the side combo narrower than the
            // widest side.
            return getPreferredSize();
        }
        
        //------------------------------------------------------------------------
        private class SideKeySelectionManager implements KeySelectionManager
        {
            // to first hit of KeyStroke
            public int selectionForKey(char aKey, ComboBoxModel model)
            {
                // Keys map to sides: space to NONE, b to BUY, s to SELL, c to COVER, h or t to
                // SHORT, in either case. The result is that side's index in the current model, or
                // -1 for other keys or sides the model lacks, so 'T' on a model without SHORT
                // returns -1.
                int rValue = -1;
                int modelSize = model.getSize();
                TargetTradeType tradeTypeToFind = null;
                switch (aKey)
                {
                    case ' ':
                        tradeTypeToFind = TargetTradeType.NONE;
                        break;
                        
                    case 'b':
                    case 'B':
                        tradeTypeToFind = TargetTradeType.BUY;
                        break;
                    
                    case 's':
                    case 'S':
                        tradeTypeToFind = TargetTradeType.SELL;
                        break;
                    
                    case 'c':
                    case 'C':
                        tradeTypeToFind = TargetTradeType.COVER;
                        break;
                    
                    case 'h':
                    case 'H':
                    case 't':
                    case 'T':
                        tradeTypeToFind = TargetTradeType.SHORT;
                        break;

                    default:
                        break;
                }
                if (tradeTypeToFind != null) {
                    for (int index = 0; index < modelSize; index++) {
                        if (model.getElementAt(index) == tradeTypeToFind) {
                            rValue = index;
                            break;
                        }
                    }
                }
                return rValue;
            }
        }
        
        /**
         * Colors each list cell with its side's trade colors and outlines the highlighted cell.
         */
        private class SideComboBoxRenderer extends DefaultListCellRenderer
        {
            private Border origBorder = null;
            private Border emptyBorder = null;
            private Border selectedBorder = null;
            private Color tradeColor = null;
            private int index = -1;
            
            public SideComboBoxRenderer()
            {
                // The two borders take the same space, 2 pixels top and bottom and 3 left and
                // right (matte 2 and 1 plus padding 0 and 2), so highlighting a cell does not
                // shift its text.
                Color bcolor = LAFSettings.getLabelFgColor();
                selectedBorder = BorderFactory.createCompoundBorder(
                        BorderFactory.createMatteBorder(2, 1, 2, 1, bcolor),
                        BorderFactory.createEmptyBorder(0, 2, 0, 2));
                emptyBorder = BorderFactory.createEmptyBorder(2, 3, 2, 3);
                
                setBorder(emptyBorder);
            }
            
            /**
             *  Renders a trade type cell using the trade type's background and
             *  foreground colors; the closed combo (index < 0) uses the
             *  standard control background.
             */
            public Component getListCellRendererComponent(JList list, Object value,
                                                          int index, boolean isSelected,
                                                          boolean cellHasFocus)
            {
                String viewString = ((value == null) ? "" : (value.toString()));
                this.index = index;
                
                TargetTradeType targetTradeType = null;
                if (value instanceof TargetTradeType) {
                    targetTradeType = (TargetTradeType)value;
                }
                
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);                
                
                // The first border the default renderer sets is kept and reused for the closed
                // combo cell, whose index is below 0.
                if (origBorder == null) {
                    origBorder = getBorder();
                }
                
                if (index < 0) {
                    setBorder(origBorder);
                }
                else if (!isSelected) {
                    setBorder(emptyBorder);
                }
                else {
                    setBorder(selectedBorder);
                }
                
                // Cells without a trade type use the list background with black text; the closed
                // combo shows the control color while keeping the side's foreground.
                Color tradeFg = null;
                if (targetTradeType != null) {
                    tradeColor = getSideBgColor(targetTradeType);
                    tradeFg = getSideFgColor(targetTradeType);
                } 
                else {
                    tradeColor = list.getBackground();
                    tradeFg = Color.BLACK;
                }
                setForeground(tradeFg);
                
                if (index < 0) {
                    // standard color for closed combo
                    setOpaque(true);
                    setBackground(UIManager.getColor("control"));
                } 
                else {
                    // list item
                    setOpaque(true);
                    setBackground(tradeColor);
                }
                

                Font font = list.getFont();
                setFont(font);

                setText(viewString);
                
                return this;
            }
            
            //Overridden to paint a focus border for the system look and feel.
            @Override
            public void paint(Graphics g)
            {
                super.paint(g);
                
                // special focus border for system cross platform laf
                if (hasFocus() && !isPopupVisible() && LAFSettings.isSystemLookAndFeel()) {
                    Graphics2D g2d = (Graphics2D) g;
                    // paint focus border first thing after super so it is not covered by any background
                    Rectangle2D rectangle = new Rectangle2D.Double(0., 0., getWidth() - 1, getHeight() - 1);
                    g2d.setColor(getForeground());
                    g2d.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, new float[] { 1.0f }, 0.0f));
                    g2d.draw(rectangle);
                }
            }
            
            /**
             * The side color is filled on a copy of the graphics, so clip and color changes do not
             * reach super.paintComponent, which then draws the text on top; under the Nimbus look
             * and feel the fill is clipped and inset by one pixel.
             */
            @Override
            public void paintComponent(Graphics g) {
                Graphics2D g2d = (Graphics2D) g.create();
                int w = getWidth();
    			int h = getHeight();
                g2d.setColor(tradeColor);
                
                if (LAFSettings.isNimbusLookAndFeel()) {
                    if (index < 0) {
                        // beware of combo-box button bounds
                        Shape clip = new Rectangle2D.Float(0, 0, w + 1, h);
                        g2d.setClip(clip);
                        g2d.fillRect(1, 1, w + 10, h - 2);
                    }
                    else {
                        // task: preserve outline rect
                        Shape clip = new Rectangle2D.Float(0, 0, w,  h);
                        g2d.clip(clip);
                        g2d.fillRect(1, 1, w - 2, h - 2);
                    }
                }
                else {
                    g2d.fillRect(0, 0, w, h);
    			}
    			
                g2d.dispose();
                super.paintComponent(g);
            }
        }
    }


    /**
     * Every listener method forwards to the dialog's OK-button check; item events count only when
     * an item becomes SELECTED, so one selection change triggers one check instead of two.
     */
    protected class OKEnabler implements ItemListener, ActionListener, DocumentListener, KeyListener
    {
        //-----------------------------------------------------------
        // ItemListener implementation
        //-----------------------------------------------------------
        public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                updateOKButtonState();
            }

        }
        public void actionPerformed(ActionEvent e)
        {
            updateOKButtonState();
        }

        //-----------------------------------------------------------
        // DocumentListener implementation
        //-----------------------------------------------------------
        public void changedUpdate(DocumentEvent e)
        {
            updateOKButtonState();
        }
        public void insertUpdate(DocumentEvent e)
        {
            updateOKButtonState();
        }
        public void removeUpdate(DocumentEvent e)
        {
            updateOKButtonState();
        }

        public void keyPressed(KeyEvent e)
        {
            updateOKButtonState();
        }

        public void keyReleased(KeyEvent e)
        {
            updateOKButtonState();
        }

        public void keyTyped(KeyEvent e)
        {
            updateOKButtonState();
        }

        public void updateState()
        {
            updateOKButtonState();
        }
        
        private void updateOKButtonState()
        {
            // Does nothing when the panel has no dialog.
            if (createTargetDialog != null) {
                createTargetDialog.updateOKButtonState();
            }
        }
    }

    protected void layoutCustomTicket(JPanel mainTicketPanel, Map<String, OECustomTicketLayoutField> layoutComponentMap)
    {
        // prevent hidden data from interfering with ticket layout
        mainTicketPanel.removeAll();

        Map<String, OECustomTicketLayoutField> comps = layoutComponentMap;

        customTicket.applyCustomLabels(comps);

        JPanel fieldsPanel = customTicket.layoutTicket(comps);
        JPanel buttonsBar = customTicket.layoutButtonBar(comps);
        // task: always make fields and button bar stretch to full dialog width
        fieldsPanel.setMinimumSize(new Dimension(ScaleUtil.deriveSize(100), ScaleUtil.deriveSize(20)));
        if (buttonsBar != null) {
            buttonsBar.setMinimumSize(new Dimension(ScaleUtil.deriveSize(100), ScaleUtil.deriveSize(20)));
        }

        CellConstraints cell = new CellConstraints();

        // insert 3dlu wrapper panel just inside tab panel insets in order to avoid changing properties of fieldsPanel layout and components
        JPanel fieldsPanelWithInsets = new JPanel(new FormLayout("3dlu, fill:default:grow, 3dlu", "1dlu, pref, 2dlu"));
        fieldsPanelWithInsets.add(fieldsPanel, cell.xy(2, 2));

        JPanel ticketPanel = null;
        //ticket (Fields panel and Button bar)
        if (buttonsBar != null) {
            ticketPanel = new JPanel(new FormLayout("fill:default:grow", "pref, 3dlu, pref"));
            ticketPanel.add(fieldsPanelWithInsets, cell.xy(1, 1));
            ticketPanel.add(buttonsBar, cell.xy(1, 3));
        }
        else {
            ticketPanel = new JPanel(new FormLayout("fill:default:grow", "pref, 3dlu"));
            ticketPanel.add(fieldsPanelWithInsets, cell.xy(1, 1));
        }

        customTicket.setFocusPolicy(ticketPanel, comps);
        customTicket.applyFieldPropertySettings(comps);

        mainTicketPanel.setLayout(new FormLayout("fill:default:grow", "pref"));
        mainTicketPanel.add(ticketPanel, cell.xy(1, 1));
    }

    public void setQuantityFocus()
    {
        quantityTF.requestFocusInWindow();
    }

    protected Component getInitialFocusField(Map<String, OECustomTicketLayoutField> layoutComponentMap) {
        // Modify mode focuses quantity. Otherwise the custom focus order is tried, then the
        // default order, taking the first focusable mapped component and skipping the side combo
        // once a side is chosen. If neither yields one, the side combo is used when its selection
        // is NONE, else the quantity field.
        Component focusComp = null;
        if (isModifyTarget()) {
            return quantityTF;
        }
        if (customTicket != null) {
            if (customTicket.isUseCustomFocusOrder()) {
                List<String> keys = customTicket.getFocusOrderKeys();
                if (keys != null && !keys.isEmpty()) {
                    for (int index = 0; index < keys.size(); index++) {
                        Component comp = getComponentForKey(layoutComponentMap, keys.get(index));
                        // sideComboBox may not be first focus element if user selection previously made
                        if (comp != null && comp.isFocusable() && (comp != sideComboBox || (comp == sideComboBox && !sideComboBox.hasTradeTypeSelected()))) {
                            focusComp = comp;
                            break;
                        }
                    }
                }
            }
            if (focusComp == null) {
                List<String> keys = customTicket.getDefaultFocusOrderKeys();
                if (keys != null && !keys.isEmpty()) {
                    for (int index = 0; index < keys.size(); index++) {
                        Component comp = getComponentForKey(layoutComponentMap, keys.get(index));
                        // sideComboBox may not be first focus element if user selection previously made
                        if (comp != null && comp.isFocusable() && (comp != sideComboBox || (comp == sideComboBox && !sideComboBox.hasTradeTypeSelected()))) {
                            focusComp = comp;
                            break;
                        }
                    }
                }
            }
        }
        if (focusComp == null) {
            if (sideComboBox.getSelectedItem() == TargetTradeType.NONE) {
                focusComp = sideComboBox;
            }
            else {
                focusComp = quantityTF;
            }
        }
        return focusComp;
    }
    
    protected Component getComponentForKey(Map<String, OECustomTicketLayoutField> layoutComponentMap, String key) {
        // Null for a null key, an unmapped key, or a field without a focus component.
        Component comp = null;
        if (key != null) {
            OECustomTicketLayoutField field = layoutComponentMap.get(key);
            if (field != null) {
                comp = field.getFocusComponent();
            }
        }
        return comp;
    }
    
    protected boolean hasButtonBar() {
        boolean hasButtonBar = false;
        if (customTicket != null) {
            hasButtonBar = customTicket.hasButtonBar();
        }
        return hasButtonBar;
    }
    
    protected boolean isLayoutFieldUsed(String layoutFieldKey) {
        // With no custom ticket every key counts as used, which wires all the layout-dependent
        // listeners.
        boolean used = true;
        if (customTicket != null) {
            used = customTicket.containsFieldKey(layoutFieldKey);
        }
        return used;
    }
	
	/**
	 * Notes combo that draws a divider line above the first general note; -1 means no divider.
	 */
	private class NotesComboBox extends NJComboBox<String> {
		
	    int dividerIndex = -1;
	    
		NotesComboBox() {
			super();
			setRenderer(new MyCBRenderer());
		}
		
		public void setDividerIndex(int dividerIndex) {
		    this.dividerIndex = dividerIndex;
		}
		
		private class MyCBRenderer extends DefaultListCellRenderer {
		    Border dividerBorder = BorderFactory.createCompoundBorder(
		                                  BorderFactory.createMatteBorder(1, 0, 0, 0, LAFSettings.getTextFgColor()),
		                                  BorderFactory.createEmptyBorder(1, 3, 1, 3));
		    Border emptyBorder = BorderFactory.createEmptyBorder(1, 3, 1, 3);
	        /**
	         * The entry at dividerIndex gets a top line in the text color, all other entries get
	         * matching padding, and every rendered cell follows the combo's enabled state.
	         */
	        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
	        	// Ensure we have something to render or the highlight will not be there
				if (value instanceof String) {
					String note = (String) value;
					if (note.isEmpty()) {
						value = " ";
					}
				}
        		JComponent comp = (JComponent) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        		// show where the urgency note group ends with a divider line
        		if (dividerIndex == -1 || index != dividerIndex) {
	                comp.setBorder(emptyBorder);
        		}
        		else {
        		    comp.setBorder(dividerBorder);
        		}
        		comp.setEnabled(NotesComboBox.this.isEnabled());
        		return comp;
        	}
	    }
	}
	
	//----------------------------------------PMS Pre-trade Compliance Plugin------------------------------------------------------]
	public static boolean supportPMSCompliancePlugin()
	{
	    // True when the entitlements allow pre-trade compliance checks; without it
	    // initPMSCompliancePlugin creates nothing.
	    return PMSComplianceEntitlements.supportsPMSComplianceCheck();
	}
	
	void initPMSCompliancePlugin()
	{
	    // The package-level PMS methods here delegate to the compliance manager.
	    pmsComplianceManager.initPMSCompliancePlugin();
	}
	
	PMSComplianceOrderPlugin getPMSCompliancePlugin() 
	{
	    return pmsComplianceManager.pmsCompliancePlugin;
	}
	
	void updatePMSCompliancePlugin() 
	{
	    pmsComplianceManager.updatePMSCompliancePlugin();
	}
	void setPMSComplianceParams(String complianceParams) 
	{
	    pmsComplianceManager.setPMSComplianceParams(complianceParams);
	}
	void setPMSComplianceUuid(String complianceUuid) 
	{
	    pmsComplianceManager.setPMSComplianceUuid(complianceUuid);
	}
	String getPMSComplianceParams() 
	{
	    return pmsComplianceManager.getPMSComplianceParams();
	}
	String getPMSComplianceUuid() 
	{
	    return pmsComplianceManager.getPMSComplianceUuid();
	}

		//----------------------------------------------
		private class PMSComplianceManager
		    implements ActionListener, ItemListener
		{
		    /**
		     * Null until initPMSCompliancePlugin creates it and again after dispose.
		     */
		    PMSComplianceOrderPlugin pmsCompliancePlugin;
		    /**
		     * Set from the custom ticket's field keys; the plugin is driven only when this is
		     * true.
		     */
		    private boolean isInLayout = false;
		    
		    void setCustomTicket(OECustomTicket ticket) {
		        isInLayout = (ticket != null && ticket.containsFieldKey("field.pms.pretade.compliance.plugin"));
		    }
		    
		    boolean hasPMSCompliancePluginInLayout() {
		        return pmsCompliancePlugin != null && isInLayout;
		    }
		    
		    void initPMSCompliancePlugin()
		    {
		    	// Creates the plugin once, named by ticket type, and initializes it for the target
		    	// view only when it is in the layout. It then listens for action events on
		    	// quantity, price and side, which the two text fields fire on each programmatic
		    	// set and focus loss, and sends the current order once.
		    	if(TargetBasePanel.supportPMSCompliancePlugin() && pmsCompliancePlugin == null)
		    	{
		    		String parentTypeName = isOptions() ? "Target Options" : "Target Stock/Futures";
		            pmsCompliancePlugin = new PMSComplianceOrderPlugin(TargetBasePanel.this, parentTypeName,
		                    wizardCustomTicket);
		            if (isInLayout) {
		                pmsCompliancePlugin.initializeNow();
		                pmsCompliancePlugin.setTargetView(true);
		            }
		            //add listeners
		    		quantityTF.addActionListener(this);
		    		priceTF.addActionListener(this);

		    		sideComboBox.addActionListener(this);
		    		updatePMSCompliancePlugin();
		    	}
		    }
		    
		    void dispose() 
		    {
		    	// Releases the plugin and detaches the listeners; a later call finds the plugin
		    	// null and does nothing.
		    	if(pmsCompliancePlugin != null)
		    	{
		    		pmsCompliancePlugin.dispose();
		    		pmsCompliancePlugin = null;
		    		quantityTF.removeActionListener(this);
		    		priceTF.removeActionListener(this);
		    		sideComboBox.removeActionListener(this);
		    	}
		    }
		    
		    public void itemStateChanged(ItemEvent e)
		    {
		        updatePMSCompliancePlugin();
		    }
		
		    public void actionPerformed(ActionEvent e)
		    {                                     
		        updatePMSCompliancePlugin();
		    }
		    
		    void setEnabled(boolean enable)
		    {
		        if (hasPMSCompliancePluginInLayout()) {
		        }
		    }
		    
		    void resetPMSCompliancePlugin()
		    {
		        // Clears the compliance parameters when the plugin is in the layout.
		        if (hasPMSCompliancePluginInLayout()) {
		            pmsCompliancePlugin.setPMSComplianceParams(null);
		        }
		    }

		    void updatePMSCompliancePlugin()
		    {
		    	if(hasPMSCompliancePluginInLayout())
		    	{
		    		// Builds the order the plugin checks: the side's trade type value (0 without a
		    		// side), the quantity (0 when blank) and the parsed price as order type 1. A
		    		// blank price, or one whose absolute value is below 1e-9, switches to order
		    		// type 0 priced at the symbol's last value. Modify mode asks the plugin to
		    		// suppress reset.
		    		SymbolData symbolData = getTargetSymbolData();
		            int tradeType = -1;
		            TargetTradeType ttype = getTargetSide();
		            if (ttype != null) {
		                tradeType = ttype.getTradeType().getValue();
		            }
		            if (tradeType < 0) tradeType = 0;// default trade type
		            
		    		long size = getQuantity(0);
		    		// check with default order type
		    		int otype = 1;// limit order
		    		String priceStr = getPrice();
		    		double price = getPriceDouble();
		    		if(priceStr == null 
		    		        || priceStr.isEmpty() 
		    		        || Math.abs(price) < 0.000000001)// effectively zero
		    		{
		    			otype = 0;// market order at last price
		    			price = getLastPrice(symbolData);
		    		}
		    		
		    		boolean suppressReset = isModifyTarget();

		    		pmsCompliancePlugin.setOrderInformation(symbolData, size, price, tradeType, otype, suppressReset);
		    		
                }
            }
            
            double getLastPrice(SymbolData sd) 
            {
                // 0 without a symbol; otherwise attribute 116 read as a PriceAD double.
                double lastVal = 0;
                if(sd != null)
                {
                    lastVal = ((PriceAD)sd.getAttribute(116)).getDoubleValue();
                }
                return lastVal;
            }


            void setPMSComplianceParams(String complianceParams)
		    {
		        // These setters and getters act only when the plugin is in the layout; the getters
		        // return null otherwise.
		        if (hasPMSCompliancePluginInLayout()) {
                    pmsCompliancePlugin.setPMSComplianceParams(complianceParams);
                }
		    }
		
            void setPMSComplianceUuid(String complianceUuid) 
		    {
		        if (hasPMSCompliancePluginInLayout()) {
                    pmsCompliancePlugin.setPMSComplianceUuid(complianceUuid);
                }
		    }
		
            String getPMSComplianceParams()
		    {
		        String complianceParams = null;
		        if (hasPMSCompliancePluginInLayout()) {
                    complianceParams = pmsCompliancePlugin.getPMSComplianceParams();
                }
                return complianceParams;
		    }

		    String getPMSComplianceUuid() {
		        String complianceCheckUuid = null;
		        if (hasPMSCompliancePluginInLayout()) {
		            complianceCheckUuid = pmsCompliancePlugin.getPMSComplianceUuid();
		        }
		        return complianceCheckUuid;
		    }
		}
}
