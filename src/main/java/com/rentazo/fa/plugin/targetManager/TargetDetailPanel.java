package com.rentazo.fa.plugin.targetManager;
import com.jgoodies.forms.layout.CellConstraints;
import com.rentazo.event.EREventListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.PortfolioComboBox;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.LimitedLengthDocument;
import com.rentazo.fa.view.common.ui.NFormDataChangeManager;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFToolbarPanel;
import com.rentazo.fa.view.oe.OATSOrderTimeCapturePanel;
import com.rentazo.fa.view.oe.SchonfeldPortfolioRefIdComboBox;
import com.rentazo.fa.view.oe.TradeRationaleComboBox;
import com.rentazo.fa.view.oe.UrgencyComboBox;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorButton;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTargetTicketDefs;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.text.Document;

public class TargetDetailPanel extends JPanel implements QuantityCalculatorListener {


    private static final boolean USE_CUSTOM_TICKETS = true;
    /**
     * Instance copy of the class-wide default, so a single panel's setting can differ without
     * touching the constant.
     */
    private boolean useCustomTickets = USE_CUSTOM_TICKETS;
    
    protected static ResourceHandler resources = ResourceManager.getResourceHandler(IdeaLinkBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    private static ResourceBundle actionBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());
	/**
	 * Looked up once when the class is loaded. If the key is missing, ResourceBundle.getString
	 * throws and class initialization fails.
	 */
	private static final String FIXED_STR = actionBundle.getString("Generic_Fixed");

    private static final String EDIT_TARGET = "Edit Target";
	
    private static final String SIZE_STRING = "Target Size";
    private static final String PRICE_STRING = "Target Price";
    private static final String QUANTITY_CALCULATOR_STRING = "Quantity Calculator";
    private static final String NOTES_STRING = "Internal Notes (Max 127 chars)";
    private static final String EXTERNAL_NOTES_STRING = "External Notes (Max 127 chars)";
    private static final String REF_ID_STRING = "Reference ID";
    private static final String HEDGE_STRING = "Hedge";
    private static final String PORTFOLIO_STRING = "Portfolio";
    private static final String URGENCY_STRING = "Urgency";
    private static final String TRADE_RATIONALE_STRING = "Rationale";
    private static final String REASON_CODE_STRING = "Reason Code";
    private static final String USER_STRATEGY_STRING = "User Strategy";
    private static final String PORTFOLIO_REFID_STRING = "Portfolio RefID";
    private static final String MANAGER_STRING = "Manager";
    private static final String FUND_STRING = "Fund";
    private static final String OPTION_POS_STRING = "Option Position";
    private static final String TARGET_UPDATE_SENT = "The target changes have been submitted.";
    private static final String APPLY_TO = "Apply order against:";
	private static final String APPLY_TO_SELECTED_TARGET = "Selected Target";
	private static final String APPLY_TO_NEW_TARGET = "New Target";
	private static final String APPLY_TO_NO_TARGET = "No Target";

    private static final String ERROR = "Error";
    private static final String ERROR_INVALID_SIZE_ORDER = "The target size cannot be set smaller than the order size.";
    private static final String ERROR_LEAVES_ORDER_SIZE = "The target size entered will result in a target leaves\n   quantity that is too small for the order.";
    private static final String ERROR_MISSING_SYMBOL = "Symbol is required.";
    private static final String ERROR_MISSING_ACCOUNT = "Account is required.";
    private static final String CREATION_TIME_ERROR_STRING = resources.getString("TMSRM_CreationTimeError");

    private static final String CUSTOM_TARGET_FIELD1_STRING = "Custom1";
    private static final String CUSTOM_TARGET_FIELD2_STRING = "Custom2";
    private static final String CUSTOM_TARGET_FIELD3_STRING = "Custom3";
    private static final String CUSTOM_TARGET_FIELD4_STRING = "Custom4";
    private static final String CUSTOM_TARGET_FIELD5_STRING = "Custom5";
	
    private static final Color NEW_TARGET_COLOR = new Color(145,166,223);
    private static final Color NO_TARGET_COLOR = new Color(140,140,140);
	
    private Border MAIN_BORDER = null;
    private Border TOP_BORDER = null;
	
    private static final String NOTES_SEPERATOR = ":";
    private static final String SPACE = " ";
    private static final String EMPTY = "";
    private static final String BULLET = "* ";
    /**
     * Two trailing spaces come before the newline.
     */
    private static final String LINE_END = "  \n";

