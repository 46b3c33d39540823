/*
 * Splits one order's quantity across several account rows (legs), each an AllocateLegPanel created
 * with this panel as its owner. The constructors copy the order message. init then reads server
 * and user feature flags, builds the header row, the scrolling two-part legs grid and the totals
 * bar, and creates the first legs. The public recalculation methods keep the totals, the allocated
 * label and the View and Confirm buttons in step with the legs. A settle date is fetched
 * asynchronously and tracked by request id. Confirm runs sendAllocations, which validates and then
 * asks the legs for their allocation messages in two passes; dispose cancels the date request and
 * detaches listeners.
 */
package com.rentazo.allocationBunching.view;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.allocationBunching.ABConstants;
import com.rentazo.allocationBunching.AllocateTradeFeebackProvider;
import com.rentazo.allocationBunching.AllocateTradeFrame;
import com.rentazo.allocationBunching.SettlementDateUtil;
import com.rentazo.allocationBunching.ViewAllocatedTradesFrame;
import com.rentazo.allocationBunching.data.commission.ABCommissionInfo;
import com.rentazo.allocationBunching.data.commission.ABCommissionMap;
import com.rentazo.allocationBunching.resources.AllocationBunchingBundle;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldExchange;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.ImageBundle;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.AlgoParamTimeButton;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.common.ui.NeboToggleButton;
import com.rentazo.fa.view.common.ui.UIResourceFactory;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.Scrollable;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Used by the AllocateTradeFrame, this panel is used to display (and enter data for) the account allocation.
 */
public class AllocateAccountPanel extends JPanel implements Observer {

	/**
	 * Strings from the shared application bundle: the verification prompt and the yes/no answer
	 * that sendAllocations writes to StringOut when the user is asked to confirm an
	 * under-allocation.
	 */
	private static final ResourceHandler resources = Resource.getResource(IdeaLinkBundle.class);
	private static final String USER_VERIFICATION_PROMPT = resources.getResourceString("USER_VERIFICATION_Prompt");
	private static final String USER_VERIFICATION_RESPONSE = resources.getResourceString("USER_VERIFICATION_Response");
	private static final String YES_STR = resources.getResourceString("Yes_Str");
	private static final String NO_STR = resources.getResourceString("No_Str");

