/*
 * Copy action for a multi-leg spread. It refuses unsaved spreads, copies the spread through
 * MultiLegSpreadMgr and strips extra rows from the copy. It then asks for a valid name and
 * publishes a CREATE event for the copy under the manager view ID.
 */
package com.rentazo.fa.view.oe.mls;

import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpreadMgr;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

class CopyMLSAction extends AbstractAction {
	public static final String NAME = "Copy";
	private MLSActionParent parent;
	public CopyMLSAction(MLSActionParent _parent) {
		super(NAME);
		parent = _parent;
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		System.out.println(e.getActionCommand());
		// A null UUID marks an unsaved spread, so the copy is refused with a dialog.
		if (parent.getSpread().getUuid() == null) {
			JOptionPane.showMessageDialog(parent.getParentComponent(), "Please save current spread before copying.");
			return;
		}
		MultiLegSpread copy = MultiLegSpreadMgr.getCopy(parent.getSpread());
		MLSEditPanel.stripExtraRows(copy);
		String newName = copy.getName();

		newName = MLSEditPanel.getValidName(parent.getParentComponent(), newName, true);
		// When getValidName returns null the action ends and nothing is created.
		if (newName == null) return;
		copy.setName(newName);
		SyntheticSymbolEvent.Type eventType = SyntheticSymbolEvent.Type.CREATE;
		MultiLegSpreadMgr.throwEvent(copy, parent.getMLSManagerViewId(), eventType);
	}
}
