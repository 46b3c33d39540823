/*
 * Document-modal dialog that hosts an OrderConfirmPanel. It is sized and placed from the shared
 * OrderConfirmPanel.dialogRect and can send the orders before it is shown. doOrderConfirm blocks
 * in setVisible(true) until the dialog is hidden, and then disposes it. dispose cleans up the
 * panel, and an atomic flag makes that happen only once.
 */
package com.rentazo.fa.view.oe.consolidator.confirm;

import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.oe.consolidator.confirm.actions.SendOrdersAction;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;
import java.util.concurrent.atomic.AtomicBoolean;

public class TMOrderConfirmDialog extends NDialog {
	private AtomicBoolean disposed = new AtomicBoolean(false);
	private OrderConfirmPanel orderConfirmPanel = null;

	public TMOrderConfirmDialog(Window parent, final String title) {
		// Closing the window only hides it, which returns control from the blocking
		// setVisible(true) in doOrderConfirm; that method then calls dispose.
		super(parent, Dialog.ModalityType.DOCUMENT_MODAL);
		setTitle(title);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
	}

	public void doOrderConfirm(final OrderConfirmPanel confirmPanel) {
		boolean sendOrdersImmediately = false;
		doOrderConfirm(confirmPanel, sendOrdersImmediately);
	}

	public void doOrderConfirm(final OrderConfirmPanel confirmPanel, boolean sendOrdersImmediately) {
		orderConfirmPanel = confirmPanel;

		getContentPane().setLayout(new BorderLayout());

		if (confirmPanel != null)
			getContentPane().add(confirmPanel);

		setSize(OrderConfirmPanel.dialogRect.width, OrderConfirmPanel.dialogRect.height);
		// An x of 0 means no saved position, so the dialog is centered on its parent; a rect at
		// (0, 200) is still centered and its y is ignored.
		if (OrderConfirmPanel.dialogRect.x == 0)
			setLocationRelativeTo(getParent());
		else
			setLocation(OrderConfirmPanel.dialogRect.x, OrderConfirmPanel.dialogRect.y);

		// Sends the orders through SendOrdersAction with a null event. If that leaves the panel
		// marked as validated and sent, the dialog is disposed without ever being shown.
		if (sendOrdersImmediately) {
			final SendOrdersAction action = new SendOrdersAction(orderConfirmPanel);
			action.actionPerformed(null);
		}

		if (orderConfirmPanel.getOrdersAlreadyValidatedAndSent()) {
			dispose();
		} else {
			setVisible(true);
			dispose();
		}
	}

	@Override
    public void dispose() {
		// compareAndSet lets only the first call clean up and dispose the window; later calls,
		// such as after an earlier dispose, do nothing.
		if (disposed.compareAndSet(false, true)) {
			if (orderConfirmPanel != null)
				orderConfirmPanel.cleanup();

			super.dispose();
		}
	}
}
