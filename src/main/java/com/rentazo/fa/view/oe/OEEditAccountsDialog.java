package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.resources.lang.OEEditAccountsDialogBundle;
import com.rentazo.fa.resources.lang.OEEditUsersDialogBundle;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.common.ui.NTextField;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Iterator;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The dialog is its own action, key and order-entry message handler, so those callbacks arrive on
 * this instance.
 */
public final class OEEditAccountsDialog extends NDialog implements ActionListener, KeyListener, OEMessageReceivedHandler<OEMessageReceivedEvent>
{
  // /////////////////////////////////////
  // static constants
  // /////////////////////////////////////

  private static final int AGGR_ACCOUNT_FLAG = 16384;

  /**
   * These bundles and the strings read from them below are resolved once, when the class is
   * initialized. Later changes to the bundles do not reach these constants.
   */
  private static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
  private static final ResourceHandler editUsersBundle = Resource.getResource(OEEditUsersDialogBundle.class);
  private static final ResourceHandler editAccountsBundle = Resource.getResource(OEEditAccountsDialogBundle.class);

  /**
   * Display text comes from the bundles. ERROR_TITLE and the FAO lock names below are fixed
   * literals and do not follow the bundles.
   */
  private static final String TITLE = editAccountsBundle.getString("OEEAD_Title");

  private static final String APPLY_STRING = theStringBundle.getString("Apply_Str");
  private static final String CANCEL_STRING = theStringBundle.getString("OEAEU_Close");
  private static final String NEW_ACCOUNT_STRING = editAccountsBundle.getString("OEEAD_NewAccount");
  private static final String SHOW_USERS_STRING = editAccountsBundle.getString("OEEAD_ShowAllUsers");

  private static final String INSTITUTIONAL_OPTION = theStringBundle.getString("OECA_InstitutionalString");
  private static final String COMBINED_OPTION = theStringBundle.getString("OECA_CombinedString");
  private static final String EMPLOYEE_OPTION = theStringBundle.getString("OECA_EmployeeString");
  private static final String INDIVIDUAL_OPTION = theStringBundle.getString("OECA_IndividualString");
  private static final String PROPRIETARY_OPTION = theStringBundle.getString("OECA_ProprietaryString");
  private static final String UNKNOWN_OPTION = theStringBundle.getString("OECA_UnknownString");
  private static final String ERROR_OPTION = theStringBundle.getString("OECA_ErrorString");

  private static final String PRIME_BROKER_FOR = editUsersBundle.getString("OEAAU_PRIME_BROKERS_FOR");
  private static final String OATS_ACCOUNT_TYPE = editUsersBundle.getString("OEAAU_OATS_ACCOUNT_TYPE");

  private static final String NONE_STRING = editUsersBundle.getString("OEAAU_ALLOCATION_TYPE_NONE");
  private static final String AUTO_STRING = editUsersBundle.getString("OEAAU_ALLOCATION_TYPE_AUTO");
  private static final String SELF_STRING = editUsersBundle.getString("OEAAU_ALLOCATION_TYPE_SELF");
  private static final String CALL_STRING = editUsersBundle.getString("OEAAU_ALLOCATION_TYPE_CALL");

  private static final String CONFIRM_CHANGES = editAccountsBundle.getString("OEEAD_ConfirmChanges");
  private static final String SAVE_CHANGES = editAccountsBundle.getString("OEEAD_SaveChanges");

  private static final String INFO_TITLE = OrderEntryStrings.resourceHandler.getString("message.title.informational");
  private static final String ERROR_TITLE = "Error";

  /**
   * These are the allowed punctuation characters. The first one is a space, so spaces count as
   * allowed. Editing this string changes which account names pass.
   */
  private static final String ALLOWED_ACCT_NAME_CHARS_STR = " #&+,-./:@_";

  private static final String FAO_LOCK_AVGPX = "Average Price";
  private static final String FAO_LOCK_PXLVL = "Price Level";
  private static final String FAO_LOCK_EXE = "Execution";

