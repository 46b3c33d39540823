package com.rentazo.fa.view;

import com.rentazo.fa.view.logon.NeoLogonFrame;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

/**
 * The start-up progress in the logon window: a running bar and the latest status from
 * NProgressMgrWorker. When start-up ends the bar stops and the logon window is hidden.
 */
public class NProgressMgr extends JPanel implements NProgressMgrWorker.ProgressDisplay {

    private final NeoLogonFrame logonFrame;
    private final JProgressBar bar = new JProgressBar();
    private final JLabel statusLabel = new JLabel("", SwingConstants.CENTER);

    public NProgressMgr(NeoLogonFrame logonFrame) {
        super(new BorderLayout(0, 6));
        this.logonFrame = logonFrame;
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        bar.setIndeterminate(false);
        add(bar, BorderLayout.NORTH);
        add(statusLabel, BorderLayout.CENTER);
    }

    /**
     * Starts the bar and follows the worker's status until start-up ends.
     */
    public void showProgress() {
        bar.setIndeterminate(true);
        NProgressMgrWorker.getInstance().addDisplay(this);
    }

    @Override
    public void statusChanged(String status) {
        String html = status.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>");
        statusLabel.setText("<html><center>" + html + "</center></html>");
    }

    @Override
    public void progressEnded() {
        bar.setIndeterminate(false);
        bar.setValue(bar.getMaximum());
        if (logonFrame != null) {
            logonFrame.setVisible(false);
        }
    }
}
