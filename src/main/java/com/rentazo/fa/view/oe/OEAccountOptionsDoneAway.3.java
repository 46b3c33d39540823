package com.rentazo.fa.view.oe;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.BlotterCodes;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OCDataReceivedListener;
import com.rentazo.fa.data.oc.OptionDataRefreshListener;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.DoneAwayLangBundle;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.action.ClearingBrokerPanel;
import com.rentazo.fa.view.action.PluginParentPanelInterface;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.oe.currencies.CurrencyComboBox;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.oe.renderers.AccountRenderer;
import com.rentazo.resources.ResourceHandler;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Date;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class OEAccountOptionsDoneAway extends NDialog implements OCDataReceivedListener, OptionDataRefreshListener,
		OEAccountDoneAwayInterface, PluginParentPanelInterface {
	private static final ResourceHandler doneAwayBundle = Resource.getResource(DoneAwayLangBundle.class);
	private static final String OPEN_STRING = doneAwayBundle.getString("AODA_Open");
	private static final String CLOSE_STRING = doneAwayBundle.getString("AODA_Close");
	private static final String BUY_SELL = doneAwayBundle.getString("DoneAway_BuySell");
	private static final String ORDER_SIZE = doneAwayBundle.getString("DoneAway_OrderSize");
	private static final String FILL_SIZE = doneAwayBundle.getString("DoneAway_FillSize");
	private static final String FILL_SIZE_BY = doneAwayBundle.getString("DoneAway_FillSize.bypass");
	private static final String PRICE = doneAwayBundle.getString("DoneAway_Price");
	private static final String DEST = doneAwayBundle.getString("DoneAway_Destination");
	private static final String VALID_FROM = doneAwayBundle.getString("DoneAway_ValidFrom");
	private static final String COMMISSION = doneAwayBundle.getString("DoneAway_Commission");
	private static final String OTHER_FEE = doneAwayBundle.getString("DoneAway_OtherFee");
	private static final String ACCOUNT = doneAwayBundle.getString("DoneAway_Account");
	private static final String BLOTTER = doneAwayBundle.getString("BlotterCodeComboBox_label");
	private static final String CURRENCY = doneAwayBundle.getString("CurrencyComboBox_label");
	private static final String AODA_POS = doneAwayBundle.getString("AODA_Position");
	/**
	 * The format is shared statically by every instance and is used both for the cents field and
	 * its initial "0" text.
	 */
	private static final StrictRoundDecimalFormat centsTextFormat = new StrictRoundDecimalFormat();
	private final CellConstraints cell = new CellConstraints();

	// DoneAway combobox elements and related stuff.
	private final NJComboBox<String> sideComboBox = new NJComboBox<>();

	private final SizeIncrementEditor incOrderSize = new SizeIncrementEditor();

	private final SizeIncrementEditor incFillSize = new SizeIncrementEditor();

	/**
	 * Up to nine fractional digits and no grouping. For example, 12345.5 shows as "12345.5" and
	 * 2.000000001 keeps all its digits.
	 */
	private final NumberField incPrice = new NumberField(new DecimalFormat("0.#########"));

	private final NJComboBox<String> destinationComboBox = new NJComboBox<>();

	// Boolean checkBox if user wants to clear open orders when done away.
	private final JCheckBox clearOrderCheckbox = new JCheckBox(
			doneAwayBundle.getString("DoneAway_Clear"));

	// Reference ID field.
	private final RefIDComboBox refIDCB = new RefIDComboBox();

	private final AccountComboBox accountComboBox = new AccountComboBox(false);

	// DoneAway radio button elements and related stuff.
	private final JRadioButton cashRadio = new JRadioButton(
			doneAwayBundle.getString("DoneAway_Cash"));

	private final JRadioButton marginRadio = new JRadioButton(
			doneAwayBundle.getString("DoneAway_Margin"));

	// Calendar button elements and related stuff.
	private final JButton dateButton = new JButton(
			doneAwayBundle.getString("DoneAway_Date"));

	// Commision panel elements and related stuff.
	private final JRadioButton centsRadio = new JRadioButton(
			doneAwayBundle.getString("OptionsDoneAway_Cents"));

	private final JRadioButton flatRateRadio = new JRadioButton(
			doneAwayBundle.getString("DoneAway_FlatRate"));

	private final JRadioButton basisPointsRadio = new JRadioButton(
			doneAwayBundle.getString("DoneAway_BasisPoints"));

	private final NumberField centsText = new NumberField(centsTextFormat);

	private final JTextField totalCommText = new JTextField("0");

	private final NumberField otherFeeText = new NumberField(priceFormat);

	private final NJComboBox<String> positionComboBox = new NJComboBox<>();

	private final CurrencyComboBox currencyComboBox = new CurrencyComboBox();

	/**
	 * toArray copies the codes when the field is initialized, so codes added later do not appear
	 * in this combo.
	 */
	private final NJComboBox<String> blotterCodeComboBox = new NJComboBox<>(
			BlotterCodes.getCodes().toArray(new String[0]));

	private NJComboBox subAccountComboBox = null;

	private JTextField memoTextField = null;

	private JTextField customText1TextField = null;
	private JTextField customText2TextField = null;
	private JTextField customText3TextField = null;

	private Date orderDate = new Date();

	private SymbolData subscribedSymbolData = null;

	private OEAccountDoneAway.MODE currentMode;

	private boolean ignoreOrderSizeChange = false;

	private boolean allowPartialFills = false;

	private boolean orderSizeIsSet = false;

	protected ClearingBrokerPanel clearingBrokerPanel;

	/**
	 * Builds the whole form. currentMode is read here, so set it before this runs; while it is
	 * still null the form is treated as non-EDIT. The default ref ID likewise comes from
	 * subscribedSymbolData as it stands at this point.
	 */
	private JPanel getDoneAwayBasePanel() {
		final JLabel sideLabel = new JLabel(BUY_SELL, SwingConstants.TRAILING);
		final JLabel sizeLabel = new JLabel(ORDER_SIZE, SwingConstants.TRAILING);
		final JLabel fillSizeLabel = new JLabel(FILL_SIZE, SwingConstants.TRAILING);
		final JLabel priceLabel = new JLabel(PRICE, SwingConstants.TRAILING);
		final JLabel destinationLabel = new JLabel(DEST, SwingConstants.TRAILING);
		final JLabel refIDLabel = new JLabel("Ref. ID:", SwingConstants.TRAILING);
		final JLabel dateLabel = new JLabel(VALID_FROM, SwingConstants.TRAILING);
		final JLabel totalCommLabel = new JLabel(COMMISSION, SwingConstants.TRAILING);
		final JLabel otherFeeLabel = new JLabel(OTHER_FEE, SwingConstants.TRAILING);
		final JLabel accountLabel = new JLabel(ACCOUNT, SwingConstants.TRAILING);
		final JLabel blotterCodeLabel = new JLabel(BLOTTER, SwingConstants.TRAILING);
		final JLabel currencyLabel = new JLabel(CURRENCY, SwingConstants.TRAILING);
		final JLabel positionLabel = new JLabel(AODA_POS, SwingConstants.TRAILING);
		final JLabel commissionLabel = new JLabel("Commission/Fees:", SwingConstants.TRAILING);

		this.sideComboBox.addItem(OrderEntryStrings.BOUGHT_STRING);
		this.sideComboBox.addItem(OrderEntryStrings.SOLD_STRING);
		this.positionComboBox.addItem(OPEN_STRING);
		this.positionComboBox.addItem(CLOSE_STRING);
		// Editable, so a destination not in the list can be typed in.
		this.destinationComboBox.setEditable(true);

		initDestColorRenderer();
		addDoneAwayDests();

		this.accountComboBox.setRenderer(new AccountRenderer());
		this.accountComboBox.setData(OEServerConnection.getAccountCollection().getAccountList());
		// Editable, so an account not in the list can be typed in.
		this.accountComboBox.setEditable(true);

		this.incOrderSize.setValue(Integer.valueOf(0));
		// The cap of Integer.MAX_VALUE keeps both sizes within the int range that getInteger reads
		// back.
		this.incOrderSize.setMaximum((double) Integer.MAX_VALUE);
		this.incOrderSize.setMinimum(0.0);
		this.incOrderSize.setLotSizeSpinning(true);
		this.incOrderSize.setIncrement(getSelectedOptionSymbolData());

		this.incFillSize.setValue(Integer.valueOf(0));
		this.incFillSize.setMaximum((double) Integer.MAX_VALUE);
		this.incFillSize.setMinimum(0.0);
		this.incFillSize.setLotSizeSpinning(true);
		this.incFillSize.setIncrement(getSelectedOptionSymbolData());

		// Set the default ref ID.
		OrderEntryDefaults defaults = OESettingsData.getDefaults(false);
		String defaultRefIDString = OESettingsData.getRefID(this.subscribedSymbolData);
		this.refIDCB.setSelectedItem(defaultRefIDString);
		boolean refIDEditable = defaults.getBooleanProperty(null, "oe.key.refrence.id.allow.edit.cb", false);
		this.refIDCB.setEditable(refIDEditable);

		// Whether fill size is editable comes from the preference. When the preference is absent,
		// the default follows the company brand.
		this.allowPartialFills = defaults.getBooleanProperty(null, "preference.defaults.doneAway.show.fillSize", CompanyBrand.isSAC());
		this.incFillSize.setEnabled(this.allowPartialFills);

		String toolTip = FILL_SIZE_BY;
		this.incFillSize.setToolTipText(toolTip);

		// Currency defaults to the one registered under "usd_key".
		Currency usCurrency = Currencies.getCurrencyByID("usd_key");
		this.currencyComboBox.setSelectedCurrency(usCurrency.getID());

		DateFormat df = DateFormat.getDateInstance();

		// The button shows the order date, which defaults to the moment the dialog was created, in
		// the default locale's date style.
		this.dateButton.setText(df.format(this.orderDate));

		///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		//
		// Initialize Account Type
		//
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(this.marginRadio);
		buttonGroup.add(this.cashRadio);
		// New entries default to a cash account.
		this.cashRadio.setSelected(true);

		///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		//
		// Initialize Clear Orders Checkbox
		//
		this.clearOrderCheckbox.setSelected(false);
		this.clearOrderCheckbox.setEnabled(true);

		// The preference supplies the checkbox default only for new entries. In EDIT mode the
		// checkbox stays unchecked here.
		if (this.currentMode != OEAccountDoneAway.MODE.EDIT) {
			boolean clearOrderDefault = defaults.getBooleanProperty(null, "preference.defaults.doneAway.clearOrders", CompanyBrand.isSAC());
			this.clearOrderCheckbox.setSelected(clearOrderDefault);
		}

		// This runs after the preference default, so a server that cannot clear done-aways
		// overrides it. The box is then disabled and forced unchecked. With no connected message
		// the preference value stands.
		OEConnected oeConnect = OEServerConnection.getConnectedMessage();
		if (oeConnect != null) {
			boolean canClear = oeConnect.canClearDoneAway();
			this.clearOrderCheckbox.setEnabled(canClear);
			if (!canClear) {
				this.clearOrderCheckbox.setSelected(false);
			}
		}

		// For this brand an edited done-away can never change the clear-orders choice.
		if ((CompanyBrand.isSAC()) && (this.currentMode == OEAccountDoneAway.MODE.EDIT)) {
			this.clearOrderCheckbox.setEnabled(false);
		}

		// Only one commission basis can be selected at a time.
		ButtonGroup commissionGroup = new ButtonGroup();
		commissionGroup.add(this.flatRateRadio);
		commissionGroup.add(this.centsRadio);
		commissionGroup.add(this.basisPointsRadio);

		// Commision panel elements and related stuff.
		this.centsText.setText(centsTextFormat.format(0L));
		// The total is display-only. It is recomputed by adjustTotalCommission from the cents
		// field.
		this.totalCommText.setEnabled(false);

		this.incOrderSize.setColumns(8);
		this.incFillSize.setColumns(8);
		this.incPrice.setColumns(8);
		// Prototype values fix combo widths regardless of content: 10 characters for most combos,
		// 15 for destination and account.
		this.refIDCB.setPrototypeDisplayValue("NNNNNNNNNN");
		this.centsText.setColumns(8);
		this.totalCommText.setColumns(8);
		this.otherFeeText.setColumns(8);

		this.sideComboBox.setPrototypeDisplayValue("NNNNNNNNNN");
		this.positionComboBox.setPrototypeDisplayValue("NNNNNNNNNN");
		this.blotterCodeComboBox.setPrototypeDisplayValue("NNNNNNNNNN");
		this.destinationComboBox.setPrototypeDisplayValue("NNNNNNNNNNNNNNN");
		this.accountComboBox.setPrototypeDisplayValue("NNNNNNNNNNNNNNN");

		initRadioOrCheckBox(this.marginRadio);
		initRadioOrCheckBox(this.cashRadio);
		initRadioOrCheckBox(this.flatRateRadio);
		initRadioOrCheckBox(this.centsRadio);
		initRadioOrCheckBox(this.basisPointsRadio);

		// Must come before the layout code below, which places the clearing broker widgets only
		// when clearingBrokerPanel is non-null.
		createClearingBrokerPanel();

		//
		// Now create main panels and lay it out.
		//
		JPanel accountTypePanel = new JPanel(new FormLayout("5px, default", "default, 2dlu, default"));

		accountTypePanel.add(this.cashRadio, this.cell.xy(2, 1));

		accountTypePanel.add(this.marginRadio, this.cell.xy(2, 3));

		accountTypePanel.setBorder(ViewDefaults.getTitleBorder(null));

		// Rows 1, 3 and 5 hold the three rate choices, row 7 the divider, row 9 the total and row
		// 11 the other fee. The 1px rows are gaps.
		JPanel commissionPanel = new JPanel(new FormLayout("5px, left:default, 2dlu, fill:default:grow, 5px", "default, 1px, default, 1px, default, 2dlu, default, 1px, default, 2dlu, default, 2px"));

		Insets leftInsets = new Insets(0, 4, 0, 0);
		// cell is reused for every add, and its insets stay in effect until reassigned.
		this.cell.insets = leftInsets;
		commissionPanel.add(this.flatRateRadio, this.cell.xy(2, 1));

		commissionPanel.add(this.centsRadio, this.cell.xy(2, 3));

		commissionPanel.add(this.centsText, this.cell.xy(4, 3));

		commissionPanel.add(this.basisPointsRadio, this.cell.xy(2, 5));

		Insets bottomInsets = new Insets(0, 0, 4, 0);
		this.cell.insets = bottomInsets;

		// Resets the shared insets so the divider and every top-panel cell get no offset.
		Insets defaultInsets = new Insets(0, 0, 0, 0);
		this.cell.insets = defaultInsets;
		commissionPanel.add(new Divider(), this.cell.xyw(2, 7, 3));

		commissionPanel.add(totalCommLabel, this.cell.xy(2, 9, "R,C"));

		commissionPanel.add(this.totalCommText, this.cell.xy(4, 9));

		commissionPanel.add(otherFeeLabel, this.cell.xy(2, 11, "R,C"));

		commissionPanel.add(this.otherFeeText, this.cell.xy(4, 11));

		commissionPanel.setBorder(ViewDefaults.getTitleBorder(null));

		// With feature 103 the layout gets 26 rows instead of 19. Rows 21, 23 and 25 hold the
		// sub-account, memo, custom texts and clearing broker. Without the feature, the clearing
		// broker sits on row 18.
		FormLayout topLayout = null;
		if (!UserData.getMasterUser().isFeatureEnabled(103)) {
			topLayout = new FormLayout("right:default, 5dlu, fill:200px:grow, 10dlu, default, 5dlu, fill:210px:grow, 4dlu", "2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu,default, 5dlu, default, 5dlu, default, 2dlu, default, 9dlu");
		} else {
			topLayout = new FormLayout("right:default, 5dlu, fill:200px:grow, 10dlu, default, 5dlu, fill:210px:grow, 4dlu", "2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 5dlu, default, 5dlu, default, 2dlu, default, 10dlu, 5dlu,default, 2dlu, default, 2dlu, default, 2dlu");
		}
		// Grouping makes both label columns (1, 5) one width and both field columns (3, 7)
		// another, so the two halves line up.
		topLayout.setColumnGroups(new int[][]{{1, 5}, {3, 7}});

		new JLabel("    ");

		JPanel topPanel = new JPanel(topLayout);

		topPanel.add(sideLabel, this.cell.xy(1, 2));
		topPanel.add(this.sideComboBox, this.cell.xy(3, 2));

		topPanel.add(positionLabel, this.cell.xy(1, 4));
		topPanel.add(this.positionComboBox, this.cell.xy(3, 4));

		topPanel.add(destinationLabel, this.cell.xy(1, 6));
		topPanel.add(this.destinationComboBox, this.cell.xy(3, 6));

		topPanel.add(accountLabel, this.cell.xy(1, 8));
		topPanel.add(this.accountComboBox, this.cell.xy(3, 8));

		topPanel.add(refIDLabel, this.cell.xy(1, 10));
		topPanel.add(this.refIDCB, this.cell.xy(3, 10));

		topPanel.add(dateLabel, this.cell.xy(1, 12));
		topPanel.add(this.dateButton, this.cell.xy(3, 12));

		topPanel.add(this.clearOrderCheckbox, this.cell.xy(3, 14));

		topPanel.add(accountTypePanel, this.cell.xy(3, 16));

		topPanel.add(sizeLabel, this.cell.xy(5, 2));
		topPanel.add(this.incOrderSize, this.cell.xy(7, 2));

		topPanel.add(fillSizeLabel, this.cell.xy(5, 4));
		topPanel.add(this.incFillSize, this.cell.xy(7, 4));

		topPanel.add(priceLabel, this.cell.xy(5, 6));
		topPanel.add(this.incPrice, this.cell.xy(7, 6));

		topPanel.add(currencyLabel, this.cell.xy(5, 8));
		topPanel.add(this.currencyComboBox, this.cell.xy(7, 8));

		topPanel.add(blotterCodeLabel, this.cell.xy(5, 10));
		topPanel.add(this.blotterCodeComboBox, this.cell.xy(7, 10));

		topPanel.add(commissionLabel, this.cell.xy(5, 12));
		// The commission panel spans rows 12 to 19 and columns 7 to 8. It sits beside the date,
		// clear-orders and account-type rows.
		topPanel.add(commissionPanel, this.cell.xywh(7, 12, 2, 8));

		if (UserData.getMasterUser().isFeatureEnabled(103)) {

			// subAccountComboBox, memoTextField and the custom text fields start out null and are
			// expected to be created here before they are added to the panel.
			initSubAccount();
			JLabel subAccountLabel = new JLabel(doneAwayBundle.getString("DoneAway_SubAccount"), SwingConstants.TRAILING);
			JLabel memoLabel = new JLabel(doneAwayBundle.getString("DoneAway_Memo"), SwingConstants.TRAILING);
			JLabel customText1Label = new JLabel(doneAwayBundle.getString("DoneAway_CustomText1"), SwingConstants.TRAILING);
			JLabel customText2Label = new JLabel(doneAwayBundle.getString("DoneAway_CustomText2"), SwingConstants.TRAILING);
			JLabel customText3Label = new JLabel(doneAwayBundle.getString("DoneAway_CustomText3"), SwingConstants.TRAILING);

			topPanel.add(subAccountLabel, this.cell.xy(1, 21));
			topPanel.add(this.subAccountComboBox, this.cell.xy(3, 21));

			topPanel.add(memoLabel, this.cell.xy(1, 23));
			topPanel.add(this.memoTextField, this.cell.xy(3, 23));

			// The clearing broker row needs both the feature flag and a created panel.
			if ((FeatureData.useClearingBroker()) && (this.clearingBrokerPanel != null)) {
				topPanel.add(this.clearingBrokerPanel.getClearingBrokerLabel(), this.cell.xy(1, 25));
				topPanel.add(this.clearingBrokerPanel.getClearingBrokerComboBox(), this.cell.xy(3, 25));
			}

			topPanel.add(customText1Label, this.cell.xy(5, 21));
			topPanel.add(this.customText1TextField, this.cell.xy(7, 21));

			topPanel.add(customText2Label, this.cell.xy(5, 23));
			topPanel.add(this.customText2TextField, this.cell.xy(7, 23));

			topPanel.add(customText3Label, this.cell.xy(5, 25));
			topPanel.add(this.customText3TextField, this.cell.xy(7, 25));
		} else if ((FeatureData.useClearingBroker()) && (this.clearingBrokerPanel != null)) {
			topPanel.add(this.clearingBrokerPanel.getClearingBrokerLabel(), this.cell.xy(1, 18));
			topPanel.add(this.clearingBrokerPanel.getClearingBrokerComboBox(), this.cell.xy(3, 18));
		}

		///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		//
		// Register listeners.
		//
		this.accountComboBox.addActionListener(ev -> {
			// An account change notifies plugins, reruns the destination handling and then
			// refreshes the ref ID choices for the newly selected account.
			notifyPlugins(new AutoPluginActionEvent(this.accountComboBox, 2, this.accountComboBox.getSelectedItem()));

			destinationComboxActionPerformed();

			this.refIDCB.updateDefaultRefIDList(this.accountComboBox.getSelectedAccount(), true);
		});

		// Plugins receive the side as the boxed int from getSide, not the combo text.
		this.sideComboBox.addActionListener(ev -> notifyPlugins(new AutoPluginActionEvent(this.sideComboBox, 17, Integer.valueOf(getSide()))));

		this.currencyComboBox.addActionListener(evt -> {
			Object selection = this.currencyComboBox.getSelectedItem();
			// The tooltip mirrors the selected currency and is cleared when nothing is selected.
			if (selection != null)
				this.currencyComboBox.setToolTipText(selection.toString());
			else {
				this.currencyComboBox.setToolTipText(null);
			}
		});

		// While ignoreOrderSizeChange is set, order-size model changes skip
		// orderSizeChangedCheckValid, so the size can be written without triggering validation.
		this.incOrderSize.getModel().addChangeListener(ev -> {
			if (this.ignoreOrderSizeChange) {
				return;
			}
			orderSizeChangedCheckValid();
		});

		this.incFillSize.getModel().addChangeListener(ev -> incFillSizeChanged());

		// Commits on every key release so the fill-size model follows the typing rather than
		// waiting for focus loss or Enter.
		this.incFillSize.getTextField().addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				try {
					// The caret position and text length are captured before commitEdit, which may
					// reformat the text. setFillSizeCaretPosition then uses them to put the caret
					// back in place.
					int origPos = OEAccountOptionsDoneAway.this.incFillSize.getTextField().getCaretPosition();
					int origLen = OEAccountOptionsDoneAway.this.incFillSize.getTextField().getText().length();
					OEAccountOptionsDoneAway.this.incFillSize.commitEdit();
					OEAccountOptionsDoneAway.this.setFillSizeCaretPosition(origPos, origLen);
				} catch (ParseException pe) {
					// Unparseable text is left as typed and the caret goes to the end. The OK
					// button state is refreshed in both cases.
					OEAccountOptionsDoneAway.this.setFillSizeCaretAtEnd();
				}
				OEAccountOptionsDoneAway.this.updateOKButtonState();
			}
		});

		this.incFillSize.getTextField().addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				// Whether an order size has been entered is sampled on entry to and exit from the
				// fill field. A size of 0 counts as not set.
				OEAccountOptionsDoneAway.this.orderSizeIsSet = (OEAccountOptionsDoneAway.this.incOrderSize.getInteger() != 0);
			}

			public void focusLost(FocusEvent e) {
				OEAccountOptionsDoneAway.this.orderSizeIsSet = (OEAccountOptionsDoneAway.this.incOrderSize.getInteger() != 0);
				// An emptied fill field is written back as 0 when it loses focus, so it never
				// stays blank.
				if (OEAccountOptionsDoneAway.this.incFillSize.getTextField().getText().length() == 0)
					OEAccountOptionsDoneAway.this.setFillSize(0);
			}
		});

		this.incPrice.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				OEAccountOptionsDoneAway.this.updateOKButtonState();
			}
		});

		// The total is recomputed on focus loss as well as on key release, so a value pasted or
		// changed without a key release is still picked up.
		this.centsText.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				OEAccountOptionsDoneAway.this.adjustTotalCommission();
			}
		});

		this.centsText.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				OEAccountOptionsDoneAway.this.adjustTotalCommission();
			}
		});

		this.destinationComboBox.addActionListener(evt -> destinationComboxActionPerformed());

		this.flatRateRadio.addActionListener(evt -> flatRateRadioActionPerformed());

		this.centsRadio.addActionListener(evt -> centsRadioActionPerformed());

		this.dateButton.addActionListener(new OEAccountDoneAwayCalendarAction(this));

		this.basisPointsRadio.addActionListener(evt -> basisPointsRadioActionPerformed());

		// Must follow the listener registration above so that the click runs
		// flatRateRadioActionPerformed and applies flat-rate mode as the starting commission
		// state. Calling setSelected instead would fire no action event.
		this.flatRateRadio.doClick();

		// No action event has fired for the initial destination or account yet, so the destination
		// handling is run once by hand to match the starting selection.
		destinationComboxActionPerformed();

		//
		// add the panel to the rest.
		//
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBorder(ViewDefaults.getTitleBorder(""));

		panel.add(topPanel);

		return panel;
	}
}