    private CellConstraints cell = new CellConstraints();
    private TargetPluginPanel parentTargetPluginPanel = null;
	private NLabel applyToLabel = new NLabel(APPLY_TO);
    private RadioGradientPanel newTargetRadio = null;
    private RadioGradientPanel selectedTargetRadio = null;
    private RadioGradientPanel noTargetRadio = null;
    private JButton editTargetButton = new JButton(EDIT_TARGET);
    private ExpandButton expandButton = new ExpandButton();
    private JButton refreshAccountButton = null;
    private TargetSizeFieldsManager sizeFieldsManager = null;
	
    private JPanel sizeLabelsPanel = new JPanel();
    private JPanel sizeFieldsPanel = new JPanel();
    private JLabel sizeLabel = new JLabel(SIZE_STRING);
    private JLabel priceLabel = new JLabel(PRICE_STRING);
    private JLabel portfolioLabel = new JLabel(PORTFOLIO_STRING);
    private JLabel hedgeLabel = new JLabel(HEDGE_STRING);
    private JLabel urgencyLabel = new JLabel(URGENCY_STRING);
    private JLabel tradeRationaleLabel = new JLabel(TRADE_RATIONALE_STRING);
    private JLabel reasonCodeLabel = new JLabel(REASON_CODE_STRING);
    private JLabel userStrategyLabel = new JLabel(USER_STRATEGY_STRING);
    private JLabel portfolioRefLabel = new JLabel(PORTFOLIO_REFID_STRING);
    private JLabel managerLabel = new JLabel(MANAGER_STRING);
    private JLabel fundLabel = new JLabel(FUND_STRING);
    private JLabel optionPositionLabel = new JLabel(OPTION_POS_STRING);
    private JLabel referenceIdLabel = new JLabel(REF_ID_STRING);

    private TargetSizeField sizeTextField = new TargetSizeField();

    private JButton calculatorButton = new QuantityCalculatorButton(this, this);

    private JTextField priceTextField = new JTextField();
    private PortfolioComboBox portfolioCB;
    private JTextField hedgeTextField = new JTextField();
    private JComboBox optionPositionCB = new JComboBox();
    private JTextField optionPosSeeTicket  = new JTextField("(see order)");
    private UrgencyComboBox urgencyCB = null;
    private TradeRationaleComboBox tradeRationaleCB = null;
    private SchonfeldPortfolioRefIdComboBox portfolioRefCB = null;
    private JTextField reasonCodeTextField = null;
    private JTextField userStrategyTextField = null;
    private JTextField managerTextField = null;
    private FundTextField fundTextField = null;
    private JTextField referenceIdField = new JTextField();
    private JPanel internalNotesPanel;
    private JLabel internalNotesLabel = new JLabel(NOTES_STRING);
    private NotesComboBox internalNotesCB;
    private JTextField internalNotesTextField;
    private JPanel externalNotesPanel;
    private JLabel externalNotesLabel = new JLabel(EXTERNAL_NOTES_STRING);
    private NotesComboBox externalNotesCB;
    private JTextField externalNotesTextField;

    private JLabel customTargetField1Label = null;
    private JLabel customTargetField2Label = null;
    private JLabel customTargetField3Label = null;
    private JLabel customTargetField4Label = null;
    private JLabel customTargetField5Label = null;

    private JTextField customTargetField1TF = null;
    private JTextField customTargetField2TF = null;
    private JTextField customTargetField3TF = null;
    private JTextField customTargetField4TF = null;
    private JTextField customTargetField5TF = null;

    private LAFToolbarPanel applyToPanel = null;

    private OATSOrderTimeCapturePanel oatsPanel = null;
    private JPanel oatsMainPanel = null;

    private final JPanel mainTicketPanel = new JPanel();
    private final JPanel formPanel = new JPanel();

    private OECustomTicket customTicket = null;
    private boolean isCustomTicketWizard = false;


    private OECustomTicket.SecurityType ticketSecurityType = null;

    private EREventListener customTicketSettingsListener;

    private int availableTargetCount = 0;
    private TargetRecord lastTargetRecord = null;
    private TargetRecord targetRecord = null;   // null = no current target
    private String orderUserRefId = null;
    private Long orderSize = null;
    private Double orderPrice = null;
    private int side = 0;
    private SymbolData symbolData = null;
    private String accountName = null;
    private boolean isOption = false;

    private boolean panelEnabled = false;
    private boolean lastWasNewTarget = false;
    private boolean lastWasSelectedTarget = false;
    private boolean lastWasNoTarget = false;
    private boolean transferFocusOnRelease = false;
	
    private boolean inApplyToAction = false;

    private boolean isPlacedInTicketOrAction = false;

    private boolean ignoreTrackingChange = false;
    private boolean trackingOrderSize = true;
    private boolean trackingOrderPrice = true;
    private boolean matchOrderPricePref = true;
    private boolean allowCustomTargetFields = false;

