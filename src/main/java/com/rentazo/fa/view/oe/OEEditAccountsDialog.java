/*
 * Lets an administrator or superuser browse the server's accounts and create or edit one in a
 * dialog with an account list on the left and six tabs of settings on the right. Opening an
 * account (initComponents) asks the server for reference lists and for the account's fields. The
 * replies come back through handleMessage to handleMessageSwing, which refills combo boxes and
 * lists and, for the account in accountNumber, copies its fields and bit masks into the widgets
 * through updateComponents. While code fills widgets, the dirty-marking listeners are detached by
 * uninstallListeners and re-attached by installListeners, so that filling does not enable Apply.
 * Apply, or Yes in the unsaved-changes prompt, runs verifyAndSendNewAccount and sendNewAccount,
 * which fold the widgets back into one account message and a second message listing the account's
 * prime brokers per exchange.
 */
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
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.view.NSplitPane;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.NIntegerTextField;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.oe.renderers.AllAccountRenderer;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldString;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import com.rentazo.fa.data.oe.OEAccountCommission;
import com.rentazo.fa.data.oe.OEFieldDouble;
import javax.swing.text.Position;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.view.oe.renderers.OEFieldStringRenderer;
import com.rentazo.util.Util;
import java.awt.Color;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.Collections;
import javax.swing.DefaultComboBoxModel;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.oe.OEAggregationGroups;
import com.rentazo.util.StringComparator;
import java.util.Comparator;
import java.util.StringTokenizer;
import javax.swing.JMenuBar;
import java.awt.FlowLayout;
import javax.swing.ButtonGroup;
import javax.swing.JSeparator;
import org.wonderly.awt.Packer;
import javax.swing.GroupLayout;
import java.awt.Rectangle;
import java.util.Set;
import javax.swing.DefaultListModel;

/**
 * Implements ActionListener for its own buttons, KeyListener for type-ahead search in the account
 * and exchange lists, and OEMessageReceivedHandler to receive server replies. account holds the
 * account being edited and is null in new-account mode. Many methods tell the two modes apart by
 * whether jtfAcctName is enabled: it is disabled once an existing account is loaded.
 */
public final class OEEditAccountsDialog extends NDialog implements ActionListener, KeyListener, OEMessageReceivedHandler<OEMessageReceivedEvent>
{
  // /////////////////////////////////////
  // static constants
  // /////////////////////////////////////

  private static final int AGGR_ACCOUNT_FLAG = 16384;

  private static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    // Initialized once - don't recreate once it's been initialized
    private static final ResourceHandler editUsersBundle = Resource.getResource( OEEditUsersDialogBundle.class );
  private static final ResourceHandler editAccountsBundle = Resource.getResource(OEEditAccountsDialogBundle.class);

  private static final String TITLE = editAccountsBundle.getString("OEEAD_Title");

  private static final String APPLY_STRING = theStringBundle.getString("Apply_Str");
  private static final String CANCEL_STRING = theStringBundle.getString("OEAEU_Close");
  private static final String NEW_ACCOUNT_STRING = editAccountsBundle.getString("OEEAD_NewAccount");
  private static final String SHOW_USERS_STRING = editAccountsBundle.getString("OEEAD_ShowAllUsers");
  /**
   * The seven OATS account type labels are the items of jcbNewOatsAccountType. They are also the
   * values updateComponents and sendNewAccount compare against, ignoring case, when converting to
   * and from the stored one-letter codes, so each label must stay distinct from the others.
   */
  private static final String INSTITUTIONAL_OPTION = theStringBundle.getString("OECA_InstitutionalString");
  private static final String COMBINED_OPTION = theStringBundle.getString("OECA_CombinedString");
  private static final String EMPLOYEE_OPTION = theStringBundle.getString("OECA_EmployeeString");
  private static final String INDIVIDUAL_OPTION = theStringBundle.getString("OECA_IndividualString");
  private static final String PROPRIETARY_OPTION = theStringBundle.getString("OECA_ProprietaryString");
  private static final String UNKNOWN_OPTION = theStringBundle.getString("OECA_UnknownString");
  private static final String ERROR_OPTION = theStringBundle.getString("OECA_ErrorString");

  private static final String PRIME_BROKER_FOR = editUsersBundle.getString("OEAAU_PRIME_BROKERS_FOR");
  private static final String OATS_ACCOUNT_TYPE = editUsersBundle.getString("OEAAU_OATS_ACCOUNT_TYPE");
    /**
     * Localized labels shown in jcbAllocationType. getAllocationTypeKey and updateComponents
     * translate between these labels and the fixed keys Auto, Call, Self and None that are stored
     * in field 14116.
     */
    private static final String NONE_STRING = OEEditAccountsDialog.editUsersBundle.getString(
            "OEAAU_ALLOCATION_TYPE_NONE");
    private static final String AUTO_STRING = OEEditAccountsDialog.editUsersBundle.getString(
            "OEAAU_ALLOCATION_TYPE_AUTO");
    private static final String SELF_STRING = OEEditAccountsDialog.editUsersBundle.getString(
            "OEAAU_ALLOCATION_TYPE_SELF");
    private static final String CALL_STRING = OEEditAccountsDialog.editUsersBundle.getString(
            "OEAAU_ALLOCATION_TYPE_CALL");

  /**
   * Text and title of the Yes/No/Cancel prompt shown before unsaved edits would be lost.
   */
  private static final String CONFIRM_CHANGES = editAccountsBundle.getString("OEEAD_ConfirmChanges");
  private static final String SAVE_CHANGES = editAccountsBundle.getString("OEEAD_SaveChanges");

  private static final String INFO_TITLE = OrderEntryStrings.resourceHandler.getString("message.title.informational");
  private static final String ERROR_TITLE = "Error";

  /**
   * Same punctuation that verifyAccountName accepts besides letters and digits; that method uses
   * its own local copy of the set.
   */
  private static final String ALLOWED_ACCT_NAME_CHARS_STR = " #&+,-./:@_";

  /**
   * These three labels must equal the entries faoInfo puts into jcbFAOLocking, because FaoComboBox
   * selects and reads items by string equality.
   */
  private static final String FAO_LOCK_AVGPX = "Average Price";
  private static final String FAO_LOCK_PXLVL = "Price Level";
  private static final String FAO_LOCK_EXE = "Execution";

  /**
   * Server-side allocation type keys. getAllocationTypeKey and updateComponents use the same
   * spellings as literals.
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
   * Shared by every row packed in getAccountFieldsPanel: 5 pixels above and 3 pixels to the left
   * of each cell.
   */
  private static final Insets insets = new Insets(GRID_H_MARGIN, GRID_V_MARGIN, 0, 0);
	
	/**
	 * Preferred size given to several single fields, among them the aggregation combo, minimum
	 * commission, wholesale MPID, desk ID, default prime broker and the exception report box and
	 * recipients.
	 */
	private static final Dimension DEFAULT_SIZE = new Dimension(150, 20);

   /* Buttons */
   private final JButton applyButton = new JButton(APPLY_STRING);
  /**
   * Button texts double as action commands: actionPerformed compares the event's command against
   * these same strings.
   */
  private final JButton cancelButton = new JButton(CANCEL_STRING);
  private final JButton newAccountButton = new JButton(NEW_ACCOUNT_STRING);
  private final JButton showUsersButton = new JButton(SHOW_USERS_STRING);
  /**
   * Replaced in the constructor by getAccountFieldsPanel before the tabs are built. newAccount and
   * updateComponents enable this panel as a whole.
   */
  private JPanel jpAccountFields = new JPanel();

  /**
   * Set by getEmailPanel(1); exceptionReportActionPerformed enables or disables it together with
   * the exception report checkbox.
   */
  private JPanel jpExceptionEmailPanel;
  /**
   * Set by getShortingTab to the panel it returns.
   */
  private JPanel jpShortingPanel;

  // //////////////////////////////
  // account GUI widgets
  // //////////////////////////////
  private final JCheckBox jcbAccountReadOnly    = new JCheckBox(editUsersBundle.getString("OEAAU_ACCOUNT_READ_ONLY"));
    /**
     * Holds the OEFieldString company entries from the companies reply. updateComponents disables
     * it while an account with a stored company is shown, and double-clicking the company label
     * toggles that lock.
     */
    private final JComboBox<OEField> jcbCompany = new JComboBox<OEField>();    // OEFieldString

    /**
     * Its model is backed by the tradingCompanys vector (see getAccountFieldsPanel and the 399
     * reply). initComponents disables it for anyone who is not a superuser.
     */
    private final JComboBox<OEField> jcbTradingCompany = new JComboBox<>();

    /**
     * Filled in initComponents with an empty first entry followed by the sorted user names.
     * Sending the empty entry removes field 14119 instead of storing a blank.
     */
    private final JComboBox<String> jcbDefaultUser = new JComboBox<>();

    private final JComboBox<OEField> jcbMultiService = new JComboBox<>();
  /**
   * Items come from faoInfo; FaoComboBox turns the selected label into a code from 0 to 3 for
   * field 1234.
   */
  private final FaoComboBox jcbFAOLocking = new FaoComboBox();

  private final NTextField jtfShortName     = new NTextField();
  private final NTextField jtfSecondaryName = new NTextField();
  private final NTextField jtfTertiaryName  = new NTextField();

    /**
     * Shows the account's CMTA values comma-separated; setCmtaValues splits the text back into
     * separate 14130 fields.
     */
    private final CmtaTextField jtfCmta = new CmtaTextField();

    private final JRadioButton jrbAggrNone = new JRadioButton("None");

    private final JRadioButton jrbAggrAcct = new JRadioButton(
            OEEditAccountsDialog.editUsersBundle.getString("OEAAU_AGGR_USE_ACCT"));

    private final JRadioButton jrbAggrUse = new JRadioButton(
            OEEditAccountsDialog.editUsersBundle.getString("OEAAU_AGGR_USE"));
    /**
     * Its model is an AggregateComboBoxModel built by initAggregateGroup. It is editable only
     * while jrbAggrUse is selected, and sendNewAccount looks the shown name up to get the group
     * id.
     */
    private final JComboBox<String> aggrCombo= new JComboBox<String>(); // stores the aggr group names
  private final JLabel aggrLabel             = new JLabel(editUsersBundle.getString("OEAAU_AGGR"));

    private final JCheckBox jcbTpas = new JCheckBox(
            OEEditAccountsDialog.editUsersBundle.getString("OEAAU_TPAS_ACCT"));
  /**
   * Shows the TPAS entries comma-separated. Field 14144 stores them as a tilde list behind a
   * two-character prefix (see updateComponents and sendNewAccount).
   */
  private final NTextField jtfTpas           = new NTextField();

    private final JCheckBox jcbMaxPostions = new JCheckBox(
            OEEditAccountsDialog.editUsersBundle.getString("OEAAU_MAX_HELD_POS_STRING"));

    private final JCheckBox jcbMaxShares = new JCheckBox(
            OEEditAccountsDialog.editUsersBundle.getString("OEAAU_MAX_NUM_SHARES_STRING"));

    private final JCheckBox jcbMaxContracts = new JCheckBox(
            OEEditAccountsDialog.editAccountsBundle.getString("OECA_MaxContractsPerTrade"));

    private final JCheckBox jcbMaxDollars = new JCheckBox(
            OEEditAccountsDialog.theStringBundle.getString("OECA_MaxDollarInPosString"));
  private final JLabel jlMaxAlgoGen          = new JLabel(editAccountsBundle.getString("OECA_MaxNumAlgoOrders"));

  /**
   * Risk limit amounts, filled from fields 14101, 14102, 14103, 14121 and 14120 and sent back to
   * the same fields; each has the non-negative verifier.
   */
  private final NumberField jtfMaxPostions   = new NumberField();
  private final NumberField jtfMaxShares     = new NumberField();
  private final NumberField jtfMaxDollars    = new NumberField();
  private final NumberField jtfMaxContracts  = new NumberField();
  private final NumberField jtfMaxAlgoGen    = new NumberField();

  /**
   * Full-width warning shown at the top of the equity panel.
   */
  private final JLabel jlWarning = new JLabel(editUsersBundle.getString("OEAAU_DIRECT_EDIT_VALUE_WARNING"));

  // day trading values and labels
  private final JLabel jlBuyingPower       = new JLabel(editUsersBundle.getString("OEAAU_REGULAR_BUYING_POWER"));
  private final JLabel jlIntradayBP        = new JLabel(editUsersBundle.getString("OEAAU_DAY_TRADING_BUY_POWER"));
  private final JLabel jlDay               = new JLabel(theStringBundle.getString("OECA_BeginOfDayString"));
  private final JLabel jlWeek              = new JLabel(theStringBundle.getString("OECA_BeginOfWeekString"));
  private final JLabel jlMonth             = new JLabel(theStringBundle.getString("OECA_BeginOfMonthString"));
  private final JLabel jlYear              = new JLabel(editUsersBundle.getString("OEAAU_BEGIN_OF_YEAR"));
  private final JLabel jlOpenBalance       = new JLabel(editUsersBundle.getString("OEAAU_OPENING_BALANCE"));

    private final JCheckBox jcbAccountDailyReset = new JCheckBox(
            OEEditAccountsDialog.theStringBundle.getString("OECA_ResetDailyString"));
  //existing account data panel
  private final NumberField jtfCurrentEquity = new NumberField();
  private final NumberField jtfIntradayBP        = new NumberField();
  private final NumberField jtfOpeningBalance    = new NumberField();
  private final NumberField jtfBeginningOfYear   = new NumberField();
  private final NumberField jtfBeginningOfMonth  = new NumberField();
  private final NumberField jtfBeginningOfWeek   = new NumberField();
  private final NumberField jtfBeginningOfDay    = new NumberField();
  private final NumberField jtfAccountDailyReset = new NumberField();
  //existing account data end
  private final JLabel jlAccountNumber = new JLabel(editUsersBundle.getString("OEAAU_ACCOUNT_NAME"));
  private final JLabel jlShortName          = new JLabel(editUsersBundle.getString("OEAAU_SHORT_NAME"));
  private final JLabel jlCompanyName        = new JLabel(editUsersBundle.getString("OEAAU_CLEARING_COMPANY"));
  private final JLabel jlSecondaryName      = new JLabel(editUsersBundle.getString("OEAAU_SECONDARY_NAME"));
  private final JLabel jlTertiaryName       = new JLabel(editUsersBundle.getString("OEAAU_TERTIARY_NAME"));
  private final JLabel jlCmta               = new JLabel(editAccountsBundle.getString("OEEAD_CMTA"));
  private final JLabel jlTradingCompany     = new JLabel(editUsersBundle.getString("OEAAU_TRADING_COMPANY"));
  private final JLabel jlDefaultUser        = new JLabel(editUsersBundle.getString("OEAAU_DEFAULT_USER"));
  private final JLabel jlMultiService       = new JLabel(editUsersBundle.getString("OEAAU_MULTISERVICE_GROUP"));
  private final JLabel jlFAOLocking         = new JLabel(editUsersBundle.getString("OEAAU_FAO_LOCKING"));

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

   /**
    * CostCharge Tab components
    */

   private final NumberField jtfAccountECNFeeCentsPerShare = new NumberField(10);
   private final JCheckBox jcbMinCommission = new JCheckBox(theStringBundle.getString("OECA_MinCommissions"));

   private final NumberField jtfMinCommission = new NumberField(10);
   private final JCheckBox jcbAllowDynCommission = new JCheckBox(editUsersBundle.getString("OEAAU_ALLOW_DYNAMIC_COMMISSION"));
   /**
    * End CostCharge Tab components
    */

   /**
    * Reporting Tab components
    */
   private final JComboBox<String> jcbNewOatsAccountType = new JComboBox<>();
   private final NTextField jtfWholesaleAccountMPID = new NTextField();
   private final JLabel jlWholesaleAccountMPID = new JLabel(editUsersBundle.getString("OEAAU_ROUTING_MPID"));
   private final JComboBox<String> jcbOatsDeskType = new JComboBox<>();
   private final NTextField jtfOatsDeskID = new NTextField();
	private final JCheckBox jcbOatsMemberFirm = new JCheckBox( editUsersBundle.getString(
		"OEAAU_REPORT_MEMBER_FIRM_OATS" ) );

   private final JComboBox<String> jcbOatsReceivingDept = new JComboBox<>();
   private final JCheckBox jcbOatsReceiveFromBroker = new JCheckBox(editUsersBundle.getString("OEAAU_RECEIVE_FROM_BROKER"));

   private final JComboBox<String> jcbAllocationType = new JComboBox<>();
   /**
    * End reporting Tab components
    */

   /**
    * Shorting Tab components
    */
   private final JPanel jpCombinedPBs = new JPanel();
   /**
    * Shows the default prime broker of the exchange currently shown. setExchange, removeBroker and
    * the right-click handling in jlExchangeMouseClicked update it.
    */
   private final NTextField jtfDefaultPrimeBroker = new NTextField();
   private final JCheckBox jcbExceptionReport = new JCheckBox(editUsersBundle.getString("OEAAU_EXCEPTION_REPORTING"));
   private final NTextField jtfExceptionReportRecipients = new NTextField();
   private final NTextField jtfShortLocateCompany = new NTextField();
   private final NTextField jtfShortLocateFirm = new NTextField();

   private final JCheckBox jcbSoftDollar = new JCheckBox(editUsersBundle.getString("OEAAU_SOFT_DOLLAR"));
   private final JCheckBox jcbDisableAutoCxlReplace = new JCheckBox(editUsersBundle.getString("OEAAU_DISABLE_AUTO_CXL_REPLACE"));
   private final JCheckBox jcbRejectNoTarget = new JCheckBox(editUsersBundle.getString("OEAAU_REJECT_NO_TARGET"));
   private final JCheckBox jcbAllowTargetOverfill = new JCheckBox(editUsersBundle.getString("OEAAU_ALLOW_OMS_OVERFILL"));

   private final JLabel jlTargetOverfill = new JLabel(editUsersBundle.getString("OEAAU_OVERFILL"));
   /**
    * Blank text is sent as -1 in field 14115; other text goes through Long.parseLong when saving.
    */
   private final NTextField jtfTargetOverfill = new NIntegerTextField(5, -1, Integer.MAX_VALUE);

   private final Font dialogFont = LAFSettings.getDialogFont();

    /**
     * Number of the last account opened by initComponents, 0 before any account is opened. Account
     * and equity replies (75 and 12288) are applied only for this number, and
     * getAcctIsAggrGroupValue adds it to 16384. newAccount leaves it unchanged.
     */
    private Integer accountNumber = 0;

   /**
    * Wrapper registered with EventRegistry under OEMessageReceivedEvent; server messages reach
    * handleMessage through it.
    */
   private OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;

