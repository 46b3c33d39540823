/*
 * Checks a multi-leg spread order, or a replacement of one, before it is sent, and asks the user
 * to confirm where settings call for it. isValid runs verifyPairsOrder, which walks each leg
 * message beside its PairsLeg through a fixed chain of leg checks and writes any edited leg back
 * into its field. It then runs order-level warnings, shows everything gathered in one dialog, asks
 * for order confirmation and finally for a password. All checks write into one shared
 * ValidationLog: its errors block the order, its warnings can be accepted, and its custom-data map
 * lets a prompt be answered once per log. getValidationMessages reads that log after the run.
 */
package com.rentazo.fa.view.oe.mls;

import com.google.common.base.Strings;
import com.google.common.primitives.Doubles;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.CustomerFieldCompanyID;
import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.LastOrderSent;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OEDataUtil;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldMessage;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageLogon;
import com.rentazo.fa.data.oe.OEMessageVerifier;
import com.rentazo.fa.data.oe.OEMessageVerifyObserver;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpreadMgr;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.HTMLMessagePane;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.OEViewLogUtil;
import com.rentazo.fa.view.oe.helpers.HardToBorrowHandler;
import com.rentazo.fa.view.oe.helpers.OEConfirmPane;
import com.rentazo.fa.view.oe.pairs.PairsLeg;
import com.rentazo.fa.view.oe.pairs.attributes.ShortLocateLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.ShortSellLegAttribute;
import com.rentazo.fa.view.oe.validation.OEMessageVerificationObserver;
import com.rentazo.fa.view.oe.validation.OEValidationMessage;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Holds the state shared by the checks of a run: the inputs, the focused window used as dialog
 * owner, and the log.
 */
public class MLSOrderVerifier implements OEMessageVerifier
{

    public static final String VERIFIER_ID = "MLSLegOrderVerifier";

