/*
 * Turns pasted text into formatted output in a small Swing tool. The top area takes input, and
 * pressing Inflate passes it through FormattedFields.fromLevelOne and shows the result's string in
 * the bottom area. main opens the panel alone in a window on the event thread with the Nimbus look
 * and feel.
 */
package com.rentazo.fa.view.tm.debug;

import com.rentazo.fa.data.tm.debug.FormattedFields;
import com.rentazo.fa.view.laf.LookAndFeelUtil;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultCaret;

public class InflateOrderMessage extends JPanel implements ActionListener {
    final static String CMD_INFLATE = "cmd_inflate";
    final JTextArea source;
    final JTextArea dest;
    final JButton inflate;

    public InflateOrderMessage() {
        Font font = new Font(Font.MONOSPACED, Font.PLAIN, 12);
        source = new JTextArea();
        source.setFont(font);
        ((DefaultCaret) source.getCaret()).setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
        source.setLineWrap(true);
        JScrollPane sourcePane = new JScrollPane(source);
        dest = new JTextArea();
        dest.setFont(font);
        ((DefaultCaret) dest.getCaret()).setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
        JScrollPane destPane = new JScrollPane(dest);

        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, sourcePane, destPane);
        // Gives each pane half of any extra height when the window is resized.
        splitPane.setResizeWeight(0.5d);

        inflate = new JButton("Inflate");
        inflate.setActionCommand(CMD_INFLATE);
        inflate.addActionListener(this);
        JPanel inflatePanel = new JPanel(new BorderLayout());
        inflatePanel.add(inflate, BorderLayout.EAST);

        setLayout(new BorderLayout());
        add(splitPane, BorderLayout.CENTER);
        add(inflatePanel, BorderLayout.SOUTH);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand()
                .equals(CMD_INFLATE)) {
            // Only the Inflate command converts, and it parses the whole source text each time and
            // replaces the previous output.
            String output = FormattedFields.fromLevelOne(source.getText()).toString();
            dest.setText(output);
        }
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            LookAndFeelUtil.installLafNimbus();
            JFrame frame = new JFrame();
            // Closing the window ends the JVM, since this entry point runs the panel on its own.
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setLayout(new BorderLayout());
            InflateOrderMessage inflate = new InflateOrderMessage();
            frame.add(inflate, BorderLayout.CENTER);
            frame.setSize(1024, 768);
            frame.setVisible(true);
        });
    }
}
