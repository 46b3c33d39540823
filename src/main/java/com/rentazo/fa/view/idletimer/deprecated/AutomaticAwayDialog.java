/*
 * Shows a modal countdown dialog after a period of inactivity. It marks the system idle when the
 * user presses Set Away or when the countdown runs out; Ignore just closes it. The constructor
 * calls init, which applies an optional seconds override and defers building and showing the UI to
 * the Swing event thread, so the constructor returns before the dialog appears. A Swing Timer
 * ticks once a second, updating the label and publishing the remaining count as a bound property.
 * The dialog listens to that property and, at zero or below, fires idle and disposes. Both idle
 * paths go through fireSystemIdle, which stops the timer first.
 */
package com.rentazo.fa.view.idletimer.deprecated;

import com.rentazo.fa.idle.SystemIdleHandler;
import com.rentazo.fa.view.NDialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class AutomaticAwayDialog extends NDialog implements PropertyChangeListener {

    private static final String COUNT_PROPERTY = "count";
    private static final String SET_AWAY_STR = "Set Away";
    private static final String IGNORE_STR = "Ignore";
    private static final String TITLE = "Automatic Away";

    private JLabel countdownLabel = new JLabel("Time Remaining: ");
    private JButton cancel = new JButton(new AutomaticAwayDialog.CancelAction());
    private JButton markAway = new JButton(new AutomaticAwayDialog.SetAwayAction());
    private Timer timer;
    /**
     * Seconds remaining; the default is 60 unless the system property read in init supplies a
     * value.
     */
    private int count = 60;
    private JLabel messageLabel = null;


    public AutomaticAwayDialog(int elapsedInactiveTime) {
        super(null, TITLE, Dialog.ModalityType.APPLICATION_MODAL);
        init(elapsedInactiveTime);
    }


    private void init(final int elapsedInactiveTime) {

        // Integer.getInteger yields null when the property is absent or not an integer, leaving
        // the default.
        Integer autoOffOverride = Integer.getInteger("idle.dialog.auto.away.time.seconds");
        if (autoOffOverride != null) {
            count = autoOffOverride;
        }

        // Registered before the timer starts, so the very first tick's event is already observed.
        addPropertyChangeListener(COUNT_PROPERTY, this);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                countdownLabel.setHorizontalAlignment(SwingConstants.RIGHT);

                JPanel mainPanel = new JPanel();
                MigLayout layout = new MigLayout("", "push[]push", "push[][]push");
                mainPanel.setLayout(layout);
                mainPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

                messageLabel = new JLabel("<html>Your system has been idle for " + elapsedInactiveTime + " minutes.  Your system will<br>"
                        + "automatically be set as idle after 1 minute or you can<br> press " + "<b>" + AutomaticAwayDialog.SET_AWAY_STR + "</b>"
                        + " to set your system as idle now.  " + "Press <b>" + AutomaticAwayDialog.IGNORE_STR + "</b>" + " to stay<br>on the desk.</html>");

                mainPanel.add(messageLabel, "cell 0 0");
                mainPanel.add(countdownLabel, "cell 0 1, alignx right");
                AutomaticAwayDialog.this.setLayout(new BorderLayout());

                JPanel buttonPanel = createButtonPanel(markAway, cancel);
                add(mainPanel, BorderLayout.CENTER);
                add(buttonPanel, BorderLayout.SOUTH);
                setComponentNames();
                // The countdown starts before pack and show, so the first tick runs on the event
                // thread once this runnable yields.
                startCountdown();
                pack();
                AutomaticAwayDialog.this.setLocationRelativeTo(null);
                AutomaticAwayDialog.this.setVisible(true);
            }
        });
    }

    private void setComponentNames() {
        cancel.setName("button.cancel");
        markAway.setName("button.set.away");
    }

    private void startCountdown() {
        // An initial delay of zero means the first tick happens immediately, and each later tick
        // follows 1000 ms after.
        timer = new Timer(0, new UpdateUIActionListener());
        timer.setDelay(1000);
        timer.setInitialDelay(0);
        timer.start();
    }

    class UpdateUIActionListener implements ActionListener {

        public void actionPerformed(ActionEvent evt) {
            // Trace with count 60: the first tick shows "0:60", fires old 61 and new 60, then
            // count drops to 59. The tick that shows "0:00" fires new value 0, about 60 seconds
            // after the start.
            String message = String.format("Time Remaining 0:%02d", count);
            countdownLabel.setText(message);
            // firePropertyChange ignores equal old and new values; count+1 always differs, so
            // every tick notifies. The listener runs synchronously here, before the decrement.
            firePropertyChange(COUNT_PROPERTY, count + 1, count);
            count--;
        }

    }

    class CancelAction extends AbstractAction {

        public CancelAction() {
            putValue(Action.NAME, IGNORE_STR);
        }


        public void actionPerformed(ActionEvent e) {
            // Stopping first keeps a pending tick from reaching zero and firing idle after the
            // user chose to ignore.
            timer.stop();
            dispose();
        }
    }

    class SetAwayAction extends AbstractAction {

        public SetAwayAction() {
            putValue(Action.NAME, SET_AWAY_STR);
        }


        public void actionPerformed(ActionEvent e) {
            fireSystemIdle();
            dispose();
        }
    }

    /**
     * The isRunning guard lets both the button path and the zero-count path call this safely.
     */
    private void fireSystemIdle() {
        if (timer != null && timer.isRunning()) {
            timer.stop();
        }
        SystemIdleHandler.instance().fireSystemIdle();
    }


    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equalsIgnoreCase(COUNT_PROPERTY) && evt.getNewValue() instanceof Integer) {
            Integer value = (Integer) evt.getNewValue();
            // Using <= rather than == also catches a zero or negative override on the first tick.
            if (value <= 0) {
                fireSystemIdle();
                dispose();
            }
        }
    }

}
