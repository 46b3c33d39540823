/*
 * Dialog that shows a caller-supplied list of invalid targets and lets the user choose between
 * going on with the valid targets only and cancelling. The constructor builds the layout, wires
 * both buttons to this dialog and shows it as its last step. The caller reads the choice
 * afterwards through isConfirm, which stays false unless the OK button fired.
 */
package com.rentazo.fa.view.oe.consolidator;

import com.rentazo.fa.view.NDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class CBExecutionErrorDialog extends NDialog implements ActionListener {

    /** Determine if users confirm the action or not */
    protected boolean confirm = false;

    /**
     * JButton uses its label as its default action command, and actionPerformed matches the
     * command against these strings, so changing a label changes the match too.
     */
    public static final String OK_STRING = "Execute Valid Targets Only";
    public static final String CANCEL_STRING = "Cancel";
    public static final String TITLE = "Invalid Target Error";

    private JButton okButton = new JButton(OK_STRING);
    private JButton cancelButton = new JButton(CANCEL_STRING);

    public CBExecutionErrorDialog(Container parent, final String errorMessage) {

        super(parent, TITLE, true);

        JPanel mainPanel = new JPanel(new BorderLayout());

        JLabel label = new JLabel("The selection includes the following invalid target(s):");
        label.setPreferredSize(new Dimension(300, 30));

        // The error text is shown verbatim in a scrollable area, so long lists of targets remain
        // readable.
        JTextArea textArea = new JTextArea(errorMessage);
        JScrollPane scrollPane = new JScrollPane(textArea);

        mainPanel.add(label, BorderLayout.NORTH);
        mainPanel.add(scrollPane, BorderLayout.CENTER);

        List<JButton> buttonList = new ArrayList<JButton>();
        buttonList.add(okButton);
        buttonList.add(cancelButton);

        JPanel buttonPanel = createButtonPanel(buttonList);

        getContentPane().add(mainPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // Both buttons report to this dialog's actionPerformed, which tells them apart by action
        // command.
        this.okButton.addActionListener(this);
        this.cancelButton.addActionListener(this);

        this.installKeyboardActions(okButton, cancelButton);

        this.setSize(new Dimension(400, 300));
        this.setDefaultLocation(parent);
        // Shown last, after size and location are set, so the dialog appears fully laid out.
        this.setVisible(true);
    }

    /**
     * Invoked when an action occurs.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        boolean disposeDialog = false;

        String actionCommand = e.getActionCommand();

        // OK sets confirm to true before disposing; Cancel disposes and leaves confirm false; any
        // other command leaves the dialog open.
        if (OK_STRING.equals(actionCommand)) {
            disposeDialog = true;
            setConfirm(true);
        }
        else if (CANCEL_STRING.equals(actionCommand)) {
            disposeDialog = true;
        }

        if (disposeDialog) {
            dispose();
        }
    }

    public boolean isConfirm() {
        return confirm;
    }

    protected void setConfirm(boolean confirm) {
        this.confirm = confirm;
    }

}
