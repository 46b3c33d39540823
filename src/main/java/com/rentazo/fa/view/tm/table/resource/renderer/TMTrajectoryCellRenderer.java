/*
 * Draws a price trajectory for each row's symbol in a table cell. getTableCellRendererComponent
 * stores the row's first symbol and, when there is one, the order message of a single target or
 * single order. paintComponent reads those two fields, paints the base cell and passes them to the
 * shared trajectory painter. The two calls therefore share state, and painting always reflects the
 * cell that was prepared last.
 */
package com.rentazo.fa.view.tm.table.resource.renderer;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.ProviderDomain;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableRow;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.qw.cell.TrajectoryQuoteTableCellRenderer;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Optional;
import java.util.function.Function;

import javax.swing.JTable;

public class TMTrajectoryCellRenderer extends TMRenderer {

	private TrajectoryQuoteTableCellRenderer.TrajectoryCellPainter painter = new TrajectoryQuoteTableCellRenderer.TrajectoryCellPainter();
	/**
	 * Set per cell and read in paintComponent; a null value means only the base cell is painted.
	 */
	private SymbolData symbolData = null;
	private OrderMessage oeMessage = null;

	public TMTrajectoryCellRenderer(TMTable tmTable) {
		super(tmTable);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		// Both fields are cleared first so that a row without data does not reuse the previous
		// row's symbol or message.
		symbolData = null;
		oeMessage = null;

		// fetch the treetableNode for the row and find the associated symbol.

		TreeTableNode node = tmTable.getTreeTableNode(row);
		// The first symbol of the row's node is the one whose trajectory is drawn.
		java.util.Optional<SymbolData> symbol = node.firstSymbolData();
		if (symbol.isPresent()) {
			symbolData = symbol.get();
		}

		// if there is a single Target or a single Order then draw a Trajectory
		TreeTableRow treeRow = node.getTreeTableRow();
		if (treeRow != null) {
			OrderMessage message = null;
			// Targets take priority over orders. For example, a row with two targets and one order
			// skips the target branch and draws the order.
			if (treeRow.hasTargets() && node.getNumTargets() == 1) {
				Optional<? extends CalculatorProvider> provider = treeRow.first(ProviderDomain.TARGET);
				if (provider.isPresent())
					message = provider.get().getOrderMessage();
			}
			else if (treeRow.hasOrders() && node.getNumOrders() == 1) {
				Optional<? extends CalculatorProvider> provider = treeRow.first(ProviderDomain.ORDER);
				if (provider.isPresent())
					message = provider.get().getOrderMessage();
			}

			oeMessage = message;
		}

		// Returns this renderer, not the base component, so that its own paintComponent does the
		// drawing.
		return this;
	}

	@Override
	protected void paintComponent(Graphics g) {
		try {
			Graphics2D g2d = (Graphics2D) g;
			// Antialiasing is set before the base paint so that it applies to all drawing on this
			// Graphics.
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			super.paintComponent(g);

			if (symbolData == null)
				return;

			painter.setSymbolData(symbolData);
			painter.setColorScheme(LAFSettings.getColorScheme());
			painter.setOEMessage(oeMessage);
			painter.paintComponent(g2d, this);
		} catch (Exception ex) {
			StringOut.printException(ex);
		}
	}

	/**
	 * Factory that builds one renderer for a given table.
	 */
	public static Function<TMTable, TMTrajectoryCellRenderer> trajectoryRenderer = displayProvider -> new TMTrajectoryCellRenderer(displayProvider);
}
