package com.rentazo.fa.view.oe.helpers;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.util.OSUtil;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.ConfirmOrderPanel;
import com.rentazo.fa.view.autocomplete.AccountStringCallback;
import com.rentazo.fa.view.autocomplete.ComboBoxAutoCompletionUtil;
import com.rentazo.fa.view.autocomplete.ItemStringCallbackInterface;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.renderers.AccountRenderer;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Standard Account combo displays accounts from the Account collection.
 */
public class AccountComboBox extends NJComboBox {
	/**
	 * string for no account
	 */
	public static final String NONE = OrderEntryStrings.NONE_STRING;

	/**
	 * the string that means no account
	 */
	private final String blankAccount;

	/**
	 * index of the none item (0), or -1 when the none string is not used
	 */
	private final int noneIndex;

	/**
	 * guts for autocompleting the combobox
	 */
	private volatile ComboBoxAutoCompletionUtil autoCompletionUtil;

	// -- BEGIN rentazo sizing additions --------------------------------------
	/**
	 * override standard sizing?
	 */
	private final boolean doRentazoSizing;

	/**
	 * check the preferences for a blank (ex. no account) setting
	 */
	private final boolean checkBlankAccountSetting;

	/**
	 * size of the longest account display name, used for rentazo sizing
	 */
	private Dimension displaySize = new Dimension(0, 0);

	// -- END rentazo sizing additions ----------------------------------------

	private AccountRenderer acctRenderer;

	/**
	 * Supplies names for sizing, the editor text and the lookup. setItemStringCallback replaces
	 * it.
	 */
	private transient volatile ItemStringCallbackInterface defaultAccountStringCallback;

	/**
	 * used for getting minimum size
	 */
	private JComboBox emptyCombobox = null;

	private boolean ignoreActionListeners = false;

	/**
	 * creates an account combo without the blank account setting check and without the none string
	 * 
	 * @param doRentazoSizing
	 *            use the Rentazo minimum sizing code to get the minimum size
	 */
	public AccountComboBox(boolean doRentazoSizing) {
		this(doRentazoSizing, false);

	}

	/**
	 * creates an account combo without the none string
	 * 
	 * @param doRentazoSizing
	 *            use the Rentazo minimum sizing code to get the minimum size
	 * @param checkBlankAccountSetting
	 *            check the blank account setting to see if disabled
	 */
	public AccountComboBox(boolean doRentazoSizing, boolean checkBlankAccountSetting) {
		this(doRentazoSizing, checkBlankAccountSetting, false);
	}

