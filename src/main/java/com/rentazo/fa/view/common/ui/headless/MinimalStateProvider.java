/*
 * Declares the operations a component offers for switching into a minimal state and reporting
 * summary strings.
 */
package com.rentazo.fa.view.common.ui.headless;

import java.util.Collection;

import javax.swing.JComponent;

public interface MinimalStateProvider
{

	JComponent getContentPane();

	void setMinimal(boolean minimal);

	boolean isMinimal();
	
	Collection<String> getSummaryData();

}