    // Company info
    private final Vector<OEField> companys = new Vector<OEField>();
   // array
   private final Vector<OEField> ssxInfo = new Vector<>(); // SSX Company pointer
   // array
   private final Vector<OEField> msInfo = new Vector<>();
   /**
    * Filled once with the four locking labels. initComponents uses its emptiness to tell whether
    * jcbFAOLocking still needs a model.
    */
   private final Vector<String> faoInfo = new Vector<>(4);
   /**
    * Exchange id to exchange name, filled from the 13142 reply and never cleared.
    * OEAccountPrimeBrokers uses it both ways: id to name when parsing the account's brokers, and
    * name to id when building the save entries.
    */
   private final Hashtable<Integer, String> exchangeInfo = new Hashtable<>(); // The list of
   // Non SSX
   // exchanges
   private final Vector<OEField> tradingCompanys = new Vector<>();
   private Vector<OEField> companysAccountFormat = new Vector<>();

   /**
    * Sorted prime broker names from the 7952 reply, used as the data of jlPrimeBrokers.
    * initComponents requests the list only while it is empty.
    */
   private final Vector<String> primeBrokerInfo = new Vector<>(); // The list of prime brokers on a particular exchange
    /**
     * The account being edited; null in new-account mode. updateComponents sets it when a loaded
     * account's fields arrive, and sendNewAccount starts from its bit masks.
     */
    private OEMessageAccount account = null;    // local holder for created account objects
   /**
    * When true, sendNewAccount strips underscores from a new account name and
    * verifyAndSendNewAccount skips the name check.
    */
   private boolean useDefaultFormat = false;
    /**
     * Clearing company name last chosen in jcbCompany, set by jcbCompanyActionPerformed.
     * verifyAndSendNewAccount refuses to save while it is null or empty.
     */
    private String compName;                    // holder for the trading company
	
	/**
	 * One verifier instance shared by every numeric field; it keeps no state, so sharing is
	 * enough.
	 */
	private final NoNegativeInputVerifier positiveVerifier = new NoNegativeInputVerifier();
   private final NTabbedPane tabbedPane = new NTabbedPane();
   /**
    * Panel and title of each tab, in the order getTabbedPane adds them.
    */
   private final List<TabView> tabViews = new ArrayList<>();

   /**
    * Every account in the server's collection; a double click opens the clicked account.
    */
   private final JList<OEMessageAccount> jlAccounts = new JList<>(); // List of
   // the
   // accounts
   private final JList<String> jlExchanges = new JList<>();
   /**
    * Prime brokers from the 7952 reply. The selected entries are the brokers of the exchange
    * currently shown (lastExchange in accountPBs).
    */
   private final JList<String> jlPrimeBrokers = new JList<>();

   /**
    * The entries selected here are saved as the account's 895 fields.
    */
   private final JList<OEField> jlSsxReasons = new JList<>();
    /**
     * Set by keyTyped. It is true when more than 2000 ms passed since the previous key, which
     * makes scrollToAccount and scrollToExchange start a new prefix.
     */
    private boolean timeExpired = true;

    /**
     * Local cache of the account's prime brokers per exchange. It is filled by the 14337 reply,
     * edited by the list and mouse handlers, and read by sendNewAccount.
     */
    private final OEAccountPrimeBrokers accountPBs = new OEAccountPrimeBrokers();

   /**
    * True while there are unsaved edits. Read through isDirty and written only through setDirty,
    * which also enables Apply.
    */
   private boolean bDirty = false;

   /**
    * Created in the constructor before any panel is built, because getEmailPanel attaches it to
    * the exception recipients field while the tabs are assembled.
    */
   private transient KeyAdapter kaSetDirty;

    /**
     * Marks the form dirty on any action event of the checkboxes, combos, radios and text fields
     * it is attached to in installListeners.
     */
    private transient ActionListener alSetDirty;
   private transient ExchangeSelectionListener exchangeListener;
   private transient BrokerSelectionListener brokerListener;
   private transient ListSelectionListener ssxListener;

    /**
     * Serializes installListeners and uninstallListeners. Because the lock is reentrant, a thread
     * that already holds it may call either method again.
     */
    private final Lock lock = new ReentrantLock(false);
    
    //----------------------------------
    // Add the menu bar height to the dialog size the first time it is shown

    private boolean mShown = false;

    // The window-closing handler is attached once, however many accounts are loaded
    private boolean closeListenerAdded = false;
        
    /**
     * True while BrokerSelectionListener runs, so ExchangeSelectionListener does not switch the
     * shown exchange meanwhile.
     */
    boolean insideBrokerSelect = false;
    /**
     * Prefix typed so far for the account list type-ahead.
     */
    private StringBuilder sb;
    /**
     * Prefix typed so far for the exchange list type-ahead.
     */
    private StringBuilder sbe;
    private static final int TIME_OUT = 2 * 1000;

    /**
     * Time of the previous keyTyped event, in milliseconds; compared with the current key to
     * decide whether the prefix restarts.
     */
    private long lastTimeKeyPress = 0;

  // Combo box mapping FAO lock options to and from their integer codes
  private class FaoComboBox extends JComboBox<String>
  {
    public FaoComboBox()  { super();  }

    /**
     * Selects the label for a stored lock code. 1, 2 and 3 pick Average Price, Price Level and
     * Execution; any other value, a non-long field or a null field picks None. The label must be
     * an item of the model for setSelectedItem to change the selection.
     */
    public void setSelectedItemFromInt(final OEField field)
    {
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
      setSelectedItem(lockStr);
    }