  /**
   * Fixed allocation-type keys. Unlike NONE_STRING through CALL_STRING, they do not change with
   * the bundles, so keep them apart from the shown labels.
   */
  private static final String NONE_KEY = "None";
  private static final String AUTO_KEY = "Auto";
  private static final String SELF_KEY = "Self";
  private static final String CALL_KEY = "Call";

  private static final String EMPTY_STRING = "";

  private static final long OVERFILL_DEFAULT = -1;

  private static final int GRID_H_MARGIN = 5;
  private static final int GRID_V_MARGIN = 3;

  /**
   * Insets takes top, left, bottom, right. Here GRID_H_MARGIN (5) is the top gap and GRID_V_MARGIN
   * (3) is the left gap, with none below or to the right.
   */
  private static final Insets insets = new Insets(GRID_H_MARGIN, GRID_V_MARGIN, 0, 0);

  /**
   * Width 150 and height 20, in that order.
   */
  private static final Dimension DEFAULT_SIZE = new Dimension(150, 20);

  private final JButton applyButton = new JButton(APPLY_STRING);
  private final JButton cancelButton = new JButton(CANCEL_STRING);
  private final JButton newAccountButton = new JButton(NEW_ACCOUNT_STRING);
  private final JButton showUsersButton = new JButton(SHOW_USERS_STRING);
  private JPanel jpAccountFields = new JPanel();

  private JPanel jpExceptionEmailPanel;
  private JPanel jpShortingPanel;

  // //////////////////////////////
  // account GUI widgets
  // //////////////////////////////
  private final JCheckBox jcbAccountReadOnly    = new JCheckBox(editUsersBundle.getString("OEAAU_ACCOUNT_READ_ONLY"));

  private final JComboBox<OEField> jcbCompany = new JComboBox<OEField>();
  private final JComboBox<OEField> jcbTradingCompany = new JComboBox<OEField>();
  private final JComboBox<String>  jcbDefaultUser = new JComboBox<String>();
  private final JComboBox<OEField> jcbMultiService = new JComboBox<OEField>();
  private final FaoComboBox jcbFAOLocking = new FaoComboBox();

  private final NTextField jtfShortName     = new NTextField();
  private final NTextField jtfSecondaryName = new NTextField();
  private final NTextField jtfTertiaryName  = new NTextField();
  private final CmtaTextField jtfCmta  = new CmtaTextField();

  private final JRadioButton jrbAggrNone      = new JRadioButton("None");
  private final JRadioButton jrbAggrAcct      = new JRadioButton(editUsersBundle.getString("OEAAU_AGGR_USE_ACCT"));
  private final JRadioButton jrbAggrUse       = new JRadioButton(editUsersBundle.getString("OEAAU_AGGR_USE"));
  private final JComboBox<String> aggrCombo   = new JComboBox<String>();
  private final JLabel aggrLabel             = new JLabel(editUsersBundle.getString("OEAAU_AGGR"));

  private final JCheckBox jcbTpas            = new JCheckBox(editUsersBundle.getString("OEAAU_TPAS_ACCT"));
  private final NTextField jtfTpas           = new NTextField();
  private final JCheckBox jcbMaxPostions     = new JCheckBox(editUsersBundle.getString("OEAAU_MAX_HELD_POS_STRING"));
  private final JCheckBox jcbMaxShares       = new JCheckBox(editUsersBundle.getString("OEAAU_MAX_NUM_SHARES_STRING"));
  private final JCheckBox jcbMaxContracts    = new JCheckBox(editAccountsBundle.getString("OECA_MaxContractsPerTrade"));
  private final JCheckBox jcbMaxDollars      = new JCheckBox(theStringBundle.getString("OECA_MaxDollarInPosString"));
  private final JLabel jlMaxAlgoGen          = new JLabel(editAccountsBundle.getString("OECA_MaxNumAlgoOrders"));

  private final NumberField jtfMaxPostions   = new NumberField();
  private final NumberField jtfMaxShares     = new NumberField();
  private final NumberField jtfMaxDollars    = new NumberField();
  private final NumberField jtfMaxContracts  = new NumberField();
  private final NumberField jtfMaxAlgoGen    = new NumberField();

  private final JLabel jlWarning = new JLabel(editUsersBundle.getString("OEAAU_DIRECT_EDIT_VALUE_WARNING"));

