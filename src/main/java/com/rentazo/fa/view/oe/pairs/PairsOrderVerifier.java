/*
 * Runs the pre-send checks for a pairs order or a pairs replace and collects their results as HTML
 * log lines. isValid walks every leg message together with the PairsLeg at the same index. Each
 * leg goes through required-field, restriction, size, odd-lot, currency-limit, position,
 * hard-to-borrow and short-sell checks, which may open dialogs and may add or change fields; the
 * leg message is written back into its field before the next leg. When all legs pass, a new pairs
 * order then goes through duplicate, confirmation and password checks, while a replace only gets
 * the confirmation dialog. Every check writes into one shared PairsValidationLog, which also
 * caches user answers during a run, and any logged error turns the result false.
 */
package com.rentazo.fa.view.oe.pairs;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.CustomerFieldCompanyID;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.LastOrderSent;
import com.rentazo.fa.data.oe.OEDataUtil;
import com.rentazo.fa.data.oe.OEField;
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
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.HTMLMessagePane;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.OEViewLogUtil;
import com.rentazo.fa.view.oe.RefIDComboBox;
import com.rentazo.fa.view.oe.helpers.HardToBorrowHandler;
import com.rentazo.fa.view.oe.helpers.OEConfirmPane;
import com.rentazo.fa.view.oe.pairs.attributes.PairsLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.ShortLocateLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.ShortSellLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SideLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SymbolLegAttribute;
import com.rentazo.fa.view.oe.validation.OEMessageVerificationObserver;
import com.rentazo.fa.view.oe.validation.OEValidationMessage;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.OEUtil;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.Container;
import java.awt.Font;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Verifies the legs of a pairs order (or the messages of a pairs replace) and asks the user for the confirmations
 * required by the order entry settings.
 */
public class PairsOrderVerifier implements OEMessageVerifier
{
    /**
     * Fixed identifier string this verifier exposes to its callers.
     */
    public static final String VERIFIER_ID = "PairsLegOrderVerifier";

    /**
     * Brand bundle loaded once at class initialization; it supplies RESTRICTED_ADDITIONAL_INFO,
     * the extra text that checkRestricted adds after a restricted-symbol error whenever that value
     * is not null.
     */
    protected static ResourceHandler brandBundle = ResourceManager.getResourceHandler(
        "com.rentazo.fa.resources.Brand", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    public static final String RESTRICTED_ADDITIONAL_INFO = brandBundle.getString("RestrictedAdditionalInfo");

    /**
     * Language bundle behind most user-facing text here: log lines, dialog prompts, leg headers
     * and the yes, no, ok and cancel words echoed to StringOut.
     */
    protected static ResourceHandler ideaBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier
        .getResourceLocationIdentifier());

    /**
     * Prefix for the echo of each dialog prompt written to StringOut; USER_VERIFICATION_RESPONSE
     * prefixes the matching answer line written right after it.
     */
    private static final String USER_VERIFICATION_PROMPT = ideaBundle.getString("USER_VERIFICATION_Prompt");

    private static final String USER_VERIFICATION_RESPONSE = ideaBundle.getString("USER_VERIFICATION_Response");

    private static final String YES_STR = ideaBundle.getString("Yes_Str");

    private static final String NO_STR = ideaBundle.getString("No_Str");

    private static final String OK_STR = ideaBundle.getString("OK_Str");

    private static final String CANCEL_STR = ideaBundle.getString("Cancel_Str");

    /**
     * The new pairs order being verified, or null when a replace is verified instead; when set it
     * takes precedence over replaceMessages in verifyPairsOrder.
     */
    private OEMessage pairsOrderMessage;

    /**
     * Replace messages for the replace confirmation dialog; read only when pairsOrderMessage is
     * null.
     */
    private List<OEMessage> replaceMessages;

    /**
     * Leg messages matched by index with pairsLegList; each one is decoded, may be changed by the
     * checks, and is stored back into the same field as bytes.
     */
    private List<OEFieldMessage> pairsLegMessageList;

    /**
     * Leg objects whose index matches pairsLegMessageList; the checks read side and symbol from
     * them and may update their short sell and short locate attributes.
     */
    private List<PairsLeg> pairsLegList;

    /**
     * Reported by isBatchOrder; it stays true because setBatchOrder ignores its argument.
     */
    private boolean batchOrder = true;

    /**
     * Parent component for every dialog of a run, captured from the last focused container at the
     * start of verifyPairsOrder.
     */
    private Container activeWindow;

    /**
     * Log shared by all checks of one run; it holds the entries returned by getValidationMessages
     * and the answers cached under string keys.
     */
    private PairsValidationLog validationLog;

    /**
     * Only the two leg lists are required; the order message and the replace list may both be
     * null, and then isValid runs the leg checks alone. The lists are held by reference, so leg
     * messages rewritten through their fields and leg attributes changed by the checks are visible
     * to the caller afterwards.
     */
    public PairsOrderVerifier(OEMessage pairsOrderMessage, List<OEMessage> replaceMessages,
        List<OEFieldMessage> pairsLegMessageList, List<PairsLeg> pairsLegList)
    {
        if (pairsLegMessageList == null || pairsLegList == null)
        {
            throw new IllegalArgumentException("PairsOrderVerifier constructor called with a null parameter.");
        }

        this.pairsOrderMessage = pairsOrderMessage;
        this.replaceMessages = replaceMessages;
        this.pairsLegMessageList = pairsLegMessageList;
        this.pairsLegList = pairsLegList;

        validationLog = new PairsValidationLog();
        batchOrder = true;
    }

    /**
     * Each call starts a fresh run: entries and cached answers are cleared first, so the user may
     * be asked the same questions again.
     */
    @Override
	public boolean isValid()
    {
        return verifyPairsOrder();
    }

    /**
     * Always true, because the constructor sets the flag and setBatchOrder leaves it alone.
     */
    @Override
    public boolean isBatchOrder()
    {
        return batchOrder;
    }

    /**
     * Ignores the argument, so batchOrder keeps the value set in the constructor.
     */
    @Override
    public void setBatchOrder(boolean batchOrder)
    {
    	// do nothing
    }

    /**
     * Returns the HTML rendering of the entries left by the last isValid run. After a new-order
     * run that passed the legs, the log holds only order level entries, because the leg entries
     * are cleared before the order checks start.
     */
    public List<String> getValidationMessages()
    {
        if (validationLog != null)
        {
            return validationLog.getMessageStringsHtml();
        }

        return new ArrayList<String>();
    }

    /**
     * Verifies every leg, then runs the order level confirmations for a new pairs order or for a replace.
     * Confirmations already answered by the user are kept in the validation log so the user is not asked twice.
     */
    private boolean verifyPairsOrder()
    {
        boolean valid = true; // Start by being optimistic.

        // Captured before any check so all dialogs of this run share one parent window, even if
        // focus moves while they are open.
        activeWindow = ViewUtil.getLastFocusedContainer();

        // Clears entries and cached answers alike, so answers from an earlier run never carry over
        // into this one.
        this.validationLog.clearAll();

        // The index starts at -1 and is raised before use, so the first leg message maps to
        // pairsLegList.get(0); pairsLegList must hold at least as many entries as
        // pairsLegMessageList.
        int index = -1;

        for (OEFieldMessage legMessageField : pairsLegMessageList)
        {
            index++;
            final PairsLeg pairsLeg = pairsLegList.get(index);
            final SymbolData symbolData = pairsLeg.getSymbolData();
            // The checks work on this decoded message; without the write back two lines down,
            // fields they add, such as a default locate firm, would not be stored in the leg
            // field.
            final OEMessage legMessage = legMessageField.getMessage();

            // Each leg result overwrites valid, and a failing leg breaks the loop, so later legs
            // are neither checked nor allowed to open dialogs.
            valid = verifyPairsLeg(pairsLeg, legMessage, symbolData, this.validationLog);

            // Store back any changes the verification made to the leg message
            legMessageField.setMessage(legMessage.getBytes());

            // The failing leg has already been written back above before the loop is left.
            if (valid == false)
            {
                break;
            }
        }

        // Checks the log as well as the returned flag, so any error entry fails the run even if
        // the last leg returned true.
        if (this.validationLog.hasErrorMsgs())
        {
            valid = false;
        }

        // New order path. Each order level step runs only if the previous one passed: duplicate
        // check first, then the confirmation dialog, which may also edit the reference ID, and the
        // password check last, so the password is asked only after the user confirmed the order.
        if (valid && pairsOrderMessage != null)
        {
            // The leg entries are dropped here; the single blank info line opens the order level
            // section of the log.
            validationLog.clearAll();
            validationLog.logInfo(" ");

            if (valid) valid = confirmDuplicateOrderIfRequired(pairsOrderMessage, validationLog);

            if (valid) valid = confirmOrderIfRequired(pairsOrderMessage, pairsLegList, validationLog);

            if (valid) valid = checkRequirePass(validationLog);
        }
        else if (valid && replaceMessages != null)
        {
            // Replace path: only the confirmation dialog runs, with no duplicate or password
            // check.
            valid = confirmOrderIfRequired(replaceMessages, pairsLegList, validationLog);
        }

        // Final check against the log, so an error logged by an order level step also fails the
        // run.
        if (this.validationLog.hasErrorMsgs())
        {
            valid = false;
        }

        return valid;
    }

