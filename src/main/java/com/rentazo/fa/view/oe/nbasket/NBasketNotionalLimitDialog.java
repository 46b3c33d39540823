/*
 * Shows a dialog listing basket orders that fail a notional-limit check and records whether the
 * user approved them. The constructor builds the model from the error rows, then lays out the
 * warning text, table and buttons, and finally shows the dialog. From the rows it keeps the first
 * row's limit for the message, plus a flag that stays true only while no row reports
 * getIsNotHardStop() as false. That flag selects both the message text and whether the approve
 * button appears. actionPerformed closes the dialog, and getOkButtonClicked tells the caller
 * whether approve was pressed.
 */
package com.rentazo.fa.view.oe.nbasket;

import com.rentazo.fa.data.oe.basket.BasketErrorRow;
import com.rentazo.fa.data.oe.basket.BasketNotionalLimitErrorRow;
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
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class NBasketNotionalLimitDialog extends NDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Formats trade cost with grouping separators and two decimals, so 1234567.5 becomes
	 * "1,234,567.50".
	 */
	private final static NumberFormat DOUBLE_FORMAT = new DecimalFormat("###,###,###,##0.00"); //$NON-NLS-1$

	private static final String TITLE_STR = theStringBundle.getString("BVD_Notional_Limits_Title");
	private static final String CANCEL_BASKET_STR = theStringBundle.getString("BISD_CancelBasket");
	private static final String PROCEED_STR = theStringBundle.getString("BVD_Approve_All");

	/**
	 * Becomes true only when approve is pressed. Every other way of closing leaves it false.
	 */
	private boolean okButtonClicked = false;
	private NTable table;
	private BasketNotionalLimitTableModel model;

	/**
	 * Stays -1 if no notional-limit row is given, and then appears in the message as "$-1".
	 */
	private long hardStopValue = -1;
	/**
	 * Stays true until any notional-limit row reports getIsNotHardStop() as false. With no such
	 * rows at all, it remains true.
	 */
	private boolean hasNoHardStop = true;
	
	public NBasketNotionalLimitDialog(Container parent, List <? extends BasketErrorRow> errorRows) {
		super(parent, TITLE_STR, true);

		setResizable(true);
		getContentPane().setLayout(new BorderLayout());
		
		// Must run before initDialog, which reads hardStopValue and hasNoHardStop to build the
		// message and the buttons.
		initModel(errorRows);

		initDialog(parent);
	}

	private void initModel(List <? extends BasketErrorRow> errorRows) {
		boolean firstTime = true;
		
		//
		// Create the table model
		//
		model = new BasketNotionalLimitTableModel();
		for (BasketErrorRow row : errorRows)  {
			// Error rows of any other type are skipped: they are neither shown nor used for the
			// limit or the flag.
			if (row instanceof BasketNotionalLimitErrorRow) {
				final BasketNotionalLimitErrorRow notionalLimitErrorRow = (BasketNotionalLimitErrorRow)row;
				model.addRow(notionalLimitErrorRow);
				
				//
				// Only a single limit is shown.  Grab the first one
				//
				if (firstTime) {
					hardStopValue = notionalLimitErrorRow.getNotionalLimit();
					firstTime = false;
				}

				//
				// Cannot let trades go through without notional limit checking
				//
				if (hasNoHardStop && !notionalLimitErrorRow.getIsNotHardStop())
					hasNoHardStop = false;
			}
		}
	}
	
	private void initDialog(Container parent) {

		// hardStopValue is concatenated as a plain long, so 5000000 prints as "$5000000". The
		// &nbsp; entities indent each line inside the HTML label.
		java.lang.String messageString = "<html>" + //$NON-NLS-1$
												"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + //$NON-NLS-1$
												"The following orders exceed 'Hard Stop (USD)' Notional Limits of $" +  //$NON-NLS-1$
												hardStopValue + "<br>" + //$NON-NLS-1$
												"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + //$NON-NLS-1$
												"These order(s) cannot be placed" + //$NON-NLS-1$
										"</html>"; //$NON-NLS-1$
		final JLabel messageLabel = new JLabel(messageString);
		
		// In the NORTH slot, BorderLayout uses the preferred height, so the two-line message gets
		// 60 pixels while its width follows the dialog.
		messageLabel.setPreferredSize(new Dimension(100, 60));

		getContentPane().add(messageLabel, BorderLayout.NORTH);
		
		// When no row is a confirmed breach, the text is replaced with a request to check the
		// values instead of saying the orders cannot be placed.
		if (hasNoHardStop) {
			messageString = "<html>" + //$NON-NLS-1$
												"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + //$NON-NLS-1$
												"The following order(s) can not be determined if they exceed 'Hard Stop (USD)' Notional Limits of $" +  //$NON-NLS-1$
												hardStopValue + "<br>" + //$NON-NLS-1$
												"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + //$NON-NLS-1$
												"Please ensure the notional values are correct." + //$NON-NLS-1$
									"</html>"; //$NON-NLS-1$
			messageLabel.setText(messageString);
		}
		
		//
		// Create our table
		//
		table = new NTable(model);
		final SortTableColumnModel columnModel = new SortTableColumnModel(table);
		table.setColumnModel(columnModel);
		table.createDefaultColumnsFromModel();
		table.setAutoCreateColumnsFromModel(true);
		table.setColumnSelectionAllowed(false);
		// Resizing one column takes space from the columns to its right, so the total width stays
		// within the viewport.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		table.setShowGrid(false);
		table.setIntercellSpacing(new Dimension(0, 0));

		//
		// Add our table to the dialog
		//
		JScrollPane scrollPane = new JScrollPane(table);
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		
		JButton changeButton 	= new JButton(PROCEED_STR);
		JButton cancelButton 	= new JButton(CANCEL_BASKET_STR);

		//
		// Register as listeners for the buttons
		//
		changeButton.addActionListener(this);
		cancelButton.addActionListener(this);

		// Approve is offered only when hasNoHardStop is true. Otherwise cancel is the only choice.
		changeButton.setVisible(hasNoHardStop);
		
		List<Component> buttonList = new ArrayList<Component>();
		buttonList.add(changeButton);
		buttonList.add(cancelButton);
		final JPanel buttonPanel = createButtonPanel(buttonList);
		
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		//
		// Set component sizes and such
		//
		View.changeFontStatic(getContentPane(), LAFSettings.getDialogFont());
		
		// adjust column widths
		setColumnWidths();

		setSize(ScaleUtil.deriveSize(800), ScaleUtil.deriveSize(300));
		setDefaultLocation(parent);
		setVisible(true);
	}
	
	/**
	 * Set the column widths
	 */
	private void setColumnWidths() {
		// The Info column gets no width setting of its own and is left to the table's auto resize.
		NSwingUtils.setColumnPreferredWidth(table, BasketNotionalLimitTableModel.ROW_NUM_COLUMN_INDEX, 60, 70);
		NSwingUtils.setColumnPreferredWidth(table, BasketNotionalLimitTableModel.SYMBOL_COLUMN_INDEX, 80, 120);
		NSwingUtils.setColumnPreferredWidth(table, BasketNotionalLimitTableModel.TRADE_COST_COLUMN_INDEX, 120, 150);
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		final java.lang.String command = ae.getActionCommand();
		// A JButton's action command defaults to its text, so this matches the approve button, and
		// cancel falls through.
		if (PROCEED_STR.equals(command)) { 
			//
			// Tell the caller that they are allowed to proceed
			//
			okButtonClicked = true; 
		}
		// Any button closes the dialog. The caller then reads getOkButtonClicked.
		dispose();
	}

	public boolean getOkButtonClicked() {
		return okButtonClicked;
	}
	
	/**
	 * Holds only notional-limit rows and fills its four columns using each row's own
	 * getIsNotHardStop flag.
	 */
	private class BasketNotionalLimitTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;
		private static final java.lang.String IS_HARD_STOP = "Notional Value (USD) > Hard Stop (USD)";  //$NON-NLS-1$
		private static final java.lang.String IS_UNDETERMINED = "Value could not be determined Fx Rate or other missing data";  //$NON-NLS-1$
		
		public static final String ROW_NUM_COLUMN_NAME 		= "Row #";
		public static final String SYMBOL_COLUMN_NAME 		= "Symbol";
		public static final String TRADE_COST_COLUMN_NAME 	= "Notional Value (USD)";
		public static final String INFORMATION_COLUMN_NAME 	= "Info";
		
		public static final int ROW_NUM_COLUMN_INDEX 		= 0;
		public static final int SYMBOL_COLUMN_INDEX 		= 1;
		public static final int TRADE_COST_COLUMN_INDEX 	= 2;
		public static final int INFORMATION_COLUMN_INDEX 	= 3;
		public static final int NUM_COLS 					= 4;

		private List<BasketNotionalLimitErrorRow> rows;

		public BasketNotionalLimitTableModel() {
			rows = new ArrayList <BasketNotionalLimitErrorRow>();
		}

		@Override
		public int getRowCount() {
			return rows.size();
		}

		@Override
		public int getColumnCount() {
			return NUM_COLS;
		}

		@Override
		public String getColumnName(int col) {
			switch (col) {
				case ROW_NUM_COLUMN_INDEX:
					return ROW_NUM_COLUMN_NAME;
				case SYMBOL_COLUMN_INDEX:
					return SYMBOL_COLUMN_NAME;
				case TRADE_COST_COLUMN_INDEX:
					return TRADE_COST_COLUMN_NAME;
				case INFORMATION_COLUMN_INDEX:
					return INFORMATION_COLUMN_NAME;
					default:
				throw new java.lang.NullPointerException(
						"Unhandled column: " + col);
			}
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			BasketNotionalLimitErrorRow row = rows.get(rowIndex);
			// Rows flagged as not a hard stop show no trade cost and the undetermined text. All
			// other rows show the formatted cost and the hard-stop text.
			final boolean isNotHardStop = row.getIsNotHardStop();
			
			switch (columnIndex) {
				case ROW_NUM_COLUMN_INDEX:
					return row.getRowNum();
				case SYMBOL_COLUMN_INDEX:
					return row.getSymbol();
				case TRADE_COST_COLUMN_INDEX:
					return isNotHardStop ? "" : DOUBLE_FORMAT.format(row.getTradeCost());
				case INFORMATION_COLUMN_INDEX:
					return isNotHardStop ? IS_UNDETERMINED : IS_HARD_STOP;
					default:
				return null;
			}
		}

		public void addRow(BasketNotionalLimitErrorRow row) {
			rows.add(row);
			fireTableDataChanged();
		}
	}
}
