package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OCDataReceivedListener;
import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.ImageBundle;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.ToolBarBundle;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.common.ui.EnumComboBox;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.oe.DestinationComboBox;
import com.rentazo.fa.view.oe.RefIDComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.currencies.CurrencyComboBox;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.OEUtil;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Vector;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Dialog for creating, editing or copying custom order defaults.
 */
public class CustomOrderDefaultsDialog extends NDialog implements CustomDefaultsEditor, SymbolTextFieldChangedListener, OCDataReceivedListener {
    private class SymbolChangeListener implements NSymbolChangedListener {
        /**
         * Only change type 1 is handled; every other event type passes through untouched.
         */
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
            if (event.getType() == 1) {
                final SymbolData sd = event.getSymbolData();
                // The flag passed on is true exactly when getError() returns 0.
                final boolean error = event.getError() == 0;
                // The listener unregisters itself for this symbol before dispatching, so each
                // registration delivers at most one type-1 event.
                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);

                // symbolChangedNow always runs on the Swing event thread, whatever thread
                // delivered the event.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        symbolChangedNow(error, sd);
                    }
                });
            }
        }

        /**
         * The mask must include the type tested in symbolChanged, or that branch is never reached.
         */
        public int getChangeTypeMask() {
            return 1;
        }
    }

    /**
     * Any action on the sub-account control re-evaluates the sub-account state.
     */
    private class SubAccountListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            updateSubAccountState();
        }
    }
    private static final ResourceHandler imageHandler = Resource.getResource(ImageBundle.class);
    private static final ResourceHandler resourceBundle = Resource.getResource(ToolBarBundle.class);
    private static final ImageIcon downIcon = new ImageIcon(imageHandler.getResource("ARROW_DOWN"));
    private static final ImageIcon upIcon = new ImageIcon(imageHandler.getResource("ARROW_UP"));
    private static final Icon clearDefaultIcon = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/gcleardefault.svg", 12);

    /**
     * This button is static, so every instance of this dialog shares the same one, and
     * addComponentNames renames that shared button each time it runs.
     */
    private static final NColoredButton symbolLookupButton = createIconButton("SymbolLookup");

    private static final OEFieldDestination NONE_DESTINATION = new OEFieldDestination(0, "None");

    /**
     * This is evaluated once, when the class loads, and is not refreshed per dialog.
     */
    private static Collection<Currency> activeItems = Currencies.getActiveCurrencies();

    private CustomOrderDefaultsDialog.SymbolResolveListener symbolResolveListener = new SymbolResolveListener();
    /**
     * Marked transient so it is left out if the dialog is serialized.
     */
    private transient final NSymbolChangedListener symbolChangeListener = new SymbolChangeListener();
    private Vector<JButton> clearDefaultButtonVector = new Vector<JButton>();
    private static final String EMPTY_STR = "";

    public static final String DEF_COMBO_PROTOTYPE = "mmmmmmmmmmmm";
    public static final String DEF_COMBO_PROTOTYPE_UDS = "mmmmmmmmmmmmmmmm";
    public static final int DEF_COLUMNS = 8;

    /**
     * NO_ACTION is only the starting value of prevAction here. getTitleString has no title for it
     * and returns null.
     */
    public static final int NO_ACTION = -1;
    public static final int NEW_ACTION = 0;
    public static final int EDIT_ACTION = 1;
    public static final int COPY_ACTION = 2;

    private NJComboBox exchangeCB;
    private CurrencyComboBox currencyCB;
    private SymbolTextField symbolTF;

    private DefaultComboBoxModel expirationModel;
    private DefaultComboBoxModel strikeModel;
    private JComboBox expirationCB;
    private JComboBox strikeCB;

    private JTextField issuerTF;

    private JComboBox requireVerificationCB;
    private JFormattedTextField requireSizeVerificationFTF;
    private JFormattedTextField requireOutboundPriceVerificationFTF;
    private JFormattedTextField requireTickIncrementVerificationFTF;
    private JFormattedTextField requireNotionalAmountVerificationFTF;

    private JCheckBox requireVerificationCkB;
    private JCheckBox requireSizeVerificationCkB;
    private JCheckBox requireOutboundPriceVerificationCkB;
    private JCheckBox requireTickIncrementVerificationCkB;
    private JCheckBox requireNotionalAmountVerificationCkB;

    private JFormattedTextField sizeFTF;
    private JFormattedTextField displaySizeFTF;

    private JCheckBox sizeCkB;
    private JCheckBox displaySizeCkB;

    private JFormattedTextField decimalPriceAdjustIncrementFTF;
    private JFormattedTextField priceIncrementMultiplierFTF;
    private JFormattedTextField sizeAdjustIncrementFTF;
    private JFormattedTextField sizeIncrementMultiplierFTF;

    private JCheckBox decimalPriceAdjustIncrementCkB;
    private JCheckBox priceIncrementMultiplierCkB;
    private JCheckBox sizeAdjustIncrementCkB;
    private JCheckBox sizeIncrementMultiplierCkB;

    private JFormattedTextField discOffsetFTF;

    private NJComboBox<String> orderTypeCB;
    private JComboBox restrictionCB;
    private DestinationComboBox destCB;
    private AlgoStrategyComboBox exDestinationCB;
    private JComboBox instructionCB;
    private NJComboBox<String> expireCB;
    private JComboBox specialHandlingCB;
    private JComboBox serviceCB;
    private EnumComboBox settleTypeCB;
    private JComboBox accountTypeCB;
    private AccountComboBox accountCB;
    private JComboBox positionCB;
    private JComboBox equityPosCB;
    private JFormattedTextField memoFTF;
    private JTextField subAccountMemoTF;
    private NJComboBox<SubAccount> subAccountCB;
    private SubAccountListener subAccountListener = new SubAccountListener();

    private RefIDComboBox refIDCB;

    private JCheckBox discOffsetCkB;
    private JCheckBox orderTypeCkB;
    private JCheckBox restrictionCkB;
    private JCheckBox destCkB;
    private JCheckBox exDestinationCkB;
    private JCheckBox instructionCkB;
    private JCheckBox expireCkB;
    private JCheckBox specialHandlingCkB;
    private JCheckBox serviceCkB;
    private JCheckBox settleTypeCkB;
    private JCheckBox accountTypeCkB;
    private JCheckBox accountCkB;
    private JCheckBox positionCkB;
    private JCheckBox equityPosCkB;
    private JCheckBox memoCkB;
    private JCheckBox subAccountCkB;
    private JCheckBox refIDCkB;

    JRadioButton issuerOverrideRB;
    JRadioButton contractOrUnderlierOverrideRB;

    private final JButton saveButton = new JButton(OrderEntryStrings.CUSTOM_DEFAULT_SAVE);
    private final JButton cancelButton = new JButton(OrderEntryStrings.CUSTOM_DEFAULT_CANCEL);
    private JButton advancedButton;

    private Vector<CustomDefaultsSettings> customDefaultsSettingsVector;
    private OrderEntryDefaults defaults;
    private CustomDefaultsSettings.CDCategory category;
    /**
     * The constructor always overwrites this, so the NEW_ACTION initializer only holds until
     * construction finishes.
     */
    private int action = NEW_ACTION;
    private int prevAction = NO_ACTION;
    private final CustomDefaultsSettings[] selectedCustomDefaultsSettings;
    private final CellConstraints cc = new CellConstraints();
    private OptionChain subscribedOptionChain;
    private boolean saveButtonClicked = false;
    private JPanel advancedPanel = null;
    private SymbolData symbolData = null;
    private SymbolData optionSymbolData = null;
    private Collection<OrderDefaultSet> exchangeList = null;
    private OrderDefaultSet orderDefaultSet;
    private boolean autoSelected = false;
    private int buttonNum = 1;
    private FXOrderDefaultsPanel fxOrderDefaultsPanel;

    /**
     * This constructor passes no selection, no auto-selection and no symbol. With EDIT_ACTION,
     * getTitleString would then read the length of a null array.
     */
    public CustomOrderDefaultsDialog(Container parent, Vector<CustomDefaultsSettings> customDefaultsSettingsVector, OrderEntryDefaults defaults, CustomDefaultsSettings.CDCategory category, int action) {

        this(parent, customDefaultsSettingsVector, defaults, category, action, null, false, null);
    }

    /**
     * The title is computed by a static method because it has to be passed to super() before any
     * instance field is assigned. The constructor only stores its arguments and builds no
     * components.
     */
    public CustomOrderDefaultsDialog(final Container parent, Vector<CustomDefaultsSettings> customDefaultsSettingsVector, OrderEntryDefaults defaults, CustomDefaultsSettings.CDCategory category, int action, CustomDefaultsSettings[] selectedCustomDefaultsSettings, boolean autoSelected, SymbolData sdOrOptionSD) {
        super(parent, getTitleString(action, selectedCustomDefaultsSettings), true);
        setResizable(true);

        this.customDefaultsSettingsVector = customDefaultsSettingsVector;
        this.defaults = defaults;
        this.category = category;
        this.action = action;
        this.selectedCustomDefaultsSettings = selectedCustomDefaultsSettings;
        this.autoSelected = autoSelected;
        // In the options category, an option symbol is stored in optionSymbolData and anything
        // else, including null, goes to symbolData. For a null symbol, both fields end up null.
        if(isOptionsPanel()) {
            if(sdOrOptionSD != null && sdOrOptionSD.isAnyOption()) {
                optionSymbolData = sdOrOptionSD;
            } else {
                symbolData = sdOrOptionSD;
            }
        } else {
            symbolData = sdOrOptionSD;
        }
    }

    /**
     * Every component dereferenced here must already exist when this runs. The two override radio
     * buttons are the only ones allowed to be null.
     */
    private void addComponentNames() {
        symbolLookupButton.setName("button.symbol.lookup");
        exchangeCB.setName("combo.exchange");
        currencyCB.setName("combo.currency");
        symbolTF.setName("field.symbol");
        expirationCB.setName("combo.expiration");
        strikeCB.setName("combo.strike");
        issuerTF.setName("field.issuer");
        requireVerificationCB.setName("combo.box.require.verification");
        requireSizeVerificationFTF.setName("field.require.size.verification");
        requireOutboundPriceVerificationFTF.setName("field.outbound.price.verification");
        requireTickIncrementVerificationFTF.setName("field.require.tick.increment.verification");
        requireNotionalAmountVerificationFTF.setName("field.require.notational.amount.verification");
        requireVerificationCkB.setName("check.box.require.verification");
        requireSizeVerificationCkB.setName("check.box.require,size.verification");
        requireOutboundPriceVerificationCkB.setName("check.box.require.outbound.price.verification");
        requireTickIncrementVerificationCkB.setName("check.box.require.tick.increment.verification");
        requireNotionalAmountVerificationCkB.setName("check.box.require.notational.amount.verification");
        sizeFTF.setName("field.size");
        displaySizeFTF.setName("field.display.size");
        sizeCkB.setName("check.box.size");
        displaySizeCkB.setName("check.box.display.size");
        decimalPriceAdjustIncrementFTF.setName("field.decimal.price.adjust");
        priceIncrementMultiplierFTF.setName("field.price.increment.multiplier");
        sizeAdjustIncrementFTF.setName("field.size.adjust");
        sizeIncrementMultiplierFTF.setName("field.size.adjust.increment.multiplier");
        decimalPriceAdjustIncrementCkB.setName("check.box.decimal.price.adjust");
        priceIncrementMultiplierCkB.setName("check.box.price.increment.multiplier");
        sizeAdjustIncrementCkB.setName("check.box.price.increment.multiplier");
        sizeIncrementMultiplierCkB.setName("cehck.box.size.adjust.increment.multiplier");
        discOffsetFTF.setName("field.disc.offset");
        orderTypeCB.setName("combo.box.order.type");
        restrictionCB.setName("combo.box.restriction");
        destCB.setName("combo.box.destination");
        exDestinationCB.setName("combo.box.algo.strategy");
        instructionCB.setName("combo.box.instruction");
        expireCB.setName("combo.box.expire");
        specialHandlingCB.setName("combo.box.special.handling");
        serviceCB.setName("combo.box.service");
        settleTypeCB.setName("combo.box.settle.type");
        accountTypeCB.setName("combo.box.account.type");
        accountCB.setName("combo.box.account");
        positionCB.setName("combo.box.position");
        equityPosCB.setName("combo.box.equity.position");
        memoFTF.setName("field.memo");
        subAccountMemoTF.setName("field.sub.account.memo");
        subAccountCB.setName("combo.box.sub.account");
        refIDCB.setName("combo.box.ref.id");

        discOffsetCkB.setName("check.box.disc.offset");
        orderTypeCkB.setName("check.box.order.type");
        restrictionCkB.setName("check.box.restriction");
        destCkB.setName("check.box.destination");
        exDestinationCkB.setName("check.box.ex.destination");
        instructionCkB.setName("check.box.instruction");
        expireCkB.setName("check.box.expire");
        specialHandlingCkB.setName("check.box.special.handling");
        serviceCkB.setName("check.box.service");
        settleTypeCkB.setName("check.box.settle.type");
        accountTypeCkB.setName("check.box.account.type");
        accountCkB.setName("check.box.account");
        positionCkB.setName("check.box.position");
        equityPosCkB.setName("check.box.equity.pos");
        memoCkB.setName("check.box.memo");
        subAccountCkB.setName("check.box.sub.account");
        refIDCkB.setName("check.box.refID");
        if (issuerOverrideRB != null) {
            issuerOverrideRB.setName("button.issuer.override");
        }

        if (contractOrUnderlierOverrideRB != null) {
            contractOrUnderlierOverrideRB.setName("button.contract.or.underlier.override");
        }
        saveButton.setName("button.save");
        cancelButton.setName("button.cancel");
        advancedButton.setName("button.advanced");
    }

    // Without a symbol, each panel category falls back to its own default security type.
    private int getSymbolSecurityType() {
        // Stock, futures and UDS panels read symbolData. Options panels read only
        // optionSymbolData, so a plain symbol stored for an options panel has no effect on the
        // result.
        if (isStockPanel()) {
            if (symbolData != null) {
                return OEUtil.getSecurityType(symbolData);
            } else {
                return 3;
            }
        } else if (isFuturesPanel() || isUDSPanel()) {
            if (symbolData != null) {
                return OEUtil.getSecurityType(symbolData);
            } else {
                return 1;
            }
        } else if (isOptionsPanel()) {
            if (optionSymbolData != null) {
                return OEUtil.getSecurityType(optionSymbolData);
            } else {
                return 2;
            }
        } else if (isFxPanel()) {
            // FX always returns 6 and never consults any symbol data.
            return 6;
        } else {
            // A category that matches none of the checks above gets the same value as a stock
            // panel with no symbol.
            return 3;
        }
    }

    /**
     * These category checks dereference category without a null check, so a null category passed
     * to the constructor fails on first use.
     */
    private boolean isOptionsPanel() {
        return category.isOption();
    }

    private boolean isStockPanel() {
        return category.isStock();
    }

    private boolean isFuturesPanel() {
        return category.isFuture();
    }

    private boolean isFxPanel() {
        return category.isFx();
    }

    private boolean isUDSPanel() {
        return category.isUDS();
    }

    /**
     * Returns null for any action other than NEW, EDIT or COPY. For EDIT_ACTION,
     * selectedCustomDefaultsSettings must be non-null because its length is read.
     */
    static String getTitleString(int action, CustomDefaultsSettings[] selectedCustomDefaultsSettings) {
        String title = null;
        if (action == NEW_ACTION) {
            title = OrderEntryStrings.CUSTOM_DEFAULT_NEW_TITLE;
        } else if (action == EDIT_ACTION) {
            // Only exactly one selected entry gives the singular edit title. Any other length,
            // including 0, gives the multiple-edit title.
            if (selectedCustomDefaultsSettings.length == 1)

            {
                title = OrderEntryStrings.CUSTOM_DEFAULT_EDIT_TITLE;
            } else


            {
                title = OrderEntryStrings.CUSTOM_DEFAULT_EDIT_MULTIPLE_TITLE;
            }
        } else if (action == COPY_ACTION) {
            title = OrderEntryStrings.CUSTOM_DEFAULT_COPY_TITLE;
        }
        return title;
    }

}
