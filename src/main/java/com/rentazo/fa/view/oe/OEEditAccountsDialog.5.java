package com.rentazo.fa.view.oe;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.OEEditUsersDialogBundle;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.common.ui.NTextField;
import com.rentazo.fa.view.oe.renderers.OEFieldStringRenderer;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public final class OEEditAccountsDialog extends NDialog implements
        ActionListener, KeyListener,
        OEMessageReceivedHandler<OEMessageReceivedEvent> {

    private static final ResourceHandler editUsersBundle = Resource.getResource(OEEditUsersDialogBundle.class);
    private static final String INFO_TITLE = OrderEntryStrings.resourceHandler.getString("message.title.informational");

    private JPanel jpExceptionEmailPanel;

    private final JComboBox<OEField> jcbCompany = new JComboBox<>();
    private final JComboBox<OEField> jcbTradingCompany = new JComboBox<>();
    private final JComboBox<String> jcbDefaultUser = new JComboBox<>();
    private final JComboBox<OEField> jcbMultiService = new JComboBox<>();
    private final FaoComboBox jcbFAOLocking = new FaoComboBox();
    private final JComboBox<String> aggrCombo = new JComboBox<>();

    private final NumberField jtfIntradayBP = new NumberField();

    private final JLabel jlAccountNumber = new JLabel(editUsersBundle.getString("OEAAU_ACCOUNT_NAME"));
    private final JLabel jlCompanyName = new JLabel(editUsersBundle.getString("OEAAU_CLEARING_COMPANY"));

    private final NTextField jtfAcctName = new NTextField();
    private final NTextField jtfDefaultPrimeBroker = new NTextField();

    private final JCheckBox jcbExceptionReport = new JCheckBox(editUsersBundle.getString("OEAAU_EXCEPTION_REPORTING"));
    private final NTextField jtfExceptionReportRecipients = new NTextField();

    private Integer accountNumber = 0; //the last account number used in initComponents
    private final Vector<OEField> companys = new Vector<>();
    private final Vector<OEField> ssxInfo = new Vector<>();
    private final Vector<OEField> msInfo = new Vector<>();
    private final Vector<String> faoInfo = new Vector<>(4);
    private final Hashtable<Integer, String> exchangeInfo = new Hashtable<>();
    private final Vector<OEField> tradingCompanys = new Vector<>();

    private Vector<OEField> companysAccountFormat = new Vector<>();
    private final Vector<String> primeBrokerInfo = new Vector<>();

    private OEMessageAccount account = null;
    private boolean useDefaultFormat = false;

    private String compName;

    private final NTabbedPane tabbedPane = new NTabbedPane();
    private final JList<String> jlExchanges = new JList<>();
    private final JList<String> jlPrimeBrokers = new JList<>();
    private final JList<OEField> jlSsxReasons = new JList<>();

    private final OEAccountPrimeBrokers accountPBs = new OEAccountPrimeBrokers();

  private void initComponents(OEMessageAccount account, OEMessage companysMessage) throws Exception {

    // Listeners stay off while the controls are populated, so the programmatic changes below do
    // not reach the handlers.
    uninstallListeners();
    initColors();

    // The cached company and trading-company data is flushed only when a different account than
    // last time is loaded.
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

    this.addWindowListener(new WindowAdapter() {

      @Override
      public void windowClosing(final WindowEvent windowEvent) {
        thisWindowClosing();
      }
    });

    setDefaultCloseOperation(DISPOSE_ON_CLOSE);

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

    // Without a companies message, the company combo is left unpopulated here and the names are
    // requested from the server.
    if (companysMessage == null) {
      OEServerConnection.requestCompanyNames();
    } else {
      companysAccountFormat = new Vector<>();

      companysAccountFormat.addAll(companysMessage.findFieldsVector(4361));

      if (companys.size() > 0) {
        companys.clear();
      }
      companys.addAll(companysMessage.findFieldsVector(4353));

      // The list is sorted before it becomes the combo model, so the entries are shown in order.
      Collections.sort(companys);

      jcbCompany.setModel(new DefaultComboBoxModel<>(companys));
      // The company action below runs with nothing selected.
      jcbCompany.setSelectedIndex(-1); //deselect the old list entry

      jcbCompanyActionPerformed();
    }

    String[] uList = OEServerConnectionImpl.getUserNamesList();
    Arrays.sort(uList);

    ArrayList<String> tempNames = new ArrayList<>();

    tempNames.add("");
    tempNames.addAll(Arrays.asList(uList)); //all the rest are strings
    // The array holds one more entry than uList, so toArray allocates a new array. Index 0 is the
    // blank entry, which leaves no default user selected. For example, 3 user names give 4
    // entries.
    jcbDefaultUser.setModel(new DefaultComboBoxModel<>(tempNames.toArray(uList)));
    jcbDefaultUser.setSelectedIndex(0);

    // Each lookup list is requested only while empty. Once filled, it is reused for later accounts
    // and only its selection is cleared.
    if (msInfo.size() == 0) {
      OEServerConnection.requestMSInfo();
    } else {
      jcbMultiService.setSelectedIndex(-1);
    }

    // The four FAO choices are added once, in this order, and the combo model is built only on
    // that first pass.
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

    if (this.account != null) {
      String company;

      company = this.account.findField(4353).toString();

      //only bother if modifying an existing account
      //get the trading companys here
      tradingCompanys.removeAllElements();
      OEServerConnection.requestTradingCompanyInfo(company);

      // Prime broker data is reset before the request for this account's brokers.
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
    // This is cleared last so that loading the account does not count as an edit.
    setDirty(false);
  }

  private void exceptionReportActionPerformed() {
    boolean selected = jcbExceptionReport.isSelected();

    jpSetEnabled(jpExceptionEmailPanel, selected);
  }

  private void close() {
    // Listeners are removed before hiding, so disposing fires no handler work.
    uninstallListeners();
    setVisible(false);
    dispose();
  }

  /**
   * Any text that cannot be parsed returns 0.0, so a caller cannot tell "0" from bad input. Only
   * NumberFormatException is caught.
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
   * OR then XOR clears the flag when setOn is false, whatever its prior state. For example, inBits
   * 0b0110 with flag 0b0100 and setOn false gives 0b0110, then 0b0010. With setOn true the result
   * is just inBits | flag.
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
    String retval = null;
    final String allowedChars = " #&+,-./:@_";
    String errorMsg = "Invalid Account Name - ";
    String text = jtfAcctName.getText().trim();
    int len = text.length();
    // The length is checked after trimming, so only 1 to 31 characters pass. For example, 32
    // characters are rejected, and a blank field trims to 0.
    if (len <= 0 || len >= 32) {
      retval = errorMsg + "0 < name length < 32, and cannot have leading or trailing spaces.";
      return retval;
    } else {
      // Character.isLetterOrDigit also accepts non-ASCII letters and digits. The scan stops at the
      // first disallowed character, and null means the name passed.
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

    // A disabled name field, or useDefaultFormat, skips the name check and sends the account
    // anyway.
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
}
