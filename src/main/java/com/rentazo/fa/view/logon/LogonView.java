/*
 * Drives the desktop logon screen: it builds a form with two alternative input panels (user,
 * password and domain for the legacy login, or a company ID for single sign-on), a shared progress
 * panel and a button row, then runs the chosen login on background threads. A legacy logon goes
 * through UserData.login, with an optional two-factor passcode exchange driven by
 * RSAAuthenticationEvent. A single sign-on logon opens IntegratedLoginBrowser and trades its auth
 * code for an access token. Either path can first try to take a token from a running inter-process
 * connection. Atomic flags pass cancel and progress state between the event thread and the
 * workers, and toggleInputPanel switches between INPUT_1 (inputs) and INPUT_2 (progress). On
 * success the view saves the startup properties and posts a "LogonSuccess" event.
 */
package com.rentazo.fa.view.logon;

import com.google.common.base.Strings;
import com.google.common.eventbus.Subscribe;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.connection.ServerConstants;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.RSAAuthenticationEvent;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.applet.NeboApplet;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.identity.provider.IdentityProviderAuthCodeAccessDetails;
import com.rentazo.fa.data.identity.provider.IdentityProviderConstants;
import com.rentazo.fa.data.identity.provider.IdentityProviderUserAccessToken;
import com.rentazo.fa.data.identity.provider.IdentityProviderUtil;
import com.rentazo.fa.data.interprocess.communiction.InterProcessCommunication;
import com.rentazo.fa.data.interprocess.communiction.InterProcessCommunicationUtil;
import com.rentazo.fa.data.log.NStringOutDelegate;
import com.rentazo.fa.data.logon.LogonErrors;
import com.rentazo.fa.data.updater.UpdaterUtil;
import com.rentazo.fa.event.AccessTokenEvent;
import com.rentazo.fa.event.LogonSuccessEvent;
import com.rentazo.fa.resources.lang.LogonBundle;
import com.rentazo.fa.view.CheckProxyServer;
import com.rentazo.fa.view.ConnectionSetupDialog;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.NProgressMgr;
import com.rentazo.fa.view.NProgressMgrWorker;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.banner.BannerPanelUser;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NSVGPanel;
import com.rentazo.fa.view.logon.integrated.IntegratedLoginBrowser;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.util.DebugWindow;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.logs.UserBasedLogFileCleanup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.font.TextAttribute;
import java.net.URL;
import java.util.EventObject;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;

/**
 * Each button built by createButton registers this view as its listener, so actionPerformed tells
 * the buttons apart by comparing the event source with the button fields.
 */
public class LogonView extends View implements ActionListener {
	private static final long serialVersionUID = 1L;
	
	// these are colors that we'll use throughout, keeping them all 
	// together makes it easier to tweak them down the road
	private static final Color RENTAZO_BLUE = new Color( 15, 37, 63 );
	private static final Color RENTAZO_BLUE_LIGHTER = new Color( 28, 47, 69 ); // lighter blue, to highlight the input area
	public static final Color LABEL_FG_COLOR = new Color( 240, 240, 240 ); // all labels
	public static final Color LABEL_LINK_COLOR = new Color( 5, 231, 255 ); // only used for link labels
	private static final Color FIELD_BG_COLOR = new Color( 240, 240, 240 ); // all editable fields
	private static final Color FIELD_FG_COLOR = Color.BLACK; // for font in fields
	private static final Color BUTTON_BG_COLOR = new Color( 240, 240, 240 ); // all buttons
	private static final Color BUTTON_FG_COLOR = Color.BLACK; // for button text

	/**
	 * Loaded once per class; supplies the localized label texts, button captions and passcode
	 * prompts used below.
	 */
	private static ResourceBundle logonBundle = ResourceBundle.getBundle(LogonBundle.class.getName());