    /**
     * Runs the leg checks in order, stopping at the first one that fails.
     */
    private boolean verifyPairsLeg(PairsLeg pairsLeg, OEMessage legMessage, SymbolData symbolData, PairsValidationLog vlog)
    {
        // Header line for this leg in the log
        String side = pairsLeg.isBuySide() ? ideaBundle.getString("PAIRS_PairsBuy") : ideaBundle.getString("PAIRS_PairsSell");
        // A blank line and a bold, underlined side and symbol header group the following entries
        // under this leg in the HTML log; a null symbol leaves the symbol part empty.
        vlog.logInfo(" ");
        vlog.logInfo("<b><u>" + side + ":&nbsp;&nbsp;&nbsp;" + (symbolData == null ? "" : symbolData.getDisplaySymbolString()) + "</u></b>");

        // Order matters. The && chain stops at the first false, and checkRequiredFields comes
        // first so every later check sees non-null symbol data. checkCompanyPosition comes before
        // checkHardToBorrow and confirmShortSellIfRequired because it may turn the leg into a
        // short sell, and both of those read the trade type from the message again.
        return checkRequiredFields(legMessage, symbolData, vlog) 
            && checkRestricted(legMessage, symbolData, vlog) 
            && confirmSizeIfRequired(legMessage, symbolData, vlog) 
            && confirmOddLotIfRequired(legMessage, symbolData, vlog) 
            && confirmCurrencyLimitsIfRequired(legMessage, symbolData, vlog)
            && checkCompanyPosition(legMessage, symbolData, pairsLeg, vlog)
            && checkHardToBorrow(legMessage, symbolData, pairsLeg, vlog)
            && confirmShortSellIfRequired(legMessage, vlog);
    }

    /**
     * Unlike verifyPairsLeg, every required check runs even after a failure, because each result
     * is placed before && valid, so the user sees all missing fields in one pass. Example: a
     * missing account and a zero size log two errors and return false.
     */
    private boolean checkRequiredFields(OEMessage message, SymbolData symbolData, ValidationLog vlog)
    {
        boolean valid = true;

        // 1. Symbol data
        vlog.logInfo(ideaBundle.getString("PAIRS_VerifyRequiredFields"));
        valid = requireSymbolData(message, symbolData, vlog) && valid;

        // 2. Trade type (buy, sell))
        valid = requireTradeType(message, vlog) && valid;

        // 3. Order type
        valid = requireOrderType(message, vlog) && valid;

        // 4. Account
        valid = requireAccount(message, vlog) && valid;

        // 5. Destination
        valid = requireDestination(message, vlog) && valid;

        // 6. NO orders of zero size
        valid = requireSharesSize(message, vlog) && valid;

        // 7. Price should be present
        valid = requirePrice(message, vlog) && valid;

        return valid;
    }

    /**
     * Fails when either the leg's SymbolData or the symbol on the message is missing.
     */
    private boolean requireSymbolData(OEMessage message, SymbolData symbolData, ValidationLog vlog)
    {
        if (symbolData == null || message.getSymbol() == null)
        {
            vlog.logError(ideaBundle.getString("PAIRS_MissingSymbolData"));
            return false;
        }

        return true;
    }

    /**
     * Verify that a trade type has been set
     */
    private boolean requireTradeType(OEMessage message, ValidationLog vlog)
    {
        int tradeType = message.getTradeType();

        // A trade type of 0 counts as not set; any other value passes.
        if (tradeType == 0)
        {
            vlog.logError(ideaBundle.getString("PAIRS_VerifyMissingTradeType"));
            return false;
        }

        return true;
    }

    /**
     * Only checks that the order type field exists; its value is not inspected.
     */
    private boolean requireOrderType(OEMessage message, ValidationLog vlog)
    {
        // order type field
        OEFieldOrderType orderTypeField = (OEFieldOrderType) message.findField(27);

        if (orderTypeField == null)
        {
            vlog.logError(ideaBundle.getString("PAIRS_VerifyMissingOrderType"));
            return false;
        }

        return true;
    }

    /**
     * Only a null destination fails; an empty string passes this check.
     */
    private boolean requireDestination(OEMessage message, ValidationLog vlog)
    {
        String destStr = message.getDestination();

        if (destStr == null)
        {
            vlog.logError(ideaBundle.getString("PAIRS_VerifyMissingDest"));
            return false;
        }

        return true;
    }

    /**
     * The account number field must be present and resolve to an account in the server
     * connection's account collection; an unknown number fails with the same error as a missing
     * field. getAccountMessage does the same lookup without logging.
     */
    private boolean requireAccount(OEMessage message, ValidationLog vlog)
    {
        OEMessageAccount messageAccount = null;

        // account number field
        OEFieldLong accNumberField = (OEFieldLong) message.findField(60);

        if (accNumberField != null)
        {
            int accountNumber = accNumberField.getInteger();
            messageAccount = OEServerConnection.getAccountCollection().getAccount(accountNumber);
        }

        if (messageAccount == null)
        {
            vlog.logError(ideaBundle.getString("PAIRS_VerifyMissingAccount"));

            return false;
        }

        return true;
    }

    /**
     * Separates a missing shares field from a zero value so each gets its own error; only an exact
     * 0 is rejected as zero.
     */
    private boolean requireSharesSize(OEMessage message, ValidationLog vlog)
    {
        int size = 0;

        // shares field
        OEFieldLong sharesField = message.getLong(22);

        if (sharesField != null)
        {
            size = sharesField.getInteger();
        }

        if (sharesField == null)
        {
            vlog.logError(ideaBundle.getString("PAIRS_VerifyMissingSize"));
            return false;
        }

        if (size == 0)
        {
            vlog.logError(ideaBundle.getString("PAIRS_VerifySizeCannotBeZero"));
            return false;
        }

        return true;
    }

    /**
     * Only the presence of the price field is checked, not its value.
     */
    private boolean requirePrice(OEMessage message, ValidationLog vlog)
    {
        // price field
        OEFieldDouble priceField = message.getDouble(61);

        if (priceField == null)
        {
            vlog.logError(ideaBundle.getString("PAIRS_VerifyMissingPrice"));
            return false;
        }

        return true;
    }

    /**
     * Verify that the symbol is not on the "restricted" list.
     */
    private boolean checkRestricted(OEMessage message, SymbolData symbolData, ValidationLog vlog)
    {
        boolean valid = true;

        vlog.logInfo(ideaBundle.getString("PAIRS_VerifyRestricted"));

        int tradeType = message.getTradeType();

        String destStr = message.getDestination();

        // OEDataUtil.isRestricted receives trade type, symbol data, destination and company name;
        // whether the symbol counts as restricted is decided there.
        CustomerFieldCompanyID companyName = OEUtil.getCompanyName(message);

        if (OEDataUtil.isRestricted(tradeType, symbolData, destStr, companyName))
     {
         String pattern = OrderEntryStrings.resourceHandler.getString("message.error.restricted.symbol.data");
         // The error text is filled with the security ID, then HTML-escaped with ordinary spaces
         // kept and runs of spaces collapsed.
         String error = MessageFormat.format(pattern, symbolData.getSecurityID());
         vlog.logError(stringToHTMLString(error, false, true, true));

         // Optional second error line taken from the brand bundle when the class loaded.
         if (RESTRICTED_ADDITIONAL_INFO != null)
         {
             vlog.logError(stringToHTMLString(RESTRICTED_ADDITIONAL_INFO, false, true, true));
         }

         valid = false;
     }

        return valid;
    }

    /**
     * Returns true if order verification was not required (if the option was turned off by the user) or after user
     * confirmed and true we should proceed sending the order. If false is returned, the user elected
     * to not send the order after the confirmation dialog was answered with No or Cancel.
     */
    private boolean confirmSizeIfRequired(final OEMessage newOrder, SymbolData symbolData, ValidationLog vlog)
    {
        // 1. Check to see if we are required to verify order
        boolean confirmed = true;

        // OESettingsData decides per symbol whether a size dialog is needed; when it is not,
        // confirmed stays true and nothing is logged.
        if (OESettingsData.requireSizeVerify(symbolData))
     {
         vlog.logInfo(ideaBundle.getString("PAIRS_ConfirmOrderSize"));

         // getShares returns 0 for a missing shares field, but checkRequiredFields has already
         // rejected that case before this check runs.
         int size = getShares(newOrder);

         // OEConfirmPane shows the size dialog with the settings defaults; a false result means
         // the user declined, logged as an error so the run fails.
         confirmed = OEConfirmPane.verifySize(activeWindow, symbolData, size, OESettingsData.getDefaults());

         if (!confirmed)
         {
             vlog.logError(ideaBundle.getString("PAIRS_ConfirmOrderSizeCancel"));
         }
     }

        return confirmed;
    }

