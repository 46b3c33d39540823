/*
 * Builds a Swing form for editing the default order settings stored on an order action: size and
 * display size, three price selectors with offset panels, minimum fill, discretionary and peg
 * values, account fields, an optional sub-account or memo, and confirmation checkboxes.
 * Construction lays every editor out in a FormLayout grid. It then loads values from the action's
 * attributes, or from the order library attributes when there is no action, and enables or
 * disables each editor from the library's permissible and mutable flags. Callers read the results
 * back through the getters and through saveAccount and saveSubAccountAndMemo, which write into an
 * OrderAttributes. setOrderLibraryAttributes reruns the load and enable steps, and edits to the
 * size field drive the adjust button and the spinner maxima.
 */
package com.rentazo.fa.view.action;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldRestrictions;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.common.ui.NTextField;
import com.rentazo.fa.view.common.ui.NTitledBorder;
import com.rentazo.fa.view.common.ui.NWrappingLabel;
import com.rentazo.fa.view.oe.INCAIncrementMinFillEditor;
import com.rentazo.fa.view.oe.INCAIncrementReserveEditor;
import com.rentazo.fa.view.oe.OrderEntryView;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.oe.renderers.AllAccountRenderer;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.ParseException;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * Panel holding the settings form. It listens for key releases on the size field so the adjust
 * button's enabled state follows what is typed.
 */
