package com.rentazo.fa.view.chart;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Panel for displaying General options.
 *
 */
public class GeneralChartOptionsPanel extends JPanel {
	
	/**
	 * Title for this option panel.
	 */
	public static final String TITLE = "General";

	/**
	 * True if cycle options underlier is enabled
	 */
	private boolean cycleOptionsUnderlier;

	/**
	 * JCheckBox for enabling cycling of options underlier.
	 */
	private JCheckBox cycleOptionsUnderlierCB;
	
	/**
	 * Label for cycle options underlier checkbox
	 */
	private static final String CYCLE_OPTIONS_UNDERLIER_STR = "Cycle Options Underlier";

	/**
	 * Constructor for the panel based on current enabled state
	 * @param options
	 */
	public GeneralChartOptionsPanel(ChartOptions options) {
		// The field only seeds the checkbox and is not updated when the user toggles it.
		this.cycleOptionsUnderlier = options.isCycleOptionsUnderlier();
		init();
	}

	/**
	 * Initialize the panel
	 */
	private void init() {
		cycleOptionsUnderlierCB = new JCheckBox(CYCLE_OPTIONS_UNDERLIER_STR);
		cycleOptionsUnderlierCB.setSelected(cycleOptionsUnderlier);
		// Push gaps on both axes center the single checkbox.
		setLayout(new MigLayout("fill", "push[]push", "push[]push"));
		add(cycleOptionsUnderlierCB);
	}
	/**
	 * Indicates if cycle options underlier is enabled.
	 */
	public boolean isCycleOptionsUnderlier() {
		// Reads the live checkbox, so the user's current choice is reported.
		return cycleOptionsUnderlierCB.isSelected();
	}
}
