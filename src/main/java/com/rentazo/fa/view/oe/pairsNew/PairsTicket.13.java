package com.rentazo.fa.view.oe.pairsNew;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.AlgoLog;
import com.rentazo.fa.data.oe.algo.fixatdl.rules.TicketBridge;
import com.rentazo.fa.data.oe.algo.pairs.AlgoStrategyPairsXml;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPair;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPairMgr;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsConstants;
import com.rentazo.fa.view.LinkButtonChangedListener;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.oe.algo.AlgoLogDialog;
import com.rentazo.fa.view.oe.algo.fixatdl.AlgoStrategyViewPairsXml;
import com.rentazo.fa.view.tm.toolbar.GridButton;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeListener;

public class PairsTicket
    extends View
    implements       PairsViewID,
                     NSymbolChangedListener,
                     LinkedComponent,
                     PairsConstants,
                     LinkButtonChangedListener,
                     ChangeListener {
    private PairsTicketPrefs prefs = null;

    private PairsToolBar pairsToolBar = null;
    private ReferenceIDPanel refIDPanel = null;
    private AccountPanel accountPanel = null;

    private ClearingBkrPanel clearingBkrPanel = null;
    private HeaderPanel headerPanel = null;
    private ExecuteOrderPanel executeOrderPanel = null;

    private final List<LegInfo> legList = new ArrayList<>();
    private final BasketInfo basketInfo = new BasketInfo();

    private PairsSizeCalculator pairsSizeCalculator = null;

    private MonitoredPair currentPair = null;

    private SettleTypePanel settleTypePanel = new SettleTypePanel();

    private AlgoStrategyPairsXml algoStrategy = null;
    private AlgoDestination algoDestination = null;
    private AlgoStrategyViewPairsXml algoStrategyView = null;

    private MPairSaveSettings mpairSaveAll = MPairSaveSettings.saveAllInstance();

    private AtomicBoolean isMultiAccount = new AtomicBoolean(PairsUtil.isMultiAccount());

    private long pairID = 0L;

    /**
     * Runs the validation steps in a fixed order and stops at the first one that fails, so later
     * panels are never asked to save when an earlier one failed. Returns true only if every step
     * passed. Errors are appended to the caller's list.
     */
    private boolean saveOrderData(PairsOrderData orderData, List<String> errors) {
        boolean isValid = true;

        // The pair ID is stored as lowercase hex without a prefix, e.g. 255 becomes "ff".
        orderData.setPairID(Long.toHexString(pairID));

        orderData.setIsSetup(isSetup());

        isValid = saveToolbarOrderValues(orderData, errors);

        if (isValid) {
            isValid = headerPanel.saveToOrderData(orderData, errors);
        }

        if (isValid) {
            isValid = saveSettlementType(orderData, errors);
        }

        if (isValid) {
            // Every leg is saved, even after one fails, so the user sees the errors for all legs
            // at once.
            for (LegInfo info : legList) {
                if (!info.saveToOrderData(orderData, errors)) {
                    isValid = false;
                }
            }

            //  --- validate that the leg symbol's are not the same
            if (isValid) {
                SymbolData symbolData1 = orderData.getPairsLegOrderData(0).getLegSymbolData();
                SymbolData symbolData2 = orderData.getPairsLegOrderData(1).getLegSymbolData();
                if (symbolData1 != null && symbolData2 != null && symbolsEqual(symbolData1, symbolData2)) {
                    isValid = false;
                    errors.add("The two pairs symbols cannot be the same");
                }
            }
        }

        if (isValid) {
            isValid = basketInfo.saveToOrderData(orderData, errors);
        }

        if (isValid) {
            isValid = executeOrderPanel.saveToOrderData(orderData, errors);
        }

        if (isValid) {
            // Setup orders are validated as side 1 and all others as side 2. The strategy is
            // written and flagged setup or unwind only after it validates.
            if (!validateAlgoStrategyFields(isSetup())) {
                isValid = false;
            }

            if (isValid) {
                algoStrategyView.saveToStrategy();

                algoStrategy.setSetupUnwindParameterValue(orderData.isSetup());
            }
        }

        if (isValid) {
            // Only a ticket that has a monitored pair loaded updates that pair and names the order
            // after it.
            MonitoredPair mPair = currentPair;
            if (mPair != null) {
                saveToMonitoredPair(mPair, mpairSaveAll);

                orderData.setSyntheticSymbolName(mPair.getName());
            }
        }

        return isValid;
    }

    /**
     * Clearing brokers are optional; a null value leaves that leg untouched. Accounts are
     * required: each missing one adds an error and makes the result false.
     */
    private boolean saveAccount(PairsOrderData data, List<String> errors) {
        boolean isValid = true;

        if (FeatureData.useClearingBroker()) {
            String clrBkrLeg1 = clearingBkrPanel.getLeg1ClrBkr();
            String clrBkrLeg2 = clearingBkrPanel.getLeg2ClrBkr();
            if (clrBkrLeg1 != null) {
                data.getPairsLegOrderData(0).setClearingBroker(clrBkrLeg1);
            }
            if (clrBkrLeg2 != null) {
                data.getPairsLegOrderData(1).setClearingBroker(clrBkrLeg2);
            }
        }

        if (isMultiAccount.get()) {
            OEMessageAccount accountLeg1 = accountPanel.getLeg1Account();
            OEMessageAccount accountLeg2 = accountPanel.getLeg2Account();
            if (accountLeg1 != null) {
                data.getPairsLegOrderData(0).setAccount(accountLeg1);
            }
            else {
                isValid = false;
                errors.add("Missing Account on Leg 1");
            }
            if (accountLeg2 != null) {
                data.getPairsLegOrderData(1).setAccount(accountLeg2);
            }
            else {
                isValid = false;
                errors.add("Missing Account on Leg 2");
            }
        }
        else {
            OEMessageAccount account = accountPanel.getLeg1Account();
            if (account != null) {
                data.getPairsLegOrderData(0).setAccount(account);
                data.getPairsLegOrderData(1).setAccount(account);
            }
            else {
                isValid = false;
                errors.add("Missing Account");
            }
        }

        return isValid;
    }

    /**
     * Always returns true, since a missing settlement type is not an error. When the settlement
     * type is hidden by prefs, neither leg is changed.
     */
    private boolean saveSettlementType(PairsOrderData data, List<String> errors) {
        boolean isValid = true;

        if (prefs.isShowSettlementType()) {
            SettlementType settleTypeLeg1 = settleTypePanel.getLeg1SettleType();
            SettlementType settleTypeLeg2 = settleTypePanel.getLeg2SettleType();

            if (settleTypeLeg1 != null) {
                data.getPairsLegOrderData(0).setSettlementType(settleTypeLeg1);
            }
            if (settleTypeLeg2 != null) {
                data.getPairsLegOrderData(1).setSettlementType(settleTypeLeg2);
            }
        }

        return isValid;
    }

    /**
     * Only the account result decides validity. Reference IDs are copied even when the account
     * check fails, and a null ID leaves the leg's ID unchanged.
     */
    private boolean saveToolbarOrderValues(PairsOrderData data, List<String> errors) {
        boolean isValid = true;

        isValid = saveAccount(data, errors);

        String leg1RefID = getRefID(1, data);
        String leg2RefID = getRefID(2, data);

        if (leg1RefID != null) {
            data.getPairsLegOrderData(0).setLegRefID(leg1RefID);
        }
        if (leg2RefID != null) {
            data.getPairsLegOrderData(1).setLegRefID(leg2RefID);
        }

        return isValid;
    }

    /**
     * Leg numbers here start at 1; any other number gives null.
     */
    private String getRefID(int legNo, PairsOrderData data) {
        String legRefID = null;
        if (legNo == 1) {
            legRefID = refIDPanel.getLeg1ReferenceID();
        }
        else if (legNo == 2) {
            legRefID = refIDPanel.getLeg2ReferenceID();
        }

        return legRefID;
    }

    private void setClrBkrMessage(PairsOrderData data) {
        if (FeatureData.useClearingBroker()) {
            try {
                String clrBkrLeg1 = data.getPairsLegOrderData(0).getClearingBroker();
                String clrBkrLeg2 = data.getPairsLegOrderData(1).getClearingBroker();
                if (clrBkrLeg1 != null) {
                    clearingBkrPanel.setClearingBroker(clrBkrLeg1, 0);
                }
                if (clrBkrLeg2 != null) {
                    clearingBkrPanel.setClearingBroker(clrBkrLeg2, 1);
                }
            }
            catch (Exception e) {
                error(e.getMessage(), e);
            }
        }
    }

    private void setSettleTypeMessage(PairsOrderData data) {
        try {
            SettlementType settleTypeLeg1 = data.getPairsLegOrderData(0).getSettlementType();
            SettlementType settleTypeLeg2 = data.getPairsLegOrderData(1).getSettlementType();

            if (settleTypeLeg1 != null) {
                settleTypePanel.setSettleType(settleTypeLeg1, 0);
            }
            if (settleTypeLeg2 != null) {
                settleTypePanel.setSettleType(settleTypeLeg2, 1);
            }
        }
        catch (Exception e) {
            error(e.getMessage(), e);
        }
    }

    private void setAccountFromMessage(PairsOrderData data) {
        if (isMultiAccount.get()) {
            try {
                int accountNumLeg1 = -1;
                int accountNumLeg2 = -1;
                OEMessageAccount accountLeg1 = data.getPairsLegOrderData(0).getAccount();
                OEMessageAccount accountLeg2 = data.getPairsLegOrderData(1).getAccount();
                if (accountLeg1 != null) {
                    accountNumLeg1 = accountLeg1.getAccountNumber();
                    accountPanel.setAccountNumber(accountNumLeg1, 0);

                    // Only leg 1's account goes to the toolbar on change and target tickets.
                    if (isChangeTicket() || isTargetTicket()) {
                        pairsToolBar.setChangeOrderAccount(accountNumLeg1);
                    }
                }
                if (accountLeg2 != null) {
                    accountNumLeg2 = accountLeg2.getAccountNumber();
                    accountPanel.setAccountNumber(accountNumLeg2, 1);
                }
            }
            catch (Exception e) {
                error(e.getMessage(), e);
            }
        }
        else {
            OEMessageAccount account = data.getPairsLegOrderData(0).getAccount();
            if (account != null) {
                try {
                    int accountNum = account.getAccountNumber();
                    accountPanel.setAccountNumber(accountNum, 0);
                    accountPanel.setAccountNumber(accountNum, 1);

                    if (isChangeTicket() || isTargetTicket()) {
                        pairsToolBar.setChangeOrderAccount(accountNum);
                    }
                }
                catch (Exception e) {
                    error(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Any exception in these steps is logged through error(), and the steps after it are skipped.
     */
    private void loadToolbarOrderValues(PairsOrderData data) {
        try {

            updateAccounts();

            if (isChangeTicket()) {
                // The toolbar's change-order mode takes the first order message.
                pairsToolBar.setChangeOrderMode(true, (OEMessage) data.getOrderMessages().get(0));
                pairsToolBar.setLinked(0);      // turn off linked mode
                setReferenceIDFromMessage(data);
                setAccountFromMessage(data);
                // Change and target tickets fill in the account and clearing broker from the
                // existing order and then lock them. New tickets leave them editable.
                accountPanel.setAccountEnabled(false);

                if (FeatureData.useClearingBroker()) {
                    setClrBkrMessage(data);
                    clearingBkrPanel.setClrBkrEnabled(false);
                }
            }
            else if (isTargetTicket()) {
                pairsToolBar.setLinked(0);      // turn off linked mode
                pairsToolBar.setChangeOrderAccount(data.getPairsLegOrderData(0).getAccount().getAccountNumber());
                setReferenceIDFromMessage(data);
                setAccountFromMessage(data);
                accountPanel.setAccountEnabled(false);

                if (FeatureData.useClearingBroker()) {
                    setClrBkrMessage(data);
                    clearingBkrPanel.setClrBkrEnabled(false);
                }
            }
            else {
                setReferenceIDFromMessage(data);
                setAccountFromMessage(data);

                if (FeatureData.useClearingBroker()) {
                    setClrBkrMessage(data);
                }
            }
        }
        catch (Exception e) {
            error(e.getMessage(), e);
        }
    }

    private void loadSettlementTypeFromMessage(PairsOrderData data) {
        // Settlement types loaded from a message are locked before the values are set.
        settleTypePanel.setSettleTypeEnabled(false);

        setSettleTypeMessage(data);
    }

    private void setReferenceIDFromMessage(PairsOrderData data) {
        String refID1 = data.getPairsLegOrderData(0).getLegRefID();
        String refID2 = data.getPairsLegOrderData(1).getLegRefID();

        // Null IDs are passed on as they are, so a leg with no ID in the message sets the panel to
        // null.
        refIDPanel.setLeg1ReferenceID(refID1);
        refIDPanel.setLeg2ReferenceID(refID2);
    }

    /**
     * Does nothing when errors is null or empty. The header, if given, is followed by a blank
     * line, and each error is indented by six spaces.
     */
    public static void showErrors(Component parent, String title, String headerprompt, List<String> errors) {
        if (errors != null && !errors.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            if (headerprompt != null) {
                builder.append(headerprompt).append(" \n\n");
            }
            for (String error : errors) {
                builder.append("      ").append(error).append(" \n");
            }
            JOptionPane.showMessageDialog(parent, builder.toString(), title, JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Returns true when no strategy view exists. If the log has errors or warnings, the user sees
     * it. Any choice other than OK makes the result false. OK never turns a failed validation into
     * a pass.
     */
    public boolean validateAlgoStrategyFields(boolean isSetup) {
        AlgoStrategyViewPairsXml view = algoStrategyView;

        boolean valid = true;
        if (view != null) {
            AlgoLog log = new AlgoLog();
            TicketBridge bridge = new TicketBridge();
            bridge.setOrderSide(isSetup ? 1 : 2);

            valid = view.validate(log, bridge);
            if (log.hasErrors() || log.hasWarnings()) {
                int selection = AlgoLogDialog.showLog(getParent(), log);
                if (selection != JOptionPane.OK_OPTION) {
                    valid = false;
                }
            }
        }

        return valid;
    }

    private static JButton createButton(Action action, String qaName) {
        GridButton gridButton = new GridButton("");
        JButton button = gridButton.getComponent();

        button.setAction(action);
        // A trailing space is appended to the text the action supplies, the same spacing the
        // text-based overload below uses.
        button.setText(button.getText() + " ");

        button.setName(qaName);
        gridButton.usePanelBgToCalculateBorderColor(true);

        return button;
    }

    private static JButton createButton(String text, String qaName) {
        GridButton gridButton = new GridButton(text + " ");
        JButton button = gridButton.getComponent();
        button.setText(text + " ");

        button.setName(qaName);
        gridButton.usePanelBgToCalculateBorderColor(true);
        return button;
    }

    private class LoadPairSymbolAction extends AbstractAction {
        public LoadPairSymbolAction() {
            putValue(NAME, "Load Pair");
        }

        public void actionPerformed(ActionEvent e) {
            SelectMonitoredPairDialog dialog = new SelectMonitoredPairDialog(PairsTicket.this);
            if (dialog.okButtonClicked()) {
                MonitoredPair pair = dialog.getSelectedPair();

                loadFromMonitoredPairAction(pair, PairsViewParams.getDefaultTicketInstance());
            }
        }
    }

    private class SavePairSymbolAction extends AbstractAction {
        public SavePairSymbolAction() {
            putValue(NAME, "Save Pair");
        }

        public void actionPerformed(ActionEvent e) {
            // A pair that does not already exist is saved as a new pair.
            handleSavePair("Save Pair", !headerPanel.isExistingMPair());
        }
    }

    private class SaveAsPairSymbolAction extends AbstractAction {
        public SaveAsPairSymbolAction() {
            putValue(NAME, "Save Pair As...");
        }

        public void actionPerformed(ActionEvent e) {
            // For a pair that does not exist yet, "Save As" behaves like a first save and uses the
            // plain "Save Pair" prompt.
            if (!headerPanel.isExistingMPair()) {
                handleSavePair("Save Pair", true);
            }
            else {
                handleSavePair("Save Pair As...", true);
            }
        }
    }

    /**
     * The full pair is always built and validated first with the save-all settings. If that fails,
     * the errors are shown and no dialog opens.
     */
    private void handleSavePair(String prompt, boolean isAddNewPair) {
        MonitoredPair mpairAllSave = new MonitoredPair();
        if (validateAndSaveMPairData(mpairAllSave, mpairSaveAll)) {
            PairsSaveMPairDialog.Mode mode = isAddNewPair ? PairsSaveMPairDialog.Mode.SAVE_AS : PairsSaveMPairDialog.Mode.SAVE;

            String title = isAddNewPair ? "Save Monitored Pair Symbol As" : "Save Monitored Pair Symbol";
            // calculator mode: 1 = size ratio, 2 = notional value, 0 = otherwise, -1 = no calculator
            int calculatorMode = -1;
            // Size ratio is checked first, so it wins when both link options are set.
            if (prefs.isShowCalculator()) {
                if (prefs.isLinkLegsBySizeRatio()) {
                    calculatorMode = 1;
                }
                else if (prefs.isLinkLegsByNotionalValue()) {
                    calculatorMode = 2;
                }
                else {
                    calculatorMode = 0;
                }
            }

            PairsSaveMPairDialog dialog = new PairsSaveMPairDialog(this, mpairAllSave, algoStrategy, algoDestination,
                mode, calculatorMode, title, prompt);

            if (dialog.confirmSave()) {
                MonitoredPair mpairSave = mpairAllSave;
                // A partial save rebuilds a fresh pair with only the parts the user ticked. The
                // name is copied from the full pair because the partial settings do not carry it.
                if (!dialog.isSaveAll()) {
                    MonitoredPair mpairSavePartial = new MonitoredPair();
                    MPairSaveSettings settings = new  MPairSaveSettings();
                    settings.setSaveLegSize(dialog.isSaveLegSizes());
                    settings.setSaveLegValue(dialog.isSaveLegNotionalValues());
                    settings.setSaveLegOrderType(dialog.isSaveLegOrderTypes());
                    settings.setSaveAlgoParameters(dialog.isSaveAlgoParameters());

                    validateAndSaveMPairData(mpairSavePartial, settings);
                    mpairSavePartial.setName(mpairAllSave.getName());
                    mpairSave = mpairSavePartial;
                }
                // create a uuid on add; use original uuid on modify
                if (isAddNewPair) {
                    mpairSave.setUuid(UUID.randomUUID().toString());
                }
                else {
                    if (currentPair != null) {
                        mpairSave.setUuid(currentPair.getUuid());
                    }
                }

                dialog.dispose();
                MonitoredPairMgr.addOrUpdateMonitoredPair(mpairSave, hashCode());
                // The current pair is refreshed with every field, not just the ones chosen, and
                // then takes the saved pair's UUID and name.
                saveToMonitoredPair(currentPair, mpairSaveAll);
                currentPair.setUuid(mpairSave.getUuid());
                currentPair.setName(mpairSave.getName());
                headerPanel.updateAfterSaveAction(currentPair);

            }
        }
    }

    /**
     * Fills mpair from each panel in turn and stops at the first failure, while every leg is still
     * saved so all leg errors are collected. The calculator is included here but not in the order
     * path.
     */
    private boolean validateAndSaveMPairData(MonitoredPair mpair, MPairSaveSettings saveWhat) {
        List<String> errors = new ArrayList<>();
        boolean isValid = true;

        if (isValid) {
            isValid = headerPanel.saveToMonitoredPair(mpair, errors);
        }

        if (isValid) {
            for (LegInfo info : legList) {
                if (!info.saveToMonitoredPair(mpair, saveWhat, errors, true)) {
                    isValid = false;
                }
            }

            //  --- validate that the leg symbol's are not the same
            if (isValid) {
                SymbolData symbolData1 = mpair.getLegSymbolData(0);
                SymbolData symbolData2 = mpair.getLegSymbolData(1);
                if (symbolData1 != null && symbolData2 != null && symbolsEqual(symbolData1, symbolData2)) {
                    isValid = false;
                    errors.add("The two pairs symbols cannot be the same");
                }
            }
        }

        if (isValid) {
            isValid = basketInfo.saveToMonitoredPair(mpair, saveWhat, errors, true);
        }

        if (isValid) {
            isValid = pairsSizeCalculator.saveToMonitoredPair(mpair, saveWhat, errors, true);
        }

        if (isValid) {
            isValid = executeOrderPanel.saveToMonitoredPair(mpair, errors);
        }

        // Any error in the list rejects the pair, even when every step returned true.
        if (!isValid || !errors.isEmpty()) {
            showErrors(this, "Validate Errors", "Your Pair Symbol has the following error(s) that need to be corrected.", errors);
            return false;
        }

        return true;
    }

}
