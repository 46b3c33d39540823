/*
 * Shows and edits which account a position reconciliation tab is bound to, as a toolbar button
 * whose label panel is swapped for a panel holding an account combo box while in edit mode.
 * Committing an edit, through the combo's action or loss of focus, reads the chosen account: it
 * either selects the tab already showing that account, or stores the account in the "DisText"
 * property and asks the view to reload this button's tab. The label text and the lock flag both
 * live in the model properties "DisText" and "is_locked". The load methods set the account and the
 * combo selection with combo listeners suspended, so loading never triggers a commit. Context-menu
 * commands come back through actionPerformed and are told apart by their action command.
 */
package com.rentazo.fa.view.oe.acct.posrecon.toolbarbuttons;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.account.AccountNode;
import com.rentazo.fa.data.tm.template.TemplateLayout;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.acct.posrecon.PosReconInfoProvider;
import com.rentazo.fa.view.oe.acct.posrecon.PosReconView;
import com.rentazo.fa.view.toolbar.selection.AbstractPropertyButton;
import com.rentazo.fa.view.toolbar.selection.PropertyButtonEditListener;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class PosReconPropertyButton extends AbstractPropertyButton implements PropertyButtonEditListener {

    private static final long serialVersionUID = 1L;

    private static final String SAVE_CMD = "Save Template";
    private static final String REMOVE_CMD = "Remove Button";
    private static final String LOCK_CMD = "Lock Button";
    /**
     * Public so other code can use the same property key; only a Boolean stored under it counts,
     * and anything else reads as unlocked.
     */
    public static final String IS_LOCKED = "is_locked"; //"getBooleanValue("is_locked")" will call this "is_locked" string

    /**
     * Created and filled by initAccountComboBox during construction.
     */
    private PosReconAccountComboBox accountComboBox = null;

    /**
     * Account last loaded or committed; doCommitEdit compares its account number with the combo
     * choice to decide whether anything changed.
     */
    private OEMessageAccount currentAccount = null;

    private JMenuItem saveMenuItem = new JMenuItem(SAVE_CMD);
    private JMenuItem removeMenuItem = new JMenuItem(REMOVE_CMD);
    private JCheckBoxMenuItem lockMenuItem = new JCheckBoxMenuItem(LOCK_CMD);
    /**
     * buildPopupMenu offers exactly the items in this list, and dispose unhooks exactly these
     * items.
     */
    private final List<JComponent> menus = new ArrayList<>();
    private final EditModeMouseListener editModeListener = new EditModeMouseListener();
    private final EditModeFocusListener fl = new EditModeFocusListener();
    /**
     * compareAndSet makes the listener cleanup in dispose run at most once, even under concurrent
     * calls.
     */
    private final AtomicBoolean isDisposed = new AtomicBoolean(false);
    /**
     * Set only when the toolbar's parent view is a PosReconView; the tab-related methods
     * dereference it directly.
     */
    private PosReconView posReconView;
    /**
     * Node given to the last loadFromAccountNode call; loadFromAccount resets it to null.
     */
    private AccountNode accountNode;
    private String displayName; //this string is used to look up its tab index

    /**
     * Also sets the Swing component name; setButtonSelected and removeButtonAction find this
     * button's tab by displayName.
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
        this.setName(displayName);
    }

    /**
     * The label panel is laid out before the combo is built, and updateFont runs last so the
     * label, combo and button all exist when the toolbar font is applied. The mouse listener goes
     * on the inner button so double-clicks there open edit mode.
     */
    public PosReconPropertyButton(ToolBar toolBar, PosReconPropertyModel model) {
        super(toolBar, model);
        View view = toolBar.getParentView();
        if (view instanceof PosReconView) {
            posReconView = (PosReconView) view;
        }
        layoutButtonPanel();
        NSwingUtils.setMargin(this.button, new Insets(0, 0, 0, 0));
        setEditLockedSupported(true);
        setEditLocked(false);
        createMenuItems();
        setIsCachePopupMenu(false);
        initAccountComboBox();
        button.addMouseListener(editModeListener);
        this.updateFont();
    }

    /**
     * The account list is read once here. A combo action commits and leaves edit mode, and the
     * focus listener sits on the editor component so leaving the typed field also commits.
     */
    private void initAccountComboBox() {
        accountComboBox = new PosReconAccountComboBox();
        accountComboBox.setAccounts(getAccountList());
        accountComboBox.addActionListener(ev -> commitEditCloseEditModeAction());
        accountComboBox.getEditor().getEditorComponent().addFocusListener(fl);
        editPanel.add(accountComboBox, BorderLayout.CENTER);
    }

    @Override
    public void dispose() {
        super.dispose();
        // super.dispose runs on every call, but the listener cleanup runs only on the first call;
        // a repeated call logs a stack trace naming the caller.
        if (!isDisposed.compareAndSet(false, true)) {
            String message = "Warning:" + this.getClass().getSimpleName() + " has already been disposed.  Called from: ";
            StringOut.stackTrace(message);
            return;
        }
        //remove listener; clear list;
        if (accountComboBox != null) {
            accountComboBox.getEditor().getEditorComponent().removeFocusListener(fl);
            accountComboBox.removeFocusListener(fl);
            accountComboBox.removeActionListener(this);
        }
        if (editPanel != null) {
            editPanel.removeAll();
        }
        if (buttonPanel != null) {
            buttonPanel.removeAll();
        }
        if (menus != null) {
            // menus holds general components; only JMenuItems carry action listeners, so the rest
            // are mapped to null and dropped.
            menus.stream().map(c -> (c instanceof JMenuItem) ? (JMenuItem) c : null)
                    .filter(Objects::nonNull)
                    .forEach(m -> m.removeActionListener(this));
        }
    }

    /**
     * The placeholder text stays until an account is loaded; the one-cell FormLayout with grow
     * specs centres the label both horizontally and vertically.
     */
    @Override
    public void layoutButtonPanel() {
        //the label zone
        buttonLabel.setText("<Select Account>");
        buttonLabel.setHorizontalAlignment(SwingConstants.CENTER);
        buttonLabel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));

        JPanel innerPanel = new JPanel(new FormLayout("center:default:grow",
                                                      "center:default:grow"));
        innerPanel.setOpaque(false);
        innerPanel.add(buttonLabel, "1,1");
        buttonPanel.add(innerPanel, BorderLayout.CENTER);
        revalidate();
    }

    private void updateFont() {
        if (buttonLabel != null) {
            buttonLabel.setFont(LAFSettings.getToolbarFont());
        }
        if (accountComboBox != null) {
            accountComboBox.setFont(LAFSettings.getToolbarFont());
        }
        if (button != null) {
            button.setFont(LAFSettings.getToolbarFont());
        }
    }

    @Override
    public boolean isButtonValid() {
        return super.isButtonValid();
    }


    /**
     * Combo listeners are off while the selection changes, so setting it cannot fire a commit. The
     * node's display name goes through findAccount, which tries display name and then plain name;
     * an unknown name leaves currentAccount null and clears "DisText". The finally block
     * re-enables listeners even if setValue throws, and moves the combo selection only when an
     * account was resolved.
     */
    public void loadFromAccountNode(AccountNode node) {
        accountNode = node;
        accountComboBox.disableListeners();
        try {
            currentAccount = null;
            if (node == null) {
                accountComboBox.setSelectedIndex(-1);
            } else {
                OEMessageAccount account = findAccount(node.getDisplayName());
                if (account != null) {
                    currentAccount = account;
                }
            }
            if (currentAccount != null) {
                try {
                    setValue("DisText", currentAccount.getDisplayName());
                } catch (Exception e) {
                    StringOut.printException(e);
                }
            } else {
                setValue("DisText", null);
            }
        } finally {
            if (currentAccount != null) {
                accountComboBox.setSelectedAccount(currentAccount);
            }
            accountComboBox.enableListeners();
        }
    }

    /**
     * Same flow as loadFromAccountNode, but without any lookup; it also clears accountNode, so the
     * two load paths are mutually exclusive.
     */
    public void loadFromAccount(OEMessageAccount account) {
        accountNode = null;
        accountComboBox.disableListeners();
        try {
            currentAccount = null;
            if (account == null) {
                accountComboBox.setSelectedIndex(-1);
            } else {
                currentAccount = account;
            }
            if (currentAccount != null) {
                try {
                    setValue("DisText", currentAccount.getDisplayName());
                } catch (Exception e) {
                    StringOut.printException(e);
                }
            } else {
                setValue("DisText", null);
            }
        } finally {
            if (currentAccount != null) {
                accountComboBox.setSelectedAccount(currentAccount);
            }
            accountComboBox.enableListeners();
        }
    }

    /**
     * Called by PosReconPropertyModel.setButton with the previously active button; it only writes
     * a log line.
     */
    void setButtonSelected(PosReconPropertyButton previousSelectButton) {
        StringOut.println("ABCDEF calling form setButtonSelected");
    }

    /**
     * The three menu commands are dispatched by action command, and any other command falls to the
     * default branch. That branch handles three cases: an empty, unselected button is selected and
     * put into edit mode so an account can be picked at once; a selected button re-enters edit
     * mode; a labelled but unselected button is only selected.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        StringOut.println("ABCDEF calling form actionPerformed");
        switch (e.getActionCommand()) {
            case SAVE_CMD:
                saveTemplateAction();
                break;
            case REMOVE_CMD:
                removeButtonAction();
                break;
            case LOCK_CMD:
                toggleLockedAction();
                break;
            default:
                if (isEmptyText() && !isSelected()) {
                    setButtonSelected(true);
                    setEditMode(true);
                    StringOut.println("ABCDEF calling form actionPerformed :  (isEmptyText() && !isSelected())");
                } else {
                    if (isSelected()) {
                        setEditMode(true);
                        StringOut.println("ABCDEF calling form actionPerformed :  isSelected()");
                    }
                    StringOut.println("ABCDEF calling form actionPerformed :  setButtonSelected(true);");
                    setButtonSelected(true);
                }
                break;
        }

        this.repaint();
    }

    @Override
    public void setButtonSelected(boolean selected) {
        if (selected && displayName != null) {
            posReconView.getTabbedPane().setSelectedIndex(posReconView.getTabbedPaneIndex(displayName));
        }
        super.setButtonSelected(selected);
    }

    void saveTemplateAction() {
    }

    /**
     * Clears the lock around the switch into edit mode, then restores the earlier state; setLocked
     * refuses to restore true while the label is empty.
     */
    void selectAccountAction() {
        boolean wasLocked = this.isLocked();
        this.setLocked(false);
        this.setEditMode(true);
        this.setLocked(wasLocked);
    }

    /**
     * When only one tab is left, the whole reconciliation dialog is disposed. Otherwise the button
     * leaves the toolbar, its label is blanked, and the tab found by displayName is removed.
     */
    void removeButtonAction() {
        if (posReconView.getTabbedPane().getTabCount() == 1) {
            posReconView.getReconDlg().dispose();
        } else {
            toolBar.removePropertyButton(this);
            setValue("DisText", "");
            int index = posReconView.getTabbedPaneIndex(displayName);
            posReconView.getTabbedPane().remove(index);
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Reacts only to double-clicks. A locked button ignores them, an edit-locked button shows the
     * edit-locked popup at the click point, and any other button enters edit mode.
     */
    private class EditModeMouseListener extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2) {
                if (!isLocked()) {
                    if (isEditLocked()) {
                        JPopupMenu popup = getEditingLockedPopupMenu();
                        popup.show(e.getComponent(), e.getX(), e.getY());
                    } else {
                        setEditMode(true);
                    }
                }
            }
        }
    }

    private class EditModeFocusListener implements FocusListener {
        @Override
        public void focusGained(FocusEvent e) {}

        @Override
        public void focusLost(FocusEvent e) {
            if (accountComboBox.hasFocus() && accountComboBox.getEditor().getEditorComponent().hasFocus()) {
                return; //valid user environments
            }
            commitEditCloseEditModeAction();
        }
    }


    private void toggleLockedAction() {
        setLocked(!isLocked());
    }

    /**
     * Shows the edit-locked popup just below the button and returns true, which tells
     * setEditModeShowPopup not to enter edit mode.
     */
    private boolean checkEditLockedPopupMenu() {
        if (isEditLocked()) {
            JPopupMenu popup = getEditingLockedPopupMenu();
            popup.show(PosReconPropertyButton.this, 0, this.getHeight());
            return true;
        }
        return false;
    }

    /**
     * A missing or non-Boolean value reads as false.
     */
    private boolean isLocked() {
        return getBooleanValue("is_locked")
                       .map(b -> b)
                       .orElse(false);
    }

    //we can set this property as savable.
    private void setLocked(boolean inLocked) {
        // A button with an empty label cannot be locked: a request for true with "DisText" equal
        // to "" becomes false. When the value is unchanged the method returns early; otherwise it
        // stores the new value and keeps the check-box menu item in step with it.
        boolean locked = inLocked;
        if (inLocked && getButtonText().isEmpty()) {
            locked = false;
        }

        if (isLocked() == (locked)) {
            return;
        }
        setValue("is_locked", locked);
        lockMenuItem.setSelected(locked);
    }

    /**
     * Yields "" when "DisText" is absent or of another type, so callers never see null.
     */
    public String getButtonText() {
        return getStringValue("DisText")
                       .orElse("");
    }

    /**
     * Accepts a plain String or the display name of a TemplateLayout; any other value gives an
     * empty Optional.
     */
    private Optional<String> getStringValue(String key) {
        Object value = getValue(key);
        if (value instanceof String) {
            return Optional.of((String) value);
        } else if (value instanceof TemplateLayout) {
            return Optional.of(((TemplateLayout) value).getDisplayName());
        }
        return Optional.empty();
    }

    private Optional<Boolean> getBooleanValue(String key) {
        Object value = getValue(key);
        if (value instanceof Boolean) {
            return Optional.of((Boolean) value);
        }
        return Optional.empty();
    }

    /**
     * Each item's action command equals its label and each reports to this button's
     * actionPerformed.
     */
    private void createMenuItems() {
        saveMenuItem.setActionCommand(SAVE_CMD);
        saveMenuItem.addActionListener(this);

        removeMenuItem.setActionCommand(REMOVE_CMD);
        removeMenuItem.addActionListener(this);
        menus.add(removeMenuItem);

        lockMenuItem.setActionCommand(LOCK_CMD);
        lockMenuItem.addActionListener(this);
    }

    @Override
    protected JPopupMenu buildPopupMenu(JPopupMenu popupMenu) {
        if (isEditLocked) {
            return getEditingLockedPopupMenu();
        } else {
            for (JComponent menuItem : menus) {
                if (menuItem == saveMenuItem) {
                    if (button.isSelected()) {
                        popupMenu.add(menuItem);
                    }
                } else {
                    popupMenu.add(menuItem);
                }
            }
            return popupMenu;
        }
    }

    @Override
    protected JPanel getEditPanel() {
        InvokeSwing.checkAccessThread();
        JPanel editPanel = new JPanel(new BorderLayout());
        editPanel.setOpaque(false);
        return editPanel;
    }

    /**
     * doCommitEdit already leaves edit mode when it commits, so the following setEditMode(false)
     * then hits the equal-state early return.
     */
    private void commitEditCloseEditModeAction() {
        doCommitEdit(false, false); //neighther setButton nor selected
        setEditMode(false);
    }

    /**
     * Unlike commitEditCloseEditModeAction, this does nothing unless the button is already in edit
     * mode.
     */
    public void commitSpecialFocusLostEvent() {
        if (isEditMode) {
            doCommitEdit(false, false);
            setEditMode(false);
        }
    }

    @Override
    public void setEditMode(boolean editMode) {
        setEditModeShowPopup(editMode, true);
    }

    /**
     * The edit-lock check comes first, so an edit-locked button shows its popup instead of
     * entering edit mode. The equal-state return makes repeated calls harmless, and isEditMode is
     * written only after the panels are swapped, so early returns leave it unchanged. Entering
     * edit mode caps the button at the combo's preferred width and the toolbar height minus one: a
     * 30-pixel toolbar gives a 29-pixel-high button. The combo popup opens later through
     * invokeLater, after the new layout has been validated.
     */
    public void setEditModeShowPopup(boolean inEditMode, boolean showComboPopup) {

        InvokeSwing.checkAccessThread();
        StringOut.println("ABCDEF setEditModeShowPopup");

        if (inEditMode && checkEditLockedPopupMenu()) {
            StringOut.println("ABCDEF setEditModeShowPopup : isInEdiMod & isEditLockedPopupMenu");

            return;
        }

        if (isEditMode == inEditMode) {
            StringOut.println("ABCDEF setEditModeShowPopup : editMode = editMOd");

            return;
        }

        if (inEditMode) {
            StringOut.println("ABCDEF setEditModeShowPopup : editMode");

            Dimension toolBarSize = getToolBar().getSize();
            Dimension comboBoxSize = accountComboBox.getPreferredSize();
            comboBoxSize.height = toolBarSize.height - 1;
            this.setMaximumSize(comboBoxSize);

            button.remove(buttonPanel);
            button.add(editPanel, BorderLayout.CENTER);

            getParent().invalidate();
            getParent().validate();
            getToolBar().updateDisplayButtons();

            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if (showComboPopup) {
                        accountComboBox.setPopupVisible(true);
                    }
                }
            });
        } else {
            StringOut.println("ABCDEF setEditModeShowPopup : editMode = false");

            button.remove(editPanel);
            button.add(buttonPanel, BorderLayout.CENTER);

            getParent().invalidate();
            getParent().validate();
        }

        isEditMode = inEditMode;
    }

    @Override
    public void setEditText(String editText) {
        // Only logs the text; the account is chosen through the combo.
        StringOut.println("PosReconPropertyButton <setEditText> has not been implemented  --> " + editText);
    }

    @Override
    public boolean requestEditFocus() {
        StringOut.println("ABCDEF requestEditFocus");
        return isEditMode;
    }

    @Override
    public PropertyButtonEditListener getEditListener() {
        StringOut.println("ABCDEF getEditListener");
        return this;
    }


    @Override
    public void doCommitEdit(boolean isSetButton, boolean isSelected) {
        if (!this.isEditMode) {
            return;
        }

        setEditMode(false);

        accountComboBox.disableListeners();
        OEMessageAccount account = accountComboBox.getSelectedAccount();
        if (account != null) {
            try {
                if (currentAccount == null || currentAccount.getAccountNumber() != account.getAccountNumber()) {
                    int index = posReconView.getTabbedPaneIndex(account.getDisplayName());
                    if (index >= 0) {
                        posReconView.setSelectedButton(account.getDisplayName());
                    } else {
                        currentAccount = account;
                        setValue("DisText", account.getDisplayName());
                        setDisplayName(currentAccount.getDisplayName());
                        posReconView.reLoadTab(currentAccount, this);
                    }

                }
            } catch (Exception ex) {
                StringOut.printException(ex);
            }
        }
        accountComboBox.enableListeners();
    }

    /**
     * Returns an empty list when not authenticated, when there is no collection, or when it holds
     * no accounts. Read-only accounts are excluded, and the survivors are kept in collection order
     * if they have an SOD reconciliation problem.
     */
    public static List<OEMessageAccount> getAccountList() {
        List<OEMessageAccount> accountList = new ArrayList<>();
        // collect the accounts that have an SOD reconciliation problem
        if (OEServerConnection.isAuthenticated()) {
            OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
            if (accountCollection != null) {
                List<OEMessageAccount> list = accountCollection.getAccountListMinusReadOnly();
                if (list != null && !list.isEmpty()) {
                    for (OEMessageAccount account : list) {
                        if (PosReconInfoProvider.getInstance().hasSodReconProblem(account)) {
                            accountList.add(account);
                        }
                    }
                }
            }
        }
        return accountList;
    }

    /**
     * Returns null for null or empty input and when not authenticated; otherwise it looks up the
     * display name first and falls back to the account name.
     */
    public static OEMessageAccount findAccount(String nameOrDisplayName) {
        OEMessageAccount account = null;
        if (nameOrDisplayName == null || nameOrDisplayName.isEmpty()) {
            return null;
        }

        if (!OEServerConnection.isAuthenticated()) {
            return null;
        }

        OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
        if (accountCollection != null) {
            account = accountCollection.getAccountByDisplayName(nameOrDisplayName);
            if (account == null) {
                account = accountCollection.getAccountByName(nameOrDisplayName);
            }
        }
        return account;
    }
}
