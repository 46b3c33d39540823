/*
 * Spreads an entered trade value across the selected nodes in proportion to each node's target
 * dollar value, then writes the resulting quantity into each node. On OK, a TargetValuesNode is
 * first built for each node and their target values are summed. Every wrapper is then given that
 * total before it is asked for a quantity, because its share is zero until the total is set. Each
 * quantity is capped at the node's target leaves quantity and truncated to an int. Cancel only
 * closes the dialog.
 */
package com.rentazo.fa.view.tm.menu;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.laf.LAFToolbarPanel;
import com.rentazo.resources.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog that splits an entered trade value across the selected nodes and sets each node's quantity
 */
@SuppressWarnings("serial")
public class TargetQtyCalcDialog extends NDialog {

	private static final ResourceHandler strings = Resource.getResource(TradeManagerLangBundle.class);
	private static final String TITLE = strings.getResourceString("target.qty.calc.title");
	/**
	 * Handles read through each node for the close and the target and leaves quantities; only the
	 * quantity field is written.
	 */
	private final TMField quantityFieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65491");
	private final TMField targetQuantityFieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-22");
	private final TMField targetLvsQtyFieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-36883");
	private final TMField pcloseFieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-45177");
	private List<TreeTableNode> selected;
	private SizeIncrementEditor valueSpinner;

	public TargetQtyCalcDialog(JComponent component, List<TreeTableNode> selected) {
		super(component, TITLE, true);
		this.selected = selected;
		init();
	}

	private void init() {

		JPanel headerPanel = getHeaderPanel();
		JPanel valueSelectionPanel = getValueSelectionPanel();

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(headerPanel, BorderLayout.NORTH);
		getContentPane().add(valueSelectionPanel, BorderLayout.CENTER);
		getContentPane().add(
				createOkCancelButtonPanel(new OKButtonActionListener(), new CancelButtonActionListener()),
				BorderLayout.SOUTH);

		Window window = SwingUtilities.getWindowAncestor(parent);
		this.setLocationRelativeTo(window);
	}

	private JPanel getHeaderPanel() {
		return new LAFToolbarPanel();
	}

	private JPanel getValueSelectionPanel() {
		JPanel panel = new JPanel(new MigLayout());
		// Created during init and read by the OK listener when it computes quantities.
		valueSpinner = new SizeIncrementEditor();
		JLabel value = new JLabel("USD Value of Trade");
		panel.add(value, "wrap");
		panel.add(valueSpinner, "flowx, growx, w 200!");
		return panel;
	}

	class OKButtonActionListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {

			List<TargetValuesNode> tgtValuesNodes = Lists.newArrayList();
			double totalValue = 0;
			double enteredValue = valueSpinner.getNumber().doubleValue();

			for ( TreeTableNode node : selected ) {
				// create TargetValuesNode;
				TargetValuesNode tgtNode = new TargetValuesNode(node, enteredValue);
				tgtValuesNodes.add( tgtNode );
				// The total of close times target quantity over all nodes is the base for each
				// share; e.g. A at 10 x 100 = 1000 and B at 20 x 150 = 3000 give 4000.
				totalValue = totalValue + tgtNode.getTgtDollarValue();
			}

			for ( TargetValuesNode tgtNode : tgtValuesNodes ) {
				tgtNode.setTotalPortfolioValue(totalValue);
				int qty = tgtNode.getOrdQtyToSet();
				tgtNode.updateNodeQtyValue( qty );
			}

			TargetQtyCalcDialog.this.dispose();
		}
	}

	class CancelButtonActionListener implements ActionListener {
		public void actionPerformed(ActionEvent arg0) {
			TargetQtyCalcDialog.this.dispose();
		}
	}

	class TargetValuesNode {
		TreeTableNode node = null;

		double valueToTrade = 0;
		Optional<Double> portfolioValue = Optional.absent();

		public TargetValuesNode(TreeTableNode node, double valueToTrade) {
			this.node = node;
			this.valueToTrade = valueToTrade;
		}

		public void updateNodeQtyValue(int ordQty ) {
			node.setEditedValue( CalculatorValues.integerValue( quantityFieldID, ordQty ) );
		}

		public double getTgtDollarValue() {
			double pClose =  getPClose();
			int tgtQty = getTgtQty();

			return pClose * tgtQty;
		}

		public void setTotalPortfolioValue(double portfolioValue) {
			this.portfolioValue = Optional.of(portfolioValue);
		}

		/**
		 * Returns 0 when no total has been set or the total is not positive, which makes the order
		 * quantity 0.
		 */
		public double calcTgtPercentage() {
			return portfolioValue.isPresent() && portfolioValue.get() > 0.0
					? getTgtDollarValue() / portfolioValue.get() : 0.0;
		}

		/**
		 * With 2000 entered, A gets 1000/4000 x 2000 / 10 = 50 and B gets 3000/4000 x 2000 / 20 =
		 * 75; if A's leaves quantity is 30, A is set to 30 instead.
		 */
		public int getOrdQtyToSet() {
			if ( (calcTgtPercentage() * valueToTrade / getPClose()) > getTgtLvsQty() ) {
				return getTgtLvsQty();
			}
			// The cast truncates toward zero. With a close of 0 the ratio is 0/0, and NaN fails
			// the cap test above and casts to 0.
			return (int) (calcTgtPercentage() * valueToTrade / getPClose() );
		}

		public double getOrderValue() {
			return getOrdQtyToSet() * getPClose();
		}

		private double getPClose() {
			return node.getOrCalculateValue(pcloseFieldID).getDouble();
		}

		private int getTgtQty() {
			return node.getOrCalculateValue(targetQuantityFieldID).getInteger();
		}

		private int getTgtLvsQty() {
			return node.getOrCalculateValue(targetLvsQtyFieldID).getInteger();
		}
	}
}
