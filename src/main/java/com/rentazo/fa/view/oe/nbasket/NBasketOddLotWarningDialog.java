/*
 * Shows a warning dialog that lists basket orders whose quantities are odd lots and asks whether
 * to continue with them. The constructor copies the given rows into a private five-column table
 * model, builds a table and a Yes/No button row, sizes and places the window, and shows it as its
 * final step. Either button disposes the dialog. The caller then reads getOkButtonClicked, which
 * is true only if Yes was pressed.
 */
package com.rentazo.fa.view.oe.nbasket;

import com.rentazo.fa.data.oe.basket.BasketOddLotSizeWarningRow;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NTable;
import com.rentazo.fa.view.SortTableColumnModel;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class NBasketOddLotWarningDialog extends NDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	private static final String TITLE_STR = "Verify Warnings";
	/**
	 * The leading non-breaking spaces inside the HTML label indent the text, which plain leading
	 * spaces would not do.
	 */
	private static final String MESSAGE_STR = "<html>&nbsp;&nbsp;&nbsp;Some order quantities are in Odd Lots.</html>";
	private static final String PROCEED_LABEL = "<html>&nbsp;&nbsp;&nbsp;Do you want to continue with these orders?</html>";
	private static final String YES_STR = "Yes";

	/**
	 * Stays false unless the Yes button fires. Closing the window any other way never reaches
	 * actionPerformed, so it also stays false then.
	 */
	private boolean okButtonClicked = false;
	private NTable table;
	private BasketOddLotTableModel model;
	private SortTableColumnModel columnModel;
	private JLabel messageLabel;
	private JScrollPane scrollPane;

	public NBasketOddLotWarningDialog(Container aFrame, List<BasketOddLotSizeWarningRow> oddLotRows) {

		super(aFrame, TITLE_STR, true);

		setResizable(true);

		getContentPane().setLayout(new BorderLayout());

		messageLabel = new JLabel(MESSAGE_STR);

		messageLabel.setPreferredSize(new Dimension(ScaleUtil.deriveSize(100), ScaleUtil.deriveSize(30)));

		getContentPane().add(messageLabel, BorderLayout.NORTH);

		model = new BasketOddLotTableModel();

		// Rows are added in list order, before the table exists, so the change events fired by
		// addRow reach no listeners. An empty list gives an empty table.
		for (BasketOddLotSizeWarningRow row : oddLotRows) {

			model.addRow(row);

		}

		table = new NTable(model);

		// The sorting column model is installed before createDefaultColumnsFromModel, so the five
		// generated columns are added to it rather than to a default model.
		columnModel = new SortTableColumnModel(table);

		table.setColumnModel(columnModel);

		table.createDefaultColumnsFromModel();

		table.setAutoCreateColumnsFromModel(true);

		table.setColumnSelectionAllowed(false);

		// With auto-resize off, columns keep the widths set below, and the scroll pane scrolls
		// horizontally when they exceed the viewport.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		table.setShowGrid(false);
		table.setIntercellSpacing(new Dimension(0, 0));
		table.setFont(LAFSettings.getDialogFont());
		// The row height equals the font's line height, so rows fit the text.
		table.setRowHeight(table.getFontMetrics(LAFSettings.getDialogFont()).getHeight());

		// This must run after createDefaultColumnsFromModel, because it addresses columns 0 to 4,
		// which exist only from that point.
		setColumnWidths();

		scrollPane = new JScrollPane(table);

		getContentPane().add(scrollPane, BorderLayout.CENTER);

		JPanel confirmQuestionPanel = new JPanel(new BorderLayout());

		JLabel proceedLabel = new JLabel(PROCEED_LABEL);

		proceedLabel.setPreferredSize(new Dimension(ScaleUtil.deriveSize(100), ScaleUtil.deriveSize(30)));

		confirmQuestionPanel.add(proceedLabel,
				BorderLayout.NORTH);

		JButton yesButton = new JButton(YES_STR);
		JButton cancelButton = new JButton("No");

		yesButton.addActionListener(this);
		cancelButton.addActionListener(this);

		java.util.List<Component> buttonList = new ArrayList<Component>();
		buttonList.add(yesButton);
		buttonList.add(cancelButton);

		JPanel buttonPanel = createButtonPanel(buttonList);

		confirmQuestionPanel.add(buttonPanel, BorderLayout.SOUTH);

		getContentPane().add(confirmQuestionPanel, BorderLayout.SOUTH);

		// Runs after every component has been added to the content pane, so the dialog font
		// reaches all of them, including the button panel.
		View.changeFontStatic(getContentPane(), LAFSettings.getDialogFont());

		setSize(ScaleUtil.deriveSize(400), ScaleUtil.deriveSize(250));

		setDefaultLocation(aFrame);

		// Showing the dialog is the last step, so every component and size is already in place
		// when it appears.
		setVisible(true);

	}

	/**
	 * Indices 0 to 4 follow the model's column constants (Row, Symbol, Order Size, Round Lot Size,
	 * Trade Lot Size). If columns are reordered or added in the model, these calls must change
	 * with it.
	 */
	private void setColumnWidths() {
		NSwingUtils.setColumnPreferredWidth(table, 0, 30, 40);
		NSwingUtils.setColumnPreferredWidth(table, 1, 70, 100);
		NSwingUtils.setColumnPreferredWidth(table, 2, 70, 80);
		NSwingUtils.setColumnPreferredWidth(table, 3, 90, 100);
		NSwingUtils.setColumnPreferredWidth(table, 4, 90, 100);
	}


	/**
	 * A JButton with no explicit action command reports its label text. So pressing Yes yields
	 * YES_STR and sets the flag, and pressing No leaves it false. Both paths dispose the dialog.
	 */
	public void actionPerformed(ActionEvent ae) {

		String command = ae.getActionCommand();

		if (YES_STR.equals(command)) {

			okButtonClicked = true;

		}
		dispose();

	}


	public boolean getOkButtonClicked() {

		return okButtonClicked;

	}


	/**
	 * Backs the table with a Vector of warning rows. Columns are addressed by the fixed index
	 * constants, and NUM_COLS must equal the number of cases handled below.
	 */
	private class BasketOddLotTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;
		public static final String ROW_COLUMN_NAME = "Row";
		public static final String SYMBOL_COLUMN_NAME = "Symbol";
		public static final String ORDER_SIZE_COLUMN_NAME = "Order Size";
		public static final String ROUND_LOT_COLUMN_NAME = "Round Lot Size";
		public static final String TRADE_LOT_COLUMN_NAME = "Trade Lot Size";
		public static final int ROW_COLUMN_INDEX = 0;
		public static final int SYMBOL_COLUMN_INDEX = 1;
		public static final int ORDER_SIZE_COLUMN_INDEX = 2;
		public static final int ROUND_LOT_COLUMN_INDEX = 3;
		public static final int TRADE_LOT_COLUMN_INDEX = 4;
		public static final int NUM_COLS = 5;

		private List<BasketOddLotSizeWarningRow> rows;

		public BasketOddLotTableModel() {

			rows = new Vector<BasketOddLotSizeWarningRow>();

		}

		public int getRowCount() {

			return rows.size();

		}

		public int getColumnCount() {

			return NUM_COLS;

		}

		/**
		 * Only indices 0 to 4 have names. Any other index throws instead of returning null.
		 */
		public String getColumnName(int aColumnIndex) {
			String retVal = null;
			switch (aColumnIndex) {
			case ROW_COLUMN_INDEX:
				retVal = ROW_COLUMN_NAME;
				break;
			case SYMBOL_COLUMN_INDEX:
				retVal = SYMBOL_COLUMN_NAME;
				break;
			case ORDER_SIZE_COLUMN_INDEX:
				retVal = ORDER_SIZE_COLUMN_NAME;
				break;
			case ROUND_LOT_COLUMN_INDEX:
				retVal = ROUND_LOT_COLUMN_NAME;
				break;
			case TRADE_LOT_COLUMN_INDEX:
				retVal = TRADE_LOT_COLUMN_NAME;
				break;
			default:
				throw new NullPointerException("Unhandled column: " + aColumnIndex);
			}
			return retVal;

		}

		/**
		 * Quantity columns turn the row's Double into an Integer with intValue, which truncates
		 * toward zero. For example, an order size of 150.7 is shown as 150. An unknown column
		 * yields null.
		 */
		public Object getValueAt(int aRowIndex, int aColumnIndex) {
			BasketOddLotSizeWarningRow row = rows.get(aRowIndex);
			switch (aColumnIndex) {
			case ROW_COLUMN_INDEX: {
				return row.getRowNumber();
			}
			case SYMBOL_COLUMN_INDEX: {
				return row.getSymbol();
			}
			case ORDER_SIZE_COLUMN_INDEX: {
				Double size = row.getOrderSize();
				return size.intValue();
			}
			case ROUND_LOT_COLUMN_INDEX: {
				Double lotSize = row.getRoundLotSize();
				return lotSize.intValue();
			}
			case TRADE_LOT_COLUMN_INDEX: {
				Double tradeSize = row.getTradeLotSize();
				return tradeSize.intValue();
			}
			default:
				return null;
			}
		}

		/**
		 * Each call fires a full data-changed event, so the table redraws all rows once per added
		 * row.
		 */
		public void addRow(BasketOddLotSizeWarningRow row) {

			rows.add(row);
			fireTableDataChanged();

		}

		/**
		 * Empties the rows and fires one data-changed event, so an attached table shows no rows.
		 */
		public void clear() {

			rows.clear();
			fireTableDataChanged();

		}

	}
}
