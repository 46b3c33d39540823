/*
 * Checks that the order splitting dialog stays open when Send is pressed while a leg that holds
 * shares has no account. An account is registered in the shared account collection through
 * reflection, and a 1000-share order is built on that account. The dialog is then opened on its
 * own thread while the test thread polls for it to appear. The edits and the Send click run on the
 * event thread, and the test reads the dialog's private legs array through reflection. Close ends
 * the dialog, and the thread that built it is joined last.
 */
package com.rentazo.fa.view.oe.split;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;

import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The order splitting dialog: each leg goes out as its own order on the leg's account.
 */
class OrderSplittingDialogTest
{
    @Test
    @Timeout(60)
    void sendKeepsTheDialogOpenWhileALegWithSharesHasNoAccount() throws Exception
    {
        OEMessageAccount account = new OEMessageAccount();
        account.addField(new OEFieldLong(60, 10001));
        // addAccount is not public, so it is made accessible and invoked on the collection that
        // OEServerConnection returns; the account then carries 10001 in field 60, the same value
        // the order sets below.
        Method add = OEAccountCollection.class.getDeclaredMethod("addAccount", OEMessageAccount.class);
        add.setAccessible(true);
        add.invoke(OEServerConnection.getAccountCollection(), account);

        OEMessage order = OEMessageFactory.createOEMessage(new OEFieldLong(4, 0));
        order.addField(new OEFieldString(19, "AMZN"));
        order.addField(new OEFieldTradeType(1));
        order.addField(new OEFieldLong(22, 1000));
        order.addField(new OEFieldLong(60, 10001));
        order.addField(new OEFieldAccountType(1));

        // The constructor runs on this extra thread so the test thread stays free to find and
        // drive the dialog; the same thread is joined once Close has been pressed.
        Thread shown = new Thread(() -> new OrderSplittingDialog(null, order, null));
        shown.start();
        OrderSplittingDialog dialog = null;
        // Polls every 100 ms until a showing OrderSplittingDialog exists; the loop has no limit of
        // its own, so the 60 s @Timeout is what ends it if the dialog never shows.
        while (dialog == null)
        {
            Thread.sleep(100);
            for (Window window : Window.getWindows())
            {
                if (window instanceof OrderSplittingDialog && window.isShowing())
                {
                    dialog = (OrderSplittingDialog) window;
                }
            }
        }
        OrderSplittingDialog splitting = dialog;
        // legs is a private field, so it is read reflectively, and only on the event thread below.
        Field legsField = OrderSplittingDialog.class.getDeclaredField("legs");
        legsField.setAccessible(true);

        // the second leg stays on the blank account but is given 400 of the 1000 shares
        SwingUtilities.invokeAndWait(() -> {
            OrderSplittingDialog.OrderLegPanel[] legs = null;
            try
            {
                legs = (OrderSplittingDialog.OrderLegPanel[]) legsField.get(splitting);
            }
            catch (IllegalAccessException e)
            {
                throw new IllegalStateException(e);
            }
            // The index is 1, so the second leg gets 400 of the order's 1000 shares while its
            // account is left unset.
            legs[1].setOrderSize(400);
            clickButton(splitting, "Send");
        });
        // An empty invokeAndWait lets any events queued while Send was handled run before the
        // dialog's state is read.
        SwingUtilities.invokeAndWait(() -> {});
        assertFalse(splitting.sendIsPressed(), "a leg with shares and no account is not sent on the original account");
        assertTrue(splitting.isShowing());

        SwingUtilities.invokeAndWait(() -> clickButton(splitting, "Close"));
        // Waits up to 10 s for the constructor thread to finish after Close; the join does not
        // fail the test if that thread is still running.
        shown.join(10000);
    }

    /**
     * Depth-first search of the component tree that clicks the first AbstractButton whose text is
     * exactly the given text and returns true; it returns false if no button matches and clicks at
     * most one.
     */
    private static boolean clickButton(java.awt.Container container, String text)
    {
        for (java.awt.Component component : container.getComponents())
        {
            if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText()))
            {
                ((AbstractButton) component).doClick();
                return true;
            }
            if (component instanceof java.awt.Container && clickButton((java.awt.Container) component, text))
            {
                return true;
            }
        }
        return false;
    }
}