    /**
     * Returns true if order verification was not required (if the option was turned off by the user) or after user
     * confirmed and true we should proceed sending the order. If false is returned, the user elected
     * to not send the order after the confirmation dialog was answered with No or Cancel.
     */
    private boolean confirmOddLotIfRequired(final OEMessage newOrder, SymbolData symbolData, ValidationLog vlog)
    {
        // 1. Check to see if we are requried to verify order
        boolean confirmed = true;

        // Unlike the size check, this setting is not asked per symbol.
        if (OESettingsData.requireVerifyOddLotOrder())
     {
         vlog.logInfo(ideaBundle.getString("PAIRS_ConfirmOddLotSize"));
         int size = getShares(newOrder);
         confirmed = OEConfirmPane.verifyOddLot(activeWindow, symbolData, size, OESettingsData.getDefaults(), false);

         if (!confirmed)
         {
             vlog.logError(ideaBundle.getString("PAIRS_ConfirmOddLotSizeCancel"));
         }
     }

        return confirmed;
    }

    /**
     * Returns true if order verification was not required (if the option was turned off by the user) or after user
     * confirmed and true we should proceed sending the order. If false is returned, the user elected
     * to not send the order after the confirmation dialog was answered with No or Cancel.
     */
    private boolean confirmCurrencyLimitsIfRequired(final OEMessage newOrder, SymbolData symbolData, ValidationLog vlog)
    {
        boolean confirmed = true;

        // Runs only when the settings ask for currency limits on this symbol and a limit is
        // configured for the order's currency.
        if (OESettingsData.requireVerifyCurrencyLimits(symbolData))
     {
         // Get currency type field for this order message
         OEFieldString currencyField = (OEFieldString) newOrder.findField(348);
         // A missing currency field, a null display string or a blank one all fall back to the key
         // NONE, so orders without a currency use the NONE limit.
         String currencyName = currencyField == null ? "NONE" : currencyField.getDisplayString();

         if (currencyName == null || currencyName.trim().length() == 0) currencyName = "NONE";

         // Get limit set in preferences for this currency type
         Long currencyLimit = OESettingsData.getCurrencyLimit(currencyName, symbolData);

         // No configured limit for the currency means no check and no log line.
         if (currencyLimit != null)
         {
             vlog.logInfo(ideaBundle.getString("PAIRS_ConfirmPriceLimit"));

             // OEUtil.computeTradeCost gives the cost of the leg; a result of -1 is handled below
             // as a cost that could not be computed.
             double tradeCost = OEUtil.computeTradeCost(newOrder, symbolData);

             // Check limit ONLY for STOCKS
             if (symbolData.isStock() && tradeCost > currencyLimit)
             {
                 // Example: a limit of 10000 and a stock leg costing 12500 open the limit dialog,
                 // while a cost of 9000 passes silently; legs that are not stocks never get this
                 // dialog.
                 confirmed = OEConfirmPane.confirmCurrencyLimit(activeWindow, tradeCost, currencyLimit, currencyName, null, symbolData.getDisplaySymbolString());

                 if (!confirmed)
                 {
                     vlog.logError(ideaBundle.getString("PAIRS_ConfirmPriceLimitCancel"));
                 }
             }

             // Pop a cancel/confirmation dialog if couldn't check limit for any reason!!!
             if (tradeCost == -1)
             {
                 // A cost of -1 asks the user whether to go on, whatever the security type; this
                 // answer replaces any earlier result in confirmed.
                 confirmed = OEConfirmPane.confirmCancel(activeWindow, ideaBundle.getString("PAIRS_ConfirmPriceLimitUnknown") + "\n" + ideaBundle.getString("PAIRS_Continue"));

                 if (!confirmed)
                 {
                     vlog.logError(ideaBundle.getString("PAIRS_CurrencyLimitNotConfirmed"));
                 }
             }
         }
     }

        return confirmed;
    }

    /**
     * Checks the company position requirements for stock legs.
     *
     * @param message
     * @param symbolData
     * @param leg
     * @return
     */
    private boolean checkCompanyPosition(OEMessage message, SymbolData symbolData, PairsLeg leg, ValidationLog vlog)
    {
        boolean valid = true;
        // Destination, trade type, size and security type are read once and handed to the
        // OEConfirmPane handlers.
        String destination = message.getDestination();
        int tradeType = message.getTradeType();
        int size = getShares(message);
        // security type field
        long securityType = message.getLongValue(245);
        vlog.logInfo(ideaBundle.getString("PAIRS_VerifyCompanyPosition"));

        // Only legs with security type 3 are checked: sell legs go through the sell requirements
        // and buy legs through the buy requirements, while any other leg passes unchanged.
        if (leg.isSellSide() && securityType == 3L)
     {
         // trade types 3 and 6 are the short sell types
         boolean wasShort = tradeType == 3 || tradeType == 6;

         // wasShort is taken before the handler runs because the handler may change the message's
         // trade type; comparing before and after tells whether the leg was just turned into a
         // short sell.
         if (OEConfirmPane.sellRequirementsHandled(activeWindow, message, symbolData, size, tradeType, destination))
         {
          // refetch trade type, as it may have been updated by sell requirements
          int tradeTypeNow = message.getTradeType();

          if (!wasShort && (tradeTypeNow == 3 || tradeTypeNow == 6))
          {
              // added so we can make sure this remains consistent on pane afterwards
              // and the user understands the status
              ShortSellLegAttribute attr = (ShortSellLegAttribute) leg.getLegAttribute(ShortSellLegAttribute.NAME);
              // The attribute update keeps the pane in line with the message; a leg without that
              // attribute keeps only the message change and gets no info line.
              if (attr != null)
              {
                  attr.setValue(ShortSellLegAttribute.YES);
                  vlog.logInfo(ideaBundle.getString("PAIRS_ChangedToSellShort"));
              }
          }
         }
         else
         {
             // A false result from the sell handler is logged as an error, which fails the leg.
             vlog.logError(ideaBundle.getString("PAIRS_VerifyCompanyPositionSellError"));
             valid = false;
         }
     }
        else if (leg.isBuySide() && securityType == 3L)
        {
            if (!OEConfirmPane.buyRequirementsHandled(activeWindow, message, symbolData, size, tradeType, destination))
         {
             vlog.logError(ideaBundle.getString("PAIRS_VerifyCompanyPositionBuyError"));
             valid = false;
         }
     }

        return valid;
    }

    /**
     * Runs the hard-to-borrow handling for short sell legs.
     *
     * @param message
     * @param symbolData
     * @param leg
     * @return
     */
    private boolean checkHardToBorrow(OEMessage message, SymbolData symbolData, PairsLeg leg, ValidationLog vlog)
    {
        boolean valid = true;

        // 1. Check to see if we are in a short sell type order.
        int tradeType = message.getTradeType();

        // Only the short sell trade types 3 and 6 reach the handler; other legs pass untouched.
        if (tradeType == 3 || tradeType == 6)
     {
         // A new observer collects the handler's validation messages so they can be copied into
         // this log.
         OEMessageVerificationObserver observer = new OEMessageVerificationObserver();

         boolean handled = HardToBorrowHandler.hardToBorrowHandled(observer, activeWindow, symbolData, message, null, tradeType, false, false);

         if (!handled)
         {
             valid = false;

             List<OEValidationMessage> messages = observer.getMessages();

             // The handler's own messages are preferred, each escaped for HTML; the generic
             // hard-to-borrow error is logged only when the handler left none.
             if (messages != null && messages.size() > 0)
             {
                 for (OEValidationMessage msg : messages)
                 {
                     vlog.logError(stringToHTMLString(msg.toString(), false, true, true));
                 }
             }
             else
             {
                 vlog.logError(ideaBundle.getString("PAIRS_HardToBorrowError"));
             }
         }
         else
         {
             // store the short locate firm set by the handler on the leg
             OEField field = message.findField(384);
             // The locate firm field is read after the handler ran, and its text is copied into
             // the leg's short locate attribute when the leg has one.
             if (field != null)
             {
                 ShortLocateLegAttribute attr = (ShortLocateLegAttribute) leg.getLegAttribute(ShortLocateLegAttribute.NAME);
                 if (attr != null)
                 {
                     String data = field.getDataAsString();
                     attr.setValue(data);
                 }
             }
         }
     }

        return valid;
    }

