/*
 * Opens a dialog for editing the monitor panel's status filter when a toolbar menu item fires this
 * action. createDialog seeds a new MonitorFilterSettings from the panel's current filter string.
 * On OK the edited string is written back to the panel. OK and Cancel both discard the settings
 * panel and dispose the dialog. The dialog is centred on the nearest top-level parent when one can
 * be found.
 */
package com.rentazo.fa.view.tm.monitor;

import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tb.NTBMenuItem;
import com.rentazo.fa.view.tm.TMViews;
import com.rentazo.fa.view.tm.TradeManagerView;
import com.rentazo.fa.view.tm.container.MonitorTMPanel;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class MonitorSettingsAction extends ViewAction
{
    private static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);

    /**
     * Read once when the class loads, so it uses whatever resource bundle is in effect at that
     * time.
     */
    private static String SETTINGS_TITLE = STRINGS.getString("tm.monitor.settings.title");

    private final MonitorTMPanel monitorPanel;

    public MonitorSettingsAction(final MonitorTMPanel monitorPanel)
    {
        this.monitorPanel = monitorPanel;
    }

    @Override
    public void actionPerformed(final ActionEvent e)
    {
        final Object source = e.getSource();
        if (!(source instanceof NTBMenuItem))
        {
            StringOut.println(getClass().getSimpleName() + " Warn: Unknown ActionEvent source " + source);
            return;
        }

        // A new dialog and settings panel are built on every click, so each opening starts from
        // the panel's current filter.
        final NDialog dialog = createDialog(monitorPanel);
        dialog.setVisible(true);
    }

    private static NDialog createDialog(final MonitorTMPanel monitorPanel)
    {
        final View container = TMViews.getParentView(monitorPanel.getSplitPane());
        final NDialog dialog = new NDialog(container, SETTINGS_TITLE, true);
        final MonitorFilterSettings filterSettings = new MonitorFilterSettings();
        filterSettings.setLayoutFilter(monitorPanel.getStatusFilter());
        final JPanel filterComponent = filterSettings.getComponent();

        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.getContentPane().setLayout(new BorderLayout());
        dialog.getContentPane().add(filterComponent, BorderLayout.CENTER);
        // The pack call below recomputes this size once the button panel has been added.
        dialog.setSize(filterComponent.getPreferredSize());
        dialog.setLocationByPlatform(true);
        dialog.setAlwaysOnTop(true);

        final ActionListener okCancelListener = new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                // One listener serves both buttons and tells them apart by action command. Any
                // command other than OK_STRING counts as cancel and leaves the panel's filter
                // unchanged.
                if (e.getActionCommand().equals(NDialog.OK_STRING))
                {
                    monitorPanel.setStatusFilter(filterSettings.getLayoutFilter());
                }

                // Runs for both buttons, after the filter has been read, because discard removes
                // the check boxes that getLayoutFilter reads from.
                filterSettings.discard();
                dialog.dispose();
            }
        };
        final JPanel okCancel = dialog.createOkCancelButtonPanel(okCancelListener, okCancelListener);
        dialog.getContentPane().add(okCancel, BorderLayout.SOUTH);
        dialog.pack();

        // Tries the container itself if it is a Window, then its first parent view, then the
        // window that holds it. If none is found, the dialog keeps the platform-chosen location
        // set above.
        Component topLevelParent = getTopLevelParentFrom(container);
        if (topLevelParent == null)
        {
            topLevelParent = SwingUtilities.windowForComponent(container);
        }
        if (topLevelParent != null)
        {
            dialog.setLocationRelativeTo(topLevelParent);
        }

        return dialog;
    }

    private static Component getTopLevelParentFrom(final Container lowerLevelContainer)
    {
        if (lowerLevelContainer instanceof Window)
        {
            return lowerLevelContainer;
        }

        return TradeManagerView.getFirstParentView(lowerLevelContainer);
    }
}