  // day trading values and labels
  private final JLabel jlBuyingPower       = new JLabel(editUsersBundle.getString("OEAAU_REGULAR_BUYING_POWER"));
  private final JLabel jlIntradayBP        = new JLabel(editUsersBundle.getString("OEAAU_DAY_TRADING_BUY_POWER"));
  private final JLabel jlDay               = new JLabel(theStringBundle.getString("OECA_BeginOfDayString"));
  private final JLabel jlWeek              = new JLabel(theStringBundle.getString("OECA_BeginOfWeekString"));
  private final JLabel jlMonth             = new JLabel(theStringBundle.getString("OECA_BeginOfMonthString"));
  private final JLabel jlYear              = new JLabel(editUsersBundle.getString("OEAAU_BEGIN_OF_YEAR"));
  private final JLabel jlOpenBalance       = new JLabel(editUsersBundle.getString("OEAAU_OPENING_BALANCE"));
  private final JCheckBox jcbAccountDailyReset = new JCheckBox(theStringBundle.getString("OECA_ResetDailyString"));

  private final NumberField jtfCurrentEquity     = new NumberField();
  private final NumberField jtfIntradayBP        = new NumberField();
  private final NumberField jtfOpeningBalance    = new NumberField();
  private final NumberField jtfBeginningOfYear   = new NumberField();
  private final NumberField jtfBeginningOfMonth  = new NumberField();
  private final NumberField jtfBeginningOfWeek   = new NumberField();
  private final NumberField jtfBeginningOfDay    = new NumberField();
  private final NumberField jtfAccountDailyReset = new NumberField();

  private final JLabel jlAccountNumber      = new JLabel(editUsersBundle.getString("OEAAU_ACCOUNT_NAME"));
  private final JLabel jlShortName          = new JLabel(editUsersBundle.getString("OEAAU_SHORT_NAME"));
  private final JLabel jlCompanyName        = new JLabel(editUsersBundle.getString("OEAAU_CLEARING_COMPANY"));
  private final JLabel jlSecondaryName      = new JLabel(editUsersBundle.getString("OEAAU_SECONDARY_NAME"));
  private final JLabel jlTertiaryName       = new JLabel(editUsersBundle.getString("OEAAU_TERTIARY_NAME"));
  private final JLabel jlCmta               = new JLabel(editAccountsBundle.getString("OEEAD_CMTA"));
  private final JLabel jlTradingCompany     = new JLabel(editUsersBundle.getString("OEAAU_TRADING_COMPANY"));
  private final JLabel jlDefaultUser        = new JLabel(editUsersBundle.getString("OEAAU_DEFAULT_USER"));
  private final JLabel jlMultiService       = new JLabel(editUsersBundle.getString("OEAAU_MULTISERVICE_GROUP"));
  private final JLabel jlFAOLocking         = new JLabel(editUsersBundle.getString("OEAAU_FAO_LOCKING"));