    /**
     * Confirms a short sell leg if required and checks its locate firm and locate ID.
     *
     * @param message
     * @param vlog
     *
     * @return <code>true</code> indicating that the elections were not canceled
     */
    private boolean confirmShortSellIfRequired(OEMessage message, ValidationLog vlog)
    {
        boolean valid = true;

        // 1. Check to see if we are in a short sell type order.
        int tradeType = message.getTradeType();

        // Only short sell legs are checked; every other leg returns true.
        if (tradeType == 3 || tradeType == 6)
     {
         // 2. Check to see if we've already verified on whether the order is a short
         //    order if the customer brand prompts this.
         Boolean confirmed = (Boolean) vlog.getCustomData("confirmShortSell");

         // The answer is cached in the log under confirmShortSell, so with two short legs in one
         // run the dialog appears for the first only and the second reuses its answer.
         if (confirmed == null)
         {
             // Defaults to confirmed when the settings do not force a short sell prompt.
             confirmed = Boolean.TRUE;
             // 3. Determine if we are required to confirm the short sell.
             if (OESettingsData.forceShortVerify())
             {
                 String prompt = ideaBundle.getString("PAIRS_ConfirmShortSellPrompt");
                 int selection = JOptionPane.showConfirmDialog(activeWindow, prompt, ideaBundle.getString("PAIRS_ConfirmShortSell"), JOptionPane.OK_CANCEL_OPTION);
                 // Prompt and answer are echoed to StringOut after the dialog closes.
                 StringOut.println(USER_VERIFICATION_PROMPT + prompt);
                 StringOut.println(USER_VERIFICATION_RESPONSE + (selection == JOptionPane.OK_OPTION ? OK_STR : CANCEL_STR));

                 if (selection != JOptionPane.OK_OPTION)
                 {
                     confirmed = Boolean.FALSE;
                 }
             }
             // Stored whether or not a dialog was shown, so later short legs skip the settings
             // check too.
             vlog.putCustomData("confirmShortSell", confirmed);
         }

         // 4. If it is NOT a valid short-sell order we'll cancel.  Set locate firm and
         //    and locate id according to user prefs/data stored in the account message.
         if (confirmed)
         {
             // ALL Good, run through the user/customer brand elections...
             valid = true;

             // The account supplies the default locate firm and the account info flags; with no
             // account the firm stays empty and no identifier is required.
             OEMessageAccount accountMessage = getAccountMessage(message);
             boolean requireShortIdentifier = false;
             String defaultShortLocate = null;

             if (accountMessage != null)
             {
                 // Any exception from the account reads is swallowed, keeping whatever was read
                 // before it: the firm may be set while the identifier flag stays false.
                 try
                 {
                     defaultShortLocate = accountMessage.getDefaultLocateFirm();
                     // Example: account info 0x2000001 has the tested bit set, so a locate ID is
                     // required; 0x0000001 does not.
                     int accountInfo = accountMessage.getAccountInfoField();
                     // account info flag: a short identifier is required
                     requireShortIdentifier = (accountInfo & 0x2000000) != 0;
                 }
                 catch (Exception fallthrough)
                 {
                 }
             }

             // A null default becomes an empty string so it can be written into the field.
             if (defaultShortLocate == null)
             {
                 defaultShortLocate = "";
             }

             String currentLocate = null;
             // locate firm field
             OEFieldString locateField = (OEFieldString) message.findField(384);
             // A missing locate firm field is added with the default, and an existing but empty
             // one is set to it; either way the leg message changes, and verifyPairsOrder stores
             // it back.
             if (locateField == null)
             {
                 currentLocate = defaultShortLocate;
                 locateField = new OEFieldString(384, defaultShortLocate);
                 message.addField(locateField);
             }
             else
             {
                 currentLocate = locateField.getString();
                 if (currentLocate == null || currentLocate.length() == 0)
                 {
                     currentLocate = defaultShortLocate;
                     locateField.setString(defaultShortLocate);
                 }
             }

             // Fails when neither the message nor the account default gives a locate firm.
             if (currentLocate == null || currentLocate.length() == 0)
             {
                 valid = false;
                 vlog.logError(ideaBundle.getString("PAIRS_ShortSellLocateRequired"));
             }

             String currentOverride = null;
             // locate ID field
             OEFieldString locateIDField = (OEFieldString) message.findField(167);
             if (locateIDField != null)
             {
                 currentOverride = locateIDField.getString();
             }
             // A locate ID is demanded only when the account flag asks for it, and the
             // CompanyBrand check below can waive the error.
             if (requireShortIdentifier && (currentOverride == null || currentOverride.length() == 0))
             {
                 if (!CompanyBrand.isSAC())
                 {
                     valid = false;
                     vlog.logError(ideaBundle.getString("PAIRS_ShortSellLocateIDRequired"));
                 }
             }
         }
         else
         {
             // A declined prompt is logged as an error so the leg fails.
             valid = false;
             vlog.logError(ideaBundle.getString("PAIRS_ConfirmShortSellCancel"));
         }
     }

        return valid;
    }

    /**
     * Confirms the send order by popping a JOptionPanel.
     *
     * @param pairsOrderMessage - The pairs order to be sent.
     *
     * @param pairsLegList - The legs of the pairs order.
     */
    private boolean confirmOrderIfRequired(OEMessage pairsOrderMessage, List<PairsLeg> pairsLegList, ValidationLog vlog)
    {
        // verify setting for pairs orders
        if (OESettingsData.requireVerify(1))
        {
            // The dialog has three parts: a header table for account, broker and spread formula, a
            // block per leg with its attributes, and an optional reference ID editor. The HTML
            // version is shown while a plain text copy is echoed to StringOut.
            String spacer = "&nbsp;&nbsp;&nbsp;&nbsp;";
            // The Broker row shows the destination and the Spread Formula row the external
            // destination's display string; each row appears only when its value is not null.
            String dest = pairsOrderMessage.getDestination();
            String extdest = null;
            String accountName = null;
            
            OEFieldString extdestField = (OEFieldString) pairsOrderMessage.findField(106);
            if (extdestField != null)
            {
                extdest = extdestField.getDisplayString();
            }
            
            // The account name comes from the account number via getAccountMessage; an unknown
            // account leaves the Account row out.
            final OEMessageAccount account = getAccountMessage(pairsOrderMessage);
            if (account!=null)
            {
                accountName = account.getDisplayName();
            }

            StringBuilder builder = new StringBuilder();
            StringBuilder plainText = new StringBuilder();
            // Title and row labels are fixed English strings, not bundle entries.
            builder.append("<html>");
            builder.append("<h2>").append("Confirm Pairs Order").append("</h2>");
            plainText.append("Confirm Pairs Order:\n");

            builder.append("<table cellspacing=\"0\" cellpadding=\"0\">");

            if (accountName != null)
            {
                builder.append("<tr>");
                builder.append("<td><b>").append("Account:").append(spacer).append("</b></td>");
                builder.append("<td>").append(accountName).append("</td>");
                builder.append("</tr>");
                plainText.append(" Account: ").append("    ");
                plainText.append(accountName);
            }

            if (dest != null)
            {
                builder.append("<tr>");
                builder.append("<td><b>").append("Broker:").append(spacer).append("</b></td>");
                builder.append("<td>").append(dest).append("</td>");
                builder.append("</tr>");
                plainText.append(" Broker: ").append("    ");
                plainText.append(dest);
            }

            if (extdest != null)
            {
                builder.append("<tr>");
                builder.append("<td><b>").append("Spread Formula:").append(spacer).append("</b></td>");
                builder.append("<td>").append(extdest).append("</td>");
                builder.append("</tr>");
                plainText.append(" Spread Formula: ").append("    ");
                plainText.append(extdest);
            }

            builder.append("</table>");
            builder.append("<br>");
            plainText.append("\n");

            // Legs appear in list order, labelled by isBuySide; getSymbolData must not be null
            // here, which requireSymbolData already demanded for each checked leg.
            for (PairsLeg leg : pairsLegList)
            {
                builder.append("<b>");
                plainText.append("\n");

                if (leg.isBuySide())
                {
                    builder.append("Pairs Buy:");
                    plainText.append("Pairs Buy:");
                }
                else
                {
                    builder.append("Pairs Sell:");
                    plainText.append("Pairs Sell:");
                }

                builder.append(spacer);
                builder.append(leg.getSymbolData().getDisplaySymbolString());
                builder.append("</b><br>");
                plainText.append("    ");
                plainText.append(leg.getSymbolData().getDisplaySymbolString());
                plainText.append("\n");

                // Collects one display line of name=value pairs for the current leg.
                StringBuilder sb = new StringBuilder();

                for (PairsLegAttribute attr : leg.getLegAttributes())
                {
                    // Symbol displayed above
                    if (attr instanceof SymbolLegAttribute) continue;

                    // Buy/Sell displayed above
                    if (attr instanceof SideLegAttribute) continue;

                    String name = attr.getName();

                    // Attributes with a null or blank value are left out; a null name shows as an
                    // empty name.
                    if (name == null) name = "";

                    String value = null;

                    if (attr.getValue() != null) value = attr.getValue().toString();

                    if (value != null) value = value.trim();

                    if (value == null || value.length() == 0) continue;

                    // Once the line buffer passes 120 characters it is flushed with a trailing
                    // comma and a line break. The length counts escaped HTML, so each &nbsp; adds
                    // six characters. Example: pairs of 45 characters give 45, then 98 with the
                    // 8-character separator, then 151, so the fourth pair starts a new line.
                    if (sb.length() > 120)
                    {
                        builder.append(sb).append(",").append(spacer).append("<br>");
                        plainText.append(sb).append(",").append("    ");
                        plainText.append("\n");
                        sb.setLength(0);
                    }

                    // Separator between pairs on the same line; after a flush sb is empty, so a
                    // new line starts without one.
                    if (sb.length() > 0) sb.append(",&nbsp; ");

                    // Attribute text is escaped with spaces turned into &nbsp;, so a single
                    // "name=value" pair never wraps inside the dialog.
                    sb.append(stringToHTMLString(name + "=" + value, true, true, true));
                }

                // The remaining pairs close the leg block, followed by a blank line.
                builder.append(sb).append(spacer).append("<br><br>");
                plainText.append(sb).append("    ");
                plainText.append("\n\n");
                sb.setLength(0);
            }

            builder.append("</html>");
            final StringBuilder msgBuffer = new StringBuilder().append(builder.toString());

            JPanel mainPanel = new JPanel();
            BoxLayout layout = new BoxLayout(mainPanel, BoxLayout.Y_AXIS);
            mainPanel.setLayout(layout);
            mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 20));

