/*
 * Provides a non-modal Swing dialog in which administrators and superusers create and edit
 * order-entry users. A user list sits on the left and six tabs on the right cover identity,
 * accounts, destinations, limits, strategies with IOG, and settings. Data arrives asynchronously.
 * The constructor and initComponents send requests through OEServerConnection, and handleMessage
 * receives the replies: it chains the service list, each service's info, strategy groups and
 * company names, and passes user info to updateComponents on the Swing thread. updateComponents
 * decodes a 64-bit flag word and many numbered fields into the widgets, and sendNewUser rebuilds
 * them into one data-change message. Between those two steps, per-service destination and limit
 * choices are stored on the shared service messages as tilde-separated strings.
 */
package com.rentazo.fa.view.oe;

import com.google.common.collect.Sets;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.oe.OEDestLimit;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAccountsList;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldNumFields;
import com.rentazo.fa.data.oe.OEFieldStrategyGroup;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldStringList;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.resources.lang.OEEditUsersDialogBundle;
import com.rentazo.fa.view.DNDListener;
import com.rentazo.fa.view.NAllowEmptyDecimalFormat;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.autocomplete.AutoCompleteList;
import com.rentazo.fa.view.autocomplete.ObjectDictionary;
import com.rentazo.fa.view.common.ui.NTextField;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.helpers.AccountDNDList;
import com.rentazo.fa.view.oe.helpers.OEFieldStringJComboBox;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.oe.renderers.AllAccountRenderer;
import com.rentazo.fa.view.oe.renderers.OEFieldStringRenderer;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

import net.miginfocom.swing.MigLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.wonderly.awt.Packer;

/**
 * One object drives the whole dialog. It listens to its own New User, Apply and Close buttons,
 * handles server replies in handleMessage, is registered on each limits table model, and receives
 * AccountDNDList drag-and-drop callbacks through DNDListener.
 */
@SuppressWarnings("serial")
public final class OEEditUsersDialog extends NDialog implements ActionListener, OEMessageReceivedHandler<OEMessageReceivedEvent>, TableModelListener, DNDListener {

    /**
     * Shared application bundle. It supplies the Apply and Close labels and the Stock, Index and
     * Future tab titles; theStringBundle below holds the dialog's own texts.
     */
    private static ResourceHandler mainStringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    private static final ResourceHandler theStringBundle = Resource.getResource(OEEditUsersDialogBundle.class);

    /**
     * These labels are also the action commands. A JButton reports its text as its command unless
     * another is set, and actionPerformed compares the command against these same constants, so
     * button text and constant must stay identical.
     */
    private static final String APPLY_STRING = mainStringBundle.getString("Apply_Str");
    private static final String CANCEL_STRING = mainStringBundle.getString("OEAEU_Close");
    private static final String USER_LIST_TITLE = theStringBundle.getString("OEEUD_UserTitle");
    private static final String NEW_USER_STRING = theStringBundle.getString("OEEUD_NewUser");
    private JButton applyButton = new JButton(APPLY_STRING);
    private JButton cancelButton = new JButton(CANCEL_STRING);
    private JButton newUserButton = new JButton(NEW_USER_STRING);
    private static final String NOTES_TITLE = theStringBundle.getString("OEAAU_Notes");
    private static final String AVAILABLE_ACCOUNTS = theStringBundle.getString("OEAAU_AvailAccount");
    private static final String TO_DISABLE_ACCT_MSG = theStringBundle.getString("OEAAU_ToDisableAccount");
    private static final String CONFIRM_CHANGES = theStringBundle.getString("OEEUD_ConfirmChanges");
    private static final String SAVE_CHANGES = theStringBundle.getString("OEEUD_SaveChanges");
    /**
     * Separator for the packed lists the dialog reads and writes: a service name followed by its
     * destinations, the assigned account names, the service names and the limit entries. Writers
     * put a tilde after each item, e.g. "SVC~A~B~". parseField uses StringTokenizer, which skips
     * the empty token after the last tilde.
     */
    private static final String TILDE = "~";
    private Font dialogFont10 = LAFSettings.getDialogFont();
    private JPanel jpUserInfo = new JPanel();
    private final JLabel jlName = new JLabel(theStringBundle.getString("OEAAU_Name"));
    private final JLabel jlLoginName = new JLabel(theStringBundle.getString("OEAAU_LoginName"));
    private final JLabel jlPassword = new JLabel(theStringBundle.getString("OEAAU_Password"));
    private final JCheckBox jcbForcePassword = new JCheckBox(theStringBundle.getString("OEAAU_ForcePassword"));
    private final JCheckBox jcbResetPassword = new JCheckBox(theStringBundle.getString("OEAAU_ForcePasswordReset"));
    private final JLabel jlCompany = new JLabel(theStringBundle.getString("OEAAU_Company"));
    private NTextField jtfName = new NTextField();
    private NTextField jtfLoginName = new NTextField();
    private JPasswordField jtfPassword = new JPasswordField();
    private OEFieldStringJComboBox jcbCompany = new OEFieldStringJComboBox();
    private NTextField jtfEmail = new NTextField();
    private NTextField jtfPhone = new NTextField();
    private JScrollPane jspAddress = new JScrollPane();
    private JTextPane jtpAddress = new JTextPane();
    private JLabel jlLastLoginTime = new JLabel();
    private JScrollPane jspNotes = new JScrollPane();
    private JEditorPane jtpNotes = new JTextPane();
    private JPanel jpTradeLimit = new JPanel();
    /**
     * Limit fields accept empty text, and empty means the limit is left unset. sendNewUser then
     * adds no field for it and deletes the matching field from currentUser.
     */
    private NumberField jtfMaxShares = new NumberField(new NAllowEmptyDecimalFormat());
    private NumberField jtfMaxPerTrade = new NumberField(new NAllowEmptyDecimalFormat());
    private NumberField jtfMaxPerOptTrade = new NumberField(new NAllowEmptyDecimalFormat());
    private NumberField jtfMaxOptShares = new NumberField(new NAllowEmptyDecimalFormat());
    private NumberField jtfMaxOptNotation = new NumberField(new NAllowEmptyDecimalFormat());
    private NumberField jtfMaxOptSpreadContracts = new NumberField(new NAllowEmptyDecimalFormat());
    private NumberField jtfMaxSpreadPerOptTrade = new NumberField(new NAllowEmptyDecimalFormat());
    private NumberField jtfMaxPerOptSpreadNotional = new NumberField(new NAllowEmptyDecimalFormat());
    private NumberField jtfIndexMaxPerOptTrade = new NumberField(new NAllowEmptyDecimalFormat());
    private NumberField jtfIndexMaxOptShares = new NumberField(new NAllowEmptyDecimalFormat());
    private NumberField jtfIndexMaxOptNotation = new NumberField(new NAllowEmptyDecimalFormat());
    private NumberField jtfIndexMaxOptSpreadContracts = new NumberField(new NAllowEmptyDecimalFormat());
    private NumberField jtfIndexMaxSpreadPerOptTrade = new NumberField(new NAllowEmptyDecimalFormat());
    private NumberField jtfIndexMaxPerOptSpreadNotional = new NumberField(new NAllowEmptyDecimalFormat());
    private NumberField jtfFutureMaxPerOptTrade = new NumberField(new NAllowEmptyDecimalFormat());
    private NumberField jtfFutureMaxOptShares = new NumberField(new NAllowEmptyDecimalFormat());
    private NumberField jtfFutureMaxOptNotation = new NumberField(new NAllowEmptyDecimalFormat());
    private NumberField jtfFutureMaxOptSpreadContracts = new NumberField(new NAllowEmptyDecimalFormat());
    private NumberField jtfFutureMaxSpreadPerOptTrade = new NumberField(new NAllowEmptyDecimalFormat());
    private NumberField jtfFutureMaxPerOptSpreadNotional = new NumberField(new NAllowEmptyDecimalFormat());
    /**
     * Destinations offered by the service chosen in jcbServices. Its selection model toggles rows
     * on click, and serviceListener writes the selection back onto that service message.
     */
    private JList jlServices = new JList<>();
    /**
     * jcbServices drives the Destinations tab and jcbServices2 the destination limits table. Both
     * get models over the same services vector, and sendNewUser pairs their items by index, so
     * they must list the same services in the same order.
     */
    private JComboBox jcbServices = new JComboBox<>();
    private JComboBox jcbServices2 = new JComboBox<>();
    private OEFieldStringJComboBox jcbStrategyGroups = new OEFieldStringJComboBox();
    private JScrollPane jspAccountScroll = new JScrollPane();
    /**
     * Accounts assigned to the user. It is created in the constructor with this dialog as its
     * DNDListener, so drops arrive at addItemsToDestination.
     */
    private final AccountDNDList jlAssignedAccounts;
    private JScrollPane jspAccountListScroll = new JScrollPane();
    private final AccountDNDList jlAvailableAccounts;
    private JButton jbGetAccount = new JButton();
    private JButton jbEditAccount = new JButton();
    /**
     * Most of these check boxes are created by the panel builders that addComponents calls, not at
     * declaration, so they are null until then. updateComponents null-checks some and dereferences
     * others directly, which relies on addComponents having run first.
     */
    private JCheckBox jcbIsSupervisor;
    private JCheckBox jcbIsSuperUser;
    private JCheckBox jcbIsMasterUser;
    private JCheckBox jcbDisableUser;
    private JCheckBox jcbForceVerify;
    private JCheckBox jcbAllowSellnoPosition;
    private JCheckBox jcbCantTrade;
    private JCheckBox jcbRetailECNFee;
    private JCheckBox jcbInstitutionECNFee;
    private JCheckBox jcbAdministrator;
    private JCheckBox jcbAllowAllocationEdit;
    private JCheckBox jcbAllowLiquidityView;
    private JCheckBox jcbCanTradeStrategy;
    private JCheckBox jcbReceiveStrategies;
    private JCheckBox jcbAllowEditCommission;
    private JCheckBox jcbLiquidNetUser;
    private JCheckBox jcbDefaultAllHazyAccounts;
    private JCheckBox jcbSendHazyUserNames;
    private JCheckBox jcbAllowRestrictionOverride;
    private JCheckBox jcbForceShortVerify;
    private JCheckBox jcbSubAllocData;
    private JCheckBox jcbAllowEditPosition;
    private JCheckBox jcbAllowEditDoneAway;
    private JCheckBox jcbAllowEditPL;
    private JLabel jlCurrentAccountsLabel = new JLabel(theStringBundle.getString("OEAAU_CurrentAccount"));
    private JCheckBox jcbCanClearDoneaway;
    private JCheckBox jcbForceAllocation;
    private JCheckBox jcbDisableAllocationOrderComplete;
    private JCheckBox jcbAllowAllocationNoCommission;
    private JCheckBox jcbAllAllocationAccounts;
    private JCheckBox jcbForceBunchUniqueDest;
    private JCheckBox jcbForceBunchUniqueID;
    private JCheckBox jcbForceBunchUniquePrimeBroker;
    private JCheckBox jcbAllowAllocationAvePriceOverride;
    private JCheckBox jcbBuildAccountTreeView;
    private JCheckBox jcbBuySellLongOptions;
    private JCheckBox jcbSellCoveredOptions;
    private JCheckBox jcbSellNakedOptions;
    private JCheckBox jcbViewAllOrderFlow;
    private JCheckBox jcbViewStrategyChildren;
    private JCheckBox jcbDisableEncryption;
    private JCheckBox jcbDisableAllocateBunch;
    private JCheckBox jcbTargetDeskReport;
    private JCheckBox jcbAllowOrderMoving;
    private JCheckBox jcbSubscribeToLiveAccountInfo;
    private JCheckBox jcbApproveOMSRequests;
    private JCheckBox jcbDisableShorting;
    private JButton jbSelectHazyAccounts = new JButton();
    private JCheckBox jcbAllowIOG = new JCheckBox();
    private JRadioButton jcbIOGFee = new JRadioButton();
    private JRadioButton jcbIOGCentsPerShareFee = new JRadioButton();
    private NumberField jtfIOGFlatFee = new NumberField();
    private NumberField jtfIOGCentPerShareFee = new NumberField();
    private NumberField jtfAccountSubscriptionLimit = new NumberField();
    private JPanel jpDestLimitsPanel = new JPanel();
    /**
     * Rows of the destination limits table, one per destination of the service in jcbServices2.
     * addDestLimitsToTable rebuilds the rows, the table model edits them in place, and
     * createDestLimitsFieldData serializes them back onto the service.
     */
    private Vector<OEDestLimit> zdestLimits = new Vector<>();
    private Logger log = LoggerFactory.getLogger("oe.account.users");
    private OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;
    /**
     * Service messages from the 6656 replies, used as the model source of both service combos.
     * Unsaved choices are kept on these messages, the destination string as field 5926 and the
     * limits string as field 5967, so switching services in a combo keeps them until save.
     */
    private final Vector<OEMessage> services = new Vector<>();
    /**
     * The user being edited. Null means a new user: sendNewUser then adds field 5952 set to 1,
     * starts from a zero flag word and requires a typed password. updateComponents sets it from
     * the message it loads.
     */
    private OEMessage currentUser = null;
    /**
     * Login-name field used to request user info when only the name is known, as when a plain
     * String entry of the user list is double-clicked.
     */
    private OEFieldString currentUserID = null;
    private Vector<OEField> companys = new Vector<>();
    private Vector<OEField> strategyGroups = new Vector<>();
    /**
     * Read through isEditUser in the 6656 branch. While it is false, the service replies reselect
     * the first service and refill the destination list.
     */
    private boolean editUser = false;
    /**
     * Holds flag bit 524288, which has no check box. updateComponents loads it, the Hazy account
     * dialog sets it according to whether any account was chosen, and sendNewUser writes it back.
     */
    private boolean allowHazyAccess = false;
    /**
     * Holds the six tabs; setEnableTabs switches them on or off together.
     */
    private NTabbedPane setupTabbedPane = new NTabbedPane();
    private List<TabView> tabViews = new ArrayList<TabView>();
    /**
     * Unsaved-changes flag. setDirty also switches the Apply button, so the two stay in step.
     */
    private boolean bDirty = false;
    /**
     * Dirty-marking listeners shared by many widgets. They must exist before the panel builders
     * run, because the builders register them.
     */
    private transient KeyAdapter kaSetDirty;
    private transient ActionListener alSetDirty;
    private transient MouseMotionListener mmlSetDirty;
    /**
     * Listener instances are kept in fields so that uninstallListeners can remove exactly the
     * objects installListeners added; installListeners creates new ones on each call.
     */
    private MouseAdapter maAddAccountToAssignedList;
    private MouseAdapter maAddAccountToAvailableList;
    private ActionListener alSelectHazyAccounts;
    private ActionListener alEditAccount;
    private ActionListener alGetAccount;
    private ActionListener alServices;
    private ActionListener alServices2;
    // The IOG and window-closing handlers are attached once, however many users are loaded
    private boolean initListenersAdded = false;
    private JScrollPane usersScrollPane = new JScrollPane();
    private AutoCompleteList jlUsers;
    /**
     * Kept in a field so that updateComponents can enable or disable the whole editor in one
     * ViewUtil call.
     */
    private JPanel optionsPanel = new JPanel();
    private OEMessageAccount account = null;
    /**
     * Static, so it is shared by all open instances of this dialog. setParentDestList fills it
     * from a service message that passes the check in parseDestinations, and parseFieldNoDups
     * merges it into each destination list it builds.
     */
    private static ArrayList<String> parentDestList = new ArrayList<>();
    /**
     * Guards userList, which both server-message handling and the Swing list code touch. Being
     * reentrant, it lets createUsersPanel hold the lock while refreshList locks it again on the
     * same thread.
     */
    private final Lock userListLock = new ReentrantLock();
    /**
     * Sorted dictionary behind the auto-complete user list. It holds plain String names from the
     * initial load and OEFieldString login fields added by data-change messages; toString and
     * UserComparator2 accept both kinds.
     */
    private ObjectDictionary userList = new ObjectDictionary(new UserComparator2()) {

        @Override
        protected String toString(Object obj) {
            if (obj instanceof OEFieldString) {
                return ((OEFieldString) obj).getDisplayString();
            } else {
                return obj.toString();
            }
        }

    };

    /**
     * Set by the first addNotify so that its body runs once per dialog.
     */
    private boolean mShown = false;
    /**
     * Service names still awaited after the 6912 reply. Each 6656 reply removes its own name, and
     * an empty vector marks the set as complete.
     */
    private Vector<OEField> serviceIds = new Vector<>();
    /**
     * Count of 6656 replies received and count expected. Reaching the expected count also
     * completes the set, which covers a reply whose name fails to match serviceIds.
     */
    private AtomicInteger servicesIndex = new AtomicInteger(0);
    private AtomicInteger servicesCount = new AtomicInteger(0);
    /**
     * Name of the first service reply received. When a loaded user's destination field names a
     * service not in services, updateComponents compares that name with this one, ignoring case,
     * to set canEdit.
     */
    private String origServiceName = null;
    /**
     * When false, setDirty forces the clean state so Apply stays disabled, and the Apply action
     * shows a refusal instead of saving.
     */
    private boolean canEdit = true;

    /**
     * Opens the dialog without an account filter.
     */
    public OEEditUsersDialog(Container parent) {
        this(parent, null);
    }

