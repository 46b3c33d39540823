/*
 * Supplies an implementer's parent Swing component, its monitored pair and a pairs-manager view
 * ID.
 */
package com.rentazo.fa.view.oe.pairsNew;

import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPair;

import javax.swing.JComponent;

public interface PairsActionParent
{
	JComponent getParentComponent();

	MonitoredPair getMonitoredPair();

	int getPairsManagerViewId();
}
