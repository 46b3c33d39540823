/*
 * Lets the user name a symbol list and pick where its symbols come from: a list typed in by hand,
 * a text file with optional timed reload, a customer field, a set of accounts with chosen order
 * and position categories, monitored pairs, or user-defined strategies. The constructor builds
 * every control, fills it from the GroupList being edited (or leaves defaults when that is null)
 * and then shows the dialog. Each radio button enables only its own option panel. Every edit
 * re-runs adjustOKButton, which enables OK only when the name and the chosen mode's inputs are
 * complete. Once the dialog is dismissed, callers read getOkButtonClicked and build the result
 * with getNewGroupList, while the account mode also acts as the account tree's callback target and
 * drag-and-drop listener.
 */
package com.rentazo.fa.view.qw;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.CustomerFieldGroups;
import com.rentazo.fa.data.CustomerFieldID;
import com.rentazo.fa.data.GroupList;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageAccountGroup;
import com.rentazo.fa.data.oe.OEMessageAccountRoot;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.oe.userspread.UserSpreadDataUtils;
import com.rentazo.fa.view.DNDListener;
import com.rentazo.fa.view.DNDTransferHandler;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NumberSpinner;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.DividerTitle;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.filefilters.CustomFilter;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.OEAccountTreeInterface;
import com.rentazo.fa.view.oe.OEAccountTreeView;
import com.rentazo.fa.view.oe.helpers.AccountDNDList;
import com.rentazo.fa.view.oe.pairsNew.PairsUtil;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.oe.renderers.AllAccountRenderer;
import com.rentazo.util.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.border.LineBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.VerticalLayout;