	/**
	 * creates an account combo
	 * 
	 * @param doRentazoSizing
	 *            use the Rentazo minimum sizing code to get the minimum size
	 * @param checkBlankAccountSetting
	 *            check the blank account setting to see if disabled
	 * @param useNone
	 *            use the none string if <code>useNone</code> is true and {@link
	 *            ConfirmOrderPanel#allowTraderToSaveActionWithNoneAccount} says
	 *            allow trader to save using a blank account
	 */
	public AccountComboBox(boolean doRentazoSizing, boolean checkBlankAccountSetting, boolean useNone) {
		this.doRentazoSizing = doRentazoSizing;
		this.checkBlankAccountSetting = checkBlankAccountSetting;

		// The none row is used only when both useNone and the permission hold. noneIndex is also
		// what failed lookups return, so in none mode they return 0, not -1.
		if (useNone && ConfirmOrderPanel.allowTraderToSaveActionWithNoneAccount()) {
			blankAccount = NONE;
			noneIndex = 0;
		} else {
			blankAccount = OrderEntryStrings.EMPTY_STRING;
			noneIndex = -1;
		}

		// check the account UI setting (we do this before we add any data)
		if (checkBlankAccountSetting && UserData.getMasterUser().isFeatureEnabled(109)) {
			this.setEnabled(false);
		}

		if (doRentazoSizing) {
			// Created only for custom sizing; its preferred size measures a combo with no items.
			emptyCombobox = new JComboBox();
		}

		// Must stay an AccountComboBoxModel. setData casts the model to DefaultComboBoxModel and
		// setSelectedAccount casts it to this class.
		setModel(new AccountComboBoxModel());

		setMaximumRowCount(15);
		acctRenderer = new AccountRenderer();
		setRenderer(acctRenderer);

		// The callback must exist before the autocompletion helper and before setData, which both
		// use it.
		defaultAccountStringCallback = new AccountStringCallback();
		autoCompletionUtil = new ComboBoxAutoCompletionUtil(this, defaultAccountStringCallback);
		setAutoCompleteEnabled(true);

		addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// The getSelectedItem override turns an empty-string selection into null, so it
				// fails the instanceof test.
				Object selectedAccount = getSelectedItem();
				if (selectedAccount instanceof OEMessageAccount) {
					View view = View.getFirstParentView(AccountComboBox.this);
					MainFrame mainFrame = view == null ? null : view.getMainFrame();
					if (mainFrame != null) {
						// Exceptions from the name lookup or the main frame are swallowed so a
						// selection change is never interrupted.
						try {
							String displayName = ((OEMessageAccount) selectedAccount).getDisplayName();
							mainFrame.setSwappableAccount(displayName);
						} catch (Exception ex) {
							// ignore
						}
					}
				}
			}
		});

		// The tooltip shows the full display name; it is cleared for blank, string or field-string
		// selections.
		addActionListener(e -> {
			Object selectedItem = getSelectedItem();
			if (selectedItem != null && selectedItem instanceof OEMessageAccount) {
				String displayName = ((OEMessageAccount) selectedItem).getDisplayName();
				if (displayName != null && displayName.length() > 0) {
					setToolTipText(displayName);
				} else {
					setToolTipText(null);
				}
			} else {
				setToolTipText(null);
			}
		});
	}

	// -- BEGIN rentazo sizing additions ----------------------------------------

	/**
	 * overridden so we can do rentazo specific sizing if flag is set
	 */
	@Override
	public Dimension getMinimumSize() {
		if (!doRentazoSizing) {
			return super.getMinimumSize();
		}

		Dimension size = new Dimension(0, 0);
		// Width is the empty combo's preferred width plus the longest name plus 10. 40 + 120 + 10
		// gives 170.
		if (LookAndFeelUtil.isLookAndFeelNimbus() && emptyCombobox != null) {
			emptyCombobox.setFont(getFont());
			Dimension emptyPref = emptyCombobox.getPreferredSize();
			size.height = emptyPref.height;
			size.width = emptyPref.width + displaySize.width + 10;
		} else {
			Insets insets = getInsets();
			size.height = insets.top + insets.bottom + displaySize.height;

			// Equals displaySize.height, used as the arrow button's width. Insets of 2 and text
			// 16x120 give height 20 and width 2+2+16+120+50 = 190.
			int buttonSize = size.height - (insets.top + insets.bottom);
			size.width = insets.left + insets.right + buttonSize + displaySize.width + 50;

			// this is needed for the windows look and feel; it is not needed in
			// the nimbus look and feel ...
			if (OSUtil.isWindows()) {
				size.width = size.width + 4;
				size.height = size.height + 2;

				Toolkit toolkit = Toolkit.getDefaultToolkit();
				Boolean themeActive = (Boolean) toolkit.getDesktopProperty("win.xpstyle.themeActive");
				// A missing desktop property is treated as no active theme.
				if (themeActive == null) {
					themeActive = Boolean.FALSE;
				}
				if (themeActive) {
					size.height = size.height + 2;
				}
			}
		}
		// The 100 px floor applies to both look-and-feel branches.
		size.width = Math.max(size.width, 100); // this is pretty arbitrary, but a safety in case things are not what we
												// expect

		return size;
	}

	/**
	 * overridden so we can do rentazo specific sizing if flag is set
	 */
	@Override
	public Dimension getPreferredSize() {
		if (!doRentazoSizing) {
			return super.getPreferredSize();
		}

		// Preferred and maximum both equal minimum, so layouts can neither stretch nor shrink the
		// combo.
		return getMinimumSize();
	}

	/**
	 * overridden so we can do rentazo specific sizing if flag is set
	 */
	@Override
	public Dimension getMaximumSize() {
		if (!doRentazoSizing) {
			return super.getMaximumSize();
		}
		return getMinimumSize();
	}

	// -- END rentazo sizing additions ------------------------------------------

	/**
	 * Set the data in the combo and select the first item. Item and list data listeners are not notified while the
	 * items are added.
	 */
	public void setData(List<OEMessageAccount> accounts) {
		setData(accounts, true);
	}

	/**
	 * Set the data in the combo. Item and list data listeners are not notified while the items are added.
	 * 
	 * @param accounts
	 *            The collection of accounts.
	 * @param selectFirst
	 *            If true, select the combo-box item at index 0.
	 */
	public void setData(List<OEMessageAccount> accounts, boolean selectFirst) {
		String accountDisplayName;

		int maxStringLength = 0;
		String maxLengthString = "";

		DefaultComboBoxModel model = (DefaultComboBoxModel) getModel();

		// The removal still notifies every listener; the adds below notify none, including the
		// combo's own list data listener.
		model.removeAllElements();

		ItemListener tl[] = this.getItemListeners();
		for (ItemListener t : tl) {
			removeItemListener(t);
		}

		ListDataListener ld[] = ((DefaultComboBoxModel) getModel()).getListDataListeners();
		for (ListDataListener l : ld) {
			((DefaultComboBoxModel) getModel()).removeListDataListener(l);
		}

		for (OEMessageAccount a : accounts) {
			// The callback must not return null here. Longest is by character count, not pixel
			// width.
			accountDisplayName = defaultAccountStringCallback.getItemName(a);
			if (accountDisplayName.length() > maxStringLength) {
				maxStringLength = accountDisplayName.length();
				maxLengthString = accountDisplayName;
			}

			addItem(a);
		}

		for (ListDataListener l : ld) {
			((DefaultComboBoxModel) getModel()).addListDataListener(l);
		}

		// Listeners are re-added in the order they were returned.
		for (ItemListener t : tl) {
			addItemListener(t);
		}

		// once back, the listeners (the popup's list among them) learn of the new items in one event;
		// the item listeners hear of the first account, which the model selected as it was added
		ListDataEvent added = new ListDataEvent(model, ListDataEvent.CONTENTS_CHANGED, 0, model.getSize() - 1);
		for (ListDataListener l : ld) {
			l.contentsChanged(added);
		}

		// Runs after the listeners are back, so selecting index 0 fires item events. An empty list
		// selects nothing.
		if (selectFirst && getModel().getSize() > 0) {
			setSelectedIndex(0);
		}

		// maintain custom renderer
		setRenderer(acctRenderer);
		// set the display size; we use this when we are doing RentaZo sizing
		Graphics g = getGraphics();
		Rectangle2D bounds = getFontMetrics(getFont()).getStringBounds(maxLengthString, g);
		if (g != null) {
			g.dispose();
		}
		displaySize = bounds.getBounds().getSize();
	}

	/**
	 * Adds the blank account setting to the combo box. If none then we add a "none" item.
	 */
	public void insertBlankAccount() {
		// Index 0 matches noneIndex of 0 in none mode.
		insertItemAt(blankAccount, 0);
	}

	/**
	 * Select the blank account row, if present in the model, in this combo box.
	 */
	public void selectBlankAccount() {
		// lookupItem returns null for the blank string, so the string itself is selected even if
		// it was never inserted.
		setSelectedItem(blankAccount);
	}

	/**
	 * Return the selected {@code OEMessageAccount} instance. Will return {@code null} if there is no selected item or
	 * equivalently if it does not refer to a {@code OEMessageAccount} instance
	 * 
	 * @return The selected OEMessageAccount, possibly null.
	 */
	public OEMessageAccount getSelectedAccount() {
		Object selectedItem = getSelectedItem();
		if (selectedItem instanceof OEMessageAccount) {
			return (OEMessageAccount) selectedItem;
		}

		return null;
	}

	/**
	 * Return the currently selected item in this combobox, or {@code null} if the empty string is selected.
	 */
	@Override
	public Object getSelectedItem() {
		Object returnObject = super.getSelectedItem();
		// Only the empty string becomes null here; the none string is returned as is. getItemAt
		// maps both to null.
		if (OrderEntryStrings.EMPTY_STRING.equals(returnObject)) {
			returnObject = null;
		}
		return returnObject;
	}

	@Override
	public Object getItemAt(int index) {
		Object returnObject = super.getItemAt(index);
		if (blankAccount.equals(returnObject)) {
			returnObject = null;
		}
		return returnObject;
	}

	/**
	 * Model that resolves string selections to the matching account item.
	 */
	class AccountComboBoxModel extends DefaultComboBoxModel {
		public AccountComboBoxModel() {
			super();
		}

		@SuppressWarnings("rawtypes")
		public AccountComboBoxModel(Vector v) {
			super(v);
		}

		@Override
		public void setSelectedItem(Object anObject) {
			// check the preferences
			if (checkBlankAccountSetting && UserData.getMasterUser().isFeatureEnabled(109)) {
				super.setSelectedItem(NONE);
				return;
			}

			// Any other type, including null, leaves the selection unchanged.
			if (anObject instanceof OEMessageAccount) {
				super.setSelectedItem(anObject);
			} else if (anObject instanceof String) {
				Object foundItem = lookupItem((String) anObject);
				// A string matching no item by name is selected as is, even though it is not in
				// the list.
				super.setSelectedItem(foundItem != null ? foundItem : anObject);
			}
		}
	}

	/**
	 * Override to accommodate callback.
	 */
	@Override
	public void configureEditor(ComboBoxEditor anEditor, Object anItem) {
		// The editor shows the callback's name, not toString().
		super.configureEditor(anEditor, defaultAccountStringCallback.getItemName(anItem));
	}

	/**
	 * Get the account number (or ID) at a specific index.
	 * 
	 * @param index
	 *            - index
	 * @return - account number (or ID)
	 */
	public int getAccountNumberAt(int index) {
		Object obj = getItemAt(index);
		if (obj instanceof OEFieldString) {
			return ((OEFieldString) obj).getID();
		} else if (obj instanceof OEMessageAccount) {
			try {
				return ((OEMessageAccount) obj).getAccountNumber();
			} catch (Exception e) {
				// ignore
			}
		}

		// In none mode, blank and unresolvable rows report 0, so getAccountIndex(0) matches the
		// first of them.
		return noneIndex;
	}

	/**
	 * Get the account name (or string) at a specific index.
	 * 
	 * @param index
	 *            - index
	 * @return - account name (or string)
	 */
	public String getAccountNameAt(int index) {
		Object obj = getItemAt(index);
		if (obj instanceof OEFieldString) {
			return ((OEFieldString) obj).getString();
		} else if (obj instanceof OEMessageAccount) {
			try {
				return defaultAccountStringCallback.getItemName(obj);
			} catch (Exception e) {
				return null;
			}
		}

		return null;
	}

	/**
	 * Get the account index by account number (or ID).
	 * 
	 * @param accountNumber
	 *            - account number
	 * @return the index, or the none index if the account number is not found.
	 */
	private int getAccountIndex(int accountNumber) {
		int accountNum;
		for (int index = 0; index < getItemCount(); index++) {
			accountNum = getAccountNumberAt(index);
			if (accountNum == accountNumber) {
				return index;
			}
		}

		// Not found gives -1, or 0 in none mode. Callers treat 0 as a real index and act on row 0.
		return noneIndex;
	}

	@Override
	public void setSelectedItem(Object item) {
		super.setSelectedItem(item);
	}

	/**
	 * Select the account by account number (or ID).
	 * 
	 * @param accountNumber
	 *            the account number of interest
	 * @return true if an index was found and selected, false otherwise
	 */
	public boolean setSelectedAccount(int accountNumber) {
		boolean selected = false;

		int index = getAccountIndex(accountNumber);
		if (index > -1) {
			setSelectedIndex(index);
			selected = true;
		}

		return selected;
	}

	/**
	 * Select an account by display name or name. If the account is in the list it is selected later on the event
	 * thread; otherwise it is selected immediately.
	 * 
	 * @param name
	 *            The name of a particular account number.
	 * @param defaultString
	 *            the string we select when the requested account name is not found
	 */
	public void setSelectedAccount(String name, String defaultString) {
		OEMessageAccount account = null;
		if (name != null && name.length() > 0) {
			account = OEServerConnection.getAccountCollection().getAccountByDisplayName(name);
			if (account == null) {
				account = OEServerConnection.getAccountCollection().getAccountByName(name);
			}
		}

		if (account != null) {
			try {
				AccountComboBoxModel model;
				model = (AccountComboBoxModel) getModel();
				int accountIndex = model.getIndexOf(account);
				// A listed account is selected later, so it is not yet selected when this returns.
				// The captured index may point elsewhere if the list changes first.
				if (accountIndex != -1) {
					SwingUtilities.invokeLater(new SelectAccountRunnable(accountIndex));
				} else {
					// An account not in the list is still made the selected item.
					setSelectedItem(account);
				}
			} catch (Exception e) {
				// Any failure here, including a model cast, falls back to defaultString.
				setSelectedItem(defaultString);
			}
		} else {
			setSelectedItem(defaultString);
		}
	}

	class SelectAccountRunnable implements Runnable
	{
		private int index;

		public SelectAccountRunnable(int index) {
			this.index = index;
		}

		@Override
		public void run() {
			setSelectedIndex(index);
		}
	}

	/**
	 * Adds an item built from an account number and name; use setData instead.
	 */
	public void addItem(int accountNumber, String accountName) {
		OEFieldString account = new OEFieldString(accountNumber, accountName);

		addItem(account);
		// Prints the deprecation notice on every call.
		StringOut.println("AccountComboBox.addItem(int, string) deprecated!");
	}

	/**
	 * Delete item by account number.
	 * 
	 * @param accountNumber
	 *            The account (or ID) to be removed.
	 */
	public void deleteItem(int accountNumber) {
		int index = getAccountIndex(accountNumber);
		if (index > -1 && index < getItemCount() && getAccountNumberAt(index) == accountNumber) {
			removeItemAt(index);
		}
	}

	/**
	 * Look up an item in the combobox's list.
	 * 
	 * @param pattern
	 *            look for this String in the combobox's list Strings
	 * @return the item whose callback name equals 'pattern' ignoring case, or null if no item had that name
	 */
	private Object lookupItem(String pattern) {
		if (blankAccount.equals(pattern))
			return null;

		ComboBoxModel model = getModel();

		for (int i = 0; i < model.getSize(); i++) {
			Object currentItem;

			currentItem = model.getElementAt(i);
			if (currentItem != null && equalsIgnoreCase(defaultAccountStringCallback.getItemName(currentItem), pattern)) {
				return currentItem; // success
			}
		}
		return null; // pattern not found
	}

	/**
	 * Case insensitive string comparison.
	 * 
	 * @param str1
	 *            first string for comparison
	 * @param str2
	 *            second string for comparison
	 * @return true if first string is same for second ignoring the case, false otherwise
	 */
	private boolean equalsIgnoreCase(String str1, String str2) {
		if (str1 == null || str2 == null) {
			return false;
		} else {
			// toUpperCase uses the default locale.
			return (str1.toUpperCase().equals(str2.toUpperCase()));
		}
	}

	/**
	 * Change the font on the combobox and its editor.
	 */
	public void changeFont(Font newFont) {
		Dimension oldComboBoxSize = getPreferredSize();
		Component editingComponent = getEditor().getEditorComponent();
		Dimension oldEditorSize = editingComponent.getPreferredSize();
		int widthDifference = oldComboBoxSize.width - oldEditorSize.width;
		int heightDifference = oldComboBoxSize.height - oldEditorSize.height;

		setFont(newFont);
		editingComponent.setFont(newFont);

		Dimension newEditorSize = editingComponent.getPreferredSize();
		new Dimension(newEditorSize.width + widthDifference, newEditorSize.height + heightDifference);
	}

	/**
	 * Replace the item string callback and rebuild the autocompletion with it, keeping the autocomplete setting.
	 */
	public void setItemStringCallback(ItemStringCallbackInterface callback) {
		// The old helper's setting is read and its listeners removed before it is replaced, so two
		// helpers never handle the same typing.
		boolean autoComplete = autoCompletionUtil.getAutoCompleteEnabled();
		defaultAccountStringCallback = callback;
		autoCompletionUtil.removeListenersForAutoCompleteEnabled(this);
		autoCompletionUtil = new ComboBoxAutoCompletionUtil(this, defaultAccountStringCallback);
		setAutoCompleteEnabled(autoComplete);
	}

	@Override
	public void setAutoCompleteEnabled(boolean value) {
		autoCompletionUtil.setAutoCompleteEnabled(value);
	}

	/**
	 * Set whether action listeners on this combo box are ignored. When set to {@code false} an action event is fired.
	 * 
	 * @param b
	 *            {@code true} if this combo box should ignore action listeners, {@code false} otherwise
	 * @return the state of the <code>ignoreActionListeners</code> flag before it is set to the new value
	 */
	public boolean setIgnoreActionListeners(boolean b) {
		boolean previousIgnore = ignoreActionListeners;

		ignoreActionListeners = b;

		// fire an action event when action listening resumes
		if (!b) {
			// The action event reaches every action listener, including the tooltip updater. The
			// returned old value lets callers restore the flag.
			fireActionEvent();
		}

		return previousIgnore;
	}

	/**
	 * @return whether action listeners are ignored
	 */
	public boolean isIgnoreActionListeners() {
		return ignoreActionListeners;
	}

}
