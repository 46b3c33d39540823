/*
 * Registers for order entry message events as soon as the panel is built and appends each received
 * message to a read-only log, with its arrival time, ID and fields. handleMessage wraps the
 * message in an InvokeLater whose run method passes it on to append. append keeps only FX messages
 * unless "Show all messages" is checked. The listener stays registered until dispose, which the
 * dialog from showAsDialog calls when its window is closed.
 */
package com.rentazo.fa.view.oe.fx;

import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * FX test harness of the debug window: while it is open it lists the foreign exchange messages
 * that arrive on the order entry connection (quote request acks, quote replies, quote cancel acks
 * and book trade replies), each with its time, message ID and fields.
 */
public class FxMsgTest extends JPanel implements OEMessageReceivedHandler<OEMessageReceivedEvent> {
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
    private final JTextArea log = new JTextArea();
    /**
     * The filter applies only as messages arrive, so checking the box does not bring back messages
     * that were already skipped.
     */
    private final JCheckBox allMessages = new JCheckBox("Show all messages");
    private final OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;

    public FxMsgTest() {
        super(new BorderLayout());
        log.setEditable(false);
        log.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        JButton clear = new JButton("Clear");
        clear.addActionListener(e -> log.setText(""));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(allMessages);
        buttons.add(clear);
        JScrollPane scroll = new JScrollPane(log);
        scroll.setPreferredSize(new Dimension(700, 450));
        add(scroll, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        // The listener is kept in a field so that dispose can remove this same instance.
        messageListener = OEMessageReceivedListener.newListener(this, this);
        EventRegistry.addListener("OEMessageReceivedEvent", messageListener);
    }

    @Override
    public void handleMessage(OEMessageReceivedEvent event) {
        // The message travels inside the InvokeLater and is read back with getObject in run.
        new InvokeLater(event.getMessage()) {
            @Override
            public void run() {
                append((OEMessage) getObject());
            }
        }.invoke();
    }

    private void append(OEMessage msg) {
        // Skips null messages, and skips non-FX messages while the box is unchecked.
        if (msg == null || !(msg.isFx() || allMessages.isSelected())) {
            return;
        }
        // The stamp is the local time of logging, not a time carried by the message. Each entry is
        // the time, two spaces, "ID" and the ID on one line, then the fields from toString(1),
        // then a blank line.
        log.append(timeFormat.format(new Date()) + "  ID " + msg.getID() + "\n" + msg.toString(1) + "\n\n");
        // Moving the caret to the end makes the scroll pane follow the newest entry.
        log.setCaretPosition(log.getDocument().getLength());
    }

    /**
     * Stops listening to the connection.
     */
    public void dispose() {
        EventRegistry.removeListener("OEMessageReceivedEvent", messageListener);
    }

    /**
     * Opens the harness in its own window beside the given component; closing the window stops
     * the harness.
     */
    public static void showAsDialog(Component parent) {
        // A Window parent owns the dialog itself; for any other component, the window that
        // contains it is the owner.
        Window owner = parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
        final JDialog dialog = new JDialog(owner, "FX Message Test");
        final FxMsgTest harness = new FxMsgTest();
        dialog.getContentPane().add(harness);
        // With DISPOSE_ON_CLOSE, closing the window fires windowClosed, which the listener below
        // needs to unregister the harness.
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                harness.dispose();
            }
        });
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
    }
}
