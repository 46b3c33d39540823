/*
 * Presents a field-selection view as an embedded settings panel rather than a separate dialog,
 * recording OK or Cancel through the do*Clicked hooks. Whether the panel may close is decided by
 * verifyDoClose: if a chosen field, or a field that a chosen custom field depends on, is an order
 * entry field and no accounts are configured, the user is offered the account selection dialog and
 * the check reruns after it. Focus moves to the view's first field on a later event-queue pass,
 * after construction has finished.
 */
package com.rentazo.fa.view.qw;

import com.rentazo.fa.data.CustomFieldID;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.ILFieldID;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.common.ui.SettingsPanel;
import com.rentazo.fa.view.oe.SelectAccountsDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class SelectFieldsDialogGlassPanel
    extends SettingsPanel
{
    protected boolean isOKButtonPressed = false;
    protected Container view;
    protected Container parent;

    public SelectFieldsDialogGlassPanel(Container parent, String title, Container view)
    {
        super();
        this.parent = parent;
        this.view = view;
        init(view);
        setTitle(title);
        // Deferred with invokeLater so the focus request runs after the constructor has returned
        // and already queued events have been handled.
        setInitialFocusInvokeLater();
    }

    private void setInitialFocusInvokeLater()
    {
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                setInitialFocus();
            }
        });
    }

    /**
     * Focus on the first field of the contained view
     */
    public void setInitialFocus()
    {
        // Views other than SelectFieldsView get no focus change.
        if (view instanceof SelectFieldsView) {
            SelectFieldsView fieldView = (SelectFieldsView)view;
            fieldView.setInitialFocus();
        }
    }

    public void init(Container view)
    {
        setLayout(new BorderLayout());
        add(view, BorderLayout.CENTER);
    }

    public boolean isOKButtonPressed()
    {
        return isOKButtonPressed;
    }

    public void dispose()
    {
        // do nothing
    }

    /**
     * Both click hooks only record the choice; they neither hide the panel nor run the account
     * check.
     */
    public void doCancelClicked()
    {
        isOKButtonPressed = false;
    }

    public void doOkClicked()
    {
        isOKButtonPressed = true;
    }

    /**
     * Returns true, allowing close, unless the account check below says otherwise; views that are
     * not a SelectFieldsView always pass.
     */
    public boolean verifyDoClose()
    {
        boolean close = true;

        if (view instanceof SelectFieldsView) {
            SelectFieldsView fieldView = (SelectFieldsView)view;

            // Can exceed 1, because the break inside the dependent-field loop leaves only that
            // loop and the outer loop goes on; only zero or non-zero is tested.
            int oeFieldCount = 0;

            List<ILFieldID> newFids = fieldView.getSelectedValues();

            // type 5 marks an order entry field
            for (ILFieldID fid : newFids) {
                // Ids that are not FieldID instances are skipped entirely, including for the
                // custom-field check below.
                if (!(fid instanceof FieldID)) {
                    continue;
                }

                if (((FieldID)fid).getType() == 5) {
                    oeFieldCount++;
                    break;
                } else if (fid instanceof CustomFieldID) {
                    CustomFieldID customField = (CustomFieldID)fid;
                    List<FieldID> depFields = customField.getFieldList();

                    if (depFields != null) {
                        for (FieldID depField : depFields) {

                            if (depField.getType() == 5) {
                                oeFieldCount++;
                                break;
                            }
                        }
                    }
                }
            }

            if (oeFieldCount > 0) {
                OrderEntryDefaults defaults = OESettingsData.getDefaults();
                List<String> accountList = defaults.getStringListProperty(null, "market.data.accounts.list", "|");

                if ((accountList == null) || (accountList.size() == 0)) {
                    int answer = JOptionPane.showConfirmDialog(view,
                                                               "OE Field data is not available unless accounts are selected.\r\nWould you like to select accounts now?",
                                                               "No Accounts Selected",
                                                               JOptionPane.YES_NO_OPTION);

                    // Yes opens the account dialog even after the login notice. If that dialog
                    // ends with OK, the whole check runs again against the updated account list,
                    // so it repeats until accounts exist or the user declines; ending it another
                    // way keeps the panel open. No allows the close.
                    if (answer == JOptionPane.YES_OPTION) {
                        if (!OEServerConnection.isAuthenticated()) {
                            JOptionPane.showMessageDialog(view,
                                                          "You will first need to login to the Order Entry server\nto be able to access the Select Accounts button.",
                                                          "No Accounts Selected",
                                                          JOptionPane.INFORMATION_MESSAGE);
                        }

                        SelectAccountsDialog sad = new SelectAccountsDialog(this);

                        if (sad.isOkButton()) {
                            close = verifyDoClose();
                        } else {
                            close = false;
                        }
                    }
                }
            }
        }

        return close;
    }

}