            // Optional editor for the reference ID
            FormLayout extraLayout = new FormLayout("right:default, 10px, left:pref", "default");
            JPanel extraPanel = new JPanel(extraLayout);
            Font font = getFont();
            RefIDComboBox refIDCombo = null;
            // Editing is offered only when the defaults property reads true, since Boolean.valueOf
            // ignores case and gives false for null or any other text, and the reference ID field
            // is absent or a string field.
            Boolean bAllowEditRefID = Boolean.valueOf(OESettingsData.getDefaults().getProperty(null,"oe.key.refrence.id.allow.edit"));
            // reference ID field
            OEField refIDF = pairsOrderMessage.findField(104);
            if ((refIDF == null || refIDF instanceof OEFieldString) && bAllowEditRefID)
            {
                refIDCombo = new RefIDComboBox();
                // The combo starts with the current reference ID, or empty when the order has
                // none.
                refIDCombo.setSelectedItem(refIDF == null ? "" : ((OEFieldString) refIDF).getString());
                JLabel jlRefID = new JLabel(OrderEntryStrings.LABEL_REF_ID);

                // A 10px spacer row and a content row are appended; the label and combo go into
                // the new last row, in columns 1 and 3 around the 10px gap column.
                extraLayout.appendRow(RowSpec.decode("10px"));
                extraLayout.appendRow(RowSpec.decode("default"));
                int row = extraLayout.getRowCount();

                CellConstraints cell = new CellConstraints();
                extraPanel.add(jlRefID, cell.xy(1, row));
                extraPanel.add(refIDCombo, cell.xy(3, row));
                View.changeFontStatic(extraPanel, font);
            }

            final HTMLMessagePane jtpMessage = new HTMLMessagePane(font);
            jtpMessage.setText(msgBuffer.toString());

            mainPanel.add(jtpMessage);
            mainPanel.add(extraPanel);
            // Fixes the preferred size to the one computed after both parts were added.
            mainPanel.setPreferredSize(mainPanel.getPreferredSize());

            // OK is the only answer that lets the order continue.
            int selection = JOptionPane.showConfirmDialog(activeWindow, mainPanel, "Confirm Pairs Order", JOptionPane.OK_CANCEL_OPTION);

            StringOut.println(USER_VERIFICATION_PROMPT + plainText.toString());
            StringOut.println(USER_VERIFICATION_RESPONSE + (selection == JOptionPane.OK_OPTION ? OK_STR : CANCEL_STR));

            // Any other answer, including closing the dialog, is logged as a warning rather than
            // an error and returns false.
            if (selection != JOptionPane.OK_OPTION)
            {
                vlog.logWarning("User canceled - pairs order was not sent.");
                return false;
            }

