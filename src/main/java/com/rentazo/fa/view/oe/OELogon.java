/*
 * Shows a login dialog that collects an order entry user name and password and, behind an expand
 * toggle, a primary and backup server address and port for each OEEnvironment. The constructor
 * builds one ServerPanelControls per environment into serverControls, and initComponents then lays
 * each out as a card in ipMasterPanel, keyed by the environment label, with the environment combo
 * switching cards. setAuthenticationInfo copies an OEAuthentificationInfo into the fields, and
 * getAuthentiationInfo reads them back into a new one. OK and Cancel record buttonAction and hide
 * the dialog without disposing it. A red caps-lock warning appears only while the password field
 * has focus and caps lock is on, refreshed on focus changes, window activation and caps-lock key
 * bindings.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.helpers.OEAuthentificationInfo;
import com.rentazo.fa.data.oe.helpers.OEEnvironment;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.LogonBundle;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.NiDialog;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.DividerTitle;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NeboToggleButton;
import com.rentazo.fa.view.common.ui.UIResourceFactory;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Implements Runnable only so the dialog can be shown by handing the instance to code that runs a
 * Runnable, such as an event-queue call.
 */
public class OELogon extends NiDialog implements Runnable {

  private static final long serialVersionUID = 1L;

  /**
   * The resource bundle string handler
   */
  protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(
      "com.rentazo.fa.resources.lang.IdeaLinkBundle",
      IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

  /**
   * Supplies only the caps-lock alert text used in initComponents.
   */
  private static ResourceBundle logonBundle = ResourceBundle.getBundle(LogonBundle.class.getName());

  public static final Font buttonFont = FontList.getMasterList().getFont("Button");

  /*
   * Caps lock check is enabled unless the "DisableCapslockCheck" system property is set to true.
   */
  private static final boolean CAPSLOCK_CHECK = !Boolean.getBoolean("DisableCapslockCheck");

  /*
   * Strings from the IdeaLink bundle
   */
  protected static final String TITLE = theStringBundle.getString("OEL_Frame_Title");
  protected static final String IP_ADDRESS_TITLE = theStringBundle.getString("OEL_IPAddress_Title");
  protected static final String BACKUP1_IP_ADDRESS_TITLE =
      theStringBundle.getString("OEL_BackupIPAddress1_Title");
  protected static final String BACKUP2_IP_ADDRESS_TITLE =
      theStringBundle.getString("OEL_BackupIPAddress2_Title");
  protected static final String BACKUP3_IP_ADDRESS_TITLE =
      theStringBundle.getString("OEL_BackupIPAddress3_Title");
  /**
   * The user name label comes from an OrderEntryStrings constant, unlike the other labels, which
   * are read from the IdeaLink bundle.
   */
  protected static final String USERNAME_STRING = OrderEntryStrings.PREF_FILTER_USER;
  protected static final String PASSWORD_STRING = theStringBundle.getString("OEL_Password");
  /**
   * A resource key, not display text; the main constructor resolves it through
   * OrderEntryStrings.resourceHandler to get the dialog title.
   */
  private static final String LOGIN_LABEL_TITLE = "login.label.title";

  /**
   * buttonAction stays BUTTON_ACTION_NONE until OK or Cancel is pressed; closing the window leaves
   * it unchanged.
   */
  public static final int BUTTON_ACTION_NONE = -1;
  public static final int BUTTON_ACTION_CANCEL = 0;
  public static final int BUTTON_ACTION_OK = 1;
  public int buttonAction = BUTTON_ACTION_NONE;
  public static final int USERNAME_INPUT = 1;
  public static final int PASSWORD_INPUT = 2;
  protected JPasswordField jpfPassword = new JPasswordField();
  protected JButton jbOK = new JButton();
  protected JButton jbCancel = new JButton();
  /**
   * Lists every OEEnvironment value; its selection picks the visible server card and becomes the
   * preferred environment in getAuthentiationInfo.
   */
  protected JComboBox<OEEnvironment> environmentCombo =
      new JComboBox<>(OEEnvironment.values());
  private boolean isClosing = false;
  protected JTextField jtfUserName = new JTextField();
  protected JPanel jpExpand = new JPanel();
  protected JPanel ipMasterPanel;
  protected JPanel jpButtons = new JPanel();
  protected NeboToggleButton jtbExpand;
  protected JPanel capsLockPanel;

  /**
   * Set and cleared by PasswordFocusListener; updateCapsLockState shows the warning only while
   * this is true.
   */
  private boolean passwordFocus = false;

  // Server controls per environment
  protected ConcurrentHashMap<OEEnvironment, ServerPanelControls> serverControls = new ConcurrentHashMap<>();

  /**
   * Cards are added and shown by OEEnvironment.getLabel(), so every show call must pass that same
   * label.
   */
  private CardLayout cardLayout;

  protected static ResourceHandler resourceHandler = ResourceManager.getResourceHandler(
      "com.rentazo.fa.resources.ImageBundle",
      IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

  /**
   * Instantiates a new oE logon.
   *
   * @param parent the parent
   * @param titleKey the title key
   * @param component the component
   * @param modal the modal
   * @param centerOnParent if true will center the dialog on its parent.
   */
  public OELogon(Container parent, String titleKey, JComponent component, boolean modal,
      boolean centerOnParent) {
    super(parent, OrderEntryStrings.resourceHandler.getString(titleKey), modal);
    // Must run before initComponents, which builds one card per entry in serverControls; with an
    // empty map the server area would have no cards.
    for(OEEnvironment env : OEEnvironment.values()){
      serverControls.put(env, new ServerPanelControls(env));
    }
    initComponents(component);
    // A null parent falls back to the last focused container even when centering on the parent was
    // requested.
    if (centerOnParent && (parent != null)) {
      setDefaultLocation(parent);
    } else {
      Container activeWindow = ViewUtil.getLastFocusedContainer();
      setDefaultLocation(activeWindow);
    }

    // Keeps the dialog above other windows; toFront is queued so it runs after the events already
    // pending on the event thread.
    setAlwaysOnTop(true);
    SwingUtilities.invokeLater(() -> toFront());
  }

  /**
   * Instantiates a new oE logon.
   *
   * @param parent the parent
   * @param titleKey the title key
   * @param modal the modal
   * @param centerOnParent if true will center the dialog on its parent.
   */
  public OELogon(Container parent, String titleKey, boolean modal, boolean centerOnParent) {
    this(parent, titleKey, null, modal, centerOnParent);
  }

  /**
   * Instantiates a new oE logon.
   *
   * @param parent the parent
   * @param titleKey the title key
   * @param modal the modal
   */
  public OELogon(Container parent, String titleKey, boolean modal) {
    this(parent, titleKey, null, modal, false);
  }

  /**
   * Instantiates a new oE logon.
   *
   * @param parent the parent
   */
  public OELogon(Container parent) {
    // Uses the default title key, is modal, and is placed relative to the last focused container
    // instead of centered on the parent.
    this(parent, LOGIN_LABEL_TITLE, true);
  }

  /**
   * Instantiates a new oE logon.
   *
   * @param parent the parent
   */
  public OELogon(Container parent, JComponent component) {
    this(parent, LOGIN_LABEL_TITLE, component, true, false);
  }

  /**
   * Instantiates a new oE logon.
   *
   * @param parent the parent
   * @param modal the modal
   */
  public OELogon(Container parent, boolean modal) {
    this(parent, LOGIN_LABEL_TITLE, modal);
  }

  /**
   * Only hides the dialog; the fields and buttonAction stay readable after it closes.
   */
  protected void close() {
    isClosing = true;
    setVisible(false);
  }

  /**
   * Jb ok action performed.
   */
  public void jbOKActionPerformed() {
    // The button choice is stored before hiding so that it is already set once the dialog is gone.
    buttonAction = BUTTON_ACTION_OK;
    close();
  }

  /**
   * Jb cancel action performed.
   */
  public void jbCancelActionPerformed() {
    buttonAction = BUTTON_ACTION_CANCEL;
    close();
  }

  /**
   * Gets the password.
   *
   * @return the password
   */
  public char[] getPassword() {
    // JPasswordField returns a new array on each call, which the caller owns and can clear after
    // use.
    return jpfPassword.getPassword();
  }

  /**
   * Gets the user name.
   *
   * @return the user name
   */
  public String getUserName() {
    return jtfUserName.getText();
  }

  public JTextField getUserNameTF() {
    return jtfUserName;
  }

  /**
   * Gets the button action.
   *
   * @return the button action
   */
  public int getButtonAction() {
    return buttonAction;
  }

  /**
   * The "AllowOEUserSwitch" system property defaults to false. With no master user the property
   * alone decides. Otherwise switching is allowed only when the two integrated logins are not both
   * set, and feature 148 or the property is on. For example, integrated and PMS integrated login
   * both true gives false whatever the feature or property say.
   */
  private boolean allowOEUserSwitch() {
    boolean allowOEUserSwitch = Boolean.getBoolean("AllowOEUserSwitch");
    DataSource userData = UserData.getMasterUser();
    if (userData != null) {
      // when user logs into IdeaLink using integrated credentials and the PMS server (present for pre
      // ADV users) is configured for integrated credentials as well, do not enable OE user name
      // switch dialog
      allowOEUserSwitch = (!userData.isIntegratedLogin() || !userData
          .isPmsIntegratedLogin())
          && (userData.isFeatureEnabled(148) || allowOEUserSwitch);
    }
    return allowOEUserSwitch;
  }

  /**
   * Sets the user name.
   *
   * @param userName the new user name
   */
  public void setUserName(String userName) {

    // A null name leaves the field and the OK state as they were.
    if (userName != null) {
      jtfUserName.setText(userName);

      // For a shared login where switching is not allowed, a non-empty name is locked in place; an
      // empty name stays editable so it can still be typed.
      if ((userName.length() > 0) && (UserData.getMasterUser() != null)
          && UserData.getMasterUser().isSharedLogin()
          && !allowOEUserSwitch()) {
        jtfUserName.setEditable(false);
        jtfUserName.setEnabled(false);
      }

      // This only ever enables jbOK; an empty name does not disable it.
      if (userName.length() > 0) {
        jbOK.setEnabled(true);
      }
    }
  }

  /**
   * Inits the components.
   *
   * @param component : additional component
   */
  public void initComponents(JComponent component) {
    // Applied to the whole top panel through View.changeFontStatic near the end of this method.
    Font labelFont = buttonFont;
    boolean isOpaque = false;

    jtbExpand = UIResourceFactory.createNeboToggleButton(resourceHandler, "upDown");
    jpExpand.setOpaque(isOpaque);
    jpExpand.setLayout(new BorderLayout(0, 0));

    jpButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

    jbOK.setText(OK_STRING);
    jbCancel.setText(CANCEL_STRING);

    setLocation(new Point(0, 0));
    setResizable(false);
    getContentPane().setLayout(new BorderLayout(0, 0));

    setTitle(TITLE);

    cardLayout = new CardLayout(0, 0);
    ipMasterPanel = new JPanel(cardLayout);

    ipMasterPanel.setOpaque(isOpaque);

    // One card per environment; the label used as the card name here is the key that the combo
    // listener and setAuthenticationInfo pass to show.
    for (ServerPanelControls controls : serverControls.values()) {
      JPanel serverControlPanel = createServerPanel(controls);
      ipMasterPanel.add(serverControlPanel, controls.getEnvironment().getLabel());
    }

    // Stays hidden until the expand toggle is selected, see jtbExpandItemStateChanged.
    ipMasterPanel.setVisible(false);

    // Switching the combo swaps the visible server card by the selected environment's label.
    environmentCombo.addActionListener(ev -> {
      OEEnvironment selectedEnvironment = (OEEnvironment)environmentCombo.getSelectedItem();
      cardLayout.show(ipMasterPanel,selectedEnvironment.getLabel());
    });
    // These are the buttons placed in the button panel; both call the same handlers as the public
    // action methods.
    nOKButton = new JButton(OK_STRING);
    nCancelButton = new JButton(CANCEL_STRING);

    nOKButton.setName("button.ok");
    nCancelButton.setName("button.cancel");

    nOKButton.addActionListener(ev -> jbOKActionPerformed());
    nCancelButton.addActionListener(ev -> jbCancelActionPerformed());
    List<JComponent> buttonList = new ArrayList<>();
    buttonList.add(nOKButton);
    buttonList.add(nCancelButton);
    // The environment combo shares the row with OK and Cancel.
    buttonList.add(environmentCombo);
    jpButtons = createButtonPanelNew(buttonList, true, SwingConstants.LEFT);

    // Hide the environment combo box for SAC
    if (CompanyBrand.isSAC())
      environmentCombo.setVisible(false);

    if (nOKButton != null) {
      nOKButton.setOpaque(isOpaque);
    }

    if (nCancelButton != null) {
      nCancelButton.setOpaque(isOpaque);
    }

    // Pressing Enter in either text field clicks OK, which hides the dialog with BUTTON_ACTION_OK.
    jtfUserName.addActionListener(e -> nOKButton.doClick());
    jpfPassword.addActionListener(e -> nOKButton.doClick());

    JLabel jlUserName = new JLabel(USERNAME_STRING);
    JLabel jlPassword = new JLabel(PASSWORD_STRING);

    jpExpand.add(jtbExpand, BorderLayout.SOUTH);

    NLabel capsLockLabel = new NLabel(logonBundle.getString("CapsLockOnAlert"));

    capsLockLabel.setForeground(Color.WHITE);
    capsLockLabel.setFontBold();

    capsLockPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 2));
    // White bold text on a red band, hidden until updateCapsLockState decides otherwise.
    capsLockPanel.setBackground(new Color(200, 0, 0));
    capsLockPanel.add(capsLockLabel);
    capsLockPanel.setVisible(false);

    // passwordFocus is still false here, so when the check is enabled this keeps the warning
    // hidden.
    updateCapsLockState();

    // Three columns: label, growing field, then the expand toggle beside the password field; the
    // caps panel skips the label column so it sits under the fields.
    JPanel jpUserPassContent = new JPanel(new MigLayout("insets 5 5 0 5, gap 0, fillx",
        "[left] 5 [fill, grow] 3 []", "[] 3 [] 5 []"));
    jpUserPassContent.setOpaque(isOpaque);
    jpUserPassContent.add(jlUserName);
    jpUserPassContent.add(jtfUserName, "wrap");
    jpUserPassContent.add(jlPassword);
    jpUserPassContent.add(jpfPassword);
    jpUserPassContent.add(jpExpand, "wrap");
    if (LAFSettings.isNimbusLookAndFeel()) {
      // caps panel seems to be affected on Nimbus L&F, so add some spacing there
      jpUserPassContent.add(capsLockPanel, "skip, gapleft 2, gapright 1, wrap");
    } else {
      jpUserPassContent.add(capsLockPanel, "skip, wrap");
    }

    DividerTitle unpTitle =
        new DividerTitle("Authentication Credentials", 0, 12.0F);

    JPanel jpUserNamePassword = new JPanel(new MigLayout("insets 5 10 0 10, gap 0, fillx"));

    // The optional extra component is placed above the credential rows.
    if (component != null) {
      jpUserNamePassword.add(component, "growx, center, wrap, gapbottom 2");
    }

    jpUserNamePassword.add(jpUserPassContent, "growx, wrap");
    JPanel jpTop = new JPanel();
    jpTop.setVisible(true);
    // hidemode 3 makes MigLayout ignore invisible children and their gaps, so the hidden server
    // panel takes no space.
    jpTop.setLayout(new MigLayout("insets 0, gap 0, fillx, hidemode 3"));
    jpTop.add(unpTitle, "growx, wrap, gap 5 5 5 15");
    jpTop.add(jpUserNamePassword, "growx, center, wrap");
    jpTop.add(ipMasterPanel, "growx, center, wrap");
    jpTop.add(jpButtons, "growx, center, wrap");
    View.changeFontStatic(jpTop, labelFont);
    getContentPane().add(jpTop, BorderLayout.CENTER);

    // Toggling the expand button shows or hides the server area and repacks.
    jtbExpand.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        jtbExpandItemStateChanged();
      }
    });

    // On each activation, focus moves to the password field when a user name is already filled,
    // then the Robot shift press runs before the caps-lock state is read.
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowActivated(WindowEvent e) {
        StringOut.println("WINDOW", "windowActivated: " + e.toString());
        if (OELogon.this.getUserName().trim().length() > 0) {
          jpfPassword.requestFocus();
        }

        virtualKeyPress();
        updateCapsLockState();
      }

      @Override
      public void windowDeactivated(WindowEvent e) {
        thisWindowDeactivated();
      }

      @Override
      public void windowClosing(WindowEvent e) {
        thisWindowClosing();
      }
    });

    // The fixed preferred size sets the user name column width, and the password field shares that
    // column.
    jtfUserName.setPreferredSize(new Dimension(200, 20));
    Action capsLockAction = new CapsLockAction();
    // Pressing caps lock anywhere in the focused window resolves to the "CAPSLOCK" action key,
    // served by the action map entry on the next line.
    jpfPassword.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_CAPS_LOCK, 0),
        "CAPSLOCK");
    jpfPassword.getActionMap().put("CAPSLOCK", capsLockAction);

    // The release binding also resolves to the "CAPSLOCK" action key, so it is served by the same
    // action map entry.
    jpfPassword.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
    .put(KeyStroke.getKeyStroke("released CAPS_LOCK"), "CAPSLOCK");
    jpfPassword.getActionMap().put("released CAPS_LOCK", capsLockAction);

    // One shared listener selects all text on focus, so typing replaces an existing user name or
    // password.
    SelectAllFocusListener focusListener = new SelectAllFocusListener();

    jtfUserName.addFocusListener(focusListener);
    jpfPassword.addFocusListener(focusListener);
    PasswordFocusListener passwordFocusListener = new PasswordFocusListener();
    jpfPassword.addFocusListener(passwordFocusListener);

    // Names are set before pack, and the initial card comes from the preferred environment in
    // UserData; setAuthenticationInfo later sets both the card and the combo.
    setNames();
    pack();
    cardLayout.show(ipMasterPanel, UserData.getPreferredOEEnviroment().getLabel());
  }

  /*
   * Presses and releases the shift key through a Robot.
   */
  private void virtualKeyPress() {
    // Does nothing when the caps-lock check is disabled by the system property.
    if (!CAPSLOCK_CHECK) {
      return;
    }
    Robot robot = null;

    try {
      // A Robot failing with AWTException is only logged, so activation continues without the
      // synthetic key press.
      robot = new Robot();
      robot.keyPress(KeyEvent.VK_SHIFT);
      robot.keyRelease(KeyEvent.VK_SHIFT);
      // Pauses the calling thread for 100 ms after the release.
      robot.delay(100);
    } catch (AWTException e) {
      StringOut.println(
          String.format("OELogon:Error with Robot initialization: %s", e.getMessage()));
    }
  }

  /**
   * Gives the fields fixed component names that can be looked up by name.
   */
  private void setNames() {
    jpfPassword.setName("textField.password");
    jtfUserName.setName("textField.userName");
    environmentCombo.setName("combobox.environment");
  }

  /**
   * The address field fills the center and the port field sits east with an 80-pixel preferred
   * width.
   */
  protected JPanel createBackupIPPanel(JTextField ipAddressTF, NumberField portNF,
      String title) {
    JPanel ipPanel = new JPanel();
    ipPanel.setLayout(new MigLayout("insets 0, gap 0, fill"));
    JPanel jpAddressAndPort = new JPanel();
    jpAddressAndPort.setOpaque(false);
    jpAddressAndPort.setLayout(new BorderLayout(0, 0));
    ipPanel.add(jpAddressAndPort, "left, growx, wrap");

    jpAddressAndPort.add(ipAddressTF, BorderLayout.CENTER);
    jpAddressAndPort.add(portNF, BorderLayout.EAST);
    ipPanel.add(jpAddressAndPort, "left, growx");
    jpAddressAndPort.add(ipAddressTF);
    portNF.setPreferredSize(new Dimension(80, 20));
    ipPanel.setOpaque(false);
    return ipPanel;
  }

  /**
   * Hides the dialog without touching buttonAction, so a window close reads as NONE unless a
   * button was pressed earlier.
   */
  void thisWindowClosing() {
    isClosing = true;
    close();
  }

  class SelectAllFocusListener extends FocusAdapter {
    @Override
    public void focusGained(FocusEvent e) {
      if (e.getSource() instanceof JTextField) {
        JTextField textField = (JTextField) e.getSource();

        textField.selectAll();
      }
    }
  }

  class PasswordFocusListener extends FocusAdapter {
    @Override
    public void focusGained(FocusEvent e) {

      passwordFocus = true;
      updateCapsLockState();
    }

    @Override
    public void focusLost(FocusEvent e) {
      passwordFocus = false;

      updateCapsLockState();
    }
  }

  class okActionListener implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
      jbOKActionPerformed();
    }
  }

  class cancelActionListener implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
      jbCancelActionPerformed();
    }
  }

  /**
   * Repacking is needed because the dialog is not resizable; the window grows or shrinks to fit
   * the server area.
   */
  public void jtbExpandItemStateChanged() {
    ipMasterPanel.setVisible(jtbExpand.isSelected());
    pack();
  }

  /**
   * Called on window deactivation with an empty body; overriding it is the way to react to
   * deactivation.
   */
  public void thisWindowDeactivated() {

  }

  /**
   * Lets the dialog be shown through a Runnable, for example one passed to
   * SwingUtilities.invokeLater. The call to setVisible runs without holding the AWT tree lock.
   */
  @Override
  public void run() {
    setVisible(true);
  }


  /**
   * The local ipMasterPanel is this environment's card, not the field of the same name. The card
   * holds a title, the primary address row, a backup heading, and one row per backup; with zero
   * backups the heading still appears. It starts hidden, and CardLayout makes it visible when show
   * selects it.
   */
  protected JPanel createServerPanel(ServerPanelControls controls) {
    JPanel ipMasterPanel = new JPanel(new MigLayout("insets 5, gap 0, fillx"));

    ipMasterPanel.setOpaque(false);

    DividerTitle mpTitle = new DividerTitle(controls.getEnvironment().getLabel(), 12.0F);
    ipMasterPanel.add(mpTitle, "growx, wrap");

    DividerTitle cTitle =
        new DividerTitle(controls.getServerIPLabel(), SwingConstants.LEFT, 11.0F);
    cTitle.setVisibleDividerLine(false);
    ipMasterPanel.add(cTitle, "gaptop 5, left, growx, wrap");

    JPanel jpIP = createBackupIPPanel(controls.getServerIPAddressCtrl(),
        controls.getServerPortCtrl(), controls.getServerIPLabel());
    ipMasterPanel.add(jpIP, "growx, wrap");

    DividerTitle bTitle =
        new DividerTitle(controls.getBackupServerIPLabel(0), SwingConstants.LEFT, 11.0F);
    bTitle.setVisibleDividerLine(false);
    ipMasterPanel.add(bTitle, "gaptop 8, left, growx, wrap");

    // The number of backup rows comes from the environment, matching the array sizes built in
    // ServerPanelControls.
    for (int i = 0; i < controls.getEnvironment().getNumOfBackups(); i++) {
      JPanel jpBackupIP1 =
          createBackupIPPanel(controls.getBackupServerIPAddressCtrl(i),
              controls.getBackupServerPortCtrl(i), controls.getBackupServerIPLabel(i));
      ipMasterPanel.add(jpBackupIP1, "growx, wrap");
    }
    ipMasterPanel.setVisible(false);

    return ipMasterPanel;
  }


  /**
   * Logs the current locking-key state and refreshes the warning.
   */
  class CapsLockAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    @Override
    public void actionPerformed(ActionEvent event) {
      StringOut.println("The CapsLock key has been pressed: " + Toolkit.getDefaultToolkit()
      .getLockingKeyState(KeyEvent.VK_CAPS_LOCK));

      updateCapsLockState();
    }
  }

  /**
   * Shows the warning only when the password field has focus and caps lock is on; if the toolkit
   * cannot report locking keys, the panel keeps its previous visibility.
   */
  private void updateCapsLockState() {
    if (!CAPSLOCK_CHECK) {
      return;
    }

    try {
      /* getLockingKeyState might throw UnsupportedOperationException. */
      capsLockPanel.setVisible(
          passwordFocus && Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK));
    } catch (java.lang.UnsupportedOperationException ignored) {
      // Keyboard support for locking keys is not supported
    }
  }

  /**
   * Holds one environment's address and port fields. The backup arrays are sized by
   * getNumOfBackups, so indexes run from 0 to count minus one, and any other index throws
   * ArrayIndexOutOfBoundsException. Backup names are numbered from 1, so index 0 is named
   * "textField.backupOEServerAddress1".
   */
  class ServerPanelControls {
    JTextField jtfOrderServerIPAddress = new JTextField();
    MyNumberField jtfOrderServerPort = new MyNumberField();
    JTextField[] jtfBackupOrderServerIPAddress;
    MyNumberField[] jtfBackupOrderServerPort;
    OEEnvironment environment;

    public ServerPanelControls(OEEnvironment environment) {
      this.environment = environment;
      jtfBackupOrderServerIPAddress = new JTextField[environment.getNumOfBackups()];
      jtfBackupOrderServerPort = new MyNumberField[environment.getNumOfBackups()];
      for (int i = 0; i < environment.getNumOfBackups(); i++) {
        jtfBackupOrderServerIPAddress[i] = new JTextField();
        jtfBackupOrderServerIPAddress[i].setName("textField.backupOEServerAddress" + (i + 1));

        jtfBackupOrderServerPort[i] = new MyNumberField();
        jtfBackupOrderServerPort[i].setName("numberField.backupOEServerPort" + (i + 1));
      }
      jtfOrderServerIPAddress.setName("textField.OEServerAddress");
      jtfOrderServerPort.setName("numberField.OEServerPort");
    }

    public JTextField getServerIPAddressCtrl() {
      return jtfOrderServerIPAddress;
    }

    public NumberField getServerPortCtrl() {
      return jtfOrderServerPort;
    }

    public JTextField getBackupServerIPAddressCtrl(int i) {
      return jtfBackupOrderServerIPAddress[i];
    }

    public NumberField getBackupServerPortCtrl(int i) {
      return jtfBackupOrderServerPort[i];
    }

    public OEEnvironment getEnvironment() {
      return environment;
    }

    public String getServerIPLabel() {
      return IP_ADDRESS_TITLE;
    }

    public String getBackupServerIPLabel(int i) {
      return BACKUP1_IP_ADDRESS_TITLE;
    }

    public String getServerIPAddress() {
      return getServerIPAddressCtrl().getText();
    }

    public void setServerIPAddress(String ipAddress) {
      getServerIPAddressCtrl().setText(ipAddress);
    }

    public int getServerPort() {
      return getServerPortCtrl().getInt();
    }

    public void setServerPort(int port) {
      getServerPortCtrl().setValue(port);
    }

    public String getBackupServerIPAddress(int index) {
      return getBackupServerIPAddressCtrl(index).getText();
    }

    public void setBackupServerIPAddress(String ipAddress, int index) {
      getBackupServerIPAddressCtrl(index).setText(ipAddress);
    }

    public int getBackupServerPort(int index) {
      return getBackupServerPortCtrl(index).getInt();
    }

    public void setBackupServerPort(int port, int index) {
      getBackupServerPortCtrl(index).setValue(port);
    }
  }

  /**
   * The "#" pattern formats whole numbers with no grouping separator, so port 8080 shows as
   * "8080".
   */
  class MyNumberField extends NumberField {
    private static final long serialVersionUID = 1L;

    MyNumberField() {
      super(new DecimalFormat("#"));
    }
  }

  /**
   * Expects a non-null argument. Fills every environment's primary and backup fields by index, up
   * to that environment's backup count. SAC always ends on PRODUCTION whatever the stored
   * preference, and the card and combo are both set so they agree.
   */
  public void setAuthenticationInfo(OEAuthentificationInfo authenticationInfo) {
    setUserName(authenticationInfo.getUserName());
    for (OEEnvironment env : OEEnvironment.values()) {
      ServerPanelControls controls = serverControls.get(env);
      controls.setServerIPAddress(authenticationInfo.getServerIPText(env));
      controls.setServerPort(authenticationInfo.getServerPort(env));
      for (int i = 0; i < env.getNumOfBackups(); i++) {
        controls.setBackupServerIPAddress(authenticationInfo.getBackupServerIPText(env, i), i);
        controls.setBackupServerPort(authenticationInfo.getBackupServerPort(env, i), i);
      }
    }

    OEEnvironment preferredEnv = authenticationInfo.getPreferredEvironment();

    //SAC uses the Production environment only
    if(CompanyBrand.isSAC()) preferredEnv = OEEnvironment.PRODUCTION;

    cardLayout.show(ipMasterPanel, preferredEnv.getLabel());
    environmentCombo.setSelectedItem(preferredEnv);
  }

  /**
   * Builds a new object from the current fields. The combo selection becomes the preferred
   * environment, and for SAC, setAuthenticationInfo has already set it to PRODUCTION. The password
   * is copied into a String before it is wrapped in a CryptStore.
   */
  public OEAuthentificationInfo getAuthentiationInfo() {
    OEAuthentificationInfo authenInfo = new OEAuthentificationInfo();
    authenInfo.setPreferredEnvironment((OEEnvironment)environmentCombo.getSelectedItem());
    authenInfo.setUserName(getUserName());
    authenInfo.setPasswordStore(new CryptStore(String.valueOf(getPassword())));
    for (OEEnvironment env : OEEnvironment.values()) {
      ServerPanelControls controls = serverControls.get(env);
      authenInfo.setServerIPText(env, controls.getServerIPAddress());
      authenInfo.setServerPort(env, controls.getServerPort());
      for (int i = 0; i < env.getNumOfBackups(); i++) {
        authenInfo.setBackupServerIPText(env, controls.getBackupServerIPAddress(i), i);
        authenInfo.setBackupServerPort(env, controls.getBackupServerPort(i), i);
      }
    }
    return authenInfo;
  }
}