    /**
     * Inverse of setSelectedItemFromInt: Average Price gives 1, Price Level 2 and Execution 3,
     * while None or no selection gives 0. Example: a stored 2 shows Price Level and is saved back
     * as 2.
     */
    public int getSelectedItemFAOInt()
    {
      final String lockStr = (String) getSelectedItem();
      int lockOption = 0;
      if (lockStr != null)
      {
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
     * Joins the list with commas and no spaces, so [ABC, DE] becomes ABC,DE. A null or empty list
     * clears the field. setCmtaValues splits the text on the same separator.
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
          if (!first)
          {
            commaStr = commaStr + ",";
          }
          final String sAlpha = iter.next();
          commaStr = commaStr + sAlpha;
          first = false;
        }
      }
      setText(commaStr);
    }

  }

   /**
    * Attached to the numeric fields. When the typed text parses to a negative number, it puts back
    * the text of the field's last committed value. verify returns true in every case, so focus can
    * leave the field whatever was typed.
    */
   private static class NoNegativeInputVerifier extends InputVerifier
   {
      @Override
      public boolean verify(JComponent input)
      {
         if (input instanceof JFormattedTextField)
         {
            JFormattedTextField formattedTextField = (JFormattedTextField) input;
            String text = formattedTextField.getText();
            // Uses the default locale's number format, so grouping separators such as the comma in
            // 1,000 are read the way that locale writes them.
            NumberFormat formatter = DecimalFormat.getInstance();
            try
            {
               double value = formatter.parse(text).doubleValue();
               // Example: the committed value is 10 and the user types -5; the text goes back to
               // the formatter's rendering of 10. Text that does not parse, such as abc, is left
               // as typed.
               if (value < 0)
               {
                  String string = formattedTextField.getFormatter().valueToString(formattedTextField.getValue());
                  formattedTextField.setText(string);
               }
            }
            catch (ParseException | ClassCastException pe)
            {
               // do nothing, just allow any string
            }
         }
         return true;
      }

   }

   /**
    * Pairs a tab's panel with the title getTabbedPane gives that tab.
    */
   private static class TabView
   {
      private final JPanel panel;
      private final String name;

      public TabView(JPanel panel, String name)
      {
         this.panel = panel;
         this.name = name;
      }

      public JPanel getView()
      {
         return panel;
      }

      public String getName()
      {
         return name;
      }
   }

   /**
    * Split pane that redraws while the divider is dragged, with one-touch expand arrows and an
    * 8-pixel divider.
    */
   private static class MySplitPane extends NSplitPane
   {
      public MySplitPane(int newOrientation, Component newLeftComponent, Component newRightComponent)
      {
         super(newOrientation, newLeftComponent, newRightComponent);
         setContinuousLayout(true);
         setOneTouchExpandable(true);
         setDividerSize(8);
      }
   }

    private boolean isDirty() {
        return bDirty;
    }

    /**
     * Keeps bDirty and the Apply button in step, so Apply is enabled exactly while there are
     * unsaved edits. Every dirty-marking listener goes through this method.
     */
    private void setDirty(boolean dirty) {
        StringOut.println("OEEditAccount: setDirty=" + (dirty ? "TRUE" : "False"));
        bDirty = dirty;
        applyButton.setEnabled(dirty);
    }

    /**
     * Switches the form to new-account mode. With unsaved edits it first asks: Yes saves and stops
     * here if the save fails, and Cancel aborts. No, or closing the prompt (a value the switch
     * does not match), discards the edits. The method then clears account, unlocks and empties the
     * name fields and shows the first tab.
     */
    private void newAccount() {
        if (isDirty()) {
            int ans = JOptionPane.showConfirmDialog(this, CONFIRM_CHANGES, SAVE_CHANGES, JOptionPane.YES_NO_CANCEL_OPTION);
            switch (ans) {
            case JOptionPane.YES_OPTION:
                if (!verifyAndSendNewAccount()) {
                    return;
                }
                break;
            case JOptionPane.CANCEL_OPTION:
                return;
            }
        }

        // Removes any red highlight left from a failed save.
        initColors();
        if (tabbedPane != null) {
            setEnableTabs(true);
            if (tabbedPane.getComponentCount() > 0) {
                tabbedPane.setSelectedIndex(0);
            }
        }
        // A null account together with an enabled jtfAcctName is what sendNewAccount and
        // handleMessageSwing treat as new-account mode.
        account = null;
        jcbAccountReadOnly.setSelected(false);
        jtfAcctName.setEnabled(true);
        // Clearing the company selection can fire jcbCompany's own action listener, which marks
        // the form dirty.
        jcbCompany.setSelectedIndex(-1);
        jtfAcctName.setText("");
        jtfShortName.setText("");
        jtfSecondaryName.setText("");
        jtfTertiaryName.setText("");
        jtfCmta.setText("");
        jpAccountFields.invalidate();
        jpAccountFields.validate();
        ViewUtil.setEnabledComponent(jpAccountFields, true);
        // Dirty is reset last, after the resets above that may have fired dirty listeners.
        setDirty(false);
    }

    /**
     * Opens the users dialog for the current account; account is null in new-account mode.
     */
    private void showUsers() {
        new OEEditUsersDialog(this, account);
    }

    /**
     * Dispatches on the action command, which for these buttons is their text. CMTAELWD_setDirty
     * is a further command that only marks the form dirty.
     */
    public void actionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();
        if (NEW_ACCOUNT_STRING.equals(actionCommand)) {
            newAccount();
        } else if (SHOW_USERS_STRING.equals(actionCommand)) {
            showUsers();
        } else if (APPLY_STRING.equals(actionCommand)) {
            verifyAndSendNewAccount();
        } else if (CANCEL_STRING.equals(actionCommand)) {
            close();
        } else if ("CMTAELWD_setDirty".equals(actionCommand)) {
            setDirty(true);
        }

    }

   /**
    * constructor
    *
    * @param parent  Container - parent for the dialog
    */
   public OEEditAccountsDialog(Container parent)
   {
      this(parent, null);
   }

   /**
    * Constructor
    *
    * @param parent  Container
    * @param account OEMessageAccount Account from which you want to start
    */
   public OEEditAccountsDialog(Container parent, OEMessageAccount account)
   {
      super(parent, TITLE, true);

      // Only administrators and superusers get a dialog. For anyone else the constructor logs and
      // returns before any component is built or the dialog is shown.
      boolean superuser = OEServerConnection.getConnectedMessage().isSuperuser();
      boolean administrator = OEServerConnection.getConnectedMessage().isAdministrator();

      if ((!administrator) && (!superuser))
      {
         StringOut.println("Attention: attempt to access dialog without permisions");
         return;
      }

      setFont(dialogFont);

      // The dirty-marking listeners are created before any panel is built: getEmailPanel attaches
      // kaSetDirty while the tabs are assembled, and installListeners attaches all of them later.
      kaSetDirty = new KeyAdapter()
      {
         @Override
         public void keyPressed(KeyEvent e)
         {
            setDirty(true);
         }
      };

      alSetDirty = new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            setDirty(true);
         }
      };

      // Selection listeners for the exchange and broker lists; besides marking the form dirty,
      // they keep accountPBs in step with the lists.
      exchangeListener = new ExchangeSelectionListener();
      brokerListener = new BrokerSelectionListener();

      ssxListener = new ListSelectionListener()
      {
         @Override
         public void valueChanged(ListSelectionEvent arg0)
         {
            setDirty(true);
         }
      };

      // Built before addComponents because getNameTab places this panel in the Identity tab.
      jpAccountFields = getAccountFieldsPanel();

      addComponents();
      // The account fields stay disabled until an account is opened or newAccount runs.
      ViewUtil.setEnabledComponent(jpAccountFields, false);
      View.changeFontStatic(getContentPane(), LAFSettings.getDialogFont());

      // initComponents declares checked exceptions; a failure here is printed and the dialog still
      // opens.
      try
      {
         initComponents(account);
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

      // When opened from the users dialog without an account, the form starts in new-account mode.
      if (parent instanceof OEEditUsersDialog)
      {
         if (null == account)
         { // only do when creating a new a/c
            this.newAccount();
         }
      }

      setResizable(true);
      pack();
      setDefaultLocation(parent);
      setVisible(true);
   }

   /**
    * Places the account list and the tabbed editor side by side. The list starts at 20% of the
    * width and takes 20% of any resize.
    */
   protected void addComponents()
   {
      JPanel mainPanel = new JPanel();
      mainPanel.setLayout(new BorderLayout());

      JPanel accountsPanel = createAccountsPanel();

      JPanel detailsPanel = createDetailsPanel();

      MySplitPane splitPane = new MySplitPane(JSplitPane.HORIZONTAL_SPLIT, accountsPanel, detailsPanel);
      splitPane.setInitialDividerLocation(0.2);
      splitPane.setResizeWeight(0.2);
      mainPanel.add(splitPane);

      getContentPane().add(mainPanel, BorderLayout.CENTER);
   }

   /**
    * The list allows one selection. A double click opens the account through
    * jlAccountsMouseClicked, and typed keys reach keyTyped for prefix search. The data is read
    * from the account collection now and read again when a 72 reply arrives in new-account mode.
    */
   private JPanel createAccountsPanel()
   {
      JPanel accountsPanel = new JPanel();
      accountsPanel.setLayout(new BorderLayout());
      accountsPanel.setMinimumSize(new Dimension(ScaleUtil.deriveSize(100), ScaleUtil.deriveSize(100)));

      JScrollPane accountsScrollPane = new JScrollPane();
      accountsScrollPane.setSize(new Dimension(ScaleUtil.deriveSize(165), ScaleUtil.deriveSize(345)));
      accountsScrollPane.setLocation(new Point(10, 10));
      accountsScrollPane.setMinimumSize(new Dimension(ScaleUtil.deriveSize(100), ScaleUtil.deriveSize(100)));
      accountsScrollPane.getViewport().add(jlAccounts);
      accountsScrollPane.setBorder(ViewDefaults.getTitleBorder(editAccountsBundle.getString("OECA_AccountTitle")));

      jlAccounts.setFont(dialogFont);
      jlAccounts.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

      jlAccounts.addMouseListener(new MouseAdapter()
      {
         @Override
         public void mouseClicked(MouseEvent e)
         {
            jlAccountsMouseClicked(e);
         }
      });

      jlAccounts.addKeyListener(this);

      jlAccounts.setCellRenderer(new AllAccountRenderer(true));
      jlAccounts.setListData(OEServerConnection.getAccountCollection().getArray());
      jlAccounts.setToolTipText(editAccountsBundle.getString("OEEAD_AccountsList"));

      newAccountButton.addActionListener(this);

      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new BorderLayout());
      buttonPanel.add(newAccountButton);

      accountsPanel.add(accountsScrollPane, BorderLayout.CENTER);
      accountsPanel.add(buttonPanel, BorderLayout.SOUTH);

      return accountsPanel;
   }

   /**
    * Enables or disables every tab. Show Users is enabled whatever the argument is.
    */
   private void setEnableTabs(boolean enable)
   {
      if (tabbedPane != null)
      {
         for (int i = 0; i < tabbedPane.getTabCount(); ++i)
         {
            tabbedPane.setEnabledAt(i, enable);
         }
      }

      showUsersButton.setEnabled(true);
   }

   /**
    * Only a double click opens the clicked account. Before switching, it offers to save unsaved
    * edits, with the same Yes/No/Cancel rules as newAccount.
    */
   private void jlAccountsMouseClicked(MouseEvent e)
   {
      if (e.getClickCount() >= 2)
      { // start editing
         setEnableTabs(true);
         if (isDirty())
         {
            int ans = JOptionPane.showConfirmDialog(this, CONFIRM_CHANGES, SAVE_CHANGES, JOptionPane.YES_NO_CANCEL_OPTION);
            switch (ans)
            {
               case JOptionPane.YES_OPTION:
                  if (!verifyAndSendNewAccount())
                  {
                     return;
                  }
                  break;
               case JOptionPane.CANCEL_OPTION:
                  return;
            }
         }
         // Loads the selected entry, then shows the first tab.
         editAccount();

         if (tabbedPane.getComponentCount() > 0)
         {
            tabbedPane.setSelectedIndex(0); // the first tab
         }
      }
   }

   /**
    * Does nothing when no account is selected.
    */
   private void editAccount()
   {
      Object obj = jlAccounts.getSelectedValue();
      if (obj instanceof OEMessageAccount)
      {
         editAccount((OEMessageAccount) obj);
      }
   }

   /**
    * As in the constructor, initComponents failures are printed rather than shown to the user.
    */
   private void editAccount(OEMessageAccount account)
   {
      try
      {
         initComponents(account);
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }

   /**
    * Tabs go above, and Show Users, Apply and Close go below. Apply starts disabled until
    * something is edited.
    */
   private JPanel createDetailsPanel()
   {

      JPanel detailsPanel = new JPanel();
      detailsPanel.setLayout(new BorderLayout());

      JPanel tabbedPanel = new JPanel();
      tabbedPanel.setLayout(new BorderLayout());
      tabbedPanel.setMinimumSize(new Dimension(100, 100));
      tabbedPanel.add(getTabbedPane(), BorderLayout.CENTER);

      // Must come after getTabbedPane above, whose setEnableTabs call enables this button.
      showUsersButton.setEnabled(false);
      showUsersButton.addActionListener(this);

      applyButton.setEnabled(false);
      applyButton.addActionListener(this);

      cancelButton.addActionListener(this);

      JPanel bottomPanel = new JPanel();
      List<JButton> buttonList = new ArrayList<>();
      buttonList.add(showUsersButton);
      buttonList.add(applyButton);
      buttonList.add(cancelButton);
      JPanel buttonPanel = createButtonPanel(buttonList);
      bottomPanel.setLayout(new BorderLayout());
      bottomPanel.add(buttonPanel);

      detailsPanel.add(tabbedPanel, BorderLayout.CENTER);
      detailsPanel.add(bottomPanel, BorderLayout.SOUTH);

      return detailsPanel;
   }

   /**
    * Builds the six tabs in a fixed order. Several methods select index 0 to show the account name
    * and short name fields, so Identity must stay first. All tabs start disabled.
    */
   private NTabbedPane getTabbedPane()
   {
      tabViews.add(new TabView(getNameTab(), "Identity"));
      tabViews.add(new TabView(getPermissionsTab(), "Permissions"));
      tabViews.add(new TabView(getRiskTab(), "Risk"));
      tabViews.add(new TabView(getCommissionTab(), "Commissions"));
      tabViews.add(new TabView(getShortingTab(), "Shorting"));
      tabViews.add(new TabView(getReportingTab(), "Reporting"));

      for (TabView view : tabViews)
      {
         tabbedPane.addTab(view.getName(), view.getView());
      }

      setEnableTabs(false);
      return tabbedPane;
   }

   /**
    * Pins jpAccountFields to the top left and wraps it in a borderless scroll pane.
    */
   private JPanel getNameTab()
   {

      JPanel infoPanel = new JPanel();

      infoPanel.setLayout(new BorderLayout());
      infoPanel.add(jpAccountFields, BorderLayout.WEST);

      JPanel northPanel = new JPanel();
      northPanel.setLayout(new BorderLayout());
      northPanel.add(infoPanel, BorderLayout.NORTH);

      JScrollPane scrollPane = new JScrollPane();
      scrollPane.setBorder(BorderFactory.createEmptyBorder());
      scrollPane.getViewport().add(northPanel);

      JPanel newPanel = new JPanel();
      newPanel.setLayout(new BoxLayout(newPanel, BoxLayout.Y_AXIS));
      newPanel.setBorder(ViewDefaults.getTitleBorder(""));
      newPanel.add(scrollPane);

      return newPanel;

   }

   /**
    * Puts the account flag checkboxes, top left, in a titled scroll pane.
    */
   private JPanel getPermissionsTab()
   {

      JPanel accountFlagsTopPanel = new JPanel();
      accountFlagsTopPanel.setLayout(new BorderLayout());
      accountFlagsTopPanel.add(getAccountSettingsPanel(), BorderLayout.NORTH);

      JPanel accountFlagsPanel = new JPanel();
      accountFlagsPanel.setLayout(new BorderLayout());
      accountFlagsPanel.add(accountFlagsTopPanel, BorderLayout.WEST);


      JScrollPane scrollPane = new JScrollPane();
      scrollPane.getViewport().add(accountFlagsPanel);
      scrollPane.setBorder(ViewDefaults.getTitleBorder(""));

      JPanel newPanel = new JPanel();
      newPanel.setLayout(new BorderLayout());
      newPanel.add(scrollPane);

      return newPanel;

   }

   /**
    * Equity values on the left and risk limits on the right, with a spacer label between them.
    */
   private JPanel getRiskTab()
   {

      JPanel rightPanel = new JPanel();
      rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
      rightPanel.add(getRiskPanel());

      JPanel mainPanel = new JPanel(new BorderLayout());
      mainPanel.add(getEquityPanel(), BorderLayout.WEST);
      mainPanel.add(new JLabel("    "), BorderLayout.CENTER); // space
      // between panels
      mainPanel.add(rightPanel, BorderLayout.EAST);


      JScrollPane scrollPane = new JScrollPane();
      scrollPane.setBorder(BorderFactory.createEmptyBorder());
      scrollPane.getViewport().add(mainPanel);

      JPanel retval = new JPanel();
      retval.add(scrollPane);

      return retval;

   }

   /**
    * Puts the commission grid, top left, in a titled scroll pane.
    */
   private JPanel getCommissionTab()
   {

      JPanel commissionTopPanel = new JPanel();
      commissionTopPanel.setLayout(new BorderLayout());
      commissionTopPanel.add(getCommissionPanel(), BorderLayout.WEST);

      JPanel commissionTab = new JPanel();
      commissionTab.setLayout(new BorderLayout());
      commissionTab.add(commissionTopPanel, BorderLayout.NORTH);

      JScrollPane scrollPane = new JScrollPane();
      scrollPane.setBorder(ViewDefaults.getTitleBorder(""));

      scrollPane.getViewport().add(commissionTab);

      JPanel newPanel = new JPanel();
      newPanel.setLayout(new BorderLayout());
      newPanel.add(scrollPane);
      return newPanel;

   }

   /**
    * Stacks the exception report row, the OATS panel and the allocation type panel in a borderless
    * scroll pane.
    */
   private JPanel getReportingTab()
   {

      JPanel lowerPane = new JPanel();

      lowerPane.setLayout(new GridLayout(1, 3));
      lowerPane.add(getReportAllocTypePanel());
      lowerPane.setAlignmentX(Component.LEFT_ALIGNMENT);


      JPanel reportingTab = new JPanel();
      reportingTab.setLayout(new BoxLayout(reportingTab, BoxLayout.Y_AXIS));
      reportingTab.add(getReportChoicePanel());
      reportingTab.add(getReportOatsAccountPanel());
      reportingTab.add(lowerPane);

      JScrollPane scrollPane = new JScrollPane();
      scrollPane.setBorder(BorderFactory.createEmptyBorder());
      scrollPane.getViewport().add(reportingTab);

      JPanel newPanel = new JPanel();
      newPanel.setLayout(new BorderLayout());
      newPanel.add(scrollPane);

      return newPanel;

   }

    /**
     * Short-locate fields and SSX reasons go across the top, with the exchange and prime broker
     * lists below. The result is kept in jpShortingPanel.
     */
    @SuppressWarnings("MagicNumber")
    private JPanel getShortingTab() {
        final JPanel shortInfoTab = new JPanel();
        shortInfoTab.setLayout(new BorderLayout());
        shortInfoTab.add(getShortingTopPanel(), BorderLayout.NORTH);
        shortInfoTab.add(getPrimeBrokerPanel(), BorderLayout.CENTER);

        final JScrollPane scrollPane = new JScrollPane();
        scrollPane.setBorder(ViewDefaults.getTitleBorder(""));
        scrollPane.getViewport().add(shortInfoTab);
        jpShortingPanel = new JPanel();
        jpShortingPanel.setLayout(new BorderLayout(5, 3));
        jpShortingPanel.add(scrollPane);
        return jpShortingPanel;
    }

    /**
     * Registers for server messages again and attaches the dirty-marking listeners to the editable
     * widgets and the three lists. Callers pair it with uninstallListeners around code that fills
     * widgets, so those changes made by code do not mark the form dirty.
     */
    private void installListeners() {
        lock.lock();
        try {
            EventRegistry.removeListener("OEMessageReceivedEvent", this);
            messageListener = OEMessageReceivedListener.newListener(this, this);
            EventRegistry.addListener("OEMessageReceivedEvent", messageListener);

            jcbAccountDisabled.addActionListener(alSetDirty);
            jcbAccountReadOnly.addActionListener(alSetDirty);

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

            // The exchange and broker listeners also update accountPBs, not only the dirty flag.
            jlExchanges.getSelectionModel().addListSelectionListener(exchangeListener);
            jlPrimeBrokers.getSelectionModel().addListSelectionListener(brokerListener);
            jlSsxReasons.getSelectionModel().addListSelectionListener(ssxListener);

        } finally {

            // Unlocked in finally so that an exception while attaching cannot leave the lock held.
            lock.unlock();
            StringOut.println("OEEditAccount: installListeners from thread "
                              + Thread.currentThread().getId());

        }

    }

    /**
     * Removes the message registration and the dirty-marking listeners, under the same lock as
     * installListeners.
     */
    private void uninstallListeners() {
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
     * Returns false when the field is absent or is not a boolean field.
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
     * Returns an empty string when the field is absent or is not a string field.
     */
    private static String getMsgAcctString(final OEMessageAccount account, final int msgId) {
        String retval = "";
        OEField field = account.findField(msgId);
        if (field instanceof OEFieldString) {
            retval = ((OEFieldString) field).getString();
        }

        return retval;

    }

    /**
     * Fills a NumberField from a double or long field. Any other type, or no field, blanks the
     * field. commitEdit can throw ParseException, which the caller's catch absorbs.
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
            nf.setValue(null);
        }
    }

    /**
     * Unlike setNumberFieldValue, fills the field through its text, and only from a double field;
     * for example 0.5 becomes the text 0.5 before commitEdit. A long or missing field blanks it.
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
            nf.setValue(null);
        }
    }

    /**
     * Ticks the box only when every bit of msgId is set in flag. Example: flag 4608 (4096 + 512)
     * ticks the boxes for 4096 and 512 and clears the one for 8192.
     */
    private static void setCheckBoxFromFlag(final JCheckBox cb,
                                            final int flag,
                                            final int msgId) {
        cb.setSelected((flag & msgId) == msgId);
    }

    /**
     * Copies a loaded account into the widgets: flag tests, names, OATS and allocation values,
     * equity, commission, risk and SSX values. A null account only clears the dirty flag. An
     * exception inside is printed and leaves the widgets partly filled, and the dirty flag is
     * cleared either way.
     */
    private void updateComponents(final OEMessageAccount inp_account) throws Exception {
        OEField field;
        if (inp_account != null) {
            try {
                // This also makes the shown account the one sendNewAccount starts from.
                this.account = inp_account;
                final String name = inp_account.getAccountName();
                this.jtfAcctName.setText(name);
                this.jpAccountFields.invalidate();
                this.jpAccountFields.validate();
                ViewUtil.setEnabledComponent(this.jpAccountFields, true);
                // Disabling the name field marks edit mode; sendNewAccount and
                // verifyAndSendNewAccount test that state.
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
                // These raw numbers are the masks sendNewAccount uses: isAType values match bits
                // of aType and isType values match bits of accountInfo. For example, 524288 is
                // 0x080000 for do-not-reject, and isType(16) is 0x10 for profit by ref ID.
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
                // Cleared and then clicked rather than set, so that the checkbox's action listener
                // runs and enables the recipients panel. The dirty flag that listener sets is
                // cleared at the end of this method.
                this.jcbExceptionReport.setSelected(false);
                if (this.account.isType(256)) {
                    this.jcbExceptionReport.doClick();
                }
                String key;
                // Maps the stored one-letter code C, E, X, I, A, P or U, compared ignoring case,
                // to its label. Any other value, or a missing field, selects the institutional
                // label.
                field = this.account.findField(14138);
                if (field instanceof OEFieldString) {

                    final OEFieldString fieldString = (OEFieldString)field;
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
                // Cleared first so that an account without field 14105 does not keep the previous
                // account's MPID.
                this.jtfWholesaleAccountMPID.setText("");
                field = this.account.findField(14105);
                if (field instanceof OEFieldString) {

                    final OEFieldString fieldString = (OEFieldString)field;
                    this.jtfWholesaleAccountMPID.setText(fieldString.getDisplayString());
                }
                // As above, cleared and then clicked so that enableOatsWholesalePanel runs; a
                // non-empty MPID turns receive-from-broker on.
                this.jcbOatsReceiveFromBroker.setSelected(false);
                final String wholeSaleAccountMPIDString = this.jtfWholesaleAccountMPID.getText();
                if ((wholeSaleAccountMPIDString != null) && !wholeSaleAccountMPIDString.isEmpty()) {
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
                // Translates the stored key Auto, Call or Self to its label. Any other value
                // selects None, while a missing field leaves the combo as it was.
                field = this.account.findField(14116);
                if (field instanceof OEFieldString) {

                    final OEFieldString fieldString = (OEFieldString)field;
                    key = fieldString.getDisplayString();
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

                // A stored clearing company is selected and the combo is locked. Otherwise the
                // combo is cleared and left enabled for the user to choose.
                field = this.account.findField(4353);
                if (field instanceof OEFieldString) {
                    this.jcbCompany.setSelectedItem(field);
                    this.jcbCompany.setEnabled(false);
                    field = this.account.findField(4354);
                } else {
                    this.jcbCompany.setSelectedIndex(-1);
                    this.jcbCompany.setEnabled(true);
                }
                // The account's own field object is passed, so the selection changes only if the
                // model holds an equal entry.
                field = this.account.findField(14112);
                this.jcbTradingCompany.setSelectedItem(field);
                field = this.account.findField(501);
                this.jcbMultiService.setSelectedItem(field);
                field = this.account.findField(1234);
                this.jcbFAOLocking.setSelectedItemFromInt(field);

                String tpasText = "";
                // Converts the stored TPAS list for display. Example: 1~ABC~DEF~ loses its first
                // two characters, becomes ABC,DEF, and drops the trailing comma to give ABC,DEF.
                // Text of two characters or fewer shows as empty.
                field = this.account.findField(14144);
                if (field instanceof OEFieldString) {
                    String tmpStr = ((OEFieldString)field).getDisplayString();
                    if ((tmpStr != null) && (tmpStr.length() > 2)) {

                        tmpStr = tmpStr.substring(2); // Strip off the two-character prefix.
                        tpasText = tmpStr.replace('~', ',');
                        if (tpasText.endsWith(",")) {
                            tpasText = tpasText.substring(0, tpasText.length() - 1);
                        }
                    }
                }
                this.jtfTpas.setText(tpasText);
                this.jcbTpas.setSelected(!tpasText.isEmpty());
                // The TPAS text field is enabled only when there is text.
                this.enableTpasComponents();

                // An empty or missing default user selects nothing.
                field = this.account.findField(14119);
                if ((field instanceof OEFieldString) && (field.getDisplayString().length() > 0)) {
                    this.jcbDefaultUser.setSelectedItem(field.getDataAsString());
                } else {
                    this.jcbDefaultUser.setSelectedItem(null);
                }
                // The reset box is ticked only for a positive stored amount; 0 shows the amount
                // with the box clear. sendNewAccount sends 0.0 when the box is clear.
                field = this.account.findField(14091);
                if (field instanceof OEFieldDouble) {
                    this.jtfAccountDailyReset.setValue(((OEFieldDouble)field).getDouble());
                    this.jtfAccountDailyReset.commitEdit();
                    if (((OEFieldDouble)field).getDouble() > 0) {
                        this.jcbAccountDailyReset.setSelected(true);
                    } else {
                        this.jcbAccountDailyReset.setSelected(false);
                    }
                } else {
                    this.jtfAccountDailyReset.setValue(null);
                    this.jcbAccountDailyReset.setSelected(false);
                }

                // The commission flags and amounts below come from this helper built over the
                // account.
                final OEAccountCommission commissions = new OEAccountCommission(this.account);

                this.jcbMinCommission.setSelected(commissions.hasMinimumCommission());
                double comValue = commissions.getCommissionValue(202);
                this.jtfMinCommission.setText(String.valueOf(comValue));

                this.jcbECNFeeCentsPerShare.setSelected(commissions.isUseAccountECN());
                comValue = commissions.getCommissionValue(203);
                this.jtfAccountECNFeeCentsPerShare.setText(String.valueOf(comValue));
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
                // Field 199 holds which commission kind is used: 200 selects cents per share and
                // 201 selects flat fee, the same ids as the two amount fields read just below. Any
                // other value leaves both radios clear, and sendNewAccount then refuses to save
                // until one is picked.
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
                    // Without a 14088 field, every risk box and the reconcile box are cleared.
                    this.jcbMaxPostions.setSelected(false);
                    this.jcbMaxShares.setSelected(false);
                    this.jcbMaxDollars.setSelected(false);
                    this.jcbMaxContracts.setSelected(false);
                    this.jcbReconcileToRentazo.setSelected(false);
                }

                OEField tmpField;
                // Each stored 895 value selects the first list entry that starts with its text,
                // ignoring case, as JList.getNextMatch does. Earlier selections are cleared first.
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
        this.setDirty(false);
    }

    /**
     * Removes the red highlights that verifyAndSendNewAccount and sendNewAccount put on labels and
     * radio buttons.
     */
    private void initColors() {
        this.jlAccountNumber.setForeground(null);
        this.jlShortName.setForeground(null);
        this.jrbCentsPerShare.setBackground(null);
        this.jrbFlatFee.setBackground(null);
        this.jlCompanyName.setBackground(null);
    }

    /**
     * Passes no companies message, so company names are requested from the server.
     */
    private void initComponents(final OEMessageAccount account) throws Exception {
        this.initComponents(account, null);
    }

  /**
   * Prepares the form for an account, or for none. It asks the server for company names each time;
   * for multi-service groups, exchanges, prime brokers and SSX reasons only while their cached
   * lists are empty; and, for an existing account, for its trading companies, prime brokers, full
   * fields and FX tiers. The replies fill the widgets later in handleMessageSwing. The method ends
   * with the listeners attached and the form clean.
   */
  private void initComponents(OEMessageAccount account, OEMessage companysMessage) throws Exception {

    // Detached first so that the resets below do not mark the form dirty.
    uninstallListeners();
    // The server's answers to the requests below may come before installListeners runs; they are
    // handled on the event thread after this method.
    messageListener = OEMessageReceivedListener.newListener(this, this);
    EventRegistry.addListener("OEMessageReceivedEvent", messageListener);
    initColors();

    // Caches tied to the previous account are dropped only when a different account is opened; a
    // null account keeps accountNumber as it was.
    if (account != null && accountNumber != account.getAccountNumber()) {
      accountNumber = account.getAccountNumber();

      if (companysMessage != null) {
        //flush the old companies message
        companysMessage.clear();
      }
      if (tradingCompanys != null) {
        tradingCompanys.clear();
      }
    }

    //save the account
    this.account = account;

    if (!closeListenerAdded) {
      closeListenerAdded = true;
      this.addWindowListener(new WindowAdapter() {

        @Override
        public void windowClosing(final WindowEvent windowEvent) {
          thisWindowClosing();
        }
      });
    }

    // Closing the window disposes the dialog; the listener above first detaches this dialog's
    // listeners through close.
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);

    // Each combo draws its OEFieldString entries through the same renderer.
    jcbCompany.setRenderer(new OEFieldStringRenderer());
    jcbTradingCompany.setRenderer(new OEFieldStringRenderer());
    jcbMultiService.setRenderer(new OEFieldStringRenderer());
    jcbFAOLocking.setRenderer(new OEFieldStringRenderer());

    aggrCombo.setRenderer(new OEFieldStringRenderer());

    jtfExceptionReportRecipients.setEnabled(false);

    //only superusers may change the trading company
    if (!OEServerConnection.getConnectedMessage().isSuperuser()) {
      jcbTradingCompany.setEnabled(false);
    }

    jtfIntradayBP.setEditable(true);

    // The one-argument initComponents passes null here, so the server is asked for company names
    // again and the 4864 reply refills jcbCompany.
    if (companysMessage == null) {
      OEServerConnection.requestCompanyNames();
    } else {
      companysAccountFormat = new Vector<>();

      companysAccountFormat.addAll(companysMessage.findFieldsVector(4361));

      if (companys.size() > 0) {
        companys.clear();
      }
      companys.addAll(companysMessage.findFieldsVector(4353));

      Collections.sort(companys);

      jcbCompany.setModel(new DefaultComboBoxModel<>(companys));
      jcbCompany.setSelectedIndex(-1); //deselect the old list entry

      jcbCompanyActionPerformed();
    }

    // The user names are sorted and placed behind an empty first entry, which is selected;
    // updateComponents selects the stored default user later.
    String[] uList = OEServerConnectionImpl.getUserNamesList();
    Arrays.sort(uList);

    ArrayList<String> tempNames = new ArrayList<>();

    tempNames.add("");
    tempNames.addAll(Arrays.asList(uList)); //all the rest are strings
    // uList is one element too short for the list, so toArray returns a new array of the right
    // size.
    jcbDefaultUser.setModel(new DefaultComboBoxModel<>(tempNames.toArray(uList)));
    jcbDefaultUser.setSelectedIndex(0);

    // Multi-service groups are requested while the cache is empty; later openings only clear the
    // selection. The exchange, prime broker and SSX lists below follow the same rule.
    if (msInfo.size() == 0) {
      OEServerConnection.requestMSInfo();
    } else {
      jcbMultiService.setSelectedIndex(-1);
    }

    if (faoInfo.size() == 0) {
      faoInfo.add("None");
      faoInfo.add("Average Price");
      faoInfo.add("Price Level");
      faoInfo.add("Execution");

      jcbFAOLocking.setModel(new DefaultComboBoxModel<>(faoInfo));
    }

    if (exchangeInfo.size() == 0) {
      OEServerConnection.requestExchangeList();
    } else {
      jlExchanges.clearSelection();
    }

    if (primeBrokerInfo.size() == 0) {
      StringOut.println("OEEditAccount: requesting primebroker info");
      OEServerConnection.requestPrimeBrokerList();
    } else {
      //clear the list selection
      jlPrimeBrokers.clearSelection();
    }

    if (ssxInfo.size() == 0) {
      StringOut.println("OEEditAccount: requesting SxReasonList");
      OEServerConnection.requestSsxReasons();
    } else {
      jlSsxReasons.clearSelection();
    }

    // Only an existing account needs its own data; a new account is built entirely from the
    // widgets.
    if (this.account != null) {
      String company;

      // The account's 4353 company as text scopes the trading company and FX tier requests.
      company = this.account.findField(4353).toString();

      //only bother if modifying an existing account
      //get the trading companys here
      tradingCompanys.removeAllElements();
      OEServerConnection.requestTradingCompanyInfo(company);

      // Clears the previous account's cached prime brokers before the 14337 reply adds this
      // account's brokers.
      accountPBs.removeExchangeBrokers();
      jtfDefaultPrimeBroker.setText("");
      OEServerConnection.requestAccountPrimeBrokers(this.account.getAccountNumber());

      //ask the server for all the fields of this account
      StringOut.println("OEEditAccount: requesting account info for account " + this.account.getAccountName());
      OEServerConnection.requestAccountInfo(this.account);

      //request the FXTiers
      StringOut.println("OEEditAccount: requesting fxtiers info");
      OEServerConnection.requestCompanyFXTiers(company);

    }

    installListeners();
    setDirty(false);
  }

  /**
   * Enables or disables the recipients panel to match the exception report checkbox.
   */
  private void exceptionReportActionPerformed() {
    boolean selected = jcbExceptionReport.isSelected();

    jpSetEnabled(jpExceptionEmailPanel, selected);
  }

  /**
   * Detaches the listeners, then hides and disposes the dialog; Close and the window-closing
   * handler both use it.
   */
  private void close() {
    uninstallListeners();
    setVisible(false);
    dispose();
  }

  /**
   * Text that Util.parseDouble rejects with NumberFormatException counts as 0.0, so a blank or bad
   * amount is saved as zero.
   */
  private double parseDouble(String str) {
    double d = 0.0d;
    try {
      d = Util.parseDouble(str);
    } catch (NumberFormatException ignored) {
    }

    return d;
  }

  /**
   * Returns inBits with the flag bits set when setOn is true and cleared otherwise, leaving other
   * bits alone: OR sets them, then XOR clears exactly those bits. Example: setBits(5, 0x04, false)
   * gives 5 | 4 = 5, then 5 ^ 4 = 1.
   */
  private int setBits(int inBits, int flag, boolean setOn) {
    int bits = inBits;

    bits |= flag;

    if (!setOn) {
      bits ^= flag;
    }
    return bits;
  }

  /* verifyAccountName will perform the following tests against the trimmed name.
   * Name must be greater than 0 and less than 32 in length.
   * Any alphanumeric characters are allowed. Only special characters allowed are:
	* " " ,"#", "&", "+", ",", "-", "." , "/", ":", "@", "_"
  */
  private String verifyAccountName() {
    // Returns null when the name passes and the error text otherwise. For example, AB#1 passes and
    // AB%1 fails on the % sign.
    String retval = null;
    final String allowedChars = " #&+,-./:@_";
    String errorMsg = "Invalid Account Name - ";
    String text = jtfAcctName.getText().trim();
    int len = text.length();
    // A trimmed name of 31 characters passes; one of 32 fails.
    if (len <= 0 || len >= 32) {
      retval = errorMsg + "0 < name length < 32, and cannot have leading or trailing spaces.";
      return retval;
    } else {
      for (int ii = 0; ii < text.length(); ii++) {
        char ch = text.charAt(ii);
        if (!Character.isLetterOrDigit(ch)) {
          boolean isOK = allowedChars.contains(String.valueOf(ch));
          if (!isOK) {
            retval = errorMsg + "Invalid char in name: " + ch;
            break;
          }
        }
      }
    }
    return retval;
  }

  /**
   * Checks before saving: it requires a clearing company, validates the name of a new account,
   * then hands over to sendNewAccount. Returns whether the account was sent; the unsaved-changes
   * prompts use this to decide whether to go on.
   */
  private boolean verifyAndSendNewAccount() {
    String errMsg;

    boolean accountSent = false;

    //first, make sure the clearing company has been set.
    //then send the message

    if (compName == null || compName.length() <= 0) {
      jlCompanyName.setForeground(Color.RED);

      //tell the user that the clearing company is needed
      JOptionPane.showMessageDialog(this, editUsersBundle.getString("OEAAU_ClearingCompanyNeeded"), INFO_TITLE, JOptionPane.INFORMATION_MESSAGE);
      return accountSent;
    }

    errMsg = verifyAccountName();

    // For an existing account the name field is disabled, so its name is not checked again.
    boolean badName = !jtfAcctName.isEnabled();

    if ((!badName) && !useDefaultFormat && errMsg != null) {
      //account number NOT verified

      // the account name text field must always be first (index 0) tab
      if (tabbedPane.getComponentCount() > 0) {
        tabbedPane.setSelectedIndex(0);
      }

      jlAccountNumber.setForeground(Color.RED);

      JOptionPane.showMessageDialog(this, errMsg, "Error", JOptionPane.ERROR_MESSAGE);
    } else {
      //account number verified, send it away!
      accountSent = sendNewAccount();
    }

    return accountSent;

  }

  /**
   * Builds the account message from the widgets and sends it. For new accounts it first checks for
   * duplicate account and short names, and it requires a commission kind. On success it also sends
   * the account's prime broker list and reports the result. Each failed check returns false, shows
   * the first tab and turns the offending label red.
   */
  private boolean sendNewAccount()
  {
    List<String> brokers;
    String msg;
    // For a new account aType starts with bit 0x01 set and accountInfo with no bits; the setBits
    // calls below then set or clear each bit that has a widget.
    int aType = 1;
    int accountInfo = 0;
    final OEMessage message = OEMessageFactory.createOEMessage(14336);
    message.setType(new OEFieldLong(72, 14336));
    String accountName = jtfAcctName.getText().trim();
    initColors();
    // Existing account: start from its current type and info bits
    if (!jtfAcctName.isEnabled())
    {
      // Starting from the stored masks keeps the bits that no widget here controls. If reading
      // them fails, the new-account defaults stay.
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
      if (useDefaultFormat)
      {
        // With useDefaultFormat, underscores are stripped, so AB_12 becomes AB12.
        accountName = stripFormatting(accountName);
      }
    }

    // An empty name skips everything below and ends at the missing-number error at the bottom.
    if (accountName.length() > 0)
    {
      // Check if this is a new account and that it does not already exist on the server
      if (jtfAcctName.isEnabled())
      {
        // A new account may not reuse an existing account name.
        if (OEServerConnection.getAccountCollection().getAccountByName(accountName) != null)
        {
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

      // The combo may hold an OEFieldString entry or a plain String, and either gives the company
      // name. A blank company removes field 4353 rather than sending it empty.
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
      // Without a trading company selection, the clearing company name is used.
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

      // The default user uses deleteBlank true, so the empty entry removes 14119. The
      // multi-service group uses false and sends a blank value.
      this.setFieldStringInMessage(message, jcbDefaultUser.getSelectedItem(),
          14119, true);

      this.setFieldStringInMessage(message, jcbMultiService.getSelectedItem(), 501, false);

      int lockOption = jcbFAOLocking.getSelectedItemFAOInt();
      message.addField(new OEFieldLong(1234, lockOption));
      boolean selfAggr = false;

      // Field 610 holds the grouping. It is 0 for none; for an account that is its own group it is
      // 16384 plus the account number, with bit 0x04 of accountInfo set. Otherwise it holds the id
      // of the named group, and a name without an id stops the save with a warning.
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
        int groupId = -1;
        // The combo is editable here, so a typed name is matched ignoring case by getIdFromName.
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

      accountInfo = this.setBits(accountInfo, 0x04, selfAggr);

      // Converts the TPAS text to the stored form: commas become tildes and the result is wrapped
      // as 1~...~, so ABC,DEF becomes 1~ABC~DEF~. Text that already contains a tilde, or ends in a
      // comma (ABC, becomes ABC~), is sent without the prefix. An unticked box sends an empty
      // value.
      String tpasText = "";
      if (jcbTpas.isSelected())
      {
        tpasText = jtfTpas.getText();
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

      // Reverse of the mapping in updateComponents; a label matching none of them sends A, the
      // code paired with the institutional label.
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

      // An unticked receive-from-broker box passes a null value for 14105.
      String AccountMPID = null;
      if (jcbOatsReceiveFromBroker.isSelected())
      {
        AccountMPID = jtfWholesaleAccountMPID.getText();
      }
      message.addField(new OEFieldString(14105, AccountMPID));

      // Missing desk ID, desk type and receiving department are sent as empty strings.
      String deskId = jtfOatsDeskID.getText();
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

      // Each aType bit follows one checkbox, for example short 0x04, cash 0x01 and margin 0x02.
      // Bits not listed keep the value taken from the account.
      aType = this.setBits(aType, 0x04, jcbShort.isSelected());
      aType = this.setBits(aType, 0x01, jcbCash.isSelected());
      aType = this.setBits(aType, 0x02, jcbMargin.isSelected());
      aType = this.setBits(aType, 0x80, jcbDayTrading.isSelected());
      aType = this.setBits(aType, 0x100, jcbDVPAccount.isSelected());
      aType = this.setBits(aType, 0x400, jcbRestricted.isSelected());
      aType = this.setBits(aType, 0x2000000, jcbRestrictPrice.isSelected());
      aType = this.setBits(aType, 0x040000, jcbUnrestrictedShort.isSelected());
      // The minimum commission amount is sent only when its box is ticked; an amount that does not
      // parse goes as 0.0.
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

      message.addField(new OEFieldLong(14087, aType));
      message.addField(new OEFieldDouble(200, this.parseDouble(jtfCentsPerShare.getText())));
      message.addField(new OEFieldDouble(201, this.parseDouble(jtfFlatFee.getText())));
      // A short name is required. Everything from here on is added only when it is present; a
      // blank short name ends at the 'Short Name' missing error.
      String shortName = jtfShortName.getText().trim();
      if (shortName.length() > 0)
      {
        //check to make sure this doesn't already exist
        if (jtfAcctName.isEnabled())
        {
          // A new account may not reuse an existing short (display) name.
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
        // Blank text sends -1; other text goes through Long.parseLong.
        message.addField(new OEFieldLong(14115, ("".equals(overfill)) ? -1 : Long.parseLong(overfill)));
        message.addField(new OEFieldBoolean(14117, jcbSoftDollar.isSelected()));
        message.addField(new OEFieldBoolean(14114, jcbClearPositionsNightly.isSelected()));
        message.addField(new OEFieldBoolean(14136, jcbDoTargetCompliance.isSelected()));

        // The accountInfo bits follow their checkboxes in the same way as aType; the masks match
        // the isType values read in updateComponents, for example 0x0800000 for firm and 0x01 for
        // disabled.
        accountInfo = setBits(accountInfo, 0x0800000, jcbFirm.isSelected());
        accountInfo = setBits(accountInfo, 0x02, jcbInstitutional.isSelected());
        accountInfo = setBits(accountInfo, 0x01, jcbAccountDisabled.isSelected());
        accountInfo = setBits(accountInfo, 0x10, jcbCalcProfitRefID.isSelected());
        accountInfo = setBits(accountInfo, 0x080000, jcbAllowSellnoPosition.isSelected());
        accountInfo = setBits(accountInfo, 0x08, jcbHideHazy.isSelected());
        accountInfo = setBits(accountInfo, (1 << 8), jcbExceptionReport.isSelected());
        // Recipients are added only while exception reporting is ticked.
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
        // This line and the one above both send the jtfCurrentEquity amount (14082 and 14093), and
        // 14092 takes the intraday amount. getDouble accepts amounts that contain commas.
        message.addField(new OEFieldDouble(14093, this.getDouble(jtfCurrentEquity)));
        message.addField(new OEFieldDouble(14092, this.getDouble(jtfIntradayBP)));

        message.addField(new OEFieldDouble(99, this.getDouble(jtfBeginningOfDay)));
        message.addField(new OEFieldDouble(100, this.getDouble(jtfBeginningOfWeek)));
        message.addField(new OEFieldDouble(101, this.getDouble(jtfBeginningOfMonth)));
        message.addField(new OEFieldDouble(102, this.getDouble(jtfBeginningOfYear)));
        message.addField(new OEFieldDouble(103, this.getDouble(jtfOpeningBalance)));

        // The sender's identity and connection id are sent with every account message.
        message.addField(OESettingsData.getIDNum());
        message.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
        // The account number goes only into messages for an account whose number is known. It is
        // read from the account itself, since accountNumber is not updated when an account is
        // created here.
        Integer knownNumber = null;
        if (account != null)
        {
          try
          {
            knownNumber = account.getAccountNumber();
          }
          catch (Exception e)
          {
          }
        }
        if (knownNumber != null)
        {
          message.addField(new OEFieldLong(60, knownNumber.intValue()));
        }
        // A ticked reset box sends its amount; a clear box sends 0.0, which updateComponents shows
        // as an unticked box.
        if (jcbAccountDailyReset.isSelected())
        {
          message.addField(new OEFieldDouble(14091, this.getDouble(jtfAccountDailyReset)));
        }
        else
        {
          message.addField(new OEFieldDouble(14091, 0.0));
        }
        // One commission kind must be chosen. Without one, both radios turn red and nothing is
        // sent.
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
        // The limit amounts are sent in every case; their boxes only switch the matching
        // accountInfo bits 4096, 8192, 16384 and 512, which updateComponents reads back from
        // 14088.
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
        // Bit 0x0100000 (1048576) is the read-only flag updateComponents tests with isType.
        accountInfo = this.setBits(accountInfo, 0x0100000, jcbAccountReadOnly.isSelected());
        message.addField(new OEFieldLong(14088, accountInfo));

        // Adds one 14130 field per CMTA value, or blank 14130 and 14132 when there are none.
        this.setCmtaValues(message);
        //ssx servers
        final List<OEField> ssxList = jlSsxReasons.getSelectedValuesList();
        // Each selected SSX reason becomes its own 895 field.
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

        // The account message goes first; the form is marked clean as soon as it is sent, before
        // the prime broker message.
        OEServerConnection.sendMessage(message);
        this.setDirty(false);
        // The prime broker message carries one 14339 entry per cached broker, as
        // exchangeId~broker~flags~; for example 7~BRK~1~ is a default broker on exchange 7. It
        // also carries the account number when known, and the name. No such message is sent when
        // the cache yields no entries.
        brokers = accountPBs.getExchangeBrokers();
        if (brokers.size() > 0)
        {
          final OEMessage pbMessage = OEMessageFactory.createOEMessage(14338);
          pbMessage.setType(new OEFieldLong(14338, 0));
          if (knownNumber != null)
          {
            pbMessage.addField(new OEFieldLong(60, knownNumber.intValue()));
          }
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

        // The disabled name field marks an update of an existing account; an enabled one marks a
        // newly created account.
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
      // Reached when the short name is blank.
      if (tabbedPane.getComponentCount() > 0)
      {
        tabbedPane.setSelectedIndex(0);
      }
      jlShortName.setForeground(Color.RED);
      jtfShortName.requestFocusInWindow();
      JOptionPane.showMessageDialog(this, "'Short Name' missing.", "Error", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    // Reached when the account name is blank.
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

    /**
     * One aggregation group: its id and trimmed name. Comparison, equality and hash all use the
     * name trimmed and lower-cased, so Growth and growth count as one group and initAggregateGroup
     * keeps only the first of them.
     */
    private class AggregateValue implements Comparable<AggregateValue> {
        private int groupId;
        private String groupName;

        /**
         * Creates a new AggregateValue object.
         *
         * @param id The id
         * @param name The name of the group
         */
        public AggregateValue(int id, String name) {
            groupId = id;
            groupName = name.trim();
        }

        /**
         * Gets the groupId attribute of the AggregateValue object
         *
         * @return The groupId value
         */
        public int getGroupId() {
            return groupId;
        }

        /**
         * Gets the groupName attribute of the AggregateValue object
         *
         * @return The groupName value
         */
        public String getGroupName() {
            return groupName;
        }

        /**
         * Compares group names, ignoring case and surrounding whitespace.
         */
        public int compareTo(AggregateValue aval) {
            String inValue = aval.getGroupName().trim().toLowerCase();
            return getGroupName().trim().toLowerCase().compareTo(inValue);
        }

        /**
         * Equal when compareTo finds the group names equal.
         */
        @Override
        public boolean equals(Object obj) {
            return (obj instanceof AggregateValue) && (compareTo((AggregateValue) obj) == 0);
        }

        @Override
        public int hashCode() {
            return getGroupName().trim().toLowerCase().hashCode();
        }
    }

    /**
     * Combo model over the sorted group names that also keeps each name's id; NO_AGGR_GROUP_ID
     * (-1) marks a name with no group.
     */
    private class AggregateComboBoxModel extends DefaultComboBoxModel<String> {
        public static final int NO_AGGR_GROUP_ID = -1;

        private Vector<String> aggrVec = null;
        private List<AggregateValue> aggrList = null;

        /**
         * Creates a new AggregateComboBoxModel object.
         *
         * @param aggrVec The aggregate groups for the box model
         */
        public AggregateComboBoxModel(Vector<String> aggrVec, List<AggregateValue> aggrList) {
            super(aggrVec);
            this.aggrVec = aggrVec;
            this.aggrList = aggrList;
        }

        /**
         * Gets the size attribute of the AggregateComboBoxModel object
         *
         * @return The size value
         */
        public int getSize() {
            return (aggrVec == null) ? 0 : aggrVec.size();
        }

        /**
         * Gets the elementAt attribute of the AggregateComboBoxModel object
         *
         * @return The elementAt value
         */
        public String getElementAt(int index) {
            return aggrVec.elementAt(index);
        }

        /**
         * Gets the idFromName attribute of the AggregateComboBoxModel object
         *
         * @return The idFromName value
         */
        public int getIdFromName(String name) {
            // Linear search ignoring case; a null or unknown name returns -1. The empty
            // placeholder has id 0, so choosing the empty name yields 0.
            int retval = NO_AGGR_GROUP_ID;
            for (AggregateValue aval : aggrList) {
                if (aval.getGroupName().equalsIgnoreCase(name)) {
                    retval = aval.getGroupId();
                    break;
                }
            }
            return retval;
        }
    }

    /**
	 * Translate the CMTA text field into account message fields.
	 * @param message
	 */
    private void setCmtaValues(OEMessage message)
	{
		// handle the CMTA value
		boolean cmtaValueWasSet = false;
		// Each comma-separated value is trimmed, cut to 7 characters with a warning, and added as
		// its own 14130 field, so ABCDEFGHI,XY sends ABCDEFG and XY. Text that yields no values,
		// such as a lone comma, sends blank 14130 and 14132 instead. The field is then rewritten
		// from the cleaned list.
		String commaStr = jtfCmta.getText();
		ArrayList<String> newList = new ArrayList<String>();
		
		if ((commaStr!=null)&&(commaStr.length()>0))
		{
			String[] strA = commaStr.split(",");
			for (String cmtaValue : strA)
			{
				final int MAX = 7;
				cmtaValue = cmtaValue.trim();
				if (cmtaValue.length()>MAX)
				{
					String tval = cmtaValue.substring(0,MAX);
					String msg = "Max length of " + MAX + " is allowed. [" + cmtaValue + "] will be truncated to [" + tval + "]";
					JOptionPane.showMessageDialog(this, msg, "Truncating Value", JOptionPane.WARNING_MESSAGE);
					cmtaValue = tval;
				}
				newList.add(cmtaValue);
				
				setFieldStringInMessage(message, cmtaValue, 14130, false);
				cmtaValueWasSet = true;
			}
		}
		if (!cmtaValueWasSet)
		{
			setFieldStringInMessage(message, "", 14130, false);
			setFieldStringInMessage(message, "", 14132, false);
		}
		
		jtfCmta.setTextFromList(newList);
    }
	/**
     * Set the given OEField (either a String or OEFieldString contents) into the specified message.
     * If the field already exists; the new value replaces the old one, if not one is added.
     * @param message
     * @param item      the input OEField to insert (a String or OEFieldString)
     * @param fid       the ID of the field
     * @param deleteBlank  whether a blank value removes the field instead of setting it blank
     */
    private void setFieldStringInMessage(OEMessage message, Object item, int fid, boolean deleteBlank)
    {
        // Items that are neither a String nor an OEFieldString, including null, count as blank.
        // Example: '  X ' is sent as X, while a blank value with deleteBlank removes the field.
        String strVal=null;

        if (item instanceof OEFieldString)
        {
            strVal = ((OEFieldString)item).getDisplayString();
            if (strVal!=null) strVal = strVal.trim();
        }
        else if (item instanceof String)
        {
            strVal = ((String)item).trim();
        }
        if ((strVal!=null)&&(strVal.length()>0))
        {
            message.addField(new OEFieldString(fid, strVal));
        }
        else
        if (deleteBlank)
        {
            message.deleteField(fid);
        }
        else    // blank non-deleteable fields are set as blank
        {
            message.addField(new OEFieldString(fid, ""));
        }
    }

    /**
     * Return the key of the selected account allocation type: "Auto", "Call", "Self" or "None".
     * @return
     */
    private String getAllocationTypeKey()
    {
        String key = "None";
        if (jcbAllocationType!=null)
        {
            // Compares against the localized labels; any other label yields None.
            key = jcbAllocationType.getSelectedItem().toString();
            if (AUTO_STRING.equals(key)) 
            {
                key = "Auto";
            }
            else
            if (CALL_STRING.equals(key)) 
            {
                key = "Call";
            }
            else
            if (SELF_STRING.equals(key)) 
            {
                key = "Self";
            }
            else
            {
                key = "None";
            }
        }
        return key;
    }

	/**
	 * Reads the field's text rather than its committed value. Text that Util.parseDouble rejects
	 * is retried with commas removed, so 1,250.5 becomes 1250.5; a second failure gives 0.
	 */
	private double getDouble(NumberField field)
    {
        double retVal=0;
        try {
            retVal = Util.parseDouble(field.getText());
            return retVal;
        } catch (NumberFormatException nfe) {
            return parseCommasOut(field.getText());
        }
    }
    
    /**
     * Same fallback as getDouble, but the result is cast to int, which drops any fraction: on that
     * path 1,234.9 becomes 1234.
     */
    private int getInt(NumberField field)
    {
        int retVal=0;
        try {
            retVal = Util.parseInt(field.getText());
            return retVal;
        } catch (NumberFormatException nfe) {
            return (int) (parseCommasOut(field.getText()));
        }
    }
    
    /**
     * Deletes every comma, then parses. The inner while handles runs of commas, because each
     * deletion moves the next character into position i. Text that still does not parse gives 0.
     */
    private double parseCommasOut(String field)
    {
        double retVal=0;
		StringBuffer newField = new StringBuffer(field);
		for(int i = 0; i < newField.length(); i++)
        {
            while(i < newField.length() && newField.charAt(i) == ',')
            {
				newField.deleteCharAt(i);
            }
        }
		try
        {
            retVal=Util.parseDouble(newField.toString());
        }
        catch (NumberFormatException nfe) {}
        return retVal;
	}

    //----------------------------------------------
    // Message Handlers

    /**
     * Handles incoming OE messages by passing each one to handleMessageSwing through InvokeLater.
     */
    @Override
	public void handleMessage(final OEMessageReceivedEvent event)
    {
        (new InvokeLater(event)
        {
            @Override
			public void run() 
            {
                OEMessageReceivedEvent event = (OEMessageReceivedEvent)getObject();
                handleMessageSwing(event);
            }
        }).invokeAndWait(false);
    }

    /**
     * Dispatches a server message by its id. Reference-list replies rebuild their widget's model
     * with the listeners detached, reattach them and mark the form clean. Account replies reload
     * the widgets only for the account in accountNumber. Exceptions are printed with the message
     * id and go no further.
     */
    private final void handleMessageSwing(OEMessageReceivedEvent event)
    {
        OEMessage message = event.getMessage();
        int messageType = message.getID();

        try
        {
            switch (messageType)
            {
            case 72:
            {
                // Acts only in new-account mode. It reloads the account list, selects the account
                // named in field 24 and loads it; loading disables the name field and so switches
                // the form to edit mode.
                if (jtfAcctName.isEnabled())
                {
                    // redraw the listbox if in add/edit state
                    jlAccounts.setListData(OEServerConnection.getAccountCollection().getArray());
                    OEField acctField = message.findField(24);
                    if (acctField instanceof OEFieldString)
                    {
                        String accountName = ((OEFieldString)acctField).getString();
                        account = OEServerConnection.getAccountCollection().getAccountByName(accountName);
                        jlAccounts.setSelectedValue(account, true);
                        try {updateComponents(account);} catch (Exception e) {}
                    }
                }
                break;
            }
            case 75:
            case 12288:
                // account/equity update
                uninstallListeners();
                // Field 60 carries the account number. A reply for another account leaves the
                // widgets alone but still re-enables the tabs and reselects the current account in
                // the list.
                OEField field = message.findField(60);
                StringOut.println("OEEditAccount: received account/equity " + field.toString());
                if (field instanceof OEFieldLong)
                {
                    int anum = ((OEFieldLong)field).getInteger();
                    if (anum == accountNumber.intValue())
                    {
                        OEMessageAccount account = OEServerConnection.getAccountCollection().getAccount(anum);
                        updateComponents(account);
                        // Done after updateComponents so the radios and the group combo reflect
                        // the reloaded 610 value.
                        initAggregateGroup(account);
                    }
                }
                setEnableTabs(true);
                jlAccounts.setSelectedValue(account,true);
                installListeners();
                break;
            
            case 399:
                // trading companies
                uninstallListeners();
                // The reload tries to reselect the previous selection when it is not blank. A
                // blank OEFieldString entry is appended so that the sorted list offers an empty
                // choice.
                Object tradingObj = jcbTradingCompany.getSelectedItem();

                Vector<OEField> newTradingCompanies = message.findFieldsVector(4353);
                jcbTradingCompany.removeAllItems();
                tradingCompanys.removeAllElements();
                tradingCompanys.addAll(newTradingCompanies);
                tradingCompanys.add(new OEFieldString(4353," "));
                Collections.sort(tradingCompanys);
                // The new model is backed by tradingCompanys, so clearing that vector later
                // empties this combo's contents.
                jcbTradingCompany.setModel(new DefaultComboBoxModel<OEField>(tradingCompanys));

                if (tradingObj != null && tradingObj.toString().length()!=0)
                {
                    jcbTradingCompany.setSelectedItem(tradingObj);
                }
                // an empty combo box needs a non-zero size to show up
                if (newTradingCompanies.isEmpty())
                {
                    Dimension defaultSize = (jtfShortName != null) ? jtfShortName.getPreferredSize() : new Dimension(6, 20);
                    jcbTradingCompany.setPreferredSize(defaultSize);
                }
                jpAccountFields.invalidate();
                jpAccountFields.validate();
                installListeners();
                setDirty(false);
                break;

            // Companies reply: rebuilds jcbCompany from the 4353 fields with nothing selected, so
            // jcbCompanyActionPerformed only empties tradingCompanys.
            case 4864:
                // companies
                uninstallListeners();
                companysAccountFormat = new Vector<OEField>();
                companysAccountFormat.addAll(message.findFieldsVector(4361));
                if (companys.size()>0) companys.clear();
                companys.addAll(message.findFieldsVector(4353));
                Collections.sort(companys);
                jcbCompany.setModel(new DefaultComboBoxModel<OEField>(companys));
                jcbCompany.setSelectedIndex(-1);
                jcbCompanyActionPerformed();
                installListeners();
                break;

            // Multi-service groups from the 5025 fields, sorted.
            case 5024:
                // multi services
                uninstallListeners();
                msInfo.removeAllElements();
                msInfo.addAll(message.findFieldsVector(5025));
                Collections.sort(msInfo);
                jcbMultiService.setModel(new DefaultComboBoxModel<OEField>(msInfo));
                installListeners();
                setDirty(false);
                break;

            // SSX reasons from the 895 fields, sorted, replacing the list's data.
            case 14134:
            {
                // ssx reasons
                uninstallListeners();
                ssxInfo.clear();
                ssxInfo.addAll(message.findFieldsVector(895));
                Collections.sort(ssxInfo);
                jlSsxReasons.setListData(ssxInfo);

                installListeners();
                setDirty(false);
                break;
            }
            // Every prime broker name from the 14131 fields, kept in primeBrokerInfo and sorted.
            case 7952:
            {
                // prime brokers
                uninstallListeners();
                Vector<OEField> vectPBs = message.findFieldsVector(14131);
                primeBrokerInfo.clear();
                for (int i=0; i<vectPBs.size(); i++)
                    primeBrokerInfo.add(vectPBs.elementAt(i).getDataAsString());
                Collections.sort(primeBrokerInfo);
                jlPrimeBrokers.setListData(primeBrokerInfo);

                installListeners();
                setDirty(false);
                break;
            }
            // The account's own brokers. Each 14339 entry is parsed into accountPBs, then each
            // exchange that has brokers is selected in jlExchanges. While nothing is selected yet,
            // the first exchange found becomes the one whose brokers are shown. If the exchange
            // list has not arrived yet, brokers are stored under the numeric id, which matches no
            // list entry, so nothing is selected.
            case 14337:
            {
                // exchange prime brokers of the account
                uninstallListeners();
                Vector<OEField> vectAccntPBs = message.findFieldsVector(14339);
                for (int i=0; i<vectAccntPBs.size(); i++)
                    this.accountPBs.addExchangeBroker(vectAccntPBs.elementAt(i).getDataAsString());

                List<String> exchanges = this.accountPBs.getExchanges();
                Collections.sort(exchanges, new StringComparator());
                for (int i=0; i<exchanges.size(); i++)
                {
                    int index = this.findExchange(exchanges.get(i));
                    if (index != -1)
                    {
                        if (jlExchanges.getSelectedIndex() == -1)   // set primary/default
                            this.setExchange(index);
                        jlExchanges.addSelectionInterval(index, index);
                    }
                }
                installListeners();
                setDirty(false);

                break;
            }
            // Each 13143 value is a comma-separated record: token 0 is the id and token 2 the
            // name, each with surrounding double quotes removed. Example: "7","X","EXA" gives id 7
            // and name EXA. Records with id -1, an empty name or an id already known are skipped.
            case 13142:
            {
                // exchanges
                uninstallListeners();
                Vector<OEField> vectExchanges = message.findFieldsVector(13143);
                Vector<String> vectExchangeStr=new Vector<String>();

                for (int i=0; i<vectExchanges.size(); i++)
                {
                    Integer id=-1;
                    String  name=new String();
                    int count=0;
                    StringTokenizer st = new StringTokenizer(vectExchanges.elementAt(i).getDataAsString(), ",");
                    while ( st.hasMoreTokens() )
                    {
                        String strTemp = st.nextToken();

                        switch (count)
                        {
                        case 0: // ExchangeId
                            if( strTemp.startsWith("\"") )
                                id=Integer.parseInt(strTemp.substring(1,strTemp.length()-1));
                            else
                                id=Integer.parseInt(strTemp);
                            break;
                        case 2: // ExchangeName
                            if( strTemp.startsWith("\"") )
                                name = strTemp.substring(1,strTemp.length()-1);
                            else
                                name = strTemp;
                            break;
                        default:
                            break;
                        }
                        count++;
                    }
                    if (id!=null && name!=null && !id.equals(-1)
                            && name.length()>0
                            && exchangeInfo.get(id)==null)
                    {
                        exchangeInfo.put(id,name);
                        vectExchangeStr.add(name);
                    }
                }
                // Names starting with an underscore sort first, compared without it; the others
                // follow, both groups ignoring case. Example: c, _B, A, _a sorts to _a, _B, A, c.
                Comparator<Object> comp = new Comparator<Object>()
                    {
                        @Override
						public int compare(Object o1, Object o2)
                        {
                            if (o1 instanceof String && o2 instanceof String)
                            {
                                String exchange1 = (String)o1;
                                String exchange2 = (String)o2;
                                if (exchange1.startsWith("_"))
                                {
                                    if (exchange2.startsWith("_"))
                                        return exchange1.substring(1).compareToIgnoreCase(exchange2.substring(1));
                                    else
                                        return -1;
                                }
                                else
                                {
                                    if (exchange2.startsWith("_"))
                                        return 1;
                                    else
                                        return exchange1.compareToIgnoreCase(exchange2);
                                }
                            }
                            else
                            {
                                return -1;
                            }
                        }
                    };
                Collections.sort(vectExchangeStr, comp);
                jlExchanges.setListData(vectExchangeStr);

                installListeners();
                setDirty(false);
                break;
            }
            default:  // no action
                break;
            }
        }
        catch (Exception ex)
        {
            System.err.println(ex.getMessage() + " exception handling oemessage" + messageType);
            ex.printStackTrace();
        }
    }

    /**
     * Value stored in 610 when the account is its own aggregation group: 16384 plus accountNumber,
     * for example 16409 for account 25.
     */
    private int getAcctIsAggrGroupValue()
    {
        return AGGR_ACCOUNT_FLAG + accountNumber.intValue();
    }

    /**
     * Sets the three aggregation radios from the account's 610 value, fills aggrCombo with every
     * known group name, and selects the account's group by name. Names are deduplicated ignoring
     * case and sorted. An absent 610 leaves the radios as they were.
     */
    private void initAggregateGroup(OEMessageAccount account)
    {
        OEFieldLong acctAggrField = (OEFieldLong)account.findField(610);
        OEField     selectedItem = null;
        
        // Account to Group values: 1..16384 == aggr group #; 16384+acctNum == this acct is an aggr; otherwise no grouping
        if (acctAggrField instanceof OEFieldLong)
        {
            int value = acctAggrField.getInteger();
            // Values from 1 to 16384 are taken as group ids; the own-group value is tested only
            // after this range.
            if ((value >= 1)&&(value <= 16384))
            {
                jrbAggrUse.setSelected(true);
                selectedItem = acctAggrField;
            }
            else
            if (value == getAcctIsAggrGroupValue())
            {
                jrbAggrAcct.setSelected(true);
            }
            else
            {
                jrbAggrNone.setSelected(true);
            }
        }
        
        OEAggregationGroups agroups = OEServerConnection.getAggregationGroups();
        Iterator<OEMessage> aggrMessages = agroups.values().iterator();
        ArrayList<AggregateValue> aggrInfo = new ArrayList<AggregateValue>();
        OEFieldString fld;
        OEFieldLong fld2;
        OEMessage tmpmsg;
        
        // Add a place holder to the top of the list; it's the "none - no aggregation"
        aggrInfo.add(new AggregateValue(0,""));

        // Get and merge all the possible aggr records, to get a unique sorted name list
        while (aggrMessages.hasNext())
        {
            tmpmsg = aggrMessages.next();
            fld = (OEFieldString) tmpmsg.findField(611);
            fld2= (OEFieldLong)   tmpmsg.findField(610);
            // While the account uses a group, selectedItem switches from the id field to the
            // group's name field once the matching id is seen, so that the combo can select by
            // name.
            if (selectedItem instanceof OEFieldLong)
            {
                if (((OEFieldLong)selectedItem).isEqualTo(fld2))
                {
                    selectedItem = fld;
                }
            }
            String groupName = fld.getDisplayString().trim();
            AggregateValue tmpVal = new AggregateValue(fld2.getInteger(), groupName);
            // contains uses AggregateValue.equals, so names that differ only in case or
            // surrounding spaces are added once, the first spelling winning.
            if (!aggrInfo.contains(tmpVal))
                aggrInfo.add(tmpVal);
        }

        // sort and dump to a final filtered list
        Collections.sort(aggrInfo);
        // After sorting, the placeholder's empty name comes first, since it sorts before any
        // non-empty name.
        Vector<String> aggrVec = new Vector<String> ();
        for (AggregateValue aval : aggrInfo)
        {
            aggrVec.add(aval.getGroupName());
        }

        aggrCombo.setModel(new AggregateComboBoxModel(aggrVec, aggrInfo));
        if (selectedItem != null)
            aggrCombo.setSelectedItem(selectedItem.getDataAsString());
        
        // Applies the radio just selected to the combo's enabled state.
        enableAggrComponents();
    }

	/**
	 * Runs each time the native peer is created. The first time only, it grows the dialog by the
	 * menu bar's preferred height.
	 */
	@Override
	public void addNotify()
    {
        super.addNotify();
        if (mShown) return;
        JMenuBar jMenuBar = getJMenuBar();
        if (jMenuBar != null)
        {
            int jMenuBarHeight = jMenuBar.getPreferredSize().height;
            Dimension dimension = getSize();
            dimension.height += jMenuBarHeight;
            setSize(dimension);
        }
        mShown = true;
    }

    //----------------------------------
    // User event listeners/handlers
    
    private void thisWindowClosing()
    {
        close();
    }

    /**
     * Runs when the clearing company changes. It empties tradingCompanys, and with it the
     * jcbTradingCompany model backed by that vector, records the name in compName, and asks the
     * server for the new company's trading companies; the 399 reply refills the combo. With no
     * selection, compName keeps its earlier value.
     */
    private void jcbCompanyActionPerformed()
    {
        // when the company changes; reset the trading company value and get the values for the new company
        tradingCompanys.removeAllElements();
        Object item = jcbCompany.getSelectedItem();
        if ( item != null )
        {
            String companyName=null;
            if (item instanceof OEFieldString)
            {
                OEFieldString fName = (OEFieldString)item;
                if (fName != null)
                    companyName = fName.getDisplayString();
            }
            else
            if (item instanceof String)
            {
                companyName = (String)item;
            }
            compName = companyName;    // store for the trading company code info
            if (companyName != null)
                OEServerConnection.requestTradingCompanyInfo(companyName);
        }
    }

    //----------------------------------
    // Utilities



    /**
     * Enables or disables the components of the panel and of its direct sub-panels.
     * @param jPanel
     * @param state
     */
    private void jpSetEnabled(JPanel jPanel, boolean state)
    {
        // Changes components one and two levels down. Direct sub-panels are left as they were and
        // only their children change, so a panel nested two deep is switched itself but its own
        // children are not.
        int iCnt = jPanel.getComponentCount();
        for(int i=0; i<iCnt; i++)
        {
            Component cCurrent = jPanel.getComponent(i);
            if(cCurrent instanceof JPanel)
            {
                JPanel jpSubPanel = (JPanel)cCurrent;
                int iSubCnt = jpSubPanel.getComponentCount();
                for(int j=0; j<iSubCnt; j++)
                {
                    Component cSub = jpSubPanel.getComponent(j);
                    cSub.setEnabled(state);
                }
            }
            else
            {
                cCurrent.setEnabled(state);
            }
        }
    }
	
	/**
	 * Labels fill column 0 from row 0, the warning spanning both columns, and values fill column 1
	 * from row 1. Each label therefore lines up with the field in its row: regular buying power
	 * with jtfCurrentEquity, day trading with jtfIntradayBP, and so on down to the daily reset box
	 * and its amount. The do-not-reject box spans row 9. Every value field gets the non-negative
	 * verifier.
	 */
	private JPanel getEquityPanel() {
		final JPanel newPanel = new JPanel();
		newPanel.setLayout(new GridLayout(-1, 2, 5, 3));
		newPanel.setBorder(ViewDefaults.getTitleBorder(editUsersBundle.getString("OEAAU_CURRENT_ACCT_EQUITY")));
		int row = 0;
		Packer packer = new Packer(newPanel);
		packer.pack(jlWarning).gridx(0).gridy(row++).gridw(2).west();
		packer.pack(jlBuyingPower).gridx(0).gridy(row++).west();
		packer.pack(jlIntradayBP).gridx(0).gridy(row++).west();
		packer.pack(jlDay).gridx(0).gridy(row++).west();
		packer.pack(jlWeek).gridx(0).gridy(row++).west();
		packer.pack(jlMonth).gridx(0).gridy(row++).west();
		packer.pack(jlYear).gridx(0).gridy(row++).west();
		packer.pack(jlOpenBalance).gridx(0).gridy(row++).west();
		packer.pack(jcbAccountDailyReset).gridx(0).gridy(row++).west();
		packer.pack(jcbDoNotReject).gridx(0).gridy(row++).gridw(2).west();
		
		// value fields start below the full-width warning row
		row = 1;
		packer.pack(jtfCurrentEquity).gridx(1).gridy(row++).fillx();
		packer.pack(jtfIntradayBP).gridx(1).gridy(row++).fillx();
		packer.pack(jtfBeginningOfDay).gridx(1).gridy(row++).fillx();
		packer.pack(jtfBeginningOfWeek).gridx(1).gridy(row++).fillx();
		packer.pack(jtfBeginningOfMonth).gridx(1).gridy(row++).fillx();
		packer.pack(jtfBeginningOfYear).gridx(1).gridy(row++).fillx();
		packer.pack(jtfOpeningBalance).gridx(1).gridy(row++).fillx();
		packer.pack(jtfAccountDailyReset).gridx(1).gridy(row++).fillx();
		
		jtfCurrentEquity.setInputVerifier(positiveVerifier);
		jtfIntradayBP.setInputVerifier(positiveVerifier);
		jtfBeginningOfDay.setInputVerifier(positiveVerifier);
		jtfBeginningOfWeek.setInputVerifier(positiveVerifier);
		jtfBeginningOfMonth.setInputVerifier(positiveVerifier);
		jtfBeginningOfYear.setInputVerifier(positiveVerifier);
		jtfOpeningBalance.setInputVerifier(positiveVerifier);
		jtfAccountDailyReset.setInputVerifier(positiveVerifier);
		
		jcbAccountDailyReset.setToolTipText(theStringBundle.getString("OECA_ResetAccountDailyString"));
		return newPanel;
	}
	
	/**
	 * Puts the three radios in one group so that one is selected at a time. Column 0 holds the
	 * label and two empty rows, column 1 the radios, with the group combo beside the last radio.
	 * Clicking any radio updates whether the combo can be used.
	 */
	private JPanel getAggregationPanel() {
		final ButtonGroup bg = new ButtonGroup();
		bg.add(jrbAggrNone);
		bg.add(jrbAggrAcct);
		bg.add(jrbAggrUse);
		
		final JPanel aggrPanel = new JPanel(new BorderLayout());
		final String title = "";
		aggrPanel.setBorder(ViewDefaults.getTitleBorder(title));
		
		int row = 1;
		final Packer aggrPacker = new Packer(aggrPanel);
		// The label and the inner panel take the TPAS checkbox's preferred size.
		final Dimension wideSize = jcbTpas.getPreferredSize();
		aggrLabel.setPreferredSize(wideSize);
		aggrPacker.pack(aggrLabel).gridx(0).gridy(row++).west();
		aggrPacker.pack(new JLabel("")).gridx(0).gridy(row++).west();
		aggrPacker.pack(new JLabel("")).gridx(0).gridy(row++).west();
		
		row = 1;
		aggrPacker.pack(jrbAggrNone).gridx(1).gridy(row++).fillx();
		aggrPacker.pack(jrbAggrAcct).gridx(1).gridy(row++).fillx();
		final JPanel innerPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 2));
		innerPanel.add(jrbAggrUse);
		aggrCombo.setPreferredSize(DEFAULT_SIZE);
		
		innerPanel.add(aggrCombo);
		innerPanel.setPreferredSize(wideSize);
		
		aggrPacker.pack(innerPanel).gridx(1).gridy(row++).fillx();
		
		final ActionListener al = new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				enableAggrComponents();
			}
		};
		jrbAggrNone.addActionListener(al);
		jrbAggrAcct.addActionListener(al);
		jrbAggrUse.addActionListener(al);
		return aggrPanel;
	}
	
	private JPanel getShortingTopPanel() {
		final JPanel newPanel = new JPanel();
		newPanel.setLayout(new BorderLayout());
		
		newPanel.add(getShortLocatePanel(), BorderLayout.WEST);
		newPanel.add(getSsxPanel(), BorderLayout.CENTER);
		return newPanel;
	}
	
	private JPanel getShortLocatePanel() {
		// create a gridpanel to go on the left side
		final JPanel gridPanel = new JPanel();
		gridPanel.setLayout(new GridLayout(-1, 2, 5, 3));
		gridPanel.add(new JLabel(editUsersBundle.getString("OEAAU_COMPANY")));
		gridPanel.add(jtfShortLocateCompany);
		gridPanel.add(new JLabel(editUsersBundle.getString("OEAAU_DEFAULT_LOCATE_FIRM")));
		gridPanel.add(jtfShortLocateFirm);
		
		// create a panel to ensure this gridpanel only takes its preferred size
		// when placed in the layout
		final JPanel outerPanel = new JPanel();
		outerPanel.add(gridPanel, BorderLayout.WEST);
		return outerPanel;
	}
	
	/**
	 * Limit boxes or labels in column 0 and their amounts in column 1, rows 0 to 4. A separator
	 * takes row 5 and the overfill row is row 6. Every amount field gets the non-negative
	 * verifier.
	 */
	private JPanel getRiskPanel() {
		final JPanel newPanel = new JPanel();
		newPanel.setLayout(new GridLayout(-1, 2, 5, 3));
		newPanel.setBorder(ViewDefaults.getTitleBorder(editUsersBundle.getString("OEAAU_RISK_MANAGEMENT_STRING")));
		// make it a little bigger
		newPanel.setMinimumSize(new Dimension(200, 200));
		Packer packer = new Packer(newPanel);
		packer.pack(jcbMaxPostions).gridx(0).gridy(0).west();
		packer.pack(jcbMaxShares).gridx(0).gridy(1).west();
		packer.pack(jcbMaxDollars).gridx(0).gridy(2).west();
		packer.pack(jcbMaxContracts).gridx(0).gridy(3).west();
		packer.pack(jlMaxAlgoGen).gridx(0).gridy(4).west();
		// The separator spans four columns with 10-pixel insets on every side.
		packer.pack(new JSeparator()).gridx(0).gridy(5).fillx().gridw(4).inset(10, 10, 10, 10);
		packer.pack(jlTargetOverfill).gridx(0).gridy(6).west();
		
		packer.pack(jtfMaxPostions).gridx(1).gridy(0).fillx();
		packer.pack(jtfMaxShares).gridx(1).gridy(1).fillx();
		packer.pack(jtfMaxDollars).gridx(1).gridy(2).fillx();
		packer.pack(jtfMaxContracts).gridx(1).gridy(3).fillx();
		packer.pack(jtfMaxAlgoGen).gridx(1).gridy(4).fillx();
		packer.pack(jtfTargetOverfill).gridx(1).gridy(6).fillx();
		
		jtfMaxPostions.setInputVerifier(positiveVerifier);
		jtfMaxShares.setInputVerifier(positiveVerifier);
		jtfMaxDollars.setInputVerifier(positiveVerifier);
		jtfMaxContracts.setInputVerifier(positiveVerifier);
		jtfMaxAlgoGen.setInputVerifier(positiveVerifier);
		jtfTargetOverfill.setInputVerifier(positiveVerifier);
		
		return newPanel;
	}
	
	private JPanel getCommissionPanel() {
		final JPanel newPanel = new JPanel();
		newPanel.setLayout(new BoxLayout(newPanel, BoxLayout.Y_AXIS));
		newPanel.add(getCommGridPanel());
		return newPanel;
	}
	
	/**
	 * Three-column grid filled row by row: headings, cents per share, flat fee, ECN fee with its
	 * unit label, minimum commission, then six option boxes in two rows of three. Empty panels
	 * fill the unused cells so each row stays aligned. The two commission radios share a group, so
	 * at most one is chosen, and none is until the user or updateComponents picks one.
	 */
	private JPanel getCommGridPanel() {
		final JPanel newPanel = new JPanel();
		newPanel.setLayout(new GridLayout(-1, 3, 5, 3));
		JLabel jlDefault = new JLabel(editUsersBundle.getString("OEAAU_DEFAULT_STRING"));
		jlDefault.setHorizontalAlignment(JLabel.CENTER);
		JLabel jlAmount = new JLabel(editUsersBundle.getString("OEAAU_AMOUNT_STRING"));
		jlAmount.setHorizontalAlignment(JLabel.CENTER);
		
		newPanel.add(jlDefault);
		newPanel.add(jlAmount);
		newPanel.add(new JPanel());
		
		jrbCentsPerShare.setHorizontalAlignment(JRadioButton.LEFT);
		jtfCentsPerShare.setInputVerifier(positiveVerifier);
		
		newPanel.add(jrbCentsPerShare);
		newPanel.add(jtfCentsPerShare);
		newPanel.add(new JPanel());
		
		jrbFlatFee.setHorizontalAlignment(JRadioButton.LEFT);
		jtfFlatFee.setInputVerifier(positiveVerifier);
		
		newPanel.add(jrbFlatFee);
		newPanel.add(jtfFlatFee);
		newPanel.add(new JPanel());
		
		final ButtonGroup bg = new ButtonGroup();
		bg.add(jrbFlatFee);
		bg.add(jrbCentsPerShare);
		
		jtfAccountECNFeeCentsPerShare.setInputVerifier(positiveVerifier);
		
		newPanel.add(jcbECNFeeCentsPerShare, BorderLayout.WEST);
		newPanel.add(jtfAccountECNFeeCentsPerShare);
		newPanel.add(jlCents);
		
		jtfMinCommission.setPreferredSize(DEFAULT_SIZE);
		jtfMinCommission.setInputVerifier(positiveVerifier);
		
		newPanel.add(jcbMinCommission, BorderLayout.WEST);
		newPanel.add(jtfMinCommission, BorderLayout.CENTER);
		newPanel.add(new JPanel());
		
		newPanel.add(jcbCentsPerShare);
		newPanel.add(jcbFlatFee);
		newPanel.add(jcbAllowEdit);
		newPanel.add(jcbUseECNFee);
		newPanel.add(jcbOnePerSymbolSideDay);
		newPanel.add(jcbAllowDynCommission);
		return newPanel;
	}
	
	/**
	 * Two-column flags grid above the full-width restricted-to-closed box.
	 */
	private JPanel getAccountSettingsPanel() {
		final JPanel newPanel = new JPanel();
		newPanel.setLayout(new BoxLayout(newPanel, BoxLayout.Y_AXIS));
		
		newPanel.add(getShortLinesPanel());
		newPanel.add(getLongLinesPanel());
		return newPanel;
	}
	
	/**
	 * Two columns of account flag checkboxes filled row by row in the order added.
	 */
	private JPanel getShortLinesPanel() {
		final JPanel newPanel = new JPanel();
		// put the components into the panel
		newPanel.setLayout(new GridLayout(-1, 2, 5, 3));
		
		jcbDVPAccount.setToolTipText(editUsersBundle.getString("OEAAU_DELIVERY_OR_PURCHASE_ACCOUNT"));
		jcbUnrestrictedShort.setToolTipText(editUsersBundle.getString("OEAAU_UNRESTRICED_SHORTING_TIP"));
		
		newPanel.add(jcbCash);
		newPanel.add(jcbDayTrading);
		newPanel.add(jcbMargin);
		newPanel.add(jcbInstitutional);
		
		newPanel.add(jcbShort);
		newPanel.add(jcbDVPAccount);
		newPanel.add(jcbUnrestrictedShort);
		newPanel.add(jcbTAPSAccount);
		
		newPanel.add(jcbAllowShortOverride);
		newPanel.add(jcbRequireShortIdentifier);
		newPanel.add(jcbCalcProfitRefID);
		newPanel.add(jcbReconcileToRentazo);
		
		newPanel.add(jcbAllowSellnoPosition);
		newPanel.add(jcbDoDetailedAllocation);
		newPanel.add(jcbFirm);
		newPanel.add(jcbClearPositionsNightly);
		newPanel.add(jcbSoftDollar);
		newPanel.add(jcbDisableAutoCxlReplace);
		newPanel.add(jcbRejectNoTarget);
		newPanel.add(jcbReverseSymbolRestrictions);
		newPanel.add(jcbTargetNotHeld);
		newPanel.add(jcbArchiveCanceledOrders);
		newPanel.add(jcbAllowTargetOverfill);
		newPanel.add(jcbUseNewPortfolio);
		newPanel.add(jcbHideHazy);
		newPanel.add(jcbRealTimeAlloc);
		newPanel.add(jcbRejectDuplicateRefID);
		newPanel.add(jcbDoTargetCompliance);
		newPanel.add(jcbRestrictPrice);
		return newPanel;
	}
	
	/**
	* create the single-column panel holding the full-width checkboxes
	*/
	private JPanel getLongLinesPanel() {
		final JPanel newPanel = new JPanel();
		newPanel.setLayout(new GridLayout(-1, 1, 5, 3));
		jcbRestricted.setToolTipText(editUsersBundle.getString("OEAAU_RESTRICT_TO_CLOSED_ONLY_TIP"));
		newPanel.add(jcbRestricted);
		return newPanel;
	}

	/**
	 * Identity fields as label-value rows. The two full-width checkboxes take rows 0 and 1, so the
	 * value column starts at row 2 to line up with jlAccountNumber; the aggregation panel takes
	 * the last row across both columns.
	 */
	private JPanel getAccountFieldsPanel()
	{
		JPanel newPanel = new JPanel();
		newPanel.setLayout( new BorderLayout() );

		Packer packer = new Packer( newPanel );

		// First do fields that are added to the panel in the first column
		int y = 0;
		packer.pack( jcbAccountDisabled ).gridx( 0 ).gridy( y++ ).gridw( 2 ).west().inset( insets );
		packer.pack( jcbAccountReadOnly ).gridx( 0 ).gridy( y++ ).gridw( 2 ).west().inset( insets );
		packer.pack( jlAccountNumber ).gridx( 0 ).gridy( y++ ).west().inset( insets );
		packer.pack( jlCompanyName ).gridx( 0 ).gridy( y++ ).west().inset( insets );
		packer.pack( jlShortName ).gridx( 0 ).gridy( y++ ).west().inset( insets );
		packer.pack( jlSecondaryName ).gridx( 0 ).gridy( y++ ).west().inset( insets );
		packer.pack( jlTertiaryName ).gridx( 0 ).gridy( y++ ).west().inset( insets );
		packer.pack( jlCmta ).gridx( 0 ).gridy( y++ ).west().inset( insets );
		packer.pack( jlTradingCompany ).gridx( 0 ).gridy( y++ ).west().inset( insets );
		packer.pack( jlDefaultUser ).gridx( 0 ).gridy( y++ ).west().inset( insets );
		packer.pack( jlMultiService ).gridx( 0 ).gridy( y++ ).west().inset( insets );
		packer.pack( jlFAOLocking ).gridx( 0 ).gridy( y++ ).west().inset( insets );
		packer.pack( jcbTpas ).gridx( 0 ).gridy( y++ ).west().inset( insets );
		packer.pack( getAggregationPanel() ).gridx( 0 ).gridy( y++ ).gridw( 2 ).west().inset( insets );

		// Do fields in the 2nd column
		y = 2;
		packer.pack( jtfAcctName ).gridx( 1 ).gridy( y++ ).fillx().inset( insets );
		packer.pack( jcbCompany ).gridx( 1 ).gridy( y++ ).fillx().inset( insets );
		packer.pack( jtfShortName ).gridx( 1 ).gridy( y++ ).fillx().inset( insets );
		packer.pack( jtfSecondaryName ).gridx( 1 ).gridy( y++ ).fillx().inset( insets );
		packer.pack( jtfTertiaryName ).gridx( 1 ).gridy( y++ ).fillx().inset( insets );
		packer.pack( jtfCmta ).gridx( 1 ).gridy( y++ ).fillx().inset( insets );
		packer.pack( jcbTradingCompany ).gridx( 1 ).gridy( y++ ).fillx().inset( insets );
		packer.pack( jcbDefaultUser ).gridx( 1 ).gridy( y++ ).fillx().inset( insets );
		packer.pack( jcbMultiService ).gridx( 1 ).gridy( y++ ).fillx().inset( insets );
		packer.pack( jcbFAOLocking ).gridx( 1 ).gridy( y++ ).fillx().inset( insets );
		packer.pack( jtfTpas ).gridx( 1 ).gridy( y++ ).fillx().inset( insets );

		jtfAcctName.setText( "" );

		// Add action listeners
		jcbCompany.setModel( new DefaultComboBoxModel<>( companys ) );
		// The model set just above is backed by companys itself; the 4864 reply later installs a
		// new model.
		jcbCompany.setSelectedIndex( -1 );
		jcbCompany.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( final ActionEvent e )
			{
				String action = e.getActionCommand();
				// Only comboBoxChanged events, that is new selections, switch the company and mark
				// the form dirty.
				if( action.compareToIgnoreCase( "comboBoxChanged" ) == 0 )
				{
					jcbCompanyActionPerformed();
					setDirty( true );
				}
			}
		} );
		// Double-clicking the company label unlocks or relocks the company combo, which
		// updateComponents locks for an account that already has a company.
		jlCompanyName.addMouseListener( new MouseAdapter()
		{
			@Override
			public void mouseClicked( final MouseEvent e )
			{
				super.mouseClicked( e );
				if( e.getClickCount() >= 2 )
				{
					if( !jcbCompany.isEnabled() )
					{
						jcbCompany.setEnabled( true );
					}
					else
					{
						jcbCompany.setEnabled( false );
					}
				}
			}
		} );
		// Also backed by tradingCompanys, as is the model the 399 reply installs, so clearing that
		// vector empties this combo's contents.
		jcbTradingCompany.setModel( new DefaultComboBoxModel<>( tradingCompanys ) );
		jcbTpas.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( final ActionEvent e )
			{
				enableTpasComponents();
			}
		} );

		return newPanel;
	}

	/**
	 * Two columns laid out by GroupLayout: type, desk type and receiving department on the left;
	 * receive-from-broker, MPID, desk ID and member firm on the right. The vertical groups pair
	 * them row by row.
	 */
	private JPanel getReportOatsAccountPanel()
	{
		JPanel newPanel = new JPanel();		
		newPanel.setBorder( ViewDefaults.getTitleBorder( editUsersBundle.getString( "OEAAU_ACCOUNT_OATS_INFORMATION" ) ) );
			
		GroupLayout layout = new GroupLayout( newPanel );
		newPanel.setLayout( layout );
		layout.setAutoCreateContainerGaps( true );
		layout.setAutoCreateGaps( false );
		
		JPanel jpNewTypePanel = getNewOatsTypePanel();
		JPanel jpWholesaleMPID = getOatsWholesalePanel();
		JPanel jpDeskTypePanel = getOatsDeskTypePanel();
		JPanel jpDeskIdPanel = getOatsDeskIdPanel();
		JPanel jpReceivingDeptPanel = getOatsReceivingDeptPanel();
		
		JPanel jpReportMember = new JPanel();
		JPanel jpReceiveFromBroker = new JPanel();
		jpReportMember.add( jcbOatsMemberFirm );
		jpReportMember.setLayout( new FlowLayout( FlowLayout.LEADING , 5, 3 ) );
		jcbOatsReceiveFromBroker.setAlignmentX( 0.0f );
		// Ticking receive-from-broker enables the MPID field; updateComponents relies on this
		// listener when it clicks the box.
		jcbOatsReceiveFromBroker.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{	
				enableOatsWholesalePanel();
			}			
		} );
		jpReceiveFromBroker.add( jcbOatsReceiveFromBroker );
		jpReceiveFromBroker.setLayout( new FlowLayout( FlowLayout.LEADING , 5, 3 ) );
		
		GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();
		hGroup.addGroup( layout.createParallelGroup().addComponent( jpNewTypePanel ).addComponent( jpDeskTypePanel ).addComponent( jpReceivingDeptPanel ) );
		hGroup.addGroup( layout.createParallelGroup().addComponent( jpReceiveFromBroker ).addComponent( jpWholesaleMPID ) .addComponent( jpDeskIdPanel ) .addComponent( jpReportMember ) );
		layout.setHorizontalGroup( hGroup );

		GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();
		vGroup.addGroup( layout.createParallelGroup().addComponent( jpNewTypePanel ).addComponent( jpReceiveFromBroker ) );
		vGroup.addGroup( layout.createParallelGroup().addComponent( jpDeskTypePanel ).addComponent( jpWholesaleMPID ) );
		vGroup.addGroup( layout.createParallelGroup().addComponent( jpReceivingDeptPanel ).addComponent( jpDeskIdPanel ) );
		vGroup.addGroup( layout.createParallelGroup().addComponent( jpReportMember ) );
		layout.setVerticalGroup( vGroup );
		
		newPanel.setAlignmentX( 0.0f );

		return newPanel;
	}

	/**
	 * Lists the seven OATS type labels with the individual label selected, which stays shown until
	 * an account is loaded.
	 */
	private JPanel getNewOatsTypePanel()
	{
		JPanel newPanel = new JPanel();
		newPanel.setLayout( new FlowLayout( FlowLayout.LEADING, 5, 3 ) );
		JLabel oatsNewAccountLabel = new JLabel( OATS_ACCOUNT_TYPE );
		newPanel.add( oatsNewAccountLabel );

		jcbNewOatsAccountType.addItem( COMBINED_OPTION );
		jcbNewOatsAccountType.addItem( EMPLOYEE_OPTION );
		jcbNewOatsAccountType.addItem( ERROR_OPTION );
		jcbNewOatsAccountType.addItem( INDIVIDUAL_OPTION );
		jcbNewOatsAccountType.addItem( INSTITUTIONAL_OPTION );
		jcbNewOatsAccountType.addItem( PROPRIETARY_OPTION );
		jcbNewOatsAccountType.addItem( UNKNOWN_OPTION );
		jcbNewOatsAccountType.setSelectedItem( INDIVIDUAL_OPTION );

		newPanel.add( jcbNewOatsAccountType );

		return newPanel;
	}

	/**
	 * The MPID field and its label are usable only while receive-from-broker is ticked.
	 */
	private void enableOatsWholesalePanel()
	{
		boolean enable = jcbOatsReceiveFromBroker.isSelected();
		
		jtfWholesaleAccountMPID.setEditable( enable );
		jtfWholesaleAccountMPID.setEnabled( enable );
		jlWholesaleAccountMPID.setEnabled( enable );
	}

	/**
	 * The MPID field starts disabled, matching the unticked receive-from-broker box.
	 */
	private JPanel getOatsWholesalePanel()
	{
		JPanel newPanel = new JPanel();
		newPanel.setLayout( new FlowLayout( FlowLayout.LEADING, 5, 3 ) );

		newPanel.add( jlWholesaleAccountMPID );

		jtfWholesaleAccountMPID.setPreferredSize( DEFAULT_SIZE );

		jtfWholesaleAccountMPID.setEditable( false );
		jtfWholesaleAccountMPID.setEnabled( false );

		newPanel.add( jtfWholesaleAccountMPID );

		return newPanel;
	}
	
	/**
	 * The group combo is editable and enabled only while the use-group radio is selected, so a
	 * typed name can be matched by getIdFromName.
	 */
	private void enableAggrComponents()
	{
		boolean enableCombo = false;
		if( jrbAggrUse.isSelected() )
		{
			enableCombo = true;
		}
		aggrCombo.setEditable( enableCombo );
		aggrCombo.setEnabled( enableCombo );
	}
	
	/**
	 * The TPAS text field is editable and enabled only while its checkbox is ticked.
	 */
	private void enableTpasComponents()
	{
		boolean enable = jcbTpas.isSelected();
		
		jtfTpas.setEditable( enable );
		jtfTpas.setEnabled( enable );
	}

	/**
	 * The list starts with an empty entry, the default, which is sent as an empty 14129 value.
	 */
	private JPanel getOatsDeskTypePanel()
	{
		JPanel newPanel = new JPanel();
		newPanel.setLayout( new FlowLayout( FlowLayout.LEADING, 5, 3 ) );
		JLabel oatsDeskLabel = new JLabel( editUsersBundle.getString( "OEAAU_OATS_DESK_TYPE" ) );
		newPanel.add( oatsDeskLabel );

		jcbOatsDeskType.addItem( "" );
		jcbOatsDeskType.addItem( "A" );
		jcbOatsDeskType.addItem( "AR" );
		jcbOatsDeskType.addItem( "B" );
		jcbOatsDeskType.addItem( "C" );
		jcbOatsDeskType.addItem( "CR" );
		jcbOatsDeskType.addItem( "D" );
		jcbOatsDeskType.addItem( "EC" );
		jcbOatsDeskType.addItem( "IN" );
		jcbOatsDeskType.addItem( "IS" );
		jcbOatsDeskType.addItem( "O" );
		jcbOatsDeskType.addItem( "PF" );
		jcbOatsDeskType.addItem( "PR" );
		jcbOatsDeskType.addItem( "PT" );
		jcbOatsDeskType.addItem( "S" );
		jcbOatsDeskType.addItem( "SW" );
		jcbOatsDeskType.addItem( "T" );
		jcbOatsDeskType.addItem( "TR" );
		newPanel.add( jcbOatsDeskType );

		return newPanel;
	}
	
	private JPanel getOatsDeskIdPanel()
	{
		JPanel newPanel = new JPanel();
		newPanel.setLayout( new FlowLayout( FlowLayout.LEADING, 5, 3 ) );
		JLabel jlDeskId = new JLabel( editUsersBundle.getString( "OEAAU_DESK_ID" ) );
		newPanel.add( jlDeskId );

		jtfOatsDeskID.setEditable( true );
		jtfOatsDeskID.setEnabled( true );
		jtfOatsDeskID.setPreferredSize( DEFAULT_SIZE );
		newPanel.add( jtfOatsDeskID );

		return newPanel;
	}
	
	/**
	 * Receiving department codes; the first one is selected by default, and it is sent as field
	 * 14137.
	 */
	private JPanel getOatsReceivingDeptPanel()
	{
		JPanel newPanel = new JPanel();
		newPanel.setLayout( new FlowLayout( FlowLayout.LEADING, 5, 3 ) );
		JLabel oatsReceivingLabel = new JLabel( editUsersBundle.getString( "OEAAU_OATS_RECEIVING_DEPT" ) );
		newPanel.add( oatsReceivingLabel );
		
		jcbOatsReceivingDept.addItem( "A" );
		jcbOatsReceivingDept.addItem( "ATS" );
		jcbOatsReceivingDept.addItem( "MA" );
		jcbOatsReceivingDept.addItem( "T" );
		jcbOatsReceivingDept.addItem( "O" );
		newPanel.add( jcbOatsReceivingDept );

		return newPanel;
	}

	/**
	 * Allocation type chooser, starting at the None label.
	 */
	private JPanel getReportAllocTypePanel()
	{
		String ALLOCATION_TYPE = editUsersBundle.getString( "OEAAU_ALLOCATION_TYPE" );
		JPanel newPanel = new JPanel();
		JPanel panel = new JPanel();
		panel.setLayout( new BoxLayout( panel, BoxLayout.Y_AXIS ) );

		JLabel allocationTypeLabel = new JLabel( ALLOCATION_TYPE );
		allocationTypeLabel.setAlignmentX( JLabel.CENTER_ALIGNMENT );
		panel.add( allocationTypeLabel );

		jcbAllocationType.addItem( NONE_STRING );
		jcbAllocationType.addItem( AUTO_STRING );
		jcbAllocationType.addItem( SELF_STRING );
		jcbAllocationType.addItem( CALL_STRING );
		jcbAllocationType.setSelectedItem( NONE_STRING );
		jcbAllocationType.setAlignmentX( JComboBox.CENTER_ALIGNMENT );
		panel.add( jcbAllocationType );

		JPanel containerPanel = new JPanel();
		containerPanel.setLayout( new BorderLayout() );
		newPanel.add( panel );
		newPanel.setBorder( ViewDefaults.getTitleBorder( ALLOCATION_TYPE ) );

		return newPanel;
	}

    /**
     * Local cache of the account's prime brokers as (exchange name, broker, flags) entries; bit
     * 0x0001 of flags marks an exchange's default broker. lastExchange is the exchange shown in
     * the broker list, and the overloads without an exchange use it. The 14337 reply fills the
     * cache, the list and mouse handlers edit it, and getExchangeBrokers turns it into save
     * entries.
     */
    private class OEAccountPrimeBrokers {
        /**
         * One cached broker; toString gives exchange~broker~flags, for example EXA~BRK~1.
         */
        public class OEAccountPrimeBroker {
            String exchange;
            String broker;
            int flags;
            
            public String toString() {
                return (exchange + "~" + broker + "~" + flags);
            }
        }
        
        /**
         * One entry per line in cache order.
         */
        public String toString() {
            String ret = new String();
            for (Iterator<OEAccountPrimeBroker> pbIter = pbs.iterator(); pbIter.hasNext();) {
                OEAccountPrimeBroker pb = pbIter.next();
                ret = ret + pb.toString() + "\n";
            }
            return ret;
        }
        
        Vector<OEAccountPrimeBroker> pbs = new Vector<OEAccountPrimeBroker>();
        String lastExchange;
        
        /**
         * Returns an empty string before any exchange was shown, so comparisons against it never
         * see null.
         */
        public String getLastExchange(){ if (lastExchange != null) return lastExchange; else return ""; };
        public void setLastExchange(String last) {lastExchange = last;};
        
        boolean isDefault(String broker){
            return isDefault(lastExchange, broker);
        }
        
        /**
         * Only the first entry matching both exchange and broker is consulted. Returns false when
         * none matches or that entry's default bit is clear.
         */
        boolean isDefault(String exchange, String broker){
            boolean ret = false;
            for (Iterator<OEAccountPrimeBroker> pbIter = pbs.iterator(); pbIter.hasNext();) {
                OEAccountPrimeBroker pb = pbIter.next();

                if (pb.exchange.compareTo(exchange) == 0 && pb.broker.compareTo(broker) == 0) {
                    if ((pb.flags & 0x0001) != 0)
                        return true;
                    break;
                }
            }
            return ret;
        }
        
        String getDefault(){ return getDefault(lastExchange); }
        /**
         * First broker of the exchange with the default bit set, or an empty string when there is
         * none.
         */
        String getDefault(String exchange) {
            String ret = "";
            for (Iterator<OEAccountPrimeBroker> pbIter = pbs.iterator(); pbIter.hasNext();) {
                OEAccountPrimeBroker pb = pbIter.next();
                if (pb.exchange.compareTo(exchange) == 0)
                    if ((pb.flags & 0x0001) != 0)
                        return pb.broker;
            }            
            return ret;
        }
        
        /**
         * Stores flags on the matching broker. When those flags include the default bit, the other
         * brokers of the exchange lose all their flags, so each exchange has at most one default.
         * Example: A has 1 and B has 0; setDefault(ex, B, 1) leaves A with 0 and B with 1.
         */
        void setDefault(String exchange, String broker, int flags) {
            System.out.println("SetDefaultPB to " + exchange + " " + broker + " " + flags);
            for (Iterator<OEAccountPrimeBroker> pbIter = pbs.iterator(); pbIter.hasNext();) {
                OEAccountPrimeBroker pb = pbIter.next();
                if (pb.exchange.compareTo(exchange) == 0) {
                    if (pb.broker.compareTo(broker) == 0){
                        pb.flags = flags;
                    }
                    else if ((flags & 0x0001) == 1){
                        pb.flags = 0;
                    }
                }
            }            
        }
        
        /**
         * Removes the broker from lastExchange only; if it was the default, the default field is
         * cleared.
         */
        void removeBroker(String broker) {
            for (Iterator<OEAccountPrimeBroker> pbIter = pbs.iterator(); pbIter.hasNext();) {
                OEAccountPrimeBroker pb = pbIter.next();

                if (pb != null && broker != null && 
                        lastExchange != null && pb.exchange.compareTo(lastExchange) == 0 && pb.broker.compareTo(broker) == 0){
                    System.out.println("Removing broker " + pb.toString() + " from the local cache");
                    pbIter.remove();
                    // the removed entry tells whether it was the default
                    if ((pb.flags & 0x0001) != 0)
                        jtfDefaultPrimeBroker.setText("");
                }
            } 
        }
        
        /**
         * Drops every cached broker of the exchange.
         */
        void removeBrokers(String exchange) {
            System.out.println("Removing exchange " + exchange + " from the local cache");
            for (Iterator<OEAccountPrimeBroker> pbIter = pbs.iterator(); pbIter.hasNext();) {
                OEAccountPrimeBroker pb = pbIter.next();

                if (pb != null && pb.exchange.compareTo(exchange) == 0 ){
                    System.out.println("Removing broker " + pb.toString() + " from the local cache");
                    pbIter.remove();
                } 
            }            
        }
      
        void removeExchangeBrokers(){
            pbs.clear();
        }
        
        List<String> getBrokers() {return getBrokers(lastExchange);};
        /**
         * Brokers of the exchange in insertion order, without repeats.
         */
        List<String> getBrokers(String exchange) { 
            List<String> brokers = new ArrayList<String>();

            for (Iterator<OEAccountPrimeBroker> pbIter = pbs.iterator(); pbIter.hasNext();) {
                OEAccountPrimeBroker pb = pbIter.next();
                if (pb.exchange.compareTo(exchange) == 0 && brokers.contains(pb.broker) == false)
                    brokers.add(pb.broker);
            }            
            return brokers;
        };
        
        /**
         * Exchanges that have cached brokers, in first-seen order, without repeats.
         */
        List<String> getExchanges() { 
            List<String> exchanges = new ArrayList<String>();
 
            for (Iterator<OEAccountPrimeBroker> pbIter = pbs.iterator(); pbIter.hasNext();) {
                OEAccountPrimeBroker pb = pbIter.next();
                
                if (exchanges.contains(pb.exchange) == false)
                    exchanges.add(pb.exchange);
            }
            return exchanges;
        };
       
        /**
         * Save entries, as id~broker~flags~, for every cached broker whose exchange name appears
         * in exchangeInfo. Entries stored under a name not found there, such as a bare numeric id,
         * are left out. The order follows the Hashtable's key iteration.
         */
        List<String> getExchangeBrokers() { 
            List<String> brokers = new ArrayList<String>();
            Set<Integer> keySet = exchangeInfo.keySet();
            Iterator<Integer> ki = keySet.iterator();
            while (ki.hasNext()) {
                Integer key = ki.next();
                String exchange = exchangeInfo.get(key);
                for (Iterator<OEAccountPrimeBroker> pbIter = pbs.iterator(); pbIter.hasNext();) {
                    OEAccountPrimeBroker pb = pbIter.next();

                    if (pb != null && pb.exchange.compareTo(exchange) == 0 ){
                        brokers.add(key.toString() + "~" + pb.broker + "~" + pb.flags + "~");
                    } 
                }    
            }
            return brokers;
        };
      
        void addBroker(String broker, int flags) { addBroker(lastExchange, broker, flags); };
        /**
         * A blank exchange or broker is ignored, so addBroker(getDefault(), 0) does nothing when
         * there is no default. A broker already cached for the exchange only gets its flags
         * replaced through setDefault; otherwise a new entry is added.
         */
        void addBroker(String exchange, String broker, int flags) { 
            
            if (exchange.length() > 0 && broker.length() > 0){
                List<String> brokers = getBrokers(exchange);
                for (String exchBroker : brokers)
                    if (exchBroker.compareTo(broker) == 0){
                        setDefault(exchange, broker, flags);
                        return;
                    }
                OEAccountPrimeBroker pb = new OEAccountPrimeBroker();
                pb.exchange = exchange;
                pb.broker = broker;
                pb.flags = flags;
                pbs.add(pb);
            }
        };
        
        /**
         * Parses exchangeId~broker~flags from the 14337 reply. Example: 7~BRK~1 caches BRK as the
         * default under exchange 7's name, or under 7 if that id is unknown. A missing broker or
         * flags value becomes empty or 0. A non-numeric id or flags throws NumberFormatException.
         */
        void addExchangeBroker(String newPB) {
            OEAccountPrimeBroker pb = new OEAccountPrimeBroker();
            String[] tokens = newPB.split("~");
            if (tokens.length > 0){
                Integer nExch = Integer.parseInt(tokens[0],10);
                pb.exchange = exchangeInfo.get(nExch);
                if (pb.exchange == null)
                    pb.exchange = nExch.toString();
            }
            else
                pb.exchange = "";
            if (tokens.length > 1)
                pb.broker = tokens[1];
            else
                pb.broker = "";
            if (tokens.length > 2)
                pb.flags = Integer.parseInt(tokens[2],10);
            else{
                pb.flags = 0;
            }
            if (pb.exchange.length() > 0 && pb.broker.length() > 0)
                accountPBs.addBroker(pb.exchange, pb.broker, pb.flags);            
        };
        
    }

    /**
     * Type-ahead for the exchange list. Keys typed less than 2000 ms apart build a prefix, matched
     * ignoring case against each entry in order; the first hit is selected and scrolled into view.
     * Example: N then Y quickly searches NY.
     */
    private void scrollToExchange(char keyChar) { 
        if (timeExpired == true || sbe == null)
            sbe = new StringBuilder();
        sbe.append(keyChar);
        int size = jlExchanges.getModel().getSize();
        for (int i = 0; i < size; i++) {
            String exchange = jlExchanges.getModel().getElementAt(i);
            if (exchange.toUpperCase().startsWith(sbe.toString().toUpperCase()))
            {
                jlExchanges.setSelectedIndex(i);
                Rectangle r1 = jlExchanges.getCellBounds(i,i+1);
                jlExchanges.scrollRectToVisible(r1);
                break;
            }
        }
    }    
    
    /**
     * Index of the entry exactly equal to exchange, or -1. getNextMatch finds entries that start
     * with the text, ignoring case, so the loop moves past matches that are only prefixes.
     * Example: with list ABX, AB and text AB, match 0 is ABX and not equal, so the search from 1
     * finds AB and returns 1. A null exchange also gives -1.
     */
    private int findExchange(String exchange) { 
        int index = 0;
        try {
            if (exchange != null) {
                int start = 0;
                do { 
                    // getNextMatch wraps around, so a match before the start ends the search
                    if (start >= jlExchanges.getModel().getSize()
                            || (index = jlExchanges.getNextMatch(exchange, start, Position.Bias.Forward)) < start)
                        return -1;            
                    start = index + 1;
                }
                while (exchange.compareTo(jlExchanges.getModel().getElementAt(index)) != 0);
            } else {
                throw new Exception("Invalid exchange.");
            }

        } catch (Exception e) {
            System.err.println(e.getMessage() + " exception looking for exchange " + exchange);
            e.printStackTrace();
            return -1;
        }
        return index;
    }   

    /**
     * Shows the brokers of the exchange at index. It resets the broker selection and the default
     * text, retitles the broker panel, then selects each cached broker of the exchange and shows
     * the default one. Nothing happens for -1 or for the exchange already shown.
     */
    private void setExchange(int index) {
        if (index != -1) {
            try {
                String exchange = jlExchanges.getModel().getElementAt(index);
                if (exchange != null && exchange.compareTo(accountPBs.getLastExchange()) != 0){
                    accountPBs.setLastExchange(exchange);
                    jlPrimeBrokers.clearSelection();
                    jtfDefaultPrimeBroker.setText("");
                    jpCombinedPBs.setBorder(ViewDefaults.getTitleBorder(PRIME_BROKER_FOR + exchange));
                    for (String broker : accountPBs.getBrokers()) {
                        int brokerIndex = 0;
                        int searchIndex = 0;
                        // Same exact-match search as findExchange, stopping when the match is the
                        // last row or lies before the search start.
                        while((brokerIndex = jlPrimeBrokers.getNextMatch(broker, searchIndex, Position.Bias.Forward)) != -1) { 
                            if (broker.compareTo(jlPrimeBrokers.getModel().getElementAt(brokerIndex)) == 0) 
                                break;              
                            // getNextMatch wraps around, so a match before the start ends the search
                            if (brokerIndex < searchIndex || brokerIndex + 1 >= jlPrimeBrokers.getModel().getSize()) {
                                brokerIndex = -1;
                                break;
                            }
                            searchIndex = brokerIndex + 1;
                        }
                        if (brokerIndex == -1)
                            StringOut.println("OEEditAccount: prime broker " + broker + " is not in the broker list");
                        if (jlPrimeBrokers.isSelectedIndex(brokerIndex) == false)
                            jlPrimeBrokers.addSelectionInterval(brokerIndex, brokerIndex);
                        if (accountPBs.isDefault(broker))
                            jtfDefaultPrimeBroker.setText(broker);
                    }
        
                }
            } catch (Exception e) {
                System.err.println(e.getMessage() + "exception changing the broker list to exchange " + index );
                e.printStackTrace();
            }
        }            
    }
    
    /**
     * Handles middle and right clicks for both lists. On the exchange list it shows that
     * exchange's brokers without changing the selection. On the broker list, a click on a selected
     * broker makes it the default and the previous default becomes an ordinary broker; if it
     * already was the default, the default is cleared.
     */
    private void jlExchangeMouseClicked(MouseEvent e) { 
        switch(e.getButton()){
            case MouseEvent.BUTTON2:
            case MouseEvent.BUTTON3:
                Object source = e.getSource();
                if (source.equals(jlExchanges)){
                    int index = jlExchanges.locationToIndex(e.getPoint());
                    System.out.println("Right Click on Exchange " + index);
                    if (index != -1) {
                        String newExchange = jlExchanges.getModel().getElementAt(index);
                        if (newExchange.compareTo(accountPBs.getLastExchange()) != 0) 
                            setExchange(index);             
                    }
                }
                else if (source.equals(jlPrimeBrokers)){
                    int index = jlPrimeBrokers.locationToIndex(e.getPoint());    
                    System.out.println("Right Click on PrimeBroker " + index);
                    if (index != -1) {
                        String broker = jlPrimeBrokers.getModel().getElementAt(index);
                        if (jlPrimeBrokers.isSelectedIndex(index)){
                            if (accountPBs.getDefault().compareTo(broker) == 0){
                                jtfDefaultPrimeBroker.setText("");
                                accountPBs.addBroker(broker, 0);
                            }
                            else {
                                accountPBs.addBroker(accountPBs.getDefault(), 0);
                                accountPBs.addBroker(broker, 1);
                                jtfDefaultPrimeBroker.setText(broker);
                            }
                        }  
                        setDirty(true);

                    }
                }
                break;
            default:
                break;
        }
        
    }
    
    /**
     * Calls setExchange for each selected exchange in turn, so the highest selected index ends up
     * shown, except while a broker selection change is running. Any selection change marks the
     * form dirty.
     */
    private class ExchangeSelectionListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            ListSelectionModel lsm = (ListSelectionModel)e.getSource();
            System.out.println("Exchange list event " + e.toString() );
            int[] indecies = jlExchanges.getSelectedIndices();
            for (int i : indecies) {
                String exchange = jlExchanges.getModel().getElementAt(i);
                if (lsm.isSelectedIndex(i) ) {
                    System.out.println("Exchange selected :" + jlExchanges.getModel().getElementAt(i));
                    if (insideBrokerSelect == false)
                        setExchange(i);
                } 
                else {
                    System.out.println("Exchange unselected :" + jlExchanges.getModel().getElementAt(i));
                    accountPBs.removeBrokers(exchange);
                }
            }
            setDirty(true);
        }
    }
    
    /**
     * Re-adds each selected broker to lastExchange's cache, keeping its default bit if it had one.
     * insideBrokerSelect stays set meanwhile, so the exchange listener does not switch exchanges
     * during these updates.
     */
    private class BrokerSelectionListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            insideBrokerSelect = true;
            ListSelectionModel lsm = (ListSelectionModel)e.getSource();
            System.out.println("Broker list event " + e.toString() );
            int[] indecies = jlPrimeBrokers.getSelectedIndices();
            for (int i : indecies) {
                String broker = jlPrimeBrokers.getModel().getElementAt(i);
                if (lsm.isSelectedIndex(i) ) {
                    System.out.println("Broker selected " + jlPrimeBrokers.getModel().getElementAt(i));
                    if (accountPBs.isDefault(broker))
                        accountPBs.addBroker(broker, 1);
                    else
                        accountPBs.addBroker(broker, 0);
                } else {
                    System.out.println("Broker unselected " + jlPrimeBrokers.getModel().getElementAt(i));
                    accountPBs.removeBroker(broker);
                }

            }
            setDirty(true);  
            insideBrokerSelect = false;
        }
    }
    
    /**
     * Exchange list and broker panel side by side. Both lists allow multiple selection and send
     * clicks to jlExchangeMouseClicked; only the exchange list gets type-ahead.
     */
    private JPanel getPrimeBrokerPanel() {

        JPanel panelExchange = new JPanel();
        panelExchange.setLayout(new BorderLayout());
        panelExchange.setMinimumSize(new Dimension(50,100));
        panelExchange.setPreferredSize(new Dimension(50,100));
        panelExchange.setBorder(ViewDefaults.getTitleBorder(editUsersBundle.getString( "OEAAU_EXCHANGE_TITLE" )));
        jlExchanges.setMinimumSize(new Dimension(50,100));
        jlExchanges.setToolTipText(editUsersBundle.getString( "OEAAU_EXCHANGE_TOOLTIP" ));
        jlExchanges.setModel(new DefaultListModel<String>());
        jlExchanges.setAlignmentX(LEFT_ALIGNMENT);
        jlExchanges.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jlExchanges.addKeyListener(this);
        
        // add the mouse click listener
        jlExchanges.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                jlExchangeMouseClicked(e);
            }
        });
 
        JScrollPane exchangeScroll = new JScrollPane();  // exchanges panel
        exchangeScroll.getViewport().add(jlExchanges);
        exchangeScroll.setMinimumSize(new Dimension(50,100));
        panelExchange.add(exchangeScroll, BorderLayout.CENTER);
        
        JPanel panelPBs = new JPanel();  // prime broker panel
        panelPBs.setLayout(new BorderLayout());
        jlPrimeBrokers.setMinimumSize(new Dimension(50, 100));
        jlPrimeBrokers.setAlignmentX(LEFT_ALIGNMENT);
        jlPrimeBrokers.setToolTipText(editUsersBundle.getString( "OEAAU_PRIME_BROKER_TOOLTIP" ));
        jlPrimeBrokers.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // add the mouse click listener
        jlPrimeBrokers.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                jlExchangeMouseClicked(e);
            }
        });       
        JScrollPane pbScroll = new JScrollPane(jlPrimeBrokers);
        pbScroll.setMinimumSize(new Dimension(50, 100));
        panelPBs.add(pbScroll, BorderLayout.CENTER);
        
        JPanel panelDefault = new JPanel();  // default prime broker panel
        panelDefault.setLayout(new BorderLayout());
        JLabel labelDefault = new JLabel (editUsersBundle.getString( "OEAAU_DEFAULT_PB_TITLE" ));
        jtfDefaultPrimeBroker.setPreferredSize(DEFAULT_SIZE);
        // Placeholder text, cleared when an account's brokers are loaded or the shown exchange
        // changes.
        jtfDefaultPrimeBroker.setText(editUsersBundle.getString( "OEAAU_DEFAULT_TITLE" ));
        jtfDefaultPrimeBroker.setToolTipText(editUsersBundle.getString( "OEAAU_DEFAULT_PB_TOOLTIP" ));
        jtfDefaultPrimeBroker.setAlignmentX(LEFT_ALIGNMENT);
        panelDefault.add(labelDefault, BorderLayout.WEST);
        panelDefault.add(jtfDefaultPrimeBroker, BorderLayout.CENTER);
        
        jpCombinedPBs.setLayout(new BorderLayout());
        jpCombinedPBs.setBorder(ViewDefaults.getTitleBorder(PRIME_BROKER_FOR + "..."));
        jpCombinedPBs.add(panelPBs, BorderLayout.CENTER);
        jpCombinedPBs.add(panelDefault, BorderLayout.SOUTH);       

        // Prime Broker Master
        JPanel combinedPanel = new JPanel();
        combinedPanel.setLayout(new GridLayout(-1, 2, 5, 3));
        combinedPanel.setAlignmentY(TOP_ALIGNMENT);
        combinedPanel.setAlignmentX(LEFT_ALIGNMENT);
        combinedPanel.add(panelExchange);      
        combinedPanel.add(jpCombinedPBs);    
        return combinedPanel;
    }
     
    /**
     * SSX reason list in a titled, scrolling box.
     */
    private JPanel getSsxPanel() {
        JScrollPane ssxPanel = new JScrollPane();
        ssxPanel.getViewport().add(jlSsxReasons);
        ssxPanel.setAlignmentX(LEFT_ALIGNMENT);
        ssxPanel.setMinimumSize(new Dimension(50, 100));

        JPanel outerPanel = new JPanel();
        outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.Y_AXIS));
        outerPanel.setMinimumSize(new Dimension(50, 100));
        outerPanel.setBorder(ViewDefaults.getTitleBorder(editUsersBundle.getString( "OEAAU_SSX_REASON_TITLE" )));
        outerPanel.add(ssxPanel, BorderLayout.CENTER);
        return outerPanel;
    }

    /**
     * Exception report checkbox beside the recipients panel. Ticking it enables the recipients and
     * marks the form dirty.
     */
    private JPanel getReportChoicePanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        jcbExceptionReport.setToolTipText(editUsersBundle.getString("OEAAU_SEND_EXECUTION_REPORT_TIP"));
        jcbExceptionReport.setPreferredSize(DEFAULT_SIZE);
        jcbExceptionReport.setAlignmentX(Component.LEFT_ALIGNMENT);
        jcbExceptionReport.setAlignmentY(Component.TOP_ALIGNMENT);
        jcbExceptionReport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                exceptionReportActionPerformed();
                setDirty(true);
            }
        });
        JPanel excpEmailPanel = getEmailPanel(1);
        JPanel panel1 = new JPanel();
        panel1.setLayout(new BoxLayout(panel1, BoxLayout.X_AXIS));
        panel1.add(jcbExceptionReport);
        panel1.add(excpEmailPanel);
        panel1.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.add(panel1);
        panel.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.setBorder(ViewDefaults.getTitleBorder(editUsersBundle.getString("OEAAU_EXCEPTION_TITLE")));
        return panel;
    }

    /**
     * Caller 1 builds the exception report recipients row, remembered in jpExceptionEmailPanel and
     * disabled until the report box is ticked. Any other caller value gets only the disabled hint
     * label.
     */
    private JPanel getEmailPanel(int caller) {
        JPanel newPanel = new JPanel();
        newPanel.setLayout(new BoxLayout(newPanel, BoxLayout.Y_AXIS));
        JLabel emailText = new JLabel(editUsersBundle.getString("OEAAU_EMAIL_COMMA_DELIMITED"));
        emailText.setEnabled(false);
        newPanel.add(emailText);
        switch (caller) {
        case 1:
            jtfExceptionReportRecipients.setToolTipText(editUsersBundle.getString("OEAAU_EMAIL_COMMA_DELIMITED_TIP"));
            jtfExceptionReportRecipients.addKeyListener(kaSetDirty);
            jtfExceptionReportRecipients.setPreferredSize(DEFAULT_SIZE);
            jtfExceptionReportRecipients.setMaximumSize(new Dimension(500, 30));
            jtfExceptionReportRecipients.setEnabled(false);
            jpExceptionEmailPanel = newPanel;
            newPanel.add(jtfExceptionReportRecipients);
            break;
        }
        return newPanel;
    }

    /**
     * Removes every run of underscores: AB__12_3 becomes AB123.
     */
    private static String stripFormatting(String oldName) {
        StringBuffer newName = new StringBuffer(oldName.length());
        String tokens[] = oldName.split("_+");
        for (String token : tokens) {
            newName.append(token);
        }
        return newName.toString();
    }

    /**
     * Type-ahead on display names, with the same 2000 ms prefix rule as scrollToExchange.
     */
    private void scrollToAccount(final char keyChar) {
        if (timeExpired || sb == null) {
            sb = new StringBuilder();
        }

        sb.append(keyChar);

        int size = jlAccounts.getModel().getSize();

        for (int i = 0; i < size; i++) {
            OEMessageAccount account = jlAccounts.getModel().getElementAt(i);
            if (account.getDisplayName().toUpperCase().startsWith(sb.toString().toUpperCase())) {
                jlAccounts.setSelectedIndex(i);
                Rectangle visRect = jlAccounts.getCellBounds(i, i);
                jlAccounts.scrollRectToVisible(visRect);
                break;
            }
        }
    }

    public void keyPressed(final KeyEvent e) {
    }

    /**
     * Decides whether the type-ahead prefix restarts: more than 2000 ms since the previous key
     * starts a new one. Example: keys at 0 and 1500 ms build a two-letter prefix, and a key at
     * 4000 ms starts over.
     */
    public void keyTyped(final KeyEvent e) {

        long currentTime = System.currentTimeMillis();

        if (currentTime - 2000 > lastTimeKeyPress) {
            timeExpired = true;
        } else {
            timeExpired = false;
        }

        lastTimeKeyPress = currentTime;

        Object source = e.getSource();
        //Activate key seek on account or exchange
        if (source.equals(jlAccounts)) {
            char keyChar = e.getKeyChar();
            scrollToAccount(keyChar);
        } else if (source.equals(jlExchanges)) {
            char keyChar = e.getKeyChar();
            scrollToExchange(keyChar);
        }

    }

    public void keyReleased(final KeyEvent e) {
    }

}
