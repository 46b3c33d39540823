/*
 * Shows a resizable list of the alert templates in one category for one AlertOnType, and lets the
 * user load one into a new order alert, delete one, or close. Delete is offered only when the
 * alert.admin system property is true. Loading, by the Load button or a double click, disposes
 * both this dialog and the source dialog it was opened from, then opens OrderAlertEditDialog with
 * the chosen template. The dialog registers as a TemplateListener with the shared
 * AlertTemplateCollection in init and unregisters in dispose. Changes in its category rebuild the
 * list model on the event thread.
 */
package com.rentazo.fa.view.alert.templates;

import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.alert.AlertOnType;
import com.rentazo.fa.data.alert.AlertServerMessageUtil;
import com.rentazo.fa.data.alert.template.AlertTemplate;
import com.rentazo.fa.data.alert.template.AlertTemplateCollection;
import com.rentazo.fa.data.alert.template.TemplateListener;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.alert.AlertMainView;
import com.rentazo.fa.view.alert.orders.OrderAlertEditDialog;
import com.rentazo.fa.view.alert.orders.OrderAlertView;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class AdditionalTemplatesSelectionDialog extends NDialog implements TemplateListener {
    private AlertOnType alertOnType;
    private String category;
    private JDialog source;
    private AlertMainView alertView;
    private JList<AlertTemplate> list;
    /**
     * Boolean.getBoolean is true only when the system property show.alert.ids equals "true",
     * ignoring case. It is read once per dialog, so changing it later has no effect on an open
     * dialog.
     */
    private boolean showIds = Boolean.getBoolean("show.alert.ids");

    public AdditionalTemplatesSelectionDialog(AlertMainView view, JDialog source, boolean modal, AlertOnType type, String alertCategory) {
        super(source, "", modal);
        this.source = source;
        this.alertView = view;
        this.category = alertCategory;
        this.alertOnType = type;
        // init ends with setVisible(true), so when modal is true Swing blocks this constructor
        // call until the dialog is hidden.
        init(source, alertCategory);
    }

    @Override
    public void dispose() {
        super.dispose();
        // Removing the listener stops the shared collection from calling back into a closed
        // dialog. Close, Load and double click all end up here.
        AlertTemplateCollection.instance().removeTemplateListener(this);
    }

    private void init(JDialog parent, String category) {
        // Registering before the first read means no change made between the read and the
        // registration is missed.
        AlertTemplateCollection.instance().addTemplateListener(this);
        List<AlertTemplate> templates = AlertTemplateCollection.instance().getTemplatesByCategory(this.alertOnType, category);
        ListModel<AlertTemplate> model = new DefaultComboBoxModel<AlertTemplate>(templates.toArray(new AlertTemplate[templates.size()]));
        list = new JList<AlertTemplate>(model);
        // Preselects the first template. On an empty list JList ignores an index past the end, so
        // nothing is selected and Load does nothing.
        list.setSelectedIndex(0);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setCellRenderer(new AlertTemplateListCellRenderer());
        list.addMouseListener(new ListMouseAdapter());
        JScrollPane scrollPane = new JScrollPane(list);
        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout("", "[grow]", "[][grow]"));
        panel.add(new JLabel("Select a template"), "cell 0 0");
        panel.add(scrollPane, "cell 0 1, grow");
        getContentPane().add(panel, BorderLayout.CENTER);
        LAFButtonbarPanel buttonPanel = new LAFButtonbarPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 4));
        buttonPanel.add(new JButton(new LoadAction()));
        if (Boolean.getBoolean("alert.admin")) {
            buttonPanel.add(new JButton(new DeleteAction()));
        }
        buttonPanel.add(new JButton(new CloseAction()));
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        setTitle("Category: " + category);
        setSize(400, 300);
        setResizable(true);
        setLocationRelativeTo(parent);
        setVisible(true);
    }

    class ListMouseAdapter extends MouseAdapter {
        public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() > 1) {
                // Read before dispose; with no selection nothing is loaded and both dialogs stay open.
                AlertTemplate template = list.getSelectedValue();
                if (template == null) {
                    return;
                }
                // The source dialog is closed first, then this one, so neither stays open behind
                // the edit dialog that loadTemplate opens.
                source.dispose();
                dispose();
                loadTemplate(template);
            }
        }
    }

    private void loadTemplate(AlertTemplate selectedItem) {
        AlertTemplate template = selectedItem;
        // Takes the main view's sub-view at index 5, which must be an OrderAlertView or the cast
        // throws. It is used only to find the frame that owns the new edit dialog, which gets the
        // template and the constant 13.
        OrderAlertView alertOrderView = (OrderAlertView) alertView.getView(5);
        OrderAlertEditDialog.newAlert(View.getParentILFrame(alertOrderView).getFrame(), template, 13);
    }

    class AlertTemplateListCellRenderer extends DefaultListCellRenderer {

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // The super call supplies selection colours, font and a default text. Only the text is
            // replaced, and values that are not AlertTemplates keep their toString text.
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (value instanceof AlertTemplate) {
                AlertTemplate template = (AlertTemplate) value;
                String text = template.getTitle();
                if (showIds) {
                    // With show.alert.ids set, a template titled "Gap up" with id "42" shows as
                    // "Gap up [42]".
                    text += " [" + template.getId() + "]";
                }
                setText(text);
            }
            return this;
        }
    }

    class LoadAction extends AbstractAction {
        public LoadAction() {
            putValue(AbstractAction.NAME, "Load");
        }

        public void actionPerformed(ActionEvent e) {
            Object selectedItem = list.getSelectedValue();
            // instanceof also rejects a null selection, so Load with nothing selected leaves both
            // dialogs open.
            if (selectedItem instanceof AlertTemplate) {
                source.dispose();
                dispose();
                loadTemplate((AlertTemplate) selectedItem);
            }
        }
    }

    class DeleteAction extends AbstractAction {
        public DeleteAction() {
            putValue(AbstractAction.NAME, "Delete");
        }

        public void actionPerformed(ActionEvent e) {
            AlertTemplate selectedItem = list.getSelectedValue();
            // The confirmation appears even with nothing selected; the null or empty id check runs
            // only after OK.
            int response = JOptionPane.showConfirmDialog(parent,
                    "Are you sure you want to delete this template?",
                    "Confirm Delete",
                    JOptionPane.OK_CANCEL_OPTION);
            if (response == JOptionPane.OK_OPTION) {
                String templateId = selectedItem != null ? selectedItem.getId() : null;
                if (templateId != null && !templateId.isEmpty()) {
                    // Only a delete request is sent and the list is not touched here. The list is
                    // rebuilt only through the listener callbacks below.
                    AlertServerMessageUtil.sendDeleteAlertTemplate(templateId);
                } else {
                    StringOut.println("Tried to delete a template with an empty id");
                }
            }

        }
    }

    class CloseAction extends AbstractAction {
        public CloseAction() {
            putValue(AbstractAction.NAME, "Close");
        }

        public void actionPerformed(ActionEvent e) {
            dispose();
        }
    }

    @Override
    public void templateAdded(AlertTemplate template) {
        String inCategory = template.getCategory();
        // Matching ignores case, so category "Gaps" also accepts "gaps". A template whose category
        // is null never matches and triggers no reload.
        if (category.equalsIgnoreCase(inCategory)) {
            reloadTemplateModel();
        }
    }

    @Override
    public void templateRemoved(AlertTemplate template) {
        String inCategory = template.getCategory();
        if (category.equalsIgnoreCase(inCategory)) {
            reloadTemplateModel();
        }
    }

    @Override
    public void templateModified(AlertTemplate template) {
        String inCategory = template.getCategory();
        if (category.equalsIgnoreCase(inCategory)) {
            reloadTemplateModel();
        }
    }

    @Override
    public void serverError(String message) {
        // Forwards the error text to the application-wide EventRegistry as a ServerMessageEvent
        // under the "ServerMessage" name.
        ServerMessageEvent event = new ServerMessageEvent(this, 8, 1028, 20, message);
        EventRegistry.postEvent("ServerMessage", event);
    }

    @Override
    public void templatesCleared() {
        reloadTemplateModel();
    }

    /**
     * Reload the template model on the event thread.
     */
    private void reloadTemplateModel() {
        // The templates are read on the calling thread, which may be whatever thread the
        // collection notifies from. Only the model swap is deferred to the event thread, because
        // Swing components must be changed there.
        final List<AlertTemplate> templates = AlertTemplateCollection.instance().getTemplatesByCategory(alertOnType, category);
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                ListModel<AlertTemplate> model = new DefaultComboBoxModel<AlertTemplate>(templates.toArray(new AlertTemplate[templates.size()]));
                // A fresh model drops the current selection, so after any reload nothing is
                // selected until the user clicks again.
                list.setModel(model);
            }
        });
    }
}
