/*
 * Selects spread type "N" for the inherited base strategy and supplies no activation panel.
 */
package com.rentazo.fa.view.oe.pairs.strategy;

import javax.swing.JPanel;

public class UBSPAIRSNEUTRALStrategy extends UBSPAIRSBaseStrategy {

	@Override
	protected String getSpreadType() {
		return "N";
	}


	@Override
	protected JPanel getActivationRulePanel() {
		return null;
	}

}