public class OrderActionCreateDefaultSettings extends JPanel
        implements KeyListener {

    /**
     * Localized labels for this form. They are read in static initializers, so a key missing from
     * this bundle makes ResourceBundle.getString throw and class initialization fail.
     */
    protected static ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());

    protected static ResourceHandler mainStringBundle = ResourceManager.getResourceHandler(
            "com.rentazo.fa.resources.lang.IdeaLinkBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    protected final static String SIZE_LABEL = theStringBundle.getString("SASP_SizeLabel");
    protected final static String PRICE_LABEL = theStringBundle.getString("SASP_PriceLabel");
    protected final static String OFFSET_LABEL = theStringBundle.getString("SASP_OffsetLabel");
    protected final static String TICK_INCREMENT_LABEL = theStringBundle.getString("SASP_TickIncrementLabel");
    protected final static String DISPLAY_PRICE_LABEL = theStringBundle.getString("SASP_DisplayPriceLabel");
    protected final static String DISPLAY_SIZE_LABEL = theStringBundle.getString("SASP_DisplaySizeLabel");
    protected final static String MINIMUM_FILL_LABEL = theStringBundle.getString("SASP_MinFillLabel");
    protected final static String DISCRETIONARY_QTY_LABEL = theStringBundle.getString("SASP_DiscretionaryQtyLabel");
    protected final static String DISCRETIONARY_OFFSET_LABEL = theStringBundle.getString("SASP_DiscretionaryOffsetLabel");
    protected final static String PEG_OFFSET_LABEL = theStringBundle.getString("SASP_PegOffsetLabel");
    protected final static String STOP_PRICE_LABEL = theStringBundle.getString("SASP_StopPriceLabel");
    protected final static String PREFERRED_MM_LABEL = theStringBundle.getString("SASP_PreferredMMLabel");
    protected final static String ACCOUNT_LABEL = theStringBundle.getString("SASP_AccountLabel");
    protected final static String ACCOUNT_TYPE_LABEL = theStringBundle.getString("SASP_AccountTypeLabel");
    protected final static String FILL_ORDERS_LABEL = theStringBundle.getString("SASP_FillOrdersLabel");
    protected final static String CONFIRM_ORDER_LABEL = theStringBundle.getString("SASP_ConfirmOrderLabel");
    protected final static String AUTO_REF_ID_LABEL = theStringBundle.getString("SASP_AutoRefIDLabel");
    protected final static String SHOW_TOTALS_LABEL = theStringBundle.getString("SASP_ShowTotalsLabel");
    protected final static String OF_STRING = theStringBundle.getString("SASP_Of_String");
    protected final static String LEG_STRING = theStringBundle.getString("SASP_Leg_String");
    protected final static String RIGHT_PAREN_STRING = theStringBundle.getString("SASP_RightParen_String");
    /**
     * Text placed in the display size, minimum fill and discretionary quantity editors when the
     * order library does not permit that attribute.
     */
    protected final static String NOT_APPLICABLE = "n/a";

    protected final static String TITLE = theStringBundle.getString("SASP_Title");
    /**
     * getObject returns Object, so these bundle entries must hold String arrays; any other type
     * throws ClassCastException while the class is being loaded.
     */
    protected final static String[] MATH_STRINGS = (String[]) (theStringBundle.getObject("SASP_Math"));
    protected final static String[] MATH_STRINGS_BPS = (String[]) theStringBundle.getObject("SASP_Math_BPS");
    protected final static String[] MATH_STRINGS_BPS_TICKS = (String[]) theStringBundle.getObject("SASP_Math_BPS_TICK");
    protected final static String SIZE_SUMMARY = theStringBundle.getString("SASP_Size_Description");
    protected final static String PRICE_SUMMARY = theStringBundle.getString("SASP_Price_Description");
    /**
     * Key in the action's additional attributes. An Integer stored under it becomes the leg number
     * during addComponents, which changes the title and the leg prices offered.
     */
    public final static String LEG_ID_KEY = "LEG_NUMBER";

    /**
     * Font applied to the whole component tree at the end of addComponents; the title border gets
     * a bold version of it.
     */
    protected static Font defaultFont = ActionUtil.actionCreateDefaultFont;

    // Account type strings
    private final static String[] accountTypeOptions = new String[]{
            OrderEntryStrings.LABEL_ATYPE_CASH,
            OrderEntryStrings.LABEL_ATYPE_MARGIN};

    // Fill orders strings
    private final static String[] fillOrdersOptions = new String[]{
            "Partial",
            "AON"};

    /**
     * Three price-type selectors. The main one is built from a type mask that can vary, the
     * display one always uses mask 3 and the stop one always uses mask 1.
     */
    protected PriceTypes pricePT;
    protected PriceTypes displayPricePT;
    protected PriceTypes stopPricePT;
    /**
     * These initial editor instances are replaced inside addComponents, which runs from the
     * constructor. Listeners, layout and names are attached only to the replacements.
     */
    protected NumberField sizeTF = new NumberField(10);
    protected INCAIncrementReserveEditor displaySizeSpinner = new INCAIncrementReserveEditor();
    protected INCAIncrementMinFillEditor minimumFillSpinner = new INCAIncrementMinFillEditor();
    protected NumberField discretionaryQtyTF = new NumberField(10);
    protected NTextField preferredMMTF = new NTextField(10);
    protected JLabel perferredMMLabel;
    protected PriceOperationSelectorPanel priceOffsetPanel;
    protected PriceOperationSelectorPanel displayPriceOffsetPanel;
    protected PriceIncrementEditor discretionaryOffset;
    protected PriceIncrementEditor pegOffset;
    protected PriceOperationSelectorPanel stopPriceOffsetPanel;
    protected JComboBox acctTypeCB;
    protected JComboBox fillOrdersCB;
    protected AccountComboBox accountsCB;

    /**
     * Copied from the constructor's showSubAccountAndMemo flag. It decides whether the memo or
     * sub-account row is laid out, loaded in setDefaultValues and written by
     * saveSubAccountAndMemo.
     */
    private boolean supportsSubAccountAndMemo = false;

    private final JLabel memoLabel = new JLabel();
    private final JTextField memoTF = new JTextField(15);

    private final JLabel subAccountLabel = new JLabel();
    private final NJComboBox subAccountCombo = new NJComboBox<>();
    /**
     * One shared listener instance, so it can be removed before the combo is repopulated and added
     * back afterwards.
     */
    private SubAccountListener subAccountListener = new SubAccountListener();
    /**
     * Position of the "[default]" placeholder in the sub-account combo. While it is selected,
     * saveSubAccountAndMemo writes no sub-account attribute.
     */
    private int USE_DEFAULTS_INDEX = 0;
    /**
     * Placeholder entry inserted at USE_DEFAULTS_INDEX each time populateSubAccountCombo refills
     * the combo.
     */
    private SubAccount useDefaultsSubAccount = new SubAccount("[default]", "[default]",
            null, null, null, null);

    protected JCheckBox confirmCheckBox = new JCheckBox(CONFIRM_ORDER_LABEL);
    protected JCheckBox refIDCheckBox = new JCheckBox(AUTO_REF_ID_LABEL);
    protected JCheckBox totalsOnlyCheckBox = new JCheckBox(SHOW_TOTALS_LABEL);
    /**
     * Created in addComponents. It supplies getShortLocation and is the only component that
     * cleanup releases.
     */
    protected ShortLocationActionPanel shortLocationActionPanel;
    protected NeoAction action;
    /**
     * Library-side attributes. They always decide which editors are permitted and mutable, and
     * they supply the values only when no action is present.
     */
    protected OrderAttributes orderLibraryAttributes;
    /**
     * Enabled only while the size field holds a positive number; see adjustButton().
     */
    protected JButton adjustButton;

    protected JLabel sizeLabel;
    protected JLabel displaySizeLabel;
    protected JLabel priceLabel;
    protected JLabel displayPriceLabel;
    protected JLabel minimumFillLabel;
    protected JLabel stopPriceLabel;
    protected JLabel stopPriceOffsetLabel;
    protected JLabel discretionaryQtyLabel;
    protected JLabel discretionaryOffsetLabel;
    protected JLabel pegOffsetLabel;
    protected JLabel accountTypeLabel;
    protected JLabel fillOrdersLabel;
    protected boolean showConfirmPanel = true;

    /**
     * When legNumber and totalLegs are both non-zero, calcTitledBorderText appends a "leg N of M"
     * suffix to the title.
     */
    protected int totalLegs;
    protected int legNumber;
    protected NTitledBorder titleBorder;

    protected NWrappingLabel jtaSizeSummary;
    protected NWrappingLabel jtaPriceSummary;

    /**
     * Last value passed to setSizePercent; it is substituted into the size summary text.
     */
    private double sizePercent = 0;

    /**
     * Used together with isNew only under CompanyBrand.isSAC(), to decide whether the reference-ID
     * checkbox stays checked and enabled.
     */
    private final boolean isMultiAction;
    private boolean isNew;
    private boolean showShowTotals = true;
    /**
     * Passed to every PriceOperationSelectorPanel. When true, addComponents also creates the tick
     * increment label for the stop price offset.
     */
    private boolean useTickIncrementMultipler = false;
    private JPanel mainPanel;

    /**
     * Single CellConstraints reused for every add call in addComponents.
     */
    private CellConstraints cell = new CellConstraints();

    /**
     * Convenience constructor with the totals checkbox shown, no tick increment multiplier and no
     * sub-account or memo row.
     */
    public OrderActionCreateDefaultSettings(
            JButton adjustButton,
            NeoAction action,
            OrderLibrarySelector orderLibrarySelector,
            boolean showConfirmPanel,
            boolean isMultiAction,
            boolean isNew) {
        this(adjustButton,
                action,
                orderLibrarySelector,
                showConfirmPanel,
                isMultiAction,
                isNew,
                true,
                false,
                false);
    }

    /**
     * Same as above, except the caller decides whether the totals checkbox is shown.
     */
    public OrderActionCreateDefaultSettings(
            JButton adjustButton,
            NeoAction action,
            OrderLibrarySelector orderLibrarySelector,
            boolean showConfirmPanel,
            boolean isMultiAction,
            boolean isNew,
            boolean showShowTotals) {
        this(adjustButton,
                action,
                orderLibrarySelector,
                showConfirmPanel,
                isMultiAction,
                isNew,
                showShowTotals,
                false,
                false);
    }

    /**
     * Main constructor. Every flag and orderLibraryAttributes must be stored before addComponents
     * runs, because layout, value loading and enabling all read them. orderLibrarySelector is
     * dereferenced at once, so it must not be null.
     */
    public OrderActionCreateDefaultSettings(
            JButton adjustButton,
            NeoAction action,
            OrderLibrarySelector orderLibrarySelector,
            boolean showConfirmPanel,
            boolean isMultiAction,
            boolean isNew,
            boolean showShowTotals,
            boolean useTickIncrementMultipler,
            boolean showSubAccountAndMemo) {
        this.action = action;
        this.adjustButton = adjustButton;
        this.showConfirmPanel = showConfirmPanel;
        this.isMultiAction = isMultiAction;
        this.isNew = isNew;
        this.showShowTotals = showShowTotals;
        this.useTickIncrementMultipler = useTickIncrementMultipler;
        this.supportsSubAccountAndMemo = showSubAccountAndMemo;
        // Read once here. A later change of library attributes reaches the form only through
        // setOrderLibraryAttributes.
        orderLibraryAttributes = orderLibrarySelector.getOrderLibraryAttributes();
        addComponents();
    }

    /**
     * Releases the short-location panel. The null check lets this run even before addComponents
     * has created that panel.
     */
    public void cleanup() {
        if (shortLocationActionPanel != null)
            shortLocationActionPanel.cleanup();
    }

    /**
     * Builds and lays out all editors, then runs four steps in order: fill the accounts combo,
     * load values, set enabled states, assign names. loadAccount only acts when the combo already
     * has items, which is why the accounts are filled first.
     */
    protected void addComponents() {
        setLayout(new BorderLayout());

        // Ten columns: right-aligned labels in column 1, editors in the fixed 120px column 3,
        // offset panels spanning columns 5 to 9, and a growing column 10. The rows are 16 default
        // rows separated by 2dlu gaps, 31 rows in total, so content sits on odd rows 1 to 31. The
        // deepest row used is 29, when both the sub-account row and the confirm row are present.
        FormLayout formLayout = new FormLayout(
                "right:default, 1dlu, fill:120px, 2dlu, 40dlu, 2dlu, 55dlu, 1dlu, 38dlu, 0px:grow",
                "default, 2dlu, " +
                        "default, 2dlu, " +
                        "default, 2dlu, " +
                        "default, 2dlu, " +
                        "default, 2dlu, " +
                        "default, 2dlu, " +
                        "default, 2dlu, " +
                        "default, 2dlu, " +
                        "default, 2dlu, " +
                        "default, 2dlu, " +
                        "default, 2dlu, " +
                        "default, 2dlu, " +
                        "default, 2dlu, " +
                        "default, 2dlu, " +
                        "default, 2dlu, " +
                        "default");
        mainPanel = new JPanel(formLayout);

        titleBorder = (NTitledBorder) ViewDefaults.getTitleBorder(TITLE);
        // An empty inset of 2 pixels at the top and 10 on the other sides wraps the titled border.
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 10, 10, 10), titleBorder));

        sizeTF = new NumberField(10);
        sizeTF.addKeyListener(this);
        // The focus listener caps the display size and minimum fill spinners when the size field
        // loses focus. The key listener, this panel, re-evaluates the adjust button on each key
        // release.
        sizeTF.addFocusListener(new SizeFocusListener());

        displaySizeSpinner = new INCAIncrementReserveEditor();
        JComponent editor = displaySizeSpinner.getEditor();
        // The editor text is widened to 10 columns only when the spinner uses a
        // JSpinner.DefaultEditor; any other editor keeps its own width.
        if (editor instanceof JSpinner.DefaultEditor) {
            JSpinner.DefaultEditor defaultEditor = (JSpinner.DefaultEditor) editor;
            JFormattedTextField textField = defaultEditor.getTextField();
            textField.setColumns(10);
        }

        minimumFillSpinner = new INCAIncrementMinFillEditor();
        editor = minimumFillSpinner.getEditor();
        if (editor instanceof JSpinner.DefaultEditor) {
            JSpinner.DefaultEditor defaultEditor = (JSpinner.DefaultEditor) editor;
            JFormattedTextField textField = defaultEditor.getTextField();
            textField.setColumns(10);
        }

        discretionaryQtyTF = new NumberField(10);
        preferredMMTF = new NTextField(10);

        int includeTypes = 0;
        // The main price selector starts from type mask 5. Bit 0x10 is ORed in below when the
        // action's additional attributes hold Boolean true at key 65468, which gives 0x15 (21).
        includeTypes = 5;

        // optionally include the target price type
        PluginAttributes attribs = action.getAdditionalAttributes();
        if (attribs != null) {
            // A value of any other type at this key throws ClassCastException. A null value or
            // false leaves the mask at 5.
            Boolean includeTargetPrice = (Boolean) attribs.get(65468);
            if ((includeTargetPrice != null) && (includeTargetPrice.booleanValue())) {
                includeTypes = includeTypes | 0x10;
            }
        }
        pricePT = new PriceTypes(includeTypes);
        // Display Price uses different mnemonics than main price
        displayPricePT = new PriceTypes(3);
        stopPricePT = new PriceTypes(1);
        // All three offset panels receive the same tick multiplier flag, so the main, display and
        // stop offsets are entered the same way.
        priceOffsetPanel = new PriceOperationSelectorPanel(useTickIncrementMultipler);
        displayPriceOffsetPanel = new PriceOperationSelectorPanel(useTickIncrementMultipler);
        discretionaryOffset = new PriceIncrementEditor(
                0,
                false,
                0.01,
                true);

        pegOffset = new PriceIncrementEditor(
                0,
                false,
                0.01,
                true);

        stopPriceOffsetPanel = new PriceOperationSelectorPanel(useTickIncrementMultipler);

        acctTypeCB = initComboBox(accountTypeOptions);
        fillOrdersCB = initComboBox(fillOrdersOptions);
        accountsCB = new AccountComboBox(false, true, true);
        accountsCB.setEditable(true);
        // This cast requires the editable combo's editor component to be a JTextField.
        JTextField comboEditField = (JTextField) accountsCB.getEditor().getEditorComponent();

        // remove the border
        comboEditField.setBorder(null);

        memoLabel.setText(OrderEntryStrings.LABEL_MEMO);
        subAccountLabel.setText(OrderEntryStrings.LABEL_SUB_ACCOUNT);
        // The prototype value fixes the combo's preferred width, so long sub-account names do not
        // widen the column.
        subAccountCombo.setPrototypeDisplayValue("mmmmmmmmmmmm");
        // Filled before the feature check below, so the selection and listener steps there act on
        // a populated combo.
        populateSubAccountCombo();
        memoTF.setEnabled(true);
        memoTF.setCaretPosition(0);

        // With the sub-account feature on, the memo becomes display-only: it mirrors the selected
        // sub-account's memo through updateSubAccountState rather than taking typed text.
        if (OESubAccountsData.isFeatureEnabled()) {
            memoLabel.setText(OrderEntryStrings.LABEL_SUB_ACCOUNT_MEMO);

            memoTF.setEnabled(false);
            subAccountCombo.setSelectedIndex(-1);
            subAccountCombo.addActionListener(subAccountListener);
            updateSubAccountState();
        }

        confirmCheckBox = new JCheckBox(CONFIRM_ORDER_LABEL);
        // Confirm and auto reference-ID start checked and show-totals starts unchecked.
        // setDefaultValues can override all three from the confirm attribute.
        confirmCheckBox.setSelected(true);
        refIDCheckBox = new JCheckBox(AUTO_REF_ID_LABEL);
        refIDCheckBox.setSelected(true);
        totalsOnlyCheckBox = new JCheckBox(SHOW_TOTALS_LABEL);

        sizeLabel = new JLabel(SIZE_LABEL);
        mainPanel.add(sizeLabel, cell.xy(1, 1));
        mainPanel.add(sizeTF, cell.xy(3, 1));

        JLabel offsetLabel = new JLabel();

        // In every other case stopPriceOffsetLabel stays null.
        if (useTickIncrementMultipler) {
            stopPriceOffsetLabel = new JLabel(TICK_INCREMENT_LABEL);
        }

        offsetLabel.setFont(defaultFont);

        priceLabel = new JLabel(PRICE_LABEL);
        mainPanel.add(priceLabel, cell.xy(1, 3));
        mainPanel.add(pricePT, cell.xy(3, 3));
        // Offset panels span five columns, 5 to 9, the two gap columns included.
        mainPanel.add(priceOffsetPanel, cell.xyw(5, 3, 5));

        displayPriceLabel = new JLabel(DISPLAY_PRICE_LABEL);
        mainPanel.add(displayPriceLabel, cell.xy(1, 5));
        mainPanel.add(displayPricePT, cell.xy(3, 5));
        mainPanel.add(displayPriceOffsetPanel, cell.xyw(5, 5, 5));

        displaySizeLabel = new JLabel(DISPLAY_SIZE_LABEL);
        mainPanel.add(displaySizeLabel, cell.xy(1, 7));
        mainPanel.add(displaySizeSpinner, cell.xy(3, 7));

        minimumFillLabel = new JLabel(MINIMUM_FILL_LABEL);
        mainPanel.add(minimumFillLabel, cell.xy(1, 9));
        mainPanel.add(minimumFillSpinner, cell.xy(3, 9));

        discretionaryQtyLabel = new JLabel(DISCRETIONARY_QTY_LABEL);
        mainPanel.add(discretionaryQtyLabel, cell.xy(1, 11));
        mainPanel.add(discretionaryQtyTF, cell.xy(3, 11));

        discretionaryOffsetLabel = new JLabel(DISCRETIONARY_OFFSET_LABEL);
        mainPanel.add(discretionaryOffsetLabel, cell.xy(1, 13));
        mainPanel.add(discretionaryOffset, cell.xy(3, 13));

        pegOffsetLabel = new JLabel(PEG_OFFSET_LABEL);
        mainPanel.add(pegOffsetLabel, cell.xy(1, 15));
        mainPanel.add(pegOffset, cell.xy(3, 15));

        stopPriceLabel = new JLabel(STOP_PRICE_LABEL);
        mainPanel.add(stopPriceLabel, cell.xy(1, 17));
        mainPanel.add(stopPricePT, cell.xy(3, 17));
        mainPanel.add(stopPriceOffsetPanel, cell.xyw(5, 17, 5));

        perferredMMLabel = new JLabel(PREFERRED_MM_LABEL);
        mainPanel.add(perferredMMLabel, cell.xy(1, 19));
        mainPanel.add(preferredMMTF, cell.xy(3, 19));

        accountTypeLabel = new JLabel(ACCOUNT_TYPE_LABEL);
        mainPanel.add(accountTypeLabel, cell.xy(1, 21));
        mainPanel.add(acctTypeCB, cell.xy(3, 21));

        fillOrdersLabel = new JLabel(FILL_ORDERS_LABEL);
        mainPanel.add(fillOrdersLabel, cell.xy(1, 23));
        mainPanel.add(fillOrdersCB, cell.xy(3, 23));

        mainPanel.add(new JLabel(ACCOUNT_LABEL), cell.xy(1, 25));
        mainPanel.add(accountsCB, cell.xy(3, 25));

        // Row 27 is the first free content row after the account row at 25. Each optional block
        // moves down by 2 so it skips the 2dlu gap row.
        int row = 27;

        // Only one of the two is laid out. The sub-account combo is shown when the feature is on,
        // and the free-text memo when it is off.
        if (supportsSubAccountAndMemo) {
            if (OESubAccountsData.isFeatureEnabled()) {
                mainPanel.add(subAccountLabel, cell.xy(1, row));
                mainPanel.add(subAccountCombo, cell.xy(3, row));
                row += 2;
            } else {
                mainPanel.add(memoLabel, cell.xy(1, row));
                mainPanel.add(memoTF, cell.xy(3, row));
                row += 2;
            }
        }

        shortLocationActionPanel = new ShortLocationActionPanel(defaultFont);
        // The totals checkbox spans columns 5 to 7 on the same row as the other two checkboxes.
        if (showConfirmPanel) {
            mainPanel.add(confirmCheckBox, cell.xy(1, row));
            mainPanel.add(refIDCheckBox, cell.xy(3, row));

            if (showShowTotals) {
                mainPanel.add(totalsOnlyCheckBox, cell.xyw(5, row, 3));
            }
        }

        // The summary texts start as the bundle templates. setSizePercent later replaces the first
        // "%1" in the size summary.
        jtaSizeSummary = new NWrappingLabel(SIZE_SUMMARY);
        jtaSizeSummary.setFont(defaultFont);
        jtaSizeSummary.setColumns(40);

        jtaPriceSummary = new NWrappingLabel(PRICE_SUMMARY);
        jtaPriceSummary.setFont(defaultFont);
        jtaPriceSummary.setColumns(40);

        JPanel summaryPanel = new JPanel();
        summaryPanel.setLayout(new BoxLayout(summaryPanel, BoxLayout.Y_AXIS));
        summaryPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY), BorderFactory.createEmptyBorder(5, 10, 5, 10)));

        summaryPanel.add(jtaSizeSummary);
        summaryPanel.add(Box.createVerticalStrut(8));
        summaryPanel.add(jtaPriceSummary);

        // Only the form scrolls. The summary panel stays fixed along the bottom edge.
        JScrollPane mainScroll = new JScrollPane(mainPanel);
        mainScroll.setBorder(BorderFactory.createEmptyBorder());
        mainScroll.setViewportBorder(BorderFactory.createEmptyBorder());

        add(mainScroll, BorderLayout.CENTER);
        add(summaryPanel, BorderLayout.SOUTH);

        if (showConfirmPanel) {
        }

        // The leg number is applied only when the stored value is an Integer; any other type is
        // ignored and the title stays plain.
        if (action != null) {

            PluginAttributes attributes = action.getAdditionalAttributes();
            if (attributes != null) {
                Object obj = attributes.get(LEG_ID_KEY);
                if (obj instanceof Integer) {
                    Integer value = (Integer) obj;
                    setLegNumber(value.intValue());
                }
            }
        }// end if action != null

        // The font is applied after every component has been added so it reaches all of them. The
        // title font is set separately because the border is not a component.
        View.changeFontStatic(this, defaultFont);
        titleBorder.setTitleFont(defaultFont.deriveFont(defaultFont.getStyle() | Font.BOLD));
        // Fill the accounts, load values, then set enabled states. getDisplayPriceType depends on
        // the enabled state set last.
        fillAccountsCB();
        setDefaultValues();
        adjustEnabledFields();
        addComponentNames();
    }

    /**
     * Gives each editor a fixed name so it can be found through Component.getName.
     */
    private void addComponentNames() {
        sizeTF.setName("field.size");
        displaySizeSpinner.setName("spinner.display.size");
        minimumFillSpinner.setName("spinner.minimum.fill");
        discretionaryQtyTF.setName("field.disc.qty");
        preferredMMTF.setName("field.preferred.mm");
        discretionaryOffset.setName("field.disc.offset");
        pegOffset.setName("field.peg.offset");
        pricePT.setName("field.price");
        displayPricePT.setName("field.display.price");
        stopPricePT.setName("field.stop.price");
        priceOffsetPanel.setName("price.offset");
        displayPriceOffsetPanel.setName("display.price.offset");
        stopPriceOffsetPanel.setName("stop.price.offset");
        acctTypeCB.setName("combo.box.account.type");
        fillOrdersCB.setName("combo.box.fill.orders");
        accountsCB.setName("combo.box.accounts");
        memoTF.setName("field.memo");
        subAccountCombo.setName("field.combobox.subAccount");
        confirmCheckBox.setName("check.box.confirm");
        refIDCheckBox.setName("check.box.ref.id");
        totalsOnlyCheckBox.setName("check.box.total.only");
        adjustButton.setName("button.adjust");
    }

    public String getShortLocation() {
        return shortLocationActionPanel.getShortLocation();
    }

    /**
     * Stores the leg count and rebuilds the title right away.
     */
    public void setTotalLegs(int totalLegs) {
        this.totalLegs = totalLegs;

        reDoTitltedBorderText();
    }

    /**
     * Rebuilds the title and passes the leg number to all three price selectors, so each can offer
     * that leg's prices.
     */
    public void setLegNumber(int legNumber) {
        this.legNumber = legNumber;

        reDoTitltedBorderText();

        pricePT.addOrderLegPrices(legNumber);
        displayPricePT.addOrderLegPrices(legNumber);
        stopPricePT.addOrderLegPrices(legNumber);
    }

    /**
     * String.valueOf(double) always includes a decimal point, so 50 gives "50.0" in place of the
     * first "%1". replaceFirst treats "%1" as a regular expression, which matches it literally
     * here.
     */
    public void setSizePercent(double currentPercentage) {
        this.sizePercent = currentPercentage;

        String percentString = String.valueOf(sizePercent);
        jtaSizeSummary.setText(SIZE_SUMMARY.replaceFirst("%1", percentString));
    }

    /**
     * Example: with leg 2 of 3 the result is TITLE + LEG_STRING + "2" + OF_STRING + "3" +
     * RIGHT_PAREN_STRING. If either count is 0, only TITLE is returned.
     */
    public String calcTitledBorderText() {
        String titledBorderString = TITLE;

        if ((legNumber != 0) && (totalLegs != 0)) {
            titledBorderString += LEG_STRING;
            titledBorderString += Integer.toString(legNumber);
            titledBorderString += OF_STRING;
            titledBorderString += Integer.toString(totalLegs);
            titledBorderString += RIGHT_PAREN_STRING;
        }
        return titledBorderString;
    }

    public void reDoTitltedBorderText() {
        setTitledBorderText(calcTitledBorderText());
    }

    public void setTitledBorderText(String text) {
        titleBorder.setTitle(text);
    }

    /**
     * Loads every account except read-only ones, then adds a blank entry and selects it, so no
     * account is chosen until loadAccount picks one.
     */
    protected void fillAccountsCB() {
        accountsCB.setData(OEServerConnection.getAccountCollection().getAccountListMinusReadOnly());
        accountsCB.insertBlankAccount();
        accountsCB.selectBlankAccount();
        accountsCB.setRenderer(new AllAccountRenderer());
    }// end method fillAccountsCB

    /**
     * The action's attributes replace the library attributes completely; the two sets are not
     * merged. When the chosen set is null, the form keeps its current values.
     */
    protected void setDefaultValues() {

        OrderAttributes attributes = orderLibraryAttributes;

        // If there is an action then override the defaults with whatever are the 
        // action's current settings:
        if (action != null)
            attributes = (OrderAttributes) action.getAttributes();

        if (attributes != null)
            setDefaultValues(attributes);
    }// end method setDefaultValues()

    /**
     * Values are read from the argument, but every permission check, the order type and the
     * destination come from orderLibraryAttributes. Most fields are only set when their attribute
     * is present, so absent ones keep whatever the form held before.
     */
    protected void setDefaultValues(OrderAttributes attributes) {
        int orderSize = 0;
        // The size value is read at key 22 under permission key 1. It also sets both spinner
        // maxima, so display size and minimum fill cannot exceed it. When size is not permitted,
        // the field is cleared and orderSize stays 0.
        boolean isPermissible = orderLibraryAttributes.isPermissibleAttribute(1);
        if (isPermissible) {
            IntegerAttribute sizeAttribute = (IntegerAttribute) attributes.get(22);
            if (sizeAttribute != null) {
                orderSize = sizeAttribute.getInteger();
                sizeTF.setText(Integer.toString(orderSize));
                //set the maximum available values for spinner controls
                displaySizeSpinner.setMaximum(orderSize);
                minimumFillSpinner.setMaximum(orderSize);
            }
        } else {
            // null out value if size is not permissible
            sizeTF.setText(null);
        }

        boolean limitPriceIsPermissible = orderLibraryAttributes.isPermissibleAttribute(8);
        if (limitPriceIsPermissible) {
            // for some order types don't set other price info
            IntegerAttribute orderTypeAttribute = (IntegerAttribute) orderLibraryAttributes.get(27);
            // An absent order-type attribute leaves -1, which is not 0, 4 or 2, so the price
            // fields are then loaded from the attributes.
            int oType = -1;
            if (orderTypeAttribute != null)
                oType = orderTypeAttribute.getInteger();
            // For order types 0, 4 and 2, the price type is reset to 65285 and the offset to 0
            // instead of being loaded.
            if ((oType != 0) && (oType != 4) && (oType != 2))
            {
                IntegerAttribute priceAttribute = (IntegerAttribute) attributes.get(65328);
                if (priceAttribute != null) {
                    setPriceType(priceAttribute.getInteger());
                }
                IntegerAttribute priceOperatorAttribute = (IntegerAttribute) attributes.get(65281);
                if (priceOperatorAttribute != null) {
                    setPriceOperator(priceOperatorAttribute.getInteger());
                }
                DoubleAttribute priceOffsetAttribute = (DoubleAttribute) attributes.get(61);

                if (!useTickIncrementMultipler && (priceOperatorAttribute != null) && ((priceOperatorAttribute.getInteger() == 4)
                        || (priceOperatorAttribute.getInteger() == 5))) {
                    if (priceOffsetAttribute != null) {
                        setPriceOffset(priceOffsetAttribute.getDouble());
                    }
                } else {
                    if (priceOffsetAttribute != null) {
                        setPriceOffset(priceOffsetAttribute.getDouble());
                    }
                }
            } else {
                // reset price type and offset
                setPriceType(65285);
                setPriceOffset(0);
            }
        }

        // Display price type, offset and operator are each set only when present. Nothing is reset
        // when the attribute is absent or not permitted.
        boolean displayPriceIsPermissible = orderLibraryAttributes.isPermissibleAttribute(4096);
        if (displayPriceIsPermissible) {
            IntegerAttribute displayPriceAttribute = (IntegerAttribute) attributes.get(65331);
            if (displayPriceAttribute != null) {
                setDisplayPriceType(displayPriceAttribute.getInteger());
            }
            DoubleAttribute displayPriceOffsetAttribute = (DoubleAttribute) attributes.get(312);
            if (displayPriceOffsetAttribute != null) {
                setDisplayPriceOffset(displayPriceOffsetAttribute.getDouble());
            }
            IntegerAttribute displayPriceOperatorAttribute = (IntegerAttribute) attributes.get(65282);
            if (displayPriceOperatorAttribute != null) {
                setDisplayPriceOperator(displayPriceOperatorAttribute.getInteger());
            }
        }


        // Both spinners use increment type 1. The destination read from the library attributes at
        // key 42 switches them to type 2 when OrderEntryView.destinationIs matches it against 3.
        int theINCAIncrementType = 1;
        StringAttribute destAttr = (StringAttribute) orderLibraryAttributes.get(42);
        if (destAttr != null && OrderEntryView.destinationIs(destAttr.getString(), 3)) {
            theINCAIncrementType = 2;
        }

        // Without a stored display size, the spinner takes the order size. A size of 500 gives
        // 500, and a non-permitted size gives 0.
        isPermissible = orderLibraryAttributes.isPermissibleAttribute(512);
        if (isPermissible) {
            IntegerAttribute displaySizeAttribute = (IntegerAttribute) attributes.get(311);
            if (displaySizeAttribute != null)
                displaySizeSpinner.setIncrementType(theINCAIncrementType, displaySizeAttribute.getInteger());
            else
                displaySizeSpinner.setIncrementType(theINCAIncrementType, orderSize);
        } else {
            displaySizeSpinner.setText(NOT_APPLICABLE);
        }

        // Minimum fill follows the same fallback to orderSize as display size.
        isPermissible = orderLibraryAttributes.isPermissibleAttribute(1024);
        if (isPermissible) {
            IntegerAttribute minFillSizeAttribute = (IntegerAttribute) attributes.get(172);
            if (minFillSizeAttribute != null)
                minimumFillSpinner.setIncrementType(theINCAIncrementType, minFillSizeAttribute.getInteger());
            else
                minimumFillSpinner.setIncrementType(theINCAIncrementType, orderSize);
        } else {
            minimumFillSpinner.setText(NOT_APPLICABLE);
        }

        // An absent discretionary quantity clears the field; a non-permitted one shows "n/a"
        // instead.
        isPermissible = orderLibraryAttributes.isPermissibleAttribute(2048);
        if (isPermissible) {
            IntegerAttribute discSizeAttribute = (IntegerAttribute) attributes.get(159);
            if (discSizeAttribute != null) {
                setDiscretionaryQtySize(discSizeAttribute.getInteger());
            } else {
                discretionaryQtyTF.setText(null);
            }
        } else {
            discretionaryQtyTF.setText(NOT_APPLICABLE);
        }

        // Discretionary offset is 0 whenever the attribute is absent or not permitted.
        isPermissible = orderLibraryAttributes.isPermissibleAttribute(8192);
        if (isPermissible) {
            DoubleAttribute discOffsetAttribute = (DoubleAttribute) attributes.get(157);
            if (discOffsetAttribute != null) {
                setDiscretionaryOffset(discOffsetAttribute.getDouble());
            } else {
                setDiscretionaryOffset(0);
            }
        } else {
            setDiscretionaryOffset(0);
        }

        // Peg offset falls back to 0 in the same cases.
        isPermissible = orderLibraryAttributes.isPermissibleAttribute(128);
        if (isPermissible) {
            DoubleAttribute pegOffsetAttribute = (DoubleAttribute) attributes.get(155);
            if (pegOffsetAttribute != null) {
                setPegOffset(pegOffsetAttribute.getDouble());
            } else {
                setPegOffset(0);
            }
        } else {
            setPegOffset(0);
        }

        // Stop price fields follow the display price pattern and are set only when present.
        boolean stopPriceIsPermissible = orderLibraryAttributes.isPermissibleAttribute(16);
        if (stopPriceIsPermissible) {
            IntegerAttribute stopPriceAttribute = (IntegerAttribute) attributes.get(65332);
            if (stopPriceAttribute != null) {
                setStopPriceType(stopPriceAttribute.getInteger());
            }
            DoubleAttribute stopPriceOffsetAttribute = (DoubleAttribute) attributes.get(63);
            if (stopPriceOffsetAttribute != null) {
                setStopPriceOffset(stopPriceOffsetAttribute.getDouble());
            }
            IntegerAttribute stopPriceOperatorAttribute = (IntegerAttribute) attributes.get(65283);
            if (stopPriceOperatorAttribute != null) {
                setStopPriceOperator(stopPriceOperatorAttribute.getInteger());
            }
        }

        // Preferred MM has no permission check; it is set only when present.
        StringAttribute prefMMAttribute = (StringAttribute) attributes.get(106);
        if (prefMMAttribute != null) {
            setPreferredMM(prefMMAttribute.getString());
        }

        // Account type needs both the value at key 87 and permission key 65536. A value not among
        // the combo's two options leaves the selection unchanged.
        IntegerAttribute accountTypeAttribute = (IntegerAttribute) attributes.get(87);
        if (accountTypeAttribute != null) {
            isPermissible = orderLibraryAttributes.isPermissibleAttribute(65536);
            if (isPermissible) {
                setAccountType(accountTypeAttribute.getInteger());
            }
        }

        // Fill instructions need the value at key 30 and permission key 131072.
        IntegerAttribute restrictionsAttribute = (IntegerAttribute) attributes.get(30);
        if (restrictionsAttribute != null) {
            isPermissible = orderLibraryAttributes.isPermissibleAttribute(131072);
            if (isPermissible) {
                setFillOrders(restrictionsAttribute.getInteger());
            }
        }

        loadAccount(attributes);

        if (supportsSubAccountAndMemo) {
            StringAttribute defaultMemo = (StringAttribute) attributes.get(883);
            StringAttribute defaultSubAccount = (StringAttribute) attributes.get(1327);

            // Moving the caret to 0 keeps the start of a long memo visible in the 15-column field.
            if (defaultMemo != null) {
                memoTF.setText(defaultMemo.getString());
                memoTF.setCaretPosition(0);
            }

            // Removing the listener before adding it keeps repeated reloads from stacking another
            // registration.
            if (OESubAccountsData.isFeatureEnabled()) {
                memoLabel.setText(OrderEntryStrings.LABEL_SUB_ACCOUNT_MEMO);

                memoTF.setEnabled(false);
                subAccountCombo.setSelectedIndex(-1);
                subAccountCombo.removeActionListener(subAccountListener);
                subAccountCombo.addActionListener(subAccountListener);

                if (defaultSubAccount != null) {
                    String subAccountKey = defaultSubAccount.toString();
                    // An empty key selects index 1, the first entry after the placeholder.
                    // saveSubAccountAndMemo writes an empty string for a "none" sub-account, and
                    // this maps it back.
                    if (subAccountKey.length() == 0) {
                        subAccountCombo.setSelectedIndex(1);
                    } else {
                        // A name that is not found leaves the selection at -1, which was set a few
                        // lines above, so nothing is saved for it later.
                        SubAccount subAccount = OESubAccountsData.getSubAccountByName(subAccountKey);
                        if (subAccount != null) {
                            subAccountCombo.setSelectedItem(subAccount);
                            updateSubAccountState();
                        }
                    }
                } else {
                    // With no stored sub-account the placeholder at USE_DEFAULTS_INDEX is
                    // selected, so a save writes nothing.
                    subAccountCombo.setSelectedIndex(0);
                }
            }
        }

        // Bit flags: 1 sets confirm, 2 sets auto reference-ID and 4 sets show-totals. For example,
        // 5 checks confirm and totals and leaves reference-ID unchecked.
        IntegerAttribute confirmAttribute = (IntegerAttribute) attributes.get(65333);

        if (confirmAttribute != null) {
            int confirmInt = confirmAttribute.getInteger();
            boolean selected = false;

            if ((confirmInt & 1) != 0)
                selected = true;

            confirmCheckBox.setSelected(selected);
            selected = false;

            if ((confirmInt & 2) != 0)
                selected = true;

            // Under CompanyBrand.isSAC(), a single action always unchecks and disables
            // reference-ID. A new multi-action unchecks it but leaves it enabled. An existing
            // multi-action keeps bit 2.
            if (CompanyBrand.isSAC()) {
                if (!isMultiAction) {
                    refIDCheckBox.setEnabled(false);
                    selected = false;
                } else //is MultiAction
                {
                    if (isNew)
                        selected = false;
                }
            }
            refIDCheckBox.setSelected(selected);
            selected = false;


            if ((confirmInt & 4) != 0)
                selected = true;

            totalsOnlyCheckBox.setSelected(selected);

        } //end if confirmAttribute != null

        // This check runs after the confirm attribute, so a required verification always wins:
        // confirm is forced on and cannot be unchecked.
        if (OESettingsData.requireVerify(1)) {
            // if must verify, set the checkbox on and disable it
            confirmCheckBox.setSelected(true);
            confirmCheckBox.setEnabled(false);
        }
    }

    /**
     * Each label follows permissibility alone, so it greys out only when the field is not
     * permitted. Each editor needs both permissible and mutable. The key pairs match those used in
     * setDefaultValues; preferred MM, account, sub-account and the checkboxes are left alone.
     */
    protected void adjustEnabledFields() {
        boolean isMutable = orderLibraryAttributes.isMutableAttribute(1);
        boolean isPermissible = orderLibraryAttributes.isPermissibleAttribute(1);
        sizeLabel.setEnabled(isPermissible);
        sizeTF.setEnabled(isMutable && isPermissible);

        isMutable = orderLibraryAttributes.isMutableAttribute(8);
        isPermissible = orderLibraryAttributes.isPermissibleAttribute(8);
        priceLabel.setEnabled(isPermissible);
        pricePT.setEnabled(isMutable && isPermissible);
        priceOffsetPanel.setEnabled(isMutable && isPermissible);

        isMutable = orderLibraryAttributes.isMutableAttribute(4096);
        isPermissible = orderLibraryAttributes.isPermissibleAttribute(4096);
        displayPriceLabel.setEnabled(isPermissible);
        displayPricePT.setEnabled(isMutable && isPermissible);
        displayPriceOffsetPanel.setEnabled(isMutable && isPermissible);

        isMutable = orderLibraryAttributes.isMutableAttribute(512);
        isPermissible = orderLibraryAttributes.isPermissibleAttribute(512);
        displaySizeSpinner.setEnabled(isMutable && isPermissible);
        displaySizeLabel.setEnabled(isPermissible);

        isMutable = orderLibraryAttributes.isMutableAttribute(1024);
        isPermissible = orderLibraryAttributes.isPermissibleAttribute(1024);
        minimumFillSpinner.setEnabled(isMutable && isPermissible);
        minimumFillLabel.setEnabled(isPermissible);

        isMutable = orderLibraryAttributes.isMutableAttribute(2048);
        isPermissible = orderLibraryAttributes.isPermissibleAttribute(2048);
        discretionaryQtyTF.setEnabled(isMutable && isPermissible);
        discretionaryQtyLabel.setEnabled(isPermissible);

        isMutable = orderLibraryAttributes.isMutableAttribute(8192);
        isPermissible = orderLibraryAttributes.isPermissibleAttribute(8192);
        discretionaryOffset.setEnabled(isMutable && isPermissible);
        discretionaryOffsetLabel.setEnabled(isPermissible);

        isMutable = orderLibraryAttributes.isMutableAttribute(128);
        isPermissible = orderLibraryAttributes.isPermissibleAttribute(128);
        pegOffset.setEnabled(isMutable && isPermissible);
        pegOffsetLabel.setEnabled(isPermissible);

        isMutable = orderLibraryAttributes.isMutableAttribute(16);
        isPermissible = orderLibraryAttributes.isPermissibleAttribute(16);
        stopPriceLabel.setEnabled(isPermissible);
        stopPricePT.setEnabled(isMutable && isPermissible);
        stopPriceOffsetPanel.setEnabled(isMutable && isPermissible);

        isMutable = orderLibraryAttributes.isMutableAttribute(65536);
        isPermissible = orderLibraryAttributes.isPermissibleAttribute(65536);
        acctTypeCB.setEnabled(isMutable && isPermissible);
        accountTypeLabel.setEnabled(isPermissible);

        isMutable = orderLibraryAttributes.isMutableAttribute(131072);
        isPermissible = orderLibraryAttributes.isPermissibleAttribute(131072);
        fillOrdersCB.setEnabled(isMutable && isPermissible);
        fillOrdersLabel.setEnabled(isPermissible);

    }// end method adjustEnabledFields()

    /**
     * Showing the panel re-evaluates the adjust button. Focus is requested and the size text
     * selected on every call, hiding included, before the superclass changes visibility.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            adjustButton();
        }
        sizeTF.requestFocus();
        sizeTF.selectAll();
        super.setVisible(visible);

    }// end method


    protected JComboBox initComboBox() {
        return initComboBox(null);
    }// end method

    /**
     * Items are added in array order, so the first option is selected by default. The layout
     * manager later resizes the combo regardless of setSize.
     */
    protected JComboBox initComboBox(String[] options) {
        JComboBox cbInit = new JComboBox();
        cbInit.setSize(20, 20);
        cbInit.setFont(defaultFont);
        if (options != null) {
            for (int i = 0; i < options.length; i++)
                cbInit.addItem(options[i]);
        }
        return cbInit;
    }// end method

    public int getPriceType() {
        return pricePT.getPriceType();
    }

    public void setPriceType(int priceType) {
        pricePT.setPriceType(priceType);
    }

    /**
     * Returns 0 while the display price selector is disabled, that is, whenever
     * adjustEnabledFields found that attribute not mutable or not permissible.
     */
    public int getDisplayPriceType() {
        int returnVal = 0;
        if (displayPricePT.isEnabled())
            returnVal = displayPricePT.getPriceType();
        else
            returnVal = 0;

        return returnVal;
    }

    public void setDisplayPriceType(int priceType) {
        displayPricePT.setPriceType(priceType);
    }

    public int getStopPriceType() {
        return stopPricePT.getPriceType();
    }

    public void setStopPriceType(int priceType) {
        stopPricePT.setPriceType(priceType);
    }

    /**
     * Only the text changes. The spinner maxima follow the size only through setDefaultValues and
     * SizeFocusListener.
     */
    public void setDefaultSize(int size) {
        sizeTF.setText(Integer.toString(size));
    }

    public int getDisplaySize() {
        return displaySizeSpinner.getInteger();
    }

    public int getDefaultSize() {
        return sizeTF.getInt();
    }

    /**
     * Sets the spinner's text, not its value.
     */
    public void setMinFillSize(int size) {
        minimumFillSpinner.setText(Integer.toString(size));
    }

    public int getMinFillSize() {
        return minimumFillSpinner.getInteger();
    }

    public void setDiscretionaryQtySize(int size) {
        discretionaryQtyTF.setText(Integer.toString(size));
    }

    public int getDiscretionaryQtySize() {
        return discretionaryQtyTF.getInt();
    }

    public double getDiscretionaryOffset() {
        return discretionaryOffset.getDouble();
    }

    public void setDiscretionaryOffset(double offset) {
        discretionaryOffset.setPrice(offset);
    }

    public void setPreferredMM(String string) {
        preferredMMTF.setText(string);
    }

    /**
     * Also greys the label, so the pair always shows the same state.
     */
    public void setEnabledPreferredMM(boolean enabled) {
        preferredMMTF.setEnabled(enabled);
        perferredMMLabel.setEnabled(enabled);
    }

    public boolean isEnabledPreferredMM() {
        return preferredMMTF.isEnabled();
    }

    public String getPreferredMM() {
        return preferredMMTF.getText();
    }

    /**
     * Maps the selected display string back to its numeric code; this is the inverse of
     * setAccountType.
     */
    public int getAccountType() {
        String accountTypeString = (String) acctTypeCB.getSelectedItem();

        return OEFieldAccountType.getAccountType(accountTypeString);
    }

    public boolean getConfirmOrder() {
        return confirmCheckBox.isSelected();
    }

    public double getDisplayPriceOffset() {
        return displayPriceOffsetPanel.getDouble();
    }

    /**
     * Maps the selected display string back to a restrictions code; this is the inverse of
     * setFillOrders.
     */
    public int getFillOrdersInstruction() {
        String fillInstructionsString = (String) fillOrdersCB.getSelectedItem();

        return OEFieldRestrictions.getRestrictions(fillInstructionsString);
    }

    public double getPegOffset() {
        return pegOffset.getDouble();
    }

    public double getPriceOffset() {
        return priceOffsetPanel.getDouble();
    }

    public boolean getAutoGenerateRefID() {
        return refIDCheckBox.isSelected();
    }

    public double getStopPriceOffset() {
        return stopPriceOffsetPanel.getDouble();
    }

    public boolean getShowTotalsOnly() {
        return totalsOnlyCheckBox.isSelected();
    }

    /**
     * Tries each source in turn until one selects a listed account: the name at key 24, then the
     * NONE marker at key 145 when allowed, then the account from the order entry defaults, and
     * finally the blank entry. Nothing happens when the combo has no items.
     */
    private void loadAccount(OrderAttributes attributes) {
        if (accountsCB != null && accountsCB.getItemCount() > 0) {
            boolean accountComboNeedsSetting = true;

            // Cleared first so the index checks below can tell whether a source actually selected
            // a listed item.
            accountsCB.setSelectedIndex(-1);

            StringAttribute accountAttr = (StringAttribute) attributes.get(24);

            if (accountAttr != null) {
                OEMessageAccount account = OEServerConnection.getAccountCollection().getAccountByName(accountAttr.toString());

                if (account != null) {
                    accountsCB.setSelectedItem(account);

                    // The combo is editable, so setSelectedItem accepts an object that is not in
                    // the list and leaves the index at -1. The index check confirms the account
                    // really is one of the items.
                    if (accountsCB.getSelectedIndex() != -1)
                        accountComboNeedsSetting = false;
                }
            }

            if (accountComboNeedsSetting) {
                if (!ConfirmOrderPanel.allowTraderToSaveActionWithNoneAccount()) {
                } else {
                    // When saving with no account is allowed, a key-145 value equal to NONE,
                    // compared without case, selects the blank entry.
                    StringAttribute shortNameAttr = (StringAttribute) attributes.get(145);
                    if (shortNameAttr != null && shortNameAttr.toString().equalsIgnoreCase(AccountComboBox.NONE)) {
                        accountsCB.selectBlankAccount();

                        accountComboNeedsSetting = false;
                    }
                }
            }

            if (accountComboNeedsSetting) {
                try {
                    // The default account name is looked up by display name in the current default
                    // set, then selected by its account name through setAccount.
                    OrderEntryDefaults props = OESettingsData.getDefaults();
                    String accountName = props.getProperty(OrderEntryDefaults.getDefaultSetID(), "oe.account.name");
                    if (accountName != null && accountName.trim().length() > 0) {
                        OEAccountCollection collection = OEServerConnection.getAccountCollection();
                        if (collection != null) {
                            OEMessageAccount account = collection.getAccountByDisplayName(accountName);
                            if (account != null) {
                                setAccount(account.getAccountName());
                                if (accountsCB.getSelectedIndex() != -1)
                                    accountComboNeedsSetting = false;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception here is printed and the blank fallback below still runs.
                    e.printStackTrace();
                }
            }

            // Reached when no source matched a listed item.
            if (accountComboNeedsSetting)
                accountsCB.selectBlankAccount();
        }
    }

    /**
     * Scans the items in order and selects the first whose account name, or the string itself,
     * equals the argument ignoring case. It returns false and leaves the selection unchanged when
     * nothing matches, including for a null argument. An exception from one item skips that item
     * and the scan goes on.
     */
    public boolean setAccount(String account) {
        boolean found = false;
        for (int i = 0; i < accountsCB.getItemCount(); i++) {
            Object item = accountsCB.getItemAt(i);

            try {
                String itemName = null;
                if (item instanceof OEMessageAccount)
                    itemName = ((OEMessageAccount) item).getAccountName();
                else if (item instanceof String)
                    itemName = (String) item;

                if (itemName != null && itemName.equalsIgnoreCase(account)) {
                    found = true;
                    accountsCB.setSelectedIndex(i);
                    break;
                }
            } catch (Exception e) {
            }
        }
        return found;
    }

    /**
     * A selected account writes key 24 with its name. With no account, and only when saving with
     * none is allowed and the combo shows NONE, key 145 is written instead. Otherwise nothing is
     * written. When nothing is selected, getAccountName fails inside the try and accountName stays
     * null.
     */
    public void saveAccount(OrderAttributes attributes) {
        OEMessageAccount selectedAccount = accountsCB.getSelectedAccount();

        String accountName = null;

        try {
            accountName = selectedAccount.getAccountName();
        } catch (Exception e) {
        }

        if (accountName == null) {
            if (ConfirmOrderPanel.allowTraderToSaveActionWithNoneAccount()) {
                Object obj = accountsCB.getSelectedItem();

                if (obj != null && obj.toString().equalsIgnoreCase(AccountComboBox.NONE)) {
                    StringAttribute noneAttr = new StringAttribute(145, AccountComboBox.NONE);

                    attributes.put(noneAttr);
                }
            }
        } else {
            StringAttribute defaultAccountAttribute = new StringAttribute(24, accountName);
            attributes.put(defaultAccountAttribute);
        }
    }

    /**
     * Returns null for the blank entry, for typed text and for a name lookup that throws.
     */
    public String getAccount() {
        String accountName = null;

        Object obj = accountsCB.getSelectedItem();

        if (obj instanceof OEMessageAccount) {
            OEMessageAccount account = (OEMessageAccount) obj;

            try {
                accountName = account.getAccountName();
            } catch (Exception e) {
            }
        }

        return accountName;
    }

    /**
     * The combo is not editable, so a string not in the list leaves the current selection.
     */
    public void setAcctType(String accountType) {
        acctTypeCB.setSelectedItem(accountType);
    }

    public void setAccountType(int accountType) {
        String accountTypeString = OEFieldAccountType.getDisplayString(accountType);
        setAcctType(accountTypeString);
    }

    public void setConfirmCheckBox(boolean check) {
        confirmCheckBox.setSelected(check);
    }

    public void setDisplayPriceOffset(double offset) {
        displayPriceOffsetPanel.setPrice(offset);
    }

    /**
     * The code is converted to its display string, which must match one of the two combo options
     * to take effect.
     */
    public void setFillOrders(int fillID) {
        String fillInstructionsString = OEFieldRestrictions.getDisplayString(fillID);
        setFillOrdersCB(fillInstructionsString);
    }

    public void setFillOrdersCB(String string) {
        fillOrdersCB.setSelectedItem(string);
    }

    public void setPegOffset(double offset) {
        pegOffset.setPrice(offset);
    }

    public void setPriceOffset(double offset) {
        priceOffsetPanel.setPrice(offset);
    }

    public void setRefIDCheckBox(boolean check) {
        refIDCheckBox.setSelected(check);
    }

    public void setStopPriceOffset(double offset) {
        stopPriceOffsetPanel.setPrice(offset);
    }

    public void setTotalsOnlyCheckBox(boolean check) {
        totalsOnlyCheckBox.setSelected(check);
    }

    public void setPriceOperator(int operator) {
        priceOffsetPanel.setPriceOperator(operator);
    }

    public int getPriceOperator() {
        return priceOffsetPanel.getPriceOperator();
    }

    public void setDisplayPriceOperator(int operator) {
        displayPriceOffsetPanel.setPriceOperator(operator);
    }

    public int getDisplayPriceOperator() {
        return displayPriceOffsetPanel.getPriceOperator();
    }

    public void setStopPriceOperator(int operator) {
        stopPriceOffsetPanel.setPriceOperator(operator);
    }

    public int getStopPriceOperator() {
        return stopPriceOffsetPanel.getPriceOperator();
    }

    /**
     * Example: a size of 100 enables the button, while 0 or a negative size disables it. A null
     * button is ignored.
     */
    protected void adjustButton() {
        boolean enabled = false;
        int size = sizeTF.getInt();
        if (size > 0) {
            enabled = true;
        }

        if (adjustButton != null) {
            adjustButton.setEnabled(enabled);
        }
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
    }

    /**
     * Key release is used because the field's text already includes the typed character by then.
     */
    public void keyReleased(KeyEvent e) {
        adjustButton();
    }

    /**
     * Compared by identity, so passing the same instance again does nothing. A reload still reads
     * values from the action when one is present; only permissions and fallbacks come from the new
     * attributes.
     */
    public void setOrderLibraryAttributes(OrderAttributes inOrderLibraryAttributes) {
        if (inOrderLibraryAttributes != orderLibraryAttributes) {
            orderLibraryAttributes = inOrderLibraryAttributes;
            setDefaultValues();
            adjustEnabledFields();
        }
    }

    public OrderAttributes getOrderLibraryAttributes() {
        return orderLibraryAttributes;
    }

    /**
     * On focus loss the size text is parsed through the field's own formatter. If the new size is
     * below the display size, the display size is reset to 0. Then both spinner maxima become the
     * new size. For example, display 300 and a new size of 200 give display 0 and maxima of 200.
     * Text that fails to parse changes nothing.
     */
    class SizeFocusListener implements FocusListener {
        public void focusGained(FocusEvent e) {
        }

        public void focusLost(FocusEvent e) {
            String formatedText = ((JFormattedTextField) e.getSource()).getText();
            try {
                // Get the value from formatted text field
                Long val = (Long) ((JFormattedTextField) e.getSource()).getFormatter().stringToValue(formatedText);
                //Check whether the new order size value is smaller than the display size spinner value and if so reset it
                long sizeSpinnerVal = val;
                if (sizeSpinnerVal < displaySizeSpinner.getEditorValue()) {
                    displaySizeSpinner.setInteger(0);
                    displaySizeSpinner.setValue(0);
                }
                //set the maximum available values for spinner controls 
                displaySizeSpinner.setMaximum(sizeSpinnerVal);
                minimumFillSpinner.setMaximum(sizeSpinnerVal);
            } catch (ParseException ex) {
            }

        }
    }

    public boolean isUseTickIncrementMultipler() {
        return useTickIncrementMultipler;
    }

    /**
     * Each selection change in the sub-account combo refreshes the memo shown beside it.
     */
    private class SubAccountListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            updateSubAccountState();
        }
    }

    /**
     * The memo is cleared first, so a null selection leaves it empty. Otherwise the memo text and
     * tooltip both show the selected sub-account's memo.
     */
    private void updateSubAccountState() {
        if (OESubAccountsData.isFeatureEnabled()) {
            memoTF.setText(null);
            SubAccount subAccount = (SubAccount) subAccountCombo.getSelectedItem();
            if (subAccount != null) {
                memoTF.setText(subAccount.getMemo());
                memoTF.setCaretPosition(0);
                memoTF.setToolTipText(subAccount.getMemo());
            }
        }
    }

    /**
     * Only acts when the sub-account feature is on. The listener is detached while the combo is
     * cleared and refilled so memo updates do not fire midway. The placeholder is added at index 0
     * and selected, and the previous selection is restored if it is still listed. Since the combo
     * is not editable, a missing previous item leaves index 0 selected.
     */
    private void populateSubAccountCombo() {
        if (OESubAccountsData.isFeatureEnabled()) {
            SubAccount prev = (SubAccount) subAccountCombo.getSelectedItem();
            subAccountCombo.removeActionListener(subAccountListener);
            subAccountCombo.removeAllItems();

            List<SubAccount> list = OESubAccountsData.getSubAccountListWithBlank();
            // The list returned by getSubAccountListWithBlank must accept add, because the
            // placeholder is inserted into it.
            list.add(USE_DEFAULTS_INDEX, useDefaultsSubAccount);

            if (list != null && list.size() > 0) {
                for (SubAccount item : list) {
                    subAccountCombo.addItem(item);
                }
            }
            subAccountCombo.setSelectedIndex(0);


            if (prev != null) {
                subAccountCombo.setSelectedItem(prev);
            }
            subAccountCombo.addActionListener(subAccountListener);
        }
    }

    /**
     * The memo is written only while its field is enabled, which is when the sub-account feature
     * is off, and only when it is non-empty after trimming. The sub-account is written only for a
     * real selection other than the placeholder. A "none" sub-account is written as an empty
     * string, which setDefaultValues maps back to index 1.
     */
    public void saveSubAccountAndMemo(OrderAttributes attributes) {
        if (supportsSubAccountAndMemo) {
            if (memoTF.isEnabled()) {
                String memo = memoTF.getText();
                if (memo != null) {
                    memo = memo.trim();
                    if (!memo.isEmpty()) {
                        attributes.put(new StringAttribute(883, memo));
                    }
                }
            }

            if (OESubAccountsData.isFeatureEnabled()) {
                int index = subAccountCombo.getSelectedIndex();
                if (index != -1 && index != USE_DEFAULTS_INDEX) {
                    SubAccount subAccount = (SubAccount) subAccountCombo.getSelectedItem();
                    if (subAccount != null) {
                        if (!subAccount.isNoneSubAccount()) {
                            attributes.put(new StringAttribute(1327, subAccount.getSystemKey()));
                        } else {
                            attributes.put(new StringAttribute(1327, ""));
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the panel alone in a 440 by 600 frame. If the Windows look and feel cannot be set, the
     * exception is ignored and the current look and feel stays.
     */
    public static void main(String[] args) {
        try {
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        } catch (Exception e) {
        }
        JFrame frame = new JFrame();
        OrderActionCreateDefaultSettings multipleActionSetupPanel = new OrderActionCreateDefaultSettings(
                null,
                null,
                null,
                true,
                false,
                false);

        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(multipleActionSetupPanel, BorderLayout.CENTER);
        frame.setSize(440, 600);
        frame.setVisible(true);
    }

}
