/*
 * Edits the rules of one commission schedule in a modal dialog. The constructor copies each
 * exchange's rule list into one flat working list; that list backs the table model, and Add, Edit
 * and Delete change only it, through CommissionRuleEditingDialog. The schedule's rule map stays as
 * it was until updateCommissionSchedule rebuilds it from the list, so a caller shows the dialog,
 * checks okSelected, and only then calls updateCommissionSchedule. The fee columns are text built
 * by getRateText and getOtherFeeText, and every selection change re-runs adjustButtons.
 */
package com.rentazo.allocationBunching;

import com.rentazo.allocationBunching.data.commission.CommissionData;
import com.rentazo.allocationBunching.data.commission.CommissionRule;
import com.rentazo.allocationBunching.data.commission.CommissionSchedule;
import com.rentazo.allocationBunching.resources.AllocationBunchingBundle;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.TexturedTrayPanel;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * Modal dialog that edits the rules of one commission schedule. The rules are edited in a list of
 * their own; the caller reads okSelected and then calls updateCommissionSchedule to write them
 * into the schedule.
 */
public class CommissionScheduleEditingDialog extends NDialog implements ActionListener, ListSelectionListener {
	private static final long serialVersionUID = 6160795458232871937L;
	private static final ResourceHandler resourceHandler =
			ResourceManager.getResourceHandler(AllocationBunchingBundle.class,
											   IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	private static final String DIALOG_TITLE = resourceHandler.getResourceString("CommissionScheduleEditingDialogTitle");
	public static final String EXCHANGE = resourceHandler.getResourceString("CommissionScheduleExchange");
	public static final String DESTINATION = resourceHandler.getResourceString("CommissionScheduleDestination");
	public static final String DESCRIPTION = resourceHandler.getResourceString("CommissionScheduleDescription");
	public static final String QUANTITY = resourceHandler.getResourceString("CommissionScheduleQuantity");
	public static final String PRICE = resourceHandler.getResourceString("CommissionSchedulePrice");
	public static final String SECURITY_TYPE = resourceHandler.getResourceString("CommissionScheduleSecurityType");
	public static final String RATE = resourceHandler.getResourceString("CommissionScheduleRate");
	public static final String OTHER_FEE = resourceHandler.getResourceString("CommissionScheduleOtherFee");
	public static final String MIN_FEE = resourceHandler.getResourceString("CommissionScheduleMinFee");
	public static final String MAX_FEE = resourceHandler.getResourceString("CommissionScheduleMaxFee");
	private static final String PER_UNIT = resourceHandler.getResourceString("CommissionRulePerUnit");
	private static final String FLAT_FEE = resourceHandler.getResourceString("CommissionRuleFlatFee");
	private static final String BASIS_POINTS = resourceHandler.getResourceString("CommissionRuleBasisPoints");
	private static final String[] COLUMN_NAMES =
			{EXCHANGE, DESTINATION, DESCRIPTION, QUANTITY, PRICE, SECURITY_TYPE, RATE, OTHER_FEE, MIN_FEE, MAX_FEE};
	/**
	 * The same format the rule dialog shows its amounts in.
	 */
	private static final DecimalFormat decimalFormat = new DecimalFormat("#.####");

	/**
	 * Read only for its exchanges and rules in the constructor, and written only by
	 * updateCommissionSchedule.
	 */
	private final CommissionSchedule commissionSchedule;
	/**
	 * Working copy of the rules; table row i is rules.get(i), since the table has no sorter, so
	 * selected row indexes can be used directly as list indexes.
	 */
	private final List<CommissionRule> rules = new ArrayList<CommissionRule>();
	private final RuleTableModel tableModel = new RuleTableModel();
	private final JTable table = new JTable(tableModel);
	private final JButton addButton = new JButton("Add");
	private final JButton editButton = new JButton("Edit");
	private final JButton deleteButton = new JButton("Delete");
	private final JButton okButton = new JButton("OK");
	private final JButton cancelButton = new JButton("Cancel");
	/**
	 * Set true only by OK and false by Cancel; if the window is closed any other way it keeps its
	 * initial false.
	 */
	private boolean okSelected;

	public CommissionScheduleEditingDialog(Container parent, CommissionSchedule commissionSchedule) {
		// The third argument makes the dialog modal, so setVisible(true) in the caller blocks
		// until dispose is called.
		super(parent, DIALOG_TITLE + " - " + commissionSchedule.getId(), true);
		this.commissionSchedule = commissionSchedule;
		// The rules are listed exchange by exchange, each exchange's rules in schedule order.
		if (commissionSchedule.getExchanges() != null) {
			for (String exchange : commissionSchedule.getExchanges()) {
				// Every exchange that getExchanges returns needs a list in the rule map, because
				// that list is handed straight to addAll.
				rules.addAll(commissionSchedule.getRuleMap().get(exchange));
			}
		}

		// Adding the listener does not set the buttons' first state, because no selection event
		// fires while the dialog is built; the explicit adjustButtons call further down does that.
		table.getSelectionModel().addListSelectionListener(this);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		JPanel rulePanel = new JPanel(new BorderLayout());
		rulePanel.setBorder(ViewDefaults.getTitleBorder(commissionSchedule.getId()));
		rulePanel.add(new JScrollPane(table), BorderLayout.CENTER);

		JPanel ruleButtonPanel = new JPanel(new GridLayout(1, 3, 5, 5));
		ruleButtonPanel.setOpaque(false);
		ruleButtonPanel.setBorder(new EmptyBorder(5, 0, 0, 0));
		for (JButton button : new JButton[] {addButton, editButton, deleteButton}) {
			button.addActionListener(this);
			ruleButtonPanel.add(button);
		}
		rulePanel.add(ruleButtonPanel, BorderLayout.SOUTH);

		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		TexturedTrayPanel buttonPanel = new TexturedTrayPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		buttonPanel.setBorder(new EmptyBorder(5, 6, 5, 5));
		buttonPanel.add(okButton);
		buttonPanel.add(Box.createHorizontalStrut(6));
		buttonPanel.add(cancelButton);

		getContentPane().add(rulePanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		// Nothing is selected yet, so Edit and Delete start disabled.
		adjustButtons();
		setSize(ScaleUtil.deriveSize(800), ScaleUtil.deriveSize(400));
		// Enter presses OK, which sets okSelected and closes the dialog.
		getRootPane().setDefaultButton(okButton);
		View.changeFontStatic(this, LAFSettings.getDialogFont());
		ViewUtil.centerOnParent(parent, this);
	}

	public boolean okSelected() {
		return okSelected;
	}

	/**
	 * Replaces the schedule's rules with the ones edited here, each filed under its exchange (a
	 * rule without one applies to every exchange).
	 */
	public void updateCommissionSchedule() {
		// A new empty map drops every earlier rule, including the deleted ones, before the list is
		// filed back in list order. So within one exchange the rules keep their table order. For
		// example, rules [A on NYSE, B with no exchange, C on NYSE] give NYSE -> [A, C] and "" ->
		// [B].
		commissionSchedule.setRuleMap(new HashMap<String, List<CommissionRule>>());
		for (CommissionRule rule : rules) {
			String exchange = rule.getExchange();
			commissionSchedule.addRule(exchange != null ? exchange : "", rule);
		}
	}

	@Override // ActionListener
	public void actionPerformed(ActionEvent actionEvent) {
		Object source = actionEvent.getSource();
		if (source == addButton) {
			// A null rule makes the dialog start a new one; the result is appended as the last row
			// only when the user confirms.
			CommissionRuleEditingDialog dialog = new CommissionRuleEditingDialog(this, null);
			dialog.setVisible(true);
			if (dialog.okSelected()) {
				rules.add(dialog.updateCommissionRule());
				tableModel.fireTableDataChanged();
			}
		} else if (source == editButton) {
			// The rule is edited on a copy, so Cancel leaves it as it was.
			int row = table.getSelectedRow();
			CommissionRule rule = rules.get(row).copy();
			CommissionRuleEditingDialog dialog = new CommissionRuleEditingDialog(this, rule);
			dialog.setVisible(true);
			if (dialog.okSelected()) {
				// The confirmed copy takes the old rule's place at the same index, and only that
				// row is redrawn.
				rules.set(row, dialog.updateCommissionRule());
				tableModel.fireTableRowsUpdated(row, row);
			}
		} else if (source == deleteButton) {
			// Rows are removed from the last one up, so the indexes still to remove stay valid.
			int[] rows = table.getSelectedRows();
			// Example: with rows [1, 3] selected, index 3 goes first and then index 1. Removing 1
			// first would move the old row 3 to index 2, and the second remove would take the
			// wrong rule.
			for (int i = rows.length - 1; i >= 0; i--) {
				rules.remove(rows[i]);
			}
			tableModel.fireTableDataChanged();
		} else if (source == okButton) {
			okSelected = true;
			// Closing the dialog returns control to the caller's setVisible(true), which then
			// reads okSelected.
			dispose();
		} else if (source == cancelButton) {
			okSelected = false;
			dispose();
		}
	}

	@Override // ListSelectionListener
	public void valueChanged(ListSelectionEvent listSelectionEvent) {
		adjustButtons();
	}

	/**
	 * Add is always enabled; Edit needs exactly one selected rule, Delete at least one.
	 */
	private void adjustButtons() {
		// getSelectedRowCount counts the rows across all selected intervals, so a selection of
		// rows 0-1 and 4 counts 3 and enables only Delete.
		int count = table.getSelectedRowCount();
		editButton.setEnabled(count == 1);
		deleteButton.setEnabled(count > 0);
	}

	/**
	 * "#.####" gives at most four decimals, drops trailing zeros and uses no grouping; for example
	 * 3.0 gives "3" and 1.25 gives "1.25".
	 */
	private static String format(double value) {
		return decimalFormat.format(value);
	}

	/**
	 * The rate as the rule dialog shows it: the per unit fee in the units typed there (100 times
	 * the stored value).
	 */
	private static String getRateText(CommissionData data) {
		// The first flag that is set decides the text, checked in the order flat, per unit, basis
		// points. Example: a per unit fee stored as 0.015 shows as the per unit label followed by
		// "1.5". With none of the three flags set, the cell is empty.
		if (data.useFlatFee()) {
			return FLAT_FEE + " " + format(data.getFlatFee());
		}
		if (data.usePerUnitFee()) {
			return PER_UNIT + " " + format(data.getPerUnitFee() * 100.0);
		}
		if (data.useBasisPointsFee()) {
			return BASIS_POINTS + " " + format(data.getBasisPointsFee());
		}
		return "";
	}

	private static String getOtherFeeText(CommissionData data) {
		// The order here is the reverse of the rate column's: basis points first, then per unit
		// (also scaled by 100), then flat. Only the first one set is shown.
		if (data.useBasisPointsOtherFee()) {
			return BASIS_POINTS + " " + format(data.getBasisPointsOtherFee());
		}
		if (data.usePerUnitOtherFee()) {
			return PER_UNIT + " " + format(data.getPerUnitOtherFee() * 100.0);
		}
		if (data.useFlatOtherFee()) {
			return FLAT_FEE + " " + format(data.getFlatOtherFee());
		}
		return "";
	}

	//--------------------------------------------------------------------------
	// Inner Class : RuleTableModel
	//--------------------------------------------------------------------------
	private class RuleTableModel extends AbstractTableModel {
		private static final long serialVersionUID = -1739206766516786307L;

		@Override
		public int getRowCount() {
			return rules.size();
		}

		@Override
		public int getColumnCount() {
			return COLUMN_NAMES.length;
		}

		@Override
		public String getColumnName(int column) {
			// Names come from the fixed ten-entry array, whose order matches the column cases of
			// getValueAt.
			return COLUMN_NAMES[column];
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// Each call looks the rule up again by row index, so the cells always show the current
			// contents of the working list.
			CommissionRule rule = rules.get(rowIndex);
			CommissionData data = rule.getCommissionData();
			Object value = null;
			switch (columnIndex) {
				case 0:
					value = rule.getExchange();
					break;
				case 1:
					value = rule.getDestination();
					break;
				case 2:
					value = rule.getDescription();
					break;
				case 3:
					value = rule.getQuantityConstraint();
					break;
				case 4:
					value = rule.getPriceConstraint();
					break;
				case 5:
					value = rule.getSecurityType();
					break;
				case 6:
					value = getRateText(data);
					break;
				case 7:
					value = getOtherFeeText(data);
					break;
				case 8:
					// The minimum appears only when fee limits are on; otherwise the cell is empty
					// even if a minimum is stored.
					value = data.limitTotalFees() ? format(data.getMinimumTotalFees()) : "";
					break;
				default:
					// A maximum of 0 means no maximum.
					value = (data.limitTotalFees() && data.getMaximumTotalFees() != 0.0) ? format(data.getMaximumTotalFees()) : "";
					break;
			}
			return value;
		}
	}
}
