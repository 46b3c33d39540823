/*
 * Shows status messages in a label with an etched border, green for normal and red for errors, cut
 * to 110 characters and first written to LogFile2. Methods without the Later suffix touch Swing
 * directly and belong on the event dispatch thread. Each Later variant posts the same call through
 * SwingUtilities.invokeLater for callers on other threads.
 */
package com.rentazo.fa.view;

import com.rentazo.settingsdata.api.LogFile2;
import com.rentazo.settingsdata.api.StatusComponent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class StatusComponentPanel extends JPanel implements StatusComponent {
    private static final int MAX_CHARS = 110;
    private final JLabel statusLabel = new JLabel();

    public StatusComponentPanel() {
        super(new BorderLayout());
        setBorder(BorderFactory.createEtchedBorder());
        add(statusLabel, BorderLayout.CENTER);
        statusLabel.setAlignmentX(LEFT_ALIGNMENT);
    }

    public void addEast(Component comp) {
        add(comp, BorderLayout.EAST);
    }

    @Override
    public void setStatus(String msg) {
        setStatus(msg, false);
    }

    @Override
    public void setStatusLater(final String msg) {
        SwingUtilities.invokeLater(() -> {
            setStatus(msg, false);
        });
    }

    @Override
    public void setStatus(String text, boolean error) {
        // Null text is logged and ignored, leaving the label unchanged.
        if (text == null) {
            LogFile2.println("null text passed");
            return;
        }

        LogFile2.println(text);

        View.changeFontStaticSS(statusLabel);

        Color color = error ? Color.RED : Color.GREEN;
        statusLabel.setForeground(color);

        // Example: a 150-character message shows only its first 110 characters.
        if (text.length() > MAX_CHARS) {
            statusLabel.setText(text.substring(0, MAX_CHARS));
        } else {
            statusLabel.setText(text);
        }

        statusLabel.revalidate();
    }

    @Override
    public void setStatusLater(final String text, final boolean error) {
        SwingUtilities.invokeLater(() -> {
            setStatus(text, error);
        });
    }

    @Override
    public void clearStatus() {
        // A space instead of empty text keeps the label holding one line of text height.
        setStatus(" ", false);
    }

    @Override
    public void clearStatusLater() {
        SwingUtilities.invokeLater(this::clearStatus);
    }
}
