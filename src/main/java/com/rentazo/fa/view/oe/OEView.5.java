package com.rentazo.fa.view.oe;

import com.google.common.base.Strings;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldMessage;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.plugin.targetManager.TargetDetailPanel;
import com.rentazo.fa.plugin.targetManager.TargetPluginPanel;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.PackVertically;
import com.rentazo.fa.view.oc.OCFrame;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.futures.FuturesChangeOrderDialog;
import com.rentazo.fa.view.oe.futures.FuturesTicket;
import com.rentazo.fa.view.oe.options.OptionsTicket;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.awt.Container;
import java.awt.Window;
import java.util.List;
import java.util.regex.Pattern;
import javax.swing.FocusManager;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Base for order tickets that tie an order to a target from the target plugin. Holds the selected
 * target and checks it against the order's symbol, account and user.
 */
public abstract class OEView extends View implements OEViewBaseline, OEViewListener, OEToolBarHandler,
                                                     NSymbolChangedListener, OrderTypeFilter, PackVertically
{
    private final static String USER_VERIFICATION_PROMPT = resources.getResourceString("USER_VERIFICATION_Prompt");
    private final static String USER_VERIFICATION_RESPONSE = resources.getResourceString("USER_VERIFICATION_Response");
    private final static String YES_STR = resources.getResourceString("Yes_Str");
    private final static String NO_STR = resources.getResourceString("No_Str");

    private NTarget selectedTarget = null;

    protected OEMasterView masterView = null;
    protected String deferredDefaultsPositionRefId = null;

    /**
     * Read once per instance from a JVM system property; only the literal "true", ignoring case,
     * sets it.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private boolean qaTestForceAccountsDifferError = Boolean.getBoolean("qaTestForceAccountsDifferError");


    protected String customDestName = "";

    /**
     * Always returns the stored target, never the plugin panel's selection. The panel is consulted
     * only to log a mismatch with a stack trace: the targets differ when exactly one is null, or
     * when both exist with different target IDs. When the stored target exists but the panel has
     * none, the mismatch is logged only if alwaysValidateTargetPluginSelectedTarget is true.
     */
    public NTarget getSelectedTarget(boolean alwaysValidateTargetPluginSelectedTarget)
    {
        NTarget theSelectedTarget = selectedTarget;

        if (masterView != null) {
            TargetPluginPanel tpPanel = masterView.getTargetPluginPanel();
            if (tpPanel != null) {

                NTarget targetPluginSelectedTarget = tpPanel.getSelectedTarget();

                // && binds tighter than ||, so these are three separate alternatives.
                if ( (theSelectedTarget == null) && (targetPluginSelectedTarget != null) ||
                     (theSelectedTarget != null) && (targetPluginSelectedTarget == null) ||
                     (theSelectedTarget != null) && (targetPluginSelectedTarget != null) && Util.notEqual(theSelectedTarget.getTargetID(), targetPluginSelectedTarget.getTargetID()) ) {


                    if (alwaysValidateTargetPluginSelectedTarget || (targetPluginSelectedTarget != null)) {

                        String selectedTargetDispStr = getDisplayString(theSelectedTarget);
                        String tpTargetDispStr = getDisplayString(targetPluginSelectedTarget);

                        StringOut.println(
                                "=== Selected target differs from target plugin target: \n     " +
                                "selected target:       " + selectedTargetDispStr + "\n     " +
                                "target plugin target:  " + tpTargetDispStr);

                        String ticketTypeDescr = "";
                        // The first matching type wins. A view of none of these types gets an
                        // empty description, apart from the montage suffix.
                        if (this instanceof FuturesTicket) ticketTypeDescr = "FuturesTicket";
                        else if (this instanceof OptionsTicket) ticketTypeDescr = "OptionsTicket";
                        else if (this instanceof OrderEntryView) ticketTypeDescr = "StockTicket";
                        if (this.isOEMontage()) ticketTypeDescr += " (OEMontage)";

                        StringOut.stackTrace(ticketTypeDescr);
                    }

                } // difference between targets
            }
        }


        return theSelectedTarget;
    }

    /**
     * Falls back to getSelectedTarget() only when there is no master view or no plugin panel. With
     * a panel present, its selection wins even when it is null.
     */
    public NTarget getTargetPluginSelectedTarget()
    {
        NTarget targetPluginSelectedTarget = getSelectedTarget();
        if (masterView != null) {
            TargetPluginPanel tpPanel = masterView.getTargetPluginPanel();
            if (tpPanel != null) {
                targetPluginSelectedTarget = tpPanel.getSelectedTarget();
            }
        }

        return targetPluginSelectedTarget;
    }

    /**
     * Returns null for change tickets and whenever no plugin panel is reachable.
     */
    public TargetDetailPanel getTargetDetailPanel()
    {
        if (!isChangeTicket()) {
            if (masterView != null) {
                TargetPluginPanel tpPanel = masterView.getTargetPluginPanel();
                if (tpPanel != null) {
                    return tpPanel.getTargetDetailPanel();
                }
            }
        }

        return null;
    }

    // returns the selected target to use for updateSize button actions
    public NTarget getTargetForUpdateSizeAction()
    {
        // Change tickets take their target from the enclosing change dialog, not from the plugin
        // panel.
        if (isChangeTicket()) {
            return getTargetForChangeTicketAction();
        }
        else {

            NTarget targetPluginSelectedTarget = getSelectedTarget();
            if (masterView != null) {
                TargetPluginPanel tpPanel = masterView.getTargetPluginPanel();
                if (tpPanel != null) {
                    // The panel result replaces the fallback even when it is null.
                    targetPluginSelectedTarget = tpPanel.getSelectedTargetOrHiddenIfOnlyOne();
                }
            }

            return targetPluginSelectedTarget;
        }
    }

    /**
     * Walks the Swing parent chain; the first enclosing stock or futures change dialog supplies
     * the target. Returns null when the ticket is in neither.
     */
    public NTarget getTargetForChangeTicketAction()
    {
        NTarget changeTicketTarget = null;
        Container parentComponent = this.getParent();
        while (parentComponent != null) {

            if (parentComponent instanceof StockChangeTicketDialog) {
                changeTicketTarget = ((StockChangeTicketDialog) parentComponent).getTargetForChangeTicketAction();
                break;
            }
            else if (parentComponent instanceof FuturesChangeOrderDialog) {
                changeTicketTarget = ((FuturesChangeOrderDialog) parentComponent).getTargetForChangeTicketAction();
                break;
            }

            parentComponent = parentComponent.getParent();
        }

        return changeTicketTarget;
    }
    // returns the currently selected targeted - The selected target that matches with the order symbol.
    protected NTarget getCurrentSelectedTarget()
    {
        NTarget currentSelectedTarget = getSelectedTarget();
        if ((currentSelectedTarget != null) && !doesTargetSymbolDataMatch(currentSelectedTarget, getOrderSymbolData())) {
            currentSelectedTarget = null;
        }
        return currentSelectedTarget;
    }

    // returns the currently selected targeted - The selected target that matches with the order symbol.
    protected NTarget getCurrentSelectedTarget(boolean alwaysValidateTargetPluginSelectedTarget)
    {
        NTarget currentSelectedTarget = getSelectedTarget(alwaysValidateTargetPluginSelectedTarget);
        if ((currentSelectedTarget != null) && !doesTargetSymbolDataMatch(currentSelectedTarget, getOrderSymbolData())) {
            currentSelectedTarget = null;
        }
        return currentSelectedTarget;
    }

    public abstract void updateSelectedTarget(NTarget target, boolean refreshQuantityField, boolean disablePopupDialogs);

    protected abstract void updateSideButtonsWithTarget(NTarget target);

    protected boolean validateTargetSymbol()
    {
        return validateTargetSymbol(null);
    }

    /**
     * Returns false only when both symbols are fully loaded, both keys are non-null and differ,
     * and neither cross-symbology match succeeds. It passes when there is no plugin target, the
     * target carries temporary symbol data, either symbol is null or not yet complete, or either
     * key is null. With a list the error is appended; with null it is shown in a modal dialog
     * instead.
     */
    protected boolean validateTargetSymbol(List<String> errorMsgList)
    {
        boolean isValid = true;

        NTarget targetPluginTarget = getTargetPluginSelectedTarget();
        if ((targetPluginTarget != null) && !targetPluginTarget.isTmpSymbolData()) {

            SymbolData targetSymbol = targetPluginTarget.getSymbolData();
            SymbolData orderTicketSymbol = getOrderSymbolData();

            if ((targetSymbol != null) && (orderTicketSymbol != null)) {
                if (targetSymbol.isRequestComplete() && orderTicketSymbol.isRequestComplete()) {
                    StringOut.println("Verify Target and Order symbol keys match");
                    String targetSymbolKey = SymbolDataUtil.getSymbolHashKey(targetSymbol);
                    String orderTicketSymbolKey = SymbolDataUtil.getSymbolHashKey(orderTicketSymbol);

                    if ((targetSymbolKey != null) && (orderTicketSymbolKey != null) && !Util.isEqual(targetSymbolKey,
                                                                                                     orderTicketSymbolKey)) {

                        StringOut.println("Order and Target symbol keys don't match. Trying different symbologies...");

                        // Log the target for debugging
                        OEMessage targetOEMessage = targetPluginTarget.getOEMessage();
                        if (targetOEMessage != null) {
                            StringOut.println("Target OEMessage");
                            StringOut.println(targetOEMessage.toString(2));
                        }

                        // If the keys differ, try matching on exchange and any one symbology, in either direction.
                        boolean partialSymbolsMatch = SymbolDataUtil.isMatchForExchangeAndAnySymbology(orderTicketSymbol, targetSymbolKey);
                        boolean symbolsOK = partialSymbolsMatch || SymbolDataUtil.isMatchForExchangeAndAnySymbology(targetSymbol, orderTicketSymbolKey);
                        if (!symbolsOK) {
                            isValid = false;

                            String descr = "The target symbol associated with this order does not match the order symbol.\n\n" +
                                           "        Target symbol:  " + targetSymbol.getDisplaySymbolString() + "  ( matching on:  " + targetSymbolKey + " )\n" +
                                           "        Order symbol:   " + orderTicketSymbol.getDisplaySymbolString() + "  ( matching on:  " + orderTicketSymbolKey + " )\n\n" +
                                           "The order or target information may not have been fully loaded.\nPlease review the order and try again.";

                            // Blank lines are collapsed for the log and the list, while the dialog
                            // keeps the original spacing.
                            String detailText = descr.replace("\n\n", "\n");
                            StringOut.println(detailText);

                            if (errorMsgList != null) {
                                errorMsgList.add(detailText);
                            }
                            else {
                                // The active window may be null, in which case JOptionPane uses
                                // its default frame.
                                Window activeWindow = FocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
                                JOptionPane.showMessageDialog(activeWindow, descr, "Error",
                                                              JOptionPane.ERROR_MESSAGE);
                            }

                        }
                    }
                }
            }
        }

        return isValid;
    }

    /**
     * isValid is tri-state. It is false only when the account numbers differ or the QA flag is
     * set, and true when they match. It stays null when there is no plugin target, no ticket
     * account or no target account, or when an exception is caught. Null is turned into true
     * below, so only a confirmed mismatch rejects the order.
     */
    protected boolean validateTicketAndTargetAccount(OEMessageAccount orderTicketOEMessageAccount, List<String> errorMsgList)
    {
        Boolean isValid = null;

        try {
            NTarget targetPluginTarget = getTargetPluginSelectedTarget();

            if ((targetPluginTarget != null) && (orderTicketOEMessageAccount != null)) {
                OEMessageAccount targetOEMessageAccount = targetPluginTarget.getOEMessageAccount();
                if (targetOEMessageAccount == null) {
                    StringOut.println("Unable to determine Target Account information");
                    // missing target account information doesn't fail the validation
                }
                // compare the Target account information and the Order Ticket account information
                else {
                    int targetAccountNumber = targetOEMessageAccount.getAccountNumber();
                    String targetAccountName = targetOEMessageAccount.getDisplayName();

                    int ticketAccountNumber = orderTicketOEMessageAccount.getAccountNumber();
                    String orderAccountName = orderTicketOEMessageAccount.getDisplayName();

                    // Accounts are compared by number only; display names appear just in the
                    // message. The QA flag forces this branch even for equal numbers.
                    if ((targetAccountNumber != ticketAccountNumber) || qaTestForceAccountsDifferError) {
                        isValid = false;
                        String descr =
                                "Account Mismatch Error\n\n" +
                                "The Target associated with this order has a different Account than \n" +
                                "the Order Ticket Account.\n\n" +
                                "        Target account:  " + targetAccountName + " (" + targetAccountNumber + ")\n" +
                                "        Order account:   " + orderAccountName + " (" + ticketAccountNumber + ")\n\n" +
                                "The Order Ticket or Target information may not have correctly loaded. \n" +
                                "Please review the order and try again.\n\n" +
                                "Note: If the problem persists you can try manually changing the \n" +
                                "order ticket to a different Symbol then staging your order again.";

                        String detailText = descr.replace("\n\n", "\n");
                        StringOut.println(detailText);

                        if (errorMsgList != null) {
                            errorMsgList.add(detailText);
                        }
                        else {
                            Window activeWindow = FocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
                            JOptionPane.showMessageDialog(activeWindow, descr, "Account Mismatch Error", JOptionPane.ERROR_MESSAGE);
                        }

                    } // Target Account doesn't match Order Ticket Account
                    else {
                        isValid = true;
                    }

                } // Target OEMessageAccount exists
            }

        }
        catch (Exception exc) {
            StringOut.printException(exc);
        }

        // we don't return false if there is a problem with the Account information but rather confirm it in the
        // log to be semi-lax about the validation.
        if ((isValid == null)) {
            StringOut.println("Warning - Unable to verify Target Account vs Order Account");
            isValid = true;
        }

        return isValid;
    }

    /**
     * The symbol criterion is fixed at true here, so the result rests on the user-name and account
     * checks, the same as shouldProcessCycledTarget. Change tickets and a null target always give
     * false.
     */
    protected boolean shouldDoCycledTargetOverrides(NTarget cycledTarget, boolean isChangeTicket)
    {
        boolean doTargetOverrides = false;

        if ((cycledTarget != null) && !isChangeTicket) {

            boolean symbolDataMatches = true;
            boolean targetUserNameMatches = doesTargetMatchUserNameCriteria(cycledTarget);
            boolean accountMatches = false;

            if (symbolDataMatches) {
                // When tms.overrideDefaultAccount is on, the target account is not compared at
                // all.
                boolean overrideDefaultAcct = getDefaults().getBooleanProperty(null, "tms.overrideDefaultAccount", false);
                if (overrideDefaultAcct) {
                    accountMatches = true; // if override account is checked ignore account criteria
                } else {
                    String targetAccount = cycledTarget.getAccount();
                    accountMatches = doesTargetAccountMatchCurrent(targetAccount);
                }
            }

            doTargetOverrides = symbolDataMatches && targetUserNameMatches && accountMatches;
        }


        return doTargetOverrides;
    }

    protected boolean shouldUpdateSideButtonsWithTarget(NTarget cycledTarget, boolean isChangeTicket)
    {
        return shouldProcessCycledTarget(cycledTarget, isChangeTicket);
    }

    /**
     * Treated as normal, not exact, matching when no defaults are available.
     */
    protected boolean isTargetSideMatchExact()
    {
        if (getDefaults() != null) {
            return getDefaults().getBooleanProperty(null, "tms.orderSideExactMatchTargetSide", false);
        }

        return false;
    }

    protected boolean isTargetSideMatchNormal()
    {
        return !isTargetSideMatchExact();
    }

    // This doesn't include a symbol check in its criteria, only the user name and account criteria.
    protected boolean shouldProcessCycledTarget(NTarget cycledTarget, boolean isChangeTicket)
    {
        boolean doCycledTarget = false;

        if ((cycledTarget != null) && !isChangeTicket) {

            boolean cycledTargetUserNameMatches = doesTargetMatchUserNameCriteria(cycledTarget);
            boolean cycledTargetAccountMatches = false;
            boolean overrideDefaultAcct = getDefaults().getBooleanProperty(null, "tms.overrideDefaultAccount", false);
            if (overrideDefaultAcct) {
                cycledTargetAccountMatches = true; // if override account is checked ignore account criteria
            } else {
                String targetAccount = cycledTarget.getAccount();
                cycledTargetAccountMatches = doesTargetAccountMatchCurrent(targetAccount);
            }

            doCycledTarget = cycledTargetUserNameMatches && cycledTargetAccountMatches;

        }

        return doCycledTarget;
    }

    /**
     * A null target matches. With tms.onlyMyTargets off every target matches; it defaults to on.
     * When on, a match needs a connected server and non-empty user names on both sides, equal
     * ignoring case. If the server is disconnected, nothing matches.
     */
    protected boolean doesTargetMatchUserNameCriteria(NTarget target)
    {
        if (target == null) {
            return true;
        }

        boolean userNameCriteriaDefault = true;
        boolean onlyMytargets = getDefaults().getBooleanProperty(null, "tms.onlyMyTargets", userNameCriteriaDefault);
        if (!onlyMytargets) {
            return true;
        }

        boolean selectTarget = false;

        String targetUserName = target.getUserName();
        String logonUserName = null;

        if (OEServerConnection.isConnected()) {
            logonUserName = OEServerConnection.getOEUserID();
        }

        if (Util.isNotEmpty(logonUserName) && Util.isNotEmpty(targetUserName)) {
            selectTarget = targetUserName.equalsIgnoreCase(logonUserName);
        }

        return selectTarget;
    }

    /**
     * A null target counts as matching. If either side has no symbol data the result is false, so
     * a target lacking symbol data never matches. Both TSymInfo values are needed for
     * equalsIgnoreCenter; otherwise the display strings are compared.
     */
    protected boolean doesTargetSymbolDataMatch(NTarget target, SymbolData symbolData)
    {
        if (target == null) {
            return true;
        }

        boolean matchingTarget = false;

        SymbolData targetSymbolData = target.getSymbolData();
        if ((targetSymbolData != null) && (symbolData != null)) {

            // The TSymInfo can be null so check first.
            if ((targetSymbolData.getTSymInfo() != null) && (symbolData.getTSymInfo() != null)) {
                if (targetSymbolData.equalsIgnoreCenter(symbolData)) {
                    matchingTarget = true;
                }
            }
            else {
                // Without TSymInfo we fall back to comparing the displayed symbol names
                String targetSymbolName = targetSymbolData.getDisplaySymbolString();
                String symbolDataName = symbolData.getDisplaySymbolString();
                if (Util.equals(targetSymbolName, symbolDataName)) {
                    matchingTarget = true;
                }
            }
        }
        return matchingTarget;
    }

    /**
     * An exception while reading account info is printed and treated as having no current account.
     * The result then depends on how Util.equals compares against null.
     */
    protected boolean doesTargetAccountMatchCurrent(String targetAccount)
    {
        String currentAccount = null;

        try {
            if (getAccountInfo() != null) {
                currentAccount = getAccountInfo().getAccountName();
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return Util.equals(targetAccount, currentAccount);
    }

    /**
     * A null filter clears any previous filter. That happens for change tickets, a missing target
     * or message, or an absent or empty destination field.
     */
    protected void doTargetDestinationListFilter(NTarget target, boolean isChangeOrderTicket, NeoDestinationComboBox destCombo)
    {
        if (isChangeOrderTicket || (target == null) || (target.getOEMessage() == null)) {
            destCombo.setDestinationFilter(null);
            return;
        }

        NeoDestinationComboBox.DestinationFilter destFilter = null;

        // get the destinations (exchanges) fields that were used to trade the target and apply them to the order

        OEField routingDestination = target.getOEMessage().findField(1790);
        // Field 45 is consulted only when 1790 is absent and the master user has feature 132.
        if ((routingDestination == null) && UserData.getMasterUser().isFeatureEnabled(132)) {
            routingDestination = target.getOEMessage().findField(45);
        }
        if (routingDestination != null) {
            String destinationList = routingDestination.getDataAsString();
            if (Util.isNotEmpty(destinationList)) {
                // Used to split the destinations into an array.
                Pattern csvDelimPtrn = Pattern.compile(",");
                // Break up the destinations.
                String[] destinations = csvDelimPtrn.split(destinationList);

                destFilter = new NeoDestinationComboBox.DestinationFilter();
                for (String dest : destinations) {
                    destFilter.addDestination(dest);
                }
            }
        }

        destCombo.setDestinationFilter(destFilter);
    }

    /**
     * Does nothing for change tickets or targets without a message. The destination in field 36969
     * is used only when it is non-empty, available in the combo for the order symbol, and
     * resolvable to an AlgoDestination. Otherwise the combo falls back to its default selection.
     */
    protected void doTargetDestinationOverride(NTarget target, boolean isChangeOrderTicket, NeoDestinationComboBox destCombo, AlgoStrategyComboBox algoCombo)
    {
        if (isChangeOrderTicket || (target == null) || (target.getOEMessage() == null)) {
            return;
        }

        boolean selectDefault = true;
        SymbolData orderSymbolData = getOrderSymbolData();

        OEField algoDest = target.getOEMessage().findField(36969);
        if (algoDest != null) {
            String algoDestStr = algoDest.getDisplayString();
            if (Util.isNotEmpty(algoDestStr) && destinationAvailable(algoDestStr, destCombo, orderSymbolData)) {

                // the algo destination string could be a standard destination or a custom destination. If it is a
                // custom destination we select the custom destination name in the destination combo.
                AlgoDestination targetAlgoDestination = AlgoStrategyUtil.getAlgoDestination(algoDestStr, orderSymbolData, true);
                if (targetAlgoDestination != null) {

                    if (targetAlgoDestination.isCustomDestination()) {
                        destCombo.setSelectedItem(targetAlgoDestination.getCustomDestinationName());
                    }
                    else {
                        destCombo.setSelectedItem(targetAlgoDestination.getDestinationField());
                    }

                    // The strategy and parameter overrides run after the destination selection change has been processed.
                    final AlgoDestination finalizedTargetAlgoDestination = targetAlgoDestination;

                    // Runs on a later event-dispatch pass. The target and symbol data are those
                    // captured now, not re-read when it runs.
                    SwingUtilities.invokeLater(() -> {

                        doTargetStrategyAndParametersOverride(target, orderSymbolData, finalizedTargetAlgoDestination, algoCombo);

                    });

                    selectDefault = false;
                }
            }
        }

        if (selectDefault) {
            destCombo.selectDefault(orderSymbolData, getDefaults());
        }

    }

    /**
     * Runs only when field 1640 is present, even on the custom-destination path, where the
     * strategy name comes from the custom destination rather than from that field. Custom path: it
     * needs both a name and a strategy, skips the none strategy and loads algo fields from the
     * custom destination settings. Standard path: the strategy comes from field 1640 and the piped
     * parameter string from field 1641.
     */
    private void doTargetStrategyAndParametersOverride(NTarget target, SymbolData symbolData, AlgoDestination targetAlgoDestination, AlgoStrategyComboBox algoCombo)
    {
        OEField algoStrategyDest = target.getOEMessage().findField(1640);
        if (algoStrategyDest != null) {

            if (targetAlgoDestination.isCustomDestination()) {
                String customDestinationName = targetAlgoDestination.getCustomDestinationName();
                String customDestStrategyName = targetAlgoDestination.getCustomDestination().getStrategy();

                if (!Strings.isNullOrEmpty(customDestinationName) && !Strings.isNullOrEmpty(customDestStrategyName)) {
                    algoCombo.setSelectedStrategy(customDestStrategyName);

                    // we now retrieve the AlgoStrategy associated with this Custom Dest. We then retrieve the custom
                    // dests configuration SettingsData and load the algo fields from it.
                    AlgoStrategy algoStrategy = AlgoStrategyUtil.getAlgoStrategy(customDestinationName, symbolData, customDestStrategyName);

                    if ((algoStrategy != null) && !algoStrategy.isNoneStrategy()) {
                        AlgoDestination customDestAlgoDest = algoStrategy.getAlgoDestination();
                        SettingsData customAlgoDestSettings = CustomDestinationUtils.getCustomDestSettingsData(customDestAlgoDest.getCustomDestinationName(), false);

                        if (customAlgoDestSettings != null) {
                            loadAlgoFieldsFromSettingsData(customAlgoDestSettings);
                        }
                    }

                }

            }
            else {
                // Standard strategy and algo params load
                String algoStrategyName = algoStrategyDest.getDisplayString();
                if (!Strings.isNullOrEmpty(algoStrategyName)) {
                    algoCombo.setSelectedStrategy(algoStrategyName);

                    OEField algoParamsField = target.getOEMessage().findField(1641);
                    if (algoParamsField != null) {
                        String algoParamString = algoParamsField.getDisplayString();
                        if (!Strings.isNullOrEmpty(algoParamString)) {
                            loadAlgoFieldsFromPipedString(algoParamString);
                        }
                    }
                }
            }
        }
    }

    /**
     * Hook with no base behaviour; subclasses react to currency changes.
     */
    public void tradingCurrencyChanged(Currency currency)
    {
        // derived classes are to override if necessary
    }

    /**
     * Prompts only when the "Target Management" plugin is active and
     * tms.requireVerificationNotTradingTarget is on, which it is by default. Only the No button
     * blocks the order. Any other result leaves it verified, yet the log records every non-Yes
     * answer as No.
     */
    protected boolean isVerifiedAgainstTarget(OEMessage oeMessage)
    {
        boolean isVerified = true;

        if ((getMasterView() != null) && getMasterView().isPluginActive("Target Management") )
        {
            boolean requireVerificationForTargetUsage = getDefaults().getBooleanProperty(null, "tms.requireVerificationNotTradingTarget", true);
            if (requireVerificationForTargetUsage) {

                boolean hasTarget = false;

                // The target can come from the target plugin selection or from target tags on the order message.
                if (getTargetPluginSelectedTarget() != null) {
                    hasTarget = true;
                }
                else {

                    // We check various tags as an orders target can come in various message formats
                    OEField oeFieldTargetId    = oeMessage.findField(36903);
                    OEField oeFieldTargetIdStr = oeMessage.findField(270);
                    OEField oeFieldTargetIdStr2 = oeMessage.findField(195);

                    // we didn't find Target info at the order top level, check for it inside a nested message ...
                    if ((oeFieldTargetId == null) && (oeFieldTargetIdStr == null) && (oeFieldTargetIdStr2 == null)) {
                        List<OEFieldMessage> nestedMessageFieldList = oeMessage.getNestedMessageList(673);
                        if ((nestedMessageFieldList != null) && !nestedMessageFieldList.isEmpty()) {
                            // Only the first nested message in group 673 is inspected.
                            OEFieldMessage oeFieldMessage = nestedMessageFieldList.get(0); // check the first leg
                            OEMessage nestedOEMessage = oeFieldMessage.getMessage();
                            oeFieldTargetId    = nestedOEMessage.findField(36903);
                            oeFieldTargetIdStr = nestedOEMessage.findField(270);
                            oeFieldTargetIdStr2 = nestedOEMessage.findField(195);
                        }
                    }

                    if ((oeFieldTargetId != null) || (oeFieldTargetIdStr != null) || (oeFieldTargetIdStr2 != null)) {
                        hasTarget = true;
                    }
                }

                if (!hasTarget) {

                    String verificationText = "Order is not associated with a target. Continue?";
                    int result = JOptionPane.showConfirmDialog(this, verificationText, "Verification Required", JOptionPane.YES_NO_OPTION);
                    if (result == JOptionPane.NO_OPTION) {
                        isVerified = false;
                    }

                    StringOut.println(USER_VERIFICATION_PROMPT + verificationText);
                    StringOut.println(USER_VERIFICATION_RESPONSE + (result == JOptionPane.YES_OPTION ? YES_STR : NO_STR));
                }
            }
        }

        return isVerified;
    }

    protected void updateHideClrBroker(OrderEntryDefaults oeDefaults)
    {
    }

    protected void updateRefID(OrderEntryDefaults oeDefaults)
    {
        updateRefID(oeDefaults, getOrderSymbolData(), true);
    }

    /**
     * Overridable. The base version ignores oeDefaults and asks OESettingsData using the symbol
     * and the cycle flag.
     */
    protected String getDefaultRefID(OrderEntryDefaults oeDefaults, SymbolData symbolData, boolean cycleDefaults)
    {
        return OESettingsData.getRefID(symbolData, cycleDefaults);
    }

    protected void updateRefID(OrderEntryDefaults oeDefaults, SymbolData symbolData, boolean cycleDefaults)
    {
        updateRefID(oeDefaults, symbolData, cycleDefaults, null);
    }

    /**
     * A non-empty refID argument overrides the default. Both toolbar flags are true only for the
     * property value "true", ignoring case, so a missing property means hidden and not editable.
     * An empty ID leaves the toolbar's current value untouched.
     */
    protected void updateRefID(OrderEntryDefaults oeDefaults, SymbolData symbolData, boolean cycleDefaults, String refID)
    {
        String defaultRefIDStr = getDefaultRefID(oeDefaults, symbolData, cycleDefaults);
        if ((refID != null) && !refID.isEmpty()) {
            defaultRefIDStr = refID;
        }
        String diplayRefIDStr = oeDefaults.getProperty(null, "oe.key.refrence.id.display");
        boolean displayRefID = false;
        if (Boolean.TRUE.toString().equalsIgnoreCase(diplayRefIDStr)) {
            displayRefID = true;
        }
        String refIDEditableStr = oeDefaults.getProperty(null, "oe.key.refrence.id.allow.edit.cb");
        boolean refIDEditable = false;
        if (Boolean.TRUE.toString().equalsIgnoreCase(refIDEditableStr)) {
            refIDEditable = true;
        }
        OEToolBar oeToolBar = getToolBar();
        if (oeToolBar != null) {
            boolean currentDisplayRefID = oeToolBar.isVisibleRefID();
            oeToolBar.setVisibleRefID(displayRefID);
            if ((defaultRefIDStr != null) && !defaultRefIDStr.isEmpty()) {
                oeToolBar.setRefID(defaultRefIDStr);
            }
            oeToolBar.setRefIDEditable(refIDEditable);
            // The frame is repacked only when visibility of the ref ID actually changed, the view
            // is visible, and the parent is not an OEMMParentFrame or an OCFrame.
            if (currentDisplayRefID != displayRefID) {
                ILFrame parent = getParentILFrame();
                if (parent != null) {
                    if (isVisible() && !(parent instanceof OEMMParentFrame) && !(parent instanceof OCFrame)) {
                        parent.pack();
                    }
                }
            }
        }
    }

    /**
     * One-shot read: the stored value is cleared, so a second call returns null until it is set
     * again.
     */
    protected String getDeferredDefaultsRefId()
    {
        String refId = deferredDefaultsPositionRefId;
        deferredDefaultsPositionRefId = null;
        return refId;
    }
}