            // Apply the edited reference ID to the order and its nested leg messages
            if (refIDCombo != null)
            {
                // The trimmed reference ID replaces the order's reference ID field only when it is
                // not empty; an emptied combo keeps the old value.
                String refID = ((String) refIDCombo.getSelectedItem()).trim();
                if (refID != null && refID.length() > 0)
                {
                    pairsOrderMessage.replaceField(new OEFieldString(104, refID));
                    // Each nested leg message gets the same ID and is stored back with setMessage,
                    // the same write back used for legs in verifyPairsOrder.
                    List<OEFieldMessage> legFields = pairsOrderMessage.getNestedMessageList(673);
                    if (legFields != null && legFields.size() > 0)
                    {
                        for (OEFieldMessage legField : legFields)
                        {
                            OEMessage legMessage = legField.getMessage();

                            legMessage.replaceField(new OEFieldString(104, refID));
                            legField.setMessage(legMessage.getBytes());
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Confirms the replace by popping a JOptionPanel.
     *
     * @param replaceMessages - The replace messages to be sent.
     *
     * @param pairsLegList - The legs of the pairs order.
     */
    private boolean confirmOrderIfRequired(List<OEMessage> replaceMessages, List<PairsLeg> pairsLegList, ValidationLog vlog)
    {
        // verify setting for replaces
        if (OESettingsData.requireVerify(9) && (replaceMessages.size() > 0))
     {
         // Same dialog as the new order variant, built from the first replace message for account,
         // broker, spread formula and reference ID; an empty replace list skips the dialog and
         // passes.
         String spacer = "&nbsp;&nbsp;&nbsp;&nbsp;";

         String dest = replaceMessages.get(0).getDestination();
         String extdest = null;

         String accountName = null;

         OEFieldString extdestField = (OEFieldString) replaceMessages.get(0).findField(106);
         if (extdestField != null)
         {
             extdest = extdestField.getDisplayString();
         }

         final OEMessageAccount account = getAccountMessage(replaceMessages.get(0));
         if (account != null)
         {
             accountName = account.getDisplayName();
         }

         StringBuilder builder = new StringBuilder();
         StringBuilder plainText = new StringBuilder();
         builder.append("<html>");
         builder.append("<h2>").append("Confirm Pairs Order").append("</h2>");
         plainText.append("Confirm Pairs Order:\n");

         builder.append("<table cellspacing=\"0\" cellpadding=\"0\">");

         if (accountName != null)
         {
             builder.append("<tr>");
             builder.append("<td><b>").append("Account:").append(spacer).append("</b></td>");
             builder.append("<td>").append(accountName).append("</td>");
             builder.append("</tr>");
             plainText.append(" Account: ").append("    ");
             plainText.append(accountName);
         }

         if (dest != null)
         {
             builder.append("<tr>");
             builder.append("<td><b>").append("Broker:").append(spacer).append("</b></td>");
             builder.append("<td>").append(dest).append("</td>");
             builder.append("</tr>");
             plainText.append(" Broker: ").append("    ");
             plainText.append(dest);
         }

         if (extdest != null)
         {
             builder.append("<tr>");
             builder.append("<td><b>").append("Spread Formula:").append(spacer).append("</b></td>");
             builder.append("<td>").append(extdest).append("</td>");
             builder.append("</tr>");
             plainText.append(" Spread Formula: ").append("    ");
             plainText.append(extdest);
         }

         builder.append("</table>");
         builder.append("<br>");
         plainText.append("\n");

         // Leg blocks come from pairsLegList, not from the replace messages.
         for (PairsLeg leg : pairsLegList)
         {
             builder.append("<b>");
             plainText.append("\n");

             if (leg.isBuySide())
                {
                    builder.append("Pairs Buy:");
                    plainText.append("Pairs Buy:");
                }
                else
                {
                    builder.append("Pairs Sell:");
                    plainText.append("Pairs Sell:");
             }

             builder.append(spacer);
             builder.append(leg.getSymbolData().getDisplaySymbolString());
             builder.append("</b><br>");
             plainText.append("    ");
             plainText.append(leg.getSymbolData().getDisplaySymbolString());
             plainText.append("\n");

             StringBuilder sb = new StringBuilder();

             for (PairsLegAttribute attr : leg.getLegAttributes())
             {
                 // Symbol displayed above
                 if (attr instanceof SymbolLegAttribute) continue;

                 // Buy/Sell displayed above
                 if (attr instanceof SideLegAttribute) continue;

                 String name = attr.getName();

                 if (name == null) name = "";

                 String value = null;

                 if (attr.getValue() != null) value = attr.getValue().toString();

                 if (value != null) value = value.trim();

                 if (value == null || value.length() == 0) continue;

                 // Attribute lines wrap at the same 120 character buffer length as in the new
                 // order dialog.
                 if (sb.length() > 120)
                 {
                     builder.append(sb).append(",").append(spacer).append("<br>");
                     plainText.append(sb).append(",").append("    ");
                     plainText.append("\n");
                     sb.setLength(0);
                 }

                 if (sb.length() > 0) sb.append(",&nbsp; ");

                 sb.append(stringToHTMLString(name + "=" + value, true, true, true));
             }

             builder.append(sb).append(spacer).append("<br><br>");
             plainText.append(sb).append("    ");
             plainText.append("\n\n");
             sb.setLength(0);
         }

         builder.append("</html>");
         final StringBuilder msgBuffer = new StringBuilder().append(builder.toString());

         JPanel mainPanel = new JPanel();
         BoxLayout layout = new BoxLayout(mainPanel, BoxLayout.Y_AXIS);
         mainPanel.setLayout(layout);
         mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 20));

         // Optional editor for the reference ID
         FormLayout extraLayout = new FormLayout("right:default, 10px, left:pref", "default");
         JPanel extraPanel = new JPanel(extraLayout);
         Font font = getFont();
         RefIDComboBox refIDCombo = null;
         Boolean bAllowEditRefID = Boolean.valueOf(OESettingsData.getDefaults().getProperty(null,"oe.key.refrence.id.allow.edit"));
         // reference ID field
         OEField refIDF = replaceMessages.get(0).findField(104);
         // The editor starts from the reference ID of the first replace message only.
         if ((refIDF == null || refIDF instanceof OEFieldString) && bAllowEditRefID)
         {
             refIDCombo = new RefIDComboBox();
             refIDCombo.setSelectedItem(refIDF == null ? "" : ((OEFieldString) refIDF).getString());
             JLabel jlRefID = new JLabel(OrderEntryStrings.LABEL_REF_ID);

             extraLayout.appendRow(RowSpec.decode("10px"));
             extraLayout.appendRow(RowSpec.decode("default"));
             int row = extraLayout.getRowCount();

             CellConstraints cell = new CellConstraints();
             extraPanel.add(jlRefID, cell.xy(1, row));
             extraPanel.add(refIDCombo, cell.xy(3, row));
             View.changeFontStatic(extraPanel, font);
         }

         final HTMLMessagePane jtpMessage = new HTMLMessagePane(font);
         jtpMessage.setText(msgBuffer.toString());

         mainPanel.add(jtpMessage);
         mainPanel.add(extraPanel);
         mainPanel.setPreferredSize(mainPanel.getPreferredSize());

         int selection = JOptionPane.showConfirmDialog(activeWindow, mainPanel, "Confirm Pairs Order", JOptionPane.OK_CANCEL_OPTION);

         // The echo uses the plain text copy, as in the new order dialog.
         StringOut.println(USER_VERIFICATION_PROMPT + plainText.toString());
         StringOut.println(USER_VERIFICATION_RESPONSE + (selection == JOptionPane.OK_OPTION ? OK_STR : CANCEL_STR));

         if (selection != JOptionPane.OK_OPTION)
         {
             vlog.logWarning("User canceled - pairs order was not sent.");

             return false;
         }

         // Apply the edited reference ID to every replace message
         if (refIDCombo != null)
         {
             // A non-empty ID replaces the reference ID field on every replace message directly;
             // unlike the new order variant, no nested leg messages are touched.
             String refID = ((String) refIDCombo.getSelectedItem()).trim();
             if (refID.length() > 0)
             {
                 for (OEMessage pMessage : replaceMessages)
                 {
                  pMessage.replaceField(new OEFieldString(104, refID));
                 }
             }
         }
     }

        return true;
    }

    private boolean confirmDuplicateOrderIfRequired(OEMessage pairsOrderMessage, ValidationLog vlog)
    {
        String message = ideaBundle.getString("OEMDV_Message");
        String title = ideaBundle.getString("OEMDV_Title");

        // Prompts only when duplicate checking is on and the new order matches the last order sent
        // according to isMatch.
        if (OESettingsData.requireVerifyDuplicateOrder())
     {
         // get last order sent
         OEMessage lastPairsOrder = LastOrderSent.getLastOrder();

         // we only check to see if we match the last order - if it matches the
         // next to last and it's different than the last, we won't detect this here.
         if (lastPairsOrder != null && isMatch(lastPairsOrder, pairsOrderMessage))
            {
                // Warning dialog with Yes and No; only Yes lets the order continue, while No or a
                // closed dialog logs a warning and fails.
                int result = JOptionPane.showConfirmDialog(activeWindow, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

                StringOut.println(USER_VERIFICATION_PROMPT + message);
                // The echo compares against OK_OPTION; in JOptionPane OK_OPTION and YES_OPTION
                // share the value 0, so a Yes is echoed as YES_STR.
                StringOut.println(USER_VERIFICATION_RESPONSE + (result == JOptionPane.OK_OPTION ? YES_STR : NO_STR));

                if (result != JOptionPane.YES_OPTION)
                {
                    vlog.logWarning(ideaBundle.getString("PAIRS_DuplicateOrderNotSent"));
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Tests whether the new order is, from all outward indications, a duplicate of the last order. It is not
     * guaranteed that this check will catch all "duplicate" orders, but it should catch the most obvious ones.
     * <p/>
     * Note that this does not check prices.
     *
     * @param lastOrder Last order submitted
     * @param newOrder New order message
     *
     * @return true if it is believed the orders are duplicates
     */
    private boolean isMatch(OEMessage lastOrder, OEMessage newOrder)
    {
        try
        {
            // Each comparison is skipped when either side is null, so an order with no destination
            // matches any destination; a real mismatch returns false at once.
            String lastDest = lastOrder.getDestination();
            String newDest = newOrder.getDestination();
            if (lastDest != null && newDest != null && !lastDest.equalsIgnoreCase(newDest))
            {
                StringOut.println("[Duplicate Check] broker does not match");
                return false;
            }

            // The external destination display strings follow the same null and case-insensitive
            // rule.
            String lastExDest = getExDest(lastOrder);
            String newExDest = getExDest(newOrder);
            if (lastExDest != null && newExDest != null && !lastExDest.equalsIgnoreCase(newExDest))
            {
                StringOut.println("[Duplicate Check] strategy does not match");
                return false;
            }

            StringOut.println("[Duplicate Check] broker/strategy matches");

            // leg count
            List<OEFieldMessage> lastLegs = lastOrder.getNestedMessageList(673);
            List<OEFieldMessage> newLegs = newOrder.getNestedMessageList(673);
            // Both leg lists must be present and equal in length; otherwise the orders are not
            // duplicates.
            if (lastLegs != null && newLegs != null && lastLegs.size() == newLegs.size())
            {
                StringOut.println("[Duplicate Check] leg count matches");

                // now loop checking leg details
                for (int x = 0; x < lastLegs.size(); x++)
                {
                    // Legs are compared by position. Example: a last order of Buy X 100, Sell Y
                    // 200 and a new order with the same legs pass, but with Sell Y listed first
                    // the symbol check fails.
                    OEFieldMessage lastLegMessageField = lastLegs.get(x);
                    OEFieldMessage newLegMessageField = newLegs.get(x);

                    OEMessage lastLegMessage = lastLegMessageField.getMessage();
                    OEMessage newLegMessage = newLegMessageField.getMessage();

                    String lastSymbol = lastLegMessage.getSymbol();
                    String newSymbol = newLegMessage.getSymbol();

                    // Symbols compare ignoring case; a null symbol on the last leg throws and ends
                    // in the catch, which returns false.
                    if (!lastSymbol.equalsIgnoreCase(newSymbol))
                    {
                        StringOut.println("[Duplicate Check] leg symbols don't match");
                        return false;
                    }
                    StringOut.println("[Duplicate Check] leg symbols match");

                    int lastTradeType = lastLegMessage.getTradeType();
                    int newTradeType = newLegMessage.getTradeType();

                    if (lastTradeType != newTradeType)
                    {
                        StringOut.println("[Duplicate Check] leg trade types don't match");
                        return false;
                    }
                    StringOut.println("[Duplicate Check] leg trade types match");

                    // getShares gives 0 for a missing shares field, so two legs without it compare
                    // equal.
                    int lastShares = getShares(lastLegMessage);
                    int newShares = getShares(newLegMessage);

                    if (lastShares != newShares)
                    {
                        StringOut.println("[Duplicate Check] leg shares don't match");
                        return false;
                    }
                    StringOut.println("[Duplicate Check] leg shares match");
                }

                // Account numbers are compared only when both orders carry the account number
                // field.
                OEFieldLong lastAccountIDField = (OEFieldLong) lastOrder.findField(60);
                OEFieldLong newAccountIDField = (OEFieldLong) newOrder.findField(60);
                if (lastAccountIDField != null && newAccountIDField != null)
                {
                    int lastAccountID = lastAccountIDField.getInteger();
                    int newAccountID = newAccountIDField.getInteger();
                    if (lastAccountID != newAccountID)
                    {
                        StringOut.println("[Duplicate Check] account number does not match");
                        return false;
                    }
                    StringOut.println("[Duplicate Check] account number matches");
                }
            } else
            {
                StringOut.println("[Duplicate Check] leg count does not match");
                return false;
            }
        } catch (Exception e)
        {
            // Any exception, such as a failed field cast, is printed and counts as no match, so no
            // duplicate dialog appears.
            StringOut.printException(e);
            // something is wrong - in any event return false to be safe
            return false;
        }
        return true;
    }

    /**
     * If the settings require a password, asks the user to verify as the owner. The result is cached in the log.
     */
    private boolean checkRequirePass(ValidationLog vlog)
    {
        boolean valid = true;

        // Asks only when the settings require a password.
        if (OESettingsData.requirePass())
     {
         // When a status is already cached under checkRequirePass, nothing is asked or logged and
         // the check passes.
         Integer status = (Integer) vlog.getCustomData("checkRequirePass");

         if (status == null)
            {
                // verifyOwner shows the owner dialog with the given title key and returns an
                // integer status, which is cached before it is examined.
                status = OEViewLogUtil.verifyOwner(activeWindow, "username.password.order.entry.dialog.title");
                
                vlog.putCustomData("checkRequirePass", status);
                
                // Statuses -1 and 0 count as failed or cancelled and log a not-authorized error;
                // any other status passes.
                switch (status)
                {
                    // failed or canceled verification
                    case -1:
                    case 0:
                        String error = OrderEntryStrings.resourceHandler.getString("message.error.not.authorized");
                        vlog.logError(stringToHTMLString(error, false, true, true));
                        valid = false;
                        break;
                    default:
                        break;
                }
            }
        }

        return valid;
    }

    /**
     * Not implemented; always passes.
     */
    private boolean checkOverfills(OEMessage message, ValidationLog vlog)
    {
        return true;
    }

    /**
     * Not implemented; always passes.
     */
    private boolean checkBrokerRules(OEMessage message, ValidationLog vlog)
    {
        return true;
    }

    /**
     * Not implemented; always passes.
     */
    private boolean checkStopPrice(OEMessage message, SymbolData symbolData, ValidationLog vlog)
    {
        return true;
    }

    /**
     * Not implemented; always passes.
     */
    private boolean checkRequirePriceVerify(OEMessage message, SymbolData symbolData, ValidationLog vlog)
    {
        return true;
    }

    /**
     * Not implemented; always passes.
     */
    private boolean checkRequireNonTargetOrder(OEMessage message, ValidationLog vlog)
    {
        return true;
    }

    /**
     * Not implemented; always passes.
     */
    private boolean checkRequireOrderPriceVerify(OEMessage message, ValidationLog vlog)
    {
        return true;
    }

    /**
     * Same lookup as requireAccount but silent: null when the account number field is missing or
     * no account has that number.
     */
    private OEMessageAccount getAccountMessage(OEMessage message)
    {
        OEMessageAccount messageAccount = null;
        OEFieldLong accountNumberField = (OEFieldLong) message.findField(60);

        if (accountNumberField != null)
        {
            int accountNumber = accountNumberField.getInteger();
            messageAccount = OEServerConnection.getAccountCollection().getAccount(accountNumber);
        }

        return messageAccount;
    }

    /**
     * Returns the shares field as an int, or 0 when the field is missing.
     */
    private int getShares(OEMessage message)
    {
        int size = 0;

        OEFieldLong sharesField = message.getLong(22);

        if (sharesField != null)
        {
            size = sharesField.getInteger();
        }

        return size;
    }

    /**
     * Display string of the external destination field, or null when the field is absent.
     */
    private String getExDest(OEMessage message)
    {
        // external destination field
        OEFieldString extdestField = (OEFieldString) message.findField(106);

        if (extdestField != null)
        {
            return extdestField.getDisplayString();
        }

        return null;
    }

    /**
     * Escapes a string for use in HTML.
     *
     * @param string The string to encode
     * @param convertSpaceToNbsp If set, spaces will be converted to &nbsp; instead of <code>' '</code>
     * @param spaceForNewline If set, a 'new line' character will be treated as a space
     * @param collapseConsecutiveSpaces If set, collapses consecutive spaces to just one
     * @return HTML escaped string
     */
    private static String stringToHTMLString(String string, boolean convertSpaceToNbsp, boolean spaceForNewline,
                                                   boolean collapseConsecutiveSpaces)
    {
        // string must not be null; its length sizes the builder, which grows as entities are
        // added.
        StringBuilder sb = new StringBuilder(string.length());
        // true if last char was blank
        boolean lastWasSpace = false;
        // Marks that the previous output was an &nbsp; produced from a space, so collapsing also
        // drops a space that follows it.
        boolean lastWasNbsp = false;
        int len = string.length();

        for (int i = 0; i < len; i++)
        {
            char c = string.charAt(i);
            // With spaceForNewline a newline goes through the space rules below; every call in
            // this class passes true.
            if (c == '\n' && spaceForNewline) c = ' ';

            // check for multiple spaces in a row
            if (c == ' ')
        {
                // When collapsing, a space right after a space or &nbsp; is dropped. For example,
                // "a   b" becomes "a b".
                if (!((lastWasSpace || lastWasNbsp) && collapseConsecutiveSpaces))
                {
                    // Without collapsing and without conversion, a second space in a row becomes
                    // &nbsp;. The run keeps its width in HTML: "a  b" becomes "a &nbsp;b".
                    if (!convertSpaceToNbsp && !lastWasSpace)
                    {
                        lastWasSpace = true;
                        lastWasNbsp = false;
                        sb.append(' ');
                    }
                    else
                    {
                        // With convertSpaceToNbsp every kept space becomes &nbsp;. Example with
                        // conversion and collapsing: "a   b" gives "a&nbsp;b".
                        lastWasSpace = false;
                        lastWasNbsp = true;
                        sb.append("&nbsp;");
                    }
                }
            }
            else
            {
                // Any other character ends a run of spaces, so the next space is kept again.
                lastWasSpace = false;
                lastWasNbsp = false;
                // Quote, ampersand and angle brackets become named entities, so message text
                // cannot add markup to the log or dialog HTML.
                if (c == '"')
                    sb.append("&quot;");
                else if (c == '&')
                    sb.append("&amp;");
                else if (c == '<')
                    sb.append("&lt;");
                else if (c == '>')
                    sb.append("&gt;");
                else if (c == '\n')
                    sb.append("&lt;br/&gt;");
                else
                {
                    // Masks to the 16-bit char value; a character outside the Basic Multilingual
                    // Plane arrives as two surrogates, each written as its own numeric reference.
                    int ci = 0xffff & c;
                    // Characters below 160 pass through unchanged, control characters included.
                    // For example, 'é' (233) becomes "&#233;".
                    if (ci < 160)
                        // plain character
                        sb.append(c);
                    else
                    {
                        // numeric character reference
                        sb.append("&#");
                        sb.append(Integer.valueOf(ci).toString());
                        sb.append(';');
                    }
                }
            }
        }

        return sb.toString();
    }

    /**
     * Collects the log entries of a verification run and caches user answers as custom data so that a
     * confirmation is not asked twice.
     */
    private static class PairsValidationLog implements ValidationLog
    {
        /**
         * Set by every logError; only clearErrorAbort and clearAll reset it.
         */
        private boolean errorAbort = false;

        /**
         * Read by verifyPairsOrder to fail the run; set by any logError and reset only by
         * clearAll.
         */
        private boolean hasErrorMsgs = false;

        private boolean hasWarningMsgs = false;

        private boolean hasInfoMsgs = false;

        /**
         * Entries in logging order; both rendering methods return them in that order.
         */
        private List<PairsValidationLogEntry> logEntryList = new ArrayList<PairsValidationLogEntry>();

        /**
         * Answers cached by the checks under string keys such as confirmShortSell and
         * checkRequirePass; cleared together with the entries.
         */
        private Map<String, Object> customDataMap = new HashMap<String, Object>();

        /**
         * @return the errorAbort
         */
        public boolean isErrorAbort()
        {
            return errorAbort;
        }

        public void clearErrorAbort()
        {
            errorAbort = false;
        }

        /**
         * Resets flags, entries and cached answers in one step.
         */
        public void clearAll()
        {
            errorAbort = false;
            hasErrorMsgs = false;
            hasWarningMsgs = false;
            hasInfoMsgs = false;
            customDataMap.clear();
            logEntryList.clear();
        }

        /**
         * The checks always log through these one-argument methods, so every entry has indent 0.
         */
        @Override
		public void logError(Object msg)
        {
            logError(msg, 0);
        }

        @Override
		public void logWarning(Object msg)
        {
            logWarning(msg, 0);
        }

        @Override
		public void logInfo(Object msg)
        {
            logInfo(msg, 0);
        }

        /**
         * An error entry also sets hasErrorMsgs and errorAbort; hasErrorMsgs is what makes
         * verifyPairsOrder return false.
         */
        public void logError(Object msg, int indentLevel)
        {
            PairsValidationLogEntry entry = new PairsValidationLogEntry(PairsValidationLogEntry.MsgType.ERROR, msg, indentLevel);
            logEntryList.add(entry);
            hasErrorMsgs = true;
            errorAbort = true;
        }

        /**
         * Warnings, such as the user cancel messages, leave the error flag alone; in those cases
         * the check returning false is what fails the run.
         */
        public void logWarning(Object msg, int indentLevel)
        {
            PairsValidationLogEntry entry = new PairsValidationLogEntry(PairsValidationLogEntry.MsgType.WARN, msg, indentLevel);
            logEntryList.add(entry);
            hasWarningMsgs = true;
        }

        public void logInfo(Object msg, int indentLevel)
        {
            PairsValidationLogEntry entry = new PairsValidationLogEntry(PairsValidationLogEntry.MsgType.INFO, msg, indentLevel);
            logEntryList.add(entry);
            hasInfoMsgs = true;
        }

        @Override
		public boolean hasErrorMsgs()
        {
            return hasErrorMsgs;
        }

        @Override
		public boolean hasWarningMsgs()
        {
            return hasWarningMsgs;
        }

        @Override
		public boolean hasInfoMsgs()
        {
            return hasInfoMsgs;
        }

        @Override
		public boolean isEmpty()
        {
            return logEntryList.size() == 0;
        }

        /**
         * HTML rendering used by getValidationMessages; null entries are skipped.
         */
        public List<String> getMessageStringsHtml()
        {
            ArrayList<String> msgs = new ArrayList<String>();

            for (PairsValidationLogEntry entry : logEntryList)
            {
                if (entry != null)
                {
                    msgs.add(entry.toStringHtml());
                }
            }

            return msgs;
        }

        /**
         * Plain text rendering with the same order and null handling.
         */
        @Override
		public List<String> getMessageStrings()
        {
            ArrayList<String> msgs = new ArrayList<String>();

            for (PairsValidationLogEntry entry : logEntryList)
            {
                if (entry != null)
                {
                    msgs.add(entry.toString());
                }
            }

            return msgs;
        }

        /**
         * A later put under the same key replaces the earlier answer.
         */
        @Override
		public void putCustomData(String customDataKey, Object result)
        {
            customDataMap.put(customDataKey, result);
        }

        /**
         * Returns null for a key never stored, which the checks read as not asked yet.
         */
        @Override
		public Object getCustomData(String customDataKey)
        {
            return customDataMap.get(customDataKey);
        }

        @Override
		public Object removeCustomData(String customDataKey)
        {
            return customDataMap.remove(customDataKey);
        }
    }

    /**
     * A single error, warning or info entry of the verification log.
     */
    private static class PairsValidationLogEntry
    {
        /**
         * These messages must be localized.
         */
        public static String ERROR_MSG = ideaBundle.getString("PAIRS_Error");

        /**
         * Label shown before warning entries, as ERROR_MSG is for error entries.
         */
        public static String WARN_MSG = ideaBundle.getString("PAIRS_Warning");

        /**
         * Enumeration of the allowed log types.
         */
        public enum MsgType
        {
            INFO,
            WARN,
            ERROR;
        }

        private MsgType messageType = MsgType.INFO;

        private String message = null;

        private int indent = 0;

        /**
         * A null message stays null; any other object is kept as its toString text.
         */
        public PairsValidationLogEntry(MsgType messageType, Object message, int indent)
        {
            this.messageType = messageType;

            if (message != null)
            {
                this.message = message.toString();
            }

            this.indent = indent;
        }

        /**
         * @return the messageType
         */
        public MsgType getMessageType()
        {
            return messageType;
        }

        /**
         * @param messageType
         *            the messageType to set
         */
        public void setMessageType(MsgType messageType)
        {
            this.messageType = messageType;
        }

        /**
         * @return the message
         */
        public String getMessage()
        {
            return message;
        }

        /**
         * @param message
         *            the message to set
         */
        public void setMessage(String message)
        {
            this.message = message;
        }

        /**
         * @return the indent
         */
        public int getIndent()
        {
            return indent;
        }

        /**
         * @param indent
         *            the indent to set
         */
        public void setIndent(int indent)
        {
            this.indent = indent;
        }

        /**
         * Builds one HTML log line: six &nbsp; per indent level, then a red ERROR_MSG or yellow
         * WARN_MSG badge followed by a dash, or a single &nbsp; for info entries, then the
         * message.
         */
        public String toStringHtml()
        {
            final String NBSP = "&nbsp;";
            StringBuilder builder = new StringBuilder();

            // Indent any message that may need it
            for (int i = 0; i < indent; i++)
            {
                builder.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
            }

            if (messageType == MsgType.ERROR)
            {
                builder.append("<font color=\"#000000\", bgcolor=\"#ff0000\">");
                builder.append(NBSP).append(ERROR_MSG).append(NBSP);
                builder.append("</font>");
                builder.append("-").append(NBSP);
            }
            else if (messageType == MsgType.WARN)
            {
                builder.append("<font color=\"#000000\", bgcolor=\"#ffff00\">");
                builder.append(NBSP).append(WARN_MSG).append(NBSP);
                builder.append("</font>");
                builder.append("-").append(NBSP);
            }
            else
            {
                builder.append(NBSP);
            }

            // Replace any new lines with a space
            message = message.replace("\n", " ");

            // Newlines were replaced in the stored message itself, not in a copy, so later
            // toString, hashCode and equals calls see the replaced text.
            builder.append(message);

            return builder.toString();
        }

        /**
         * Plain form: six spaces per indent level, and a label with a dash for errors and
         * warnings; info entries get no prefix.
         */
        @Override
        public String toString()
        {
            StringBuilder builder = new StringBuilder();

            // Indent any messages that may need it
            for (int i = 0; i < indent; i++)
            {
                builder.append("      ");
            }

            if (messageType == MsgType.ERROR)
            {
                builder.append(ERROR_MSG).append(" - ");
            }
            else if (messageType == MsgType.WARN)
            {
                builder.append(WARN_MSG).append(" - ");
            }

            builder.append(message);

            return builder.toString();
        }

        /**
         * Built from message and type only; indent is left out, matching equals.
         */
        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((message == null) ? 0 : message.hashCode());
            result = prime * result + ((messageType == null) ? 0 : messageType.hashCode());
            return result;
        }

        /**
         * Two entries are equal when type and message match, whatever their indent; two null
         * messages count as equal.
         */
        @Override
        public boolean equals(Object obj)
        {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            PairsValidationLogEntry other = (PairsValidationLogEntry) obj;
            if (message == null)
            {
                if (other.message != null) return false;
            }
            else if (!message.equals(other.message)) return false;
            if (messageType == null)
            {
                if (other.messageType != null) return false;
            }
            else if (!messageType.equals(other.messageType)) return false;
            return true;
        }
    }

    /**
     * Interface for the {@link PairsValidationLog}.
     */
    private interface ValidationLog
    {
        /**
         * The checks receive this narrower view, so they can log and cache answers but cannot
         * clear the log; clearing and HTML rendering stay with verifyPairsOrder through
         * PairsValidationLog.
         */
        public abstract void logError(Object msg);

        public abstract void logWarning(Object msg);

        public abstract void logInfo(Object msg);

        public abstract boolean hasErrorMsgs();

        public abstract boolean hasWarningMsgs();

        public abstract boolean hasInfoMsgs();

        public abstract List<String> getMessageStrings();

        public abstract boolean isEmpty();

        public abstract void putCustomData(String customDataKey, Object result);

        public abstract Object getCustomData(String customDataKey);

        public abstract Object removeCustomData(String customDataKey);
    }

	/**
	 * Ignores the message; the verifier works only on what its constructor received.
	 */
	@Override
	public void addOrderMessage(OEMessage orderMessage) {
		// do nothing
	}

    /**
     * Uses the look-and-feel confirm font when set, otherwise the default font at size 14 scaled
     * by ScaleUtil; it styles the confirmation text and the reference ID row.
     */
    private Font getFont()
    {
        Font font = LAFSettings.getConfirmFont();
        if (font == null)
        {
            font = FontList.getDefaultFont().deriveFont((float) ScaleUtil.deriveSize(14));
        }
        return font;
    }
    
    /**
     * Observer calls are ignored and getObserver returns null; the results of a run are read
     * through getValidationMessages.
     */
    @Override
    public void setObserver(OEMessageVerifyObserver observer)
    {
    	// do nothing
    }
    @Override
    public OEMessageVerifyObserver getObserver()
    {
    	return null;
    }
}
