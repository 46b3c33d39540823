package com.rentazo.fa.view.oe;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.OEEditAccountsDialogBundle;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.common.ui.NTextField;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;
import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.util.List;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

/**
 * Dialog for creating a new account or updating an existing one. The account-name field is enabled
 * only for a new account.
 */
public final class OEEditAccountsDialog
    extends NDialog
    implements ActionListener, KeyListener, OEMessageReceivedHandler<OEMessageReceivedEvent>
{
  private static final ResourceHandler editAccountsBundle = Resource.getResource(OEEditAccountsDialogBundle.class);
  /**
   * These labels are matched case-insensitively against the OATS account-type combo in
   * sendNewAccount to choose the one-letter OATS code.
   */
  private static final String INSTITUTIONAL_OPTION = theStringBundle.getString("OECA_InstitutionalString");
  private static final String COMBINED_OPTION = theStringBundle.getString("OECA_CombinedString");
  private static final String EMPLOYEE_OPTION = theStringBundle.getString("OECA_EmployeeString");
  private static final String INDIVIDUAL_OPTION = theStringBundle.getString("OECA_IndividualString");
  private static final String PROPRIETARY_OPTION = theStringBundle.getString("OECA_ProprietaryString");
  private static final String UNKNOWN_OPTION = theStringBundle.getString("OECA_UnknownString");
  private static final String ERROR_OPTION = theStringBundle.getString("OECA_ErrorString");

  private static final String INFO_TITLE = OrderEntryStrings.resourceHandler.getString("message.title.informational");

  //header panel
  private final JCheckBox jcbAccountReadOnly = new JCheckBox(editUsersBundle.getString("OEAAU_ACCOUNT_READ_ONLY"));
  private final JComboBox<OEField> jcbCompany = new JComboBox<OEField>();
  private final JComboBox<OEField> jcbTradingCompany = new JComboBox<OEField>();
  private final JComboBox<String> jcbDefaultUser = new JComboBox<String>();
  private final JComboBox<OEField> jcbMultiService = new JComboBox<OEField>();
  private final FaoComboBox jcbFAOLocking = new FaoComboBox();
  private final NTextField jtfShortName = new NTextField();
  private final NTextField jtfSecondaryName = new NTextField();
  private final NTextField jtfTertiaryName = new NTextField();
  //aggregation panel
  private final JRadioButton jrbAggrNone = new JRadioButton("None");
  private final JRadioButton jrbAggrAcct = new JRadioButton(editUsersBundle.getString("OEAAU_AGGR_USE_ACCT"));
  private final JComboBox<String> aggrCombo = new JComboBox<String>();
  private final JCheckBox jcbTpas = new JCheckBox(editUsersBundle.getString("OEAAU_TPAS_ACCT"));
  private final NTextField jtfTpas = new NTextField();
  //pos limits panel
  private final JCheckBox jcbMaxPostions = new JCheckBox(editUsersBundle.getString("OEAAU_MAX_HELD_POS_STRING"));
  private final JCheckBox jcbMaxShares = new JCheckBox(editUsersBundle.getString("OEAAU_MAX_NUM_SHARES_STRING"));
  private final JCheckBox jcbMaxContracts = new JCheckBox(editAccountsBundle.getString("OECA_MaxContractsPerTrade"));
  private final JCheckBox jcbMaxDollars = new JCheckBox(theStringBundle.getString("OECA_MaxDollarInPosString"));
  private final NumberField jtfMaxPostions = new NumberField();
  private final NumberField jtfMaxShares = new NumberField();
  private final NumberField jtfMaxDollars = new NumberField();
  private final NumberField jtfMaxContracts = new NumberField();
  private final NumberField jtfMaxAlgoGen = new NumberField();
  private final JCheckBox jcbAccountDailyReset = new JCheckBox(theStringBundle.getString("OECA_ResetDailyString"));
  //existing account data panel
  private final NumberField jtfCurrentEquity = new NumberField();
  private final NumberField jtfIntradayBP = new NumberField();
  private final NumberField jtfOpeningBalance = new NumberField();
  private final NumberField jtfBeginningOfYear = new NumberField();
  private final NumberField jtfBeginningOfMonth = new NumberField();
  private final NumberField jtfBeginningOfWeek = new NumberField();
  private final NumberField jtfBeginningOfDay = new NumberField();
  private final NumberField jtfAccountDailyReset = new NumberField();
  //existing account data end
  private final JLabel jlAccountNumber = new JLabel(editUsersBundle.getString("OEAAU_ACCOUNT_NAME"));
  private final JLabel jlShortName = new JLabel(editUsersBundle.getString("OEAAU_SHORT_NAME"));
  private final JCheckBox jcbAccountDisabled = new JCheckBox(editUsersBundle.getString("OEAAU_ACCOUNT_DISABLED"));
  private final NTextField jtfAcctName = new NTextField();
  private final JCheckBox jcbDayTrading = new JCheckBox(editUsersBundle.getString("OEAAU_DAY_TRADING"));
  private final JCheckBox jcbCash = new JCheckBox(editUsersBundle.getString("OEAAU_CASH"));

  /**
   * Validates the form and sends one create-or-update message of type 14336, plus a prime-broker
   * message when brokers are listed. It returns true only after sending. On a validation failure
   * it selects the first tab (if any), marks the offending control red, shows a dialog and returns
   * false without sending anything.
   */
  private boolean sendNewAccount()
  {
    List<String> brokers;
    String msg;
    int aType = 1;
    int accountInfo = 0;
    final OEMessage message = OEMessageFactory.createOEMessage(14336);
    message.setType(new OEFieldLong(72, 14336));
    String accountName = jtfAcctName.getText().trim();
    initColors();
    // Existing account: start from its current type and info bits
    if (!jtfAcctName.isEnabled())
    {
      try
      {
        aType = account.getAccountType();
        accountInfo = account.getAccountInfoField();
      }
      catch (Exception e)
      {
      }
    }
    else
    {
      // Only a newly typed name has its formatting stripped, before the emptiness and duplicate
      // checks. The name of an existing account is used as shown.
      if (useDefaultFormat)
      {
        accountName = stripFormatting(accountName);
      }
    }

    if (accountName.length() > 0)
    {
      // Check if this is a new account and that it does not already exist on the server
      if (jtfAcctName.isEnabled())
      {
        if (OEServerConnection.getAccountCollection().getAccountByName(accountName) != null)
        {
          // setSelectedIndex(0) throws on a pane with no tabs, hence the count check.
          if (tabbedPane.getComponentCount() > 0)
          {
            tabbedPane.setSelectedIndex(0);
          }
          jlAccountNumber.setForeground(Color.RED);
          jtfAcctName.requestFocusInWindow();
          JOptionPane.showMessageDialog(this, OrderEntryStrings.resourceHandler
            .getString("message.error.account.number.exists"), INFO_TITLE, JOptionPane.INFORMATION_MESSAGE);
          return false;
        }
      }

      message.addField(new OEFieldString(24, accountName));

      Object item = jcbCompany.getSelectedItem();
      String companyName = null;
      if (item instanceof OEFieldString)
      {
        companyName = ((OEFieldString) item).getDisplayString();
      }
      else if (item instanceof String)
      {
        companyName = (String) item;
      }
      // An empty or missing company removes field 4353 instead of sending an empty string.
      if ((companyName != null) && (companyName.length() != 0))
      {
        message.addField(new OEFieldString(4353, companyName));
      }
      else
      {
        message.deleteField(4353);
      }

      item = jcbTradingCompany.getSelectedItem();
      String tradingCompanyName = null;
      if (item instanceof OEFieldString)
      {
        tradingCompanyName = ((OEFieldString) item).getDisplayString();
      }
      else if (item instanceof String)
      {
        tradingCompanyName = (String) item;
      }
      // The trading company falls back to the company only when the combo gives neither an
      // OEFieldString nor a String. An empty string does not fall back, and in that case 14112 is
      // deleted.
      if (tradingCompanyName == null)
      {
        tradingCompanyName = companyName;
      }
      if ((tradingCompanyName != null) && (tradingCompanyName.length() != 0))
      {
        message.addField(new OEFieldString(14112,
            tradingCompanyName));
      }
      else
      {
        message.deleteField(14112);
      }

      this.setFieldStringInMessage(message, jcbDefaultUser.getSelectedItem(),
          14119, true);

      this.setFieldStringInMessage(message, jcbMultiService.getSelectedItem(), 501, false);

      int lockOption = jcbFAOLocking.getSelectedItemFAOInt();
      message.addField(new OEFieldLong(1234, lockOption));
      boolean selfAggr = false;

      if (jrbAggrNone.isSelected())
      {
        message.addField(new OEFieldLong(610, 0));
      }
      else if (jrbAggrAcct.isSelected())
      {
        message.addField(new OEFieldLong(610,
            getAcctIsAggrGroupValue()));
        selfAggr = true;
      }
      else
      {
        // The group id stays -1 if the combo model is not an AggregateComboBoxModel or the typed
        // name is not found. In either case the save stops with a warning.
        int groupId = -1;
        final String groupName = (String) aggrCombo.getSelectedItem();
        final Object comboModel = aggrCombo.getModel();
        if (comboModel instanceof AggregateComboBoxModel)
        {
          groupId = ((AggregateComboBoxModel) comboModel).getIdFromName(groupName);
        }

        if (groupId == -1)
        {
          msg = "Unable to determine the entered group: " + groupName;
          JOptionPane.showMessageDialog(this, msg, "No Aggregation Group", JOptionPane.WARNING_MESSAGE);
          return false;
        }
        message.addField(new OEFieldLong(610, groupId));
      }

      // Info bit 0x04 follows whether the account aggregates to itself. It is set here, before the
      // other info bits below.
      accountInfo = this.setBits(accountInfo, 0x04, selfAggr);

      String tpasText = "";
      if (jcbTpas.isSelected())
      {
        tpasText = jtfTpas.getText();
        // TPAS text is rewritten only when the box is checked, the text is nonempty and it has no
        // "~" yet. Commas become "~", and the result is wrapped as "1~...~" unless it already ends
        // with "~". For example, "A,B" becomes "1~A~B~", "A," becomes "A~", and "1~A~" is left as
        // typed. When the box is unchecked, an empty string is passed for 14144.
        if ((tpasText != null) && (tpasText.length() > 0) && !tpasText.contains("~"))
        {
          tpasText = tpasText.replace(',', '~');
          if (!tpasText.endsWith("~"))
          {
            tpasText = "1~" + tpasText + '~';
          }
        }
      }

      this.setFieldStringInMessage(message, tpasText, 14144, false);

      String oatsNewType = (String) jcbNewOatsAccountType.getSelectedItem();
      if (oatsNewType.equalsIgnoreCase(COMBINED_OPTION))
      {
        message.addField(new OEFieldString(14138, "C"));
      }
      else if (oatsNewType.equalsIgnoreCase(EMPLOYEE_OPTION))
      {
        message.addField(new OEFieldString(14138, "E"));
      }
      else if (oatsNewType.equalsIgnoreCase(ERROR_OPTION))
      {
        message.addField(new OEFieldString(14138, "X"));
      }
      else if (oatsNewType.equalsIgnoreCase(INDIVIDUAL_OPTION))
      {
        message.addField(new OEFieldString(14138, "I"));
      }
      else if (oatsNewType.equalsIgnoreCase(INSTITUTIONAL_OPTION))
      {
        message.addField(new OEFieldString(14138, "A"));
      }
      else if (oatsNewType.equalsIgnoreCase(PROPRIETARY_OPTION))
      {
        message.addField(new OEFieldString(14138, "P"));
      }
      else if (oatsNewType.equalsIgnoreCase(UNKNOWN_OPTION))
      {
        message.addField(new OEFieldString(14138, "U"));
      }
      else
      {
        message.addField(new OEFieldString(14138, "A"));
      }

      String AccountMPID = null;
      // The wholesale MPID is sent only when receive-from-broker is checked. Otherwise field 14105
      // carries null.
      if (jcbOatsReceiveFromBroker.isSelected())
      {
        AccountMPID = jtfWholesaleAccountMPID.getText();
      }
      message.addField(new OEFieldString(14105, AccountMPID));

      String deskId = jtfOatsDeskID.getText();
      // Missing desk id, desk type or receiving department is sent as an empty string, so these
      // three fields are always present.
      if (deskId == null)
      {
        deskId = "";
      }
      message.addField(new OEFieldString(14128, deskId));

      String deskType = (String) jcbOatsDeskType.getSelectedItem();
      if (deskType == null)
      {
        deskType = "";
      }
      message.addField(new OEFieldString(14129, deskType));

      String recvDept = (String) jcbOatsReceivingDept.getSelectedItem();
      if (recvDept == null)
      {
        recvDept = "";
      }
      message.addField(new OEFieldString(14137, recvDept));

      aType = this.setBits(aType, 0x04, jcbShort.isSelected());
      aType = this.setBits(aType, 0x01, jcbCash.isSelected());
      aType = this.setBits(aType, 0x02, jcbMargin.isSelected());
      aType = this.setBits(aType, 0x80, jcbDayTrading.isSelected());
      aType = this.setBits(aType, 0x100, jcbDVPAccount.isSelected());
      aType = this.setBits(aType, 0x400, jcbRestricted.isSelected());
      aType = this.setBits(aType, 0x2000000, jcbRestrictPrice.isSelected());
      aType = this.setBits(aType, 0x040000, jcbUnrestrictedShort.isSelected());
      aType = this.setBits(aType, 0x08000, jcbMinCommission.isSelected());
      if (jcbMinCommission.isSelected())
      {
        double minComm = this.parseDouble(jtfMinCommission.getText());
        message.addField(new OEFieldDouble(202, minComm));
      }
      aType = this.setBits(aType, 0x02000, jcbECNFeeCentsPerShare.isSelected());
      if (jcbECNFeeCentsPerShare.isSelected())
      {
        double ecnFeeCPS = this.parseDouble(jtfAccountECNFeeCentsPerShare.getText());
        message.addField(new OEFieldDouble(203, ecnFeeCPS));
      }

      aType = this.setBits(aType, 0x0800, jcbAllowEdit.isSelected());
      aType = this.setBits(aType, 0x04000, jcbOnePerSymbolSideDay.isSelected());
      aType = this.setBits(aType, 0x01000, jcbUseECNFee.isSelected());
      aType = this.setBits(aType, 0x010000, jcbCentsPerShare.isSelected());
      aType = this.setBits(aType, 0x020000, jcbFlatFee.isSelected());

      aType = this.setBits(aType, 0x080000, jcbDoNotReject.isSelected());
      aType = this.setBits(aType, 0x20000000, jcbAllowShortOverride.isSelected());
      aType = this.setBits(aType, 1 << 26, jcbTAPSAccount.isSelected());
      aType = this.setBits(aType, (1 << 28), jcbDoDetailedAllocation.isSelected());
      aType = this.setBits(aType, (1 << 27), jcbOatsMemberFirm.isSelected());
      aType = this.setBits(aType, (1 << 30), jcbRejectNoTarget.isSelected());
      aType = this.setBits(aType, (1 << 4), jcbAllowTargetOverfill.isSelected());
      aType = this.setBits(aType, (1 << 6), jcbRealTimeAlloc.isSelected());

      // aType is copied into the message here. All account-type bits must be set before this line,
      // and none are set after it.
      message.addField(new OEFieldLong(14087, aType));
      message.addField(new OEFieldDouble(200, this.parseDouble(jtfCentsPerShare.getText())));
      message.addField(new OEFieldDouble(201, this.parseDouble(jtfFlatFee.getText())));
      String shortName = jtfShortName.getText().trim();
      if (shortName.length() > 0)
      {
        //check to make sure this doesn't already exist
        if (jtfAcctName.isEnabled())
        {
          if (OEServerConnection.getAccountCollection().getAccountByDisplayName(shortName) != null)
          {
            if (tabbedPane.getComponentCount() > 0)
            {
              tabbedPane.setSelectedIndex(0);
            }
            jlShortName.setForeground(Color.RED);
            jtfShortName.selectAll();
            jtfShortName.requestFocusInWindow();
            JOptionPane.showMessageDialog(this, OrderEntryStrings.resourceHandler
              .getString("message.error.account.name.exists"), INFO_TITLE, JOptionPane.INFORMATION_MESSAGE);
            return false;
          }
        }
        message.addField(new OEFieldString(14089, shortName));
        this.setFieldStringInMessage(message, jtfSecondaryName.getText(), 14118, false);
        this.setFieldStringInMessage(message, jtfTertiaryName.getText(), 14135, false);
        this.setFieldStringInMessage(message, jtfShortLocateCompany.getText(), 459, false);
        this.setFieldStringInMessage(message, jtfShortLocateFirm.getText(), 460, false);
        this.setFieldStringInMessage(message, getAllocationTypeKey(), 14116, false);
        final String overfill = jtfTargetOverfill.getText();
        // Empty overfill text is sent as -1. Any other text must parse as a long, or
        // Long.parseLong throws NumberFormatException out of this method.
        message.addField(new OEFieldLong(14115, ("".equals(overfill)) ? -1 : Long.parseLong(overfill)));
        message.addField(new OEFieldBoolean(14117, jcbSoftDollar.isSelected()));
        message.addField(new OEFieldBoolean(14114, jcbClearPositionsNightly.isSelected()));
        message.addField(new OEFieldBoolean(14136, jcbDoTargetCompliance.isSelected()));

        accountInfo = setBits(accountInfo, 0x0800000, jcbFirm.isSelected());
        accountInfo = setBits(accountInfo, 0x02, jcbInstitutional.isSelected());
        accountInfo = setBits(accountInfo, 0x01, jcbAccountDisabled.isSelected());
        accountInfo = setBits(accountInfo, 0x10, jcbCalcProfitRefID.isSelected());
        accountInfo = setBits(accountInfo, 0x080000, jcbAllowSellnoPosition.isSelected());
        accountInfo = setBits(accountInfo, 0x08, jcbHideHazy.isSelected());
        accountInfo = setBits(accountInfo, (1 << 8), jcbExceptionReport.isSelected());
        // Recipients are sent only when the exception report is enabled.
        if (jcbExceptionReport.isSelected())
        {
          // add the exception report recipients
          this.setFieldStringInMessage(message, jtfExceptionReportRecipients.getText(), 14094, false);
        }
        accountInfo = setBits(accountInfo, (1 << 24), jcbAllowDynCommission.isSelected());
        accountInfo = setBits(accountInfo, (1 << 22), jcbDisableAutoCxlReplace.isSelected());
        accountInfo = setBits(accountInfo, (1 << 29), jcbReverseSymbolRestrictions.isSelected());
        accountInfo = setBits(accountInfo, (1 << 27), jcbTargetNotHeld.isSelected());
        accountInfo = setBits(accountInfo, (1 << 25), jcbRequireShortIdentifier.isSelected());
        accountInfo = setBits(accountInfo, (1 << 26), jcbArchiveCanceledOrders.isSelected());
        accountInfo = setBits(accountInfo, (1 << 30), jcbUseNewPortfolio.isSelected());
        accountInfo = setBits(accountInfo, (1 << 21), jcbRejectDuplicateRefID.isSelected());

        // Now send info
        message.addField(new OEFieldDouble(14082, this.getDouble(jtfCurrentEquity)));
        // Fields 14082 and 14093 both carry the current equity value.
        message.addField(new OEFieldDouble(14093, this.getDouble(jtfCurrentEquity)));
        message.addField(new OEFieldDouble(14092, this.getDouble(jtfIntradayBP)));

        message.addField(new OEFieldDouble(99, this.getDouble(jtfBeginningOfDay)));
        message.addField(new OEFieldDouble(100, this.getDouble(jtfBeginningOfWeek)));
        message.addField(new OEFieldDouble(101, this.getDouble(jtfBeginningOfMonth)));
        message.addField(new OEFieldDouble(102, this.getDouble(jtfBeginningOfYear)));
        message.addField(new OEFieldDouble(103, this.getDouble(jtfOpeningBalance)));

        message.addField(OESettingsData.getIDNum());
        message.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
        // The account number goes only into messages for an account whose number is known.
        if (accountNumber != null)
        {
          message.addField(new OEFieldLong(60, accountNumber.intValue()));
        }
        // An unchecked daily reset is sent as 0.0, so the field is always present.
        if (jcbAccountDailyReset.isSelected())
        {
          message.addField(new OEFieldDouble(14091, this.getDouble(jtfAccountDailyReset)));
        }
        else
        {
          message.addField(new OEFieldDouble(14091, 0.0));
        }
        // One of the two commission radio buttons must be selected. If neither is, the whole save
        // is abandoned here, even though most fields are already in the message.
        if (jrbCentsPerShare.isSelected())
        {
          message.addField(new OEFieldLong(199, 200));
        }
        else if (jrbFlatFee.isSelected())
        {
          message.addField(new OEFieldLong(199, 201));
        }
        else
        {
          if (tabbedPane.getComponentCount() > 0)
          {
            tabbedPane.setSelectedIndex(0);
          }
          jrbCentsPerShare.setBackground(Color.RED);
          jrbCentsPerShare.requestFocusInWindow();
          jrbFlatFee.setBackground(Color.RED);
          JOptionPane.showMessageDialog(this, OrderEntryStrings.resourceHandler
            .getString("message.error.missing.commission"), INFO_TITLE, JOptionPane.INFORMATION_MESSAGE);
          return false;
        }

        if (jcbCentsPerShare.isSelected())
        {
          message.addField(new OEFieldDouble(200, this.parseDouble(jtfCentsPerShare.getText())));
        }
        if (jcbFlatFee.isSelected())
        {
          message.addField(new OEFieldDouble(201, this.parseDouble(jtfFlatFee.getText())));
        }
        accountInfo = this.setBits(accountInfo, (1 << 12), jcbMaxPostions.isSelected());
        message.addField(new OEFieldLong(14101, this.getInt(jtfMaxPostions)));
        accountInfo = this.setBits(accountInfo, (1 << 13), jcbMaxShares.isSelected());
        message.addField(new OEFieldLong(14102, this.getInt(jtfMaxShares)));
        accountInfo = this.setBits(accountInfo, (1 << 14), jcbMaxDollars.isSelected());
        message.addField(new OEFieldDouble(14103, this.getDouble(jtfMaxDollars)));
        message.addField(new OEFieldLong(14121, this.getInt(jtfMaxContracts)));
        message.addField(new OEFieldLong(14120, this.getInt(jtfMaxAlgoGen)));
        accountInfo = this.setBits(accountInfo, (1 << 9), jcbMaxContracts.isSelected());

        //set the manageable checkboxes
        accountInfo = this.setBits(accountInfo, (1 << 15), jcbReconcileToRentazo.isSelected());
        accountInfo = this.setBits(accountInfo, 0x0100000, jcbAccountReadOnly.isSelected());
        // accountInfo is copied into the message at this point, so every accountInfo bit has to be
        // set above this line. A bit set later would not be sent.
        message.addField(new OEFieldLong(14088, accountInfo));

        this.setCmtaValues(message);
        //ssx servers
        final List<OEField> ssxList = jlSsxReasons.getSelectedValuesList();
        // Each selected SSX entry is added as its own 895 field.
        if (ssxList.size() > 0)
        {
          for (final Object ssx : ssxList)
          {
            this.setFieldStringInMessage(message, ssx,
                895, false);
            StringOut.println("Saving DroCopy " + ssx.toString());
          }
        }
        //ssx servers-end
        if (account != null)
        {
          // drop an empty external identifier (14130) copied over from the account
          message.append(account, false);
          final OEFieldString tmp =
              (OEFieldString) message.findField(14130);
          if ((tmp != null) && (tmp.getString().length() == 0))
          {
            message.deleteField(14130);
          }
        }

        OEServerConnection.sendMessage(message);
        // The dialog is marked clean as soon as the main message is sent, before any prime-broker
        // message.
        this.setDirty(false);
        brokers = accountPBs.getExchangeBrokers();
        // The prime-broker message is sent only when at least one broker is listed. It names each
        // broker in its own 14339 field.
        if (brokers.size() > 0)
        {
          final OEMessage pbMessage = OEMessageFactory.createOEMessage(14338);
          pbMessage.setType(new OEFieldLong(14338, 0));
          if (accountNumber != null)
          {
            pbMessage.addField(new OEFieldLong(60, accountNumber.intValue()));
          }
          // accountName is nonempty here because of the check above, so the name is always
          // included.
          if (accountName.length() > 0)
          {
            pbMessage.addField(new OEFieldString(24, accountName));
          }
          for (final String broker : brokers)
          {
            StringOut.println("Saving PrimeBroker " + broker);
            pbMessage.addField(new OEFieldString(14339, broker));
          }
          OEServerConnection.sendMessage(pbMessage);
        }

        // The confirmation text says "updated" for an existing account and "created" for a new
        // one.
        if (!jtfAcctName.isEnabled())
        {
          msg = editAccountsBundle.getString("OEEAD_UpdatedAccount") + ": " + accountName;
        }
        else
        {
          msg = editAccountsBundle.getString("OEEAD_CreatedNewAccount") + ": " + accountName;
        }

        JOptionPane.showMessageDialog(this, msg, INFO_TITLE, JOptionPane.INFORMATION_MESSAGE);
        return true;
      }
      // Reached only when the short name is empty. Every account must have one.
      if (tabbedPane.getComponentCount() > 0)
      {
        tabbedPane.setSelectedIndex(0);
      }
      jlShortName.setForeground(Color.RED);
      jtfShortName.requestFocusInWindow();
      JOptionPane.showMessageDialog(this, "'Short Name' missing.", "Error", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    // Reached only when the account name is empty after trimming and any formatting strip.
    if (tabbedPane.getComponentCount() > 0)
    {
      tabbedPane.setSelectedIndex(0);
    }
    jlAccountNumber.setForeground(Color.RED);
    jtfAcctName.requestFocusInWindow();
    JOptionPane.showMessageDialog(this, OrderEntryStrings.resourceHandler
      .getString("message.error.account.number.missing"), INFO_TITLE, JOptionPane.INFORMATION_MESSAGE);
    return false;
  }
}
