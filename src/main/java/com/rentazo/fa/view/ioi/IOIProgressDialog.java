/*
 * Non-modal dialog that reports progress while IOI messages are being received, driven by the
 * IOIStatusListener callbacks. refreshBegin sets the bar's maximum and the total label, centres
 * the dialog over the owner component and shows it if hidden. refreshUpdate then moves the bar and
 * the received count. Both wrap their work in InvokeSwing objects carrying the integer argument,
 * which run reads back through getData. The owner component supplies only the font and the
 * position, since the dialog is created without a parent window.
 */
package com.rentazo.fa.view.ioi;

import com.rentazo.fa.view.InvokeSwing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class IOIProgressDialog extends JDialog implements IOIStatusListener {

    private static final String PROGRESS_TITLE = "IOI Refresh Progress";
    private static final String RECEIVED_TITLE = "Received: ";
    private static final String TOTAL_TITLE = "Total: ";
    private static final String RECEIVING_TITLE = "Receiving IOI Messages...";
    private static final int WIDTH = 300;
    private static final int HEIGHT = 100;

    private final JComponent owner;
    private JProgressBar progressBar;
    private JLabel progressStatus;
    private JLabel totalStatus;

    public IOIProgressDialog(JComponent owner) {
        super();
        setTitle(PROGRESS_TITLE);
        // Non-modal so that showing it does not block the caller of setVisible while messages keep
        // arriving.
        setModal(false);
        this.owner = owner;
        initComponents();
    }

    private void initComponents() {
        setFont(owner.getFont());

        setLayout(new BorderLayout(4, 0));

        progressBar = new JProgressBar(SwingConstants.HORIZONTAL);
        JPanel mainPanel = new JPanel(new BorderLayout());
        JPanel titlePanel = new JPanel();
        titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.X_AXIS));
        titlePanel.add(new JLabel(RECEIVING_TITLE));
        JPanel northPanel = new JPanel();
        northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.Y_AXIS));
        northPanel.add(Box.createVerticalStrut(5));
        northPanel.add(titlePanel);
        northPanel.add(Box.createVerticalStrut(5));
        mainPanel.add(northPanel, BorderLayout.NORTH);
        mainPanel.add(progressBar, BorderLayout.CENTER);
        progressStatus = new JLabel("0");
        totalStatus = new JLabel("0");
        JPanel statusPanel = new JPanel();
        statusPanel.setLayout(new BoxLayout(statusPanel, BoxLayout.X_AXIS));
        statusPanel.add(new JLabel(RECEIVED_TITLE));
        statusPanel.add(progressStatus);
        statusPanel.add(Box.createHorizontalStrut(10));
        statusPanel.add(new JLabel(TOTAL_TITLE));
        statusPanel.add(totalStatus);
        JPanel southPanel = new JPanel();
        southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.Y_AXIS));
        southPanel.add(Box.createVerticalStrut(5));
        southPanel.add(statusPanel);
        southPanel.add(Box.createVerticalStrut(5));
        mainPanel.add(southPanel, BorderLayout.SOUTH);
        add(mainPanel, BorderLayout.CENTER);
        // The fixed 300 by 100 size must be set here, because calculateLocation uses getWidth and
        // getHeight to centre the dialog.
        setSize(new Dimension(WIDTH, HEIGHT));
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
    }

    @Override
    public void refreshBegin(final int totalRefreshSize) {
        new InvokeSwing<Integer>(totalRefreshSize) {
            @Override
            public void run() {
                // Repositions on every refreshBegin, so the dialog follows the owner if it has
                // moved since the last refresh.
                calculateLocation();
                int totalRefreshSize = getData();
                progressBar.setMaximum(totalRefreshSize);
                totalStatus.setText(String.valueOf(totalRefreshSize));
                // Only made visible and raised when hidden, so repeated refreshBegin calls while
                // shown just update the maximum and total.
                if (! isVisible()) {
                    setVisible(true);
                    toFront();
                }
            }
        }.invoke();
    }

    @Override
    public void refreshEnd() {

    }

    @Override
    public void refreshUpdate(final int progress) {
        new InvokeSwing<Integer>(progress) {
            @Override
            public void run() {
                int progress = getData();
                // The bar's model clamps values outside zero to the maximum set in refreshBegin,
                // while the label shows the raw count.
                progressBar.setValue(progress);
                progressStatus.setText(String.valueOf(progress));
            }
        }.invoke();
    }

    public synchronized void calculateLocation() {
        Rectangle sourceRect = owner.getBounds();
        // Example: an owner 800 wide and 600 high with the 300 by 100 dialog gives (250, 250) in
        // owner coordinates, which convertPointToScreen turns into the screen position of the
        // dialog's top-left corner.
        Point center = new Point(sourceRect.width / 2 - getWidth() / 2, sourceRect.height / 2 - getHeight() / 2);
        SwingUtilities.convertPointToScreen(center, owner);
        setLocation(center);
    }
}
