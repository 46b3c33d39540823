/*
 * Builds the order-entry sub-account preferences page as three tabs: a sub-account table with
 * alias display names below it, sub accounts by account, and destination sub accounts. On
 * construction the stored lists and the three "always send" flags are read from OESubAccountsData,
 * and the sub-account list is cloned so that table edits stay local until saveSettings writes
 * every list back in one saveLists call. Whenever the sub-account rows change through add, edit or
 * remove, the current list is pushed to the by-account and destination tabs so they work from the
 * rows being edited rather than the stored ones. Each inner panel sorts its rows, keeps add, edit
 * and remove enabled to match the selection, and on save drops rows that lack required values.
 */
package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.SubAccountByAccount;
import com.rentazo.fa.data.oe.SubAccountDestination;
import com.rentazo.fa.data.oe.SubAccountName;
import com.rentazo.fa.view.NTabbedPanel;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.ArrayListTableModel;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.preferences.PreferencePanel;
import com.rentazo.fa.view.preferences.PreferenceSearchTags;
import com.rentazo.util.StringComparator;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class OESubAccountPrefsPanel extends PreferencePanel
{
	private static final String SUB_ACCOUNTS_STRING = "Sub Accounts";
	private static final String TITLE_STRING = SUB_ACCOUNTS_STRING;
	private static final String ADD_STRING = "Add";
	private static final String EDIT_STRING = "Edit";
	private static final String REMOVE_STRING = "Remove";
	private static final String COPY_MEMO_STRING = "Copy Memo to Custom Text 3";
	private static final String ACCT_SUB_ACCOUNTS = "Sub Accounts by Account";
	private static final String DEST_SUB_ACCOUNTS = "Destination Sub Accounts";

	private static final String ALWAYS_CUST_TEXT1 = "Always send Custom Text 1";
	private static final String ALWAYS_CUST_TEXT2 = "Always send Custom Text 2";
	private static final String ALWAYS_CUST_TEXT3 = "Always send Custom Text 3";

	/**
	 * Created in initComponents rather than here, so that the table panels exist before
	 * loadSettings fills them.
	 */
	private SubAccountsPanel subAccountItemsPanel = null;
	private SubAccountNamesPanel subAccountNamesPanel = null;

	/**
	 * Both tabs are built with the outer instance and receive the stored lists in loadSettings,
	 * then the live sub-account list through notifySubAccountsChanged.
	 */
	private OESubAccountDestinationPrefs subAccountDestPanel = new OESubAccountDestinationPrefs();
	private OESubAccountByAccountPrefs subAccountByAcctPanel = new OESubAccountByAccountPrefs();

	private NTabbedPanel tabPane = new NTabbedPanel();

	/**
	 * Captured once when the outer panel is built. The checkbox mouse listener restores this value
	 * after temporarily lengthening the shared tooltip dismiss delay.
	 */
	private int defaultTooltipTime = ToolTipManager.sharedInstance().getDismissDelay();

	public static String getTitle()
	{
		return TITLE_STRING;
	}

	/**
	 * The order matters. Components must exist before loadSettings fills them, and the dialog font
	 * is applied after loading so it also reaches the rows and tables that were just set up.
	 */
	public OESubAccountPrefsPanel()
	{
		initComponents();
		setName(getTitle());
		loadSettings();
		View.changeFontStatic(this, LAFSettings.getDialogFont());
		initPreferenceSearchTags();
	}

	private void initComponents()
	{
		subAccountItemsPanel = new SubAccountsPanel();
		subAccountNamesPanel = new SubAccountNamesPanel();

		CellConstraints cell = new CellConstraints();
		// The two growing rows share the tab's height between the sub-account table and the
		// alias-name table, and the 0px columns keep them flush with the tab edges.
		JPanel mainPanel = new JPanel(new FormLayout("0px, fill:default:grow, 0px", "5px, fill:default:grow, fill:default:grow, 5px"));
		mainPanel.add(subAccountItemsPanel, cell.xy(2, 2));
		mainPanel.add(subAccountNamesPanel, cell.xy(2, 3));

		tabPane.addTab(SUB_ACCOUNTS_STRING, mainPanel);
		tabPane.addTab(ACCT_SUB_ACCOUNTS, subAccountByAcctPanel);
		tabPane.addTab(DEST_SUB_ACCOUNTS, subAccountDestPanel);

		setLayout(new BorderLayout());
		add(tabPane);

		setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));
	}

	/**
	 * Passes the same list object to both dependent tabs, so neither should keep changes it makes
	 * to it. It is called after add, edit and remove, but not after cell edits made directly in
	 * the table.
	 */
	private void notifySubAccountsChanged(List<SubAccount> list)
	{
		subAccountDestPanel.subAccountsChanged(list);
		subAccountByAcctPanel.subAccountsChanged(list);
	}

	/**
	 * Only the sub-account list is deep-copied, because its rows are edited in place by the table
	 * and dialogs. The alias, destination and by-account lists go to their panels exactly as
	 * returned.
	 */
	private void loadSettings()
	{
		List<SubAccount> subAccounts = cloneSubAccountList(OESubAccountsData.getSubAccountList());
		List<SubAccountName> aliasNames = OESubAccountsData.getSubAccountAliasNamesList();
		List<SubAccountDestination> destinations = OESubAccountsData.getSubAccountDestinationList();
		List<SubAccountByAccount> byAccounts = OESubAccountsData.getSubAccountByAccountList();

		subAccountItemsPanel.load(subAccounts, OESubAccountsData.isAlwaysSendCustomText1(), OESubAccountsData.isAlwaysSendCustomText2(),
				OESubAccountsData.isAlwaysSendCustomText3());
		subAccountNamesPanel.load(aliasNames);
		subAccountDestPanel.load(destinations);
		subAccountByAcctPanel.load(byAccounts);
	}

	/**
	 * A null input yields an empty list and null entries are skipped, so the result never contains
	 * nulls. Each element is a clone, so setters called on the copies leave the source objects
	 * untouched.
	 */
	private List<SubAccount> cloneSubAccountList(List<SubAccount> inList)
	{
		List<SubAccount> copyList = new ArrayList<SubAccount>();
		if (inList != null)
		{
			for (SubAccount subAccount : inList)
			{
				if (subAccount != null)
				{
					SubAccount copy = (SubAccount)subAccount.clone();
					copyList.add(copy);
				}
			}
		}
		return copyList;
	}

	/**
	 * Each save call also prunes incomplete rows from its table before returning. The checkbox
	 * states are read straight from the inner panel's fields instead of its prev flags, so the
	 * values shown on screen are the ones persisted.
	 */
	public void saveSettings()
	{
		List<SubAccount> subAccounts = subAccountItemsPanel.save();
		List<SubAccountName> aliasNames = subAccountNamesPanel.save();
		List<SubAccountDestination> destinations = subAccountDestPanel.save();
		List<SubAccountByAccount> byAccounts = subAccountByAcctPanel.save();

		OESubAccountsData.saveLists(subAccounts, aliasNames, destinations, byAccounts,
				subAccountItemsPanel.customText1AlwaysSend.isSelected(),
				subAccountItemsPanel.customText2AlwaysSend.isSelected(),
				subAccountItemsPanel.customText3AlwaysSend.isSelected());
	}

	/**
	 * Holds the editable sub-account rows and the three "always send custom text" checkboxes. All
	 * buttons and checkboxes share this object as their action listener and are told apart by
	 * event source in actionPerformed.
	 */
	private class SubAccountsPanel extends JPanel implements ActionListener
	{
		private static final String BORDER_TITLE_STRING = "Sub Account List Defaults";

		private final JCheckBox customText1AlwaysSend = new JCheckBox(ALWAYS_CUST_TEXT1);
		private final JCheckBox customText2AlwaysSend = new JCheckBox(ALWAYS_CUST_TEXT2);
		private final JCheckBox customText3AlwaysSend = new JCheckBox(ALWAYS_CUST_TEXT3);

		private final JButton addButton = new JButton(ADD_STRING);
		private final JButton editButton = new JButton(EDIT_STRING);
		private final JButton removeButton = new JButton(REMOVE_STRING);
		private final JButton copyMemoButton = new JButton(COPY_MEMO_STRING);

		private final ItemComparator sortComparator = new ItemComparator();

		private final SubAccountTableModel tableModel;
		private final JTable table;

		/**
		 * The prev flags hold each checkbox's last known state so alwaysSendChanged can tell a
		 * switch from on to off. They must be updated whenever a checkbox is set from code,
		 * because setSelected fires no action event.
		 */
		private boolean warningWasShown = false;
		private boolean prevAlwaysSendCustomText1 = false;
		private boolean prevAlwaysSendCustomText2 = false;
		private boolean prevAlwaysSendCustomText3 = false;

		public SubAccountsPanel()
		{
			tableModel = new SubAccountTableModel();
			table = new JTable(tableModel);

			initComponents();
			setNames();
		}

		private void setNames()
		{
			customText1AlwaysSend.setName("SubAccountsPanel.customText1AlwaysSend");
			customText2AlwaysSend.setName("SubAccountsPanel.customText2AlwaysSend");
			customText3AlwaysSend.setName("SubAccountsPanel.customText3AlwaysSend");
			addButton.setName("SubAccountsPanel.addButton");
			editButton.setName("SubAccountsPanel.editButton");
			removeButton.setName("SubAccountsPanel.removeButton");
			copyMemoButton.setName("SubAccountsPanel.copyMemoButton");
			table.setName("SubAccountsPanel.table");
		}

		/**
		 * Swing can call setFont from the JPanel constructor before the table field is assigned,
		 * which is why the null check is needed. Later font changes, such as the dialog font
		 * applied by the outer constructor, resize the rows to fit the new font.
		 */
		public void setFont(Font font)
		{
			super.setFont(font);

			if (table != null)
			{
				NSwingUtils.initRowHeight(table, font);
			}
		}

		/**
		 * Remove needs any selection and Edit needs exactly one row. Under the single-selection
		 * mode set in initComponents, both conditions are true or false together.
		 */
		private void updateState()
		{
			boolean hasSelection = table.getSelectedRowCount() > 0;
			removeButton.setEnabled(hasSelection);

			editButton.setEnabled(table.getSelectedRowCount() == 1);
		}

		private void initComponents()
		{
			// Single selection means removeAction and editAction only ever see one selected row,
			// even though removeAction is written to handle several.
			table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			NSwingUtils.showGrid(table, false);
			table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
			NSwingUtils.setPreferredViewRows(table, 6);

			initCheckbox(customText1AlwaysSend);
			initCheckbox(customText2AlwaysSend);
			initCheckbox(customText3AlwaysSend);
			initCustomTextTooltips();

			CellConstraints cell = new CellConstraints();

			// The 80/20 split of the growing side columns places the checkbox column slightly
			// right of centre rather than flush left.
			JPanel checkboxPanel = new JPanel(new FormLayout("5px:grow(80), default, 5px:grow(20)", "0px, default, 1dlu, default, 1dlu, default, 8dlu"));
			checkboxPanel.add(customText1AlwaysSend, cell.xy(2, 2));
			checkboxPanel.add(customText2AlwaysSend, cell.xy(2, 4));
			checkboxPanel.add(customText3AlwaysSend, cell.xy(2, 6));

			// The growing gap before the last column pushes the Copy Memo button to the right
			// edge, away from Add, Edit and Remove.
			JPanel buttonPanel = new JPanel(new FormLayout("5px, default, 5px, default, 5px, default, 5px:grow, default, 5px", "5px, fill:default, 5px"));
			buttonPanel.add(addButton, cell.xy(2, 2));
			buttonPanel.add(editButton, cell.xy(4, 2));
			buttonPanel.add(removeButton, cell.xy(6, 2));
			buttonPanel.add(copyMemoButton, cell.xy(8, 2));

			JPanel mainPanel = new JPanel(new FormLayout("5px, fill:default:grow, 5px", "5px, default, fill:default:grow, default"));
			mainPanel.add(checkboxPanel, cell.xy(2, 2));
			mainPanel.add(new JScrollPane(table), cell.xy(2, 3));
			mainPanel.add(buttonPanel, cell.xy(2, 4));
			mainPanel.setBorder(ViewDefaults.getTitleBorder(BORDER_TITLE_STRING));

			setLayout(new BorderLayout());
			add(mainPanel);

			setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));

			addButton.addActionListener(this);
			editButton.addActionListener(this);
			removeButton.addActionListener(this);
			copyMemoButton.addActionListener(this);

			table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
			{
				public void valueChanged(ListSelectionEvent e)
				{
					if (e.getValueIsAdjusting())
					{
						return; // need to wait for mouse up
					}

					updateState();
				}
			});
		}

		/**
		 * The HTML breaks keep the shared tooltip narrow. The same text and mouse listener go on
		 * all three checkboxes.
		 */
		private void initCustomTextTooltips()
		{
			String tooltip = "<html>If there is not a Custom Text field on the ticket UI but there<br>" +
					"is a SubAccount field, this will send the default Custom Text<br>from the SubAccount in the order.";

			customText1AlwaysSend.setToolTipText(tooltip);
			customText2AlwaysSend.setToolTipText(tooltip);
			customText3AlwaysSend.setToolTipText(tooltip);

			MouseAdapter longerTooltipMouse = new MouseAdapter()
			{
				@Override
				public void mouseEntered(MouseEvent me)
				{
					// Sixty seconds while the pointer is over a checkbox, because ToolTipManager
					// is shared by the whole application and would otherwise dismiss this long
					// tooltip at the normal delay. Leaving the checkbox restores the delay
					// captured in defaultTooltipTime.
					ToolTipManager.sharedInstance().setDismissDelay(60000);
				}

				@Override
				public void mouseExited(MouseEvent me)
				{
					ToolTipManager.sharedInstance().setDismissDelay(defaultTooltipTime);
				}
			};

			customText1AlwaysSend.addMouseListener(longerTooltipMouse);
			customText2AlwaysSend.addMouseListener(longerTooltipMouse);
			customText3AlwaysSend.addMouseListener(longerTooltipMouse);

			// Action events fire only on user clicks, not on setSelected, and they route to
			// alwaysSendChanged through actionPerformed.
			customText1AlwaysSend.addActionListener(this);
			customText2AlwaysSend.addActionListener(this);
			customText3AlwaysSend.addActionListener(this);
		}

		private void initCheckbox(JCheckBox checkbox)
 {
			NSwingUtils.setMargin(checkbox, new Insets(0, 0, 0, 0));
		}

		/**
		 * A cell edit in progress is committed first so that add, edit, remove and copy all read
		 * the value the user just typed. updateState runs after every action because each one can
		 * change the selection.
		 */
		public void actionPerformed(ActionEvent e)
		{
			Object src = e.getSource();

			if (table.isEditing())
			{
				table.getCellEditor().stopCellEditing();
			}

			if (src == addButton)
			{
				addAction();
			}
			else if (src == editButton)
			{
				editAction();
			}
			else if (src == removeButton)
			{
				removeAction();
			}
			else if (src == copyMemoButton)
			{
				copyMemoAction();
			}
			else if (src == customText1AlwaysSend)
			{
				alwaysSendChanged(1);
			}
			else if (src == customText2AlwaysSend)
			{
				alwaysSendChanged(2);
			}
			else if (src == customText3AlwaysSend)
			{
				alwaysSendChanged(3);
			}

			updateState();
		}

		/**
		 * Reads the checkbox for the given number, compares it with its prev flag, and stores the
		 * new state. The warning appears only on a change from on to off. For example, if box 2
		 * was on and is unchecked, prev is true and now is false, so the dialog names Custom Text
		 * 2. Turning a box on, or passing any number other than 1 to 3, shows nothing.
		 */
		private void alwaysSendChanged(int number)
		{
			boolean prev = false;
			boolean now = false;

			if (number == 1)
			{
				prev = prevAlwaysSendCustomText1;
				now = customText1AlwaysSend.isSelected();
				prevAlwaysSendCustomText1 = now;
			}
			else if (number == 2)
			{
				prev = prevAlwaysSendCustomText2;
				now = customText2AlwaysSend.isSelected();
				prevAlwaysSendCustomText2 = now;
			}
			else if (number == 3)
			{
				prev = prevAlwaysSendCustomText3;
				now = customText3AlwaysSend.isSelected();
				prevAlwaysSendCustomText3 = now;
			}

			if (prev && !now && !warningWasShown)
			{
				JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(OESubAccountPrefsPanel.this), "<html>Warning!<br><br>" +
						"With "+'"'+"Always Send"+'"'+" disabled, " +
						" no Custom Text " + number + " value will be sent in the order  <br>unless the Custom Text " + number + " field is present on the Order Ticket.",
						"Warning", JOptionPane.WARNING_MESSAGE);
			}
		}

		/**
		 * othersList holds every current row, so the dialog sees all existing sub accounts.
		 * Nothing changes if the dialog returns false, but it is disposed on both paths.
		 */
		private void addAction()
		{
			SubAccount subAccount = new SubAccount();
			subAccount.initSystemKey(false);

			List<SubAccount> othersList = getOtherSubAccountList(null);

			OESubAccountEditDialog dialog = new OESubAccountEditDialog(SwingUtilities.windowForComponent(table));
			if (dialog.doEdit(subAccount, othersList))
			{
				// save() drops incomplete rows before the new row is added, and loadList re-sorts,
				// so the new row lands in sorted position and is then found and selected there.
				List<SubAccount> list = save();
				list.add(subAccount);
				loadList(list);
				setSelectedSubAccount(subAccount);
				notifySubAccountsChanged(list);
			}
			dialog.dispose();
		}

		/**
		 * The selected object is edited in place by the dialog and excluded from the list it is
		 * compared against. The reload afterwards re-sorts in case its display name or name
		 * changed.
		 */
		private void editAction()
		{
			int row = table.getSelectedRow();
			if (row == -1)
			{
				return;
			}

			// The view row is used directly as the model index. This matches only while the table
			// has no row sorter.
			SubAccount subAccount = tableModel.getObjectAt(row);
			List<SubAccount> othersList = getOtherSubAccountList(subAccount);

			OESubAccountEditDialog dialog = new OESubAccountEditDialog(SwingUtilities.windowForComponent(table));
			if (dialog.doEdit(subAccount, othersList))
			{
				List<SubAccount> list = save();

				loadList(list);
				setSelectedSubAccount(subAccount);
				notifySubAccountsChanged(list);
			}
			dialog.dispose();
		}

		/**
		 * Deletes from the highest index down so that indexes still to be deleted do not shift.
		 * Afterwards the row now at the old top position is selected. For example, removing row 4
		 * of 5 leaves 4 rows, so topRow 4 drops to 3; removing the only row gives -1, and nothing
		 * is selected.
		 */
		private void removeAction()
		{
			int[] rows = table.getSelectedRows();
			if (rows != null && rows.length > 0)
			{
				int row;
				int topRow = rows[0];
				for (int x = rows.length - 1; x >= 0; x--)
				{
					row = rows[x];
					tableModel.deleteObject(row);
				}

				if (topRow >= table.getRowCount())
				{
					topRow--;
				}
				if (topRow >= 0)
				{
					table.setRowSelectionInterval(topRow, topRow);
				}

				// A fresh list is built from the model rather than calling save(), so rows still
				// missing values are included in what the other tabs receive.
				ArrayList<SubAccount> list = new ArrayList<SubAccount>();
				tableModel.getObjectList(list);
				notifySubAccountsChanged(list);
			}
		}

		/**
		 * askShouldClearMemoAfterCopy folds the dialog into three results: cancel does nothing,
		 * YES copies and clears the memo, and NO copies only. Every row's custom text 3 is
		 * overwritten with its memo, including when the memo is null.
		 */
		private void copyMemoAction()
		{
			int selection = askShouldClearMemoAfterCopy();

			if (selection != JOptionPane.CANCEL_OPTION)
			{
				boolean clearMemoAfterCopy = (selection == JOptionPane.YES_OPTION);

				for (int x = 0; x < tableModel.getObjectCount(); x++)
				{
					SubAccount subAccount = tableModel.getObjectAt(x);
					if (subAccount != null)
					{
						subAccount.setCustomText3(subAccount.getMemo());

						if (clearMemoAfterCopy)
						{
							subAccount.setMemo(null);
						}
					}
				}

				// The rows were changed directly rather than through setPropertyValue, so the
				// table is told that all data changed in order to repaint it.
				tableModel.fireTableDataChanged();

				// The prev flag is set together with the checkbox because setSelected fires no
				// action event. This keeps a later uncheck recognised as an on-to-off change that
				// shows the warning.
				prevAlwaysSendCustomText3 = true;
				customText3AlwaysSend.setSelected(true);
			}
		}

		/**
		 * Called once from loadSettings. The prev flags are seeded from the stored values so that
		 * the first uncheck by the user warns. The first row is selected when rows exist, and the
		 * row height, visible row count and column widths are set after the data is in place.
		 */
		public void load(List<SubAccount> list, boolean alwaysSendCustomText1, boolean alwaysSendCustomText2, boolean alwaysSendCustomText3)
		{
			loadList(list);

			if (table.getRowCount() > 0)
			{
				table.setRowSelectionInterval(0, 0);
			}

			prevAlwaysSendCustomText1 = alwaysSendCustomText1;
			prevAlwaysSendCustomText2 = alwaysSendCustomText2;
			prevAlwaysSendCustomText3 = alwaysSendCustomText3;
			customText1AlwaysSend.setSelected(alwaysSendCustomText1);
			customText2AlwaysSend.setSelected(alwaysSendCustomText2);
			customText3AlwaysSend.setSelected(alwaysSendCustomText3);

			updateState();
			NSwingUtils.initPreferredRowHeight(table);
			NSwingUtils.setPreferredViewRows(table, 6);
			tableModel.initColumnWidths(table);
		}

		/**
		 * Sorts the caller's list in place, then hands it to the model. Selection is cleared on
		 * both sides of setObjectList so no stale row index is left selected on the new rows.
		 */
		private void loadList(List<SubAccount> list)
		{
			Collections.sort(list, sortComparator);

			table.clearSelection();

			tableModel.setObjectList(list);

			table.clearSelection();
		}

		/**
		 * Walks backward so that removals do not skip elements. A row survives only if it has both
		 * an item name and a sub account, and the pruned list is written back into the model so
		 * the table shows exactly what is returned.
		 */
		public List<SubAccount> save()
		{
			if (table.isEditing())
			{
				table.getCellEditor().stopCellEditing();
			}

			List<SubAccount> list = new ArrayList<SubAccount>();
			tableModel.getObjectList(list);
			for (int x = list.size() - 1; x >= 0; x--)
			{
				SubAccount subAccount = list.get(x);

				// don't save empty rows, must have values
				if (subAccount == null || subAccount.getDisplayName() == null || subAccount.getName() == null)
				{
					list.remove(x);
				}
			}

			tableModel.setObjectList(list);

			return list;
		}

		/**
		 * Translates the model index to a view index before selecting. If the object is not in the
		 * model, the selection is cleared instead of keeping an unrelated row selected.
		 */
		private void setSelectedSubAccount(SubAccount subAccount)
		{
			boolean found = false;

			int modelIndex = tableModel.getObjectIndex(subAccount);
			if (modelIndex != -1)
			{
				int selectRow = table.convertRowIndexToView(modelIndex);

				if (selectRow != -1)
				{
					found = true;
					table.setRowSelectionInterval(selectRow, selectRow);
				}
			}

			if (!found)
			{
				table.clearSelection();
			}
		}

		/**
		 * Null rows sort first. Otherwise rows are ordered by display name, with ties broken by
		 * name. For example, two rows both named "Main" order by their sub-account names.
		 */
		private class ItemComparator implements Comparator<SubAccount>
		{
			StringComparator stringComparator = new StringComparator();

			public int compare(SubAccount o1, SubAccount o2)
			{
				int ret;

				if (o1 == null)
				{
					ret = (o2 == null) ? 0 : -1;
				}
				else if (o2 == null)
				{
					ret = 1;
				}
				else
				{
					String s1 = o1.getDisplayName();
					String s2 = o2.getDisplayName();

					int compare = stringComparator.compare(s1, s2);
					if (compare == 0)
					{
						s1 = o1.getName();
						s2 = o2.getName();

						compare = stringComparator.compare(s1, s2);
					}

					ret = compare;
				}


				return ret;
			}

		}

		/**
		 * The match uses identity (==), not equals, and stops at the first hit, so only the object
		 * being edited is left out. With a null argument every current row is returned.
		 */
		private List<SubAccount> getOtherSubAccountList(SubAccount excludeSubAccount)
		{
			List<SubAccount> list = new ArrayList<SubAccount>();

			tableModel.getObjectList(list);

			if (excludeSubAccount != null)
			{
				for (int x = list.size() - 1; x >= 0; x--)
				{
					SubAccount subAccount = list.get(x);
					if (subAccount == excludeSubAccount)
					{
						list.remove(x);
						break;
					}
				}
			}

			return list;
		}

		/**
		 * Header and property lists are kept in the same order, so column i shows property i. All
		 * cells are editable by default.
		 */
		private class SubAccountTableModel extends ArrayListTableModel<SubAccount>
		{
			public SubAccountTableModel()
			{
				setDefaultEditable(true);

				ArrayList<String> headers = new ArrayList<String>();
				headers.add("Item Name");
				headers.add("Sub Account");
				headers.add("Memo");
				headers.add("Custom Text 1");
				headers.add("Custom Text 2");
				headers.add("Custom Text 3");

				ArrayList<String> propertyList = new ArrayList<String>();
				propertyList.add("itemName"); //NON-NLS
				propertyList.add("subAcct"); //NON-NLS
				propertyList.add("memo"); //NON-NLS
				propertyList.add("text1"); //NON-NLS
				propertyList.add("text2"); //NON-NLS
				propertyList.add("text3"); //NON-NLS
				setColumns(headers, propertyList);
			}

			/**
			 * Null rows and null values display as empty strings, so a cell never shows "null".
			 */
			@Override
			protected Object getPropertyValue(SubAccount subAccountItem, String property)
			{
				Object value = null;
				if (subAccountItem != null)
				{
					if (property.equals("itemName")) //NON-NLS
					{
						value = subAccountItem.getDisplayName();
					}
					else if (property.equals("subAcct")) //NON-NLS
					{
						value = subAccountItem.getName();
					}
					else if (property.equals("memo")) //NON-NLS
					{
						value = subAccountItem.getMemo();
					}
					else if (property.equals("text1")) //NON-NLS
					{
						value = subAccountItem.getCustomText1();
					}
					else if (property.equals("text2")) //NON-NLS
					{
						value = subAccountItem.getCustomText2();
					}
					else if (property.equals("text3")) //NON-NLS
					{
						value = subAccountItem.getCustomText3();
					}
				}

				if (value == null)
				{
					value = "";
				}

				return value;
			}

			/**
			 * Input is trimmed, and blank becomes null. Item name and sub account go through
			 * deferred validation, while memo and the custom texts are set immediately with no
			 * checks.
			 */
			protected void setPropertyValue(SubAccount subAccountItem, String property, Object value)
			{
				String str = null;

				if (value != null)
				{
					str = value.toString();
					str = str.trim();
					if (str.length() == 0)
					{
						str = null;
					}
				}

				if (property.equals("itemName")) //NON-NLS
				{
					checkValidAndSetItemName(subAccountItem, str);
				}
				else if (property.equals("subAcct")) //NON-NLS
				{
					checkValidAndSetSubAccount(subAccountItem, str);
				}
				else if (property.equals("memo")) //NON-NLS
				{
					subAccountItem.setMemo(str);
				}
				else if (property.equals("text1")) //NON-NLS
				{
					subAccountItem.setCustomText1(str);
				}
				else if (property.equals("text2")) //NON-NLS
				{
					subAccountItem.setCustomText2(str);
				}
				else if (property.equals("text3")) //NON-NLS
				{
					subAccountItem.setCustomText3(str);
				}
			}

			/**
			 * Runs on a later event-dispatch turn, after the cell edit has finished, so a warning
			 * dialog can appear. A blank value leaves the existing name unchanged. Otherwise the
			 * name is set and only that row is repainted.
			 */
			private void checkValidAndSetSubAccount(final SubAccount subAccountItem, final String subAcct)
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						String subAcctName = subAcct;
						if (subAcctName != null)
						{
							subAcctName = subAcctName.trim();
						}

						if (subAcctName == null || subAcctName.isEmpty())
						{
							JOptionPane.showMessageDialog(OESubAccountPrefsPanel.this, "SubAccount is required.", "Validation Warning", JOptionPane.WARNING_MESSAGE);
						}
						else
						{
							subAccountItem.setName(subAcctName);

							int index = getObjectIndex(subAccountItem);
							if (index != -1)
							{
								fireTableRowsUpdated(index, index);
							}
						}
					}
				});
			}

			/**
			 * Also deferred until after the edit. Besides rejecting blank input, it compares the
			 * nameKey of the new name against the nameKey of every other row's display name and
			 * rejects a match. A rejected value leaves the old display name in place.
			 */
			private void checkValidAndSetItemName(final SubAccount subAccountItem, final String itemName)
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						String displayName = itemName;
						if (displayName != null)
						{
							displayName = displayName.trim();
						}

						if (displayName == null || displayName.isEmpty())
						{
							JOptionPane.showMessageDialog(OESubAccountPrefsPanel.this, "Item Name is required.", "Validation Warning", JOptionPane.WARNING_MESSAGE);
						}
						else
						{
							List<SubAccount> othersList = getOtherSubAccountList(subAccountItem);
							List<String> otherDisplayNames = new ArrayList<String>();

							if (othersList != null && othersList.size() > 0)
							{
								for (SubAccount other : othersList)
								{
									otherDisplayNames.add(OESubAccountsData.nameKey(other.getDisplayName()));
								}
							}

							if (otherDisplayNames.contains(OESubAccountsData.nameKey(displayName)))
							{
								JOptionPane.showMessageDialog(OESubAccountPrefsPanel.this, "Item Names must be unique.\n[ " + displayName + " ]  is already used.", "Validation Warning", JOptionPane.WARNING_MESSAGE);
							}
							else
							{
								subAccountItem.setDisplayName(displayName);

								int index = getObjectIndex(subAccountItem);
								if (index != -1)
								{
									fireTableRowsUpdated(index, index);
								}
							}
						}
					}
				});
			}
		}

		/**
		 * Unlike save(), this snapshot keeps incomplete rows and leaves the model untouched.
		 */
		public List<SubAccount> getSubAccountList()
		{
			ArrayList<SubAccount> list = new ArrayList<SubAccount>();
			tableModel.getObjectList(list);

			return list;
		}
	}

	/**
	 * Edits the alias display names for sub accounts. It works like the panel above but has no
	 * checkboxes and does not notify the other tabs when its rows change.
	 */
	private class SubAccountNamesPanel extends JPanel implements ActionListener
	{
		private static final String BORDER_TITLE_STRING = "Sub Account Alias Display Names";

		private SubAccountTableModel tableModel = null;
		private JTable table = null;
		private JButton addButton = new JButton(ADD_STRING);
		private JButton editButton = new JButton(EDIT_STRING);
		private JButton removeButton = new JButton(REMOVE_STRING);

		private SortComparator sortComparator = new SortComparator();

		public SubAccountNamesPanel()
		{
			initComponents();
		}

		/**
		 * The null check covers setFont being called during JPanel construction, before
		 * initComponents creates the table.
		 */
		public void setFont(Font font)
		{
			super.setFont(font);

			if (table != null)
			{
				NSwingUtils.initRowHeight(table, font);
			}
		}

		private void updateState()
		{
			boolean hasSelection = table.getSelectedRowCount() > 0;
			removeButton.setEnabled(hasSelection);

			editButton.setEnabled(table.getSelectedRowCount() == 1);
		}

		private void initComponents()
		{
			tableModel = new SubAccountTableModel();
			table = new JTable(tableModel);

			table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			NSwingUtils.showGrid(table, false);
			table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
			NSwingUtils.setPreferredViewRows(table, 6);

			CellConstraints cell = new CellConstraints();

			// Only the first three button columns are filled; the columns after them stay empty.
			JPanel buttonPanel = new JPanel(new FormLayout("5px, default, 5px, default, 5px, default, 15px, default, 5px, default, 5px:grow",
					"5px, fill:default, 5px"));
			buttonPanel.add(addButton, cell.xy(2, 2));
			buttonPanel.add(editButton, cell.xy(4, 2));
			buttonPanel.add(removeButton, cell.xy(6, 2));

			JPanel mainPanel = new JPanel(new FormLayout("5px, fill:default:grow, 5px", "5px, fill:default:grow, default"));
			mainPanel.add(new JScrollPane(table), cell.xy(2, 2));
			mainPanel.add(buttonPanel, cell.xy(2, 3));
			mainPanel.setBorder(ViewDefaults.getTitleBorder(BORDER_TITLE_STRING));

			setLayout(new BorderLayout());
			add(mainPanel);

			// The top padding is larger and the bottom smaller than in the sub-account panel,
			// which gives an even gap between the two stacked panels.
			setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));

			addButton.addActionListener(this);
			editButton.addActionListener(this);
			removeButton.addActionListener(this);

			table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
			{
				public void valueChanged(ListSelectionEvent e)
				{
					if (e.getValueIsAdjusting())
					{
						return; // need to wait for mouse up
					}

					updateState();
				}
			});
		}


		public void actionPerformed(ActionEvent e)
		{
			Object src = e.getSource();

			if (table.isEditing())
			{
				table.getCellEditor().stopCellEditing();
			}

			if (src == addButton)
			{
				addAction();
			}
			else if (src == editButton)
			{
				editAction();
			}
			else if (src == removeButton)
			{
				removeAction();
			}

			updateState();
		}

		/**
		 * Adds only when the dialog confirms, then saves, appends, re-sorts and selects the new
		 * entry. Nothing is pushed to the other tabs.
		 */
		private void addAction()
		{
			SubAccountName newItem = new SubAccountName();
			List<SubAccountName> othersList = getOthersList(null);

			OESubAccountNameEditDialog dialog = new OESubAccountNameEditDialog(SwingUtilities.windowForComponent(table));
			if (dialog.doEdit(newItem, othersList))
			{
				List<SubAccountName> list = save();
				list.add(newItem);
				loadList(list);
				setSelectedItem(newItem);
			}
			dialog.dispose();

			updateState();
		}

		private void editAction()
		{
			int row = table.getSelectedRow();
			if (row == -1)
			{
				return;
			}

			// Unlike the sub-account panel, this converts the view row to a model index before
			// looking up the object.
			int modelIndex = table.convertRowIndexToModel(row);
			SubAccountName editItem = tableModel.getObjectAt(modelIndex);
			List<SubAccountName> othersList = getOthersList(editItem);

			OESubAccountNameEditDialog dialog = new OESubAccountNameEditDialog(SwingUtilities.windowForComponent(table));
			if (dialog.doEdit(editItem, othersList))
			{
				List<SubAccountName> list = save();

				loadList(list);
				setSelectedItem(editItem);
			}
			dialog.dispose();

			updateState();
		}

		/**
		 * Deletes from the highest index down, then reselects the row that moved into the top
		 * slot, or the one above it if the last row was removed.
		 */
		private void removeAction()
		{
			int[] rows = table.getSelectedRows();
			if (rows != null && rows.length > 0)
			{
				int row;
				int topRow = rows[0];
				for (int x = rows.length - 1; x >= 0; x--)
				{
					row = rows[x];
					tableModel.deleteObject(row);
				}

				if (topRow >= table.getRowCount())
				{
					topRow--;
				}
				if (topRow >= 0)
				{
					table.setRowSelectionInterval(topRow, topRow);
				}
			}

		}

		/**
		 * Called once from loadSettings with the list as returned from OESubAccountsData. loadList
		 * sorts that list in place before showing it.
		 */
		public void load(List<SubAccountName> list)
		{
			loadList(list);

			if (table.getRowCount() > 0)
			{
				table.setRowSelectionInterval(0, 0);
			}

			updateState();
			NSwingUtils.initPreferredRowHeight(table);
			NSwingUtils.setPreferredViewRows(table, 6);
		}

		private void loadList(List<SubAccountName> list)
		{
			Collections.sort(list, sortComparator);

			table.clearSelection();

			tableModel.setObjectList(list);

			table.clearSelection();
		}

		/**
		 * Rows are kept when they have a sub-account name, even if the display name is null. The
		 * pruned list replaces the model contents and is returned for saving.
		 */
		public List<SubAccountName> save()
		{
			if (table.isEditing())
			{
				table.getCellEditor().stopCellEditing();
			}

			List<SubAccountName> list = new ArrayList<SubAccountName>();
			tableModel.getObjectList(list);
			for (int x = list.size() - 1; x >= 0; x--)
			{
				SubAccountName subAccount = list.get(x);

				// don't save empty rows, must have values
				if (subAccount == null || subAccount.getSubAccountName() == null)
				{
					list.remove(x);
				}
			}

			tableModel.setObjectList(list);

			return list;
		}

		private void setSelectedItem(SubAccountName subAccount)
		{
			boolean found = false;

			int modelIndex = tableModel.getObjectIndex(subAccount);
			if (modelIndex != -1)
			{
				int selectRow = table.convertRowIndexToView(modelIndex);

				if (selectRow != -1)
				{
					found = true;
					table.setRowSelectionInterval(selectRow, selectRow);
				}
			}

			if (!found)
			{
				table.clearSelection();
			}
		}

		/**
		 * Orders by sub-account name first, then by display name, which is the reverse of the key
		 * order used for sub-account rows. Null entries sort first.
		 */
		private class SortComparator implements Comparator<SubAccountName>
		{
			StringComparator stringComparator = new StringComparator();

			public int compare(SubAccountName o1, SubAccountName o2)
			{
				int ret;

				if (o1 == null)
				{
					ret = (o2 == null) ? 0 : -1;
				}
				else if (o2 == null)
				{
					ret = 1;
				}
				else
				{
					String s1 = o1.getSubAccountName();
					String s2 = o2.getSubAccountName();

					int compare = stringComparator.compare(s1, s2);
					if (compare == 0)
					{
						s1 = o1.getDisplayName();
						s2 = o2.getDisplayName();

						compare = stringComparator.compare(s1, s2);
					}

					ret = compare;
				}


				return ret;
			}

		}

		/**
		 * Removes only the given object, matched by identity and scanning from the end. With null
		 * the full list is returned.
		 */
		private List<SubAccountName> getOthersList(SubAccountName excludeSubAccount)
		{
			List<SubAccountName> list = new ArrayList<SubAccountName>();

			tableModel.getObjectList(list);

			if (excludeSubAccount != null)
			{
				for (int x = list.size() - 1; x >= 0; x--)
				{
					SubAccountName subAccount = list.get(x);
					if (subAccount == excludeSubAccount)
					{
						list.remove(x);
						break;
					}
				}
			}

			return list;
		}

		private class SubAccountTableModel extends ArrayListTableModel<SubAccountName>
		{
			public SubAccountTableModel()
			{
				setDefaultEditable(true);

				ArrayList<String> headers = new ArrayList<String>();
				headers.add("Sub Account");
				headers.add("Display Name");

				ArrayList<String> propertyList = new ArrayList<String>();
				propertyList.add("subAcct"); //NON-NLS
				propertyList.add("display"); //NON-NLS
				setColumns(headers, propertyList);
			}


			/**
			 * Null entries and null values show as empty strings.
			 */
			protected Object getPropertyValue(SubAccountName names, String property)
			{
				Object value = null;
				if (names != null)
				{
					if (property.equals("subAcct")) //NON-NLS
					{
						value = names.getSubAccountName();
					}
					else if (property.equals("display")) //NON-NLS
					{
						value = names.getDisplayName();
					}
				}

				if (value == null)
				{
					value = "";
				}

				return value;
			}

			/**
			 * Trims the input, turns blank into null, and stores it with no further validation,
			 * unlike the item-name and sub-account columns of the sub-account table.
			 */
			protected void setPropertyValue(SubAccountName names, String property, Object value)
			{
				String str = null;

				if (value != null)
				{
					str = value.toString();
					str = str.trim();
					if (str.length() == 0)
					{
						str = null;
					}
				}

				if (names != null)
				{
					if (property.equals("subAcct")) //NON-NLS
					{
						names.setSubAccountName(str);
					}
					else if (property.equals("display")) //NON-NLS
					{
						names.setDisplayName(str);
					}
				}
			}
		}
	}

	@Override	
	protected void addCustomSearchTags(PreferenceSearchTags preferenceSearchTags)
	{
		// Adds "subaccount" as a search tag for this preference page on top of the default tags.
		preferenceSearchTags.addSearchTagsFromLabel("subaccount");
	}

	/**
	 * Returns CANCEL_OPTION for cancel or for closing the dialog. OK with the box ticked returns
	 * YES_OPTION, and OK without it returns NO_OPTION. The OK test works because OK_OPTION and
	 * YES_OPTION share the same value.
	 */
	private int askShouldClearMemoAfterCopy()
	{
		NLabel prompt = new NLabel("Copy Memo values to Custom Text 3");
		prompt.setFontStyle(Font.BOLD, 2);

		JCheckBox clearMemoValueCheckBox = new JCheckBox("Clear Memo values after Copy");

		CellConstraints cell = new CellConstraints();

		JPanel panel = new JPanel(new FormLayout("5px, default, 5px", "5px, default, 10dlu, default, 10px"));
		panel.add(prompt, cell.xy(2, 2));
		panel.add(clearMemoValueCheckBox, cell.xy(2, 4));

		// The dialog panel is built outside this preference page, so the page's font change does
		// not reach it and the dialog font is applied separately.
		View.changeFontStatic(panel, LAFSettings.getDialogFont());

		int retValue = JOptionPane.CANCEL_OPTION;

		int selection = JOptionPane.showConfirmDialog(SwingUtilities.windowForComponent(this), panel, "Confirm Copy", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (selection == JOptionPane.YES_OPTION)
		{
			if (clearMemoValueCheckBox.isSelected())
			{
				retValue = JOptionPane.YES_OPTION;
			}
			else
			{
				retValue = JOptionPane.NO_OPTION;
			}
		}

		return retValue;
	}

	/**
	 * Returns the rows as they currently stand in the table, including incomplete ones, and leaves
	 * the stored settings unchanged.
	 */
	public List<SubAccount> getSubAccountList()
	{
		return subAccountItemsPanel.getSubAccountList();
	}
}
