package com.rentazo.connection.debug;

import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * A window that shows the packets one direction of a connection carries, while the connection
 * debugging switch is on. With logging on, each line also goes to the log.
 */
public class DebugFrame extends JFrame {

    /** Older lines are dropped past this many characters. */
    private static final int MAX_TEXT = 200000;

    private final JTextArea textArea = new JTextArea(30, 100);
    private final boolean logging;

    public DebugFrame(String title, boolean logging) {
        super(title);
        this.logging = logging;
        textArea.setEditable(false);
        textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        getContentPane().add(new JScrollPane(textArea), BorderLayout.CENTER);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setVisible(true);
    }

    /**
     * Adds a line; safe to call from any thread.
     */
    public void println(String line) {
        if (logging) {
            StringOut.println("CONNECTION_DEBUG", getTitle() + ": " + line);
        }
        SwingUtilities.invokeLater(() -> {
            textArea.append(line);
            textArea.append("\n");
            int excess = textArea.getDocument().getLength() - MAX_TEXT;
            if (excess > 0) {
                textArea.replaceRange("", 0, excess);
            }
            textArea.setCaretPosition(textArea.getDocument().getLength());
        });
    }
}
