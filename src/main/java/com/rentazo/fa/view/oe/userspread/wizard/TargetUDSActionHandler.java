/*
 * Checks a selection of target orders, each supplied by a calculator provider, for whether they
 * can form a user-defined spread. If they pass, it hands the targets and their symbol data to a
 * create or trade handler that runs its own process thread. Both public entry points run the same
 * validation first, and that validation fills targetList and targetSymbolDataList as a side
 * effect; those lists are what the follow-on handler receives. When any check fails, an error
 * dialog listing every problem is queued on the Swing event thread and no handler is started.
 * Either way, dispose runs last and drops the providers and the parent references.
 */
package com.rentazo.fa.view.oe.userspread.wizard;

import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.view.oe.userspread.UserSpreadUtils;
import com.rentazo.util.StringOut;

import java.awt.Container;
import java.awt.Point;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class TargetUDSActionHandler {

    private static final String VALIDATION_FAILED = "UDS Targets Validation Failed";

    private Container parent;
    private Point parentScreenPoint;

    /**
     * Copied from the constructor argument, so dispose can clear it without touching the caller's
     * list.
     */
    private final List<TargetCalculatorProvider> targetProviders = new ArrayList<>();
    /**
     * Filled by parseDataAndValidateForUDS in provider order, in step with targetSymbolDataList,
     * so index i of each list refers to the same target.
     */
    private final List<OrderMessage> targetList = new ArrayList<>();
    private final List<SymbolData> targetSymbolDataList = new ArrayList<>();

    public TargetUDSActionHandler(Container parent, Point parentScreenPoint, List<TargetCalculatorProvider> targetProviders) {
        this.parent = parent;
        this.parentScreenPoint = parentScreenPoint;
        this.targetProviders.addAll(targetProviders);
    }

    /**
     * Validates the Targets and starts creating a UDS from them
     */
    public void createUDSFromTargets() {
        // Validation must run before the handler is built, because it is what fills the two target
        // lists; an empty provider list raises no warning and passes with both lists empty.
        if (!parseDataAndValidateForUDS()) {
            dispose();
            return;
        }
        TargetUDSCreateActionHandler createHandler = new TargetUDSCreateActionHandler(parent, parentScreenPoint, targetList, targetSymbolDataList);
        createHandler.startProcessThread();
        // dispose runs only after the handler was constructed with the parent and point, so
        // nulling the fields here does not affect what the handler was given.
        dispose();
    }

    /**
     * Validates the Targets and starts trading them as a UDS
     */
    public void tradeUDSFromTargets() {
        if (!parseDataAndValidateForUDS()) {
            dispose();
            return;
        }
        TargetUDSTradeActionHandler tradeHandler = new TargetUDSTradeActionHandler(parent, parentScreenPoint, targetList, targetSymbolDataList);
        tradeHandler.startProcessThread();
        dispose();
    }

    /**
     * clean up the references
     */
    private void dispose() {
        // Only the provider list and the two parent references are released; targetList and
        // targetSymbolDataList are left as they are.
        targetProviders.clear();
        parent = null;
        parentScreenPoint = null;
    }

    /**
     * Check if the targets in this provider list can be traded together as a UDS. This includes checking the action is
     * supported for the Legs of the spread. That they are all on the same account. That they are each Accepted and Ready.
     * @return returns true if all is good and the targets should be used
     */
    private boolean parseDataAndValidateForUDS() {
        boolean isValid = true;

        List<OrderMessage> optionsList = new ArrayList<>();
        List<OrderMessage> spreadList = new ArrayList<>();
        List<OrderMessage> futuresList = new ArrayList<>();
        HashSet<String> unsupportedSet = new HashSet<>();
        HashSet<String> optionIssuers = new HashSet<>();
        HashSet<OEMessageAccount> accounts = new HashSet<>();
        ArrayList<String> targetsNotAccepted = new ArrayList<>();
        ArrayList<String> targetsNotReady = new ArrayList<>();

        // Targets with no order message or no symbol data are only logged and skipped; they add no
        // warning, so validation can pass with fewer targets than providers.
        for (TargetCalculatorProvider provider : targetProviders) {
            OrderMessage target = provider.getOrderMessage();
            SymbolData symbolData = provider.getSymbolData();
            if (target == null) {
                StringOut.println("Target is null");
                continue;
            }
            if (symbolData == null) {
                StringOut.println("Target " + target.getSymbol() + " missing SymbolData");
                continue;
            }
            // Every remaining target is kept here, before the support check, so unsupported
            // symbols also end up in the lists; any unsupported symbol fails validation below.
            targetList.add(target);
            targetSymbolDataList.add(symbolData);
            // Within supported symbols, options are tested first, then future-option spreads, then
            // futures; any other kind is switched to unsupported here so it takes the unsupported
            // branch below.
            boolean supported = UserSpreadUtils.isEnableUserDefinedSpread(symbolData);
            if (supported) {
                if (symbolData.isAnyOption()) {
                    optionsList.add(target);
                    // Attribute 1589 of each option leg is collected as text; more than one
                    // distinct value fails the issuer check further down.
                    SymbolAttributeData issuerAD = symbolData.getAttribute(1589);
                    if (issuerAD != null) {
                        optionIssuers.add(issuerAD.toString());
                    }
                } else if (symbolData.isFutureOptionSpread()) {
                    spreadList.add(target);
                } else if (symbolData.isFuture()) {
                    futuresList.add(target);
                } else {
                    // The same symbol text is added again by the next check; the set keeps a
                    // single entry.
                    supported = false;
                    unsupportedSet.add(symbolData.toString());
                }
            }
            if (!supported) {
                unsupportedSet.add(symbolData.toString());
            } else {
                // get the caches with an account and target states
                accounts.add(provider.getAccount());
                // Accepted and ready states are checked only for supported symbols, and each
                // failure is listed as the display symbol followed by the portfolio target id in
                // brackets.
                if (!TargetUtil.isTargetAccepted(target)) {
                    targetsNotAccepted.add(symbolData.getDisplaySymbolString() + " (" + TargetUtil.getPortfolioTargetIdValue(target) + ")");
                }
                if (!TargetUtil.isTargetReady(target)) {
                    targetsNotReady.add(symbolData.getDisplaySymbolString() + " (" + TargetUtil.getPortfolioTargetIdValue(target) + ")");
                }
            }
        }

        StringBuilder warning = new StringBuilder();
        // Accounts are collected in a set, so two supported targets on accounts A and B give size
        // 2 and this warning; a null account counts as its own entry.
        if (accounts.size() > 1) {
            warning.append("All targets must be on the same account.\n\n");
        }
        if (!targetsNotAccepted.isEmpty()) {
            warning.append("All targets must be accepted.\nThe following are not accepted:\n" + String.join("\n", targetsNotAccepted) + "\n\n");
        }
        if (!targetsNotReady.isEmpty()) {
            warning.append("All targets must be ready for trading.\nThe following are not ready:\n" + String.join("\n", targetsNotReady) + "\n\n");
        }
        if (!unsupportedSet.isEmpty()) {
            warning.append("UDS not supported for the following symbol(s):\n" + String.join("\n", unsupportedSet) + "\n\n");
        }
        if (optionIssuers.size() > 1) {
            warning.append("All UDS Option legs must have the same issuer. Found issuers:\n" + String.join("\n", optionIssuers) + "\n\n");
        }
        // Option and spread legs have no count limit here, but a second futures leg fails: two
        // futures and three options give futuresList size 2 and the warning.
        if (futuresList.size() > 1) {
            warning.append("Currently only one Futures Cover leg allowed. \n\n");
        }

        // Any non-empty warning fails validation; all checks are collected first, so the dialog
        // lists every problem at once.
        if (warning.length() > 0) {
            isValid = false;
            // The parent is copied to a local because the dialog runs later on the event thread,
            // after the caller's dispose has already set the field to null.
            Container tmpParent = parent;
            SwingUtilities.invokeLater(() -> {
                // Twelve rows by forty columns inside a scroll pane, with wrapping off and the
                // caret at 0 so the view opens at the first warning.
                JTextArea textArea = new JTextArea(12, 40);
                textArea.setText(warning.toString());
                textArea.setLineWrap(false);
                textArea.setCaretPosition(0);
                JScrollPane scrollPane = new JScrollPane(textArea);
                JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(tmpParent), scrollPane, VALIDATION_FAILED, JOptionPane.ERROR_MESSAGE);
            });
        }

        //prepare for exit - clean up resources
        optionsList.clear();
        spreadList.clear();
        futuresList.clear();
        unsupportedSet.clear();
        optionIssuers.clear();
        accounts.clear();
        targetsNotAccepted.clear();
        targetsNotReady.clear();

        return isValid;
    }
}
