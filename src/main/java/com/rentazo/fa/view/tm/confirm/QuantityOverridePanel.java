/*
 * Quantity override panel built from a 0–100 percent spinner, three radio buttons that choose the
 * base the percentage applies to (original, true-up or leaves), and an exclude-pending checkbox.
 * applyOverride reads these controls once. For every node, it asks Calculators for the matching
 * percent quantity and stores the result as the node's edited value.
 */
package com.rentazo.fa.view.tm.confirm;

import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.tm.table.tree.EditableTargetField;
import com.rentazo.fa.view.tm.table.tree.EditableTreeTableNode;
import com.rentazo.resources.ResourceHandler;

import java.awt.event.ActionEvent;
import java.util.Objects;
import java.util.Optional;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

public class QuantityOverridePanel extends OverridePanel {
	private static final ResourceHandler ALDP_STRINGS = Resource.getResource(DefaultActionsLangBundle.class);
	/**
	 * These are instance fields, but being final with constant initializers makes them
	 * compile-time constants, so applyOverride can use them as switch case labels.
	 */
	private final String cmdOriginal = "cmd_original";
	private final String cmdTrueUp = "cmd_true_up";
	private final String cmdLeaves = "cmd_leaves";
	private final JSpinner pctSpinner;
	private final ButtonGroup pctGroup = new ButtonGroup();
	private final JCheckBox excludePending;

	QuantityOverridePanel(TargetConfirmPanel targetExecutionPanel) {
		super(targetExecutionPanel);

		// Percent of the chosen base, starting at 100, limited to 0 through 100, in steps of 1.
		SpinnerNumberModel numberModel = new SpinnerNumberModel(100.0d, 0d, 100d, 1d);

		this.pctSpinner = new JSpinner(numberModel);

		JSpinner.NumberEditor editor = new JSpinner.NumberEditor(this.pctSpinner);
		this.pctSpinner.setEditor(editor);
		final JFormattedTextField textField = editor.getTextField();
		textField.setText(textField.getText());
		textField.selectAll();

		final JRadioButton pctOriginal = new JRadioButton(ALDP_STRINGS.getResourceString("ALDP_EnableSizeOriginalPctLabel"));
		pctOriginal.setActionCommand(this.cmdOriginal);
		final JRadioButton pctTrueUp = new JRadioButton(ALDP_STRINGS.getResourceString("ALDP_EnableSizeTrueUpPctLabel"));
		pctTrueUp.setActionCommand(this.cmdTrueUp);
		final JRadioButton pctLeaves = new JRadioButton(ALDP_STRINGS.getResourceString("ALDP_EnableSizeLeavesPctLabel"));
		pctLeaves.setActionCommand(this.cmdLeaves);
		this.pctGroup.add(pctOriginal);
		this.pctGroup.add(pctTrueUp);
		this.pctGroup.add(pctLeaves);
		// Original is preselected so the group starts with a selection; applyOverride still
		// handles the case where there is none.
		pctOriginal.setSelected(true);
		int fSize = LAFSettings.getDialogFont().getSize();
		// HTML label so the text breaks onto two lines at the dialog font's size.
		this.excludePending = new JCheckBox("<html><body><font size='" + fSize + "px'>Exclude Pending<p>(working) Quantity</body></html>");

		this.setLayout(new MigLayout("ins 2, flowy"));
		this.add(this.pctSpinner, "pushx, growx");
		this.add(pctOriginal, "pushx, growx");
		this.add(pctTrueUp, "pushx, growx");
		this.add(pctLeaves, "pushx, growx");
		this.add(this.excludePending, "pushx, growx");
		this.pctSpinner.setName("number.editor.quantity.override.panel");
		pctOriginal.setName("radio.button.percent.original");
		pctTrueUp.setName("radio.button.percent.trueup");
		pctLeaves.setName("radio.button.percent.leaves");
		this.excludePending.setName("checkbox.exclude.pending");
		this.getClickLayerUI().setEnableEditName("button.override.quantity");
		this.pctSpinner.requestFocus();
		editor.getTextField().selectAll();
	}


	@Override
	public EditableTargetField getOverrideDomain() {
		return EditableTargetField.QUANTITY;
	}

	@Override
	void initOverride() {

	}

	@Override
	void resetOverride() {

	}

	@Override
	void applyOverride() {
		// The spinner percent becomes a fraction, e.g. 75 gives 0.75; a non-numeric value gives 0.
		final double percentQuantity = Optional.ofNullable(this.pctSpinner.getValue())
				.filter(o -> o instanceof Number)
				.map(o -> (Number)o)
				.filter(Objects::nonNull)
				.map(n -> n.doubleValue() / 100)
				.orElse(0d);
		// When no radio button is selected, this yields EMPTY_NAME, which falls to the default
		// branch and uses the original-quantity calculation.
		final String pctType = Optional.ofNullable(this.pctGroup.getSelection())
				.map(ButtonModel::getActionCommand)
				.orElse(EMPTY_NAME);

		for(EditableTreeTableNode treeTableNode : this.nodes()) {
			final CalculatorValue computedQuantity;
			switch (pctType) {
				case cmdTrueUp:
					// Only the true-up calculation uses the table's default properties and the
					// exclude-pending checkbox.
					computedQuantity = Calculators.calculatePercentTrueUpQuantity(this.getTable().getTMDefaultProperties(), (percentQuantity), treeTableNode, this.excludePending.isSelected());
					break;
				case cmdLeaves:
					computedQuantity = Calculators.calculatePercentLeavesQuantity(percentQuantity, treeTableNode);
					break;
				case cmdOriginal:
				default:
					computedQuantity = Calculators.calculatePercentOriginalQuantity(percentQuantity, treeTableNode);
					break;
			}
			// Every node is written here, with no TARGET-provider check as in the price panel.
			treeTableNode.setEditedValue(computedQuantity);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {

	}
}