  private final JCheckBox jcbAccountDisabled      = new JCheckBox(editUsersBundle.getString("OEAAU_ACCOUNT_DISABLED"));
  private final NTextField jtfAcctName            = new NTextField();
  private final JCheckBox jcbDayTrading           = new JCheckBox(editUsersBundle.getString("OEAAU_DAY_TRADING"));
  private final JCheckBox jcbCash                 = new JCheckBox(editUsersBundle.getString("OEAAU_CASH"));
  private final JCheckBox jcbInstitutional        = new JCheckBox(editUsersBundle.getString("OEAAU_INSTITUTIONAL"));
  private final JCheckBox jcbMargin               = new JCheckBox(editUsersBundle.getString("OEAAU_MARGIN"));
  private final JCheckBox jcbDVPAccount           = new JCheckBox(editUsersBundle.getString("OEAAU_DVP_ACCOUNT"));
  private final JCheckBox jcbShort                = new JCheckBox(editUsersBundle.getString("OEAAU_SHORT"));
  private final JCheckBox jcbUnrestrictedShort    = new JCheckBox(editUsersBundle.getString("OEAAU_UNRESTRICTED_SHORTING"));
  private final JCheckBox jcbCalcProfitRefID      = new JCheckBox(editUsersBundle.getString("OEAAU_PROFIT_BY_REFID"));
  private final JCheckBox jcbReconcileToRentazo   = new JCheckBox(editUsersBundle.getString("OEAAU_RECONCILE_TO_RENTAZO"));
  private final JCheckBox jcbRestricted           = new JCheckBox(editUsersBundle.getString("OEAAU_RESTRICT_TO_CLOSED_ONLY"));
  private final JCheckBox jcbRestrictPrice        = new JCheckBox(editUsersBundle.getString("OEAAU_RESTRICT_ORDER_PRICE"));
  private final JCheckBox jcbDoNotReject          = new JCheckBox(editUsersBundle.getString("OEAAU_DO_NOT_REJECT_INSUFF_FUNDS"));
  private final JCheckBox jcbAllowSellnoPosition  = new JCheckBox(editUsersBundle.getString("OEAAU_CanSellWOPos"));
  private final JCheckBox jcbAllowShortOverride   = new JCheckBox(editUsersBundle.getString("OEAAU_ALLOW_SHORT_OVERRIDE"));
  private final JCheckBox jcbTAPSAccount          = new JCheckBox(editUsersBundle.getString("OEAAU_TAPS_ACCOUNT"));
  private final JCheckBox jcbClearPositionsNightly= new JCheckBox(editUsersBundle.getString("OEAAU_CLEAR_POSITIONS_NIGHTLY"));
  private final JCheckBox jcbDoDetailedAllocation = new JCheckBox(editUsersBundle.getString("OEAAU_DO_DETAILED_ALLOCATION"));
  private final JCheckBox jcbFirm                 = new JCheckBox(editUsersBundle.getString("OEAAU_FIRM"));
  private final JCheckBox jcbReverseSymbolRestrictions = new JCheckBox(editUsersBundle.getString("OEAAU_REVERSE_SYMBOL_RESTRICTIONS"));
  private final JCheckBox jcbTargetNotHeld        = new JCheckBox(editUsersBundle.getString("OEAAU_TARGET_NOT_HELD"));
  private final JCheckBox jcbRequireShortIdentifier = new JCheckBox(editUsersBundle.getString("OEAAU_REQUIRE_SHORT_IDENTIFIER"));
  private final JCheckBox jcbArchiveCanceledOrders  = new JCheckBox(editUsersBundle.getString("OEAAU_ARCHIVE_CANCELED_ORDERS"));
  private final JCheckBox jcbUseNewPortfolio = new JCheckBox(editUsersBundle.getString("OEAAU_USE_NEW_PORTFOLIO"));
  private final JCheckBox jcbRejectDuplicateRefID = new JCheckBox(editUsersBundle.getString("OEAAU_REJECT_DUP_REFID"));
  private final JCheckBox jcbDoTargetCompliance = new JCheckBox(editUsersBundle.getString("OEAAU_TargetCompliance"));

  // commission
  private final JRadioButton jrbCentsPerShare     = new JRadioButton(editUsersBundle.getString("OEAAU_CENTS_PER_SHARE_STRING"));
  private final NumberField jtfCentsPerShare      = new NumberField();
  private final JCheckBox jcbCentsPerShare        = new JCheckBox(editUsersBundle.getString("OEAAU_ALLOW_CENTS_PER_SHARE_STRING"));

  private final JRadioButton jrbFlatFee           = new JRadioButton(editUsersBundle.getString("OEAAU_FLAT_FEE_STRING"));
  private final NumberField jtfFlatFee            = new NumberField();
  private final JCheckBox jcbFlatFee              = new JCheckBox(editUsersBundle.getString("OEAAU_ALLOW_FLAT_FEE_STRING"));

  // ECN fee
  private final JCheckBox jcbUseECNFee            = new JCheckBox(editUsersBundle.getString("OEAAU_DEFAULT_ECN_FEE"));