    /**
     * Brand resource bundle, read once at class load; it supplies the extra text for restricted
     * symbols.
     */
    protected static ResourceHandler brandBundle = ResourceManager
            .getResourceHandler("com.rentazo.fa.resources.Brand",
                IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * Extra text logged after a restricted-symbol error; when the bundle returns null for the key,
     * checkRestricted logs only the main error.
     */
    public static final String RESTRICTED_ADDITIONAL_INFO = brandBundle
            .getString("RestrictedAdditionalInfo");

    /**
     * Language bundle for the user-facing message keys used below, including the prompt and answer
     * labels.
     */
    protected static ResourceHandler ideaBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
        IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * Prefix for the prompt text that StringOut prints when the user is asked to confirm;
     * USER_VERIFICATION_RESPONSE prefixes the answer, which is OK_STR or CANCEL_STR.
     */
    private static final String USER_VERIFICATION_PROMPT = ideaBundle.getString("USER_VERIFICATION_Prompt");

    private static final String USER_VERIFICATION_RESPONSE = ideaBundle.getString("USER_VERIFICATION_Response");

    private static final String OK_STR = ideaBundle.getString("OK_Str");

    private static final String CANCEL_STR = ideaBundle.getString("Cancel_Str");

    /**
     * Owner of the summary dialog in displayErrorsAndWarnings; the other prompts are owned by
     * activeWindow instead.
     */
    private JComponent parent;

    /**
     * Spread order being verified; null means a replace, and then the first leg's message is used
     * for the order-level checks.
     */
    private OEMessage orderMessage;
    /**
     * Leg messages matched by index with legList: the i-th field pairs with the i-th PairsLeg, and
     * verifyPairsOrder rewrites each field's bytes after its leg passes.
     */
    private List<OEFieldMessage> legMessageList;
    private List<PairsLeg> legList;
    /**
     * Price step of the spread; it sets the display decimals in the price and tick checks and is
     * the divisor when counting ticks.
     */
    private BigDecimal tickIncrement;

    /**
     * Set true at construction and not changed by any code here, so isBatchOrder reports true.
     */
    private boolean batchOrder = true;

    /**
     * Owner window for prompts raised by the leg and confirmation checks; captured at the start of
     * verifyPairsOrder, so those checks rely on being called from there.
     */
    private Container activeWindow;

    /**
     * Shared log for the whole run; created in the constructor and emptied by clearAll just before
     * the password check.
     */
    private ValidationLog validationLog;

    /**
     * Only the two leg lists are null-checked; validationMessages must be non-null, possibly
     * empty, since it is iterated directly. Each supplied message is logged as an error, so if any
     * is given, displayErrorsAndWarnings later shows the error dialog and the order is refused.
     */
    public MLSOrderVerifier(JComponent parent, List<String> validationMessages, OEMessage orderMessage,
            List<OEFieldMessage> legMessageList, List<PairsLeg> legList, BigDecimal tickIncrement)
    {
        if ((legMessageList == null) || (legList == null))
        {
            throw new IllegalArgumentException("MLSOrderVerifier constructor called with a null parameter.");
        }
        this.parent = parent;

        /*
         * If the order is null, then we are replacing an order.
         */
        this.orderMessage = orderMessage;
        this.legMessageList = legMessageList;
        this.legList = legList;
        this.tickIncrement = tickIncrement;
        validationLog = new ValidationLog();

        for (String s : validationMessages)
        {
            validationLog.logError(s);
        }

        batchOrder = true;
    }

    @Override
    public boolean isValid()
    {
        // Starts the full verification run, with any dialogs it raises.
        return verifyPairsOrder();
    }

    @Override
    public boolean isBatchOrder()
    {
        return batchOrder;
    }

    @Override
    public void setBatchOrder(boolean batchOrder)
    {
    }

    /**
     * Returns the log as HTML strings ordered errors, then warnings, then info; after a fully
     * passed run it is empty because the log was cleared before the password check.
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
     * Drives the run: leg checks first, stopping at the first leg that fails, then order-level
     * checks, then the dialogs. A failed leg still reaches displayErrorsAndWarnings, which shows
     * its errors and returns false, because every failing leg path logs an error. Warnings from
     * the leg and order checks are shown together, so the user answers once for all of them.
     */
    private boolean verifyPairsOrder()
    {
        boolean valid = true;
        // Captured before any check so every prompt in the run has the same owner.
        activeWindow = ViewUtil.getLastFocusedContainer();

        /* verify each leg */
        int index = -1;
        for (OEFieldMessage legMessageField : legMessageList)
        {
            // index advances with the loop so legList.get(index) returns the PairsLeg paired with
            // the current leg message; legList needs at least as many entries as legMessageList.
            index++;
            PairsLeg pairsLeg = legList.get(index);
            SymbolData symbolData = pairsLeg.getSymbolData();

            OEMessage legMessage = legMessageField.getMessage();

            // Leg checks may edit legMessage, for example adding a locate field or changing the
            // trade type, so the edited bytes are written back below.
            valid = verifyPairsLeg(pairsLeg, legMessage, symbolData, validationLog);
            if (!valid)
            {
                break;
            }

            // Stores the edited message back into the leg field; the failing leg never reaches
            // this line because the loop breaks first.
            legMessageField.setMessage(legMessage.getBytes());
        }

        // A null order marks a replace; in that case the order-level checks read the first leg's
        // message.
        boolean isReplace = orderMessage == null;
        OEMessage msg = orderMessage == null ? legMessageList.get(0).getMessage() : orderMessage;
        if (msg != null)
        {
            // warn if price or tick is overly aggressive
            checkRequirePriceVerify(msg, validationLog);
            // Both price and tick checks only add warnings; their return values are not used here.
            checkRequireTicksVerify(msg, validationLog);

            checkOddLotOrder(msg, validationLog);
            // Replaces check who owns the order; new orders are compared with the last order sent.
            if (isReplace)
            {
                checkUserOnReplace(msg, validationLog);
            } else
            {
                confirmDuplicateOrderIfRequired(msg, validationLog);
            }

            // Everything gathered so far is shown in one dialog: errors end the run, warnings need
            // OK.
            valid = displayErrorsAndWarnings();

            if (valid)
            {
                // Order confirmation comes only after the user accepted any warnings.
                valid = confirmOrderIfRequired(isReplace, msg, legList, validationLog);
            }

            if (valid)
            {
                // The log is emptied, custom data included, so the password step starts fresh and
                // getValidationMessages afterwards reflects that step alone.
                validationLog.clearAll();
                valid = checkRequirePass(validationLog);
                if (!valid)
                {
                    // Its result is not needed: valid is false only after checkRequirePass logged
                    // an error, so this call shows the error dialog.
                    displayErrorsAndWarnings();
                }
            }
        }

        return valid;
    }

    /**
     * Returns true without any dialog when the log is empty. Otherwise builds one HTML label with
     * one message per line; any error shows a plain error dialog and returns false, while warnings
     * alone show OK/Cancel and return true only for OK. Example: 12 messages exceed 10, so the
     * label goes into a 400 by 200 scroll pane with a vertical bar.
     */
    public boolean displayErrorsAndWarnings()
    {
        boolean proceed = true;

        List<String> messageList = validationLog.getMessageStringsHtml();
        if (messageList != null && messageList.size() > 0)
        {
            StringBuilder buffer = new StringBuilder("<html>");
            for (String msg : messageList)
            {
                buffer.append(msg).append("&nbsp;&nbsp;&nbsp;");
                buffer.append("<br>");
            }
            buffer.append("&nbsp;");
            buffer.append("</html>");

            JComponent comp = new JLabel(buffer.toString());
            if (messageList.size() > 10)
            {
                comp = new JScrollPane(comp, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                comp.setPreferredSize(new Dimension(400, 200));
            }

            if (validationLog.hasErrorMsgs())
            {
                JOptionPane.showMessageDialog(parent, comp, "MLS Order Not Sent", JOptionPane.ERROR_MESSAGE);
                proceed = false;
            } else
            {
                int answer = JOptionPane.showConfirmDialog(parent, comp, "MLS Order", JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE);

                proceed = (answer == JOptionPane.OK_OPTION);
            }
        }
        return proceed;

    }

    /**
     * Runs the leg checks in a fixed order and stops at the first that returns false, so later
     * checks, several of which open dialogs, are not reached after a failure. Each false path
     * inside these checks logs an error before returning.
     */
    private boolean verifyPairsLeg(PairsLeg pairsLeg, OEMessage legMessage, SymbolData symbolData, ValidationLog vlog)
    {
        String side = pairsLeg.isBuySide() ? ideaBundle.getString("PAIRS_PairsBuy") : ideaBundle
                .getString("PAIRS_PairsSell");

        boolean valid = checkRequiredFields(legMessage, symbolData, vlog);
        if (!valid)
        {
            return false;
        }

        /* check restricted settings */
        valid = checkRestricted(legMessage, symbolData, vlog);

        if (!valid)
        {
            return false;
        }

        /* confirm size if required */
        valid = confirmSizeIfRequired(legMessage, symbolData, vlog);
        if (!valid)
        {
            return false;
        }

        /* confirm currency limits if required */
        valid = confirmCurrencyLimitsIfRequired(legMessage, symbolData, vlog);
        if (!valid)
        {
            return false;
        }

        /*
         * check company position and confirm no naked short sell/ buy if required
         */
        valid = checkCompanyPosition(legMessage, symbolData, pairsLeg, vlog);

        if (!valid)
        {
            return false;
        }

        /* check hard to borrow */
        valid = checkHardToBorrow(legMessage, symbolData, pairsLeg, vlog);

        if (!valid)
        {
            return false;
        }

        /* confirm short sell if required */
        valid = confirmShortSellIfRequired(legMessage, vlog);

        if (!valid)
        {
            return false;
        }
        return valid;
    }

    /**
     * @param message
     * @param symbolData
     * @param vlog
     * @return boolean true if all required fields exist in the message
     */
    private boolean checkRequiredFields(OEMessage message, SymbolData symbolData, ValidationLog vlog)
    {
        // Each check runs before && valid is evaluated, so every missing field is logged, not only
        // the first. Example: a leg with no account and zero size logs both errors and returns
        // false.
        boolean valid = true;
        valid = requireSymbolData(message, symbolData, vlog) && valid;
        valid = requireTradeType(message, vlog) && valid;
        valid = requireOrderType(message, vlog) && valid;
        valid = requireAccount(message, vlog) && valid;
        valid = requireDestination(message, vlog) && valid;
        valid = requireSharesSize(message, vlog) && valid;
        valid = requirePrice(message, vlog) && valid;
        return valid;
    }

    // ////////////////////////////////////
    // Required Fields
    // ////////////////////////////////////

    private boolean requireSymbolData(OEMessage message, SymbolData symbolData, ValidationLog vlog)
    {
        // Fails when either the leg's SymbolData or the message's symbol is null; an empty symbol
        // string passes.
        boolean valid = true;
        if ((symbolData == null) || (message.getSymbol() == null))
        {
            String legMessage = ideaBundle.getString("PAIRS_MissingSymbolData");
            vlog.logError(legMessage);
            valid = false;
        }
        return valid;
    }

    private boolean requireTradeType(OEMessage message, ValidationLog vlog)
    {
        boolean valid = true;
        int tradeType = message.getTradeType();
        // A trade type of 0 counts as missing.
        if (tradeType == 0)
        {
            valid = false;
            vlog.logError(ideaBundle.getString("PAIRS_VerifyMissingTradeType"));
        }
        return valid;
    }

    private boolean requireOrderType(OEMessage message, ValidationLog vlog)
    {
        boolean valid = true;
        // Field 27 is read as the order type; only its presence is checked, not its value.
        OEFieldOrderType orderTypeField = (OEFieldOrderType) message.findField(27);
        if (orderTypeField == null)
        {
            valid = false;
            vlog.logError(ideaBundle.getString("PAIRS_VerifyMissingOrderType"));
        }
        return valid;
    }

    private boolean requireDestination(OEMessage message, ValidationLog vlog)
    {
        boolean valid = true;
        String destStr = message.getDestination();
        // Only null fails; an empty destination string passes.
        if (destStr == null)
        {
            valid = false;
            vlog.logError(ideaBundle.getString("PAIRS_VerifyMissingDest"));
        }
        return valid;
    }

    private boolean requireAccount(OEMessage message, ValidationLog vlog)
    {
        boolean valid = true;
        // The account must both be present as field 60 and resolve in the server's account
        // collection; a number with no known account fails the same way as a missing field.
        OEMessageAccount messageAccount = null;
        OEFieldLong accNumberField = (OEFieldLong) (message.findField(60));
        if (accNumberField != null)
        {
            int accountNumber = accNumberField.getInteger();
            messageAccount = OEServerConnection.getAccountCollection().getAccount(accountNumber);
        }
        if (messageAccount == null)
        {
            // account not specified or invalid
            valid = false;
            vlog.logError(ideaBundle.getString("PAIRS_VerifyMissingAccount"));
        }
        return valid;
    }

    private boolean requireSharesSize(OEMessage message, ValidationLog vlog)
    {
        boolean valid = true;
        // A missing field 22 and a zero size log different errors; a negative size passes this
        // check.
        int size = 0;
        OEFieldLong sharesField = message.getLong(22);
        if (sharesField != null)
        {
            size = sharesField.getInteger();
        }
        if (sharesField == null)
        {
            valid = false;
            vlog.logError(ideaBundle.getString("PAIRS_VerifyMissingSize"));
        } else if (size == 0)
        {
            valid = false;
            vlog.logError(ideaBundle.getString("PAIRS_VerifySizeCannotBeZero"));
        }

        return valid;
    }

    private boolean requirePrice(OEMessage message, ValidationLog vlog)
    {
        boolean valid = true;
        // Field 61 must exist; its value, zero included, is not checked.
        OEFieldDouble priceField = message.getDouble(61);
        if (priceField == null)
        {
            valid = false;
            vlog.logError(ideaBundle.getString("PAIRS_VerifyMissingPrice"));
        }
        return valid;
    }

    /**
     * OEDataUtil.isRestricted decides from the trade type, symbol, destination and the company
     * taken from the message. The error names the symbol's security ID and is escaped because the
     * log is shown as HTML; the brand's extra text follows as a second error when present.
     */
    private boolean checkRestricted(OEMessage message, SymbolData symbolData, ValidationLog vlog)
    {
        boolean valid = true;
        int tradeType = message.getTradeType();
        String destStr = message.getDestination();

        /* check restricted */
        CustomerFieldCompanyID companyName = OEUtil.getCompanyName(message);
        if (OEDataUtil.isRestricted(tradeType, symbolData, destStr, companyName))
        {
            String pattern = OrderEntryStrings.resourceHandler.getString("message.error.restricted.symbol.data");
            String error = MessageFormat.format(pattern, symbolData.getSecurityID());
            vlog.logError(stringToHTMLString(error, false, true, true));
            if (MLSOrderVerifier.RESTRICTED_ADDITIONAL_INFO != null)
            {
                vlog.logError(stringToHTMLString(MLSOrderVerifier.RESTRICTED_ADDITIONAL_INFO, false, true, true));
            }
            valid = false;
        }
        return valid;
    }

    // ////////////////////////////////////
    // size, currency, position, hard to borrow
    // ////////////////////////////////////

    private boolean confirmSizeIfRequired(OEMessage message, SymbolData symbolData, ValidationLog vlog)
    {
        // Only warns: confirmed stays true, so an oversized leg continues to the next check and
        // the user sees the warning in the summary dialog. The test is inclusive: with a threshold
        // of 5000, a 5000-share leg is flagged.
        boolean confirmed = true;
        if (OESettingsData.requireSizeVerify(symbolData))
        {
            int size = getShares(message);
            int maxSize = OEConfirmPane.getMaxSize(symbolData);
            // Size and threshold go to the UI log whether or not the warning fires.
            Log.ui(this, symbolData.getDisplaySymbolString() + " size: " + size + " size threshold: " + maxSize);
            if (size >= maxSize)
            {
                vlog.logWarning(symbolData.getDisplaySymbolString() + " leg size of " + size + " exceeds threshold of " + maxSize);
            }

        }
        return confirmed;
    }

    /**
     * Looks up the limit for the currency in field 348 and does nothing when no limit is set. A
     * stock whose trade cost is above the limit triggers a confirmation; a cost of -1 from
     * computeTradeCost triggers a separate continue-or-cancel prompt. Declining either logs an
     * error, which fails the leg.
     */
    private boolean confirmCurrencyLimitsIfRequired(OEMessage message, SymbolData symbolData, ValidationLog vlog)
    {
        boolean confirmed = true;
        if (OESettingsData.requireVerifyCurrencyLimits(symbolData))
        {
            OEFieldString currencyField = (OEFieldString) message.findField(348);
            // NONE covers a missing field and, on the next lines, a blank display string, so both
            // look up the same limit.
            String currencyName = (currencyField == null) ? "NONE" : currencyField.getDisplayString();
            if ((currencyName == null) || (currencyName.trim().length() == 0))
            {
                currencyName = "NONE";
            }
            Long currencyLimit = OESettingsData.getCurrencyLimit(currencyName, symbolData);
            if (currencyLimit != null)
            {
                double tradeCost = OEUtil.computeTradeCost(message, symbolData);
                // Only stocks are compared with the limit.
                if (symbolData.isStock() && (tradeCost > currencyLimit))
                {
                    confirmed = OEConfirmPane.confirmCurrencyLimit(activeWindow, tradeCost, currencyLimit.longValue(), currencyName,
                        null, symbolData.getDisplaySymbolString());
                    if (!confirmed)
                    {
                        vlog.logError(ideaBundle.getString("PAIRS_ConfirmPriceLimitCancel"));
                    }
                }
                // Tested separately from the limit test above; when this prompt runs, its answer
                // decides the result.
                if (tradeCost == -1)
                {
                    confirmed = OEConfirmPane.confirmCancel(activeWindow,
                        ideaBundle.getString("PAIRS_ConfirmPriceLimitUnknown") + "\n"
                                + ideaBundle.getString("PAIRS_Continue"));
                    if (!confirmed)
                    {
                        vlog.logError(ideaBundle.getString("PAIRS_CurrencyLimitNotConfirmed"));
                        // Also flags the log to suppress a popup.
                        vlog.setSuppressPopup(true);
                    }
                }
            }
        }
        return confirmed;
    }

    /**
     * Both position checks apply only to security type 3 from field 245. The mandatory-reference
     * check logs an error without clearing valid, so the leg's later checks still run but the
     * summary dialog will refuse the order.
     */
    private boolean checkCompanyPosition(OEMessage message, SymbolData symbolData, PairsLeg leg, ValidationLog vlog)
    {
        boolean valid = true;
        String destination = message.getDestination();
        int tradeType = message.getTradeType();
        int size = getShares(message);

        long securityType = message.getLongValue(245);

        String refid = message.getString(104);
        boolean isRefIDEmpty = refid == null || refid.isEmpty();

        if (OERefIDsData.isRefIDMandatory() && isRefIDEmpty)
        {
            vlog.logError(ideaBundle.getString("PAIRS_VerifyMandatoryRefID"));
        }

        if (leg.isSellSide() && securityType == 3)
        {

            // Trade type is read before the sell handler, which may change it in the message;
            // trade types 3 and 6 are the ones this code treats as short.
            boolean wasShort = (tradeType == 3 || tradeType == 6);
            if (!OEConfirmPane.sellRequirementsHandled(activeWindow, message, symbolData, size, tradeType, destination))
            {
                vlog.logError(ideaBundle.getString("PAIRS_VerifyCompanyPositionSellError"));
                valid = false;
            } else
            {
                // Re-read after the handler so a switch to 3 or 6 made inside it can be detected
                // and mirrored on the leg's ShortSellLegAttribute.
                int tradeTypeNow = message.getTradeType();
                // trade type changed to short sell, mark the leg as short sell
                if (!wasShort && (tradeTypeNow == 3 || tradeTypeNow == 6))
                {
                    ShortSellLegAttribute attr = (ShortSellLegAttribute) leg.getLegAttribute(ShortSellLegAttribute.NAME);
                    if (attr != null)
                    {
                        attr.setValue(ShortSellLegAttribute.YES);
                    }
                }
            }

        } else if (leg.isBuySide() && securityType == 3)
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
     * Runs only for trade types 3 and 6. The handler reports through a fresh observer; on failure
     * each observer message is escaped and logged as an error, or a generic error is logged when
     * it gave none. On success any field 384 value is copied to the leg's ShortLocateLegAttribute,
     * so the leg carries the value the message now holds.
     */
    private boolean checkHardToBorrow(OEMessage message, SymbolData symbolData, PairsLeg leg, ValidationLog vlog)
    {
        boolean valid = true;
        int tradeType = message.getTradeType();
        if ((tradeType == 3 || tradeType == 6))
        {
            OEMessageVerificationObserver observer = new OEMessageVerificationObserver();
            boolean handled = HardToBorrowHandler.hardToBorrowHandled(observer, activeWindow, symbolData, message, null, tradeType,
                false, false);
            if (!handled)
            {
                valid = false;

                List<OEValidationMessage> messages = observer.getMessages();
                if (messages != null && messages.size() > 0)
                {
                    for (OEValidationMessage msg : messages)
                    {
                        vlog.logError(stringToHTMLString(msg.toString(), false, true, true));
                    }
                } else
                {
                    vlog.logError(ideaBundle.getString("PAIRS_HardToBorrowError"));
                }
            } else
            {
                OEField field = message.findField(384);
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
     * For trade types 3 and 6, asks once per log whether to short sell, then requires a locate in
     * field 384 and, when the account demands it, an identifier in field 167. The answer is kept
     * under the confirmShortSell key, so with two short legs the user is asked on the first and
     * the second reuses that answer, a cancel included.
     */
    private boolean confirmShortSellIfRequired(OEMessage message, ValidationLog vlog)
    {
        boolean valid = true;
        int tradeType = message.getTradeType();
        if (tradeType == 3 || tradeType == 6)
        {
            /* confirm short sell once */
            Boolean confirmed = (Boolean) vlog.getCustomData("confirmShortSell");
            if (confirmed == null)
            {
                // With no stored answer it defaults to TRUE, and the dialog is shown only when
                // forceShortVerify is set.
                confirmed = Boolean.TRUE;
                if (OESettingsData.forceShortVerify())
                {
                    String prompt = ideaBundle.getString("PAIRS_ConfirmShortSellPrompt");
                    int selection = JOptionPane.showConfirmDialog(activeWindow, prompt,
                        ideaBundle.getString("PAIRS_ConfirmShortSell"), JOptionPane.OK_CANCEL_OPTION);

                    StringOut.println(USER_VERIFICATION_PROMPT + prompt);
                    // YES_OPTION and OK_OPTION are both 0 in Swing, so the logged answer agrees
                    // with the test below.
                    StringOut.println(USER_VERIFICATION_RESPONSE + ((selection == JOptionPane.YES_OPTION) ? OK_STR : CANCEL_STR));

                    if (selection != JOptionPane.OK_OPTION)
                    {
                        confirmed = Boolean.FALSE;
                    }
                }
                vlog.putCustomData("confirmShortSell", confirmed);
            }
            if (confirmed)
            {

                /* confirm short sell locate */
                valid = true;
                OEMessageAccount accountMessage = getAccountMessage(message);
                boolean requireShortIdentifier = false;
                String defaultShortLocate = null;
                if (accountMessage != null)
                {
                    // Any exception reading the account leaves the defaults: no default locate
                    // firm and no identifier required.
                    try
                    {
                        defaultShortLocate = accountMessage.getDefaultLocateFirm();
                        int accountInfo = accountMessage.getAccountInfoField();
                        // Bit 0x2000000 of the account info field sets requireShortIdentifier.
                        requireShortIdentifier = (accountInfo & 0x2000000) != 0;
                    } catch (Exception e)
                    {
                        // ignore
                    }
                }
                // Normalised to empty text so it can be written into the message and tested by
                // length.
                if (defaultShortLocate == null)
                {
                    defaultShortLocate = "";
                }

                String currentLocate = null;
                OEFieldString locateField = (OEFieldString) message.findField(384);
                // A missing locate field is created with the default and an empty one is filled
                // with it; if the default is also empty the field stays empty and the check below
                // fails.
                if (locateField == null)
                {
                    currentLocate = defaultShortLocate;
                    locateField = new OEFieldString(384, defaultShortLocate);
                    message.addField(locateField);
                } else
                {
                    currentLocate = locateField.getString();
                    if (currentLocate == null || currentLocate.length() == 0)
                    {
                        currentLocate = defaultShortLocate;
                        locateField.setString(defaultShortLocate);
                    }
                }

                if (currentLocate == null || currentLocate.length() == 0)
                {
                    valid = false;
                    vlog.logError(ideaBundle.getString("PAIRS_ShortSellLocateRequired"));
                }

                String currentOverride = null;
                OEFieldString locateIDField = (OEFieldString) message.findField(167);
                if (locateIDField != null)
                {
                    currentOverride = locateIDField.getString();
                }
                // The identifier rule is skipped when CompanyBrand.isSAC() returns true.
                if (requireShortIdentifier && (currentOverride == null || currentOverride.length() == 0) && !CompanyBrand.isSAC())
                {
                    valid = false;
                    vlog.logError(ideaBundle.getString("PAIRS_ShortSellLocateIDRequired"));
                }

            } else
            {
                valid = false;
                vlog.logError(ideaBundle.getString("PAIRS_ConfirmShortSellCancel"));
            }

        }
        return valid;
    }

    /**
     * Runs only when requireVerify(1) is set. Builds an HTML summary for the dialog and a
     * plain-text copy for StringOut, adding account, broker, spread type and price rows only when
     * each is known, then one line per leg. Returns false unless the user presses OK.
     */
    private boolean confirmOrderIfRequired(boolean isReplace, OEMessage pairsOrderMessage, List<PairsLeg> pairsLegList,
            ValidationLog vlog)
    {
        boolean confirmed = true;
        if (OESettingsData.requireVerify(1))
        {
            String spacer = "&nbsp;&nbsp;&nbsp;&nbsp;";
            String dest = pairsOrderMessage.getDestination();
            String extdest = null;

            String accountName = null;
            String price = null;

            // Field 106 holds what the summary labels as the spread type.
            OEFieldString extdestField = (OEFieldString) pairsOrderMessage.findField(106);
            if (extdestField != null)
            {
                extdest = extdestField.getDisplayString();
            }

            // May be empty text rather than null when the spread name or spread is not found,
            // which still adds a Price row with no value.
            price = findBestPriceField(pairsOrderMessage);

            OEMessageAccount account = getAccountMessage(pairsOrderMessage);
            if (account != null)
            {
                accountName = account.getDisplayName();
            }

            StringBuilder builder = new StringBuilder();
            StringBuilder plainText = new StringBuilder();

            builder.append("<html>");
            builder.append("<h2>").append("Confirm " + (isReplace ? "Replace Order" : "New Order")).append("</h2>");
            plainText.append("Confirm Order:\n");

            builder.append("<table cellspacing=\"0\" cellpadding=\"0\">");

            if (accountName != null)
            {
                builder.append("<tr>");
                builder.append("<td>")
                       .append("<b>")
                       .append("Account:")
                       .append(spacer)
                       .append("</b>")
                       .append("</td>");
                builder.append("<td>").append(accountName).append("</td>");
                builder.append("</tr>");
                plainText.append(" Account: ").append("    ");
                plainText.append(accountName);
            }

            if (dest != null)
            {
                builder.append("<tr>");
                builder.append("<td>")
                       .append("<b>")
                       .append("Broker:")
                       .append(spacer)
                       .append("</b>")
                       .append("</td>");
                builder.append("<td>").append(dest).append("</td>");
                builder.append("</tr>");
                plainText.append(" Broker: ").append("    ");
                plainText.append(dest);
            }

            if (extdest != null)
            {
                builder.append("<tr>");
                builder.append("<td>")
                       .append("<b>")
                       .append("Spread Type:")
                       .append(spacer)
                       .append("</b>")
                       .append("</td>");
                builder.append("<td>").append(extdest).append("</td>");
                builder.append("</tr>");
                plainText.append(" Spread Type: ").append("    ");
                plainText.append(extdest);
            }

            if (price != null)
            {
                builder.append("<tr>");
                builder.append("<td>&nbsp</td><td>&nbsp</td>");
                builder.append("</tr>");

                builder.append("<tr>");
                builder.append("<td>")
                       .append("<b>")
                       .append("Price:")
                       .append(spacer)
                       .append("</b>")
                       .append("</td>");
                builder.append("<td>").append(price).append("</td>");
                builder.append("</tr>");
                plainText.append(" Price: ").append("    ");
                plainText.append(price);
            }
            builder.append("</table>");
            builder.append("<br>");
            plainText.append("\n");

            // Legs are listed only when there are fewer than 10; with 10 or more the dialog shows
            // the header rows alone.
            if (pairsLegList.size() < 10)
            {
                for (PairsLeg leg : pairsLegList)
                {
                    builder.append("<b>");
                    plainText.append("\n");

                    if (leg.isBuySide())
                    {
                        builder.append("Buy:");
                        plainText.append("Buy:");
                    } else
                    {
                        builder.append("Sell:");
                        plainText.append("Sell:");
                    }

                    // Quantity comes from the leg's Qty attribute, not from the message.
                    Object qty = leg.getLegAttribute("Qty").getValue();
                    builder.append(spacer);
                    builder.append(qty);
                    builder.append(spacer);
                    builder.append(leg.getSymbolData().getDisplaySymbolString());
                    builder.append("</b>").append("<br>");
                    plainText.append("    " + qty + "    ");
                    plainText.append(leg.getSymbolData().getDisplaySymbolString());
                    plainText.append("\n");
                }
            }
            builder.append("</html>");

            StringBuilder msgBuffer = new StringBuilder().append(builder.toString());

            JPanel mainPanel = new JPanel();
            BoxLayout layout = new BoxLayout(mainPanel, BoxLayout.Y_AXIS);
            mainPanel.setLayout(layout);
            mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 20));

            FormLayout extraLayout = new FormLayout("right:default, 10px, left:pref", "default");

            JPanel extraPanel = new JPanel(extraLayout);

            Font font = getFont();
            HTMLMessagePane jtpMessage = new HTMLMessagePane(font);

            jtpMessage.setText(msgBuffer.toString());
            mainPanel.add(jtpMessage);
            mainPanel.add(extraPanel);

            // Pins the preferred size to the value computed from the current contents before the
            // option pane lays it out.
            mainPanel.setPreferredSize(mainPanel.getPreferredSize());

            int selection = JOptionPane.showConfirmDialog(activeWindow, mainPanel, "Confirm Order", JOptionPane.OK_CANCEL_OPTION);

            /* log the prompt and the user's response */
            StringOut.println(USER_VERIFICATION_PROMPT + plainText.toString());
            StringOut.println(USER_VERIFICATION_RESPONSE + ((selection == JOptionPane.YES_OPTION) ? OK_STR : CANCEL_STR));

            if (selection != JOptionPane.OK_OPTION)
            {
                confirmed = false;
            }

        }

        return confirmed;
    }

    /**
     * Warns when the order matches the last order sent.
     * 
     * @param pairsOrderMessage
     * @param vlog
     * @return always true
     */
    private boolean confirmDuplicateOrderIfRequired(OEMessage pairsOrderMessage, ValidationLog vlog)
    {
        if (OESettingsData.requireVerifyDuplicateOrder())
        {

            // With no last order there is nothing to compare and no warning; a match only adds a
            // warning, never an error.
            OEMessage lastPairsOrder = LastOrderSent.getLastOrder();
            if (lastPairsOrder != null)
            {
                boolean isMatch = isMatch(lastPairsOrder, pairsOrderMessage);
                if (isMatch)
                {
                    vlog.logWarning("Potential duplicate; this is the same as the order you just sent");
                }
            }
        }
        return true;
    }

    /**
     * Formats field 360 to the spread's decimal count. Returns empty text when field 1348 is
     * missing or names a spread unknown to MultiLegSpreadMgr, and null when field 360 is missing,
     * blank or not a number; the spread lookup comes first, so a bad spread gives empty text even
     * without a price.
     */
    private String findBestPriceField(OEMessage message)
    {
        OEField field = message.findField(360);

        String spreadName = message.getString(1348);
        if(spreadName == null)
        {
            Log.err(this, "No szOE_SYNTHETIC_SYMBOL_NAME in message for verifier");
            return "";
        }
        MultiLegSpread spread = MultiLegSpreadMgr.getSpread(spreadName);
        if(spread == null)
        {
            Log.err(this, "No spread found for: "+ spreadName);
            return "";
        }

        if(field == null || Strings.isNullOrEmpty(field.getDisplayString()))
        {
            return null;
        }

        // Doubles.tryParse returns null instead of throwing, so non-numeric text falls through to
        // null.
        Double dabul = Doubles.tryParse(field.getDisplayString());
        if(dabul != null)
        {
            return StrictRoundDecimalFormat.format(dabul, spread.getDecimals());
        }

        return null;
    }

    /**
     * Compares the new order with the last one sent: broker and spread type case-insensitively,
     * each skipped when either side is null; then leg count and, leg by leg in the same position,
     * symbol, trade type and shares; then account when both carry field 60. Legs are matched by
     * index, so the same legs in a different order do not match. Any exception, such as a null leg
     * symbol, is printed and counts as no match.
     */
    private boolean isMatch(OEMessage lastOrder, OEMessage newOrder)
    {
        try
        {
            String lastDest = null;
            String newDest = null;

            /* check destination name */
            lastDest = lastOrder.getDestination();
            newDest = newOrder.getDestination();

            if (lastDest != null && newDest != null && !lastDest.equalsIgnoreCase(newDest))
            {
                StringOut.println("[Duplicate Check] broker does not match");
                return false;
            }

            /* check spread strategy */
            String lastExDest = getExDest(lastOrder);
            String newExDest = getExDest(newOrder);

            if (lastExDest != null && newExDest != null && !lastExDest.equalsIgnoreCase(newExDest))
            {
                StringOut.println("[Duplicate Check] strategy does not match");
                return false;
            }

            StringOut.println("[Duplicate Check] broker/strategy matches");

            /* check number of legs */
            Vector<OEField> lastLegs = lastOrder.findFieldsVector(672);
            Vector<OEField> newLegs = newOrder.findFieldsVector(672);

            // A missing leg list on either side counts as a mismatch, unlike the null broker and
            // spread type above.
            if (lastLegs == null || newLegs == null || lastLegs.size() != newLegs.size())
            {
                StringOut.println("[Duplicate Check] leg count does not match");
                return false;
            }
            StringOut.println("[Duplicate Check] leg count matches");

            /* check data for each leg */
            for (int x = 0; x < lastLegs.size(); x++)
            {

                OEFieldMessage lastLegMessageField = (OEFieldMessage) lastLegs.get(x);
                OEFieldMessage newLegMessageField = (OEFieldMessage) newLegs.get(x);

                OEMessage lastLegMessage = lastLegMessageField.getMessage();
                OEMessage newLegMessage = newLegMessageField.getMessage();

                /* check symbol */
                String lastSymbol = lastLegMessage.getSymbol();
                String newSymbol = newLegMessage.getSymbol();
                // Case is ignored, so symbols differing only by case match.
                if (!lastSymbol.equalsIgnoreCase(newSymbol))
                {
                    StringOut.println("[Duplicate Check] leg symbols don't match");
                    return false;
                }
                StringOut.println("[Duplicate Check] leg symbols match");

                /* check trade type */
                int lastTradeType = lastLegMessage.getTradeType();
                int newTradeType = newLegMessage.getTradeType();
                if (lastTradeType != newTradeType)
                {
                    StringOut.println("[Duplicate Check] leg trade types don't match");
                    return false;
                }
                StringOut.println("[Duplicate Check] leg trade types match");

                /* check shares */
                int lastShares = getShares(lastLegMessage);
                int newShares = getShares(newLegMessage);
                if (lastShares != newShares)
                {
                    StringOut.println("[Duplicate Check] leg shares don't match");
                    return false;
                }
                StringOut.println("[Duplicate Check] leg shares match");

            }

            OEFieldLong lastAccountIDField = (OEFieldLong) lastOrder.findField(60);
            OEFieldLong newAccountIDField = (OEFieldLong) newOrder.findField(60);

            // An account missing on either side is not compared, so it does not prevent a match.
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

            return true;

        } catch (Exception e)
        {
            StringOut.printException(e);
            return false;
        }

    }

    /**
     * When requirePass is set, asks for credentials through OEViewLogUtil.verifyOwner and stores
     * the status under checkRequirePass, so a second call on the same log does not ask again. A
     * status of -1 or 0 logs the not-authorized error and fails; any other status passes.
     */
    private boolean checkRequirePass(ValidationLog vlog)
    {
        boolean valid = true;
        if (OESettingsData.requirePass())
        {
            Integer status = (Integer) vlog.getCustomData("checkRequirePass");
            if (status == null)
            {
                status = OEViewLogUtil.verifyOwner(activeWindow, "username.password.order.entry.dialog.title");
                vlog.putCustomData("checkRequirePass", status);
                switch (status)
                {
                    case -1:
                    case 0:
                    {
                        String error = OrderEntryStrings.resourceHandler.getString("message.error.not.authorized");
                        vlog.logError(stringToHTMLString(error, false, true, true));

                        valid = false;
                    }
                }
            }
        }
        return valid;
    }

    /**
     * Runs when the server's connected message forces it or the user setting is on. The percent
     * comes from the server when forced, otherwise from the defaults with a null account and 100
     * as fallback. OEConfirmPane.verifyPrice compares the field 360 price with the field 847 price
     * using the side in field 844; a failed comparison or any error adds a warning, never an
     * error.
     */
    private boolean checkRequirePriceVerify(OEMessage message, ValidationLog vlog)
    {
        OEMessageAccount messageAccount = null;
        OrderEntryDefaults defaults = OESettingsData.getDefaults();
        OEConnected connMsg = OEServerConnection.getConnectedMessage();
        boolean forceVerify = (connMsg != null && connMsg.isForce2OutboundPricePercent());
        boolean normalVerify = OESettingsData.getBoolean("oe.key.requirePriceVerification", false);

        if (!forceVerify && !normalVerify)
        {
            return true;
        }

        OEField priceField = message.findField(360);

        boolean b = true;
        if (priceField != null)
        {

            String msg = null;
            double percentPrice = 100.00;
            if (connMsg != null && connMsg.isForce2OutboundPricePercent())
            {
                // ----Gets the Price Percentage amount from OEConnected..
                percentPrice = connMsg.getValueOutboundPricePercent();

            } else
            {

                percentPrice = defaults.getDoubleProperty(messageAccount, "oe.key.priceVerificationPercent", 100.00);
            }

            try
            {
                int dec = MultiLegSpread.getDecimalsForTickIncrement(tickIncrement);

                double price = USNumberFormatUtil.parseDouble(priceField.getDataAsString());
                String priceStr = StrictRoundDecimalFormat.format(price,dec);
                
                try
                {
                    String mktPriceStr = message.getString(847);
                    if(mktPriceStr == null)
                    {
                        // Thrown so the catch below adds this text to the message; a non-number in
                        // field 844 raises NumberFormatException, also an
                        // IllegalArgumentException, and its text is added the same way.
                        throw new IllegalArgumentException("No In The Money price");
                    }
                    double marketPrice = USNumberFormatUtil.parseDouble(mktPriceStr);
                    int ttype = Integer.valueOf(message.getString(844));

                    b = OEConfirmPane.verifyPrice(marketPrice, price, percentPrice, ttype);

                    msg = "Spread Price of " + priceStr + (b ? " is less than " : " is more than ") + percentPrice
                            + " percent away from In The Money Price of: " +  StrictRoundDecimalFormat.format(marketPrice,dec);

                } catch (Exception e)
                {
                    msg = "Unable to determine if price of: '" + priceStr +"' is within " + percentPrice+" percent of In The Money price.";

                    if(e instanceof IllegalArgumentException)
                    {
                        msg += "<br />" + e.getMessage();
                    }
                    b = false;
                }

            } catch (Exception e1)
            {
                // Reached when the price text or decimals cannot be worked out; the message then
                // omits the price.
                msg = "Unable to determine if price is within " + percentPrice + " percent of In The Money price.";
                b = false;
                Log.err(this, "Error parsing MLS price field of " + priceField.getDataAsString(), e1);
            }
            // The message goes to the UI log in every outcome; only a failure becomes a warning.
            Log.ui(this, msg);

            if (!b)
                vlog.logWarning(msg);

        }

        return b;
    }

    /**
     * Counts whole ticks between the field 360 price and the field 847 price and warns when the
     * count is above the threshold. Returns true in every path, so the warning is its only effect
     * on the run.
     */
    private boolean checkRequireTicksVerify(OEMessage message, ValidationLog vlog)
    {
        OEMessageAccount messageAccount = null;

        OEConnected connMsg = OEServerConnection.getConnectedMessage();
        boolean forceVerify = (connMsg != null && connMsg.isForce2PriceTickIncrement());
        boolean normalVerify = OESettingsData.getBoolean("oe.key.requireTickVerification", false);

        if (!forceVerify && !normalVerify)
        {
            return true;
        }

        OrderEntryDefaults defaults = OESettingsData.getDefaults();

        OEField priceField = message.findField(360);
        boolean b = true;

        if (priceField != null)
        {
            String msg = null;

            int tickThreshold = -1;

            // Forced runs take the server's tick count; otherwise the defaults are used, 100 when
            // unset.
            if (forceVerify)
            {
                tickThreshold = connMsg.getValuePriceTickIncrement();
            } else
            {
                tickThreshold = defaults.getIntProperty(messageAccount, "oe.key.priceVerificationTick", 100);
            }

            try
            {

                int dec = MultiLegSpread.getDecimalsForTickIncrement(tickIncrement);
                double price = USNumberFormatUtil.parseDouble(priceField.getDataAsString());
                String mktPriceStr = message.getString(847);
                String priceStr = StrictRoundDecimalFormat.format(price,dec);
             
                try
                {

                    if(mktPriceStr == null)
                    {
                        throw new IllegalArgumentException("No In The Money price");
                    }

                    double marketPrice = USNumberFormatUtil.parseDouble(mktPriceStr);
                    mktPriceStr = StrictRoundDecimalFormat.format(marketPrice,dec);

                    // Math.rint absorbs floating error before the cast. Example: market 10.00,
                    // price 9.80, tick 0.05 gives a quotient just under 4, rounded to 4 ticks;
                    // with a threshold of 3 the check fails and warns.
                    long tickDelta = (long) Math.rint((marketPrice - price) / tickIncrement.doubleValue());
                    
                    // Field 844 equal to "1" is treated as a buy and any other value as a sell; a
                    // missing field throws inside the try and gives the unable-to-determine
                    // warning.
                    boolean isBuy = message.getString(844).equals("1");
                    
                    msg = "Spread Price of " +  StrictRoundDecimalFormat.format(price,dec) + " is ";
                    // Out of the money means a buy priced below, or a sell priced above, the field
                    // 847 price. When doNotAlertOutOfMoneyTick is set such prices skip the tick
                    // count and b stays true, so no warning. Example: a sell at 9.80 against 10.00
                    // is not out of the money, so its 4 ticks are checked.
                    boolean isOutOfMoney = isBuy ? price < marketPrice : price > marketPrice;
                    if(OESettingsData.doNotAlertOutOfMoneyTick() && isOutOfMoney)
                    {

                        msg += "out of the money for " + (isBuy ? "Buy" : "Sell") +  " compared to "+ mktPriceStr;
                    }
                    else
                    {
                    
                        b = Math.abs(tickDelta) <= tickThreshold;
                        msg = msg + Math.abs(tickDelta) + " ticks from In The Money Price of: " + mktPriceStr +", which " +  (b ? "is within" : " exceeds") + " tick threshold of " + tickThreshold;
                    }

                } catch (Exception e)
                {
                    msg = "Unable to determine if price of: '" + priceStr +"' is within " + tickThreshold+" ticks of In The Money price.";

                    if(e instanceof IllegalArgumentException)
                    {
                        msg += "<br />" + e.getMessage();
                    }
                    b = false;
                }

            } catch (Exception e1)
            {
                msg = "Unable to determine if price is within " + tickThreshold + " ticks of In The Money price.";
                b = false;
                Log.err(this, "Error parsing MLS price field of " + priceField.getDataAsString(), e1);
            }

            Log.ui(this, msg);

            if (!b)
                vlog.logWarning(msg);

        }

        return true;

    }

    /**
     * Warns when the logged-on user, read from field 9 of the master user's logon message, differs
     * from the order's username. compareTo is case sensitive, so names differing only in case also
     * warn. Only a warning is logged; the result is always true.
     */
    private boolean checkUserOnReplace(OEMessage message, ValidationLog vlog)
    {

        OEConnected connMsg = OEServerConnection.getConnectedMessage();
        boolean forceVerify = (connMsg != null && connMsg.isForce2VerifyChangeDiffUserOrder());
        boolean normalVerify = OESettingsData.getBoolean("oe.key.requireVerificationToEditDiffUsersOrder", false);

        if (!forceVerify && !normalVerify)
        {
            return true;
        }

        String currentUser = ((OEMessageLogon) UserData.getMasterUser().getOELogon()).getString(9);
        String originalUser = message.getUsername();

        if (currentUser.compareTo(originalUser) != 0)
        {
            vlog.logWarning("You are modifying " + originalUser + "'s order");
        }

        return true;

    }

    /**
     * Looks the order's full symbol up in the master user's portfolio and reads attribute 2352 as
     * the round lot size. Example: a lot of 100 and 250 shares leaves 50, so an odd-lot warning is
     * logged; a lot of 0 is skipped because the remainder would divide by zero. An unknown symbol
     * skips the check.
     */
    private boolean checkOddLotOrder(OEMessage message, ValidationLog vlog)
    {

        OEConnected connMsg = OEServerConnection.getConnectedMessage();
        boolean forceVerify = (connMsg != null && connMsg.isForce2VerifyOddLotOrder());
        boolean normalVerify = OESettingsData.getBoolean("oe.key.oddLotOrderVerification", false);

        if (!forceVerify && !normalVerify)
        {
            return true;
        }

        String fullSymbol = OEUtil.getFullSymbol(message);
        SymbolData symbolData = UserData.getMasterUser().getPortfolio().getSymbol(fullSymbol);

        if (symbolData != null)
        {

            SymbolAttributeData roundLotSize = symbolData.getAttribute(2352);
            if (roundLotSize != null && (Long) roundLotSize.getValue() != 0)
                if (message.getNumShares() % (Long) roundLotSize.getValue() != 0)
                    vlog.logWarning("Order qty (" + message.getNumShares() + ") is an odd lot. Round lot size: "
                            + roundLotSize.getValue());
        }

        return true;
    }

    private boolean checkOverfills(OEMessage message, ValidationLog vlog)
    {
        return true;
    }

    private boolean checkBrokerRules(OEMessage message, ValidationLog vlog)
    {
        return true;
    }

    private boolean checkStopPrice(OEMessage message, SymbolData symbolData, ValidationLog vlog)
    {
        return true;
    }

    private boolean checkRequireNonTargetOrder(OEMessage message, ValidationLog vlog)
    {
        return true;
    }

    private boolean checkRequireOrderPriceVerify(OEMessage message, ValidationLog vlog)
    {
        return true;
    }

    // //////////////////////////////////////////////////
    // helpers to get fields
    // //////////////////////////////////////////////////

    private OEMessageAccount getAccountMessage(OEMessage message)
    {
        // Same lookup as requireAccount, but returns null instead of logging when field 60 is
        // missing or names no known account.
        OEMessageAccount messageAccount = null;
        OEFieldLong accountNumberField = (OEFieldLong) message.findField(60);
        if (accountNumberField != null)
        {
            int accountNumber = accountNumberField.getInteger();
            messageAccount = OEServerConnection.getAccountCollection().getAccount(accountNumber);
        }
        return messageAccount;
    }

    private int getShares(OEMessage message)
    {
        // A missing field 22 reads as 0, so callers cannot tell missing from zero;
        // requireSharesSize reads the field itself to tell them apart.
        int size = 0;
        OEFieldLong sharesField = message.getLong(22);
        if (sharesField != null)
        {
            size = sharesField.getInteger();
        }
        return size;
    }

    private String getExDest(OEMessage message)
    {
        // Display text of field 106, or null when absent; isMatch skips the comparison on null.
        OEFieldString extdestField = (OEFieldString) message.findField(106);
        if (extdestField != null)
        {
            return extdestField.getDisplayString();
        }
        return null;
    }

    /*
     * Escapes a string for display in HTML, optionally converting spaces and newlines
     */
    private static String stringToHTMLString(String string, boolean convertSpaceToNbsp, boolean spaceForNewline,
            boolean collapseConsecutiveSpaces)
    {
        // Rules for the flags. With spaceForNewline set, newlines turn into spaces before anything
        // else. With collapseConsecutiveSpaces set, a run of spaces becomes one space, or one
        // &nbsp; when convertSpaceToNbsp is set. With neither collapse nor convert set, spaces
        // alternate between ' ' and &nbsp;, so width is kept: three spaces become " &nbsp; ".
        // Characters at code 160 and above become numeric references, for example 'é' becomes
        // "&#233;".
        StringBuilder sb = new StringBuilder(string.length());
        boolean lastWasSpace = false;
        boolean lastWasNbsp = false;
        int len = string.length();
        for (int i = 0; i < len; i++)
        {
            char c = string.charAt(i);
            // Every caller here passes false, true, true: newlines become spaces and space runs
            // collapse to one plain space, so a, two spaces, b, newline, c becomes "a b c".
            if (c == '\n' && spaceForNewline)
            {
                c = ' ';
            }
            if (c == ' ')
            {
                // With collapse set, a space after a space or an &nbsp; is dropped; without it
                // every space is emitted.
                if (!lastWasSpace && !lastWasNbsp || !collapseConsecutiveSpaces)
                {
                    if (!convertSpaceToNbsp && !lastWasSpace)
                    {
                        lastWasSpace = true;
                        lastWasNbsp = false;
                        sb.append(' ');
                    } else
                    {
                        lastWasSpace = false;
                        lastWasNbsp = true;
                        sb.append("&nbsp;");
                    }
                }
            } else
            {
                lastWasSpace = false;
                lastWasNbsp = false;
                if (c == '"')
                {
                    sb.append("&quot;");
                } else if (c == '&')
                {
                    sb.append("&amp;");
                } else if (c == '<')
                {
                    sb.append("&lt;");
                } else if (c == '>')
                {
                    sb.append("&gt;");
                } else if (c == '\n')
                {
                    // Reached only when spaceForNewline is false; the newline is written as
                    // escaped text, so the reader sees <br/> rather than a line break.
                    sb.append("&lt;br/&gt;");
                } else
                {
                    // Masking with 0xffff widens the char to its unsigned code; codes below 160
                    // are copied unchanged.
                    int ci = 0xffff & c;
                    if (ci < 160)
                    {
                        sb.append(c);
                    } else
                    {
                        sb.append("&#");
                        sb.append(Integer.valueOf(ci).toString());
                        sb.append(';');
                    }
                }
            }
        }
        return sb.toString();
    }

    // //////////////////////////////////////////////////
    // embedded classes
    // //////////////////////////////////////////////////

    public static class ValidationLogEntry
    {

        /**
         * Severity of an entry; getMessageStringsHtml lists ERROR first, then WARN, then INFO.
         */
        public enum MsgType
        {
            INFO, WARN, ERROR
        };

        /**
         * Labels drawn in front of error and warning entries by toStringHtml and toString.
         */
        public static String ERROR_MSG = ideaBundle.getString("PAIRS_Error");
        public static String WARN_MSG = ideaBundle.getString("PAIRS_Warning");

        private MsgType messageType = MsgType.INFO;
        private String message = null;
        private int indent = 0;

        /**
         * Constructor for a ValidationEntry object.
         * 
         * @param messageType the message type for this entry
         * @param message the message object to be stored
         * @param indent the amount of indentation associated with the message
         */
        public ValidationLogEntry(MsgType messageType, Object message, int indent)
        {
            this.messageType = messageType;
            // A null message stays null; any other object is stored as its toString text.
            if (message != null)
                this.message = message.toString();
            this.indent = indent;
        }

        public MsgType getMessageType()
        {
            return messageType;
        }

        public void setMessageType(MsgType messageType)
        {
            this.messageType = messageType;
        }

        public String getMessage()
        {
            return message;
        }

        public void setMessage(String message)
        {
            this.message = message;
        }

        public int getIndent()
        {
            return indent;
        }

        public void setIndent(int indent)
        {
            this.indent = indent;
        }

        /**
         * Each indent level adds six &nbsp;, then errors get the label on red and warnings on
         * yellow, followed by a dash; info gets a single &nbsp;. Example: a warning at indent 1
         * starts with six &nbsp; and then the yellow label.
         */
        public String toStringHtml()
        {
            final String NBSP = "&nbsp;";

            StringBuilder builder = new StringBuilder();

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
            } else if (messageType == MsgType.WARN)
            {
                builder.append("<font color=\"#000000\", bgcolor=\"#ffff00\">");
                builder.append(NBSP).append(WARN_MSG).append(NBSP);
                builder.append("</font>");
                builder.append("-").append(NBSP);
            } else
            {
                builder.append(NBSP);
            }

            if (message != null)
            {
                // collapse newlines into spaces
                message = message.replace("\n", " ");
                // The replaced text is stored back in the field, so later toString calls also see
                // spaces.
                builder.append(message);
            }
            return builder.toString();
        }

        @Override
        public String toString()
        {
            // Plain-text form of toStringHtml: six spaces per indent level, the label and " - "
            // for errors and warnings, then the text; a null message prints as null.
            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < indent; i++)
            {
                builder.append("      ");
            }

            if (messageType == MsgType.ERROR)
            {
                builder.append(ERROR_MSG);
                builder.append(" - ");
            } else if (messageType == MsgType.WARN)
            {
                builder.append(WARN_MSG);
                builder.append(" - ");
            }
            builder.append(message);

            return builder.toString();
        }

        @Override
        public int hashCode()
        {
            // Built from message and type only; indent is left out, in step with equals.
            final int prime = 31;
            int result = 1;
            result = prime * result + ((message == null) ? 0 : message.hashCode());
            result = prime * result + ((messageType == null) ? 0 : messageType.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj)
        {
            // Two entries are equal when message and type match; indent is ignored, so the same
            // text at different indents counts as equal.
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            final ValidationLogEntry other = (ValidationLogEntry) obj;
            if (message == null)
            {
                if (other.message != null)
                    return false;
            } else if (!message.equals(other.message))
                return false;
            if (messageType == null)
            {
                if (other.messageType != null)
                    return false;
            } else if (!messageType.equals(other.messageType))
                return false;
            return true;
        }
    }

    /**
     * Collects entries for one run, with summary flags and a key-value store that checks use to
     * remember a prompt's answer between legs.
     */
    public static class ValidationLog
    {

        /**
         * Set by every logError and reset only by clearErrorAbort or clearAll.
         */
        private boolean errorAbort = false;
        private boolean hasErrorMsgs = false;
        private boolean hasWarningMsgs = false;
        private boolean hasInfoMsgs = false;
        private List<ValidationLogEntry> logEntryList = new ArrayList<ValidationLogEntry>();
        private boolean isSuppresspopup;
        /**
         * Keyed by check name, such as confirmShortSell and checkRequirePass; cleared by clearAll.
         */
        private Map<String, Object> customDataMap = new HashMap<String, Object>();

        public ValidationLog()
        {
        }

        public boolean isErrorAbort()
        {
            return errorAbort;
        }

        public void clearErrorAbort()
        {
            this.errorAbort = false;
        }

        public void clearAll()
        {
            // Resets flags, entries and custom data, so remembered answers are forgotten too.
            this.errorAbort = false;
            this.hasErrorMsgs = false;
            this.hasWarningMsgs = false;
            this.hasInfoMsgs = false;
            this.customDataMap.clear();
            this.logEntryList.clear();
        }

        public void logError(Object msg)
        {
            logError(msg, 0);
        }

        public void logWarning(Object msg)
        {
            logWarning(msg, 0);
        }

        public void logInfo(Object msg)
        {
        }

        public void logError(Object msg, int indentLevel)
        {
            // Errors set both hasErrorMsgs and errorAbort; hasErrorMsgs is what makes
            // displayErrorsAndWarnings refuse the order.
            ValidationLogEntry entry = new ValidationLogEntry(ValidationLogEntry.MsgType.ERROR, msg, indentLevel);
            logEntryList.add(entry);
            hasErrorMsgs = true;
            errorAbort = true;
        }

        public void logWarning(Object msg, int indentLevel)
        {
            ValidationLogEntry entry = new ValidationLogEntry(ValidationLogEntry.MsgType.WARN, msg, indentLevel);
            logEntryList.add(entry);
            hasWarningMsgs = true;
        }

        public void logInfo(Object msg, int indentLevel)
        {
            ValidationLogEntry entry = new ValidationLogEntry(ValidationLogEntry.MsgType.INFO, msg, indentLevel);
            logEntryList.add(entry);
            hasInfoMsgs = true;
        }

        public boolean hasErrorMsgs()
        {
            return hasErrorMsgs;
        }

        public boolean hasWarningMsgs()
        {
            return hasWarningMsgs;
        }

        public boolean hasInfoMsgs()
        {
            return hasInfoMsgs;
        }

        public boolean isEmpty()
        {
            return logEntryList.size() == 0;
        }

        /*
         * Order of messages should be by type: error, warning, info
         */
        public List<String> getMessageStringsHtml()
        {
            ArrayList<String> msgs = new ArrayList<String>();
            // Three passes over the entries, one per type, keep log order within a type. Example:
            // warning W1, error E1, warning W2 come out as E1, W1, W2. Null entries are skipped.
            for (int i = 0; i < 3; i++)
            {
                for (ValidationLogEntry entry : logEntryList)
                    if (entry != null)
                    {
                        if ((i == 0) && (entry.messageType.equals(ValidationLogEntry.MsgType.ERROR)))
                            msgs.add(entry.toStringHtml());
                        else if ((i == 1) && (entry.messageType.equals(ValidationLogEntry.MsgType.WARN)))
                            msgs.add(entry.toStringHtml());

                        if ((i == 2) && (entry.messageType.equals(ValidationLogEntry.MsgType.INFO)))
                            msgs.add(entry.toStringHtml());
                    }
            }
            return msgs;
        }

        public List<String> getMessageStrings()
        {
            // Plain text in log order, without the type grouping of the HTML list.
            ArrayList<String> msgs = new ArrayList<String>();
            for (ValidationLogEntry entry : logEntryList)
                if (entry != null)
                {
                    msgs.add(entry.toString());
                }
            return msgs;
        }

        public void putCustomData(String customDataKey, Object result)
        {
            customDataMap.put(customDataKey, result);
        }

        public Object getCustomData(String customDataKey)
        {
            return customDataMap.get(customDataKey);
        }

        public Object removeCustomData(String customDataKey)
        {
            return customDataMap.remove(customDataKey);
        }

        public void setSuppressPopup(boolean b)
        {
            // Set by the currency-limit check when its prompt is declined.
            isSuppresspopup = b;
        }

        public boolean isSuppressPopup()
        {
            return isSuppresspopup;
        }
    }

    @Override
    public void addOrderMessage(OEMessage newOrder)
    {
    }

    private Font getFont()
    {
        // Font for the HTML pane in the order confirmation dialog.
        return LAFSettings.getDialogFont();
    }

	@Override
	public void setObserver(OEMessageVerifyObserver observer) 
	{
	}

	@Override
	public OEMessageVerifyObserver getObserver() 
	{
		return null;
	}
    
}
