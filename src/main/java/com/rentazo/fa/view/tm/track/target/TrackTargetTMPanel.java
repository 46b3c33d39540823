/*
 * Tracks one target against the order server. createAndSendRequestMessage sends a request whose
 * type field carries a fixed request id. handleLogMessage later receives server messages, keeps
 * only those that echo that id through allowMessage, and hands them to the table model on the
 * Swing event thread. Rows from message 36896 are first completed from the tracked message and the
 * symbol data held by the base panel. The model and table are assigned before init() is called.
 */
package com.rentazo.fa.view.tm.track.target;

import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;
import com.rentazo.fa.view.tm.track.AbstractTrackTMPanel;

import javax.swing.SwingUtilities;

/**
 * Tracking implementation for targets.
 *
 */
public class TrackTargetTMPanel extends AbstractTrackTMPanel {

    /**
     * Constructor for the target tracking panel.
     *
     * @param parentTable table the tracked target comes from
     */
    public TrackTargetTMPanel(TreeTMTable parentTable) {
        super(parentTable);

        tableModel = new TrackTargetTableModel();
        trackTable = new TrackTargetTable(tableModel);
        init();
    }

    /**
     * Track Request ID constant
     */
    private static final int TRACK_TARGET_REQUEST_ID = 987345;

    /**
     * Create and send the track request message for the given target.
     */
    @Override
    public void createAndSendRequestMessage(TargetCalculatorProvider target) {
        OEMessage orderMessage = OEMessageFactory.createOEMessage();
        // Field 15 carries the request id as the message type, and allowMessage matches replies on
        // it.
        OEFieldLong typeRefID = new OEFieldLong(15, TRACK_TARGET_REQUEST_ID);
        orderMessage.setType(typeRefID);
        orderMessage.replaceField(OESettingsData.getIDNum());
        orderMessage.replaceField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
        orderMessage.addField(new OEFieldBoolean(36913, true));
        // getTargetId() must be non-null, or longValue() throws before anything is sent.
        orderMessage.addField(new OEFieldLong(36903, target.getTargetId().longValue()));

        // Any exception from getAccount() or getAccountNumber() is caught, including one from a
        // null account, so a missing account never stops the request.
        try {
            orderMessage.addField(new OEFieldLong(60, target.getAccount().getAccountNumber()));
        } catch (Exception e) {
            // the request is sent without the account field
        }

        OEServerConnection.sendMessage(orderMessage);
    }

    /**
     * Actual work of handling a log message is done here.
     */
    @Override
    public void handleLogMessage(OEMessage message) {
        // The adaptor is built on the calling thread and captured by the lambdas below, so the
        // event thread later writes this same wrapper.
        MessageTableRowAdaptor rowAdaptor = new MessageTableRowAdaptor(message);
        // Messages 47, 491 and 55 reach the model unchanged, and 36896 is completed first; any
        // other id is ignored. TrackTargetTableModel.writeMessage has no case for 491, so that
        // message changes nothing there.
        switch (message.getID()) {
            case 47:
            case 491:
                if (!allowMessage(message)) {
                    break;
                }
                // The write is deferred to the event dispatch thread. The null check skips the
                // write if the model is null by the time the task runs.
                SwingUtilities.invokeLater(() -> {
                    if (tableModel != null) tableModel.writeMessage(rowAdaptor);
                });
                break;
            case 55:
                if (!allowMessage(message)) {
                    break;
                }
                SwingUtilities.invokeLater(() -> {
                    if (tableModel != null) tableModel.writeMessage(rowAdaptor);
                });
                break;
            case 36896:
                if (!allowMessage(message)) {
                    break;
                }
                SwingUtilities.invokeLater(() -> {
                    // Without a tracked message the row cannot be completed, so the reply is
                    // dropped.
                    if (trackMessage == null) {
                        return;
                    }
                    if (trackMessage != null) {
                        // Field 681 from the tracked message replaces the one in the row and in
                        // the original message. Field 684 is appended to the row's message, and
                        // the sub-account display field is added before the row is written.
                        rowAdaptor.replaceField(trackMessage.findField(681));
                        rowAdaptor.getOrderMessage().addField(trackMessage.findField(684));
                        rowAdaptor.setSymbolData(symbolData);
                        message.replaceField(trackMessage.findField(681));
                        OESubAccountsData.addSubAccountDisplayField(message);
                        tableModel.writeMessage(rowAdaptor);
                    }
                });
                break;
        }
    }

    /**
     * Check if id field has same value used to track.
     *
     * @param message
     * @return true/false
     */
    @Override
    protected boolean allowMessage(OEMessage message) {
        // Only an OEFieldLong type whose integer value equals the request id passes. A type field
        // of any other class, or null, gives false, because instanceof is false for null.
        int refID = -1;
        OEField field = message.getType();
        if (field instanceof OEFieldLong) {
            refID = ((OEFieldLong) field).getInteger();
            if (refID == TRACK_TARGET_REQUEST_ID) {
                return true;
            }
        }
        return false;
    }

}
