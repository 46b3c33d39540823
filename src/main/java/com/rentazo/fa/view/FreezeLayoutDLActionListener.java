package com.rentazo.fa.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Handles the selection of the freeze Layout menu item in the docking layout.
 * <p>
 * Toggles the frozen state of the layout when it is a default docking layout.
 * </p>
 */

public class FreezeLayoutDLActionListener implements ActionListener {

	private static final String PropertyId = "DockingLayout.FREEZELAYOUT"; //$NON-NLS-1$

	private boolean freezeLayout = false;

	public FreezeLayoutDLActionListener() {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Reads the current state from DockingLayout each time, so toggles made elsewhere are
		// respected; the field holds only the new value. Outside the default docking layout, the
		// click does nothing.
		this.freezeLayout = DockingLayout.isFrozen();
		this.freezeLayout = !this.freezeLayout;

		if (DockingLayout.isDefaultDocking() )
			DockingLayout.freezeLayout (this.freezeLayout);

	}
}
