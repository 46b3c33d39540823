/*
 * Shows a small administrative dialog with one column of buttons, each wired to an inner
 * AbstractAction that gives the button its label. The actions reach into shared singletons. Two of
 * them send delete requests to the alert server, but only after checking that alerting has started
 * and asking for confirmation. One sends a flag change straight away, one fires the first
 * trendline alert shown in the alert window, and two print alert data to the log. A Close button
 * disposes the dialog.
 */
package com.rentazo.fa.view.alert.admin;

import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.alert.Alert;
import com.rentazo.fa.data.alert.AlertCollection;
import com.rentazo.fa.data.alert.AlertField;
import com.rentazo.fa.data.alert.AlertFieldCollection;
import com.rentazo.fa.data.alert.AlertServerMessageUtil;
import com.rentazo.fa.data.alert.AlertTrendlineDataItem;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.alert.AlertParentFrame;
import com.rentazo.fa.view.alert.AlertServerMessageService;
import com.rentazo.fa.view.alert.AlertTrendlineTableModel;
import com.rentazo.fa.view.alert.AlertTrendlineView;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class AlertAdminDialog extends NDialog {

    /**
     * Construction alone shows the dialog, since init ends with setVisible(true); DISPOSE_ON_CLOSE
     * means closing the window releases it rather than hiding it for reuse.
     */
    public AlertAdminDialog(Container parent, boolean modal) {
        super(parent, "Alert Administration", modal);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        init(parent);
    }

    private void init(Container parent) {
        // The fixed 300 by 300 size is set before setLocationRelativeTo, so centering over the
        // parent uses the final size.
        setSize(300, 300);
        setLayout(new BorderLayout());

        JButton deleteAllAlertsButton = new JButton(new DeleteAllAlertsAction());
        JButton deleteAllTemplatesButton = new JButton(new DeleteAllTemplatesAction());
        JButton printFieldsWithFVButton = new JButton(new PrintFieldsWithFixedValues());
        JButton printFunctionsButton = new JButton(new PrintFunctions());
        JButton fireTrendlineAlert = new JButton(new FireTrendlineAlertAction());
        JButton setPortedFlagToFalse = new JButton(new SetPortedFlagToFalse());

        JPanel mainPanel = new JPanel();
        // The MigLayout column and row constraints put push gaps on both sides of one column and
        // above and below six rows, which centres the button stack; growx on each cell stretches
        // every button to the column width.
        mainPanel.setLayout(new MigLayout("", "push[]push", "push[][][][][][]push"));
        // c  r    spanX spanY txAlign
        mainPanel.add(deleteAllAlertsButton, "cell 0 0, growx");
        mainPanel.add(deleteAllTemplatesButton, "cell 0 1, growx");
        mainPanel.add(printFieldsWithFVButton, "cell 0 2, growx");
        mainPanel.add(printFunctionsButton, "cell 0 3, growx");
        mainPanel.add(fireTrendlineAlert, "cell 0 4, growx");
        mainPanel.add(setPortedFlagToFalse, "cell 0 5, growx");

        // Close is the only button in the bottom panel built by createButtonPanel.
        List<JButton> buttons = new ArrayList<>();
        buttons.add(new JButton(new CancelButtonAction()));
        JPanel buttonPanel = createButtonPanel(buttons);

        add(mainPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
        // Positioning happens before setVisible, so the dialog first appears at its final place.
        setLocationRelativeTo(parent);
        setVisible(true);
    }

    class FireTrendlineAlertAction extends AbstractAction {

        public FireTrendlineAlertAction() {
            super();
            putValue(Action.NAME, "Fire Trendline Alert");
        }
        public void actionPerformed(ActionEvent e) {
            // The alert view is looked up by index 4 in the alert main view and cast to
            // AlertTrendlineView, so this action depends on that view sitting at that index.
            AlertParentFrame alertParentFrame = WindowManager.getInstance().getAlertParentFrame();
                    AlertTrendlineView view = (AlertTrendlineView)alertParentFrame.getAlertMainView().getView(4);
                    AlertTrendlineTableModel model = (AlertTrendlineTableModel)view.getTable().getModel();
                    // Only the alert in row 0 of the trendline table is fired; when getAlertAt
                    // returns null, a warning dialog is shown instead.
                    AlertTrendlineDataItem alert = model.getAlertAt(0);

                            if (alert != null) {
                                alert.fireAlertMessage();
                            }
                             else {
                                JOptionPane.showMessageDialog(AlertAdminDialog.this, "No Alert Found.", 
                                                          "", JOptionPane.WARNING_MESSAGE);
                            }
        }
    }

    class CancelButtonAction extends AbstractAction {

        public CancelButtonAction() {
            super();
            putValue(Action.NAME, "Close");
        }

        public void actionPerformed(ActionEvent e) {
            // dispose releases the dialog, matching the DISPOSE_ON_CLOSE behaviour of the window's
            // own close button.
            AlertAdminDialog.this.dispose();
        }
    }

    class DeleteAllAlertsAction extends AbstractAction {

        public DeleteAllAlertsAction() {
            super();
            putValue(Action.NAME, "Delete All Alerts");
        }

        public void actionPerformed(ActionEvent e) {
        	
        	// The request is sent only once alerting has started; otherwise the user gets a
        	// warning and nothing is sent.
        	if (AlertServerMessageService.instance().isAlertingStarted()) { 
	            int reply = JOptionPane.showConfirmDialog(AlertAdminDialog.this,
	            		"Are you sure you want to delete all alerts?", "Confirm Delete All Alerts",
	                    JOptionPane.YES_NO_OPTION, 
	                    JOptionPane.WARNING_MESSAGE);
	
	            // Only an explicit Yes sends the request; No or closing the confirm dialog returns
	            // a different value and leaves alerts untouched.
	            if (reply == JOptionPane.YES_OPTION) {
	                AlertServerMessageUtil.sendDeleteAllAlerts();
	            }
        	}
        	else {
                JOptionPane.showMessageDialog(AlertAdminDialog.this, "Alerting needs to be started before calling this.", 
                        "", JOptionPane.WARNING_MESSAGE);
        	}
        }
    }

    class DeleteAllTemplatesAction extends AbstractAction {

        public DeleteAllTemplatesAction() {
            super();
            putValue(Action.NAME, "Delete All Templates");
        }

        public void actionPerformed(ActionEvent e) {
        	
        	// This uses the same guard and confirmation pattern as DeleteAllAlertsAction, ending
        	// in a delete-templates request instead.
        	if (AlertServerMessageService.instance().isAlertingStarted()) { 
	            int reply = JOptionPane.showConfirmDialog(AlertAdminDialog.this,
	            		"Are you sure you want to delete all alert templates?", "Confirm Delete All Alerts",
	                    JOptionPane.YES_NO_OPTION, 
	                    JOptionPane.WARNING_MESSAGE);
	
	            if (reply == JOptionPane.YES_OPTION) {
	                AlertServerMessageUtil.sendDeleteAllTemplates();
	            }
        	}
        	else {
                JOptionPane.showMessageDialog(AlertAdminDialog.this, "Alerting needs to be started before calling this.", 
                        "", JOptionPane.WARNING_MESSAGE);
        	}
        }
    }

    class PrintFieldsWithFixedValues extends AbstractAction {

        public PrintFieldsWithFixedValues() {
            super();
            putValue(Action.NAME, "Print Fields with Fixed Values");
        }

        public void actionPerformed(ActionEvent e) {
            List<AlertField> fields = AlertFieldCollection.instance().getAll();

            StringOut.println("=== START Alert Fields with Fixed Values ===");
            for (AlertField field : fields) {
                // Fields with no choices are skipped, so only fields that have choices are
                // printed, each followed by a blank line.
                int qty = field.getChoices().size();
                if (qty > 0) {

                    StringOut.println("Field: " + field.getJEXLId());
                    for (int i = 0; i < qty; i++) {
                        StringOut.println("> " + field.getChoices().get(i));
                    }
                    StringOut.println("");
                }
            }
            StringOut.println("=== END Alert Fields with Fixed Values ===");
        }
    }

    class SetPortedFlagToFalse extends AbstractAction {

        public SetPortedFlagToFalse() {
            super();
            putValue(Action.NAME, "Set Ported Flag to False");
        }

        public void actionPerformed(ActionEvent e) {
            // Sends field 49212 with value false at once, without the alerting-started check or
            // the confirmation that the delete actions use.
            AlertServerMessageUtil.sendSetFlags(new OEFieldBoolean(49212, false));
        }
    }

    class PrintFunctions extends AbstractAction {

        public PrintFunctions() {
            super();
            putValue(Action.NAME, "Print Functions");
        }

        public void actionPerformed(ActionEvent e) {
            // Prints the stored alert count, then each alert's id and expression; the per-alert
            // lines go to System.out while the totals go through StringOut.
            Collection<Alert> alerts = AlertCollection.instance().getAll();
            StringOut.println("Total Alerts: " + alerts.size());
            for (Alert alert : alerts) {
                System.out.println(alert.getId() + " " + alert.getExpression());
            }

            SettingsCollection settingsColl =
                    UserData.getMasterUser().getSettingsCollection(31);
            // The master user's settings collection with id 31 may be null, in which case its
            // count is skipped.
            if (settingsColl != null) {
                StringOut.println("Total Server Alerts: " + settingsColl.size());
            }
        }
    }

}
