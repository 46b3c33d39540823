/*
 * Shows a modeless, resizable dialog with a five-tab panel of wheel tool views above a Close
 * button. Hiding the dialog, from the Close button or from the window's close control under
 * HIDE_ON_CLOSE, goes through the overridden setVisible, which queues dispose on the event thread.
 * A one-shot atomic flag lets the dispose work run only once. After closing, the instance is
 * spent, and isDisposed lets callers detect that.
 */
package com.rentazo.fa.view.wheel;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class WheelToolsDialog extends JDialog implements ActionListener {
    private JButton closeButton = new JButton("Close");
    private WheelTestPanel testPanel = new WheelTestPanel();
    /**
     * Flips from false to true on the first dispose; later dispose calls see true and skip the
     * cleanup.
     */
    private AtomicBoolean disposed = new AtomicBoolean(false); //window dispose atomic flag to prevent process locking, double processing

    public WheelToolsDialog(Window parent) {
        super(parent, "Wheel Tools Panel", ModalityType.MODELESS);
        setResizable(true);
        closeButton.setOpaque(false);
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

        // One growing column; row 1 grows with the tab panel, and row 2 keeps the button bar at
        // its preferred height.
        JPanel mainPanel = new JPanel(new FormLayout("fill:default:grow", "fill:default:grow, default"));

        // The 90/10 grow weights split spare width unevenly around the button, so it sits toward
        // the right edge.
        FormLayout buttonLayout = new FormLayout("5px:grow(90), default, 5px:grow(10)", "3dlu, default, 3dlu");
        JPanel buttonPanel = new LAFButtonbarPanel(buttonLayout);
        CellConstraints cell = new CellConstraints();

        buttonPanel.add(closeButton, cell.xy(2, 2));
        mainPanel.add(testPanel, cell.xy(1, 1));
        mainPanel.add(buttonPanel, cell.xy(1, 2));

        getContentPane().add(mainPanel);

        closeButton.addActionListener(this);

        //assure correct font for themes
        View.changeFontStatic(mainPanel, LAFSettings.getThemeFont());
        // Packing first gives the preferred size, which is then only raised to the minimums. A
        // packed 640 by 820 would keep its height and take minW as its width.
        pack();
        Dimension dim = getSize();

        int minW = ScaleUtil.deriveSize(900);
        int minH = ScaleUtil.deriveSize(700);

        if (dim.width < minW) {
            dim.width = minW;
        }
        if (dim.height < minH) {
            dim.height = minH;
        }
        setSize(dim);
        setLocationRelativeTo(parent);
    }


    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);

        if (!visible) {
            // Deferred so the hide finishes first. The window's close control also ends up here,
            // because HIDE_ON_CLOSE hides through setVisible(false).
            SwingUtilities.invokeLater(WheelToolsDialog.this::dispose); //final resource release
        }
    }


    public boolean isDisposed() {
        return disposed.get();
    }


    @Override
    public void dispose() {
        //one shot guard to prevent locking and double processing
        if (disposed.compareAndSet(false, true)) {
            closeButton.removeActionListener(this);
            super.dispose();
        }
    }


    @Override
    public final void actionPerformed(ActionEvent e) {
        Object src = e.getSource();

        if (src == closeButton) {
            setVisible(false);
        }
    }


    private class WheelTestPanel extends JPanel {
        WheelToolsPanelStatistics statsPanel = new WheelToolsPanelStatistics();
        WheelToolsPanelRoundRobin roundRobinPanel = new WheelToolsPanelRoundRobin();
        WheelToolsPanelCompanyList companyListPanel = new WheelToolsPanelCompanyList();
        WheelToolsPanelArchiveManager archiveManagerPanel = new WheelToolsPanelArchiveManager();
        WheelToolsPanelDestinations destTestPanel = new WheelToolsPanelDestinations();

        WheelTestPanel() {
            NTabbedPane tabbedPane = new NTabbedPane();
            tabbedPane.addTab("Wheel Statistics [Hazelcast]", statsPanel);
            tabbedPane.addTab("Round Robin Orders [Hazelcast]", roundRobinPanel);
            tabbedPane.addTab("Company Wheels List", companyListPanel);
            tabbedPane.addTab("Archived Wheel Viewer", archiveManagerPanel);
            tabbedPane.addTab("Destinations Viewer", destTestPanel);

            setLayout(new BorderLayout());
            add(tabbedPane);
            // Zero-based, so index 3 opens the fourth tab, the archived wheel viewer.
            tabbedPane.setSelectedIndex(3); //select archive manager tab
            setBorder(ViewDefaults.getTabbedPaneInsetsBorder());
            View.changeFontStatic(this, LAFSettings.getThemeFont());
        }
    }
}
