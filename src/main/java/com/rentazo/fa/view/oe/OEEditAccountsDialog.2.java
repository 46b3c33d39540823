package com.rentazo.fa.view.oe;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.resources.lang.OEEditAccountsDialogBundle;
import com.rentazo.fa.resources.lang.OEEditUsersDialogBundle;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NSplitPane;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.NIntegerTextField;
import com.rentazo.fa.view.common.ui.NTextField;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.oe.renderers.AllAccountRenderer;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class OEEditAccountsDialog extends NDialog implements ActionListener,
                                                                           KeyListener,
                                                                           OEMessageReceivedHandler<OEMessageReceivedEvent>
{

   /* static bundles */
   private static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
   private static final ResourceHandler editUsersBundle = Resource.getResource(OEEditUsersDialogBundle.class);
   private static final ResourceHandler editAccountsBundle = Resource.getResource(OEEditAccountsDialogBundle.class);

   private static final String TITLE = editAccountsBundle.getString("OEEAD_Title");
   private static final String CONFIRM_CHANGES = editAccountsBundle.getString("OEEAD_ConfirmChanges");
   private static final String SAVE_CHANGES = editAccountsBundle.getString("OEEAD_SaveChanges");

   /* Buttons */
   private final JButton applyButton = new JButton(APPLY_STRING);
   private final JButton cancelButton = new JButton(CANCEL_STRING);
   private final JButton newAccountButton = new JButton(NEW_ACCOUNT_STRING);
   private final JButton showUsersButton = new JButton(SHOW_USERS_STRING);

   private JPanel jpAccountFields = new JPanel();

   /**
    * Input verifier for number fields that refuses negative entries without blocking focus. If the
    * text parses to a negative number, it is replaced by the field's last committed value. Text
    * that does not parse is left as typed.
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
            // This is a default-locale number format, so grouping and decimal separators follow
            // the platform locale, not the field's own formatter.
            NumberFormat formatter = DecimalFormat.getInstance();
            try
            {
               // parse reads the leading number and ignores any trailing text, so "-3.5" and
               // "-3.5abc" both give -3.5 and are rejected, while "12" is kept.
               double value = formatter.parse(text).doubleValue();
               if (value < 0)
               {
                  // getValue is the last committed value, so typing "-7" over a committed 20 shows
                  // "20" again.
                  String string = formattedTextField.getFormatter().valueToString(formattedTextField.getValue());
                  formattedTextField.setText(string);
               }
            }
            catch (ParseException | ClassCastException pe)
            {
               // do nothing, just allow any string
            }
         }
         // Always true, so focus can always leave the field, whatever the text.
         return true;
      }

   }

   /**
    * Pairs a tab's panel with its tab title; getTabbedPane adds the tabs in list order.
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
    * Split pane that redraws continuously while the divider is dragged, has one-touch arrows, and
    * uses an 8-pixel divider.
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
   private final JCheckBox jcbOatsMemberFirm = new JCheckBox(editUsersBundle.getString("OEAAU_REPORT_MEMBER_FIRM_OATS"));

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
   private final NTextField jtfTargetOverfill = new NIntegerTextField(5, -1, Integer.MAX_VALUE);

   private final Font dialogFont = LAFSettings.getDialogFont();

   /**
    * Stays 0 until an account is loaded.
    */
   private Integer accountNumber = 0;

   private OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;

   private final Vector<OEField> companys = new Vector<>(); // Company pointer
   // array
   private final Vector<OEField> ssxInfo = new Vector<>(); // SSX Company pointer
   // array
   private final Vector<OEField> msInfo = new Vector<>();
   /**
    * 4 is only the starting capacity; the vector can grow past it.
    */
   private final Vector<String> faoInfo = new Vector<>(4);
   private final Hashtable<Integer, String> exchangeInfo = new Hashtable<>(); // The list of
   // Non SSX
   // exchanges
   private final Vector<OEField> tradingCompanys = new Vector<>();
   private Vector<OEField> companysAccountFormat = new Vector<>();

   private final Vector<String> primeBrokerInfo = new Vector<>(); // The list of prime brokers on a particular exchange
   private OEMessageAccount account = null;
   private boolean useDefaultFormat = false;
   private String compName;
   /**
    * The verifier holds no state, so one instance serves every field that uses it.
    */
   private final NoNegativeInputVerifier positiveVerifier = new NoNegativeInputVerifier();
   private final NTabbedPane tabbedPane = new NTabbedPane();
   private final List<TabView> tabViews = new ArrayList<>();

   private final JList<OEMessageAccount> jlAccounts = new JList<>(); // List of
   // the
   // accounts
   private final JList<String> jlExchanges = new JList<>();
   private final JList<String> jlPrimeBrokers = new JList<>();

   private final JList<OEField> jlSsxReasons = new JList<>();

   private boolean bDirty = false;

   /**
    * Transient fields are skipped by serialization and would be null in a deserialized copy.
    */
   private transient KeyAdapter kaSetDirty;
   private transient ActionListener alSetDirty;
   private transient ExchangeSelectionListener exchangeListener;
   private transient BrokerSelectionListener brokerListener;
   private transient ListSelectionListener ssxListener;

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

      boolean superuser = OEServerConnection.getConnectedMessage().isSuperuser();
      boolean administrator = OEServerConnection.getConnectedMessage().isAdministrator();

      // For a user who is neither administrator nor superuser, the constructor returns here. No
      // listeners or components are built, and the dialog is never packed or shown.
      if ((!administrator) && (!superuser))
      {
         StringOut.println("Attention: attempt to access dialog without permisions");
         return;
      }

      setFont(dialogFont);

      // The dirty-marking listeners are created before the panels are built, because these fields
      // are null until this point.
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

      // Must run before addComponents, because the Identity tab embeds jpAccountFields. Building
      // the tabs first would place the initial empty panel there instead.
      jpAccountFields = getAccountFieldsPanel();

      addComponents();
      // Account fields stay disabled until an account is chosen for editing or a new one is
      // started.
      ViewUtil.setEnabledComponent(jpAccountFields, false);
      View.changeFontStatic(getContentPane(), LAFSettings.getDialogFont());

      // A failure while loading the starting account is only printed, and the dialog is still
      // shown.
      try
      {
         initComponents(account);
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

      // A new account is started automatically only when the dialog is opened from the users
      // dialog without an account.
      if (parent instanceof OEEditUsersDialog)
      {
         if (null == account)
         { // only do when creating a new a/c
            this.newAccount();
         }
      }

      // The dialog is modal, so setVisible(true) does not return until the dialog is closed. pack
      // and placement must therefore come first.
      setResizable(true);
      pack();
      setDefaultLocation(parent);
      setVisible(true);
   }

   protected void addComponents()
   {
      JPanel mainPanel = new JPanel();
      mainPanel.setLayout(new BorderLayout());

      JPanel accountsPanel = createAccountsPanel();

      JPanel detailsPanel = createDetailsPanel();

      // The account list sits on the left and the tabbed details on the right.
      MySplitPane splitPane = new MySplitPane(JSplitPane.HORIZONTAL_SPLIT, accountsPanel, detailsPanel);
      // The divider starts at 20% of the width, and the list also receives 20% of any extra width
      // on resize.
      splitPane.setInitialDividerLocation(0.2);
      splitPane.setResizeWeight(0.2);
      mainPanel.add(splitPane);

      getContentPane().add(mainPanel, BorderLayout.CENTER);
   }

   private JPanel createAccountsPanel()
   {
      JPanel accountsPanel = new JPanel();
      accountsPanel.setLayout(new BorderLayout());
      // The scaled 100 by 100 minimum stops the divider from being dragged narrower than this. The
      // one-touch arrows can still collapse the list.
      accountsPanel.setMinimumSize(new Dimension(ScaleUtil.deriveSize(100), ScaleUtil.deriveSize(100)));

      JScrollPane accountsScrollPane = new JScrollPane();
      accountsScrollPane.setSize(new Dimension(ScaleUtil.deriveSize(165), ScaleUtil.deriveSize(345)));
      accountsScrollPane.setLocation(new Point(10, 10));
      accountsScrollPane.setMinimumSize(new Dimension(ScaleUtil.deriveSize(100), ScaleUtil.deriveSize(100)));
      accountsScrollPane.getViewport().add(jlAccounts);
      accountsScrollPane.setBorder(ViewDefaults.getTitleBorder(editAccountsBundle.getString("OECA_AccountTitle")));

      jlAccounts.setFont(dialogFont);
      // Single selection matches editAccount, which reads only getSelectedValue.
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
    * Toggles every tab; Show Users is enabled in either case.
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
    * Only a double-click starts editing. With unsaved changes: Yes saves and stays on the current
    * account if verification fails; Cancel keeps the current account. No, or closing the prompt,
    * discards the changes and loads the clicked account.
    */
   private void jlAccountsMouseClicked(MouseEvent e)
   {
      if (e.getClickCount() >= 2)
      { // start editing
         // Tabs are enabled before the prompt, so they stay enabled even if the prompt is
         // cancelled.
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
         editAccount();

         // Every newly loaded account opens on the first tab, Identity.
         if (tabbedPane.getComponentCount() > 0)
         {
            tabbedPane.setSelectedIndex(0); // the first tab
         }
      }
   }

   /**
    * Does nothing when no account is selected, because a null selection fails the instanceof test.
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
    * A load failure is only printed, and the dialog stays open.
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

   private JPanel createDetailsPanel()
   {

      JPanel detailsPanel = new JPanel();
      detailsPanel.setLayout(new BorderLayout());

      JPanel tabbedPanel = new JPanel();
      tabbedPanel.setLayout(new BorderLayout());
      tabbedPanel.setMinimumSize(new Dimension(100, 100));
      tabbedPanel.add(getTabbedPane(), BorderLayout.CENTER);

      // Show Users and Apply start disabled, since no account is loaded yet.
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
    * The order of tabViews sets the tab indices, and index 0 is the tab selected after a
    * double-click. tabViews is a field, so a second call would add every tab again; call this only
    * once.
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

      // All tabs are disabled until an account is chosen.
      setEnableTabs(false);
      return tabbedPane;
   }

   private JPanel getNameTab()
   {

      JPanel infoPanel = new JPanel();

      infoPanel.setLayout(new BorderLayout());
      // The Identity tab holds whatever jpAccountFields refers to when this runs.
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

   private JPanel getRiskTab()
   {

      JPanel rightPanel = new JPanel();
      rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
      rightPanel.add(getRiskPanel());

      JPanel mainPanel = new JPanel(new BorderLayout());
      mainPanel.add(getEquityPanel(), BorderLayout.WEST);
      // The blank label only adds a gap between the equity and risk panels.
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

   private JPanel getReportingTab()
   {

      JPanel lowerPane = new JPanel();

      // With the row count fixed at 1, GridLayout ignores the column count, so the single
      // allocation-type panel spans the whole row.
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

}
