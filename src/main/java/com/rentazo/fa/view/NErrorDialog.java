/*
 * Builds the whole dialog in its constructor: a bordered panel with the message label on top, an
 * optional read-only HTML pane in the middle and the buttons at the bottom right. It then applies
 * the dialog font, packs, and centres on the owner. Because the dialog is application modal,
 * showing it blocks the caller until a button or the close box disposes it, after which
 * wasBackButton can be read.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

/**
 * Modal dialog that reports a problem: an icon for its level, the message and, when there are
 * any, the details (HTML) in a scrolling pane. It closes with OK or, when offered, with Back,
 * which the caller reads from wasBackButton.
 */
public class NErrorDialog extends JDialog {

    private static final String OK = "OK";
    private static final String BACK = "Back";

    /**
     * Set only by the Back button; closing with OK or the close box leaves it false.
     */
    private boolean backButton = false;

    public NErrorDialog(Window owner, String title, String message, String details, Level level) {
        // This form offers no Back button.
        this(owner, title, message, details, level, false);
    }

    public NErrorDialog(Window owner, String title, String message, String details, Level level, boolean includeBackButton) {
        super(owner, title, ModalityType.APPLICATION_MODAL);
        // Disposing on close lets the close box end the modal wait just as OK does.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        JPanel content = new JPanel(new BorderLayout(10, 10));
        content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        JLabel messageLabel = new JLabel(message, iconFor(level), JLabel.LEADING);
        messageLabel.setIconTextGap(12);
        content.add(messageLabel, BorderLayout.NORTH);

        // Null, empty or blank details add no pane, and the dialog packs to the message and
        // buttons alone.
        if (details != null && !details.trim().isEmpty()) {
            JEditorPane detailsPane = new JEditorPane("text/html", details);
            detailsPane.setEditable(false);
            // Moving the caret to the start makes the scroll pane open at the top of the details.
            detailsPane.setCaretPosition(0);
            JScrollPane scroll = new JScrollPane(detailsPane);
            // A fixed preferred size keeps long details from growing the dialog; they scroll
            // instead.
            scroll.setPreferredSize(new Dimension(450, 200));
            content.add(scroll, BorderLayout.CENTER);
        }

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));
        if (includeBackButton) {
            JButton back = new JButton(BACK);
            back.addActionListener(e -> {
                backButton = true;
                dispose();
            });
            buttons.add(back);
        }
        JButton ok = new JButton(OK);
        ok.addActionListener(e -> dispose());
        buttons.add(ok);
        content.add(buttons, BorderLayout.SOUTH);
        // Enter presses OK.
        getRootPane().setDefaultButton(ok);

        setContentPane(content);
        // The font is applied before pack so that sizes are measured in the dialog font.
        View.changeFontStatic(this, LAFSettings.getDialogFont());
        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * True when the dialog was closed with Back.
     */
    public boolean wasBackButton() {
        return backButton;
    }

    private static Icon iconFor(Level level) {
        // Levels compare by intValue: SEVERE (1000) and above get the error icon, WARNING (900) up
        // to SEVERE the warning icon, and anything lower or a null level the information icon,
        // e.g. INFO (800).
        if (level != null && level.intValue() >= Level.SEVERE.intValue()) {
            return UIManager.getIcon("OptionPane.errorIcon");
        }
        if (level != null && level.intValue() >= Level.WARNING.intValue()) {
            return UIManager.getIcon("OptionPane.warningIcon");
        }
        return UIManager.getIcon("OptionPane.informationIcon");
    }
}
