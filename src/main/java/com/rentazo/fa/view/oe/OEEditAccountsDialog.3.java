package com.rentazo.fa.view.oe;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.common.ui.NTextField;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

/**
 * Dialog of account settings controls. It listens to its own controls through action and key
 * events, and receives account message events from the registry while its listeners are installed.
 */
public final class OEEditAccountsDialog extends NDialog implements ActionListener,
        KeyListener, OEMessageReceivedHandler<OEMessageReceivedEvent> {
    private JPanel jpShortingPanel;

    private final JCheckBox jcbAccountReadOnly = new JCheckBox(
            OEEditAccountsDialog.editUsersBundle.getString("OEAAU_ACCOUNT_READ_ONLY"));

    private final JComboBox<OEField> jcbTradingCompany = new JComboBox<>();

    private final JComboBox<String> jcbDefaultUser = new JComboBox<>();

    private final JComboBox<OEField> jcbMultiService = new JComboBox<>();

    private final FaoComboBox jcbFAOLocking = new FaoComboBox();

    private final NTextField jtfShortName = new NTextField();

    private final NTextField jtfSecondaryName = new NTextField();

    private final NTextField jtfTertiaryName = new NTextField();

    private final CmtaTextField jtfCmta = new CmtaTextField();

    /**
     * The three aggregation radio buttons work together with aggrCombo; using any of them marks
     * the dialog dirty.
     */
    private final JRadioButton jrbAggrNone = new JRadioButton("None");

    private final JRadioButton jrbAggrAcct = new JRadioButton(
            OEEditAccountsDialog.editUsersBundle.getString("OEAAU_AGGR_USE_ACCT"));

    private final JRadioButton jrbAggrUse = new JRadioButton(
            OEEditAccountsDialog.editUsersBundle.getString("OEAAU_AGGR_USE"));

    private final JComboBox<String> aggrCombo = new JComboBox<>();

    private final JCheckBox jcbTpas = new JCheckBox(
            OEEditAccountsDialog.editUsersBundle.getString("OEAAU_TPAS_ACCT"));

    private final NTextField jtfTpas = new NTextField();

    /**
     * Each limit check box pairs with the NumberField of the same name below; both are hooked to
     * the dirty listeners, so toggling the box or typing a value counts as an edit.
     */
    private final JCheckBox jcbMaxPostions = new JCheckBox(
            OEEditAccountsDialog.editUsersBundle.getString("OEAAU_MAX_HELD_POS_STRING"));

    private final JCheckBox jcbMaxShares = new JCheckBox(
            OEEditAccountsDialog.editUsersBundle.getString("OEAAU_MAX_NUM_SHARES_STRING"));

    private final JCheckBox jcbMaxContracts = new JCheckBox(
            OEEditAccountsDialog.editAccountsBundle.getString("OECA_MaxContractsPerTrade"));

    private final JCheckBox jcbMaxDollars = new JCheckBox(
            OEEditAccountsDialog.theStringBundle.getString("OECA_MaxDollarInPosString"));

    private final NumberField jtfMaxPostions = new NumberField();

    private final NumberField jtfMaxShares = new NumberField();

    private final NumberField jtfMaxDollars = new NumberField();

    private final NumberField jtfMaxContracts = new NumberField();

    private final NumberField jtfMaxAlgoGen = new NumberField();

    /**
     * Paired with jtfAccountDailyReset; the box and the value are hooked up separately, one by
     * action and one by key events.
     */
    private final JCheckBox jcbAccountDailyReset = new JCheckBox(
            OEEditAccountsDialog.theStringBundle.getString("OECA_ResetDailyString"));

    private final NumberField jtfCurrentEquity = new NumberField();

    private final NumberField jtfIntradayBP = new NumberField();

    private final NumberField jtfOpeningBalance = new NumberField();

    private final NumberField jtfBeginningOfYear = new NumberField();

    private final NumberField jtfBeginningOfMonth = new NumberField();

    private final NumberField jtfBeginningOfWeek = new NumberField();

    private final NumberField jtfBeginningOfDay = new NumberField();

    private final NumberField jtfAccountDailyReset = new NumberField();

    private final JCheckBox jcbAccountDisabled = new JCheckBox(
            OEEditAccountsDialog.editUsersBundle.getString("OEAAU_ACCOUNT_DISABLED"));

    private final NTextField jtfAcctName = new NTextField();

    private final JCheckBox jcbDayTrading = new JCheckBox(
            OEEditAccountsDialog.editUsersBundle.getString("OEAAU_DAY_TRADING"));

    private final JCheckBox jcbCash = new JCheckBox(
            OEEditAccountsDialog.editUsersBundle.getString("OEAAU_CASH"));

    private final JCheckBox jcbInstitutional = new JCheckBox(
            OEEditAccountsDialog.editUsersBundle.getString("OEAAU_INSTITUTIONAL"));

    private final JCheckBox jcbMargin = new JCheckBox(
            OEEditAccountsDialog.editUsersBundle.getString("OEAAU_MARGIN"));

    private final JCheckBox jcbDVPAccount = new JCheckBox(
            OEEditAccountsDialog.editUsersBundle.getString("OEAAU_DVP_ACCOUNT"));

    private final JCheckBox jcbShort = new JCheckBox(
            OEEditAccountsDialog.editUsersBundle.getString("OEAAU_SHORT"));

    private final JCheckBox jcbUnrestrictedShort = new JCheckBox(
            OEEditAccountsDialog.editUsersBundle.getString("OEAAU_UNRESTRICTED_SHORTING"));

    private final JCheckBox jcbCalcProfitRefID = new JCheckBox(
            OEEditAccountsDialog.editUsersBundle.getString("OEAAU_PROFIT_BY_REFID"));

    private final JCheckBox jcbReconcileToRentazo = new JCheckBox(
            OEEditAccountsDialog.editUsersBundle.getString("OEAAU_RECONCILE_TO_RENTAZO"));

    /**
     * Transient, so it is null after deserialization. It is also not final: whatever it holds when
     * installListeners runs is what gets attached, and uninstallListeners removes only that same
     * value.
     */
    private transient ActionListener alSetDirty;

    @SuppressWarnings("MagicNumber")
    private JPanel getShortingTab() {
        final JPanel shortInfoTab = new JPanel();
        shortInfoTab.setLayout(new BorderLayout());
        shortInfoTab.add(getShortingTopPanel(), BorderLayout.NORTH);
        shortInfoTab.add(getPrimeBrokerPanel(), BorderLayout.CENTER);

        final JScrollPane scrollPane = new JScrollPane();
        // An empty title gives the scroll pane the standard titled border with no visible text.
        scrollPane.setBorder(ViewDefaults.getTitleBorder(""));
        scrollPane.getViewport().add(shortInfoTab);
        // Each call puts a new outer panel in jpShortingPanel; a panel returned earlier stays
        // wherever it was added but the field no longer refers to it.
        jpShortingPanel = new JPanel();
        // Gaps of 5 pixels horizontally and 3 vertically; with only the scroll pane added, in
        // CENTER by default, there is no neighbouring component for them to separate.
        jpShortingPanel.setLayout(new BorderLayout(5, 3));
        jpShortingPanel.add(scrollPane);
        return jpShortingPanel;
    }

    /**
     * Non-fair reentrant lock shared by installListeners and uninstallListeners. Reentrancy lets
     * either one run from code that already holds it on the same thread.
     */
    private final Lock lock = new ReentrantLock(false);

    /**
     * Hooks every editable control to the dirty-marking listeners and registers for account
     * message events, all under the lock, so this cannot interleave with uninstallListeners on
     * another thread. Swing listener lists keep duplicates, so calling this twice without an
     * uninstall in between makes each edit notify the dirty listener twice.
     */
    private void installListeners() {
        lock.lock();
        try {
            // A new listener object is built on every call and kept in messageListener; that
            // object is what goes into the registry below.
            messageListener = OEMessageReceivedListener.newListener(this, this);
            EventRegistry.addListener("OEMessageReceivedEvent", messageListener);

            jcbAccountDisabled.addActionListener(alSetDirty);
            jcbAccountReadOnly.addActionListener(alSetDirty);

            // Text fields report edits through key events, so typing marks the dialog dirty; check
            // boxes, combo boxes and radio buttons report through action events instead.
            jtfAcctName.addKeyListener(kaSetDirty);
            jtfShortName.addKeyListener(kaSetDirty);
            jtfSecondaryName.addKeyListener(kaSetDirty);
            jtfTertiaryName.addKeyListener(kaSetDirty);
            jtfCmta.addKeyListener(kaSetDirty);

            jcbTradingCompany.addActionListener(alSetDirty);
            jcbDefaultUser.addActionListener(alSetDirty);
            jcbMultiService.addActionListener(alSetDirty);
            jcbFAOLocking.addActionListener(alSetDirty);
            aggrCombo.addActionListener(alSetDirty);
            jrbAggrNone.addActionListener(alSetDirty);
            jrbAggrAcct.addActionListener(alSetDirty);
            jrbAggrUse.addActionListener(alSetDirty);

            jtfTpas.addKeyListener(kaSetDirty);
            jcbTpas.addActionListener(alSetDirty);

            jcbCash.addActionListener(alSetDirty);
            jcbMargin.addActionListener(alSetDirty);
            jcbShort.addActionListener(alSetDirty);
            jcbUnrestrictedShort.addActionListener(alSetDirty);
            jcbAllowShortOverride.addActionListener(alSetDirty);

            jcbCalcProfitRefID.addActionListener(alSetDirty);
            jcbAllowSellnoPosition.addActionListener(alSetDirty);
            jcbFirm.addActionListener(alSetDirty);

            jcbSoftDollar.addActionListener(alSetDirty);
            jcbRejectNoTarget.addActionListener(alSetDirty);
            jcbAllowTargetOverfill.addActionListener(alSetDirty);

            jcbTargetNotHeld.addActionListener(alSetDirty);
            jcbUseNewPortfolio.addActionListener(alSetDirty);
            jcbRejectDuplicateRefID.addActionListener(alSetDirty);
            jcbDoTargetCompliance.addActionListener(alSetDirty);

            jcbDayTrading.addActionListener(alSetDirty);
            jcbInstitutional.addActionListener(alSetDirty);
            jcbDVPAccount.addActionListener(alSetDirty);
            jcbTAPSAccount.addActionListener(alSetDirty);
            jcbRequireShortIdentifier.addActionListener(alSetDirty);
            jcbReconcileToRentazo.addActionListener(alSetDirty);
            jcbDoDetailedAllocation.addActionListener(alSetDirty);
            jcbClearPositionsNightly.addActionListener(alSetDirty);
            jcbDisableAutoCxlReplace.addActionListener(alSetDirty);

            jcbReverseSymbolRestrictions.addActionListener(alSetDirty);
            jcbArchiveCanceledOrders.addActionListener(alSetDirty);
            jcbRestricted.addActionListener(alSetDirty);
            jcbRestrictPrice.addActionListener(alSetDirty);

            jtfIntradayBP.addKeyListener(kaSetDirty);
            jtfBeginningOfDay.addKeyListener(kaSetDirty);
            jtfBeginningOfWeek.addKeyListener(kaSetDirty);
            jtfBeginningOfMonth.addKeyListener(kaSetDirty);
            jtfBeginningOfYear.addKeyListener(kaSetDirty);
            jtfOpeningBalance.addKeyListener(kaSetDirty);
            jtfCurrentEquity.addKeyListener(kaSetDirty);

            jcbAccountDailyReset.addActionListener(alSetDirty);
            jtfAccountDailyReset.addKeyListener(kaSetDirty);

            jcbDoNotReject.addActionListener(alSetDirty);
            jtfMaxAlgoGen.addKeyListener(kaSetDirty);
            jcbMaxContracts.addActionListener(alSetDirty);
            jtfMaxContracts.addKeyListener(kaSetDirty);
            jcbMaxDollars.addActionListener(alSetDirty);
            jtfMaxDollars.addKeyListener(kaSetDirty);
            jcbMaxShares.addActionListener(alSetDirty);
            jtfMaxShares.addKeyListener(kaSetDirty);
            jcbMaxPostions.addActionListener(alSetDirty);
            jtfMaxPostions.addKeyListener(kaSetDirty);
            jtfTargetOverfill.addKeyListener(kaSetDirty);
            jcbMinCommission.addActionListener(alSetDirty);
            jtfMinCommission.addKeyListener(kaSetDirty);
            jtfAccountECNFeeCentsPerShare.addKeyListener(kaSetDirty);
            jcbECNFeeCentsPerShare.addActionListener(alSetDirty);
            jcbUseECNFee.addActionListener(alSetDirty);
            jcbHideHazy.addActionListener(alSetDirty);
            jcbRealTimeAlloc.addActionListener(alSetDirty);
            jcbAllowEdit.addActionListener(alSetDirty);
            jcbOnePerSymbolSideDay.addActionListener(alSetDirty);
            jcbAllowDynCommission.addActionListener(alSetDirty);
            jrbCentsPerShare.addActionListener(alSetDirty);
            jcbCentsPerShare.addActionListener(alSetDirty);
            jtfCentsPerShare.addKeyListener(kaSetDirty);
            jrbFlatFee.addActionListener(alSetDirty);
            jcbFlatFee.addActionListener(alSetDirty);
            jtfFlatFee.addKeyListener(kaSetDirty);

            jtfShortLocateCompany.addKeyListener(kaSetDirty);
            jtfShortLocateFirm.addKeyListener(kaSetDirty);
            jcbAllocationType.addActionListener(alSetDirty);

            jcbNewOatsAccountType.addActionListener(alSetDirty);
            jtfWholesaleAccountMPID.addActionListener(alSetDirty);
            jcbOatsDeskType.addActionListener(alSetDirty);
            jtfOatsDeskID.addActionListener(alSetDirty);
            jcbOatsReceivingDept.addActionListener(alSetDirty);
            jcbOatsMemberFirm.addActionListener(alSetDirty);
            jcbOatsReceiveFromBroker.addActionListener(alSetDirty);

            // These attach to each list's selection model rather than to the list, so replacing a
            // selection model after this runs leaves the listener on the old model.
            jlExchanges.getSelectionModel().addListSelectionListener(exchangeListener);
            jlPrimeBrokers.getSelectionModel().addListSelectionListener(brokerListener);
            jlSsxReasons.getSelectionModel().addListSelectionListener(ssxListener);

        } finally {

            // Unlocking comes first so the log call runs outside the lock, and the message is
            // printed even when a registration above threw.
            lock.unlock();
            StringOut.println("OEEditAccount: installListeners from thread "
                              + Thread.currentThread().getId());

        }

    }

    /**
     * Detaches what installListeners attached, using whatever alSetDirty, kaSetDirty and the three
     * selection listeners hold now. If any of those fields was reassigned in between, the removes
     * miss and the earlier instances stay attached to the components.
     */
    private void uninstallListeners() {
        // Logged before taking the lock, so the message appears even while this call waits for the
        // lock held by another thread.
        StringOut.println("OEEditAccount: uninstallListeners from thread "
                          + Thread.currentThread().getId());
        lock.lock();
        try {
            EventRegistry.removeListener("OEMessageReceivedEvent", this);
            jtfShortName.removeKeyListener(kaSetDirty);
            jtfSecondaryName.removeKeyListener(kaSetDirty);
            jtfTertiaryName.removeKeyListener(kaSetDirty);
            jtfCmta.removeKeyListener(kaSetDirty);

            jcbTradingCompany.removeActionListener(alSetDirty);
            jcbDefaultUser.removeActionListener(alSetDirty);
            jcbMultiService.removeActionListener(alSetDirty);
            jcbFAOLocking.removeActionListener(alSetDirty);
            aggrCombo.removeActionListener(alSetDirty);
            jrbAggrNone.removeActionListener(alSetDirty);
            jrbAggrAcct.removeActionListener(alSetDirty);
            jrbAggrUse.removeActionListener(alSetDirty);

            jtfTpas.removeKeyListener(kaSetDirty);
            jcbTpas.removeActionListener(alSetDirty);

            jcbAccountDisabled.removeActionListener(alSetDirty);
            jcbAccountReadOnly.removeActionListener(alSetDirty);
            jtfAcctName.removeKeyListener(kaSetDirty);
            jcbDayTrading.removeActionListener(alSetDirty);
            jcbCash.removeActionListener(alSetDirty);
            jcbInstitutional.removeActionListener(alSetDirty);
            jcbMargin.removeActionListener(alSetDirty);
            jcbDVPAccount.removeActionListener(alSetDirty);
            jcbShort.removeActionListener(alSetDirty);
            jcbUnrestrictedShort.removeActionListener(alSetDirty);

            jcbCalcProfitRefID.removeActionListener(alSetDirty);

            jcbAllowSellnoPosition.removeActionListener(alSetDirty);
            jcbReconcileToRentazo.removeActionListener(alSetDirty);
            jcbAllowShortOverride.removeActionListener(alSetDirty);
            jcbTAPSAccount.removeActionListener(alSetDirty);
            jcbClearPositionsNightly.removeActionListener(alSetDirty);
            jcbDoDetailedAllocation.removeActionListener(alSetDirty);
            jcbFirm.removeActionListener(alSetDirty);
            jcbSoftDollar.removeActionListener(alSetDirty);
            jcbDisableAutoCxlReplace.removeActionListener(alSetDirty);
            jcbRejectNoTarget.removeActionListener(alSetDirty);
            jcbAllowTargetOverfill.removeActionListener(alSetDirty);
            jcbReverseSymbolRestrictions.removeActionListener(alSetDirty);
            jcbTargetNotHeld.removeActionListener(alSetDirty);
            jcbRequireShortIdentifier.removeActionListener(alSetDirty);
            jcbArchiveCanceledOrders.removeActionListener(alSetDirty);
            jcbUseNewPortfolio.removeActionListener(alSetDirty);
            jcbRestricted.removeActionListener(alSetDirty);
            jcbRestrictPrice.removeActionListener(alSetDirty);
            jcbRejectDuplicateRefID.removeActionListener(alSetDirty);
            jcbDoTargetCompliance.removeActionListener(alSetDirty);
            jcbDoNotReject.removeActionListener(alSetDirty);

            jtfIntradayBP.removeKeyListener(kaSetDirty);

            jcbAccountDailyReset.removeActionListener(alSetDirty);
            jtfAccountDailyReset.removeKeyListener(kaSetDirty);

            jtfOpeningBalance.removeKeyListener(kaSetDirty);
            jtfBeginningOfYear.removeKeyListener(kaSetDirty);
            jtfBeginningOfMonth.removeKeyListener(kaSetDirty);
            jtfBeginningOfWeek.removeKeyListener(kaSetDirty);
            jtfBeginningOfDay.removeKeyListener(kaSetDirty);
            jtfCurrentEquity.removeKeyListener(kaSetDirty);

            jtfMaxAlgoGen.removeKeyListener(kaSetDirty);
            jcbMaxContracts.removeActionListener(alSetDirty);
            jtfMaxContracts.removeKeyListener(kaSetDirty);
            jcbMaxDollars.removeActionListener(alSetDirty);
            jtfMaxDollars.removeKeyListener(kaSetDirty);
            jcbMaxShares.removeActionListener(alSetDirty);
            jtfMaxShares.removeKeyListener(kaSetDirty);
            jcbMaxPostions.removeActionListener(alSetDirty);
            jtfMaxPostions.removeKeyListener(kaSetDirty);
            jtfTargetOverfill.removeKeyListener(kaSetDirty);
            jcbMinCommission.removeActionListener(alSetDirty);
            jtfMinCommission.removeKeyListener(kaSetDirty);
            jtfAccountECNFeeCentsPerShare.removeKeyListener(kaSetDirty);
            jcbECNFeeCentsPerShare.removeActionListener(alSetDirty);
            jcbUseECNFee.removeActionListener(alSetDirty);
            jcbHideHazy.removeActionListener(alSetDirty);
            jcbRealTimeAlloc.removeActionListener(alSetDirty);
            jcbAllowEdit.removeActionListener(alSetDirty);
            jcbOnePerSymbolSideDay.removeActionListener(alSetDirty);
            jcbAllowDynCommission.removeActionListener(alSetDirty);
            jrbCentsPerShare.removeActionListener(alSetDirty);
            jcbCentsPerShare.removeActionListener(alSetDirty);
            jtfCentsPerShare.removeKeyListener(kaSetDirty);
            jrbFlatFee.removeActionListener(alSetDirty);
            jcbFlatFee.removeActionListener(alSetDirty);
            jtfFlatFee.removeKeyListener(kaSetDirty);

            jtfShortLocateCompany.removeKeyListener(kaSetDirty);
            jtfShortLocateFirm.removeKeyListener(kaSetDirty);
            jcbAllocationType.removeActionListener(alSetDirty);

            jcbNewOatsAccountType.removeActionListener(alSetDirty);
            jtfWholesaleAccountMPID.removeActionListener(alSetDirty);
            jcbOatsDeskType.removeActionListener(alSetDirty);
            jtfOatsDeskID.removeActionListener(alSetDirty);
            jcbOatsReceivingDept.removeActionListener(alSetDirty);
            jcbOatsMemberFirm.removeActionListener(alSetDirty);
            jcbOatsReceiveFromBroker.removeActionListener(alSetDirty);

            jlExchanges.getSelectionModel().removeListSelectionListener(exchangeListener);
            jlPrimeBrokers.getSelectionModel().removeListSelectionListener(brokerListener);
            jlSsxReasons.getSelectionModel().removeListSelectionListener(ssxListener);

        } finally {
            lock.unlock();
        }
    }

    /**
     * Reads a flag from the account message. Returns false when the field is absent or is not a
     * boolean field, so a missing flag and an explicit false look the same. account must not be
     * null.
     */
    private static boolean getMsgAcctBoolean(final OEMessageAccount account, final int msgId) {
        boolean retval = false;
        OEField field = account.findField(msgId);
        if (field instanceof OEFieldBoolean) {
            retval = ((OEFieldBoolean) field).getBoolean();
        }

        return retval;

    }

    /**
     * Same lookup for text. Returns an empty string when the field is absent or is not a string
     * field, so a missing field and an empty one look the same to callers.
     */
    private static String getMsgAcctString(final OEMessageAccount account, final int msgId) {
        String retval = "";
        OEField field = account.findField(msgId);
        if (field instanceof OEFieldString) {
            retval = ((OEFieldString) field).getString();
        }

        return retval;

    }

}
