package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.oe.basket.BasketHTBRow;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.action.BasketShortLocationActionPanel;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Dialog to be shown prior to sending a basket that contains short-sell trades. 
 */
public abstract class BasketHTBDialog extends NDialog
        implements ActionListener
{
    protected static final String SEND_BASKET_STR = theStringBundle.getString("BHTBD_SendBasket");

    protected static final String CANCEL_BASKET_STR = theStringBundle.getString("BHTBD_CancelBasket");

    protected final BasketShortLocationActionPanel shortLocatePanel = new BasketShortLocationActionPanel();

    protected boolean okButtonClicked = false;

    protected JButton sendButton;

    protected final List<BasketHTBRow> htbList;

    public BasketHTBDialog(final Container frame,
                       final String title, 
                       final List<BasketHTBRow> htbList)
    {
        // The dialog is modal, so the caller reads okButtonClicked and getHTBList only after it
        // closes.
        super(frame, title, true);
        this.htbList = htbList;
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
     */
    public void actionPerformed(final ActionEvent ae)
    {
        final String command = ae.getActionCommand();

        // Any other command, such as cancel, closes the dialog with okButtonClicked left false.
        if (SEND_BASKET_STR.equals(command)) // send basket
        {
            okButtonClicked = true;
        }

        dispose();
    }

    /**
     * Returns the HTB list, filling in the default short locate for rows
     * that have none.
     * 
     * @return List of <BasketHTBRow>
     */
    public List<BasketHTBRow> getHTBList()
    {
        // iterate through all rows of argument HTB list and check for missing short locate
        // info (if found, populate it with default value)

        if (htbList != null)
        {
            // Rows are changed in place. Blank locates take whatever default is selected at the
            // time of this call, so the call belongs after the user has confirmed.
            for (Iterator<BasketHTBRow> iter = htbList.iterator(); iter.hasNext();)
            {
                final BasketHTBRow htbRow = iter.next();

                final String shortLocate = htbRow.getShortLocate();
                if (shortLocate == null || shortLocate.length() == 0)
                {
                    // missing short locate - populate it with default value 
                    htbRow.setShortLocate(getDefaultShortLocation());
                }
            }
        }

        return htbList;
    }

    public String getDefaultShortLocation()
    {
        return shortLocatePanel.getShortLocation();
    }

    /**
     * Adjust send button enabled flag to make sure that all htbRows have values for
     * short locate - either individually or as a global default.
     */
    protected void adjustOKButton()
    {
        // sendButton has to be assigned before this runs, or setEnabled fails.
        boolean enable = false;

        // look for global default short locate
        final String defaultLocation = getDefaultShortLocation();
        // A non-empty default covers every row, so individual rows need not be checked.
        if (defaultLocation != null && defaultLocation.length() > 0)
        {
            enable = true;
        }
        else
        {
            // no global default short locate - if any rows individually don't have a
            // a short locate, disable send button
            enable = true; // start with enabled, but disable if any rows are missing

            // A null or empty list leaves Send enabled.
            if (htbList != null)
            {
                for (Iterator<BasketHTBRow> iter = htbList.iterator(); iter.hasNext();)
                {
                    final BasketHTBRow htbRow = iter.next();

                    final String shortLocate = htbRow.getShortLocate();
                    if (shortLocate == null || shortLocate.length() == 0)
                    {
                        // found row without short locate -no send
                        enable = false;
                        break;
                    }
                }
            }
        }

        sendButton.setEnabled(enable);
    }

    /**
     * Updates the table after the default short location has changed.
     */
    protected abstract void updateTable();

    public boolean getOkButtonClicked()
    {
        return okButtonClicked;
    }

    protected class BasketHTBTableModelListener implements TableModelListener
    {
        public void tableChanged(final TableModelEvent e)
        {
            adjustOKButton();
        }
    }

    protected class DefaultShortLocationChangedListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // The table is refreshed with the new default first, so the enable check that follows
            // sees current values.
            updateTable();
            adjustOKButton();
        }
    }
}
