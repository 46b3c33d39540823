/*
 * Validates a two-leg pairs order, either a new order or a set of leg replace messages, and then
 * asks the user to confirm it before it is sent. verifyPairsOrder is the entry point, reached
 * through isValid. It runs target-size and cross-currency checks first, then per-leg field,
 * restriction, position, size and short-sell checks, and then confirmation dialogs for duplicates,
 * the order summary and a password. Every check writes into one shared PairsValidationLog, whose
 * error flag finally decides the result, and that log also caches answers already given in dialogs
 * so they are not asked twice. The static activeWindow ticket is the parent of every dialog and is
 * also read by the ConfirmPanel layout.
 */
package com.rentazo.fa.view.oe.pairsNew;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.CustomerFieldCompanyID;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.LastOrderSent;
import com.rentazo.fa.data.oe.OEDataUtil;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldMessage;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageVerifier;
import com.rentazo.fa.data.oe.OEMessageVerifyObserver;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsConstants;
import com.rentazo.fa.plugin.longQuantity.AGLongQuantityHelper;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.editor.LAFOrderColors;
import com.rentazo.fa.view.oe.OEViewLogUtil;
import com.rentazo.fa.view.oe.RefIDComboBox;
import com.rentazo.fa.view.oe.consolidator.confirm.rules.ExposedQuantityUnavailableException;
import com.rentazo.fa.view.oe.consolidator.confirm.rules.SharesOverfillValidator;
import com.rentazo.fa.view.oe.helpers.HardToBorrowHandler;
import com.rentazo.fa.view.oe.helpers.OEConfirmPane;
import com.rentazo.fa.view.oe.pairsNew.PairsOrderData.PairsLegOrderData;
import com.rentazo.fa.view.oe.validation.OEMessageVerificationObserver;
import com.rentazo.fa.view.oe.validation.OEValidationMessage;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.OEUtil;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.Font;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class PairsOrderVerifier implements OEMessageVerifier, PairsConstants {

	// Variable
	public static final String VERIFIER_ID = "PairsLegOrderVerifier";
	/**
	 * Both resource handlers load when the class loads; each string constant below is read from
	 * them once, at that moment.
	 */
	protected static ResourceHandler brandBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.Brand", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	public static final String RESTRICTED_ADDITIONAL_INFO = brandBundle.getString("RestrictedAdditionalInfo");
	protected static ResourceHandler ideaBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	private static final String ORDER_OVERFILLED_STRING = ideaBundle.getString("ORDER_OVERFILLED_STRING");
	/**
	 * MessageFormat pattern: {0} is filled with the exchange description of the leg symbol and {1}
	 * with the display string of the algo destination field.
	 */
	private static final String EXCHANGE_INVALID_STRING = "The {0} exchange is not supported by the destination {1}";
	private static final String MUST_BE_CORRECTED_STRING = ideaBundle.getString("MUST_BE_CORRECTED_STRING");
	private static final String USER_VERIFICATION_PROMPT = ideaBundle.getString("USER_VERIFICATION_Prompt");
	private static final String USER_VERIFICATION_RESPONSE = ideaBundle.getString("USER_VERIFICATION_Response");
	private static final String YES_STR = ideaBundle.getString("Yes_Str");
	private static final String NO_STR = ideaBundle.getString("No_Str");
	private static final String HTML_OPEN_TAG = "<html>";
	private static final String HTML_CLOSE_TAG = "</html>";
	private static final String OK_STR = ideaBundle.getString("OK_Str");
	private static final String CANCEL_STR = ideaBundle.getString("Cancel_Str");
	private static final String EMPTY_STRING = "";


	// Private Variables
	private PairsOrderData pairsOrderData = null;
	/**
	 * Leg data list, indexed in parallel with pairsLegMessageList and replaceMessages: position 0
	 * is leg 1 and position 1 is leg 2.
	 */
	private List<PairsLegOrderData> pairsLegList = null;
	private List<OEFieldMessage> pairsLegMessageList = null;
	private OEMessage pairsOrderMessage = null;
	private List<OEMessage> replaceMessages = null;
	private boolean isTarget = false;
	/**
	 * Static, so each new verifier replaces the dialog parent for all instances, including the
	 * static confirmation methods and ConfirmPanel.init.
	 */
	private static PairsTicket activeWindow;
	// Order validation log
	private PairsValidationLog validationLog;

	// Constructors
	public PairsOrderVerifier(PairsTicket activeWindow, OEMessage pairsOrderMessage, List<OEMessage> replaceMessages, List<OEFieldMessage> pairsLegMessageList, PairsOrderData pairsOrderData, boolean isTarget) {

		// Both message references are kept; when both are non-null the new-order path wins in
		// verifyPairsOrder and confirmOrder.
		this.pairsOrderMessage = pairsOrderMessage;
		this.replaceMessages = replaceMessages;
		this.pairsLegMessageList = pairsLegMessageList;
		this.pairsOrderData = pairsOrderData;

		// pairsOrderData must be non-null here, because the leg list is taken from it at once.
		this.pairsLegList = pairsOrderData.getPairsLegsOrderData();
		PairsOrderVerifier.activeWindow = activeWindow;

		this.isTarget = isTarget;

		validationLog = new PairsValidationLog();

	}

	// Interface Methods OEMessageVerifier
	public boolean isValid() {
		return verifyPairsOrder();
	}

	public void addOrderMessage(OEMessage newOrder) {
		// Do nothing
	}

	public void setBatchOrder(boolean batchOrder) {
		// Do nothing
	}

	public boolean isBatchOrder() {
		return true;
	}

	public void setObserver(OEMessageVerifyObserver observer) {
		// Do nothing
	}

	public OEMessageVerifyObserver getObserver() {
		// Do nothing
		return null;
	}

	/**
	 * Returns the HTML rendering of whatever the last verification pass left in the log. For a new
	 * order that passed verification, confirmOrder cleared the log first, so only
	 * confirmation-phase entries remain.
	 */
	public List<String> getValidationMessages() {
		if (validationLog != null)
			return validationLog.getMessageStringsHtml();

		return new ArrayList<String>();
	}

	// Private Methods
	// Verify Pairs Order
	private boolean verifyPairsOrder() {
		// Stages run in order and each later stage is gated on the earlier result: target sizes,
		// then currency match, then leg checks, then confirmations.
		boolean valid = true;

		// Clear Order validation log
		validationLog.clearAll();

		// Check for confirmation target order
		if (isTarget) {
			valid = confirmTarget(validationLog);
		}

		// Verify NonCrossCurrency Orders
		if (valid && ! pairsOrderData.getAlgoStrategy().isAllowCrossCurrencyOrders()) {
				// Runs only when the algo strategy of the pairs order disallows cross-currency
				// orders.
				valid =	verifyNonCrossCurrencyOrders(validationLog);
		}

		if (valid) {
			if (pairsOrderMessage != null) {
				// New Pairs Order
				valid = verifyNewPairsOrder();
			} else if (replaceMessages != null)
				valid = verifyChangePairsOrder();
		}

		// Set validity to false the presence of any error message in the verification log
		if (validationLog.hasErrorMsgs())
			valid = false;
		// Confirmation dialogs are skipped when valid is false, because confirmOrder only acts on
		// a valid order.
		return confirmOrder(valid);
	}

	// Verify Change Pairs order
	private boolean verifyChangePairsOrder() {
		// Replace messages are matched to legs by position, so replaceMessages must not be longer
		// than pairsLegList. Checking stops at the first leg that fails.
		boolean valid = true;
		int index = -1;

		for (OEMessage legMessage : replaceMessages) {
			index++;
			PairsLegOrderData pairsLeg = pairsLegList.get(index);
			SymbolData symbolData = pairsLeg.getLegSymbolData();

			valid = verifyChangePairsLeg(pairsLeg, legMessage, symbolData, validationLog);
			if (! valid) break;
		}

		return valid;
	}

	// Verify New Pairs Order
	private boolean verifyNewPairsOrder() {
		// Two passes: a pre-check of required fields and exchange on every leg, then, only if both
		// legs pass, the full leg verification.
		boolean valid = true;
		boolean validLeg1 = true;
		boolean validLeg2 = true;
		int index = -1;

		// First do basic/minimum field validation on both legs
		for (OEFieldMessage legMessageField : pairsLegMessageList) {
			index++;
			PairsLegOrderData pairsLeg = pairsLegList.get(index);
			SymbolData symbolData = pairsLeg.getLegSymbolData();
			OEMessage legMessage = legMessageField.getMessage();

			// Index 0 is treated as leg 1 and any later index is treated as leg 2.
			if (index == 0) {
				// Pairs Leg1
				validLeg1 = preVerifyNewPairsLeg(pairsLeg, legMessage, symbolData, validationLog);
			} else
				// Pairs Leg2
				validLeg2= preVerifyNewPairsLeg(pairsLeg, legMessage, symbolData, validationLog);
		}

		// When a pre-check fails, valid stays true here, but the errors in the log make
		// verifyPairsOrder return false.
		if (validLeg1 && validLeg2)
			{
			index = -1;
			// Drops the pre-check entries and the cached data, so the second pass starts with an
			// empty log.
			validationLog.clearAll();

				for (OEFieldMessage legMessageField : pairsLegMessageList) {
					index++;
					PairsLegOrderData pairsLeg = pairsLegList.get(index);
					SymbolData symbolData = pairsLeg.getLegSymbolData();
					OEMessage legMessage = legMessageField.getMessage();

					// Pairs Leg verification
					valid = verifyNewPairsLeg(pairsLeg, legMessage, symbolData, validationLog);
					// The checks can change the leg message (trade type, short-locate field), so
					// its bytes are written back into the nested field before the next leg or a
					// failure break.
					legMessageField.setMessage(legMessage.getBytes());
					if (! valid) break;
					}
				}

		return valid;
	}

	/**
	 * Reads symbol attribute 258 as a formatted string and upper-cases it. Returns null when the
	 * symbol, the attribute or its string is missing.
	 */
	private String getSymbolCurrency(SymbolData sd)
	{
	   String symbolCurrency = null;

	   if (sd != null)
	   {
		   SymbolAttributeData sad = sd.getAttribute(258);
		   if (sad != null)
		   {
				String currencyString = sad.getFormattedString();
				if (currencyString != null)
					symbolCurrency = currencyString.toUpperCase();
		   }
	   }
	   return symbolCurrency;
	}

	// Reject the order when both legs report a currency and the currencies differ
	private boolean verifyNonCrossCurrencyOrders(PairsValidationLog vlog)
	{
		boolean retval = true;

		SymbolData sd1 = pairsOrderData.getPairsLegOrderData(0).getLegSymbolData();
		SymbolData sd2 = pairsOrderData.getPairsLegOrderData(1).getLegSymbolData();

		String leg1Currency = getSymbolCurrency(sd1);
		String leg2Currency = getSymbolCurrency(sd2);

		// An unknown currency on either leg lets the order pass. Example: "USD" against "CAD" logs
		// the error, while "USD" against null does not.
		if (leg1Currency != null && leg2Currency != null && !leg1Currency.equalsIgnoreCase(leg2Currency))
		{
			vlog.logError("This Destination does not support Cross-Currency Pairs. Use a different route.");
			retval = false;
		}

		return retval;
	}

	// Confirm order
	private boolean confirmOrder(boolean valid) {
		// Only a new order gets the duplicate, summary and password steps; a replace gets only the
		// summary dialog.
		if (valid && pairsOrderMessage != null) {
			// Clear the validation log
			validationLog.clearAll();

			// The last sent order is compared field by field through isMatch. The duplicate prompt
			// appears only when it matches and the duplicate-verify setting is on.
			OEMessage lastPairsOrder = LastOrderSent.getLastOrder();
			// confirm duplicate order if required
			if (null != lastPairsOrder && isMatch(lastPairsOrder,  pairsOrderMessage) && OESettingsData.requireVerifyDuplicateOrder()) {
				valid = confirmDuplicateOrderIfRequired(activeWindow);
			}
			if (valid)
				valid = confirmOrderIfRequired(pairsOrderMessage, pairsLegList);
			if (valid)
				valid = checkRequirePass(validationLog);
		} else if (valid && replaceMessages != null) {
			valid = confirmOrderIfRequired(replaceMessages);
		}

		// Set validity to false if there are any error messages in the verification log
		if (validationLog.hasErrorMsgs())
			valid = false;
		return valid;
	}

	// Verify Change Pairs leg
	private boolean verifyChangePairsLeg(PairsLegOrderData pairsLeg, OEMessage legMessage, SymbolData symbolData, PairsValidationLog vlog) {

		// Writes a bold, underlined header per leg, for example "Buy: XYZ", so the entries that
		// follow in the log can be told apart by leg.
		String side = (pairsLeg.isLegBuy()) ? ideaBundle.getString("PAIRS_PairsBuy") : ideaBundle.getString("PAIRS_PairsSell");
		vlog.logInfo(" ");
		vlog.logInfo("<b><u>" + side + ":&nbsp;&nbsp;&nbsp;" + symbolData.getDisplaySymbolString() + "</u></b>");

		// The && chain short-circuits, so the first failed check stops the leg and any later
		// dialogs are never shown. The shared validationLog field is passed here in place of vlog;
		// the caller passes the same object.
		return (confirmSizeIfRequired(legMessage, symbolData, validationLog)
		&& confirmOddLotIfRequired(legMessage, symbolData, validationLog)
		&& confirmCurrencyLimitsIfRequired(legMessage, symbolData, validationLog)
		&& checkRequirePriceVerify(legMessage, symbolData, validationLog)
		&& checkChangedCompanyPosition(legMessage, symbolData, pairsLeg, validationLog)
		&& checkRequireOrderPriceVerify(legMessage, validationLog));

	}

	// Verify New Pairs Leg :: Pre verification
	private boolean preVerifyNewPairsLeg(PairsLegOrderData pairsLeg, OEMessage legMessage, SymbolData symbolData, PairsValidationLog vlog) {

		boolean valid = true;
		String side = (pairsLeg.isLegBuy()) ? ideaBundle.getString("PAIRS_PairsBuy") : ideaBundle.getString("PAIRS_PairsSell");
		vlog.logInfo(" ");
		vlog.logInfo("<b><u>" + side + ":&nbsp;&nbsp;&nbsp;" + symbolData.getDisplaySymbolString() + "</u></b>");

		// Check required fields
		if (!checkRequiredFields(legMessage, symbolData, vlog))
			valid = false;

		// The exchange is only checked once the required fields are present, because checkExchange
		// uses symbolData without a null test.
		if (valid && !checkExchange(symbolData, vlog))
			valid = false;

		return valid;
	}

	// Verify New Pairs Leg
	private boolean verifyNewPairsLeg(PairsLegOrderData pairsLeg, OEMessage legMessage, SymbolData symbolData, PairsValidationLog vlog) {

		String side = (pairsLeg.isLegBuy()) ? ideaBundle.getString("PAIRS_PairsBuy") : ideaBundle.getString("PAIRS_PairsSell");
		vlog.logInfo(" ");
		vlog.logInfo("<b><u>" + side + ":&nbsp;&nbsp;&nbsp;" + symbolData.getDisplaySymbolString() + "</u></b>");

		// The order matters: the overfill, restriction and size checks come before the
		// company-position and hard-to-borrow checks. Those later checks can change the trade
		// type, which then decides whether confirmShortSellIfRequired prompts.
		return (checkOverfills(legMessage, vlog)
				&& checkBrokerRules(legMessage, vlog)
				&& checkRestricted(legMessage, symbolData, vlog)
				&& confirmSizeIfRequired(legMessage, symbolData, vlog)
				&& confirmOddLotIfRequired(legMessage, symbolData, vlog)
				&& confirmCurrencyLimitsIfRequired(legMessage, symbolData, vlog)
				&& checkCompanyPosition(legMessage,symbolData, pairsLeg, vlog)
				&& checkStopPrice(legMessage, symbolData, vlog)
				&& checkHardToBorrow(legMessage, symbolData, pairsLeg, vlog)
				&& confirmShortSellIfRequired(legMessage, symbolData, vlog)
				&& checkRequirePriceVerify(legMessage, symbolData, vlog)
				&& checkRequireNonTargetOrder(legMessage, vlog)
				&& checkRequireOrderPriceVerify(legMessage, vlog)
				);
	}



	// Check require fields are present
	private boolean checkRequiredFields(OEMessage message, SymbolData symbolData, ValidationLog vlog) {
		// Each call comes before "&& valid", so every requirement is evaluated and logged even
		// after an earlier one fails.
		boolean valid = true;
		vlog.logInfo(ideaBundle.getString("PAIRS_VerifyRequiredFields"));
		valid = requireSymbolData(message, symbolData, vlog) && valid;
		valid = requireTradeType(message,  vlog) && valid;
		valid = requireOrderType(message,  vlog) && valid;
		valid = requireAccount(message,  vlog) && valid;
		valid = requireDestination(message,  vlog) && valid;
		valid = requireSharesSize(message,  vlog) && valid;
		valid = requirePrice(message, vlog) && valid;
		return valid;
	}


	// Check require symbol details are present
	private boolean requireSymbolData(OEMessage message, SymbolData symbolData, ValidationLog vlog) {

		// Fails if either the symbol data object or the symbol string in the message is missing.
		if (symbolData == null || message.getSymbol() == null)
		{
			vlog.logError(ideaBundle.getString("PAIRS_MissingSymbolData"));
			return false;
		}

		return true;
	}

	// Check trade type is present
	private boolean requireTradeType(OEMessage message, ValidationLog vlog) {
		// A trade type of 0 is taken as absent.
		int tradeType = message.getTradeType();
		if (tradeType == 0) {
			vlog.logError(ideaBundle.getString("PAIRS_VerifyMissingTradeType"));
			return false;
		}
		return true;
	}

	// check order type is present
	private boolean requireOrderType(OEMessage message, ValidationLog vlog) {

		// Only the presence of field 27 is checked; its value is not examined.
		OEFieldOrderType orderTypeField = (OEFieldOrderType) message.findField(27);
		if (orderTypeField == null) {
			vlog.logError(ideaBundle.getString("PAIRS_VerifyMissingOrderType"));
			return false;
		}
		return true;
	}

	// Check Destination present
	private boolean requireDestination(OEMessage message, ValidationLog vlog) {

		String destStr = message.getDestination();
		if (destStr == null) {
			vlog.logError(ideaBundle.getString("PAIRS_VerifyMissingDest"));
			return false;
		}
		return true;
	}

	// Check account is present
	private boolean requireAccount(OEMessage message, ValidationLog vlog) {

		// Field 60 must be present and must also resolve to an account in the server connection's
		// account collection; a number that is present but unknown fails too.
		OEMessageAccount messageAccount = null;
		OEFieldLong accNumberField = (OEFieldLong) message.findField(60);
		if (accNumberField != null) {
			int accountNumber = accNumberField.getInteger();
			messageAccount = OEServerConnection.getAccountCollection().getAccount(accountNumber);

		}
		if (messageAccount == null) {
			vlog.logError(ideaBundle.getString("PAIRS_VerifyMissingAccount"));
			return false;
		}
		return true;
	}

	// Check order size is present
	private boolean requireSharesSize(OEMessage message, ValidationLog vlog) {
		// Absent and zero are reported with different messages. A negative size passes this check.
		int size = 0;
		OEFieldLong sharesField = message.getLong(22);
		if (sharesField != null) {
			size = sharesField.getInteger();
		}
		if (sharesField == null) {
			vlog.logError(ideaBundle.getString("PAIRS_VerifyMissingSize"));
			return false;
		}
		if (size == 0) {
			vlog.logError(ideaBundle.getString("PAIRS_VerifySizeCannotBeZero"));
			return false;
		}
		return true;

	}

	// Check order price is present
	private boolean requirePrice(OEMessage message, ValidationLog vlog) {
		// Only the presence of field 61 is required, whatever the order type.
		OEFieldDouble priceField = message.getDouble(61);
		if (priceField == null) {
			vlog.logError(ideaBundle.getString("PAIRS_VerifyMissingPrice"));
			return false;
		}
		return true;

	}

	// Check Restricted
	private boolean checkRestricted(OEMessage message, SymbolData symbolData, ValidationLog vlog) {
		boolean valid = true;
		vlog.logInfo(ideaBundle.getString("PAIRS_VerifyRestricted"));
		int tradeType = message.getTradeType();
		String destStr = message.getDestination();
		CustomerFieldCompanyID companyName = OEUtil.getCompanyName(message);
		// -1 is passed to isRestricted when field 1302 is absent.
		int settlementType = -1;

		OEField field = message.findField(1302);
		if (field != null) {
			settlementType = field.getDataAsInt();
		}

		if (OEDataUtil.isRestricted(tradeType, symbolData, destStr, companyName, settlementType)) {
			String pattern = OrderEntryStrings.resourceHandler.getString("message.error.restricted.symbol.data");
			String error = MessageFormat.format(pattern, symbolData.getSecurityID());
			// The error is escaped for HTML with newlines turned into spaces and runs of spaces
			// collapsed. The brand's extra text, when the bundle has one, follows as a second
			// error entry.
			vlog.logError(stringToHTMLString(error, false, true, true));
			if (RESTRICTED_ADDITIONAL_INFO != null) {
				vlog.logError(stringToHTMLString(RESTRICTED_ADDITIONAL_INFO, false, true, true));
			}
			valid = false;
		}

		return valid;
	}

	// Require verify order size if configured
	private boolean confirmSizeIfRequired(OEMessage message, SymbolData symbolData, ValidationLog vlog) {
		boolean confirmed = true;
		// Whether to prompt is decided per symbol by the settings. A declined dialog becomes an
		// error, which stops the leg chain.
		if (OESettingsData.requireSizeVerify(symbolData)) {
			vlog.logInfo(ideaBundle.getString("PAIRS_ConfirmOrderSize"));
			int size = PairsUtil.getShares(message);

			confirmed = OEConfirmPane.verifySize(activeWindow, symbolData, size, OESettingsData.getDefaults());
			if (! confirmed) {
				vlog.logError(ideaBundle.getString("PAIRS_ConfirmOrderSizeCancel"));
			}
		}
		return confirmed;
	}

	// Require verify odd lot order size if configured
	private boolean confirmOddLotIfRequired(OEMessage message, SymbolData symbolData, ValidationLog vlog) {
		boolean confirmed = true;
		// Unlike the size check, this setting is global and does not depend on the symbol.
		if (OESettingsData.requireVerifyOddLotOrder()) {
			vlog.logInfo(ideaBundle.getString("PAIRS_ConfirmOddLotSize"));
			int size = PairsUtil.getShares(message);
			confirmed = OEConfirmPane.verifyOddLot(activeWindow, symbolData, size, OESettingsData.getDefaults(), false);
			if (! confirmed) {
				vlog.logError(ideaBundle.getString("PAIRS_ConfirmOddLotSizeCancel"));
			}
		}
		return confirmed;
	}

	// Check currency limits
	private boolean confirmCurrencyLimitsIfRequired(OEMessage message,  SymbolData symbolData, ValidationLog vlog) {
		boolean confirmed = true;

		if (OESettingsData.requireVerifyCurrencyLimits(symbolData)) {
			// Field 348 gives the currency name. A missing field or a blank value falls back to
			// "NONE", which is then used as the lookup key.
			OEFieldString currencyField = (OEFieldString) message.findField(348);
			String currencyName = currencyField == null ? "NONE" : currencyField.getDisplayString();
			if (currencyName == null || currencyName.trim().length() == 0) {
				currencyName = "NONE";
			}
			Long currencyLimit = OESettingsData.getCurrencyLimit(currencyName, symbolData);
			// A currency with no configured limit skips the check entirely.
			if (currencyLimit != null) {
				confirmed = confirmCurrencyLimits(message, symbolData, currencyLimit, currencyName, vlog);
			}
		}

		return confirmed;

	}


	// Check currencyLimits if required
	private boolean confirmCurrencyLimits(OEMessage message, SymbolData symbolData, Long currencyLimit, String currencyName, ValidationLog vlog) {
		boolean confirmed = true;
		vlog.logInfo(ideaBundle.getString("PAIRS_ConfirmPriceLimit"));
		double tradeCost = OEUtil.computeTradeCost(message, symbolData);

		// Only stocks whose cost exceeds the limit prompt. Example: a cost of 150000 against a
		// limit of 100000 opens the dialog, while a cost of 90000 passes silently.
		if (symbolData.isStock() && (tradeCost > currencyLimit.longValue())) {
			confirmed = OEConfirmPane.confirmCurrencyLimit(activeWindow, tradeCost, currencyLimit.longValue(), currencyName, null, symbolData.getDisplaySymbolString());
			if (! confirmed) {
				vlog.logError(ideaBundle.getString("PAIRS_ConfirmPriceLimitCancel"));
			}
		}
		// A cost of -1 means the trade cost could not be computed
		if (tradeCost == -1.0) {
			confirmed = OEConfirmPane.confirmCancel(activeWindow, ideaBundle.getString("PAIRS_ConfirmPriceLimitUnknown") + "\n" + ideaBundle.getString("PAIRS_Continue"));
			if (! confirmed) {
				vlog.logError(ideaBundle.getString("PAIRS_CurrencyLimitNotConfirmed"));
			}
		}

		return confirmed;
	}

	// Sell company
	private boolean checkSellCompanyPosition(OEMessage message, PairsLegOrderData leg, SymbolData symbolData, int tradeType, int size, String destination, ValidationLog vlog) {
		boolean valid = true;
		// Trade types 3 and 6 count as short here, the same two values the hard-to-borrow and
		// short-sell checks test.
		boolean wasShort = (tradeType == 3 || tradeType == 6);
		// The handler may change the message's trade type, so the type is read again afterwards
		// and compared with the type held before the call.
		if (OEConfirmPane.sellRequirementsHandled(activeWindow, message, symbolData, size, tradeType, destination)) {
			int tradeTypeNow = message.getTradeType();
			if (!wasShort && (tradeTypeNow == 3 || tradeTypeNow == 6)) {
				// This was not a short sell before and now it is
				leg.setLegSide(tradeTypeNow);
				vlog.logInfo(ideaBundle.getString("PAIRS_ChangedToSellShort"));
			}
		} else {
			vlog.logError(ideaBundle.getString("PAIRS_VerifyCompanyPositionSellError"));
			valid = false;
		}
		return valid;
	}

	// Buy company
	private boolean checkBuyCompanyPosition(OEMessage message,PairsLegOrderData leg,  SymbolData symbolData, int tradeType, int size, String destination, ValidationLog vlog) {
		boolean valid = true;
		// Trade type 99 counts as a buy cover here; the leg side is updated only when the handler
		// switched to it.
		boolean wasCover = (tradeType == 99);
		if (OEConfirmPane.buyRequirementsHandled(activeWindow, message, symbolData, size, tradeType, destination)) {
			int tradeTypeNow = message.getTradeType();
			if (!wasCover && tradeTypeNow == 99) {
				// This was not a buy cover before and now it is
				leg.setLegSide(tradeTypeNow);
				vlog.logInfo(ideaBundle.getString("PAIRS_ChangedToBuyCover"));
			}

		} else {
			vlog.logError(ideaBundle.getString("PAIRS_VerifyCompanyPositionBuyError"));
			valid = false;
		}
		return valid;
	}
	// Check company position
	private boolean checkCompanyPosition(OEMessage message,  SymbolData symbolData, PairsLegOrderData leg, ValidationLog vlog) {
		boolean valid = true;
		String destination = message.getDestination();
		int tradeType = message.getTradeType();

		int size = PairsUtil.getShares(message);
		// Field 245 is read as a long security type. The position checks below run only when it
		// equals 3; any other value passes.
		long securityType = message.getLongValue(245);
		vlog.logInfo(ideaBundle.getString("PAIRS_VerifyCompanyPosition"));

		if (!leg.isLegBuy() && securityType == 3L) {

			valid =  checkSellCompanyPosition(message, leg, symbolData, tradeType, size, destination, vlog);
		}
		else if (leg.isLegBuy() && securityType == 3L) {

			valid = checkBuyCompanyPosition(message, leg, symbolData, tradeType, size, destination, vlog);
		}

		return valid;
	}

	// Check HTB
	private boolean checkHardToBorrow(OEMessage message, SymbolData symbolData, PairsLegOrderData leg, ValidationLog vlog) {
		boolean valid = true;
		int tradeType = message.getTradeType();

		// Only the two short trade types are checked. The observer collects the handler's messages
		// so that each one can become its own log error.
		if (tradeType == 3 || tradeType == 6) {
			OEMessageVerificationObserver observer = new OEMessageVerificationObserver();

			boolean handled = HardToBorrowHandler.hardToBorrowHandled(observer, activeWindow, symbolData, message, null, tradeType, false, false);
			if (!handled) {
				valid = false;
				List<OEValidationMessage> messages = observer.getMessages();

				if (messages != null && ! messages.isEmpty()) {
					for (OEValidationMessage msg : messages) {
						vlog.logError(stringToHTMLString(msg.toString(), false, true, true));
					}
				} else {
					vlog.logError(ideaBundle.getString("PAIRS_HardToBorrowError"));
				}
			} else {
				// On success, field 384 is copied into the leg's short-locate value, so the leg
				// data keeps what the handler put in the message.
				OEField field = message.findField(384);
				if (field != null) {
					leg.setLegShortLocate(field.getDataAsString());
				}
			}
		}
		return valid;
	}

	// Confirm targets
	private boolean confirmTarget(ValidationLog vlog) {
		boolean validLeg1 = true;
		boolean validLeg2 = true;

		for (PairsLegOrderData leg : pairsLegList) {
			// Leg index is zero-based, so legNo is 1 or 2 for the error text and for choosing the
			// flag.
			int legNo = leg.getLegIndex() + 1;

			NTarget target = leg.getTarget();

			if (target != null) {

				long orderSize = leg.getLegSize();
				long availQty = PairsUtil.getTargetAvailableSize(target);

				// Example: a leg size of 500 with 300 available logs "Leg 1 - Size 500 exceeds
				// available target quantity". Legs without a target are skipped.
				boolean valid = (orderSize <= availQty);

				if (! valid) {
					String msg = "Leg " + legNo + " - Size " + orderSize + " exceeds available target quantity";
					vlog.logError(msg);

					if (legNo == 1)
					    validLeg1 = false;
					else
					    validLeg2 = false;
				}
			}
		}
		// Every leg is checked before returning, so both legs' overages are logged in one pass.
		return (validLeg2 && validLeg1);
	}

	// If this is a short sell, prompt user for requirements
	private boolean confirmShortSellIfRequired(OEMessage message, SymbolData symbolData, ValidationLog vlog) {
		boolean valid = true;
		int tradeType = message.getTradeType();
		int size = 0;



		if (tradeType == 3 || tradeType == 6) {
			// The answer is cached in the log under "confirmShortSell", so when both legs are
			// short, only the first leg prompts within the same pass.
			Boolean confirmed = (Boolean) vlog.getCustomData("confirmShortSell");
			if (confirmed == null) {
				// This first value is always replaced by the dialog result two lines below.
				confirmed = true;
				OEFieldLong sharesF = message.getLong(22);
				if (sharesF != null) {
					size = sharesF.getInteger();
				}
				confirmed = OEConfirmPane.shortRequirementsHandled(activeWindow, message, null, symbolData.getDisplaySymbolString(), size, tradeType, true);

			}
			// Only a true answer is cached; a refusal logs an error instead, and that stops the
			// leg chain.
			if (confirmed)
				vlog.putCustomData("confirmShortSell", confirmed);
			else {
				valid = false;
				vlog.logError(ideaBundle.getString("PAIRS_ConfirmShortSellCancel"));
			}
		}

		return valid;
	}

    // Popup order validation dialog (overloaded - using PairsOrderMessage and using PairsLegOrderData list)
	private boolean confirmOrderIfRequired(OEMessage pairsOrderMessage, List<PairsLegOrderData> pairsLegList) {
		// New orders use verify setting 1 and replaces use setting 9. An empty replace list skips
		// the dialog.
		if (OESettingsData.requireVerify(1)) {
			return messageConfirmation(activeWindow, pairsOrderMessage, pairsLegList);
		}
		return true;
	}

    // Popout order validation dialog (overloaded - using PairsReplaceOrdeMessage List)
	private boolean confirmOrderIfRequired(List<OEMessage> replaceMessages) {
		if (OESettingsData.requireVerify(9) && !replaceMessages.isEmpty()) {
			return messageConfirmation(activeWindow, replaceMessages );
		}
		return true;
	}

	// Check if require password
	private boolean checkRequirePass(ValidationLog vlog) {
		boolean valid = true;
		if (OESettingsData.requirePass()) {
			// The result of verifyOwner is cached under "checkRequirePass", so the dialog runs at
			// most once until the log is cleared. The status is cached even when it fails.
			Integer status = (Integer) vlog.getCustomData("checkRequirePass");

			if (status == null) {
				status =  OEViewLogUtil.verifyOwner(activeWindow, "username.password.order.entry.dialog.title");

				vlog.putCustomData("checkRequirePass", status);

				// Statuses -1 and 0 fall through to the same branch and are treated as not
				// authorized; any other status passes.
				switch (status) {
					case -1:
					case 0:{
						String error = OrderEntryStrings.resourceHandler.getString("message.error.not.authorized");
						vlog.logError(stringToHTMLString(error, false, true, true));
						valid = false;
					}
				}
			}
		}
		return valid;
	}

	// Check change Company Position
	private boolean checkChangedCompanyPosition(OEMessage legMessage, SymbolData symbolData, PairsLegOrderData leg, PairsValidationLog vlog) {
		boolean valid = true;
		int tradeType = legMessage.getTradeType();
		int size = legMessage.getNumShares();
		int oldSize = 0;
		// Field 796 holds the previous size. It stays 0 when absent or when it is not an
		// OEFieldLong, and in that case any size counts as changed.
		OEField oldSizeField = legMessage.findField(796);
		long securityType = legMessage.getLongValue(245);
		if (oldSizeField instanceof OEFieldLong) {
			oldSize = ((OEFieldLong) oldSizeField).getInteger();
		}

		if (size != oldSize) {
			vlog.logInfo(ideaBundle.getString("PAIRS_VerifyCompanyPosition"));
			StringOut.println("Pairs Change Order Verify : Checking company position");
			// Example: old size 1000, new size 1500 and leaves 400 give sizeChange 500 and
			// newLeavesSize 900. Without a leaves field the new leaves equal the full new size.
			int sizeChange = size - oldSize;
			OEField leavesField = legMessage.findField(37);
			int newLeavesSize = size;
			if (leavesField != null) {
				int leavesSize = ((OEFieldLong) leavesField).getInteger();
				newLeavesSize = leavesSize + sizeChange;
			}

			if (! leg.isLegBuy() && securityType == 3L) {

				if (!OEConfirmPane.sellRequirementsHandled(activeWindow, legMessage, symbolData, newLeavesSize, tradeType, legMessage.getDestination())) {
					vlog.logError(ideaBundle.getString("PAIRS_VerifyCompanyPositionSellError"));
					valid = false;
				}
			} else if (leg.isLegBuy() && securityType == 3L) {
				// The buy-side check for a change runs only when master-user feature 59 is
				// enabled.
				if (UserData.getMasterUser().isFeatureEnabled(59)
						&& !OEConfirmPane.buyRequirementsHandled(activeWindow, legMessage, symbolData, newLeavesSize, tradeType, legMessage.getDestination(), false)) {
					vlog.logError(ideaBundle.getString("PAIRS_VerifyCompanyPositionBuyError"));
					valid = false;
				}
			}

			if (valid) {
				// Check for ag long quantity size change
				if (sizeChange > 0 && AGLongQuantityHelper.isFeatureEnabled()) {
					if (! OEConfirmPane.longQtyThresholdSizeChangeHandled(activeWindow, legMessage, symbolData, oldSize, size, tradeType)) {
						vlog.logError(ideaBundle.getString("PAIRS_longQtyThresholdSizeChangeHandledError"));
						valid = false;
					}
				}

				if (valid) {
					//Sac
					if (CompanyBrand.isSAC() || UserData.getMasterUser().isFeatureEnabled(70)) {
						// Add field for hard to borrow verification
						legMessage.replaceField( new OEFieldLong(65036, sizeChange));
						if (! HardToBorrowHandler.hardToBorrowHandled(null, activeWindow, symbolData, legMessage, null, tradeType, true)){
							valid = false;
							vlog.logError(ideaBundle.getString("PAIRS_HardToBorrowError"));
						}
						legMessage.deleteField(65036);
					}
				}
			}

		}
		return valid;

	}

	// Check Overfills
	private boolean checkOverfills(OEMessage message, ValidationLog vlog) {
		// Only orders with a portfolio target id are checked for overfills; all other orders pass.
		boolean isPortfolioTarget = TargetUtil.hasPortfolioTargetId(message);
		boolean okToContinue = true;
		if (isPortfolioTarget) {
			OEFieldLong targetIdField = TargetUtil.getPortfolioTargetId(message);
			if (targetIdField != null) {
				PairsLegOrderData leg;
				// Field 682 holds the one-based leg number, and getLegIndex matches zero-based
				// indexes. Example: 682 = 2 looks up the leg with index 1.
				int legIndex = message.getLongValue(682).intValue() - 1;
				leg = getLegIndex(legIndex);
				if(leg != null) {
					NTarget selectedTarget = leg.getTarget();
					okToContinue = checkForOverfills(selectedTarget, message, vlog);
				}
			}
		}
		return okToContinue;
	}

	/**
	 * Returns the leg data whose own index equals legIndex, or null when none matches. It does not
	 * return an index.
	 */
	private PairsLegOrderData getLegIndex(int legIndex) {
		for (PairsLegOrderData leg : pairsLegList) {
			if(leg.getLegIndex() == legIndex )
				return leg;
		}
		return null;
	}

	// Check target overfills (portfolio mode)
	private boolean checkForOverfills(NTarget selectedTarget, OEMessage orderMessage,  ValidationLog vlog) {

		if (selectedTarget != null) {
			// Size defaults to 0 without field 22, action defaults to 1 without field 25, and
			// previous shares default to the current size without field 36879.
			int size = 0;
			OEFieldLong sharesF = orderMessage.getLong(22);
			if (sharesF != null) {
				size = sharesF.getInteger();
			}
			SharesOverfillValidator validator = null;
			try {
				int action = 1;

				OEFieldAction actionField = (OEFieldAction) orderMessage.findField(25);
				if (actionField != null) {
					action = actionField.getInteger();
				}
				int previousShares = size;

				OEFieldLong previousSharesField = orderMessage.getLong(36879);
				if (previousSharesField != null) {
					previousShares = previousSharesField.getInteger();
				}
				validator = new SharesOverfillValidator(selectedTarget.getOEMessage(), previousShares, size, action, orderMessage);
			} catch (ExposedQuantityUnavailableException e) {
				StringOut.printException(e);
				return false;
			} catch (ClassCastException cce) {
				StringOut.printException(cce);

			}
			if (validator != null && ! validator.isValid()) {
				// The message is built as the overfill text, then the overfill count, then
				// "shares." and the must-be-corrected text.
				vlog.logError(ORDER_OVERFILLED_STRING + validator.getOverfill() + " shares.  " + MUST_BE_CORRECTED_STRING);
				return false;
			}

		}
		return true;
	}

	// Check Exchange
	private boolean checkExchange(SymbolData symbolData, ValidationLog vlog) {

		// The check uses the pairs order's algo destination, not the destination inside each leg
		// message.
		OEFieldDestination destField = pairsOrderData.getAlgoDestination().getDestinationField();
		if (PairsUtil.checkExchange(destField, symbolData)) {
			return true;
		}
		vlog.logError(MessageFormat.format(EXCHANGE_INVALID_STRING, ExchangeCode.getExchangeCodeFromList(symbolData.getExchangeInt()).getExchangeDescription(), destField.getDisplayString()));
		return false;
	}

	// CheckBroker rules
	private boolean checkBrokerRules(OEMessage message, ValidationLog vlog) {
		return true;
	}

	// Checkstop price
	private boolean checkStopPrice(OEMessage message, SymbolData symbolData, ValidationLog vlog) {
		return true;
	}

	// Check Require Price verify
	private boolean checkRequirePriceVerify(OEMessage message, SymbolData symbolData, ValidationLog vlog) {
		return true;
	}

	// Check Require non target the order
	private boolean checkRequireNonTargetOrder(OEMessage message, ValidationLog vlog) {
		return true;
	}

	// Check Require order price check
	private boolean checkRequireOrderPriceVerify(OEMessage message, ValidationLog vlog) {
		return true;
	}

	// messageConfirmation Methods
	public static boolean messageConfirmation(PairsTicket ticketWindow, List<OEMessage> pairsReplaceOrderMessages) {

		// plainText is filled while the panels are built, so the text is complete before the
		// dialog is shown and is logged with the user's answer.
		StringBuilder plainText = new StringBuilder();

		// Created leg reference panel
		ReferencePanel refIDsPanel = new ReferencePanel(null, pairsReplaceOrderMessages);

		// Create confirm main panel
		JPanel confirmPanel = new ConfirmPanel(pairsReplaceOrderMessages, refIDsPanel, plainText);

		int selection = JOptionPane.showConfirmDialog(ticketWindow,
				      confirmPanel,
				      "Confirm Pairs Change Order",
				      JOptionPane.OK_CANCEL_OPTION);

		StringOut.println(USER_VERIFICATION_PROMPT +  plainText.toString());
		StringOut.println(USER_VERIFICATION_RESPONSE + ((selection == JOptionPane.OK_OPTION) ? OK_STR : CANCEL_STR));

		if(selection != JOptionPane.OK_OPTION) {
			return false;
		}
		else {
			// Reference IDs are written to the legs only on OK and only when editing them is
			// allowed; when it is not allowed, the combo boxes were never filled.
			if(refIDsPanel.getAllowEditRefID()) {
		        // Save ref IDs to the leg messages
			    saveRefIDsToMessage(refIDsPanel, pairsReplaceOrderMessages);
			}
			return true;
		}
	}

	// messageConfirmation
	public static boolean messageConfirmation(PairsTicket ticketWindow, OEMessage pairsOrderMessage, List<PairsLegOrderData> pairsLegList) {

		StringBuilder plainText = new StringBuilder();

		// Create leg reference panel
		ReferencePanel refIDsPanel = new ReferencePanel(pairsOrderMessage, null);

		// Create confirmation main panel
		JPanel confirmPanel = new ConfirmPanel(pairsOrderMessage,refIDsPanel,plainText);

		// Same flow as the replace variant, but the parent order message is used, and its nested
		// leg messages fill the panel.
		int selection = JOptionPane.showConfirmDialog(ticketWindow,
				      confirmPanel,
				      "Confirm Pairs Order",
				      JOptionPane.OK_CANCEL_OPTION);

		StringOut.println(USER_VERIFICATION_PROMPT + plainText.toString());
		StringOut.println(USER_VERIFICATION_RESPONSE + ((selection == JOptionPane.OK_OPTION) ? OK_STR : CANCEL_STR));

		if(selection != JOptionPane.OK_OPTION) {
			return false;
		}
		else {
			if(refIDsPanel.getAllowEditRefID()) {
		        // Save ref IDs to the order message
			    saveRefIDsToMessage(refIDsPanel, pairsOrderMessage);
			}
			return true;
		}

	}

	// saveRefIDsToMessage overloaded
	private static void saveRefIDsToMessage(ReferencePanel extraPanel, OEMessage pairsOrderMessage) {
		String refIDLeg1 = extraPanel.getLeg1ReferenceID();
		String refIDLeg2 = extraPanel.getLeg2ReferenceID();

		// Order tag 104
		pairsOrderMessage.replaceField(new OEFieldString(104, refIDLeg1));
		// This top-level write happens before the loop and uses the leg 1 ID even when it is
		// empty; the loop below writes again only non-empty IDs.
		List<OEFieldMessage> legFields = pairsOrderMessage.getNestedMessageList(673);
		if (legFields != null && ! legFields.isEmpty()) {
			for (OEFieldMessage legField : legFields) {
				OEFieldMessage oeFieldMessage = legField;
				OEMessage legMessage = oeFieldMessage.getMessage();

				// A leg whose field 682 equals 1 is leg 1; any other leg number is treated as leg
				// 2.
				if (legMessage.getLong(682).getInteger() == 1) {
					// Leg1

					if (refIDLeg1 != null && refIDLeg1.length() > 0) {
						// Update ref ID
						// Leg 1 tag 104
						legMessage.replaceField(new OEFieldString(104, refIDLeg1));

						// Order tag 104
						pairsOrderMessage.replaceField(new OEFieldString(104, refIDLeg1));
					}

				} else {
					// Leg2
					if (refIDLeg2 != null && refIDLeg2.length() > 0) {
						// Update ref ID
						// Leg 2 tag 104
						legMessage.replaceField(new OEFieldString(104, refIDLeg2));
					}
				}
				// Writes the edited leg back into its nested field, so the nested field holds the
				// edited leg.
				oeFieldMessage.setMessage(legMessage.getBytes());
			}
		}
	}

	// saveRefIDsToMessage overload
	private static void saveRefIDsToMessage(ReferencePanel refPanel, List<OEMessage> pairsReplaceOrderMessage) {
		String refIDLeg1 = refPanel.getLeg1ReferenceID();
		String refIDLeg2 = refPanel.getLeg2ReferenceID();

		// Replace messages are the leg messages themselves, so no nested list is used and nothing
		// is written back.
		for (OEMessage legMessage : pairsReplaceOrderMessage) {
			if (legMessage.getLong(682).getInteger() == 1) {
				// Leg1
				if (refIDLeg1 != null && refIDLeg1.length() > 0) {
					// Update ref ID
					// Leg1 tag 104
					legMessage.replaceField(new OEFieldString(104, refIDLeg1));
				}
			} else {
				// Leg2
				if (refIDLeg2 != null && refIDLeg2.length() > 0) {
					legMessage.replaceField(new OEFieldString(104, refIDLeg2));
				}
			}
		}

	}

	// getConfirmFont
	private static Font getConfirmFont() {
		Font font = LAFSettings.getConfirmFont();
		if (font == null) {
			// Without a look-and-feel confirm font, the default font is derived at size 14 scaled
			// by ScaleUtil.
			font = FontList.getDefaultFont().deriveFont((float) ScaleUtil.deriveSize(14));
		}
		return font;
	}

	// confirmDuplicateOrderIfRequired
	private static boolean confirmDuplicateOrderIfRequired(PairsTicket activeWindow) {
		String message = ideaBundle.getString("OEMDV_Message");
		String title = ideaBundle.getString("OEMDV_Title");
		// The dialog offers Yes and No. Swing's YES_OPTION and OK_OPTION share the same value, so
		// comparing with OK_OPTION tests for Yes.
		int result = JOptionPane.showConfirmDialog( activeWindow, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		StringOut.println(USER_VERIFICATION_PROMPT +  message);
		StringOut.println(USER_VERIFICATION_RESPONSE + (  (result == JOptionPane.OK_OPTION) ? YES_STR : NO_STR));
		return (result == JOptionPane.OK_OPTION);
	}


	// Duplicate order check
	private static boolean isMatch(OEMessage lastOrder, OEMessage newOrder) {
		// Checks run as destination, then leg count, then each of the two legs, then account. The
		// first mismatch ends the check; each step prints to the log with a "[Duplicate Check]"
		// prefix.
		boolean retval = true;
		List<OEFieldMessage> lastLegs = new Vector<OEFieldMessage>();
		List<OEFieldMessage> newLegs = new Vector<OEFieldMessage>();

		try {
			// check destination
			retval = isMatchDestination(lastOrder, newOrder);

			// check leg count
			if (retval) {
				lastLegs = lastOrder.getNestedMessageList(673);
				newLegs = newOrder.getNestedMessageList(673);

				// Equal leg counts below two still reach get(0) or get(1). The resulting exception
				// is caught below and treated as no match.
				if (lastLegs == null || newLegs == null || lastLegs.size() != newLegs.size()) {
					StringOut.println("[Duplicate Check] leg count does not match");
					retval = false;
				} else {
					StringOut.println("[Duplicate Check] leg count matches");
				}
			}

			// check leg specs
			if (retval) {
				retval = isMatchLegs(lastLegs.get(0), newLegs.get(0));
			}
			if (retval) {
				retval = isMatchLegs(lastLegs.get(1), newLegs.get(1));
			}

			// check account number
			if (retval) {
				retval = isMatchAccountNumber(lastOrder, newOrder);
			}
		} catch (Exception e) {
			// Any exception, for example a null symbol in isMatchLegs, counts as "not a
			// duplicate".
			StringOut.printException(e);
			retval = false;
		}

		return retval;
	}

	// isMatchLegs
	private static boolean isMatchLegs(OEFieldMessage lastLegMessageField, OEFieldMessage newLegMessageField) {

		OEMessage lastLegMessage = lastLegMessageField.getMessage();
		OEMessage newLegMessage = newLegMessageField.getMessage();
		// The leg number is read only for the log text.
		int legNo = newLegMessage.getLongValue(682).intValue();

		// check for same leg symbol
		String lastSymbol = lastLegMessage.getSymbol();
		String newSymbol = newLegMessage.getSymbol();

		// check symbols match
		if (!lastSymbol.equalsIgnoreCase(newSymbol)) {
			StringOut.println("[Duplicate Check] leg symbols don't match for leg " + legNo);
			return false;
		}
		StringOut.println("[Duplicate Check] leg symbols match leg " + legNo);

		// check trade type
		int lastTradeType = lastLegMessage.getTradeType();
		int newTradeType = newLegMessage.getTradeType();

		if (lastTradeType != newTradeType) {
			StringOut.println("[Duplicate Check] leg trade types don't match leg " + legNo);
			return false;
		}
		StringOut.println("[Duplicate Check] leg trade types match leg " + legNo);

		// check quantity
		int lastShares = PairsUtil.getShares(lastLegMessage);
		int newShares = PairsUtil.getShares(newLegMessage);

		if (lastShares != newShares) {
			StringOut.println("[Duplicate Check] leg shares don't match leg " + legNo);
			return false;
		}
		StringOut.println("[Duplicate Check] leg shares match leg " + legNo);
		return true;
	}
	// Destination
	private static boolean isMatchDestination(OEMessage lastOrder, OEMessage newOrder) {
		// check destination
		String lastDest = lastOrder.getDestination();
		String newDest = newOrder.getDestination();

		// A destination missing on either side counts as a match, and so does a missing field 106.
		if (lastDest != null && newDest != null) {
			if (!lastDest.equalsIgnoreCase(newDest)) {
				StringOut.println("[Duplicate Check] broker does not match");
				return false;
			}

		}

		String lastExDest = getExDest(lastOrder);
		String newExDest = getExDest(newOrder);

		if (lastExDest != null && newExDest != null) {
			if (!lastExDest.equalsIgnoreCase(newExDest)) {
				StringOut.println("[Duplicate Check] strategy does not match");
				return false;
			}
		}
		StringOut.println("[Duplicate Check] broker/strategy matches");
		return true;
	}

	// Account Numbers
	private static boolean isMatchAccountNumber(OEMessage lastOrder, OEMessage newOrder) {
		// check account number
		OEFieldLong lastAccountIDField = (OEFieldLong) lastOrder.findField(60);
		OEFieldLong newAccountIDField = (OEFieldLong) newOrder.findField(60);
		// When either order lacks field 60, the accounts are taken to match.
		if (lastAccountIDField != null && newAccountIDField != null) {
			int lastAccountID = lastAccountIDField.getInteger();
			int newAccountID = newAccountIDField.getInteger();

			if (lastAccountID != newAccountID) {
				StringOut.println("[Duplicate Check] account number does not match");
				return false;
			}
			StringOut.println("[Duplicate Check] account number matches");
		}
		return true;
	}

	// Get ExDest
	private static String getExDest(OEMessage message) {

		// Field 106 is the value the duplicate log calls the strategy and the confirm header shows
		// as "Spread Formula".
		OEFieldString extdestField = (OEFieldString) message.findField(106);
		if (extdestField != null)
			return extdestField.getDisplayString();
		return null;
	}

	// Inner class ReferencePanel
	private static class ReferencePanel {

		/**
		 * Holds the two editable reference-ID combo boxes shown in the confirmation dialog. When
		 * editing is off, the panels stay empty and the ID getters are not used.
		 */
		CellConstraints cell = new CellConstraints();
		RefIDComboBox leg1ComboBox = new RefIDComboBox();
		RefIDComboBox leg2ComboBox = new RefIDComboBox();
		JLabel leg1Label = new JLabel("Ref ID:");
		JLabel leg2Label = new JLabel("Ref ID:");
		JPanel leg1Panel = new JPanel();
		JPanel leg2Panel = new JPanel();
		OEField refIDLeg1;
		OEField refIDLeg2;
		boolean bAllowEditRefID;

		// initilaze
		{
			// Instance initializer: it runs before the constructor body, so bAllowEditRefID is
			// already set when the constructor tests it.
			bAllowEditRefID = Boolean.parseBoolean(OESettingsData.getDefaults().getProperty(null, "oe.key.refrence.id.allow.edit"));
		}

		// Constructor
		public ReferencePanel(OEMessage createOrderMsg, List<OEMessage> replaceOrderMsg) {
			if (bAllowEditRefID) {
				Font font =  PairsOrderVerifier.getConfirmFont();
                // A prototype of 15 "m" characters together with 15 editor columns sets both combo
                // boxes to the same fixed width.
                leg1ComboBox.setPrototypeDisplayValue("mmmmmmmmmmmmmmm");
                NSwingUtils.setComboBoxEditorColumns(leg1ComboBox, 15);
                leg2ComboBox.setPrototypeDisplayValue("mmmmmmmmmmmmmmm");
                NSwingUtils.setComboBoxEditorColumns(leg2ComboBox, 15);
				// Exactly one source is used: the nested legs of a new order, or else the replace
				// messages.
				if (createOrderMsg != null) {
					setLegRefID(createOrderMsg);
				} else {
					setLegRefID(replaceOrderMsg);

				}
				// A leg with no field 104 starts with an empty entry; otherwise the field is cast
				// to OEFieldString and its text preselected.
				leg1ComboBox.setSelectedItem(refIDLeg1 == null ?  EMPTY_STRING : ((OEFieldString)refIDLeg1).getString());
				leg2ComboBox.setSelectedItem( refIDLeg2 == null ? EMPTY_STRING : ((OEFieldString)refIDLeg2).getString());
				// The two leg panels share one layout instance: a label in column 1 and a combo in
				// column 3, with a 10px gap between them.
				FormLayout extraLayout = new FormLayout("right:default, 10px, left:pref", "default, 5dlu, default");

				leg1Panel.setLayout(extraLayout);
				leg2Panel.setLayout(extraLayout);

				leg1Panel.add(leg1Label, cell.xy(1, 1));
				leg1Panel.add(leg1ComboBox, cell.xy(3, 1));
				leg2Panel.add(leg2Label, cell.xy(1, 1));
				leg2Panel.add(leg2ComboBox,cell.xy(3, 1));

				View.changeFontStatic(leg1Panel, font);
				View.changeFontStatic(leg2Panel, font);
			}
		}

		//Method getLeg1Panel
        public JPanel getLeg1Panel() {
        	return leg1Panel;
        }

        // getLeg2Panel
        public JPanel getLeg2Panel() {
        	return leg2Panel;
        }
        // getLeg1ReferenceID
        public String getLeg1ReferenceID() {
        	// Trimmed text of the current selection; it is only meaningful when getAllowEditRefID
        	// is true, because otherwise no item was ever set.
        	return ((String) leg1ComboBox.getSelectedItem()).trim();
        }

        // getLeg2ReferenceID
        public String getLeg2ReferenceID() {
        	return ((String) leg2ComboBox.getSelectedItem()).trim();
        }
        // get allowEditRfeID
        public boolean getAllowEditRefID() {
        	return bAllowEditRefID;
        }

        // set LegRefID overloaded
        private void setLegRefID(OEMessage pairsOrderMessage) {
        	// Leg 1 is the leg whose field 682 equals 1 and every other leg fills leg 2; if two
        	// legs map to the same slot, the later one wins.
        	List<OEFieldMessage> legFields = pairsOrderMessage.getNestedMessageList(673);
    		if (legFields != null && ! legFields.isEmpty()) {
    			for (OEFieldMessage legField : legFields) {
    				OEFieldMessage oeFieldMessage = legField;
    				OEMessage legMessage = oeFieldMessage.getMessage();

    				if (legMessage.getLong(682).getInteger() == 1) {
    					refIDLeg1 = legMessage.findField(104);
    				} else {
    					refIDLeg2 = legMessage.findField(104);
    				}
    			}
    		}
        }

        // overload
        private void setLegRefID(List<OEMessage> pairsOrderMessage) {
    		for (OEMessage legMessage : pairsOrderMessage) {
    			if (legMessage.getLong(682).getInteger() == 1) {
    				refIDLeg1 = legMessage.findField(104);
    			} else {
    				refIDLeg2 = legMessage.findField(104);
    			}

    		}
        }
	} // end ReferencePanel

	// Inner class ConfirmPanel
	private static class ConfirmPanel extends JPanel {

		/**
		 * Builds the confirmation dialog body: a header with broker and spread formula (plus the
		 * account for single-account tickets), then one block per leg. It appends a plain-text
		 * copy to plainText along the way.
		 */
		private CellConstraints cell = new CellConstraints();

		// constructors
		ConfirmPanel(List<OEMessage> legMessages, ReferencePanel refIDsPanel, StringBuilder plainText) {
			init(legMessages, refIDsPanel, true, plainText);
		}

		ConfirmPanel(OEMessage pairsOrderMessage, ReferencePanel refIDsPanel, StringBuilder plainText) {


			// The nested leg messages are collected in order so that both constructors can share
			// init.
			List<OEMessage> legMessages =  new ArrayList<OEMessage>();
			List<OEFieldMessage> legFields = pairsOrderMessage.getNestedMessageList(673);
			if (legFields != null && ! legFields.isEmpty()) {
				for (OEFieldMessage legField : legFields) {
					OEMessage legMessage = legField.getMessage();
					legMessages.add(legMessage);
				}
			}

			init(legMessages, refIDsPanel, false, plainText);
		}

		private void init(List<OEMessage> legMessages, ReferencePanel refIDsPanel, boolean isChangeOrder, StringBuilder plainText) {

			// The first leg doubles as the header source for account, destination and field 106,
			// so the list must hold at least one leg.
			OEMessage header = legMessages.get(0);
			JPanel headPanel;
			JPanel legPanel;

			// Multi-account tickets show an account line per leg instead of one account in the
			// header.
			if (activeWindow.isMultiAccount()) {
				headPanel = getHeaderMultiAccountPanel(header, plainText);
				legPanel = getLegMultiAccountPanel(legMessages, refIDsPanel, isChangeOrder, plainText);
			}
			else {
				headPanel = getHeaderPanel(header, plainText);
				legPanel = getLegPanel(legMessages, refIDsPanel, isChangeOrder, plainText);
			}

			// Init panel itself
			initPanel(headPanel, legPanel);

		}

		private JPanel getLegPanel(List<OEMessage> legMessages, ReferencePanel refIDsPanel, boolean isChangeOrder, StringBuilder plainText) {
			JPanel legPanel = new JPanel();
			FormLayout formLayout = new FormLayout("left:pref, 5dlu, left:default", "default");
			legPanel.setLayout(formLayout);

			for (OEMessage legMessage : legMessages) {
				int legNo = legMessage.getLongValue(682).intValue();
				int side = legMessage.getSide();
				String symbolString = legMessage.getSymbol();
				String legDetails = null;

				if (isChangeOrder) {
					legDetails = getChangeOrderLegMessage(legMessage);
				} else {
					legDetails = getOrderLegMessage(legMessage);
				}

				// Create and fill in leg panels
				JLabel symbolLbl = new JLabel(symbolString);
				JLabel sideLbl = new JLabel("<html><tag>" + getTradeTypeHtmlString(side) + "  " + legDetails + "</tag></html>");

				legPanel.setLayout(formLayout);
				// Leg 1 always goes in row 1; leg 2 is placed after the rows already appended.
				// Example: with ref editing, leg 1's ref panel makes 3 rows, and leg 2 then lands
				// in row 5 with its ref panel in row 7.
				if (legNo == 1) {
					legPanel.add(symbolLbl, cell.xy(1, 1));
					legPanel.add(sideLbl, cell.xy(3, 1));
					if (refIDsPanel.getAllowEditRefID()) {

						formLayout.appendRow(RowSpec.decode("3dlu"));
						formLayout.appendRow(RowSpec.decode("default"));
						int row = formLayout.getRowCount();
						legPanel.add(refIDsPanel.getLeg1Panel(), cell.xy(3, row));
					}

				} else if (legNo == 2) {

					formLayout.appendRow(RowSpec.decode("15px"));
					formLayout.appendRow(RowSpec.decode("default"));
					int row = formLayout.getRowCount();
					legPanel.add(symbolLbl, cell.xy(1, row));
					legPanel.add(sideLbl, cell.xy(3, row));
					if (refIDsPanel.getAllowEditRefID()) {

						formLayout.appendRow(RowSpec.decode("3dlu"));
						formLayout.appendRow(RowSpec.decode("default"));
						row = formLayout.getRowCount();
						legPanel.add(refIDsPanel.getLeg2Panel(), cell.xy(3, row));
					}
				}

				// The plain text is appended for every leg, even for leg numbers other than 1 or
				// 2, whose labels are never added to the panel.
				addLegPlainTxt(symbolString, getSideStr(side), legDetails, plainText);

			}

			return legPanel;
		}

		// Method getLegmultiAcctPanel
		private JPanel getLegMultiAccountPanel(List<OEMessage> legMessages, ReferencePanel refIDsPanel, boolean isChangeOrder, StringBuilder plainText) {
			JPanel legPanel = new JPanel();
			// Starts with three rows so that leg 1's symbol line and account line fit in rows 1
			// and 3.
			FormLayout formLayout = new FormLayout("left:pref, 5dlu, left:default", "default, 3dlu, default");
			legPanel.setLayout(formLayout);

			for (OEMessage legMessage : legMessages) {
				int legNo = legMessage.getLongValue(682).intValue();
				int side = legMessage.getSide();
				String symbolString = legMessage.getSymbol();
				// Field 24 is upper-cased for display, so a leg without it cannot be shown in this
				// layout.
				String accountName = legMessage.getString(24).toUpperCase();
				String legDetails = null;

				if (isChangeOrder) {
					legDetails = getChangeOrderLegMessage(legMessage);
				} else {
					legDetails = getOrderLegMessage(legMessage);
				}

				JLabel symbolLbl = new JLabel(symbolString);
				JLabel accountLbl = new JLabel("Acct:");
				JLabel accountNameLbl = new JLabel(accountName);
				JLabel sideLbl = new JLabel("<html><tag>" + getTradeTypeHtmlString(side) + "  " + legDetails + "</tag></html>");

				legPanel.setLayout(formLayout);
				if (legNo == 1) {
					legPanel.add(symbolLbl, cell.xy(1, 1));
					legPanel.add(sideLbl, cell.xy(3, 1));
					legPanel.add(accountLbl, cell.xy(1, 3));
					legPanel.add(accountNameLbl, cell.xy(3, 3));

					if (refIDsPanel.getAllowEditRefID()) {
						formLayout.appendRow(RowSpec.decode("3dlu"));
						formLayout.appendRow(RowSpec.decode("default"));
						int row = formLayout.getRowCount();
						legPanel.add(refIDsPanel.getLeg1Panel(), cell.xy(3, row));
					}

				} else if (legNo == 2) {
					// Row trace with ref editing: leg 1 ends at row 5, leg 2's symbol goes in row
					// 7, its account in row 9 and its ref panel in row 11; without ref editing
					// these are rows 5 and 7.
					formLayout.appendRow(RowSpec.decode("15px"));
					formLayout.appendRow(RowSpec.decode("default"));
					int row = formLayout.getRowCount();
					legPanel.add(symbolLbl, cell.xy(1, row));
					legPanel.add(sideLbl, cell.xy(3, row));

					formLayout.appendRow(RowSpec.decode("3dlu"));
					formLayout.appendRow(RowSpec.decode("default"));
					row = formLayout.getRowCount();
					legPanel.add(accountLbl, cell.xy(1, row));
					legPanel.add(accountNameLbl, cell.xy(3, row));

					if (refIDsPanel.getAllowEditRefID()) {

						formLayout.appendRow(RowSpec.decode("3dlu"));
						formLayout.appendRow(RowSpec.decode("default"));
						row = formLayout.getRowCount();
						legPanel.add(refIDsPanel.getLeg2Panel(), cell.xy(3, row));
					}
				}

				addLegMultiAccountPlainTxt(accountName, symbolString, getSideStr(side),legDetails, plainText);
			}

			return legPanel;
		}

		// getHeaderPanel
		private JPanel getHeaderPanel(OEMessage header, StringBuilder plainText) {
			JPanel confirmHeadPnl = new JPanel();
			FormLayout formLayout = new FormLayout("left:pref, 25px, left:pref", "default, 3dlu, default, 3dlu, default");
			JLabel accountStrLbl = new JLabel("<html><tag><b>Account:</b></tag></html>");
			JLabel brokerStrLbl = new JLabel("<html><tag><b>Broker:</b></tag></html>");
			JLabel spreadFormulaStrLbl = new JLabel("<html><tag><b>Spread Formula:</b></tag></html>");
			// Field 42 is labelled Broker and field 106 Spread Formula; field 24 gives the account
			// shown in the header.
			String dest = header.getString(42);
			String extdest = header.getString(106);
			String accountName = header.getString(24);

			// Add required labels
			JLabel accountLbl = new JLabel(accountName);
			JLabel brokerLbl = new JLabel(dest);
			JLabel spreadFromulaLbl = new JLabel(extdest);

			confirmHeadPnl.setLayout(formLayout);
			confirmHeadPnl.add(accountStrLbl, cell.xy(1, 1));
			confirmHeadPnl.add(accountLbl,    cell.xy(3, 1));
			confirmHeadPnl.add(brokerStrLbl,  cell.xy(1, 3));
			confirmHeadPnl.add(brokerLbl,     cell.xy(3, 3));
			confirmHeadPnl.add(spreadFormulaStrLbl, cell.xy(1, 5));
			confirmHeadPnl.add(spreadFromulaLbl,    cell.xy(3, 5));
			addHeaderPlainTxt(accountName, dest, extdest, plainText);

			return confirmHeadPnl;
		}

		// getHeaderMultiAccountPanel
		private JPanel getHeaderMultiAccountPanel(OEMessage header, StringBuilder plainText) {
			JPanel confirmHeadPnl = new JPanel();
			FormLayout formLayout = new FormLayout("left:pref, 25px, left:pref", "default, 3dlu, default");
			JLabel brokerStrLbl = new JLabel("<html><tag><b>Broker:</b></tag></html>");
			JLabel spreadFormulaStrLbl = new JLabel("<html><tag><b>Spread Formula:</b></tag></html>");
			String dest = header.getString(42);
			String extdest = header.getString(106);

			// Add required labels
			JLabel brokerLbl = new JLabel(dest);
			JLabel spreadFromulaLbl = new JLabel(extdest);

			confirmHeadPnl.setLayout(formLayout);
			confirmHeadPnl.add(brokerStrLbl,  cell.xy(1, 1));
			confirmHeadPnl.add(brokerLbl,     cell.xy(3, 1));
			confirmHeadPnl.add(spreadFormulaStrLbl, cell.xy(1, 3));
			confirmHeadPnl.add(spreadFromulaLbl,    cell.xy(3, 3));
			addHeaderMultiAccountPlainTxt(dest, extdest, plainText);

			return confirmHeadPnl;
		}

		// initPanel
		private void initPanel(JPanel headPanel, JPanel legPanel) {

			// Stacks the header above the legs in one growing column with a 25px gap, then applies
			// the confirm font to every child.
			FormLayout formLayout = new FormLayout("fill:default:grow", "default, 25px, default");

			this.setLayout(formLayout);
			this.add(headPanel, cell.xy(1, 1));
			this.add(legPanel, cell.xy(1, 3));

			Font font = PairsOrderVerifier.getConfirmFont();
			View.changeFontStatic(this, font);
		}


		// addHeaderPlainTxt
		private void addHeaderPlainTxt(String accountName, String dest, String extdest, StringBuilder plainText) {
			// Produces one line of the form " Account:     <account> Broker:     <dest> Spread
			// Formula:     <extdest>" for the log.
			plainText.append(" Account: ").append("    ");
			plainText.append(accountName);
			plainText.append(" Broker: ").append("    ");
			plainText.append(dest);
			plainText.append(" Spread Formula: ").append("    ");
			plainText.append(extdest);
		}

		// addHeaderMultiAccountPlainTxt
		private void addHeaderMultiAccountPlainTxt(String dest, String extdest, StringBuilder plainText) {
			plainText.append(" Broker: ").append("    ");
			plainText.append(dest);
			plainText.append(" Spread Formula: ").append("    ");
			plainText.append(extdest);
		}

		// addLegPlainTxt
		private void addLegPlainTxt(String symbolString, String sideStr, String detailsMsg, StringBuilder plainText) {
			plainText.append("\n");
			plainText.append(symbolString + ":    ");
			plainText.append(sideStr + " ");
			plainText.append(detailsMsg);
			plainText.append("\n");
		}

		// addLegMultiAccountPlainTxt
		private void addLegMultiAccountPlainTxt(String Account, String symbolString, String sideStr, String detailsMsg, StringBuilder plainText) {
			// Each leg starts and ends with a newline, so every leg takes its own line after the
			// header text.
			plainText.append("\n");
			plainText.append("Account-" + Account + ":    ");
			plainText.append(symbolString + ":    ");
			plainText.append(sideStr + " ");
			plainText.append(detailsMsg);
			plainText.append("\n");
		}

		// getChangeOrderLegMessage
		private String getChangeOrderLegMessage(OEMessage legMessage) {

			// Example: original size 1000, new quantity 1200 and leaves 300 give delta -200, so
			// the shown leaves are 500.
			int shares = PairsUtil.getQuantity(legMessage);
			int leaves = PairsUtil.getLeavesQuantity(legMessage);

			int originalSize = legMessage.getLongValue(796).intValue();
			int delta = originalSize - shares;
			int currentLeaves = leaves - delta;

			return "shares: " + shares + " LvsQty: " + currentLeaves;
		}

		// getOrderLegMessage
		private String getOrderLegMessage(OEMessage legMessage) {

			String price = null;
			int shares = PairsUtil.getQuantity(legMessage);

			// Order type 0 is a market order
			if (legMessage.getOrderType() == 0) {
				price = "MKT";
			}
			else
			{
			 price = legMessage.getDouble(61).toString();
			}

			// Example output: "100 @ MKT" for a market order, or the price field's string for
			// other order types.
			return shares + " @ " + price;
		}

		// getSideBgColor
		private static Color getSideBgColor(int side) {
			LAFOrderColors orderColors = LAFSettings.getOrderColors();
			return orderColors.getTradeButtonBgColor(side);
		}

		// getSideFgColor
		private static Color getSideFgColor(int side) {
			LAFOrderColors orderColors = LAFSettings.getOrderColors();
			return orderColors.getTradeButtonFgColor(side);
		}

		// getTradeTypeHtmlString
		private static String getTradeTypeHtmlString(int tradeType) {

			// Colors fall back to black text on a white background when the look-and-feel gives no
			// color or gives white. An unknown side shows an empty label.
			String plainStr = getSideStr(tradeType);

			String fgColorString =  "000000";
			String bgColorString =  "ffffff";
			String ttFormatString = "<font color=\"#{0}\", bgcolor=\"#{1}\">&nbsp;{2}&nbsp;</font>" ;
			fgColorString = getTradeTypeHexColorString(getSideFgColor(tradeType));
			bgColorString = getTradeTypeHexColorString(getSideBgColor(tradeType));
			if (fgColorString == null)
				fgColorString = "000000";
			if (bgColorString == null)
				bgColorString = "ffffff";
			if (plainStr == null)
				plainStr = EMPTY_STRING;

			return MessageFormat.format(ttFormatString, fgColorString, bgColorString,plainStr);

		}

		// getTradeTypeHexColorString
		private static String getTradeTypeHexColorString(Color color) {
			if (color != null)
			{
				int rgb = color.getRGB();
				// With alpha forced to FF, the hex string always has 8 digits, so substring(2, 8)
				// drops exactly the alpha pair. Example: red gives "ffff0000", which becomes
				// "ff0000".
				rgb |= 0xFF000000; // force full alpha channel to get "real" color
				// Pure white returns null, so the caller's default is used in its place.
				if (rgb != 0xFFFFFFFF)
				{
					String hs = Integer.toHexString(rgb);
					hs = hs.substring(2, 8);
					return hs;
				}				
			}
			return null;
		}

		// getSideString
		private static String getSideStr(int side) {
			String plainStr = null;
			// Trade types 1, 2, 3 and 99 have labels; any other value, including 6, yields null.
			switch (side) {
				case 1:
					plainStr = OrderEntryStrings.BUY_STRING;
					break;
				case 2:
					plainStr = OrderEntryStrings.SELL_STRING;
					break;
				case 3:
					plainStr = OrderEntryStrings.SSHORT_STRING;
					break;
				case 99:
					plainStr = OrderEntryStrings.BCOVER_STRING;
					break;
			}
			return plainStr;
		}

	}// End ConfirmPanel

	// Inner class PairsValidationLogEntry
	private static class PairsValidationLogEntry {

		// Variables
		public enum MsgType {
			INFO, WARN, ERROR
		};

		/**
		 * One log line with a severity (INFO, WARN or ERROR) and an indent depth. It renders as an
		 * HTML fragment for the dialog or as plain text.
		 */
		private final static String ERROR_MSG = ideaBundle.getString("PAIRS_Error");
		private final static String WARN_MSG = ideaBundle.getString("PAIRS_Warning");
		private MsgType messageType = MsgType.INFO;
		private String message = null;
		private int indent = 0;

		public PairsValidationLogEntry(MsgType messageType, Object message, int indent) {
			this.messageType = messageType;
			if (message != null)
				this.message = message.toString();
			this.indent = indent;
		}

		public MsgType getMessageType() {
			return messageType;
		}

		public void setMessageType(MsgType messageType) {
			this.messageType = messageType;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public int getIndent() {
			return indent;
		}

		public void setIndent(int indent) {
			this.indent = indent;
		}

		public String toStringHtml() {
			final String NBSP = "&nbsp;";
			StringBuilder builder = new StringBuilder();

			// Each indent level adds six non-breaking spaces in HTML, or six spaces in plain text.
			for (int i = 0; i < indent; i++)
				builder.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
			// Errors get a red badge and warnings a yellow badge, each followed by "-"; info lines
			// get only a leading space.
			if (messageType == MsgType.ERROR) {
				builder.append("<font color=\"#000000\", bgcolor=\"#ff0000\">");
				builder.append("&nbsp;").append(ERROR_MSG).append("&nbsp;");
				builder.append("</font>");
				builder.append("-").append("&nbsp;");
			} else if (messageType == MsgType.WARN) {
				builder.append("<font color=\"#000000\", bgcolor=\"#ffff00\">");
				builder.append("&nbsp;").append(WARN_MSG).append("&nbsp;");
				builder.append("</font>");
				builder.append("-").append("&nbsp;");
			} else {
				builder.append("&nbsp;");
			}

			// Replaces newlines in the stored message itself, so later calls to toString also see
			// spaces.
			message = message.replace("\n", " ");
			builder.append(message);
			return builder.toString();
		}

		public String toString() {
			StringBuilder builder = new StringBuilder();

			for (int i = 0; i < indent; i++)
				builder.append("      ");
			if (messageType == MsgType.ERROR) {
				builder.append(ERROR_MSG);
				builder.append(" - ");
			} else if (messageType == MsgType.WARN) {
				builder.append(WARN_MSG);
				builder.append(" - ");
			}
			builder.append(message);
			return builder.toString();
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((message == null) ? 0 : message.hashCode());
			result = prime * result + ((messageType == null) ? 0 : messageType.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null || getClass() != obj.getClass())
				return false;
			PairsValidationLogEntry other = (PairsValidationLogEntry) obj;
			if (message == null) {
				if (other.message != null)
					return false;
			} else if (!message.equals(other.message))
				return false;
			if (messageType == null) {
				if (other.messageType != null)
					return false;
			} else if (!messageType.equals(other.messageType))
				return false;
			return true;
		}

	}

	// Inner class PairsValidationLog
	private static class PairsValidationLog implements ValidationLog {

		/**
		 * Collects the entries of one verification pass. The severity flags stay set until
		 * clearAll, and the custom-data map serves as a cache of dialog answers within a pass.
		 */
		private boolean errorAbort = false;
		private boolean hasErrorMsgs = false;
		private boolean hasWarningMsgs = false;
		private boolean hasInfoMsgs = false;
		private List<PairsValidationLogEntry> logEntryList = new ArrayList<PairsValidationLogEntry>();
		private Map<String,Object> customDataMap = new HashMap<String,Object>();

		public boolean isErrorAbort() {
			return errorAbort;
		}

		public void clearErrorAbort() {
			errorAbort = false;
		}

		/**
		 * Resets flags, entries and custom data together; both verifyPairsOrder and confirmOrder
		 * rely on this to start a clean pass.
		 */
		public void clearAll() {
			errorAbort = false;
			hasErrorMsgs = false;
			hasWarningMsgs = false;
			hasInfoMsgs = false;
			customDataMap.clear();
			logEntryList.clear();
		}

		public void logError(Object msg) {
			logError(msg, 0);
		}

		public void logWarning(Object msg) {
			logWarning(msg, 0);
		}

		public void logInfo(Object msg) {
			logInfo(msg, 0);
		}

		public void logError(Object msg, int indentLevel) {
			PairsValidationLogEntry entry = new PairsValidationLogEntry(PairsValidationLogEntry.MsgType.ERROR, msg, indentLevel);
			logEntryList.add(entry);

			// Any error sets both the error flag and the abort flag; only hasErrorMsgs is read by
			// the verifier.
			hasErrorMsgs = true;
			errorAbort = true;
		}

		public void logWarning(Object msg, int indentLevel) {
			PairsValidationLogEntry entry = new PairsValidationLogEntry(PairsValidationLogEntry.MsgType.WARN, msg, indentLevel);
			logEntryList.add(entry);
			hasWarningMsgs = true;
		}

		public void logInfo(Object msg, int indentLevel) {
			PairsValidationLogEntry entry = new PairsValidationLogEntry(PairsValidationLogEntry.MsgType.INFO, msg, indentLevel);
			logEntryList.add(entry);
			hasInfoMsgs = true;
		}

		public boolean hasErrorMsgs() {
			return hasErrorMsgs;
		}

		public boolean hasWarningMsgs() {
			return hasWarningMsgs;
		}

		public boolean hasInfoMsgs() {
			return hasInfoMsgs;
		}

		public boolean isEmpty() {
			return logEntryList.isEmpty();
		}

		/**
		 * Skips null entries and renders the rest in the order they were logged.
		 */
		public List<String> getMessageStringsHtml() {
			ArrayList<String> msgs = new ArrayList<String>();
			for (PairsValidationLogEntry entry : logEntryList) {
				if (entry != null)
					msgs.add(entry.toStringHtml());
			}
			return msgs;
		}

		public List<String> getMessageStrings() {
			ArrayList<String> msgs = new ArrayList<String>();
			for (PairsValidationLogEntry entry : logEntryList) {
				if (entry != null)
					msgs.add(entry.toString());
			}
			return msgs;
		}

		public void putCustomData(String customDataKey, Object result) {
			customDataMap.put(customDataKey, result);
		}

		public Object getCustomData(String customDataKey) {
			return customDataMap.get(customDataKey);
		}

		public Object removeCustomData(String customDataKey) {
			return customDataMap.remove(customDataKey);
		}

	}

	// Inner interface ValidationLog
	private static interface ValidationLog {
		/**
		 * The check methods take this interface rather than the concrete log, so they call only
		 * these members.
		 */
		void logError(Object msg);
		void logWarning(Object msg);
		void logInfo(Object msg);
		boolean hasErrorMsgs();
		boolean hasWarningMsgs();
		boolean hasInfoMsgs();
		List<String> getMessageStrings();
		boolean isEmpty();
		void putCustomData(String key, Object value);
		Object getCustomData(String key);
		Object removeCustomData(String key);
	}


	// stringToHTMLString
	/**
	 * Converts the string to use HTML codes for special characters.
	 *
	 * @param   string  The string to convert.
	 * @param   convertSpaceToNbsp  Whether to replace spaces with NBSPs.
	 * @param   spaceForNewline  Whether to replace newlines with spaces.
	 * @param   collapseConsecutiveSpaces  Whether to collapse consecutive spaces.
	 * @return  The converted string.
	 */
	public static String stringToHTMLString(String string,
	                                        boolean convertSpaceToNbsp,
	                                        boolean spaceForNewline,
	                                        boolean collapseConsecutiveSpaces)
	{
		// Text that starts with "<html>" or contains "</html>" is treated as HTML already: only
		// those tags are removed and nothing is escaped.
		if(
				   string.startsWith(HTML_OPEN_TAG)
				|| string.contains(HTML_CLOSE_TAG)
		)
		{
			return removeHTMLTags(string);
		}


		StringBuilder sb = new StringBuilder(string.length());
		boolean lastWasSpace = false;
		boolean lastWasNbsp = false;
		char c;

		for(int i = 0; i < string.length(); i++)
		{
			c = string.charAt(i);

			// With the flags the verifier passes (false, true, true), "a\n  b" becomes "a b": the
			// newline turns into a space and the run collapses.
			if((c == '\n') && spaceForNewline)
			{
				c = ' ';
			}

			if(c == ' ')
			{
				// With collapsing on, a run of spaces becomes one. With collapsing and nbsp
				// conversion both off, spaces alternate: "a   b" becomes "a &nbsp; b", which keeps
				// the run visible in HTML.
				if((lastWasSpace || lastWasNbsp) && collapseConsecutiveSpaces)
				{
					// Not showing consecutive spaces.
				}
				else if(convertSpaceToNbsp || lastWasSpace)
				{
					lastWasSpace = false;
					lastWasNbsp = true;
					sb.append("&nbsp;");
				}
				else
				{
					// Showing a single space and is at the start of a space sequence.
					lastWasSpace = true;
					lastWasNbsp = false;
					sb.append(' ');
				}
			}
			else
			{
				lastWasSpace = false;
				lastWasNbsp = false;
				stringToHTMLSpecialCharacters(sb, c);
			}
		}

		return sb.toString();
	}

	// stringToHTMLSpecialCharacters
	private static void stringToHTMLSpecialCharacters(StringBuilder sb, char c)
	{
		// Escapes quote, ampersand and the angle brackets. A newline that reaches here, when
		// spaceForNewline is false, appends the escaped text "&lt;br/&gt;".
		if(c == '\"')
		{
			sb.append("&quot;");
		}
		else if(c == '&')
		{
			sb.append("&amp;");
		}
		else if(c == '<')
		{
			sb.append("&lt;");
		}
		else if(c == '>')
		{
			sb.append("&gt;");
		}
		else if(c == '\n')
		{
			sb.append("&lt;br/&gt;");
		}
		else
		{
			// Characters from 160 up become numeric entities; for example 'é' (233) becomes
			// "&#233;". Characters below 160 are copied unchanged.
			int ci = 0x0000ffff & c;

			if(ci < 160)
			{
				sb.append(c);
			}
			else
			{
				sb.append("&#");
				sb.append(Integer.toString(ci));
				sb.append(';');
			}
		}
	}

	private static String removeHTMLTags(String string)
	{
		String retval = string;
		// Removes every occurrence of "<html>" when the text starts with it, and every "</html>"
		// wherever it appears.
		if(string.startsWith(HTML_OPEN_TAG))
		{
			retval = retval.replace(HTML_OPEN_TAG, EMPTY_STRING);
		}
		if(string.contains(HTML_CLOSE_TAG))
		{
			retval = retval.replace(HTML_CLOSE_TAG, EMPTY_STRING);
		}
		return retval;
	}

}