    /**
     * Builds, sizes and shows the dialog before returning. Because it is non-modal the caller
     * continues while replies to the requests sent here still arrive. A non-null account makes
     * initComponents also ask for that account's users, and the 14090 reply trims the user list to
     * them.
     */
    public OEEditUsersDialog(Container parent, OEMessageAccount account) {
        super(parent, theStringBundle.getString("OEEUD_Title"), false);

        setResizable(true);
        this.account = account;

        // Java requires final fields to be assigned on every constructor path, including the early
        // return below, so both lists are created before the permission check.
        jlAssignedAccounts = new AccountDNDList(this);
        jlAvailableAccounts = new AccountDNDList(this);

        // Only administrators and superusers get a built dialog. For anyone else the constructor
        // returns before adding components, and setVisible is not reached.
        boolean superuser = OEServerConnection.getConnectedMessage().isSuperuser();
        boolean administrator = OEServerConnection.getConnectedMessage().isAdministrator();

        if (!administrator && !superuser) {
            StringOut.println("Attention: attempt to access dialog without permisions");
            return;
        }

        // Created before addComponents because the panel builders register these listeners. AWT
        // silently ignores a null listener, so building first would leave edits unable to mark the
        // form dirty.
        kaSetDirty = new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                setDirty(true);
            }

        };

        alSetDirty = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                setDirty(true);
            }

        };

        // Only drags count as edits. Dragging an account between the two lists marks the form
        // dirty, while plain mouse movement does not.
        mmlSetDirty = new MouseMotionListener() {

            @Override
            public void mouseDragged(MouseEvent e) {
                setDirty(true);
            }

            @Override
            public void mouseMoved(MouseEvent e) {
            }

        };

        // Order matters here. addComponents creates the check boxes that initComponents reads.
        // uninstallListeners before the first install removes nothing, since Swing ignores removal
        // of null listeners. requestServiceInfo starts the reply chain handled in handleMessage:
        // services, then each service's info, then strategy groups, then company names.
        try {
            addComponents();
            uninstallListeners();
            initComponents();
            OEServerConnection.requestServiceInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Apply starts disabled and is turned on by setDirty(true) at the first edit.
        enableApplyButton(false);

        newUserButton.addActionListener(this);
        applyButton.addActionListener(this);
        cancelButton.addActionListener(this);

        // The group makes the flat-fee and cents-per-share choices exclusive, matching the single
        // fee bit that sendNewUser writes.
        ButtonGroup bg = new ButtonGroup();
        bg.add(jcbIOGFee);
        bg.add(jcbIOGCentsPerShareFee);
        // pack computes the natural size, and 50 pixels of height are then added on top of it.
        pack();
        Dimension dim = getSize();
        setSize(dim.width, dim.height + 50);
        setDefaultLocation(parent);
        setVisible(true);
    } // OEEditUsersDialog()

    /**
     * Users go on the left and the tabbed editor on the right. A resize weight of 0.16 gives the
     * user list 16% of any extra width.
     */
    protected void addComponents() {
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        mainPanel.setPreferredSize(new Dimension(ScaleUtil.deriveSize(800), ScaleUtil.deriveSize(500)));
        mainPanel.setMinimumSize(new Dimension(ScaleUtil.deriveSize(600), ScaleUtil.deriveSize(200)));

        JPanel usersPanel = createUsersPanel();
        JPanel optionsPanel = createOptionsPanel();
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, usersPanel, optionsPanel);
        splitPane.setOneTouchExpandable(true);
        splitPane.setContinuousLayout(true);
        splitPane.setResizeWeight(0.16);
        mainPanel.add(splitPane);

        getContentPane().add(mainPanel, BorderLayout.CENTER);
    }

    /**
     * Builds the user list and loads it, under userListLock, with the sorted login names from the
     * server connection, then shows them through refreshList.
     */
    protected JPanel createUsersPanel() {
        JPanel usersPanel = new JPanel();
        usersPanel.setLayout(new BorderLayout());
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BorderLayout());
        buttonPanel.add(newUserButton);
        usersPanel.setPreferredSize(new Dimension(ScaleUtil.deriveSize(200), ScaleUtil.deriveSize(400)));
        usersPanel.setMinimumSize(new Dimension(ScaleUtil.deriveSize(100), ScaleUtil.deriveSize(200)));
        jlUsers = new AutoCompleteList(userList.toArray(), new UserComparator2());
        jlUsers.setDictionary(userList);
        jlUsers.setVisible(true);
        jlUsers.setFont(LAFSettings.getDefaultFont());
        jlUsers.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jlUsers.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                jlUsersMouseClicked(e);
            }

        });

        jlUsers.setCellRenderer(new UserRenderer());
        jlUsers.setToolTipText(USER_LIST_TITLE);
        usersScrollPane.setBorder(ViewDefaults.getTitleBorder(USER_LIST_TITLE));
        usersScrollPane.setVisible(true);
        usersScrollPane.getViewport().add(jlUsers);
        usersPanel.add(usersScrollPane, BorderLayout.CENTER);
        usersPanel.add(buttonPanel, BorderLayout.SOUTH);

        userListLock.lock();
        userList.clear();
        String[] uList = OEServerConnectionImpl.getUserNamesList();

        // Arrays.sort uses case-sensitive String order, whereas the dictionary's UserComparator2
        // ignores case.
        Arrays.sort(uList);

        ArrayList<String> tempNames = new ArrayList<>();
        tempNames.addAll(Arrays.asList(uList));

        userList.addAll(tempNames);

        refreshList();
        userListLock.unlock();
        return usersPanel;
    }

    /**
     * A double click loads the selected user. With unsaved edits the user chooses: Yes saves first
     * and stays on the current user if a required value is missing, No discards the edits, and
     * Cancel keeps editing without loading.
     */
    private void jlUsersMouseClicked(MouseEvent e) {
        if (e.getClickCount() >= 2) {
            if (isDirty()) {
                int ans = JOptionPane.showConfirmDialog(this, CONFIRM_CHANGES, SAVE_CHANGES, JOptionPane.YES_NO_CANCEL_OPTION);
                switch (ans) {
                case JOptionPane.YES_OPTION:
                    if (!sendNewUser()) {
                        return;
                    }
                    break;
                case JOptionPane.NO_OPTION:
                    break;
                case JOptionPane.CANCEL_OPTION:
                    return;
                }
            }
            
            editUser();
        }
    }

    private void editUser() {
        Object obj = jlUsers.getSelectedValue();
        editUser(obj);
    }

    /**
     * Resets the account lists and asks the server for the chosen user; the form itself is filled
     * later, when the reply reaches updateComponents. It accepts a user message, a login field, or
     * a plain String name. A String is wrapped as field 5890, the field updateComponents shows as
     * the login name.
     */
    private void editUser(Object obj) {
        try {
            // Removing the listeners first keeps initComponents, which installs a fresh set, from
            // leaving two copies attached to the same widgets.
            uninstallListeners();
            jlAssignedAccounts.setToolTipText(TO_DISABLE_ACCT_MSG);
            jlAssignedAccounts.setFont(dialogFont10);
            jlAssignedAccounts.setCellRenderer(new AllAccountRenderer(true));
            jlAssignedAccounts.setModel(new DefaultComboBoxModel<Object>());
            jspAccountScroll.getViewport().removeAll();
            jspAccountScroll.getViewport().add(jlAssignedAccounts);
            // The assigned list was just emptied, so removeAssignedAccounts inside getAccounts
            // removes nothing and the whole account vector goes into the available list.
            // updateComponents later moves the user's own accounts across.
            jlAvailableAccounts.setListData(getAccounts());

            if (obj instanceof OEMessage) {
                initComponents((OEMessage) obj);
            } else if (obj instanceof OEFieldString) {
                initComponents((OEFieldString) obj);
            } else if (obj instanceof String) {
                OEFieldString field = new OEFieldString(5890, obj.toString());
                initComponents(field);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the tabbed editor with Apply and Close below it. The tabs start disabled and are
     * enabled once a user loads or New User is pressed.
     */
    protected JPanel createOptionsPanel() {
        optionsPanel.setLayout(new BorderLayout());
        optionsPanel.setPreferredSize(new Dimension(500, 400));
        optionsPanel.setMinimumSize(new Dimension(250, 200));
        JPanel userOptionsPanel = createUserSetupPanel();
        optionsPanel.add(userOptionsPanel);
        setEnableTabs(false);
        List<JButton> buttonList = new ArrayList<JButton>();
        buttonList.add(applyButton);
        buttonList.add(cancelButton);
        applyButton.setFont(LAFSettings.getDialogFont());
        cancelButton.setFont(LAFSettings.getDialogFont());
        JPanel buttonPanel = createButtonPanel(buttonList);
        optionsPanel.add(buttonPanel, BorderLayout.SOUTH);
        return optionsPanel;
    }

    /**
     * Tab order follows tabViews: identity, accounts, destinations, limits, strategies with IOG,
     * then settings. The first tab is selected.
     */
    protected JPanel createUserSetupPanel() {
        JPanel userSetupPanel = new JPanel();
        userSetupPanel.setLayout(new BorderLayout());
        userSetupPanel.setPreferredSize(new Dimension(ScaleUtil.deriveSize(300), ScaleUtil.deriveSize(400)));
        userSetupPanel.setMinimumSize(new Dimension(ScaleUtil.deriveSize(150), ScaleUtil.deriveSize(200)));
        String ztitle = theStringBundle.getString("OEAAU_UserPersonalInfo");
        tabViews.add(new TabView(getIdentityPanel(), ztitle));
        tabViews.add(new TabView(getUserAccountsTab(), theStringBundle.getString("OEEUD_TabAccounts")));
        tabViews.add(new TabView(getUserDestinationsTab(), theStringBundle.getString("OEEUD_TabDestinations")));
        tabViews.add(new TabView(getTradeLimitPanel(), theStringBundle.getString("OEEUD_TabLimits")));
        tabViews.add(new TabView(getIogStrategyPanel(), theStringBundle.getString("OEEUD_TabStrategies")));
        tabViews.add(new TabView(getSettingsPanel(), theStringBundle.getString("OEEUD_TabSettings")));

        for (TabView view : tabViews) {
            setupTabbedPane.addTab(view.getName(), view.getView());
        }

        setupTabbedPane.setSelectedIndex(0);
        setupTabbedPane.setTabLayoutPolicy(JTabbedPane.WRAP_TAB_LAYOUT);
        userSetupPanel.add(setupTabbedPane);
        optionsPanel.add(userSetupPanel, BorderLayout.CENTER);
        return userSetupPanel;
    }

    protected JPanel getUserDestinationsTab() {
        JPanel userOptionsTab = new JPanel();
        userOptionsTab.setLayout(new BorderLayout());
        userOptionsTab.setFont(dialogFont10);
        userOptionsTab.add(getServicesPanel(), BorderLayout.CENTER);
        return userOptionsTab;
    }

    protected JPanel getUserAccountsTab() {
        JPanel userOptionsTab = new JPanel();
        userOptionsTab.setLayout(new BorderLayout());
        userOptionsTab.setFont(dialogFont10);
        userOptionsTab.add(getAccountsPanel(), BorderLayout.CENTER);
        return userOptionsTab;
    }

    /**
     * True when every bit of flag is set in value. With value 24 (8 | 16), flag 8 gives 24 & 8 =
     * 8, so true; flag 2048 gives 0, so false.
     */
    private boolean isFlag(long value, long flag) {
        return ((value & flag) == flag);
    }

    /**
     * Fills the tabs from a user-info or data-change message; callers queue it on the Swing event
     * thread. It decodes the flag word and the numbered fields, moves the user's accounts into the
     * assigned list, attaches the user's destination and limit strings to their service messages,
     * applies the viewer's permissions, and ends by marking the form clean.
     */
    private void updateComponents(OEMessage message) {
        setEnableTabs(true);
        currentUser = message;
        // The password box is left blank on load. If it is still blank on save, getPassword copies
        // the stored password fields instead.
        jtfPassword.setText("");

        long userFlag = 0;
        // The boolean options below come from this one 64-bit word. A missing field decodes to
        // zero, which clears the boxes driven by it.
        OEField field = message.findField(509); // user flags
        if (field instanceof OEFieldLong) {
            // get the flags
            userFlag = ((OEFieldLong) field).getLongInteger();
        }

        // isSuperuser and isAdministrator are kept in locals because the permission check at the
        // end compares them with the viewer's own role.
        boolean isSupervisor = isFlag(userFlag, 8L);
        boolean isSuperuser = isFlag(userFlag, 16L);
        boolean isMasteruser = isFlag(userFlag, 137438953472L);
        boolean isAdministrator = isFlag(userFlag, 2048L);
        boolean allowAllocationEditing = isFlag(userFlag, 65536L);
        boolean allowLiquidityView = isFlag(userFlag, 32768L);
        boolean allowStrategyTrading = isFlag(userFlag, 131072L);

        allowHazyAccess = isFlag(userFlag, 524288L);

        boolean allowCommissionEdit = isFlag(userFlag, 8388608L);
        boolean defaultAllHazyAccounts = isFlag(userFlag, 1048576L);
        boolean sendHazyUserNames = isFlag(userFlag, 262144L);
        boolean allowRestrictedOverride = isFlag(userFlag, 4194304L);
        boolean forceShortVerify = isFlag(userFlag, 16777216L);
        boolean subAllocData = isFlag(userFlag, 33554432L);
        
        if (jcbIsSupervisor != null) jcbIsSupervisor.setSelected(isSupervisor);
        if (jcbIsSuperUser != null) jcbIsSuperUser.setSelected(isSuperuser);
        if (jcbIsMasterUser != null) jcbIsMasterUser.setSelected(isMasteruser);
        if (jcbAllowAllocationEdit != null) jcbAllowAllocationEdit.setSelected(allowAllocationEditing);
        if (jcbAdministrator != null) jcbAdministrator.setSelected(isAdministrator);
        if (jcbForceVerify != null) jcbForceVerify.setSelected(isFlag(userFlag, 1L));
        if (jcbForcePassword != null) jcbForcePassword.setSelected(isFlag(userFlag, 2L));
        if (jcbAllowSellnoPosition != null) jcbAllowSellnoPosition.setSelected(isFlag(userFlag, 4L));
        if (jcbAllowIOG != null) jcbAllowIOG.setSelected(isFlag(userFlag, 32L));
        if (jcbAllowLiquidityView != null) jcbAllowLiquidityView.setSelected(allowLiquidityView);
        if (jcbCanTradeStrategy != null) jcbCanTradeStrategy.setSelected(allowStrategyTrading);  
        if (jcbViewStrategyChildren != null) jcbViewStrategyChildren.setSelected(isFlag(userFlag, 274877906944L));
        if (jcbReceiveStrategies != null) jcbReceiveStrategies.setSelected(isFlag(userFlag, 8796093022208L));
        if (jcbAllowEditCommission != null) jcbAllowEditCommission.setSelected(allowCommissionEdit);
        if (jcbDefaultAllHazyAccounts != null) jcbDefaultAllHazyAccounts.setSelected(defaultAllHazyAccounts);
        if (jcbSendHazyUserNames != null) jcbSendHazyUserNames.setSelected(sendHazyUserNames);
        if (jcbAllowRestrictionOverride != null) jcbAllowRestrictionOverride.setSelected(allowRestrictedOverride);
        if (jcbForceShortVerify != null) jcbForceShortVerify.setSelected(forceShortVerify);
        if (jcbSubAllocData != null) jcbSubAllocData.setSelected(subAllocData); 
        // Runs after the IOG box is set, so the fee controls follow the loaded state.
        enableIOG(jcbAllowIOG.isSelected());

        if (jcbCanClearDoneaway != null) jcbCanClearDoneaway.setSelected(isFlag(userFlag, 16384L));
        if (jcbForceAllocation != null) jcbForceAllocation.setSelected(isFlag(userFlag, 536870912L));
        if (jcbDisableAllocationOrderComplete != null) jcbDisableAllocationOrderComplete.setSelected(isFlag(userFlag, 1073741824L));
        if (jcbAllowAllocationNoCommission != null) jcbAllowAllocationNoCommission.setSelected(isFlag(userFlag, 2251799813685248L));

        if (jcbAllAllocationAccounts != null) jcbAllAllocationAccounts.setSelected(isFlag(userFlag, 2147483648L));  
        if (jcbForceBunchUniqueDest != null) jcbForceBunchUniqueDest.setSelected(isFlag(userFlag, 4294967296L));  
        if (jcbForceBunchUniqueID != null) jcbForceBunchUniqueID.setSelected(isFlag(userFlag, 281474976710656L));  
        if (jcbForceBunchUniquePrimeBroker != null) jcbForceBunchUniquePrimeBroker.setSelected(isFlag(userFlag, 562949953421312L));  
        if (jcbAllowAllocationAvePriceOverride != null) jcbAllowAllocationAvePriceOverride.setSelected(isFlag(userFlag, 8589934592L));  
        if (jcbBuySellLongOptions != null) jcbBuySellLongOptions.setSelected(isFlag(userFlag, 1099511627776L));  
        if (jcbSellNakedOptions != null) jcbSellNakedOptions.setSelected(isFlag(userFlag, 2199023255552L));  
        if (jcbSellCoveredOptions != null) jcbSellCoveredOptions.setSelected(isFlag(userFlag, 4398046511104L));
        
        // These boxes are used without null checks; the panel builders called from addComponents
        // create them.
        jcbViewAllOrderFlow.setSelected(isFlag(userFlag, 68719476736L));
        jcbDisableEncryption.setSelected(isFlag(userFlag, 549755813888L));
        jcbDisableAllocateBunch.setSelected(isFlag(userFlag, 35184372088832L));
        jcbTargetDeskReport.setSelected(isFlag(userFlag, 17592186044416L));
        jcbAllowOrderMoving.setSelected(isFlag(userFlag, 1125899906842624L));
        jcbSubscribeToLiveAccountInfo.setSelected(isFlag(userFlag, 140737488355328L));
        jcbApproveOMSRequests.setSelected(isFlag(userFlag, 70368744177664L));

        jcbCantTrade.setSelected(isFlag(userFlag, 64L));
        jcbRetailECNFee.setSelected(isFlag(userFlag, 128L));
        jcbInstitutionECNFee.setSelected(isFlag(userFlag, 256L));
        jcbAllowEditPosition.setSelected(isFlag(userFlag, 134217728L));
        jcbAllowEditDoneAway.setSelected(isFlag(userFlag, 67108864L));
        jcbAllowEditPL.setSelected(isFlag(userFlag, 268435456L));
        jcbBuildAccountTreeView.setSelected(isFlag(userFlag, 17179869184L));
        
        // Bit 512 chooses the flat fee; otherwise the cents-per-share button is selected, even
        // when IOG itself is off.
        if (isFlag(userFlag, 512L)) { // flat fee, otherwise cents per share
            jcbIOGFee.setSelected(true);
        } else {
            jcbIOGCentsPerShareFee.setSelected(true);
        }

        // A missing fee field clears the box, so a previously loaded user's fee does not remain.
        field = message.findField(5953); // user flat fee
        if (field instanceof OEFieldDouble) {
            double fee = ((OEFieldDouble) field).getDouble();
            jtfIOGFlatFee.setText(String.valueOf(fee));
        } else {
            jtfIOGFlatFee.setText("");
        }

        field = message.findField(5954); // user cents per share fee
        if (field instanceof OEFieldDouble) {
            double fee = ((OEFieldDouble) field).getDouble();
            jtfIOGCentPerShareFee.setText(String.valueOf(fee));
        } else {
            jtfIOGCentPerShareFee.setText("");
        }
        
        // When 5961 is missing, the field is cleared.
        field = message.findField(5961); 
        // getInteger narrows the stored value to an int for the NumberField.
        if (field instanceof OEFieldLong) {
            int limit = ((OEFieldLong) field).getInteger();
            jtfAccountSubscriptionLimit.setValue(limit);
        } else {
            jtfAccountSubscriptionLimit.setText("");
        }

        // These options are separate numeric fields, not flag bits. getBooleanFromMessageLong
        // treats any value above zero as on.
        boolean bval = getBooleanFromMessageLong(message, 5963);
        jcbDisableShorting.setSelected(bval);
        
        bval = getBooleanFromMessageLong(message, 5962);
        jcbLiquidNetUser.setSelected(bval);

        bval = getBooleanFromMessageLong(message, 5924);
        jcbDisableUser.setSelected(bval);
        
        bval = getBooleanFromMessageLong(message, 17188);
        jcbResetPassword.setSelected(bval);

        // The strategy group is matched by ID against the combo items. Index 0 is the "None"
        // entry, which is selected when there is no match.
        field = message.findField(5957); 
        // Example: with items [None (ID 0), group 7, group 9], a field value of 9 selects index 2,
        // and a value of 5 matches nothing, so index 0 is selected.
        if (field instanceof OEFieldLong) {
            int strategyGroupID = ((OEFieldLong) field).getInteger();
            int numItems = jcbStrategyGroups.getItemCount();
            int selectedIndex = 0;
            for (int i = 0; i < numItems; i++) {
                Object stratObject = jcbStrategyGroups.getItemAt(i);
                if (stratObject instanceof OEFieldStrategyGroup) {
                    if (strategyGroupID == ((OEFieldStrategyGroup) stratObject).getStrategyID()) {
                        selectedIndex = i;
                        break;
                    }
                }
            }
            // JComboBox rejects index 0 on an empty model, so selection is skipped while the
            // strategy groups have not arrived yet.
            if (numItems > 0){
                jcbStrategyGroups.setSelectedIndex(selectedIndex);
            }
        } else {
            jcbStrategyGroups.setSelectedIndex(0); //None
        }
        
        field = message.findField(5912);
        if (field instanceof OEFieldDouble) {
            double maxPerTrade = ((OEFieldDouble) field).getDouble();
            // The equity dollar limit is rounded to two decimals by NumberFormatUtil. The option
            // limits below use String.valueOf and show the full double.
            String strVal = NumberFormatUtil.roundDoubleTo(maxPerTrade, 2);
            jtfMaxPerTrade.setText(strVal);
        } else {
            jtfMaxPerTrade.setText("");
        }

        field = message.findField(5906);
        if (field instanceof OEFieldLong) {
            int maxShares = ((OEFieldLong) field).getInteger();
            jtfMaxShares.setText(String.valueOf(maxShares));
        } else {
            jtfMaxShares.setText("");
        }

        // The helpers return an empty string when the field is missing or of another type, which
        // clears the box.
        String strval = getDoubleFieldString(message, 5965); 
        jtfMaxPerOptTrade.setText(strval);
        strval = getLongFieldString(message, 5966);
        jtfMaxOptShares.setText(strval);
        strval = getDoubleFieldString(message, 5993);
        jtfMaxOptNotation.setText(strval);
        strval = getLongFieldString(message, 5994);
        jtfMaxOptSpreadContracts.setText(strval);
        strval = getDoubleFieldString(message, 6015);
        jtfMaxSpreadPerOptTrade.setText(strval);
        strval = getDoubleFieldString(message, 5995);
        jtfMaxPerOptSpreadNotional.setText(strval);

        strval = getDoubleFieldString(message, 6003);
        jtfIndexMaxPerOptTrade.setText(strval);
        strval = getLongFieldString(message, 6004);
        jtfIndexMaxOptShares.setText(strval);
        strval = getDoubleFieldString(message, 6005);
        jtfIndexMaxOptNotation.setText(strval);
        strval = getLongFieldString(message, 6006);
        jtfIndexMaxOptSpreadContracts.setText(strval);
        strval = getDoubleFieldString(message, 6014);
        jtfIndexMaxSpreadPerOptTrade.setText(strval);
        strval = getDoubleFieldString(message, 6007);
        jtfIndexMaxPerOptSpreadNotional.setText(strval);
        // The futures limits start here: the value read from 6008 fills the first futures field on
        // the next line.
        strval = getDoubleFieldString(message, 6008);

        jtfFutureMaxPerOptTrade.setText(strval);
        strval = getLongFieldString(message, 6009);
        jtfFutureMaxOptShares.setText(strval);
        strval = getDoubleFieldString(message, 6010);
        jtfFutureMaxOptNotation.setText(strval);
        strval = getLongFieldString(message, 6011);
        jtfFutureMaxOptSpreadContracts.setText(strval);
        strval = getDoubleFieldString(message, 6013);
        jtfFutureMaxSpreadPerOptTrade.setText(strval);
        strval = getDoubleFieldString(message, 6012);
        jtfFutureMaxPerOptSpreadNotional.setText(strval);

        // 5889 and 5890 are the same fields sendNewUser writes from the name and login boxes.
        field = message.findField(5889);
        if (field instanceof OEFieldString) {
            jtfName.setText(((OEFieldString) field).getString());
        }

        field = message.findField(5890);
        if (field instanceof OEFieldString) {
            jtfLoginName.setText(((OEFieldString) field).getString());
        }

        field = message.findField(5905);
        if (field instanceof OEFieldString) {
            jtpAddress.setText(((OEFieldString) field).getString());
            jtpAddress.select(0, 0);
        } else
            jtpAddress.setText("");
        
        //Last Login Time
        String clientVersion = "N/A";
        // The label shows the last login date followed by the client string from 6001, or "N/A"
        // when that field is absent. With no login date it reads "Never".
        field = message.findField(6001); 
        if (field instanceof OEFieldString) {
            clientVersion = ((OEFieldString)field).getString();
        }
        field = message.findField(5955);
        if (field instanceof OEFieldDateTime) {
            jlLastLoginTime.setText(((OEFieldDateTime) field).getDate().toString()+", "+clientVersion);
        }else{
            jlLastLoginTime.setText("Never");
        }
        
        
        field = message.findField(5902);
        if (field instanceof OEFieldString) {
            jtpNotes.setText(((OEFieldString) field).getString());
            jtpNotes.select(0, 0);
        } else
            jtpNotes.setText("");

        field = message.findField(5895);
        if (field instanceof OEFieldString) {
            jtfEmail.setText(((OEFieldString) field).getString());
        } else
            jtfEmail.setText("");

        field = message.findField(5897);
        if (field instanceof OEFieldString) {
            jtfPhone.setText(((OEFieldString) field).getString());
        } else
            jtfPhone.setText("");

        // The company is chosen by passing the message field itself. A combo that is not editable
        // keeps its current selection when no equal item is in its list.
        field = message.findField(5894);
        jcbCompany.setSelectedItem(field);

        // Each assigned account name is looked up in the account collection, selected in the
        // available list, then moved with the same method a double click uses. Names the
        // collection does not know are skipped.
        field = message.findField(5891);
        if (field instanceof OEFieldAccountsList) {
            Enumeration<?> enumeration = ((OEFieldAccountsList) field).parseField();
            while (enumeration.hasMoreElements()) {
                Object obj = enumeration.nextElement();
                if (obj instanceof OEFieldString) {
                    OEFieldString accountName = (OEFieldString) obj;
                    OEMessageAccount accountF = OEServerConnection.getAccountCollection().getAccountByName(accountName.getString());
                    if (accountF != null) {
                        jlAvailableAccounts.setSelectedValue(accountF, true);
                        addAccountToList(jlAvailableAccounts, jlAssignedAccounts);
                    }
                }
            }
        }
        
        // Clears destination strings that a previously loaded user left on the shared service
        // messages, before this user's strings are attached.
        clearParentServiceDestinations();
        Enumeration<?> enumFields = message.getFields();
        while (enumFields.hasMoreElements()) {
            Object obj = enumFields.nextElement();

            if (obj instanceof OEFieldString) {
                OEFieldString fieldStr = (OEFieldString) obj;
                int type = fieldStr.getID();

                // Fields 5926 to 5951 each hold one service's destinations as
                // "Service~dest~dest~", with the first token naming the service. The matching
                // limits field sits at the same offset from 5967: 5928 is offset 2, so its limits
                // are in 5969.
                if (type >= 5926 && type <= 5951) {
                    fieldStr = removeDuplicates(fieldStr);
                    String userServicesStr = fieldStr.getString();
                    List<String> names = parseField(userServicesStr);

                    String serviceName = names.get(0);
                    OEMessage service = findService(serviceName);
                    // The named service is not among those received, so a service message is built
                    // from the user's first destination field, taking the text after the first
                    // tilde as its destination list. Example: "SVC~A~B~" gives index 3 and "A~B~".
                    // services is then replaced by this single entry.
                    if (service == null) {
                        OEFieldString destListField = findSubServField(message);
                        if (destListField != null) {
                            String destString = destListField.getString();
                            if (destString != null) {
                                int index = destString.indexOf(TILDE);
                                if (index != -1)
                                    destString = destString.substring(index + 1);
                            }
                            service = OEMessageFactory.createOEMessage(6656);
                            service.addField(new OEFieldString(6401, serviceName));
                            service.addField(new OEFieldString(6403, destString));

                            // Editing stays allowed only when this service has the same name,
                            // ignoring case, as the first service received from the server.
                            if (serviceName.equalsIgnoreCase(origServiceName)) {
                                canEdit = true;
                            } else {
                                canEdit = false;
                                String msg = "Since '" + serviceName + "' is a different parent service than '" + origServiceName + "', you will not be able to edit.";
                                StringOut.println(msg);
                            }

                            services.clear();
                            services.add(service);
                        }
                    }

                    if (service != null) {
                        // Whatever slot the user's field came from, it is stored on the service
                        // under the base IDs 5926 and 5967, which is where addDestinationsToList
                        // and addDestLimitsToTable look for it.
                        if (type >= 5926 && type <= 5951) {
                            service.replaceField(new OEFieldString(5926, fieldStr.getData()));
                        }

                        field = message.findField(5967 + (type - 5926));
                        if (field instanceof OEFieldString) {
                            service.replaceField(new OEFieldString(5967, field.getData()));
                        } else {
                            service.deleteField(5967);
                        }

                        // Selecting the service in both combos, with the listeners that
                        // initComponents installed, refreshes the destination list and the limits
                        // table from the strings just attached.
                        jcbServices.setSelectedItem(service);
                        jcbServices2.setSelectedItem(service);
                    }
                }
            }
        }
        // A second pass tidies the limits fields 5967 to 5992 on the message itself;
        // removeDuplicates changes each field in place.
        Enumeration<?> enumFields1 = message.getFields();
        while (enumFields1.hasMoreElements()) {
            Object obj = enumFields1.nextElement();

            if (obj instanceof OEFieldString) {
                OEFieldString fieldStr = (OEFieldString) obj;
                int type = fieldStr.getID();
                if (type >= 5967 && type <= 5992) {
                    fieldStr = removeDuplicates(fieldStr);
                }
            }
        }

        // The viewer's own role decides locking. An administrator who is not a superuser cannot
        // change a superuser, and a supervisor who is neither cannot change an administrator or
        // superuser. In both cases the options panel is disabled and the tabs are enabled again so
        // the data can still be browsed.
        boolean amSupervisor = OEServerConnection.getConnectedMessage().isSupervisor();
        boolean amSuperuser = OEServerConnection.getConnectedMessage().isSuperuser();
        boolean amAdministrator = OEServerConnection.getConnectedMessage().isAdministrator();

        if (amAdministrator && !amSuperuser && isSuperuser) { // if admin
                                                              // viewing superuser
            ViewUtil.setEnabledComponent(optionsPanel, false);
            setEnableTabs(true);
        } else if (amSupervisor && !amAdministrator && !amSuperuser && (isSuperuser || isAdministrator)) { // if supervisor viewing admin or superuser
            ViewUtil.setEnabledComponent(optionsPanel, false);
            setEnableTabs(true);
        } else {
            ViewUtil.setEnabledComponent(optionsPanel, true);
        }

        // initComponents disables the strategy group combo, and only a superuser viewer gets it
        // back here.
        if (amSuperuser) {
            ViewUtil.setEnabledComponent(jcbStrategyGroups, true);
        }

        // cancelButton is always enabled
        ViewUtil.setEnabledComponent(cancelButton, true);

        // The login name of an existing user is read-only; New User enables the box again.
        jtfLoginName.setEnabled(false);
        // Filling the widgets fires the dirty listeners, so the clean state is set last, after the
        // load.
        setDirty(false);
    }

    /**
     * Deletes field 5926 from the received service messages.
     */
    private void clearParentServiceDestinations() {
        for (OEMessage service : services)
            service.deleteField(5926); 
    }

    private void setEnableTabs(boolean enable) {
        if (setupTabbedPane != null) {
            for (int i = 0; i < setupTabbedPane.getTabCount(); i++) {
                setupTabbedPane.setEnabledAt(i, enable);
            }
        }
    }

    /**
     * Keeps the first token, the service name, then the remaining tokens without repeats in
     * first-seen order, and writes the result back into the same field with trailing tildes.
     * Example: "S~A~B~A~" becomes "S~A~B~". An empty string yields no tokens and leaves the field
     * as it is.
     */
    private OEFieldString removeDuplicates(OEFieldString fieldStr) {
        String userServicesStr = fieldStr.getString();
        List<String> names = parseField(userServicesStr);
        
        if (names.size() > 0) {
            String serviceName = names.get(0);

            // A LinkedHashSet drops repeats but keeps the order in which destinations first
            // appeared.
            Set<String> nameSet = Sets.newLinkedHashSet();
            for (int i = 1; i < names.size(); i++) {
                nameSet.add(names.get(i));
            }

            String destString = serviceName + TILDE;
            for (String name:nameSet) {
                destString = destString.concat(name);
                destString = destString.concat(TILDE);
            }
            fieldStr.setString(destString);
        }

        return fieldStr;
    }

    /**
     * Returns the lowest-numbered field from 5926 to 5951 present on the message, or null when
     * there is none.
     */
    private OEFieldString findSubServField(OEMessage message) {
        OEFieldString destListField = null;
        int fieldID = 5926;
        while (destListField == null && fieldID <= 5951) {
            destListField = (OEFieldString) message.findField(fieldID);
            fieldID++;
        }

        return destListField;
    }

    /**
     * Case-sensitive match on field 6401, the name ServiceRenderer shows. Returns null when no
     * received service matches.
     */
    private OEMessage findService(String serviceName) {
        for (OEMessage service : services) {
            OEFieldString name = (OEFieldString) service.findField(6401);
            if (name != null && name.getString().equals(serviceName))
                return service;
        }

        return null;
    }

    /**
     * Resets the labels that sendNewUser turns red on a failed check back to the default color.
     */
    protected void initColors() {
        jlPassword.setForeground(null);
        jlName.setForeground(null);
        jlLoginName.setForeground(null);
        jlCompany.setForeground(null);
        jlCurrentAccountsLabel.setForeground(null);
    }

    /**
     * Loads by user message; the user-info request is built from this message.
     */
    private void initComponents(OEMessage message) throws Exception {
        log.debug("setting user by OEMessage");
        currentUser = message;
        initComponents();
    }

    /**
     * Loads by login name only. currentUser is cleared, so the request goes by ID, and a save
     * before the reply arrives is treated as a new user.
     */
    private void initComponents(OEFieldString userID) throws Exception {
        currentUser = null;
        currentUserID = userID;
        log.debug("setting user by OEFieldString: " + userID);
        initComponents();
    }

    /**
     * Prepares the form for a load and sends the requests; the widgets are filled later, from the
     * replies. Role-specific check boxes are shown according to the viewer's role, renderers are
     * set, the one-time handlers are attached once, listeners are installed, and the first tab is
     * selected.
     */
    private void initComponents() throws Exception {
        initColors();

        boolean superuser = OEServerConnection.getConnectedMessage().isSuperuser();
        boolean masteruser = OEServerConnection.getConnectedMessage().isMasteruser();
        boolean administrator = OEServerConnection.getConnectedMessage().isAdministrator();
        // Supervisor, administrator and allocation-edit options appear to administrators and
        // superusers. The superuser box appears only to superusers, and the master-user box only
        // to master users.
        jcbIsSupervisor.setVisible(administrator || superuser);
        jcbIsSuperUser.setVisible(superuser);
        jcbIsMasterUser.setVisible(masteruser);
        jcbAdministrator.setVisible(administrator || superuser);
        jcbAllowAllocationEdit.setVisible(administrator || superuser);
        // Disabled for all viewers here; updateComponents enables it again for superusers.
        ViewUtil.setEnabledComponent(jcbStrategyGroups, false);

        setFont(dialogFont10);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        enableIOG(false);

        jcbServices.setRenderer(new ServiceRenderer());
        jcbServices2.setRenderer(new ServiceRenderer());
        jlServices.setCellRenderer(new DestinationRenderer());
        jcbCompany.setRenderer(new OEFieldStringRenderer());

        if (!initListenersAdded) {
            initListenersAdded = true;
            jcbAllowIOG.addActionListener(new allowIOGActionListener());
            addWindowListener(new WindowAdapter() {

                @Override
                public void windowClosing(WindowEvent e) {
                    thisWindowClosing();
                }

            });
        }

        // installListeners creates and attaches new listener objects on every call, which is why
        // editUser runs uninstallListeners first.
        installListeners();

        // A user message takes precedence over a bare login ID when both are set.
        if (currentUser != null) {
            OEServerConnection.requestUserInfo(currentUser);
        } else if (currentUserID != null) {
            OEServerConnection.requestUserInfo(currentUserID);
        }
        
        // With an account given, the 14090 reply later trims the user list to the users of that
        // account.
        if (account != null) {
            OEServerConnection.requestAccountUsersInfo(account);
        }

        setupTabbedPane.setSelectedIndex(0);
    }

    private JPanel getIogStrategyPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
        panel.add(getStrategyGroupPanel());
        panel.add(getIOGPanel());
        return panel;
    }

    private JPanel getStrategyGroupPanel() {
        JPanel panel = new JPanel();
        // One column with four rows, pushed to the vertical center of the panel.
        panel.setLayout(new MigLayout("insets 5", "[]", "push[][][][]push"));
        panel.setBorder(ViewDefaults.getTitleBorder(theStringBundle.getString("OEAAU_StrategyGrp")));

        jcbViewStrategyChildren = new JCheckBox(theStringBundle.getString("OEEUD_ViewStrategyChildren"));
        jcbCanTradeStrategy = new JCheckBox(theStringBundle.getString("OEAAU_CanTradeStrategy"));
        jcbReceiveStrategies = new JCheckBox(theStringBundle.getString("OEAAU_RECEIVE_STRATEGIES"));

        jcbStrategyGroups.addActionListener(alSetDirty);

        panel.add(jcbStrategyGroups, "cell 0 0");
        panel.add(jcbViewStrategyChildren, "cell 0 1");
        panel.add(jcbCanTradeStrategy, "cell 0 2");
        panel.add(jcbReceiveStrategies, "cell 0 3");

        // Attaches the dirty listener to the three new check boxes; the combo got its own listener
        // above.
        intButtons(panel.getComponents());
        return panel;
    }

    /**
     * Role and access options. jcbForcePassword is created at declaration and the rest here, so
     * this builder must run before updateComponents.
     */
    private JPanel getAdminstrativePanel() {
        JPanel newPanel = new JPanel();
        newPanel.setFont(dialogFont10);
        Packer packer = new Packer(newPanel);
        jcbIsSupervisor = new JCheckBox(theStringBundle.getString("OEAAU_Supervisor"));
        jcbIsSuperUser = new JCheckBox(theStringBundle.getString("OEAAU_SuperUser"));
        jcbIsMasterUser = new JCheckBox(theStringBundle.getString("OEAAU_MasterUser"));
        jcbDisableUser = new JCheckBox(theStringBundle.getString("OEAAU_UserDisabled"));
        jcbForceVerify = new JCheckBox(theStringBundle.getString("OEAAU_ForceVerifyOrders"));
        jcbCantTrade = new JCheckBox(theStringBundle.getString("OEAAU_TradingDisabled"));
        jcbAdministrator = new JCheckBox(theStringBundle.getString("OEAAU_Admin"));
        jcbBuildAccountTreeView = new JCheckBox(theStringBundle.getString("OEEUD_BuildTreeView"));
        jcbDisableEncryption = new JCheckBox(theStringBundle.getString("OEEUD_DisableEncryption"));
        jcbSubscribeToLiveAccountInfo = new JCheckBox("Subscribe To Live Account Info");
        packer.pack(jcbIsSupervisor).gridx(0).gridy(0).fillx();
        packer.pack(jcbAdministrator).gridx(0).gridy(1).fillx();
        packer.pack(jcbIsSuperUser).gridx(0).gridy(2).fillx();
        packer.pack(jcbIsMasterUser).gridx(0).gridy(3).fillx();
        packer.pack(new JSeparator()).gridx(0).gridy(4).fillx();
        packer.pack(jcbDisableUser).gridx(0).gridy(5).fillx();
        packer.pack(jcbCantTrade).gridx(0).gridy(6).fillx();
        packer.pack(new JSeparator()).gridx(0).gridy(7).fillx();
        packer.pack(jcbForceVerify).gridx(0).gridy(8).fillx();
        packer.pack(jcbForcePassword).gridx(0).gridy(9).fillx();
        packer.pack(jcbBuildAccountTreeView).gridx(0).gridy(10).fillx();
        packer.pack(jcbDisableEncryption).gridx(0).gridy(11).fillx();
        packer.pack(jcbSubscribeToLiveAccountInfo).gridx(0).gridy(12).fillx();
        // The subscription-limit row takes the extra height, which keeps the check boxes packed at
        // the top.
        packer.pack(getAccountSubscriptionLimitPanel()).gridx(0).gridy(13).weighty(1.2).fillx();
        packer.northwest();
        intButtons(newPanel.getComponents());
        return newPanel;
    }

    /**
     * Restrictions and allocation options stacked vertically inside a scroll pane.
     */
    private JPanel getSettingsPanel() {
        JPanel newPanel = new JPanel();
        newPanel.setLayout(new BoxLayout(newPanel, BoxLayout.PAGE_AXIS));
        newPanel.add(getRestrictionsPanel());
        newPanel.add(getAllocationBunchingRestrictionPanel());

        // wrap it in a panel
        JPanel outerPanel = new JPanel();
        outerPanel.setLayout(new BorderLayout());

        JScrollPane jspScrollPanel = new JScrollPane();
        jspScrollPanel.getViewport().add(newPanel);
        outerPanel.add(jspScrollPanel, BorderLayout.CENTER);

        return outerPanel;
    }

    /**
     * General trading restrictions laid out in two columns with Packer. intButtons then gives each
     * box the dirty listener.
     */
    private JPanel getRestrictionsPanel() {
        final String LIQUIDNET_USER = theStringBundle.getString("OEAAU_LIQUIDNET_USER");
        JPanel newPanel = new JPanel();
        newPanel.setBorder(ViewDefaults.getTitleBorder(theStringBundle.getString("OEEUD_UserSettings")));
        newPanel.setMinimumSize(new Dimension(100, 100));
        Packer packer = new Packer(newPanel);
        jcbAllowSellnoPosition = new JCheckBox(theStringBundle.getString("OEAAU_CanSellWOPos"));
        jcbRetailECNFee = new JCheckBox(theStringBundle.getString("OEAAU_RetailECNFees"));
        jcbInstitutionECNFee = new JCheckBox(theStringBundle.getString("OEAAU_InstECNFees"));
        jcbAllowLiquidityView = new JCheckBox(theStringBundle.getString("OEAAU_AllowLiquidityView"));
        jcbAllowEditCommission = new JCheckBox(theStringBundle.getString("OEAAU_ALLOW_COMMISSION_EDIT"));
        jcbLiquidNetUser = new JCheckBox(LIQUIDNET_USER);
        jcbAllowRestrictionOverride = new JCheckBox(theStringBundle.getString("OEAAU_ALLOW_RESTRICTED_OVERRIDE"));
        jcbDisableShorting = new JCheckBox("Disable Shorting");
        jcbForceShortVerify = new JCheckBox(theStringBundle.getString("OEAAU_FORCE_SHORT_VERIFY"));

        jcbAllowEditPosition = new JCheckBox(theStringBundle.getString("OEAAU_AllowEditPosition"));
        jcbAllowEditDoneAway = new JCheckBox(theStringBundle.getString("OEAAU_AllowEditDoneAway"));
        jcbAllowEditPL = new JCheckBox(theStringBundle.getString("OEAAU_AllowAdjustPL"));

        jcbCanClearDoneaway = new JCheckBox(theStringBundle.getString("OEAAU_CanClearDoneaway"));
        jcbBuySellLongOptions = new JCheckBox(theStringBundle.getString("OEEUD_BuySellLongOptions"));
        jcbSellCoveredOptions = new JCheckBox(theStringBundle.getString("OEEUD_SellCoveredOptions"));
        jcbSellNakedOptions = new JCheckBox(theStringBundle.getString("OEEUD_SellNakedOptions"));

        jcbViewAllOrderFlow = new JCheckBox(theStringBundle.getString("OEEUD_ViewAllOrderFlow"));
        jcbApproveOMSRequests = new JCheckBox("Approve OMS Requests");
        jcbTargetDeskReport = new JCheckBox(theStringBundle.getString("OEEUD_TargetDeskReport"));
        jcbAllowOrderMoving = new JCheckBox(theStringBundle.getString("OEEUD_AllowOrderMoving"));

        packer.pack(jcbViewAllOrderFlow).gridx(0).gridy(0).fillx();
        packer.pack(jcbAllowRestrictionOverride).gridx(0).gridy(1).fillx();
        packer.pack(jcbAllowEditCommission).gridx(0).gridy(2).fillx();
        packer.pack(jcbLiquidNetUser).gridx(0).gridy(3).fillx();
        packer.pack(jcbDisableShorting).gridx(0).gridy(4).fillx();
        packer.pack(jcbForceShortVerify).gridx(0).gridy(5).fillx();
        packer.pack(jcbCanClearDoneaway).gridx(0).gridy(6).fillx();
        packer.pack(jcbAllowEditDoneAway).gridx(0).gridy(7).fillx();
        packer.pack(jcbAllowSellnoPosition).gridx(0).gridy(8).fillx();
        packer.pack(jcbAllowEditPosition).gridx(0).gridy(9).fillx();
        packer.pack(jcbAllowEditPL).gridx(0).gridy(10).fillx();

        packer.pack(jcbAllowLiquidityView).gridx(0).gridy(11).fillx();
        packer.pack(jcbSellNakedOptions).gridx(1).gridy(0).fillx();
        packer.pack(jcbBuySellLongOptions).gridx(1).gridy(1).fillx();
        packer.pack(jcbSellCoveredOptions).gridx(1).gridy(2).fillx();
        packer.pack(jcbApproveOMSRequests).gridx(1).gridy(6).fillx();
        packer.pack(jcbTargetDeskReport).gridx(1).gridy(7).fillx();
        packer.pack(jcbAllowOrderMoving).gridx(1).gridy(8).fillx();

        intButtons(newPanel.getComponents());
        return newPanel;
    }

    /**
     * Allocation and bunching options in a two-column grid.
     */
    private JPanel getAllocationBunchingRestrictionPanel() {
        JPanel newPanel = new JPanel();
        newPanel.setBorder(ViewDefaults.getTitleBorder(theStringBundle.getString("OEEUD_TabAllocation")));
        newPanel.setFont(dialogFont10);
        newPanel.setMinimumSize(new Dimension(ScaleUtil.deriveSize(100), ScaleUtil.deriveSize(100)));
        Packer packer = new Packer(newPanel);
        jcbSubAllocData = new JCheckBox(theStringBundle.getString("OEAAU_SUB_ALLOC_DATA"));
        jcbAllowAllocationEdit = new JCheckBox(theStringBundle.getString("OEAAU_AllowAllocAccountEditing"));
        jcbForceAllocation = new JCheckBox(theStringBundle.getString("OEAAU_ForceAllocation"));
        jcbDisableAllocationOrderComplete = new JCheckBox(theStringBundle.getString("OEAAU_DisableAllocationOrderComplete"));
        jcbAllowAllocationNoCommission = new JCheckBox(theStringBundle.getString("OEAAU_AllowAllocationNoCommission"));
        jcbAllAllocationAccounts = new JCheckBox(theStringBundle.getString("OEAAU_AllAllocationAccounts"));

        jcbForceBunchUniqueDest = new JCheckBox(theStringBundle.getString("OEAAU_ForceBunchUniqueDestination"));
        jcbForceBunchUniqueID = new JCheckBox(theStringBundle.getString("OEAAU_ForceBunchUniqueBunchID"));
        jcbForceBunchUniquePrimeBroker = new JCheckBox(theStringBundle.getString("OEAAU_ForceBunchUniquePrimeBroker"));

        jcbAllowAllocationAvePriceOverride = new JCheckBox(theStringBundle.getString("OEAAU_AllowAllocationAvePriceOverride"));
        jcbDisableAllocateBunch = new JCheckBox(theStringBundle.getString("OEEUD_DisableAllocateBunch"));

        packer.pack(jcbDisableAllocateBunch).gridx(0).gridy(0).fillx();
        packer.pack(jcbAllowAllocationEdit).gridx(1).gridy(0).fillx();
        packer.pack(jcbAllowAllocationAvePriceOverride).gridx(0).gridy(1).fillx();
        packer.pack(jcbSubAllocData).gridx(1).gridy(1).fillx();
        packer.pack(jcbDisableAllocationOrderComplete).gridx(0).gridy(2).fillx();
        packer.pack(jcbForceAllocation).gridx(1).gridy(2).fillx();
        packer.pack(jcbAllAllocationAccounts).gridx(0).gridy(3).fillx();
        packer.pack(jcbForceBunchUniqueDest).gridx(1).gridy(3).fillx();
        packer.pack(jcbForceBunchUniqueID).gridx(0).gridy(4).fillx();
        packer.pack(jcbForceBunchUniquePrimeBroker).gridx(1).gridy(4).fillx();
        packer.pack(jcbAllowAllocationNoCommission).gridx(0).gridy(5).fillx();

        intButtons(newPanel.getComponents());
        return newPanel;
    }

    /**
     * Sets the dialog font on each direct child and attaches the dirty listener to the buttons
     * among them. Components nested in child panels are not reached.
     */
    private void intButtons(Component[] components) {
        for (Component comp : components) {
            comp.setFont(dialogFont10);
            if (comp instanceof AbstractButton) {
                ((AbstractButton) comp).addActionListener(alSetDirty);
            }
        }
    }

    /**
     * Label and number field for the account subscription limit; typing marks the form dirty.
     */
    private Component getAccountSubscriptionLimitPanel() {
        JPanel asLimitPanel = new JPanel();
        Packer packer = new Packer(asLimitPanel);
        JLabel jlAccountSubscriptionLimit = new JLabel(theStringBundle.getString("OEEUD_AccountSubscriptionLimit"));
        jlAccountSubscriptionLimit.setFont(dialogFont10);
        jtfAccountSubscriptionLimit.addKeyListener(kaSetDirty);
        packer.pack(jlAccountSubscriptionLimit).gridx(0).gridy(0);
        packer.pack(jtfAccountSubscriptionLimit).gridx(1).gridy(0).west().fillx();
        return asLimitPanel;
    }

    /**
     * Assigned accounts on the left and available ones on the right, with edit and create buttons
     * and the Hazy account controls below. Double clicks and drags move accounts between the two
     * lists.
     */
    private JPanel getAccountsPanel() {
        final String TO_ENABLE_ACCT_MSG = theStringBundle.getString("OEAAU_ToEnableAccount");
        jcbDefaultAllHazyAccounts = new JCheckBox(theStringBundle.getString("OEAAU_DEFAULT_ALL_HAZY_ACCOUNTS"));
        jcbSendHazyUserNames = new JCheckBox(theStringBundle.getString("OEAAU_SEND_HAZY_USER_NAMES"));
        jcbDefaultAllHazyAccounts.addActionListener(alSetDirty);
        jcbSendHazyUserNames.addActionListener(alSetDirty);
        jbSelectHazyAccounts.setFont(dialogFont10);
        jbSelectHazyAccounts.setText(theStringBundle.getString("OEAAU_SelectHazyAccounts"));

        jbGetAccount.setFont(dialogFont10);
        jbGetAccount.setText(theStringBundle.getString("OEAAU_CreateAccount"));
        jbEditAccount.setFont(dialogFont10);
        jbEditAccount.setText(theStringBundle.getString("OEAAU_EditAccount"));

        jlAvailableAccounts.setToolTipText(TO_ENABLE_ACCT_MSG);
        jlAvailableAccounts.setFont(dialogFont10);
        jlAvailableAccounts.setModel(new DefaultComboBoxModel<Object>());
        jlAvailableAccounts.setListData(getAccounts());
        jlAvailableAccounts.setCellRenderer(new AllAccountRenderer(true));
        jlAvailableAccounts.addMouseMotionListener(mmlSetDirty);
        jspAccountListScroll.getViewport().add(jlAvailableAccounts);
        jspAccountListScroll.setPreferredSize(new Dimension(45, 45));
        jspAccountListScroll.setMinimumSize(getPreferredSize());

        JLabel enableInstructionLabel = new JLabel(" " + TO_ENABLE_ACCT_MSG);
        JLabel disableInstructionLabel = new JLabel(TO_DISABLE_ACCT_MSG);

        JLabel availableAccountsLabel = new JLabel(AVAILABLE_ACCOUNTS);
        jlAssignedAccounts.setToolTipText(TO_DISABLE_ACCT_MSG);
        jlAssignedAccounts.setFont(dialogFont10);
        jlAssignedAccounts.setModel(new DefaultComboBoxModel<Object>());
        jlAssignedAccounts.setCellRenderer(new AllAccountRenderer(true));
        jlAssignedAccounts.addMouseMotionListener(mmlSetDirty);
        jspAccountScroll.getViewport().add(jlAssignedAccounts);

		if (LAFSettings.isNimbusLookAndFeel()) {
            jspAccountScroll.setBorder(BorderFactory.createLineBorder(LAFSettings.getWindowBorderColor()));
            jspAccountListScroll.setBorder(BorderFactory.createLineBorder(LAFSettings.getWindowBorderColor()));
		}

        // Columns 2 and 3 hold the two lists and are grouped to equal width. Row 4 grows with the
        // window, while the labels, instructions, buttons and Hazy row keep their natural heights.
        FormLayout layout = new FormLayout(
                "5px, fill:default:grow, fill:default:grow, 5px",
                "5px, default, 1px, fill:default:grow, 1px, default, 1px, default, 5px, default, 5px");
        layout.addGroupedColumn(2);
        layout.addGroupedColumn(3);
        JPanel jpAccounts = new JPanel(layout);
        jpAccounts.setFont(null);
        String ztitle = theStringBundle.getString("OEAAU_Accounts");
        jpAccounts.setBorder(ViewDefaults.getTitleBorder(ztitle));

        CellConstraints cell = new CellConstraints();
        jpAccounts.add(jlCurrentAccountsLabel, cell.xy(2, 2));
        jpAccounts.add(availableAccountsLabel, cell.xy(3, 2));
        jpAccounts.add(jspAccountScroll, cell.xy(2, 4));
        jpAccounts.add(jspAccountListScroll, cell.xy(3, 4));
        jpAccounts.add(disableInstructionLabel, cell.xy(2, 6));
        jpAccounts.add(enableInstructionLabel, cell.xy(3, 6));

        JPanel buttonPanel = new JPanel(new GridLayout(1, 2));
        buttonPanel.add(jbEditAccount);
        buttonPanel.add(jbGetAccount);

        // The Hazy controls sit in columns 2, 4 and 6, separated by growing gaps.
        JPanel hazyPanel = new JPanel(new FormLayout("5px:grow, default, 5px:grow, default, 5px:grow, default, 5px:grow", "default"));
        hazyPanel.add(jbSelectHazyAccounts, cell.xy(2, 1));
        hazyPanel.add(jcbDefaultAllHazyAccounts, cell.xy(4, 1));
        hazyPanel.add(jcbSendHazyUserNames, cell.xy(6, 1));
        jpAccounts.add(buttonPanel, cell.xy(3, 8));
        jpAccounts.add(hazyPanel, cell.xyw(2, 10, 2));
        return jpAccounts;
    }

    /**
     * An allow box plus two fee choices with their amounts. The fee controls are enabled only
     * while the allow box is ticked, through allowIOGActionListener and enableIOG.
     */
    private JPanel getIOGPanel() {
        JPanel jpIOG = new JPanel();
        String ztitle = theStringBundle.getString("OEAAU_IOGLabel");
        jpIOG.setBorder(ViewDefaults.getTitleBorder(ztitle));
        jpIOG.setFont(dialogFont10);
        jcbAllowIOG.setToolTipText(theStringBundle.getString("OEAAU_IOGOnlyInFAlert"));
        jcbAllowIOG.setFont(null);
        jcbAllowIOG.setText(theStringBundle.getString("OEAAU_AllowIOG"));
        jcbIOGFee.setFont(null);
        jcbIOGFee.setText(theStringBundle.getString("OEAAU_IOGFlatFee"));
        jcbIOGCentsPerShareFee.setFont(null);
        jcbIOGCentsPerShareFee.setText(theStringBundle.getString("OEAAU_IOGCentsPerShareFee"));
        jcbIOGFee.addActionListener(alSetDirty);
        jcbIOGCentsPerShareFee.addActionListener(alSetDirty);
        jtfIOGFlatFee.addKeyListener(kaSetDirty);
        jtfIOGCentPerShareFee.addKeyListener(kaSetDirty);
        jpIOG.setLayout(new MigLayout("insets 5", "[][fill, grow]", "push[][][]push"));
        jpIOG.add(jcbAllowIOG, "cell 0 0");
        jpIOG.add(jcbIOGFee, "cell 0 1");
        jpIOG.add(jcbIOGCentsPerShareFee, "cell 0 2");
        jpIOG.add(jtfIOGFlatFee, "cell 1 1");
        jpIOG.add(jtfIOGCentPerShareFee, "cell 1 2");
        return jpIOG;
    }

    /**
     * Service combo above the list of that service's destinations.
     */
    private JPanel getServicesPanel() {
        JPanel jpServices = new JPanel();
        jpServices.setLayout(new MigLayout("insets 5", "[fill, grow]", "[][][fill, grow]"));
        String ztitle = theStringBundle.getString("OEAAU_AllowedServices");
        jpServices.setBorder(ViewDefaults.getTitleBorder(ztitle));
        jlServices.setToolTipText(theStringBundle.getString("OEAAU_UserAccessDests"));
        jlServices.setFont(dialogFont10);
        jcbServices.setFont(dialogFont10);

        // Toggle-on-click selection: a click on a selected row deselects it and a click on an
        // unselected row adds it, so several destinations can be picked without modifier keys.
        // Example: with {0, 2} selected, a click on row 2 leaves {0}. Each change fires
        // valueChanged, which reaches serviceListener.
        jlServices.setSelectionModel(new DefaultListSelectionModel() {

            @Override
            public void setSelectionInterval(int index0, int index1) {
                if (super.isSelectedIndex(index0)) {
                    super.removeSelectionInterval(index0, index1);
                } else {
                    super.addSelectionInterval(index0, index1);
                }
                fireValueChanged(index0, index1);
            }

        });

        jpServices.add(new JLabel(theStringBundle.getString("OEAAU_SelectDestPerService")), "cell 0 0");
        jpServices.add(jcbServices, "cell 0 1");
        jpServices.add(new JScrollPane(jlServices), "cell 0 2");

        return jpServices;
    }

    /**
     * Personal details in the center and role options on the right.
     */
    private JPanel getIdentityPanel() {
        JPanel newPanel = new JPanel();
        newPanel.setLayout(new BorderLayout());
        newPanel.add(getUserInformationPanel(), BorderLayout.CENTER);
        newPanel.add(getAdminstrativePanel(), BorderLayout.EAST);
        return newPanel;
    }

    private JPanel getUserInformationPanel() {
        jpUserInfo.setFont(dialogFont10);
        jpUserInfo.setMinimumSize(new Dimension(ScaleUtil.deriveSize(200), ScaleUtil.deriveSize(200)));
        jpUserInfo.setPreferredSize(new Dimension(ScaleUtil.deriveSize(200), ScaleUtil.deriveSize(400)));
        JLabel jlEmail = new JLabel(theStringBundle.getString("OEAAU_Email"));
        JLabel jlPhone = new JLabel(theStringBundle.getString("OEAAU_Phone"));
        JLabel jlAddress = new JLabel(theStringBundle.getString("OEAAU_Address"));
        JLabel jlNotes = new JLabel(NOTES_TITLE);
        JLabel jlLastLogin = new JLabel(theStringBundle.getString("OEAAU_LastLogin"));

        jlName.setForeground(Color.black);
        jlName.setFont(null);
        jtfName.setFont(null);
        jlLoginName.setFont(null);
        jtfLoginName.setFont(null);
        jlPassword.setFont(null);
        jtfPassword.setFont(null);
        jcbResetPassword.setFont(null);
        
        jlLastLogin.setFont(null);
        jlLastLoginTime.setFont(null);
            
        jcbCompany.setFont(dialogFont10);
        jlCompany.setFont(null);
        jlEmail.setFont(null);
        jtfEmail.setFont(null);
        jlPhone.setFont(null);
        jtfPhone.setFont(null);
        jlAddress.setFont(null);
        jtpAddress.setFont(dialogFont10);
        jspAddress.setAutoscrolls(true);
        jspAddress.getViewport().add(jtpAddress);
        jlNotes.setFont(null);
        jspNotes.setAutoscrolls(true);
        jtpNotes.setFont(dialogFont10);
        jspNotes.getViewport().add(jtpNotes);

        // Typing in the text fields, or choosing a company or the reset option, marks the form
        // dirty.
        jtfName.addKeyListener(kaSetDirty);
        jtfLoginName.addKeyListener(kaSetDirty);
        jtfPassword.addKeyListener(kaSetDirty);
        jcbCompany.addActionListener(alSetDirty);
        jtfEmail.addKeyListener(kaSetDirty);
        jtfPhone.addKeyListener(kaSetDirty);
        jtpAddress.addKeyListener(kaSetDirty);
        jtpNotes.addKeyListener(kaSetDirty);
        jcbResetPassword.addActionListener(alSetDirty);

        Packer packer = new Packer(jpUserInfo);
        Insets insets = new Insets(4, 4, 4, 4);

        packer.pack(jlName).gridx(0).gridy(0).inset(insets).west();
        packer.pack(jtfName).gridx(1).gridy(0).inset(insets).west().fillx();

        packer.pack(jlLoginName).gridx(0).gridy(1).inset(insets).west();
        packer.pack(jtfLoginName).gridx(1).gridy(1).inset(insets).west().fillx();

        packer.pack(jlPassword).gridx(0).gridy(2).inset(insets).west();
        packer.pack(jtfPassword).gridx(1).gridy(2).inset(insets).west().fillx();

        packer.pack(jcbResetPassword).gridx(1).gridy(3).east().fillx();

        packer.pack(jlLastLogin).gridx(0).gridy(4).inset(insets).west();
        packer.pack(jlLastLoginTime).gridx(1).gridy(4).inset(insets).west().fillx();

        packer.pack(jlCompany).gridx(0).gridy(5).inset(insets).west();
        packer.pack(jcbCompany).gridx(1).gridy(5).inset(insets).west().fillx();

        packer.pack(jlEmail).gridx(0).gridy(6).inset(insets).west();
        packer.pack(jtfEmail).gridx(1).gridy(6).inset(insets).west().fillx();

        packer.pack(jlPhone).gridx(0).gridy(7).inset(insets).west();
        packer.pack(jtfPhone).gridx(1).gridy(7).inset(insets).west().fillx();

        packer.pack(jlAddress).gridx(0).gridy(8).inset(insets).west();
        packer.pack(jspAddress).gridx(1).gridy(8).inset(insets).west().weighty(2.0).fillboth();

        packer.pack(jlNotes).gridx(0).gridy(9).inset(insets).west();
        packer.pack(jspNotes).gridx(1).gridy(9).inset(insets).west().weighty(2.0).fillboth();

        return jpUserInfo;
    }

    /**
     * Equity limits and the stock, index and futures option limits share a split pane at the top.
     * The per-destination limits table fills the rest and is added by updateDestLimits.
     */
    private JPanel getTradeLimitPanel() {
        final String NUM_MAXIMUM_SHARES = theStringBundle.getString("OEAAU_NumMaxShares");
        final String NUM_MAXIMUM_CONTRACTS = theStringBundle.getString("OEAAU_NumMaxContracts");
        final String MAX_DOLLAR_PER_TRADE = theStringBundle.getString("OEAAU_MaxAmountPerTrade");
        final String MAX_OPTION_NOTIONAL = theStringBundle.getString("OEAAU_OptNotional");
        final String MAX_SPREAD_CONTRACTS = theStringBundle.getString("OEAAU_SpreadContracts");
        final String MAX_SPREAD_DOLLAR_PER_TRADE = theStringBundle.getString("OEAAU_MaxSpreadAmountPerTrade");
        final String MAX_SPREAD_NOTIONAL = theStringBundle.getString("OEAAU_SpreadNotional");
        jpTradeLimit.setLayout(new BorderLayout());
        JPanel jpEquityPanel = new JPanel();
        String ztitle = theStringBundle.getString("OEAAU_TradeLimit");
        jpEquityPanel.setBorder(ViewDefaults.getTitleBorder(ztitle));
        jpEquityPanel.setLayout(new BorderLayout());
        jpEquityPanel.setFont(dialogFont10);
        JPanel jpOptionPanel = new JPanel();
        ztitle = theStringBundle.getString("OEAAU_OptionLimit");
        jpOptionPanel.setBorder(ViewDefaults.getTitleBorder(ztitle));
        jpOptionPanel.setLayout(new BorderLayout());
        jpOptionPanel.setFont(dialogFont10);

        // create a split pane for the two panels
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, jpEquityPanel, jpOptionPanel);
        splitPane.setContinuousLayout(true);
        splitPane.setResizeWeight(0.5);
        jpTradeLimit.add(splitPane, BorderLayout.NORTH);

        jtfMaxPerTrade.setColumns(8);
        jtfMaxShares.setColumns(8);
        JLabel jlMaxShares = new JLabel(NUM_MAXIMUM_SHARES);
        jlMaxShares.setFont(null);
        JLabel jlMaxPerTrade = new JLabel(MAX_DOLLAR_PER_TRADE);
        jlMaxPerTrade.setFont(null);

        jtfMaxShares.addKeyListener(kaSetDirty);
        jtfMaxPerTrade.addKeyListener(kaSetDirty);

        Packer packer1 = new Packer(jpEquityPanel);
        packer1.pack(jlMaxShares).gridx(0).gridy(0).east();
        packer1.pack(jtfMaxShares).gridx(1).gridy(0).fillx();

        packer1.pack(jlMaxPerTrade).gridx(0).gridy(1).east();
        packer1.pack(jtfMaxPerTrade).gridx(1).gridy(1).fillx();

        jtfMaxPerOptTrade.setColumns(8);
        jtfMaxSpreadPerOptTrade.setColumns(8);
        jtfIndexMaxPerOptTrade.setColumns(8);
        jtfIndexMaxSpreadPerOptTrade.setColumns(8);
        jtfFutureMaxPerOptTrade.setColumns(8);
        jtfFutureMaxSpreadPerOptTrade.setColumns(8);

        jtfMaxOptShares.addKeyListener(kaSetDirty);
        jtfMaxPerOptTrade.addKeyListener(kaSetDirty);
        jtfMaxSpreadPerOptTrade.addKeyListener(kaSetDirty);

        jtfMaxOptNotation.addKeyListener(kaSetDirty);
        jtfMaxOptSpreadContracts.addKeyListener(kaSetDirty);
        jtfMaxPerOptSpreadNotional.addKeyListener(kaSetDirty);

        jtfIndexMaxOptShares.addKeyListener(kaSetDirty);
        jtfIndexMaxPerOptTrade.addKeyListener(kaSetDirty);
        jtfIndexMaxSpreadPerOptTrade.addKeyListener(kaSetDirty);

        jtfIndexMaxOptNotation.addKeyListener(kaSetDirty);
        jtfIndexMaxOptSpreadContracts.addKeyListener(kaSetDirty);
        jtfIndexMaxPerOptSpreadNotional.addKeyListener(kaSetDirty);

        jtfFutureMaxOptShares.addKeyListener(kaSetDirty);
        jtfFutureMaxPerOptTrade.addKeyListener(kaSetDirty);
        jtfFutureMaxSpreadPerOptTrade.addKeyListener(kaSetDirty);

        jtfFutureMaxOptNotation.addKeyListener(kaSetDirty);
        jtfFutureMaxOptSpreadContracts.addKeyListener(kaSetDirty);
        jtfFutureMaxPerOptSpreadNotional.addKeyListener(kaSetDirty);

        JTabbedPane jtp = new JTabbedPane();
        jpOptionPanel.add(jtp);

        // stock tab
        JPanel stockPanel = new JPanel();
        Packer stockPacker = new Packer(stockPanel);

        stockPacker.pack(new JLabel(NUM_MAXIMUM_CONTRACTS)).gridx(0).gridy(0).east();
        stockPacker.pack(jtfMaxOptShares).gridx(1).gridy(0).fillx();
        stockPacker.pack(new JLabel(MAX_DOLLAR_PER_TRADE)).gridx(0).gridy(1).east();
        stockPacker.pack(jtfMaxPerOptTrade).gridx(1).gridy(1).fillx();
        stockPacker.pack(new JLabel(MAX_OPTION_NOTIONAL)).gridx(0).gridy(2).east();
        stockPacker.pack(jtfMaxOptNotation).gridx(1).gridy(2).fillx();
        stockPacker.pack(new JLabel(MAX_SPREAD_CONTRACTS)).gridx(0).gridy(3).east();
        stockPacker.pack(jtfMaxOptSpreadContracts).gridx(1).gridy(3).fillx();
        stockPacker.pack(new JLabel(MAX_SPREAD_DOLLAR_PER_TRADE)).gridx(0).gridy(4).east();
        stockPacker.pack(jtfMaxSpreadPerOptTrade).gridx(1).gridy(4).fillx();
        stockPacker.pack(new JLabel(MAX_SPREAD_NOTIONAL)).gridx(0).gridy(5).east();
        stockPacker.pack(jtfMaxPerOptSpreadNotional).gridx(1).gridy(5).fillx();
        jtp.add(mainStringBundle.getString("Stock_Str"), stockPanel);

        // index tab
        JPanel indexPanel = new JPanel();
        Packer indexPacker = new Packer(indexPanel);

        indexPacker.pack(new JLabel(NUM_MAXIMUM_CONTRACTS)).gridx(0).gridy(0).east();
        indexPacker.pack(jtfIndexMaxOptShares).gridx(1).gridy(0).fillx();
        indexPacker.pack(new JLabel(MAX_DOLLAR_PER_TRADE)).gridx(0).gridy(1).east();
        indexPacker.pack(jtfIndexMaxPerOptTrade).gridx(1).gridy(1).fillx();
        indexPacker.pack(new JLabel(MAX_OPTION_NOTIONAL)).gridx(0).gridy(2).east();
        indexPacker.pack(jtfIndexMaxOptNotation).gridx(1).gridy(2).fillx();
        indexPacker.pack(new JLabel(MAX_SPREAD_CONTRACTS)).gridx(0).gridy(3).east();
        indexPacker.pack(jtfIndexMaxOptSpreadContracts).gridx(1).gridy(3).fillx();
        indexPacker.pack(new JLabel(MAX_SPREAD_DOLLAR_PER_TRADE)).gridx(0).gridy(4).east();
        indexPacker.pack(jtfIndexMaxSpreadPerOptTrade).gridx(1).gridy(4).fillx();
        indexPacker.pack(new JLabel(MAX_SPREAD_NOTIONAL)).gridx(0).gridy(5).east();
        indexPacker.pack(jtfIndexMaxPerOptSpreadNotional).gridx(1).gridy(5).fillx();
        jtp.add(mainStringBundle.getString("Index_Str"), indexPanel);

        // future tab
        JPanel futurePanel = new JPanel();
        Packer futurePacker = new Packer(futurePanel);

        futurePacker.pack(new JLabel(NUM_MAXIMUM_CONTRACTS)).gridx(0).gridy(0).east();
        futurePacker.pack(jtfFutureMaxOptShares).gridx(1).gridy(0).fillx();
        futurePacker.pack(new JLabel(MAX_DOLLAR_PER_TRADE)).gridx(0).gridy(1).east();
        futurePacker.pack(jtfFutureMaxPerOptTrade).gridx(1).gridy(1).fillx();
        futurePacker.pack(new JLabel(MAX_OPTION_NOTIONAL)).gridx(0).gridy(2).east();
        futurePacker.pack(jtfFutureMaxOptNotation).gridx(1).gridy(2).fillx();
        futurePacker.pack(new JLabel(MAX_SPREAD_CONTRACTS)).gridx(0).gridy(3).east();
        futurePacker.pack(jtfFutureMaxOptSpreadContracts).gridx(1).gridy(3).fillx();
        futurePacker.pack(new JLabel(MAX_SPREAD_DOLLAR_PER_TRADE)).gridx(0).gridy(4).east();
        futurePacker.pack(jtfFutureMaxSpreadPerOptTrade).gridx(1).gridy(4).fillx();
        futurePacker.pack(new JLabel(MAX_SPREAD_NOTIONAL)).gridx(0).gridy(5).east();
        futurePacker.pack(jtfFutureMaxPerOptSpreadNotional).gridx(1).gridy(5).fillx();
        jtp.add(mainStringBundle.getString("Future_Str"), futurePanel);

        // Builds the initial limits table, which is empty until a service is chosen in
        // jcbServices2.
        updateDestLimits();

        return jpTradeLimit;
    }

    /**
     * Rebuilds the limits panel with a new JTable and model on each call, so the table reflects
     * the current zdestLimits. The old panel is removed from the limits tab before the new content
     * is added back and laid out.
     */
    private void updateDestLimits() {
        if (jpDestLimitsPanel != null) {
            if (jpTradeLimit != null) {
                jpTradeLimit.remove(jpDestLimitsPanel);
            }
            jpDestLimitsPanel.removeAll();
        } else {
            jpDestLimitsPanel = new JPanel();
        }
        String ztitle = theStringBundle.getString("OEAAU_DestLimit");
        jpDestLimitsPanel.setBorder(ViewDefaults.getTitleBorder(ztitle));
        jpDestLimitsPanel.setLayout(new BorderLayout());
        jpDestLimitsPanel.setFont(dialogFont10);
        jpDestLimitsPanel.add(jcbServices2, BorderLayout.NORTH);
        // The new model reads zdestLimits directly, so its rows are whatever addDestLimitsToTable
        // last put there.
        JTable jtDestLimitsTable = new JTable(new DestLimitsTableModel());
        jtDestLimitsTable.setFillsViewportHeight(true);
        jtDestLimitsTable.getModel().addTableModelListener(this);
        jtDestLimitsTable.addKeyListener(kaSetDirty);
        jtDestLimitsTable.setFont(LAFSettings.getDialogFont());
        JScrollPane jspDestLimitsScrollPanel = new JScrollPane(jtDestLimitsTable);
        jpDestLimitsPanel.add(jspDestLimitsScrollPanel, BorderLayout.CENTER);
        if (jpTradeLimit != null) {
            jpTradeLimit.add(jpDestLimitsPanel, BorderLayout.CENTER);
            jpTradeLimit.validate();
        }
    }

    /**
     * Five columns over zdestLimits: the destination name, then equity shares and value, then
     * option shares and value.
     */
    private class DestLimitsTableModel extends AbstractTableModel {

        private static final int COL_DEST = 0;
        private static final int COL_EQUITY_SHARES = 1;
        private static final int COL_EQUTIY_DOLLARS = 2;
        private static final int COL_OPTION_SHARES = 3;
        private static final int COL_OPTION_DOLLARS = 4;

        String[] columns = new String[] { theStringBundle.getString("OEEUD_ColDestination"), theStringBundle.getString("OEEUD_ColEqShares"), theStringBundle.getString("OEEUD_ColEqValue"),
                theStringBundle.getString("OEEUD_ColOpShares"), theStringBundle.getString("OEEUD_ColOpValue") };

        @Override
        public int getRowCount() {
            return zdestLimits.size();
        }

        @Override
        public int getColumnCount() {
            return columns.length;
        }

        @Override
        public String getColumnName(int col) {
            if (col < columns.length)
                return columns[col];
            else
                return "";
        }

        /**
         * Returns the row's value for the column, or an empty string for an unknown column.
         */
        @Override
        public Object getValueAt(int row, int col) {
            if (row <= zdestLimits.size()) {
                OEDestLimit tmp = zdestLimits.get(row);

                switch (col) {
                case COL_DEST:
                    return tmp.getDest();
                case COL_EQUITY_SHARES:
                    return tmp.getEquityShares();
                case COL_EQUTIY_DOLLARS:
                    return tmp.getEquityDollars();
                case COL_OPTION_SHARES:
                    return tmp.getOptionsShares();
                case COL_OPTION_DOLLARS:
                    return tmp.getOptionsDollars();
                }
            }

            return "";
        }

        /**
         * Stores the edited text on the row, then rewrites the whole limits string on the service
         * in jcbServices2 and marks the form dirty. Values arrive from the table editor and are
         * cast to String.
         */
        @Override
        public void setValueAt(Object obj, int row, int col) {
            if (row < zdestLimits.size()) {
                OEDestLimit tmp = zdestLimits.get(row);
                String valueStr = (String) obj;

                switch (col) {
                case COL_DEST:
                    tmp.setDest(valueStr);
                    break;
                case COL_EQUITY_SHARES:
                    tmp.setEquityShares(valueStr);
                    break;
                case COL_EQUTIY_DOLLARS:
                    tmp.setEquityDollars(valueStr);
                    break;
                case COL_OPTION_SHARES:
                    tmp.setOptionsShares(valueStr);
                    break;
                case COL_OPTION_DOLLARS:
                    tmp.setOptionsDollars(valueStr);
                    break;
                }

                addDestLimitsToService();
                setDirty(true);
            }
        }

        /**
         * Only the limit columns are editable; the destination name comes from the service.
         */
        @Override
        public boolean isCellEditable(int row, int col) {
            if (col > COL_DEST) {
                return true;
            } else {
                return false;
            }
        }
    } // DestLimitsTableModel

    /**
     * Registered on each limits model but does no work; setValueAt does the dirty marking.
     */
    @Override
    public void tableChanged(TableModelEvent e) {
    }

    /**
     * Removes from list each account that appears in the assigned list. Collections.binarySearch
     * needs list sorted by the same comparator, which getAccounts does first, and removing by
     * index keeps it sorted for the next search. Example: [A, B, C] with B assigned finds B at 1
     * and leaves [A, C].
     */
    private void removeAssignedAccounts(List<OEMessageAccount> list, Comparator<Object> comp) {

        if (jlAssignedAccounts != null) {
            if (list != null) {
                ListModel lmf = jlAssignedAccounts.getModel();
                if (lmf != null) {
                    int size = lmf.getSize();

                    for (int i = 0; i < size; i++) {
                        int index = Collections.binarySearch(list,  lmf.getElementAt(i), comp);
                        if (index >= 0) {
                            list.remove(index);
                            log.debug("Removing account at index= " + index);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the accounts not yet assigned to the user, sorted by display name without case.
     */
    private Vector<OEMessageAccount> getAccounts() {
        Vector<OEMessageAccount> accounts = OEServerConnection.getAccountCollection().getAccountVector();
        log.debug("Account vector size= " + accounts.size());
        // Accounts compare by display name, ignoring case; any other object compares as -1.
        Comparator<Object> comp = new Comparator<Object>() {

            @Override
            public int compare(Object o1, Object o2) {
                if (o1 instanceof OEMessageAccount && o2 instanceof OEMessageAccount) {
                    OEMessageAccount account1 = (OEMessageAccount) o1;
                    OEMessageAccount account2 = (OEMessageAccount) o2;
                    return account1.getDisplayName().compareToIgnoreCase(account2.getDisplayName());
                }
                return -1;
            }

        };
        // Sorting must come before removeAssignedAccounts, whose binary search assumes this order.
        Collections.sort(accounts, comp);
        removeAssignedAccounts(accounts, comp);
        log.debug("Account vector size= " + accounts.size());
        if (log.isDebugEnabled()) {
            StringBuffer sbuf = new StringBuffer(AVAILABLE_ACCOUNTS);
            Object[] array = accounts.toArray();
            for (int i = 0; i < array.length; i++) {
                sbuf.append(((OEMessageAccount) array[i]).getDisplayName() + " ");
            }
            log.debug(sbuf.toString());
        }
        return accounts;
    }

    

    /**
     * Runs on each change of the destination selection: it rewrites the selected service's
     * destination field and marks the form dirty. addDestinationsToList detaches it while setting
     * the selection in code.
     */
    transient ListSelectionListener serviceListener = new ListSelectionListener() {

        @Override
        public void valueChanged(ListSelectionEvent e) {
            addDestinationsToService();
            setDirty(true);
        }

    };

    /**
     * Registers for server messages and attaches fresh account, Hazy, service and limits
     * listeners.
     */
    private void installListeners() {
        messageListener = OEMessageReceivedListener.newListener(this, this);
        EventRegistry.addListener("OEMessageReceivedEvent", messageListener);
        maAddAccountToAssignedList = new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() >= 2) {
                    addAccountToList(jlAssignedAccounts);
                }
            }

        };
        maAddAccountToAvailableList = new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() >= 2) {
                    addAccountToList(jlAvailableAccounts);
                }
            }

        };

        alSelectHazyAccounts = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                doSelectHazyAccounts();
                setDirty(true);
            }

        };

        alEditAccount = e -> editAccountButtonActionPerformed();
        alGetAccount = e -> getAccountButtonActionPerformed();
        alServices = e -> { addDestinationsToList(); };
        alServices2 = e -> { addDestLimitsToTable(); };
        jbEditAccount.addActionListener(alEditAccount);
        jbGetAccount.addActionListener(alGetAccount);
        jcbServices.addActionListener(alServices);
        jcbServices2.addActionListener(alServices2);

        jlAvailableAccounts.addMouseListener(maAddAccountToAssignedList);
        jlAssignedAccounts.addMouseListener(maAddAccountToAvailableList);
        jbSelectHazyAccounts.addActionListener(alSelectHazyAccounts);
    }

    /**
     * Detaches what installListeners attached. Before the first install the fields are null, and
     * Swing ignores removal of a null listener.
     */
    private void uninstallListeners() {
        EventRegistry.removeListener("OEMessageReceivedEvent", this);
        jlAvailableAccounts.removeMouseListener(maAddAccountToAssignedList);
        jlAssignedAccounts.removeMouseListener(maAddAccountToAvailableList);
        jbSelectHazyAccounts.removeActionListener(alSelectHazyAccounts);
        jbEditAccount.removeActionListener(alEditAccount);
        jbGetAccount.removeActionListener(alGetAccount);
        jcbServices.removeActionListener(alServices);
        jcbServices2.removeActionListener(alServices2);
    }

    

    /**
     * Moves the selected account into listTo from the other list.
     */
    private void addAccountToList(AccountDNDList listTo) {
        AccountDNDList listFrom = listTo.equals(jlAssignedAccounts) ? jlAvailableAccounts : jlAssignedAccounts;
        addAccountToList(listFrom, listTo);
        setDirty(true);
    }

    /**
     * Does nothing when the source list has no selection.
     */
    private void addAccountToList(AccountDNDList listFrom, AccountDNDList listTo) {
        // move the selected account from one list to the other
        Object obj = listFrom.getSelectedValue();
        if (obj != null) {
            listTo.insertElement(obj);
            listFrom.removeElement();
            setDirty(true);
        }
    }

    private String getDestName(Object obj) {
        if (obj instanceof OEFieldDestination) {
            return ((OEFieldDestination) obj).getDisplayString();
        } else {
            return obj.toString();
        }
    }

    /**
     * Builds "Service~dest~dest~" under field 5926 from the selected service and its selected
     * destinations. Returns null when no destination is selected, and the caller then leaves the
     * service without a destination field.
     */
    private OEField createServiceFieldData() {
        OEFieldString destF = null;

        Object obj = jcbServices.getSelectedItem();
        if (obj instanceof OEMessage) {
            OEMessage message = (OEMessage) obj;
            OEField serviceName = message.findField(6401);
            if (serviceName instanceof OEFieldString) {
                int destCount = 0;
                // get selected values from dests list
                List objs = jlServices.getSelectedValuesList();
                StringBuilder dests = new StringBuilder(((OEFieldString) serviceName).getString() + TILDE);
                for (Object entry : objs) {
                    dests = dests.append(getDestName(entry) + TILDE);
                    destCount++;
                }

                if (destCount > 0) {
                    destF = new OEFieldString(5926, dests.toString());
                }
            }
        }
        return destF;
    }

    /**
     * Joins the serialize output of the rows into one field 5967 and returns null for an empty
     * table. addDestLimitsToTable later splits this string on tildes and builds one OEDestLimit
     * per token.
     */
    private OEField createDestLimitsFieldData() {
        OEFieldString destF = null;

        StringBuilder limitsStr = new StringBuilder();
        for (OEDestLimit limit : zdestLimits) {
            limitsStr.append(limit.serialize());
        }
        if (limitsStr.length() > 0) {
            destF = new OEFieldString(5967, limitsStr.toString());
        }

        return destF;
    }

    /**
     * Splits on tildes and drops empty tokens, so "S~A~~B~" gives [S, A, B].
     */
    private List<String> parseField(String str) {
        List<String> items = new Vector<String>();
        for (StringTokenizer st = new StringTokenizer(str, TILDE); st.hasMoreTokens();) {
            items.add(st.nextToken());
        }
        return items;
    }

    /**
     * Merges parentDestList with the tokens of str, split on tilde or caret and trimmed, skipping
     * duplicates, then sorts without case. Example: parent [X] and "b~A^b" give [A, b, X].
     */
    private DefaultListModel parseFieldNoDups(String str) {
        ArrayList<String> destList = new ArrayList<>();
        destList.addAll(parentDestList);
        for (StringTokenizer st = new StringTokenizer(str, TILDE + "^"); st.hasMoreTokens();) {
            String str2 = st.nextToken().trim();
            if (!destList.contains(str2)) {
                destList.add(str2);
            }
        }
        strListSort(destList);
        DefaultListModel items = new DefaultListModel();
        for (String dest:destList) {
            items.addElement(dest);
        }
        return items;
    }

    /**
     * Replaces the shared parent list with a sorted copy of dests; null or empty dests leave it
     * empty.
     */
    private static void setParentDestList(DefaultListModel dests) {
        parentDestList.clear();
        if (dests != null && !dests.isEmpty()) {
            String[] strA = new String[dests.size()];
            dests.copyInto(strA);
            ArrayList<String> arrayList = new ArrayList<>(Arrays.asList(strA));
            parentDestList.addAll(arrayList);
            strListSort(parentDestList);
        }
    }

    /**
     * Sorts by toString, ignoring case.
     */
    private static void strListSort(List<String> list) {
        Comparator<Object> comp = new Comparator<Object>() {           
           
            @Override
            public int compare(Object o1, Object o2) {
                return o1.toString().compareToIgnoreCase(o2.toString());
            }
            
        };
        Collections.sort(list, comp);     
    }
    
    /**
     * Reads the destination list from field 8194, or from 6403 when 8194 is absent. When the
     * message has more than 20 fields and carries field 6418, the result also becomes the shared
     * parent list. Returns null when neither list field is a string.
     */
    private DefaultListModel parseDestinations(OEMessage message) {
        DefaultListModel dests = null;
        OEField destF = message.findField(8194);
        if (destF instanceof OEFieldString) {
            String str = ((OEFieldString) destF).getString();
            dests = parseFieldNoDups(str);
        } else {
            destF = message.findField(6403);
            if (destF instanceof OEFieldString) {
                String str = ((OEFieldString) destF).getString();
                dests = parseFieldNoDups(str);
            }
        }
        if (dests == null || dests.size() == 0) {
            log.warn("No destinations for service");
        }
        OEFieldNumFields numFields = message.getNumFields();
        OEField serviceFlag = message.findField(6418);
        if (numFields != null && numFields.get() > 20 && serviceFlag != null)
            setParentDestList(dests);
        return dests;
    }

    /**
     * Replaces the selected service's destination field with the current list selection; an empty
     * selection leaves the service without one.
     */
    private void addDestinationsToService() {
        log.debug("adding destinations to service");
        Object obj = jcbServices.getSelectedItem();
        if (obj instanceof OEMessage) {
            OEMessage service = (OEMessage) obj;
            // delete old destinations
            service.deleteField(5926);
            OEField serviceString = createServiceFieldData();
            if (serviceString != null) { // found selected dests for that
                                         // service
                service.addField(serviceString);
            }
        }
    }

    /**
     * Shows the destinations of the service selected in jcbServices and preselects those stored on
     * it in field 5926. Stored names missing from the available list are logged and skipped.
     */
    private void addDestinationsToList() {
        Object obj = jcbServices.getSelectedItem();
        log.debug("adding destinations to list");
        if (obj instanceof OEMessage) {
            OEMessage message = (OEMessage) obj;
            // get destinations where we can go
            DefaultListModel availableDests = parseDestinations(message);
            // disable selection listener while selecting destinations for
            // initial user set up
            jlServices.removeListSelectionListener(serviceListener);
            // put in list of available destinations for that service
            if (log.isDebugEnabled()) {
                StringBuffer sbuf = new StringBuffer(theStringBundle.getString("OEAAU_AvailDestinations"));
                Object[] array = availableDests.toArray();
                for (int i = 0; i < array.length; i++) {
                    sbuf.append(array[i] + " ");
                }
                log.debug(sbuf.toString());
            }
            jlServices.setModel(availableDests);
            // get previously selected destinations for that user
            OEField destF = message.findField(5926);
            if (destF instanceof OEFieldString) {
                String destsStr = ((OEFieldString) destF).getString();
                log.debug("Selected Dests for user: " + destsStr);
                List<String> selectedDests = parseField(destsStr);
                int[] indices = new int[selectedDests.size()];
                // select appropriate ones in the list
                int i = 0;
                for (String selectedDest:selectedDests) {
                    int idx = availableDests.indexOf(selectedDest);
                    if (idx > -1) {
                        indices[i++] = idx;
                    } else {
                        log.info("Destination '" + selectedDest + "' selected for user but not available");
                    }
                }
                // get rid of selected values that are not in the list
                if (i < indices.length) {
                    // Example: stored [A, Z, B] against available [A, B] fills indices as [0, 1,
                    // 0] with i = 2. The trimmed array [0, 1] is used, so the unused zero slot
                    // does not select row 0.
                    int[] trimmedIndices = new int[i];
                    System.arraycopy(indices, 0, trimmedIndices, 0, i); // reallocate
                    jlServices.setSelectedIndices(trimmedIndices);
                } else {
                    jlServices.setSelectedIndices(indices);
                }
            }
            // enable selection listener
            jlServices.addListSelectionListener(serviceListener);
        } else {
            jlServices.setModel(new DefaultListModel());
        }

        validate();
    }

    /**
     * Replaces the limits field 5967 on the service in jcbServices2 with the table rows, or leaves
     * it removed when the table is empty.
     */
    private void addDestLimitsToService() {
        log.debug("adding dest limits to service");
        Object obj = jcbServices2.getSelectedItem();
        if (obj instanceof OEMessage) {
            OEMessage service = (OEMessage) obj;
            // delete old limits
            service.deleteField(5967);
            OEField limitsString = createDestLimitsFieldData();
            if (limitsString != null) { // found selected limits for that
                                        // service
                service.addField(limitsString);
            }
        }
    }

    /**
     * Rebuilds the table rows for the service in jcbServices2: one row per available destination,
     * using the stored OEDestLimit with the same destination name when there is one. Stored limits
     * for destinations no longer offered are dropped. With no service selected the table is
     * emptied.
     */
    private void addDestLimitsToTable() {
        // get selected service
        zdestLimits.clear();
        Object obj = jcbServices2.getSelectedItem();
        log.debug("adding dest limts to table");
        if (obj instanceof OEMessage) {
            OEMessage message = (OEMessage) obj;
            OEField destF = message.findField(5967);
            Vector<OEDestLimit> oelimits = new Vector<OEDestLimit>();
            if (destF != null) {
                // get previously set limits for that user
                String destLimitsStr = ((OEFieldString) destF).getString();
                log.debug("DestLimits for user: " + destLimitsStr);
                List<String> newLimits = parseField(destLimitsStr);

                for (String limitStr:newLimits) {
                    oelimits.add(new OEDestLimit(limitStr));
                }
            }
            // get available destinations where we can go
            DefaultListModel availableDests = parseDestinations(message);

            // put in list of available destinations for that service
            Object[] array = availableDests.toArray();
            for (int i = 0; i < array.length; i++) {
                OEDestLimit limit = new OEDestLimit();
                limit.setDest(array[i].toString());
                // Exact, case-sensitive name match; when several stored entries match, the last
                // one wins.
                if (destF instanceof OEFieldString) {
                    for (OEDestLimit oelimit:oelimits) {
                        if (oelimit.getDest().compareTo(limit.getDest()) == 0) {
                            limit = oelimit;
                        }
                    }
                }
                zdestLimits.add(limit);
            }
        }
        updateDestLimits();
    }
    
    
    // -------------------------add/remove-accounts methods
    // ---------------------------
    private void editAccountButtonActionPerformed() {
        // A selection in the available list takes precedence over one in the assigned list.
        Object obj = jlAvailableAccounts.getSelectedValue();
        if (obj == null) {
            obj = jlAssignedAccounts.getSelectedValue();
        }
        if (obj instanceof OEMessageAccount) {
            new OEEditAccountsDialog(this, (OEMessageAccount) obj);
        }
    }

    /**
     * Opens the account dialog without an account, to create one.
     */
    private void getAccountButtonActionPerformed() {
        new OEEditAccountsDialog(this);
    }

    /**
     * Finds the list entry whose account number equals field 60 of the message. Entries whose
     * number cannot be read are skipped.
     */
    private static OEMessageAccount findAccount(JList list, OEMessage message) {
        OEField accountF = message.findField(60);
        if (accountF instanceof OEFieldLong) {
            int accountNumber = ((OEFieldLong) accountF).getInteger();
            ListModel model = list.getModel();
            for (int i = 0; i < model.getSize(); i++) {
                Object obj = model.getElementAt(i);
                if (obj instanceof OEMessageAccount) {
                    try {
                        if (accountNumber == ((OEMessageAccount) obj).getAccountNumber()) {
                            return (OEMessageAccount) obj;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        return null;
    }

    /**
     * Copies the dictionary into the list under the lock. A ConcurrentModificationException or
     * ArrayIndexOutOfBoundsException during the refresh is ignored; other exceptions are printed.
     */
    private void refreshList() {
        try {
            userListLock.lock();
            try {
                jlUsers.setListData(new Vector(Arrays.asList(userList.toArray())));
            } finally {
                userListLock.unlock();
            }

            jlUsers.invalidate();
            jlUsers.validate();
        } catch(Exception ex) {
            if (ex instanceof ConcurrentModificationException || ex instanceof ArrayIndexOutOfBoundsException) {
              // ignore
            } else {
              ex.printStackTrace();
            }
        }
    }

    /**
     * Handles data-change messages by type. Types 145 and 14336 refresh the available accounts
     * when the changed account is in neither list. Type 5888 adds the user's login to the user
     * list and reloads the form from the message.
     */
    private void dataChanged(OEMessage message) {
        OEField success = message.getType();
        if (success instanceof OEFieldLong) {
            int changeMade = ((OEFieldLong) success).getInteger();
            switch (changeMade) {
            case 145:
            case 14336:
                OEMessageAccount account = findAccount(jlAssignedAccounts, message);
                if (account == null) {
                    account = findAccount(jlAvailableAccounts, message);
                    if (account == null)
                        jlAvailableAccounts.setListData(getAccounts());
                }
                break;
            case 5888:
                OEField userID = message.findField(5890);
                
                userListLock.lock();
                
                if (!userList.contains(userID)) {
                    userList.add(userID);
                }
                
                userListLock.unlock();
                
                // The list and form updates are queued on the Swing event thread, with the message
                // captured in the runnable.
                SwingUtilities.invokeLater(new InvokeMessageLater(message) {

                    @Override
                    public void run() {
                        refreshList();
                        updateComponents(this.message);
                    }

                });
                
                break;
            default:
                break;
            } // switch
        }
    }

    /**
     * Dispatches server replies by message ID. Several replies trigger the next request, so
     * services, service info, strategy groups and company names load in sequence. Widget updates
     * are queued with SwingUtilities.invokeLater.
     */
    @Override
    public void handleMessage(OEMessageReceivedEvent e) {
        OEMessage message = e.getMessage();
        int updateProgress = 1;
        switch (message.getID()) {

        case 72:
            log.debug("OE_DATA_CHANGE");
            dataChanged(message);
            break;

        // Companies arrive as fields 4353 and become the company combo's model.
        case 4864:
            log.debug("OEA_GET_COMPANIES_TAG");
            companys.clear();
            companys.addAll(message.findFieldsVector(4353));
            SwingUtilities.invokeLater(() -> jcbCompany.setModel(new DefaultComboBoxModel<OEField>(companys)));
            updateProgress = 0;
            break;

        case 5376:
            break;

        // Keeps only the users named in this account-users reply, compared by each field's
        // toString.
        case 14090:
            log.debug("OEA_GETACCOUNT_USER_TAG");
            
            userListLock.lock();
            userList.retainAll(message.findFieldsList(5889).stream().map(u -> u.toString()).collect(Collectors.toList()));
            userListLock.unlock();
            
            refreshList();
            break;

        // Starts a new round of service loading: it clears services, records the expected names
        // and their count, and asks for each service's info.
        case 6912:
            log.debug("OEA_GET_SERVICES_TAG");
            services.removeAllElements();
            serviceIds = message.findFieldsVector(6401);
            servicesIndex.set(0);
            servicesCount.set(serviceIds.size());
            int count = servicesCount.get();
            log.debug("OEA_GET_SERVICES_TAG requesting " + count);
            OEServerConnection.requestServiceInfo(message);
            break;

        case 6656:
            // add services to the service model
            services.addElement(message);
            // Each service-info reply is appended and counted, and the first name received becomes
            // origServiceName.
            OEField serviceNameF = message.findField(6401);
            servicesIndex.incrementAndGet();
            log.debug("OEA_GET_SERVICE_INFO_TAG " + servicesIndex.get());
            if (serviceNameF instanceof OEFieldString) {
                if (origServiceName == null) {
                    origServiceName = serviceNameF.toString();
                }

                // A name missing from serviceIds is logged, and the reply count still moves toward
                // completion.
                if(!serviceIds.removeElement(serviceNameF)) {
                    log.warn("service name= " + serviceNameF.toString() + " not in serviceIDs vector, not removed");
                    StringOut.println("service name= " + serviceNameF.toString() + " not in serviceIDs List, not removed");
                }
                // The round is complete when the expected names have been removed or the reply
                // count reaches the expected count. Both combos then get models over services, and
                // the strategy groups are requested.
                if (serviceIds.size() <= 0 || servicesIndex.get() >= servicesCount.get()) {
                    SwingUtilities.invokeLater(new InvokeMessageLater(message) {

                        @Override
                        public void run() {
                            jcbServices.setModel(new DefaultComboBoxModel<OEMessage>(services));
                            jcbServices2.setModel(new DefaultComboBoxModel<OEMessage>(services));
                        }

                    });

                    OEServerConnection.requestStrategyGroups();
                }
            }
            // Outside edit mode, each reply selects the first service and shows its destinations.
            // Apply is disabled again because that selection is not a user edit.
            if (!isEditUser() && jcbServices.getItemCount() > 0) {
                SwingUtilities.invokeLater(() -> {
                    jcbServices.setSelectedIndex(0);
                    addDestinationsToList();
                    enableApplyButton(false);
                });
            }

            break;

        case 12307:
            log.debug("OEA_GET_STRATEGY_GROUPS");
            strategyGroups.clear();
            Vector<OEField> fieldsVector = message.findFieldsVector(368);
            strategyGroups.addAll(fieldsVector);

            // A "None" group is put at index 0; updateComponents falls back to it when a user's
            // group does not match.
            OEFieldStrategyGroup emptyStrategy = new OEFieldStrategyGroup(368, "None~0");
            strategyGroups.add(0, emptyStrategy);
            // Company names are requested next, continuing the chain.
            OEServerConnection.requestCompanyNames();
            SwingUtilities.invokeLater(() -> jcbStrategyGroups.setModel(new DefaultComboBoxModel<OEField>(strategyGroups)));
            
            break;

        // User info fills the form on the Swing thread.
        case 5632:
            log.debug("OEA_GET_USER_INFO_TAG");
            SwingUtilities.invokeLater(new InvokeMessageLater(message) {

                @Override
                public void run() {
                    updateComponents(this.message);
                }

            });

            updateProgress = 0;
            break;

        default:
            updateProgress = -1;
            break;
        } // switch

    } // handleMessage()

    /**
     * Returns 0 when the text cannot be parsed; e.g. "abc" gives 0.
     */
    private double parseDouble(String str) {
        double d = 0;
        try {
            d = Util.parseDouble(str);

        } catch (NumberFormatException e) {
        }
        return d;
    }

    /**
     * Sets or clears flag in inBits: the OR turns the bit on, then the XOR turns it off again when
     * setOn is false. Example: inBits 10 (1010), flag 2, setOn false gives 10 | 2 = 10, then 10 ^
     * 2 = 8.
     */
    private long setBits(long inBits, long flag, boolean setOn) {
        long bits = inBits;
        bits |= flag;

        if (!setOn)
            bits ^= flag;

        return bits;
    }

    /**
     * Sends the Hazy account selection as its own message, tied to the current user's login field
     * and this connection. It does nothing for an unsaved user or a null list.
     */
    private void updateHazyAccounts(String accountList) {
        if (accountList != null && currentUser != null) {
            OEMessage message = OEMessageFactory.createOEMessage(14325);
            message.addField(OESettingsData.getIDNum());
            message.addField(currentUser.findField(5890));
            message.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
            message.addField(new OEFieldString(5891, accountList));
            OEServerConnection.sendMessage(message);
        }
    }

    /**
     * Builds and sends a data-change message of type 5888 from the form. Returns false without
     * sending when a required value is missing: password, name, login, company, or at least one
     * account, checked in that order. The first missing one turns its label red and shows a
     * message.
     */
    private boolean sendNewUser() {

        boolean userSent = false;
        OEMessage message = OEMessageFactory.createOEMessage(72);

        
        // Clears red labels left by an earlier failed attempt.
        initColors();

        // determine if this is a new user or a modify existing user message
        message.setType(new OEFieldLong(72, 5888));
        // Field 5952 set to 1 marks a new user.
        if (currentUser == null) {
            message.addField(new OEFieldLong(5952, 1));
        }

        long userFlag = 0;
        // An existing user's flag word is the starting point, so bits the dialog has no control
        // for keep their value. The last-login and client fields are carried along as well.
        if (currentUser != null) { // if modify user then save the previous
                                   // flags
            OEField field = currentUser.findField(509);
            if (field instanceof OEFieldLong) {
                // get the previous flags
                userFlag = ((OEFieldLong) field).getLongInteger();
            }
            // save the last login time and client
            field = currentUser.findField(5955);
            if (field instanceof OEFieldDateTime) {
                message.addField(field);
            }
            field = currentUser.findField(6001);
            if (field instanceof OEFieldString) {
                message.addField(field);
            }
            field = currentUser.findField(5956);
            if (field instanceof OEFieldString) {
                message.addField(field);
            }
        }

        // construct a new flags based on current settings
        userFlag = setBits(userFlag, 2048L, jcbAdministrator.isSelected());
        // Each setBits copies one check box into its bit; allowHazyAccess has no box and supplies
        // the stored state.
        userFlag = setBits(userFlag, 8L, jcbIsSupervisor.isSelected());
        userFlag = setBits(userFlag, 16L, jcbIsSuperUser.isSelected());
        userFlag = setBits(userFlag, 137438953472L, jcbIsMasterUser.isSelected());
        userFlag = setBits(userFlag, 1L, jcbForceVerify.isSelected());
        userFlag = setBits(userFlag, 2L, jcbForcePassword.isSelected());
        userFlag = setBits(userFlag, 4L, jcbAllowSellnoPosition.isSelected());
        userFlag = setBits(userFlag, 65536L, jcbAllowAllocationEdit.isSelected());
        userFlag = setBits(userFlag, 32768L, jcbAllowLiquidityView.isSelected());
        userFlag = setBits(userFlag, 131072L, jcbCanTradeStrategy.isSelected());
        userFlag = setBits(userFlag, 8388608L, jcbAllowEditCommission.isSelected());
        userFlag = setBits(userFlag, 1048576L, jcbDefaultAllHazyAccounts.isSelected());
        userFlag = setBits(userFlag, 262144L, jcbSendHazyUserNames.isSelected());
        userFlag = setBits(userFlag, 524288L, allowHazyAccess);
        userFlag = setBits(userFlag, 4194304L, jcbAllowRestrictionOverride.isSelected());
        userFlag = setBits(userFlag, 16777216L, jcbForceShortVerify.isSelected());
        userFlag = setBits(userFlag, 33554432L, jcbSubAllocData.isSelected());
        userFlag = setBits(userFlag, 134217728L, jcbAllowEditPosition.isSelected());
        userFlag = setBits(userFlag, 67108864L, jcbAllowEditDoneAway.isSelected());
        userFlag = setBits(userFlag, 268435456L, jcbAllowEditPL.isSelected());

        userFlag = setBits(userFlag, 16384L, jcbCanClearDoneaway.isSelected());
        userFlag = setBits(userFlag, 536870912L, jcbForceAllocation.isSelected());
        userFlag = setBits(userFlag, 1073741824L, jcbDisableAllocationOrderComplete.isSelected());
        userFlag = setBits(userFlag, 2251799813685248L, jcbAllowAllocationNoCommission.isSelected());

        // clear the IOG related bits
        userFlag |= 0x20L;
        // OR followed by XOR clears bits 0x20, 0x200 and 0x400 whatever their prior state; e.g.
        // 0x220 becomes 0.
        userFlag |= 0x200L;
        userFlag |= 0x400L;

        userFlag ^= 0x20L;
        userFlag ^= 0x200L;
        userFlag ^= 0x400L;

        // The IOG bit and one fee bit are set only when IOG is allowed. The fee amount is parsed
        // by parseDouble, so unreadable text sends 0.
        if (jcbAllowIOG.isSelected()) { // fee bits only set when IOG is allowed
            userFlag |= 0x20L;
            if (jcbIOGFee.isSelected()) { // Flat Fee
                userFlag |= 0x200L;
                double flatFee = parseDouble(jtfIOGFlatFee.getText());
                message.addField(new OEFieldDouble(5953, flatFee));
            } else if (jcbIOGCentsPerShareFee.isSelected()) { // Cents Per
                                                              // Share
                userFlag |= 0x400L;
                double centsPerShare = parseDouble(jtfIOGCentPerShareFee.getText());
                message.addField(new OEFieldDouble(5954, centsPerShare));
            }
        }

        userFlag = setBits(userFlag, 64L, jcbCantTrade.isSelected());
        userFlag = setBits(userFlag, 128L, jcbRetailECNFee.isSelected());
        userFlag = setBits(userFlag, 256L, jcbInstitutionECNFee.isSelected());
        userFlag = setBits(userFlag, 2147483648L, jcbAllAllocationAccounts.isSelected());
        userFlag = setBits(userFlag, 4294967296L, jcbForceBunchUniqueDest.isSelected());
        userFlag = setBits(userFlag, 281474976710656L, jcbForceBunchUniqueID.isSelected());
        userFlag = setBits(userFlag, 562949953421312L, jcbForceBunchUniquePrimeBroker.isSelected());
        userFlag = setBits(userFlag, 8589934592L, jcbAllowAllocationAvePriceOverride.isSelected());
        userFlag = setBits(userFlag, 17179869184L, jcbBuildAccountTreeView.isSelected());
        userFlag = setBits(userFlag, 1099511627776L, jcbBuySellLongOptions.isSelected());
        userFlag = setBits(userFlag, 2199023255552L, jcbSellNakedOptions.isSelected());
        userFlag = setBits(userFlag, 4398046511104L, jcbSellCoveredOptions.isSelected());
        userFlag = setBits(userFlag, 68719476736L, jcbViewAllOrderFlow.isSelected());
        userFlag = setBits(userFlag, 274877906944L, jcbViewStrategyChildren.isSelected());
        userFlag = setBits(userFlag, 8796093022208L, jcbReceiveStrategies.isSelected());
        userFlag = setBits(userFlag, 549755813888L, jcbDisableEncryption.isSelected());
        userFlag = setBits(userFlag, 35184372088832L, jcbDisableAllocateBunch.isSelected());
        userFlag = setBits(userFlag, 17592186044416L, jcbTargetDeskReport.isSelected());
        userFlag = setBits(userFlag, 1125899906842624L, jcbAllowOrderMoving.isSelected());
        userFlag = setBits(userFlag, 140737488355328L, jcbSubscribeToLiveAccountInfo.isSelected());
        userFlag = setBits(userFlag, 70368744177664L, jcbApproveOMSRequests.isSelected());

        // The same flag word is written under both 509 and 121.
        message.addField(new OEFieldLong(509, userFlag));
        message.addField(new OEFieldLong(121, userFlag));
        // These options are sent as separate 0 or 1 fields, not as bits.
        setMessageLongFromBool(message, 5924, jcbDisableUser.isSelected());
        setMessageLongFromBool(message, 5963, jcbDisableShorting.isSelected());
        setMessageLongFromBool(message, 5962, jcbLiquidNetUser.isSelected());
        setMessageLongFromBool(message, 17188, jcbResetPassword.isSelected());

        // Empty text sends no limit and deletes the limit from currentUser, so the final append of
        // currentUser cannot put the old value back.
        String max = jtfMaxPerTrade.getText();
        if (max.length() > 0) {
            double value = parseDouble(max);
            message.addField(new OEFieldDouble(5912, value));
        } else if (currentUser != null)
            currentUser.deleteField(5912);

        max = jtfMaxShares.getText();
        if (max.length() > 0) {
            int maxShares = 0;

            try {
                // NumberFormat uses the default locale and reads the longest numeric prefix:
                // "1500" gives 1500 and "12abc" gives 12. Unparsable text is printed and 0 is
                // sent.
                maxShares = NumberFormat.getInstance().parse(max).intValue();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            message.addField(new OEFieldLong(5906, maxShares));
        } else if (currentUser != null)
            currentUser.deleteField(5906);

        // The option limits follow the same empty-text rule through setDoubleField and
        // setLongField.
        max = jtfMaxPerOptTrade.getText();
        setDoubleField(max, message, 5965);

        max = jtfMaxOptShares.getText();
        setLongField(max, message, 5966);

        max = jtfMaxOptNotation.getText();
        setDoubleField(max, message, 5993);

        max = jtfMaxOptSpreadContracts.getText();
        setLongField(max, message, 5994);

        max = jtfMaxSpreadPerOptTrade.getText();
        setDoubleField(max, message, 6015);

        max = jtfMaxPerOptSpreadNotional.getText();
        setDoubleField(max, message, 5995);

        max = jtfIndexMaxPerOptTrade.getText();
        setDoubleField(max, message, 6003);

        max = jtfIndexMaxOptShares.getText();
        setLongField(max, message, 6004);

        max = jtfIndexMaxOptNotation.getText();
        setDoubleField(max, message, 6005);

        max = jtfIndexMaxOptSpreadContracts.getText();
        setLongField(max, message, 6006);

        max = jtfIndexMaxSpreadPerOptTrade.getText();
        setDoubleField(max, message, 6014);

        max = jtfIndexMaxPerOptSpreadNotional.getText();
        setDoubleField(max, message, 6007);

        max = jtfFutureMaxPerOptTrade.getText();
        setDoubleField(max, message, 6008);

        max = jtfFutureMaxOptShares.getText();
        setLongField(max, message, 6009);

        max = jtfFutureMaxOptNotation.getText();
        setDoubleField(max, message, 6010);

        max = jtfFutureMaxOptSpreadContracts.getText();
        setLongField(max, message, 6011);

        max = jtfFutureMaxSpreadPerOptTrade.getText();
        setDoubleField(max, message, 6013);

        max = jtfFutureMaxPerOptSpreadNotional.getText();
        setDoubleField(max, message, 6012);

        // Identity and connection fields that go with the request.
        message.addField(OESettingsData.getIDNum());
        message.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));

        // The required-value checks start here; a failed check returns false before sendMessage.
        if (!getPassword(message)) {
            jlPassword.setForeground(Color.RED);
            showError("message.error.missing.password");
            return userSent;
        }

        String text = jtfName.getText();
        if (text.length() > 0) {
            message.addField(new OEFieldString(5889, text));
        } else {
            jlName.setForeground(Color.RED);
            showError("message.error.missing.name");
            return userSent;
        }

        text = jtfLoginName.getText();
        if (text.length() > 0) {
            message.addField(new OEFieldString(5890, text));
        } else {
            jlLoginName.setForeground(Color.RED);
            showError("message.error.missing.login");
            return userSent;
        }

        // The company is sent by its display string; without a selected company the save is
        // blocked.
        Object companyObj = jcbCompany.getSelectedItem();
        if (companyObj instanceof OEFieldString) {
            OEFieldString companyNameF = new OEFieldString(5894, ((OEFieldString) companyObj).getDisplayString());
            message.addField(companyNameF);
        } else {
            jlCompany.setForeground(Color.RED);
            showError("message.error.missing.company");
            return userSent;
        }
        
        // The strategy group is optional; a selected OEFieldStrategyGroup, the None entry
        // included, sends its ID.
        Object strategyGroupObject = jcbStrategyGroups.getSelectedItem();
        if (strategyGroupObject instanceof OEFieldStrategyGroup) {
            OEFieldStrategyGroup strategyGroup = (OEFieldStrategyGroup) strategyGroupObject;
            int stratID = strategyGroup.getStrategyID();
            OEFieldLong strategyGroupF = new OEFieldLong(5957, stratID);
            message.addField(strategyGroupF);
        }

        // Address, notes, email and phone are sent even when empty.
        message.addField(new OEFieldString(5905, jtpAddress.getText()));
        message.addField(new OEFieldString(5902, jtpNotes.getText()));
        message.addField(new OEFieldString(5895, jtfEmail.getText()));
        message.addField(new OEFieldString(5897, jtfPhone.getText()));

        // Assigned account names are joined with tildes and sent together with their count.
        ListModel lm = jlAssignedAccounts.getModel();
        StringBuilder accounts = new StringBuilder();
        int accountCount = 0;
        for (int i = 0; i < lm.getSize(); i++) {
            Object obj = lm.getElementAt(i);
            if (obj instanceof OEMessageAccount) {
                try {
                    OEMessageAccount account = (OEMessageAccount) obj;
                    accounts.append(account.getAccountName() + TILDE);
                    accountCount++;
                } catch (Exception e) {
                }
            }
        }
        if (accounts.length() > 0) {
            OEFieldAccountsList list = new OEFieldAccountsList(5891, accounts.toString(), accountCount);
            message.addField(list);
        } else {
            jlCurrentAccountsLabel.setForeground(Color.RED);
            showError("message.error.missing.account");
            return userSent;
        }

        // get rid of any old service destination data
        if (currentUser != null) {
            // Drops the user's old per-service fields, 5926 to 5951 and 5967 to 5992, from
            // currentUser, so the final append cannot restore slots that the renumbering below
            // leaves unused.
            ArrayList<Integer> tobeRemoved = new ArrayList<>();
            Enumeration<?> enumFields =  currentUser.getFields();
            while (enumFields.hasMoreElements()) {
                Object obj = enumFields.nextElement();

                if (obj instanceof OEFieldString) {
                    OEFieldString fieldStr = (OEFieldString) obj;
                    int type = fieldStr.getID();

                    if (type >= 5926 && type <= 5951) {
                        tobeRemoved.add(Integer.valueOf(type));
                    }
                    if (type >= 5967 && type <= 5992) {
                        tobeRemoved.add(Integer.valueOf(type));
                    }
                }
            }
            for (Integer num:tobeRemoved) {
                currentUser.deleteField(num);
            }
        }

        // Services with destinations get consecutive slots from 5926 and 5967. Example: S1 with
        // none, S2 and S3 with destinations puts S2 at 5926/5967 and S3 at 5927/5968, and the
        // service list is "S2~S3~" with count 2.
        lm = jcbServices.getModel();
        StringBuilder services = new StringBuilder();
        OEFieldString firstServiceName = null;
        int serviceInc = 0;
        for (int i = 0; i < lm.getSize(); i++) {
            Object obj = lm.getElementAt(i);
            if (obj instanceof OEMessage) {
                OEMessage service = (OEMessage) obj;
                OEFieldString serviceName = (OEFieldString) service.findField(6401);
                if (firstServiceName == null) {
                    firstServiceName = (OEFieldString) service.findField(6401);
                }
                OEField destinations = service.findField(5926);
                if (destinations instanceof OEFieldString) {
                    services.append(serviceName.getString() + TILDE);
                    int id = 5926 + serviceInc;
                    message.addField(new OEFieldString(id, ((OEFieldString) destinations).getString()));
                    // Limits are read from the same index in jcbServices2's model, relying on both
                    // combos holding the same services in the same order.
                    Object obj2 = jcbServices2.getModel().getElementAt(i);
                    if (obj2 instanceof OEMessage) { //there are destinations and trade limits
                        OEMessage service2 = (OEMessage) obj2; // add its trade limits
                        OEField destLimits = service2.findField(5967);
                        if (destLimits instanceof OEFieldString) {
                            int id2 = 5967 + serviceInc;
                            message.addField(new OEFieldString(id2, ((OEFieldString) destLimits).getString()));
                            //log this message
                            log.debug("Tradelimits for destinations " + ((OEFieldString) destLimits).getString());
                        }
                    } else { // assume there are destinations, but not trade limits
                        log.debug("No tradelimits for destinations " + ((OEFieldString) destinations).getString());
                    }
                    serviceInc++;
                } else {
                    // log this message
                    log.debug("No Destinations selected for service " + service.toString());
                }
            }
        }
        if (services.length() > 0) {
            OEFieldStringList list = new OEFieldStringList(5893, services.toString(), serviceInc);
            message.addField(list);
        } else if (firstServiceName != null) {
            // With no destinations for any service, the first service name is still sent as a
            // one-entry list.
            OEFieldStringList list = new OEFieldStringList(5893, firstServiceName.getString() + TILDE, 1);
            message.addField(list);
        }

        // The subscription limit is sent unconditionally once the checks pass, read with getInt.
        int limit = jtfAccountSubscriptionLimit.getInt();
        message.addField(new OEFieldLong(5961, limit));

        // Remaining fields of the stored user are appended after the fields built from the form.
        if (currentUser != null) {
            message.append(currentUser, false);
        }

        OEServerConnection.sendMessage(message);
        userSent = true;

        // After sending, the form counts as clean, and a confirmation names the login.
        setDirty(false);
        String updatedUser = theStringBundle.getString("OEEUD_UpdatedUser");
        String createdNewUser = theStringBundle.getString("OEEUD_CreatedNewUser");
        String msg;
        if (currentUser != null)
            msg = updatedUser + ": " + jtfLoginName.getText();
        else
            msg = createdNewUser + ": " + jtfLoginName.getText();

        JOptionPane.showMessageDialog(this, msg, OrderEntryStrings.resourceHandler.getString("message.title.informational"), JOptionPane.INFORMATION_MESSAGE);
        return userSent;
    }

    /**
     * Adds a double field from non-empty text, where unparsable text becomes 0. Empty text instead
     * deletes the field from currentUser.
     */
    private void setDoubleField(String valueStr, OEMessage oemsg, int fieldId) {
        if (valueStr.length() > 0) {
            double value = parseDouble(valueStr);
            oemsg.addField(new OEFieldDouble(fieldId, value));
        } else if (currentUser != null) {
            currentUser.deleteField(fieldId);
        }
    }

    /**
     * Text for a double field, or an empty string when the field is absent.
     */
    private String getDoubleFieldString(OEMessage oemsg, int fieldId) {
        String retval = "";
        OEField field = oemsg.findField(fieldId);
        if (field instanceof OEFieldDouble) {
            double dval = ((OEFieldDouble) field).getDouble();
            retval = String.valueOf(dval);
        }
        return retval;
    }

    /**
     * Adds a whole-number field from non-empty text, parsed with the default-locale NumberFormat.
     * Empty text deletes the field from currentUser.
     */
    private void setLongField(String valueStr, OEMessage oemsg, int fieldId) {
        if (valueStr.length() > 0) {
            int maxShares = 0;
            try {
                maxShares = NumberFormat.getInstance().parse(valueStr).intValue();
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
            oemsg.addField(new OEFieldLong(fieldId, maxShares));
        } else if (currentUser != null) {
            currentUser.deleteField(fieldId);
        }
    }

    private String getLongFieldString(OEMessage oemsg, int fieldId) {
        String retval = "";
        OEField field = oemsg.findField(fieldId);
        if (field instanceof OEFieldLong) {
            int maxShares = ((OEFieldLong) field).getInteger();
            retval = String.valueOf(maxShares);
        }
        return retval;
    }

    /**
     * Writes a check box as a 0 or 1 field.
     */
    private void setMessageLongFromBool(OEMessage message, int msgId, boolean selected) {
        int value = selected ? 1 : 0;
        message.addField(new OEFieldLong(msgId, value));
    }

    /**
     * True when the field exists as a long above zero; a missing field means false.
     */
    private boolean getBooleanFromMessageLong(OEMessage message, int msgId) {
        boolean retval = false;
        OEField field = message.findField(msgId);
        if (field instanceof OEFieldLong) {
            retval = ((OEFieldLong) field).getLongInteger() > 0;
        }
        return retval;
    }

    /**
     * Shows the localized message for key under the informational title.
     */
    private void showError(String key) {
        JOptionPane.showMessageDialog(this, OrderEntryStrings.resourceHandler.getString(key), OrderEntryStrings.resourceHandler.getString("message.title.informational"), JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * A typed password is added as field 5892, and the char array from JPasswordField is zeroed
     * afterwards. With a blank box, an existing user keeps its stored fields 5892, 123 and 113,
     * while a new user fails the check.
     */
    private boolean getPassword(OEMessage message) {
        boolean success = false;
        char[] passChars = jtfPassword.getPassword();
        if (passChars.length > 0) {
            message.addField(new OEFieldString(5892, new String(passChars)));
            // clear from memory
            for (int i = 0; i < passChars.length; i++) {
                passChars[i] = 0;
            }
            success = true;
        } else if (currentUser != null) {
            // copy old passwords
            message.addField(currentUser.findField(5892));
            message.addField(currentUser.findField(123));
            message.addField(currentUser.findField(113));
            success = true;
        }

        return success;
    }

    /**
     * Detaches the dialog's listeners, then hides and disposes the window.
     */
    private void close() {
        uninstallListeners();
        setVisible(false);
        dispose();
    }

    /**
     * The body runs on the first addNotify only, guarded by mShown.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        if (mShown)
            return;
        JMenuBar jMenuBar = getJMenuBar();
        if (jMenuBar != null) {
            int jMenuBarHeight = jMenuBar.getPreferredSize().height;
            Dimension dimension = getSize();
            dimension.height += jMenuBarHeight;
        }
        mShown = true;
    }

    /**
     * Enables or disables both fee choices and their amount fields together.
     */
    private void enableIOG(boolean enable) {
        jcbIOGFee.setEnabled(enable);
        jcbIOGCentsPerShareFee.setEnabled(enable);
        jtfIOGFlatFee.setEnabled(enable);
        jtfIOGCentPerShareFee.setEnabled(enable);
    }

    /**
     * Closing the window follows the same path as the Close button.
     */
    private void thisWindowClosing() {
        close();
    } // thisWindowClosing()

    private boolean isEditUser() {
        return editUser;
    }

    private void setEditUser(boolean editUser) {
        this.editUser = editUser;
    }

    /**
     * Requires a saved user; the Hazy dialog opens for the current user's login field. The result
     * is read right after setVisible(true), which relies on that dialog blocking until it closes.
     * OK sets allowHazyAccess by whether any account was picked and sends the selection.
     */
    private void doSelectHazyAccounts() {
        if (currentUser != null) {
            HazySelectAccountDialog hazyDialog = new HazySelectAccountDialog(jbSelectHazyAccounts, currentUser.findField(5890), true);
            hazyDialog.setVisible(true);
            if (hazyDialog.getOKButtonClicked()) {
                String selectedAccounts = hazyDialog.getSelectedAccounts();
                allowHazyAccess = hazyDialog.getAccountCount() > 0;
                updateHazyAccounts(selectedAccounts);
            }
        } else {
            JOptionPane.showMessageDialog(this, "You must save the current user before\nyou can select Hazy accounts.", "Save needed", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void enableApplyButton(boolean value) {
        applyButton.setEnabled(value);
    }

    private boolean isDirty() {
        return bDirty;
    }

    /**
     * While canEdit is false any request becomes clean, so Apply stays disabled.
     */
    private void setDirty(boolean dirty) {
        if (!canEdit) {
            dirty = false; // disable edit of user
        }
        bDirty = dirty;

        enableApplyButton(dirty);
    }

    /**
     * New User offers to save pending edits with the same Yes, No and Cancel rules as a double
     * click. It then clears the identity text fields and enables the login box, while the other
     * tabs keep their values. Apply saves when editing is allowed, and Close closes the dialog.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();
        if (NEW_USER_STRING.equals(actionCommand)) {
            if (isDirty()) {
                int ans = JOptionPane.showConfirmDialog(this, CONFIRM_CHANGES, SAVE_CHANGES, JOptionPane.YES_NO_CANCEL_OPTION);
                switch (ans) {
                case JOptionPane.YES_OPTION:
                    if (!sendNewUser()) {
                        return;
                    }
                    break;
                case JOptionPane.NO_OPTION:
                    break;
                case JOptionPane.CANCEL_OPTION:
                    return;
                }
            }
            initColors();
            setEnableTabs(true);
            currentUser = null;
            currentUserID = null;
            jtfName.setText("");
            jtfLoginName.setText("");
            jtfLoginName.setEnabled(true);
            jtfPassword.setText("");
            jtfEmail.setText("");
            jtfPhone.setText("");
            jtpAddress.setText("");
            jtpNotes.setText("");
            setDirty(false);
        } else if (APPLY_STRING.equals(actionCommand)) {
            // canEdit is false after loading a user whose service differs from the first one
            // received, and saving is then refused.
            if (canEdit)
                sendNewUser(); 
            else {
                JOptionPane.showMessageDialog(this, "You cannot edit on a different parent service.");
            }
        } else if (CANCEL_STRING.equals(actionCommand)) {
            close();
        }
    }

    /**
     * A drop onto an account list moves the other list's selected account into it.
     */
    @Override
    public void addItemsToDestination(JComponent destComp) {
        if (destComp instanceof AccountDNDList) {
            addAccountToList((AccountDNDList) destComp);
        }
        
    }

    /**
     * Left empty because addAccountToList already removes the item from the source list.
     */
    @Override
    public void removeItemsFromSource() {
    }

    // ------------------------- ListCellRenderer's inner classes
    private static class DestinationRenderer extends DefaultListCellRenderer {

        /**
         * Shows an OEFieldDestination by its display string and anything else by toString.
         */
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            if (value instanceof OEFieldDestination) {
                return super.getListCellRendererComponent(list, ((OEFieldDestination) value).getDisplayString(), index, isSelected, cellHasFocus);
            } else {
                return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
        }

    }

    /**
     * Shows a service message by its field 6401 name, an OEFieldString by its string, and anything
     * else by default.
     */
    private static class ServiceRenderer extends DefaultListCellRenderer {

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            if (value instanceof OEMessage) {
                OEMessage message = (OEMessage) value;
                OEFieldString serviceName = (OEFieldString) message.findField(6401);
                String sName = theStringBundle.getString("OEAAU_NotAService");

                sName = serviceName.getString();

                return super.getListCellRendererComponent(list, sName, index, isSelected, cellHasFocus);
            } else if (value instanceof OEFieldString) {
                return super.getListCellRendererComponent(list, ((OEFieldString) value).getString(), index, isSelected, cellHasFocus);
            } else {

                return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
        } // getListCellRendererComponent

    } // ServiceRenderer

    /**
     * Orders String and OEFieldString entries by display text, ignoring case. Any other type, or a
     * display string that throws, compares as -1.
     */
    private static class UserComparator2 implements Comparator<Object> {

        @Override
        public int compare(Object o1, Object o2) {
            String s1;
            String s2 = null;
            if (o1 instanceof OEFieldString) {
                try {
                    s1 = ((OEFieldString) o1).getDisplayString();
                } catch (Exception ex) {
                    return -1;
                }
            } else if (o1 instanceof String) {
                s1 = (String) o1;
            } else {
                return -1;
            }
            if (o2 instanceof OEFieldString) {
                try {
                    s2 = ((OEFieldString) o2).getDisplayString();
                } catch (Exception ex) {
                    return -1;
                }
            } else if (o2 instanceof String) {
                s2 = (String) o2;
            } else {
                return -1;
            }
            return s1.compareToIgnoreCase(s2);
        } // compare

    } // UserComparator2

    /**
     * Shows a 5632 user message by its name with the login as tooltip, and an OEFieldString by its
     * display string.
     */
    private static class UserRenderer extends DefaultListCellRenderer {

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            if (value instanceof OEMessage) {
                OEMessage message = (OEMessage) value;
                int fieldID = message.getID();
                if (fieldID == 5632) {
                    OEFieldString userName = (OEFieldString) message.findField(5889);
                    OEFieldString userLogin = (OEFieldString) message.findField(5890);
                    Component comp = super.getListCellRendererComponent(list, userName.getString(), index, isSelected, cellHasFocus);
                    if (comp instanceof JComponent) {
                        ((JComponent) comp).setToolTipText(userLogin.getString());
                    }
                    return comp;
                }
            } else if (value instanceof OEFieldString) {
                return super.getListCellRendererComponent(list, ((OEFieldString) value).getDisplayString(), index, isSelected, cellHasFocus);
            }
            return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        } // getListCellRendererComponent

    } // UserRenderer

    /**
     * Ticking Allow IOG enables the fee controls and marks the form dirty.
     */
    private class allowIOGActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            enableIOG(jcbAllowIOG.isSelected());
            setDirty(true);
        } // actionPerformed()

    } // allowIOGActionListener

    /**
     * Pairs a tab's panel with its title for createUserSetupPanel.
     */
    private static class TabView {
        private JPanel panel;
        private String name;

        public TabView(JPanel panel, String name) {
            this.panel = panel;
            this.name = name;
        }

        public JPanel getView() {
            return panel;
        }

        public String getName() {
            return name;
        }
    }

} // public final class OEEditUsersDialog
