/*
 * A Swing panel that shows an AccountModel's order-entry account tree under a title bar with link,
 * edit and refresh buttons, and keeps the tree selection, the nodes' selected flags and the
 * model's selected and subscribed accounts in step. User actions on the tree reach the model
 * through the expansion and selection listeners. The model calls back through the
 * AccountModelListener methods, which re-highlight nodes on the event thread. The tree listeners
 * are detached around most programmatic selection changes so the panel's own updates do not loop
 * back into the model. A context menu, keyboard shortcuts, layout save and load, position
 * reconciliation, clipboard copy and a floating description window all work off the same tree, and
 * cleanup must be called once the panel is discarded.
 */
package com.rentazo.fa.view.oe.acct;

import com.google.common.collect.Lists;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageAccountGroup;
import com.rentazo.fa.data.oe.OEMessageAccountRoot;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.account.AccountData;
import com.rentazo.fa.data.oe.account.AccountNode;
import com.rentazo.fa.data.oe.account.GroupAccountNode;
import com.rentazo.fa.data.oe.account.UserAccountNode;
import com.rentazo.fa.resources.ImageBundle;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.OEAccountSearch;
import com.rentazo.fa.view.oe.OEAccountTabbedFrame;
import com.rentazo.fa.view.oe.OEAccountView;
import com.rentazo.fa.view.oe.OEJTreeNodeMenu;
import com.rentazo.fa.view.oe.OELogTableModel;
import com.rentazo.fa.view.oe.OrderMoveDropHandler;
import com.rentazo.fa.view.oe.acct.data.AccountModel;
import com.rentazo.fa.view.oe.acct.data.AccountModelListener;
import com.rentazo.fa.view.oe.acct.posrecon.PosReconDialog;
import com.rentazo.fa.view.oe.acct.posrecon.PosReconInfoProvider;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.DropMode;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXLabel;
import org.jdesktop.swingx.painter.TextPainter;
import org.jdesktop.swingx.painter.effects.InnerShadowPathEffect;

/**
 * Serves four callback roles: model changes, link button toggles, refresh button notifications
 * through Observer, and focus loss on the tree, which triggers a repaint.
 */
