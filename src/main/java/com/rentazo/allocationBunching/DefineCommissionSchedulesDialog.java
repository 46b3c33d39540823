/*
 * Shows a dialog that lists the shared commission schedule map by name and lets the user add,
 * delete, edit, duplicate and rename schedules. The outer dialog owns the map reference, the
 * one-column table and its model. The inner panel reads the table selection, changes the map
 * directly, then fires model events so the table re-reads it. Table rows and selected schedules
 * are both found by position in the map's iteration order, so the map must not change between a
 * selection and the action that uses it. The Close button saves the shared map to settings before
 * disposing the dialog.
 */
package com.rentazo.allocationBunching;

import com.rentazo.allocationBunching.data.commission.CommissionSchedule;
import com.rentazo.allocationBunching.data.commission.CommissionScheduleMap;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FontList;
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
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class DefineCommissionSchedulesDialog extends NDialog {

	private static final long serialVersionUID = -7007101942493766708L;
	private static ResourceHandler resourceHandler;
	private static final String DISPLAYED_NAME = "Commission Schedule";
	private static final String DIALOG_TITLE;

	private static final Font BUTTON_FONT;
	
	private CommissionScheduleTableModel tableModel;
	private JTable table;
	/**
	 * Same object as CommissionScheduleMap.getInstance(), keyed by schedule name, so every change
	 * made in this dialog is made to the shared map.
	 */
	private Map<String, CommissionSchedule> commissionSchedules;
	
	static {
		// The handler is assigned first because the title lookup below depends on it. Both run
		// before any constructor, which lets the constructor pass DIALOG_TITLE to super.
		resourceHandler =
				ResourceManager.getResourceHandler("com.rentazo.allocationBunching.resources.AllocationBunchingBundle",
						IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
		DIALOG_TITLE = resourceHandler.getResourceString("DefineCommissionSchedulesDialogTitle");
		BUTTON_FONT = FontList.getMasterList().getFont("Button");
	}

	/**
	 * CONSTRUCTOR.
	 */
	public DefineCommissionSchedulesDialog(Container parentIn) {
		super(parentIn, DIALOG_TITLE, true);
		// The model and table must exist before the panel is built, because the panel's
		// constructor registers a selection listener on this table and wraps it in a scroll pane.
		this.tableModel = new CommissionScheduleTableModel();
		this.table = new JTable(this.tableModel);
		this.commissionSchedules = CommissionScheduleMap.getInstance();

		DefineCommissionSchedulesPanel panel = new DefineCommissionSchedulesPanel();
		ClosePanel closePanel = new ClosePanel();
		this.getContentPane().add(panel, BorderLayout.CENTER);
		this.getContentPane().add(closePanel, BorderLayout.SOUTH);
		this.setSize(ScaleUtil.deriveSize(600), ScaleUtil.deriveSize(400));
		View.changeFontStatic(this, LAFSettings.getDialogFont());
		ViewUtil.centerOnParent(parentIn, this);
	}
	
	/**
	 * Opens the dialog with no parent component, so it can be run on its own.
	 */
	public static void main(String[] args) {
		new DefineCommissionSchedulesDialog(null).setVisible(true);
	}

	/**
	 * Inner-class calls that run before the constructor assigns the field get the shared instance
	 * here instead of null.
	 */
	protected Map<String, CommissionSchedule> getCommissionSchedules() {
		if (this.commissionSchedules == null) {
			this.commissionSchedules = CommissionScheduleMap.getInstance();
		}
		return this.commissionSchedules;
	}
	
	//--------------------------------------------------------------------------
	// Inner Class : DefineCommissionSchedulesPanel
	//--------------------------------------------------------------------------
	private class DefineCommissionSchedulesPanel extends JPanel implements ActionListener, ListSelectionListener {
		private static final long serialVersionUID = -5942339412253500030L;
		/**
		 * Add is never disabled; adjustButtons enables the other four from the selection count.
		 */
		private JButton addButton;
		private JButton deleteButton;
		private JButton editButton;
		private JButton duplicateButton;
		private JButton renameButton;
		
		public DefineCommissionSchedulesPanel() {
			super();
			this.addComponents();
			// Runs after addComponents because the buttons it enables are created there. With
			// nothing selected at start, only Add is enabled.
			this.adjustButtons();
		}
		
		protected void addComponents() {
			this.setLayout(new BorderLayout());
			this.setBorder(ViewDefaults.getTitleBorder("User Defined Commission Schedules"));
			
			JPanel listPanel = new JPanel(new BorderLayout());
			DefineCommissionSchedulesDialog.this.table.getSelectionModel().addListSelectionListener(this);
			// There is no header, because the single column of names is the whole list.
			DefineCommissionSchedulesDialog.this.table.setTableHeader(null);
			JScrollPane scrollPane = new JScrollPane(DefineCommissionSchedulesDialog.this.table);
			listPanel.add(scrollPane, BorderLayout.CENTER);
			
			// One row of five equal cells, one for each action button.
			JPanel buttonPanel = new JPanel(new GridLayout(1, 5, 5, 5));
			buttonPanel.setOpaque(false);
			buttonPanel.setBorder(new EmptyBorder(5, 0, 0, 0));
			
			this.addButton = this.createButton("Add");
			this.deleteButton = this.createButton("Delete");
			this.editButton = this.createButton("Edit");
			this.duplicateButton = this.createButton("Duplicate");
			this.renameButton = this.createButton("Rename");
			
			buttonPanel.add(this.addButton);
			buttonPanel.add(this.deleteButton);
			buttonPanel.add(this.editButton);
			buttonPanel.add(this.duplicateButton);
			buttonPanel.add(this.renameButton);

			this.add(listPanel, BorderLayout.CENTER);
			this.add(buttonPanel, BorderLayout.SOUTH);
		}
		
		/**
		 * Every button shares this panel as its listener, and actionPerformed tells them apart by
		 * source identity.
		 */
		protected JButton createButton(String buttonTitle) {
			JButton button = new JButton(buttonTitle);
			button.setFont(BUTTON_FONT);
			button.addActionListener(this);
			return button;
		}
		
		@Override // ListSelectionListener
		public void valueChanged(ListSelectionEvent listSelectionEvent) {
			this.adjustButtons();
		}

		@Override // ActionListener
		public void actionPerformed(ActionEvent actionEvent) {
			Object source = actionEvent.getSource();
			
			if (source == this.addButton) {
				this.doAddCommissionSchedule();
			} else if (source == this.deleteButton) {
				this.doDeleteCommissionSchedule();
			} else if (source == this.editButton) {
				this.doEditCommissionSchedule();
			} else if (source == this.duplicateButton) {
				this.doDuplicateCommissionSchedule();
			} else if (source == this.renameButton) {
				this.doRenameCommissionSchedule();
			}
		}
		
		private void doAddCommissionSchedule() {
			// Starts from an empty name, so OK stays disabled until the typed name matches no
			// existing key, ignoring case.
			CommissionScheduleNamingDialog namingDialog = new CommissionScheduleNamingDialog("");
			namingDialog.setVisible(true);
			if (namingDialog.okSelected()) {
				CommissionSchedule newCommissionSchedule = new CommissionSchedule(namingDialog.getCommissionScheduleName());
				// Nothing is stored unless both the naming dialog and the editing dialog end with
				// OK. Cancelling either one leaves the map unchanged.
				CommissionScheduleEditingDialog editingDialog = new CommissionScheduleEditingDialog(DefineCommissionSchedulesDialog.this, newCommissionSchedule);
				editingDialog.setVisible(true);
				if (editingDialog.okSelected()) {
					// Writes the editor's values into the new schedule before it is put in the
					// map.
					editingDialog.updateCommissionSchedule();
					// The key is the name typed in the naming dialog, the same string the schedule
					// was constructed with.
					DefineCommissionSchedulesDialog.this.getCommissionSchedules().put(namingDialog.getCommissionScheduleName(), newCommissionSchedule);
					DefineCommissionSchedulesDialog.this.tableModel.fireTableDataChanged();
				}
			}
		}

		private void doDeleteCommissionSchedule() {
			// All rows are turned into schedules before any removal, so removing one entry cannot
			// shift the positions of the others still to be read.
			for (CommissionSchedule commissionSchedule : this.getSelectedCommissionSchedules())	{
				// Removes by the schedule's id, which therefore has to equal its map key.
				DefineCommissionSchedulesDialog.this.getCommissionSchedules().remove(commissionSchedule.getId());
			}

			DefineCommissionSchedulesDialog.this.tableModel.fireTableDataChanged();
		}

		private void doEditCommissionSchedule() {
			// The editor works on a copy with the same id, so cancelling leaves the stored
			// schedule untouched.
			CommissionSchedule originalCommissionSchedule = this.getSelectedCommissionSchedule();
			CommissionSchedule editingCommissionSchedule = originalCommissionSchedule.copyTo(originalCommissionSchedule.getId());
			CommissionScheduleEditingDialog editingDialog = new CommissionScheduleEditingDialog(DefineCommissionSchedulesDialog.this, editingCommissionSchedule);
			editingDialog.setVisible(true);
			if (editingDialog.okSelected()) {
				editingDialog.updateCommissionSchedule();
				// The selected row is read before the map changes, and it is the only row the
				// table is told to redraw.
				int row = DefineCommissionSchedulesDialog.this.table.getSelectedRow();
				// The old entry is removed and the edited copy is stored under its id, replacing
				// the original object in the map.
				DefineCommissionSchedulesDialog.this.getCommissionSchedules().remove(
					originalCommissionSchedule.getId());
				DefineCommissionSchedulesDialog.this.getCommissionSchedules().put(
					editingCommissionSchedule.getId(), editingCommissionSchedule);
				DefineCommissionSchedulesDialog.this.tableModel.fireTableRowsUpdated(row, row);
			}
		}

		private void doDuplicateCommissionSchedule() {
			CommissionSchedule commissionSchedule = this.getSelectedCommissionSchedule();
			// The copy is named after the original, with a number added if that name is already a
			// key.
			String newName = this.findUnusedCommissionScheduleName(commissionSchedule.getId());
			CommissionSchedule newCommissionSchedule = commissionSchedule.copyTo(newName);
			DefineCommissionSchedulesDialog.this.getCommissionSchedules().put(newName, newCommissionSchedule);
			DefineCommissionSchedulesDialog.this.tableModel.fireTableDataChanged();
		}

		private void doRenameCommissionSchedule() {
			CommissionSchedule selectedCommissionSchedule = this.getSelectedCommissionSchedule();
			// Prefilled with the current name. Because that name is itself a key, OK starts
			// disabled until the text differs from every key, ignoring case.
			CommissionScheduleNamingDialog dialog = new CommissionScheduleNamingDialog(selectedCommissionSchedule.getId());
			dialog.setVisible(true);
			if (dialog.okSelected()) {
				// The renamed schedule is a copy made under the new name. The old key is removed
				// and the copy is stored under its own id.
				CommissionSchedule newCommissionSchedule = selectedCommissionSchedule.copyTo(dialog.getCommissionScheduleName());
				DefineCommissionSchedulesDialog.this.getCommissionSchedules().remove(selectedCommissionSchedule.getId());
				DefineCommissionSchedulesDialog.this.getCommissionSchedules().put(newCommissionSchedule.getId(), newCommissionSchedule);
				DefineCommissionSchedulesDialog.this.tableModel.fireTableDataChanged();
			}
		}
		
		private CommissionSchedule getCommissionScheduleByName(String name) {
			return DefineCommissionSchedulesDialog.this.getCommissionSchedules().get(name);
		}
		
		/**
		 * For base "Plan", where "Plan" and "Plan (2)" are already keys, the method skips "Plan",
		 * finds "Plan (2)" taken, and returns "Plan (3)". The lookups are exact map gets.
		 */
		private String findUnusedCommissionScheduleName(String baseString) {
			if (this.getCommissionScheduleByName(baseString) == null) {
				return baseString;
			}
			baseString += " (";
			int count = 2;
			// Each pass tries the next number, so the loop ends at the first free name.
			while (true) {
				String newName = baseString + count++ + ")";
				if (this.getCommissionScheduleByName(newName) == null) {
					return newName;
				}
			}
		}

		private void adjustButtons() {
			// Delete needs at least one selected row. Edit, Duplicate and Rename need exactly one,
			// since they act on getSelectedRow.
			int count = DefineCommissionSchedulesDialog.this.table.getSelectedRows().length;
			this.deleteButton.setEnabled(count > 0);
			this.editButton.setEnabled(count == 1);
			this.duplicateButton.setEnabled(count == 1);
			this.renameButton.setEnabled(count == 1);
		}

		private CommissionSchedule getSelectedCommissionSchedule() {
			// The row index is used as a position in the map's values order. This lines up with
			// the table because the model lists keys in the same map's iteration order. The cast
			// is needed because toArray returns Object[].
			return (CommissionSchedule)
			 	DefineCommissionSchedulesDialog.this.getCommissionSchedules().values().toArray()[DefineCommissionSchedulesDialog.this.table.getSelectedRow()];
		}
		
		public List<CommissionSchedule> getSelectedCommissionSchedules() {
			List<CommissionSchedule> selectedCommissionSchedules = new ArrayList<CommissionSchedule>();
			// Keeps the order of getSelectedRows and converts each row index to a value position,
			// as getSelectedCommissionSchedule does.
			for (int row : DefineCommissionSchedulesDialog.this.table.getSelectedRows()) {
				selectedCommissionSchedules.add((CommissionSchedule)
						DefineCommissionSchedulesDialog.this.getCommissionSchedules().values().toArray()[row]);
			}
			return selectedCommissionSchedules;
		}

	}

	
	//--------------------------------------------------------------------------
	// Inner Class : CommissionScheduleNamingDialog
	//--------------------------------------------------------------------------
	private class CommissionScheduleNamingDialog extends NDialog implements ActionListener, DocumentListener {
		private static final long serialVersionUID = 7378603057938685246L;
		/**
		 * Set to true only by OK, so closing the window any other way reads as cancel.
		 */
		private boolean okSelected;
		private JLabel label;
		private JTextField nameField;
		private JButton okButton;
		private JButton cancelButton;
		
		public CommissionScheduleNamingDialog(String originalName) {
			super(DefineCommissionSchedulesDialog.this, "Commission Schedule Name", true);
			
			this.label = new JLabel("Name:");
			this.nameField = new JTextField();
			this.okButton = new JButton("OK");
			this.cancelButton = new JButton("Cancel");
			this.nameField.setText(originalName);
			this.nameField.getDocument().addDocumentListener(this);
			// The text is set before the listener is added, so check runs once here to fit the OK
			// state to the prefilled name.
			this.check();
			
			this.okButton.addActionListener(this);
			this.cancelButton.addActionListener(this);
			JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
			buttonPanel.add(this.okButton);
			buttonPanel.add(Box.createHorizontalStrut(6));
			buttonPanel.add(this.cancelButton);

			JPanel mainPanel = new JPanel(new GridBagLayout());
			mainPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
			// The label sits in column 0 and the field in column 1, taking all extra width. The
			// buttons are on row 1, spanning both columns.
			mainPanel.add(this.label,
					new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.WEST, GridBagConstraints.NONE,
							new Insets(0, 0, 0, 0), 0, 0));
			mainPanel.add(this.nameField,
					new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
							GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
							new Insets(0, 6, 0, 0), 0, 0));
			mainPanel.add(buttonPanel,
					new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
							GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
							new Insets(10, 0, 0, 0), 0, 0));

			this.add(mainPanel, BorderLayout.CENTER);
			this.setSize(260, 100);
			this.setResizable(false);
			// Pressing Enter in the field activates OK as the default button.
			this.getRootPane().setDefaultButton(this.okButton);
			ViewUtil.centerOnParent(DefineCommissionSchedulesDialog.this, this);
			View.changeFontStatic(this, LAFSettings.getDialogFont());
		}
		
		/**
		 * Both buttons dispose the dialog. The caller then reads okSelected and the field text.
		 */
		public void actionPerformed(ActionEvent actionEvent) {
			if (actionEvent.getSource() == this.okButton) {
				this.okSelected = true;
				this.dispose();
			} else if (actionEvent.getSource() == this.cancelButton) {
				this.okSelected = false;
				this.dispose();
			}
		}
		
		public String getCommissionScheduleName() {
			return this.nameField.getText();
		}

		public boolean okSelected() {
			return this.okSelected;
		}
		
		// BEGIN: DocumentListener
		public void insertUpdate(DocumentEvent documentEvent) {
			// Every edit of the field text runs check again, so OK tracks the name as it is typed.
			this.check();
		}
		public void removeUpdate(DocumentEvent documentEvent) {
			this.check();
		}
		public void changedUpdate(DocumentEvent documentEvent) {
			this.check();
		}
		// END: DocumentListener
		
		// OK is enabled only for a non-empty name not already used (ignoring case)
		private void check() {
			String nameValue = this.nameField.getText();
			boolean enable = (nameValue.length() > 0);
			if (enable) {
				// Scans every key rather than doing a map lookup, because the comparison ignores
				// case. With a key "Plan", typing "plan" disables OK.
				for (Object commissionScheduleNameUntyped : DefineCommissionSchedulesDialog.this.getCommissionSchedules().keySet()) {
					String commissionScheduleName = (String)commissionScheduleNameUntyped;
					if (commissionScheduleName.equalsIgnoreCase(nameValue)) {
						enable = false;
						break;
					}
				}
			}
			this.okButton.setEnabled(enable);
		}
        
	}
	
	
	//--------------------------------------------------------------------------
	// Inner Class : ClosePanel
	//--------------------------------------------------------------------------
	private class ClosePanel extends TexturedTrayPanel implements ActionListener {
		private static final long serialVersionUID = 4758181346443727521L;
		JButton closeButton;
		
		public ClosePanel() {
			super();
			this.closeButton = new JButton("Close");
			this.setLayout(new BorderLayout());
			this.setBorder(new EmptyBorder(5,0,5,5));
			this.closeButton.addActionListener(this);
			this.add(this.closeButton, BorderLayout.EAST);
		}
		
		@Override // ActionListener
		public void actionPerformed(ActionEvent actionEvent) {
			// Saves the shared map, which already holds every change made in this dialog, then
			// closes the outer dialog.
			CommissionScheduleMap.getInstance().saveToSettings();
			DefineCommissionSchedulesDialog.this.dispose();
		}
	}
	
	
	//--------------------------------------------------------------------------
	// Inner Class : CommissionScheduleTableModel
	//--------------------------------------------------------------------------
	private class CommissionScheduleTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 3770987259634473365L;

		@Override // TableModel
		public int getRowCount() {
			// The count is read from the map on each call, so after a fire call the table sees
			// additions and removals.
			return DefineCommissionSchedulesDialog.this.getCommissionSchedules().size();
		}

		@Override // TableModel
		public int getColumnCount() {
			// One column, holding schedule names.
			return 1;
		}

		@Override // TableModel
		public Object getValueAt(int rowIndex, int columnIndex) {
			// Returns the key at rowIndex in map iteration order. The column index is ignored
			// because there is only one column.
			return DefineCommissionSchedulesDialog.this.getCommissionSchedules().keySet().toArray()[rowIndex];
		}
	}

}
