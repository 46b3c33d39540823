/*
 * Runs a dialog for setting up one target merging group: a destination account picked from a combo
 * box, plus a list of accounts to be scanned, built by moving names between an available list and
 * a selected list. The constructor records whether a row is being edited, then builds the
 * components, prefills them and shows the dialog. Buttons, double clicks and drag and drop all end
 * in moveSelectedItems, which keeps the two lists disjoint and re-evaluates the Save button. After
 * the dialog closes, the caller reads isOkClicked and the two getters, which return display names.
 */
package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.view.DNDListener;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.SelectedStringsDNDList;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class TargetMergingGroupSetupDialog extends NDialog implements
		ActionListener, DNDListener {

	private static final long serialVersionUID = 7618176956327713096L;
	public static final String TARGET_MERGING_GROUP_SETUP_STR = OrderEntryStrings.resourceHandler
			.getString("target.merging.group.setup");
	public static final String TARGET_MERGING_DESTINATION_ACCOUNT_STR = OrderEntryStrings.resourceHandler
			.getString("target.merging.destination.account");

	public static final String SAVE_STRING = OrderEntryStrings.resourceHandler
			.getString("label.button.save");

	private final CellConstraints cc = new CellConstraints();

	/**
	 * True only when an existing row was passed in; it locks the destination choice and keeps the
	 * combo box from hiding already used destinations.
	 */
	private boolean editMode = false;
	/**
	 * Set only by the Save command, so any other way of closing leaves it false.
	 */
	private boolean okClicked = false;

	private AccountComboBox accountComboBox = null;
	private SelectedStringsDNDList availableAccountsDNDList = null;
	private SelectedStringsDNDList selectedAccountsDNDList = null;

	private JButton moveRightButton = null;
	private JButton moveLeftButton = null;

	/**
	 * Action commands for the two arrow buttons, matched in actionPerformed.
	 */
	public static final String MOVE_RIGHT_STRING = "MoveRight";
	public static final String MOVE_LEFT_STRING = "MoveLeft";

	/** All of the user's accounts that are NOT read-only */
	private final List<OEMessageAccount> accountListMinusReadOnly = OEServerConnection
			.getAccountCollection().getAccountListMinusReadOnly();

	/** The currently used destination accounts. */
	private final List<String> currentDestinationAccounts;
	/**
	 * Null when a new group is being created; its destination and comma separated scan list
	 * prefill the dialog in edit mode.
	 */
	private final TargetMergingPrefsView.TargetMergingRow targetRow;

	/**
	 * @param parent
	 *            The parent window
	 */
	public TargetMergingGroupSetupDialog(final Window parent,
			final List<String> currentDestinationAccounts,
			final TargetMergingPrefsView.TargetMergingRow targetRow) {
		super(parent, TARGET_MERGING_GROUP_SETUP_STR, true);
		this.currentDestinationAccounts = currentDestinationAccounts;
		this.targetRow = targetRow;
		// The presence of a row, not a separate flag from the caller, decides between edit and
		// create mode.
		editMode = (targetRow != null);
		// Every field used by init must be assigned before this call, because init builds and
		// shows the dialog from inside the constructor.
		init();
	}

	/**
	 * Gets the available account list. The available account list will be a
	 * list of all accounts minus the ones already in the current
	 * destination accounts list
	 */
	private ArrayList<String> getAvailableAccountsList() {
		// Collects the display names of all writable accounts, then strips every name already used
		// as a destination; for example A, B, C with destinations [B] gives [A, C].
		ArrayList<String> availableAccountsList = new ArrayList<String>();
		for (final Iterator dispAcctIt = accountListMinusReadOnly.iterator(); dispAcctIt
				.hasNext();) {
			final OEMessageAccount account = (OEMessageAccount) dispAcctIt
					.next();
			availableAccountsList.add(account.getDisplayName());
		}
		availableAccountsList.removeAll(currentDestinationAccounts);
		return availableAccountsList;

	}

	private void init() {
		// Components must exist before they are named and prefilled, so these three calls keep
		// this order.
		initGUI();
		addComponentNames();
		updateGUI();

		toFront();
		pack();
		// Packing comes before placement so the dialog is centred on the parent using its final
		// size.
		setLocationRelativeTo(parent);
		setVisible(true);
	}

	private void updateGUI() {
		if (editMode) {
			// The row's destination display name is passed for both arguments of
			// setSelectedAccount.
			accountComboBox.setSelectedAccount(
					targetRow.getDestinationAccount(),
					targetRow.getDestinationAccount());
			// The destination is fixed while editing; only the scan list can change.
			accountComboBox.setEnabled(false);
			// The stored scan list is the ", " joined form produced by
			// getSelectedAccountsToBeScanned, so "A, B" splits back into [A, B].
			List<String> accountsToBeScanned = new ArrayList<String>(
					Arrays.asList(targetRow.getAccountsToBeScanned().split(
							", ")));
			selectedAccountsDNDList.addElements(accountsToBeScanned);
			// Prefilled names come off the available side so that no name appears in both lists.
			availableAccountsDNDList.removeElements(accountsToBeScanned);
		} else {
			// In create mode the default destination is removed from the available list, so an
			// account cannot scan itself into itself.
			OEMessageAccount account = accountComboBox.getSelectedAccount();
			if (account != null) {
				availableAccountsDNDList.removeElement(account
						.getDisplayName());
			}
		}
	}

	/**
	 * Initialize the GUI
	 */
	private void initGUI() {
		// The outer grid puts the main panel in the growing middle row and the button panel in the
		// last row.
		setLayout(new FormLayout("3dlu, fill:default:grow, 3dlu",
				"3dlu, fill:default:grow, 3dlu, default"));

		JPanel mainPanel = createMainPanel();
		mainPanel.setLayout(new FormLayout(
				"3dlu, center:[12dlu,default]:grow, 3dlu",
				"15dlu, default, 12dlu, fill:default:grow, 6dlu"));

		final JPanel selectDestinationAccountPanel = createSelectDestinationAccountPanel();
		final JPanel AccountsToBeScannedPanel = createAccountsToBeScannedPanel();

		mainPanel.add(selectDestinationAccountPanel, "2,2");
		mainPanel.add(AccountsToBeScannedPanel, "2,4");

		// This dialog listens to both buttons, so Save and Cancel reach actionPerformed.
		final JPanel buttonPanel = createOkCancelButtonPanel(this, this);
		final JButton okButton = getOKButton();
		if (okButton != null) {
			okButton.setText(SAVE_STRING);
			// Save starts disabled. Only moves and a change of destination re-evaluate it, so a
			// prefilled selection in edit mode does not enable it.
			getOKButton().setEnabled(false);
		}
		add(mainPanel, "2,2");
		add(buttonPanel, "2,4");

		// Apply the user's dialog font
		View.changeFontStatic(this, LAFSettings.getDialogFont());
	}

	private JPanel createMainPanel() {
		// construct the main panel
		JPanel mainPanel = new JPanel();
		mainPanel.setBorder(ViewDefaults
				.getTitleBorder(TARGET_MERGING_GROUP_SETUP_STR));
		return mainPanel;
	}

	private JPanel createAccountsToBeScannedPanel() {
		final NLabel availableAccountsLabel = new NLabel("Available Accounts");
		availableAccountsLabel.setFontBold();

		// Passing this registers the dialog as the DNDListener, so drops are routed to
		// addItemsToDestination.
		availableAccountsDNDList = new SelectedStringsDNDList(true, this);
		availableAccountsDNDList.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(final MouseEvent e) {
				// A double click on the available list moves its selection to the selected list.
				if (e.getClickCount() > 1) {
					moveSelectedItems(availableAccountsDNDList,
							selectedAccountsDNDList);
				}
			}
		});
		ArrayList<String> availableAccountsList = getAvailableAccountsList();
		availableAccountsDNDList.addElements(availableAccountsList);

		availableAccountsDNDList.setVisibleRowCount(15);
		final JScrollPane avaiablelScrollPane = new JScrollPane(
				availableAccountsDNDList);
		avaiablelScrollPane
				.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

		final NLabel selectedAccountsLabel = new NLabel("Selected Accounts");
		selectedAccountsLabel.setFontBold();

		selectedAccountsDNDList = new SelectedStringsDNDList(true, this);
		selectedAccountsDNDList.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(final MouseEvent e) {
				// A double click on the selected list moves its selection back to the available
				// list.
				if (e.getClickCount() > 1) {
					moveSelectedItems(selectedAccountsDNDList,
							availableAccountsDNDList);
				}
			}
		});
		selectedAccountsDNDList.setVisibleRowCount(15);
		final JScrollPane selectedScrollPane = new JScrollPane(
				selectedAccountsDNDList);
		selectedScrollPane
				.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

		moveLeftButton = new JButton(ViewDefaults.getMoveLeftImageIcon());
		moveLeftButton.addActionListener(this);
		moveLeftButton.setActionCommand(MOVE_LEFT_STRING);
		moveLeftButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(final MouseEvent e) {
				moveSelectedItems(selectedAccountsDNDList,
						availableAccountsDNDList);
			}
		});

		moveRightButton = new JButton(ViewDefaults.getMoveRightImageIcon());
		moveRightButton.addActionListener(this);
		moveRightButton.setActionCommand(MOVE_RIGHT_STRING);

		final JPanel buttonPanel = new JPanel(new FormLayout("fill:default",
				"default:grow, default, 3dlu, default, default:grow"));
		buttonPanel.add(moveRightButton, cc.xy(1, 2));
		buttonPanel.add(moveLeftButton, cc.xy(1, 4));

		final JPanel listPanel = new JPanel(
				new FormLayout(
						"fill:[150dlu,default]:grow, 5dlu, default,"
								+ " 5dlu, fill:[150dlu,default]:grow",
						"default, 1dlu, fill:[100dlu,default]:grow"));

		listPanel.add(availableAccountsLabel, cc.xy(1, 1));
		listPanel.add(avaiablelScrollPane, cc.xy(1, 3));

		listPanel.add(buttonPanel, cc.xywh(3, 1, 1, 3));

		listPanel.add(selectedAccountsLabel, cc.xy(5, 1));
		listPanel.add(selectedScrollPane, cc.xy(5, 3));

		final JPanel commandsPanel = new JPanel(new FormLayout(
				"3dlu, fill:default:grow, 3dlu", "fill:default:grow"));
		commandsPanel.setBorder(ViewDefaults
				.getTitleBorder("Accounts To Be Scanned"));
		commandsPanel.add(listPanel, cc.xy(2, 1));
		return commandsPanel;
	}

	/**
	 * @return panel
	 */
	private JPanel createSelectDestinationAccountPanel() {
		final JPanel accountPanel = new JPanel(new FormLayout(
				"3dlu:grow, fill:[150dlu,default], 3dlu:grow",
				"3dlu, default, 6dlu"));
		accountPanel.setBorder(ViewDefaults
				.getTitleBorder(TARGET_MERGING_DESTINATION_ACCOUNT_STR));
		// The combo box only lists the writable accounts from getDestinationAccountsList, minus
		// used destinations when creating.
		accountComboBox = new AccountComboBox(false);
		List<OEMessageAccount> accountList = getDestinationAccountsList();
		accountComboBox.setData(accountList, false);
		accountComboBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Only the SELECTED half of a selection change is handled; the DESELECTED event
				// for the old item is ignored.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					String selectedAccount = accountComboBox
							.getSelectedAccount().getDisplayName();
					// The available list is rebuilt from scratch, so a previously chosen
					// destination becomes available again.
					ArrayList<String> availableAccountsList = getAvailableAccountsList();
					availableAccountsList.remove(selectedAccount);
					// A newly chosen destination is also dropped from the scan selection, and Save
					// is re-evaluated because that may empty the list.
					selectedAccountsDNDList.removeElement(selectedAccount);
					updateSaveButtonState();
					availableAccountsDNDList.removeAllValues();
					availableAccountsDNDList.addElements(availableAccountsList);
					// Names still on the selected side are removed after the rebuild, so the lists
					// stay disjoint.
					availableAccountsDNDList
							.removeElements(selectedAccountsDNDList
									.getStrings());
				}
			}
		});

		accountPanel.add(accountComboBox, "2,2");
		return accountPanel;
	}

	/**
	 * Gets all the OE accounts, only removing read only accounts and, when
	 * not editing, "used" destinations
	 */
	private List<OEMessageAccount> getDestinationAccountsList() {
		// Works on a copy so the shared list of writable accounts is never changed.
		final List<OEMessageAccount> accountList = new ArrayList<OEMessageAccount>(
				accountListMinusReadOnly);
		// In edit mode the row's own destination must stay selectable, so nothing is removed.
		if (!editMode) {
			for (final Iterator it = currentDestinationAccounts.iterator(); it
					.hasNext();) {
				String account = (String) it.next();
				for (final Iterator it1 = accountList.iterator(); it1
						.hasNext();) {
					final OEMessageAccount messageAccount = (OEMessageAccount) it1
							.next();
					if (messageAccount.getDisplayName().equals(account)) {
						// Only the first account with a matching display name is removed; the
						// break leaves the inner loop before the iterator is used again after the
						// list has changed.
						accountList.remove(messageAccount);
						break;
					}
				}
			}
		}
		return accountList;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(final ActionEvent event) {
		final String command = event.getActionCommand();
		if (SAVE_STRING.equals(command)) {
			// The flag is set before dispose so the caller can tell Save apart from Cancel or
			// closing the window.
			okClicked = true;
			dispose();
		} else if (CANCEL_STRING.equals(command)) {
			dispose();
		} else if (MOVE_RIGHT_STRING.equals(command)) {
			moveSelectedItems(availableAccountsDNDList,
					selectedAccountsDNDList);
		} else if (MOVE_LEFT_STRING.equals(command)) {
			moveSelectedItems(selectedAccountsDNDList,
					availableAccountsDNDList);
		}
	}

	public boolean isOkClicked() {
		return okClicked;
	}

	/**
	 * Move the selected items from one list to the other and remove them
	 * from the source list
	 */
	private void moveSelectedItems(SelectedStringsDNDList fromList,
			SelectedStringsDNDList toList) {
		// The selection is read before it is removed; otherwise there would be nothing left to
		// move.
		List<String> selectedAccounts = fromList.getSelectedValuesList();
		fromList.removeSelectedValues();
		// When nothing is selected, an empty list is moved and only the Save state is
		// re-evaluated.
		toList.addElements(selectedAccounts);
		updateSaveButtonState();
	}

	private void updateSaveButtonState() {
		// Save is enabled exactly when at least one account is selected for scanning, whatever the
		// destination.
		getOKButton().setEnabled(!selectedAccountsDNDList.getStrings().isEmpty());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rentazo.fa.view.DNDListener#addItemsToDestination(javax.swing.JComponent)
	 */
	public void addItemsToDestination(final JComponent destComp) {
		// The drop target decides the direction: a drop on the available list pulls from the
		// selected list, and a drop on the selected list pulls from the available list.
		if (destComp.equals(availableAccountsDNDList)) {
			moveSelectedItems(selectedAccountsDNDList,
					availableAccountsDNDList);
		} else if (destComp.equals(selectedAccountsDNDList)) {
			moveSelectedItems(availableAccountsDNDList,
					selectedAccountsDNDList);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rentazo.fa.view.DNDListener#removeItemsFromSource()
	 */
	public void removeItemsFromSource() {
	}

	/**
	 * @return Returns the selected destination account.
	 */
	public String getSelectedDestinationAccount() {
		// Returns the display name, not the account object, which matches how rows store
		// destinations.
		return accountComboBox.getSelectedAccount().getDisplayName();
	}

	/**
	 * @return Returns the selectedAccountsToBeScanned.
	 */
	public String getSelectedAccountsToBeScanned() {
		// Joined with ", " so that updateGUI can split the same string when the row is edited
		// later.
		List<String> accounts = selectedAccountsDNDList.getStrings();
		return String.join(", ", accounts);
	}

	/**
	 * Gives the main components fixed names so they can be found by name.
	 */
	private void addComponentNames() {
		accountComboBox.setName("target.merging.destination.account");
		availableAccountsDNDList
				.setName("target.merging.available.account.list");
		selectedAccountsDNDList
				.setName("target.merging.selected.account.list");
		moveRightButton.setName("target.merging.move.right.button");
		moveLeftButton.setName("target.merging.move.left.button");
	}
}
