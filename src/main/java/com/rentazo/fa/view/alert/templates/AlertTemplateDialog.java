/*
 * Modal dialog, owned by the frame around the alert main view, that offers every template in
 * AlertTemplateCollection as links in an AlertTemplatesPanel, plus a button to start a blank order
 * alert. It listens to the shared collection from init until dispose. Any added, removed, modified
 * or cleared template rebuilds the whole panel, whatever its category. Because the dialog is modal
 * and init ends with setVisible(true), the constructor returns only after the dialog is closed.
 */
package com.rentazo.fa.view.alert.templates;

import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.alert.template.AlertTemplate;
import com.rentazo.fa.data.alert.template.AlertTemplateCollection;
import com.rentazo.fa.data.alert.template.TemplateListener;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.alert.AlertMainView;
import com.rentazo.fa.view.alert.orders.OrderAlertEditDialog;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class AlertTemplateDialog extends NDialog implements TemplateListener {
    private static final String TITLE_STR = "Alert Templates";
    private static final String CUSTOM_STR = "New Blank Alert";
    private AlertMainView alertView;
    private JPanel templatesPanel;
    private JPanel mainPanel;
    private JLabel topLabel = new JLabel("Start from a template or press the 'New Blank Alert' button below to start with a blank rule.");

    public AlertTemplateDialog(AlertMainView alertView) {
        super(View.getParentILFrame(alertView).getFrame(), TITLE_STR, true);
        this.alertView = alertView;
        init();
    }

    private void init() {
        setLayout(new BorderLayout());
        // Registered before getAll() is read, so no change between the read and the registration
        // is missed.
        AlertTemplateCollection.instance().addTemplateListener(this);
        templatesPanel = new AlertTemplatesPanel(this, alertView, AlertTemplateCollection.instance().getAll());
        mainPanel = new JPanel();
        // Row 1 holds the templates panel; reloadTemplates puts each replacement into the same
        // cell 0 1, so the surrounding layout is unchanged.
        mainPanel.setLayout(new MigLayout("insets 5 5 5 5", "[grow]", "[][]push"));
        mainPanel.add(topLabel, "cell 0 0, gapbottom 10");
        mainPanel.add(templatesPanel, "cell 0 1, grow");
        LAFButtonbarPanel buttonPanel = new LAFButtonbarPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 4));
        JButton customButton = new JButton(new CustomActionListener());
        customButton.setName("button.blank.alert");
        JButton cancelButton = new JButton(new CancelActionListener());
        cancelButton.setName("button.cancel");
        buttonPanel.add(customButton);
        buttonPanel.add(cancelButton);
        // The scroll pane lets a tall template grid scroll inside the 550 by 300 starting size.
        add(new JScrollPane(mainPanel), BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
        setSize(550, 300);
        setLocationRelativeTo(View.getParentILFrame(alertView).getFrame());
        setResizable(true);
        setVisible(true);
    }

    @Override
    public void dispose() {
        super.dispose();
        AlertTemplateCollection.instance().removeTemplateListener(this);
    }

    public void reloadTemplates() {
        // Callbacks may arrive off the event thread, so the panel swap is queued onto it. The
        // collection is read when the task runs, so each queued rebuild uses the contents at that
        // moment.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                mainPanel.remove(templatesPanel);
                templatesPanel = new AlertTemplatesPanel(AlertTemplateDialog.this, alertView, AlertTemplateCollection.instance().getAll());
                mainPanel.add(templatesPanel, "cell 0 1, grow");
                // revalidate makes MigLayout lay out the new child, and repaint clears the area
                // the removed panel drew.
                revalidate();
                repaint();
            }
        });
    }

    class CustomActionListener extends AbstractAction {
        public CustomActionListener() {
            super(CUSTOM_STR);
        }

        public void actionPerformed(ActionEvent e) {
            // Disposing first also unregisters the listener, before the blank order alert editor
            // opens on the same frame with the constant 5.
            dispose();
            OrderAlertEditDialog.newAlert(View.getParentILFrame(alertView).getFrame(), 5);
        }
    }

    class CancelActionListener extends AbstractAction {
        public CancelActionListener() {
            super(NDialog.CANCEL_STRING);
        }

        public void actionPerformed(ActionEvent e) {
            dispose();
        }
    }

    @Override
    public void templateAdded(AlertTemplate template) {
        reloadTemplates();
    }

    @Override
    public void templateRemoved(AlertTemplate template) {
        reloadTemplates();
    }

    @Override
    public void templateModified(AlertTemplate template) {
        reloadTemplates();
    }

    @Override
    public void serverError(String message) {
        // Reports the server error through the shared EventRegistry, the same way the category
        // selection dialog does.
        ServerMessageEvent event = new ServerMessageEvent(this, 8, 1028, 20, message);
        EventRegistry.postEvent("ServerMessage", event);
    }

    @Override
    public void templatesCleared() {
        reloadTemplates();
    }
}
