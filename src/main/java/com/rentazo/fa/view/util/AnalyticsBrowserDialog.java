/*
 * Shows a non-modal window for watching analytics values per order: the user ticks field ids,
 * subscribes them for one account or all accounts, and each incoming AnalyticsField is queued onto
 * the Swing event thread, where the table model adds a column per new order id and reads values
 * back from the AnalyticsFactory. Other buttons request and display initial field data, factory
 * stats and cache text. A Test button swaps to a text card and runs a scripted subscription
 * sequence on a background thread. The isDirty flag is shared with the blink renderer's repaint
 * thread, and closing the window drops this listener's subscriptions and stops that thread.
 */
package com.rentazo.fa.view.util;

import com.rentazo.fa.data.analytics.AnalyticsAccountData;
import com.rentazo.fa.data.analytics.AnalyticsFactory;
import com.rentazo.fa.data.analytics.AnalyticsField;
import com.rentazo.fa.data.analytics.AnalyticsListener;
import com.rentazo.fa.data.analytics.AnalyticsSubscription;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.renderers.AccountRenderer;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Acts as its own AnalyticsListener, WindowListener and the Runnable for the test thread, so the
 * factory calls back into this instance and every subscription made here can be dropped together
 * with unsubscribeAll(this).
 */
@SuppressWarnings("serial")
public class AnalyticsBrowserDialog extends JDialog implements AnalyticsListener, WindowListener, Runnable {
    OEMessageAccount subscribedAccount;
    /**
     * Subscribe reads this combo's selected item, the initial-fields request reads its selected
     * account, and the Test run always uses its last item.
     */
    AccountComboBox cboAccount = new AccountComboBox(false);
    AnalyticsBrowserTableModel tableModel;
    JTable table;
    JLabel lblStatus = new JLabel("Requesting fields definitions....");
    JButton btnTest = new JButton("Test");
    JButton btnShowStats = new JButton("Show Stats");
    JButton btnSubscribe = new JButton("Subscribe");
    JButton btnSubscribeAll = new JButton("Subscribe All");
    JButton btnUnSubscribeAll = new JButton("UnSubscribe");
    /**
     * Composite account holding field 60 copied from every account, filled at the end of the
     * constructor and passed to subscribeAccount by Subscribe All.
     */
    OEMessageAccount allAccounts;
    /**
     * Subscriptions from the latest Subscribe or Subscribe All click, or null when none is held;
     * each new subscribe drops the previous set first, so these buttons keep at most one set live.
     */
    AnalyticsSubscription[] currentSubscribers;
    /**
     * Holds two cards, "table" for the main view and "test" for the test log; the Test and OK
     * buttons switch between them.
     */
    JPanel cardPanel = new JPanel(new CardLayout());
    JTextArea txt = new JTextArea(20, 20);
    BlinkTableCellRenderer blinkTableCellRenderer;

    /**
     * Set when a field update arrives or a cell is drawn highlighted; the blink thread repaints
     * the table on its next tick and clears it, so a quiet table is not repainted.
     */
    boolean isDirty = false;
    JButton btnRequestInitFields = new JButton("Request Initial Fields");
    JButton btnShowInitFields = new JButton("Show Initial Fields Cache");
    JTextField txtSymbol = new JTextField(4);
    JTextField txtExchange = new JTextField(2);
    /**
     * Each label starts with the trade type digit; the initial-fields request parses only the
     * first character, so "2 - Sell" sends 2.
     */
    String[] sides = new String[]{"1 - Buy", "2 - Sell"};
    JComboBox cboSide = new JComboBox(sides);

    /**
     * Builds the UI, shows the window, then loads field definitions with this dialog as listener;
     * setFields ignores a null result, which leaves the table empty, and definitions arriving
     * later through analyticsFieldDefinitionsReceived are loaded the same way.
     */
    public AnalyticsBrowserDialog(Frame owner) {
        super(owner, "Browse Analytics", false);
        tableModel = new AnalyticsBrowserTableModel(this);
        table = new JTable(tableModel);
        // JTable converts sorted view rows to model rows before calling the model, so the tick
        // state kept in the model stays with its field when the user sorts.
        table.setAutoCreateRowSorter(true);
        initListeners();
        cboAccount.setRenderer(new AccountRenderer());
        Vector<OEMessageAccount> accountVector = OEServerConnection.getAccountCollection().getAccountVector();
        cboAccount.setData(accountVector);
        cardPanel.add("table", getTablePanel());
        cardPanel.add("test", getTestPanel());
        getContentPane().add(cardPanel);
        pack();
        setLocationRelativeTo(owner);
        setVisible(true);
        tableModel.setFields(AnalyticsFactory.getInstance().getFieldDefinitions(this));

        // collect the account number field of every account
        allAccounts = new OEMessageAccount();
        for (OEMessageAccount acct : accountVector) {
            allAccounts.addField(acct.findField(60));
        }
    }