	/**
	 * Used in the shown code only to read DEFAULT_DOMAIN.
	 */
	private static ResourceHandler serverHandler = ResourceManager.getResourceHandler("com.rentazo.fa.resources.ServerConnectionDefaults", com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	/**
	 * Read once by initView to find the "LOGO" image resource.
	 */
	private static ResourceHandler resourceHandler	= ResourceManager.getResourceHandler("com.rentazo.fa.resources.ImageBundle",  com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier() );
	/**
	 * Static and public, yet each constructor call overwrites it with a size derived from the
	 * screen DPI, so every reader sees the value from the most recently built view.
	 */
	public static Font buttonFont = FontList.getDefaultFont().deriveFont((float) ScaleUtil.deriveSize(12));

	/**
	 * Initial text of the domain field; setDefaultValues replaces it when a saved "Domain"
	 * property exists.
	 */
	final public static String DEFAULT_DOMAIN = serverHandler.getResourceString("DefaultDomain");

	/**
	 * Mirrors the "isUsingIpc" startup property. It is atomic because the logon worker threads
	 * read it while the event thread can reset it from the setup dialog.
	 */
	private AtomicBoolean isUsingIpc = new AtomicBoolean(false);
	
	/**
	 * Static, so initView loads the image at most once across all instances.
	 */
	private static ImageIcon logoImage;
	/**
	 * Static and set only through setParentFrame; toggleLoginPanel calls pack on it, so it must be
	 * set before the SSO/legacy button can be used.
	 */
	private static NeoLogonFrame parentFrame;

	private final JTextField userIDField;
	private final JTextField domainField;
	private final JPasswordField passwordField;
	private final JTextField companyIdField;
	private final JButton logonButton;
	private final JButton cancelButton;
	/**
	 * Occupies the same grid cell as cancelButton; toggleInputPanel keeps exactly one of the two
	 * visible.
	 */
	private final JButton progressCancelButton;
	private JButton ssoLegacyButton;
	private JButton setupButton;
	
	/**
	 * Created only in citrix.mode (constructor) or by finishLogin for a rejected user; successful
	 * logons cancel it so the auto-quit task does not fire.
	 */
	private Timer	timedTask;

	private final JPanel capsLockPanel;
	private final JPanel progressPanel;
	private final JPanel contentAreaPanel;
	private final JLabel warningLabel;
	// input panels
	private JPanel inputsLegacyPanel;
	private JPanel inputsSSOPanel;
	
	private static final int TIMEOUT = 120000;  // 2 minutes

	/**
	 * toggleInputPanel recognises only INPUT_1 (input fields) and INPUT_2 (progress). Any other
	 * string changes nothing except a revalidate.
	 */
	private static final String INPUT_1 = "INPUT_1";
	private static final String INPUT_2 = "INPUT_2";
	/**
	 * Title of every two-factor passcode dialog and message.
	 */
	private static final String RENTAZO_RSA_AUTH = "Rentazo RSA Authentication";
	
	// Do the Caps Lock check?
	private static final boolean CAPSLOCK_CHECK =
		! Boolean.getBoolean("DisableCapslockCheck");

	// Caps Lock key bindings
	private static final String CAPSLOCK = "CAPSLOCK";
	/**
	 * Key-stroke text for releasing the Caps Lock key, so the state is checked again after the key
	 * toggles.
	 */
	private static final String RELEASED_CAPS_LOCK = "released CAPS_LOCK";

	// Whether the password field has focus
	private boolean passwordFocus = false;
	
    /**
     * Boolean.getBoolean returns true only when the system property equals "true" ignoring case,
     * so the reset link is hidden only when isSAC is "true".
     */
    private static final boolean SHOW_PWD_RESET = !Boolean.getBoolean("isSAC");
    /**
     * Passed to LogonViewUtil.getPassswordResetUrl and to the SSO browser to choose the reset link
     * target.
     */
    private static final boolean USE_TEST_PWD_RESET_URL = Boolean.getBoolean("useTestPasswordResetURL");

    
	/**
	 * Underlined copy of the label font, used for clickable link labels.
	 */
	private final Font linkFont;
	private final Font labelFont;
	protected Integer proxyStatus = -1;
	/**
	 * One constraints object shared by every add call in this class.
	 */
	private CellConstraints	cell	= new CellConstraints();
	/**
	 * Set to true by the worker in continueAuthoriaztionProcess and read on the event thread in
	 * actionPerformed. Once authorization has started, a progress-cancel exits the application
	 * instead of returning to the inputs.
	 */
	private volatile boolean continueIntegratedLogon = false;
	/**
	 * Chooses the company-ID panel (true) or the user/password panel (false). It is loaded from
	 * the "isUsingIntegratedLoginView" property and flipped by toggleLoginPanel.
	 */
	private boolean isUsingIntegratedLoginView = false;
	
    
    /**
     * Set before the success event is posted; afterwards actionPerformed ignores the logon and
     * setup buttons, so a second logon cannot start.
     */
    private AtomicBoolean logonFinished = new AtomicBoolean(false);
    /**
     * Updated every 500 ms by the polling loop in doIntegratedLogin. actionPerformed reads it to
     * decide whether a cancel exits or only stops the wait.
     */
    private AtomicBoolean isIntegratedBrowserFrameVisible = new AtomicBoolean(false);

	/**
	 * Builds the whole component tree, loads the saved values, wires keys and focus, and shows the
	 * input state. It must run on a thread that may touch Swing, because it also sets the applet
	 * root pane's default button.
	 */
	public LogonView() {
		// Converts a 9-point size to pixels at the system DPI and rounds it. At 96 DPI this gives
		// 9 * 96 / 72 = 12.0, and at 120 DPI it gives 15.
		final float logicalFontSize = 9f;
		float size = logicalFontSize * ScaleUtil.getSystemDPI() / 72;
		size = (int)(size+.5);
		buttonFont = FontList.getDefaultFont().deriveFont(size);
		final boolean isOpaque = false;    // For debugging panel alignment this sets background visible

		// Runs before the fonts are set up; it also installs the OptionPane font used by every
		// later message dialog.
		initView();

		// Assigns buttonFont to both fieldFont and the labelFont field. The next line declares a
		// local labelFont, so later uses of the name in this constructor refer to the local.
		java.awt.Font fieldFont = labelFont = buttonFont ;
		java.awt.Font labelFont = buttonFont;

		// Copies the font attributes and adds underline to derive linkFont, which is used for the
		// privacy and password-reset links.
		Map atts = labelFont.getAttributes();
		atts.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		linkFont = labelFont.deriveFont(atts);

		// The column counts only set the preferred widths of the fields.
		userIDField	= new JTextField(10);
		domainField	= new JTextField(10);
		passwordField = new JPasswordField(10);
		companyIdField = new JTextField(20);

		JLabel privacyLabel = LogonViewUtil.createPrivacyLabel(linkFont);

		JLabel marketDataDisclaimer = LogonViewUtil.createMarketDataDisclaimerLabel(labelFont);

		// The Caps Lock banner starts hidden and is shown only by updateCapsLockState while the
		// password field has focus.
		JLabel capsLockLabel = new JLabel(logonBundle.getString("CapsLockOnAlert")); //$NON-NLS-1$
		capsLockLabel.setFont(labelFont.deriveFont(Font.BOLD));
		capsLockLabel.setHorizontalAlignment(SwingConstants.CENTER);
		capsLockPanel = new JPanel(new BorderLayout());
		capsLockPanel.setBackground(BannerPanelUser.RED_BANNER_BG);
		capsLockLabel.setForeground(BannerPanelUser.RED_BANNER_FG);
		capsLockPanel.add(capsLockLabel, "Center");
		capsLockPanel.setVisible(false);

		// Called here while passwordFocus is still false, so the banner stays hidden unless the
		// check is disabled.
		updateCapsLockState();
		
		// Read from the "citrix.mode" system property. It hides the setup button and starts the
		// auto-close timer.
		boolean isCitrixUser = Boolean.getBoolean("citrix.mode");
		JPanel buttonPanel = LogonViewUtil.createButtonPanel(isCitrixUser, isOpaque);
		JPanel ssoLegacyButtonPanel = LogonViewUtil.createSSOLegacyButtonPanel(isOpaque);

		// Logon and both cancel buttons share row 2. Both cancel buttons sit in column 4, and
		// visibility decides which one shows.
		logonButton = createButton(logonBundle.getString("Log_On"));
		buttonPanel.add(logonButton, cell.xy(2, 2));
		
		cancelButton = createButton(logonBundle.getString("Cancel_Str"));
		buttonPanel.add(cancelButton, cell.xy(4, 2)); 

		progressCancelButton = createButton(logonBundle.getString("Cancel_Str"));
		buttonPanel.add(progressCancelButton, cell.xy(4, 2));
		
		// Always created so setNames and toggleInputPanel can refer to it, but only added to the
		// row when not in citrix.mode.
		setupButton = createButton(logonBundle.getString("Setup"));
		ssoLegacyButton = createSSOLegacyButton();
		ssoLegacyButtonPanel.add(ssoLegacyButton, cell.xy(1, 1, "C,C"));

		if(!isCitrixUser) {
			buttonPanel.add(setupButton, cell.xy(6, 2));
		}

		JPanel logoAreaPanel = getLogo();
		
		// Both input panels and the progress panel go into the same cell (2,3); toggleInputPanel
		// makes exactly one of them visible.
		inputsLegacyPanel = initInputsPanel(isOpaque, labelFont, fieldFont);
		inputsSSOPanel = initIntegratedInputsPanel(isOpaque, labelFont, fieldFont);
		
		progressPanel = new JPanel(new BorderLayout());
		progressPanel.setOpaque(false);
		progressPanel.setName("progressPanel");
		progressPanel.setVisible(false);
		
		warningLabel = LogonViewUtil.createWarningLabel();

		// lay out the disclaimer panel
		JPanel disclaimerPanel = LogonViewUtil.createDiscliamerPanel(privacyLabel, marketDataDisclaimer);

		// FormLayout row spec. Integrated companies get an extra "1dlu, default" pair so the
		// SSO/legacy button fits under the buttons.
		String rows = "18dlu, default, default, 10dlu:grow, default, 10dlu, 10dlu, 8dlu:grow";
		if (CompanyBrand.isIntegratedCompany()){
				rows = "18dlu, default, default, 10dlu:grow, default, 1dlu, default, 10dlu, 10dlu, 8dlu:grow";	
		  }
		contentAreaPanel = new JPanel(new FormLayout( "6dlu, center:default:grow, 6dlu", rows));
		contentAreaPanel.add(inputsLegacyPanel, cell.xy(2,3));
		contentAreaPanel.add(inputsSSOPanel, cell.xy(2,3));
		contentAreaPanel.add(progressPanel, cell.xy(2,3));
		contentAreaPanel.add(capsLockPanel, cell.xyw(1,4,3));
		contentAreaPanel.add(buttonPanel, cell.xy(2,5));
		// Tracing the rows: without integration the disclaimer goes to row 7 and the warning to
		// row 8 of 8. With integration the SSO button takes row 7, the disclaimer row 9 and the
		// warning row 10, which matches the 10-row spec.
		int rowInt = 7; // cell constraints uses indexing of 1. 
		if (CompanyBrand.isIntegratedCompany()){
			contentAreaPanel.add(ssoLegacyButtonPanel, cell.xy(2,rowInt, "C,C"));
			rowInt += 2;
		}
		contentAreaPanel.add(disclaimerPanel, cell.xy(2, rowInt, "F,F"));
		rowInt += 1;
		contentAreaPanel.add(warningLabel, cell.xy(2,rowInt));		
		contentAreaPanel.setName("contentAreaPanel");
		contentAreaPanel.setBorder(ViewDefaults.getTitleBorder());
		contentAreaPanel.setBackground(RENTAZO_BLUE_LIGHTER);

		// Called again after the setup dialog changes settings, so the label stays in step with
		// the chosen environment.
		LogonViewUtil.setEnvironmentLabel(contentAreaPanel, warningLabel);

		// create a panel and add the content area to it
		JPanel masterPanel	= new JPanel(new FormLayout( "1dlu, fill:default:grow, 1dlu", "1dlu, default, default:grow"));
		masterPanel.setBackground(RENTAZO_BLUE);
		masterPanel.setName("masterPanel");
		masterPanel.add(logoAreaPanel, cell.xy(2, 2));
		masterPanel.add(contentAreaPanel, cell.xy(2, 3));

		// and finally add the master panel - with the content area inside - to LogonView
		setLayout(new BorderLayout());
		add(masterPanel, BorderLayout.CENTER);
		// Registers logon as the root pane's default button, so Enter anywhere in the applet
		// presses it; cleanup clears it again.
		setDefaultButton(logonButton);

		// Enter in any of the four fields runs EnterAction, which clicks the logon button and so
		// goes through actionPerformed.
		Action enterAction = new EnterAction();
		userIDField.addActionListener(enterAction);
		passwordField.addActionListener(enterAction);
		domainField.addActionListener(enterAction);
		companyIdField.addActionListener(enterAction);

		// Set the key to listen for the Caps Lock key
		Action capsLockAction = new CapsLockAction();
		// Both the press and the release of Caps Lock are bound to the CAPSLOCK action key on the
		// password and company fields, so the banner follows the key state.
		passwordField.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put( KeyStroke.getKeyStroke(KeyEvent.VK_CAPS_LOCK,0), CAPSLOCK);
		passwordField.getActionMap().put(CAPSLOCK, capsLockAction);
		passwordField.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put( KeyStroke.getKeyStroke(RELEASED_CAPS_LOCK), CAPSLOCK);
		passwordField.getActionMap().put(RELEASED_CAPS_LOCK, capsLockAction);
		
		companyIdField.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put( KeyStroke.getKeyStroke(KeyEvent.VK_CAPS_LOCK,0), CAPSLOCK);
		companyIdField.getActionMap().put(CAPSLOCK, capsLockAction);
		companyIdField.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put( KeyStroke.getKeyStroke(RELEASED_CAPS_LOCK), CAPSLOCK);
		companyIdField.getActionMap().put(RELEASED_CAPS_LOCK, capsLockAction);

		// Every field selects its whole text on focus; the password field also tracks focus for
		// the Caps Lock banner.
		FocusListener focusListener = new SelectAllFocusListener();
		FocusListener passwordFocusListener = new PasswordFocusListener();
		userIDField.addFocusListener(focusListener);
		passwordField.addFocusListener(focusListener);
		passwordField.addFocusListener(passwordFocusListener);
		domainField.addFocusListener(focusListener);
		companyIdField.addFocusListener(focusListener);

		// Must run before toggleInputPanel below, because it loads isUsingIntegratedLoginView,
		// which decides which input panel is shown first.
		setDefaultValues();
		DebugWindow.toggleGlobalEventListener();

		privacyLabel.addMouseListener(new LogonViewLinkListener());
		
		// In citrix.mode the applet quits after TIMEOUT (two minutes) unless a successful logon
		// cancels the timer.
		if(isCitrixUser) {
			timedTask = new Timer("Logon dialog timeout");
			timedTask.schedule( new AutoCloseTask(), TIMEOUT);
		}

		setNames();
		// Starts in the input state; the panel shown depends on the saved view flag.
		toggleInputPanel(INPUT_1);
	}


	/**
	 * The caption is "SSO", or "SSO - " plus the saved CompanyId when one exists; a saved "X1"
	 * gives "SSO - X1".
	 */
	private JButton createSSOLegacyButton() {
		final JButton button = createButton("SSO");
		// Pull company name from app settings to complete button text
		String companyId= getCompanyLoginId(null);
		if(!Strings.isNullOrEmpty(companyId)){
			button.setText("SSO - " + companyId);
		}
		return button;
	}

	/**
	 * Wraps the SVG logo in a centred panel with the same dark background as the master panel.
	 */
	public JPanel getLogo() {
		NSVGPanel sVGpanel = new NSVGPanel("com/rentazo/fa/resources/images/SVG/logo.svg");
		sVGpanel.setWidth(4, true);
		JPanel wrapper = new JPanel(new FormLayout("fill:default:grow", "1dlu, fill:default:grow, 1dlu"));
		wrapper.setBackground(RENTAZO_BLUE);
		wrapper.add(sVGpanel, cell.xy(1, 2, "C,C"));

		return wrapper;
	}

	public void finish() {
	}

	/**
	 * Clears the root pane's default button so Enter stops clicking a logon button that is no
	 * longer shown.
	 */
	@Override
	public void cleanup(){
		NeboApplet applet = NeboApplet.getApplet();
		JRootPane root	 = applet.getRootPane();
		root.setDefaultButton( null );
	}

	protected void setDefaultButton(JButton inButton){
		NeboApplet applet = NeboApplet.getApplet();
		JRootPane root	 = applet.getRootPane();
		root.setDefaultButton( inButton);
	}

	/**
	 * The action command is the caption, but dispatch in actionPerformed compares source objects
	 * rather than commands.
	 */
	private JButton createButton(String text){
		NColoredButton button = new NColoredButton(text);
		button.setActionCommand(text);
		button.setBorderInsets(new Insets(4,15,4,15));
		button.setFont(buttonFont);
		button.setBackground(BUTTON_BG_COLOR);
		button.setForeground(BUTTON_FG_COLOR);
		button.addActionListener(this);
		return button;
	}

	/**
	 * Sets the OptionPane font for the whole UIManager, so every later JOptionPane in the process
	 * uses the italic 8-point derived font.
	 */
	public void initView() {
		UIManager.put("OptionPane.font", FontList.getDefaultFont().deriveFont(Font.ITALIC, ScaleUtil.deriveSize(8)));
		// The image is loaded only while none is cached and the handler exists; a missing resource
		// leaves logoImage null.
		if( logoImage == null && resourceHandler != null) {
			URL url = resourceHandler.getResource("LOGO");
			if (url!= null)
				logoImage = new ImageIcon(url);
		}
	}

	/**
	 * A one-row grid with a label and the company-ID field, padded by 6dlu rows above and below.
	 */
	private JPanel initIntegratedInputsPanel(boolean isOpaque, Font labelFont, Font fieldFont) {
		companyIdField.setFont(fieldFont);
		JLabel companyIDLabel = new JLabel("Company");

		companyIDLabel.setForeground(LABEL_FG_COLOR);
		companyIdField.setForeground(FIELD_FG_COLOR);
		companyIdField.setBackground(FIELD_BG_COLOR);

		companyIDLabel.setFont(labelFont);
		JPanel inputs = new JPanel(new FormLayout("default, 6dlu, default","6dlu, default, 6dlu"));
		inputs.setName("inputsSSO");
		inputs.setOpaque(isOpaque);
		inputs.add(companyIDLabel, cell.xy(1, 2)); 
		inputs.add(companyIdField, cell.xy(3, 2));
		return inputs;
	}
	
	/**
	 * Lays out user, password and domain in rows 1, 3 and 5. The domain starts as DEFAULT_DOMAIN,
	 * and setDefaultValues later replaces it with the saved value.
	 */
	private JPanel initInputsPanel(boolean isOpaque, Font labelFont, Font fieldFont) {
		userIDField.setFont(fieldFont);
		domainField.setText(DEFAULT_DOMAIN);
		domainField.setFont(fieldFont);
		passwordField.setFont(fieldFont);

		JLabel userIDLabel = new JLabel(logonBundle.getString("User_Name"));
		JLabel domainLabel = new JLabel(logonBundle.getString("Domain"));
		JLabel passwordLabel = new JLabel(logonBundle.getString("Password"));
    	JLabel passwordResetLabel = LogonViewUtil.createPasswordResetLabel(linkFont, false);
        passwordResetLabel.addMouseListener(new LogonViewLinkListener(LogonViewUtil.getPassswordResetUrl(USE_TEST_PWD_RESET_URL)));

		userIDLabel.setFont(labelFont);
		domainLabel.setFont(labelFont);
		passwordLabel.setFont(labelFont);
		userIDLabel.setForeground(LABEL_FG_COLOR);
		domainLabel.setForeground(LABEL_FG_COLOR);
		passwordLabel.setForeground(LABEL_FG_COLOR);

		userIDField.setForeground(FIELD_FG_COLOR);
		domainField.setForeground(FIELD_FG_COLOR);
		passwordField.setForeground(FIELD_FG_COLOR);
		userIDField.setBackground(FIELD_BG_COLOR);
		domainField.setBackground(FIELD_BG_COLOR);
		passwordField.setBackground(FIELD_BG_COLOR);
		// With the reset link there are seven rows, and the link goes into row 7 under the fields.
		String rows = "default, 4dlu, default, 4dlu, default"; // no pwd reset
		if (SHOW_PWD_RESET) {
				rows = "default, 4dlu, default, 4dlu, default, 4dlu, default"; // with pwd reset
		}
		JPanel inputs		= new JPanel( new FormLayout("default, 6dlu, default", rows 
				));
		inputs.setName("inputs");
		inputs.setOpaque(isOpaque);

		inputs.add(userIDLabel, cell.xy(1, 1)  );
		inputs.add(userIDField, cell.xy(3, 1) );
		inputs.add(passwordLabel, cell.xy(1, 3)   );
		inputs.add(passwordField, cell.xy(3, 3)   );
		inputs.add(domainLabel, cell.xy(1, 5) );
		inputs.add(domainField, cell.xy(3, 5) );
		if (SHOW_PWD_RESET ) {
			inputs.add(passwordResetLabel, cell.xy(3, 7, "C,C"));
		}
		return inputs;
	}
	


	/**
	 * Puts the cursor in the password field when a user ID is already filled in, otherwise in the
	 * user ID field.
	 */
	public void setFocus() {
		String userID = userIDField.getText();
		if (userID != null && userID.length() > 0) {
			passwordField.requestFocus();
		} else {
			userIDField.requestFocus();
		}
	}

	/**
	 * Runs on a worker thread (from actionPerformed, startPostProxyLoginFlow or
	 * doHeritageIpcLogon). An empty password fails at once without calling the server. Otherwise
	 * it logs in through UserData and then finishes directly or through the two-factor passcode
	 * dialog; any failure ends in showFailedLogin.
	 */
	private void doLogin() {
		String errorMsg = null;
		if(passwordField != null && passwordField.getPassword()!= null && passwordField.getPassword().length >0){
			// User ID and password are wrapped in CryptStore objects before being handed to
			// UserData.
			CryptStore userStore= new CryptStore(userIDField.getText());
			CryptStore passStore = new CryptStore(new String(passwordField.getPassword()));
			// Per-user logging starts only when the "user.based.logging" system property is true
			// and both the user ID and the trimmed domain are non-empty; old logs are backed up
			// first.
			if(userIDField.getText() != null && !userIDField.getText().isEmpty() && domainField.getText() != null && !domainField.getText().trim().isEmpty() && Boolean.getBoolean("user.based.logging")) {
				UserBasedLogFileCleanup.doBackup(userIDField.getText(), domainField.getText().trim());
				NStringOutDelegate.NStringOut.setUserBasedLogging(userIDField.getText(), domainField.getText().trim());
			}
			UserData ud = new UserData(userStore , passStore, domainField.getText().trim(), false, NProgressMgrWorker.getInstance());
			int error = ud.login();
			// Both 0 and NERR_LOGIN_SUCCESS count as success; any other code becomes a message
			// from LogonErrors.
			if ((error == 0 || error == ServerConstants.NERR_LOGIN_SUCCESS)) {
				CheckProxyServer.User rememberedProxy = CheckProxyServer.getRememberedProxyCredentials();
				// Proxy credentials remembered from an earlier proxy check are copied to the
				// session only when both user and password are non-empty.
				if (rememberedProxy != null && rememberedProxy.getUser() != null && rememberedProxy.getPass() != null)
		        {
					if (!rememberedProxy.getUser().isNullOrEmpty() && !rememberedProxy.getPass().isNullOrEmpty())
		            {
						ud.setProxyUserIDStore(rememberedProxy.getUser());
						ud.setProxyPasswordStore(rememberedProxy.getPass());
		    			StringOut.println("doLogin: transferred remembered proxy credentials to UserData (user='" + rememberedProxy.getUser().getString() + "')");
		            }
		        }
				
				// Marks the logon finished and stops the citrix.mode timer before any further
				// step, so the Enter key or the logon button cannot start a second attempt.
				logonFinished.set(true);
				if(timedTask != null) {
					timedTask.cancel();
				}
				ud.getCurrentServerConnection().addKickOffListener(AllApplet.getAllApplet());

	    		// With two-factor required, the listener is registered before the passcode dialog
	    		// opens, so the server's reply to the passcode is caught. The dialog is queued
	    		// onto the event thread because this method runs on a worker.
	    		if (UserData.getMasterUser().isRequire2FactorAuthentication()) {
	    			EventRegistry.addListener(RSAAuthenticationEvent.class.getSimpleName(), new RSAAuthenticationListener(this));
	    			SwingUtilities.invokeLater(new Runnable() {
	    				public void run() {
	    					doRSALogin((short) 2245, logonBundle.getString("RSA_Enter_Passcode"));
	    				}
	    			});
	    		} else {
					finishLogin();
	    		}
			} else errorMsg = LogonErrors.getLogonError(error);
		}
		else
		{
			// A blank password gets a fixed message without contacting the server.
			errorMsg = "Authentication failed. Check credentials.";
		}
		if(errorMsg != null){
			showFailedLogin(errorMsg);
		}
	}

	/**
	 * Called on the worker thread from doLogin, or on the event thread when the two-factor
	 * listener receives type 0. It proceeds unless citrix.mode is on and the user is not enabled
	 * for it. In that case it disconnects, schedules the auto-quit timer, shows a message and
	 * quits.
	 */
	private void finishLogin()
	{
		EventRegistry.removeListener(RSAAuthenticationEvent.class.getSimpleName(), this);
		boolean isCitrixUser = UserData.getMasterUser().isCitrixUser();
		boolean isCitrixMode = Boolean.getBoolean("citrix.mode");

		if ((isCitrixMode && isCitrixUser) || (!isCitrixMode))
		{
			// Stores the logged-in user and domain, writes the view/IPC/company settings and saves
			// the startup properties to disk before posting the success event.
			Properties props = UserData.getStartupProperties();
			props.setProperty("Username", UserData.getMasterUser().getUserID());
			props.setProperty("Domain", UserData.getMasterUser().getDomain());
			LogonViewUtil.saveLogonProperties(isUsingIntegratedLoginView, isUsingIpc.get(), companyIdField.getText().trim());
			UserData.saveStartupProperties();

			// Passes the IPC choice to the session; the second argument is true on this password
			// path.
			UserData.getMasterUser().setIsUsingNamedPipes(isUsingIpc.get(), true);
			LogonSuccessEvent lse = new LogonSuccessEvent(this, (UserData)UserData.getMasterUser());
			EventRegistry.postEvent("LogonSuccess", lse);
		} else if (isCitrixMode)
		{
			UserData.getMasterUser().getCurrentServerConnection().disconnect();
			timedTask = new Timer("Citrix message timeout");
			timedTask.schedule(new AutoCloseTask(), TIMEOUT);

			JOptionPane.showMessageDialog(this, "User " + UserData.getMasterUser().getUserID()
				+ " is not enabled for this version of Rentazo.\nPlease contact your account manager for setup.\n +1 800 555-0100");
			AllApplet.getAllApplet().quitApplet(false);
		}
	}
	
	/**
	 * Returns to the inputs on the event thread and logs errorMsg. The dialog itself shows a fixed
	 * failure text with a reset link, after which the password is selected for retyping; select
	 * clamps the end value 100 to the text length.
	 */
	private void showFailedLogin(String errorMsg)
	{
		SwingUtilities.invokeLater(() -> {
            toggleInputPanel(INPUT_1);
            StringOut.println(errorMsg);

            JPanel panel = new JPanel();
            panel.add(new JLabel("Authentication failed. Check credentials."));
			JLabel pwdResetLbl = LogonViewUtil.createPasswordResetLabel(linkFont, true);
			pwdResetLbl.addMouseListener(new LogonViewLinkListener(LogonViewUtil.getPassswordResetUrl(USE_TEST_PWD_RESET_URL))); // add to error msg
			panel.add(pwdResetLbl);
            
            JOptionPane.showMessageDialog(LogonView.this, panel, "Message", JOptionPane.INFORMATION_MESSAGE);
	        
	        passwordField.requestFocus();
	        passwordField.setSelectionStart(0);
	        passwordField.setSelectionEnd(100);
		});
	}
	
	/**
	 * Like showFailedLogin but shows the given message; the HTML strings built by the SSO paths
	 * render as two lines in the JLabel.
	 */
	private void handleFailedLogonAttemptErrorMessage(String errorMsg)
	{
		SwingUtilities.invokeLater(() -> {
			toggleInputPanel(INPUT_1);
			StringOut.println(errorMsg);

			JPanel panel = new JPanel();
			panel.add(new JLabel(errorMsg));
			
			JOptionPane.showMessageDialog(LogonView.this, panel, "Message", JOptionPane.INFORMATION_MESSAGE);
		});
	}
	
	/**
	 * Flips between the legacy and SSO inputs. Leaving SSO puts the company ID back on the button
	 * caption; entering SSO sets the caption for switching back. pack then resizes the frame for
	 * the new panel.
	 */
	private void toggleLoginPanel()
	{
		if (isUsingIntegratedLoginView){
			ssoLegacyButton.setText("SSO");
			isUsingIntegratedLoginView = false;
			// want to repopulate SSO button with company name 
			if(!companyIdField.getText().isEmpty()){
				ssoLegacyButton.setText("SSO - " + companyIdField.getText());
			}
			toggleInputPanel(INPUT_1);
		} else{
			ssoLegacyButton.setText("Rentazo Heritage");
			isUsingIntegratedLoginView = true;
			toggleInputPanel(INPUT_1);
		}
		parentFrame.pack(); // sets this to be correct size for input panel. 
	}
	
	/**
	 * INPUT_1 shows the logon, cancel and setup buttons and the chosen input panel. INPUT_2 hides
	 * all of them and shows progressPanel with progressCancelButton.
	 */
	private void toggleInputPanel(String panelName)
	{
		if (panelName.equals(INPUT_1))
		{
			logonButton.setVisible(true);
			cancelButton.setVisible(true);
			progressCancelButton.setVisible(false);
			// Only integrated companies can show the SSO panel; other companies always get the
			// legacy panel, and the SSO button stays hidden.
			if (CompanyBrand.isIntegratedCompany()){
				if (isUsingIntegratedLoginView){
					inputsSSOPanel.setVisible(true);
					inputsLegacyPanel.setVisible(false);
					ssoLegacyButton.setVisible(false);
				} else{
					inputsSSOPanel.setVisible(false);
					inputsLegacyPanel.setVisible(true);
					ssoLegacyButton.setVisible(true);
					// A "disableSSO" startup property hides the switch button even in the legacy
					// view.
					if (isDisableSSOCB(null)){
						ssoLegacyButton.setVisible(false);
					}
				}
			}else {
				inputsSSOPanel.setVisible(false);
				inputsLegacyPanel.setVisible(true);	
			}
			if (setupButton !=null){
				setupButton.setVisible(true);
			}
			progressPanel.setVisible(false);
			// Re-evaluates the Caps Lock banner, which INPUT_2 hides unconditionally.
			updateCapsLockState();
		}
		else if (panelName.equals(INPUT_2))
		{
			logonButton.setVisible(false);
			cancelButton.setVisible(false);
			progressCancelButton.setVisible(true);
			if (setupButton !=null){
				setupButton.setVisible(false);
			}
			ssoLegacyButton.setVisible(false);
			inputsSSOPanel.setVisible(false);
			inputsLegacyPanel.setVisible(false);
			progressPanel.setVisible(true);
			capsLockPanel.setVisible(false);
		}
		// Needed so the layout updates after visibility changes.
		revalidate();
	}

	/**
	 * Set on the event thread when progress-cancel is pressed before the SSO browser shows; the
	 * polling loop in doIntegratedLogin reads it to stop waiting.
	 */
	protected AtomicBoolean canceledIntegratedProgressPanel = new AtomicBoolean(false);
	/**
	 * Result of the last connectUsingIpc search.
	 */
	private AtomicBoolean hasIpcEstablished = new AtomicBoolean(false);
    /**
     * True once the IPC path has been tried; the next logon then skips IPC and goes straight to
     * doLogin or doIntegratedLogin.
     */
    private AtomicBoolean alreadyChecked = new AtomicBoolean(false);
    /**
     * True only while connectUsingIpc polls; clearing it from actionPerformed ends that loop
     * early.
     */
    private AtomicBoolean isSearchingIpc = new AtomicBoolean(false);
    /**
     * Stops doIntegratedIpcLogon from opening the SSO browser after a cancel during the IPC
     * search.
     */
    private AtomicBoolean canceldSearchingIpc = new AtomicBoolean(false);

	/**
	 * Saves the logon settings and startup properties first so they survive, then ends the JVM
	 * with status 217.
	 */
	private void cancelPerformedExit(){
		StringOut.println("The 'Cancel' button was pressed during login. Exiting now.");
		LogonViewUtil.saveLogonProperties(isUsingIntegratedLoginView, isUsingIpc.get(), companyIdField.getText().trim());
		UserData.saveStartupProperties();
		System.exit(217);
	}
	
	/**
	 * Runs on the event thread. The checks are independent ifs evaluated in order, so one press
	 * can match more than one branch. panelNeedsToggled keeps a progress-cancel that already
	 * returned to the inputs from also switching the login view.
	 */
	@Override
	public void actionPerformed(ActionEvent ev)
    {
        Object src = ev.getSource();
		boolean panelNeedsToggled = true;
        // Progress-cancel exits the application when no IPC search is running and the view is
        // legacy, or the SSO browser is open, or authorization has started.
        if(src == progressCancelButton && !isSearchingIpc.get() && (!isUsingIntegratedLoginView || (isUsingIntegratedLoginView && (isIntegratedBrowserFrameVisible.get() || continueIntegratedLogon))))
        {
			cancelPerformedExit();
        }
        if ((src == cancelButton) && (!isUsingIntegratedLoginView)){
			cancelPerformedExit();
		}
		// Progress-cancel during an IPC search stops the poll loop, marks IPC as tried and returns
		// to the inputs without exiting.
		if (src == progressCancelButton && isSearchingIpc.get()){
			isSearchingIpc.set(false);
			alreadyChecked.set(true);
			canceldSearchingIpc.set(true);
			continueIntegratedLogon = false;
			panelNeedsToggled = false;
			toggleInputPanel(INPUT_1);
		}
		// Progress-cancel in the SSO view before the browser shows and before authorization sets
		// the flag that ends doIntegratedLogin's wait.
		if ((src == progressCancelButton) && (isUsingIntegratedLoginView) && (!isIntegratedBrowserFrameVisible.get()) && (!continueIntegratedLogon)){
			canceledIntegratedProgressPanel.set(true);
			panelNeedsToggled = false;
			toggleInputPanel(INPUT_1);
		}   
		// The switch button, or the plain cancel button in the SSO view while the browser is
		// hidden, swaps back to the other login view instead of exiting.
		if ((src == ssoLegacyButton) || ((src == cancelButton) && (isUsingIntegratedLoginView) && (panelNeedsToggled) && (!isIntegratedBrowserFrameVisible.get()))){
			StringOut.println("The 'SSO/Legacy' button was pressed. Switching login screen to SSO/Legacy.");
			toggleLoginPanel();
		}
		// The cancel branches above still run after a successful logon, but logon and setup do
		// not.
		if (logonFinished.get()) return; // if this is true then we don't do anything. 
		if (src == logonButton) {
			// Scaling follows the "sun.java2d.dpiaware" system property at logon time.
			ScaleUtil.setDoScaling(Boolean.getBoolean("sun.java2d.dpiaware"));
			// The progress panel is shown here on the event thread, before any worker starts.
			showProgress(); // show spinning wheel
			
			if(CheckProxyServer.isDoProxy()) {
				doProxyLogin();
			} else {
				// Without a proxy the worker tries IPC first unless alreadyChecked: SSO view goes
				// to doIntegratedIpcLogon, legacy view to doHeritageIpcLogon.
				new Thread(new Runnable(){
					@Override
					public void run()
					{
						if (CompanyBrand.isIntegratedCompany() && isUsingIntegratedLoginView)
						{
							if (alreadyChecked.get())
							{
								doIntegratedLogin();
							}
							else{
								doIntegratedIpcLogon();
							}
						}
						else{
							if (alreadyChecked.get())
							{
								doLogin();
							}
							else{
								doHeritageIpcLogon();
							}
						}
					}
				}).start();
			}
		} else if (src == setupButton) {
			// Saves settings only when OK was pressed, then refreshes the environment label and,
			// for the legacy view of an integrated company, the switch button's visibility.
			ConnectionSetupDialog dialog = new ConnectionSetupDialog(View.getParentFrame(this), UserData.getStartupProperties());
			if (dialog.getOkButtonClicked()){
				UserData.saveStartupProperties();
				LogonViewUtil.setEnvironmentLabel(contentAreaPanel, warningLabel);
				if (CompanyBrand.isIntegratedCompany()){
					if (!isUsingIntegratedLoginView){
						if (isDisableSSOCB(null)){
							ssoLegacyButton.setVisible(false);
						}else{
							ssoLegacyButton.setVisible(true);
						}
					}
				}
				// Re-reads the IPC flag and allows IPC to be tried again. In the heritage view
				// with IPC on, this starts the heritage IPC check at once on a worker thread.
				getUsingIsUsingIpc(null, true);
			}
			else if (dialog.isRevertVersion()) {
				// Rolls back to the archived version and ends the JVM with status 333.
				StringOut.println("Reverting to previous archived version. Exiting now.");
				UpdaterUtil.doRollBackVersionAction(); // Rolls Back the version
				System.exit(333);
			}
		}
	}
		
	/**
	 * Skips the proxy test when one already passed for the current settings. Otherwise it tests on
	 * a SwingWorker and continues from done(), which runs on the event thread.
	 */
	private void doProxyLogin() {
		if (CheckProxyServer.hasSuccessfulProxyTestForCurrentSettings()) {
			StringOut.println("Proxy check already validated for current settings; skipping re-test during logon.");
			startPostProxyLoginFlow();
			return;
		}

		SwingWorker<?, ?> worker = new SwingWorker<Object, Object>() {
			Boolean proxyConfigCheck = false;
			// Stays -1 if checkProxyConfig throws; done() then takes the final branch and shows
			// the connection-failure message.
			Integer success = -1;

			@Override
			protected Object doInBackground() throws Exception {
				success = new CheckProxyServer().checkProxyConfig(null);
				return success;
			}

			@Override
			protected void done() {
				// 0 continues the logon, -2 (credential entry canceled) silently returns to the
				// inputs, 1 reports bad proxy credentials and any other value reports a connection
				// failure.
				if (success == 0) {
					startPostProxyLoginFlow();
				} else if (success == -2) {
					SwingUtilities.invokeLater(() -> {
						toggleInputPanel(INPUT_1);
						StringOut.println("Proxy credential entry canceled by user; returning to main logon screen.");
					});
				} else {
					SwingUtilities.invokeLater(() -> {
						toggleInputPanel(INPUT_1);
						if (success == 1) {
							JOptionPane.showMessageDialog(null, "Proxy Authentication failed. "+" Check user name and password.");
						} else {
							JOptionPane.showMessageDialog(null, "Proxy connection failed.  Check proxy settings in setup.");
						}
					});
				}
			}
		};
		worker.execute();
	}

	/**
	 * After a proxy check the logon goes straight to the SSO or password login on a new thread,
	 * without the IPC attempt used in the direct path.
	 */
	private void startPostProxyLoginFlow() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (CompanyBrand.isIntegratedCompany() && isUsingIntegratedLoginView) {
					doIntegratedLogin();
				} else {
					doLogin();
				}
			}
		}).start();
	}
	
	/**
	 * Expected on the event thread; any other caller only prints a stack trace and carries on.
	 * Each call replaces the progress panel's content with a new NProgressMgr tied to the parent
	 * frame.
	 */
	public void showProgress(){
		if(!EventQueue.isDispatchThread()){
			new Throwable().printStackTrace();
		}
		
		NProgressMgr pmgr = new NProgressMgr((NeoLogonFrame)View.getParentFrame(this));
		progressPanel.removeAll();
		progressPanel.add(pmgr);
		pmgr.showProgress();
		toggleInputPanel(INPUT_2);
	}

	/**
	 * Runs on a worker thread. It opens the SSO browser for the company ID and polls every 500 ms
	 * until the auth code completes, cancel is pressed or 5 minutes pass. It then disposes the
	 * browser and passes the result on unless the user canceled.
	 */
	public void doIntegratedLogin(){
		StringOut.println("Entering doIntegratedLogin");
		String companyId = companyIdField.getText().trim();
		// Ensures the browser's dispose is queued onto the event thread at most once, whether it
		// happens in the loop or after it.
		AtomicBoolean isNotDisposed = new AtomicBoolean(true);
		if (!Strings.isNullOrEmpty(companyId)){
			NProgressMgrWorker.getInstance().updateStatus("SSO Logging in");
			IntegratedLoginBrowser integratedLoginBrowser = new IntegratedLoginBrowser();
			integratedLoginBrowser.integratedLogin(companyId, linkFont, labelFont, USE_TEST_PWD_RESET_URL);
			IdentityProviderAuthCodeAccessDetails authCodeAccessDetails = integratedLoginBrowser.getAuthCodeAccessDetails();

			int max = 5 * 60 * 1000; // 5 minutes
			int elapsedTime = 0;
			// 5 * 60 * 1000 = 300000 ms at 500 ms per pass allows at most 600 polls.
			while (!(authCodeAccessDetails.isCompleted()) && elapsedTime < max && (!canceledIntegratedProgressPanel.get())){
				LogonViewUtil.waitForReady(500);
				elapsedTime += 500;
				isIntegratedBrowserFrameVisible.set(integratedLoginBrowser.isBrowserFrameVisible());
				// When cancel was pressed and the browser never became visible, the browser is
				// disposed during the loop; the loop then exits on the cancel flag.
				if (canceledIntegratedProgressPanel.get() && (!isIntegratedBrowserFrameVisible.get())){
					/*
					 * Need to dispose frame from the event dispatch thread, otherwise the progress is frozen 
					 * and may cause the integrated login browser window to not show.
					 */
					if (isNotDisposed.compareAndSet(true, false))
						SwingUtilities.invokeLater(integratedLoginBrowser::dispose);
				}
			}
			// A timeout is recorded as response code 8 with a message, which invalidAuthCode later
			// returns as the error text.
			if (elapsedTime >= max && !(authCodeAccessDetails.isCompleted())){
				authCodeAccessDetails.setResponse(8, "Login screen timed out waiting for user inputs, try again.");
			}
			if (isNotDisposed.compareAndSet(true, false))
				SwingUtilities.invokeLater(integratedLoginBrowser::dispose);
			// A cancel before completion resets the flag and ends quietly; actionPerformed has
			// already restored the inputs.
			if (canceledIntegratedProgressPanel.get() && (!authCodeAccessDetails.isCompleted())){
				StringOut.println("User hit cancel button on integrated login before browser opened or logon completed so don't want to continue.");
				canceledIntegratedProgressPanel.set(false);							
			}else{
				continueAuthoriaztionProcess(authCodeAccessDetails);
			}
		}else{
			noCompanyIdPopUp();
		}
	}

	
	/**
	 * Marks authorization as started so a progress-cancel now exits. Then it exchanges the auth
	 * code for a user access token, checks that the token maps to an application user, and logs in
	 * with a UserData built from the token. Each failed step sets an HTML error shown by
	 * handleFailedLogonAttemptErrorMessage.
	 */
	private void continueAuthoriaztionProcess(IdentityProviderAuthCodeAccessDetails authCodeAccessDetails){
		String errorMsg = null;
		continueIntegratedLogon = true;
		if (authCodeAccessDetails != null && authCodeAccessDetails.hasValidAuthCode()){
			NProgressMgrWorker.getInstance().updateStatus("Authorizing User");
			IdentityProviderUserAccessToken userAccessToken = LogonViewUtil.getUserAccessToken(authCodeAccessDetails);
			if (userAccessToken != null && !userAccessToken.isAccessTokenNullOrEmpty()){
				CryptStore tokenStore = new CryptStore(userAccessToken.getAccessToken());
				if (!IdentityProviderUtil.isValidEmsUser(tokenStore)){
					errorMsg = "<html>User is not mapped to a Rentazo username.<br>Please contact your account representative.</html>";
					StringOut.println("User is not mapped to a Rentazo username, something went wrong in assigning an access token and no OE/MD user assigned, check the access token mappings for the correct company details.");
				}else{
					NProgressMgrWorker.getInstance().updateStatus("Continue Logging In");
					UserData ud = new UserData(userAccessToken, authCodeAccessDetails, NProgressMgrWorker.getInstance());
					// The user ID and domain come from the token mapping; without both, the
					// company is reported as not set up for integrated login.
					if (ud.getDomain() != null && ud.getUserID() != null){
						/* final domain and userID pass that was given from the IdP,
						 *  security catch then will match the passed in domain and userID to this access token */
						int error = ud.login();
						
						if ((error == 0 || error == ServerConstants.NERR_LOGIN_SUCCESS)){
							logonFinished.set(true);
							if(timedTask != null) {
								timedTask.cancel();
							}
							finishIntegratedLogin(ud, authCodeAccessDetails, true);
						}
						else{
							errorMsg = LogonErrors.getLogonError(error);
							// A generic "Authentication failed." message from LogonErrors becomes
							// a contact-your-representative message, because the identity provider
							// has already accepted the user at this point.
							if (errorMsg.startsWith("Authentication failed.")){
								errorMsg = "<html>Authentication failed. <br>Please contact your account representative.</html>";
								StringOut.println("Authentication failed: Identity Provider (IdP) validates, MD rejects;");
							}
						}
					}else{
						errorMsg = "<html>Rentazo is not set up to use integrated login.<br>Please contact your account representative and use the heritage login.</html>";
						StringOut.println("Something went wrong in assigning an access token and no domain or Rentazo user was user assigned, check the access token mappings for the correct company details.");
					}
				}
			}else{
				// A missing or empty token shows a generic message; any detail from getOtherError
				// goes only to the log.
				String otherError = "";
				if( userAccessToken != null && !Strings.isNullOrEmpty(userAccessToken.getOtherError())){
					otherError = userAccessToken.getOtherError();
				}
				errorMsg = "<html>Something went wrong with the logon.<br>Please contact your account representative.</html>";
				StringOut.println("What went wrong: " + otherError);
			}
		}else{
			errorMsg = invalidAuthCode(authCodeAccessDetails);
		}
		if(errorMsg != null){
			handleFailedLogonAttemptErrorMessage(errorMsg);
		}
	}

	/**
	 * Shown on the event thread when the company field is blank; it also returns to the inputs so
	 * the user can type one.
	 */
	private void noCompanyIdPopUp(){
		SwingUtilities.invokeLater(() -> {
			String errorMessage = "No company added, please add the SSO login Company.";
			toggleInputPanel(INPUT_1);
			StringOut.println(errorMessage);
			JOptionPane.showMessageDialog(LogonView.this, errorMessage);
		});
	}

	/**
	 * Maps the auth-code response code to a message. Code 0 shows its own IdP-URL dialog and
	 * returns null, so no second dialog follows. Code 5 is interpreted from the response text, the
	 * listed codes pass their text through, and any other code gets the timeout text.
	 */
	private String invalidAuthCode(IdentityProviderAuthCodeAccessDetails authCodeAccessDetails){
		NProgressMgrWorker.getInstance().updateStatus("Processing Bad SSO Request");
		String errorMsg = null;
		if (authCodeAccessDetails == null){
			errorMsg = "Auth Code is missing.";
		}else{
			int errorNo = authCodeAccessDetails.getResponseCode();
			switch(errorNo){
				case 0:
					inValidIdpUrlPopUp();
					break;
				case 1:
				case 2:
				case 3:
				case 4:
				case 6:
				case 7:
				case 8:
					errorMsg = authCodeAccessDetails.getResponseStr();
					StringOut.println(errorMsg);
					break;
				case 5:
					errorMsg = errorInURLResponse(authCodeAccessDetails.getResponseStr());
					StringOut.println(errorMsg);
					break;
				default:
					errorMsg = "Login screen timed out waiting for user inputs, try again.";
			}
		}
		return errorMsg;
	}
	
	/**
	 * Case-insensitive substring checks in a fixed order, so a response containing both
	 * "server_error" and "access_denied" yields "Invalid Company Domain.". An empty response
	 * returns null and produces no dialog.
	 */
	private String errorInURLResponse(String response){
		String errorResponse = null;
		if (response.toLowerCase().contains("server_error")){
			errorResponse = "Invalid Company Domain.";
		}else if(response.toLowerCase().contains("username is not mapped")){
			errorResponse = "<html>User is not mapped to a Rentazo username.<br>Please contact your account representative.</html>";
		}else if(response.toLowerCase().contains("access_denied")){
			errorResponse = "<html>SSO login failed, please review setup.<br>Please contact your account representative.</html>";
		}else if(!response.isEmpty()){
			errorResponse = "<html>SSO login failed.<br>Please contact your account representative.</html>";	
			StringOut.println("Bad Response on getting auth code: "+ response);
		}
		return errorResponse;
	}
	
	/**
	 * Shared end of the SSO and IPC paths. It destroys the auth details, sets ud as master user
	 * only if none exists yet, registers the kick-off listener, saves settings and posts
	 * "LogonSuccess". isEMSToken is true from the SSO path and false from the IPC path.
	 */
	private void finishIntegratedLogin(UserData ud, IdentityProviderAuthCodeAccessDetails authCodeAccessDetails, boolean isEMSToken){
		if (authCodeAccessDetails != null){
			authCodeAccessDetails.destroy();
		}
 		if(UserData.getMasterUser() == null) {
 			UserData.setMasterUser(ud);
 		}
		ud.getCurrentServerConnection().addKickOffListener(AllApplet.getAllApplet());
		ud.setIsUsingNamedPipes(isUsingIpc.get(), isEMSToken);
		LogonViewUtil.saveLogonProperties(isUsingIntegratedLoginView, isUsingIpc.get(), companyIdField.getText().trim());
		UserData.saveStartupProperties();
		// Notify success
		LogonSuccessEvent lse = new LogonSuccessEvent(this, ud);
		EventRegistry.postEvent("LogonSuccess", lse);
	}
	
	/**
	 * Logs the problem and, on the event thread, returns to the inputs and shows the message.
	 */
	private void inValidIdpUrlPopUp(){
		StringOut.println("Invalid or missing IdP URL in startup.properties. Verify the App Server in the settings.");
		SwingUtilities.invokeLater(() -> {
			String errorMessage = "Invalid or missing IdP URL. Verify the App Server in the settings.";
			toggleInputPanel(INPUT_1);
			JOptionPane.showMessageDialog(LogonView.this, errorMessage);
		});
	}
	/**
	 * Only run this method if it's an integrated company and if a customer decided to turn IPC ON or company ID filled out. 
	 */
	@Override
	public void startIntegratedHeritageIPC(){
		// Clicks logon programmatically, which goes through actionPerformed and its IPC-first
		// dispatch, for integrated companies only.
		if (CompanyBrand.isIntegratedCompany()){
			if ( ( (!Strings.isNullOrEmpty(companyIdField.getText())) && (isUsingIntegratedLoginView) ) 
				|| checkForIpcFlag()){
				logonButton.doClick();
			}
		}
	}
	
	// 1. Heritage login view, check for Heritage IPC logon
	private void doHeritageIpcLogon() {
		// checkForIpcFlag is true only for an integrated company with IPC turned on; when it is,
		// this waits up to 8 seconds for a running IPC.
		boolean isCheckingForIpcFlag = checkForIpcFlag();
		if(isCheckingForIpcFlag){
			// check to see if there is a running IPC
			StringOut.println("Trying to acccess existing IPC.");
			hasIpcEstablished.set(connectUsingIpc());
		}
		// With IPC off but a connection still open, the connection is ended and the flow falls
		// back to a password logon.
		if(!isUsingIpc.get()){
			if(InterProcessCommunicationUtil.ipcExist()){
				StringOut.println("Canceled during logon, had a IPC flag set true, now it is false and an IPC was already established.");
				InterProcessCommunicationUtil.endConnectedIpc();
				hasIpcEstablished.set(false);
				isCheckingForIpcFlag = false;
			}
		}
		StringOut.println("Finish connect using Heritage SSO logons or the PMS Access token.");
		// With no IPC the password logon runs. If the IPC token was not usable, IPC is marked as
		// tried and the inputs return, so the next logon press goes straight to doLogin.
		if (!isCheckingForIpcFlag){ 
			doLogin();
		} else if (!useIpcAccessTokenReceived())
		{
			alreadyChecked.set(true);
			toggleInputPanel(INPUT_1);
		} 
     }

	// 2. Integrated company only, check for integrated IPC logon
	private void doIntegratedIpcLogon() {
		// Clears any earlier search-cancel, tries IPC at most once, and falls back to the SSO
		// browser when no IPC token completes the logon.
		StringOut.println("Hitting doIntegratedIpcLogon");
		canceldSearchingIpc.set(false);
		boolean isCheckingForIpcFlag = checkForIpcFlag();
		if(isCheckingForIpcFlag && (!alreadyChecked.get())){
			// check to see if there is a running IPC
			StringOut.println("Trying to acccess existing IPC.");
			hasIpcEstablished.set(connectUsingIpc());
		}
		
		if (!isUsingIpc.get()){
			if(InterProcessCommunicationUtil.ipcExist()){
				StringOut.println("Canceled during logon, had a IPC flag set true, now it is false and an IPC was already established.");
				InterProcessCommunicationUtil.endConnectedIpc();
				hasIpcEstablished.set(false);
			}
		}
		StringOut.println("Finish connect using Integrated SSO logons or the PMS Access token.");
		// The SSO browser opens only if no IPC token was used and the IPC search was not canceled.
		if (!(isCheckingForIpcFlag && useIpcAccessTokenReceived())){
			alreadyChecked.set(true);
			if(!canceldSearchingIpc.get()){
				doIntegratedLogin();
			}
		}
	}

	/**
	 * Returns true once a received, non-empty token passes isPmsReceivedTokenValidForEmsLogon and
	 * is handed to finishInterProcessCommunicationLogon, whatever that call returns. It returns
	 * false when IPC is off, not established, already tried, or the token is missing or rejected.
	 */
	private boolean useIpcAccessTokenReceived(){
		StringOut.println("Hitting useIpcAccessTokenReceived");
		if (isUsingIpc.get() && hasIpcEstablished.get() && (!alreadyChecked.get())){
			StringOut.println("Connection to InterProcess Communication (IPC) using IPC is ready, determining whose token to use.");
			InterProcessCommunication ipc = InterProcessCommunication.getInstance();
			if(ipc != null && ipc.isValidIpc() && ipc.isTokenReceived()){
				StringOut.println("InterProcess Communication (IPC) using existing auth token from PortfolioOne.");
				CryptStore tokenStore = InterProcessCommunication.getLastTokenReceived();
				if (tokenStore != null && !tokenStore.isNullOrEmpty()){
					if(InterProcessCommunicationUtil.isPmsReceivedTokenValidForEmsLogon(tokenStore)){
						ipc.setIsUsingPMSToken(true);
						finishInterProcessCommunicationLogon(tokenStore);
						NProgressMgrWorker.getInstance().updateStatus("Found and connected to InterProcess Communication (IPC), using access token received.");
						return true;
					}else{
						StringOut.println("InterProcess Communication (IPC), auth token from PortfolioOne, does not contain md/oe data finishing integrated sso process.");
						NProgressMgrWorker.getInstance().updateStatus("Continuing logon process");				
					}
				}else{
					StringOut.println("InterProcess Communication (IPC) error, received auth token is empty, will not use it.");
				}
				return false;
			}
		}
		StringOut.println("InterProcess Communication (IPC), no auth token from PortfolioOne, finishing integrated sso process.");
		NProgressMgrWorker.getInstance().updateStatus("Continuing logon process");				
		return false;
	}

	/**
	 * Returns true when the token maps to a domain and user, whether or not the login then
	 * succeeds (a failure is shown as a message). Returns false when the token lacks those
	 * details, so the caller continues with its own logon.
	 */
	private boolean finishInterProcessCommunicationLogon(CryptStore tokenStore){
		String errorMsg = null;
		NProgressMgrWorker.getInstance().updateStatus("Continue Logging In");
		UserData ud = new UserData(new IdentityProviderUserAccessToken(tokenStore), NProgressMgrWorker.getInstance());
		if (ud.getDomain() != null && ud.getUserID() != null){
			// final domain and userID pass that was given from the IdP, security catch then will match the passed in domain and userID to this access token
			int error = ud.login();

			StringOut.println("TOKEN returned from IPC, sending to MD");
			if (error == 0 || error == ServerConstants.NERR_LOGIN_SUCCESS){
				CheckProxyServer.User rememberedProxy = CheckProxyServer.getRememberedProxyCredentials();
				if (rememberedProxy != null && rememberedProxy.getUser() != null && rememberedProxy.getPass() != null)
		        {
					if (!rememberedProxy.getUser().isNullOrEmpty() && !rememberedProxy.getPass().isNullOrEmpty())
		            {
						ud.setProxyUserIDStore(rememberedProxy.getUser());
						ud.setProxyPasswordStore(rememberedProxy.getPass());
		    			StringOut.println("finishInterProcessCommunicationLogon: transferred remembered proxy credentials to UserData");
		            }
		        }
				
				logonFinished.set(true);
				if(timedTask != null) {
					timedTask.cancel();
				}
				finishIntegratedLogin(ud, null, false);
			}
			else{
				errorMsg = LogonErrors.getLogonError(error);
				if (errorMsg.startsWith("Authentication failed.")){
					errorMsg = "<html>Authentication failed. <br>Please contact your account representative.</html>";
					StringOut.println("Authentication failed: Identity Provider (IdP) validates, MD rejects;");
				}
			}
			if(errorMsg != null){
				handleFailedLogonAttemptErrorMessage(errorMsg);
			}
			return true;
		}else{
			StringOut.println("token returned from IPC does not have the correct Rentazo/EMS logon details, using a token retreived based on the Rentazo/EMS application.");
			return false;
		}
	}
	
	/**
	 * IPC applies only when the flag is on and the company is integrated; both IPC entry points
	 * check this.
	 */
	private boolean checkForIpcFlag(){
		return (isUsingIpc.get() && CompanyBrand.isIntegratedCompany());
	}

	/**
	 * Held as a field; its handler runs when an EventBus it is registered with posts an
	 * AccessTokenEvent.
	 */
	IpcAccessTokenSubscriber ipcAccessTokenSubscriber = new IpcAccessTokenSubscriber();

	public class IpcAccessTokenSubscriber{
    	@Subscribe
    	public void handleAccessTokenEvent(AccessTokenEvent event) {
    		// JWT_AUTH tokens are ignored. Other tokens are used for an IPC logon only while the
    		// IPC is valid and has a token, and the event's token is cleared afterwards in either
    		// case.
    		if (event == null){
    			return;
    		}
    		if (event.getTokenType() == IdentityProviderConstants.TokenType.JWT_AUTH){
    			return;
    		}
    		CryptStore tokenStore = event.getTokenStore();
    		InterProcessCommunication ipc = InterProcessCommunication.getInstance();
			if(ipc != null && ipc.isValidIpc() && ipc.isTokenReceived()){
				ipc.setIsUsingPMSToken(true);
				finishInterProcessCommunicationLogon(tokenStore);
			}
    		event.clearToken();
    	}
    }
	
	/**
	 * Polls the IPC every 500 ms for up to 8 seconds (16 polls) until it is valid and has a token.
	 * It returns early with false when no instance exists, and stops as soon as actionPerformed
	 * clears isSearchingIpc.
	 */
	private boolean connectUsingIpc(){
		NProgressMgrWorker.getInstance().updateStatus("Searching for InterProcess Communication (IPC)...");
		isSearchingIpc.set(true);
		StringOut.println("**** Set isSearchingIpc to true");
		int elapsedTime = 0;
		InterProcessCommunication ipc = InterProcessCommunication.getInstance();
		if (ipc == null){
			NProgressMgrWorker.getInstance().updateStatus("No InterProcess Communication (IPC) found, continuing without it.");
			StringOut.println("**** Set isSearchingIpc to false cause null IPC");
			isSearchingIpc.set(false);
			return false;
		}
	    while(elapsedTime < 8*1000 && isSearchingIpc.get()) {
			if (ipc.isValidIpc() && ipc.isTokenReceived()){ // if recieved the valid ipc and Token....
				isSearchingIpc.set(false);
				StringOut.println("**** Set isSearchingIpc to false cause valid ipc and token received");
				return true;
			}
			LogonViewUtil.waitForReady(500);
			elapsedTime += 500;
		}
	    StringOut.println("**** Set isSearchingIpc to false cause finished loop");
		isSearchingIpc.set(false);
		return false;
	}
	
    /**
     * Runs on the Timer's own thread and quits the applet when the timeout passes.
     */
    class AutoCloseTask extends TimerTask {
        public void run() {
            AllApplet.getAllApplet().quitApplet(false);
        }
    }
    
    /**
     * Bound to the Enter key of every input field; clicking the button sends the press through
     * actionPerformed like a mouse click.
     */
    class EnterAction extends AbstractAction {
        public EnterAction() {
        }

        public void actionPerformed( ActionEvent e ) {
            logonButton.doClick();
        }
    }

    // Check for Caps Lock
    class CapsLockAction extends AbstractAction
    {
        public void actionPerformed(ActionEvent tf)
        {
            updateCapsLockState();
        }
    }
    
    // Set the Caps Lock Display state
    public void updateCapsLockState()
    {
		// The banner shows only while the password field has focus and Caps Lock is on; the
		// DisableCapslockCheck property turns the check off.
		if (!CAPSLOCK_CHECK) return;	// If checking for an 'on' Caps Lock is disabled, return
		
		try {
			// getLockingKeyState can throw UnsupportedOperationException on platforms that cannot
			// report the key; the exception is logged and the banner keeps its state.
			capsLockPanel.setVisible(passwordFocus && Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK));
		}
		catch(UnsupportedOperationException uex) {
			StringOut.printException(uex);
		}
    }    
    
    /**
     * JPasswordField extends JTextField, so the password text is selected on focus as well.
     */
    class SelectAllFocusListener extends FocusAdapter
    {
	    public void focusGained(FocusEvent e)
	    {
	    	if (e.getSource() instanceof JTextField)
		    {
		    	JTextField textField = (JTextField) e.getSource();
		    	textField.selectAll();
			}  
		}   
    }
    
    /**
     * Keeps passwordFocus current so the Caps Lock banner appears only while the password is being
     * typed.
     */
    class PasswordFocusListener extends FocusAdapter
    {
	    public void focusGained(FocusEvent e)
	    {
	    	passwordFocus = true;
	    	updateCapsLockState();
	    }
	    
	    public void focusLost(FocusEvent e)
	    {
	    	passwordFocus = false;
	    	updateCapsLockState();
	    }
    }
    
	/**
	 * Shows a passcode dialog on the event thread. OK sends the passcode with the given request
	 * type, and the server's reply arrives as an RSAAuthenticationEvent. Cancel or closing the
	 * dialog removes the listener, disconnects and quits. For a new PIN a mismatch with the
	 * confirmation reopens the dialog recursively.
	 */
	private void doRSALogin(short requestType, String msg)
	{
		JPanel mainPanel = new JPanel(new BorderLayout(0, 8));
		JPanel topPanel = new JPanel(new BorderLayout());
        JPanel bottomPanel = new JPanel(new BorderLayout());
        JLabel label = new JLabel(msg);
        JPasswordField pass = new JPasswordField();
        JPasswordField passConfirm = new JPasswordField();
        
        topPanel.add(label);
        topPanel.add(pass, BorderLayout.SOUTH);
        mainPanel.add(topPanel);
        // 2254 asks for a new PIN, which has to be confirmed
        if (requestType == 2254) {
           bottomPanel.add(new JLabel("Please confirm your PIN:"));
           bottomPanel.add(passConfirm, BorderLayout.SOUTH);
           mainPanel.add(bottomPanel, BorderLayout.SOUTH);
        }
        
        // Closing the window returns CLOSED_OPTION, which falls into the cancel branch below.
        int response = JOptionPane.showConfirmDialog(this, mainPanel, RENTAZO_RSA_AUTH, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (response == JOptionPane.OK_OPTION) {
        	String passcode = new String(pass.getPassword());
            if (requestType == 2254) {
    			String passcodeConfirm = new String(passConfirm.getPassword());
            	if (!passcode.equals(passcodeConfirm)) {
            		JOptionPane.showMessageDialog(this, logonBundle.getString("RSA_PIN_Not_match"));
            		doRSALogin(requestType, msg);
            		return;
            	}
            }
    		UserData.getMasterUser().getCurrentServerConnection().sendRSAPasscode(passcode, requestType);
        }
        else {
    		EventRegistry.removeListener(RSAAuthenticationEvent.class.getSimpleName(), this);
    		UserData.getMasterUser().getCurrentServerConnection().disconnect();
    		AllApplet.getAllApplet().quitApplet(false);
        }
	}

	
	/**
	 * Receives server replies to the passcode exchange; doEvent(EventObject) requeues each one
	 * onto the event thread before it is handled.
	 */
	class RSAAuthenticationListener extends EREventListener {
		
		public RSAAuthenticationListener(Object target) {
			super(target);
		}
		
        @Override
        public void doEvent(EventObject e) {
            if (e instanceof RSAAuthenticationEvent) {
    			SwingUtilities.invokeLater(new Runnable() {
    				public void run()
    				{
    					doEvent((RSAAuthenticationEvent)e);
    				}
    			});
            }
        }
        
        public void doEvent(RSAAuthenticationEvent e) {
        	// Type 0 finishes the logon. Three types show the message and quit. 8192 shows the
        	// message and asks for the passcode again. Three more types reopen the dialog with the
        	// server's text. Any unlisted type is ignored.
        	int errCode = e.getMessageType();
        	String errMessage = e.getMessage();
        	switch (errCode) {
	        	case 0:
	        		finishLogin();
	        		break;
	        	case 261:
	        	case 8210:
	        	case 8448:
	   				JOptionPane.showMessageDialog((LogonView)target, errMessage, RENTAZO_RSA_AUTH, JOptionPane.OK_CANCEL_OPTION);
	         		EventRegistry.removeListener(RSAAuthenticationEvent.class.getSimpleName(), this);
	        		UserData.getMasterUser().getCurrentServerConnection().disconnect();
	        		AllApplet.getAllApplet().quitApplet(false);
	        		break;
	        	case 8192:
	        		JOptionPane.showMessageDialog((LogonView)target, errMessage, RENTAZO_RSA_AUTH, JOptionPane.OK_CANCEL_OPTION);
	        		doRSALogin((short) 2245, logonBundle.getString("RSA_Enter_Passcode"));
					break;
	        	case 8449:	
	        		doRSALogin((short) 2253, errMessage);    
	        		break;
	        	case 8450:
	        		doRSALogin((short) 2254, errMessage);
	        		break;
	        	case 8451:
	        		doRSALogin((short) 2245, errMessage);
	        		break;
        	}
		}
    }

	/**
	 * Fills the fields from saved startup properties, leaving a field untouched when its key is
	 * absent. It then loads the IPC and view flags without starting any IPC attempt.
	 */
	public void setDefaultValues() {

		Properties prop = UserData.getStartupProperties();
		String userName = prop.getProperty("Username");
		if (userName != null)
			userIDField.setText(userName);
		
		String domain = prop.getProperty("Domain");
		if (domain != null)
			domainField.setText(domain); 

		String companyId = prop.getProperty("CompanyId");
		if (companyId != null)
			companyIdField.setText(companyId); 

		getUsingIsUsingIpc(prop, false);
		getUsingIntegratedLoginView(prop);
	}

	/**
	 * Any non-empty value other than "false" in any case counts as true, so "no" or "0" also
	 * disable SSO; the two getters below apply the same rule.
	 */
	private boolean isDisableSSOCB(Properties props){
		if (props == null){
			props = UserData.getStartupProperties();
		}
		String isDisableSSOProp = props.getProperty("disableSSO");
		if (isDisableSSOProp != null && !isDisableSSOProp.isEmpty() && !isDisableSSOProp.equalsIgnoreCase("false")){
			return true;
		}
		return false;
	}

	private void getUsingIntegratedLoginView(Properties props){
		if (props == null){
			props = UserData.getStartupProperties();
		}
		String isUsingIntegratedLoginViewProp = props.getProperty("isUsingIntegratedLoginView");
		if (isUsingIntegratedLoginViewProp != null && !isUsingIntegratedLoginViewProp.isEmpty() && !isUsingIntegratedLoginViewProp.equalsIgnoreCase("false")){
			isUsingIntegratedLoginView = true;
		}else{
			isUsingIntegratedLoginView = false;
		}
	}
	
	/**
	 * resetAlreadyChecked is true only after the setup dialog. Then, with IPC on, the legacy view
	 * and an integrated company, the heritage IPC check starts right away with the progress panel
	 * shown.
	 */
	private void getUsingIsUsingIpc(Properties props, boolean resetAlreadyChecked){
		if (props == null){
			props = UserData.getStartupProperties();
		}
		String isUsingIpcProp = props.getProperty("isUsingIpc");
		if (isUsingIpcProp != null && !isUsingIpcProp.isEmpty() && !isUsingIpcProp.equalsIgnoreCase("false")){
			isUsingIpc.set(true); 
			if (resetAlreadyChecked){
				alreadyChecked.set(false);
				if (!isUsingIntegratedLoginView && checkForIpcFlag()){
					showProgress();
					new Thread(this::doHeritageIpcLogon).start();
				}
			}
		}else{
			isUsingIpc.set(false); 
		}
	}
	
	/**
	 * Returns the saved CompanyId, or null when none is stored.
	 */
	private String getCompanyLoginId(Properties props){
		if (props == null){
			props = UserData.getStartupProperties();
		}
		return props.getProperty("CompanyId");  
	}
	
	private void settingsCacheIsNotReady(UserData ud) {
		SwingUtilities.invokeLater(() -> {
            String errorMessage = "Settings cache is already in use.\nClose all client connections for " + ud.getUserID() + " and try again.";
            
            toggleInputPanel(INPUT_1);
            StringOut.println(errorMessage);
            JOptionPane.showMessageDialog(LogonView.this, errorMessage);

			if (CompanyBrand.isIntegratedCompany() && isUsingIntegratedLoginView) {
				companyIdField.requestFocus();
				companyIdField.setSelectionStart(0);
				companyIdField.setSelectionEnd(100);
			} else {
            passwordField.requestFocus();
            passwordField.setSelectionStart(0);
            passwordField.setSelectionEnd(100);
			}
        });
	}

	/**
	 * Gives each control a stable component name so it can be found by name; the null checks skip
	 * controls not created.
	 */
	private void setNames() {
		if (userIDField != null) {
			userIDField.setName("textField.userName");
		}
		if (passwordField != null) {
			passwordField.setName("passwordField.password");
		}
		if (domainField != null) {
			domainField.setName("textField.domain");
		}
		if (logonButton != null) {
			logonButton.setName("button.logon");
		}
		if (cancelButton != null) {
			cancelButton.setName("button.cancel");
		}
		if (progressCancelButton != null) {
			progressCancelButton.setName("button.progressCancel");
		}
		if (setupButton != null) {
			setupButton.setName("button.setup");
		}
		if (ssoLegacyButton != null) {
			ssoLegacyButton.setName("button.sooLegacy");
		}
		if (companyIdField != null) {
			companyIdField.setName("textField.companyId");
		}
	}

	/**
	 * Stored in a static field, so it applies to every instance and is used by toggleLoginPanel.
	 */
	public void setParentFrame(NeoLogonFrame parentFrame) {
		LogonView.parentFrame = parentFrame;
	}
}
