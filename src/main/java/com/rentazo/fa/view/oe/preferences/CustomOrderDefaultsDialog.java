/*
 * A modal Swing dialog that creates, edits or copies custom order defaults for one category of
 * instrument: stock, option, future, FX or user-defined spread. Action 0, 1 and 2 mean new, edit
 * and copy. initComponents must run after construction to build the controls. In edit mode
 * initEditComponentValues then loads the selected settings; otherwise a typed symbol is resolved
 * asynchronously and symbolChangedNow fills the exchange, destinations and defaults. In edit mode,
 * listeners tick a field's checkbox when it changes, clicking the checkbox reverts the field, and
 * getEditValues copies only ticked fields, while getNewValues builds a fresh object from all
 * fields.
 */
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
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.oe.algo.AlgoStrategyList;
import com.rentazo.fa.data.oe.userspread.UserSpreadDataUtils;
import com.rentazo.fa.data.tm.misc.TargetNotes;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.renderers.AccountRenderer;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oe.ExchangeUtil;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldComparator;
import com.rentazo.fa.data.oe.algo.AlgoStrategyEmpty;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.algo.extrainfo.AlgoStrategyNone;
import com.rentazo.fa.data.oe.securitiesAndExchanges.SecuritiesAndExchanges;
import com.rentazo.fa.data.oe.securitiesAndExchanges.SecurityAndExchange;
import com.rentazo.fa.view.common.ui.ColoredRoundBorder;
import com.rentazo.fa.view.oe.options.StrikePriceComboBoxItem;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringOut;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.net.URL;
import java.util.BitSet;
import java.util.Collections;
import java.util.Enumeration;
import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import java.awt.BorderLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.oc.OCPortfolio;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.view.oe.options.ExpireMonthComboBoxItem;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.swing.JOptionPane;
import javax.swing.border.Border;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.data.NSymbolResolveListener;
import com.rentazo.fa.data.oe.OEMessageAccount;
import java.util.GregorianCalendar;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.symbollookup.SymbolLookupCheck;
import com.rentazo.fa.view.symbollookup.old.SymbolLookupDialog;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.Util;

/**
 * Dialog for creating, editing or copying custom order defaults.
 */
public class CustomOrderDefaultsDialog extends NDialog implements CustomDefaultsEditor, SymbolTextFieldChangedListener, OCDataReceivedListener {
    /**
     * Handles the resolution event for a symbol typed into the symbol field. Only events of type
     * 1, the type getChangeTypeMask asks for, are acted on. The flag passed on is true when the
     * event's error code is 0, and symbolChangedNow uses it as the enabled state of the whole
     * form.
     */
    private class SymbolChangeListener implements NSymbolChangedListener {
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
            if (event.getType() == 1) {
                final SymbolData sd = event.getSymbolData();
                final boolean error = event.getError() == 0;
                // The listener removes itself on the first matching event, so each registration
                // made by symbolChanged(String) leads to at most one symbolChangedNow call. A
                // symbol typed later registers it again.
                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);

