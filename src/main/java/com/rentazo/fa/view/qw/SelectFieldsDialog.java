/*
 * Shows a field-selection view in a modal dialog with OK and Cancel buttons and records whether OK
 * closed it. Because the dialog is modal, the constructor returns only after a button listener
 * hides it, so a caller reads isOKButtonPressed right after construction. When the view is a
 * SelectFieldsView, OK first checks whether an order entry field is chosen while no accounts are
 * configured, and may keep the dialog open instead of accepting.
 */
package com.rentazo.fa.view.qw;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.ILFieldID;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SelectFieldsDialog
        extends NDialog
{
    protected boolean isOKButtonPressed = false;
    protected Container view;

    /**
     * The view field is read later by the OK listener; pack and setDefaultLocation run before
     * setVisible(true), which blocks here until a button hides the dialog.
     */
    public SelectFieldsDialog(Container parent, String title, Container view)
    {
        super(parent, title, true);

        this.view = view;
        init(view);
        pack();
        setDefaultLocation(parent);
        setVisible(true);
    }

    public void init(Container view)
    {
        JPanel buttonPanel = createOkCancelButtonPanel(new OKButtonActionListener(),
                                                       new CancelButtonActionListener());

        // The view is wrapped in its own BorderLayout panel so the tabbed-pane insets border
        // surrounds it, with the buttons below it.
        JPanel insetsPanel = new JPanel(new BorderLayout());
        insetsPanel.add(view);
        insetsPanel.setBorder(ViewDefaults.getTabbedPaneInsetsBorder());
        getContentPane().add(insetsPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    }

    public boolean isOKButtonPressed()
    {
        return isOKButtonPressed;
    }

    class OKButtonActionListener
            implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            if (view instanceof SelectFieldsView) {
                SelectFieldsView fieldView = (SelectFieldsView)view;

                // Only zero or non-zero matters: the loop stops at the first order entry field, so
                // the count never exceeds 1.
                int oeFieldCount = 0;

                List<ILFieldID> newFids = fieldView.getSelectedValues();

                // type 5 marks an order entry field
                for (ILFieldID fid : newFids) {
                    if ((fid instanceof FieldID) && (((FieldID)fid).getType() == 5)) {
                        oeFieldCount++;
                        break;
                    }
                }

                if (oeFieldCount > 0) {
                    OrderEntryDefaults defaults = OESettingsData.getDefaults();
                    // The accounts setting is read as a '|'-separated list; null and empty both
                    // mean no accounts are selected.
                    List<String> accountList = defaults.getStringListProperty(null, "market.data.accounts.list", "|");

                    if ((accountList == null) || (accountList.size() == 0)) {
                        int answer = JOptionPane.showConfirmDialog(view,
                                                                   "OE Field data is not available unless accounts are selected.\r\nWould you like to select accounts now?",
                                                                   "No Accounts Selected",
                                                                   JOptionPane.YES_NO_OPTION);

                        // Yes keeps the dialog open by returning before isOKButtonPressed is set,
                        // after a notice if the user is not logged in; No falls through and
                        // accepts the selection.
                        if (answer == JOptionPane.YES_OPTION) {

                            if (!OEServerConnection.isAuthenticated()) {
                                JOptionPane.showMessageDialog(view,
                                                              "You will first need to login to the Order Entry server\nto be able to access the Select Accounts button.",
                                                              "No Accounts Selected",
                                                              JOptionPane.INFORMATION_MESSAGE);
                            }
                            return;
                        }
                    }
                }
            }
            // Reached for any non-SelectFieldsView, when no order entry field is chosen, when
            // accounts exist, or after a No answer.
            isOKButtonPressed = true;
            setVisible(false);
        }
    }

    class CancelButtonActionListener
            implements ActionListener
    {
        /**
         * Cancel only hides the dialog, so isOKButtonPressed stays false when the blocked
         * constructor returns.
         */
        public void actionPerformed(ActionEvent e)
        {
            setVisible(false);
        }
    }

}
