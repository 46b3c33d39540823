/*
 * An action that builds a new OEAccountSearch window each time it runs. The parent and update
 * handler are stored as action values under the "Parent" and "UpdateHandler" keys and are read
 * back in actionPerformed.
 */
package com.rentazo.fa.view.tm;

import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.oe.OEAccountSearch;
import com.rentazo.fa.view.oe.acct.AccountsLayerUI;
import com.rentazo.util.StringOut;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public class TMAccountSearchAction extends AbstractAction {

	public TMAccountSearchAction(final Object parent, final KeyStroke keyStroke,
			AccountsLayerUI updateHandler) {
		putValue(ACCELERATOR_KEY, keyStroke);
		putValue(NAME, "accountSearchAction"); //$NON-NLS-1$
		putValue("Parent", parent);
		putValue("UpdateHandler", updateHandler);
	}

	/**
	 * Opens the account search window, centered on the parent frame when one is available.
	 * 
	 * @param ae
	 *            the <code>ActionEvent</code> that occured
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		Object parent = getValue("Parent");
		Object updateHandler = getValue("UpdateHandler");

		OEAccountSearch searchAccounts = new OEAccountSearch(updateHandler);

		// If initialization throws, the exception is logged and the window is still centered and
		// shown.
		try {
			searchAccounts.initComponents();
			if (parent instanceof TradeManagerView)
				searchAccounts.setParentAccountLinked(((TradeManagerView)parent).isLinkAccount());
		} catch (Exception ex) {
			StringOut.printException(ex);
		}

		// An ILFrame parent is used directly, and a TradeManagerView parent is replaced by its
		// frame. With any other parent, or a view without a frame, the window keeps its default
		// position.
		if (parent instanceof ILFrame)
			ViewUtil.centerFrameOnParentByPreferred(searchAccounts, (ILFrame)parent);
		else if (parent instanceof TradeManagerView) {
			ILFrame frame = ((TradeManagerView)parent).getParentILFrame();
			if (frame != null)
				ViewUtil.centerFrameOnParentByPreferred(searchAccounts, frame);
		}
		searchAccounts.setVisible(true);
		searchAccounts.toFront();
	}

}
