/*
 * Opens a resizable dialog titled with the given algo name, holding a FlexDefineTablePanel for
 * that name at 450 by 300, and shows it once built.
 */
package com.rentazo.fa.view.algoGenetics;

import com.rentazo.fa.data.algoGenetics.AGModel;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.algoGenetics.nodes.FlexDefineTablePanel;

import java.awt.BorderLayout;
import java.awt.Container;

public class AGFlexEditDialog extends NDialog {
	public AGFlexEditDialog(Container parent, AGView agView, String algoName) {
		super(parent, algoName, true);
		setResizable(true);
		getContentPane().setLayout(new BorderLayout());

		if (algoName.startsWith(AGModel.FLEX_DISPLAY_STRING)) {
			// Drops the first five characters when the name starts with the flex display prefix.
			algoName = algoName.substring(5);
		}

		FlexDefineTablePanel tablePanel = new FlexDefineTablePanel(algoName, null, agView);
		getContentPane().add(tablePanel, BorderLayout.CENTER);

		setSize(450, 300);
		setDefaultLocation(agView);
		setVisible(true);

	}
}
