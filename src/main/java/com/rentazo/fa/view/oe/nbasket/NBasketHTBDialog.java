/*
 * Base for modal dialogs that ask the user to send or cancel a basket holding hard-to-borrow rows,
 * each of which needs a short locate. Subclasses build the table and buttons, must assign
 * sendButton, and implement updateTable. The inner listeners keep the send button's enabled state
 * in step with the rows and with the default short location chosen in shortLocatePanel. After the
 * dialog closes, callers read getOkButtonClicked and getHTBList.
 */
package com.rentazo.fa.view.oe.nbasket;

import com.rentazo.fa.data.oe.basket.BasketHTBRow;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.action.BasketShortLocationActionPanel;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public abstract class NBasketHTBDialog extends NDialog implements ActionListener {

    protected static final String SEND_BASKET_STR = NBasketFrame.theStringBundle.getString("BHTBD_SendBasket");
    protected static final String CANCEL_BASKET_STR = NBasketFrame.theStringBundle.getString("BHTBD_CancelBasket");
    protected final BasketShortLocationActionPanel shortLocatePanel = new BasketShortLocationActionPanel();
    private final List<BasketHTBRow> htbList;

    private boolean okButtonClicked = false;
    protected JButton sendButton;

    protected JButton cancelButton;

    public NBasketHTBDialog(Container frame, String title, List<BasketHTBRow> htbList) {
        super(frame, title, true);
        this.htbList = htbList;
    }

    /**
     * Send sets the flag and cancel clears it; any other command leaves it unchanged. Every action
     * closes the dialog.
     */
    public void actionPerformed(ActionEvent ae) {
        final String command = ae.getActionCommand();

        if (SEND_BASKET_STR.equals(command)) {
            this.okButtonClicked = true;
        }
        if (CANCEL_BASKET_STR.equals(command)) {
            this.okButtonClicked = false;
        }

        this.dispose();
    }

    /**
     * Fills blank or null short locates in place from the default, so the returned list is the one
     * passed to the constructor, now changed. A null list is returned as null.
     */
    public List<BasketHTBRow> getHTBList() {
        if (this.htbList != null) {
            for (BasketHTBRow htbRow : this.htbList) {
                String shortLocate = htbRow.getShortLocate();
                if (shortLocate == null || shortLocate.length() == 0) {
                    htbRow.setShortLocate(this.getDefaultShortLocation());
                }
            }
        }

        return this.htbList;
    }

    public String getDefaultShortLocation() {
        return this.shortLocatePanel.getShortLocation();
    }

    protected abstract void updateTable();

    /**
     * Send is allowed whenever a default short location is set, because getHTBList fills gaps with
     * it. Otherwise every row must have its own short locate. A null list also enables it.
     * sendButton must be assigned before this runs.
     */
    protected void adjustOKButton() {
        boolean enable = false;

        String defaultLocation = this.getDefaultShortLocation();
        if (defaultLocation != null && defaultLocation.length() > 0) {
            enable = true;
        } else {
            enable = true;

            if (this.htbList != null) {
                for (BasketHTBRow htbRow : this.htbList) {
                    String shortLocate = htbRow.getShortLocate();
                    if (shortLocate == null || shortLocate.length() == 0) {
                        enable = false;
                        break;
                    }
                }
            }
        }

        this.sendButton.setEnabled(enable);
    }

    /**
     * @return Returns the okButtonClicked.
     */
    public boolean getOkButtonClicked() {
        return this.okButtonClicked;
    }

    class BasketHTBTableModelListener implements TableModelListener {
        public void tableChanged(TableModelEvent e) {
            NBasketHTBDialog.this.adjustOKButton();
        }
    }

    /**
     * Refreshes the table for the new default before checking the send button again.
     */
    class DefaultShortLocationChangedListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            NBasketHTBDialog.this.updateTable();
            NBasketHTBDialog.this.adjustOKButton();
        }

    }
}