public class ManagedGroupListDialog extends NDialog implements ActionListener, ItemListener, OEAccountTreeInterface,
		DNDListener {

	private static final String	TITLE						= theStringBundle.getString("MGLD_Title");
	private static final String	BROWSE						= theStringBundle.getString("MGLD_Browse");

	private static final String	FILE_PROMPT					= theStringBundle.getString("MGLD_TitledPrompt");
	private static final String	CUSTOMER_FIELD_STR			= theStringBundle.getString("MGLD_CustomerFields");

	/**
	 * These three labels, like the panel texts of the inner classes, are literal strings rather
	 * than bundle lookups.
	 */
	private static final String	BASIC_SYMBOL_LIST			= "Basic Symbol List";
	private static final String	PAIR_STR					= "Include Monitored Pair Symbols";
	private static final String	USER_SPREADS_STR			= "Include User Defined Strategy Symbols";

	private static final String	ACCOUNT_TITLE_STR			= theStringBundle.getString("MGLD_AccountTitle");
	private static final String	NAME_PROMPT					= theStringBundle.getString("MGLD_NamePrompt");
	private static final String	RELOAD_PROMPT				= theStringBundle.getString("MGLD_ReloadPrompt");
	private static final String	MINUTE_STRING				= theStringBundle.getString("MGLD_Minute");
	private static final String	AVAILABLE_ACCOUNTS_STR		= theStringBundle.getString("MGLD_AvailableAccounts");
	private static final String	SELECTED_ACCOUNTS_STR		= theStringBundle.getString("MGLD_SelectedAccounts");
	private static final String	LOGIN_REQUIRED_STR			= theStringBundle.getString("MGLD_LoginRequired");
	private static final String	ADD_STR						= theStringBundle.getString("MGLD_Add");
	private static final String	REMOVE_STR					= theStringBundle.getString("MGLD_Remove");
	private static final String	SYMBOL_SETS_TO_INCLUDE_STR	= theStringBundle.getString("MGLD_SymbolSetsToInclude");

	private static final String	OK_STR						= theStringBundle.getString("OK_Str");
	private static final String	CANCEL_STR					= theStringBundle.getString("Cancel_Str");

	private static final String	DELIMITER					= "|";

	private static final String	PENDING_ORDERS_STR			= theStringBundle.getString("MGLD_PendingOrders");
	private static final String	OPEN_TARGETS_STR			= theStringBundle.getString("MGLD_OpenTargets");
	private static final String	PENDING_TARGETS_STR			= theStringBundle.getString("MGLD_PendingTargets");
	private static final String	ALL_TARGETS_STR				= theStringBundle.getString("MGLD_AllTargets");
	private static final String	OPEN_POSITIONS_STR			= theStringBundle.getString("MGLD_OpenPositions");
	private static final String	CLOSED_POSITIONS_STR		= theStringBundle.getString("MGLD_ClosedPositions");
	private static final String	TRADED_TODAY_STR			= theStringBundle.getString("MGLD_TradedToday");

	private static final String	MY_PENDING_ORDERS_STR		= theStringBundle.getString("MGLD_MyPendingOrders");
	private static final String	MY_OPEN_TARGETS_STR			= theStringBundle.getString("MGLD_MyOpenTargets");
	private static final String	MY_PENDING_TARGETS_STR		= theStringBundle.getString("MGLD_MyPendingTargets");
	private static final String	MY_TARGETS_STR				= theStringBundle.getString("MGLD_MyTargets");

	/**
	 * One preferred size is shared by the account tree, the login notice and the selected-accounts
	 * scroller, so the two account columns line up at 250 by 120 pixels.
	 */
	private static final Dimension	ACCOUNT_VIEW_SIZE		= new Dimension(250, 120);
	/**
	 * Static, so the last chosen file is shared by every instance of this dialog, and the next
	 * file chooser starts from it.
	 */
	private static File				previousLocation;
	private JPanel					basicPanel;

	private JPanel					fileOptionPanel;
	private JPanel					accountOptionPanel;
	private JPanel					customerFieldPanel;
	private JPanel					pairsPanel;
	private JPanel					userSpreadsPanel;

	private JRadioButton			basicRadioButton;
	private JRadioButton			fileRadioButton;
	private JRadioButton			accountRadioButton;
	private JRadioButton			customerFieldRadioButton;
	private JRadioButton			pairsRadioButton;
	private JRadioButton			userSpreadsRadioButton;

	private ButtonGroup				buttonGroup;

	/**
	 * The list being edited, or null when a new list is being made; in that case every control
	 * keeps its default.
	 */
	private GroupList				inGroupList;

	private JButton					browseButton;
	private JTextField				nameField;
	private JTextField				fileNameField;

	/**
	 * Return code of the last file chooser; only fileDialog compares it.
	 */
	private int						dialogResult;
	/**
	 * Set only by the OK command, so Cancel leaves it false for the caller.
	 */
	private boolean					okButtonClicked;
	private JCheckBox				reloadCB;
	private NumberSpinner			minuteSpinner;

	/**
	 * Built in createAccountOptionPanel; adjustOKButton reads acctDNDList whenever account mode is
	 * selected, so it must exist before that radio button can become selected.
	 */
	private OEAccountTreeView		acctTreeView			= null;
	private	AccountDNDList			acctDNDList				= null;
	private	JButton					removeButton;
	private	JButton					addButton;

	private	JCheckBox				pendingOrdersCB;
	private	JCheckBox				openTargetsCB;
	private	JCheckBox				pendingTargetsCB;
	private	JCheckBox				allTargetsCB;
	private	JCheckBox				openPositionsCB;
	private	JCheckBox				closedPositionsCB;
	private	JCheckBox				tradedTodayCB;

	private	JCheckBox				myPendingOrdersCB;
	private	JCheckBox				myOpenTargetsCB;
	private	JCheckBox				myPendingTargetsCB;
	private	JCheckBox				myTargetsCB;

	/**
	 * Created with the dialog and filled by createCustomerFieldPanel; its selection decides both
	 * whether OK is allowed in customer-field mode and the ID saved.
	 */
	private final NJComboBox<CustomerFieldID> customerFieldCombo = new NJComboBox<CustomerFieldID>();

	/**
	 * Theme font taken once, applied to the content pane and handed to the account tree through
	 * getAccountFont.
	 */
	private Font					currentFont	= LAFSettings.getThemeFont();


	/**
	 * Everything is built and filled in addComponents before the dialog is shown, so setVisible
	 * must stay the last step.
	 */
	public ManagedGroupListDialog(Container parent, GroupList inGroupList) {

		super(parent, TITLE, true);

		this.inGroupList = inGroupList;

		addComponents();

		setResizable(false);

		setDefaultLocation(parent);

		setVisible(true);
	}

	private void addComponents() {

		// The OK/Cancel panel is built first, with this dialog passed in, ahead of any code path
		// that reaches adjustOKButton and its use of nOKButton.
		JPanel buttonPanel = createOkCancelButtonPanel(this, this);

		// Only SELECTED is handled: a switch inside the ButtonGroup fires DESELECTED on the old
		// button and SELECTED on the new one, so updateState runs once per switch.
		ItemListener itemListener = new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					updateState();
				}
			}
		};

		// Radio buttons carry no text; the titled border that createOptionPanel puts around each
		// option panel is their label.
		basicRadioButton = new JRadioButton();
		basicRadioButton.addItemListener(itemListener);
		
		fileRadioButton = new JRadioButton();
		fileRadioButton.addItemListener(itemListener);
		
		accountRadioButton = new JRadioButton();
		accountRadioButton.addItemListener(itemListener);

		customerFieldRadioButton = new JRadioButton();
		customerFieldRadioButton.addItemListener(itemListener);

		pairsRadioButton = new JRadioButton();
		pairsRadioButton.addItemListener(itemListener);

		userSpreadsRadioButton = new JRadioButton();
		userSpreadsRadioButton.addItemListener(itemListener);

		// The checkboxes must exist before createSelectionPanel, because createAccountOptionPanel
		// restores them from a saved account group and createSymbolSetsPanel lays them out; each
		// toggle re-checks OK through this dialog's itemStateChanged.
		pendingOrdersCB	= new JCheckBox(PENDING_ORDERS_STR);
		pendingOrdersCB.addItemListener(this);

		openTargetsCB = new JCheckBox(OPEN_TARGETS_STR);
		openTargetsCB.addItemListener(this);
		pendingTargetsCB = new JCheckBox(PENDING_TARGETS_STR);
		pendingTargetsCB.addItemListener(this);
		allTargetsCB = new JCheckBox(ALL_TARGETS_STR);
		allTargetsCB.addItemListener(this);
		openPositionsCB = new JCheckBox(OPEN_POSITIONS_STR);
		openPositionsCB.addItemListener(this);
		closedPositionsCB = new JCheckBox(CLOSED_POSITIONS_STR);
		closedPositionsCB.addItemListener(this);
		tradedTodayCB = new JCheckBox(TRADED_TODAY_STR);
		tradedTodayCB.addItemListener(this);

		myPendingOrdersCB = new JCheckBox(MY_PENDING_ORDERS_STR);
		myPendingOrdersCB.addItemListener(this);

		myOpenTargetsCB = new JCheckBox(MY_OPEN_TARGETS_STR);
		myOpenTargetsCB.addItemListener(this);
		myPendingTargetsCB = new JCheckBox(MY_PENDING_TARGETS_STR);
		myPendingTargetsCB.addItemListener(this);

		myTargetsCB = new JCheckBox(MY_TARGETS_STR);
		myTargetsCB.addItemListener(this);

		getContentPane().setLayout(new BorderLayout());

		// The name panel is built before the selection panel because selecting a radio button
		// inside createSelectionPanel fires updateState, and adjustOKButton reads nameField.
		JPanel namePanel = createNamePanel();
		JPanel selectionPanel = createSelectionPanel();

		JPanel mainPanel = new JPanel(new BorderLayout(10, 10));
		// A line border painted in the panel's own background color works as a 10-pixel margin.
		mainPanel.setBorder(new LineBorder(mainPanel.getBackground(), 10));
		mainPanel.add(namePanel, BorderLayout.NORTH);
		mainPanel.add(selectionPanel, BorderLayout.CENTER);

		getContentPane().add(mainPanel);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        mainPanel.setOpaque(false);
		View.changeFontStatic(getContentPane(), currentFont);

		// The explicit updateState is still needed: setSelected(true) on the basic button when it
		// is already selected fires no SELECTED event, so when basic mode stays chosen no listener
		// has yet disabled the other panels or set OK.
		pack();
		updateState();
	}

	/**
	 * Enables the panel of the selected mode and disables the rest, panels for hidden features
	 * included, then re-checks OK.
	 */
	private void updateState() {

		ViewUtil.setEnabledComponent(basicPanel, basicRadioButton.isSelected());
		ViewUtil.setEnabledComponent(fileOptionPanel, fileRadioButton.isSelected());
		ViewUtil.setEnabledComponent(accountOptionPanel, accountRadioButton.isSelected());
		ViewUtil.setEnabledComponent(customerFieldPanel, customerFieldRadioButton.isSelected());
		ViewUtil.setEnabledComponent(pairsPanel, pairsRadioButton.isSelected());
		ViewUtil.setEnabledComponent(userSpreadsPanel, userSpreadsRadioButton.isSelected());

		adjustOKButton();
	}

	/**
	 * These feature checks are used both when laying out the modes and when restoring a saved
	 * mode, so a saved mode whose feature is off falls back to basic.
	 */
	private boolean isCustomerFieldFeatureAvailable() {
		return CustomerFieldGroups.getInstance().isFeatureAvailable();
	}

	private boolean isPairsFeatureAvailable() {
		return PairsUtil.isFeatureSupported();
	}

	private boolean isUserSpreadsFeatureAvailable() {
		return UserSpreadDataUtils.isFeatureSupported();
	}

	private JPanel createSelectionPanel() {

		// All six panels are built up front, even for features that are off, because updateState
		// and the radio buttons refer to every one of them.
		basicPanel = new BasicSymbolListPanel();
		fileOptionPanel = createFileOptionPanel();
		accountOptionPanel = createAccountOptionPanel();
		customerFieldPanel = createCustomerFieldPanel();
		pairsPanel = new PairsSymbolGroupPanel();
		userSpreadsPanel = new UserSpreadsSymbolGroupPanel();

		JLabel symbolListTypeLabel = new JLabel("Symbol List Type");
		JPanel optionPanel0 = createOptionPanel(basicRadioButton, basicPanel, BASIC_SYMBOL_LIST);
		JPanel optionPanel1 = createOptionPanel(fileRadioButton, fileOptionPanel, FILE_PROMPT);
		JPanel optionPanel2 = createOptionPanel(customerFieldRadioButton, customerFieldPanel, CUSTOMER_FIELD_STR);
		JPanel optionPanel3 = createOptionPanel(accountRadioButton, accountOptionPanel, ACCOUNT_TITLE_STR);
		JPanel optionPanel4 = createOptionPanel(pairsRadioButton, pairsPanel, PAIR_STR);
		JPanel optionPanel5 = createOptionPanel(userSpreadsRadioButton, userSpreadsPanel, USER_SPREADS_STR);

		// The label takes row 1, and each shown option appends a 3dlu spacer and a content row:
		// basic lands on row 3, file on 5, and accounts on 7 when customer fields are off or on 9
		// when they are on.
		int row = 0;
		CellConstraints cell = new CellConstraints();
		FormLayout layout = new FormLayout("fill:default:grow", "default");
		JPanel selectionPanel = new JPanel(layout);

		selectionPanel.add(symbolListTypeLabel, cell.xy(1, 1));

		layout.appendRow(RowSpec.decode("3dlu"));
		layout.appendRow(RowSpec.decode("default"));
		row = layout.getRowCount();
		selectionPanel.add(optionPanel0, cell.xy(1, row));

		layout.appendRow(RowSpec.decode("3dlu"));
		layout.appendRow(RowSpec.decode("default"));
		row = layout.getRowCount();
		selectionPanel.add(optionPanel1, cell.xy(1, row));

		if (isCustomerFieldFeatureAvailable()) {
			layout.appendRow(RowSpec.decode("3dlu"));
			layout.appendRow(RowSpec.decode("default"));
			row = layout.getRowCount();
			selectionPanel.add(optionPanel2, cell.xy(1, row));
		}

		layout.appendRow(RowSpec.decode("3dlu"));
		layout.appendRow(RowSpec.decode("default"));
		row = layout.getRowCount();
		selectionPanel.add(optionPanel3, cell.xy(1, row));

		if (isPairsFeatureAvailable()) {
			layout.appendRow(RowSpec.decode("3dlu"));
			layout.appendRow(RowSpec.decode("default"));
			row = layout.getRowCount();
			selectionPanel.add(optionPanel4, cell.xy(1, row));
		}

		if (isUserSpreadsFeatureAvailable()) {
			layout.appendRow(RowSpec.decode("3dlu"));
			layout.appendRow(RowSpec.decode("default"));
			row = layout.getRowCount();
			selectionPanel.add(optionPanel5, cell.xy(1, row));
		}

		// All six buttons join the group even when their panel is not shown, so at most one mode
		// is ever selected; a hidden button is only selected by the restore logic below, which
		// checks its feature first.
		buttonGroup = new ButtonGroup();
		buttonGroup.add(basicRadioButton);
		buttonGroup.add(fileRadioButton);
		buttonGroup.add(accountRadioButton);
		buttonGroup.add(customerFieldRadioButton);
		buttonGroup.add(pairsRadioButton);
		buttonGroup.add(userSpreadsRadioButton);

		// Basic is the default, and it stays chosen when the saved list matches none of the checks
		// below or its feature is off.
		basicRadioButton.setSelected(true);
		fileRadioButton.setSelected(false);
		accountRadioButton.setSelected(false);
		customerFieldRadioButton.setSelected(false);
		pairsRadioButton.setSelected(false);
		userSpreadsRadioButton.setSelected(false);

		// Basic, file and account groups are checked first; the three optional modes are restored
		// only if their feature is available.
		if (inGroupList != null) {
			if (inGroupList.isBasicGroup()) {
				basicRadioButton.setSelected(true);
			}
			else if (inGroupList.isFileGroup()) {
				fileRadioButton.setSelected(true);
			}
			else if (inGroupList.isGlobalGroup()) {
				accountRadioButton.setSelected(true);
			}
			else {
				if (inGroupList.isCustomerFieldGroup() && isCustomerFieldFeatureAvailable()) {
					customerFieldRadioButton.setSelected(true);
				}
				else if (inGroupList.isMonitoredPairsGroup() && isPairsFeatureAvailable()) {
					pairsRadioButton.setSelected(true);
				}
				else if (inGroupList.isUserSpreadsGroup() && isUserSpreadsFeatureAvailable()) {
					userSpreadsRadioButton.setSelected(true);
				}
			}
		}

		return selectionPanel;
	}

	/**
	 * Creates an option panel with facilities for the radio button and option panel. User
	 * responsibility is to provide the layout, border, etc.
	 *
	 * @param	inRadioButton			JRadioButton
	 * @param	inPanel					JPanel
	 * @param	title					title of the option panel border
	 */
	private JPanel createOptionPanel(JRadioButton inRadioButton, JPanel inPanel, String title) {

		if (inPanel == null) return null;

		JPanel rbPanel = new JPanel(new BorderLayout());
		rbPanel.add(inRadioButton, BorderLayout.NORTH);

		JPanel containerPanel = new JPanel(new BorderLayout());
		containerPanel.setBorder(ViewDefaults.getTitleBorder(title));
		containerPanel.add(inPanel, BorderLayout.CENTER);

		// The radio button sits at the top of the west column, so it lines up with the border
		// title instead of centering on tall panels such as the account one.
		JPanel optionPanel = new JPanel(new BorderLayout());
		optionPanel.add(rbPanel, BorderLayout.WEST);
		optionPanel.add(containerPanel, BorderLayout.CENTER);

		return optionPanel;
	}

	private JPanel createFileOptionPanel() {

		JPanel mainPanel = new JPanel(new BorderLayout());

		JPanel panel = new JPanel(new BorderLayout(5,5));

		browseButton = new JButton(BROWSE);
		browseButton.addActionListener(this);

		fileNameField = new JTextField();
		// Each key release re-checks OK, since file mode needs a non-empty path; text set by
		// Browse goes through actionPerformed, which re-checks OK itself.
		fileNameField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				adjustOKButton();
			}
		});

		panel.add(browseButton, BorderLayout.WEST);
		panel.add(fileNameField, BorderLayout.CENTER);

		JPanel reloadPanel = new JPanel();

		reloadCB = new JCheckBox(RELOAD_PROMPT);
		minuteSpinner = new NumberSpinner();
		// Reload interval in minutes: default 5, range 1 to 10000, step 1.
		minuteSpinner.setModel(new SpinnerNumberModel(5, 1, 10000, 1));
		minuteSpinner.setValue(5);

		JLabel minuteLabel = new JLabel(MINUTE_STRING);
		Dimension minDim = minuteSpinner.getPreferredSize();
		// Only the width is forced, to 50 pixels; the spinner keeps its natural height.
		minDim.width = 50;
		minuteSpinner.setPreferredSize(minDim);

		reloadPanel.add(reloadCB);
		reloadPanel.add(minuteSpinner);
		reloadPanel.add(minuteLabel);

		// When a file list is edited, its path (if not null), reload flag and interval replace the
		// defaults.
		if ((inGroupList != null) && inGroupList.isFileGroup()) {

			String fileName = inGroupList.getFileName();
			if (fileName != null) {
				fileNameField.setText(fileName);
			}

			boolean reload = inGroupList.isFileReload();
			reloadCB.setSelected(reload);

			int reloadTime = inGroupList.getFileReloadTime();
			minuteSpinner.setValue(reloadTime);

		}

		panel.setOpaque(false);
		reloadPanel.setOpaque(false);
		mainPanel.setOpaque(false);

		mainPanel.add(panel, BorderLayout.NORTH);
		mainPanel.add(reloadPanel, BorderLayout.SOUTH);

		return mainPanel;
	}

	private JPanel createCustomerFieldPanel() {

		// Any change of selection re-checks OK, because customer-field mode needs a selected
		// field.
		customerFieldCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				adjustOKButton();
			}
		});

		// -1 means nothing to select: selectFieldID stays -1 for new lists and other group types,
		// and selectIndex stays -1 until a field matches.
		int selectIndex = -1;
		int selectFieldID = -1;

		if ((inGroupList != null) && inGroupList.isCustomerFieldGroup()) {
			selectFieldID = inGroupList.getCustomerFieldID();
		}

		List<CustomerFieldID> list = CustomerFieldGroups.getInstance().getFieldIDList();

		if ((list != null) && (list.size() > 0)) {

			int index = 0;

			for (CustomerFieldID field : list) {

				customerFieldCombo.addItem(field);

				// The first match wins and later fields are no longer compared; for example, with
				// IDs 3, 7 and 9 and a saved ID of 7, selectIndex becomes 1.
				if ((selectIndex == -1) && (selectFieldID != -1)) {

					if (selectFieldID == field.getID()) {
						selectIndex = index;
					}
				}

				++index;
			}
		}

		// An index of -1 asks for no selection, which happens when nothing matched or there was no
		// saved ID; adjustOKButton then keeps OK off in this mode until getSelectedItem returns a
		// field.
		customerFieldCombo.setSelectedIndex(selectIndex);

		// Five columns and three rows with 5-pixel margins: the label sits at column 2, row 2 and
		// the combo at column 4, row 2.
		JPanel mainPanel = new JPanel(new FormLayout("5px, default, 5px, default, 5px:grow", "5px, default, 5px:grow"));

		mainPanel.add(new JLabel("Customer Field"), "2, 2");
		mainPanel.add(customerFieldCombo, "4, 2");

		return mainPanel;
	}

	/**
	 * Can return null when nothing is selected; getNewGroupList checks for that.
	 */
	private CustomerFieldID getCustomerField() {
		return (CustomerFieldID)customerFieldCombo.getSelectedItem();
	}

	private JPanel createAccountOptionPanel() {

		JPanel accountOptionPanel = new JPanel(new BorderLayout(2,10)); {

			// A dropped group is expanded into its accounts, while any other element is inserted
			// as it is.
			acctDNDList = new AccountDNDList() {

				@Override
				public int insertElement(Object element) {

					int value = 0;

					if (element instanceof OEMessageAccountGroup) {

						// The accounts come from the tree's current selection, not from the
						// dropped element, and only direct children count: with two selected
						// groups of 2 and 3 accounts, five inserts are made.
						TreePath[] groupPaths = acctTreeView.getTree().getSelectionPaths();

						for (TreePath groupPath : groupPaths) {

							Object groupNodeObj = groupPath.getLastPathComponent();
							if (groupNodeObj instanceof DefaultMutableTreeNode) {

								DefaultMutableTreeNode groupNode = (DefaultMutableTreeNode)groupNodeObj;
								int numAccountsInGroup = groupNode.getChildCount();
								for (int i = 0 ; i < numAccountsInGroup ; ++i) {

									TreeNode childNode = groupNode.getChildAt(i);
									if (childNode instanceof DefaultMutableTreeNode) {

										DefaultMutableTreeNode accountNode = (DefaultMutableTreeNode)childNode;
										Object account = accountNode.getUserObject();
										// value keeps only the result of the last insert, and
										// stays 0 if no child account was found.
										value = super.insertElement(account);
									}
								}
							}
						}
					}
					else {
						value = super.insertElement(element);
					}

					// Every insert, single or expanded, re-checks OK, because account mode needs
					// at least one selected account.
					adjustOKButton();
					return value;
				}
			};

			acctDNDList.addMouseListener(new MouseAdapter() {

				public void mouseClicked(final MouseEvent e) {

					// A click count of 2 or more removes the current selection, the same as the
					// remove button.
					if(e.getClickCount() >= 2) {
						removeItemsFromSource();
					}
				}
			});

			acctDNDList.setCellRenderer(new AllAccountRenderer());
			// Starts from the default accounts in the settings; when a saved account group is
			// edited, these are replaced below.
			acctDNDList.setListData(getDefaultAccounts());

			JPanel buttonParentPanel = new JPanel(new BorderLayout());

			JPanel addRemoveButtonPanel = new JPanel(); {

				addRemoveButtonPanel.setOpaque(false);
				addRemoveButtonPanel.setLayout(new SpringLayout());

				// The buttons show only icons, so explicit action commands are set and
				// actionPerformed dispatches on them; remove uses the left-arrow icon and add the
				// right-arrow one.
				removeButton = new JButton(ViewDefaults.getMoveAllLeftImageIcon());
				removeButton.setPreferredSize(new Dimension(25, 35));

				addButton = new JButton(ViewDefaults.getMoveAllRightImageIcon());
				addButton.setPreferredSize(new Dimension(25, 35));

				addButton.setActionCommand(ADD_STR);
				addButton.addActionListener(this);

				removeButton.addActionListener(this);
				removeButton.setActionCommand(REMOVE_STR);

				addRemoveButtonPanel.add(addButton);
				addRemoveButtonPanel.add(Box.createVerticalStrut(5));
				addRemoveButtonPanel.add(removeButton);

				// A grid of 3 rows and 1 column holds add, a 5-pixel strut and remove; the y
				// offset of 3 * 13 + 1 = 40 pixels moves the pair down, with 3-pixel gaps.
				SpringUtilities.makeCompactGrid(addRemoveButtonPanel,
						3, 1,
						3, 3 * 13 + 1,
						3, 3);
			}

			buttonParentPanel.add(addRemoveButtonPanel, BorderLayout.CENTER);

			final List<OEMessageAccount> accounts = OEServerConnection.getAccountCollection().getAccountList();
			acctTreeView = new OEAccountTreeView(this);
			acctTreeView.setPreferredSize(ACCOUNT_VIEW_SIZE);
			acctTreeView.setSendSelectedEvent(false);

			// If the DNDTransferHandler cannot be built, drag and drop is not installed on the
			// tree or the list; the buttons and double-click still work.
			DNDTransferHandler dndHandler = null;
			try {

				dndHandler = new DNDTransferHandler(this);
			}
			catch(ClassNotFoundException ex) {
				ex.printStackTrace();
			}

			if(dndHandler != null) {
				acctTreeView.setTransferHandler(dndHandler);
				acctDNDList.setTransferHandler(dndHandler);
				acctDNDList.setDragEnabled(true);
			}

			JPanel availableAccountsPanel = new JPanel(new BorderLayout()); {

				availableAccountsPanel.add(new DividerTitle(AVAILABLE_ACCOUNTS_STR, 2), BorderLayout.NORTH);
			}

			JPanel selectedAccountsPanel = new JPanel(new BorderLayout()); {

				selectedAccountsPanel.add(new DividerTitle(SELECTED_ACCOUNTS_STR, 2), BorderLayout.NORTH);
			}

			JScrollPane scroller = new JScrollPane(acctDNDList,
					JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
					JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

			scroller.setPreferredSize(ACCOUNT_VIEW_SIZE);

			// With no accounts, account mode cannot be chosen: its radio button is disabled and a
			// login notice takes the tree's place.
			if(accounts.size() == 0) {

				accountRadioButton.setEnabled(false);

				JTextArea textArea = new JTextArea(LOGIN_REQUIRED_STR);
				textArea.setBorder(new LineBorder(Color.GRAY));
				textArea.setEditable(false);
				textArea.setWrapStyleWord(true);
				textArea.setLineWrap(true);
				textArea.setPreferredSize(ACCOUNT_VIEW_SIZE);
				availableAccountsPanel.add(textArea, BorderLayout.CENTER);
			}
			else {

				accountRadioButton.setEnabled(true);
				availableAccountsPanel.add(acctTreeView, BorderLayout.CENTER);
			}

			// Editing a saved account group replaces the default accounts with the saved ones and
			// restores every category checkbox.
			if (inGroupList != null) {
				if (inGroupList.isGlobalGroup()) {

					acctDNDList.setListData(getSavedAccounts(inGroupList));

					pendingOrdersCB.setSelected(inGroupList.isShowPendingOrders());
					openTargetsCB.setSelected(inGroupList.isShowOpenTargets());
					pendingTargetsCB.setSelected(inGroupList.isShowPendingTargets());
					allTargetsCB.setSelected(inGroupList.isShowAllTargets());
					openPositionsCB.setSelected(inGroupList.isShowOpenPositions());
					closedPositionsCB.setSelected(inGroupList.isShowClosedPositions());
					tradedTodayCB.setSelected(inGroupList.isShowTradedToday());

					myPendingOrdersCB.setSelected(inGroupList.isShowMyPendingOrders());
					myOpenTargetsCB.setSelected(inGroupList.isShowMyOpenTargets());
					myPendingTargetsCB.setSelected(inGroupList.isShowMyPendingTargets());
					myTargetsCB.setSelected(inGroupList.isShowMyTargets());
				}
			}

			selectedAccountsPanel.add(scroller, BorderLayout.CENTER);

			accountOptionPanel.add(availableAccountsPanel, BorderLayout.WEST);
			accountOptionPanel.add(buttonParentPanel, BorderLayout.CENTER);
			accountOptionPanel.add(selectedAccountsPanel, BorderLayout.EAST);

			JPanel symbolSetsPanel = createSymbolSetsPanel();
			accountOptionPanel.add(symbolSetsPanel, BorderLayout.SOUTH);

			buttonParentPanel.setOpaque(false);
			availableAccountsPanel.setOpaque(false);
			selectedAccountsPanel.setOpaque(false);
			accountOptionPanel.setOpaque(false);

			pack();		
		}

		return accountOptionPanel;
	}

	/**
	 * Lays the eleven category checkboxes out in two vertical columns: pending orders, targets and
	 * positions on the left, and the "my" categories followed by traded today on the right.
	 */
	private JPanel createSymbolSetsPanel() {

		JPanel setsPanel = new JPanel(new BorderLayout());

		JPanel cbPanel = new JPanel();
		BoxLayout bl = new BoxLayout(cbPanel, BoxLayout.X_AXIS);

		cbPanel.setLayout(bl);
		cbPanel.setBorder(ViewDefaults.getTitleBorder(SYMBOL_SETS_TO_INCLUDE_STR));

		JPanel leftPanel = new JPanel(new VerticalLayout());
		JPanel rightPanel = new JPanel(new VerticalLayout());
		cbPanel.add(leftPanel);
		cbPanel.add(rightPanel);

		leftPanel.add(pendingOrdersCB);

		{
			// A panel 1 pixel tall with a gray border draws a thin line between checkbox groups.
			JPanel panel = new JPanel();
			panel.setBorder(new LineBorder(Color.GRAY));
			panel.setPreferredSize(new Dimension(10, 1));
			leftPanel.add(panel);
		}

		leftPanel.add(openTargetsCB);
		leftPanel.add(pendingTargetsCB);
		leftPanel.add(allTargetsCB);

		{
			JPanel panel = new JPanel();
			panel.setBorder(new LineBorder(Color.GRAY));
			panel.setPreferredSize(new Dimension(10, 1));
			leftPanel.add(panel);
		}

		leftPanel.add(openPositionsCB);
		leftPanel.add(closedPositionsCB);

		rightPanel.add(myPendingOrdersCB);

		{
			JPanel panel = new JPanel();
			panel.setBorder(new LineBorder(Color.GRAY));
			panel.setPreferredSize(new Dimension(10, 1));
			rightPanel.add(panel);
		}

		rightPanel.add(myOpenTargetsCB);
		rightPanel.add(myPendingTargetsCB);
		rightPanel.add(myTargetsCB);

		{
			JPanel panel = new JPanel();
			panel.setBorder(new LineBorder(Color.GRAY));
			panel.setPreferredSize(new Dimension(10, 1));
			rightPanel.add(panel);
		}

		rightPanel.add(tradedTodayCB);

		setsPanel.add(cbPanel, BorderLayout.CENTER);

		JPanel symbolSetsPanel = new JPanel(new BorderLayout()); {

			// 130-pixel struts on both sides narrow the checkbox block and center it under the
			// account lists.
			symbolSetsPanel.add(Box.createHorizontalStrut(130), BorderLayout.WEST);
			symbolSetsPanel.add(setsPanel);
			symbolSetsPanel.add(Box.createHorizontalStrut(130), BorderLayout.EAST);
		}

		leftPanel.setOpaque(false);
		rightPanel.setOpaque(false);
		cbPanel.setOpaque(false);
		setsPanel.setOpaque(false);
		symbolSetsPanel.setOpaque(false);

		return symbolSetsPanel;
	}

	/**
	 * Returns an empty vector when there are no settings defaults or no account collection.
	 */
	private Vector<OEMessageAccount> getDefaultAccounts() {

	    OrderEntryDefaults defaults = OESettingsData.getDefaults();
		Vector<OEMessageAccount> list = new Vector<OEMessageAccount>();

		if(defaults != null) {

			OEAccountCollection allAccounts = OEServerConnection.getAccountCollection();

			if(allAccounts != null) {

				String accountsList = defaults.getProperty(null, "market.data.accounts.list", "");
                // split takes a regular expression, so the pipe is escaped; a list of "A|B|C"
                // gives three names, and names with no matching account are left out.
                String[] accountNames = accountsList.split("\\|");

				for(String accountName  : accountNames) {

					OEMessageAccount account = allAccounts.getAccountByName(accountName);
					if(account != null) {

						list.add(account);
					}
				}
			}
		}

		return list;
	}

	/**
	 * The GroupList fills the given vector with its saved accounts.
	 */
	private Vector<OEMessageAccount> getSavedAccounts(GroupList inGroupList) {

		Vector<OEMessageAccount> vector = new Vector<OEMessageAccount>();

		inGroupList.getAccountList(vector);

		return vector;
	}

	private JPanel createNamePanel() {

		JPanel panel = new JPanel(new BorderLayout(5,5));

		JLabel namePrompt = new JLabel(NAME_PROMPT);

		nameField = new JTextField();
		// Each key release re-checks OK, since every mode needs a non-empty name; an existing
		// list's name is filled in below.
		nameField.addKeyListener(new KeyAdapter() {

			public void keyReleased(KeyEvent e) {
				adjustOKButton();
			}
		});

		if (inGroupList != null) {
			String name = inGroupList.getName();
			nameField.setText(name);
		}

		panel.add(namePrompt, BorderLayout.WEST);
		panel.add(nameField, BorderLayout.CENTER);

		return panel;
	}

	/**
	 * Button Manager
	 */
	public void actionPerformed(ActionEvent e) {

		// Dispatches on the command string. Browse has no explicit command, so its command is the
		// button text, which is why it is compared against BROWSE.
		String actionCommand = e.getActionCommand();

		if (OK_STR.equals(actionCommand)) {

			// The flag is set before dispose, so the caller sees OK once the dialog has closed.
			okButtonClicked = true;

			dispose();
		}
		else if (CANCEL_STR.equals(actionCommand)) {

			dispose();
		}
		else if (BROWSE.equals(actionCommand)) {

			fileDialog(this);
			// The chooser changes the path field without a key event, so OK is re-checked here.
			adjustOKButton();
		}
		else if (ADD_STR.equals(actionCommand)) {

			addItemsToDestination(null);
		}
		else if (REMOVE_STR.equals(actionCommand)) {

			removeItemsFromSource();
		}
	}

	// file dialog for a single file selection
	public void fileDialog(Container parent) {

		// A null previousLocation makes the chooser start in its default directory.
		JFileChooser fileChooser = new JFileChooser(previousLocation);
		View.changeFontStatic(fileChooser, LAFSettings.getDialog_UniCode_Font());

		fileChooser.setMultiSelectionEnabled(false);
		fileChooser.addChoosableFileFilter(new CustomFilter("txt","Text"));

		dialogResult = fileChooser.showOpenDialog(parent);

		// Only an approved choice updates previousLocation and the path field; cancelling leaves
		// both as they were.
		if (dialogResult == JFileChooser.APPROVE_OPTION) {

			File groupFile = fileChooser.getSelectedFile();
			previousLocation = groupFile;

			processFile(groupFile);
		}
	}

	// puts the path of groupFile into the file name field
	private void processFile(File groupFile) {

		String filePath = groupFile.getAbsolutePath();
		fileNameField.setText(filePath);
	}

	// depending on the selections in the dialog enables or disables the OK button
	void adjustOKButton() {

		boolean enable = false;

		if (nameField.getText().length() > 0) {

			if (basicRadioButton.isSelected()) {
				enable = true;
			}
			else if (fileRadioButton.isSelected()) {

				if (fileNameField.getText().length() > 0) {
					enable = true;
				}
			}
			else if (customerFieldRadioButton.isSelected()) {

				if (customerFieldCombo.getSelectedItem() != null) {
					enable = true;
				}
			}
			else if (pairsRadioButton.isSelected()) {
				enable = true;
			}
			else if (userSpreadsRadioButton.isSelected()) {
				enable = true;
			}
			else if (accountRadioButton.isSelected()) {

				if ((acctDNDList.getModel().getSize() > 0) && (pendingOrdersCB.isSelected() ||
				    openTargetsCB.isSelected() ||
				    pendingTargetsCB.isSelected() ||
				    allTargetsCB.isSelected() ||
				    openPositionsCB.isSelected() ||
				    closedPositionsCB.isSelected() ||
				    tradedTodayCB.isSelected() ||
				    myPendingOrdersCB.isSelected() ||
				    myOpenTargetsCB.isSelected() ||
				    myPendingTargetsCB.isSelected() ||
				    myTargetsCB.isSelected())) {

					enable = true;
				}
			}
		}

		nOKButton.setEnabled(enable);
	}

	public String getFilePath() {
		return fileNameField.getText();
	}

	/**
	 * Overrides Component.getName, so anything asking the dialog for its name gets the typed list
	 * name.
	 */
	public String getName() {
		return nameField.getText();
	}

	public boolean getOkButtonClicked() {
		return this.okButtonClicked;
	}

	/**
	 * Builds a fresh list named from the field, and the selected mode decides which setters apply;
	 * in basic mode, editing an existing basic list returns inGroupList.makeCopy called with the
	 * old and the new name, and otherwise an empty new list is returned.
	 */
	public GroupList getNewGroupList() {

		GroupList groupList = new GroupList(getName(), true);

		if (basicRadioButton.isSelected()) {
			if ((inGroupList != null) && inGroupList.isBasicGroup()) {
				groupList = inGroupList.makeCopy(inGroupList.getName(), getName());
			}
		}
		else if (fileRadioButton.isSelected()) {
			groupList.setFileGroup();
			groupList.setFileSettings(getFilePath(), reloadCB.isSelected(), getReloadTime());
		}
		else if (customerFieldRadioButton.isSelected()) {

			// The type is set even when no field is selected; in that case no field ID is stored.
			groupList.setCustomerFieldGroup();

			CustomerFieldID field = getCustomerField();

			if (field != null) {
				groupList.setCustomerFieldID(field.getID());
			}
		}
		else if (pairsRadioButton.isSelected()) {
			groupList.setMonitoredPairsGroup();
		}
		else if (userSpreadsRadioButton.isSelected()) {
			groupList.setUserSpreadsGroup();
		}
		else if (accountRadioButton.isSelected()) {

			// Copies the non-null elements of the list model in order; the cast expects every
			// element to be an OEMessageAccount.
			ArrayList<OEMessageAccount> selectedAccounts = new ArrayList<OEMessageAccount>();

			int selectedListSize = acctDNDList.getModel().getSize();
			for (int i = 0; i < selectedListSize; ++i) {

				OEMessageAccount account = (OEMessageAccount)acctDNDList.getModel().getElementAt(i);
				if(account != null) {
					selectedAccounts.add(account);
				}
			}

			groupList.setGlobalGroup();
			groupList.setAccountList(selectedAccounts);

			groupList.setShowPendingOrders(pendingOrdersCB.isSelected());
			groupList.setShowOpenTargets(openTargetsCB.isSelected());
			groupList.setShowPendingTargets(pendingTargetsCB.isSelected());
			groupList.setShowAllTargets(allTargetsCB.isSelected());
			groupList.setShowOpenPositions(openPositionsCB.isSelected());
			groupList.setShowClosedPositions(closedPositionsCB.isSelected());
			groupList.setShowTradedToday(tradedTodayCB.isSelected());

			groupList.setShowMyPendingOrders(myPendingOrdersCB.isSelected());
			groupList.setShowMyOpenTargets(myOpenTargetsCB.isSelected());
			groupList.setShowMyPendingTargets(myPendingTargetsCB.isSelected());
			groupList.setShowMyTargets(myTargetsCB.isSelected());
		}

		return groupList;
	}

	private int getReloadTime(){

		// Falls back to 5 when the spinner value is null or cannot be read; a Number is truncated
		// (7.9 gives 7), and anything else is parsed from its text, so "12" gives 12 while "abc"
		// is caught and leaves 5.
		int reloadTime = 5;
		Object value = minuteSpinner.getValue();

		if (value != null) {

			try {
				if (value instanceof Number) {
					reloadTime = ((Number)value).intValue();
				}
				else {
					reloadTime = Integer.parseInt(value.toString());
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		return reloadTime;
	}
	/**
	 * Callback from the account tree: a root message inserts every account, a group message
	 * inserts the accounts whose IDs it holds, and a single account is inserted as is; each insert
	 * goes through the overridden insertElement and so re-checks OK.
	 */
	public void accountChanged(OEMessage orderMessage) {

		if(orderMessage instanceof OEMessageAccountRoot) {

			OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
			for(OEMessageAccount account : accountCollection.getAccountList()) {

				acctDNDList.insertElement(account);
			}
		}
		else if(orderMessage instanceof OEMessageAccountGroup) {

			// Each OEFieldLong in the field vector found for 60 is looked up as an account ID and
			// inserted; fields of other types are skipped.
			Vector<OEField> accountList = orderMessage.findFieldsVector(60);
			OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();

			if(accountCollection != null) {

				for(OEField field : accountList) {
					if(field instanceof OEFieldLong) {

						OEMessageAccount account = accountCollection.getAccount(((OEFieldLong)field).getInteger());
						acctDNDList.insertElement(account);
					}
				}
			}
		}
		else if(orderMessage instanceof OEMessageAccount) {

			acctDNDList.insertElement(orderMessage);
		}
	}

	/**
	 * Fixed answers for the account tree: read-only accounts are shown, and the tree is never
	 * linked.
	 */
	public boolean displayReadOnlyAccounts() {
		return true;
	}

	public Font getAccountFont() {
		return currentFont;
	}

	public int getLinked() {
		return 0;
	}

	public boolean isAccountLinked() {
		return false;
	}

	/**
	 * Only the category checkboxes use this listener; the radio buttons use the inner one in
	 * addComponents.
	 */
	public void itemStateChanged(ItemEvent e) {
		adjustOKButton();
	}

	/**
	 * destComp is ignored; the tree is told to refresh its accounts and OK is re-checked. The add
	 * button calls this with null.
	 */
	public void addItemsToDestination(JComponent destComp) {
		acctTreeView.refreshAccount();
		adjustOKButton();
	}

	public void removeItemsFromSource() {

		// Removes every selected account; OK is re-checked only when something was actually
		// removed.
		List<Object> selectedObjects = acctDNDList.getSelectedValuesList();

		if (selectedObjects != null && !selectedObjects.isEmpty()) {

			for (Object obj : selectedObjects) {
				acctDNDList.removeElement(obj);
			}

			adjustOKButton();
		}
	}

	//****************************************** Basic Symbol List Panel ********************************************/
	private class BasicSymbolListPanel extends JPanel {

		public BasicSymbolListPanel(){
			initComponents();
		}

		private void initComponents() {

			JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));

			panel.add(new JLabel("Basic symbol list with symbols manually entered by user."));

			setLayout(new FormLayout("5px, fill:default:grow, 5px:grow", "5px, default, 5px:grow"));

			this.add(panel, "2, 2");
		}
	}

	//****************************************** Pairs Symbol Group Panel ********************************************/
	private class PairsSymbolGroupPanel extends JPanel {

		/**
		 * Shows only a description, since the monitored-pairs mode has no settings of its own.
		 */
		public PairsSymbolGroupPanel(){
			initComponents();
		}

		private void initComponents() {

			JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));

			panel.add(new JLabel("Symbol List with custom Pair Symbols created in the Pairs ticket"));

			setLayout(new FormLayout("5px, fill:default:grow, 5px:grow", "5px, default, 5px:grow"));

			this.add(panel, "2, 2");
		}
	}

	//****************************************** User Spreads Symbol Group Panel ********************************************/
	private class UserSpreadsSymbolGroupPanel extends JPanel {

		/**
		 * Shows only a description, since the user-strategies mode has no settings of its own.
		 */
		public UserSpreadsSymbolGroupPanel(){
			initComponents();
		}

		private void initComponents() {

			JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));

			panel.add(new JLabel("Symbol List containing symbols from the User Strategies window"));

			setLayout(new FormLayout("5px, fill:default:grow, 5px:grow", "5px, default, 5px:grow"));

			this.add(panel, "2, 2");
		}
	}
}
