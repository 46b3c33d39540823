package com.rentazo.fa.view.oe.helpers;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.util.OSUtil;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.autocomplete.AccountStringCallback;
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

import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataListener;

/**
 * AccountComboBox is a NJComboBox that displays OEMessageAccounts as a short name.
 * This class is setup to allow auto-completion.
 */
public class AccountComboBoxNew extends NJComboBox {

    private ListCellRenderer myRenderer;
    private Dimension displaySize = new Dimension(0, 0);
    private final boolean doRentazoSizing;
    private final boolean checkBlankAccountSetting;

    private transient volatile ItemStringCallbackInterface accountStringProvider;

    private JComboBox emptyCombobox = null;

    public AccountComboBoxNew(boolean doRentazoSizing) {
        this(doRentazoSizing, false);
    }

    public AccountComboBoxNew(boolean doRentazoSizing, boolean checkBlankAccountSetting) {
        this.doRentazoSizing = doRentazoSizing;
        this.checkBlankAccountSetting = checkBlankAccountSetting;
        // When blank-account checking is on and feature 109 is enabled, the box starts disabled,
        // and the model's setSelectedItem pins every selection to NONE_STRING.
        if (checkBlankAccountSetting && UserData.getMasterUser().isFeatureEnabled(109)) {
            setEnabled(false);
        }

        if (doRentazoSizing) {
            // Only created for custom sizing. Under Nimbus its preferred size is the base for
            // getMinimumSize, so the size follows the look and feel.
            emptyCombobox = new JComboBox();
        }

        // The model must be an AccountComboBoxModel. setData casts it to DefaultComboBoxModel and
        // setSelectedAccount casts it to AccountComboBoxModel.
        setModel(new AccountComboBoxModel());
        setMaximumRowCount(15);
        myRenderer = new AccountRenderer();

        setRenderer(myRenderer);

        setEditable(false);

        // Turn on auto-completion
        setAutoCompleteEnabled(true, getAccountStringProvider());

        // Keeps the main frame's swappable account in sync with this combo box's selection.
        this.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                // Runs on every item event, including deselection. Failures from
                // setSwappableAccount are swallowed so they never interrupt the selection change.
                View view = View.getFirstParentView(AccountComboBoxNew.this);
                Object selectedAccount = AccountComboBoxNew.this.getSelectedItem();
                if (selectedAccount instanceof OEMessageAccount && (view != null) && view.getMainFrame() != null) {
                    try {
                        view.getMainFrame().setSwappableAccount(((OEMessageAccount) selectedAccount).getDisplayName());
                    } catch (Exception e) {
                        //Do nothing, no need to do anything
                    }
                }
            }
        });

        // The blank row reads as null through getSelectedItem, so selecting it clears the tooltip,
        // as does an empty display name.
        this.addActionListener(e -> {
            Object selectedItem = getSelectedItem();

            if (selectedItem != null && (selectedItem instanceof OEMessageAccount)) {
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

    /**
     * Set the renderer for listing accounts.
     */
    @Override
    public void setRenderer(ListCellRenderer aRenderer) {
        // Kept so that setData can reinstall the same renderer after repopulating.
        myRenderer = aRenderer;
        super.setRenderer(myRenderer);
    }

    /**
     * Editable must always be turned off.  This forces accounts
     * to be selected, not typed in.
     */
    @Override
    public void setEditable(boolean isEditable) {
        // The argument is ignored; the box is never editable.
        super.setEditable(false);
    }

    @Override
    public Dimension getMinimumSize() {
        if (!doRentazoSizing) {
            return super.getMinimumSize();
        }

        Dimension size = new Dimension(0, 0);
        if (LookAndFeelUtil.isLookAndFeelNimbus() && emptyCombobox != null) {
            emptyCombobox.setFont(this.getFont());
            // use Swing API to ensure that when the look
            // and feel changes the size changes
            Dimension emptyPref = emptyCombobox.getPreferredSize();
            size.height = emptyPref.height;
            size.width = emptyPref.width + displaySize.width + 10;
        } else {
            Insets insets = getInsets();
            size.height = insets.top + insets.bottom + displaySize.height;
            // The arrow button is taken as square, so its width equals the text height.
            int buttonSize = size.height - (insets.top + insets.bottom);
            size.width = insets.left + insets.right + buttonSize + displaySize.width + 50;

            //extra size for Windows, and extra height when a theme is active
            if (OSUtil.isWindows()) {
                size.width = size.width + 4;
                size.height = size.height + 2;
                Toolkit toolkit = Toolkit.getDefaultToolkit();
                Boolean themeActive = (Boolean) toolkit.getDesktopProperty("win.xpstyle.themeActive");
                if (themeActive == null) {
                    themeActive = Boolean.FALSE;
                }
                if (themeActive) {
                    size.height = size.height + 2;
                }
            }
        }
        // Never narrower than 100, even with an empty list.
        size.width = Math.max(size.width, 100);
        return size;
    }

    @Override
    public Dimension getPreferredSize() {
        // Preferred and maximum both equal the minimum, so layouts cannot stretch or shrink the
        // box.
        if (!doRentazoSizing) {
            return super.getPreferredSize();
        }
        return getMinimumSize();
    }

    @Override
    public Dimension getMaximumSize() {
        if (!doRentazoSizing) {
            return super.getMaximumSize();
        }
        return getMinimumSize();
    }

    /**
     * Sets the elements as well as selecting 1st account.
     */
    public void setData(List<OEMessageAccount> list) {
        setData(list, true);
    }

    /**
     * Sets the elements of this combobox by using the list passed in.
     */
    public void setData(List<OEMessageAccount> list, boolean selectFirst) {
        // Replaces all items. With an empty list nothing is selected.
        int maxStringLength = 0;
        String maxLengthString = "";

        ((DefaultComboBoxModel) getModel()).removeAllElements();

        // Remove the listeners while the items are added
        ItemListener[] itemListeners = getItemListeners();
        for (ItemListener listener : itemListeners) {
            removeItemListener(listener);
        }

        ListDataListener[] listDataListeners = ((DefaultComboBoxModel) getModel()).getListDataListeners();
        for (ListDataListener listDataListener : listDataListeners) {
            ((DefaultComboBoxModel) getModel()).removeListDataListener(listDataListener);
        }

        /*
         * This is set here to reduce multiple calls to get Provider.
         */
        ItemStringCallbackInterface stringProvider = getAccountStringProvider();
        for (OEMessageAccount account : list) {
            // The provider must return a non-null name for every account, or this throws with the
            // listeners still detached.
            String displayName = stringProvider.getItemName(account);
            if (displayName.length() > maxStringLength) {
                maxStringLength = displayName.length();
                maxLengthString = displayName;
            }
            ((DefaultComboBoxModel) getModel()).insertElementAt(account, getModel().getSize());
        }
        // Reset the listeners
        for (ListDataListener listDataListener : listDataListeners) {
            ((DefaultComboBoxModel) getModel()).addListDataListener(listDataListener);
        }
        // Restored before the first row is selected, so listeners get one event for the final
        // selection.
        for (ItemListener itemListener : itemListeners) {
            addItemListener(itemListener);
        }

        if (selectFirst) {
            if (getModel().getSize() > 0) {
                setSelectedIndex(0);
            }
        }
        setRenderer(myRenderer);

        // Measures the widest name with the current font for the sizing methods.
        Graphics g = getGraphics();
        Rectangle2D r = getFontMetrics(getFont()).getStringBounds(maxLengthString, g);
        if (g != null) {
            g.dispose();
        }
        displaySize = r.getBounds().getSize();
    }

    /**
     * Insert a blank row into the model.
     */
    public void insertBlankAccount() {
        // The blank row is the EMPTY_STRING object itself; getSelectedItem and getItemAt report it
        // as null.
        insertItemAt(OrderEntryStrings.EMPTY_STRING, 0);
    }

    /**
     * Select the blank account or clear selection.
     */
    public void selectBlankAccount() {
        // lookupItem never matches EMPTY_STRING, so the placeholder string itself becomes the
        // selection.
        setSelectedItem(OrderEntryStrings.EMPTY_STRING);
    }

    /**
     * Get the selected account.  If the item is not an OEMessageAccount, return null.
     */
    public OEMessageAccount getSelectedAccount() {
        Object obj = getSelectedItem();
        if (obj instanceof OEMessageAccount) {
            return (OEMessageAccount) obj;
        }
        return null;
    }

    @Override
    public Object getSelectedItem() {
        // Callers never see the blank placeholder, only null.
        Object returnObject = super.getSelectedItem();
        if (OrderEntryStrings.EMPTY_STRING.equals(returnObject)) {
            returnObject = null;
        }
        return returnObject;
    }

    @Override
    public Object getItemAt(int index) {
        Object returnObject = super.getItemAt(index);
        if (OrderEntryStrings.EMPTY_STRING.equals(returnObject)) {
            returnObject = null;
        }
        return returnObject;
    }

    /**
     * The specialized Model for the Account Combo Box.
     */
    private class AccountComboBoxModel extends DefaultComboBoxModel {

        public AccountComboBoxModel() {
        }

        /**
         * Set the selected item.  Pay attention to strings being set.
         * If the string comes in try not set the string, but to set the selected
         * OEMessageAccount item that represents that string.
         * <p/>
         * If you set it to  the string, then when you get the selected item, you will
         * get a string instead of an account.
         */
        @Override
        public void setSelectedItem(Object anObject) {
            // While the feature is on, every request, null included, is replaced by NONE_STRING.
            if (checkBlankAccountSetting && UserData.getMasterUser().isFeatureEnabled(109)) {
                super.setSelectedItem(OrderEntryStrings.NONE_STRING);
            } else {
                // A string is resolved to the item whose display name matches it ignoring case, so
                // getSelectedItem returns an account. An unmatched string is selected as is. Any
                // other type, or null, leaves the selection unchanged.
                if (anObject instanceof OEMessageAccount) {
                    super.setSelectedItem(anObject);
                } else if (anObject instanceof String) {
                    Object foundItem = lookupItem((String) anObject);
                    // Did we find the item record for the passed an string?
                    if (foundItem != null) {
                        super.setSelectedItem(foundItem);
                    } else {
                        super.setSelectedItem(anObject);
                    }
                }
            }
        }
    }

    /**
     * Make sure if we get an OEMessageAccount we set the text to a string, not an object.
     */
    @Override
    public void configureEditor(ComboBoxEditor anEditor, Object anItem) {
        // The editor shows the provider's name, not the item's toString.
        super.configureEditor(anEditor, getAccountStringProvider().getItemName(anItem));
    }

    /**
     * Returns the account number of the item at the given position in the list
     */
    public int getAccountNumberAt(int index) {
        // -1 for the blank row, for unknown item types, or when getAccountNumber throws.
        int returnInt = -1;
        Object obj = getItemAt(index);
        // Did we find the account using int,string?
        if (obj instanceof OEFieldString) {
            // Get the int
            returnInt = ((OEFieldString) obj).getID();
        } else if (obj instanceof OEMessageAccount) {
            try {
                returnInt = ((OEMessageAccount) obj).getAccountNumber();
            } catch (Exception e) {
                returnInt = -1;
            }
        }

        return returnInt;
    }

    /**
     * Returns the account name of the item at the given position in the list
     */
    public String getAccountNameAt(int index) {
        String returnString = null;
        Object obj = getItemAt(index);
        // Did we find the account using int,string?
        if (obj instanceof OEFieldString) {
            // Get the string
            returnString = ((OEFieldString) obj).getString();
        } else if (obj instanceof OEMessageAccount) {
            try {
                returnString = getAccountStringProvider().getItemName(obj);
            } catch (Exception e) {
                returnString = null;
            }
        }
        return returnString;
    }

    /**
     * Returns the index in this model of the account with this number
     */
    private int getAccountIndex(int accountNumber) {
        // The first match wins. Asking for -1 matches the first row that has no number, such as
        // the blank row.
        for (int i = 0; i < getItemCount(); i++) {
            int accountNum = getAccountNumberAt(i);
            if (accountNum == accountNumber) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sets the given account in the selection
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
     * Set the selected account to the name sent in, otherwise set to the
     * default String.
     */
    public void setSelectedAccount(String name, String defaultString) {

        OEMessageAccount account = null;
        if (name != null && name.length() > 0) {
            // Find the account
            account = OEServerConnection.getAccountCollection().getAccountByDisplayName(name);
            if (account == null) {
                account = OEServerConnection.getAccountCollection().getAccountByName(name);
            }
        }

        if (account != null) {
            try {
                AccountComboBoxModel model = (AccountComboBoxModel) this.getModel();
                // An account already in the list is selected later on the event thread. Otherwise
                // it is selected directly, even though it is not a list element.
                int accountIndex = model.getIndexOf(account);
                if (accountIndex != -1) {
                    SwingUtilities.invokeLater(new SelectAccountRunnable(accountIndex));
                } else {
                    this.setSelectedItem(account);
                }
            } catch (Exception exc) {
                // Any failure, such as a model of another type, falls back to defaultString.
                this.setSelectedItem(defaultString);
            }
        } else {
            this.setSelectedItem(defaultString);
        }
    }

    // -------------------------------------------------------------------------
    /**
     * Runnable for invoking item selection.
     */
    private class SelectAccountRunnable implements Runnable {

        private int index;

        public SelectAccountRunnable(int index) {
            this.index = index;
        }

        @Override
        public void run() {
            AccountComboBoxNew.this.setSelectedIndex(index);
        }

    } // End of SelectAccountRunnable class
    // -------------------------------------------------------------------------

    /**
     * Adds an item to this model.  Deprecated; prints a notice when used.
     */
    public void addItem(int accountNumber, String accountName) {
        // Create the account
        OEFieldString account = new OEFieldString(accountNumber, accountName);
        // Add it
        addItem(account);
        // Prints the notice on every call.
        StringOut.println("AccountComboBox.addItem(int, string) deprecated!");
    }

    /**
     * Deletes an item from this model
     */
    public void deleteItem(int accountNumber) {
        int index = getAccountIndex(accountNumber);
        if (index > -1) {
            removeItemAt(index);
        }
    }

    /**
     * Find an item for the pattern.
     */
    private Object lookupItem(String pattern) {
        // The blank never matches, so selecting it keeps the placeholder string.
        if (OrderEntryStrings.EMPTY_STRING.equals(pattern)) {
            return null;
        }

        ComboBoxModel model = getModel();
        for (int i = 0; i < model.getSize(); i++) {
            Object currentItem = model.getElementAt(i);
            if (currentItem != null) {
                if (equalsIgnoreCase(getAccountStringProvider().getItemName(currentItem), pattern)) {
                    return currentItem;
                }
            }
        }
        return null;
    }

    /**
     * Takes two strings and does a upper case equals
     */
    private boolean equalsIgnoreCase(String str1, String str2) {
        // A null on either side compares false.
        boolean returnBoolean = false;

        if (str1 != null && str2 != null) {
            returnBoolean = str1.toUpperCase().equals(str2.toUpperCase());
        }
        return returnBoolean;
    }

    /**
     * Change this combo box's font and this font on the editor.
     */
    public void changeFont(Font newFont) {
        setFont(newFont);
        // The editor font is set too, although the box is never editable.
        Component editingComponent = getEditor().getEditorComponent();
        // Set the same for the editor, if used
        editingComponent.setFont(newFont);
    }

    @Override
    public void setAutoCompleteEnabled(boolean enable, ItemStringCallbackInterface displayStringProvider) {
        // The field is set first, so a null provider is replaced by a default
        // AccountStringCallback before it is passed on.
        this.accountStringProvider = displayStringProvider;
        super.setAutoCompleteEnabled(enable, getAccountStringProvider());
    }

    /**
     * Set the callback interface used to get the display string of an account.
     *
     * @param callback ItemStringCallbackInterface
     */
    public void setItemStringCallback(ItemStringCallbackInterface callback) {
        // Keeps the current auto-complete state while swapping the provider.
        boolean autoComplete = super.isAutoCompleteEnabled();
        this.accountStringProvider = callback;
        super.setAutoCompleteEnabled(autoComplete, getAccountStringProvider());
    }

    private boolean ignoreActionListeners = false;

    public boolean setIgnoreActionListeners(boolean ignoreActionListeners) {
        // The flag is only stored here. Turning it off fires one action event at once; turning it
        // on fires none. Returns the previous value.
        boolean previousIgnore = this.ignoreActionListeners;
        this.ignoreActionListeners = ignoreActionListeners;
        if (!ignoreActionListeners) {
            fireActionEvent();
        }
        return previousIgnore;
    }

    public boolean isIgnoreActionListeners() {
        return ignoreActionListeners;
    }

    /**
     * Returns the provider of account display strings, creating an AccountStringCallback
     * if none has been set.
     *
     * @return ItemStringCallbackInterface
     */
    private ItemStringCallbackInterface getAccountStringProvider() {
        // Lazily creates the default provider the first time it is needed.
        if (accountStringProvider == null) {
            accountStringProvider = new AccountStringCallback();
        }
        return accountStringProvider;
    }
}