    /**
     * Lays out the account selector, subscription buttons and initial-data inputs in a three-row
     * grid above the scrolling table, with the status line and the Test and Show Stats buttons
     * below, and installs the blink renderer for the order columns.
     */
    private JPanel getTablePanel() {
        final JPanel mainPanel = new JPanel(new BorderLayout());
        JPanel acctPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        acctPanel.add(new JLabel("Account:"));
        acctPanel.add(cboAccount);


        JPanel subsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        subsPanel.add(btnSubscribe);
        subsPanel.add(btnSubscribeAll);
        subsPanel.add(btnUnSubscribeAll);

        JPanel initPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        initPanel.add(new JLabel("Symbol:"));
        initPanel.add(txtSymbol);
        initPanel.add(new JLabel("Exchange:"));
        initPanel.add(txtExchange);
        initPanel.add(new JLabel("Trade Type:"));
        initPanel.add(cboSide);
        initPanel.add(btnRequestInitFields);
        initPanel.add(btnShowInitFields);

        initPanel.setBorder(BorderFactory.createEtchedBorder());
        subsPanel.setBorder(BorderFactory.createTitledBorder("Test Subscriptions"));
        initPanel.setBorder(BorderFactory.createTitledBorder("Test Initial Data"));

        JPanel p = new JPanel(new GridLayout(3, 1));
        p.add(acctPanel);
        p.add(subsPanel);
        p.add(initPanel);
        acctPanel.setBorder(BorderFactory.createTitledBorder("Please select an account"));

        final JPanel analyticsPanel = new JPanel(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        analyticsPanel.add(scrollPane, BorderLayout.CENTER);
        analyticsPanel.setBorder(BorderFactory.createTitledBorder("Analytics Data"));
        cardPanel.add("table", analyticsPanel);

        JPanel statusPanel = new JPanel(new BorderLayout());
        statusPanel.add(lblStatus, BorderLayout.CENTER);

        JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        btnPanel.add(btnTest);
        btnPanel.add(btnShowStats);
        statusPanel.add(btnPanel, BorderLayout.EAST);

        statusPanel.setBorder(BorderFactory.createLineBorder(Color.lightGray, 1));

        mainPanel.add(p, BorderLayout.NORTH);
        mainPanel.add(analyticsPanel, BorderLayout.CENTER);
        mainPanel.add(statusPanel, BorderLayout.SOUTH);
        mainPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        // Columns keep their width and the pane scrolls sideways instead, because one column is
        // added for every order id that reports data.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        blinkTableCellRenderer = new BlinkTableCellRenderer(this);
        // Order value columns report AnalyticsField as their class, so only they use this
        // renderer; building the renderer also starts its repaint thread.
        table.setDefaultRenderer(AnalyticsField.class, blinkTableCellRenderer);
        return mainPanel;
    }

    private JPanel getTestPanel() {
        JPanel p = new JPanel(new BorderLayout());
        p.add(new JScrollPane(txt), BorderLayout.CENTER);
        JButton btnOK = new JButton("OK");
        p.add(btnOK, BorderLayout.SOUTH);

        btnOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ((CardLayout) cardPanel.getLayout()).show(cardPanel, "table");
            }
        });

        return p;
    }

    private void initListeners() {
        addWindowListener(this);

        btnSubscribe.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                subscribe((OEMessageAccount) cboAccount.getSelectedItem());
            }
        });

        btnSubscribeAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                subscribe(allAccounts);
            }
        });

        // Drops only the subscriptions held from the Subscribe buttons; order columns already
        // shown stay until the next clear.
        btnUnSubscribeAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if (currentSubscribers != null) {
                    AnalyticsFactory.getInstance().unsubscribe(currentSubscribers);
                    currentSubscribers = null;
                }
            }
        });

        // Clears the log and runs run() on a new thread so the long sleeps of the test don't block
        // the event thread; each click starts another thread.
        btnTest.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ((CardLayout) cardPanel.getLayout()).show(cardPanel, "test");
                cardPanel.revalidate();
                txt.setText("");
                new Thread(AnalyticsBrowserDialog.this).start();
            }
        });

        btnShowStats.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                JLabel label = new JLabel(AnalyticsFactory.getInstance().getStats());
                JScrollPane sp = new JScrollPane(label);
                // A 600 by 400 scroll pane keeps long stats text scrollable instead of growing the
                // message dialog.
                sp.setPreferredSize(new Dimension(600, 400));
                JOptionPane.showMessageDialog(AnalyticsBrowserDialog.this, sp);
            }
        });

        btnRequestInitFields.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                OEMessageAccount acct = cboAccount.getSelectedAccount();
                String sym = txtSymbol.getText();
                String exStr = txtExchange.getText();
                String side = cboSide.getSelectedItem().toString();

                // Checks stop at the first missing input, in the order account, symbol, exchange,
                // trade type; a blank or all-space symbol or exchange is rejected.
                if (acct == null) {
                    JOptionPane.showMessageDialog(AnalyticsBrowserDialog.this, "Please select an account.");
                    return;
                } else if (sym == null || sym.trim().length() == 0) {
                    JOptionPane.showMessageDialog(AnalyticsBrowserDialog.this, "Please enter a symbol.");
                    return;
                } else if (exStr == null || exStr.trim().length() == 0) {
                    JOptionPane.showMessageDialog(AnalyticsBrowserDialog.this, "Please enter an exchange.");
                    return;
                } else if (side == null) {
                    JOptionPane.showMessageDialog(AnalyticsBrowserDialog.this, "Please select a trade type.");
                    return;
                }
                // A non-numeric exchange such as "NY" throws NumberFormatException, which the
                // catch shows as a message; the symbol is upper-cased, so "ibm" is sent as "IBM".
                try {
                    int exchange = Integer.parseInt(exStr);
                    int ttype = Integer.parseInt(side.substring(0, 1));
                    sym = sym.toUpperCase();
                    // A List delivered to analyticsDataReceived is shown in a dialog as the
                    // initial field reply.
                    AnalyticsFactory.getInstance().requestAccountSymbolTTypeInitialFields(acct.getAccountNumber(), sym, exchange, ttype,
                            AnalyticsBrowserDialog.this);
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(AnalyticsBrowserDialog.this, "Unable to send request: " + e.getMessage());
                }
            }
        });

        btnShowInitFields.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                String cacheStr = AnalyticsFactory.getInstance().getAccountSymbolTTypeCacheString();
                JOptionPane.showMessageDialog(AnalyticsBrowserDialog.this, cacheStr);
            }
        });
    }

    /**
     * Clears the shown order columns and drops the previous button subscription before checking
     * the selection, so a click with no fields ticked leaves nothing subscribed. Otherwise the
     * model's live set of ticked field ids goes to subscribeAccount with this dialog as listener,
     * and the status line shows how many subscriptions came back.
     */
    void subscribe(OEMessageAccount accounts) {
        tableModel.clearFieldValues();
        if (currentSubscribers != null) {
            AnalyticsFactory.getInstance().unsubscribe(currentSubscribers);
            currentSubscribers = null;
        }
        if (tableModel.getSelectedFids().isEmpty()) {
            JOptionPane.showMessageDialog(AnalyticsBrowserDialog.this, "Please select fields.");
            return;
        }
        currentSubscribers = AnalyticsFactory.getInstance().subscribeAccount(accounts, AnalyticsBrowserDialog.this,
                tableModel.getSelectedFids());
        setStatus("Subscription count= " + currentSubscribers.length + ", fids: " + tableModel.getSelectedFids().toString());
    }

    /**
     * Writes to stdout and to the label; it touches Swing directly, so the callers here run it on
     * the event thread, and the listener callback wraps it in invokeLater.
     */
    void setStatus(String text) {
        System.out.println(text);
        lblStatus.setText(text);
    }

    /**
     * Swing work in each branch is queued with invokeLater, passing the value through InvokeSwing,
     * so the callback can run on a non-Swing thread. A field update goes to putRow and marks the
     * table dirty for the blink thread; a List is read as OEField values and formatted as one line
     * per field with id, name and display string before a dialog shows it. Any other type is
     * ignored.
     */
    public void analyticsDataReceived(final Object data) {
        if (data instanceof AnalyticsField) {
            SwingUtilities.invokeLater(new InvokeSwing<Object>(data) {
                public void run() {
                    tableModel.putRow(getData());
                }
            });
            isDirty = true;
        } else if (data instanceof List) {
            StringBuffer sbuf = new StringBuffer("Reply received, initial field data: \r\n");
            List<OEField> list = (List<OEField>) data;
            for (OEField f : list) {
                sbuf.append(f.getID() + " - " + OEField.getFieldNameText(f.getID()) + "= "
                        + f.getDisplayString() + " \r\n");
            }

            SwingUtilities.invokeLater(new InvokeSwing<Object>(sbuf.toString()) {
                public void run() {
                    JOptionPane.showMessageDialog(AnalyticsBrowserDialog.this, getData().toString());
                }
            });
        }
    }

    /**
     * A null map only sets a status message; a map replaces the table rows on the event thread.
     */
    public void analyticsFieldDefinitionsReceived(final Map<Integer, AnalyticsField> fields) {
        if (fields != null) {
            SwingUtilities.invokeLater(new InvokeSwing<Map<Integer, AnalyticsField>>(fields) {
                public void run() {
                    tableModel.setFields(getData());
                }
            });
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setStatus("No field definitions received");
                }
            });
        }
    }

    public void windowActivated(WindowEvent event) {
    }

    public void windowClosed(WindowEvent event) {
    }

    /**
     * Unsubscribes everything made with this listener, including the test's subscriptions, stops
     * the blink thread's loop and disposes the window; the other window events need no action.
     */
    public void windowClosing(WindowEvent event) {
        AnalyticsFactory.getInstance().unsubscribeAll(AnalyticsBrowserDialog.this);
        blinkTableCellRenderer.shutdown();
        dispose();
    }

    public void windowDeactivated(WindowEvent event) {
    }

    public void windowDeiconified(WindowEvent event) {
    }

    public void windowIconified(WindowEvent event) {
    }

    public void windowOpened(WindowEvent event) {
    }

    /**
     * Scripted check of how account and order subscriptions combine, run on the test thread
     * against the last account in the combo. Each step subscribes or drops, waits, then logs the
     * account data after a line with the expected fields, so the result is judged by reading the
     * log. It stops early when there is no account data or no orders, because later steps need the
     * first order id.
     */
    public void run() {
        // account subscription test
        updateTest("--- Testing\r\n");
        updateTest("\r\n");
        updateTest("Dropping current subscriptions\r\n");
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                tableModel.clearFieldValues();
            }
        });
        if (currentSubscribers != null) {
            AnalyticsFactory.getInstance().unsubscribeAll(AnalyticsBrowserDialog.this);
        }
        OEMessageAccount acct = (OEMessageAccount) cboAccount.getItemAt(cboAccount.getItemCount() - 1);
        // Field 60 is read as the integer account number that getAccountData is looked up by.
        int acctNo = acct.getLong(60).getInteger();
        updateTest("Testing with account: " + acctNo + "\r\n");

        Set<Integer> ids = new HashSet<Integer>();
        ids.add(40);
        updateTest("Subscribing by account to field " + ids.toString());
        updateTest("Expecting x orders, each with one field (40)");
        AnalyticsSubscription[] subA = AnalyticsFactory.getInstance().subscribeAccount(acct, this, ids);
        AnalyticsAccountData acctData = waitThenPrintResults(acctNo);
        
        ids.clear();
        ids.add(7);
        updateTest("Subscribing by account to field " + ids.toString());
        updateTest("Expecting x orders, each with two fields (40,7)");
        // This second account subscription is added on top of the first, so both fields 40 and 7
        // are expected together.
        AnalyticsSubscription[] subB = AnalyticsFactory.getInstance().subscribeAccount(acct, this, ids);
        acctData = waitThenPrintResults(acctNo);

        AnalyticsSubscription subC = null;
        String[] orderIds = null;
        if (acctData != null) {
            orderIds = acctData.getOrderIds();
            // An account with no orders ends the run, since the order subscription below needs
            // orderIds[0].
            if (orderIds.length == 0) {
                updateTest("Fail! No order data.");
                updateTest("Please place at least one order for the account and re-run test.");
                return;
            }
            ids.clear();
            ids.add(33);
            updateTest("Subscribing to order: " + orderIds[0] + ", field " + ids.toString());
            updateTest("Expecting first order with three fields (40,7,33) all others with two (40,7)");
            subC = AnalyticsFactory.getInstance().subscribeOrder(orderIds[0], this, ids);
            acctData = waitThenPrintResults(acctNo);
        } else {
            updateTest("Fail! No account data.");
            return;
        }

        updateTest("Dropping first account subscription");
        updateTest("Expecting first order with two fields (7,33) all others with one (7)");
        // Drops subA while subB and subC stay, so field 40 should disappear from every order.
        AnalyticsFactory.getInstance().unsubscribe(subA);
        acctData = waitThenPrintResults(acctNo);
        
        updateTest("Dropping order subscription");
        updateTest("Expecting all orders with one field (7)");
        // subC is dropped through its own drop call here and through unsubscribe in the rebuilt
        // sequence below, so both paths are exercised.
        subC.drop();
        acctData = waitThenPrintResults(acctNo);
        
        updateTest("Dropping second account subscription");
        updateTest("Expecting \"No Results\"");
        // Removes what is left, subB, through unsubscribeAll for this listener.
        AnalyticsFactory.getInstance().unsubscribeAll(AnalyticsBrowserDialog.this);
        acctData = waitThenPrintResults(acctNo);
        
        // rebuild the subscriptions:
        ids.clear();
        // The same three subscriptions are rebuilt so they can be dropped in a different order:
        // subB, then subA, then subC.
        ids.add(40);
        updateTest("Same subscriptions as before...");
        updateTest("Expecting first order with three fields (40,7,33) all others with two (40,7)");
        subA = AnalyticsFactory.getInstance().subscribeAccount(acct, this, ids);
        ids.clear();
        ids.add(7);
        subB = AnalyticsFactory.getInstance().subscribeAccount(acct, this, ids);
        ids.clear();
        ids.add(33);
        subC = AnalyticsFactory.getInstance().subscribeOrder(orderIds[0], this, ids);
        acctData = waitThenPrintResults(acctNo);
        
        // drop 7 from B:
        updateTest("Dropping second account subscription");
        updateTest("Expecting first order with two fields (40,33) all others with one (40)");
        AnalyticsFactory.getInstance().unsubscribe(subB);
        acctData = waitThenPrintResults(acctNo);
        
        // drop first account subscription
        updateTest("Dropping first account subscription");
        updateTest("Expecting first order only, with one fields (33)");
        AnalyticsFactory.getInstance().unsubscribe(subA);
        acctData = waitThenPrintResults(acctNo);
        
        // drop order subscription
        updateTest("Dropping order subscription");
        updateTest("Expecting \"No results\"");
        AnalyticsFactory.getInstance().unsubscribe(subC);
        acctData = waitThenPrintResults(acctNo);
        
        updateTest("-- done");
    }

    /**
     * Treats the factory update interval as seconds and adds a 2000 ms margin so at least one
     * update should have arrived; an interval of 5 gives a 7000 ms sleep. An interrupt only prints
     * the trace and the data is read early. Logs and returns the account data, or null after
     * logging that none exists.
     */
    private AnalyticsAccountData waitThenPrintResults(int acctNo) {
        try {
            Thread.sleep(AnalyticsFactory.getInstance().getUpdateInterval() * 1000 + 2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        AnalyticsAccountData acctData = AnalyticsFactory.getInstance().getAccountData(acctNo);
        if (acctData != null) {
            updateTest("Results:");
            updateTest(acctData.toString());
        } else {
            updateTest("No results available");
        }
        return acctData;
    }

    /**
     * Echoes to stdout and appends on the event thread, so the test thread can call it; each call
     * adds its own line break, so a text that already ends in a line break leaves a blank line.
     */
    void updateTest(String text) {
        System.out.println(text);
        SwingUtilities.invokeLater(new InvokeSwing<String>(text) {
            public void run() {
                txt.append(getData() + "\r\n");
            }
        });
    }


}
