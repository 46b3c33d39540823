/*
 * Shows a dialog in which the user picks which order alerts apply to a set of orders, and sends
 * the choices to the alert server. The constructor registers the message listener, arms a 15 s
 * timeout, sends request 49166 for the given orders and then builds the table. When the 49166
 * reply arrives, handleMessage cancels the timeout and moves to the Swing thread, where the reply
 * fills orderMap and processData turns it into table rows. Each row is checked (on every order),
 * mixed (on some orders) or unchecked (on none). On OK, checked rows go out in message 49178, and
 * unchecked rows that came from the server go out in message 49179, on a separate thread.
 */
package com.rentazo.fa.view.alert;

import com.rentazo.common.data.NTimer;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.alert.Alert;
import com.rentazo.fa.data.alert.AlertCollection;
import com.rentazo.fa.data.alert.AlertServerError;
import com.rentazo.fa.data.format.OEServerMessageFormatter;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.sort.RowFilters;

/**
 * NDialog that pops up when order alerts are to be selected.
 */

public class AlertsOnOrderDialog extends NDialog implements
        OEMessageReceivedHandler<OEMessageReceivedEvent> {

    /**
     * Wraps this dialog as the handler, so handleMessage receives every event posted under
     * "OEMessageReceivedEvent" once the constructor registers it.
     */
    private OEMessageReceivedListener<OEMessageReceivedEvent> messageListener = OEMessageReceivedListener
            .<OEMessageReceivedEvent> newListener(this, this);
    private static final String TITLE = "Alert Selection";
    private static final String SHOW_ALL_STR = "Show All Order Alerts";

    private Container parent;

    private AlertsOnOrderTableModel tableModel;
    private AlertsOnOrderTable table;
    private JProgressBar progressBar;
    private JLabel messageLbl;
    private TimeOutTask timeOutTask;

    private JCheckBox showAllCB;

    // a map of order ids and associated alert IDs
    private Map<String, List<String>> orderMap = new HashMap<>();

    public AlertsOnOrderDialog(Container parent, List<String> orderIdList) {
        super(parent, TITLE, true);
        this.parent = parent;
        EventRegistry.addListener("OEMessageReceivedEvent", messageListener);

        // Each requested order starts mapped to null; the reply replaces the null with a list only
        // for orders it names, and processData treats a remaining null as an empty list.
        for (String orderId : orderIdList) {
            orderMap.put(orderId, null);
        }

        timeOutTask = new TimeOutTask();
        // If no 49166 reply arrives within 15000 ms (15 s), TimeOutTask warns the user.
        // handleMessage cancels it when the reply comes, so it is scheduled before the request.
        NTimer.getMainTimer().schedule(timeOutTask, 15000);
        sendRequest(orderIdList);

        init();
    }

    private void init() {
        getContentPane().setLayout(new BorderLayout());

        tableModel = new AlertsOnOrderTableModel();
        table = new AlertsOnOrderTable(tableModel);
        table.setName( "table.alerts" );

        // Column 0 reports AlertState as its class and the other columns report String, so these
        // type-keyed defaults give the first column the checkbox renderer and editor and the rest
        // the striped text renderer.
        table.setDefaultRenderer(AlertState.class, new MyBooleanStateRenderer());
        table.setDefaultEditor(AlertState.class, new MyBooleanStateEditor());
        table.setDefaultRenderer(String.class, new OrderAlertCellRenderer());

        // The cast assumes the header's default renderer is a DefaultTableCellRenderer; that same
        // instance is installed as column 0's header renderer, which centers its title.
        DefaultTableCellRenderer delegate = (DefaultTableCellRenderer) table.getTableHeader().getDefaultRenderer();
        delegate.setHorizontalAlignment(SwingConstants.CENTER);
        table.getColumnModel().getColumn(0).setHeaderRenderer(delegate);

        table.getTableHeader().setReorderingAllowed(false);
        NSwingUtils.showGrid(table, false);

        FontMetrics headerFontMetrics = table.getTableHeader().getFontMetrics(table.getTableHeader().getFont());
        // The Active column is sized to its title plus 10 px, so a title measuring 35 px gives 45
        // px; setting min, max and preferred to the same value keeps the user from resizing it.
        int firstColWidth = headerFontMetrics.stringWidth(table.getColumnName(0)) + 10;

        TableColumn activeCol = table.getColumnModel().getColumn(0);
        activeCol.setWidth(firstColWidth);
        activeCol.setMaxWidth(firstColWidth);
        activeCol.setMinWidth(firstColWidth);
        activeCol.setPreferredWidth(firstColWidth);

        getContentPane().add(getTopPanel(), BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        getContentPane().add(getButtonPanel(), BorderLayout.SOUTH);
        // This must run after getTopPanel and getButtonPanel, because showAllCB and messageLbl are
        // only created there and would be null before.
        addComponentNames();
        setResizable(true);
        setSize(500, 250);
        setLocationRelativeTo(parent);
        setVisible(true);
    }

    private void addComponentNames() {
        table.setName("table.alerts");
        showAllCB.setName("checkbox.show.all");
        messageLbl.setName("label.message");
    }

    private JPanel getTopPanel() {
        JPanel panel = new JPanel();
        // The push gap between the two columns keeps the message label at the left edge and the
        // checkbox at the right edge.
        panel.setLayout(new MigLayout("insets 5", "[]push[]", "[]"));

        messageLbl = new JLabel();
        messageLbl.setOpaque(true);

        showAllCB = new JCheckBox(SHOW_ALL_STR);
        showAllCB.setName("checkbox.show.all");
        showAllCB.addActionListener(new ShowAllListener());

        panel.add(messageLbl, "cell 0 0");
        panel.add(showAllCB, "cell 1 0");

        return panel;
    }

    private JPanel getButtonPanel() {
        JPanel panel = new JPanel();
        // The first column grows and fills, so the progress bar takes the spare width; the two
        // buttons share the size group "button" and end up the same width.
        panel.setLayout(new MigLayout("insets 5", "[grow,fill][][]", "[]"));

        progressBar = new JProgressBar();
        progressBar.setIndeterminate(true);
        progressBar.setString("Loading...");
        progressBar.setStringPainted(true);

        JButton okButton = new JButton("OK");
        okButton.addActionListener(new OKButtonActionListener());
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new CancelButtonActionListener());

        panel.add(progressBar, "cell 0 0");
        panel.add(okButton, "cell 1 0, sgx button");
        panel.add(cancelButton, "cell 2 0, sgx button");

        return panel;
    }

    @Override
    public void dispose() {
        EventRegistry.removeListener("OEMessageReceivedEvent", this);
        // Cancelling here keeps a pending timeout from popping its warning after the dialog has
        // closed.
        if (timeOutTask != null) {
            timeOutTask.cancel();
        }
        super.dispose();
    }

    private class ShowAllListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Re-sorting makes the sorter apply CustomRowFilter again, and the filter reads
            // showAllCB, so the visible rows follow the checkbox at once.
            table.updateFilter();
        }
    }

    private class OKButtonActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Stops any open checkbox edit so that its value reaches setValueAt before the states
            // are read for the outgoing messages.
            if (table.getCellEditor() != null) {
                table.getCellEditor().stopCellEditing();
            }
            // The messages are built and sent on a background thread, so the dialog closes without
            // waiting for the server.
            sendUpdateStateMessage();
            dispose();
        }
    }

    private class CancelButtonActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            dispose();
        }
    }

    /**
     * Uses a centered JCheckBox; DefaultCellEditor returns the box's selection as a Boolean, which
     * setValueAt then stores as the row's new state.
     */
    private class MyBooleanStateEditor extends DefaultCellEditor {

        JCheckBox checkBox = null;

        public MyBooleanStateEditor() {
            super(new JCheckBox());
            checkBox = (JCheckBox) getComponent();
            checkBox.setHorizontalAlignment(SwingConstants.CENTER);
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            if (value instanceof Boolean) {
                checkBox.setSelected(((Boolean) value).booleanValue());
            } else if (value instanceof AlertState) {
                Boolean state = ((AlertState) value).getState();
                // A null (mixed) state opens the editor unchecked.
                checkBox.setSelected(state != null && ((AlertState) value).getState());
            }

            return checkBox;
        }
    }

    private class MyBooleanStateRenderer extends JCheckBox implements TableCellRenderer {

        /**
         * Saved from the last render call so that isOpaque can force an opaque paint for selected
         * rows.
         */
        private boolean isRowSelected;
        /**
         * Kept for paintComponent; it changes only when the cell value is an AlertState.
         */
        private Boolean alertState = Boolean.FALSE;

        public MyBooleanStateRenderer() {
            super();
            setHorizontalAlignment(SwingConstants.CENTER);
            setName("checkbox.table.alertstate");
            setOpaque(true);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            isRowSelected = isSelected;

            Color fg = LAFSettings.getColorScheme().getColor("FG");
            Color bg = LAFSettings.getColorScheme().getColor("BG");
            Color hilite = LAFSettings.getColorScheme().getColor("HILITE");
            Color alternate = LAFSettings.getColorScheme().getColor("BG1");

            // Odd rows take the BG1 color, so rows 0, 2, 4 use BG and rows 1, 3, 5 use BG1. The
            // selected row gets a one-pixel top and bottom border in HILITE.
            if (row % 2 != 0) {
                bg = alternate;
            }
            setForeground(fg);
            setBackground(bg);

            if (isSelected) {
                setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, hilite));
            } else {
                setBorder(BorderFactory.createEmptyBorder(1, 0, 1, 0));
            }

            if (value != null) {
                if (value instanceof Boolean) {
                    setSelected(((Boolean) value).booleanValue());
                } else if (value instanceof AlertState) {
                    AlertState state = (AlertState) value;
                    alertState = state.getState();
                    setSelected(alertState != null && alertState.booleanValue());
                }
            }
            return this;
        }

        @Override
        public boolean isOpaque() {
            return isRowSelected ? true : super.isOpaque();
        }

        @Override
        public void paintComponent(Graphics g) {
            super.paintComponent(g);

            // A null state marks an alert on only some orders; a 5x5 black square is drawn at the
            // center of the box. For a 60x20 cell, the square's corner is at (28, 8), since 60/2 -
            // 5/2 = 28 and 20/2 - 5/2 = 8.
            if (alertState == null) {
                g.setColor(Color.WHITE);
                int boxHeight = 5;
                int boxWidth = 5;
                g.setColor(Color.BLACK);
                g.fillRect(getWidth() / 2 - boxWidth / 2, getHeight() / 2 - boxWidth / 2, boxWidth, boxHeight);
            }
        }
    }

    /**
     * Only the AlertState cell can return true; text cells always return false, so a row's
     * visibility depends only on its Active column.
     */
    private class CustomRowFilter extends RowFilters.GeneralFilter {
        // Need to supply an array of columns indices, but since comparing on every column anyway, pass in an
        // empty array
        private CustomRowFilter() {

            super(new int[] {});
        }

        @Override
        protected boolean include(RowFilter.Entry<? extends Object, ? extends Object> value, int index) {
            Object v = value.getValue(index);
            if (v instanceof AlertState) {
                AlertState entry = (AlertState) v;
                // Rows the server reported are always shown; unchecked rows for alerts on no order
                // appear only while "Show All Order Alerts" is selected.
                boolean isEntryGood = (entry != null && entry.isFromServer());
                boolean isShowAll = showAllCB.isSelected();
                return isEntryGood || isShowAll;

            }
            return false;
        }
    }

    private class OrderAlertCellRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            Color fg = LAFSettings.getColorScheme().getColor("FG");
            Color bg = LAFSettings.getColorScheme().getColor("BG");
            Color hilite = LAFSettings.getColorScheme().getColor("HILITE");
            Color alternate = LAFSettings.getColorScheme().getColor("BG1");

            if (row % 2 != 0) {
                bg = alternate;
            }
            setForeground(fg);
            setBackground(bg);

            if (isSelected) {
                setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, hilite));
            } else {
                setBorder(BorderFactory.createEmptyBorder(1, 0, 1, 0));
            }
            // The cell text is the value's toString, here the alert's name or description from
            // getValueAt.
            setText(value.toString());
            return this;
        }
    }

    private class AlertsOnOrderTable extends JTable {

        /**
         * Field initializers run after super(model), so getModel() here already returns the model
         * passed to the constructor.
         */
        private TableRowSorter<TableModel> sorter = new TableRowSorter<>(getModel());

        public AlertsOnOrderTable(TableModel model) {
            super(model);

            // Installed before any rows exist; rows added later pass through the filter when the
            // model fires its change event.
            sorter.setRowFilter(new CustomRowFilter());
            setRowSorter(sorter);
        }

        @Override
        public boolean isCellEditable(int rowIndex, int colIndex) {
            // Editability is decided here rather than in the model, and only the Active column can
            // be edited.
            return colIndex == 0;
        }

        public void updateFilter() {
            sorter.sort();
        }
    }

    class AlertsOnOrderTableModel extends AbstractTableModel {
        private String ACTIVE_STR = "Active";
        private String NAME_STR = "Alert Name";
        private String DESCRIPTON_STR = "Description";

        private int ACTIVE_COL = 0;
        private int NAME_COL = 1;
        private int DESCRIPTION_COL = 2;

        /**
         * Rows keep insertion order from processData: first the alerts on every order, then those
         * on some orders, then the remaining order alerts.
         */
        List<AlertState> alerts = new ArrayList<>();

        public void addAlertState(AlertState alert) {
            alerts.add(alert);
        }

        @Override
        public int getRowCount() {
            return alerts.size();
        }

        @Override
        public Class<?> getColumnClass(int column) {
            if (column == ACTIVE_COL) {
                return AlertState.class;
            }
            return String.class;
        }

        @Override
        public int getColumnCount() {
            return 3;
        }

        @Override
        public String getColumnName(int column) {
            switch (column) {
            case 0:
                return ACTIVE_STR;
            case 1:
                return NAME_STR;
            case 2:
                return DESCRIPTON_STR;
            default:
                return "";
            }
        }

        @Override
        public Object getValueAt(int row, int column) {
            // An out-of-range row or column yields an empty string instead of throwing.
            Object value = "";
            if (row >= 0 && row < getRowCount() && column >= 0 && column < getColumnCount()) {
                AlertState alert = alerts.get(row);
                if (column == ACTIVE_COL) {
                    value = alert;
                } else if (column == NAME_COL) {
                    value = alert.getName();
                } else if (column == DESCRIPTION_COL) {
                    value = alert.getDescription();
                }
            }
            return value;
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            if (row >= 0 && row < getRowCount() && column >= 0 && column < getColumnCount()) {
                AlertState alert = alerts.get(row);
                if (column == ACTIVE_COL) {
                    // Only Boolean values are stored, so an edit can set a row to true or false
                    // but never back to the mixed null state.
                    if (value instanceof Boolean) {
                        alert.setState((Boolean) value);
                    }
                    fireTableCellUpdated(row, column);
                }
            }
        }

        /**
         * Return a list of AlertStates that have their state set to the state provided
         */
        public List<AlertState> getAlertsByState(Boolean state) {
            List<AlertState> stateAlerts = new ArrayList<>();
            for (AlertState alert : alerts) {
                // Compares by reference, which matches the shared Boolean.TRUE and Boolean.FALSE
                // constants the states are set from; mixed rows hold null and are picked by
                // neither TRUE nor FALSE.
                if (alert.getState() == state) {
                    stateAlerts.add(alert);
                }
            }
            return stateAlerts;
        }
    }

    private void sendUpdateStateMessage() {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // Includes every key in orderMap, including orders the reply listed with no
                // alerts, so each selected alert is applied to all of the dialog's orders.
                Set<String> orderIds = orderMap.keySet();
                OEMessage includeMessage = OEMessageFactory.createOEMessage(49178);
                // Field 9 carries the user ID, as in the request built by sendRequest.
                includeMessage.setString(9, OEServerConnection.getOEUserID());
                boolean hasOnAlerts = false;

                List<AlertState> onAlerts = tableModel.getAlertsByState(Boolean.TRUE);
                for (AlertState alertState : onAlerts) {
                    hasOnAlerts = true;
                    // Each 49211 field lists an alert ID followed by every order ID, so alert A7
                    // with orders O1 and O2 gives "A7,O1,O2" (order IDs follow the HashMap's
                    // iteration order).
                    String buffer = alertState.getAlert().getId();
                    for (String orderId : orderIds) {
                        buffer = buffer + "," + orderId;
                    }
                    if (buffer != null && !buffer.isEmpty()) {
                        includeMessage.addField(new OEFieldString(49211, buffer.toString()));
                    }
                }

                OEMessage excludeMessage = OEMessageFactory.createOEMessage(49179);
                excludeMessage.setString(9, OEServerConnection.getOEUserID());
                boolean hasOffAlerts = false;

                List<AlertState> offAlerts = tableModel.getAlertsByState(Boolean.FALSE);
                for (AlertState alertState : offAlerts) {
                    boolean isFromServer = alertState.isFromServer();
                    // Only alerts the server reported need removing; an unchecked alert that was
                    // never on any order is left out of the 49179 message.
                    if (isFromServer) {
                        hasOffAlerts = true;
                        String buffer = alertState.getAlert().getId();
                        for (String orderId : orderIds) {
                            buffer = buffer + "," + orderId;
                        }
                        if (buffer != null && !buffer.isEmpty()) {
                            excludeMessage.addField(new OEFieldString(49211, buffer
                                    .toString()));
                        }
                    }
                }
                // Each message is sent only if at least one 49211 field was added, so an empty
                // include or exclude request is never sent.
                if (hasOnAlerts) {
                    OEServerConnection.sendMessage(includeMessage, 1028);
                }
                if (hasOffAlerts) {
                    OEServerConnection.sendMessage(excludeMessage, 1028);
                }

            }
        };
        Thread updateStateThread = new Thread(runnable);
        updateStateThread.start();
    }

    /**
     * Sends a request to the server for all alerts for the given list of orders
     */
    private void sendRequest(List<String> orderIdList) {
        String oeUserId = OEServerConnection.getOEUserID();

        OEMessage message = OEMessageFactory.createOEMessage(49166);
        message.addField(new OEFieldString(9, oeUserId));
        // Adds one field 253 per order, so a request for three orders carries three 253 fields
        // after the user ID.
        for (String orderId : orderIdList) {
            message.addField(new OEFieldString(253, orderId));
        }
        // Prints the outgoing message to standard output before it is sent.
        System.out.println(message.toString(2));
        OEServerConnection.sendMessage(message, 1028);
    }

    private void processData() {
        Set<String> alertsOnSomeOrders = new HashSet<>();
        List<String> alertsAppearingOnAllOrders = null;

        Collection<List<String>> alertIdListsByOrderId = orderMap.values();
        for (List<String> alertIdList : alertIdListsByOrderId) {
            if (alertIdList == null) {
                alertIdList = new ArrayList<>();
            }
            if (alertIdList != null) {
                for (String alertId : alertIdList) {
                    alertsOnSomeOrders.add(alertId);
                }

                // The first non-null list seeds the intersection, and each later one narrows it
                // with retainAll. Orders the reply never named still map to null; they have no
                // alerts, so they count as empty lists and narrow it to nothing. Then nothing is
                // treated as on every order.
                if (alertsAppearingOnAllOrders == null) {
                    alertsAppearingOnAllOrders = new ArrayList<>();
                    alertsAppearingOnAllOrders.addAll(alertIdList);
                } else {
                    alertsAppearingOnAllOrders.retainAll(alertIdList);
                }
            }
        }

        // alertsAppearingOnAllOrders stays null only when orderMap has no entries; in every other
        // case the first list seeds it.
        if (alertsAppearingOnAllOrders != null) {
            // Alerts common to every order are removed from the "some" set, so each alert is
            // listed once. With O1 holding [A,B] and O2 holding [B,C], B becomes a checked row and
            // A and C become mixed rows.
            alertsOnSomeOrders.removeAll(alertsAppearingOnAllOrders);
        }

        if (alertsAppearingOnAllOrders != null) {
            for (String alertId : alertsAppearingOnAllOrders) {
                Alert alert = AlertCollection.instance().getAlertById(alertId);
                tableModel.addAlertState(new AlertState(alert, Boolean.TRUE, Boolean.TRUE));
            }
        }

        for (String alertId : alertsOnSomeOrders) {
            Alert alert = AlertCollection.instance().getAlertById(alertId);
            tableModel.addAlertState(new AlertState(alert, null, Boolean.TRUE));
        }

        // Adds every other alert of alert-on type 2 as an unchecked row marked as not from the
        // server; CustomRowFilter hides these rows unless Show All is selected.
        List<Alert> orderAlerts = AlertCollection.instance().getAlertsByAlertOnType(2);
        for (Alert alert : orderAlerts) {
            if ((alertsAppearingOnAllOrders != null && alertsAppearingOnAllOrders.contains(alert.getId()))
                    || alertsOnSomeOrders.contains(alert.getId())) {
                continue;
            }
            tableModel.addAlertState(new AlertState(alert, Boolean.FALSE, Boolean.FALSE));
        }

        tableModel.fireTableDataChanged();
    }

    /**
     * get the alerts that are active per the server and set them appropriately.
     */
    private void parseAlertsForOrderMessage(OEMessage message, AlertServerError error) {
        // Only a non-zero error ID counts as a failure; the error is posted as a "ServerMessage"
        // event and no rows are built.
        if (error != null && error.getId() != 0) {
            ServerMessageEvent event = new ServerMessageEvent(this, 8,
                    1028, 20, error.getMessage());
            EventRegistry.postEvent("ServerMessage", event);
        } else {
            boolean hasAlerts = false;
            // Each 49210 field holds an order ID and then its alert IDs, so "O1,A,B" maps O1 to
            // [A,B]. An entry with no comma-separated alert IDs is skipped.
            List<OEField> activeList = message.findFieldsList(49210);
            if (activeList != null && activeList.size() > 0) {
                for (OEField field : activeList) {
                    String data = field.getDataAsString();
                    String[] parts = data.split(",");
                    String orderId = null;
                    if (parts.length > 1) {
                        orderId = parts[0];
                        if (orderId != null) {
                            List<String> alertList = orderMap.get(orderId);
                            // An order not yet in the map gets a new list and is added as a key,
                            // and it then also receives the update messages.
                            if (alertList == null) {
                                alertList = new ArrayList<>();
                                orderMap.put(orderId, alertList);
                            }
                            for (int i = 1; i < parts.length; i++) {
                                hasAlerts = true;
                                String alertId = parts[i];
                                alertList.add(alertId);
                            }
                        }
                    }
                }
            }

            // processData still runs when no alerts are found, so the unchecked order alerts
            // remain listed.
            if (!hasAlerts) {
                messageLbl.setText("No active alerts");
            }

            processData();
        }
    }

    private void parseAlertInclusionMessage(OEMessage message, AlertServerError error) {
        // Unlike parseAlertsForOrderMessage, any non-null error is posted here, whatever its ID.
        if (error != null) {
            ServerMessageEvent event = new ServerMessageEvent(this, 8,
                    1028, 20, error.getMessage());
            EventRegistry.postEvent("ServerMessage", event);
        }
    }

    @Override
    public void handleMessage(OEMessageReceivedEvent event) {
        OEMessage message = event.getMessage();
        // A reply without field 49184 is treated as error code 0, meaning success.
        OEFieldLong errorField = message.getLong(49184);

        int error = (errorField != null ? errorField.getInteger() : 0);
        AlertServerError errorMsg = null;

        if (error != 0) {
            String details = OEServerMessageFormatter.formatMessage(message, 45);
            errorMsg = new AlertServerError(error, details);
            StringOut.println("Alert Server: " + errorMsg.toString());
        }

        final int type = message.getID();

        // Only the reply to request 49166 is handled; the dialog ignores every other message type
        // that reaches the listener.
        switch (type) {
        case 49166:
            // Cancelled on the receiving thread before the UI work is queued, so the timeout
            // warning cannot fire once a reply has arrived.
            if (timeOutTask != null) {
                timeOutTask.cancel();
            }
            final AlertServerError fErrorMsg = errorMsg;
            // Parsing touches the table model and labels, so it is run on the Swing event thread
            // rather than on the thread that delivered the message.
            SwingUtilities.invokeLater(() -> {
                hideProgressBar();
                parseAlertsForOrderMessage(message, fErrorMsg);
            });
            break;
        default:
            break;
        }
    }

    private void hideProgressBar() {
        // The null check covers a call made before getButtonPanel has created the bar.
        if (progressBar != null) {
            progressBar.setIndeterminate(false);
            progressBar.setVisible(false);
        }
    }

    private class TimeOutTask extends TimerTask {

        @Override
        public void run() {
            // TimerTask runs on the timer's own thread, so hiding the bar and showing the warning
            // are handed to the Swing event thread.
            SwingUtilities.invokeLater(() -> {
                hideProgressBar();
                JOptionPane.showMessageDialog(AlertsOnOrderDialog.this, "<html>Timed out waiting for a response<br>"
                        + "from the alert server.</html>", "No Response", JOptionPane.WARNING_MESSAGE);
                System.out.println("timed out waiting for a response from the alert server");
            });
        }
    }
}