	/**
	 * Second handler for this module's own bundle; every column heading, warning and button label
	 * below is resolved through it once, when the class loads.
	 */
	private static ResourceHandler resourceHandler = ResourceManager.getResourceHandler(AllocationBunchingBundle.class,
			IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	/**
	 * Image bundle handed to UIResourceFactory to build the expander toggle's "moreLess" icons.
	 */
	private static ResourceHandler imageHandler = Resource.getResource(ImageBundle.class);

	private static final String CURRENCY = resourceHandler.getResourceString("CurrencyLabel");
	private static final String AMOUNT = resourceHandler.getResourceString("AmountLabel");

	private static final String NUM_ALLOCATIONS = resourceHandler.getResourceString("AAP_NumAllocations");
	private static final String UNALLOCATED_SHARES = resourceHandler.getResourceString("AAP_UnallocatedShares");
	private static final String SETTLE_DATE = resourceHandler.getResourceString("AAP_SettleDate");
	private static final String ALLOC_METHOD = resourceHandler.getResourceString("AAP_AllocMethod");

	private static final String ACCOUNT_LABEL = resourceHandler.getResourceString("AccountColumn");
	private static final String CUSTOMER_ACCOUNT_LABEL = resourceHandler.getResourceString("CustomerAccountColumn");
	private static final String PERCENT_LABEL = resourceHandler.getResourceString("PercentColumn");
	private static final String PAY_REP_LABEL = resourceHandler.getResourceString("PayRepColumn");
	private static final String SHARES_LABEL = resourceHandler.getResourceString("SharesColumn");
	private static final String AVERAGE_PRICE_LABEL = resourceHandler.getResourceString("AveragePriceColumn");
	private static final String EXEC_CURRENCY = resourceHandler.getResourceString("ExecCurrencyLabel");
	private static final String ACCOUNT_TYPE_LABEL = resourceHandler.getResourceString("AcctTypeColumn");
	private static final String SOLICITED_LABEL = resourceHandler.getResourceString("SolicColumn");
	private static final String DISCRETIONARY_LABEL = resourceHandler.getResourceString("DiscrColumn");
	/**
	 * Not localised; the heading and the matching leg column appear only when the
	 * ShowAllocateRefID system property parses as true (see showRefId).
	 */
	private static final String REF_ID_LABEL = "Ref. ID";

	private static final String SETTLE_CURRENCY = resourceHandler.getResourceString("SettleCurrencyLabel");
	private static final String FX_RATE_LABEL = resourceHandler.getResourceString("FxRateLabel");

	private static final String COMMISSIONS_LABEL = resourceHandler.getResourceString("CommissionsLabel");
	private static final String NO_COMMISSION_FEES = resourceHandler.getResourceString("NoCommissionFeesLabel");
	private static final String NONE_LABEL = resourceHandler.getResourceString("NoneLabel");
	private static final String CENTS_SHARE_LABEL = resourceHandler.getResourceString("CentsPerShareColumn");
	private static final String BASIS_POINTS_LABEL = resourceHandler.getResourceString("BasisPointsColumn");
	private static final String FLAT_FEE_LABEL = resourceHandler.getResourceString("FlatFeeColumn");
	/**
	 * The commission amount and flat-fee currency headings reuse the generic Amount and Currency
	 * strings, as do the fee headings below, so one translation serves all of those columns.
	 */
	private static final String COMMISSION_AMOUNT = AMOUNT;
	private static final String FLAT_CURRENCY = CURRENCY;

	private static final String OTHER_FEES_LABEL = resourceHandler.getResourceString("OtherColumn");
	private static final String FEE_TYPE_LABEL = resourceHandler.getResourceString("FeeTypeLabel");
	private static final String FEE_AMOUNT = AMOUNT;
	private static final String FEE_CURRENCY = CURRENCY;

	private static final String SETTLE_TOTALS = resourceHandler.getResourceString("SettleTotals");
	private static final String COMM_PLUS_FEES = resourceHandler.getResourceString("CommPlusFees");
	private static final String GROSS_VALUE = resourceHandler.getResourceString("GrossValueLabel");
	private static final String NET_MONEY = resourceHandler.getResourceString("NetMoneyLabel");

	private static final String TRAILER_LABEL = resourceHandler.getResourceString("TrailerColumn");
	private static final String DESCRIPTION_LABEL = resourceHandler.getResourceString("DescriptionColumn");
	private static final String ALLOC_NOTES_LABEL = resourceHandler.getResourceString("AllocNotes");
	private static final String IAP_NOTES_LABEL = resourceHandler.getResourceString("IAPNotes");

	private static final String TOTALS_LABEL = resourceHandler.getResourceString("AAP_TotalsLabel");
	private static final String OVER_ALLOCATED_LABEL = resourceHandler.getResourceString("ATF_OverAllocated");
	private static final String UNDER_ALLOCATED_LABEL = resourceHandler.getResourceString("ATF_UnderAllocated");
	private static final String FULLY_ALLOCATED_LABEL = resourceHandler.getResourceString("ATF_FullyAllocated");

	private static final String UNDER_ALLOCATED_WARNING = resourceHandler.getResourceString("Warning_UnderAllocated");
	private static final String ZERO_ALLOCATED_WARNING = resourceHandler.getResourceString("Warning_Zero");
	private static final String TOO_MANY_ORDERS = resourceHandler.getResourceString("Warning_TooManyOrders");
	/**
	 * Both warnings are public. AVG_PRICE_WARNING is shown by validateAllLegs and
	 * AVG_PRICE_AMOUNT_WARNING by sendAllocations when isLegalAveragePrice fails.
	 */
	public static final String AVG_PRICE_WARNING = resourceHandler.getResourceString("ATF_AvgPriceMessage");
	public static final String AVG_PRICE_AMOUNT_WARNING = resourceHandler.getResourceString("Warning_AveragePrice");

	private static final String VIEW_BUTTONLABEL = resourceHandler.getResourceString("AAP_ViewButtonLabel");
	private static final String VIEW_IAP_BLOCK_LABEL = resourceHandler.getResourceString("AAP_ViewIAPBlockButtonLabel");

	/**
	 * Default text for the confirm button; init replaces it with SEND_TO_IAP_LABEL when the panel
	 * is built for IAP.
	 */
	public static final String CONFIRM_BUTTONLABEL = resourceHandler.getResourceString("AAP_ConfirmButtonLabel");
	private static final String SEND_TO_IAP_LABEL = resourceHandler.getResourceString("AAP_SentToIAP");

	private static final boolean DEBUG_DISPLAY = false;

	/**
	 * Caps the viewport height that ScrollableJPanel reports. With a 20 px row and 15 legs the
	 * viewport asks for 200 px (10 rows) and the rest scrolls.
	 */
	private static final int MAX_VISIBLE_LEG_PANELS = 10;

	/**
	 * Thickness of the matte lines under the three section headings and on the left edge of the
	 * right-hand legs panel.
	 */
	private static final int LABEL_UNDERLINE_WIDTH = 2;

	private static final Color DIVIDER_COLOR = new Color(160, 180, 200);

	/**
	 * Static, so it is shared by every panel; used only for the quantity in the trade summary,
	 * where 12500 prints as "12,500".
	 */
	private static DecimalFormat formatQty = new DecimalFormat("#,###");
	/**
	 * Static format with two to four decimals. 1.5 prints as "1.50" and 1.23456 as "1.2346"; it is
	 * passed only to dollarDiffField.
	 */
	private static DecimalFormat formatDouble = new DecimalFormat();

	/**
	 * Each panel has its own avgPriceFormat. initAveragePricePrecisionFormat calls applyPattern on
	 * it, so a panel's precision applies to that panel only, including the totals field built from it.
	 */
	private DecimalFormat avgPriceFormat = new DecimalFormat();

	static {
		formatDouble.setMaximumFractionDigits(4);
		formatDouble.setMinimumFractionDigits(2);
	}

	{
		avgPriceFormat.setMaximumFractionDigits(8);
		avgPriceFormat.setMinimumFractionDigits(2);
	}

	/**
	 * Constructor
	 */

	public AllocateAccountPanel(AllocateTradeFeebackProvider parent, OEMessage message, int unallocShares) {
		// Delegates to the five-argument constructor with change mode off and no font. That
		// constructor never sets isIAP, so a panel built this way is never an IAP panel.
		this(parent, message, unallocShares, false, null);
	}

	/**
	 * Differs from the five-argument form only in setting isIAP. It must be set before init,
	 * because init uses it to relabel the buttons, pick the leg constructor and choose the header
	 * and row columns.
	 */
	public AllocateAccountPanel(AllocateTradeFeebackProvider parent, OEMessage message, int unallocShares,
			boolean isChangeMode, boolean isIAP, Font preferredFont) {
		// All instance field initializers, including the components declared near the end of the
		// class, have already run at this point. That is why init can use the spinner, buttons,
		// legPanelList and accountsListener.
		this.changeMode = isChangeMode;
		this.preferredFont = preferredFont;
		this.isIAP = isIAP;
		parentFrame = parent;

		if (message != null) {
			// init and most helpers read originalMessage without a null check, so a non-null
			// message is a precondition for building the panel.
			originalMessage = message.deepCopy();
		}

		// The quantity the legs divide. The totals fields, the allocated label and the percentages
		// are all measured against it.
		unallocatedQty = unallocShares;

		if (preferredFont != null) {
			// Applies the font to what exists now. Leg rows are added later, so appendLegToLayout
			// reapplies preferredFont to the legs panel after each row.
			View.changeFontStatic(this, preferredFont);
		}

		// get the symbol allocated view
		if (parentFrame instanceof AllocateTradeFrame) {
			// Only an AllocateTradeFrame parent supplies the symbol table. With any other parent
			// symAllocView stays null, so no observer or table listener is registered and table
			// clicks never scroll to a leg.
			symAllocView = ((AllocateTradeFrame) parentFrame).getSymbolAllocatedView();
		}

		// Builds components and the initial legs. It must precede the status check and button rule
		// below, which act on the legs and buttons init creates.
		init();

		if (accountsListener != null) {
			// Asks the accounts observable to re-check the legs now that they exist. If this panel
			// is registered as an observer, update() may then set the buttons.
			accountsListener.checkAccountStatus();
		}

		// For futures and futures spreads with the allocation-method feature on, previews are not
		// offered. enableAllocateButtons and update() apply the same rule again, because both
		// otherwise set viewButton from their argument.
		if (allocMethodSupported && isFutureOrFutureSpread()) {
			viewButton.setEnabled(false);
		}

		// Starts collapsed. setExpanded either clicks the toggle or calls refreshExpanded
		// directly, and both paths hide the right-hand columns and resize the parent through
		// packWidth.
		setExpanded(false);
	}

	/**
	 * Constructor
	 */
	public AllocateAccountPanel(AllocateTradeFeebackProvider parent, OEMessage message, int unallocShares,
			boolean isChangeMode, Font preferredFont) {
		this.changeMode = isChangeMode;
		this.preferredFont = preferredFont;
		parentFrame = parent;

		if (message != null) {
			originalMessage = message.deepCopy();
		}

		unallocatedQty = unallocShares;
		if (preferredFont != null) {
			View.changeFontStatic(this, preferredFont);
		}
		// get the symbol allocated view
		if (parentFrame instanceof AllocateTradeFrame) {
			symAllocView = ((AllocateTradeFrame) parentFrame).getSymbolAllocatedView();
		}

		init();

		if (accountsListener != null) {
			accountsListener.checkAccountStatus();
		}

		if (allocMethodSupported && isFutureOrFutureSpread()) {
			viewButton.setEnabled(false);
		}

		setExpanded(false);
	}

	/**
	 * Overridden so the per-leg row height follows the panel font.
	 */
	public void setFont(Font font) {
		super.setFont(font);

		changeFontRowHeight(font);
	}

	private void changeFontRowHeight(Font font) {
		// The null check matters because JPanel's own constructor can call setFont while
		// installing look-and-feel defaults, before dummyTextField has been assigned.
		if (dummyTextField != null  &&  font != null) {
			dummyTextField.setFont(font);
			// The row height is the preferred height of a plain text field in the new font. New
			// row specs in appendLegToLayout and the scroll increments use it; existing rows keep
			// their old height until the layout is rebuilt.
			rowHeightPerLeg = dummyTextField.getPreferredSize().height;
		}
	}

	protected void init() {
		// Without a connection message the four server flags keep their false defaults, so the
		// No-commission column is hidden, under-allocation is allowed, and average-price override
		// and show-all-accounts are off.
		OEConnected oeConnection = OEServerConnection.getConnectedMessage();
		if (oeConnection != null) {
			// The permission bit read here decides whether the No-commission column and per-leg
			// check box are laid out.
			allowNoCommission = oeConnection.allows(2251799813685248L);
			forceTotalAllocation = oeConnection.isForceTotalAllocation();
			showAllAccounts = oeConnection.isShowAllAccounts();
			overrideAvgPrice = oeConnection.canOverrideAveragePrice();
		}

		// Feature flags of the master user. They decide whether settle/fee/commission currency and
		// FX columns appear, whether the notes column exists and whether the allocation method
		// selector is shown and honoured.
		enableCurrencyChoosing = UserData.getMasterUser().isFeatureEnabled(81);

		allocNotesSupported = UserData.getMasterUser().isFeatureEnabled(85);

		allocMethodSupported = UserData.getMasterUser().isFeatureEnabled(86);

		// IAP panels relabel the two buttons. The leg rows and headers also switch to the IAP
		// variant below and in the layout code.
		if (isIAP) {
			confirmButton.setText(SEND_TO_IAP_LABEL);
			viewButton.setText(VIEW_IAP_BLOCK_LABEL);
		}

		// When the security-type field is absent, getSecurityType returns 3, so basis points stay
		// enabled.
		int securityType = getSecurityType();
		// basis points are not used for futures (1) and futures spreads (4)
		useBasisPoints = !(securityType == 1 || securityType == 4);

		// Must precede initComponents. It applies the precision pattern to avgPriceFormat, which
		// the totals average-price field was built with, and it sets defaultAvgPrice, which that
		// field displays.
		setDefaultAveragePrice();

		initComponents();

		// get auto-calc disabled flag ( Entry Preferences > Allocation Bunching > Auto-calculate )
		boolean disableAutoCalculate = isDisableAutoCalculate();
		// Registers this panel with accountsListener and the symbol table before the legs are
		// created, so account status changes raised while building them reach update().
		addListeners();
		// numLegPanels starts at 1, the spinner's initial value, so a new panel opens with a
		// single leg holding the whole quantity.
		for (int legIndex = 0; legIndex < numLegPanels; legIndex++) {

			AllocateLegPanel legPanel = null;

			// note: this is a different one used for IAP
			if (!isIAP) {
				// Each leg gets the full unallocated quantity, the default price, the auto-calc
				// flag and its own index. The index is what scrollToSelectedAccount later matches
				// against a table row.
				legPanel = new AllocateLegPanel(this, this.parentFrame.getnpAccountList(), unallocatedQty,
						defaultAvgPrice, disableAutoCalculate, changeMode, originalMessage, legIndex, accountsListener);
			} else {
				legPanel = new AllocateLegPanel(this, this.parentFrame.getnpAccountList(), unallocatedQty,
						defaultAvgPrice, disableAutoCalculate, changeMode, originalMessage, legIndex, accountsListener,
						isIAP);

			}

			legPanelList.add(legPanel);
		}

		// The layout is built once, after all legs exist, because initLegPanelsLayout clears both
		// halves and re-appends every leg in list order.
		initLegPanelsLayout(legPanelList);

		// The summary and the total price read the legs and the message, so they come after the
		// legs are laid out.
		updateTradeSummary(originalMessage);
		setTotalAveragePrice();

		// No allocation message exists yet. The date therefore comes from the order's settle-date
		// field or, outside change mode, from a server request.
		initSettleDate(originalMessage, null);
	}

	public void dispose() {
		// compareAndSet lets only the first call do the cleanup, so calling dispose again has no
		// effect.
		if (disposed.compareAndSet(false, true)) {
			// The listener is marked canceled and the stored id cleared before the server request
			// is cancelled. A reply already in flight then fails both checks in
			// handleSettlementDateReply and cannot touch the button.
			long lastRequestID = currentSettlementDateRequest;
			currentSettlementDateRequest = 0;
			MySettlementDateListener lastListener = settlementDateListener;
			if (lastRequestID != 0) {
				if (lastListener != null) {
					lastListener.setCanceled();
				}
				SettlementDateUtil.cancelRequestSettlementDate(lastRequestID);
			}
			// With the listener gone, a later requestSettleDate still allocates an id but sends
			// nothing.
			settlementDateListener = null;
			removeListeners();
			for (AllocateLegPanel leg : legPanelList) {
				leg.dispose();
			}
		}
	}

	/**
	 * The table listener exists only when symAllocView does. removeListeners relies on that
	 * pairing to remove the same instance.
	 */
	private void addListeners() {
		if (symAllocView != null) {
			tableListener = new TableSelectionListener();
			// gather the accounts
			accountsListener.addObserver(this);
			symAllocView.getTableView().getSelectionModel().addListSelectionListener(tableListener);
		}
	}

	private void removeListeners() {
		if (symAllocView != null) {
			accountsListener.deleteObserver(this);
			symAllocView.getTableView().getSelectionModel().removeListSelectionListener(tableListener);
		}
	}

	/**
	 * Reloads the panel for a new allocation message without changing the number of legs. The legs
	 * get the new default price, the commission map and the quantity, and are then redistributed
	 * evenly unless auto-calculate is disabled.
	 */
	public void resetAccountPanel(OEMessage allocationMessage, ABCommissionMap abCommission) {

		int unallocShares = 0;
		OEFieldLong fieldLeaves = (OEFieldLong) allocationMessage.findField(36);
		if (fieldLeaves != null) {
			// A missing, zero or negative value in field 36 leaves the unallocated quantity at 0.
			if (fieldLeaves.getInteger() > 0) {
				unallocShares = fieldLeaves.getInteger();
			}
		}

		// Unlike the constructors, this keeps the caller's message reference rather than a
		// deepCopy.
		originalMessage = allocationMessage;
		unallocatedQty = unallocShares;
		unallocatedSharesField.setValue(unallocatedQty);

		// Recomputes precision, default price and dollar amount from the new message before the
		// legs are given the price.
		setDefaultAveragePrice();

		for (AllocateLegPanel legPanel : legPanelList) {

			legPanel.setAveragePriceDefault(defaultAvgPrice, true);
			legPanel.setCommissionMap(abCommission);
			legPanel.setUnallocatedQty(unallocatedQty);
		}

		// calculateLegAmounts also refreshes the total percent and shares fields and the allocated
		// label, which enables or disables the buttons.
		calculateLegAmounts();
		updateTradeSummary(originalMessage);
	}

	public void setLegsCurrency(String currencyCode) {
		for (AllocateLegPanel legPanel : legPanelList) {

			legPanel.setExecCurrency(currencyCode);
		}
	}

	public void initSettleDate(OEMessage orderMessage) {
		initSettleDate(orderMessage, null);
	}

	/**
	 * Initialize the settle date.
	 * <p>
	 * <ol>
	 * <li>Set restricted time by "Activate at" (order place time).
	 * <li>Set calendar value by "Settle date" from allocate message or order message.
	 * <li>If "Settle date" can not be found, set today as the start-up default.
	 * <li>If original value can not be found, request server for default value.
	 * </ol>
	 */
	public void initSettleDate(OEMessage orderMessage, OEMessage allocateMessage) {
		// Clears any minimum left from an earlier call, so a new order without a date-time is not
		// restricted by the previous order.
		settleDateButton.setRestrictCalendar(null, null);

		// 1. Set restricted time by "Activate at" (order place time).
		if (orderMessage != null) {
			OEFieldDateTime field = orderMessage.getDateTime();
			if (field != null) {
				GregorianCalendar calendar = new GregorianCalendar();
				// The order's date-time becomes the earliest date the button will accept.
				calendar.setTimeInMillis(field.getTime());
				// set minimum calendar
				settleDateButton.setRestrictCalendar(calendar, null);
			}
		}

		// Today, used when neither message carries a settle date.
		GregorianCalendar date = new GregorianCalendar();
		boolean needSettlementDate = true;

		// 2. Set calendar value by "Settle date" in allocate message
		if (allocateMessage != null) {
			OEFieldDateTime field = (OEFieldDateTime) allocateMessage.findField(1221);
			if (field != null) {
				long timestamp = field.getTime();
				date.setTimeInMillis(timestamp);
				needSettlementDate = false;
			}
		}

		// 3. If "Settle date" can not be found in allocate message, use
		// "Settle date" in order message
		if (needSettlementDate && orderMessage != null) {
			OEFieldDateTime field = (OEFieldDateTime) orderMessage.findField(1221);
			if (field != null) {
				long timestamp = field.getTime();
				date.setTimeInMillis(timestamp);
				needSettlementDate = false;
			}
		}

		// Shown immediately. When a server request follows, its reply later replaces this value
		// from the listener.
		settleDateButton.setCalendar(date);

		// 4. If "Settle date" can not be found to this time, request server for
		// default value.
		if (!changeMode && needSettlementDate) {
			requestSettleDate(orderMessage);
		}
	}

	/**
	 * Load settle date by "Settle date" in allocate message; mark the settle date button red if it is missing.
	 */
	private void loadSettleDate(OEMessage allocateMessage) {
		// initSettleDate already set the calendar from this field when present. It may also have
		// fallen back to the order's date or started a server request, yet the button is still
		// marked red below when the allocation itself has no date.
		initSettleDate(originalMessage, allocateMessage);

		GregorianCalendar date = null;
		OEFieldDateTime field = (OEFieldDateTime) allocateMessage.findField(1221);
		if (field != null) {
			long timestamp = field.getTime();
			date = new GregorianCalendar();
			date.setTimeInMillis(timestamp);
		}

		if (date != null) {
			settleDateButton.setCalendar(date);
		} else {
			settleDateButton.setForeground(Color.red);
		}
	}

	/**
	 * Use the original message to retrieve settle date from server. If request success, put result date into settle date
	 * button, otherwise set error foreground color on settle date button.
	 */
	private void requestSettleDate(OEMessage orderMessage) {
		// A request needs both the exchange field and the order date-time. Otherwise nothing is
		// sent and the button keeps its current date.
		if (orderMessage != null) {
			OEFieldLong exchangeField = (OEFieldLong) orderMessage.findField(29);
			if (exchangeField != null) {
				OEFieldDateTime dateTimeField = orderMessage.getDateTime();
				if (dateTimeField != null) {
					// cancel current request, if there is previous request has
					// not been response.
					long lastRequestID = currentSettlementDateRequest;
					// Clearing the id first means a reply to the old request, arriving before the
					// new id is stored, fails clearCurrentSettlementDateRequest and is dropped.
					currentSettlementDateRequest = 0;
					if (lastRequestID != 0) {
						SettlementDateUtil.cancelRequestSettlementDate(lastRequestID);
					}

					Long requestID = SettlementDateUtil.getRequestId();
					// Stored under the panel's lock, the same one
					// clearCurrentSettlementDateRequest takes, so the reply check sees either the
					// old id or the new one.
					synchronized (this) {
						currentSettlementDateRequest = requestID.longValue();
					}
					long timestamp = dateTimeField.getTime();
					// The listener is null only after dispose, and then no request goes out.
					if (settlementDateListener != null) {
						SettlementDateUtil.requestSettlementDate(requestID.longValue(), exchangeField.getInteger(),
								timestamp, settlementDateListener);
					}
				}
			}
		}
	}

	/**
	 * Claims a reply: it succeeds once for the outstanding id and then resets to 0, so a duplicate
	 * reply is also rejected. For example, with request 7 pending, a late reply for 6 returns
	 * false and is ignored.
	 */
	private synchronized boolean clearCurrentSettlementDateRequest(long requestId) {
		if (requestId != currentSettlementDateRequest) {
			return false;
		}
		currentSettlementDateRequest = 0;
		return true;
	}

	/**
	 * Reply handler owned by the panel. canceled is set by dispose so that replies arriving
	 * afterwards are ignored.
	 */
	private class MySettlementDateListener implements SettlementDateUtil.SettlementDateListener {
		private AtomicBoolean canceled = new AtomicBoolean(false);

		public void setCanceled() {
			canceled.set(true);
		}

		/**
		 * A reply counts only if the listener is not canceled and its id is the one still
		 * outstanding. The button is updated through invokeLater so Swing is touched only on the
		 * event dispatch thread.
		 */
		public void handleSettlementDateReply(SettlementDateUtil.SettlementDateData data) {
			if ((!canceled.get()) && clearCurrentSettlementDateRequest(data.getRequestId())) {

				long settlementDateTimestamp = data.getSettlementDate();
				// Success needs error code 0 and a positive timestamp. Any other reply leaves the
				// current date in place and turns the button text red.
				if (data.getErrorCode() == 0 && settlementDateTimestamp > 0) {
					final GregorianCalendar calendar = new GregorianCalendar();
					calendar.setTimeInMillis(settlementDateTimestamp);
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							settleDateButton.setCalendar(calendar);
						}
					});
				} else {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							settleDateButton.setForeground(Color.red);
						}
					});
				}
			}
		}
	}

	/**
	 * Applies an edited commission map to the legs. A null or empty map resets the whole panel to
	 * the original message instead.
	 */
	public void updateABCommissionMap(ABCommissionMap abCommission, String modificationType) {

		// if reference was cleared, reset to original commission settings
		if (null == abCommission || 0 == abCommission.getSize()) {
			resetAccountPanel(originalMessage, abCommission);
			return;
		}

		// Holds the map's lock while legs test and copy it, so the map cannot change through
		// another holder of the same lock mid-update.
		synchronized (abCommission) {
			// check to see if any existing leg panels are affected by this
			// update
			List<AllocateLegPanel> removeLegs = new ArrayList<AllocateLegPanel>();

			// Removal is deferred to a second list so that this index loop visits every leg.
			for (int i = 0; i < legPanelList.size(); i++) {
				AllocateLegPanel legPanel = legPanelList.get(i);

				// check reduced / removed account, delete leg if necessary
				if (legPanel.nonExistingAccountSelected(abCommission)) {
					removeLegs.add(legPanel);
				}

				// even if account is no longer listed, still update current
				// setting: may have been changed via commission manager
				legPanel.setCommissionMap(abCommission, false);
			}

			// Only when legs were dropped is the layout rebuilt and the spinner set to the new
			// count. Setting the spinner fires numAllocSpinnerChanged, whose adjustLegPanels finds
			// nothing to change but which redistributes the shares and clears previews before the
			// totals are recomputed.
			if (removeLegs.size() > 0) {
				// remove any non-existing accounts before recalc
				for (AllocateLegPanel leg : removeLegs) {
					legPanelList.remove(leg);
					leg.dispose();
				}

				initLegPanelsLayout(legPanelList);
				numAllocationsSpinner.setValue(legPanelList.size());
				recalculateTotals();
			}

		}// synchronized

	}

	/**
	 * Init up all components.
	 */
	private void initComponents() {

		// Colours are computed here rather than at declaration because they blend with the current
		// look-and-feel text background.
		TOTALS_FGCOLOR = new Color(0, 64, 128);
		TOTALS_BGCOLOR = LookAndFeelUtil.blendColor(AllocateLegBasePanel.TOTALS_BGCOLOR_DEFAULT, LAFSettings.getTextBgColor(), 0.75, 0.25);
		readOnlyLabelFg = LAFSettings.getReadOnlyLabelColor();

		JLabel numAllocLabel = new JLabel(NUM_ALLOCATIONS);

		JLabel unallocatedSharesLabel = new JLabel(UNALLOCATED_SHARES);

		JLabel settleDateLabel = new JLabel(SETTLE_DATE);

		JLabel allocMethodLabel = new JLabel(ALLOC_METHOD);

		// Leg count from 1 to 1000 in steps of 1, starting at numLegPanels.
		SpinnerNumberModel spinModel = new SpinnerNumberModel(1, 1, 1000, 1);
		spinModel.setValue(numLegPanels);
		numAllocationsSpinner.setModel(spinModel);
		NSwingUtils.setSpinnerEditorColumns(numAllocationsSpinner, 4);
		// Kept in a field so initializeLegPanels can detach it while it sets the spinner.
		numAllocationsSpinnerListener = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				numAllocSpinnerChanged(e);
			}
		};
		numAllocationsSpinner.addChangeListener(numAllocationsSpinnerListener);

		// Read-only display of the quantity being split; resetAccountPanel updates it.
		unallocatedSharesField.setValue(unallocatedQty);
		unallocatedSharesField.setEditable(false);
		unallocatedSharesField.setColumns(8);

		// Today is a placeholder until initSettleDate runs at the end of init.
		settleDateButton.setDateTimeMode(true, false);
		settleDateButton.setRestrictCalendar(null, null);
		settleDateButton.setValidateIsToday(false);
		settleDateButton.setCalendar(new GregorianCalendar());

		tradeSummaryLabel.setFontBold();
		tradeSummaryLabel.setForeground(readOnlyLabelFg);

		// allow the trade summary to shrink
		tradeSummaryLabel.setMinimumSize(new Dimension(0, 0));

		// Selecting a method makes every leg re-evaluate whether its average price field is
		// editable.
		methodComboBox.setModel(new DefaultComboBoxModel(ABConstants.methodStrings));
		methodComboBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					updateEnabledAvgPriceLegs();
				}
			}
		});
		methodComboBox.setMaximumRowCount(15);
		// Futures and spreads lose the average-price method unless the futures give-up feature is
		// on and the order is bunched.
		if (isFutureOrFutureSpread() && (!isFuturesAvgPricingOngiveUpAcctsEnabled() || !isBunched(originalMessage))) {
			methodComboBox.removeItem(ABConstants.AVGPRICE_METHOD);
		}

		// For futures exactly one pro-rata variant survives. A bunched or auto-bunched single
		// order keeps PRORATA_METHOD; otherwise, including when field 65325 is absent,
		// PRORATA_MANUAL is kept. The chosen item is selected before the other is removed.
		if (isFutureOrFutureSpread()) {
			OEField field = originalMessage.findField(65325);
			if (field != null) {
				String status = field.getDataAsString();
				if (status.equalsIgnoreCase("Bunched") || isAutoBunchedSingleOrder(originalMessage)) {
					methodComboBox.setSelectedItem(ABConstants.PRORATA_METHOD);
					methodComboBox.removeItem(ABConstants.PRORATA_MANUAL);
				} else {
					methodComboBox.setSelectedItem(ABConstants.PRORATA_MANUAL);
					methodComboBox.removeItem(ABConstants.PRORATA_METHOD);
				}
			} else {
				methodComboBox.setSelectedItem(ABConstants.PRORATA_MANUAL);
				methodComboBox.removeItem(ABConstants.PRORATA_METHOD);
			}
		} else {
			methodComboBox.setSelectedItem(ABConstants.AVGPRICE_METHOD);
		}

		// row panel for Number fields:
		JLabel dollarDiff = null;
		// Components go in even columns with fixed gaps between them. Column 15 is the only
		// growing column, so the trade summary takes the spare width and, with its zero minimum
		// size, is the first to shrink.
		JPanel numberAllocPanel = new JPanel(new FormLayout("5px, default, "
				+ "3px, default, 8dlu, default, 3px, default, 8dlu, " + "default, 3px, fill:[70px,default], default, 8dlu, "
				+ "left:default:grow, 3px, default, 3px, default, 3px", "default"));

		// IAP panels show neither the leg-count spinner nor the unallocated quantity, so the user
		// cannot change the leg count from this row.
		if (!isIAP) {
			numberAllocPanel.add(numAllocLabel, cell.xy(2, 1));
			numberAllocPanel.add(numAllocationsSpinner, cell.xy(4, 1));
			numberAllocPanel.add(unallocatedSharesLabel, cell.xy(6, 1));
			numberAllocPanel.add(unallocatedSharesField, cell.xy(8, 1));
		}
		numberAllocPanel.add(settleDateLabel, cell.xy(10, 1));
		numberAllocPanel.add(settleDateButton, cell.xy(12, 1, "F,F"));
		numberAllocPanel.add(tradeSummaryLabel, cell.xy(15, 1));

		// The method label and selector exist only with the allocation-method feature. Without it,
		// getAllocMethod ignores the combo and returns 1.
		if (allocMethodSupported) {
			numberAllocPanel.add(allocMethodLabel, cell.xy(17, 1));
			numberAllocPanel.add(methodComboBox, cell.xy(19, 1));
		}

		// create common labels
		// Commissions expandable section:-------------
		commissionsLabel.setBorder(BorderFactory.createMatteBorder(0, 0, LABEL_UNDERLINE_WIDTH, 0, DIVIDER_COLOR));
		otherFeesLabel.setBorder(BorderFactory.createMatteBorder(0, 0, LABEL_UNDERLINE_WIDTH, 0, DIVIDER_COLOR));
		settleTotalsLabel.setBorder(BorderFactory.createMatteBorder(0, 0, LABEL_UNDERLINE_WIDTH, 0, DIVIDER_COLOR));

		commissionsLabel.setHorizontalAlignment(SwingConstants.CENTER);
		otherFeesLabel.setHorizontalAlignment(SwingConstants.CENTER);
		settleTotalsLabel.setHorizontalAlignment(SwingConstants.CENTER);

		// Toggling the expander shows or hides the right-hand columns and resizes the parent.
		expanderButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refreshExpanded();
			}
		});

		// Kept out of keyboard traversal so Tab moves only through the leg fields.
		expanderButton.setFocusable(false);

		// Each leg is split across these two panels. The left holds the account, quantity and
		// price columns; the right holds currency, commissions, fees, totals and notes and is
		// visible only when expanded. Both always receive one row per leg, so the rows line up.
		mainLeftLegsPanel = new JPanel();
		mainRightLegsPanel = new JPanel();
		mainRightLegsPanel.setBorder(BorderFactory.createMatteBorder(0, LABEL_UNDERLINE_WIDTH, 0, 0, DIVIDER_COLOR));

		// Three columns: left legs, the expander button pinned to the top, and right legs.
		JPanel legRowsPanel = new JPanel(new FormLayout("default, default, default", "fill:default:grow"));

		legRowsPanel.add(mainLeftLegsPanel, cell.xy(1, 1));
		legRowsPanel.add(expanderButton, cell.xy(2, 1, "F,T"));
		legRowsPanel.add(mainRightLegsPanel, cell.xy(3, 1));

		// The grow row beneath the legs takes spare height, so the legs stay at the top of the
		// viewport.
		mainLegsPanel = new ScrollableJPanel(new FormLayout("2px, " + "fill:default:grow, " + "5px",
				"2px, " + "top:default, " + "5px:grow"));
		mainLegsPanel.add(legRowsPanel, cell.xy(2, 2));

		// refresh focus
		mainLegsPanel.setFocusTraversalPolicyProvider(true);
		// The custom policy walks focusList. refreshExpanded swaps it out while the right side is
		// hidden.
		mainLegsPanel.setFocusTraversalPolicy(travPolicy);

		mainLegsPanelScroll = new JScrollPane(mainLegsPanel) {
			public Dimension getPreferredSize() {
				return super.getPreferredSize();
			}
		};

		mainLegsPanelScroll.getViewport().setBackground(LAFSettings.getPanelBgColor());
		mainLegsPanelScroll.setName("scroller");
		mainLegsPanelScroll.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		mainLegsPanelScroll.setViewportBorder(BorderFactory.createEmptyBorder());
		mainLegsPanel.setBorder(BorderFactory.createEmptyBorder());

		// bottom panel for allocated totals, etc:
		allocatedLabel.setFontBold();
		allocatedLabel.setBorder(BorderFactory.createEmptyBorder(1, 3, 1, 3));
		JLabel totalsLabel = new JLabel(TOTALS_LABEL);

		totalPercentField.setHorizontalAlignment(SwingConstants.CENTER);
		totalPercentField.setEditable(false);
		// Starts at 100 percent of the full quantity held by the first leg; calculateLegAmounts
		// and recalculateTotals overwrite it.
		totalPercentField.setValue(100);
		totalPercentField.setColumns(8);
		totalPercentField.setBackground(TOTALS_BGCOLOR);
		totalPercentField.setForeground(TOTALS_FGCOLOR);

		totalSharesField.setHorizontalAlignment(SwingConstants.CENTER);
		totalSharesField.setEditable(false);
		totalSharesField.setValue(unallocatedQty);
		totalSharesField.setColumns(8);
		totalSharesField.setBackground(TOTALS_BGCOLOR);
		totalSharesField.setForeground(TOTALS_FGCOLOR);

		totalAveragePriceField.setHorizontalAlignment(SwingConstants.CENTER);
		totalAveragePriceField.setEditable(false);
		totalAveragePriceField.setValue(defaultAvgPrice);
		totalAveragePriceField.setColumns(8);
		totalAveragePriceField.setBackground(TOTALS_BGCOLOR);
		totalAveragePriceField.setForeground(TOTALS_FGCOLOR);

		viewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewButtonActionPerformed(e);
			}
		});

		confirmButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				confirmButtonActionPerformed(e);
			}
		});

		// The two grow gaps share spare width 30 to 70, so the View and Confirm buttons sit left
		// of the centre of the totals bar.
		JPanel bottomPanel = new JPanel(new FormLayout("5px, " + "fill:[112px, default], " + "6px, default, "
				+ "6px, default, " + "6px, default, " + "6px, default, " + "15px:grow(30), default, " + "6px, default, "
				+ "15px:grow(70)", "default"));

		bottomPanel.add(allocatedLabel, cell.xy(2, 1));
		bottomPanel.add(totalsLabel, cell.xy(4, 1));
		bottomPanel.add(totalPercentField, cell.xy(6, 1));
		bottomPanel.add(totalSharesField, cell.xy(8, 1));
		bottomPanel.add(totalAveragePriceField, cell.xy(10, 1));
		bottomPanel.add(viewButton, cell.xy(12, 1));
		bottomPanel.add(confirmButton, cell.xy(14, 1));

		// The header, the growing scroll pane and the totals bar, with 5 px gaps between them.
		setLayout(new FormLayout("fill:default:grow", "default, 5px, fill:default:grow, 5px, default"));

		add(numberAllocPanel, cell.xy(1, 1));
		add(mainLegsPanelScroll, cell.xy(1, 3));
		add(bottomPanel, cell.xy(1, 5));

		setBorder(ViewUtil.getTitleBorder(""));

		setComponentNames();
	}

	/**
	 * Fixed names so these components can be looked up by name.
	 */
	private void setComponentNames() {
		this.viewButton.setName("button.view");
		this.confirmButton.setName("button.confirm");
		this.numAllocationsSpinner.setName("spinner.num.allocations");
		// The cast holds because JSpinner installs a NumberEditor for a SpinnerNumberModel.
		JTextField jf = ((JSpinner.NumberEditor) numAllocationsSpinner.getEditor()).getTextField();
		jf.setName("spinner.textfield.num.allocations");
		this.unallocatedSharesField.setName("field.unallocated");
		this.dollarDiffField.setName("field.dollar.diff");
		this.totalPercentField.setName("field.total.percent");
		this.totalSharesField.setName("field.total.shares");
		this.totalAveragePriceField.setName("field.total.average.price");
		this.methodComboBox.setName("combobox.alloc.method");
		this.expanderButton.setName("button.expand");
	}

	/**
	 * Rebuilds the whole grid from the given legs: new layouts for both halves, the two header
	 * rows, then one appended row per leg. The focus order is rebuilt with it.
	 */
	private void initLegPanelsLayout(List<AllocateLegPanel> legList) {

		// update row height:
		rowHeightPerLeg = dummyTextField.getPreferredSize().height;

		mainLeftLegsPanel.removeAll();
		mainRightLegsPanel.removeAll();
		focusList.clear();

		int col;

		// Left-side component columns are the even ones, 2 to 22. Headings and leg fields both
		// fill them in the same sequence by stepping col by 2, so a hidden optional column such as
		// pay rep shifts every later column left.
		FormLayout leftLayout = new FormLayout("4px, "
				+ "center:[20px,default], 6px, default, 6px, default, "
				+ "6px, default, 6px, default, 6px, default, " +
				"6px, default, 6px, " + "center:default, 6px, " + "center:default, 6px, "
				+ "default, 6px, default, 3px");

		mainLeftLegsPanel.setLayout(leftLayout);

		// Right-side columns are fixed: 2 settle currency, 4 FX rate, 6 none, 8/10/12 commission
		// type radios, 14 amount, 16 currency, 18 to 22 other fee, 24 to 28 settlement totals, 30
		// trailer, 32 description, and 34 notes when supported. Columns for hidden features stay
		// empty.
		String rightLayoutString = "6px, " + "default, 6px, " + "default, 15px, " + "center:default, 8px, "
				+ "center:default, 8px, " + "center:default, 6px, "
				+ "center:default, 6px, "
				+ "default, 6px, " + "default, 15px, "
				+ "default, 6px, " + "default, 6px, " + "default, 15px, "
				+ "default, 6px, " + "default, 6px, " + "center:default, 15px, "
				+ "default, 6px, " + "default, 5px";
		if (allocNotesSupported) {
			rightLayoutString += ", default, 5px";
		}

		FormLayout rightLayout = new FormLayout(rightLayoutString);

		mainRightLegsPanel.setLayout(rightLayout);

		// add the initial rows:
		leftLayout.appendRow(RowSpec.decode("default"));
		leftLayout.appendRow(RowSpec.decode("default"));
		leftLayout.appendRow(RowSpec.decode("2px"));

		rightLayout.appendRow(RowSpec.decode("default"));
		rightLayout.appendRow(RowSpec.decode("default"));
		rightLayout.appendRow(RowSpec.decode("2px"));

		int topLabelRow = 1;
		int mainLabelRow = 2;

		// add labels:
		JLabel spacer = new JLabel(" ");
		// The 2 px bottom margin matches the underline on the right-hand section titles, keeping
		// the first row the same height on both sides.
		spacer.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));

		mainLeftLegsPanel.add(spacer, cell.xy(2, topLabelRow));
		col = 2;
		// IAP omits the "#" column and heads column 4 as the customer account.
		if (!isIAP) {
			mainLeftLegsPanel.add(new JLabel("#"), cell.xy(col, mainLabelRow));
			col += 2;
			mainLeftLegsPanel.add(new JLabel(ACCOUNT_LABEL), cell.xy(col, mainLabelRow));
			col += 2;
		} else {
			mainLeftLegsPanel.add(new JLabel(" "), cell.xy(col, mainLabelRow));
			col += 2;
			mainLeftLegsPanel.add(new JLabel(CUSTOMER_ACCOUNT_LABEL), cell.xy(col, mainLabelRow));
			col += 2;
		}

		if (payRepEnabled) {
			mainLeftLegsPanel.add(new JLabel(PAY_REP_LABEL), cell.xy(col, mainLabelRow));
			col += 2;
		}
		if (!isIAP) {
			mainLeftLegsPanel.add(new JLabel(PERCENT_LABEL), cell.xy(col, mainLabelRow));
			col += 2;
		}
		mainLeftLegsPanel.add(new JLabel(SHARES_LABEL), cell.xy(col, mainLabelRow));
		col += 2;
		mainLeftLegsPanel.add(new JLabel(AVERAGE_PRICE_LABEL), cell.xy(col, mainLabelRow));
		col += 2;
		mainLeftLegsPanel.add(new JLabel(EXEC_CURRENCY + " "), cell.xy(col, mainLabelRow));
		col += 2;
		mainLeftLegsPanel.add(new JLabel(ACCOUNT_TYPE_LABEL), cell.xy(col, mainLabelRow));
		col += 2;
		mainLeftLegsPanel.add(new JLabel(SOLICITED_LABEL), cell.xy(col, mainLabelRow));
		col += 2;
		mainLeftLegsPanel.add(new JLabel(DISCRETIONARY_LABEL), cell.xy(col, mainLabelRow));
		col += 2;
		if (showRefId) {
			mainLeftLegsPanel.add(new JLabel(REF_ID_LABEL), cell.xy(col, mainLabelRow));
			col += 2;
		}

		// right side:
		if (enableCurrencyChoosing) {
			mainRightLegsPanel.add(new JLabel(SETTLE_CURRENCY), cell.xy(2, mainLabelRow));
			mainRightLegsPanel.add(new JLabel(" " + FX_RATE_LABEL), cell.xy(4, mainLabelRow));
		}

		// The commissions title spans columns 6 to 16 (11 columns). The other-fees and
		// settlement-totals titles below span 18 to 22 and 24 to 28.
		mainRightLegsPanel.add(commissionsLabel, cell.xyw(6, topLabelRow, 11));
		if (allowNoCommission) {
			mainRightLegsPanel.add(new JLabel(NONE_LABEL), cell.xy(6, mainLabelRow));
		}
		mainRightLegsPanel.add(new JLabel(CENTS_SHARE_LABEL), cell.xy(8, mainLabelRow));
		if (useBasisPoints) {
			mainRightLegsPanel.add(new JLabel(BASIS_POINTS_LABEL), cell.xy(10, mainLabelRow));
		}
		mainRightLegsPanel.add(new JLabel(FLAT_FEE_LABEL), cell.xy(12, mainLabelRow));
		mainRightLegsPanel.add(new JLabel(COMMISSION_AMOUNT), cell.xy(14, mainLabelRow));
		if (enableCurrencyChoosing) {
			mainRightLegsPanel.add(new JLabel(FLAT_CURRENCY), cell.xy(16, mainLabelRow, "C,C"));
		}

		mainRightLegsPanel.add(otherFeesLabel, cell.xyw(18, topLabelRow, 5));
		mainRightLegsPanel.add(new JLabel(FEE_TYPE_LABEL), cell.xy(18, mainLabelRow));
		mainRightLegsPanel.add(new JLabel(FEE_AMOUNT), cell.xy(20, mainLabelRow));
		if (enableCurrencyChoosing) {
			mainRightLegsPanel.add(new JLabel(FEE_CURRENCY), cell.xy(22, mainLabelRow, "C,C"));
		}

		mainRightLegsPanel.add(settleTotalsLabel, cell.xyw(24, topLabelRow, 5));

		mainRightLegsPanel.add(new JLabel(GROSS_VALUE), cell.xy(24, mainLabelRow));
		mainRightLegsPanel.add(new JLabel(COMM_PLUS_FEES), cell.xy(26, mainLabelRow));
		mainRightLegsPanel.add(new JLabel(NET_MONEY), cell.xy(28, mainLabelRow));
		mainRightLegsPanel.add(new JLabel(TRAILER_LABEL), cell.xy(30, mainLabelRow));
		mainRightLegsPanel.add(new JLabel(DESCRIPTION_LABEL), cell.xy(32, mainLabelRow));
		if (allocNotesSupported) {
			if (!isIAP) {
				mainRightLegsPanel.add(new JLabel(ALLOC_NOTES_LABEL), cell.xy(34, mainLabelRow));
			} else {
				mainRightLegsPanel.add(new JLabel(IAP_NOTES_LABEL), cell.xy(34, mainLabelRow));
			}
		}

		for (AllocateLegPanel legPanel : legList) {
			appendLegToLayout(legPanel);
		}

		// Invalidating both halves and validating the parent's container makes the new rows take
		// effect.
		mainLeftLegsPanel.invalidate();
		mainRightLegsPanel.invalidate();
		parentFrame.getParentContainer().validate();
		repaint();
	}

	/**
	 * If newLegCount is greater, add a new row. If smaller, remove the row. Either way, revalidate, repaint.
	 */
	private void adjustLegPanels(int newLegCount) {
		int currentCount = legPanelList.size();

		// get auto-calc disabled flag ( Entry Preferences > Allocation Bunching >
		// Auto-calculate )
		boolean disableAutoCalculate = isDisableAutoCalculate();

		if (currentCount < newLegCount) {
			// add new leg panel(s):

			AllocateLegPanel legPanel;
			for (int j = currentCount; j < newLegCount; j++) {
				// New legs always use the non-IAP constructor. In IAP panels the spinner is not
				// laid out, so this path is reached only from other panels.
				legPanel = new AllocateLegPanel(this, this.parentFrame.getnpAccountList(), unallocatedQty,
						defaultAvgPrice, disableAutoCalculate, changeMode, originalMessage, j, accountsListener);

				legPanelList.add(legPanel);
				appendLegToLayout(legPanel);
			}
			// New legs start without an account, so the account status is re-checked.
			if (accountsListener != null) {
				accountsListener.checkAccountStatus();
			}
			mainLeftLegsPanel.invalidate();
			mainRightLegsPanel.invalidate();
			parentFrame.getParentContainer().validate();
			repaint();

		} else if (currentCount > newLegCount) {
			// remove leftover panels:
			AllocateLegPanel legPanel;
			// Removing from the end keeps the indices of the surviving legs unchanged.
			for (int row = currentCount - 1; row >= newLegCount; row--) {
				legPanel = legPanelList.remove(row);
				legPanel.dispose();
				focusList.clear();
				if (accountsListener != null) {
					// decrement the account list by the count
					accountsListener.removeAccount();
				}
			}
			// update the whole layout:
			initLegPanelsLayout(legPanelList);
			if (accountsListener != null) {
				accountsListener.checkAccountStatus();
			}
		}
	}

	/**
	 * Adds one leg as a new row in both halves and records its focusable fields in focusList in
	 * visual order, left side first. A null leg or one with no field components is skipped
	 * entirely.
	 */
	private void appendLegToLayout(AllocateLegPanel legPanel) {
		if (legPanel == null) {
			return;
		}
		HashMap<AllocateFieldEnum, Component> compMap = legPanel.getFieldComponentMap();
		if (compMap == null || compMap.size() == 0) {
			return;
		}
		Component comp = null;

		int col;
		FormLayout leftLayout = (FormLayout) mainLeftLegsPanel.getLayout();

		FormLayout rightLayout = (FormLayout) mainRightLegsPanel.getLayout();

		// add a new row
		leftLayout.appendRow(RowSpec.decode("fill:" + rowHeightPerLeg + "px:grow"));
		rightLayout.appendRow(RowSpec.decode("fill:" + rowHeightPerLeg + "px:grow"));

		int row = leftLayout.getRowCount();

		// left col fields:
		if (!isIAP) {
			// The leg number is a label column outside IAP and is never added to focusList.
			comp = compMap.get(AllocateFieldEnum.LEG_NUMBER);
			if (comp != null) {
				mainLeftLegsPanel.add(comp, cell.xy(2, row));
			}
		}

		comp = compMap.get(AllocateFieldEnum.ACCOUNT_FIELD);
		if (comp != null) {
			mainLeftLegsPanel.add(comp, cell.xy(4, row));

			focusList.add(comp);
		}

		// Column 6 follows the account column, matching where the header stepping continues.
		col = 6;
		if (payRepEnabled) {
			comp = compMap.get(AllocateFieldEnum.PAY_REP_FIELD);
			if (comp != null) {
				mainLeftLegsPanel.add(comp, cell.xy(col, row));

				focusList.add(comp);

				col += 2;
			}
		}
		if (!isIAP) {
			comp = compMap.get(AllocateFieldEnum.PERCENT_FIELD);
			if (comp != null) {
				mainLeftLegsPanel.add(comp, cell.xy(col, row));

				focusList.add(comp);

				col += 2;
			}
		}
		comp = compMap.get(AllocateFieldEnum.SHARES_FIELD);
		if (comp != null) {
			mainLeftLegsPanel.add(comp, cell.xy(col, row));

			focusList.add(comp);

			col += 2;
		}
		comp = compMap.get(AllocateFieldEnum.AVERAGE_PRICE_FIELD);
		if (comp != null) {
			mainLeftLegsPanel.add(comp, cell.xy(col, row));

			focusList.add(comp);

			col += 2;
		}
		comp = compMap.get(AllocateFieldEnum.EXECUTED_CURRENCY_FIELD);
		if (comp != null) {
			mainLeftLegsPanel.add(comp, cell.xy(col, row));

			focusList.add(comp);

			col += 2;
		}
		comp = compMap.get(AllocateFieldEnum.ACCOUNT_TYPE_FIELD);
		if (comp != null) {
			mainLeftLegsPanel.add(comp, cell.xy(col, row));

			focusList.add(comp);

			col += 2;
		}
		comp = compMap.get(AllocateFieldEnum.SOLICITED_FIELD);
		if (comp != null) {
			mainLeftLegsPanel.add(comp, cell.xy(col, row));

			focusList.add(comp);

			col += 2;
		}
		comp = compMap.get(AllocateFieldEnum.DISCRETIONARY_FIELD);
		if (comp != null) {
			mainLeftLegsPanel.add(comp, cell.xy(col, row));

			focusList.add(comp);

			col += 2;
		}

		// Ref. ID
		if (showRefId) {
			comp = compMap.get(AllocateFieldEnum.REF_ID_FIELD);
			if (comp != null) {
				mainLeftLegsPanel.add(comp, cell.xy(col, row));

				focusList.add(comp);

				col += 2;
			}
		}

		// right side
		row = rightLayout.getRowCount();

		if (enableCurrencyChoosing) {
			// SETTLE currency combo:
			comp = compMap.get(AllocateFieldEnum.SETTLE_CURRENCY_FIELD);
			if (comp != null) {
				mainRightLegsPanel.add(comp, cell.xy(2, row));

				focusList.add(comp);

			}
			// exchange rate:
			comp = compMap.get(AllocateFieldEnum.SETTLE_FX_RATE_FIELD);
			if (comp != null) {
				mainRightLegsPanel.add(comp, cell.xy(4, row));
				// When the FX rate cell is a panel, its children are listed individually so Tab
				// can land inside it.
				if (comp instanceof JPanel) {
					Component[] components = ((JPanel) comp).getComponents();
					for (int i = 0; i < components.length; i++) {
						focusList.add(components[i]);
					}
				} else
					focusList.add(comp);

			}
		}

		// right side COMMISSIONS:----------
		if (allowNoCommission) {
			// The none, cents, basis-point and flat-fee components are cast to AbstractButton to
			// set their tooltips, so the leg must supply buttons under these keys.
			comp = compMap.get(AllocateFieldEnum.NO_COMMISSION_FIELD);
			if (comp != null) {
				((AbstractButton) comp).setToolTipText(NO_COMMISSION_FEES);
				mainRightLegsPanel.add(comp, cell.xy(6, row, "C,C"));
				focusList.add(comp);
			}
		}
		comp = compMap.get(AllocateFieldEnum.CENTS_SHARE_RADIO);
		if (comp != null) {
			((AbstractButton) comp).setToolTipText(CENTS_SHARE_LABEL);
			mainRightLegsPanel.add(comp, cell.xy(8, row, "C,C"));
			focusList.add(comp);
		}
		if (useBasisPoints) {
			comp = compMap.get(AllocateFieldEnum.BASIS_POINTS_RADIO);
			if (comp != null) {
				((AbstractButton) comp).setToolTipText(BASIS_POINTS_LABEL);
				mainRightLegsPanel.add(comp, cell.xy(10, row, "C,C"));
				focusList.add(comp);
			}
		}
		comp = compMap.get(AllocateFieldEnum.FLAT_FEE_RADIO);
		if (comp != null) {
			((AbstractButton) comp).setToolTipText(FLAT_FEE_LABEL);
			mainRightLegsPanel.add(comp, cell.xy(12, row, "C,C"));
			focusList.add(comp);
		}
		// Panel to contain the commission amount fields
		JPanel commissionAmountPanel = new JPanel(new FormLayout("fill:default:grow", "fill:default:grow"));
		// The cents, basis-point and flat-fee amount fields all go into cell (1,1) of this one
		// panel, so they occupy the same spot in column 14.
		mainRightLegsPanel.add(commissionAmountPanel, cell.xy(14, row));

		// Cents per share amount field
		comp = compMap.get(AllocateFieldEnum.CENTS_SHARE_FIELD);
		if (comp != null) {
			commissionAmountPanel.add(comp, cell.xy(1, 1));
			focusList.add(comp);
		}
		if (useBasisPoints) {
			// Basis points amount field
			comp = compMap.get(AllocateFieldEnum.BASIS_POINTS_FIELD);
			if (comp != null) {
				commissionAmountPanel.add(comp, cell.xy(1, 1));
				focusList.add(comp);
			}
		}

		// Flat fee amount field
		comp = compMap.get(AllocateFieldEnum.FLAT_FEE_FIELD);
		if (comp != null) {
			commissionAmountPanel.add(comp, cell.xy(1, 1));
			focusList.add(comp);
		}

		if (enableCurrencyChoosing) {
			// Commission amount currency combo
			comp = compMap.get(AllocateFieldEnum.FLAT_FEE_CURRENCY_FIELD);
			if (comp != null) {
				mainRightLegsPanel.add(comp, cell.xy(16, row));
				focusList.add(comp);
			}
		}

		comp = compMap.get(AllocateFieldEnum.OTHER_FEE_TYPE_FIELD);
		if (comp != null) {
			mainRightLegsPanel.add(comp, cell.xy(18, row, "C,C"));
			focusList.add(comp);
		}

		// Panel to contain the other fee amount field and the other fee
		// calculator button
		JPanel feeFieldPanel = new JPanel(new FormLayout("fill:default:grow, default", "fill:18px:grow"));
		// Fee amount and calculator button share column 20. The amount stretches, the button keeps
		// its natural width, and the row is at least 18 px high.
		comp = compMap.get(AllocateFieldEnum.OTHER_FEE_AMOUNT_FIELD);
		if (comp != null) {
			feeFieldPanel.add(comp, cell.xy(1, 1));
			focusList.add(comp);
		}

		comp = compMap.get(AllocateFieldEnum.OTHER_FEE_CALCULATOR);
		if (comp != null) {
			feeFieldPanel.add(comp, cell.xy(2, 1));
			focusList.add(comp);
		}
		mainRightLegsPanel.add(feeFieldPanel, cell.xy(20, row));

		if (enableCurrencyChoosing) {
			// Other fee currency:
			comp = compMap.get(AllocateFieldEnum.OTHER_FEE_CURRENCY_FIELD);
			if (comp != null) {
				mainRightLegsPanel.add(comp, cell.xy(22, row));
				focusList.add(comp);
			}
		}

		// Settlement Totals:------
		comp = compMap.get(AllocateFieldEnum.VALUE_FIELD);
		// The value, commission-plus-fees and net money fields are placed but not added to
		// focusList, so Tab never stops on them.
		if (comp != null) {
			mainRightLegsPanel.add(comp, cell.xy(24, row));
		}
		comp = compMap.get(AllocateFieldEnum.TOTAL_COMMISSION_FIELD);
		if (comp != null) {
			mainRightLegsPanel.add(comp, cell.xy(26, row));
		}
		comp = compMap.get(AllocateFieldEnum.NET_MONEY_SETTLE_FIELD);
		if (comp != null) {
			mainRightLegsPanel.add(comp, cell.xy(28, row));
		}

		// Trailing fields:
		comp = compMap.get(AllocateFieldEnum.TRAILING_FIELD);
		if (comp != null) {
			mainRightLegsPanel.add(comp, cell.xy(30, row));
			focusList.add(comp);
		}

		comp = compMap.get(AllocateFieldEnum.DESCRIPTION_FIELD);
		if (comp != null) {
			mainRightLegsPanel.add(comp, cell.xy(32, row));
			focusList.add(comp);
		}

		// allocation session notes
		if (allocNotesSupported) {
			comp = compMap.get(AllocateFieldEnum.ALLOC_NOTES_FIELD);
			if (comp != null) {
				mainRightLegsPanel.add(comp, cell.xy(34, row));
				focusList.add(comp);
			}
		}

		// Reapplied after every row so newly added fields pick up the preferred font.
		if (preferredFont != null) {
			View.changeFontStatic(this.mainLegsPanel, this.preferredFont);
		}
	}

	/**
	 * Callback: number of leg panels changed.
	 * <p>
	 * If newLegCount is greater, add a new row. If smaller, remove the row. Either way, revalidate, repaint.
	 */
	private void numAllocSpinnerChanged(ChangeEvent e) {
		// Every change of the spinner resizes the list and then redistributes the quantity evenly.
		// Unless auto-calculate is disabled, manual share edits are replaced, and any previewed
		// trades are cleared.
		Number spinValue = (Number) numAllocationsSpinner.getValue();
		numLegPanels = spinValue.intValue();
		adjustLegPanels(numLegPanels);
		calculateLegAmounts();
		clearUnallocatedTrades();
	}

	public double avgPricePrecisionRound(double dValue) {
		// Rounds with the current format's maximum fraction digits, so after
		// initAveragePricePrecisionFormat it follows the order-default precision rather than the
		// initial 8.
		return Util.strictRound(dValue, avgPriceFormat.getMaximumFractionDigits());
	}

	/**
	 * Field 68 read as a double. 0 is returned when it is absent or of another type.
	 */
	private double getDefaultAveragePrice() {
		double priceValue = 0;
		OEField field = originalMessage.findField(68);
		if (field instanceof OEFieldDouble) {
			priceValue = ((OEFieldDouble) field).getDouble();
		}
		return priceValue;
	}

	/**
	 * Recomputes the precision, the default price and the whole-order dollar amount. When field 68
	 * is not a double, defaultAvgPrice and totalDollarAmount keep their previous values.
	 */
	private void setDefaultAveragePrice() {

		initAveragePricePrecisionFormat();
		OEField field = originalMessage.findField(68);
		if (field instanceof OEFieldDouble) {
			setTotalShares(unallocatedQty);
			defaultAvgPrice = getDefaultAveragePrice();
			// Shares are read back from the totals field just set. For example, 1000 shares at
			// 25.50 give totalDollarAmount 25500.
			totalDollarAmount = defaultAvgPrice * getTotalShares();
		}

	}

	protected GregorianCalendar getSettleDate() {
		return settleDateButton.getCalendar();
	}

	/**
	 * check if user can enable Currency choosing
	 */
	protected boolean isEnableCurrencyChoosing() {
		return enableCurrencyChoosing;
	}

	protected boolean canOverrideAveragePrice() {
		return overrideAvgPrice;
	}

	protected String getAveragePricePrecisionFormat() {
		return avgPricePrecisionFormat;
	}

	protected boolean showAllAccounts() {
		return showAllAccounts;
	}

	private boolean forceTotalAllocation() {
		return forceTotalAllocation;
	}

	/**
	 * Divide the whole Qty equally among the number of Legs, and calculate the percentage.
	 * <p>
	 * The first legs get one extra share each in the case that the whole Qty is not evenly divisible by the number
	 * of Legs.
	 */
	protected void calculateLegAmounts() {

		// get the number of leg panels from the list:
		int numPanels = legPanelList.size();
		// With no legs nothing is distributed and the totals show zero shares. Example:
		// 10 shares over 3 legs gives base 3 with 1 left over, so the legs get 4, 3 and 3, shown
		// as 40%, 30% and 30%.
		int baseQty = numPanels > 0 ? unallocatedQty / numPanels : 0;
		int leftoverQty = numPanels > 0 ? unallocatedQty % numPanels : 0;
		//
		int currentQty;
		double percentage;
		totalQty = 0;

		AllocateLegPanel legPanel;
		// With auto-calculate disabled the legs keep their own shares and only the totals and
		// label below are refreshed.
		boolean bDisabled = isDisableAutoCalculate();

		// for each leg, sum the total share qty:
		for (int j = 0; j < numPanels; j++) {

			legPanel = legPanelList.get(j);
			if (legPanel != null) {
				currentQty = 0;
				if (!bDisabled) {
					currentQty = baseQty;
					if (leftoverQty > 0) {
						currentQty++;
						leftoverQty--;
					}
					// leftover quantity is added to the first legs:
					percentage = ((double) currentQty / (double) unallocatedQty) * 100.0;

					legPanel.setNumShares(currentQty);
					legPanel.setPercentShares(percentage);
					// Redistribution also resets each leg's price to the order default, discarding
					// edited prices.
					legPanel.setAveragePriceDefault(defaultAvgPrice, true);
				} else {
					currentQty = legPanel.getNumShares();
				}

				totalQty += currentQty;
			}
		}

		// update for total values on bottom:
		double totalPercent = ((double) totalQty / (double) unallocatedQty) * 100.0;
		// For the 10-over-3 case the legs sum to 10 again, so the total shows 100 percent and the
		// label reads fully allocated.
		setTotalPercent(totalPercent);

		setTotalShares(totalQty);
		setAllocatedText(totalQty);
	}

	/**
	 * Reads the "disabled" flag of the "ab.general.autocalc" setting in the master user's first
	 * settings collection. It is false when there is no master user or no such setting.
	 */
	private boolean isDisableAutoCalculate() {
		boolean disable = false;
		DataSource userData = UserData.getMasterUser();
		if (userData != null) {
			SettingsCollection setColl = userData.getSettingsCollection(0);
			SettingsData settingsData = setColl.get("ab.general.autocalc");
			if (settingsData != null) {
				disable = settingsData.getBoolean("disabled", false);
			}
		}
		return disable;
	}

	/**
	 * Refreshes the totals price field and the average-price state from the legs. For example,
	 * legs of 100 at 10.00 and 300 at 10.20 against a default of 10.10 count as edited; the simple
	 * mean is 10.10, but the field ends on the weighted (1000 + 3060) / 400 = 10.15, which is kept
	 * in weightedAvgPrice.
	 */
	public void setTotalAveragePrice() {
		double totalAvgPrice = 0;
		double totalPrice = 0;
		double currentTotalShares = 0;
		// With no legs the dollar amount stays the whole order's, and neither the field nor
		// averagePriceEdited is touched.
		totalLegDollarAmount = totalDollarAmount;
		int numPanels = legPanelList.size();
		if (numPanels > 0) {

			totalLegDollarAmount = 0d;
			averagePriceEdited = false;

			AllocateLegPanel legPanel;
			double defaultAveragePrice = getDefaultAveragePrice();
			// Reset on every call, so an unedited set of legs leaves weightedAvgPrice equal to the
			// default price.
			weightedAvgPrice = defaultAveragePrice;

			for (int j = 0; j < numPanels; j++) {

				legPanel = legPanelList.get(j);
				if (legPanel != null) {

					double legPrice = legPanel.getLegAveragePrice();
					// Compared at 12 decimals, so a leg price that differs only beyond the
					// displayed precision still counts as edited.
					if (isAveragePriceEdited(legPrice, defaultAveragePrice)) {
						averagePriceEdited = true;
					}
					double legShares = legPanel.getNumShares();
					totalLegDollarAmount += (legPrice * legShares);
					totalPrice += legPrice;
					currentTotalShares += legShares;
				}
			}

			// When every leg price is 0 the field keeps its previous value.
			if (totalPrice != 0 && totalAveragePriceField != null) {
				totalAveragePriceField.setValue(defaultAveragePrice);

				if (averagePriceEdited) {
					totalAvgPrice = totalPrice / numPanels;
					totalAvgPrice = avgPricePrecisionRound(totalAvgPrice);
					totalAveragePriceField.setValue(totalAvgPrice);
				}

				if (averagePriceEdited && totalLegDollarAmount != 0 && currentTotalShares != 0) {
					weightedAvgPrice = totalLegDollarAmount / currentTotalShares;
					double weightedAvgPriceRounded = avgPricePrecisionRound(weightedAvgPrice);

					totalAveragePriceField.setValue(weightedAvgPriceRounded);
				}
			}
		}
	}

	/**
	 * Compares two prices after rounding both to the displayed precision; isLegalAveragePrice uses
	 * it.
	 */
	private boolean sameAvgPrice(double avgPrice1, double avgPrice2) {
		double avgPrice1b = Util.strictRound(avgPrice1, avgPriceFormat.getMaximumFractionDigits());
		double avgPrice2b = Util.strictRound(avgPrice2, avgPriceFormat.getMaximumFractionDigits());
		return avgPrice1b == avgPrice2b;
	}

	private boolean isAveragePriceEdited(double avgPrice1, double avgPrice2) {
		double avgPrice1b = Util.strictRound(avgPrice1, 12);
		double avgPrice2b = Util.strictRound(avgPrice2, 12);
		return avgPrice1b != avgPrice2b;
	}

	/**
	 * Recomputes the leg average without touching the fields. It prefers the share-weighted price
	 * and falls back to the plain mean of leg prices when the dollar sum or share sum is 0. It
	 * returns 0 with no legs or when all prices are 0, and it overwrites totalLegDollarAmount as
	 * it goes.
	 */
	private double getCurrentAverage() {
		double totalPrice = 0;
		double currentTotalShares = 0;
		totalLegDollarAmount = totalDollarAmount;
		if (legPanelList.isEmpty()) {
			return 0;
		}

		totalLegDollarAmount = 0d;
		for (AllocateLegPanel panel : legPanelList) {
			if (panel == null) {
				continue;
			}
			double legPrice = panel.getLegAveragePrice();
			double legShares = panel.getNumShares();
			totalLegDollarAmount += (legPrice * legShares);
			totalPrice += legPrice;
			currentTotalShares += legShares;
		}

		if (totalPrice == 0) {
			return 0;
		}
		if (totalLegDollarAmount != 0 && currentTotalShares != 0) {
			return totalLegDollarAmount / currentTotalShares;
		} else {
			return totalPrice / legPanelList.size();
		}
	}

	/**
	 * Expected price from field 68 of the original message, 0 when absent.
	 */
	private double getExpectedAverage() {
		if (originalMessage == null) {
			return 0;
		}
		OEFieldDouble field = originalMessage.getDouble(68);
		return field == null ? 0 : field.getDouble();
	}

	public void setTotalPercent(double percent) {
		if (totalPercentField != null) {
			totalPercentField.setValue(percent);
		}
	}

	public void setTotalShares(int shares) {
		if (totalSharesField != null) {
			totalSharesField.setValue(shares);
		}
	}

	/**
	 * The total is read back from the display field, so sendAllocations checks whatever the last
	 * recalculation wrote there. It is 0 when the field does not exist.
	 */
	public int getTotalShares() {
		int returnVal = 0;

		if (totalSharesField != null) {
			returnVal = totalSharesField.getInt();
		}

		return returnVal;
	}

	public int getFromAccount() {
		return parentFrame.getFromAccount();
	}

	/**
	 * Auto calculate the Qty among the legs from a specific index in the legs.
	 *
	 */
	public void recalculateQtyTotal(int legIndex) {

		// get the number of leg panels from the list:
		int numPanels = legPanelList.size();

		// refresh percentage:
		double newPercent;

		// Redistributes only the legs after the edited one, and only when there are at least two
		// legs and the edited leg is not the last. For example, with 100 shares and four legs
		// where legs 0 and 1 hold 30 and 25, 45 remain over 2 legs, giving 23 and 22. If nothing
		// remains, the later legs are set to 0.
		if (numPanels > 1) {
			if (legIndex + 1 < numPanels) {
				int newQty;
				int remainder;
				int remainingQty = unallocatedQty;

				// count down qty allocated from first leg up to and including the current leg:
				AllocateLegPanel legPanel;
				for (int i = 0; i < legIndex + 1; i++) {
					legPanel = legPanelList.get(i);
					remainingQty -= legPanel.getNumShares();
				}

				// recalculate remaining legs (starting at current index + 1)
				int remainingLegs = (numPanels - (legIndex + 1));
				newQty = 0;
				remainder = 0;
				if (remainingQty > 0) {
					newQty = remainingQty / remainingLegs;
					remainder = remainingQty % remainingLegs;
				}

				for (int i = legIndex + 1; i < numPanels; i++) {
					legPanel = legPanelList.get(i);
					if (remainder > 0) {
						remainder--;
						legPanel.setNumShares(newQty + 1);
					} else {
						legPanel.setNumShares(newQty);
					}
				}
			}
		}

		// recalculate all of the percent-values:
		for (int index = 0; index < numPanels; index++) {
			AllocateLegPanel legPanel = legPanelList.get(index);
			int size = legPanel.getNumShares();
			// Each leg computes its own percent from its share count.
			newPercent = legPanel.getPercentFromShares(size);
			legPanel.setPercentShares(newPercent);
		}
	}

	/**
	 * Auto calculate the Percent value from the Shares in all legs
	 *
	 */
	public void recalculatePercentage() {
		// get the number of leg panels from the list:
		int numPanels = legPanelList.size();

		// refresh percentage:
		double newPercent;

		// recalculate all of the percent-values:
		for (int index = 0; index < numPanels; index++) {
			// Recomputes only the percentages; shares and totals are left as they are.
			AllocateLegPanel legPanel = legPanelList.get(index);
			int size = legPanel.getNumShares();
			newPercent = legPanel.getPercentFromShares(size);
			legPanel.setPercentShares(newPercent);
		}

	}

	/**
	 * Calculates total values from the legs: QtyTotal, percent, ...
	 */
	public void recalculateTotals() {

		// get the number of leg panels from the list:
		int numPanels = legPanelList.size();

		// Sums the legs' shares as entered, without redistributing, then refreshes the percent and
		// shares fields and the allocated label.
		totalQty = 0;
		double totalPercent;
		AllocateLegPanel legPanel;

		for (int j = 0; j < numPanels; j++) {
			legPanel = legPanelList.get(j);
			if (legPanel != null) {
				totalQty += legPanel.getNumShares();
			}
		}

		// update for total values on bottom:
		totalPercent = ((double) totalQty / (double) unallocatedQty) * 100.0;
		setTotalPercent(totalPercent);

		setTotalShares(totalQty);
		setAllocatedText(totalQty);
	}

	/**
	 * Returns the quantity left over when the leg percentages add up to 100 while the shares do
	 * not; it returns 0 otherwise. The check uses exact double equality, so percentages that reach
	 * 100 only after rounding yield 0. If the legs hold more than the quantity, the result is
	 * negative.
	 */
	public int getModIf100Percent() {
		// get the number of leg panels from the list:
		int numPanels = legPanelList.size();

		int totalAllocated = 0;
		double totalPercent = 0.0;
		AllocateLegPanel legPanel;
		int remainder = 0;

		for (int j = 0; j < numPanels; j++) {
			legPanel = legPanelList.get(j);
			if (legPanel != null) {
				totalAllocated += legPanel.getNumShares();
				totalPercent += legPanel.getPercentShares();
			}
		}

		if (totalPercent == 100.0) {
			// shares left over although the percentages add up to 100
			remainder = unallocatedQty - totalAllocated;
		}
		return remainder;
	}

	/**
	 * Use the Totaled Qty value to display fully/over/under allocated message.
	 */
	protected void setAllocatedText(int totalQty) {
		// Three states against the unallocated quantity. With 1000 to split: 1000 is fully
		// allocated and the buttons are enabled; 1100 is over-allocated, on red, with the buttons
		// disabled; 900 is under-allocated, on blue, with the buttons enabled unless
		// forceTotalAllocation is set.
		Color fg1 = LAFSettings.getLabelFgColor();
		boolean bEnable = false;

		if (totalQty == unallocatedQty) {
			allocatedLabel.setText(FULLY_ALLOCATED_LABEL);

			allocatedLabel.setOpaque(false);
			allocatedLabel.setForeground(fg1);

			bEnable = true;
		} else if (totalQty > unallocatedQty) {
			allocatedLabel.setText(OVER_ALLOCATED_LABEL);

			allocatedLabel.setOpaque(true);
			allocatedLabel.setBackground(Color.red);
			allocatedLabel.setForeground(Color.white);
		} else {
			allocatedLabel.setText(UNDER_ALLOCATED_LABEL);

			allocatedLabel.setOpaque(true);
			allocatedLabel.setBackground(new Color(0, 64, 220));
			allocatedLabel.setForeground(Color.white);

			System.out.println("force total: " + forceTotalAllocation);

			bEnable = !forceTotalAllocation;
		}

		// to enable view/confirm buttons, intent is to validate if all accounts entered properly
		enableAllocateButtons(bEnable);
	}

	/**
	 * An edited leg price is accepted when currency choosing is on, when the rounded default
	 * equals the weighted price from the last setTotalAveragePrice, or when the expected price
	 * equals the live leg average at displayed precision. Unedited prices are always accepted.
	 */
	public boolean isLegalAveragePrice() {
		if (!averagePriceEdited) {
			return true;
		}
		if (enableCurrencyChoosing) {
			return true;
		}
		if (sameAvgPrice(defaultAvgPrice, weightedAvgPrice)) {
			return true;
		}
		// getCurrentAverage reads the legs directly, so this check does not depend on
		// setTotalAveragePrice having run since the last edit.
		return sameAvgPrice(getExpectedAverage(), getCurrentAverage());
	}

	/**
	 * Enable confirm/view button based upon 'enable' value.
	 */
	protected void enableAllocateButtons(boolean enable) {

		// enable confirm and view buttons when changes are made to allocation
		// panel
		confirmButton.setEnabled(enable);
		// The parent frame's own allocate buttons follow the same flag.
		this.parentFrame.enableAllocateButtons(enable);

		viewButton.setEnabled(enable);
		// Only when enabling is the account status re-checked. Through update() that check can
		// disable the buttons again.
		if (accountsListener != null  &&  enable) {
			accountsListener.checkAccountStatus();
		}

		// Applied last so the futures rule wins over the enable flag.
		if (allocMethodSupported && isFutureOrFutureSpread()) {
			viewButton.setEnabled(false);
		}
	}

	/**
	 * if there are unallocated trades, clear the trades from Symbol Allocation view
	 */
	public void clearUnallocatedTrades() {
		// Acts once per preview. The flag is raised by viewButtonActionPerformed and lowered here
		// after the parent clears the published trades.
		if (hasUnallocatedTrades == true) {
			// clear the trades
			parentFrame.clearUnallocatedTrades();
			hasUnallocatedTrades = false;
		}
	}

	/**
	 * Checks run in order: too many orders, nothing allocated, an unacceptable price, then
	 * under-allocation. The first failure shows a dialog and returns false before any leg is
	 * processed.
	 */
	public boolean sendAllocations() {
		int numShares = getTotalShares();
		OEFieldLong order_count_field = originalMessage.getLong(1394);
		// The order count read from field 1394 must not exceed 1000. The warning names the order
		// by the string in field 17, or a blank when that is absent.
		if (order_count_field != null && order_count_field.getLongInteger() > 1000) {
			String orderID = originalMessage.getString(17);
			String warningString = MessageFormat.format(TOO_MANY_ORDERS, ((orderID != null) ? orderID : " "),
					Long.toString(1000));
			JOptionPane.showMessageDialog(this, warningString, "Warning", JOptionPane.ERROR_MESSAGE);
			return false;
		} else if (numShares == 0) {
			JOptionPane.showMessageDialog(this, ZERO_ALLOCATED_WARNING, "Warning", JOptionPane.ERROR_MESSAGE);
			return false;
		} else if (!isLegalAveragePrice()) {
			JOptionPane.showMessageDialog(this, AVG_PRICE_AMOUNT_WARNING, "Warning", JOptionPane.ERROR_MESSAGE);
			return false;
		} else if (numShares < unallocatedQty) {
			if (forceTotalAllocation()) {
				int result = JOptionPane
						.showConfirmDialog(this, UNDER_ALLOCATED_WARNING, AllocateTradeFrame.ALLOCATE_TITLE, JOptionPane.YES_NO_OPTION);

				StringOut.println(USER_VERIFICATION_PROMPT + UNDER_ALLOCATED_WARNING);
				StringOut.println(USER_VERIFICATION_RESPONSE
						+ (JOptionPane.YES_OPTION == result ? YES_STR : NO_STR));
				if (JOptionPane.YES_OPTION != result) {
					return false;
				}
			}
		}

		// get the number of leg panels from the list:
		int numPanels = legPanelList.size();

		// determine allocation method for this session
		int allocationMethod = getAllocMethod();

		// Futures-specific check of the method and give-up accounts; the other checks above apply
		// to all security types.
		boolean allLegsValid = validateAllLegs(allocationMethod);

		if (!allLegsValid) {
			return false;
		}

		// loop through all legs, to prepare for object messages:
		AllocateLegPanel legPanel;
		OEMessage allocatedMessage;

		// Each leg receives its index, the count of legs from it to the end and the total, for
		// example 3, 2 and 1 remaining for indices 0, 1 and 2 of three legs. If any leg yields no
		// message here, the method stops before the second pass.
		for (int j = 0; j < numPanels; j++) {
			// first pass: temporary objects
			legPanel = legPanelList.get(j);
			if (legPanel != null) {
				allocatedMessage = legPanel.getAllocationInfo(originalMessage, this.parentFrame.getFromAccount(), false,
						j, (numPanels - j), numPanels, false, allocationMethod);

				if (null == allocatedMessage) {
					return false;
				}
			}

		}
		for (int j = 0; j < numPanels; j++) {
			// second pass: real objects
			legPanel = legPanelList.get(j);
			if (legPanel != null) {
				allocatedMessage = legPanel.getAllocationInfo(originalMessage, this.parentFrame.getFromAccount(), true,
						j, (numPanels - j), numPanels, true, allocationMethod);

				// return false when we could not find an account
				if (null == allocatedMessage) {
					return false;
				}
			}

		}

		return true;
	}

	/**
	 * Applies only to futures and spreads when the futures give-up feature is on. It rejects the
	 * average-price method (1) for a bunched order on an exchange without average pricing when a
	 * leg's account is a give-up account; the first such leg shows the warning and stops the scan.
	 */
	public boolean validateAllLegs(int allocationMethod) {
		boolean allLegsValid = true;
		int numPanels = legPanelList.size();

		if (isFuturesAvgPricingOngiveUpAcctsEnabled() && isFutureOrFutureSpread()) {

			for (int j = 0; j < numPanels; j++) {
				AllocateLegPanel legPanel = legPanelList.get(j);
				if (legPanel != null) {
					if (allocationMethod == 1
							&& isBunched(originalMessage)
							&& !isAveragePricingSupported(originalMessage)
							&& !accountIsNonGiveUp(legPanel)
							) {
						JOptionPane.showMessageDialog(this, AVG_PRICE_WARNING, "Warning", JOptionPane.ERROR_MESSAGE);
						allLegsValid = false;
						break;
					}
				}

			}
		}
		return allLegsValid;
	}

	/**
	 * Bunched either by the status text "Bunched" in field 65325, case-insensitive, or as an
	 * auto-bunched single order.
	 */
	public static boolean isBunched(OEMessage message) {
		return isBunchedOriginal(message) || isAutoBunchedSingleOrder(message);
	}

	private static boolean isBunchedOriginal(OEMessage message) {
		OEField field = message.findField(65325);
		if (field != null) {
			String status = field.getDataAsString();
			if (status != null && status.equalsIgnoreCase("Bunched")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True only when field 1772 is a boolean set to true and the order count in field 1394 is
	 * absent or at most 1. For example, a count of 3 gives false even when auto-bunched.
	 */
	public static boolean isAutoBunchedSingleOrder(OEMessage message) {
		boolean isSingleOrder = true;
		boolean isAutoBunched = false;
		OEField field = message.findField(1772);
		if (field instanceof OEFieldBoolean) {
			isAutoBunched = ((OEFieldBoolean) field).getBoolean();
		}
		Long count = message.getLongValue(1394);
		if (count != null && count.longValue() > 1L) {
			isSingleOrder = false;
		}
		return isAutoBunched && isSingleOrder;
	}

	/**
	 * Looks up the exchange code from field 29. It is false when the field or the code is unknown.
	 */
	public boolean isAveragePricingSupported(OEMessage message) {
		OEField exchange = message.findField(29);
		if (exchange != null) {
			int ex = exchange.getDataAsInt();
			ExchangeCode code = ExchangeCode.getExchangeCodeFromList(ex);
			if (code != null) {
				if (code.isAveragePricingSupported()) {
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * The selected item is taken to be an ABCommissionInfo. A leg with no combo or no selection
	 * counts as not non-give-up, so validateAllLegs can reject it.
	 */
	public boolean accountIsNonGiveUp(AllocateLegPanel legPanel) {
		JComboBox account = legPanel.getAccountCombo();
		if (account != null) {
			ABCommissionInfo info = (ABCommissionInfo) account.getSelectedItem();
			if (info != null) {
				if (!info.isGiveUpAccount()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Without the allocation-method feature the combo is ignored and the average-price method (1)
	 * is used.
	 */
	public int getAllocMethod() {
		int methodType = getMethodTypeFromString((String)methodComboBox.getSelectedItem());
		if (!this.allocMethodSupported) {
			methodType = 1;
		}
		return methodType;
	}

	/**
	 * Maps the method strings to 1 (average price), 2 (pro-rata) and 3 (manual pro-rata). Null or
	 * any other string gives 1.
	 */
	public static int getMethodTypeFromString(String methodTypeStr) {
		int methodType = 1;
		if (methodTypeStr != null) {
			if (ABConstants.AVGPRICE_METHOD.compareTo(methodTypeStr) == 0) {
				methodType = 1;
			} else if (ABConstants.PRORATA_METHOD.compareTo(methodTypeStr) == 0) {
				methodType = 2;
			} else if (ABConstants.PRORATA_MANUAL.compareTo(methodTypeStr) == 0) {
				methodType = 3;
			}
		}
		return methodType;
	}

	/**
	 * Inverse of getMethodTypeFromString. Any other number gives the average-price string, so a
	 * round trip of an unknown type yields 1.
	 */
	public static String getMethodStringFromType(int methodType) {
		String methodTypeStr = ABConstants.AVGPRICE_METHOD;
		switch (methodType) {
		case 1:
			methodTypeStr = ABConstants.AVGPRICE_METHOD;
			break;
		case 2:
			methodTypeStr = ABConstants.PRORATA_METHOD;
			break;
		case 3:
			methodTypeStr = ABConstants.PRORATA_MANUAL;
			break;
		default:
			break;
		}
		return methodTypeStr;
	}

	private void confirmButtonActionPerformed(ActionEvent e) {
		// The parent is told the allocation is complete only after every check and both passes
		// succeed.
		if (sendAllocations()) {
			// close the frame
			parentFrame.allocationsComplete();
		}
	}

	/**
	 * Previews are refused for method 2. Otherwise previously published trades are cleared first,
	 * so repeated previews do not accumulate.
	 */
	private void viewButtonActionPerformed(ActionEvent e) {
		if (getAllocMethod() == 2) {
			JOptionPane.showMessageDialog(this, "Sorry, previews are unavailable for ProRata allocations.");
			return;
		}

		clearUnallocatedTrades();

		// get the number of leg panels from the list:
		int numPanels = legPanelList.size();
		AllocateLegPanel legPanel;
		OEMessage allocatedMessage;

		int allocationMethod = getAllocMethod();

		// loop through all legs, to prepare for object messages:
		for (int j = 0; j < numPanels; j++) {

			legPanel = legPanelList.get(j);
			if (legPanel != null) {
				// Unlike the first pass of sendAllocations, the seventh argument is true here. The
				// loop stops at the first leg that yields no message, and legs before it stay
				// published.
				allocatedMessage = legPanel.getAllocationInfo(originalMessage, this.parentFrame.getFromAccount(), false,
						j, (numPanels - j), numPanels, true, allocationMethod);

				if (allocatedMessage == null) {
					break; // no point in continuing...
				}

				// display the view of Selected Allocation.
				this.parentFrame.publishMessage(allocatedMessage);
			}

		}
		// Set even when the loop stopped early, so the next clearUnallocatedTrades removes
		// whatever was published.
		hasUnallocatedTrades = true;

		/* Below creates a new instance of a dialog to display allocated trades. */
		if (viewAllocatedTrades == null) {
			// The preview frame is created on first use and afterwards only refreshed.
			viewAllocatedTrades = new ViewAllocatedTradesFrame(this, this.symAllocView, this.parentFrame, isIAP,
					this.preferredFont);
		} else {
			viewAllocatedTrades.refreshTable();
		}

	}

	/**
	 * Called when the method selection changes; each leg decides whether its price field is
	 * editable.
	 */
	private void updateEnabledAvgPriceLegs() {
		int numPanels = legPanelList.size();
		AllocateLegPanel legPanel;
		for (int j = 0; j < numPanels; j++) {
			legPanel = legPanelList.get(j);
			if (legPanel != null) {
				legPanel.updateEnabledAvgPriceField();
			}
		}
	}

	/**
	 * Builds messages with the same arguments as the first pass of sendAllocations and returns
	 * those gathered before the first leg that yields none, so the list can be shorter than the
	 * leg count.
	 */
	public List<OEMessage> getAllocationInfoForSending() {
		ArrayList<OEMessage> messages = new ArrayList<OEMessage>();
		int numPanels = legPanelList.size();
		AllocateLegPanel legPanel;
		OEMessage allocatedMessage;
		int allocationMethod = getAllocMethod();
		for (int j = 0; j < numPanels; j++) {
			legPanel = legPanelList.get(j);
			if (legPanel != null) {
				allocatedMessage = legPanel.getAllocationInfo(originalMessage, this.parentFrame.getFromAccount(), false,
						j, (numPanels - j), numPanels, false, allocationMethod);

				if (allocatedMessage == null) {
					break; // no point in continuing...
				} else {
					messages.add(allocatedMessage);
				}
			}

		}
		return messages;
	}

	/**
	 * Auto-size the width of the main parent dialog
	 */
	private void packWidth() {
		// The width becomes the larger of the panel width plus 24 and the legs width plus 60,
		// capped at the screen width; the parent's height is kept. For example, 900 and 1100 give
		// 924 and 1160, so the dialog is 1160 wide. A HeadlessException leaves the size unchanged.
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		try {
			// simple auto-size:
			Dimension scrnsize = toolkit.getScreenSize();
			Dimension legDim = mainLegsPanel.getPreferredSize();
			Dimension pref = this.getPreferredSize();
			Dimension pDim = parentFrame.getParentContainer().getSize();

			pref.width += 24;
			legDim.width += 60;
			pDim.width = pref.width;

			if (pDim.width < legDim.width) {
				pDim.width = legDim.width;
			}

			if (pDim.width > scrnsize.width) {
				pDim.width = scrnsize.width;
			}

			parentFrame.getParentContainer().setSize(pDim);

			// correct the location for the dialog if it goes off screen:
			Rectangle dialogBounds = parentFrame.getParentContainer().getBounds();
			int x = dialogBounds.x;
			int y = dialogBounds.y;
			int w = dialogBounds.width;
			int h = dialogBounds.height;
			// The usable bounds of the screen under the dialog's corner are used, or the first
			// screen when none is found.
			Rectangle screen = ILFrame.getScreenBoundsUseable(x, y);
			if (screen == null) {
				// uses first screen:
				Dimension dim = ILFrame.getScreenSize();
				if (dim != null) {
					screen = new Rectangle(0, 0, dim.width, dim.height);
				}
			}

			if (screen != null) {
				// The right and bottom edges are pulled in first, then left and top, so an
				// oversized dialog ends at the screen's top-left. For example, on a 1920-wide
				// screen a 600-wide dialog at x 1500 moves to 1320.
				if (x + w > screen.x + screen.width) {
					x = screen.x + (screen.width - w);
				}
				if (y + h > screen.y + screen.height) {
					y = screen.y + (screen.height - h);
				}
				if (x < screen.x) {
					x = screen.x;
				}
				if (y < screen.y) {
					y = screen.y;
				}
				if ((x != dialogBounds.x) || (y != dialogBounds.y)) {
					parentFrame.getParentContainer().setLocation(x, y);
				}
			}
		} catch (HeadlessException e) {
		}
	}

	public void setExpanded(boolean isExpanded) {
		if (expanderButton != null) {
			// doClick fires the toggle's action listener, which calls refreshExpanded. When the
			// state already matches, refreshExpanded is called directly so visibility and width
			// are still refreshed.
			if (isExpanded != expanderButton.isSelected()) {
				expanderButton.doClick();
			} else {
				refreshExpanded();
			}
		}
	}

	public boolean isExpanded() {
		return expanderButton.isSelected();
	}

	public void refreshExpanded() {
		mainRightLegsPanel.setVisible(isExpanded());
		mainRightLegsPanel.invalidate();

		// With the right side hidden the custom policy is removed, and Swing then uses the policy
		// of the enclosing focus cycle root.
		if (isExpanded()) {
			mainLegsPanel.setFocusTraversalPolicy(travPolicy);
		} else {
			mainLegsPanel.setFocusTraversalPolicy(null);
		}
		validate();
		// Resizes the parent because showing or hiding the right columns changes the preferred
		// width.
		packWidth();
	}

	public int getSecurityType() {
		// 3 is returned when field 245 is absent or not a long, and isFutureOrFutureSpread treats
		// it as neither futures type.
		int fieldType = 3;
		OEField field = originalMessage.findField(245);
		if (field != null && field instanceof OEFieldLong) {
			fieldType = ((OEFieldLong) field).getInteger();
		}
		return fieldType;
	}

	/**
	 * Null when field 348 is absent or not a string.
	 */
	public String getCurrency() {
		String currency = null;
		OEField field = originalMessage.findField(348);
		if (field != null && field instanceof OEFieldString) {
			currency = ((OEFieldString) field).getString();
		}
		return currency;
	}

	/**
	 * Empty string when field 42 is absent or not a string.
	 */
	public String getDestination() {
		String dest = "";
		OEField field = originalMessage.findField(42);
		if (field != null && field instanceof OEFieldString) {
			dest = ((OEFieldString) field).getString();
		}
		return dest;
	}

	/**
	 * The description comes from an exchange field directly, or from looking up a numeric code. It
	 * is an empty string when neither works.
	 */
	public String getExchange() {
		String exch = "";
		OEField exchange = originalMessage.findField(29);
		if (exchange instanceof OEFieldExchange) {
			exch = ((OEFieldExchange) exchange).getExchangeDescription();
		} else if (exchange instanceof OEFieldLong) {
			ExchangeCode exchCode = ExchangeCode.getExchangeCode(((OEFieldLong) exchange).getInteger());
			if (exchCode != null) {
				exch = exchCode.getExchangeDescription();
			}
		}
		return exch;
	}

	/**
	 * The legs panel tracks neither viewport dimension, so the scroll pane scrolls both ways when
	 * the grid is larger than the view.
	 */
	private class ScrollableJPanel extends JPanel implements Scrollable {
		private static final double BLOCK_FACTOR = 0.97;

		/**
		 * Constructor
		 */
		ScrollableJPanel(LayoutManager layout) {
			super(layout);
		}

		/**
		 * Returns the preferred viewport size for the number of legs.
		 */
		public Dimension getPreferredScrollableViewportSize() {
			// With no legs null is returned, leaving the size to the scroll pane.
			Dimension pref = null;
			int count = legPanelList.size();
			if (count > 0) {
				pref = mainLegsPanel.getPreferredSize();

				// The height is one row per leg up to MAX_VISIBLE_LEG_PANELS rows. For example, 3
				// legs at 20 px ask for 60 px and 25 legs ask for 200 px; the header rows are not
				// counted.
				if (count < MAX_VISIBLE_LEG_PANELS) {
					pref.height = rowHeightPerLeg * count;
				} else {
					pref.height = rowHeightPerLeg * MAX_VISIBLE_LEG_PANELS;
				}
			}
			return pref;
		}

		public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
			int result = 0;
			switch (orientation) {
			case SwingConstants.HORIZONTAL:
				// A horizontal page moves 97% of the visible width, so a sliver of the previous
				// view stays visible.
				result = (int) (visibleRect.width * BLOCK_FACTOR);
				break;
			case SwingConstants.VERTICAL:
				// A vertical page moves the visible height minus one row, keeping one row of
				// context: 200 px visible with 20 px rows scrolls 180 px.
				result = (visibleRect.height - rowHeightPerLeg);
				break;
			}
			return result;
		}

		public boolean getScrollableTracksViewportHeight() {
			return false;
		}

		public boolean getScrollableTracksViewportWidth() {
			return false;
		}

		public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
			int result = 0;
			switch (orientation) {
			case SwingConstants.HORIZONTAL:
				// Arrow scrolling moves 30 px sideways or one leg row vertically.
				result = 30;
				break;
			case SwingConstants.VERTICAL:
				result = rowHeightPerLeg;
				break;
			}
			return result;
		}
	}

	/**
	 * Rebuild the leg panels from existing allocation messages.
	 */
	public void initializeLegPanels(Vector<OEMessage> legs, int unAllocatedQty) {
		// Replaces the legs with those of existing allocation messages. A null or empty vector
		// keeps the current legs and only rebuilds the layout and totals.
		if (accountsListener != null) {
			accountsListener.removeAllAccountComboBox();
		}
		if (legs != null && legs.size() != 0) {
			int numLegs = legs.size();
			double avgPrice = 0;
			int qty = 0;
			// The percent base is the unallocated quantity plus every leg's quantity in field 84.
			// For example, 200 unallocated plus legs of 300 and 500 gives 1000, so the legs show
			// 30% and 50%. The unallocatedQty field itself is not changed.
			int runningTotal = unAllocatedQty;
			for (AllocateLegPanel legPanel : legPanelList) {
				legPanel.dispose();
			}
			legPanelList.clear();

			// the total includes the quantities already allocated to the legs
			for (int i = 0; i < numLegs; i++) {
				OEMessage message = legs.elementAt(i);
				// Every message is expected to carry field 84.
				runningTotal += message.findField(84).getDataAsInt();
			}

			// update the spinner without triggering a leg adjustment
			numAllocationsSpinner.removeChangeListener(numAllocationsSpinnerListener);
			numAllocationsSpinner.setValue(numLegs);
			numAllocationsSpinner.addChangeListener(numAllocationsSpinnerListener);

			for (int i = 0; i < numLegs; i++) {
				OEMessage message = legs.elementAt(i);
				avgPrice = message.findField(68).getDataAsDouble();
				qty = message.findField(84).getDataAsInt();
				int acctType = message.findField(87).getDataAsInt();

				AllocateLegPanel legPanel;
				// IAP in change mode uses the IAP constructor; every other case builds ordinary
				// legs from the message.
				if (isIAP && changeMode) {
					legPanel = new AllocateLegPanel(this, this.parentFrame.getnpAccountList(), runningTotal, avgPrice,
							false, message, i, accountsListener, isIAP, changeMode);
				} else {
					legPanel = new AllocateLegPanel(this, this.parentFrame.getnpAccountList(), runningTotal, avgPrice,
							false, message, i, accountsListener);
				}

				legPanelList.add(legPanel);
				// Shares, percent and account type come from the leg's message, overriding what
				// the constructor set.
				legPanel.setNumShares(qty);
				double percent = ((double) qty / (double) runningTotal) * 100.0;
				legPanel.setPercentShares(percent);
				legPanel.setAccountType(acctType);

				// settle date and allocation method are taken from the first leg
				if (i == 0) {
					// loadSettleDate may start a server request or mark the button red when this
					// first message has no settle date.
					loadSettleDate(message);
					OEField methodField = message.findField(1233);
					if (methodField != null) {
						int allocateMethod = methodField.getDataAsInt();
						// The stored method number is mapped back to its label. A method string
						// removed from the combo in initComponents cannot be selected and leaves
						// the current choice.
						methodComboBox.setSelectedItem(getMethodStringFromType(allocateMethod));
					}
				}
			}
		}
		// Runs even when no messages were given, so the grid, visibility, width and totals are
		// refreshed either way.
		initLegPanelsLayout(legPanelList);
		refreshExpanded();
		recalculateTotals();
	}

	/**
	 * Show side, quantity, symbol, average price and account of the trade.
	 */
	private void updateTradeSummary(OEMessage message) {
		// The text has the form "SIDE  1,500  symbol  price  account", joined by two spaces. The
		// side is the upper-cased trade type name, the price comes from field 1222 or else 68 in
		// avgPriceFormat, and parts that cannot be found are left out. A null symbol clears the
		// label.
		String symbol = message.getSymbol();
		if (symbol == null) {
			tradeSummaryLabel.setText("");
		} else {
			StringBuilder builder = new StringBuilder();
			String side = "";
			int tradeTypeId = message.getTradeType();
			TradeType tt = TradeType.fromValue(Integer.valueOf(tradeTypeId));
			if (tt != null) {
				side = tt.getName().toUpperCase();
			}
			int qty = message.getNumShares();
			String qtyStr = formatQty.format(qty);
			builder.append(side).append("  ").append(qtyStr).append("  ").append(symbol);

			Double avgPrice = message.getDoubleValue(1222);
			if (avgPrice == null) {
				avgPrice = message.getDoubleValue(68);
			}
			if (avgPrice != null) {
				String avgPriceStr = avgPriceFormat.format(avgPrice);
				builder.append("  ").append(avgPriceStr);
			}

			// account display name, falling back to the short name and then the account
			String displayAccount = null;
			Long accountNumber = message.getLongValue(60);
			String accountShort = message.getString(145);
			String account = message.getString(24);
			if (accountNumber != null && OEServerConnection.getAccountCollection() != null) {
				OEMessageAccount accountMessage = OEServerConnection.getAccountCollection()
						.getAccount(accountNumber.intValue());
				if (accountMessage != null) {
					displayAccount = accountMessage.getDisplayName();
				}
			}
			if (displayAccount == null && accountShort != null) {
				displayAccount = accountShort;
			}
			if (displayAccount == null && account != null) {
				displayAccount = account;
			}
			if (displayAccount != null && displayAccount.length() > 0) {
				builder.append("  ").append(displayAccount);
			}

			tradeSummaryLabel.setText(builder.toString());
			tradeSummaryLabel.invalidate();
			// The parent is numberAllocPanel, which exists because this method runs only after
			// initComponents.
			tradeSummaryLabel.getParent().validate();
			tradeSummaryLabel.getParent().repaint();
		}
	}

	/**
	 * Set the average price format from the decimal precision of the order defaults.
	 */
	private void initAveragePricePrecisionFormat() {
		// Precision 1 to 9 from the order defaults selects the matching pattern. Other values, or
		// no defaults, keep the nine-digit pattern, which is also stored for
		// getAveragePricePrecisionFormat.
		String formatPattern = OEFieldDouble.DECIMAL_PRECISION_NINE;
		OrderDefaultSet orderDefaultSet = getOrderDefaultSet(originalMessage);
		if (orderDefaultSet != null) {
			int precision = orderDefaultSet.getIntProperty("oe.default.decimal.precision", 9);
			switch (precision) {
			case 1:
				formatPattern = OEFieldDouble.DECIMAL_PRECISION_ONE;
				break;
			case 2:
				formatPattern = OEFieldDouble.DECIMAL_PRECISION_TWO;
				break;
			case 3:
				formatPattern = OEFieldDouble.DECIMAL_PRECISION_THREE;
				break;
			case 4:
				formatPattern = OEFieldDouble.DECIMAL_PRECISION_FOUR;
				break;
			case 5:
				formatPattern = OEFieldDouble.DECIMAL_PRECISION_FIVE;
				break;
			case 6:
				formatPattern = OEFieldDouble.DECIMAL_PRECISION_SIX;
				break;
			case 7:
				formatPattern = OEFieldDouble.DECIMAL_PRECISION_SEVEN;
				break;
			case 8:
				formatPattern = OEFieldDouble.DECIMAL_PRECISION_EIGHT;
				break;
			case 9:
				formatPattern = OEFieldDouble.DECIMAL_PRECISION_NINE;
				break;
			default:
				break;
			}
		}
		avgPricePrecisionFormat = formatPattern;
		// This changes this panel's avgPriceFormat; the 8-digit setting from its initializer
		// holds only until the first call.
		avgPriceFormat.applyPattern(formatPattern);
	}

	/**
	 * Look up the order defaults by exchange, falling back to the message's lookup keys.
	 */
	private OrderDefaultSet getOrderDefaultSet(OEMessage message) {
		// The key is first derived from the exchange in field 29. When that yields no set, the
		// string in field 787, or failing that field 19, is tried. It returns null when the
		// message or the defaults are absent.
		if (message == null) {
			return null;
		}
		OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
		if (oeDefaults == null) {
			return null;
		}
		String lookupKey = null;
		OrderDefaultSet orderDefaultSet = null;
		Long exchangeID = message.getLongValue(29);
		if (exchangeID != null) {
			lookupKey = OrderEntryDefaults.getSecurityAndExchangeSetID(exchangeID.intValue());
			if (lookupKey != null) {
				orderDefaultSet = oeDefaults.getOrderDefaultSet(lookupKey);
			}
		}
		if (orderDefaultSet == null) {
			lookupKey = message.getString(787);
			if (lookupKey == null) {
				lookupKey = message.getString(19);
			}
			if (lookupKey != null) {
				orderDefaultSet = oeDefaults.getOrderDefaultSet(lookupKey);
			}
		}
		return orderDefaultSet;
	}

	private boolean isFutureOrFutureSpread() {
		int securityType = getSecurityType();
		return securityType == 1 || securityType == 4;
	}

	private boolean isFuturesAvgPricingOngiveUpAcctsEnabled() {
		return UserData.getMasterUser().isFeatureEnabled(96);
	}

	/**
	 * Called by the accounts listener with the account status.
	 */
	public void update(Observable o, Object arg) {
		// Only Boolean notifications are handled. Confirm and the parent's buttons follow the
		// value, while View follows it except under the futures rule also applied in the
		// constructors.
		if (arg instanceof Boolean) {
			if (allocMethodSupported && isFutureOrFutureSpread()) {
				viewButton.setEnabled(false);
			} else {
				viewButton.setEnabled((Boolean) arg);
			}
			confirmButton.setEnabled((Boolean) arg);
			parentFrame.enableAllocateButtons((Boolean) arg);
		}
	}

	/**
	 * Reused for every add. Each xy call reconfigures and returns this one object, and FormLayout
	 * keeps its own copy when the component is added.
	 */
	private CellConstraints cell = new CellConstraints();

	/**
	 * defaultAvgPrice is set from field 68 by setDefaultAveragePrice; weightedAvgPrice is the last
	 * leg average computed by setTotalAveragePrice.
	 */
	private double defaultAvgPrice;
	private double weightedAvgPrice;
	private String avgPricePrecisionFormat = OEFieldDouble.DECIMAL_PRECISION_NINE;
	/**
	 * Declared defaults that initComponents replaces with look-and-feel blended colours.
	 */
	private Color TOTALS_FGCOLOR = AllocateLegBasePanel.TOTALS_FGCOLOR_DEFAULT;
	private Color TOTALS_BGCOLOR = AllocateLegBasePanel.TOTALS_BGCOLOR_DEFAULT;
	private Color readOnlyLabelFg = new Color(0, 64, 128);

	/**
	 * Mirrors the spinner value and is updated by numAllocSpinnerChanged.
	 */
	private int numLegPanels = 1; // Default/min value for splits
	private int totalQty = 0;

	/**
	 * Set by the constructors and resetAccountPanel. Percentages, redistribution and the allocated
	 * label are all measured against it.
	 */
	private int unallocatedQty = 0;
	/**
	 * Placeholder until init measures dummyTextField; changeFontRowHeight and initLegPanelsLayout
	 * refresh it.
	 */
	private int rowHeightPerLeg = 20;

	/**
	 * The list of the legs of splits.
	 */
	public List<AllocateLegPanel> legPanelList = new ArrayList<AllocateLegPanel>();

	/**
	 * The containers of Borders for "Commissions" , "Other" and "Settlement Totals"
	 */
	private JLabel commissionsLabel = new JLabel(COMMISSIONS_LABEL);
	private JLabel otherFeesLabel = new JLabel(OTHER_FEES_LABEL);
	private JLabel settleTotalsLabel = new JLabel(SETTLE_TOTALS);

	private JPanel mainLeftLegsPanel;
	private JPanel mainRightLegsPanel;
	private JPanel mainLegsPanel;

	private NeboToggleButton expanderButton = UIResourceFactory.createNeboToggleButton(imageHandler, "moreLess");

	/**
	 * Never shown; only its preferred height in the current font is measured to size leg rows.
	 */
	private JTextField dummyTextField = new JTextField();

	private NLabel tradeSummaryLabel = new NLabel();

	private JSpinner numAllocationsSpinner = new JSpinner();
	private ChangeListener numAllocationsSpinnerListener = null;

	private NumberField unallocatedSharesField = new NumberField();
	private NumberField dollarDiffField = new NumberField(formatDouble);

	private AlgoParamTimeButton settleDateButton = new AlgoParamTimeButton();

	public JComboBox methodComboBox = new JComboBox();

	private AllocateTradeFeebackProvider parentFrame = null;

	private NLabel allocatedLabel = new NLabel(FULLY_ALLOCATED_LABEL);
	/**
	 * Shows at most two decimals, so 33.333 displays as "33.33".
	 */
	private NumberField totalPercentField = new NumberField(new DecimalFormat("#.##"));
	private NumberField totalSharesField = new NumberField();
	private NumberField totalAveragePriceField = new NumberField(avgPriceFormat);

	/**
	 * Button constants and reference.
	 */
	public JButton viewButton = new JButton(VIEW_BUTTONLABEL);
	public JButton confirmButton = new JButton(CONFIRM_BUTTONLABEL);

	/**
	 * Storage for original trade message.
	 * <p>
	 * Used to access the message FieldSet (specifically for the LeavesQty).
	 */
	private OEMessage originalMessage = null;

	/*
	 * Allows to show preview on the allocation. Sets true when a preview happens and false when the previewed trades
	 * are cleared.
	 */
	private boolean hasUnallocatedTrades = false;

	/**
	 * Server and feature flags, all false until init reads them.
	 */
	private boolean allowNoCommission = false;

	private boolean allocNotesSupported = false;

	private boolean allocMethodSupported = false;

	private boolean forceTotalAllocation = false;

	private boolean showAllAccounts = false;

	private boolean overrideAvgPrice = false;

	/**
	 * Set by setTotalAveragePrice and read by isLegalAveragePrice.
	 */
	private boolean averagePriceEdited = false;

	/*
	 * useBasisPoints is a boolean that represents whether or not the allocation dialog should display the basis points
	 * data. It is set to true when the security type is not equal to futures or futures spread.
	 */
	private boolean useBasisPoints = false;

	/**
	 * Read once per panel from the ShowAllocateRefID system property; true adds the Ref. ID
	 * column.
	 */
	private boolean showRefId = Boolean.parseBoolean(System.getProperty("ShowAllocateRefID", "false"));

	private boolean enableCurrencyChoosing = false;

	private boolean changeMode = false;

	private Font preferredFont = null;

	// If isIAP is true, the panel is used for IAP
	private boolean isIAP = false;

	/**
	 * Read when the panel is constructed; true adds the pay rep column and shifts the later
	 * left-side columns.
	 */
	private boolean payRepEnabled = UserData.getMasterUser().isFeatureEnabled(94);

	/**
	 * totalDollarAmount is the default price times the total shares. totalLegDollarAmount is the
	 * sum of leg price times leg shares, recomputed by setTotalAveragePrice and getCurrentAverage.
	 */
	private double totalDollarAmount;

	private double totalLegDollarAmount;

	/**
	 * Id of the outstanding settle-date request, 0 when none. Volatile because the reply handler
	 * reads it from another thread.
	 */
	private volatile long currentSettlementDateRequest = 0;
	private MySettlementDateListener settlementDateListener = new MySettlementDateListener();
	private AtomicBoolean disposed = new AtomicBoolean(false);

	private MyFocusTraversalPolicy travPolicy = new MyFocusTraversalPolicy();
	/**
	 * Focus order rebuilt by initLegPanelsLayout and filled by appendLegToLayout in visual order.
	 */
	private List<Component> focusList = new ArrayList<Component>();
	/**
	 * Observable that reports the account status of the legs through update(); legs receive it
	 * when created.
	 */
	private AllAccountsSelected accountsListener = new AllAccountsSelected();
	private TableSelectionListener tableListener;

	private JScrollPane mainLegsPanelScroll;
	/**
	 * Created lazily by the first preview and then refreshed.
	 */
	public ViewAllocatedTradesFrame viewAllocatedTrades = null;

	public SymbolAllocatedView symAllocView = null;

	// ****************************************************************************************************//
	// ------------------------------------ KEYBOARD FOCUS ---------------------------------------+++++ //
	// ****************************************************************************************************//

	private class MyFocusTraversalPolicy extends FocusTraversalPolicy {
		/**
		 * Step between positions in focusList.
		 */
		private final int nextIndex = 1;

		/**
		 * Wraps from the last entry to the first. For example, in a list of 5 the entry after
		 * index 4 is index 0; a component not found in the list (-1) also moves to index 0.
		 */
		public Component getComponentAfter(Container aContainer, Component aComponent) {
			int focusNumber = getCurrentIndex(aComponent, focusList);
			if ((focusNumber + nextIndex) == focusList.size()) {
				focusNumber = 0;
			} else {
				focusNumber += nextIndex;
			}
			return getNextComponent(focusNumber, focusList, true);
		}

		/**
		 * Wraps from the first entry to the last, and an unfound component (-1) also goes to the
		 * last.
		 */
		public Component getComponentBefore(Container aContainer, Component aComponent) {
			int focusNumber = getCurrentIndex(aComponent, focusList);
			if ((focusNumber - nextIndex) < 0) {
				focusNumber = focusList.size() - 1;
			} else {
				focusNumber -= nextIndex;
			}
			return getNextComponent(focusNumber, focusList, false);
		}

		public Component getFirstComponent(Container aContainer) {
			return focusList.get(0);
		}

		public Component getLastComponent(Container aContainer) {
			return focusList.get(focusList.size() - 1);
		}

		public Component getDefaultComponent(Container aContainer) {
			return focusList.get(0);
		}

		/**
		 * Also tries the parent and the grandparent, so focus inside a composite, such as a
		 * spinner's text field or a child of the FX panel, maps to its list entry.
		 */
		private int getCurrentIndex(Component comp, List list) {
			int focusNumber = list.indexOf(comp);
			if (focusNumber == -1 && comp.getParent() != null) {
				// the component could have been on a panel inside therefore we check the parent container
				focusNumber = list.indexOf(comp.getParent());
				// still haven't found it we will check the parent container
				if (focusNumber == -1 && comp.getParent().getParent() != null) {
					focusNumber = list.indexOf(comp.getParent().getParent());
				}
			}
			return focusNumber;
		}

		// find the next visible and enabled component from index, skipping non-editable text fields
		private Component getNextComponent(int index, List list, boolean forward) {
			// First steps, wrapping round, until a visible and enabled component is found. A
			// spinner then yields its inner formatted text field, a coloured button is passed over
			// by one more step, and read-only text or number fields are skipped without wrapping.
			Component comp = (Component) list.get(index);
			while (!comp.isVisible() || !comp.isEnabled()) {
				if (forward) {
					index += 1;
					if (index >= list.size()) {
						index = 0;
					}
				} else {
					index -= 1;
					if (index < 0) {
						index = list.size() - 1;
					}
				}
				if (index >= list.size() || index < 0) { // just in case we hit a wall
					break;
				}
				comp = (Component) list.get(index);
			}

			// otherwise we are assuming that a next component exists
			if (comp instanceof JSpinner) {
				// an inner component of JSpinner is NumberEditor so we want its child formattedtextfield
				Component[] innerComps = ((JSpinner) comp).getComponents();
				if (innerComps == null) {
					return comp; // we can't find the spinner's component so we hit the wall
				}
				for (Component c : innerComps) {
					if (c instanceof JSpinner.NumberEditor) {
						Component[] cComps = ((JSpinner.NumberEditor) c).getComponents();
						if (cComps == null) {
							return comp; // we can't find the spinner's component so we hit the wall
						}
						for (Component component : cComps) {
							if (component instanceof JFormattedTextField) {
								return component;
							}
						}
					}
				}
			} else if (comp instanceof NColoredButton) {
				if (forward) {
					index += 1;
				} else {
					index -= 1;
				}
				// If the extra step would leave the list, the coloured button itself is returned.
				if (index < list.size() && index >= 0) {
					comp = (Component) list.get(index);
				}
			} else {
				if (comp instanceof NumberField) {
					while ((comp instanceof NumberField && !((NumberField) comp).isEditable())
							|| (comp instanceof JTextField && !((JTextField) comp).isEditable())) {
						if (forward) {
							index += 1;
						} else {
							index -= 1;
						}
						// At either end of the list the search stops and returns the last
						// component examined.
						if (index >= list.size() || index < 0) {
							break;
						}
						comp = (Component) list.get(index);
					}
				}  else if (comp instanceof JTextField) {
					while ((comp instanceof JTextField && !((JTextField) comp).isEditable())) {
						if (forward) {
							index += 1;
						} else {
							index -= 1;
						}
						if (index >= list.size() || index < 0) {
							break;
						}
						comp = (Component) list.get(index);
					}
				}
			}
			return comp;
		}
	}

	// ****************************************************************************************************//
	// ---------------------- Table Selection Listener ----------+++++ //
	// ****************************************************************************************************//

	private class TableSelectionListener implements ListSelectionListener {

		// the SymbolAllocated table
		AllocateAccountView.OEAVTable table;

		/**
		 * Holds the table of the symbol view, or null when there is none, in which case
		 * valueChanged does nothing.
		 */
		public TableSelectionListener() {
			if (symAllocView != null) {
				table = symAllocView.getTableView();
			}
		}

		public void valueChanged(ListSelectionEvent e) {
			// Only adjusting events from the table's own selection model are acted on, and only
			// when row selection is allowed.
			if (e.getValueIsAdjusting() && table != null) {
				// event from a mouse click
				if (e.getSource() == table.getSelectionModel() && table.getRowSelectionAllowed()) {
					int selected = table.getSelectedRow();

					System.out.println(selected);
					scrollToSelectedAccount(selected);
				}
			}

		}
	}

	/**
	 * The selected table row is matched against leg indices. The matching leg's account combo
	 * bounds are shifted by the view position, scrolled into the viewport and focused.
	 */
	private void scrollToSelectedAccount(int rowNumber) {
		for (AllocateLegPanel alp : this.legPanelList) {
			if (alp.getLegIndex() == rowNumber) {
				Rectangle r = alp.getAccountCombo().getBounds();
				// make them relative to the view coordinate system
				Point p = mainLegsPanelScroll.getViewport().getViewPosition();
				r.translate(-p.x, -p.y);

				mainLegsPanelScroll.getViewport().scrollRectToVisible(r);
				alp.setFocusOnAccountCombo();
			}
		}
	}

}
