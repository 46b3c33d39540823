/*
 * Runs an editor window for the allocation accounts that sit under one trading account, keeping
 * its form in step with the order-entry server through numbered messages. Choosing a trading
 * account in the top combo sends a type 341 request, and handleMessage reacts to replies by type:
 * 338 rebuilds the account table from the shared ABCommissionMap, 337 removes an entry, 1292 fills
 * the pay rep list and 4864 fills the company lists. Selecting a table row copies that entry's
 * names, account types, company names, commission panels and feature-gated settings into the form.
 * Apply and Save check the form, build a create (255) or modify (369) message through
 * saveToMessage, send it, then reset the form and ask for the list again, while Remove sends a 256
 * message for the selected row. Every loop over the commission map's values holds the lock of its
 * backing hash map.
 */
package com.rentazo.allocationBunching;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.allocationBunching.data.commission.ABCommissionInfo;
import com.rentazo.allocationBunching.data.commission.ABCommissionMap;
import com.rentazo.allocationBunching.data.commission.CommissionSchedule;
import com.rentazo.allocationBunching.data.commission.CommissionScheduleMap;
import com.rentazo.allocationBunching.resources.AllocationBunchingBundle;
import com.rentazo.allocationBunching.view.ABCView;
import com.rentazo.allocationBunching.view.AccountView;
import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.UserDataImpl;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldStringIgnoreCase;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.account.AccountNode;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.TexturedTrayPanel;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.helpers.NamePairComboBox;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.oe.renderers.AccountRenderer;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringComparator;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * A frame that also receives order-entry messages through handleMessage. Closing it only hides it,
 * both through HIDE_ON_CLOSE and through the window listener, so the same instance and its current
 * selections are still there when it is shown again.
 */
