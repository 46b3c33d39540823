package com.rentazo.fa.view.oe.options;
import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.HeldCheckBox;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.oc.OCDataStateModel;
import com.rentazo.fa.view.oe.AlgoParameterFieldsPanel;
import com.rentazo.fa.view.oe.CommodityRiskField;
import com.rentazo.fa.view.oe.ComplianceOverrideCheckBox;
import com.rentazo.fa.view.oe.CreateTargetTicket;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OETermComboBox;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OrderMktValueFields;
import com.rentazo.fa.view.oe.OrderTypeComboBox;
import com.rentazo.fa.view.oe.SpecialHandlingInstructions;
import com.rentazo.fa.view.oe.SubAccountComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketSweepOverWaveLayerUI;
import com.rentazo.fa.view.oe.futures.SizeButtonGrid;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.util.ScaleUtil;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

@SuppressWarnings("all")
public class OptionsTicket extends OEView implements SymbolTextFieldChangedListener,
        OKButtonNotifier, HasExampleImportTemplate
{
    /** Enum to indicate window style */
    public enum WindowStyle
    {
        STANDALONE, COMPONENT
    }

    private static final String SUB_ACCOUNT = OrderEntryStrings.LABEL_SUB_ACCOUNT;

    /**
     * Buy buttons pass 1 with buyButton and sell buttons pass 2 with sellButton. The third
     * argument is 0 for the Open variants, 1 for the Close variants and null for buttons with
     * neither. buyButton, sellButton, bidPriceButton and askPriceButton are inherited, and field
     * initializers run only after the OEView constructor returns, so these buttons receive
     * whatever that constructor left in those fields.
     */
    protected final QuickTradeButton buyOpenButton = new QuickTradeButton(1, buyButton, Integer.valueOf(0));
    protected final QuickTradeButton buyCloseButton = new QuickTradeButton(1, buyButton, Integer.valueOf(1));
    protected final QuickTradeButton sellOpenButton = new QuickTradeButton(2, sellButton, Integer.valueOf(0));
    protected final QuickTradeButton sellCloseButton = new QuickTradeButton(2, sellButton, Integer.valueOf(1));

    /**
     * These buttons also take a price button. The fourth argument is 1 for them and 0 for the
     * market buttons, and the boolean is true for bid and false for ask.
     */
    protected final QuickTradeButton buyBidButton = new QuickTradeButton(1, buyButton, null,
            Integer.valueOf(1), bidPriceButton, true);
    protected final QuickTradeButton buyAskButton = new QuickTradeButton(1, buyButton, null,
            Integer.valueOf(1), askPriceButton, false);
    protected final QuickTradeButton sellBidButton = new QuickTradeButton(2, sellButton, null,
            Integer.valueOf(1), bidPriceButton, true);
    protected final QuickTradeButton sellAskButton = new QuickTradeButton(2, sellButton, null,
            Integer.valueOf(1), askPriceButton, false);

    protected final QuickTradeButton buyBidOpenButton = new QuickTradeButton(1, buyButton, Integer.valueOf(0),
            Integer.valueOf(1), bidPriceButton, true);
    protected final QuickTradeButton buyAskOpenButton = new QuickTradeButton(1, buyButton, Integer.valueOf(0),
            Integer.valueOf(1), askPriceButton, false);
    protected final QuickTradeButton sellBidOpenButton = new QuickTradeButton(2, sellButton, Integer.valueOf(0),
            Integer.valueOf(1), bidPriceButton, true);
    protected final QuickTradeButton sellAskOpenButton = new QuickTradeButton(2, sellButton, Integer.valueOf(0),
            Integer.valueOf(1), askPriceButton, false);

    protected final QuickTradeButton buyBidCloseButton = new QuickTradeButton(1, buyButton, Integer.valueOf(1),
            Integer.valueOf(1), bidPriceButton, true);
    protected final QuickTradeButton buyAskCloseButton = new QuickTradeButton(1, buyButton, Integer.valueOf(1),
            Integer.valueOf(1), askPriceButton, false);
    protected final QuickTradeButton sellBidCloseButton = new QuickTradeButton(2, sellButton, Integer.valueOf(1),
            Integer.valueOf(1), bidPriceButton, true);
    protected final QuickTradeButton sellAskCloseButton = new QuickTradeButton(2, sellButton, Integer.valueOf(1),
            Integer.valueOf(1), askPriceButton, false);

    protected final QuickTradeButton buyMktButton = new QuickTradeButton(1, buyButton, null, Integer.valueOf(0));
    protected final QuickTradeButton sellMktButton = new QuickTradeButton(2, sellButton, null, Integer.valueOf(0));

    private final List<QuickTradeButton> quickTradeButtonList = new ArrayList<QuickTradeButton>();

    // Fill the quick trade list before the components below are built
    {
        // The list holds each of the eighteen quick trade buttons exactly once, in this order.
        // Sell open and close come first, then buy open and close, then the bid and ask groups,
        // then the two market buttons.
        quickTradeButtonList.add(sellOpenButton);
        quickTradeButtonList.add(sellCloseButton);
        quickTradeButtonList.add(buyOpenButton);
        quickTradeButtonList.add(buyCloseButton);
        quickTradeButtonList.add(buyAskButton);
        quickTradeButtonList.add(buyBidButton);
        quickTradeButtonList.add(sellAskButton);
        quickTradeButtonList.add(sellBidButton);
        quickTradeButtonList.add(buyAskOpenButton);
        quickTradeButtonList.add(buyBidOpenButton);
        quickTradeButtonList.add(sellAskOpenButton);
        quickTradeButtonList.add(sellBidOpenButton);
        quickTradeButtonList.add(buyAskCloseButton);
        quickTradeButtonList.add(buyBidCloseButton);
        quickTradeButtonList.add(sellAskCloseButton);
        quickTradeButtonList.add(sellBidCloseButton);
        quickTradeButtonList.add(buyMktButton);
        quickTradeButtonList.add(sellMktButton);
    }

    final QuickTradeComboBox sidePositionCombo = new QuickTradeComboBox();
    final JButton clearButton = new NColoredButton(" " + OrderEntryStrings.CLEAR_BUTTON_STRING + " ");
    final JButton sendButton = new NColoredButton(" " + OrderEntryStrings.SEND_BUTTON_STRING + " ");

    private final DefaultComboBoxModel expMonthModel = new DefaultComboBoxModel();
    private final JComboBox expMonthCombo = new ExpirationDateComboBox(expMonthModel);
    private final DefaultComboBoxModel strikePriceModel = new DefaultComboBoxModel();
    private final NJComboBox strikePriceCombo = new StrikeComboBox(strikePriceModel);
    private final OptionTypeIndicator optionTypeIndicator = new OptionTypeIndicator();

    private final JComboBox equityPosCombo = new JComboBox();

    private final JComboBox positionCombo = new JComboBox();
    private final NeoDestinationComboBox destinationCombo = new NeoDestinationComboBox(this);
    private final AlgoStrategyComboBox exDestCombo = new AlgoStrategyComboBox();
    private final OETermComboBox expireCombo = new OETermComboBox(this);
    private final OrderTypeComboBox orderTypeCombo = new OrderTypeComboBox(this);
    private final JComboBox fillCombo = new JComboBox();

    private SizeButtonGrid sizeButtonGrid = null;
    protected final SpinnerSkin.StyledSizeSpinner sizeField = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL,
            6);
    protected final SpinnerSkin.StyledPriceSpinner limitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL,
            6, false);
    protected final SpinnerSkin.StyledPriceSpinner limitPriceFieldBuy = SpinnerSkin.createStyledPriceSpinner(
            SpinnerSkin.Style.NORMAL, 6, false);
    protected final SpinnerSkin.StyledPriceSpinner limitPriceFieldSell = SpinnerSkin.createStyledPriceSpinner(
            SpinnerSkin.Style.NORMAL, 6, false);
    protected final SpinnerSkin.StyledPriceSpinner stopPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL,
            6, false);
    protected final JCheckBox displaySizeCheckBox = new JCheckBox(OrderEntryStrings.DISPLAY_STRING);
    protected final SpinnerSkin.StyledSizeSpinner displaySizeField = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL,
            6);
    protected SpecialHandlingInstructions specialHandlingInstructions = new SpecialHandlingInstructions();

    protected final ComplianceOverrideCheckBox complianceOverrideCheckBox = new ComplianceOverrideCheckBox();

    protected final CommodityRiskField comdtyRiskCombo = new CommodityRiskField();

    protected JPanel targetDetailsHolderPanel = new JPanel();

    private final JPanel mainStylePanel = new JPanel();

    private JPanel ticketButtonBar = null;

    private OECustomTicketSweepOverWaveLayerUI sweepOverLayerUI = null;

    private Font fConfirmFont = FontList.getDefaultFont().deriveFont(Font.BOLD, ScaleUtil.deriveSize(11));

    private UniversalNumberFormat universalFormat = new UniversalNumberFormat(new StrictRoundDecimalFormat());
    private HeldCheckBox jcbHeld = new HeldCheckBox();

    private String initialAccount = null;

    /**
     * Same as the three-argument form with no option combo data model.
     */
    public OptionsTicket(MainFrame parentFrame, WindowStyle windowStyle)
    {
        this(parentFrame, windowStyle, null);
    }

    /**
     * Same as the full form with no custom ticket.
     */
    public OptionsTicket(MainFrame parentFrame, WindowStyle windowStyle, OCDataStateModel optionComboDataModel)
    {
        this(parentFrame, windowStyle, optionComboDataModel, null);
    }

    /**
     * Every chained constructor ends here. The assignments below run after all field initializers,
     * so they override any value those initializers gave.
     */
    public OptionsTicket(MainFrame parentFrame, WindowStyle windowStyle, OCDataStateModel optionComboDataModel,
            OECustomTicket customTicket)
    {
        orderMktValueFields = new OrderMktValueFields(this);
        createTargetField = new CreateTargetTicket(this);
        memoLabel = new JLabel("Memo");
        customText1Label = new JLabel("Custom Text 1");
        customText2Label = new JLabel("Custom Text 2");
        customText3Label = new JLabel("Custom Text 3");
        subAccountLabel = new JLabel(SUB_ACCOUNT);
        memoTextField = new JTextField();
        customText1 = new JTextField();
        customText2 = new JTextField();
        customText3 = new JTextField();
        subAccountCombo = new SubAccountComboBox();
        subscribedOptionSymbolData = null;
        tmpOptionSymbolData = null;
        optionSymbologyInfo = null;
        symbolSetWhenNotVisible = null;
        expirationLevels = 0;
        strikeLevels = -1;
        displayAsRoots = false;
        loadingSymbolFromLayout = false;
        loadingSymbolFromCycleIn = false;
        isConfirmShowing = true;
        isCall = true;
        canCycle = true;
        canExecuteActionListeners = true;
        style = Style.CALL_PUT_RADIO_BUTTONS;
        isCustomTicket = false;
        // This is reset to null and then set from the parameter further down. wizardCustomTicket
        // therefore ends true exactly when a custom ticket is passed, while isCustomTicket always
        // stays false here.
        this.customTicket = null;
        wizardCustomTicket = false;
        isOptionsComboView = false;
        isNewOptionChain = false;
        cycledByClickTrading = false;
        changeOptionSymbolCalled = new AtomicBoolean(false);
        hideClrBroker = false;
        // Read once from the master user when the ticket is built. A later change to that setting
        // is not picked up by this assignment.
        noMarketData = UserData.getMasterUser().isMarketDataDisabled();
        destinationListener = new ComboBoxListener();
        exDestListener = new ComboBoxListener();
        orderTypeListener = new ComboBoxListener();
        optionSymbolListener = new OptionSymbolListener();
        enterSendsOrderKeyListener = null;
        ocDataModel = null;
        ocDataStateListener = new OptionDataStateListener();
        inOCDataModelEvent = false;
        resendOrderMessage = null;
        wasResend = false;
        inOrderTicketUpdateDestAction = false;
        saveExpire = null;
        lastDoOrderTimestamp = 0L;
        listenToDestinationChanges = true;
        layoutComponentMapInitialized = false;
        layoutComponentMap = new HashMap<>();
        styleACKeys = null;
        styleBKeys = null;
        algoStrategyParametersPanel = new AlgoParameterFieldsPanel(this);
        inSetIsCall = new AtomicBoolean(false);
        lastSelectedTradeType = -1;

        // All the defaults above are set before the parameters are applied. A parameter value
        // therefore wins over any default for the same field.
        this.windowStyle = windowStyle;
        mainFrame = parentFrame;
        ocDataModel = optionComboDataModel;
        // This is computed before the null fallback below. It records whether the caller supplied
        // a model, not whether one exists afterwards.
        isOptionsComboView = (optionComboDataModel != null);
        if (ocDataModel == null)
        {
            // Without a supplied model the ticket creates and owns its own. The listener is added
            // in both cases.
            ocDataModel = new OCDataStateModel(OptionsTicket.this);
        }
        ocDataModel.addOCDataStateListener(ocDataStateListener);

        this.customTicket = customTicket;
        if (customTicket != null)
        {
            wizardCustomTicket = true;
        }

        // The display-as-roots preference is applied only to a model this ticket created. A model
        // supplied by an options combo view keeps its own setting.
        if (!isOptionsComboView)
        {
            final OrderEntryDefaults globalDefaults = OESettingsData.getClonedDefaults();
            final boolean isDisplayAsRoots = globalDefaults.getBooleanProperty(null,
                    "preference.defaults.displayOptionExpireAsRoots", false);
            // The flag is set on both the ticket and its model before constructorInit(), so init()
            // already sees it.
            setDisplayAsRoots(isDisplayAsRoots);
            ocDataModel.setDisplayAsRoots(isDisplayAsRoots);
        }
        // Because this is called from the constructor, an override in a subclass runs before that
        // subclass's own field initializers. initLockPanelCallback() is called only after init()
        // and setInitialFocus() have finished.
        constructorInit();

        initLockPanelCallback();
    }

    /**
     * This is public and can run again after construction. Each call repeats init() and then
     * setInitialFocus().
     */
    public void constructorInit()
    {
        doInit();
    }

    public void doInit()
    {
        // init() runs before setInitialFocus(), so the initial focus is set only once init() has
        // returned.
        init();
        setInitialFocus();
    }

}