public class AccountManagePanel implements AccountModelListener,
                                           AccountLinkButtonChangedListener,
                                           Observer, FocusListener {
    /**
     * The constructor adds each panel and cleanup removes it, so a panel that is never cleaned up
     * stays reachable from this static set; the copy-on-write set tolerates changes while it is
     * being iterated.
     */
    private static final CopyOnWriteArraySet<AccountManagePanel> LIVE_PANELS =
            new CopyOnWriteArraySet<AccountManagePanel>();
    private static final ResourceHandler IMAGES = Resource.getResource(ImageBundle.class);
    /**
     * Loaded once at size 14 and swapped in as the leaf icon for accounts with a position
     * reconciliation problem.
     */
    private static final Icon PROBLEM_ICON = ImageUtil.loadImageIcon(IMAGES.getResource("ACCOUNT_RECON_PROBLEM"), 14);
    private static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);
    public static final String ACCOUNTS_TITLE = STRINGS.getResourceString("tm.accounts.select.list.title");
    private static final String manageTitle = STRINGS.getString("tm.accounts.manage.title");
    private static final ResourceHandler resources = Resource.getResource(IdeaLinkBundle.class);
    /**
     * The prompt and response prefixes record the clear-account question and the user's yes or no
     * answer in the StringOut log.
     */
    private static final String USER_VERIFICATION_PROMPT = resources.getResourceString("USER_VERIFICATION_Prompt");
    private static final String USER_VERIFICATION_RESPONSE = resources.getResourceString("USER_VERIFICATION_Response");
    private static final String YES_STR = resources.getResourceString("Yes_Str");
    private static final String NO_STR = resources.getResourceString("No_Str");
    /**
     * Layout keys are the caller's layout name followed by these suffixes; for a layout named
     * "main", the count is stored under "main.tree.accounts.expanded.number" and the paths under
     * "main.tree.accounts.expanded0", "main.tree.accounts.expanded1" and so on.
     */
    private static final String ACCOUNTS_EXPANDED_LID = ".tree.accounts.expanded";
    private static final String NUM_ACCOUNTS_EXPANDED_LID = ACCOUNTS_EXPANDED_LID + ".number";
    private static final String SELECTED_GROUP_NAME_LID = ".tree.accounts.selected.group.name";

    private final JPanel fPanel;
    private final AccountManageTree accountManageTree;
    /**
     * Assigned in the constructor and set to null by cleanup; refreshAccounts, isLinked and the
     * subscription counting check for null, but most other methods assume it is set.
     */
    private AccountModel accountModel;
    private TreeExpansionListener treeExpansionListener;
    private TreeSelectionListener treeSelectionListener;
    /**
     * Supplied later through setRefreshView; launchPosReconDlg dereferences it, while
     * refreshAccounts skips the focus call when it is null.
     */
    private View view;
    private OEJTreeNodeMenu popupMenu = new OEJTreeNodeMenu();
    /**
     * The model root, captured at the end of initialize; showPopup uses it as the target when a
     * right-click lands on no row.
     */
    private AccountNode parent;
    private Font accountTreeViewFont = FontList.getDefaultFont().deriveFont((float) ScaleUtil.deriveSize(9));
    private AccountRefreshButton refreshButton;
    private AccountLinkButton linkButton;
    private AccountEditButton editButton;

    /**
     * Result of counting the leaf accounts under a node: FULLY when every counted leaf matches,
     * PARTIALLY when some do, NONE when none do or when there are no leaves at all.
     */
    private enum SELECTED {FULLY, PARTIALLY, NONE}

    /**
     * Indexes into the two-element count arrays used by the counting helpers: slot 0 counts
     * matching leaves and slot 1 counts non-matching ones.
     */
    private final int selectedNode = 0;
    private final int unselectedNode = 1;
    private static final int TREE_POPUP_INSET = ScaleUtil.deriveSize(8);
    private static final int TREE_POPUP_CORNER_RADIUS = ScaleUtil.deriveSize(10);
    /**
     * The open description window and the node it describes; hideAccountTreeDescriptionPopup
     * resets both together, and only one window exists at a time.
     */
    private Window accountDescriptionPopup;
    private AccountNode accountDescriptionPopupNode;

    /**
     * The widgets are built in a fixed order. accountModel is assigned before createAccountTree,
     * which reads it. The listeners are created before addTreeListeners attaches them, and the
     * panel registers with the model only at the end, so no model callback arrives before the
     * tree, menu and renderer exist.
     */
    public AccountManagePanel(AccountModel accountModel) {
        LIVE_PANELS.add(this);
        this.accountModel = accountModel;
        linkButton = new AccountLinkButton(accountModel);
        linkButton.addLinkButtonChangedListener(this);
        editButton = new AccountEditButton();
        editButton.addActionListener(e -> openAccountManageEditDialog());
        refreshButton = new AccountRefreshButton();
        refreshButton.addObserver(this);
        JPanel buttonPanel = new JPanel(new MigLayout("insets 0, gapx 0"));
        buttonPanel.add(linkButton);
        buttonPanel.add(editButton);
        buttonPanel.add(refreshButton);
        buttonPanel.setOpaque(false);
        fPanel = new JPanel(new BorderLayout());
        fPanel.setOpaque(true);
        accountManageTree = createAccountTree();
        JScrollPane scrollPane = new JScrollPane(accountManageTree);
        // On expansion, subscribed accounts under the expanded node are added to the tree
        // selection. The listeners are detached meanwhile so these programmatic selections do not
        // run the selection listener and rewrite the model's selection.
        treeExpansionListener = new TreeExpansionListener() {
            public void treeExpanded(TreeExpansionEvent event) {
                removeTreeListeners();
                TreePath tp = event.getPath();
                AccountNode node = (AccountNode) tp.getLastPathComponent();
                recurseToSelectSubscribedAccounts(node);
                addTreeListeners();
            }

            // Collapsing hides the selected children, so a group whose leaves are only partly
            // marked selected has its own row selected to keep the selection visible. This runs
            // with the listeners still attached, so the added group path goes through the
            // selection listener into the model as the selected group.
            public void treeCollapsed(TreeExpansionEvent event) {
                TreePath tp = event.getPath();
                AccountNode node = (AccountNode) tp.getLastPathComponent();
                if (isTreePartiallySelected(accountManageTree, node) == SELECTED.PARTIALLY) {
                    accountManageTree.addSelectionPath(tp);
                }
            }
        };
        treeSelectionListener = new AccountTreeSelectionListener();
        addTreeListeners();

        // The title for this panel
        JXLabel label = createAccountTitle();
        // Reuses the shared styled heading from createAccountTitle but replaces its text with the
        // manage title and makes it bold.
        label.setText(manageTitle);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        // Press and release events on the title are consumed so they are marked as handled.
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                e.consume();
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                e.consume();
            }
        });

        LAFButtonbarPanel titlePanel = new LAFButtonbarPanel(new BorderLayout(0, 0));
        titlePanel.add(label, BorderLayout.CENTER);
        titlePanel.add(buttonPanel, BorderLayout.EAST);
        fPanel.add(titlePanel, BorderLayout.NORTH);

        fPanel.add(scrollPane, BorderLayout.CENTER);
        // Sizes tree rows to the dialog font's line height; initialize, which runs next, then sets
        // the row height to 0.
        setFont(ViewDefaults.dialogFont);
        initialize();
        accountModel.addAccountModelListener(this);
    }

    /**
     * Removes the panel from the static registry, closes any description window, detaches the
     * listeners, disposes the drop handler and sets most fields to null. The panel must not be
     * used after this call, because methods such as selectNone, showPopup and
     * openAccountManageEditDialog dereference fields nulled here.
     */
    public void cleanup() {
        LIVE_PANELS.remove(this);
        hideAccountTreeDescriptionPopup();
        fPanel.removeAll();
        accountManageTree.removeTreeExpansionListener(treeExpansionListener);
        accountManageTree.removeTreeSelectionListener(treeSelectionListener);
        // The drop handler installed by createAccountTree is disposed before the tree's transfer
        // handler is cleared.
        if (accountManageTree.getTransferHandler() instanceof OrderMoveDropHandler) {
            ((OrderMoveDropHandler) accountManageTree.getTransferHandler()).dispose();
        }
        accountManageTree.setTransferHandler(null);
        treeExpansionListener = null;
        treeSelectionListener = null;
        if (popupMenu != null) {
            popupMenu.removeAll();
        }
        popupMenu = null;
        parent = null;
        accountTreeViewFont = null;
        refreshButton.removeAll();
        refreshButton = null;
        linkButton.removeAll();
        linkButton = null;
        editButton.removeAll();
        editButton = null;
        accountModel = null;
        view = null;
    }

    /**
     * Reconciles the accounts currently selected in the model; an empty selection shows the
     * message instead of opening the dialog.
     */
    private void doSodRecon() {
        List<AccountNode> acctList = accountModel.getSelectedAccounts();
        String msg = "You must select at least one account for 'Position Reconciliation'.";
        launchPosReconDlg(acctList, msg);
    }

    /**
     * Collects every account that the model reports as having a reconciliation problem, whatever
     * is selected.
     */
    private void doSodReconAll() {
        List<AccountNode> acctList = accountModel.getAllAccountsWithPosReconProblems();
        String msg = "There are no accounts with items to be reconciled.";
        launchPosReconDlg(acctList, msg);
    }

    /**
     * A null list and an empty list are handled the same way: the message is logged and shown in a
     * dialog, and nothing else happens. Otherwise the list is sorted in place by AccountNode's
     * natural order and passed, with all accounts, to the dialog owned by the view's frame, so
     * setRefreshView must have been called first.
     */
    private void launchPosReconDlg(List<AccountNode> acctList, String msg) {
        if (acctList == null || acctList.isEmpty()) {
            StringOut.println(msg);
            JOptionPane.showMessageDialog(null, msg);
            return;
        }
        Collections.sort(acctList);
        PosReconDialog.addAccounts(view.getParentILFrame(), acctList, accountModel.getAllAccounts());
    }


    /**
     * Binds each context-menu item to its handler by menu key, installs the mouse handling, the
     * renderer and the editor, and finally records the model root. The constructor calls it once,
     * after the tree has been built.
     */
    public void initialize() {
        popupMenu.addMenuItemListener(OrderEntryStrings.MENU_ITEM_REFRESH, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                refreshAccounts();
            }
        });
        popupMenu.addMenuItemListener(OrderEntryStrings.MENU_ITEM_RENAME, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Rename acts on the row that was right-clicked, which the menu holds as its
                // context path, and not on the current selection.
                TreePath tp = popupMenu.getContextTreePath();
                renameAccount(tp);
            }
        });
        popupMenu.addMenuItemListener(OrderEntryStrings.MENU_ITEM_CREATE_GROUP, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openAccountManageEditDialog();
            }
        });
        popupMenu.addMenuItemListener(OrderEntryStrings.MENU_ITEM_DELETE_GROUP, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                TreePath tp = popupMenu.getContextTreePath();
                deleteGroup(tp);
            }
        });
        // Clear falls back to the tree selection when there is no context path, for example after
        // a right-click on empty space; any exception from the confirmation or the server call is
        // discarded here.
        popupMenu.addMenuItemListener(OrderEntryStrings.MENU_ITEM_CLEAR, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    TreePath tp = popupMenu.getContextTreePath();
                    if (tp == null) {
                        tp = accountManageTree.getSelectionPath();
                    }
                    clearAccount(tp);
                } catch (Exception ex) {
                }
            }
        });

        // Both "remove from group" and "move to root" act on the whole tree selection, not just
        // the clicked row; the flag chooses between moving up one level and moving to the tree
        // root.
        popupMenu.addMenuItemListener(OrderEntryStrings.MENU_ITEM_REMOVE_ACCOUNT_FROM_GROUP, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    boolean toRoot = false;
                    TreePath[] tps = accountManageTree.getSelectionPaths();
                    removeAccountFromGroup(tps, toRoot);
                } catch (Exception ex) {
                }
            }
        });

        popupMenu.addMenuItemListener(OrderEntryStrings.MENU_ITEM_MOVE_ACCOUNT_TO_ROOT, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    boolean toRoot = true;
                    TreePath[] tps = accountManageTree.getSelectionPaths();
                    removeAccountFromGroup(tps, toRoot);
                } catch (Exception ex) {
                }
            }
        });
        // Builds the plain-text summary of the context row and places it on the system clipboard.
        // The group state is always passed as NONE, so the group lines never appear, and any
        // failure leaves the clipboard unchanged.
        popupMenu.addMenuItemListener(OrderEntryStrings.MENU_COPY_TO_CLIPBOARD, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    TreePath tp = popupMenu.getContextTreePath();
                    AccountNode accountNode = (AccountNode) tp.getLastPathComponent();

                    String toolTip;
                    SELECTED groupSelection = SELECTED.NONE;
                    SELECTED nodeSubscribed = isNodeSubscribed(accountNode);
                    toolTip = getAccountCopyPasteInfo(accountNode.getMessage(),
                                                      (nodeSubscribed == SELECTED.FULLY),
                                                      groupSelection);
                    StringSelection stringSelection = new StringSelection(toolTip);
                    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                    clipboard.setContents(stringSelection, null);
                } catch (Exception ex) {
                }
            }
        });

        // Opens the floating description window for the context row, or for the selection when
        // there is no context row.
        popupMenu.addMenuItemListener("Show Description", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showContextNodeDescription();
            }
        });

        popupMenu.addMenuItemListener("Position Reconciliation", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doSodRecon();
            }
        });

        popupMenu.addMenuItemListener("Position Reconciliation All", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doSodReconAll();
            }
        });

        // Every click, press and release first closes the description window. The popup trigger is
        // tested on both press and release because Swing platforms differ on which of the two
        // events carries it. A double click on a row refreshes the subscriptions.
        MouseAdapter ml = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                hideAccountTreeDescriptionPopup();
                // The empty popup-trigger branch leaves menu display to mousePressed and
                // mouseReleased, so only ordinary clicks are examined here.
                if (e.isPopupTrigger()) {
                } else {
                    TreePath selPath = accountManageTree.getPathForLocation(e.getX(), e.getY());
                    if (selPath != null) {
                        int clickCount = e.getClickCount();
                        if (clickCount > 1) {
                            refreshAccounts();
                        }
                    }
                }
            }

            public void mousePressed(MouseEvent e) {
                hideAccountTreeDescriptionPopup();
                if (e.isPopupTrigger()) {
                    showPopup(e);
                }
            }

            public void mouseReleased(MouseEvent e) {
                hideAccountTreeDescriptionPopup();
                if (e.isPopupTrigger()) {
                    showPopup(e);
                }
            }
        };

        accountManageTree.addMouseListener(ml);
        // The editor shares the renderer instance so that a row being edited keeps the tree's
        // icons.
        AccountNodeCellRenderer renderer = new AccountNodeCellRenderer();
        DefaultTreeCellEditor editor = new AccountTreeEditor(accountManageTree, renderer);
        accountManageTree.setCellEditor(editor);
        accountManageTree.setCellRenderer(renderer);
        accountManageTree.setShowsRootHandles(true);
        accountManageTree.setRootVisible(false);
        accountManageTree.setEditable(false);
        accountManageTree.setToolTipText(null);
        // Because this runs after the constructor's setFont call, it overrides the font-based
        // height; a row height of 0 makes JTree ask the renderer for each row's own height.
        accountManageTree.setRowHeight(0);
        // Casts the tree's model to AccountModel, which requires the tree to be built on an
        // AccountModel.
        parent = (AccountNode) ((AccountModel) (accountManageTree.getModel())).getRoot();
    }

    /**
     * Cell editor that selects the existing text when editing starts, never starts editing from
     * the slow-click timer, and commits the edit when the text field loses focus.
     */
    private class AccountTreeEditor extends DefaultTreeCellEditor implements FocusListener {
        private boolean focusListenerAdded = false;
        private TreePath editingPath;

        public AccountTreeEditor(JTree jTree, DefaultTreeCellRenderer defaultTreeCellRenderer) {
            super(jTree, defaultTreeCellRenderer);
        }

        /**
         * Returning true lets the event that starts editing also select the row.
         */
        public boolean shouldSelectCell(EventObject event) {
            return true;
        }

        protected void prepareForEditing() {
            super.prepareForEditing();
            Component comp = editingComponent;
            // DefaultTextField is DefaultTreeCellEditor's own text field; selecting all of its
            // text lets typing replace the whole name. The flag keeps this editor from being added
            // as a focus listener more than once across repeated edits.
            if (comp instanceof DefaultTextField) {
                ((DefaultTextField) comp).selectAll();
                if (!focusListenerAdded) {
                    comp.addFocusListener(this);
                    focusListenerAdded = true;
                }
            }
        }

        public void cancelCellEditing() {
            super.cancelCellEditing();
        }

        /**
         * Left empty so the default single-click timer never starts editing; editing starts only
         * through canEditImmediately or startEditingAtPath.
         */
        protected void startEditingTimer() {
        }

        /**
         * A left click with a count above two inside the editor's hit region is refused, and every
         * other event is decided by the default rule. For example, a triple click on a row's text
         * returns false and does not open the editor.
         */
        protected boolean canEditImmediately(EventObject event) {
            if (event instanceof MouseEvent
                    && SwingUtilities.isLeftMouseButton((MouseEvent) event)) {
                MouseEvent me = (MouseEvent) event;
                if ((me.getClickCount() > 2)
                        && (inHitRegion(me.getX(), me.getY()))) {
                    return false;
                }
            }
            return super.canEditImmediately(event);
        }

        public void focusGained(FocusEvent e) {
            editingPath = tree.getSelectionPath();
        }

        /**
         * Losing focus commits the edit instead of cancelling it, so clicking elsewhere keeps the
         * typed name; the repaint redraws the row without the editor.
         */
        public void focusLost(FocusEvent e) {
            stopCellEditing();
            tree.repaint();
        }
    }

    /**
     * Tree cell renderer with transparent backgrounds, whose font style, colour and icon show each
     * node's state.
     */
    private class AccountNodeCellRenderer extends DefaultTreeCellRenderer {
        public AccountNodeCellRenderer() {
            int height = LAFSettings.getToolBarIconHeight();
            URL url = IMAGES.getResource("ACCOUNT_LEAF");
            Icon leaf = ImageUtil.loadNSVGIcon(url, height);
            setLeafIcon(leaf);
            url = IMAGES.getResource("ACCOUNT_EXPANDED");
            Icon closed = ImageUtil.loadNSVGIcon(url, height);
            setClosedIcon(closed);
            url = IMAGES.getResource("ACCOUNT_UNEXPANDED");
            Icon open = ImageUtil.loadNSVGIcon(url, height);
            setOpenIcon(open);
            // Fully transparent colours keep the renderer from filling the background of
            // unselected rows.
            setBackground(new Color(0, 0, 0, 0));
            setBackgroundNonSelectionColor(new Color(0, 0, 0, 0));
        }

        public Component getTreeCellRendererComponent(JTree tree,
                                                      Object value,
                                                      boolean selected,
                                                      boolean expanded,
                                                      boolean leaf,
                                                      int row,
                                                      boolean hasFocus) {
            // Set again on every call so selected rows also get no filled background from the
            // renderer.
            setBackgroundSelectionColor(new Color(0, 0, 0, 0));
            SELECTED groupSelection = SELECTED.NONE;
            AccountNode acctNode = (AccountNode) value;
            // The node's own leaf flag replaces the one the tree passes in, and hasFocus is forced
            // to false so no focus border is drawn.
            leaf = acctNode.isLeaf();

            Component comp = super.getTreeCellRendererComponent(tree, value, selected,
                                                                expanded, leaf, row, false);
            Object userObject = acctNode.getMessage();
            if (userObject instanceof OEMessageAccount) {
                OEMessageAccount acctMsg = (OEMessageAccount) userObject;

                // Only group nodes get a partial-selection state; for account nodes it stays NONE.
                if (isGroupNode(acctNode)) {
                    // Check whether the accounts in the group are partially selected
                    groupSelection = isTreePartiallySelected(tree, acctNode);
                }

                try {
                    // Update the font and color for this account node
                    SELECTED nodeSubscribed = isNodeSubscribed(acctNode);
                    Font f = tree.getFont();
                    int fontModifier = 0;
                    // Falls back to the panel's scaled default font when the tree has none.
                    if (f == null) {
                        f = accountTreeViewFont;
                    }
                    if (acctMsg.isTypeDisabled() || acctMsg.isReadOnly() || groupSelection == SELECTED.PARTIALLY) {
                        fontModifier |= Font.ITALIC;
                        // Modify the foreground color for disabled account
                        if (acctMsg.isTypeDisabled()) {
                            setForeground(LAFSettings.getDisabledTextFgColor());
                        }
                    }
                    if (nodeSubscribed == SELECTED.FULLY || nodeSubscribed == SELECTED.PARTIALLY) {
                        // Subscribed accounts are shown in bold
                        comp.setFont(new Font(f.getName(), Font.BOLD, f.getSize()));
                        fontModifier |= Font.BOLD;
                    }
                    comp.setFont(new Font(f.getName(), fontModifier, f.getSize()));

                    if (comp instanceof JComponent) {
                        ((JComponent) comp).setToolTipText(null);
                    }

                    // Only when this feature flag is enabled for the master user do leaf accounts
                    // with a pending reconciliation problem show the problem icon. The superclass
                    // returns this renderer, so the instanceof check holds for every leaf.
                    if (UserData.getMasterUser().isFeatureEnabled(128)) {
                        if (comp instanceof AccountNodeCellRenderer && leaf) {
                            AccountNodeCellRenderer rend = (AccountNodeCellRenderer) comp;
                            if (PosReconInfoProvider.getInstance().hasSodReconProblem(acctMsg)) {
                                rend.setIcon(PROBLEM_ICON);
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Rendering errors are printed, and the partly styled component is still
                    // returned so painting continues.
                    ex.printStackTrace();
                }
            }
            return comp;
        }
    }

    /**
     * Copies the tree selection into the nodes' selected flags, then rebuilds the model's
     * selection from the tree. Each changed path is flagged selected if it was added and cleared
     * if it was removed. The listeners are detached during the model update so that model
     * callbacks touching the tree selection do not re-enter this listener.
     */
    private class AccountTreeSelectionListener implements TreeSelectionListener {
        public void valueChanged(TreeSelectionEvent event) {
            hideAccountTreeDescriptionPopup();
            TreePath[] paths = event.getPaths();
            for (TreePath path : paths) {
                Object obj = path.getLastPathComponent();
                if (obj instanceof AccountNode) {
                    AccountNode node = (AccountNode) obj;
                    node.setSelected(event.isAddedPath(path));
                }
            }
            removeTreeListeners();
            setAccountModelSelectedAccountsFromTree();
            addTreeListeners();
            accountManageTree.repaint();
        }
    }

    /**
     * Binds the platform menu-shortcut key plus R, A and U to refresh, select all and unselect
     * all. The bindings go into both the focused and the focused-window input maps, so the keys
     * work while any component in the tree's window has focus. setRefreshView calls this method.
     */
    public void initKeyListeners() {
        ActionMap rootActionMap = accountManageTree.getActionMap();
        rootActionMap.put("refreshSelectedAccounts", new RefreshSelectedAccountsAction());
        rootActionMap.put("selectAllAccount", new SelectAllAccountAction());
        rootActionMap.put("unselectAllAccount", new UnselectAllAccountAction());
        KeyStroke refreshKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
        KeyStroke selectAllKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_A, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
        KeyStroke unselectAllKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_U, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
        InputMap focusedWindowInputMap = accountManageTree.getInputMap(JComponent.WHEN_FOCUSED);
        focusedWindowInputMap.put(refreshKeyStroke, "refreshSelectedAccounts");
        focusedWindowInputMap.put(selectAllKeyStroke, "selectAllAccount");
        focusedWindowInputMap.put(unselectAllKeyStroke, "unselectAllAccount");
        focusedWindowInputMap = accountManageTree.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        focusedWindowInputMap.put(refreshKeyStroke, "refreshSelectedAccounts");
        focusedWindowInputMap.put(selectAllKeyStroke, "selectAllAccount");
        focusedWindowInputMap.put(unselectAllKeyStroke, "unselectAllAccount");
    }

    /**
     * Restores the expansion and group selection that saveLayout wrote. The tree is collapsed
     * first so that groups expanded earlier do not stay open. Stored paths are looked up by full
     * path, and any path the model no longer contains is skipped.
     */
    public void loadLayout(String name, SettingsData layout) {
        // Reset the tree to be collapsed
        collapseTree();
        // The default of 0 means a layout without this key leaves every group collapsed.
        int expandedNum = SettingsData.getLayoutInt(layout, name + NUM_ACCOUNTS_EXPANDED_LID, 0);
        for (int r = 0; r < expandedNum; r++) {
            String fullPath = SettingsData.getLayout(layout, name + ACCOUNTS_EXPANDED_LID + r);
            AccountNode node = accountModel.findNodeByFullPath(fullPath);
            if (node != null) {
                TreeNode[] tn = node.getPath();
                TreePath tp = new TreePath(tn);
                accountManageTree.expandPath(tp);
            }
        }
        String selectedGroupName = null;
        selectedGroupName = SettingsData.getLayout(layout, name + SELECTED_GROUP_NAME_LID);
        // A missing or empty group name, which saveLayout writes when no group is selected, clears
        // the model's selected group.
        if (selectedGroupName == null || selectedGroupName.length() == 0) {
            accountModel.setSelectedGroup(this, null);
        } else {
            AccountNode selectedGrpNode = accountModel.findNodeByAccountName(selectedGroupName);
            accountModel.setSelectedGroup(this, selectedGrpNode);
        }
    }

    /**
     * Writes the expanded groups as a count plus full paths numbered from 0, and writes the
     * selected group's display name, or an empty string when no group is selected.
     */
    public void saveLayout(String name, SettingsData layout) {
        ArrayList<TreePath> expandedPaths = new ArrayList<TreePath>();
        TreeNode root = (TreeNode) accountManageTree.getModel().getRoot();
        TreePath rootPath = new TreePath(root);
        fillExpandedTreePaths(expandedPaths, rootPath);
        layout.putInt(name + NUM_ACCOUNTS_EXPANDED_LID, expandedPaths.size());
        for (int r = 0; r < expandedPaths.size(); r++) {
            AccountNode node = (AccountNode) expandedPaths.get(r).getLastPathComponent();
            String fullPath = node.getFullPath();
            layout.put(name + ACCOUNTS_EXPANDED_LID + r, fullPath);
        }
        if (accountModel.getSelectedGroup() != null) {
            layout.put(name + SELECTED_GROUP_NAME_LID, accountModel.getSelectedGroup().getDisplayName());
        } else {
            layout.put(name + SELECTED_GROUP_NAME_LID, "");
        }
    }

    /**
     * getExpandedDescendants reports expanded paths at every depth under parentTP, or null when
     * parentTP itself is not expanded, hence the null check.
     */
    private void fillExpandedTreePaths(ArrayList<TreePath> expandedPaths, TreePath parentTP) {
        Enumeration<TreePath> treeEnum = accountManageTree.getExpandedDescendants(parentTP);
        while (treeEnum != null && treeEnum.hasMoreElements()) {
            TreePath tp = treeEnum.nextElement();
            expandedPaths.add(tp);
        }
    }

    /**
     * Stores the view used for reconciliation and focus and installs the keyboard bindings; a
     * failure while binding keys is printed and otherwise ignored.
     */
    public void setRefreshView(View view) {
        this.view = view;
        try {
            initKeyListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A right-click on empty space targets the root node while the context path stays null, so
     * handlers that fall back to the selection use the selection. Rename, delete and move are
     * always passed false. Group creation follows isAccountEditingRestricted, and the clear item
     * follows the server's connected message.
     */
    private void showPopup(MouseEvent me) {
        TreePath selPath = accountManageTree.getPathForLocation(me.getX(), me.getY());
        Object obj = (selPath == null) ? parent : selPath.getLastPathComponent();
        if (obj instanceof AccountNode) {
            boolean canRename = false;
            boolean canCreateGroup = !isAccountEditingRestricted();
            boolean canDeleteGroup = false;
            boolean showClear = false;
            boolean canMove = false;
            // Clear is offered only while connected and only when the connected message allows it;
            // with no connected message it stays hidden.
            if (OEServerConnection.isConnected()) {
                OEConnected connected = OEServerConnectionImpl.getConnectedMessage();
                if (connected != null) {
                    showClear = connected.canClearAccount();
                }
            }
            popupMenu.setContextTreePath(selPath);
            popupMenu.setShowDescriptionEnabled(canShowDescriptionForPath(selPath));
            popupMenu.show(canCreateGroup, canDeleteGroup, canRename, showClear, canMove, me.getComponent(), me.getX(), me.getY());
        }
    }

    /**
     * A description exists only for non-group nodes that carry an account message; a null path,
     * from a click on empty space, disables the item.
     */
    private boolean canShowDescriptionForPath(TreePath path) {
        if (path == null) {
            return false;
        }
        Object last = path.getLastPathComponent();
        if (!(last instanceof AccountNode)) {
            return false;
        }
        AccountNode node = (AccountNode) last;
        if (node.isGroup()) {
            return false;
        }
        return node.getMessage() != null;
    }

    /**
     * Instead of expanding paths directly, schedules one scrollPathToVisible per account on the
     * event thread; in JTree this expands each path's parents, and the tree ends up scrolled to
     * the last path processed.
     */
    public void expandAll() {
        List<AccountNode> allNodes = ((AccountModel) accountManageTree.getModel()).getAllAccounts();
        for (AccountNode node : allNodes) {
            TreeNode[] tn = node.getPath();
            final TreePath tp = new TreePath(tn);
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if (!accountManageTree.isVisible(tp)) {
                        accountManageTree.scrollPathToVisible(tp);
                    }
                }
            });
        }
    }

    /**
     * Selects the tree rows, which runs the selection listener for visible rows only, then sets
     * every account in the model with a null source so that accounts inside collapsed groups are
     * included too.
     */
    public void selectAll() {
        accountManageTree.addSelectionInterval(0, accountManageTree.getRowCount());
        accountModel.setSelectedAccounts(null, accountModel.getAllAccounts(), false);
    }

    /**
     * Clearing the tree selection runs the selection listener, and the model is then cleared again
     * with this panel as the source.
     */
    public void selectNone() {
        accountManageTree.clearSelection();
        accountModel.clearSelectedAccounts(this);
    }

    /**
     * Collapses only the root's direct children; JTree keeps the expanded state of deeper groups,
     * which stay hidden under their collapsed ancestor.
     */
    public void collapseTree() {
        TreeNode root = (TreeNode) accountManageTree.getModel().getRoot();
        for (int r = 0; r < root.getChildCount(); r++) {
            TreeNode child = root.getChildAt(r);
            TreePath childPath = new TreePath(root).pathByAddingChild(child);
            accountManageTree.collapsePath(childPath);
        }
    }

    /**
     * An empty collection clears both the tree and the model at once. Otherwise the paths are
     * built now and applied later on the event thread. setSelectionPaths runs with the selection
     * listener attached, so the model's selection is then rebuilt from these paths.
     */
    public void highlightSelectedAccountNodes(Collection<AccountNode> accountNodes, final boolean bExpandTree) {
        if (accountNodes.isEmpty()) {
            selectNone();
            return;
        }
        final TreePath[] treePaths = new TreePath[accountNodes.size()];
        int r = 0;
        for (AccountNode node : accountNodes) {
            TreeNode[] tn = node.getPath();
            treePaths[r++] = new TreePath(tn);
        }
        // createAccountTree turns off expandsSelectedPaths, so selecting does not open groups;
        // only scrollPathToVisible here makes a path visible.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                ArrayList<TreePath> selectedTps = new ArrayList<TreePath>();
                ArrayList<TreePath> hiddenSelectedTps = new ArrayList<TreePath>();
                for (TreePath tp : treePaths) {
                    TreePath parent = tp.getParentPath();
                    if (bExpandTree) {
                        selectedTps.add(tp);
                    } else {
                        // Without expansion, a path under a collapsed parent is still selected but
                        // kept in a separate list so scrolling targets only rows already shown.
                        // For example, selecting A, whose group is open, and B, whose group is
                        // closed, scrolls to A and selects both.
                        if (accountManageTree.isExpanded(parent)) {
                            selectedTps.add(tp);
                        } else {
                            hiddenSelectedTps.add(tp);
                        }
                    }
                }
                if (!selectedTps.isEmpty()) {
                    accountManageTree.scrollPathToVisible(selectedTps.get(selectedTps.size() - 1));
                    TreePath[] selectionArray = new TreePath[selectedTps.size() + hiddenSelectedTps.size()];
                    selectedTps.addAll(hiddenSelectedTps);
                    selectionArray = selectedTps.toArray(selectionArray);
                    accountManageTree.setSelectionPaths(selectionArray);
                } else if (!hiddenSelectedTps.isEmpty()) {
                    TreePath lastSelectedItem = hiddenSelectedTps.get(hiddenSelectedTps.size() - 1);
                    if (accountManageTree.isExpanded(lastSelectedItem)) {
                        accountManageTree.scrollPathToVisible(lastSelectedItem);
                    } else {
                        accountManageTree.scrollPathToVisible(lastSelectedItem.getParentPath());
                    }
                    TreePath[] selectionArray = new TreePath[hiddenSelectedTps.size()];
                    selectionArray = hiddenSelectedTps.toArray(selectionArray);
                    accountManageTree.setSelectionPaths(selectionArray);
                }
            }
        });
    }

    /**
     * Selects the nodes and expands the tree enough to show the last of them.
     */
    public void selectAccountNodes(Collection<AccountNode> accountNodes) {
        highlightSelectedAccountNodes(accountNodes, true);
    }

    /**
     * Returns the display name of the lead selected node when it carries an account message, and
     * an empty string otherwise.
     */
    public String getSelectedNodeName() {
        String retStr = "";
        TreePath path = accountManageTree.getSelectionPath();
        if (path != null) {
            Object obj = path.getLastPathComponent();
            if (obj instanceof AccountNode) {
                AccountNode node = (AccountNode) obj;
                Object userObject = node.getMessage();
                if (userObject instanceof OEMessageAccount) {
                    OEMessageAccount selectedAccount = (OEMessageAccount) userObject;
                    retStr = selectedAccount.getDisplayName();
                }
            }
        }
        return retStr;
    }

    /**
     * The menu's context path is cleared after the edit has been scheduled so a later menu action
     * does not reuse a stale target.
     */
    public void renameAccount() {
        TreePath selPath = accountManageTree.getSelectionPath();
        renameAccount(selPath);
        popupMenu.setContextTreePath(null);
    }

    /**
     * Starts editing on a later pass of the event thread so that it runs after any pending
     * selection or tree update; a null path does nothing.
     */
    public void renameAccount(TreePath selPath) {
        if (selPath != null) {
            final TreePath tp = selPath;
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    accountManageTree.startEditingAtPath(tp);
                }
            });
        }
    }

    public void createGroup() {
        TreePath selPath = accountManageTree.getSelectionPath();
        createGroup(selPath);
        popupMenu.setContextTreePath(null);
    }

    /**
     * The new group goes under the node at selPath if that node is a group, and under the root
     * otherwise. Its path is built from each ancestor's toString plus a unique name from the
     * model, for example root, "GroupA" and the generated name. The tree is refreshed, the parent
     * expanded and the new node selected, and then renaming of the selection is queued so the user
     * can type the name.
     */
    public void createGroup(TreePath selPath) {
        Object currentSelectedNode = null;
        if (selPath != null) {
            currentSelectedNode = selPath.getLastPathComponent();
        }
        if (currentSelectedNode != null && currentSelectedNode instanceof AccountNode) {
            Object userObject = ((AccountNode) currentSelectedNode).getMessage();
            if (!(userObject instanceof OEMessageAccountGroup)) {
                currentSelectedNode = null;
            }
        }
        if (currentSelectedNode == null) {
            currentSelectedNode = accountManageTree.getModel().getRoot();
        }
        if (currentSelectedNode instanceof AccountNode) {
            try {
                TreeModel tm = accountManageTree.getModel();
                if (tm instanceof AccountModel) {
                    AccountModel am = (AccountModel) tm;
                    AccountNode parentObj = (AccountNode) currentSelectedNode;
                    String groupName = accountModel.getUniqueGroupName();
                    ArrayList<String> list = Lists.newArrayList();
                    TreeNode[] treeNodes = parentObj.getPath();
                    for (TreeNode node : treeNodes) {
                        String nodeName = node.toString();
                        list.add(nodeName);
                    }
                    list.add(groupName);
                    AccountData acctData = new AccountData(list);
                    AccountNode childNode = am.addAccount(acctData);
                    accountManageTree.refreshTree(am);
                    if (!accountManageTree.isExpanded(selPath)) {
                        accountManageTree.expandPath(selPath);
                    }
                    am.refreshListeners(selPath);
                    List<AccountNode> nodes = new ArrayList<AccountNode>();
                    if (childNode != null) {
                        nodes.add(childNode);
                    }
                    selectAccountNodes(nodes);
                    // Queued after the deferred selection that selectAccountNodes schedules, so by
                    // the time it runs the new group is the selection being renamed.
                    SwingUtilities.invokeLater(() -> renameAccount());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void deleteGroup() {
        TreePath selPath = accountManageTree.getSelectionPath();
        deleteGroup(selPath);
        popupMenu.setContextTreePath(null);
    }

    /**
     * Deletes the node only if it is a group with no children; in every case the listeners for the
     * parent path are refreshed.
     */
    public void deleteGroup(TreePath selPath) {
        Object obj = null;
        if (selPath != null) {
            obj = selPath.getLastPathComponent();
        }
        if (obj instanceof AccountNode) {
            TreeModel tm = accountManageTree.getModel();
            AccountModel am = (AccountModel) tm;
            AccountNode node = (AccountNode) obj;
            Object userObj = node.getMessage();
            if ((userObj instanceof OEMessageAccountGroup) && node.getChildCount() <= 0) {
                ((AccountModel) accountManageTree.getModel()).deleteAccount(node);
                ((AccountModel) accountManageTree.getModel()).refreshListeners();
            }
            am.refreshListeners(selPath.getParentPath());
        }
    }

    public void clearAccount() {
        TreePath selPath = accountManageTree.getSelectionPath();
        try {
            clearAccount(selPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        popupMenu.setContextTreePath(null);
    }

    /**
     * Acts only when exactly one row is selected and it holds an account message, and selPath must
     * then be non-null. After a yes/no warning it sends the account number to the server. The
     * question and the answer are logged before the server call.
     */
    private void clearAccount(TreePath selPath) throws Exception {
        int selCount = accountManageTree.getSelectionCount();
        if (selCount == 1) {
            Object obj = selPath.getLastPathComponent();
            if (obj instanceof AccountNode) {
                AccountNode node = (AccountNode) obj;
                Object message = node.getMessage();
                if (message instanceof OEMessageAccount) {
                    int accountNumber = ((OEMessageAccount) message).getAccountNumber();
                    String question = OrderEntryStrings.resourceHandler.getString("message.clear.account.verify");
                    int returnValue = JOptionPane.showConfirmDialog(
                            SwingUtilities.getWindowAncestor(fPanel),
                            question,
                            OrderEntryStrings.resourceHandler.getString("message.title.warning"),
                            JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                    StringOut.println(USER_VERIFICATION_PROMPT + question);
                    StringOut.println(USER_VERIFICATION_RESPONSE + ((returnValue == JOptionPane.YES_OPTION) ? YES_STR : NO_STR));
                    if (returnValue == JOptionPane.YES_OPTION) {
                        OEServerConnection.clearAccount(accountNumber);
                    }
                }
            }
        }
    }

    /**
     * Walks up the parents to the node that has none; each recursive call already returns a
     * parentless node, so the loop ends after one pass.
     */
    private AccountNode findRootNode(AccountNode node) {
        while (node.getParent() != null) {
            node = findRootNode((AccountNode) node.getParent());
        }
        return node;
    }

    /**
     * Only nodes with a nonzero account number are moved, and nodes whose parent is named as the
     * root are skipped. With toRoot the node goes to the end of the root's children. Otherwise it
     * goes to the end of its grandparent's children; for example, an account in Root, A, B moves
     * into A after A's existing children.
     */
    private void removeAccountFromGroup(TreePath[] selPaths, boolean toRoot) {
        if (selPaths == null) {
            return;
        }
        for (TreePath selPath : selPaths) {
            Object obj = selPath.getLastPathComponent();
            if (obj instanceof AccountNode && ((AccountNode) obj).getAccountNumber() != 0) {
                AccountNode node = (AccountNode) obj;
                if (node.getParent().toString().equals(OEMessageAccountRoot.ROOT_NAME)) {
                    // Already at root. Cannot convert the accounts in root node.
                    continue;
                }
                AccountNode grandParentNode = null;
                if (toRoot) {
                    grandParentNode = findRootNode(node);
                } else {
                    AccountNode parentNode = (AccountNode) node.getParent();
                    grandParentNode = (AccountNode) parentNode.getParent();
                }
                accountModel.insertNodeInto(node, grandParentNode, grandParentNode.getChildCount());
                accountManageTree.refreshTree(accountModel);
            }
        }
    }

    public void refreshAccounts() {
        refreshAccounts(true);
    }

    /**
     * Asks the model to subscribe to its selected accounts, forced unless told otherwise, returns
     * focus to the view's initial component, and repaints so the bold subscription styling is
     * updated. The refresh button, a double click, the menu and the R shortcut all end here.
     */
    public void refreshAccounts(boolean fourceRefresh) {
        if (accountModel != null) {
            accountModel.subscribeToSelectedAccounts(this, fourceRefresh);
        }
        if (view != null) {
            view.setInitialFocus();
        }
        accountManageTree.repaint();
    }

    /**
     * Rebuilds the model's selection from scratch: accounts and group are cleared, then each
     * selected group becomes the selected group and contributes all its leaf accounts at any
     * depth, and each selected account is added alone. When several groups are selected, the last
     * one processed remains the selected group.
     */
    private void setAccountModelSelectedAccountsFromTree() {
        accountModel.clearSelectedAccounts(this);
        accountModel.setSelectedGroup(this, null);
        int count = accountManageTree.getSelectionCount();
        if (count > 0) {
            TreePath[] tps = accountManageTree.getSelectionPaths();
            for (TreePath path : tps) {
                Object obj = path.getLastPathComponent();
                if (obj instanceof AccountNode) {
                    AccountNode node = (AccountNode) obj;
                    Object message = node.getMessage();
                    if (message instanceof OEMessageAccountGroup) {
                        accountModel.setSelectedGroup(this, node);
                        recurseGroupForQueryAccounts(node);
                    } else if (message instanceof OEMessageAccount) {
                        accountModel.addSelectedAccount(this, node);
                    }
                }
            }
        }
    }

    /**
     * Adds every leaf account under groupNode, at any depth, to the model's selection and returns
     * whether at least one was found.
     */
    private boolean recurseGroupForQueryAccounts(AccountNode groupNode) {
        boolean acctFound = false;
        int numChildren = groupNode.getChildCount();
        for (int r = 0; r < numChildren; r++) {
            AccountNode child = (AccountNode) groupNode.getChildAt(r);
            Object message = child.getMessage();
            if (message instanceof OEMessageAccountGroup) {
                boolean tempAcctFound = recurseGroupForQueryAccounts(child);
                acctFound = acctFound || tempAcctFound;
            } else if (message instanceof OEMessageAccount) {
                acctFound = true;
                accountModel.addSelectedAccount(this, child);
            }
        }
        return acctFound;
    }

    public AccountEditButton getEditButton() {
        return editButton;
    }

    public JPanel getComponent() {
        return fPanel;
    }

    /**
     * With expandsSelectedPaths off, programmatic selections never expand groups by themselves.
     * Drop mode ON lets a drop target a row. The drop host maps the target path to its account
     * message and takes its source rows from the selected view of the enclosing tabbed frame.
     */
    private AccountManageTree createAccountTree() {
        final AccountManageTree tree = new AccountManageTree(accountModel);
        tree.setUI(new AccountsSelectTreeUI());
        tree.setOpaque(false);
        tree.setRootVisible(false);
        tree.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        tree.setExpandsSelectedPaths(false);
        tree.setDropMode(DropMode.ON);
        OrderMoveDropHandler.install(tree, new OrderMoveDropHandler.Host() {
            public OEMessageAccount getAccountForPath(TreePath path) {
                if (path == null) {
                    return null;
                }
                Object value = path.getLastPathComponent();
                if (!(value instanceof AccountNode)) {
                    return null;
                }
                return ((AccountNode) value).getMessage();
            }

            public OELogTableModel getSourceTableModel() {
                return getSourceTableModelForDrop(tree);
            }
        });
        tree.addFocusListener(this);
        return tree;
    }

    /**
     * Returns null unless the tree sits inside an OEAccountTabbedFrame that has a selected view.
     */
    private OELogTableModel getSourceTableModelForDrop(AccountManageTree tree) {
        ILFrame frame = View.getParentILFrame(tree);
        if (!(frame instanceof OEAccountTabbedFrame)) {
            return null;
        }
        OEAccountView accountView = ((OEAccountTabbedFrame) frame).guessSelectedView();
        return accountView == null ? null : accountView.getTableModel();
    }

    /**
     * For a group, adds every subscribed direct account child to the tree selection and scrolls it
     * into view, and recurses into child groups as they are met, so nested subscribed accounts are
     * selected too. For example, expanding A, which holds subscribed a1 and a group B with
     * subscribed b1, selects both a1 and b1. Callers detach the tree listeners first.
     */
    public void recurseToSelectSubscribedAccounts(AccountNode node) {
        if (node.isGroup()) {
            int numChildren = node.getChildCount();
            List<TreePath> selectedPaths = new ArrayList<TreePath>();
            for (int r = 0; r < numChildren; r++) {
                TreeNode treeNode = node.getChildAt(r);
                if (treeNode instanceof UserAccountNode) {
                    UserAccountNode accountNode = (UserAccountNode) treeNode;
                    boolean subscribed = accountModel.isAccountSelected(accountNode.getAccountNumber());
                    if (subscribed) {
                        TreeNode[] tns = accountNode.getPath();
                        TreePath subTP = new TreePath(tns);
                        selectedPaths.add(subTP);
                        accountManageTree.scrollPathToVisible(subTP);
                    }
                } else if (treeNode instanceof GroupAccountNode) {
                    recurseToSelectSubscribedAccounts((GroupAccountNode) treeNode);
                }
            }
            TreePath[] pathsArray = new TreePath[selectedPaths.size()];
            pathsArray = selectedPaths.toArray(pathsArray);
            accountManageTree.addSelectionPaths(pathsArray);
        }
    }

    /**
     * Uses the font's line height as the row height; the returned icon size is that height minus
     * 8, or the full height when it is 8 or less. For example, height 15 gives 7 and height 6
     * gives 6.
     */
    public int setFont(Font font) {
        FontMetrics metrics = fPanel.getFontMetrics(font);
        int rowHeight = metrics.getHeight();
        accountManageTree.setRowHeight(rowHeight);
        int iconSize = rowHeight > 8 ? rowHeight - 8 : rowHeight;

        fPanel.setFont(font);
        fPanel.validate();
        return iconSize;
    }

    /**
     * Reads the tree selection directly rather than the model. Null paths are skipped, every node
     * is cast to AccountNode, and only nodes whose message is an OEMessageAccount are returned.
     */
    public List<OEMessageAccount> getSelectedAccounts() {
        List<OEMessageAccount> list = new ArrayList<OEMessageAccount>();
        OEMessageAccount account = null;
        TreePath[] tps = accountManageTree.getSelectionPaths();
        if (tps == null || tps.length == 0) {
            return list;
        }
        for (int r = 0; r < tps.length; r++) {
            if (tps[r] == null) {
                continue;
            }
            AccountNode node = (AccountNode) tps[r].getLastPathComponent();
            Object userObject = node.getMessage();
            if (userObject instanceof OEMessageAccount) {
                account = (OEMessageAccount) userObject;
                list.add(account);
            }
        }
        return list;
    }

    /**
     * Recognises groups by class, while other methods use isGroup or the message type.
     */
    private boolean isGroupNode(Object obj) {
        return obj instanceof GroupAccountNode;
    }

    /**
     * Counts the leaf nodes under obj at every depth by their selected flag, which the selection
     * listener sets, not by the tree's selection state. Groups are descended into but never
     * counted. The array is updated in place and returned.
     */
    private int[] countSelectedUnSelectedNodes(JTree tree, Object obj, int[] selectedUnselectedArray) {
        AccountNode childNode;
        AccountNode acctNode = (AccountNode) obj;
        for (int i = 0; i < acctNode.getChildCount(); i++) {
            childNode = (AccountNode) acctNode.getChildAt(i);
            if (isGroupNode(childNode)) {
                selectedUnselectedArray = countSelectedUnSelectedNodes(tree, childNode, selectedUnselectedArray);
            } else {
                if (childNode.isSelected()) {
                    selectedUnselectedArray[selectedNode]++;
                } else {
                    selectedUnselectedArray[unselectedNode]++;
                }
            }
        }
        return selectedUnselectedArray;
    }

    /**
     * Returns FULLY when at least one leaf is selected and none is unselected, PARTIALLY when both
     * kinds exist, and NONE otherwise, including for an empty group. For example, 2 selected
     * leaves and 1 unselected leaf give PARTIALLY.
     */
    private SELECTED isTreePartiallySelected(JTree tree, Object obj) {
        int selectedUnselectedArray[] = new int[2];
        selectedUnselectedArray[selectedNode] = 0;
        selectedUnselectedArray[unselectedNode] = 0;
        selectedUnselectedArray = countSelectedUnSelectedNodes(tree, obj, selectedUnselectedArray);
        if (selectedUnselectedArray[selectedNode] > 0 && selectedUnselectedArray[unselectedNode] > 0) {
            return SELECTED.PARTIALLY;
        } else if (selectedUnselectedArray[selectedNode] > 0 && selectedUnselectedArray[unselectedNode] <= 0) {
            return SELECTED.FULLY;
        }
        return SELECTED.NONE;
    }

    /**
     * Same traversal as countSelectedUnSelectedNodes, but each leaf counts by whether the model
     * has its account number selected; without a model nothing is counted.
     */
    private int[] countSubscribedNodes(AccountNode acctNode, int[] selectedUnselectedArray) {
        for (int i = 0; i < acctNode.getChildCount(); i++) {
            AccountNode childNode = (AccountNode) acctNode.getChildAt(i);
            if (isGroupNode(childNode)) {
                selectedUnselectedArray = countSubscribedNodes(childNode, selectedUnselectedArray);
            } else {
                if (childNode != null && accountModel != null) {
                    boolean subscribed = accountModel.isAccountSelected(childNode.getAccountNumber());
                    if (subscribed) {
                        selectedUnselectedArray[selectedNode]++;
                    } else {
                        selectedUnselectedArray[unselectedNode]++;
                    }
                }
            }
        }
        return selectedUnselectedArray;
    }

    /**
     * A group sums up its leaves as isTreePartiallySelected does. A single account is FULLY when
     * the model has its number selected and NONE otherwise, never PARTIALLY. With no model, for
     * example after cleanup, every node is NONE.
     */
    private SELECTED isNodeSubscribed(AccountNode node) {
        if (node.isGroup()) {
            int selectedUnselectedArray[] = new int[2];
            selectedUnselectedArray[selectedNode] = 0;
            selectedUnselectedArray[unselectedNode] = 0;
            selectedUnselectedArray = countSubscribedNodes(node, selectedUnselectedArray);
            if (selectedUnselectedArray[selectedNode] > 0 && selectedUnselectedArray[unselectedNode] > 0) {
                return SELECTED.PARTIALLY;
            } else if (selectedUnselectedArray[selectedNode] > 0 && selectedUnselectedArray[unselectedNode] <= 0) {
                return SELECTED.FULLY;
            }
        } else {
            if (accountModel != null && accountModel.isAccountSelected(node.getAccountNumber())) {
                return SELECTED.FULLY;
            }
        }
        return SELECTED.NONE;
    }

    /**
     * Builds an HTML table of the account's fields. The TAPS row is left out for a null or empty
     * name, and a red status row is added for each flag that holds. An exception is printed and
     * the HTML built so far is returned.
     */
    protected String getAccountToolTip(OEMessageAccount account, boolean subscribeToServer, SELECTED groupSelection) {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("<HTML>");
            sb.append("<table>");
            sb.append("<tr><td>Name:</td><td>" + account.getAccountName() + "</td></tr>");
            sb.append("<tr><td>Short Name:</td><td>" + account.getDisplayName() + "</td></tr>");
            sb.append("<tr><td>Number:</td><td>" + account.getAccountNumber() + "</td></tr>");
            String tapsAccountName = account.getTapsAccountName();
            if (tapsAccountName != null && !tapsAccountName.equals("")) {
                sb.append("<tr><td>TAPS Account:</td><td>" + tapsAccountName + "</td></tr>");
            }
            sb.append("<tr><td>Company:</td><td>" + account.getCompany() + "</td></tr>");
            sb.append("<tr><td>Allocation Type:</td><td>" + account.getAllocationType() + "</td></tr>");
            sb.append("<tr><td>Default Allocation Account:</td><td>" + account.getDefaultAllocationAccount() + "</td></tr>");
            sb.append("<tr><td>Aggregation Group:</td><td>" + account.getAggregationGroup() + "</td></tr>");

            if (account.isTypeDisabled()) {
                sb.append("<tr><td><i> <span style=\"color:#FF0000\"><i>Disabled</i></td></tr>");
            }
            if (account.isReadOnly()) {
                sb.append("<tr><td><i> <span style=\"color:#FF0000\"><i>Read only</i></td></tr>");
            }
            if (subscribeToServer) {
                sb.append("<tr><td><i> <span style=\"color:#FF0000\"><i>Subscribed</i></td></tr>");
            }
            if (groupSelection == SELECTED.PARTIALLY) {
                sb.append("<tr><td><i> <span style=\"color:#FF0000\"><i>Partially selected</i></td></tr>");
            }
            if (groupSelection == SELECTED.FULLY) {
                sb.append("<tr><td><i> <span style=\"color:#FF0000\"><i>Group selected</i></td></tr>");
            }

            sb.append("</table>");
            sb.append("</HTML>");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Builds a tab-separated plain-text form of the same fields, one per line, without the account
     * number that the HTML form shows.
     */
    protected String getAccountCopyPasteInfo(OEMessageAccount account, boolean subscribeToServer, SELECTED groupSelection) {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append(String.format("Name:\t%s", account.getAccountName()));
            sb.append(String.format("\nShort Name:\t%s", account.getDisplayName()));
            String tapsAccountName = account.getTapsAccountName();
            if (tapsAccountName != null && !tapsAccountName.equals("")) {
                sb.append(String.format("\nTAPS Account:\t%s", tapsAccountName));
            }
            sb.append(String.format("\nCompany:\t%s", account.getCompany()));
            sb.append(String.format("\nAllocation Type:\t%s", account.getAllocationType()));
            sb.append(String.format("\nDefault Allocation Account:\t%s", account.getDefaultAllocationAccount()));
            sb.append(String.format("\nAggregation Group:\t%s", account.getAggregationGroup()));

            if (account.isTypeDisabled())
                sb.append("\nDisabled");
            if (account.isReadOnly())
                sb.append("\nRead only");
            if (subscribeToServer)
                sb.append("\nSubscribed");
            if (groupSelection == SELECTED.PARTIALLY)
                sb.append("\nPartially selected");
            if (groupSelection == SELECTED.FULLY)
                sb.append("\nGroup selected");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Detach and attach pair used around programmatic tree changes; calls must stay balanced,
     * because Swing's listener lists accept the same listener twice.
     */
    public void removeTreeListeners() {
        accountManageTree.removeTreeExpansionListener(treeExpansionListener);
        accountManageTree.removeTreeSelectionListener(treeSelectionListener);
    }

    public void addTreeListeners() {
        accountManageTree.addTreeExpansionListener(treeExpansionListener);
        accountManageTree.addTreeSelectionListener(treeSelectionListener);
    }

    private class RefreshSelectedAccountsAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            refreshAccounts();
        }
    }

    private class SelectAllAccountAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            selectAll();
        }
    }

    private class UnselectAllAccountAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            selectNone();
        }
    }

    /**
     * The tree is expanded to reveal the accounts only when the change comes from an
     * OEAccountSearch; for other sources, only rows whose parent is already expanded are scrolled
     * to.
     */
    public void accountQueryChanged(Collection<AccountNode> queryAccountNodes, Object source) {
        highlightSelectedAccountNodes(queryAccountNodes, (source instanceof OEAccountSearch));
    }

    public void accountsCleared() {
        selectNone();
    }

    public void accountsReceived(Collection<AccountNode> receivedAccountNodes) {
        // The edit button's enabled state is recomputed from the current connected message each
        // time accounts arrive.
        editButton.setEnabled(!isAccountEditingRestricted());
    }

    private boolean isAccountEditingRestricted() {
        OEConnected connected = OEServerConnectionImpl.getConnectedMessage();
        return connected != null
                && (connected.canBuildAccountTreeview() || connected.isSuperuser() || connected.isMasteruser());
    }

    public void serverConnectionName(String serverConnectionName) {
    }

    public void userInfoReceived(OEMessage userInfoMessage) {
    }

    /**
     * Highlights the model's selected accounts; the flag decides whether collapsed groups are
     * opened to show them.
     */
    public void updateSelectedAccounts(boolean bMakeUIElementVisible) {
        highlightSelectedAccountNodes(accountModel.getSelectedAccounts(), bMakeUIElementVisible);
    }

    public AccountModel getAccountModel() {
        return accountModel;
    }

    /**
     * Copies the model's query accounts into its selection, with this panel as the source, and
     * highlights them with the tree expanded.
     */
    public void selectSubscribedAccounts() {
        List<AccountNode> accountNodes = accountModel.getQueryAccounts();
        accountModel.setSelectedAccounts(this, accountNodes, false);
        highlightSelectedAccountNodes(accountNodes, true);
    }

    /**
     * The link button decides: if the model disagrees with it, the model is updated to match
     * before its value is returned. After cleanup the result is always false.
     */
    public boolean isLinked() {
        if (accountModel != null) {
            if (accountModel.isLinked() != linkButton.isLinked()) {
                accountModel.setLinked(linkButton.isLinked());
            }
            return accountModel.isLinked();
        }
        return false;
    }

    public void setLinked(boolean linked) {
        if (linkButton != null) {
            linkButton.setLinked(linked);
        }
    }

    /**
     * Called when the button toggles; setLinked passes the new value back to the button.
     */
    public void accountLinkButtonChanged(AccountLinkButton linkButton, boolean newValue) {
        setLinked(newValue);
    }

    /**
     * The dialog's save flags are read right after setVisible. Only when both a save and a refresh
     * of open instances are requested does the panel re-subscribe and then ask the server again
     * for all account information.
     */
    public void openAccountManageEditDialog() {
        if (isAccountEditingRestricted()) {
            return;
        }
        Window owner = SwingUtilities.getWindowAncestor(fPanel);
        AccountManageEditDialog dialog = new AccountManageEditDialog(owner, accountModel, this::getDialogToolTip);
        dialog.setVisible(true);
        if (dialog.isSaveRequested() && dialog.isRefreshOpenInstancesRequested()) {
            refreshAccounts(true);
            refreshPeerPanelsAfterSave();
        }
    }

    /**
     * Empties the connection's account collection and asks the server for every account's
     * information again.
     */
    private void refreshPeerPanelsAfterSave() {
        OEServerConnection.getAccountCollection().clear();
        OEServerConnection.requestAllAccountInfo();
    }

    /**
     * Returns the HTML description only for non-group nodes that have an account message, and null
     * otherwise, which callers treat as nothing to show.
     */
    private String getDialogToolTip(AccountNode accountNode) {
        if (accountNode == null) {
            return null;
        }
        OEMessageAccount messageAccount = accountNode.getMessage();
        if (messageAccount == null || accountNode.isGroup()) {
            return null;
        }
        SELECTED nodeSubscribed = isNodeSubscribed(accountNode);
        return getAccountToolTip(messageAccount, nodeSubscribed == SELECTED.FULLY, SELECTED.NONE);
    }

    /**
     * Asking again for the node whose window is already showing does nothing; otherwise any old
     * window is closed first. The window is a borderless JWindow holding a rounded panel inside a
     * transparent margin. It closes through its X label, Escape, losing window focus, or any click
     * or selection change in the tree.
     */
    private void showAccountTreeDescriptionPopup(int row, AccountNode node) {
        if (node == accountDescriptionPopupNode
                && accountDescriptionPopup != null
                && accountDescriptionPopup.isVisible()) {
            return;
        }
        String html = getDialogToolTip(node);
        if (html == null || html.trim().isEmpty()) {
            hideAccountTreeDescriptionPopup();
            return;
        }
        hideAccountTreeDescriptionPopup();

        Color panelBg = LAFSettings.getPanelBgColor();
        Color textFg = LAFSettings.getLabelFgColor();
        if (panelBg == null) {
            panelBg = accountManageTree.getBackground();
        }
        if (textFg == null) {
            textFg = accountManageTree.getForeground();
        }
        Font popupFont = LAFSettings.getThemeFont();
        if (popupFont == null) {
            popupFont = accountManageTree.getFont();
        }

        final Color bgColor = panelBg;
        JPanel roundedPanel = new JPanel(new BorderLayout()) {
            @Override
            protected void paintComponent(Graphics g) {
                // Paints the rounded background on a copy of the Graphics so the anti-aliasing
                // hint does not leak into the label painting done by super.
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setColor(bgColor);
                g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, TREE_POPUP_CORNER_RADIUS, TREE_POPUP_CORNER_RADIUS);
                g2.dispose();
                super.paintComponent(g);
            }
        };
        roundedPanel.setOpaque(false);
        roundedPanel.setBorder(new EmptyBorder(ScaleUtil.deriveSize(10), ScaleUtil.deriveSize(14),
                                               ScaleUtil.deriveSize(10), ScaleUtil.deriveSize(14)));

        // Content that already starts with <html>, in any case, is used as is; other text is
        // wrapped in a body with a fixed scaled width so long lines wrap. getAccountToolTip output
        // starts with "<HTML>", so it takes the first branch.
        String normalized = html.trim().regionMatches(true, 0, "<html>", 0, 6)
                ? html.trim()
                : "<html><body style='width:" + ScaleUtil.deriveSize(280) + "px'>" + html.trim() + "</body></html>";
        JLabel contentLabel = new JLabel(normalized);
        contentLabel.setFont(popupFont);
        contentLabel.setForeground(textFg);

        JLabel closeLabel = new JLabel("X");
        closeLabel.setForeground(textFg);
        closeLabel.setFont(popupFont.deriveFont(Font.BOLD));
        closeLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        closeLabel.setBorder(new EmptyBorder(0, 0, ScaleUtil.deriveSize(6), 0));
        closeLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                e.consume();
                hideAccountTreeDescriptionPopup();
            }
        });

        JPanel headerPanel = new JPanel(new BorderLayout());
        headerPanel.setOpaque(false);
        headerPanel.add(closeLabel, BorderLayout.EAST);

        roundedPanel.add(headerPanel, BorderLayout.NORTH);
        roundedPanel.add(contentLabel, BorderLayout.CENTER);

        JPanel outerWrapper = new JPanel(new BorderLayout());
        outerWrapper.setOpaque(false);
        outerWrapper.setBorder(new EmptyBorder(TREE_POPUP_INSET, TREE_POPUP_INSET, TREE_POPUP_INSET, TREE_POPUP_INSET));
        outerWrapper.add(roundedPanel, BorderLayout.CENTER);

        Window owner = SwingUtilities.getWindowAncestor(accountManageTree);
        JWindow popup = owner == null ? new JWindow() : new JWindow(owner);
        // Per-pixel translucency is not supported everywhere, and Window.setBackground then
        // throws; the window falls back to the panel colour, which shows square corners.
        try {
            popup.setBackground(new Color(0, 0, 0, 0));
        } catch (UnsupportedOperationException ex) {
            popup.setBackground(panelBg);
        }
        popup.setContentPane(outerWrapper);
        popup.getRootPane().registerKeyboardAction(e -> hideAccountTreeDescriptionPopup(),
                                                   KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                                                   JComponent.WHEN_IN_FOCUSED_WINDOW);
        popup.addWindowFocusListener(new WindowAdapter() {
            @Override
            public void windowLostFocus(WindowEvent e) {
                hideAccountTreeDescriptionPopup();
            }
        });
        // Packed before positioning so its size is known; when the row has no bounds, the window
        // is not shown.
        popup.pack();

        Rectangle rowBounds = accountManageTree.getRowBounds(row);
        if (rowBounds == null) {
            return;
        }
        // The window is anchored at the tree's right edge, level with the row's top, and shifted
        // left and up by the inset so the visible rounded panel, not its transparent margin, sits
        // 4 scaled pixels right of the tree.
        Point treeRight = new Point(accountManageTree.getWidth(), rowBounds.y);
        SwingUtilities.convertPointToScreen(treeRight, accountManageTree);
        int popupX = treeRight.x + ScaleUtil.deriveSize(4) - TREE_POPUP_INSET;
        int popupY = treeRight.y - TREE_POPUP_INSET;
        popup.setLocation(popupX, popupY);
        popup.setVisible(true);
        accountDescriptionPopup = popup;
        accountDescriptionPopupNode = node;
    }

    /**
     * Uses the context row, or the selection when there is none, and returns silently for groups,
     * for nodes without account data and for rows not currently shown, whose row index is -1.
     */
    private void showContextNodeDescription() {
        TreePath path = popupMenu.getContextTreePath();
        if (path == null) {
            path = accountManageTree.getSelectionPath();
        }
        if (path == null) {
            return;
        }
        Object last = path.getLastPathComponent();
        if (!(last instanceof AccountNode)) {
            return;
        }
        AccountNode node = (AccountNode) last;
        if (node.isGroup() || node.getMessage() == null) {
            return;
        }
        int row = accountManageTree.getRowForPath(path);
        if (row < 0) {
            return;
        }
        showAccountTreeDescriptionPopup(row, node);
    }

    /**
     * Can be called repeatedly; with no window open it only clears the remembered node.
     */
    private void hideAccountTreeDescriptionPopup() {
        if (accountDescriptionPopup != null) {
            accountDescriptionPopup.setVisible(false);
            accountDescriptionPopup.dispose();
            accountDescriptionPopup = null;
        }
        accountDescriptionPopupNode = null;
    }

    /**
     * Observer callback from the refresh button; every notification triggers a forced refresh.
     */
    public void update(Observable o, Object arg) {
        refreshAccounts();
    }

    public void focusGained(FocusEvent e) {

    }

    public void focusLost(FocusEvent e) {
        accountManageTree.repaint();
    }

    /**
     * This method returns JXLabel instance to be used as account tree heading
     *
     * @return the account tree heading label
     */
    public static JXLabel createAccountTitle() {
        // The painter fills the text with the label foreground colour and adds a 2-pixel inner
        // shadow, offset by one pixel, in the disabled text colour; the panel constructor replaces
        // this text with the manage title.
        final JXLabel label = new JXLabel(ACCOUNTS_TITLE);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        TextPainter textPainter = new TextPainter();
        textPainter.setPaintStretched(true);
        textPainter.setFillPaint(LAFSettings.getLabelFgColor());
        final InnerShadowPathEffect textShadow = new InnerShadowPathEffect();
        textShadow.setBrushColor(LAFSettings.getDisabledTextFgColor());
        textShadow.setEffectWidth(2);
        textShadow.setOffset(new Point(1, 1));
        textPainter.setAreaEffects(textShadow);
        label.setForegroundPainter(textPainter);
        label.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        return label;
    }
}
