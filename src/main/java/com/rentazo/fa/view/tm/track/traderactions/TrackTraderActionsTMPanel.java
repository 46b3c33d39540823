package com.rentazo.fa.view.tm.track.traderactions;

import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;
import com.rentazo.fa.view.tm.track.AbstractTrackTMPanel;

import javax.swing.SwingUtilities;

/**
 * Track Trader Actions implementation for targets.
 *
 */
public class TrackTraderActionsTMPanel extends AbstractTrackTMPanel {

    /**
     * Range of client query ids to use.
     */

    public static final int TRADER_ACTION_ID_START = 2122186752;
    /**
     * Query ids climb by one per request. The counter restarts from TRADER_ACTION_ID_START once it
     * has reached TRADER_ACTION_ID_END.
     */
    public static final int TRADER_ACTION_ID_END = 2122190848;

    /**
     * Id of the latest request. Only replies carrying this id pass allowMessage.
     */
    int idCurrent = 0;

    /**
     * Constructor for the trader actions tracking panel.
     *
     * @param parentTable table the tracked target comes from
     */
    public TrackTraderActionsTMPanel(TreeTMTable parentTable) {
        super(parentTable);

        tableModel = new TrackTraderActionsTableModel();
        trackTable = new TrackTraderActionsTable(tableModel);
        idCurrent = TRADER_ACTION_ID_START;
        init();
    }

    /**
     * Get the next id for a query.
     *
     * @return int
     */
    private int nextClientQueryId() {

        // Example: with idCurrent at TRADER_ACTION_ID_START, the first call returns 2122186753.
        if (idCurrent >= TRADER_ACTION_ID_END) {
            idCurrent = TRADER_ACTION_ID_START;
        }

        return ++idCurrent;
    }

    @Override
    public void createAndSendRequestMessage(TargetCalculatorProvider calculator) {
        OEMessage orderMessage = OEMessageFactory.createOEMessage();
        // Each request takes a new id, so once it is sent, replies to earlier requests no longer
        // pass allowMessage.
        int clientQueryID = nextClientQueryId();
        OEFieldLong typeRefID = new OEFieldLong(38151, clientQueryID);
        orderMessage.setType(typeRefID);
        orderMessage.replaceField(new OEFieldLong(51, OEServerConnection.getConnectionID()));

        orderMessage.addField(new OEFieldLong(36903, calculator.getTargetId().longValue()));
        OEServerConnection.sendMessage(orderMessage, 1042);
    }

    /**
     * Check if id field has same value used to track.
     *
     * @param message
     * @return true/false
     */
    @Override
    protected boolean allowMessage(OEMessage message) {
        int queryID = -1;
        OEField field = message.getType();
        if (field instanceof OEFieldLong) {
            queryID = ((OEFieldLong) field).getInteger();
        }
        // A missing type or a type that is not an OEFieldLong leaves queryID at -1, which never
        // matches an id in the range.
        return (queryID == idCurrent);
    }

    /**
     * Actual work of handling a log message is done here.
     */
    @Override
    public void handleLogMessage(OEMessage message) {
        MessageTableRowAdaptor rowAdaptor = new MessageTableRowAdaptor(message);
        switch (message.getID()) {
            // 38152 and 38153 reach the model without the query id check. Only 38154 rows are
            // filtered by allowMessage.
            case 38152:
                SwingUtilities.invokeLater(() -> {
                    if (tableModel != null) {
                        tableModel.writeMessage(rowAdaptor);
                    }
                });
                break;
            case 38153:
                SwingUtilities.invokeLater(() -> {
                    if (tableModel != null) {
                        tableModel.writeMessage(rowAdaptor);
                    }
                });
                break;
            case 38154:
                if (!allowMessage(message)) {
                    break;
                }
                // Skipped while no track message is held. Otherwise the row gets the held symbol
                // data before it is written.
                SwingUtilities.invokeLater(() -> {
                    if (trackMessage == null) {
                        return;
                    }
                    if (trackMessage != null) {
                        rowAdaptor.setSymbolData(symbolData);
                        tableModel.writeMessage(rowAdaptor);
                    }
                });
                break;
        }
    }

}