public class ABEditAllocationAccounts extends MainFrame implements
		OEMessageReceivedHandler<OEMessageReceivedEvent> {
	/**
	 * Every label and message below is read from the allocation bunching bundle once, when the
	 * class loads, into static final strings. A window that is already open keeps the texts it was
	 * built with.
	 */
	private static final ResourceHandler resourceHandler = ResourceManager
			.getResourceHandler(AllocationBunchingBundle.class,
					IdeaLinkResourceLocationIdentifier
							.getResourceLocationIdentifier());

	private static final String TITLE = resourceHandler
			.getResourceString("EAA_Title"); //$NON-NLS-1$
	private static final String ACC_TYPES_LABEL = resourceHandler
			.getResourceString("EAA_AccountType"); //$NON-NLS-1$
	private static final String PAY_REP_LABEL = resourceHandler
			.getResourceString("EAA_PayRep"); //$NON-NLS-1$
	private static final String TRADING_ACCOUNT_LABEL = resourceHandler
			.getResourceString("EAA_TradingAccount"); //$NON-NLS-1$
	private static final String DEFAULT_ACCOUNT_LABEL = resourceHandler
			.getResourceString("EAA_DefaultAccount"); //$NON-NLS-1$
	private static final String NON_GIVE_UP_ACCOUNT_LABEL = resourceHandler
			.getResourceString("EAA_NonGiveUpAccount"); //$NON-NLS-1$
	private static final String GIVE_UP_ACCOUNT_LABEL = resourceHandler
			.getResourceString("EAA_GiveUpAccount"); //$NON-NLS-1$
	private static final String SET_IAP_ACCOUNT_LABEL = resourceHandler
			.getResourceString("EAA_SetIAPAccount"); //$NON-NLS-1$

	/**
	 * avListSelectionChange swaps these two texts into NoteLabel: the create note when no table
	 * row is selected, the modify note when one is.
	 */
	private static final String NOTE_CREATE_LABEL = resourceHandler
			.getResourceString("EAA_NoteCreate"); //$NON-NLS-1$
	private static final String NOTE_MODIFY_LABEL = resourceHandler
			.getResourceString("EAA_NoteModify"); //$NON-NLS-1$
	private static final String SOLICITED_LABEL = resourceHandler
			.getResourceString("SolicitedColumn"); //$NON-NLS-1$
	private static final String DISCRETIONARY_LABEL = resourceHandler
			.getResourceString("DiscretionaryColumn"); //$NON-NLS-1$
	private static final String RESET_LABEL = resourceHandler
			.getResourceString("EAA_ResetButton"); //$NON-NLS-1$
	private static final String SAVE_LABEL = resourceHandler
			.getResourceString("EAA_SaveButton"); //$NON-NLS-1$
	private static final String CANCEL_LABEL = resourceHandler
			.getResourceString("EAA_CancelButton"); //$NON-NLS-1$
	private static final String REMOVE_LABEL = resourceHandler
			.getResourceString("EAA_RemoveButton"); //$NON-NLS-1$
	private static final String APPLY_LABEL = resourceHandler
			.getResourceString("EAA_ApplyButton"); //$NON-NLS-1$

	private static final String ACCOUNT_NAME = resourceHandler
			.getResourceString("EAA_AccountLongName"); //$NON-NLS-1$
	private static final String SHORT_NAME = resourceHandler
			.getResourceString("EAA_AccountShortName"); //$NON-NLS-1$
	private static final String COMPANY_NAME = resourceHandler
			.getResourceString("EAA_AccountCompanyName"); //$NON-NLS-1$
	private static final String SETTINGS_BORDER = resourceHandler
			.getResourceString("EAA_AccountSettingsBorder"); //$NON-NLS-1$
	private static final String IAP_SETTINGS_BORDER = resourceHandler
			.getResourceString("EAA_IAPSettingsBorder"); //$NON-NLS-1$

	private static final String PRIMARY_BORDER = resourceHandler
			.getResourceString("EAA_AccountPrimaryBorder"); //$NON-NLS-1$
	private static final String SECONDARY_BORDER = resourceHandler
			.getResourceString("EAA_AccountSecondaryBorder"); //$NON-NLS-1$
	private static final String COMMISSION_SCHEDULE_BORDER = resourceHandler
			.getResourceString("EAA_CommissionScheduleBorder"); //$NON-NLS-1$
	private static final String USE_COMMISSION_LABEL = resourceHandler
			.getResourceString("EAA_UseCommissionSchedule"); //$NON-NLS-1$
	private static final String EDIT_LABEL = resourceHandler
			.getResourceString("EAA_EditCommissionSchedulesButton"); //$NON-NLS-1$
	private static final String STOCK_COMMISSIONS_TAB = resourceHandler
			.getResourceString("EAA_StockCommissionsTab"); //$NON-NLS-1$
	private static final String OPTION_COMMISSIONS_TAB = resourceHandler
			.getResourceString("EAA_OptionCommissionsTab"); //$NON-NLS-1$
	private static final String FUTURES_COMMISSIONS_TAB = resourceHandler
			.getResourceString("EAA_FuturesCommissionsTab"); //$NON-NLS-1$

	/**
	 * ACCOUNT_ALREADY_EXISTS and DUPLICATE_SHORT_NAME are MessageFormat patterns filled with {long
	 * name, short name}. ERROR_CHANGING_ACCOUNT is filled with {account number, long name, short
	 * name}.
	 */
	private static final String CANNOT_CHANGE_ACCOUNT_NAME = resourceHandler
			.getResourceString("EAA_CannotChangeAccount"); //$NON-NLS-1$
	private static final String CANNOT_LOAD_ACCOUNTS = resourceHandler
			.getResourceString("EAA_CannotLoadAccountList"); //$NON-NLS-1$
	private static final String ACCOUNT_ALREADY_EXISTS = resourceHandler
			.getResourceString("EAA_AccountAlreadyExists"); //$NON-NLS-1$
	private static final String DUPLICATE_SHORT_NAME = resourceHandler
			.getResourceString("EAA_DuplicateShortName"); //$NON-NLS-1$
	private static final String ERROR_CHANGING_ACCOUNT = resourceHandler
			.getResourceString("EAA_ErrorChangingAccount"); //$NON-NLS-1$
	
	/**
	 * Title and body of the informational dialog shown by showNACSWarningIfApplicable before a
	 * create, modify or remove is sent for a NACS trading account.
	 */
	private static final String WARNING = resourceHandler
			.getResourceString("EAA_Warning");
	
	private static final String NACS_WARNING = resourceHandler
			.getResourceString("EAA_NACSWarning");

	private static final String EMPTY_STRING = ""; //$NON-NLS-1$

	/**
	 * One CellConstraints object serves every FormLayout placement in the panel builders. Each xy
	 * or xyw call sets a new position on it just before it is passed to add.
	 */
	private CellConstraints cell = new CellConstraints();

	/**
	 * Limit for the three text fields: LengthLimitedRegularExpressionDocument ignores any insert
	 * whose offset is 31 or more.
	 */
	private static final int MAX_ALLOC_FIELD_LENGTH = 31;

	/**
	 * Handed to the MainFrame constructor. It is wrapped as unmodifiable, so the shared static set
	 * cannot be changed through the frame that receives it.
	 */
	private static final Set<DockingState> INITIAL_DOCKING_STATE = Collections.unmodifiableSet(EnumSet
			.of(DockingState.ALWAYS_OPEN_AS_FLOATING));

	// Swing classes
	private final NamePairComboBox npAccountCombo = new NamePairComboBox() {
		// Any action reported through actfActionPerformed reloads the chosen trading account's
		// allocation list straight away. It skips the modifier test and the timestamp filter that
		// the combo's own listener in initComponents applies.
		public void actfActionPerformed(ActionEvent e) {
			requestAccountInfo();
		}
	};

	/**
	 * Buttons for the tray built in getButtonPanel. Remove starts disabled and is enabled only
	 * while a table row is selected.
	 */
	private final JButton jbApply = new JButton(APPLY_LABEL);
	private final JButton jbRemove = new JButton(REMOVE_LABEL);
	private final JButton jbSave = new JButton(SAVE_LABEL);
	private final JButton jbCancel = new JButton(CANCEL_LABEL);
	private final JButton jbReset = new JButton(RESET_LABEL);
	/**
	 * Table of allocation entries for the chosen trading account. It is created in
	 * getAccountSelectionPanel and stays null until initMainPanel has run, which is why
	 * clearAccountView checks it.
	 */
	protected AccountView accountView;

	// The pattern excludes the ~ character
	private final LengthLimitedRegularExpressionJTextField jtfLongName = new LengthLimitedRegularExpressionJTextField(
			MAX_ALLOC_FIELD_LENGTH,
			"[\\p{Print}&&[^~]]*");
	
	/**
	 * The short name and the secondary account number accept any printable characters, tilde
	 * included. The pattern is tested against each inserted chunk, not against the whole field.
	 */
	private final LengthLimitedRegularExpressionJTextField jtfShortName = new LengthLimitedRegularExpressionJTextField(
			MAX_ALLOC_FIELD_LENGTH, "[\\p{Print}]*"); //$NON-NLS-1$
	private final LengthLimitedRegularExpressionJTextField jtfSecondaryAccountNumber = new LengthLimitedRegularExpressionJTextField(
			MAX_ALLOC_FIELD_LENGTH, "[\\p{Print}]*");

	/**
	 * Status note in the button tray. Only avListSelectionChange sets its text, so it is empty
	 * until the first table selection event.
	 */
	private final JLabel NoteLabel = new JLabel();

	/**
	 * Each commission panel gets this frame. It is filled from the selected entry's
	 * ABCommissionInfo, cleared by resetTabPane, and writes its values into outgoing messages in
	 * saveToMessage.
	 */
	final AbstractAllocationCommissionPanel stockCommissions = new ABStocksCommissionPanel(
			this);

	final AbstractAllocationCommissionPanel optionCommissions = new ABOptionsCommissionPanel(
			this);

	final AbstractAllocationCommissionPanel futuresCommissions = new ABFuturesCommissionPanel(
			this);

	/**
	 * Holds the stock, option and futures commission panels as three tabs, in that order, set up
	 * in getCommissionTabbedPane.
	 */
	private final NTabbedPane tabbedPane = new NTabbedPane();

	private static final String TabOne = STOCK_COMMISSIONS_TAB;

	private static final String TabTwo = OPTION_COMMISSIONS_TAB;

	private static final String TabThree = FUTURES_COMMISSIONS_TAB;

	/**
	 * The company combos are built in the name panels and rebuilt whenever a 4864 message arrives.
	 * Their items are OEField values, and getPrimaryCompanyName and getSecondaryCompanyName read
	 * them back as strings.
	 */
	private JComboBox jcbPrimaryCo;

	private JComboBox jcbSecondaryCo;

	/**
	 * Six spaces put in front of each account type name so the names sit indented under the header
	 * label.
	 */
	private static final String INDENT = "      "; //$NON-NLS-1$

	/**
	 * When checked, saveToMessage adds field 374 with the value 1. When unchecked, the field is
	 * left out.
	 */
	private JCheckBox isDefaultAccountCheckbox = new JCheckBox(
			DEFAULT_ACCOUNT_LABEL);

	private JLabel accountTypeLabelCash = new JLabel(INDENT
			+ ABConstants.CASH_ACCOUNT);

	private JLabel accountTypeLabelDVP = new JLabel(INDENT
			+ ABConstants.DVP_ACCOUNT);

	private JLabel accountTypeLabelMargin = new JLabel(INDENT
			+ ABConstants.MARGIN_ACCOUNT);

	private JLabel accountTypeLabelShort = new JLabel(INDENT
			+ ABConstants.SHORT_ACCOUNT);

	/**
	 * Supported-type boxes. saveToMessage ORs their codes into one mask (Cash 1, Margin 2, Short
	 * 4, DVP 0x100), so all four checked gives 1 + 2 + 4 + 256 = 263.
	 */
	private JCheckBox accountTypeCheckBoxCash = new JCheckBox();

	private JCheckBox accountTypeCheckBoxDVP = new JCheckBox();

	private JCheckBox accountTypeCheckBoxMargin = new JCheckBox();

	private JCheckBox accountTypeCheckBoxShort = new JCheckBox();

	/**
	 * Groups the four default-type radios so at most one is selected. updateAccountTypeStates
	 * enables each radio only while the check box for the same type is selected.
	 */
	private ButtonGroup accountTypeDefaultGroup = new ButtonGroup();

	private JRadioButton accountTypeDefaultCash = new JRadioButton();

	private JRadioButton accountTypeDefaultDVP = new JRadioButton();

	private JRadioButton accountTypeDefaultMargin = new JRadioButton();

	private JRadioButton accountTypeDefaultShort = new JRadioButton();

	/**
	 * Solicited and discretionary are kept apart by item listeners in getAccountSettingsPanel.
	 * saveToMessage sends solicited as field 127 or field 65344, and discretionary as field 507.
	 */
	private JCheckBox solicitedTypeCheckBox = new JCheckBox(SOLICITED_LABEL);

	private JCheckBox discretionaryCheckBox = new JCheckBox(DISCRETIONARY_LABEL);

	/**
	 * Added to giveUpButtonGroup in initComponents. Only laid out, reset and written into messages
	 * when giveUpAccountFeature is on.
	 */
	private JRadioButton nonGiveUpAccountRadioButton = new JRadioButton(
			NON_GIVE_UP_ACCOUNT_LABEL);

	private JRadioButton giveUpAccountRadioButton = new JRadioButton(
			GIVE_UP_ACCOUNT_LABEL);

	private ButtonGroup giveUpButtonGroup = new ButtonGroup();

	/**
	 * Created in getAccountSettingsPanel and enabled only when enablePayRep is true. Its model is
	 * replaced by each 1292 message.
	 */
	private JComboBox payRepCombo;

	/**
	 * Created in getIAPPanel. initMainPanel calls that builder whether or not isIAP is set, so
	 * setNames can always name this box, but it is only laid out for IAP users.
	 */
	private JCheckBox setAsIAPAccountCheckBox;

	/**
	 * Created in getCommissionSchedulePanel. The combo and the edit button are enabled only while
	 * useCommissionSchedule is checked.
	 */
	protected JButton jbEditCommissionSchedule;

	protected JCheckBox useCommissionSchedule;

	protected JComboBox jcbCommissionSchedule;

	/**
	 * Maximum size given to each of the five tray buttons in getButtonPanel.
	 */
	private final Dimension defaultButtonSize = new Dimension(90, 20);

	// Other fields
	private ABCView parent = null;

	/**
	 * Commission map passed in by the creator and shared with other code. Entries whose
	 * getTradingAccount is true fill the top combo, and the others are listed as allocation
	 * entries. Most methods that read it skip their work when it is null.
	 */
	private ABCommissionMap abCommissionMap = null;

	/**
	 * Company-name fields for both company combos. Each 4864 message appends a blank field
	 * followed by the received names, and both combos are then rebuilt from the whole collection.
	 */
	Collection<OEField> companysVector = new ArrayList<OEField>();

	/**
	 * Position account picker. getPositionAccountPanel fills it with the server's account list and
	 * puts a NONE_STRING entry at index 0.
	 */
	AccountComboBox accountComboBox = new AccountComboBox(false);

	/**
	 * getWhen of the last combo change that was acted on. accountComboAccountActionPerformed
	 * ignores events that are not later, so several events for one change send a single request.
	 */
	AtomicLong accountSelectionChagedTimeStamp = new AtomicLong(0);
	// Checks wether we should show allocation accounts relavant to IAP
	// If the user is IAP user or not
	private boolean isIAP = UserData.getMasterUser().isFeatureEnabled(95);

	// check wether we should show Pay Rep Fields
	private boolean enablePayRep = UserData.getMasterUser().isFeatureEnabled(94);
	
	// Check wether we should show give up account radio buttons
	private boolean giveUpAccountFeature = UserData.getMasterUser().isFeatureEnabled(96);
	
	// Constructor
	public ABEditAllocationAccounts(ABCView pView, ABCommissionMap abCommission) {
		// The docking state goes to the superclass first. parent and the commission map are stored
		// before initComponents because the builders read them, for example parent.getFrameID() in
		// getAccountSelectionPanel and parent.getAccount() in setCurrentIndex.
		super(INITIAL_DOCKING_STATE);
		parent = pView;
		abCommissionMap = abCommission;
		this.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		this.setIconImages(pView.getParentILFrame().getIconImages());
		// pack sizes the frame to its content, so the positioning queued below works with the real
		// width and height.
		initComponents();
		this.pack();
		// Positioning is queued with invokeLater so it runs after the constructor has finished. A
		// docking frame is centred on the parent window; any other frame is only pulled onto the
		// screen.
		if (this.isDockingFrame()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					ABEditAllocationAccounts.this.setupParentRelatedBounds();
				}
			});
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					ABEditAllocationAccounts.this.checkOnscreen();
				}
			});
		}
	}

	/**
	 * Moves the frame inside the usable bounds of the screen that holds its top-left corner. If
	 * those bounds are unknown it uses the full screen size, and if that is unknown too it only
	 * clamps to non-negative coordinates. The right and bottom edges are fixed before the left and
	 * top, so a frame larger than the screen keeps its top-left corner visible. Example: screen
	 * width 1920 at x 0, frame x 1800 and width 400 gives x = 0 + (1920 - 400) = 1520.
	 */
	private void checkOnscreen() {
		Rectangle bounds = this.getBounds();
		int x = bounds.x;
		int y = bounds.y;
		int w = bounds.width;
		int h = bounds.height;
		Rectangle screen = ILFrame.getScreenBoundsUseable(x, y);
		if (screen == null) {
			Dimension dim = ILFrame.getScreenSize();
			if (dim != null)
				screen = new Rectangle(0, 0, dim.width, dim.height);
		}
		if (screen != null) {
			if ((x + w) > (screen.x + screen.width))
				x = screen.x + (screen.width - w);
			if ((y + h) > (screen.y + screen.height))
				y = screen.y + (screen.height - h);
			if (x < screen.x)
				x = screen.x;
			if (y < screen.y)
				y = screen.y;
			// setLocation is called only when a coordinate actually changed.
			if ((x != bounds.x) || (y != bounds.y))
				this.setLocation(x, y);
		} else {
			if (x < 0)
				x = 0;
			if (y < 0)
				y = 0;
			if ((x != bounds.x) || (y != bounds.y))
				this.setLocation(x, y);
		}
	}

	/**
	 * Centres the frame on the parent's ILFrame, then calls checkOnscreen. Example: parent at x
	 * 100 with width 1000 and a frame 400 wide gives x = 100 + (1000 - 400) / 2 = 400. Does
	 * nothing if there is no parent view or parent frame.
	 */
	private void setupParentRelatedBounds() {
		if (null != parent) {
			ILFrame parentFrame = parent.getParentILFrame();
			if (null != parentFrame) {
				Rectangle bounds = this.getBounds();
				int x = bounds.x;
				int y = bounds.y;
				int w = bounds.width;
				int h = bounds.height;
				int px = parentFrame.getX();
				int py = parentFrame.getY();
				int pw = parentFrame.getWidth();
				int ph = parentFrame.getHeight();
				x = px + (pw - w) / 2;
				y = py + (ph - h) / 2;
				this.setLocation(x, y);
				checkOnscreen();
			}
		}
	}

	/**
	 * initMainPanel must run first. populateCommissionSchedulesComboBox, setNames and the listener
	 * setup use components that the panel builders create, such as jcbCommissionSchedule,
	 * payRepCombo and the company combos.
	 */
	private void initComponents() {
		this.setTitle(TITLE);
		this.setResizable(true);

		JPanel mainPanel = initMainPanel();
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(mainPanel, BorderLayout.CENTER);

		// add listeners
		this.addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				thisWindowClosing();
			} // windowClosing(WindowEvent e)
		// WindowListener
			});

		// updateAccounts runs before the combo's action listener is added, so selecting the
		// starting index does not reach accountComboAccountActionPerformed. The first list request
		// is sent directly by jbAccountGoActionPerformed instead.
		updateAccounts();
		npAccountCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// only events that carry modifiers trigger the action
				if (e.getModifiers() != 0) {
					accountComboAccountActionPerformed(e);
				}
			}
		});
		// Because the combo is editable, getSelectedItem can return typed text instead of an
		// ABCommissionInfo. getAccountNumber returns -1 in that case.
		npAccountCombo.setEditable(true);
		npAccountCombo.setRenderer(new AccountRenderer());
		// The company combos stay empty until a 4864 message reaches handleMessage.
		OEServerConnection.requestCompanyNames();
		// Loads the schedule names with nothing selected. Passing null skips the lookup for an
		// entry and leaves the use-schedule box alone.
		populateCommissionSchedulesComboBox(null);
		jbRemove.setEnabled(false);
		giveUpButtonGroup.add(giveUpAccountRadioButton);
		giveUpButtonGroup.add(nonGiveUpAccountRadioButton);
		// setNames dereferences components created inside the panel builders, so it has to follow
		// initMainPanel.
		setNames();
		
		View.changeFontStatic(getContentPane(), LAFSettings.getDialogFont());
	} // initComponents() 
	
	/**
	 * Gives each input a fixed component name that does not depend on the localised labels. It
	 * dereferences every named component, including the IAP box and the pay rep combo, which exist
	 * even when their features are off.
	 */
	private void setNames() {		
		npAccountCombo.getActf().setName("combobox.trading.account");
		jtfLongName.setName("textfield.account.number");
		jtfShortName.setName("textfield.short.name");
		jcbPrimaryCo.setName("combobox.company.name");
		jtfSecondaryAccountNumber.setName("textfield.secondary.account.number");
		jcbSecondaryCo.setName("combobox.secondary.company.name");
		
		accountTypeCheckBoxCash.setName("checkbox.account.type.cash");
		accountTypeCheckBoxDVP.setName("checkbox.account.type.dvp");
		accountTypeCheckBoxMargin.setName("checkbox.account.type.margin");
		accountTypeCheckBoxShort.setName("checkbox.account.type.short");
		accountTypeDefaultCash.setName("radiobutton.default.cash");
		accountTypeDefaultDVP.setName("radiobutton.default.dvp");
		accountTypeDefaultMargin.setName("radiobutton.default.margin");
		accountTypeDefaultShort.setName("radiobutton.default.short");
		discretionaryCheckBox.setName("checkbox.discretionary");
		solicitedTypeCheckBox.setName("checkbox.solicited");
		isDefaultAccountCheckbox.setName("checkbox.default.allocation.account");
		accountComboBox.setName("comboBox.position.account");
		useCommissionSchedule.setName("checkbox.use.commission.schedule");
		jcbCommissionSchedule.setName("combobox.commission.schedule");
		jbEditCommissionSchedule.setName("button.edit.commission.schedule");
		payRepCombo.setName("combobox.payrep");
		setAsIAPAccountCheckBox.setName("checkBox.set.as.iap.account");
		

		jbReset.setName("button.reset");
		jbApply.setName("button.apply");
		jbRemove.setName("button.remove");
		jbSave.setName("button.save");
		jbCancel.setName("button.cancel");
	}

	/**
	 * Fixed layout identifier returned for this frame.
	 */
	public String getLayoutID() {
		return "ALLOC_ICON"; //$NON-NLS-1$
	} // getLayoutID()

	/**
	 * Returns the account number of the selected trading account, or -1 when nothing is selected
	 * or the selection is typed text. Callers treat -1 as no account: jbAccountGoActionPerformed
	 * sends only for values above 0, and isNACSTradingAccount skips -1.
	 */
	public int getAccountNumber() {
		// find and return the selected Account Number
		int currentAccountNum = -1;
		// we get the selected item as an object, because if the combo is
		// editable, the object
		// returned is a String.
		Object obj = npAccountCombo.getSelectedItem();
		if (obj instanceof ABCommissionInfo) {
			try {
				currentAccountNum = ((ABCommissionInfo) obj).getAccountNumber();
			} catch (Exception e) {
				// we know it's a ABCommissionInfo so no need to handle this
			}
		}
		return currentAccountNum;
	} // getAccountNumber()

	/**
	 * Refills the trading-account combo from the commission map, reselects the account the parent
	 * view points to, then requests that account's allocation list.
	 */
	private void updateAccounts() {
		addAccounts();
		npAccountCombo.setData(npAccountCombo);
		setCurrentIndex();
		// Requests the account list and displays it.
		jbAccountGoActionPerformed();
	}

	/**
	 * Selects the combo row whose account number matches the parent view's current account, or row
	 * 0 when none matches. An empty combo is left untouched. Example: rows for accounts 7, 12 and
	 * 30 with parent account 12 select index 1, while parent account 99 selects index 0.
	 */
	public void setCurrentIndex() {
		int accounts = npAccountCombo.getItemCount();
		if (accounts > 0) {
			// obtain the selected account number from the reference message.
			OEMessage message = parent.getAccount();
			// default to 0 index, if account number not found
			int accountNum = ABCView.getAccountNumberFromMessage(message);
			int idx = 0;
			for (int i = 0; i < accounts; i++) {
				if (npAccountCombo.getAccountNumberAt(i) == accountNum) {
					idx = i;
					break;
				}
			}
			// set selected index
			npAccountCombo.setSelectedIndex(idx);
		}
	} // setCurrentIndex

	/**
	 * Collects only the entries flagged as trading accounts, holding the hash map's lock, and
	 * passes them to sortAndSetData. A null map gives the combo an empty list.
	 */
	private void addAccounts() {
		Vector<ABCommissionInfo> mCommVector = new Vector<ABCommissionInfo>();
		if (abCommissionMap != null && npAccountCombo != null) {
			synchronized (abCommissionMap.getHashMap()) {
				for (ABCommissionInfo abCommissionInfo : abCommissionMap
						.getValues()) {
					if (abCommissionInfo.getTradingAccount()) {
						mCommVector.add(abCommissionInfo);
					}
				}
			}
		}
		npAccountCombo.sortAndSetData(mCommVector);
	} // addAccounts()


	/**
	 * Only delegates to MainFrame. Normal closing goes through closeFrame, which hides the frame
	 * instead.
	 */
	public void dispose() {
		super.dispose();
	} // dispose()

	/**
	 * Cancel and the window close box both end here. The frame is hidden, not disposed, so its
	 * state survives.
	 */
	public void closeFrame() {
		setVisible(false);
	} // closeFrame()

	public void jbCloseActionPerformed() {
		closeFrame();
	} // jbCloseActionPerformed()

	void thisWindowClosing() {
		closeFrame();
	} // thisWindowClosing()

	/**
	 * Asks for the company names again and empties the table. The combos change only when the 4864
	 * message arrives.
	 */
	public void jbGetCompanyNames() {
		OEServerConnection.requestCompanyNames();
		clearAccountView();
	} // jbGetCompanyNames()

	/**
	 * Sends a 341 message with the trading account (field 60), the settings ID and the connection
	 * ID (field 51), but only when the account number is positive. The table is cleared either way
	 * and is refilled only when showList runs on a 338 message.
	 */
	public void jbAccountGoActionPerformed() {
		OEMessage accountList = OEMessageFactory
				.createOEMessage(341);
		int accountNumber = getAccountNumber();
		if (accountNumber > 0) {
			accountList
					.replaceField(new OEFieldLong(
							60,
							getAccountNumber()));
			accountList.replaceField(OESettingsData.getIDNum());
			accountList.replaceField(new OEFieldLong(
					51, OEServerConnection
							.getConnectionID()));
			OEServerConnection.sendMessage(accountList);
		}
		clearAccountView();
	} // jbAccountGoActionPerformed()

	/**
	 * Only "comboBoxChanged" commands count, compared without regard to case. Example: two events
	 * both stamped 1000 send one request, and a later event stamped 1005 sends another.
	 */
	protected void accountComboAccountActionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (command.compareToIgnoreCase("comboBoxChanged") == 0) { //$NON-NLS-1$
			// we ignore the double events and use a timeStamp to distinguish
			// them.
			long when = e.getWhen();
			if (accountSelectionChagedTimeStamp.get() < when) {
				accountSelectionChagedTimeStamp.set(when);
				System.out.println("comboBoxChanged - request info");
				requestAccountInfo();
			}
		}
	}

	/**
	 * Unlike jbAccountGoActionPerformed, this sends the 341 message without checking the account
	 * number. It also clears the table and resets the form first, so the form is blank before any
	 * reply arrives.
	 */
	private void requestAccountInfo() {
		OEMessage accountList = OEMessageFactory
				.createOEMessage(341);
		accountList.replaceField(new OEFieldLong(
				60,
				getAccountNumber()));
		accountList.replaceField(OESettingsData.getIDNum());
		accountList.replaceField(new OEFieldLong(
				51, OEServerConnection
						.getConnectionID()));
		clearAccountView();
		jbResetActionPerformed();
		OEServerConnection.sendMessage(accountList);
	}

	/**
	 * Create the main panel that is visible to the user.
	 */
	private JPanel initMainPanel() {
		// Every builder runs whatever the feature flags are, so all fields exist. isIAP only
		// decides whether the IAP panel is laid out. The IAP layout has two more row specs, which
		// moves the position, schedule, tab and button rows from 8, 10, 12 and 14 to 10, 12, 14
		// and 16.
		JPanel accountSelectionPanel = getAccountSelectionPanel();
		JPanel namesPanel = getNamePanels();
		JPanel accountTypePanel = getAccountSettingsPanel();
		JPanel iAPPanel = getIAPPanel();
		JPanel positionAccountPanel = getPositionAccountPanel();
		JPanel commissionSchedulePanel = getCommissionSchedulePanel();
		NTabbedPane commissionTabbedPane = getCommissionTabbedPane();
		JPanel buttonPanel = getButtonPanel();

		JPanel editPanel;
		// Row 2, the account table, is the only row that grows, so extra height goes to the table.
		// The odd rows are fixed gaps, and the button tray spans all three columns, the 5px
		// margins included.
		if (isIAP) {
			editPanel = new JPanel(
					new FormLayout(
							"5px, fill:default:grow, 5px", "5px, fill:default:grow, 8px, default, 2px, default, 2px, default, 2px, default, 2px, default, 10px, default, 0px, default"));
			editPanel.add(accountSelectionPanel, cell.xy(2, 2));
			editPanel.add(namesPanel, cell.xy(2, 4));
			editPanel.add(accountTypePanel, cell.xy(2, 6));
			editPanel.add(iAPPanel, cell.xy(2, 8));
			editPanel.add(positionAccountPanel, cell.xy(2, 10));
			editPanel.add(commissionSchedulePanel, cell.xy(2, 12));
			editPanel.add(commissionTabbedPane, cell.xy(2, 14));
			editPanel.add(buttonPanel, cell.xyw(1, 16, 3));
		} else {
			editPanel = new JPanel(
					new FormLayout(
							"5px, fill:default:grow, 5px", "5px, fill:default:grow, 8px, default, 2px, default, 2px, default, 2px, default, 10px, default, 0px, default"));
			editPanel.add(accountSelectionPanel, cell.xy(2, 2));
			editPanel.add(namesPanel, cell.xy(2, 4));
			editPanel.add(accountTypePanel, cell.xy(2, 6));
			editPanel.add(positionAccountPanel, cell.xy(2, 8));
			editPanel.add(commissionSchedulePanel, cell.xy(2, 10));
			editPanel.add(commissionTabbedPane, cell.xy(2, 12));
			editPanel.add(buttonPanel, cell.xyw(1, 14, 3));	
		}
		
		return editPanel;
	} // initMainPanel()

	/**
	 * Runs on every change of table selection. With no row selected it only disables Remove and
	 * shows the create note; the field contents are left as they are. With one row it clears the
	 * name, IAP, pay rep and give-up controls, then reloads everything from the row's names and
	 * the ABCommissionInfo found for the row's message. The name fields become read-only, so only
	 * the settings of an existing entry can be edited.
	 */
	protected void avListSelectionChange() {
		Collection<MessageTableRowAdaptor> rows = accountView
				.getSelectedRows();
		if (rows.size() == 0) {
			jbRemove.setEnabled(false);
			NoteLabel.setText(NOTE_CREATE_LABEL);
		} else if (rows.size() == 1) {
			MessageTableRowAdaptor message = accountView
					.getSelectedRow();
			if (message != null) {
				jbRemove.setEnabled(true);
				NoteLabel.setText(NOTE_MODIFY_LABEL);
				jtfLongName.setText(EMPTY_STRING);
				jtfShortName.setText(EMPTY_STRING);
				jtfSecondaryAccountNumber.setText(EMPTY_STRING);
				if (isIAP) {
					setAsIAPAccountCheckBox.setSelected(false);
				}
				if (enablePayRep && payRepCombo != null && payRepCombo.getItemCount() > 0) {
					payRepCombo.setSelectedIndex(0);
				}
				if (giveUpAccountFeature) {
					giveUpAccountRadioButton.setSelected(false);
					nonGiveUpAccountRadioButton.setSelected(true);
				}
				// 65345 and 65346 are the long name and display name that showList wrote into each
				// row message. The rest of the form is filled only when the long name is present.
				OEFieldString longName = (OEFieldString) message
						.findField(65345);
				OEFieldString shortName = (OEFieldString) message
						.findField(65346);
				if (longName != null) {
					String tmpstring = longName.getString();
					String tmpdisplay = EMPTY_STRING;
					if (shortName != null) {
						tmpdisplay = shortName.getString();
					}
					jtfLongName.setText(tmpstring);
					jtfLongName.setEditable(false);
					jtfShortName.setText(tmpdisplay);
					jtfShortName.setEditable(false);
					// set the commission defaults
					ABCommissionInfo commissionInfo = abCommissionMap
							.getCommissionInfo(message.getOrderMessage());
					// Each commission panel receives the settings for its own asset class from the
					// same commission entry.
					stockCommissions.setCommissionInfo(commissionInfo
							.getStockCommissions());
					optionCommissions.setCommissionInfo(commissionInfo
							.getOptionsCommissions());
					futuresCommissions.setCommissionInfo(commissionInfo
							.getFuturesCommissions());

					// set account defaults
					setAccountDefaults(message.getOrderMessage());

					setPositionAccountDefault(message.getOrderMessage());

					// setting solicited defaults
					setSolicitedDefaults(message.getOrderMessage());
					setDiscretionaryDefaults(message.getOrderMessage());
					// setting primary and secondary company names for
					// commission account
					setCompanyNames(message.getOrderMessage());
					// The schedule model is rebuilt before the entry's schedule is selected, so
					// schedules defined after the window opened are offered too.
					populateCommissionSchedulesComboBox(message
							.getOrderMessage());
					if (isIAP) {
						setIsIAPAccount(message.getOrderMessage());
					}
					if (enablePayRep) {
						setPayRepDefaults(message.getOrderMessage());
					}
					if (giveUpAccountFeature) {
						setGiveUpAccount(message.getOrderMessage());
					}
				}
			}
		}
	} // avListSelectionChange()

	/**
	 * Selects the linked position account when the entry holds a positive number. Otherwise it
	 * selects the NONE_STRING entry added in getPositionAccountPanel.
	 */
	private void setPositionAccountDefault(OEMessage message) {
		if (abCommissionMap != null) {
			ABCommissionInfo abCommissionInfo = abCommissionMap
					.getCommissionInfo(message);
			Integer accountNumberObj = abCommissionInfo
					.getPositionAccountNumber();
			if (accountNumberObj != null && accountNumberObj.intValue() > 0) {
				accountComboBox.setSelectedAccount(accountNumberObj.intValue());
			} else {
				accountComboBox.setSelectedAccount(OrderEntryStrings.NONE_STRING, OrderEntryStrings.NONE_STRING);
			}
		}
	}

	// called when selected account is changed
	private void setAccountDefaults(OEMessage message) {
		if (abCommissionMap != null) {
			ABCommissionInfo abCommissionInfo = abCommissionMap
					.getCommissionInfo(message);

			isDefaultAccountCheckbox.setSelected(abCommissionInfo
					.isDefaultAccount());

			// Supported types arrive as a list of codes: 1 Cash, 256 DVP, 2 Margin, 4 Short, the
			// same codes saveToMessage ORs into a mask. A null or empty list leaves all four boxes
			// checked.
			List<Integer> supportedTypes = abCommissionInfo
					.getSupportedAccountTypes();
			int defaultType = abCommissionInfo.getDefaultAccountType();

			JRadioButton defaultRadio = null;
			JRadioButton firstDefaultRadio = null;

			accountTypeCheckBoxCash.setSelected(true);
			accountTypeCheckBoxDVP.setSelected(true);
			accountTypeCheckBoxMargin.setSelected(true);
			accountTypeCheckBoxShort.setSelected(true);
			// Example: supported [2, 4] with default 4 checks Margin and Short and selects the
			// Short radio. With default 1, which is not in the list, the radio of the first listed
			// type, Margin, is selected. Codes outside the four are skipped.
			if (supportedTypes != null
					&& supportedTypes.size() > 0) {
				accountTypeCheckBoxCash.setSelected(false);
				accountTypeCheckBoxDVP.setSelected(false);
				accountTypeCheckBoxMargin.setSelected(false);
				accountTypeCheckBoxShort.setSelected(false);
				for (Integer atype : supportedTypes) {
					JCheckBox checkBox = null;
					JRadioButton radioButton = null;

					if (atype.intValue() == 1) {
						checkBox = accountTypeCheckBoxCash;
						radioButton = accountTypeDefaultCash;
					} else if (atype.intValue() == 256) {
						checkBox = accountTypeCheckBoxDVP;
						radioButton = accountTypeDefaultDVP;
					} else if (atype.intValue() == 2) {
						checkBox = accountTypeCheckBoxMargin;
						radioButton = accountTypeDefaultMargin;
					} else if (atype.intValue() == 4) {
						checkBox = accountTypeCheckBoxShort;
						radioButton = accountTypeDefaultShort;
					}
					if (checkBox != null) {
						checkBox.setSelected(true);
						if (defaultType == atype.intValue()) {
							defaultRadio = radioButton;
						}
					}
					if (firstDefaultRadio == null && radioButton != null) {
						firstDefaultRadio = radioButton;
					}
				} // for
			}
			// When no listed type gives a radio, neither variable is set, so the previously
			// selected default radio stays as it was.
			if (defaultRadio == null) {
				defaultRadio = firstDefaultRadio;
			}
			if (defaultRadio != null) {
				defaultRadio.setSelected(true);
			}
			// Brings each radio's enabled state in line with the boxes just set, and moves the
			// default away from a type that is now unchecked.
			updateAccountTypeStates();
		}
	} // setAccountDefaults

	/**
	 * Enables each default radio only while its type box is checked. If the selected default
	 * belongs to an unchecked type, the default moves to the first checked type in the order Cash,
	 * DVP, Margin, Short. Example: unchecking Cash while it is the default, with DVP unchecked and
	 * Margin checked, moves the default to Margin. With all four unchecked the disabled radio
	 * stays selected, and jbApplyActionPerformed then refuses to send.
	 */
	private void updateAccountTypeStates() {
		accountTypeDefaultCash.setEnabled(accountTypeCheckBoxCash.isSelected());
		accountTypeDefaultDVP.setEnabled(accountTypeCheckBoxDVP.isSelected());
		accountTypeDefaultMargin
				.setEnabled(accountTypeCheckBoxMargin.isSelected());
		accountTypeDefaultShort
				.setEnabled(accountTypeCheckBoxShort.isSelected());
		if (!accountTypeDefaultCash.isEnabled()
				&& accountTypeDefaultCash.isSelected()
				|| !accountTypeDefaultDVP.isEnabled()
				&& accountTypeDefaultDVP.isSelected()
				|| !accountTypeDefaultMargin.isEnabled()
				&& accountTypeDefaultMargin.isSelected()
				|| !accountTypeDefaultShort.isEnabled()
				&& accountTypeDefaultShort.isSelected()) {
			if (accountTypeCheckBoxCash.isSelected()) {
				accountTypeDefaultCash.setSelected(true);
			} else if (accountTypeCheckBoxDVP.isSelected()) {
				accountTypeDefaultDVP.setSelected(true);
			} else if (accountTypeCheckBoxMargin.isSelected()) {
				accountTypeDefaultMargin.setSelected(true);
			} else if (accountTypeCheckBoxShort.isSelected()) {
				accountTypeDefaultShort.setSelected(true);
			}
		}
	}

	/**
	 * Selects both company combos through new fields built from the entry, then puts the entry's
	 * secondary company number into the secondary account field.
	 */
	private void setCompanyNames(OEMessage message) {
		if (abCommissionMap != null) {
			ABCommissionInfo abCommissionInfo = abCommissionMap
					.getCommissionInfo(message);
			setPrimaryCompanyName(message);
			setSecondaryCompanyName(message);
			// saveToMessage writes this same text field back as field 550, the ID that showList
			// uses for this value in the table rows.
			String szCompany = abCommissionInfo.getSecondaryCompanyNumber();
			jtfSecondaryAccountNumber.setText(szCompany);
		}
	}

	/**
	 * Checking solicited clears discretionary through the item listener, so
	 * setDiscretionaryDefaults has to run after this, as it does in avListSelectionChange. If both
	 * flags were true, only discretionary would stay checked.
	 */
	private void setSolicitedDefaults(OEMessage message) {
		if (abCommissionMap != null) {
			ABCommissionInfo abCommissionInfo = abCommissionMap
					.getCommissionInfo(message);
			if (abCommissionInfo.getSolicitedType()) {
				solicitedTypeCheckBox.setSelected(true);
			} else {
				solicitedTypeCheckBox.setSelected(false);
			}
		}
	}

	/**
	 * Mirror of setSolicitedDefaults. Selecting discretionary here unchecks solicited through the
	 * item listener.
	 */
	private void setDiscretionaryDefaults(OEMessage message) {
		if (abCommissionMap != null) {
			ABCommissionInfo abCommissionInfo = abCommissionMap
					.getCommissionInfo(message);
			if (abCommissionInfo.getDiscretionaryType()) {
				discretionaryCheckBox.setSelected(true);
			} else {
				discretionaryCheckBox.setSelected(false);
			}
		}
	}

	/**
	 * Always replaces the model with the current names from the CommissionScheduleMap singleton
	 * and clears the selection. With a message it selects the entry's schedule by matching the
	 * schedule's id to a name, and sets the use box to match. Example: names [A, B] and id B
	 * select index 1 and check the box; a missing or unknown schedule leaves index -1 and the box
	 * unchecked.
	 */
	void populateCommissionSchedulesComboBox(OEMessage message) {
		jcbCommissionSchedule
				.setModel(new DefaultComboBoxModel<String>(CommissionScheduleMap
						.getInstance().getScheduleNames()));
		jcbCommissionSchedule.setSelectedIndex(-1);

		if (message != null && abCommissionMap != null) {
			ABCommissionInfo abCommissionInfo = abCommissionMap
					.getCommissionInfo(message);
			if (abCommissionInfo != null) {
				int selectedIndex = -1;
				CommissionSchedule commissionSchedule = abCommissionInfo
						.getSelectedCommissionSchedule();
				if (commissionSchedule != null) {
					String scheduleName = commissionSchedule.getId();
					// Exact, case-sensitive comparison of the combo's string items with the
					// schedule id. The first match wins.
					for (int i = 0; i < jcbCommissionSchedule.getItemCount(); i++) {
						if (jcbCommissionSchedule.getItemAt(i).equals(
								scheduleName)) {
							selectedIndex = i;
							break;
						}
					}
				}

				jcbCommissionSchedule.setSelectedIndex(selectedIndex);
				if (selectedIndex == -1) {
					useCommissionSchedule.setSelected(false);
				} else {
					useCommissionSchedule.setSelected(true);
				}
			}
		}
	}

	/**
	 * Create the panel to list all of the available allocation accounts.
	 */
	private JPanel getAccountSelectionPanel() {
		// The prototype text sets the combo's preferred width, so it does not resize with the
		// longest account name.
		npAccountCombo.setPrototypeDisplayValue("mmmmmmmmmmmmmmm");

		// The table allows a single selection, so getSelectedRows holds zero or one row. Both
		// avListSelectionChange and jbApplyActionPerformed branch on that size.
		accountView = new AccountView(parent.getFrameID());
		accountView.getTableView().setSelectionMode(
				ListSelectionModel.SINGLE_SELECTION);
		accountView.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				avListSelectionChange();
			}
		});

		JPanel topPanel = new JPanel();
		// The last column, 5px:grow, takes any extra width, which keeps the label and the combo at
		// the left.
		topPanel.setLayout(new FormLayout(
				"5px, default, 10px, default, 5px:grow", "default, 6px"));
		topPanel.add(new JLabel(TRADING_ACCOUNT_LABEL), cell.xy(2, 1));
		topPanel.add(npAccountCombo, cell.xy(4, 1));

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(topPanel, BorderLayout.NORTH);
		panel.add(accountView, BorderLayout.CENTER);

		return panel;
	}

	/**
	 * Position Account ComboBox
	 */
	private JPanel getPositionAccountPanel() {
		// Filled once from the server's account collection when the panel is built; nothing in
		// this class refreshes it.
		accountComboBox.setData(OEServerConnection.getAccountCollection()
				.getAccountList());
		// NONE_STRING is a plain string, so when it is selected the instanceof OEMessageAccount
		// test in saveToMessage fails and field 812 is left out.
		accountComboBox.insertItemAt(OrderEntryStrings.NONE_STRING, 0);
		accountComboBox.setRenderer(new AccountRenderer());
		accountComboBox.setSelectedAccount(OrderEntryStrings.NONE_STRING, OrderEntryStrings.NONE_STRING);
		accountComboBox.setPrototypeDisplayValue("mmmmmmmmmmmmmmmmmmmmmm");
		JPanel panel = new JPanel(new FormLayout(
				"5px, [80px, default], 10px, default:grow, 15px, default, 5px",
				"4px, default, 4px"));
		panel.add(new JLabel("Position Account"), cell.xy(2, 2));
		panel.add(accountComboBox, cell.xy(4, 2));
		panel.add(
				new JLabel(
						"(Trading account linked to Allocation Account for Leveling)"),
				cell.xy(6, 2));
		panel.setBorder(ViewDefaults
				.getTitleBorder("Position Account Information"));

		return panel;
	}

	/**
	 * Sets the commission's tabbed pane
	 */
	private NTabbedPane getCommissionTabbedPane() {
		// The tab titles come from the bundle. The panel objects stay the fields that
		// saveToMessage and avListSelectionChange use.
		JComponent firstTab = getCommissionPanel(stockCommissions);
		tabbedPane.addTab(TabOne, firstTab);

		JComponent secondTab = getCommissionPanel(optionCommissions);
		tabbedPane.addTab(TabTwo, secondTab);

		JComponent thirdTab = getCommissionPanel(futuresCommissions);
		tabbedPane.addTab(TabThree, thirdTab);

		tabbedPane.getSelectedComponent();
		tabbedPane.setAlignmentX(0.5F);
		return tabbedPane;
	}

	/**
	 * A 2 by 3 GridLayout fills row by row, so cents per share, flat fee and basis points form the
	 * top row, totals and misc the bottom row, and the last cell stays empty.
	 */
	private JComponent getCommissionPanel(AbstractAllocationCommissionPanel acPanel) {
		JPanel commissionPanel = new JPanel(new GridLayout(2, 3));
		commissionPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        commissionPanel.add(acPanel.getCentsPerSharePanel());
        commissionPanel.add(acPanel.getFlatFeePanel());
        commissionPanel.add(acPanel.getBasisPointsPanel());
        commissionPanel.add(acPanel.getTotalsPanel());
        commissionPanel.add(acPanel.getMiscPanel());
		return commissionPanel;
	}

	/**
	 * Create a panel consisting of the account types and settings
	 */
	private JPanel getAccountSettingsPanel() {
		// First initialize the check boxes
		initCheckBoxOrRadioButton(accountTypeCheckBoxCash);
		initCheckBoxOrRadioButton(accountTypeCheckBoxDVP);
		initCheckBoxOrRadioButton(accountTypeCheckBoxMargin);
		initCheckBoxOrRadioButton(accountTypeCheckBoxShort);
		initCheckBoxOrRadioButton(accountTypeDefaultCash);
		initCheckBoxOrRadioButton(accountTypeDefaultDVP);
		initCheckBoxOrRadioButton(accountTypeDefaultMargin);
		initCheckBoxOrRadioButton(accountTypeDefaultShort);

		// Create a button group for the radio buttons.
		ButtonGroup defaultGroup = accountTypeDefaultGroup;
		defaultGroup.add(accountTypeDefaultCash);
		defaultGroup.add(accountTypeDefaultDVP);
		defaultGroup.add(accountTypeDefaultMargin);
		defaultGroup.add(accountTypeDefaultShort);

		// The group starts with no radio selected. A default is chosen only by the user,
		// setAccountDefaults, jbResetActionPerformed or updateAccountTypeStates.
		accountTypeDefaultGroup.clearSelection();

		// An ActionListener fires only on clicks or doClick, not on setSelected. Code that sets
		// these boxes itself must call updateAccountTypeStates afterwards, as setAccountDefaults
		// and jbResetActionPerformed do.
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateAccountTypeStates();
			}
		};
		accountTypeCheckBoxCash.addActionListener(listener);
		accountTypeCheckBoxDVP.addActionListener(listener);
		accountTypeCheckBoxMargin.addActionListener(listener);
		accountTypeCheckBoxShort.addActionListener(listener);

		// Create a sub panel with the account types....
		JLabel acctTypeLabel = new JLabel(ACC_TYPES_LABEL);
		JLabel acctTypeDefaultLabel = new JLabel("Default Type");

		JPanel accountTypeHeaderPanel = new JPanel(new FormLayout(
				"default, 3dlu:grow, default, 2dlu:grow", "default"));
		accountTypeHeaderPanel.add(acctTypeLabel, cell.xy(1, 1));
		accountTypeHeaderPanel.add(acctTypeDefaultLabel, cell.xy(3, 1));

		// Column 2 holds the indented type names, column 4 the supported check boxes and column 6
		// the default radios, one type per odd row.
		JPanel accountTypePanel = new JPanel(new FormLayout(
				"5px, left:default, 2dlu, default, 25dlu, left:[80px,default]",
				"default, 2px, default, 2px, default, 2px, default, 2px, default"));
		accountTypePanel.add(accountTypeLabelCash, cell.xy(2, 1));
		accountTypePanel.add(accountTypeLabelDVP, cell.xy(2, 3));
		accountTypePanel.add(accountTypeLabelMargin, cell.xy(2, 5));
		accountTypePanel.add(accountTypeLabelShort, cell.xy(2, 7));
		accountTypePanel.add(accountTypeCheckBoxCash, cell.xy(4, 1));
		accountTypePanel.add(accountTypeCheckBoxDVP, cell.xy(4, 3));
		accountTypePanel.add(accountTypeCheckBoxMargin, cell.xy(4, 5));
		accountTypePanel.add(accountTypeCheckBoxShort, cell.xy(4, 7));
		accountTypePanel.add(accountTypeDefaultCash, cell.xy(6, 1));
		accountTypePanel.add(accountTypeDefaultDVP, cell.xy(6, 3));
		accountTypePanel.add(accountTypeDefaultMargin, cell.xy(6, 5));
		accountTypePanel.add(accountTypeDefaultShort, cell.xy(6, 7));

		// Now create the left panel
		JPanel leftPanel = new JPanel(new FormLayout(
				"fill:default:grow", "default, 5dlu, default"));
		leftPanel.add(accountTypeHeaderPanel, cell.xy(1, 1));
		leftPanel.add(accountTypePanel, cell.xy(1, 3));

		// Now add the solicited account type
		initCheckBoxOrRadioButton(isDefaultAccountCheckbox);
		initCheckBoxOrRadioButton(solicitedTypeCheckBox);
		initCheckBoxOrRadioButton(discretionaryCheckBox);
		initCheckBoxOrRadioButton(nonGiveUpAccountRadioButton);
		initCheckBoxOrRadioButton(giveUpAccountRadioButton);

		// Each listener reacts only to SELECTED, so unchecking one box never checks the other, and
		// both may be clear.
		solicitedTypeCheckBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				if (event.getStateChange() == ItemEvent.SELECTED)
					discretionaryCheckBox.setSelected(false);
			}
		});

		discretionaryCheckBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				if (event.getStateChange() == ItemEvent.SELECTED)
					solicitedTypeCheckBox.setSelected(false);
			}
		});
		
		JPanel rightTopPanel = new JPanel(new FormLayout("left:default, 15dlu:grow, left:default, 15dlu:grow, center:default", "default, 2px, default"));
		rightTopPanel.add(solicitedTypeCheckBox, cell.xy(1, 1));
		rightTopPanel.add(discretionaryCheckBox, cell.xy(1, 3));
		// Without the give-up feature, column 3 of this panel stays empty and the radios are never
		// laid out.
		if (giveUpAccountFeature) {
			rightTopPanel.add(nonGiveUpAccountRadioButton,
					cell.xy(3, 1));
			rightTopPanel.add(giveUpAccountRadioButton, cell.xy(3, 3));
		}
		
		// Created even when the pay rep feature is off, because setNames, avListSelectionChange
		// and jbResetActionPerformed use it. In that case it stays disabled and is never laid out.
		payRepCombo = new NJComboBox<OEField>();
		payRepCombo.setPrototypeDisplayValue("mmmmmmmmmmmm"); //$NON-NLS-1$
		payRepCombo.setEnabled(false);

		// Send a request for pay rep combo.
		JPanel payRepPanel = null;
		if (enablePayRep) {// only request pay reps and show the drop down
							// when the pay rep feature is enabled
			payRepCombo.setEnabled(true);
			// When a 1292 message arrives, handleMessage replaces this combo's model.
			sendPayRepRequest();
			// display the panel only if the feature is enabled.
			JLabel payRepLabel = new JLabel(PAY_REP_LABEL);
			payRepPanel = new JPanel(new FormLayout(
					"left:default, 5dlu, left:default", "default, 2px, default"));
			payRepPanel.add(payRepLabel, cell.xy(1, 1));
			payRepPanel.add(payRepCombo, cell.xy(1, 3));
		}
		
		// ...and the right panel
		JPanel rightPanel = new JPanel(new FormLayout("fill:default:grow",
				"default, 8dlu, default, 6dlu, default"));
		// "L,C" places the default-account box at the left of its cell, centred vertically.
		rightPanel.add(isDefaultAccountCheckbox, cell.xy(1, 1, "L,C"));
		rightPanel.add(rightTopPanel, cell.xy(1, 3));
		if (null != payRepPanel) {
			rightPanel.add(payRepPanel, cell.xy(1, 5));
		}
		// assemble the entire thing.
		JPanel panel = new JPanel(
				new FormLayout("5px, fill:default, 15dlu:grow, fill:default:grow, 5px",
						"4px, fill:default:grow, 4px:grow"));
		panel.add(leftPanel, cell.xy(2, 2));
		panel.add(rightPanel, cell.xy(4, 2));
		panel.setBorder(ViewDefaults.getTitleBorder(SETTINGS_BORDER));
		// No type box is checked yet at build time, so all four default radios start disabled
		// until the form is reset or an entry is loaded.
		updateAccountTypeStates();
		return panel;
	} // getAccountSettingsPanel()

	/**
	 * A single IAP check box with a titled border. initMainPanel decides whether it is shown.
	 */
	private JPanel getIAPPanel() {
		setAsIAPAccountCheckBox = new JCheckBox(SET_IAP_ACCOUNT_LABEL);
		initCheckBoxOrRadioButton(setAsIAPAccountCheckBox);
		JPanel panel = new JPanel(new FormLayout(
				"5px, left:default:grow, 5px", "4px, default, 4px"));
		panel.add(setAsIAPAccountCheckBox, cell.xy(2, 2));

		panel.setBorder(ViewDefaults.getTitleBorder(IAP_SETTINGS_BORDER));

		return panel;
	}

	/**
	 * Commission Schedule panel
	 */

	private JPanel getCommissionSchedulePanel() {
		// The schedule combo and the edit button start disabled. The combo has no items yet;
		// initComponents fills it through populateCommissionSchedulesComboBox.
		useCommissionSchedule = new JCheckBox(USE_COMMISSION_LABEL);
		useCommissionSchedule.setSelected(false);
		initCheckBoxOrRadioButton(useCommissionSchedule);
		jcbCommissionSchedule = new JComboBox<String>();
		jcbCommissionSchedule.setEnabled(false);
		jcbCommissionSchedule.setPrototypeDisplayValue("mmmmmmmmmmmmmmm");
		if (jcbCommissionSchedule.getItemCount() > 0) {
			jcbCommissionSchedule.setSelectedIndex(0);
		}
		jbEditCommissionSchedule = new JButton(EDIT_LABEL);
		jbEditCommissionSchedule.setEnabled(false);

		// setSelected fires item events too, so populateCommissionSchedulesComboBox and
		// jbResetActionPerformed also enable or disable the combo and button through this
		// listener.
		useCommissionSchedule.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				if (event.getStateChange() == ItemEvent.DESELECTED) {
					jcbCommissionSchedule.setEnabled(false);
					jbEditCommissionSchedule.setEnabled(false);
				} else if (event.getStateChange() == ItemEvent.SELECTED) {
					jcbCommissionSchedule.setEnabled(true);
					jbEditCommissionSchedule.setEnabled(true);
				}
			}
		});
		// Remembers the chosen schedule, opens the schedule dialog, rebuilds the name list and
		// selects the remembered item again. On a non-editable JComboBox, setSelectedItem with an
		// item that is no longer listed leaves the selection empty.
		jbEditCommissionSchedule.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Object selectedSchedule = jcbCommissionSchedule
						.getSelectedItem();
				DefineCommissionSchedulesDialog dialog = new DefineCommissionSchedulesDialog(
						getJFrame());
				dialog.setVisible(true);
				populateCommissionSchedulesComboBox(null);
				jcbCommissionSchedule.setSelectedItem(selectedSchedule);
				dialog.requestFocus();
			}
		});

		JPanel panel = new JPanel(new FormLayout(
				"5px, default, 10px, default, 20px, default, 5px:grow",
				"4px, default, 4px"));
		panel.setBorder(ViewDefaults.getTitleBorder(COMMISSION_SCHEDULE_BORDER));
		panel.add(useCommissionSchedule, cell.xy(2, 2));
		panel.add(jcbCommissionSchedule, cell.xy(4, 2));
		panel.add(jbEditCommissionSchedule, cell.xy(6, 2));
		return panel;
	}

	/**
	 * Create the primary and secondary account names panels.
	 */
	private JPanel getNamePanels() {
		// Primary and secondary name panels side by side, with a 5px strut between them.
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(getPrimaryNamePanel());
		panel.add(Box.createHorizontalStrut(5));
		panel.add(getSecondaryNamePanel());

		return panel;
	}

	/**
	 * Create the Primary Account Name panel.
	 */
	private JPanel getPrimaryNamePanel() {
		JLabel longLBL = new JLabel(ACCOUNT_NAME);
		JLabel shortLBL = new JLabel(SHORT_NAME);
		JLabel companyLBL = new JLabel(COMPANY_NAME);

		// Built from whatever companysVector holds at build time. Later 4864 messages replace the
		// model.
		jcbPrimaryCo = new JComboBox<OEField>();
		jcbPrimaryCo.setModel(new DefaultComboBoxModel<OEField>(
				companysVector.toArray(new OEField[companysVector.size()])));
		jcbPrimaryCo.setPrototypeDisplayValue("mmmmmmmmmmmmm");
		jtfLongName.setColumns(15);
		jtfShortName.setColumns(15);

		JPanel panel = new JPanel(new FormLayout(
				"5px, default, 5px:grow, default, 5px",
				"3px, default, 1px, default, 1px, default, 4px"));
		panel.add(longLBL, cell.xy(2, 2));
		panel.add(jtfLongName, cell.xy(4, 2));
		panel.add(shortLBL, cell.xy(2, 4));
		panel.add(jtfShortName, cell.xy(4, 4));
		panel.add(companyLBL, cell.xy(2, 6));
		panel.add(jcbPrimaryCo, cell.xy(4, 6));
		panel.setBorder(ViewDefaults.getTitleBorder(PRIMARY_BORDER));

		return panel;
	}

	/**
	 * Create the Secondary Account Name panel.
	 */
	private JPanel getSecondaryNamePanel() {
		JLabel companyLBL = new JLabel(COMPANY_NAME);

		JLabel numberLBL = new JLabel(ACCOUNT_NAME);

		jcbSecondaryCo = new JComboBox<OEField>();
		jcbSecondaryCo.setModel(new DefaultComboBoxModel<OEField>(companysVector
				.toArray(new OEField[companysVector.size()])));
		jcbSecondaryCo.setPrototypeDisplayValue("mmmmmmmmmmmmm");
		jtfSecondaryAccountNumber.setColumns(15);

		JPanel panel = new JPanel(new FormLayout(
				"5px, default, 5px:grow, default, 5px",
				"3px, default, 1px, default, 4px"));

		panel.add(numberLBL, cell.xy(2, 2));
		panel.add(jtfSecondaryAccountNumber, cell.xy(4, 2));
		panel.add(companyLBL, cell.xy(2, 4));
		panel.add(jcbSecondaryCo, cell.xy(4, 4));

		panel.setBorder(ViewDefaults.getTitleBorder(SECONDARY_BORDER));

		return panel;
	}

	/**
	 * Create the final button panel and note area at the bottom of the dialog
	 */
	private TexturedTrayPanel getButtonPanel() {
		// Tray order is Reset, Apply, Remove, Save, Cancel, followed by the note label.
		jbReset.setMaximumSize(defaultButtonSize);
		jbApply.setMaximumSize(defaultButtonSize);
		jbRemove.setMaximumSize(defaultButtonSize);
		jbSave.setMaximumSize(defaultButtonSize);
		jbCancel.setMaximumSize(defaultButtonSize);

		TexturedTrayPanel newPanel = new TexturedTrayPanel();
		newPanel.setLayout(new FlowLayout(FlowLayout.CENTER));

		newPanel.add(jbReset);
		newPanel.add(jbApply);
		newPanel.add(jbRemove);
		newPanel.add(jbSave);
		newPanel.add(jbCancel);
		newPanel.add(NoteLabel);

		// Now add the listeners
		jbRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jbRemoveActionPerformed();
			} // actionPerformed(ActionEvent e)
		}); // add ActionListener to jbRemove
		// Save and Apply share jbApplyActionPerformed. The flag decides whether the frame may
		// close after the send.
		jbSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jbApplyActionPerformed(true);
			} // actionPerformed(ActionEvent e)
		}); // add ActionListener to jbSave
		jbCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jbCloseActionPerformed();
			} // actionPerformed(ActionEvent e)
		}); // add ActionListener to jbCancel
		jbApply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jbApplyActionPerformed(false);
			} // actionPerformed(ActionEvent e)
		}); // add ActionListener to jbApply
		jbReset.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jbResetActionPerformed();
			} // actionPerformed(ActionEvent e)
		}); // add ActionListener to jbReset

		return newPanel;
	}

	/**
	 * For each selected row it builds a 256 message with the connection ID (51), the trading
	 * account (60), the row's long name as field 24 and its display name as field 145, the IDs
	 * that create and modify also use. It shows the NACS notice when it applies, then sends. Rows
	 * without an order message are skipped, and the list is requested again at the end.
	 */
	public void jbRemoveActionPerformed() {
		Collection<MessageTableRowAdaptor> rows = accountView
				.getSelectedRows();
		for (MessageTableRowAdaptor rowAdaptor : rows) {
			// Create a brand new OE Message
			OEMessage removeMessage = OEMessageFactory
					.createOEMessage(256);
			removeMessage.replaceField(new OEFieldLong(
					51, OEServerConnection
							.getConnectionID()));
			removeMessage.replaceField(new OEFieldLong(
					60,
					getAccountNumber()));

			// Now find the old message related with this entry.
			OEMessage rowMessage = rowAdaptor.getOrderMessage();
			if (null != rowMessage) {
				showNACSWarningIfApplicable();
				OEFieldString nameField = (OEFieldString) rowMessage
						.findField(65345);
				String value = nameField.getString();
				removeMessage.addField(new OEFieldString(
						24, value));

				nameField = (OEFieldString) rowMessage
						.findField(65346);
				value = nameField.getString();
				removeMessage.addField(new OEFieldString(
						145, value));

				OEServerConnection.sendMessage(removeMessage);
			}
		}
		jbAccountGoActionPerformed();
	}

	/**
	 * Asks for the pay reps of the user's company: a 1292 message with the company ID in field
	 * 495.
	 */
	private void sendPayRepRequest() {
		OEMessage payRepMessage = null;
		payRepMessage = OEMessageFactory
				.createOEMessage(1292);
		payRepMessage.setLong(495,
				UserDataImpl.getCompanyId());
		OEServerConnection.sendMessage(payRepMessage);
	}

	/**
	 * With no table row selected it creates an entry (255); otherwise it modifies the selected one
	 * (369). Both need a non-empty trimmed long name. With an empty long name nothing is sent and
	 * the frame stays open for Apply, while Save still closes it.
	 */
	public void jbApplyActionPerformed(boolean closeAction) {
		// Check to make sure at least one account type is checked
		if (!accountTypeCheckBoxCash.isSelected()
				&& !accountTypeCheckBoxDVP.isSelected()
				&& !accountTypeCheckBoxMargin.isSelected()
				&& !accountTypeCheckBoxShort.isSelected()) {
			JOptionPane.showMessageDialog(
					SwingUtilities
							.windowForComponent(accountTypeCheckBoxCash),
					"You must select at least one Account Type",
					"Account Type Missing", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// no we are certain an account type is selected and we can proceed.
		OEMessage addMessage = null;
		String longName = jtfLongName.getText().trim();
		String shortName = jtfShortName.getText().trim();
		int accountNum = getAccountNumber();
		boolean doSend = false;
		boolean doClose = closeAction;
		Collection<MessageTableRowAdaptor> rows = accountView
				.getSelectedRows();
		// Under single selection, an empty selection means create mode and anything else means
		// modify mode.
		if (rows.size() == 0) {
			// If there is nothing selected -> add a new allocation
			// account
			if (longName.length() > 0) {
				// Validate the Short Name
				if (shortName.length() == 0) {
					// An empty short name takes the long name on create. Example: long "Fund A"
					// with a blank short name sends "Fund A" as the short name.
					shortName = longName;
				}
				addMessage = OEMessageFactory
						.createOEMessage(255);
				doSend = sendAddThisEntry(longName, shortName, accountNum);
				if (!doSend) {
					doClose = false;
				}
			}
		} else {
			// If there is one selected -> modify the account already
			// selected
			if (longName.length() > 0) {
				// For Save, a failed modify check cancels the close. For Apply, closeAction is
				// already false, so no close can follow anyway.
				if (!closeAction) {
					addMessage = OEMessageFactory
							.createOEMessage(369);
					doSend = sendModifyThisEntry(longName, shortName,
							accountNum, true);
				} else {
					addMessage = OEMessageFactory
							.createOEMessage(369);
					doSend = sendModifyThisEntry(longName, shortName,
							accountNum, false);
					if (!doSend) {
						doClose = false;
					}
				}
			}
		}

		// Shared fields are added after the mode-specific check. The long name (24) and the
		// trading account (60) replace any existing value, while the connection ID (51) and the
		// short name (145) are appended, then saveToMessage adds the settings. If any commission
		// panel fails to write, nothing is sent and the frame stays open. After a send the form is
		// reset and the list requested again before any reply comes back.
		if (addMessage != null && doSend) {
			// Add the addition fields for account (i.e, non-commission field)
			showNACSWarningIfApplicable();
			addMessage.replaceField(new OEFieldString(
					24, longName));
			addMessage.replaceField(new OEFieldLong(
					60, accountNum));
			addMessage.addField(new OEFieldLong(51,
					OEServerConnection.getConnectionID()));
			addMessage.addField(new OEFieldString(
					145, shortName));
			// return if error occurs in adding the fields.
			if (saveToMessage(addMessage) && doSend) {
				// if everything is fine, send the message
				OEServerConnection.sendMessage(addMessage);
				// reset the form for new account
				jbResetActionPerformed();
				// refresh account list
				jbAccountGoActionPerformed();
			} else {
				doClose = false;
			}
		}
		// Closes only for Save, and only when no check or write step cleared doClose.
		if (closeAction && doClose) {// should close now
			jbCloseActionPerformed();
		}
	}

	/**
	 * Refuses a create when the trading account already has an entry with the same long and short
	 * names, ignoring case, or when containsKey finds an entry whose display name equals the typed
	 * short name. Either refusal shows the formatted message, empties and focuses the short name
	 * field, and returns false so the caller neither sends nor closes. With no commission map both
	 * checks are skipped.
	 */
	private boolean sendAddThisEntry(String lName, String sName, int accountNum) {
		if (abCommissionMap != null) {
			if (containsAllocationKey(lName, sName, accountNum)) {
				Object[] args = { lName, sName };
				String errorString = MessageFormat.format(ACCOUNT_ALREADY_EXISTS, args);
				JOptionPane.showMessageDialog(getFrame(), errorString);
				// put the cursor in short Name (that must be modified }
				jtfShortName.setText("");
				jtfShortName.requestFocus();
				return false;
			}
			// The second check compares only the short name with display names, so it also catches
			// a short name used under a different long name.
			if (containsKey(65346)) {
				Object[] args = { lName, sName };
				String errorString = MessageFormat.format(DUPLICATE_SHORT_NAME, args);
				JOptionPane.showMessageDialog(getFrame(), errorString);
				// put the cursor in short Name (that must be modified }
				jtfShortName.setText("");
				jtfShortName.requestFocus();
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Only informs the user: the dialog offers no choice, and the send goes on once it is
	 * dismissed.
	 */
	private void showNACSWarningIfApplicable() {
		
		if (isNACSTradingAccount()) {
			JOptionPane.showMessageDialog(
					getFrame(), 
					NACS_WARNING, 
					WARNING, 
					JOptionPane.WARNING_MESSAGE);
		}
			
	}
	
	private boolean isNACSTradingAccount() {
		return isNACSTradingAccount(getAccountNumber());
	} 
	
	/**
	 * -1 means nothing selected. An account the collection does not know, or an exception from
	 * isTypeNACS, counts as not NACS.
	 */
	public static boolean isNACSTradingAccount(int accountNum) {

		boolean isNACS = false;
		if (accountNum != -1) {
			OEMessageAccount account = OEServerConnection
					.getAccountCollection().getAccount(accountNum);
			if (account != null) {
				try {
					isNACS = account.isTypeNACS();
				} catch (Exception e) {
					// we know for sure that this is a OEMessageAccount
				}
			}
		}
		return isNACS;
	}

	/**
	 * Compares the raw, untrimmed short-name text (or the trimmed long name when it is blank),
	 * case-sensitively, against the field chosen by
	 * fieldID, across the allocation accounts of the selected trading account. Only 65345 (long
	 * name) and 65346 (display name) are handled; any other ID compares against the empty string.
	 */
	private boolean containsKey(int fieldID) {
		boolean bKey = false;
		String shortName = jtfShortName.getText();
		// Mirrors the create path's fallback from a blank short name to the long name.
		if (shortName.trim().length() == 0) {
			shortName = jtfLongName.getText().trim();
		}
		synchronized (abCommissionMap.getHashMap()) {
			for (ABCommissionInfo abCommissionInfo : abCommissionMap.getValues()) {
				// Compares only allocation entries, never trading accounts, that hasAccount links
				// to the selected trading account. The first match ends the loop.
				if (!abCommissionInfo.getTradingAccount()) {
					if (abCommissionInfo.hasAccount(getAccountNumber())) {
						String value = EMPTY_STRING;
						switch (fieldID) {
							case 65345 :
								value = abCommissionInfo.getLongName();
								break;
							case 65346 :
								value = abCommissionInfo.getDisplayName();
								break;
						}
						if (value.equals(shortName)) {
							bKey = true;
							break;
						}
					}
				}
			}
		}
		return bKey;
	} // containsKey

	/**
	 * A modify goes ahead only if an entry with the same long and short names, ignoring case,
	 * already exists under the trading account. Otherwise it reports that the name cannot change.
	 * With no commission map it reports that the accounts could not be loaded.
	 */
	private boolean sendModifyThisEntry(String lName, String sName,
			int accountNum, boolean confirm) {
		boolean doSend = false;
		if (abCommissionMap != null) {
			if (containsAllocationKey(lName, sName, accountNum)) {
				doSend = true;
			} else {
				JOptionPane.showMessageDialog(getFrame(),
						CANNOT_CHANGE_ACCOUNT_NAME);
			}
		} else {
			JOptionPane.showMessageDialog(getFrame(), CANNOT_LOAD_ACCOUNTS);
		}
		return doSend;
	}// sendModifyThisEntry

	// just check name
	// Within the selected tradingAccount
	public boolean containsAllocationKey(String longName, String shortName,
			int accountNum) {
		boolean bKey = false;
		// Matches on getAccountNumber equality, while containsKey and showList use hasAccount.
		// Entries with a null long name never match. Example: a stored "Fund A" / "FA" matches
		// "fund a" / "fa" typed by the user.
		synchronized (abCommissionMap.getHashMap()) {
			for (ABCommissionInfo abCommissionInfo : abCommissionMap.getValues()) {
				if (abCommissionInfo != null
						&& !abCommissionInfo.getTradingAccount()
						&& abCommissionInfo.getAccountNumber() == accountNum
						&& abCommissionInfo.getLongName() != null
						&& abCommissionInfo.getLongName().equalsIgnoreCase(
								longName)
						&& abCommissionInfo.getDisplayName().equalsIgnoreCase(
								shortName)) {
					bKey = true;
					break;
				}
			}
		}
		return bKey;
	}// containsAllocationKey

	/**
	 * If a row was selected, clearing the selection fires avListSelectionChange, which disables
	 * Remove and shows the create note. Afterwards the form is in create mode: names editable, all
	 * four types supported with Cash as the default, commission panels reset and the schedule off.
	 * Feature-gated controls are reset only when their feature is on.
	 */
	protected void jbResetActionPerformed() {
		accountView.getTableView().clearSelection();
		jtfLongName.setText(EMPTY_STRING);
		jtfLongName.setEditable(true);
		jtfShortName.setText(EMPTY_STRING);
		jtfShortName.setEditable(true);
		// Index 0 is the blank field placed in front of the names by a 4864 message. The step is
		// skipped while no company list has arrived.
		if (!companysVector.isEmpty()) {
			jcbPrimaryCo.setSelectedIndex(0);
			jcbSecondaryCo.setSelectedIndex(0);
		}
		jtfSecondaryAccountNumber.setText(EMPTY_STRING);
		isDefaultAccountCheckbox.setSelected(false);
		// all the discretionary field.
		discretionaryCheckBox.setSelected(false);
		solicitedTypeCheckBox.setSelected(false);
		accountTypeCheckBoxCash.setSelected(true);
		accountTypeCheckBoxDVP.setSelected(true);

		accountTypeCheckBoxMargin.setSelected(true);
		accountTypeCheckBoxShort.setSelected(true);
		accountTypeDefaultCash.setSelected(true);
		discretionaryCheckBox.setSelected(false);
		solicitedTypeCheckBox.setSelected(false);
		stockCommissions.resetTabPane();
		optionCommissions.resetTabPane();
		futuresCommissions.resetTabPane();
		// Unchecking the box disables the schedule combo and edit button through its item
		// listener. The combo's selection is left as it is.
		useCommissionSchedule.setSelected(false);
		if (isIAP) {
			setAsIAPAccountCheckBox.setSelected(false);
		}
		if (enablePayRep && payRepCombo.getItemCount() > 0) {
			payRepCombo.setSelectedIndex(0);
		}
		if (giveUpAccountFeature) {
			nonGiveUpAccountRadioButton.setSelected(true);
		}
		updateAccountTypeStates();
	} // jbResetActionPerformed()

	/**
	 * OEMessage handler. Handles allocation account responses, pay rep
	 * replies and company names.
	 */
	public void handleMessage(OEMessageReceivedEvent e) {
		// Dispatches on the message ID. Each case below touches only the state named in it.
		OEMessage message = e.getMessage();
		int type = message.getID();
		switch (type) {
			// 72: updates the name shown on the parent's account nodes.
			case 72 :
				updateAccountMessage(message);
				break;
			// 337: drops the entry from the shared map, clears the table and resets the form. The
			// table is not refilled here.
			case 337 :
				clearAccountView();
				if (abCommissionMap != null) {
					abCommissionMap.removeAccount(message);
				}
				jbResetActionPerformed();// This line finished the
				// remove
				break;
			// 338: rebuilds the table from the commission map.
			case 338 :
				showList();
				break;
			// 369: a field 73 marks a failed change and is reported; without it nothing happens.
			case 369 :
				OEField oeField = message.findField(73);
				if (oeField != null) // There was an error.
				{
					displayUpdateError(message);
				}
				break;
			// 1292: the pay reps from the 1293 fields are sorted with StringComparator, then a
			// field with ID 0 and an empty string goes first. Example: reps R2 and R1 become
			// [blank, R1, R2].
			case 1292 : {
				List<OEField> payRepsList = new ArrayList<OEField>();
				payRepsList.addAll(message
						.findFieldsVector(1293));
				// Sort the pay reps list
				Collections.sort(payRepsList, new StringComparator());

				OEFieldString blank = new OEFieldString(
						0, EMPTY_STRING);
				payRepsList.add(0, blank);
				payRepCombo.setModel(new DefaultComboBoxModel<OEField>(
						payRepsList.toArray(new OEField[payRepsList.size()])));
			}
				break;
			// 4864: appends a blank company field, then the received names, and rebuilds both
			// company combos from the whole collection.
			case 4864 :
				// Loading the combolist for all companies
				companysVector.add(new OEFieldString(
						4353, EMPTY_STRING));
				companysVector.addAll(message
						.findFieldsVector(4353));
				jcbPrimaryCo
						.setModel(new DefaultComboBoxModel<OEField>(companysVector
								.toArray(new OEField[companysVector.size()])));
				jcbSecondaryCo
						.setModel(new DefaultComboBoxModel<OEField>(companysVector
								.toArray(new OEField[companysVector.size()])));
				break;
			// Other message types are only logged.
			default :
				StringOut
						.println("ABEditAllocationAccounts -- handleMessage() Unknown message type!"); //$NON-NLS-1$
				break;
		}
	} // handleMessage(OEMessageReceivedEvent e)

	/**
	 * Uses the reply's long name (field 24) to keep the parent's account nodes in step. The
	 * account number comes from this frame's combo, not from the message. Only the first node with
	 * that number is changed.
	 */
	void updateAccountMessage(OEMessage message) {
		int acctNum = getAccountNumber();
		OEFieldString account = (OEFieldString) message
				.findField(24);
		String lName = account.getString();
		List<AccountNode> accountNodes = parent.getAccountModel().getSelectedAccounts();
		OEFieldBoolean isDefaultAccount = (OEFieldBoolean)message.findField(374);
		// When the reply carries the default flag 374 as true, that node's field 14104 gets the
		// name. Otherwise 14104 is cleared only if it holds this same name, so a name set for
		// another entry stays.
		if (null != isDefaultAccount && isDefaultAccount.getBoolean()) {
			for (AccountNode accountNode : accountNodes){
				if (accountNode.getAccountNumber() == acctNum){
					accountNode.getMessage().setString(14104, lName);
					break;
				}
			} 
		}
		else {
			/* First verify if this position has old name to kill it */
			for (AccountNode accountNode : accountNodes){
				if (accountNode.getAccountNumber() == acctNum){
					if (null != lName && lName.equals(accountNode.getMessage().getString(14104))){
						accountNode.getMessage().setString(14104, EMPTY_STRING);
					}
					break;
				}
			}
		}
	} // updateAccountMessage(OEMessage message)

	/**
	 * Builds the error text from the reply's long name (24), its short name (145) and the account
	 * number in field 60, or -1 when that field is not a long field.
	 */
	private void displayUpdateError(OEMessage message) {
		OEFieldString account = (OEFieldString) message
				.findField(24);
		String lName = account.getString();
		account = (OEFieldString) message
				.findField(145);
		String sName = account.getString();
		int accountNum = -1;
		OEField field = message.findField(60);
		if (field instanceof OEFieldLong) {
			accountNum = ((OEFieldLong) field).getInteger();
		}
		// MessageFormat formats the Integer with grouping, so account 12345 appears as 12,345 in
		// an English locale.
		Object[] args = { accountNum, lName, sName };
		String errorString = MessageFormat.format(ERROR_CHANGING_ACCOUNT, args);
		JOptionPane.showMessageDialog(getFrame(), errorString);
	} // displayUpdateError(OEMessage message)

	// Lists the allocation accounts of the selected trading account
	private void showList() {
		// Resets first, so the reload starts with no selection and in create mode. Each allocation
		// entry linked to the selected trading account becomes a type 75 row with display name
		// 65346, long name 65345, secondary company number 550 and ref node 285, and the table is
		// sorted again afterwards.
		clearAccountView();
		jbResetActionPerformed();
		synchronized (abCommissionMap.getHashMap()) {
			for (ABCommissionInfo abCommissionInfo : abCommissionMap.getValues()) {
				if (!abCommissionInfo.getTradingAccount()) {
					if (abCommissionInfo.hasAccount(getAccountNumber())) {
						OEMessage nameMessage = OEMessageFactory
								.createOEMessage(75);
						nameMessage
								.addField(new OEFieldStringIgnoreCase(
										65346,
										abCommissionInfo.getDisplayName()));
						nameMessage
								.addField(new OEFieldStringIgnoreCase(
										65345,
										abCommissionInfo.getLongName()));
						nameMessage
								.addField(new OEFieldStringIgnoreCase(
										550,
										abCommissionInfo
												.getSecondaryCompanyNumber()));
						nameMessage
								.addField(new OEFieldStringIgnoreCase(
										285,
										abCommissionInfo.getRefNode()));
						accountView.writeMessage(nameMessage);
					}
				}
			}
		}
		accountView.resortColumn();
	} // showList()

	/**
	 * @param addMessage
	 * @return false if a commission panel could not be written to the message
	 */
	private boolean saveToMessage(OEMessage addMessage) {
		// Supported types are ORed into field 87. The default is the code of the selected radio,
		// checked in the order Cash, DVP, Margin, Short, or 0 when none is selected. Example: Cash
		// and Short checked with Short as default give field 87 = 5 and field 373 = 4.
		int supportedAccountTypes = 0;
		int defaultAccountType = 0;
		if (accountTypeCheckBoxCash.isSelected()) {
			supportedAccountTypes |= 1;
		}
		if (accountTypeCheckBoxDVP.isSelected()) {
			supportedAccountTypes |= 0x100;
		}
		if (accountTypeCheckBoxMargin.isSelected()) {
			supportedAccountTypes |= 2;
		}
		if (accountTypeCheckBoxShort.isSelected()) {
			supportedAccountTypes |= 4;
		}
		if (accountTypeDefaultCash.isSelected()) {
			defaultAccountType = 1;
		} else if (accountTypeDefaultDVP.isSelected()) {
			defaultAccountType = 256;
		} else if (accountTypeDefaultMargin.isSelected()) {
			defaultAccountType = 2;
		} else if (accountTypeDefaultShort.isSelected()) {
			defaultAccountType = 4;
		}
		addMessage
				.addField(new OEFieldLong(
						87,
						supportedAccountTypes));
		addMessage.addField(new OEFieldLong(373,
				defaultAccountType));
		// add Default Account
		if (isDefaultAccountCheckbox.isSelected()) {
			addMessage.addField(new OEFieldLong(
					374, 1));
		}
		// add Solicited or Discretionary type
		if (solicitedTypeCheckBox.isSelected()) {
			addMessage.addField(new OEFieldLong(127, 8));
		} else {
			addMessage.addField(new OEFieldBoolean(
					65344, false));
		}
		// Discretionary is always sent, true or false, as field 507.
		addMessage.addField(new OEFieldBoolean(507,
				discretionaryCheckBox.isSelected()));
		addMessage.addField(new OEFieldString(
				550,
				jtfSecondaryAccountNumber.getText()));
		addMessage.addField(new OEFieldString(
				557, getPrimaryCompanyName()));
		addMessage.addField(new OEFieldString(
				561, getSecondaryCompanyName()));
		// Schedule name field 676 is added only when the use box is checked and a name is
		// selected.
		if (useCommissionSchedule.isSelected()) {
			String scheduleName = (String) jcbCommissionSchedule
					.getSelectedItem();
			if (scheduleName != null) {
				addMessage.addField(new OEFieldString(
						676, scheduleName));
			}
		}

		// Field 812 is added only when a real position account, not the NONE_STRING entry, is
		// selected.
		Object obj = accountComboBox.getSelectedItem();
		if (obj instanceof OEMessageAccount) {
			try {
				int accountNumber = ((OEMessageAccount) obj).getAccountNumber();
				addMessage.addField(new OEFieldLong(
						812, accountNumber));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// If no item is selected, toString throws; the exception is caught and field 1249 is sent
		// with an empty string.
		if (enablePayRep) {
			String payRep = EMPTY_STRING;
			try {
				payRep = payRepCombo.getSelectedItem().toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			addMessage.addField(new OEFieldString(1249,
					payRep));
		}
		
		// Give-up field 1291 and IAP field 1248 are each written, true or false, only when their
		// feature is on.
		if (giveUpAccountFeature) {
			boolean giveUp = giveUpAccountRadioButton.isSelected();
			addMessage.addField(new OEFieldBoolean(
					1291, giveUp));
		}

		if (isIAP) {
			if (setAsIAPAccountCheckBox.isSelected()) {
				addMessage
						.addField(new OEFieldBoolean(
								1248,
								true));
			} else {
				addMessage
						.addField(new OEFieldBoolean(
								1248,
								false));
			}
		}

		// All three panels write their fields before the results are combined, so a failure in
		// stocks does not stop options and futures from adding theirs.
		boolean rVal1 = stockCommissions.createOEMessageFromDialog(addMessage);
		boolean rVal2 = optionCommissions
				.createOEMessageFromDialog(addMessage);
		boolean rVal3 = futuresCommissions
				.createOEMessageFromDialog(addMessage);
		return (rVal1 && rVal2 && rVal3);
	} // saveToMessage(OEMessage addMessage)

	/**
	 * Does nothing until getAccountSelectionPanel has created the table.
	 */
	public void clearAccountView() {
		if (accountView != null) {
			accountView.clear();
		}
	} // clearAccountView()

	/**
	 * Returns the selected company field's string, or an empty string when nothing is selected or
	 * the item is not an OEFieldString.
	 */
	private String getPrimaryCompanyName() {
		String sName = EMPTY_STRING;
		Object obj = jcbPrimaryCo.getSelectedItem();
		if (obj instanceof OEFieldString) {
			OEFieldString sField = (OEFieldString) obj;
			sName = sField.getString();
		}
		return sName;
	} // getPrimaryCompanyName()

	/**
	 * Builds a 4353 field, the ID used for company-name items, holding the entry's primary company
	 * and passes it to setSelectedItem. Without a map it passes a field holding an empty string.
	 */
	private void setPrimaryCompanyName(OEMessage message) {
		OEFieldString sField = new OEFieldString(
				4353, EMPTY_STRING);
		if (abCommissionMap != null) {
			ABCommissionInfo abCommissionInfo = abCommissionMap
					.getCommissionInfo(message);
			sField = new OEFieldString(4353,
					abCommissionInfo.getPrimaryCompany());
		}
		jcbPrimaryCo.setSelectedItem(sField);
	} // setPrimaryCompanyName

	private String getSecondaryCompanyName() {
		String sName = EMPTY_STRING;
		Object obj = jcbSecondaryCo.getSelectedItem();
		if (obj instanceof OEFieldString) {
			OEFieldString sField = (OEFieldString) obj;
			sName = sField.getString();
		}
		return sName;
	} // getSecondaryCompanyName()

	/**
	 * Same as setPrimaryCompanyName, but for the secondary company combo and the entry's secondary
	 * company name.
	 */
	private void setSecondaryCompanyName(OEMessage message) {
		OEFieldString sField = new OEFieldString(
				4353, EMPTY_STRING);
		if (abCommissionMap != null) {
			ABCommissionInfo abCommissionInfo = abCommissionMap
					.getCommissionInfo(message);
			sField = new OEFieldString(4353,
					abCommissionInfo.getSecondaryCompanyName());
		}
		jcbSecondaryCo.setSelectedItem(sField);
	}

	/**
	 * A null stored pay rep leaves the combo where avListSelectionChange put it, at index 0. A
	 * stored rep for which hasDefaultPayRep is true selects the first item whose text equals it,
	 * and keeps the current selection if none does. A non-null value for which hasDefaultPayRep is
	 * false selects index 0.
	 */
	private void setPayRepDefaults(OEMessage message) {
		if (abCommissionMap != null) {
			// get the default payRep from CommissionInfo.
			ABCommissionInfo abCommissionInfo = abCommissionMap
					.getCommissionInfo(message);
			String defPayRep = abCommissionInfo.getDefaultPayRep();

			if (defPayRep != null) {
				if (abCommissionInfo.hasDefaultPayRep()) {
					// select the item from combo list, if present
					for (int i = 0; i < payRepCombo.getItemCount(); i++) {
						if (defPayRep.equals(payRepCombo.getItemAt(i)
								.toString())) {
							payRepCombo.setSelectedIndex(i);
							break;
						}
					}
				} else if (payRepCombo.getItemCount() > 0) { // select first if
					// present
					payRepCombo.setSelectedIndex(0);
				}
			}
		}
	}

	/**
	 * Sets the IAP box from the entry's flag. Called only when isIAP is true.
	 */
	private void setIsIAPAccount(OEMessage message) {
		if (abCommissionMap != null) {
			ABCommissionInfo abCommissionInfo = abCommissionMap
					.getCommissionInfo(message);
			if (abCommissionInfo.isIAPAccount()) {
				setAsIAPAccountCheckBox.setSelected(true);
			} else {
				setAsIAPAccountCheckBox.setSelected(false);
			}
		}
	}

	/**
	 * Selects the give-up or non-give-up radio from the entry's flag. The shared button group
	 * deselects the other one.
	 */
	private void setGiveUpAccount(OEMessage message) {
		if (abCommissionMap != null) {
			ABCommissionInfo abCommissionInfo = abCommissionMap
					.getCommissionInfo(message);
			if (abCommissionInfo.isGiveUpAccount()) {
				giveUpAccountRadioButton.setSelected(true);
			} else {
				nonGiveUpAccountRadioButton.setSelected(true);
			}
		}
	}

	/**
	 * A text field whose document filters each insertion. Text that fails the pattern as a whole
	 * is dropped, nothing is inserted at offset 31 or beyond, and a lone space at the start is
	 * refused. Example: typing at offset 30 gives 31 characters, and typing at offset 31 is
	 * ignored.
	 */
	private static class LengthLimitedRegularExpressionJTextField extends
			JTextField {
		private static final long serialVersionUID = 3350536262899348157L;

		protected final int length;

		protected final Pattern pattern;

		LengthLimitedRegularExpressionJTextField(int length,
				String regularExpression) {
			this.length = length;
			pattern = Pattern.compile(regularExpression);
		}

		/**
		 * JTextField calls this while it is being constructed, before length and pattern are
		 * assigned. The document therefore reads them through the outer instance at insert time
		 * instead of copying them.
		 */
		protected Document createDefaultModel() {
			return new LengthLimitedRegularExpressionDocument();
		}

		class LengthLimitedRegularExpressionDocument extends PlainDocument {
			private static final long serialVersionUID = -5054724107081506546L;

			public void insertString(int offset, String text,
					AttributeSet attributes) throws BadLocationException {

				// matches tests the whole inserted chunk, so one bad character rejects an entire
				// paste. setText inserts through this method too, so text loaded by code is
				// filtered as well.
				Matcher matcher = pattern.matcher(text);
				if ((offset >= length) || !matcher.matches()) {
					return;
				}
				// A single space inserted at offset 0 is refused, which stops a typed space at the
				// very start of the field, even when the field already holds text.
				if ((offset <= 0) && text.equals(" ")) {
					return;
				}
				super.insertString(offset, text, attributes);
			} // insertString(int offset, String text, AttributeSet attributes)
		} // LengthLimitedRegularExpressionDocument DEFINITION
	} // LengthLimitedRegularExpressionJTextField DEFINITION

	/**
	 * Removes the margin and border so the check boxes and radio buttons fit tightly into their
	 * FormLayout cells.
	 */
	private void initCheckBoxOrRadioButton(AbstractButton button) {
		button.setMargin(new Insets(0,0,0,0));
		button.setBorder(BorderFactory.createEmptyBorder());
	}
}