  private final JCheckBox jcbHideHazy             = new JCheckBox(editUsersBundle.getString("OEAAU_HIDE_HAZY"));
  private final JCheckBox jcbRealTimeAlloc        = new JCheckBox(editUsersBundle.getString("OEAAU_REALTIME_ALLOC"));
  private final JCheckBox jcbAllowEdit            = new JCheckBox(editUsersBundle.getString("OEAAU_ALLOW_EDITING"));
  private final JCheckBox jcbOnePerSymbolSideDay  = new JCheckBox(editUsersBundle.getString("OEAAU_ONE_PER_SYMBOL_SIDE_DAY"));
  private final JCheckBox jcbECNFeeCentsPerShare  = new JCheckBox(editUsersBundle.getString("OEAAU_ACCOUNT_ECN_FEE"));
  private final JLabel jlCents                    = new JLabel(theStringBundle.getString("OECA_CentsPerShareString"));

  // Combo box mapping FAO lock options to and from their integer codes
  private class FaoComboBox extends JComboBox<String>
  {
    public FaoComboBox()  { super();  }

    /**
     * Shows an FAO lock code as its option name: 1 is Average Price, 2 is Price Level, 3 is
     * Execution. Any other code falls back to "None", and so does a field that is not an
     * OEFieldLong, null included, since instanceof is false for null.
     */
    public void setSelectedItemFromInt(final OEField field)
    {
      // Starting value when the field carries no usable code. It is the same literal that
      // getSelectedItemFAOInt treats as 0.
      String lockStr = "None";
      if (field instanceof OEFieldLong)
      {
        final int value = ((OEFieldLong) field).getInteger();
        switch (value)
        {
        case 1 :
          lockStr = FAO_LOCK_AVGPX;
          break;
        case 2 :
          lockStr = FAO_LOCK_PXLVL;
          break;
        case 3 :
          lockStr = FAO_LOCK_EXE;
          break;
          default :
            // default is None
            break;
        }
      }
      // Unless the combo is editable, setSelectedItem leaves the current selection alone when the
      // string is not one of its items. So the lock names here must match the combo's items
      // exactly, "None" included, or the old selection stays on screen.
      setSelectedItem(lockStr);
    }

    /**
     * The reverse of setSelectedItemFromInt, so the two switches must change together. An empty
     * selection, "None" or any text not listed gives 0. A code of 0 or any unknown code therefore
     * comes back as 0: for example 7 shows "None" and is read back as 0.
     */
    public int getSelectedItemFAOInt()
    {
      final String lockStr = (String) getSelectedItem();
      // 0 is the value for no lock. It is also returned when nothing is selected.
      int lockOption = 0;
      if (lockStr != null)
      {
        // Matched with equals against fixed English constants, not bundle strings. The combo's
        // items must use these same literals.
        if (lockStr.equals(FAO_LOCK_AVGPX))
        {
          lockOption = 0x01; // LOCK TO AVGPX
        }
        else if (lockStr.equals(FAO_LOCK_PXLVL))
        {
          lockOption = 0x02; // LOCK TO PRICE
        }
        else if (lockStr.equals(FAO_LOCK_EXE))
        {
          lockOption = 0x03; // LOCK TO EXECUTION
        }
      }
      return lockOption;
    }
  }

  // Text field showing a list of CMTA values separated by commas
  private class CmtaTextField extends NTextField
  {
    /**
     * Joins the list with bare commas, with no spaces and no trailing comma. For example ["A",
     * "B", "C"] gives "A,B,C". A null or empty list gives "" and clears the field.
     */
    public void setTextFromList(final ArrayList<String> cmtaList)
    {
      String commaStr = EMPTY_STRING;
      if (cmtaList != null && cmtaList.size() > 0)
      {
        final Iterator<String> iter = cmtaList.iterator();
        boolean first = true;
        while (iter.hasNext())
        {
          // The separator goes in before every item but the first. That keeps a one-item list such
          // as ["X"] as plain "X".
          if (!first)
          {
            commaStr = commaStr + ",";
          }
          final String sAlpha = iter.next();
          // String concatenation turns a null element into the text "null". An empty element gives
          // back-to-back commas, so ["A", "", "B"] gives "A,,B".
          commaStr = commaStr + sAlpha;
          first = false;
        }
      }
      // Called on every path, so an earlier value is always replaced, even by an empty string.
      setText(commaStr);
    }

  }

}
