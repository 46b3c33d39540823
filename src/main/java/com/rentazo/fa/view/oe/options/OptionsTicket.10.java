package com.rentazo.fa.view.oe.options;
import com.google.common.base.Strings;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oe.DataOEMessageFactory;
import com.rentazo.fa.data.oe.OEDataUtil;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldExchange;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOptionExerciseType;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldRestrictions;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldSymbolAltId;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.HeldCheckBox;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.mm.OEMMParentView;
import com.rentazo.fa.view.oc.OCView;
import com.rentazo.fa.view.oe.CommodityRiskField;
import com.rentazo.fa.view.oe.ComplianceOverrideCheckBox;
import com.rentazo.fa.view.oe.OEMMParentFrame;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OEViewLogUtil;
import com.rentazo.fa.view.oe.OrderTypeComboBox;
import com.rentazo.fa.view.oe.SpecialHandlingInstructions;
import com.rentazo.fa.view.oe.SubAccountComboBox;
import com.rentazo.fa.view.oe.ValueIncorrectException;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTargetTicketDefs;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.text.MessageFormat;
import java.util.GregorianCalendar;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class OptionsTicket extends OEView implements
	SymbolTextFieldChangedListener, OKButtonNotifier, HasExampleImportTemplate
	{

	private static final String RESTRICTED_ADDITIONAL_INFO = brandBundle.getString("RestrictedAdditionalInfo");

	private final JComboBox expMonthCombo;
	private final NJComboBox strikePriceCombo;
	private final JComboBox equityPosCombo;
	private final JComboBox positionCombo; // Open / Close
	private final AlgoStrategyComboBox exDestCombo;
	private final OrderTypeComboBox orderTypeCombo;
	private final JComboBox fillCombo;
	protected final SpinnerSkin.StyledSizeSpinner sizeField;
	protected final JCheckBox displaySizeCheckBox;
	protected final SpinnerSkin.StyledSizeSpinner displaySizeField;
	protected SpecialHandlingInstructions specialHandlingInstructions;
	protected final ComplianceOverrideCheckBox complianceOverrideCheckBox;
	protected final CommodityRiskField comdtyRiskCombo;
	private HeldCheckBox jcbHeld;

	protected final JTextField memoTextField;
	protected final JTextField customText1;
	protected final JTextField customText2;
	protected final JTextField customText3;

	protected final SubAccountComboBox subAccountCombo;

	/**
	 * A negative value turns off the in-the-money warning.
	 */
	private int strikeLevels; // Levels in the Money that will not warn when
	// value exceeded

	private OptionsTicket.Style style;

	private boolean isOptionsComboView;

	/**
	 * A resend never keeps the ticket open through the push pin.
	 */
	private boolean wasResend;

	/**
	 * Holds one order request. A null override means the value is taken from the ticket's controls
	 * instead.
	 */
	private class DoOrder implements Runnable {
		final SymbolData optionSymbolData;
		final SymbolData underlierSymbolData;
		final OptionData optionData;
		private final int tradeType;
		final Integer overrideOptionPosition;
		final Integer overrideOrderType;
		final Double overridePrice;
		final boolean createTarget;

		/**
		 * Constructor for the actual Order
		 */
		public DoOrder(SymbolData optionSymbolData,
			SymbolData underlierSymbolData, OptionData optionData,
			int tradeType, Integer optionPosition, Integer orderType,
			Double price, boolean createTarget) {
			super();
			this.optionSymbolData = optionSymbolData;
			this.underlierSymbolData = underlierSymbolData;
			this.optionData = optionData;
			this.tradeType = tradeType;
			overrideOptionPosition = optionPosition;
			overrideOrderType = orderType;
			overridePrice = price;
			this.createTarget = createTarget;
		}

		@Override
		public void run() {
			// Runs the order through doOrderCheckErrors rather than calling doOrder directly.
			doOrderCheckErrors(this);
		}
	}

	// ------------------------------------------------------------------------------------
	// START OF METHODS
	// ------------------------------------------------------------------------------------

	/**
	 * doOrder
	 * 
	 * @param orderData
	 * @return The error String if there was error otherwise null.
	 */
	protected String doOrder(DoOrder orderData) {
		if (!OEServerConnection.isConnected()) {
			return "Not connected to order entry server";
		}

		// Under feature 115 the first custom text is required only while that field is showing.
		if (UserData.getMasterUser().isFeatureEnabled(115)) {
			if (customText1.isShowing()
				&& ((JTextField) customText1).getText().isEmpty()) {
				return CUSTOM_TEXT_1_REQUIRED;
			}
		}

		final OptionData optionData = orderData.optionData;
		final SymbolData optionSymbolData = orderData.optionSymbolData;
		final SymbolData underlierSymbolData = orderData.underlierSymbolData;
		final OEMessageAccount currentAccount = getAccountInfo();

		ExpireMonthComboBoxItem expirationItem = null;
		StrikePriceComboBoxItem strikeItem = null;

		if (optionSymbolData == null) {
			return "Missing Option SymbolData";
		} else if (optionData == null) {
			return "Missing OptionData";
		} else if (underlierSymbolData == null) {
			return "Missing Underlier SymbolData";
		}

		// Copies the option attributes onto optionSymbolData when attribute 3868 is missing,
		// before any fields are read from it.
		if (optionSymbolData.getAttribute(3868) == null) {
			optionData.addOptionDataAttribute(optionSymbolData);
		}

		if (currentAccount == null) {
			return OptionsStrings.resourceHandler.getString("errorAccount");
		}

		// A selection that is not an ExpireMonthComboBoxItem skips everything and returns the
		// expiration month error.
		final Object expMonth = expMonthCombo.getSelectedItem();
		if (expMonth instanceof OptionsTicket.ExpireMonthComboBoxItem) {

			expirationItem = (ExpireMonthComboBoxItem) expMonth;
			strikeItem =
				(StrikePriceComboBoxItem) strikePriceCombo.getSelectedItem();

			if (strikeItem == null || strikeItem.getOptionData() == null) {
				return OptionsStrings.resourceHandler
					.getString("errorStrikePrice");
			}
			String strikeStr = strikeItem.toString();
			// Collapses double spaces for the log line only. The strike value sent comes from
			// strikeItem.
			strikeStr = strikeStr.replace("  ", " ");

			StringOut.println("Options Order Started...");
			StringOut.println("   Underlier Symbol Data: "
				+ underlierSymbolData.toString());
			StringOut.println("   Option Symbol Data:    "
				+ optionSymbolData.toString());
			StringOut.println("   Option Data:           "
				+ optionData.toString());
			StringOut.println("   Expiration Date:       "
				+ expirationItem.toString() + " ["
				+ expirationItem.getOEMonthString() + ", "
				+ expirationItem.getOEDayString() + "]");
			StringOut.println("   Strike Price:          " + strikeStr + " ["
				+ strikeItem.getStrikePrice() + "]");
			StringOut.println("   Call / Put:            "
				+ ((optionData.isCall()) ? "Call" : "Put"));
			StringOut.println("   Account:               "
				+ currentAccount.getDisplayName());

			final String optionSymbol =
				(optionData.getTSymInfo() != null) ? optionData.getTSymInfo()
					.getRentazoTSymInfo().getSymbol() : "";

			// The combo selections must still describe the same contract as optionData before
			// anything is sent: the symbol is compared case-insensitively, the strike with exact
			// double equality and the expiry to the millisecond. When optionData has no TSymInfo
			// its symbol is "", which fails the match and ends in the integrity error below.
			if (optionSymbol.equalsIgnoreCase(optionSymbolData
				.getTSymInfo().getRentazoTSymInfo().getSymbol())
				&& optionData.getStrikePrice() == strikeItem.getStrikePrice()
				&& expirationItem.getCalendar().getTimeInMillis() == optionData
					.getExpireDate().getTimeInMillis()) {

				String destName = null;
				String destDisplayName = null;
				String destUserDefName = null;
				OEFieldDestination dest = null;

				// With a custom destination the user-defined name is the custom name. Otherwise
				// the display name is sent as the user-defined name too.
				if (isCustomDest) {
					destUserDefName = customDestName;
					destName = customDestParent.getDestination();
					destDisplayName = customDestParent.getDisplayString();
					dest = customDestParent;
				} else {
					destName = getDestinationName();
					destDisplayName = getDestinationDisplayName();
					destUserDefName = getDestinationDisplayName();
					dest = getDestinationField();
				}

				if (destName == null) {
					return OptionsStrings.resourceHandler
						.getString("errorDestination");
				}

				// The destination must be active to trade
				if (!OEServerConnectionImpl.isActiveDestination(dest)) {
					OEViewLogUtil.showErrorMessage(
						"message.error.destination.cant.trade", this);
					return null;
				}

				String posStr = positionCombo.getSelectedItem().toString();
				// A blank position is rejected only for OPRA options, and only when no override
				// position was supplied.
				if (optionSymbolData.isOptionOPRA()
					&& posStr.equals(OptionsStrings.POS_BLANK_LABEL)
					&& orderData.overrideOptionPosition == null) {
					return OptionsStrings.resourceHandler
						.getString("errorPosition");
				}

				if (OEDataUtil.isRestricted(orderData.tradeType,
					underlierSymbolData, destName,
					OEUtil.getCompanyName(currentAccount))) {
					StringBuffer errorBuff = new StringBuffer();
					String errorString =
						OrderEntryStrings.resourceHandler
							.getString("message.error.restricted.symbol.data");
					errorBuff.append(MessageFormat.format(errorString,
						underlierSymbolData.getSecurityID()));
					if (OptionsTicket.RESTRICTED_ADDITIONAL_INFO != null) {
						errorBuff
							.append(OptionsTicket.RESTRICTED_ADDITIONAL_INFO);
					}
					return errorBuff.toString();
				}

				if (isOptionsComboView) {
					boolean showWarning = false;

					GregorianCalendar expirationDate = null;
					if (expirationItem != null) {
						expirationDate = expirationItem.getCalendar();
						if (expirationDate != null) {
							final OCView ocView = getOCView();
							if (ocView != null
								&& !ocView.isExpirationDateShowing(expirationDate)) {
								showWarning = true;
							}
						}
					}
					// A negative strikeLevels turns this check off. A level of Integer.MAX_VALUE
					// never triggers the warning.
					if (strikeLevels >= 0
						&& optionData.getLevelInTheMoney() > strikeLevels
						&& optionData.getLevelInTheMoney() != Integer.MAX_VALUE) {
						showWarning = true;
					}

					final OCView ocView = getOCView();
					if (ocView != null
						&& !ocView.isOptionTypeShowing(optionData
							.getOptionType())) {
						showWarning = true;
					}

					if (showWarning) {
						String notShowingWarning =
							"Warning!\n\nYou are trading option contract "
								+ optionData.getDisplaySymbolString()
								+ " which is not being viewed in the Option Montage.  \nDo you want to continue? \n ";
						// Any answer other than Yes, including closing the dialog, aborts without
						// an error string.
						final int userSelection =
							JOptionPane.showConfirmDialog(OptionsTicket.this,
								notShowingWarning, "Option not Showing",
								JOptionPane.YES_NO_OPTION);
						if (userSelection != JOptionPane.YES_OPTION) {
							return null;
						}
					}
				}

				try {
					final OEMessage orderMessage =
						DataOEMessageFactory.createOEMessage(
							23, currentAccount);
					orderMessage.addField(new OEFieldAction(1));
					orderMessage.addField(new OEFieldTradeType(orderData.tradeType));
					orderMessage.addField(new OEFieldLong(
						51, getConnectID()));
					orderMessage.addField(new OEFieldOrderID(
						17, getConnectID(),
						getSeqNum()));
					orderMessage.addField(new OEFieldString(
						24, currentAccount
							.getAccountName()));
					orderMessage.addField(new OEFieldLong(
						60, currentAccount
							.getAccountNumber()));

					orderMessage.addField(OESettingsData.getIDNum());

					String fillStr = fillCombo.getSelectedItem().toString();
					orderMessage.addField(new OEFieldRestrictions(fillStr));

					addTerm(orderMessage);

					// Checked before user data is added, so an invalid reference ID stops the
					// order before anything is sent.
					if (!checkMandatoryRefIDValid()) {
						return getRefIDMandatoryErrorMessage();
					}

					addUserData(orderMessage);

					OEToolBar toolBar = getToolBar();
					if (toolBar != null) {
						String cmtaValue = toolBar.getCMTA();
						if (cmtaValue != null && cmtaValue.length() > 0) {
							orderMessage.addField(new OEFieldString(
								803, cmtaValue));
						}

						if (FeatureData.useClearingBroker()) {
							orderMessage.addField(new OEFieldString(
								826,
								toolBar.getSelectedClearingBroker()));
						}
					}

					// If the underlying symbol is known, send it with its
					// exchange.
					String underlierSymbolStr =
						underlierSymbolData.getRentazoSymbol();
					if (underlierSymbolStr != null) {
						orderMessage.addField(new OEFieldString(
							388, underlierSymbolStr));
						orderMessage
							.addField(new OEFieldExchange(
								694,
								underlierSymbolData.getExchangeInt()));
					}

					// Add current underlier price; always send
					final double underlierPrice =
						((PriceAD) underlierSymbolData
							.getAttribute(116))
							.getDoubleValue();
					orderMessage.addField(new OEFieldDouble(
						687, underlierPrice));

					String optionSymbolStr =
						getOptionSymbolString(optionSymbolData);
					if (optionSymbolStr == null) {
						return OptionsStrings.resourceHandler
							.getString("errorSymbol");
					}

					orderMessage.addField(new OEFieldString(
						19, optionSymbolStr));
					final SymbolAttributeData issuerAD =
						optionSymbolData
							.getAttribute(1589);
					if (issuerAD != null) {
						orderMessage.addField(new OEFieldString(
							882, issuerAD.toString()));
					}

					// Option exchange
					orderMessage.addField(new OEFieldLong(
						29, optionSymbolData
							.getExchangeInt()));

					OEUtil.addSecurityType(orderMessage, optionSymbolData);
					OEUtil.addInstrumentType(orderMessage, optionSymbolData);
					OEUtil.addContractSize(orderMessage, optionSymbolData);
					OEUtil.addTickValue(orderMessage, optionSymbolData);
					OEUtil.addCMEMultiplier(orderMessage, optionSymbolData);

					orderMessage.addField(new OEFieldLong(
						350,
						getSymbolDisplayPriceBase(optionSymbolData)));

					orderMessage.addField(new OEFieldString(
						377, expirationItem
							.getOEMonthString()));

					// Expiration day
					orderMessage.addField(new OEFieldString(
						836, expirationItem
							.getOEDayString()));

					orderMessage.addField(new OEFieldDouble(
						379,
						strikeItem.getStrikePrice()));

					// Put or Call
					int putCall = 0;
					if (optionData.isCall()) {
						putCall = 1;
					}
					orderMessage.addField(new OEFieldLong(
						378, putCall));

					orderMessage.addField(new OEFieldOptionExerciseType(
						1397, optionData
							.getExerciseType()));

					OEUtil.addCurrentPrice(orderMessage, optionSymbolData);

					OEUtil.addCurrency(orderMessage, optionSymbolData,
						underlierSymbolData);

					String securitySourceID =
						optionSymbolData.getSecuritySourceID();
					if (securitySourceID != null && securitySourceID.length() > 0) {
						orderMessage.addField(new OEFieldString(568, securitySourceID));
					}

					// Added even when securitySourceID is null or empty, unlike field 568 above.
					orderMessage.addField(new OEFieldSymbolAltId(securitySourceID, optionSymbolData.getSecurityID()));

					String countryID = optionSymbolData.getCountryCode();
					if (countryID != null && countryID.length() > 0) {
						orderMessage.addField(new OEFieldString(569, countryID));
					}

					// Check for override
					if (orderData.overrideOptionPosition != null) {
						orderMessage
							.addField(new OEFieldLong(
								376,
								orderData.overrideOptionPosition.intValue()));
						if (0 == orderData.overrideOptionPosition.intValue()) {
							positionCombo.setSelectedItem(OptionsStrings.OPEN_LABEL);
						} else if (1 == orderData.overrideOptionPosition
							.intValue()) {
							positionCombo.setSelectedItem(OptionsStrings.CLOSE_LABEL);
						}
					} else {
						final String positionStr =
							positionCombo.getSelectedItem().toString();
						// Only the exact Open or Close labels add field 376. The blank label adds
						// nothing, which the OPRA check above permits only for non-OPRA symbols.
						if (OptionsStrings.OPEN_LABEL.compareTo(positionStr) == 0) {
							orderMessage.addField(new OEFieldLong(
								376, 0));
						} else if (OptionsStrings.CLOSE_LABEL
							.compareTo(positionStr) == 0) {
							orderMessage.addField(new OEFieldLong(
								376, 1));
						}
					}

					// 1 only for the UNCOVER_FULL_LABEL selection. Every other selection,
					// including none, sends 0.
					int covered = 0;
					final String currentEquity =
						(String) equityPosCombo.getSelectedItem();
					if (OptionsStrings.UNCOVER_FULL_LABEL
						.equalsIgnoreCase(currentEquity)) {
						covered = 1;
					}

					orderMessage.addField(new OEFieldLong(
						395, covered));

					orderMessage.addField(new OEFieldString(42, destName));
					orderMessage.addField(new OEFieldString(885, destDisplayName));
					orderMessage.addField(new OEFieldString(888, destUserDefName));

					String strategyName =
						(String) exDestCombo.getSelectedStrategyName();
					String strategyDisplayName = (String) exDestCombo.getSelectedStrategyDisplayName();
					// A custom destination replaces the strategy name, but the display name still
					// comes from the strategy combo.
					if (isCustomDest) {
						strategyName = customDestStrategy;
					}
					// Send the strategy unless none is selected
					if (strategyName != null
						&& strategyName.length() > 0
						&& !OrderEntryStrings.NONE_STRING
						.equalsIgnoreCase(strategyName)) {
						orderMessage.addField(new OEFieldString(
							106, strategyName));

						orderMessage.addField(new OEFieldString(
							1244, strategyDisplayName));
					}

					// Get size field
					final Number sizeInt = (Number) sizeField.getValue();
					final int contracts = sizeInt.intValue();
					orderMessage.addField(new OEFieldLong(
						22, contracts));

					// Order type
					if (orderData.overrideOrderType != null) {
						final int orderType = orderData.overrideOrderType;
						final OEFieldOrderType orderTypeField =
							new OEFieldOrderType(
								orderType);
						orderMessage.addField(orderTypeField);
						if (0 == orderType) {
							orderMessage
								.addField(new OEFieldDouble(
									61,
									getLastTradePrice()));
						} else if (1 == orderType) {
							orderMessage.addField(new OEFieldDouble(
								61,
								orderData.overridePrice.doubleValue()));
						}
					} else {
						// else Add the order type and price from the combo
						// boxes/etc
						final OEFieldOrderType orderTypeField =
							(OEFieldOrderType) orderTypeCombo
								.getSelectedItem();
						orderMessage.addField(orderTypeField);
						addPrice(orderMessage, orderData.tradeType, orderTypeField);
					}

					orderMessage.addField(new OEFieldAccountType(2));

					// If they have display quantity with this layout then add it
					// also
					boolean fieldUsed = isDisplaySizeUsed();

					// A display size is sent only when the layout uses it, the box is checked and
					// enabled, and the value is a Number greater than 0.
					if (fieldUsed && displaySizeCheckBox.isSelected()
						&& displaySizeCheckBox.isEnabled()) {
						final Object value = displaySizeField.getValue();
						if (value instanceof Number) {
							final int reserve = ((Number) value).intValue();
							if (reserve > 0) {
								orderMessage.addField(new OEFieldLong(105, reserve));
							}
						}
					}

					// Held
					fieldUsed = isLayoutFieldUsed("checkbox.held");

					// Field 892 is always sent. It is 1 only when the layout shows the held box,
					// the box is enabled and held, and feature 74 is on.
					if (fieldUsed && jcbHeld.isEnabled()) {
						if (jcbHeld.isHeld() && UserData.getMasterUser().isFeatureEnabled(74)) {
							orderMessage.addField(new OEFieldLong(892, 1));
						} else {
							orderMessage.addField(new OEFieldLong(892, 0));
						}
					} else {
						orderMessage.addField(new OEFieldLong(892, 0));
					}

					fieldUsed = isLayoutFieldUsed("field.special.instructions");
					if (fieldUsed && specialHandlingInstructions.isSupported()) {
						final String instructions =
							specialHandlingInstructions.getInstructions();
						if (Util.isNotEmpty(instructions)) {
							orderMessage.addField(new OEFieldString(713, instructions));
						}
					}

					SubAccount subAccount = null;
					final boolean subAccountFieldUsed =
						isLayoutFieldUsed("field.subAccount");
					if (subAccountFieldUsed) {
						subAccount =
							(SubAccount) subAccountCombo.getSelectedItem();
						if (subAccount != null && subAccount.getName() != null
							&& !subAccount.isNoneSubAccount()) {
							orderMessage.addField(new OEFieldString(
								1327, subAccount
									.getName()));
						} else {
							// Clearing the sub account makes the custom text fallbacks below read
							// the ticket's own fields.
							subAccount = null; // now it is the same as never
							// existed
						}
					}

					// Personalized Fields START
					fieldUsed = isLayoutFieldUsed("field.memo");
					if (fieldUsed) {
						String memo = this.memoTextField.getText();
						if (Util.isNotEmpty(memo, true)) {
							memo = memo.trim();
							orderMessage.addField(new OEFieldString(
								883, memo));
						}
					}

					String customText = null;

					fieldUsed =
						isLayoutFieldUsed("field.custom.text1");

					// A custom text field shown in the layout is always used. Otherwise the text
					// is sent only when the matching always-send flag is set, taken from the sub
					// account if one is chosen and from the hidden ticket field if not.
					if (fieldUsed) {
						customText = customText1.getText();
					} else {
						if (OESubAccountsData.isAlwaysSendCustomText1()) {
							customText =
								(subAccount == null) ? ((JTextField) customText1)
									.getText() : subAccount
									.getCustomText1();
						}
					}
					addCustomTextToMessage(customText, orderMessage,
						1318);
					// Reset between fields so that one field's text is never sent under the next
					// tag.
					customText = null;

					fieldUsed =
						isLayoutFieldUsed("field.custom.text2");

					if (fieldUsed) {
						customText = customText2.getText();
					} else {
						if (OESubAccountsData.isAlwaysSendCustomText2()) {
							customText =
								(subAccount == null) ? ((JTextField) customText2)
									.getText() : subAccount
									.getCustomText2();
						}
					}
					addCustomTextToMessage(customText, orderMessage,
						1319);
					customText = null;

					fieldUsed =
						isLayoutFieldUsed("field.custom.text3");

					if (fieldUsed) {
						customText = customText3.getText();
					} else {
						if (OESubAccountsData.isAlwaysSendCustomText3()) {
							customText =
								(subAccount == null) ? ((JTextField) customText3)
									.getText() : subAccount
									.getCustomText3();
						}
					}
					addCustomTextToMessage(customText, orderMessage,
						1563);

					if (isLayoutFieldUsed("checkbox.compliance.override")) {
						complianceOverrideCheckBox.saveToOrder(orderMessage,
							getOrderSymbolData());
					}
					fieldUsed = isLayoutFieldUsed("field.commodity.risk");
					if (fieldUsed && comdtyRiskCombo.isEnabled()) {
						comdtyRiskCombo.saveToMessage(orderMessage);
					}

					// See if we can trade this symbol.
					if (!validateTargetSymbol()) {
						return null; // error has already been displayed to the
										// user
					}

					if (!validateTicketAndTargetAccount(currentAccount, null)) {
						return null; // error has already been displayed to the
										// user
					}

					// Urgency
					if (OECustomTargetTicketDefs.isAllowTargetUrgency()) {
						if (isLayoutFieldUsed("field.p72.dr.urgency")
							&& urgencyComboBox != null) {
							final String urgencyWireValue =
								urgencyComboBox.getSelectedWireValue();

							// An empty wire value removes any field 277 already on the message
							// instead of sending it blank.
							if (!Strings.isNullOrEmpty(urgencyWireValue)) {
								orderMessage
									.replaceField(createFieldString(
										277,
										urgencyWireValue, urgencyLabel,
										urgencyComboBox));
							} else {
								orderMessage
									.deleteField(277);
							}
						}
					}

					// Validate and append the algo strategy parameters
					if (!validateAlgoStrategyFields(orderMessage,
						optionSymbolData)) {
						return null;
					}

					// Field 1241 is set when the selected strategy cannot be replaced.
					appendAlgoParameters(orderMessage);
					if (currentAlgoStrategy != null
						&& !currentAlgoStrategy.supportsReplace()) {
						orderMessage.addField(new OEFieldBoolean(
							1241, true));
					}
					OEMessage sendMessage = orderMessage;

					if (currentAlgoStrategy != null
						&& currentAlgoStrategy.getOptionsHedgeSettings() != null) {
						sendMessage =
							appendOptionHedgeEquityOrder(orderMessage,
								underlierSymbolData, orderData.tradeType,
								putCall, contracts);
						if (sendMessage == null) {
							return null;
						}
					}

					// The flags combine, for example "oe-montage,options-ticket,click-trade".
					String sourceString = "options-ticket";
					if (isOptionsComboView()) {
						sourceString = "option-chain";
					} else if (isOEMontage()) {
						sourceString = "oe-montage,options-ticket";
					}
					if (launchedByClickTrading()) {
						sourceString = sourceString + ",click-trade";
					}

					String viewStyle = null;
					if (style != null) {
						viewStyle = style.getOrderSourceTicketStyle();
					}
					OEUtil.appendOrderSource(orderMessage, sourceString,
						viewStyle);

					super.appendPMSComplianceFields(orderMessage,
						getCurrentSelectedTarget());

					boolean orderSent =
						sendOrder(sendMessage, optionSymbolData);

					// An OEMM frame closes when it is set to close on send, or when its push pin
					// is available but not selected. A plain ticket stays open only when the order
					// is not a resend, the ticket is not an action ticket and the push pin is
					// selected.
					if (orderSent) {
						if (mainFrame instanceof OEMMParentFrame) {
							final OEMMParentFrame oeMMParentFrame =
								(OEMMParentFrame) mainFrame;
							final OEMMParentView oeMMParentView =
								oeMMParentFrame.getOEMMView().getMMView();

							if (oeMMParentFrame.isCloseOnSend()) {
								// close on send so don't do anything else
								oeMMParentFrame.dispose();
							} else if (
							oeMMParentView.isPushPinAvailable()
								&& !oeMMParentView.isPushPinSelected()) {
								oeMMParentFrame.dispose();
							} else {
								applyAfterSendActions(orderData.tradeType);
							}
						}

						// handle simple disposition.
						else if (!wasResend && !isActionTicket()
							&& getToolBar().isPushPinSelected()) {
							// keep pushPin behavior
							applyAfterSendActions(orderData.tradeType);
						} else {
							disposeParent();
						}
					}
				} catch (final ValueIncorrectException vie) {
					incorrectValueError(vie);
				} catch (final Exception e) {
					e.printStackTrace();
				}

			} else {
				return "Option Symbol integrity error. Unable to send order. Please contact your Examplesoft technical support representative.";
			}
		} else {
			return OptionsStrings.resourceHandler.getString("errorExpMonth");
		}
		return null;
	}

}