                // symbolChangedNow reads and changes Swing components, so the work is queued onto
                // the event dispatch thread rather than run on whichever thread delivered the
                // event.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        symbolChangedNow(error, sd);
                    }
                });
            }
        }

        public int getChangeTypeMask() {
            return 1;
        }
    }

    /**
     * Keeps the read-only sub-account memo field in step with the sub-account combo.
     * populateSubAccountCombo detaches it while it rebuilds the list, so the rebuild does not
     * refresh the memo for every item added.
     */
    private class SubAccountListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            updateSubAccountState();
        }
    }
    /**
     * Resource handlers for the arrow icons and for the tool bar resources that createIconButton
     * reads by key.
     */
    private static final ResourceHandler imageHandler = Resource.getResource(ImageBundle.class);
    private static final ResourceHandler resourceBundle = Resource.getResource(ToolBarBundle.class);
    /**
     * downIcon marks the advanced section as hidden and upIcon as shown; the advanced button's
     * listener swaps them each time it toggles the panel.
     */
    private static final ImageIcon downIcon = new ImageIcon(imageHandler.getResource("ARROW_DOWN"));
    private static final ImageIcon upIcon = new ImageIcon(imageHandler.getResource("ARROW_UP"));

	/**
	 * Icon shared by every clear-default button made by getClearDefaultButton2, loaded at a height
	 * of 12.
	 */
	private static final Icon clearDefaultIcon = ImageUtil.loadImageIcon(
			"/com/rentazo/fa/resources/images/SVG/gcleardefault.svg", 12);

    /**
     * Static, so one lookup button is shared by every instance of this dialog. Each instance adds
     * its own listener in the instrument panel builders, keeps it in symbolLookupListener and
     * removes it in dispose; otherwise a click would also reach listeners left behind by dialogs
     * already closed.
     */
    private static final NColoredButton symbolLookupButton = createIconButton("SymbolLookup");

    /**
     * Placeholder destination named None that getSelectedDestination returns when the destination
     * combo shows the plain string "None".
     */
    private static final OEFieldDestination NONE_DESTINATION = new OEFieldDestination(0, "None");
    /**
     * Read once when the class loads. initControls builds the currency combo's model from this
     * same collection, which lets updateSelectedCurrency turn a position in this collection into a
     * combo index.
     */
    private static Collection<Currency> activeItems = Currencies.getActiveCurrencies();

    /**
     * Receives the result of the resolveSymbol calls made by exchangeSelected when the user picks
     * another exchange for a symbol that has already resolved.
     */
    private CustomOrderDefaultsDialog.SymbolResolveListener symbolResolveListener = new SymbolResolveListener();
    /**
     * One shared instance, registered by symbolChanged(String) for each new symbol; it unregisters
     * itself after the first resolution event.
     */
    private transient final NSymbolChangedListener symbolChangeListener = new SymbolChangeListener();
    /**
     * Every clear-default button the panel builders create for the non-FX layout. enableControls
     * reaches them through getClearDefaultButtonList to enable or disable them together with the
     * fields.
     */
    private Vector<JButton> clearDefaultButtonVector = new Vector<JButton>();
    private static final String EMPTY_STR = "";

    /**
     * Public sizing constants. initControls and getInstrumentDetailsPanelUDS write the same widths
     * as literal strings, and the text fields use 8 columns.
     */
    public static final String DEF_COMBO_PROTOTYPE = "mmmmmmmmmmmm";
    public static final String DEF_COMBO_PROTOTYPE_UDS = "mmmmmmmmmmmmmmmm";
    public static final int DEF_COLUMNS = 8;

    /**
     * Action codes. The rest of the class mostly compares action with the literals 0, 1 and 2,
     * which are these values: new, edit and copy. NO_ACTION matches the initial value of
     * prevAction.
     */
    public static final int NO_ACTION = -1;
    public static final int NEW_ACTION = 0;
    public static final int EDIT_ACTION = 1;
    public static final int COPY_ACTION = 2;
    //  Symbol Info Panel
    private NJComboBox exchangeCB;
    /**
     * Currency combo. It holds the active Currency objects, except in edit mode, where
     * setEditValues replaces its model with a single string.
     */
    private CurrencyComboBox currencyCB;
    /**
     * Symbol, underlier or contract field for the non-FX panels. The dialog registers itself as
     * its change listener, so symbolChanged(String) starts resolution.
     */
    private SymbolTextField symbolTF;

    //  expiration and strike
    private DefaultComboBoxModel expirationModel;
    // Option items
    private DefaultComboBoxModel strikeModel;
    /**
     * Expiration combo over expirationModel. Item 0 is "[ALL]" and item i (from 1) is the (i-1)th
     * option date; loadStrikePriceList relies on this mapping when it sets bit i-1 of the month
     * mask.
     */
    private JComboBox expirationCB;
    /**
     * Strike combo over strikeModel: "[ALL]" first, then the call and put strikes of the chosen
     * month.
     */
    private JComboBox strikeCB;

    //  option specific fields
    private JTextField issuerTF;

	// OE fields to edit
	private JComboBox requireVerificationCB;
    /**
     * Verification fields start with the text "[general]". Their focus-lost validators accept that
     * text unchanged and restore a fallback when anything else fails to parse or is out of range.
     */
    private JFormattedTextField requireSizeVerificationFTF;
    private JFormattedTextField requireOutboundPriceVerificationFTF;
    private JFormattedTextField requireTickIncrementVerificationFTF;
    private JFormattedTextField requireNotionalAmountVerificationFTF;
    
    // Checkboxes to tell which fields to override
    private JCheckBox requireVerificationCkB;
    /**
     * In edit mode these checkboxes record which fields the user changed. Listeners tick them on
     * change, clicking one restores the stored value and disables it again, and getEditValues
     * writes only the fields whose box is ticked.
     */
    private JCheckBox requireSizeVerificationCkB;
    private JCheckBox requireOutboundPriceVerificationCkB;
    private JCheckBox requireTickIncrementVerificationCkB;
    private JCheckBox requireNotionalAmountVerificationCkB;

	// Order Defaults JFormattedTextFields
	private JFormattedTextField sizeFTF;
    /**
     * Size fields start with the placeholder "[exchange]", which the validators accept unchanged
     * and which getOverrideString also produces from empty text.
     */
    private JFormattedTextField displaySizeFTF;

	// Order Defaults JCheckboxes
	private JCheckBox sizeCkB;
    private JCheckBox displaySizeCkB;

	// Increments JFormattedTextFields
	private JFormattedTextField decimalPriceAdjustIncrementFTF;
    /**
     * Increment fields. On focus loss each is parsed as a double, and a negative or unparsable
     * value is replaced by the common stored value.
     */
    private JFormattedTextField priceIncrementMultiplierFTF;
    private JFormattedTextField sizeAdjustIncrementFTF;
    private JFormattedTextField sizeIncrementMultiplierFTF;

	// Increments JCheckboxes
	private JCheckBox decimalPriceAdjustIncrementCkB;
    private JCheckBox priceIncrementMultiplierCkB;
    private JCheckBox sizeAdjustIncrementCkB;
    private JCheckBox sizeIncrementMultiplierCkB;

    //  Entry panel
    private JFormattedTextField discOffsetFTF;

    /**
     * Order type combo. Its model is replaced whenever a destination is chosen, using the order
     * types that destination allows.
     */
    private NJComboBox<String> orderTypeCB;
    private JComboBox restrictionCB;
    
    // Routing items
    private DestinationComboBox destCB;
    /**
     * Strategy combo, rebuilt by initExDest for the selected destination; getSelectedStrategyName
     * supplies the value that is saved.
     */
    private AlgoStrategyComboBox exDestinationCB;
    /**
     * Instruction combo, refilled by initInstruction with the destination's sub-destinations.
     */
    private JComboBox instructionCB;
    /**
     * Time-in-force combo, refilled by populateTIF for the selected destination.
     */
    private NJComboBox<String> expireCB;
    private JComboBox specialHandlingCB;
    private JComboBox serviceCB;
    private EnumComboBox settleTypeCB;
    private JComboBox accountTypeCB;
    /**
     * Account combo holding the server's accounts, with placeholder strings inserted at the top;
     * selecting an account refreshes the ref-ID list.
     */
    private AccountComboBox accountCB;
    private JComboBox positionCB;
    private JComboBox equityPosCB;
    private JFormattedTextField memoFTF;
    /**
     * Read-only display of the selected sub-account's memo, kept current by updateSubAccountState.
     */
    private JTextField subAccountMemoTF;
    private NJComboBox<SubAccount> subAccountCB;
    /**
     * Held as one instance so populateSubAccountCombo can remove and re-add exactly this object.
     */
    private SubAccountListener subAccountListener = new SubAccountListener();

    private RefIDComboBox refIDCB;
    // Checkboxes for the various OE fields to say if they should override orders 
    private JCheckBox discOffsetCkB;
    /**
     * One checkbox per advanced field, with the same edit-mode role as the verification
     * checkboxes.
     */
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

	//	load override for options
    JRadioButton issuerOverrideRB;
    /**
     * Created only by the options and futures instrument panels, so both stay null for stock, FX
     * and UDS dialogs. addComponentNames checks for null, and the other code that reads them runs
     * only for options or futures.
     */
    JRadioButton contractOrUnderlierOverrideRB;

    //  action buttons
    private final JButton saveButton = new JButton( OrderEntryStrings.CUSTOM_DEFAULT_SAVE );
    /**
     * Save closes the dialog with saveButtonClicked set, but only after validation passes; cancel
     * closes it without setting the flag.
     */
    private final JButton cancelButton = new JButton(OrderEntryStrings.CUSTOM_DEFAULT_CANCEL);
    /**
     * Shows or hides advancedPanel. It is created in initControls because enableControls, called
     * at the end there, already toggles it.
     */
    private JButton advancedButton;

    /**
     * All existing settings of this category, searched by checkForDuplicates in new and copy
     * modes.
     */
    private Vector<CustomDefaultsSettings> customDefaultsSettingsVector;
    /**
     * Supplies the order default sets for getExchangeList and is passed to CustomDestinationUtils
     * when custom destinations are added.
     */
    private OrderEntryDefaults defaults;
    /**
     * Selects the layout and behaviour through isStockPanel, isOptionsPanel and the other
     * predicates.
     */
    private CustomDefaultsSettings.CDCategory category;

    /**
     * Current action code; setAction moves the old value into prevAction.
     */
    private int action = 0;
    /**
     * Stays -1 until setAction is called. setEditValues locks the two override radio buttons
     * unless the previous action was 0.
     */
    private int prevAction = -1;
    
    /**
     * Settings being edited or copied; null for a new entry. The get...Setting helpers read
     * element 0. A length above 1 in edit mode means multiple edit, where combos get an extra
     * empty item when the settings disagree.
     */
    private final CustomDefaultsSettings[] selectedCustomDefaultsSettings;

    /**
     * Reused for every cell placement in the panel builders.
     */
    private final CellConstraints cc = new CellConstraints();

    // Options related attributes
    private OptionChain subscribedOptionChain;

    // State
    private boolean saveButtonClicked = false;
    /**
     * Advanced panel built by getAdvancedOrderDefaultsPanel. It is hidden at first and toggled by
     * the advanced button.
     */
    private JPanel advancedPanel = null;
    /**
     * Resolved instrument for the typed symbol. For the options panel this is the underlier, while
     * optionSymbolData holds a resolved option contract.
     */
    private SymbolData symbolData = null;
    private SymbolData optionSymbolData = null;
    /**
     * Exchange entries from getExchangeList. For non-UDS panels the exchange combo model is built
     * from this list in the same order, which getExchangeIndex relies on when it turns a match
     * into a combo index.
     */
    private Collection<OrderDefaultSet> exchangeList = null;
    /**
     * Order default set of the chosen exchange, or null until one is chosen. getDefaultSetID,
     * isListed and setDestinations read it.
     */
    private OrderDefaultSet orderDefaultSet;
    /**
     * When true, enableControls lets the save button follow the enabled flag even in edit mode,
     * instead of waiting for a change.
     */
    private boolean autoSelected = false;

	// number used in the next clear default button's name
	private int	buttonNum = 1;
    /**
     * Supplies the FX instrument panel, the FX order defaults panel and the FX versions of the
     * shared controls. It is created in initComponents before initControls.
     */
    private FXOrderDefaultsPanel fxOrderDefaultsPanel;
    // listener this dialog added to the shared symbol lookup button
    private ActionListener symbolLookupListener;

    /**
     * Convenience form with no selected settings, no auto-selection and no initial symbol.
     */
    public CustomOrderDefaultsDialog(Container parent, Vector<CustomDefaultsSettings> customDefaultsSettingsVector, OrderEntryDefaults defaults, CustomDefaultsSettings.CDCategory category, int action) {

        this(parent, customDefaultsSettingsVector, defaults, category, action, null, false, null);
    }

    /**
     * Only stores state; no controls exist until initComponents runs. The title comes from the
     * static getTitleString because it must be passed to super before any field is assigned.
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
        // For the options panel, an initial option contract goes to optionSymbolData and anything
        // else, such as an underlier, goes to symbolData. Other panels always use symbolData.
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
     * Assigns component names. initComponents calls this last, after setControlNames, so these
     * names are the ones that remain on components both methods name. The shared static lookup
     * button is renamed by every dialog.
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
        sizeAdjustIncrementCkB.setName("check.box.size.adjust");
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
        // The override radio buttons exist only for options and futures, so they are named only
        // when present.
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
        // Examples: a stock dialog with no symbol returns 3, a futures or UDS dialog 1, an options
        // dialog 2, and FX always 6. With resolved data, OEUtil derives the type from it; for
        // options it uses the option contract rather than the underlier.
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
            return 6;
        } else {
            return 3;
        }
    }

    /**
     * The five category predicates below only forward to the category object; most layout and
     * behaviour choices in the dialog branch on them.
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
     * Static so the constructor can compute the title before calling super. Edit mode needs a
     * non-null selection array and picks the single or multiple title by its length. An action
     * other than 0, 1 or 2 yields null.
     */
    static String getTitleString(int action, CustomDefaultsSettings[] selectedCustomDefaultsSettings) {
        String title = null;
        if (action == NEW_ACTION) {
            title = OrderEntryStrings.CUSTOM_DEFAULT_NEW_TITLE;
        } else if (action == EDIT_ACTION) {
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
    /**
     * Creates every control, fills the fixed combo lists and leaves everything disabled. It must
     * run before the panel builders, which place these controls, and before initListeners, which
     * attaches to them.
     */
    @SuppressWarnings("serial")
    private void initControls() {
        // The override caps the minimum size at the preferred size in each dimension, so a layout
        // that honours minimum sizes never makes the field larger than it wants to be.
        symbolTF = new SymbolTextField(6) {
            public Dimension getMinimumSize() {
                final Dimension pref = super.getPreferredSize();
                final Dimension min = super.getMinimumSize();
                if (min.height > pref.height) min.height = pref.height;
                if (min.width > pref.width) min.width = pref.width;
                return min;
            }
        };
        symbolTF.setSelectAllOnFocusGained(true);
        setComponentAttributes(symbolTF);
        // Any key pressed in the symbol field disables save until the new symbol resolves and
        // enableControls sets the save state again.
        symbolTF.getTextField().addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                saveButton.setEnabled(false);
            }
        });
        // Not focusable, so keyboard focus moves between fields without stopping on the lookup
        // button.
        symbolLookupButton.setFocusable(false);
        // Separate models are kept because ocDataRecievedNow and setEditValues add and remove
        // items through them directly.
        expirationModel = new DefaultComboBoxModel();
        strikeModel = new DefaultComboBoxModel();
        expirationCB = new NJComboBox(expirationModel);
        expirationCB.setPrototypeDisplayValue(" 20DEC13 ");
        setComponentAttributes(expirationCB);
        // Each expiration change rebuilds the strike list for that month.
        expirationCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                loadStrikePriceList();
            }
        });
        strikeCB = new NJComboBox(strikeModel);
        strikeCB.setPrototypeDisplayValue("635.00 AAWMJ2012635.000 ");
        setComponentAttributes(strikeCB);
        // Picking a strike resolves that option contract to find its exchange and currency.
        strikeCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                strikeSelected();
            }
        });
        issuerTF = new JTextField(8);
        setComponentAttributes(issuerTF);
        issuerTF.setEnabled(false);
        exchangeCB = new NJComboBox();
        exchangeCB.setPrototypeDisplayValue("mmmmmmmmmmmm");
        setComponentAttributes(exchangeCB);
        // Must run after category is set, because which exchange sets are listed depends on the
        // panel type.
        exchangeList = getExchangeList();
        // The UDS dialog keeps only the sets whose name marks them as user-defined-spread
        // exchanges. It starts with nothing selected, so the user's first choice fires
        // exchangeSelected.
        if (isUDSPanel()) {
            OrderDefaultSet[] udsExchanges = exchangeList.stream()
                    .filter(ex -> UserSpreadDataUtils.isUserDefinedSpreadsExchangeSetting(ex.getName()))
                    .toArray(OrderDefaultSet[]::new);
            exchangeCB.setModel(new DefaultComboBoxModel(udsExchanges));
            // default to nothing selected
            exchangeCB.setSelectedIndex(-1);
        } else {
            // DefaultComboBoxModel selects the first entry when built from a non-empty array. The
            // item listener below is added afterwards, so this preselection does not trigger
            // exchangeSelected.
            exchangeCB.setModel(new DefaultComboBoxModel(exchangeList.toArray()));
        }

        // Only SELECTED events count, so the DESELECTED event for the old entry does not run
        // exchangeSelected a second time.
        exchangeCB.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    exchangeSelected();
                }
            }
        });
        // Starts empty. The model is set from the active currencies, and nothing is selected until
        // updateSelectedCurrency finds the instrument's currency.
        currencyCB = new CurrencyComboBox(new Object[0]);
        currencyCB.setPrototypeDisplayValue("mmmmmmmmmmmm");
        setComponentAttributes(currencyCB);
        currencyCB.setModel(new DefaultComboBoxModel(activeItems.toArray()));
        currencyCB.setSelectedIndex(-1);
        Vector<String> items = new Vector<>();
        // This pattern recurs for many combos. In multiple edit, when the selected settings
        // disagree, the common-setting helper returns "" and an empty first item stands for
        // leaving the values as they are. isMultipleEdit is tested first, so the helper, which
        // reads element 0 of the selection, is never called when there is no selection.
        if (this.isMultipleEdit() && getRequiredVerificationSetting().equals("")) {
            items.add("");
        }
        items.add("[general]");
        items.add(OrderEntryStrings.CUSTOM_DEFAULT_YES);
        items.add(OrderEntryStrings.CUSTOM_DEFAULT_NO);
        requireVerificationCB = new JComboBox(items);
        setComponentAttributes(requireVerificationCB);
        requireSizeVerificationFTF = new JFormattedTextField();
        requireSizeVerificationFTF.setColumns(8);
        setComponentAttributes(requireSizeVerificationFTF);
        // Placeholder text that the size-verification validator accepts as is;
        // setControlsSelectionDefaults restores the same text.
        requireSizeVerificationFTF.setText("[general]");
        requireOutboundPriceVerificationFTF = new JFormattedTextField();
        requireOutboundPriceVerificationFTF.setColumns(8);
        setComponentAttributes(requireOutboundPriceVerificationFTF);
        requireOutboundPriceVerificationFTF.setText("[general]");
        requireTickIncrementVerificationFTF = new JFormattedTextField();
        requireTickIncrementVerificationFTF.setColumns(8);
        setComponentAttributes(requireTickIncrementVerificationFTF);
        requireTickIncrementVerificationFTF.setText("[general]");
        requireNotionalAmountVerificationFTF = new JFormattedTextField();
        requireNotionalAmountVerificationFTF.setColumns(8);
        setComponentAttributes(requireNotionalAmountVerificationFTF);
        requireNotionalAmountVerificationFTF.setText("[general]");
        requireVerificationCkB = new JCheckBox();
        requireSizeVerificationCkB = new JCheckBox();
        requireOutboundPriceVerificationCkB = new JCheckBox();
        requireTickIncrementVerificationCkB = new JCheckBox();
        requireNotionalAmountVerificationCkB = new JCheckBox();
        sizeFTF = new JFormattedTextField();
        sizeFTF.setColumns(8);
        setComponentAttributes(sizeFTF);
        // Size starts at the placeholder "[exchange]", which getOverrideString also produces from
        // empty text when values are read.
        sizeFTF.setText("[exchange]");
        sizeCkB = new JCheckBox();
        displaySizeFTF = new JFormattedTextField();
        displaySizeFTF.setColumns(8);
        setComponentAttributes(displaySizeFTF);
        displaySizeFTF.setText("[exchange]");
        displaySizeCkB = new JCheckBox();
        decimalPriceAdjustIncrementFTF = new JFormattedTextField();
        decimalPriceAdjustIncrementFTF.setColumns(8);
        setComponentAttributes(decimalPriceAdjustIncrementFTF);
        decimalPriceAdjustIncrementFTF.setText("[exchange]");
        priceIncrementMultiplierFTF = new JFormattedTextField();
        priceIncrementMultiplierFTF.setColumns(8);
        setComponentAttributes(priceIncrementMultiplierFTF);
        priceIncrementMultiplierFTF.setText("[exchange]");
        sizeAdjustIncrementFTF = new JFormattedTextField();
        sizeAdjustIncrementFTF.setColumns(8);
        setComponentAttributes(sizeAdjustIncrementFTF);
        sizeAdjustIncrementFTF.setText("[exchange]");
        sizeIncrementMultiplierFTF = new JFormattedTextField();
        sizeIncrementMultiplierFTF.setColumns(8);
        setComponentAttributes(sizeIncrementMultiplierFTF);
        sizeIncrementMultiplierFTF.setText("[exchange]");
        decimalPriceAdjustIncrementCkB = new JCheckBox();
        priceIncrementMultiplierCkB = new JCheckBox();
        sizeAdjustIncrementCkB = new JCheckBox();
        sizeIncrementMultiplierCkB = new JCheckBox();
        discOffsetFTF = new JFormattedTextField();
        discOffsetFTF.setColumns(8);
        setComponentAttributes(discOffsetFTF);
        discOffsetFTF.setText("[exchange]");
        // The default list, already sorted with "[exchange]" first. It is replaced once a
        // destination is known.
        List<String> orderTypeItems = getDefaultOrderTypeList();
        orderTypeCB = new NJComboBox<>();
        orderTypeCB.setPrototypeDisplayValue("mmmmmmmmmmmm");
        setComponentAttributes(orderTypeCB);
        orderTypeCB.setModel(new DefaultComboBoxModel(orderTypeItems.toArray(new String[orderTypeItems.size()])));
        restrictionCB = new JComboBox();
        restrictionCB.setPrototypeDisplayValue("mmmmmmmmmmmm");
        setComponentAttributes(restrictionCB);
        if (this.isMultipleEdit() && getRestrictionSetting().equals("")) {
            restrictionCB.addItem("");
        }
        restrictionCB.addItem("[exchange]");
        restrictionCB.addItem("Part");
        restrictionCB.addItem("AON");
        instructionCB = new NJComboBox();
        instructionCB.setPrototypeDisplayValue("mmmmmmmmmmmm");
        setComponentAttributes(instructionCB);
        if (this.isMultipleEdit() && getInstructionSetting().equals("")) {
            instructionCB.addItem("");
        }
        instructionCB.addItem("[exchange]");
        // Only placeholders here; setDestinations fills in the real destinations after an exchange
        // is chosen.
        destCB = new DestinationComboBox(null);
        destCB.setPrototypeDisplayValue("mmmmmmmmmmmm");
        setComponentAttributes(destCB);
        if (this.isMultipleEdit() && getDestSetting().equals("")) {
            destCB.addItem("");
        }
        destCB.addItem("[exchange]");
        exDestinationCB = new AlgoStrategyComboBox();
        exDestinationCB.setPrototypeDisplayValue("mmmmmmmmmmmm");
        setComponentAttributes(exDestinationCB);
        // Starts from an empty strategy list, so "[exchange]", prepended by
        // initExDestinationComboBox, is the only item until a destination is chosen.
        AlgoStrategyList strategyList = new AlgoStrategyList();
        initExDestinationComboBox(exDestinationCB, strategyList);
        expireCB = new NJComboBox();
        expireCB.setPrototypeDisplayValue("mmmmmmmmmmmm");
        setComponentAttributes(expireCB);
        if (this.isMultipleEdit() && getExpireSetting().equals("")) {
            expireCB.addItem("");
        }
        expireCB.addItem("[exchange]");
        specialHandlingCB = new NJComboBox();
        specialHandlingCB.setPrototypeDisplayValue("mmmmmmmmmmmm");
        setComponentAttributes(specialHandlingCB);
        if (this.isMultipleEdit() && getSpecialHandlingSetting().equals("")) {
            specialHandlingCB.addItem("");
        }
        specialHandlingCB.addItem("[exchange]");
        specialHandlingCB.addItem(OrderEntryStrings.NONE_STRING);
        // Target notes may be null, in which case only the placeholders and the none entry are
        // offered.
        String[] targetNotes = TargetNotes.getTargetNotes();
        if (targetNotes != null) {
            for (int i = 0; i < targetNotes.length; i++) {
                specialHandlingCB.addItem(targetNotes[i]);
            }
        }
        // The collection created here is replaced on the next line by the server's service list.
        Collection<OEMessage> services = new ArrayList();
        services = OEServerConnection.getServices();
        serviceCB = new NJComboBox();
        serviceCB.setPrototypeDisplayValue("mmmmmmmmmmmm");
        setComponentAttributes(serviceCB);
        if (this.isMultipleEdit() && getServiceSetting().equals("")) {
            serviceCB.addItem("");
        }
        serviceCB.addItem("[exchange]");
        // Each service message contributes the string in its field 50 when that field is a string
        // field; other messages add nothing.
        for (OEMessage message : services) {
            OEField field = message.findField(50);
            if (field instanceof OEFieldString) {
                serviceCB.addItem(((OEFieldString) field).getString());
            }
        }
        // Combo over the SettlementType values. setEditValues and getNewValues convert between
        // these constants and the stored name, and no selection is stored as "[exchange]".
        settleTypeCB = new EnumComboBox<SettlementType>(SettlementType.class, true);
        settleTypeCB.setPrototypeDisplayValue("XXXXXX");
        setComponentAttributes(settleTypeCB);
        equityPosCB = new JComboBox();
        equityPosCB.setPrototypeDisplayValue("mmmmmmmmmmmm");
        setComponentAttributes(equityPosCB);
        if (this.isMultipleEdit() && getEquityPosSetting().equals("")) {
            equityPosCB.addItem("");
        }
        equityPosCB.addItem("[exchange]");
        equityPosCB.addItem(OptionsStrings.COVER_LABEL);
        equityPosCB.addItem(OptionsStrings.UNCOVER_LABEL);
        positionCB = new JComboBox();
        positionCB.setPrototypeDisplayValue("mmmmmmmmmmmm");
        setComponentAttributes(positionCB);
        if (this.isMultipleEdit() && getPositionSetting().equals("")) {
            positionCB.addItem("");
        }
        positionCB.addItem("[exchange]");
        positionCB.addItem(OptionsStrings.OPEN_LABEL);
        positionCB.addItem(OptionsStrings.CLOSE_LABEL);
        accountTypeCB = new JComboBox();
        accountTypeCB.setPrototypeDisplayValue("mmmmmmmmmmmm");
        setComponentAttributes(accountTypeCB);
        if (this.isMultipleEdit() && getAccountTypeSetting().equals("")) {
            accountTypeCB.addItem("");
        }
        accountTypeCB.addItem("[exchange]");
        accountTypeCB.addItem(OrderEntryStrings.LABEL_ATYPE_CASH);
        accountTypeCB.addItem(OrderEntryStrings.LABEL_ATYPE_MARGIN);
        // Account list from the server; placeholder strings are then inserted ahead of the
        // accounts.
        accountCB = new AccountComboBox(true);
        accountCB.setPrototypeDisplayValue("mmmmmmmmmmmm");
        setComponentAttributes(accountCB);
        accountCB.setRenderer(new AccountRenderer());
        accountCB.setData(OEServerConnection.getAccountCollection().getAccountList());
        // Example: in multiple edit with differing accounts, the top items are "", "[exchange]"
        // and the none string at indexes 0, 1 and 2; otherwise "[exchange]" is at 0 and none at 1.
        // Index 0 is then selected.
        if (this.isMultipleEdit() && getAccountSetting().equals("")) {
            accountCB.insertItemAt("", 0);
            accountCB.insertItemAt("[exchange]", 1);
            accountCB.insertItemAt(OrderEntryStrings.NONE_STRING, 2);
        } else {
            accountCB.insertItemAt("[exchange]", 0);
            accountCB.insertItemAt(OrderEntryStrings.NONE_STRING, 1);
        }
        // Editable, so an account not in the list can be typed.
        accountCB.setEditable(true);
        accountCB.setSelectedIndex(0);
        // On each account change, the ref-ID list is rebuilt for that account, and the ref ID
        // stored in the chosen exchange set's properties is reselected if the new list contains
        // it. The listener is added after setSelectedIndex(0) above, so it cannot fire before
        // refIDCB is created below.
        accountCB.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        refIDCB.updateDefaultRefIDList(accountCB.getSelectedAccount(), false);
                        if ( orderDefaultSet != null ) {
                            String savedRefID = orderDefaultSet.getProperty("oe.default.ref.id");
                            if ( refIDCB.containsRefID(savedRefID) ) {
                                refIDCB.setSelectedItem(savedRefID);
                            }
                        }
                    }
                }
        );
        refIDCB = new RefIDComboBox(false);
        // Same multiple-edit pattern as the account combo: "" at 0 and "[exchange]" at 1, or just
        // "[exchange]" at 0.
        if (this.isMultipleEdit() && getRefIDSetting().equals("")) {
            refIDCB.insertItemAt("", 0);
            refIDCB.insertItemAt("[exchange]", 1);
        } else {
            refIDCB.insertItemAt("[exchange]", 0);
        }

        refIDCB.setEditable(true);
        refIDCB.setSelectedIndex(0);        
        memoFTF = new JFormattedTextField();
        setComponentAttributes(memoFTF);
        memoFTF.setText("[exchange]");
        // Read-only and drawn in the look and feel's read-only colour; it only shows the selected
        // sub-account's memo.
        subAccountMemoTF = new JTextField(8);
        subAccountMemoTF.setEditable(false);
        subAccountMemoTF.setForeground(LAFSettings.getReadOnlyLabelColor());
        setComponentAttributes(subAccountMemoTF);
        subAccountMemoTF.setText("");
        subAccountCB = new NJComboBox();
        setComponentAttributes(subAccountCB);
        // A prototype sub-account sets the combo width without measuring the real entries.
        SubAccount prototypeSubaccount = new SubAccount("mmmmmmmmmmmm", "mmmmmmmmmmmm", null, null, null, null);
        subAccountCB.setPrototypeDisplayValue(prototypeSubaccount);
        // The listener is attached before the first fill; populateSubAccountCombo removes and
        // re-adds it around each rebuild.
        subAccountCB.addActionListener(subAccountListener);
        populateSubAccountCombo();
        discOffsetCkB = new JCheckBox();
        orderTypeCkB = new JCheckBox();
        restrictionCkB = new JCheckBox();
        destCkB = new JCheckBox();
        exDestinationCkB = new JCheckBox();
        instructionCkB = new JCheckBox();
        expireCkB = new JCheckBox();
        specialHandlingCkB = new JCheckBox();
        serviceCkB = new JCheckBox();
        accountTypeCkB = new JCheckBox();
        accountCkB = new JCheckBox();
        positionCkB = new JCheckBox();
        equityPosCkB = new JCheckBox();
        memoCkB = new JCheckBox();
        subAccountCkB = new JCheckBox();
        refIDCkB = new JCheckBox();
        settleTypeCkB = new JCheckBox();

        // Starts with the down arrow because the advanced panel starts hidden.
        advancedButton = new JButton(OrderEntryStrings.CUSTOM_DEFAULT_ADVANCED, this.downIcon);
        installKeyboardActions(saveButton,cancelButton);
        // Every control starts disabled. Symbol resolution, exchange selection or
        // initEditComponentValues enables them later.
        enableControls(false);
    }

    /**
     * Returns true if the dialog is in multiple edit mode, i.e. more than one settings entry is selected and being edited.
     */
    private boolean isMultipleEdit() {
        // False whenever there is no selection; true only for action 1 with more than one selected
        // settings object.
        boolean multipleEdits = false;
        if (selectedCustomDefaultsSettings != null) {
            multipleEdits = selectedCustomDefaultsSettings.length > 1 && action == 1;
        }
        return multipleEdits;
    }
    /**
     * Attaches the change-tracking, validation and revert listeners. Callers run it after the
     * fields are loaded (at the end of setEditValues or setEditValuesFx, or in symbolChangedNow
     * for new and copy modes), so loading stored values does not tick the edit checkboxes.
     */
    private void initListeners() {
        // Every change listener below acts only in edit mode (action 1): it enables and ticks the
        // field's checkbox and enables save. In new and copy modes every field is saved anyway, so
        // no tracking is needed.
        requireVerificationCB.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (action == 1) {
                    requireVerificationCkB.setEnabled(true);
                    requireVerificationCkB.setSelected(true);
                    enableSave();
                }
            }
        });
        requireSizeVerificationFTF.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (action == 1) {
                    requireSizeVerificationCkB.setEnabled(true);
                    requireSizeVerificationCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        // Text fields get a document listener as well as a key listener, so pasted and
        // programmatic changes are tracked too.
        requireSizeVerificationFTF.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                update();
            }

            private void update() {
                if (action == 1) {
                    requireSizeVerificationCkB.setEnabled(true);
                    requireSizeVerificationCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        // On focus loss the text is validated as a non-negative int. When that fails, the common
        // stored value replaces it, or "[general]" when there is no selection. Example: typing -5
        // does not match the placeholder, parses to -5, which is negative, so the field is reset.
        requireSizeVerificationFTF.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(final FocusEvent e) {
                String textStr = "[general]";
                if (selectedCustomDefaultsSettings != null) {
                    textStr = getRequiredSizeVerificationSetting();
                }
                validateIntValue((JFormattedTextField) e.getSource(), "[general]", textStr);
            }

            // Selecting all on focus lets typing replace the placeholder text at once.
            @Override
            public void focusGained(final FocusEvent e) {
                ((JFormattedTextField) e.getSource()).selectAll();
            }
        });

        requireOutboundPriceVerificationFTF.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (action == 1) {
                    requireOutboundPriceVerificationCkB.setEnabled(true);
                    requireOutboundPriceVerificationCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        requireOutboundPriceVerificationFTF.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                update();
            }

            private void update() {
                if (action == 1) {
                    requireOutboundPriceVerificationCkB.setEnabled(true);
                    requireOutboundPriceVerificationCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        // Outbound price verification is parsed as a double: 2.5 is kept, while -0.1 or plain text
        // is reset.
        requireOutboundPriceVerificationFTF.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(final FocusEvent e) {
                String textStr = "[general]";
                if (selectedCustomDefaultsSettings != null) {
                    textStr = getRequiredOutboundPriceVerificationSetting();
                }
                validateDoubleValue((JFormattedTextField) e.getSource(), "[general]", textStr);
            }

            @Override
            public void focusGained(final FocusEvent e) {
                ((JFormattedTextField) e.getSource()).selectAll();
            }
        });

        requireTickIncrementVerificationFTF.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (action == 1) {
                    requireTickIncrementVerificationCkB.setEnabled(true);
                    requireTickIncrementVerificationCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        requireTickIncrementVerificationFTF.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                update();
            }

            private void update() {
                if (action == 1) {
                    requireTickIncrementVerificationCkB.setEnabled(true);
                    requireTickIncrementVerificationCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        requireTickIncrementVerificationFTF.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(final FocusEvent e) {
                String textStr = "[general]";
                if (selectedCustomDefaultsSettings != null) {
                    textStr = getRequiredTickIncrementVerificationSetting();
                }
                validateIntValue((JFormattedTextField) e.getSource(), "[general]", textStr);
            }

            @Override
            public void focusGained(final FocusEvent e) {
                ((JFormattedTextField) e.getSource()).selectAll();
            }
        });

        requireNotionalAmountVerificationFTF.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (action == 1) {
                    requireNotionalAmountVerificationCkB.setEnabled(true);
                    requireNotionalAmountVerificationCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        requireNotionalAmountVerificationFTF.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                update();
            }

            private void update() {
                if (action == 1) {
                    requireNotionalAmountVerificationCkB.setEnabled(true);
                    requireNotionalAmountVerificationCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        // Notional amount is validated as a long, so values beyond the int range are accepted.
        requireNotionalAmountVerificationFTF.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(final FocusEvent e) {
                String textStr = "[general]";
                if (selectedCustomDefaultsSettings != null) {
                    textStr = getRequiredNotionalAmountVerificationSetting();
                }
                validateLongValue((JFormattedTextField) e.getSource(), "[general]", textStr);
            }

            @Override
            public void focusGained(final FocusEvent e) {
                ((JFormattedTextField) e.getSource()).selectAll();
            }
        });

        getSizeTextField().addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (action == 1) {
                    getSizeCheckBox().setEnabled(true);
                    getSizeCheckBox().setSelected(true);
                    enableSave();
                }
            }
        });

        getSizeTextField().getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                update();
            }

            private void update() {
                if (action == 1) {
                    getSizeCheckBox().setEnabled(true);
                    getSizeCheckBox().setSelected(true);
                    enableSave();
                }
            }
        });

        // The size fallback comes from getSizeStringFromSettings, which returns "" when nothing is
        // selected. Zero is allowed except in the FX dialog, where 0 fails and the field is reset.
        getSizeTextField().addFocusListener(new FocusListener() {
            @Override
            public void focusLost(final FocusEvent e) {
                String textStr = "[exchange]";
                textStr = getSizeStringFromSettings(selectedCustomDefaultsSettings);
                validateIntValue((JFormattedTextField) e.getSource(), "[exchange]", textStr,
                        !isFxPanel());
            }

            @Override
            public void focusGained(final FocusEvent e) {
                ((JFormattedTextField) e.getSource()).selectAll();
            }
        });

        // Display size must be a non-negative int; the fallback is the common stored display size,
        // or "[exchange]" when there is no selection.
        displaySizeFTF.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(final FocusEvent e) {
                String textStr = "[exchange]";
                if (selectedCustomDefaultsSettings != null) {
                    textStr = getDisplaySizeSetting();
                }
                validateIntValue((JFormattedTextField) e.getSource(), "[exchange]", textStr);
            }

            @Override
            public void focusGained(final FocusEvent e) {
                ((JFormattedTextField) e.getSource()).selectAll();
            }
        });

        displaySizeFTF.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (action == 1) {
                    displaySizeCkB.setEnabled(true);
                    displaySizeCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        displaySizeFTF.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                update();
            }

            private void update() {
                if (action == 1) {
                    displaySizeCkB.setEnabled(true);
                    displaySizeCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        displaySizeFTF.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(final FocusEvent e) {
                String textStr = "[exchange]";
                if (selectedCustomDefaultsSettings != null) {
                    textStr = getDisplaySizeSetting();
                }
                validateIntValue((JFormattedTextField) e.getSource(), "[exchange]", textStr);
            }

            @Override
            public void focusGained(final FocusEvent e) {
                ((JFormattedTextField) e.getSource()).selectAll();
            }
        });

        decimalPriceAdjustIncrementFTF.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (action == 1) {
                    decimalPriceAdjustIncrementCkB.setEnabled(true);
                    decimalPriceAdjustIncrementCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        decimalPriceAdjustIncrementFTF.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                update();
            }

            private void update() {
                if (action == 1) {
                    decimalPriceAdjustIncrementCkB.setEnabled(true);
                    decimalPriceAdjustIncrementCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        // Price and size increments are validated as non-negative doubles. The fallback is the
        // common stored value, or "[exchange]" when there is no selection.
        decimalPriceAdjustIncrementFTF.addFocusListener(new FocusListener() {

            @Override
            public void focusLost(final FocusEvent e) {
                String textStr = "[exchange]";
                if (selectedCustomDefaultsSettings != null) {
                    textStr = getDecimalPriceAdjustIncrementSetting();
                }
                validateDoubleValue((JFormattedTextField) e.getSource(), "[exchange]",
                        textStr);
            }

            @Override
            public void focusGained(final FocusEvent e) {
                ((JFormattedTextField) e.getSource()).selectAll();
            }
        });

        priceIncrementMultiplierFTF.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (action == 1) {
                    priceIncrementMultiplierCkB.setEnabled(true);
                    priceIncrementMultiplierCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        priceIncrementMultiplierFTF.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                update();
            }

            private void update() {
                if (action == 1) {
                    priceIncrementMultiplierCkB.setEnabled(true);
                    priceIncrementMultiplierCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        priceIncrementMultiplierFTF.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(final FocusEvent e) {
                String textStr = "[exchange]";
                if (selectedCustomDefaultsSettings != null) {
                    textStr = getPriceIncrementMultiplierSetting();
                }
                validateDoubleValue((JFormattedTextField) e.getSource(), "[exchange]",
                        textStr);
            }

            @Override
            public void focusGained(final FocusEvent e) {
                ((JFormattedTextField) e.getSource()).selectAll();
            }
        });

        sizeAdjustIncrementFTF.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (action == 1) {
                    sizeAdjustIncrementCkB.setEnabled(true);
                    sizeAdjustIncrementCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        sizeAdjustIncrementFTF.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                update();
            }

            private void update() {
                if (action == 1) {
                    sizeAdjustIncrementCkB.setEnabled(true);
                    sizeAdjustIncrementCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        sizeAdjustIncrementFTF.addFocusListener(new FocusListener() {

            @Override
            public void focusLost(final FocusEvent e) {
                String textStr = "[exchange]";
                if (selectedCustomDefaultsSettings != null) {
                    textStr = getSizeAdjustIncrementSetting();
                }
                validateDoubleValue((JFormattedTextField) e.getSource(), "[exchange]",
                        textStr);
            }

            @Override
            public void focusGained(final FocusEvent e) {
                ((JFormattedTextField) e.getSource()).selectAll();
            }
        });

        sizeIncrementMultiplierFTF.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (action == 1) {
                    sizeIncrementMultiplierCkB.setEnabled(true);
                    sizeIncrementMultiplierCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        sizeIncrementMultiplierFTF.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                update();
            }

            private void update() {
                if (action == 1) {
                    sizeIncrementMultiplierCkB.setEnabled(true);
                    sizeIncrementMultiplierCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        sizeIncrementMultiplierFTF.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(final FocusEvent e) {
                String textStr = "[exchange]";
                if (selectedCustomDefaultsSettings != null) {
                    textStr = getSizeIncrementMultiplierSetting();
                }
                validateDoubleValue((JFormattedTextField) e.getSource(), "[exchange]",
                        textStr);
            }

            @Override
            public void focusGained(final FocusEvent e) {
                ((JFormattedTextField) e.getSource()).selectAll();
            }
        });

        discOffsetFTF.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (action == 1) {
                    discOffsetCkB.setEnabled(true);
                    discOffsetCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        discOffsetFTF.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                update();
            }

            private void update() {
                if (action == 1) {
                    discOffsetCkB.setEnabled(true);
                    discOffsetCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        // The disc offset is validated as a non-negative double, with the same fallback rule.
        discOffsetFTF.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(final FocusEvent e) {
                String textStr = "[exchange]";
                if (selectedCustomDefaultsSettings != null) {
                    textStr = getDiscOffsetSetting();
                }
                validateDoubleValue((JFormattedTextField) e.getSource(), "[exchange]",
                        textStr);
            }

            @Override
            public void focusGained(final FocusEvent e) {
                ((JFormattedTextField) e.getSource()).selectAll();
            }
        });

        // Deselect events are ignored. The checkbox is ticked only when the new item differs,
        // ignoring case, from the common stored order type, so reselecting the stored type after a
        // model rebuild does not count as a change.
        getOrderTypeCombo().addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    final String item = (String)e.getItem();
                    if (action == 1) {
                        //only care if selected orderType is different
                        if (!(getOrderTypeSetting().equalsIgnoreCase(item))) {
                            getOrderTypeCheckBox().setEnabled(true);
                            getOrderTypeCheckBox().setSelected(true);
                            enableSave();
                        }
                    }
                }
            }
        });

        // Ticks on any item event, including the deselect half of a change.
        restrictionCB.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (action == 1) {
                    restrictionCkB.setEnabled(true);
                    restrictionCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        // Handles a chosen destination. destinationChanged rebuilds the instruction, strategy and
        // time-in-force lists. Then the order type list is rebuilt for the destination, and the
        // previous order type is kept if it is still offered.
        destCB.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    if (action == 1) {
                        destCkB.setEnabled(true);
                        destCkB.setSelected(true);
                        enableSave();
                    }
                } else {
                    // DESELECTED events stop here, so the rebuild below runs once per change.
                    return;
                }
                destinationChanged();

                String orderType;
                // Remembered before setModel below replaces the model and, with it, the selection.
                orderType = (String) getOrderTypeCombo().getSelectedItem();

                if (destCB.getSelectedItem() instanceof OEFieldDestination) {
                    OEFieldDestination destination = (OEFieldDestination) destCB.getSelectedItem();
                    Vector<String> orderTypeList = getOrderTypeList(destination);
                    getOrderTypeCombo().setModel(new DefaultComboBoxModel<>(orderTypeList));
                } else if (destCB.getSelectedItem() instanceof String) {
                    String selectedItem = (String)destCB.getSelectedItem();
                    List<String> defaultOrderTypeList = getDefaultOrderTypeList();
                    getOrderTypeCombo().setModel(new DefaultComboBoxModel<>(defaultOrderTypeList.toArray(
                        new String[defaultOrderTypeList.size()])));
                    if (!"[exchange]".equals(selectedItem)) {
                        CustomDestination customDest = CustomDestinationUtils.findCustomDestination(selectedItem);
                        if (customDest != null) {
                            OEFieldDestination destination = customDest.getParentDest();
                            if (destination != null) {
                                Vector<String> orderTypeList = getOrderTypeList(destination);
                                getOrderTypeCombo().setModel(new DefaultComboBoxModel<>(orderTypeList));
                            }
                        }
                    }
                }

                //check to see if previous set order type still exist in list
                boolean found = false;
                // Example: the previous type is STOP and the new list lacks it, so "[exchange]" is
                // selected and the order type checkbox is ticked, even outside edit mode. If STOP
                // is still offered, it stays selected.
                for (int i = 0; i < getOrderTypeCombo().getItemCount(); i++) {
                    if (getOrderTypeCombo().getItemAt(i).toString().equalsIgnoreCase(orderType)) {
                        found = true;
                        break;
                    }
                }

                if (found) {
                    //repopulate with original if exist
                    getOrderTypeCombo().setSelectedItem(orderType);
                } else  {
                    //populate with default
                    getOrderTypeCombo().setSelectedItem("[exchange]");
                    getOrderTypeCheckBox().setEnabled(true);
                    getOrderTypeCheckBox().setSelected(true);
                }
            }
        });

        // Ticks only when the selected strategy name differs from the common stored one, ignoring
        // case; a null name, as during a rebuild, is ignored.
        exDestinationCB.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                if (action == 1) {
                    String exDest = exDestinationCB.getSelectedStrategyName();
                    if (exDest != null) {
                        String textStr = getExDestinationSetting();
                        //only care if selected destination is different
                        if (!(exDest.equalsIgnoreCase(textStr))) {
                            exDestinationCkB.setEnabled(true);
                            exDestinationCkB.setSelected(true);
                            enableSave();
                        }
                    }
                }
            }
        });

        // Same rule for the instruction: a null item during a rebuild is ignored, and an unchanged
        // value does not tick.
        instructionCB.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                if (action == 1) {
                    String intruction = (String) instructionCB.getSelectedItem();
                    if (intruction != null) {
                        String textStr = getInstructionSetting();
                        //only care if selected instruction is different
                        if (!(intruction.equalsIgnoreCase(textStr))) {
                            instructionCkB.setEnabled(true);
                            instructionCkB.setSelected(true);
                            enableSave();
                        }
                    }
                }
            }
        });

        // Same rule for time in force, read through the accessor so FX uses its own combo.
        getExpireCombo().addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                if (action == 1) {
                    String expire = (String) getExpireCombo().getSelectedItem();
                    if (expire != null) {
                        String textStr = getExpireSetting();
                        //only care if selected expire is different
                        if (!(expire.equalsIgnoreCase(textStr))) {
                            getExpireCheckBox().setEnabled(true);
                            getExpireCheckBox().setSelected(true);
                            enableSave();
                        }
                    }
                }
            }
        });

        specialHandlingCB.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                if (action == 1) {
                    specialHandlingCkB.setEnabled(true);
                    specialHandlingCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        serviceCB.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                if (action == 1) {
                    serviceCkB.setEnabled(true);
                    serviceCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        settleTypeCB.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                if (action == 1) {
                    settleTypeCkB.setEnabled(true);
                    settleTypeCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        accountTypeCB.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                if (action == 1) {
                    accountTypeCkB.setEnabled(true);
                    accountTypeCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        // Account and ref-ID changes tick their checkboxes on any item event.
        getAccountCombo().addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                if (action == 1) {
                    getAccountCheckBox().setEnabled(true);
                    getAccountCheckBox().setSelected(true);
                    enableSave();
                }
            }
        });

        getRefIdCombo().addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                if (action == 1) {
                    getRefIdCheckBox().setEnabled(true);
                    getRefIdCheckBox().setSelected(true);
                    enableSave();
                }
            }
        });

        positionCB.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                if (action == 1) {
                    positionCkB.setEnabled(true);
                    positionCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        equityPosCB.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                if (action == 1) {
                    equityPosCkB.setEnabled(true);
                    equityPosCkB.setSelected(true);
                    enableSave();
                }
            }
        });
        // Memo has no validator; it only gets change tracking and select-all on focus.
        memoFTF.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (action == 1) {
                    memoCkB.setEnabled(true);
                    memoCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        memoFTF.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                update();
            }

            private void update() {
                if (action == 1) {
                    memoCkB.setEnabled(true);
                    memoCkB.setSelected(true);
                    enableSave();
                }
            }
        });

        memoFTF.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(final FocusEvent e) {
                ((JFormattedTextField) e.getSource()).selectAll();
            }
        });
        getSubAccountCombo().addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                if (action == 1) {
                    getSubAccountCheckBox().setEnabled(true);
                    getSubAccountCheckBox().setSelected(true);
                    enableSave();
                }
            }
        });

        // Clicking a checkbox acts as a revert. The field gets the common stored value back first,
        // and only then is the box unticked and disabled. This order overrides the re-tick that
        // the field's own change listener makes when the value is set.
        requireVerificationCkB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String textStr = getRequiredVerificationSetting();
                requireVerificationCB.setSelectedItem(textStr);
                requireVerificationCkB.setSelected(false);
                requireVerificationCkB.setEnabled(false);
            }
        });

        requireSizeVerificationCkB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String textStr = getRequiredSizeVerificationSetting();
                requireSizeVerificationFTF.setText(textStr);
                requireSizeVerificationCkB.setSelected(false);
                requireSizeVerificationCkB.setEnabled(false);
            }
        });

        requireOutboundPriceVerificationCkB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String textStr = getRequiredOutboundPriceVerificationSetting();
                requireOutboundPriceVerificationFTF.setText(textStr);
                requireOutboundPriceVerificationCkB.setSelected(false);
                requireOutboundPriceVerificationCkB.setEnabled(false);
            }
        });

        requireTickIncrementVerificationCkB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String textStr = getRequiredTickIncrementVerificationSetting();
                requireTickIncrementVerificationFTF.setText(textStr);
                requireTickIncrementVerificationCkB.setSelected(false);
                requireTickIncrementVerificationCkB.setEnabled(false);
            }
        });

        requireNotionalAmountVerificationCkB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String textStr = getRequiredNotionalAmountVerificationSetting();
                requireNotionalAmountVerificationFTF.setText(textStr);
                requireNotionalAmountVerificationCkB.setSelected(false);
                requireNotionalAmountVerificationCkB.setEnabled(false);
            }
        });

        // Size reverts through the static helper, which also copes with a null selection by
        // returning "".
        getSizeCheckBox().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String textStr = getSizeStringFromSettings(selectedCustomDefaultsSettings);
                getSizeTextField().setText(textStr);
                getSizeCheckBox().setSelected(false);
                getSizeCheckBox().setEnabled(false);
            }
        });

        displaySizeCkB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String textStr = getDisplaySizeSetting();
                displaySizeFTF.setText(textStr);
                displaySizeCkB.setSelected(false);
                displaySizeCkB.setEnabled(false);
            }
        });

        decimalPriceAdjustIncrementCkB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String textStr = getDecimalPriceAdjustIncrementSetting();
                decimalPriceAdjustIncrementFTF.setText(textStr);
                decimalPriceAdjustIncrementCkB.setSelected(false);
                decimalPriceAdjustIncrementCkB.setEnabled(false);
            }
        });

        priceIncrementMultiplierCkB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String textStr = getPriceIncrementMultiplierSetting();
                priceIncrementMultiplierFTF.setText(textStr);
                priceIncrementMultiplierCkB.setSelected(false);
                priceIncrementMultiplierCkB.setEnabled(false);
            }
        });

        sizeAdjustIncrementCkB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String textStr = getSizeAdjustIncrementSetting();
                sizeAdjustIncrementFTF.setText(textStr);
                sizeAdjustIncrementCkB.setSelected(false);
                sizeAdjustIncrementCkB.setEnabled(false);
            }
        });

        sizeIncrementMultiplierCkB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String textStr = getSizeIncrementMultiplierSetting();
                sizeIncrementMultiplierFTF.setText(textStr);
                sizeIncrementMultiplierCkB.setSelected(false);
                sizeIncrementMultiplierCkB.setEnabled(false);
            }
        });

        discOffsetCkB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String textStr = getDiscOffsetSetting();
                discOffsetFTF.setText(textStr);
                discOffsetCkB.setSelected(false);
                discOffsetCkB.setEnabled(false);
            }
        });

        getOrderTypeCheckBox().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String textStr = getOrderTypeSetting();
                getOrderTypeCombo().setSelectedItem(textStr);
                getOrderTypeCheckBox().setSelected(false);
                getOrderTypeCheckBox().setEnabled(false);
            }
        });

        restrictionCkB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String textStr = getRestrictionSetting();
                restrictionCB.setSelectedItem(textStr);
                restrictionCkB.setSelected(false);
                restrictionCkB.setEnabled(false);
            }
        });

        // Reverting the destination reselects the stored one. Its item listener then rebuilds the
        // strategy, instruction and expire lists and can tick their boxes, so those three are
        // reverted here as well. The expire combo is left alone in FX.
        destCkB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                setDest();
                destCkB.setSelected(false);
                destCkB.setEnabled(false);
                String textStr = getExDestinationSetting();
                exDestinationCB.setSelectedItem(textStr);
                exDestinationCkB.setSelected(false);
                exDestinationCkB.setEnabled(false);

                textStr = getInstructionSetting();
                instructionCB.setSelectedItem(textStr);
                instructionCkB.setSelected(false);
                instructionCkB.setEnabled(false);
                if (!isFxPanel()) {
                    textStr = getExpireSetting();
                    getExpireCombo().setSelectedItem(textStr);
                    getExpireCheckBox().setSelected(false);
                    getExpireCheckBox().setEnabled(false);
                }
            }
        });

        specialHandlingCkB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String textStr = getSpecialHandlingSetting();
                specialHandlingCB.setSelectedItem(textStr);
                specialHandlingCkB.setSelected(false);
                specialHandlingCkB.setEnabled(false);
            }
        });

        serviceCkB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String textStr = getServiceSetting();
                serviceCB.setSelectedItem(textStr);
                serviceCkB.setSelected(false);
                serviceCkB.setEnabled(false);
            }
        });

        // Stored settle types are enum names. An invalid or empty name clears the selection, which
        // getNewValues later stores as "[exchange]".
        settleTypeCkB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String textStr = getSettleTypeSetting();
                if(SettlementType.isValid(textStr)) {
                    settleTypeCB.setSelectedItem(SettlementType.valueOf(textStr));
                } else {
                    settleTypeCB.setSelectedItem(null);
                }
                settleTypeCkB.setSelected(false);
                settleTypeCkB.setEnabled(false);
            }
        });

        accountTypeCkB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String textStr = getAccountTypeSetting();
                accountTypeCB.setSelectedItem(textStr);
                accountTypeCkB.setSelected(false);
                accountTypeCkB.setEnabled(false);
            }
        });

        // Account revert matches the stored text against account display names and placeholder
        // strings; see setAccountFromSettings.
        getAccountCheckBox().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                setAccountFromSettings();
                getAccountCheckBox().setSelected(false);
                getAccountCheckBox().setEnabled(false);
            }
        });

        positionCkB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String textStr = getPositionSetting();
                positionCB.setSelectedItem(textStr);
                positionCkB.setSelected(false);
                positionCkB.setEnabled(false);
            }
        });

        equityPosCkB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String textStr = getEquityPosSetting();
                equityPosCB.setSelectedItem(textStr);
                equityPosCkB.setSelected(false);
                equityPosCkB.setEnabled(false);
            }
        });

        memoCkB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String textStr = getMemoSetting();
                memoFTF.setText(textStr);
                memoCkB.setSelected(false);
                memoCkB.setEnabled(false);
            }
        });
        getRefIdCheckBox().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String textStr = getRefIDSetting();
                getRefIdCombo().setSelectedItem(textStr);
                getRefIdCheckBox().setSelected(false);
                getRefIdCheckBox().setEnabled(false);
            }
        });
        // Sub-account revert matches by name or system key; see setSubAccountFromSettings.
        getSubAccountCheckBox().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                setSubAccountFromSettings();
                getSubAccountCheckBox().setSelected(false);
                getSubAccountCheckBox().setEnabled(false);
            }
        });
        
        // Strategy, instruction and expire also have their own revert handlers, used when only
        // that one field was changed.
        exDestinationCkB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String textStr = getExDestinationSetting();
                exDestinationCB.setSelectedItem(textStr);
                exDestinationCkB.setSelected(false);
                exDestinationCkB.setEnabled(false);
            }
        });
        
        instructionCkB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String textStr = getInstructionSetting();
                instructionCB.setSelectedItem(textStr);
                instructionCkB.setSelected(false);
                instructionCkB.setEnabled(false);
            }
        });
        
        getExpireCheckBox().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String textStr = getExpireSetting();
                getExpireCombo().setSelectedItem(textStr);
                getExpireCheckBox().setSelected(false);
                getExpireCheckBox().setEnabled(false);
            }
        });
        
    }
    
    /**
     * Refills the strike list for the chosen month from the subscribed chain.
     */
    private void loadStrikePriceList() {
        // Runs only after a chain has arrived. Example: selecting index 3 sets bit 2 of the month
        // mask, the third option date, and lists that month's calls and then its puts after
        // "[ALL]". Index 0, "[ALL]", leaves just "[ALL]".
        if (subscribedOptionChain != null) { // only do if call/put option chain vectors have been loaded
            int monthIndex = expirationCB.getSelectedIndex();
            // Remove the strike list items before adding items to strike list
            strikeModel.removeAllElements();
            // "[ALL]" is always first, so index 0 stands for every strike.
            strikeModel.addElement(new String("[ALL]")); // add default value
            if (monthIndex >= 1) { // a specific month is selected
                BitSet monthMask = new BitSet();
                monthMask.set(monthIndex - 1);
                // Both the call and the put query pass Integer.MAX_VALUE and 1 after the month
                // mask.
                OptionData[] opData = subscribedOptionChain.getCallOptions(monthMask, Integer.MAX_VALUE, 1);
                for (int j = 0; j < opData.length; j++) {
                    strikeModel.addElement(new StrikePriceComboBoxItem(opData[j]));
                }
                opData = subscribedOptionChain.getPutOptions(monthMask, Integer.MAX_VALUE, 1);
                for (int j = 0; j < opData.length; j++) {
                    strikeModel.addElement(new StrikePriceComboBoxItem(opData[j]));
                }
            }
            // Strikes can only be picked for a chosen month, when the action allows it and the contract
            // override is selected
            strikeCB.setEnabled(monthIndex != 0 && action != 1 && contractOrUnderlierOverrideRB.isSelected());
        }
    }
    
    /**
     * Resolves the option behind the chosen strike, or an example option, to propose its exchange
     * and currency.
     */
    private void strikeSelected() {
        
        // Falls back to an example option when no strike is chosen, so an exchange can be proposed
        // even for "[ALL]".
        OptionData optionData = getSelectedOptionData(true /* get example if avail */);
        
        // need to get sym data for this strike
        if (optionData != null) {
            String symbol = optionData.getSubscribedSymbolString();
            SymbologyInfo symbologyInfo = new SymbologyInfo(symbol);
            
            // A one-shot anonymous listener. On the first matching event it detaches itself,
            // records the option data, and queues the currency and exchange update on the event
            // dispatch thread.
            UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, new NSymbolChangedListener() {
                public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
                    if (event.getType() == 1) {
                        SymbolData sd = event.getSymbolData();
                        boolean error = event.getError() == 0;
                        UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);
                        // Assigned on the delivering thread before the queued task reads it.
                        optionSymbolData = sd;
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                // updateSelectedCurrency reads symbolData, the underlier, as it
                                // does everywhere.
                                updateSelectedCurrency();
                                if (optionSymbolData != null) {
                                    int strikeExchangeID = optionSymbolData.getExchangeInt();
                                    
                                    // An exchange of -1 means none is known. Otherwise the
                                    // matching exchange entry is selected, but only while the
                                    // exchange combo is enabled; selecting it also fires
                                    // exchangeSelected through the item listener.
                                    if (strikeExchangeID != -1) {
                                        ExchangeCode exchangeCode = ExchangeCode.getExchangeCode(strikeExchangeID);
                                        int index = getExchangeIndex(exchangeList, exchangeCode);
                                        if (index != -1 && exchangeCB.isEnabled())
                                            exchangeCB.setSelectedIndex(index);
                                    }
                                }
                            }
                        });
                        
                    }
                }
                
                public int getChangeTypeMask() {
                    return 1;
                }
            });
        }
    }
    
    private OptionData getSelectedOptionData(boolean orExampleIfNoSelection) {
        // Returns null outside the options panel.
        OptionData optionData = null;
        // Without a selected strike, optionally fall back to the first listed strike and then to the
        // first call in the subscribed option chain.
        if (isOptionsPanel()) {
            if (strikeCB.getSelectedItem() instanceof StrikePriceComboBoxItem) {
                StrikePriceComboBoxItem strike = (StrikePriceComboBoxItem) strikeCB.getSelectedItem();
                optionData = strike.getOptionData();
            }
            if (optionData == null && orExampleIfNoSelection) {
                // Only the first StrikePriceComboBoxItem with non-null option data is taken;
                // string items such as "[ALL]" are skipped.
                if (optionData == null) { // then there must have been no selection, so get first strike
                    for (int x = 0; x < strikeCB.getItemCount(); x++) {
                        if (strikeCB.getItemAt(x) instanceof StrikePriceComboBoxItem) {
                            StrikePriceComboBoxItem strike = (StrikePriceComboBoxItem) strikeCB.getItemAt(x);
                            optionData = strike.getOptionData();
                            if (optionData != null)
                                break;
                        }
                    }
                }
                // Last resort: the first non-null call in the subscribed chain.
                if (optionData == null && subscribedOptionChain != null) {
                    Vector<OptionData> opDataList = subscribedOptionChain.getCallVector();
                    for (OptionData opData : opDataList) {
                        if (opData == null)
                            continue;
                        optionData = opData;
                        break;
                    }
                }
            }
        }
        return optionData;
    }
    
    /**
     * Decides whether an exchange picked on the options panel can carry the option, checking the
     * most specific source available.
     */
    private boolean isValidExchangeForOptions(int exchangeID) {
        // we need a selected option,
        // or one in the list,
        // or one at the exchange level
        if ((strikeCB.getSelectedItem() instanceof StrikePriceComboBoxItem)) {
            // With a chosen strike, the exchange is valid only if it equals that option's
            // exchange.
            boolean foundExchange = false;
            StrikePriceComboBoxItem strike = (StrikePriceComboBoxItem) (strikeCB.getSelectedItem());
            OptionData opData = strike.getOptionData();
            if (opData != null) {
                TSymInfo info = opData.getTSymInfo();
                if (info != null) {
                    int strikeExchangeID = info.getExchangeInt();
                    if (exchangeID == strikeExchangeID) {
                        foundExchange = true;
                    }
                }
            }
            return foundExchange;
        } else {
            // no strike selected, check other strikes
            boolean hasStrikesPopulated = false;
            // Without a chosen strike, any listed strike on that exchange makes it valid. With no
            // strikes listed, any call in the chain on that exchange does. With no chain at all,
            // every exchange is accepted. Example: strikes listed only on exchange 5 reject
            // exchange 7.
            for (int x = 0; x < strikeCB.getItemCount(); x++) {
                if (strikeCB.getItemAt(x) instanceof StrikePriceComboBoxItem) {
                    hasStrikesPopulated = true;
                }
            }
            // if we have any strikes in the list then check to see if one matches exchange
            if (hasStrikesPopulated) {
                boolean foundExchange = false;
                for (int x = 0; x < strikeCB.getItemCount(); x++) {
                    if (strikeCB.getItemAt(x) instanceof StrikePriceComboBoxItem) {
                        StrikePriceComboBoxItem strike = (StrikePriceComboBoxItem) strikeCB.getItemAt(x);
                        OptionData opData = strike.getOptionData();
                        if (opData != null) {
                            TSymInfo info = strike.getOptionData().getTSymInfo();
                            if (info != null) {
                                int strikeExchangeID = info.getExchangeInt();
                                if (exchangeID == strikeExchangeID) {
                                    foundExchange = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                return foundExchange;
            } else { // no strikes populated, check option chain at exchange level
                if (subscribedOptionChain != null) {
                    boolean foundExchange = false;
                    Vector<OptionData> opDataList = subscribedOptionChain.getCallVector();
                    for (OptionData opData : opDataList) {
                        if (opData == null)
                            continue;
                        TSymInfo info = opData.getTSymInfo();
                        if (info == null)
                            continue;
                        int strikeExchangeID = info.getExchangeInt();
                        if (exchangeID == strikeExchangeID) {
                            foundExchange = true;
                            break;
                        }
                    }
                    return foundExchange;
                } else {
                    return true;
                }
            }
        }
    }
    
    // This synchronizes the contract currency to be the currency of the instrument from the data layer
    private void updateSelectedCurrency() {
        // The currency is read from attribute 258 of the instrument and looked up by name among
        // the active currencies. Its position there is the combo index, because the combo model
        // was built from the same collection. No match or no data gives -1, which clears the
        // selection.
        SymbolData sd = symbolData;
        int index = -1;
        if (sd != null) {
            SymbolAttributeData attribute = sd.getAttribute(258);
            if (attribute != null && attribute.getValue() != null) {
                String currencyName = attribute.toString();
                int count = 0;
                for (Currency currency : activeItems) {
                    if (currency.getName().equals(currencyName)) {
                        index = count;
                        break;
                    }
                    count++;
                }
            }
        }
        currencyCB.setSelectedIndex(index);
    }
    
    /**
     * All three rebuilds read the current destination selection; each clears and disables its
     * combo before refilling it.
     */
    protected void destinationChanged() {
        initInstruction();
        initExDest();
        populateTIF();
    }
    
    /**
     * Rebuilds the destination combo for the chosen exchange set. Lookup errors, including a
     * missing class, are logged and leave only custom destinations and placeholders.
     */
    private void setDestinations() {
        OEDestinations destinations = null;
        Enumeration<OEField> enumeration = null;
        
        try {
            destinations = OEServerConnection.getDestinations();
            if (destinations != null) {
                enumeration = destinations.findDestinations();
            }
        } catch (NoClassDefFoundError ncdfe) {
            StringOut.printException(ncdfe);
        } catch (Exception e) {
            StringOut.printException(e);
        }
        List<OEFieldDestination> destList = new ArrayList<OEFieldDestination>();
        if (enumeration != null) {
            while (enumeration.hasMoreElements()) {
                destList.add((OEFieldDestination) enumeration.nextElement());
            }
        }
        destCB.removeAllItems();
        List<Object> destinationList = new ArrayList<Object>();
        if (destinations != null) {
            
            // "" until an exchange set is chosen.
            String defaultSetID = getDefaultSetID();
            
            for (OEFieldDestination dest : destList) {
                
                // this destination is never offered here
                if (dest == null || "JPMS-FLEX".equals(dest.getDisplayString()))
                    continue;
                
                List<String> exchanges = destinations.findExchanges(dest);
                
                // A destination that lists no exchanges is kept when one of its capability flags
                // matches the kind of security and exchange described by the default set. A
                // destination that does list exchanges is kept when any of them belongs to the
                // chosen set.
                if ((exchanges == null) || exchanges.isEmpty()) {
                    SecurityAndExchange sande = SecuritiesAndExchanges.getResourceSecurityAndExchange(defaultSetID);
                    
                    if (sande == null) {
                        continue;
                    }
                    
                    if (dest.allows(4) && sande.isOTCExchange()) {
                        destinationList.add(dest);
                    } else if (dest.allows(2) && sande.isListedExchange()) {
                        destinationList.add(dest);
                    } else if (dest.allows2(268435456) && sande.isOptionsSupported()) {
                        destinationList.add(dest);
                    } else if ((dest.allows2(1073741824) || dest
                            .allows3(1024) || dest.allows3(1024))
                            && sande.isFuturesSupported()) {
                        destinationList.add(dest);
                    } else {
                        continue;
                    }
                } else if (exchangeBelongsInSet(getDefaultSetID(), exchanges)) {
                    destinationList.add(dest);
                }
            }
        }
        // more only sizes the vector's initial capacity; the placeholders themselves are inserted
        // after sorting, below.
        int more = 1; // there's always at least a [exchange] entry
        if (isMultipleEdit() && getDestSetting().equals(""))
            more = 2; // for an extra ""
        Vector<Object> comboList = new Vector<Object>(destinationList.size() + more);
        comboList.addAll(destinationList);
        
        // insert the custom destinations
        comboList = CustomDestinationUtils.addCustomDests(comboList, defaults, getSymbolSecurityType());
        
        // now sort the list
        Collections.sort(comboList, new OEFieldComparator());
        
        // When multiple editing with no common setting, "" comes first and "[exchange]" second;
        // otherwise "[exchange]" is the first item.
        if (isMultipleEdit() && getDestSetting().equals("")) {
            // Placeholders go in after sorting so they stay on top. Example for multiple edit with
            // differing destinations: "", "[exchange]", then the sorted destinations.
            comboList.add(0, ""); // add "" at top
            comboList.add(1, "[exchange]");
        } else
            comboList.add(0, "[exchange]");
        
        // The colour list is given the same items as the model.
        destCB.setDestinationColorList(comboList);
        destCB.setModel(new DefaultComboBoxModel<Object>(comboList.toArray(new Object[comboList.size()])));
    }
    
    /**
     * Id of the chosen exchange set, or "" before any exchange is chosen.
     */
    public String getDefaultSetID() {
        if (orderDefaultSet != null) {
            return orderDefaultSet.getID();
        }
        return "";
    }
    
    /**
     * initialize the exDest combo with strategy list for the selected destination
     */
    protected void initExDest() {
        // Disabled and emptied first, so a destination with no strategy list leaves the combo
        // disabled and holding only placeholders.
        exDestinationCB.setEnabled(false);
        exDestinationCB.removeAllItems();
        SymbolData sd = symbolData;
        if (isOptionsPanel())
            sd = optionSymbolData;
        // get the current destination
        Object destObject = getSelectedDestination(destCB);
        AlgoStrategyList exDestList = null;
        if (destObject instanceof OEFieldDestination) {
            OEFieldDestination destField = (OEFieldDestination) destObject;
            
            // A server destination gets its strategy list for the instrument (the option contract
            // on the options panel) plus an empty strategy at index 0. A custom destination builds
            // its list by name and makes sure its configured strategy is in it.
            // initExDestinationComboBox then puts "[exchange]", and possibly "", in front.
            exDestList = AlgoStrategyUtil.getStrategyList(destField.getDestination(), sd, false /*
                                                                                                * doDefaultListedCheck
                                                                                                */, false /*
                                                                                                           * doExchCheck
                                                                                                           */);
            // always offer an empty strategy
            exDestList.add(0, new AlgoStrategyNone());
            
        } else if (destObject instanceof CustomDestination) {
            CustomDestination custDest = (CustomDestination) destObject;
            exDestList = new AlgoStrategyList(custDest.getDestName(), sd);
            exDestList.addAlgoStrategyIfMissing(custDest.getStrategy());
        }
        if (null != exDestList) {
            initExDestinationComboBox(exDestinationCB, exDestList);
            exDestinationCB.setEnabled(true);
        } else {
            // clear out the exDest combo box
            exDestList = new AlgoStrategyList();
            initExDestinationComboBox(exDestinationCB, exDestList);
        }
    }
    
    /**
     * Depending on what is selected in Destination combo-box, the contents of the Instruction combo-box will change.
     */
    protected void initInstruction() {
        // Disabled and emptied first; it is enabled again only when the destination has
        // sub-destinations.
        instructionCB.setEnabled(false);
        instructionCB.removeAllItems();
        OEFieldDestination destination = null;
        // get the current destination
        Object destObject = getSelectedDestination(destCB);
        if (destObject instanceof OEFieldDestination) {
            destination = (OEFieldDestination) destObject;
        } else if (destObject instanceof CustomDestination) {
            destination = ((CustomDestination) destObject).getParentDest();
        }
        if (null != destination) {
            OEDestinations destinations = OEServerConnection.getDestinations();
            if (null != destinations) {
                // isListed chooses between listed and OTC sub-destinations and is true until an
                // exchange set is chosen. When the server returns no destinations at all, the
                // combo is left empty and disabled.
                List<String> destList = destinations.findSubDestinations(destination, isListed() ? OEDestinations.SUBDEST_LISTED
                        : OEDestinations.SUBDEST_OTC);
                if (!destList.isEmpty()) {
                    initInstructionComboBox(instructionCB, destList);
                    instructionCB.setEnabled(true);
                } else {
                    if (isMultipleEdit() && getInstructionSetting().equals(""))
                        instructionCB.addItem("");
                    instructionCB.addItem("[exchange]");
                }
            }
        } else {
            if (isMultipleEdit() && getInstructionSetting().equals(""))
                instructionCB.addItem("");
            instructionCB.addItem("[exchange]");
        }
    }
    
    /**
     * True before an exchange set is chosen; otherwise ExchangeUtil decides from the set's name.
     */
    public boolean isListed() {
        if (orderDefaultSet != null) {
            return ExchangeUtil.isListed(orderDefaultSet.getName());
        }
        return true;
    }
    
    protected void initInstructionComboBox(JComboBox cbInit, List<String> options) {
        // Result: an optional "", then "[exchange]", then the options in the order given.
        cbInit.removeAllItems();
        if (isMultipleEdit() && getInstructionSetting().equals(""))
            cbInit.addItem(""); // add the empty value if multiple editing and it's currently set to this
        cbInit.addItem("[exchange]"); // allow no selection
        for (String option : options) {
            cbInit.addItem(option);
        }
    }
    
    protected void initExDestinationComboBox(AlgoStrategyComboBox cbInit, AlgoStrategyList list) {
        // Both inserts go to index 0, so when the empty entry is added it ends up before
        // "[exchange]".
        list.add(0, new AlgoStrategyEmpty("[exchange]"));
        if (isMultipleEdit() && getExDestinationSetting().equals("")) {
            list.add(0, new AlgoStrategyEmpty(""));
        }
        cbInit.setAlgoStrategyList(list);
    }
    
    public static void setComponentAttributes(JComponent component) {
        // Gives a control the dialog font from ViewDefaults.
        component.setFont(ViewDefaults.dialogFont);
    }
    
    private JPanel initSaveCancelButtons() {
        // The listeners are added here once, since initComponents calls this once per dialog.
        JPanel panel = createButtonPanel(saveButton, cancelButton);
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveButtonActionPerformed();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelButtonActionPerformed();
            }
        });
        return panel;
    }
    
    private JPanel initAdvancedButton() {
        // A fixed-width centred button. The toggle flips advancedPanel, swaps the arrow icon and
        // calls pack so the dialog resizes to fit; advancedPanel must be built before the first
        // click.
        FormLayout formLayout = new FormLayout("5dlu:grow, fill:[60dlu, default, 60dlu], 5dlu", "2dlu, default, 2dlu");
        PanelBuilder panelBuilder = new PanelBuilder(formLayout);
        advancedButton.setFont(LAFSettings.getDialogFont());
        panelBuilder.add(advancedButton, cc.xy(2, 2));
        advancedButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean visible = advancedPanel.isVisible();
                advancedPanel.setVisible(!visible);
                if (visible)
                    advancedButton.setIcon(downIcon);
                else
                    advancedButton.setIcon(upIcon);
                pack();
            }
        });
        return panelBuilder.getPanel();
    }
    
    /**
     * This method returns a colored button with an image specified in a resource properties for bundle
     */
    public static final NColoredButton createIconButton(String toolResourceName) {
        // Looks up the image, rollover, pressed and tooltip resources by adding a suffix to the
        // name; a missing rollover, pressed or tooltip resource is skipped. The image and rollover
        // icons are scaled to the tool bar icon height, while the pressed icon is loaded as is.
        URL url = resourceBundle.getResource(toolResourceName + "Image");
        NColoredButton button = new NColoredButton(ImageUtil.loadImageIcon(url, LAFSettings.getToolBarIconHeight()));
        
        url = resourceBundle.getResource(toolResourceName + "Rollover");
        if (url != null)
            button.setRolloverIcon(ImageUtil.loadImageIcon(url, LAFSettings.getToolBarIconHeight()));
        
        ColoredRoundBorder border = new ColoredRoundBorder() {
            public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
                if (c instanceof AbstractButton) {
                    AbstractButton b = (AbstractButton) c;
                    ButtonModel model = b.getModel();
                    // The round border is drawn for a selected button only if it has a selected
                    // icon. For an unselected button it is drawn only while rolled over with
                    // rollover enabled, or while armed and pressed.
                    if (b.isSelected()) {
                        if (b.getSelectedIcon() != null)
                            super.paintBorder(c, g, x, y, width, height);
                    } else if (b.isSelected() || b.isRolloverEnabled() && model.isRollover() || model.isArmed()
                            && model.isPressed())
                        super.paintBorder(c, g, x, y, width, height);
                }
            }
        };
        
        border.setBorderInsets(new Insets(1, 1, 1, 1));
        button.setMyBorder(border);
        
        url = resourceBundle.getResource(toolResourceName + "Pressed");
        if (url != null)
            button.setPressedIcon(new ImageIcon(url));
        String toolTip = resourceBundle.getResourceString(toolResourceName + "Tooltip");
        if (toolTip != null)
            button.setToolTipText(toolTip);
        
        return button;
    }
    
    private JPanel getInstrumentDetailsPanel() {
        // Options, futures, UDS and FX each have their own layout; anything else gets the stock
        // layout.
        if (isOptionsPanel())
            return getInstrumentDetailsPanelOptions();
        else if (isFuturesPanel())
            return getInstrumentDetailsPanelFutures();
        else if (isUDSPanel())
            return getInstrumentDetailsPanelUDS();
        else if (isFxPanel())
            return getInstrumentDetailsPanelFx();
        else
            return getInstrumentDetailsPanelStocks();
    }

    private JPanel getInstrumentDetailsPanelFutures() {
        // Issuer override starts selected. Choosing it resets expiration to the first item and
        // disables both option lists; choosing contract override enables only expiration, since a
        // strike needs a month first.
        this.issuerOverrideRB = new JRadioButton(OrderEntryStrings.CUSTOM_DEFAULT_ISSUER_OVERRIDE, true);
        this.contractOrUnderlierOverrideRB = new JRadioButton(OrderEntryStrings.CUSTOM_DEFAULT_CONTRACT_OVERRIDE);
        this.issuerOverrideRB.setFont(LAFSettings.getDefaultFont());
        this.contractOrUnderlierOverrideRB.setFont(LAFSettings.getDefaultFont());
        NSwingUtils.setMargin(this.issuerOverrideRB, new Insets(0, 0, 0, 0));
        NSwingUtils.setMargin(this.contractOrUnderlierOverrideRB, new Insets(0, 0, 0, 0));

        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(this.issuerOverrideRB);
        buttonGroup.add(this.contractOrUnderlierOverrideRB);

        this.issuerOverrideRB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (CustomOrderDefaultsDialog.this.expirationCB.getItemCount() > 0) {
                    CustomOrderDefaultsDialog.this.expirationCB.setSelectedIndex(0);
                }
                CustomOrderDefaultsDialog.this.expirationCB.setEnabled(false);
                CustomOrderDefaultsDialog.this.strikeCB.setEnabled(false);
            }
        });
        this.contractOrUnderlierOverrideRB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                CustomOrderDefaultsDialog.this.expirationCB.setEnabled(true);
                CustomOrderDefaultsDialog.this.strikeCB.setEnabled(false);
            }
        });

        // The listener is kept in the field so dispose can remove it from the shared button;
        // futures lookups use security type 1.
        this.symbolLookupButton.addActionListener(this.symbolLookupListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                launchSymbolLookupDialog(CustomOrderDefaultsDialog.this.symbolTF, CustomOrderDefaultsDialog.this, 1);
            }
        });

        JPanel contractPanel = new JPanel(new FormLayout("default, 1dlu:grow, default, 3dlu", "default"));
        contractPanel.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_CONTRACT), this.cc.xy(1, 1));
        contractPanel.add(this.symbolLookupButton, this.cc.xy(3, 1));

        FormLayout formLayout = new FormLayout("5dlu, default, 5dlu, default:grow, 5dlu, default:grow, 5dlu, default:grow, 5dlu, default:grow, 5dlu", "2dlu, default, 1dlu, default, 2dlu");
        JPanel panel = new JPanel(formLayout);
        panel.setBorder(getTitleBorder(OrderEntryStrings.CUSTOM_DEFAULT_INSTRUMENT_DETAILS));
        panel.add(this.issuerOverrideRB, this.cc.xy(2, 2));
        panel.add(contractPanel, this.cc.xy(4, 2));
        panel.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_ISSUER), this.cc.xy(6, 2));
        panel.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_EXCHANGE), this.cc.xy(8, 2));
        panel.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_CURRENCY), this.cc.xy(10, 2));

        panel.add(this.contractOrUnderlierOverrideRB, this.cc.xy(2, 4));
        panel.add(this.symbolTF, this.cc.xy(4, 4));
        panel.add(this.issuerTF, this.cc.xy(6, 4));
        panel.add(this.exchangeCB, this.cc.xy(8, 4));
        panel.add(this.currencyCB, this.cc.xy(10, 4));

        // Symbol changes reach symbolChanged(String); exchange and currency stay disabled until
        // the symbol resolves.
        this.symbolTF.addSymbolTextFieldChangedListener(this);
        this.exchangeCB.setEnabled(false);
        this.currencyCB.setEnabled(false);
        return panel;
    }

    private JPanel getInstrumentDetailsPanelStocks() {
        // Stock lookups use security type 3.
        this.symbolLookupButton.addActionListener(this.symbolLookupListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                launchSymbolLookupDialog(CustomOrderDefaultsDialog.this.symbolTF, CustomOrderDefaultsDialog.this, 3);
            }
        });

        JPanel contractPanel = new JPanel(new BorderLayout());
        contractPanel.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_SYMBOL), BorderLayout.WEST);
        contractPanel.add(this.symbolLookupButton, BorderLayout.EAST);

        FormLayout formLayout = new FormLayout("10dlu:grow, default, 20dlu, default, 20dlu, default, 10dlu:grow", "2dlu, default, 1dlu, default, 2dlu");
        PanelBuilder panelBuilder = new PanelBuilder(formLayout);
        panelBuilder.getPanel().setBorder(getTitleBorder(OrderEntryStrings.CUSTOM_DEFAULT_INSTRUMENT_DETAILS));
        panelBuilder.add(contractPanel, this.cc.xy(2, 2));
        panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_EXCHANGE), this.cc.xy(4, 2));
        panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_CURRENCY), this.cc.xy(6, 2));
        panelBuilder.add(this.symbolTF, this.cc.xy(2, 4));
        panelBuilder.add(this.exchangeCB, this.cc.xy(4, 4));
        panelBuilder.add(this.currencyCB, this.cc.xy(6, 4));

        this.symbolTF.addSymbolTextFieldChangedListener(this);
        this.exchangeCB.setEnabled(false);
        this.currencyCB.setEnabled(false);
        return panelBuilder.getPanel();
    }

    private JPanel getInstrumentDetailsPanelFx() {
        this.exchangeCB.setEnabled(false);
        this.currencyCB.setEnabled(false);
        // FX takes its instrument panel from the FX panel object, and the shared exchange and
        // currency combos stay disabled.
        return this.fxOrderDefaultsPanel.getInstrumentDetailsPanelFx();
    }

    private JPanel getInstrumentDetailsPanelUDS() {
        // UDS has no symbol and the exchange is its only key, so the combo is enabled at once and
        // picking an exchange drives the rest through exchangeSelected.
        FormLayout formLayout = new FormLayout(
                "10dlu:grow, default, 5dlu, default, 10dlu:grow", "4dlu, default, 4dlu");
        PanelBuilder panelBuilder = new PanelBuilder(formLayout);
        panelBuilder.getPanel().setBorder(getTitleBorder(OrderEntryStrings.CUSTOM_DEFAULT_UDS_EXCHANGES));
        panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_EXCHANGE), this.cc.xy(2, 2));
        this.exchangeCB.setPrototypeDisplayValue("mmmmmmmmmmmmmmmm");
        panelBuilder.add(this.exchangeCB, this.cc.xy(4, 2));

        this.exchangeCB.setEnabled(true);
        return panelBuilder.getPanel();
    }

    public static JLabel createJLabel(final String text) {
        // A label in the dialog font; public and static so other code can share it.
        JLabel jLabel = new JLabel(text);
        jLabel.setFont(ViewDefaults.dialogFont);
        return jLabel;
    }

    private JPanel getInstrumentDetailsPanelOptions() {
        this.issuerOverrideRB = new JRadioButton(OrderEntryStrings.CUSTOM_DEFAULT_ISSUER_OVERRIDE, true);
        this.contractOrUnderlierOverrideRB = new JRadioButton(OrderEntryStrings.CUSTOM_DEFAULT_UNDERLIER_OVERRIDE);
        this.issuerOverrideRB.setFont(LAFSettings.getDefaultFont());
        this.contractOrUnderlierOverrideRB.setFont(LAFSettings.getDefaultFont());
        NSwingUtils.setMargin(this.issuerOverrideRB, new Insets(0, 0, 0, 0));
        NSwingUtils.setMargin(this.contractOrUnderlierOverrideRB, new Insets(0, 0, 0, 0));

        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(this.issuerOverrideRB);
        buttonGroup.add(this.contractOrUnderlierOverrideRB);

        this.issuerOverrideRB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (CustomOrderDefaultsDialog.this.expirationCB.getItemCount() > 0) {
                    CustomOrderDefaultsDialog.this.expirationCB.setSelectedIndex(0);
                }
                CustomOrderDefaultsDialog.this.expirationCB.setEnabled(false);
                CustomOrderDefaultsDialog.this.strikeCB.setEnabled(false);
            }
        });
        this.contractOrUnderlierOverrideRB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                CustomOrderDefaultsDialog.this.expirationCB.setEnabled(true);
                CustomOrderDefaultsDialog.this.strikeCB.setEnabled(false);
            }
        });

        // The options lookup asks getSymbolSecurityType at click time, so the type reflects the
        // option data known then.
        this.symbolLookupButton.addActionListener(this.symbolLookupListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                launchSymbolLookupDialog(CustomOrderDefaultsDialog.this.symbolTF, CustomOrderDefaultsDialog.this, getSymbolSecurityType());
            }
        });

        JPanel contractPanel = new JPanel(new BorderLayout());
        contractPanel.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_UNDERLIER), BorderLayout.WEST);
        contractPanel.add(this.symbolLookupButton, BorderLayout.EAST);

        FormLayout formLayout = new FormLayout("5dlu, default, 5dlu, default:grow, 5dlu, default:grow, 5dlu, default:grow, 5dlu, default:grow, 5dlu, default:grow, 5dlu, default:grow, 5dlu", "2dlu, default, 1dlu, default, 2dlu");
        PanelBuilder panelBuilder = new PanelBuilder(formLayout);
        panelBuilder.getPanel().setBorder(getTitleBorder(OrderEntryStrings.CUSTOM_DEFAULT_INSTRUMENT_DETAILS));
        panelBuilder.add(this.issuerOverrideRB, this.cc.xy(2, 2));
        panelBuilder.add(contractPanel, this.cc.xy(4, 2));
        panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_ISSUER), this.cc.xy(6, 2));
        panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_EXPIRATION), this.cc.xy(8, 2));
        panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_STRIKE), this.cc.xy(10, 2));
        panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_EXCHANGE), this.cc.xy(12, 2));
        panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_CURRENCY), this.cc.xy(14, 2));

        panelBuilder.add(this.contractOrUnderlierOverrideRB, this.cc.xy(2, 4));
        panelBuilder.add(this.symbolTF, this.cc.xy(4, 4));
        panelBuilder.add(this.issuerTF, this.cc.xy(6, 4));
        panelBuilder.add(this.expirationCB, this.cc.xy(8, 4));
        panelBuilder.add(this.strikeCB, this.cc.xy(10, 4));
        panelBuilder.add(this.exchangeCB, this.cc.xy(12, 4));
        panelBuilder.add(this.currencyCB, this.cc.xy(14, 4));

        // Expiration and strike start disabled, matching the preselected issuer override.
        this.symbolTF.addSymbolTextFieldChangedListener(this);
        this.expirationCB.setEnabled(false);
        this.strikeCB.setEnabled(false);
        this.exchangeCB.setEnabled(false);
        this.currencyCB.setEnabled(false);
        return panelBuilder.getPanel();
    }

    private JPanel getVerificationSettingsPanel() {
        // create layout
        PanelBuilder panelBuilder = null;
        FormLayout formLayout = null;

        // In edit mode a checkbox column is added before each label, shifting the label, field and
        // clear-button columns by two. The stock layout has one more row, for the notional amount
        // field that only stock dialogs show.
        if (this.action == 1) {
            if (isOptionsPanel()) {
                formLayout = new FormLayout("5dlu, default, 2dlu, default:grow, 5dlu, default, 1dlu, default, 5dlu", "2dlu:grow, default, 2dlu:grow, default, 2dlu:grow, default, 2dlu:grow, default, 2dlu:grow");
            } else if (isFuturesPanel() || isUDSPanel()) {
                formLayout = new FormLayout("5dlu, default, 2dlu, default:grow, 5dlu, default, 1dlu, default, 5dlu", "2dlu:grow, default, 2dlu:grow, default, 2dlu:grow, default, 2dlu:grow, default, 2dlu:grow");
            } else {
                formLayout = new FormLayout("5dlu, default, 2dlu, default:grow, 5dlu, default, 1dlu, default, 5dlu", "2dlu:grow, default, 2dlu:grow, default, 2dlu:grow, default, 2dlu:grow, default, 2dlu:grow, default, 2dlu:grow");
            }
            panelBuilder = new PanelBuilder(formLayout);
            panelBuilder.getPanel().setBorder(getTitleBorder(OrderEntryStrings.CUSTOM_DEFAULT_VERIFICATION_SETTINGS));
            panelBuilder.add(this.requireVerificationCkB, this.cc.xy(2, 2));
            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_REQUIRE_VERIFICATION), this.cc.xy(4, 2));
            panelBuilder.add(this.requireVerificationCB, this.cc.xy(6, 2));
            // Each clear button is registered in clearDefaultButtonVector so enableControls can
            // switch it with the fields; its key is the placeholder the field returns to.
            JButton button = getClearDefaultButton(this.requireVerificationCB, "[general]");
            this.clearDefaultButtonVector.add(button);
            panelBuilder.add(button, this.cc.xy(8, 2));

            panelBuilder.add(this.requireSizeVerificationCkB, this.cc.xy(2, 4));
            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_REQUIRE_SIZE_VERIFICATION), this.cc.xy(4, 4));
            panelBuilder.add(this.requireSizeVerificationFTF, this.cc.xy(6, 4));
            button = getClearDefaultButton(this.requireSizeVerificationFTF, "[general]");
            this.clearDefaultButtonVector.add(button);
            panelBuilder.add(button, this.cc.xy(8, 4));

            panelBuilder.add(this.requireOutboundPriceVerificationCkB, this.cc.xy(2, 6));
            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_REQUIRE_OUTBOUND_PRICE_VERIFICATION), this.cc.xy(4, 6));
            panelBuilder.add(this.requireOutboundPriceVerificationFTF, this.cc.xy(6, 6));
            button = getClearDefaultButton(this.requireOutboundPriceVerificationFTF, "[general]");
            this.clearDefaultButtonVector.add(button);
            panelBuilder.add(button, this.cc.xy(8, 6));

            panelBuilder.add(this.requireTickIncrementVerificationCkB, this.cc.xy(2, 8));
            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_REQUIRE_TICK_INCREMENT_VERIFICATION), this.cc.xy(4, 8));
            panelBuilder.add(this.requireTickIncrementVerificationFTF, this.cc.xy(6, 8));
            button = getClearDefaultButton(this.requireTickIncrementVerificationFTF, "[general]");
            this.clearDefaultButtonVector.add(button);
            panelBuilder.add(button, this.cc.xy(8, 8));

            if (isStockPanel()) {
                panelBuilder.add(this.requireNotionalAmountVerificationCkB, this.cc.xy(2, 10));
                panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_REQUIRE_NOTIONAL_AMOUNT_VERIFICATION), this.cc.xy(4, 10));
                panelBuilder.add(this.requireNotionalAmountVerificationFTF, this.cc.xy(6, 10));
                button = getClearDefaultButton(this.requireNotionalAmountVerificationFTF, "[general]");
                this.clearDefaultButtonVector.add(button);
                panelBuilder.add(button, this.cc.xy(8, 10));
            }
        } else {
            if (isOptionsPanel()) {
                formLayout = new FormLayout("5dlu, default:grow, 5dlu, default, 1dlu, default, 5dlu", "2dlu:grow, default, 2dlu:grow, default, 2dlu:grow, default, 2dlu:grow, default, 2dlu:grow");
            } else if (isFuturesPanel() || isUDSPanel()) {
                formLayout = new FormLayout("5dlu, default:grow, 5dlu, default, 1dlu, default, 5dlu", "2dlu:grow, default, 2dlu:grow, default, 2dlu:grow, default, 2dlu:grow, default, 2dlu:grow");
            } else {
                formLayout = new FormLayout("5dlu, default:grow, 5dlu, default, 1dlu, default, 5dlu", "2dlu:grow, default, 2dlu:grow, default, 2dlu:grow, default, 2dlu:grow, default, 2dlu:grow, default, 2dlu:grow");
            }
            panelBuilder = new PanelBuilder(formLayout);
            panelBuilder.getPanel().setBorder(getTitleBorder(OrderEntryStrings.CUSTOM_DEFAULT_VERIFICATION_SETTINGS));
            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_REQUIRE_VERIFICATION), this.cc.xy(2, 2));
            panelBuilder.add(this.requireVerificationCB, this.cc.xy(4, 2));
            JButton button = getClearDefaultButton(this.requireVerificationCB, "[general]");
            this.clearDefaultButtonVector.add(button);
            panelBuilder.add(button, this.cc.xy(6, 2));
            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_REQUIRE_SIZE_VERIFICATION), this.cc.xy(2, 4));
            panelBuilder.add(this.requireSizeVerificationFTF, this.cc.xy(4, 4));
            button = getClearDefaultButton(this.requireSizeVerificationFTF, "[general]");
            this.clearDefaultButtonVector.add(button);
            panelBuilder.add(button, this.cc.xy(6, 4));

            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_REQUIRE_OUTBOUND_PRICE_VERIFICATION), this.cc.xy(2, 6));
            panelBuilder.add(this.requireOutboundPriceVerificationFTF, this.cc.xy(4, 6));
            button = getClearDefaultButton(this.requireOutboundPriceVerificationFTF, "[general]");
            this.clearDefaultButtonVector.add(button);
            panelBuilder.add(button, this.cc.xy(6, 6));
            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_REQUIRE_TICK_INCREMENT_VERIFICATION), this.cc.xy(2, 8));
            panelBuilder.add(this.requireTickIncrementVerificationFTF, this.cc.xy(4, 8));
            button = getClearDefaultButton(this.requireTickIncrementVerificationFTF, "[general]");
            this.clearDefaultButtonVector.add(button);
            panelBuilder.add(button, this.cc.xy(6, 8));

            if (isStockPanel()) {
                panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_REQUIRE_NOTIONAL_AMOUNT_VERIFICATION), this.cc.xy(2, 10));
                panelBuilder.add(this.requireNotionalAmountVerificationFTF, this.cc.xy(4, 10));
                button = getClearDefaultButton(this.requireNotionalAmountVerificationFTF, "[general]");
                this.clearDefaultButtonVector.add(button);
                panelBuilder.add(button, this.cc.xy(6, 10));
            }
        }
        return panelBuilder.getPanel();
    }

   /**
	 * Returns an order defaults panel.
	 * 
	 * @return JPanel
	 */
	private JPanel getOrderDefaultsPanel() {

		PanelBuilder pB = null;
		// Options dialogs show only the size row, while the others also show display size. Edit
		// mode again adds the checkbox column.
		if (action == 1) {
			if (isOptionsPanel()) {
				FormLayout fL = new FormLayout("5dlu, default, 2dlu, default:grow, 5dlu, default, 1dlu, default, 5dlu",
						"2dlu, default, 2dlu");

				pB = new PanelBuilder(fL);
				pB.getPanel().setBorder(getTitleBorder(OrderEntryStrings.CUSTOM_DEFAULT_ORDER_DEFAULTS));

				pB.add(sizeCkB, cc.xy(2, 2));
				pB.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_SIZE), cc.xy(4, 2));
				pB.add(sizeFTF, cc.xy(6, 2));

				JButton b = getClearDefaultButton(sizeFTF, "[exchange]");
				clearDefaultButtonVector.add(b);
				pB.add(b, cc.xy(8, 2));

			} else {
				FormLayout fL = new FormLayout("5dlu, default, 2dlu, default:grow, 5dlu, default, 1dlu, default, 5dlu",
						"2dlu, default, 2dlu, default, 2dlu");

				pB = new PanelBuilder(fL);
				pB.getPanel().setBorder(getTitleBorder(OrderEntryStrings.CUSTOM_DEFAULT_ORDER_DEFAULTS));

				pB.add(sizeCkB, cc.xy(2, 2));
				pB.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_SIZE), cc.xy(4, 2));
				pB.add(sizeFTF, cc.xy(6, 2));

				JButton b = getClearDefaultButton(sizeFTF, "[exchange]");
				clearDefaultButtonVector.add(b);
				pB.add(b, cc.xy(8, 2));

				pB.add(displaySizeCkB, cc.xy(2, 4));
				pB.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_DISPLAY_SIZE), cc.xy(4, 4));
				pB.add(displaySizeFTF, cc.xy(6, 4));

				b = getClearDefaultButton(displaySizeFTF, "[exchange]");
				clearDefaultButtonVector.add(b);
				pB.add(b, cc.xy(8, 4));
			}

		} else {
			if (isOptionsPanel()) {
				FormLayout fL = new FormLayout("5dlu, default:grow, 5dlu, default, 1dlu, default, 5dlu",
						"2dlu, default, 2dlu");

				pB = new PanelBuilder(fL);
				pB.getPanel().setBorder(getTitleBorder(OrderEntryStrings.CUSTOM_DEFAULT_ORDER_DEFAULTS));

				pB.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_SIZE), cc.xy(2, 2));
				pB.add(sizeFTF, cc.xy(4, 2));

				JButton b = getClearDefaultButton(sizeFTF, "[exchange]");
				clearDefaultButtonVector.add(b);
				pB.add(b, cc.xy(6, 2));

			} else {
				FormLayout fL = new FormLayout("5dlu, default:grow, 5dlu, default, 1dlu, default, 5dlu",
						"2dlu, default, 2dlu, default, 2dlu");

				pB = new PanelBuilder(fL);
				pB.getPanel().setBorder(getTitleBorder(OrderEntryStrings.CUSTOM_DEFAULT_ORDER_DEFAULTS));

				pB.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_SIZE), cc.xy(2, 2));
				pB.add(sizeFTF, cc.xy(4, 2));

				JButton b = getClearDefaultButton(sizeFTF, "[exchange]");
				clearDefaultButtonVector.add(b);
				pB.add(b, cc.xy(6, 2));

				pB.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_DISPLAY_SIZE), cc.xy(2, 4));
				pB.add(displaySizeFTF, cc.xy(4, 4));

				b = getClearDefaultButton(displaySizeFTF, "[exchange]");
				clearDefaultButtonVector.add(b);
				pB.add(b, cc.xy(6, 4));
			}
		}

		return pB.getPanel();
	}

	private JComponent getOrderDefaultsPanelFx() {
		// FX order defaults come wholly from the FX panel object.
		return fxOrderDefaultsPanel.getOrderDefaultsPanelFx();
	}

   /**
	 * Returns a new button
	 * 
	 * @return JButton
	 */
	private JButton getClearDefaultButton(JComponent c, String defSymKey) {
		// Buttons are numbered in creation order for their component names, so building the panels
		// in a different order renames them. The action listener receives the dialog, the field
		// and the placeholder key.
		JButton b = getClearDefaultButton2(buttonNum, c, defSymKey);
		buttonNum++;

		ClearDefaultButtonActionListener l = new ClearDefaultButtonActionListener(this, c, defSymKey);
		b.addActionListener(l);

		return b;
	}

	public static JButton getClearDefaultButton2(int buttonNum, JComponent c, String defSymKey) {
		// A fixed 24 by 24 icon-only button with no margin, created disabled until enableControls
		// turns it on.
		JButton b = new JButton(clearDefaultIcon);

		Dimension dim = new Dimension(24, 24);
		b.setPreferredSize(dim);
		b.setMinimumSize(dim);

		NSwingUtils.setMargin(b, new Insets(0, 0, 0, 0));
		b.setVerticalAlignment(SwingConstants.CENTER);
		b.setHorizontalAlignment(SwingConstants.CENTER);
		b.setVerticalTextPosition(SwingConstants.CENTER);
		b.setHorizontalTextPosition(SwingConstants.CENTER);

		b.setName("button.clear.default." + buttonNum + ".name");
		
		b.setToolTipText(OrderEntryStrings.CUSTOM_DEFAULT_CLEAR_DEFAULTS);
		b.setEnabled(false);

		return b;
	}

	/**
	 * Returns the increments panel.
	 * 
	 * @return JPanel
	 */
	private JPanel getIncrementsPanel() {

		// Four increment rows, with the edit-mode checkbox column as in the other panels.
		PanelBuilder pB = null;
		if (action == 1) {
			FormLayout fL = new FormLayout("5dlu, default, 2dlu, default:grow, 5dlu, default, 1dlu, default, 5dlu",
					"2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu");
			pB = new PanelBuilder(fL);
			pB.getPanel().setBorder(getTitleBorder(OrderEntryStrings.CUSTOM_DEFAULT_INCREMENTS));

			pB.add(decimalPriceAdjustIncrementCkB, cc.xy(2, 2));
			pB.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_DECIMAL_PRICE_ADJUST_INCREMENT), cc.xy(4, 2));
			pB.add(decimalPriceAdjustIncrementFTF, cc.xy(6, 2));

			JButton b = getClearDefaultButton(decimalPriceAdjustIncrementFTF, "[exchange]");
			clearDefaultButtonVector.add(b);
			pB.add(b, cc.xy(8, 2));

			pB.add(priceIncrementMultiplierCkB, cc.xy(2, 4));
			pB.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_PRICE_INCREMENT_MULTIPLIER), cc.xy(4, 4));
			pB.add(priceIncrementMultiplierFTF, cc.xy(6, 4));

			b = getClearDefaultButton(priceIncrementMultiplierFTF, "[exchange]");
			clearDefaultButtonVector.add(b);
			pB.add(b, cc.xy(8, 4));

			pB.add(sizeAdjustIncrementCkB, cc.xy(2, 6));
			pB.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_SIZE_ADJUST_INCREMENT), cc.xy(4, 6));
			pB.add(sizeAdjustIncrementFTF, cc.xy(6, 6));

			b = getClearDefaultButton(sizeAdjustIncrementFTF, "[exchange]");
			clearDefaultButtonVector.add(b);
			pB.add(b, cc.xy(8, 6));

			pB.add(sizeIncrementMultiplierCkB, cc.xy(2, 8));
			pB.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_SIZE_INCREMENT_MULTIPLIER), cc.xy(4, 8));
			pB.add(sizeIncrementMultiplierFTF, cc.xy(6, 8));

			b = getClearDefaultButton(sizeIncrementMultiplierFTF, "[exchange]");
			clearDefaultButtonVector.add(b);
			pB.add(b, cc.xy(8, 8));

		} else {
			FormLayout fL = new FormLayout("5dlu, default:grow, 5dlu, default, 1dlu, default, 5dlu",
					"2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu");

			pB = new PanelBuilder(fL);
			pB.getPanel().setBorder(getTitleBorder(OrderEntryStrings.CUSTOM_DEFAULT_INCREMENTS));

			pB.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_DECIMAL_PRICE_ADJUST_INCREMENT), cc.xy(2, 2));
			pB.add(decimalPriceAdjustIncrementFTF, cc.xy(4, 2));

			JButton b = getClearDefaultButton(decimalPriceAdjustIncrementFTF, "[exchange]");
			clearDefaultButtonVector.add(b);
			pB.add(b, cc.xy(6, 2));

			pB.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_PRICE_INCREMENT_MULTIPLIER), cc.xy(2, 4));
			pB.add(priceIncrementMultiplierFTF, cc.xy(4, 4));

			b = getClearDefaultButton(priceIncrementMultiplierFTF, "[exchange]");
			clearDefaultButtonVector.add(b);
			pB.add(b, cc.xy(6, 4));

			pB.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_SIZE_ADJUST_INCREMENT), cc.xy(2, 6));
			pB.add(sizeAdjustIncrementFTF, cc.xy(4, 6));

			b = getClearDefaultButton(sizeAdjustIncrementFTF, "[exchange]");
			clearDefaultButtonVector.add(b);
			pB.add(b, cc.xy(6, 6));

			pB.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_SIZE_INCREMENT_MULTIPLIER), cc.xy(2, 8));
			pB.add(sizeIncrementMultiplierFTF, cc.xy(4, 8));

			b = getClearDefaultButton(sizeIncrementMultiplierFTF, "[exchange]");
			clearDefaultButtonVector.add(b);
			pB.add(b, cc.xy(6, 8));
		}

		return pB.getPanel();
	}

	/**
	 * Returns an add'l defaults panel.
	 * 
	 * @return JPanel
	 */
	private JPanel getAdvancedOrderDefaultsPanel() {
		// UDS shares the futures layout.
		if (isOptionsPanel()) {
			return getAdvancedOptionsPanel();
		} else if (isFuturesPanel() || isUDSPanel()) {
			return getAdvancedFuturesPanel();
		} else {
			return getAdvancedStockPanel();
		}
	}

  // Builds the advanced defaults panel; action 1 adds a checkbox column before each label.
  private JPanel getAdvancedStockPanel() {
    // The left column holds destination, strategy, instruction, expire, order type, service and
    // settle type. The right column holds disc offset, restriction, special handling, account
    // type, account, ref ID and, when enabled, sub-account.
    PanelBuilder pb = null;

    if (action == 1) {
      FormLayout layout = new FormLayout(
          "5dlu, default, 2dlu, default, 5dlu:grow, default, 1dlu, default, 5dlu, 10dlu, 5dlu, default, 2dlu, default, 5dlu:grow, default, 1dlu, default, 5dlu",
          "2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu");
      // Column groups give the two label columns equal widths, and the two field columns equal
      // widths.
      layout.setColumnGroups(new int[][] { { 4, 14 }, { 6, 16 } });
      pb = new PanelBuilder(layout);

      int row = 2;

      pb.add(this.destCkB, this.cc.xy(2, row));
      pb.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_DEST), this.cc.xy(4, row));
      pb.add(this.destCB, this.cc.xy(6, row));
      JButton button1 = getClearDefaultButton(this.destCB, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(8, row));

      row += 2;
      pb.add(this.exDestinationCkB, this.cc.xy(2, row));
      pb.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_EX_DESTINATION), this.cc.xy(4, row));
      pb.add(this.exDestinationCB, this.cc.xy(6, row));
      button1 = getClearDefaultButton(this.exDestinationCB, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(8, row));

      row += 2;
      pb.add(this.instructionCkB, this.cc.xy(2, row));
      pb.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_INSTRUCTION), this.cc.xy(4, row));
      pb.add(this.instructionCB, this.cc.xy(6, row));
      button1 = getClearDefaultButton(this.instructionCB, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(8, row));

      row += 2;
      pb.add(this.expireCkB, this.cc.xy(2, row));
      pb.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_EXPIRE), this.cc.xy(4, row));
      pb.add(this.expireCB, this.cc.xy(6, row));
      button1 = getClearDefaultButton(this.expireCB, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(8, row));

      row += 2;
      pb.add(this.orderTypeCkB, this.cc.xy(2, row));
      pb.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_ORDER_TYPE), this.cc.xy(4, row));
      pb.add(this.orderTypeCB, this.cc.xy(6, row));
      button1 = getClearDefaultButton(this.orderTypeCB, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(8, row));

      row += 2;
      pb.add(this.serviceCkB, this.cc.xy(2, row));
      pb.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_SERVICE), this.cc.xy(4, row));
      pb.add(this.serviceCB, this.cc.xy(6, row));
      button1 = getClearDefaultButton(this.serviceCB, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(8, row));

      row += 2;
      pb.add(this.settleTypeCkB, this.cc.xy(2, row));
      pb.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_SETTLE_TYPE), this.cc.xy(4, row));
      pb.add(this.settleTypeCB, this.cc.xy(6, row));
      button1 = getClearDefaultButton(this.settleTypeCB, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(8, row));

      row = 2;
      pb.add(this.discOffsetCkB, this.cc.xy(12, row));
      pb.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_DISC_OFFSET), this.cc.xy(14, row));
      pb.add(this.discOffsetFTF, this.cc.xy(16, row));
      button1 = getClearDefaultButton(this.discOffsetFTF, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(18, row));

      row += 2;
      pb.add(this.restrictionCkB, this.cc.xy(12, row));
      pb.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_RESTRICTION), this.cc.xy(14, row));
      pb.add(this.restrictionCB, this.cc.xy(16, row));
      button1 = getClearDefaultButton(this.restrictionCB, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(18, row));

      row += 2;
      pb.add(this.specialHandlingCkB, this.cc.xy(12, row));
      pb.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_SPECIAL_HANDLING), this.cc.xy(14, row));
      pb.add(this.specialHandlingCB, this.cc.xy(16, row));
      button1 = getClearDefaultButton(this.specialHandlingCB, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(18, row));

      row += 2;
      pb.add(this.accountTypeCkB, this.cc.xy(12, row));
      pb.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_ACCOUNT_TYPE), this.cc.xy(14, row));
      pb.add(this.accountTypeCB, this.cc.xy(16, row));
      button1 = getClearDefaultButton(this.accountTypeCB, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(18, row));

      row += 2;
      pb.add(this.accountCkB, this.cc.xy(12, row));
      pb.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_ACCOUNT), this.cc.xy(14, row));
      pb.add(this.accountCB, this.cc.xy(16, row));
      button1 = getClearDefaultButton(this.accountCB, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(18, row));

      row += 2;
      pb.add(this.refIDCkB, this.cc.xy(12, row));
      pb.add(createJLabel("Ref. ID"), this.cc.xy(14, row));
      pb.add(this.refIDCB, this.cc.xy(16, row));
      button1 = getClearDefaultButton(this.refIDCB, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(18, row));

      // The sub-account row is added only when the feature is enabled; the row spec leaves room
      // for it either way.
      if (isSubAccountSupported()) {
        row += 2;
        pb.add(this.subAccountCkB, this.cc.xy(12, row));
        pb.add(createJLabel(OrderEntryStrings.LABEL_SUB_ACCOUNT), this.cc.xy(14, row));
        pb.add(this.subAccountCB, this.cc.xy(16, row));
        button1 = getClearDefaultButton(this.subAccountCB, "[exchange]");
        this.clearDefaultButtonVector.add(button1);
        pb.add(button1, this.cc.xy(18, row));
      }
    }
    else {
      FormLayout layout = new FormLayout(
          "5dlu, default, 5dlu:grow, default, 1dlu, default, 5dlu, 10dlu, 5dlu, default, 5dlu:grow, default, 1dlu, default, 5dlu",
          "2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu");
      layout.setColumnGroups(new int[][] { { 2, 10 }, { 4, 12 } });
      pb = new PanelBuilder(layout);

      // col 1
      int row = 2;
      pb.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_DEST), this.cc.xy(2, row));
      pb.add(this.destCB, this.cc.xy(4, row));
      JButton button1 = getClearDefaultButton(this.destCB, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(6, row));

      row += 2;
      pb.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_EX_DESTINATION), this.cc.xy(2, row));
      pb.add(this.exDestinationCB, this.cc.xy(4, row));
      button1 = getClearDefaultButton(this.exDestinationCB, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(6, row));

      row += 2;
      pb.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_INSTRUCTION), this.cc.xy(2, row));
      pb.add(this.instructionCB, this.cc.xy(4, row));
      button1 = getClearDefaultButton(this.instructionCB, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(6, row));

      row += 2;
      pb.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_EXPIRE), this.cc.xy(2, row));
      pb.add(this.expireCB, this.cc.xy(4, row));
      button1 = getClearDefaultButton(this.expireCB, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(6, row));

      row += 2;
      pb.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_ORDER_TYPE), this.cc.xy(2, row));
      pb.add(this.orderTypeCB, this.cc.xy(4, row));
      button1 = getClearDefaultButton(this.orderTypeCB, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(6, row));

      row += 2;
      pb.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_SERVICE), this.cc.xy(2, row));
      pb.add(this.serviceCB, this.cc.xy(4, row));
      button1 = getClearDefaultButton(this.serviceCB, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(6, row));

      row += 2;
      pb.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_SETTLE_TYPE), this.cc.xy(2, row));
      pb.add(this.settleTypeCB, this.cc.xy(4, row));

      // col 2
      row = 2;
      pb.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_DISC_OFFSET), this.cc.xy(10, row));
      pb.add(this.discOffsetFTF, this.cc.xy(12, row));
      button1 = getClearDefaultButton(this.discOffsetFTF, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(14, row));

      row += 2;
      pb.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_RESTRICTION), this.cc.xy(10, row));
      pb.add(this.restrictionCB, this.cc.xy(12, row));
      button1 = getClearDefaultButton(this.restrictionCB, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(14, row));

      row += 2;
      pb.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_SPECIAL_HANDLING), this.cc.xy(10, row));
      pb.add(this.specialHandlingCB, this.cc.xy(12, row));
      button1 = getClearDefaultButton(this.specialHandlingCB, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(14, row));

      row += 2;
      pb.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_ACCOUNT_TYPE), this.cc.xy(10, row));
      pb.add(this.accountTypeCB, this.cc.xy(12, row));
      button1 = getClearDefaultButton(this.accountTypeCB, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(14, row));

      row += 2;
      pb.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_ACCOUNT), this.cc.xy(10, row));
      pb.add(this.accountCB, this.cc.xy(12, row));
      button1 = getClearDefaultButton(this.accountCB, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(14, row));

      row += 2;
      pb.add(createJLabel("Ref. ID"), this.cc.xy(10, row));
      pb.add(this.refIDCB, this.cc.xy(12, row));
      button1 = getClearDefaultButton(this.refIDCB, "[exchange]");
      this.clearDefaultButtonVector.add(button1);
      pb.add(button1, this.cc.xy(14, row));

      if (isSubAccountSupported()) {
        row += 2;
        pb.add(createJLabel(OrderEntryStrings.LABEL_SUB_ACCOUNT), this.cc.xy(10, row));
        pb.add(this.subAccountCB, this.cc.xy(12, row));
        button1 = getClearDefaultButton(this.subAccountCB, "[exchange]");
        this.clearDefaultButtonVector.add(button1);
        pb.add(button1, this.cc.xy(14, row));
      }
    }

    pb.getPanel()
        .setBorder(getTitleBorder(OrderEntryStrings.CUSTOM_DEFAULT_ADVANCED_ORDER_DEFAULTS));

    return pb.getPanel();
  }

    // Builds the advanced defaults panel; when action is 1 each row also gets its checkbox.
    private JPanel getAdvancedOptionsPanel() {

        // The options layout has no instruction, disc offset, special handling, account type or
        // settle type rows. It adds position and equity position, and shows memo only where
        // sub-accounts are not offered.
        PanelBuilder panelBuilder = null;

        if (action == 1) {
            FormLayout buyFormLayout = new FormLayout("5dlu, default, 2dlu, default, 5dlu:grow, default, 1dlu, default, 5dlu, 10dlu, 5dlu, default, 2dlu, default, 5dlu:grow, default, 1dlu, default, 5dlu",
                    "2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu");
            buyFormLayout.setColumnGroups(new int[][]{{4, 14}, {6, 16}});

            panelBuilder = new PanelBuilder(buyFormLayout);

            int currY = 2;

            panelBuilder.add(destCkB, cc.xy(2, currY));
            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_DEST), cc.xy(4, currY));
            panelBuilder.add(destCB, cc.xy(6, currY));
            JButton button = getClearDefaultButton(destCB, "[exchange]");
            clearDefaultButtonVector.add(button);
            panelBuilder.add(button, cc.xy(8, currY));

            currY += 2;

            panelBuilder.add(exDestinationCkB, cc.xy(2, currY));
            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_EX_DESTINATION), cc.xy(4, currY));
            panelBuilder.add(exDestinationCB, cc.xy(6, currY));
            button = getClearDefaultButton(exDestinationCB, "[exchange]");
            clearDefaultButtonVector.add(button);
            panelBuilder.add(button, cc.xy(8, currY));

            currY += 2;

            panelBuilder.add(expireCkB, cc.xy(2, currY));
            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_EXPIRE), cc.xy(4, currY));
            panelBuilder.add(expireCB, cc.xy(6, currY));
            button = getClearDefaultButton(expireCB, "[exchange]");
            clearDefaultButtonVector.add(button);
            panelBuilder.add(button, cc.xy(8, currY));

            currY += 2;

            panelBuilder.add(orderTypeCkB, cc.xy(2, currY));
            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_ORDER_TYPE), cc.xy(4, currY));
            panelBuilder.add(orderTypeCB, cc.xy(6, currY));
            button = getClearDefaultButton(orderTypeCB, "[exchange]");
            clearDefaultButtonVector.add(button);
            panelBuilder.add(button, cc.xy(8, currY));

            currY += 2;

            panelBuilder.add(serviceCkB, cc.xy(2, currY));
            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_SERVICE), cc.xy(4, currY));
            panelBuilder.add(serviceCB, cc.xy(6, currY));
            button = getClearDefaultButton(serviceCB, "[exchange]");
            clearDefaultButtonVector.add(button);
            panelBuilder.add(button, cc.xy(8, currY));

            currY += 2;

            panelBuilder.add(refIDCkB, cc.xy(2, currY));
            panelBuilder.add(createJLabel("Ref. ID"), cc.xy(4, currY));
            panelBuilder.add(refIDCB, cc.xy(6, currY));
            button = getClearDefaultButton(refIDCB, "[exchange]");
            clearDefaultButtonVector.add(button);
            panelBuilder.add(button, cc.xy(8, currY));

            currY = 2;

            panelBuilder.add(restrictionCkB, cc.xy(12, currY));
            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_RESTRICTION), cc.xy(14, currY));
            panelBuilder.add(restrictionCB, cc.xy(16, currY));
            button = getClearDefaultButton(restrictionCB, "[exchange]");
            clearDefaultButtonVector.add(button);
            panelBuilder.add(button, cc.xy(18, currY));

            currY += 2;

            panelBuilder.add(positionCkB, cc.xy(12, currY));
            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_POSITION), cc.xy(14, currY));
            panelBuilder.add(positionCB, cc.xy(16, currY));
            button = getClearDefaultButton(positionCB, "[exchange]");
            clearDefaultButtonVector.add(button);
            panelBuilder.add(button, cc.xy(18, currY));

            currY += 2;

            panelBuilder.add(equityPosCkB, cc.xy(12, currY));

            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_EQUITY_POS), cc.xy(14, currY));
            panelBuilder.add(equityPosCB, cc.xy(16, currY));
            button = getClearDefaultButton(equityPosCB, "[exchange]");
            clearDefaultButtonVector.add(button);
            panelBuilder.add(button, cc.xy(18, currY));

            currY += 2;


            panelBuilder.add(accountCkB, cc.xy(12, currY));
            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_ACCOUNT), cc.xy(14, currY));
            panelBuilder.add(accountCB, cc.xy(16, currY));
            button = getClearDefaultButton(accountCB, "[exchange]");
            clearDefaultButtonVector.add(button);
            panelBuilder.add(button, cc.xy(18, currY));


            if (isSubAccountSupported()) {
                currY += 2;
                panelBuilder.add(subAccountCkB, cc.xy(12, currY));
                panelBuilder.add(createJLabel(OrderEntryStrings.LABEL_SUB_ACCOUNT), cc.xy(14, currY));
                panelBuilder.add(subAccountCB, cc.xy(16, currY));
                button = getClearDefaultButton(subAccountCB, "[exchange]");
                clearDefaultButtonVector.add(button);
                panelBuilder.add(button, cc.xy(18, currY));
            } else {
                currY += 2;
                panelBuilder.add(memoCkB, cc.xy(12, currY));
                panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_MEMO), cc.xy(14, currY));
                panelBuilder.add(memoFTF, cc.xy(16, currY));
                button = getClearDefaultButton(memoFTF, "[exchange]");
                clearDefaultButtonVector.add(button);
                panelBuilder.add(button, cc.xy(18, currY));
            }

        } else {
            FormLayout sellFormLayout = new FormLayout("5dlu, default, 5dlu:grow, default, 1dlu, default, 5dlu, 10dlu, 5dlu, default, 5dlu:grow, default, 1dlu, default, 5dlu",
                    "2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu");
            sellFormLayout.setColumnGroups(new int[][]{{2, 10}, {4, 12}});

            panelBuilder = new PanelBuilder(sellFormLayout);


            int currY = 2;

            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_DEST), cc.xy(2, currY));
            panelBuilder.add(destCB, cc.xy(4, currY));
            JButton button = getClearDefaultButton(destCB, "[exchange]");
            clearDefaultButtonVector.add(button);
            panelBuilder.add(button, cc.xy(6, currY));

            currY += 2;

            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_EX_DESTINATION), cc.xy(2, currY));
            panelBuilder.add(exDestinationCB, cc.xy(4, currY));
            button = getClearDefaultButton(exDestinationCB, "[exchange]");
            clearDefaultButtonVector.add(button);
            panelBuilder.add(button, cc.xy(6, currY));

            currY += 2;

            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_EXPIRE), cc.xy(2, currY));
            panelBuilder.add(expireCB, cc.xy(4, currY));
            button = getClearDefaultButton(expireCB, "[exchange]");
            clearDefaultButtonVector.add(button);
            panelBuilder.add(button, cc.xy(6, currY));

            currY += 2;

            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_ORDER_TYPE), cc.xy(2, currY));
            panelBuilder.add(orderTypeCB, cc.xy(4, currY));
            button = getClearDefaultButton(orderTypeCB, "[exchange]");
            clearDefaultButtonVector.add(button);
            panelBuilder.add(button, cc.xy(6, currY));


            currY += 2;

            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_SERVICE), cc.xy(2, currY));
            panelBuilder.add(serviceCB, cc.xy(4, currY));
            button = getClearDefaultButton(serviceCB, "[exchange]");
            clearDefaultButtonVector.add(button);
            panelBuilder.add(button, cc.xy(6, currY));

            currY += 2;

            panelBuilder.add(createJLabel("Ref. ID"), cc.xy(2, currY));
            panelBuilder.add(refIDCB, cc.xy(4, currY));
            button = getClearDefaultButton(refIDCB, "[exchange]");
            clearDefaultButtonVector.add(button);
            panelBuilder.add(button, cc.xy(6, currY));

            currY = 2;

            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_RESTRICTION), cc.xy(10, currY));
            panelBuilder.add(restrictionCB, cc.xy(12, currY));
            button = getClearDefaultButton(restrictionCB, "[exchange]");
            clearDefaultButtonVector.add(button);
            panelBuilder.add(button, cc.xy(14, currY));

            currY += 2;

            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_POSITION), cc.xy(10, currY));
            panelBuilder.add(positionCB, cc.xy(12, currY));
            button = getClearDefaultButton(positionCB, "[exchange]");
            clearDefaultButtonVector.add(button);
            panelBuilder.add(button, cc.xy(14, currY));

            currY += 2;

            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_EQUITY_POS), cc.xy(10, currY));
            panelBuilder.add(equityPosCB, cc.xy(12, currY));
            button = getClearDefaultButton(equityPosCB, "[exchange]");
            clearDefaultButtonVector.add(button);
            panelBuilder.add(button, cc.xy(14, currY));

            currY += 2;

            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_ACCOUNT), cc.xy(10, currY));
            panelBuilder.add(accountCB, cc.xy(12, currY));
            button = getClearDefaultButton(accountCB, "[exchange]");
            clearDefaultButtonVector.add(button);
            panelBuilder.add(button, cc.xy(14, currY));

            if (isSubAccountSupported()) {
                currY += 2;
                panelBuilder.add(createJLabel(OrderEntryStrings.LABEL_SUB_ACCOUNT), cc.xy(10, currY));
                panelBuilder.add(subAccountCB, cc.xy(12, currY));
                button = getClearDefaultButton(subAccountCB, "[exchange]");
                clearDefaultButtonVector.add(button);
                panelBuilder.add(button, cc.xy(14, currY));
            } else {
                currY += 2;
                panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_MEMO), cc.xy(10, currY));
                panelBuilder.add(memoFTF, cc.xy(12, currY));
                button = getClearDefaultButton(memoFTF, "[exchange]");
                clearDefaultButtonVector.add(button);
                panelBuilder.add(button, cc.xy(14, currY));
            }

        }
        panelBuilder.getPanel().setBorder(getTitleBorder(OrderEntryStrings.CUSTOM_DEFAULT_ADVANCED_ORDER_DEFAULTS));
        return panelBuilder.getPanel();
    }
    
    private JPanel getAdvancedFuturesPanel()
    {
        // Same fields as the stock layout apart from special handling and settle type; memo takes
        // the sub-account's place when sub-accounts are not offered.
        PanelBuilder panelBuilder = null;

        if (action == 1)
        {
        	// 	advanced futures 2 section components layout
        	// ---------------------------------------------------------------------------------------------------------------
        	
        	//  In modify mode each component is preceded by a checkbox.

        	FormLayout formLayout = new FormLayout(
        							// columns
        							"5dlu, default, 2dlu, default, 5dlu:grow, default, 1dlu, default, 5dlu, " +
        							"10dlu, " +
        							"5dlu, default, 2dlu, default, 5dlu:grow, default, 1dlu, default, 5dlu",
        							// rows
        							"2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, " +
        							"2dlu, default, 2dlu, default, 2dlu"
        							);

            panelBuilder = new PanelBuilder(formLayout);
            
            formLayout.addGroupedColumn(4);
            formLayout.addGroupedColumn(14);
            
            int row = 2;
            
            // Destination
			//---------------------------------------------------------------------------------------------------------------
            
            panelBuilder.add(destCkB, cc.xy(2, row));
			panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_DEST), cc.xy(4, row));
			panelBuilder.add(destCB, cc.xy(6, row));
			
			JButton button = getClearDefaultButton(destCB, "[exchange]");

			clearDefaultButtonVector.add(button);

			panelBuilder.add(button, cc.xy(8, row));			

			row += 2;
			 
			
            // Exchange Destination
			//---------------------------------------------------------------------------------------------------------------
            
            panelBuilder.add(exDestinationCkB, cc.xy(2, row));
			panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_EX_DESTINATION), cc.xy(4, row));
			panelBuilder.add(exDestinationCB, cc.xy(6, row));
			
			button = getClearDefaultButton(exDestinationCB, "[exchange]");

			clearDefaultButtonVector.add(button);

			panelBuilder.add(button, cc.xy(8, row));			

			row += 2;

            // Execution instruction
			//---------------------------------------------------------------------------------------------------------------
            
            panelBuilder.add(instructionCkB, cc.xy(2, row));
			panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_INSTRUCTION), cc.xy(4, row));
			panelBuilder.add(instructionCB, cc.xy(6, row));

			button = getClearDefaultButton(instructionCB, "[exchange]");

			clearDefaultButtonVector.add(button);

			panelBuilder.add(button, cc.xy(8, row));			
			
			row += 2;
         
            // TIF
			//---------------------------------------------------------------------------------------------------------------
            
            panelBuilder.add(expireCkB, cc.xy(2, row));
			panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_EXPIRE), cc.xy(4, row));			
			panelBuilder.add(expireCB, cc.xy(6, row));
			
			button = getClearDefaultButton(expireCB, "[exchange]");

			clearDefaultButtonVector.add(button);
			
			panelBuilder.add(button, cc.xy(8, row));
        
			row += 2;

			// Order Type
			//---------------------------------------------------------------------------------------------------------------
            
            panelBuilder.add(orderTypeCkB, cc.xy(2, row));
			panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_ORDER_TYPE), cc.xy(4, row));
			panelBuilder.add(orderTypeCB, cc.xy(6, row));
			
			button = getClearDefaultButton(orderTypeCB, "[exchange]");

			clearDefaultButtonVector.add(button);

			panelBuilder.add(button, cc.xy(8, row));
		
			row += 2;

            // Service
			//---------------------------------------------------------------------------------------------------------------
            
            panelBuilder.add(serviceCkB, cc.xy(2, row));
			panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_SERVICE), cc.xy(4, row));
			panelBuilder.add(serviceCB, cc.xy(6, row));			

			button = getClearDefaultButton(serviceCB, "[exchange]");

			clearDefaultButtonVector.add(button);

			panelBuilder.add(button, cc.xy(8, row));			
			
 			// Right side
			//---------------------------------------------------------------------------------------------------------------

            row = 2;

 			// discOffset
			//---------------------------------------------------------------------------------------------------------------
 			
            panelBuilder.add(discOffsetCkB, cc.xy(12, row));
			panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_DISC_OFFSET), cc.xy(14, row));
			panelBuilder.add(discOffsetFTF, cc.xy(16, row));
			
			button = getClearDefaultButton(discOffsetFTF, "[exchange]");

			clearDefaultButtonVector.add(button);

			panelBuilder.add(button, cc.xy(18, row));			
			
			row += 2;
			
            //Restriction
 			//---------------------------------------------------------------------------------------------------------------

            panelBuilder.add(restrictionCkB, cc.xy(12, row));
			panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_RESTRICTION), cc.xy(14, row));
			panelBuilder.add(restrictionCB, cc.xy(16, row));

			button = getClearDefaultButton(restrictionCB, "[exchange]");

			clearDefaultButtonVector.add(button);

			panelBuilder.add(button, cc.xy(18, row));
        
			row += 2;


            // Account Type
 			//---------------------------------------------------------------------------------------------------------------

            panelBuilder.add(accountTypeCkB, cc.xy(12, row));
			panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_ACCOUNT_TYPE), cc.xy(14, row));
			panelBuilder.add(accountTypeCB, cc.xy(16, row));
			
			button = getClearDefaultButton(accountTypeCB, "[exchange]");

			clearDefaultButtonVector.add(button);
			
			panelBuilder.add(button, cc.xy(18, row));
         
			row += 2;

            // Account
			//---------------------------------------------------------------------------------------------------------------

            panelBuilder.add(accountCkB, cc.xy(12, row));
			panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_ACCOUNT), cc.xy(14, row));
			panelBuilder.add(accountCB, cc.xy(16, row));

			button = getClearDefaultButton(accountCB, "[exchange]");

			clearDefaultButtonVector.add(button);

			panelBuilder.add(button, cc.xy(18, row));        
			row += 2;

            // Reference ID
 			//---------------------------------------------------------------------------------------------------------------

            panelBuilder.add(refIDCkB, cc.xy(12, row));
			panelBuilder.add(createJLabel("Ref. ID"), cc.xy(14, row));
			panelBuilder.add(refIDCB, cc.xy(16, row));

			button = getClearDefaultButton(refIDCB, "[exchange]");
			clearDefaultButtonVector.add(button);
			panelBuilder.add(button, cc.xy(18, row));        

			if (isSubAccountSupported())
	        {
				row += 2;
				
				panelBuilder.add(subAccountCkB, cc.xy(12, row));
				panelBuilder.add(createJLabel(OrderEntryStrings.LABEL_SUB_ACCOUNT), cc.xy(14, row));
				panelBuilder.add(subAccountCB, cc.xy(16, row));

				button = getClearDefaultButton(subAccountCB, "[exchange]");

				clearDefaultButtonVector.add(button);
				
				panelBuilder.add(button, cc.xy(18, row));
	        }
			else
			{
				row += 2;
				
				panelBuilder.add(memoCkB, cc.xy(12, row));
				panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_MEMO), cc.xy(14, row));
				panelBuilder.add(memoFTF, cc.xy(16, row));

				button = getClearDefaultButton(memoFTF, "[exchange]");

				clearDefaultButtonVector.add(button);
				
				panelBuilder.add(button, cc.xy(18, row));
			}
			
        }
        else
        {
        	// 	advanced futures 2 section components layout
        	// ---------------------------------------------------------------------------------------------------------------

        	FormLayout formLayout = new FormLayout(
        							// columns
        							"5dlu, default, 5dlu:grow, default, 1dlu, default, " +
        							"5dlu, " +
        							"10dlu, " +
        							"5dlu, default, 5dlu:grow, default, 1dlu, default, " +
        							"5dlu",
        							// rows
        							"2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, " +
        							"2dlu, default, 2dlu, default, 2dlu"
        							);

            panelBuilder = new PanelBuilder(formLayout);
            
  	        formLayout.addGroupedColumn(2);
	        formLayout.addGroupedColumn(10);

        	int row = 2;
            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_DEST), cc.xy(2, row));
			panelBuilder.add(destCB, cc.xy(4, row));
			
			JButton button = getClearDefaultButton(destCB, "[exchange]");

			clearDefaultButtonVector.add(button);

			panelBuilder.add(button, cc.xy(6, row));			
			
			row += 2;

            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_EX_DESTINATION), cc.xy(2, row));
			panelBuilder.add(exDestinationCB, cc.xy(4, row));
			
			button = getClearDefaultButton(exDestinationCB, "[exchange]");

			clearDefaultButtonVector.add(button);

			panelBuilder.add(button, cc.xy(6, row));			

			row += 2;
			
            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_INSTRUCTION), cc.xy(2, row));
			panelBuilder.add(instructionCB, cc.xy(4, row));
			
			button = getClearDefaultButton(instructionCB, "[exchange]");

			clearDefaultButtonVector.add(button);

			panelBuilder.add(button, cc.xy(6, row));			
			
			row += 2;

            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_EXPIRE), cc.xy(2, row));
			panelBuilder.add(expireCB, cc.xy(4, row));
			
			button = getClearDefaultButton(expireCB, "[exchange]");

			clearDefaultButtonVector.add(button);

			panelBuilder.add(button, cc.xy(6, row));       
        
			row += 2;

            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_ORDER_TYPE), cc.xy(2, row));
			panelBuilder.add(orderTypeCB, cc.xy(4, row));
			
			button = getClearDefaultButton(orderTypeCB, "[exchange]");

			clearDefaultButtonVector.add(button);

			panelBuilder.add(button, cc.xy(6, row));	

			row += 2;
			
            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_SERVICE), cc.xy(2, row));
			panelBuilder.add(serviceCB, cc.xy(4, row));			

			button = getClearDefaultButton(serviceCB, "[exchange]");

			clearDefaultButtonVector.add(button);

			panelBuilder.add(button, cc.xy(6, row));			
			
 			// Right side
			//---------------------------------------------------------------------------------------------------------------

            row = 2;

            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_DISC_OFFSET), cc.xy(10, row));
			panelBuilder.add(discOffsetFTF, cc.xy(12, row));
			
			button = getClearDefaultButton(discOffsetFTF, "[exchange]");

			clearDefaultButtonVector.add(button);

			panelBuilder.add(button, cc.xy(14, row));			
			
			row += 2;

            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_RESTRICTION), cc.xy(10, row));
			panelBuilder.add(restrictionCB, cc.xy(12, row));
			
			button = getClearDefaultButton(restrictionCB, "[exchange]");

			clearDefaultButtonVector.add(button);

			panelBuilder.add(button, cc.xy(14, row));	 
        
			row += 2;

            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_ACCOUNT_TYPE), cc.xy(10, row));
			panelBuilder.add(accountTypeCB, cc.xy(12, row));
			
			button = getClearDefaultButton(accountTypeCB, "[exchange]");

			clearDefaultButtonVector.add(button);

			panelBuilder.add(button, cc.xy(14, row));	         
        
			row += 2;

            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_ACCOUNT), cc.xy(10, row));
			panelBuilder.add(accountCB, cc.xy(12, row));
			
			button = getClearDefaultButton(accountCB, "[exchange]");

			clearDefaultButtonVector.add(button);

			panelBuilder.add(button, cc.xy(14, row));			
        
			row += 2;

            panelBuilder.add(createJLabel("Ref. ID"), cc.xy(10, row));
            panelBuilder.add(refIDCB, cc.xy(12, row));
            
            button = getClearDefaultButton(refIDCB, "[exchange]");
            
            clearDefaultButtonVector.add(button);
            
            panelBuilder.add(button, cc.xy(14, row));           
         
			if (isSubAccountSupported())
	        {
				row += 2;
				
	            panelBuilder.add(createJLabel(OrderEntryStrings.LABEL_SUB_ACCOUNT), cc.xy(10, row));
				panelBuilder.add(subAccountCB, cc.xy(12, row));
				
				button = getClearDefaultButton(subAccountCB, "[exchange]");

				clearDefaultButtonVector.add(button);

				panelBuilder.add(button, cc.xy(14, row));			
	        }
			else 
			{
				row += 2;

	            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_MEMO), cc.xy(10, row));
				panelBuilder.add(memoFTF, cc.xy(12, row));

				button = getClearDefaultButton(memoFTF, "[exchange]");

				clearDefaultButtonVector.add(button);

				panelBuilder.add(button, cc.xy(14, row));
			}	
        }
        
        panelBuilder.getPanel().setBorder(getTitleBorder(OrderEntryStrings.CUSTOM_DEFAULT_ADVANCED_ORDER_DEFAULTS));
        
        return panelBuilder.getPanel();
    }
        
    /**
     * initEditComponentValues -- assign the initial value of the form edit fields at initialization
     */

    public void initEditComponentValues()
    {
    	// Only edit mode needs this. A single selection shows its key (symbol, underlier or
    	// contract) and locks the field. Several selections show the shared key or the multiple
    	// marker and load the shared values. Both paths end with every checkbox disabled, until
    	// the change listeners enable them.
    	if (action == 1)
    	{  
    		//  Single custom defaults setting
            if (selectedCustomDefaultsSettings.length == 1) 
            {
            	if (isStockPanel()) 
            	{
            		String symbol = selectedCustomDefaultsSettings[0].getSymbol();
					setSymbolText(symbol);
            		symbolTF.setEnabled(false);
            	}
            	else if (isFxPanel()) 
            	{
            		String symbol = selectedCustomDefaultsSettings[0].getSymbol();
					setSymbolText(symbol);
            		getSymbolTextField().setEnabled(false);
            	}	
            	else if (isOptionsPanel()) 
            	{
            		String underlier = selectedCustomDefaultsSettings[0].getUnderlier();
					setSymbolText(underlier);
            		symbolTF.setEnabled(false);
            		
     				expirationCB.setEnabled(false);
     				strikeCB.setEnabled(false);
            	}
            	else if (isFuturesPanel())
            	{
            		String contract = selectedCustomDefaultsSettings[0].getContract();
            		
            		// "[ALL]" is not a real contract; it marks defaults that apply to all contracts.
            		if (contract.equalsIgnoreCase("[ALL]"))
            		{
            			// Detach the listener before setting the text so it does not react to it.
         				symbolTF.removeSymbolTextFieldChangedListener(this);
         				symbolTF.setTextFieldText(contract);
         				
            			// The "[ALL]" futures entry has no symbol to resolve, so the controls are
            			// enabled and the values loaded here instead of after resolution.
            			enableControls(true);
            			
						// Runs after the remaining initialization has been handled.
						new InvokeLater()
						{
							public void run()
							{  
								setEditValues();
							}
						}
						.invoke();
	        		}
            		else 
					{
            			// Unlike the "[ALL]" case, the change listener stays attached when the
            			// contract text is set.
            			setSymbolText(contract);
					}	
     				
     				symbolTF.setEnabled(false);
     				issuerTF.setEnabled(false);
            	}
            	else if (isUDSPanel())
            	{
            		// UDS entries are keyed by exchange alone, so there is no symbol step before
            		// loading values.
            		enableControls(true);
            		new InvokeLater()
					{
						public void run()
						{  
							setEditValues();
						}
					}
					.invoke();

            	}
            	             	
            }
            else
            {
        		//  Multiple securities defaults
				getSymbolTextField().removeSymbolTextFieldChangedListener(this);
				// The change listener was detached just above, so the summary text set below does
				// not start a resolution.
				getSymbolTextField().setEnabled(false);
				
				enableControls(true);
				
				new InvokeLater() 
				{
				    public void run() 
				    {
				    	if(isFxPanel())
				    		setEditValuesFx();
				    	else
				    		setEditValues();
				    }
				}
				.invoke();
				
				//  For multiple values that aren't Exchange specific, retrieve the value if all the same or set multiple.
				if (isStockPanel()) 
				{
					// Example: symbols ABC and abc give ABC, while ABC and XYZ give the multiple
					// marker.
					String textStr = selectedCustomDefaultsSettings[0].getSymbol() ;
					for (int index = 1; index < selectedCustomDefaultsSettings.length; index++) 
					{
						if (!textStr.equalsIgnoreCase((selectedCustomDefaultsSettings[index].getSymbol()))) 
						{
							textStr = OrderEntryStrings.CUSTOM_DEFAULT_MULTIPLE;
							break;
						}
					}
					symbolTF.setTextFieldText(textStr);
				}
				else if (isOptionsPanel()) 
				{
					String textStr = selectedCustomDefaultsSettings[0].getUnderlier() ;
					for (int index = 1; index < selectedCustomDefaultsSettings.length; index++) 
					{
						if (!textStr.equalsIgnoreCase((selectedCustomDefaultsSettings[index].getUnderlier()))) 
						{
							textStr = OrderEntryStrings.CUSTOM_DEFAULT_MULTIPLE;
							break;
						}
					}
					symbolTF.setTextFieldText(textStr);

					textStr = selectedCustomDefaultsSettings[0].getIssuer() ;
					for (int index = 1; index < selectedCustomDefaultsSettings.length; index++) 
					{
						if (!textStr.equalsIgnoreCase((selectedCustomDefaultsSettings[index].getIssuer()))) 
						{
							textStr = OrderEntryStrings.CUSTOM_DEFAULT_MULTIPLE;
							break;
						}
					}
					issuerTF.setText(textStr);
					    		
					expirationCB.setEnabled(false);
					strikeCB.setEnabled(false);
				} 
				else if (isFuturesPanel())
				{
					String textStr = selectedCustomDefaultsSettings[0].getContract() ;
					for (int index = 1; index < selectedCustomDefaultsSettings.length; index++) 
					{
						if (!textStr.equalsIgnoreCase((selectedCustomDefaultsSettings[index].getContract()))) 
						{
							textStr = OrderEntryStrings.CUSTOM_DEFAULT_MULTIPLE;
							break;
						}
					}
					symbolTF.setTextFieldText(textStr);				
					issuerTF.setEnabled(false);
				}
				else if(isFxPanel()){
					String symbolStr = selectedCustomDefaultsSettings[0].getSymbol();
					for (int index = 1; index < selectedCustomDefaultsSettings.length; index++) 
					{
						if (!symbolStr.equalsIgnoreCase((selectedCustomDefaultsSettings[index].getSymbol()))) 
						{
							symbolStr = OrderEntryStrings.CUSTOM_DEFAULT_MULTIPLE;
							break;
						}
					}
					
					setSymbolText(symbolStr);
				}
           }  //  end else

			// Checkboxes start disabled; the change listeners installed after loading enable and
			// tick them.
			disableAllCheckBoxes();
			// Routing fields that depend on a concrete destination are disabled while the
			// destination shows "[exchange]".
			disableExchangeFields();
        }  //  end modify

    }

    public void initComponents() {

        // The FX panel must exist before initControls, because enableControls at the end of
        // initControls reaches size, order type and other controls through accessors that return
        // the FX panel's versions in FX dialogs.
        JPanel saveCancelButtonPanel = initSaveCancelButtons();

        fxOrderDefaultsPanel = new FXOrderDefaultsPanel(this, saveButton, action, selectedCustomDefaultsSettings);

        initControls();
        setControlNames();

        // The panel builders run in this order, which fixes the numbering of the clear-default
        // buttons.
        JPanel instrumentDetailsPanel = getInstrumentDetailsPanel();
        JPanel verificationSettingsPanel = getVerificationSettingsPanel();
        JPanel orderDefaultsPanel = getOrderDefaultsPanel();
        JPanel incrementsPanel = getIncrementsPanel();
        advancedPanel = getAdvancedOrderDefaultsPanel();
        JPanel advancedButtonPanel = initAdvancedButton();

        Container mainPanel = getContentPane();
        if (isFxPanel()) {
            JPanel centerPanel = new JPanel(new FormLayout("fill:default:grow",
                                                           "fill:default:grow, 5dlu, fill:default:grow, 5dlu, fill:default:grow"));
            centerPanel.add(instrumentDetailsPanel, cc.xy(1, 1));
            centerPanel.add(getOrderDefaultsPanelFx(), cc.xy(1, 3));
            centerPanel.add(saveCancelButtonPanel, cc.xy(1, 5));
            mainPanel.setLayout(new BorderLayout());
            mainPanel.add(centerPanel, BorderLayout.CENTER);

        } else {
            JPanel rightCenterPanel = new JPanel(new FormLayout("fill:default:grow", "fill:default:grow, 5dlu, fill:default:grow"));
            rightCenterPanel.add(orderDefaultsPanel, cc.xy(1, 1));
            rightCenterPanel.add(incrementsPanel, cc.xy(1, 3));

            FormLayout centerLayout = new FormLayout("fill:default:grow, 5dlu, fill:default:grow", "fill:default:grow");
            JPanel centerPanel = new JPanel(centerLayout);
            centerLayout.addGroupedColumn(1);
            centerLayout.addGroupedColumn(3);
            centerPanel.add(verificationSettingsPanel, cc.xy(1, 1));
            centerPanel.add(rightCenterPanel, cc.xy(3, 1));

            mainPanel.setLayout(new FormLayout("5dlu, fill:default:grow, 5dlu",
                                               "2dlu, default, 2dlu, fill:default, 2dlu, default, default, 5dlu, default"));
            mainPanel.add(instrumentDetailsPanel, cc.xy(2, 2));
            mainPanel.add(centerPanel, cc.xy(2, 4));
            mainPanel.add(advancedButtonPanel, cc.xy(2, 6));
            mainPanel.add(advancedPanel, cc.xy(2, 7));
            mainPanel.add(saveCancelButtonPanel, cc.xyw(1, 9, 3));
        }

        // the advanced section is initially hidden
        advancedPanel.setVisible(false);

        // Packed now, and again once pending events have run, so size changes made after this call
        // are included.
        pack();
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                pack();
            }
        });

        if (parent != null) {
            setDefaultLocation(parent);
        }

        // Closing the window goes through close, as cancel does.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                thisWindowClosing();
            }
        });
        // Runs last, so its names override those set by setControlNames.
        addComponentNames();
    }

    protected void close() {
        // Hides the window, then disposes it; dispose also releases the option chain subscription.
        setVisible(false);
        dispose();
    }

    @Override
    public void dispose() {
        // Drops the option chain subscription and this dialog's listener on the shared lookup
        // button before disposing the window; the symbol field is disposed afterwards.
        unsubscribeOptionChain();
        symbolLookupButton.removeActionListener(symbolLookupListener);
        super.dispose();
        getSymbolTextField().dispose();
    }

    void thisWindowClosing() {
        close();
    }

    public void cancelButtonActionPerformed() {
        close();
    }

    private boolean exchangeMatches(String exchName1,
                                    String exchName2) {
        // Null matches only null; otherwise the comparison ignores case, so "ABC" matches "abc".
        boolean matches;
        if (exchName1 == null) {
            matches = (exchName2 == null);
        } else {
            matches = exchName1.equalsIgnoreCase(exchName2);
        }
        return matches;
    }

    private String getSelectedExchange() {
        // An OrderDefaultSet gives its name. In edit mode the model holds plain strings, and the
        // string itself is returned. Null when nothing is selected.
        String exchange = null;
        Object item = exchangeCB.getSelectedItem();
        if (item != null) {
            if (item instanceof OrderDefaultSet) {
                exchange = ((OrderDefaultSet) item).getName();
            } else if (item instanceof String) {
                exchange = (String) item;
            }
        }
        return exchange;
    }

    /**
     * Checks for duplicate settings based off of the modal and various panel types.
     *
     * @return              <CODE>true</CODE> if the settings are considered a duplicate.
     */
    boolean checkForDuplicates() {
        // Only new and copy modes are checked; edit never reports a duplicate. A match shows a
        // warning and returns true, which keeps the dialog open.
        String warnMsg = null;

        if (action == 0 || action == 2) {
            //if in new or copy mode, make sure there isn't an duplicate settings
            CustomDefaultsSettings customDefaultsSettings;
            if (isStockPanel()) {
                //duplicate stock settings: is stock, equals symbol, and exchange matches
                for (int index = 0; index < customDefaultsSettingsVector.size(); index++) {
                    customDefaultsSettings = customDefaultsSettingsVector.get(index);
                    if (customDefaultsSettings.getSymbol().equalsIgnoreCase(getSymbolText()) &&
                        exchangeMatches(customDefaultsSettings.getExchangeDesc(), getSelectedExchange())) {
                        warnMsg = OrderEntryStrings.CUSTOM_DEFAULT_STOCK_CONFIGURED;
                        break;
                    }
                }
            } else if (isOptionsPanel()) {
                //duplicate option settings: is option, underlier, issuer, expiration, strike, and exchange all match
                String underlier = getSymbolText();
                for (int index = 0; index < customDefaultsSettingsVector.size(); index++) {
                    // With issuer override, the underlier compared is "[ALL]", the value
                    // getNewValues stores in that case.
                    if (issuerOverrideRB.isSelected()) {
                        underlier = "[ALL]";
                    }

                    customDefaultsSettings = customDefaultsSettingsVector.get(index);
                    // Example: an existing option entry with underlier ABC, issuer X and "[ALL]"
                    // expiration and strike on the same exchange blocks a new entry with the same
                    // five values; case is ignored.
                    if (customDefaultsSettings.getUnderlier().equalsIgnoreCase(underlier) &&
                        customDefaultsSettings.getIssuer().equalsIgnoreCase(issuerTF.getText()) &&
                        customDefaultsSettings.getExpiration().equalsIgnoreCase(getExpirationString()) &&
                        customDefaultsSettings.getStrike().equalsIgnoreCase(getStrikeString()) &&
                        exchangeMatches(customDefaultsSettings.getExchangeDesc(), getSelectedExchange())) {
                        warnMsg = OrderEntryStrings.CUSTOM_DEFAULT_OPTION_CONFIGURED;
                        break;
                    }
                }
            } else if (isFuturesPanel()) {
                //duplicate future settings: is a future, contract, issuer, and exchange all match
                String item = (issuerOverrideRB.isSelected()) ? "[ALL]" : getSymbolText();
                // Futures compare contract ("[ALL]" under issuer override), issuer and exchange.
                for (int index = 0; index < customDefaultsSettingsVector.size(); index++) {
                    customDefaultsSettings = customDefaultsSettingsVector.get(index);
                    if (customDefaultsSettings.getContract().equalsIgnoreCase(item) &&
                        customDefaultsSettings.getIssuer().equalsIgnoreCase(issuerTF.getText()) &&
                        exchangeMatches(customDefaultsSettings.getExchangeDesc(), getSelectedExchange())) {
                        warnMsg = OrderEntryStrings.CUSTOM_DEFAULT_FUTURE_CONFIGURED;
                        break;
                    }
                }
            } else if (isFxPanel()) {
                //duplicate FX settings:  based on the FX panel
                warnMsg = fxOrderDefaultsPanel.checkForDuplicates(customDefaultsSettingsVector);
            } else if (isUDSPanel()) {
                //duplicate UDS settings:  that exchange exists in the Custom Defaults table
                String exchange = getSelectedExchange();
                // For UDS the exchange alone identifies an entry.
                for (int index = 0; index < customDefaultsSettingsVector.size(); index++) {
                    customDefaultsSettings = customDefaultsSettingsVector.get(index);
                    if (exchangeMatches(customDefaultsSettings.getExchangeDesc(), exchange)) {
                        warnMsg = OrderEntryStrings.CUSTOM_DEFAULT_UDS_CONFIGURED;
                    }
                }
            }
        }

        if (warnMsg != null) {
            StringOut.println(warnMsg);
            JOptionPane.showMessageDialog(this, warnMsg, OrderEntryStrings.CUSTOM_DEFAULT_DUPLICATE, JOptionPane.WARNING_MESSAGE);
            return true;
        }
        return false;
    }

    /**
     * Returns the expiration string based on the contents of the Expiration Combo box.  It will either be the content of
     * the edit box or the text of the selected drop down list item.
     *
     * @return  <CODE>String</CODE> The formatted expiration string
     */
    private String getExpirationString() {
        // Month items give their display text; otherwise the selected string, such as "[ALL]", is
        // returned, or null when nothing is selected.
        String item = "";

        if (this.expirationCB.getSelectedItem() instanceof ExpireMonthComboBoxItem) {
            item = ((ExpireMonthComboBoxItem) this.expirationCB.getSelectedItem()).toString();
        } else {
            item = (String) this.expirationCB.getSelectedItem();
        }
        return item;
    }

    /**
     * Returns the strike string based on the contents of the Strike Combo box.  It will either be the content of the edit box
     * or the text of the selected drop down list item.
     *
     * @return <CODE>String</CODE> The formatted strike string
     */
    private String getStrikeString() {
        // Same rule for the strike.
        String item = "";

        if (strikeCB.getSelectedItem() instanceof StrikePriceComboBoxItem) {
            item = ((StrikePriceComboBoxItem) strikeCB.getSelectedItem()).toString();
        } else {
            item = (String) strikeCB.getSelectedItem();
        }
        return item;
    }

    /**
     * Returns the short strike string based on the contents of the Strike Combo box.  It will either be the display symbol of
     * the selected option or the edit box text after its first space.
     *
     * @return          <CODE>String</CODE> The formatted strike string
     */
    private String getShortStrikeString() {
        // Example: a plain string "12.50 XYZ" gives "XYZ". A string without a space, such as
        // "[ALL]", is returned whole, because indexOf gives -1 and the substring starts at 0.
        String item = "";

        if (strikeCB.getSelectedItem() instanceof StrikePriceComboBoxItem) {
            item = ((StrikePriceComboBoxItem) strikeCB.getSelectedItem()).getOptionData().getDisplaySymbolString();
        } else {
            item = (String) strikeCB.getSelectedItem();
            item = item.substring(item.indexOf(" ") + 1, item.length());
        }
        return item;
    }

    /**
     * Modal agnostic save method.  Checks for duplicate settings and only marks the save and closes the panel if valid.  Valid is
     * determined based on the modal and controls settings.
     */
    private void saveButtonActionPerformed() {
        // Checks run in this order. FX needs a non-empty symbol, which must be instrument type 6
        // once resolved. Options and futures need symbol and issuer, and an options contract entry
        // needs a strike. Non-FX panels need an exchange, and then duplicates are checked. Empty
        // fields return silently; the other failures show a message.
        String symbolStr = getSymbolText();
        if (isFxPanel()) {
            if (symbolStr.isEmpty()) {
                return; // Symbol can not be empty. Just return.
            }
            if (symbolData != null) {
                int instType = symbolData.getInstrumentType();
                if (instType != 6) {
                    String msg = "Invalid 'Currency Pair' entered for FX: " + symbolStr;
                    StringOut.println(msg);
                    JOptionPane.showMessageDialog(this, msg, "Invalid Currency Pair", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
        } else {
            if ((isOptionsPanel() || isFuturesPanel())
                && (symbolStr.isEmpty() || issuerTF.getText().isEmpty())) {
                return;  // Symbols and Issuer can not be empty. Just return.
            }
            // An option contract needs a strike, at least "[ALL]"; the strike list stays empty
            // until the option chain arrives, and the settings cannot be built without one.
            if (isOptionsPanel() && !issuerOverrideRB.isSelected() && strikeCB.getSelectedItem() == null) {
                return;
            }
            if ((isOptionsPanel() || isFuturesPanel() || isStockPanel() || isUDSPanel())
                && getSelectedExchange() == null) {
                String warnMsg = "The Exchange is required for Custom Order Defaults";
                StringOut.println(warnMsg);
                JOptionPane.showMessageDialog(this, warnMsg, "Missing Required Information", JOptionPane.WARNING_MESSAGE);
                return;
            }
        }
        if (!checkForDuplicates()) {
            // Only a passed check marks the save for the caller and closes the dialog.
            saveButtonClicked = true;
            this.close();
        }
    }

    /**
     * True only after saveButtonActionPerformed passed every check; cancel leaves it false.
     */
    public boolean saveButtonClicked() {
        return this.saveButtonClicked;
    }

    protected Border getTitleBorder(String title) {
        return ViewDefaults.getTitleBorder(title);
    }

    @Override
    public void symbolChanged(String newSubscribeSymbol) {
        // Null or empty text is ignored. Otherwise the shared listener is registered for the new
        // symbol and removes itself after one resolution event.
        if (newSubscribeSymbol != null && newSubscribeSymbol.length() > 0) {
            SymbologyInfo symbologyInfo = new SymbologyInfo(newSubscribeSymbol);
            UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, symbolChangeListener);
        }
    }

    /**
     * Target changes are not used by this dialog.
     */
    @Override
    public void targetChanged(NTarget newTarget) {
    }

    private OCPortfolio getOCPortfolio() {
        // The option chain portfolio is found by name among the master user's subscribers.
        return (OCPortfolio) UserData.getMasterUser().getSubscriber("OCPortfolio");
    }

    private Collection<OrderDefaultSet> getExchangeList() {
        String[] exchangeIds = null;

        // Set ids depend on the panel: stock sets for stocks, futures sets for futures and UDS,
        // and option plus options-on-futures sets merged for options.
        if (isStockPanel()) {
            //retrieve all exchanges which are configured for Custom Defaults
            exchangeIds = OrderEntryDefaults.getSecuritiesAndExchangesSetIDsForStocks();
        } else if (isFuturesPanel() || isUDSPanel()) {
            //retrieve all exchanges which are configured for Custom Defaults
            exchangeIds = OrderEntryDefaults.getSecuritiesAndExchangesSetIDsForFutures();
        } else if (isOptionsPanel()) {
            //retrieve all exchanges which are configured for Custom Defaults
            String[] exchangeIds1 = OrderEntryDefaults.getSecuritiesAndExchangesSetIDsForOptions();
            String[] exchangeIds2 = OrderEntryDefaults.getSecuritiesAndExchangesSetIDsForOptionsOnFutures();
            // Example: 3 option set ids and 2 options-on-futures ids give an array of 5, option
            // ids first; a null array counts as empty.
            int count = 0;
            if (exchangeIds1 != null) {
                count += exchangeIds1.length;
            }
            if (exchangeIds2 != null) {
                count += exchangeIds2.length;
            }
            exchangeIds = new String[count];
            int index = 0;
            if (exchangeIds1 != null) {
                for (String item : exchangeIds1) {
                    exchangeIds[index++] = item;
                }
            }
            if (exchangeIds2 != null) {
                for (String item : exchangeIds2) {
                    exchangeIds[index++] = item;
                }
            }
        }
        if (exchangeIds == null) {
            exchangeIds = new String[0];
        }
        // One item per exchange of each set, a copy of the set named by the exchange's
        // description, as the symbol's exchange is matched, saved and edited by that description.
        List<OrderDefaultSet> exchangeSets = new ArrayList<OrderDefaultSet>();
        // Example: a set listing three exchanges yields three clones with the same id, each named
        // by one exchange's description. A code not found in ExchangeCode's registry uses its own
        // description.
        for (OrderDefaultSet set : defaults.getOrderDefaultSets(exchangeIds)) {
            for (ExchangeCode code : SecuritiesAndExchanges.getSecurityAndExchangeFromSetID(set.getID()).getExchanges()) {
                ExchangeCode known = ExchangeCode.getExchangeCode(code.getExchangeCodeInt());
                OrderDefaultSet item = (OrderDefaultSet) set.clone();
                item.setName((known != null ? known : code).getExchangeDescription());
                exchangeSets.add(item);
            }
        }
        return exchangeSets;
    }

    /**
     * Runs on the event dispatch thread, with enabled true when resolution succeeded. FX sets its
     * defaults, then either loads edit values or attaches listeners. Other panels set the
     * exchange, exchange set, defaults, destinations, currency and issuer, then load values or
     * attach listeners. On failure a message is shown and the form stays disabled.
     */
    private void symbolChangedNow(boolean enabled,
                                  SymbolData symbolData) {
        //now we have symbology information
        if (enabled) {
            this.symbolData = symbolData;
        }
        if (isFxPanel()) {
            // Handle the FX
            if (enabled) {
                // Set the defaults
                setControlsSelectionDefaults();
                if (action == 1) {
                    new InvokeLater() {
                        @Override
                        public void run() {
                            setEditValuesFx();
                        }
                    }.invoke();
                } else {
                    initListeners();
                }
            } else {
                showNoSymbolDialog();
            }
            enableControls(enabled);
            if (action == 2) {
                new InvokeLater() {
                    @Override
                    public void run() {
                        setEditValuesFx();
                    }
                }.invoke();
            }
            return;
        }

        // don't fill in the exhange combo box if in edit mode and it's an option.
        // that will be done after the async call to the programatically created option subscription is finished

        if (enabled) {
            // Set the exchanges based on the type of panel
            this.exchangeCB.setSelectedIndex(-1);
            // For options the exchange is chosen later, when the chain arrives, so it is cleared
            // here and the old chain is dropped before subscribing to the new underlier.
            if (isOptionsPanel()) {
                // set the selected exchange by getting the exchange which the option is listed on
                unsubscribeOptionChain();
                getOCPortfolio().subscribeOptionChain(symbolData.getSymbologyInfo(), this);
                //else it's a stock or futures
            } else {
                // Stocks and futures select the exchange entry matching the instrument's exchange
                // description, or none (-1) when nothing matches.
                ExchangeCode exchangeCode = ExchangeCode.getExchangeCode(symbolData.getExchangeInt());
                int index = getExchangeIndex(exchangeList, exchangeCode);
                this.exchangeCB.setSelectedIndex(index);
            }

            // Read after the selection above; null for options or when no exchange matched.
            orderDefaultSet = (OrderDefaultSet)exchangeCB.getSelectedItem();
            // Set defaults for the combo boxes
            setControlsSelectionDefaults();

            // Set the Destinations if there are any
            setDestinations();

            // Set up the correction default Currency
            if (!isOptionsPanel()) {
                // Options update the currency later, when a strike is chosen.
                updateSelectedCurrency();
            }

            // Get the issuer
            SymbolAttributeData attribute = symbolData.getAttribute(1589);
            // Attribute 1589, when present, fills the issuer field.
            if (attribute != null && attribute.getValue() != null) {
                issuerTF.setText(attribute.toString());
            }

            // set the settings being used if in edit mode or add listeners if in add or copy mode.  This must be done after the default
            // settings are set above.
            if (action == 1) {
                // Edit-mode values load in a deferred step. For options, setEditValues runs from
                // ocDataRecievedNow once the chain has been processed.
                if (!isOptionsPanel()) {
                    new InvokeLater() {
                        @Override
                        public void run() {
                            setEditValues();
                        }
                    }.invoke();
                }
            } else {
                // In new and copy modes the listeners are attached now. They only track changes in
                // edit mode, so the copy values loaded below tick nothing.
                initListeners();
            }
        } else {
            showNoSymbolDialog();
        }
        enableControls(enabled);
        // Copy mode fills the form from the settings being copied; options do this from
        // ocDataRecievedNow instead.
        if (action == 2 && !isOptionsPanel()) {
            new InvokeLater() {
                @Override
                public void run() {
                    setEditValues();
                }
            }.invoke();
        }
        // Runs in every case, after enableControls may have re-enabled the routing fields.
        disableExchangeFields();
    }

    private void showNoSymbolDialog() {
        String msg = OrderEntryStrings.CUSTOM_DEFAULT_UNABLE_RESOLVE_SYMBOL;
        StringOut.println(msg);
        JOptionPane.showMessageDialog(this,
                                      msg,
                                      OrderEntryStrings.CUSTOM_DEFAULT_RESOLVE_SYMBOL,
                                      JOptionPane.ERROR_MESSAGE);
    }

    private void unsubscribeOptionChain() {
        // Clearing the field after unsubscribing keeps the strike and exchange checks from using
        // the old chain.
        unsubscribeOptionChain(subscribedOptionChain);
        subscribedOptionChain = null;
    }

    private void unsubscribeOptionChain(OptionChain optionChain) {
        if (optionChain != null) {
            // Unsubscribes by the chain's subscribed symbol string; nothing happens when the
            // option chain portfolio is absent.
            String symbol = optionChain.getSymbolData().getSubscribedSymbolString();
            OCPortfolio ocPortfolio = (OCPortfolio) UserData.getMasterUser().getSubscriber("OCPortfolio");
            if (ocPortfolio != null) {
                ocPortfolio.unsubscribe(symbol);
            }
        }
    }

    private void setEditValuesFx() {
        // FX loads only size, account, sub-account, order type, expire and ref ID. In edit mode
        // the listeners come after, so loading does not tick the checkboxes.
        String textStr = getSizeSetting();
        getSizeTextField().setText(textStr);
        setAccountFromSettings();
        setSubAccountFromSettings();
        textStr = getOrderTypeSetting();
        getOrderTypeCombo().setSelectedItem(textStr);
        textStr = getExpireSetting();
        getExpireCombo().setSelectedItem(textStr);
        textStr = getRefIDSetting();
        getRefIdCombo().setSelectedItem(textStr);
        // Now that all the fields are set (either by edit or copy) set
        // the listeners
        if (action == 1) {
            initListeners();
        }
    }

    /**
     * Fills every field from the selected settings. In edit mode the exchange and currency combos
     * are reduced to one string each, either the shared value or the multiple marker, which fixes
     * them in place.
     */
    private void setEditValues() {
        String textStr = "";

        // A temporary listener, so that setDest below rebuilds the instruction, strategy and
        // expire lists for the stored destination. It is removed afterwards because initListeners
        // adds the permanent listener at the end.
        ItemListener tempDestItemListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                destinationChanged();
            }
        };

        // action 1: several saved defaults are edited together
        if (action == 1) {
            // Example: exchanges ABC and abc give ABC, while ABC and DEF give the multiple marker.
            // In that case the advanced section is disabled, since no single set's destinations
            // apply.
            textStr = selectedCustomDefaultsSettings[0].getExchangeDesc();
            for (int i = 1; i < selectedCustomDefaultsSettings.length; i++) {
                if (!textStr.equalsIgnoreCase(selectedCustomDefaultsSettings[i].getExchangeDesc())) {
                    textStr = OrderEntryStrings.CUSTOM_DEFAULT_MULTIPLE;
                    break;
                }
            }
            if (textStr == null) {
                textStr = "";
            }
            exchangeCB.setModel(new DefaultComboBoxModel<String>(new String[]{textStr}));
            if (!textStr.equalsIgnoreCase(OrderEntryStrings.CUSTOM_DEFAULT_MULTIPLE)) {
                // The exchange set is found by name so destinations can be built for it.
                Collection<OrderDefaultSet> orderDefaultSetCollection = getExchangeList();
                for (OrderDefaultSet orderDefaultSet : orderDefaultSetCollection) {
                    if (orderDefaultSet.getName().equalsIgnoreCase(textStr)) {
                        this.orderDefaultSet = orderDefaultSet;
                        break;
                    }
                }
                setDestinations();
            } else {
                advancedButton.setEnabled(false);
            }
            textStr = selectedCustomDefaultsSettings[0].getCurrency();
            for (int i = 1; i < selectedCustomDefaultsSettings.length; i++) {
                if (!textStr.equalsIgnoreCase(selectedCustomDefaultsSettings[i].getCurrency())) {
                    textStr = OrderEntryStrings.CUSTOM_DEFAULT_MULTIPLE;
                    break;
                }
            }
            currencyCB.setModel(new DefaultComboBoxModel<String>(new String[]{textStr}));

            destCB.addItemListener(tempDestItemListener);

        }
        setDest();

        // The order type list follows the destination, just as the permanent destination listener
        // does.
        if (destCB.getSelectedItem() instanceof OEFieldDestination) {
            OEFieldDestination destination = (OEFieldDestination) destCB.getSelectedItem();
            Vector<String> orderTypeList = getOrderTypeList(destination);
            getOrderTypeCombo().setModel(new DefaultComboBoxModel<String>(orderTypeList));
        } else if (destCB.getSelectedItem() instanceof String) {
            String selectedItem = (String) destCB.getSelectedItem();
            List<String> defaultOrderTypeList = getDefaultOrderTypeList();
            getOrderTypeCombo().setModel(new DefaultComboBoxModel<>(defaultOrderTypeList.toArray(new String[defaultOrderTypeList.size()])));
            if (!"[exchange]".equals(selectedItem)) {
                CustomDestination customDest = CustomDestinationUtils.findCustomDestination(selectedItem);
                if (customDest != null) {
                    OEFieldDestination destination = customDest.getParentDest();
                    if (destination != null) {
                        Vector<String> orderTypeList = getOrderTypeList(destination);
                        getOrderTypeCombo().setModel(new DefaultComboBoxModel<>(orderTypeList));
                    }
                }
            }
        }
        if (action == 1) {
            destCB.removeItemListener(tempDestItemListener);
        }
        if (isStockPanel()) {
            textStr = getRequiredNotionalAmountVerificationSetting();
            requireNotionalAmountVerificationFTF.setText(textStr);

            textStr = getDisplaySizeSetting();
            displaySizeFTF.setText(textStr);

            textStr = getDiscOffsetSetting();
            discOffsetFTF.setText(textStr);

            textStr = getAccountTypeSetting();
            accountTypeCB.setSelectedItem(textStr);

            textStr = getSpecialHandlingSetting();
            specialHandlingCB.setSelectedItem(textStr);
            textStr = getSettleTypeSetting();
            if (SettlementType.isValid(textStr)) {
                settleTypeCB.setSelectedItem(SettlementType.valueOf(textStr));
            }

        } else if (isOptionsPanel()) {
            // Issuer override of the first settings object sets the radio buttons; they are locked
            // unless the previous action was 0.
            if (action == 1) {
                contractOrUnderlierOverrideRB.setSelected(!selectedCustomDefaultsSettings[0].isIssuerOverride());
                if (prevAction != 0) {
                    contractOrUnderlierOverrideRB.setEnabled(false);
                    issuerOverrideRB.setEnabled(false);
                }
                // In a deferred step, the expiration is matched against the month items. When the
                // list is still empty, the stored text is added as the only item and selected. A
                // stored text with no matching item leaves the selection unchanged.
                new InvokeLater() {
                    public void run() {
                        String expiration = selectedCustomDefaultsSettings[0].getExpiration();
                        for (int i = 1; i < selectedCustomDefaultsSettings.length; i++) {
                            if (!expiration.equalsIgnoreCase(selectedCustomDefaultsSettings[i].getExpiration())) {
                                expiration = OrderEntryStrings.CUSTOM_DEFAULT_MULTIPLE;
                                break;
                            }
                        }
                        if (expirationCB.getItemCount() > 0) {
                            for (int index = 0; index < expirationCB.getItemCount(); index++) {
                                Object item = expirationCB.getItemAt(index);
                                if (item instanceof ExpireMonthComboBoxItem) {
                                    ExpireMonthComboBoxItem expireMonthComboBoxItem = (ExpireMonthComboBoxItem) item;
                                    if (expireMonthComboBoxItem.toString().equalsIgnoreCase(expiration)) {
                                        expirationCB.setSelectedIndex(index);
                                        return;
                                    }
                                }
                            }
                        } else {
                            expirationModel.addElement(expiration);
                            expirationCB.setSelectedIndex(0);
                        }
                    }
                }.invoke();

                // The strike follows the same rule.
                new InvokeLater() {
                    public void run() {
                        String strike = selectedCustomDefaultsSettings[0].getStrike();
                        for (int i = 1; i < selectedCustomDefaultsSettings.length; i++) {
                            if (!strike.equalsIgnoreCase(selectedCustomDefaultsSettings[i].getStrike())) {
                                strike = OrderEntryStrings.CUSTOM_DEFAULT_MULTIPLE;
                                break;
                            }
                        }
                        if (strikeCB.getItemCount() > 0) {
                            for (int index = 0; index < strikeCB.getItemCount(); index++) {
                                Object item = strikeCB.getItemAt(index);
                                if (item instanceof StrikePriceComboBoxItem) {
                                    StrikePriceComboBoxItem strikePriceComboBoxItem = (StrikePriceComboBoxItem) item;
                                    if (strikePriceComboBoxItem.toString().equalsIgnoreCase(strike)) {
                                        strikeCB.setSelectedIndex(index);
                                        return;
                                    }
                                }
                            }
                        } else {
                            strikeModel.addElement(strike);
                            strikeCB.setSelectedIndex(0);
                        }
                    }
                }.invoke();
            }

            textStr = getPositionSetting();
            positionCB.setSelectedItem(textStr);

            textStr = getEquityPosSetting();
            equityPosCB.setSelectedItem(textStr);

        } else if (isFuturesPanel() || isUDSPanel()) {
            if (action == 1 && isFuturesPanel()) {
                contractOrUnderlierOverrideRB.setSelected(!selectedCustomDefaultsSettings[0].isIssuerOverride());
                if (prevAction != 0) {
                    contractOrUnderlierOverrideRB.setEnabled(false);
                    issuerOverrideRB.setEnabled(false);
                }
                textStr = selectedCustomDefaultsSettings[0].getIssuer();
                for (int i = 1; i < selectedCustomDefaultsSettings.length; i++) {
                    if (!textStr.equalsIgnoreCase(selectedCustomDefaultsSettings[i].getIssuer())) {
                        textStr = OrderEntryStrings.CUSTOM_DEFAULT_MULTIPLE;
                        break;
                    }
                }
                issuerTF.setText(textStr);
            }

            textStr = getDisplaySizeSetting();
            displaySizeFTF.setText(textStr);


            textStr = getDiscOffsetSetting();
            discOffsetFTF.setText(textStr);

            textStr = getAccountTypeSetting();
            accountTypeCB.setSelectedItem(textStr);
        }

        textStr = getMemoSetting();
        memoFTF.setText(textStr);

        // Choosing the account rebuilds the ref-ID list through the account combo's action
        // listener.
        setAccountFromSettings();
        setSubAccountFromSettings();

        textStr = getRequiredVerificationSetting();
        requireVerificationCB.setSelectedItem(textStr);

        textStr = getRequiredSizeVerificationSetting();
        requireSizeVerificationFTF.setText(textStr);

        textStr = getRequiredOutboundPriceVerificationSetting();
        requireOutboundPriceVerificationFTF.setText(textStr);

        textStr = getRequiredTickIncrementVerificationSetting();
        requireTickIncrementVerificationFTF.setText(textStr);

        textStr = getSizeSetting();
        getSizeTextField().setText(textStr);

        textStr = getDecimalPriceAdjustIncrementSetting();
        decimalPriceAdjustIncrementFTF.setText(textStr);

        textStr = getPriceIncrementMultiplierSetting();
        priceIncrementMultiplierFTF.setText(textStr);

        textStr = getSizeAdjustIncrementSetting();
        sizeAdjustIncrementFTF.setText(textStr);

        textStr = getSizeIncrementMultiplierSetting();
        sizeIncrementMultiplierFTF.setText(textStr);

        textStr = getOrderTypeSetting();
        getOrderTypeCombo().setSelectedItem(textStr);
        textStr = getRestrictionSetting();
        restrictionCB.setSelectedItem(textStr);

        // These four combos are set in a later step, after the destination and account changes
        // above have rebuilt their lists.
        new InvokeLater() {
            public void run() {
                String textStr = getExDestinationSetting();
                exDestinationCB.setSelectedItem(textStr);
                textStr = getInstructionSetting();
                instructionCB.setSelectedItem(textStr);
                textStr = getExpireSetting();
                getExpireCombo().setSelectedItem(textStr);
                textStr = getRefIDSetting();
                getRefIdCombo().setSelectedItem(textStr);
            }
        }.invoke();


        textStr = getServiceSetting();
        serviceCB.setSelectedItem(textStr);
        textStr = getSettleTypeSetting();
        // Invalid or empty settle type names clear the selection.
        if (SettlementType.isValid(textStr)) {
            settleTypeCB.setSelectedItem(SettlementType.valueOf(textStr));
        } else {
            settleTypeCB.setSelectedItem(null);
        }
        // Listeners come last, so none of the loading above ticks a checkbox.
        if (action == 1) {
            // re-initialize listeners
            initListeners();
        }
    }

    private int getExchangeIndex(Collection<OrderDefaultSet> orderDefaultSetCollection
            , ExchangeCode exchangeCode) {
        // Matches each exchange set name exactly against the code's description, the name
        // getExchangeList gave each entry. Returns -1 for a null code or no match.
        int index = -1;
        int count = 0;
        if (exchangeCode != null) {
            for (OrderDefaultSet orderDefaultSet : orderDefaultSetCollection) {

                if (orderDefaultSet.getName().equals(exchangeCode.getExchangeDescription())) {
                    index = count;
                    break;
                }
                count++;
            }
        }
        return index;
    }

    private void populateTIF() {
        // fill the TIF combo from the selected destination
        if (isFxPanel()) {
            return;
        }
        // Cleared and disabled first; it is enabled only when a server or custom destination is
        // resolved. Example result: "[exchange]" followed by the destination's expire strings.
        getExpireCombo().removeAllItems();
        getExpireCombo().setEnabled(false);

        // empty first choice for multi-edit when no expire setting is stored
        if (isMultipleEdit() && getExpireSetting().equals("")) {
            getExpireCombo().addItem("");
        }

        getExpireCombo().addItem("[exchange]");

        if (destCB != null) {
            OEFieldDestination destination = null;
            Object destObject = getSelectedDestination(destCB);
            if (destObject != null) {
                if (destObject instanceof OEFieldDestination) {
                    destination = (OEFieldDestination) destObject;
                } else if (destObject instanceof CustomDestination) {
                    destination = ((CustomDestination) destObject).getParentDest();
                }
            }
            try {
                if (destination != null) {
                    // If this throws, the exception is logged and the combo keeps the entries
                    // added so far, still disabled.
                    List<String> expireList = OEView.getExpireList(destination);
                    if (expireList != null) {
                        for (String expireString : expireList) {
                            getExpireCombo().addItem(expireString);
                        }
                    }
                    getExpireCombo().setEnabled(true);
                }
            } catch (Exception e) {
                StringOut.printException(e);
            }
        }

    }

    /**
     * Resolves the selection into a destination object. Server destinations are returned as they
     * are, the string "None" becomes NONE_DESTINATION, other strings are looked up as custom
     * destinations by name, and null is returned when none matches, as for "[exchange]".
     */
    private Object getSelectedDestination(DestinationComboBox destCB) {
        Object result = null;
        Object selectedItem = destCB.getSelectedItem();
        if (selectedItem instanceof OEFieldDestination) {
            result = destCB.getSelectedItem();
        } else if (selectedItem != null) {
            if ("None".equals(selectedItem)) {
                result = NONE_DESTINATION;
            } else {

                CustomDestination customDest = CustomDestinationUtils.findCustomDestination(selectedItem.toString(), false);
                if (customDest != null) {
                    result = customDest;
                }
            }
        }
        return result;
    }

    /**
     * Switches the whole form. The exchange combo stays disabled in edit mode. Save also stays
     * disabled in edit mode unless autoSelected, so only an actual change enables it.
     */
    private void enableControls(boolean flg) {
        // long list of components to enable/disable, based on state when dialog is edited
        if (action == 1) {
            exchangeCB.setEnabled(false);
        } else {
            exchangeCB.setEnabled(flg);
        }

        requireVerificationCB.setEnabled(flg);
        requireSizeVerificationFTF.setEnabled(flg);
        requireOutboundPriceVerificationFTF.setEnabled(flg);
        requireTickIncrementVerificationFTF.setEnabled(flg);
        requireNotionalAmountVerificationFTF.setEnabled(flg);

        requireVerificationCkB.setEnabled(flg);
        requireSizeVerificationCkB.setEnabled(flg);
        requireOutboundPriceVerificationCkB.setEnabled(flg);
        requireTickIncrementVerificationCkB.setEnabled(flg);
        requireNotionalAmountVerificationCkB.setEnabled(flg);

        getSizeTextField().setEnabled(flg);
        displaySizeFTF.setEnabled(flg);
        getSizeCheckBox().setEnabled(flg);
        displaySizeCkB.setEnabled(flg);

        decimalPriceAdjustIncrementFTF.setEnabled(flg);
        priceIncrementMultiplierFTF.setEnabled(flg);
        sizeAdjustIncrementFTF.setEnabled(flg);
        sizeIncrementMultiplierFTF.setEnabled(flg);
        decimalPriceAdjustIncrementCkB.setEnabled(flg);
        priceIncrementMultiplierCkB.setEnabled(flg);
        sizeAdjustIncrementCkB.setEnabled(flg);
        sizeIncrementMultiplierCkB.setEnabled(flg);

        discOffsetFTF.setEnabled(flg);

        getRefIdCombo().setEnabled(flg);
        getOrderTypeCombo().setEnabled(flg);
        getExpireCombo().setEnabled(flg);
        restrictionCB.setEnabled(flg);
        destCB.setEnabled(flg);
        exDestinationCB.setEnabled(flg);
        instructionCB.setEnabled(flg);
        specialHandlingCB.setEnabled(flg);
        serviceCB.setEnabled(flg);
        settleTypeCB.setEnabled(flg);
        positionCB.setEnabled(flg);
        equityPosCB.setEnabled(flg);
        accountTypeCB.setEnabled(flg);
        getAccountCombo().setEnabled(flg);
        memoFTF.setEnabled(flg);
        getSubAccountCombo().setEnabled(flg);
        subAccountMemoTF.setEnabled(flg);

        if (action == 1 && !autoSelected) {
            saveButton.setEnabled(false);
        } else {
            saveButton.setEnabled(flg);
        }
        advancedButton.setEnabled(flg);
        // Clear buttons follow the same flag; FX dialogs take them from the FX panel.
        for (JButton button : getClearDefaultButtonList()) {
            button.setEnabled(flg);
        }
    }

    private void disableAllCheckBoxes() {
        // Disables the checkboxes without unticking them; used once edit-mode loading is done.
        requireVerificationCkB.setEnabled(false);
        requireSizeVerificationCkB.setEnabled(false);
        requireOutboundPriceVerificationCkB.setEnabled(false);
        requireTickIncrementVerificationCkB.setEnabled(false);
        requireNotionalAmountVerificationCkB.setEnabled(false);
        getSizeCheckBox().setEnabled(false);
        displaySizeCkB.setEnabled(false);
        decimalPriceAdjustIncrementCkB.setEnabled(false);
        priceIncrementMultiplierCkB.setEnabled(false);
        sizeAdjustIncrementCkB.setEnabled(false);
        sizeIncrementMultiplierCkB.setEnabled(false);
        discOffsetCkB.setEnabled(false);
        getOrderTypeCheckBox().setEnabled(false);
        restrictionCkB.setEnabled(false);
        destCkB.setEnabled(false);
        exDestinationCkB.setEnabled(false);
        instructionCkB.setEnabled(false);
        getExpireCheckBox().setEnabled(false);
        specialHandlingCkB.setEnabled(false);
        serviceCkB.setEnabled(false);
        settleTypeCkB.setEnabled(false);
        positionCkB.setEnabled(false);
        equityPosCkB.setEnabled(false);
        accountTypeCkB.setEnabled(false);
        getAccountCheckBox().setEnabled(false);
        memoCkB.setEnabled(false);
        getSubAccountCheckBox().setEnabled(false);
        getRefIdCheckBox().setEnabled(false);
    }

    private void setControlNames()
    {
        // First naming pass, run right after initControls; addComponentNames renames many of the
        // same components at the end of initComponents.
        symbolTF.setName( "tf.symbol.name" );
        exchangeCB.setName( "cb.exchange.name" );
        currencyCB.setName( "cb.currency.name" );

        requireVerificationCB.setName( "cb.require.verification.name" );
        requireSizeVerificationFTF.setName( "js.require.size.verification.name" );
        requireOutboundPriceVerificationFTF.setName( "js.require.outbound.price.verification.name" );
        requireTickIncrementVerificationFTF.setName( "tf.require.price.tick.verification.name" );
        requireNotionalAmountVerificationFTF.setName( "tf.require.notional.amount.verification.name" );

        requireVerificationCkB.setName( "ckb.require.verification.name" );
        requireSizeVerificationCkB.setName( "ckb.require.size.verification.name" );
        requireOutboundPriceVerificationCkB.setName( "ckb.require.outbound.price.verification.name" );
        requireTickIncrementVerificationCkB.setName( "ckb.require.price.tick.verification.name" );
        requireNotionalAmountVerificationCkB.setName( "ckb.require.notional.amount.verification.name" );

        sizeFTF.setName( "js.size.name" );
        displaySizeFTF.setName( "js.display.size.name" );

        sizeCkB.setName( "ckb.size.name" );
        displaySizeCkB.setName( "ckb.display.size.name" );

        decimalPriceAdjustIncrementFTF.setName( "tf.decimal.price.adjust.increment.name" );
        priceIncrementMultiplierFTF.setName( "tf.price.Increment.multiplier.name" );
        sizeAdjustIncrementFTF.setName( "tf.size.adjust.increment.name" );
        sizeIncrementMultiplierFTF.setName( "tf.size.increment.multiplier.name" );

        decimalPriceAdjustIncrementCkB.setName( "ckb.decimal.price.adjust.increment.name" );
        priceIncrementMultiplierCkB.setName( "ckb.price.Increment.multiplier.name" );
        sizeAdjustIncrementCkB.setName( "ckb.size.adjust.increment.name" );
        sizeIncrementMultiplierCkB.setName( "ckb.size.increment.multiplier.name" );

        discOffsetFTF.setName( "tf.disc.offset.name" );
        orderTypeCB.setName( "cb.order.type.name" );
        restrictionCB.setName( "cb.restriction.name" );
        destCB.setName( "cb.dest.name" );
        exDestinationCB.setName( "cb.ex.destination.name" );
        instructionCB.setName( "cb.instruction.name" );
        expireCB.setName( "cb.expire.name" );
        specialHandlingCB.setName( "cb.special.handling.name" );
        serviceCB.setName( "cb.service.name" );
        positionCB.setName("cb.position.name" );
        equityPosCB.setName("cb.equity.pos.name" );
        accountTypeCB.setName( "cb.account.type.name" );
        accountCB.setName( "cb.account.name" );
        memoFTF.setName( "tf.memo.name" );
        subAccountCB.setName( "cb.subAccount.name" );

        discOffsetCkB.setName( "ckb.disc.offset.name" );
        orderTypeCkB.setName( "ckb.order.type.name" );
        restrictionCkB.setName( "ckb.restriction.name" );
        destCkB.setName( "ckb.dest.name" );
        exDestinationCkB.setName( "ckb.ex.destination.name" );
        instructionCkB.setName( "ckb.instruction.name" );
        expireCkB.setName( "ckb.expire.name" );
        specialHandlingCkB.setName( "ckb.special.handling.name" );
        serviceCkB.setName( "ckb.service.name" );
        positionCkB.setName( "ckb.position.name" );
        equityPosCkB.setName( "ckb.equity.pos.name" );
        accountTypeCkB.setName( "ckb.account.type.name" );
        accountCkB.setName( "ckb.account.name" );
        memoCkB.setName( "ckb.memo.name" );
        subAccountCkB.setName( "ckb.subAccount.name" );
        refIDCkB.setName( "ckb.ref.id" );

        saveButton.setName("button.save.name");
        cancelButton.setName("button.cancel.name");
        advancedButton.setName("button.advanced.name");
    }

    private void setControlsSelectionDefaults()
    {
        // Resets every field to its first item or placeholder text. In multiple edit where the
        // settings disagree, the first item of those combos is the empty entry.
        requireVerificationCB.setSelectedIndex( 0 );
        requireSizeVerificationFTF.setText( "[general]" );
        requireOutboundPriceVerificationFTF.setText( "[general]" );
        requireTickIncrementVerificationFTF.setText( "[general]" );
        requireNotionalAmountVerificationFTF.setText( "[general]" );

        getSizeTextField().setText( "[exchange]" );
        displaySizeFTF.setText( "[exchange]" );
        decimalPriceAdjustIncrementFTF.setText( "[exchange]" );
        priceIncrementMultiplierFTF.setText( "[exchange]" );
        sizeAdjustIncrementFTF.setText( "[exchange]" );
        sizeIncrementMultiplierFTF.setText( "[exchange]" );
        discOffsetFTF.setText( "[exchange]" );

        getOrderTypeCombo().setSelectedIndex( 0 );
        restrictionCB.setSelectedIndex( 0 );
        destCB.setSelectedIndex( 0 );
        exDestinationCB.setSelectedIndex( 0 );
        instructionCB.setSelectedIndex( 0 );
        getExpireCombo().setSelectedIndex( 0 );
        specialHandlingCB.setSelectedIndex( 0 );
        positionCB.setSelectedIndex( 0 );
        equityPosCB.setSelectedIndex( 0 );
        serviceCB.setSelectedIndex( 0 );
        accountTypeCB.setSelectedIndex( 0 );
        getAccountCombo().setSelectedIndex( 0 );
        memoFTF.setText( "[exchange]" );
        if ( isSubAccountSupported() )
        {
            // Guarded because the sub-account combo may be empty.
            if ( getSubAccountCombo().getItemCount() > 0 )
                getSubAccountCombo().setSelectedIndex( 0 );
            subAccountMemoTF.setText( null );
        }
    }

    private class SymbolResolveListener implements NSymbolResolveListener
    {
        public SymbolResolveListener()
        {
        }

        /**
         * Error 0 copies the resolved symbology into symbolData, when present, and enables the
         * form. Any other code disables the form but leaves the exchange combo usable, so another
         * exchange can be tried.
         */
        public void symbolResolved( int error, SymbologyInfo symbologyInfo, TSymInfo tSymInfo )
        {
            if ( error == 0 )
            {
                if ( symbolData != null )
                {
                    symbolData.setSymbologyInfo( symbologyInfo );
                    symbolData.setTSymInfo( tSymInfo );
                }
                enableControls( true );
            }
            else
            {
                enableControls( false );
                exchangeCB.setEnabled( true );
                JOptionPane.showMessageDialog( CustomOrderDefaultsDialog.this, OrderEntryStrings.CUSTOM_DEFAULT_UNABLE_RESOLVE_EXCHANGE,
                        OrderEntryStrings.CUSTOM_DEFAULT_RESOLVE_EXCHANGE, JOptionPane.ERROR_MESSAGE );
            }
        }
    }

    public boolean ocPriorityConflict()
    {
        // Never claims a priority conflict.
        return false;
    }

    /*
      * Called when an conflict has occurred in delivery, and the current
      * recipient of the OC object has asked to lower its priority.
      */
    public boolean ocConflictReceived( int errorCode, OptionChain optionChain, SymbolData underlierSymbolData )
    {
        // Never asks to lower its priority on a conflict.
        return false;
    }

    /*
      * Called when new data has arrived for the underlying OC.
      */
    public void ocDataReceived( int errorCode, OptionChain optionChain, SymbolData underlierSymbolData )
    {
        // Data for the current underlier, compared while ignoring the center, is handled once: on
        // success the listener is removed and processing is queued with InvokeLater. Data for any
        // other underlier is unsubscribed. A matching chain with an error code is ignored.
        if ( symbolData != null && symbolData.equalsIgnoreCenter( underlierSymbolData ) )
        {
            if ( errorCode == 0 && optionChain != null )
            {
                optionChain.removeDataReceivedListener( this );
                List< Object > parameters = new ArrayList<>();
                parameters.add( optionChain );
                parameters.add( underlierSymbolData );

                // The chain and underlier are passed as a parameter list and read back with
                // getObject inside run.
                new InvokeLater( parameters )
                {
                    public void run()
                    {
                        List<?> parameters = (ArrayList<?>)getObject();
                        OptionChain optionChain = (OptionChain)parameters.get( 0 );
                        SymbolData underlierSymbolData = (SymbolData)parameters.get( 1 );
                        ocDataRecievedNow( optionChain, underlierSymbolData );
                    }
                }.invoke();
            }
        }
        else
        {
            unsubscribeOptionChain( optionChain );
        }
    }

    /*
	 * Process the option chain data. This method is always called in the AWT thread.
	 */
    private void ocDataRecievedNow( OptionChain opChain, SymbolData underlierSymbolData )
    {
        // Stores the chain, then, if it carries option info, rebuilds both lists with "[ALL]"
        // first. Example: a chain with four dates gives five expiration items, and the strike list
        // holds only "[ALL]" until a month is chosen.
        subscribedOptionChain = opChain;
        OCPortfolio ocPortfolio = getOCPortfolio();
        if ( ocPortfolio != null && opChain != null && opChain.getHaveOptionInfo() )
        {
            expirationCB.removeAllItems();
            expirationModel.removeAllElements();
            strikeCB.removeAllItems();
            strikeModel.removeAllElements();

            // Outside edit mode, the expiration combo is enabled only for contract override.
            if ( action != 1 )
            {
                if ( contractOrUnderlierOverrideRB.isSelected() )
                {
                    expirationCB.setEnabled( true );
                }
            }

            expirationModel.addElement( new String( "[ALL]" ) );
            GregorianCalendar[] calendarArray = opChain.getOptionDates();
            for ( int i = 0; i < calendarArray.length; i++ )
            {
                expirationModel.addElement( new ExpireMonthComboBoxItem( calendarArray[i] ) );
            }

            strikeModel.addElement( new String( "[ALL]" ) );

            // Edit and copy modes load the stored values now that the lists exist.
            if ( action == 1 || action == 2 )
            {
                new InvokeLater()
                {
                    public void run()
                    {
                        setEditValues();
                    }
                }.invoke();
            }
        }
    }

    /**
     * Get the new values from the form
     *
     * @return CustomDefaultsSettings
     */
    public CustomDefaultsSettings getNewValues( CustomDefaultsSettings.CDCategory category )
    {
    	// Builds a new settings object from every field. FX delegates to the FX panel; other
    	// panels set the common fields, then the category-specific ones.
    	if (isFxPanel())
    	{
    		return fxOrderDefaultsPanel.getNewValues(category);
    	}
    	else
    	{	
    		CustomDefaultsSettings customDefaultsSettings = new CustomDefaultsSettings( category );
    		
    		String exchangeDesc = "";
    		if ( exchangeCB.getSelectedItem() instanceof OrderDefaultSet )
    		{
    			exchangeDesc = ( ( OrderDefaultSet )exchangeCB.getSelectedItem() ).getName();
    		}
    		else if ( exchangeCB.getSelectedItem() instanceof String )
    		{
    			exchangeDesc = ( String )exchangeCB.getSelectedItem();
    		}
    		// An empty exchange leaves both exchange fields of the settings unset.
    		if ( exchangeDesc != null && !exchangeDesc.isEmpty() )
    		{
    			customDefaultsSettings.setExchangeDesc( exchangeDesc );
    	
    			String shortExchangeName = ExchangeCode.getExchangeNameFromExchangeDescription( exchangeDesc );
    			customDefaultsSettings.setExchangeName( shortExchangeName );
    		}
    	
    		String currencyName = "";
    		if ( currencyCB.getSelectedItem() instanceof Currency )
    		{
    			currencyName = ( ( Currency )currencyCB.getSelectedItem() ).toString();
    		}
    		else if ( currencyCB.getSelectedItem() instanceof String )
    		{
    			currencyName = ( String )currencyCB.getSelectedItem();
    		}
    		customDefaultsSettings.setCurrency( currencyName );
    	
    		// Verification texts go through getVerificationString and numeric fields through
    		// getOverrideString, so an empty field is stored as its placeholder.
    		customDefaultsSettings.setRequireVerification( ( String )requireVerificationCB.getSelectedItem() );
    		customDefaultsSettings.setRequireSizeVerification( getVerificationString( requireSizeVerificationFTF.getText() ) );
    		customDefaultsSettings.setRequireOutboundPriceVerification( getVerificationString( requireOutboundPriceVerificationFTF
                    .getText() ) );
    		customDefaultsSettings.setRequireTickIncrementVerification( getVerificationString( requireTickIncrementVerificationFTF.getText() ) );
    		customDefaultsSettings.setSize( getOverrideString( getSizeTextField().getText() ) );
    		customDefaultsSettings.setDecimalPriceAdjustIncrement( getOverrideString( decimalPriceAdjustIncrementFTF.getText() ) );
    		customDefaultsSettings.setPriceIncrementMultiplier( getOverrideString( priceIncrementMultiplierFTF.getText() ) );
    		customDefaultsSettings.setSizeAdjustIncrement( getOverrideString( sizeAdjustIncrementFTF.getText() ) );
    		customDefaultsSettings.setSizeIncrementMultiplier( getOverrideString( sizeIncrementMultiplierFTF.getText() ) );
    		customDefaultsSettings.setOrderType( ( String )getOrderTypeCombo().getSelectedItem() );
    		customDefaultsSettings.setRestriction( ( String )restrictionCB.getSelectedItem() );
    		String item = "";
    		// Server destinations are stored by display string; string items are stored as they
    		// are.
    		if ( destCB.getSelectedItem() instanceof OEFieldDestination )
    		{
    			item = ( ( OEFieldDestination )destCB.getSelectedItem() ).getDisplayString();
    		}
    		else if ( destCB.getSelectedItem() instanceof String )
    		{
    			item = ( String )destCB.getSelectedItem();
    		}
    		customDefaultsSettings.setDest( item );
    		customDefaultsSettings.setExDestination( exDestinationCB.getSelectedStrategyName() );
    		customDefaultsSettings.setExpire( ( String )getExpireCombo().getSelectedItem() );
    		customDefaultsSettings.setService( ( String )serviceCB.getSelectedItem() );
    		SettlementType selectedSettleType = ( SettlementType )settleTypeCB.getSelectedItem();
    		// No settle type selected is stored as "[exchange]".
    		customDefaultsSettings.setSettleType( selectedSettleType != null ? selectedSettleType.name() : "[exchange]" );
    		item = "";
    		// Accounts are stored by display name, placeholders by their text.
    		if ( getAccountCombo().getSelectedItem() instanceof OEMessageAccount )
    		{
    			item = getAccountCombo().getSelectedAccount().getDisplayName();
    		}
    		else if ( getAccountCombo().getSelectedItem() instanceof String )
    		{
    			item = ( String )getAccountCombo().getSelectedItem();
    		}
    		customDefaultsSettings.setAccount( item );
    		customDefaultsSettings.setRefID( ( String )getRefIdCombo().getSelectedItem() );
    	
    		if ( isStockPanel() )
    		{
    			customDefaultsSettings.setSymbol( getSymbolForKey( symbolData ) );
    			customDefaultsSettings.setRequireNotionalAmountVerification( getVerificationString( requireNotionalAmountVerificationFTF.getText() ) );
    			customDefaultsSettings.setDisplaySize( getOverrideString( displaySizeFTF.getText() ) );
    			customDefaultsSettings.setDiscOffset( getOverrideString( discOffsetFTF.getText() ) );
    	
    			customDefaultsSettings.setInstruction( ( String )instructionCB.getSelectedItem() );
    			customDefaultsSettings.setAccountType( ( String )accountTypeCB.getSelectedItem() );
    	
    			customDefaultsSettings.setSpecialHandling( ( String )specialHandlingCB.getSelectedItem() );
    			customDefaultsSettings.setMemo( memoFTF.getText() );
    			item = "";
    			// The none sub-account is stored as ""; others are stored by system key.
    			SubAccount subAccount = ( SubAccount )getSubAccountCombo().getSelectedItem();
    			if ( subAccount != null && !subAccount.isNoneSubAccount() )
    			{
    				item = subAccount.getSystemKey();
    			}
    			customDefaultsSettings.setSubAccount( item );
    		}
    		else if ( isOptionsPanel() )
    		{
    			boolean issuerOverride = issuerOverrideRB.isSelected();
    			customDefaultsSettings.setIssuerOverride( issuerOverride );
    			// Issuer override stores "[ALL]" for underlier, expiration, strike and short
    			// strike.
    			if ( issuerOverride )
    			{
    				customDefaultsSettings.setUnderlier( "[ALL]" );
    				customDefaultsSettings.setExpiration( "[ALL]" );
    				customDefaultsSettings.setStrike( "[ALL]" );
    				customDefaultsSettings.setShortStrike( "[ALL]" );
    			}
    			else
    			{
    				// Otherwise the key is the resolved symbol, or the typed text if no key can be
    				// derived, together with the chosen expiration and strike.
    				customDefaultsSettings.setUnderlier( getSymbolForKey( symbolData ) );
    				item = getExpirationString();
    				customDefaultsSettings.setExpiration( item );
    				item = getStrikeString();
    				customDefaultsSettings.setStrike( item );
    				item = getShortStrikeString();
    				customDefaultsSettings.setShortStrike( item );
    			}
    	        customDefaultsSettings.setIssuer( issuerTF.getText() );
    	    	customDefaultsSettings.setPosition( ( String )positionCB.getSelectedItem() );
    	    	customDefaultsSettings.setEquityPos( ( String )equityPosCB.getSelectedItem() );
    	
    			customDefaultsSettings.setMemo( memoFTF.getText() );
    			item = "";
    			SubAccount subAccount = ( SubAccount )getSubAccountCombo().getSelectedItem();
    			if ( subAccount != null && !subAccount.isNoneSubAccount() )
    			{
    				item = subAccount.getSystemKey();
    			}
    			customDefaultsSettings.setSubAccount( item );
    		}
    		else if ( isFuturesPanel() )
    		{
    			boolean issuerOverride = issuerOverrideRB.isSelected();
    			customDefaultsSettings.setIssuerOverride( issuerOverride );
    			if ( issuerOverride )
    			{
    				customDefaultsSettings.setContract( "[ALL]" );
    			}
    			else
    			{
    				customDefaultsSettings.setContract( getSymbolForKey( symbolData ) );
    				// For a specific contract, the value of attribute 50 is stored as the
    				// expiration when present.
    				if ( symbolData != null )
    				{
    					SymbolAttributeData symAttr = symbolData.getAttribute( 50 );
    					if ( symAttr != null )
    					{
    						customDefaultsSettings.setExpiration( ( String )symAttr.getValue() );
    					}
    				}
    			}
    			customDefaultsSettings.setIssuer( issuerTF.getText() );
    	
    			customDefaultsSettings.setRequireNotionalAmountVerification( getVerificationString( requireNotionalAmountVerificationFTF.getText() ) );
    			customDefaultsSettings.setDisplaySize( getOverrideString( displaySizeFTF.getText() ) );
    			customDefaultsSettings.setDiscOffset( getOverrideString( discOffsetFTF.getText() ) );
    	
    			customDefaultsSettings.setInstruction( ( String )instructionCB.getSelectedItem() );
    			customDefaultsSettings.setAccountType( ( String )accountTypeCB.getSelectedItem() );
    	
    			customDefaultsSettings.setMemo( memoFTF.getText() );
    			item = "";
    			SubAccount subAccount = ( SubAccount )getSubAccountCombo().getSelectedItem();
    			if ( subAccount != null && !subAccount.isNoneSubAccount() )
    			{
    				item = subAccount.getSystemKey();
    			}
    			customDefaultsSettings.setSubAccount( item );
    		}
    		else if ( isUDSPanel() )
    		{
    			customDefaultsSettings.setRequireNotionalAmountVerification( getVerificationString( requireNotionalAmountVerificationFTF.getText() ) );
    			customDefaultsSettings.setDisplaySize( getOverrideString( displaySizeFTF.getText() ) );
    			customDefaultsSettings.setDiscOffset( getOverrideString( discOffsetFTF.getText() ) );
    	
    			customDefaultsSettings.setInstruction( ( String )instructionCB.getSelectedItem() );
    			customDefaultsSettings.setAccountType( ( String )accountTypeCB.getSelectedItem() );
    	
    			customDefaultsSettings.setMemo( memoFTF.getText() );
    			item = "";
    			SubAccount subAccount = ( SubAccount )getSubAccountCombo().getSelectedItem();
    			if ( subAccount != null && !subAccount.isNoneSubAccount() )
    			{
    				item = subAccount.getSystemKey();
    			}
    			customDefaultsSettings.setSubAccount( item );
    		}
    		return customDefaultsSettings;
    	}
    }
    
    private String getVerificationString(String input) {
        // Example: "" becomes "[general]", while "10" stays "10".
        return input.equals("") ? "[general]" : input
                ;
    }
    
    public static String getOverrideString(String input) {
        // Example: "" becomes "[exchange]", while "2.5" stays "2.5".
        return input.equals("") ? "[exchange]" : input
                ;
    }
    
    public CustomDefaultsSettings[] getEditValues() {
        // Only ticked fields are written, into every selected settings object, using the field
        // text as shown; unticked fields keep each object's own value. Returns the same array,
        // modified in place.
        if (action == 1) {
            if (requireVerificationCkB.isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                    selectedCustomDefaultsSettings[loop].setRequireVerification((String) requireVerificationCB.getSelectedItem());
                
            }
            if (requireSizeVerificationCkB.isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                    selectedCustomDefaultsSettings[loop].setRequireSizeVerification(requireSizeVerificationFTF.getText());
                
            }
            if (requireOutboundPriceVerificationCkB.isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                    selectedCustomDefaultsSettings[loop].setRequireOutboundPriceVerification(requireOutboundPriceVerificationFTF.getText());
                
            }
            if (requireTickIncrementVerificationCkB.isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                    selectedCustomDefaultsSettings[loop].setRequireTickIncrementVerification(requireTickIncrementVerificationFTF.getText());
                
            }
            if (requireNotionalAmountVerificationCkB.isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                    selectedCustomDefaultsSettings[loop].setRequireNotionalAmountVerification(requireNotionalAmountVerificationFTF.getText());
                
            }
            if (getSizeCheckBox().isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                    selectedCustomDefaultsSettings[loop].setSize(getSizeTextField().getText());
                
            }
            if (displaySizeCkB.isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                    selectedCustomDefaultsSettings[loop].setDisplaySize(displaySizeFTF.getText());
                
            }
            if (decimalPriceAdjustIncrementCkB.isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                    selectedCustomDefaultsSettings[loop].setDecimalPriceAdjustIncrement(decimalPriceAdjustIncrementFTF.getText());
                
            }
            if (priceIncrementMultiplierCkB.isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                    selectedCustomDefaultsSettings[loop].setPriceIncrementMultiplier(priceIncrementMultiplierFTF.getText());
                
            }
            if (sizeAdjustIncrementCkB.isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                    selectedCustomDefaultsSettings[loop].setSizeAdjustIncrement(sizeAdjustIncrementFTF.getText());
                
            }
            if (sizeIncrementMultiplierCkB.isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                    selectedCustomDefaultsSettings[loop].setSizeIncrementMultiplier(sizeIncrementMultiplierFTF.getText());
                
            }
            if (discOffsetCkB.isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                    selectedCustomDefaultsSettings[loop].setDiscOffset(discOffsetFTF.getText());
                
            }
            if (getOrderTypeCheckBox().isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                    selectedCustomDefaultsSettings[loop].setOrderType((String) getOrderTypeCombo().getSelectedItem());
                
            }
            if (restrictionCkB.isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                    selectedCustomDefaultsSettings[loop].setRestriction((String) restrictionCB.getSelectedItem());
                
            }
            // The destination value is computed the same way as in getNewValues.
            if (destCkB.isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++) {
                    String dest = "";
                    if (destCB.getSelectedItem() instanceof OEFieldDestination)
                        dest = ((OEFieldDestination) destCB.getSelectedItem()).getDisplayString();
                    else if (destCB.getSelectedItem() instanceof String)
                        dest = (String) destCB.getSelectedItem();
                    selectedCustomDefaultsSettings[loop].setDest(dest);
                }
            }
            if (exDestinationCkB.isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                    selectedCustomDefaultsSettings[loop].setExDestination(exDestinationCB.getSelectedStrategyName());
                
            }
            if (instructionCkB.isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                    selectedCustomDefaultsSettings[loop].setInstruction((String) instructionCB.getSelectedItem());
                
            }
            if (getExpireCheckBox().isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                    selectedCustomDefaultsSettings[loop].setExpire((String) getExpireCombo().getSelectedItem());
                
            }
            if (specialHandlingCkB.isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                    selectedCustomDefaultsSettings[loop].setSpecialHandling((String) (specialHandlingCB.getSelectedItem()));
                
            }
            if (serviceCkB.isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                    selectedCustomDefaultsSettings[loop].setService((String) serviceCB.getSelectedItem());
                
            }
            if (settleTypeCkB.isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++) {
                    SettlementType selectedSettleType = (SettlementType) settleTypeCB.getSelectedItem();
                    selectedCustomDefaultsSettings[loop].setSettleType(selectedSettleType != null ? selectedSettleType.name() : "[exchange]")
                            ;
                }
            }
            if (accountTypeCkB.isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                    selectedCustomDefaultsSettings[loop].setAccountType((String) accountTypeCB.getSelectedItem());
                
            }
            if (getAccountCheckBox().isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++) {
                    String oase = "";
                    if (getAccountCombo().getSelectedItem() instanceof OEMessageAccount)
                        oase = getAccountCombo().getSelectedAccount().getDisplayName();
                    else if (getAccountCombo().getSelectedItem() instanceof String)
                        oase = (String) getAccountCombo().getSelectedItem();
                    selectedCustomDefaultsSettings[loop].setAccount(oase);
                }
            }
            if (positionCkB.isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                    selectedCustomDefaultsSettings[loop].setPosition((String) positionCB.getSelectedItem());
                
            }
            if (equityPosCkB.isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                    selectedCustomDefaultsSettings[loop].setEquityPos((String) equityPosCB.getSelectedItem());
                
            }
            // The sub-account id is computed once and written to every object.
            if (getSubAccountCheckBox().isSelected()) {
                String subAccountId = "";
                SubAccount subAccount = (SubAccount) getSubAccountCombo().getSelectedItem();
                if (subAccount != null && !subAccount.isNoneSubAccount())
                    subAccountId = subAccount.getSystemKey();
                
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                    selectedCustomDefaultsSettings[loop].setSubAccount(subAccountId);
            }
            
            if (memoCkB.isSelected()) {
                for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                    selectedCustomDefaultsSettings[loop].setMemo(memoFTF.getText());
            }
        }
        
        // The ref-ID block sits outside the edit-mode check, so a ticked ref-ID box is applied in
        // any mode.
        if (getRefIdCheckBox().isSelected()) {
            for (int loop = 0; loop < selectedCustomDefaultsSettings.length; loop++)
                selectedCustomDefaultsSettings[loop].setRefID((String) getRefIdCombo().getSelectedItem());
            
        }
        return selectedCustomDefaultsSettings;
    }
    
    public void setAction(int val) {
        // prevAction is what setEditValues checks to decide whether to lock the override radio
        // buttons.
        prevAction = action;
        action = val;
    }
    
    private static void validateIntValue(JFormattedTextField ftf, String compSring, String exchange) {
        validateIntValue(ftf, compSring, exchange, true);
    }
    
    private static void validateIntValue(JFormattedTextField ftf, String compSring, String exchange, boolean bAllowZero) {
        // Text equal to the placeholder, ignoring case, is left as is. Otherwise it must parse as
        // an int that is not negative, and not zero when bAllowZero is false; on failure the
        // fallback value is set. Example: "0" with zero disallowed is replaced, and "abc" throws
        // and is replaced.
        boolean valid = true;
        try {
            if (!ftf.getText().equalsIgnoreCase(compSring)) {
                int val = Integer.parseInt(ftf.getText());
                if (val < 0 || (bAllowZero == false && val == 0))
                    valid = false;
                
            }
        } catch (NumberFormatException nfe) {
            valid = false;
        }
        
        if (!valid) {
            ftf.setValue(exchange);
        }
        
    }
    
    private void validateLongValue(JFormattedTextField ftf, String compSring, String exchange) {
        // Long version for larger amounts; zero is always allowed.
        boolean valid = true;
        try {
            if (!ftf.getText().equalsIgnoreCase(compSring)) {
                long val = Long.parseLong(ftf.getText());
                if (val < 0)
                    valid = false;
                
            }
        } catch (NumberFormatException nfe) {
            valid = false;
        }
        
        if (!valid) {
            ftf.setValue(exchange);
        }
        
    }
    
    private void validateDoubleValue(JFormattedTextField ftf, String compSring, String exchange) {
        // Double version: "2.5" is kept, while "-1" or "x" is replaced.
        boolean valid = true;
        try {
            if (!ftf.getText().equalsIgnoreCase(compSring)) {
                double val = Double.parseDouble(ftf.getText());
                if (val < 0)
                    valid = false;
                
            }
        } catch (NumberFormatException nfe) {
            valid = false;
        }
        
        if (!valid) {
            ftf.setValue(exchange);
        }
        
    }
    
    private void enableSave() {
        // Called by every change listener in edit mode.
        saveButton.setEnabled(true);
    }
    
    private void setDest() {
        // Selects the first item whose display string or text equals the common stored
        // destination, ignoring case; with no match the selection stays.
        String destString = getDestSetting();
        for (int loop = 0; loop < destCB.getItemCount(); loop++) {
            Object item = destCB.getItemAt(loop);
            if (item instanceof OEFieldDestination) {
                OEFieldDestination oef = (OEFieldDestination) item;
                if (oef.getDisplayString().equalsIgnoreCase(destString)) {
                    destCB.setSelectedIndex(loop);
                    break;
                }
            } else if (item instanceof String) {
                if (((String) item).equalsIgnoreCase(destString)) {
                    destCB.setSelectedIndex(loop);
                    break;
                }
            }
            
        }
    }
    
    /**
     * Common-value helpers. Each returns element 0's value when every selected object has it,
     * ignoring case, and "" otherwise. Example: Yes, yes, YES gives Yes, while Yes, No gives "".
     * They need a non-null selection whose first value is not null.
     */
    private String getRequiredVerificationSetting() {
        String retVal = selectedCustomDefaultsSettings[0].getRequireVerification();
        for (int loop = 1; loop < selectedCustomDefaultsSettings.length; loop++) {
            if (!retVal.equalsIgnoreCase(selectedCustomDefaultsSettings[loop].getRequireVerification())) {
                retVal = "";
                break;
            }
        }
        return retVal;
    }
    
    private String getRequiredSizeVerificationSetting() {
        String retVal = selectedCustomDefaultsSettings[0].getRequireSizeVerification();
        for (int loop = 1; loop < selectedCustomDefaultsSettings.length; loop++) {
            if (!retVal.equalsIgnoreCase(selectedCustomDefaultsSettings[loop].getRequireSizeVerification())) {
                retVal = "";
                break;
            }
        }
        return retVal;
    }
    
    private String getRequiredOutboundPriceVerificationSetting() {
        String retVal = selectedCustomDefaultsSettings[0].getRequireOutboundPriceVerification();
        for (int loop = 1; loop < selectedCustomDefaultsSettings.length; loop++) {
            if (!retVal.equalsIgnoreCase(selectedCustomDefaultsSettings[loop].getRequireOutboundPriceVerification())) {
                retVal = "";
                break;
            }
        }
        return retVal;
    }
    
    private String getRequiredTickIncrementVerificationSetting() {
        String retVal = selectedCustomDefaultsSettings[0].getRequireTickIncrementVerification();
        for (int loop = 1; loop < selectedCustomDefaultsSettings.length; loop++) {
            if (!retVal.equalsIgnoreCase(selectedCustomDefaultsSettings[loop].getRequireTickIncrementVerification())) {
                retVal = "";
                break;
            }
        }
        return retVal;
    }
    
    private String getRequiredNotionalAmountVerificationSetting() {
        String retVal = selectedCustomDefaultsSettings[0].getRequireNotionalAmountVerification();
        for (int loop = 1; loop < selectedCustomDefaultsSettings.length; loop++) {
            if (!retVal.equalsIgnoreCase(selectedCustomDefaultsSettings[loop].getRequireNotionalAmountVerification())) {
                retVal = "";
                break;
            }
        }
        return retVal;
    }
    
    private String getSizeSetting() {
        return getSizeStringFromSettings(selectedCustomDefaultsSettings);
    }
    
    /**
     * Static and null-safe: a null selection gives "".
     */
    public static String getSizeStringFromSettings(CustomDefaultsSettings[] selectedCustomDefaultsSettings) {
        if (selectedCustomDefaultsSettings == null)
            return "";
        String retVal = selectedCustomDefaultsSettings[0].getSize();
        for (int loop = 1; loop < selectedCustomDefaultsSettings.length; loop++) {
            if (!retVal.equalsIgnoreCase(selectedCustomDefaultsSettings[loop].getSize())) {
                retVal = "";
                break;
            }
        }
        return retVal;
    }
    
    private String getDisplaySizeSetting() {
        String retVal = selectedCustomDefaultsSettings[0].getDisplaySize();
        for (int loop = 1; loop < selectedCustomDefaultsSettings.length; loop++) {
            if (!retVal.equalsIgnoreCase(selectedCustomDefaultsSettings[loop].getDisplaySize())) {
                retVal = "";
                break;
            }
        }
        return retVal;
    }
    
    private String getDecimalPriceAdjustIncrementSetting() {
        String retVal = selectedCustomDefaultsSettings[0].getDecimalPriceAdjustIncrement();
        for (int loop = 1; loop < selectedCustomDefaultsSettings.length; loop++) {
            if (!retVal.equalsIgnoreCase(selectedCustomDefaultsSettings[loop].getDecimalPriceAdjustIncrement())) {
                retVal = "";
                break;
            }
        }
        return retVal;
    }
    
    private String getPriceIncrementMultiplierSetting() {
        String retVal = selectedCustomDefaultsSettings[0].getPriceIncrementMultiplier();
        for (int loop = 1; loop < selectedCustomDefaultsSettings.length; loop++) {
            if (!retVal.equalsIgnoreCase(selectedCustomDefaultsSettings[loop].getPriceIncrementMultiplier())) {
                retVal = "";
                break;
            }
        }
        return retVal;
    }
    
    private String getSizeAdjustIncrementSetting() {
        String retVal = selectedCustomDefaultsSettings[0].getSizeAdjustIncrement();
        for (int loop = 1; loop < selectedCustomDefaultsSettings.length; loop++) {
            if (!retVal.equalsIgnoreCase(selectedCustomDefaultsSettings[loop].getSizeAdjustIncrement())) {
                retVal = "";
                break;
            }
        }
        return retVal;
    }
    
    private String getSizeIncrementMultiplierSetting() {
        String retVal = selectedCustomDefaultsSettings[0].getSizeIncrementMultiplier();
        for (int loop = 1; loop < selectedCustomDefaultsSettings.length; loop++) {
            if (!retVal.equalsIgnoreCase(selectedCustomDefaultsSettings[loop].getSizeIncrementMultiplier())) {
                retVal = "";
                break;
            }
        }
        return retVal;
    }
    
    private String getDiscOffsetSetting() {
        String retVal = selectedCustomDefaultsSettings[0].getDiscOffset();
        for (int loop = 1; loop < selectedCustomDefaultsSettings.length; loop++) {
            if (!retVal.equalsIgnoreCase(selectedCustomDefaultsSettings[loop].getDiscOffset())) {
                retVal = "";
                break;
            }
        }
        return retVal;
    }
    
    private String getOrderTypeSetting() {
        String retVal = selectedCustomDefaultsSettings[0].getOrderType();
        for (int loop = 1; loop < selectedCustomDefaultsSettings.length; loop++) {
            if (!retVal.equalsIgnoreCase(selectedCustomDefaultsSettings[loop].getOrderType())) {
                retVal = "";
                break;
            }
        }
        return retVal;
    }
    
    private String getRestrictionSetting() {
        String retVal = selectedCustomDefaultsSettings[0].getRestriction();
        for (int loop = 1; loop < selectedCustomDefaultsSettings.length; loop++) {
            if (!retVal.equalsIgnoreCase(selectedCustomDefaultsSettings[loop].getRestriction())) {
                retVal = "";
                break;
            }
        }
        return retVal;
    }
    
    private String getDestSetting() {
        String retVal = selectedCustomDefaultsSettings[0].getDest();
        for (int loop = 1; loop < selectedCustomDefaultsSettings.length; loop++) {
            if (!retVal.equalsIgnoreCase(selectedCustomDefaultsSettings[loop].getDest())) {
                retVal = "";
                break;
            }
        }
        return retVal;
    }
    
    private String getExDestinationSetting() {
        String retVal = selectedCustomDefaultsSettings[0].getExDestination();
        for (int loop = 1; loop < selectedCustomDefaultsSettings.length; loop++) {
            if (!retVal.equalsIgnoreCase(selectedCustomDefaultsSettings[loop].getExDestination())) {
                retVal = "";
                break;
            }
        }
        return retVal;
    }
    
    private String getInstructionSetting() {
        String retVal = selectedCustomDefaultsSettings[0].getInstruction();
        for (int loop = 1; loop < selectedCustomDefaultsSettings.length; loop++) {
            if (!retVal.equalsIgnoreCase(selectedCustomDefaultsSettings[loop].getInstruction())) {
                retVal = "";
                break;
            }
        }
        return retVal;
    }
    
    private String getExpireSetting() {
        String retVal = selectedCustomDefaultsSettings[0].getExpire();
        for (int loop = 1; loop < selectedCustomDefaultsSettings.length; loop++) {
            if (!retVal.equalsIgnoreCase(selectedCustomDefaultsSettings[loop].getExpire())) {
                retVal = "";
                break;
            }
        }
        return retVal;
    }
    
    private String getSpecialHandlingSetting() {
        String retVal = selectedCustomDefaultsSettings[0].getSpecialHandling();
        for (int loop = 1; loop < selectedCustomDefaultsSettings.length; loop++) {
            if (!retVal.equalsIgnoreCase(selectedCustomDefaultsSettings[loop].getSpecialHandling())) {
                retVal = "";
                break;
            }
        }
        return retVal;
    }
    
    private String getServiceSetting() {
        String retVal = selectedCustomDefaultsSettings[0].getService();
        for (int loop = 1; loop < selectedCustomDefaultsSettings.length; loop++) {
            if (!retVal.equalsIgnoreCase(selectedCustomDefaultsSettings[loop].getService())) {
                retVal = "";
                break;
            }
        }
        return retVal;
    }
    
    private String getSettleTypeSetting() {
        String retVal = selectedCustomDefaultsSettings[0].getSettleType();
        for (int loop = 1; loop < selectedCustomDefaultsSettings.length; loop++) {
            if (!retVal.equalsIgnoreCase(selectedCustomDefaultsSettings[loop].getSettleType())) {
                retVal = "";
                break;
            }
        }
        return retVal;
    }

    private String getAccountTypeSetting() {
        String textStr;
        textStr = selectedCustomDefaultsSettings[0].getAccountType();
        for (int i = 1; i < selectedCustomDefaultsSettings.length; i++) {
            String tmp = selectedCustomDefaultsSettings[i].getAccountType();
            if (!textStr.equalsIgnoreCase(tmp)) {
                textStr = "";
                break;
            }
        }
        return textStr;
    }

    private String getAccountSetting() {
        String textStr = selectedCustomDefaultsSettings[0].getAccount();
        for (int i = 1; i < selectedCustomDefaultsSettings.length; i++) {
            String tmp = selectedCustomDefaultsSettings[i].getAccount();
            if (!textStr.equalsIgnoreCase(tmp)) {
                textStr = "";
                break;
            }
        }
        return textStr;
    }

    /**
     * Selects the first account whose display name, or placeholder string, matches the common
     * stored account, and returns that stored text; with no match the selection stays.
     */
    private String setAccountFromSettings() {
        String retval = getAccountSetting();
        AccountComboBox combo = getAccountCombo();
        for (int i = 0; i < combo.getItemCount(); i++) {
            Object item = combo.getItemAt(i);
            if (item instanceof OEMessageAccount) {
                OEMessageAccount oeMessageAccount = (OEMessageAccount) item;
                if (oeMessageAccount.getDisplayName().equalsIgnoreCase(retval)) {
                    combo.setSelectedIndex(i);
                    break;
                }
            } else if (item instanceof String
                    && ((String) item).equalsIgnoreCase(retval)) {
                combo.setSelectedIndex(i);
                break;
            }
        }
        return retval;
    }

    private String setSubAccountFromSettings() {
        // Matches by name or by system key, so a stored system key, as saved by getNewValues and
        // getEditValues, finds its entry.
        String retval = getSubAccountSetting();
        NJComboBox<SubAccount> combo = getSubAccountCombo();
        for (int i = 0; i < combo.getItemCount(); i++) {
            SubAccount item = combo.getItemAt(i);
            if (item.getName().equalsIgnoreCase(retval)
                    || item.getSystemKey().equalsIgnoreCase(retval)) {
                combo.setSelectedIndex(i);
                break;
            }
        }
        return retval;
    }

    private String getRefIDSetting() {
        String textStr;
        textStr = selectedCustomDefaultsSettings[0].getRefID();
        for (int i = 1; i < selectedCustomDefaultsSettings.length; i++) {
            String tmp = selectedCustomDefaultsSettings[i].getRefID();
            if (!textStr.equalsIgnoreCase(tmp)) {
                textStr = "";
                break;
            }
        }
        return textStr;
    }

    private String getPositionSetting() {
        String textStr;
        textStr = selectedCustomDefaultsSettings[0].getPosition();
        for (int i = 1; i < selectedCustomDefaultsSettings.length; i++) {
            String tmp = selectedCustomDefaultsSettings[i].getPosition();
            if (!textStr.equalsIgnoreCase(tmp)) {
                textStr = "";
                break;
            }
        }
        return textStr;
    }

    private String getEquityPosSetting() {
        String textStr;
        textStr = selectedCustomDefaultsSettings[0].getEquityPos();
        for (int i = 1; i < selectedCustomDefaultsSettings.length; i++) {
            String tmp = selectedCustomDefaultsSettings[i].getEquityPos();
            if (!textStr.equalsIgnoreCase(tmp)) {
                textStr = "";
                break;
            }
        }
        return textStr;
    }

    private String getMemoSetting() {
        String textStr;
        textStr = selectedCustomDefaultsSettings[0].getMemo();
        for (int i = 1; i < selectedCustomDefaultsSettings.length; i++) {
            String tmp = selectedCustomDefaultsSettings[i].getMemo();
            if (!textStr.equalsIgnoreCase(tmp)) {
                textStr = "";
                break;
            }
        }
        return textStr;
    }

    private String getSubAccountSetting() {
        String textStr;
        textStr = selectedCustomDefaultsSettings[0].getSubAccount();
        for (int i = 1; i < selectedCustomDefaultsSettings.length; i++) {
            String tmp = selectedCustomDefaultsSettings[i].getSubAccount();
            if (!textStr.equalsIgnoreCase(tmp)) {
                textStr = "";
                break;
            }
        }
        return textStr;
    }

    private Vector<String> getOrderTypeList(OEFieldDestination destination) {
        // FX offers only MKT and LMT. Other destinations contribute one display string per allowed
        // order type flag, some only for listed or only for non-listed sets.
        Vector<String> orderTypeCollection = new Vector<String>();
        if (isFxPanel()) {
            orderTypeCollection.add("MKT");
            orderTypeCollection.add("LMT");
        } else {
            // each order type flag the destination allows adds its display string

            if (destination.allows(8)) {
                orderTypeCollection.add(new OEFieldOrderType(
                        0).getDisplayString());
            }

            if (destination.allows(16)) {
                orderTypeCollection.add(new OEFieldOrderType(
                        1).getDisplayString());
            }

            if (destination.allows(64)) {
                orderTypeCollection.add(new OEFieldOrderType(
                        2).getDisplayString());
            }

            if (destination.allows(524288)) {
                orderTypeCollection.add(new OEFieldOrderType(
                        3).getDisplayString());
            }

            if (destination.allows(1048576)) {
                orderTypeCollection.add(new OEFieldOrderType(
                        4).getDisplayString());
            }

            if (destination.allows(8192)
                    && isListed()) {
                orderTypeCollection.add(new OEFieldOrderType(
                        32).getDisplayString());
            }

            if (destination.allows(4096)) {
                // The order type behind flag 4096 is offered everywhere except on a destination of
                // type 2 with a listed set.
                if (destinationIs(2)) {
                    if (!isListed()) {
                        orderTypeCollection.add(new OEFieldOrderType(
                                24).getDisplayString());
                    }
                } else {
                    orderTypeCollection.add(new OEFieldOrderType(
                            24).getDisplayString());
                }
            }

            if (destination.allows2(16384)) {
                orderTypeCollection.add(new OEFieldOrderType(
                        27).getDisplayString());
            }

            if (destination.allows2(32768)) {
                orderTypeCollection.add(new OEFieldOrderType(
                        33).getDisplayString());
            }

            if (destination.allows2(65536)) {
                orderTypeCollection.add(new OEFieldOrderType(
                        34).getDisplayString());
            }

            if (destination.allows2(67108864)) {
                orderTypeCollection.add(new OEFieldOrderType(
                        10).getDisplayString());
            }

            if (destination
                    .allows2(262144)) {
                orderTypeCollection.add(new OEFieldOrderType(
                        17).getDisplayString());
            }

            if (destination.allows2(4194304)) {
                orderTypeCollection.add(new OEFieldOrderType(
                        6).getDisplayString());
            }
            if (destination.allows3(16384)) {
                orderTypeCollection.add(new OEFieldOrderType(
                        37).getDisplayString());
            }
        }

        // Sorted first, then "[exchange]" and, in multiple edit, possibly "" go in front, so the
        // placeholders stay on top.
        Collections.sort(orderTypeCollection);
        orderTypeCollection.add(0, "[exchange]");

        // blank choice when the edited settings disagree
        if (isMultipleEdit() && getOrderTypeSetting().equals("")) {
            orderTypeCollection.add(0, "");
        }
        return orderTypeCollection;
    }

    private boolean destinationIs(int typeID) {
        // Type test on the selected destination, with string items wrapped as destinations by
        // getSelectedDestination().
        OEFieldDestination dest = getSelectedDestination();
        if (dest != null) {
            return OEView.destinationIs(dest, typeID);
        }
        return false;
    }

    private OEFieldDestination getSelectedDestination() {
        // Unlike getSelectedDestination(DestinationComboBox), string items are not looked up as
        // custom destinations but wrapped in a new destination built from 0 and the string; null
        // only when nothing is selected.
        Object obj = destCB.getSelectedItem();
        if (obj instanceof OEFieldDestination) {
            return (OEFieldDestination) obj;
        } else {
            if (obj instanceof String) {
                return new OEFieldDestination(0, (String) obj);
            }
            return null;
        }
    }

    public List<String> getDefaultOrderTypeList() {
        // Example result for a non-FX panel: "[exchange]", Direct+, LMT, LOB, LOC, MKT, MOC, ONC,
        // PEG, SLMT, STOP, since natural String order puts Direct+ first. FX gives "[exchange]",
        // LMT, MKT.
        List<String> orderTypeItems = new ArrayList<String>();

        if (isFxPanel()) {
            orderTypeItems.add("MKT");
            orderTypeItems.add("LMT");
        } else {
            orderTypeItems.add("MKT");
            orderTypeItems.add("LMT");
            orderTypeItems.add("STOP");
            orderTypeItems.add("SLMT");
            orderTypeItems.add("MOC");
            orderTypeItems.add("Direct+");
            orderTypeItems.add("LOB");
            orderTypeItems.add("ONC");
            orderTypeItems.add("LOC");
            orderTypeItems.add("PEG");
        }
        Collections.sort(orderTypeItems);
        orderTypeItems.add(0, "[exchange]");

        // blank choice when the edited settings disagree
        if (isMultipleEdit() && getOrderTypeSetting().equals("")) {
            orderTypeItems.add(0, "");
        }
        return orderTypeItems;
    }

    private void exchangeSelected() {
        // Choosing an exchange set makes it the current set and rebuilds the destinations. The set
        // name is then turned into an exchange code, which is -1 when there is none.
        int exchangeID = -1;

        Object item = exchangeCB.getSelectedItem();
        if (item instanceof OrderDefaultSet) {
            OrderDefaultSet orderDefaultSet = (OrderDefaultSet) item;
            this.orderDefaultSet = orderDefaultSet;
            setDestinations();
            String exchange = orderDefaultSet.getName();
            exchangeID = ExchangeCode
                    .getExchangeCodeFromExchangeDescription(exchange);
        }

        if (exchangeID != -1) {
            // Non-option panels with a symbol re-resolve it at the new exchange, and the answer
            // arrives in SymbolResolveListener.
            if (isOptionsPanel() == false) {
                if (symbolData != null) {
                    SymbologyInfo symbologyInfo = symbolData
                            .getSymbologyInfo();

                    symbologyInfo.setExchangeCode(exchangeID);
                    symbologyInfo.updateSubscribedString();

                    UserData.getMasterUser().getPortfolio()
                            .resolveSymbol(symbologyInfo, symbolResolveListener);
                } else if (isUDSPanel()) {
                    // UDS has no symbol: new mode enables the form, and copy mode enables it and
                    // loads the copied values.
                    if (action == 2) {
                        enableControls(true);
                        new InvokeLater() {
                            @Override
                            public void run() {
                                setEditValues();
                            }
                        }.invoke();
                    } else if (action == 0) {
                        enableControls(true);
                    }
                }
            } else {
                // Options check the exchange against the strikes or the chain. A mismatch disables
                // the form but keeps the exchange combo usable for another try.
                boolean isValid = isValidExchangeForOptions(exchangeID);
                if (isValid == false) {
                    enableControls(false);
                    exchangeCB.setEnabled(true);
                    JOptionPane
                            .showMessageDialog(
                                    this,
                                    OrderEntryStrings.CUSTOM_DEFAULT_UNABLE_RESOLVE_EXCHANGE,
                                    OrderEntryStrings.CUSTOM_DEFAULT_RESOLVE_EXCHANGE,
                                    JOptionPane.ERROR_MESSAGE);
                } else {
                    enableControls(true);
                    disableExchangeFields();
                }
            }
        }
    }

    private void disableExchangeFields() {
        // Strategy, instruction and expire depend on a concrete destination, so they are disabled
        // while "[exchange]" is chosen; expire is left alone in FX.
        if (destCB.getSelectedItem() instanceof String) {
            String dest = (String) destCB.getSelectedItem();

            if (dest.equalsIgnoreCase("[exchange]")) {
                exDestinationCB.setEnabled(false);
                instructionCB.setEnabled(false);
                if (!isFxPanel()) {
                    getExpireCombo().setEnabled(false);
                }
            }
        }
    }

    private boolean exchangeBelongsInSet(String setID,
                                         List<String> exchanges) {
        // True when any exchange of the set appears, by short name, in the destination's exchange
        // list.
        boolean belongs = false;

        List<ExchangeCode> defaultSetExchangeCode = getSupportedExchanges(setID);

        for (ExchangeCode exchangeCode : defaultSetExchangeCode) {
            if (exchanges.contains(exchangeCode.getExchangeName())) {
                belongs = true;
                break;
            }
        }

        return belongs;
    }

    private List<ExchangeCode> getSupportedExchanges(String setID) {
        // The set id is looked up in each resource group in turn until one knows it. If none does,
        // or the list found is empty, the result holds the single exchange code 13.
        List<ExchangeCode> exchangeCodes = new ArrayList<ExchangeCode>();
        SecurityAndExchange sande = SecuritiesAndExchanges
                .getSecurityAndExchangeFromSetID(setID, "stockExchanges");
        if (sande != null) {
            exchangeCodes = sande.getExchanges();
        } else {
            sande = SecuritiesAndExchanges.getSecurityAndExchangeFromSetID(
                    setID, "optionExchanges");
            if (sande != null) {
                exchangeCodes = sande.getExchanges();
            } else {
                sande = SecuritiesAndExchanges.getSecurityAndExchangeFromSetID(
                        setID, "futuresExchanges");
                if (sande != null) {
                    exchangeCodes = sande.getExchanges();
                } else {
                    sande = SecuritiesAndExchanges
                            .getSecurityAndExchangeFromSetID(setID,
                                    "optionFuturesExchanges");
                    if (sande != null) {
                        exchangeCodes = sande.getExchanges();
                    } else {
                        sande = SecuritiesAndExchanges
                                .getSecurityAndExchangeFromSetID(setID,
                                        "securitiesAndExchanges");
                        if (sande != null) {
                            exchangeCodes = sande.getExchanges();
                        }
                    }
                }
            }
        }
        if (exchangeCodes.isEmpty()) {
            exchangeCodes.add(ExchangeUtil.getExchangeCode(13));
        }
        return exchangeCodes;
    }

    private boolean isSubAccountSupported() {
        // Every category predicate is listed, so for the five known categories only the feature
        // flag decides.
        boolean isPanelSupported = isOptionsPanel() || isFuturesPanel() || isStockPanel() || isFxPanel() || isUDSPanel();
        return OESubAccountsData.isFeatureEnabled() && isPanelSupported;
    }

    private void updateSubAccountState() {
        // The memo field is hidden in every case; its text and tooltip are still refreshed for the
        // selected sub-account.
        subAccountMemoTF.setVisible(false);
        if (isSubAccountSupported()) {
            subAccountMemoTF.setText(null);
            subAccountMemoTF.setToolTipText(null);
            SubAccount subAccount = (SubAccount) getSubAccountCombo()
                    .getSelectedItem();
            if (subAccount != null) {
                String memo = subAccount.getMemo();
                subAccountMemoTF.setText(subAccount.getMemo());
                subAccountMemoTF.setCaretPosition(0);
                if (Util.isNotEmpty(memo)) {
                    subAccountMemoTF.setToolTipText(memo);
                }
            }
        }
    }

    private void populateSubAccountCombo() {
        // Rebuilds the list: an optional "" for a disagreeing multiple edit, then "[exchange]",
        // then the server's sub-accounts. The selection is cleared and then set back to the
        // previous one, and the listener is detached meanwhile so updateSubAccountState does not
        // run for each change.
        if (isSubAccountSupported()) {
            SubAccount prev = (SubAccount) getSubAccountCombo()
                    .getSelectedItem();
            getSubAccountCombo().removeActionListener(subAccountListener);
            getSubAccountCombo().removeAllItems();

            // for batch update only
            if (isMultipleEdit() && getSubAccountSetting().equals("")) {
                SubAccount emptySubAccount = new SubAccount("", "", null, null,
                        null, null);
                emptySubAccount.setSystemKey("");
                getSubAccountCombo().addItem(emptySubAccount);
            }

            SubAccount exchangeSubAccount = new SubAccount("[exchange]",
                    "[exchange]", null, null, null, null);
            exchangeSubAccount.setSystemKey("[exchange]");
            getSubAccountCombo().addItem(exchangeSubAccount);
            List<SubAccount> list = OESubAccountsData.getSubAccountList();
            if (list != null && list.isEmpty() == false) {
                for (SubAccount item : list) {
                    getSubAccountCombo().addItem(item);
                }
            }
            getSubAccountCombo().setSelectedIndex(-1);
            if (prev != null) {
                getSubAccountCombo().setSelectedItem(prev);
            }
            getSubAccountCombo().addActionListener(subAccountListener);
        }
    }

    /**
     * Text accessors route to the FX panel in FX dialogs and to the local symbol field otherwise.
     */
    @Override
    public String getSymbolText() {
        return isFxPanel() ? fxOrderDefaultsPanel.getSymbolText()
                : symbolTF.getText();
    }

    @Override
    public void setSymbolText(String text) {
        if (isFxPanel()) {
            fxOrderDefaultsPanel.setSymbolText(text);
        } else {
            symbolTF.setText(text);
        }
    }

    /**
     * Puts the given text into the strategy and instruction combos, and into the expire combo
     * outside FX.
     */
    @Override
    public void clearDestinationComboBoxComponents(String text) {
        exDestinationCB.setSelectedItem(text);
        instructionCB.setSelectedItem(text);
        if (!isFxPanel()) {
            getExpireCombo().setSelectedItem(text);
        }
    }

    @Override
    public SymbolTextField getSymbolTextField() {
        return isFxPanel() ? fxOrderDefaultsPanel.getSymbolTextField()
                : symbolTF;
    }

    /**
     * Each control accessor here returns the FX panel's control in FX dialogs and this dialog's
     * own field otherwise. Shared code, such as enableControls and the listeners, always goes
     * through these accessors.
     */
    @Override
    public JFormattedTextField getSizeTextField() {
        return isFxPanel() ? fxOrderDefaultsPanel.getSizeTextField() : sizeFTF;
    }

    @Override
    public NJComboBox<String> getOrderTypeCombo() {
        return isFxPanel() ? fxOrderDefaultsPanel.getOrderTypeCombo()
                : orderTypeCB;
    }

    @Override
    public NJComboBox<String> getExpireCombo() {
        return isFxPanel() ? fxOrderDefaultsPanel.getExpireCombo() : expireCB;
    }

    @Override
    public AccountComboBox getAccountCombo() {
        return isFxPanel() ? fxOrderDefaultsPanel.getAccountCombo() : accountCB;
    }

    @Override
    public NJComboBox<SubAccount> getSubAccountCombo() {
        return isFxPanel() ? fxOrderDefaultsPanel.getSubAccountCombo()
                : subAccountCB;
    }

    @Override
    public NJComboBox<String> getRefIdCombo() {
        return isFxPanel() ? fxOrderDefaultsPanel.getRefIdCombo() : refIDCB;
    }

    @Override
    public JCheckBox getSizeCheckBox() {
        return isFxPanel() ? fxOrderDefaultsPanel.getSizeCheckBox() : sizeCkB;
    }

    @Override
    public JCheckBox getOrderTypeCheckBox() {
        return isFxPanel() ? fxOrderDefaultsPanel.getOrderTypeCheckBox()
                : orderTypeCkB;
    }

    @Override
    public JCheckBox getExpireCheckBox() {
        return isFxPanel() ? fxOrderDefaultsPanel.getExpireCheckBox()
                : expireCkB;
    }

    @Override
    public JCheckBox getAccountCheckBox() {
        return isFxPanel() ? fxOrderDefaultsPanel.getAccountCheckBox()
                : accountCkB;
    }

    @Override
    public JCheckBox getSubAccountCheckBox() {
        return isFxPanel() ? fxOrderDefaultsPanel.getSubAccountCheckBox()
                : subAccountCkB;
    }

    @Override
    public JCheckBox getRefIdCheckBox() {
        return isFxPanel() ? fxOrderDefaultsPanel.getRefIdCheckBox()
                : refIDCkB;
    }

    @Override
    public List<JButton> getClearDefaultButtonList() {
        return isFxPanel() ? fxOrderDefaultsPanel.getClearDefaultButtonList()
                : clearDefaultButtonVector;
    }

    private String getSymbolForKey(SymbolData sd) {
        // Key symbol for the resolved data, falling back to the text in the symbol field.
        return getSymbolForPrefKey(sd, getSymbolText());
    }

    public static String getSymbolForPrefKey(SymbolData sd, String dfltText) {
        // When CustomDefaultsUtil derives no key from the data, dfltText is used instead.
        String retval = CustomDefaultsUtil.getSymbolForKey(sd);
        if (retval == null) {
            retval = dfltText;
        }
        return retval;
    }

    public static void launchSymbolLookupDialog(SymbolTextField symbolTF,
                                                Container parent,
                                                int securityType) {
        // The older lookup dialog is used when the newer query is not available. Either way, a
        // non-empty chosen symbol is written into the field.
        if (!SymbolLookupCheck.instance().isNewQueryAvailable()) {
            SymbolLookupDialog dialog = new SymbolLookupDialog(parent,
                    securityType);
            String sym = dialog.getSymbolStr();
            if (sym != null && sym.length() > 0) {
                symbolTF.setText(sym);
            }
        } else {
            com.rentazo.fa.view.symbollookup.SymbolLookupDialog dialog
                    = new com.rentazo.fa.view.symbollookup.SymbolLookupDialog(parent, securityType);
            String sym = dialog.getSymbolStr();
            if (sym != null && sym.length() > 0) {
                symbolTF.setText(sym);
            }
        }
    }

}
