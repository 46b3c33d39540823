/*
 * Presents an account picker window whose combo box autocompletes over the account list loaded
 * from the server connection's account collection. A "Use Short Names" checkbox switches the
 * matching text, the sort order and the renderer between display names and account names. Cancel
 * rolls the checkbox back to the state saved at the last OK. On OK the chosen account is packed
 * into an OEMessage and either posted on the shared event registry or handed to the owner,
 * depending on the parent-linked flag. initComponents must run after construction and before
 * showing or focusing, since those calls use the combo box it creates.
 */
package com.rentazo.fa.view.oe;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.autocomplete.ItemStringCallbackInterface;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.oe.helpers.AccountComboBoxNew;
import com.rentazo.fa.view.oe.helpers.OEViewUpdateHandler;
import com.rentazo.fa.view.oe.listeners.OEViewUpdateListener;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.oe.renderers.AllAccountRenderer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class OEAccountSearch extends MainFrame {

    /**
     * Docking states handed to the MainFrame superclass; wrapped unmodifiable because the set is a
     * shared static.
     */
    private static final Set<DockingState> DOCKING_LAYOUT_STATE =
            Collections.unmodifiableSet(EnumSet.of(DockingState.ALWAYS_OPEN_AS_FLOATING, DockingState.HIDDEN_INITIALLY));
    public static final String LAYOUT_ID = "OEAccountF";

    private static final String USE_SHORT_NAMES = "Use Short Names";
    private static final String SELECT_STRING = "OK";
    private static final String CLOSE_STRING = "Cancel";
    private static final String TITLE_STRING = "Select Account";
    private static final String PROMPT_STRING = "Type the Account Name to Find";
    private static final String FIND_ACCOUNT = "Account Search";

    private static final KeyStroke CTRL_F_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK);
    private JLabel promptLabel = new JLabel(PROMPT_STRING);
    private JCheckBox useShortNamesCheckBox = new JCheckBox(USE_SHORT_NAMES, true);
    private JButton selectButton = new JButton(SELECT_STRING);
    private JButton closeButton = new JButton(CLOSE_STRING);
    private AccountComboBoxNew accountComboBox = null;
    /**
     * Backing list for the combo box; initComboBox and reloadAccounts refill it, and
     * useShortNamesAction sorts it in place.
     */
    private Vector<OEMessageAccount> accounts = new Vector<>();
    private ItemStringCallbackInterface searchStringProvider = null;
    private Comparator<Object> sortByShortNameComparator = null;
    private Comparator<Object> sortComparator = null;

    /**
     * Receives the selection when the window is not parent-linked, but only if it is an
     * OEViewUpdateHandler.
     */
    private Object owner = null;

    /**
     * True by default, so selections are broadcast through EventRegistry unless
     * setParentAccountLinked(false) is called.
     */
    private boolean isParentAccountLinked = true;

    /**
     * Checkbox state saved at the last OK and restored on Cancel; it starts true because the
     * checkbox is created selected.
     */
    private boolean lastShortNamesState = useShortNamesCheckBox.isSelected();

    /**
     * Only stores the owner; no components exist until initComponents runs.
     */
    public OEAccountSearch(Object theOwner) {
        super(DOCKING_LAYOUT_STATE);
        this.owner = theOwner;
    }


    public Object getOwner() {
        return owner;
    }

    /**
     * Showing moves focus to the combo box before super.setVisible; hiding first closes the combo
     * box popup.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            setInitialFocus();
        } else {
            accountComboBox.setPopupVisible(false);
        }
        super.setVisible(visible);

    }

    public void initComponents() throws Exception {
        useShortNamesCheckBox.setSelected(true);
        selectButton.setOpaque(false);
        closeButton.setOpaque(false);
        // Must come before the naming and layout below, which use the accountComboBox this call
        // assigns.
        initComboBox();
        setTitle(TITLE_STRING);

        selectButton.setName("button.select");
        closeButton.setName("button.cancel");
        accountComboBox.setName("field.accounts");
        useShortNamesCheckBox.setName("field.use.short.names");

        CellConstraints cell = new CellConstraints();
        // OK sits in column 2 and Cancel in column 4, with a growing left gap pushing both to the
        // right.
        LAFButtonbarPanel buttonPanel = new LAFButtonbarPanel(new FormLayout(
                "5dlu:grow, [70px,default], 5dlu, [70px, default], 5dlu",
                "3px, default, 2px"));
        buttonPanel.add(selectButton, cell.xy(2, 2));
        buttonPanel.add(closeButton, cell.xy(4, 2));
        // Stacks the prompt (row 2), checkbox (row 4) and combo box (row 6) in a centred column
        // 260 to 400 px wide.
        final JPanel panel = new JPanel(new FormLayout(
                "5px, center:[260px, default, 400px]:grow, 5px", "4px, default, 2px, default, 15px, default, 20px"));

        panel.add(promptLabel, cell.xy(2, 2));
        panel.add(useShortNamesCheckBox, cell.xy(2, 4));
        panel.add(accountComboBox, cell.xy(2, 6));
        panel.setBorder(ViewDefaults.getTitleBorder(FIND_ACCOUNT));
        JPanel mainPanel = new JPanel(new FormLayout("8px, fill:default:grow, 8px", "8px, fill:default:grow, 8px, " +
                "default"));
        mainPanel.add(panel, cell.xy(2, 2));
        // The button bar spans all three columns of the main panel's bottom row.
        mainPanel.add(buttonPanel, cell.xyw(1, 4, 3));
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(mainPanel, BorderLayout.CENTER);

        useShortNamesCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Deferred so the re-sort runs after the checkbox has finished handling its click.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        useShortNamesAction();
                    }
                });
            }
        });
        selectButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okAction();
            }
        });
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                closeAction();
            }
        });
        // Closing from the window frame just hides it through close(), without closeAction's
        // checkbox rollback.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
            }
        });

        // Making the main panel a focus cycle root keeps Tab and Shift+Tab inside it, in the order
        // SearchFocusTraversalPolicy gives.
        mainPanel.setFocusTraversalPolicy(new SearchFocusTraversalPolicy());
        mainPanel.setFocusCycleRoot(true);

        View.changeFontStatic(getContentPane(), ViewDefaults.dialogFont);
        // Packing after the font change makes the sizes reflect the dialog font.
        pack();
        setInitialFocus();
    }

    public String getLayoutID() {
        return LAYOUT_ID;
    }

    /**
     * Creates the autocomplete text provider, both sort comparators and the combo box, loads the
     * accounts into it and returns the box, which is also kept in accountComboBox.
     */
    private NJComboBox initComboBox() {
        // Supplies the text that autocomplete matches: the display name when the checkbox is
        // selected, otherwise the account name. Strings pass through unchanged, and any other
        // item, or a getter that throws, yields null.
        searchStringProvider = new ItemStringCallbackInterface() {
            public String getItemName(Object item) {
                String str = null;
                if (item instanceof OEMessageAccount) {
                    try {
                        if (OEAccountSearch.this.useShortNamesCheckBox.isSelected()) {
                            str = ((OEMessageAccount) item).getDisplayName();
                        } else {
                            str = ((OEMessageAccount) item).getAccountName();
                        }
                    } catch (Exception e) {
                        //consume
                    }
                } else if (item instanceof String) {
                    str = (String) item;
                }
                return str;
            }
        };

        // Orders accounts by display name, ignoring case: "beta" and "Alpha" sort as "Alpha",
        // "beta". Used while short names are on.
        sortByShortNameComparator = new Comparator<Object>() {
            public int compare(Object o1, Object o2) {
                if (o1 instanceof OEMessageAccount && o2 instanceof OEMessageAccount) {
                    OEMessageAccount account1 = (OEMessageAccount) o1;
                    OEMessageAccount account2 = (OEMessageAccount) o2;
                    try {
                        return account1.getDisplayName().compareToIgnoreCase(account2.getDisplayName());
                    } catch (Exception e) {
                        return -1;
                    }
                } else {
                    return -1;
                }
            }
        };

        // Orders accounts by account name, ignoring case; used while short names are off.
        sortComparator = new Comparator<Object>() {
            public int compare(Object o1, Object o2) {
                if (o1 instanceof OEMessageAccount && o2 instanceof OEMessageAccount) {
                    OEMessageAccount account1 = (OEMessageAccount) o1;
                    OEMessageAccount account2 = (OEMessageAccount) o2;
                    try {
                        return account1.getAccountName().compareToIgnoreCase(account2.getAccountName());
                    } catch (Exception e) {
                        return -1;
                    }
                } else {
                    return -1;
                }
            }
        };

        // Clearing first keeps a repeated run from duplicating accounts.
        accounts.clear();
        accounts.addAll(OEServerConnection.getAccountCollection().getAccountList());

        accountComboBox = new AccountComboBoxNew(false, false) {
            // Overridden with an empty body, so this box adds no action of its own on
            // autocomplete.
            protected void autoCompleteAction() {
            }

            // Widens the superclass preference by 20 px, then floors it at the 140 px minimum: a
            // 100 px preference becomes 120 and then 140, while a 200 px one becomes 220.
            public Dimension getPreferredSize() {
                Dimension pref = super.getPreferredSize();
                Dimension min = getMinimumSize();
                pref.width += 20;
                if (pref.width < min.width) {
                    pref.width = min.width;
                }
                return pref;
            }

            // Width is fixed at 140 px whatever the superclass reports; its height is kept.
            public Dimension getMinimumSize() {
                Dimension min = super.getMinimumSize();
                min.width = 140;
                return min;
            }
        };
        accountComboBox.setAutoCompleteEnabled(true, searchStringProvider);
        accountComboBox.setData(accounts, true);

        // On each new selection, OK is enabled only if the selected item is an account; typed text
        // leaves it disabled.
        accountComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(final ItemEvent event) {
                if (event.getStateChange() == ItemEvent.SELECTED) {
                    selectButton.setEnabled(getSelectedAccount() != null);
                }
            }
        });

        accountComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

            }
        });
        accountComboBox.setMaximumRowCount(20);
        accountComboBox.setVisible(true);
        // Matches the checkbox, which starts selected; useShortNamesAction swaps renderers after
        // that.
        accountComboBox.setRenderer(new AllAccountRenderer(true));
        return accountComboBox;
    }

    /**
     * Refills the list from the server connection, pushes it into the combo box, then re-sorts and
     * re-renders to match the current checkbox state.
     */
    public void reloadAccounts() {
        accounts.clear();
        accounts.addAll(OEServerConnection.getAccountCollection().getAccountList());
        setNewData(accounts);
        useShortNamesAction();
        accountComboBox.invalidate();
        getContentPane().validate();
        repaint();
    }

    private void setNewData(Vector list) {
        accountComboBox.setData(list);
    }

    /**
     * Does nothing unless an account is selected. It saves the checkbox state for Cancel, hides
     * the window and then publishes, so receivers see the window already closed.
     */
    private void okAction() {
        if (getSelectedAccount() != null) {
            lastShortNamesState = useShortNamesCheckBox.isSelected();
            close();
            publishSelectedAccount();
        }
    }

    /**
     * setSelected fires no ActionEvent, so useShortNamesAction is called directly here.
     */
    private void closeAction() {
        // Reverts to the state saved at the last OK, undoing any toggles made since.
        useShortNamesCheckBox.setSelected(lastShortNamesState);
        useShortNamesAction();
        close();
    }

    /**
     * Only hides the window; the components and the account list are kept for the next showing.
     */
    private void close() {
        setVisible(false);
    }

    /**
     * Remembers the selection, sorts accounts with the comparator for the current mode and swaps
     * the renderer, then re-selects the remembered item so the re-sort does not lose it. The focus
     * request is deferred so it runs after the current event handling.
     */
    private void useShortNamesAction() {
        Object item = accountComboBox.getSelectedItem();
        if (useShortNamesCheckBox.isSelected()) {
            Collections.sort(accounts, sortByShortNameComparator);
            accountComboBox.setRenderer(new AllAccountRenderer(true));
        } else {
            Collections.sort(accounts, sortComparator);
            accountComboBox.setRenderer(new AccountNameRenderer());
        }
        accountComboBox.setSelectedItem(item);
        SwingUtilities.invokeLater(() -> {
            accountComboBox.requestFocus();
        });
        accountComboBox.invalidate();
        getContentPane().validate();
        repaint();
    }

    /**
     * Builds message 61716 with field 65377 set to 1, the display name under 24 and the account
     * number under 60. If the number getter throws, the trace is printed and the message goes out
     * without it. When linked, it is posted to SELECT_ACCOUNT listeners; otherwise it goes to the
     * owner if the owner is an OEViewUpdateHandler, and nowhere else.
     */
    private void publishSelectedAccount() {
        final OEMessageAccount account = getSelectedAccount();
        if (account != null) {
            OEMessage message = OEMessageFactory.createOEMessage(61716);
            message.addField(new OEFieldLong(65377, 1));
            message.addField(new OEFieldString(24, account.getDisplayName()));
            try {
                message.addField(new OEFieldLong(60, account.getAccountNumber()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            UpdateReceivedEvent event = new UpdateReceivedEvent(this, message);

            if (isParentAccountLinked) {
                EventRegistry.postEvent(OEViewUpdateListener.SELECT_ACCOUNT, event);
            } else if (owner instanceof OEViewUpdateHandler) {
                ((OEViewUpdateHandler) owner).handleUpdate(event);
            }
        }
    }

    /**
     * Returns null when nothing is selected or the item is not an account, such as typed text.
     */
    private OEMessageAccount getSelectedAccount() {
        Object obj = accountComboBox.getSelectedItem();
        if (obj instanceof OEMessageAccount) {
            return (OEMessageAccount) obj;
        } else {
            return null;
        }
    }

    public void setInitialFocus() {
        accountComboBox.requestFocusInWindow();
    }

    public void setBestFocus() {
        setInitialFocus();
    }

    /**
     * Tab order is checkbox, combo box, OK, Cancel and back to the checkbox, and Shift+Tab walks
     * it in reverse. Any JTextField is routed like the combo box, and any other component gets
     * null.
     */
    private class SearchFocusTraversalPolicy extends FocusTraversalPolicy {

        public Component getComponentAfter(Container focusCycleRoot,
                                           Component aComponent) {
            if (aComponent == useShortNamesCheckBox) {
                return accountComboBox;
            } else if (aComponent == accountComboBox) {
                return selectButton;
            } else if (aComponent instanceof JTextField) {
                return selectButton;
            } else if (aComponent == selectButton) {
                return closeButton;
            } else if (aComponent == closeButton) {
                return useShortNamesCheckBox;
            }
            return null;
        }

        public Component getComponentBefore(Container focusCycleRoot,
                                            Component aComponent) {
            if (aComponent == useShortNamesCheckBox) {
                return closeButton;
            } else if (aComponent == accountComboBox) {
                return useShortNamesCheckBox;
            } else if (aComponent instanceof JTextField) {
                return useShortNamesCheckBox;
            } else if (aComponent == selectButton) {
                return accountComboBox;
            } else if (aComponent == closeButton) {
                return selectButton;
            }
            return null;
        }

        /**
         * Focus starts on the combo box, though the checkbox is first in the cycle.
         */
        public Component getDefaultComponent(Container focusCycleRoot) {
            return accountComboBox;
        }

        public Component getFirstComponent(Container focusCycleRoot) {
            return useShortNamesCheckBox;
        }

        public Component getLastComponent(Container focusCycleRoot) {
            return closeButton;
        }

    }

    /**
     * Passing false routes selections to the owner instead of the event registry.
     */
    public void setParentAccountLinked(boolean accountLinked) {
        this.isParentAccountLinked = accountLinked;
    }

    public boolean isParentAccountLinked() {
        return this.isParentAccountLinked;
    }

}