    private boolean createNewTargetPref = false;
	private int createNewTargetMode = 0;
    private boolean disposed = false;

    private ApplyToListener applyToListener = new ApplyToListener();

    private NFormDataChangeManager formDataChangeManager = new NFormDataChangeManager();

    private TargetPluginService targetService = new TargetPluginServiceImpl(false);

    private Long originalOatsTime = null;

    /**
     * Wizard form: there is no parent plugin panel and the panel is not marked as placed in a
     * ticket or action. A non-null ticket turns on wizard mode.
     */
    public TargetDetailPanel(final OECustomTicket wizardCustomTicket) {
        this(null, false, wizardCustomTicket);
    }
    
    /**
     * Plugin or ticket form: there is no wizard ticket, so isCustomTicketWizard stays false and
     * listeners are installed.
     */
    public TargetDetailPanel(TargetPluginPanel targetPluginPanel,
            final boolean isPlacedInTicketOrAction) {
        this(targetPluginPanel, isPlacedInTicketOrAction, null);
    }

    /**
     * Shared constructor. The borders are built before addComponents runs. Preferences are read
     * before the layout exists. The panel is reset to no target only after sizeFieldsManager has
     * had a chance to update.
     */
    private TargetDetailPanel(TargetPluginPanel targetPluginPanel,
            final boolean isPlacedInTicketOrAction, final OECustomTicket wizardCustomTicket) {
        super();

        this.parentTargetPluginPanel = targetPluginPanel;
        this.isPlacedInTicketOrAction = isPlacedInTicketOrAction;
        this.customTicket = wizardCustomTicket;
        this.isCustomTicketWizard = wizardCustomTicket != null;
        this.allowCustomTargetFields = OECustomTargetTicketDefs.isAllowCustomTargetFieldsFeature();

        MAIN_BORDER = BorderFactory.createMatteBorder(2,2,2,2, getPanelLineBorderColorInner());
        TOP_BORDER = BorderFactory.createMatteBorder(2,0,0,0, getPanelLineBorderColorInner());

        OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
        this.createNewTargetPref = false;
        // The auto-create preference is read only when a target may be created. Otherwise it stays
        // false whatever the stored setting says.
        if (canCreateTarget()) {
            this.createNewTargetPref = oeDefaults.getBooleanProperty(null, "tms.autoCreateTargetSelected", false);
        }
		this.createNewTargetMode = 0;
		// Only a stored mode of exactly 1 is kept. Any other value, including negatives or larger
		// numbers, leaves the mode at 0.
		int mode = oeDefaults.getIntProperty(null, "tms.autoCreateTargetSelectedMode", 0);
		if (mode == 1) {
			this.createNewTargetMode = 1;
		}

        addComponents();

        // When the panel is embedded in a ticket or action, or used by the custom-ticket wizard,
        // the expand button is hidden and forced into the expanded state. This way the detail
        // fields cannot stay collapsed with no control to open them.
        if (isPlacedInTicketOrAction || isCustomTicketWizard) {
            expandButton.setVisible(false);
            expandButton.setExpanded(true);
        }
        else {
            expandButton.setVisible(true);
        }

        // sizeFieldsManager starts as null and is only set if addComponents creates it, so it must
        // be checked before use.
        if (sizeFieldsManager != null) {
            sizeFieldsManager.updateState();
        }

        // Start with no current target, which is the state a null targetRecord stands for.
        setRecord(null);

        View.changeFontStatic(this, LAFSettings.getDefaultFont());

        // In wizard mode no listeners are attached by this constructor.
        if (!isCustomTicketWizard) {
            initListeners();
        }
    }

    /**
     * Every apply-to radio action goes through the same handler.
     */
    private class ApplyToListener implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
			handlApplyToAction();
        }
    }

        /**
         * Fund entry field, 8 columns wide, whose document caps the text at 127 characters.
         */
        private class FundTextField extends JTextField {
        FundTextField() {
            super(8);
            Document doc = new LimitedLengthDocument(127);
            setDocument(doc);
        }

        /**
         * Surrounding whitespace is trimmed before display, so " F1 " is shown as "F1". A null
         * fund is passed to setText unchanged.
         */
        public void setFund(final String fund) {
            String newFund = fund;
            if (newFund != null) {
                newFund = newFund.trim();
            }
            super.setText(newFund);
        }

        /**
         * An empty or whitespace-only field yields null rather than "". Other text is returned
         * trimmed, so "  F1 " gives "F1".
         */
        public String getFund() {
            String f = getText().trim();
            if (f.isEmpty()) {
                f = null;
            }
            return f;
        }
    }

}
