/*
 * Wraps a TickerDebugView in a scroll pane above a row of three buttons, stacked vertically. Close
 * hides this panel; the other two buttons forward to the view, which refreshes its device memory
 * lines or passes the image-type change on to its property manager.
 */
package com.rentazo.fa.view.scrollticker.debug;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class TickerDebugPanel extends JPanel {
    JPanel buttonPanel;
    JScrollPane tickerDebugScrollPane;
    JButton close;
    JButton refreshVideoMemory;
    JButton cycleImageType;
    TickerDebugView debugView;

    /**
     * Only sets double buffering; the public constructor must assign debugView before building
     * components.
     */
    private TickerDebugPanel(boolean isDoubleBuffered) {
        super(isDoubleBuffered);
    }

    public TickerDebugPanel(boolean isDoubleBuffered, TickerDebugView debugView) {
        this(isDoubleBuffered);
        this.debugView = debugView;
        // Runs after debugView is set because the scroll pane wraps it and the button actions call
        // it.
        this.initComponents();
    }

    public void initComponents() {
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        close = new JButton("Close");
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Hides the panel only; the view and its listener role are untouched.
                TickerDebugPanel.this.setVisible(false);
            }
        });

        refreshVideoMemory = new JButton("Refresh Video Memory");
        refreshVideoMemory.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                TickerDebugPanel.this.debugView.refreshVideoMemory();
            }
        });

        cycleImageType = new JButton("Cycle Image Type");
        cycleImageType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                TickerDebugPanel.this.debugView.cycleImageType();
            }
        });

        buttonPanel.add(close);
        buttonPanel.add(refreshVideoMemory);
        buttonPanel.add(cycleImageType);

        tickerDebugScrollPane = new JScrollPane(debugView);
        // Fixed viewport of 320 by 200; the view's preferred height grows with the number of
        // devices, so scroll bars appear as needed.
        tickerDebugScrollPane.setPreferredSize(new Dimension(320, 200));
        tickerDebugScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        tickerDebugScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        this.add(tickerDebugScrollPane);
        this.add(buttonPanel);
    }

}
