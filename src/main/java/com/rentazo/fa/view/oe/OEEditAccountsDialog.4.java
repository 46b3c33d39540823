package com.rentazo.fa.view.oe;
import com.rentazo.fa.data.oe.OEAccountCommission;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.NTextField;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.text.ParseException;
import java.util.Iterator;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.text.Position;

public final class OEEditAccountsDialog extends NDialog implements ActionListener, KeyListener,
        OEMessageReceivedHandler<OEMessageReceivedEvent> {
    private static final String INSTITUTIONAL_OPTION = OEEditAccountsDialog.theStringBundle.getString(
            "OECA_InstitutionalString");
    private static final String COMBINED_OPTION = OEEditAccountsDialog.theStringBundle.getString("OECA_CombinedString");
    private static final String EMPLOYEE_OPTION = OEEditAccountsDialog.theStringBundle.getString("OECA_EmployeeString");
    private static final String INDIVIDUAL_OPTION = OEEditAccountsDialog.theStringBundle.getString(
            "OECA_IndividualString");
    private static final String PROPRIETARY_OPTION = OEEditAccountsDialog.theStringBundle.getString(
            "OECA_ProprietaryString");
    private static final String UNKNOWN_OPTION = OEEditAccountsDialog.theStringBundle.getString("OECA_UnknownString");
    private static final String ERROR_OPTION = OEEditAccountsDialog.theStringBundle.getString("OECA_ErrorString");
    private static final String NONE_STRING = OEEditAccountsDialog.editUsersBundle.getString(
            "OEAAU_ALLOCATION_TYPE_NONE");
    private static final String AUTO_STRING = OEEditAccountsDialog.editUsersBundle.getString(
            "OEAAU_ALLOCATION_TYPE_AUTO");
    private static final String SELF_STRING = OEEditAccountsDialog.editUsersBundle.getString(
            "OEAAU_ALLOCATION_TYPE_SELF");
    private static final String CALL_STRING = OEEditAccountsDialog.editUsersBundle.getString(
            "OEAAU_ALLOCATION_TYPE_CALL");

    private JPanel jpAccountFields = new JPanel();

    private final JCheckBox jcbAccountReadOnly = new JCheckBox(OEEditAccountsDialog.editUsersBundle.getString(
            "OEAAU_ACCOUNT_READ_ONLY"));
    private final JComboBox<OEField> jcbCompany = new JComboBox<>();
    private final JComboBox<OEField> jcbTradingCompany = new JComboBox<>();
    private final JComboBox<String> jcbDefaultUser = new JComboBox<>();
    private final JComboBox<OEField> jcbMultiService = new JComboBox<>();
    private final FaoComboBox jcbFAOLocking = new FaoComboBox();
    private final NTextField jtfShortName = new NTextField();
    private final NTextField jtfSecondaryName = new NTextField();
    private final NTextField jtfTertiaryName = new NTextField();
    private final CmtaTextField jtfCmta = new CmtaTextField();
    private final JCheckBox jcbTpas = new JCheckBox(OEEditAccountsDialog.editUsersBundle.getString("OEAAU_TPAS_ACCT"));
    private final NTextField jtfTpas = new NTextField();
    private final JCheckBox jcbMaxPostions = new JCheckBox(OEEditAccountsDialog.editUsersBundle.getString(
            "OEAAU_MAX_HELD_POS_STRING"));
    private final JCheckBox jcbMaxShares = new JCheckBox(OEEditAccountsDialog.editUsersBundle.getString(
            "OEAAU_MAX_NUM_SHARES_STRING"));
    private final JCheckBox jcbMaxContracts = new JCheckBox(OEEditAccountsDialog.editAccountsBundle.getString(
            "OECA_MaxContractsPerTrade"));
    private final JCheckBox jcbMaxDollars = new JCheckBox(OEEditAccountsDialog.theStringBundle.getString(
            "OECA_MaxDollarInPosString"));
    private final NumberField jtfMaxPostions = new NumberField();
    private final NumberField jtfMaxShares = new NumberField();
    private final NumberField jtfMaxDollars = new NumberField();
    private final NumberField jtfMaxContracts = new NumberField();
    private final NumberField jtfMaxAlgoGen = new NumberField();
    private final JCheckBox jcbAccountDailyReset = new JCheckBox(OEEditAccountsDialog.theStringBundle.getString(
            "OECA_ResetDailyString"));
    private final NumberField jtfCurrentEquity = new NumberField();
    private final NumberField jtfIntradayBP = new NumberField();
    private final NumberField jtfOpeningBalance = new NumberField();
    private final NumberField jtfBeginningOfYear = new NumberField();
    private final NumberField jtfBeginningOfMonth = new NumberField();
    private final NumberField jtfBeginningOfWeek = new NumberField();
    private final NumberField jtfBeginningOfDay = new NumberField();
    private final NumberField jtfAccountDailyReset = new NumberField();
    private final JCheckBox jcbAccountDisabled = new JCheckBox(OEEditAccountsDialog.editUsersBundle.getString(
            "OEAAU_ACCOUNT_DISABLED"));
    private final NTextField jtfAcctName = new NTextField();
    private final JCheckBox jcbDayTrading = new JCheckBox(OEEditAccountsDialog.editUsersBundle.getString("OEAAU_DAY_TRADING"));
    private final JCheckBox jcbCash = new JCheckBox(OEEditAccountsDialog.editUsersBundle.getString("OEAAU_CASH"));

    private final NumberField jtfCentsPerShare = new NumberField();
    private final NumberField jtfFlatFee = new NumberField();

    /**
     * Fills a NumberField from a double or long field. Any other type, or no field, blanks the
     * text. commitEdit can throw ParseException, which the caller's catch absorbs.
     */
    private static void setNumberFieldValue(final NumberField nf,
                                            final OEMessageAccount account,
                                            final int msgId) throws ParseException {
        final OEField field = account.findField(msgId);
        if (field instanceof OEFieldDouble) {
            nf.setValue(((OEFieldDouble)field).getDouble());
            nf.commitEdit();
        } else if (field instanceof OEFieldLong) {
            nf.setValue(((OEFieldLong)field).getInteger());
            nf.commitEdit();
        } else {
            nf.setText("");
        }
    }

    /**
     * Accepts only double fields and goes through String.valueOf. For example, 0.5 shows as "0.5",
     * while 10000000.0 shows as "1.0E7". Long fields are blanked.
     */
    private static void setNumberFieldText(final NumberField nf,
                                           final OEMessageAccount account,
                                           final int msgId) throws ParseException {
        OEField field = account.findField(msgId);
        if (field instanceof OEFieldDouble) {
            final double dvalue = ((OEFieldDouble)field).getDouble();
            nf.setText(String.valueOf(dvalue));
            nf.commitEdit();
        } else {
            nf.setText("");
        }
    }

    /**
     * Treats msgId as a bit mask, and every bit in it must be set in flag. For example, flag 12288
     * (4096 + 8192) ticks the 4096 and 8192 boxes but not the 16384 one.
     */
    private static void setCheckBoxFromFlag(final JCheckBox cb,
                                            final int flag,
                                            final int msgId) {
        cb.setSelected((flag & msgId) == msgId);
    }

    /**
     * Copies every account value into the widgets. A null account leaves the widgets untouched and
     * only clears the dirty flag. Any exception is printed and stops the load at that point.
     */
    private void updateComponents(final OEMessageAccount inp_account) throws Exception {
        OEField field;
        if (inp_account != null) {
            try {
                // Stored before any reads, because everything below reads this.account rather than
                // the parameter.
                this.account = inp_account;
                final String name = inp_account.getAccountName();
                this.jtfAcctName.setText(name);
                this.jpAccountFields.invalidate();
                this.jpAccountFields.validate();
                ViewUtil.setEnabledComponent(this.jpAccountFields, true);
                // Done after the panel-wide enable so the account name stays read-only.
                ViewUtil.setEnabledComponent(this.jtfAcctName, false);
                this.jcbShort.setSelected(this.account.isTypeShort());
                this.jcbCash.setSelected(this.account.isTypeCash());
                this.jcbMargin.setSelected(this.account.isTypeMargin());
                this.jcbInstitutional.setSelected(this.account.isTypeInstitutional());
                this.jcbAccountDisabled.setSelected(this.account.isTypeDisabled());
                this.jcbDVPAccount.setSelected(this.account.isTypeDVP());
                this.jcbDayTrading.setSelected(this.account.isTypeDayTrading());
                this.jcbRestricted.setSelected(this.account.isTypeRestricted());
                this.jcbRestrictPrice.setSelected(this.account.isTypeTargetPriceRestricted());
                this.jcbUnrestrictedShort.setSelected(this.account.isTypeUnrestrictedShort());
                // isAType and isType test two separate flag sets. The same numbers (16, 524288,
                // 536870912, 67108864, 134217728, 1073741824) appear in both with different
                // meanings, so a check cannot be moved from one call to the other.
                this.jcbDoNotReject.setSelected(this.account.isAType(524288));
                this.jcbAllowShortOverride.setSelected(this.account.isAType(536870912));
                this.jcbTAPSAccount.setSelected(this.account.isAType(67108864));
                this.jcbDoDetailedAllocation.setSelected(this.account.isAType(268435456));
                this.jcbRejectNoTarget.setSelected(this.account.isAType(1073741824));
                this.jcbAllowTargetOverfill.setSelected(this.account.isAType(16));
                this.jcbOatsMemberFirm.setSelected(this.account.isAType(134217728));
                this.jcbRealTimeAlloc.setSelected(this.account.isAType(64));
                this.jcbCalcProfitRefID.setSelected(this.account.isType(16));
                this.jcbAllowSellnoPosition.setSelected(this.account.isType(524288));
                this.jcbReverseSymbolRestrictions.setSelected(this.account.isType(536870912));
                this.jcbTargetNotHeld.setSelected(this.account.isType(134217728));
                this.jcbRequireShortIdentifier.setSelected(this.account.isType(33554432));
                this.jcbArchiveCanceledOrders.setSelected(this.account.isType(67108864));
                this.jcbUseNewPortfolio.setSelected(this.account.isType(1073741824));
                this.jcbFirm.setSelected(this.account.isType(8388608));
                this.jcbAccountReadOnly.setSelected(this.account.isType(1048576));
                this.jcbDisableAutoCxlReplace.setSelected(this.account.isType(4194304));
                this.jcbAllowDynCommission.setSelected(this.account.isType(16777216));
                this.jcbRejectDuplicateRefID.setSelected(this.account.isType(2097152));
                this.jtfShortName.setText(this.account.getDisplayName());
                this.jtfSecondaryName.setText(this.account.getSecondaryName());
                this.jtfTertiaryName.setText(this.account.getTertiaryName());
                this.jcbDoTargetCompliance.setSelected(OEEditAccountsDialog.getMsgAcctBoolean(
                        this.account,
                        14136));
                this.jcbSoftDollar.setSelected(OEEditAccountsDialog.getMsgAcctBoolean(this.account, 14117));
                this.jcbClearPositionsNightly.setSelected(OEEditAccountsDialog.getMsgAcctBoolean(
                        this.account,
                        14114));
                this.jtfExceptionReportRecipients.setText(OEEditAccountsDialog.getMsgAcctString(
                        this.account,
                        14094));
                this.jtfShortLocateCompany.setText(OEEditAccountsDialog.getMsgAcctString(this.account, 459));
                this.jtfShortLocateFirm.setText(OEEditAccountsDialog.getMsgAcctString(this.account, 460));
                this.jtfTargetOverfill.setText(OEEditAccountsDialog.getMsgAcctString(this.account, 14115));
                this.jcbExceptionReport.setSelected(false);
                if (this.account.isType(256)) {
                    // doClick rather than setSelected so the box's action listeners run and
                    // dependent controls follow the flag. doClick toggles, so the box is cleared
                    // just above; otherwise a box left ticked from the previous account would be
                    // unticked here.
                    this.jcbExceptionReport.doClick();
                }
                String key;
                field = this.account.findField(14138);
                if (field instanceof OEFieldString) {

                    final OEFieldString fieldString = (OEFieldString)field;
                    // The letter is matched case-insensitively, so "c" and "C" both select the
                    // combined option. Any other letter, or a missing field, falls back to
                    // institutional and marks the dialog dirty.
                    if (fieldString.getDisplayString().compareToIgnoreCase("C") == 0) {
                        this.jcbNewOatsAccountType.setSelectedItem(OEEditAccountsDialog.COMBINED_OPTION);
                    } else if (fieldString.getDisplayString().compareToIgnoreCase("E") == 0) {
                        this.jcbNewOatsAccountType.setSelectedItem(OEEditAccountsDialog.EMPLOYEE_OPTION);
                    } else if (fieldString.getDisplayString().compareToIgnoreCase("X") == 0) {
                        this.jcbNewOatsAccountType.setSelectedItem(OEEditAccountsDialog.ERROR_OPTION);
                    } else if (fieldString.getDisplayString().compareToIgnoreCase("I") == 0) {
                        this.jcbNewOatsAccountType.setSelectedItem(OEEditAccountsDialog.INDIVIDUAL_OPTION);
                    } else if (fieldString.getDisplayString().compareToIgnoreCase("A") == 0) {
                        this.jcbNewOatsAccountType.setSelectedItem(OEEditAccountsDialog.INSTITUTIONAL_OPTION);
                    } else if (fieldString.getDisplayString().compareToIgnoreCase("P") == 0) {
                        this.jcbNewOatsAccountType.setSelectedItem(OEEditAccountsDialog.PROPRIETARY_OPTION);
                    } else if (fieldString.getDisplayString().compareToIgnoreCase("U") == 0) {
                        this.jcbNewOatsAccountType.setSelectedItem(OEEditAccountsDialog.UNKNOWN_OPTION);
                    } else {
                        this.jcbNewOatsAccountType.setSelectedItem(OEEditAccountsDialog.INSTITUTIONAL_OPTION);
                        this.setDirty(true);
                    }
                } else {
                    this.jcbNewOatsAccountType.setSelectedItem(OEEditAccountsDialog.INSTITUTIONAL_OPTION);
                    this.setDirty(true);
                }
                this.jtfWholesaleAccountMPID.setText("");
                field = this.account.findField(14105);
                if (field instanceof OEFieldString) {

                    final OEFieldString fieldString = (OEFieldString)field;
                    this.jtfWholesaleAccountMPID.setText(fieldString.getDisplayString());
                }
                this.jcbOatsReceiveFromBroker.setSelected(false);
                final String wholeSaleAccountMPIDString = this.jtfWholesaleAccountMPID.getText();
                if ((wholeSaleAccountMPIDString != null) && !wholeSaleAccountMPIDString.isEmpty()) {
                    // Ticked through doClick so its listeners fire, and only when the MPID text is
                    // non-empty. The text was reset to "" above, so an account without the field
                    // does not inherit the previous account's MPID or tick.
                    this.jcbOatsReceiveFromBroker.doClick();
                }
                field = this.account.findField(14128);
                if (field instanceof OEFieldString) {

                    final OEFieldString fieldString = (OEFieldString)field;
                    key = fieldString.getDisplayString();
                    this.jtfOatsDeskID.setText(key);
                }

                field = this.account.findField(14129);
                if (field instanceof OEFieldString) {

                    final OEFieldString fieldString = (OEFieldString)field;
                    key = fieldString.getDisplayString();
                    this.jcbOatsDeskType.setSelectedItem(key);
                }
                field = this.account.findField(14137);
                if (field instanceof OEFieldString) {

                    final OEFieldString fieldString = (OEFieldString)field;

                    key = fieldString.getDisplayString();
                    this.jcbOatsReceivingDept.setSelectedItem(key);

                }
                field = this.account.findField(14116);
                if (field instanceof OEFieldString) {

                    final OEFieldString fieldString = (OEFieldString)field;
                    key = fieldString.getDisplayString();
                    // Unlike the letter codes above, these are case-sensitive exact matches, and
                    // any other string selects none. When the field is absent the combo keeps its
                    // current selection.
                    if ("Auto".equals(key)) {
                        this.jcbAllocationType.setSelectedItem(OEEditAccountsDialog.AUTO_STRING);
                    } else if ("Call".equals(key)) {
                        this.jcbAllocationType.setSelectedItem(OEEditAccountsDialog.CALL_STRING);
                    } else if ("Self".equals(key)) {
                        this.jcbAllocationType.setSelectedItem(OEEditAccountsDialog.SELF_STRING);
                    } else {
                        this.jcbAllocationType.setSelectedItem(OEEditAccountsDialog.NONE_STRING);
                    }
                }

                OEEditAccountsDialog.setNumberFieldValue(this.jtfCurrentEquity, this.account, 14082);
                OEEditAccountsDialog.setNumberFieldValue(this.jtfIntradayBP, this.account, 191);
                OEEditAccountsDialog.setNumberFieldValue(this.jtfBeginningOfDay, this.account, 99);
                OEEditAccountsDialog.setNumberFieldValue(this.jtfBeginningOfWeek, this.account, 100);
                OEEditAccountsDialog.setNumberFieldValue(this.jtfBeginningOfMonth, this.account, 101);
                OEEditAccountsDialog.setNumberFieldValue(this.jtfBeginningOfYear, this.account, 102);
                OEEditAccountsDialog.setNumberFieldValue(this.jtfOpeningBalance, this.account, 103);

                field = this.account.findField(4353);
                if (field instanceof OEFieldString) {
                    // A present value is selected and then locked, so an existing account's
                    // company cannot be changed here. Without it the combo is cleared and left
                    // editable.
                    this.jcbCompany.setSelectedItem(field);
                    this.jcbCompany.setEnabled(false);
                    field = this.account.findField(4354);
                } else {
                    this.jcbCompany.setSelectedIndex(-1);
                    this.jcbCompany.setEnabled(true);
                }
                field = this.account.findField(14112);
                // Selection relies on OEField equality with the combo's items. An uneditable
                // JComboBox leaves its current selection unchanged when the object is not in the
                // list.
                this.jcbTradingCompany.setSelectedItem(field);
                field = this.account.findField(501);
                this.jcbMultiService.setSelectedItem(field);
                field = this.account.findField(1234);
                this.jcbFAOLocking.setSelectedItemFromInt(field);

                String tpasText = "";
                field = this.account.findField(14144);
                if (field instanceof OEFieldString) {
                    String tmpStr = ((OEFieldString)field).getDisplayString();
                    // Only values longer than two characters produce text. For example, "XY12~34~"
                    // becomes "12,34": the first two characters are dropped, each '~' becomes ',',
                    // and one trailing ',' is removed. A value of exactly two characters gives "".
                    if ((tmpStr != null) && (tmpStr.length() > 2)) {

                        tmpStr = tmpStr.substring(2); // Strip off the two-character prefix.
                        tpasText = tmpStr.replace('~', ',');
                        if (tpasText.endsWith(",")) {
                            tpasText = tpasText.substring(0, tpasText.length() - 1);
                        }
                    }
                }
                this.jtfTpas.setText(tpasText);
                // The TPAS box is ticked exactly when parsing produced text. Components are
                // enabled afterwards so their state matches the box.
                this.jcbTpas.setSelected(!tpasText.isEmpty());
                this.enableTpasComponents();

                field = this.account.findField(14119);
                if ((field instanceof OEFieldString) && (field.getDisplayString().length() > 0)) {
                    // Requires a non-empty display string, but selects by getDataAsString. Null
                    // clears the selection.
                    this.jcbDefaultUser.setSelectedItem(field.getDataAsString());
                } else {
                    this.jcbDefaultUser.setSelectedItem(null);
                }
                field = this.account.findField(14091);
                if (field instanceof OEFieldDouble) {
                    this.jtfAccountDailyReset.setValue(((OEFieldDouble)field).getDouble());
                    this.jtfAccountDailyReset.commitEdit();
                    // The box is ticked only for a positive value. Zero or a negative value is
                    // still shown in the field but leaves the box unticked.
                    if (((OEFieldDouble)field).getDouble() > 0) {
                        this.jcbAccountDailyReset.setSelected(true);
                    } else {
                        this.jcbAccountDailyReset.setSelected(false);
                    }
                } else {
                    this.jtfAccountDailyReset.setText("");
                    this.jcbAccountDailyReset.setSelected(false);
                }

                // Commission flags and amounts are read through OEAccountCommission, while the
                // commission type further down is read straight from the account.
                final OEAccountCommission commissions = new OEAccountCommission(this.account);

                this.jcbMinCommission.setSelected(commissions.hasMinimumCommission());
                double comValue = commissions.getCommissionValue(202);
                this.jtfMinCommission.setText(String.valueOf(comValue));

                this.jcbECNFeeCentsPerShare.setSelected(commissions.isUseAccountECN());
                comValue = commissions.getCommissionValue(203);
                this.jtfAccountECNFeeCentsPerShare.setText(String.valueOf(comValue));
                // The text is committed, but the minimum commission above is only set as text.
                this.jtfAccountECNFeeCentsPerShare.commitEdit();

                this.jcbAllowEdit.setSelected(commissions.isAllowEdit());
                this.jcbOnePerSymbolSideDay.setSelected(commissions.isOnePerSide());

                this.jcbUseECNFee.setSelected(commissions.isUseDefaultECN());

                this.jcbHideHazy.setSelected(this.account.isType(8)); // is HAZY Account.
                this.jcbCentsPerShare.setSelected(commissions.hasCentsPerShare());
                this.jcbFlatFee.setSelected(commissions.hasFlatFee());

                int comType = 0;
                this.jrbCentsPerShare.setSelected(false);
                this.jrbFlatFee.setSelected(false);
                field = this.account.findField(199);

                if (field instanceof OEFieldLong) {
                    comType = ((OEFieldLong)field).getInteger();
                }
                // A missing or non-long field leaves comType at 0, and then neither radio button
                // is selected. The same numbers 200 and 201 are used below as the field ids for
                // the two amounts.
                if (comType == 200) {
                    this.jrbCentsPerShare.setSelected(true);
                } else if (comType == 201) {
                    this.jrbFlatFee.setSelected(true);
                }
                OEEditAccountsDialog.setNumberFieldText(
                        this.jtfCentsPerShare,
                        this.account,
                        200);
                OEEditAccountsDialog.setNumberFieldText(this.jtfFlatFee, this.account, 201);

                OEEditAccountsDialog.setNumberFieldValue(this.jtfMaxPostions, this.account, 14101);
                OEEditAccountsDialog.setNumberFieldValue(this.jtfMaxShares, this.account, 14102);
                OEEditAccountsDialog.setNumberFieldValue(this.jtfMaxDollars, this.account, 14103);
                OEEditAccountsDialog.setNumberFieldValue(this.jtfMaxContracts, this.account, 14121);
                OEEditAccountsDialog.setNumberFieldValue(this.jtfMaxAlgoGen, this.account, 14120);

                this.jtfCmta.setTextFromList(this.account.getCmtaList());

                // With no risk-choice field, every dependent box is unticked rather than left from
                // the previous account.
                field = this.account.findField(14088);
                if (field instanceof OEFieldLong) {

                    final int riskChoices = ((OEFieldLong)field).getInteger();

                    OEEditAccountsDialog.setCheckBoxFromFlag(
                            this.jcbMaxPostions,
                            riskChoices,
                            4096);
                    OEEditAccountsDialog.setCheckBoxFromFlag(
                            this.jcbMaxShares,
                            riskChoices,
                            8192);
                    OEEditAccountsDialog.setCheckBoxFromFlag(
                            this.jcbMaxDollars,
                            riskChoices,
                            16384);
                    OEEditAccountsDialog.setCheckBoxFromFlag(
                            this.jcbMaxContracts,
                            riskChoices,
                            512);
                    OEEditAccountsDialog.setCheckBoxFromFlag(
                        this.jcbReconcileToRentazo,
                        riskChoices,
                        32768);
                } else {
                    this.jcbMaxPostions.setSelected(false);
                    this.jcbMaxShares.setSelected(false);
                    this.jcbMaxDollars.setSelected(false);
                    this.jcbMaxContracts.setSelected(false);
                    this.jcbReconcileToRentazo.setSelected(false);
                }

                OEField tmpField;
                // Cleared first so the previous account's picks do not remain. Every field with id
                // 895 is visited because there may be several. Each string selects the first list
                // entry, searching from index 0, whose text starts with it.
                this.jlSsxReasons.clearSelection();
                final Iterator<OEField> iterator = this.account.findFieldsIterator(895);
                while (iterator.hasNext()) {
                    tmpField = iterator.next();

                    if (tmpField instanceof OEFieldString) {
                        final int index = this.jlSsxReasons.getNextMatch(tmpField.toString(), 0, Position.Bias.Forward);
                        this.jlSsxReasons.addSelectionInterval(index, index);
                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        // Runs after the null case and after a caught exception as well as after a full load. When
        // loading stops partway, the widgets not yet reached keep their earlier values.
        this.setDirty(false);
    }

    /**
     * A null color makes each component fall back to its parent's color, undoing any highlight set
     * earlier.
     */
    private void initColors() {
        this.jlAccountNumber.setForeground(null);
        this.jlShortName.setForeground(null);
        this.jrbCentsPerShare.setBackground(null);
        this.jrbFlatFee.setBackground(null);
        this.jlCompanyName.setBackground(null);
    }

    /**
     * Passes null as the second argument to the two-argument overload.
     */
    private void initComponents(final OEMessageAccount account) throws Exception {
        this.initComponents(account, null);
    }
}
